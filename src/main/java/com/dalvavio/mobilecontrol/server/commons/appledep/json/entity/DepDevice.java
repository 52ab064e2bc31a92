/*
 * Holds one entry of the DEP device lists as Jackson reads it from JSON. Each snake_case key is
 * bound to its field by @JsonProperty, model, description and color are matched by their own
 * names, and any other key is dropped. The class has only getters, so once read its values can't
 * be changed through its API.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A device as listed by the DEP web service (fetch and sync devices); the times are ISO-8601
 * strings as Apple sends them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DepDevice {

    @JsonProperty("serial_number")
    private String serialNumber;

    private String model;

    private String description;

    private String color;

    @JsonProperty("asset_tag")
    private String assetTag;

    @JsonProperty("profile_status")
    private String profileStatus;

    /**
     * Uuid of the profile assigned to the device, kept as a plain string with no parsing or check.
     */
    @JsonProperty("profile_uuid")
    private String profileUUID;

    /**
     * The time stays the raw string Apple sends, and callers parse it themselves if they need a
     * date; the same holds for the push and assigned times below.
     */
    @JsonProperty("profile_assign_time")
    private String profileAssignTime;

    @JsonProperty("profile_push_time")
    private String profilePushTime;

    @JsonProperty("device_assigned_date")
    private String deviceAssignedDate;

    @JsonProperty("device_assigned_by")
    private String deviceAssignedBy;


    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModel() {
        return model;
    }

    public String getDescription() {
        return description;
    }

    public String getColor() {
        return color;
    }

    public String getAssetTag() {
        return assetTag;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public String getProfileUUID() {
        return profileUUID;
    }

    public String getProfileAssignTime() {
        return profileAssignTime;
    }

    public String getProfilePushTime() {
        return profilePushTime;
    }

    public String getDeviceAssignedDate() {
        return deviceAssignedDate;
    }

    public String getDeviceAssignedBy() {
        return deviceAssignedBy;
    }

    @Override
    public String toString() {
        // Prints only serial number, model, description, profile status and profile uuid; color,
        // asset tag, the times and the assigner are not shown.
        return "DepDevice [serialNumber=" + serialNumber + ", model=" + model + ", description=" + description
                + ", profileStatus=" + profileStatus + ", profileUUID=" + profileUUID + "]";
    }
}
