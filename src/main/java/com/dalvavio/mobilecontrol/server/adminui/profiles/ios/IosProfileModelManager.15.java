package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrintEntry;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Cellular;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.GoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Payload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wallpaper;
import java.io.Serializable;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

/**
 * View-scoped backing bean for the iOS profile page. Its state lives as long as the view, and the
 * tmp* fields hold the entry being edited in a dialog until it is applied. Being Serializable, the
 * fields it keeps must also be serializable for the view state to be stored.
 */
@ViewScoped
@Named("iosProfileModelManager")
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {
    /**
     * Target of the inverted allow-open and Safari pop-up accessors below. Those accessors
     * dereference it without a null check.
     */
    private Restrictions tmpRestrictions;

    private SelectItem[] trustedCertificates;

    private boolean easDisableMailRecentsSyncing;
    private boolean easPreventMove;

    /**
     * Holds VPN UUIDs that apps refer to; isPerAppVpnReferencedByApp compares a payload's VPN UUID
     * against it. It has package access and no accessor here, so it is filled from within the
     * package.
     */
    List<String> appVpnPayloadUuidsUsedByApp;

    private boolean addNewVpnCustomSslData;

    /**
     * per-app VPN domains for calendar/contacts/mail/safari
     */
    private String perAppVpnCalendarDomains;
    private String perAppVpnContactsDomains;
    private String perAppVpnMailDomains;
    private String perAppVpnSafariDomains;
    private String perAppVpnProviderType;
    private String vpnProviderType;
    private List<SelectItem> selectableProviderType;
    private String tmpWebclipIcon;
    /**
     * Cellular
     */
    private Cellular cellular;
    /**
     * Kept as the raw string from the form, so a value that is not a number is not rejected here.
     */
    private String cellularProxyPort;

    private List<SelectItem> selectableCellularAuthTypes;

    /**
     * VendorConfig Dialog
     */
    protected List<WebContentFilterCustomVendorConfigData> vendorConfigData;

    protected boolean showVendorConfigData;
    protected boolean addNewVendorConfigDataData;
    protected String vendorConfigDataKey;
    protected String vendorConfigDataValue;

    private boolean showClientCertPasswordDialog;
    /**
     * The entered password stays in this view-scoped bean for as long as the view lives.
     */
    private String tmpCertificatePassword;

    protected List<SelectItem> selectableScepKeySize;

    private SelectItem selectedAppAppLock;

    private boolean showVpnCustomSslData;

    private boolean showSingleSignOnUrl;

    private boolean showSingleSignOnIdentifier;

    private boolean showWebcontentFilterWhitelistedBookmarks;

    /**
     * managed domains for Email and Web
     */
    private String managedDomainsEmailList;
    private String managedDomainsWebList;

    private String selectedTypeForBlackOrWhiteList;
    private List<SelectItem> selectableTypeForBlackOrWhiteList;
    private Long restrictionsWhiteOrBlackListAppReputationSelected;
    private AppReputation restrictionsWhiteOrBlackListAppReputation;

    private boolean showAutomaticProfileUpdateDialog;
    private boolean showAutomaticProfileUpdateForEasDialog;
    private boolean showAutomaticImportedProfileUpdateDialog;
    /**
     * Read-only here; the list reference is returned as held, so callers see and can change the
     * same list.
     */
    private List<Long> devicesForProfileUpdate;

    private CalDAV tmpCalDAV;
    /**
     * A proxy port kept as a string from the form, like the other proxy port fields.
     */
    private String calDAVProxyPort;

    private CardDAV tmpCardDAV;
    private String cardDAVProxyPort;

    private List<SelectItem> selectableIMAPAccountTypes;
    private List<SelectItem> selectableIMAPAuthenticationTypes;
    protected IMAP tmpIMAP;
    private String imapIncomingProxyPort;
    private String imapOutgoingProxyPort;

    private List<ApplicationRulesContainer> applicationRulesContainer;
    private String networkUsageRulesAppReputationSelected;
    private boolean networkUsageRulesAllowCellular;
    private boolean networkUsageRulesAllowRoamingCellularData;
    private boolean showApplicationRules; // Dialog window show/hide
    private boolean networkUsageRulesForAllAppsAllowCellular;
    private boolean networkUsageRulesForAllAppsAllowRoamingCellularData;


    private Wallpaper tmpWallpaper;
    private List<SelectItem> selectableWallpaperWhereTypes;

    private GoogleAccount tmpGoogleAccount;

    private AirPrint tmpAirPrint;

    private boolean showAirPrintEntry;
    private AirPrintEntry tmpAirPrintEntry;
    /**
     * Kept next to tmpAirPrintEntry so the entry as it was can be told apart from the one being
     * edited.
     */
    private AirPrintEntry oldAirPrintEntry;

    /**
     * Set to true by setSafariAllowPopups on any call and never cleared within this class.
     */
    private boolean safariAllowPopupsChanged;

    protected boolean versionEditable;

    protected boolean createNewParam;
    /**
     * set to <code>true</code> if Duo Security is configured.
     */
    boolean duoSecurityConfigured;

    /**
     * No assignment appears in this class, so the title is null unless a subclass or the base
     * class sets it.
     */
    private String pageTitle;

    private String userDefinedName;

    public SelectItem[] getTrustedCertificates() {
        return trustedCertificates;
    }

    public void setTrustedCertificates(SelectItem[] trustedCertificates) {
        this.trustedCertificates = trustedCertificates;
    }

    public boolean isShowVpnCustomSslData() {
        return showVpnCustomSslData;
    }

    public void setShowVpnCustomSslData(boolean showVpnCustomSslData) {
        this.showVpnCustomSslData = showVpnCustomSslData;
    }

    public boolean isShowSingleSignOnUrl() {
        return showSingleSignOnUrl;
    }

    public void setShowSingleSignOnUrl(boolean showSingleSignOnUrl) {
        this.showSingleSignOnUrl = showSingleSignOnUrl;
    }

    public boolean isShowSingleSignOnIdentifier() {
        return showSingleSignOnIdentifier;
    }

    public void setShowSingleSignOnIdentifier(boolean showSingleSignOnIdentifier) {
        this.showSingleSignOnIdentifier = showSingleSignOnIdentifier;
    }

    public boolean isShowWebcontentFilterWhitelistedBookmarks() {
        return showWebcontentFilterWhitelistedBookmarks;
    }

    public void setShowWebcontentFilterWhitelistedBookmarks(boolean showWebcontentFilterWhitelistedBookmarks) {
        this.showWebcontentFilterWhitelistedBookmarks = showWebcontentFilterWhitelistedBookmarks;
    }

    public String getManagedDomainsEmailList() {
        return managedDomainsEmailList;
    }

    public void setManagedDomainsEmailList(String managedDomainsEmailList) {
        this.managedDomainsEmailList = managedDomainsEmailList;
    }

    public String getManagedDomainsWebList() {
        return managedDomainsWebList;
    }

    public void setManagedDomainsWebList(String managedDomainsWebList) {
        this.managedDomainsWebList = managedDomainsWebList;
    }

    public boolean isShowClientCertPasswordDialog() {
        return showClientCertPasswordDialog;
    }

    public void setShowClientCertPasswordDialog(boolean showClientCertPasswordDialog) {
        this.showClientCertPasswordDialog = showClientCertPasswordDialog;
    }


    public boolean isShowAutomaticProfileUpdateDialog() {
        return showAutomaticProfileUpdateDialog;
    }

    public List<Long> getDevicesForProfileUpdate() {
        return devicesForProfileUpdate;
    }

    public boolean isEasDisableMailRecentsSyncing() {
        return easDisableMailRecentsSyncing;
    }

    public void setEasDisableMailRecentsSyncing(boolean easDisableMailRecentsSyncing) {
        this.easDisableMailRecentsSyncing = easDisableMailRecentsSyncing;
    }

    public boolean isEasPreventMove() {
        return easPreventMove;
    }

    public void setEasPreventMove(boolean easPreventMove) {
        this.easPreventMove = easPreventMove;
    }

    public boolean isShowAutomaticProfileUpdateForEasDialog() {
        return showAutomaticProfileUpdateForEasDialog;
    }

    public boolean isShowAutomaticImportedProfileUpdateDialog() {
        return showAutomaticImportedProfileUpdateDialog;
    }

    public Cellular getCellular() {
        return cellular;
    }

    public void setCellular(Cellular cellular) {
        this.cellular = cellular;
    }

    public String getCellularProxyPort() {
        return cellularProxyPort;
    }

    public void setCellularProxyPort(String cellularProxyPort) {
        this.cellularProxyPort = cellularProxyPort;
    }

    public List<SelectItem> getSelectableCellularAuthTypes() {
        return selectableCellularAuthTypes;
    }

    public CalDAV getTmpCalDAV() {
        return tmpCalDAV;
    }

    public void setTmpCalDAV(CalDAV calDAV) {
        this.tmpCalDAV = calDAV;
    }

    public String getCalDAVProxyPort() {
        return calDAVProxyPort;
    }

    public void setCalDAVProxyPort(String calDAVProxyPort) {
        this.calDAVProxyPort = calDAVProxyPort;
    }

    public String getTmpCertificatePassword() {
        return tmpCertificatePassword;
    }

    public void setTmpCertificatePassword(String tmpCertificatePassword) {
        this.tmpCertificatePassword = tmpCertificatePassword;
    }

    public CardDAV getTmpCardDAV() {
        return tmpCardDAV;
    }

    public void setTmpCardDAV(CardDAV tmpCardDAV) {
        this.tmpCardDAV = tmpCardDAV;
    }

    public String getCardDAVProxyPort() {
        return cardDAVProxyPort;
    }

    public void setCardDAVProxyPort(String cardDAVProxyPort) {
        this.cardDAVProxyPort = cardDAVProxyPort;
    }

    public IMAP getTmpIMAP() {
        return tmpIMAP;
    }

    public void setTmpIMAP(IMAP tmpIMAP) {
        this.tmpIMAP = tmpIMAP;
    }

    public String getImapIncomingProxyPort() {
        return imapIncomingProxyPort;
    }

    public void setImapIncomingProxyPort(String imapIncomingProxyPort) {
        this.imapIncomingProxyPort = imapIncomingProxyPort;
    }

    public String getImapOutgoingProxyPort() {
        return imapOutgoingProxyPort;
    }

    public void setImapOutgoingProxyPort(String imapOutgoingProxyPort) {
        this.imapOutgoingProxyPort = imapOutgoingProxyPort;
    }

    public List<SelectItem> getSelectableIMAPAccountTypes() {
        return selectableIMAPAccountTypes;
    }

    public void setSelectableIMAPAccountTypes(List<SelectItem> selectableIMAPAccountTypes) {
        this.selectableIMAPAccountTypes = selectableIMAPAccountTypes;
    }

    public List<SelectItem> getSelectableIMAPAuthenticationTypes() {
        return selectableIMAPAuthenticationTypes;
    }

    public void setSelectableIMAPAuthenticationTypes(List<SelectItem> selectableIMAPAuthenticationTypes) {
        this.selectableIMAPAuthenticationTypes = selectableIMAPAuthenticationTypes;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the page or the caller show up
     * in the bean.
     */
    public List<ApplicationRulesContainer> getApplicationRulesContainer() {
        return applicationRulesContainer;
    }

    public void setApplicationRulesContainer(List<ApplicationRulesContainer> applicationRulesContainer) {
        this.applicationRulesContainer = applicationRulesContainer;
    }

    public String getNetworkUsageRulesAppReputationSelected() {
        return networkUsageRulesAppReputationSelected;
    }

    public void setNetworkUsageRulesAppReputationSelected(String networkUsageRulesAppReputationSelected) {
        this.networkUsageRulesAppReputationSelected = networkUsageRulesAppReputationSelected;
    }

    public boolean isShowApplicationRules() {
        return showApplicationRules;
    }

    public void setShowApplicationRules(boolean showApplicationRules) {
        this.showApplicationRules = showApplicationRules;
    }

    public boolean isNetworkUsageRulesAllowCellular() {
        return networkUsageRulesAllowCellular;
    }

    public void setNetworkUsageRulesAllowCellular(boolean networkUsageRulesAllowCellular) {
        this.networkUsageRulesAllowCellular = networkUsageRulesAllowCellular;
    }

    public boolean isNetworkUsageRulesAllowRoamingCellularData() {
        return networkUsageRulesAllowRoamingCellularData;
    }

    public void setNetworkUsageRulesAllowRoamingCellularData(boolean networkUsageRulesAllowRoamingCellularData) {
        this.networkUsageRulesAllowRoamingCellularData = networkUsageRulesAllowRoamingCellularData;
    }

    public boolean isNetworkUsageRulesForAllAppsAllowCellular() {
        return networkUsageRulesForAllAppsAllowCellular;
    }

    public void setNetworkUsageRulesForAllAppsAllowCellular(boolean networkUsageRulesForAllAppsAllowCellular) {
        this.networkUsageRulesForAllAppsAllowCellular = networkUsageRulesForAllAppsAllowCellular;
    }

    public boolean isNetworkUsageRulesForAllAppsAllowRoamingCellularData() {
        return networkUsageRulesForAllAppsAllowRoamingCellularData;
    }

    public void setNetworkUsageRulesForAllAppsAllowRoamingCellularData(boolean networkUsageRulesForAllAppsAllowRoamingCellularData) {
        this.networkUsageRulesForAllAppsAllowRoamingCellularData = networkUsageRulesForAllAppsAllowRoamingCellularData;
    }

    public List<SelectItem> getSelectableTypeForBlackOrWhiteList() {
        return selectableTypeForBlackOrWhiteList;
    }

    public Long getRestrictionsWhiteOrBlackListAppReputationSelected() {
        return restrictionsWhiteOrBlackListAppReputationSelected;
    }

    public void setRestrictionsWhiteOrBlackListAppReputationSelected(Long restrictionsWhiteOrBlackListAppReputationSelected) {
        this.restrictionsWhiteOrBlackListAppReputationSelected = restrictionsWhiteOrBlackListAppReputationSelected;
    }

    public AppReputation getRestrictionsWhiteOrBlackListAppReputation() {
        return restrictionsWhiteOrBlackListAppReputation;
    }

    public String getSelectedTypeForBlackOrWhiteList() {
        return selectedTypeForBlackOrWhiteList;
    }

    public void setSelectedTypeForBlackOrWhiteList(String selectedTypeForBlackOrWhiteList) {
        this.selectedTypeForBlackOrWhiteList = selectedTypeForBlackOrWhiteList;
    }

    public boolean isAddNewVpnCustomSslData() {
        return addNewVpnCustomSslData;
    }

    public void setAddNewVpnCustomSslData(boolean addNewVpnCustomSslData) {
        this.addNewVpnCustomSslData = addNewVpnCustomSslData;
    }

    public String getPerAppVpnSafariDomains() {
        return perAppVpnSafariDomains;
    }

    public void setPerAppVpnSafariDomains(String perAppVpnSafariDomains) {
        this.perAppVpnSafariDomains = perAppVpnSafariDomains;
    }

    public String getPerAppVpnProviderType() {
        return perAppVpnProviderType;
    }

    public void setPerAppVpnProviderType(String perAppVpnProviderType) {
        this.perAppVpnProviderType = perAppVpnProviderType;
    }

    public List<SelectItem> getSelectableProviderType() {
        return selectableProviderType;
    }

    public String getTmpWebclipIcon() {
        return tmpWebclipIcon;
    }

    public void setTmpWebclipIcon(String tmpWebclipIcon) {
        this.tmpWebclipIcon = tmpWebclipIcon;
    }

    public Wallpaper getTmpWallpaper() {
        return tmpWallpaper;
    }

    public void setTmpWallpaper(Wallpaper tmpWallpaper) {
        this.tmpWallpaper = tmpWallpaper;
    }

    public List<SelectItem> getSelectableWallpaperWhereTypes() {
        return selectableWallpaperWhereTypes;
    }

    public void setSelectableWallpaperWhereTypes(List<SelectItem> selectableWallpaperWhereTypes) {
        this.selectableWallpaperWhereTypes = selectableWallpaperWhereTypes;
    }

    /**
     * @return the versionEditable
     */
    public boolean isVersionEditable() {
        return versionEditable;
    }

    /**
     * @return the createNewParam
     */
    public boolean isCreateNewParam() {
        return createNewParam;
    }

    /**
     * @param createNewParam the createNewParam to set
     */
    public void setCreateNewParam(boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

    public void setTmpRestrictions(Restrictions tmpRestrictions) {
        this.tmpRestrictions = tmpRestrictions;
    }

    public Restrictions getTmpRestrictions() {
        return tmpRestrictions;
    }

    /**
     * The checkbox is bound to the negation of the stored restriction, so a checked box stores
     * false and an unchecked box stores true. tmpRestrictions must be set before this runs, or the
     * call throws a NullPointerException.
     */
    public void setAllowOpenFromManagedToUnManaged(boolean allowOpenFromManagedToUnManaged) {
        this.tmpRestrictions.setAllowOpenFromManagedToUnManaged(!allowOpenFromManagedToUnManaged);
    }

    /**
     * Returns the inverse of the stored restriction so the page shows it with the same inverted
     * meaning the setter writes. It fails on a null tmpRestrictions, just like the setter.
     */
    public boolean getAllowOpenFromManagedToUnManaged() {
        return !this.tmpRestrictions.getAllowOpenFromManagedToUnManaged();
    }

    /**
     * Stores the negation of the checkbox value, as for the managed-to-unmanaged setting. Keep the
     * getter and setter inverted together, or the value flips on every round trip.
     */
    public void setAllowOpenFromUnManagedToManaged(boolean allowOpenFromUnManagedToManaged) {
        this.tmpRestrictions.setAllowOpenFromUnManagedToManaged(!allowOpenFromUnManagedToManaged);
    }

    /**
     * Inverse of the stored value, matching the inverted setter above. It requires tmpRestrictions
     * to be non-null.
     */
    public boolean getAllowOpenFromUnManagedToManaged() {
        return !this.tmpRestrictions.getAllowOpenFromUnManagedToManaged();
    }

    /**
     * The changed flag is raised on every call, even when the new value equals the old one. Any
     * call through this setter therefore counts as a change. The stored restriction is the
     * negation of the checkbox.
     */
    public void setSafariAllowPopups(boolean safariAllowPopups) {
        safariAllowPopupsChanged = true;
        this.tmpRestrictions.setSafariAllowPopups(!safariAllowPopups);
    }

    /**
     * Inverse of the stored restriction. It must stay paired with the inverting setter, and it
     * needs tmpRestrictions to be non-null.
     */
    public boolean getSafariAllowPopups() {
        return !this.tmpRestrictions.getSafariAllowPopups();
    }

    public String getVpnProviderType() {
        return vpnProviderType;
    }

    public void setVpnProviderType(String vpnProviderType) {
        this.vpnProviderType = vpnProviderType;
    }


    public boolean isDuoSecurityConfigured() {
        return duoSecurityConfigured;
    }

    public void setDuoSecurityConfigured(boolean duoSecurityConfigured) {
        this.duoSecurityConfigured = duoSecurityConfigured;
    }


    public GoogleAccount getTmpGoogleAccount() {
        return this.tmpGoogleAccount;
    }

    public void setTmpGoogleAccount(GoogleAccount tmpAccount) {
        this.tmpGoogleAccount = tmpAccount;
    }

    public AirPrint getTmpAirPrint() {
        return tmpAirPrint;
    }

    public void setTmpAirPrint(AirPrint tmpAirPrint) {
        this.tmpAirPrint = tmpAirPrint;
    }

    public boolean isShowAirPrintEntry() {
        return this.showAirPrintEntry;
    }

    public void setShowAirPrintEntry(boolean showAirPrintEntry) {
        this.showAirPrintEntry = showAirPrintEntry;
    }

    public AirPrintEntry getTmpAirPrintEntry() {
        return this.tmpAirPrintEntry;
    }

    public void setTmpAirPrintEntry(AirPrintEntry airPrintEntry) {
        this.tmpAirPrintEntry = airPrintEntry;
    }

    public AirPrintEntry getOldAirPrintEntry() {
        return this.oldAirPrintEntry;
    }

    public void setOldAirPrintEntry(AirPrintEntry oldAirPrintEntry) {
        this.oldAirPrintEntry = oldAirPrintEntry;
    }

    /**
     * Only PerAppVpn payloads can be referenced; any other payload type, including null, gives
     * false without reading the list. For a PerAppVpn, appVpnPayloadUuidsUsedByApp must already be
     * filled, or contains() throws a NullPointerException.
     */
    public boolean isPerAppVpnReferencedByApp(Payload payload) {
        if (payload instanceof PerAppVpn) {
            PerAppVpn perAppVpn = (PerAppVpn) payload;
            return this.appVpnPayloadUuidsUsedByApp.contains(perAppVpn.getVpnUUID());
        } else {
            return false;
        }

    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    public SelectItem getSelectedAppAppLock() {
        return selectedAppAppLock;
    }

    public void setSelectedAppAppLock(SelectItem selectedAppAppLock) {
        this.selectedAppAppLock = selectedAppAppLock;
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public void setUserDefinedName(String userDefinedName) {
        this.userDefinedName = userDefinedName;
    }

    public String getPerAppVpnCalendarDomains() {
        return perAppVpnCalendarDomains;
    }

    public void setPerAppVpnCalendarDomains(String perAppVpnCalendarDomains) {
        this.perAppVpnCalendarDomains = perAppVpnCalendarDomains;
    }

    public String getPerAppVpnContactsDomains() {
        return perAppVpnContactsDomains;
    }

    public void setPerAppVpnContactsDomains(String perAppVpnContactsDomains) {
        this.perAppVpnContactsDomains = perAppVpnContactsDomains;
    }

    public String getPerAppVpnMailDomains() {
        return perAppVpnMailDomains;
    }

    public void setPerAppVpnMailDomains(String perAppVpnMailDomains) {
        this.perAppVpnMailDomains = perAppVpnMailDomains;
    }

    /**
     * Returns the live list; entries added through the vendor config dialog change this same list.
     */
    public List<WebContentFilterCustomVendorConfigData> getVendorConfigData() {
        return vendorConfigData;
    }

    public void setVendorConfigData(List<WebContentFilterCustomVendorConfigData> vendorConfigData) {
        this.vendorConfigData = vendorConfigData;
    }

    public boolean isShowVendorConfigData() {
        return showVendorConfigData;
    }

    public void setShowVendorConfigData(boolean showVendorConfigData) {
        this.showVendorConfigData = showVendorConfigData;
    }

    public boolean isAddNewVendorConfigDataData() {
        return addNewVendorConfigDataData;
    }

    public void setAddNewVendorConfigDataData(boolean addNewVendorConfigDataData) {
        this.addNewVendorConfigDataData = addNewVendorConfigDataData;
    }

    public String getVendorConfigDataKey() {
        return vendorConfigDataKey;
    }

    public void setVendorConfigDataKey(String vendorConfigDataKey) {
        this.vendorConfigDataKey = vendorConfigDataKey;
    }

    public String getVendorConfigDataValue() {
        return vendorConfigDataValue;
    }

    public void setVendorConfigDataValue(String vendorConfigDataValue) {
        this.vendorConfigDataValue = vendorConfigDataValue;
    }

    public List<SelectItem> getSelectableScepKeySize() {
        return selectableScepKeySize;
    }

    public void setSelectableScepKeySize(List<SelectItem> selectableScepKeySize) {
        this.selectableScepKeySize = selectableScepKeySize;
    }

}
