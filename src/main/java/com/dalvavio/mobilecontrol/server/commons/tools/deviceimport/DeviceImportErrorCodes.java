/*
 * Lists the status codes for an import entry as short constants: OK is 0 and each failure is a
 * distinct negative value from -1 down to -18. The parser in this package sets UNKNOWN_ERROR while
 * a line is read, TOKEN_COUNT_INVALID on a wrong column count and OK once every field is assigned.
 * The comparator orders entries on these values, so -18 sorts first and OK last.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.deviceimport;

public class DeviceImportErrorCodes {

    private DeviceImportErrorCodes() {
        // Prevent instantiation for utility classes
    }

    public static final short OK = 0;
	public static final short UNKNOWN_ERROR = -1;
	public static final short TOKEN_COUNT_INVALID = -2;
	public static final short MANDATORY_VALUE_MISSING = -3;
	public static final short PLATFORM_NOT_FOUND = -4;
	public static final short DEVICEGROUP_NOT_FOUND = -5;
	public static final short PHONENUMBER_INVALID = -6;
	public static final short EMAIL_INVALID = -7;
	public static final short LICENSE_TOO_SMALL = -8;
	public static final short OWNERSHIP_INVALID = -9;
	public static final short LDAP_ENTRY_NOT_FOUND = -10;
	public static final short INTERNAL_USER_NOT_FOUND = -11;
	public static final short NAME_TOO_LONG = -12;
	public static final short DESCRIPTION_TOO_LONG = -13;
	public static final short GROUP_TOO_LONG = -14;
	public static final short PHONENUMBER_TOO_LONG = -15;
	public static final short EMAIL_TOO_LONG = -16;
	public static final short CLOUD_USER_NOT_FOUND = -17;
	public static final short PLATFORM_NOT_AVAILABLE = -18;
}
