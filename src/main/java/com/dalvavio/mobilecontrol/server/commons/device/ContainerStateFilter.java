package com.dalvavio.mobilecontrol.server.commons.device;

/**
 * Possible Filter action for container
 */
public enum ContainerStateFilter {

    /**
     * These are filter options, not persisted states, and they do not map one-to-one onto
     * ContainerState.
     */
    ALLOWED, ALLOWED_NO_CONTAINER, DENIED, DENIED_NO_CONTAINER, NOT_SUPPORTED


}
