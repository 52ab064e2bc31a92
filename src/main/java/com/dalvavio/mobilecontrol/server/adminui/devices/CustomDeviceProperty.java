package com.dalvavio.mobilecontrol.server.adminui.devices;

import java.io.Serializable;
import java.util.Locale;

/**
 * A custom property of the shown device as edited in the property table. Two properties are equal
 * when their keys are equal ignoring case, whatever their values; they sort by key ignoring case.
 */
public class CustomDeviceProperty implements Comparable<CustomDeviceProperty>, Serializable {

    private static final long serialVersionUID = 2302516838404312574L;

    private String key;

    private String value;

    public CustomDeviceProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int compareTo(CustomDeviceProperty other) {
        // String.valueOf makes a null key compare like the text "null". A null key therefore sorts
        // among the keys starting with N, not first.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(key), String.valueOf(other.key));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CustomDeviceProperty)) {
            return false;
        }
        CustomDeviceProperty other = (CustomDeviceProperty) obj;
        // Only the key counts. A hash set keeps just the first of "Wifi" and "WIFI", whatever
        // their values.
        return key == null ? other.key == null : key.equalsIgnoreCase(other.key);
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT makes keys that differ only in case, such as "Wifi" and
        // "WIFI", hash alike under any default locale.
        return key == null ? 0 : key.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return "CustomDeviceProperty [key=" + key + ", value=" + value + "]";
    }
}
