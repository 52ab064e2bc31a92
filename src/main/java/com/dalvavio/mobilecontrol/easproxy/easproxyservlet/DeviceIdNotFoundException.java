/*
 * Checked exception carrying an optional message and cause, whose four constructors pass straight
 * through to the matching Exception constructors.
 */
package com.dalvavio.mobilecontrol.easproxy.easproxyservlet;

public class DeviceIdNotFoundException extends Exception {

	private static final long serialVersionUID = -6102317063067798997L;

	public DeviceIdNotFoundException() {
		super();
	}

	public DeviceIdNotFoundException(java.lang.String message, java.lang.Throwable cause) {
		super(message, cause);
	}

	public DeviceIdNotFoundException(java.lang.String message) {
		super(message);
	}
	public DeviceIdNotFoundException(java.lang.Throwable cause) {
		super(cause);
	}
}
