/*
 * Carries the OAuth credentials read from a decrypted DEP server token, for signing calls to the
 * DEP service. Jackson fills the five fields from their snake_case keys and ignores any other key,
 * and the getters only read them.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The decrypted DEP server token: the OAuth consumer and access credentials and the expiry of the
 * access token (ISO-8601).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerToken {

    /**
     * No toString is overridden, so logging an instance shows only the class name and hash code,
     * never the keys or secrets.
     */
    @JsonProperty("consumer_key")
    private String consumerKey;

    @JsonProperty("consumer_secret")
    private String consumerSecret;

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("access_secret")
    private String accessSecret;

    @JsonProperty("access_token_expiry")
    private String accessTokenExpiry;


    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessSecret() {
        return accessSecret;
    }

    public String getAccessTokenExpiry() {
        return accessTokenExpiry;
    }
}
