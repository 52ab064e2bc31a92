package com.dalvavio.mobilecontrol.server.adminui.profiles.android;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * View-scoped JSF bean that the Android profile page binds to. Restriction, password and Wi-Fi
 * properties pass straight through to the injected beans, while VPN, permission and SCEP state is
 * held here. A view-scoped bean must be Serializable, so any field added here must be serializable
 * too.
 */
@ViewScoped
@Named("androidProfileModelManager")
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    /**
     * All restriction getters and setters below read and write this bean only. Nothing is cached
     * here, so a value set through this class reads back from the delegate.
     */
    @Inject
    private AndroidProfileRestrictionsBean restrictionsBean;

    /**
     * Backs every password policy property and its selectable option lists. Counts such as the
     * minimum lower-case characters are passed as Strings, with no parsing or range check in this
     * class.
     */
    @Inject
    private AndroidProfilePasswordPolicyBean passwordBean;

    /**
     * Backs the Wi-Fi proxy properties and the EAP-TLS flag. This class never changes the values
     * on the way through.
     */
    @Inject
    private AndroidProfileWifiBean wifiBean;

    /**
     * Protected so subclasses and same-package code can set it directly. The public accessors only
     * copy the flag in and out.
     */
    protected boolean appProtectionAllowFingerprint;

    /**
     * The Cisco VPN JSON and NVM XML are stored as raw text. Nothing here parses or validates
     * them, so a malformed value stays in place until something else reads it.
     */
    protected String vpnCiscoVpnJson;
    protected String vpnCiscoNvmXml;
    // List of key sizes for the Scep profile
    protected List<SelectItem> selectableScepKeySize;

    /**
     * There is a getter but no setter. Outside subclasses and the package, this flag is read-only.
     */
    protected boolean versionEditable;

    protected boolean createNewParam;

    protected boolean appRuntimePermissionsConfigured;

    private boolean showPermissionDialog;
    private boolean addNewAppRuntimePermission;
    private String permissionsDefaultPermissionPolicy;
    /**
     * Private with no initializer, so it is null until setAppRuntimePermissions runs. Callers of
     * the getter must handle null.
     */
    private ArrayList<AppRuntimePermissions> appRuntimePermissions;

    /**
     * A boxed Long, so unlike the primitive flags it can be null when nothing has been assigned.
     */
    private Long appRuntimePermissionsSelected;
    /**
     * The getter returns the same instance the setter stored. Form fields bound to its properties
     * therefore change that object in place.
     */
    protected AppRuntimePermissions tmpAppRuntimePermissions;

    private List<SelectItem> selectableDefaultPermissionPolicy;
    private List<SelectItem> selectableDefaultAppPermissionState;

    // the title for the page
    private String pageTitle;

    public void setRestrictionsAutoFillSetting(boolean restrictionsAutoFillSetting) {
        restrictionsBean.setRestrictionsAutoFillSetting(restrictionsAutoFillSetting);
    }

    public boolean isRestrictionsCookiesSetting() {
        return restrictionsBean.isRestrictionsCookiesSetting();
    }

    public void setRestrictionsCookiesSetting(boolean restrictionsCookiesSetting) {
        restrictionsBean.setRestrictionsCookiesSetting(restrictionsCookiesSetting);
    }

    public boolean isRestrictionsJavaScriptSetting() {
        return restrictionsBean.isRestrictionsJavaScriptSetting();
    }

    public void setRestrictionsJavaScriptSetting(boolean restrictionsJavaScriptSetting) {
        restrictionsBean.setRestrictionsJavaScriptSetting(restrictionsJavaScriptSetting);
    }

    public boolean isRestrictionsPopupsSetting() {
        return restrictionsBean.isRestrictionsPopupsSetting();
    }

    public void setRestrictionsPopupsSetting(boolean restrictionsPopupsSetting) {
        restrictionsBean.setRestrictionsPopupsSetting(restrictionsPopupsSetting);
    }

    public boolean isRestrictionsDateTimeChangeEnabled() {
        return restrictionsBean.isRestrictionsDateTimeChangeEnabled();
    }

    public void setRestrictionsDateTimeChangeEnabled(boolean restrictionsDateTimeChangeEnabled) {
        restrictionsBean.setRestrictionsDateTimeChangeEnabled(restrictionsDateTimeChangeEnabled);
    }

    public boolean isVersionEditable() {
        return versionEditable;
    }

    public boolean isAppProtectionAllowFingerprint() {
        return appProtectionAllowFingerprint;
    }

    public void setAppProtectionAllowFingerprint(boolean appProtectionAllowFingerprint) {
        this.appProtectionAllowFingerprint = appProtectionAllowFingerprint;
    }

    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public void setCreateNewParam(boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

    /**
     * Proxy host and port are plain Strings. Any port number check has to happen in the Wi-Fi bean
     * or the view, because none happens here.
     */
    public String getWifiProxyHost() {
        return wifiBean.getWifiProxyHost();
    }

    public void setWifiProxyHost(String wifiProxyHost) {
        wifiBean.setWifiProxyHost(wifiProxyHost);
    }

    public String getWifiProxyPort() {
        return wifiBean.getWifiProxyPort();
    }

    public void setWifiProxyPort(String wifiProxyPort) {
        wifiBean.setWifiProxyPort(wifiProxyPort);
    }

    public String getVpnCiscoVpnJson() {
        return vpnCiscoVpnJson;
    }

    public void setVpnCiscoVpnJson(String vpnCiscoVpnJson) {
        this.vpnCiscoVpnJson = vpnCiscoVpnJson;
    }

    public String getVpnCiscoNvmXml() {
        return vpnCiscoNvmXml;
    }

    public void setVpnCiscoNvmXml(String vpnCiscoNvmXml) {
        this.vpnCiscoNvmXml = vpnCiscoNvmXml;
    }

    public boolean isRestrictionsAllowPowerSavingMode() {
        return restrictionsBean.isRestrictionsAllowPowerSavingMode();
    }

    public void setRestrictionsAllowPowerSavingMode(boolean restrictionsAllowPowerSavingMode) {
        restrictionsBean.setRestrictionsAllowPowerSavingMode(restrictionsAllowPowerSavingMode);
    }

    public boolean isRestrictionsAllowUsbHostStorage() {
        return restrictionsBean.isRestrictionsAllowUsbHostStorage();
    }

    public void setRestrictionsAllowUsbHostStorage(boolean restrictionsAllowUsbHostStorage) {
        restrictionsBean.setRestrictionsAllowUsbHostStorage(restrictionsAllowUsbHostStorage);
    }

    public boolean isRestrictionsAllowBluetoothA2DP() {
        return restrictionsBean.isRestrictionsAllowBluetoothA2DP();
    }

    public void setRestrictionsAllowBluetoothA2DP(boolean restrictionsAllowBluetoothA2DP) {
        restrictionsBean.setRestrictionsAllowBluetoothA2DP(restrictionsAllowBluetoothA2DP);
    }

    public boolean isRestrictionsAllowBluetoothAVRCP() {
        return restrictionsBean.isRestrictionsAllowBluetoothAVRCP();
    }

    public void setRestrictionsAllowBluetoothAVRCP(boolean restrictionsAllowBluetoothAVRCP) {
        restrictionsBean.setRestrictionsAllowBluetoothAVRCP(restrictionsAllowBluetoothAVRCP);
    }

    public boolean isRestrictionsAllowBluetoothHFP() {
        return restrictionsBean.isRestrictionsAllowBluetoothHFP();
    }

    public void setRestrictionsAllowBluetoothHFP(boolean restrictionsAllowBluetoothHFP) {
        restrictionsBean.setRestrictionsAllowBluetoothHFP(restrictionsAllowBluetoothHFP);
    }

    public boolean isRestrictionsAllowBluetoothHSP() {
        return restrictionsBean.isRestrictionsAllowBluetoothHSP();
    }

    public void setRestrictionsAllowBluetoothHSP(boolean restrictionsAllowBluetoothHSP) {
        restrictionsBean.setRestrictionsAllowBluetoothHSP(restrictionsAllowBluetoothHSP);
    }

    public boolean isRestrictionsAllowBluetoothPBAP() {
        return restrictionsBean.isRestrictionsAllowBluetoothPBAP();
    }

    public void setRestrictionsAllowBluetoothPBAP(boolean restrictionsAllowBluetoothPBAP) {
        restrictionsBean.setRestrictionsAllowBluetoothPBAP(restrictionsAllowBluetoothPBAP);
    }

    public boolean isRestrictionsAllowBluetoothSPP() {
        return restrictionsBean.isRestrictionsAllowBluetoothSPP();
    }

    public void setRestrictionsAllowBluetoothSPP(boolean restrictionsAllowBluetoothSPP) {
        restrictionsBean.setRestrictionsAllowBluetoothSPP(restrictionsAllowBluetoothSPP);
    }

    public boolean isRestrictionsKnoxMultiFactorAuthentication() {
        return restrictionsBean.isRestrictionsKnoxMultiFactorAuthentication();
    }

    public void setRestrictionsKnoxMultiFactorAuthentication(boolean restrictionsKnoxMultiFactorAuthentication) {
        restrictionsBean.setRestrictionsKnoxMultiFactorAuthentication(restrictionsKnoxMultiFactorAuthentication);
    }

    /**
     * Starts null and is only ever assigned through the setter below.
     */
    public String getPermissionsDefaultPermissionPolicy() {
        return permissionsDefaultPermissionPolicy;
    }

    public void setPermissionsDefaultPermissionPolicy(String permissionsDefaultPermissionPolicy) {
        this.permissionsDefaultPermissionPolicy = permissionsDefaultPermissionPolicy;
    }

    /**
     * Returns the stored list itself, not a copy. Adding or removing entries through the result
     * changes this bean's state directly.
     */
    public List<AppRuntimePermissions> getAppRuntimePermissions() {
        return appRuntimePermissions;
    }

    /**
     * Takes an ArrayList rather than a List because the field is declared as ArrayList. A caller
     * holding some other List type must wrap it first.
     */
    public void setAppRuntimePermissions(ArrayList<AppRuntimePermissions> appRuntimePermissions) {
        this.appRuntimePermissions = appRuntimePermissions;
    }

    public boolean isAppRuntimePermissionsConfigured() {
        return appRuntimePermissionsConfigured;
    }

    public void setAppRuntimePermissionsConfigured(boolean appRuntimePermissionsConfigured) {
        this.appRuntimePermissionsConfigured = appRuntimePermissionsConfigured;
    }

    public Long getAppRuntimePermissionsSelected() {
        return appRuntimePermissionsSelected;
    }

    public void setAppRuntimePermissionsSelected(Long appRuntimePermissionsSelected) {
        this.appRuntimePermissionsSelected = appRuntimePermissionsSelected;
    }

    public boolean isAddNewAppRuntimePermission() {
        return addNewAppRuntimePermission;
    }

    public void setAddNewAppRuntimePermission(boolean addNewAppRuntimePermission) {
        this.addNewAppRuntimePermission = addNewAppRuntimePermission;
    }

    public boolean isShowPermissionDialog() {
        return showPermissionDialog;
    }

    public void setShowPermissionDialog(boolean showPermissionDialog) {
        this.showPermissionDialog = showPermissionDialog;
    }

    /**
     * Returns the exact object last passed to the setter, or null if the setter was never called.
     */
    public AppRuntimePermissions getTmpAppRuntimePermissions() {
        return tmpAppRuntimePermissions;
    }

    public void setTmpAppRuntimePermissions(AppRuntimePermissions tmpAppRuntimePermissions) {
        this.tmpAppRuntimePermissions = tmpAppRuntimePermissions;
    }

    /**
     * The permission policy and app permission state option lists are plain fields with no
     * defaults. Whoever prepares the view must fill them before rendering.
     */
    public List<SelectItem> getSelectableDefaultPermissionPolicy() {
        return selectableDefaultPermissionPolicy;
    }

    public void setSelectableDefaultPermissionPolicy(List<SelectItem> selectableDefaultPermissionPolicy) {
        this.selectableDefaultPermissionPolicy = selectableDefaultPermissionPolicy;
    }

    public List<SelectItem> getSelectableDefaultAppPermissionState() {
        return selectableDefaultAppPermissionState;
    }

    public void setSelectableDefaultAppPermissionState(List<SelectItem> selectableDefaultAppPermissionState) {
        this.selectableDefaultAppPermissionState = selectableDefaultAppPermissionState;
    }

    /**
     * The string getter and setter pairs below each read and write the same password bean
     * property. Swapping a delegate call on only one side would split the value between two
     * places.
     */
    public String getPasswordPolicyMinLowerCase() {
        return passwordBean.getPasswordPolicyMinLowerCase();
    }

    public void setPasswordPolicyMinLowerCase(String passwordPolicyMinLowerCase) {
        passwordBean.setPasswordPolicyMinLowerCase(passwordPolicyMinLowerCase);
    }

    public String getPasswordPolicyMinNonLetter() {
        return passwordBean.getPasswordPolicyMinNonLetter();
    }

    public void setPasswordPolicyMinNonLetter(String passwordPolicyMinNonLetter) {
        passwordBean.setPasswordPolicyMinNonLetter(passwordPolicyMinNonLetter);
    }

    public String getPasswordPolicyMinNumeric() {
        return passwordBean.getPasswordPolicyMinNumeric();
    }

    public void setPasswordPolicyMinNumeric(String passwordPolicyMinNumeric) {
        passwordBean.setPasswordPolicyMinNumeric(passwordPolicyMinNumeric);
    }

    public String getPasswordPolicyMinSymbol() {
        return passwordBean.getPasswordPolicyMinSymbol();
    }

    public void setPasswordPolicyMinSymbol(String passwordPolicyMinSymbol) {
        passwordBean.setPasswordPolicyMinSymbol(passwordPolicyMinSymbol);
    }

    public String getPasswordPolicyMinUpperCase() {
        return passwordBean.getPasswordPolicyMinUpperCase();
    }

    public void setPasswordPolicyMinUpperCase(String passwordPolicyMinUpperCase) {
        passwordBean.setPasswordPolicyMinUpperCase(passwordPolicyMinUpperCase);
    }

    public String getPasswordPolicyMinHistoryLength() {
        return passwordBean.getPasswordPolicyMinHistoryLength();
    }

    public void setPasswordPolicyMinHistoryLength(String passwordPolicyMinHistoryLength) {
        passwordBean.setPasswordPolicyMinHistoryLength(passwordPolicyMinHistoryLength);
    }

    public String getPasswordPolicyMaxFailedAttempts() {
        return passwordBean.getPasswordPolicyMaxFailedAttempts();
    }

    public void setPasswordPolicyMaxFailedAttempts(String passwordPolicyMaxFailedAttempts) {
        passwordBean.setPasswordPolicyMaxFailedAttempts(passwordPolicyMaxFailedAttempts);
    }

    /**
     * The selected password type comes from this delegate. The options offered for it come from
     * getSelectablePasswordType, which uses the same bean.
     */
    public String getPasswordType() {
        return passwordBean.getPasswordType();
    }

    public void setPasswordType(String passwordType) {
        passwordBean.setPasswordType(passwordType);
    }

    /**
     * The selectable option lists are handed over by reference in both directions. Replacing one
     * through these setters changes what the password bean offers from then on.
     */
    public List<SelectItem> getSelectablePasswordType() {
        return passwordBean.getSelectablePasswordType();
    }

    public void setSelectablePasswordType(List<SelectItem> selectablePasswordType) {
        passwordBean.setSelectablePasswordType(selectablePasswordType);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLength() {
        return passwordBean.getSelectablePasswordPolicyMinLength();
    }

    public void setSelectablePasswordPolicyMinLength(List<SelectItem> selectablePasswordPolicyMinLength) {
        passwordBean.setSelectablePasswordPolicyMinLength(selectablePasswordPolicyMinLength);
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxInactivitiy() {
        return passwordBean.getSelectablePasswordPolicyMaxInactivitiy();
    }

    public void setSelectablePasswordPolicyMaxInactivitiy(List<SelectItem> selectablePasswordPolicyMaxInactivitiy) {
        passwordBean.setSelectablePasswordPolicyMaxInactivitiy(selectablePasswordPolicyMaxInactivitiy);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLetters() {
        return passwordBean.getSelectablePasswordPolicyMinLetters();
    }

    public void setSelectablePasswordPolicyMinLetters(List<SelectItem> selectablePasswordPolicyMinLetters) {
        passwordBean.setSelectablePasswordPolicyMinLetters(selectablePasswordPolicyMinLetters);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLowerCase() {
        return passwordBean.getSelectablePasswordPolicyMinLowerCase();
    }

    public void setSelectablePasswordPolicyMinLowerCase(List<SelectItem> selectablePasswordPolicyMinLowerCase) {
        passwordBean.setSelectablePasswordPolicyMinLowerCase(selectablePasswordPolicyMinLowerCase);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNonLetter() {
        return passwordBean.getSelectablePasswordPolicyMinNonLetter();
    }

    public void setSelectablePasswordPolicyMinNonLetter(List<SelectItem> selectablePasswordPolicyMinNonLetter) {
        passwordBean.setSelectablePasswordPolicyMinNonLetter(selectablePasswordPolicyMinNonLetter);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNumeric() {
        return passwordBean.getSelectablePasswordPolicyMinNumeric();
    }

    public void setSelectablePasswordPolicyMinNumeric(List<SelectItem> selectablePasswordPolicyMinNumeric) {
        passwordBean.setSelectablePasswordPolicyMinNumeric(selectablePasswordPolicyMinNumeric);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinSymbol() {
        return passwordBean.getSelectablePasswordPolicyMinSymbol();
    }

    public void setSelectablePasswordPolicyMinSymbol(List<SelectItem> selectablePasswordPolicyMinSymbol) {
        passwordBean.setSelectablePasswordPolicyMinSymbol(selectablePasswordPolicyMinSymbol);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinUpperCase() {
        return passwordBean.getSelectablePasswordPolicyMinUpperCase();
    }

    public void setSelectablePasswordPolicyMinUpperCase(List<SelectItem> selectablePasswordPolicyMinUpperCase) {
        passwordBean.setSelectablePasswordPolicyMinUpperCase(selectablePasswordPolicyMinUpperCase);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinHistoryLength() {
        return passwordBean.getSelectablePasswordPolicyMinHistoryLength();
    }

    public void setSelectablePasswordPolicyMinHistoryLength(List<SelectItem> selectablePasswordPolicyMinHistoryLength) {
        passwordBean.setSelectablePasswordPolicyMinHistoryLength(selectablePasswordPolicyMinHistoryLength);
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxFailedAttempts() {
        return passwordBean.getSelectablePasswordPolicyMaxFailedAttempts();
    }

    public void setSelectablePasswordPolicyMaxFailedAttempts(List<SelectItem> selectablePasswordPolicyMaxFailedAttempts) {
        passwordBean.setSelectablePasswordPolicyMaxFailedAttempts(selectablePasswordPolicyMaxFailedAttempts);
    }

    public boolean isShowCodeLength() {
        return passwordBean.isShowCodeLength();
    }

    public void setShowCodeLength(boolean showCodeLength) {
        passwordBean.setShowCodeLength(showCodeLength);
    }

    public boolean isShowCodeComplex() {
        return passwordBean.isShowCodeComplex();
    }

    public void setShowCodeComplex(boolean showCodeComplex) {
        passwordBean.setShowCodeComplex(showCodeComplex);
    }

    public boolean isCodeConfigured() {
        return passwordBean.isCodeConfigured();
    }

    public void setCodeConfigured(boolean codeConfigured) {
        passwordBean.setCodeConfigured(codeConfigured);
    }

    public boolean isPasswordPolicyBiometricFingerPrint() {
        return passwordBean.isPasswordPolicyBiometricFingerPrint();
    }

    public void setPasswordPolicyBiometricFingerPrint(boolean passwordPolicyBiometricFingerPrint) {
        passwordBean.setPasswordPolicyBiometricFingerPrint(passwordPolicyBiometricFingerPrint);
    }

    public boolean isPasswordPolicyBiometricIris() {
        return passwordBean.isPasswordPolicyBiometricIris();
    }

    public void setPasswordPolicyBiometricIris(boolean passwordPolicyBiometricIris) {
        passwordBean.setPasswordPolicyBiometricIris(passwordPolicyBiometricIris);
    }

    public boolean isPasswordPolicyBiometricFace() {
        return passwordBean.isPasswordPolicyBiometricFace();
    }

    public void setPasswordPolicyBiometricFace(boolean passwordPolicyBiometricFace) {
        passwordBean.setPasswordPolicyBiometricFace(passwordPolicyBiometricFace);
    }

    /**
     * Reads and writes the profile type field inherited from the base bean. Overriding it here
     * leaves that one field in charge.
     */
    @Override
    public AndroidProfileType getAndroidProfileType() {
        return androidProfileType;
    }

    @Override
    public void setAndroidProfileType(AndroidProfileType androidProfileType) {
        this.androidProfileType = androidProfileType;
    }

    /**
     * Read-only pass-through; this class cannot set the EAP-TLS flag. Its value is whatever the
     * Wi-Fi bean reports when the view asks.
     */
    public boolean isEAPTLS() {
        return wifiBean.isEAPTLS();
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Private to this bean and unset until the setter is called. The page gets null, not an empty
     * list, before then.
     */
    public List<SelectItem> getSelectableScepKeySize() {
        return selectableScepKeySize;
    }

    public void setSelectableScepKeySize(List<SelectItem> selectableScepKeySize) {
        this.selectableScepKeySize = selectableScepKeySize;
    }

}
