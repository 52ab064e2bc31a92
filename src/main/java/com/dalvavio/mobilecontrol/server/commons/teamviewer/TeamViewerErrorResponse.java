package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The error body of a failed TeamViewer API request; "error" holds the key of a
 * TeamViewerErrorCause.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamViewerErrorResponse {

    /**
     * Every other key of the error body is ignored when reading.
     */
    @JsonProperty("error")
    private TeamViewerErrorCause error;

    /**
     * Jackson needs this constructor to read error bodies.
     */
    public TeamViewerErrorResponse() {
    }

    public TeamViewerErrorCause getError() {
        return error;
    }

    public void setError(final TeamViewerErrorCause error) {
        this.error = error;
    }
}
