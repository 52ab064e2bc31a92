/*
 * Base request holding sToken, which every subclass constructor passes on, and batchToken and
 * sinceModifiedToken, which most subclasses set to null. The no-argument constructor leaves all
 * three null. No setters exist, so the values are fixed once the constructor runs.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Request {

    private String sToken;
    private String batchToken;
    private String sinceModifiedToken;

    public Request() {}

    public Request( String sToken, String batchToken, String sinceModifiedToken ) {
        this.sToken = sToken;
        this.batchToken = batchToken;
        this.sinceModifiedToken = sinceModifiedToken;
    }

    public String getsToken() {
        return sToken;
    }

    public String getBatchToken() {
        return batchToken;
    }

    public String getSinceModifiedToken() {
        return sinceModifiedToken;
    }
}
