/*
 * Names the keys of the "configuration" section, which cover client branding, a push account name,
 * the sync gap, the admin SMS and several timeouts.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface ConfigurationParameterKeys {

    /**
     * Section identifier for configuration settings
     */
    String SECTION_TYPE_CONFIGURATION = "configuration";

    String PARAM_CLIENT_BRANDING = "clientBranding";

    String PARAM_C2DM_ACCOUNT = "c2dmAccountName";

    String PARAM_MAX_SYNC_GAP = "maxSyncGap";

    String PARAM_ADMIN_SMS = "adminSms";

    String PARAM_IMSI_CHANGE_NOTIFY_DELAY = "imsiChangeNotifyDelay";

    String PARAM_DEVICEADMIN_COMMAND_TIMEOUT = "deviceAdminCommandTimeout";

    /**
     * The encryption timeout key is "encryptionTimeout", without the deviceAdmin prefix that its
     * constant name carries.
     */
    String PARAM_DEVICEADMIN_ENCRYPTION_TIMEOUT = "encryptionTimeout";

    String PARAM_INSTALL_TIMEOUT = "installTimeout";

    String PARAM_COMMAND_RESULT_TIMEOUT = "commandResultTimeout";

}
