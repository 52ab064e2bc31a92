package com.dalvavio.mobilecontrol.server.commons.servicestatus.triggermessages;

/**
 * Defines which metric was measured and should be updated
 */
public enum TriggerMessagePerformanceMetricType {
    /**
     * The spelling carries into the reported metric name through snakeCaseToCamelCase, so changing
     * it changes the JSON key.
     */
    SUCCESFUL,
    FAILED;
}
