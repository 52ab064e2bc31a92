/*
 * JPA static metamodel for the compliance violation subtype. complianceCriteriaType is typed by
 * the enum, so Criteria predicates compare it against ComplianceCriteriaType values, and
 * appIdentifier is a String attribute. Both sit beside the attributes inherited from
 * EventHistory_.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel class.
 */
@StaticMetamodel(ComplianceViolationEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ComplianceViolationEventHistory_
    extends EventHistory_ {
  public static volatile SingularAttribute<ComplianceViolationEventHistory, ComplianceCriteriaType> complianceCriteriaType;
  public static volatile SingularAttribute<ComplianceViolationEventHistory, String> appIdentifier;
}
