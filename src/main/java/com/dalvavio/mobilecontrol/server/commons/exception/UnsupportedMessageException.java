/*
 * An unchecked exception, so code that raises it needs no throws clause and callers need not catch
 * it.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

/**
 * An exception for unsupported messages.
 *
 */
public class UnsupportedMessageException extends RuntimeException {

	private static final long serialVersionUID = -7929438421401201872L;

	public UnsupportedMessageException() {
		super();
	}

	public UnsupportedMessageException(String message) {
		super(message);
	}
}
