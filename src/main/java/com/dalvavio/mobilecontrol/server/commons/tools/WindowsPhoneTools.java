package com.dalvavio.mobilecontrol.server.commons.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindowsPhoneTools {
    /** regex for a WinPhone store URL; group 5 holds the app identifier. */
    private static final String REGEX_WIN_STORE_URL = "^((http|https)://.+/(.+/)*(.+)/([^\\?]+))(\\??.*)?$";

    /** case insensitive pattern compiled from {@link #REGEX_WIN_STORE_URL}. */
    public static final Pattern PATTERN_WIN_STORE_URL =
            Pattern.compile(REGEX_WIN_STORE_URL, Pattern.CASE_INSENSITIVE);

    private WindowsPhoneTools() {
    }

    /**
     * Extract the WinPhone Unique Identifier from WinPhone Store URL. This method is used to extract the
     * identifier from secured and insecured WinPhone hosted URLs.
     *
     * @param fileUrl original URL of the Install file
     * @return the WinPhone Unique Identifier
     */
    public static String extractWinPhoneIdentifierFromUrl(final String fileUrl) {
        if (fileUrl == null) {
            return null;
        }

        Matcher matcher = PATTERN_WIN_STORE_URL.matcher(fileUrl);

        if (matcher.matches()) {
            return matcher.group(5);
        }

        return null;
    }
}
