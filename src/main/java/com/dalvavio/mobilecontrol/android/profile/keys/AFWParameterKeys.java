/*
 * Defines the string keys of the "afw" profile section: a profile name, allow-style user
 * restrictions, support messages, cross-profile policies and lock screen settings. Interface
 * fields are implicitly public static final constants.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface AFWParameterKeys {
    String SECTION_TYPE_AFW = "afw";

    String AFW_PROFILE_NAME = "profileName";

    /* User restrictions */
    String AFW_ALLOW_CAMERA = "allowCamera";
    String AFW_ALLOW_SCREEN_CAPTURE = "allowScreenCapture";
    /**
     * The value uses a capital G, and String comparison is case-sensitive, so the exact text must
     * be kept when matching this key.
     */
    String AFW_ALLOW_OUTGOING_BEAM = "allowOutGoingBeam";
    String AFW_ALLOW_CONFIG_VPN = "allowConfigVPN";
    String AFW_ALLOW_CONFIG_CREDENTIALS = "allowConfigCredentials";
    String AFW_ALLOW_APPS_CONTROL = "allowAppsControl";
    String AFW_ALLOW_CROS_PROFILE_CP = "allowCrossProfileCp";
    String AFW_ALLOW_INSTALL_UNKNOWN_SOURCES = "allowInstallUnknownSources";
    String AFW_ALLOW_SHARE_LOCATION = "allowShareLocation";
    String AFW_ALLOW_WEB_LINKS_TO_PARENT = "allowWebLinkToParent";
    String AFW_ALLOW_DEBUGGING_FEATURES = "allowDebuggingFeatures";
    String AFW_ALLOW_INSTALL_APPS = "allowInstallApps";
    String AFW_ALLOW_MODIFY_ACCOUNTS = "allowModifyAccounts";
    String AFW_ALLOW_UNINSTALL_APPS = "allowUninstallApps";
    String AFW_ALLOW_DISABLE_VERIFY_APPS = "allowDisableVerifyApps";

    // Support messages
    String AFW_SUPPORT_MESSAGE_SHORT = "supportMessageShort";
    /**
     * Both support message keys use the same strings as their counterparts in AFWDOParameterKeys,
     * so the two sections read identical parameter names.
     */
    String AFW_SUPPORT_MESSAGE_LONG = "supportMessageLong";

    // Cross profile policies
    String AFW_SET_CROSS_PROFILE_CALLER_ID_DISABLED = "setCrossProfileCallerIdDisabled";
    String AFW_SET_CROSS_PROFILE_CONTACTS_SEARCH_DISABLED = "setCrossProfileContactsSearchDisabled";
    String AFG_SET_BLUETOOTH_CONTACTS_SHARING_DISABLED = "setBluetoothContactSharingDisabled";

    // Lock screen and notification restrictions
    String AFW_ALLOW_FINGERPRINT = "allowFingerprint";
    String AFW_ALLOW_TRUST_AGENTS = "allowTrustAgents";
    /**
     * Unlike its allow-style neighbours, this key names a disallow, and its string equals the one
     * in AFWDOParameterKeys.
     */
    String AFW_DISALLOW_UNREDACTED_NOTIFICATIONS = "disallowUnredactedNotifications";
    String AFW_ALLOW_FINGERPRINT_DEVICE = "allowFingerprintDevice";
    String AFW_ALLOW_TRUST_AGENTS_DEVICE = "allowTrustAgentsDevice";
}
