/*
 * Checked exception for an attempt to reference an object the principal may not access. It offers
 * empty, message, cause, and message-with-cause constructors.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * Thrown if principal is trying to reference a non accessible object.
 *
 *
 */

public class IllegalObjectAccessException extends Exception {

	private static final long serialVersionUID = 2678758213002530070L;

	public IllegalObjectAccessException() {
		super();
	}

	/**
	 * Keeps the original cause, so the stack trace leading to the denied lookup is not lost.
	 */
	public IllegalObjectAccessException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public IllegalObjectAccessException(final String message) {
		super(message);
	}

	public IllegalObjectAccessException(final Throwable cause) {
		super(cause);
	}

}
