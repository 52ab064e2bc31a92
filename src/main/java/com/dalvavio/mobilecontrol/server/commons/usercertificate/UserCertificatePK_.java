/*
 * Static JPA metamodel for UserCertificatePK, whose static attributes the JPA provider fills at
 * startup so criteria queries can refer to customerId, userName and systemId with type checks.
 */
package com.dalvavio.mobilecontrol.server.commons.usercertificate;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel class for UserCertificatePK
 *
 */
@StaticMetamodel( UserCertificatePK.class )

@SuppressFBWarnings( value = { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class UserCertificatePK_ {
    // The FindBugs warnings are suppressed because only the provider writes these fields.
    public static volatile SingularAttribute<UserCertificatePK, Long> customerId;
    public static volatile SingularAttribute<UserCertificatePK, String> userName;
    public static volatile SingularAttribute<UserCertificatePK, String> systemId;
}
