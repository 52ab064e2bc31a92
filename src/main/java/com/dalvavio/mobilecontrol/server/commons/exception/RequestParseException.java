/*
 * Checked exception for a client request that could not be parsed, made from a message, with the
 * underlying cause as an option.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

// A client request could not be parsed.
public class RequestParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestParseException(final String message) {
        super(message);
    }

    public RequestParseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
