package com.dalvavio.mobilecontrol.server.commons.device;

/**
 * Holds only string constants for device property keys and their values. The private constructor
 * below stops anyone creating an instance. Values are persisted or exchanged as exact strings, so
 * editing a literal here changes which stored entries match.
 */
public class DevicePropertyKeys {
    /**
     * Boolean-like properties are stored as the strings "1" and "0", not as "true" and "false".
     */
    public static final String GENERAL_VALUE_TRUE = "1";
    public static final String GENERAL_VALUE_FALSE = "0";

    /**
     * ROOTED_VALUE_YES and ROOTED_VALUE_MAYBE are two distinct values, so "maybe rooted" is not
     * equal to "rooted".
     */
    public static final String ROOTED_VALUE_YES = "rooted";
    public static final String ROOTED_VALUE_MAYBE = "maybe rooted";

    /**
     * The three serial number keys below differ only by space, underscore and case. They are
     * separate strings and are not interchangeable.
     */
    public static final String SERIAL_NUMBER = "serial number";
    public static final String SERIAL_NUMBER_ANDROID = "serial_number";
    public static final String SERIAL_NUMBER_IOS = "SerialNumber";
    /**
     * This key is separate from SERIAL_NUMBER_ANDROID even though both carry an Android serial.
     */
    public static final String BUILD_SERIAL_NUMBER_ANDROID = "build_SERIAL";


    /**
     * The value here differs from VALUE_EXPORTMETHOD_EMAIL and VALUE_EXPORTMETHOD_MANUAL defined
     * further down.
     */
    public static final String EXPORTMETHOD = "RCS_MCC";

    // Properties used for OMA-DM
    public static final String OMADM_BOOTSTRAPPED = "OmaDmBootstrapped";
    /**
     * The OMA-DM client and server credentials and nonces are kept as six separate keys. Client
     * and server values are never stored under one key.
     */
    public static final String OMADM_CLIENT_USERNAME = "OmaDmClientUsername";
    public static final String OMADM_CLIENT_PASSWORD = "OmaDmClientPassword";
    public static final String OMADM_CLIENT_NONCE = "OmaDmClientNonce";
    public static final String OMADM_SERVER_ID = "OmaDmServerId";
    public static final String OMADM_SERVER_PASSWORD = "OmaDmServerPassword";
    public static final String OMADM_SERVER_NONCE = "OmaDmServerNonce";

    /**
     * The "Next ... Sync Trigger" keys below pair with the "Last ... Sync Trigger" keys further
     * down. The pairs are separate strings per platform.
     */
    public static final String NEXT_MDM_APP_SYNC_TRIGGER = "Next MDM App Sync Trigger";

    public static final String NEXT_SMSEC_APP_SYNC_TRIGGER = "Next SmSec App Sync Trigger";

    public static final String NEXT_IOS_MDM_SYNC_TRIGGER = "Next iOS MDM Sync Trigger";

    public static final String NEXT_WINDOWS_MDM_SYNC_TRIGGER = "Next Windows MDM Sync Trigger";

    public static final String NEXT_MACOS_MDM_SYNC_TRIGGER = "Next macOS MDM Sync Trigger";

    /**
     * The client-side key uses an "env_" style name, while ACTIVESYNC_ID below is the server-side
     * display key. They are not the same string.
     */
    public static final String ACTIVESYNC_ID_CLIENT_SIDE = "env_activesyncID";
    public static final String ACTIVESYNC_ID = "ActiveSync ID";
    public static final String ACTIVESYNC_ID_OUTLOOK = "ActiveSync ID Outlook";

    // Properties used for SMC for KNOX
    public static final String ACTIVESYNC_ID_KNOX_CLIENT_SIDE = "env_activesyncID_knox";
    /**
     * The KNOX, SSE, shortened and Outlook ActiveSync keys all differ from ACTIVESYNC_ID. Each is
     * its own entry.
     */
    public static final String ACTIVESYNC_ID_KNOX = "ActiveSync ID KNOX";
    public static final String ACTIVESYNC_ID_SSE = "ActiveSync ID SSE";
    public static final String ACTIVESYNC_ID_SHORTENED = "ActiveSync ID shortened";
    /**
     * The value ends in a colon and a space, unlike the other ActiveSync keys. Keep the trailing
     * characters exactly as they are.
     */
    public static final String ACTIVESYNC_ID_MACOS_MDM_AGENT = "ActiveSync ID MDM agent: ";

    /**
     * The server-set override and the client-reported level are separate keys, so both can be
     * present at the same time.
     */
    public static final String CLIENT_LOG_LEVEL_CONFIGURED_BY_SERVER_SIDE = "client.log.level.serverOverride";
    public static final String CLIENT_LOG_LEVEL_REPORTED_BY_CLIENT = "client_log_level_currently_configured";

    /**
     * Key for the management app identifier
     */
    public static final String PRIMARY_APP_IDENTIFIER = "primaryAppIdentifier";

    /**
     * The base names from here to APP_INFORMATION_TRIGGER_NEEDED are combined with the per-app
     * prefixes further down. Renaming one changes the matching key for the SMC, SmSec, SSE, SSW
     * and Chrome extension apps together.
     */
    public static final String APP_INFORMATION_LAST_SYNC = "last_sync";
    public static final String APP_INFORMATION_VERSION = "version";
    public static final String APP_INFORMATION_ENROLLED = "enrolled";
    public static final String APP_INFORMATION_ACTIVATION_NEEDED = "activationTriggered";
    public static final String APP_INFORMATION_ACTIVATED = "activated";
    public static final String APP_INFORMATION_ACTIVATION_LAST_ATTEMPT = "lastActivationAttempt";
    public static final String APP_INFORMATION_TRIGGER_NEEDED = "triggerNeeded";

    public static final String DALVAVIO_CONTAINER_COMMAND_DECOMMISSION = "dalvavioContainer_decommissionTriggered";

    /**
     * Key for the lock state of the dalvavio container
     */
    public static final String CONTAINER_LOCK_STATE = "dalvavioContainer_lockState";

