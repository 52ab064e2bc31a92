/*
 * Jackson-mapped Chrome app configuration holding a single section, security. That section is read
 * and written under the JSON key "security". It is left out of the output when it is null, and
 * unknown keys are ignored on read.
 */
package com.dalvavio.mobilecontrol.server.commons.chrome;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.chrome.security.SecurityConfigurationChrome;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppConfigurationChrome {

    @JsonProperty("security")
    private SecurityConfigurationChrome securityConfiguration;

    public SecurityConfigurationChrome getSecurityConfiguration() {
        return securityConfiguration;
    }

    public void setSecurityConfiguration(SecurityConfigurationChrome securityConfiguration) {
        this.securityConfiguration = securityConfiguration;
    }
}
