/*
 * Holds the authentication and encryption names of a WLAN profile's security section as plain
 * strings; neither value is checked. The order annotation writes authentication before encryption.
 * Both elements are required, so reading fails when either one is missing. Equality compares the
 * two strings.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

import java.io.Serializable;
import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Authentication (open, WPAPSK, WPA2PSK, ...) and encryption (none, TKIP, AES, ...) of a WLAN profile.
 */
@Root(name = "authEncryption", strict = false)
@Order(elements = {"authentication", "encryption"})
public class AuthEncryption implements Serializable {

    private static final long serialVersionUID = 1L;

    // Free text such as WPA2PSK; it is written out as given.
    @Element(name = "authentication", required = true)
    private String authentication;

    @Element(name = "encryption", required = true)
    private String encryption;

    public AuthEncryption() {
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(final String authentication) {
        this.authentication = authentication;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(final String encryption) {
        this.encryption = encryption;
    }

    // Matches equals by hashing the same two fields, so equal instances land in the same hash
    // bucket.
    @Override
    public int hashCode() {
        return Objects.hash(authentication, encryption);
    }

    // Exact, case-sensitive string comparison; two nulls count as equal.
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AuthEncryption other = (AuthEncryption) obj;
        return Objects.equals(authentication, other.authentication)
                && Objects.equals(encryption, other.encryption);
    }
}
