/*
 * Static JPA metamodel for UserCertificate, extending Base_ so inherited attributes are reachable
 * too. The JPA provider fills these static attributes at startup, letting criteria queries name
 * each mapped field with its Java type instead of a string.
 */
package com.dalvavio.mobilecontrol.server.commons.usercertificate;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for UserCertificate
 *
 */
@StaticMetamodel( UserCertificate.class )
@SuppressFBWarnings( value = { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class UserCertificate_ extends Base_ {
    // Attribute names must match the entity's field names exactly, including the lowercase c in
    // usercertificateId, or the provider leaves the field null.
    public static volatile SingularAttribute<UserCertificate, Long> usercertificateId;
    public static volatile SingularAttribute<UserCertificate, String> userName;
    public static volatile SingularAttribute<UserCertificate, String> systemId;
    public static volatile SingularAttribute<UserCertificate, Customer> customer;
    // Typed as byte[] to match the large object column holding the certificate bytes.
    public static volatile SingularAttribute<UserCertificate, byte[]> certificateData;
    public static volatile SingularAttribute<UserCertificate, String> password;
    public static volatile SingularAttribute<UserCertificate, String> externalId;
}
