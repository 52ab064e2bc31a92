/*
 * JPA static metamodel for ComplianceCriteriaSet, giving typed attribute handles for criteria
 * queries instead of string property names. The persistence provider fills these static fields
 * when it initialises, and they stay null before that.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Each field name must match a persistent attribute of ComplianceCriteriaSet for the provider to
 * set it.
 */
@StaticMetamodel(ComplianceCriteriaSet.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ComplianceCriteriaSet_ {
    public static volatile SingularAttribute<ComplianceCriteriaSet, Long> complianceCriteriaSetId;
    public static volatile SingularAttribute<ComplianceCriteriaSet, Customer> customer;
    public static volatile SingularAttribute<ComplianceCriteriaSet, String> name;
    public static volatile SingularAttribute<ComplianceCriteriaSet, String> description;
    // The eight Boolean flags are per-platform switches; in each field the first type argument is
    // the owning entity and the second the attribute's Java type.
    public static volatile SingularAttribute<ComplianceCriteriaSet, Boolean> androidEnabled;
    public static volatile SingularAttribute<ComplianceCriteriaSet, Boolean> iosEnabled;
    public static volatile SingularAttribute<ComplianceCriteriaSet, Boolean> macOsEnabled;
    public static volatile SingularAttribute<ComplianceCriteriaSet, Boolean> winphoneEnabled;
    public static volatile SingularAttribute<ComplianceCriteriaSet, Boolean> windesktopEnabled;
    public static volatile SingularAttribute<ComplianceCriteriaSet, Boolean> chromeEnabled;
    public static volatile SingularAttribute<ComplianceCriteriaSet, Boolean> androidIotEnabled;
    public static volatile SingularAttribute<ComplianceCriteriaSet, Boolean> windowsIotEnabled;
    // Collection-valued associations use SetAttribute, so joins over them are typed by element;
    // device groups appear as two separate sets, corporate and employee.
    public static volatile SetAttribute<ComplianceCriteriaSet, ComplianceCriteria> complianceCriterias;
    public static volatile SetAttribute<ComplianceCriteriaSet, DeviceGroup> corporateDeviceGroups;
    public static volatile SetAttribute<ComplianceCriteriaSet, DeviceGroup> employeeDeviceGroups;
}
