/*
 * Describes the persisted attributes of AppleDepProfile for the JPA static metamodel, so criteria
 * queries can name them with checked types instead of strings. The persistence provider fills each
 * static field when the persistence unit starts, so the fields stay null until then.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AppleDepProfile.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AppleDepProfile_ extends Base_ {

    public static volatile SingularAttribute<AppleDepProfile, Long> profileId;
    public static volatile SingularAttribute<AppleDepProfile, String> profileUUID;
    public static volatile SingularAttribute<AppleDepProfile, Customer> customer;
    // This is a SetAttribute rather than a SingularAttribute because the attribute is a
    // collection, matching the Set returned by getDepDevices.
    public static volatile SetAttribute<AppleDepProfile, AppleDepDevice> depDevices;
    public static volatile SingularAttribute<AppleDepProfile, String> profileName;
    public static volatile SingularAttribute<AppleDepProfile, String> description;
    public static volatile SingularAttribute<AppleDepProfile, DeviceGroup> deviceGroup;
    public static volatile SingularAttribute<AppleDepProfile, String> json;
    public static volatile SingularAttribute<AppleDepProfile, Boolean> userAuthentication;
    public static volatile SingularAttribute<AppleDepProfile, Boolean> installClientAfterEnrollment;
    public static volatile SingularAttribute<AppleDepProfile, TaskBundle> taskBundle;
    public static volatile SingularAttribute<AppleDepProfile, OsPlatform> platform;

}
