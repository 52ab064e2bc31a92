/*
 * Checked exception for failures while searching or looking up apps in the app store; its
 * constructors pass the message, cause and the suppression and stack-trace flags straight to
 * Exception and add no state.
 */
package com.dalvavio.mobilecontrol.server.commons.appsearch;

public class AppSearchException extends Exception {

	private static final long serialVersionUID = -3598756596031735492L;

	public AppSearchException() {
	}

	public AppSearchException(String message, Throwable cause,
		boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public AppSearchException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppSearchException(String message) {
		super(message);
	}

	public AppSearchException(Throwable cause) {
		super(cause);
	}

}
