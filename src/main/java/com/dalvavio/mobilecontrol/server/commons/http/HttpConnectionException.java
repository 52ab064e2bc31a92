package com.dalvavio.mobilecontrol.server.commons.http;

// An http connection could not be set up or used.
public class HttpConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers must catch or declare it; there is no cause-only constructor.
     */
    public HttpConnectionException(final String message) {
        super(message);
    }

    public HttpConnectionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
