/*
 * Static JPA metamodel for ComplianceViolationAction, whose handles stay null until the
 * persistence provider fills them; it extends Base_ just as the entity extends Base.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA Metamodel class for {@link ComplianceViolationAction}
 *
 */
@SuppressWarnings("unused")
@StaticMetamodel(ComplianceViolationAction.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ComplianceViolationAction_ extends Base_ {

    // The whole embedded key as one attribute; its parts are reached with the
    // ComplianceViolationActionPK_ handles.
    public static volatile SingularAttribute<ComplianceViolationAction, ComplianceViolationActionPK> complianceViolationActionPK;
    // Handle for the eager many-to-one link to the owning criterion, usable for joins in criteria
    // queries.
    public static volatile SingularAttribute<ComplianceViolationAction, ComplianceCriteria> complianceCriteria;
    public static volatile SingularAttribute<ComplianceViolationAction, String> value;

}
