/*
 * Checked exception for content that could not be parsed, with constructors for a message, a cause
 * or both. It is a separate type from java.text.ParseException despite the shared name.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

// Content could not be parsed.
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(final String message) {
        super(message);
    }

    public ParseException(final Throwable cause) {
        super(cause);
    }

    public ParseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
