/*
 * Sorts SSP group configurations by priority, highest first. The arguments are compared in
 * reverse, so priority 5 comes before priority 2.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;

import java.util.Comparator;

public class SspGroupConfigurationComparator implements Comparator<SspGroupConfiguration> {
    @Override
    public int compare(SspGroupConfiguration config1, SspGroupConfiguration config2) {
        return config2.getPriority().compareTo(config1.getPriority());
    }
}
