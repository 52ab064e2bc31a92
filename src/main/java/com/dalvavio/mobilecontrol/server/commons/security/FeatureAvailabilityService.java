/*
 * Contract for deciding whether UEM endpoint protection integration is available, with overloads
 * taking a customer id, a Customer, or a Device.
 */
package com.dalvavio.mobilecontrol.server.commons.security;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;

public interface FeatureAvailabilityService {
    boolean isUemEndpointProtectionIntegrationAvailable(final long customerId);

    boolean isUemEndpointProtectionIntegrationAvailable(final Customer customer);

    boolean isUemEndpointProtectionIntegrationAvailable(final Device device);
}
