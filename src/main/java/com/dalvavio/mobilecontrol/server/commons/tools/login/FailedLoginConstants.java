/*
 * Holds the integer reason codes for failed login attempts and the string names of the sources a
 * failed login came from. A private constructor keeps the class from being instantiated.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.login;

/**
 * Constants for the failed login report.
 */
public class FailedLoginConstants {

    // reason codes for failed logins
    public static final int REASON_PASSWORD_WRONG = 1;

    /**
     * Reason codes run without gaps from 1 to 14, and none of them is zero.
     */
    public static final int REASON_USER_DISABLED = 2;

    public static final int REASON_CUSTOMER_DISABLED = 3;

    public static final int REASON_CUSTOMER_UNKNOWN = 4;

    public static final int REASON_USER_UNKNOWN = 5;

    public static final int REASON_MAX_ATTEMPTS_REACHED = 6;

    public static final int REASON_NO_LDAP_CONFIGURED = 7;

    public static final int REASON_LDAP_CREDENTIALS_WRONG = 8;

    public static final int REASON_LDAP_NOT_REACHABLE = 9;

    public static final int REASON_NO_SSP_GROUP_CONFIGS = 10;

    public static final int REASON_AZURE_SSO_ERROR = 11;

    public static final int REASON_AZURE_GRAPH_API_ERROR = 12;

    public static final int REASON_NO_LDAP_EMAIL = 13;

    public static final int REASON_CUSTOMER_IN_MIGRATION = 14;

    // sources for failed logins
    public static final String RESOURCE_ADMINGUI = "admingui";

    public static final String RESOURCE_SSPGUI = "sspgui";

    public static final String RESOURCE_WEBSERVICE = "webservice";

    // utility class
    private FailedLoginConstants() {
    }
}