    /**
     * Value for the state "locked" for the dalvavio container
     */
    public static final String CONTAINER_LOCK_STATE_LOCKED = "dalvavioContainer_lockState_LOCKED";

    /**
     * Value for the state "unlocked" for the dalvavio container
     */
    public static final String CONTAINER_LOCK_STATE_UNLOCKED = "dalvavioContainer_lockState_UNLOCKED";

    /**
     * Key for the secret that should be used to authenticate the device against the client api
     */
    public static final String CLIENT_API_AUTH_USER_SECRET = "clientApi_authUserSecret";

    /**
     * The key for the timestamp that indicates when the auth user secret was last set
     */
    public static final String CLIENT_API_AUTH_USER_SECRET_TIMESTAMP = "clientApi_authUserSecretTimestamp";

    // key prefixes for obtaining app specific device properties
    public static final String SMC_APP_INFORMATION_PREFIX = "smc_app.";
    /**
     * Every app prefix ends with "." so it joins a base name as "smsec_app.enrolled". A prefix
     * without the dot would run into the base name.
     */
    public static final String SMSEC_APP_INFORMATION_PREFIX = "smsec_app.";
    public static final String CHROME_EXTENSION_APP_INFORMATION_PREFIX = "chrome_extension_app.";
    public static final String SSE_APP_INFORMATION_PREFIX = "sse_app.";
    public static final String SSW_APP_INFORMATION_PREFIX = "ssw_app.";

    // keys for the SMC app
    public static final String SMC_APP_INFORMATION_VERSION = SMC_APP_INFORMATION_PREFIX + APP_INFORMATION_VERSION;
    /**
     * Built by compile-time concatenation of the "smc_app." prefix and a shared base name, giving
     * "smc_app.version" here. Changing either part changes the key for every app that uses it.
     */
    public static final String SMC_APP_INFORMATION_ENROLLED = SMC_APP_INFORMATION_PREFIX + APP_INFORMATION_ENROLLED;
    public static final String SMC_APP_INFORMATION_ACTIVATION_TRIGGERED = SMC_APP_INFORMATION_PREFIX + APP_INFORMATION_ACTIVATION_NEEDED;
    public static final String SMC_APP_INFORMATION_ACTIVATED = SMC_APP_INFORMATION_PREFIX + APP_INFORMATION_ACTIVATED;
    public static final String SMC_APP_INFORMATION_ACTIVATION_LAST_ATTEMPT = SMC_APP_INFORMATION_PREFIX + APP_INFORMATION_ACTIVATION_LAST_ATTEMPT;

    // keys for the SmSec app
    public static final String SMSEC_APP_INFORMATION_ENROLLED = SMSEC_APP_INFORMATION_PREFIX + APP_INFORMATION_ENROLLED;
    public static final String SMSEC_APP_INFORMATION_ACTIVATED = SMSEC_APP_INFORMATION_PREFIX + APP_INFORMATION_ACTIVATED;
    public static final String SMSEC_APP_INFORMATION_ACTIVATION_LAST_ATTEMPT = SMSEC_APP_INFORMATION_PREFIX + APP_INFORMATION_ACTIVATION_LAST_ATTEMPT;
    /**
     * Unlike its neighbours, the base name here is an inline literal rather than a shared
     * constant, so it exists only under the SmSec prefix: "smsec_app.lastVdlUpdate".
     */
    public static final String SMSEC_APP_INFORMATION_LAST_VDL_UDPATE = SMSEC_APP_INFORMATION_PREFIX + "lastVdlUpdate";
    public static final String SMSEC_APP_INFORMATION_LAST_SYNC = SMSEC_APP_INFORMATION_PREFIX + APP_INFORMATION_LAST_SYNC;
    public static final String SMSEC_APP_INFORMATION_VERSION = SMSEC_APP_INFORMATION_PREFIX + APP_INFORMATION_VERSION;
    /**
     * Reuses the unprefixed client API secret key under the SmSec prefix, giving
     * "smsec_app.clientApi_authUserSecret". This is a different key from
     * CLIENT_API_AUTH_USER_SECRET itself.
     */
    public static final String SMSEC_CLIENT_API_AUTH_USER_SECRET = SMSEC_APP_INFORMATION_PREFIX + CLIENT_API_AUTH_USER_SECRET;
    /**
     * Gives "smsec_app.clientApi_authUserSecretTimestamp". It pairs with the secret key above, so
     * the two should be changed together.
     */
    public static final String SMSEC_CLIENT_API_AUTH_USER_SECRET_TIMESTAMP = SMSEC_APP_INFORMATION_PREFIX + CLIENT_API_AUTH_USER_SECRET_TIMESTAMP;

    // keys for the SSE app
    public static final String SSE_APP_INFORMATION_ENROLLED = SSE_APP_INFORMATION_PREFIX + APP_INFORMATION_ENROLLED;
    public static final String SSE_APP_INFORMATION_ACTIVATED = SSE_APP_INFORMATION_PREFIX + APP_INFORMATION_ACTIVATED;
    public static final String SSE_APP_INFORMATION_ACTIVATION_LAST_ATTEMPT = SSE_APP_INFORMATION_PREFIX + APP_INFORMATION_ACTIVATION_LAST_ATTEMPT;
    public static final String SSE_APP_INFORMATION_LAST_SYNC = SSE_APP_INFORMATION_PREFIX + APP_INFORMATION_LAST_SYNC;
    /**
     * Combines two constants, giving "sse_app.dalvavioContainer_decommissionTriggered". Changing the
     * container decommission key also changes this one.
     */
    public static final String SSE_APP_COMMAND_DECOMMISSION = SSE_APP_INFORMATION_PREFIX + DALVAVIO_CONTAINER_COMMAND_DECOMMISSION;
    public static final String SSE_APP_INFORMATION_TRIGGER_NEEDED = SSE_APP_INFORMATION_PREFIX + APP_INFORMATION_TRIGGER_NEEDED;
    /**
     * Gives "sse_app.clientApi_authUserSecret". It must stay distinct from the SmSec and SSW
     * variants because only the prefix tells them apart.
     */
    public static final String SSE_CLIENT_API_AUTH_USER_SECRET = SSE_APP_INFORMATION_PREFIX + CLIENT_API_AUTH_USER_SECRET;
    public static final String SSE_CLIENT_API_AUTH_USER_SECRET_TIMESTAMP = SSE_APP_INFORMATION_PREFIX + CLIENT_API_AUTH_USER_SECRET_TIMESTAMP;

