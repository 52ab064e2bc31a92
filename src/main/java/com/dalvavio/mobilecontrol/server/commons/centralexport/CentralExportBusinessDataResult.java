/*
 * Holds the result of a business data step: a map from one Long device group id to another, and a
 * flag marking a unique-flag mismatch. The map is empty by default and the flag is false by
 * default.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;

public class CentralExportBusinessDataResult {
    private Map<Long, Long> deviceGroupMapping;
    private boolean uniqueFlagMismatch;

    public CentralExportBusinessDataResult() {
        // Starts with an empty commons-collections HashedMap, so callers can read and put entries
        // straight away.
        deviceGroupMapping = new HashedMap();
    }

    public CentralExportBusinessDataResult(boolean uniqueFlagMismatch) {
        deviceGroupMapping = new HashedMap();
        this.uniqueFlagMismatch = uniqueFlagMismatch;
    }

    /**
     * Stores the given map as it is, so a null argument leaves the mapping null.
     * uniqueFlagMismatch stays false.
     */
    public CentralExportBusinessDataResult(Map<Long, Long> deviceGroupMapping) {
        this.deviceGroupMapping = deviceGroupMapping;
    }

    public Map<Long, Long> getDeviceGroupMapping() {
        return deviceGroupMapping;
    }

    public void setDeviceGroupMapping(Map<Long, Long> deviceGroupMapping) {
        this.deviceGroupMapping = deviceGroupMapping;
    }

    public boolean isUniqueFlagMismatch() {
        return uniqueFlagMismatch;
    }

    public void setUniqueFlagMismatch(boolean uniqueFlagMismatch) {
        this.uniqueFlagMismatch = uniqueFlagMismatch;
    }
}
