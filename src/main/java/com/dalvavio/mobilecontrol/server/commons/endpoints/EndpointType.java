/*
 * Lists endpoint kinds together with the strings Jackson writes and reads for them.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum EndpointType {

    MOBILE("mobile"),
    COMPUTER("computer"),
    SERVER("server"),
    UNKNOWN("unknown");
    private String jsonValue;

    EndpointType(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @JsonValue
    public String getJsonValue() {
        return jsonValue;
    }

    @JsonCreator
    public static EndpointType getByJsonValue(String value) {
        // Scans every constant for an exact match, so an unmatched or null value returns null
        // rather than UNKNOWN.
        return Arrays.stream(EndpointType.values())
                .filter(status -> status.jsonValue.equals(value))
                .findFirst()
                .orElse(null);
    }
}
