/*
 * Models a per-app VPN payload for an iOS configuration profile, converting between a plist
 * dictionary and typed settings. Each setting is held as a dd-plist object: public setters wrap
 * plain Java values, getters unwrap them, and private overloads store objects already parsed from
 * a dictionary. initFromDict fills the fields from the top-level keys and from the IPSec, IPv4,
 * VPN, Proxies and VendorConfig sub-dictionaries. toDict writes them back, leaving out null fields
 * and number fields set to -1. The VPN subtype and the payload description together decide how
 * vendor configuration is read and written. getClone copies an instance by passing its toDict
 * output to a new instance's fromDict.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Adds the per-app VPN settings on top of Payload. The inherited appendBasicPropsToDict and
 * fromDict are the hooks that connect this class to the shared payload handling.
 */
public class PerAppVpn extends Payload {

    public static final String PAYLOAD_DESCRIPTION = "Configures Per-App VPN settings, including authentication.";
    /**
     * When the payload description equals this text exactly, isKnownVpnSubType returns false for
     * every subtype. VendorConfig is then copied key by key instead of reading only Group.
     */
    public static final String PAYLOAD_DESCRIPTION_CUSTOM_SSL = "Configures Per-App VPN settings (custom SSL), including authentication.";

    /**
     * Set on every new instance by the constructor and returned by getSupportedPayloadType.
     */
    public static final String PAYLOAD_TYPE = "com.apple.vpn.managed.applayer";

    /**
     * Keys inside the "IPSec" sub-dictionary. KEY_IPSEC_ONDEMANDENABLED is also the key that
     * toDict and initFromDict use for the on-demand flag in the "VPN" sub-dictionary.
     */
    protected static final String KEY_IPSEC = "IPSec";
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


    public static final String VALUE_IPSEC_AUTHENTICATIONMETHOD_SHAREDSECRET = "SharedSecret";

    public static final String VALUE_IPSEC_LOCALIDENTIFIERTYPE_KEYID = "KeyID";

    public static final String VALUE_IPSEC_XAUTHPASSWORDENCRYPTION_PROMPT = "Prompt";


    /**
     * Keys of the "IPv4" sub-dictionary. toDict writes this sub-dictionary on every call, even
     * when OverridePrimary is unset.
     */
    protected static final String KEY_IPV4 = "IPv4";
    protected static final String KEY_IPV4_OVERRIDEPRIMARY = "OverridePrimary";

    protected static final String KEY_USERDEFINEDNAME = "UserDefinedName";

    protected static final String KEY_VPNTYPE = "VPNType";

    protected static final String KEY_VPNSUBTYPE = "VPNSubType";

    /**
     * Keys inside the "VPN" sub-dictionary. That sub-dictionary is written only when at least one
     * of these values is set.
     */
    protected static final String KEY_VPN = "VPN";
    protected static final String KEY_VPN_AUTHNAME = "AuthName";
    protected static final String KEY_VPN_AUTHPASSWORD = "AuthPassword";
    protected static final String KEY_VPN_AUTHPASSWORDENCRYPTION = "AuthPasswordEncryption";
    protected static final String KEY_VPN_AUTHENTICATIONMETHOD = "AuthenticationMethod";
    protected static final String KEY_VPN_REMOTEADDRESS = "RemoteAddress";
    protected static final String KEY_VPN_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";
    protected static final String KEY_VPN_PROVIDER_TYPE = "ProviderType";

    public static final String VALUE_VPN_PROVIDER_TYPE_PACKET_TUNNEL = "packet-tunnel";
    public static final String VALUE_VPN_PROVIDER_TYPE_APP_PROXY = "app-proxy";

    public static final String VALUE_VPN_AUTHENTICATIONMETHOD_PASSWORD = "Password";
    public static final String VALUE_VPN_AUTHENTICATIONMETHOD_CERTIFICATE = "Certificate";

    /**
     * VendorConfig keys. Group is the only key read for known subtypes. PerAppVpn is written only
     * for the F5 subtype.
     */
    protected static final String KEY_VENDORCONFIG = "VendorConfig";
    protected static final String KEY_VENDORCONFIGPER_APP_VPN = "PerAppVpn";
    protected static final String KEY_VENDORCONFIG_GROUP = "Group";

    /**
     * Keys of the "Proxies" sub-dictionary. Like IPv4, it is always present in toDict output,
     * possibly empty.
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

    public static final String VALUE_VPNTYPE_IPSEC = "IPSec";
    public static final String VALUE_VPNTYPE_VPN = "VPN";

    /**
     * Subtypes that isKnownVpnSubType recognises. F5 and CHECKPOINT also make toDict emit
     * VendorConfig even when nothing else would add it.
     */
    public static final String VALUE_VPNSUBTYPE_ANYCONNECT = "com.cisco.anyconnect";
    public static final String VALUE_VPNSUBTYPE_ANYCONNECT_LEGACY = "com.cisco.anyconnect.applevpn.plugin";
    public static final String VALUE_VPNSUBTYPE_JUNIPER = "net.juniper.sslvpn";
    public static final String VALUE_VPNSUBTYPE_F5 = "com.f5.F5-Edge-Client.vpnplugin";
    public static final String VALUE_VPNSUBTYPE_SONICWALL = "com.sonicwall.SonicWALL-SSLVPN.vpnplugin";
    public static final String VALUE_VPNSUBTYPE_ARUBA = "com.arubanetworks.aruba-via.vpnplugin";
    public static final String VALUE_VPNSUBTYPE_CHECKPOINT = "com.checkpoint.CheckPoint-VPN.vpnplugin";

    protected static final String KEY_VPN_UUID = "VPNUUID";
    protected static final String KEY_ON_DEMAND_MATCH_APP_ENABLED = "OnDemandMatchAppEnabled";

    /**
     * Top-level keys whose values are arrays of domain strings, read by getStringArrayFromNSDict
     * and written by addStringArrayToDict.
     */
    protected static final String KEY_SAFARI_DOMAINS = "SafariDomains";
    protected static final String KEY_CALENDAR_DOMAINS = "CalendarDomains";
    protected static final String KEY_CONTACTS_DOMAINS = "ContactsDomains";
    protected static final String KEY_MAIL_DOMAINS = "MailDomains";


