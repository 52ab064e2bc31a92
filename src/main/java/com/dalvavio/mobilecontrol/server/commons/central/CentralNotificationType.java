/*
 * Maps each kind of notification to the string Jackson writes for it, and turns such a string back
 * into a constant through a static map built once from all the constants.
 */
package com.dalvavio.mobilecontrol.server.commons.central;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Notification that should be send to Dalvavio Central
 */
public enum CentralNotificationType {

    TEXT_MESSAGE("textMessage"),
    COMPLIANT("compliant"),
    NOT_COMPLIANT("notCompliant"),
    SILENT("silent"),
    CERTIFICATE_HASH("certificateHash");

    private static Map<String, CentralNotificationType> jsonToEnumMap = Arrays.stream(values())
            .collect(Collectors.toMap(CentralNotificationType::getJsonValue, Function.identity()));
    private String jsonValue;

    CentralNotificationType(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @JsonValue
    public String getJsonValue() {
        return jsonValue;
    }

    public static CentralNotificationType getByJsonValue(String value) {
        // Any string not in the map yields SILENT instead of null.
        return jsonToEnumMap.getOrDefault(value, CentralNotificationType.SILENT);
    }
}
