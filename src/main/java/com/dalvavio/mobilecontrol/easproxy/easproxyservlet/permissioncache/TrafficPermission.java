package com.dalvavio.mobilecontrol.easproxy.easproxyservlet.permissioncache;

/**
 * <p>
 * Defines available permissions for whether an EAS device is permitted to use corporate EAS offerings.<br>
 * <ul>
 * <li><b>TRAFFIC_ALLOWED:</b> The MDM System permits traffic from the device to the EAS systems</li>
 * <li><b>TRAFFIC_DENIED:</b> The MDM System denies traffic from the device to the EAS server</li>
 * <li><b>UNKNOWN_ACTIVE_SYNC_ID:</b> At the moment the received ActiveSync ID is unknown to the MDM System</li>
 * <li><b>INTERNAL_ERROR:</b> An internal error occurred during checking with the MDM System</li>
 * </ul>
 * </p>
 *
 */
public enum TrafficPermission {
    /**
     * The constants are not listed in the order of their javadoc, so code that relies on ordinal
     * values must take this declaration order, not the documented one.
     */
    TRAFFIC_ALLOWED, UNKNOWN_ACTIVE_SYNC_ID, TRAFFIC_DENIED, INTERNAL_ERROR
}
