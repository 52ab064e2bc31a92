/*
 * Static JPA metamodel listing the seven string attributes of ApprovedAfwApp, so Criteria queries
 * can refer to fields without string names. The fields stay null until the JPA provider fills them
 * at startup, so code that reads them before the persistence unit is up sees null.
 */
package com.dalvavio.mobilecontrol.server.commons.afw;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/** MetaModel for the class {@link ApprovedAfwApp} */
@StaticMetamodel(ApprovedAfwApp.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ApprovedAfwApp_ {

    public static volatile SingularAttribute<ApprovedAfwApp_, String> productId;
    public static volatile SingularAttribute<ApprovedAfwApp_, String> productPricing;
    public static volatile SingularAttribute<ApprovedAfwApp_, String> detailsUrl;
    public static volatile SingularAttribute<ApprovedAfwApp_, String> workDetailsUrl;
    public static volatile SingularAttribute<ApprovedAfwApp_, String> category;
    public static volatile SingularAttribute<ApprovedAfwApp_, String> page;
    public static volatile SingularAttribute<ApprovedAfwApp_, String> distributionChannel;
}
