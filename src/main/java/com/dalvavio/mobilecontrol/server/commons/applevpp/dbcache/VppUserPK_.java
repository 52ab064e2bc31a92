/*
 * JPA static metamodel for VppUserPK: the persistence provider fills these typed attributes at
 * startup, so criteria queries can address the two key columns without string names.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VppUserPK.class)
@SuppressFBWarnings(value = { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class VppUserPK_ {
    public static volatile SingularAttribute<VppUserPK, String> clientUserIdStr;
    public static volatile SingularAttribute<VppUserPK, String> sTokenHash;
}
