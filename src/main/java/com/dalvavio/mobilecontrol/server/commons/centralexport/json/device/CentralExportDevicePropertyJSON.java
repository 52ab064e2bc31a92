/*
 * Export entry for one device property: the inherited key and value plus the property's type,
 * built by CentralExportDeviceJSON.addDevicePoperties.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;

public class CentralExportDevicePropertyJSON extends CentralExportPropertyJSON {
    private DevicePropertyType devicePropertyType;

    /**
     * Leaves the type null; key and value are whatever the parent's no-arg constructor sets.
     */
    public CentralExportDevicePropertyJSON() {
    }

    public CentralExportDevicePropertyJSON(String key, String value, DevicePropertyType devicePropertyType) {
        // Key and value are stored by the parent class; only the type is held here.
        super(key, value);
        this.devicePropertyType = devicePropertyType;
    }

    public DevicePropertyType getDevicePropertyType() {
        return devicePropertyType;
    }

    public void setDevicePropertyType(DevicePropertyType devicePropertyType) {
        this.devicePropertyType = devicePropertyType;
    }
}
