package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

/**
 * The request types a since-modified token can be cached for.
 */
public enum SinceModifiedTokenRequest {
    LICENSES,
    USERS,

    // Fallback for unrecognised stored values
    UNKNOWN;
}
