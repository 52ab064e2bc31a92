/*
 * Maps one quarantined app from the JSON a device sends, using the camelCase keys written in the
 * annotations, e.g. threatName and addedToQuarantineDate, rather than the snake_case used
 * elsewhere. Properties Jackson doesn't know are dropped without error because of ignoreUnknown.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One app in the smsec quarantine, as reported by the device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuarantineItemJson {

    @JsonProperty(value = "name")
    private String name;

    @JsonProperty(value = "identifier")
    private String identifier;

    @JsonProperty(value = "version")
    private String version;

    @JsonProperty(value = "threatName")
    private String threatName;

    /**
     * threatId and threatName are kept as plain strings; nothing links the two or checks their
     * format.
     */
    @JsonProperty(value = "threatId")
    private String threatId;

    /**
     * One of "threat", "suspicious", "pua" or "low_rep".
     */
    @JsonProperty(value = "threatType")
    private String threatType;

    /**
     * Stored as received; no URL check is made here.
     */
    @JsonProperty(value = "threatLink")
    private String threatLink;

    /**
     * Epoch milliseconds of the moment the app was put into quarantine.
     */
    @JsonProperty(value = "addedToQuarantineDate", required = true)
    private Long addedToQuarantineDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getThreatName() {
        return threatName;
    }

    public void setThreatName(String threatName) {
        this.threatName = threatName;
    }

    public String getThreatId() {
        return threatId;
    }

    public void setThreatId(String threatId) {
        this.threatId = threatId;
    }

    public String getThreatType() {
        return threatType;
    }

    /**
     * Accepts any string; the listed threat types are not enforced, and case is kept as sent,
     * unlike InstalledAppJson.setStatus, which lower-cases.
     */
    public void setThreatType(String threatType) {
        this.threatType = threatType;
    }

    public String getThreatLink() {
        return threatLink;
    }

    public void setThreatLink(String threatLink) {
        this.threatLink = threatLink;
    }

    /**
     * Boxed Long, so callers must handle null before unboxing; long t = getAddedToQuarantineDate()
     * throws NullPointerException when no date is set.
     */
    public Long getAddedToQuarantineDate() {
        return addedToQuarantineDate;
    }

    public void setAddedToQuarantineDate(Long addedToQuarantineDate) {
        this.addedToQuarantineDate = addedToQuarantineDate;
    }

    @Override
    public String toString() {
        // Prints every field, identifier and threatLink included, with no masking.
        return "QuarantineItemJson [name=" + name + ", identifier=" + identifier + ", version=" + version
                + ", threatName=" + threatName + ", threatId=" + threatId + ", threatType=" + threatType
                + ", threatLink=" + threatLink + ", addedToQuarantineDate=" + addedToQuarantineDate + "]";
    }
}
