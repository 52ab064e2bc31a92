/*
 * JPA static metamodel for the link entity, exposing its embedded key as one typed attribute; the
 * fields are set by the persistence provider at runtime.
 */
package com.dalvavio.mobilecontrol.server.commons.appreputation;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AppReputationCustomerRel.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AppReputationCustomerRel_ extends Base_ {

    public static volatile SingularAttribute<AppReputationCustomerRel, AppReputationCustomerRelPK> id;


}
