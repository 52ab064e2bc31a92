package com.dalvavio.mobilecontrol.server.commons.exception;

import javax.ejb.ApplicationException;

// Requested object does not exist (or is not visible to the requesting customer).
@ApplicationException(rollback = false)
public class ObjectNotFoundException extends RuntimeException {

    /**
     * With rollback = false the transaction is not marked for rollback, so a caller may catch this
     * and still commit.
     */
    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException() {
        super();
    }

    public ObjectNotFoundException(final String message) {
        super(message);
    }

    public ObjectNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
