/*
 * Static metamodel for SspGroupConfiguration, giving Criteria queries type-checked handles on its
 * attributes on top of those inherited from Base_. The JPA provider fills these volatile static
 * fields when the persistence unit starts, which is why the FindBugs warnings about fields never
 * written or read are suppressed.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SspGroupConfiguration.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class SspGroupConfiguration_ extends Base_ {

    public static volatile SingularAttribute<SspGroupConfiguration, Long> sspGroupConfigurationId;
    public static volatile SingularAttribute<SspGroupConfiguration, Customer> customer;
    public static volatile SingularAttribute<SspGroupConfiguration, String> name;
    public static volatile SingularAttribute<SspGroupConfiguration, Integer> priority;
    public static volatile SingularAttribute<SspGroupConfiguration, Integer> numberOfAllowedDevices;
    // The configuration count, user-group count and platform string are the derived columns that
    // SspGroupConfigurationEntityListener recomputes before insert and update, so criteria can
    // filter or sort on them without joining the collections.
    public static volatile SingularAttribute<SspGroupConfiguration, Integer> numberOfConfigurations;
    public static volatile SingularAttribute<SspGroupConfiguration, Integer> numberOfUserGroups;
    public static volatile SingularAttribute<SspGroupConfiguration, String> availableUserActions;
    public static volatile SingularAttribute<SspGroupConfiguration, String> configuredPlatforms;


    public static volatile SetAttribute<SspGroupConfiguration, SspGroup> sspGroups;
    public static volatile SetAttribute<SspGroupConfiguration, SspEnrollmentConfiguration> sspEnrollmentConfigurations;

}
