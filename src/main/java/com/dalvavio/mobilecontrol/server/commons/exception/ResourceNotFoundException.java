/*
 * Checked exception whose only constructor needs both a message and a cause.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

// A resource is not known.
public class ResourceNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
