/*
 * Groups a network's SSID with a flag for hidden networks and writes the SSID first, then
 * nonBroadcast. Equality and hashing combine the nested SSID with the flag.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

import java.io.Serializable;
import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * The SSID of a WLAN profile and whether the network is hidden (nonBroadcast).
 */
@Root(name = "SSIDConfig", strict = false)
@Order(elements = {"SSID", "nonBroadcast"})
public class SSIDConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(name = "SSID", required = true)
    private SSID ssid;

    // Optional and primitive, so when the element is absent on read the field keeps its default of
    // false.
    @Element(name = "nonBroadcast", required = false)
    private boolean nonBroadcast;

    public SSIDConfig() {
    }

    public SSID getSsid() {
        return ssid;
    }

    public void setSsid(final SSID ssid) {
        this.ssid = ssid;
    }

    public boolean isNonBroadcast() {
        return nonBroadcast;
    }

    public void setNonBroadcast(final boolean nonBroadcast) {
        this.nonBroadcast = nonBroadcast;
    }

    // The boolean is boxed for hashing; equals compares it the same boxed way, so the two methods
    // agree.
    @Override
    public int hashCode() {
        return Objects.hash(ssid, nonBroadcast);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SSIDConfig other = (SSIDConfig) obj;
        return Objects.equals(ssid, other.ssid)
                && Objects.equals(nonBroadcast, other.nonBroadcast);
    }
}
