/*
 * Wraps the security block of a WLAN profile in an MSM element. Equality and hashing follow the
 * nested Security object alone.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

import java.io.Serializable;
import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Media specific module settings of a WLAN profile: its security.
 */
@Root(name = "MSM", strict = false)
@Order(elements = {"security"})
public class MSM implements Serializable {

    private static final long serialVersionUID = 1L;

    // Required, so an MSM element that has no security child fails to read.
    @Element(name = "security", required = true)
    private Security security;

    public MSM() {
    }

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(final Security security) {
        this.security = security;
    }

    // Delegates to Security's hashCode, which keeps it in step with equals.
    @Override
    public int hashCode() {
        return Objects.hash(security);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final MSM other = (MSM) obj;
        return Objects.equals(security, other.security);
    }
}
