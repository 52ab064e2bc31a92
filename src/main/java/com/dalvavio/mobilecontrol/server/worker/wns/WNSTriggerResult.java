package com.dalvavio.mobilecontrol.server.worker.wns;

/**
 * This enum describes the possible outcomes of an attempt to trigger a device using WNS.
 *
 */
public enum WNSTriggerResult {
    /**
     * Catch-all for connection errors, token fetch failures other than 400, and unexpected
     * replies.
     */
    FAILURE_UNKNOWN,
    FAILURE_INVALID_CREDENTIALS,
    FAILURE_DEVICE_NOT_REGISTERED,
    FAILURE_NOTIFICATION_DROPPED,
    FAILURE_NOTIFICATION_CHANNELTHROTTLED,
    SUCCESS_NOTIFICATION_RECEIVED;
}
