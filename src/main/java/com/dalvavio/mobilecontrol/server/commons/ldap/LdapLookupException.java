package com.dalvavio.mobilecontrol.server.commons.ldap;

/**
 * Thrown if a LDAP lookup fails.
 *
 */
public class LdapLookupException extends Exception {

  private static final long serialVersionUID = -2488196750930297438L;

  /**
   * Default constructor.
   */
  public LdapLookupException() {
    super();
  }

  /**
   * Constructor with message and cause.
   *
   * @param message
   * @param cause
   */
  public LdapLookupException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor with message.
   *
   * @param message
   */
  public LdapLookupException(String message) {
    super(message);
  }

  /**
   * Constructor with cause.
   *
   * @param cause
   */
  public LdapLookupException(Throwable cause) {
    super(cause);
  }

}