    /**
     * Domain lists held as the very arrays passed to the setters. A null array means the key is
     * not written.
     */
    private String[] safariDomains;
    private String[] calendarDomains;
    private String[] contactsDomains;
    private String[] mailDomains;

    /**
     * Decides whether VendorConfig is handled as a known plugin (Group only) or as free-form
     * custom keys. For example, "net.juniper.sslvpn" returns true unless the description is the
     * custom-SSL text.
     */
    private boolean isKnownVpnSubType(final String vpnSubType) {
        // custom SSL payloads are always treated as unknown subtypes
        if (PAYLOAD_DESCRIPTION_CUSTOM_SSL.equals(getPayloadDescription())) {
            return false;
        }

        // Each check is an exact, case-sensitive equals on the constant. A null subtype matches
        // none of them and falls through to false.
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

        return false;
    }

    // General
    private NSNumber ipV4OverridePrimary;

    /**
     * Free-text name written at the top level as UserDefinedName.
     */
    private NSString userDefinedName;

    private NSString vpnType;
    /**
     * Read before VendorConfig in initFromDict, because isKnownVpnSubType needs it there. It is
     * also checked by toDict's F5, Checkpoint and vendor-config rules.
     */
    private NSString vpnSubType;

    //VPN
    private NSString vpnAuthName;
    /**
     * Written in plain form into the VPN sub-dictionary, like the other VPN fields.
     */
    private NSString vpnAuthPassword;
    private NSString vpnAuthPasswordEncryption;
    private NSString vpnAuthenticationMethod;
    private NSString vpnRemoteAddress;
    private NSString vpnPayloadCertificateUUID;

    /**
     * Top-level VPNUUID value, copied through unchanged in both directions.
     */
    private NSString vpnUUID;

    /**
     * A value of -1 stays in the object but is left out by toDict. If no other VPN field is set,
     * the whole VPN sub-dictionary is then left out.
     */
    private NSNumber vpnOnDemandEnabled;

    // vpnProviderType one of "packet-tunnel" or "app-proxy"
    private NSString vpnProviderType;

    // VendorConfig
    private NSString vendorConfigGroup;
    /**
     * Free-form VendorConfig entries, used when the subtype is not known. It stays null until at
     * least one entry is stored. toDict merges it after Group, so a custom "Group" key overrides
     * vendorConfigGroup.
     */
    private NSDictionary vendorConfigCustom;

    //IPSec
    private NSString ipSecAuthenticationMethod;
    private NSString ipSecLocalIdentifier;
    private NSString ipSecLocalIdentifierType;
    private NSString ipSecRemoteAddress;
    /**
     * Kept as binary plist data rather than a string. getIpSecSharedSecret returns it
     * Base64-encoded.
     */
    private NSData ipSecSharedSecret;
    private NSNumber ipSecXAuthEnabled;
    private NSString ipSecXAuthName;
    private NSString ipSecXAuthPasswordEncryption;

    /**
     * As with the VPN on-demand flag, -1 keeps this key out of the IPSec sub-dictionary.
     */
    private NSNumber ipSecOnDemandEnabled;
    private NSNumber ipSecPromptForVpnPin;
    private NSString ipSecPayloadCertificateUUID;

