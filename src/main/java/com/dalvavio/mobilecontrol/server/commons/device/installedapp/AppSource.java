package com.dalvavio.mobilecontrol.server.commons.device.installedapp;

/**
 * This enumeration represents the source of Apps.
 */
public enum AppSource {

    /**
     * Each constant carries a message bundle key used for display text instead of a literal label.
     */
    STORE("inv_devices_showInstalledApps_source_store"),
    NON_STORE("inv_devices_showInstalledApps_source_non_store"),
    STORE_BETA("inv_devices_showInstalledApps_source_beta"),
    /**
     * Used as the fallback when a stored value matches no constant, so it shows the generic
     * unknown error text.
     */
    UNKNOWN("errordescr_server_unknown");

    private String messageKey;

    private AppSource(String messageKey) {
        this.messageKey = messageKey;
    }

    /**
     * Returns the key used to look up the source of an App in the message bundle.
     * 
     * @return the key used to look up the source of an App in the message bundle.
     */
    public String getMessageKey() {
        return messageKey;
    }
}
