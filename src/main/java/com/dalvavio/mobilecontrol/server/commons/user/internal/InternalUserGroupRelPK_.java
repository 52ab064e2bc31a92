/*
 * Static metamodel for InternalUserGroupRelPK; the persistence provider fills these fields,
 * letting criteria queries name the user and group key columns type-safely.
 */
package com.dalvavio.mobilecontrol.server.commons.user.internal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InternalUserGroupRelPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class InternalUserGroupRelPK_ {
    public static volatile SingularAttribute<InternalUserGroupRelPK, Long> userId;
    public static volatile SingularAttribute<InternalUserGroupRelPK, Long> internalUserGroupId;
}