    // keys for the SSW app
    public static final String SSW_APP_INFORMATION_ENROLLED = SSW_APP_INFORMATION_PREFIX + APP_INFORMATION_ENROLLED;
    public static final String SSW_APP_INFORMATION_ACTIVATED = SSW_APP_INFORMATION_PREFIX + APP_INFORMATION_ACTIVATED;
    public static final String SSW_APP_INFORMATION_ACTIVATION_LAST_ATTEMPT = SSW_APP_INFORMATION_PREFIX + APP_INFORMATION_ACTIVATION_LAST_ATTEMPT;
    public static final String SSW_APP_INFORMATION_LAST_SYNC = SSW_APP_INFORMATION_PREFIX + APP_INFORMATION_LAST_SYNC;
    /**
     * Same pattern as the SSE key, giving "ssw_app.dalvavioContainer_decommissionTriggered".
     */
    public static final String SSW_APP_COMMAND_DECOMMISSION = SSW_APP_INFORMATION_PREFIX + DALVAVIO_CONTAINER_COMMAND_DECOMMISSION;
    public static final String SSW_APP_INFORMATION_TRIGGER_NEEDED = SSW_APP_INFORMATION_PREFIX + APP_INFORMATION_TRIGGER_NEEDED;
    /**
     * Gives "ssw_app.clientApi_authUserSecret".
     */
    public static final String SSW_CLIENT_API_AUTH_USER_SECRET = SSW_APP_INFORMATION_PREFIX + CLIENT_API_AUTH_USER_SECRET;
    public static final String SSW_CLIENT_API_AUTH_USER_SECRET_TIMESTAMP = SSW_APP_INFORMATION_PREFIX + CLIENT_API_AUTH_USER_SECRET_TIMESTAMP;

    /**
     * The Chrome extension defines only version, enrolled and last sync keys. It has no activation
     * or decommission variants.
     */
    public static final String CHROME_EXTENSION_APP_INFORMATION_VERSION = CHROME_EXTENSION_APP_INFORMATION_PREFIX + APP_INFORMATION_VERSION;
    public static final String CHROME_EXTENSION_APP_INFORMATION_ENROLLED = CHROME_EXTENSION_APP_INFORMATION_PREFIX + APP_INFORMATION_ENROLLED;
    public static final String CHROME_EXTENSION_APP_INFORMATION_LAST_SYNC = CHROME_EXTENSION_APP_INFORMATION_PREFIX + APP_INFORMATION_LAST_SYNC;

    /**
     * The GCM, Baidu and FCM push identifiers each use their own key, so a device can hold several
     * of them at once.
     */
    public static final String GCM_KEY_REGISTRATION_ID = "GCM Registration ID";
    public static final String GCM_KEY_REGISTRATION_STATUS = "GCM Registration Status";
    public static final String GCM_KEY_REREGISTRATION_NEEDED = "GCM Re-registration needed";
    /**
     * This is the only GCM registration status value defined here.
     */
    public static final String GCM_STATUS_REGISTERED = "REGISTERED";

    public static final String BAIDU_PUSH_CHANNEL_ID = "Baidu Push Channel ID";
    public static final String BAIDU_USER_ID = "Baidu User ID";
    public static final String BAIDU_PUSH_REGISTRATION_STATUS = "Baidu Push Registration Status";

    public static final String FCM_KEY_REGISTRATION_ID = "FCM Registration ID";

    /**
     * These are the two export method values defined in this class.
     */
    public static final String VALUE_EXPORTMETHOD_EMAIL = "EMAIL_HREF";
    public static final String VALUE_EXPORTMETHOD_MANUAL = "MANUAL_HREF";

    public static final String LAST_COMPLIANCE_CHECK = "LastComplianceCheck";

    /**
     * This property key indicates whether or not data roaming is enabled on the device
     */
    public static final String DATA_ROAMING_ENABLED = "Data roaming enabled";

    /**
     * This has the same meaning as DATA_ROAMING_ENABLED but is a different string without spaces.
     * Code reading one does not see the other.
     */
    public static final String DATA_ROAMING_ENABLED_2 = "DataRoamingEnabled";

    /**
     * This property key indicates wether or not the device has been rooted.
     */
    public static final String ROOTED = "Root status";

    /*
    The key for the root status. v2 is a change request not to use spaces in property keys
     */
    public static final String ROOTEDv2 = "root_status";

    /**
     * This property key indicates wether or not ADB is enabled on the device.
     */
    public static final String ANDROID_ADB_ENABLED = "Android Debug Bridge enabled";

    /*
    The key for the ADB status. v2 is a change request not to use spaces in property keys
     */
    public static final String ANDROID_ADB_ENABLEDv2 = "adb_enabled";

    /**
     * This property key indicates wether or not it is allowed to install apps from other sources than google play
     */
    public static final String NONMARKETALLOWED = "Install non-market apps";

    /**
     * The key for the status of side loading. v2 is a change request not to use spaces in property keys
     */
    public static final String NONMARKETALLOWEDv2 = "side_loading_allowed";

    /**
     * This property key indicates the state of the device encryption status
     */
    public static final String DEVICE_ENCRYPTION_STATUS = "Device encryption status";

    /**
     * This property indicates whether the iOS device has a passcode set.
     */
    public static final String PASSCODEPRESENT = "PasscodePresent";

    /**
     * This property indicates whether the device has been saved as Passcode Policy applied, once a user has
     * set a password.
     */
    public static final String PASSCODE_POLICY_APPLIED = "PasscodePolicyApplied";

