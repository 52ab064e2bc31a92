/*
 * Checked exception used to signal that a compliance check is already in progress. It offers
 * empty, message, cause, and message-with-cause constructors.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class ComplianceCheckInProgressException extends Exception {

    private static final long serialVersionUID = 4455634768842352660L;

    public ComplianceCheckInProgressException() {
        super();
    }

    public ComplianceCheckInProgressException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ComplianceCheckInProgressException(final String message) {
        super(message);
    }

    public ComplianceCheckInProgressException(final Throwable cause) {
        super(cause);
    }
}
