/*
 * Holds the settings of a macOS per-app VPN payload as plist objects and converts them to and from
 * an NSDictionary. initFromDict reads the top-level keys, the nested IPSec, IPv4, VPN, Proxies and
 * VendorConfig dictionaries and the SafariDomains array. toDict writes them back and leaves out
 * unset values and some numbers equal to -1. The VPN sub type is read before VendorConfig and
 * decides how VendorConfig is read; it also decides whether VendorConfig is written. Public
 * setters wrap String, int, Integer or boolean values into plist objects, and getters unwrap them.
 * getClone copies an instance by passing the toDict result to fromDict on a new instance.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.MapUtils;

/**
 * Every instance is built by the no-argument constructor, so it starts with fixed payload metadata
 * and a freshly generated UUID before any dictionary is read into it.
 */
public class MacOsPerAppVpn extends MacOsPayload {

    /**
     * Returned by getSupportedPayloadType and set as the payload type by the constructor, so both
     * sides of a round trip use the same type string.
     */
    public static final String PAYLOAD_TYPE = "com.apple.vpn.managed.applayer";

    public static final String PAYLOAD_DESCRIPTION = "Configures Per-App VPN settings, including authentication.";
    /**
     * isKnownVpnSubType compares the payload description against this text. An instance with this
     * description treats every sub type as unknown, so its VendorConfig entries are all kept as
     * free-form custom params.
     */
    public static final String PAYLOAD_DESCRIPTION_CUSTOM_SSL = "Configures Per-App VPN settings (custom SSL), " +
                                                                         "including authentication.";

    /**
     * Key of the nested IPSec dictionary; the KEY_IPSEC_* constants below are keys inside that
     * dictionary.
     */
    protected static final String KEY_IPSEC                 = "IPSec";
    protected static final String KEY_IPSEC_AUTHENTICATIONMETHOD = "AuthenticationMethod";
    protected static final String KEY_IPSEC_LOCALIDENTIFIER = "LocalIdentifier";
    protected static final String KEY_IPSEC_LOCALIDENTIFIERTYPE = "LocalIdentifierType";
    protected static final String KEY_IPSEC_REMOTEADDRESS       = "RemoteAddress";
    protected static final String KEY_IPSEC_SHAREDSECRET        = "SharedSecret";

    /**
     *  Enables Xauth. The value of this key must be an integer where:
     * 1: on,
     * 0: off.
     *
     * When the value of this key is 1, include XAuthName (string) and set the appropriate values for the
     * XAuthPasswordEncryption key.
     */
    protected static final String KEY_IPSEC_XAUTHENABLED    = "XAuthEnabled";

    /** User identifier for XAuth */
    protected static final String KEY_IPSEC_XAUTHNAME       = "XAuthName";

    /** The value for this key is a string which describes the password encryption
     * method, as follows:
     * >"Plain"
     * Uses the plain text version of the password
     * >"Prompt"
     * Prompts for the password.*/
    protected static final String KEY_IPSEC_XAUTHPASSWORDENCRYPTION = "XAuthPasswordEncryption";
    /**
     * The same "OnDemandEnabled" string also serves as the key inside the VPN dictionary, both
     * when initFromDict reads it and when toDict writes it.
     */
    protected static final String KEY_IPSEC_ONDEMANDENABLED = "OnDemandEnabled";
    protected static final String KEY_IPSEC_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";
    protected static final String KEY_IPSEC_PROMPTFORVPNPIN = "PromptForVPNPIN";

    /**
     * String containing the authentication type for IPSEC. Currently this is always "SharedSecret".
     */
    public static final String VALUE_IPSEC_AUTHENTICATIONMETHOD_SHAREDSECRET = "SharedSecret";

    /**
     * Mandatory local identifier type for mobileconfigexport
     */
    public static final String VALUE_IPSEC_LOCALIDENTIFIERTYPE_KEYID = "KeyID";

    /**
     * Default/virtual enum value for serverside dep. This value is usually replaced by the user's password
     */
    public static final String VALUE_IPSEC_XAUTHPASSWORDENCRYPTION_PROMPT = "Prompt";

    /**
     * Key of the nested IPv4 dictionary. toDict always writes it, even when there is no
     * OverridePrimary value to put inside.
     */
    protected static final String KEY_IPV4 = "IPv4";
    protected static final String KEY_IPV4_OVERRIDEPRIMARY = "OverridePrimary";

    /** optional name that is displayed in the VPN access dialog on iOS devices */
    protected static final String KEY_USERDEFINEDNAME = "UserDefinedName";

    /**
     * VPNType and VPNSubType are top-level keys. The KEY_VPN_* constants after KEY_VPN are keys
     * inside the nested VPN dictionary.
     */
    protected static final String KEY_VPNTYPE       = "VPNType";
    protected static final String KEY_VPNSUBTYPE       = "VPNSubType";
    protected static final String KEY_VPN                   = "VPN";
    protected static final String KEY_VPN_AUTHNAME          = "AuthName";
    protected static final String KEY_VPN_AUTHPASSWORD      = "AuthPassword";
    protected static final String KEY_VPN_AUTHPASSWORDENCRYPTION = "AuthPasswordEncryption";
    protected static final String KEY_VPN_AUTHENTICATIONMETHOD = "AuthenticationMethod";
    protected static final String KEY_VPN_REMOTEADDRESS = "RemoteAddress";
    protected static final String KEY_VPN_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";
    protected static final String KEY_VPN_PROVIDER_TYPE = "ProviderType";
    /**
     * These are the named values for ProviderType inside the VPN dictionary. setVpnProviderType
     * accepts any string and is not checked against them.
     */
    public static final String VALUE_VPN_PROVIDER_TYPE_PACKET_TUNNEL = "packet-tunnel";
    public static final String VALUE_VPN_PROVIDER_TYPE_APP_PROXY = "app-proxy";

    /**
     * String containing the authentication type for VPNs. This is currently always "Password"
     */
    public static final String VALUE_VPN_AUTHENTICATIONMETHOD_PASSWORD = "Password";
    public static final String VALUE_VPN_AUTHENTICATIONMETHOD_CERTIFICATE = "Certificate";

    /**
     * Keys used in the VendorConfig dictionary. Group has its own field only for known sub types,
     * and toDict writes PerAppVpn only for VALUE_VPNSUBTYPE_F5.
     */
    protected static final String KEY_VENDORCONFIG = "VendorConfig";
    protected static final String KEY_VENDORCONFIGPER_APP_VPN = "PerAppVpn";
    protected static final String KEY_VENDORCONFIG_GROUP = "Group";

    /**
     * Key of the nested Proxies dictionary. toDict always writes it, even when it is empty.
     */
    protected static final String KEY_PROXIES = "Proxies";
    protected static final String KEY_PROXIES_PROXYAUTOCONFIGENABLE = "ProxyAutoConfigEnable";
    protected static final String KEY_PROXIES_PROXYAUTOCONFIGURLSTRING = "ProxyAutoConfigURLString";
    protected static final String KEY_PROXIES_HTTPENABLE = "HTTPEnable";
    protected static final String KEY_PROXIES_HTTPPORT = "HTTPPort";
    protected static final String KEY_PROXIES_HTTPPROXY = "HTTPProxy";
    protected static final String KEY_PROXIES_HTTPPROXYPASSWORD = "HTTPProxyPassword";
    protected static final String KEY_PROXIES_HTTPPROXYUSERNAME = "HTTPProxyUsername";
    protected static final String KEY_PROXIES_HTTPSENABLE = "HTTPSEnable";
    protected static final String KEY_PROXIES_HTTPSPORT = "HTTPSPort";
    protected static final String KEY_PROXIES_HTTPSPROXY = "HTTPSProxy";

    /**
     * String containing the vpn type for IPSEC, currently this is always "IPSec".
     */
    public static final String VALUE_VPNTYPE_IPSEC = "IPSec";
    /**
     * String containing the vpn type for VPNs, currently this is always "VPN".
     */
    public static final String VALUE_VPNTYPE_VPN = "VPN";

