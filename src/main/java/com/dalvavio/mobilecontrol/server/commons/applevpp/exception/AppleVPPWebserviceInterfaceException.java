/*
 * Three constructors let callers raise it bare, with a message, or with a message and an
 * underlying cause that is kept for the stack trace.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.exception;

/**
 * <p>Exception for failures in the Apple VPP web service interface.</p>
 *
 */
public class AppleVPPWebserviceInterfaceException extends Exception {

    private static final long serialVersionUID = 6184168790268651901L;

    public AppleVPPWebserviceInterfaceException() {
        super();
    }

    public AppleVPPWebserviceInterfaceException(final String message) {
        super(message);
    }

    public AppleVPPWebserviceInterfaceException(final String message, final Throwable t) {
        super(message, t);
    }

}
