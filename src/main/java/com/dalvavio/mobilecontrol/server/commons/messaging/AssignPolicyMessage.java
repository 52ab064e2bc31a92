/*
 * Carries one policy-assignment request for a device and a managed object of a customer,
 * serialized by Jackson, which ignores unknown JSON properties when reading. Each instance gets a
 * random UUID as its message id, and the static builder fills every other field.
 */
package com.dalvavio.mobilecontrol.server.commons.messaging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssignPolicyMessage {

    @JsonProperty(required = true)
    private String uuid = UUID.randomUUID().toString();

    @JsonProperty(required = true)
    private Long deviceId;

    @JsonProperty(required = true)
    private Long managedObjectId;

    @JsonProperty(required = true)
    private Long customerId;

    @JsonProperty(required = true)
    private String createdBy;

    @JsonProperty(required = true)
    private String platform;

    @JsonProperty(required = true)
    private String type;

    /**
     * A primitive, so it is false when unset and never null, unlike the Long ids.
     */
    @JsonProperty(required = true)
    private boolean trigger;


    /**
     * The parameter order differs from the field order, with platform last after trigger, so
     * positional arguments must follow this signature.
     */
    public static AssignPolicyMessage buildAssignPolicyMessage(Long deviceId, Long managedObjectId, Long customerId, String createdBy, String type, boolean trigger, String platform) {

        AssignPolicyMessage assignPolicyMessageMessage = new AssignPolicyMessage();
        assignPolicyMessageMessage.setDeviceId(deviceId);
        assignPolicyMessageMessage.setManagedObjectId(managedObjectId);
        assignPolicyMessageMessage.setPlatform(platform);
        assignPolicyMessageMessage.setCustomerId(customerId);
        assignPolicyMessageMessage.setCreatedBy(createdBy);
        assignPolicyMessageMessage.setTrigger(trigger);
        assignPolicyMessageMessage.setType(type);
        return assignPolicyMessageMessage;
    }

    @Override
    public String toString() {
        // Shows only the id, the device and the managed object, leaving out customer, creator,
        // type and platform.
        return "AssignPolicyMessage " + uuid + " [DeviceId=" + deviceId + ", ManagedObjectId=" + managedObjectId + "]";
    }

    /**
     * Exposes the uuid field under another name; with no setter, only construction or Jackson sets
     * it.
     */
    public String getMessageId() {
        return uuid;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getManagedObjectId() {
        return managedObjectId;
    }

    public void setManagedObjectId(Long managedObjectId) {
        this.managedObjectId = managedObjectId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isTrigger() {
        return trigger;
    }

    public void setTrigger(boolean trigger) {
        this.trigger = trigger;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
