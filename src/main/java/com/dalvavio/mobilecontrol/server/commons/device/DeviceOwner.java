/*
 * Ownership classes for a device. Each carries a message key for display text and a transfer name
 * used when the value is exchanged as a string.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

public enum DeviceOwner {
    corporate("inv_devices_deviceOwner_corporate", "corporate"),
    employee("inv_devices_deviceOwner_employee", "employee"),
    /**
     * DeviceOwnerConverter returns this constant as its fallback value.
     */
    unknown("general_unknown", "unknown");


    private String messageKey;
    private String transferName;

    DeviceOwner(String messageKey, String transferName) {
        this.messageKey = messageKey;
        this.transferName = transferName;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getTransferName() {
        return transferName;
    }
}
