package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * Generic exception thrown by the http license activator.
 *
 */

public class HttpLicenseActivatorException extends Exception {
	/**
	 * Checked exception for license activation errors.
	 */
	private static final long serialVersionUID = -7496673855962471195L;

	public HttpLicenseActivatorException() {
		super();
	}

	public HttpLicenseActivatorException(final String message) {
		super(message);
	}

	public HttpLicenseActivatorException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public HttpLicenseActivatorException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Returns true, so this exception is sent via mail.
	 */
	protected boolean shallBeSentViaMail() {
		return true;
	}
}
