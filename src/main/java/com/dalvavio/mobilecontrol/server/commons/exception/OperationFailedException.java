/*
 * Checked exception for an operation that could not complete, made from either a message or a
 * cause but not both.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

// An operation could not be completed.
public class OperationFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationFailedException(final String message) {
        super(message);
    }

    public OperationFailedException(final Throwable cause) {
        super(cause);
    }
}
