package com.dalvavio.mobilecontrol.server.commons.wim;

/**
 * Thrown when the enrollment image (.wim) can not be built.
 */
public class WIMEnrollmentBakeryException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps only a cause; the message becomes the cause's toString().
     */
    public WIMEnrollmentBakeryException(final Throwable cause) {
        super(cause);
    }
}
