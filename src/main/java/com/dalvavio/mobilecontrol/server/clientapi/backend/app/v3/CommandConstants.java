package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3;

/**
 * Stores command string and parameternames.
 */
public class CommandConstants {

    /**
     * Lock device command.
     */
    public static final String COMMAND_LOCK_DEVICE_NAME = "LockDevice";

    /**
     * Android command to unlock the device.
     */
    public static final String COMMAND_UNLOCK_DEVICE_NAME = "androidSetPassword";

    /**
     * Locate device command.
     */
    public static final String COMMAND_LOCATE_DEVICE_NAME = "Locate";

    /**
     * decommission device command.
     */
    public static final String COMMAND_DECOMMISSION_DEVICE_NAME = "Decommission";

    /**
     * Wipe device command.
     */
    public static final String COMMAND_WIPE_DEVICE_NAME = "HardReset";

    /**
     * Install profile command.
     */
    public static final String COMMAND_INSTALL_PROFILE_NAME = "applyConfigProfile";

    /**
     * Remove profile command.
     */
    public static final String COMMAND_UNINSTALL_PROFILE_NAME = "removeConfigProfile";

    /**
     * Send message command.
     */
    public static final String COMMAND_SEND_MSG_NAME = "ShowMsgBox";

    /**
     * Sync device command.
     */
    public static final String COMMAND_SYNC_DEVICE_NAME = "Synchronize";

    /**
     * Install app from file command.
     */
    public static final String COMMAND_INSTALL_APP_FROM_FILE_NAME = "installPackage";

    /**
     * Install app from url command.
     */
    public static final String COMMAND_INSTALL_APP_FROM_URL_NAME = "OpenUrl";

    /**
     * Uninstall app command.
     */
    public static final String COMMAND_UNINSTALL_APP_NAME = "removePackage";

    /**
     * Reset app protection password command.
     */
    public static final String COMMAND_RESET_APP_PROTECTION_PASSWORD_NAME = "resetAppProtectionPassword";

    /**
     * Knox container lock command.
     */
    public static final String COMMAND_KNOX_CONTAINER_LOCK_NAME = "containerLock";

    /**
     * Knox container unlock command.
     */
    public static final String COMMAND_KNOX_CONTAINER_UNLOCK_NAME = "containerUnlock";

    /**
     * Knox container reset password command.
     */
    public static final String COMMAND_KNOX_CONTAINER_RESET_PASSWORD_NAME = "containerResetPassword";

    /**
     * Knox container settings reset command.
     */
    public static final String COMMAND_KNOX_CONTAINER_REMOVE_ALL_SETTINGS_NAME = "containerRemoveAllSettings";

    /**
     * Unregister GCM command.
     */
    public static final String COMMAND_GCM_UNREGISTER_NAME = "gcmUnregister";

    /**
     * Activate Dalvavio App command. Trigger activation for e.g. SMC
     * unsafeClientCommunication mode.
     */
    public static final String COMMAND_ACTIVATE_DALVAVIO_APP_NAME = "activateDalvavioApp";

    /**
     * Apply app configuration command.
     */
    public static final String COMMAND_APPLY_APP_CONFIG_NAME = "applyAppConfig";

    /**
     * Trigger SMSEC scan now command.
     */
    public static final String COMMAND_TRIGGER_SMSEC_SCAN_NOW_NAME = "scanNow";

    /**
     * Container lock command.
     */
    public static final String COMMAND_CONTAINER_LOCK_NAME = "containerLock";

    /**
     * Container unlock command.
     */
    public static final String COMMAND_CONTAINER_UNLOCK_NAME = "containerUnlock";

    /**
     * Dalvavio container reset password command.
     */
    public static final String COMMAND_DALVAVIO_CONTAINER_RESET_PASSWORD_NAME = "containerResetPassword";

    /**
     * Trigger dalvavio apps e.g. dalvavio email.
     */
    public static final String COMMAND_TRIGGER_DALVAVIO_APP_NAME = "triggerDalvavioApp";

    /**
     * Apply apps for work configuration command.
     */
    public static final String COMMAND_APPLY_AFW_CONFIG_NAME = "applyAfwConfig";

    /**
     * Open teamviewer session command
     */
    public static final String COMMAND_OPEN_TEAMVIEWER_SESSION_NAME = "openTeamViewerSession";

