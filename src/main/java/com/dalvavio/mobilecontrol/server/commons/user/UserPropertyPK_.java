/*
 * JPA static metamodel for the composite user property key, giving typed references to its key
 * string and user id; the provider fills these fields.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserPropertyPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class UserPropertyPK_ {

    public static volatile SingularAttribute<UserPropertyPK, String> propertyKey;

    public static volatile SingularAttribute<UserPropertyPK, Long> userId;
}
