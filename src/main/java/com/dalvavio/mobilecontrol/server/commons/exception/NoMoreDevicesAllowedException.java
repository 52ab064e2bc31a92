package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * 
 * Exception thrown in the code where it is necessary to pass any exception
 * 
 *
 */
public class NoMoreDevicesAllowedException extends Exception {

	private static final long serialVersionUID = -7852454330004993160L;
	
	/**
	 * Constructors only forward to Exception; the no-argument form leaves both message and cause
	 * null.
	 */
	public NoMoreDevicesAllowedException() {
	}

	/**
	 * 
	 * Constructor
	 * @param message description of exception
	 * @param cause cause of the occurred error or null
	 */
	public NoMoreDevicesAllowedException (String message, Throwable cause) {
	        super(message, cause);
	} 
	/**
	 * 
	 * Constructor
	 * @param message description of exception
	 */
	public NoMoreDevicesAllowedException (String message) {
	        super(message);
	} 
	/**
	 * 
	 * Constructor
	 * @param cause cause of the occurred error or null
	 */
	public NoMoreDevicesAllowedException (Throwable cause) {
	        super(cause);
	} 

}
