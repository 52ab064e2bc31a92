package com.dalvavio.mobilecontrol.server.commons.applevpp.json;

/**
 * Status values returned by the service: zero is success, negative values are failures.
 */
public class Status {

    public static final int STATUS_SUCCESS = 0;
    /**
     * Generic error status for the entire request.
     */
    public static final int STATUS_ERROR = -1;

    /**
     * At least one of the licenses was not changed as requested.
     */
    public static final int STATUS_SOME_LICENSES_NOT_CHANGED_AS_REQUESTED = -3;

    // prevent instantiation
    private Status() {
    };
}
