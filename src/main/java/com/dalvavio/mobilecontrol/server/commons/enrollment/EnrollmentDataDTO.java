package com.dalvavio.mobilecontrol.server.commons.enrollment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The enrollment data handed to a client as JSON: the server URL, the enrolling user's email
 * address and the enrollment token.
 */
public class EnrollmentDataDTO {

    /**
     * The JSON names are fixed here, so renaming a field does not change the payload clients read.
     */
    @JsonProperty("url")
    private final String url;

    @JsonProperty("email")
    private final String email;

    @JsonProperty("token")
    private final String token;

    public EnrollmentDataDTO(String url, String email, String token) {
        this.url = url;
        this.email = email;
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    // the token is left out
    @Override
    public String toString() {
        return "EnrollmentDataDTO [url=" + url + ", email=" + email + "]";
    }
}
