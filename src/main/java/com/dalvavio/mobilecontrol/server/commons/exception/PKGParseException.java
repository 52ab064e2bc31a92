package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * 
 * Exception thrown in the code where it is necessary to pass any exception
 * 
 *
 */
public class PKGParseException extends Exception {

	private static final long serialVersionUID = 3619501722648946999L;
	
	public PKGParseException() {
	}

	/**
	 * 
	 * Constructor
	 * @param message description of exception
	 * @param cause cause of the occurred error or null
	 */
	public PKGParseException (String message, Throwable cause) {
	        super(message, cause);
	} 
	/**
	 * 
	 * Constructor
	 * @param message description of exception
	 */
	public PKGParseException (String message) {
	        super(message);
	} 
	/**
	 * 
	 * Constructor
	 * @param cause cause of the occurred error or null
	 */
	public PKGParseException (Throwable cause) {
	        super(cause);
	} 
	
	/**
	 * Always false here.
	 */
	protected boolean shallBeSentViaMail() {
		return false;
	}


}
