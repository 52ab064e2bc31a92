/*
 * Models the managed VPN payload of an iOS configuration profile and converts it between typed
 * Java fields and dd-plist dictionaries. initFromDict reads the top-level type keys and the IPSec,
 * IPv4, VPN, Proxies and VendorConfig sub-dictionaries into one nullable field per key. toDict
 * writes the set fields back. It skips nulls, drops several numeric fields that hold -1, and
 * decides from the subtype and type whether a VendorConfig dictionary appears. Public setters wrap
 * plain Java values into plist objects, and private overloads store parsed plist objects as they
 * are. Whether a subtype counts as known depends on both the subtype and the current payload
 * description, so the description shapes how VendorConfig is both read and written.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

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
 * Each field holds the plist object it is written as, and null means the key is left out of
 * toDict. A key that is missing from a sub-dictionary that initFromDict does read stores null.
 */
public class Vpn extends Payload {
	///////// CONST Strings for payload

	// PayloadContent/PayloadType
	public final static String PAYLOAD_TYPE = "com.apple.vpn.managed";

	// PayloadContent/Description. Here: allways the same
	public final static String PAYLOAD_DESCRIPTION = "Configures VPN settings, including authentication.";

	// PayloadContent/Description. Here: in case of custom SSL vpn app
	public final static String PAYLOAD_DESCRIPTION_CUSTOM_SSL = "Configures VPN settings (custom SSL), including authentication.";

	// PayloadContent/IPSec
	protected static final String KEY_IPSEC = "IPSec";

	// PayloadContent/IPSec/AuthenticationMethod
	protected static final String KEY_IPSEC_AUTHENTICATIONMETHOD = "AuthenticationMethod";

	// PayloadContent/IPSec/LocalIdentifier
	protected static final String KEY_IPSEC_LOCALIDENTIFIER = "LocalIdentifier";

	// PayloadContent/IPSec/LocalIdentifierType
	protected static final String KEY_IPSEC_LOCALIDENTIFIERTYPE = "LocalIdentifierType";

	// PayloadContent/IPSec/RemoteAddress
	protected static final String KEY_IPSEC_REMOTEADDRESS = "RemoteAddress";

	// PayloadContent/IPSec/SharedSecret
	protected static final String KEY_IPSEC_SHAREDSECRET = "SharedSecret";

	// PayloadContent/IPSec/XAuthEnabled
	protected static final String KEY_IPSEC_XAUTHENABLED = "XAuthEnabled";

	// PayloadContent/IPSec/XAuthName
	protected static final String KEY_IPSEC_XAUTHNAME = "XAuthName";

	// PayloadContent/IPSec/XAuthPasswordEncryption
	protected static final String KEY_IPSEC_XAUTHPASSWORDENCRYPTION = "XAuthPasswordEncryption";

	// PayloadContent/IPSec/OnDemandEnabled
	protected static final String KEY_IPSEC_ONDEMANDENABLED = "OnDemandEnabled";

    // PayloadContent/IPSec/PayloadCertificateUUID
    protected static final String KEY_IPSEC_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";

	// PayloadContent/IPSec/PromptForVPNPIN
	protected static final String KEY_IPSEC_PROMPTFORVPNPIN = "PromptForVPNPIN";

	// PayloadContent/IPSec/AuthenticationMethod
	public static final String VALUE_IPSEC_AUTHENTICATIONMETHOD_SHAREDSECRET = "SharedSecret";

	// PayloadContent/IPSec/LocalIdentifierType
	public static final String VALUE_IPSEC_LOCALIDENTIFIERTYPE_KEYID = "KeyID";

	// PayloadContent/IPSec/XAuthPasswordEncryption
	public static final String VALUE_IPSEC_XAUTHPASSWORDENCRYPTION_PROMPT = "Prompt";

	// PayloadContent/IPv4
	protected static final String KEY_IPV4 = "IPv4";

	// PayloadContent/IPv4/OverridePrimary
	protected static final String KEY_IPV4_OVERRIDEPRIMARY = "OverridePrimary";

	// PayloadContent/UserDefinedName
	protected final static String KEY_USERDEFINEDNAME = "UserDefinedName";

    // PayloadContent/VPNType
    protected final static String KEY_VPNTYPE = "VPNType";

	// PayloadContent/VPNSubType
	protected final static String KEY_VPNSUBTYPE = "VPNSubType";

	// PayloadContent/VPN
	protected static final String KEY_VPN = "VPN";

	// PayloadContent/VPN/AuthName
	protected static final String KEY_VPN_AUTHNAME = "AuthName";

	// PayloadContent/VPN/AuthPassword
	protected static final String KEY_VPN_AUTHPASSWORD = "AuthPassword";

	// PayloadContent/VPN/AuthPasswordEncryption
	protected static final String KEY_VPN_AUTHPASSWORDENCRYPTION = "AuthPasswordEncryption";

	// PayloadContent/VPN/AuthenticationMethod
	protected static final String KEY_VPN_AUTHENTICATIONMETHOD = "AuthenticationMethod";

	// PayloadContent/VPN/RemoteAddress
	protected static final String KEY_VPN_REMOTEADDRESS = "RemoteAddress";

    // PayloadContent/VPN/PayloadCertificateUUID
    protected static final String KEY_VPN_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";

    // PayloadContent/VPN/AuthenticationMethod
	public static final String VALUE_VPN_AUTHENTICATIONMETHOD_PASSWORD = "Password";

    // PayloadContent/VPN/AuthenticationMethod
    public static final String VALUE_VPN_AUTHENTICATIONMETHOD_CERTIFICATE = "Certificate";

    // PayloadContent/VendorConfig
	protected static final String KEY_VENDORCONFIG = "VendorConfig";

	// PayloadContent/VendorConfig/Group
	protected static final String KEY_VENDORCONFIG_GROUP = "Group";

	// PayloadContent/Proxies
	protected static final String KEY_PROXIES = "Proxies";

	// PayloadContent/Proxies/ProxyAutoConfigEnable
	protected static final String KEY_PROXIES_PROXYAUTOCONFIGENABLE = "ProxyAutoConfigEnable";

	// PayloadContent/Proxies/ProxyAutoConfigURLString
	protected static final String KEY_PROXIES_PROXYAUTOCONFIGURLSTRING = "ProxyAutoConfigURLString";

	// PayloadContent/Proxies/HTTPEnable
	protected static final String KEY_PROXIES_HTTPENABLE = "HTTPEnable";

	// PayloadContent/Proxies/HTTPPort
	protected static final String KEY_PROXIES_HTTPPORT = "HTTPPort";

	// PayloadContent/Proxies/HTTPProxy
	protected static final String KEY_PROXIES_HTTPPROXY = "HTTPProxy";

	// PayloadContent/Proxies/HTTPProxyPassword
	protected static final String KEY_PROXIES_HTTPPROXYPASSWORD = "HTTPProxyPassword";

	// PayloadContent/Proxies/HTTPProxyUsername
	protected static final String KEY_PROXIES_HTTPPROXYUSERNAME = "HTTPProxyUsername";

	// PayloadContent/Proxies/HTTPSEnable
	protected static final String KEY_PROXIES_HTTPSENABLE = "HTTPSEnable";

	// PayloadContent/Proxies/HTTPSPort
	protected static final String KEY_PROXIES_HTTPSPORT = "HTTPSPort";

	// PayloadContent/Proxies/HTTPSProxy
	protected static final String KEY_PROXIES_HTTPSPROXY = "HTTPSProxy";

	/**
	 * toDict compares getVpnType against this value. For a payload of this type, an unlisted
	 * subtype does not force a VendorConfig dictionary into the output.
	 */
	public static final String VALUE_VPNTYPE_IPSEC = "IPSec";

