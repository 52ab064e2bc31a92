/*
 * Backs an admin form that edits one macOS VPN payload of a mobile config, keeping the form state
 * in fields and copying it to and from a MacOsVpn. init resets the form to defaults. prepareEdit
 * then reads an existing MacOsVpn into the form fields. onSave writes the form back, clears the
 * settings of the VPN kinds not chosen, and stores the payload in the config. On load the VPN kind
 * is recognized from the type, sub type and payload description, so the description texts onSave
 * writes are what a later prepareEdit matches. removeVpn deletes a payload from a config by its
 * UUID.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsVpn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

public class VpnPayload extends VpnBasePayload {

	private static Logger LOGGER = Logger.getLogger(VpnPayload.class);

	/**
	 * The payload being edited; prepareEdit and onSave change this object in place rather than
	 * working on a separate copy of its values.
	 */
	protected MacOsVpn tmpVpn;
	protected List<SelectItem> selectableVPNConnectionTypes;
	protected List<String> appVpnPayloadUuidsUsedByApp;
	/**
	 * Provider type chosen in the form; init sets app-proxy for a new payload, an IPSec load
	 * clears it, and onSave writes it on every save, with AnyConnect then overriding it.
	 */
	protected String vpnProviderType;


	/**
	 * Only stores the references; init must still be called to build the select items and reset
	 * the form.
	 */
	public VpnPayload(final MacOsMobileConfig mobileConfig, final MacOsVpn tmpVpn,
			final List<SelectItem> profileClientCertificates) {

		super(mobileConfig, profileClientCertificates);
		this.tmpVpn = tmpVpn;
	}


	@Override
	public void initSelectItems() {
		super.initSelectItems();
		// Adds the connection-type choices after super.initSelectItems has filled the base class
		// items.
		this.selectableVPNConnectionTypes = MacOsPolicyUtils.getSelectableVPNConnectionTypes();
	}


	/**
	 * Must run before prepareEdit, because prepareEdit appends custom SSL rows to the list created
	 * here; a second prepareEdit without init would duplicate them.
	 */
	public void init() {

		initSelectItems();

		this.vpnCustomSSLData = new ArrayList<>();
		this.vpnIdentifier = null;
		this.vpnType = null;
		// "0" means shared-secret device authentication and "1" certificate, as prepareEdit and
		// onSave read it.
		this.vpnDeviceAuthentication = "0";

		// With a payload, the defaults for a new one are set: AnyConnect, password authentication,
		// no proxy and the app-proxy provider type; this also writes the method into the payload
		// itself, not only into a form field.
		if (this.tmpVpn != null) {
			this.vpnType = "com.cisco.anyconnect";

			this.tmpVpn.setVpnAuthenticationMethod("Password");

			this.showProxyAutomatic = false;
			this.showProxyManually = false;

			this.vpnProxy = "None";
			vpnProxyServerURL = "";
			vpnProxyServer = "";
			vpnProxyPort = "";
			vpnProxyUsername = "";
			vpnProxyPassword = "";

			this.ipV4OverridePrimary = false;

			this.vpnProviderType = "app-proxy";
		}
	}


	/**
	 * Loads the values of the VPN into this payload for editing.
	 */
	public void prepareEdit() {
		// Requires tmpVpn to be non-null. Any non-zero stored value, for example 1, turns the flag
		// on.
		if (this.tmpVpn.getIpV4OverridePrimary() != null) {
			this.ipV4OverridePrimary =
					this.tmpVpn.getIpV4OverridePrimary().intValue() != 0;
		}

		// Stays None when neither proxy flag is 1; if both HTTP and auto-config are 1, the later
		// Auto check wins.
		this.vpnProxy = "None";

		if (this.tmpVpn.getProxiesHttpEnable() != null && this.tmpVpn.getProxiesHttpEnable().intValue() == 1) {
			this.vpnProxy = "Manual";

			this.vpnProxyUsername = this.tmpVpn.getProxiesHttpProxyUsername();
			this.vpnProxyPassword = this.tmpVpn.getProxiesHttpProxyPassword();
			this.vpnProxyServer = this.tmpVpn.getProxiesHttpProxy().toString();
			this.vpnProxyServer = this.tmpVpn.getProxiesHttpsProxy();
			if (this.tmpVpn.getProxiesHttpPort() != null) {
				// A stored port of -1, which onSave writes when no port is given, shows as an
				// empty field; a missing port leaves the previous field value.
				if (Integer.valueOf(-1).equals(this.tmpVpn.getProxiesHttpPort())) {
					this.vpnProxyPort = null;
				} else {
					this.vpnProxyPort = this.tmpVpn.getProxiesHttpPort().toString();
				}
			}
		}

		if (this.tmpVpn.getProxiesProxyAutoConfigEnable() != null && this.tmpVpn.getProxiesProxyAutoConfigEnable().intValue() == 1) {
			this.vpnProxy = "Auto";
			this.vpnProxyServerURL = this.tmpVpn.getProxiesProxyAutoConfigURLString();
		}

		//initialize the vpn options
		if ("IPSec".equals(this.tmpVpn.getVpnType())) {
			this.vpnType = "IPSec";
			this.vpnProviderType = null;

			// copy the ipSec settings into the generic VPN fields
			if (this.tmpVpn.getIpSecRemoteAddress() != null) {
				this.tmpVpn.setVpnRemoteAddress(this.tmpVpn.getIpSecRemoteAddress());
			}

			if (this.tmpVpn.getIpSecXAuthName() != null) {
				this.tmpVpn.setVpnAuthName(this.tmpVpn.getIpSecXAuthName());
			}

			if ("Certificate".equals(this.tmpVpn.getIpSecAuthenticationMethod())) {
				this.vpnDeviceAuthentication = "1";
			} else {
				this.vpnDeviceAuthentication = "0";
			}

			// check hybrid authentication
			if (this.tmpVpn.getIpSecLocalIdentifier() != null && this.tmpVpn.getIpSecLocalIdentifier().contains("[hybrid]")) {
				this.vpnUseHybridAuthentication = true;
				this.tmpVpn.setIpSecLocalIdentifier(this.tmpVpn.getIpSecLocalIdentifier().replace("[hybrid]", ""));
			}

			if (this.tmpVpn.getIpSecXAuthPasswordEncryption() != null
					&& this.tmpVpn.getIpSecXAuthPasswordEncryption().equals("Prompt")) {
				this.vpnRequestKey = true;
			}
		} else if (this.tmpVpn.getVpnSubType() != null) {
			this.vpnProviderType = this.tmpVpn.getVpnProviderType();

			// distinguish between AnyConnect, F5 VPN client, Check Point VPN and custom SSL
			// by the vpn sub type and the payload description
			boolean isAnyConnect = this.tmpVpn.getVpnSubType().equals("com.cisco.anyconnect.applevpn.plugin")
					|| this.tmpVpn.getVpnSubType().equals("com.cisco.anyconnect");

			// A kind is only recognized when the description equals the text onSave writes; if no
			// branch matches, vpnType stays as init left it. Both AnyConnect sub types are kept as
			// the form type.
			if (isAnyConnect &&
					"Configures VPN settings, including authentication."
							.equals(this.tmpVpn.getPayloadDescription())) {

				this.vpnType = this.tmpVpn.getVpnSubType();

				// Normalizes the method: anything other than "Password", including null, is
				// treated as certificate authentication.
				if (this.tmpVpn.getVpnAuthenticationMethod() != null &&
						"Password".equals(this.tmpVpn.getVpnAuthenticationMethod())) {
					this.tmpVpn.setVpnAuthenticationMethod("Password");
				} else {
					this.tmpVpn.setVpnAuthenticationMethod("Certificate");
				}

			} else if (this.tmpVpn.getVpnSubType().equals("com.f5.F5-Edge-Client.vpnplugin") &&
					"Configures VPN settings, including authentication."
							.equals(this.tmpVpn.getPayloadDescription())) {

				this.vpnType = "com.f5.F5-Edge-Client.vpnplugin";

				if (this.tmpVpn.getVpnAuthenticationMethod() != null &&
						"Password".equals(this.tmpVpn.getVpnAuthenticationMethod())) {
					this.tmpVpn.setVpnAuthenticationMethod("Password");
				} else {
					this.tmpVpn.setVpnAuthenticationMethod("Certificate");
				}

			} else if (this.tmpVpn.getVpnSubType().equals("com.checkpoint.CheckPoint-VPN.vpnplugin") &&
					"Configures VPN settings, including authentication."
							.equals(this.tmpVpn.getPayloadDescription())) {

				this.vpnType = "com.checkpoint.CheckPoint-VPN.vpnplugin";

				if (this.tmpVpn.getVpnAuthenticationMethod() != null &&
						"Password".equals(this.tmpVpn.getVpnAuthenticationMethod())) {
					this.tmpVpn.setVpnAuthenticationMethod("Password");
				} else {
					this.tmpVpn.setVpnAuthenticationMethod("Certificate");
				}
			} else if ("Configures VPN settings (custom SSL), including authentication."
					.equals(this.tmpVpn.getPayloadDescription())) {

				// Custom SSL is recognized by its description alone, so whatever sub type it has
				// becomes the identifier the form edits.
				this.vpnType = "vpn_custom_ssl";

				if (this.tmpVpn.getVpnAuthenticationMethod() != null &&
						"Password".equals(this.tmpVpn.getVpnAuthenticationMethod())) {
					this.tmpVpn.setVpnAuthenticationMethod("Password");
				} else {
					this.tmpVpn.setVpnAuthenticationMethod("Certificate");
				}

				if (this.tmpVpn.getVpnSubType() != null) {
					this.vpnIdentifier = this.tmpVpn.getVpnSubType();
				}

				// extract all custom SSL attributes
				if (this.tmpVpn.getVendorConfigCustomParams() != null) {
					// Each vendor parameter becomes one editable key/value row; sorting uses the
					// rows' own ordering.
					for (String key : this.tmpVpn.getVendorConfigCustomParams().keySet()) {
						MacOsVpnCustomSSLData data = new MacOsVpnCustomSSLData();
						data.setKey(key);
						data.setValue(this.tmpVpn.getVendorConfigCustomParams().get(key));
						this.vpnCustomSSLData.add(data);
					}

					// sort the table values
					Collections.sort(this.vpnCustomSSLData);
				}
			}
		}
	}


	/**
	 * Returns false with a certificate_required message when certificate authentication is chosen
	 * but no certificate is selected. The override flag and provider type are written before that
	 * check, so a false return leaves the payload partly updated.
	 */
	public boolean onSave(boolean modifyPayload) {
		LOGGER.debug("onSave()");

		// Stored as 1 or 0, which prepareEdit turns back into the boolean.
		this.tmpVpn.setIpV4OverridePrimary(this.ipV4OverridePrimary ? 1 : 0);

		this.tmpVpn.setVpnProviderType(this.vpnProviderType);

		// Each non-IPSec branch clears the IPSec fields so the payload carries only one kind's
		// settings, and sets the description prepareEdit later matches to recognize the kind.
		if ("com.cisco.anyconnect.applevpn.plugin".equals(this.vpnType)
				|| "com.cisco.anyconnect".equals(this.vpnType)) {
			if ("Certificate".equals(this.tmpVpn.getVpnAuthenticationMethod())
					&& this.tmpVpn.getVpnPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required",
						FacesMessage.SEVERITY_ERROR);
				return false;
			}

			// reset all IPSec related settings
			this.tmpVpn.setIpSecOnDemandEnabled(null);
			this.tmpVpn.setIpSecAuthenticationMethod(null);
			this.tmpVpn.setIpSecPayloadCertificateUUID(null);
			this.tmpVpn.setIpSecLocalIdentifierType(null);
			this.tmpVpn.setIpSecLocalIdentifier(null);
			this.tmpVpn.setIpSecRemoteAddress(null);
			this.tmpVpn.setIpSecXAuthEnabled(null);
			this.tmpVpn.setIpSecXAuthName(null);
			this.tmpVpn.setIpSecXAuthPasswordEncryption(null);

			this.tmpVpn.setVpnType("VPN");
			// The setter declares IOException; a failure is only logged and the save goes on.
			try {
				this.tmpVpn.setIpSecSharedSecret(null);
			} catch (IOException e) {
				LOGGER.warn("could not reset VPN password", e);
			}
			this.tmpVpn.setIpSecPromptForVpnPin(false);

			this.tmpVpn.setVpnSubType(this.vpnType);
			this.tmpVpn.setVpnType("VPN");
			this.tmpVpn.setVpnAuthPasswordEncryption("");
			this.tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");
			// AnyConnect uses the packet tunnel provider type
			if ("com.cisco.anyconnect".equals(this.vpnType)) {
				this.tmpVpn.setVpnProviderType("packet-tunnel");
			}

		} else if ("com.f5.F5-Edge-Client.vpnplugin".equals(this.vpnType)) {

			if ("Certificate".equals(this.tmpVpn.getVpnAuthenticationMethod())
					&& this.tmpVpn.getVpnPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required",
						FacesMessage.SEVERITY_ERROR);
				return false;
			}

			// reset all IPSec related settings
			this.tmpVpn.setIpSecOnDemandEnabled(null);
			this.tmpVpn.setIpSecAuthenticationMethod(null);
			this.tmpVpn.setIpSecPayloadCertificateUUID(null);
			this.tmpVpn.setIpSecLocalIdentifierType(null);
			this.tmpVpn.setIpSecLocalIdentifier(null);
			this.tmpVpn.setIpSecRemoteAddress(null);
			this.tmpVpn.setIpSecXAuthEnabled(null);
			this.tmpVpn.setIpSecXAuthName(null);
			this.tmpVpn.setIpSecXAuthPasswordEncryption(null);

			this.tmpVpn.setVpnSubType("com.f5.F5-Edge-Client.vpnplugin");
			this.tmpVpn.setVpnType("VPN");

			this.tmpVpn.setVpnAuthPasswordEncryption(null);

			this.tmpVpn.setVendorConfigGroup(null);

			this.tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

		} else if ("com.checkpoint.CheckPoint-VPN.vpnplugin".equals(this.vpnType)) {

			if ("Certificate".equals(this.tmpVpn.getVpnAuthenticationMethod())
					&& this.tmpVpn.getVpnPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required",
						FacesMessage.SEVERITY_ERROR);
				return false;
			}

			// reset all IPSec related settings
			this.tmpVpn.setIpSecOnDemandEnabled(null);
			this.tmpVpn.setIpSecAuthenticationMethod(null);
			this.tmpVpn.setIpSecPayloadCertificateUUID(null);
			this.tmpVpn.setIpSecLocalIdentifierType(null);
			this.tmpVpn.setIpSecLocalIdentifier(null);
			this.tmpVpn.setIpSecRemoteAddress(null);
			this.tmpVpn.setIpSecXAuthEnabled(null);
			this.tmpVpn.setIpSecXAuthName(null);
			this.tmpVpn.setIpSecXAuthPasswordEncryption(null);

			this.tmpVpn.setVpnSubType("com.checkpoint.CheckPoint-VPN.vpnplugin");
			this.tmpVpn.setVpnType("VPN");

			this.tmpVpn.setVpnAuthPasswordEncryption(null);

			this.tmpVpn.setVendorConfigGroup(null);

			this.tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

		} else if ("IPSec".equals(this.vpnType)) {

			// IPSec checks the IPSec certificate rather than the generic one, because its
			// certificate mode is "1" in vpnDeviceAuthentication.
			if ("1".equals(this.vpnDeviceAuthentication)
					&& this.tmpVpn.getIpSecPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required",
						FacesMessage.SEVERITY_ERROR);
				return false;
			}

			// reset the settings not related to IPSec
			this.tmpVpn.setVpnAuthenticationMethod(null);
			this.tmpVpn.setVpnAuthPassword(null);
			this.tmpVpn.setVpnPayloadCertificateUUID(null);
			this.tmpVpn.setVendorConfigGroup(null);
			// Clearing the sub type matters: prepareEdit only takes the non-IPSec path when a sub
			// type is present.
			this.tmpVpn.setVpnSubType(null);

			this.tmpVpn.setVpnAuthPasswordEncryption(null);

			this.tmpVpn.setVpnProviderType(null);
			this.tmpVpn.setVpnType("IPSec");

			// Shared-secret mode writes -1 as the on-demand value, a key-ID local identifier, and
			// re-adds the hybrid marker prepareEdit stripped.
			if (this.vpnDeviceAuthentication != null && "0".equals(this.vpnDeviceAuthentication)) {
				this.tmpVpn.setIpSecOnDemandEnabled(Integer.valueOf(-1));
				this.tmpVpn.setIpSecAuthenticationMethod("SharedSecret");
				this.tmpVpn.setIpSecPayloadCertificateUUID(null);
				this.tmpVpn.setIpSecLocalIdentifierType("KeyID");

				// append hybrid authentication
				if (this.vpnUseHybridAuthentication) {
					this.tmpVpn.setIpSecLocalIdentifier(this.tmpVpn.getIpSecLocalIdentifier() + "[hybrid]");
				}
			}
			// Certificate mode drops the shared secret and local identifier; a value other than
			// "0" or "1" skips both blocks and keeps the existing IPSec authentication fields.
			if (this.vpnDeviceAuthentication != null && "1".equals(this.vpnDeviceAuthentication)) {
				try {
					this.tmpVpn.setIpSecSharedSecret(null);
				} catch (IOException e) {
					LOGGER.warn("could not set encode VPN password", e);
				}
				this.tmpVpn.setIpSecOnDemandEnabled(Integer.valueOf(0));
				this.tmpVpn.setIpSecAuthenticationMethod("Certificate");
				this.tmpVpn.setIpSecLocalIdentifierType(null);
				this.tmpVpn.setIpSecLocalIdentifier(null);
			}

			// always enable XAuth
			this.tmpVpn.setIpSecXAuthEnabled(Integer.valueOf(1));

			// Moves the values edited in the generic fields back into the IPSec fields, reversing
			// the copy in prepareEdit.
			this.tmpVpn.setIpSecRemoteAddress(this.tmpVpn.getVpnRemoteAddress());
			this.tmpVpn.setVpnRemoteAddress(null);

			this.tmpVpn.setIpSecXAuthName(this.tmpVpn.getVpnAuthName());
			this.tmpVpn.setVpnAuthName(null);

			if (this.vpnRequestKey) {
				this.tmpVpn.setIpSecXAuthPasswordEncryption("Prompt");
			} else {
				this.tmpVpn.setIpSecXAuthPasswordEncryption(null);
			}

			this.tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

		} else if ("vpn_custom_ssl".equals(this.vpnType)) {

			if ("Certificate".equals(this.tmpVpn.getVpnAuthenticationMethod())
					&& this.tmpVpn.getVpnPayloadCertificateUUID() == null) {
				Utilities.addGlobalMessageToContext("certificate_required",
						FacesMessage.SEVERITY_ERROR);
				return false;
			}

			// reset all IPSec related settings
			this.tmpVpn.setIpSecOnDemandEnabled(null);
			this.tmpVpn.setIpSecAuthenticationMethod(null);
			this.tmpVpn.setIpSecPayloadCertificateUUID(null);
			this.tmpVpn.setIpSecLocalIdentifierType(null);
			this.tmpVpn.setIpSecLocalIdentifier(null);
			this.tmpVpn.setIpSecRemoteAddress(null);
			this.tmpVpn.setIpSecXAuthEnabled(null);
			this.tmpVpn.setIpSecXAuthName(null);
			this.tmpVpn.setIpSecXAuthPasswordEncryption(null);

			this.tmpVpn.setVendorConfigGroup(null);

			this.tmpVpn.setVpnSubType(this.vpnIdentifier);
			this.tmpVpn.setVpnType("VPN");

			this.tmpVpn.setVpnAuthPasswordEncryption(null);

			// Rebuilds the vendor parameters from the table rows; a key entered twice keeps the
			// value of the later row.
			final Map<String, String> customDataMap = new HashMap<String, String>();
			for (final MacOsVpnCustomSSLData data : this.vpnCustomSSLData) {
				customDataMap.put(data.getKey(), data.getValue());
			}

			this.tmpVpn.setVendorConfigCustomParams(customDataMap);

			this.tmpVpn.setPayloadDescription("Configures VPN settings (custom SSL), including authentication.");
		}

		// All proxy settings are reset first, -1 for flags and ports and null for texts, so
		// switching the proxy mode leaves no values of the old mode; prepareEdit reads a flag as
		// on only when it is 1.
		this.tmpVpn.setProxiesProxyAutoConfigEnable(Integer.valueOf(-1));
		this.tmpVpn.setProxiesProxyAutoConfigURLString(null);

		this.tmpVpn.setProxiesHttpEnable(Integer.valueOf(-1));
		this.tmpVpn.setProxiesHttpsEnable(Integer.valueOf(-1));
		this.tmpVpn.setProxiesHttpProxy(null);
		this.tmpVpn.setProxiesHttpsProxy(null);
		this.tmpVpn.setProxiesHttpPort(Integer.valueOf(-1));
		this.tmpVpn.setProxiesHttpsPort(Integer.valueOf(-1));
		this.tmpVpn.setProxiesHttpProxyPassword(null);
		this.tmpVpn.setProxiesHttpProxyUsername(null);

		if ("Manual".equals(this.vpnProxy)) {
			this.tmpVpn.setProxiesHttpEnable(Integer.valueOf(1));
			this.tmpVpn.setProxiesHttpsEnable(Integer.valueOf(1));

			this.tmpVpn.setProxiesHttpProxy(this.vpnProxyServer);
			this.tmpVpn.setProxiesHttpsProxy(this.vpnProxyServer);

			// An empty port keeps -1; a non-numeric port makes Integer.parseInt throw
			// NumberFormatException after the payload has already been changed.
			if (this.vpnProxyPort != null && !this.vpnProxyPort.isEmpty()) {
				this.tmpVpn.setProxiesHttpPort(Integer.parseInt(this.vpnProxyPort));
				this.tmpVpn.setProxiesHttpsPort(Integer.parseInt(this.vpnProxyPort));
			}

			this.tmpVpn.setProxiesHttpProxyPassword(this.vpnProxyPassword);
			this.tmpVpn.setProxiesHttpProxyUsername(this.vpnProxyUsername);
		} else if ("Auto".equals(this.vpnProxy)) {
			this.tmpVpn.setProxiesProxyAutoConfigEnable(Integer.valueOf(1));
			this.tmpVpn.setProxiesProxyAutoConfigURLString(this.vpnProxyServerURL);
		}

		// When editing, the entry with the same payload UUID is replaced and an unmatched UUID
		// leaves the list as is; a new payload is appended instead.
		if (modifyPayload) {
			List<MacOsVpn> vpnList = this.mobileConfig.getVpns();
			for (int i = 0; i < vpnList.size(); i++) {
				if (vpnList.get(i).getPayloadUUID().equals(this.tmpVpn.getPayloadUUID())) {
					vpnList.set(i, this.tmpVpn);
					break;
				}
			}
		} else {
			this.mobileConfig.addVpn(this.tmpVpn);
		}

		// set a description for the VPN payload
		MacOsPolicyUtils.setDescriptionForVpnConfig(this.tmpVpn);

		// rebuild payload list
		this.mobileConfig.loadPayloads();

		// check the VPN password for the authentication method
		MacOsPolicyUtils.checkVpnPassword(this.tmpVpn, this.tmpVpn.getVpnAuthenticationMethod());

		return true;
	}


	/**
	 * Counts entries up to the one with the matching UUID and removes the entry at that index. The
	 * UUID must be present: otherwise the index ends equal to the list size, and List.get throws
	 * IndexOutOfBoundsException.
	 */
	public static void removeVpn(final MacOsMobileConfig mobileConfig, final String payloadUuid) {

		int vpnToRemove = 0;

		for (final MacOsVpn vpn : mobileConfig.getVpns()) {
			if (vpn.getPayloadUUID().equals(payloadUuid)) {
				break;
			}
			vpnToRemove++;
		}

		mobileConfig.removeVpn(mobileConfig.getVpns().get(vpnToRemove));
	}


	public MacOsVpn getTmpVpn() {
		return this.tmpVpn;
	}


	public void setTmpVpn(final MacOsVpn tmpVpn) {
		this.tmpVpn = tmpVpn;
	}


	public List<SelectItem> getSelectableVPNConnectionTypes() {
		return this.selectableVPNConnectionTypes;
	}


	public void setSelectableVPNConnectionTypes(final List<SelectItem> selectableVPNConnectionTypes) {
		this.selectableVPNConnectionTypes = selectableVPNConnectionTypes;
	}


	public List<String> getAppVpnPayloadUuidsUsedByApp() {
		return this.appVpnPayloadUuidsUsedByApp;
	}


	public void setAppVpnPayloadUuidsUsedByApp(final List<String> appVpnPayloadUuidsUsedByApp) {
		this.appVpnPayloadUuidsUsedByApp = appVpnPayloadUuidsUsedByApp;
	}


	public String getVpnProviderType() {
		return this.vpnProviderType;
	}


	public void setVpnProviderType(final String vpnProviderType) {
		this.vpnProviderType = vpnProviderType;
	}
}
