/*
 * Jackson writes this bean as the JSON body of a send request; to and priority keep their field
 * names as keys, and collapseKey goes out under the annotated name.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify.gcm.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a GCM downstream message (legacy HTTP protocol): recipient token, data payload, priority
 * and collapse key; unset fields are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GCMMessage {

    private String to;

    /**
     * Starts as an empty map, so data is written as {} even with no entries; getData returns this
     * same instance, so callers add payload entries directly to it.
     */
    private Map<String, Object> data = new HashMap<>();

    private String priority;

    @JsonProperty("collapse_key")
    private String collapseKey;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }
}
