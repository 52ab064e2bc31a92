package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrintEntry;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ApplicationRules;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.NetworkUsageRules;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wallpaper;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {
    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

    protected MobileConfig mobileConfig;

    List<SelectItem> profileClientCertificates;

    private boolean showProxyManually;
    private boolean showProxyAutomatic;
    private String globalProxy;
    private String globalProxyPort;

    //SCEP
    private String scepAlternativeSubjectType;
    private String scepRetries;
    private String scepRetryDelay;
    private String scepAlternativeSubjectValue;
    private String scepAlternativeSubjectNtUserName;
    private boolean scepUseDigitalSignature;
    private boolean scepUseForKeyEncryption;
    private String scepKeySize;

    //CalDav
    private CalDAV tmpCalDAV;
    private String calDAVProxyPort;

    //CardDAV
    private CardDAV tmpCardDAV;
    private String cardDAVProxyPort;

    //IMAP
    protected IMAP tmpIMAP;
    private String imapIncomingProxyPort;
    private String imapOutgoingProxyPort;

    //network usage rules
    private List<ApplicationRulesContainer> applicationRulesContainer;
    private String networkUsageRulesAppReputationSelected;
    private boolean networkUsageRulesAllowCellular;
    private boolean networkUsageRulesAllowRoamingCellularData;
    private boolean showApplicationRules;
    private boolean modifyExistingApplicationRules;
    private boolean networkUsageRulesForAllAppsAllowCellular;
    private boolean networkUsageRulesForAllAppsAllowRoamingCellularData;
    private ApplicationRulesContainer oldApplicationRules;

    //general configuration
    private Wallpaper tmpWallpaper;

    //air print
    private AirPrint tmpAirPrint;
    private boolean showAirPrintEntry;
    private boolean modifyExistingAirPrintEntry;
    private AirPrintEntry tmpAirPrintEntry;
    private AirPrintEntry oldAirPrintEntry;

    // <editor-fold defaultstate="collapsed" desc="network usage rules">
    public void onSaveNetworkUsageRules() {
        LOGGER.debug("onSaveNetworkUsageRules()");

        // Each container's app group id is collected once so the duplicate check below can count
        // how often every id occurs.
        List<Long> allAppGroupIds = applicationRulesContainer.stream().map(c -> c.getAppGroupId())
                .collect(Collectors.toList());
        List<Long> duplicateIds = applicationRulesContainer.stream()
                .map(c -> c.getAppGroupId())
                .filter(id -> Collections.frequency(allAppGroupIds, id) > 1)
                .collect(Collectors.toList());
        // An id that occurs twice shows up twice here, so a single repeated group already gives a
        // size of 2 and blocks the save. The user stays on the rules page and nothing in
        // mobileConfig or the profile property is changed.
        if (duplicateIds.size() > 1) {
            Utilities.addGlobalMessageToContext("config_ios_profile_network_usage_rule_name_duplicate", FacesMessage.SEVERITY_ERROR);
            changeCurrentPage("/content/profiles/ios/configs/networkUsageRules.xhtml");
            return;
        }

        NetworkUsageRules networkUsageRules = new NetworkUsageRules();
        networkUsageRules.setApplicationRules(new ArrayList<>());
        StringBuilder b = new StringBuilder();

        // The property string gets a leading ";" only when there are per-app rules. Groups 7 and 9
        // give ";7;9;", and an empty list gives "".
        if (!applicationRulesContainer.isEmpty()) {
            b.append(";");
        }

        //add network usage rules for all apps
        ApplicationRules appRules = new ApplicationRules();
        appRules.setAllowCellularData(networkUsageRulesForAllAppsAllowCellular);
        appRules.setAllowRoamingCellularData(networkUsageRulesForAllAppsAllowRoamingCellularData);
        networkUsageRules.getApplicationRules().add(appRules);

        for (ApplicationRulesContainer appRuleContainer : applicationRulesContainer) {
            appRules = new ApplicationRules();
            appRules.setAllowCellularData(appRuleContainer.isAllowCellularData());
            appRules.setAllowRoamingCellularData(appRuleContainer.isAllowRoamingCellularData());

            // Each rule is expanded into the identifiers of every app in its reputation group at
            // save time. A group with three apps gives a three-element match array.
            AppReputation tmpAppReputation = loadAppReputation(appRuleContainer.getAppGroupId());
            AppReputationListJson appRepListJson = loadAppReputationListJson(tmpAppReputation);
            String[] appIdentifierMatches = new String[appRepListJson.getApps().size()];
            for (int i = 0; i < appRepListJson.getApps().size(); i++) {
                appIdentifierMatches[i] = ((AppReputationJson) appRepListJson.getApps().get(i)).getIdentifier();
            }
            appRules.setAppIdentifierMatches(appIdentifierMatches);
            b.append(appRuleContainer.getAppGroupId() + ";");
            networkUsageRules.getApplicationRules().add(appRules);
        }
        mobileConfig.setNetworkUsageRules(networkUsageRules);
        // The saved group ids are kept in this profile property alongside the rules, in the same
        // order as the per-app entries.
        profile.setProperty("AppReputationIdIosNetworkUsageRules", b.toString());
        IosProfileUtils.setDescriptionForNetworkUsageRulesConfig(mobileConfig);
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="air print">
    public void onSaveAirPrint() {
        LOGGER.debug("onSaveAirPrint()");

        // Null and empty entry lists are treated the same: the AirPrint payload is removed from
        // the configuration instead of being saved empty.
        if (tmpAirPrint.getAirPrintEntries() == null || tmpAirPrint.getAirPrintEntries().isEmpty()) {
            mobileConfig.setAirPrint(null);
        } else {
            IosProfileUtils.setDescriptionForAirPrint(tmpAirPrint);
            mobileConfig.setAirPrint(tmpAirPrint);
        }
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="wallpaper">
    public void onSaveWallpaper() {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setWhere(tmpWallpaper.getWhere());

        // Saving without an uploaded image marks the upload component with an error and leaves the
        // configuration untouched.
        if (tmpWallpaper.getImage() == null) {
            Utilities.addErrorToComponent("iosProfileForm:iosWallpaperUpload",
                    "config_appleiphone_configurationGeneral_wallpaper_image_not_uploaded",
                    "config_appleiphone_configurationGeneral_wallpaper_image_not_uploaded", FacesMessage.SEVERITY_ERROR);
            return;
        } else {
            try {
                wallpaper.setImage(tmpWallpaper.getImage());
            } catch (IOException e) {
                LOGGER.error("Error while saving wallpaper image");
                LOGGER.debug(e);
            }
        }
        IosProfileUtils.setDescriptionWallpaperConfig(wallpaper);
        // Payloads are reloaded before the new wallpaper is set, so the reload reflects the state
        // before this wallpaper is applied.
        mobileConfig.loadPayloads();
        mobileConfig.setWallpaper(wallpaper);

        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed">
    public void onAddApplicationRules() {
        LOGGER.debug("onAddApplicationRules");

        // Nothing is added while no app group is selected. The selection must be numeric, because
        // Long.valueOf throws NumberFormatException otherwise.
        if (StringUtils.isNotEmpty(networkUsageRulesAppReputationSelected)) {
            String appRepName = null;
            // The label comes from the last item whose value equals the selected id. If no item
            // matches, the container is stored with a null name.
            for (SelectItem selectItem : appReputationsIos) {
                if (Long.valueOf(networkUsageRulesAppReputationSelected).equals(selectItem.getValue())) {
                    appRepName = selectItem.getLabel();
                }
            }

            // An edit removes the old container and appends a new one, so an edited rule moves to
            // the end of the list.
            if (modifyExistingApplicationRules) {
                applicationRulesContainer.remove(oldApplicationRules);
                oldApplicationRules = null;
            }

            applicationRulesContainer.add(new ApplicationRulesContainer(networkUsageRulesAllowCellular, networkUsageRulesAllowRoamingCellularData, appRepName, Long.valueOf(networkUsageRulesAppReputationSelected)));
            showApplicationRules = false;

        } else {
            Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_networkUsageRules_selectAppGroup", FacesMessage.SEVERITY_ERROR);
        }
    }

    public void onShowApplicationRules(ApplicationRulesContainer appRulesContainer) {
        LOGGER.debug("onShowApplicationRules(appRulesContainer)");

        showApplicationRules = true;

        networkUsageRulesAllowCellular = appRulesContainer.isAllowCellularData();
        networkUsageRulesAllowRoamingCellularData = appRulesContainer.isAllowRoamingCellularData();
        networkUsageRulesAppReputationSelected = String.valueOf(appRulesContainer.getAppGroupId());
        modifyExistingApplicationRules = true;
        // The container is kept so that onAddApplicationRules can replace it. It is compared by
        // List.remove, so equals decides what gets removed.
        oldApplicationRules = appRulesContainer;
    }

    public void onShowApplicationRules() {
        LOGGER.debug("onShowApplicationRules()");

        showApplicationRules = true;

        networkUsageRulesAllowCellular = false;
        networkUsageRulesAllowRoamingCellularData = false;
        networkUsageRulesAppReputationSelected = null;
        // oldApplicationRules is not cleared here. It is ignored because
        // modifyExistingApplicationRules is false.
        modifyExistingApplicationRules = false;
    }

    public void onDeletNetworkUsageRules(ApplicationRulesContainer appRulesContainer) {
        LOGGER.debug("onDeletNetworkUsageRules");

        applicationRulesContainer.remove(appRulesContainer);
    }

    public void onCancelApplicationRules() {
        LOGGER.debug("onCancelApplicationRules()");

        showApplicationRules = false;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="air print">
    public void onAddAirPrintEntry() {
        LOGGER.debug("onAddAirPrintEntry");

        // An edit removes the original entry before the edited one is added, so the list never
        // holds both.
        if (modifyExistingAirPrintEntry) {
            tmpAirPrint.removeAirPrintEntry(oldAirPrintEntry);
            oldAirPrintEntry = null;
        }

        tmpAirPrint.addAirPrintEntry(tmpAirPrintEntry);
        showAirPrintEntry = false;
    }

    public void onShowAirPrintEntry(AirPrintEntry airPrintEntry) {
        LOGGER.debug("onShowAirPrintEntry(airPrintEntry)");

        showAirPrintEntry = true;
        // The dialog works on the entry object itself, so field changes reach it before the user
        // confirms.
        tmpAirPrintEntry = airPrintEntry;
        modifyExistingAirPrintEntry = true;
        oldAirPrintEntry = airPrintEntry;
    }

    public void onShowAirPrintEntry() {
        LOGGER.debug("onShowAirPrintEntry()");

        showAirPrintEntry = true;
        tmpAirPrintEntry = new AirPrintEntry();
        modifyExistingAirPrintEntry = false;
    }

    public void onDeleteAirPrintEntry(AirPrintEntry airPrintEntry) {
        LOGGER.debug("onDeletAirPrintEntry");

        tmpAirPrint.removeAirPrintEntry(airPrintEntry);
    }

    public void onCancelAirPrint() {
        LOGGER.debug("onCancelAirPrint()");

        // When a new payload is cancelled, the AirPrint object already attached to the
        // configuration is dropped. An existing payload is left as it was.
        if (modifyPayload) {
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setAirPrint(null);
        }
    }

    public void onCancelAirPrintEntry() {
        LOGGER.debug("onCancelAirPrintEntry()");

        tmpAirPrintEntry = null;
        showAirPrintEntry = false;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="calDav">
    public void onSaveCalDAV() {
        LOGGER.debug("onSaveCalDAV()");

        // A port is only set when the text parses as an integer. Blank or non-numeric input keeps
        // the current port.
        Integer proxyPort = IosProfileUtils.getIntegerOrNull(calDAVProxyPort);
        if (proxyPort != null) {
            tmpCalDAV.setPort(Integer.parseInt(calDAVProxyPort));
        }

        // An edit replaces the entry with the same payload UUID in place, keeping its position. If
        // no UUID matches, nothing is stored.
        if (modifyPayload) {
            List<CalDAV> caldavList = mobileConfig.getCalDAVs();
            for (int i = 0; i < caldavList.size(); i++) {
                if (caldavList.get(i).getPayloadUUID().equals(tmpCalDAV.getPayloadUUID())) {
                    caldavList.set(i, tmpCalDAV);
                    break;
                }
            }
        } else {
            mobileConfig.addCalDAV(tmpCalDAV);
        }

        IosProfileUtils.setDescriptionForCalDAV(tmpCalDAV);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="carDav">
    public void onSaveCardDAV() {
        LOGGER.debug("onSaveCardDAV()");

        // Blank or non-numeric port text leaves the current port unchanged.
        Integer proxyPort = IosProfileUtils.getIntegerOrNull(cardDAVProxyPort);
        if (proxyPort != null) {
            tmpCardDAV.setPort(Integer.parseInt(cardDAVProxyPort));
        }

        // The entry is replaced in place by payload UUID. A missing match stores nothing.
        if (modifyPayload) {
            List<CardDAV> carddavList = mobileConfig.getCardDAVs();
            for (int i = 0; i < carddavList.size(); i++) {
                if (carddavList.get(i).getPayloadUUID().equals(tmpCardDAV.getPayloadUUID())) {
                    carddavList.set(i, tmpCardDAV);
                    break;
                }
            }
        } else {
            mobileConfig.addCardDAV(tmpCardDAV);
        }

        IosProfileUtils.setDescriptionForCardDAV(tmpCardDAV);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="IMAP">
    public void onSaveIMAP() {
        LOGGER.debug("onSaveIMAP()");

        // With S/MIME off, every S/MIME setting is reset so that stale certificate references are
        // not kept.
        if (!tmpIMAP.getSmimeEnabled()) {
            tmpIMAP.setSmimeEnablePerMessageSwitch(false);
            tmpIMAP.setSmimeSigningCertificateUUID(null);
            tmpIMAP.setSmimeEncryptionCertificateUUID(null);
        } else if (StringUtils.isEmpty(tmpIMAP.getSmimeSigningCertificateUUID()) && StringUtils.isEmpty(tmpIMAP.getSmimeEncryptionCertificateUUID())) {
            Utilities.addErrorToComponent("iosProfileForm:iosProfileIMAPSmimeEnabled", "config_appleiphone_editConfiguration_eas_smime_cert_missing", "config_appleiphone_editConfiguration_eas_smime_cert_missing", FacesMessage.SEVERITY_ERROR);
            return;
        } else {
            // An empty UUID is stored as null, so an unset certificate is always null rather than
            // "".
            if (StringUtils.isEmpty(tmpIMAP.getSmimeSigningCertificateUUID())) {
                tmpIMAP.setSmimeSigningCertificateUUID(null);
            }
            if (StringUtils.isEmpty(tmpIMAP.getSmimeEncryptionCertificateUUID())) {
                tmpIMAP.setSmimeEncryptionCertificateUUID(null);
            }
        }

        // When the outgoing password reuses the incoming one, no separate outgoing password is
        // kept.
        if (tmpIMAP.getOutgoingPasswordSameAsIncomingPassword()) {
            tmpIMAP.setOutgoingPassword(null);
        }

        Integer incomingProxyPort = IosProfileUtils.getIntegerOrNull(imapIncomingProxyPort);
        Integer outgoingProxyPort = IosProfileUtils.getIntegerOrNull(imapOutgoingProxyPort);

        if (incomingProxyPort != null) {
            tmpIMAP.setIncomingMailServerPortNumber(Integer.parseInt(imapIncomingProxyPort));
        }

        if (outgoingProxyPort != null) {
            tmpIMAP.setOutgoingMailServerPortNumber(Integer.parseInt(imapOutgoingProxyPort));
        }

        // Both flags are stored negated relative to the form value, and a null flag is left null.
        // Each save negates again, so the form value must be set before every save.
        if (tmpIMAP.getPreventMove() != null) tmpIMAP.setPreventMove(!tmpIMAP.getPreventMove());
        if (tmpIMAP.getDisableMailRecentsSyncing() != null) tmpIMAP.setDisableMailRecentsSyncing(!tmpIMAP.getDisableMailRecentsSyncing());

        // The IMAP entry is replaced in place by payload UUID. A missing match stores nothing.
        if (modifyPayload) {
            List<IMAP> imapList = mobileConfig.getIMAPs();
            for (int i = 0; i < imapList.size(); i++) {
                if (imapList.get(i).getPayloadUUID().equals(tmpIMAP.getPayloadUUID())) {
                    imapList.set(i, tmpIMAP);
                    break;
                }
            }
        } else {
            mobileConfig.addIMAP(tmpIMAP);
        }

        IosProfileUtils.setDescriptionForIMAP(tmpIMAP);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="proxy">
    public void onSaveGlobalProxyConfig() {
        LOGGER.debug("onSaveGlobalProxyConfig()");

        mobileConfig.getProfileGlobalProxy().setProxyType(globalProxy);

        // Manual mode needs a numeric port, because Integer.parseInt throws NumberFormatException
        // on blank or non-numeric text. The server and credentials are kept and only the PAC URL
        // is cleared.
        if (showProxyManually) {
            mobileConfig.getProfileGlobalProxy().setPacUrl(null);
            mobileConfig.getProfileGlobalProxy().setServerPort(Integer.parseInt(globalProxyPort));
        } else if (showProxyAutomatic) {
            mobileConfig.getProfileGlobalProxy().setServerPort(null);
            mobileConfig.getProfileGlobalProxy().setServer(null);
            mobileConfig.getProfileGlobalProxy().setUsername(null);
            mobileConfig.getProfileGlobalProxy().setPassword(null);
        }

        IosProfileUtils.setDescriptionForGlobalProxyConfig(mobileConfig.getProfileGlobalProxy());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SCEP">
    public void onSaveScep() {
        LOGGER.debug("onSaveScep()");

        // A null subject is allowed, but a non-null subject must contain "CN=".
        if (mobileConfig.getScep().getSubject() != null && !mobileConfig.getScep().getSubject().contains("CN=")) {
            Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN", FacesMessage.SEVERITY_ERROR);
            return;
        }

        mobileConfig.getScep().setKeyType("RSA");

        // A null field keeps the stored value. Non-numeric text replaces it with null.
        if (scepRetries != null) {
            mobileConfig.getScep().setRetries(IosProfileUtils.getIntegerOrNull(scepRetries));
        }
        if (scepKeySize != null) {
            mobileConfig.getScep().setKeySize(IosProfileUtils.getIntegerOrNull(scepKeySize));
        }
        if (scepRetryDelay != null) {
            mobileConfig.getScep().setRetryDelay(IosProfileUtils.getIntegerOrNull(scepRetryDelay));
        }
        // The key size already stored is passed through getIntegerOrNull again before saving.
        if (mobileConfig.getScep().getKeySize() != null) {
            mobileConfig.getScep().setKeySize(IosProfileUtils.getIntegerOrNull(mobileConfig.getScep().getKeySize()));
        }

        // <editor-fold defaultstate="collapsed" desc="key usage">
        if (scepUseForKeyEncryption && scepUseDigitalSignature) {
            mobileConfig.getScep().setKeyUsage(5);
        } else if (scepUseForKeyEncryption) {
            mobileConfig.getScep().setKeyUsage(4);
        } else if (scepUseDigitalSignature) {
            mobileConfig.getScep().setKeyUsage(1);
        } else {
            mobileConfig.getScep().setKeyUsage(0);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="alternative subject name">
        mobileConfig.getScep().setSubjectAltNameRfc822Name(null);
        mobileConfig.getScep().setSubjectAltNameDNSName(null);
        mobileConfig.getScep().setSubjectAltNameUniformResourceIdentifier(null);
        mobileConfig.getScep().setSubjectAltNameNtPrincipalName(null);

        // Any type other than "rfc822", "dns" or "uri" stores no value, though the NT principal
        // name can still be set.
        if (scepAlternativeSubjectType != null) {
            if ("rfc822".equals(scepAlternativeSubjectType)) {
                mobileConfig.getScep().setSubjectAltNameRfc822Name(scepAlternativeSubjectValue);
            } else if ("dns".equals(scepAlternativeSubjectType)) {
                mobileConfig.getScep().setSubjectAltNameDNSName(scepAlternativeSubjectValue);
            } else if ("uri".equals(scepAlternativeSubjectType)) {
                mobileConfig.getScep().setSubjectAltNameUniformResourceIdentifier(scepAlternativeSubjectValue);
            }

            if (scepAlternativeSubjectNtUserName != null) {
                mobileConfig.getScep().setSubjectAltNameNtPrincipalName(scepAlternativeSubjectNtUserName);
            }
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="client certificate list">
        SelectItem clientCertItem = null;
        // Any existing entry for this SCEP payload is removed and the entry is appended again.
        // This keeps a single list item per UUID with the current name.
        for (SelectItem item : profileClientCertificates) {
            if (item.getValue().equals(mobileConfig.getScep().getPayloadUUID())) {
                clientCertItem = item;
            }
        }

        if (clientCertItem != null) {
            profileClientCertificates.remove(clientCertItem);
        }

        // Double quotes in the name are turned into two apostrophes, so a name like a"b is shown
        // as a''b.
        profileClientCertificates.add(new SelectItem(mobileConfig.getScep().getPayloadUUID(),
                StringUtils.replace(mobileConfig.getScep().getName(), "\"", "''"), null, false, true));
        // </editor-fold>

        IosProfileUtils.setDescriptionForScepConfig(mobileConfig.getScep());
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Duo SCEP">
    public void onSaveDuoScep() {
        LOGGER.debug("onSaveDuoScep()");

        // Every Duo SCEP setting is fixed here and none is taken from the form. The URL and
        // challenge are stored as literal placeholder strings.
        mobileConfig.getDuoScep().setUrl("%_DUO_SCEPPROXYURL_%");
        mobileConfig.getDuoScep().setChallenge("%_DUO_CACHALLENGE_%");
        mobileConfig.getDuoScep().setRetries(3);
        mobileConfig.getDuoScep().setRetryDelay(10);
        mobileConfig.getDuoScep().setKeySize(2048);
        mobileConfig.getDuoScep().setKeyType("RSA");
        mobileConfig.getDuoScep().setKeyUsage(0);

        // <editor-fold defaultstate="collapsed" desc="alternative subject name">
        mobileConfig.getDuoScep().setSubjectAltNameRfc822Name(null);
        mobileConfig.getDuoScep().setSubjectAltNameDNSName(null);
        mobileConfig.getDuoScep().setSubjectAltNameUniformResourceIdentifier(null);
        mobileConfig.getDuoScep().setSubjectAltNameNtPrincipalName(null);
        // </editor-fold>

        IosProfileUtils.setDescriptionForDuoScepConfig(mobileConfig.getDuoScep());

        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>

}
