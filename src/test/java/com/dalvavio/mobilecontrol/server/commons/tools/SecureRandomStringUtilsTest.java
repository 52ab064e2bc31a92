package com.dalvavio.mobilecontrol.server.commons.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SecureRandomStringUtilsTest {

    @Test
    void stringsHaveLengthAndCharacterClass() {
        assertTrue(SecureRandomStringUtils.randomAlphanumeric(32).matches("[a-zA-Z0-9]{32}"));
        assertTrue(SecureRandomStringUtils.randomAlphabetic(10).matches("[a-zA-Z]{10}"));
        assertTrue(SecureRandomStringUtils.randomNumeric(6).matches("[0-9]{6}"));
        assertTrue(SecureRandomStringUtils.random(50, 'x', 'y').matches("[xy]{50}"));
        assertTrue(SecureRandomStringUtils.random(20, true, false).matches("[a-zA-Z]{20}"));
    }
}
