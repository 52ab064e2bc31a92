/*
 * Lists the log levels a client can be set to, each with a message key for its display text, and
 * lets Jackson build a level from its exact constant name.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.fasterxml.jackson.annotation.JsonCreator;

import org.jboss.logging.Logger;

/**
 * Enumeration with all possible Log levels
 */
public enum ClientLogLevel {

    ERROR("inv_devices_modifyClientLogLevel_ERROR"),
    WARN("inv_devices_modifyClientLogLevel_WARN"),
    INFO("inv_devices_modifyClientLogLevel_INFO"),
    DEBUG("inv_devices_modifyClientLogLevel_DEBUG"),
    TRACE("inv_devices_modifyClientLogLevel_TRACE");

    String msgKey;

    ClientLogLevel(String msgKey) {
        this.msgKey = msgKey;
    }

    public String getMsgKey() {
        return msgKey;
    }

    /**
     * Returns null instead of failing for null input or for names valueOf rejects, such as
     * lower-case "debug", and logs the rejection only at trace level.
     */
    @JsonCreator
    public static ClientLogLevel fromString(final String value) {
        if (value == null) {
            return null;
        }

        try {
            return ClientLogLevel.valueOf(value);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(ClientLogLevel.class).trace(ex);
        }

        return null;

    }
}
