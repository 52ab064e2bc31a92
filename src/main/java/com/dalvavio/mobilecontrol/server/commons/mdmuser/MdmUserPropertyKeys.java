package com.dalvavio.mobilecontrol.server.commons.mdmuser;

/**
 * Constants for keys, used for the "MDM_USER_PROPERTY" table
 * The prefix determines to which area the property is assigned to
 */
public class MdmUserPropertyKeys {

    /**
     * Hide constructor
     */
    private MdmUserPropertyKeys() {
    }

    // GUI

    /**
     * Name of the property, used to read the count of items per page in tables
     */
    public static final String GUI_TABLE_ITEMS_PER_PAGE = "gui_table_items_per_page";
    /**
     * Name of the property, used to render if task view should be refreshed
     */
    public static final String GUI_REFRESH_IN_TASK_VIEW = "gui_refresh_in_task_view";
    /**
     * Name of the property, used to read the layout of the dashboard
     */
    public static final String GUI_DASHBOARD_LAYOUT = "gui_dashboard_layout";

    /* permanently activated platforms */
    /**
     * Name of the property, used to determine if WP is activated in this installation
     */
    public static final String GUI_PLATFORM_ENABLED_WINPHONE = "gui_platform_enabled_winphone";
    /**
     * Name of the property, used to determine if iOS is activated in this installation
     */
    public static final String GUI_PLATFORM_ENABLED_IOS = "gui_platform_enabled_ios";
    /**
     * Name of the property, used to determine if Android is activated in this installation
     */
    public static final String GUI_PLATFORM_ENABLED_ANDROID = "gui_platform_enabled_android";
    /**
     * Name of the property, used to determine if Windows desktop is activated in this installation
     */
    public static final String GUI_PLATFORM_ENABLED_WINDESKTOP = "gui_platform_enabled_windesktop";
    /**
     * Name of the property, used to determine if macOS is activated in this installation
     */
    public static final String GUI_PLATFORM_ENABLED_MACOS = "gui_platform_enabled_macos";
    /**
     * Name of the property, used to determine if Chrome is activated in this installation
     */
    public static final String GUI_PLATFORM_ENABLED_CHROME = "gui_platform_enabled_chrome";

    /**
     * Name of the property, used to determine if some extended data should be shown for devices.
     * This is used to show real naming (vendor specific eg. samsung) for OS version and security patch.
     */
    public static final String GUI_ENABLED_EXTENDED_DEVICE_DETAILS = "gui_enabled_extended_device_details";

    /**
     * Name of the property, used to read the locale of the web view (language)
     */
    public static final String GUI_LOCALE = "gui_locale";
    /**
     * Name of the property, used to read the timezone of the user
     */
    public static final String GUI_TIMEZONE = "gui_timezone";
    /**
     * Name of the property, used to read whether the user prefers imperial units (feet instead of meter etc)
     */
    public static final String GUI_IMPERIAL = "gui_imperial";

    // PASSWORD

    /**
     * Name of the property, used to determine if the password of an mdm user needs to be changed because of policies
     */
    public static final String PWD_NEEDS_CHANGE = "pwd_needs_change";
    /**
     * Name of the property, used to read the date (long), when the password of an mdm user was last changed
     */
    public static final String PWD_LAST_CHANGE = "pwd_last_change";
    /**
     * Name of the property, used to read the list of previous passwords (ordered 0-..) every index is divided by a comma
     */
    public static final String PWD_PREVIOUS_PASSWORDS = "pwd_previous_passwords";
    /**
     * Name of the property, used to read the number of failed login attempts
     */
    public static final String PWD_FAILED_LOGIN_COUNT = "pwd_failed_login_count";
    /**
     * Name of the property, used to read the uid, which can be used to reset the password
     */
    public static final String PWD_RESET_TOKEN = "pwd_reset_token";

    /**
     * Names of the table columns that the user has hidden in "hide/show columns" in its settings (users own settings).
     * The values are separated with a "|"
     */
    public static final String GUI_HIDDEN_TABLE_COLUMNS = "gui_hidden_table_columns";

    /**
     * String used for "yes" meaning true
     */
    public static final String VALUE_YES = "1";
    /**
     * String used for "No" meaning false
     */
    public static final String VALUE_NO = "0";

    /**
     * The property key used to store the x-cloud-id header of the cloud console.
     */
    public static final String CLOUD_ID = "cloud_id";

    /**
     * The property key used to store the last cloud console mobile update date.
     */
    public static final String CENTRAL_UPDATE_DATE = "central_update_date";

    /**
     * The property key used to store extended filter presets for datatables.
     */
    public static final String EXTENDED_FILTER_PRESETS = "extended_filter_presets";

    /**
     * The property key used to store partner information, if user is logged in via the cloud console.
     */
    public static final String CLOUD_PARTNER = "cloud_partner";

    /**
     * The property key used to hold the current onboarding state of a user.
     */
    public static final String ONBOARDING_STATE = "onboarding_state";

    /**
     * The property key used to store an json formatted array containing the cloud partner ids, which have  already
     * confirmed
     * the welcome screen during a cloud console mobile export.
     */
    public static final String CENTRAL_EXPORT_CONFIRMED_WELCOME = "central_export_confirmed_welcome";

    /**
     * The property key used to store if the Android Device Admin legacy management was
     * ever used.
     */
    public static final String ANDROID_DEVICE_ADMIN_LEGACY_DEPRECATION_NOTE = "android_device_admin_legacy_deprecation_note";
}