    /**
     * The property for the passcode reset token.
     */
    public static final String PASSCODERESETTOKEN = "PasscodeResetToken";


    /**
     * This property holds the Android device's encryption status as provided by DevicePolicyManager.getStorageEncryptionStatus()
     */
    public static final String ANDROID_ENCRYPTION_STATUS = "Device admin encryption status";
    /**
     * These are the two encryption status value strings defined for ANDROID_ENCRYPTION_STATUS.
     */
    public static final String ANDROID_ENCRYPTION_STATUS_ACTIVE = "Active";
    public static final String ANDROID_ENCRYPTION_STATUS_DEFAULT = "Default Key";

    public static final String ANDROID_UNMANAGED_REASON = "unmanaged_reason";

    /**
     * Each Android permission has an "Active" and a "Relevant" key, giving two flags per feature.
     */
    public static final String ANDROID_USAGE_ACCESS_ACTIVE = "usageAccessActive";
    public static final String ANDROID_USAGE_ACCESS_RELEVANT = "usageAccessRelevant";

    public static final String ANDROID_IGNORE_BATTERY_OPTIMIZATION_ACTIVE = "ignoreBatteryOptimizationActive";
    public static final String ANDROID_IGNORE_BATTERY_OPTIMIZATION_RELEVANT = "ignoreBatteryOptimizationRelevant";

    public static final String ANDROID_ACCESSIBILITY_SERVICE_ACTIVE = "accessibilityServiceActive";
    public static final String ANDROID_ACCESSIBILITY_SERVICE_RELEVANT = "accessibilityServiceRelevant";

    public static final String ANDROID_COMPATIBILITY_TEST_SUITE_PROFILE_MATCH = "compatibilityTestSuiteProfileMatch";
    public static final String ANDROID_SAFETYNET_ADVICE = "safetynetAdvice";

    /**
     * This property key holds the passcode set through Lock
     */
    public static final String PASSCODE_AFTER_LOCK = "Unlock passcode";

    /**
     * This property key holds the passcode set through Wipe
     */
    public static final String PASSCODE_AFTER_WIPE = "Wipe passcode";

    /**
     * Key for the parameter stored in the server which represents the "build_device" property reported from the Android
     * run time.
     */
    public static final String BUILD_DEVICE = "build_device";

    /**
     * Key for the parameter stored in the server which represents the "build_model" property reported from the Android
     * run time.
     */
    public static final String BUILD_MODEL = "build_model";

    /**
     * Key for the parameter stored in the server which represents the "build_manufacturer" property reported from the
     * Android run time.
     */
    public static final String BUILD_MANUFACTURER = "build_manufacturer";

    /**
     * This key has no doc comment but follows the same "build_" naming as the keys around it.
     */
    public static final String BUILD_VERSION_RELEASE = "build_version_release";

    /**
     * Key for the parameter stored in the server which represents the "build_os_build" property reported from the
     * Android run time.
     */
    public static final String BUILD_OS_BUILD = "build_os_build";

    /**
     * This is a value, not a key. It is a fixed build string that a Chrome device would hold under
     * BUILD_OS_BUILD.
     */
    public static final String BUILD_OS_BUILD_CHROME = "Chrome";

    /**
     * This property key indicates which type of encryption is possible on the device.
     */
    public static final String HARDWAREENCRYPTIONCAPS = "HardwareEncryptionCaps";

    /**
     * These are the value strings for HARDWAREENCRYPTIONCAPS. The block-and-file value is its own
     * string, not a combination of the other two.
     */
    public static final String VALUE_ENCRYPTION_BLOCK = "Block-level encryption";
    public static final String VALUE_ENCRYPTION_FILE = "File-level encryption";
    public static final String VALUE_ENCRYPTION_BLOCK_AND_FILE = "Block-level and file-level encryption";

    /**
     * This property key indicates whether a device can be located by the mobile control server.
     */
    public static final String KEY_LOCATE_ALLOWED = "locateAllowed";

    /**
     * This property key contains longitude and latitude coordinates which determine the location of a device.
     */
    public static final String KEY_LOCATION = "location";

    /**
     * This property key contains the age of location information.
     */
    public static final String KEY_LOCATION_AGE = "locationAge";

    /**
     * This property key indicates the time of the last location sync.
     */
    public static final String KEY_LOCATION_SYNC_DATE = "locationSyncDate";

    /**
     * This key is separate from KEY_LOCATION_AGE and KEY_LOCATION_SYNC_DATE.
     */
    public static final String KEY_LOCATION_TIMESTAMP = "locationTimestamp";

    public static final String PHONE_NUMBER = "phone_number";

    /**
     * The SME keys use spaced names and include a stored password key.
     */
    public static final String SME_RESET = "SME reset";
    public static final String SME_MCM_USERNAME = "SME MCM user name";
    public static final String SME_MCM_PASSWORD = "SME MCM password";

    /**
     * The following device property keys contain MAC addresses
     */
    public static final String MAC_ADDRESS = "MAC address";
    /**
     * The Wi-Fi and LAN keys are separate from the generic MAC_ADDRESS key.
     */
    public static final String WIFI_MAC_ADDRESS = "Wi-Fi MAC address";
    public static final String LAN_MAC_ADDRESS = "LAN MAC address";
    /**
     * This is a prefix for property values, not a key, and it ends with a colon.
     */
    public static final String MAC_ADRESS_PROPERTY_VALUE_PREFIX = "mac:";

    /**
     * The IPv4 and IPv6 addresses are kept as separate keys.
     */
    public static final String IPV4_ADDRESS = "IPv4 address";
    public static final String IPV6_ADDRESS = "IPv6 address";

    /**
     * The iOS SCEP App is a pseudo app installed inside the iOS MDM client, only using the SCEP communication mechanism
     */
    public static final String SCEP_SMC_APP_CHALLENGE = "SCEP SMC App challenge";
    /**
     * There is one SCEP challenge key per client kind, the SMC app and iOS MDM.
     */
    public static final String SCEP_IOS_MDM_CHALLENGE = "SCEP iOS MDM challenge";
    /**
     * This is private and ends with a space, so the public keys below read "SCEP auto renewal
     * profile" and "SCEP auto renewal policy".
     */
    private static final String SCEP_AUTO_RENEVAL = "SCEP auto renewal ";
    public static final String SCEP_AUTO_RENEVAL_PROFILE = SCEP_AUTO_RENEVAL + "profile";
    public static final String SCEP_AUTO_RENEVAL_POLICY = SCEP_AUTO_RENEVAL + "policy";

