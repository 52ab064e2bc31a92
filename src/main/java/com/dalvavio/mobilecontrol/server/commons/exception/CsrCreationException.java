/*
 * Checked exception for failed CSR creation that holds only a message.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class CsrCreationException extends Exception {

	private static final long serialVersionUID = 2320558802921576467L;

	/**
	 * Shared default text that callers can use when logging.
	 */
	public static final String DEFAULT_CSR_CREATION_LOG_MESSAGE = "Could not create CSR";

	public CsrCreationException(final String message) {
		super(message);
	}
}
