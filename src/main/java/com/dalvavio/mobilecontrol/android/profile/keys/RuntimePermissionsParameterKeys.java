package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * Names the runtime_permissions section and the list key grouped under it. This is a class, so
 * constants are reached through the class name.
 */
public class RuntimePermissionsParameterKeys {

    // keys for profile parameter in group [runtime_permissions]
    public static final String SECTION_TYPE_RUNTIME_PERMISSIONS = "runtime_permissions";

    // groups below [runtime_permissions]
    public static final String APP_RUNTIME_PERMISSIONS_LIST = "runtime_permissions_list";
}
