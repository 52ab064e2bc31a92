package com.dalvavio.mobilecontrol.server.legacymigration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;

class RC4Test {

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void knownAnswerVectors() throws Exception {
        assertArrayEquals(Hex.decodeHex("bbf316e8d940af0ad3"), new RC4(ascii("Key")).crypt(ascii("Plaintext")));
        assertArrayEquals(Hex.decodeHex("1021bf0420"), new RC4(ascii("Wiki")).crypt(ascii("pedia")));
        assertArrayEquals(Hex.decodeHex("45a01f645fc35b383552544b9bf5"), new RC4(ascii("Secret")).crypt(ascii("Attack at dawn")));
    }

    @Test
    void keyStreamContinuesAcrossCallsAndDecryptsWithTheSameKey() {
        RC4 split = new RC4(ascii("Key"));
        byte[] first = split.crypt(ascii("Plain"));
        byte[] second = split.crypt(ascii("text"));
        byte[] whole = new RC4(ascii("Key")).crypt(ascii("Plaintext"));
        assertArrayEquals(whole, concat(first, second));

        assertArrayEquals(ascii("Plaintext"), new RC4(ascii("Key")).crypt(whole));
    }

    @Test
    void decryptValueUsesTheConfiguredKey() {
        String stored = Base64.encodeBase64String(new RC4(ascii("legacy-key")).crypt("pässword".getBytes(StandardCharsets.UTF_8)));
        String previous = System.getProperty(RC4.KEY_PROPERTY);
        try {
            System.setProperty(RC4.KEY_PROPERTY, "legacy-key");
            assertEquals("pässword", RC4.decryptValue(stored));
            assertNull(RC4.decryptValue(null));

            System.clearProperty(RC4.KEY_PROPERTY);
            assertNull(RC4.decryptValue(stored));
        } finally {
            if (previous != null) {
                System.setProperty(RC4.KEY_PROPERTY, previous);
            }
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
