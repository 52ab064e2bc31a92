package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

/**
 * CDI event fired after the compliance check of a device, carrying the result of that check.
 */
public class ComplianceEvent {

    private final ComplianceCheckerResult result;

    private final Device device;

    /**
     * Both fields are final, so an event never changes after it is fired.
     */
    public ComplianceEvent(ComplianceCheckerResult result, Device device) {
        this.result = result;
        this.device = device;
    }

    public ComplianceCheckerResult getResult() {
        return result;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public String toString() {
        // Only the device id goes into the text, not the whole device; a null device prints
        // deviceId=null instead of throwing.
        return "ComplianceEvent [deviceId=" + (device != null ? device.getDeviceId() : null) + ", result=" + result + "]";
    }
}
