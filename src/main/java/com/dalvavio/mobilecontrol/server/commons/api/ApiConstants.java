package com.dalvavio.mobilecontrol.server.commons.api;

/**
 * Constants that can commonlly used for the MDM API.
 *
 */
public class ApiConstants {

    /**
     * Constant holding the link to the API documentation.
     */
    public static final String API_DOC_LINK = "https://wiki.vendor.example/display/Mobile/SUAV+Central+Product+API";

    /**
     * Private constructor so this holder of constants is never instantiated.
     */
    private ApiConstants() { }

}
