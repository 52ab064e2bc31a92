/*
 * Holds the two values sent to create an installer, an enrollment URL and a user email, as a JSON
 * body. Jackson reads and writes only the two annotated fields because getter auto-detection is
 * turned off, leaves out any field that is null, and skips unknown properties when reading.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class represents an UEM create installer request. It includes the relevant information needed to create an
 * installer.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndpointCreateInstallerRequest {

    /**
     * The smc server url.
     */
    @JsonProperty("enrollmentUrl")
    protected String enrollmentUrl;

    @JsonProperty("userEmail")
    protected String userEmail;

    /**
     * Empty constructor.
     */
    public EndpointCreateInstallerRequest() {
        // do nothing
    }


    /**
     * Sets both fields at once; either may be null, and a null field is then left out of the JSON.
     */
    public EndpointCreateInstallerRequest(String enrollmentUrl, String userEmail) {
        this.enrollmentUrl = enrollmentUrl;
        this.userEmail = userEmail;
    }

    public String getEnrollmentUrl() {
        return enrollmentUrl;
    }

    /**
     * Stores the given value in enrollmentUrl, so the JSON property is still named enrollmentUrl.
     */
    public void setEnrollmentUrl(String smcServerUrl) {
        enrollmentUrl = smcServerUrl;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
