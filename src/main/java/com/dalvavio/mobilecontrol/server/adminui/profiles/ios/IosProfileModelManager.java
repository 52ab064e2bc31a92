package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrintEntry;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Apn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Cellular;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.GoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.SingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wallpaper;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Webclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.file.UploadedFile;

@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {
    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);
    private static final long serialVersionUID = -1645845124463524123L;
    
    /** File upload: file size 0 message **/
    static final String FILE_SIZE_0_MSG = "file_size_0";
    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    @Inject
    private SystemProperties systemProperties;
    private UploadedFile uploadedFile;
    private List<MdmFile> mdmFileList;

    private boolean showConfiguration;
    /** entity for the xml mobile configuration data **/
    protected MobileConfig mobileConfig;
    private boolean editConfiguration;

    // policy array with selectable policy max grace periods for a passcode
    private List<SelectItem> selectablePolicyMaxGracePeriod;

    /** for restrictions dialog **/
    private Restrictions tmpRestrictions;
    /** for wifi dialog **/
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

    private int wifiProxyServerPort;
    private SelectItem[] trustedCertificates;
    private String trustedCertificateNames;
    private boolean showWifiPasscode;
    private boolean showWifiCompanySettings;

    /** for eas account dialog **/
    private EasAccount tmpEasAccount;

    private String easDomain;
    private String easUser;
    
    private boolean easDisableMailRecentsSyncing;
    private boolean easPreventMove;
    
    private List<SelectItem> selectableEasPeriodSyncEmails;

    /** for container dialog **/
    List<SelectItem> profileClientCertificates;
    List<SelectItem> profileRootCertificates;

    /** for safari dialog **/
    private List<SelectItem> selectableSafariCookies;

    private boolean showProxyManually;
    private boolean showProxyAutomatic;

    /** for perAppVpn dialog **/
    protected PerAppVpn tmpPerAppVpn;

    /** for vpn dialog **/
    private Vpn tmpVpn;

    private List<SelectItem> selectableVPNConnectionTypes;
    
    //Variable for perAppVPN Connection Types
    private List<SelectItem> selectablePerAppVPNConnectionTypes;

    List<String> appVpnPayloadUuidsUsedByApp;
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
    private String vpnProxyPassword;
    private String vpnProxyServerURL;

    private String vpnIdentifier;
    private List<VpnCustomSSLData> vpnCustomSSLData;
    private boolean addNewVpnCustomSslData;
    private String vpnCustomDataKey;
    private String vpnCustomDataValue;
    private String vpnType;
    
    /**per App VPN On Demand Start**/
    private boolean perAppVpnOnDemandEnabled;
    
    /**domains for per App VPN's**/
    private String perAppVpnCalendarDomains;
    private String perAppVpnContactsDomains;
    private String perAppVpnMailDomains;
    private String perAppVpnSafariDomains;
    
    private String perAppVpnProviderType;
    
    
    private String vpnProviderType;
    private List<SelectItem> selectableProviderType;

    /** for single sign on dialog **/
    private SingleSignOn tmpSingleSignOn;

    private List<String> singleSignOnAppIdentifiers;
    private List<String> singleSignOnUrlPrefixMatches;
    private String singleSignOnUrlPrefix;
    private String singleSignOnType;
    private String singleSignOnAppIdentifier;
    private List<SelectItem> selectableSingleSignOnTypes;
    private boolean modifyExistingUrlPrefix;
    private String oldSingleSignOnUrlPrefix;
    private boolean modifyExistingSingleSignOnAppIdentifier;
    private String oldSingleSignOnAppIdentifier;

    private List<SelectItem> selectableAppLockTypes;
    private String appLockType;
    private String appLockIdentifier;

    /** for icons dialog **/
    private Webclip tmpWebclip;
    private String tmpWebclipIcon;

    private Apn apn;
    private String apnProxyPort;

    /** for apn dialog **/
    private Cellular cellular;
    private String cellularProxyPort;
    private List<SelectItem> selectableCellularAuthTypes;
    private WebContentFilter tmpWebcontentFilter;

    /** for web content filter dialog */
    private String webcontentFilterType;

    /** for web content filter dialog */
    private String webContentFilterBlackListedUrl;
    private List<WhiteListedBookmark> webContentFilterWhiteListedBookmarkList;
    private String webContentFilterWhiteListedBookmark;
    private String webContentFilterWhiteListedBookmarkPath;
    private String webContentFilterWhiteListedBookmarkTitle;
    private String oldwebContentFilterWhiteListedBookmark;
    private boolean modifyExistingWhiteListedBookmark;

    /** for web content filter dialog */
    private String webContentFilterBlacklist;

    /** vendor specific webcontentfilter */
    protected List<WebContentFilterCustomVendorConfigData> vendorConfigData;
    protected boolean showVendorConfigData;
    protected boolean addNewVendorConfigDataData;
    protected String vendorConfigDataKey;
    protected String vendorConfigDataValue;

    /** for global proxy dialog **/
    private String globalProxy;
    private String globalProxyPort;
    private List<SelectItem> selectableGlobalProxyType;

    private String certificateName;
    private String certificatePassword;
    private boolean showClientCertPasswordDialog;
    /**
     * certificate content will be encoded as BASE64 string, because this is the
     * way, the certificate will be stored in database. PKCS#12 are PFX files in reality.
     */
    private byte[] uploadedKeyStoreBytes;
    /**
     * BASE64 encoded certificate as string for storing in database
     */
    private String certificateContent;

    private String tmpCertificatePassword;
    private RootCertificate tmpRootCertificate;
    private Pkcs12Certificate tmpPkcs12Certificate;

    private String scepAlternativeSubjectType;
    private List<SelectItem> selectableScepAlternativeSubjectType;
    private boolean scepAlternativeSubjectTypeNone;
    private String scepRetries;
    private String scepRetryDelay;
    private String scepAlternativeSubjectValue;
    private String scepAlternativeSubjectNtUserName;
    private boolean scepUseDigitalSignature;
    private boolean scepUseForKeyEncryption;
    private String scepKeySize;
    protected List<SelectItem> selectableScepKeySize;

    /** for configuration dialog * */
    private List<SelectItem> selectableAppsIos;
    private String selectedApp;
    private Map<String, String> mapIdentifierToName = new HashMap<>();
    private SelectItem selectedAppAppLock;

    private boolean showVpnCustomSslData;
    private boolean showSingleSignOnUrl;
    private boolean showSingleSignOnIdentifier;
    private boolean showWebcontentFilterWhitelistedBookmarks;
    
    // managed email and web domains
    private String managedDomainsEmailList;
    private String managedDomainsWebList;
    
    private String selectedTypeForBlackOrWhiteList;
    
    private List<SelectItem> selectableTypeForBlackOrWhiteList;
    private Long restrictionsWhiteOrBlackListAppReputationSelected;
    private AppReputation restrictionsWhiteOrBlackListAppReputation;
    
    // original checksum to compare profile changes for automatic updating
    String oldProfileChecksum;
    private boolean showAutomaticProfileUpdateDialog;
    private boolean showAutomaticProfileUpdateForEasDialog;
    private boolean showAutomaticImportedProfileUpdateDialog;
    private List<Long> devicesForProfileUpdate;
    
    private CalDAV tmpCalDAV;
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
    
    private boolean showApplicationRules;
    private boolean modifyExistingApplicationRules;
    
    private boolean networkUsageRulesForAllAppsAllowCellular;
    private boolean networkUsageRulesForAllAppsAllowRoamingCellularData;
    private ApplicationRulesContainer oldApplicationRules;
    
    private Wallpaper tmpWallpaper;
    private List<SelectItem> selectableWallpaperWhereTypes;
    
    private GoogleAccount tmpGoogleAccount; 
    
    private AirPrint tmpAirPrint;
    private boolean showAirPrintEntry;
    private boolean modifyExistingAirPrintEntry;
    private AirPrintEntry tmpAirPrintEntry;
    private AirPrintEntry oldAirPrintEntry;

    private boolean safariAllowPopupsChanged;

    @Inject
    protected FacesContextService facesContextService;

    /**
     * the version is not editable for automatically imported profiles - enable
     * only the name to be edited
     */
    protected boolean versionEditable;

    /** true if the page is loaded in create mode **/

    protected boolean createNewParam;

    boolean duoSecurityConfigured;

    private String pageTitle;
    private String userDefinedName;

    // initializes the bean before the view is rendered
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        userBean.checkSmcLicense(LOGGER);
        super.initAppReputation();

        Long profileId = sessionInformation.getIosProfileId();

        //init variables for editing profile later
        automaticallyAssignedCustomerIds = new ArrayList<>();
        appVpnPayloadUuidsUsedByApp = new ArrayList<String>();

        //needed for safari dialog
        selectableAppsIos = Utilities.getListOfUniqueApps(deviceService, applicationService,
                null, OsPlatform.ios, mapIdentifierToName, null);

        initSelectItems();

        if (params.getParamAsBoolean("smc_param_createNew")) {
            // check if user has sufficient rights to create a new profile, if not redirect to list page
            if (!SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                return;
            }
            // get the profile type, has to be set, otherwise redirect to list page
            String iosProfileTypeParam = params.getAsStringParam("smc_param_iosProfileType");
            if (iosProfileTypeParam == null) {
                LOGGER.error("missing url parameter 'smc_param_iosProfileType', rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                return;
            }
            iosProfileType = IosProfileType.valueOf(iosProfileTypeParam);
            createNewParam = true;
            editMode = true;
            // create the new profile
            profile = iosProfileService.create(iosProfileType);
            // set the default profile version 
            profile.setVersion("1");
            // set the default description
            profile.setDescription(Utilities.getLocalizedMessage("general_product_name"));
            if (IosProfileType.configuration.equals(iosProfileType)) {
                // create the mobileConfig
                mobileConfig = ManagedObjectUtils.createMobileConfig(profile, userBean.getCurrentCustomerName());
            }
        } else {
            // Profile ID must be set at this point, otherwise the user used an invalid/corrupted link. - redirect to list page
            if (profileId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                return;
            } else {
                // Check user rights for editing the current profile. if not redirect to list page
                if (editMode && !SecurityUtilities.hasUserSufficientRights(
                        "IPHONE_PROFILE_UPDATE", true)) {
                    LOGGER.error("user has insufficient rights. could not start profile edit mode.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    return;
                } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_SHOW",
                        true)) {
                    LOGGER.error("user has insufficient rights. could not start profile show mode.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    return;
                }
                try {
                    // try to get the existing profile from db
                    profile = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, true, true,
                            IosProfile_.assignedCustomers, IosProfile_.managedObjectProperties);
                    List<TaskBundle> taskBundles = profile.getTaskBundles();
                    for (TaskBundle tb : taskBundles) {
                        for (Customer cus : tb.getAssignedCustomers()) {
                            automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                        }
                    }
                    // keep the original checksum to detect profile changes
                    oldProfileChecksum = profile.getChecksum();
                    tmpProfileName = profile.getName();
                } catch (ObjectNotFoundException e) {
                    LOGGER.error(String.format("%s: %s", "could not find ios profile with id " + profileId, e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                    Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    return;
                } catch (PersistenceOperationException | NonUniqueException e) {
                    LOGGER.error("could not find ios profile with id " + profileId + " - database error", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    return;
                }
                editMode = params.getParamAsBoolean("smc_param_editMode");
                iosProfileType = profile.getIosProfileType();
                // if profile is configuration type, fetch the xml data from db
                if (IosProfileType.configuration.equals(iosProfileType)) {
                    // fetch the mobile config data from db
                    mobileConfig = iosProfileService.loadMobileConfig(profile);
                    if (mobileConfig == null) {
                        // could not find the configuration data in db
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                        return;
                    } else {
                        profileClientCertificates = new ArrayList<>();
                        profileRootCertificates = new ArrayList<>();
                        // puts the certificate/description into SelectItems for using in the containers dialog 
                        IosProfileUtils.setUpCertificateLists(mobileConfig, profileClientCertificates, profileRootCertificates);
                        IosProfileUtils.setDescriptionsForPayload(mobileConfig);
                        // collect the per-app VPN payloads that are referenced by any app
                        Set<String> uuids = mobileConfig.getPerAppVpns().stream().
                                map(pAVpn -> pAVpn.getVpnUUID()).
                                collect(Collectors.toSet());
                        appVpnPayloadUuidsUsedByApp = iosProfileService.findVpnPayloadReferencedByAnyApp(uuids);
                    }
                }
            }
        }

        Customer customer = loadCustomer();
        duoSecurityConfigured = StringUtils.isNotBlank(customer.getPropertyValue("duo.scep.challengeUsr"))
                && StringUtils.isNotBlank(customer.getPropertyValue("duo.scep.challengePwd"));

        super.initCustomersForMta(createNewParam);

        scepRenewal.initScepRenewalDuration(profile);

        //set the default page to be displayed
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");

        versionEditable = !NumberUtils.isDigits(profile.getVersion());

        safariAllowPopupsChanged = false;
    }
}
