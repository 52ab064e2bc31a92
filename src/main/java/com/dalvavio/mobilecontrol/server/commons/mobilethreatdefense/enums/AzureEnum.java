package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Base interface for all enums that provide functionality to
 * support mapping to, and back from Azure values.
 */
public interface AzureEnum {
    /**
     * Returns the Azure ordinal value of this enum.
     * 
     * @return the Azure ordinal
     */
    @JsonValue
    public int getAzureOrdinal();
}
