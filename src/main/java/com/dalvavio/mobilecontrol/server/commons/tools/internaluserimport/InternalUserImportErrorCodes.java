/*
 * Defines the integer result codes for internal user import entries: OK is zero and every error is
 * a distinct negative value, so the entry comparator, which orders by ascending code, puts all
 * errors before OK entries.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.internaluserimport;

/**
 * Error codes used during internal user import (server side).
 */
public class InternalUserImportErrorCodes {

    public static final int OK = 0;

    /**
     * The parser assigns this to each entry it creates, before any other code.
     */
    public static final int UNKNOWN_ERROR = -1;

    public static final int TOKEN_COUNT_INVALID = -2;

    public static final int MANDATORY_VALUE_MISSING = -3;

    public static final int DUPLICATE_NAME_IN_IMPORT = -4;

    public static final int PHONENUMBER_INVALID = -5;

    public static final int EMAIL_INVALID = -6;

    public static final int LOGINNAME_TOO_LONG = -7;

    public static final int LASTNAME_TOO_LONG = -8;

    public static final int FIRSTNAME_TOO_LONG = -9;

    public static final int EMAIL_TOO_LONG = -10;

    public static final int ILLEGAL_CHARACTERS = -11;

    public static final int LOGIN_ALREADY_EXISTS = -12;

    // utility class
    private InternalUserImportErrorCodes() {
    }
}
