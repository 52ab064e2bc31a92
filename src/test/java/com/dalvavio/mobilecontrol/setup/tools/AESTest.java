package com.dalvavio.mobilecontrol.setup.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class AESTest {

    private static final byte[] KEY = Utility.generateAesKey("1400000000000", "2f1d0c4e-license");
    private static final byte[] OTHER_KEY = Utility.generateAesKey("1500000000000", "2f1d0c4e-license");
    private static final byte[] CLEAR = "keystore-secret".getBytes(StandardCharsets.UTF_8);

    @Test
    void encodedRoundTrip() throws Exception {
        String stored = AES.encryptAndEncode(CLEAR, KEY);

        assertArrayEquals(CLEAR, AES.decodeAndDecrypt(stored, KEY));
    }

    @Test
    void serverReadsWhatSetupWrites() throws Exception {
        byte[] encrypted = AES.encrypt(CLEAR, KEY);

        assertEquals("_SMC_02", new String(encrypted, 0, 7, StandardCharsets.UTF_8));
        assertArrayEquals(CLEAR, com.dalvavio.mobilecontrol.server.commons.tools.aes.AES.decrypt(encrypted, KEY));
    }

    @Test
    void legacyDataIsReadWithTheLegacyIv() throws Exception {
        byte[] iv = Utility.getAesInitVector("2f1d0c4e-license");
        Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] legacy = cbc.doFinal(CLEAR);

        AES.setLegacyIV(iv);

        assertArrayEquals(CLEAR, AES.decrypt(legacy, KEY));
    }

    @Test
    void wrongKeyOrCorruptDataFails() throws Exception {
        byte[] encrypted = AES.encrypt(CLEAR, KEY);
        assertThrows(DecryptionException.class, () -> AES.decrypt(encrypted, OTHER_KEY));

        encrypted[encrypted.length - 1] ^= 1;
        assertThrows(DecryptionException.class, () -> AES.decrypt(encrypted, KEY));

        assertThrows(DecryptionException.class, () -> AES.decodeAndDecrypt("not base64!", KEY));
    }
}
