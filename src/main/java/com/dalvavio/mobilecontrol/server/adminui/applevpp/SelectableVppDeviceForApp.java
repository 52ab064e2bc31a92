/*
 * Holds the state of one device row in a selection list: whether it is ticked, whether it may be
 * ticked, the device itself and its serial number, which is kept as a separate string. Every value
 * comes in through the one constructor and can later be changed through its setter, and no method
 * ties the values to each other.
 */
package com.dalvavio.mobilecontrol.server.adminui.applevpp;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

import java.io.Serializable;

/**
 * Selection row for one device in the per-app license dialog; the device is known to the VPP
 * service by its serial number.
 */
public class SelectableVppDeviceForApp implements Serializable {
    private static final long serialVersionUID = -6185203770453981664L;

    private boolean selected;
    /**
     * selectable is a separate flag from selected; nothing here stops selected from being true
     * while selectable is false.
     */
    private boolean selectable;
    private Device device;
    /**
     * The serial number is stored apart from the Device and is not read from it, so the two can
     * differ.
     */
    private String serialNumber;

    public SelectableVppDeviceForApp(boolean selected, boolean selectable, Device device, String serialNumber) {
        this.selected = selected;
        this.selectable = selectable;
        this.device = device;
        this.serialNumber = serialNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

}
