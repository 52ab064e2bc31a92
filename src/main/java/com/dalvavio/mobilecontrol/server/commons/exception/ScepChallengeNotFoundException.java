package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * 
 * Exception is thrown if the SCEP challenge is missing.
 * 
 *
 */
public class ScepChallengeNotFoundException extends Exception {

	private static final long serialVersionUID = 4977671739021792271L;
	
	/**
	 * Constructors only forward to Exception; the no-argument form leaves both message and cause
	 * null.
	 */
	public ScepChallengeNotFoundException() {
	}

	/**
	 * 
	 * Constructor
	 * @param message desciption of exception
	 * @param cause cause of the occurred error or null
	 */
	public ScepChallengeNotFoundException (String message, Throwable cause) {
	        super(message, cause);
	} 
	/**
	 * 
	 * Constructor
	 * @param message description of exception
	 */
	public ScepChallengeNotFoundException (String message) {
	        super(message);
	} 
	/**
	 * 
	 * Constructor
	 * @param cause cause of the occurred error or null
	 */
	public ScepChallengeNotFoundException (Throwable cause) {
	        super(cause);
	} 

}
