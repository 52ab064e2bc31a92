package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Enumeration of possible status for threats as defined by Azure.
 */
public enum AzureThreatStatus implements AzureEnum {
    ACTIVE(1),
    RESOLVED(2),
    IGNORED(3),

    UNKNOWN(-1);

    /**
     * Azure value written and read as JSON; must stay unique across constants.
     */
    private int azureOrdinal;

    private static Map<Integer, AzureThreatStatus> ordinalToEnumMap;

    static {
        // toMap throws on a repeated ordinal, which would break loading this enum.
        ordinalToEnumMap = Arrays.stream(AzureThreatStatus.values())
            .collect(Collectors.toMap(AzureThreatStatus::getAzureOrdinal, Function.identity()));
    }

    private AzureThreatStatus(int azureOrdinal) {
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
    public static AzureThreatStatus fromAzureOrdinal(final int azureOrdinal) {
        // Unlisted ordinals, e.g. 0 or 4, become UNKNOWN; nothing throws.
        return ordinalToEnumMap.getOrDefault(azureOrdinal, AzureThreatStatus.UNKNOWN);
    }

    @Override
    public int getAzureOrdinal() {
        return azureOrdinal;
    }
}
