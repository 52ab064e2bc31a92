/*
 * Lists the parameter keys for the [kioskmode] profile section: which package or app group the
 * kiosk runs, and flags for the hardware keys, volume controls, shutdown, multiple windows, task
 * manager, system UI, navigation bar and air modes that it allows or hides.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * Unlike its sibling key holders, this is a class rather than an interface, so its constants are
 * reached as static fields and cannot be picked up by implementing it.
 */
public class KioskModeParameterKeys {

    // keys for profile parameter in group [kioskmode]
    public static final String SECTION_TYPE_KIOSKMODE = "kioskmode";

    /**
     * Every key text here begins with kiosk, which keeps it distinct from the similarly named
     * allowHomeKey, allowMenuKey and allowBackKey keys of the restrictions section.
     */
    public static final String PARAM_KIOSKMODE_PACKAGE = "kioskPackage";
    public static final String PARAM_KIOSKMODE_APP_GROUP = "kioskAppGroup";
    public static final String PARAM_KIOSKMODE_ALLOW_HOME_KEY = "kioskAllowHomeKey";
    public static final String PARAM_KIOSKMODE_ALLOW_MENU_KEY = "kioskAllowMenuKey";
    public static final String PARAM_KIOSKMODE_ALLOW_BACK_KEY = "kioskAllowBackKey";
    public static final String PARAM_KIOSKMODE_ALLOW_SHUTDOWN = "kioskAllowShutdown";
    public static final String PARAM_KIOSKMODE_ALLOW_VOLUME_UP = "kioskAllowVolumeUp";
    public static final String PARAM_KIOSKMODE_ALLOW_VOLUME_DOWN = "kioskAllowVolumeDown";
    public static final String PARAM_KIOSKMODE_ALLOW_VOLUME_MUTE = "kioskAllowVolumeMute";
    public static final String PARAM_KIOSKMODE_ALLOW_MULTIPLE_WINDOW = "kioskAllowMultipleWindow";
    public static final String PARAM_KIOSKMODE_ALLOW_TASK_MANAGER = "kioskAllowTaskManager";
    public static final String PARAM_KIOSKMODE_HIDE_SYSTEM_UI = "kioskHideSystemUI";
    public static final String PARAM_KIOSKMODE_HIDE_NAVIGATION_BAR = "kioskHideNavigationBar";
    public static final String PARAM_KIOSKMODE_ALLOW_AIR_COMMAND_MODE = "kioskAllowAirCommandMode";
    public static final String PARAM_KIOSKMODE_ALLOW_AIR_VIEW_MODE = "kioskAllowAirViewMode";
}
