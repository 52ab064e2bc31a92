package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * Exception thrown if a user is not allowed to execute a specific
 * operation. This exception is thrown on:
 * <PRE>
 * <ul>
 * <li>trying to log in with an incorrect password</li>
 * <li>trying to log in with a deactivated account</li>
 * <li>trying to access data without required permissions</li>
 * </ul>
 * </PRE>
 * Subclasses of this class can be used to better describe the cause of the
 * exception.
 *
 */
public class NotAuthorizedException extends Exception {

	/**
	 * Only a message, or a message and cause, can be given; there is no no-argument constructor.
	 */
	private static final long serialVersionUID = 1761377425556835355L;

	public NotAuthorizedException(String message, Throwable t) {
		super(message,t);
	}

	public NotAuthorizedException(String message) {
		super(message);
	}

}
