/*
 * Models a managed VPN configuration payload for macOS and converts it to and from a property-list
 * dictionary. initFromDict reads the flat keys and the nested IPSec, IPv4, VPN, Proxies and
 * VendorConfig dictionaries through private setters that take plist objects, and toDict writes the
 * same fields back. Public setters and getters do the same job for callers working with Java
 * strings and integers. Every field holds a plist object, and null means "not set". How the vendor
 * section is read and written depends on isKnownVpnSubType, which looks at both the payload
 * description and the stored subtype.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.MapUtils;

/**
 * The payload type, version, description, display name and UUIDs are set through setters inherited
 * from MacOsPayload. This class adds the VPN-specific fields and their mapping to plist keys.
 */
public class MacOsVpn extends MacOsPayload {

    public static final String PAYLOAD_TYPE = "com.apple.vpn.managed";
    /**
     * This is the default description set by the constructor; isKnownVpnSubType compares the live
     * description only with the custom SSL variant below.
     */
    public static final String PAYLOAD_DESCRIPTION = "Configures VPN settings, including authentication.";
    /**
     * This description also acts as a switch: when a payload carries exactly this text,
     * isKnownVpnSubType reports every subtype as unknown, so vendor settings are handled as
     * free-form key/value pairs.
     */
    public static final String PAYLOAD_DESCRIPTION_CUSTOM_SSL = "Configures VPN settings (custom SSL), including authentication.";

    // IPSec properties
    protected static final String KEY_IPSEC = "IPSec";
    /**
     * The keys from here to KEY_IPSEC_PROMPTFORVPNPIN live inside the nested dictionary stored
     * under KEY_IPSEC, not at the top level of the payload.
     */
    protected static final String KEY_IPSEC_AUTHENTICATIONMETHOD = "AuthenticationMethod";
    protected static final String KEY_IPSEC_LOCALIDENTIFIER = "LocalIdentifier";
    protected static final String KEY_IPSEC_LOCALIDENTIFIERTYPE = "LocalIdentifierType";
    protected static final String KEY_IPSEC_REMOTEADDRESS = "RemoteAddress";
    protected static final String KEY_IPSEC_SHAREDSECRET = "SharedSecret";
    protected static final String KEY_IPSEC_XAUTHENABLED = "XAuthEnabled";
    protected static final String KEY_IPSEC_XAUTHNAME = "XAuthName";
    protected static final String KEY_IPSEC_XAUTHPASSWORDENCRYPTION = "XAuthPasswordEncryption";

    protected static final String KEY_IPSEC_ONDEMANDENABLED = "OnDemandEnabled";
    protected static final String KEY_IPSEC_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";
    protected static final String KEY_IPSEC_PROMPTFORVPNPIN = "PromptForVPNPIN";

    /**
     * These values are offered as constants for callers; the shown code stores whatever string is
     * set and never checks it against them.
     */
    public static final String VALUE_IPSEC_AUTHENTICATIONMETHOD_SHAREDSECRET = "SharedSecret";
    public static final String VALUE_IPSEC_LOCALIDENTIFIERTYPE_KEYID = "KeyID";
    public static final String VALUE_IPSEC_XAUTHPASSWORDENCRYPTION_PROMPT = "Prompt";

    protected static final String KEY_IPV4 = "IPv4";
    /**
     * This is the only key read from or written to the nested IPv4 dictionary.
     */
    protected static final String KEY_IPV4_OVERRIDEPRIMARY = "OverridePrimary";

    /**
     * These three keys sit directly in the payload dictionary, beside the nested sections.
     */
    protected static final String KEY_USERDEFINEDNAME = "UserDefinedName";
    protected static final String KEY_VPNTYPE = "VPNType";
    protected static final String KEY_VPNSUBTYPE = "VPNSubType";

    // VPN properties
    protected static final String KEY_VPN = "VPN";
    /**
     * These keys, together with KEY_VPN_PROVIDER_TYPE further down, are read from and written to
     * the nested dictionary under KEY_VPN.
     */
    protected static final String KEY_VPN_AUTHNAME = "AuthName";
    protected static final String KEY_VPN_AUTHPASSWORD = "AuthPassword";
    protected static final String KEY_VPN_AUTHPASSWORDENCRYPTION = "AuthPasswordEncryption";
    protected static final String KEY_VPN_AUTHENTICATIONMETHOD = "AuthenticationMethod";
    protected static final String KEY_VPN_REMOTEADDRESS = "RemoteAddress";
    protected static final String KEY_VPN_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";

    public static final String VALUE_VPN_AUTHENTICATIONMETHOD_PASSWORD = "Password";
    public static final String VALUE_VPN_AUTHENTICATIONMETHOD_CERTIFICATE = "Certificate";

    // Vendor parameters
    protected static final String KEY_VENDORCONFIG = "VendorConfig";
    /**
     * For a known subtype, Group is the only vendor key that initFromDict keeps; other vendor keys
     * in the input are dropped.
     */
    protected static final String KEY_VENDORCONFIG_GROUP = "Group";

    // Proxy properties
    protected static final String KEY_PROXIES = "Proxies";
    /**
     * Each of these keys is read from the nested Proxies dictionary, and written back only if its
     * field is set (numeric ones also only when not -1).
     */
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
     * toDict compares the stored type with VALUE_VPNTYPE_IPSEC to decide whether an unknown
     * subtype still forces a VendorConfig section.
     */
    public static final String VALUE_VPNTYPE_IPSEC = "IPSec";
    public static final String VALUE_VPNTYPE_VPN = "VPN";

    /**
     * isKnownVpnSubType accepts exactly these seven subtype strings. Adding a subtype here without
     * adding it to that method has no effect on parsing or output.
     */
    public static final String VALUE_VPNSUBTYPE_ANYCONNECT = "com.cisco.anyconnect";
    public static final String VALUE_VPNSUBTYPE_ANYCONNECT_LEGACY = "com.cisco.anyconnect.applevpn.plugin";
    public static final String VALUE_VPNSUBTYPE_JUNIPER = "net.juniper.sslvpn";
    public static final String VALUE_VPNSUBTYPE_F5 = "com.f5.F5-Edge-Client.vpnplugin";
    public static final String VALUE_VPNSUBTYPE_SONICWALL = "com.sonicwall.SonicWALL-SSLVPN.vpnplugin";
    public static final String VALUE_VPNSUBTYPE_ARUBA = "com.arubanetworks.aruba-via.vpnplugin";
    public static final String VALUE_VPNSUBTYPE_CHECKPOINT = "com.checkpoint.CheckPoint-VPN.vpnplugin";

