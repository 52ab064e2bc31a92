package com.dalvavio.mobilecontrol.server.commons.messaging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Envelope of a queue message: the Base64 JSON of the message, the ISO-8601 time it was created
 * and, when signed, the Base64 signature over message and timestamp.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageWithSignature {

    private String message;

    private String timestamp;

    /**
     * Null when the message is unsigned; toString reports only whether it is set.
     */
    private String signature;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        // The message text and the signature are never printed, so logging the envelope leaves the
        // payload out of the log.
        return "MessageWithSignature [timestamp=" + timestamp + ", signed=" + (signature != null) + "]";
    }
}
