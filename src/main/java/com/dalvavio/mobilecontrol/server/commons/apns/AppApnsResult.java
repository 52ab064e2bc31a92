package com.dalvavio.mobilecontrol.server.commons.apns;

public enum AppApnsResult
{
    successful,
    // Fehler beim senden der Nachricht
    noDeviceAppApnsToken,
    noDeviceUdid,
    /**
     * Used when no app APNS data is available to build the push.
     */
    noAppApnsData,
    connectionFailed,
    creatingMessageFailed
}
