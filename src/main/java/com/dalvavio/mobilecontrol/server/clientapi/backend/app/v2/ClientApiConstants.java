/*
 * Holds string constants shared by the client API: the API version tags, a media type, a server
 * version prefix, a request header name and error localization keys. The private constructor keeps
 * the class from being instantiated.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2;

public class ClientApiConstants {
    private ClientApiConstants() {
    }

    public static final String[] SUPPORTED_API_VERSIONS = new String[]{"v2", "v3"};
    public static final String CONTENT_TYPE_MOBILECONFIG = "application/x-apple-aspen-config";

    /**
     * Ends in a space, so a value appended to it stays separated, e.g. "SMC " + "x" gives "SMC x".
     */
    public static final String ENROLLMENT_SERVER_VERSION_PREFIX = "SMC ";
    public static final String HEADER_X_CONFIGURATION_TOKEN = "X-Configuration-Token";

    //	ERROR LOCALIZATION KEYS
    public static final String ERROR_LOCALIZATION_KEY_REQUEST_400_BAD_BODY_PARAMETER = "err_request_400_bad_body_parameter";
    /**
     * Each key name carries the HTTP status its error stands for, e.g. 404 for both device and
     * reference not found.
     */
    public static final String ERROR_LOCALIZATION_KEY_REQUEST_400_BAD_AUTHENTICATION_PARAMETER = "err_request_400_bad_authentication_parameter";
    public static final String ERROR_LOCALIZATION_KEY_REQUEST_401_UNAUTHORIZED = "err_request_401";
    public static final String ERROR_LOCALIZATION_KEY_REQUEST_403_PLATFORM_NOT_ALLOWED = "err_request_403_platform_not_allowed";
    public static final String ERROR_LOCALIZATION_KEY_REQUEST_404_DEVICE_NOT_FOUND = "err_request_404_device_not_found";
    public static final String ERROR_LOCALIZATION_KEY_REQUEST_404_REFERENCE_NOT_FOUND = "err_request_404_reference_not_found";
    public static final String ERROR_LOCALIZATION_KEY_REQUEST_500 = "err_request_500";
}
