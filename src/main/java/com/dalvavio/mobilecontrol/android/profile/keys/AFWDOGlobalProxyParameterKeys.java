package com.dalvavio.mobilecontrol.android.profile.keys;

/**
 * Key names for the device owner global proxy section.
 */
public class AFWDOGlobalProxyParameterKeys {
    /**
     * Section which identifies an AFWDO Global Proxy configuration
     */
    public static final String SECTION_TYPE_AFW_DO_GLOBAL_PROXY = "afw_do_global_proxy";

    /**
     * Selects which of the parameter groups below applies.
     */
    public static final String PARAM_PROXY_TYPE = "proxy";
    public static final String VALUE_PROXY_TYPE_MANUAL = "0";
    public static final String VALUE_PROXY_TYPE_AUTOMATIC = "1";

    // these parameters are used, if proxy type is set to manual
    public static final String PARAM_PROXY_HOST = "host";
    /**
     * Port is carried as a string like every other value here.
     */
    public static final String PARAM_PROXY_PORT = "port";
    /**
     * Used only with the manual proxy type, together with host and port.
     */
    public static final String PARAM_PROXY_EXCLUSION_LIST = "exclList";

    // this parameter is used, if proxy type is set to automatic
    public static final String PARAM_PROXY_PAC_FILE_URL = "pacUrl";
}
