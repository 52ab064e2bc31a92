/*
 * Top-level JSON body an app posts to report command results: an app identifier plus a list of
 * per-command results, each read as a CommandResultJson. Unknown properties are ignored.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Json representation of the command results reported by an app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultsRequestJson {

    @JsonProperty(value = "app_identifier", required = true)
    private String appIdentifier;

    /**
     * Optional, so it stays null rather than empty when absent, and it is omitted from written
     * JSON while null.
     */
    @JsonProperty(value = "results", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<CommandResultJson> results;

    @Override
    public String toString() {
        return "ResultsRequestJson [appIdentifier=" + appIdentifier + ", results=" + results + "]";
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public List<CommandResultJson> getResults() {
        return results;
    }

    public void setResults(List<CommandResultJson> results) {
        this.results = results;
    }

}
