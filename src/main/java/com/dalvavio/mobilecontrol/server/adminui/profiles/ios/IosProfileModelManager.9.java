package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.GoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.SingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import org.jboss.logging.Logger;

@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

    protected MobileConfig mobileConfig;
    private boolean showProxyManually;
    private boolean showProxyAutomatic;
    protected PerAppVpn tmpPerAppVpn;

    private String vpnDeviceAuthentication;
    private boolean ipV4OverridePrimary;
    private String vpnProxy;
    private String vpnProxyServer;
    private String vpnProxyPort;
    private String vpnProxyUsername;
    private String vpnProxyPassword;
    private String vpnProxyServerURL;
    private String vpnIdentifier;
    private List<VpnCustomSSLData> vpnCustomSSLData;
    private String vpnType;
    private Vpn tmpVpn;
    private String perAppVpnProviderType;
    private String vpnProviderType;
    private SingleSignOn tmpSingleSignOn;
    private List<String> singleSignOnAppIdentifiers;
    private List<String> singleSignOnUrlPrefixMatches;

    private String singleSignOnUrlPrefix;
    private String singleSignOnType;
    private String singleSignOnAppIdentifier;
    private String oldSingleSignOnUrlPrefix;
    private boolean modifyExistingUrlPrefix;

    private boolean modifyExistingSingleSignOnAppIdentifier;
    private String oldSingleSignOnAppIdentifier;

    private WebContentFilter tmpWebcontentFilter;
    private String webcontentFilterType;
    private List<WhiteListedBookmark> webContentFilterWhiteListedBookmarkList;
    private String webContentFilterWhiteListedBookmark;
    private String webContentFilterWhiteListedBookmarkPath;
    private String webContentFilterWhiteListedBookmarkTitle;
    private String oldwebContentFilterWhiteListedBookmark;
    private boolean modifyExistingWhiteListedBookmark;
    private String webContentFilterBlacklist;
    protected List<WebContentFilterCustomVendorConfigData> vendorConfigData;

    private String scepAlternativeSubjectType;
    private boolean scepAlternativeSubjectTypeNone;
    private String scepAlternativeSubjectValue;
    private String scepAlternativeSubjectNtUserName;
    private String scepRetries;
    private String scepRetryDelay;
    private boolean scepUseDigitalSignature;
    private boolean scepUseForKeyEncryption;
    private String scepKeySize;

    private List<SelectItem> selectableAppsIos;
    private String selectedApp;
    private boolean showSingleSignOnUrl;
    private boolean showSingleSignOnIdentifier;
    private boolean showWebcontentFilterWhitelistedBookmarks;
    private GoogleAccount tmpGoogleAccount;

    /**
     * This either replaces the account whose payload UUID matches or appends it as a new one. If
     * no UUID matches while modifying, nothing is stored, but the page still changes.
     */
    public void onSaveGoogleAccount() {
        LOGGER.debug("onSaveGoogleAccount()");
        if (modifyPayload) {
            List<GoogleAccount> googleAccountList = mobileConfig.getGoogleAccounts();
            for (int i = 0; i < googleAccountList.size(); i++) {
                if (googleAccountList.get(i).getPayloadUUID().equals(tmpGoogleAccount.getPayloadUUID())) {
                    googleAccountList.set(i, tmpGoogleAccount);
                    break;
                }
            }
        } else {
            mobileConfig.addGoogleAccount(tmpGoogleAccount);
        }
        IosProfileUtils.setDescriptionForGoogleAccount(tmpGoogleAccount);
        // The payloads are reloaded after the list changes so the profile view shows the new or
        // replaced account.
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    //******WebContentFilter********************************************************************
    public void onSaveWebcontentFilter() {
        LOGGER.debug("onSaveWebcontentFilter()");
        // Only one filter mode holds data at a time: saving blacklist clears the bookmark list,
        // and saving bookmarks clears the blacklist. Plugin mode leaves both as they were.
        if ("blacklist".equals(webcontentFilterType)) {
            // An empty blacklist is refused before cleaning, so a text that becomes empty only
            // after cleanUrlList is not caught here.
            if (webContentFilterBlacklist.isEmpty()) {
                Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
                return;
            }
            tmpWebcontentFilter.setWhitelistedBooksmarkList(null);

            webContentFilterBlacklist = Utilities.cleanUrlList(webContentFilterBlacklist);

            // Each line of the cleaned text becomes one blacklisted URL.
            String[] blackListedUrls = webContentFilterBlacklist.split("\n");

            try {
                // Any malformed entry aborts the whole save, and the filter keeps its earlier
                // blacklist.
                blackListedUrls = IosProfileUtils.checkBlacklistedUrlsForPrefix(blackListedUrls);
                tmpWebcontentFilter.setBlacklistedURLs(blackListedUrls);
            } catch (MalformedURLException e) {
                Utilities.addGlobalMessageToContext("ios_webfilter_contains_malformed_url", FacesMessage.SEVERITY_ERROR);
                return;
            }


        } else if ("whitelistedbookmarks".equals(webcontentFilterType)) {
            if (webContentFilterWhiteListedBookmarkList.isEmpty()) {
                Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
                return;
            }
            tmpWebcontentFilter.setBlacklistedURLs(null);
            List<String[]> tmpWebContentFilterWHiteListedBookmarks = new ArrayList<>();
            for (WhiteListedBookmark bookmark : webContentFilterWhiteListedBookmarkList) {
                tmpWebContentFilterWHiteListedBookmarks.add(new String[]{bookmark.getUrl(), bookmark.getBookmarkPath(), bookmark.getTitle()});
            }
            tmpWebcontentFilter.setWhitelistedBooksmarkList(tmpWebContentFilterWHiteListedBookmarks);
        } else if ("plugin".equals(webcontentFilterType)) {
            Map<String, String> customDataMap = new HashMap<>();
            // A repeated key keeps the last value, because later puts overwrite earlier ones.
            for (WebContentFilterCustomVendorConfigData data : vendorConfigData) {
                customDataMap.put(data.getKey(), data.getValue());
            }
            tmpWebcontentFilter.setVendorConfigParams(customDataMap);
        }
        IosProfileUtils.setDescriptionForWebcontentFilterConfig(tmpWebcontentFilter);
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onCancelWebContentFilterBlackListedUrl() {
        LOGGER.debug("onCancelWebContentFilterBlackListedUrl()");
        changeCurrentPage("/content/profiles/ios/configs/webcontentfilterblacklist.xhtml");
    }

    //***WebContentFilter whitelisted bookmarks************************************************************

    public void onAddWebContentFilterWhiteListedBookmark() {

        LOGGER.info("onAddWebContentFilterWhiteListedBookmark");
        if (webContentFilterWhiteListedBookmark != null) {
            // URLs are stored lowercased, so both the duplicate checks and the sort see one form.
            webContentFilterWhiteListedBookmark = webContentFilterWhiteListedBookmark.toLowerCase();

            if (!webContentFilterWhiteListedBookmark.startsWith("https://") && !webContentFilterWhiteListedBookmark.startsWith("http://")) {
                // add http as default
                webContentFilterWhiteListedBookmark = "http://" + webContentFilterWhiteListedBookmark;
            }

            // Only an edited bookmark whose URL changed is checked against the list here; an
            // unchanged edit skips the check so it does not collide with its own entry. The
            // comparison is case-insensitive, but the new value was already lowercased above.
            if (oldwebContentFilterWhiteListedBookmark != null && !oldwebContentFilterWhiteListedBookmark.equals(webContentFilterWhiteListedBookmark)) {
                for (WhiteListedBookmark bookmark : webContentFilterWhiteListedBookmarkList) {
                    if (bookmark.getUrl().equalsIgnoreCase(webContentFilterWhiteListedBookmark)) {
                        Utilities.addGlobalMessageToContext("url_prefix_already_exists", FacesMessage.SEVERITY_ERROR);
                        return;
                    }
                }
            }
            if (modifyExistingWhiteListedBookmark) {
                WhiteListedBookmark tmpBookmarkToRemove = null;
                for (WhiteListedBookmark bookmark : webContentFilterWhiteListedBookmarkList) {
                    if (bookmark.getUrl().equalsIgnoreCase(oldwebContentFilterWhiteListedBookmark)) {
                        tmpBookmarkToRemove = bookmark;
                    }
                }
                // If no entry matched the old URL, the reference stays null and remove(null)
                // leaves the list unchanged, so the edit acts as a plain add.
                webContentFilterWhiteListedBookmarkList.remove(tmpBookmarkToRemove);
                webContentFilterWhiteListedBookmarkList.add(new WhiteListedBookmark(webContentFilterWhiteListedBookmark, webContentFilterWhiteListedBookmarkPath, webContentFilterWhiteListedBookmarkTitle));
                // The list is kept ordered by URL using a case-sensitive String comparison.
                Collections.sort(webContentFilterWhiteListedBookmarkList, new WhiteListedBookmarkComparator());

                oldwebContentFilterWhiteListedBookmark = null;
            } else {
                for (WhiteListedBookmark bookmark : webContentFilterWhiteListedBookmarkList) {
                    if (bookmark.getUrl().equalsIgnoreCase(webContentFilterWhiteListedBookmark)) {
                        Utilities.addGlobalMessageToContext("url_prefix_already_exists", FacesMessage.SEVERITY_ERROR);
                        return;
                    }
                }
                webContentFilterWhiteListedBookmarkList.add(new WhiteListedBookmark(webContentFilterWhiteListedBookmark, webContentFilterWhiteListedBookmarkPath, webContentFilterWhiteListedBookmarkTitle));
                Collections.sort(webContentFilterWhiteListedBookmarkList, new WhiteListedBookmarkComparator());
            }
        }
        // The bookmark dialog closes only on success or a null value; every error path returns
        // early and leaves it open.
        showWebcontentFilterWhitelistedBookmarks = false;
    }

    /**
     * Orders bookmarks by the natural String order of their URL. It is Serializable because it is
     * used by a view-scoped bean.
     */
    private static class WhiteListedBookmarkComparator implements Comparator<WhiteListedBookmark>, Serializable {

        private static final long serialVersionUID = -7460468610307263271L;

        @Override
        public int compare(WhiteListedBookmark o1, WhiteListedBookmark o2) {
            return o1.getUrl().compareTo(o2.getUrl());
        }

    }

    /**
     * An objectId from the request means the user is editing that bookmark; without one, the
     * dialog opens empty for a new entry.
     */
    public void onShowWebContentFilterWhiteListedBookmark() {
        LOGGER.info("onShowWebContentFilterWhiteListedBookmark");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        webContentFilterWhiteListedBookmark = params.getAsStringParam("smc_param_objectId");
        showWebcontentFilterWhitelistedBookmarks = true;
        if (webContentFilterWhiteListedBookmark == null) {
            modifyExistingWhiteListedBookmark = false;
            webContentFilterWhiteListedBookmark = "";
            webContentFilterWhiteListedBookmarkPath = "";
            webContentFilterWhiteListedBookmarkTitle = "";
        } else {
            modifyExistingWhiteListedBookmark = true;
            oldwebContentFilterWhiteListedBookmark = webContentFilterWhiteListedBookmark;
            // When several entries match case-insensitively, the last one wins. If none match, the
            // path and title keep their earlier values.
            for (WhiteListedBookmark bookmark : webContentFilterWhiteListedBookmarkList) {
                if (bookmark.getUrl().equalsIgnoreCase(webContentFilterWhiteListedBookmark)) {
                    webContentFilterWhiteListedBookmarkPath = bookmark.getBookmarkPath();
                    webContentFilterWhiteListedBookmarkTitle = bookmark.getTitle();
                }
            }
        }

    }

    /**
     * A missing objectId aborts the delete without any navigation.
     */
    public void onDeleteWebContentFilterWhiteListedBookmark() {
        LOGGER.info("onDeleteWebContentFilterWhiteListedBookmark");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        webContentFilterWhiteListedBookmark = params.getAsStringParam("smc_param_objectId");

        if (webContentFilterWhiteListedBookmark == null) {
            return;
        }
        WhiteListedBookmark tmpBookmarkToRemove = null;
        for (WhiteListedBookmark bookmark : webContentFilterWhiteListedBookmarkList) {
            if (bookmark.getUrl().equalsIgnoreCase(webContentFilterWhiteListedBookmark)) {
                tmpBookmarkToRemove = bookmark;
            }
        }
        webContentFilterWhiteListedBookmarkList.remove(tmpBookmarkToRemove);

        changeCurrentPage("/content/profiles/ios/configs/webcontentfilterwhitelistedbookmarks.xhtml");
    }

    public void onCancelWebContentFilterWhiteListedBookmarkUrl() {
        LOGGER.debug("onCancelWebContentFilterWhiteListedBookmarkUrl()");
        showWebcontentFilterWhitelistedBookmarks = false;
    }

    //*****SingleSignOn*************************************************************************************
    public void onSaveSingleSignOn() {
        LOGGER.debug("onSaveSingleSignOn()");

        // The edited lists are copied into the payload as arrays before it is stored, so later
        // changes to the lists do not reach it.
        tmpSingleSignOn.setAppIdentifierMatches(singleSignOnAppIdentifiers.toArray(new String[0]));
        tmpSingleSignOn.setUrlPrefixMatches(singleSignOnUrlPrefixMatches.toArray(new String[0]));


        // The payload is matched by UUID. If there is no match, the edit is dropped silently.
        if (modifyPayload) {
            List<SingleSignOn> ssoList = mobileConfig.getSingleSignOns();

            for (int i = 0; i < ssoList.size(); i++) {
                if (ssoList.get(i).getPayloadUUID().equals(tmpSingleSignOn.getPayloadUUID())) {
                    ssoList.set(i, tmpSingleSignOn);
                    break;
                }
            }
        } else {
            mobileConfig.addSingleSignOn(tmpSingleSignOn);
        }
        IosProfileUtils.setDescriptionForSingleSignOnConfig(tmpSingleSignOn);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onShowUrlPrefixMatchesForSingleSignOn() {
        LOGGER.debug("onShowUrlPrefixMatchesForSingleSignOn()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        singleSignOnUrlPrefix = params.getAsStringParam("smc_param_objectId");
        showSingleSignOnUrl = true;
        // A null objectId means a new prefix. modifyExistingUrlPrefix and the old value are not
        // cleared in that case, so they may carry over from an earlier edit.
        if (singleSignOnUrlPrefix != null) {
            modifyExistingUrlPrefix = true;
            oldSingleSignOnUrlPrefix = singleSignOnUrlPrefix;
        }

    }

    public void onDeleteUrlPrefixMatchesForSingleSignOn() {
        LOGGER.debug("onDeleteUrlPrefixMatchesForSingleSignOn");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        singleSignOnUrlPrefix = params.getAsStringParam("smc_param_objectId");
        if (singleSignOnUrlPrefix != null) {
            singleSignOnUrlPrefixMatches.remove(singleSignOnUrlPrefix);
        }
        changeCurrentPage("/content/profiles/ios/configs/singlesignon.xhtml");
    }

    public void onShowAppIdentifierForSingleSignOn() {
        LOGGER.debug("onShowAppIdentifierForSingleSignOn()");
        // The app selection defaults to the first selectable app. The call fails if the list is
        // empty.
        selectedApp = String.valueOf(selectableAppsIos.get(0).getValue());
        modifyExistingSingleSignOnAppIdentifier = false;
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        showSingleSignOnIdentifier = true;
        singleSignOnAppIdentifier = params.getAsStringParam("smc_param_objectId");
        // "0" means pick from the app list and "1" means a typed identifier; editing an existing
        // entry always uses the typed form.
        singleSignOnType = "0";
        if (singleSignOnAppIdentifier != null) {
            singleSignOnType = "1";
            modifyExistingSingleSignOnAppIdentifier = true;
            oldSingleSignOnAppIdentifier = singleSignOnAppIdentifier;
        }
    }

    public void onDeleteUrlAppIdentifierForSingleSignOn() {
        LOGGER.debug("onDeleteUrlAppIdentifierForSingleSignOn()");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        singleSignOnAppIdentifier = params.getAsStringParam("smc_param_objectId");
        if (singleSignOnAppIdentifier != null) {
            singleSignOnAppIdentifiers.remove(singleSignOnAppIdentifier);
        }
        changeCurrentPage("/content/profiles/ios/configs/singlesignon.xhtml");
    }

    public void onCancelSingleSignOnUrlPrefix() {
        LOGGER.debug("onCancelSingleSignOnUrlPrefix()");
        showSingleSignOnUrl = false;
    }

    public void onAddSingleSignOnUrlPrefix() {
        LOGGER.debug("onAddSingleSignOnUrlPrefix");
        if (singleSignOnUrlPrefix != null) {
            if (!singleSignOnUrlPrefix.startsWith("https://") && !singleSignOnUrlPrefix.startsWith("http://")) {
                Utilities.addGlobalMessageToContext("url_prefix_invalid_start", FacesMessage.SEVERITY_ERROR);
                return;
            }
            // The duplicate check uses the value as typed, while stored entries are lowercased on
            // insert, so a prefix that differs from an entry only in case is not caught here.
            if (oldSingleSignOnUrlPrefix != null && !oldSingleSignOnUrlPrefix.equals(singleSignOnUrlPrefix) && singleSignOnUrlPrefixMatches.contains(singleSignOnUrlPrefix)) {
                Utilities.addGlobalMessageToContext("url_prefix_already_exists", FacesMessage.SEVERITY_ERROR);
                return;
            } else if (modifyExistingUrlPrefix) {
                singleSignOnUrlPrefixMatches.remove(oldSingleSignOnUrlPrefix);
                singleSignOnUrlPrefixMatches.add(singleSignOnUrlPrefix.toLowerCase());
                Collections.sort(singleSignOnUrlPrefixMatches);
                // An empty string rather than null keeps the changed-value check above active on
                // the next add; modifyExistingUrlPrefix itself is not reset here.
                oldSingleSignOnUrlPrefix = "";
            } else {
                if (singleSignOnUrlPrefixMatches.contains(singleSignOnUrlPrefix)) {
                    Utilities.addGlobalMessageToContext("url_prefix_already_exists", FacesMessage.SEVERITY_ERROR);
                    return;
                } else {
                    singleSignOnUrlPrefixMatches.add(singleSignOnUrlPrefix.toLowerCase());
                    Collections.sort(singleSignOnUrlPrefixMatches);
                }
            }
            showSingleSignOnUrl = false;
        }
    }

    public void onCancelSingleSignOnAppIdentifier() {
        LOGGER.debug("onCancelSingleSignOnAppIdentifier()");
        showSingleSignOnIdentifier = false;
    }

    public void onAddSingleSignOnAppIdentifier() {
        LOGGER.debug("onAddSingleSignOnAppIdentifier()");
        // In list mode the chosen app replaces whatever identifier was typed.
        if ("0".equals(singleSignOnType)) {
            singleSignOnAppIdentifier = selectedApp;
        }
        if (singleSignOnAppIdentifier != null) {
            // The duplicate check uses the identifier as typed, while stored identifiers are
            // lowercased, so an entry differing only in case passes this check.
            if (oldSingleSignOnAppIdentifier != null && !oldSingleSignOnAppIdentifier.equals(singleSignOnAppIdentifier) && singleSignOnAppIdentifiers.contains(singleSignOnAppIdentifier)) {
                Utilities.addGlobalMessageToContext("app_identifier_already_exists", FacesMessage.SEVERITY_ERROR);
                return;
            } else if (singleSignOnAppIdentifier.contains("*") && (singleSignOnAppIdentifier.split("\\*").length != 1 || !singleSignOnAppIdentifier.endsWith(".*"))) {
                Utilities.addGlobalMessageToContext("app_identifier_invalid_wildcard", FacesMessage.SEVERITY_ERROR);
                return;
            } else if (modifyExistingSingleSignOnAppIdentifier) {
                singleSignOnAppIdentifiers.remove(oldSingleSignOnAppIdentifier);
                singleSignOnAppIdentifiers.add(singleSignOnAppIdentifier.toLowerCase());
                Collections.sort(singleSignOnAppIdentifiers);
                // Reset to empty rather than null; modifyExistingSingleSignOnAppIdentifier stays
                // as it was.
                oldSingleSignOnAppIdentifier = "";
            } else {
                if (singleSignOnAppIdentifiers.contains(singleSignOnAppIdentifier)) {
                    Utilities.addGlobalMessageToContext("app_identifier_already_exists", FacesMessage.SEVERITY_ERROR);
                    return;
                } else {
                    singleSignOnAppIdentifiers.add(singleSignOnAppIdentifier.toLowerCase());
                    Collections.sort(singleSignOnAppIdentifiers);
                }
            }
        }
        showSingleSignOnIdentifier = false;
    }

    /**
     * The defaults are: no alternative subject, 3 retries with a delay of 10, neither key usage
     * flag set, and a key size of 2048.
     */
    protected void setScepDefaultValues() {
        scepAlternativeSubjectTypeNone = true;
        scepAlternativeSubjectType = "none";
        scepAlternativeSubjectValue = null;
        scepAlternativeSubjectNtUserName = null;
        scepRetries = "3";
        scepRetryDelay = "10";

        scepUseDigitalSignature = false;
        scepUseForKeyEncryption = false;
        scepKeySize = "2048";
    }

    private void initVpn() {
        initSelectItemsForVpns();
        vpnCustomSSLData = new ArrayList<>();
        vpnIdentifier = null;
        vpnType = null;
        vpnDeviceAuthentication = "0";
        // Provider and proxy defaults are applied only when a VPN payload exists; otherwise just
        // the shared fields above are reset.
        if (tmpVpn != null) {
            vpnType = "com.cisco.anyconnect";
            tmpVpn.setVpnAuthenticationMethod("Password");
            showProxyAutomatic = false;
            showProxyManually = false;
            vpnProxy = "None";
            vpnProxyServerURL = "";
            vpnProxyServer = "";
            vpnProxyPort = "";
            vpnProxyUsername = "";
            vpnProxyPassword = "";
            ipV4OverridePrimary = false;
            vpnProviderType = "app-proxy";

        }
    }

    private void initPerAppVpn() {
        initSelectItemsForVpns();
        vpnCustomSSLData = new ArrayList<>();
        vpnIdentifier = null;
        vpnType = null;
        vpnDeviceAuthentication = "0";
        // This matches initVpn but also clears the per-app domain lists, and it sets
        // perAppVpnProviderType instead of vpnProviderType.
        if (tmpPerAppVpn != null) {
            vpnType = "com.cisco.anyconnect";
            showProxyAutomatic = false;
            showProxyManually = false;
            vpnProxy = "None";
            vpnProxyServerURL = "";
            vpnProxyServer = "";
            vpnProxyPort = "";
            vpnProxyUsername = "";
            vpnProxyPassword = "";
            ipV4OverridePrimary = false;
            setPerAppVpnSafariDomains("");
            setPerAppVpnCalendarDomains("");
            setPerAppVpnContactsDomains("");
            setPerAppVpnMailDomains("");
            perAppVpnProviderType = "app-proxy";
        }
    }
}
