package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.user.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a request to the user interface: the timestamp of the request and the identifier of the
 * requesting app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInterfaceSimpleRequestJSON {

    /**
     * Kept as the raw string the client sent.
     */
    @JsonProperty(value = "ts", required = true)
    private String timestamp;

    /**
     * Both fields are marked required. Other body keys are ignored, so extra keys from the app do
     * not fail parsing.
     */
    @JsonProperty(value = "app_identifier", required = true)
    private String appIdentifier;

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * No format check happens here, so any string is accepted for ts.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    @Override
    public String toString() {
        return "UserInterfaceSimpleRequestJSON [timestamp=" + timestamp + ", appIdentifier=" + appIdentifier + "]";
    }
}
