/*
 * Describes what a user attestation request carries when it is read from or written to JSON. The
 * caption and the question are message keys, and the reference and option keys are optional. It
 * also holds an SNS topic ARN, a timeout and a nested messages map. toString shows only the
 * reference.
 */
package com.dalvavio.mobilecontrol.server.commons.userattestation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra fields from a
 * sender do not stop the payload from being read.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class UserAttestationPayload {

    @JsonProperty( required = false, value = "reference" )
    private String reference;

    @JsonProperty( required = true, value = "caption" )
    private String captionMessageKey;

    @JsonProperty( required = true, value = "question" )
    private String questionMessageKey;

    /**
     * Optional, so it may be null as well as empty; the getter returns the stored list itself.
     */
    @JsonProperty( required = false, value = "options" )
    private List<String> optionMessageKeys;

    /**
     * Amazon SNS topic ARN, stored as a plain string without a format check.
     */
    @JsonProperty( required = true, value = "sns-topic-arn" )
    private String snsTopicArn;

    /**
     * Given in seconds, while the entity's expiry is in epoch milliseconds. Example: a value of
     * 300 equals 300000 ms.
     */
    @JsonProperty( required = true, value = "timeout-seconds" )
    private Long   timeoutSeconds;

    /**
     * Two-level map from a string to a string-to-string map. It is stored as given, with no check
     * that its keys match the caption, question or option keys.
     */
    @JsonProperty( required = true, value = "messages" )
    private Map<String, Map<String, String>> messages;

    
    
    @Override
    public String toString() {
        return "UserAttestationPayload [reference=" + reference + "]";
    }

    public String getReference() {
        return reference;
    }

    public void setReference( String reference ) {
        this.reference = reference;
    }

    public String getCaptionMessageKey() {
        return captionMessageKey;
    }

    public void setCaptionMessageKey( String captionMessageKey ) {
        this.captionMessageKey = captionMessageKey;
    }

    public String getQuestionMessageKey() {
        return questionMessageKey;
    }

    public void setQuestionMessageKey( String questionMessageKey ) {
        this.questionMessageKey = questionMessageKey;
    }

    public List<String> getOptionMessageKeys() {
        return optionMessageKeys;
    }

    public void setOptionMessageKeys( List<String> optionMessageKeys ) {
        this.optionMessageKeys = optionMessageKeys;
    }

    public String getSnsTopicArn() {
        return snsTopicArn;
    }

    public void setSnsTopicArn( String snsTopicArn ) {
        this.snsTopicArn = snsTopicArn;
    }

    public Long getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds( Long timeout ) {
        this.timeoutSeconds = timeout;
    }

    public Map<String, Map<String, String>> getMessages() {
        return messages;
    }

    public void setMessages( Map<String, Map<String, String>> messages ) {
        this.messages = messages;
    }

}
