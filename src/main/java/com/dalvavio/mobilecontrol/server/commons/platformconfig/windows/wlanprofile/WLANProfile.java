/*
 * Builds the root of a WLAN profile document out of the SSID, connection and MSM classes and
 * serializes it to a string. The elements are written in the fixed order given by the order
 * annotation, with the namespace declared on the root element. Required fields must be set before
 * toXml is called. Equality compares all five fields deeply through the nested classes' own equals
 * methods.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

/**
 * A Windows WLAN profile (WLAN profile schema v1), written as the WlanXml of the WiFi CSP.
 */
@Root(name = "WLANProfile", strict = false)
@Namespace(reference = WLANProfile.NAMESPACE)
@Order(elements = {"name", "SSIDConfig", "connectionType", "connectionMode", "MSM"})
public class WLANProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    // Public so that other code can refer to the same namespace string that the root annotation
    // uses.
    public static final String NAMESPACE = "http://www.microsoft.com/networking/WLAN/profile/v1";

    // The profile's own name, which is separate from the SSID name inside ssidConfig.
    @Element(name = "name", required = true)
    private String name;

    @Element(name = "SSIDConfig", required = true)
    private SSIDConfig ssidConfig;

    @Element(name = "connectionType", required = true)
    private String connectionType;

    // Optional, so null leaves the element out of the written XML.
    @Element(name = "connectionMode", required = false)
    private String connectionMode;

    // Optional; when it is null no security block is written.
    @Element(name = "MSM", required = false)
    private MSM msm;

    public WLANProfile() {
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public SSIDConfig getSsidConfig() {
        return ssidConfig;
    }

    public void setSsidConfig(final SSIDConfig ssidConfig) {
        this.ssidConfig = ssidConfig;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(final String connectionType) {
        this.connectionType = connectionType;
    }

    public String getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(final String connectionMode) {
        this.connectionMode = connectionMode;
    }

    public MSM getMsm() {
        return msm;
    }

    public void setMsm(final MSM msm) {
        this.msm = msm;
    }

    /**
     * @return the profile as WLAN profile XML in its own namespace
     */
    public String toXml() throws Exception {
        // A new serializer is created on each call, so nothing is shared between calls.
        final Serializer serializer = new SafePersister();
        final StringWriter sw = new StringWriter();
        // Any failure while writing, such as a required field left null, comes out of toXml as an
        // exception.
        serializer.write(this, sw);
        return sw.toString();
    }

    // Covers the same five fields as equals, so nested changes such as a different shared key
    // change the hash too.
    @Override
    public int hashCode() {
        return Objects.hash(name, ssidConfig, connectionType, connectionMode, msm);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final WLANProfile other = (WLANProfile) obj;
        return Objects.equals(name, other.name)
                && Objects.equals(ssidConfig, other.ssidConfig)
                && Objects.equals(connectionType, other.connectionType)
                && Objects.equals(connectionMode, other.connectionMode)
                && Objects.equals(msm, other.msm);
    }
}
