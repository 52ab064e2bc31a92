/*
 * Holds the JPA static metamodel attributes for CloudUser's own four fields, extending User_ so
 * criteria queries such as those in CloudUserDAO can reference inherited and subtype attributes by
 * type.
 */
package com.dalvavio.mobilecontrol.server.commons.user.cloud;

import com.dalvavio.mobilecontrol.server.commons.user.User_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA-2 Metamodel class for {@link CloudUser}
 */
@StaticMetamodel(CloudUser.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class CloudUser_ extends User_ {

    // These stay null until the JPA provider fills them at startup.
    public static volatile SingularAttribute<CloudUser, String> cloudId;
    public static volatile SingularAttribute<CloudUser, String> exchangeLogin;
    public static volatile SingularAttribute<CloudUser, Boolean> externalDirectory;
    public static volatile SingularAttribute<CloudUser, String> centralUpdateDate;
	}
