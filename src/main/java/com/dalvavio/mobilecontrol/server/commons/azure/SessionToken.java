package com.dalvavio.mobilecontrol.server.commons.azure;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Response of the Azure AD token endpoint to the admin's authorization code: the access token and
 * the id token of the signed-in admin.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionToken implements Serializable {

    /**
     * Any other fields of the response, such as a refresh token, are dropped by ignoreUnknown.
     */
    private static final long serialVersionUID = 7520334915417306648L;

    @JsonProperty("token_type")
    private String tokenType;

    /**
     * Lifetime in seconds, as OAuth 2 defines it; 0 when the key is missing.
     */
    @JsonProperty("expires_in")
    private long expiresIn;

    @JsonProperty("access_token")
    private String accessToken;

    /**
     * The OpenID Connect id token, a JWT; it is stored as is and not decoded or checked here.
     */
    @JsonProperty("id_token")
    private String idToken;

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

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    // the tokens themselves are left out
    @Override
    public String toString() {
        return "SessionToken [tokenType=" + tokenType + ", expiresIn=" + expiresIn + "]";
    }
}