    public static final String VALUE_VPNTYPE_VPN = "VPN";

	// VPN sub type value constants
	public static final String VALUE_VPNSUBTYPE_ANYCONNECT = "com.cisco.anyconnect";

	/**
	 * isKnownVpnSubType matches this and the other subtype constants here by exact, case-sensitive
	 * equality. Supporting another app therefore needs both a constant here and a branch in that
	 * method.
	 */
	public static final String VALUE_VPNSUBTYPE_ANYCONNECT_LEGACY = "com.cisco.anyconnect.applevpn.plugin";

	public static final String VALUE_VPNSUBTYPE_JUNIPER = "net.juniper.sslvpn";

	/**
	 * Besides counting as known, this subtype and the last one in the list always get a
	 * VendorConfig dictionary from toDict, even an empty one, provided the subtype is set.
	 */
	public static final String VALUE_VPNSUBTYPE_F5 = "com.f5.F5-Edge-Client.vpnplugin";

	public static final String VALUE_VPNSUBTYPE_SONICWALL = "com.sonicwall.SonicWALL-SSLVPN.vpnplugin";

	public static final String VALUE_VPNSUBTYPE_ARUBA = "com.arubanetworks.aruba-via.vpnplugin";

	public static final String VALUE_VPNSUBTYPE_CHECKPOINT = "com.checkpoint.CheckPoint-VPN.vpnplugin";

	// PayloadContent/VPN/ProviderType
	public static final String KEY_VPN_PROVIDER_TYPE = "ProviderType";

	/**
	 * Nothing here writes ProviderType automatically. toDict emits that key only from the value
	 * stored through setVpnProviderType or read by initFromDict.
	 */
	public static final String VALUE_VPN_PROVIDER_TYPE = "packet-tunnel";

	/**
	 * @return true, if vpnSubType is one of the known, supported custom VPN Types
	 */
	private boolean isKnownVpnSubType(String vpnSubType) {
		// The description check runs before any subtype comparison. While the custom description
		// is set, even a listed subtype is treated as unknown, so initFromDict keeps every
		// VendorConfig entry and toDict emits VendorConfig unless the type is IPSec.
		if (Vpn.PAYLOAD_DESCRIPTION_CUSTOM_SSL.equals(this.getPayloadDescription())) {
			return false; // creating VPN Payload for custom vpn apps
		}
		// The constants sit on the left of equals, so a null subtype fails every comparison
		// without throwing and ends in false.
		if (Vpn.VALUE_VPNSUBTYPE_ANYCONNECT.equals(vpnSubType)) {
			return true;
		} else if (Vpn.VALUE_VPNSUBTYPE_ANYCONNECT_LEGACY.equals(vpnSubType)) {
			return true;
		} else if (Vpn.VALUE_VPNSUBTYPE_JUNIPER.equals(vpnSubType)) {
			return true;
		} else if (Vpn.VALUE_VPNSUBTYPE_F5.equals(vpnSubType)) {
			return true;
		} else if (Vpn.VALUE_VPNSUBTYPE_SONICWALL.equals(vpnSubType)) {
			return true;
		} else if (Vpn.VALUE_VPNSUBTYPE_ARUBA.equals(vpnSubType)) {
			return true;
		} else if (Vpn.VALUE_VPNSUBTYPE_CHECKPOINT.equals(vpnSubType)) {
			return true;
		}
		// Any other value, including a listed string with different case, falls through to false.
		return false;
	}

	///////// members/attributes of payload

	private NSNumber ipV4OverridePrimary;

	private NSString userDefinedName;

	private NSString vpnType;

	private NSString vpnSubType;

	/**
	 * Read from and written to VPN/ProviderType only when present; no default is filled in.
	 */
	private NSString vpnProviderType;

	private NSString vpnAuthName;

	private NSString vpnAuthPassword;

	private NSString vpnAuthPasswordEncryption;

	private NSString vpnAuthenticationMethod;

	private NSString vpnRemoteAddress;

	private NSString vpnPayloadCertificateUUID;

	/**
	 * Filled by initFromDict only when the subtype is known at reading time. toDict writes it
	 * whatever the subtype, but still subject to the VendorConfig emission rules at the end of
	 * that method.
	 */
	private NSString vendorConfigGroup;

	/**
	 * Free-form VendorConfig entries used for subtypes that isKnownVpnSubType rejects.
	 * initFromDict creates it lazily and merges into it, while setVendorConfigCustomParams
	 * replaces it wholesale. Null means there are no custom entries.
	 */
	private NSDictionary vendorConfigCustom;

	private NSString ipSecAuthenticationMethod;

	private NSString ipSecLocalIdentifier;

	private NSString ipSecLocalIdentifierType;

	private NSString ipSecRemoteAddress;

	/**
	 * Kept as raw bytes, a plist data value, unlike the other text fields. The String setter
	 * stores UTF-8 bytes, and the getter turns them back into text.
	 */
	private NSData ipSecSharedSecret;

	/**
	 * Both this field and OnDemandEnabled have Integer setters, so callers can clear them to null,
	 * unlike the int-based proxy setters.
	 */
	private NSNumber ipSecXAuthEnabled;

	private NSString ipSecXAuthName;

	private NSString ipSecXAuthPasswordEncryption;

	/**
	 * A stored -1 stays in this field but is left out of the written IPSec dictionary. On its own,
	 * such a value does not make toDict add that dictionary.
	 */
	private NSNumber ipSecOnDemandEnabled;

	/**
	 * The Boolean setter stores a boolean plist number, while initFromDict accepts whatever
	 * NSNumber the parsed dictionary holds.
	 */
	private NSNumber ipSecPromptForVpnPin;

	private NSString ipSecPayloadCertificateUUID;

	/**
	 * For this field and the proxy enable and port numbers below, toDict skips the key when the
	 * value is -1. Their public setters take a primitive int and cannot reset the field to null.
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
	 * Each new instance, including the one built inside getClone, starts with a fresh random UUID
	 * and identifier and the default description and display name.
	 */
	public Vpn() {
		super();
		this.setPayloadType(Vpn.PAYLOAD_TYPE);
		// default payloadVersion is 1
		this.setPayloadVersion(1);

		// Callers who want the custom-app behaviour of isKnownVpnSubType must replace this default
		// with PAYLOAD_DESCRIPTION_CUSTOM_SSL.
		this.setPayloadDescription(Vpn.PAYLOAD_DESCRIPTION);
		this.setPayloadOrganization("");
		this.setPayloadDisplayName("VPN");

		// UUID and Identifier are just random
		String uuid = UUID.randomUUID().toString().toUpperCase();
		this.setPayloadUUID(uuid);
		// The identifier is the upper-cased UUID with dots in place of hyphens. For example,
		// 1B4E28BA-2FA1-11D2-883F-0016D3CCA427 becomes 1B4E28BA.2FA1.11D2.883F.0016D3CCA427.
		this.setPayloadIdentifier(uuid.replaceAll("-", "."));
	}

