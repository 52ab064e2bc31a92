/*
 * Carries the ChromeOS part of the exported settings, a single sync interval, as a Jackson bean
 * that ignores unknown properties.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSettingsChromeOsJSON {

    private Long syncInterval;

    public Long getSyncInterval() {
        return syncInterval;
    }

    public void setSyncInterval(Long syncInterval) {
        this.syncInterval = syncInterval;
    }

}
