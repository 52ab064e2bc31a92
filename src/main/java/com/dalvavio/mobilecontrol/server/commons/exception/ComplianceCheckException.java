/*
 * Checked exception for failures during a compliance check, with empty, message, cause, and
 * message-with-cause constructors.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class ComplianceCheckException extends Exception {
    private static final long serialVersionUID = -2785436758283375991L;

    public ComplianceCheckException() {
        super();
    }

    public ComplianceCheckException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ComplianceCheckException(final String message) {
        super(message);
    }

    public ComplianceCheckException(final Throwable cause) {
        super(cause);
    }
}
