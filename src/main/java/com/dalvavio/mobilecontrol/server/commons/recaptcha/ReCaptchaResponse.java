/*
 * Jackson-bound model of the JSON reply from the reCAPTCHA verification service, mapping the
 * hyphenated and snake_case JSON keys onto Java fields. Unknown JSON properties are ignored, so
 * extra fields in the reply do not make parsing fail. The no-argument constructor serves Jackson,
 * while the boolean constructor builds a bare pass or fail result.
 */
package com.dalvavio.mobilecontrol.server.commons.recaptcha;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReCaptchaResponse {

    @JsonProperty(value = "success", required = true)
    private boolean success;

    @JsonProperty(value = "challenge_ts", required = true)
    private Date challengeTimestamp;

    @JsonProperty(value = "hostname", required = true)
    private String hostname;

    /**
     * This key may be absent, leaving the field null; toString then prints "errorCodes=null"
     * through Arrays.toString.
     */
    @JsonProperty(value = "error-codes", required = false)
    private String[] errorCodes;

    public ReCaptchaResponse() {
        // Default constructor for Jackson
    }

    /**
     * Creates a simple reCAPTCHA response with success/fail only
     *
     * @param success result of the reCAPTCHA verification
     */
    public ReCaptchaResponse(boolean success) {
        // Timestamp, hostname and error codes stay null here, so getHostname returns null for such
        // a result.
        this.success = success;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public Date getChallengeTimestamp() {
        return this.challengeTimestamp;
    }

    public String getHostname() {
        return this.hostname;
    }

    /**
     * Returns the stored array itself, so callers' changes affect this object.
     */
    public String[] getErrorCodes() {
        return this.errorCodes;
    }

    public void setErrorCodes(String[] errorCodes) {
        this.errorCodes = errorCodes;
    }

    @Override
    public String toString() {
        return "ReCaptchaResponse [success=" + success + ", challengeTimestamp=" + challengeTimestamp + ", hostname=" + hostname + ", errorCodes=" + Arrays.toString(errorCodes) + "]";
    }

}
