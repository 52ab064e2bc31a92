/*
 * Holds shared string constants for the client API: the media type and file name under which
 * EnrollmentHandlingService returns a signed Apple configuration profile, a version prefix, and
 * short app identifier codes.
 */
package com.dalvavio.mobilecontrol.server.commons.clientapi.backend;

public abstract class ClientApiConstantsGeneral {
	/**
	 * The only constructor is private, so the class can be neither instantiated nor subclassed
	 * elsewhere.
	 */
	private ClientApiConstantsGeneral() {
	}

	public static final String CONTENT_TYPE_MOBILECONFIG = "application/x-apple-aspen-config";
	public static final String FILE_NAME_MOBILECONFIG = "config.mobileconfig";

	public static final String ENROLLMENT_SERVER_VERSION_PREFIX = "SMC ";

	public static final String APP_IDENTIFIER_SMC = "smc";
	public static final String APP_IDENTIFIER_MDM_AGENT = "mdm_agent";
	public static final String APP_IDENTIFIER_DALVAVIO_CONTAINER = "dalvavio_container";
	public static final String APP_IDENTIFIER_SMSEC = "smsec";
	public static final String APP_IDENTIFIER_SSW = "ssw";
	public static final String APP_IDENTIFIER_SSE = "sse";
	public static final String APP_IDENTIFIER_3RD_PARTY = "3rd";
	public static final String APP_IDENTIFIER_CHROME_EXTENSION = "chrome_extension";
}
