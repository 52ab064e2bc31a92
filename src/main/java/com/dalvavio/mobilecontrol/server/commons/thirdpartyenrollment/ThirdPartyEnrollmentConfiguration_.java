/*
 * Holds the JPA static metamodel of the third party enrollment configuration entity, so typed
 * Criteria API queries can name its attributes without string literals. The JPA provider assigns
 * each public static attribute when the persistence unit starts; until then they are null, and
 * nothing in this class writes them, which is why the FindBugs unused and unwritten field warnings
 * are suppressed.
 */
package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ThirdPartyEnrollmentConfiguration.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ThirdPartyEnrollmentConfiguration_ extends Base_
{

    public static volatile SingularAttribute<ThirdPartyEnrollmentConfiguration, Long> thirdPartyEnrollmentConfigurationId;

    public static volatile SingularAttribute<ThirdPartyEnrollmentConfiguration, Customer> customer;

    public static volatile SingularAttribute<ThirdPartyEnrollmentConfiguration, byte[]> token;

    public static volatile SingularAttribute<ThirdPartyEnrollmentConfiguration, ThirdPartyType> thirdPartyType;

    public static volatile SingularAttribute<ThirdPartyEnrollmentConfiguration, DeviceOwner> ownership;

    public static volatile SingularAttribute<ThirdPartyEnrollmentConfiguration, DeviceGroup> deviceGroup;

    public static volatile SingularAttribute<ThirdPartyEnrollmentConfiguration, String> additionalData;

    // Plural attribute for the configuration's set of enrollment packages; the package side points
    // back through its own configuration attribute.
    public static volatile SetAttribute<ThirdPartyEnrollmentConfiguration, ThirdPartyEnrollmentPackage> thirdPartyEnrollmentPackages;

}
