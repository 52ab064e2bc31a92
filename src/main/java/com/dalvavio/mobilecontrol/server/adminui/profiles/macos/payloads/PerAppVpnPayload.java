/*
 * Backs the admin form for one macOS Per-App VPN payload by copying a MacOsPerAppVpn into editable
 * form fields and writing them back into the payload and its MacOsMobileConfig. A new payload goes
 * through init, which sets form defaults, while an existing one goes through prepareEdit, which
 * reads the payload into the fields, including proxy mode, VPN kind, custom SSL rows and Safari
 * domains. For the four known VPN kinds, onSave checks the certificate rule, clears the IPSec
 * settings and fills the type-specific values. For every save it then writes proxy settings and
 * domains, and replaces or adds the payload in the mobile config. The payload description that
 * onSave writes is the marker prepareEdit later matches to recover the VPN kind.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPerAppVpn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public class PerAppVpnPayload extends VpnBasePayload {
    private static Logger LOGGER = Logger.getLogger(PerAppVpnPayload.class);

    /**
     * Payload being edited, held by reference from the constructor or setter and changed in place
     * by prepareEdit and onSave; init tolerates null, but prepareEdit and onSave dereference it
     * without a check.
     */
    protected MacOsPerAppVpn tmpPerAppVpn;

    /**
     * Options for the connection type selector, filled by initSelectItems from MacOsPolicyUtils.
     */
    protected List<SelectItem> selectablePerAppVPNConnectionTypes;

    /**
     * Form copy of the on-demand flag, stored on the payload as 1 or 0 and only when
     * authentication is not Password.
     */
    protected boolean perAppVpnOnDemandEnabled;

    /**
     * Safari domains as one string with one domain per line, split back into an array on save.
     */
    protected String perAppVpnSafariDomains;

    /**
     * Provider type chosen in the form; init defaults it to app-proxy, and onSave ignores it for
     * plain AnyConnect, which always gets packet-tunnel.
     */
    protected String perAppVpnProviderType;

    /**
     * The payload may be null here; init then skips its defaults, but prepareEdit and onSave need
     * it set first.
     */
    public PerAppVpnPayload(MacOsMobileConfig mobileConfig, MacOsPerAppVpn tmpPerAppVpn, List<SelectItem> clientCertificates) {
        super(mobileConfig, clientCertificates);
        this.tmpPerAppVpn = tmpPerAppVpn;
    }

    @Override
    public void initSelectItems() {
        super.initSelectItems();
        selectablePerAppVPNConnectionTypes = MacOsPolicyUtils.getSelectablePerAppVPNConnectionTypes();
    }

    /**
     * Prepares the form for a new payload by resetting the proxy display flags and VPN selection,
     * then applying defaults (AnyConnect, Password, no proxy, empty Safari domains, app-proxy)
     * only when a payload object exists. It also replaces vpnCustomSSLData with a new empty list,
     * which prepareEdit appends to and onSave iterates.
     */
    public void init() {
        initSelectItems();
        vpnCustomSSLData = new ArrayList<MacOsVpnCustomSSLData>();
        // Proxy
        showProxyAutomatic = false;
        showProxyManually = false;
        vpnIdentifier = null;
        vpnType = null;
        vpnDeviceAuthentication = "0";
        if (tmpPerAppVpn != null) {
            vpnType = "com.cisco.anyconnect";
            // The authentication method lives on the payload object itself rather than in a field
            // of this class.
            tmpPerAppVpn.setVpnAuthenticationMethod("Password");
            vpnProxy = "None";
            vpnProxyServerURL = "";
            vpnProxyServer = "";
            vpnProxyPort = "";
            vpnProxyUsername = "";
            vpnProxyPassword = "";
            ipV4OverridePrimary = false;
            setPerAppVpnSafariDomains("");
            perAppVpnProviderType = "app-proxy";
        }
    }

    /**
     * Loads an existing payload into the form; integer flags read 0 as off and any other value as
     * on, and a null flag leaves the current form value untouched. Custom SSL rows are appended to
     * the existing vpnCustomSSLData list, not to a fresh one.
     */
    public void prepareEdit() {
        LOGGER.debug("prepareEdit()");
        if (tmpPerAppVpn.getIpV4OverridePrimary() != null) {
            if (tmpPerAppVpn.getIpV4OverridePrimary().intValue() == 0) {
                ipV4OverridePrimary = false;
            } else {
                ipV4OverridePrimary = true;
            }
        }
        // Proxy mode starts as None and is raised by the enabled flags below; because the
        // auto-config check runs second, a payload with both HTTP and auto-config enabled shows as
        // Auto.
        vpnProxy = "None";
        if (tmpPerAppVpn.getProxiesHttpEnable() != null) {
            if (tmpPerAppVpn.getProxiesHttpEnable().intValue() == 1) {
                vpnProxy = "Manual";
                vpnProxyUsername = tmpPerAppVpn.getProxiesHttpProxyUsername();
                vpnProxyPassword = tmpPerAppVpn.getProxiesHttpProxyPassword();
                vpnProxyServer = tmpPerAppVpn.getProxiesHttpProxy().toString();
                vpnProxyServer = tmpPerAppVpn.getProxiesHttpsProxy();
                if (tmpPerAppVpn.getProxiesHttpPort() != null) {
                    // -1 is what onSave writes for an unset port, so it maps back to an empty port
                    // (null); for example, a stored 8080 gives "8080" and a stored -1 gives null.
                    if (Integer.valueOf(-1).equals(tmpPerAppVpn.getProxiesHttpPort())) {
                        vpnProxyPort = null;
                    } else {
                        vpnProxyPort = tmpPerAppVpn.getProxiesHttpPort().toString();
                    }
                }
            }
        }
        if (tmpPerAppVpn.getProxiesProxyAutoConfigEnable() != null) {
            if (tmpPerAppVpn.getProxiesProxyAutoConfigEnable().intValue() == 1) {
                vpnProxy = "Auto";
                vpnProxyServerURL = tmpPerAppVpn.getProxiesProxyAutoConfigURLString();
            }
        }
        // Without a sub type, the VPN kind, the authentication normalization and the custom SSL
        // rows are all left as they are.
        if (tmpPerAppVpn.getVpnSubType() != null) {

            if (tmpPerAppVpn.getVpnOnDemandEnabled() != null) {
                if (tmpPerAppVpn.getVpnOnDemandEnabled().intValue() == 0) {
                    perAppVpnOnDemandEnabled = false;
                } else {
                    perAppVpnOnDemandEnabled = true;
                }
            }

            // Both AnyConnect sub types are accepted, and vpnType takes the stored one so onSave
            // writes the same variant back.
            boolean isAnyConnect = tmpPerAppVpn.getVpnSubType().equals("com.cisco.anyconnect") ||
                    tmpPerAppVpn.getVpnSubType().equals("com.cisco.anyconnect.applevpn.plugin");
            // The description is the marker onSave writes for the three vendor kinds; a payload
            // with any other description matches none of these branches and keeps the current
            // vpnType.
            if (isAnyConnect &&
                    "Configures Per-App VPN settings, including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                vpnType = tmpPerAppVpn.getVpnSubType();
                // Any method other than Password, including null, becomes Certificate, so the form
                // sees one of two values; for example, stored null turns into Certificate and
                // stored Password stays Password.
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpPerAppVpn.getVpnSubType().equals("com.f5.F5-Edge-Client.vpnplugin") &&
                    "Configures Per-App VPN settings, including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                vpnType = "com.f5.F5-Edge-Client.vpnplugin";
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpPerAppVpn.getVpnSubType().equals("com.checkpoint.CheckPoint-VPN.vpnplugin") &&
                    "Configures Per-App VPN settings, including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                vpnType = "com.checkpoint.CheckPoint-VPN.vpnplugin";
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if ("Configures Per-App VPN settings (custom SSL), including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                vpnType = "vpn_custom_ssl";
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }

                if (tmpPerAppVpn.getVpnSubType() != null) {
                    vpnIdentifier = tmpPerAppVpn.getVpnSubType();
                }
                // Each entry of the vendor map becomes one key/value row.
                if (tmpPerAppVpn.getVendorConfigCustomParams() != null) {
                    final Set<String> keySet = tmpPerAppVpn.getVendorConfigCustomParams().keySet();
                    for (String key : keySet) {
                        final MacOsVpnCustomSSLData data = new MacOsVpnCustomSSLData();
                        data.setKey(key);
                        data.setValue(tmpPerAppVpn.getVendorConfigCustomParams().get(key));
                        vpnCustomSSLData.add(data);
                    }
                    // Rows are sorted by MacOsVpnCustomSSLData's natural ordering, so their
                    // display order does not depend on the map's iteration order.
                    Collections.sort(vpnCustomSSLData);
                }
            }
        }

        // Domains are joined with a newline after each one, so [a.com, b.com] becomes
        // "a.com\nb.com\n"; onSave splits on the same separator, and String.split drops a trailing
        // empty piece.
        if (tmpPerAppVpn.getSafariDomains() != null) {
            StringBuilder domains = new StringBuilder();
            for (String safariDomain : tmpPerAppVpn.getSafariDomains()) {
                domains.append(safariDomain + "\n");
            }
            setPerAppVpnSafariDomains(domains.toString());
        }

        // A missing provider type keeps the form's current value, such as the app-proxy default
        // from init.
        if (tmpPerAppVpn.getVpnProviderType() != null) {
            perAppVpnProviderType = tmpPerAppVpn.getVpnProviderType();
        }

    }

    /**
     * Writes the form back into tmpPerAppVpn and mobileConfig; with modifyPayload true it replaces
     * the entry with the same payload UUID, and with false it appends the payload. It returns
     * false after posting a certificate_required error when Certificate authentication has no
     * certificate UUID, and by then the VPN UUID and IPv4 override are already written to the
     * payload.
     */
    public boolean onSave(final boolean modifyPayload) {
        LOGGER.debug("onSave()");
        // A VPN UUID is generated once, in upper case, and kept on later saves.
        if (tmpPerAppVpn.getVpnUUID() == null) {
            tmpPerAppVpn.setVpnUUID(UUID.randomUUID().toString().toUpperCase());
        }
        tmpPerAppVpn.setIpV4OverridePrimary(ipV4OverridePrimary ? 1 : 0);

        // Each of the four VPN kinds checks the certificate rule first, clears the IPSec fields,
        // stamps the description that prepareEdit matches and sets the provider type. A vpnType
        // outside these four skips every type-specific write but still saves proxies and Safari
        // domains.
        if ("com.cisco.anyconnect".equals(vpnType) ||
                "com.cisco.anyconnect.applevpn.plugin".equals(vpnType)) {
            if ("Certificate".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                if (tmpPerAppVpn.getVpnPayloadCertificateUUID() == null) {
                    Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                    return false;
                }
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
            tmpPerAppVpn.setVpnType(null);
            // setIpSecSharedSecret declares IOException; a failure only logs a warning and the
            // save carries on.
            try {
                tmpPerAppVpn.setIpSecSharedSecret(null);
            } catch (IOException e) {
                LOGGER.warn("could not reset VPN password", e);
            }
            tmpPerAppVpn.setIpSecPromptForVpnPin(false);
            // The chosen AnyConnect variant is stored as the sub type, while the other kinds write
            // a fixed value.
            tmpPerAppVpn.setVpnSubType(vpnType);
            tmpPerAppVpn.setVpnType("VPN");
            tmpPerAppVpn.setVpnAuthPasswordEncryption("");
            // With Password authentication the stored on-demand flag is not touched, so any
            // earlier value stays.
            if (!"Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                tmpPerAppVpn.setVpnOnDemandEnabled(perAppVpnOnDemandEnabled ? 1 : 0);
            }
            tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings, including authentication.");
            // Plain AnyConnect is forced to packet-tunnel regardless of the form, while the plugin
            // variant uses the form's provider type.
            if ("com.cisco.anyconnect".equals(vpnType)) {
                tmpPerAppVpn.setVpnProviderType("packet-tunnel");
            } else {
                tmpPerAppVpn.setVpnProviderType(perAppVpnProviderType);
            }
        } else if ("com.f5.F5-Edge-Client.vpnplugin".equals(vpnType)) {
            if ("Certificate".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                if (tmpPerAppVpn.getVpnPayloadCertificateUUID() == null) {
                    Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                    return false;
                }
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
            tmpPerAppVpn.setVpnSubType("com.f5.F5-Edge-Client.vpnplugin");
            tmpPerAppVpn.setVpnType("VPN");
            tmpPerAppVpn.setVpnAuthPasswordEncryption(null);
            tmpPerAppVpn.setVendorConfigGroup(null);
            if (!"Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                tmpPerAppVpn.setVpnOnDemandEnabled(perAppVpnOnDemandEnabled ? 1 : 0);
            }
            tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings, including authentication.");
            tmpPerAppVpn.setVpnProviderType(perAppVpnProviderType);
        }
        else if ("com.checkpoint.CheckPoint-VPN.vpnplugin".equals(vpnType)) {
            if ("Certificate".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                if (tmpPerAppVpn.getVpnPayloadCertificateUUID() == null) {
                    Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                    return false;
                }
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
            tmpPerAppVpn.setVpnSubType("com.checkpoint.CheckPoint-VPN.vpnplugin");
            tmpPerAppVpn.setVpnType("VPN");
            tmpPerAppVpn.setVpnAuthPasswordEncryption(null);
            tmpPerAppVpn.setVendorConfigGroup(null);
            if (!"Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                tmpPerAppVpn.setVpnOnDemandEnabled(perAppVpnOnDemandEnabled ? 1 : 0);
            }
            tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings, including authentication.");
            tmpPerAppVpn.setVpnProviderType(perAppVpnProviderType);
        } else if ("vpn_custom_ssl".equals(vpnType)) {
            if ("Certificate".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                if (tmpPerAppVpn.getVpnPayloadCertificateUUID() == null) {
                    Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                    return false;
                }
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
            tmpPerAppVpn.setVendorConfigGroup(null);
            // The identifier entered in the form becomes the sub type, the reverse of what
            // prepareEdit does.
            tmpPerAppVpn.setVpnSubType(vpnIdentifier);
            tmpPerAppVpn.setVpnType("VPN");
            tmpPerAppVpn.setVpnAuthPasswordEncryption(null);

            // Rows are folded into a map, and when two rows share a key the later value wins; for
            // example, rows (a,1) and (a,2) store a=2.
            final Map<String, String> customDataMap = new HashMap<String, String>();
            for (MacOsVpnCustomSSLData data : vpnCustomSSLData) {
                customDataMap.put(data.getKey(), data.getValue());
            }

            tmpPerAppVpn.setVendorConfigCustomParams(customDataMap);
            if (!"Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                tmpPerAppVpn.setVpnOnDemandEnabled(perAppVpnOnDemandEnabled ? 1 : 0);
            }
            tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings (custom SSL), including authentication.");
            tmpPerAppVpn.setVpnProviderType(perAppVpnProviderType);
        }

        // Every proxy setting is first reset to off (-1 for flags and ports, null for text), so
        // switching modes leaves no stale values; only the chosen mode is filled in below, and
        // None keeps everything reset.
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
        if ("Manual".equals(vpnProxy)) {
            tmpPerAppVpn.setProxiesHttpEnable(1);
            tmpPerAppVpn.setProxiesHttpsEnable(1);
            tmpPerAppVpn.setProxiesHttpProxy(vpnProxyServer);
            tmpPerAppVpn.setProxiesHttpsProxy(vpnProxyServer);
            if (StringUtils.isNotEmpty(vpnProxyPort)) {
                // The port must be numeric text when it is not empty; anything else makes parseInt
                // throw. The same port is used for both HTTP and HTTPS.
                tmpPerAppVpn.setProxiesHttpPort(Integer.parseInt(vpnProxyPort));
                tmpPerAppVpn.setProxiesHttpsPort(Integer.parseInt(vpnProxyPort));
            }
            tmpPerAppVpn.setProxiesHttpProxyPassword(vpnProxyPassword);
            tmpPerAppVpn.setProxiesHttpProxyUsername(vpnProxyUsername);
        } else if ("Auto".equals(vpnProxy)) {
            tmpPerAppVpn.setProxiesProxyAutoConfigEnable(1);
            tmpPerAppVpn.setProxiesProxyAutoConfigURLString(vpnProxyServerURL);
        }

        // An empty domain field removes the Safari domains; otherwise the text is passed through
        // Utilities.cleanUrlList and split into one array element per line.
        if (StringUtils.isEmpty(perAppVpnSafariDomains)) {
            tmpPerAppVpn.setSafariDomains(null);
        } else {
            setPerAppVpnSafariDomains(Utilities.cleanUrlList(perAppVpnSafariDomains));

            String[] safariDomains = perAppVpnSafariDomains.split("\n");
            tmpPerAppVpn.setSafariDomains(safariDomains);
        }


        // On modify, the first entry with the same payload UUID is replaced in place; if none
        // matches, the list is left unchanged.
        if (modifyPayload) {
            List<MacOsPerAppVpn> perAppVpnList = mobileConfig.getPerAppVpns();
            for (int i = 0; i < perAppVpnList.size(); i++) {
                if (perAppVpnList.get(i).getPayloadUUID().equals(tmpPerAppVpn.getPayloadUUID())) {
                    perAppVpnList.set(i, tmpPerAppVpn);
                    break;
                }
            }
        } else {
            mobileConfig.addPerAppVpn(tmpPerAppVpn);
        }
        MacOsPolicyUtils.setDescriptionForPerAppVpnConfig(tmpPerAppVpn);
        mobileConfig.loadPayloads();
        // The password check receives the authentication method as it stands after the
        // branch-specific writes above.
        MacOsPolicyUtils.checkVpnPassword(tmpPerAppVpn, tmpPerAppVpn.getVpnAuthenticationMethod());
        return true;
    }

    /**
     * Removes the per-app VPN whose payload UUID equals payloadUUID by finding its index, then
     * removing the element at that index. Only the first match counts, and the UUID is expected to
     * be present; with no match the index ends at the list size, past the last element.
     */
    public static void removePerAppVpn(MacOsMobileConfig tmpMobileConfig, String payloadUUID) {
        int i = 0;
        int perAppVpnToRemove = 0;
        for (MacOsPerAppVpn vpn : tmpMobileConfig.getPerAppVpns()) {
            if (vpn.getPayloadUUID().equals(payloadUUID)) {
                break;
            }
            i++;
        }
        perAppVpnToRemove = i;
        tmpMobileConfig.removePerAppVpn(tmpMobileConfig.getPerAppVpns().get(perAppVpnToRemove));
    }

    public MacOsPerAppVpn getTmpPerAppVpn() {
        return tmpPerAppVpn;
    }

    public void setTmpPerAppVpn(MacOsPerAppVpn tmpPerAppVpn) {
        this.tmpPerAppVpn = tmpPerAppVpn;
    }

    public List<SelectItem> getSelectablePerAppVPNConnectionTypes() {
        return selectablePerAppVPNConnectionTypes;
    }

    public void setSelectablePerAppVPNConnectionTypes(List<SelectItem> selectablePerAppVPNConnectionTypes) {
        this.selectablePerAppVPNConnectionTypes = selectablePerAppVPNConnectionTypes;
    }

    public boolean isPerAppVpnOnDemandEnabled() {
        return perAppVpnOnDemandEnabled;
    }

    public void setPerAppVpnOnDemandEnabled(boolean perAppVpnOnDemandEnabled) {
        this.perAppVpnOnDemandEnabled = perAppVpnOnDemandEnabled;
    }

    public String getPerAppVpnSafariDomains() {
        return perAppVpnSafariDomains;
    }

    /**
     * Called by init, prepareEdit and onSave as well as by the form, so it holds whichever of
     * these ran last.
     */
    public void setPerAppVpnSafariDomains(String perAppVpnSafariDomains) {
        this.perAppVpnSafariDomains = perAppVpnSafariDomains;
    }

    public String getPerAppVpnProviderType() {
        return perAppVpnProviderType;
    }

    public void setPerAppVpnProviderType(String perAppVpnProviderType) {
        this.perAppVpnProviderType = perAppVpnProviderType;
    }
}
