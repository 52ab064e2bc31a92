package com.dalvavio.mobilecontrol.setup.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AESTest {

    private static final byte[] KEY = Utility.generateAesKey("1400000000000", "2f1d0c4e-license");
    private static final byte[] OTHER_KEY = Utility.generateAesKey("1500000000000", "2f1d0c4e-license");
    private static final byte[] CLEAR = "keystore-secret".getBytes(StandardCharsets.UTF_8);

    @Test
    void serverReadsWhatSetupWrites() throws Exception {
        byte[] encrypted = AES.encrypt(CLEAR, KEY);

        assertEquals("_SMC_02", new String(encrypted, 0, 7, StandardCharsets.UTF_8));
        assertArrayEquals(CLEAR, com.dalvavio.mobilecontrol.server.commons.tools.aes.AES.decrypt(encrypted, KEY));
    }

}
