package com.dalvavio.mobilecontrol.server.worker.wns;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer of the WNS OAuth token request; only the access token is used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WNSAuthResponse {

    /**
     * Only access_token is mapped; the class annotation makes every other field of the answer be
     * ignored.
     */
    @JsonProperty("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
