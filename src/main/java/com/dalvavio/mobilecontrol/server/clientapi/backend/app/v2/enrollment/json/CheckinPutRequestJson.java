package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a put enrollment task request: the client reports the state (and error code) of its
 * enrollment task. A value left out stays null and keeps the task's current value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckinPutRequestJson {

    @JsonProperty(value = "email", required = false)
    private String email;

    /**
     * Integer, not int, so an absent status stays null and differs from a sent 0.
     */
    @JsonProperty(value = "status", required = false)
    private Integer status;

    /**
     * Same for the error code: null means not sent.
     */
    @JsonProperty(value = "error_code", required = false)
    private Integer errorCode;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "CheckinPutRequestJson [email=" + AdditionalStringUtils.obfuscate(email) + ", status=" + status
                + ", errorCode=" + errorCode + "]";
    }
}