    /**
     * Change mobile server command
     */
    public static final String COMMAND_CHANGE_MOBILE_SERVER_NAME = "changeMobileServer";

    /**
     * Collect log files command.
     */
    public static final String COMMAND_COLLECT_LOG_FILES_NAME = "collectLogFiles";

    /**
     * URL key name for generic command.
     */
    public static final String COMMAND_PARAM_KEY_GENERIC_URL = "url";

    /**
     * Title key name for generic command.
     */
    public static final String COMMAND_PARAM_KEY_GENERIC_TITLE = "title";

    /**
     * UUID key name for uninstall profile command.
     */
    public static final String COMMAND_PARAM_KEY_UNINSTALL_PROFILE_UUID = "uuid";

    /**
     * Title key name for send message command.
     */
    public static final String COMMAND_PARAM_KEY_SEND_MSG_TITLE = "title";

    /**
     * Message key name for send message command.
     */
    public static final String COMMAND_PARAM_KEY_SEND_MSG_MESSAGE = "text";

    /**
     * Server sent time key name for send message command.
     */
    public static final String COMMAND_PARAM_KEY_SEND_MSG_SENTTIME = "timeSent";

    /**
     * App id key name for uninstall app command.
     */
    public static final String COMMAND_PARAM_KEY_UNINSTALL_APP_ID = "sisFile";

    /**
     * Is container app key name for uninstall app command.
     */
    public static final String COMMAND_PARAM_KEY_UNINSTALL_APP_IS_CONTAINER_APP = "isContainerApp";

    /**
     * Passcode key name for unlock devive command.
     */
    public static final String COMMAND_PARAM_KEY_UNLOCK_PASSCODE = "password";

    /**
     * Passcode reset token key name for unlock devive command.
     */
    public static final String COMMAND_PARAM_KEY_UNLOCK_PASSCODE_RESET_TOKEN = "passwordResetToken";

    /**
     * Does require entry flag key name for unlock devive command.
     */
    public static final String COMMAND_PARAM_KEY_UNLOCK_REQUIRES_ENTRY = "requiresEntry";

    /**
     * Is container app key name for install app from file command.
     */
    public static final String COMMAND_PARAM_KEY_INSTALL_APP_IS_CONTAINER_APP = "isContainerApp";

    /**
     * File id key name for install app from file command.
     */
    public static final String COMMAND_PARAM_KEY_INSTALL_APP_FROM_FILE_ID = "appIdentifier";

    /**
     * App url key name for install app from url command.
     */
    public static final String COMMAND_PARAM_KEY_INSTALL_APP_FROM_URL_URL = "url";

    /**
     * App title key name for install app from url command to display it in info
     * box or MDM.
     */
    public static final String COMMAND_PARAM_KEY_INSTALL_APP_FROM_URL_TITLE = "title";

    /**
     * Type of command key name for install app from url command. This one
     * determines difference between "Activate app" command and "Install app"
     * command.
     */
    public static final String COMMAND_PARAM_KEY_INSTALL_APP_FROM_URL_TYPE = "type";

    /**
     * App url key name for activate app command type. Activate Dalvavio App
     * command. Trigger activation for e.g. SMC unsafeClientCommunication mode.
     */
    public static final String COMMAND_PARAM_KEY_ACTIVATE_DALVAVIO_APP_URL = "url";

    /**
     * App id key name for activate app command type. Activate Dalvavio App
     * command. Trigger activation for e.g. SMC unsafeClientCommunication mode.
     */
    public static final String COMMAND_PARAM_KEY_ACTIVATE_DALVAVIO_APP_APP_ID = "appIdentifier";

    /**
     * App url title for activate app command type to display it in info box or
     * MDM.
     */
    public static final String COMMAND_PARAM_KEY_ACTIVATE_DALVAVIO_APP_TITLE = "title";

    /**
     * Boolean flag whether user has to install this app for activation.
     */
    public static final String COMMAND_PARAM_KEY_ACTIVATE_DALVAVIO_APP_ASK_USER = "askUserForInstall";

    /**
     * Type of command key name for activate app command type. This one
     * determines difference between "Activate app" command and "Install app"
     * command.
     */
    public static final String COMMAND_PARAM_KEY_ACTIVATE_DALVAVIO_APP_TYPE = "type";

