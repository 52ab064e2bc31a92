/*
 * Holds one Wi-Fi profile payload for Windows devices and turns it into OMA-DM commands that
 * replace or delete the profile's WlanXml node, plus its Proxy node when a proxy host is set. The
 * profile comes either from an uploaded profile or from a built WLANProfile, and
 * uploadedWLANProfile wins whenever it is non-null, both for the SSID that keys the device nodes
 * and for the XML that is sent. The SSID is URL-encoded before it goes into the node path. Removal
 * targets the node under the SSID the object holds at that moment. Fields map to XML through
 * optional Simple XML elements.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile.UploadedWLANProfile;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile.WLANProfile;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jboss.logging.Logger;
import org.simpleframework.xml.Element;

public class Wifi extends Payload {

    private static final long serialVersionUID = 2769296475839251285L;

    private static final Logger LOGGER = Logger.getLogger(Wifi.class);

    /**
     * Serialized as an optional element and consulted for the SSID and the XML only when
     * uploadedWLANProfile is null.
     */
    @Element(required = false)
    private WLANProfile wlanProfile;

    /**
     * When non-null, this profile supplies both the SSID and the XML, and the command builders do
     * not read wlanProfile.
     */
    @Element(required = false)
    private UploadedWLANProfile uploadedWLANProfile;

    /**
     * A null host means no Proxy node is written or deleted; a non-null host is sent together with
     * proxyPort as host:port.
     */
    @Element(required = false)
    private String proxyHost;

    /**
     * Primitive, so it is 0 when never set, and 0 is still sent: host proxy then gives the value
     * proxy:0.
     */
    @Element(required = false)
    private int proxyPort;

    /**
     * Each %s receives the URL-encoded SSID; for example, SSID Office Net becomes
     * ./Vendor/MSFT/WiFi/Profile/Office+Net/WlanXml, because URLEncoder turns a space into +.
     */
    private static final String NODE_FORMAT_WLANXML = "./Vendor/MSFT/WiFi/Profile/%s/WlanXml";
    private static final String NODE_FORMAT_PROXY = "./Vendor/MSFT/WiFi/Profile/%s/Proxy";

    public Wifi() {
        super();

        // Every new instance gets a fresh upper-case random UUID, and equals compares it, so two
        // separately built Wifi objects with the same settings are unequal unless their UUIDs are
        // made to match.
        final String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
    }

    @Override
    public int hashCode() {
        // Hashes proxy host, port and wlanProfile; equals checks those plus the payload UUID, so
        // objects that are equal still share a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((proxyHost == null) ? 0 : proxyHost.hashCode());
        result = prime * result + proxyPort;
        result = prime * result + ((wlanProfile == null) ? 0 : wlanProfile.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Wifi other = (Wifi) obj;
        if (proxyHost == null) {
            if (other.proxyHost != null) {
                return false;
            }
        } else if (!proxyHost.equals(other.proxyHost)) {
            return false;
        }
        if (proxyPort != other.proxyPort) {
            return false;
        }
        if (wlanProfile == null) {
            if (other.wlanProfile != null) {
                return false;
            }
        } else if (!wlanProfile.equals(other.wlanProfile)) {
            return false;
        }
        // The payload UUID must match as well; WindowsConfig.removeWifi finds the entry to drop
        // through this method.
        if (!payloadUUID.equals(other.payloadUUID)) {
            return false;
        }
        return true;
    }

    @Override
    public List<OmaDmCommand> toOmaDmCommands(Device device) {

        // Without an uploaded profile this requires wlanProfile, its SSID config and the SSID to
        // be non-null. A null anywhere in the chain throws outside the try blocks.
        String ssid = ssidName();
        String escapedProfile = null;

        // Both branches encode the SSID the same way; only the source of the XML differs.
        if (uploadedWLANProfile == null) {
            try {
                ssid = URLEncoder.encode(ssid, StandardCharsets.UTF_8.name());
                escapedProfile = wlanProfile.toXml();

            } catch (Exception e) {
                // Any failure, from encoding or from toXml, is only logged and yields an empty
                // list, so WindowsConfig adds no command for this Wi-Fi.
                LOGGER.error("could not create Xml from WLANConfig, skipping it", e);
                return new ArrayList<>();
            }
        } else {
            try {
                ssid = URLEncoder.encode(ssid, StandardCharsets.UTF_8.name());
                escapedProfile = uploadedWLANProfile.toXml();

            } catch (UnsupportedEncodingException e) {
                // Only an encoding failure is caught here; any other exception from
                // uploadedWLANProfile.toXml reaches the caller.
                LOGGER.error("could not create Xml from uploadedWLANConfig, skipping it", e);
                return new ArrayList<>();
            }
        }

        // send wlanconfig command
        List<OmaDmCommand> commands = new ArrayList<>();
        OmaDmCommand wlanXmlCmd = new OmaDmCommand();

        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(String.format(NODE_FORMAT_WLANXML, ssid));
        // Format chr with type Replace writes the whole profile XML as one string value at the
        // WlanXml node.
        params[0].setFormat("chr");
        params[0].setType("Replace");
        params[0].setValue(escapedProfile);

        wlanXmlCmd.setParameter(params);
        commands.add(wlanXmlCmd);

        // The proxy goes into a second, separate command, so the list holds one or two commands.
        if (proxyHost != null) {
            OmaDmCommand proxyCmd = new OmaDmCommand();

            OmaDmCommandParameter[] proxyParams = new OmaDmCommandParameter[1];
            proxyParams[0] = new OmaDmCommandParameter();
            proxyParams[0].setNode(String.format(NODE_FORMAT_PROXY, ssid));
            proxyParams[0].setFormat("chr");
            proxyParams[0].setType("Replace");
            // For example, host proxy and port 8080 give proxy:8080.
            proxyParams[0].setValue(proxyHost + ":" + proxyPort);

            proxyCmd.setParameter(proxyParams);
            commands.add(proxyCmd);
        }

        return commands;
    }

    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(Device device) {

        // The removal key is chosen the same way as at install.
        String ssid = ssidName();

        try {
            // Removal needs only the SSID, so no profile XML is built here, and a profile whose
            // XML cannot be produced can still be deleted.
            ssid = URLEncoder.encode(ssid, StandardCharsets.UTF_8.name());

        } catch (Exception e) {
            LOGGER.error("could not URL encode the ssid \"" + ssid + "\", skipping it", e);
            return new ArrayList<>();
        }

        List<OmaDmCommand> command = new ArrayList<>();
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        List<OmaDmCommandParameter> params = new ArrayList<>();

        OmaDmCommandParameter wlanXml = new OmaDmCommandParameter();
        wlanXml.setNode(String.format(NODE_FORMAT_WLANXML, ssid));
        // A Delete carries only the node path; no format or value is set.
        wlanXml.setType("Delete");

        params.add(wlanXml);

        // Uses proxyHost as it is at removal time: the Proxy node is deleted only if a host is set
        // now.
        if (proxyHost != null) {
            OmaDmCommandParameter proxy = new OmaDmCommandParameter();
            proxy.setNode(String.format(NODE_FORMAT_PROXY, ssid));
            proxy.setType("Delete");

            params.add(proxy);
        }
        // Unlike install, both deletes travel as parameters of a single command.
        omaDmCmd.setParameter(params.toArray(new OmaDmCommandParameter[params.size()]));
        command.add(omaDmCmd);

        return command;
    }

    /**
     * The SSID name, unless an uploaded profile is set, in which case its SSID. When
     * uploadedWLANProfile is null, wlanProfile must be non-null.
     */
    private String ssidName() {
        if (uploadedWLANProfile == null) {
            return wlanProfile.getSsidConfig().getSsid().getName();
        }
        return uploadedWLANProfile.getSsid();
    }

    public WLANProfile getWlanProfile() {
        return wlanProfile;
    }

    public void setWlanProfile(WLANProfile wlanProfile) {
        this.wlanProfile = wlanProfile;
    }

    public UploadedWLANProfile getUploadedWLANProfile() {
        return uploadedWLANProfile;
    }

    public void setUploadedWLANProfile(UploadedWLANProfile uploadedWLANProfile) {
        this.uploadedWLANProfile = uploadedWLANProfile;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

}