    /**
     * For any SCEP related transfers or storage, the PKCS#12 of the private key with the certificate is base64 encoded
     */
    public static final String CLIENT_SMC_APP_CERTIFICATE = "Client SMC App certificate";
    /**
     * There is one certificate key per client kind. These are separate from the SCEP challenge
     * keys above.
     */
    public static final String CLIENT_IOS_MDM_CERTIFICATE = "Client iOS MDM certificate";
    public static final String CLIENT_WP_MDM_CERTIFICATE = "Client WP MDM certificate";

    /**
     * The iOS unlock token for the iOS MDM
     */
    public static final String IOS_MDM_UNLOCK_TOKEN = "iOS MDM unlock token";

    /**
     * This push server token key is separate from IOS_APP_APNS_TOKEN and from the macOS agent push
     * token.
     */
    public static final String APPLE_MDM_PUSH_SERVER_TOKEN = "Apple push server token";

    /**
     * The APNS push token of the iOS SMC App
     */
    public static final String IOS_APP_APNS_TOKEN = "APNS Device Token";

    /**
     * The push magic value of the iOS MDM
     */
    public static final String IOS_MDM_MAGIC_VALUE = "iOS MDM Magic Value";

    /**
     * The unique identifier for the virtual profile installed for iOS MDM
     */
    public static final String IOS_MDM_PROFILE_IDENTIFIER = "iOS MDM profile identifier";

    /**
     * Activation lock bypass code of the iOS Device
     */
    public static final String IOS_MDM_ACTIVATION_LOCK_BYPASS_CODE = "ActivationLockBypassCode";
    /**
     * The name of a Device which the iOS Device transmitted through the DeviceInformation Query in a MDM Check-In.
     */
    public static final String APPLE_MDM_PRODUCT_NAME = "ProductName";
    /**
     * The model name of a Device which the iOS Device transmitted through the DeviceInformation Query in a MDM Check-In.
     */
    public static final String APPLE_MDM_MODEL_NAME = "ModelName";
    /**
     * The Activation lock status returns by the iOS Device
     */
    public static final String IOS_MDM_IS_ACTIVATION_LOCK_ALLOWED_FOR_SUPERVISED_DEVICE = "IsActivationLockAllowedForSupervisedDevice";
    /**
     * The Activation lock Enabled status returns by the iOS Device
     * This property indicates either Activation Lock 'Enabled' or 'Disabled'
     */
    public static final String IOS_MDM_IS_ACTIVATION_LOCK_ENABLED = "IsActivationLockEnabled";
    /**
     * The flag for MDM Migration blocked property
     */
    public static final String IOS_MDM_MIGRATE_SSW = "IosMdmMigrateSsw";

    /**
     * iOS Device name property available
     */
    public static final String IOS_MDM_DEVICE_NAME_SYNCED = "iOS MDM device name synced";

    /**
     * The three values below are the states defined for STORAGE_CARD_STATUS.
     */
    public static final String STORAGE_CARD_STATUS = "Storage card status";
    public static final String VALUE_STORAGE_CARD_STATUS_UNAVAILABLE = "unavailable";
    public static final String VALUE_STORAGE_CARD_STATUS_ENABLED = "enabled";
    public static final String VALUE_STORAGE_CARD_STATUS_DISABLED = "disabled";

    /*
    Windows phone specific keys
     */
    public static final String WINPHONE_DEVICE_LANGUAGE = "Device language";
    /**
     * The Windows Phone keys are plain spaced names that could overlap with keys from other
     * platforms. Check for reuse before adding more.
     */
    public static final String WINPHONE_DEVICE_MODEL_NUMBER = "Model number";
    public static final String WINPHONE_OEM = "OEM";
    /**
     * This is the same string as MAC_ADDRESS, so Windows Phone and the generic key address one
     * stored entry.
     */
    public static final String WINPHONE_MAC_ADDRESS = "MAC address";
    public static final String WINPHONE_MOBILE_OPERATOR_NAME = "Mobile operator name";
    public static final String WINPHONE_USER_SPECIFIED_DEVICENAME = "User specified device name";
    /**
     * Separate key from WINPHONE_PUSH_PFN; only this one carries the AET expiry.
     */
    public static final String WINPHONE_AET_VALID_TO = "WP AET Expiry";
    public static final String WINPHONE_VERSION = "WinPhoneVersion";
    public static final String WINPHONE_PUSH_PFN = "Push PFN";
    /**
     * Each push PFN has an update date kept under its own key.
     */
    public static final String WINPHONE_PUSH_PFN_UPDATE_DATE = "Push PFN update date";
    public static final String WINPHONE_PUSH_CHANNEL_URI = "Push channel URI";
    public static final String WINPHONE_PUSH_STATUS = "Push status";
    /**
     * The passcode reset value and the passcode reset date are separate keys.
     */
    public static final String WINPHONE_PASSCODE_RESET_TO = "Passcode reset to";
    public static final String WINPHONE_PASSCODE_RESET_DATE = "Passcode reset at";

    /**
     * The push channel URI of the windows phone SMC App used when Windows phone MDM is connected
     */
    public static final String WINPHONE_APP_PUSH_CHANNEL_URI = "App Push channel URI";

    /**
     * The install and remove passcode sequences each keep their own command id key.
     */
    public static final String WINPHONE_INSTALL_PASSCODE_SEQUENCE_COMMAND_ID = "Install passcode sequence command id";
    public static final String WINPHONE_REMOVE_PASSCODE_SEQUENCE_COMMAND_ID = "Remove passcode sequence command id";
    public static final String WINPHONE_UNIQUE_DEVICE_ID = "Unique device id";

