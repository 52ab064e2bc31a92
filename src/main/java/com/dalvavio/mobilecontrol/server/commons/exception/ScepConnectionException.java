package com.dalvavio.mobilecontrol.server.commons.exception;

public class ScepConnectionException extends Exception {

	private static final long serialVersionUID = 5264368007693620906L;
	
	/**
	 * Constructors only forward to Exception; the no-argument form leaves both message and cause
	 * null.
	 */
	public ScepConnectionException() {
	}

	/**
	 * 
	 * Constructor
	 * @param message description of exception
	 * @param cause cause of the occurred error or null
	 */
	public ScepConnectionException (String message, Throwable cause) {
	        super(message, cause);
	} 
	/**
	 * 
	 * Constructor
	 * @param message description of exception
	 */
	public ScepConnectionException (String message) {
	        super(message);
	} 
	/**
	 * 
	 * Constructor
	 * @param cause cause of the occurred error
	 */
	public ScepConnectionException (Throwable cause) {
	        super(cause);
	} 

}
