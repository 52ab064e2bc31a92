package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import java.io.Serializable;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

/**
 * View-scoped beans can be serialized along with the view or session state, so any field added
 * here must itself be serializable. Pages bind through the accessor names, so renaming an accessor
 * changes the property name a page has to use.
 */
@ViewScoped
@Named( "androidForWorkDeviceOwnerModelManager" )
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    // checkbox values
    protected boolean restrictionsDisallowSetWallpaper;
    protected boolean restrictionsDisallowShareLocation;
    protected boolean restrictionsDisallowSms;
    protected boolean restrictionsDisallowUninstallApps;
    protected boolean restrictionsDisallowUnmuteMicrophone;
    protected boolean restrictionsEnsureVerifyApps;
    protected boolean restrictionsSetAutoTimeRequired;
    protected boolean restrictionsDisallowCamera;
    protected boolean restrictionsDisallowFingerprintLockscreen;
    protected boolean restrictionsDisallowTrustAgentsLockscreen;
    protected boolean restrictionsDisallowUnredactedNotifications;
    protected boolean restrictionsDisallowScreenCapture;

    // Encryption
    protected boolean restrictionsSetStorageEncryption;
    protected boolean restrictionsDisallowUsbFileTransfer;
    protected boolean restrictionsDisallowUsbMassStorage;

    // system update policy
    protected String restrictionsSystemUpdatePolicySelected;
    protected List<SelectItem> selectableSystemUpdatePolicies;
    protected List<SelectItem> selectableSystemUpdatePoliciesStartAndEnd;
    /**
     * Start and end are plain strings. No format is checked here, and no order is enforced between
     * them, so each value is stored exactly as set.
     */
    protected String restrictionsSystemUpdatePolicyStart;
    protected String restrictionsSystemUpdatePolicyEnd;

    // support message
    protected String restrictionsSupportMessageShort;
    protected String restrictionsSupportMessageLong;

    // accessibility apps
    protected Long restrictionsPermittedAccessibilityServicesSelected;
    protected AppReputation restrictionsPermittedAccessibilityServicesListAppReputation;
    protected List<SelectItem> appReputationsAndroidForPermittedServices;

    // Exchange ActiveSync
    protected String easDefaultEmailSignature;
    protected List<SelectItem> selectableEasAuthenticationMethods;
    protected String easAuthenticationMethod;
    protected boolean easAllowUnmanagedAccounts;


    // WIFI network
    protected String wifiSecurityType;

    // VPN
    protected boolean vpnConfigured;
    protected String vpnPackageName;

    // enable only pre installed system apps
    protected boolean restrictionsEnableSystemApps;

    // Always On VPN
    protected boolean vpnLockdownEnabled;

    protected List<SelectItem> selectableScepKeySize;

    // Kiosk Mode
    protected boolean kioskAllowVolumeChange;
    protected boolean kioskDisableKeyguard;
    protected boolean kioskStayOnWhilePluggedIn;
    /**
     * This is boxed for the same reason as the accessibility selection. Null means no app group
     * has been chosen, and unboxing a null value throws.
     */
    protected Long kioskModeSelectedAppGroup;
    protected AppReputation kioskModeAppReputation;
    protected boolean kioskEnableNotifications;
    // Android for Work global proxy
    protected boolean globalProxyConfigured;
    protected String globalProxyType;
    protected List<SelectItem> selectableGlobalProxyTypes;
    protected String globalProxyHost;
    /**
     * The port is stored exactly as the text that was entered. This class does no numeric parse or
     * range check, so "8080", "" and "abc" are all kept as given.
     */
    protected String globalProxyPort;
    protected String globalProxyPacUrl;

    /**
     * These two display flags are independent fields. Nothing in this class keeps them mutually
     * exclusive or in step with globalProxyType, so whatever code changes the type has to set both
     * flags itself.
     */
    protected boolean showGlobalProxyManual;
    protected boolean showGlobalProxyAutomatic;

    // application ui fields
    protected String appSelectionType;
    protected boolean selectAppEditAppDialog;
    protected boolean editExistingApp;
    /**
     * These fields are private, unlike most of the fields here, so subclasses can reach them only
     * through their accessors.
     */
    private List<SelectItem> selectableAppIdentifierTypes;
    private List<SelectItem> selectableAppsAppSelect;
    private String appIdentifier;


    protected boolean playstoreConfigured;
    protected String selectedPlaystoreProductAvailabilityPolicy;
    protected List<SelectItem> selectablePlaystoreProductAvailabilityPolicies;

    protected String selectedPlaystoreAutoUpdatePolicy;
    protected List<SelectItem> selectablePlaystoreAutoUpdatePolicies;

    private String pageTitle;

    public void setRestrictionsDisallowSetWallpaper(final boolean restrictionsDisallowSetWallpaper) {
        this.restrictionsDisallowSetWallpaper = restrictionsDisallowSetWallpaper;
    }

    public boolean isRestrictionsDisallowShareLocation() {
        return restrictionsDisallowShareLocation;
    }

    public void setRestrictionsDisallowShareLocation(final boolean restrictionsDisallowShareLocation) {
        this.restrictionsDisallowShareLocation = restrictionsDisallowShareLocation;
    }

    public boolean isRestrictionsDisallowSms() {
        return restrictionsDisallowSms;
    }

    public void setRestrictionsDisallowSms(final boolean restrictionsDisallowSms) {
        this.restrictionsDisallowSms = restrictionsDisallowSms;
    }

    public boolean isRestrictionsDisallowUninstallApps() {
        return restrictionsDisallowUninstallApps;
    }

    public void setRestrictionsDisallowUninstallApps(final boolean restrictionsDisallowUninstallApps) {
        this.restrictionsDisallowUninstallApps = restrictionsDisallowUninstallApps;
    }

    public boolean isRestrictionsDisallowUnmuteMicrophone() {
        return restrictionsDisallowUnmuteMicrophone;
    }

    public void setRestrictionsDisallowUnmuteMicrophone(final boolean restrictionsDisallowUnmuteMicrophone) {
        this.restrictionsDisallowUnmuteMicrophone = restrictionsDisallowUnmuteMicrophone;
    }

    public boolean isRestrictionsEnsureVerifyApps() {
        return restrictionsEnsureVerifyApps;
    }

    public void setRestrictionsEnsureVerifyApps(final boolean restrictionsEnsureVerifyApps) {
        this.restrictionsEnsureVerifyApps = restrictionsEnsureVerifyApps;
    }

    public boolean isRestrictionsSetAutoTimeRequired() {
        return restrictionsSetAutoTimeRequired;
    }

    public void setRestrictionsSetAutoTimeRequired(final boolean restrictionsSetAutoTimeRequired) {
        this.restrictionsSetAutoTimeRequired = restrictionsSetAutoTimeRequired;
    }

    public boolean isRestrictionsDisallowCamera() {
        return restrictionsDisallowCamera;
    }

    public void setRestrictionsDisallowCamera(final boolean restrictionsDisallowCamera) {
        this.restrictionsDisallowCamera = restrictionsDisallowCamera;
    }

    public boolean isRestrictionsDisallowFingerprintLockscreen() {
        return restrictionsDisallowFingerprintLockscreen;
    }

    public void setRestrictionsDisallowFingerprintLockscreen(final boolean restrictionsDisallowFingerprintLockscreen) {
        this.restrictionsDisallowFingerprintLockscreen = restrictionsDisallowFingerprintLockscreen;
    }

    public boolean isRestrictionsDisallowTrustAgentsLockscreen() {
        return restrictionsDisallowTrustAgentsLockscreen;
    }

    public void setRestrictionsDisallowTrustAgentsLockscreen(final boolean restrictionsDisallowTrustAgentsLockscreen) {
        this.restrictionsDisallowTrustAgentsLockscreen = restrictionsDisallowTrustAgentsLockscreen;
    }

    public boolean isRestrictionsDisallowUnredactedNotifications() {
        return restrictionsDisallowUnredactedNotifications;
    }

    public void setRestrictionsDisallowUnredactedNotifications(final boolean restrictionsDisallowUnredactedNotifications) {
        this.restrictionsDisallowUnredactedNotifications = restrictionsDisallowUnredactedNotifications;
    }

    public boolean isRestrictionsDisallowScreenCapture() {
        return restrictionsDisallowScreenCapture;
    }

    public void setRestrictionsDisallowScreenCapture(final boolean restrictionsDisallowScreenCapture) {
        this.restrictionsDisallowScreenCapture = restrictionsDisallowScreenCapture;
    }

    public boolean isRestrictionsSetStorageEncryption() {
        return restrictionsSetStorageEncryption;
    }

    public void setRestrictionsSetStorageEncryption(final boolean restrictionsSetStorageEncryption) {
        this.restrictionsSetStorageEncryption = restrictionsSetStorageEncryption;
    }

    public String getRestrictionsSystemUpdatePolicyStart() {
        return restrictionsSystemUpdatePolicyStart;
    }

    public void setRestrictionsSystemUpdatePolicyStart(final String restrictionsSystemUpdatePolicyStart) {
        this.restrictionsSystemUpdatePolicyStart = restrictionsSystemUpdatePolicyStart;
    }

    public String getRestrictionsSystemUpdatePolicyEnd() {
        return restrictionsSystemUpdatePolicyEnd;
    }

    public void setRestrictionsSystemUpdatePolicyEnd(final String restrictionsSystemUpdatePolicyEnd) {
        this.restrictionsSystemUpdatePolicyEnd = restrictionsSystemUpdatePolicyEnd;
    }

    public String getRestrictionsSupportMessageShort() {
        return restrictionsSupportMessageShort;
    }

    public void setRestrictionsSupportMessageShort(final String restrictionsSupportMessageShort) {
        this.restrictionsSupportMessageShort = restrictionsSupportMessageShort;
    }

    /**
     * This pair and getRestrictionsSupportMessageLong/setRestrictionsSupportMessageLong both read
     * and write restrictionsSupportMessageLong. The EL properties "restrictionSupportMessageLong"
     * and "restrictionsSupportMessageLong" are therefore one value, and a write through either is
     * seen by both. Renaming or removing one pair breaks any page bound to that name, even though
     * the other pair still works.
     */
    public String getRestrictionSupportMessageLong() {
        return restrictionsSupportMessageLong;
    }

    public void setRestrictionSupportMessageLong(final String restrictionSupportMessageLong) {
        this.restrictionsSupportMessageLong = restrictionSupportMessageLong;
    }

    public List<SelectItem> getAppReputationsAndroidForPermittedServices() {
        return appReputationsAndroidForPermittedServices;
    }

    public void setAppReputationsAndroidForPermittedServices(final List<SelectItem> appReputationsAndroidForPermittedServices) {
        this.appReputationsAndroidForPermittedServices = appReputationsAndroidForPermittedServices;
    }

    /**
     * Same field as getRestrictionSupportMessageLong above, so a value set there is returned here.
     */
    public String getRestrictionsSupportMessageLong() {
        return restrictionsSupportMessageLong;
    }

    public void setRestrictionsSupportMessageLong(final String restrictionsSupportMessageLong) {
        this.restrictionsSupportMessageLong = restrictionsSupportMessageLong;
    }

    public Long getRestrictionsPermittedAccessibilityServicesSelected() {
        return restrictionsPermittedAccessibilityServicesSelected;
    }

    public void setRestrictionsPermittedAccessibilityServicesSelected(final Long restrictionsPermittedAccessibilityServicesSelected) {
        this.restrictionsPermittedAccessibilityServicesSelected = restrictionsPermittedAccessibilityServicesSelected;
    }

    public AppReputation getRestrictionsPermittedAccessibilityServicesListAppReputation() {
        return restrictionsPermittedAccessibilityServicesListAppReputation;
    }

    public void setRestrictionsPermittedAccessibilityServicesListAppReputation(final AppReputation restrictionsPermittedAccessibilityServicesListAppReputation) {
        this.restrictionsPermittedAccessibilityServicesListAppReputation = restrictionsPermittedAccessibilityServicesListAppReputation;
    }

    public String getRestrictionsSystemUpdatePolicySelected() {
        return restrictionsSystemUpdatePolicySelected;
    }

    public void setRestrictionsSystemUpdatePolicySelected(final String restrictionsSystemUpdatePolicySelected) {
        this.restrictionsSystemUpdatePolicySelected = restrictionsSystemUpdatePolicySelected;
    }

    /**
     * The option lists have getters only, so a page can render them but a form submit never
     * replaces them.
     */
    public List<SelectItem> getSelectableSystemUpdatePolicies() {
        return selectableSystemUpdatePolicies;
    }

    /**
     * This is read-only to the view, like the main policy list.
     */
    public List<SelectItem> getSelectableSystemUpdatePoliciesStartAndEnd() {
        return selectableSystemUpdatePoliciesStartAndEnd;
    }

    public Long getKioskModeSelectedAppGroup() {
        return kioskModeSelectedAppGroup;
    }

    public void setKioskModeSelectedAppGroup(final Long kioskModeSelectedAppGroup) {
        this.kioskModeSelectedAppGroup = kioskModeSelectedAppGroup;
    }

    public AppReputation getKioskModeAppReputation() {
        return kioskModeAppReputation;
    }

    public void setKioskModeAppReputation(final AppReputation kioskModeAppReputation) {
        this.kioskModeAppReputation = kioskModeAppReputation;
    }

    public boolean isKioskAllowVolumeChange() {
        return kioskAllowVolumeChange;
    }

    public void setKioskAllowVolumeChange(final boolean kioskAllowVolumeChange) {
        this.kioskAllowVolumeChange = kioskAllowVolumeChange;
    }

    public boolean isKioskDisableKeyguard() {
        return kioskDisableKeyguard;
    }

    public void setKioskDisableKeyguard(final boolean kioskDisableKeyguard) {
        this.kioskDisableKeyguard = kioskDisableKeyguard;
    }

    public boolean isKioskStayOnWhilePluggedIn() {
        return kioskStayOnWhilePluggedIn;
    }

    public void setKioskStayOnWhilePluggedIn(final boolean kioskStayOnWhilePluggedIn) {
        this.kioskStayOnWhilePluggedIn = kioskStayOnWhilePluggedIn;
    }

    public String getGlobalProxyType() {
        return globalProxyType;
    }

    public void setGlobalProxyType(final String globalProxyType) {
        this.globalProxyType = globalProxyType;
    }

    public List<SelectItem> getSelectableGlobalProxyTypes() {
        return selectableGlobalProxyTypes;
    }

    public void setSelectableGlobalProxyTypes(final List<SelectItem> selectableGlobalProxyTypes) {
        this.selectableGlobalProxyTypes = selectableGlobalProxyTypes;
    }

    public String getGlobalProxyHost() {
        return globalProxyHost;
    }

    public void setGlobalProxyHost(final String globalProxyHost) {
        this.globalProxyHost = globalProxyHost;
    }

    public String getGlobalProxyPort() {
        return globalProxyPort;
    }

    public void setGlobalProxyPort(final String globalProxyPort) {
        this.globalProxyPort = globalProxyPort;
    }

    public String getGlobalProxyPacUrl() {
        return globalProxyPacUrl;
    }

    public void setGlobalProxyPacUrl(final String globalProxyPacUrl) {
        this.globalProxyPacUrl = globalProxyPacUrl;
    }

    public boolean isGlobalProxyConfigured() {
        return globalProxyConfigured;
    }

    public void setGlobalProxyConfigured(final boolean globalProxyConfigured) {
        this.globalProxyConfigured = globalProxyConfigured;
    }

    public boolean isShowGlobalProxyManual() {
        return showGlobalProxyManual;
    }

    public void setShowGlobalProxyManual(final boolean showGlobalProxyManual) {
        this.showGlobalProxyManual = showGlobalProxyManual;
    }

    public boolean isShowGlobalProxyAutomatic() {
        return showGlobalProxyAutomatic;
    }

    public void setShowGlobalProxyAutomatic(final boolean showGlobalProxyAutomatic) {
        this.showGlobalProxyAutomatic = showGlobalProxyAutomatic;
    }

    public boolean isRestrictionsDisallowUsbFileTransfer() {
        return restrictionsDisallowUsbFileTransfer;
    }

    public void setRestrictionsDisallowUsbFileTransfer(final boolean restrictionsDisallowUsbFileTransfer) {
        this.restrictionsDisallowUsbFileTransfer = restrictionsDisallowUsbFileTransfer;
    }

    public boolean isRestrictionsDisallowUsbMassStorage() {
        return restrictionsDisallowUsbMassStorage;
    }

    public void setRestrictionsDisallowUsbMassStorage(final boolean restrictionsDisallowUsbMassStorage) {
        this.restrictionsDisallowUsbMassStorage = restrictionsDisallowUsbMassStorage;
    }

    /**
     * EL sees this as the property "EAPTLS", not "eAPTLS", because JavaBeans keeps a name whose
     * first two letters are capitals as it is. There is no setter, so a page can only read it.
     */
    public boolean isEAPTLS() {

        // The literal comes first so that a null wifiSecurityType gives false instead of a
        // NullPointerException. The match is exact and case-sensitive, so "EAP-TLS" or "eap-tls "
        // with a trailing space also gives false.
        if ("eap-tls".equals(wifiSecurityType))
            return true;

        return false;

    }

    public String getVpnPackageName() {
        return vpnPackageName;
    }

    public void setVpnPackageName(final String vpnPackageName) {
        this.vpnPackageName = vpnPackageName;
    }

    public boolean isVpnLockdownEnabled() {
        return vpnLockdownEnabled;
    }

    public void setVpnLockdownEnabled(final boolean vpnLockdownEnabled) {
        this.vpnLockdownEnabled = vpnLockdownEnabled;
    }

    public boolean isVpnConfigured() {
        return vpnConfigured;
    }

    public void setVpnConfigured(final boolean vpnConfigured) {
        this.vpnConfigured = vpnConfigured;
    }

    public boolean isRestrictionsEnableSystemApps() {
        return restrictionsEnableSystemApps;
    }

    public void setRestrictionsEnableSystemApps(final boolean restrictionsEnableSystemApps) {
        this.restrictionsEnableSystemApps = restrictionsEnableSystemApps;
    }

    public String getAppSelectionType() {
        return appSelectionType;
    }

    public void setAppSelectionType(final String appSelectionType) {
        this.appSelectionType = appSelectionType;
    }

    public boolean isSelectAppEditAppDialog() {
        return selectAppEditAppDialog;
    }

    public void setSelectAppEditAppDialog(final boolean selectAppEditAppDialog) {
        this.selectAppEditAppDialog = selectAppEditAppDialog;
    }

    public boolean isEditExistingApp() {
        return editExistingApp;
    }

    public void setEditExistingApp(final boolean editExistingApp) {
        this.editExistingApp = editExistingApp;
    }

    public List<SelectItem> getSelectableAppIdentifierTypes() {
        return selectableAppIdentifierTypes;
    }

    public void setSelectableAppIdentifierTypes(final List<SelectItem> selectableAppIdentifierTypes) {
        this.selectableAppIdentifierTypes = selectableAppIdentifierTypes;
    }

    public List<SelectItem> getSelectableAppsAppSelect() {
        return selectableAppsAppSelect;
    }

    public void setSelectableAppsAppSelect(final List<SelectItem> selectableAppsAppSelect) {
        this.selectableAppsAppSelect = selectableAppsAppSelect;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(final String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    /**
     * This implements PageTitle. The field is private and has no setter, so only this class can
     * assign it.
     */
    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    public boolean isPlaystoreConfigured() {
        return playstoreConfigured;
    }

    public void setPlaystoreConfigured(final boolean playstoreConfigured) {
        this.playstoreConfigured = playstoreConfigured;
    }

    public String getSelectedPlaystoreProductAvailabilityPolicy() {
        return selectedPlaystoreProductAvailabilityPolicy;
    }

    public void setSelectedPlaystoreProductAvailabilityPolicy(final String selectedPlaystoreProductAvailabilityPolicy) {
        this.selectedPlaystoreProductAvailabilityPolicy = selectedPlaystoreProductAvailabilityPolicy;
    }

    public String getSelectedPlaystoreAutoUpdatePolicy() {
        return selectedPlaystoreAutoUpdatePolicy;
    }

    public void setSelectedPlaystoreAutoUpdatePolicy(final String selectedPlaystoreAutoUpdatePolicy) {
        this.selectedPlaystoreAutoUpdatePolicy = selectedPlaystoreAutoUpdatePolicy;
    }


    /**
     * This is read-only to the view, so a submitted form changes only the selected policy string
     * and not the list of options.
     */
    public List<SelectItem> getSelectablePlaystoreProductAvailabilityPolicies() {
        return selectablePlaystoreProductAvailabilityPolicies;
    }

    public List<SelectItem> getSelectablePlaystoreAutoUpdatePolicies() {
        return selectablePlaystoreAutoUpdatePolicies;
    }

    public String getEasDefaultEmailSignature() {
        return easDefaultEmailSignature;
    }

    public void setEasDefaultEmailSignature(final String easDefaultEmailSignature) {
        this.easDefaultEmailSignature = easDefaultEmailSignature;
    }

    public List<SelectItem> getSelectableEasAuthenticationMethods() {
        return selectableEasAuthenticationMethods;
    }

    public void setSelectableEasAuthenticationMethods(final List<SelectItem> selectableEasAuthenticationMethods) {
        this.selectableEasAuthenticationMethods = selectableEasAuthenticationMethods;
    }

    public String getEasAuthenticationMethod() {
        return easAuthenticationMethod;
    }

    public void setEasAuthenticationMethod(final String easAuthenticationMethod) {
        this.easAuthenticationMethod = easAuthenticationMethod;
    }

    public boolean isEasAllowUnmanagedAccounts() {
        return easAllowUnmanagedAccounts;
    }

    public void setEasAllowUnmanagedAccounts(final boolean easAllowUnmanagedAccounts) {
        this.easAllowUnmanagedAccounts = easAllowUnmanagedAccounts;
    }

    public List<SelectItem> getSelectableScepKeySize() {
        return selectableScepKeySize;
    }

    public void setSelectableScepKeySize(final List<SelectItem> selectableScepKeySize) {
        this.selectableScepKeySize = selectableScepKeySize;
    }

    public boolean isKioskEnableNotifications() {
        return kioskEnableNotifications;
    }

    public void setKioskEnableNotifications(final boolean kioskEnableNotifications) {
        this.kioskEnableNotifications = kioskEnableNotifications;
    }
}