    /*
    Windows Desktop MDM properties
     */
    public static final String WINDESKTOP_VERSION = "WinDesktopVersion";
    /**
     * This key is separate from every other serial number key in this class.
     */
    public static final String WINDESKTOP_SMBIOS_SERIAL_NUMBER = "SMBIOS serial number";
    public static final String WINDESKTOP_TOTAL_RAM = "Total RAM";
    public static final String WINDESKTOP_TOTAL_STORAGE = "Total Storage";
    /**
     * The name says Wi-Fi, but the value is distinct from IPV4_ADDRESS.
     */
    public static final String WINDESKTOP_WIFI_IP = "Wi-Fi IPv4 address";
    public static final String WINDESKTOP_PROCESSOR_INFO = "Processor";
    /**
     * These are enrollment credentials for Windows Desktop. The user, password and UUID are
     * separate keys.
     */
    public static final String WINDESKTOP_ENROLLMENT_USER = "WindowsDesktopEnrollmentUser";
    public static final String WINDESKTOP_ENROLLMENT_PASSWORD = "WindowsDesktopEnrollmentPassword";
    public static final String WINDESKTOP_ENROLLMENT_UUID = "WindowsDesktopEnrollmentUuid";

    /**
     * This key is separate from the Windows Phone push channel keys.
     */
    public static final String PROPERTY_MPNS_DEVICE_URI = "MPNS Device URI";

    /**
     * The UDID of an iOS device
     */
    public static final String UDID = "UDID";

    /**
     * This general sync trigger key is separate from the app-specific and platform-specific "Last
     * ..." keys below.
     */
    public static final String LAST_SYNC_TRIGGER = "Last Sync Trigger";

    public static final String LAST_APP_SYNC_TRIGGER = "Last MDM App Sync Trigger";

    public static final String LAST_SMSEC_APP_SYNC_TRIGGER = "Last SmSec App Sync Trigger";

    /**
     * The silent trigger is tracked separately from LAST_SMSEC_APP_SYNC_TRIGGER.
     */
    public static final String LAST_SMSEC_APP_SILENT_SYNC_TRIGGER = "Last SmSec App Silent Sync Trigger";

    public static final String LAST_WINDOWS_MDM_SYNC_TRIGGER = "Last Windows MDM Sync Trigger";

    /**
     * The reported phone number is separate from PHONE_NUMBER.
     */
    public static final String REPORTED_PHONENUMBER = "Reported phonenumber";

    /**
     * The reported ActiveSync ID is separate from ACTIVESYNC_ID.
     */
    public static final String REPORTED_ACTIVE_SYNC_ID = "ActiveSync ID reported";

    public static final String IS_SUPERVISED = "IsSupervised";

    public static final String IS_MDM_LOST_MODE_ENABLED = "IsMDMLostModeEnabled";

    public static final String SIGNIFICANT_LOCATION_CHANGES_AVAILABLE = "significantLocationChangesAvailable";

    // this property is set to 1, if a legacy iOS MDM connection exists, but no MDM connection application has been installed.
    // If both installed client connection and legacy iOS MDM connection exists, the client connection gets migrated.
    // This property takes precedence over Installed_Client_Connections::
    public static final String LEGACY_IOS_MDM_ENROLLED = "legacyIosMdmEnrolled";

    /**
     * This is the Windows Phone counterpart of LEGACY_IOS_MDM_ENROLLED.
     */
    public static final String LEGACY_WP_MDM_ENROLLED = "legacyWinPhoneMdmEnrolled";

    /**
     * IMEI, MEID and the combined IMEI/MEID each have their own key.
     */
    public static final String IMEI = "IMEI";
    public static final String MEID = "MEID";
    public static final String IMEI_MEID = "IMEI/MEID";

    /**
     * The critical and regular update flags are separate keys.
     */
    public static final String IOS_OS_CRITICAL_UPDATE_AVAILABLE = "criticalUpdateAvailable";
    public static final String IOS_OS_UPDATE_AVAILABLE = "updateAvailable";
    public static final String IOS_OS_UPDATE_LIST_REFRESH_FAILED = "osUpdateListRefreshFailed";

    /*
    keys for Android KNOX device properties
     */
    public static final String KNOX_AVAILABLE = "knox_available";
    /**
     * The three container state values below belong with KNOX_CONTAINER_STATE.
     */
    public static final String KNOX_VERSION = "knox_version";
    public static final String KNOX_LICENSE_STATE = "knox_license_state";
    public static final String KNOX_CONTAINER_STATE = "knox_container_state";
    public static final String KNOX_PREMIUM_LICENSE_KEY_CHECKSUM = "knox_premium_license_key_checksum";
    /**
     * These values are upper-case strings and are distinct from the Dalvavio container lock values.
     */
    public static final String KNOX_CONTAINER_STATE_ACTIVE = "CONTAINER_ACTIVE";
    public static final String KNOX_CONTAINER_STATE_INACTIVE = "CONTAINER_INACTIVE";
    public static final String KNOX_CONTAINER_STATE_LOCKED = "CONTAINER_LOCKED";

    /**
     * SAFE support, availability and version
     */
    public static final String SAFE_SUPPORTED = "safe_supported";
    /**
     * SAFE support, availability and version are three separate keys.
     */
    public static final String SAFE_AVAILABLE = "safe_available";
    public static final String SAFE_VERSION = "safe_version";


    /**
     * LGAndroid GateClient version
     */
    public static final String LG_GATE_VERSION = "lg_mdm_version";

    /**
     * Sony MDM API version
     */
    public static final String SONY_API_VERSION = "sony_mdm_version";

    /**
     * This property defines properties an iOS device which managed client connection will automatically enroll.
     */
    public static final String IOS_AUTO_ENROLLED_DEVICE = "iOS auto enrolled device";
    /**
     * This key is separate from IOS_AUTO_ENROLLED_DEVICE.
     */
    public static final String IOS_AUTO_ENROLLED_DEVICE_NEEDS_SMC_APP = "iOS auto enrolled device needs smc app";
    public static final String APP_DOWNLOAD_SECURITY_TOKEN = "appDownloadSecurtiyToken";
    /**
     * This timestamp key pairs with APP_DOWNLOAD_SECURITY_TOKEN, and its string shares that key's
     * spelling.
     */
    public static final String APP_DOWNLOAD_SECURITY_TOKEN_CREATION_DATE = "appDownloadSecurtiyTokenCreationDate";

