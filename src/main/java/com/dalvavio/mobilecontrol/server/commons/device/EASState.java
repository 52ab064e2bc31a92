package com.dalvavio.mobilecontrol.server.commons.device;

/**
 * The Enumeration EASState contains the possible values of {@link Device#setEasState(EASState)}
 *
 */
public enum EASState {
	/**
	 * EAS access is set in from #{@link com.dalvavio.mobilecontrol.server.commons.eas.EASAccess} 
	 */
    ALLOWED_BY_ADMIN,
    /**
	 * EAS access is set in from #{@link com.dalvavio.mobilecontrol.server.commons.eas.EASAccess} 
	 */
    DENIED_BY_ADMIN,
    /**
     * EAS access was allowed by the compliance engine
     */
    ALLOWED_BY_COMPLIANCE,
    /**
     * EAS access was denied by the compliance engine
     */
    DENIED_BY_COMPLIANCE,
    /**
     * EAS connection was allowed but this device cannot connect yet
     */
    UNKNOWN,
    /**
     * EAS compliance is switched off or we no compliance criteria defined
     */
    NOT_SUPPORTED;
}
