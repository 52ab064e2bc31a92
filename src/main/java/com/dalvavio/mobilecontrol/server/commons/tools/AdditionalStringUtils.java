package com.dalvavio.mobilecontrol.server.commons.tools;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.owasp.html.HtmlChangeListener;
import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;

public class AdditionalStringUtils {

    /**
     * the strict policy factory.
     */
    public static final PolicyFactory STRICT_POLICY;

    /**
     * the pretty policy factory.
     */
    public static final PolicyFactory PRETTY_POLICY;

    /**
     * Default max length of 100 characters when using abbreviation when printing values.
     */
    public static final int MAX_LENGTH_ABBREVIATE = 100;

    static {
        STRICT_POLICY = Sanitizers.FORMATTING;

        PRETTY_POLICY = Sanitizers.BLOCKS
                .and(Sanitizers.FORMATTING)
                .and(Sanitizers.LINKS)
                .and(Sanitizers.STYLES)
                .and(Sanitizers.TABLES);
    }

    /**
     * additional unallowed contents not protected by the library
     */
    public static final List<String> CUSTOM_UNALLOWED = Collections.unmodifiableList(
            Arrays.asList("<!--", "</label>"));

    /**
     * property smc.preventobfuscation if true obfuscate returns str.
     */
    public static final boolean PREVENT_OBFUSCATION = BooleanParser.isValueTrue(
            System.getProperty("smc.preventobfuscation"));

    /** Private Constructor. */
    private AdditionalStringUtils() {
    }

    /**
     * Converts the given byte array into an HEX String<br/>
     *
     * If byteToHexStr(hexStringToByteArray(String))) will not be the same like the input String, than there was some
     * corrupted data in it.
     *
     * @param buf
     *            the byte array
     * @return the hex string
     */
    public static String byteToHexStr(final byte[] buf) {
        final StringBuilder sb = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            int h = (buf[i] & 0xF0) >> 4;
            int l = buf[i] & 0x0F;
            sb.append((char) (h > 9 ? 'a' + h - 10 : '0' + h));
            sb.append((char) (l > 9 ? 'a' + l - 10 : '0' + l));
        }
        return sb.toString();
    }

    /**
     * Converts the given hex string into an byte array<br/>
     *
     * If byteToHexStr(hexStringToByteArray(String))) will not be the same like the input String, than there was some
     * corrupted data in it.
     *
     * @param s
     *            source string
     * @return a byte array representing the string
     */
    public static byte[] hexStringToByteArray(final String s) {
        final byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

    /**
     * Removes all characters outside the Basic Multilingual Plane, i.e. all characters that need four bytes in UTF-8.
     *
     * @param input
     *            input string
     * @return filtered output
     */
    public static String removeFourByteUTF8Characters(final String input) {
        return input.replaceAll("[^\\u0000-\\uFFFF]", "");
    }

    /**
     * Generates a new random String containing lower case characters and digits
     *
     * @param length
     *            the length of the string to be generated
     * @return string containing lower case characters and digits with given length
     */
    public static String generateRandomStringOfLowerCaseLettersAndDigits(final int length) {
        final StringBuilder stringBuilder = new StringBuilder(length);
        final SecureRandom secureRandom = ManagedSecureRandom.getInstance();
        final char[] letters = "abcdefghijklmnopqrstuvwxyz123456789".toCharArray();

        for (int i = 0; i < length; ++i) {
            final int index = secureRandom.nextInt(letters.length);
            stringBuilder.append(letters[index]);
        }

        return stringBuilder.toString();
    }

    /**
     *
     * replaces all occurrences in a StringBuilder.
     *
     * @param sb
     *            the builder to modify
     * @param placeholder
     *            the text to be replaced
     * @param value
     *            the replacement text
     */
    public static void replaceAll(final StringBuilder sb, final String placeholder, final String value) {
        int index = sb.indexOf(placeholder);
        while (index != -1) {
            sb.replace(index, index + placeholder.length(), value);
            index += value.length(); // Move to the end of the replacement
            index = sb.indexOf(placeholder, index);
        }
    }

    /**
     * counts all HTML tags that are not allowed according to the PolicyFactory STRICT_POLICY.
     *
     * @param content
     *            HTML String
     * @return number of all not allowed tags.
     */
    public static int countStrictPolicyDiscarded(final String content) {
        return findDiscarded(content, STRICT_POLICY).size();
    }

    /**
     * returns a list of all HTML tags and their attributes that are not allowed by the library and those that are
     * expressly disallowed.
     *
     * @param message
     *            html format message
     * @param policy
     *            policy factory
     * @return list with all discarded tags and attribute.
     */
    public static List<String> findDiscarded(final String message, final PolicyFactory policy) {

        final List<String> discarded = new ArrayList<>();
        policy.sanitize(message, new HtmlChangeListener<Void>() {

            @Override
            public void discardedTag(Void context, String elementName) {
                discarded.add(elementName);
            }

            @Override
            public void discardedAttributes(Void context, String tagName, String... attributeNames) {
                discarded.addAll(Arrays.asList(attributeNames));
            }
        }, null);
        for (String unallowed : CUSTOM_UNALLOWED) {
            if (message.contains(unallowed)) {
                discarded.add(unallowed);
            }
        }
        return discarded;
    }

    /**
     * Converts every character to * except the first one, the last one, '@', '[' and ']'.
     *
     * @param str
     *            the str
     * @return the string
     */
    public static String obfuscate(final String str) {

        if (PREVENT_OBFUSCATION) {
            return str;
        }

        // null, empty or only white space is returned unchanged
        if (StringUtils.isBlank(str)) {
            return str;
        }

        if (str.length() < 4) {
            return "***";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(str.charAt(0));

        for (int i = 1; i < str.length() - 1; i++) {
            if (str.charAt(i) == '@') {
                sb.append('@');
            } else if (str.charAt(i) == '[') {
                sb.append('[');
            } else if (str.charAt(i) == ']') {
                sb.append(']');
            } else {
                sb.append('*');
            }
        }
        sb.append(str.charAt(str.length() - 1));

        return sb.toString();
    }

    /**
     * Abbreviate the given String with a default max length of {@value #MAX_LENGTH_ABBREVIATE} characters.<br/>
     * If the String is not longer than {@value #MAX_LENGTH_ABBREVIATE}, it is returned without changes.<br/>
     * If the String is longer than {@value #MAX_LENGTH_ABBREVIATE}, it will be cut after 97 characters and "..." will
     * be added at the end only for printing purpose.
     *
     * This should be used to shorten to print values that could possibly be very long.
     *
     * @param val
     *            the val to be abbreviated
     */
    public static String abbreviate(final String val) {
        return abbreviate(val, MAX_LENGTH_ABBREVIATE);
    }

    /**
     * Abbreviate the given String.<br/>
     * If the String is shorter or equal than length, it is returned without changes.<br/>
     * If the String is longer than length, it will be cut after (length - 3) characters and "..." will be added at
     * the end only for printing purpose.
     *
     * This should be used to shorten to print values that could possibly be very long.
     *
     * @param val
     *            the val to be abbreviated
     * @param length
     *            the maximum length for printing the String.
     */
    public static String abbreviate(final String val, final int length) {
        String str = val;
        if (str == null) {
            return null;
        }

        // if string is not longer than length, return it.
        if (str.length() <= length) {
            return str;
        }

        if (length > 4) {
            str = str.substring(0, length - 3);
            str = str + "...";
        }

        return str;
    }
}
