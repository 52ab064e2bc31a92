/*
 * Carries a list of Google account IDs as JSON under the key googleIds. Getter detection is
 * switched off, so Jackson writes only the annotated field. A null list is left out entirely, and
 * unknown properties in incoming JSON are ignored instead of failing.
 */
package com.dalvavio.mobilecontrol.server.commons.afw;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * DTO for Factory Reset Protection
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FactoryResetProtectionDTO {

    @JsonProperty("googleIds")
    private List<String> googleIds;

    public FactoryResetProtectionDTO() {
    }

    public FactoryResetProtectionDTO(List<String> googleIds) {
        // Stores the given list itself, not a copy, so later changes made by the caller show up in
        // this DTO.
        this.googleIds = googleIds;
    }

    public List<String> getGoogleIds() {
        return googleIds;
    }

    public void setGoogleIds(List<String> googleIds) {
        this.googleIds = googleIds;
    }
}
