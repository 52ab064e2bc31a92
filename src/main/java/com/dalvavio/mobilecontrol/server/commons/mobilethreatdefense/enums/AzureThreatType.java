package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Enumeration of possible types for threats as defined by Azure.
 */
public enum AzureThreatType implements AzureEnum {
    APP(1),
    FILE(2),
    OS(3),
    NETWORK(4),
    CONFIGURATION(5),
    /**
     * Unlike the other Azure enums, UNKNOWN here is 6, so an incoming 6 and any unmapped value
     * both give UNKNOWN, and UNKNOWN serializes as 6.
     */
    UNKNOWN(6);

    private int azureOrdinal;

    private static Map<Integer, AzureThreatType> ordinalToEnumMap;

    static {
        // Duplicate ordinals would make toMap throw during class initialization.
        ordinalToEnumMap = Arrays.stream(AzureThreatType.values())
            .collect(Collectors.toMap(AzureThreatType::getAzureOrdinal, Function.identity()));
    }

    private AzureThreatType(int azureOrdinal) {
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
    public static AzureThreatType fromAzureOrdinal(final int azureOrdinal) {
        // Falls back to UNKNOWN, whose ordinal is 6 and not -1.
        return ordinalToEnumMap.getOrDefault(azureOrdinal, AzureThreatType.UNKNOWN);
    }

    @Override
    public int getAzureOrdinal() {
        return azureOrdinal;
    }
}
