/*
 * Backs the admin UI form for editing one macOS Wi‑Fi payload inside a MacOsMobileConfig. The
 * constructor stores the config, the wifi being edited and the certificate option lists.
 * prepareEdit turns the stored wifi into UI state: proxy mode flags, EAP type checkboxes, selected
 * trusted certificates and a newline-joined list of server names. The value-change listeners
 * switch the show* flags while the user edits. onSave reads those same flags back, checks them,
 * clears the fields that do not apply to the chosen security and proxy mode, and then replaces or
 * appends the wifi in the config. The flags are therefore shared state that prepareEdit or the
 * listeners must set before onSave runs.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsEAPClientConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWifi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Holds one wifi under edit (tmpWifi) and the flags the form binds to. The encryption type carries
 * a "company_" prefix while an enterprise network is being edited, and the prefix is removed again
 * on save.
 */
public class WifiPayload {
    private static Logger LOGGER = Logger.getLogger(WifiPayload.class);

    protected MacOsMobileConfig mobileConfig;
    /**
     * The payload being edited. prepareEdit and onSave change it in place, and onSave puts this
     * same object into mobileConfig.
     */
    protected MacOsWifi tmpWifi;
    protected List<SelectItem> policyRootCertificates;
    /**
     * isProfileClientCertificatesEmpty treats this list as empty only when it holds exactly one
     * item with a blank value.
     */
    protected List<SelectItem> policyClientCertificates;
    protected List<SelectItem> selectableWifiInnerAuthenticationTypes;
    protected List<SelectItem> selectableProxyType;
    protected List<SelectItem> selectableWifiSecurityTypes;
    protected List<SelectItem> selectableWifiTlsVersions;

    /**
     * Selected root certificates. Each value is a payload UUID, and onSave casts it to String.
     */
    protected SelectItem[] trustedCertificates;
    /**
     * Trusted server names as one string, one name per line. prepareEdit joins them and onSave
     * splits them on "\n".
     */
    protected String trustedCertificateNames;
    protected boolean showWifiPasscode;
    /**
     * setRightWifiTypes and onChangeWifiEncType clear both flags before setting them, so at most
     * one of them is true afterwards.
     */
    protected boolean showWifiCompanySettings;
    protected boolean showProxyManually;
    protected boolean showProxyAutomatic;
    protected String vpnProxy;
    /**
     * The six EAP checkboxes. prepareEdit fills them from the accepted EAP types, and onSave turns
     * them back into that array.
     */
    protected boolean wifiTLS;
    protected boolean wifiLEAP;
    protected boolean wifiEAPFAST;
    protected boolean wifiTTLS;
    protected boolean wifiPEAP;
    protected boolean wifiEAPSIM;
    /**
     * Proxy port for the form. determineProxyType fills it only in Manual mode, and onSave writes
     * it back only when the manual proxy is shown.
     */
    protected int wifiProxyServerPort;


    public WifiPayload(MacOsMobileConfig mobileConfig, MacOsWifi wifi, List<SelectItem> policyRootCertificates,
                       List<SelectItem> policyClientCertificates) {
        this.mobileConfig = mobileConfig;
        this.tmpWifi = wifi;
        this.policyRootCertificates = policyRootCertificates;
        this.policyClientCertificates = policyClientCertificates;

        // Filled at construction time so the select lists exist before the form renders.
        initSelectables();
    }

    /**
     * Initialise selectable lists
     */
    public void initSelectables() {
        selectableWifiInnerAuthenticationTypes = MacOsPolicyUtils.getSelectableWifiInnerAuthenticationTypes();
        selectableWifiSecurityTypes = MacOsPolicyUtils.getSelectableWifiSecurityTypes();
        selectableProxyType = MacOsPolicyUtils.getSelectableProxyType();
        selectableWifiTlsVersions = MacOsPolicyUtils.getSelectableWifiTlsVersions();
    }

