/*
 * Checked exception for a failure with no more specific type, made from a message, with a cause as
 * an option.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

// Failure with no more specific cause.
public class UnknownException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownException(final String message) {
        super(message);
    }

    public UnknownException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
