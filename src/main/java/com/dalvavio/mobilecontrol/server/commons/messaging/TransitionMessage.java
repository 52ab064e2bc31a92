/*
 * Names one transition by id for sending, with a random UUID per instance that shows in toString;
 * Jackson ignores unknown JSON properties when reading.
 */
package com.dalvavio.mobilecontrol.server.commons.messaging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransitionMessage {

    @JsonProperty(required = true)
    private String uuid = UUID.randomUUID().toString();

    @JsonProperty(required = true)
    private Long transitionId;


    /**
     * Leaves the uuid as generated at construction, so each call yields a new message id.
     */
    public static TransitionMessage buildTransitionMessage(Long transitionId) {
        final TransitionMessage transitionMessage = new TransitionMessage();
        transitionMessage.setTransitionId(transitionId);
        return transitionMessage;
    }

    @Override
    public String toString() {
        return "TransitionMessage " + uuid + " [transitionId=" + transitionId + "]";
    }

    public Long getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }
}