    /**
     * App id key name for activate app command type. Trigger Dalvavio App command
     * e.g. Dalvavio Container.
     */
    public static final String COMMAND_PARAM_KEY_TRIGGER_DALVAVIO_APP_APP_ID = "appIdentifier";

    /**
     * Sets a new text that is shown on the lock commands screen.
     */
    public static final String COMMAND_PARAM_KEY_LOCK_SCREEN_MESSAGE = "lockDeviceMessage";

    /**
     * code of a session which should be created.
     */
    public static final String COMMAND_PARAM_KEY_SESSION_CODE = "sessionCode";

    /**
     * id of device for which the session has to be created.
     */
    public static final String COMMAND_PARAM_KEY_DEVICE_ID = "deviceId";

    /**
     * set it to true if a bugreport should be created.
     */
    public static final String COMMAND_PARAM_KEY_INCLUDE_BUGREPORT = "includeBugreport";

    /**
     * timestamp used for the signature
     */
    public static final String COMMAND_PARAM_KEY_TIMESTAMP = "timestamp";

    /**
     * Signature string to confirm server -> client communication
     */
    public static final String COMMAND_PARAM_KEY_SIGNATURE = "signature";

    /**
     * Disables certificate pinning for this client
     */
    public static final String COMMAND_PARAM_KEY_DEACTIVATE_CERT_PINNING = "deactivateCertificatePinning";

    /**
     * Disables factory reset protection for this client.
     */
    public static final String COMMAND_PARAM_KEY_DISABLE_FACTORY_RESET_PROTECTION = "disableFrp";

    /**
     * Value for &#39;install&#39; type to determine activation app from url
     * command.
     */
    public static final String COMMAND_PARAM_VALUE_INSTALL_APP_FROM_URL_TYPE_INSTALL = "install";

    /**
     * Value for 'activate' type to determine activation app from url command.
     */
    public static final String COMMAND_PARAM_VALUE_INSTALL_APP_FROM_URL_TYPE_ACTIVATE = "activate";

    /**
     * Constant reference ID of the SMSEC app.
     */
    public static final Long COMMAND_REFERENCE_ID_SMSEC = 2000L;

    /**
     * Constant reference ID of Dalvavio Secure Workspace.
     */
    public static final Long COMMAND_REFERENCE_ID_SSW = 2002L;

    /**
     * Constant reference ID of Dalvavio Secure Email.
     */
    public static final Long COMMAND_REFERENCE_ID_SSE = 2001L;

    /**
     * Constant reference ID of Dalvavio Mobile Control.
     */
    public static final Long COMMAND_REFERENCE_ID_SMC = 2003L;

