/*
 * Static JPA metamodel for ExternalUser, extending User_. The persistence provider fills these
 * volatile static attributes, so criteria and fetch code can name guid, distinguishedName and
 * userName type-safely. The FindBugs suppressions cover fields never written in code.
 */
package com.dalvavio.mobilecontrol.server.commons.user.external;

import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.User_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
@StaticMetamodel(ExternalUser.class)
public class ExternalUser_ extends User_ {

    public static volatile SingularAttribute<User, String> guid;
    public static volatile SingularAttribute<User, String> distinguishedName;
    public static volatile SingularAttribute<User, String> userName;
}