    /**
     * init default values
     */
    public void initDefault() {
        // Resets proxy and company state for a new wifi. showWifiPasscode and the EAP flags keep
        // their current values.
        if (tmpWifi != null) {
            showProxyAutomatic = false;
            showProxyManually = false;
            vpnProxy = "None";
            showWifiCompanySettings = false;
            trustedCertificateNames = "";
        }
    }

    /**
     * Prepare edit for Wifi payload
     */
    public void prepareEdit() {
        //determine the right proxy type
        showProxyManually = false;
        showProxyAutomatic = false;
        // Both flags are cleared just above because determineProxyType only ever sets a flag to
        // true, so a true left over from an earlier edit would otherwise stay.
        determineProxyType();

        // A non-null EAP configuration marks an enterprise network. The type gets the "company_"
        // prefix so it matches the company_* options, for example "WPA" becomes "company_WPA". A
        // type that already has the prefix is left as it is.
        if (tmpWifi.getEapClientConfiguration() != null) {
            if (!(tmpWifi.getEncryptionType().startsWith("company_"))) {
                tmpWifi.setEncryptionType("company_" + tmpWifi.getEncryptionType());
            }

            //determine wifi parameter
            List<Integer> acceptEapList;
            // A null accept list is treated as empty, which leaves all six EAP flags false.
            if (tmpWifi.getEapClientConfiguration().getAcceptEAPTypes() != null) {
                acceptEapList = Arrays.asList(tmpWifi.getEapClientConfiguration().getAcceptEAPTypes());
            } else {
                acceptEapList = new ArrayList<>();
            }

            // Each flag is true exactly when its constant appears in the list, so the order in the
            // stored array does not matter.
            wifiTLS = acceptEapList.contains(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_TLS);
            wifiLEAP = acceptEapList.contains(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_LEAP);
            wifiEAPFAST = acceptEapList.contains(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPFAST);
            wifiTTLS = acceptEapList.contains(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_TTLS);
            wifiPEAP = acceptEapList.contains(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_PEAP);
            wifiEAPSIM = acceptEapList.contains(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPSIM);

            //Trusted Certificates
            if (ArrayUtils.isNotEmpty(tmpWifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs())) {
                List<SelectItem> tmpCertList = new ArrayList<>();
                // The result follows the order of policyRootCertificates and holds each
                // certificate at most once, and UUIDs with no matching root are dropped. For
                // example, anchors [B, A, X] with roots [A, B, C] give [A, B].
                for (SelectItem cert : policyRootCertificates) {
                    for (String uuid : tmpWifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs()) {
                        if (uuid.equals(cert.getValue())) {
                            tmpCertList.add(cert);
                            break;
                        }
                    }
                }
                trustedCertificates = tmpCertList.toArray(new SelectItem[tmpCertList.size()]);
            }

            //Trusted Certificate Names
            if (ArrayUtils.isNotEmpty(tmpWifi.getEapClientConfiguration().getTlsTrustedServerNames())) {
                // Each name is followed by "\n", so ["a","b"] becomes "a\nb\n". Splitting on save
                // drops the trailing empty entry.
                StringBuilder builder = new StringBuilder();
                for (String trustedName : tmpWifi.getEapClientConfiguration().getTlsTrustedServerNames()) {
                    builder.append(trustedName + "\n");
                }
                trustedCertificateNames = builder.toString();
            }
        }
        // Runs last because it reads the encryption type after the prefix may have been added
        // above.
        setRightWifiTypes();
    }

    /**
     * Determine the Proxytyp. Sets the values for @see showProxyAutomatic and @see showProxyManually
     */
    protected void determineProxyType() {
        // In Manual mode the stored port is copied into the form field. Any value other than
        // Manual or Auto leaves both flags false, meaning no proxy.
        if (tmpWifi.getProxyType().equals("Manual")) {
            showProxyManually = true;
            wifiProxyServerPort = tmpWifi.getProxyServerPort();
        } else if (tmpWifi.getProxyType().equals("Auto")) {
            showProxyAutomatic = true;
        }
    }

