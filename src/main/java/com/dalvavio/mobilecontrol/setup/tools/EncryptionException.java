/*
 * Checked exception that AES encryption throws, always built with the underlying failure as its
 * cause.
 */
package com.dalvavio.mobilecontrol.setup.tools;

// Encrypting a value failed.
public class EncryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncryptionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
