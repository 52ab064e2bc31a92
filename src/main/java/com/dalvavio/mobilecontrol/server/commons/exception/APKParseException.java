/*
 * Checked exception for failures while parsing an APK package; it wraps a message, a cause or
 * both, and answers false to shallBeSentViaMail.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class APKParseException extends Exception {
	private static final long serialVersionUID = 5431486638805994050L;

	public APKParseException() {
		super();
	}

	public APKParseException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public APKParseException(final String message) {
		super(message);
	}

	public APKParseException(final Throwable cause) {
		super(cause);
	}

	protected boolean shallBeSentViaMail() {
		// Always false for this type; subclasses may override it.
		return false;
	}
}