    /**
     * isKnownVpnSubType accepts exactly these seven sub types. Any other value, including null,
     * counts as a custom vendor, and its VendorConfig entries go to vendorConfigCustom.
     */
    public static final String VALUE_VPNSUBTYPE_ANYCONNECT = "com.cisco.anyconnect";
    public static final String VALUE_VPNSUBTYPE_ANYCONNECT_LEGACY = "com.cisco.anyconnect.applevpn.plugin";
    public static final String VALUE_VPNSUBTYPE_JUNIPER = "net.juniper.sslvpn";
    public static final String VALUE_VPNSUBTYPE_F5 = "com.f5.F5-Edge-Client.vpnplugin";
    public static final String VALUE_VPNSUBTYPE_SONICWALL = "com.sonicwall.SonicWALL-SSLVPN.vpnplugin";
    public static final String VALUE_VPNSUBTYPE_ARUBA = "com.arubanetworks.aruba-via.vpnplugin";
    public static final String VALUE_VPNSUBTYPE_CHECKPOINT = "com.checkpoint.CheckPoint-VPN.vpnplugin";

    /**
     * VPNUUID and SafariDomains are read and written at the top level of the payload dictionary,
     * next to VPNType.
     */
    protected static final String KEY_VPN_UUID = "VPNUUID";
    protected static final String KEY_ON_DEMAND_MATCH_APP_ENABLED = "OnDemandMatchAppEnabled";
    protected static final String KEY_SAFARI_DOMAINS = "SafariDomains";

    /**
     * Held as plain Java strings, unlike the other fields. The setter stores the caller's array
     * and the getter returns that same array, so changes made by either side are shared.
     */
    private String[] safariDomains;
    /**
     * The remaining fields hold plist objects, so toDict can put them into the output without
     * converting them. A null field means its key is left out when writing.
     */
    private NSNumber            ipV4OverridePrimary;
    private NSString userDefinedName;
    private NSString            vpnType;
    private NSString            vpnSubType;
    private NSString            vpnAuthName;
    private NSString            vpnAuthPassword;
    private NSString            vpnAuthPasswordEncryption;
    private NSString vpnAuthenticationMethod;
    private NSString vpnRemoteAddress;
    private NSString            vpnPayloadCertificateUUID;
    private NSString            vpnUUID;
    /**
     * toDict writes this only when it is not null and not -1. Storing -1 therefore keeps
     * OnDemandEnabled out of the VPN dictionary.
     */
    private NSNumber            vpnOnDemandEnabled;
    private NSString            vpnProviderType;

    /**
     * initFromDict fills this only when the sub type is known at read time. Otherwise the
     * VendorConfig entries, Group included, land in vendorConfigCustom.
     */
    private NSString vendorConfigGroup;
    /**
     * Free-form VendorConfig entries keyed by name. This stays null until initFromDict finds
     * VendorConfig for an unknown sub type or setVendorConfigCustomParams gets a non-empty map.
     */
    private NSDictionary vendorConfigCustom;

    private NSString ipSecAuthenticationMethod;
    private NSString ipSecLocalIdentifier;

    private NSString ipSecLocalIdentifierType;

    private NSString ipSecRemoteAddress;

    /** The secret shared with the server, if the VPN type is IPSec */
    private NSData ipSecSharedSecret;

    /**
     * XAuthEnabled is written whenever it is non-null, with no -1 check, unlike
     * ipSecOnDemandEnabled.
     */
    private NSNumber ipSecXAuthEnabled;
    private NSString ipSecXAuthName;
    private NSString ipSecXAuthPasswordEncryption;
    private NSNumber ipSecOnDemandEnabled;
    /**
     * Holds PromptForVPNPIN as a plist boolean. getIpSecPromptForVpnPin reports false when this
     * field is null.
     */
    private NSNumber ipSecPromptForVpnPin;
    private NSString ipSecPayloadCertificateUUID;

    /**
     * For the enable flags and ports, toDict leaves an entry out of Proxies when it is null or -1.
     * The string proxy fields are left out only when null.
     */
    private NSNumber proxiesProxyAutoConfigEnable;
    private NSString proxiesProxyAutoConfigURLString;
    private NSNumber proxiesHttpEnable;
    private NSNumber proxiesHttpPort;
    private NSString proxiesHttpProxy;
    private NSString proxiesHttpProxyPassword;
    private NSString proxiesHttpProxyUsername;
    private NSNumber proxiesHttpsEnable;
    private NSNumber proxiesHttpsPort;
    private NSString proxiesHttpsProxy;

    /**
     * Differs between custom ssl and other vpn's.
     *
     * @param vpnSubType VpnType we have from device
     *
     * @return boolean true if vpnSubType is defined in apples specs for devicemanager
     */
    protected boolean isKnownVpnSubType(final String vpnSubType) {
        // a custom ssl vpn is never treated as a known sub type
        if (PAYLOAD_DESCRIPTION_CUSTOM_SSL.equals(this.getPayloadDescription())) {
            return false;
        }

        // String.equals with the constant on the left returns false for a null argument, so a null
        // sub type fails every check and ends at false. Matching is exact and case-sensitive, so a
        // value that differs only in case is unknown.
        if (VALUE_VPNSUBTYPE_ANYCONNECT.equals(vpnSubType)) {
            return true;
        }
        if (VALUE_VPNSUBTYPE_ANYCONNECT_LEGACY.equals(vpnSubType)) {
            return true;
        }
        if (VALUE_VPNSUBTYPE_JUNIPER.equals(vpnSubType)) {
            return true;
        }
        if (VALUE_VPNSUBTYPE_F5.equals(vpnSubType)) {
            return true;
        }
        if (VALUE_VPNSUBTYPE_SONICWALL.equals(vpnSubType)) {
            return true;
        }
        if (VALUE_VPNSUBTYPE_ARUBA.equals(vpnSubType)) {
            return true;
        }
        if (VALUE_VPNSUBTYPE_CHECKPOINT.equals(vpnSubType)) {
            return true;
        }

        // Any other string reaches this line. For example "org.example.vpn" is unknown, so
        // initFromDict keeps its VendorConfig as custom params, and toDict writes VendorConfig
        // whenever a sub type is set.
        return false;
    }

    /**
     * Sets fixed payload metadata and gives every new instance its own random identity.
     */
    public MacOsPerAppVpn() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription(PAYLOAD_DESCRIPTION);
        setPayloadOrganization("");
        setPayloadDisplayName("Per-App VPN");
        // An upper-cased random UUID such as 1B4E28BA-2FA1-11D2-883F-0016D3CCA427, which becomes
        // the payload UUID as it is.
        String payloadIdentifier = UUID.randomUUID().toString().toUpperCase();

        setPayloadUUID(payloadIdentifier);

