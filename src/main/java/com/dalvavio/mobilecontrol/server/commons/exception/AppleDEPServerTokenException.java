/*
 * Checked exception for Apple DEP server token failures, built from a message with or without a
 * cause.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class AppleDEPServerTokenException extends Exception {
	private static final long serialVersionUID = 1903067877875138094L;

	public AppleDEPServerTokenException(String string, Throwable e) {
		super(string, e);
	}

	public AppleDEPServerTokenException(String string) {
		super(string);
	}
}
