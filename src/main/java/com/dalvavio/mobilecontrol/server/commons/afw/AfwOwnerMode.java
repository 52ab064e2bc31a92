package com.dalvavio.mobilecontrol.server.commons.afw;

/**
 * Defines the AFW owner modes in the context of a device.
 * <p>
 * <ul>
 * <li>{@code NONE} the device is not AFW owned</li>
 * <li>{@code AFW_PROFILE_OWNED} the device runs AFW profile owned</li>
 * <li>{@code AFW_DEVICE_OWNED} the device runs AFW device owned</li>
 * </ul>
 */
public enum AfwOwnerMode {

    NONE("none"),
    AFW_PROFILE_OWNED("profile"),
    AFW_DEVICE_OWNED("device"),
    ;

    private String transferName;

    /**
     * transferName is the external string form and is kept apart from name().
     */
    AfwOwnerMode(String transferName) {
        this.transferName = transferName;

    }

    public String transferName() {
        return transferName;
    }

    /**
     * True for both the profile owned and the device owned modes.
     */
    public boolean anyOtherThanNone() {
        return !this.equals(NONE);
    }
}
