/*
 * Names a network by its SSID string inside a name element. Two SSID objects are equal when their
 * names are equal.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

import java.io.Serializable;
import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * The SSID of a network by name.
 */
@Root(name = "SSID", strict = false)
@Order(elements = {"name"})
public class SSID implements Serializable {

    private static final long serialVersionUID = 1L;

    // Required, so reading an SSID element that has no name child fails.
    @Element(name = "name", required = true)
    private String name;

    public SSID() {
    }

    // Convenience form that sets the name at once instead of calling the setter afterwards.
    public SSID(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SSID other = (SSID) obj;
        return Objects.equals(name, other.name);
    }
}
