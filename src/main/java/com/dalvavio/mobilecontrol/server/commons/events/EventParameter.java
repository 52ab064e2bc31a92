/*
 * Names the keys of an event's parameter map, each constant carrying the string key that toString
 * returns. A static map indexes the constants by that string, so isValid and fromString can
 * translate incoming keys back to constants.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import java.util.HashMap;
import java.util.Map;

public enum EventParameter {
    EXPIRATION_DATE("expirationDate"),
    PROFILE_ID("profileId"),
    PROFILE_NAME("profileName"),
    CERTIFICATE_NAME("certificateName"),
    USER_ID("cloudUserId"),
    DETECTED_AT("detectedAt"),
    IDENTIFIER("identifier"),
    THREAT("threat"),
    IMPLICIT("implicit"),
    TYPE("type"),
    PLACEHOLDER("placeholder"),
    ACTION("action"),
    APP_IDENTIFIER("appIdentifier"),
    /**
     * SMSEC_THREAT, SMSEC_TYPE, SMSEC_DETECTED_AT and SMSEC_IDENTIFIER reuse the strings of
     * THREAT, TYPE, DETECTED_AT and IDENTIFIER.
     */
    SMSEC_THREAT("threat"),
    SMSEC_TYPE("type"),
    SMSEC_DETECTED_AT("detectedAt"),
    SMSEC_IDENTIFIER("identifier"),
    COMLIANCE_VIOLATION_TYPE("complianceViolationType"),
    HTTP_STATUS_CODE("httpStatusCode"),
    ERROR("error"),
    ERROR_DESCRIPTION("errorDescription"),
    USER_TOTAL_COUNT("userTotal"),
    FAILED_REGISTRATION_COUNT("failedRegistrationCount"),
    FAILED_SEND_EMAIL_COUNT("failedSendEmailCount"),
    APP_NAME("appName"),
    ADDED_TO_QUARANTINE("addedToQuarantineDate"),
    URL("url"),
    THREAT_ID("threatId"),
    THREAT_NAME("threatName"),
    THREAT_TYPE("threatType"),
    THREAT_LINK("threatLink"),
    SSID("ssid"),
    BSSID("bssid"),
    ATTACKING_TYPES("attackingTypes");

    private static final Map<String, EventParameter> MAP = new HashMap<>();

    static {
        // values() runs in declaration order and a later put replaces an earlier one, so each
        // shared string maps to its SMSEC_ constant; fromString("threat") returns SMSEC_THREAT.
        for (EventParameter eventParam : values()) {
            MAP.put(eventParam.toString(), eventParam);
        }
    }

    private final String value;

    EventParameter(String value) {
        this.value = value;
    }

    public static boolean isValid(String value) {
        // A null argument is reported as invalid rather than looked up.
        return value != null && MAP.containsKey(value);
    }

    public static EventParameter fromString(String value) throws IllegalArgumentException {
        // An unknown or null value finds no entry and ends in IllegalArgumentException.
        EventParameter eventParam = MAP.get(value);
        if (eventParam != null) {
            return eventParam;
        }

        throw new IllegalArgumentException("No matching EventParameters for " + value);
    }

    @Override
    public String toString() {
        return value;
    }
}