    /**
     * Determine the Wifi configuration dependently on the server Wifi-type. Sets the Values for @see showWifiPasscode
     * and @see showWifiCompanySettings
     */
    protected void setRightWifiTypes() {
        showWifiPasscode = false;
        showWifiCompanySettings = false;

        // Plain types show the passcode field and company_ types show the EAP settings. Any other
        // value leaves both flags false, which onSave handles as an open network.
        if (tmpWifi.getEncryptionType().equals("WEP") ||
            tmpWifi.getEncryptionType().equals("WPA") ||
            tmpWifi.getEncryptionType().equals("WPA3") ||
            tmpWifi.getEncryptionType().equals("Any")) {
            showWifiPasscode = true;
        } else if (tmpWifi.getEncryptionType().equals("company_WEP") ||
            tmpWifi.getEncryptionType().equals("company_WPA") ||
            tmpWifi.getEncryptionType().equals("company_Any")) {
            showWifiCompanySettings = true;
        }
    }

    /**
     * Verify if at least one EAP-Type was set
     */
    public boolean isEapTypeSet() {
        // True when at least one of the six EAP checkboxes is selected.
        return wifiTLS || wifiLEAP || wifiEAPFAST || wifiTTLS || wifiPEAP || wifiEAPSIM;
    }

    /**
     * Verify if TLS is selected while no client certificate is available.
     */
    public boolean isTLSCertificatesEmpty() {
        // TLS authenticates with a client certificate, so choosing it with no certificate
        // available fails on save.
        return wifiTLS && isProfileClientCertificatesEmpty();
    }

    /**
     * Verify that only the default value exist for client certificates.
     */
    public boolean isProfileClientCertificatesEmpty() {
        // A list that holds only the placeholder item counts as empty. A list with one real
        // certificate, or with more items, does not.
        return (policyClientCertificates.size() == 1
            && StringUtils.isBlank(String.valueOf(policyClientCertificates.get(0).getValue())));
    }