    /**
     * This key is read from and written to the nested VPN dictionary, not the top level.
     */
    public static final String KEY_VPN_PROVIDER_TYPE = "ProviderType";
    public static final String VALUE_VPN_PROVIDER_TYPE = "packet-tunnel";

    /**
     * Tells toDict and initFromDict whether the vendor section should be treated as a single Group
     * value (true) or as arbitrary parameters (false). A null argument matches none of the
     * constants and so returns false.
     */
    protected boolean isKnownVpnSubType(String vpnSubType) {

        // special case "custom SSL": always treated as an unknown subtype
        if (PAYLOAD_DESCRIPTION_CUSTOM_SSL.equals(getPayloadDescription())) {
            // This check runs before the subtype is looked at. For example, a payload whose
            // subtype is the AnyConnect string but whose description is the custom SSL text still
            // returns false here.
            return false;
        }
        // The comparisons are exact and case-sensitive, so a subtype differing only in letter case
        // counts as unknown.
        if (VALUE_VPNSUBTYPE_ANYCONNECT.equals(vpnSubType)) {
            return true;
        } else if(VALUE_VPNSUBTYPE_ANYCONNECT_LEGACY.equals(vpnSubType)) {
            return true;
        } else if(VALUE_VPNSUBTYPE_JUNIPER.equals(vpnSubType)) {
            return true;
        } else if(VALUE_VPNSUBTYPE_F5.equals(vpnSubType)) {
            return true;
        } else if(VALUE_VPNSUBTYPE_SONICWALL.equals(vpnSubType)) {
            return true;
        } else if(VALUE_VPNSUBTYPE_ARUBA.equals(vpnSubType)) {
            return true;
        } else if(VALUE_VPNSUBTYPE_CHECKPOINT.equals(vpnSubType)) {
            return true;
        }
        return false;
    }

    // Setting
    private NSNumber ipV4OverridePrimary;
    /**
     * Each field below maps to one plist key; null means absent, and toDict omits absent values.
     * Numeric fields set through public int setters can't return to null, so toDict treats -1 as
     * "omit" for some of them instead.
     */
    private NSString userDefinedName;
    private NSString vpnType;
    private NSString vpnSubType;
    private NSString vpnProviderType;
    private NSString vpnAuthName;
    private NSString vpnAuthPassword;
    private NSString vpnAuthPasswordEncryption;
    private NSString vpnAuthenticationMethod;
    private NSString vpnRemoteAddress;
    private NSString vpnPayloadCertificateUUID;
    private NSString vendorConfigGroup;
    /**
     * Holds vendor parameters for unknown subtypes or for callers of setVendorConfigCustomParams.
     * Null means none were given, and toDict also ignores an empty dictionary.
     */
    private NSDictionary vendorConfigCustom;
    private NSString ipSecAuthenticationMethod;
    private NSString ipSecLocalIdentifier;
    private NSString ipSecLocalIdentifierType;
    private NSString ipSecRemoteAddress;
    /**
     * Stored as the raw UTF-8 bytes of the secret, so it serializes as plist data rather than as a
     * string.
     */
    private NSData ipSecSharedSecret;
    private NSNumber ipSecXAuthEnabled;
    private NSString ipSecXAuthName;
    private NSString ipSecXAuthPasswordEncryption;
    private NSNumber ipSecOnDemandEnabled;
    private NSNumber ipSecPromptForVpnPin;
    private NSString ipSecPayloadCertificateUUID;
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
     * Gives each new instance its own UUID in upper case. The identifier is the same UUID with
     * every dash replaced by a dot, for example "AB12-CD34" becomes "AB12.CD34".
     */
    public MacOsVpn(){
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription(PAYLOAD_DESCRIPTION);
        setPayloadOrganization("");
        setPayloadDisplayName("VPN");

        // A fresh random UUID is drawn on every construction, including the instance getClone
        // creates.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    /**
     * Every lookup is cast to the expected plist type, so a key holding a different type (say a
     * number where a string is expected) throws ClassCastException. The three flat keys are always
     * assigned, possibly to null. Fields inside a nested section are touched only when that
     * section exists, so on a reused instance they keep their earlier values.
     */
    protected void initFromDict(NSDictionary settingsFromDict) {
        setUserDefinedName((NSString) settingsFromDict.objectForKey(KEY_USERDEFINEDNAME));
        setVpnType((NSString) settingsFromDict.objectForKey(KEY_VPNTYPE));
        // The subtype has to be stored before the vendor section is parsed further down, because
        // isKnownVpnSubType reads it through getVpnSubType.
        setVpnSubType((NSString) settingsFromDict.objectForKey(KEY_VPNSUBTYPE));

        // If this section is missing, every IPSec field keeps its current value; nothing is
        // cleared.
        NSDictionary ipSec = (NSDictionary) settingsFromDict.objectForKey(KEY_IPSEC);

        if (ipSec != null) {
            setIpSecAuthenticationMethod((NSString) ipSec.objectForKey(KEY_IPSEC_AUTHENTICATIONMETHOD));
            setIpSecLocalIdentifier((NSString) ipSec.objectForKey(KEY_IPSEC_LOCALIDENTIFIER));
            setIpSecLocalIdentifierType((NSString) ipSec.objectForKey(KEY_IPSEC_LOCALIDENTIFIERTYPE));
            setIpSecRemoteAddress((NSString) ipSec.objectForKey(KEY_IPSEC_REMOTEADDRESS));
            // The shared secret is expected as plist data, not a string. It goes into the field
            // unchanged and later comes back out through getIpSecSharedSecret as UTF-8 text.
            setIpSecSharedSecret((NSData) ipSec.objectForKey(KEY_IPSEC_SHAREDSECRET));
            setIpSecXAuthEnabled((NSNumber) ipSec.objectForKey(KEY_IPSEC_XAUTHENABLED));
            setIpSecXAuthName((NSString) ipSec.objectForKey(KEY_IPSEC_XAUTHNAME));
            setIpSecXAuthPasswordEncryption((NSString) ipSec.objectForKey(KEY_IPSEC_XAUTHPASSWORDENCRYPTION));
            setIpSecPayloadCertificateUUID((NSString) ipSec.objectForKey(KEY_IPSEC_PAYLOADCERTIFICATEUUID));
            setIpSecPromptForVpnPin((NSNumber) ipSec.objectForKey(KEY_IPSEC_PROMPTFORVPNPIN));
            setIpSecOnDemandEnabled((NSNumber) ipSec.objectForKey(KEY_IPSEC_ONDEMANDENABLED));
        }

        // Only OverridePrimary is taken from the IPv4 section; any other keys in it are ignored.
        NSDictionary ipv4 = (NSDictionary) settingsFromDict.objectForKey(KEY_IPV4);

        if (ipv4 != null) {
            setIpV4OverridePrimary((NSNumber) ipv4.objectForKey(KEY_IPV4_OVERRIDEPRIMARY));
        }
        // The provider type is read from inside this VPN section, beside the authentication
        // fields, not from the payload's top level.
        NSDictionary vpn = (NSDictionary) settingsFromDict.objectForKey(KEY_VPN);

        if (vpn != null) {
            setVpnAuthenticationMethod((NSString) vpn.objectForKey(KEY_VPN_AUTHENTICATIONMETHOD));
            setVpnAuthName((NSString) vpn.objectForKey(KEY_VPN_AUTHNAME));
            setVpnAuthPassword((NSString) vpn.objectForKey(KEY_VPN_AUTHPASSWORD));
            setVpnAuthPasswordEncryption((NSString) vpn.objectForKey(KEY_VPN_AUTHPASSWORDENCRYPTION));
            setVpnRemoteAddress((NSString) vpn.objectForKey(KEY_VPN_REMOTEADDRESS));
            setVpnPayloadCertificateUUID((NSString) vpn.objectForKey(KEY_VPN_PAYLOADCERTIFICATEUUID));
            setVpnProviderType((NSString) vpn.objectForKey(KEY_VPN_PROVIDER_TYPE));
        }

        // Proxy ports and enable flags are kept as whatever plist number the input holds; a stored
        // -1 survives here but is dropped again by toDict.
        NSDictionary proxies = (NSDictionary) settingsFromDict.objectForKey(KEY_PROXIES);

        if (proxies != null) {
            setProxiesHttpEnable((NSNumber) proxies.objectForKey(KEY_PROXIES_HTTPENABLE));
            setProxiesHttpPort((NSNumber) proxies.objectForKey(KEY_PROXIES_HTTPPORT));
            setProxiesHttpProxy((NSString) proxies.objectForKey(KEY_PROXIES_HTTPPROXY));
            setProxiesHttpProxyPassword((NSString) proxies.objectForKey(KEY_PROXIES_HTTPPROXYPASSWORD));
            setProxiesHttpProxyUsername((NSString) proxies.objectForKey(KEY_PROXIES_HTTPPROXYUSERNAME));
            setProxiesHttpsEnable((NSNumber) proxies.objectForKey(KEY_PROXIES_HTTPSENABLE));
            setProxiesHttpsPort((NSNumber) proxies.objectForKey(KEY_PROXIES_HTTPSPORT));
            setProxiesHttpsProxy((NSString) proxies.objectForKey(KEY_PROXIES_HTTPSPROXY));
            setProxiesProxyAutoConfigEnable((NSNumber) proxies.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGENABLE));
            setProxiesProxyAutoConfigURLString((NSString) proxies.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING));
        }

