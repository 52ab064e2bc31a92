package com.dalvavio.mobilecontrol.server.commons.tools;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Small helpers shared by all modules: wiping secrets from memory, char/byte conversion without
 * intermediate strings, and some string checks.
 */
public class CommonUtilities {

    /**
     * Anchored, so the whole string must match: a GUID in braces or without hyphens is rejected.
     */
    private static final Pattern GUID_PATTERN = Pattern
            .compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    // characters that must not appear in names (e.g. customer names)
    private static final String[] INVALID_CHARACTERS = { "\\" };

    private CommonUtilities() {
    }

    // overwrites the given arrays with zeros; null arrays are skipped
    public static void clearByteArrays(final byte[]... arrays) {
        // An explicit null argument array is ignored.
        if (arrays == null) {
            return;
        }
        for (byte[] array : arrays) {
            if (array != null) {
                Arrays.fill(array, (byte) 0);
            }
        }
    }

    // overwrites the given arrays with zero chars; null arrays are skipped
    public static void clearCharArrays(final char[]... arrays) {
        if (arrays == null) {
            return;
        }
        for (char[] array : arrays) {
            if (array != null) {
                Arrays.fill(array, '\0');
            }
        }
    }

    // encodes the chars without creating a String; the intermediate buffer is wiped
    public static byte[] charsToBytes(final char[] chars, final Charset charset) {
        // Null in gives null out.
        if (chars == null) {
            return null;
        }
        // Charset.encode replaces unmappable characters instead of failing, unlike the REPORT
        // decoder in bytesToChar.
        final ByteBuffer byteBuffer = charset.encode(CharBuffer.wrap(chars));
        // The backing array can be longer than the encoded data, so only position to limit is
        // copied.
        final byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
        // Wipes the encoder's buffer; wiping the input chars is up to the caller.
        Arrays.fill(byteBuffer.array(), (byte) 0);
        return bytes;
    }

    // decodes the bytes without creating a String; the intermediate buffer is wiped. Bytes that are
    // not valid in the charset throw CharacterCodingException.
    public static char[] bytesToChar(final byte[] bytes, final Charset charset) throws CharacterCodingException {
        if (bytes == null) {
            return null;
        }
        // REPORT makes malformed or unmappable bytes throw instead of being replaced with U+FFFD.
        final CharBuffer charBuffer = charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
        final char[] chars = Arrays.copyOfRange(charBuffer.array(), charBuffer.position(), charBuffer.limit());
        // Wipes the decoder's buffer once the chars are copied out.
        Arrays.fill(charBuffer.array(), '\0');
        return chars;
    }

    // true for a GUID in the form xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx (hex digits)
    public static boolean isValidGuid(final String guid) {
        // Null is not a valid GUID.
        return guid != null && GUID_PATTERN.matcher(guid).matches();
    }

    // returns the first invalid character found in the value, or null if there is none
    public static String containsInvalidCharacters(final String value) {
        // A null value has no invalid characters.
        if (value == null) {
            return null;
        }
        // Checked in INVALID_CHARACTERS order; the first hit is returned.
        for (String invalid : INVALID_CHARACTERS) {
            if (value.contains(invalid)) {
                return invalid;
            }
        }
        return null;
    }

    // "SOME_ENUM_NAME" -> "someEnumName"
    public static String snakeCaseToCamelCase(final String snakeCase) {
        if (snakeCase == null) {
            return null;
        }
        final StringBuilder result = new StringBuilder(snakeCase.length());
        boolean upperNext = false;
        for (char c : snakeCase.toCharArray()) {
            if (c == '_') {
                // An underscore only raises the next letter once output has begun. Leading,
                // trailing and repeated underscores are dropped: "__A__B_" -> "aB".
                upperNext = result.length() > 0;
            } else if (upperNext) {
                result.append(Character.toUpperCase(c));
                upperNext = false;
            } else {
                // Every other letter is lowercased, so "HTTPServer" -> "httpserver".
                result.append(Character.toLowerCase(c));
            }
        }
        return result.toString();
    }
}
