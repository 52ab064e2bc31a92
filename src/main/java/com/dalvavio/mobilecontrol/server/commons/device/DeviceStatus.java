package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

/**
 * isRelevant gets the customer as well as the device, so relevance can depend on customer
 * settings.
 */
public interface DeviceStatus {

    /**
     * Get the Severity of the current state.
     * @return DeviceStatusSeverity
     */
    DeviceStatusSeverity getSeverity();

    /**
     * Returns true if that DeviceStatus is currently relevant for the provided device
     * @param device Device in scope.
     * @param customer Customer of the device.
     * @return true if DeviceStatus is relevant for provided device, false otherwise.
     */
    boolean isRelevant(Device device, Customer customer);

}
