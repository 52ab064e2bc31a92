package com.dalvavio.mobilecontrol.server.commons.device;

/**
 * Different container states for a device
 */
public enum ContainerState {

    /**
     * These are persisted by ContainerStateConverter, so renaming a constant changes the stored
     * values.
     */
    ALLOWED_BY_ADMIN, DENIED_BY_ADMIN, ALLOWED_BY_COMPLIANCE, DENIED_BY_COMPLIANCE, NOT_SUPPORTED,

    /**
     * This is the fallback for unrecognised database values.
     */
    UNKNOWN;

}
