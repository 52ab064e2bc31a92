package com.dalvavio.mobilecontrol.server.commons.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CommonUtilitiesTest {

    @Test
    void snakeCaseToCamelCase() {
        assertEquals("someEnumName", CommonUtilities.snakeCaseToCamelCase("SOME_ENUM_NAME"));
        assertEquals("single", CommonUtilities.snakeCaseToCamelCase("SINGLE"));
    }

    @Test
    void clearArraysWipesContent() {
        byte[] bytes = {1, 2, 3};
        char[] chars = {'a', 'b'};
        CommonUtilities.clearByteArrays(bytes, null);
        CommonUtilities.clearCharArrays(chars);
        assertArrayEquals(new byte[3], bytes);
        assertArrayEquals(new char[2], chars);
    }

    @Test
    void charsAndBytesRoundTrip() throws Exception {
        char[] chars = "pässwort".toCharArray();
        byte[] bytes = CommonUtilities.charsToBytes(chars, StandardCharsets.UTF_8);
        assertArrayEquals("pässwort".getBytes(StandardCharsets.UTF_8), bytes);
        assertArrayEquals(chars, CommonUtilities.bytesToChar(bytes, StandardCharsets.UTF_8));
        assertThrows(CharacterCodingException.class,
                () -> CommonUtilities.bytesToChar(new byte[] {(byte) 0xC3, (byte) 0x28}, StandardCharsets.UTF_8));
    }

    @Test
    void isValidGuid() {
        assertTrue(CommonUtilities.isValidGuid("0f8fad5b-d9cb-469f-a165-70867728950e"));
        assertFalse(CommonUtilities.isValidGuid("0f8fad5b-d9cb-469f-a165-70867728950"));
        assertFalse(CommonUtilities.isValidGuid(null));
    }

    @Test
    void containsInvalidCharacters() {
        assertEquals("\\", CommonUtilities.containsInvalidCharacters("acme\\corp"));
        assertNull(CommonUtilities.containsInvalidCharacters("acme corp"));
    }
}
