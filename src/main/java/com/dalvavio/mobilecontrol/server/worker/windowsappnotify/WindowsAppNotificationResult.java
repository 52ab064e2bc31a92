package com.dalvavio.mobilecontrol.server.worker.windowsappnotify;

/**
 * Enum to represent the result of sent app notifications.
 */
public enum WindowsAppNotificationResult {

    // push notification were sent successfully
    SUCCESSFUL,

    // no push notification info for this device were found
    NO_CONNECTION_DATA,

    // connection to mpns failed
    CONNECTION_FAILED,

    // other internal problems occured
    INTERNAL_ERROR;

}
