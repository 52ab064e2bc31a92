/*
 * JPA static metamodel for the composite key, giving typed criteria-query references to its two id
 * parts; the persistence provider fills the fields at runtime.
 */
package com.dalvavio.mobilecontrol.server.commons.appreputation;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AppReputationCustomerRelPK.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AppReputationCustomerRelPK_ {

    public static volatile SingularAttribute<AppReputationCustomerRelPK, Long> appReputationId;

    // The upper-case ID matches the key property name that the JPQL subqueries use as
    // rel.id.customerID.
    public static volatile SingularAttribute<AppReputationCustomerRelPK, Long> customerID;

}
