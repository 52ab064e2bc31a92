/*
 * Lists the server kinds by their lowercase transfer names and maps those names back to constants;
 * Jackson writes the transfer name as the JSON value.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum ServerType {
    CLOUD("cloud"),
    ONPREM("onprem"),
    HOME("home");

    private static final Map<String, ServerType> MAP = new HashMap<String, ServerType>();

    static {
        // Keys come from toString, which returns the transfer name, so lookups are exact and
        // case-sensitive: "cloud" matches, "CLOUD" does not.
        for (ServerType enrollmentType : values()) {
            MAP.put(enrollmentType.toString(), enrollmentType);
        }
    }

    private final String transferName;

    private ServerType(final String transferName) {
        this.transferName = transferName;
    }

    public static boolean isValid(final String transferName) {
        return (transferName != null && MAP.containsKey(transferName));
    }

    public static ServerType fromString(final String transferName) throws IllegalArgumentException {
        ServerType enrollmentType = MAP.get(transferName);
        if (enrollmentType != null) {
            return enrollmentType;
        }

        // Also reached for null, since no null key is ever put into the map.
        throw new IllegalArgumentException("No matching ServerType for " + transferName);
    }

    @Override
    public String toString() {
        return this.transferName;
    }

    @JsonValue
    public String jsonValue() {
        return this.transferName;
    }
}
