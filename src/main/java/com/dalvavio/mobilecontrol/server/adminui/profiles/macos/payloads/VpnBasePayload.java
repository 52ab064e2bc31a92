/*
 * Holds the editable form state shared by macOS VPN payload editors: VPN type, authentication
 * choices, proxy settings and a sorted list of custom key/value data entries. The constructor
 * stores the config and the client-certificate choices, and initSelectItems then fills the other
 * drop-down lists from MacOsPolicyUtils. Custom data is edited through a small cycle:
 * onAddNewCustomData or onEditVPNCustomData opens the editor and sets the add/edit flag.
 * onApplyVPNCustomData then reports a duplicate, updates an entry or inserts one, and it or
 * onCancelVPNCustomData closes the editor and clears the key and value. vpnCustomSSLData must be
 * set through its setter before any of these handlers run, since none of them check it for null.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import java.util.Collections;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

public class VpnBasePayload {

    private static Logger LOGGER = Logger.getLogger(VpnBasePayload.class);

    protected MacOsMobileConfig mobileConfig;

    protected List<SelectItem> selectableProxyType;

    /**
     * Supplied by the caller and never rebuilt by initSelectItems;
     * isProfileClientCertificatesEmpty treats a lone entry with an empty value as no certificates
     * at all.
     */
    protected List<SelectItem> profileClientCertificates;

    protected List<SelectItem> selectableVPNDeviceAuth;

    protected List<SelectItem> selectableVPNCiscoAnyConnectUserAuth;

    protected List<SelectItem> selectableProviderType;

    /**
     * True while the editor adds a new entry, false while it edits an existing one;
     * onApplyVPNCustomData uses it to choose insert or update and to decide whether the duplicate
     * check applies.
     */
    protected boolean addNewVpnCustomSslData;
    /**
     * Set true when the editor is opened and false once an apply succeeds or is cancelled; a
     * rejected duplicate leaves it true.
     */
    protected boolean showVpnCustomSslData;

    protected List<MacOsVpnCustomSSLData> vpnCustomSSLData;
    protected boolean showProxyManually;
    protected boolean showProxyAutomatic;
    /**
     * Buffer for the entry being edited, with vpnCustomDataValue below: empty strings when adding,
     * copied from the entry when editing, null after apply or cancel.
     */
    protected String vpnCustomDataKey;
    protected String vpnCustomDataValue;
    protected String vpnType;
    protected String vpnDeviceAuthentication;
    protected boolean vpnUseHybridAuthentication;
    protected boolean vpnRequestKey;
    protected boolean ipV4OverridePrimary;

    protected String vpnProxy;
    protected String vpnProxyServer;
    protected String vpnProxyPort;
    protected String vpnProxyUsername;
    protected String vpnProxyPassword;
    protected String vpnProxyServerURL;
    protected String vpnIdentifier;

    /**
     * Neither initSelectItems nor setVpnCustomSSLData is called here, so the select lists and the
     * custom data list stay null until the caller invokes them.
     */
    public VpnBasePayload(MacOsMobileConfig mobileConfig, List<SelectItem> profileClientCertificates) {
        this.mobileConfig = mobileConfig;
        this.profileClientCertificates = profileClientCertificates;
    }

    /**
     * Each call replaces all four lists with fresh results from MacOsPolicyUtils.
     */
    public void initSelectItems() {
        selectableProxyType = MacOsPolicyUtils.getSelectableProxyType();
        selectableVPNDeviceAuth = MacOsPolicyUtils.getSelectableVPNDeviceAuth();
        selectableVPNCiscoAnyConnectUserAuth = MacOsPolicyUtils.getSelectableVPNCiscoAnyConnectUserAuth();
        selectableProviderType = MacOsPolicyUtils.getSelectableProviderTypes();
    }

    /**
     * The page argument only chooses which form component receives the duplicate-key error. The
     * duplicate check runs only in add mode and uses the list's equals comparison against a new
     * entry built from the buffered key and value. On a duplicate nothing is changed and the
     * editor stays open with its key and value, so the input can be corrected.
     */
    public void onApplyVPNCustomData(String page) {
        LOGGER.debug("onApplyVPNCustomData()");
        if (vpnCustomSSLData.contains(new MacOsVpnCustomSSLData(vpnCustomDataKey, vpnCustomDataValue)) && isAddNewVpnCustomSslData()) {
            // The per-app VPN page uses a different component id for its key field, so the error
            // must target that id to show up beside the right input.
            if ("/content/profiles/macos/configs/perappvpn.xhtml".equals(page)) {
                Utilities.addErrorToComponent("macOsPolicyForm:perAppVpnCustomDataKey", "propertykey_duplicate", "propertykey_duplicate", FacesMessage.SEVERITY_ERROR);
            } else {
                Utilities.addErrorToComponent("macOsPolicyForm:customDataKey", "propertykey_duplicate", "propertykey_duplicate", FacesMessage.SEVERITY_ERROR);
            }
        } else {
            // Edit mode: the first entry whose key matches ignoring case gets the new value. If
            // the key was changed so nothing matches, the list is left as it was and the editor
            // still closes.
            if (!isAddNewVpnCustomSslData()) {
                for (final MacOsVpnCustomSSLData currentCustomData : vpnCustomSSLData) {
                    if (vpnCustomDataKey.equalsIgnoreCase(currentCustomData.getKey())) {
                        currentCustomData.setValue(vpnCustomDataValue);

                        break;
                    }
                }
            } else {
                // Sorting after each insert keeps the list in MacOsVpnCustomSSLData's natural
                // order, so entries never stay in the order they were added.
                vpnCustomSSLData.add(new MacOsVpnCustomSSLData(vpnCustomDataKey, vpnCustomDataValue));
                Collections.sort(vpnCustomSSLData);
            }
            // Runs for both the update and insert paths and closes the editor. Nulling the buffer
            // keeps the next open from showing stale text.
            showVpnCustomSslData = false;
            vpnCustomDataKey = null;
            vpnCustomDataValue = null;
        }
    }

    /**
     * Empty strings rather than null give the add form blank inputs. The add flag must be set here
     * so the following apply runs the duplicate check and inserts.
     */
    public void onAddNewCustomData() {
        LOGGER.debug("onAddNewCustomData()");
        showVpnCustomSslData = true;
        setAddNewVpnCustomSslData(true);
        vpnCustomDataKey = "";
        vpnCustomDataValue = "";
    }

    public void onCancelVPNCustomData() {
        LOGGER.debug("onCancelVPNCustomData()");
        showVpnCustomSslData = false;
        vpnCustomDataKey = null;
        vpnCustomDataValue = null;
    }

    /**
     * propertyKey must not be null, because equalsIgnoreCase is called on it. If no key matches,
     * the buffer keeps whatever it held before while the editor opens in edit mode.
     */
    public void onEditVPNCustomData(String propertyKey) {
        LOGGER.debug("onEditVPNCustomData()");
        showVpnCustomSslData = true;
        setAddNewVpnCustomSslData(false);
        for (MacOsVpnCustomSSLData customData : vpnCustomSSLData) {
            if (propertyKey.equalsIgnoreCase(customData.getKey())) {
                vpnCustomDataKey = customData.getKey();
                vpnCustomDataValue = customData.getValue();
                break;
            }
        }
    }

    /**
     * Removal goes through the list's equals comparison against an entry built from the key and an
     * empty value, and at most one element is removed. Only the key buffer is cleared; the value
     * buffer and the editor flags are untouched.
     */
    public void onRemoveCustomData(String propertyKey) {
        LOGGER.debug("onRemoveCustomData()");
        vpnCustomSSLData.remove(new MacOsVpnCustomSSLData(propertyKey, ""));
        vpnCustomDataKey = null;
    }

    /**
     * Counts as empty when the list has no items, or exactly one item whose value prints as an
     * empty string. For example, a single placeholder item with value "" gives true, while two
     * items give false whatever they hold. With exactly one item its value must be non-null, since
     * toString is called on it.
     */
    public boolean isProfileClientCertificatesEmpty() {
        return (profileClientCertificates.isEmpty() || profileClientCertificates.size() == 1 && profileClientCertificates.get(0).getValue().toString().isEmpty());
    }

    public List<MacOsVpnCustomSSLData> getVpnCustomSSLData() {
        return vpnCustomSSLData;
    }

    /**
     * The list is stored as given, so the add, edit and remove handlers change the caller's own
     * list.
     */
    public void setVpnCustomSSLData(List<MacOsVpnCustomSSLData> vpnCustomSSLData) {
        this.vpnCustomSSLData = vpnCustomSSLData;
    }

    public boolean isAddNewVpnCustomSslData() {
        return addNewVpnCustomSslData;
    }

    public void setAddNewVpnCustomSslData(boolean addNewVpnCustomSslData) {
        this.addNewVpnCustomSslData = addNewVpnCustomSslData;
    }

    public String getVpnCustomDataKey() {
        return vpnCustomDataKey;
    }

    public void setVpnCustomDataKey(String vpnCustomDataKey) {
        this.vpnCustomDataKey = vpnCustomDataKey;
    }

    public String getVpnCustomDataValue() {
        return vpnCustomDataValue;
    }

    public void setVpnCustomDataValue(String vpnCustomDataValue) {
        this.vpnCustomDataValue = vpnCustomDataValue;
    }

    public boolean isShowVpnCustomSslData() {
        return showVpnCustomSslData;
    }

    public void setShowVpnCustomSslData(boolean showVpnCustomSslData) {
        this.showVpnCustomSslData = showVpnCustomSslData;
    }

    public List<SelectItem> getSelectableProxyType() {
        return selectableProxyType;
    }

    public void setSelectableProxyType(List<SelectItem> selectableProxyType) {
        this.selectableProxyType = selectableProxyType;
    }

    public String getVpnType() {
        return vpnType;
    }

    public void setVpnType(String vpnType) {
        this.vpnType = vpnType;
    }

    public List<SelectItem> getSelectableVPNDeviceAuth() {
        return selectableVPNDeviceAuth;
    }

    public void setSelectableVPNDeviceAuth(List<SelectItem> selectableVPNDeviceAuth) {
        this.selectableVPNDeviceAuth = selectableVPNDeviceAuth;
    }

    public List<SelectItem> getSelectableVPNCiscoAnyConnectUserAuth() {
        return selectableVPNCiscoAnyConnectUserAuth;
    }

    public void setSelectableVPNCiscoAnyConnectUserAuth(List<SelectItem> selectableVPNCiscoAnyConnectUserAuth) {
        this.selectableVPNCiscoAnyConnectUserAuth = selectableVPNCiscoAnyConnectUserAuth;
    }

    public List<SelectItem> getSelectableProviderType() {
        return selectableProviderType;
    }

    public void setSelectableProviderType(List<SelectItem> selectableProviderType) {
        this.selectableProviderType = selectableProviderType;
    }

    public String getVpnDeviceAuthentication() {
        return vpnDeviceAuthentication;
    }

    public void setVpnDeviceAuthentication(String vpnDeviceAuthentication) {
        this.vpnDeviceAuthentication = vpnDeviceAuthentication;
    }

    public boolean isVpnUseHybridAuthentication() {
        return vpnUseHybridAuthentication;
    }

    public void setVpnUseHybridAuthentication(boolean vpnUseHybridAuthentication) {
        this.vpnUseHybridAuthentication = vpnUseHybridAuthentication;
    }

    public boolean isVpnRequestKey() {
        return vpnRequestKey;
    }

    public void setVpnRequestKey(boolean vpnRequestKey) {
        this.vpnRequestKey = vpnRequestKey;
    }

    public String getVpnProxy() {
        return vpnProxy;
    }

    public void setVpnProxy(String vpnProxy) {
        this.vpnProxy = vpnProxy;
    }

    public String getVpnProxyServer() {
        return vpnProxyServer;
    }

    public void setVpnProxyServer(String vpnProxyServer) {
        this.vpnProxyServer = vpnProxyServer;
    }

    public String getVpnProxyPort() {
        return vpnProxyPort;
    }

    public void setVpnProxyPort(String vpnProxyPort) {
        this.vpnProxyPort = vpnProxyPort;
    }

    public String getVpnProxyUsername() {
        return vpnProxyUsername;
    }

    public void setVpnProxyUsername(String vpnProxyUsername) {
        this.vpnProxyUsername = vpnProxyUsername;
    }

    public String getVpnProxyPassword() {
        return vpnProxyPassword;
    }

    public void setVpnProxyPassword(String vpnProxyPassword) {
        this.vpnProxyPassword = vpnProxyPassword;
    }

    public String getVpnProxyServerURL() {
        return vpnProxyServerURL;
    }

    public void setVpnProxyServerURL(String vpnProxyServerURL) {
        this.vpnProxyServerURL = vpnProxyServerURL;
    }

    public String getVpnIdentifier() {
        return vpnIdentifier;
    }

    public void setVpnIdentifier(String vpnIdentifier) {
        this.vpnIdentifier = vpnIdentifier;
    }

    public boolean isIpV4OverridePrimary() {
        return ipV4OverridePrimary;
    }

    public void setIpV4OverridePrimary(boolean ipV4OverridePrimary) {
        this.ipV4OverridePrimary = ipV4OverridePrimary;
    }

    public boolean isShowProxyManually() {
        return showProxyManually;
    }

    public void setShowProxyManually(boolean showProxyManually) {
        this.showProxyManually = showProxyManually;
    }

    public boolean isShowProxyAutomatic() {
        return showProxyAutomatic;
    }

    public void setShowProxyAutomatic(boolean showProxyAutomatic) {
        this.showProxyAutomatic = showProxyAutomatic;
    }
}
