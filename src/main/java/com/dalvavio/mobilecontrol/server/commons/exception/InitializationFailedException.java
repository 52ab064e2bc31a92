/*
 * Unchecked exception whose only constructor wraps a MalformedURLException, so only URL errors can
 * be its cause.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import java.net.MalformedURLException;

public class InitializationFailedException extends RuntimeException {

	private static final long serialVersionUID = 7095904879393606153L;

	public InitializationFailedException(final MalformedURLException e) {
		super(e);
	}
}
