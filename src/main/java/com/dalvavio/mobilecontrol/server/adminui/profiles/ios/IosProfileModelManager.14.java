package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Apn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.SingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Webclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

/**
 * Holds the iOS profile form state (Wi-Fi, EAS, VPN, proxy, single sign-on,
 * web content filter, SCEP and related selectable lists) with its accessors,
 * plus a helper that filters the root certificates for the Wi-Fi table.
 */
@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

	/**
	 * Only a getter exists here, so this flag keeps its default of false unless something assigns
	 * the field directly.
	 */
	private boolean editConfiguration;

	/**
	 * The selectable lists in this class are exposed through getters only. Each getter returns the
	 * stored list itself, so a caller that changes it changes the bean's list.
	 */
	private List<SelectItem> selectablePolicyMaxGracePeriod;

	private Wifi tmpWifi;
	private List<SelectItem> selectableWifiSecurityTypes;
	private boolean wifiTLS;
	private boolean wifiLEAP;
	private boolean wifiEAPFAST;
	private boolean wifiTTLS;
	private boolean wifiPEAP;
	private boolean wifiEAPSIM;
	private List<SelectItem> selectableWifiInnerAuthenticationTypes;
	private List<SelectItem> selectableProxyType;
	private List<SelectItem> selectableWifiTlsVersions;
	/**
	 * A primitive int, so the port reads 0 until a value is set, and it can never be null. The
	 * other proxy ports (vpnProxyPort, apnProxyPort, globalProxyPort) are kept as unparsed
	 * Strings.
	 */
	private int wifiProxyServerPort;
	private String trustedCertificateNames;

	/**
	 * These four visibility flags have getters only, so the page can read them but cannot change
	 * them through this class. Each stays false until it is assigned directly.
	 */
	private boolean showWifiPasscode;
	private boolean showWifiCompanySettings;

	private EasAccount tmpEasAccount;
	private String easDomain;
	private String easUser;
	private List<SelectItem> selectableEasPeriodSyncEmails;

	/**
	 * These two lists have no setters in this class and are package-visible, so they get their
	 * values by direct field access. Until that happens, their getters return null.
	 */
	List<SelectItem> profileClientCertificates;
	List<SelectItem> profileRootCertificates;
	private List<SelectItem> selectableSafariCookies;

	private boolean showProxyManually;
	private boolean showProxyAutomatic;

	/**
	 * Protected rather than private, so subclasses can reach the per-app VPN being edited without
	 * going through the accessors.
	 */
	protected PerAppVpn tmpPerAppVpn;

	private Vpn tmpVpn;
	private List<SelectItem> selectableVPNConnectionTypes;
	private List<SelectItem> selectablePerAppVPNConnectionTypes;

	private String vpnDeviceAuthentication;

	private boolean vpnUseHybridAuthentication;
	private boolean vpnRequestKey;
	private List<SelectItem> selectableVPNCiscoAnyConnectUserAuth;
	private List<SelectItem> selectableVPNDeviceAuth;

	private boolean ipV4OverridePrimary;

	private String vpnProxy;
	private String vpnProxyServer;
	private String vpnProxyPort;
	private String vpnProxyUsername;
	/**
	 * Secrets are held in plain String fields, and so they become part of the saved view state.
	 */
	private String vpnProxyPassword;
	private String vpnProxyServerURL;

	private String vpnIdentifier;

	private List<VpnCustomSSLData> vpnCustomSSLData;
	private String vpnCustomDataKey;
	private String vpnCustomDataValue;

	private String vpnType;
	private boolean perAppVpnOnDemandEnabled;

	private SingleSignOn tmpSingleSignOn;
	private List<String> singleSignOnAppIdentifiers;
	private List<String> singleSignOnUrlPrefixMatches;
	private String singleSignOnUrlPrefix;
	private String singleSignOnType;
	private String singleSignOnAppIdentifier;
	private List<SelectItem> selectableSingleSignOnTypes;
	/**
	 * Only a getter exists, so the page reads this flag but never writes it through this class.
	 */
	private boolean modifyExistingSingleSignOnAppIdentifier;

	private List<SelectItem> selectableAppLockTypes;
	private String appLockType;
	private String appLockIdentifier;

	private Webclip tmpWebclip;

	private Apn apn;
	private String apnProxyPort;

	private WebContentFilter tmpWebcontentFilter;
	private String webcontentFilterType;
	private String webContentFilterBlackListedUrl;
	private List<WhiteListedBookmark> webContentFilterWhiteListedBookmarkList;
	private String webContentFilterWhiteListedBookmark;
	private String webContentFilterWhiteListedBookmarkPath;
	private String webContentFilterWhiteListedBookmarkTitle;
	private String webContentFilterBlacklist;

	private String globalProxy;
	private String globalProxyPort;
	private List<SelectItem> selectableGlobalProxyType;

	private String certificateName;
	private String certificatePassword;

	private String scepAlternativeSubjectType;
	private List<SelectItem> selectableScepAlternativeSubjectType;
	/**
	 * This flag and the SCEP fields below implement HasScepRenewalBean. Their getter and setter
	 * names must keep matching that interface.
	 */
	private boolean scepAlternativeSubjectTypeNone;
	/**
	 * Retry count, retry delay and key size are kept as text exactly as entered. Nothing here
	 * parses or range-checks them.
	 */
	private String scepRetries;
	private String scepRetryDelay;
	private String scepAlternativeSubjectValue;
	private String scepAlternativeSubjectNtUserName;
	private boolean scepUseDigitalSignature;
	private boolean scepUseForKeyEncryption;
	private String scepKeySize;

	private List<SelectItem> selectableAppsIos;
	private String selectedApp;

	/**
	 * @return the editConfiguration
	 */
	public boolean isEditConfiguration() {
		return editConfiguration;
	}

	/**
	 * @return the selectablePolicyMaxGracePeriod
	 */
	public List<SelectItem> getSelectablePolicyMaxGracePeriod() {
		return selectablePolicyMaxGracePeriod;
	}

	/**
	 * @return the tmpEasAccount
	 */
	public EasAccount getTmpEasAccount() {
		return tmpEasAccount;
	}

	/**
	 * @param tmpEasAccount
	 *            the tmpEasAccount to set
	 */
	public void setTmpEasAccount(EasAccount tmpEasAccount) {
		this.tmpEasAccount = tmpEasAccount;
	}


	/**
	 * @return the selectableEasPeriodSyncEmails
	 */
	public List<SelectItem> getSelectableEasPeriodSyncEmails() {
		return selectableEasPeriodSyncEmails;
	}

	/**
	 * getter: profileClientCertificates
	 *
	 * @return the profileClientCertificates
	 */
	public List<SelectItem> getProfileClientCertificates() {
		return profileClientCertificates;
	}

	/**
	 * @return the easDomain
	 */
	public String getEasDomain() {
		return easDomain;
	}

	/**
	 * @param easDomain the easDomain to set
	 */
	public void setEasDomain(String easDomain) {
		this.easDomain = easDomain;
	}

	/**
	 * @return the easUser
	 */
	public String getEasUser() {
		return easUser;
	}

	/**
	 * @param easUser the easUser to set
	 */
	public void setEasUser(String easUser) {
		this.easUser = easUser;
	}

	/**
	 * @return the selectableSafariCookies
	 */
	public List<SelectItem> getSelectableSafariCookies() {
		return selectableSafariCookies;
	}

	/**
	 * @return the tmpWifi
	 */
	public Wifi getTmpWifi() {
		return tmpWifi;
	}

	/**
	 * @param tmpWifi the tmpWifi to set
	 */
	public void setTmpWifi(Wifi tmpWifi) {
		this.tmpWifi = tmpWifi;
	}

	/**
	 * @return the selectableWifiSecurityTypes
	 */
	public List<SelectItem> getSelectableWifiSecurityTypes() {
		return selectableWifiSecurityTypes;
	}

	/**
	 * @return the wifiTLS
	 */
	public boolean isWifiTLS() {
		return wifiTLS;
	}

	/**
	 * @param wifiTLS the wifiTLS to set
	 */
	public void setWifiTLS(boolean wifiTLS) {
		this.wifiTLS = wifiTLS;
	}

	/**
	 * @return the wifiLEAP
	 */
	public boolean isWifiLEAP() {
		return wifiLEAP;
	}

	/**
	 * @param wifiLEAP the wifiLEAP to set
	 */
	public void setWifiLEAP(boolean wifiLEAP) {
		this.wifiLEAP = wifiLEAP;
	}

	/**
	 * @return the wifiEAPFAST
	 */
	public boolean isWifiEAPFAST() {
		return wifiEAPFAST;
	}

	/**
	 * @param wifiEAPFAST the wifiEAPFAST to set
	 */
	public void setWifiEAPFAST(boolean wifiEAPFAST) {
		this.wifiEAPFAST = wifiEAPFAST;
	}

	/**
	 * @return the wifiTTLS
	 */
	public boolean isWifiTTLS() {
		return wifiTTLS;
	}

	/**
	 * @param wifiTTLS the wifiTTLS to set
	 */
	public void setWifiTTLS(boolean wifiTTLS) {
		this.wifiTTLS = wifiTTLS;
	}

	/**
	 * @return the wifiPEAP
	 */
	public boolean isWifiPEAP() {
		return wifiPEAP;
	}

	/**
	 * @param wifiPEAP the wifiPEAP to set
	 */
	public void setWifiPEAP(boolean wifiPEAP) {
		this.wifiPEAP = wifiPEAP;
	}

	/**
	 * @return the wifiEAPSIM
	 */
	public boolean isWifiEAPSIM() {
		return wifiEAPSIM;
	}

	/**
	 * @param wifiEAPSIM the wifiEAPSIM to set
	 */
	public void setWifiEAPSIM(boolean wifiEAPSIM) {
		this.wifiEAPSIM = wifiEAPSIM;
	}

	/**
	 * @return the selectableWifiInnerAuthenticationTypes
	 */
	public List<SelectItem> getSelectableWifiInnerAuthenticationTypes() {
		return selectableWifiInnerAuthenticationTypes;
	}

	/**
	 * @return the selectableWifiTlsVersions
	 */
	public List<SelectItem> getSelectableWifiTlsVersions() {
		return selectableWifiTlsVersions;
	}

	/**
	 * @return the showWifiPasscode
	 */
	public boolean isShowWifiPasscode() {
		return showWifiPasscode;
	}

	/**
	 * @return the showWifiCompanySettings
	 */
	public boolean isShowWifiCompanySettings() {
		return showWifiCompanySettings;
	}

	/**
	 * @return the showProxyManually
	 */
	public boolean isShowProxyManually() {
		return showProxyManually;
	}

	/**
	 * @return the showProxyAutomatic
	 */
	public boolean isShowProxyAutomatic() {
		return showProxyAutomatic;
	}

	/**
	 * @return the wifiProxyServerPort
	 */
	public int getWifiProxyServerPort() {
		return wifiProxyServerPort;
	}

	/**
	 * @param wifiProxyServerPort the wifiProxyServerPort to set
	 */
	public void setWifiProxyServerPort(int wifiProxyServerPort) {
		this.wifiProxyServerPort = wifiProxyServerPort;
	}

	/**
	 * @return the tmpVpn
	 */
	public Vpn getTmpVpn() {
		return tmpVpn;
	}

	/**
	 * @param tmpVpn the tmpVpn to set
	 */
	public void setTmpVpn(Vpn tmpVpn) {
		this.tmpVpn = tmpVpn;
	}

	/**
	 * @return the selectableVPNConnectionTypes
	 */
	public List<SelectItem> getSelectableVPNConnectionTypes() {
		return selectableVPNConnectionTypes;
	}

	/**
	 * @return the vpnDeviceAuthentication
	 */
	public String getVpnDeviceAuthentication() {
		return vpnDeviceAuthentication;
	}

	/**
	 * @param vpnDeviceAuthentication the vpnDeviceAuthentication to set
	 */
	public void setVpnDeviceAuthentication(String vpnDeviceAuthentication) {
		this.vpnDeviceAuthentication = vpnDeviceAuthentication;
	}

	/**
	 * @return the vpnUseHybridAuthentication
	 */
	public boolean isVpnUseHybridAuthentication() {
		return vpnUseHybridAuthentication;
	}

	/**
	 * @param vpnUseHybridAuthentication the vpnUseHybridAuthentication to set
	 */
	public void setVpnUseHybridAuthentication(boolean vpnUseHybridAuthentication) {
		this.vpnUseHybridAuthentication = vpnUseHybridAuthentication;
	}

	/**
	 * @return the vpnRequestKey
	 */
	public boolean isVpnRequestKey() {
		return vpnRequestKey;
	}

	/**
	 * @param vpnRequestKey the vpnRequestKey to set
	 */
	public void setVpnRequestKey(boolean vpnRequestKey) {
		this.vpnRequestKey = vpnRequestKey;
	}

	/**
	 * @return the selectableVPNCiscoAnyConnectUserAuth
	 */
	public List<SelectItem> getSelectableVPNCiscoAnyConnectUserAuth() {
		return selectableVPNCiscoAnyConnectUserAuth;
	}

	/**
	 * @return the selectableVPNDeviceAuth
	 */
	public List<SelectItem> getSelectableVPNDeviceAuth() {
		return selectableVPNDeviceAuth;
	}

	/**
	 * @return the vpnProxy
	 */
	public String getVpnProxy() {
		return vpnProxy;
	}

	/**
	 * @param vpnProxy the vpnProxy to set
	 */
	public void setVpnProxy(String vpnProxy) {
		this.vpnProxy = vpnProxy;
	}

	/**
	 * @return the vpnProxyServer
	 */
	public String getVpnProxyServer() {
		return vpnProxyServer;
	}

	/**
	 * @param vpnProxyServer the vpnProxyServer to set
	 */
	public void setVpnProxyServer(String vpnProxyServer) {
		this.vpnProxyServer = vpnProxyServer;
	}

	/**
	 * @return the vpnProxyPort
	 */
	public String getVpnProxyPort() {
		return vpnProxyPort;
	}

	/**
	 * @param vpnProxyPort the vpnProxyPort to set
	 */
	public void setVpnProxyPort(String vpnProxyPort) {
		this.vpnProxyPort = vpnProxyPort;
	}

	/**
	 * @return the vpnProxyUsername
	 */
	public String getVpnProxyUsername() {
		return vpnProxyUsername;
	}

	/**
	 * @param vpnProxyUsername the vpnProxyUsername to set
	 */
	public void setVpnProxyUsername(String vpnProxyUsername) {
		this.vpnProxyUsername = vpnProxyUsername;
	}

	/**
	 * @return the vpnProxyPassword
	 */
	public String getVpnProxyPassword() {
		return vpnProxyPassword;
	}

	/**
	 * @param vpnProxyPassword the vpnProxyPassword to set
	 */
	public void setVpnProxyPassword(String vpnProxyPassword) {
		this.vpnProxyPassword = vpnProxyPassword;
	}

	/**
	 * @return the vpnProxyServerURL
	 */
	public String getVpnProxyServerURL() {
		return vpnProxyServerURL;
	}

	/**
	 * @param vpnProxyServerURL the vpnProxyServerURL to set
	 */
	public void setVpnProxyServerURL(String vpnProxyServerURL) {
		this.vpnProxyServerURL = vpnProxyServerURL;
	}

	/**
	 * @return the selectableProxyType
	 */
	public List<SelectItem> getSelectableProxyType() {
		return selectableProxyType;
	}

	/**
	 * @return the ipV4OverridePrimary
	 */
	public boolean isIpV4OverridePrimary() {
		return ipV4OverridePrimary;
	}

	/**
	 * @param ipV4OverridePrimary the ipV4OverridePrimary to set
	 */
	public void setIpV4OverridePrimary(boolean ipV4OverridePrimary) {
		this.ipV4OverridePrimary = ipV4OverridePrimary;
	}

	/**
	 * @return the tmpPerAppVpn
	 */
	public PerAppVpn getTmpPerAppVpn() {
		return tmpPerAppVpn;
	}

	/**
	 * @param tmpPerAppVpn the tmpPerAppVpn to set
	 */
	public void setTmpPerAppVpn(PerAppVpn tmpPerAppVpn) {
		this.tmpPerAppVpn = tmpPerAppVpn;
	}

	/**
	 * @return the tmpSingleSignOn
	 */
	public SingleSignOn getTmpSingleSignOn() {
		return tmpSingleSignOn;
	}

	/**
	 * @param tmpSingleSignOn the tmpSingleSignOn to set
	 */
	public void setTmpSingleSignOn(SingleSignOn tmpSingleSignOn) {
		this.tmpSingleSignOn = tmpSingleSignOn;
	}

	/**
	 * @return the singleSignOnAppIdentifiers
	 */
	public List<String> getSingleSignOnAppIdentifiers() {
		// Returns the stored list itself, so changes made by a caller show up in the bean. The
		// setter stores the caller's list object, and later changes to that list are visible here
		// too.
		return singleSignOnAppIdentifiers;
	}

	/**
	 * @param singleSignOnAppIdentifiers the singleSignOnAppIdentifiers to set
	 */
	public void setSingleSignOnAppIdentifiers(List<String> singleSignOnAppIdentifiers) {
		this.singleSignOnAppIdentifiers = singleSignOnAppIdentifiers;
	}

	/**
	 * @return the singleSignOnUrlPrefixMatches
	 */
	public List<String> getSingleSignOnUrlPrefixMatches() {
		return singleSignOnUrlPrefixMatches;
	}

	/**
	 * @param singleSignOnUrlPrefixMatches the singleSignOnUrlPrefixMatches to set
	 */
	public void setSingleSignOnUrlPrefixMatches(List<String> singleSignOnUrlPrefixMatches) {
		this.singleSignOnUrlPrefixMatches = singleSignOnUrlPrefixMatches;
	}

	/**
	 * @return the singleSignOnUrlPrefix
	 */
	public String getSingleSignOnUrlPrefix() {
		return singleSignOnUrlPrefix;
	}

	/**
	 * @param singleSignOnUrlPrefix the singleSignOnUrlPrefix to set
	 */
	public void setSingleSignOnUrlPrefix(String singleSignOnUrlPrefix) {
		this.singleSignOnUrlPrefix = singleSignOnUrlPrefix;
	}

	/**
	 * @return the singleSignOnType
	 */
	public String getSingleSignOnType() {
		return singleSignOnType;
	}

	/**
	 * @param singleSignOnType the singleSignOnType to set
	 */
	public void setSingleSignOnType(String singleSignOnType) {
		this.singleSignOnType = singleSignOnType;
	}

	/**
	 * @return the singleSignOnAppIdentifier
	 */
	public String getSingleSignOnAppIdentifier() {
		return singleSignOnAppIdentifier;
	}

	/**
	 * @param singleSignOnAppIdentifier the singleSignOnAppIdentifier to set
	 */
	public void setSingleSignOnAppIdentifier(String singleSignOnAppIdentifier) {
		this.singleSignOnAppIdentifier = singleSignOnAppIdentifier;
	}

	/**
	 * @return the selectableSingleSignOnTypes
	 */
	public List<SelectItem> getSelectableSingleSignOnTypes() {
		return selectableSingleSignOnTypes;
	}

	/**
	 * @return the modifyExistingSingleSignOnAppIdentifier
	 */
	public boolean isModifyExistingSingleSignOnAppIdentifier() {
		return modifyExistingSingleSignOnAppIdentifier;
	}

	/**
	 * @return the selectableAppLockTypes
	 */
	public List<SelectItem> getSelectableAppLockTypes() {
		return selectableAppLockTypes;
	}

	/**
	 * @return the appLockType
	 */
	public String getAppLockType() {
		return appLockType;
	}

	/**
	 * @param appLockType the appLockType to set
	 */
	public void setAppLockType(String appLockType) {
		this.appLockType = appLockType;
	}

	/**
	 * @return the appLockIdentifier
	 */
	public String getAppLockIdentifier() {
		return appLockIdentifier;
	}

	/**
	 * @param appLockIdentifier the appLockIdentifier to set
	 */
	public void setAppLockIdentifier(String appLockIdentifier) {
		this.appLockIdentifier = appLockIdentifier;
	}

	/**
	 * @return the tmpWebclip
	 */
	public Webclip getTmpWebclip() {
		return tmpWebclip;
	}

	/**
	 * @param tmpWebclip the tmpWebclip to set
	 */
	public void setTmpWebclip(Webclip tmpWebclip) {
		this.tmpWebclip = tmpWebclip;
	}

	/**
	 * @return the apn
	 */
	public Apn getApn() {
		return apn;
	}

	/**
	 * @param apn the apn to set
	 */
	public void setApn(Apn apn) {
		this.apn = apn;
	}

	/**
	 * @return the apnProxyPort
	 */
	public String getApnProxyPort() {
		return apnProxyPort;
	}

	/**
	 * @param apnProxyPort the apnProxyPort to set
	 */
	public void setApnProxyPort(String apnProxyPort) {
		this.apnProxyPort = apnProxyPort;
	}

	/**
	 * @return the tmpWebcontentFilter
	 */
	public WebContentFilter getTmpWebcontentFilter() {
		return tmpWebcontentFilter;
	}

	/**
	 * @param tmpWebcontentFilter the tmpWebcontentFilter to set
	 */
	public void setTmpWebcontentFilter(WebContentFilter tmpWebcontentFilter) {
		this.tmpWebcontentFilter = tmpWebcontentFilter;
	}

	/**
	 * @return the webcontentFilterType
	 */
	public String getWebcontentFilterType() {
		return webcontentFilterType;
	}

	/**
	 * @param webcontentFilterType the webcontentFilterType to set
	 */
	public void setWebcontentFilterType(String webcontentFilterType) {
		this.webcontentFilterType = webcontentFilterType;
	}

	/**
	 * @return the webContentFilterBlackListedUrl
	 */
	public String getWebContentFilterBlackListedUrl() {
		return webContentFilterBlackListedUrl;
	}

	/**
	 * @param webContentFilterBlackListedUrl the webContentFilterBlackListedUrl to
	 *                                       set
	 */
	public void setWebContentFilterBlackListedUrl(String webContentFilterBlackListedUrl) {
		this.webContentFilterBlackListedUrl = webContentFilterBlackListedUrl;
	}

	/**
	 * @return the webContentFilterWhiteListedBookmarkList
	 */
	public List<WhiteListedBookmark> getWebContentFilterWhiteListedBookmarkList() {
		// Returns the stored list itself, so adding or removing bookmarks through the result
		// changes the bean's list.
		return webContentFilterWhiteListedBookmarkList;
	}

	/**
	 * @param webContentFilterWhiteListedBookmarkList the
	 *                                                webContentFilterWhiteListedBookmarkList
	 *                                                to set
	 */
	public void setWebContentFilterWhiteListedBookmarkList(
			List<WhiteListedBookmark> webContentFilterWhiteListedBookmarkList) {
		this.webContentFilterWhiteListedBookmarkList = webContentFilterWhiteListedBookmarkList;
	}

	/**
	 * @return the webContentFilterWhiteListedBookmark
	 */
	public String getWebContentFilterWhiteListedBookmark() {
		return webContentFilterWhiteListedBookmark;
	}

	/**
	 * @param webContentFilterWhiteListedBookmark the
	 *                                            webContentFilterWhiteListedBookmark
	 *                                            to set
	 */
	public void setWebContentFilterWhiteListedBookmark(String webContentFilterWhiteListedBookmark) {
		this.webContentFilterWhiteListedBookmark = webContentFilterWhiteListedBookmark;
	}

	/**
	 * @return the webContentFilterWhiteListedBookmarkPath
	 */
	public String getWebContentFilterWhiteListedBookmarkPath() {
		return webContentFilterWhiteListedBookmarkPath;
	}

	/**
	 * @param webContentFilterWhiteListedBookmarkPath the
	 *                                                webContentFilterWhiteListedBookmarkPath
	 *                                                to set
	 */
	public void setWebContentFilterWhiteListedBookmarkPath(String webContentFilterWhiteListedBookmarkPath) {
		this.webContentFilterWhiteListedBookmarkPath = webContentFilterWhiteListedBookmarkPath;
	}

	/**
	 * @return the webContentFilterWhiteListedBookmarkTitle
	 */
	public String getWebContentFilterWhiteListedBookmarkTitle() {
		return webContentFilterWhiteListedBookmarkTitle;
	}

	/**
	 * @param webContentFilterWhiteListedBookmarkTitle the
	 *                                                 webContentFilterWhiteListedBookmarkTitle
	 *                                                 to set
	 */
	public void setWebContentFilterWhiteListedBookmarkTitle(String webContentFilterWhiteListedBookmarkTitle) {
		this.webContentFilterWhiteListedBookmarkTitle = webContentFilterWhiteListedBookmarkTitle;
	}

	/**
	 * @return the globalProxy
	 */
	public String getGlobalProxy() {
		return globalProxy;
	}

	/**
	 * @param globalProxy the globalProxy to set
	 */
	public void setGlobalProxy(String globalProxy) {
		this.globalProxy = globalProxy;
	}

	/**
	 * @return the globalProxyPort
	 */
	public String getGlobalProxyPort() {
		return globalProxyPort;
	}

	/**
	 * @param globalProxyPort the globalProxyPort to set
	 */
	public void setGlobalProxyPort(String globalProxyPort) {
		this.globalProxyPort = globalProxyPort;
	}

	/**
	 * @return the selectableGlobalProxyType
	 */
	public List<SelectItem> getSelectableGlobalProxyType() {
		return selectableGlobalProxyType;
	}

	/**
	 * @return the certificateName
	 */
	public String getCertificateName() {
		return certificateName;
	}

	/**
	 * @param certificateName the certificateName to set
	 */
	public void setCertificateName(String certificateName) {
		this.certificateName = certificateName;
	}

	/**
	 * @return the certificatePassword
	 */
	public String getCertificatePassword() {
		return certificatePassword;
	}

	/**
	 * @param certificatePassword the certificatePassword to set
	 */
	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}

	/**
	 * @return the scepAlternativeSubjectType
	 */
	@Override
	public String getScepAlternativeSubjectType() {
		return scepAlternativeSubjectType;
	}

	/**
	 * @param scepAlternativeSubjectType the scepAlternativeSubjectType to set
	 */
	public void setScepAlternativeSubjectType(String scepAlternativeSubjectType) {
		this.scepAlternativeSubjectType = scepAlternativeSubjectType;
	}

	/**
	 * Part of the HasScepRenewalBean contract.
	 */
	@Override
	public boolean isScepAlternativeSubjectTypeNone() {
		return scepAlternativeSubjectTypeNone;
	}

	@Override
	public void setScepAlternativeSubjectTypeNone(boolean scepAlternativeSubjectTypeNone) {
		this.scepAlternativeSubjectTypeNone = scepAlternativeSubjectTypeNone;

	}

	@Override
	public String getScepRetries() {
		return scepRetries;
	}

	@Override
	public void setScepRetries(String scepRetries) {
		this.scepRetries = scepRetries;
	}

	@Override
	public String getScepRetryDelay() {
		return scepRetryDelay;
	}

	@Override
	public void setScepRetryDelay(String scepRetryDelay) {
		this.scepRetryDelay = scepRetryDelay;
	}

	@Override
	public String getScepAlternativeSubjectValue() {
		return scepAlternativeSubjectValue;
	}

	@Override
	public void setScepAlternativeSubjectValue(String scepAlternativeSubjectValue) {
		this.scepAlternativeSubjectValue = scepAlternativeSubjectValue;
	}

	@Override
	public String getScepAlternativeSubjectNtUserName() {
		return scepAlternativeSubjectNtUserName;
	}

	@Override
	public void setScepAlternativeSubjectNtUserName(String scepAlternativeSubjectNtUserName) {
		this.scepAlternativeSubjectNtUserName = scepAlternativeSubjectNtUserName;
	}

	@Override
	public List<SelectItem> getSelectableScepAlternativeSubjectType() {
		return selectableScepAlternativeSubjectType;
	}

	@Override
	public boolean isScepUseDigitalSignature() {
		return scepUseDigitalSignature;
	}

	@Override
	public void setScepUseDigitalSignature(boolean scepUseDigitalSignature) {
		this.scepUseDigitalSignature = scepUseDigitalSignature;
	}

	@Override
	public boolean isScepUseForKeyEncryption() {
		return scepUseForKeyEncryption;
	}

	@Override
	public void setScepUseForKeyEncryption(boolean scepUseForKeyEncryption) {
		this.scepUseForKeyEncryption = scepUseForKeyEncryption;
	}

	@Override
	public String getScepKeySize() {
		return scepKeySize;
	}

	@Override
	public void setScepKeySize(String scepKeySize) {
		this.scepKeySize = scepKeySize;
	}



	/**
	 * @return the vpnCustomSSLData
	 */
	public List<VpnCustomSSLData> getVpnCustomSSLData() {
		// Returns the stored list itself, so changes to the result change the bean's list.
		return vpnCustomSSLData;
	}

	/**
	 * @param vpnCustomSSLData the vpnCustomSSLData to set
	 */
	public void setVpnCustomSSLData(List<VpnCustomSSLData> vpnCustomSSLData) {
		this.vpnCustomSSLData = vpnCustomSSLData;
	}

	/**
	 * @return the vpnCustomDataKey
	 */
	public String getVpnCustomDataKey() {
		return vpnCustomDataKey;
	}

	/**
	 * @param vpnCustomDataKey the vpnCustomDataKey to set
	 */
	public void setVpnCustomDataKey(String vpnCustomDataKey) {
		this.vpnCustomDataKey = vpnCustomDataKey;
	}

	/**
	 * @return the vpnCustomDataValue
	 */
	public String getVpnCustomDataValue() {
		return vpnCustomDataValue;
	}

	/**
	 * @param vpnCustomDataValue the vpnCustomDataValue to set
	 */
	public void setVpnCustomDataValue(String vpnCustomDataValue) {
		this.vpnCustomDataValue = vpnCustomDataValue;
	}

	/**
	 * @return the vpnType
	 */
	public String getVpnType() {
		return vpnType;
	}

	/**
	 * @param vpnType the vpnType to set
	 */
	public void setVpnType(String vpnType) {
		this.vpnType = vpnType;
	}

	/**
	 * @return the vpnIdentifier
	 */
	public String getVpnIdentifier() {
		return vpnIdentifier;
	}

	/**
	 * @param vpnIdentifier the vpnIdentifier to set
	 */
	public void setVpnIdentifier(String vpnIdentifier) {
		this.vpnIdentifier = vpnIdentifier;
	}

	/**
	 * @return the perAppVpnOnDemandEnabled
	 */
	public boolean isPerAppVpnOnDemandEnabled() {
		return perAppVpnOnDemandEnabled;
	}

	/**
	 * @param perAppVpnOnDemandEnabled the perAppVpnOnDemandEnabled to set
	 */
	public void setPerAppVpnOnDemandEnabled(boolean perAppVpnOnDemandEnabled) {
		this.perAppVpnOnDemandEnabled = perAppVpnOnDemandEnabled;
	}

	/**
	 * @return the webContentFilterBlacklist
	 */
	public String getWebContentFilterBlacklist() {
		return webContentFilterBlacklist;
	}

	/**
	 * @param webContentFilterBlacklist the webContentFilterBlacklist to set
	 */
	public void setWebContentFilterBlacklist(String webContentFilterBlacklist) {
		this.webContentFilterBlacklist = webContentFilterBlacklist;
	}

	/**
	 * @return the selectableAppsIos
	 */
	public List<SelectItem> getSelectableAppsIos() {
		return selectableAppsIos;
	}

	/**
	 * @param selectableAppsIos the selectableAppsIos to set
	 */
	public void setSelectableAppsIos(List<SelectItem> selectableAppsIos) {
		// Stores the caller's list object, so later changes to that list show up in the app
		// choices.
		this.selectableAppsIos = selectableAppsIos;
	}

	/**
	 * @return the selectedApp
	 */
	public String getSelectedApp() {
		return selectedApp;
	}

	/**
	 * @param selectedApp the selectedApp to set
	 */
	public void setSelectedApp(String selectedApp) {
		this.selectedApp = selectedApp;
	}

	/**
	 * @return the selectablePerAppVPNConnectionTypes
	 */
	public List<SelectItem> getSelectablePerAppVPNConnectionTypes() {
		return selectablePerAppVPNConnectionTypes;
	}

	/**
	 * @param selectablePerAppVPNConnectionTypes the selectablePerAppVPNConnectionTypes to set
	 */
	public void setSelectablePerAppVPNConnectionTypes(List<SelectItem> selectablePerAppVPNConnectionTypes) {
		// Stores the caller's list object, so later changes to that list show up in the per-app
		// VPN connection type choices.
		this.selectablePerAppVPNConnectionTypes = selectablePerAppVPNConnectionTypes;
	}

	/**
	 * @return the trustedCertificateNames
	 */
	public String getTrustedCertificateNames() {
		return trustedCertificateNames;
	}

	/**
	 * @param trustedCertificateNames the trustedCertificateNames to set
	 */
	public void setTrustedCertificateNames(String trustedCertificateNames) {
		this.trustedCertificateNames = trustedCertificateNames;
	}


	/**
	 * Builds the root certificate choices for the Wi-Fi table. Only entries whose value is a
	 * non-empty string are kept, so placeholder rows with a null or "" value drop out. The result
	 * is a new list on each call, and the items in it are the same objects as in
	 * profileRootCertificates. For example, values [null, "", "rootA"] give a list holding only
	 * the "rootA" item.
	 */
	public List<SelectItem> getProfileRootCertificatesForWifiTable() {
		final List<SelectItem> result;

		// A fresh list, so the table can never add to or remove from profileRootCertificates
		// through the result.
		result = new ArrayList<>();
		// profileRootCertificates must be filled before this runs, because a null list makes the
		// loop throw. An empty list gives an empty result.
		for (final SelectItem item : this.profileRootCertificates) {
			// keep only entries that carry a non-empty value
			if (item.getValue() !=null && !((String) item.getValue()).isEmpty()){
				result.add(item);
			}
		}
		return result;
	}

}
