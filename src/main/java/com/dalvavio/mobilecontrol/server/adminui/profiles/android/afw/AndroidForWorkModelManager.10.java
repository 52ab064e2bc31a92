package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@ViewScoped
@Named("androidForWorkModelManager")
public class AndroidForWorkModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean,
        PageTitle {

    // page title
    private String pageTitle;

    // Wifi parameter
    protected String wifiSSID;
    protected String wifiPasswordEap;
    protected String wifiAnonymousIdentity;
    protected String wifiCaCertificate;
    protected String wifiClientCertificate;
    protected String wifiPhase2AuthType;
    protected String wifiPrivateKeyForEapTls;
    protected String wifiSecurityType;
    protected String wifiUserIdentityForEap;
    protected String wifiWepKeyIndex = "0";
    protected String wifiPasswordForEap;
    protected String wifiPassword;

    protected boolean showWifiEap = false;
    protected boolean showWifiCodeForPskAndWep = false;
    protected boolean showWifiPhase2 = false;
    protected boolean showPhase2ForEapPeap = false;

    protected boolean clientCertificateAvailable;

    protected List<SelectItem> wifiCaCertificates;
    protected List<SelectItem> selectableWifiSecurityTypes;

    protected List<SelectItem> selectableWifiPhase2AuthType;
    protected List<SelectItem> selectableWifiPhase2EapPeapAuthType;

    // VPN parameter
    protected boolean vpnConfigured;
    protected String vpnPackageName;
    protected boolean vpnLockdownEnabled;

    // Android for Work work challenge policies
    protected boolean afwChallengeConfigured;
    protected String afwChallengeType;
    protected String afwChallengePolicyMinLength;
    protected String afwChallengePolicyMaxInactivity;
    protected String afwChallengePolicyExpirationTimeInDay;
    protected String afwChallengePolicyMinLetters;
    protected String afwChallengePolicyMinLowerCase;
    protected String afwChallengePolicyMinNonLetter;
    protected String afwChallengePolicyMinNumeric;
    protected String afwChallengePolicyMinSymbol;
    protected String afwChallengePolicyMinUpperCase;
    protected String afwChallengePolicyMinHistoryLength;
    protected String afwChallengePolicyMaxFailedAttempts;

    protected boolean showAfwChallengeLength;
    protected boolean showAfwChallengeComplex;

    protected List<SelectItem> selectableAfwChallengeType;

    // restriction parameter
    protected boolean restrictionsAllowDisableVerifyApps;
    protected boolean restrictionsAllowProfileCallerIdDisabled;
    protected boolean restrictionsAllowProfileContactsSearchDisabled;
    protected boolean restrictionsAllowBluetoothContactSharingDisabled;

    /**
     * Versioning of app
     */

    private boolean versionEditable;
    protected boolean createNewParam;

    /**
     * App Selection type
     */

    protected String appSelectionType;
    protected boolean selectAppEditAppDialog;

    protected List<SelectItem> selectableAppsAndroid;

    protected SelectItem selectedApp;

    protected boolean editExistingApp;

    // app selection parameter
    private List<SelectItem> selectableAppIdentifierTypes;

    private List<SelectItem> selectableAppsAppSelect;

    private String appIdentifier;

    // app protection settings
    protected boolean appProtectionAllowFingerprint;

    // Eas parameter
    protected boolean easConfigured;

    protected String easDefaultEmailSignature;

    protected List<SelectItem> selectableEasAuthenticationMethods;

    protected String easAuthenticationMethod;

    protected boolean easAllowUnmanagedAccounts;

    // scep key size selectable
    protected List<SelectItem> selectableScepKeySize;

    // playstore model data
    protected boolean playstoreConfigured;
    protected String selectedPlaystoreProductAvailabilityPolicy;
    protected List<SelectItem> selectablePlaystoreProductAvailabilityPolicies;
    protected String selectedPlaystoreAutoUpdatePolicy;
    protected List<SelectItem> selectablePlaystoreAutoUpdatePolicies;

    protected ArrayList<AppRuntimePermissions> appRuntimePermissions;

    private boolean addNewAppRuntimePermission;

    private List<SelectItem> selectableDefaultAppPermissionState;
    public void setAppRuntimePermissions( ArrayList<AppRuntimePermissions> appRuntimePermissions ) {
        this.appRuntimePermissions = appRuntimePermissions;
    }

    public boolean isAddNewAppRuntimePermission() {
        return addNewAppRuntimePermission;
    }

    public void setAddNewAppRuntimePermission( boolean addNewAppRuntimePermission ) {
        this.addNewAppRuntimePermission = addNewAppRuntimePermission;
    }

    public List<SelectItem> getSelectableDefaultAppPermissionState() {
        return selectableDefaultAppPermissionState;
    }

    public void setSelectableDefaultAppPermissionState( List<SelectItem> selectableDefaultAppPermissionState ) {
        this.selectableDefaultAppPermissionState = selectableDefaultAppPermissionState;
    }

    public boolean isRestrictionsAllowDisableVerifyApps() {
        return restrictionsAllowDisableVerifyApps;
    }

    public void setRestrictionsAllowDisableVerifyApps( boolean restrictionsAllowDisableVerifyApps ) {
        this.restrictionsAllowDisableVerifyApps = restrictionsAllowDisableVerifyApps;
    }

    public boolean isVersionEditable() {
        return versionEditable;
    }


    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public void setCreateNewParam( boolean createNewParam ) {
        this.createNewParam = createNewParam;
    }

    public boolean isAppProtectionAllowFingerprint() {
        return appProtectionAllowFingerprint;
    }

    public void setAppProtectionAllowFingerprint( boolean appProtectionAllowFingerprint ) {
        this.appProtectionAllowFingerprint = appProtectionAllowFingerprint;
    }

    public boolean isRestrictionsAllowProfileCallerIdDisabled() {
        return restrictionsAllowProfileCallerIdDisabled;
    }

    public void setRestrictionsAllowProfileCallerIdDisabled( boolean restrictionsAllowProfileCallerIdDisabled ) {
        this.restrictionsAllowProfileCallerIdDisabled = restrictionsAllowProfileCallerIdDisabled;
    }

    public boolean isRestrictionsAllowProfileContactsSearchDisabled() {
        return restrictionsAllowProfileContactsSearchDisabled;
    }

    public void setRestrictionsAllowProfileContactsSearchDisabled( boolean restrictionsAllowProfileContactsSearchDisabled ) {
        this.restrictionsAllowProfileContactsSearchDisabled = restrictionsAllowProfileContactsSearchDisabled;
    }

    public boolean isRestrictionsAllowBluetoothContactSharingDisabled() {
        return restrictionsAllowBluetoothContactSharingDisabled;
    }

    public void setRestrictionsAllowBluetoothContactSharingDisabled( boolean restrictionsAllowBluetoothContactSharingDisabled ) {
        this.restrictionsAllowBluetoothContactSharingDisabled = restrictionsAllowBluetoothContactSharingDisabled;
    }

    public boolean isAfwChallengeConfigured() {
        return afwChallengeConfigured;
    }

    public void setAfwChallengeConfigured( boolean afwChallengeConfigured ) {
        this.afwChallengeConfigured = afwChallengeConfigured;
    }

    public String getAfwChallengeType() {
        return afwChallengeType;
    }

    public void setAfwChallengeType( String afwChallengeType ) {
        this.afwChallengeType = afwChallengeType;
    }

    public String getAfwChallengePolicyMinLength() {
        return afwChallengePolicyMinLength;
    }

    public void setAfwChallengePolicyMinLength( String afwChallengePolicyMinLength ) {
        this.afwChallengePolicyMinLength = afwChallengePolicyMinLength;
    }

    public String getAfwChallengePolicyMaxInactivity() {
        return afwChallengePolicyMaxInactivity;
    }

    public void setAfwChallengePolicyMaxInactivity( String afwChallengePolicyMaxInactivity ) {
        this.afwChallengePolicyMaxInactivity = afwChallengePolicyMaxInactivity;
    }

    public String getAfwChallengePolicyExpirationTimeInDay() {
        return afwChallengePolicyExpirationTimeInDay;
    }

    public void setAfwChallengePolicyExpirationTimeInDay( String afwChallengePolicyExpirationTimeInDay ) {
        this.afwChallengePolicyExpirationTimeInDay = afwChallengePolicyExpirationTimeInDay;
    }

    public String getAfwChallengePolicyMinLetters() {
        return afwChallengePolicyMinLetters;
    }

    public void setAfwChallengePolicyMinLetters( String afwChallengePolicyMinLetters ) {
        this.afwChallengePolicyMinLetters = afwChallengePolicyMinLetters;
    }

    public String getAfwChallengePolicyMinLowerCase() {
        return afwChallengePolicyMinLowerCase;
    }

    public void setAfwChallengePolicyMinLowerCase( String afwChallengePolicyMinLowerCase ) {
        this.afwChallengePolicyMinLowerCase = afwChallengePolicyMinLowerCase;
    }

    public String getAfwChallengePolicyMinNonLetter() {
        return afwChallengePolicyMinNonLetter;
    }

    public void setAfwChallengePolicyMinNonLetter( String afwChallengePolicyMinNonLetter ) {
        this.afwChallengePolicyMinNonLetter = afwChallengePolicyMinNonLetter;
    }

    public String getAfwChallengePolicyMinNumeric() {
        return afwChallengePolicyMinNumeric;
    }

    public void setAfwChallengePolicyMinNumeric( String afwChallengePolicyMinNumeric ) {
        this.afwChallengePolicyMinNumeric = afwChallengePolicyMinNumeric;
    }

    public String getAfwChallengePolicyMinSymbol() {
        return afwChallengePolicyMinSymbol;
    }

    public void setAfwChallengePolicyMinSymbol( String afwChallengePolicyMinSymbol ) {
        this.afwChallengePolicyMinSymbol = afwChallengePolicyMinSymbol;
    }

    public String getAfwChallengePolicyMinUpperCase() {
        return afwChallengePolicyMinUpperCase;
    }

    public void setAfwChallengePolicyMinUpperCase( String afwChallengePolicyMinUpperCase ) {
        this.afwChallengePolicyMinUpperCase = afwChallengePolicyMinUpperCase;
    }

    public String getAfwChallengePolicyMinHistoryLength() {
        return afwChallengePolicyMinHistoryLength;
    }

    public void setAfwChallengePolicyMinHistoryLength( String afwChallengePolicyMinHistoryLength ) {
        this.afwChallengePolicyMinHistoryLength = afwChallengePolicyMinHistoryLength;
    }

    public String getAfwChallengePolicyMaxFailedAttempts() {
        return afwChallengePolicyMaxFailedAttempts;
    }

    public void setAfwChallengePolicyMaxFailedAttempts( String afwChallengePolicyMaxFailedAttempts ) {
        this.afwChallengePolicyMaxFailedAttempts = afwChallengePolicyMaxFailedAttempts;
    }

    public boolean isShowAfwChallengeLength() {
        return showAfwChallengeLength;
    }

    public void setShowAfwChallengeLength( boolean showAfwChallengeLength ) {
        this.showAfwChallengeLength = showAfwChallengeLength;
    }

    public boolean isShowAfwChallengeComplex() {
        return showAfwChallengeComplex;
    }

    public void setShowAfwChallengeComplex( boolean showAfwChallengeComplex ) {
        this.showAfwChallengeComplex = showAfwChallengeComplex;
    }

    public List<SelectItem> getSelectableAfwChallengeType() {
        return selectableAfwChallengeType;
    }

    public void setSelectableAfwChallengeType( List<SelectItem> selectableAfwChallengeType ) {
        this.selectableAfwChallengeType = selectableAfwChallengeType;
    }

    public boolean isEasConfigured() {
        return this.easConfigured;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID( String wifiSSID ) {
        this.wifiSSID = wifiSSID;
    }

    public String getWifiPasswordEap() {
        return wifiPasswordEap;
    }

    public void setWifiPasswordEap( String wifiPasswordEap ) {
        this.wifiPasswordEap = wifiPasswordEap;
    }

    public String getWifiAnonymousIdentity() {
        return wifiAnonymousIdentity;
    }

    public void setWifiAnonymousIdentity( String wifiAnonymousIdentity ) {
        this.wifiAnonymousIdentity = wifiAnonymousIdentity;
    }

    public String getWifiCaCertificate() {
        return wifiCaCertificate;
    }

    public void setWifiCaCertificate( String wifiCaCertificate ) {
        this.wifiCaCertificate = wifiCaCertificate;
    }

    public String getWifiClientCertificate() {
        return wifiClientCertificate;
    }

    public void setWifiClientCertificate( String wifiClientCertificate ) {
        this.wifiClientCertificate = wifiClientCertificate;
    }

    public String getWifiPhase2AuthType() {
        return wifiPhase2AuthType;
    }

    public void setWifiPhase2AuthType( String wifiPhase2AuthType ) {
        this.wifiPhase2AuthType = wifiPhase2AuthType;
    }

    public String getWifiPrivateKeyForEapTls() {
        return wifiPrivateKeyForEapTls;
    }

    public void setWifiPrivateKeyForEapTls( String wifiPrivateKeyForEapTls ) {
        this.wifiPrivateKeyForEapTls = wifiPrivateKeyForEapTls;
    }

    public String getWifiSecurityType() {
        return wifiSecurityType;
    }

    public void setWifiSecurityType( String wifiSecurityType ) {
        this.wifiSecurityType = wifiSecurityType;
    }

    public String getWifiUserIdentityForEap() {
        return wifiUserIdentityForEap;
    }

    public void setWifiUserIdentityForEap( String wifiUserIdentityForEap ) {
        this.wifiUserIdentityForEap = wifiUserIdentityForEap;
    }

    public String getWifiWepKeyIndex() {
        return wifiWepKeyIndex;
    }

    public void setWifiWepKeyIndex( String wifiWepKeyIndex ) {
        this.wifiWepKeyIndex = wifiWepKeyIndex;
    }

    public String getWifiPasswordForEap() {
        return wifiPasswordForEap;
    }

    public void setWifiPasswordForEap( String wifiPasswordForEap ) {
        this.wifiPasswordForEap = wifiPasswordForEap;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword( String wifiPassword ) {
        this.wifiPassword = wifiPassword;
    }

    public boolean isShowWifiEap() {
        return showWifiEap;
    }

    public void setShowWifiEap( boolean showWifiEap ) {
        this.showWifiEap = showWifiEap;
    }

    public boolean isShowWifiCodeForPskAndWep() {
        return showWifiCodeForPskAndWep;
    }

    public void setShowWifiCodeForPskAndWep( boolean showWifiCodeForPskAndWep ) {
        this.showWifiCodeForPskAndWep = showWifiCodeForPskAndWep;
    }

    public boolean isShowWifiPhase2() {
        return showWifiPhase2;
    }

    public void setShowWifiPhase2( boolean showWifiPhase2 ) {
        this.showWifiPhase2 = showWifiPhase2;
    }

    public boolean isShowPhase2ForEapPeap() {
        return showPhase2ForEapPeap;
    }

    public void setShowPhase2ForEapPeap( boolean showPhase2ForEapPeap ) {
        this.showPhase2ForEapPeap = showPhase2ForEapPeap;
    }

    public boolean isClientCertificateAvailable() {
        return clientCertificateAvailable;
    }

    public void setClientCertificateAvailable( boolean clientCertificateAvailable ) {
        this.clientCertificateAvailable = clientCertificateAvailable;
    }

    public List<SelectItem> getWifiCaCertificates() {
        return wifiCaCertificates;
    }

    public void setWifiCaCertificates( List<SelectItem> wifiCaCertificates ) {
        this.wifiCaCertificates = wifiCaCertificates;
    }

    public List<SelectItem> getSelectableWifiSecurityTypes() {
        return selectableWifiSecurityTypes;
    }

    public void setSelectableWifiSecurityTypes( List<SelectItem> selectableWifiSecurityTypes ) {
        this.selectableWifiSecurityTypes = selectableWifiSecurityTypes;
    }

    public List<SelectItem> getSelectableWifiPhase2AuthType() {
        return selectableWifiPhase2AuthType;
    }

    public void setSelectableWifiPhase2AuthType( List<SelectItem> selectableWifiPhase2AuthType ) {
        this.selectableWifiPhase2AuthType = selectableWifiPhase2AuthType;
    }

    public List<SelectItem> getSelectableWifiPhase2EapPeapAuthType() {
        return selectableWifiPhase2EapPeapAuthType;
    }

    public void setSelectableWifiPhase2EapPeapAuthType( List<SelectItem> selectableWifiPhase2EapPeapAuthType ) {
        this.selectableWifiPhase2EapPeapAuthType = selectableWifiPhase2EapPeapAuthType;
    }

    public boolean isEAPTLS() {
        return "eap-tls".equals( wifiSecurityType );
    }

    public boolean isVpnConfigured() {
        return vpnConfigured;
    }

    public void setVpnConfigured( boolean vpnConfigured ) {
        this.vpnConfigured = vpnConfigured;
    }

    public String getVpnPackageName() {
        return vpnPackageName;
    }

    public void setVpnPackageName( String vpnPackageName ) {
        this.vpnPackageName = vpnPackageName;
    }

    public boolean isVpnLockdownEnabled() {
        return vpnLockdownEnabled;
    }

    public void setVpnLockdownEnabled( boolean vpnLockdownEnabled ) {
        this.vpnLockdownEnabled = vpnLockdownEnabled;
    }

    public String getAppSelectionType() {
        return appSelectionType;
    }

    public void setAppSelectionType( String appSelectionType ) {
        this.appSelectionType = appSelectionType;
    }

    public boolean isSelectAppEditAppDialog() {
        return selectAppEditAppDialog;
    }

    public void setSelectAppEditAppDialog( boolean selectAppEditAppDialog ) {
        this.selectAppEditAppDialog = selectAppEditAppDialog;
    }

    public boolean isEditExistingApp() {
        return editExistingApp;
    }

    public void setEditExistingApp( boolean editExistingApp ) {
        this.editExistingApp = editExistingApp;
    }

    public List<SelectItem> getSelectableAppIdentifierTypes() {
        return selectableAppIdentifierTypes;
    }

    public void setSelectableAppIdentifierTypes( List<SelectItem> selectableAppIdentifierTypes ) {
        this.selectableAppIdentifierTypes = selectableAppIdentifierTypes;
    }

    public List<SelectItem> getSelectableAppsAppSelect() {
        return selectableAppsAppSelect;
    }

    public void setSelectableAppsAppSelect( List<SelectItem> selectableAppsAppSelect ) {
        this.selectableAppsAppSelect = selectableAppsAppSelect;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier( String appIdentifier ) {
        this.appIdentifier = appIdentifier;
    }

    public List<SelectItem> getSelectableAppsAndroid() {
        return selectableAppsAndroid;
    }

    public void setSelectableAppsAndroid( List<SelectItem> selectableAppsAndroid ) {
        this.selectableAppsAndroid = selectableAppsAndroid;
    }

    public SelectItem getSelectedApp() {
        return selectedApp;
    }

    public void setSelectedApp( SelectItem selectedApp ) {
        this.selectedApp = selectedApp;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    public boolean isPlaystoreConfigured() {
        return playstoreConfigured;
    }

    public void setPlaystoreConfigured( boolean playstoreConfigured ) {
        this.playstoreConfigured = playstoreConfigured;
    }

    public String getSelectedPlaystoreProductAvailabilityPolicy() {
        return selectedPlaystoreProductAvailabilityPolicy;
    }

    public void setSelectedPlaystoreProductAvailabilityPolicy( String selectedPlaystoreProductAvailabilityPolicy ) {
        this.selectedPlaystoreProductAvailabilityPolicy = selectedPlaystoreProductAvailabilityPolicy;
    }

    public String getSelectedPlaystoreAutoUpdatePolicy() {
        return selectedPlaystoreAutoUpdatePolicy;
    }

    public void setSelectedPlaystoreAutoUpdatePolicy( String selectedPlaystoreAutoUpdatePolicy ) {
        this.selectedPlaystoreAutoUpdatePolicy = selectedPlaystoreAutoUpdatePolicy;
    }

    public List<SelectItem> getSelectablePlaystoreProductAvailabilityPolicies() {
        return selectablePlaystoreProductAvailabilityPolicies;
    }

    public List<SelectItem> getSelectablePlaystoreAutoUpdatePolicies() {
        return selectablePlaystoreAutoUpdatePolicies;
    }

    public String getEasDefaultEmailSignature() {
        return easDefaultEmailSignature;
    }

    public void setEasDefaultEmailSignature( String easDefaultEmailSignature ) {
        this.easDefaultEmailSignature = easDefaultEmailSignature;
    }

    public String getEasAuthenticationMethod() {
        return easAuthenticationMethod;
    }

    public void setEasAuthenticationMethod( String easAuthenticationMethod ) {
        this.easAuthenticationMethod = easAuthenticationMethod;
    }

    public boolean isEasAllowUnmanagedAccounts() {
        return easAllowUnmanagedAccounts;
    }

    public void setEasAllowUnmanagedAccounts( boolean easAllowUnmanagedAccounts ) {
        this.easAllowUnmanagedAccounts = easAllowUnmanagedAccounts;
    }

    public void setEasConfigured( boolean easConfigured ) {
        this.easConfigured = easConfigured;
    }

    public List<SelectItem> getSelectableEasAuthenticationMethods() {
        return selectableEasAuthenticationMethods;
    }

    public void setSelectableEasAuthenticationMethods( List<SelectItem> selectableEasAuthenticationMethods ) {
        this.selectableEasAuthenticationMethods = selectableEasAuthenticationMethods;
    }

    public List<SelectItem> getSelectableScepKeySize() {
        return selectableScepKeySize;
    }

    public void setSelectableScepKeySize( List<SelectItem> selectableScepKeySize ) {
        this.selectableScepKeySize = selectableScepKeySize;
    }

}
