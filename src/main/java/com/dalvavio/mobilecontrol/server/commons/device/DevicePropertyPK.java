/*
 * Composite key of a device property, made of the property key and the owning device's id,
 * embedded by the entity that uses it. Equality and hashing cover both fields, so two keys match
 * only when both parts match, and either part may be null in the comparison.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a device property: the property key per device.
 */
@Embeddable
public class DevicePropertyPK implements Serializable {

    private static final long serialVersionUID = 1126847926404610461L;

    @Column(name = "propertykey", nullable = false)
    private String propertyKey;

    @Column(name = "deviceid", nullable = false)
    private Long deviceId;

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal keys in the same hash
        // bucket.
        return Objects.hash(propertyKey, deviceId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain key, even
        // with the same fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DevicePropertyPK other = (DevicePropertyPK) obj;
        return Objects.equals(propertyKey, other.propertyKey)
                && Objects.equals(deviceId, other.deviceId);
    }

    @Override
    public String toString() {
        return "DevicePropertyPK [propertyKey=" + propertyKey + ", deviceId=" + deviceId + "]";
    }
}
