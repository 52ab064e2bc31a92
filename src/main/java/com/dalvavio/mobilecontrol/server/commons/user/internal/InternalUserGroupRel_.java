/*
 * Static metamodel for InternalUserGroupRel, whose single attribute is the embedded composite key,
 * assigned by the persistence provider.
 */
package com.dalvavio.mobilecontrol.server.commons.user.internal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InternalUserGroupRel.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class InternalUserGroupRel_ {
    public static volatile SingularAttribute<InternalUserGroupRel, InternalUserGroupRelPK> id;
}
