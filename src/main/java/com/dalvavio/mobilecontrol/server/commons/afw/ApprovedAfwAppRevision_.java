/*
 * Static JPA metamodel for ApprovedAfwAppRevision, with one attribute per app-specific column, for
 * type-checked Criteria queries. The JPA provider assigns these fields when the persistence unit
 * starts, so nothing here writes them, which is why those FindBugs warnings are suppressed.
 * Attributes inherited from the revision superclass are not declared here.
 */
package com.dalvavio.mobilecontrol.server.commons.afw;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/** MetaModel for the class {@link ApprovedAfwAppRevision} */
@StaticMetamodel(ApprovedAfwAppRevision.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ApprovedAfwAppRevision_ {

    public static volatile SingularAttribute<ApprovedAfwAppRevision_, String> productId;
    public static volatile SingularAttribute<ApprovedAfwAppRevision_, String> productPricing;
    public static volatile SingularAttribute<ApprovedAfwAppRevision_, String> detailsUrl;
    public static volatile SingularAttribute<ApprovedAfwAppRevision_, String> workDetailsUrl;
    public static volatile SingularAttribute<ApprovedAfwAppRevision_, String> category;
    public static volatile SingularAttribute<ApprovedAfwAppRevision_, String> page;
    public static volatile SingularAttribute<ApprovedAfwAppRevision_, String> distributionChannel;
}
