/*
 * Jackson reads the token endpoint's JSON into this object through the snake_case keys and drops
 * every other key. The setters let code build or change an instance too, and Serializable allows
 * it to be stored or sent in serialized form.
 */
package com.dalvavio.mobilecontrol.server.commons.azure;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Response of the Azure AD token endpoint to an application (client credentials) token request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureTokenResponse implements Serializable {

    private static final long serialVersionUID = -2913586000405587341L;

    @JsonProperty("token_type")
    private String tokenType;

    /**
     * Lifetime of the token in seconds, as OAuth token replies give it; as a primitive long it
     * reads 0 when the key is missing.
     */
    @JsonProperty("expires_in")
    private long expiresIn;

    @JsonProperty("access_token")
    private String accessToken;

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    // the token itself is left out
    @Override
    public String toString() {
        return "AzureTokenResponse [tokenType=" + tokenType + ", expiresIn=" + expiresIn + "]";
    }
}
