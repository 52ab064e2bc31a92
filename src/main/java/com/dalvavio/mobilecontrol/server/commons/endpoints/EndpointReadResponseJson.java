/*
 * Holds an endpoint record read from JSON and bound by Jackson through its annotated fields, while
 * the getters and setters serve Java callers.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Getter detection is switched off, so the annotated fields alone define the JSON; null fields are
 * left out when writing, and properties not declared here are skipped when reading instead of
 * failing.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndpointReadResponseJson {

    @JsonProperty("cloudEndpointId")
    protected String cloudEndpointId;
    @JsonProperty("relatedCloudEndpointId")
    protected String relatedCloudEndpointId;
    @JsonProperty("label")
    protected String label;
    @JsonProperty("cloudUserId")
    protected String cloudUserId;
    /**
     * A primitive, so it is always written and reads as false when the property is absent.
     */
    @JsonProperty("uemAutoEnrollmentEnabled")
    protected boolean uemAutoEnrollmentEnabled;
    /**
     * Converted through EndpointType.getByJsonValue, so an unrecognised string becomes null and is
     * then left out on writing.
     */
    @JsonProperty("endpointType")
    protected EndpointType endpointType;

    public String getCloudEndpointId() {
        return cloudEndpointId;
    }

    public void setCloudEndpointId(String cloudEndpointId) {
        this.cloudEndpointId = cloudEndpointId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public void setCloudUserId(String cloudUserId) {
        this.cloudUserId = cloudUserId;
    }

    public boolean isUemAutoEnrollmentEnabled() {
        return uemAutoEnrollmentEnabled;
    }

    public void setUemAutoEnrollmentEnabled(boolean uemAutoEnrollmentEnabled) {
        this.uemAutoEnrollmentEnabled = uemAutoEnrollmentEnabled;
    }

    public EndpointType getEndpointType() {
        return endpointType;
    }

    public void setEndpointType(EndpointType endpointType) {
        this.endpointType = endpointType;
    }

    public String getRelatedCloudEndpointId() {
        return relatedCloudEndpointId;
    }

    public void setRelatedCloudEndpointId(String relatedCloudEndpointId) {
        this.relatedCloudEndpointId = relatedCloudEndpointId;
    }
}
