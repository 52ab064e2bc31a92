/*
 * Checked exception for enrollment failures; each constructor passes its message and/or cause
 * straight to Exception.
 */
package com.dalvavio.mobilecontrol.server.wpenrollmentapi;

public class WinPhoneEnrollmentException extends Exception {

	private static final long serialVersionUID = 6376803795703578651L;

	public WinPhoneEnrollmentException() {
		super();
	}
	
	public WinPhoneEnrollmentException(String message, Throwable cause) {
		super(message, cause);
	}

	public WinPhoneEnrollmentException(String message) {
		super(message);
	}

	public WinPhoneEnrollmentException(Throwable cause) {
		super(cause);
	}
}
