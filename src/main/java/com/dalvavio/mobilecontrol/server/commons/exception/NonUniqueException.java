/*
 * Unchecked EJB application exception for a uniqueness conflict. The container delivers it
 * unwrapped and rolls back the current transaction.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

// An object with the same unique attributes already exists.
@ApplicationException(rollback = true)
public class NonUniqueException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NonUniqueException(final String message) {
        super(message);
    }

    public NonUniqueException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
