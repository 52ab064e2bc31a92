/*
 * Adds an Android screenshot setting, held as text, to the inherited ssw configuration.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.android;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration;

@JsonIgnoreProperties (ignoreUnknown = true)
@JsonInclude (JsonInclude.Include.NON_NULL)
public class SswConfigurationAndroid extends SswConfiguration {

    // Declared as a property, so this key is bound here on reading instead of landing in the
    // inherited any-setter map.
    @JsonProperty (value = "allowScreenshots", required = false)
    protected String allowScreenshots;

    public String getAllowScreenshots () {
        return allowScreenshots;
    }

    public void setAllowScreenshots (final String allowScreenshots) {
        this.allowScreenshots = allowScreenshots;
    }
}