    /**
     * Handles saving the given Wifi-Payload depends on the setting and the selected Wifi payload in @see tmpWifi.
     * Replaces the matching wifi in @see mobileConfig when modifying, otherwise adds it.
     *
     * @param modifyPayload boolean see, if the wifi has to be replaced. If false, the wifi was created
     * @return boolean True if all is successful, false if are any failures
     */
    public boolean onSave(boolean modifyPayload) {
        LOGGER.debug("onSave()");

        // The company branch is tested first. Its checks return false before tmpWifi is changed,
        // so a failed save leaves the payload as it was and only queues the error message.
        if (showWifiCompanySettings) {
            if (!isEapTypeSet()) {
                Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_eapTypeMandatory",
                    FacesMessage.SEVERITY_ERROR);
                return false;
            }

            //check certificate is available for PayloadCertificateUUID
            if (isTLSCertificatesEmpty()) {
                Utilities.addGlobalMessageToContext("config_general_no_certificate_available",
                    FacesMessage.SEVERITY_ERROR);
                return false;
            }

            //collect accepted EAP types
            List<Integer> easTypesList = new ArrayList<>();
            if (wifiTLS) {
                easTypesList.add(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_TLS);
            }
            if (wifiLEAP) {
                easTypesList.add(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_LEAP);
            }
            if (wifiEAPFAST) {
                easTypesList.add(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPFAST);
            }
            if (wifiTTLS) {
                easTypesList.add(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_TTLS);
            }
            if (wifiPEAP) {
                easTypesList.add(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_PEAP);
            }
            if (wifiEAPSIM) {
                easTypesList.add(MacOsEAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPSIM);
            }

            // PAC provisioning depends on using a PAC, and anonymous provisioning depends on both.
            // For example, UsePAC false forces ProvisionPAC to false, and then
            // ProvisionPACAnonymously to false.
            if (!tmpWifi.getEapClientConfiguration().getEapFASTUsePAC()) {
                tmpWifi.getEapClientConfiguration().setEapFASTProvisionPAC(false);
            }

            if (!tmpWifi.getEapClientConfiguration().getEapFASTUsePAC() ||
                !tmpWifi.getEapClientConfiguration().getEapFASTProvisionPAC()) {
                tmpWifi.getEapClientConfiguration().setEapFASTProvisionPACAnonymously(false);
            }

            // Enterprise networks keep their credentials in the EAP configuration, so the plain
            // password is cleared. With a one-time password, auto-join is turned off and the
            // stored user password is removed.
            tmpWifi.setPassword(null);
            if (tmpWifi.getEapClientConfiguration().getOneTimeUserPassword()) {
                tmpWifi.setAutoJoin(false);
                tmpWifi.getEapClientConfiguration().setUserPassword(null);
            }

            tmpWifi.getEapClientConfiguration().setAcceptEAPTypes(easTypesList.toArray(new Integer[easTypesList.size()]));

            //adjust trusted certificates & trusted certificate names
            if (ArrayUtils.isNotEmpty(trustedCertificates)) {
                String[] trustedCertificateNamesArray = new String[trustedCertificates.length];
                for (int i = 0; i < trustedCertificates.length; i++) {
                    trustedCertificateNamesArray[i] = (String) (trustedCertificates[i].getValue());
                }
                tmpWifi.getEapClientConfiguration().setPayloadCertificateAnchorUUIDs(trustedCertificateNamesArray);
            } else {
                tmpWifi.getEapClientConfiguration().setPayloadCertificateAnchorUUIDs(null);
            }

            if (StringUtils.isNotEmpty(trustedCertificateNames)) {
                // The field itself is replaced with the cleaned text before splitting, so the form
                // shows the cleaned list afterwards. An empty string stores null.
                trustedCertificateNames = Utilities.cleanUrlList(trustedCertificateNames);
                String[] trustedCertificateNamesArray = trustedCertificateNames.split("\n");
                tmpWifi.getEapClientConfiguration().setTlsTrustedServerNames(trustedCertificateNamesArray);
            } else {
                tmpWifi.getEapClientConfiguration().setTlsTrustedServerNames(null);
            }

            //TLS versions only apply to TLS based EAP types
            if (!wifiTLS && !wifiTTLS && !wifiPEAP && !wifiEAPFAST) {
                tmpWifi.getEapClientConfiguration().setTlsMinimumVersion(null);
                tmpWifi.getEapClientConfiguration().setTlsMaximumVersion(null);
            }

            // Empty version strings are replaced with null as well.
            if (StringUtils.isEmpty(tmpWifi.getEapClientConfiguration().getTlsMinimumVersion())) {
                tmpWifi.getEapClientConfiguration().setTlsMinimumVersion(null);
            }
            if (StringUtils.isEmpty(tmpWifi.getEapClientConfiguration().getTlsMaximumVersion())) {
                tmpWifi.getEapClientConfiguration().setTlsMaximumVersion(null);
            }
        } else if (showWifiPasscode) {
            // Passcode networks keep the password and drop the EAP configuration. The open-network
            // branch below drops both.
            tmpWifi.setEapClientConfiguration(null);
        } else { //open Wifi
            tmpWifi.setEapClientConfiguration(null);
            tmpWifi.setPassword(null);
        }

        //Proxy Settings
        if (showProxyManually) {
            tmpWifi.setProxyPACURL(null);
            tmpWifi.setProxyServerPort(wifiProxyServerPort);
        } else if (showProxyAutomatic) {
            tmpWifi.setProxyUserName(null);
            tmpWifi.setProxyPassword(null);
            tmpWifi.setProxyServer(null);
            tmpWifi.setProxyServerPort(null);
        } else {
            tmpWifi.setProxyUserName(null);
            tmpWifi.setProxyPassword(null);
            tmpWifi.setProxyServer(null);
            tmpWifi.setProxyServerPort(null);
            tmpWifi.setProxyPACURL(null);
        }

        //remove prefix company_ before set the encryption type
        tmpWifi.setEncryptionType(tmpWifi.getEncryptionType().replaceAll("company_", ""));

