package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fields shared by every response of the enrollment service: the status code (OKAY is 0, see
 * EnrollmentService) and an error message for failures.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class JsonResponse {

    /**
     * The explicit names fix the JSON keys. Because status is a primitive, a response without it
     * reads as 0, the same as OKAY.
     */
    @JsonProperty("status")
    private int status;

    @JsonProperty("errorMessage")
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
