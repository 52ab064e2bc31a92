/*
 * Lets a checked failure pass through code that cannot declare it; the original is kept as the
 * cause.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.exception;

/**
 * Unchecked wrapper for a checked exception
 */
public class AppleVPPRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -2397256251506506883L;

    public AppleVPPRuntimeException(final Throwable e) {
        super(e);
    }
    
}
