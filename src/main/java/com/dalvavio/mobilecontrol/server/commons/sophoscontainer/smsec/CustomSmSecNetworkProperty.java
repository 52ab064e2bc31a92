/*
 * A key/value pair whose identity rests on the key alone. equals, hashCode and compareTo all read
 * only the key, so a hash set keeps one entry per key and sorted collections order entries by key.
 * The value never affects equality or order. It is Serializable so that it can be held in
 * serialized state.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec;

import java.io.Serializable;
import java.util.Objects;

/**
 * An additional key/value of the SMSec network configuration, edited in the admin UI. Two properties are equal when their keys are; the list is sorted by key.
 */
public class CustomSmSecNetworkProperty implements Comparable<CustomSmSecNetworkProperty>, Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String value;

    public CustomSmSecNetworkProperty(String key, String value) {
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

    /**
     * Null keys sort first and two null keys compare equal. Otherwise the order is String natural
     * order, which is case-sensitive: "Zeta" sorts before "alpha" because upper-case letters have
     * lower code points. This ordering agrees with equals.
     */
    @Override
    public int compareTo(CustomSmSecNetworkProperty other) {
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
        // The exact-class check means a subclass instance is never equal to an instance of this
        // class, even when the keys match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(key, ((CustomSmSecNetworkProperty) obj).key);
    }

    @Override
    public int hashCode() {
        // Uses the key only, to match equals. A null key gives 0.
        return Objects.hashCode(key);
    }
}
