/*
 * Unchecked exception for a device with no user. Because of the rollback = true annotation, when
 * thrown from an EJB it reaches the caller unwrapped, not as an EJBException, and marks the
 * transaction for rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true) 
public class DeviceHasNoUserException extends RuntimeException {
	private static final long serialVersionUID = 3813642362989060427L;

	public DeviceHasNoUserException() {
		super();
	}

	public DeviceHasNoUserException(final String message) {
		super(message);
	}

	public DeviceHasNoUserException(final Throwable cause) {
		super(cause);
	}

	public DeviceHasNoUserException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Full Throwable form; false flags turn off suppression or stack trace capture.
	 */
	public DeviceHasNoUserException(final String message, final Throwable cause, final boolean enableSuppression,
			final boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
