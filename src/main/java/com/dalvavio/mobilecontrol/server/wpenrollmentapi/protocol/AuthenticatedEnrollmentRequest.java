/*
 * Base for requests carrying a username token; the shown GetPolicies and SecurityToken parsers
 * fill these fields, leaving them null when elements are absent.
 */
package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

/**
 * Basis for enrollment protocol requests that require authentication
 * 
 *
 */
public abstract class AuthenticatedEnrollmentRequest extends EnrollmentRequest {

	protected String action;
	protected String password;
	/**
	 * Text before the first backslash of the Username, unescaped; null when the Username has no
	 * backslash.
	 */
	protected String customerName;
	
	public String getAction() {
		return action;
	}
	
	public String getPassword() {
		return password;
	}

	public String getCustomerName() {
		return customerName;
	}
}
