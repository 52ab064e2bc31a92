/*
 * Adds one optional screenshot setting to the shared SSB settings for Android, bound by Jackson
 * with unknown keys skipped and null values left out.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.android;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.SsbConfiguration;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SsbConfigurationAndroid extends SsbConfiguration {

    /**
     * Kept as a String rather than a boolean, so the input text is passed through as given and
     * null means the key was absent.
     */
    @JsonProperty(value = "allowScreenshots", required = false)
    protected String allowScreenshots;

    public String getAllowScreenshots() {
        return allowScreenshots;
    }

    public void setAllowScreenshots(String allowScreenshots) {
        this.allowScreenshots = allowScreenshots;
    }

}
