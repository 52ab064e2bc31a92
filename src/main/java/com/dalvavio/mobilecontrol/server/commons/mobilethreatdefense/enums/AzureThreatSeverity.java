package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Enumeration of possible severity levels for threats as defined by Azure.
 */
public enum AzureThreatSeverity implements AzureEnum {
    LOW(1),
    MEDIUM(2),
    HIGH(3),

    UNKNOWN(-1);

    /**
     * Azure value used for JSON; LOW through HIGH are 1 to 3 and UNKNOWN is -1.
     */
    private int azureOrdinal;

    private static Map<Integer, AzureThreatSeverity> ordinalToEnumMap;

    static {
        // toMap rejects duplicate keys, so each constant needs its own ordinal or initialization
        // fails.
        ordinalToEnumMap = Arrays.stream(AzureThreatSeverity.values())
            .collect(Collectors.toMap(AzureThreatSeverity::getAzureOrdinal, Function.identity()));
    }

    private AzureThreatSeverity(int azureOrdinal) {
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
    public static AzureThreatSeverity fromAzureOrdinal(final int azureOrdinal) {
        // Values such as 0 or 4 fall back to UNKNOWN instead of raising an error.
        return ordinalToEnumMap.getOrDefault(azureOrdinal, AzureThreatSeverity.UNKNOWN);
    }

    @Override
    public int getAzureOrdinal() {
        return azureOrdinal;
    }
}
