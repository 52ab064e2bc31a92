package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * Section for the parameter used to control and set the Kiosk mode feature.
 */
public class AFWKioskModeParameterKeys {

    /**
     * Section identifier for kiosk mode settings.
     */
    public static final String SECTION_TYPE_KIOSKMODE = "kioskmode";

    /**
     * Package name which starts after boot.
     */
    public static final String PARAM_KIOSKMODE_PACKAGE = "kioskPackage";

    /**
     * OPTIONAL - identifies the App group which can run after boot
     */
    public static final String PARAM_KIOSKMODE_APP_GROUP = "kioskAppGroup";

    /**
     * Allows to disable the keyguard.
     */
    public static final String PARAM_KIOSKMODE_DISABLE_KEYGUARD = "kioskDisableKeyguard";

    /**
     * Enable status bar
     */
    public static final String PARAM_KIOSKMODE_ENABLE_NOTIFICATIONS = "kioskEnableNotifications";

    /**
     * Allow system info at boot
     */
    public static final String PARAM_KIOSKMODE_ENABLE_SYSTEM_INFO = "kioskEnableSystemInfo";

    /**
     * Allows / disallow volume changing and mute on start behaviour.
     */
    public static final String PARAM_KIOSKMODE_ALLOW_VOLUME_CHANGE = "kioskAllowVolumeChange";

    /**
     * Allows running application to stay on while the device is plugged in.
     */
    public static final String PARAM_KIOSKMODE_STAY_ON_WHILE_PLUGGED_IN = "kioskStayOnWhilePluggedIn";
}
