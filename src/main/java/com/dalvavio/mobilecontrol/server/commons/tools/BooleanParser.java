package com.dalvavio.mobilecontrol.server.commons.tools;

/**
 * Helper class to easily parse boolean values. You are allowed to use 0 for false and 1 for true,
 * so you have to use some functions of this class.
 */
public class BooleanParser {

    /**
     * Flags are stored as the integers 0 and 1. Only exactly 1 means true.
     */
    private static final int INT_VALUE_0 = 0;
    private static final int INT_VALUE_1 = 1;

    public static final String STRING_VALUE_0 = "0";
    public static final String STRING_VALUE_1 = "1";

    public static final String STRING_VALUE_TRUE = "true";
    public static final String STRING_VALUE_FALSE = "false";

    private BooleanParser() {
    }

    /**
     * checks if the Integer is 1. The false case is checked, to ensure that null equals false.
     *
     * @param value
     *            1 or 0
     * @return true if and only if value is 1 else false
     */
    public static boolean isValueTrue(final Integer value) {
        if (value == null) {
            return false;
        }
        // Any value other than 1, such as 2 or -1, reads as false.
        return value == INT_VALUE_1;
    }

    /**
     * checks if the Integer is 1. The false case is checked, to ensure that null equals false or defaultValue.
     *
     * @param value
     *            1 or 0
     * @return true if and only if value is 1 else false, defaultValue if value is null
     */
    public static boolean isValueTrue(final Integer value, final boolean defaultValue) {
        if (value == null) {
            // Only null falls back to the default. A 0 is still false.
            return defaultValue;
        }
        return value == INT_VALUE_1;
    }

    /**
     * Returns whether the given string is true, taking into account the "1" and "true" syntax.
     */
    public static boolean isValueTrue(final String value) {
        if (value == null) {
            return false;
        }
        // "1" must match exactly, while "true" ignores case. " 1", "yes" and "TRUE " are all
        // false.
        return STRING_VALUE_1.equals(value) || STRING_VALUE_TRUE.equalsIgnoreCase(value);
    }

    /**
     * Returns whether the given string is true, taking into account the "1" and "true" syntax. Returns
     * defaultValue in case of null.
     */
    public static boolean isValueTrueOrDefault(final String value, final boolean defaultValue) {
        if (value == null) {
            // Unlike isValueTrue(String), null yields the caller's default instead of false.
            return defaultValue;
        }
        return STRING_VALUE_1.equals(value) || STRING_VALUE_TRUE.equalsIgnoreCase(value);
    }

    /**
     * returns int 1 if the condition is true else 0. The false case is checked, to ensure that null
     * equals false.
     *
     * @param value
     *            true or false
     * @return 1 if and only if condition is true else 0
     */
    public static int parseInt(final Boolean value) {
        // null is treated as false, so the result is always 0 or 1.
        if (value == null || !value) {
            return INT_VALUE_0;
        }
        return INT_VALUE_1;
    }

    /**
     * returns string "1" if the condition is true else "0". The false case is checked, to ensure that
     * null equals false.
     *
     * @param value
     *            true or false
     * @return "1" if and only if condition is true else "0"
     */
    public static String parseStringNumber(final Boolean value) {
        // null maps to "0", matching what isValueTrue(String) reads back as false.
        if (value == null || !value) {
            return STRING_VALUE_0;
        }
        return STRING_VALUE_1;
    }

    /**
     * returns string "true" if the condition is true else "false". The false case is checked, to ensure
     * that null equals false.
     *
     * @param value
     *            true or false
     * @return "true" if and only if condition is true else "false"
     */
    public static String parseStringText(final Boolean value) {
        // The output round-trips through isValueTrue(String).
        if (value == null || !value) {
            return STRING_VALUE_FALSE;
        }
        return STRING_VALUE_TRUE;
    }
}