    /**
     * The mapped model and the mapped manufacturer are separate keys.
     */
    public static final String MODEL_MAPPER_MODEL = "ModelMapperModel";
    public static final String MODEL_MAPPER_MANUFACTURER = "ModelMapperManufacturer";

    /**
     * DEP related keys mostly used for SMC
     */
    public static final String DEP_ENROLLMENT = "AppleDepEnrollment";
    /**
     * This pairs with DEP_ENROLLMENT. The bundle id key below belongs to the same install task.
     */
    public static final String DEP_ENROLLMENT_INSTALL_SMC_CLIENT = "AppleDepEnrollmentInstallSmcClient";
    public static final String DEP_ENROLLMENT_INSTALL_TASK_BUNDLE_ID = "AppleDepEnrollmentInstallTaskBundleId";


    /**
     * This key is separate from WINDESKTOP_VERSION.
     */
    public static final String OS_EDITION = "OS Edition";

    /**
     * Each Defender flag uses its own spaced key. The computer state values follow below.
     */
    public static final String DEFENDER_ENABLED = "Defender enabled";
    public static final String DEFENDER_SIGNATURE_OUT_OF_DATE = "Defender signature out of date";
    public static final String DEFENDER_COMPUTER_STATE = "Defender computer state";
    public static final String DEFENDER_NIS_ENABLED = "Defender network protection running";
    public static final String DEFENDER_RTP_ENABLED = "Defender real-time protection running";

    /**
     * These are the six value strings defined for DEFENDER_COMPUTER_STATE.
     */
    public static final String VALUE_DEFENDER_COMPUTER_STATE_CLEAN = "Clean";
    public static final String VALUE_DEFENDER_COMPUTER_STATE_PENDING_FULL_SCAN = "Pending full scan";
    public static final String VALUE_DEFENDER_COMPUTER_STATE_PENDING_REBOOT = "Pending reboot";
    public static final String VALUE_DEFENDER_COMPUTER_STATE_PENDING_MANUAL_STEPS = "Pending manual steps";
    public static final String VALUE_DEFENDER_COMPUTER_STATE_PENDING_OFFLINE_SCAN = "Pending offline scan";
    public static final String VALUE_DEFENDER_COMPUTER_STATE_PENDING_CRITICAL_FAILURE = "Pending critical failure";

    /**
     * The cloud keys use dotted names, except CLOUD_ENROLLMENT_DATE, which has no "cloud." prefix.
     */
    public static final String CLOUD_ENDPOINT_ID = "cloud.endpoint.id";
    public static final String CLOUD_DEVICE_ID = "cloud.device.id";
    public static final String CLOUD_ENDPOINT_REGISTEREDAT = "cloud.endpoint.registeredAt";
    public static final String CLOUD_BETA_FLAG = "cloud.beta.flag";
    /**
     * The value "enrollmentDate" has no "cloud." prefix, unlike the other cloud keys.
     */
    public static final String CLOUD_ENROLLMENT_DATE = "enrollmentDate";

    /**
     * The Android for Work keys use an "afw_" prefix. The two factory reset keys do not.
     */
    public static final String ANDROID_FOR_WORK_ANDROID_ID = "afw_android_id";
    public static final String ANDROID_FOR_WORK_DEVICE_OWNED = "afw_device_owned";
    public static final String ANDROID_FOR_WORK_PLAY_SERVICES_ENABLED = "afw_playservices_enabled";
    /**
     * The admin-side deactivation and the on-device enabled state are separate keys.
     */
    public static final String ANDROID_FOR_WORK_FACTORY_RESET_PROTECTION_DEACTIVATED_BY_ADMIN = "factory_reset_protection_deactivated_by_admin";
    public static final String ANDROID_FOR_WORK_FACTORY_RESET_PROTECTION_ENABLED_ON_DEVICE = "factory_reset_protection_enabled";

    /**
     * This is a list-valued key, separate from the individual update flags.
     */
    public static final String IOS_AVAILABLE_OS_UPDATE_LIST = "availableOsUpdateList";

    /**
     * Properties reported from SMC for iOS
     */
    public static final String IOS_SMC_DEVICE_MODEL_IDENTIFIER = "Model";
    /**
     * This key is separate from BUILD_VERSION_RELEASE and WINPHONE_VERSION.
     */
    public static final String IOS_SMC_OS_VERSION = "OSVersion";

    // SSES / SSWeb properties
    public static final String IOS_SMSEC_WEB_FILTERING_ENABLED = "webFilteringEnabled";

    //Mac OS / macOS translations
    public static final String MACOS_DEVICE_NAME = "DeviceName";
    /**
     * This key is separate from MACOS_MDM_AGENT_USER_NAME_LONG.
     */
    public static final String MACOS_DEVICE_USER_LONG = "UserLongName";

    /**
     * Properties collected by Mac OS MDM Agent
     */
    public static final String MACOS_MDM_AGENT_USER_DATA = "MDM agent user data";
    /**
     * The agent keys are generic spaced names such as "Push token". Check for overlap with other
     * platforms' keys before adding new ones.
     */
    public static final String MACOS_MDM_AGENT_USER_NAME_SHORT = "User name short";
    public static final String MACOS_MDM_AGENT_USER_NAME_LONG = "User name long";
    /**
     * This key is separate from APPLE_MDM_PUSH_SERVER_TOKEN.
     */
    public static final String MACOS_MDM_AGENT_PUSH_TOKEN = "Push token";
    public static final String MACOS_MDM_AGENT_PUSH_MAGIC = "Push magic";
    public static final String MACOS_MDM_AGENT_PROFILE_TOPIC = "Profile topic";
    public static final String MACOS_MDM_AGENT_NETWORK_USER = "Network user";
    public static final String MACOS_MDM_AGENT_LAST_SEEN = "Last seen";

