/*
 * Holds, as class constants, the runtime permissions section id, its default policy key and its
 * per-app list key.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public class AFWRuntimePermissionsParameterKeys {


    public static final String SECTION_TYPE_AFW_RUNTIME_PERMISSIONS = "afw_runtime_permissions";

    public static final String AFW_DEFAULT_PERMISSION_POLICY = "defaultPermissionPolicy";

    public static final String AFW_APP_RUNTIME_PERMISSIONS_LIST = "afw_runtime_permissions_list";
}
