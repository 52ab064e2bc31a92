/*
 * Maps the v2 check in body from JSON with Jackson. Every property is optional and unknown ones
 * are ignored, so a body with any subset of fields parses and the absent ones stay null. Whether
 * email and token are present is not checked here.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * Body of an enrollment check in request (v2): the enrollment token and email of the
 * enrollment, the identifier of the enrolling app and the enrollment types the app supports.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckinRequestJson {

    @JsonProperty(value = "email", required = false)
    private String email;

    @JsonProperty(value = "token", required = false)
    private String token;

    /**
     * This field is new in v2 compared with the v1 body, and toString prints it as is.
     */
    @JsonProperty(value = "app_identifier", required = false)
    private String appIdentifier;

    /**
     * Null when the client sends no list.
     */
    @JsonProperty(value = "supported_enrollment_types", required = false)
    private String[] supportedEnrollmentTypes;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String[] getSupportedEnrollmentTypes() {
        return supportedEnrollmentTypes;
    }

    public void setSupportedEnrollmentTypes(String[] supportedEnrollmentTypes) {
        this.supportedEnrollmentTypes = supportedEnrollmentTypes;
    }

    @Override
    public String toString() {
        // Email and token go through AdditionalStringUtils before printing. Arrays.toString prints
        // the type list in a form such as [A, B], or as null when no list was sent.
        return "CheckinRequestJson [email=" + AdditionalStringUtils.obfuscate(email)
                + ", token=" + AdditionalStringUtils.obfuscate(token)
                + ", appIdentifier=" + appIdentifier
                + ", supportedEnrollmentTypes=" + Arrays.toString(supportedEnrollmentTypes) + "]";
    }
}
