/*
 * Assembles an FCM message step by step: each fluent call sets one field on a single shared
 * FcmMessage and returns the builder, and buildMessageJson serializes whatever has been set so far
 * through JSONTools.
 */
package com.dalvavio.mobilecontrol.server.worker.fcm.request;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

/**
 * Builds FcmMessage payloads. Helper class, no persistency.
 */
public class FcmMessageBuilder {

    protected FcmMessage fcmMessage = new FcmMessage();

    public FcmMessageBuilder() {
        // Priority defaults to high; a later priority call replaces it.
        this.priority(FcmMessagePriority.HIGH);
    }

    public FcmMessageBuilder to(String to) {
        this.fcmMessage.setTo(to);
        return this;
    }

    public FcmMessageBuilder addData(String key, Object value) {
        this.fcmMessage.getData().put(key, value);
        return this;
    }

    public FcmMessageBuilder priority(FcmMessagePriority priority) {
        // The enum name is lowercased, so HIGH becomes "high" and NORMAL becomes "normal".
        this.fcmMessage.setPriority(priority.toString().toLowerCase());
        return this;
    }

    public FcmMessageBuilder collapseKey(String collapseKey) {
        this.fcmMessage.setCollapseKey(collapseKey);
        return this;
    }

    public String buildMessageJson() {
        return JSONTools.toJsonString(fcmMessage);
    }

    public enum FcmMessagePriority {
        HIGH,
        NORMAL;
    }
}
