package com.dalvavio.mobilecontrol.server.commons.maintenance;

/**
 * Repair missing settings that are supported by central deployment
 */
public interface MissingConfigurationResolver {
    /**
     * Check for missing settings that are required to run the MDM properly.
     * Missing settings that are supported by central deployment must be generated.
     */
    void resolve();
}
