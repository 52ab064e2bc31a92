/*
 * Builds a DeviceResponse: one CiscoISEDevice per MAC address of each selected device, with
 * attributes from a DeviceAttributeBuilder configured with the filters and API version, followed
 * by one entry marked as not registered for each requested MAC that no selected device had.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.tools;

import com.dalvavio.mobilecontrol.server.ciscoise.devices.Attributes;
import com.dalvavio.mobilecontrol.server.ciscoise.devices.CiscoISEDevice;
import com.dalvavio.mobilecontrol.server.ciscoise.devices.DeviceAttributeBuilder;
import com.dalvavio.mobilecontrol.server.ciscoise.devices.DeviceResponse;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class CiscoISEUtils {

    /**
     * Mutates macAddressList by removing each MAC found on a selected device, so what remains is
     * the unregistered rest. Example: devices with MACs A and B plus list [A, C] give entries A
     * and B with device attributes and C with register status false. List.remove drops only the
     * first occurrence, so a MAC listed twice leaves one copy behind; a null list skips both
     * steps.
     */
    public static DeviceResponse createDeviceResponse(final int paging, final List<Device> selectedDevices,
            final String[] attributeFilters, final List<String> macAddressList, final String apiVersion) {

        final DeviceResponse deviceResponse = new DeviceResponse();
        // The response version is always Constants.API_VERSION; the apiVersion argument only
        // reaches the attribute builder.
        deviceResponse.setApiVersion(Constants.API_VERSION);
        deviceResponse.setName(Constants.NAME_ATTRIBUTES);
        // paging
        deviceResponse.setPaginInfo(String.valueOf(paging));
        // prepare devices
        final ArrayList<CiscoISEDevice> deviceList = new ArrayList<>();
        final DeviceAttributeBuilder deviceAttributeBuilder = new DeviceAttributeBuilder(attributeFilters, apiVersion);
        for (final Device device : selectedDevices) {
            for (final String macAddress : DeviceUtils.getMacAddresses(device)) {
                final CiscoISEDevice ciscoISEDevice = new CiscoISEDevice();
                ciscoISEDevice.setMacAddress(macAddress);
                // Attributes are built once per MAC rather than once per device, so a device with
                // two MACs yields two entries.
                ciscoISEDevice.setAttributes(deviceAttributeBuilder.getAttributesForDevice(device));
                deviceList.add(ciscoISEDevice);
                // remove macaddress from list
                if (macAddressList != null) {
                    macAddressList.remove(macAddress);
                }
            }
        }
        // handle mac addresses without a registered device
        if (macAddressList != null) {
            for (final String macAddress : macAddressList) {
                final CiscoISEDevice ciscoISEDevice = new CiscoISEDevice();
                ciscoISEDevice.setMacAddress(macAddress);
                final Attributes attributes = new Attributes();
                attributes.setRegisterStatus(false);
                ciscoISEDevice.setAttributes(attributes);
                deviceList.add(ciscoISEDevice);
            }
        }
        deviceResponse.setDeviceList(deviceList);
        return deviceResponse;
    }
    
}
