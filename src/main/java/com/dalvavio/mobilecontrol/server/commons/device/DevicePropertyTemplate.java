package com.dalvavio.mobilecontrol.server.commons.device;

import java.io.Serializable;
import java.util.Objects;

/**
 * A custom device property (key and default value) that is added to every newly created device;
 * the templates are stored as a JSON array in the system or customer configuration.
 */
public class DevicePropertyTemplate implements Serializable {

    private static final long serialVersionUID = 3357416296591004836L;

    private String propertyKey;

    private String value;

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Two templates are the same when they have the same key; a key may occur only once.
    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null key, so all templates without a key hash and compare
        // alike.
        return Objects.hashCode(propertyKey);
    }

    /**
     * The value plays no part and getClass is compared, so a subclass never equals a base
     * template, and a HashSet keeps the first template added per key.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(propertyKey, ((DevicePropertyTemplate) obj).propertyKey);
    }

    @Override
    public String toString() {
        return "DevicePropertyTemplate [propertyKey=" + propertyKey + ", value=" + value + "]";
    }
}
