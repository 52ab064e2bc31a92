/*
 * Holds the key type, the protected flag and the key material of a WLAN shared key, written in
 * that order. All three elements are required on read. Equality covers all three fields.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

import java.io.Serializable;
import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * The shared key of a WLAN profile, e.g. an unprotected pass phrase.
 */
@Root(name = "sharedKey", strict = false)
@Order(elements = {"keyType", "protected", "keyMaterial"})
public class SharedKey implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(name = "keyType", required = true)
    private String keyType;

    // The trailing underscore is needed because protected is a Java keyword; the XML element is
    // still named protected.
    @Element(name = "protected", required = true)
    private boolean protected_;

    // Held as given; when protected is false the value is stored and written as plain text.
    @Element(name = "keyMaterial", required = true)
    private String keyMaterial;

    public SharedKey() {
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(final String keyType) {
        this.keyType = keyType;
    }

    public boolean isProtected() {
        return protected_;
    }

    public void setProtected(final boolean protected_) {
        this.protected_ = protected_;
    }

    public String getKeyMaterial() {
        return keyMaterial;
    }

    public void setKeyMaterial(final String keyMaterial) {
        this.keyMaterial = keyMaterial;
    }

    // Uses all three fields, matching equals, so a change in keyMaterial alone changes the hash.
    @Override
    public int hashCode() {
        return Objects.hash(keyType, protected_, keyMaterial);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SharedKey other = (SharedKey) obj;
        return Objects.equals(keyType, other.keyType)
                && Objects.equals(protected_, other.protected_)
                && Objects.equals(keyMaterial, other.keyMaterial);
    }
}