        // The branch depends on both the subtype read above and the current payload description;
        // with the custom SSL description every vendor key takes the custom path.
        NSDictionary vendorConfig = (NSDictionary) settingsFromDict.objectForKey(KEY_VENDORCONFIG);

        if (vendorConfig != null) {
            // we know the vpn subtype: so parse the group
            if (isKnownVpnSubType(getVpnSubType())) {
                // A missing Group key leaves vendorConfigGroup null. Any other keys in this
                // known-subtype vendor section are not kept anywhere.
                setVendorConfigGroup((NSString) vendorConfig.objectForKey(KEY_VENDORCONFIG_GROUP));
            } else {
                // unknown subtype: parse and save parameters separately
                for (String p : vendorConfig.allKeys()) {
                    // The dictionary is created lazily and not cleared first, so reading a second
                    // dictionary into the same instance merges its keys into earlier ones, and
                    // later values replace earlier values under the same key. A Group key on this
                    // path becomes a custom parameter, not vendorConfigGroup.
                    if (vendorConfigCustom == null) {
                        vendorConfigCustom = new NSDictionary();
                    }
                    // Each vendor value is kept as the plist object it was read as.
                    NSObject value = vendorConfig.objectForKey(p);
                    vendorConfigCustom.put(p, value);
                }
            }
        }
    }

    /**
     * Returns the same type string the constructor sets, so the base class can match this payload
     * type.
     */
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Builds a fresh dictionary on every call, so changes to the result don't reach this object.
     * The VPN and IPSec sections are added only if at least one of their fields is set, but IPv4
     * and Proxies are always added, even when empty.
     */
    protected NSDictionary toDict() {
        NSDictionary dictionary = new NSDictionary();
        // Inherited step that writes the common payload properties (type, UUID, identifier and the
        // like) before the VPN-specific keys.
        appendBasicPropsToDict(dictionary);

        if (vpnType != null) {
            dictionary.put(KEY_VPNTYPE, vpnType);
        }

        if (vpnSubType != null) {
            dictionary.put(KEY_VPNSUBTYPE, vpnSubType);
        }

        if (userDefinedName != null) {
            dictionary.put(KEY_USERDEFINEDNAME, userDefinedName);
        }
        // hasVpn is raised by any non-null field below; if none is set, no VPN key appears at all
        // and no empty dictionary is written.
        NSDictionary vpn = new NSDictionary();
        boolean hasVpn = false;

        if (vpnAuthenticationMethod != null) {
            vpn.put(KEY_VPN_AUTHENTICATIONMETHOD, vpnAuthenticationMethod);
            hasVpn = true;
        }

        if (vpnAuthName != null) {
            vpn.put(KEY_VPN_AUTHNAME, vpnAuthName);
            hasVpn = true;
        }

        if (vpnAuthPassword != null) {
            vpn.put(KEY_VPN_AUTHPASSWORD, vpnAuthPassword);
            hasVpn = true;
        }

        if (vpnAuthPasswordEncryption != null) {
            vpn.put(KEY_VPN_AUTHPASSWORDENCRYPTION, vpnAuthPasswordEncryption);
            hasVpn = true;
        }

        if (vpnRemoteAddress != null) {
            vpn.put(KEY_VPN_REMOTEADDRESS, vpnRemoteAddress);
            hasVpn = true;
        }

        if (vpnPayloadCertificateUUID != null) {
            vpn.put(KEY_VPN_PAYLOADCERTIFICATEUUID, vpnPayloadCertificateUUID);
            hasVpn = true;
        }

        if (vpnProviderType != null) {
            vpn.put(KEY_VPN_PROVIDER_TYPE, vpnProviderType);
            hasVpn = true;
        }

        if (hasVpn) {
            dictionary.put(KEY_VPN, vpn);
        }
        // The IPv4 dictionary is inserted before it is filled; because the same object is
        // referenced, later puts still show up in the output.
        NSDictionary ipv4 = new NSDictionary();
        dictionary.put(KEY_IPV4, ipv4);

        if (ipV4OverridePrimary != null) {
            ipv4.put(KEY_IPV4_OVERRIDEPRIMARY, ipV4OverridePrimary);
        }
        // Same pattern as the VPN section: the IPSec key appears only if at least one of the
        // eleven checks below finds a value.
        NSDictionary ipsec = new NSDictionary();
        boolean hasIpSec = false;

        if (ipSecAuthenticationMethod != null) {
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_AUTHENTICATIONMETHOD, ipSecAuthenticationMethod);
        }

        if (ipSecLocalIdentifier != null) {
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_LOCALIDENTIFIER, ipSecLocalIdentifier);
        }

        if (ipSecLocalIdentifierType != null) {
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_LOCALIDENTIFIERTYPE, ipSecLocalIdentifierType);
        }

        if (ipSecRemoteAddress != null) {
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_REMOTEADDRESS, ipSecRemoteAddress);
        }

        if (ipSecSharedSecret != null) {
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_SHAREDSECRET, ipSecSharedSecret);
        }

        if (ipSecXAuthEnabled != null) {
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_XAUTHENABLED, ipSecXAuthEnabled);
        }

        if (ipSecXAuthName != null) {
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_XAUTHNAME, ipSecXAuthName);
        }

        if (ipSecXAuthPasswordEncryption != null) {
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_XAUTHPASSWORDENCRYPTION, ipSecXAuthPasswordEncryption);
        }

        if(ipSecPayloadCertificateUUID != null){
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_PAYLOADCERTIFICATEUUID, ipSecPayloadCertificateUUID);
        }

        if(ipSecPromptForVpnPin != null ){
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_PROMPTFORVPNPIN, ipSecPromptForVpnPin);
        }

        // -1 acts as "leave out". An OnDemandEnabled of -1 is not written, and if it was the only
        // IPSec value, hasIpSec stays false and the whole IPSec section is omitted.
        if (ipSecOnDemandEnabled != null && getIpSecOnDemandEnabled() != -1 ) {
            hasIpSec = true;
            ipsec.put(KEY_IPSEC_ONDEMANDENABLED, ipSecOnDemandEnabled);
        }

        if (hasIpSec) {
            dictionary.put(KEY_IPSEC, ipsec);
        }

        // Proxies is always written, even when all proxy fields are null or -1, in which case it
        // is an empty dictionary.
        NSDictionary proxies = new NSDictionary();
        dictionary.put(KEY_PROXIES, proxies);

        // The enable flags and ports skip -1 just like OnDemandEnabled. For example,
        // setProxiesHttpPort(-1) removes HTTPPort from the output while the proxy host can still
        // be written.
        if (proxiesProxyAutoConfigEnable != null && getProxiesProxyAutoConfigEnable() != -1) {
            proxies.put(KEY_PROXIES_PROXYAUTOCONFIGENABLE, proxiesProxyAutoConfigEnable);
        }
        if (proxiesProxyAutoConfigURLString != null) {
            proxies.put(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING, proxiesProxyAutoConfigURLString);
        }
        if (proxiesHttpEnable != null && getProxiesHttpEnable() != -1) {
            proxies.put(KEY_PROXIES_HTTPENABLE, proxiesHttpEnable);
        }
        if (proxiesHttpPort != null && getProxiesHttpPort() != -1) {
            proxies.put(KEY_PROXIES_HTTPPORT, proxiesHttpPort);
        }
        if (proxiesHttpProxy != null) {
            proxies.put(KEY_PROXIES_HTTPPROXY, proxiesHttpProxy);
        }
        if (proxiesHttpProxyPassword != null) {
            proxies.put(KEY_PROXIES_HTTPPROXYPASSWORD, proxiesHttpProxyPassword);
        }
        if (proxiesHttpProxyUsername != null) {
            proxies.put(KEY_PROXIES_HTTPPROXYUSERNAME, proxiesHttpProxyUsername);
        }

        if (proxiesHttpsEnable != null && getProxiesHttpsEnable() != -1) {
            proxies.put(KEY_PROXIES_HTTPSENABLE, proxiesHttpsEnable);
        }

        if (proxiesHttpsPort != null && getProxiesHttpsPort() != -1) {
            proxies.put(KEY_PROXIES_HTTPSPORT, proxiesHttpsPort);
        }

        if (proxiesHttpsProxy != null) {
            proxies.put(KEY_PROXIES_HTTPSPROXY, proxiesHttpsProxy);
        }

        // vendor config differs depending on vpn type
        NSDictionary vendorConfig = new NSDictionary();
        // hasVendorConfig is raised by a Group value, by a non-empty custom dictionary, or by the
        // unknown-subtype rule below; the section is still written only if vpnSubType is set.
        boolean hasVendorConfig     = false;

        if (vendorConfigGroup != null) {
            vendorConfig.put(KEY_VENDORCONFIG_GROUP, vendorConfigGroup);
            hasVendorConfig = true;
        }

        // Custom parameters are put after Group, so a custom key named "Group" replaces the group
        // value in the output.
        if(vendorConfigCustom != null && vendorConfigCustom.count()>0) {
            for (String p : vendorConfigCustom.allKeys()) {
                NSObject value = vendorConfigCustom.objectForKey(p);
                vendorConfig.put(p, value);
            }
            hasVendorConfig = true;
        }

        // known subtype: cisco,f5,sonicwall,...
        // add vendor config if group is set or parameters are sent
        // do not add it otherwise
        // unknown subtype: put all parameters in vendor config
        if (!isKnownVpnSubType(getVpnSubType()) && !VALUE_VPNTYPE_IPSEC.equals(getVpnType())) {
            hasVendorConfig = true;
        }

        // F5 and Check Point subtypes always get a VendorConfig entry, empty if nothing else was
        // set. A known subtype such as AnyConnect with no group and no custom parameters gets
        // none. A null subtype blocks the section in every case, including when a Group or custom
        // parameters are set.
        if (vpnSubType != null && (
                hasVendorConfig ||
                VALUE_VPNSUBTYPE_F5.equals(vpnSubType.toString()) ||
                VALUE_VPNSUBTYPE_CHECKPOINT.equals(vpnSubType.toString()))){
            dictionary.put(KEY_VENDORCONFIG, vendorConfig);
        }

        return dictionary;
    }

    /**
     * The private NSString overloads exist for initFromDict and store the plist object as is; the
     * public String overloads wrap non-null text in a new NSString and clear the field on null.
     */
    private void setUserDefinedName(NSString userDefinedName) {
        this.userDefinedName = userDefinedName;
    }

    public void setUserDefinedName(String userDefinedName) {
        if (userDefinedName == null) {
            this.userDefinedName = null;
        } else {
            this.userDefinedName = new NSString(userDefinedName);
        }
    }

    /**
     * Returns the plain Java string, or null when unset, which toDict takes as "omit the key".
     */
    public String getUserDefinedName() {
        if (userDefinedName != null) {
            return userDefinedName.toString();
        } else {
            return null;
        }
    }

    private void setVpnType(NSString vpnType) {
        this.vpnType = vpnType;
    }

    public void setVpnType(String vpnType) {
        if (vpnType == null) {
            this.vpnType = null;
        } else {
            this.vpnType = new NSString(vpnType);
        }
    }

    public String getVpnType() {
        if (vpnType != null) {
            return vpnType.toString();
        } else {
            return null;
        }
    }

    private void setVpnSubType(NSString vpnSubType) {
        this.vpnSubType = vpnSubType;
    }

    public void setVpnSubType(String vpnSubType) {
        if (vpnSubType == null) {
            this.vpnSubType = null;
        } else {
            this.vpnSubType = new NSString(vpnSubType);
        }
    }

    /**
     * Reading the subtype through this getter, as isKnownVpnSubType callers do, turns an unset
     * subtype into null, and null always counts as unknown.
     */
    public String getVpnSubType() {
        if (vpnSubType != null) {
            return vpnSubType.toString();
        } else {
            return null;
        }
    }

    /**
     * Read from and written to the nested VPN dictionary, so it only appears in output inside that
     * section.
     */
    public String getVpnProviderType() {
        if( this.vpnProviderType != null ) {
            return this.vpnProviderType.toString();
        }
        else {
            return null;
        }
    }

    private void setVpnProviderType(NSString providerType) {
        this.vpnProviderType = providerType;
    }
    /**
     * Setting a provider type alone is enough to make toDict emit the VPN section.
     */
    public void setVpnProviderType(String providerType) {
        if (providerType == null) {
            this.vpnProviderType = null;
        } else {
            this.vpnProviderType = new NSString(providerType);
        }
    }

    private void setVpnAuthName(NSString vpnAuthName) {
        this.vpnAuthName = vpnAuthName;
    }

    public void setVpnAuthName(String vpnAuthName) {
        if (vpnAuthName == null) {
            this.vpnAuthName = null;
        } else {
            this.vpnAuthName = new NSString(vpnAuthName);
        }
    }

    public String getVpnAuthName() {
        if (vpnAuthName != null) {
            return vpnAuthName.toString();
        } else {
            return null;
        }
    }

    private void setVpnAuthPassword(NSString vpnAuthPassword) {
        this.vpnAuthPassword = vpnAuthPassword;
    }

    /**
     * The password is kept and written as a plain plist string; no encoding is applied here,
     * whatever AuthPasswordEncryption holds.
     */
    public void setVpnAuthPassword(String vpnAuthPassword) {
        if (vpnAuthPassword == null) {
            this.vpnAuthPassword = null;
        } else {
            this.vpnAuthPassword = new NSString(vpnAuthPassword);
        }
    }

    public String getVpnAuthPassword() {
        if (vpnAuthPassword != null) {
            return vpnAuthPassword.toString();
        } else {
            return null;
        }
    }

    private void setVpnAuthenticationMethod(NSString vpnAuthenticationMethod) {
        this.vpnAuthenticationMethod = vpnAuthenticationMethod;
    }

    public void setVpnAuthenticationMethod(String vpnAuthenticationMethod) {
        if (vpnAuthenticationMethod == null) {
            this.vpnAuthenticationMethod = null;
        } else {
            this.vpnAuthenticationMethod = new NSString(vpnAuthenticationMethod);
        }
    }

    public String getVpnAuthenticationMethod() {
        if (vpnAuthenticationMethod != null) {
            return vpnAuthenticationMethod.toString();
        } else {
            return null;
        }
    }

    private void setVpnRemoteAddress(NSString vpnRemoteAddress) {
        this.vpnRemoteAddress = vpnRemoteAddress;
    }

    public void setVpnRemoteAddress(String vpnRemoteAddress) {
        if (vpnRemoteAddress == null) {
            this.vpnRemoteAddress = null;
        } else {
            this.vpnRemoteAddress = new NSString(vpnRemoteAddress);
        }
    }

    public String getVpnRemoteAddress() {
        if (vpnRemoteAddress != null) {
            return vpnRemoteAddress.toString();
        } else {
            return null;
        }
    }

    private void setIpV4OverridePrimary(NSNumber ipV4OverridePrimary) {
        this.ipV4OverridePrimary = ipV4OverridePrimary;
    }

    /**
     * Takes a primitive int, so once set, this field can't be cleared back to null through the
     * public API.
     */
    public void setIpV4OverridePrimary(int ipV4OverridePrimary) {
        this.ipV4OverridePrimary = new NSNumber(ipV4OverridePrimary);
    }

    /**
     * Returns null when unset instead of a default, so callers must handle the boxed value.
     */
    public Integer getIpV4OverridePrimary() {
        if (ipV4OverridePrimary != null) {
            return ipV4OverridePrimary.intValue();
        } else {
            return null;
        }
    }

    private void setIpSecAuthenticationMethod(NSString ipSecAuthenticationMethod) {
        this.ipSecAuthenticationMethod = ipSecAuthenticationMethod;
    }

    public void setIpSecAuthenticationMethod(String ipSecAuthenticationMethod) {
        if (ipSecAuthenticationMethod == null) {
            this.ipSecAuthenticationMethod = null;
        } else {
            this.ipSecAuthenticationMethod = new NSString(ipSecAuthenticationMethod);
        }
    }

    public String getIpSecAuthenticationMethod() {
        if (ipSecAuthenticationMethod != null) {
            return ipSecAuthenticationMethod.toString();
        } else {
            return null;
        }
    }

    private void setIpSecLocalIdentifier(NSString ipSecLocalIdentifier) {
        this.ipSecLocalIdentifier = ipSecLocalIdentifier;
    }

    public void setIpSecLocalIdentifier(String ipSecLocalIdentifier) {
        if (ipSecLocalIdentifier == null) {
            this.ipSecLocalIdentifier = null;
        } else {
            this.ipSecLocalIdentifier = new NSString(ipSecLocalIdentifier);
        }
    }

    public String getIpSecLocalIdentifier() {
        if (ipSecLocalIdentifier != null) {
            return ipSecLocalIdentifier.toString();
        } else {
            return null;
        }
    }

    private void setIpSecLocalIdentifierType(NSString ipSecLocalIdentifierType) {
        this.ipSecLocalIdentifierType = ipSecLocalIdentifierType;
    }

    public void setIpSecLocalIdentifierType(String ipSecLocalIdentifierType) {
        if (ipSecLocalIdentifierType == null) {
            this.ipSecLocalIdentifierType = null;
        } else {
            this.ipSecLocalIdentifierType = new NSString(ipSecLocalIdentifierType);
        }
    }

    public String getIpSecLocalIdentifierType() {
        if (ipSecLocalIdentifierType != null) {
            return ipSecLocalIdentifierType.toString();
        } else {
            return null;
        }
    }

    private void setIpSecRemoteAddress(NSString ipSecRemoteAddress) {
        this.ipSecRemoteAddress = ipSecRemoteAddress;
    }

    public void setIpSecRemoteAddress(String ipSecRemoteAddress) {
        if (ipSecRemoteAddress == null) {
            this.ipSecRemoteAddress = null;
        } else {
            this.ipSecRemoteAddress = new NSString(ipSecRemoteAddress);
        }
    }

    public String getIpSecRemoteAddress() {
        if (ipSecRemoteAddress != null) {
            return ipSecRemoteAddress.toString();
        } else {
            return null;
        }
    }

    private void setIpSecSharedSecret(NSData ipSecSharedSecret) {
        this.ipSecSharedSecret = ipSecSharedSecret;
    }

    /**
     * The text is stored as its UTF-8 bytes; passing null clears the secret so toDict omits it.
     */
    public void setIpSecSharedSecret(String ipSecSharedSecret) throws IOException {
        if (ipSecSharedSecret == null) {
            this.ipSecSharedSecret = null;
        } else {
            this.ipSecSharedSecret = new NSData(ipSecSharedSecret.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Goes back from the stored bytes to text by way of Base64: the data is encoded and then
     * decoded again, which gives the original bytes, and those are read as UTF-8. For example,
     * setting "abc" stores three bytes and returns "abc".
     */
    public String getIpSecSharedSecret() {
        if (ipSecSharedSecret != null) {
            return new String(Base64.decodeBase64((ipSecSharedSecret.getBase64EncodedData())),StandardCharsets.UTF_8);
        } else {
            return null;
        }
    }

    private void setIpSecXAuthEnabled(NSNumber ipSecXAuthEnabled) {
        this.ipSecXAuthEnabled = ipSecXAuthEnabled;
    }

    /**
     * Unlike the proxy setters, this takes a boxed Integer, so null clears the field.
     */
    public void setIpSecXAuthEnabled(Integer ipSecXAuthEnabled)
    {
        if(ipSecXAuthEnabled != null)
            this.ipSecXAuthEnabled = new NSNumber(ipSecXAuthEnabled.intValue());
        else
            this.ipSecXAuthEnabled = null;
    }

    public Integer getIpSecXAuthEnabled() {
        if (ipSecXAuthEnabled != null)
            return ipSecXAuthEnabled.intValue();
        else
            return null;
    }

    private void setIpSecXAuthName(NSString ipSecXAuthName) {
        this.ipSecXAuthName = ipSecXAuthName;
    }

    public void setIpSecXAuthName(String ipSecXAuthName)
    {
        if(ipSecXAuthName == null)
            this.ipSecXAuthName = null;
        else
            this.ipSecXAuthName = new NSString(ipSecXAuthName);
    }

    public String getIpSecXAuthName()
    {
        if(ipSecXAuthName != null)
            return ipSecXAuthName.toString();
        else
            return null;
    }


    private void setIpSecXAuthPasswordEncryption(NSString ipSecXAuthPasswordEncryption) {
        this.ipSecXAuthPasswordEncryption = ipSecXAuthPasswordEncryption;
    }

    /**
     * Stored and written as given; toDict does not compare it with
     * VALUE_IPSEC_XAUTHPASSWORDENCRYPTION_PROMPT.
     */
    public void setIpSecXAuthPasswordEncryption(String ipSecXAuthPasswordEncryption)
    {
        if(ipSecXAuthPasswordEncryption == null)
            this.ipSecXAuthPasswordEncryption = null;
        else
            this.ipSecXAuthPasswordEncryption = new NSString(ipSecXAuthPasswordEncryption);
    }

    public String getIpSecXAuthPasswordEncryption()
    {
        if(ipSecXAuthPasswordEncryption != null)
            return ipSecXAuthPasswordEncryption.toString();
        else
            return null;
    }


    private void setProxiesProxyAutoConfigEnable(NSNumber proxiesProxyAutoConfigEnable) {
        this.proxiesProxyAutoConfigEnable = proxiesProxyAutoConfigEnable;
    }

    /**
     * A primitive setter with no clearing path; callers who want the key left out of the output
     * pass -1, which toDict skips.
     */
    public void setProxiesProxyAutoConfigEnable(int proxiesProxyAutoConfigEnable) {
        this.proxiesProxyAutoConfigEnable = new NSNumber(proxiesProxyAutoConfigEnable);
    }

    public Integer getProxiesProxyAutoConfigEnable() {
        if (proxiesProxyAutoConfigEnable != null) {
            return proxiesProxyAutoConfigEnable.intValue();
        } else {
            return null;
        }
    }

    private void setProxiesProxyAutoConfigURLString(NSString proxiesProxyAutoConfigURLString) {
        this.proxiesProxyAutoConfigURLString = proxiesProxyAutoConfigURLString;
    }

    /**
     * The URL string is written whenever non-null, independent of whether the auto-config flag is
     * set or -1.
     */
    public void setProxiesProxyAutoConfigURLString(String proxiesProxyAutoConfigURLString) {
        if (proxiesProxyAutoConfigURLString == null) {
            this.proxiesProxyAutoConfigURLString = null;
        } else {
            this.proxiesProxyAutoConfigURLString = new NSString(proxiesProxyAutoConfigURLString);
        }
    }

    public String getProxiesProxyAutoConfigURLString() {
        if (proxiesProxyAutoConfigURLString != null) {
            return proxiesProxyAutoConfigURLString.toString();
        } else {
            return null;
        }
    }

    private void setProxiesHttpEnable(NSNumber proxiesHttpEnable) {
        this.proxiesHttpEnable = proxiesHttpEnable;
    }

    /**
     * Passing -1 keeps HTTPEnable out of toDict's output; any other value, including 0, is
     * written.
     */
    public void setProxiesHttpEnable(int proxiesHttpEnable) {
        this.proxiesHttpEnable = new NSNumber(proxiesHttpEnable);
    }

    public Integer getProxiesHttpEnable() {
        if (proxiesHttpEnable != null) {
            return proxiesHttpEnable.intValue();
        } else {
            return null;
        }
    }

    private void setProxiesHttpPort(NSNumber proxiesHttpPort) {
        this.proxiesHttpPort = proxiesHttpPort;
    }

    /**
     * A port of -1 is dropped by toDict; other values, including out-of-range ones, are written
     * unchecked.
     */
    public void setProxiesHttpPort(int proxiesHttpPort) {
        this.proxiesHttpPort = new NSNumber(proxiesHttpPort);
    }

    public Integer getProxiesHttpPort() {
        if (proxiesHttpPort != null) {
            return proxiesHttpPort.intValue();
        } else {
            return null;
        }
    }

    private void setProxiesHttpProxy(NSString proxiesHttpProxy) {
        this.proxiesHttpProxy = proxiesHttpProxy;
    }

    public void setProxiesHttpProxy(String proxiesHttpProxy) {
        if (proxiesHttpProxy == null) {
            this.proxiesHttpProxy = null;
        } else {
            this.proxiesHttpProxy = new NSString(proxiesHttpProxy);
        }
    }

    public String getProxiesHttpProxy() {
        if (proxiesHttpProxy != null) {
            return proxiesHttpProxy.toString();
        } else {
            return null;
        }
    }

    private void setProxiesHttpProxyPassword(NSString proxiesHttpProxyPassword) {
        this.proxiesHttpProxyPassword = proxiesHttpProxyPassword;
    }

    /**
     * The proxy password is stored and written as plain plist text.
     */
    public void setProxiesHttpProxyPassword(String proxiesHttpProxyPassword) {
        if (proxiesHttpProxyPassword == null) {
            this.proxiesHttpProxyPassword = null;
        } else {
            this.proxiesHttpProxyPassword = new NSString(proxiesHttpProxyPassword);
        }
    }

    public String getProxiesHttpProxyPassword() {
        if (proxiesHttpProxyPassword != null) {
            return proxiesHttpProxyPassword.toString();
        } else {
            return null;
        }
    }

    private void setProxiesHttpProxyUsername(NSString proxiesHttpProxyUsername) {
        this.proxiesHttpProxyUsername = proxiesHttpProxyUsername;
    }

    public void setProxiesHttpProxyUsername(String proxiesHttpProxyUsername) {
        if (proxiesHttpProxyUsername == null) {
            this.proxiesHttpProxyUsername = null;
        } else {
            this.proxiesHttpProxyUsername = new NSString(proxiesHttpProxyUsername);
        }
    }

    public String getProxiesHttpProxyUsername() {
        if (proxiesHttpProxyUsername != null) {
            return proxiesHttpProxyUsername.toString();
        } else {
            return null;
        }
    }

    private void setProxiesHttpsEnable(NSNumber proxiesHttpsEnable) {
        this.proxiesHttpsEnable = proxiesHttpsEnable;
    }

    /**
     * Same -1 rule as the HTTP flag: -1 leaves HTTPSEnable out of the Proxies section.
     */
    public void setProxiesHttpsEnable(int proxiesHttpsEnable) {
        this.proxiesHttpsEnable = new NSNumber(proxiesHttpsEnable);
    }

    public Integer getProxiesHttpsEnable() {
        if (proxiesHttpsEnable != null) {
            return proxiesHttpsEnable.intValue();
        } else {
            return null;
        }
    }

    private void setProxiesHttpsPort(NSNumber proxiesHttpsPort) {
        this.proxiesHttpsPort = proxiesHttpsPort;
    }

    /**
     * A port of -1 is dropped by toDict, as for the HTTP port.
     */
    public void setProxiesHttpsPort(int proxiesHttpsPort) {
        this.proxiesHttpsPort = new NSNumber(proxiesHttpsPort);
    }

    public Integer getProxiesHttpsPort() {
        if (proxiesHttpsPort != null) {
            return proxiesHttpsPort.intValue();
        } else {
            return null;
        }
    }

    private void setProxiesHttpsProxy(NSString proxiesHttpsProxy) {
        this.proxiesHttpsProxy = proxiesHttpsProxy;
    }

    public void setProxiesHttpsProxy(String proxiesHttpsProxy) {
        if (proxiesHttpsProxy == null) {
            this.proxiesHttpsProxy = null;
        } else {
            this.proxiesHttpsProxy = new NSString(proxiesHttpsProxy);
        }
    }

    public String getProxiesHttpsProxy() {
        if (proxiesHttpsProxy != null) {
            return proxiesHttpsProxy.toString();
        } else {
            return null;
        }
    }

    private void setVendorConfigGroup(NSString vendorConfigGroup) {
        this.vendorConfigGroup = vendorConfigGroup;
    }

    /**
     * On output the group is written only when vpnSubType is set, and a custom parameter named
     * "Group" overrides it.
     */
    public void setVendorConfigGroup(String vendorConfigGroup) {
        if (vendorConfigGroup == null) {
            this.vendorConfigGroup = null;
        } else {
            this.vendorConfigGroup = new NSString(vendorConfigGroup);
        }
    }

    public String getVendorConfigGroup() {
        if (vendorConfigGroup != null) {
            return vendorConfigGroup.toString();
        } else {
            return null;
        }
    }

    private void setVpnPayloadCertificateUUID(NSString vpnPayloadCertificateUUID) {
        this.vpnPayloadCertificateUUID = vpnPayloadCertificateUUID;
    }

    /**
     * The certificate UUID is stored as free text; nothing here checks that it names an existing
     * payload.
     */
    public void setVpnPayloadCertificateUUID(String vpnPayloadCertificateUUID) {
        if (vpnPayloadCertificateUUID == null) {
            this.vpnPayloadCertificateUUID = null;
        } else {
            this.vpnPayloadCertificateUUID = new NSString(vpnPayloadCertificateUUID);
        }
    }

    public String getVpnPayloadCertificateUUID() {
        if (vpnPayloadCertificateUUID != null) {
            return vpnPayloadCertificateUUID.toString();
        } else {
            return null;
        }
    }

    private void setVpnAuthPasswordEncryption(NSString vpnAuthPasswordEncryption) {
        this.vpnAuthPasswordEncryption = vpnAuthPasswordEncryption;
    }

    public void setVpnAuthPasswordEncryption(String vpnAuthPasswordEncryption) {
        if (vpnAuthPasswordEncryption == null) {
            this.vpnAuthPasswordEncryption = null;
        } else {
            this.vpnAuthPasswordEncryption = new NSString(vpnAuthPasswordEncryption);
        }
    }

    public String getVpnAuthPasswordEncryption() {
        if (vpnAuthPasswordEncryption != null) {
            return vpnAuthPasswordEncryption.toString();
        } else {
            return null;
        }
    }

    private void setIpSecOnDemandEnabled(NSNumber ipSecOnDemandEnabled) {
        this.ipSecOnDemandEnabled = ipSecOnDemandEnabled;
    }

    /**
     * Boxed like the XAuth flag, so null clears it; -1 is also kept but left out by toDict.
     */
    public void setIpSecOnDemandEnabled(Integer ipSecOnDemandEnabled) {
        if (ipSecOnDemandEnabled != null) {
            this.ipSecOnDemandEnabled = new NSNumber(ipSecOnDemandEnabled.intValue());
        }
        else {
            this.ipSecOnDemandEnabled = null;
        }
    }

    public Integer getIpSecOnDemandEnabled() {
        if (ipSecOnDemandEnabled != null) {
            return ipSecOnDemandEnabled.intValue();
        } else {
            return null;
        }
    }

    private void setIpSecPromptForVpnPin(NSNumber ipSecPromptForVpnPin) {
        this.ipSecPromptForVpnPin = ipSecPromptForVpnPin;
    }

    /**
     * Stored as a plist boolean, so toDict writes true or false rather than 1 or 0.
     */
    public void setIpSecPromptForVpnPin(boolean ipSecPromptForVpnPin) {
        this.ipSecPromptForVpnPin = new NSNumber(ipSecPromptForVpnPin);
    }

    /**
     * Returns false both when unset and when explicitly false, so callers can't tell the two
     * apart.
     */
    public boolean getIpSecPromptForVpnPin() {
        if (ipSecPromptForVpnPin != null) {
            return ipSecPromptForVpnPin.boolValue();
        } else {
            return false;
        }
    }

    private void setIpSecPayloadCertificateUUID(NSString ipSecPayloadCertificateUUID) {
        this.ipSecPayloadCertificateUUID = ipSecPayloadCertificateUUID;
    }

    /**
     * Goes into the IPSec section, separate from the VPN section's own certificate UUID field.
     */
    public void setIpSecPayloadCertificateUUID(String ipSecPayloadCertificateUUID) {
        if (ipSecPayloadCertificateUUID == null) {
            this.ipSecPayloadCertificateUUID = null;
        } else {
            this.ipSecPayloadCertificateUUID = new NSString(ipSecPayloadCertificateUUID);
        }
    }

    public String getIpSecPayloadCertificateUUID() {
        if (ipSecPayloadCertificateUUID != null) {
            return ipSecPayloadCertificateUUID.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns null if no custom dictionary exists, but an empty map if one exists with no entries.
     * The returned map is new, so changing it does not change this object.
     */
    public Map<String, String> getVendorConfigCustomParams() {
        if( vendorConfigCustom==null )
            return null;

        HashMap<String,String> params = new HashMap<>();
        for (String p : vendorConfigCustom.allKeys()) {
            // Values other than strings, as read by the parser, are returned in their string form.
            NSObject value = vendorConfigCustom.objectForKey(p);
            // Each value is turned into its string form, so non-string plist values read by
            // initFromDict, such as numbers, come back as text and their type is lost.
            if( value!=null )
                params.put(p, value.toString());
        }
        return params;
    }

    /**
     * Replaces any earlier custom parameters wholesale rather than merging. A null or empty map
     * clears the dictionary to null.
     */
    public void setVendorConfigCustomParams(Map<String, String> params)
    {
        if( MapUtils.isEmpty(params) )
            vendorConfigCustom = null;
        else {
            vendorConfigCustom = new NSDictionary();
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Entries with a null value are skipped. If every value is null, the dictionary
                // stays empty but non-null, which toDict treats the same as no parameters.
                if( entry.getValue() != null )
                    vendorConfigCustom.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Copies by writing this payload to a dictionary and reading it into a new instance, so the
     * copy gets only what toDict emits. For example, a proxy port of -1 is never written, so the
     * copy holds null there.
     */
    public MacOsVpn getClone() {
        NSDictionary thisAsDict = this.toDict();
        // The new instance starts with its own random UUID from the constructor, before the
        // serialized values are applied.
        MacOsVpn clone = new MacOsVpn();
        // fromDict is inherited; initFromDict's rules apply to the copy, including the
        // vendor-section split, which depends on the description and subtype carried over in the
        // dictionary.
        clone.fromDict(thisAsDict);
        return clone;
    }
}
