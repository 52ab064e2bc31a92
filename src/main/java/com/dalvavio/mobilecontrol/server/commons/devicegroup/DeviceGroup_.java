/*
 * Typed JPA metamodel for the DeviceGroup entity, which criteria queries use to name its
 * attributes without string literals. Each field stays null in source and is assigned by the
 * persistence provider when the persistence unit starts, so reads before that see null. The
 * FindBugs suppressions are there because no code in the class ever writes these public fields.
 * Attributes declared on Base_ are inherited.
 */
package com.dalvavio.mobilecontrol.server.commons.devicegroup;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * This class represents the metamodel for the class DeviceGroup. It
 * contains the attributes of this class needed by the
 * criteria api.
 *
 */
@StaticMetamodel(DeviceGroup.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DeviceGroup_ extends Base_ {

    // The field name must match the entity attribute exactly, or the provider leaves this field
    // unset.
    public static volatile SingularAttribute<DeviceGroup, Long> deviceGroupId;

    public static volatile SingularAttribute<DeviceGroup, Customer> customer;

    public static volatile SingularAttribute<DeviceGroup, String> name;

    public static volatile SingularAttribute<DeviceGroup, String> description;

    public static volatile SingularAttribute<DeviceGroup, Boolean> autoEnrollmentEnabled;
    public static volatile SingularAttribute<DeviceGroup, Boolean> installClientAfterAutoEnrollment;
    public static volatile SingularAttribute<DeviceGroup, String> autoEnrollmentUrl;

    // Both attributes target ComplianceCriteriaSet, so criteria code must pick the corporate or
    // employee one by field, not by type.
    public static volatile SingularAttribute<DeviceGroup, ComplianceCriteriaSet> corporateComplianceCriteriaSet;
    public static volatile SingularAttribute<DeviceGroup, ComplianceCriteriaSet> employeeComplianceCriteriaSet;

    // Set-valued attributes like this serve as join or fetch targets rather than as plain
    // comparison paths.
    public static volatile SetAttribute<DeviceGroup, Device> devices;

    public static volatile SetAttribute<DeviceGroup, App> recommendedApps;
    public static volatile SetAttribute<DeviceGroup, ManagedDocument> managedDocuments;

    public static volatile SetAttribute<DeviceGroup, SspEnrollmentConfiguration> sspEnrollmentConfigurations;
    public static volatile SetAttribute<DeviceGroup, ThirdPartyEnrollmentConfiguration> thirdPartyEnrollmentConfigurations;

}
