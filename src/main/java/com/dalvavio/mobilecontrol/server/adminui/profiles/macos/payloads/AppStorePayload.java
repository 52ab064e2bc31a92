package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsAppStore;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import org.jboss.logging.Logger;

/**
 * This class represents a AppStore payload.
 */
public class AppStorePayload {
    private static Logger LOGGER = Logger.getLogger(AppStorePayload.class);

    protected MacOsMobileConfig mobileConfig;
    protected MacOsAppStore tmpAppStore;

    /**
     * Creates the payload for the given mobile config and AppStore settings.
     */
    public AppStorePayload(MacOsMobileConfig mobileConfig, MacOsAppStore dAppStore) {
        this.mobileConfig = mobileConfig;
        this.tmpAppStore = dAppStore;
    }

    /**
     * set appStore settings to mobileConfig
     */
    public void onSave() {
        LOGGER.debug("onSave()");
        // The same object is stored in the config and then described, so the description still
        // reaches the config even though it is set after the store.
        mobileConfig.setAppStore(tmpAppStore);
        MacOsPolicyUtils.setDescriptionForAppStore(tmpAppStore);
    }

    /**
     * remove appStore settings from mobileConfig
     *
     * @param mobileConfig the config to remove the AppStore settings from
     */
    public static void removeAppStore(MacOsMobileConfig mobileConfig) {
        // Static, so a caller can drop AppStore settings without building a payload instance.
        mobileConfig.setAppStore(null);
    }

    public MacOsAppStore getTmpAppStore() {
        return tmpAppStore;
    }

    public void setTmpAppStore(MacOsAppStore tmpAppStore) {
        this.tmpAppStore = tmpAppStore;
    }
}
