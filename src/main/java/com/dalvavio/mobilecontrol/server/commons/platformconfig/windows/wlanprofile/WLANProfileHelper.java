/*
 * Builds in-memory WLANProfile trees for one SSID with open, WPAPSK/TKIP or WPA2PSK/AES security.
 * Every factory fills the same shape: the profile name and the SSID both take the given ssid, and
 * the connection type is ESS. autoConnect selects the connection mode auto or manual, and hidden
 * becomes the SSID's nonBroadcast flag. An MSM holds a Security block with the authentication and
 * encryption pair. The two PSK factories add a shared key when a password is given.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile;

public class WLANProfileHelper {

    /**
     * Only the static factories are meant to be used, so the constructor is private.
     */
    private WLANProfileHelper() {
    }

    public static WLANProfile createOpenWifi(final String ssid, final boolean autoConnect, final boolean hidden) {
        final WLANProfile ret = new WLANProfile();

        ret.setName(ssid);
        ret.setConnectionType("ESS");
        if (autoConnect) {
            ret.setConnectionMode("auto");
        } else {
            ret.setConnectionMode("manual");
        }

        final SSIDConfig ssidConfig = new SSIDConfig();
        ssidConfig.setSsid(new SSID(ssid));
        ssidConfig.setNonBroadcast(hidden);
        ret.setSsidConfig(ssidConfig);

        final AuthEncryption authEncryption = new AuthEncryption();
        // The open network gets no shared key at all; only the pair open and none is set.
        authEncryption.setAuthentication("open");
        authEncryption.setEncryption("none");

        final Security security = new Security();
        security.setAuthEncryption(authEncryption);

        final MSM msm = new MSM();
        msm.setSecurity(security);

        ret.setMsm(msm);

        return ret;
    }

    public static WLANProfile createWpaPskWifi(final String ssid, final String password, final boolean autoConnect, final boolean hidden) {
        final WLANProfile ret = new WLANProfile();

        ret.setName(ssid);
        ret.setConnectionType("ESS");
        if (autoConnect) {
            ret.setConnectionMode("auto");
        } else {
            ret.setConnectionMode("manual");
        }

        final SSIDConfig ssidConfig = new SSIDConfig();
        ssidConfig.setSsid(new SSID(ssid));
        ssidConfig.setNonBroadcast(hidden);
        ret.setSsidConfig(ssidConfig);

        final Security security = new Security();

        final AuthEncryption authEncryption = new AuthEncryption();
        authEncryption.setAuthentication("WPAPSK");
        authEncryption.setEncryption("TKIP");
        security.setAuthEncryption(authEncryption);

        // A null password leaves out the SharedKey and keeps only the authentication pair. An
        // empty string is not null, so it still creates a key with empty key material.
        if (password != null) {

            final SharedKey sharedKey = new SharedKey();
            sharedKey.setKeyType("passPhrase");
            // protected set to false marks keyMaterial as the plain passphrase, stored exactly as
            // the caller passed it.
            sharedKey.setProtected(false);
            sharedKey.setKeyMaterial(password);
            security.setSharedKey(sharedKey);
        }

        final MSM msm = new MSM();
        msm.setSecurity(security);
        ret.setMsm(msm);

        return ret;
    }

    public static WLANProfile createWpa2PskWifi(final String ssid, final String password, final boolean autoConnect, final boolean hidden) {
        final WLANProfile ret = new WLANProfile();

        ret.setName(ssid);
        ret.setConnectionType("ESS");
        if (autoConnect) {
            ret.setConnectionMode("auto");
        } else {
            ret.setConnectionMode("manual");
        }

        final SSIDConfig ssidConfig = new SSIDConfig();
        ssidConfig.setSsid(new SSID(ssid));
        ssidConfig.setNonBroadcast(hidden);
        ret.setSsidConfig(ssidConfig);

        final MSM msm = new MSM();
        ret.setMsm(msm);

        final Security security = new Security();
        msm.setSecurity(security);

        final AuthEncryption authEncryption = new AuthEncryption();
        authEncryption.setAuthentication("WPA2PSK");
        // The only difference from createWpaPskWifi is the authentication WPA2PSK with encryption
        // AES instead of WPAPSK with TKIP.
        authEncryption.setEncryption("AES");
        security.setAuthEncryption(authEncryption);

        // As in the WPA variant, a null password yields a profile with no SharedKey element.
        if (password != null) {

            final SharedKey sharedKey = new SharedKey();
            sharedKey.setKeyType("passPhrase");
            sharedKey.setProtected(false);
            sharedKey.setKeyMaterial(password);
            security.setSharedKey(sharedKey);
        }

        return ret;
    }

}
