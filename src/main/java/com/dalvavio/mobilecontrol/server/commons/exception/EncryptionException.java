/*
 * Checked exception for a failed encryption. Both constructors require a cause, and one also takes
 * a message.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

// Encrypting data failed.
public class EncryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncryptionException(final Throwable cause) {
        super(cause);
    }

    public EncryptionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
