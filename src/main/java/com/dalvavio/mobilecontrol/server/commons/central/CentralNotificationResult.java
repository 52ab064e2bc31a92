package com.dalvavio.mobilecontrol.server.commons.central;

/**
 * Represents the status of a notification to dalvavio central.
 * 
 */
public enum CentralNotificationResult {

    /**
     * Outcome of one notification attempt; callers switch on these values, so adding a constant
     * may need new handling there.
     */
    SUCCESSFUL,
    CUSTOMER_DISABLED,
    INVALID_DEVICE,
    DEVICE_NOT_MANAGED,
    INTERNAL_ERROR,
    CENTRAL_ERROR,
    CONNECTION_FAILED,
    UNKNOWN;
}
