/*
 * Names the keys of the application control section: blocking installs by package or by
 * permission, package removal, package blocking and the block list.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface ApplicationParameterKeys {

    String SECTION_TYPE_APP_CONTROL = "applicationControl";


    /* Blocked apps */
    String PARAM_APP_BLOCK_PACKAGE_INSTALLATION = "blockInstallByPackage";
    String PARAM_APP_BLOCK_PERMISSION_INSTALLATION = "blockInstallByPermission";
    String PARAM_APP_DISABLE_PACKAGE_REMOVAL = "disablePackageRemoval";
    String PARAM_APP_BLOCK_PACKAGE = "blockPackage";

    //Array of packages which should be blocked
    String BLOCK_LIST ="blockList";
}
