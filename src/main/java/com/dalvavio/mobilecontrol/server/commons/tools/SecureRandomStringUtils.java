package com.dalvavio.mobilecontrol.server.commons.tools;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Random strings (passwords, tokens) drawn from a SecureRandom; same operations as
 * RandomStringUtils, which uses a non-secure source by default.
 */
public class SecureRandomStringUtils {

    private SecureRandomStringUtils() {
    }

    private static SecureRandom random() {
        return ManagedSecureRandom.getInstance();
    }

    // count characters of [a-zA-Z0-9]
    public static String randomAlphanumeric(final int count) {
        // With start and end both 0, RandomStringUtils picks the range itself, and the flags limit
        // it to letters and digits.
        return RandomStringUtils.random(count, 0, 0, true, true, null, random());
    }

    // count characters of [a-zA-Z]
    public static String randomAlphabetic(final int count) {
        return RandomStringUtils.random(count, 0, 0, true, false, null, random());
    }

    // count characters of [0-9]
    public static String randomNumeric(final int count) {
        return RandomStringUtils.random(count, 0, 0, false, true, null, random());
    }

    // count characters taken from the given characters
    public static String random(final int count, final char... chars) {
        // Chars are drawn from the whole array. An empty array or a negative count throws
        // IllegalArgumentException; a count of 0 gives "".
        return RandomStringUtils.random(count, 0, chars.length, false, false, chars, random());
    }

    // count letters and/or digits
    public static String random(final int count, final boolean letters, final boolean numbers) {
        // If both flags are false, characters come from the whole Unicode range, not only letters
        // and digits.
        return RandomStringUtils.random(count, 0, 0, letters, numbers, null, random());
    }
}
