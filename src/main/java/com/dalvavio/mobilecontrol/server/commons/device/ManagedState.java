package com.dalvavio.mobilecontrol.server.commons.device;

/**
 * Device management states.
 */
public enum ManagedState {

	/**
	 * Device is not managed.
	 */
	notManaged("general_not_managed"),
	
	/**
	 * Device is managed.
	 */
	managed("general_managed"),
	
	/**
	 * Decommissioned.
	 */
	decommissioned("general_decommissioned"),
	
	
	/**
	 * Checked out state.
	 */
	checkedOut("general_checked_out"),
	
	/** 
	 * Wiped.
	 */
	wiped("general_wiped"),
	
	/**
	 * Enrolling
	 */
	enrolling("general_enrolling"),

	/**
	 * Status is unknown
	 */
	unknown("errordescr_server_unknown");

	/**
	 * Message key for the console label. unknown uses an error description key instead of a
	 * general_ key.
	 */
	private String messageKey;

	/**
	 * Each constant is bound to its key here, so renaming a constant leaves its label unchanged.
	 */
	ManagedState( String messageKey )
    {
        this.messageKey = messageKey;
    }

    public String getMessageKey()
    {
        return messageKey;
    }
}
