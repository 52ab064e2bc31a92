package com.dalvavio.mobilecontrol.server.commons.ldap;

/**
 * An exception thrown if a LDAP modification (create, update or delete of an entry) fails.
 *
 */
public class LdapModifyException extends Exception {

  private static final long serialVersionUID = 516907447832488809L;

  /**
   * Default Constructor.
   */
  public LdapModifyException() {
    super();
  }

  /**
   * Constructor with message and associated cause.
   *
   * @param message
   * @param cause
   */
  public LdapModifyException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor with message.
   *
   * @param message
   */
  public LdapModifyException(String message) {
    super(message);
  }

  /**
   * Constructor with cause.
   *
   * @param cause
   */
  public LdapModifyException(Throwable cause) {
    super(cause);
  }
}
