package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * User Restrictions for Android for Work and Knox (partially) - in this list are all possible restrictions described.
 */
public interface AFWDOParameterKeys {
    /**
     * Section identifier for restrictions.
     */
    String SECTION_TYPE_AFW_DO = "afw_do";

    /**
     * User cannot add a user to this device.
     */
    @Deprecated
    String AFW_DISALLOW_ADD_USER = "disallowAddUser";

    /**
     * User cannot manage apps.
     */
    String AFW_DISALLOW_APPS_CONTROL = "disallowAppsControl";

    /**
     * User cannot configure Bluetooth.
     */
    String AFW_DISALLOW_CONFIG_BLUETOOTH = "disallowConfigBluetooth";

    /**
     * User cannot configure cell broadcasts.
     */
    String AFW_DISALLOW_CONFIG_CELL_BROADCASTS = "disallowConfigCellBroadcasts";

    /**
     * User cannot modify credentials.
     */
    String AFW_DISALLOW_CONFIG_CREDENTIALS = "disallowConfigCredentials";

    /**
     * User cannot modify mobile network settings.
     */
    String AFW_DISALLOW_CONFIG_MOBILE_NETWORKS = "disallowConfigMobileNetworks";

    /**
     * User cannot enable tethering.
     */
    String AFW_DISALLOW_CONFIG_TETHERING = "disallowConfigTethering";

    /**
     * User cannot configure VPN.
     */
    String AFW_DISALLOW_CONFIG_VPN = "disallowConfigVpn";

    /**
     * User cannot configure Wi-Fi.
     */
    String AFW_DISALLOW_CONFIG_WIFI = "disallowConfigWifi";

    /**
     * User cannot forward ContactProvider querys to parent profile.
     */
    @Deprecated
    String AFW_DISALLOW_CROSS_PROFILE_CP = "disallowCrossProfileCP";

    /**
     * User cannot turn data roaming on.
     */
    String AFW_DISALLOW_DATA_ROAMING = "disallowDataRoaming";

    /**
     * User cannot use debugging features.
     */
    String AFW_DISALLOW_DEBUGGING = "disallowDebugging";

    /**
     * User cannot perform a factory reset.
     */
    String AFW_DISALLOW_FACTORY_RESET = "disallowFactoryReset";

    /**
     * User cannot use Google's Fun features.
     */
    String AFW_DISALLOW_FUN = "disallowFun";

    /**
     * User cannot install apps from unknown sources.
     */
    String AFW_DISALLOW_INSTALL_UNKNOWN_SOURCES = "disallowInstallUnknownSources";

    /**
     * User cannot modify accounts.
     */
    String AFW_DISALLOW_MODIFY_ACCOUNTS = "disallowModifyAccounts";

    /**
     * User cannot mount physical media.
     */
    String AFW_DISALLOW_MOUNT_PHYSICAL_MEDIA = "disallowPhysicalMedia";

    /**
     * User cannot reset network settings.
     */
    String AFW_DISALLOW_NETWORK_RESET = "disallowNetworkReset";

    /**
     * User cannot send data via NFCs android beam.
     */
    String AFW_DISALLOW_OUTGOING_BEAM = "disallowOutgoingBeam";

    /**
     * User cannot make out going phone calls.
     */
    String AFW_DISALLOW_OUTGOING_CALLS = "disallowOutgoingCalls";

    /**
     * Deprecated like the add-user key; kept so existing profiles still resolve.
     */
    @Deprecated
    String AFW_DISALLOW_REMOVE_USER = "disallowRemoveUser";

    /**
     * Like the other disallow keys, this is a restriction flag in the same section.
     */
    String AFW_DISALLOW_SAFE_BOOT = "disallowSafeBoot";

    /**
     * User is not allowed to change the user icon
     */
    String AFW_DISALLOW_SET_USER_ICON = "disallowSetUserIcon";

    /**
     * User is not allowed to change the wallpaper
     */
    String AFW_DISALLOW_SET_WALLPAPER = "disallowSetWallpaper";

    /**
     * User cannot share their location with apps.
     */
    String AFW_DISALLOW_SHARE_LOCATION = "disallowShareLocation";

    /**
     * User cannot send or receive SMS messages.
     */
    String AFW_DISALLOW_SMS = "disallowSms";

    /**
     * User cannot uninstall apps.
     */
    String AFW_DISALLOW_UNINSTALL_APPS = "disallowUninstallApps";

