package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fields shared by the responses of the AfW enrollment service: the status code (0 is okay, see
 * AndroidForWorkEnrollmentService) and an error message for failures.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ResponseJson {

    /**
     * status is a primitive, so a response without a status field reads as 0, the okay code. A
     * missing field therefore cannot be told apart from success.
     */
    @JsonProperty
    private int status;

    @JsonProperty
    private String errorMessage;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
