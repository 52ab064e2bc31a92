/*
 * Unchecked wrapper that requires both a message and a cause when rethrowing an external service
 * failure.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class ExternalServiceExceptionWrapper extends RuntimeException {

	private static final long serialVersionUID = -211234014014068253L;

	public ExternalServiceExceptionWrapper(final String message, final Throwable cause) {
		super(message, cause);
	}
}
