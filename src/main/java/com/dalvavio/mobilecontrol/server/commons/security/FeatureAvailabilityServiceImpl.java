/*
 * Stateless EJB that decides whether UEM endpoint protection integration is enabled: a
 * per-customer property must parse as true and the server must be a central backend. The id
 * overload reads the property through CustomerDAO, the Customer overload reads it from the object
 * itself, and the Device overload passes the device's customer to the Customer overload.
 * DebugMethodCallInterceptor wraps every business method call.
 */
package com.dalvavio.mobilecontrol.server.commons.security;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Stateless
@BasicFeatureAvailabilityService
@Interceptors({
        DebugMethodCallInterceptor.class
})
public class FeatureAvailabilityServiceImpl implements FeatureAvailabilityService {
    // Customer property key read by both the id and the Customer lookups.
    private static final String PROP_FEATURE_UEM_COMPUTER = "cloud.feature.f_uem_computer";

    @Inject
    protected CustomerDAO customerDAO;

    @Inject
    private SystemProperties systemProperties;

    @Override
    public boolean isUemEndpointProtectionIntegrationAvailable(long customerId) {
        final boolean uemIntegrationAvailable =
                BooleanParser.isValueTrue(customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(
                        customerId, PROP_FEATURE_UEM_COMPUTER));
        final boolean isCentralBackend = systemProperties.isCentralBackend();

        // Both conditions must hold: a property that parses as true on a non-central backend still
        // yields false.
        return uemIntegrationAvailable && isCentralBackend;
    }

    @Override
    public boolean isUemEndpointProtectionIntegrationAvailable(Customer customer) {
        final boolean uemIntegrationAvailable =
                BooleanParser.isValueTrue(customer.getPropertyValue(PROP_FEATURE_UEM_COMPUTER));
        final boolean isCentralBackend = systemProperties.isCentralBackend();

        return uemIntegrationAvailable && isCentralBackend;
    }

    @Override
    public boolean isUemEndpointProtectionIntegrationAvailable(Device device) {
        // A null device, or a device whose customer is null, throws NullPointerException, either
        // here or in the Customer overload.
        return isUemEndpointProtectionIntegrationAvailable(device.getCustomer());
    }
}
