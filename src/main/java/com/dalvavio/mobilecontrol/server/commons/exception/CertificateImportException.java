/*
 * Checked exception for failed certificate imports, with empty, message, cause, and
 * message-with-cause constructors.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class CertificateImportException extends Exception {

	private static final long serialVersionUID = 6481061910047725558L;

	public CertificateImportException() {
		super();
	}

	public CertificateImportException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public CertificateImportException(final String message) {
		super(message);
	}

	public CertificateImportException(final Throwable cause) {
		super(cause);
	}
}
