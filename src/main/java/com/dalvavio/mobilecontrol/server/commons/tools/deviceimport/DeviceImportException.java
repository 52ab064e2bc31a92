/*
 * Checked exception for a failed device import; the parser throws it with a message and the
 * IOException as cause when the input cannot be read.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.deviceimport;

public class DeviceImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeviceImportException() {
		super();
	}

	public DeviceImportException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeviceImportException(String message) {
		super(message);
	}

	public DeviceImportException(Throwable cause) {
		super(cause);
	}

}
