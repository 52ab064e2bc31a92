package com.dalvavio.mobilecontrol.server.commons.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UnicodeReaderTest {

    private static String read(byte[] data) throws IOException {
        try (BufferedReader reader = new BufferedReader(new UnicodeReader(new ByteArrayInputStream(data), "UTF-8"))) {
            return reader.readLine();
        }
    }

    @Test
    void skipsBomAndUsesItsEncoding() throws IOException {
        byte[] utf8 = "name;ä".getBytes(StandardCharsets.UTF_8);
        byte[] withUtf8Bom = new byte[utf8.length + 3];
        withUtf8Bom[0] = (byte) 0xEF;
        withUtf8Bom[1] = (byte) 0xBB;
        withUtf8Bom[2] = (byte) 0xBF;
        System.arraycopy(utf8, 0, withUtf8Bom, 3, utf8.length);
        assertEquals("name;ä", read(withUtf8Bom));

        byte[] utf16le = "name;ä".getBytes(StandardCharsets.UTF_16LE);
        byte[] withUtf16Bom = new byte[utf16le.length + 2];
        withUtf16Bom[0] = (byte) 0xFF;
        withUtf16Bom[1] = (byte) 0xFE;
        System.arraycopy(utf16le, 0, withUtf16Bom, 2, utf16le.length);
        assertEquals("name;ä", read(withUtf16Bom));
    }

    @Test
    void withoutBomUsesDefaultEncoding() throws IOException {
        assertEquals("ab", read("ab".getBytes(StandardCharsets.UTF_8)));
    }
}
