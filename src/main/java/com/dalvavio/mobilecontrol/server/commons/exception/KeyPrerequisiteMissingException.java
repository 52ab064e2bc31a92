/*
 * Unchecked exception whose only constructor wraps a cause, with no message of its own.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

public class KeyPrerequisiteMissingException extends RuntimeException {

    private static final long serialVersionUID = -8474837004732015033L;

    public KeyPrerequisiteMissingException(final Throwable e) {
        super(e);
    }
}
