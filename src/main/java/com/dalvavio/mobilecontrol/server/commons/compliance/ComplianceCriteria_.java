/*
 * Static JPA metamodel for the ComplianceCriteria entity. The persistence provider fills these
 * static handles at startup, and Criteria API queries use them to name entity fields with type
 * checks instead of strings. The fields stay unset until the provider fills them, which is why the
 * FindBugs warnings for unwritten fields are suppressed.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA Metamodel class for {@link ComplianceCriteria}
 *
 */
@SuppressWarnings("unused")
@StaticMetamodel(ComplianceCriteria.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ComplianceCriteria_ extends Base_ {

    public static volatile SingularAttribute<ComplianceCriteria, Long> complianceCriteriaId;
    public static volatile SingularAttribute<ComplianceCriteria, ComplianceCriteriaSet> complianceCriteriaSet;
    // Typed as ComplianceCriteriaType, so predicates on it take enum constants, which the
    // auto-applied converter turns into column values.
    public static volatile SingularAttribute<ComplianceCriteria, ComplianceCriteriaType> criteriaKey;
    public static volatile SingularAttribute<ComplianceCriteria, String> value;
    public static volatile SingularAttribute<ComplianceCriteria, OsPlatform> platform;
    // Set-valued handle used to join from a criterion to its violation actions.
    public static volatile SetAttribute<ComplianceCriteria, ComplianceViolationAction> complianceViolationActions;
    public static volatile SingularAttribute<ComplianceCriteria, AppReputation> appReputation;

}
