package com.dalvavio.mobilecontrol.server.adminui.profiles.android;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import java.io.Serializable;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Page bean for one Android profile form. Restriction, Wi-Fi and EAS values are stored in the
 * injected beans and only forwarded from here. App protection and VPN values are stored in this
 * class. The EL name is fixed by this annotation, so renaming the class does not break page
 * bindings, but changing this string does.
 */
@Named( "androidProfileModelManager" )
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    /**
     * Every restriction accessor below calls through this field. On an instance built with new
     * instead of by the container it stays null, and every one of those calls throws
     * NullPointerException.
     */
    @Inject
    private AndroidProfileRestrictionsBean restrictionsBean;

    @Inject
    private AndroidProfileWifiBean wifiBean;

    /**
     * Forwarding means there is one copy of each EAS value. A write through this bean is what the
     * EAS bean reads afterwards, and the reverse is also true.
     */
    @Inject
    private AndroidProfileEasBean easBean;

    /**
     * This flag lives here, but restrictionsConfigured is forwarded to restrictionsBean. Moving
     * either one changes which bean owns that state.
     */
    protected boolean appProtectionConfigured;

    /*
    **********************************************************************
    * App protection
    **********************************************************************
    */
    protected String appProtectionPwdComplexity;
    /**
     * The setter stores the list reference it is given without copying it. Later changes a caller
     * makes to that list show up in the choices the page offers.
     */
    protected List<SelectItem> selectableAppProtectionPwdComplexity;
    /**
     * Held as a String, like the other dropdown values. Any numeric meaning is applied outside
     * this class.
     */
    protected String appProtectionMaxGracePeriod;
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;

    /*
    **********************************************************************
    * VPN
    **********************************************************************
    */

    protected List<SelectItem> selectableVpnTypes;
    /**
     * Setting this does not update the showVpn flags. Code that changes the VPN type has to set
     * the matching flags itself, or the form keeps showing fields for the previous type.
     */
    protected String vpnType;
    protected String vpnName;
    protected String vpnHost;
    protected String vpnClientCert;
    protected String vpnCaCert;
    /**
     * The VPN credential fields are not transient. Because the class is Serializable, they are
     * part of the bean's serialized state along with the other fields.
     */
    protected String vpnIpsecPsk;
    protected String vpnUserPassword;
    protected String vpnUsername;

    /**
     * These are plain stored flags that nothing in this class derives. Their only source is the
     * setters, which the page or other code must call.
     */
    protected boolean showVpnCiscoType;
    protected boolean showVpnClientCert;
    protected boolean showVpnCaCert;
    protected boolean showVpnUserPassword;
    protected boolean showVpnUsername;

    /**
     * Reads the restrictionsBean value directly, with no copy held here. A value set on
     * restrictionsBean elsewhere is what this returns.
     */
    public boolean isRestrictionsConfigured() {
        return restrictionsBean.isRestrictionsConfigured();
    }

    /**
     * Writes straight into restrictionsBean. There is no local state to keep in sync.
     */
    public void setRestrictionsConfigured(final boolean restrictionsConfigured) {
        restrictionsBean.setRestrictionsConfigured(restrictionsConfigured);
    }

    public boolean isAppProtectionConfigured() {
        return appProtectionConfigured;
    }

    public void setAppProtectionConfigured(final boolean appProtectionConfigured) {
        this.appProtectionConfigured = appProtectionConfigured;
    }

    public boolean isRestrictionsAllowFactoryReset() {
        return restrictionsBean.isRestrictionsAllowFactoryReset();
    }

    public void setRestrictionsAllowFactoryReset(final boolean restrictionsAllowFactoryReset) {
        restrictionsBean.setRestrictionsAllowFactoryReset(restrictionsAllowFactoryReset);
    }

    public boolean isRestrictionsAllowSettingsChanges() {
        return restrictionsBean.isRestrictionsAllowSettingsChanges();
    }

    public void setRestrictionsAllowSettingsChanges(final boolean restrictionsAllowSettingsChanges) {
        restrictionsBean.setRestrictionsAllowSettingsChanges(restrictionsAllowSettingsChanges);
    }

    public boolean isRestrictionsAllowNonMarketApps() {
        return restrictionsBean.isRestrictionsAllowNonMarketApps();
    }

    public void setRestrictionsAllowNonMarketApps(final boolean restrictionsAllowNonMarketApps) {
        restrictionsBean.setRestrictionsAllowNonMarketApps(restrictionsAllowNonMarketApps);
    }

    public boolean isRestrictionsAllowBackup() {
        return restrictionsBean.isRestrictionsAllowBackup();
    }

    public void setRestrictionsAllowBackup(final boolean restrictionsAllowBackup) {
        restrictionsBean.setRestrictionsAllowBackup(restrictionsAllowBackup);
    }

    public boolean isRestrictionsAllowBluetooth() {
        return restrictionsBean.isRestrictionsAllowBluetooth();
    }

    public void setRestrictionsAllowBluetooth(final boolean restrictionsAllowBluetooth) {
        restrictionsBean.setRestrictionsAllowBluetooth(restrictionsAllowBluetooth);
    }

    public boolean isRestrictionsAllowBluetoothTethering() {
        return restrictionsBean.isRestrictionsAllowBluetoothTethering();
    }

    public void setRestrictionsAllowBluetoothTethering(final boolean restrictionsAllowBluetoothTethering) {
        restrictionsBean.setRestrictionsAllowBluetoothTethering(restrictionsAllowBluetoothTethering);
    }

    public boolean isRestrictionsAllowCamera() {
        return restrictionsBean.isRestrictionsAllowCamera();
    }

    public void setRestrictionsAllowCamera(final boolean restrictionsAllowCamera) {
        restrictionsBean.setRestrictionsAllowCamera(restrictionsAllowCamera);
    }

    public boolean isRestrictionsAllowCellularData() {
        return restrictionsBean.isRestrictionsAllowCellularData();
    }

    public void setRestrictionsAllowCellularData(final boolean restrictionsAllowCellularData) {
        restrictionsBean.setRestrictionsAllowCellularData(restrictionsAllowCellularData);
    }

    public boolean isRestrictionsAllowClipboard() {
        return restrictionsBean.isRestrictionsAllowClipboard();
    }

    public void setRestrictionsAllowClipboard(final boolean restrictionsAllowClipboard) {
        restrictionsBean.setRestrictionsAllowClipboard(restrictionsAllowClipboard);
    }

    public boolean isRestrictionsAllowNfc() {
        return restrictionsBean.isRestrictionsAllowNfc();
    }

    public void setRestrictionsAllowNfc(final boolean restrictionsAllowNfc) {
        restrictionsBean.setRestrictionsAllowNfc(restrictionsAllowNfc);
    }

    public boolean isRestrictionsAllowScreenCapture() {
        return restrictionsBean.isRestrictionsAllowScreenCapture();
    }

    public void setRestrictionsAllowScreenCapture(final boolean restrictionsAllowScreenCapture) {
        restrictionsBean.setRestrictionsAllowScreenCapture(restrictionsAllowScreenCapture);
    }

    public boolean isRestrictionsAllowUsb() {
        return restrictionsBean.isRestrictionsAllowUsb();
    }

    public void setRestrictionsAllowUsb(final boolean restrictionsAllowUsb) {
        restrictionsBean.setRestrictionsAllowUsb(restrictionsAllowUsb);
    }

    public boolean isRestrictionsAllowSdCard() {
        return restrictionsBean.isRestrictionsAllowSdCard();
    }

    public void setRestrictionsAllowSdCard(final boolean restrictionsAllowSdCard) {
        restrictionsBean.setRestrictionsAllowSdCard(restrictionsAllowSdCard);
    }

    public boolean isRestrictionsAllowUsbDebugging() {
        return restrictionsBean.isRestrictionsAllowUsbDebugging();
    }

    public void setRestrictionsAllowUsbDebugging(final boolean restrictionsAllowUsbDebugging) {
        restrictionsBean.setRestrictionsAllowUsbDebugging(restrictionsAllowUsbDebugging);
    }

    public boolean isRestrictionsAllowUsbTethering() {
        return restrictionsBean.isRestrictionsAllowUsbTethering();
    }

    public void setRestrictionsAllowUsbTethering(final boolean restrictionsAllowUsbTethering) {
        restrictionsBean.setRestrictionsAllowUsbTethering(restrictionsAllowUsbTethering);
    }

    public boolean isRestrictionsAllowWifi() {
        return restrictionsBean.isRestrictionsAllowWifi();
    }

    public void setRestrictionsAllowWifi(final boolean restrictionsAllowWifi) {
        restrictionsBean.setRestrictionsAllowWifi(restrictionsAllowWifi);
    }

    public boolean isRestrictionsAllowWifiTethering() {
        return restrictionsBean.isRestrictionsAllowWifiTethering();
    }

    public void setRestrictionsAllowWifiTethering(final boolean restrictionsAllowWifiTethering) {
        restrictionsBean.setRestrictionsAllowWifiTethering(restrictionsAllowWifiTethering);
    }

    public boolean isRestrictionsAllowPlayStore() {
        return restrictionsBean.isRestrictionsAllowPlayStore();
    }

    public void setRestrictionsAllowPlayStore(final boolean restrictionsAllowPlayStore) {
        restrictionsBean.setRestrictionsAllowPlayStore(restrictionsAllowPlayStore);
    }

    public boolean isRestrictionsAllowNativeBrowser() {
        return restrictionsBean.isRestrictionsAllowNativeBrowser();
    }

    public void setRestrictionsAllowNativeBrowser( final boolean restrictionsAllowNativeBrowser ) {
        restrictionsBean.setRestrictionsAllowNativeBrowser( restrictionsAllowNativeBrowser );
    }

    public boolean isRestrictionsAllowSyncWhileRoaming() {
        return restrictionsBean.isRestrictionsAllowSyncWhileRoaming();
    }

    public void setRestrictionsAllowSyncWhileRoaming( final boolean restrictionsAllowSyncWhileRoaming ) {
        restrictionsBean.setRestrictionsAllowSyncWhileRoaming( restrictionsAllowSyncWhileRoaming );
    }

    public boolean isRestrictionsAllowCellularDataWhileRoaming() {
        return restrictionsBean.isRestrictionsAllowCellularDataWhileRoaming();
    }

    public void setRestrictionsAllowCellularDataWhileRoaming( final boolean restrictionsAllowCellularDataWhileRoaming ) {
        restrictionsBean.setRestrictionsAllowCellularDataWhileRoaming( restrictionsAllowCellularDataWhileRoaming );
    }

    public boolean isRestrictionsAllowVoiceCallsWhileRoaming() {
        return restrictionsBean.isRestrictionsAllowVoiceCallsWhileRoaming();
    }

    public void setRestrictionsAllowVoiceCallsWhileRoaming( final boolean restrictionsAllowVoiceCallsWhileRoaming ) {
        restrictionsBean.setRestrictionsAllowVoiceCallsWhileRoaming( restrictionsAllowVoiceCallsWhileRoaming );
    }

    public boolean isRestrictionsAllowCrashReports() {
        return restrictionsBean.isRestrictionsAllowCrashReports();
    }

    public void setRestrictionsAllowCrashReports( final boolean restrictionsAllowCrashReports ) {
        restrictionsBean.setRestrictionsAllowCrashReports( restrictionsAllowCrashReports );
    }

    public boolean isRestrictionsAllowLockScreenWidgets() {
        return restrictionsBean.isRestrictionsAllowLockScreenWidgets();
    }

    public void setRestrictionsAllowLockScreenWidgets( final boolean restrictionsAllowLockScreenWidgets ) {
        restrictionsBean.setRestrictionsAllowLockScreenWidgets( restrictionsAllowLockScreenWidgets );
    }

    public boolean isRestrictionsAllowLockScreenCamera() {
        return restrictionsBean.isRestrictionsAllowLockScreenCamera();
    }

    public void setRestrictionsAllowLockScreenCamera( final boolean restrictionsAllowLockScreenCamera ) {
        restrictionsBean.setRestrictionsAllowLockScreenCamera( restrictionsAllowLockScreenCamera );
    }

    public String getAppProtectionPwdComplexity() {
        return appProtectionPwdComplexity;
    }

    public void setAppProtectionPwdComplexity( final String appProtectionPwdComplexity ) {
        this.appProtectionPwdComplexity = appProtectionPwdComplexity;
    }

    /**
     * Returns the stored reference as is. It is null until the setter has been called, since this
     * class never initialises it.
     */
    public List<SelectItem> getSelectableAppProtectionPwdComplexity() {
        return selectableAppProtectionPwdComplexity;
    }

    public void setSelectableAppProtectionPwdComplexity( final List<SelectItem> selectableAppProtectionPwdComplexity ) {
        this.selectableAppProtectionPwdComplexity = selectableAppProtectionPwdComplexity;
    }

    public String getAppProtectionMaxGracePeriod() {
        return appProtectionMaxGracePeriod;
    }

    public void setAppProtectionMaxGracePeriod( final String appProtectionMaxGracePeriod ) {
        this.appProtectionMaxGracePeriod = appProtectionMaxGracePeriod;
    }

    public List<SelectItem> getSelectableAppProtectionMaxGracePeriod() {
        return selectableAppProtectionMaxGracePeriod;
    }

    public void setSelectableAppProtectionMaxGracePeriod( final List<SelectItem> selectableAppProtectionMaxGracePeriod ) {
        this.selectableAppProtectionMaxGracePeriod = selectableAppProtectionMaxGracePeriod;
    }

    /**
     * The EAS accessors that follow only forward to easBean and have the same null-injection rule
     * as restrictionsBean.
     */
    public String getEasDisplayName() {
        return easBean.getEasDisplayName();
    }

    public void setEasDisplayName( final String easDisplayName ) {
        easBean.setEasDisplayName( easDisplayName );
    }

    public String getEasEmailAddress() {
        return easBean.getEasEmailAddress();
    }

    public void setEasEmailAddress( final String easEmailAddress ) {
        easBean.setEasEmailAddress( easEmailAddress );
    }

    public String getEasUser() {
        return easBean.getEasUser();
    }

    public void setEasUser( final String easUser ) {
        easBean.setEasUser( easUser );
    }

    /**
     * The password passes through as a String in both directions. This class does no masking or
     * conversion.
     */
    public String getEasServerPassword() {
        return easBean.getEasServerPassword();
    }

    public void setEasServerPassword( final String easServerPassword ) {
        easBean.setEasServerPassword( easServerPassword );
    }

    public String getEasDomain() {
        return easBean.getEasDomain();
    }

    public void setEasDomain( final String easDomain ) {
        easBean.setEasDomain( easDomain );
    }

    public String getEasSyncLookback() {
        return easBean.getEasSyncLookback();
    }

    public void setEasSyncLookback( final String easSyncLookback ) {
        easBean.setEasSyncLookback( easSyncLookback );
    }

    public String getEasSyncInterval() {
        return easBean.getEasSyncInterval();
    }

    public void setEasSyncInterval( final String easSyncInterval ) {
        easBean.setEasSyncInterval( easSyncInterval );
    }

    public String getEasSenderName() {
        return easBean.getEasSenderName();
    }

    public void setEasSenderName( final String easSenderName ) {
        easBean.setEasSenderName( easSenderName );
    }

    public String getEasServerAddress() {
        return easBean.getEasServerAddress();
    }

    public void setEasServerAddress( final String easServerAddress ) {
        easBean.setEasServerAddress( easServerAddress );
    }

    public String getEasIdentityCertificate() {
        return easBean.getEasIdentityCertificate();
    }

    public void setEasIdentityCertificate( final String easIdentityCertificate ) {
        easBean.setEasIdentityCertificate( easIdentityCertificate );
    }

    /**
     * SSL and TLS are stored as two independent booleans. Nothing here stops both from being true
     * or both false.
     */
    public boolean isEasUseSsl() {
        return easBean.isEasUseSsl();
    }

    public void setEasUseSsl( final boolean easUseSsl ) {
        easBean.setEasUseSsl( easUseSsl );
    }

    public boolean isEasUseTls() {
        return easBean.isEasUseTls();
    }

    public void setEasUseTls( final boolean easUseTls ) {
        easBean.setEasUseTls( easUseTls );
    }

    /**
     * Under JavaBeans naming, the prefix "is" plus "EasIsDefault" gives the EL property name
     * easIsDefault. The page must bind to that name, not to isDefault.
     */
    public boolean isEasIsDefault() {
        return easBean.isEasIsDefault();
    }

    public void setEasIsDefault( final boolean easIsDefault ) {
        easBean.setEasIsDefault( easIsDefault );
    }

    public boolean isEasAcceptAllCertificates() {
        return easBean.isEasAcceptAllCertificates();
    }

    public void setEasAcceptAllCertificates( final boolean easAcceptAllCertificates ) {
        easBean.setEasAcceptAllCertificates( easAcceptAllCertificates );
    }

    /**
     * The property name is selectableEasSyncLookBacks with a capital B. An EL expression spelled
     * with a lowercase b does not resolve.
     */
    public List<SelectItem> getSelectableEasSyncLookBacks() {
        return easBean.getSelectableEasSyncLookBacks();
    }

    public void setSelectableEasSyncLookBacks( final List<SelectItem> selectableEasSyncLookBacks ) {
        easBean.setSelectableEasSyncLookBacks( selectableEasSyncLookBacks );
    }

    public List<SelectItem> getSelectableEasSyncIntervals() {
        return easBean.getSelectableEasSyncIntervals();
    }

    public void setSelectableEasSyncIntervals( final List<SelectItem> selectableEasSyncIntervals ) {
        easBean.setSelectableEasSyncIntervals( selectableEasSyncIntervals );
    }

    /**
     * JavaBeans decapitalisation lowers only the first letter here. For example, "WifiSSID"
     * becomes the property wifiSSID, so EL must use the capitals "SSID".
     */
    public String getWifiSSID() {
        return wifiBean.getWifiSSID();
    }

    public void setWifiSSID( final String wifiSSID ) {
        wifiBean.setWifiSSID( wifiSSID );
    }

    /**
     * This property and wifiPasswordForEap are separate and forward to separate wifiBean
     * accessors. Binding a field to one does not fill in the other.
     */
    public String getWifiPasswordEap() {
        return wifiBean.getWifiPasswordEap();
    }

    public void setWifiPasswordEap( final String wifiPasswordEap ) {
        wifiBean.setWifiPasswordEap( wifiPasswordEap );
    }

    public String getWifiAnonymousIdentity() {
        return wifiBean.getWifiAnonymousIdentity();
    }

    public void setWifiAnonymousIdentity( final String wifiAnonymousIdentity ) {
        wifiBean.setWifiAnonymousIdentity( wifiAnonymousIdentity );
    }

    public String getWifiCaCertificate() {
        return wifiBean.getWifiCaCertificate();
    }

    public void setWifiCaCertificate( final String wifiCaCertificate ) {
        wifiBean.setWifiCaCertificate( wifiCaCertificate );
    }

    public String getWifiClientCertificate() {
        return wifiBean.getWifiClientCertificate();
    }

    public void setWifiClientCertificate( final String wifiClientCertificate ) {
        wifiBean.setWifiClientCertificate( wifiClientCertificate );
    }

    public String getWifiPhase2AuthType() {
        return wifiBean.getWifiPhase2AuthType();
    }

    public void setWifiPhase2AuthType( final String wifiPhase2AuthType ) {
        wifiBean.setWifiPhase2AuthType( wifiPhase2AuthType );
    }

    public String getWifiPrivateKeyForEapTls() {
        return wifiBean.getWifiPrivateKeyForEapTls();
    }

    public void setWifiPrivateKeyForEapTls( final String wifiPrivateKeyForEapTls ) {
        wifiBean.setWifiPrivateKeyForEapTls( wifiPrivateKeyForEapTls );
    }

    public String getWifiSecurityType() {
        return wifiBean.getWifiSecurityType();
    }

    public void setWifiSecurityType( final String wifiSecurityType ) {
        wifiBean.setWifiSecurityType( wifiSecurityType );
    }

    public String getWifiUserIdentityForEap() {
        return wifiBean.getWifiUserIdentityForEap();
    }

    public void setWifiUserIdentityForEap( final String wifiUserIdentityForEap ) {
        wifiBean.setWifiUserIdentityForEap( wifiUserIdentityForEap );
    }

    /**
     * The key index is a String, like the dropdown values. Any range check is left to wifiBean or
     * to the page.
     */
    public String getWifiWepKeyIndex() {
        return wifiBean.getWifiWepKeyIndex();
    }

    public void setWifiWepKeyIndex( final String wifiWepKeyIndex ) {
        wifiBean.setWifiWepKeyIndex( wifiWepKeyIndex );
    }

    public String getWifiPasswordForEap() {
        return wifiBean.getWifiPasswordForEap();
    }

    public void setWifiPasswordForEap( final String wifiPasswordForEap ) {
        wifiBean.setWifiPasswordForEap( wifiPasswordForEap );
    }

    public String getWifiPassword() {
        return wifiBean.getWifiPassword();
    }

    public void setWifiPassword( final String wifiPassword ) {
        wifiBean.setWifiPassword( wifiPassword );
    }

    /**
     * Unlike the other lists, this one has no "selectable" prefix in its name, so page bindings
     * use wifiCaCertificates.
     */
    public List<SelectItem> getWifiCaCertificates() {
        return wifiBean.getWifiCaCertificates();
    }

    public void setWifiCaCertificates( final List<SelectItem> wifiCaCertificates ) {
        wifiBean.setWifiCaCertificates( wifiCaCertificates );
    }

    public List<SelectItem> getSelectableWifiSecurityTypes() {
        return wifiBean.getSelectableWifiSecurityTypes();
    }

    public void setSelectableWifiSecurityTypes( final List<SelectItem> selectableWifiSecurityTypes ) {
        wifiBean.setSelectableWifiSecurityTypes( selectableWifiSecurityTypes );
    }

    /**
     * The Wi-Fi visibility flags are forwarded, but the VPN visibility flags further down are
     * stored in this class. The two groups follow different ownership.
     */
    public boolean isShowWifiEap() {
        return wifiBean.isShowWifiEap();
    }

    public void setShowWifiEap( final boolean showWifiEap ) {
        wifiBean.setShowWifiEap( showWifiEap );
    }

    public boolean isShowWifiCodeForPskAndWep() {
        return wifiBean.isShowWifiCodeForPskAndWep();
    }

    public void setShowWifiCodeForPskAndWep( final boolean showWifiCodeForPskAndWep ) {
        wifiBean.setShowWifiCodeForPskAndWep( showWifiCodeForPskAndWep );
    }

    public boolean isShowWifiPhase2() {
        return wifiBean.isShowWifiPhase2();
    }

    public void setShowWifiPhase2(final boolean showWifiPhase2) {
        wifiBean.setShowWifiPhase2( showWifiPhase2 );
    }

    public List<SelectItem> getSelectableWifiPhase2AuthType() {
        return wifiBean.getSelectableWifiPhase2AuthType();
    }

    public void setSelectableWifiPhase2AuthType(List<SelectItem> selectableWifiPhase2AuthType) {
        wifiBean.setSelectableWifiPhase2AuthType( selectableWifiPhase2AuthType );
    }

    /**
     * Like the app protection lists, this is stored by reference and stays null until the setter
     * is called.
     */
    public List<SelectItem> getSelectableVpnTypes() {
        return selectableVpnTypes;
    }

    public void setSelectableVpnTypes( final List<SelectItem> selectableVpnTypes ) {
        this.selectableVpnTypes = selectableVpnTypes;
    }

    public String getVpnType() {
        return vpnType;
    }

    /**
     * This only assigns the value. See the note on the vpnType field about keeping the showVpn
     * flags consistent.
     */
    public void setVpnType( String vpnType ) {
        this.vpnType = vpnType;
    }

    public String getVpnName() {
        return vpnName;
    }

    public void setVpnName( final String vpnName ) {
        this.vpnName = vpnName;
    }

    public String getVpnHost() {
        return vpnHost;
    }

    public void setVpnHost( final String vpnHost ) {
        this.vpnHost = vpnHost;
    }

    public String getVpnClientCert() {
        return vpnClientCert;
    }

    public void setVpnClientCert( final String vpnClientCert ) {
        this.vpnClientCert = vpnClientCert;
    }

    public String getVpnCaCert() {
        return vpnCaCert;
    }

    public void setVpnCaCert( final String vpnCaCert ) {
        this.vpnCaCert = vpnCaCert;
    }

    /**
     * The pre-shared key is stored as entered, with no validation or trimming in this class.
     */
    public String getVpnIpsecPsk() {
        return vpnIpsecPsk;
    }

    public void setVpnIpsecPsk( final String vpnIpsecPsk ) {
        this.vpnIpsecPsk = vpnIpsecPsk;
    }

    public String getVpnUserPassword() {
        return vpnUserPassword;
    }

    public void setVpnUserPassword( final String vpnUserPassword ) {
        this.vpnUserPassword = vpnUserPassword;
    }

    public String getVpnUsername() {
        return vpnUsername;
    }

    public void setVpnUsername(final String vpnUsername) {
        this.vpnUsername = vpnUsername;
    }

    /**
     * Each visibility getter returns the last value set, and false if nothing has set it, which is
     * the default for a boolean field.
     */
    public boolean isShowVpnCiscoType() {
        return showVpnCiscoType;
    }

    public void setShowVpnCiscoType( final boolean showVpnCiscoType ) {
        this.showVpnCiscoType = showVpnCiscoType;
    }

    public boolean isShowVpnClientCert() {
        return showVpnClientCert;
    }

    public void setShowVpnClientCert( final boolean showVpnClientCert ) {
        this.showVpnClientCert = showVpnClientCert;
    }

    public boolean isShowVpnCaCert() {
        return showVpnCaCert;
    }

    public void setShowVpnCaCert( final boolean showVpnCaCert ) {
        this.showVpnCaCert = showVpnCaCert;
    }

    public boolean isShowVpnUserPassword() {
        return showVpnUserPassword;
    }

    public void setShowVpnUserPassword( final boolean showVpnUserPassword ) {
        this.showVpnUserPassword = showVpnUserPassword;
    }

    public boolean isShowVpnUsername() {
        return showVpnUsername;
    }

}