    //Proxies
    private NSNumber proxiesProxyAutoConfigEnable;
    /**
     * The enable flags and ports among these fields use -1 to mean "do not write". The string
     * fields are written whenever they are non-null.
     */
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
     * Each new instance gets fixed type, version, description and display name values, plus a
     * random uppercase UUID.
     */
    public PerAppVpn() {
        super();

        this.setPayloadType(PAYLOAD_TYPE);
        this.setPayloadVersion(1);

        this.setPayloadDescription(PAYLOAD_DESCRIPTION);
        this.setPayloadOrganization("");

        this.setPayloadDisplayName("Per-App VPN");

        String uuid = UUID.randomUUID().toString().toUpperCase();
        this.setPayloadUUID(uuid);
        // The identifier is the UUID with dashes turned into dots, for example "AB12-CD34" becomes
        // "AB12.CD34". Both therefore differ between instances.
        this.setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    /**
     * Copies values out of a parsed payload dictionary. Each cast throws ClassCastException when a
     * key holds a different plist type, for example a number where a string is expected. Keys that
     * are missing inside a present sub-dictionary set the matching field to null.
     */
    protected void initFromDict(NSDictionary dict) {
        // These top-level values are stored as the NSString objects found in the dictionary,
        // through the private overloads.
        this.setUserDefinedName((NSString) dict.objectForKey(KEY_USERDEFINEDNAME));
        this.setVpnType((NSString) dict.objectForKey(KEY_VPNTYPE));
        this.setVpnSubType((NSString) dict.objectForKey(KEY_VPNSUBTYPE));
        this.setVpnUUID((NSString) dict.objectForKey(KEY_VPN_UUID));

        // When a whole sub-dictionary is absent, its fields are not touched at all. On a fresh
        // instance they stay null.
        if (dict.objectForKey(KEY_IPSEC) != null) {
            NSDictionary ipSecDict = (NSDictionary) dict.objectForKey(KEY_IPSEC);
            this.setIpSecAuthenticationMethod((NSString) ipSecDict.objectForKey(KEY_IPSEC_AUTHENTICATIONMETHOD));
            this.setIpSecLocalIdentifier((NSString) ipSecDict.objectForKey(KEY_IPSEC_LOCALIDENTIFIER));
            this.setIpSecLocalIdentifierType((NSString) ipSecDict.objectForKey(KEY_IPSEC_LOCALIDENTIFIERTYPE));
            this.setIpSecRemoteAddress((NSString) ipSecDict.objectForKey(KEY_IPSEC_REMOTEADDRESS));
            this.setIpSecSharedSecret((NSData) ipSecDict.objectForKey(KEY_IPSEC_SHAREDSECRET));
            this.setIpSecXAuthEnabled((NSNumber) ipSecDict.objectForKey(KEY_IPSEC_XAUTHENABLED));
            this.setIpSecXAuthName((NSString) ipSecDict.objectForKey(KEY_IPSEC_XAUTHNAME));
            this.setIpSecXAuthPasswordEncryption((NSString) ipSecDict.objectForKey(KEY_IPSEC_XAUTHPASSWORDENCRYPTION));
            this.setIpSecPayloadCertificateUUID((NSString) ipSecDict.objectForKey(KEY_IPSEC_PAYLOADCERTIFICATEUUID));
            this.setIpSecPromptForVpnPin((NSNumber) ipSecDict.objectForKey(KEY_IPSEC_PROMPTFORVPNPIN));
            this.setIpSecOnDemandEnabled((NSNumber) ipSecDict.objectForKey(KEY_IPSEC_ONDEMANDENABLED));
        }

        if (dict.objectForKey(KEY_IPV4) != null) {
            NSDictionary ipv4Dict = (NSDictionary) dict.objectForKey(KEY_IPV4);
            this.setIpV4OverridePrimary((NSNumber) ipv4Dict.objectForKey(KEY_IPV4_OVERRIDEPRIMARY));
        }

        if (dict.objectForKey(KEY_VPN) != null) {
            NSDictionary vpnDict = (NSDictionary) dict.objectForKey(KEY_VPN);
            this.setVpnAuthenticationMethod((NSString) vpnDict.objectForKey(KEY_VPN_AUTHENTICATIONMETHOD));
            this.setVpnAuthName((NSString) vpnDict.objectForKey(KEY_VPN_AUTHNAME));
            this.setVpnAuthPassword((NSString) vpnDict.objectForKey(KEY_VPN_AUTHPASSWORD));
            this.setVpnAuthPasswordEncryption((NSString) vpnDict.objectForKey(KEY_VPN_AUTHPASSWORDENCRYPTION));
            this.setVpnRemoteAddress((NSString) vpnDict.objectForKey(KEY_VPN_REMOTEADDRESS));
            this.setVpnPayloadCertificateUUID((NSString) vpnDict.objectForKey(KEY_VPN_PAYLOADCERTIFICATEUUID));
            // The VPN on-demand flag is read with the same "OnDemandEnabled" key constant used for
            // IPSec.
            this.setVpnOnDemandEnabled((NSNumber) vpnDict.objectForKey(KEY_IPSEC_ONDEMANDENABLED));
            this.setVpnProviderType((NSString) vpnDict.objectForKey(KEY_VPN_PROVIDER_TYPE));
        }

        if (dict.objectForKey(KEY_PROXIES) != null) {
            NSDictionary proxiesDict = (NSDictionary) dict.objectForKey(KEY_PROXIES);
            this.setProxiesHttpEnable((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPENABLE));
            this.setProxiesHttpPort((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPPORT));
            this.setProxiesHttpProxy((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPPROXY));
            this.setProxiesHttpProxyPassword((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPPROXYPASSWORD));
            this.setProxiesHttpProxyUsername((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPPROXYUSERNAME));
            this.setProxiesHttpsEnable((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPSENABLE));
            this.setProxiesHttpsPort((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_HTTPSPORT));
            this.setProxiesHttpsProxy((NSString) proxiesDict.objectForKey(KEY_PROXIES_HTTPSPROXY));
            this.setProxiesProxyAutoConfigEnable((NSNumber) proxiesDict.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGENABLE));
            this.setProxiesProxyAutoConfigURLString((NSString) proxiesDict.objectForKey(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING));
        }

        if (dict.objectForKey(KEY_VENDORCONFIG) != null) {
            NSDictionary vendorConfigDict = (NSDictionary) dict.objectForKey(KEY_VENDORCONFIG);

            // The subtype was set a few lines above, and the custom-SSL check reads the current
            // payload description. Both must be in place before this point for the branch to
            // choose correctly.
            if (this.isKnownVpnSubType(this.getVpnSubType())) {
                this.setVendorConfigGroup((NSString) vendorConfigDict.objectForKey(KEY_VENDORCONFIG_GROUP));
            } else {
                // For an unknown subtype every key is copied, including any "Group" key.
                // vendorConfigGroup stays unset on this path.
                String[] keys = vendorConfigDict.allKeys();

                for (String key : keys) {

                    // Created inside the loop, so an empty VendorConfig leaves vendorConfigCustom
                    // null. Entries are added to any map that already exists rather than replacing
                    // it.
                    if (this.vendorConfigCustom == null) {
                        this.vendorConfigCustom = new NSDictionary();
                    }

                    // Each vendor config value is kept as the plist object it was read as.
                    NSObject value = vendorConfigDict.objectForKey(key);
                    this.vendorConfigCustom.put(key, value);
                }
            }
        }

        // Each domain list is set only when its key exists, so a list already on the object
        // survives if the dictionary lacks that key.
        String[] safariDomainTmp = getStringArrayFromNSDict(dict, KEY_SAFARI_DOMAINS);
        if (safariDomainTmp != null) {
            this.setSafariDomains(safariDomainTmp);
        }

        String[] calendarDomainTmp = getStringArrayFromNSDict(dict, KEY_CALENDAR_DOMAINS);
        if (calendarDomainTmp != null) {
            this.setCalendarDomains(calendarDomainTmp);
        }

        String[] contactsDomainTmp = getStringArrayFromNSDict(dict, KEY_CONTACTS_DOMAINS);
        if (contactsDomainTmp != null) {
            this.setContactsDomains(contactsDomainTmp);
        }

        String[] mailDomainTmp = getStringArrayFromNSDict(dict, KEY_MAIL_DOMAINS);
        if (mailDomainTmp != null) {
            this.setMailDomains(mailDomainTmp);
        }
    }

    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Builds the payload dictionary from the current fields. Null values are skipped. Number
     * fields holding -1 are skipped for the on-demand flags and the proxy numbers. VPN, IPSec and
     * VendorConfig appear only under their own conditions. IPv4 and Proxies always appear.
     */
    protected NSDictionary toDict() {

        NSDictionary dict = new NSDictionary();

        // The inherited base keys are added first. Everything below is put into the same
        // dictionary afterwards.
        this.appendBasicPropsToDict(dict);

        if (this.vpnType != null) {
            dict.put(KEY_VPNTYPE, this.vpnType);
        }

        if (this.vpnSubType != null) {
            dict.put(KEY_VPNSUBTYPE, this.vpnSubType);
        }

        if (this.userDefinedName != null) {
            dict.put(KEY_USERDEFINEDNAME, this.userDefinedName);
        }

        if (this.vpnUUID != null) {
            dict.put(KEY_VPN_UUID, this.vpnUUID);
        }


        // addVpnDict becomes true as soon as any VPN value is written, so an all-empty VPN
        // sub-dictionary is never emitted.
        NSDictionary vpnDict = new NSDictionary();
        boolean addVpnDict = false;

        if (this.vpnAuthenticationMethod != null) {
            vpnDict.put(KEY_VPN_AUTHENTICATIONMETHOD, this.vpnAuthenticationMethod);
            addVpnDict = true;
        }

        if (this.vpnAuthName != null) {
            vpnDict.put(KEY_VPN_AUTHNAME, this.vpnAuthName);
            addVpnDict = true;
        }

        if (this.vpnAuthPassword != null) {
            vpnDict.put(KEY_VPN_AUTHPASSWORD, this.vpnAuthPassword);
            addVpnDict = true;
        }

        if (this.vpnAuthPasswordEncryption != null) {
            vpnDict.put(KEY_VPN_AUTHPASSWORDENCRYPTION, this.vpnAuthPasswordEncryption);
            addVpnDict = true;
        }

        if (this.vpnRemoteAddress != null) {
            vpnDict.put(KEY_VPN_REMOTEADDRESS, this.vpnRemoteAddress);
            addVpnDict = true;
        }

        if (this.vpnPayloadCertificateUUID != null) {
            vpnDict.put(KEY_VPN_PAYLOADCERTIFICATEUUID, this.vpnPayloadCertificateUUID);
            addVpnDict = true;
        }

        // The null check must come first. The getter unboxes the value for the comparison with -1
        // and would fail on null.
        if (this.vpnOnDemandEnabled != null && this.getVpnOnDemandEnabled() != -1) {
            vpnDict.put(KEY_IPSEC_ONDEMANDENABLED, this.vpnOnDemandEnabled);
            addVpnDict = true;
        }

        if (this.vpnProviderType != null) {
            vpnDict.put(KEY_VPN_PROVIDER_TYPE, this.vpnProviderType);
            addVpnDict = true;
        }

        if (addVpnDict) {
            dict.put(KEY_VPN, vpnDict);
        }

        NSDictionary ipV4Dict = new NSDictionary();
        // The IPv4 sub-dictionary is placed into the parent before it is filled. The later put
        // lands in the same object, so it still appears in the output.
        dict.put(KEY_IPV4, ipV4Dict);

        if (this.ipV4OverridePrimary != null) {
            ipV4Dict.put(KEY_IPV4_OVERRIDEPRIMARY, this.ipV4OverridePrimary);
        }

        NSDictionary ipSecDict = new NSDictionary();
        // Same rule as the VPN sub-dictionary: IPSec is written only if at least one of its fields
        // passes its check.
        boolean addIpSecDict = false;

        if (this.ipSecAuthenticationMethod != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_AUTHENTICATIONMETHOD, this.ipSecAuthenticationMethod);
        }

