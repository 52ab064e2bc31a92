/*
 * Checked exception for a failed decryption, made from a message, a cause or both, so callers must
 * declare or handle it.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

// Decrypting data failed.
public class DecryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public DecryptionException(final String message) {
        super(message);
    }

    public DecryptionException(final Throwable cause) {
        super(cause);
    }

    public DecryptionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