    /**
     * Numeric command ids form one block starting at 1000. No constant here uses 1002, so the
     * sequence is not contiguous, and code that derives an id from a position or an offset would
     * be wrong. These ids are primitive longs, while the reference ids above are boxed Long
     * values. Comparing a reference id with == therefore compares object references, not numbers.
     */
    public static final long COMMAND_LOCK = 1000;
    /**
     * The name for this id is "androidSetPassword", not an unlock verb. Match on the constant
     * rather than on a guessed string.
     */
    public static final long COMMAND_UNLOCK = 1001;
    public static final long COMMAND_LOCATE = 1003;
    public static final long COMMAND_DECOMMISSION = 1004;
    public static final long COMMAND_WIPE = 1005;
    public static final long COMMAND_INSTALL_PROFILE = 1006;
    public static final long COMMAND_UNINSTALL_PROFILE = 1007;
    public static final long COMMAND_SEND_MSG = 1008;
    public static final long COMMAND_SYNC = 1009;
    /**
     * Install-from-URL and activate-app share the name "OpenUrl" path through the "type"
     * parameter. Only the "install" or "activate" value tells them apart, so both the id and that
     * value must be set consistently.
     */
    public static final long COMMAND_INSTALL_APP_FROM_URL = 1010;
    public static final long COMMAND_INSTALL_APP_FROM_FILE = 1011;
    public static final long COMMAND_UNINSTALL_APP = 1012;
    public static final long COMMAND_RESET_APP_PROTECTION_PASSWORD = 1013;
    public static final long COMMAND_KNOX_CONTAINER_LOCK = 1014;
    public static final long COMMAND_KNOX_CONTAINER_UNLOCK = 1015;
    public static final long COMMAND_KNOX_CONTAINER_RESET_PASSWORD = 1016;
    public static final long COMMAND_KNOX_CONTAINER_REMOVE_ALL_SETTINGS = 1017;
    public static final long COMMAND_GCM_UNREGISTER = 1018;
    public static final long COMMAND_ACTIVATE_DALVAVIO_APP = 1019;
    public static final long COMMAND_APPLY_APP_CONFIG = 1020;
    public static final long COMMAND_TRIGGER_SMSEC_SCAN_NOW = 1021;
    public static final long COMMAND_CONTAINER_LOCK = 1022;
    public static final long COMMAND_CONTAINER_UNLOCK = 1023;
    public static final long COMMAND_DALVAVIO_CONTAINER_RESET_PASSWORD = 1024;
    /**
     * This id has no matching name constant in this class, unlike every other command id here.
     */
    public static final long COMMAND_REMOVE_APP_CONFIG = 1025;
    public static final long COMMAND_TRIGGER_DALVAVIO_APP = 1026;
    public static final long COMMAND_APPLY_AFW_CONFIG = 1027;
    public static final long COMMAND_OPEN_TEAMVIEWER_SESSION = 1028;
    /**
     * New command ids go after 1030. An existing value must not be reused or renumbered, because
     * the numbers are compared against stored or transmitted values.
     */
    public static final long COMMAND_CHANGE_MOBILE_SERVER = 1029;
    /**
     * The name strings do not map one-to-one onto these ids. 1014 and 1022 both use
     * "containerLock", 1015 and 1023 both use "containerUnlock", and 1016 and 1024 both use
     * "containerResetPassword". A lookup from name back to id therefore cannot tell these pairs
     * apart, so any dispatch that must distinguish them has to go by the numeric id.
     */
    public static final long COMMAND_COLLECT_LOG_FILES = 1030;

    /**
     * Command finished correctly.
     */
    public static final long COMMAND_RESULT_CODE_NO_ERROR = 0;

    /**
     * Every failure code is negative, and zero alone means success. The values are sparse (-7 to
     * -10, -12, -13 and others are unused), so a range check such as "between -1 and -47" does not
     * prove that a code is one of these constants.
     */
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
    /**
     * This code sits apart from the other argument and lookup errors; it does not follow on from
     * -23.
     */
    public static final long COMMAND_RESULT_CODE_ERROR_UNKNOWN_COMMAND = -28;
    public static final long COMMAND_RESULT_CODE_ERROR_TIMED_OUT = -33;
    /**
     * This code is distinct from the plain general error -2. A caller that only tests for -2 will
     * miss it.
     */
    public static final long COMMAND_RESULT_CODE_ERROR_COMMAND_FAILED_MULTIPLE_TIMES = -39;
    public static final long COMMAND_RESULT_CODE_ERROR_PERMISSION_DENIED = -46;
    /**
     * This is the last of the small negative codes; -50 follows after a gap.
     */
    public static final long COMMAND_RESULT_CODE_ERROR_CONTAINER_COULD_NOT_BE_FOUND_OR_CREATED = -47;
    /**
     * Checksum mismatch of payload and signature.
     */
    public static final long COMMAND_RESULT_CODE_ERROR_HASH_CHECKSUM_MISMATCH = -50;

    /**
     * This code lies far outside the -1 to -50 block. Treat it as its own case rather than as part
     * of that range.
     */
    public static final long COMMAND_RESULT_CODE_ERROR_PENDING = -100;
    /**
     * At -500, this code also lies outside the main block. A check like "code < -50" catches both
     * -100 and this one.
     */
    public static final long COMMAND_RESULT_CODE_ERROR_INTERNAL = -500;
    /**
     * This is the most negative constant here, by a wide margin. It still fits easily in a long,
     * but any code that narrows results to a small type must not assume values stay near -50.
     */
    public static final long COMMAND_RESULT_CODE_ERROR_CANCELLED_BY_USER = -30471;

    /**
     * The class holds only static constants, and this private constructor stops instances from
     * being created.
     */
    private CommandConstants() {
        // prevent instantiation
    }
}
