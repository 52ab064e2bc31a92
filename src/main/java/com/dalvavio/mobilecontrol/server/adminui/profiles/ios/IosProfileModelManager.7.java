package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EAPClientConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Webclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Named ViewScoped bean, stores all model data and provides them
 */
@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {
    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

    protected MobileConfig mobileConfig;
    private Restrictions tmpRestrictions;
    private Wifi tmpWifi;
    private boolean wifiTLS;
    private boolean wifiLEAP;
    private boolean wifiEAPFAST;
    private boolean wifiTTLS;
    private boolean wifiPEAP;
    private boolean wifiEAPSIM;
    private int wifiProxyServerPort;
    private SelectItem[] trustedCertificates;
    private String trustedCertificateNames;
    private boolean showWifiPasscode;
    private boolean showWifiCompanySettings;
    private EasAccount tmpEasAccount;
    private String easDomain;
    private String easUser;
    private boolean easDisableMailRecentsSyncing;
    private boolean easPreventMove;
    private boolean showProxyManually;
    private boolean showProxyAutomatic;

    // VPN related settings
    protected PerAppVpn tmpPerAppVpn;

    // vendor custom SSL data
    private List<VpnCustomSSLData> vpnCustomSSLData;

    private String vpnType;

    private boolean perAppVpnOnDemandEnabled;
    private String perAppVpnProviderType;

    private String appLockType;
    private String appLockIdentifier;

    private Webclip tmpWebclip;
    private String tmpWebclipIcon;
    private String apnProxyPort;
    private String cellularProxyPort;
    private SelectItem selectedAppAppLock;
    private String managedDomainsEmailList;
    private String managedDomainsWebList;

    private String selectedTypeForBlackOrWhiteList;

    private Long restrictionsWhiteOrBlackListAppReputationSelected;

    // app reputations
    private AppReputation restrictionsWhiteOrBlackListAppReputation;

    /**
     * if true allowPopups has been changed
     */
    private boolean safariAllowPopupsChanged;


    /**
     * Clears all IPSec and vendor group fields first so a payload switched from IPSec to another
     * subtype carries no stale values, then sets per-app VPN fields.
     */
    protected void configurePerAppVpnPayload(String vpnSubType) {

        // remove IPSec settings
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

        // payload specific settings
        tmpPerAppVpn.setVpnSubType(vpnSubType);
        tmpPerAppVpn.setVpnType("VPN");

        tmpPerAppVpn.setVpnAuthPasswordEncryption(null);

        tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings, including authentication.");

        // For custom SSL every key/value row becomes a vendor parameter; a duplicate key keeps the
        // last row's value.
        if ("vpn_custom_ssl".equals(vpnType)) {
            // some custom parameters
            Map<String, String> customDataMap = new HashMap<>();
            for (VpnCustomSSLData data : vpnCustomSSLData) {
                customDataMap.put(data.getKey(), data.getValue());
            }

            tmpPerAppVpn.setVendorConfigCustomParams(customDataMap);
            tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings (custom SSL), including authentication.");
        }

        // On-demand is only written when the auth method is not "Password"; with "Password" the
        // field keeps whatever it held before.
        if (!"Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
            tmpPerAppVpn.setVpnOnDemandEnabled(perAppVpnOnDemandEnabled ? 1 : 0);
        }
        tmpPerAppVpn.setVpnProviderType(perAppVpnProviderType);
    }

    /**
     * Writes the edited Wi-Fi payload back into the profile, removing fields that do not apply to
     * the chosen security and proxy mode; validation failures return before anything is changed.
     */
    public void onSaveWifi() {
        LOGGER.debug("onSaveWifi()");

        if (showWifiCompanySettings) {
            if (!isEapTypeSet()) {
                Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_eapTypeMandatory", FacesMessage.SEVERITY_ERROR);
                return;
            }

            if (isTLSCertificatesEmpty()) {
                Utilities.addGlobalMessageToContext("config_general_no_certificate_available", FacesMessage.SEVERITY_ERROR);
                return;
            }

            List<Integer> easTypesList = new ArrayList<Integer>();
            if (wifiTLS) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_TLS);
            }

            if (wifiLEAP) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_LEAP);
            }

            if (wifiEAPFAST) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPFAST);
            }

            if (wifiTTLS) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_TTLS);
            }

            if (wifiPEAP) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_PEAP);
            }

            if (wifiEAPSIM) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPSIM);
            }

            // Provisioning a PAC needs PAC use, and anonymous provisioning needs both, so each
            // dependent flag is cleared when its precondition is off.
            if (!tmpWifi.getEapClientConfiguration().getEapFASTUsePAC()) {
                tmpWifi.getEapClientConfiguration().setEapFASTProvisionPAC(false);
            }

            if (!tmpWifi.getEapClientConfiguration().getEapFASTUsePAC() || !tmpWifi.getEapClientConfiguration().getEapFASTProvisionPAC()) {
                tmpWifi.getEapClientConfiguration().setEapFASTProvisionPACAnonymously(false);
            }

            // cleanup config
            tmpWifi.setPassword(null);
            // With a one-time password the device cannot join on its own, so auto join is turned
            // off and any stored user password is removed.
            if (tmpWifi.getEapClientConfiguration().getOneTimeUserPassword()) {
                tmpWifi.setAutoJoin(false);
                tmpWifi.getEapClientConfiguration().setUserPassword(null);
            }

            tmpWifi.getEapClientConfiguration().setAcceptEAPTypes(easTypesList.toArray(new Integer[easTypesList.size()]));

            // Each selected item's value is taken as a certificate UUID; with none selected the
            // anchor list is set to null instead of an empty array.
            if (trustedCertificates != null && trustedCertificates.length > 0) {
                String[] trustedCertificateNamesArray = new String[trustedCertificates.length];

                for (int i = 0; i < trustedCertificates.length; i++) {
                    trustedCertificateNamesArray[i] = (String) trustedCertificates[i].getValue();
                }

                tmpWifi.getEapClientConfiguration().setPayloadCertificateAnchorUUIDs(trustedCertificateNamesArray);
            }
            else {
                tmpWifi.getEapClientConfiguration().setPayloadCertificateAnchorUUIDs(null);
            }

            if (StringUtils.isNotEmpty(trustedCertificateNames)) {
                // cleanup and transform to array of string

                trustedCertificateNames = Utilities.cleanUrlList(trustedCertificateNames);

                // Names are stored one per line, so splitting on newlines yields one trusted
                // server name per entry.
                String[] trustedCertificateNamesArray = trustedCertificateNames.split("\n");
                tmpWifi.getEapClientConfiguration().setTlsTrustedServerNames(trustedCertificateNamesArray);
            }
            else {
                tmpWifi.getEapClientConfiguration().setTlsTrustedServerNames(null);
            }

            // TLS version bounds only apply to the TLS-based EAP types; with only LEAP or EAP-SIM
            // chosen they are removed.
            if (!wifiTLS && !wifiTTLS && !wifiPEAP && !wifiEAPFAST) {
                tmpWifi.getEapClientConfiguration().setTlsMinimumVersion(null);
                tmpWifi.getEapClientConfiguration().setTlsMaximumVersion(null);
            }

            // An empty version string is stored as null so the key is left out rather than written
            // empty.
            if (StringUtils.isEmpty(tmpWifi.getEapClientConfiguration().getTlsMinimumVersion())) {
                tmpWifi.getEapClientConfiguration().setTlsMinimumVersion(null);
            }

            if (StringUtils.isEmpty(tmpWifi.getEapClientConfiguration().getTlsMaximumVersion())) {
                tmpWifi.getEapClientConfiguration().setTlsMaximumVersion(null);
            }
        }
        else if (showWifiPasscode) {
            // remove EAP configuration
            tmpWifi.setEapClientConfiguration(null);
        }
        else {
            // cleanup - no password or EAP settings required
            tmpWifi.setEapClientConfiguration(null);
            tmpWifi.setPassword(null);
        }

        // cleanup proxy settings
        if (showProxyManually) {
            tmpWifi.setProxyPACURL(null);
            tmpWifi.setProxyServerPort(wifiProxyServerPort);
        }
        else if (showProxyAutomatic) {
            tmpWifi.setProxyUserName(null);
            tmpWifi.setProxyPassword(null);
            tmpWifi.setProxyServer(null);
            tmpWifi.setProxyServerPort(null);
        }
        else {
            // no proxy settings
            tmpWifi.setProxyUserName(null);
            tmpWifi.setProxyPassword(null);
            tmpWifi.setProxyServer(null);
            tmpWifi.setProxyServerPort(null);
            tmpWifi.setProxyPACURL(null);
        }

        // Company variants of the encryption type share the plain value once the prefix is
        // removed, e.g. "company_WPA" becomes "WPA".
        tmpWifi.setEncryptionType(tmpWifi.getEncryptionType().replaceAll("company_", ""));

        // When editing, the payload with the same UUID is replaced in place; if none matches, the
        // edit is silently not stored.
        if (modifyPayload) {
            List<Wifi> wifiList = mobileConfig.getWifis();
            for (int i = 0; i < wifiList.size(); i++) {
                if (wifiList.get(i).getPayloadUUID().equals(tmpWifi.getPayloadUUID())) {
                    wifiList.set(i, tmpWifi);
                    break;
                }
            }
        }
        else {
            mobileConfig.addWifi(tmpWifi);
        }

        IosProfileUtils.setDescriptionForWifi(tmpWifi);
        // Reloads the payload list so the overview page reflects the added or replaced payload.
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveEas() {
        LOGGER.debug("onSaveEas()");

        // EAS Exchange username is a combination of the username and the domain
        if (StringUtils.isNotEmpty(easDomain)) {
            tmpEasAccount.setUserName(easDomain + "\\" + easUser);
        }
        else {
            tmpEasAccount.setUserName(easUser);
        }

        // cleanup
        if (StringUtils.isEmpty(tmpEasAccount.getPayloadCertificateUUID())) {
            tmpEasAccount.setPayloadCertificateUUID(null);
        }

        // Both flags are stored as the inverse of the form checkboxes.
        tmpEasAccount.setDisableMailRecentsSyncing(!easDisableMailRecentsSyncing);
        tmpEasAccount.setPreventMove(!easPreventMove);

        if (!tmpEasAccount.getSmimeEnabled()) {
            tmpEasAccount.setSmimeEnablePerMessageSwitch(false);
            tmpEasAccount.setSmimeSigningCertificateUUID(null);
            tmpEasAccount.setSmimeEncryptionCertificateUUID(null);
        }
        else {
            // S/MIME needs at least one of the signing or encryption certificates; if both are
            // missing the save is rejected.
            if (StringUtils.isEmpty(tmpEasAccount.getSmimeSigningCertificateUUID()) && StringUtils.isEmpty(tmpEasAccount.getSmimeEncryptionCertificateUUID())) {
                Utilities.addErrorToComponent("iosProfileForm:iosProfileEasSmimeEnabled", "config_appleiphone_editConfiguration_eas_smime_cert_missing",
                        "config_appleiphone_editConfiguration_eas_smime_cert_missing", FacesMessage.SEVERITY_ERROR);
                return;
            }
            if (StringUtils.isEmpty(tmpEasAccount.getSmimeSigningCertificateUUID())) {
                tmpEasAccount.setSmimeSigningCertificateUUID(null);
            }
            if (StringUtils.isEmpty(tmpEasAccount.getSmimeEncryptionCertificateUUID())) {
                tmpEasAccount.setSmimeEncryptionCertificateUUID(null);
            }
        }

        if (tmpEasAccount.getOauth()) {
            // cleanup, password not needed as OAuth authentication is being used
            tmpEasAccount.setPassword(null);
        }


        if (modifyPayload) {
            List<EasAccount> easList = mobileConfig.getEasAccounts();
            for (int i = 0; i < easList.size(); i++) {
                if (easList.get(i).getPayloadUUID().equals(tmpEasAccount.getPayloadUUID())) {
                    easList.set(i, tmpEasAccount);
                    break;
                }
            }
        }
        else {
            mobileConfig.addEasAccount(tmpEasAccount);
        }
        IosProfileUtils.setDescriptionForEAS(tmpEasAccount);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveRestrictions() {
        LOGGER.debug("onSaveRestrictions()");

        // cleanup conditional settings
        if (!tmpRestrictions.getAllowCamera()) {
            tmpRestrictions.setAllowVideoConferencing(false);
        }

        if (!tmpRestrictions.getAllowAssistant()) {
            tmpRestrictions.setAllowAssistantWhileLocked(false);
            tmpRestrictions.setAllowAssistantUserGeneratedContent(false);
            tmpRestrictions.setForceAssistantProfanityFilter(false);
        }

        if (!tmpRestrictions.getAllowBookstore()) {
            tmpRestrictions.setAllowBookstoreErotica(false);
        }

        // invert the popups value unless it has been changed
        if (!safariAllowPopupsChanged) {
            tmpRestrictions.setSafariAllowPopups(!tmpRestrictions.getSafariAllowPopups());
        }

        tmpRestrictions.setAllowOpenFromManagedToUnManaged(tmpRestrictions.getAllowOpenFromManagedToUnManaged());

        // disable contact app links
        if (tmpRestrictions.getAllowOpenFromManagedToUnManaged()) {
            tmpRestrictions.setAllowManagedToWriteUnmanagedContacts(false);
            tmpRestrictions.setAllowUnmanagedToReadManagedContacts(false);
        }

        // The unmanaged-to-managed value is always inverted on save, unlike the
        // managed-to-unmanaged value just above, which is written back unchanged.
        tmpRestrictions.setAllowOpenFromUnManagedToManaged(!tmpRestrictions.getAllowOpenFromUnManagedToManaged());

        Integer enforcedSoftwareUpdateDelay = IosProfileUtils.getIntegerOrNull(tmpRestrictions.getEnforcedSoftwareUpdateDelay());

        // Only a delay from 1 to 90 turns on delayed updates; null, 0, negative or anything above
        // 90 resets the delay to 0 and turns the feature off, e.g. 30 is kept and 120 becomes 0.
        if (enforcedSoftwareUpdateDelay != null && enforcedSoftwareUpdateDelay > 0 && enforcedSoftwareUpdateDelay <= 90) {
            tmpRestrictions.setEnforcedSoftwareUpdateDelay(enforcedSoftwareUpdateDelay);
            tmpRestrictions.setForceDelayedSoftwareUpdates(true);
        }
        else {
            tmpRestrictions.setEnforcedSoftwareUpdateDelay(0);
            tmpRestrictions.setForceDelayedSoftwareUpdates(false);
        }

        // get AppReputation which also contains Apps of WhiteList or BlackList
        restrictionsWhiteOrBlackListAppReputation = this.loadAppReputation(this.restrictionsWhiteOrBlackListAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(restrictionsWhiteOrBlackListAppReputation);


        // clean existing White or Black List appids
        tmpRestrictions.setWhitelistedAppBundleIDs(null);
        tmpRestrictions.setBlacklistedAppBundleIDs(null);

        if (appRepListJson != null && !appRepListJson.getApps().isEmpty()) {
            // The selected id is only stored when its app list is non-empty; otherwise the
            // property is removed below, so an empty reputation list is treated like no selection.
            this.profile.setProperty("AppReputationIdIosRestrictionsBlackWhiteList", restrictionsWhiteOrBlackListAppReputationSelected.toString());

            try {
                // Any value other than "restrictionsWhiteList" writes a blacklist.
                if ("restrictionsWhiteList".equals(this.selectedTypeForBlackOrWhiteList)) {
                    tmpRestrictions.setWhitelistedAppBundleIDs(AppReputationUtils.getAppidentifiersAsArray(appRepListJson));
                }
                else {
                    tmpRestrictions.setBlacklistedAppBundleIDs(AppReputationUtils.getAppidentifiersAsArray(appRepListJson));
                }
            }
            catch (Exception e) {
                LOGGER.error("could not write WhiteOrBlackListApps to json", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                // On failure the save stops before setRestrictions, but the lists were already
                // cleared and the profile property already set on tmpRestrictions and profile.
                return;
            }
        }
        else {
            // no AppReputation list or it is empty, remove it from profile property
            this.profile.removeProperty("AppReputationIdIosRestrictionsBlackWhiteList");
        }


        mobileConfig.setRestrictions(tmpRestrictions);

        IosProfileUtils.setDescriptionForRestrictions(mobileConfig);
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveManagedDomains() {
        LOGGER.debug("onSaveManagedDomains()");

        // at least one entry must be there
        if (managedDomainsEmailList.isEmpty() && managedDomainsWebList.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // remove old values
        mobileConfig.getManagedDomains().setEmailDomains(null);
        mobileConfig.getManagedDomains().setWebDomains(null);

        // special cleanup for managed domains list
        if (!managedDomainsEmailList.isEmpty()) {
            managedDomainsEmailList = Utilities.cleanUrlList(managedDomainsEmailList);

            String[] managedDomainsEmailArray = managedDomainsEmailList.split("\n");
            mobileConfig.getManagedDomains().setEmailDomains(managedDomainsEmailArray);
        }

        if (!managedDomainsWebList.isEmpty()) {
            managedDomainsWebList = Utilities.cleanUrlList(managedDomainsWebList);

            String[] managedDomainsWebArray = managedDomainsWebList.split("\n");
            mobileConfig.getManagedDomains().setWebDomains(managedDomainsWebArray);
        }

        IosProfileUtils.setDescriptionForManagedDomains(mobileConfig.getManagedDomains());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveExtendedConfig() {
        LOGGER.debug("onSaveExtendedConfig()");

        IosProfileUtils.setDescriptionForExtendedConfig(mobileConfig.getExtendedConfiguration());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveAppLock() {
        LOGGER.debug("onSaveAppLock()");

        // action depending on type of configuration
        if ("0".equals(appLockType)) {
            // manual setting
            mobileConfig.getAppLock().setIdentifier(appLockIdentifier);
        }
        else {
            if (selectedAppAppLock == null) {
                Utilities.addGlobalMessageToContext("package_not_given", FacesMessage.SEVERITY_ERROR);
                return;
            }
            mobileConfig.getAppLock().setIdentifier(selectedAppAppLock.getValue().toString());
        }

        IosProfileUtils.setDescriptionForAppLockConfig(mobileConfig.getAppLock());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveWebclip() {
        LOGGER.debug("onSaveWebclip()");

        tmpWebclip.setPayloadDisplayName(tmpWebclip.getLabel());
        tmpWebclip.setPrecomposed(true);
        // A failure to set the icon is only logged; the webclip is still saved.
        try {
            tmpWebclip.setIcon(tmpWebclipIcon);
        }
        catch (IOException e) {
            LOGGER.error("could not set webclip default icon", e);
        }

        if (modifyPayload) {
            List<Webclip> webclipList = mobileConfig.getWebclips();
            for (int i = 0; i < webclipList.size(); i++) {
                if (webclipList.get(i).getPayloadUUID().equals(tmpWebclip.getPayloadUUID())) {
                    webclipList.set(i, tmpWebclip);
                    break;
                }
            }
        }
        else {
            mobileConfig.addWebclip(tmpWebclip);
        }

        IosProfileUtils.setDescriptionForWebclipConfig(tmpWebclip);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveApn() {
        LOGGER.debug("onSaveApn()");

        Integer proxyPort = IosProfileUtils.getIntegerOrNull(apnProxyPort);
        // The port is only written when it parses; otherwise the previous port stays in place.
        if (proxyPort != null) {
            mobileConfig.getApn().setDefaultsDataApnsProxyPort(Integer.parseInt(apnProxyPort));
        }

        IosProfileUtils.setDescriptionForApnConfig(mobileConfig.getApn());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveCellular() {
        LOGGER.debug("onSaveCellular()");

        Integer proxyPort = IosProfileUtils.getIntegerOrNull(cellularProxyPort);
        if (proxyPort != null) {
            mobileConfig.getCellular().setProxyPort(Integer.parseInt(cellularProxyPort));
        }

        IosProfileUtils.setDescriptionForCellularConfig(mobileConfig.getCellular());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

}
