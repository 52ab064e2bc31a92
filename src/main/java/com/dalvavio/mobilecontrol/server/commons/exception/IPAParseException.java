/*
 * Checked exception for failures while parsing an IPA package; it wraps a message, a cause or
 * both, and answers false to shallBeSentViaMail.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class IPAParseException extends Exception {
	private static final long serialVersionUID = 5431486638805994050L;

	public IPAParseException() {
		super();
	}

	public IPAParseException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public IPAParseException(final String message) {
		super(message);
	}

	public IPAParseException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Always false for this type; subclasses may override it.
	 */
	protected boolean shallBeSentViaMail() {
		return false;
	}
}
