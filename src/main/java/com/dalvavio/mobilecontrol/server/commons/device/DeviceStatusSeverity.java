/*
 * Severity levels, each carrying an integer from -1 to 5 in rising order. Through JsonValue and
 * JsonCreator, Jackson writes and reads a level as that plain integer.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

/**
 * DeviceStatusSeverity indicates how important a device status is.
 */
public enum DeviceStatusSeverity {
    NOT_SET(-1),
    OK(0),
    VERY_LOW(1),
    LOW(2),
    MEDIUM(3),
    HIGH(4),
    VERY_HIGH(5);

    private int value;

    DeviceStatusSeverity(int value) {
        this.value = value;
    }

    @JsonCreator
    public static DeviceStatusSeverity getBySeverityValue(int value) {
        // Numbers with no matching level map to NOT_SET instead of failing. For example, 3 gives
        // MEDIUM, while 7 or -2 give NOT_SET.
        return Arrays.stream(values()).filter(status -> status.value == value).findFirst().orElse(NOT_SET);
    }

    @JsonValue
    public int getValue() {
        return value;
    }
}
