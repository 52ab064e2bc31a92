/*
 * Bundles the device and customer that an action on a single device needs, plus an optional set of
 * OS platforms supported for enrollment.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.Set;

/**
 * DTO which incapsulates necessary objects for Actions on single device.
 */
public class DeviceActionDTO {

    private Device device;
    private Customer customer;
    private Set<OsPlatform> supportedPlatformsForEnrollments;

    /**
     * Leaves the platform set null, so code reading getSupportedPlatformsForEnrollments must
     * handle null as well as an empty set.
     */
    public DeviceActionDTO(Device device, Customer customer) {
        this.device = device;
        this.customer = customer;
        this.supportedPlatformsForEnrollments = null;
    }

    /**
     * Stores the caller's set reference as it is, so later changes to that set show through the
     * getter.
     */
    public DeviceActionDTO(Device device, Customer customer, Set<OsPlatform> supportedPlatforms) {
        this.device = device;
        this.customer = customer;
        this.supportedPlatformsForEnrollments = supportedPlatforms;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Set<OsPlatform> getSupportedPlatformsForEnrollments() {
        return supportedPlatformsForEnrollments;
    }

    public void setSupportedPlatformsForEnrollments(Set<OsPlatform> supportedPlatformsForEnrollments) {
        this.supportedPlatformsForEnrollments = supportedPlatformsForEnrollments;
    }

}
