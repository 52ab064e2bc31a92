package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Enumeration of possible threat states of a given device as defined
 * by Azure.
 */
public enum AzureDeviceState implements AzureEnum {
    ACTIVATED(1),
    DEACTIVATED(2),
    SECURED(3),
    LOW_SEVERITY(4),
    MEDIUM_SEVERITY(5),
    HIGH_SEVERITY(6),
    UNRESPONSIVE(7),

    /**
     * Sentinel for unmapped input; -1 is outside the range Azure values use here.
     */
    UNKNOWN(-1);

    /**
     * Value sent to and read from Azure through the JSON value getter; distinct from the Java
     * ordinal.
     */
    private int azureOrdinal;

    private static Map<Integer, AzureDeviceState> ordinalToEnumMap;

    static {
        // Collectors.toMap throws on duplicate keys, so two constants sharing an Azure ordinal
        // make class initialization fail.
        ordinalToEnumMap = Arrays.stream(AzureDeviceState.values())
            .collect(Collectors.toMap(AzureDeviceState::getAzureOrdinal, Function.identity()));
    }

    private AzureDeviceState(int azureOrdinal) {
        this.azureOrdinal = azureOrdinal;
    }

    /**
     * Returns the enum equivalent of the given azure ordinal. If the ordinal
     * can't be matched to any enum value, returns {@link #UNKNOWN}.
     * 
     * @param azureOrdinal the ordinal value to get the matching enum of
     * 
     * @return the equivalent enum value or {@link #UNKNOWN} if there is no
     * matching enum value.
     */
    @JsonCreator
    public static AzureDeviceState fromAzureOrdinal(final int azureOrdinal) {
        // Unmapped ordinals, including -1 itself, resolve to UNKNOWN instead of throwing, so new
        // Azure values deserialize without error.
        return ordinalToEnumMap.getOrDefault(azureOrdinal, AzureDeviceState.UNKNOWN);
    }

    @Override
    public int getAzureOrdinal() {
        return azureOrdinal;
    }
}
