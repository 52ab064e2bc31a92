/*
 * Checked exception for certificate parsing failures, with the usual constructors plus the full
 * Throwable form.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class CertToolsParseException extends Exception {
    private static final long serialVersionUID = 8700750993139479778L;

    public CertToolsParseException() {
        super();
    }

    /**
     * Passing false for writableStackTrace skips capturing the stack trace. Passing false for
     * enableSuppression makes addSuppressed calls have no effect.
     */
    public CertToolsParseException(final String message,
                                   final Throwable cause,
                                   final boolean enableSuppression,
                                   final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public CertToolsParseException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public CertToolsParseException(final String message) {
        super(message);
    }

    public CertToolsParseException(final Throwable cause) {
        super(cause);
    }
}
