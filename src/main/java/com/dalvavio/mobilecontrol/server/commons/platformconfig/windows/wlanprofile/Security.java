/*
 * Combines the auth and encryption pair with an optional shared key and writes them in that order.
 * Equality and hashing are delegated to both nested objects. A profile without a key, such as an
 * open network, leaves sharedKey null.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

import java.io.Serializable;
import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Security settings of a WLAN profile: authentication and encryption, and the shared key.
 */
@Root(name = "security", strict = false)
@Order(elements = {"authEncryption", "sharedKey"})
public class Security implements Serializable {

    private static final long serialVersionUID = 1L;

    // Required, so a security element without authEncryption fails to read.
    @Element(name = "authEncryption", required = true)
    private AuthEncryption authEncryption;

    // Optional, so it may be null; equals and hashCode accept null through Objects.
    @Element(name = "sharedKey", required = false)
    private SharedKey sharedKey;

    public Security() {
    }

    public AuthEncryption getAuthEncryption() {
        return authEncryption;
    }

    public void setAuthEncryption(final AuthEncryption authEncryption) {
        this.authEncryption = authEncryption;
    }

    public SharedKey getSharedKey() {
        return sharedKey;
    }

    public void setSharedKey(final SharedKey sharedKey) {
        this.sharedKey = sharedKey;
    }

    // Built from the same two fields that equals compares.
    @Override
    public int hashCode() {
        return Objects.hash(authEncryption, sharedKey);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Security other = (Security) obj;
        return Objects.equals(authEncryption, other.authEncryption)
                && Objects.equals(sharedKey, other.sharedKey);
    }
}
