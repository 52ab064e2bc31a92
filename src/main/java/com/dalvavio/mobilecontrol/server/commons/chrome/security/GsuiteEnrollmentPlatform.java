/*
 * Classifies a Chrome client into an enrollment platform and maps each platform to and from its
 * JSON string. The static block runs after the constants are constructed. It fills two lookups:
 * one from JSON string to constant, and a list of the constants that carry a build-platform regex.
 * fromChromeDetails first checks the two flags, then tests the build platform against that list.
 */
package com.dalvavio.mobilecontrol.server.commons.chrome.security;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public enum GsuiteEnrollmentPlatform {

    CHROME_OS_ENTERPRISE_MANAGED("chromeOsEnterprise", null),
    UNKNOWN("unknown", null);

    private String jsonValue;
    private Pattern buildPlatformPattern;
    private static Map<String, GsuiteEnrollmentPlatform> jsonToEnumMap;
    private static List<GsuiteEnrollmentPlatform> matchablePlatforms;

    /**
     * A null matcher leaves buildPlatformPattern null, which keeps the constant out of
     * matchablePlatforms.
     */
    GsuiteEnrollmentPlatform(String jsonValue, String buildPlatformMatcher) {
        this.jsonValue = jsonValue;
        if (buildPlatformMatcher != null) {
            this.buildPlatformPattern = Pattern.compile(buildPlatformMatcher);
        }
    }

    @JsonValue
    public String getJsonValue() {
        return jsonValue;
    }

    public Pattern getBuildPlatformPattern() {
        return buildPlatformPattern;
    }

    @JsonCreator
    public static GsuiteEnrollmentPlatform fromJsonValue(String jsonValue) {
        // Any string without a matching constant, such as "other", falls back to UNKNOWN rather
        // than failing deserialization.
        return jsonToEnumMap.getOrDefault(jsonValue, UNKNOWN);
    }

    public static GsuiteEnrollmentPlatform fromChromeDetails(ChromeDetails chromeDetails) {
        if (chromeDetails == null) {
            return UNKNOWN;
        }
        // The combination of ChromeOS and enterprise management is checked before the build
        // platform, so it wins even when the build platform is blank or would match another
        // pattern.
        if (chromeDetails.isChromeOs() && chromeDetails.isGsuiteEnterpriseManaged()) {
            return CHROME_OS_ENTERPRISE_MANAGED;
        }
        if (StringUtils.isBlank(chromeDetails.getBuildPlatform())) {
            return UNKNOWN;
        }
        String buildPlatform = chromeDetails.getBuildPlatform();
        // Patterns must match the whole build platform string. Constants are tried in declaration
        // order, and the first match wins, with UNKNOWN when none match.
        return matchablePlatforms.stream()
                .filter(platform -> platform.getBuildPlatformPattern().matcher(buildPlatform).matches())
                .findFirst()
                .orElse(UNKNOWN);
    }

    static {
        // Collectors.toMap throws on duplicate keys, so two constants sharing one jsonValue would
        // make class initialisation fail.
        jsonToEnumMap = Arrays.stream(GsuiteEnrollmentPlatform.values())
                .collect(Collectors.toMap(GsuiteEnrollmentPlatform::getJsonValue, Function.identity()));
        matchablePlatforms = Arrays.stream(GsuiteEnrollmentPlatform.values())
                .filter(platform -> platform.getBuildPlatformPattern() != null)
                .collect(Collectors.toList());
    }
}
