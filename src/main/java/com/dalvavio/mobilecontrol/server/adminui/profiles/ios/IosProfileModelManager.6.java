package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {
	private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

	/* PAGE VARIABLES */
	// main page
	protected MobileConfig mobileConfig;

	/* vpn page */
	// presented configuration
	protected PerAppVpn tmpPerAppVpn;

	private Vpn tmpVpn;

	private String vpnDeviceAuthentication;
	private boolean vpnUseHybridAuthentication;
	private boolean vpnRequestKey;
	private boolean ipV4OverridePrimary;

	// proxy data
	// type from selectOneMenu: None, Manual, Auto
	private String vpnProxy;
	// if Manual: From server specific:
	private String vpnProxyServer;
	private String vpnProxyPort;
	private String vpnProxyUsername;
	private String vpnProxyPassword;

	// if Auto: Specified by user:
	private String vpnProxyServerURL;

	private String vpnIdentifier;
	private List<VpnCustomSSLData> vpnCustomSSLData;

	private String vpnType;
	private boolean perAppVpnOnDemandEnabled;
	// these urls are stored newline separated
	private String perAppVpnCalendarDomains;
	private String perAppVpnContactsDomains;
	private String perAppVpnMailDomains;
	private String perAppVpnSafariDomains;

	private String perAppVpnProviderType;
	private String vpnProviderType;
	private String userDefinedName;

	/**
	 * Copies the page state into tmpVpn, clears the fields that don't belong to the chosen VPN
	 * type, applies the proxy settings, then adds or replaces the payload in mobileConfig. A
	 * certificate error returns before anything is stored, and the page stays open.
	 */
	public void onSaveVpn() {
		LOGGER.debug("onSaveVpn()");

		// first store global values
		if (ipV4OverridePrimary) {
			tmpVpn.setIpV4OverridePrimary(1);
		} else {
			tmpVpn.setIpV4OverridePrimary(0);
		}

		tmpVpn.setVpnProviderType(vpnProviderType);

		// check which vpn type has been choosen
		// Cisco Anyconnect with or wihout Apple plugin
		if ("com.cisco.anyconnect.applevpn.plugin".equals(vpnType) || "com.cisco.anyconnect".equals(vpnType)) {
			// check if a valid cert is chosen if
			// using cert auth in vpn config
			if ("Certificate".equals(tmpVpn.getVpnAuthenticationMethod()) && tmpVpn.getVpnPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
				return;
			}

			tmpVpn.setIpSecOnDemandEnabled(null);
			tmpVpn.setIpSecAuthenticationMethod(null);
			tmpVpn.setIpSecPayloadCertificateUUID(null);
			tmpVpn.setIpSecLocalIdentifierType(null);
			tmpVpn.setIpSecLocalIdentifier(null);
			tmpVpn.setIpSecRemoteAddress(null);
			tmpVpn.setIpSecXAuthEnabled(null);
			tmpVpn.setIpSecXAuthName(null);
			tmpVpn.setIpSecXAuthPasswordEncryption(null);
			tmpVpn.setVpnType("VPN");

			try {
				tmpVpn.setIpSecSharedSecret(null);
			} catch (IOException e) {
				LOGGER.warn("could not reset VPN password", e);
			}
			tmpVpn.setIpSecPromptForVpnPin(null);
			tmpVpn.setVpnSubType(vpnType);
			tmpVpn.setVpnType("VPN");
			tmpVpn.setVpnAuthPasswordEncryption("");
			tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

			// normal cisco anyconnect uses a packet tunnel provider
			if ("com.cisco.anyconnect".equals(vpnType)) {
				// This overrides the vpnProviderType set above for the Cisco packet-tunnel case
				// only. The Apple-plugin variant keeps the user's choice.
				tmpVpn.setVpnProviderType("packet-tunnel");
			}

		} else if ("com.f5.F5-Edge-Client.vpnplugin".equals(vpnType)) {
			// F5 IOS VPN

			if ("Certificate".equals(tmpVpn.getVpnAuthenticationMethod()) && tmpVpn.getVpnPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
				return;
			}
			tmpVpn.setIpSecOnDemandEnabled(null);
			tmpVpn.setIpSecAuthenticationMethod(null);
			tmpVpn.setIpSecPayloadCertificateUUID(null);
			tmpVpn.setIpSecLocalIdentifierType(null);
			tmpVpn.setIpSecLocalIdentifier(null);
			tmpVpn.setIpSecRemoteAddress(null);
			tmpVpn.setIpSecXAuthEnabled(null);
			tmpVpn.setIpSecXAuthName(null);
			tmpVpn.setIpSecXAuthPasswordEncryption(null);
			tmpVpn.setVpnSubType("com.f5.F5-Edge-Client.vpnplugin");
			tmpVpn.setVpnType("VPN");
			tmpVpn.setVpnAuthPasswordEncryption(null);
			tmpVpn.setVendorConfigGroup(null);
			tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

		} else if ("com.checkpoint.CheckPoint-VPN.vpnplugin".equals(vpnType)) {
			// Check Point VPN
			if ("Certificate".equals(tmpVpn.getVpnAuthenticationMethod()) && tmpVpn.getVpnPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
				return;
			}
			tmpVpn.setIpSecOnDemandEnabled(null);
			tmpVpn.setIpSecAuthenticationMethod(null);
			tmpVpn.setIpSecPayloadCertificateUUID(null);
			tmpVpn.setIpSecLocalIdentifierType(null);
			tmpVpn.setIpSecLocalIdentifier(null);
			tmpVpn.setIpSecRemoteAddress(null);
			tmpVpn.setIpSecXAuthEnabled(null);
			tmpVpn.setIpSecXAuthName(null);
			tmpVpn.setIpSecXAuthPasswordEncryption(null);
			tmpVpn.setVpnSubType("com.checkpoint.CheckPoint-VPN.vpnplugin");
			tmpVpn.setVpnType("VPN");
			tmpVpn.setVpnAuthPasswordEncryption(null);
			tmpVpn.setVendorConfigGroup(null);
			tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

		} else if ("IPSec".equals(vpnType)) {
			// IPSec vpn
			if ("Certificate".equals(tmpVpn.getVpnAuthenticationMethod()) && tmpVpn.getVpnPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
				return;
			}

			// The generic VPN auth fields are cleared here, after the certificate check has
			// already read them. The check must stay before this line.
			tmpVpn.setVpnAuthenticationMethod(null);
			tmpVpn.setVpnAuthPassword(null);
			tmpVpn.setVpnPayloadCertificateUUID(null);
			tmpVpn.setVendorConfigGroup(null);
			tmpVpn.setVpnSubType(null);
			tmpVpn.setVpnAuthPasswordEncryption(null);
			tmpVpn.setVpnProviderType(null);
			tmpVpn.setVpnType("IPSec");

			// shared secret was choosen
			if (vpnDeviceAuthentication != null && "0".equals(vpnDeviceAuthentication)) {
				// IPSec section
				tmpVpn.setIpSecOnDemandEnabled(-1);
				tmpVpn.setIpSecAuthenticationMethod("SharedSecret");
				tmpVpn.setIpSecPayloadCertificateUUID(null);
				tmpVpn.setIpSecLocalIdentifierType("KeyID");
				// use hybrid method if chosen
				if (vpnUseHybridAuthentication) {
					// The marker is appended to whatever identifier is already on the payload, so
					// every save with hybrid authentication on adds another "[hybrid]". If the
					// identifier is null, the result is "null[hybrid]".
					tmpVpn.setIpSecLocalIdentifier(tmpVpn.getIpSecLocalIdentifier() + "[hybrid]");
				}
			}

			// digital certificate was choosen
			if (vpnDeviceAuthentication != null && "1".equals(vpnDeviceAuthentication)) {
				// IPSec section
				// if the vpnSharedSecret is not there, we use the payload
				// certifcate UUID and the corresponding identifier
				try {
					tmpVpn.setIpSecSharedSecret(null);
				} catch (IOException e) {
					LOGGER.warn("could not set encode VPN password", e);
				}
				tmpVpn.setIpSecOnDemandEnabled(0);
				tmpVpn.setIpSecAuthenticationMethod("Certificate");
				tmpVpn.setIpSecLocalIdentifierType(null);
				tmpVpn.setIpSecLocalIdentifier(null);
			}
			tmpVpn.setIpSecXAuthEnabled(1);
			// The remote address and auth name move from the generic VPN fields into the IPSec
			// fields and the generic ones are cleared, so each value is held in only one section
			// of the payload.
			tmpVpn.setIpSecRemoteAddress(tmpVpn.getVpnRemoteAddress());
			tmpVpn.setVpnRemoteAddress(null);
			tmpVpn.setIpSecXAuthName(tmpVpn.getVpnAuthName());
			tmpVpn.setVpnAuthName(null);

			if (vpnRequestKey) {
				tmpVpn.setIpSecXAuthPasswordEncryption("Prompt");
			} else {
				tmpVpn.setIpSecXAuthPasswordEncryption(null);
			}

			tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

		} else if ("vpn_custom_ssl".equals(vpnType)) {
			// user selected to use a plugin for any SSL VPN
			// check if we have a certificate chosen if needed
			if ("Certificate".equals(tmpVpn.getVpnAuthenticationMethod()) && tmpVpn.getVpnPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
				return;
			}

			tmpVpn.setIpSecOnDemandEnabled(null);
			tmpVpn.setIpSecAuthenticationMethod(null);
			tmpVpn.setIpSecPayloadCertificateUUID(null);
			tmpVpn.setIpSecLocalIdentifierType(null);
			tmpVpn.setIpSecLocalIdentifier(null);
			tmpVpn.setIpSecRemoteAddress(null);
			tmpVpn.setIpSecXAuthEnabled(null);
			tmpVpn.setIpSecXAuthName(null);
			tmpVpn.setIpSecXAuthPasswordEncryption(null);
			tmpVpn.setVendorConfigGroup(null);

			// The subtype comes from the user-entered plugin identifier, not from vpnType.
			tmpVpn.setVpnSubType(vpnIdentifier);
			tmpVpn.setVpnType("VPN");
			tmpVpn.setVpnAuthPasswordEncryption(null);

			// convert list to map
			Map<String, String> customDataMap = new HashMap<>();
			// Each entry's key becomes a map key, so when two entries share a key the later one in
			// the list wins. The loop also fails with a NullPointerException if the list was never
			// set.
			for (VpnCustomSSLData data : vpnCustomSSLData) {
				customDataMap.put(data.getKey(), data.getValue());
			}
			tmpVpn.setVendorConfigCustomParams(customDataMap);
			tmpVpn.setPayloadDescription("Configures VPN settings (custom SSL), including authentication.");
		}

		// reset vpn proxy data
		tmpVpn.setProxiesProxyAutoConfigEnable(-1);
		tmpVpn.setProxiesProxyAutoConfigURLString(null);
		tmpVpn.setProxiesHttpEnable(-1);
		tmpVpn.setProxiesHttpsEnable(-1);
		tmpVpn.setProxiesHttpProxy(null);
		tmpVpn.setProxiesHttpsProxy(null);
		tmpVpn.setProxiesHttpPort(-1);
		tmpVpn.setProxiesHttpsPort(-1);
		tmpVpn.setProxiesHttpProxyPassword(null);
		tmpVpn.setProxiesHttpProxyUsername(null);

		// check whether proxy is used and set tmpVpnConfig values accordingly
		if ("Manual".equals(vpnProxy)) {
			// proxy type manual
			tmpVpn.setProxiesHttpEnable(1);
			tmpVpn.setProxiesHttpsEnable(1);
			tmpVpn.setProxiesHttpProxy(vpnProxyServer);
			tmpVpn.setProxiesHttpsProxy(vpnProxyServer);

			if (vpnProxyPort != null) {
				// Throws NumberFormatException for a non-numeric or empty port. By then the VPN
				// type fields are already written to tmpVpn and the payload is not yet stored. One
				// value feeds both the HTTP and HTTPS ports.
				tmpVpn.setProxiesHttpPort(Integer.parseInt(vpnProxyPort));
				tmpVpn.setProxiesHttpsPort(Integer.parseInt(vpnProxyPort));
			}

			tmpVpn.setProxiesHttpProxyPassword(vpnProxyPassword);
			tmpVpn.setProxiesHttpProxyUsername(vpnProxyUsername);
		} else if ("Auto".equals(vpnProxy)) {
			// proxy type auto
			tmpVpn.setProxiesProxyAutoConfigEnable(1);
			tmpVpn.setProxiesProxyAutoConfigURLString(vpnProxyServerURL);
		}

		// lookup the list of vpn payloads
		if (modifyPayload) {
			List<Vpn> vpnList = mobileConfig.getVpns();
			for (int i = 0; i < vpnList.size(); i++) {
				if (vpnList.get(i).getPayloadUUID().equals(tmpVpn.getPayloadUUID())) {
					// this is the vpn we are searching for
					vpnList.set(i, tmpVpn);
					break;
				}
			}
		} else {
			// add payload
			mobileConfig.addVpn(tmpVpn);
		}

		IosProfileUtils.setDescriptionForVpnConfig(tmpVpn);

		// recreate mobileConfig data
		mobileConfig.loadPayloads();
		// we have to check if we need to persist the
		// vpnAuthenticationPin
		IosProfileUtils.checkVpnPassword(tmpVpn, tmpVpn.getVpnAuthenticationMethod());

		// and now return to the main page
		changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
	}

	/**
	 * Same flow as onSaveVpn, applied to tmpPerAppVpn. It also enforces a connection name and
	 * turns the newline-separated domain fields into arrays. No IPSec branch exists here.
	 */
	public void onSavePerAppVpn() {
		LOGGER.debug("onSavePerAppVpn()");

		// first create a new per app vpn uuid, if necessary
		if (tmpPerAppVpn.getVpnUUID() == null) {
			// Only a missing UUID is generated, so an edited payload keeps its UUID. The generated
			// value is upper-cased, for example "3F2504E0-4F89-11D3-9A0C-0305E82C3301".
			tmpPerAppVpn.setVpnUUID(UUID.randomUUID().toString().toUpperCase());
		}

		// then user defined name (or connection name) is required
		if ("---".equals(userDefinedName)) {
			// we have a problem the user has to use another name for
			// its vpn configuration
			Utilities.addErrorToComponent("iosProfileForm:iosProfilePerAppVpnVpnUserDefinedName",
			        "config_appleiphone_editConfiguration_vpn_connectionName_equalsNothingSelected", FacesMessage.SEVERITY_ERROR);
			return;
		} else {
			// set it in tmpPerAppVpn
			tmpPerAppVpn.setUserDefinedName(userDefinedName);
		}

		// first store global values
		if (ipV4OverridePrimary) {
			tmpPerAppVpn.setIpV4OverridePrimary(1);
		} else {
			tmpPerAppVpn.setIpV4OverridePrimary(0);
		}

		// check which vpn type has been choosen
		// Cisco Anyconnect with or wihout Apple plugin
		if ("com.cisco.anyconnect.applevpn.plugin".equals(vpnType) || "com.cisco.anyconnect".equals(vpnType)) {
			// check if a valid cert is chosen if
			// using cert auth in vpn config
			if (isVpnPayloadCertificateUUIDInvalid()) {
				Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
				return;
			}

			tmpPerAppVpn.setIpSecOnDemandEnabled(null);
			tmpPerAppVpn.setIpSecAuthenticationMethod(null);
			tmpPerAppVpn.setIpSecPayloadCertificateUUID(null);
			tmpPerAppVpn.setIpSecLocalIdentifierType(null);
			tmpPerAppVpn.setIpSecLocalIdentifier(null);
			tmpPerAppVpn.setIpSecRemoteAddress(null);
			tmpPerAppVpn.setIpSecXAuthEnabled(null);
			tmpPerAppVpn.setIpSecXAuthName(null);
			tmpPerAppVpn.setIpSecXAuthPasswordEncryption(null);
			// This null is overwritten with "VPN" below.
			tmpPerAppVpn.setVpnType(null);

			try {
				tmpPerAppVpn.setIpSecSharedSecret(null);
			} catch (IOException e) {
				LOGGER.warn("could not reset VPN password", e);
			}
			tmpPerAppVpn.setIpSecPromptForVpnPin(null);
			tmpPerAppVpn.setVpnSubType(vpnType);
			tmpPerAppVpn.setVpnType("VPN");
			tmpPerAppVpn.setVpnAuthPasswordEncryption("");

			// On-demand is written only for authentication other than password. With password
			// authentication the flag keeps its earlier value.
			if (!"Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
				tmpPerAppVpn.setVpnOnDemandEnabled(perAppVpnOnDemandEnabled ? 1 : 0);
			}
			tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings, including authentication.");

			if ("com.cisco.anyconnect".equals(vpnType)) {
				tmpPerAppVpn.setVpnProviderType("packet-tunnel");
			} else {
				tmpPerAppVpn.setVpnProviderType(perAppVpnProviderType);
			}

		} else if ("com.f5.F5-Edge-Client.vpnplugin".equals(vpnType)) {
			// F5 IOS VPN
			if (isVpnPayloadCertificateUUIDInvalid()) {
				Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
				return;
			}
			configurePerAppVpnPayload("com.f5.F5-Edge-Client.vpnplugin");

		} else if ("com.checkpoint.CheckPoint-VPN.vpnplugin".equals(vpnType)) {
			// Check Point VPN
			if (isVpnPayloadCertificateUUIDInvalid()) {
				Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
				return;
			}
			configurePerAppVpnPayload("com.checkpoint.CheckPoint-VPN.vpnplugin");

		} else if ("vpn_custom_ssl".equals(vpnType)) {
			// user selected to use a plugin for any SSL VPN
			// check if we have a certificate chosen if needed
			if (isVpnPayloadCertificateUUIDInvalid()) {
				Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
				return;
			}
			configurePerAppVpnPayload(vpnIdentifier);
		}

		// reset vpn proxy data
		tmpPerAppVpn.setProxiesProxyAutoConfigEnable(-1);
		tmpPerAppVpn.setProxiesProxyAutoConfigURLString(null);
		tmpPerAppVpn.setProxiesHttpEnable(-1);
		tmpPerAppVpn.setProxiesHttpsEnable(-1);
		tmpPerAppVpn.setProxiesHttpProxy(null);
		tmpPerAppVpn.setProxiesHttpsProxy(null);
		tmpPerAppVpn.setProxiesHttpPort(-1);
		tmpPerAppVpn.setProxiesHttpsPort(-1);
		tmpPerAppVpn.setProxiesHttpProxyPassword(null);
		tmpPerAppVpn.setProxiesHttpProxyUsername(null);

		// check whether proxy is used and set tmpVpnConfig values accordingly
		if ("Manual".equals(vpnProxy)) {
			// proxy type manual
			tmpPerAppVpn.setProxiesHttpEnable(1);
			tmpPerAppVpn.setProxiesHttpsEnable(1);
			tmpPerAppVpn.setProxiesHttpProxy(vpnProxyServer);
			tmpPerAppVpn.setProxiesHttpsProxy(vpnProxyServer);

			if (vpnProxyPort != null) {
				tmpPerAppVpn.setProxiesHttpPort(Integer.parseInt(vpnProxyPort));
				tmpPerAppVpn.setProxiesHttpsPort(Integer.parseInt(vpnProxyPort));
			}

			tmpPerAppVpn.setProxiesHttpProxyPassword(vpnProxyPassword);
			tmpPerAppVpn.setProxiesHttpProxyUsername(vpnProxyUsername);
		} else if ("Auto".equals(vpnProxy)) {
			// proxy type auto
			tmpPerAppVpn.setProxiesProxyAutoConfigEnable(1);
			tmpPerAppVpn.setProxiesProxyAutoConfigURLString(vpnProxyServerURL);
		}

		// set app domains
		if (StringUtils.isEmpty(perAppVpnSafariDomains)) {
			tmpPerAppVpn.setSafariDomains(null);
		} else {
			// first clean the list
			setPerAppVpnSafariDomains(Utilities.cleanUrlList(perAppVpnSafariDomains));
			String[] safariDomains = perAppVpnSafariDomains.split("\n");
			tmpPerAppVpn.setSafariDomains(safariDomains);
		}

		if (StringUtils.isEmpty(perAppVpnCalendarDomains)) {
			tmpPerAppVpn.setCalendarDomains(null);
		} else {
			// first clean the list
			setPerAppVpnCalendarDomains(Utilities.cleanUrlList(perAppVpnCalendarDomains));
			String[] calendarDomains = perAppVpnCalendarDomains.split("\n");
			tmpPerAppVpn.setCalendarDomains(calendarDomains);
		}

		if (StringUtils.isEmpty(perAppVpnContactsDomains)) {
			tmpPerAppVpn.setContactsDomains(null);
		} else {
			// first clean the list
			setPerAppVpnContactsDomains(Utilities.cleanUrlList(perAppVpnContactsDomains));
			String[] contactsDomains = perAppVpnContactsDomains.split("\n");
			tmpPerAppVpn.setContactsDomains(contactsDomains);
		}

		if (StringUtils.isEmpty(perAppVpnMailDomains)) {
			tmpPerAppVpn.setMailDomains(null);
		} else {
			// first clean the list
			setPerAppVpnMailDomains(Utilities.cleanUrlList(perAppVpnMailDomains));
			String[] mailDomains = perAppVpnMailDomains.split("\n");
			tmpPerAppVpn.setMailDomains(mailDomains);
		}

		// lookup the list of payloads
		if (modifyPayload) {
			List<PerAppVpn> perAppVpnList = mobileConfig.getPerAppVpns();
			for (int i = 0; i < perAppVpnList.size(); i++) {
				if (perAppVpnList.get(i).getPayloadUUID().equals(tmpPerAppVpn.getPayloadUUID())) {
					// this is the vpn we are searching for
					perAppVpnList.set(i, tmpPerAppVpn);
					break;
				}
			}
		} else {
			// add payload
			mobileConfig.addPerAppVpn(tmpPerAppVpn);
		}

		IosProfileUtils.setDescriptionForPerAppVpnConfig(tmpPerAppVpn);

		// recreate mobileConfig data
		mobileConfig.loadPayloads();
		// we have to check if we need to persist the
		// vpnAuthenticationPin
		IosProfileUtils.checkVpnPassword(tmpPerAppVpn, tmpPerAppVpn.getVpnAuthenticationMethod());

		// and now return to the main page
		changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
	}

	/**
	 * True only when certificate authentication is chosen without a certificate UUID. It reads
	 * tmpPerAppVpn, not tmpVpn.
	 */
	protected boolean isVpnPayloadCertificateUUIDInvalid() {
		return ("Certificate".equals(tmpPerAppVpn.getVpnAuthenticationMethod())
		        && (tmpPerAppVpn.getVpnPayloadCertificateUUID() == null));
	}

}
