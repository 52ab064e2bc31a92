/*
 * Unchecked exception that carries a message and the underlying cause, so callers need not declare
 * it.
 */
package com.dalvavio.mobilecontrol.server.commons.afw;

public class AfwUserDeleteFailedException extends RuntimeException {

    private static final long serialVersionUID = -7206324681268077009L;

    public AfwUserDeleteFailedException(String message, Throwable cause) {
        super(message, cause);
    }

}
