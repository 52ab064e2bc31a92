package com.dalvavio.mobilecontrol.server.commons.transition;

public enum TransitionCreator {
    /**
     * Transition created by a user (mc-admin)
     */
    admin,

    /**
     * Transition created by MC-Server
     */
    system,

    /**
     * Transition created by mobile device
     */
    client,

    /**
     * Transition created through the ssp channel; unlike the other constants it has no description
     * here, so its meaning is taken from the name alone.
     */
    ssp,

    /**
     * fallback value if the creator is not known
     */
    unknown;
}
