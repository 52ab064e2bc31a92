package com.dalvavio.mobilecontrol.server.commons.login;

/**
 * Constants used for the HTTP and EJB Session
 */
public class SessionConstants {

    /**
     * Referer for Cloud Sessions
     */
    public static final String REFERER = "referer";

    /**
     * Name of session parameter, containing information about the request the session is based on.
     */
    public static final String REQUEST_BASED_REFERER = "request-referer";

    /**
     * Constants holder, not to be instantiated.
     */
    private SessionConstants() {
    }

}