    /**
     * This key is separate from IOS_MDM_MAGIC_VALUE and MACOS_MDM_AGENT_PUSH_MAGIC.
     */
    public static final String MACOS_MDM_DAEMON_MAGIC_VALUE = "macOS MDM Daemon Magic Value";

    // properties set by the server...

    /**
     * The unique identifier for the virtual profile installed for macOS MDM
     */
    public static final String MACOS_MDM_PROFILE_IDENTIFIER = "macOS MDM profile identifier";

    /**
     * macOS-specific device properties, as reported by MacOS Agent
     */
    public static final String MACOS_MDM_FDE_ENABLED = "FDE_Enabled";
    /**
     * These flags are reported by the macOS agent.
     */
    public static final String MACOS_MDM_FIREWALL_ENABLED = "FirewallEnabled";
    public static final String MACOS_MDM_OS_UPADTE_CHECK_ENABLED = "OSUpdateSettings_AutoCheckEnabled";
    public static final String MACOS_MDM_SYSTEM_INTEGRITY_PROTECTION_ENABLED = "SystemIntegrityProtectionEnabled";

    /**
     * The last synchronization and the last sync trigger are separate keys.
     */
    public static final String MACOS_MDM_AGENT_LAST_SYNCHRONIZATION = "Last MDM agent synchronization";
    public static final String MACOS_MDM_AGENT_LAST_SYNC_TRIGGER = "Last MDM agent sync trigger";
    public static final String MACOS_MDM_AGENT_LAST_USER_ID = "Last MDM agent user id";

    // telecom expense management properties
    public static final String TELECOM_EXPENSE_MANAGEMENT_PLAN_SIZE_MB = "TEM plan size MB";
    /**
     * The plan size and threshold are in megabytes.
     */
    public static final String TELECOM_EXPENSE_MANAGEMENT_PLAN_THRESHOLD_MB = "TEM plan threshold MB";
    public static final String TELECOM_EXPENSE_MANAGEMENT_DAY_OF_MONTHLY_RESET = "TEM day of monthly reset";
    /**
     * The period and status values are in kilobytes.
     */
    public static final String TELECOM_EXPENSE_MANAGEMENT_PERIOD_VALUE_KB = "TEM period value KB";
    /**
     * Unlike the other TEM keys, this one uses an underscore name.
     */
    public static final String TELECOM_EXPENSE_MANAGEMENT_STATUS_VALUE_KB = "mobile_data_since_last_sync";
    /**
     * This key is separate from the TEM size keys.
     */
    public static final String TELECOM_EXPENSE_MANAGEMENT_EVENT_THROWN = "TEM event thrown";

    // properties reported from SmSec Android for Lost Device Mode
    public static final String LOST_MODE_LOCK_SCREEN_FOOTNOTE = "LostMode footnote";
    /**
     * The lost mode message, footnote, phone number and recover flag are four separate keys.
     */
    public static final String LOST_MODE_LOCK_SCREEN_MESSAGE = "LostMode message";
    public static final String LOST_MODE_LOCK_SCREEN_PHONENUMBER = "LostMode phonenumber";
    public static final String LOST_MODE_RECOVER = "LostMode recover";

    // properties provided by DalvavioMobileControl.apk for Android Device Owner Property Server
    public static final String ANDROID_ID = "Android_Id";

    // Auto Configured Enrollment
    public static final String AUTO_CONFIGURED_ENROLLMENT = "autoConfiguredEnrollment";
    /**
     * This key extends AUTO_CONFIGURED_ENROLLMENT with a dotted suffix, written out as a literal.
     */
    public static final String AUTO_CONFIGURED_ENROLLMENT_EXTERNAL_DEVICE_ID = "autoConfiguredEnrollment.externalDeviceId";

    /**
     * The name says it is a client property key, and it is spelled in camel case.
     */
    public static final String AUTO_CONFIGURED_ENROLLMENT_AAD_DEVICE_ID_CLIENT_PROPERTY_KEY = "aadDeviceId";

    /**
     * This Chrome key uses a dotted name, unlike CHROME_SYSTEM_USER_ACCOUNT below.
     */
    public static final String CHROME_IS_NATIVE_CHROME = "chrome.management.nativeChrome";

    // device policy checksum and mismatch detection
    public static final String DEVICE_POLICY_CHECKSUM = "device.policy.checksum";
    /**
     * This pairs with DEVICE_POLICY_CHECKSUM.
     */
    public static final String DEVICE_POLICY_MISMATCH_DETECTED = "device.policy.mismatch.detected";

    /**
     * The GSuite keys use a "gs_" prefix and are separate from the other serial number keys.
     */
    public static final String CHROME_SYSTEM_USER_ACCOUNT = "system_user_account";
    public static final String CHROME_GSUITE_SERIAL_NUMBER = "gs_serial_number";
    public static final String CHROME_GSUITE_DEVICE_ID = "gs_device_id";
    public static final String CHROME_GSUITE_ASSET_ID = "gs_asset_id";
    public static final String CHROME_GSUITE_ANNOTATED_LOCATION = "gs_annotated_location";

    /**
     * This key uses a dotted name.
     */
    public static final String MIGRATION_CAPABLE_FLAG = "migration.capable";

    /**
     * This key indicates the devicegroup, to which a migrated device belonged in central. To be used for export source
     * filtering
     */
    public static final String CENTRAL_DEVICEGROUP_ID = "central.devicegroupid";

    /**
     * The correlation ID which identifies an MWS device which came from central
     */
    public static final String CENTRAL_EXPORT_SOURCE_DEVICE_ID = "centralexport.sourcedeviceid";

    /**
     * Apple-specific property
     */
    public static final String APPLE_USER_ENROLLED_ENROLLMENT_ID = "EnrollmentID";

	/**
	 * Private so the class serves only as a namespace for its constants.
	 */
	private DevicePropertyKeys() {}
}
