package com.dalvavio.mobilecontrol.server.commons.servicestatus.triggermessages;

/**
 * Defines the context in which a metric was measured and accordingly should be counted in
 */
public enum TriggerMessagePerformanceEventType {
    /**
     * Each constant is a subtype filter value and a log entry key in camel-case form; adding one
     * adds a counter pair automatically.
     */
    CONSUMED_QUEUE_MESSAGE,
    IOS_MDM,
    ANDROID_APP,
    IOS_APP,
    MAC_MDM_AGENT,
    MAC_MDM_DAEMON,
    WINDOWS_MDM,
    WINDOWS_APP;
}
