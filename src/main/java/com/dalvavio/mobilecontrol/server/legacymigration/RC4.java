package com.dalvavio.mobilecontrol.server.legacymigration;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * RC4 stream cipher (ARCFOUR). The legacy server stored some device property values RC4-encrypted
 * and Base64-encoded; decryptValue reads them back with the key named by the system property
 * KEY_PROPERTY. One instance is one key stream: successive crypt calls continue it.
 */
public class RC4 {

    private static final Logger LOGGER = Logger.getLogger(RC4.class);

    public static final String KEY_PROPERTY = "legacymigration.rc4.key";

    private final int[] state = new int[256];

    private int i;

    private int j;

    /**
     * Key scheduling: state starts as the identity permutation 0..255 and the key bytes, repeated
     * as often as needed, shuffle it. An empty key throws ArithmeticException from n % 0.
     */
    public RC4(byte[] key) {
        for (int n = 0; n < 256; n++) {
            state[n] = n;
        }
        int k = 0;
        for (int n = 0; n < 256; n++) {
            // & 0xff turns the signed Java byte into 0..255 and keeps k a valid index into state.
            k = (k + state[n] + (key[n % key.length] & 0xff)) & 0xff;
            swap(n, k);
        }
    }

    /**
     * XORs the data with the next bytes of the key stream; the same call encrypts and decrypts.
     */
    public byte[] crypt(byte[] data) {
        byte[] result = new byte[data.length];
        for (int n = 0; n < data.length; n++) {
            // i and j carry over between calls, so data split across several crypt calls gives the
            // same bytes as one call on the whole.
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            swap(i, j);
            result[n] = (byte) (data[n] ^ state[(state[i] + state[j]) & 0xff]);
        }
        return result;
    }

    private void swap(int a, int b) {
        int tmp = state[a];
        state[a] = state[b];
        state[b] = tmp;
    }

    /**
     * Decrypts a Base64-encoded RC4 value of the legacy server to its UTF-8 text. Returns null for
     * a null value, and when no key is configured.
     */
    public static String decryptValue(String value) {
        if (value == null) {
            return null;
        }
        String key = System.getProperty(KEY_PROPERTY);
        if (StringUtils.isEmpty(key)) {
            LOGGER.warn("could not decrypt legacy value, system property " + KEY_PROPERTY + " is not set");
            return null;
        }
        // A new instance for each value, so every value is decrypted from the start of the key
        // stream.
        byte[] plain = new RC4(key.getBytes(StandardCharsets.UTF_8)).crypt(Base64.decodeBase64(value));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
