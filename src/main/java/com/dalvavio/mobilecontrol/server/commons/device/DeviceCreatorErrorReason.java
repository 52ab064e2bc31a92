package com.dalvavio.mobilecontrol.server.commons.device;

/**
 * The error reasons which can appear when the enrollment fails.
 */
public enum DeviceCreatorErrorReason {
    /**
     * UNKNOWN is never set in DeviceCreator; the other three are.
     */
    UNKNOWN, MAXIMUM_DEVICE_AMOUNT_EXCEEDED, EXTERNAL_SERVICE_ERROR, DB_ERROR;
}
