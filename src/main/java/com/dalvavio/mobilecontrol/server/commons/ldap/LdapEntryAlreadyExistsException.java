package com.dalvavio.mobilecontrol.server.commons.ldap;

/**
 * Thrown if attempting to create a LDAP entry with a DN (distinguished name) of an entry already taken.
 */
public class LdapEntryAlreadyExistsException extends LdapModifyException {

  private static final long serialVersionUID = 8871749664542485908L;

  /**
   * Default Constructor.
   */
  public LdapEntryAlreadyExistsException() {
    super();
  }

  /**
   * Constructor with message and associated cause.
   *
   * @param message
   * @param cause
   */
  public LdapEntryAlreadyExistsException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor with message.
   *
   * @param message
   */
  public LdapEntryAlreadyExistsException(String message) {
    super(message);
  }

  /**
   * Constructor with cause.
   *
   * @param cause
   */
  public LdapEntryAlreadyExistsException(Throwable cause) {
    super(cause);
  }

  /**
   * Always false: a duplicate-DN failure is never flagged for mail.
   */
  protected boolean shallBeSentViaMail() {
    return false;
  }

}
