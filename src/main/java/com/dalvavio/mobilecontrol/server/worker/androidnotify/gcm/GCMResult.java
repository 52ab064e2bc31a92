/*
 * Jackson reads a GCM send response into this bean, with nested Result objects built from the
 * results array; the ignoreUnknown setting on both classes lets extra keys in the response pass
 * without a deserialization failure.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify.gcm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Response of the GCM service to a downstream message (legacy HTTP protocol): the counts of
 * successful, failed and canonical ids, and one result per recipient.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GCMResult {

    /**
     * Long, so a response without multicast_id leaves it null rather than 0.
     */
    @JsonProperty("multicast_id")
    private Long multicastId;

    /**
     * Primitive, so success, failure and canonicalIds read as 0 when the response omits them;
     * success and failure keep their field names as JSON keys.
     */
    private int success;

    private int failure;

    @JsonProperty("canonical_ids")
    private int canonicalIds;

    /**
     * Null when the response has no results key; Jackson builds each element as a Result from the
     * list's generic type, which works because Result is a static nested class with an implicit
     * no-argument constructor.
     */
    private List<Result> results;

    public Long getMulticastId() {
        return multicastId;
    }

    public void setMulticastId(Long multicastId) {
        this.multicastId = multicastId;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getFailure() {
        return failure;
    }

    public void setFailure(int failure) {
        this.failure = failure;
    }

    public int getCanonicalIds() {
        return canonicalIds;
    }

    public void setCanonicalIds(int canonicalIds) {
        this.canonicalIds = canonicalIds;
    }

    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        // Includes each Result through its own toString, and prints null when results is absent.
        return "GCMResult [multicastId=" + multicastId + ", success=" + success + ", failure=" + failure
                + ", canonicalIds=" + canonicalIds + ", results=" + results + "]";
    }

    /**
     * Outcome for one recipient: the message id, a new registration id to use from now on, or an error.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {

        @JsonProperty("message_id")
        private String messageId;

        @JsonProperty("registration_id")
        private String registrationId;

        /**
         * Has no annotation, so it binds to the JSON key error by its field name.
         */
        private String error;

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public void setRegistrationId(String registrationId) {
            this.registrationId = registrationId;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        @Override
        public String toString() {
            return "Result [messageId=" + messageId + ", registrationId=" + registrationId + ", error=" + error + "]";
        }
    }
}
