/*
 * Checked exception signalling a failed Android for Work operation; its four constructors hand an
 * optional message and cause to Exception, letting callers wrap the underlying error.
 */
package com.dalvavio.mobilecontrol.server.commons.afw;

/**
 * Exception for failed Android for Work operations
 */
public class AFWOperationFailedException extends Exception {

    private static final long serialVersionUID = 3838720453321175007L;

    public AFWOperationFailedException() {
        super();
    }

    public AFWOperationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AFWOperationFailedException(String message) {
        super(message);
    }

    public AFWOperationFailedException(Throwable cause) {
        super(cause);
    }
}
