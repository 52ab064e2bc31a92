package com.dalvavio.mobilecontrol.server.commons.device;

/**
 * Network access is set in {@link Device#setNACState} and reported as an
 * attribute for a device. Server doesn't filter any information here.
 * 
 */
public enum NACState {
	/**
	 * Network Access is set from
	 * {@link com.dalvavio.mobilecontrol.server.commons.nac.NACAccess}
	 */
	ALLOWED_BY_ADMIN( "allowed_by_admin" ),
	/**
	 * Network Access is allowed by the compliance engine
	 */
	ALLOWED_BY_COMPLIANCE( "allowed_by_compliance" ),

	/**
	 * Network Access is set from
	 * {@link com.dalvavio.mobilecontrol.server.commons.nac.NACAccess}
	 */
	DENIED_BY_ADMIN( "denied_by_admin" ),

	/**
	 * Network Access is denied by the compliance engine
	 */
	DENIED_BY_COMPLIANCE( "denied_by_compliance" ),

	/**
	 * Network Access is set from {@link com.dalvavio.mobilecontrol.server.commons.nac.NACAccess}.
	 * This state compared to ALLOWED_BY_ADMIN should not be removed by compliance. {@link NACAccess}
	 */
	GREEN_BY_ADMIN( "green_by_admin" ),

	/**
	 * Network Access is allowed by the compliance engine.
	 * This state compared to ALLOWED_BY_COMPLIANCE should not be removed by compliance. {@link NACAccess}
	 */
	GREEN_BY_COMPLIANCE( "green_by_compliance" ),

	/**
	 * Network access is set from
	 * {@link com.dalvavio.mobilecontrol.server.commons.nac.NACAccess} 
	 */
	YELLOW_BY_ADMIN( "yellow_by_admin" ),
	
	/**
	 * Network access is set from
	 * by compliance engine 
	 */
	YELLOW_BY_COMPLIANCE( "yellow_by_compliance" ),

	/**
	 * Network Access is set from
	 * {@link com.dalvavio.mobilecontrol.server.commons.nac.NACAccess}. This state compared to DENIED_BY_ADMIN should not be removed by compliance
	 */
	RED_BY_ADMIN( "red_by_admin" ),

	/**
	 * Network Access is denied by the compliance engine. This state compared to DENIED_BY_COMPLIANCE
	 * should not be removed by compliance
	 */
	RED_BY_COMPLIANCE( "red_by_compliance" ),

	/**
	 * Nac compliance is switched off or we don't know that NAC Access list and compliance criteria/action are defined
	 */
	NOT_SUPPORTED( "not_supported" ),

	/**
	 * Network state is unknown. This is the default value
	 */
	UNKNOWN( "unknown" );

	/**
	 * Lower-case wire name sent to the console. UemHealthStatus uses it as its JSON value, so
	 * changing it changes that API.
	 */
	private String transferName;

	/**
	 * Each constant is bound to its wire name here, so renaming a constant does not change what is
	 * sent.
	 */
	NACState( String transferName ) {
		this.transferName = transferName;
	}

	/**
	 * @return string used for communication with console
	 */
	public String transferName(){
		// Differs from name(). For example, GREEN_BY_ADMIN is sent as green_by_admin.
		return transferName;
	}
}
