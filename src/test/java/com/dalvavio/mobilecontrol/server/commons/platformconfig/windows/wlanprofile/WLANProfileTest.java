package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import org.junit.jupiter.api.Test;

/**
 * A WPA2 profile from WLANProfileHelper as WLAN profile XML (the WlanXml of the WiFi CSP).
 */
class WLANProfileTest {

    @Test
    void writesWindowsWlanProfileXml() throws Exception {
        final WLANProfile profile = WLANProfileHelper.createWpa2PskWifi("Office & Lab", "pa<ss", true, true);
        final String xml = profile.toXml().replaceAll(">\\s+<", "><");

        assertTrue(xml.startsWith("<WLANProfile xmlns=\"http://www.microsoft.com/networking/WLAN/profile/v1\">"
                + "<name>Office &amp; Lab</name><SSIDConfig><SSID><name>Office &amp; Lab</name></SSID>"
                + "<nonBroadcast>true</nonBroadcast></SSIDConfig><connectionType>ESS</connectionType>"
                + "<connectionMode>auto</connectionMode><MSM><security><authEncryption>"
                + "<authentication>WPA2PSK</authentication><encryption>AES</encryption></authEncryption>"
                + "<sharedKey><keyType>passPhrase</keyType><protected>false</protected>"
                + "<keyMaterial>pa&lt;ss</keyMaterial></sharedKey></security></MSM></WLANProfile>"), xml);

        final WLANProfile read = new SafePersister().read(WLANProfile.class, xml);
        assertEquals(profile, read);
        assertEquals("pa<ss", read.getMsm().getSecurity().getSharedKey().getKeyMaterial());
    }
}
