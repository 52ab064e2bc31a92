/*
 * Unchecked exception that, as an EJB application exception with rollback set, reaches the client
 * unwrapped and marks the current container transaction for rollback.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

// Entity was modified by another transaction in the meantime.
@ApplicationException(rollback = true)
public class ConcurrentModificationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConcurrentModificationException(final String message) {
        super(message);
    }

    public ConcurrentModificationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
