/*
 * Holds the shared vocabulary of device commands: the string name each command is sent under, the
 * parameter keys and fixed values that go with them, a numeric id per command, and the result
 * codes a command can report back. Everything is a compile-time constant, so callers read the
 * fields statically and the class itself is never instantiated.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status;

public class StatusCommandConstants
{

    /**
     * Command names are sent as strings and need not match the constant's name; for example, the
     * unlock command goes out as "androidSetPassword", so compare against these values, not
     * against the identifiers.
     */
    public static final String COMMAND_LOCK_DEVICE_NAME = "LockDevice";
    public static final String COMMAND_UNLOCK_DEVICE_NAME = "androidSetPassword";
    public static final String COMMAND_LOCATE_DEVICE_NAME = "Locate";
    public static final String COMMAND_DECOMMISSION_DEVICE_NAME = "Decommission";
    public static final String COMMAND_WIPE_DEVICE_NAME = "HardReset";
    public static final String COMMAND_INSTALL_PROFILE_NAME = "applyConfigProfile";
    public static final String COMMAND_UNINSTALL_PROFILE_NAME = "removeConfigProfile";
    public static final String COMMAND_SEND_MSG_NAME = "ShowMsgBox";
    public static final String COMMAND_SYNC_DEVICE_NAME = "Synchronize";
    public static final String COMMAND_INSTALL_APP_FROM_FILE_NAME = "installPackage";
    public static final String COMMAND_INSTALL_APP_FROM_URL_NAME = "OpenUrl";
    public static final String COMMAND_UNINSTALL_APP_NAME = "removePackage";
    public static final String COMMAND_RESET_APP_PROTECTION_PASSWORD_NAME = "resetAppProtectionPassword";

    /**
     * Commands aimed at the container rather than the whole device, each paired below with an id
     * from 1014 to 1017.
     */
    public static final String COMMAND_CONTAINER_LOCK_NAME = "containerLock";
    public static final String COMMAND_CONTAINER_UNLOCK_NAME = "containerUnlock";
    public static final String COMMAND_CONTAINER_RESET_PASSWORD_NAME = "containerResetPassword";
    public static final String COMMAND_CONTAINER_REMOVE_ALL_SETTINGS_NAME = "containerRemoveAllSettings";

    public static final String COMMAND_GCM_UNREGISTER_NAME = "gcmUnregister";

    public static final String COMMAND_PARAM_KEY_LOCK_PHONE_NUMBER = "phone_number";
    public static final String COMMAND_PARAM_KEY_LOCK_MESSAGE = "lock_message";

    public static final String COMMAND_PARAM_KEY_UNINSTALL_PROFILE_UUID = "uuid";

    public static final String COMMAND_PARAM_KEY_SEND_MSG_TITLE = "title";
    public static final String COMMAND_PARAM_KEY_SEND_MSG_MESSAGE = "text";

    public static final String COMMAND_PARAM_KEY_UNINSTALL_APP_ID = "sisFile";
    /**
     * Same string as the install key below, so both the install and uninstall commands read the
     * container flag under one name.
     */
    public static final String COMMAND_PARAM_KEY_UNINSTALL_APP_IS_CONTAINER_APP = "isContainerApp";

    public static final String COMMAND_PARAM_KEY_UNLOCK_PASSCODE = "password";
    public static final String COMMAND_PARAM_KEY_UNLOCK_REQUIRES_ENTRY = "requiresEntry";

    public static final String COMMAND_PARAM_KEY_INSTALL_APP_IS_CONTAINER_APP = "isContainerApp";

    public static final String COMMAND_PARAM_KEY_INSTALL_APP_FROM_FILE_ID = "appIdentifier";

    public static final String COMMAND_PARAM_KEY_INSTALL_APP_FROM_URL_URL = "url";
    /**
     * Shares the value "title" with the message title key, so a single parameter map cannot carry
     * both under separate entries.
     */
    public static final String COMMAND_PARAM_KEY_INSTALL_APP_FROM_URL_TITLE = "title";
    public static final String COMMAND_PARAM_KEY_INSTALL_APP_FROM_URL_TYPE = "type";
    /**
     * The only value defined here for the URL install type key.
     */
    public static final String COMMAND_PARAM_VALUE_INSTALL_APP_FROM_URL_TYPE_INSTALL = "install";

    /**
     * Numeric command ids run from 1000 to 1018, but 1002 has no constant here, so code that walks
     * the range cannot assume every number in it is defined.
     */
    public static final long COMMAND_LOCK = 1000L;

    public static final long COMMAND_UNLOCK = 1001L;

    public static final long COMMAND_LOCATE = 1003L;

    public static final long COMMAND_DECOMMISSION = 1004L;

    public static final long COMMAND_WIPE = 1005L;

    public static final long COMMAND_INSTALL_PROFILE = 1006L;

    public static final long COMMAND_UNINSTALL_PROFILE = 1007L;

    public static final long COMMAND_SEND_MSG = 1008L;

    public static final long COMMAND_SYNC = 1009L;

    public static final long COMMAND_INSTALL_APP_FROM_URL = 1010L;

    public static final long COMMAND_INSTALL_APP_FROM_FILE = 1011L;

    public static final long COMMAND_UNINSTALL_APP = 1012L;

    public static final long COMMAND_RESET_APP_PROTECTION_PASSWORD = 1013L;

    public static final long COMMAND_CONTAINER_LOCK = 1014L;

    public static final long COMMAND_CONTAINER_UNLOCK = 1015L;

    public static final long COMMAND_CONTAINER_RESET_PASSWORD = 1016L;

    public static final long COMMAND_CONTAINER_REMOVE_ALL_SETTINGS = 1017L;

    public static final long COMMAND_GCM_UNREGISTER = 1018L;

    /**
     * Result codes: zero means success and every other code defined here is negative; the int
     * literals widen to long to match the field type.
     */
    public static final long COMMAND_RESULT_CODE_NO_ERROR = 0;

    public static final long COMMAND_RESULT_CODE_NOT_FOUND = -1;

    public static final long COMMAND_RESULT_CODE_ERROR_GENERAL = -2;

    public static final long COMMAND_RESULT_CODE_ERROR_CANCEL = -3;

    public static final long COMMAND_RESULT_CODE_ERROR_OUT_OF_MEMORY = -4;

    public static final long COMMAND_RESULT_CODE_ERROR_NOT_SUPPORTED = -5;

    public static final long COMMAND_RESULT_CODE_ERROR_WRONG_ARGUMENT = -6;

    public static final long COMMAND_RESULT_CODE_ERROR_ALREADY_EXIST = -11;

    public static final long COMMAND_RESULT_CODE_ERROR_IN_USE = -14;

    public static final long COMMAND_RESULT_CODE_ERROR_COMPLETION = -17;

    public static final long COMMAND_RESULT_CODE_ERROR_NOT_READY = -18;

    public static final long COMMAND_RESULT_CODE_ERROR_UNKNOWN = -19;

    public static final long COMMAND_RESULT_CODE_ERROR_CORRUPT = -20;

    public static final long COMMAND_RESULT_CODE_ERROR_ACCESS_DENIED = -21;

    public static final long COMMAND_RESULT_CODE_ERROR_LOCKED = -22;

    public static final long COMMAND_RESULT_CODE_ERROR_WRITE = -23;

    public static final long COMMAND_RESULT_CODE_ERROR_UNKNOWN_COMMAND = -28;

    public static final long COMMAND_RESULT_CODE_ERROR_TIMED_OUT = -33;

    public static final long COMMAND_RESULT_CODE_ERROR_COMMAND_FAILED_MULTIPLE_TIMES = -39;

    public static final long COMMAND_RESULT_CODE_ERROR_PERMISSION_DENIED = -46;

    public static final long COMMAND_RESULT_CODE_ERROR_CONTAINER_COULD_NOT_BE_FOUND_OR_CREATED = -47;

    /**
     * Pending sits apart from the small error codes, so a range check over the codes from -1 to
     * -47 will not catch it.
     */
    public static final long COMMAND_RESULT_CODE_ERROR_PENDING = -100;

    public static final long COMMAND_RESULT_CODE_ERROR_INTERNAL = -500;

    /**
     * The user-cancel code lies far below all the others, so it has to be matched exactly rather
     * than by range.
     */
    public static final long COMMAND_RESULT_CODE_ERROR_CANCELLED_BY_USER = -30471;

    /**
     * Private so the class acts only as a namespace for its constants.
     */
    private StatusCommandConstants()
    {
        // do not instantiate this class
    }
}