        // create the payload identifier as the payload UUID with dots instead of the dashes
        payloadIdentifier = payloadIdentifier.replaceAll("-", ".");
        // From the example above the identifier becomes 1B4E28BA.2FA1.11D2.883F.0016D3CCA427.
        // replaceAll treats "-" as a regex, but a lone hyphen matches only itself.
        setPayloadIdentifier(payloadIdentifier);
    }

    /**
     * <dict>
     *    <key>VPNUUID</key>
     *      <string>ca9dabce-66a1-4077-8987-b5bb4dacadbd</string>
     *    <key>IPv4</key>
     *    <dict>
     *      <key>OverridePrimary</key>
     *      <integer>1</integer>
     *    </dict>
     *    <key>IPSec</key>
     *    <dict>
     *      <key>AuthenticationMethod</key>
     *      <string>SharedSecret</string>
     *      <key>LocalIdentifier</key>
     *      <string>mobileconfig-vpn</string>
     *      <key>LocalIdentifierType</key>
     *      <string>KeyID</string>
     *      <key>OnDemandEnabled</key>
     *      <integer>1</integer>
     *      <key>RemoteAddress</key>
     *      <string>vpn.example</string>
     *      <key>SharedSecret</key>
     *      <string></string>
     *      <key>XAuthEnabled</key>
     *      <integer>1</integer>
     *      <key>XAuthName</key>
     *      <string></string>
     *      <key>XAuthPasswordEncryption</key>
     *      <string>Prompt</string>
     *    </dict>
     *    <key>Proxies</key>
     *    <dict>
     *      <key>HTTPEnable</key>
     *      <integer>1</integer>
     *      <key>HTTPPort</key>
     *      <integer>3128</integer>
     *      <key>HTTPProxy</key>
     *      <string>proxy</string>
     *      <key>HTTPSEnable</key>
     *      <integer>1</integer>
     *      <key>HTTPSPort</key>
     *      <integer>3128</integer>
     *      <key>HTTPSProxy</key>
     *      <string>proxy</string>
     *    </dict>
     *    <key>UserDefinedName</key>
     *    <string>artaxerxes</string>
     *    <key>VPNType</key>
     *    <string>IPSec</string>
     *    <key>VPNSubType</key>
     *    <string>IPSec</string>
     *  </dict>
     * @param dict
     */
    @Override
    protected void initFromDict(final NSDictionary dict) {


        // PerAppSpecific
        /* <key>UserDefinedName</key>
        <string>artaxerxes</string>
        */
        setUserDefinedName((NSString) dict.objectForKey(KEY_USERDEFINEDNAME));

        /*
        <key>VPNType</key>
        <string>VPN/string>
        */
        setVpnType((NSString) dict.objectForKey(KEY_VPNTYPE));

        /*
        <key>VPNSubType</key>
        <string>VPNSubType</string>
        */
        setVpnSubType((NSString) dict.objectForKey(KEY_VPNSUBTYPE));

        /*
         <key>VPNUUID</key>
         <string>ca9dabce-66a1-4077-8987-b5bb4dacadbd</string>
         */
        setVpnUUID((NSString) dict.objectForKey(KEY_VPN_UUID));

        // IPSec related properties
        /*
        <key>IPSec</key>
        <dict>
            <key>AuthenticationMethod</key>
            <string></string>
              <key>LocalIdentifier</key>
            <string></string>
            <key>LocalIdentifierType</key>
            <string></string>
            <key>RemoteAddress</key>
            <string></string>
            <key>SharedSecret</key>
            <string></string>
            <key>XAuthEnabled</key>
            <integer></integer>
            <key>XAuthName</key>
            <string></string>
            <key>XAuthPasswordEncryption</key>
            <string></string>
            <key>OnDemandEnabled</key>
            <integer>0</integer>
        </dict>
         */
        final NSDictionary ipSecDict = (NSDictionary) dict.objectForKey(KEY_IPSEC);
        // If the IPSec dictionary is missing, every ipSec field keeps its value. If it is present,
        // each field is overwritten, and absent keys give null. Each cast throws
        // ClassCastException when the plist holds another type, such as an integer where a string
        // belongs.
        if( ipSecDict != null ) {
            // The arguments are typed NSString, NSData or NSNumber, so these calls bind to the
            // private plist-typed setter overloads, not the public String ones.
            setIpSecAuthenticationMethod((NSString) ipSecDict.objectForKey(KEY_IPSEC_AUTHENTICATIONMETHOD));
            setIpSecLocalIdentifier((NSString) ipSecDict.objectForKey(KEY_IPSEC_LOCALIDENTIFIER));
            setIpSecLocalIdentifierType((NSString) ipSecDict.objectForKey(KEY_IPSEC_LOCALIDENTIFIERTYPE));
            setIpSecRemoteAddress((NSString) ipSecDict.objectForKey(KEY_IPSEC_REMOTEADDRESS));
            // SharedSecret must be a data element in the plist. A string element here fails the
            // NSData cast.
            setIpSecSharedSecret((NSData) ipSecDict.objectForKey(KEY_IPSEC_SHAREDSECRET));
            setIpSecXAuthEnabled((NSNumber) ipSecDict.objectForKey(KEY_IPSEC_XAUTHENABLED));
            setIpSecXAuthName((NSString) ipSecDict.objectForKey(KEY_IPSEC_XAUTHNAME));
            setIpSecXAuthPasswordEncryption((NSString) ipSecDict.objectForKey(KEY_IPSEC_XAUTHPASSWORDENCRYPTION));
            setIpSecPayloadCertificateUUID((NSString) ipSecDict.objectForKey(KEY_IPSEC_PAYLOADCERTIFICATEUUID));
            setIpSecPromptForVpnPin((NSNumber) ipSecDict.objectForKey(KEY_IPSEC_PROMPTFORVPNPIN));
            setIpSecOnDemandEnabled((NSNumber) ipSecDict.objectForKey(KEY_IPSEC_ONDEMANDENABLED));
        }

        // IPV4 related properties
        /*
        <key>IPv4</key>
        <dict>
            <key>OverridePrimary</key>
            <integer>0</integer>
        </dict>
         */
        final NSDictionary ipv4Dict = (NSDictionary) dict.objectForKey(KEY_IPV4);
        // Only OverridePrimary is read. Any other IPv4 key is dropped and will not appear in
        // toDict output.
        if( ipv4Dict != null ) {
            setIpV4OverridePrimary((NSNumber) ipv4Dict.objectForKey(KEY_IPV4_OVERRIDEPRIMARY));
        }

        // VPN related properties
        /*
        <key>VPN</key>
        <dict>
            <key>AuthenticationMethod</key>
            <string></string>
            <key>AuthName</key>
            <string></string>
            <key>AuthPassword</key>
            <string></string>
            <key>AuthPasswordEncryption</key>
            <string></string>
            <key>RemoteAddress</key>
            <string></string>
            <key>PayloadCertificateUUID</key>
            <string></string>
            <key>OnDemandEnabled</key>
            <integer>0</integer>
            <key>ProviderType</key>
            <string>packet-tunnel</string>
        </dict>
         */
        final NSDictionary vpnDict = (NSDictionary) dict.objectForKey(KEY_VPN);
        // If there is no VPN dictionary, the auth, address, certificate, on-demand and provider
        // fields keep their current values.
        if( vpnDict != null ) {
            setVpnAuthenticationMethod((NSString) vpnDict.objectForKey(KEY_VPN_AUTHENTICATIONMETHOD));
            setVpnAuthName((NSString) vpnDict.objectForKey(KEY_VPN_AUTHNAME));
            setVpnAuthPassword((NSString) vpnDict.objectForKey(KEY_VPN_AUTHPASSWORD));
            setVpnAuthPasswordEncryption((NSString) vpnDict.objectForKey(KEY_VPN_AUTHPASSWORDENCRYPTION));
            setVpnRemoteAddress((NSString) vpnDict.objectForKey(KEY_VPN_REMOTEADDRESS));
            setVpnPayloadCertificateUUID((NSString) vpnDict.objectForKey(KEY_VPN_PAYLOADCERTIFICATEUUID));
            // Reads the on-demand flag with the same key string as the IPSec section; toDict
            // writes it back under that key.
            setVpnOnDemandEnabled((NSNumber) vpnDict.objectForKey(KEY_IPSEC_ONDEMANDENABLED));
            setVpnProviderType((NSString) vpnDict.objectForKey(KEY_VPN_PROVIDER_TYPE));
        }


        // Proxy related properties
        /*
        <key>Proxies</key>
        <dict>
            <key>HTTPEnable</key>
            <integer>0</integer>
            <key>HTTPPort</key>
            <integer>0</integer>
            <key>HTTPProxy</key>
            <string></string>
            <key>HTTPProxyPassword</key>
            <string></string>
            <key>HTTPProxyUsername</key>
            <string></string>
            <key>HTTPSEnable</key>
            <integer>0</integer>
            <key>HTTPSPort</key>
            <integer>0</integer>
            <key>HTTPSProxy</key>
            <string></string>
            <key>ProxyAutoConfigEnable</key>
            <integer></integer>
            <key>ProxyAutoConfigURLString</key>
            <string></string>
        </dict>
         */
        final NSDictionary proxiesDict = (NSDictionary) dict.objectForKey(KEY_PROXIES);
        // When Proxies exists, every proxy field is overwritten from it, and keys missing from the
        // dictionary become null.
        if( proxiesDict != null ) {
            setProxiesHttpEnable((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPENABLE));
            setProxiesHttpPort((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPPORT));
            setProxiesHttpProxy((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPPROXY));
            setProxiesHttpProxyPassword((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPPROXYPASSWORD));
            setProxiesHttpProxyUsername((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPPROXYUSERNAME));
            setProxiesHttpsEnable((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPSENABLE));
            setProxiesHttpsPort((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPSPORT));
            setProxiesHttpsProxy((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPSPROXY));
            setProxiesProxyAutoConfigEnable((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGENABLE));
            setProxiesProxyAutoConfigURLString((NSString) proxiesDict.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING));
        }

        // VendorConfig related properties
        /**
         * i.e "VendorConfig" --> <dict>
         *     *      "PerAppVpn" --> <string>true|false</string>
         *     *      "Group" --> <string>MyGroup</string>
         *     *
         *     *      for other it needs to be f.e: <integer>4</integer> --> nsobject like nsnumber / nsstring should work
         *     *      com.f5.F5-Edge-Client.vpnplugin": "192.168.2.34#some_host"
         *     *  </dict>
         * while uploading we detect the vendor config by the vpn sub type, because
         * Group only support the known vpn subtypes
         */

        final NSDictionary vendorConfigDict = (NSDictionary) dict.objectForKey(KEY_VENDORCONFIG);
        // VendorConfig is read after VPNSubType so that isKnownVpnSubType sees this dictionary's
        // sub type. For the custom SSL description the result also depends on the payload
        // description held at this moment.
        if (vendorConfigDict != null) {

            // check if it is really a known vendor that he can allow to save as known fields
            if (isKnownVpnSubType(this.getVpnSubType())) {
                // For a known sub type only Group is kept. Any other VendorConfig key, such as
                // PerAppVpn, is dropped here.
                setVendorConfigGroup((NSString)vendorConfigDict.objectForKey(KEY_VENDORCONFIG_GROUP));
            } else {
                // For an unknown or missing sub type every key is copied, Group included. For
                // example {Group=Sales, Port=4} becomes two custom entries, and vendorConfigGroup
                // is left untouched.
                final String[] keys = vendorConfigDict.allKeys();

                for (String key : keys) {

                    // The custom dictionary is created on the first key, so an empty VendorConfig
                    // leaves it null. Existing entries are merged, not cleared, and a key with the
                    // same name is overwritten.
                    if (vendorConfigCustom == null) {
                        vendorConfigCustom = new NSDictionary();
                    }

                    // Each VendorConfig value is kept as the plist object it was read as.
                    final NSObject value = vendorConfigDict.objectForKey(key);
                    vendorConfigCustom.put(key, value);
                }
            }
        }

        // SafariDomains is optional; when it is absent, the current safariDomains array is kept.
        final NSArray safaridomainsArray = (NSArray) dict.objectForKey(KEY_SAFARI_DOMAINS);
        if( safaridomainsArray != null ) {
            // Each element becomes text through toString, so an NSString entry gives its string
            // content.
            final NSObject[] tmp = safaridomainsArray.getArray();
            final String[] safariDomainTmp = new String[tmp.length];
            
            for (int i = 0; i < tmp.length; i++) {
                safariDomainTmp[i] = tmp[i].toString();            
            }
            
            // A new array replaces the old one, with the same length as the plist array; three
            // domains give three elements.
            this.setSafariDomains(safariDomainTmp);           
        }

    }

    /**
     * The payload type this class accepts, the same constant the constructor sets.
     */
    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Builds a new dictionary on every call from the current fields; nothing in this object is
     * changed by building it.
     */
    @Override
    protected NSDictionary toDict() {
        final NSDictionary dict = new NSDictionary();
        // Base-class entries go in first, and the per-app keys below are added to the same
        // dictionary.
        appendBasicPropsToDict(dict);

        // Top-level strings are written only when set; a null field simply leaves its key out.
        if (vpnType != null) {
            dict.put(KEY_VPNTYPE, vpnType);
        }

        if (vpnSubType != null) {
            dict.put(KEY_VPNSUBTYPE, vpnSubType);
        }

        if (userDefinedName != null) {
            dict.put(KEY_USERDEFINEDNAME, userDefinedName);
        }


        if (vpnUUID != null) {
            dict.put(KEY_VPN_UUID, vpnUUID);
        }

        // The VPN dictionary is filled first and attached only if at least one entry was set. If
        // every VPN field is null, no VPN key is written.
        boolean addVpnDict = false;

        final NSDictionary vpnDict = new NSDictionary();


        // VPN related properties
        /*
        <key>VPN</key>
        <dict>
            <key>AuthenticationMethod</key>
            <string></string>
            <key>AuthName</key>
            <string></string>
            <key>AuthPassword</key>
            <string></string>
            <key>AuthPasswordEncryption</key>
            <string></string>
            <key>RemoteAddress</key>
            <string></string>
            <key>PayloadCertificateUUID</key>
            <string></string>
            <key>OnDemandEnabled</key>
            <integer>0</integer>
            <key>ProviderType</key>
            <string>packet-tunnel</string>
        </dict>
         */

        if (vpnAuthenticationMethod != null) {
            vpnDict.put(KEY_VPN_AUTHENTICATIONMETHOD, vpnAuthenticationMethod);
            addVpnDict = true;
        }

        // vpn username
        if (vpnAuthName != null) {
            vpnDict.put(KEY_VPN_AUTHNAME, vpnAuthName);
            addVpnDict = true;
        }

        // vpn password
        if (vpnAuthPassword != null) {
            vpnDict.put(KEY_VPN_AUTHPASSWORD, vpnAuthPassword);
            addVpnDict = true;
        }

        // vpn password encryption
        if (vpnAuthPasswordEncryption != null) {
            vpnDict.put(KEY_VPN_AUTHPASSWORDENCRYPTION, vpnAuthPasswordEncryption);
            addVpnDict = true;
        }

        // vpn remote address
        if (vpnRemoteAddress != null) {
            vpnDict.put(KEY_VPN_REMOTEADDRESS, vpnRemoteAddress);
            addVpnDict = true;
        }

        // vpn payload certificate uuid
        if (vpnPayloadCertificateUUID != null) {
            vpnDict.put(KEY_VPN_PAYLOADCERTIFICATEUUID, vpnPayloadCertificateUUID);
            addVpnDict = true;
        }

        // vpn on demand connection
        if (vpnOnDemandEnabled != null && getVpnOnDemandEnabled() != -1) {
            // The null test must come first because the getter returns null for an unset field and
            // the comparison would unbox it. A stored -1 counts as unset, so
            // setVpnOnDemandEnabled(-1) keeps OnDemandEnabled out, and with nothing else set it
            // keeps the whole VPN dictionary out.
            vpnDict.put(KEY_IPSEC_ONDEMANDENABLED, vpnOnDemandEnabled);
            addVpnDict = true;
        }

        // vpn provider type
        if (vpnProviderType != null) {
            vpnDict.put(KEY_VPN_PROVIDER_TYPE, vpnProviderType);
            addVpnDict = true;
        }

        // This flag check is what keeps an empty VPN dictionary out of the payload.
        if (addVpnDict) {
            dict.put(KEY_VPN, vpnDict);
        }


        // IPV4 related properties
        /*
        <key>IPv4</key>
        <dict>
            <key>OverridePrimary</key>
            <integer>0</integer>
        </dict>
         */
        final NSDictionary ipV4Dict = new NSDictionary();
        // IPv4 is attached before it is filled and stays attached with nothing in it, so every
        // output has an IPv4 key, possibly with an empty dictionary.
        dict.put(KEY_IPV4, ipV4Dict);

        if (ipV4OverridePrimary != null) {
            // OverridePrimary has no -1 check, so any stored int is written, including -1.
            ipV4Dict.put(KEY_IPV4_OVERRIDEPRIMARY, ipV4OverridePrimary);
        }

        // Same pattern as the VPN section: IPSec is attached only if one of its entries was set.
        boolean addIpSecDict = false;

        // IPSec related properties
        /*
        <key>IPSec</key>
        <dict>
            <key>AuthenticationMethod</key>
            <string></string>
            <key>LocalIdentifier</key>
            <string></string>
            <key>LocalIdentifierType</key>
            <string></string>
            <key>RemoteAddress</key>
            <string></string>
            <key>SharedSecret</key>
            <string></string>
            <key>XAuthEnabled</key>
            <integer></integer>
            <key>XAuthName</key>
            <string></string>
            <key>XAuthPasswordEncryption</key>
            <string></string>
            <key>OnDemandEnabled</key>
            <integer>0</integer>
        </dict>
         */
        final NSDictionary ipSecDict = new NSDictionary();

        if( ipSecAuthenticationMethod != null ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_AUTHENTICATIONMETHOD, ipSecAuthenticationMethod);
        }

        if( ipSecLocalIdentifier != null ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_LOCALIDENTIFIER, ipSecLocalIdentifier);
        }

        if( ipSecLocalIdentifierType != null ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_LOCALIDENTIFIERTYPE, ipSecLocalIdentifierType);
        }

        if( ipSecRemoteAddress != null ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_REMOTEADDRESS, ipSecRemoteAddress);
        }

        if( ipSecSharedSecret != null ) {
            addIpSecDict = true;
            // The shared secret is written as plist data: the NSData that initFromDict read or
            // that the String setter built.
            ipSecDict.put(KEY_IPSEC_SHAREDSECRET, ipSecSharedSecret);
        }

        if( ipSecXAuthEnabled != null ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_XAUTHENABLED, ipSecXAuthEnabled);
        }

        if( ipSecXAuthName != null ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_XAUTHNAME,ipSecXAuthName);
        }

        if( ipSecXAuthPasswordEncryption != null ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_XAUTHPASSWORDENCRYPTION, ipSecXAuthPasswordEncryption );
        }

        if( ipSecPayloadCertificateUUID != null ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_PAYLOADCERTIFICATEUUID, ipSecPayloadCertificateUUID);
        }

        if( ipSecPromptForVpnPin != null ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_PROMPTFORVPNPIN, ipSecPromptForVpnPin );
        }

        // -1 is dropped here just as for the VPN on-demand flag. The null test again guards the
        // unboxing in the comparison with the getter result.
        if( ipSecOnDemandEnabled!= null && getIpSecOnDemandEnabled() != -1 ) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_ONDEMANDENABLED, ipSecOnDemandEnabled);
        }

        // just add it, when we have properties
        if( addIpSecDict ) {
            dict.put(KEY_IPSEC,ipSecDict);
        }

        // http proxy related properties
        /*
        <key>Proxies</key>
        <dict>
            <key>HTTPEnable</key>
            <integer>0</integer>
            <key>HTTPPort</key>
            <integer>0</integer>
            <key>HTTPProxy</key>
            <string></string>
            <key>HTTPProxyPassword</key>
            <string></string>
            <key>HTTPProxyUsername</key>
            <string></string>
            <key>HTTPSEnable</key>
            <integer>0</integer>
            <key>HTTPSPort</key>
            <integer>0</integer>
            <key>HTTPSProxy</key>
            <string></string>
            <key>ProxyAutoConfigEnable</key>
            <integer></integer>
            <key>ProxyAutoConfigURLString</key>
            <string></string>
        </dict>
         */
        final NSDictionary proxiesDict = new NSDictionary();
        // Proxies is always attached, so a payload with no proxy settings still carries an empty
        // Proxies dictionary.
        dict.put(KEY_PROXIES, proxiesDict);

        // Each numeric proxy field is written only when set and not -1. For example an HTTP port
        // of 3128 is written, while one of -1 is left out.
        if (proxiesProxyAutoConfigEnable != null && getProxiesProxyAutoConfigEnable() != -1 ) {
            proxiesDict.put(KEY_PROXIES_PROXYAUTOCONFIGENABLE,proxiesProxyAutoConfigEnable);
        }
        // String proxy fields have no sentinel value, so an empty string is still written.
        if (proxiesProxyAutoConfigURLString != null ) {
            proxiesDict.put(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING, proxiesProxyAutoConfigURLString);
        }
        if (proxiesHttpEnable != null && getProxiesHttpEnable() != -1 ) {
            proxiesDict.put(KEY_PROXIES_HTTPENABLE, proxiesHttpEnable);
        }
        if (proxiesHttpPort != null && getProxiesHttpPort() != -1 ) {
            proxiesDict.put(KEY_PROXIES_HTTPPORT, proxiesHttpPort);
        }
        if (proxiesHttpProxy != null ) {
            proxiesDict.put(KEY_PROXIES_HTTPPROXY, proxiesHttpProxy);
        }
        if (proxiesHttpProxyPassword != null ) {
            proxiesDict.put(KEY_PROXIES_HTTPPROXYPASSWORD, proxiesHttpProxyPassword);
        }
        if (proxiesHttpProxyUsername != null ) {
            proxiesDict.put(KEY_PROXIES_HTTPPROXYUSERNAME, proxiesHttpProxyUsername);
        }
        if (proxiesHttpsEnable != null && getProxiesHttpsEnable() != -1 ) {
            proxiesDict.put(KEY_PROXIES_HTTPSENABLE, proxiesHttpsEnable);
        }
        if (proxiesHttpsPort != null && getProxiesHttpsPort() != -1 ) {
            proxiesDict.put(KEY_PROXIES_HTTPSPORT, proxiesHttpsPort);
        }
        if (proxiesHttpsProxy != null ) {
            proxiesDict.put(KEY_PROXIES_HTTPSPROXY, proxiesHttpsProxy);
        }

        // VendorConfig related properties
        final NSDictionary vendorConfigDict = new NSDictionary();
        // Records whether anything requires a VendorConfig entry. The VALUE_VPNSUBTYPE_F5 and
        // VALUE_VPNSUBTYPE_CHECKPOINT sub types are forced in further down regardless of this
        // flag.
        Boolean addVendorConfigDict = false;

        // The group is written for any sub type when set, even though initFromDict fills it only
        // for known sub types.
        if (this.vendorConfigGroup != null) {
            addVendorConfigDict = true;
            vendorConfigDict.put(KEY_VENDORCONFIG_GROUP, vendorConfigGroup);
        }

        // collect custom vendor config params when there are entries
        if (this.vendorConfigCustom != null && this.vendorConfigCustom.count() > 0) {
            // Custom entries are copied after Group, so a custom key named Group replaces the
            // vendorConfigGroup value in the output.
            final String[] keys = vendorConfigCustom.allKeys();

            for (final String key : keys) {
                final NSObject nsvalue = vendorConfigCustom.objectForKey(key);
                vendorConfigDict.put(key, nsvalue);
            }

            addVendorConfigDict = true;
        }

        // or it's a custom sdk
        if (!isKnownVpnSubType(this.getVpnSubType())) {
            // A null sub type also makes isKnownVpnSubType return false and sets the flag. The
            // vpnSubType null check below still keeps VendorConfig out in that case.
            addVendorConfigDict = true;
        }

        /**
         * sub = com.f5.F5-Edge-Client.vpnplugin (requires a PerAppVpn key be set to the string true)
         */
        if (vpnSubType != null && VALUE_VPNSUBTYPE_F5.equals(vpnSubType.toString())) {
            // For VALUE_VPNSUBTYPE_F5 the output always has PerAppVpn set to the string true. This
            // runs after the custom entries are copied, so it overwrites any custom PerAppVpn
            // value.
            vendorConfigDict.put(KEY_VENDORCONFIGPER_APP_VPN, new NSString("true"));
        }


        // Without a sub type no VendorConfig is written, even if a group or custom entries are
        // set.
        if (vpnSubType != null) {
            // force import of vendor config in case of f5/checkpoint vpn w/o any group value (setting "no group" is okay)
            if (addVendorConfigDict
                    || VALUE_VPNSUBTYPE_F5.equals(vpnSubType.toString())
                    || VALUE_VPNSUBTYPE_CHECKPOINT.equals(vpnSubType.toString())) {
                // A VALUE_VPNSUBTYPE_CHECKPOINT sub type with no group and no custom params writes
                // an empty VendorConfig. A known sub type such as VALUE_VPNSUBTYPE_JUNIPER with
                // neither writes none.
                dict.put(KEY_VENDORCONFIG, vendorConfigDict);
            }

        }

        // Null or empty entries are left out, so the output array may be shorter than
        // safariDomains.
        PerAppVpn.addStringArrayToDict(dict, KEY_SAFARI_DOMAINS, safariDomains);

        // getClone passes this same result to fromDict to build its copy.
        return dict;
    }

    /**
     * optional name that is displayed in the VPN access dialog on iOS devices
     *
     * @param userDefinedName
     */
    private void setUserDefinedName(final NSString userDefinedName) {
        this.userDefinedName = userDefinedName;
    }

    /**
     * Public String overload: wraps a non-null value in a new NSString and clears the field on
     * null. Every String setter below follows this shape, while initFromDict uses the private
     * NSString overloads.
     */
    public void setUserDefinedName(final String userDefinedName) {
        if( userDefinedName == null ) {
            this.userDefinedName = null;
        } else {
            this.userDefinedName = new NSString(userDefinedName);
        }
    }

    /**
     * Unwraps with toString and returns null when unset; every String getter below behaves the
     * same way.
     */
    public String getUserDefinedName() {
        if (userDefinedName != null ) {
            return userDefinedName.toString();
        }
        return null;
    }


    private void setVpnType(final NSString vpnType) {
        this.vpnType = vpnType;
    }

    public void setVpnType(final String vpnType) {
        if( vpnType == null ) {
            this.vpnType = null;
        } else {
            this.vpnType= new NSString(vpnType);
        }
    }

    public String getVpnType() {
        if (vpnType != null ) {
            return vpnType.toString();
        }
        return null;
    }

    private void setVpnSubType(final NSString vpnSubType) {
        this.vpnSubType = vpnSubType;
    }

    /**
     * Changing the sub type after a read changes later toDict output, because it decides whether
     * VendorConfig and PerAppVpn are written. It does not move values between vendorConfigGroup
     * and vendorConfigCustom.
     */
    public void setVpnSubType(final String vpnSubType) {
        if( vpnSubType == null ) {
            this.vpnSubType = null;
        } else {
            this.vpnSubType= new NSString(vpnSubType);
        }
    }

    /**
     * isKnownVpnSubType receives this value both in initFromDict and in toDict.
     */
    public String getVpnSubType() {
        if (vpnSubType != null ) {
            return vpnSubType.toString();
        }
        return null;
    }

    private void setVpnAuthName(final NSString authname) {
        this.vpnAuthName = authname;
    }

    /**
     * toDict writes the user name as AuthName inside the VPN dictionary. Setting only this field
     * is enough to make that dictionary appear.
     */
    public void setVpnAuthName(final String username) {
        if( username == null ) {
            this.vpnAuthName = null;
        } else {
            this.vpnAuthName = new NSString(username);
        }
    }

    public String getVpnAuthName() {
        if (this.vpnAuthName != null ) {
            return this.vpnAuthName.toString();
        }
        return null;
    }

    private void setVpnAuthPassword(final NSString authpassword) {
        this.vpnAuthPassword = authpassword;
    }

    /**
     * Stored as given and written as a plain string entry inside the VPN dictionary.
     */
    public void setVpnAuthPassword(final String authPassword) {
        if( authPassword == null ) {
            this.vpnAuthPassword = null;
        } else {
            this.vpnAuthPassword = new NSString(authPassword);
        }
    }

    public String getVpnAuthPassword() {
        if (this.vpnAuthPassword != null ) {
            return this.vpnAuthPassword.toString();
        }
        return null;
    }

    private void setVpnAuthenticationMethod(final NSString authenticationMethod) {
        this.vpnAuthenticationMethod = authenticationMethod;
    }

    public void setVpnAuthenticationMethod(final String authenticationMethod) {
        if( authenticationMethod == null ) {
            this.vpnAuthenticationMethod = null;
        } else {
            this.vpnAuthenticationMethod = new NSString(authenticationMethod);
        }
    }

    public String getVpnAuthenticationMethod() {
        if ( vpnAuthenticationMethod != null ) {
            return vpnAuthenticationMethod.toString();
        }
        return null;
    }

    private void setVpnRemoteAddress(final NSString remoteAddress) { this.vpnRemoteAddress = remoteAddress; }

    /**
     * Free text with no format check, written as RemoteAddress inside VPN and kept apart from the
     * IPSec remote address.
     */
    public void setVpnRemoteAddress(final String remoteAddress) {
        if( remoteAddress == null ) {
            this.vpnRemoteAddress = null;
        } else {
            this.vpnRemoteAddress = new NSString(remoteAddress);
        }
    }

    public String getVpnRemoteAddress() {
        if ( vpnRemoteAddress != null ) {
            return vpnRemoteAddress.toString();
        }
        return null;
    }

    private void setVpnProviderType(final NSString vpnProviderType) {
        this.vpnProviderType = vpnProviderType;
    }

    /**
     * Accepts any string, for example VALUE_VPN_PROVIDER_TYPE_PACKET_TUNNEL or
     * VALUE_VPN_PROVIDER_TYPE_APP_PROXY.
     */
    public void setVpnProviderType(final String vpnProviderType) {
        if (vpnProviderType == null) {
            this.vpnProviderType = null;
        } else {
            this.vpnProviderType = new NSString(vpnProviderType);
        }
    }

    public String getVpnProviderType() {
        if (this.vpnProviderType != null) {
            return this.vpnProviderType.toString();
        }
        return null;
    }

    private void setIpV4OverridePrimary(final NSNumber overrideprimary) {
        this.ipV4OverridePrimary = overrideprimary;
    }

    /**
     * Takes a primitive int, so this public overload cannot clear the field. Only initFromDict,
     * given an IPv4 dictionary without OverridePrimary, sets it back to null.
     */
    public void setIpV4OverridePrimary(final int ipv4OverridePrimary) {
            this.ipV4OverridePrimary = new NSNumber(ipv4OverridePrimary);
    }

    /**
     * Returns a boxed Integer that is null when unset, so callers comparing it to an int must
     * check for null first.
     */
    public Integer getIpV4OverridePrimary() {
        if ( ipV4OverridePrimary != null ) {
            return ipV4OverridePrimary.intValue();
        }
        return null;
    }

    private void setIpSecAuthenticationMethod(final NSString authenticationMethod) {
        this.ipSecAuthenticationMethod = authenticationMethod;
    }

    public void setIpSecAuthenticationMethod(final String authenticationMethod) {
        if( authenticationMethod == null ) {
            this.ipSecAuthenticationMethod  = null;
        } else {
            this.ipSecAuthenticationMethod = new NSString(authenticationMethod);
        }
    }

    public String getIpSecAuthenticationMethod() {
        if ( ipSecAuthenticationMethod != null ) {
            return ipSecAuthenticationMethod.toString();
        }
        return null;
    }

    private void setIpSecLocalIdentifier(final NSString localIdentifier) { this.ipSecLocalIdentifier = localIdentifier; }

    public void setIpSecLocalIdentifier(final String localIdentifier) {
        if( localIdentifier == null) {
            this.ipSecLocalIdentifier = null;
        } else {
            this.ipSecLocalIdentifier = new NSString(localIdentifier);
        }
    }

    public String getIpSecLocalIdentifier() {
        if ( ipSecLocalIdentifier != null ) {
            return ipSecLocalIdentifier.toString();
        }
        return null;
    }

    private void setIpSecLocalIdentifierType(final NSString localIdentifierType) {
        this.ipSecLocalIdentifierType = localIdentifierType;
    }

    public void setIpSecLocalIdentifierType(final String localIdentifierType) {
        if( localIdentifierType == null ) {
            this.ipSecLocalIdentifierType = null;
        } else {
            this.ipSecLocalIdentifierType = new NSString(localIdentifierType);
        }
    }

    public String getIpSecLocalIdentifierType() {
        if ( ipSecLocalIdentifierType != null ) {
            return ipSecLocalIdentifierType.toString();
        }
        return null;
    }

    private void setIpSecRemoteAddress(final NSString remoteAddress) { this.ipSecRemoteAddress = remoteAddress; }

    public void setIpSecRemoteAddress(final String remoteAddress) {
        if( remoteAddress == null ) {
            this.ipSecRemoteAddress = null;
        } else {
            this.ipSecRemoteAddress = new NSString(remoteAddress);
        }
    }

    public String getIpSecRemoteAddress() {
        if ( ipSecRemoteAddress != null ) {
            return ipSecRemoteAddress.toString();
        }
        return null;
    }

    private void setIpSecSharedSecret(final NSData sharedSecret) {
        this.ipSecSharedSecret = sharedSecret;
    }

    /**
     * Sets the secret shared with the server, if the VPN type is IPSec
     *
     * @param sharedSecret the secret to set
     */
    public void setIpSecSharedSecret(final String sharedSecret) throws IOException {
        // NSData's String constructor decodes its argument as Base64, which is where the
        // IOException comes from. Text that is not valid Base64 fails here, and the field keeps
        // its old value.
        if ( sharedSecret == null ) {
            this.ipSecSharedSecret = null;
        } else {
            this.ipSecSharedSecret = new NSData(sharedSecret);
        }
    }

    /**
     * Gets the secret shared with the server, if the VPN type is IPSec
     *
     * @return the secret
     */
    public String getIpSecSharedSecret() {
        if (ipSecSharedSecret != null ) {
            // Returns the stored bytes as Base64 text, the same encoding the setter expects, so
            // the getter's output can be passed back to the setter.
            return ipSecSharedSecret.getBase64EncodedData();
        }
        return null;
    }

    private void setIpSecXAuthEnabled(final NSNumber xAuthEnabled) { this.ipSecXAuthEnabled = xAuthEnabled; }

    /**
     * Integer overload: null clears the field. Any other value, -1 included, is written as
     * XAuthEnabled.
     */
    public void setIpSecXAuthEnabled(final Integer xAuthEnabled) {
        if ( xAuthEnabled != null ) {
            this.ipSecXAuthEnabled = new NSNumber(xAuthEnabled);
        } else {
            this.ipSecXAuthEnabled = null;
        }
    }

    public Integer getIpSecXAuthEnabled() {
        if ( ipSecXAuthEnabled != null ) {
            return ipSecXAuthEnabled.intValue();
        }
        return null;
    }

    private void setIpSecXAuthName(final NSString xAuthName) {
        this.ipSecXAuthName = xAuthName;
    }

    public void setIpSecXAuthName(final String xAuthName) {
        if( xAuthName == null ) {
            this.ipSecXAuthName = null;
        } else {
            this.ipSecXAuthName = new NSString(xAuthName);
        }
    }

    public String getIpSecXAuthName() {
        if ( ipSecXAuthName != null ) {
            return ipSecXAuthName.toString();
        }
        return null;
    }

    private void setIpSecXAuthPasswordEncryption(final NSString xAuthPasswordEncryption) { this.ipSecXAuthPasswordEncryption = xAuthPasswordEncryption; }

    /**
     * Any text is accepted; VALUE_IPSEC_XAUTHPASSWORDENCRYPTION_PROMPT is the one value named in
     * this class.
     */
    public void setIpSecXAuthPasswordEncryption(final String xAuthPasswordEncryption) {
        if( xAuthPasswordEncryption == null ) {
            this.ipSecXAuthPasswordEncryption = null;
        } else {
            this.ipSecXAuthPasswordEncryption = new NSString(xAuthPasswordEncryption);
        }
    }

    public String getIpSecXAuthPasswordEncryption() {
        if ( ipSecXAuthPasswordEncryption != null ) {
            return ipSecXAuthPasswordEncryption.toString();
        }
        return null;
    }

    private void setProxiesProxyAutoConfigEnable(final NSNumber proxiesProxyAutoConfigEnable) { this.proxiesProxyAutoConfigEnable = proxiesProxyAutoConfigEnable; }

    /**
     * Takes a primitive int, so it cannot clear the field. Passing -1 is the way to keep
     * ProxyAutoConfigEnable out of toDict output.
     */
    public void setProxiesProxyAutoConfigEnable(final int proxiesProxyAutoConfigEnable) {
        this.proxiesProxyAutoConfigEnable = new NSNumber(proxiesProxyAutoConfigEnable);
    }

    public Integer getProxiesProxyAutoConfigEnable() {
        if ( proxiesProxyAutoConfigEnable != null ) {
            return proxiesProxyAutoConfigEnable.intValue();
        }
        return null;
    }

    private void setProxiesProxyAutoConfigURLString(final NSString proxiesProxyAutoConfigURLString) { this.proxiesProxyAutoConfigURLString = proxiesProxyAutoConfigURLString; }

    /**
     * toDict writes the URL even when ProxyAutoConfigEnable is unset or -1.
     */
    public void setProxiesProxyAutoConfigURLString(final String proxiesProxyAutoConfigURLString) {
        if( proxiesProxyAutoConfigURLString == null ) {
            this.proxiesProxyAutoConfigURLString = null;
        } else {
            this.proxiesProxyAutoConfigURLString = new NSString(proxiesProxyAutoConfigURLString);
        }
    }

    public String getProxiesProxyAutoConfigURLString() {
        if ( proxiesProxyAutoConfigURLString != null ) {
            return proxiesProxyAutoConfigURLString.toString();
        }
        return null;
    }


    private void setProxiesHttpEnable(final NSNumber proxiesHttpEnable) { this.proxiesHttpEnable = proxiesHttpEnable; }

    /**
     * Same rule for HTTPEnable: -1 keeps it out of the Proxies dictionary.
     */
    public void setProxiesHttpEnable(final int proxiesHttpEnable) {
        this.proxiesHttpEnable = new NSNumber(proxiesHttpEnable);
    }

    public Integer getProxiesHttpEnable() {
        if ( proxiesHttpEnable != null ) {
            return proxiesHttpEnable.intValue();
        }
        return null;
    }

    private void setProxiesHttpPort(final NSNumber proxiesHttpPort) { this.proxiesHttpPort = proxiesHttpPort; }

    /**
     * The port is stored with no range check; -1 leaves HTTPPort out of the output.
     */
    public void setProxiesHttpPort(final int proxiesHttpPort) {
        this.proxiesHttpPort = new NSNumber(proxiesHttpPort);
    }

    public Integer getProxiesHttpPort() {
        if ( proxiesHttpPort != null ) {
            return proxiesHttpPort.intValue();
        }
        return null;
    }

    private void setProxiesHttpProxy(final NSString proxiesHttpProxy) { this.proxiesHttpProxy = proxiesHttpProxy; }

    public void setProxiesHttpProxy(final String proxiesHttpProxy) {
        if ( proxiesHttpProxy == null ) {
            this.proxiesHttpProxy = null;
        } else {
            this.proxiesHttpProxy = new NSString(proxiesHttpProxy);
        }
    }

    public String getProxiesHttpProxy() {
        if ( proxiesHttpProxy != null ) {
            return proxiesHttpProxy.toString();
        }
        return null;
    }

    private void setProxiesHttpProxyPassword(final NSString proxiesHttpProxyPassword) { this.proxiesHttpProxyPassword = proxiesHttpProxyPassword; }

    public void setProxiesHttpProxyPassword(final String proxiesHttpProxyPassword) {
        if ( proxiesHttpProxyPassword == null ) {
            this.proxiesHttpProxyPassword = null;
        } else {
            this.proxiesHttpProxyPassword = new NSString(proxiesHttpProxyPassword);
        }
    }

    public String getProxiesHttpProxyPassword() {
        if ( proxiesHttpProxyPassword != null ) {
            return proxiesHttpProxyPassword.toString();
        }
        return null;
    }


    private void setProxiesHttpProxyUsername(final NSString proxiesHttpProxyUsername) { this.proxiesHttpProxyUsername = proxiesHttpProxyUsername; }

    public void setProxiesHttpProxyUsername(final String proxiesHttpProxyUsername) {
        if ( proxiesHttpProxyUsername == null ) {
            this.proxiesHttpProxyUsername = null;
        } else {
            this.proxiesHttpProxyUsername = new NSString(proxiesHttpProxyUsername);
        }
    }

    public String getProxiesHttpProxyUsername() {
        if ( proxiesHttpProxyUsername != null ) {
            return proxiesHttpProxyUsername.toString();
        }
        return null;
    }

    private void setProxiesHttpsEnable(final NSNumber proxiesHttpsEnable) { this.proxiesHttpsEnable = proxiesHttpsEnable; }

    /**
     * HTTPSEnable follows the same -1 rule as the other proxy flags.
     */
    public void setProxiesHttpsEnable(final int proxiesHttpsEnable) {
        this.proxiesHttpsEnable = new NSNumber(proxiesHttpsEnable);
    }

    public Integer getProxiesHttpsEnable() {
        if ( proxiesHttpsEnable != null ) {
            return proxiesHttpsEnable.intValue();
        }
        return null;
    }

    private void setProxiesHttpsPort(final NSNumber proxiesHttpsPort) { this.proxiesHttpsPort = proxiesHttpsPort; }

    /**
     * The HTTPS port is not range-checked either; -1 leaves HTTPSPort out.
     */
    public void setProxiesHttpsPort(final int proxiesHttpsPort) {
        this.proxiesHttpsPort = new NSNumber(proxiesHttpsPort);
    }

    public Integer getProxiesHttpsPort() {
        if ( proxiesHttpsPort != null ) {
            return proxiesHttpsPort.intValue();
        }
        return null;
    }

    private void setProxiesHttpsProxy(final NSString proxiesHttpsProxy) { this.proxiesHttpsProxy = proxiesHttpsProxy; }

    public void setProxiesHttpsProxy(final String proxiesHttpsProxy) {
        if ( proxiesHttpsProxy == null ) {
            this.proxiesHttpsProxy = null;
        } else {
            this.proxiesHttpsProxy = new NSString(proxiesHttpsProxy);
        }
    }

    public String getProxiesHttpsProxy() {
        if ( proxiesHttpsProxy != null ) {
            return proxiesHttpsProxy.toString();
        }
        return null;
    }

    // VendorConfig setters/getters
    private void setVendorConfigGroup(final NSString group) {this.vendorConfigGroup = group;}

    /**
     * toDict writes a group set here for any non-null sub type. When read back, it becomes
     * vendorConfigGroup only for a known sub type and a custom entry named Group otherwise.
     */
    public void setVendorConfigGroup(final String group) {
        if (group == null) {
            this.vendorConfigGroup = null;
        } else {
            this.vendorConfigGroup = new NSString(group);
        }
    }

    public String getVendorConfigGroup() {
        if (this.vendorConfigGroup != null ) {
            return this.vendorConfigGroup.toString();
        }
        return null;
    }

    private void setVpnPayloadCertificateUUID(final NSString payloadCertificateUUID) { this.vpnPayloadCertificateUUID = payloadCertificateUUID; }

    /**
     * Written inside the VPN dictionary. The IPSec section keeps its own certificate UUID in
     * ipSecPayloadCertificateUUID.
     */
    public void setVpnPayloadCertificateUUID(final String payloadCertificateUUID) {
        if( payloadCertificateUUID == null ) {
            this.vpnPayloadCertificateUUID = null;
        } else {
            this.vpnPayloadCertificateUUID = new NSString(payloadCertificateUUID);
        }
    }

    public String getVpnPayloadCertificateUUID() {
        if ( this.vpnPayloadCertificateUUID != null ) {
            return this.vpnPayloadCertificateUUID.toString();
        }
        return null;
    }

    private void setVpnAuthPasswordEncryption(final NSString vpnAuthPasswordEncryption) {
        this.vpnAuthPasswordEncryption = vpnAuthPasswordEncryption;
    }

    public void setVpnAuthPasswordEncryption(final String vpnAuthPasswordEncryption) {
        if( vpnAuthPasswordEncryption == null ) {
            this.vpnAuthPasswordEncryption = null;
        } else {
            this.vpnAuthPasswordEncryption = new NSString(vpnAuthPasswordEncryption);
        }
    }

    public String getVpnAuthPasswordEncryption() {
        if ( vpnAuthPasswordEncryption != null ) {
            return vpnAuthPasswordEncryption.toString();
        }
        return null;
    }

    private void setIpSecOnDemandEnabled(final NSNumber ipSecOnDemandEnabled) {
        this.ipSecOnDemandEnabled = ipSecOnDemandEnabled;
    }

    /**
     * Integer overload: a -1 is stored here but left out of the IPSec dictionary by toDict.
     */
    public void setIpSecOnDemandEnabled(final Integer ipSecOnDemandEnabled) {
        if ( ipSecOnDemandEnabled != null ) {
            this.ipSecOnDemandEnabled = new NSNumber(ipSecOnDemandEnabled);
        } else {
            this.ipSecOnDemandEnabled = null;
        }
    }

    public Integer getIpSecOnDemandEnabled() {
        if ( ipSecOnDemandEnabled != null ) {
            return ipSecOnDemandEnabled.intValue();
        }
        return null;
    }

    private void setIpSecPromptForVpnPin(final NSNumber promptForVpnPin) { this.ipSecPromptForVpnPin = promptForVpnPin; }

    /**
     * Stored as a boolean NSNumber. This public overload cannot set the field back to null.
     */
    public void setIpSecPromptForVpnPin(final boolean promptForVpnPin) {
        this.ipSecPromptForVpnPin = new NSNumber(promptForVpnPin);
    }

    /**
     * Returns false both when the field is unset and when it is false, so callers cannot tell the
     * two apart.
     */
    public boolean getIpSecPromptForVpnPin() {
        if ( ipSecPromptForVpnPin != null ) {
            return ipSecPromptForVpnPin.boolValue();
        }
        return false;
    }

    private void setIpSecPayloadCertificateUUID(final NSString payloadCertificateUUID) { this.ipSecPayloadCertificateUUID = payloadCertificateUUID; }

    /**
     * Written inside the IPSec dictionary, separate from the VPN section's certificate UUID.
     */
    public void setIpSecPayloadCertificateUUID(final String payloadCertificateUUID) {
        if( payloadCertificateUUID == null ) {
            this.ipSecPayloadCertificateUUID = null;
        } else {
            this.ipSecPayloadCertificateUUID = new NSString(payloadCertificateUUID);
        }
    }

    public String getIpSecPayloadCertificateUUID() {
        if ( ipSecPayloadCertificateUUID != null ) {
            return ipSecPayloadCertificateUUID.toString();
        }
        return null;
    }

    /**
     * Returns null when no custom params were set and a new map otherwise. Entries with a null
     * value are skipped; other values are returned in their string form.
     */
    public Map<String, String> getVendorConfigCustomParams() {
        // Null only when there are no custom params at all. An empty NSDictionary, for example
        // after setVendorConfigCustomParams with only null values, gives an empty map instead.
        if (this.vendorConfigCustom == null) {
            return null;
        } else {
            final Map<String, String> result = new HashMap<>();
            final String[] keys = this.vendorConfigCustom.allKeys();

            for (final String key : keys) {
                final NSObject value = this.vendorConfigCustom.objectForKey(key);

                if (value != null) {
                    // Values are flattened with toString, so a plist integer 4 comes back in its
                    // string form.
                    result.put(key, value.toString());
                }
            }

            return result;
        }
    }

    /**
     * Sets custom vendor config values.
     *
     * @param params the parameters to set
     */
    public void setVendorConfigCustomParams(final Map<String, String> params) {
        // MapUtils.isEmpty is true for both null and an empty map, and either one clears the
        // custom params.
        if (MapUtils.isEmpty(params)) {
            this.vendorConfigCustom = null;
        } else {
            // Replaces any earlier custom entries instead of merging with them.
            this.vendorConfigCustom  = new NSDictionary();
            final Set<Map.Entry<String,String>> entries = params.entrySet();

            for( final Map.Entry<String, String> entry: entries) {
                // Null values are skipped. If every value is null the field becomes an empty
                // NSDictionary, which toDict skips because of its count check.
                if( entry.getValue() != null ) {
                    this.vendorConfigCustom.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private void setVpnUUID(final NSString vpnUUID) {
        this.vpnUUID = vpnUUID;
    }

    /**
     * Written at the top level as VPNUUID, separate from the payload UUID the constructor
     * generates.
     */
    public void setVpnUUID(final String vpnUUID) {
        if( vpnUUID == null ) {
            this.vpnUUID = null;
        } else {
            this.vpnUUID = new NSString(vpnUUID);
        }
    }

    public String getVpnUUID() {
        if ( vpnUUID != null ) {
            return vpnUUID.toString();
        }
        return null;
    }

    private void setVpnOnDemandEnabled(final NSNumber vpnOnDemandEnabled) {
        this.vpnOnDemandEnabled = vpnOnDemandEnabled;
    }

    /**
     * -1 is stored but makes toDict leave OnDemandEnabled out of the VPN dictionary.
     */
    public void setVpnOnDemandEnabled(final Integer vpnOnDemandEnabled) {
        if ( vpnOnDemandEnabled != null ) {
            this.vpnOnDemandEnabled = new NSNumber(vpnOnDemandEnabled);
        } else {
            this.vpnOnDemandEnabled = null;
        }
    }

    public Integer getVpnOnDemandEnabled() {
        if ( vpnOnDemandEnabled != null ) {
            return vpnOnDemandEnabled.intValue();
        }
        return null;
    }

    public void setSafariDomains(final String [] safariDomains){
       // Keeps the caller's array itself, not a copy.
       this.safariDomains = safariDomains;
    }

    public String [] getSafariDomains(){
        if(safariDomains != null){
            // Returns the stored array itself, so edits made by the caller show up in the next
            // toDict.
            return this.safariDomains;
        }
        return null;
    }
    /**
     * creates deep copy of the original object.
     * @return
     */
    public MacOsPerAppVpn getClone() {

        // convert the definition into the dictionary format
        final NSDictionary dictionary = toDict();

        // The new instance begins with a fresh random UUID and the constructor's metadata, and the
        // copied dictionary is applied on top.
        final MacOsPerAppVpn clone = new MacOsPerAppVpn();
        // The clone receives only what toDict wrote. Values toDict drops, such as -1 on-demand and
        // proxy numbers or IPv4 keys other than OverridePrimary, do not reach it.
        clone.fromDict(dictionary);

        return clone;
    }

}
