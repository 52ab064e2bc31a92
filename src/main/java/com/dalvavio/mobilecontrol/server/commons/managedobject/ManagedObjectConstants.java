package com.dalvavio.mobilecontrol.server.commons.managedobject;

/**
 * class that contains constants for manged objects
 */
public class ManagedObjectConstants {

    /**
     * Prefix shared by profile identifiers.
     */
    public static final String PROFILE_IDENTIFIER_PREFIX = "com.dalvavio.mobilecontrol.";

    private ManagedObjectConstants() {
    }

}
