/*
 * Describes one filter rule as a pair: whether it is enabled, and which ConfigurationAction
 * applies. Both are boxed, so either can be null, and a null value is left out of the JSON output.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ConfigurationAction;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SmSecWebfilteringItem {

    @JsonProperty(value = "enabled", required = true)
    protected Boolean enabled;

    @JsonProperty(value = "action", required = true)
    protected ConfigurationAction action;

    /**
     * Creates an empty item with both fields null, for Jackson to fill in from JSON.
     */
    public SmSecWebfilteringItem() {
        super();
    }

    /**
     * Takes both values exactly as given, including null.
     */
    public SmSecWebfilteringItem(Boolean enabled, ConfigurationAction action) {
        super();
        this.enabled = enabled;
        this.action = action;
    }

    /**
     * Shorthand used for the defaults in SmSecWebfiltering. It always enables the item, so only
     * the action varies.
     */
    public SmSecWebfilteringItem(ConfigurationAction action) {
        super();
        this.enabled = Boolean.TRUE;
        this.action = action;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public ConfigurationAction getAction() {
        return action;
    }

    public void setAction(ConfigurationAction action) {
        this.action = action;
    }
}
