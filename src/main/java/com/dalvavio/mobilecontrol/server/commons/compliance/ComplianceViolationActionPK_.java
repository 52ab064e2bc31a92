/*
 * Static JPA metamodel handles for the two fields of the composite key, filled by the persistence
 * provider at startup for type-checked Criteria API paths.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA Metamodel class for {@link ComplianceViolationActionPK}
 *
 */
@SuppressWarnings("unused")
@StaticMetamodel(ComplianceViolationActionPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ComplianceViolationActionPK_ {

    // Reached through ComplianceViolationAction_.complianceViolationActionPK when a query filters
    // on one part of the key.
    public static volatile SingularAttribute<ComplianceViolationActionPK, ComplianceCriteriaAction> actionKey;
    public static volatile SingularAttribute<ComplianceViolationActionPK, Long> complianceCriteriaId;

}