	/**
	 * Each cast expects the plist type that toDict writes for that key, and a value of another
	 * type throws ClassCastException. A missing top-level key stores null, but a missing
	 * sub-dictionary leaves that group's fields as they were before the call.
	 */
	@Override
	protected void initFromDict(final NSDictionary configDict) {
		// Load all items

		// UserDefinedName
		this.setUserDefinedName((NSString) configDict.objectForKey(Vpn.KEY_USERDEFINEDNAME));

		// VPNType
		this.setVpnType((NSString) configDict.objectForKey(Vpn.KEY_VPNTYPE));

		// VPNSubType
		this.setVpnSubType((NSString) configDict.objectForKey(Vpn.KEY_VPNSUBTYPE));

		// IPSec
		final NSDictionary ipSecDict = (NSDictionary) configDict.objectForKey(Vpn.KEY_IPSEC);
		// Inside this block every IPSec key is read, so a key absent from a present IPSec
		// dictionary clears the matching field through the private setter.
		if (ipSecDict != null) {
			// IPSec/AuthenticationMethod
			this.setIpSecAuthenticationMethod((NSString) ipSecDict.objectForKey(Vpn.KEY_IPSEC_AUTHENTICATIONMETHOD));

			// IPSec/LocalIdentifier
			this.setIpSecLocalIdentifier((NSString) ipSecDict.objectForKey(Vpn.KEY_IPSEC_LOCALIDENTIFIER));

			// IPSec/LocalIdentifierType
			this.setIpSecLocalIdentifierType(
					(NSString) ipSecDict.objectForKey(Vpn.KEY_IPSEC_LOCALIDENTIFIERTYPE));

			// IPSec/RemoteAddress
			this.setIpSecRemoteAddress((NSString) ipSecDict.objectForKey(Vpn.KEY_IPSEC_REMOTEADDRESS));

			// IPSec/SharedSecret
			this.setIpSecSharedSecret((NSData) ipSecDict.objectForKey(Vpn.KEY_IPSEC_SHAREDSECRET));

			// IPSec/XAuthEnabled
			this.setIpSecXAuthEnabled((NSNumber) ipSecDict.objectForKey(Vpn.KEY_IPSEC_XAUTHENABLED));

			// IPSec/XAuthName
			this.setIpSecXAuthName((NSString) ipSecDict.objectForKey(Vpn.KEY_IPSEC_XAUTHNAME));

			// IPSec/XAuthPasswordEncryption
			this.setIpSecXAuthPasswordEncryption(
					(NSString) ipSecDict.objectForKey(Vpn.KEY_IPSEC_XAUTHPASSWORDENCRYPTION));

            // IPSec/PayloadCertificateUUID
            this.setIpSecPayloadCertificateUUID(
                    (NSString) ipSecDict.objectForKey(Vpn.KEY_IPSEC_PAYLOADCERTIFICATEUUID));

			// IPSec/PromptForVPNPIN
			this.setIpSecPromptForVpnPin((NSNumber) ipSecDict.objectForKey(Vpn.KEY_IPSEC_PROMPTFORVPNPIN));

			// IPSec/OnDemandEnabled
			this.setIpSecOnDemandEnabled((NSNumber) ipSecDict.objectForKey(Vpn.KEY_IPSEC_ONDEMANDENABLED));
		}

		// IPv4
		final NSDictionary ipV4Dict = (NSDictionary) configDict.objectForKey(Vpn.KEY_IPV4);
		// Only OverridePrimary is taken from IPv4. Any other key in that dictionary is ignored and
		// is not written back by toDict.
		if (ipV4Dict != null) {
			// IPv4/OverridePrimary
			this.setIpV4OverridePrimary((NSNumber) ipV4Dict.objectForKey(Vpn.KEY_IPV4_OVERRIDEPRIMARY));
		}

		// VPN
		final NSDictionary vpnDict = (NSDictionary) configDict.objectForKey(Vpn.KEY_VPN);
		// The same clear-on-absence rule applies here. ProviderType is read but never defaulted,
		// so a payload without it round-trips without it.
		if (vpnDict != null) {
			// VPN/AuthenticationMethod
			this.setVpnAuthenticationMethod((NSString) vpnDict.objectForKey(Vpn.KEY_VPN_AUTHENTICATIONMETHOD));

			// VPN/AuthName
			this.setVpnAuthName((NSString) vpnDict.objectForKey(Vpn.KEY_VPN_AUTHNAME));

			// VPN/AuthPassword
			this.setVpnAuthPassword((NSString) vpnDict.objectForKey(Vpn.KEY_VPN_AUTHPASSWORD));

			// VPN/AuthPasswordEncryption
			this.setVpnAuthPasswordEncryption(
					(NSString) vpnDict.objectForKey(Vpn.KEY_VPN_AUTHPASSWORDENCRYPTION));

			// VPN/RemoteAddress
			this.setVpnRemoteAddress((NSString) vpnDict.objectForKey(Vpn.KEY_VPN_REMOTEADDRESS));

            // VPN/PayloadCertificateUUID
            this.setVpnPayloadCertificateUUID(
                    (NSString) vpnDict.objectForKey(Vpn.KEY_VPN_PAYLOADCERTIFICATEUUID));

			// VPN/ProviderType
			this.setVpnProviderType((NSString) vpnDict.objectForKey(Vpn.KEY_VPN_PROVIDER_TYPE));
		}

		// Proxies
		final NSDictionary proxiesDict = (NSDictionary) configDict.objectForKey(Vpn.KEY_PROXIES);
		// Every proxy number is stored as read, -1 included. The -1 filter only applies when
		// toDict writes the dictionary.
		if (proxiesDict != null) {
			// Proxies/HTTPEnable
			this.setProxiesHttpEnable((NSNumber) proxiesDict.objectForKey(Vpn.KEY_PROXIES_HTTPENABLE));

			// Proxies/HTTPPort
			this.setProxiesHttpPort((NSNumber) proxiesDict.objectForKey(Vpn.KEY_PROXIES_HTTPPORT));

			// Proxies/HTTPProxy
			this.setProxiesHttpProxy((NSString) proxiesDict.objectForKey(Vpn.KEY_PROXIES_HTTPPROXY));

			// Proxies/HTTPProxyPassword
			this.setProxiesHttpProxyPassword((NSString) proxiesDict.objectForKey(Vpn.KEY_PROXIES_HTTPPROXYPASSWORD));

			// Proxies/HTTPProxyUsername
			this.setProxiesHttpProxyUsername((NSString) proxiesDict.objectForKey(Vpn.KEY_PROXIES_HTTPPROXYUSERNAME));

			// Proxies/HTTPSEnable
			this.setProxiesHttpsEnable((NSNumber) proxiesDict.objectForKey(Vpn.KEY_PROXIES_HTTPSENABLE));

			// Proxies/HTTPSPort
			this.setProxiesHttpsPort((NSNumber) proxiesDict.objectForKey(Vpn.KEY_PROXIES_HTTPSPORT));

			// Proxies/HTTPSProxy
			this.setProxiesHttpsProxy((NSString) proxiesDict.objectForKey(Vpn.KEY_PROXIES_HTTPSPROXY));

			// Proxies/ProxyAutoConfigEnable
			this.setProxiesProxyAutoConfigEnable(
					(NSNumber) proxiesDict.objectForKey(Vpn.KEY_PROXIES_PROXYAUTOCONFIGENABLE));

			// Proxies/ProxyAutoConfigURLString
			this.setProxiesProxyAutoConfigURLString(
					(NSString) proxiesDict.objectForKey(Vpn.KEY_PROXIES_PROXYAUTOCONFIGURLSTRING));
		}

		// This step must stay after VPNSubType is read, because isKnownVpnSubType checks the
		// subtype stored above and the current payload description.
		final NSDictionary vendorConfigDict = (NSDictionary) configDict.objectForKey(Vpn.KEY_VENDORCONFIG);
		if (vendorConfigDict != null) {
			// known VPN apps only carry the group,
			// for all others every entry is kept as a custom parameter
			if (isKnownVpnSubType(getVpnSubType())) {
				// For a known subtype, every other VendorConfig key is dropped, and a missing
				// Group clears vendorConfigGroup.
				setVendorConfigGroup((NSString) vendorConfigDict.objectForKey(Vpn.KEY_VENDORCONFIG_GROUP));
			} else {
				// Entries are merged into any existing vendorConfigCustom rather than replacing
				// it, and a key already present is overwritten.
				final String[] allKeys = vendorConfigDict.allKeys();
				for (String key : allKeys) {
					// The map is created only when the first key arrives. An empty VendorConfig
					// dictionary therefore leaves the field untouched, which is null on a fresh
					// instance.
					if (vendorConfigCustom == null) {
						vendorConfigCustom = new NSDictionary();
					}
					// Each VendorConfig value is kept as the plist object it was read as.
					NSObject value = vendorConfigDict.objectForKey(key);
					vendorConfigCustom.put(key, value);
				}
			}
		}

	}