        // When modifying, the entry with the same payload UUID is replaced in place. If no entry
        // matches, the list is left unchanged and nothing is added.
        if (modifyPayload) {
            List<MacOsWifi> wifiList = mobileConfig.getWifis();
            for (int i = 0; i < wifiList.size(); i++) {
                if (wifiList.get(i).getPayloadUUID().equals(tmpWifi.getPayloadUUID())) {
                    wifiList.set(i, tmpWifi);
                    break;
                }
            }
        } else {
            mobileConfig.addWifi(tmpWifi);
        }

        //set the description for the given Wifi payload
        MacOsPolicyUtils.setDescriptionForWifi(tmpWifi);

        // Called last, after the list and description are updated, and the method then reports
        // success.
        mobileConfig.loadPayloads();
        return true;
    }

    /**
     * Determine the Wifi configuration by the given encryption type. Sets the Values for @see showWifiPasscode and
     * @see showWifiCompanySettings
     *
     * @param event the value change event
     */
    public void onChangeWifiEncType(ValueChangeEvent event) {
        LOGGER.debug("onChangeWifiEncType()");

        // The listener only updates flags. The proxy and EAP fields themselves are cleared later,
        // in onSave.
        final String newValue = (String) event.getNewValue();

        showWifiPasscode = false;
        showWifiCompanySettings = false;

        if (newValue.equals("WEP") ||
            newValue.equals("WPA") ||
            newValue.equals("WPA3") ||
            newValue.equals("Any")) {
            showWifiPasscode = true;
        } else if (newValue.equals("company_WEP") ||
            newValue.equals("company_WPA") ||
            newValue.equals("company_Any")) {

            // Each switch to a company type replaces any existing EAP configuration with a new
            // one. The EAP checkbox flags are not reset, so they carry into the new configuration
            // on save.
            tmpWifi.setEapClientConfiguration(new MacOsEAPClientConfiguration());
            showWifiCompanySettings = true;
        }
    }


    /**
     * Listener for the proxy type combobox. Sets the attributes for @see showProxyManually and
     * @see showProxyAutomatic depends on the given proxy type from the event
     *
     * @param event the ValueChangeEvent with the select proxy type
     */
    public void onSelectProxyTyp(ValueChangeEvent event) {
        LOGGER.info("onSelectProxyTyp");
        final String newValue = (String) event.getNewValue();
        showProxyManually = false;
        showProxyAutomatic = false;

        // The literal comes first, so a null value means no proxy. Unlike determineProxyType, the
        // port is not reloaded here, so wifiProxyServerPort keeps its previous value.
        if ("Manual".equals(newValue)) {
            showProxyManually = true;
        } else if ("Auto".equals(newValue)) {
            showProxyAutomatic = true;
        }
    }

    /**
     * Get the SelectItem for root certificates in use for Policy. This method filters default empty values from the
     * root certificates
     *
     * @return Returns a list of SelectItems for the root certificates
     */
    public List<SelectItem> getPolicyRootCertificates() {
        // Builds a new list on each call and leaves out items whose value is null or empty, such
        // as the blank placeholder.
        final List<SelectItem> result = new ArrayList<>();
        for (final SelectItem item : policyRootCertificates) {
            if ((item.getValue() != null) && !((String) item.getValue()).isEmpty()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Removes the given Wifi payload from the @see mobileConfig
     *
     * @param mobileConfig the given mobileConfig
     * @param payloadUuid  the uuid from the Wifi payload
     */
    public static void removeWifi(MacOsMobileConfig mobileConfig, String payloadUuid) {
        // Finds the index by a linear UUID search. For example, UUIDs [a, b, c] and "b" give index
        // 1. The UUID must be present: with no match the index ends at the list size, and get
        // throws IndexOutOfBoundsException.
        int wifiToRemove = 0;
        for (MacOsWifi wifi : mobileConfig.getWifis()) {
            if (wifi.getPayloadUUID().equals(payloadUuid)) {
                break;
            }
            wifiToRemove++;
        }
        mobileConfig.removeWifi(mobileConfig.getWifis().get(wifiToRemove));
    }

    public MacOsWifi getTmpWifi() {
        return tmpWifi;
    }

    public void setTmpWifi(MacOsWifi tmpWifi) {
        this.tmpWifi = tmpWifi;
    }

    public List<SelectItem> getSelectableWifiInnerAuthenticationTypes() {
        return selectableWifiInnerAuthenticationTypes;
    }

    public void setSelectableWifiInnerAuthenticationTypes(List<SelectItem> selectableWifiInnerAuthenticationTypes) {
        this.selectableWifiInnerAuthenticationTypes = selectableWifiInnerAuthenticationTypes;
    }

    public List<SelectItem> getSelectableProxyType() {
        return selectableProxyType;
    }

    public void setSelectableProxyType(List<SelectItem> selectableProxyType) {
        this.selectableProxyType = selectableProxyType;
    }

    /**
     * Bound to the certificate picker. The values set here are read back in onSave.
     */
    public SelectItem[] getTrustedCertificates() {
        return trustedCertificates;
    }

    public void setTrustedCertificates(SelectItem[] trustedCertificates) {
        this.trustedCertificates = trustedCertificates;
    }

    public String getTrustedCertificateNames() {
        return trustedCertificateNames;
    }

    /**
     * Expects one server name per line, the same format prepareEdit produces.
     */
    public void setTrustedCertificateNames(String trustedCertificateNames) {
        this.trustedCertificateNames = trustedCertificateNames;
    }

    public boolean isShowWifiPasscode() {
        return showWifiPasscode;
    }

    public void setShowWifiPasscode(boolean showWifiPasscode) {
        this.showWifiPasscode = showWifiPasscode;
    }

    public boolean isShowWifiCompanySettings() {
        return showWifiCompanySettings;
    }

    public void setShowWifiCompanySettings(boolean showWifiCompanySettings) {
        this.showWifiCompanySettings = showWifiCompanySettings;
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

    public String getVpnProxy() {
        return vpnProxy;
    }

    public void setVpnProxy(String vpnProxy) {
        this.vpnProxy = vpnProxy;
    }

    public boolean isWifiTLS() {
        return wifiTLS;
    }

    /**
     * Selecting TLS also makes the client certificate check in onSave apply.
     */
    public void setWifiTLS(boolean wifiTLS) {
        this.wifiTLS = wifiTLS;
    }

    public boolean isWifiLEAP() {
        return wifiLEAP;
    }

    public void setWifiLEAP(boolean wifiLEAP) {
        this.wifiLEAP = wifiLEAP;
    }

    public boolean isWifiEAPFAST() {
        return wifiEAPFAST;
    }

    public void setWifiEAPFAST(boolean wifiEAPFAST) {
        this.wifiEAPFAST = wifiEAPFAST;
    }

    public boolean isWifiTTLS() {
        return wifiTTLS;
    }

    public void setWifiTTLS(boolean wifiTTLS) {
        this.wifiTTLS = wifiTTLS;
    }

    public boolean isWifiPEAP() {
        return wifiPEAP;
    }

    public void setWifiPEAP(boolean wifiPEAP) {
        this.wifiPEAP = wifiPEAP;
    }

    public boolean isWifiEAPSIM() {
        return wifiEAPSIM;
    }

    public void setWifiEAPSIM(boolean wifiEAPSIM) {
        this.wifiEAPSIM = wifiEAPSIM;
    }

    /**
     * Only used when the manual proxy is shown. onSave ignores it in Auto and no-proxy modes.
     */
    public int getWifiProxyServerPort() {
        return wifiProxyServerPort;
    }

    public void setWifiProxyServerPort(int wifiProxyServerPort) {
        this.wifiProxyServerPort = wifiProxyServerPort;
    }

    public List<SelectItem> getSelectableWifiSecurityTypes() {
        return selectableWifiSecurityTypes;
    }

    public void setSelectableWifiSecurityTypes(List<SelectItem> selectableWifiSecurityTypes) {
        this.selectableWifiSecurityTypes = selectableWifiSecurityTypes;
    }

    public List<SelectItem> getSelectableWifiTlsVersions() {
        return selectableWifiTlsVersions;
    }
}
