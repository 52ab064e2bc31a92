package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EAPClientConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.GoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.SingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Webclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ViewScoped
@Named("iosProfileModelManager")
public class IosProfileModelManager extends IosProfileBaseBean  implements Serializable, HasScepRenewalBean, PageTitle
{
    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);

    protected MobileConfig mobileConfig;

    //Wifi
    private Wifi tmpWifi;
    private boolean wifiTLS;
    private boolean wifiLEAP;
    private boolean wifiEAPFAST;
    private boolean wifiTTLS;
    private boolean wifiPEAP;
    private boolean wifiEAPSIM;
    private int wifiProxyServerPort;
    private SelectItem[] trustedCertificates;
    private String trustedCertificateNames;
    private boolean showWifiPasscode;
    private boolean showWifiCompanySettings;

    //EAS Account
    private EasAccount tmpEasAccount;
    List<SelectItem> profileClientCertificates;
    List<SelectItem> profileRootCertificates;

    //ProxyManual
    private boolean showProxyManually;
    private boolean showProxyAutomatic;

    //PerAppVpn
    protected PerAppVpn tmpPerAppVpn;
    
    //Vpn
    private Vpn tmpVpn;

    //VPN Custom SSL Data
    private List<VpnCustomSSLData> vpnCustomSSLData;
    private String vpnCustomDataKey;
    private String vpnCustomDataValue;

    //SingleSignOn    
    private SingleSignOn tmpSingleSignOn;
    private List<String> singleSignOnAppIdentifiers;
    private List<String> singleSignOnUrlPrefixMatches;
    
    //WebClip
    private Webclip tmpWebclip;

    //WebContentFilter
    private WebContentFilter tmpWebcontentFilter;
    private String webcontentFilterType;
    private List<WhiteListedBookmark> webContentFilterWhiteListedBookmarkList;
    private String webContentFilterBlacklist;


    //WebContentFilter Custom Vendor Config Data
    protected List<WebContentFilterCustomVendorConfigData> vendorConfigData;
    protected boolean showVendorConfigData;
    protected boolean addNewVendorConfigDataData;
    protected String vendorConfigDataKey;
    protected String vendorConfigDataValue;

    //Certificate
    private String certificateName;
    private String certificatePassword;
    private String certificateContent;
    private String tmpCertificatePassword;
    private RootCertificate tmpRootCertificate;
    private Pkcs12Certificate tmpPkcs12Certificate;

    // Scep alternative Subject Values
    private boolean scepAlternativeSubjectTypeNone;
    private String scepAlternativeSubjectValue;
    private String scepAlternativeSubjectNtUserName;

    private boolean showVpnCustomSslData;

    private CalDAV tmpCalDAV;

    private CardDAV tmpCardDAV;

    protected IMAP tmpIMAP;

    private GoogleAccount tmpGoogleAccount;

    private AirPrint tmpAirPrint;

    @Inject
    protected FacesContextService facesContextService;
    
    private void prepareWifiForEdit()
    {
        showProxyManually = false;
        showProxyAutomatic = false;
        // getProxyType() is dereferenced here, so tmpWifi must be set and its proxy type must not
        // be null before this method runs.
        if (tmpWifi.getProxyType().equals("Manual"))
        {
            showProxyManually = true;
            wifiProxyServerPort = tmpWifi.getProxyServerPort();
        } else if (tmpWifi.getProxyType().equals("Auto"))
        {
            showProxyAutomatic = true;
        }
        if (tmpWifi.getEapClientConfiguration() != null)
        {
            // An EAP client configuration marks an enterprise network, so the stored encryption
            // type gets the "company_" prefix the edit form uses; the check keeps a second edit
            // from producing "company_company_WPA".
            if (!tmpWifi.getEncryptionType().startsWith("company_"))
            {
                tmpWifi.setEncryptionType("company_" + tmpWifi.getEncryptionType());
            }

            List<Integer> acceptEapList;
            if (tmpWifi.getEapClientConfiguration().getAcceptEAPTypes() != null)
            {
                // Arrays.asList gives a fixed-size view, which is enough here because the list is
                // only searched with contains.
                acceptEapList = Arrays.asList(tmpWifi.getEapClientConfiguration().getAcceptEAPTypes());
            } else
            {
                acceptEapList = new ArrayList<>();
            }

            wifiTLS = acceptEapList.contains(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_TLS);
            wifiLEAP = acceptEapList.contains(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_LEAP);
            wifiEAPFAST = acceptEapList.contains(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPFAST);
            wifiTTLS = acceptEapList.contains(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_TTLS);
            wifiPEAP = acceptEapList.contains(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_PEAP);
            wifiEAPSIM = acceptEapList.contains(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPSIM);

            if (tmpWifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs() != null
                    && tmpWifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs().length > 0)
            {
                // The trusted list is built in profileRootCertificates order, not in the order of
                // the stored UUIDs, and UUIDs with no matching root certificate are dropped
                // without notice.
                List<SelectItem> tmpCertList = new ArrayList<>();
                for (SelectItem cert : profileRootCertificates)
                {
                    for (String uuid : tmpWifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs())
                    {
                        if (uuid.equals(cert.getValue()))
                        {
                            tmpCertList.add(cert);
                            // The break stops one certificate from being added twice when the same
                            // UUID appears more than once in the anchor list.
                            break;
                        }
                    }
                }
                // trustedCertificates is only replaced when anchor UUIDs exist; otherwise it keeps
                // whatever value it already had.
                trustedCertificates = tmpCertList.toArray(new SelectItem[tmpCertList.size()]);
            }


            if (tmpWifi.getEapClientConfiguration().getTlsTrustedServerNames() != null
                    && tmpWifi.getEapClientConfiguration().getTlsTrustedServerNames().length > 0)
            {
                StringBuilder builder = new StringBuilder();
                for (String trustedName : tmpWifi.getEapClientConfiguration().getTlsTrustedServerNames())
                {
                    builder.append(trustedName + "\n");
                }
                // The names become one per line, each ending in a newline, for example {"a","b"}
                // gives "a\nb\n". trustedCertificateNames is only set when names exist.
                trustedCertificateNames = builder.toString();
            }
        }

        showWifiPasscode = false;
        showWifiCompanySettings = false;
        // Both visibility flags were cleared just above, so a type that matches neither list, for
        // example plain "None" or "company_WPA3", shows neither the passcode nor the company
        // settings.
        if (tmpWifi.getEncryptionType().equals("WEP") || tmpWifi.getEncryptionType().equals("WPA") || tmpWifi.getEncryptionType().equals("WPA3") || tmpWifi.getEncryptionType().equals("Any"))
        {
            showWifiPasscode = true;
        } else if (tmpWifi.getEncryptionType().equals("company_WEP") || tmpWifi.getEncryptionType().equals("company_WPA") || tmpWifi.getEncryptionType().equals("company_Any"))
        {
            showWifiCompanySettings = true;
        }
    }

    public void prepareSingleSignOnForEdit(){
        // New lists are made on every call, so edits in the form do not change the SingleSignOn
        // arrays until they are written back.
        singleSignOnAppIdentifiers = new ArrayList<>();
        singleSignOnUrlPrefixMatches = new ArrayList<>();
        if (tmpSingleSignOn.getUrlPrefixMatches() != null) {
            for(String urlPrefix: tmpSingleSignOn.getUrlPrefixMatches()){
                singleSignOnUrlPrefixMatches.add(urlPrefix);
            }
        }
        if (tmpSingleSignOn.getAppIdentifierMatches() != null) {
            for(String appIdentifier: tmpSingleSignOn.getAppIdentifierMatches()){
                singleSignOnAppIdentifiers.add(appIdentifier);
            }
        }
    }

    public void prepareWebcontentFilterEdit()
    {
        // The filter kind is chosen by which data is present, in this order: blacklist first, then
        // whitelisted bookmarks, then a plugin name. If none is present, webcontentFilterType
        // keeps its earlier value.
        if (tmpWebcontentFilter.getBlacklistedURLs() != null)
        {
            webcontentFilterType = "blacklist";
            StringBuilder builder = new StringBuilder();
            for (String blackListedUrl : tmpWebcontentFilter.getBlacklistedURLs())
            {
                builder.append(blackListedUrl + "\n");
            }
            webContentFilterBlacklist = builder.toString();
        } else if (tmpWebcontentFilter.getWhitelistedBooksmarkList() != null)
        {
            webcontentFilterType = "whitelistedbookmarks";
            webContentFilterWhiteListedBookmarkList = new ArrayList<>();
            for (String[] bookmark : tmpWebcontentFilter.getWhitelistedBooksmarkList())
            {
                // Each bookmark array is read by position 0, 1 and 2, so every entry must have at
                // least three elements.
                webContentFilterWhiteListedBookmarkList.add(new WhiteListedBookmark(bookmark[0], bookmark[1], bookmark[2]));
            }
        } else if (!StringUtils.isEmpty(tmpWebcontentFilter.getPluginUserDefinedName()))
        {
            webcontentFilterType = "plugin";
            vendorConfigData = new ArrayList<WebContentFilterCustomVendorConfigData>();
            if (tmpWebcontentFilter.getVendorConfigParams() != null)
            {
                WebContentFilterCustomVendorConfigData newData;
                for (String key : tmpWebcontentFilter.getVendorConfigParams().keySet())
                {
                    newData = new WebContentFilterCustomVendorConfigData();
                    newData.setKey(key);
                    // The map values are cast to String, so a value of any other type throws
                    // ClassCastException here.
                    newData.setValue((String) tmpWebcontentFilter.getVendorConfigParams().get(key));
                    vendorConfigData.add(newData);
                }
                // Sorting makes the row order follow the data class's ordering rather than the
                // map's iteration order, which can change.
                Collections.sort(vendorConfigData);
            }
        }
    }

    private void prepareRootCertificateEdit()
    {
        if (tmpRootCertificate != null)
        {
            certificateContent = tmpRootCertificate.getPayloadContent();
            certificateName = tmpRootCertificate.getPayloadCertificateFileName();
            // Root certificates have no password, so a value left over from an earlier client
            // certificate edit is cleared.
            certificatePassword = null;
        }
    }

    private void prepareClientCertificateEdit()
    {
        if (tmpPkcs12Certificate != null)
        {
            certificateContent = tmpPkcs12Certificate.getPayloadContent();
            certificateName = tmpPkcs12Certificate.getPayloadCertificateFileName();
            certificatePassword = tmpPkcs12Certificate.getPassword();

            // The password as loaded is kept in tmpCertificatePassword, so a later step can
            // compare it with what the user entered.
            tmpCertificatePassword = certificatePassword;
        }
    }     
    
    public void onCancelConfig()
    {
        LOGGER.debug("onCancelConfig()");

        // Every temporary payload is cleared, so the next edit starts fresh and a cancelled draft
        // is never saved by mistake.
        tmpCertificatePassword = null;

        tmpEasAccount = null;

        tmpPerAppVpn = null;

        tmpPkcs12Certificate = null;

        tmpRootCertificate = null;

        tmpSingleSignOn = null;

        tmpVpn = null;

        tmpWebclip = null;

        tmpWebcontentFilter = null;

        tmpWifi = null;

        tmpCalDAV = null;

        tmpCardDAV = null;

        tmpIMAP = null;

        tmpGoogleAccount = null;

        tmpAirPrint = null;

        // When an existing payload is being changed, the user goes back to the profile view; when
        // a new payload is being added, the user goes back to the config list.
        if(modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
        }
    }

    public void onAddNewVendorConfigData()
    {
        LOGGER.debug("onAddNewVendorConfigData()");
        showVendorConfigData = true;
        addNewVendorConfigDataData = true;
        // Empty strings, not null, so the input fields start blank when adding.
        vendorConfigDataKey = "";
        vendorConfigDataValue = "";
    }

    public void onCancelVendorConfigData()
    {
        LOGGER.debug("onCancelVendorConfigData()");
        showVendorConfigData = false;
        vendorConfigDataKey = null;
        vendorConfigDataValue = null;
    }

    public void onEditVendorConfigData(String propertyKey)
    {
        LOGGER.debug("onEditVendorConfigData()");
        showVendorConfigData = true;
        addNewVendorConfigDataData = false;
        for (WebContentFilterCustomVendorConfigData data : vendorConfigData)
        {
            // Only the first entry whose key matches without regard to case is loaded. If nothing
            // matches, the dialog opens with the previous key and value.
            if (propertyKey.equalsIgnoreCase(data.getKey()))
            {
                vendorConfigDataKey = data.getKey();
                vendorConfigDataValue = data.getValue();
                return;
            }
        }
    }

    public void onApplyVendorConfigData()
    {
        LOGGER.debug("onApplyVendorConfigData()");
        // A duplicate is only rejected when adding. When editing, the existing entry is updated in
        // place below, so its key never clashes with itself.
        if (vendorConfigData.contains(new WebContentFilterCustomVendorConfigData(vendorConfigDataKey, vendorConfigDataValue)) && addNewVendorConfigDataData)
        {
            Utilities.addErrorToComponent("iosProfileForm:iosPolicyWebContentFilterCustomDataKey", "propertykey_duplicate", "propertykey_duplicate", FacesMessage.SEVERITY_ERROR);
            return;
        }
        if (addNewVendorConfigDataData)
        {
            vendorConfigData.add(new WebContentFilterCustomVendorConfigData(vendorConfigDataKey, vendorConfigDataValue));
            // The list is re-sorted after each insert so it keeps the same order as when the entry
            // was loaded in prepareWebcontentFilterEdit.
            Collections.sort(vendorConfigData);
        } else
        {
            for (WebContentFilterCustomVendorConfigData data : vendorConfigData)
            {
                // Keys are matched without regard to case, and only the first match is updated.
                if (vendorConfigDataKey.equalsIgnoreCase(data.getKey()))
                {
                    data.setValue(vendorConfigDataValue);
                    break;
                }
            }
        }
        showVendorConfigData = false;
        vendorConfigDataKey = null;
        vendorConfigDataValue = null;
    }

    public void onRemoveVendorConfigData(String propertyKey)
    {
        LOGGER.debug("onRemoveCustomData()");
        // A temporary entry with an empty value is built only to act as the match for remove;
        // which fields take part in that match is set by the data class's equals.
        vendorConfigData.remove(new WebContentFilterCustomVendorConfigData(propertyKey, ""));
        vendorConfigDataKey = null;
    }


    public void onSelectWebcontentFilterTypeConfig(String selectedWebcontenFilterType)
    {
        LOGGER.debug("onSelectWebcontentFilterTypeConfig()");
        if ("blacklist".equals(selectedWebcontenFilterType))
        {
            changeCurrentPage("/content/profiles/ios/configs/webcontentfilterblacklist.xhtml");
            webcontentFilterType = "blacklist";
        } else if ("whitelistedbookmarks".equals(selectedWebcontenFilterType))
        {
            changeCurrentPage("/content/profiles/ios/configs/webcontentfilterwhitelistedbookmarks.xhtml");
            webcontentFilterType = "whitelistedbookmarks";
        } else if ("plugin".equals(selectedWebcontenFilterType))
        {
            changeCurrentPage("/content/profiles/ios/configs/webcontentfilterplugin.xhtml");
            webcontentFilterType = "plugin";
        }
        // A new, empty filter replaces any current one and is added to the mobile config straight
        // away, whichever type was chosen. An unknown type leaves the page and
        // webcontentFilterType as they were.
        tmpWebcontentFilter = new WebContentFilter();
        initWebcontentFilter();
        // The filter must be initialised before it is added, so the config never holds a
        // half-built filter.
        mobileConfig.addWebContentFilter(tmpWebcontentFilter);
    }

    public void onCancelSelectWebcontentFilterTypeConfig()
    {
        LOGGER.debug("onCancelSelectWebcontentFilterTypeConfig()");
        changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
    }

    public void onCancelRestrictions()
    {
        LOGGER.debug("onCancelRestrictions()");
        if (modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            // When a new payload is being added, cancel removes the restrictions that were
            // attached to the config. When an existing one is being changed, it is kept as it was.
            mobileConfig.setRestrictions(null);
        }
    }

    public void onCancelManagedDomains()
    {
        LOGGER.debug("onCancelManagedDomains()");
        if(modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setManagedDomains(null);
        }
    }

    public void onCancelExtendedConfig()
    {
        LOGGER.debug("onCancelExtendedConfig()");
        if(modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setExtendedConfiguration(null);
        }
    }

    public void onCancelCode()
    {
        LOGGER.debug("onCancelCode()");
        if(modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setPasswordPolicy(null);
        }
    }

    public void onCancelAppLock()
    {
        LOGGER.debug("onCancelAppLock()");
        if(modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setAppLock(null);
        }
    }

    public void onCancelApn()
    {
        LOGGER.debug("onCancelApn()");
        if(modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setApn(null);
        }
    }

    public void onCancelCellular()
    {
        LOGGER.debug("onCancelCellular()");
        if(modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setCellular(null);
        }
    }

    public void onCancelWebcontentFilterConfig()
    {
        LOGGER.debug("onCancelWebcontentFilterConfig()");
        if(modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/webcontentfiltertype.xhtml");
            // Unlike the other cancels, this goes back to the filter-type chooser, because the
            // filter was attached to the config when its type was picked.
            mobileConfig.setWebContentFilter(null);
        }
    }

    public void onCancelGlobalProxy()
    {
        LOGGER.debug("onCancelGlobalProxy()");
        if (modifyPayload)
        {
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setProfileGlobalProxy(null);
        }
    }

    public void onCancelScep()
    {
        LOGGER.debug("onCancelScep()");
        if(modifyPayload){
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        }
        else{
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setScep(null);
        }
    }

    public void onCancelDuoScep()
    {
        LOGGER.debug("onCancelDuoScep()");
        if (modifyPayload)
        {
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        } else
        {
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setDuoScep(null);
        }
    }

    public void onCancelNetworkRules()
    {
        LOGGER.debug("onCancelNetworkRules()");
        if (modifyPayload)
        {
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        } else
        {
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setNetworkUsageRules(null);
        }
    }

    public boolean isProfileClientCertificatesEmpty()
    {
        // A list holding a single entry whose value is empty also counts as empty. This covers a
        // placeholder row, which would otherwise make the list look non-empty.
        return profileClientCertificates.isEmpty() || (profileClientCertificates.size() == 1 && profileClientCertificates.get(0).getValue().toString().isEmpty());
    }

    public void onSelectScepAlternativeSubjectType(ValueChangeEvent event)
    {
        LOGGER.info("onSelectScepAlternativeSubjectType");
        String newValue = (String) event.getNewValue();
        scepAlternativeSubjectTypeNone = false;

        // newValue must not be null, because equals is called on it. Choosing "none" clears both
        // alternative subject fields so stale values are not kept.
        if (newValue.equals("none"))
        {
            scepAlternativeSubjectTypeNone = true;
            scepAlternativeSubjectValue = null;
            scepAlternativeSubjectNtUserName = null;
        }
    }

    public void onApplyVPNCustomData(){
        LOGGER.debug("onApplyVPNCustomData()");
        // As with vendor data, the duplicate check applies only when adding. The error is attached
        // to the per-app VPN key field or the plain VPN key field, depending on the page now
        // shown.
        if (vpnCustomSSLData.contains(new VpnCustomSSLData(vpnCustomDataKey, vpnCustomDataValue)) && isAddNewVpnCustomSslData())
        {
            if("/content/profiles/ios/configs/perappvpn.xhtml".equals(currentPage)){
                facesContextService.addErrorToComponent("iosProfileForm:perAppVpnCustomDataKey", "propertykey_duplicate");
            } else{
                facesContextService.addErrorToComponent("iosProfileForm:customDataKey", "propertykey_duplicate");
            }
            return;
        }
        if (isAddNewVpnCustomSslData())
        {
            vpnCustomSSLData.add(new VpnCustomSSLData(vpnCustomDataKey, vpnCustomDataValue));
            // Keep the list sorted after each insert, the same as for vendor config data.
            Collections.sort(vpnCustomSSLData);
        } else
        {
            for (VpnCustomSSLData data : vpnCustomSSLData)
            {
                if (vpnCustomDataKey.equalsIgnoreCase(data.getKey()))
                {
                    data.setValue(vpnCustomDataValue);
                    break;
                }
            }
        }

        showVpnCustomSslData = false;
        vpnCustomDataKey = null;
        vpnCustomDataValue = null;
    }

    public void onCancelVPNCustomData() {
        LOGGER.debug("onCancelVPNCustomData()");
        showVpnCustomSslData = false;
        vpnCustomDataKey = null;
        vpnCustomDataValue = null;
        vpnCustomDataKey = null;
        vpnCustomDataValue = null;
    }
}
