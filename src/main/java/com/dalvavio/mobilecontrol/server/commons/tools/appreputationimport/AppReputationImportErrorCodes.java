/*
 * Status codes stored on each import entry: zero marks a successfully parsed line and every
 * failure code is negative, which lets the comparator sort failures ahead of valid entries.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.appreputationimport;

public class AppReputationImportErrorCodes {

  public static final short OK = 0;
  public static final short UNKNOWN_ERROR = -1;
  public static final short TOKEN_COUNT_INVALID = -2;
  public static final short MANDATORY_VALUE_MISSING = -3;
  public static final short DUPLICATE_NAME_IN_IMPORT = -4;
  public static final short URL_NOT_VAILD = -5;
  public static final short GUID_NOT_VAILD = -6;

  // constructor
  private AppReputationImportErrorCodes () {
    // no instance allowed, static content only
  }
}
