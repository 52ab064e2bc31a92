/*
 * JPA static metamodel for the key class: the provider fills these static attributes at startup,
 * and criteria queries use them to name the kind and hash fields type-safely. The suppression
 * covers analyzer warnings about fields the code never writes.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SinceModifiedTokenForRequestPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class SinceModifiedTokenForRequestPK_ {
    /**
     * {@link SinceModifiedTokenForRequestPK#sinceModifiedTokenRequest} property attribute
     */
	public static volatile SingularAttribute<SinceModifiedTokenForRequestPK, SinceModifiedTokenRequest> sinceModifiedTokenRequest;
    /**
     * {@link SinceModifiedTokenForRequestPK#sTokenHash} property attribute
     */
	public static volatile SingularAttribute<SinceModifiedTokenForRequestPK, String> sTokenHash;
}
