package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * 
 * Exception thrown in the code where it is necessary to pass any exception
 * 
 *
 */
public class NameNotValidException extends Exception {

	/**
	 * Constructors only forward to Exception; the no-argument form leaves both message and cause
	 * null.
	 */
	private static final long serialVersionUID = 2429461751637622136L;
	
	public NameNotValidException() {
	}

	/**
	 * 
	 * Constructor
	 * @param message description of exception
	 * @param cause cause of the occurred error or null
	 */
	public NameNotValidException (String message, Throwable cause) {
	        super(message, cause);
	} 
	/**
	 * 
	 * Constructor
	 * @param message description of exception
	 */
	public NameNotValidException (String message) {
	        super(message);
	} 
	/**
	 * 
	 * Constructor
	 * @param cause cause of the occurred error or null
	 */
	public NameNotValidException (Throwable cause) {
	        super(cause);
	} 

}
