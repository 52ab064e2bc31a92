package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * Key names for the APN section.
 */
public class ApnParameterKeys {

    /**
     * Section which identifies an apn configuration
     */
    public static final String SECTION_TYPE_APN = "apn";

    /**
     * Display name; not part of the APN identifier.
     */
    public static final String PARAM_APN_NAME = "apnName";

    /**
     * simple unique identifier to select the right apn to change.
     * This identifier is used to change the right apn configuration.
     * It consists of apn;apnPort;apnServer;apnProxy;apnMmsc;apnMms_Proxy;apnMnc;apnMcc
     */
    public static final String PARAM_APN = "apn";

    /**
     * this parameter is part of APN identifier
     */
    public static final String PARAM_APN_PORT = "apnPort";

    /**
     * this parameter is part of APN identifier
     */
    public static final String PARAM_APN_PROXY = "apnProxy";

    /**
     * Credentials are not part of the APN identifier.
     */
    public static final String PARAM_APN_USER_NAME = "apnUserName";

    /**
     * Holds a password value; avoid logging it.
     */
    public static final String PARAM_APN_USER_PASSWORD = "apnUserPassword";
    /**
     * this parameter is part of APN identifier
     */
    public static final String PARAM_APN_SERVER = "apnServer";

    /**
     * this parameter is part of APN identifier
     */
    public static final String PARAM_APN_MMSC = "apnMmsc";

    /**
     * this parameter is part of APN identifier
     */
    public static final String PARAM_APN_MMS_PORT = "apnMmsPort";

    /**
     * this parameter is part of APN identifier
     */
    public static final String PARAM_APN_MMS_PROXY = "apnMmsProxy";

    /**
     * this parameter is part of APN identifier
     */
    public static final String PARAM_APN_MCC = "apnMcc";

    /**
     * this parameter is part of APN identifier
     */
    public static final String PARAM_APN_MNC = "apnMnc";

    /**
     * The fields from here on are not listed as part of the identifier, so changing them does not
     * select a different APN.
     */
    public static final String PARAM_APN_AUTHENTICATION_TYPE = "apnAuthenticationType";

    /**
     * Settings for the APN selected by the identifier.
     */
    public static final String PARAM_APN_TYPE = "apnType";

    /**
     * Flag that makes the configured APN the default.
     */
    public static final String PARAM_APN_MAKEDEFAULT = "apnMakeDefault";

    /**
     * Bearer setting for the APN.
     */
    public static final String PARAM_APN_BEARER = "apnBearer";

    /**
     * Protocol used when not roaming.
     */
    public static final String PARAM_APN_PROTOCOL = "apnProtocol";

    /**
     * Protocol used while roaming; separate from the one above.
     */
    public static final String PARAM_APN_ROAMING_PROTOCOL = "apnRoamingProtocol";
}
