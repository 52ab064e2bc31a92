/*
 * Checked exception raised when an activation lock bypass request, URL, HTTP client or response
 * cannot be built or handled; every constructor passes its arguments unchanged to the matching
 * Exception constructor.
 */
package com.dalvavio.mobilecontrol.server.worker.albp;

/**
 * Thrown if request creation or webservice connection fails.
 * 
 */
public class ALBPConnectionException extends Exception {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -4410264437204774430L;

    public ALBPConnectionException() {
        super();
    }

    public ALBPConnectionException(String message) {
        super(message);
    }

    public ALBPConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ALBPConnectionException(Throwable cause) {
        super(cause);
    }

    /**
     * As defined by Throwable, the two flags decide whether suppressed exceptions are recorded and
     * whether the stack trace can be written.
     */
    public ALBPConnectionException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
