package com.dalvavio.mobilecontrol.server.commons.assignedobject;

/**
 * Stored as a string through ActiveAssignedObjectErrorConverter; renaming constants affects
 * persisted values.
 */
public enum ActiveAssignedObjectError {
	/**
	 * placeholder could not be filled
	 */
	FILL_PLACEHOLDERS,

	/**
	 * some placeholders were not present for that set but they had to be in order
	 * to apply this set
	 */
	MISSING_PLACEHOLDER,

	/**
	 * error while looking up ldap
	 */
	LDAP_LOOKUP,

	/**
	 * an error occured but it is unknown which kind it is
	 */
	UNKNOWN,
	
	/**
	 * there is no error
	 */
	NO_ERROR,
	
	/**
	 * could not apply
	 */
	CLIENT_COULD_NOT_APPLY;
}
