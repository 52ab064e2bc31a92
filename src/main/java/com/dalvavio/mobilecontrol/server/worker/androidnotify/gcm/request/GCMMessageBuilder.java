package com.dalvavio.mobilecontrol.server.worker.androidnotify.gcm.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

import javax.json.stream.JsonGenerationException;

import org.apache.commons.io.IOUtils;

/**
 * Provides a builder to generate GCM Message JSON objects.
 */
public class GCMMessageBuilder {
    /**
     * Supported values for priority.
     */
    public enum GCMMessagePriority {
        HIGH,
        NORMAL
    }
    
    /**
     * The GCMMessage get's built by the various method calls and assembled into 
     * JSON by the buildGCMMessageJson.
     */
    protected GCMMessage gcmMessage;

    /**
     * Constructor to initialize the object.
     */
    public GCMMessageBuilder() {
        // The message must exist before priority() runs below, since priority() writes into it.
        gcmMessage = new GCMMessage();
        
        // HIGH prio is default
        priority(GCMMessagePriority.HIGH);
    }
    
    /**
     * Receipient identifier.
     * @param to e.g a GCM token
     * @return builder object
     */
    public GCMMessageBuilder to(String to) {
        gcmMessage.setTo(to);
        return this;
    }
    
    /**
     * Add a key/value pair in the data object.
     * @param key the key
     * @param value an object that is serializable by Jackson
     * @return builder object
     */
    public GCMMessageBuilder addData(String key, Object value) {
        // Repeating a key overwrites its earlier value in the data map.
        gcmMessage.getData().put(key, value);
        return this;
    }
    
    /**
     * Sets the GCM Message priority. Possible values are defined in GCMMessagePriority.
     * Defaults to HIGH.
     * @param priority one of HIGH|NORMAL
     * @return builder object
     */
    public GCMMessageBuilder priority(GCMMessagePriority priority) {
        // The enum name is lowercased, so HIGH is sent as "high" and NORMAL as "normal". A null
        // priority throws NullPointerException here.
        gcmMessage.setPriority(priority.toString().toLowerCase());
        return this;
    }
    
    /**
     * Collapse keys allow to overwrite messages when at their destination,
     * if they have the same collapse key.
     * @param collapseKey key to identify duplicate messages
     * @return builder object
     */
    public GCMMessageBuilder collapseKey(String collapseKey) {
        gcmMessage.setCollapseKey(collapseKey);
        return this;
    }
    
    /**
     * Write the GCM Message into a JSON String.
     * @return String with GCM Message JSON data.
     * @throws javax.json.stream.JsonGenerationException is thrown if the GCMMessage could not be written as JSON.
     */
    public String buildGCMMessageJson() throws JsonGenerationException {
        StringWriter sw = new StringWriter();
        
        try {
            // A new mapper is created on every call, so separate builds share no mapper state.
            ObjectMapper om = new ObjectMapper();
            om.writeValue(sw, this.gcmMessage);
        } catch (IOException e) {
            // Jackson's IOException is rethrown as JsonGenerationException, so callers handle a
            // single exception type.
            throw new JsonGenerationException("could not write gcm message json", e);
        } finally {
            // Closing a StringWriter has no effect on its buffer, so the text can still be read
            // afterwards.
            IOUtils.closeQuietly(sw);
        }
        
        return sw.toString();
    }
}