	/**
	 * Returns the same string the constructor sets as the payload type.
	 */
	@Override
	protected String getSupportedPayloadType() {
		return Vpn.PAYLOAD_TYPE;
	}

	/**
	 * Builds the dictionary in a fixed order: base properties, the top-level type and name keys,
	 * then VPN, IPv4, IPSec, Proxies and VendorConfig. Null fields never produce keys. VPN and
	 * IPSec appear only when at least one of their keys is written, while IPv4 and Proxies always
	 * appear, possibly empty.
	 */
	@Override
	protected NSDictionary toDict() {

		final NSDictionary dict = new NSDictionary();

		// The base-class properties are appended first through appendBasicPropsToDict, and the
		// VPN-specific keys are added to the same dictionary afterwards.
		appendBasicPropsToDict(dict);
		// self specific stuff
		// VPNType
		if (vpnType != null) {
			dict.put(Vpn.KEY_VPNTYPE, vpnType);
		}

		// VPNSubType
		if (vpnSubType != null) {
			dict.put(Vpn.KEY_VPNSUBTYPE, vpnSubType);
		}
		// Userdefinedname
		if (userDefinedName != null) {
			dict.put(Vpn.KEY_USERDEFINEDNAME, userDefinedName);
		}

		// VPN
		final NSDictionary vpnDict = new NSDictionary();
        // The flag turns true as soon as any VPN sub-key is written. It decides whether the
        // sub-dictionary is attached at all.
        boolean addVpnDict = false;

		// VPN/AuthenticationMethod
		if (vpnAuthenticationMethod != null) {
			vpnDict.put(Vpn.KEY_VPN_AUTHENTICATIONMETHOD, vpnAuthenticationMethod);
			addVpnDict = true;
		}

		// VPN/AuthName
		if (vpnAuthName != null) {
			vpnDict.put(Vpn.KEY_VPN_AUTHNAME, vpnAuthName);
			addVpnDict = true;
		}

		// VPN/AuthPassword
		if (vpnAuthPassword != null) {
			vpnDict.put(Vpn.KEY_VPN_AUTHPASSWORD, vpnAuthPassword);
			addVpnDict = true;
		}

		// VPN/AuthPasswordEncryption
		if (vpnAuthPasswordEncryption != null) {
			vpnDict.put(Vpn.KEY_VPN_AUTHPASSWORDENCRYPTION, vpnAuthPasswordEncryption);
			addVpnDict = true;
		}

		// VPN/RemoteAddress
		if (vpnRemoteAddress != null) {
			vpnDict.put(Vpn.KEY_VPN_REMOTEADDRESS, vpnRemoteAddress);
			addVpnDict = true;
		}

        // VPN/PayloadCertificateUUID
        if (vpnPayloadCertificateUUID != null) {
            vpnDict.put(Vpn.KEY_VPN_PAYLOADCERTIFICATEUUID, vpnPayloadCertificateUUID);
            addVpnDict = true;
        }

		// VPN/ProviderType
		if (vpnProviderType != null) {
			vpnDict.put(Vpn.KEY_VPN_PROVIDER_TYPE, vpnProviderType);
			addVpnDict = true;
		}

		// finally add vpn dict
        if (addVpnDict) {
            // When every VPN field is null, the VPN key is left out entirely rather than written
            // as an empty dictionary.
            dict.put(Vpn.KEY_VPN, vpnDict);
        }

		// IPv4 dict, always added
		final NSDictionary ipV4Dict = new NSDictionary();
		// The dictionary is attached before it is filled, and later puts go into the same object.
		// With OverridePrimary unset, the output still holds an empty IPv4 dictionary.
		dict.put(Vpn.KEY_IPV4, ipV4Dict);

		// IPv4/OverridePrimary
		if (ipV4OverridePrimary != null) {
			// OverridePrimary has no -1 filter, so any stored number, -1 included, is written.
			ipV4Dict.put(Vpn.KEY_IPV4_OVERRIDEPRIMARY, ipV4OverridePrimary);
		}

		// IPSec dict
		final NSDictionary ipSecDict = new NSDictionary();
		boolean addIpSecDict = false;

		// IPSec/AuthenticationMethod
		if (ipSecAuthenticationMethod != null) {
			addIpSecDict = true;
			ipSecDict.put(Vpn.KEY_IPSEC_AUTHENTICATIONMETHOD, ipSecAuthenticationMethod);
		}

		// IPSec/LocalIdentifier
		if (ipSecLocalIdentifier != null) {
			addIpSecDict = true;
			ipSecDict.put(Vpn.KEY_IPSEC_LOCALIDENTIFIER, ipSecLocalIdentifier);
		}

		// IPSec/LocalIdentifierType
		if (ipSecLocalIdentifierType != null) {
			addIpSecDict = true;
			ipSecDict.put(Vpn.KEY_IPSEC_LOCALIDENTIFIERTYPE, ipSecLocalIdentifierType);
		}

		// IPSec/RemoteAddress
		if (ipSecRemoteAddress != null) {
			addIpSecDict = true;
			ipSecDict.put(Vpn.KEY_IPSEC_REMOTEADDRESS, ipSecRemoteAddress);
		}

		// IPSec/SharedSecret
		if (ipSecSharedSecret != null) {
			addIpSecDict = true;
			ipSecDict.put(Vpn.KEY_IPSEC_SHAREDSECRET, ipSecSharedSecret);
		}

		// IPSec/XAuthEnabled
		if (ipSecXAuthEnabled != null) {
			addIpSecDict = true;
			ipSecDict.put(Vpn.KEY_IPSEC_XAUTHENABLED, ipSecXAuthEnabled);
		}

		// IPSec/XAuthName
		if (ipSecXAuthName != null) {
			addIpSecDict = true;
			ipSecDict.put(Vpn.KEY_IPSEC_XAUTHNAME, ipSecXAuthName);
		}

		// IPSec/XAuthPasswordEncryption
		if (ipSecXAuthPasswordEncryption != null) {
			addIpSecDict = true;
			ipSecDict.put(Vpn.KEY_IPSEC_XAUTHPASSWORDENCRYPTION, ipSecXAuthPasswordEncryption);
		}

        // IPSec/PayloadCertificateUUID
        if (ipSecPayloadCertificateUUID != null) {
            addIpSecDict = true;
            ipSecDict.put(Vpn.KEY_IPSEC_PAYLOADCERTIFICATEUUID, ipSecPayloadCertificateUUID);
        }

		// IPSec/PromptForVPNPIN
		if(ipSecPromptForVpnPin != null) {
			addIpSecDict = true;
			ipSecDict.put(Vpn.KEY_IPSEC_PROMPTFORVPNPIN, ipSecPromptForVpnPin);
		}

		// IPSec/OnDemandEnabled
		if (ipSecOnDemandEnabled != null) {
			// A value of -1 means the key is not written. For example, setIpSecOnDemandEnabled(-1)
			// with no other IPSec field leaves IPSec out, while 1 writes OnDemandEnabled and
			// forces the IPSec dictionary in.
			if(getIpSecOnDemandEnabled() != -1) {
				addIpSecDict = true;
				ipSecDict.put(Vpn.KEY_IPSEC_ONDEMANDENABLED, ipSecOnDemandEnabled);
			}
		}

		// finally add ipSecDict
        if (addIpSecDict) {
            // Attached only if at least one key passed the checks above.
            dict.put(Vpn.KEY_IPSEC, ipSecDict);
        }

		// Proxies dict, always added
		final NSDictionary proxiesDict = new NSDictionary();
		// Always present, even when every proxy field is null or -1.
		dict.put(Vpn.KEY_PROXIES, proxiesDict);

		// Proxies/ProxyAutoConfigEnable
		if (proxiesProxyAutoConfigEnable != null) {
			// The value is unboxed before the comparison. The outer null check keeps this safe,
			// because an unset field would otherwise unbox a null Integer.
			if(getProxiesProxyAutoConfigEnable() != -1) {
				proxiesDict.put(Vpn.KEY_PROXIES_PROXYAUTOCONFIGENABLE, proxiesProxyAutoConfigEnable);
			}
		}

		// Proxies/ProxyAutoConfigURLString
		if (proxiesProxyAutoConfigURLString != null) {
			// String proxy fields have no sentinel; only null keeps them out, so an empty string
			// is still written.
			proxiesDict.put(Vpn.KEY_PROXIES_PROXYAUTOCONFIGURLSTRING, proxiesProxyAutoConfigURLString);
		}

		// Proxies/HTTPEnable
		if (proxiesHttpEnable != null) {
			if(getProxiesHttpEnable() != -1) {
				proxiesDict.put(Vpn.KEY_PROXIES_HTTPENABLE, proxiesHttpEnable);
			}
		}

		// Proxies/HTTPPort
		if (proxiesHttpPort != null) {
			// For example, HTTPEnable 1 with HTTPPort 8080 writes both keys. With HTTPPort set to
			// -1, only HTTPEnable is written, and Proxies stays.
			if(getProxiesHttpPort() != -1) {
				proxiesDict.put(Vpn.KEY_PROXIES_HTTPPORT, proxiesHttpPort);
			}
		}

		// Proxies/HTTPProxy
		if (proxiesHttpProxy != null) {
			proxiesDict.put(Vpn.KEY_PROXIES_HTTPPROXY, proxiesHttpProxy);
		}

		// Proxies/HTTPProxyPassword
		if (proxiesHttpProxyPassword != null) {
			proxiesDict.put(Vpn.KEY_PROXIES_HTTPPROXYPASSWORD, proxiesHttpProxyPassword);
		}

		// Proxies/HTTPProxyUsername
		if (proxiesHttpProxyUsername != null) {
			proxiesDict.put(Vpn.KEY_PROXIES_HTTPPROXYUSERNAME, proxiesHttpProxyUsername);
		}

		// Proxies/HTTPSEnable
		if (proxiesHttpsEnable != null) {
			if(getProxiesHttpsEnable() != -1) {
				proxiesDict.put(Vpn.KEY_PROXIES_HTTPSENABLE, proxiesHttpsEnable);
			}
		}

		// Proxies/HTTPSPort
		if (proxiesHttpsPort != null) {
			if(getProxiesHttpsPort() != -1) {
				proxiesDict.put(Vpn.KEY_PROXIES_HTTPSPORT, proxiesHttpsPort);
			}
		}

		// Proxies/HTTPSProxy
		if (proxiesHttpsProxy != null) {
			proxiesDict.put(Vpn.KEY_PROXIES_HTTPSPROXY, proxiesHttpsProxy);
		}

		// VendorConfig dict
		final NSDictionary vendorConfigDict = new NSDictionary();
		boolean addVendorConfigDict = false;

		// VendorConfig/Group
		if (vendorConfigGroup != null) {
			// A group alone is enough to request VendorConfig, but the subtype checks further down
			// can still suppress it.
			vendorConfigDict.put(Vpn.KEY_VENDORCONFIG_GROUP, vendorConfigGroup);
			addVendorConfigDict = true;
		}

		// custom parameters
        if (vendorConfigCustom != null && vendorConfigCustom.count() > 0) {
            final String[] allKeys = vendorConfigCustom.allKeys();
            for (String key : allKeys) {
                final NSObject value = vendorConfigCustom.objectForKey(key);
                vendorConfigDict.put(key, value);
            }
            addVendorConfigDict = true;
        }

		// finally add vendorConfig dict

		// VendorConfig is always included for custom VPN apps,
		// i.e. neither a known VPN app nor VPN IPSec
		if (!isKnownVpnSubType(getVpnSubType()) &&
				!VALUE_VPNTYPE_IPSEC.equals(getVpnType())) {
			// For example, type VPN with an unlisted subtype such as com.example.app forces
			// VendorConfig even when it would be empty. With type IPSec, the same subtype gets
			// VendorConfig only if a group or custom entry exists. Under the custom description,
			// every subtype takes this branch unless the type is IPSec.
			addVendorConfigDict = true;
		}

		// always include vendor config for F5 and checkpoint
		if (vpnSubType != null) {
			// Nothing is written when vpnSubType is null, even if a group or custom entries exist.
			// The two subtypes named here always get VendorConfig, possibly empty. Other known
			// subtypes get it only when a group or custom entry set the flag.
			if (addVendorConfigDict || VALUE_VPNSUBTYPE_F5.equals(vpnSubType.toString()) ||
					VALUE_VPNSUBTYPE_CHECKPOINT.equals(vpnSubType.toString())) {
				dict.put(Vpn.KEY_VENDORCONFIG, vendorConfigDict);
			}
		}

		return dict;
	}