    /**
     * User cannot unmute the device's microphone.
     */
    String AFW_DISALLOW_UNMUTE_MICROPHONE = "disallowUnmuteMicrophone";

    /**
     * User cannot transfer files to and from the device over USB.
     */
    String AFW_DISALLOW_USB_FILE_TRANSFER = "disallowUsbFileTransfer";

    /**
     * User cannot use USB mass storage.
     */
    String AFW_DISALLOW_USB_MASS_STORAGE = "disallowUsbMassStorage";

    /**
     * Ensures that application verification prior to installation is always enabled.
     * Any attempt by the user or the profile owner to disable application verification will be reversed.
     */
    String AFW_ENSURE_VERIFY_APPS = "ensureVerifyApps";

    /**
     * Requires automatic adjustment of the device time.
     */
    String AFW_SET_AUTO_TIME_REQUIRED = "setAutoTimeRequired";

    /**
     * User cannot use the camera on the device.
     */
    String AFW_DISALLOW_CAMERA = "disallowCamera";

    /**
     * Accessibility services the user is permitted to use on the device.
     */
    String AFW_SET_PERMITTED_ACCESSIBILITY_SERVICES = "setPermittedAccessibilityServices";

    /**
     * Short support message shown to the user.
     */
    String AFW_SUPPORT_MESSAGE_SHORT = "supportMessageShort";

    /**
     * User cannot use screen capture on the device.
     */
    String AFW_DISALLOW_SCREEN_CAPTURE = "disallowScreenCapture";

    /**
     * Long support message shown to the user.
     */
    String AFW_SUPPORT_MESSAGE_LONG = "supportMessageLong";

    /**
     * Activates or deactivates storage encryption.
     */
    String AFW_SET_STORAGE_ENCRYPTION = "setStorageEncryption";

    /**
     * Type of the system update policy.
     */
    String AFW_SYSTEM_UPDATE_POLICY = "systemUpdatePolicy";
    /**
     * No system update policy is set.
     */
    int AFW_SYSTEM_UPDATE_POLICY_TYPE_NONE = 0;
    /**
     * This will automatically install a pending system updates.
     */
    int AFW_SYSTEM_UPDATE_POLICY_TYPE_AUTOMATIC = android.app.admin.SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC;
    /**
     * This install a pending system updates in a time window.
     */
    int AFW_SYSTEM_UPDATE_POLICY_TYPE_WINDOWED = android.app.admin.SystemUpdatePolicy.TYPE_INSTALL_WINDOWED;
    /**
     * This postpones the update installation.
     */
    int AFW_SYSTEM_UPDATE_POLICY_TYPE_POSTPONE = android.app.admin.SystemUpdatePolicy.TYPE_POSTPONE;
    /**
     * Start of the system update time window
     */
    String AFW_SYSTEM_UPDATE_POLICY_START = "systemUpdatePolicyStart";
    /**
     * End of the system update time window
     */
    String AFW_SYSTEM_UPDATE_POLICY_END = "systemUpdatePolicyEnd";
    /**
     * This restriction will disallow the use of fingerprint unlock on the lock screen
     */
    String AFW_DISALLOW_FINGERPRINT_LOCKSCREEN = "disallowFingerprintLockscreen";
    /**
     * This restriction will disallow the use of trust agent smart lock
     */
    String AFW_DISALLOW_TRUST_AGENTS_LOCKSCREEN = "disallowTrustAgentsLockscreen";
    /**
     * This allow to show the notification on the lock screen without the content
     */
    String AFW_DISALLOW_UNREDACTED_NOTIFICATIONS = "disallowUnredactedNotifications";
    /**
     * This parameter mutes (TRUE) or un-mutes (FALSE) the device.
     */
    String AFW_MUTE_DEVICE = "muteDevice";

    /**
     * This parameter is used to enable the system apps
     */
    String AFW_ENABLE_SYSTEM_APPS = "enableSystemApps";
    /**
     * This parameter is used to allow managing Google accounts
     */
    String AFW_ALLOW_MANAGING_GOOGLE_ACCOUNTS = "allowManagingGoogleAccounts";
    /**
     * Belongs with the enable-system-apps key above; the list and the flag are separate
     * parameters.
     */
    String AFW_ENABLE_SYSTEM_APPS_LIST = "enableSystemAppsList";
}
