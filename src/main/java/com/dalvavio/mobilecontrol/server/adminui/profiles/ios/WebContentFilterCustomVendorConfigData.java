package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import java.io.Serializable;
import java.util.Objects;

/**
 * A custom key/value of the vendor config of a web content filter plugin in the iOS profile editor. Two entries are equal when their keys are; the table is sorted by key.
 */
public class WebContentFilterCustomVendorConfigData implements Comparable<WebContentFilterCustomVendorConfigData>, Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String value;

    public WebContentFilterCustomVendorConfigData() {
    }

    public WebContentFilterCustomVendorConfigData(String key, String value) {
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
    public int compareTo(WebContentFilterCustomVendorConfigData other) {
        // A null key sorts before every set key and two null keys tie, so a table holding a newly
        // added row without a key still sorts instead of throwing.
        if (key == null) {
            return other.key == null ? 0 : -1;
        }
        if (other.key == null) {
            return 1;
        }
        return key.compareTo(other.key);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Only the key counts, as in compareTo and hashCode. Two rows with the same key and
        // different values are equal, so a set keeps just one of them.
        return Objects.equals(key, ((WebContentFilterCustomVendorConfigData) obj).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
