package com.dalvavio.mobilecontrol.server.ssp.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells from the User-Agent header whether the self service portal is opened on a mobile device
 * (phone or tablet), so that the portal starts with its mobile view.
 */
public final class BrowserDetection {

    // lower case parts of the User-Agent that only mobile browsers send
    private static final List<String> MOBILE_TOKENS = Arrays.asList(
            "mobi", "android", "iphone", "ipad", "ipod", "windows phone", "iemobile",
            "blackberry", "bb10", "opera mini", "silk/", "kindle", "webos");

    private BrowserDetection() {
    }

    /**
     * @param userAgent the User-Agent header, may be null
     * @return true if the User-Agent names a mobile browser or device
     */
    public static boolean isMobile(final String userAgent) {
        if (userAgent == null) {
            return false;
        }
        // Locale.ROOT keeps lowering stable; under a Turkish locale "IPHONE" would become "ıphone"
        // and miss.
        final String agent = userAgent.toLowerCase(Locale.ROOT);
        // Plain substring match, so a token also matches longer words that contain it.
        return MOBILE_TOKENS.stream().anyMatch(agent::contains);
    }
}
