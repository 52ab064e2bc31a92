package com.dalvavio.mobilecontrol.server.commons.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// SHA-1 digest over the bytes passed to update.
public class SHA1 {

    /**
     * MessageDigest is not thread-safe, so use one instance per digest computation.
     */
    private final MessageDigest messageDigest;

    public SHA1() {
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // Unchecked, since every Java platform must provide SHA-1.
            throw new IllegalStateException("SHA-1 not available", e);
        }
    }

    public void update(byte[] data) {
        messageDigest.update(data);
    }

    // the digest of all bytes passed so far; resets the digest
    public byte[] digest() {
        return messageDigest.digest();
    }
}
