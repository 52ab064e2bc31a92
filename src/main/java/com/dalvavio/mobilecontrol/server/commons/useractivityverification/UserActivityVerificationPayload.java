/*
 * Carries the content of a verification request as a Jackson-mapped JSON object: a reference,
 * caption and question strings, an optional list of options, an optional queue URL and timeout,
 * and a two-level string map under "messages". The entity in this package holds one instance of
 * it, and sendUserActivityVerification takes one as input. Only "caption", "question" and
 * "messages" are marked required; the other fields are null when absent.
 */
package com.dalvavio.mobilecontrol.server.commons.useractivityverification;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Unknown JSON properties are skipped instead of making deserialization fail, so clients can send
 * extra fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserActivityVerificationPayload {
    
    @JsonProperty( value = "reference", required = false )
    private String reference;
    
    @JsonProperty( value = "caption", required = true )
    private String captionMessageKey;
    
    @JsonProperty( value = "question", required = true )
    private String questionMessageKey;

    /**
     * Null, not an empty list, when "options" is left out of the JSON.
     */
    @JsonProperty( value = "options", required = false )
    private List<String> optionMessageKeys;
    
    /**
     * This JSON name is camelCase, unlike the hyphenated names in the entity, so clients must send
     * exactly "sqsQueueUrl".
     */
    @JsonProperty( value = "sqsQueueUrl", required = false )
    private String sqsQueueUrl;
    
    @JsonProperty( value = "timeout", required = false )
    private Long timeoutSeconds;
    
    @JsonProperty( value = "messages", required = true )
    private Map<String, Map<String, String>> messages;

    @Override
    public String toString() {
        // Prints only the reference, so message texts and the queue URL stay out of log output.
        return "UseryActivityVerificationPayload [reference=" + reference + "]";
    }

    public String getReference() {
        return reference;
    }
    public void setReference(String reference) {
        this.reference = reference;
    }
    
    public String getCaptionMessageKey() {
        return captionMessageKey;
    }

    public void setCaptionMessageKey(String captionMessageKey) {
        this.captionMessageKey = captionMessageKey;
    }

    public String getQuestionMessageKey() {
        return questionMessageKey;
    }

    public void setQuestionMessageKey(String questionMessageKey) {
        this.questionMessageKey = questionMessageKey;
    }

    public List<String> getOptionMessageKeys() {
        return optionMessageKeys;
    }

    public void setOptionMessageKeys(List<String> optionMessageKeys) {
        this.optionMessageKeys = optionMessageKeys;
    }

    public String getSqsQueueUrl() {
        return sqsQueueUrl;
    }

    public void setSqsQueueUrl(String sqsQueueUrl) {
        this.sqsQueueUrl = sqsQueueUrl;
    }

    public Long getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(Long timeout) {
        this.timeoutSeconds = timeout;
    }

    public Map<String, Map<String, String>> getMessages() {
        return messages;
    }
    public void setMessages(Map<String, Map<String, String>> messages) {
        this.messages = messages;
    }

}
