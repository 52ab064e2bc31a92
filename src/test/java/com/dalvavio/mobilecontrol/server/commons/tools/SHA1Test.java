package com.dalvavio.mobilecontrol.server.commons.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;

class SHA1Test {

    @Test
    void digestOfAbc() {
        SHA1 sha = new SHA1();
        sha.update("abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.encodeHexString(sha.digest()));
    }
}
