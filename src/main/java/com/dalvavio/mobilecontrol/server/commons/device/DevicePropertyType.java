package com.dalvavio.mobilecontrol.server.commons.device;

/**
 * Type of device property
 */
public enum DevicePropertyType {
    /**
     * device property is automatically tracked by the device
     */
    device,

    /**
     * property is automatically tracked by the server software
     */
    server,

    /**
     * property is created and tracked by an administrator
     */
    custom,

    /**
     * Fallback that the converter uses for stored values matching no other constant.
     */
    unknown
}