        if (this.ipSecLocalIdentifier != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_LOCALIDENTIFIER, this.ipSecLocalIdentifier);
        }

        if (this.ipSecLocalIdentifierType != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_LOCALIDENTIFIERTYPE, this.ipSecLocalIdentifierType);
        }

        if (this.ipSecRemoteAddress != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_REMOTEADDRESS, this.ipSecRemoteAddress);
        }

        if (this.ipSecSharedSecret != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_SHAREDSECRET, this.ipSecSharedSecret);
        }

        if (this.ipSecXAuthEnabled != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_XAUTHENABLED, this.ipSecXAuthEnabled);
        }

        if (this.ipSecXAuthName != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_XAUTHNAME, this.ipSecXAuthName);
        }

        if (this.ipSecXAuthPasswordEncryption != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_XAUTHPASSWORDENCRYPTION, this.ipSecXAuthPasswordEncryption);
        }

        if (this.ipSecPayloadCertificateUUID != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_PAYLOADCERTIFICATEUUID, this.ipSecPayloadCertificateUUID);
        }

        if (this.ipSecPromptForVpnPin != null) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_PROMPTFORVPNPIN, this.ipSecPromptForVpnPin);
        }

        // Setting -1 keeps OnDemandEnabled out. If that was the only IPSec value, the IPSec key
        // disappears entirely.
        if (this.ipSecOnDemandEnabled != null && this.getIpSecOnDemandEnabled() != -1) {
            addIpSecDict = true;
            ipSecDict.put(KEY_IPSEC_ONDEMANDENABLED, this.ipSecOnDemandEnabled);
        }

        if (addIpSecDict) {
            dict.put(KEY_IPSEC, ipSecDict);
        }

        NSDictionary proxiesDict = new NSDictionary();
        // Proxies is always attached, so output has an empty Proxies dictionary when no proxy
        // value is set.
        dict.put(KEY_PROXIES, proxiesDict);

        if (this.proxiesProxyAutoConfigEnable != null && this.getProxiesProxyAutoConfigEnable() != -1) {
            proxiesDict.put(KEY_PROXIES_PROXYAUTOCONFIGENABLE, this.proxiesProxyAutoConfigEnable);
        }

        if (this.proxiesProxyAutoConfigURLString != null) {
            proxiesDict.put(KEY_PROXIES_PROXYAUTOCONFIGURLSTRING, this.proxiesProxyAutoConfigURLString);
        }

        if (this.proxiesHttpEnable != null && this.getProxiesHttpEnable() != -1) {
            proxiesDict.put(KEY_PROXIES_HTTPENABLE, this.proxiesHttpEnable);
        }

        // For example, setProxiesHttpPort(-1) gives a Proxies dictionary without HTTPPort, while
        // HTTPProxy is still written if it is set.
        if (this.proxiesHttpPort != null && this.getProxiesHttpPort() != -1) {
            proxiesDict.put(KEY_PROXIES_HTTPPORT, this.proxiesHttpPort);
        }

        if (this.proxiesHttpProxy != null) {
            proxiesDict.put(KEY_PROXIES_HTTPPROXY, this.proxiesHttpProxy);
        }

        if (this.proxiesHttpProxyPassword != null) {
            proxiesDict.put(KEY_PROXIES_HTTPPROXYPASSWORD, this.proxiesHttpProxyPassword);
        }

        if (this.proxiesHttpProxyUsername != null) {
            proxiesDict.put(KEY_PROXIES_HTTPPROXYUSERNAME, this.proxiesHttpProxyUsername);
        }

        if (this.proxiesHttpsEnable != null && this.getProxiesHttpsEnable() != -1) {
            proxiesDict.put(KEY_PROXIES_HTTPSENABLE, this.proxiesHttpsEnable);
        }

        if (this.proxiesHttpsPort != null && this.getProxiesHttpsPort() != -1) {
            proxiesDict.put(KEY_PROXIES_HTTPSPORT, this.proxiesHttpsPort);
        }

        if (this.proxiesHttpsProxy != null) {
            proxiesDict.put(KEY_PROXIES_HTTPSPROXY, this.proxiesHttpsProxy);
        }

        // Built up in steps: Group first, then custom entries, then the F5 marker. Later puts
        // replace earlier ones that have the same key.
        NSDictionary vendorConfigDict = new NSDictionary();
        boolean addVendorConfigDict = false;

        if (this.vendorConfigGroup != null) {
            vendorConfigDict.put(KEY_VENDORCONFIG_GROUP, this.vendorConfigGroup);
            addVendorConfigDict = true;
        }

        // Custom entries are written only when the map holds at least one key, so an empty map
        // does not by itself force VendorConfig.
        if (this.vendorConfigCustom != null && this.vendorConfigCustom.count() > 0) {
            String[] keys = this.vendorConfigCustom.allKeys();

            for (String key : keys) {
                NSObject value = this.vendorConfigCustom.objectForKey(key);
                vendorConfigDict.put(key, value);
            }
            addVendorConfigDict = true;
        }

        //
        // an unknown VPN subtype always gets a vendor config, even an empty one
        //
        if (!this.isKnownVpnSubType(this.getVpnSubType())) {
            addVendorConfigDict = true;
        }


        // Special handling for the F5 plugin
        // Add: KEY_VENDORCONFIGPER_APP_VPN=true to KEY_VENDORCONFIG
        if (this.vpnSubType != null && VALUE_VPNSUBTYPE_F5.equals(this.vpnSubType.toString())) {
            // The value is the string "true", not a plist boolean. It is put after the custom
            // entries, so it replaces any custom "PerAppVpn" entry.
            vendorConfigDict.put(KEY_VENDORCONFIGPER_APP_VPN, new NSString("true"));
        }

        // Without a subtype, VendorConfig is never written. With one, it is written if the flag is
        // set or the subtype is F5 or Checkpoint. For example, a Checkpoint subtype with no Group
        // gives an empty VendorConfig, while Juniper with no Group gives none.
        if (this.vpnSubType != null && (addVendorConfigDict ||
                VALUE_VPNSUBTYPE_F5.equals(this.vpnSubType.toString()) ||
                VALUE_VPNSUBTYPE_CHECKPOINT.equals(this.vpnSubType.toString()))) {
            dict.put(KEY_VENDORCONFIG, vendorConfigDict);
        }

        // add domains
        addStringArrayToDict(dict, KEY_SAFARI_DOMAINS, this.safariDomains);
        // Each list is written only if its array is non-null. Blank entries are removed by
        // addStringArrayToDict.
        addStringArrayToDict(dict, KEY_CALENDAR_DOMAINS, this.calendarDomains);
        addStringArrayToDict(dict, KEY_CONTACTS_DOMAINS, this.contactsDomains);
        addStringArrayToDict(dict, KEY_MAIL_DOMAINS, this.mailDomains);

        return dict;
    }

    /**
     * Returns the elements of an array value as strings, or null when the key is absent. A
     * non-array value under the key throws ClassCastException.
     */
    protected String[] getStringArrayFromNSDict(NSDictionary dict, String dictKey) {
        NSArray nsArray = (NSArray) dict.objectForKey(dictKey);
        if (nsArray != null) {
            NSObject[] tmp = nsArray.getArray();

            String[] tmpArray = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                // Each element is turned into text with toString. A string element therefore
                // yields its contents, for example ["a.com"] becomes {"a.com"}.
                tmpArray[i] = tmp[i].toString();
            }

            return tmpArray;
        }

        return null;
    }

    /**
     * Writes nothing for a null array. A non-null array is always written, even when filtering
     * leaves it empty: {"", null} produces an empty array under the key.
     */
    public static void addStringArrayToDict(NSDictionary dict, String dictKey, String[] arrayToAdd) {
        if (arrayToAdd != null) {
            List<NSString> list = new ArrayList<>();

            for (String token : arrayToAdd) {
                // isNotEmpty drops both null and "" tokens, so {"a.com", "", null} is written as
                // ["a.com"].
                if (StringUtils.isNotEmpty(token)) {
                    list.add(new NSString(token));
                }
            }

            dict.put(dictKey, list.toArray(new NSString[list.size()]));
        }
    }

    /**
     * Private overloads like this one store an already-parsed plist object as it is. They are used
     * only from initFromDict.
     */
    private void setUserDefinedName(NSString userDefinedName) {
        this.userDefinedName = userDefinedName;
    }

    /**
     * The public String setters wrap the value in a new NSString. Passing null clears the field,
     * so toDict omits its key.
     */
    public void setUserDefinedName(String userDefinedName) {
        if (userDefinedName == null) {
            this.userDefinedName = null;
        } else {
            this.userDefinedName = new NSString(userDefinedName);
        }
    }

    /**
     * String getters unwrap with toString and return null when the field is unset.
     */
    public String getUserDefinedName() {
        if (this.userDefinedName != null) {
            return this.userDefinedName.toString();
        }
        return null;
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
        if (this.vpnType != null) {
            return this.vpnType.toString();
        }
        return null;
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

    public String getVpnSubType() {
        if (this.vpnSubType != null) {
            return this.vpnSubType.toString();
        }
        return null;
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
        if (this.vpnAuthName != null) {
            return this.vpnAuthName.toString();
        }
        return null;
    }

    private void setVpnAuthPassword(NSString vpnAuthPassword) {
        this.vpnAuthPassword = vpnAuthPassword;
    }

    public void setVpnAuthPassword(String vpnAuthPassword) {
        if (vpnAuthPassword == null) {
            this.vpnAuthPassword = null;
        } else {
            this.vpnAuthPassword = new NSString(vpnAuthPassword);
        }
    }

    public String getVpnAuthPassword() {
        if (this.vpnAuthPassword != null) {
            return this.vpnAuthPassword.toString();
        }
        return null;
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
        if (this.vpnAuthenticationMethod != null) {
            return this.vpnAuthenticationMethod.toString();
        }
        return null;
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
        if (this.vpnRemoteAddress != null) {
            return this.vpnRemoteAddress.toString();
        }
        return null;
    }

    private void setVpnProviderType(NSString vpnProviderType) {
        this.vpnProviderType = vpnProviderType;
    }

    public void setVpnProviderType(String vpnProviderType) {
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

    private void setIpV4OverridePrimary(NSNumber ipV4OverridePrimary) {
        this.ipV4OverridePrimary = ipV4OverridePrimary;
    }

    /**
     * Takes a primitive int, so this setter cannot clear the field. toDict writes any value here,
     * -1 included.
     */
    public void setIpV4OverridePrimary(int ipV4OverridePrimary) {
        this.ipV4OverridePrimary = new NSNumber(ipV4OverridePrimary);
    }

    public Integer getIpV4OverridePrimary() {
        if (this.ipV4OverridePrimary != null) {
            return this.ipV4OverridePrimary.intValue();
        }
        return null;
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
        if (this.ipSecAuthenticationMethod != null) {
            return this.ipSecAuthenticationMethod.toString();
        }
        return null;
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
        if (this.ipSecLocalIdentifier != null) {
            return this.ipSecLocalIdentifier.toString();
        }
        return null;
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
        if (this.ipSecLocalIdentifierType != null) {
            return this.ipSecLocalIdentifierType.toString();
        }
        return null;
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
        if (this.ipSecRemoteAddress != null) {
            return this.ipSecRemoteAddress.toString();
        }
        return null;
    }

    private void setIpSecSharedSecret(NSData ipSecSharedSecret) {
        this.ipSecSharedSecret = ipSecSharedSecret;
    }

    /**
     * A null argument clears the secret. Any other string is handed to the NSData constructor,
     * which reads it as Base64 text and can throw IOException for input it rejects.
     */
    public void setIpSecSharedSecret(String ipSecSharedSecret) throws IOException {
        if (ipSecSharedSecret == null) {
            this.ipSecSharedSecret = null;
        } else {
            this.ipSecSharedSecret = new NSData(ipSecSharedSecret);
        }
    }

    /**
     * Returns the Base64 form of the stored bytes. This matches the text form setIpSecSharedSecret
     * accepts.
     */
    public String getIpSecSharedSecret() {
        if (this.ipSecSharedSecret != null) {
            return this.ipSecSharedSecret.getBase64EncodedData();
        }
        return null;
    }

    private void setIpSecXAuthEnabled(NSNumber ipSecXAuthEnabled) {
        this.ipSecXAuthEnabled = ipSecXAuthEnabled;
    }

    /**
     * The Integer setters for the on-demand and XAuth flags accept null to clear the field. Other
     * values are stored as plist integers.
     */
    public void setIpSecXAuthEnabled(Integer ipSecXAuthEnabled) {
        if (ipSecXAuthEnabled != null) {
            this.ipSecXAuthEnabled = new NSNumber(ipSecXAuthEnabled.intValue());
        } else {
            this.ipSecXAuthEnabled = null;
        }
    }

    public Integer getIpSecXAuthEnabled() {
        if (this.ipSecXAuthEnabled != null) {
            return this.ipSecXAuthEnabled.intValue();
        }
        return null;
    }

    private void setIpSecXAuthName(NSString ipSecXAuthName) {
        this.ipSecXAuthName = ipSecXAuthName;
    }

    public void setIpSecXAuthName(String ipSecXAuthName) {
        if (ipSecXAuthName == null) {
            this.ipSecXAuthName = null;
        } else {
            this.ipSecXAuthName = new NSString(ipSecXAuthName);
        }
    }

    public String getIpSecXAuthName() {
        if (this.ipSecXAuthName != null) {
            return this.ipSecXAuthName.toString();
        }
        return null;
    }

    private void setIpSecXAuthPasswordEncryption(NSString ipSecXAuthPasswordEncryption) {
        this.ipSecXAuthPasswordEncryption = ipSecXAuthPasswordEncryption;
    }

    public void setIpSecXAuthPasswordEncryption(String ipSecXAuthPasswordEncryption) {
        if (ipSecXAuthPasswordEncryption == null) {
            this.ipSecXAuthPasswordEncryption = null;
        } else {
            this.ipSecXAuthPasswordEncryption = new NSString(ipSecXAuthPasswordEncryption);
        }
    }

    public String getIpSecXAuthPasswordEncryption() {
        if (this.ipSecXAuthPasswordEncryption != null) {
            return this.ipSecXAuthPasswordEncryption.toString();
        }
        return null;
    }

    private void setProxiesProxyAutoConfigEnable(NSNumber proxiesProxyAutoConfigEnable) {
        this.proxiesProxyAutoConfigEnable = proxiesProxyAutoConfigEnable;
    }

    /**
     * Like the other proxy flag and port setters, this takes a primitive int and cannot clear the
     * field. Set -1 to keep the key out of toDict output.
     */
    public void setProxiesProxyAutoConfigEnable(int proxiesProxyAutoConfigEnable) {
        this.proxiesProxyAutoConfigEnable = new NSNumber(proxiesProxyAutoConfigEnable);
    }

    public Integer getProxiesProxyAutoConfigEnable() {
        if (this.proxiesProxyAutoConfigEnable != null) {
            return this.proxiesProxyAutoConfigEnable.intValue();
        }
        return null;
    }

    private void setProxiesProxyAutoConfigURLString(NSString proxiesProxyAutoConfigURLString) {
        this.proxiesProxyAutoConfigURLString = proxiesProxyAutoConfigURLString;
    }

    public void setProxiesProxyAutoConfigURLString(String proxiesProxyAutoConfigURLString) {
        if (proxiesProxyAutoConfigURLString == null) {
            this.proxiesProxyAutoConfigURLString = null;
        } else {
            this.proxiesProxyAutoConfigURLString = new NSString(proxiesProxyAutoConfigURLString);
        }
    }

    public String getProxiesProxyAutoConfigURLString() {
        if (this.proxiesProxyAutoConfigURLString != null) {
            return this.proxiesProxyAutoConfigURLString.toString();
        }
        return null;
    }

    private void setProxiesHttpEnable(NSNumber proxiesHttpEnable) {
        this.proxiesHttpEnable = proxiesHttpEnable;
    }

    public void setProxiesHttpEnable(int proxiesHttpEnable) {
        this.proxiesHttpEnable = new NSNumber(proxiesHttpEnable);
    }

    public Integer getProxiesHttpEnable() {
        if (this.proxiesHttpEnable != null) {
            return this.proxiesHttpEnable.intValue();
        }
        return null;
    }

    private void setProxiesHttpPort(NSNumber proxiesHttpPort) {
        this.proxiesHttpPort = proxiesHttpPort;
    }

    public void setProxiesHttpPort(int proxiesHttpPort) {
        this.proxiesHttpPort = new NSNumber(proxiesHttpPort);
    }

    public Integer getProxiesHttpPort() {
        if (this.proxiesHttpPort != null) {
            return this.proxiesHttpPort.intValue();
        }
        return null;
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
        if (this.proxiesHttpProxy != null) {
            return this.proxiesHttpProxy.toString();
        }
        return null;
    }

    private void setProxiesHttpProxyPassword(NSString proxiesHttpProxyPassword) {
        this.proxiesHttpProxyPassword = proxiesHttpProxyPassword;
    }

    public void setProxiesHttpProxyPassword(String proxiesHttpProxyPassword) {
        if (proxiesHttpProxyPassword == null) {
            this.proxiesHttpProxyPassword = null;
        } else {
            this.proxiesHttpProxyPassword = new NSString(proxiesHttpProxyPassword);
        }
    }

    public String getProxiesHttpProxyPassword() {
        if (this.proxiesHttpProxyPassword != null) {
            return this.proxiesHttpProxyPassword.toString();
        }
        return null;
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
        if (this.proxiesHttpProxyUsername != null) {
            return this.proxiesHttpProxyUsername.toString();
        }
        return null;
    }

    private void setProxiesHttpsEnable(NSNumber proxiesHttpsEnable) {
        this.proxiesHttpsEnable = proxiesHttpsEnable;
    }

    public void setProxiesHttpsEnable(int proxiesHttpsEnable) {
        this.proxiesHttpsEnable = new NSNumber(proxiesHttpsEnable);
    }

    public Integer getProxiesHttpsEnable() {
        if (this.proxiesHttpsEnable != null) {
            return this.proxiesHttpsEnable.intValue();
        }
        return null;
    }

    private void setProxiesHttpsPort(NSNumber proxiesHttpsPort) {
        this.proxiesHttpsPort = proxiesHttpsPort;
    }

    public void setProxiesHttpsPort(int proxiesHttpsPort) {
        this.proxiesHttpsPort = new NSNumber(proxiesHttpsPort);
    }

    public Integer getProxiesHttpsPort() {
        if (this.proxiesHttpsPort != null) {
            return this.proxiesHttpsPort.intValue();
        }
        return null;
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
        if (this.proxiesHttpsProxy != null) {
            return this.proxiesHttpsProxy.toString();
        }
        return null;
    }

    private void setVendorConfigGroup(NSString vendorConfigGroup) {
        this.vendorConfigGroup = vendorConfigGroup;
    }

    public void setVendorConfigGroup(String vendorConfigGroup) {
        if (vendorConfigGroup == null) {
            this.vendorConfigGroup = null;
        } else {
            this.vendorConfigGroup = new NSString(vendorConfigGroup);
        }
    }

    public String getVendorConfigGroup() {
        if (this.vendorConfigGroup != null) {
            return this.vendorConfigGroup.toString();
        }
        return null;
    }

    private void setVpnPayloadCertificateUUID(NSString vpnPayloadCertificateUUID) {
        this.vpnPayloadCertificateUUID = vpnPayloadCertificateUUID;
    }

    public void setVpnPayloadCertificateUUID(String vpnPayloadCertificateUUID) {
        if (vpnPayloadCertificateUUID == null) {
            this.vpnPayloadCertificateUUID = null;
        } else {
            this.vpnPayloadCertificateUUID = new NSString(vpnPayloadCertificateUUID);
        }
    }

    public String getVpnPayloadCertificateUUID() {
        if (this.vpnPayloadCertificateUUID != null) {
            return this.vpnPayloadCertificateUUID.toString();
        }
        return null;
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
        if (this.vpnAuthPasswordEncryption != null) {
            return this.vpnAuthPasswordEncryption.toString();
        }
        return null;
    }

    private void setIpSecOnDemandEnabled(NSNumber ipSecOnDemandEnabled) {
        this.ipSecOnDemandEnabled = ipSecOnDemandEnabled;
    }

    public void setIpSecOnDemandEnabled(Integer ipSecOnDemandEnabled) {
        if (ipSecOnDemandEnabled != null) {
            this.ipSecOnDemandEnabled = new NSNumber(ipSecOnDemandEnabled.intValue());
        } else {
            this.ipSecOnDemandEnabled = null;
        }
    }

    public Integer getIpSecOnDemandEnabled() {
        if (this.ipSecOnDemandEnabled != null) {
            return this.ipSecOnDemandEnabled.intValue();
        }
        return null;
    }

    private void setIpSecPromptForVpnPin(NSNumber ipSecPromptForVpnPin) {
        this.ipSecPromptForVpnPin = ipSecPromptForVpnPin;
    }

    /**
     * Stored as a plist boolean, unlike the integer flags above. getIpSecPromptForVpnPin reads it
     * back with boolValue.
     */
    public void setIpSecPromptForVpnPin(Boolean ipSecPromptForVpnPin) {
        if (ipSecPromptForVpnPin != null) {
            this.ipSecPromptForVpnPin = new NSNumber(ipSecPromptForVpnPin.booleanValue());
        } else {
            this.ipSecPromptForVpnPin = null;
        }
    }

    public Boolean getIpSecPromptForVpnPin() {
        if (this.ipSecPromptForVpnPin != null) {
            return this.ipSecPromptForVpnPin.boolValue();
        }
        return null;
    }

    private void setIpSecPayloadCertificateUUID(NSString ipSecPayloadCertificateUUID) {
        this.ipSecPayloadCertificateUUID = ipSecPayloadCertificateUUID;
    }

    public void setIpSecPayloadCertificateUUID(String ipSecPayloadCertificateUUID) {
        if (ipSecPayloadCertificateUUID == null) {
            this.ipSecPayloadCertificateUUID = null;
        } else {
            this.ipSecPayloadCertificateUUID = new NSString(ipSecPayloadCertificateUUID);
        }
    }

    public String getIpSecPayloadCertificateUUID() {
        if (this.ipSecPayloadCertificateUUID != null) {
            return this.ipSecPayloadCertificateUUID.toString();
        }
        return null;
    }

    /**
     * Returns a new map of the custom vendor entries, with each value converted by toString.
     * Returns null when no custom entries are held and an empty map never, since
     * vendorConfigCustom is either null or filled.
     */
    public Map<String, String> getVendorConfigCustomParams() {
        if (this.vendorConfigCustom == null) {
            return null;
        }

        Map<String, String> map = new HashMap<>();

        String[] keys = this.vendorConfigCustom.allKeys();

        for (String key : keys) {
            NSObject value = this.vendorConfigCustom.objectForKey(key);
            if (value != null) {
                map.put(key, value.toString());
            }
        }

        return map;
    }

    /**
     * A null or empty map clears the custom entries. Otherwise it replaces them all, skipping null
     * values, and each value is put in as a plist string.
     */
    public void setVendorConfigCustomParams(Map<String, String> params) {
        if (MapUtils.isEmpty(params)) {
            vendorConfigCustom = null;
        } else {
            vendorConfigCustom = new NSDictionary();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    vendorConfigCustom.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private void setVpnUUID(NSString vpnUUID) {
        this.vpnUUID = vpnUUID;
    }

    public void setVpnUUID(String vpnUUID) {
        if (vpnUUID == null) {
            this.vpnUUID = null;
        } else {
            this.vpnUUID = new NSString(vpnUUID);
        }
    }

    public String getVpnUUID() {
        if (this.vpnUUID != null) {
            return this.vpnUUID.toString();
        }
        return null;
    }

    private void setVpnOnDemandEnabled(NSNumber vpnOnDemandEnabled) {
        this.vpnOnDemandEnabled = vpnOnDemandEnabled;
    }

    /**
     * Passing -1 stores the value but keeps OnDemandEnabled out of the VPN sub-dictionary in
     * toDict. Passing null clears it.
     */
    public void setVpnOnDemandEnabled(Integer vpnOnDemandEnabled) {
        if (vpnOnDemandEnabled != null) {
            this.vpnOnDemandEnabled = new NSNumber(vpnOnDemandEnabled.intValue());
        } else {
            this.vpnOnDemandEnabled = null;
        }
    }

    public Integer getVpnOnDemandEnabled() {
        if (this.vpnOnDemandEnabled != null) {
            return this.vpnOnDemandEnabled.intValue();
        }
        return null;
    }

    /**
     * Stores the caller's array itself. Later changes to that array show up in the next toDict
     * output.
     */
    public void setSafariDomains(String[] safariDomains) {
        this.safariDomains = safariDomains;
    }

    /**
     * Returns the stored array itself, or null when none is set.
     */
    public String[] getSafariDomains() {
        if (this.safariDomains != null) {
            return this.safariDomains;
        }

        return null;
    }

    public void setCalendarDomains(String[] calendarDomains) {
        this.calendarDomains = calendarDomains;
    }

    public String[] getCalendarDomains() {
        if (this.calendarDomains != null) {
            return this.calendarDomains;
        }

        return null;
    }

    public void setContactsDomains(String[] contactsDomains) {
        this.contactsDomains = contactsDomains;
    }

    public String[] getContactsDomains() {
        if (this.contactsDomains != null) {
            return this.contactsDomains;
        }

        return null;
    }

    public void setMailDomains(String[] mailDomains) {
        this.mailDomains = mailDomains;
    }

    public String[] getMailDomains() {
        if (this.mailDomains != null) {
            return this.mailDomains;
        }

        return null;
    }

    /**
     * Copies through a dictionary: toDict output is read into a new instance with fromDict.
     * Anything toDict leaves out, such as on-demand or proxy numbers set to -1, is not in the
     * dictionary the clone receives.
     */
    public PerAppVpn getClone() {
        NSDictionary dictionary = toDict();
        PerAppVpn clone = new PerAppVpn();
        clone.fromDict(dictionary);
        return clone;
    }
}
