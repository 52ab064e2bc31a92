package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

/**
 * View-scoped model manager for Android for Work device-owner profiles. Holds the backing
 * fields and the accessors for app protection and control, email sync, Wi-Fi EAP settings,
 * SCEP certificates, kiosk mode, runtime permissions and device restriction flags.
 */
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager
        extends AndroidProfileBaseBean
        implements Serializable, HasScepRenewalBean, PageTitle {

    // global manager fields
    protected String sectionType;

    // restrictions
    protected boolean restrictionsDisallowAppsControl;
    protected boolean restrictionsDisallowConfigBluetooth;
    protected boolean restrictionsDisallowConfigCellBroadcasts;
    protected boolean restrictionsDisallowConfigCredentials;
    protected boolean restrictionsDisallowConfigMobileNetworks;
    protected boolean restrictionsDisallowConfigTethering;
    protected boolean restrictionsDisallowConfigVpn;
    protected boolean restrictionsDisallowConfigWifi;
    protected boolean restrictionsDisallowDataRoaming;
    protected boolean restrictionsDisallowDebugging;
    protected boolean restrictionsDisallowFactoryReset;
    protected boolean restrictionsDisallowInstallUnknownSources;
    protected boolean restrictionsDisallowModifyAccounts;
    /**
     * Unlike its neighbours, this flag has positive sense: true permits changing Google accounts,
     * while the Disallow flags around it block something when true. Keep this in mind when setting
     * it next to restrictionsDisallowModifyAccounts.
     */
    protected boolean restrictionsAllowModifyGoogleAccounts;
    protected boolean restrictionsDisallowPhysicalMedia;
    protected boolean restrictionsDisallowNetworkReset;
    protected boolean restrictionsDisallowOutgoingBeam;
    protected boolean restrictionsDisallowOutgoingCalls;
    protected boolean restrictionsDisallowSafeBoot;
    protected boolean restrictionsDisallowSetUserIcon;
    protected boolean restrictionsDisallowSetWallpaper;

    // app protection setting and values
    protected Long appProtectionAppReputationSelected;
    /**
     * Reference-typed fields such as AppReputation, SelectItem and AppRuntimePermissions are plain
     * fields of a Serializable class. Each value held must itself be serializable, or serializing
     * the view-scoped bean fails with NotSerializableException. A null field serializes without
     * trouble.
     */
    protected AppReputation appProtectionAppReputation;
    protected boolean appProtectionAllowFingerprint;

    // app control settings and values
    protected boolean appControlConfigured;
    protected Long appControlAppReputationSelected;
    protected AppReputation appControlAppReputation;

    // eas account settings and values
    protected boolean easConfigured;
    protected List<SelectItem> selectableEasMaxEmailAgeFilter;
    protected List<SelectItem> selectableEasPastDaysToSync;

    // highlight phase2 dropdown field for EAP-types where the selection is mandatory
    protected boolean showPhase2ForEapPeap = false;

    // is client certificate already available for same user, for usage in wifi authentification
    protected boolean clientCertificateAvailable;

    // which phase2 authm for an EAP type is necessary
    protected List<SelectItem> selectableWifiPhase2EapPeapAuthType;

    // show client certificate password dialog
    protected boolean showClientCertPasswordDialog;

    // Container setup internal license -> show warning in main profile page
    protected boolean showContainerProfileLicenseWarning;

    // Container setup license with MTA -> show hints without warning in main profile page second line
    protected boolean showContainerProfileLicenseMtaHint;

    // global SCEP settings and values
    protected String scepAlternativeSubjectType;
    protected List<SelectItem> selectableScepAlternativeSubjectType;
    protected boolean scepAlternativeSubjectTypeNone;
    protected String scepCaCertificate;
    /**
     * The challenge is an ordinary, non-transient field, so it is part of the state written
     * whenever this Serializable bean is serialized.
     */
    protected String scepChallenge;
    protected String scepCertificateAlias;
    protected String scepSubject;
    /**
     * The key size is held as text. Nothing in this class parses or range-checks it, so an empty
     * or non-numeric value is stored as given.
     */
    protected String scepKeySize;
    protected String scepUrl;
    protected String scepSubjectAltName;
    protected String scepSubjectAltNtUserName;
    protected boolean scepUseForKeyEncryption;
    protected boolean scepUseDigitalSignature;

    // kiosk mode settings and values
    protected List<SelectItem> selectableAppsAndroid;
    protected SelectItem selectedApp;
    protected List<SelectItem> selectableKioskModeTypes;
    protected String kioskModeType;
    protected String kioskModeIdentifier;
    protected boolean kioskModeConfigured;

    protected boolean versionEditable;
    protected boolean createNewParam;

    // App runtime permission settings and value
    protected String permissionsDefaultPermissionPolicy;
    protected List<SelectItem> selectableDefaultPermissionPolicy;
    protected List<SelectItem> selectableDefaultAppPermissionState;
    /**
     * This field has package access rather than protected. A subclass in another package cannot
     * reach it directly and must use isAppRuntimepermissionsConfigured and its setter.
     */
    boolean appRuntimepermissionsConfigured;
    protected ArrayList<AppRuntimePermissions> appRuntimePermissions;
    protected boolean showPermissionDialog;
    /**
     * Private, unlike the other fields, so subclasses must read and change it only through
     * isAddNewAppRuntimePermission and setAddNewAppRuntimePermission.
     */
    private boolean addNewAppRuntimePermission;
    /**
     * Held apart from appRuntimePermissions. Nothing in this class copies it into that list or
     * clears it, so it keeps its last value until set again.
     */
    protected AppRuntimePermissions tmpAppRuntimePermissions;

    /**
     * No setter exists in this class, so in EL this property is read-only. An input component
     * bound to it cannot write a value back; it changes only through the field, here or in a
     * subclass.
     */
    public boolean isKioskModeConfigured() {
        return kioskModeConfigured;
    }

    /**
     * Lists passed in are stored by reference. A caller that later edits the list it passed also
     * changes what the page offers.
     */
    public void setSelectableEasMaxEmailAgeFilter(final List<SelectItem> selectableEasMaxEmailAgeFilter) {
        this.selectableEasMaxEmailAgeFilter = selectableEasMaxEmailAgeFilter;
    }

    public List<SelectItem> getSelectableEasPastDaysToSync() {
        return selectableEasPastDaysToSync;
    }

    public void setSelectableEasPastDaysToSync(final List<SelectItem> selectableEasPastDaysToSync) {
        this.selectableEasPastDaysToSync = selectableEasPastDaysToSync;
    }

    /**
     * Returns whether a clientside hint for Phase 2 shall be activated
     */
    public boolean isShowPhase2ForEapPeap() {
        // The explicit false initialiser matches the boolean default. The hint stays off until
        // setShowPhase2ForEapPeap turns it on.
        return showPhase2ForEapPeap;
    }

    public void setShowPhase2ForEapPeap(final boolean showPhase2ForEapPeap) {
        this.showPhase2ForEapPeap = showPhase2ForEapPeap;
    }

    /**
     * Is there a client certificate for usage in wifi authentification
     */
    public boolean isClientCertificateAvailable() {
        return clientCertificateAvailable;
    }

    /**
     * Set if a client certificate for usage in wifi authentification available for actual user
     */
    public void setClientCertificateAvailable(final boolean clientCertificateAvailable) {
        this.clientCertificateAvailable = clientCertificateAvailable;
    }

    /**
     * List of phase2 auth types for an EAP type
     */
    public List<SelectItem> getSelectableWifiPhase2EapPeapAuthType() {
        return selectableWifiPhase2EapPeapAuthType;
    }

    public void setSelectableWifiPhase2EapPeapAuthType(final List<SelectItem> selectableWifiPhase2EapPeapAuthType) {
        this.selectableWifiPhase2EapPeapAuthType = selectableWifiPhase2EapPeapAuthType;
    }

    public void setShowClientCertPasswordDialog(final boolean showClientCertPasswordDialog) {
        this.showClientCertPasswordDialog = showClientCertPasswordDialog;
    }

    /**
     * Read-only in EL, like isKioskModeConfigured; only the field can change it.
     */
    public boolean isShowContainerProfileLicenseWarning() {
        return showContainerProfileLicenseWarning;
    }

    /**
     * Read-only in EL as well. This flag and the license warning flag are separate fields, and
     * nothing here stops both from being true at once.
     */
    public boolean isShowContainerProfileLicenseMtaHint() {
        return showContainerProfileLicenseMtaHint;
    }

    /**
     * Getter only, so pages can read the kiosk mode choices but cannot replace the list. It stays
     * null until the field is assigned.
     */
    public List<SelectItem> getSelectableKioskModeTypes() {
        return selectableKioskModeTypes;
    }

    public String getKioskModeType() {
        return kioskModeType;
    }

    public void setKioskModeType(final String kioskModeType) {
        this.kioskModeType = kioskModeType;
    }

    /**
     * Getter only, and null until the field is assigned; a page iterating over it before that sees
     * no list.
     */
    public List<SelectItem> getSelectableAppsAndroid() {
        return selectableAppsAndroid;
    }

    public String getKioskModeIdentifier() {
        return kioskModeIdentifier;
    }

    public void setKioskModeIdentifier(final String kioskModeIdentifier) {
        this.kioskModeIdentifier = kioskModeIdentifier;
    }

    public SelectItem getSelectedApp() {
        return selectedApp;
    }

    public void setSelectedApp(final SelectItem selectedApp) {
        this.selectedApp = selectedApp;
    }

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(final String sectionType) {
        this.sectionType = sectionType;
    }

    /**
     * The selection is a boxed Long, so it reads as null until a value is set. The primitive
     * boolean flags, by contrast, start as false.
     */
    public Long getAppProtectionAppReputationSelected() {
        return appProtectionAppReputationSelected;
    }

    public void setAppProtectionAppReputationSelected(final Long appProtectionAppReputationSelected) {
        this.appProtectionAppReputationSelected = appProtectionAppReputationSelected;
    }

    public AppReputation getAppProtectionAppReputation() {
        return appProtectionAppReputation;
    }

    public void setAppProtectionAppReputation(final AppReputation appProtectionAppReputation) {
        this.appProtectionAppReputation = appProtectionAppReputation;
    }

    /**
     * Boxed like the app protection selection, so null here means no value has been set yet.
     */
    public Long getAppControlAppReputationSelected() {
        return appControlAppReputationSelected;
    }

    public void setAppControlAppReputationSelected(final Long appControlAppReputationSelected) {
        this.appControlAppReputationSelected = appControlAppReputationSelected;
    }

    public AppReputation getAppControlAppReputation() {
        return appControlAppReputation;
    }

    public void setAppControlAppReputation(final AppReputation appControlAppReputation) {
        this.appControlAppReputation = appControlAppReputation;
    }

    public String getScepAlternativeSubjectType() {
        return scepAlternativeSubjectType;
    }

    public void setScepAlternativeSubjectType(final String scepAlternativeSubjectType) {
        this.scepAlternativeSubjectType = scepAlternativeSubjectType;
    }

    public boolean isScepAlternativeSubjectTypeNone() {
        return scepAlternativeSubjectTypeNone;
    }

    public void setScepAlternativeSubjectTypeNone(final boolean scepAlternativeSubjectTypeNone) {
        this.scepAlternativeSubjectTypeNone = scepAlternativeSubjectTypeNone;
    }

    public String getScepCaCertificate() {
        return scepCaCertificate;
    }

    public void setScepCaCertificate(final String scepCaCertificate) {
        this.scepCaCertificate = scepCaCertificate;
    }

    public String getScepChallenge() {
        return scepChallenge;
    }

    public void setScepChallenge(final String scepChallenge) {
        this.scepChallenge = scepChallenge;
    }

    public String getScepCertificateAlias() {
        return scepCertificateAlias;
    }

    public void setScepCertificateAlias(final String scepCertificateAlias) {
        this.scepCertificateAlias = scepCertificateAlias;
    }

    public String getScepSubject() {
        return scepSubject;
    }

    public void setScepSubject(final String scepSubject) {
        this.scepSubject = scepSubject;
    }

    public String getScepKeySize() {
        return scepKeySize;
    }

    public void setScepKeySize(final String scepKeySize) {
        this.scepKeySize = scepKeySize;
    }

    public String getScepUrl() {
        return scepUrl;
    }

    public void setScepUrl(final String scepUrl) {
        this.scepUrl = scepUrl;
    }

    public String getScepSubjectAltName() {
        return scepSubjectAltName;
    }

    public void setScepSubjectAltName(final String scepSubjectAltName) {
        this.scepSubjectAltName = scepSubjectAltName;
    }

    public String getScepSubjectAltNtUserName() {
        return scepSubjectAltNtUserName;
    }

    public void setScepSubjectAltNtUserName(final String scepSubjectAltNtUserName) {
        this.scepSubjectAltNtUserName = scepSubjectAltNtUserName;
    }

    public boolean isScepUseForKeyEncryption() {
        return scepUseForKeyEncryption;
    }

    public void setScepUseForKeyEncryption(final boolean scepUseForKeyEncryption) {
        this.scepUseForKeyEncryption = scepUseForKeyEncryption;
    }

    public boolean isScepUseDigitalSignature() {
        return scepUseDigitalSignature;
    }

    public void setScepUseDigitalSignature(final boolean scepUseDigitalSignature) {
        this.scepUseDigitalSignature = scepUseDigitalSignature;
    }

    /**
     * Read-only in EL; there is no setter for the app control configured flag in this class.
     */
    public boolean isAppControlConfigured() {
        return appControlConfigured;
    }

    /**
     * Getter only, and returned by reference, so callers that edit the returned list change the
     * bean's choices.
     */
    public List<SelectItem> getSelectableScepAlternativeSubjectType() {
        return selectableScepAlternativeSubjectType;
    }

    public boolean isShowClientCertPasswordDialog() {
        return showClientCertPasswordDialog;
    }

    public boolean isAppRuntimepermissionsConfigured() {
        return appRuntimepermissionsConfigured;
    }

    public void setAppRuntimepermissionsConfigured(boolean appRuntimepermissionsConfigured) {
        this.appRuntimepermissionsConfigured = appRuntimepermissionsConfigured;
    }

    public boolean isShowPermissionDialog() {
        return showPermissionDialog;
    }

    public void setShowPermissionDialog(boolean showPermissionDialog) {
        this.showPermissionDialog = showPermissionDialog;
    }

    public AppRuntimePermissions getTmpAppRuntimePermissions() {
        return tmpAppRuntimePermissions;
    }

    public void setTmpAppRuntimePermissions(AppRuntimePermissions tmpAppRuntimePermissions) {
        this.tmpAppRuntimePermissions = tmpAppRuntimePermissions;
    }

    public String getPermissionsDefaultPermissionPolicy() {
        return permissionsDefaultPermissionPolicy;
    }

    public void setPermissionsDefaultPermissionPolicy(String permissionsDefaultPermissionPolicy) {
        this.permissionsDefaultPermissionPolicy = permissionsDefaultPermissionPolicy;
    }

    /**
     * Returns the bean's own list, not a copy, so entries a caller or a data table adds or removes
     * change the profile state directly. Before the field is set this returns null, not an empty
     * list.
     */
    public List<AppRuntimePermissions> getAppRuntimePermissions() {
        return appRuntimePermissions;
    }

    /**
     * The parameter is an ArrayList while the getter hands out a List, so a value written back
     * through EL or code must be that concrete type. The list is stored by reference.
     */
    public void setAppRuntimePermissions(ArrayList<AppRuntimePermissions> appRuntimePermissions) {
        this.appRuntimePermissions = appRuntimePermissions;
    }

    public boolean isAddNewAppRuntimePermission() {
        return addNewAppRuntimePermission;
    }

    public void setAddNewAppRuntimePermission(boolean addNewAppRuntimePermission) {
        this.addNewAppRuntimePermission = addNewAppRuntimePermission;
    }

    public List<SelectItem> getSelectableDefaultAppPermissionState() {
        return selectableDefaultAppPermissionState;
    }

    public void setSelectableDefaultAppPermissionState(List<SelectItem> selectableDefaultAppPermissionState) {
        this.selectableDefaultAppPermissionState = selectableDefaultAppPermissionState;
    }

    /**
     * Read-only in EL; only the field itself can change whether the version can be edited.
     */
    public boolean isVersionEditable() {
        return versionEditable;
    }

    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public void setCreateNewParam(boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

    public boolean isAppProtectionAllowFingerprint() {
        return appProtectionAllowFingerprint;
    }

    public void setAppProtectionAllowFingerprint(boolean appProtectionAllowFingerprint) {
        this.appProtectionAllowFingerprint = appProtectionAllowFingerprint;
    }

    public List<SelectItem> getSelectableDefaultPermissionPolicy() {
        return selectableDefaultPermissionPolicy;
    }

    public void setSelectableDefaultPermissionPolicy(List<SelectItem> selectableDefaultPermissionPolicy) {
        this.selectableDefaultPermissionPolicy = selectableDefaultPermissionPolicy;
    }

    public boolean isEasConfigured() {
        return easConfigured;
    }

    public void setEasConfigured(boolean easConfigured) {
        this.easConfigured = easConfigured;
    }

    /**
     * Each is-prefixed getter and set-prefixed setter pair forms one EL property named after the
     * field. Renaming either method breaks page bindings for that flag.
     */
    public boolean isRestrictionsDisallowAppsControl() {
        return restrictionsDisallowAppsControl;
    }

    public void setRestrictionsDisallowAppsControl(boolean restrictionsDisallowAppsControl) {
        this.restrictionsDisallowAppsControl = restrictionsDisallowAppsControl;
    }

    public boolean isRestrictionsDisallowConfigBluetooth() {
        return restrictionsDisallowConfigBluetooth;
    }

    public void setRestrictionsDisallowConfigBluetooth(boolean restrictionsDisallowConfigBluetooth) {
        this.restrictionsDisallowConfigBluetooth = restrictionsDisallowConfigBluetooth;
    }

    public boolean isRestrictionsDisallowConfigCellBroadcasts() {
        return restrictionsDisallowConfigCellBroadcasts;
    }

    public void setRestrictionsDisallowConfigCellBroadcasts(boolean restrictionsDisallowConfigCellBroadcasts) {
        this.restrictionsDisallowConfigCellBroadcasts = restrictionsDisallowConfigCellBroadcasts;
    }

    public boolean isRestrictionsDisallowConfigCredentials() {
        return restrictionsDisallowConfigCredentials;
    }

    public void setRestrictionsDisallowConfigCredentials(boolean restrictionsDisallowConfigCredentials) {
        this.restrictionsDisallowConfigCredentials = restrictionsDisallowConfigCredentials;
    }

    public boolean isRestrictionsDisallowConfigMobileNetworks() {
        return restrictionsDisallowConfigMobileNetworks;
    }

    public void setRestrictionsDisallowConfigMobileNetworks(boolean restrictionsDisallowConfigMobileNetworks) {
        this.restrictionsDisallowConfigMobileNetworks = restrictionsDisallowConfigMobileNetworks;
    }

    public boolean isRestrictionsDisallowConfigTethering() {
        return restrictionsDisallowConfigTethering;
    }

    public void setRestrictionsDisallowConfigTethering(boolean restrictionsDisallowConfigTethering) {
        this.restrictionsDisallowConfigTethering = restrictionsDisallowConfigTethering;
    }

    public boolean isRestrictionsDisallowConfigVpn() {
        return restrictionsDisallowConfigVpn;
    }

    public void setRestrictionsDisallowConfigVpn(boolean restrictionsDisallowConfigVpn) {
        this.restrictionsDisallowConfigVpn = restrictionsDisallowConfigVpn;
    }

    public boolean isRestrictionsDisallowConfigWifi() {
        return restrictionsDisallowConfigWifi;
    }

    public void setRestrictionsDisallowConfigWifi(boolean restrictionsDisallowConfigWifi) {
        this.restrictionsDisallowConfigWifi = restrictionsDisallowConfigWifi;
    }

    public boolean isRestrictionsDisallowDataRoaming() {
        return restrictionsDisallowDataRoaming;
    }

    public void setRestrictionsDisallowDataRoaming(boolean restrictionsDisallowDataRoaming) {
        this.restrictionsDisallowDataRoaming = restrictionsDisallowDataRoaming;
    }

    public boolean isRestrictionsDisallowDebugging() {
        return restrictionsDisallowDebugging;
    }

    public void setRestrictionsDisallowDebugging(boolean restrictionsDisallowDebugging) {
        this.restrictionsDisallowDebugging = restrictionsDisallowDebugging;
    }

    public boolean isRestrictionsDisallowFactoryReset() {
        return restrictionsDisallowFactoryReset;
    }

    public void setRestrictionsDisallowFactoryReset(boolean restrictionsDisallowFactoryReset) {
        this.restrictionsDisallowFactoryReset = restrictionsDisallowFactoryReset;
    }

    public boolean isRestrictionsDisallowInstallUnknownSources() {
        return restrictionsDisallowInstallUnknownSources;
    }

    public void setRestrictionsDisallowInstallUnknownSources(boolean restrictionsDisallowInstallUnknownSources) {
        this.restrictionsDisallowInstallUnknownSources = restrictionsDisallowInstallUnknownSources;
    }

    public boolean isRestrictionsDisallowModifyAccounts() {
        return restrictionsDisallowModifyAccounts;
    }

    public void setRestrictionsDisallowModifyAccounts(boolean restrictionsDisallowModifyAccounts) {
        this.restrictionsDisallowModifyAccounts = restrictionsDisallowModifyAccounts;
    }

    public boolean isRestrictionsAllowModifyGoogleAccounts() {
        return restrictionsAllowModifyGoogleAccounts;
    }

    public void setRestrictionsAllowModifyGoogleAccounts(boolean restrictionsAllowModifyGoogleAccounts) {
        this.restrictionsAllowModifyGoogleAccounts = restrictionsAllowModifyGoogleAccounts;
    }

    public boolean isRestrictionsDisallowPhysicalMedia() {
        return restrictionsDisallowPhysicalMedia;
    }

    public void setRestrictionsDisallowPhysicalMedia(boolean restrictionsDisallowPhysicalMedia) {
        this.restrictionsDisallowPhysicalMedia = restrictionsDisallowPhysicalMedia;
    }

    public boolean isRestrictionsDisallowNetworkReset() {
        return restrictionsDisallowNetworkReset;
    }

    public void setRestrictionsDisallowNetworkReset(boolean restrictionsDisallowNetworkReset) {
        this.restrictionsDisallowNetworkReset = restrictionsDisallowNetworkReset;
    }

    public boolean isRestrictionsDisallowOutgoingBeam() {
        return restrictionsDisallowOutgoingBeam;
    }

    public void setRestrictionsDisallowOutgoingBeam(boolean restrictionsDisallowOutgoingBeam) {
        this.restrictionsDisallowOutgoingBeam = restrictionsDisallowOutgoingBeam;
    }

    public boolean isRestrictionsDisallowOutgoingCalls() {
        return restrictionsDisallowOutgoingCalls;
    }

    public void setRestrictionsDisallowOutgoingCalls(boolean restrictionsDisallowOutgoingCalls) {
        this.restrictionsDisallowOutgoingCalls = restrictionsDisallowOutgoingCalls;
    }

    public boolean isRestrictionsDisallowSafeBoot() {
        return restrictionsDisallowSafeBoot;
    }

    public void setRestrictionsDisallowSafeBoot(boolean restrictionsDisallowSafeBoot) {
        this.restrictionsDisallowSafeBoot = restrictionsDisallowSafeBoot;
    }

    public boolean isRestrictionsDisallowSetUserIcon() {
        return restrictionsDisallowSetUserIcon;
    }

    public void setRestrictionsDisallowSetUserIcon(boolean restrictionsDisallowSetUserIcon) {
        this.restrictionsDisallowSetUserIcon = restrictionsDisallowSetUserIcon;
    }

    /**
     * This flag has a getter but no setter here, so in EL it is read-only, unlike the other
     * restriction flags, which can be written back.
     */
    public boolean isRestrictionsDisallowSetWallpaper() {
        return restrictionsDisallowSetWallpaper;
    }

}
