/*
 * Checked exception from AES decryption: it either wraps the failing cause or, without a cause,
 * reports an unknown _SMC_ version header.
 */
package com.dalvavio.mobilecontrol.setup.tools;

// Decrypting a stored value failed.
public class DecryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public DecryptionException(final String message) {
        super(message);
    }

    public DecryptionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
