/*
 * Builds, without persisting, the fallback group configuration for a customer: named Default,
 * priority 0, an allowed-device limit of Integer.MAX_VALUE so no device count can exceed it, and
 * an empty action string.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

public final class SspGroupConfigurationUtils {

    private SspGroupConfigurationUtils() {
        // utility
    }

    public static SspGroupConfiguration createDefaultSspGroupConfiguration(Customer customer) {
        final SspGroupConfiguration defaulConfig = new SspGroupConfiguration();
        defaulConfig.setCustomer(customer);
        defaulConfig.setName("Default");
        defaulConfig.setNumberOfAllowedDevices(Integer.MAX_VALUE);
        defaulConfig.setPriority(0);
        defaulConfig.setAvailableUserActions("");
        return defaulConfig;
    }


}
