/*
 * Converts a managed Wi-Fi payload between typed setters and a plist dictionary. The public
 * String, boolean and Integer setters wrap values in NSString or NSNumber, private overloads let
 * initFromDict store the plist objects exactly as read, and toDict first adds the shared payload
 * keys and then puts each non-null field under its key. A nested EAP client configuration is read
 * and written through MacOsEAPClientConfiguration, and getClone copies a payload by running toDict
 * and then fromDict on a new instance.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Managed Wi-Fi payload of a macOS profile, keyed by the com.apple.wifi.managed type. Fields hold plist values
 * directly so that toDict can put them without conversion.
 */
public class MacOsWifi extends MacOsPayload {

    /**
     * Intended values for the EncryptionType key; setEncryptionType accepts any string, so nothing
     * enforces them.
     */
    public static final String VALUE_ENCRYPTIONTYPE_NONE = "None";
    public static final String VALUE_ENCRYPTIONTYPE_ANY = "Any";
    public static final String VALUE_ENCRYPTIONTYPE_WEP = "WEP";
    public static final String VALUE_ENCRYPTIONTYPE_WPA = "WPA";

    /**
     * Intended values for the ProxyType key, likewise not checked by setProxyType.
     */
    public static final String VALUE_PROXYTYPE_NONE = "None";
    public static final String VALUE_PROXYTYPE_MANUAL = "Manual";
    public static final String VALUE_PROXYTYPE_AUTO = "Auto";

    public static final String PAYLOAD_TYPE = "com.apple.wifi.managed";

    /**
     * These strings are the exact plist key names used in both directions, including the
     * upper-case HIDDEN_NETWORK and SSID_STR.
     */
    protected static final String KEY_AUTOJOIN = "AutoJoin";
    protected static final String KEY_ENCRYPTIONTYPE = "EncryptionType";
    protected static final String KEY_HIDDENNETWORK = "HIDDEN_NETWORK";
    protected static final String KEY_SSIDSTR = "SSID_STR";
    protected static final String KEY_PASSWORD = "Password";
    protected static final String KEY_PROXYTYPE = "ProxyType";
    protected static final String KEY_PROXYUSERNAME = "ProxyUsername";
    protected static final String KEY_PROXYPASSWORD = "ProxyPassword";
    protected static final String KEY_PROXYSERVER = "ProxyServer";
    protected static final String KEY_PROXYSERVERPORT = "ProxyServerPort";
    protected static final String KEY_PROXYPACURL = "ProxyPACURL";
    protected static final String KEY_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";
    protected static final String KEY_EAPCLIENTCONFIGURATION = "EAPClientConfiguration";

    /**
     * Each field holds the plist object itself; null means the key is absent, and toDict then
     * leaves it out.
     */
    private NSString ssidStr;
    private NSString password;
    private NSString encryptionType;
    /**
     * The public boolean setters always store an NSNumber, so these two flags can be cleared back
     * to null only through initFromDict.
     */
    private NSNumber autoJoin;
    private NSNumber hiddenNetwork;

    private NSString proxyType;
    private NSString proxyUserName;
    private NSString proxyPassword;
    private NSString proxyServer;
    private NSNumber proxyServerPort;
    private NSString proxyPACURL;

    private NSString payloadCertificateUUID;

    /**
     * Kept as an object and turned into a nested dictionary each time toDict runs.
     */
    private MacOsEAPClientConfiguration eapClientConfiguration;

