/*
 * Carries an uploaded WLAN profile as Base64-encoded XML together with its SSID. Simple XML
 * serialises it under the root UploadedWLANProfile, and toXml decodes the stored payload back into
 * XML text.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UploadedWLANProfile", strict = false)
public class UploadedWLANProfile implements Serializable {

    private static final long serialVersionUID = 2314930882392233800L;

    @Element
    private String b64Xmldata;

    @Element
    private String ssid;

    /**
     * Simple XML uses the no-argument constructor when it reads the object from XML.
     */
    public UploadedWLANProfile() {}

    public UploadedWLANProfile(final String b64Xmldata, final String ssid) {
        this.b64Xmldata = b64Xmldata;
        this.ssid = ssid;
    }

    public String getB64Xmldata() {
        return b64Xmldata;
    }

    public void setB64Xmldata(final String b64Xmldata) {
        this.b64Xmldata = b64Xmldata;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(final String ssid) {
        this.ssid = ssid;
    }

    public String toXml() {
        // The decoded bytes are turned into text with the platform's default charset.
        return new String(Base64.decodeBase64(b64Xmldata));
    }

}