	/**
	 * @param attribute
	 *            the UserDefinedName to set
	 */
	private void setUserDefinedName(final NSString attribute) {
		// Used by initFromDict. It stores the parsed object as it is, null included, so an absent
		// key clears the field.
		this.userDefinedName = attribute;
	}

	/**
	 * @param attribute
	 *            the UserDefinedName to set
	 */
	public void setUserDefinedName(final String attribute) {
		// The String overload wraps a non-null value in a new NSString, and null clears the field
		// so toDict omits the key. The other String setters below follow this pattern, except
		// setIpSecSharedSecret, which stores bytes.
		if (attribute == null) {
			this.userDefinedName = null;
		} else {
			this.userDefinedName = new NSString(attribute);
		}
	}

	/**
	 * @return the UserDefinedName
	 */
	public String getUserDefinedName() {
		if (this.userDefinedName != null) {
			// Unwraps through NSString.toString to the plain text, and returns null when the field
			// is unset.
			return this.userDefinedName.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the VPNType to set
	 */
	private void setVpnType(final NSString attribute) {
		this.vpnType = attribute;
	}

	/**
	 * @param attribute
	 *            the VPNType to set
	 */
	public void setVpnType(final String attribute) {
		if (attribute == null) {
			this.vpnType = null;
		} else {
			this.vpnType = new NSString(attribute);
		}
	}

	/**
	 * @return the VPNType
	 */
	public String getVpnType() {
		if (this.vpnType != null) {
			return this.vpnType.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the VPNSubType to set
	 */
	private void setVpnSubType(final NSString attribute) {
		this.vpnSubType = attribute;
	}

	/**
	 * @param attribute
	 *            the VPNSubType to set
	 */
	public void setVpnSubType(final String attribute) {
		if (attribute == null) {
			this.vpnSubType = null;
		} else {
			// Changing the subtype later changes the result of isKnownVpnSubType, and with it the
			// VendorConfig rules toDict applies. Group and custom entries already stored are kept
			// as they are.
			this.vpnSubType = new NSString(attribute);
		}
	}

	/**
	 * @return the VPNSubType
	 */
	public String getVpnSubType() {
		if (this.vpnSubType != null) {
			return this.vpnSubType.toString();
		}
		return null;
	}

	/**
	 * @return the VpnProviderType
	 */
	public String getVpnProviderType() {
		if (this.vpnProviderType != null) {
			return this.vpnProviderType.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the VPNProviderType to set
	 */
	private void setVpnProviderType(final NSString attribute) {
		this.vpnProviderType = attribute;
	}

	/**
	 * @param attribute
	 *            the VPNProviderType to set
	 */
	public void setVpnProviderType(final String attribute) {
		if (attribute == null) {
			this.vpnProviderType = null;
		} else {
			this.vpnProviderType = new NSString(attribute);
		}
	}
	/**
	 * @param attribute
	 *            the VpnAuthName to set
	 */
	private void setVpnAuthName(final NSString attribute) {
		this.vpnAuthName = attribute;
	}

	/**
	 * @param attribute
	 *            the VpnAuthName to set
	 */
	public void setVpnAuthName(final String attribute) {
		if (attribute == null) {
			this.vpnAuthName = null;
		} else {
			this.vpnAuthName = new NSString(attribute);
		}
	}

	/**
	 * @return the VpnAuthName
	 */
	public String getVpnAuthName() {
		if (this.vpnAuthName != null) {
			return this.vpnAuthName.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the VpnAuthPassword to set
	 */
	private void setVpnAuthPassword(final NSString attribute) {
		this.vpnAuthPassword = attribute;
	}

	/**
	 * @param attribute
	 *            the VpnAuthPassword to set
	 */
	public void setVpnAuthPassword(final String attribute) {
		if (attribute == null) {
			this.vpnAuthPassword = null;
		} else {
			// The password is kept as a plain NSString and written to VPN/AuthPassword as is.
			this.vpnAuthPassword = new NSString(attribute);
		}
	}

	/**
	 * @return the VpnAuthPassword
	 */
	public String getVpnAuthPassword() {
		if (this.vpnAuthPassword != null) {
			return this.vpnAuthPassword.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the VpnAuthenticationMethod to set
	 */
	private void setVpnAuthenticationMethod(final NSString attribute) {
		this.vpnAuthenticationMethod = attribute;
	}

	/**
	 * @param attribute
	 *            the VpnAuthenticationMethod to set
	 */
	public void setVpnAuthenticationMethod(final String attribute) {
		if (attribute == null) {
			this.vpnAuthenticationMethod = null;
		} else {
			this.vpnAuthenticationMethod = new NSString(attribute);
		}
	}

	/**
	 * @return the VpnAuthenticationMethod
	 */
	public String getVpnAuthenticationMethod() {
		if (this.vpnAuthenticationMethod != null) {
			return this.vpnAuthenticationMethod.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the VpnRemoteAddress to set
	 */
	private void setVpnRemoteAddress(final NSString attribute) {
		this.vpnRemoteAddress = attribute;
	}

	/**
	 * @param attribute
	 *            the VpnRemoteAddress to set
	 */
	public void setVpnRemoteAddress(final String attribute) {
		if (attribute == null) {
			this.vpnRemoteAddress = null;
		} else {
			this.vpnRemoteAddress = new NSString(attribute);
		}
	}

	/**
	 * @return the VpnRemoteAddress
	 */
	public String getVpnRemoteAddress() {
		if (this.vpnRemoteAddress != null) {
			return this.vpnRemoteAddress.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpV4OverridePrimary to set
	 */
	private void setIpV4OverridePrimary(final NSNumber attribute) {
		this.ipV4OverridePrimary = attribute;
	}

	/**
	 * @param attribute
	 *            the IpV4OverridePrimary to set
	 */
	public void setIpV4OverridePrimary(final int attribute) {
		// Takes a primitive, so this setter cannot clear the field. Unlike the proxy numbers, -1
		// is written to the output.
		this.ipV4OverridePrimary = new NSNumber(attribute);
	}

	/**
	 * @return the IpV4OverridePrimary
	 */
	public Integer getIpV4OverridePrimary() {
		if (this.ipV4OverridePrimary != null) {
			// Unboxes through intValue, and returns null rather than a default when the field is
			// unset.
			return this.ipV4OverridePrimary.intValue();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecAuthenticationMethod to set
	 */
	private void setIpSecAuthenticationMethod(final NSString attribute) {
		this.ipSecAuthenticationMethod = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecAuthenticationMethod to set
	 */
	public void setIpSecAuthenticationMethod(final String attribute) {
		if (attribute == null) {
			this.ipSecAuthenticationMethod = null;
		} else {
			this.ipSecAuthenticationMethod = new NSString(attribute);
		}
	}

	/**
	 * @return the IpSecAuthenticationMethod
	 */
	public String getIpSecAuthenticationMethod() {
		if (this.ipSecAuthenticationMethod != null) {
			return this.ipSecAuthenticationMethod.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecLocalIdentifier to set
	 */
	private void setIpSecLocalIdentifier(final NSString attribute) {
		this.ipSecLocalIdentifier = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecLocalIdentifier to set
	 */
	public void setIpSecLocalIdentifier(final String attribute) {
		if (attribute == null) {
			this.ipSecLocalIdentifier = null;
		} else {
			this.ipSecLocalIdentifier = new NSString(attribute);
		}
	}

	/**
	 * @return the IpSecLocalIdentifier
	 */
	public String getIpSecLocalIdentifier() {
		if (this.ipSecLocalIdentifier != null) {
			return this.ipSecLocalIdentifier.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecLocalIdentifierType to set
	 */
	private void setIpSecLocalIdentifierType(final NSString attribute) {
		this.ipSecLocalIdentifierType = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecLocalIdentifierType to set
	 */
	public void setIpSecLocalIdentifierType(final String attribute) {
		if (attribute == null) {
			this.ipSecLocalIdentifierType = null;
		} else {
			this.ipSecLocalIdentifierType = new NSString(attribute);
		}
	}

	/**
	 * @return the IpSecLocalIdentifierType
	 */
	public String getIpSecLocalIdentifierType() {
		if (this.ipSecLocalIdentifierType != null) {
			return this.ipSecLocalIdentifierType.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecRemoteAddress to set
	 */
	private void setIpSecRemoteAddress(final NSString attribute) {
		this.ipSecRemoteAddress = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecRemoteAddress to set
	 */
	public void setIpSecRemoteAddress(final String attribute) {
		if (attribute == null) {
			this.ipSecRemoteAddress = null;
		} else {
			this.ipSecRemoteAddress = new NSString(attribute);
		}
	}

	/**
	 * @return the IpSecRemoteAddress
	 */
	public String getIpSecRemoteAddress() {
		if (this.ipSecRemoteAddress != null) {
			return this.ipSecRemoteAddress.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecSharedSecret to set
	 */
	private void setIpSecSharedSecret(final NSData attribute) {
		this.ipSecSharedSecret = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecSharedSecret to set
	 * @throws IOException
	 */
	public void setIpSecSharedSecret(final String attribute) throws IOException {
		if (attribute == null) {
			this.ipSecSharedSecret = null;
		} else {
			// Stores the UTF-8 bytes of the text, so toDict writes a plist data value for
			// SharedSecret, not a string.
			this.ipSecSharedSecret = new NSData(
					attribute.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * @return the IpSecSharedSecret
	 */
	public String getIpSecSharedSecret() {
		// Round trip example: "abc" is stored as the bytes 61 62 63, getBase64EncodedData gives
		// YWJj, and decoding yields "abc" again. Bytes from a parsed plist that are not valid
		// UTF-8 come back with replacement characters.
		if (this.ipSecSharedSecret != null) {
			// decode the base64 form of the stored bytes back to the secret text
			return new String(Base64.decodeBase64(this.ipSecSharedSecret.getBase64EncodedData()), StandardCharsets.UTF_8);
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecXAuthEnabled to set
	 */
	private void setIpSecXAuthEnabled(final NSNumber attribute) {
		this.ipSecXAuthEnabled = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecXAuthEnabled to set
	 */
	public void setIpSecXAuthEnabled(final Integer attribute) {
		if (attribute != null) {
			// Unlike the int setters, passing null here clears the field so toDict leaves
			// XAuthEnabled out.
			this.ipSecXAuthEnabled = new NSNumber(attribute.intValue());
		} else {
			this.ipSecXAuthEnabled = null;
		}
	}

	/**
	 * @return the IpSecXAuthEnabled
	 */
	public Integer getIpSecXAuthEnabled() {
		if (this.ipSecXAuthEnabled != null) {
			return this.ipSecXAuthEnabled.intValue();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecXAuthName to set
	 */
	private void setIpSecXAuthName(final NSString attribute) {
		this.ipSecXAuthName = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecXAuthName to set
	 */
	public void setIpSecXAuthName(final String attribute) {
		if (attribute == null) {
			this.ipSecXAuthName = null;
		} else {
			this.ipSecXAuthName = new NSString(attribute);
		}
	}

	/**
	 * @return the IpSecXAuthName
	 */
	public String getIpSecXAuthName() {
		if (this.ipSecXAuthName != null) {
			return this.ipSecXAuthName.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecXAuthPasswordEncryption to set
	 */
	private void setIpSecXAuthPasswordEncryption(final NSString attribute) {
		this.ipSecXAuthPasswordEncryption = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecXAuthPasswordEncryption to set
	 */
	public void setIpSecXAuthPasswordEncryption(final String attribute) {
		if (attribute == null) {
			this.ipSecXAuthPasswordEncryption = null;
		} else {
			this.ipSecXAuthPasswordEncryption = new NSString(attribute);
		}
	}

	/**
	 * @return the IpSecXAuthPasswordEncryption
	 */
	public String getIpSecXAuthPasswordEncryption() {
		if (this.ipSecXAuthPasswordEncryption != null) {
			return this.ipSecXAuthPasswordEncryption.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesProxyAutoConfigEnable to set
	 */
	private void setProxiesProxyAutoConfigEnable(final NSNumber attribute) {
		this.proxiesProxyAutoConfigEnable = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesProxyAutoConfigEnable to set
	 */
	public void setProxiesProxyAutoConfigEnable(final int attribute) {
		// Passing -1 is the only way to keep ProxyAutoConfigEnable out of the output once a value
		// is set, since the field cannot be reset to null.
		this.proxiesProxyAutoConfigEnable = new NSNumber(attribute);
	}

	/**
	 * @return the ProxiesProxyAutoConfigEnable
	 */
	public Integer getProxiesProxyAutoConfigEnable() {
		if (this.proxiesProxyAutoConfigEnable != null) {
			return this.proxiesProxyAutoConfigEnable.intValue();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesProxyAutoConfigURLString to set
	 */
	private void setProxiesProxyAutoConfigURLString(final NSString attribute) {
		this.proxiesProxyAutoConfigURLString = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesProxyAutoConfigURLString to set
	 */
	public void setProxiesProxyAutoConfigURLString(final String attribute) {
		if (attribute == null) {
			this.proxiesProxyAutoConfigURLString = null;
		} else {
			this.proxiesProxyAutoConfigURLString = new NSString(attribute);
		}
	}

	/**
	 * @return the ProxiesProxyAutoConfigURLString
	 */
	public String getProxiesProxyAutoConfigURLString() {
		if (this.proxiesProxyAutoConfigURLString != null) {
			return this.proxiesProxyAutoConfigURLString.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpEnable to set
	 */
	private void setProxiesHttpEnable(final NSNumber attribute) {
		this.proxiesHttpEnable = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpEnable to set
	 */
	public void setProxiesHttpEnable(final int attribute) {
		this.proxiesHttpEnable = new NSNumber(attribute);
	}

	/**
	 * @return the ProxiesHttpEnable
	 */
	public Integer getProxiesHttpEnable() {
		if (this.proxiesHttpEnable != null) {
			return this.proxiesHttpEnable.intValue();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpPort to set
	 */
	private void setProxiesHttpPort(final NSNumber attribute) {
		this.proxiesHttpPort = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpPort to set
	 */
	public void setProxiesHttpPort(final int attribute) {
		// For example, setProxiesHttpPort(8080) writes HTTPPort 8080, while setProxiesHttpPort(-1)
		// keeps HTTPPort out but Proxies stays in.
		this.proxiesHttpPort = new NSNumber(attribute);
	}

	/**
	 * @return the ProxiesHttpPort
	 */
	public Integer getProxiesHttpPort() {
		if (this.proxiesHttpPort != null) {
			return this.proxiesHttpPort.intValue();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpProxy to set
	 */
	private void setProxiesHttpProxy(final NSString attribute) {
		this.proxiesHttpProxy = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpProxy to set
	 */
	public void setProxiesHttpProxy(final String attribute) {
		if (attribute == null) {
			this.proxiesHttpProxy = null;
		} else {
			this.proxiesHttpProxy = new NSString(attribute);
		}
	}

	/**
	 * @return the ProxiesHttpProxy
	 */
	public String getProxiesHttpProxy() {
		if (this.proxiesHttpProxy != null) {
			return this.proxiesHttpProxy.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpProxyPassword to set
	 */
	private void setProxiesHttpProxyPassword(final NSString attribute) {
		this.proxiesHttpProxyPassword = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpProxyPassword to set
	 */
	public void setProxiesHttpProxyPassword(final String attribute) {
		if (attribute == null) {
			this.proxiesHttpProxyPassword = null;
		} else {
			this.proxiesHttpProxyPassword = new NSString(attribute);
		}
	}

	/**
	 * @return the ProxiesHttpProxyPassword
	 */
	public String getProxiesHttpProxyPassword() {
		if (this.proxiesHttpProxyPassword != null) {
			return this.proxiesHttpProxyPassword.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpProxyUsername to set
	 */
	private void setProxiesHttpProxyUsername(final NSString attribute) {
		this.proxiesHttpProxyUsername = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpProxyUsername to set
	 */
	public void setProxiesHttpProxyUsername(final String attribute) {
		if (attribute == null) {
			this.proxiesHttpProxyUsername = null;
		} else {
			this.proxiesHttpProxyUsername = new NSString(attribute);
		}
	}

	/**
	 * @return the ProxiesHttpProxyUsername
	 */
	public String getProxiesHttpProxyUsername() {
		if (this.proxiesHttpProxyUsername != null) {
			return this.proxiesHttpProxyUsername.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpsEnable to set
	 */
	private void setProxiesHttpsEnable(final NSNumber attribute) {
		this.proxiesHttpsEnable = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpsEnable to set
	 */
	public void setProxiesHttpsEnable(final int attribute) {
		this.proxiesHttpsEnable = new NSNumber(attribute);
	}

	/**
	 * @return the ProxiesHttpsEnable
	 */
	public Integer getProxiesHttpsEnable() {
		if (this.proxiesHttpsEnable != null) {
			return this.proxiesHttpsEnable.intValue();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpsPort to set
	 */
	private void setProxiesHttpsPort(final NSNumber attribute) {
		this.proxiesHttpsPort = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpsPort to set
	 */
	public void setProxiesHttpsPort(final int attribute) {
		// The same -1 rule applies to HTTPSPort; other negative numbers or numbers out of port
		// range are written unchanged.
		this.proxiesHttpsPort = new NSNumber(attribute);
	}

	/**
	 * @return the ProxiesHttpsPort
	 */
	public Integer getProxiesHttpsPort() {
		if (this.proxiesHttpsPort != null) {
			return this.proxiesHttpsPort.intValue();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpsProxy to set
	 */
	private void setProxiesHttpsProxy(final NSString attribute) {
		this.proxiesHttpsProxy = attribute;
	}

	/**
	 * @param attribute
	 *            the ProxiesHttpsProxy to set
	 */
	public void setProxiesHttpsProxy(final String attribute) {
		if (attribute == null) {
			this.proxiesHttpsProxy = null;
		} else {
			this.proxiesHttpsProxy = new NSString(attribute);
		}
	}

	/**
	 * @return the ProxiesHttpsProxy
	 */
	public String getProxiesHttpsProxy() {
		if (this.proxiesHttpsProxy != null) {
			return this.proxiesHttpsProxy.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the VendorConfigGroup to set
	 */
	private void setVendorConfigGroup(final NSString attribute) {
		this.vendorConfigGroup = attribute;
	}

	/**
	 * @param attribute
	 *            the VendorConfigGroup to set
	 */
	public void setVendorConfigGroup(final String attribute) {
		if (attribute == null) {
			this.vendorConfigGroup = null;
		} else {
			// Setting a group does not by itself ensure VendorConfig is written. toDict also needs
			// a non-null subtype.
			this.vendorConfigGroup = new NSString(attribute);
		}
	}

	/**
	 * @return the VendorConfigGroup
	 */
	public String getVendorConfigGroup() {
		if (this.vendorConfigGroup != null) {
			return this.vendorConfigGroup.toString();
		}
		return null;
	}

    /**
     * @param attribute
     *            the VpnPayloadCertificateUUID to set
     */
    private void setVpnPayloadCertificateUUID(final NSString attribute) {
        this.vpnPayloadCertificateUUID = attribute;
    }

    /**
     * @param attribute
     *            the VpnPayloadCertificateUUID to set
     */
    public void setVpnPayloadCertificateUUID(final String attribute) {
        if (attribute == null) {
            this.vpnPayloadCertificateUUID = null;
        } else {
            this.vpnPayloadCertificateUUID = new NSString(attribute);
        }
    }

    /**
     * @return the VpnPayloadCertificateUUID
     */
    public String getVpnPayloadCertificateUUID() {
        if (this.vpnPayloadCertificateUUID != null) {
            return this.vpnPayloadCertificateUUID.toString();
        }
        return null;
    }

	/**
	 * @param attribute
	 *            the VpnAuthPasswordEncryption to set
	 */
	private void setVpnAuthPasswordEncryption(NSString attribute) {
		this.vpnAuthPasswordEncryption = attribute;
	}

	/**
	 * @param attribute
	 *            the VpnAuthPasswordEncryption to set
	 */
	public void setVpnAuthPasswordEncryption(String attribute) {
		if (attribute == null) {
			this.vpnAuthPasswordEncryption = null;
		} else {
			this.vpnAuthPasswordEncryption = new NSString(attribute);
		}
	}

	/**
	 * @return the VpnAuthPasswordEncryption
	 */
	public String getVpnAuthPasswordEncryption() {
		if (this.vpnAuthPasswordEncryption != null) {
			return this.vpnAuthPasswordEncryption.toString();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecOnDemandEnabled to set
	 */
	private void setIpSecOnDemandEnabled(final NSNumber attribute) {
		this.ipSecOnDemandEnabled = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecOnDemandEnabled to set
	 */
	public void setIpSecOnDemandEnabled(final Integer attribute) {
		if (attribute != null) {
			// Accepts -1 as well. Such a value stays in the field, but toDict neither writes
			// OnDemandEnabled nor counts it toward including IPSec.
			this.ipSecOnDemandEnabled = new NSNumber(attribute.intValue());
		} else {
			this.ipSecOnDemandEnabled = null;
		}
	}

	/**
	 * @return the IpSecOnDemandEnabled
	 */
	public Integer getIpSecOnDemandEnabled() {
		if (this.ipSecOnDemandEnabled != null) {
			return this.ipSecOnDemandEnabled.intValue();
		}
		return null;
	}

	/**
	 * @param attribute
	 *            the IpSecPromptForVpnPin to set
	 */
	private void setIpSecPromptForVpnPin(final NSNumber attribute) {
		this.ipSecPromptForVpnPin = attribute;
	}

	/**
	 * @param attribute
	 *            the IpSecPromptForVpnPin to set
	 */
	public void setIpSecPromptForVpnPin(final Boolean attribute) {
		if (attribute != null) {
			// Stores a boolean plist number, so the written PromptForVPNPIN is a true or false
			// value rather than 0 or 1.
			this.ipSecPromptForVpnPin = new NSNumber(attribute.booleanValue());
		} else {
			this.ipSecPromptForVpnPin = null;
		}
	}

	/**
	 * @return the IpSecPromptForVpnPin
	 */
	public Boolean getIpSecPromptForVpnPin() {
		if (this.ipSecPromptForVpnPin != null) {
			// Unwraps through boolValue, and returns null when no value was set or read.
			return this.ipSecPromptForVpnPin.boolValue();
		}
		return null;
	}

    /**
     * @param attribute
     *            the IpSecPayloadCertificateUUID to set
     */
    private void setIpSecPayloadCertificateUUID(final NSString attribute) {
        this.ipSecPayloadCertificateUUID = attribute;
    }

    /**
     * @param attribute
     *            the IpSecPayloadCertificateUUID to set
     */
    public void setIpSecPayloadCertificateUUID(final String attribute) {
        if (attribute == null) {
            this.ipSecPayloadCertificateUUID = null;
        } else {
            this.ipSecPayloadCertificateUUID = new NSString(attribute);
        }
    }

    /**
     * @return the IpSecPayloadCertificateUUID
     */
    public String getIpSecPayloadCertificateUUID() {
        if (this.ipSecPayloadCertificateUUID != null) {
            return this.ipSecPayloadCertificateUUID.toString();
        }
        return null;
    }

	/**
	 * @return the VendorConfigCustomParams
	 */
	public Map<String, String> getVendorConfigCustomParams() {
		// Returns null when no custom map exists. Otherwise it returns a new HashMap, so changes
		// to the result do not reach this object.
		if(vendorConfigCustom == null) {
			return null;
		}
		Map<String, String> result = new HashMap<>();
		final String[] allKeys = vendorConfigCustom.allKeys();
		for (String key : allKeys) {
			final NSObject value = vendorConfigCustom.objectForKey(key);
			if(value != null) {
				// Entries with a null value are skipped. A value that is not a string, such as a
				// number or nested dictionary from a parsed plist, becomes its toString text here.
				result.put(key, value.toString());
			}
		}
		return result;
	}

	/**
	 * @param attribute
	 *            the VendorConfigCustomParams to set
	 */
	public void setVendorConfigCustomParams(final Map<String, String> attribute) {
		// MapUtils.isEmpty is true for both null and an empty map. Either clears the custom
		// entries, so toDict then writes none.
		if (MapUtils.isEmpty(attribute)) {
			vendorConfigCustom = null;
		} else {
			// Replaces the whole custom map rather than merging into it, unlike initFromDict.
			// Entries with a null value are skipped, so a map whose values are all null leaves an
			// empty dictionary that toDict ignores and the getter returns as an empty map.
			vendorConfigCustom = new NSDictionary();
			Set<Map.Entry<String, String>> entrySet = attribute.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				if (entry.getValue() != null) {
					vendorConfigCustom.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}

    /**
     * @return a deep copy of this object.
     */
    public Vpn getClone() {
        // Copies by going through the plist form. The new instance starts from the constructor
        // defaults and is then given only what toDict wrote. Values toDict leaves out, such as
        // numbers equal to -1 in the filtered keys or a group under a null subtype, are not
        // carried over.
        NSDictionary dictionary = toDict();
        Vpn vpn = new Vpn();
        vpn.fromDict(dictionary);
        return vpn;
    }
}
