/*
 * Maps the v1 check in body from JSON with Jackson and ignores unknown properties. Unlike the v2
 * body, it has no app identifier. A property left out of the body stays null.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v1.enrollment;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * Body of an enrollment check in request (v1): the enrollment token and email of the enrollment
 * and the enrollment types the app supports.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollmentCheckInRequest {

    @JsonProperty("email")
    private String email;

    @JsonProperty("token")
    private String token;

    /**
     * required = false only matches Jackson's default. A missing list stays null rather than
     * becoming an empty array.
     */
    @JsonProperty(value = "supported_enrollment_types", required = false)
    private String[] supportedEnrollmentTypes;

    public EnrollmentCheckInRequest() {
    }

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

    public String[] getSupportedEnrollmentTypes() {
        return supportedEnrollmentTypes;
    }

    public void setSupportedEnrollmentTypes(String[] supportedEnrollmentTypes) {
        this.supportedEnrollmentTypes = supportedEnrollmentTypes;
    }

    @Override
    public String toString() {
        // Email and token are passed through AdditionalStringUtils before being printed. The type
        // list is printed as is and shows as null when none was sent.
        return "EnrollmentCheckInRequest [email=" + AdditionalStringUtils.obfuscate(email)
                + ", token=" + AdditionalStringUtils.obfuscate(token)
                + ", supportedEnrollmentTypes=" + Arrays.toString(supportedEnrollmentTypes) + "]";
    }
}
