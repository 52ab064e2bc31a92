/*
 * Chrome network security section that reuses all its fields from SmSecNetwork.
 */
package com.dalvavio.mobilecontrol.server.commons.chrome.security;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecNetwork;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SecurityNetworkChrome extends SmSecNetwork {

    public SecurityNetworkChrome() {
        super();
    }

    /**
     * Sets the inherited manInTheMiddleProtection field directly. A null argument stores null.
     */
    public SecurityNetworkChrome(Boolean manInTheMiddleProtection) {
        this.manInTheMiddleProtection = manInTheMiddleProtection;
    }
}
