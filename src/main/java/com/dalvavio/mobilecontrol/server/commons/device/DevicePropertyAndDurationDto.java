/*
 * Holds a DeviceProperty together with a string whose name marks it as a SCEP renewal time in
 * milliseconds. Both fields are set once in the constructor and afterwards only read.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

public class DevicePropertyAndDurationDto {

    private DeviceProperty deviceProperty;
    private String scepRenewalInMillis;

    public DevicePropertyAndDurationDto(final DeviceProperty deviceProperty, final String scepRenewalInMillis) {
        this.deviceProperty = deviceProperty;
        this.scepRenewalInMillis = scepRenewalInMillis;
    }

    public DeviceProperty getDeviceProperty() {
        return deviceProperty;
    }

    public String getScepRenewalInMillis() {
        return scepRenewalInMillis;
    }
}
