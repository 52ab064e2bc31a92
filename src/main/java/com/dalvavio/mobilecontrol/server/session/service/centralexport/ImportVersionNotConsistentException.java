/*
 * Unchecked exception holding only a caller-supplied message; as a RuntimeException it needs no
 * throws clause.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

public class ImportVersionNotConsistentException extends RuntimeException {
    private static final long serialVersionUID = 4646976415014164852L;

    public ImportVersionNotConsistentException (String message) {
        super(message);
    }
}
