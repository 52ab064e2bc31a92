/*
 * Static JPA metamodel for ComplianceViolation: the provider fills each attribute field when the
 * persistence unit starts, and Criteria API queries use them to refer to entity attributes with
 * checked types. Attributes declared in Base are reached through Base_.
 */
package com.dalvavio.mobilecontrol.server.commons.device.complianceviolation;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The suppressions cover public fields that no source line writes, because the JPA provider
 * assigns them.
 */
@StaticMetamodel(ComplianceViolation.class)
@SuppressFBWarnings(
{
    "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
    "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class ComplianceViolation_ extends Base_
{
    // Each field's name and value type must match the entity attribute of the same name, or the
    // provider cannot bind it and the field stays null.
    public static volatile SingularAttribute<ComplianceViolation, Long> complianceViolationId;
    public static volatile SingularAttribute<ComplianceViolation, Device> device;
    public static volatile SingularAttribute<ComplianceViolation, String> info;
    public static volatile SingularAttribute<ComplianceViolation, Date> resolvedDate;
    public static volatile SingularAttribute<ComplianceViolation, ComplianceCriteriaType> type;
    public static volatile SingularAttribute<ComplianceViolation, String> actionTransferTaskBundle;
    public static volatile SingularAttribute<ComplianceViolation, Boolean> actionDisallowEas;
    public static volatile SingularAttribute<ComplianceViolation, Boolean> actionEmailAdmin;
    public static volatile SingularAttribute<ComplianceViolation, Integer> actionDisallowNac;
    public static volatile SingularAttribute<ComplianceViolation, Boolean> actionDisallowDocs;
}