    @Override
    protected void initFromDict(NSDictionary dict) {

        // Every scalar key is read without a presence check, so a key missing from dict sets its
        // field to null and replaces any earlier value, and a value of the wrong plist type throws
        // ClassCastException.
        setSsidStr((NSString) dict.objectForKey(KEY_SSIDSTR));
        setPassword((NSString) dict.objectForKey(KEY_PASSWORD));
        setEncryptionType((NSString) dict.objectForKey(KEY_ENCRYPTIONTYPE));
        setAutoJoin((NSNumber) dict.objectForKey(KEY_AUTOJOIN));
        setHiddenNetwork((NSNumber) dict.objectForKey(KEY_HIDDENNETWORK));
        setProxyType((NSString) dict.objectForKey(KEY_PROXYTYPE));
        setProxyUserName((NSString)dict.objectForKey(KEY_PROXYUSERNAME));
        setProxyPassword((NSString)dict.objectForKey(KEY_PROXYPASSWORD));
        setProxyServer((NSString)dict.objectForKey(KEY_PROXYSERVER));
        setProxyServerPort((NSNumber)dict.objectForKey(KEY_PROXYSERVERPORT));
        setProxyPACURL((NSString)dict.objectForKey(KEY_PROXYPACURL));
        setPayloadCertificateUUID((NSString)dict.objectForKey(KEY_PAYLOADCERTIFICATEUUID));

        // Unlike the scalar fields, a missing EAPClientConfiguration entry leaves any existing
        // eapClientConfiguration in place instead of clearing it.
        final NSDictionary eapConfigDict = (NSDictionary) dict.objectForKey(KEY_EAPCLIENTCONFIGURATION);
        if (eapConfigDict != null) {
            // A new configuration object is filled from the nested dictionary and only then
            // attached, replacing the previous one.
            final MacOsEAPClientConfiguration eapConfig = new MacOsEAPClientConfiguration();
            eapConfig.fromDict(eapConfigDict);
            this.setEapClientConfiguration(eapConfig);
        }

    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    public MacOsWifi(){
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures wireless connectivity settings.");

        setPayloadOrganization("");
        setPayloadDisplayName("WiFi");
        // Same identity scheme as Apn: a random upper-case UUID, with dots in place of dashes for
        // the identifier.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-","."));
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();

        // The shared payload keys go in first, so a Wi-Fi key with the same name would overwrite
        // one of them.
        appendBasicPropsToDict(dict);

        // Each null check keeps an unset value out of the plist instead of writing an empty entry.
        if (ssidStr != null)
        {
            dict.put(KEY_SSIDSTR, ssidStr);
        }
        if (password != null)
        {
            dict.put(KEY_PASSWORD, password);
        }
        if (encryptionType != null) {
            dict.put(KEY_ENCRYPTIONTYPE, encryptionType);
        }
        if (autoJoin != null) {
            dict.put(KEY_AUTOJOIN, autoJoin);
        }
        if (hiddenNetwork != null) {
            dict.put(KEY_HIDDENNETWORK, hiddenNetwork);
        }
        if (proxyType != null) {
            dict.put(KEY_PROXYTYPE, proxyType);
        }
        if (proxyUserName != null) {
            dict.put(KEY_PROXYUSERNAME, proxyUserName);
        }
        if (proxyPassword != null) {
            dict.put(KEY_PROXYPASSWORD, proxyPassword);
        }
        if (proxyServer != null) {
            dict.put(KEY_PROXYSERVER, proxyServer);
        }
        if (proxyServerPort != null){
            dict.put(KEY_PROXYSERVERPORT, proxyServerPort);
        }
        if (proxyPACURL != null) {
            dict.put(KEY_PROXYPACURL, proxyPACURL);
        }
        if (payloadCertificateUUID != null) {
            dict.put(KEY_PAYLOADCERTIFICATEUUID, payloadCertificateUUID);
        }

        // The nested configuration is turned into a fresh dictionary on every call, so later
        // changes to it appear in the next output.
        if (eapClientConfiguration != null) {
            dict.put(KEY_EAPCLIENTCONFIGURATION, eapClientConfiguration.toDict());
        }


        return dict;
    }

    /**
     * The private NSString overloads serve initFromDict; inside this class a bare null argument
     * would match both overloads and fail to compile, so the casts in initFromDict are what select
     * this one.
     */
    private void setSsidStr(NSString ssidStr) {
        this.ssidStr = ssidStr;
    }

    /**
     * A null argument clears the field so the key is dropped from toDict; any other text is
     * wrapped in a new NSString.
     */
    public void setSsidStr(String ssidStr) {
        if (ssidStr == null) {
            this.ssidStr = null;
        }
        else {
            this.ssidStr = new NSString(ssidStr);
        }
    }

    public String getSsidStr() {
        if (this.ssidStr != null) {
            return this.ssidStr.toString();
        }
        return null;
    }

    private void setPassword(NSString password) {
        this.password = password;
    }

    public void setPassword(String password) {
        if (password == null) {
            this.password = null;
        }
        else {
            this.password = new NSString(password);
        }
    }

    public String getPassword() {
        if (this.password != null) {
            return this.password.toString();
        }
        return null;
    }

    private void setEncryptionType(NSString encryptionType) {
        this.encryptionType = encryptionType;
    }

    public void setEncryptionType(String encryptionType) {
        if (encryptionType == null) {
            this.encryptionType = null;
        }
        else {
            this.encryptionType = new NSString(encryptionType);
        }
    }

    public String getEncryptionType() {
        if (this.encryptionType != null) {
            return this.encryptionType.toString();
        }
        return null;
    }

    private void setAutoJoin(NSNumber autoJoin) {
        this.autoJoin = autoJoin;
    }

    /**
     * Always stores a value, so after any call the AutoJoin key is written, even when it is false.
     */
    public void setAutoJoin(boolean autoJoin) {
        this.autoJoin = new NSNumber(autoJoin);
    }

    /**
     * Returns false when the field is unset, so an absent key and an explicit false look the same
     * here, although toDict still treats them differently.
     */
    public boolean getAutoJoin() {
        if (autoJoin != null) {
            return this.autoJoin.boolValue();
        }
        return false;
    }

    private void setHiddenNetwork(NSNumber hiddenNetwork) {
        this.hiddenNetwork = hiddenNetwork;
    }

    public void setHiddenNetwork(boolean hiddenNetwork) {
        this.hiddenNetwork = new NSNumber(hiddenNetwork);
    }

    /**
     * Same rule as getAutoJoin: an unset flag reads as false.
     */
    public boolean getHiddenNetwork() {
        if (hiddenNetwork != null) {
            return this.hiddenNetwork.boolValue();
        }
        return false;
    }

    private void setProxyType(NSString proxyType) {
        this.proxyType = proxyType;
    }

    public void setProxyType(String proxyType) {
        if (proxyType == null) {
            this.proxyType = null;
        }
        else {
            this.proxyType = new NSString(proxyType);
        }
    }

    public String getProxyType() {
        if (this.proxyType != null) {
            return this.proxyType.toString();
        }
        return null;
    }

    private void setProxyUserName(NSString proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public void setProxyUserName(String proxyUserName) {
        if (proxyUserName == null) {
            this.proxyUserName = null;
        }
        else {
            this.proxyUserName = new NSString(proxyUserName);
        }
    }

    public String getProxyUserName() {
        if (this.proxyUserName != null) {
            return this.proxyUserName.toString();
        }
        return null;
    }

    private void setProxyPassword(NSString proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        if (proxyPassword == null) {
            this.proxyPassword = null;
        }
        else {
            this.proxyPassword = new NSString(proxyPassword);
        }
    }

    public String getProxyPassword() {
        if (this.proxyPassword != null) {
            return this.proxyPassword.toString();
        }
        return null;
    }

    private void setProxyServer(NSString proxyServer) {
        this.proxyServer = proxyServer;
    }

    public void setProxyServer(String proxyServer) {
        if (proxyServer == null) {
            this.proxyServer = null;
        }
        else {
            this.proxyServer = new NSString(proxyServer);
        }
    }

    public String getProxyServer() {
        if (this.proxyServer != null) {
            return this.proxyServer.toString();
        }
        return null;
    }

    private void setProxyServerPort(NSNumber proxyServerPort) {
        this.proxyServerPort = proxyServerPort;
    }

    /**
     * Null clears the port; any other Integer, including a negative one or one above 65535, is
     * wrapped unchanged.
     */
    public void setProxyServerPort(Integer proxyServerPort)
    {
        if (proxyServerPort != null) {
            this.proxyServerPort = new NSNumber(proxyServerPort);
        }
        else {
            this.proxyServerPort = null;
        }
    }

    /**
     * Returns null when the port is unset rather than zero, unlike the boolean getters.
     */
    public Integer getProxyServerPort() {
        if (this.proxyServerPort != null) {
            return this.proxyServerPort.intValue();
        }
        else {
            return null;
        }
    }

    private void setProxyPACURL(NSString proxyPACURL) {
        this.proxyPACURL = proxyPACURL;
    }

    public void setProxyPACURL(String proxyPACURL) {
        if (proxyPACURL == null) {
            this.proxyPACURL = null;
        }
        else {
            this.proxyPACURL = new NSString(proxyPACURL);
        }
    }

    public String getProxyPACURL() {
        if (this.proxyPACURL != null) {
            return this.proxyPACURL.toString();
        }
        return null;
    }

    public void setEapClientConfiguration(MacOsEAPClientConfiguration eapClientConfiguration) {
        this.eapClientConfiguration = eapClientConfiguration;
    }

    /**
     * Returns the stored configuration object itself, or null when none is set, so changes made to
     * it show up in the next toDict.
     */
    public MacOsEAPClientConfiguration getEapClientConfiguration() {
        return (this.eapClientConfiguration != null) ? this.eapClientConfiguration : null;
    }

    private void setPayloadCertificateUUID(NSString payloadCertificateUUID) {
        this.payloadCertificateUUID = payloadCertificateUUID;
    }

    /**
     * Follows the same wrapping and clearing rule as the other String setters.
     */
    public void setPayloadCertificateUUID(String payloadCertficicateUUID) {
        if (payloadCertficicateUUID == null) {
            this.payloadCertificateUUID = null;
        }
        else {
            this.payloadCertificateUUID = new NSString(payloadCertficicateUUID);
        }
    }

    public String getPayloadCertificateUUID() {
        if (this.payloadCertificateUUID != null) {
            return this.payloadCertificateUUID.toString();
        }
        return null;
    }

    /**
     * The copy is built only from the dictionary that toDict produces: the new instance's
     * constructor first sets its own UUID and defaults, then fromDict receives the dictionary, so
     * any field that toDict omits because it is null keeps the new instance's value.
     */
    public MacOsWifi getClone() {
        final NSDictionary dictionary = toDict();

        MacOsWifi clone = new MacOsWifi();
        clone.fromDict(dictionary);

        return clone;
    }
}
