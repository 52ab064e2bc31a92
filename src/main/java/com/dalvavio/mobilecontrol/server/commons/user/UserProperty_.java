/*
 * JPA static metamodel for the user property entity: it adds the id, value and user attributes to
 * the inherited base attributes, so criteria queries can refer to them by type rather than by
 * string.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserProperty.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class UserProperty_  extends Base_{

    public static volatile SingularAttribute<UserProperty, UserPropertyPK> id;

    public static volatile SingularAttribute<UserProperty, String> value;

    public static volatile SingularAttribute<UserProperty, User> user;
}
