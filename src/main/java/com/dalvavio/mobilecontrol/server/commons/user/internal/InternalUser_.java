/*
 * Static metamodel for InternalUser, adding its login, phone, password and failed-login attributes
 * to those of User_ for type-checked criteria queries.
 */
package com.dalvavio.mobilecontrol.server.commons.user.internal;

import com.dalvavio.mobilecontrol.server.commons.user.User_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InternalUser.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class InternalUser_ extends User_ {
    public static volatile SingularAttribute<InternalUser, String> loginName;
    public static volatile SingularAttribute<InternalUser, String> phoneNumber;
    public static volatile SingularAttribute<InternalUser, String> password;
    public static volatile SingularAttribute<InternalUser, Integer> failedLoginAttempts;
    // The user's set of InternalUserGroup, a collection attribute that criteria joins go through.
    public static volatile SetAttribute<InternalUser, InternalUserGroup> groups;
}
