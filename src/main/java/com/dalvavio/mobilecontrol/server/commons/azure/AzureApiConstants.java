package com.dalvavio.mobilecontrol.server.commons.azure;

/**
 * Parameter names and values used in Azure AD OAuth token requests.
 */
public class AzureApiConstants {
	/**
	 * Names of the form fields posted to the token endpoint, joined as name=value pairs with "&".
	 */
	public static final String AUTH_DATA_CLIENT_ID = "client_id";
	public static final String AUTH_DATA_RESOURCE = "resource";
	
	public static final String AUTH_DATA_GRANT_TYPE = "grant_type";
	public static final String AUTH_DATA_GRANT_TYPE_VALUE_CLIENT_CREDENTIALS = "client_credentials";

	// contains the issued JWT
	public static final String AUTH_DATA_CLIENT_ASSERTION = "client_assertion";
	// always set to "urn:ietf:params:oauth:client-assertion-type:jwt-bearer"
	public static final String AUTH_DATA_CLIENT_ASSERTION_TYPE = "client_assertion_type";
	/**
	 * Fixed value sent with client_assertion so the token service reads the assertion as a signed
	 * JWT.
	 */
	public static final String AUTH_DATA_CLIENT_ASSERTION_TYPE_VALUE_JWT_BEARER = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";

	/**
	 * globally unique identifier for the request.
	 */
	public static final String REQUEST_PARAMETER_CLIENT_REQUEST_ID = "client-request-id";
	public static final String REQUEST_PARAMETER_API_VERSION = "api-version";
	/**
	 * Stable Microsoft Graph API version.
	 */
	public static final String GRAPH_API_VERSION_01 = "v1.0";
	public static final String GRAPH_API_VERSION_BETA = "beta";

	/**
	 * Lifetime of the signed JWT client assertion: ten minutes from its creation.
	 */
	static final long JWT_ASSERTION_LIFETIME_MILLIS = 10L * 60L * 1000L;

	/**
	 * Holds constants only and is never instantiated.
	 */
	private AzureApiConstants() {
	}
}
