package com.dalvavio.mobilecontrol.server.commons.windowsapp;

/**
 * Thrown when the app data of a Microsoft Store link can not be retrieved.
 */
public class WindowsAppSearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public WindowsAppSearchException(String message) {
		super(message);
	}

	/**
	 * Keeps the I/O or parse failure as the cause.
	 */
	public WindowsAppSearchException(String message, Throwable cause) {
		super(message, cause);
	}
}
