/*
 * JPA static metamodel for the cached token entity, extending the base metamodel so inherited
 * attributes stay reachable. The provider fills the volatile static fields at startup; criteria
 * queries reach the key's own fields through id and the key metamodel.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SinceModifiedTokenForRequest.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class SinceModifiedTokenForRequest_ extends Base_ {
    /**
     * {@link SinceModifiedTokenForRequest#id} property attribute
     */
	public static volatile SingularAttribute<SinceModifiedTokenForRequest, SinceModifiedTokenForRequestPK> id;
    /**
     * {@link SinceModifiedTokenForRequest#sinceModifiedToken} property attribute
     */
	public static volatile SingularAttribute<SinceModifiedTokenForRequest, String> sinceModifiedToken;
}
