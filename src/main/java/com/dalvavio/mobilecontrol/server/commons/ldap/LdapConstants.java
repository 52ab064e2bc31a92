package com.dalvavio.mobilecontrol.server.commons.ldap;

/**
 * Collection of constants that are used for LDAP communication.
 */
public class LdapConstants {
  /**
   * DN constant for uid attribute.
   */
  public static final String DN_PREFIX_1 = "uid=";

  /**
   * DN constant for cn attribute.
   */
  public static final String DN_PREFIX_2 = "cn=";

  /**
   * String constant for sAMAccountName attribute.
   */
  public static final String SAMACCOUNTNAME_FIELD = "sAMAccountName";

  /**
   * String constant for userPrincipalName attribute.
   */
  public static final String USERPRINCIPALNAME_FIELD = "userPrincipalName";

  /**
   * Netbios regex.
   */
  public static final String NETBIOS_REGEX = ".*\\\\.*";

  /**
   * DNS regex.
   */
  public static final String DNS_REGEX = ".*@.*";

  /**
   * Constructor.
   */
  private LdapConstants() {
    // Hide the implicit public constructor
  }
}
