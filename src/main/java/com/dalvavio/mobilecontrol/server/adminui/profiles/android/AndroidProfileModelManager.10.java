package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import java.io.Serializable;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * EL name that pages use to reach this bean; renaming the string breaks every page expression that
 * refers to it, while renaming the class does not. The bean is view scoped, so navigating to a
 * different view gives a new instance, and Serializable is needed because a view-scoped bean may
 * be serialized along with the view or session state.
 */
@Named("androidProfileModelManager")
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {
    /**
     * All restrictions accessors below only forward to this bean, so the restriction values are
     * held there and not in this class's fields. Values written through either bean are seen by
     * both for as long as they share this instance.
     */
    @Inject
    private AndroidProfileRestrictionsBean restrictionsBean;
    /**
     * Private, unlike the other fields, so subclasses must go through the accessors. Any string is
     * accepted and nothing here checks it against known section names.
     */
    private String sectionType;

    /**
     * The boxed Long is the chosen id and may be null when nothing is selected. Its setter does
     * not touch the AppReputation field below, so the two stay independent until other code
     * resolves one from the other.
     */
    protected Long appProtectionAppReputationSelected;
    protected AppReputation appProtectionAppReputation;

    /**
     * Same pairing as the app protection fields: the selected id and the resolved AppReputation
     * are set separately and never synced here.
     */
    protected Long appControlAppReputationSelected;
    protected AppReputation appControlAppReputation;

    /**
     * Both license flags have getters but no setters, so a page can only read them. Only code in
     * this class, its package or a subclass can change them, since they are protected.
     */
    protected boolean showContainerProfileLicenseWarning;
    protected boolean showContainerProfileLicenseMtaHint;

    /**
     * Read-only to pages, like the license flags. The device id list is returned as the live
     * field, not as a copy.
     */
    protected boolean showAutomaticProfileUpdateDialog;
    protected List<Long> devicesForProfileUpdate;

    protected String scepAlternativeSubjectType;
    protected List<SelectItem> selectableScepAlternativeSubjectType;
    /**
     * No setter is provided, and setScepAlternativeSubjectType does not update this flag. The flag
     * and the chosen type can therefore disagree until other code recomputes it.
     */
    protected boolean scepAlternativeSubjectTypeNone;
    protected String scepCaCertificate;
    protected String scepChallenge;
    protected String scepCertificateAlias;
    protected String scepSubject;
    /**
     * Key size is kept as text; nothing here parses it or checks its range.
     */
    protected String scepKeySize;
    protected String scepUrl;
    protected String scepSubjectAltName;
    protected String scepSubjectAltNtUserName;
    /**
     * Two key usage flags are declared together. As primitives they start out false until set.
     */
    protected boolean scepUseForKeyEncryption, scepUseDigitalSignature;

    protected String apn;
    protected String apnName;
    /**
     * Port values are kept as entered strings. No numeric conversion or range check happens at
     * this layer, so values like an empty string or text reach the field unchanged.
     */
    protected String apnPort;
    protected String apnProxy;
    protected String apnUserName;
    protected String apnUserPassword;
    protected String apnServer;
    protected String apnMmsc;
    protected String apnMmsPort;
    protected String apnMmsProxy;
    protected String apnMcc;
    protected String apnMnc;
    protected String apnAuthenticationType;
    /**
     * The APN option lists only have getters, so pages use them as choice sources and never write
     * them. A null list leaves its select component without options.
     */
    protected List<SelectItem> selectableApnAuthenticationTypes;
    protected String apnType;
    protected boolean apnMakeDefault;
    protected String apnBearer;
    protected List<SelectItem> selectableApnBearers;
    protected String apnProtocol;
    protected String apnRoamingProtocol;
    /**
     * Private, unlike the other option lists, so subclasses cannot assign it directly; only code
     * in this class can fill it. Pages get it through the read-only getter.
     */
    private List<SelectItem> selectableApnProtocols;

    protected List<SelectItem> selectableAppsAndroid;
    protected SelectItem selectedApp;
    protected List<SelectItem> selectableKioskModeTypes;
    protected String kioskModeType;
    protected String kioskModeIdentifier;
    /**
     * No setter is provided, and neither setKioskModeType nor setKioskModeIdentifier changes this
     * flag. It reflects whatever code last assigned it, not the current type.
     */
    protected boolean kioskModeConfigured;
    /**
     * All kiosk key and UI flags are primitive booleans, so each is false until a setter or other
     * code assigns it, never null.
     */
    protected boolean kioskAllowHomeKey, kioskAllowMenuKey, kioskAllowBackKey, kioskAllowPowerKey, kioskAllowVolumeUp, kioskAllowVolumeDown, kioskAllowVolumeMute, kioskAllowMultipleWindow, kioskAllowTaskManager, kioskHideNavigationBar, kioskHideSystemUI, kioskAllowAirCommandMode, kioskAllowAirViewMode;

    /**
     * The Knox app list is stored in restrictionsBean. Replacing it through this bean replaces it
     * for every user of that bean.
     */
    public List<SelectItem> getSelectableKnoxAppList() {
        return restrictionsBean.getSelectableKnoxAppList();
    }

    public void setSelectableKnoxAppList(List<SelectItem> selectableKnoxAppList) {
        restrictionsBean.setSelectableKnoxAppList(selectableKnoxAppList);
    }

    public boolean isShowContainerProfileLicenseWarning() {
        return showContainerProfileLicenseWarning;
    }

    public boolean isShowContainerProfileLicenseMtaHint() {
        return showContainerProfileLicenseMtaHint;
    }

    public AppReputation getAppProtectionAppReputation() {
        return appProtectionAppReputation;
    }

    public void setAppProtectionAppReputation(AppReputation appProtectionAppReputation) {
        this.appProtectionAppReputation = appProtectionAppReputation;
    }

    public AppReputation getAppControlAppReputation() {
        return appControlAppReputation;
    }

    public void setAppControlAppReputation(AppReputation appControlAppReputation) {
        this.appControlAppReputation = appControlAppReputation;
    }

    public Long getAppProtectionAppReputationSelected() {
        return appProtectionAppReputationSelected;
    }

    public void setAppProtectionAppReputationSelected(Long appProtectionAppReputationSelected) {
        this.appProtectionAppReputationSelected = appProtectionAppReputationSelected;
    }

    public Long getAppControlAppReputationSelected() {
        return appControlAppReputationSelected;
    }

    public void setAppControlAppReputationSelected(Long appControlAppReputationSelected) {
        this.appControlAppReputationSelected = appControlAppReputationSelected;
    }

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    /**
     * Forwards the id half of the Knox list reputation pair. As with the local pairs, setting the
     * id does not update the AppReputation that sits beside it.
     */
    public Long getRestrictionsKnoxWhiteOrBlackListAppReputationSelected() {
        return restrictionsBean.getRestrictionsKnoxWhiteOrBlackListAppReputationSelected();
    }

    public void setRestrictionsKnoxWhiteOrBlackListAppReputationSelected(Long restrictionsKnoxWhiteOrBlackListAppReputationSelected) {
        restrictionsBean.setRestrictionsKnoxWhiteOrBlackListAppReputationSelected(restrictionsKnoxWhiteOrBlackListAppReputationSelected);
    }

    public AppReputation getRestrictionsKnoxWhiteOrBlackListAppReputation() {
        return restrictionsBean.getRestrictionsKnoxWhiteOrBlackListAppReputation();
    }

    public void setRestrictionsKnoxWhiteOrBlackListAppReputation(AppReputation restrictionsKnoxWhiteOrBlackListAppReputation) {
        restrictionsBean.setRestrictionsKnoxWhiteOrBlackListAppReputation(restrictionsKnoxWhiteOrBlackListAppReputation);
    }

    public boolean isShowAutomaticProfileUpdateDialog() {
        return showAutomaticProfileUpdateDialog;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this bean's state. This
     * may be null if it was never assigned.
     */
    public List<Long> getDevicesForProfileUpdate() {
        return devicesForProfileUpdate;
    }

    /**
     * Forwards to restrictionsBean, as every restrictions accessor in this class does. Changing
     * this getter or setter pair does not change where the value is stored.
     */
    public boolean isRestrictionsAllowApplicationInstall() {
        return restrictionsBean.isRestrictionsAllowApplicationInstall();
    }

    public void setRestrictionsAllowApplicationInstall(boolean restrictionsAllowApplicationInstall) {
        restrictionsBean.setRestrictionsAllowApplicationInstall(restrictionsAllowApplicationInstall);
    }

    public boolean isRestrictionsAllowMircaCast() {
        return restrictionsBean.isRestrictionsAllowMircaCast();
    }

    public void setRestrictionsAllowMircaCast(boolean restrictionsAllowMircaCast) {
        restrictionsBean.setRestrictionsAllowMircaCast(restrictionsAllowMircaCast);
    }

    public boolean isRestrictionsAllowRemoveGoogleAccount() {
        return restrictionsBean.isRestrictionsAllowRemoveGoogleAccount();
    }

    public void setRestrictionsAllowRemoveGoogleAccount(boolean restrictionsAllowRemoveGoogleAccount) {
        restrictionsBean.setRestrictionsAllowRemoveGoogleAccount(restrictionsAllowRemoveGoogleAccount);
    }

    public boolean isRestrictionsAllowSafeMode() {
        return restrictionsBean.isRestrictionsAllowSafeMode();
    }

    public void setRestrictionsAllowSafeMode(boolean restrictionsAllowSafeMode) {
        restrictionsBean.setRestrictionsAllowSafeMode(restrictionsAllowSafeMode);
    }

    public boolean isRestrictionsAllowSendSms() {
        return restrictionsBean.isRestrictionsAllowSendSms();
    }

    public void setRestrictionsAllowSendSms(boolean restrictionsAllowSendSms) {
        restrictionsBean.setRestrictionsAllowSendSms(restrictionsAllowSendSms);
    }

    public boolean isRestrictionsAllowApplicationUninstall() {
        return restrictionsBean.isRestrictionsAllowApplicationUninstall();
    }

    public void setRestrictionsAllowApplicationUninstall(boolean restrictionsAllowApplicationUninstall) {
        restrictionsBean.setRestrictionsAllowApplicationUninstall(restrictionsAllowApplicationUninstall);
    }

    public boolean isRestrictionsAllowUnsignedApplications() {
        return restrictionsBean.isRestrictionsAllowUnsignedApplications();
    }

    public void setRestrictionsAllowUnsignedApplications(boolean restrictionsAllowUnsignedApplications) {
        restrictionsBean.setRestrictionsAllowUnsignedApplications(restrictionsAllowUnsignedApplications);
    }

    public boolean isRestrictionsForceEmergencyCallOnly() {
        return restrictionsBean.isRestrictionsForceEmergencyCallOnly();
    }

    public void setRestrictionsForceEmergencyCallOnly(boolean restrictionsForceEmergencyCallOnly) {
        restrictionsBean.setRestrictionsForceEmergencyCallOnly(restrictionsForceEmergencyCallOnly);
    }

    public boolean isRestrictionsForceUseGps() {
        return restrictionsBean.isRestrictionsForceUseGps();
    }

    public void setRestrictionsForceUseGps(boolean restrictionsForceUseGps) {
        restrictionsBean.setRestrictionsForceUseGps(restrictionsForceUseGps);
    }

    public boolean isRestrictionsForceUseMobile() {
        return restrictionsBean.isRestrictionsForceUseMobile();
    }

    public void setRestrictionsForceUseMobile(boolean restrictionsForceUseMobile) {
        restrictionsBean.setRestrictionsForceUseMobile(restrictionsForceUseMobile);
    }

    public boolean isRestrictionsForceManualSyncRoaming() {
        return restrictionsBean.isRestrictionsForceManualSyncRoaming();
    }

    public void setRestrictionsForceManualSyncRoaming(boolean restrictionsForceManualSyncRoaming) {
        restrictionsBean.setRestrictionsForceManualSyncRoaming(restrictionsForceManualSyncRoaming);
    }

    public String getScepChallenge() {
        return scepChallenge;
    }

    public void setScepChallenge(String scepChallenge) {
        this.scepChallenge = scepChallenge;
    }

    public String getScepCertificateAlias() {
        return scepCertificateAlias;
    }

    public void setScepCertificateAlias(String scepCertificateAlias) {
        this.scepCertificateAlias = scepCertificateAlias;
    }

    public String getScepSubject() {
        return scepSubject;
    }

    public void setScepSubject(String scepSubject) {
        this.scepSubject = scepSubject;
    }

    public String getScepKeySize() {
        return scepKeySize;
    }

    public void setScepKeySize(String scepKeySize) {
        this.scepKeySize = scepKeySize;
    }

    public String getScepUrl() {
        return scepUrl;
    }

    public void setScepUrl(String scepUrl) {
        this.scepUrl = scepUrl;
    }

    public String getScepSubjectAltName() {
        return scepSubjectAltName;
    }

    public void setScepSubjectAltName(String scepSubjectAltName) {
        this.scepSubjectAltName = scepSubjectAltName;
    }

    public boolean isScepUseForKeyEncryption() {
        return scepUseForKeyEncryption;
    }

    public void setScepUseForKeyEncryption(boolean scepUseForKeyEncryption) {
        this.scepUseForKeyEncryption = scepUseForKeyEncryption;
    }

    public boolean isScepUseDigitalSignature() {
        return scepUseDigitalSignature;
    }

    public void setScepUseDigitalSignature(boolean scepUseDigitalSignature) {
        this.scepUseDigitalSignature = scepUseDigitalSignature;
    }

    public String getScepAlternativeSubjectType() {
        return scepAlternativeSubjectType;
    }

    /**
     * Stores the chosen type only; scepAlternativeSubjectTypeNone is left as it was.
     */
    public void setScepAlternativeSubjectType(String scepAlternativeSubjectType) {
        this.scepAlternativeSubjectType = scepAlternativeSubjectType;
    }

    public List<SelectItem> getSelectableScepAlternativeSubjectType() {
        return selectableScepAlternativeSubjectType;
    }

    public void setSelectableScepAlternativeSubjectType(List<SelectItem> selectableScepAlternativeSubjectType) {
        this.selectableScepAlternativeSubjectType = selectableScepAlternativeSubjectType;
    }

    public boolean isScepAlternativeSubjectTypeNone() {
        return scepAlternativeSubjectTypeNone;
    }

    public String getScepSubjectAltNtUserName() {
        return scepSubjectAltNtUserName;
    }

    public void setScepSubjectAltNtUserName(String scepSubjectAltNtUserName) {
        this.scepSubjectAltNtUserName = scepSubjectAltNtUserName;
    }

    public String getScepCaCertificate() {
        return scepCaCertificate;
    }

    public void setScepCaCertificate(String scepCaCertificate) {
        this.scepCaCertificate = scepCaCertificate;
    }

    public boolean isRestrictionsAllowMultipleUsers() {
        return restrictionsBean.isRestrictionsAllowMultipleUsers();
    }

    public void setRestrictionsAllowMultipleUsers(boolean restrictionsAllowMultipleUsers) {
        restrictionsBean.setRestrictionsAllowMultipleUsers(restrictionsAllowMultipleUsers);
    }

    public String getApnName() {
        return apnName;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    public String getApnPort() {
        return apnPort;
    }

    public void setApnPort(String apnPort) {
        this.apnPort = apnPort;
    }

    public String getApnProxy() {
        return apnProxy;
    }

    public void setApnProxy(String apnProxy) {
        this.apnProxy = apnProxy;
    }

    public String getApnUserName() {
        return apnUserName;
    }

    public void setApnUserName(String apnUserName) {
        this.apnUserName = apnUserName;
    }

    public String getApnUserPassword() {
        return apnUserPassword;
    }

    public void setApnUserPassword(String apnUserPassword) {
        this.apnUserPassword = apnUserPassword;
    }

    public String getApnServer() {
        return apnServer;
    }

    public void setApnServer(String apnServer) {
        this.apnServer = apnServer;
    }

    public String getApnMmsc() {
        return apnMmsc;
    }

    public void setApnMmsc(String apnMmsc) {
        this.apnMmsc = apnMmsc;
    }

    public String getApnMmsPort() {
        return apnMmsPort;
    }

    public void setApnMmsPort(String apnMmsPort) {
        this.apnMmsPort = apnMmsPort;
    }

    public String getApnMmsProxy() {
        return apnMmsProxy;
    }

    public void setApnMmsProxy(String apnMmsProxy) {
        this.apnMmsProxy = apnMmsProxy;
    }

    public String getApnMcc() {
        return apnMcc;
    }

    public void setApnMcc(String apnMcc) {
        this.apnMcc = apnMcc;
    }

    public String getApnMnc() {
        return apnMnc;
    }

    public void setApnMnc(String apnMnc) {
        this.apnMnc = apnMnc;
    }

    public String getApnAuthenticationType() {
        return apnAuthenticationType;
    }

    public void setApnAuthenticationType(String apnAuthenticationType) {
        this.apnAuthenticationType = apnAuthenticationType;
    }

    public String getApnType() {
        return apnType;
    }

    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    public boolean isApnMakeDefault() {
        return apnMakeDefault;
    }

    public void setApnMakeDefault(boolean apnMakeDefault) {
        this.apnMakeDefault = apnMakeDefault;
    }

    public String getApnBearer() {
        return apnBearer;
    }

    public void setApnBearer(String apnBearer) {
        this.apnBearer = apnBearer;
    }

    public String getApnProtocol() {
        return apnProtocol;
    }

    public void setApnProtocol(String apnProtocol) {
        this.apnProtocol = apnProtocol;
    }

    public String getApnRoamingProtocol() {
        return apnRoamingProtocol;
    }

    public void setApnRoamingProtocol(String apnRoamingProtocol) {
        this.apnRoamingProtocol = apnRoamingProtocol;
    }

    public List<SelectItem> getSelectableApnAuthenticationTypes() {
        return selectableApnAuthenticationTypes;
    }

    public List<SelectItem> getSelectableApnBearers() {
        return selectableApnBearers;
    }

    public List<SelectItem> getSelectableApnProtocols() {
        return selectableApnProtocols;
    }

    public boolean isKioskAllowHomeKey() {
        return kioskAllowHomeKey;
    }

    public void setKioskAllowHomeKey(boolean kioskAllowHomeKey) {
        this.kioskAllowHomeKey = kioskAllowHomeKey;
    }

    public boolean isKioskAllowMenuKey() {
        return kioskAllowMenuKey;
    }

    public void setKioskAllowMenuKey(boolean kioskAllowMenuKey) {
        this.kioskAllowMenuKey = kioskAllowMenuKey;
    }

    public boolean isKioskAllowBackKey() {
        return kioskAllowBackKey;
    }

    public void setKioskAllowBackKey(boolean kioskAllowBackKey) {
        this.kioskAllowBackKey = kioskAllowBackKey;
    }

    public boolean isKioskAllowPowerKey() {
        return kioskAllowPowerKey;
    }

    public void setKioskAllowPowerKey(boolean kioskAllowPowerKey) {
        this.kioskAllowPowerKey = kioskAllowPowerKey;
    }

    public boolean isKioskAllowVolumeUp() {
        return kioskAllowVolumeUp;
    }

    public void setKioskAllowVolumeUp(boolean kioskAllowVolumeUp) {
        this.kioskAllowVolumeUp = kioskAllowVolumeUp;
    }

    public boolean isKioskAllowVolumeDown() {
        return kioskAllowVolumeDown;
    }

    public void setKioskAllowVolumeDown(boolean kioskAllowVolumeDown) {
        this.kioskAllowVolumeDown = kioskAllowVolumeDown;
    }

    public boolean isKioskAllowVolumeMute() {
        return kioskAllowVolumeMute;
    }

    public void setKioskAllowVolumeMute(boolean kioskAllowVolumeMute) {
        this.kioskAllowVolumeMute = kioskAllowVolumeMute;
    }

    public boolean isKioskAllowMultipleWindow() {
        return kioskAllowMultipleWindow;
    }

    public void setKioskAllowMultipleWindow(boolean kioskAllowMultipleWindow) {
        this.kioskAllowMultipleWindow = kioskAllowMultipleWindow;
    }

    public boolean isKioskAllowTaskManager() {
        return kioskAllowTaskManager;
    }

    public void setKioskAllowTaskManager(boolean kioskAllowTaskManager) {
        this.kioskAllowTaskManager = kioskAllowTaskManager;
    }

    public boolean isKioskHideNavigationBar() {
        return kioskHideNavigationBar;
    }

    public void setKioskHideNavigationBar(boolean kioskHideNavigationBar) {
        this.kioskHideNavigationBar = kioskHideNavigationBar;
    }

    public boolean isKioskAllowAirCommandMode() {
        return kioskAllowAirCommandMode;
    }

    public void setKioskAllowAirCommandMode(boolean kioskAllowAirCommandMode) {
        this.kioskAllowAirCommandMode = kioskAllowAirCommandMode;
    }

    public boolean isKioskAllowAirViewMode() {
        return kioskAllowAirViewMode;
    }

    public void setKioskAllowAirViewMode(boolean kioskAllowAirViewMode) {
        this.kioskAllowAirViewMode = kioskAllowAirViewMode;
    }

    public boolean isKioskModeConfigured() {
        return kioskModeConfigured;
    }

    public List<SelectItem> getSelectableKioskModeTypes() {
        return selectableKioskModeTypes;
    }

    public String getKioskModeType() {
        return kioskModeType;
    }

    /**
     * Stores the type only. The option list is not checked, so a value outside
     * selectableKioskModeTypes is kept as given.
     */
    public void setKioskModeType(String kioskModeType) {
        this.kioskModeType = kioskModeType;
    }

    public List<SelectItem> getSelectableAppsAndroid() {
        return selectableAppsAndroid;
    }

    public String getKioskModeIdentifier() {
        return kioskModeIdentifier;
    }

    public void setKioskModeIdentifier(String kioskModeIdentifier) {
        this.kioskModeIdentifier = kioskModeIdentifier;
    }

    public SelectItem getSelectedApp() {
        return selectedApp;
    }

    /**
     * The whole SelectItem is stored, so label and value travel together. Nothing here checks that
     * it is one of selectableAppsAndroid.
     */
    public void setSelectedApp(SelectItem selectedApp) {
        this.selectedApp = selectedApp;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public boolean isKioskHideSystemUI() {
        return kioskHideSystemUI;
    }

    public void setKioskHideSystemUI(boolean kioskHideSystemUI) {
        this.kioskHideSystemUI = kioskHideSystemUI;
    }

    public boolean isRestrictionsDataSyncContainer() {
        return restrictionsBean.isRestrictionsDataSyncContainer();
    }

    public void setRestrictionsDataSyncContainer(boolean restrictionsDataSyncContainer) {
        restrictionsBean.setRestrictionsDataSyncContainer(restrictionsDataSyncContainer);
    }

    public boolean isRestrictionsFileMoveContainer() {
        return restrictionsBean.isRestrictionsFileMoveContainer();
    }

    public void setRestrictionsFileMoveContainer(boolean restrictionsFileMoveContainer) {
        restrictionsBean.setRestrictionsFileMoveContainer(restrictionsFileMoveContainer);
    }

    public boolean isRestrictionsCallerIDDisplay() {
        return restrictionsBean.isRestrictionsCallerIDDisplay();
    }

    public void setRestrictionsCallerIDDisplay(boolean restrictionsCallerIDDisplay) {
        restrictionsBean.setRestrictionsCallerIDDisplay(restrictionsCallerIDDisplay);
    }

    public boolean isRestrictionsClipboardShare() {
        return restrictionsBean.isRestrictionsClipboardShare();
    }

    public void setRestrictionsClipboardShare(boolean restrictionsClipboardShare) {
        restrictionsBean.setRestrictionsClipboardShare(restrictionsClipboardShare);
    }

    public boolean isRestrictionsWifiApSettingUserModification() {
        return restrictionsBean.isRestrictionsWifiApSettingUserModification();
    }

    public void setRestrictionsWifiApSettingUserModification(boolean restrictionsWifiApSettingUserModification) {
        restrictionsBean.setRestrictionsWifiApSettingUserModification(restrictionsWifiApSettingUserModification);
    }

    public boolean isRestrictionsSetExternalStorageEncryption() {
        return restrictionsBean.isRestrictionsSetExternalStorageEncryption();
    }

    public void setRestrictionsSetExternalStorageEncryption(boolean restrictionsSetExternalStorageEncryption) {
        restrictionsBean.setRestrictionsSetExternalStorageEncryption(restrictionsSetExternalStorageEncryption);
    }

    /**
     * Only a getter is forwarded for this setting, so through this bean the value is read-only. A
     * page input bound here cannot write it back.
     */
    public boolean isRestrictionsAutoFillSetting() {
        return restrictionsBean.isRestrictionsAutoFillSetting();
    }

}
