package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import java.util.Map;

/**
 * JSON object that contains data about the sent {@link CentralExportJSON}:
 * a mapping of device group ids.
 */
public class CentralExportResultJSON {

    /**
     * The map holds device group ids as keys and values. It stays null when the no-argument
     * constructor is used and nothing sets it.
     */
    private Map<Long, Long> deviceGroupMapping;

    public CentralExportResultJSON() {
    }

    public CentralExportResultJSON(Map<Long, Long> deviceGroupMapping) {
        this.deviceGroupMapping = deviceGroupMapping;
    }

    public Map<Long, Long> getDeviceGroupMapping() {
        return deviceGroupMapping;
    }

    public void setDeviceGroupMapping(Map<Long, Long> deviceGroupMapping) {
        this.deviceGroupMapping = deviceGroupMapping;
    }
}
