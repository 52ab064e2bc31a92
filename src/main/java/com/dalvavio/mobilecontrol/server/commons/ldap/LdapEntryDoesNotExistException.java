package com.dalvavio.mobilecontrol.server.commons.ldap;

/**
 * Thrown if attempting to perform an operation on a LDAP entry that does not exist.
 */
public class LdapEntryDoesNotExistException extends LdapModifyException {

  private static final long serialVersionUID = 641491812326070134L;

  /**
   * Default Constructor.
   */
  public LdapEntryDoesNotExistException() {
    super();
  }

  /**
   * Constructor with message and associated cause.
   *
   * @param message
   * @param cause
   */
  public LdapEntryDoesNotExistException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor with message.
   *
   * @param message
   */
  public LdapEntryDoesNotExistException(String message) {
    super(message);
  }

  /**
   * Constructor with a cause.
   *
   * @param cause
   */
  public LdapEntryDoesNotExistException(Throwable cause) {
    super(cause);
  }

  /**
   * Always false: a missing-entry failure is never flagged for mail.
   */
  protected boolean shallBeSentViaMail() {
    return false;
  }

}
