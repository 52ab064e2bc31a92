/*
 * A checked exception whose cause, when given, is restricted to GeneralSecurityException, so it
 * wraps only security-API failures.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import java.security.GeneralSecurityException;

public class PrivateKeyNotFoundException extends Exception {
    private static final long serialVersionUID = -3366749279168122572L;

    public PrivateKeyNotFoundException(String message) {
        super(message);
    }

    public PrivateKeyNotFoundException(String message, GeneralSecurityException e) {
        super(message, e);
    }
}
