/*
 * Checked exception for failures while checking a single compliance criterion, with empty,
 * message, cause, and message-with-cause constructors.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class ComplianceCriterionCheckException extends Exception {
	private static final long serialVersionUID = 9096365307486945963L;

	public ComplianceCriterionCheckException() {
		super();
	}

	public ComplianceCriterionCheckException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ComplianceCriterionCheckException(final String message) {
		super(message);
	}

	public ComplianceCriterionCheckException(final Throwable cause) {
		super(cause);
	}
}
