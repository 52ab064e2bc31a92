/*
 * Backs the iOS profile pages. init() works out create, show or edit mode from request parameters
 * and the session, loads the IosProfile and, for configuration-type profiles, its parsed
 * MobileConfig. The onSelectConfig, onShowConfig and onDeleteConfig handlers then route the user
 * to per-payload sub-pages. Each sub-page edits either a tmp* working object or a payload placed
 * straight on mobileConfig. Most onSave* handlers normalise the form fields, replace the payload
 * with the same PayloadUUID when modifyPayload is true or add it otherwise, and return to
 * showProfile.xhtml. onSave encrypts and persists the whole profile and may offer to push a
 * changed profile to devices, while changeCurrentPage keeps currentPage and the cached pageTitle
 * in step.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AirPrintEntry;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Apn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.AppLock;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ApplicationRules;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CalDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.CardDAV;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Cellular;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EAPClientConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ExtendedConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.GoogleAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IosProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ManagedDomains;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.NetworkUsageRules;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Payload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PerAppVpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.ProfileGlobalProxy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.SingleSignOn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Vpn;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wallpaper;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.WebContentFilter;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Webclip;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.PListUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;
import org.primefaces.model.file.UploadedFile;
import org.primefaces.util.SerializableSupplier;

/**
 * Manages the profile and its model.
 *
 * Named ViewScoped bean, stores all model data and provides them
 *
 * View-scoped bean managing the model of an iOS profile, including the
 * initialisation of VPN, EAS, CalDAV, CardDAV, IMAP, Wi-Fi, restrictions,
 * network usage rules, managed domains, single sign-on and app lock settings.
 *
 * View-scoped bean, so form state lasts across postbacks of one view. The fields must stay
 * Serializable, or be handled otherwise, so that the view state can be stored.
 *
 * Holds the iOS profile form state (Wi-Fi, EAS, VPN, proxy, single sign-on,
 * web content filter, SCEP and related selectable lists) with its accessors,
 * plus a helper that filters the root certificates for the Wi-Fi table.
 *
 * View-scoped backing bean for the iOS profile page. Its state lives as long as the view, and the
 * tmp* fields hold the entry being edited in a dialog until it is applied. Being Serializable, the
 * fields it keeps must also be serializable for the view state to be stored.
 */
@Named("iosProfileModelManager")
@ViewScoped
public class IosProfileModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    /**
     * the logger instance.
     */
    private static final Logger LOGGER = Logger.getLogger(IosProfileModelManager.class);
    private static final long serialVersionUID = -1645845124463524123L;
    
    /** File upload: file size 0 message **/
    static final String FILE_SIZE_0_MSG = "file_size_0";
    /**
     * Read only by getS3UploadProgress, which asks it for the upload percentage of the current
     * profile's file.
     */
    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    /**
     * system properties
     */
    @Inject
    private SystemProperties systemProperties;

    /**
     * Holds current file for dalvavio config file upload.
     */
    private UploadedFile uploadedFile;
    private List<MdmFile> mdmFileList;

    private boolean showConfiguration;

    /* PAGE VARIABLES */
    // main page
    /** entity for the xml mobile configuration data **/
    /**
     * Parsed content of the stored mobileconfig file; it is only filled for configuration-type
     * profiles and stays null if loading fails.
     *
     * the model.
     */
    protected MobileConfig mobileConfig;

    private boolean editConfiguration;

    // policy array with selectable policy max grace periods for a passcode
    private List<SelectItem> selectablePolicyMaxGracePeriod;

    /** for restrictions dialog **/
    private Restrictions tmpRestrictions;

    //Wifi
    // <editor-fold defaultstate="collapsed" desc="Wifi">
	/* ----------------------------------------------------------------------
     Wifi
    ---------------------------------------------------------------------- */
    /** for wifi dialog **/
    private Wifi tmpWifi;

    /*
     * lists for selectOneMenus
     */
    private List<SelectItem> selectableWifiSecurityTypes;

    // EAP Type
    private boolean wifiTLS;
    /**
     * Together with wifiTLS, these six checkbox flags are mapped to and from the AcceptEAPTypes
     * integer array. prepareWifiForEdit sets each flag from membership in that array. onSaveWifi
     * rebuilds the array in the fixed order TLS, LEAP, EAP-FAST, TTLS, PEAP, EAP-SIM, leaving out
     * unticked types.
     */
    private boolean wifiLEAP;
    private boolean wifiEAPFAST;
    private boolean wifiTTLS;
    private boolean wifiPEAP;
    private boolean wifiEAPSIM;
    /**
     * Filled by initWifiSelectables, both when a new Wi-Fi payload is created and when an existing
     * one is opened.
     */
    private List<SelectItem> selectableWifiInnerAuthenticationTypes;
    private List<SelectItem> selectableProxyType;
    private List<SelectItem> selectableWifiTlsVersions;

    /**
     * Primitive int, so prepareWifiForEdit unboxes the payload's proxy port into it. onSaveWifi
     * copies it back only when the manual proxy mode is shown. An untouched field stays 0.
     */
    private int wifiProxyServerPort;
    /**
     * Root-certificate SelectItems picked in the Wi-Fi table. Their values are root certificate
     * PayloadUUIDs, which onSaveWifi writes as PayloadCertificateAnchorUUIDs. A null or empty
     * array clears the anchors.
     */
    private SelectItem[] trustedCertificates;
    /**
     * Newline-separated text form of TLSTrustedServerNames. onSaveWifi cleans it with cleanUrlList
     * and splits it on "\n". prepareWifiForEdit joins the stored array back into
     * newline-terminated text.
     */
    private String trustedCertificateNames;

    /**
     * showWifiPasscode and showWifiCompanySettings are derived from the encryption type, and at
     * most one of them is true. onChangeWifiEncType and prepareWifiForEdit clear both before
     * setting one. onSaveWifi uses them to decide whether the password, the EAP configuration or
     * both are dropped.
     */
    private boolean showWifiPasscode;
    private boolean showWifiCompanySettings;

    //EAS Account
    /** for eas account dialog **/
    private EasAccount tmpEasAccount;

    /**
     * easDomain and easUser are the two halves of the EAS account user name. onSaveEas joins them
     * as domain, backslash, user when a domain is given, and prepareEasAccountForEdit splits the
     * stored name at its first backslash.
     */
    private String easDomain;
    private String easUser;
    
    /**
     * Both flags hold the inverse of the payload's DisableMailRecentsSyncing and PreventMove.
     * prepareEasAccountForEdit negates on load and onSaveEas negates again on save, so a ticked
     * box stores false on the payload.
     */
    private boolean easDisableMailRecentsSyncing;
    private boolean easPreventMove;
    
    /**
     * Options for the e-mail sync period, loaded by initEasSelectables.
     */
    private List<SelectItem> selectableEasPeriodSyncEmails;

    // ############# Client/Root certificate selection list ####################
    /** for container dialog **/
    /**
     * Package-private rather than private so that other beans in this package can fill or read the
     * certificate choices.
     *
     * certificates for PayloadCertificateUUID selection
     *
     * These two lists have no setters in this class and are package-visible, so they get their
     * values by direct field access. Until that happens, their getters return null.
     */
    List<SelectItem> profileClientCertificates;

    /**
     * certificates for PayloadRoot selection
     */
    List<SelectItem> profileRootCertificates;

    /** for safari dialog **/
    private List<SelectItem> selectableSafariCookies;

    //ProxyManual
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="ProxySettings">
	/* ----------------------------------------------------------------------
     Proxy settings
    ---------------------------------------------------------------------- */
    private boolean showProxyManually;
    /**
     * showProxyManually and showProxyAutomatic are shared by the Wi-Fi, VPN, per-app VPN and
     * global proxy pages. onSelectProxyTyp sets at most one of them. The Wi-Fi and global proxy
     * save handlers use them to decide which proxy fields to clear, while the VPN handlers go by
     * vpnProxy instead.
     */
    private boolean showProxyAutomatic;

    /* vpn page */
    // presented configuration
    // VPN related settings
    //PerAppVpn
    /** for perAppVpn dialog **/
    protected PerAppVpn tmpPerAppVpn;

    //Vpn
    /** for vpn dialog **/
    private Vpn tmpVpn;

    /**
     * Loaded once in initSelectItems, unlike the other VPN lists, which initSelectItemsForVpns
     * reloads on every VPN page open.
     */
    private List<SelectItem> selectableVPNConnectionTypes;
    
    //Variable for perAppVPN Connection Types
    private List<SelectItem> selectablePerAppVPNConnectionTypes;

    /**
     * VpnUUIDs of per-app VPN payloads that the profile service reports as referenced by some app.
     * init sets it to an empty list first and fills it only for existing configuration-type
     * profiles. isPerAppVpnReferencedByApp checks payloads against it.
     */
    List<String> appVpnPayloadUuidsUsedByApp;
    /**
     * IPSec machine authentication choice held as a string. "0" selects shared secret and "1"
     * selects certificate. onSaveVpn turns it into the IPSec AuthenticationMethod, and
     * prepareVpnForEdit derives it back.
     */
    private String vpnDeviceAuthentication;
    /**
     * Encoded on the payload by appending the marker "[hybrid]" to the IPSec LocalIdentifier in
     * onSaveVpn. prepareVpnForEdit strips the marker again and sets this flag.
     */
    private boolean vpnUseHybridAuthentication;
    /**
     * For IPSec, true stores XAuthPasswordEncryption "Prompt" and false stores null.
     * prepareVpnForEdit sets it from that value.
     */
    private boolean vpnRequestKey;
    private List<SelectItem> selectableVPNCiscoAnyConnectUserAuth;
    private List<SelectItem> selectableVPNDeviceAuth;
    /**
     * Stored on the VPN payloads as the integer 1 or 0. Any non-zero stored value loads back as
     * true.
     */
    private boolean ipV4OverridePrimary;

    // proxy data
    // type from selectOneMenu: None, Manual, Auto
    private String vpnProxy;

    // if Manual: From server specific:
    private String vpnProxyServer;
    /**
     * Kept as text. The VPN save handlers parse it with Integer.parseInt when it is non-empty and
     * write the same number to both the HTTP and HTTPS port. A stored port of -1 loads back as
     * null.
     */
    private String vpnProxyPort;
    private String vpnProxyUsername;

    /**
     * Written to the payload only in manual proxy mode. It is copied back from the HTTP proxy
     * password in prepareVpnForEdit and preparePerAppVpnForEdit.
     */
    private String vpnProxyPassword;

    // if Auto: Specified by user:
    private String vpnProxyServerURL;

    /**
     * Plugin identifier typed for the "vpn_custom_ssl" type. It becomes the payload's VPNSubType
     * and is read back from the subtype when such a payload is edited.
     */
    private String vpnIdentifier;

    // vendor custom SSL data
    //VPN Custom SSL Data
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="VPNCustomSSLData">
	/* ----------------------------------------------------------------------
     VPN CustomSSL Data
    ---------------------------------------------------------------------- */
    private List<VpnCustomSSLData> vpnCustomSSLData;
    /**
     * True while the custom data dialog adds a new key, false while it edits an existing one.
     * onApplyVPNCustomData uses it to choose between a duplicate-checked append and an in-place
     * value update.
     */
    private boolean addNewVpnCustomSslData;
    /**
     * Key and value in the custom data dialog. They are reset to null after apply or cancel and to
     * "" when adding.
     */
    private String vpnCustomDataKey;
    private String vpnCustomDataValue;
    /**
     * Selected VPN kind: one of the vendor subtype strings, "IPSec" or "vpn_custom_ssl". It picks
     * the branch in onSaveVpn and onSavePerAppVpn, and both VPN pages share it. initVpn and
     * initPerAppVpn reset it.
     */
    private String vpnType;
    
    /**per App VPN On Demand Start**/
    private boolean perAppVpnOnDemandEnabled;

    // these urls are stored newline separated
    /**domains for per App VPN's**/
    /**
     * per-app VPN domains for calendar/contacts/mail/safari
     */
    private String perAppVpnCalendarDomains;
    private String perAppVpnContactsDomains;
    private String perAppVpnMailDomains;
    private String perAppVpnSafariDomains;
    
    /**
     * Provider type for per-app VPNs, "app-proxy" by default. onSavePerAppVpn replaces it with
     * "packet-tunnel" for the plain subtype of the first vendor pair, and
     * configurePerAppVpnPayload writes it as is.
     */
    private String perAppVpnProviderType;
    
    
    /**
     * Provider type for the device-wide VPN. onSaveVpn copies it onto tmpVpn first, the IPSec
     * branch then clears it, and one vendor subtype overrides it with "packet-tunnel".
     */
    private String vpnProviderType;
    private List<SelectItem> selectableProviderType;

    //SingleSignOn    
    /** for single sign on dialog **/
    private SingleSignOn tmpSingleSignOn;

    /**
     * Editable copies of the single sign-on payload's AppIdentifierMatches and URLPrefixMatches
     * arrays. Entries are lower-cased and the lists re-sorted whenever one is added, and
     * onSaveSingleSignOn converts them back to arrays.
     */
    private List<String> singleSignOnAppIdentifiers;
    private List<String> singleSignOnUrlPrefixMatches;
    /**
     * Text of the URL prefix dialog. It is also used as the identifier of the prefix to edit or
     * delete, taken from the smc_param_objectId request parameter.
     */
    private String singleSignOnUrlPrefix;
    /**
     * "0" means the identifier is picked from selectableAppsIos through selectedApp, and "1" means
     * it is typed into singleSignOnAppIdentifier. onAddSingleSignOnAppIdentifier copies
     * selectedApp over the typed value in the "0" case.
     */
    private String singleSignOnType;
    private String singleSignOnAppIdentifier;
    private List<SelectItem> selectableSingleSignOnTypes;
    /**
     * Edit state of the URL prefix dialog. When it is true, onAddSingleSignOnUrlPrefix removes
     * oldSingleSignOnUrlPrefix before adding the edited value, and then resets the old value to
     * "".
     */
    private boolean modifyExistingUrlPrefix;
    private String oldSingleSignOnUrlPrefix;

    /**
     * Same edit-state pair as for URL prefixes, applied to app identifiers in
     * onAddSingleSignOnAppIdentifier.
     */
    private boolean modifyExistingSingleSignOnAppIdentifier;
    private String oldSingleSignOnAppIdentifier;

    /**
     * appLockType "0" means the identifier comes from appLockIdentifier. Any other value takes it
     * from selectedAppAppLock, which must then be set.
     */
    private List<SelectItem> selectableAppLockTypes;
    private String appLockType;
    private String appLockIdentifier;

    //WebClip
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Webclip">
	/* ----------------------------------------------------------------------
     Webclip
    ---------------------------------------------------------------------- */
    /** for icons dialog **/
    private Webclip tmpWebclip;
    /**
     * Base64 icon text for the web clip being edited. Uploads write it here, and it reaches
     * tmpWebclip only in onSaveWebclip. getWebclipIcon decodes it for display.
     */
    private String tmpWebclipIcon;

    /**
     * Exposed through its accessors only. The APN page edits mobileConfig.getApn(), which
     * onSelectConfig creates and onSaveApn updates.
     */
    private Apn apn;
    /**
     * Port text for the APN proxy. onSaveApn stores it only when getIntegerOrNull accepts it, so
     * blank text leaves the stored port as it was.
     */
    private String apnProxyPort;

    /** for apn dialog **/
    /**
     * Cellular
     */
    private Cellular cellular;

    /**
     * Text form of the cellular proxy port, read the same way as apnProxyPort.
     */
    private String cellularProxyPort;
    private List<SelectItem> selectableCellularAuthTypes;

    //WebContentFilter
    private WebContentFilter tmpWebcontentFilter;

    /** for web content filter dialog */
    private String webcontentFilterType;

    /** for web content filter dialog */
    private String webContentFilterBlackListedUrl;
    /**
     * Working list behind the whitelisted bookmarks table. onSaveWebcontentFilter converts it to
     * String[]{url, path, title} triples, and prepareWebcontentFilterEdit rebuilds it from them.
     * Additions keep it sorted by URL.
     */
    private List<WhiteListedBookmark> webContentFilterWhiteListedBookmarkList;
    private String webContentFilterWhiteListedBookmark;
    private String webContentFilterWhiteListedBookmarkPath;
    private String webContentFilterWhiteListedBookmarkTitle;
    /**
     * URL of the bookmark being edited. It excludes that entry from the duplicate check and tells
     * the add handler which entry to replace.
     */
    private String oldwebContentFilterWhiteListedBookmark;
    private boolean modifyExistingWhiteListedBookmark;

    /** for web content filter dialog */
    private String webContentFilterBlacklist;

    //WebContentFilter Custom Vendor Config Data
    /** vendor specific webcontentfilter */
    /**
     * VendorConfig Dialog
     */
    protected List<WebContentFilterCustomVendorConfigData> vendorConfigData;
    /**
     * State of the web content filter vendor data dialog, mirroring the VPN custom data dialog: a
     * visibility flag, an add-versus-edit flag, and the key and value being entered.
     */
    protected boolean showVendorConfigData;
    protected boolean addNewVendorConfigDataData;
    protected String vendorConfigDataKey;
    protected String vendorConfigDataValue;

    /** for global proxy dialog **/
    private String globalProxy;
    /**
     * Port text for the global proxy. In manual mode onSaveGlobalProxyConfig converts it with
     * getIntegerOrNull, so non-numeric text becomes no port.
     */
    private String globalProxyPort;
    private List<SelectItem> selectableGlobalProxyType;

    //Certificate
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Add Certificate">
	/* ----------------------------------------------------------------------
     Add Certificate
    ---------------------------------------------------------------------- */
    private String certificateName;
    /**
     * Password typed for an uploaded PKCS#12 file. onConfirmClientCertPassword clears it in its
     * finally block whatever the outcome.
     */
    private String certificatePassword;
    /**
     * Shown after a client certificate file is read, because the PKCS#12 bytes can only be parsed
     * once the password is known.
     */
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

    /**
     * Password that successfully opened the uploaded PKCS#12 file. It outlives the clearing of
     * certificatePassword, and onSaveCertificate stores it on the payload.
     */
    private String tmpCertificatePassword;
    private RootCertificate tmpRootCertificate;
    private Pkcs12Certificate tmpPkcs12Certificate;

    //SCEP
    private String scepAlternativeSubjectType;
    /**
     * Options for the SCEP subject alternative name type, loaded by initScep.
     */
    private List<SelectItem> selectableScepAlternativeSubjectType;

    // Scep alternative Subject Values
    private boolean scepAlternativeSubjectTypeNone;

    /**
     * Numeric SCEP fields held as strings for the form. onSaveScep parses them with
     * getIntegerOrNull. setScepDefaultValues starts them at "3" retries, "10" seconds delay and
     * key size "2048".
     */
    private String scepRetries;
    private String scepRetryDelay;
    private String scepAlternativeSubjectValue;
    private String scepAlternativeSubjectNtUserName;
    /**
     * The two key usage checkboxes are combined into one Scep KeyUsage constant in onSaveScep and
     * split back out of it in initScep.
     */
    private boolean scepUseDigitalSignature;
    private boolean scepUseForKeyEncryption;
    private String scepKeySize;
    protected List<SelectItem> selectableScepKeySize;

    /** for configuration dialog * */
    private List<SelectItem> selectableAppsIos;
    /**
     * App picked from selectableAppsIos for a single sign-on identifier.
     * onShowAppIdentifierForSingleSignOn presets it to the first entry of that list.
     */
    private String selectedApp;
    /**
     * Passed to Utilities.getListOfUniqueApps in init together with the app list. It is created
     * with the field so that call receives a non-null map.
     */
    private Map<String, String> mapIdentifierToName = new HashMap<>();
    /**
     * Chosen app for an app lock when appLockType is not "0". Its value becomes the app lock
     * identifier.
     */
    private SelectItem selectedAppAppLock;

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Buttons">
	/* ----------------------------------------------------------------------
     Dialog VPN Custom SSL Data
    ---------------------------------------------------------------------- */
    private boolean showVpnCustomSslData;
    /**
     * Visibility flags for the single sign-on URL and identifier dialogs and the whitelisted
     * bookmark dialog. The add and cancel handlers set them back to false.
     */
    private boolean showSingleSignOnUrl;
    private boolean showSingleSignOnIdentifier;
    private boolean showWebcontentFilterWhitelistedBookmarks;

    // managed email and web domains
    /**
     * managed domains for Email and Web
     */
    private String managedDomainsEmailList;
    /**
     * Newline-separated text for the managed web domains. initManagedDomains resets it to null and
     * fills it only when the payload has web domains.
     */
    private String managedDomainsWebList;
    
    /**
     * Either "restrictionsWhiteList" or "restrictionsBlackList". It decides which bundle ID array
     * onSaveRestrictions fills from the selected app group.
     */
    private String selectedTypeForBlackOrWhiteList;
    
    private List<SelectItem> selectableTypeForBlackOrWhiteList;

    // ############# Appreputation for blacklist/whitelist list ####################
    /**
     * selected list.
     */
    private Long restrictionsWhiteOrBlackListAppReputationSelected;

    // app reputations
    /**
     * reputation list reference.
     */
    private AppReputation restrictionsWhiteOrBlackListAppReputation;
    
    // original checksum to compare profile changes for automatic updating
    String oldProfileChecksum;

    // update profile dialog
    private boolean showAutomaticProfileUpdateDialog;
    /**
     * Three dialog flags, of which onSave sets at most one after a save that changed the checksum.
     * Both dialog handlers clear all three.
     */
    private boolean showAutomaticProfileUpdateForEasDialog;
    private boolean showAutomaticImportedProfileUpdateDialog;

    /**
     * IDs of devices that have this profile, collected in onSave when the checksum changed.
     * onConfirmUpdateProfilesOndevices hands them to the install wizard.
     */
    private List<Long> devicesForProfileUpdate;

    //CalDav
    private CalDAV tmpCalDAV;

    /**
     * Text form of tmpCalDAV's port, filled by prepareCalDAVForEdit and parsed back in
     * onSaveCalDAV. initCalDAVDefault resets it to null.
     */
    private String calDAVProxyPort;

    //CardDAV
    private CardDAV tmpCardDAV;
    /**
     * Text form of tmpCardDAV's port, handled like calDAVProxyPort.
     */
    private String cardDAVProxyPort;
    /**
     * IMAP account and authentication type options, loaded by initIMAPSelectables.
     */
    private List<SelectItem> selectableIMAPAccountTypes;
    private List<SelectItem> selectableIMAPAuthenticationTypes;

    //IMAP
    protected IMAP tmpIMAP;
    /**
     * Text forms of the IMAP incoming and outgoing server port numbers. onSaveIMAP writes each
     * only when it parses as an integer.
     */
    private String imapIncomingProxyPort;
    private String imapOutgoingProxyPort;

    //network usage rules
    private List<ApplicationRulesContainer> applicationRulesContainer;
    /**
     * App group ID chosen in the application rules dialog, held as a string. onAddApplicationRules
     * converts it with Long.valueOf.
     */
    private String networkUsageRulesAppReputationSelected;
    private boolean networkUsageRulesAllowCellular;
    private boolean networkUsageRulesAllowRoamingCellularData;

    /**
     * Dialog flags for one application rule. When modifyExistingApplicationRules is true, the
     * container in oldApplicationRules is replaced instead of a new one being added.
     */
    private boolean showApplicationRules; // Dialog window show/hide
    private boolean modifyExistingApplicationRules;
    
    /**
     * Cellular and roaming flags of the first network usage rule, which carries no app identifiers
     * and is written before the app group rules.
     */
    private boolean networkUsageRulesForAllAppsAllowCellular;
    private boolean networkUsageRulesForAllAppsAllowRoamingCellularData;
    private ApplicationRulesContainer oldApplicationRules;

    //general configuration
    /**
     * temporary wallpaper object that receives the uploaded picture
     */
    private Wallpaper tmpWallpaper;
    /**
     * Options for where a wallpaper is applied, loaded in initSelectItems.
     */
    private List<SelectItem> selectableWallpaperWhereTypes;
    
    private GoogleAccount tmpGoogleAccount; 

    //air print
    private AirPrint tmpAirPrint;
    /**
     * Dialog state for one AirPrint entry. In edit mode tmpAirPrintEntry and oldAirPrintEntry
     * refer to the same object.
     */
    private boolean showAirPrintEntry;
    private boolean modifyExistingAirPrintEntry;
    private AirPrintEntry tmpAirPrintEntry;

    private AirPrintEntry oldAirPrintEntry;

    /**
     * if true allowPopups has been changed
     *
     * Set to true by setSafariAllowPopups on any call and never cleared within this class.
     */
    private boolean safariAllowPopupsChanged;

    /*
     * injections
     */
    @Inject
    protected FacesContextService facesContextService;

    /**
     * the version is not editable for automatically imported profiles - enable
     * only the name to be edited
     */
    protected boolean versionEditable;

    /** true if the page is loaded in create mode **/

    protected boolean createNewParam;

    /**
     * set to <code>true</code> if Duo Security is configured.
     */
    boolean duoSecurityConfigured;

    /**
     * Cached so the page template does not rebuild the title on every render; it is refreshed only
     * through changeCurrentPage.
     *
     * No assignment appears in this class, so the title is null unless a subclass or the base
     * class sets it.
     */
    private String pageTitle;
    /**
     * Connection name shown for a per-app VPN. onSavePerAppVpn rejects the text "---" and
     * otherwise copies it onto tmpPerAppVpn.
     */
    private String userDefinedName;

    // initializes the bean before the view is rendered
    @PostConstruct
    public void init() {
        // Runs once when the view is created. Select lists and the app list are built before the
        // mode is decided because both branches and later dialogs rely on them. Each failing check
        // adds a global error, navigates to the profile list and returns at once, so the steps
        // after it do not run.
        LOGGER.debug("init()");
        userBean.checkSmcLicense(LOGGER);
        super.initAppReputation();

        // Session profile ID. It is needed only when the page is not in create mode.
        Long profileId = sessionInformation.getIosProfileId();

        //init variables for editing profile later
        automaticallyAssignedCustomerIds = new ArrayList<>();
        // Starts empty so that isPerAppVpnReferencedByApp works for new profiles and for profiles
        // without per-app VPN payloads.
        appVpnPayloadUuidsUsedByApp = new ArrayList<String>();

        //needed for safari dialog
        selectableAppsIos = Utilities.getListOfUniqueApps(deviceService, applicationService,
                null, OsPlatform.ios, mapIdentifierToName, null);

        // Seeds both certificate lists with a blank entry. For existing configuration profiles
        // these lists are replaced further down.
        initSelectItems();

        // Create mode is requested by smc_param_createNew. It needs the IPHONE_PROFILE_CREATE
        // right and an smc_param_iosProfileType naming an IosProfileType constant.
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
            // IosProfileType.valueOf throws IllegalArgumentException for a name that is not a
            // constant, and it is not caught here.
            iosProfileType = IosProfileType.valueOf(iosProfileTypeParam);
            // New profiles always open editable. createNewParam later selects the import caption
            // and is passed to initCustomersForMta.
            createNewParam = true;
            editMode = true;
            // create the new profile
            profile = iosProfileService.create(iosProfileType);
            // set the default profile version 
            profile.setVersion("1");
            // set the default description
            profile.setDescription(Utilities.getLocalizedMessage("general_product_name"));
            // Only configuration and userConfiguration profiles get a MobileConfig model built in
            // the bean. Imported and provisioning profiles receive their content through
            // onUploadFile instead.
            if (IosProfileType.configuration.equals(iosProfileType) || IosProfileType.userConfiguration.equals(iosProfileType)) {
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
                    // Collects every customer assigned to a task bundle that contains this
                    // profile. onSave passes these IDs to addAssignedCustomers so those
                    // assignments are kept.
                    List<TaskBundle> taskBundles = profile.getTaskBundles();
                    for (TaskBundle tb : taskBundles) {
                        for (Customer cus : tb.getAssignedCustomers()) {
                            automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                        }
                    }
                    // keep the original checksum to detect profile changes
                    oldProfileChecksum = profile.getChecksum();
                    // The page edits this copy of the name. onSave copies it to the profile only
                    // after checking that it is not blank.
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
                // The edit flag for the page comes from smc_param_editMode once the profile has
                // loaded.
                editMode = params.getParamAsBoolean("smc_param_editMode");
                iosProfileType = profile.getIosProfileType();
                // if profile is configuration type, fetch the xml data from db
                if (IosProfileType.configuration.equals(iosProfileType) || IosProfileType.userConfiguration.equals(iosProfileType)) {
                    // fetch the mobile config data from db
                    mobileConfig = iosProfileService.loadMobileConfig(profile);
                    // A configuration profile whose stored content cannot be loaded cannot be
                    // shown, so the user is sent back to the list.
                    if (mobileConfig == null) {
                        // could not find the configuration data in db
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                        return;
                    } else {
                        // Fresh lists replace the ones from initSelectItems and are filled by
                        // setUpCertificateLists from the certificate payloads. The lists feed the
                        // certificate pickers of the payload dialogs.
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

        // loadCustomer returns the current session customer. The flag is true only when both
        // duo.scep challenge properties hold non-blank text, and the page uses it to offer the
        // second SCEP payload type.
        Customer customer = loadCustomer();
        duoSecurityConfigured = StringUtils.isNotBlank(customer.getPropertyValue("duo.scep.challengeUsr"))
                && StringUtils.isNotBlank(customer.getPropertyValue("duo.scep.challengePwd"));

        // Base-class setup for multi-tenant customer selection. It is told whether this is a new
        // profile.
        super.initCustomersForMta(createNewParam);

        scepRenewal.initScepRenewalDuration(profile);

        //set the default page to be displayed
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");

        // Example: version "3" is all digits, so versionEditable becomes false. A version such as
        // "1.0a" contains a non-digit, so it stays editable. New profiles get "1" above and
        // therefore start non-editable.
        versionEditable = !NumberUtils.isDigits(profile.getVersion());

        // Resets the popups change marker for this view; only setSafariAllowPopups sets it again.
        safariAllowPopupsChanged = false;
    }

    /**
     * Maps currentPage to a localized caption through an if/else chain on exact paths, and unknown
     * pages give "". Only showProfile.xhtml depends on editMode. Several pages share a caption,
     * such as the three single sign-on pages. In this class it is called only from
     * changeCurrentPage, after currentPage is set.
     */
    String calculatePageTitle() {
        if (currentPage.contentEquals("/content/profiles/ios/showProfile.xhtml")) {
            if (editMode) {
                return Utilities.getLocalizedMessage("config_appleiphone_editProfile_caption");
            } else {
                return Utilities.getLocalizedMessage("config_appleiphone_showProfile_caption");
            }
        } else if (currentPage.contentEquals("/content/profiles/ios/showProfileContainer.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_availableConfigs");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/code.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_code");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/eas.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_eas");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/extendedconfig.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_extendedConfiguration");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/wifi.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_wifi");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/vpn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_vpn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/vpncustomssldata.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_vpn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/perappvpn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_perAppVpn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/singlesignon.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_singleSignOn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/singlesignonurlprefix.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_singleSignOn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/singlesignonidentifier.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_singleSignOn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/applock.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_appLock");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webclip.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webclip");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/apn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_apn");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/cellular.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_cellular");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfiltertype.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_editConfiguration_webcontentFilter_selectWebcontenFilterType");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterblacklist.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterblacklistimport.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterwhitelistedbookmarks.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterblacklisturl.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterwhitelistedbookmarksurl.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/webcontentfilterplugin.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_webContentFilter");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/globalproxy.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_globalProxy");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/clientcert.xhtml")) {
            return facesContextService.getLocalizedMessage("general_clientCertificate");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/rootcert.xhtml")) {
            return facesContextService.getLocalizedMessage("general_rootCertificate");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/scep.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/manageddomains.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_managedDomains");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/calDav.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_calDAV");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/cardDav.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_cardDAV");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/imap.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_imap");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/networkUsageRules.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_networkUsageRules");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/wallpaper.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_wallpaper");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/duoScep.xhtml")) {
            return facesContextService.getLocalizedMessage("config_general_duo_caption");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/googleaccount.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_google_account");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/airprint.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_airPrint");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/restrictions.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_restrictions");
        } else if (currentPage.contentEquals("/content/profiles/ios/configs/generalConfig.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_availableConfigs");
        }
        return "";
    }

    /**
     * Every sub-page switch in this bean goes through here, so the cached title always matches the
     * page. Assigning currentPage directly would leave getPageTitle stale.
     */
    @Override
    public void changeCurrentPage(String page) {
        currentPage = page;
        pageTitle = calculatePageTitle();
    }

    /**
     * Returns the current session customer with its properties fetched. When the database fails or
     * the customer is not found, it shows an error message and returns null.
     */
    protected Customer loadCustomer() {
        Customer customer = null;
        try {
            customer = customerService.get(sessionInformation.getCurrentCustomerId(),
                    Customer_.customerProperties);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
            facesContextService.displayErrorOccuredMessage();
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayCouldNotFindMessage();
        }
        return customer;
    }

    /**
     * Reads the profile's stored file, decrypts it with the customer-specific key and parses it
     * into mobileConfig, taking the description from the profile. It returns at once for every
     * profile type except configuration, including userConfiguration.
     */
    void loadMobileConfig() {
        if (!iosProfileType.equals(IosProfileType.configuration)) {
            return;
        }
        MdmFileInputStream in = null;
        // Starts as an empty array so the finally block can clear it even when key generation
        // throws.
        byte[] decryptionKey = new byte[0];

        try {
            // get the customer-specific key for decrypting the profile file
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());

            // read the bytes from MobileConfigFile
            in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
            byte[] data = IOUtils.toByteArray(in);

            // parse the bytes into a mobileConfig object
            mobileConfig = MobileConfig.fromPlist(data);
            mobileConfig.setDescription(profile.getDescription());

        } catch (Exception e) {
            // Any failure, a parse error included, logs the file name and sends the user to the
            // list page. mobileConfig keeps its previous value when reading or parsing throws.
            LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
        } finally {
            // remove key from memory
            CommonUtilities.clearByteArrays(decryptionKey);
            if (in != null) {
                // The stream is closed quietly so a close error cannot hide the outcome of the
                // read.
                IOUtils.closeQuietly(in);
            }
        }
    }

    /**
     * Loads the static option lists and seeds both certificate lists with a blank ("", "") entry
     * so the select menus offer an empty choice. isProfileClientCertificatesEmpty treats a list
     * holding only that entry as empty.
     */
    private void initSelectItems() {
        selectableWifiSecurityTypes = IosProfileUtils.getSelectableWifiSecurityTypes();
        selectableProxyType = IosProfileUtils.getSelectableProxyType();
        selectableGlobalProxyType = IosProfileUtils.getSelectableGlobalProxyType();
        selectableVPNConnectionTypes = IosProfileUtils.getSelectableVPNConnectionTypes();
        selectablePerAppVPNConnectionTypes = IosProfileUtils.getSelectablePerAppVPNConnectionTypes();
        selectableCellularAuthTypes = IosProfileUtils.getSelectableCellularAuthTypes();
        selectableWallpaperWhereTypes = IosProfileUtils.getSelectableWallpaperWhereTypes();

        profileClientCertificates = new ArrayList<>();
        profileClientCertificates.add(new SelectItem("", ""));

        profileRootCertificates = new ArrayList<>();
        profileRootCertificates.add(new SelectItem("", ""));
    }

    /**
     * Entry point from the configuration picker, where configOption must name an
     * IosProfileConfigType constant. Multi-instance payloads get a tmp object that is added only
     * on save. Single-instance ones are set on mobileConfig at once, replacing any existing one,
     * and their cancel handlers null them again: global proxy, network rules, passcode, app lock,
     * managed domains, SCEP, APN, cellular, extended and the second SCEP.
     */
    public void onSelectConfig(String configOption)
    {
        LOGGER.debug("onSelectConfig()");
        if (StringUtils.isNotEmpty(configOption))
        {
            configType = IosProfileConfigType.valueOf(configOption);
            // false tells the save and cancel handlers that this is a new payload, to be added on
            // save and removed on cancel.
            modifyPayload = false;
            switch (configType)
            {
                case wallpaper:
                    tmpWallpaper = new Wallpaper();
                    changeCurrentPage("/content/profiles/ios/configs/wallpaper.xhtml");
                    break;
                case wifi:
                    tmpWifi = new Wifi();
                    initWifiDefault();
                    changeCurrentPage("/content/profiles/ios/configs/wifi.xhtml");
                    break;
                case globalProxy:
                    // initGlobalProxy runs before the new payload is set, so it reads the previous
                    // global proxy if there was one.
                    initGlobalProxy();
                    mobileConfig.setProfileGlobalProxy(new ProfileGlobalProxy());
                    changeCurrentPage("/content/profiles/ios/configs/globalproxy.xhtml");
                    break;
                case vpn:
                    tmpVpn = new Vpn();
                    initVpn();
                    changeCurrentPage("/content/profiles/ios/configs/vpn.xhtml");
                    break;
                case perAppVpn:
                    tmpPerAppVpn = new PerAppVpn();
                    initPerAppVpn();
                    changeCurrentPage("/content/profiles/ios/configs/perappvpn.xhtml");
                    break;
                case networkUsageRules:
                    // initNetworkUsageRules also runs before the replacement, so its rows come
                    // from any previous network usage payload.
                    initNetworkUsageRules();
                    mobileConfig.setNetworkUsageRules(new NetworkUsageRules());
                    changeCurrentPage("/content/profiles/ios/configs/networkUsageRules.xhtml");
                    break;
                case passwordPolicy:
                    initCode();
                    mobileConfig.setPasswordPolicy(new PasswordPolicy());
                    // The policy is created empty and then given the standard passcode defaults
                    // before the form shows it.
                    ManagedObjectUtils.initDefaultValuesForPasscode(mobileConfig.getPasswordPolicy());
                    changeCurrentPage("/content/profiles/ios/configs/code.xhtml");
                    break;
                case restrictions:
                    // initRestrictions runs before tmpRestrictions is replaced, so its list-type
                    // check looks at the previously edited restrictions object, if any.
                    initRestrictions();
                    tmpRestrictions = new Restrictions();
                    // The second argument is true for a new restrictions payload and false when an
                    // existing one is opened in onShowConfig.
                    IosProfileUtils.setRestrictionsDefaultValues(tmpRestrictions, true);
                    changeCurrentPage("/content/profiles/ios/configs/restrictions.xhtml");
                    break;
                case webClip:
                    tmpWebclip = new Webclip();
                    initWebclip();
                    changeCurrentPage("/content/profiles/ios/configs/webclip.xhtml");
                    break;
                case cardDAV:
                    tmpCardDAV = new CardDAV();
                    initCardDAVDefault();
                    changeCurrentPage("/content/profiles/ios/configs/cardDav.xhtml");
                    break;
                case calDAV:
                    tmpCalDAV = new CalDAV();
                    initCalDAVDefault();
                    changeCurrentPage("/content/profiles/ios/configs/calDav.xhtml");
                    break;
                case appLock:
                    initAppLock();
                    mobileConfig.setAppLock(new AppLock());
                    // A new app lock starts in manual identifier mode.
                    appLockType = "0";
                    IosProfileUtils.setAppLockDefaultValues(mobileConfig.getAppLock());
                    changeCurrentPage("/content/profiles/ios/configs/applock.xhtml");
                    break;
                case easAccount:
                    tmpEasAccount = new EasAccount();
                    initEasDefault();
                    // initEasDefault fills the form fields and sync toggles, then the shared
                    // utility adds the remaining EAS defaults.
                    IosProfileUtils.initDefaultValuesForEasAccount(tmpEasAccount);
                    changeCurrentPage("/content/profiles/ios/configs/eas.xhtml");
                    break;
                case managedDomains:
                    // The empty payload is set before initManagedDomains runs, so both domain text
                    // fields end up null.
                    mobileConfig.setManagedDomains(new ManagedDomains());
                    initManagedDomains();
                    changeCurrentPage("/content/profiles/ios/configs/manageddomains.xhtml");
                    break;
                case rootCertificate:
                    tmpRootCertificate = new RootCertificate();
                    // Clears any leftover upload, name, content and passwords from a previous
                    // certificate dialog.
                    initCertificateDefault();
                    changeCurrentPage("/content/profiles/ios/configs/rootcert.xhtml");
                    break;
                case pkcs12Certificate:
                    tmpPkcs12Certificate = new Pkcs12Certificate();
                    initCertificateDefault();
                    changeCurrentPage("/content/profiles/ios/configs/clientcert.xhtml");
                    break;
                case singleSignOn:
                    tmpSingleSignOn = new SingleSignOn();
                    initSingleSignOn();
                    changeCurrentPage("/content/profiles/ios/configs/singlesignon.xhtml");
                    break;
                case webContentFilter:
                    // Only navigates here. The filter payload itself is created in
                    // onSelectWebcontentFilterTypeConfig once a filter type is chosen.
                    changeCurrentPage("/content/profiles/ios/configs/webcontentfiltertype.xhtml");
                    break;
                case imap:
                    tmpIMAP = new IMAP();
                    initIMAPDefault();
                    changeCurrentPage("/content/profiles/ios/configs/imap.xhtml");
                    break;
                case scep:
                    // initScep reads the previous SCEP payload, if any, before it is replaced. The
                    // new payload starts with %_..._% tokens for URL, challenge and subject, and
                    // onSaveScep requires the subject to keep a "CN=" part.
                    initScep();
                    mobileConfig.setScep(new Scep());
                    mobileConfig.getScep().setUrl("%_SCEPPROXYURL_%");
                    mobileConfig.getScep().setChallenge("%_CACHALLENGE_%");
                    mobileConfig.getScep().setSubject("CN=%_DEVPROP(UDID)_%");
                    changeCurrentPage("/content/profiles/ios/configs/scep.xhtml");
                    break;
                case apn:
                    initApn();
                    mobileConfig.setApn(new Apn());
                    changeCurrentPage("/content/profiles/ios/configs/apn.xhtml");
                    break;
                case cellular:
                    initCellular();
                    mobileConfig.setCellular(new Cellular());
                    changeCurrentPage("/content/profiles/ios/configs/cellular.xhtml");
                    break;
                case extendedConfiguration:
                    mobileConfig.setExtendedConfiguration(new ExtendedConfiguration());
                    IosProfileUtils.setExtendedConfigDefaultValues(mobileConfig.getExtendedConfiguration());
                    changeCurrentPage("/content/profiles/ios/configs/extendedconfig.xhtml");
                    break;
                case duoScep:
                    // Scep(true) builds the second SCEP variant. onSaveDuoScep later writes its
                    // URL, challenge and key settings.
                    mobileConfig.setDuoScep(new Scep(true));
                    mobileConfig.getDuoScep().setSubject("CN=%_DEVPROP(UDID)_%,OU=%_EMAILADDRESS_%");
                    changeCurrentPage("/content/profiles/ios/configs/duoScep.xhtml");
                    break;
                case googleAccount:
                    tmpGoogleAccount = new GoogleAccount();
                    changeCurrentPage("/content/profiles/ios/configs/googleaccount.xhtml");
                    break;
                case airPrint:
                    tmpAirPrint = new AirPrint();
                    tmpAirPrintEntry = new AirPrintEntry();
                    changeCurrentPage("/content/profiles/ios/configs/airprint.xhtml");
                    break;
                default:
                    break;
            }
        }
        else
        {
            // An empty selection leaves the current page in place and only shows a warning.
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }

    }

    /**
     * Opens an existing payload using smc_param_objectId (PayloadUUID),
     * smc_param_profileConfigType (PayloadType) and smc_param_editMode. Multi-instance payloads
     * are looked up by UUID, and if none matches the page stays. Wi-Fi, VPN, per-app VPN, EAS,
     * restrictions and GoogleAccount editors get a clone that becomes live only on save. Web clip,
     * CalDAV, CardDAV, certificates, single sign-on, filter, IMAP, wallpaper and AirPrint editors
     * work on the live object.
     */
    public void onShowConfig()
    {
        LOGGER.debug("onShowConfig()");

        // The createNew flag is read before the current request parameters are copied in, then
        // re-added as "1", so it is still set after the copy.
        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        if (tmpCreateNew)
        {
            params.addRequestParameter("smc_param_createNew", "1");
        }

        // Marks that save must replace an existing payload by PayloadUUID rather than add a new
        // one.
        modifyPayload = true;

        String uuid = params.getAsStringParam("smc_param_objectId");

        editMode = params.getParamAsBoolean("smc_param_editMode");

        String tmpConfigType = params.getAsStringParam("smc_param_profileConfigType");
        // Keys are iOS payload type identifiers. A type not listed here leaves the current page as
        // it is.
        switch (tmpConfigType)
        {
            case "com.apple.proxy.http.global":
                initGlobalProxy();
                changeCurrentPage("/content/profiles/ios/configs/globalproxy.xhtml");
                break;
            case "com.apple.wifi.managed":
                for (Wifi wifi : mobileConfig.getWifis())
                {
                    if (wifi.getPayloadUUID().equals(uuid))
                    {
                        // Edits go to a clone, and onSaveWifi swaps it into the list by
                        // PayloadUUID.
                        tmpWifi = wifi.getClone();
                        initWifiSelectables();
                        prepareWifiForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/wifi.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.vpn.managed":
                for (Vpn vpn : mobileConfig.getVpns())
                {
                    if (vpn.getPayloadUUID().equals(uuid))
                    {
                        // initVpn resets the shared VPN form fields first, and prepareVpnForEdit
                        // then fills them from the cloned payload.
                        initVpn();
                        tmpVpn = vpn.getClone();
                        prepareVpnForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/vpn.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.vpn.managed.applayer":
                for (PerAppVpn perAppVpn : mobileConfig.getPerAppVpns())
                {
                    if (perAppVpn.getPayloadUUID().equals(uuid))
                    {
                        initPerAppVpn();
                        tmpPerAppVpn = perAppVpn.getClone();
                        preparePerAppVpnForEdit();
                        // The connection name lives in its own bean field so the "---" check in
                        // onSavePerAppVpn can run before it is copied back.
                        userDefinedName = tmpPerAppVpn.getUserDefinedName();
                        changeCurrentPage("/content/profiles/ios/configs/perappvpn.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.networkusagerules":
                initNetworkUsageRules();
                changeCurrentPage("/content/profiles/ios/configs/networkUsageRules.xhtml");
                break;
            case "com.apple.applicationaccess":
                // Restrictions are edited on a clone with the non-new defaults added.
                // initRestrictions then reads the clone's bundle ID arrays to choose the list
                // type.
                tmpRestrictions = mobileConfig.getRestrictions().getClone();
                IosProfileUtils.setRestrictionsDefaultValues(tmpRestrictions, false);
                initRestrictions();
                changeCurrentPage("/content/profiles/ios/configs/restrictions.xhtml");
                break;
            case "com.apple.mobiledevice.passwordpolicy":
                initCode();
                changeCurrentPage("/content/profiles/ios/configs/code.xhtml");
                break;
            case "com.apple.webClip.managed":
                for (Webclip webclip : mobileConfig.getWebclips())
                {
                    if (webclip.getPayloadUUID().equals(uuid))
                    {
                        // The live web clip object is edited directly, so changes show before
                        // save. The icon is copied out separately for upload and display.
                        tmpWebclip = webclip;
                        tmpWebclipIcon = tmpWebclip.getIcon();
                        changeCurrentPage("/content/profiles/ios/configs/webclip.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.carddav.account":
                for (CardDAV cardDAV : mobileConfig.getCardDAVs())
                {
                    if (cardDAV.getPayloadUUID().equals(uuid))
                    {
                        tmpCardDAV = cardDAV;
                        prepareCardDAVForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/cardDav.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.caldav.account":
                for (CalDAV calDAV : mobileConfig.getCalDAVs())
                {
                    if (calDAV.getPayloadUUID().equals(uuid))
                    {
                        tmpCalDAV = calDAV;
                        prepareCalDAVForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/calDav.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.app.lock":
                initAppLock();
                changeCurrentPage("/content/profiles/ios/configs/applock.xhtml");
                break;
            case "com.apple.eas.account":
                for (EasAccount eas : mobileConfig.getEasAccounts())
                {
                    if (eas.getPayloadUUID().equals(uuid))
                    {
                        tmpEasAccount = eas.getClone();
                        initEasSelectables();
                        prepareEasAccountForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/eas.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.domains":
                initManagedDomains();
                changeCurrentPage("/content/profiles/ios/configs/manageddomains.xhtml");
                break;
            case "com.apple.security.root":
                for (RootCertificate rootCertificate : mobileConfig.getRootCertificates())
                {
                    if (rootCertificate.getPayloadUUID().equals(uuid))
                    {
                        tmpRootCertificate = rootCertificate;
                        prepareRootCertificateEdit();
                        changeCurrentPage("/content/profiles/ios/configs/rootcert.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.security.pkcs12":
                for (Pkcs12Certificate clientCertificate : mobileConfig.getPkcs12Certificates())
                {
                    if (clientCertificate.getPayloadUUID().equals(uuid))
                    {
                        tmpPkcs12Certificate = clientCertificate;
                        prepareClientCertificateEdit();
                        changeCurrentPage("/content/profiles/ios/configs/clientcert.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.sso":
                for (SingleSignOn singleSignOn : mobileConfig.getSingleSignOns())
                {
                    if (singleSignOn.getPayloadUUID().equals(uuid))
                    {
                        initSingleSignOn();
                        tmpSingleSignOn = singleSignOn;
                        prepareSingleSignOnForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/singlesignon.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.webcontent-filter":
                for (WebContentFilter webcontentFilter : mobileConfig.getWebContentFilters())
                {
                    if (webcontentFilter.getPayloadUUID().equals(uuid))
                    {
                        initWebcontentFilter();
                        tmpWebcontentFilter = webcontentFilter;
                        prepareWebcontentFilterEdit();
                        // prepareWebcontentFilterEdit sets the type from which list the payload
                        // carries. Blacklist and whitelisted bookmarks get their own pages, and
                        // anything else opens the plugin page.
                        if (webcontentFilterType.equals("blacklist"))
                        {
                            changeCurrentPage("/content/profiles/ios/configs/webcontentfilterblacklist.xhtml");
                        }
                        else if (webcontentFilterType.equals("whitelistedbookmarks"))
                        {
                            changeCurrentPage("/content/profiles/ios/configs/webcontentfilterwhitelistedbookmarks.xhtml");
                        }
                        else
                        {
                            changeCurrentPage("/content/profiles/ios/configs/webcontentfilterplugin.xhtml");
                        }
                        break;
                    }
                }
                break;
            case "com.apple.mail.managed":
                for (IMAP imap : mobileConfig.getIMAPs())
                {
                    if (imap.getPayloadUUID().equals(uuid))
                    {
                        tmpIMAP = imap;
                        initIMAPSelectables();
                        prepareIMAPForEdit();
                        changeCurrentPage("/content/profiles/ios/configs/imap.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.security.scep":
                // Both SCEP payloads share one PayloadType. The second one is recognised by its
                // PayloadUUID, and any other UUID opens the main SCEP editor.
                if (mobileConfig.getDuoScep() != null && uuid.equals(mobileConfig.getDuoScep().getPayloadUUID()))
                {
                    changeCurrentPage("/content/profiles/ios/configs/duoScep.xhtml");
                }
                else
                {
                    initScep();
                    changeCurrentPage("/content/profiles/ios/configs/scep.xhtml");
                }
                break;
            case "com.apple.apn.managed":
                initApn();
                changeCurrentPage("/content/profiles/ios/configs/apn.xhtml");
                break;
            case "com.apple.cellular":
                initCellular();
                changeCurrentPage("/content/profiles/ios/configs/cellular.xhtml");
                break;
            case "com.dalvavio.extendedconfig":
                changeCurrentPage("/content/profiles/ios/configs/extendedconfig.xhtml");
                break;
            case "com.apple.wallpaper.managed":
                // The wallpaper editor holds the live payload. onSaveWallpaper replaces it with a
                // freshly built Wallpaper.
                tmpWallpaper = mobileConfig.getWallpaper();
                changeCurrentPage("/content/profiles/ios/configs/wallpaper.xhtml");
                break;
            case "com.apple.google-oauth":
                for (GoogleAccount ga : mobileConfig.getGoogleAccounts())
                {
                    if (ga.getPayloadUUID().equals(uuid))
                    {
                        tmpGoogleAccount = ga.getClone();
                        changeCurrentPage("/content/profiles/ios/configs/googleaccount.xhtml");
                        break;
                    }
                }
                break;
            case "com.apple.airprint":
                // AirPrint is edited through the live payload object.
                tmpAirPrint = mobileConfig.getAirPrint();
                changeCurrentPage("/content/profiles/ios/configs/airprint.xhtml");
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------------------
    /**
     * Removes the configuration given by the request parameters for config type
     * and object uuid.
     */
    public void onDeleteConfig() {

        LOGGER.debug("onDeleteConfig()");

        // The request parameters of the delete link are copied in first, because the UUID and type
        // are read from them.
        params.copyRequestParameters(
                FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String uuid = params.getAsStringParam(
                "smc_param_objectId");
        String tmpConfigType = params.getAsStringParam(
                "smc_param_profileConfigType");

        switch (tmpConfigType) {

            case "com.apple.apn.managed":

                // Single-instance payloads are removed simply by nulling their slot on
                // mobileConfig.
                mobileConfig.setApn(null);

                break;

            case "com.apple.app.lock":

                mobileConfig.setAppLock(null);

                break;

            case "com.apple.caldav.account":
                // Index search: the counter stops at the first payload whose UUID matches, and the
                // list element at that index is removed. The same pattern is used for each
                // multi-instance type below.
                int calDAVToRemove = 0;

                for (CalDAV calDav : mobileConfig.getCalDAVs()) {
                    if (calDav.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    calDAVToRemove++;
                }

                mobileConfig.removeCalDAV(mobileConfig.getCalDAVs()
                        .get(calDAVToRemove));

                break;
            case "com.apple.carddav.account":

                int cardDAVToRemove = 0;

                for (CardDAV cardDav : mobileConfig.getCardDAVs()) {
                    if (cardDav.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    cardDAVToRemove++;
                }

                mobileConfig.removeCardDAV(mobileConfig.getCardDAVs()
                        .get(cardDAVToRemove));

                break;

            case "com.apple.cellular":

                mobileConfig.setCellular(null);

                break;

            case "com.apple.eas.account":

                int easToRemove = 0;

                for (EasAccount eas : mobileConfig.getEasAccounts()) {
                    if (eas.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    easToRemove++;
                }

                mobileConfig.removeEasAccount(mobileConfig.getEasAccounts()
                        .get(easToRemove));

                break;

            case "com.dalvavio.extendedconfig":

                mobileConfig.setExtendedConfiguration(null);

                break;

            case "com.apple.mail.managed":

                int imapToRemove = 0;

                for (IMAP imap : mobileConfig.getIMAPs()) {
                    if (imap.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    imapToRemove++;
                }

                mobileConfig.removeIMAP(mobileConfig.getIMAPs()
                        .get(imapToRemove));

                break;

            case "com.apple.proxy.http.global":

                mobileConfig.setProfileGlobalProxy(null);

                break;

            case "com.apple.domains":

                mobileConfig.setManagedDomains(null);

                break;

            case "com.apple.networkusagerules":

                // Removing the network usage payload also drops the profile property that maps
                // rule positions to app group IDs.
                profile.removeProperty("AppReputationIdIosNetworkUsageRules");
                mobileConfig.setNetworkUsageRules(null);
                break;

            case "com.apple.mobiledevice.passwordpolicy":

                mobileConfig.setPasswordPolicy(null);

                break;

            case "com.apple.vpn.managed.applayer":

                int perAppVpnToRemove = 0;

                for (PerAppVpn perAppVpn : mobileConfig.getPerAppVpns()) {
                    if (perAppVpn.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    perAppVpnToRemove++;
                }

                mobileConfig.removePerAppVpn(mobileConfig.getPerAppVpns()
                        .get(perAppVpnToRemove));

                break;

            case "com.apple.security.pkcs12":

                int clientCertificateToRemove = 0;

                for (Pkcs12Certificate pkcs12Certificate : mobileConfig.getPkcs12Certificates()) {

                    // Unlike the other list cases, a client certificate is kept while another
                    // payload still references its PayloadUUID. In that case the method reports an
                    // error and returns before anything is removed.
                    if (!pkcs12Certificate.getPayloadUUID()
                            .equals(uuid)) {
                        clientCertificateToRemove++;
                        continue;
                    }

                    // configuration is removed so remove from selection lists as well...
                    SelectItem removeItem = null;

                    // Finds the select item for this certificate so it can leave the picker once
                    // the reference check passes.
                    for (SelectItem item : profileClientCertificates) {
                        if (item.getValue()
                                .equals(pkcs12Certificate.getPayloadUUID())) {
                            removeItem = item;
                        }
                    }

                    // abort if the certificate is still referenced by another payload
                    if (IosProfileUtils.isPayloadCertificateUUIDReferenced(mobileConfig,
                            pkcs12Certificate.getPayloadUUID())) {
                        
                        Utilities.addGlobalMessageToContext(
                                "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload",
                                FacesMessage.SEVERITY_ERROR);

                        return;
                    }

                    if (removeItem != null) {
                        profileClientCertificates.remove(removeItem);
                    }

                    break;
                }

                mobileConfig.removePkcs12Certificate(mobileConfig.getPkcs12Certificates()
                        .get(clientCertificateToRemove));

                // rebuild lists
                profileClientCertificates = new ArrayList<>();
                profileRootCertificates = new ArrayList<>();
                IosProfileUtils.setUpCertificateLists(mobileConfig, profileClientCertificates,
                        profileRootCertificates);

                break;

            case "com.apple.applicationaccess":
                // Deleting restrictions also forgets the linked app group, both on the profile and
                // in the bean.
                profile.removeProperty("AppReputationIdIosRestrictionsBlackWhiteList");
                restrictionsWhiteOrBlackListAppReputation = null;
                restrictionsWhiteOrBlackListAppReputationSelected = null;
                mobileConfig.setRestrictions(null);

                break;

            case "com.apple.security.root":

                // Root certificates follow the same guarded removal as client certificates: a
                // certificate still referenced by another payload stays and an error is shown.
                int rootCertificateToRemove = 0;

                for (RootCertificate rootCertificate : mobileConfig.getRootCertificates()) {

                    if (!rootCertificate.getPayloadUUID()
                            .equals(uuid)) {
                        rootCertificateToRemove++;
                        continue;
                    }

                    // configuration is removed so remove from selection lists as well...
                    SelectItem removeItem = null;

                    for (SelectItem item : profileRootCertificates) {
                        if (item.getValue()
                                .equals(rootCertificate.getPayloadUUID())) {
                            removeItem = item;
                        }
                    }

                    // abort if the certificate is still referenced by another payload
                    if (IosProfileUtils.isPayloadCertificateUUIDReferenced(mobileConfig,
                            rootCertificate.getPayloadUUID())) {
                        
                        Utilities.addGlobalMessageToContext(
                                "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload",
                                FacesMessage.SEVERITY_ERROR);

                        return;
                    }

                    if (removeItem != null) {
                        profileRootCertificates.remove(removeItem);
                    }

                    break;
                }

                mobileConfig.removeRootCertificate(mobileConfig.getRootCertificates()
                        .get(rootCertificateToRemove));

                // rebuild lists
                profileClientCertificates = new ArrayList<>();
                profileRootCertificates = new ArrayList<>();
                IosProfileUtils.setUpCertificateLists(mobileConfig, profileClientCertificates,
                        profileRootCertificates);

                break;

            case "com.apple.security.scep":
                if (mobileConfig.getDuoScep() != null && uuid.equals(mobileConfig.getDuoScep()
                        .getPayloadUUID())) {
                    // The second SCEP payload is removed on its own and never appears in the
                    // client certificate picker, so nothing else needs cleaning up.
                    mobileConfig.setDuoScep(null);
                    break;
                }
                // configuration is removed so remove from selection lists as well...
                SelectItem removeItemScep = null;

                // onSaveScep lists the main SCEP payload as a client certificate option, so that
                // entry is taken out of the picker here.
                for (SelectItem item : profileClientCertificates) {
                    if (item.getValue()
                            .equals(mobileConfig.getScep()
                                    .getPayloadUUID())) {
                        removeItemScep = item;
                    }
                }

                if (removeItemScep != null) {
                    profileClientCertificates.remove(removeItemScep);
                }

                // reference check; its result is not used here
                IosProfileUtils.isPayloadCertificateUUIDReferenced(mobileConfig,
                        mobileConfig.getScep()
                                .getPayloadUUID());

                mobileConfig.setScep(null);

                break;

            case "com.apple.sso":

                int singleSignOnToRemove = 0;

                for (SingleSignOn singleSignOn : mobileConfig.getSingleSignOns()) {
                    if (singleSignOn.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    singleSignOnToRemove++;
                }

                mobileConfig.removeSingleSignOn(mobileConfig.getSingleSignOns()
                        .get(singleSignOnToRemove));

                break;

            case "com.apple.vpn.managed":

                int vpnToRemove = 0;

                for (Vpn vpn : mobileConfig.getVpns()) {
                    if (vpn.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    vpnToRemove++;
                }

                mobileConfig.removeVpn(mobileConfig.getVpns()
                        .get(vpnToRemove));

                break;

            case "com.apple.webClip.managed":

                int webclipToRemove = 0;

                for (Webclip webclip : mobileConfig.getWebclips()) {
                    if (webclip.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    webclipToRemove++;
                }

                mobileConfig.removeWebclip(mobileConfig.getWebclips()
                        .get(webclipToRemove));

                break;

            case "com.apple.webcontent-filter":

                int webcontentFilterToRemove = 0;

                for (WebContentFilter webContentFilter : mobileConfig.getWebContentFilters()) {
                    if (webContentFilter.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    webcontentFilterToRemove++;
                }

                mobileConfig.removeWebContentFilter(mobileConfig.getWebContentFilters()
                        .get(webcontentFilterToRemove));

                break;

            case "com.apple.wifi.managed":

                int wifiToRemove = 0;

                for (Wifi wifi : mobileConfig.getWifis()) {
                    if (wifi.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    wifiToRemove++;
                }

                mobileConfig.removeWifi(mobileConfig.getWifis()
                        .get(wifiToRemove));

                break;

            case "com.apple.wallpaper.managed":

                mobileConfig.setWallpaper(null);

                break;
            case "com.apple.google-oauth":

                int googleAccountToRemove = 0;
                for (GoogleAccount googleAccount : mobileConfig.getGoogleAccounts()) {
                    if (googleAccount.getPayloadUUID()
                            .equals(uuid)) {
                        break;
                    }

                    googleAccountToRemove++;
                }

                mobileConfig.removeGoogleAccount(mobileConfig.getGoogleAccounts()
                        .get(googleAccountToRemove));

                break;
            case "com.apple.airprint":

                mobileConfig.setAirPrint(null);

                break;
            default:
                break;
        }
    }

    /**
     * Uploads a file for the wallpaper
     *
     * @param event
     *            upload event
     */
    public void onUploadWallpaper(FileUploadEvent event) {

        // A missing or empty upload attaches file_size_0 to the upload component and leaves
        // tmpWallpaper unchanged.
        if (event.getFile() == null || event.getFile()
                .getSize() == 0) {
            Utilities.addErrorToComponent("iosProfileForm:iosWallpaperUpload", "file_size_0",
                    "file_size_0", FacesMessage.SEVERITY_ERROR);

            return;
        }

        try {
            // The picture is stored as Base64 text on tmpWallpaper and copied onto a fresh
            // Wallpaper in onSaveWallpaper. An IOException while reading the content is only
            // logged.
            tmpWallpaper.setImage(Base64.encodeBase64String(event.getFile()
                    .getContent()));
        } catch (IOException e) {
            LOGGER.error("Error while encoding image to Base64");
            LOGGER.debug(e);
        }
    }

    /**
     * called to handle a file upload.
     *
     * @param event
     *            file upload event
     */
    public void onUploadFile(FileUploadEvent event) {
        // Handles import of a ready-made profile file. It checks the plist, strips the signature,
        // rejects encrypted profiles, derives the type and identifier, and stores the bytes as an
        // encrypted MdmFile on the profile. Each rejection adds a message and throws
        // ParseException, which the catch below only logs, so settings made before the rejection
        // stay on the profile.
        LOGGER.debug("onUploadFile()");
        uploadedFile = event.getFile();

        if (uploadedFile != null && uploadedFile.getSize() > 0) {
            InputStream in = null;
            // The customer-specific encryption key is generated for this upload only and cleared
            // in the finally block.
            byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(
                    sessionInformation.getCurrentCustomerId());

            try {
                in = uploadedFile.getInputStream();

                byte[] originalProfileData = IOUtils.toByteArray(uploadedFile.getInputStream());

                // Non-plist uploads are rejected before any parsing.
                if (!PListUtils.isValidPlist(originalProfileData)) {
                    Utilities.addGlobalMessageToContext("invalid_ios_profile_invalid",
                            FacesMessage.SEVERITY_ERROR);
                    throw new ParseException("uploaded ios profile has invalid plist format");
                }
                // The signature is stripped for parsing and for storing configuration profiles.
                // Provisioning profiles keep their original signed bytes, as chosen further down.
                byte[] stripedProfileData = SignatureTools.stripSignature(originalProfileData);
                NSDictionary profileDict = (NSDictionary) PropertyListParser.parse(stripedProfileData);
                String profileIdentifier = null;
                // String.valueOf turns a missing key into the text "null", which is why later
                // checks compare against that text.
                String payloadType = String.valueOf(profileDict.get("PayloadType"));

                boolean isEncrypted = false;
                // Two signs mark an encrypted profile: a true IsEncrypted number, or an
                // EncryptedPayloadContent data blob. Either one is enough to reject the upload.
                Object isEncryptedValue = profileDict.get("IsEncrypted");

                if (isEncryptedValue != null && isEncryptedValue instanceof NSNumber) {
                    isEncrypted = ((NSNumber) profileDict.get("IsEncrypted")).boolValue();
                }

                isEncryptedValue = profileDict.get("EncryptedPayloadContent");

                if (isEncryptedValue != null && isEncryptedValue instanceof NSData) {
                    isEncrypted = true;
                }

                if (isEncrypted) {
                    Utilities.addGlobalMessageToContext("invalid_ios_profile_encrypted",
                            FacesMessage.SEVERITY_ERROR);
                    throw new ParseException("uploaded profile is encrypted and therefore unsupported");
                }

                // PayloadType "Configuration" makes it an importedConfiguration identified by its
                // PayloadIdentifier. Anything else is handled as a provisioning profile identified
                // by its UUID key.
                if (payloadType != null && "Configuration".equals(payloadType)) {
                    profileIdentifier = String.valueOf(profileDict.get("PayloadIdentifier"));
                    // Every character outside letters, digits, underscore, dot and hyphen is
                    // replaced by "##", so the text changes exactly when it holds an illegal
                    // character. Example: "com.example.wifi" passes unchanged, while "com example"
                    // becomes "com##example" and is rejected.
                    String tmp = profileIdentifier.replaceAll("[^a-zA-Z0-9_.-]", "##");
                    if (!tmp.equals(profileIdentifier)) {
                        Utilities.addGlobalMessageToContext("invalid_ios_profile_identifier",
                                FacesMessage.SEVERITY_ERROR);
                        throw new ParseException("uploaded profile has identifier with invalid characters. "
                                + "allowed characters: [^a-zA-Z0-9_.-]");
                    }
                    profile.setIosProfileType(IosProfileType.importedConfiguration);

                } else {
                    profileIdentifier = String.valueOf(profileDict.get("UUID"));
                    profile.setIosProfileType(IosProfileType.provisioning);
                }

                // A missing identifier key arrives as the four-letter text "null" and is rejected
                // as no identifier.
                if ("null".equals(profileIdentifier)) { // 'String.valueOf'
                    Utilities.addGlobalMessageToContext("invalid_ios_profile_identifier",
                            FacesMessage.SEVERITY_ERROR);
                    throw new ParseException("uploaded profile has no identifier set");
                }

                profile.setIosProfileIdentifier(profileIdentifier);

                LOGGER.debug("upload file " + uploadedFile.getFileName());

                byte[] profileData = null;

                // Provisioning profiles keep their original signed bytes, and every other import
                // stores the stripped bytes.
                if (IosProfileType.provisioning.equals(profile.getIosProfileType())) {
                    profileData = originalProfileData;
                } else {
                    profileData = stripedProfileData;
                }

                // The chosen bytes are wrapped as an MdmFile with the customer key. The
                // central-backend flag is passed to the storage helper.
                MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(
                        new ByteArrayInputStream(profileData),
                        uploadedFile.getFileName(), uploadedFile.getContentType(), encryptionKey, systemProperties
                                .isCentralBackend());
                profile.setMdmFile(mdmFile);

            } catch (Exception e) {

                LOGGER.error("could not read uploaded file",e);

            } finally {
                CommonUtilities.clearByteArrays(encryptionKey);
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }

            }
        }
    }

    // ############ Action methods #########################
    /**
     * Called when 'add new config' button is clicked.
     */
    public void onAddNewConfig() {
        LOGGER.debug("onAddNewConfig()");

        // Opens the configuration picker page, from which onSelectConfig creates a new payload.
        changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
    }

    /**
     * Called when returning to the overview ui.
     */
    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig()");

        // Leaves the picker without changes and returns to the profile overview.
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // ############ End action methods #########################


    /**
     * Saves a profile to the database. Checks first if the profile name is blank.
     */
    public String onSave() {
        // Validation order: checkSave from the base bean, then a non-blank name, then non-empty
        // content. A blank name attaches an error to the name field of the form that matches the
        // profile type. Returning "" keeps the user on the page, and any other result is a
        // navigation.
        LOGGER.debug("save()");

        if (!checkSave(false)) {
            return "";
        }

        if (StringUtils.isBlank(tmpProfileName)) {

            if (IosProfileType.configuration.equals(profile.getIosProfileType()) || IosProfileType.userConfiguration.equals(profile.getIosProfileType())) {
                Utilities.addErrorToComponent("iosProfileForm:iosProfileName",
                        "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
            } else if (IosProfileType.importedConfiguration.equals(profile.getIosProfileType())
                    || IosProfileType.provisioning.equals(profile.getIosProfileType())) {
                Utilities.addErrorToComponent("iosProfileForm:iosImportProfileName",
                        "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
            }
            if (IosProfileType.dalvavioContainerConfiguration.equals(profile.getIosProfileType())) {
                Utilities.addErrorToComponent("iosProfileFormV3:iosDalvavioContainerProfileName",
                        "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
            }
            if (IosProfileType.smsec.equals(profile.getIosProfileType())) {
                Utilities.addErrorToComponent("iosProfileFormV3:iosSmSecProfileName",
                        "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
            }
            return "";
        }

        profile.setName(tmpProfileName);

        // check whether an MTA works in the MTA account, then set assigned customers
        if (this.sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");
            profile.getAssignedCustomers().clear();
            profile.getAssignedCustomers().add(this.sessionInformation.getCurrentCustomer());
            this.addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);
        }

        // if not a new profile: generate a new version
        if (profile.getManagedObjectId() != null) {
            // Existing profiles get the next version on every save, while new ones keep the "1"
            // set in init.
            profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
        }

        // check if profile is not empty
        if (iosProfileType.equals(IosProfileType.configuration) || iosProfileType.equals(IosProfileType.userConfiguration)) {
            // Configuration-type profiles must contain at least one payload before they can be
            // saved.
            if ((this.mobileConfig == null) || this.mobileConfig.isEmpty()) {
                LOGGER.debug("could not save ios profile, because it is empty");
                Utilities.addGlobalMessageToContext("config_ios_profile_is_empty",
                        FacesMessage.SEVERITY_ERROR);
                return "";
            }

            // The key is cleared in the finally block whether preparing the profile succeeds or
            // throws.
            final byte[] encryptionKey = this.mdmSystemConfiguration
                    .generateCustomerSpecificKey(this.sessionInformation.getCurrentCustomerId());
            try {
                // Hands the model, the profile and the key to ManagedObjectUtils to prepare the
                // profile content for storage. Any exception aborts the save with a message.
                ManagedObjectUtils.prepareIosProfileForSave(this.mobileConfig, profile, encryptionKey,
                        this.systemProperties.isCentralBackend());
            } catch (final Exception e) {
                LOGGER.error(e.getMessage(), e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } finally {
                CommonUtilities.clearByteArrays(encryptionKey);
            }

        } else { // all other profile types need an uploaded file
            // Imported and provisioning profiles need a file from onUploadFile before they can be
            // saved.
            if (profile.getMdmFile() == null) {
                Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
                return "";
            }
        }

        // Certificate expiry dates and per-app VPN data are derived from the model before the
        // profile is persisted.
        ManagedObjectUtils.initProfileCertExpiryDates(profile, this.mobileConfig);
        ManagedObjectUtils.initPerAppVpns(profile, this.mobileConfig);

        this.scepRenewal.setScepRenewalDuration(profile, this.mobileConfig);

        try {
            // After saving, SCEP renewal device properties are adjusted for this profile's
            // identifier when the service decides it is needed.
            this.iosProfileService.save(profile, this.sessionInformation.getLoggedInUserName());
            this.scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getIosProfileIdentifier(),
                    mobileConfig);
        } catch (final NonUniqueException e) {
            // Configuration types report a duplicate name, while imported types report a duplicate
            // name or identifier.
            if (iosProfileType.equals(IosProfileType.configuration) || iosProfileType.equals(IosProfileType.userConfiguration)) {
                Utilities.addGlobalMessageToContext("config_ios_profile_name_alreadyExists",
                        FacesMessage.SEVERITY_ERROR);
            } else {
                Utilities.addGlobalMessageToContext("config_ios_profile_name_identifier_alreadyExists",
                        FacesMessage.SEVERITY_ERROR);
            }
            return "";
        } catch (final ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save ios profile \"" + profile + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            try {
                // Another save got in first. The bean reloads the profile and model from the
                // database, discarding the edits on the page, so a later save starts from current
                // data. It then reports could_not_save.
                profile = this.iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                        profile.getManagedObjectId(), false, false);
                this.mobileConfig = this.iosProfileService.loadMobileConfig(profile);
                if ((this.mobileConfig == null) && (IosProfileType.configuration.equals(this.iosProfileType) || IosProfileType.userConfiguration.equals(this.iosProfileType))) {
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                }
            } catch (final ObjectNotFoundException ex) {
                LOGGER.info(String.format("%s: %s", "ios profile is deleted " + profile, ex.getMessage()));
                LOGGER.debug("Stacktrace of caught error", ex);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                return "/content/index.xhtml?faces-redirect=true";
            } catch (final PersistenceOperationException | NonUniqueException e) {
                LOGGER.error("could not find ios profile with id " + profile.getManagedObjectId() + " - database error",
                        e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "/content/index.xhtml?faces-redirect=true";
            }
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (final PersistenceOperationException e) {
            LOGGER.error("could not save ios profile with id " + profile.getManagedObjectId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "/content/index.xhtml?faces-redirect=true";
        }
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        // The update offer appears only outside the multi-tenant account, for profiles that
        // existed when the page opened and whose checksum changed, and only if some devices hold
        // the profile. Imported configurations get one dialog. Others get the plain dialog when
        // the model has no EAS accounts and the EAS-specific one otherwise.
        if (!this.sessionInformation.isMtaWorkingInMtaAccount() && (this.oldProfileChecksum != null)
                && !this.oldProfileChecksum.equals(profile.getChecksum())) {
            this.devicesForProfileUpdate = this.iosProfileService.getListOfIDevicesForManagedObject(profile);

            if (CollectionUtils.isNotEmpty(this.devicesForProfileUpdate)) {
                if (IosProfileType.importedConfiguration.equals(this.profile.getIosProfileType())) {
                    this.showAutomaticImportedProfileUpdateDialog = true;
                } else {
                    if ((this.mobileConfig != null) && this.mobileConfig.getEasAccounts().isEmpty()) {
                        this.showAutomaticProfileUpdateDialog = true;
                    } else {
                        this.showAutomaticProfileUpdateForEasDialog = true;
                    }
                }
                // Returning "" keeps the page open so the update dialog can show.
                return "";
            }
        }
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    public String onConfirmUpdateProfilesOndevices() {
        LOGGER.debug("onConfirmUpdateProfilesOndevices()");
        // Clears all three dialog flags and schedules installation of this profile on the
        // collected devices, starting now.
        this.showAutomaticProfileUpdateDialog = false;
        this.showAutomaticProfileUpdateForEasDialog = false;
        this.showAutomaticImportedProfileUpdateDialog = false;
        this.installProfileWizard.installProfileForDevices(this.devicesForProfileUpdate,
                this.profile.getManagedObjectId(), new Date());
        Utilities.addGlobalMessageToContext("general_tasks_created", FacesMessage.SEVERITY_INFO);
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    public String onCancelUpdateProfilesOndevicesDialog() {
        LOGGER.debug("onCancelUpdateProfilesOndevicesDialog()");
        // Declining the update only hides the dialogs. The saved profile stays saved.
        this.showAutomaticProfileUpdateDialog = false;
        this.showAutomaticProfileUpdateForEasDialog = false;
        this.showAutomaticImportedProfileUpdateDialog = false;
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    public String onDuplicateProfile() {
        LOGGER.debug("onDuplicateProfile()");

        // Returns the list page in every case except a failed checkDuplicateProfile. Duplicate and
        // other errors only add a message.
        if (!checkDuplicateProfile(false)) {
            return "";
        }
        try {
            final IosProfile copied = this.iosProfileService.duplicate(profile);
            Utilities.addGlobalMessageToContext("profile_duplicated", new String[]{copied.getName()},
                    FacesMessage.SEVERITY_INFO);
        } catch (final NonUniqueException e) {
            LOGGER.error("Profile could not be saved. A profile with this name and version already exists.");
            Utilities.addGlobalMessageToContext("config_ios_profile_name_alreadyExists",
                    FacesMessage.SEVERITY_ERROR);
        } catch (final Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + profile + ": " + e.getMessage());
        }
        return "/content/profiles/ios/listProfiles.xhtml";
    }

    public void onSaveCode() {
        LOGGER.debug("onSaveCode()");

        // Normalises the passcode policy. A false RequireAlphanumeric is stored as null. Each
        // numeric field is parsed with getIntegerOrNull and kept only when in range, otherwise
        // null, so unset values are left out rather than written as 0. MaxGracePeriod accepts 0
        // and the other fields need more than 0. Example: MaxFailedAttempts "0" becomes null, but
        // MaxGracePeriod "0" stays 0.
        if (!this.mobileConfig.getPasswordPolicy().getRequireAlphanumeric()) {
            this.mobileConfig.getPasswordPolicy().setRequireAlphanumeric(null);
        }
        Integer tmpInt = IosProfileUtils
                .getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMaxFailedAttempts()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMaxFailedAttempts(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMaxFailedAttempts(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMaxGracePeriod()));
        if ((tmpInt != null) && (tmpInt >= 0)) {
            this.mobileConfig.getPasswordPolicy().setMaxGracePeriod(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMaxGracePeriod(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMaxInactivity()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMaxInactivity(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMaxInactivity(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMaxPinAgeInDays()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMaxPinAgeInDays(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMaxPinAgeInDays(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMinComplexChars()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMinComplexChars(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMinComplexChars(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getMinLength()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setMinLength(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setMinLength(null);
        }
        tmpInt = IosProfileUtils.getIntegerOrNull((this.mobileConfig.getPasswordPolicy().getPinHistory()));
        if ((tmpInt != null) && (tmpInt > 0)) {
            this.mobileConfig.getPasswordPolicy().setPinHistory(tmpInt);
        } else {
            this.mobileConfig.getPasswordPolicy().setPinHistory(null);
        }

        IosProfileUtils.setDescriptionForPasswordPolicy(this.mobileConfig.getPasswordPolicy());
        this.changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveVpn() {
        // Turns the shared VPN form state into tmpVpn. Each vpnType branch checks that a
        // certificate is chosen when certificate authentication is selected, then clears the
        // fields of the other family (IPSec or plugin), so switching type leaves no stale values.
        // Proxy fields are reset, then refilled for the chosen mode. Finally tmpVpn replaces the
        // payload with the same PayloadUUID or is added.
        LOGGER.debug("onSaveVpn()");

        // first store global values
        if (ipV4OverridePrimary) {
            // The payload stores this checkbox as the integer 1 or 0.
            tmpVpn.setIpV4OverridePrimary(1);
        } else {
            tmpVpn.setIpV4OverridePrimary(0);
        }

        // The form's provider type is copied first. The IPSec branch clears it again, and the
        // plain subtype of the first vendor pair overrides it.
        tmpVpn.setVpnProviderType(vpnProviderType);

        // check which vpn type has been choosen
        // Cisco Anyconnect with or wihout Apple plugin
        if ("com.cisco.anyconnect.applevpn.plugin".equals(vpnType) || "com.cisco.anyconnect".equals(vpnType)) {
            // check if a valid cert is chosen if
            // using cert auth in vpn config
            if ("Certificate".equals(tmpVpn.getVpnAuthenticationMethod()) && tmpVpn.getVpnPayloadCertificateUUID() == null) {
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // Plugin VPNs carry no IPSec settings, so every IPSec field is cleared before the
            // plugin fields are written.
            tmpVpn.setIpSecOnDemandEnabled(null);
            tmpVpn.setIpSecAuthenticationMethod(null);
            tmpVpn.setIpSecPayloadCertificateUUID(null);
            tmpVpn.setIpSecLocalIdentifierType(null);
            tmpVpn.setIpSecLocalIdentifier(null);
            tmpVpn.setIpSecRemoteAddress(null);
            tmpVpn.setIpSecXAuthEnabled(null);
            tmpVpn.setIpSecXAuthName(null);
            tmpVpn.setIpSecXAuthPasswordEncryption(null);
            tmpVpn.setVpnType("VPN");

            try {
                // The shared-secret setter declares IOException, and a failure here is only
                // logged.
                tmpVpn.setIpSecSharedSecret(null);
            } catch (IOException e) {
                LOGGER.warn("could not reset VPN password", e);
            }
            tmpVpn.setIpSecPromptForVpnPin(null);
            tmpVpn.setVpnSubType(vpnType);
            tmpVpn.setVpnType("VPN");
            // This branch stores an empty string for VpnAuthPasswordEncryption, whereas the other
            // plugin branches store null.
            tmpVpn.setVpnAuthPasswordEncryption("");
            tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

            // normal cisco anyconnect uses a packet tunnel provider
            if ("com.cisco.anyconnect".equals(vpnType)) {
                tmpVpn.setVpnProviderType("packet-tunnel");
            }

        } else if ("com.f5.F5-Edge-Client.vpnplugin".equals(vpnType)) {
            // F5 IOS VPN

            if ("Certificate".equals(tmpVpn.getVpnAuthenticationMethod()) && tmpVpn.getVpnPayloadCertificateUUID() == null) {
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            }
            tmpVpn.setIpSecOnDemandEnabled(null);
            tmpVpn.setIpSecAuthenticationMethod(null);
            tmpVpn.setIpSecPayloadCertificateUUID(null);
            tmpVpn.setIpSecLocalIdentifierType(null);
            tmpVpn.setIpSecLocalIdentifier(null);
            tmpVpn.setIpSecRemoteAddress(null);
            tmpVpn.setIpSecXAuthEnabled(null);
            tmpVpn.setIpSecXAuthName(null);
            tmpVpn.setIpSecXAuthPasswordEncryption(null);
            // Same shape as the branch above, with a fixed subtype, and VendorConfigGroup cleared
            // as well.
            tmpVpn.setVpnSubType("com.f5.F5-Edge-Client.vpnplugin");
            tmpVpn.setVpnType("VPN");
            tmpVpn.setVpnAuthPasswordEncryption(null);
            tmpVpn.setVendorConfigGroup(null);
            tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

        } else if ("com.checkpoint.CheckPoint-VPN.vpnplugin".equals(vpnType)) {
            // Check Point VPN
            if ("Certificate".equals(tmpVpn.getVpnAuthenticationMethod()) && tmpVpn.getVpnPayloadCertificateUUID() == null) {
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            }
            tmpVpn.setIpSecOnDemandEnabled(null);
            tmpVpn.setIpSecAuthenticationMethod(null);
            tmpVpn.setIpSecPayloadCertificateUUID(null);
            tmpVpn.setIpSecLocalIdentifierType(null);
            tmpVpn.setIpSecLocalIdentifier(null);
            tmpVpn.setIpSecRemoteAddress(null);
            tmpVpn.setIpSecXAuthEnabled(null);
            tmpVpn.setIpSecXAuthName(null);
            tmpVpn.setIpSecXAuthPasswordEncryption(null);
            tmpVpn.setVpnSubType("com.checkpoint.CheckPoint-VPN.vpnplugin");
            tmpVpn.setVpnType("VPN");
            tmpVpn.setVpnAuthPasswordEncryption(null);
            tmpVpn.setVendorConfigGroup(null);
            tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

        } else if ("IPSec".equals(vpnType)) {
            // IPSec vpn
            if ("1".equals(vpnDeviceAuthentication) && tmpVpn.getIpSecPayloadCertificateUUID() == null) {
                // Certificate machine authentication ("1") requires an IPSec certificate payload
                // to be chosen.
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // The generic VPN auth fields are cleared here.
            tmpVpn.setVpnAuthenticationMethod(null);
            tmpVpn.setVpnAuthPassword(null);
            tmpVpn.setVpnPayloadCertificateUUID(null);
            tmpVpn.setVendorConfigGroup(null);
            tmpVpn.setVpnSubType(null);
            tmpVpn.setVpnAuthPasswordEncryption(null);
            tmpVpn.setVpnProviderType(null);
            // The generic plugin fields were cleared just above, and the type is now set to IPSec.
            tmpVpn.setVpnType("IPSec");

            // shared secret was choosen
            if (vpnDeviceAuthentication != null && "0".equals(vpnDeviceAuthentication)) {
                // IPSec section
                tmpVpn.setIpSecOnDemandEnabled(-1);
                // Shared secret writes OnDemandEnabled -1 and LocalIdentifierType "KeyID".
                // Certificate authentication below writes 0 and clears the local identifier.
                tmpVpn.setIpSecAuthenticationMethod("SharedSecret");
                tmpVpn.setIpSecPayloadCertificateUUID(null);
                tmpVpn.setIpSecLocalIdentifierType("KeyID");
                // use hybrid method if chosen
                if (vpnUseHybridAuthentication) {
                    // Example: group "sales" is stored as "sales[hybrid]". prepareVpnForEdit
                    // strips the marker and ticks the hybrid box again.
                    tmpVpn.setIpSecLocalIdentifier(tmpVpn.getIpSecLocalIdentifier() + "[hybrid]");
                }
            }

            // digital certificate was choosen
            if (vpnDeviceAuthentication != null && "1".equals(vpnDeviceAuthentication)) {
                // IPSec section
                // if the vpnSharedSecret is not there, we use the payload
                // certifcate UUID and the corresponding identifier
                try {
                    tmpVpn.setIpSecSharedSecret(null);
                } catch (IOException e) {
                    LOGGER.warn("could not set encode VPN password", e);
                }
                tmpVpn.setIpSecOnDemandEnabled(0);
                tmpVpn.setIpSecAuthenticationMethod("Certificate");
                tmpVpn.setIpSecLocalIdentifierType(null);
                tmpVpn.setIpSecLocalIdentifier(null);
            }
            // The form edits the generic remote address and account name. For IPSec they move into
            // the IPSec fields and the generic ones are cleared, and prepareVpnForEdit copies them
            // back for editing.
            tmpVpn.setIpSecXAuthEnabled(1);
            tmpVpn.setIpSecRemoteAddress(tmpVpn.getVpnRemoteAddress());
            tmpVpn.setVpnRemoteAddress(null);
            tmpVpn.setIpSecXAuthName(tmpVpn.getVpnAuthName());
            tmpVpn.setVpnAuthName(null);

            if (vpnRequestKey) {
                // Requesting the key at connect time is stored as XAuthPasswordEncryption
                // "Prompt".
                tmpVpn.setIpSecXAuthPasswordEncryption("Prompt");
            } else {
                tmpVpn.setIpSecXAuthPasswordEncryption(null);
            }

            tmpVpn.setPayloadDescription("Configures VPN settings, including authentication.");

        } else if ("vpn_custom_ssl".equals(vpnType)) {
            // user selected to use a plugin for any SSL VPN
            // check if we have a certificate chosen if needed
            if ("Certificate".equals(tmpVpn.getVpnAuthenticationMethod()) && tmpVpn.getVpnPayloadCertificateUUID() == null) {
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            }

            tmpVpn.setIpSecOnDemandEnabled(null);
            tmpVpn.setIpSecAuthenticationMethod(null);
            tmpVpn.setIpSecPayloadCertificateUUID(null);
            tmpVpn.setIpSecLocalIdentifierType(null);
            tmpVpn.setIpSecLocalIdentifier(null);
            tmpVpn.setIpSecRemoteAddress(null);
            tmpVpn.setIpSecXAuthEnabled(null);
            tmpVpn.setIpSecXAuthName(null);
            tmpVpn.setIpSecXAuthPasswordEncryption(null);
            // The custom SSL type has no vendor group. Its settings travel as the key/value map
            // built below.
            tmpVpn.setVendorConfigGroup(null);

            tmpVpn.setVpnSubType(vpnIdentifier);
            tmpVpn.setVpnType("VPN");
            tmpVpn.setVpnAuthPasswordEncryption(null);

            // convert list to map
            Map<String, String> customDataMap = new HashMap<>();
            // Converts the sorted key/value rows into the payload map. A repeated key would keep
            // its last value.
            for (VpnCustomSSLData data : vpnCustomSSLData) {
                customDataMap.put(data.getKey(), data.getValue());
            }
            tmpVpn.setVendorConfigCustomParams(customDataMap);
            tmpVpn.setPayloadDescription("Configures VPN settings (custom SSL), including authentication.");
        }

        // reset vpn proxy data
        tmpVpn.setProxiesProxyAutoConfigEnable(-1);
        tmpVpn.setProxiesProxyAutoConfigURLString(null);
        tmpVpn.setProxiesHttpEnable(-1);
        tmpVpn.setProxiesHttpsEnable(-1);
        tmpVpn.setProxiesHttpProxy(null);
        tmpVpn.setProxiesHttpsProxy(null);
        tmpVpn.setProxiesHttpPort(-1);
        tmpVpn.setProxiesHttpsPort(-1);
        tmpVpn.setProxiesHttpProxyPassword(null);
        tmpVpn.setProxiesHttpProxyUsername(null);

        // check whether proxy is used and set tmpVpnConfig values accordingly
        if ("Manual".equals(vpnProxy)) {
            // proxy type manual
            tmpVpn.setProxiesHttpEnable(1);
            // Manual mode uses one server for both HTTP and HTTPS.
            tmpVpn.setProxiesHttpsEnable(1);
            tmpVpn.setProxiesHttpProxy(vpnProxyServer);
            tmpVpn.setProxiesHttpsProxy(vpnProxyServer);

            if (StringUtils.isNotEmpty(vpnProxyPort)) {
                // Throws NumberFormatException for a non-numeric port. By then the VPN
                // type fields are already written to tmpVpn and the payload is not yet stored. One
                // value feeds both the HTTP and HTTPS ports.
                tmpVpn.setProxiesHttpPort(Integer.parseInt(vpnProxyPort));
                tmpVpn.setProxiesHttpsPort(Integer.parseInt(vpnProxyPort));
            }

            tmpVpn.setProxiesHttpProxyPassword(vpnProxyPassword);
            tmpVpn.setProxiesHttpProxyUsername(vpnProxyUsername);
        } else if ("Auto".equals(vpnProxy)) {
            // proxy type auto
            tmpVpn.setProxiesProxyAutoConfigEnable(1);
            tmpVpn.setProxiesProxyAutoConfigURLString(vpnProxyServerURL);
        }

        // lookup the list of vpn payloads
        if (modifyPayload) {
            // If no payload in the list has the edited UUID, nothing is replaced and nothing is
            // added.
            List<Vpn> vpnList = mobileConfig.getVpns();
            for (int i = 0; i < vpnList.size(); i++) {
                if (vpnList.get(i).getPayloadUUID().equals(tmpVpn.getPayloadUUID())) {
                    // this is the vpn we are searching for
                    vpnList.set(i, tmpVpn);
                    break;
                }
            }
        } else {
            // add payload
            mobileConfig.addVpn(tmpVpn);
        }

        // The payload description is refreshed, loadPayloads rebuilds the overview, and the VPN
        // password is checked against the authentication method.
        IosProfileUtils.setDescriptionForVpnConfig(tmpVpn);

        // recreate mobileConfig data
        mobileConfig.loadPayloads();
        // we have to check if we need to persist the
        // vpnAuthenticationPin
        IosProfileUtils.checkVpnPassword(tmpVpn, tmpVpn.getVpnAuthenticationMethod());

        // and now return to the main page
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSavePerAppVpn() {
        // Per-app variant of onSaveVpn. It adds a VpnUUID on first save, requires a connection
        // name other than "---", and has no IPSec branch, so with vpnType "IPSec" only the proxy
        // and domain fields are written. Each domain text area is cleaned, written back to the
        // form, split on newlines and stored as an array, or as null when empty.
        LOGGER.debug("onSavePerAppVpn()");

        // first create a new per app vpn uuid, if necessary
        if (tmpPerAppVpn.getVpnUUID() == null) {
            // Existing VpnUUIDs are kept, so the app references checked by
            // isPerAppVpnReferencedByApp stay valid across edits.
            tmpPerAppVpn.setVpnUUID(UUID.randomUUID().toString().toUpperCase());
        }

        // then user defined name (or connection name) is required
        if ("---".equals(userDefinedName)) {
            // we have a problem the user has to use another name for
            // its vpn configuration
            Utilities.addErrorToComponent("iosProfileForm:iosProfilePerAppVpnVpnUserDefinedName",
                    "config_appleiphone_editConfiguration_vpn_connectionName_equalsNothingSelected", FacesMessage.SEVERITY_ERROR);
            // An invalid connection name stops the save before any payload field changes.
            return;
        } else {
            // set it in tmpPerAppVpn
            tmpPerAppVpn.setUserDefinedName(userDefinedName);
        }

        // first store global values
        if (ipV4OverridePrimary) {
            // Same 1/0 encoding as the device-wide VPN.
            tmpPerAppVpn.setIpV4OverridePrimary(1);
        } else {
            tmpPerAppVpn.setIpV4OverridePrimary(0);
        }

        // check which vpn type has been choosen
        // Cisco Anyconnect with or wihout Apple plugin
        if ("com.cisco.anyconnect.applevpn.plugin".equals(vpnType) || "com.cisco.anyconnect".equals(vpnType)) {
            // check if a valid cert is chosen if
            // using cert auth in vpn config
            if (isVpnPayloadCertificateUUIDInvalid()) {
                // Certificate authentication without a chosen certificate stops the save with a
                // message.
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            }

            tmpPerAppVpn.setIpSecOnDemandEnabled(null);
            tmpPerAppVpn.setIpSecAuthenticationMethod(null);
            tmpPerAppVpn.setIpSecPayloadCertificateUUID(null);
            tmpPerAppVpn.setIpSecLocalIdentifierType(null);
            tmpPerAppVpn.setIpSecLocalIdentifier(null);
            tmpPerAppVpn.setIpSecRemoteAddress(null);
            tmpPerAppVpn.setIpSecXAuthEnabled(null);
            tmpPerAppVpn.setIpSecXAuthName(null);
            tmpPerAppVpn.setIpSecXAuthPasswordEncryption(null);
            // VpnType is cleared with the IPSec fields and then set to "VPN" a few lines below.
            tmpPerAppVpn.setVpnType(null);

            try {
                tmpPerAppVpn.setIpSecSharedSecret(null);
            } catch (IOException e) {
                LOGGER.warn("could not reset VPN password", e);
            }
            tmpPerAppVpn.setIpSecPromptForVpnPin(null);
            tmpPerAppVpn.setVpnSubType(vpnType);
            tmpPerAppVpn.setVpnType("VPN");
            tmpPerAppVpn.setVpnAuthPasswordEncryption("");

            // On-demand is written only when the authentication method is not Password. With
            // Password, the stored value stays as it was.
            if (!"Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                tmpPerAppVpn.setVpnOnDemandEnabled(perAppVpnOnDemandEnabled ? 1 : 0);
            }
            tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings, including authentication.");

            // The plain subtype of this pair uses a packet tunnel, and the other takes the
            // provider type chosen in the form.
            if ("com.cisco.anyconnect".equals(vpnType)) {
                tmpPerAppVpn.setVpnProviderType("packet-tunnel");
            } else {
                tmpPerAppVpn.setVpnProviderType(perAppVpnProviderType);
            }

        } else if ("com.f5.F5-Edge-Client.vpnplugin".equals(vpnType)) {
            // F5 IOS VPN
            if (isVpnPayloadCertificateUUIDInvalid()) {
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            }
            // The shared helper writes the plugin settings for the remaining vendor types.
            configurePerAppVpnPayload("com.f5.F5-Edge-Client.vpnplugin");

        } else if ("com.checkpoint.CheckPoint-VPN.vpnplugin".equals(vpnType)) {
            // Check Point VPN
            if (isVpnPayloadCertificateUUIDInvalid()) {
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            }
            configurePerAppVpnPayload("com.checkpoint.CheckPoint-VPN.vpnplugin");

        } else if ("vpn_custom_ssl".equals(vpnType)) {
            // user selected to use a plugin for any SSL VPN
            // check if we have a certificate chosen if needed
            if (isVpnPayloadCertificateUUIDInvalid()) {
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            }
            // Custom SSL uses the typed plugin identifier as its subtype.
            configurePerAppVpnPayload(vpnIdentifier);
        }

        // reset vpn proxy data
        tmpPerAppVpn.setProxiesProxyAutoConfigEnable(-1);
        // Same proxy reset and refill as in onSaveVpn.
        tmpPerAppVpn.setProxiesProxyAutoConfigURLString(null);
        tmpPerAppVpn.setProxiesHttpEnable(-1);
        tmpPerAppVpn.setProxiesHttpsEnable(-1);
        tmpPerAppVpn.setProxiesHttpProxy(null);
        tmpPerAppVpn.setProxiesHttpsProxy(null);
        tmpPerAppVpn.setProxiesHttpPort(-1);
        tmpPerAppVpn.setProxiesHttpsPort(-1);
        tmpPerAppVpn.setProxiesHttpProxyPassword(null);
        tmpPerAppVpn.setProxiesHttpProxyUsername(null);

        // check whether proxy is used and set tmpVpnConfig values accordingly
        if ("Manual".equals(vpnProxy)) {
            // proxy type manual
            tmpPerAppVpn.setProxiesHttpEnable(1);
            tmpPerAppVpn.setProxiesHttpsEnable(1);
            tmpPerAppVpn.setProxiesHttpProxy(vpnProxyServer);
            tmpPerAppVpn.setProxiesHttpsProxy(vpnProxyServer);

            if (StringUtils.isNotEmpty(vpnProxyPort)) {
                tmpPerAppVpn.setProxiesHttpPort(Integer.parseInt(vpnProxyPort));
                tmpPerAppVpn.setProxiesHttpsPort(Integer.parseInt(vpnProxyPort));
            }

            tmpPerAppVpn.setProxiesHttpProxyPassword(vpnProxyPassword);
            tmpPerAppVpn.setProxiesHttpProxyUsername(vpnProxyUsername);
        } else if ("Auto".equals(vpnProxy)) {
            // proxy type auto
            tmpPerAppVpn.setProxiesProxyAutoConfigEnable(1);
            tmpPerAppVpn.setProxiesProxyAutoConfigURLString(vpnProxyServerURL);
        }

        // set app domains
        if (StringUtils.isEmpty(perAppVpnSafariDomains)) {
            // Example: "a.example.org\nb.example.org\n" is cleaned, written back to the form
            // field, then split into two domains.
            tmpPerAppVpn.setSafariDomains(null);
        } else {
            // first clean the list
            setPerAppVpnSafariDomains(Utilities.cleanUrlList(perAppVpnSafariDomains));
            String[] safariDomains = perAppVpnSafariDomains.split("\n");
            tmpPerAppVpn.setSafariDomains(safariDomains);
        }

        if (StringUtils.isEmpty(perAppVpnCalendarDomains)) {
            tmpPerAppVpn.setCalendarDomains(null);
        } else {
            // first clean the list
            setPerAppVpnCalendarDomains(Utilities.cleanUrlList(perAppVpnCalendarDomains));
            String[] calendarDomains = perAppVpnCalendarDomains.split("\n");
            tmpPerAppVpn.setCalendarDomains(calendarDomains);
        }

        if (StringUtils.isEmpty(perAppVpnContactsDomains)) {
            tmpPerAppVpn.setContactsDomains(null);
        } else {
            // first clean the list
            setPerAppVpnContactsDomains(Utilities.cleanUrlList(perAppVpnContactsDomains));
            String[] contactsDomains = perAppVpnContactsDomains.split("\n");
            tmpPerAppVpn.setContactsDomains(contactsDomains);
        }

        if (StringUtils.isEmpty(perAppVpnMailDomains)) {
            tmpPerAppVpn.setMailDomains(null);
        } else {
            // first clean the list
            setPerAppVpnMailDomains(Utilities.cleanUrlList(perAppVpnMailDomains));
            String[] mailDomains = perAppVpnMailDomains.split("\n");
            tmpPerAppVpn.setMailDomains(mailDomains);
        }

        // lookup the list of payloads
        if (modifyPayload) {
            List<PerAppVpn> perAppVpnList = mobileConfig.getPerAppVpns();
            // Replaces the per-app VPN with the same PayloadUUID. A new one is appended instead.
            for (int i = 0; i < perAppVpnList.size(); i++) {
                if (perAppVpnList.get(i).getPayloadUUID().equals(tmpPerAppVpn.getPayloadUUID())) {
                    // this is the vpn we are searching for
                    perAppVpnList.set(i, tmpPerAppVpn);
                    break;
                }
            }
        } else {
            // add payload
            mobileConfig.addPerAppVpn(tmpPerAppVpn);
        }

        // Description, payload overview and VPN password check are refreshed as for device-wide
        // VPNs.
        IosProfileUtils.setDescriptionForPerAppVpnConfig(tmpPerAppVpn);

        // recreate mobileConfig data
        mobileConfig.loadPayloads();
        // we have to check if we need to persist the
        // vpnAuthenticationPin
        IosProfileUtils.checkVpnPassword(tmpPerAppVpn, tmpPerAppVpn.getVpnAuthenticationMethod());

        // and now return to the main page
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    /**
     * True when the per-app VPN uses certificate authentication but has no certificate
     * PayloadUUID. Only null counts as missing, so an empty string passes.
     */
    protected boolean isVpnPayloadCertificateUUIDInvalid() {
        return ("Certificate".equals(tmpPerAppVpn.getVpnAuthenticationMethod())
                && (tmpPerAppVpn.getVpnPayloadCertificateUUID() == null));
    }

    /**
     * Shared tail for the plugin per-app VPN types. It clears IPSec fields and the vendor group,
     * sets the given subtype, adds the custom SSL parameters when vpnType is "vpn_custom_ssl",
     * sets on-demand unless Password authentication is used, and writes the form's provider type.
     */
    protected void configurePerAppVpnPayload(String vpnSubType) {

        // remove IPSec settings
        tmpPerAppVpn.setIpSecOnDemandEnabled(null);
        tmpPerAppVpn.setIpSecAuthenticationMethod(null);
        tmpPerAppVpn.setIpSecPayloadCertificateUUID(null);
        tmpPerAppVpn.setIpSecLocalIdentifierType(null);
        tmpPerAppVpn.setIpSecLocalIdentifier(null);
        tmpPerAppVpn.setIpSecRemoteAddress(null);
        tmpPerAppVpn.setIpSecXAuthEnabled(null);
        tmpPerAppVpn.setIpSecXAuthName(null);
        tmpPerAppVpn.setIpSecXAuthPasswordEncryption(null);

        tmpPerAppVpn.setVendorConfigGroup(null);

        // payload specific settings
        tmpPerAppVpn.setVpnSubType(vpnSubType);
        tmpPerAppVpn.setVpnType("VPN");

        tmpPerAppVpn.setVpnAuthPasswordEncryption(null);

        tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings, including authentication.");

        if ("vpn_custom_ssl".equals(vpnType)) {
            // some custom parameters
            Map<String, String> customDataMap = new HashMap<>();
            // Same list-to-map conversion as in onSaveVpn, with the per-app description text.
            for (VpnCustomSSLData data : vpnCustomSSLData) {
                customDataMap.put(data.getKey(), data.getValue());
            }

            tmpPerAppVpn.setVendorConfigCustomParams(customDataMap);
            tmpPerAppVpn.setPayloadDescription("Configures Per-App VPN settings (custom SSL), including authentication.");
        }

        if (!"Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
            tmpPerAppVpn.setVpnOnDemandEnabled(perAppVpnOnDemandEnabled ? 1 : 0);
        }
        tmpPerAppVpn.setVpnProviderType(perAppVpnProviderType);
    }

    public void onSaveWifi() {
        // Three encryption modes decide what is kept. Enterprise (company settings) keeps the EAP
        // configuration and drops the plain password, personal keeps the password and drops EAP,
        // and open drops both. Proxy fields are then pruned to the chosen mode, the "company_"
        // prefix is removed, and the payload is replaced by UUID or added.
        LOGGER.debug("onSaveWifi()");

        if (showWifiCompanySettings) {
            // Enterprise mode needs at least one EAP type ticked.
            if (!isEapTypeSet()) {
                Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_eapTypeMandatory", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // TLS needs a client certificate in the profile, and the blank placeholder entry alone
            // counts as none.
            if (isTLSCertificatesEmpty()) {
                Utilities.addGlobalMessageToContext("config_general_no_certificate_available", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // Builds AcceptEAPTypes in the fixed order TLS, LEAP, EAP-FAST, TTLS, PEAP, EAP-SIM.
            List<Integer> easTypesList = new ArrayList<Integer>();
            if (wifiTLS) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_TLS);
            }

            if (wifiLEAP) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_LEAP);
            }

            if (wifiEAPFAST) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPFAST);
            }

            if (wifiTTLS) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_TTLS);
            }

            if (wifiPEAP) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_PEAP);
            }

            if (wifiEAPSIM) {
                easTypesList.add(EAPClientConfiguration.VALUE_EAPACCEPTTYPES_EAPSIM);
            }

            // ProvisionPAC is forced false without UsePAC, and ProvisionPACAnonymously is forced
            // false unless both are set.
            if (!tmpWifi.getEapClientConfiguration().getEapFASTUsePAC()) {
                tmpWifi.getEapClientConfiguration().setEapFASTProvisionPAC(false);
            }

            if (!tmpWifi.getEapClientConfiguration().getEapFASTUsePAC() || !tmpWifi.getEapClientConfiguration().getEapFASTProvisionPAC()) {
                tmpWifi.getEapClientConfiguration().setEapFASTProvisionPACAnonymously(false);
            }

            // cleanup config
            tmpWifi.setPassword(null);
            // A one-time password turns auto join off and drops any stored user password.
            if (tmpWifi.getEapClientConfiguration().getOneTimeUserPassword()) {
                tmpWifi.setAutoJoin(false);
                tmpWifi.getEapClientConfiguration().setUserPassword(null);
            }

            tmpWifi.getEapClientConfiguration().setAcceptEAPTypes(easTypesList.toArray(new Integer[easTypesList.size()]));

            // The values of the chosen root certificate items are PayloadUUIDs, which become the
            // trust anchors.
            if (trustedCertificates != null && trustedCertificates.length > 0) {
                String[] trustedCertificateNamesArray = new String[trustedCertificates.length];

                for (int i = 0; i < trustedCertificates.length; i++) {
                    trustedCertificateNamesArray[i] = (String) trustedCertificates[i].getValue();
                }

                tmpWifi.getEapClientConfiguration().setPayloadCertificateAnchorUUIDs(trustedCertificateNamesArray);
            }
            else {
                tmpWifi.getEapClientConfiguration().setPayloadCertificateAnchorUUIDs(null);
            }

            if (StringUtils.isNotEmpty(trustedCertificateNames)) {
                // cleanup and transform to array of string

                trustedCertificateNames = Utilities.cleanUrlList(trustedCertificateNames);

                String[] trustedCertificateNamesArray = trustedCertificateNames.split("\n");
                tmpWifi.getEapClientConfiguration().setTlsTrustedServerNames(trustedCertificateNamesArray);
            }
            else {
                tmpWifi.getEapClientConfiguration().setTlsTrustedServerNames(null);
            }

            // TLS versions apply only to TLS, TTLS, PEAP and EAP-FAST. With none of these ticked
            // both versions are cleared, and an empty selection is also stored as null.
            if (!wifiTLS && !wifiTTLS && !wifiPEAP && !wifiEAPFAST) {
                tmpWifi.getEapClientConfiguration().setTlsMinimumVersion(null);
                tmpWifi.getEapClientConfiguration().setTlsMaximumVersion(null);
            }

            if (StringUtils.isEmpty(tmpWifi.getEapClientConfiguration().getTlsMinimumVersion())) {
                tmpWifi.getEapClientConfiguration().setTlsMinimumVersion(null);
            }

            if (StringUtils.isEmpty(tmpWifi.getEapClientConfiguration().getTlsMaximumVersion())) {
                tmpWifi.getEapClientConfiguration().setTlsMaximumVersion(null);
            }
        }
        else if (showWifiPasscode) {
            // remove EAP configuration
            tmpWifi.setEapClientConfiguration(null);
        }
        else {
            // cleanup - no password or EAP settings required
            tmpWifi.setEapClientConfiguration(null);
            tmpWifi.setPassword(null);
        }

        // cleanup proxy settings
        if (showProxyManually) {
            // Manual mode drops the PAC URL and stores the int port field.
            tmpWifi.setProxyPACURL(null);
            tmpWifi.setProxyServerPort(wifiProxyServerPort);
        }
        else if (showProxyAutomatic) {
            // Auto mode keeps only the PAC URL, and the last branch clears every proxy field.
            tmpWifi.setProxyUserName(null);
            tmpWifi.setProxyPassword(null);
            tmpWifi.setProxyServer(null);
            tmpWifi.setProxyServerPort(null);
        }
        else {
            // no proxy settings
            tmpWifi.setProxyUserName(null);
            tmpWifi.setProxyPassword(null);
            tmpWifi.setProxyServer(null);
            tmpWifi.setProxyServerPort(null);
            tmpWifi.setProxyPACURL(null);
        }

        // Editing adds a "company_" prefix to enterprise types so the menu can tell them apart. It
        // is removed here before storing, so "company_WPA" is stored as "WPA".
        tmpWifi.setEncryptionType(tmpWifi.getEncryptionType().replaceAll("company_", ""));

        if (modifyPayload) {
            List<Wifi> wifiList = mobileConfig.getWifis();
            for (int i = 0; i < wifiList.size(); i++) {
                if (wifiList.get(i).getPayloadUUID().equals(tmpWifi.getPayloadUUID())) {
                    wifiList.set(i, tmpWifi);
                    break;
                }
            }
        }
        else {
            mobileConfig.addWifi(tmpWifi);
        }

        IosProfileUtils.setDescriptionForWifi(tmpWifi);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveEas() {
        LOGGER.debug("onSaveEas()");

        // EAS Exchange username is a combination of the username and the domain
        if (StringUtils.isNotEmpty(easDomain)) {
            // Example: domain "CORP" and user "%_USERNAME_%" become "CORP\%_USERNAME_%".
            // prepareEasAccountForEdit splits at the first backslash.
            tmpEasAccount.setUserName(easDomain + "\\" + easUser);
        }
        else {
            tmpEasAccount.setUserName(easUser);
        }

        // cleanup
        if (StringUtils.isEmpty(tmpEasAccount.getPayloadCertificateUUID())) {
            // An empty certificate selection is stored as null rather than "".
            tmpEasAccount.setPayloadCertificateUUID(null);
        }

        // Negated back from the inverted form flags, so a ticked box stores false.
        tmpEasAccount.setDisableMailRecentsSyncing(!easDisableMailRecentsSyncing);
        tmpEasAccount.setPreventMove(!easPreventMove);

        // With S/MIME off, both certificates and the per-message switch are cleared. With it on,
        // at least one certificate is required, and an empty one is stored as null.
        if (!tmpEasAccount.getSmimeEnabled()) {
            tmpEasAccount.setSmimeEnablePerMessageSwitch(false);
            tmpEasAccount.setSmimeSigningCertificateUUID(null);
            tmpEasAccount.setSmimeEncryptionCertificateUUID(null);
        }
        else {
            if (StringUtils.isEmpty(tmpEasAccount.getSmimeSigningCertificateUUID()) && StringUtils.isEmpty(tmpEasAccount.getSmimeEncryptionCertificateUUID())) {
                Utilities.addErrorToComponent("iosProfileForm:iosProfileEasSmimeEnabled", "config_appleiphone_editConfiguration_eas_smime_cert_missing",
                        "config_appleiphone_editConfiguration_eas_smime_cert_missing", FacesMessage.SEVERITY_ERROR);
                return;
            }
            if (StringUtils.isEmpty(tmpEasAccount.getSmimeSigningCertificateUUID())) {
                tmpEasAccount.setSmimeSigningCertificateUUID(null);
            }
            if (StringUtils.isEmpty(tmpEasAccount.getSmimeEncryptionCertificateUUID())) {
                tmpEasAccount.setSmimeEncryptionCertificateUUID(null);
            }
        }

        if (tmpEasAccount.getOauth()) {
            // cleanup, password not needed as OAuth authentication is being used
            tmpEasAccount.setPassword(null);
        }


        if (modifyPayload) {
            // A cloned EAS account replaces the payload with the same PayloadUUID, and a new one
            // is appended.
            List<EasAccount> easList = mobileConfig.getEasAccounts();
            for (int i = 0; i < easList.size(); i++) {
                if (easList.get(i).getPayloadUUID().equals(tmpEasAccount.getPayloadUUID())) {
                    easList.set(i, tmpEasAccount);
                    break;
                }
            }
        }
        else {
            mobileConfig.addEasAccount(tmpEasAccount);
        }
        IosProfileUtils.setDescriptionForEAS(tmpEasAccount);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveRestrictions() {
        // Clears settings whose parent is disabled, adjusts the popups flag, clamps the delayed
        // software update, and rebuilds the app allow or block list from the selected app group,
        // recording its ID on the profile. The edited copy then replaces the restrictions payload.
        LOGGER.debug("onSaveRestrictions()");

        // cleanup conditional settings
        if (!tmpRestrictions.getAllowCamera()) {
            // Video conferencing, assistant sub-options and mature book content are cleared when
            // their parent feature is disallowed.
            tmpRestrictions.setAllowVideoConferencing(false);
        }

        if (!tmpRestrictions.getAllowAssistant()) {
            tmpRestrictions.setAllowAssistantWhileLocked(false);
            tmpRestrictions.setAllowAssistantUserGeneratedContent(false);
            tmpRestrictions.setForceAssistantProfanityFilter(false);
        }

        if (!tmpRestrictions.getAllowBookstore()) {
            tmpRestrictions.setAllowBookstoreErotica(false);
        }

        // invert the popups value unless it has been changed
        if (!safariAllowPopupsChanged) {
            // safariAllowPopupsChanged is set by setSafariAllowPopups and reset only in init.
            // After the first change in this view, the flip is skipped on every later restrictions
            // save.
            tmpRestrictions.setSafariAllowPopups(!tmpRestrictions.getSafariAllowPopups());
        }

        // The managed-to-unmanaged value is written back unchanged, because the page already edits
        // it through the inverted bean accessors.
        tmpRestrictions.setAllowOpenFromManagedToUnManaged(tmpRestrictions.getAllowOpenFromManagedToUnManaged());

        // disable contact app links
        if (tmpRestrictions.getAllowOpenFromManagedToUnManaged()) {
            // When opening from managed to unmanaged apps is allowed, both managed-contact sharing
            // flags are forced false.
            tmpRestrictions.setAllowManagedToWriteUnmanagedContacts(false);
            tmpRestrictions.setAllowUnmanagedToReadManagedContacts(false);
        }

        // The unmanaged-to-managed value is written back unchanged, like the managed-to-unmanaged
        // value just above; its inverted getter and setter already map the checkbox.
        tmpRestrictions.setAllowOpenFromUnManagedToManaged(tmpRestrictions.getAllowOpenFromUnManagedToManaged());

        // Example: "30" stores delay 30 and forces delayed updates, while "0", "120" or
        // non-numeric text stores 0 and turns forcing off. The accepted range is 1 to 90.
        Integer enforcedSoftwareUpdateDelay = IosProfileUtils.getIntegerOrNull(tmpRestrictions.getEnforcedSoftwareUpdateDelay());

        if (enforcedSoftwareUpdateDelay != null && enforcedSoftwareUpdateDelay > 0 && enforcedSoftwareUpdateDelay <= 90) {
            tmpRestrictions.setEnforcedSoftwareUpdateDelay(enforcedSoftwareUpdateDelay);
            tmpRestrictions.setForceDelayedSoftwareUpdates(true);
        }
        else {
            tmpRestrictions.setEnforcedSoftwareUpdateDelay(0);
            tmpRestrictions.setForceDelayedSoftwareUpdates(false);
        }

        // get AppReputation which also contains Apps of WhiteList or BlackList
        restrictionsWhiteOrBlackListAppReputation = this.loadAppReputation(this.restrictionsWhiteOrBlackListAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(restrictionsWhiteOrBlackListAppReputation);


        // clean existing White or Black List appids
        tmpRestrictions.setWhitelistedAppBundleIDs(null);
        tmpRestrictions.setBlacklistedAppBundleIDs(null);

        if (appRepListJson != null && !appRepListJson.getApps().isEmpty()) {
            // The profile property records the app group only when it has apps. Otherwise the
            // property is removed below.
            this.profile.setProperty("AppReputationIdIosRestrictionsBlackWhiteList", restrictionsWhiteOrBlackListAppReputationSelected.toString());

            try {
                if ("restrictionsWhiteList".equals(this.selectedTypeForBlackOrWhiteList)) {
                    tmpRestrictions.setWhitelistedAppBundleIDs(AppReputationUtils.getAppidentifiersAsArray(appRepListJson));
                }
                else {
                    tmpRestrictions.setBlacklistedAppBundleIDs(AppReputationUtils.getAppidentifiersAsArray(appRepListJson));
                }
            }
            catch (Exception e) {
                LOGGER.error("could not write WhiteOrBlackListApps to json", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            }
        }
        else {
            // no AppReputation list or it is empty, remove it from profile property
            this.profile.removeProperty("AppReputationIdIosRestrictionsBlackWhiteList");
        }


        // The edited copy becomes the live restrictions payload only here, after every check has
        // passed.
        mobileConfig.setRestrictions(tmpRestrictions);

        IosProfileUtils.setDescriptionForRestrictions(mobileConfig);
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveManagedDomains() {
        // At least one list must be non-empty. Each non-empty list is cleaned, written back to the
        // form and split on newlines, and an empty list leaves its array null.
        LOGGER.debug("onSaveManagedDomains()");

        // at least one entry must be there
        if (managedDomainsEmailList.isEmpty() && managedDomainsWebList.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // remove old values
        mobileConfig.getManagedDomains().setEmailDomains(null);
        mobileConfig.getManagedDomains().setWebDomains(null);

        // special cleanup for managed domains list
        if (!managedDomainsEmailList.isEmpty()) {
            managedDomainsEmailList = Utilities.cleanUrlList(managedDomainsEmailList);

            String[] managedDomainsEmailArray = managedDomainsEmailList.split("\n");
            mobileConfig.getManagedDomains().setEmailDomains(managedDomainsEmailArray);
        }

        if (!managedDomainsWebList.isEmpty()) {
            managedDomainsWebList = Utilities.cleanUrlList(managedDomainsWebList);

            String[] managedDomainsWebArray = managedDomainsWebList.split("\n");
            mobileConfig.getManagedDomains().setWebDomains(managedDomainsWebArray);
        }

        IosProfileUtils.setDescriptionForManagedDomains(mobileConfig.getManagedDomains());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveExtendedConfig() {
        LOGGER.debug("onSaveExtendedConfig()");

        // Extended configuration fields are bound straight to the payload, so only the description
        // needs refreshing.
        IosProfileUtils.setDescriptionForExtendedConfig(mobileConfig.getExtendedConfiguration());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveAppLock() {
        // Manual mode ("0") stores the typed identifier. Otherwise the chosen app's value is
        // stored, and a missing choice stops the save.
        LOGGER.debug("onSaveAppLock()");

        // action depending on type of configuration
        if ("0".equals(appLockType)) {
            // manual setting
            mobileConfig.getAppLock().setIdentifier(appLockIdentifier);
        }
        else {
            if (selectedAppAppLock == null) {
                Utilities.addGlobalMessageToContext("package_not_given", FacesMessage.SEVERITY_ERROR);
                return;
            }
            mobileConfig.getAppLock().setIdentifier(selectedAppAppLock.getValue().toString());
        }

        IosProfileUtils.setDescriptionForAppLockConfig(mobileConfig.getAppLock());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveWebclip() {
        LOGGER.debug("onSaveWebclip()");

        // The web clip's label doubles as its display name, and the icon text is copied in only
        // now.
        tmpWebclip.setPayloadDisplayName(tmpWebclip.getLabel());
        tmpWebclip.setPrecomposed(true);
        try {
            tmpWebclip.setIcon(tmpWebclipIcon);
        }
        catch (IOException e) {
            LOGGER.error("could not set webclip default icon", e);
        }

        if (modifyPayload) {
            List<Webclip> webclipList = mobileConfig.getWebclips();
            for (int i = 0; i < webclipList.size(); i++) {
                if (webclipList.get(i).getPayloadUUID().equals(tmpWebclip.getPayloadUUID())) {
                    webclipList.set(i, tmpWebclip);
                    break;
                }
            }
        }
        else {
            mobileConfig.addWebclip(tmpWebclip);
        }

        IosProfileUtils.setDescriptionForWebclipConfig(tmpWebclip);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveApn() {
        LOGGER.debug("onSaveApn()");

        // getIntegerOrNull checks the text before parseInt stores it. Blank or non-numeric text
        // leaves the stored port as it was.
        Integer proxyPort = IosProfileUtils.getIntegerOrNull(apnProxyPort);
        if (proxyPort != null) {
            mobileConfig.getApn().setDefaultsDataApnsProxyPort(Integer.parseInt(apnProxyPort));
        }

        IosProfileUtils.setDescriptionForApnConfig(mobileConfig.getApn());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onSaveCellular() {
        LOGGER.debug("onSaveCellular()");

        // Same port handling as for the APN.
        Integer proxyPort = IosProfileUtils.getIntegerOrNull(cellularProxyPort);
        if (proxyPort != null) {
            mobileConfig.getCellular().setProxyPort(Integer.parseInt(cellularProxyPort));
        }

        IosProfileUtils.setDescriptionForCellularConfig(mobileConfig.getCellular());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    // <editor-fold defaultstate="collapsed" desc="network usage rules">
    public void onSaveNetworkUsageRules() {
        // Rebuilds the payload. Rule 0 holds the all-apps flags, and each later rule holds one app
        // group's flags and app identifiers. The profile property records group IDs in rule order
        // so initNetworkUsageRules can map rule i back to token i. Example: groups 12 and 40 give
        // the property ";12;40;" and three rules.
        LOGGER.debug("onSaveNetworkUsageRules()");

        // Every occurrence of a repeated group lands in duplicateIds, so one group used twice
        // yields two entries and triggers the error.
        List<Long> allAppGroupIds = applicationRulesContainer.stream().map(c -> c.getAppGroupId())
                .collect(Collectors.toList());
        List<Long> duplicateIds = applicationRulesContainer.stream()
                .map(c -> c.getAppGroupId())
                .filter(id -> Collections.frequency(allAppGroupIds, id) > 1)
                .collect(Collectors.toList());
        if (duplicateIds.size() > 1) {
            Utilities.addGlobalMessageToContext("config_ios_profile_network_usage_rule_name_duplicate", FacesMessage.SEVERITY_ERROR);
            changeCurrentPage("/content/profiles/ios/configs/networkUsageRules.xhtml");
            return;
        }

        NetworkUsageRules networkUsageRules = new NetworkUsageRules();
        networkUsageRules.setApplicationRules(new ArrayList<>());
        StringBuilder b = new StringBuilder();

        if (!applicationRulesContainer.isEmpty()) {
            // A leading ";" only when rows exist, so an empty list stores "".
            b.append(";");
        }

        //add network usage rules for all apps
        ApplicationRules appRules = new ApplicationRules();
        appRules.setAllowCellularData(networkUsageRulesForAllAppsAllowCellular);
        appRules.setAllowRoamingCellularData(networkUsageRulesForAllAppsAllowRoamingCellularData);
        networkUsageRules.getApplicationRules().add(appRules);

        for (ApplicationRulesContainer appRuleContainer : applicationRulesContainer) {
            appRules = new ApplicationRules();
            appRules.setAllowCellularData(appRuleContainer.isAllowCellularData());
            appRules.setAllowRoamingCellularData(appRuleContainer.isAllowRoamingCellularData());

            AppReputation tmpAppReputation = loadAppReputation(appRuleContainer.getAppGroupId());
            AppReputationListJson appRepListJson = loadAppReputationListJson(tmpAppReputation);
            // App identifiers of the group's app list become the rule's AppIdentifierMatches.
            String[] appIdentifierMatches = new String[appRepListJson.getApps().size()];
            for (int i = 0; i < appRepListJson.getApps().size(); i++) {
                appIdentifierMatches[i] = appRepListJson.getApps().get(i).getIdentifier();
            }
            appRules.setAppIdentifierMatches(appIdentifierMatches);
            b.append(appRuleContainer.getAppGroupId() + ";");
            networkUsageRules.getApplicationRules().add(appRules);
        }
        mobileConfig.setNetworkUsageRules(networkUsageRules);
        profile.setProperty("AppReputationIdIosNetworkUsageRules", b.toString());
        IosProfileUtils.setDescriptionForNetworkUsageRulesConfig(mobileConfig);
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="air print">
    public void onSaveAirPrint() {
        LOGGER.debug("onSaveAirPrint()");

        // An AirPrint payload without entries is removed rather than stored empty.
        if (tmpAirPrint.getAirPrintEntries() == null || tmpAirPrint.getAirPrintEntries().isEmpty()) {
            mobileConfig.setAirPrint(null);
        } else {
            IosProfileUtils.setDescriptionForAirPrint(tmpAirPrint);
            mobileConfig.setAirPrint(tmpAirPrint);
        }
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="wallpaper">
    public void onSaveWallpaper() {
        // A fresh Wallpaper takes only the placement and image from tmpWallpaper. An image
        // IOException is logged and the wallpaper is still stored.
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setWhere(tmpWallpaper.getWhere());

        if (tmpWallpaper.getImage() == null) {
            Utilities.addErrorToComponent("iosProfileForm:iosWallpaperUpload",
                    "config_appleiphone_configurationGeneral_wallpaper_image_not_uploaded",
                    "config_appleiphone_configurationGeneral_wallpaper_image_not_uploaded", FacesMessage.SEVERITY_ERROR);
            return;
        } else {
            try {
                wallpaper.setImage(tmpWallpaper.getImage());
            } catch (IOException e) {
                LOGGER.error("Error while saving wallpaper image");
                LOGGER.debug(e);
            }
        }
        IosProfileUtils.setDescriptionWallpaperConfig(wallpaper);
        mobileConfig.loadPayloads();
        mobileConfig.setWallpaper(wallpaper);

        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed">
    public void onAddApplicationRules() {
        LOGGER.debug("onAddApplicationRules");

        // The label is found by matching the selected ID, as a Long, against appReputationsIos,
        // and stays null when nothing matches. In edit mode the old row is removed first, then the
        // new row is appended.
        if (StringUtils.isNotEmpty(networkUsageRulesAppReputationSelected)) {
            String appRepName = null;
            for (SelectItem selectItem : appReputationsIos) {
                if (Long.valueOf(networkUsageRulesAppReputationSelected).equals(selectItem.getValue())) {
                    appRepName = selectItem.getLabel();
                }
            }

            if (modifyExistingApplicationRules) {
                applicationRulesContainer.remove(oldApplicationRules);
                oldApplicationRules = null;
            }

            applicationRulesContainer.add(new ApplicationRulesContainer(networkUsageRulesAllowCellular, networkUsageRulesAllowRoamingCellularData, appRepName, Long.valueOf(networkUsageRulesAppReputationSelected)));
            showApplicationRules = false;

        } else {
            Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_networkUsageRules_selectAppGroup", FacesMessage.SEVERITY_ERROR);
        }
    }

    public void onShowApplicationRules(ApplicationRulesContainer appRulesContainer) {
        LOGGER.debug("onShowApplicationRules(appRulesContainer)");

        // Loads the row's values into the dialog and remembers the row so that adding replaces it.
        showApplicationRules = true;

        networkUsageRulesAllowCellular = appRulesContainer.isAllowCellularData();
        networkUsageRulesAllowRoamingCellularData = appRulesContainer.isAllowRoamingCellularData();
        networkUsageRulesAppReputationSelected = String.valueOf(appRulesContainer.getAppGroupId());
        modifyExistingApplicationRules = true;
        oldApplicationRules = appRulesContainer;
    }

    public void onShowApplicationRules() {
        LOGGER.debug("onShowApplicationRules()");

        // Opens the dialog blank for a new row.
        showApplicationRules = true;

        networkUsageRulesAllowCellular = false;
        networkUsageRulesAllowRoamingCellularData = false;
        networkUsageRulesAppReputationSelected = null;
        modifyExistingApplicationRules = false;
    }

    public void onDeletNetworkUsageRules(ApplicationRulesContainer appRulesContainer) {
        LOGGER.debug("onDeletNetworkUsageRules");

        // Removes the row from the editor only. The payload changes when the rules are saved.
        applicationRulesContainer.remove(appRulesContainer);
    }

    public void onCancelApplicationRules() {
        LOGGER.debug("onCancelApplicationRules()");

        showApplicationRules = false;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="air print">
    public void onAddAirPrintEntry() {
        LOGGER.debug("onAddAirPrintEntry");

        // In edit mode tmpAirPrintEntry is the same object as oldAirPrintEntry, so the edit has
        // already changed it. It is removed and then added again.
        if (modifyExistingAirPrintEntry) {
            tmpAirPrint.removeAirPrintEntry(oldAirPrintEntry);
            oldAirPrintEntry = null;
        }

        tmpAirPrint.addAirPrintEntry(tmpAirPrintEntry);
        showAirPrintEntry = false;
    }

    public void onShowAirPrintEntry(AirPrintEntry airPrintEntry) {
        LOGGER.debug("onShowAirPrintEntry(airPrintEntry)");

        showAirPrintEntry = true;
        // The dialog edits this entry object in place.
        tmpAirPrintEntry = airPrintEntry;
        modifyExistingAirPrintEntry = true;
        oldAirPrintEntry = airPrintEntry;
    }

    public void onShowAirPrintEntry() {
        LOGGER.debug("onShowAirPrintEntry()");

        showAirPrintEntry = true;
        tmpAirPrintEntry = new AirPrintEntry();
        modifyExistingAirPrintEntry = false;
    }

    public void onDeleteAirPrintEntry(AirPrintEntry airPrintEntry) {
        LOGGER.debug("onDeletAirPrintEntry");

        tmpAirPrint.removeAirPrintEntry(airPrintEntry);
    }

    public void onCancelAirPrint() {
        LOGGER.debug("onCancelAirPrint()");

        // For a new AirPrint payload the picker reopens and the AirPrint slot on mobileConfig is
        // set to null.
        if (modifyPayload) {
            changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/ios/configs/generalConfig.xhtml");
            mobileConfig.setAirPrint(null);
        }
    }

    public void onCancelAirPrintEntry() {
        LOGGER.debug("onCancelAirPrintEntry()");

        // Drops the dialog's entry and hides the dialog.
        tmpAirPrintEntry = null;
        showAirPrintEntry = false;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="calDav">
    public void onSaveCalDAV() {
        LOGGER.debug("onSaveCalDAV()");

        // The port is written only when the text parses. The live or new CalDAV object is then
        // stored by UUID or added.
        Integer proxyPort = IosProfileUtils.getIntegerOrNull(calDAVProxyPort);
        if (proxyPort != null) {
            tmpCalDAV.setPort(Integer.parseInt(calDAVProxyPort));
        }

        if (modifyPayload) {
            List<CalDAV> caldavList = mobileConfig.getCalDAVs();
            for (int i = 0; i < caldavList.size(); i++) {
                if (caldavList.get(i).getPayloadUUID().equals(tmpCalDAV.getPayloadUUID())) {
                    caldavList.set(i, tmpCalDAV);
                    break;
                }
            }
        } else {
            mobileConfig.addCalDAV(tmpCalDAV);
        }

        IosProfileUtils.setDescriptionForCalDAV(tmpCalDAV);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="carDav">
    public void onSaveCardDAV() {
        LOGGER.debug("onSaveCardDAV()");

        // Same handling as CalDAV for the CardDAV port and payload.
        Integer proxyPort = IosProfileUtils.getIntegerOrNull(cardDAVProxyPort);
        if (proxyPort != null) {
            tmpCardDAV.setPort(Integer.parseInt(cardDAVProxyPort));
        }

        if (modifyPayload) {
            List<CardDAV> carddavList = mobileConfig.getCardDAVs();
            for (int i = 0; i < carddavList.size(); i++) {
                if (carddavList.get(i).getPayloadUUID().equals(tmpCardDAV.getPayloadUUID())) {
                    carddavList.set(i, tmpCardDAV);
                    break;
                }
            }
        } else {
            mobileConfig.addCardDAV(tmpCardDAV);
        }

        IosProfileUtils.setDescriptionForCardDAV(tmpCardDAV);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="IMAP">
    public void onSaveIMAP() {
        LOGGER.debug("onSaveIMAP()");

        if (!tmpIMAP.getSmimeEnabled()) {
            tmpIMAP.setSmimeEnablePerMessageSwitch(false);
            tmpIMAP.setSmimeSigningCertificateUUID(null);
            tmpIMAP.setSmimeEncryptionCertificateUUID(null);
        } else if (StringUtils.isEmpty(tmpIMAP.getSmimeSigningCertificateUUID()) && StringUtils.isEmpty(tmpIMAP.getSmimeEncryptionCertificateUUID())) {
            Utilities.addErrorToComponent("iosProfileForm:iosProfileIMAPSmimeEnabled", "config_appleiphone_editConfiguration_eas_smime_cert_missing", "config_appleiphone_editConfiguration_eas_smime_cert_missing", FacesMessage.SEVERITY_ERROR);
            return;
        } else {
            if (StringUtils.isEmpty(tmpIMAP.getSmimeSigningCertificateUUID())) {
                tmpIMAP.setSmimeSigningCertificateUUID(null);
            }
            if (StringUtils.isEmpty(tmpIMAP.getSmimeEncryptionCertificateUUID())) {
                tmpIMAP.setSmimeEncryptionCertificateUUID(null);
            }
        }

        // When the outgoing server reuses the incoming password, no separate outgoing password is
        // kept.
        if (tmpIMAP.getOutgoingPasswordSameAsIncomingPassword()) {
            tmpIMAP.setOutgoingPassword(null);
        }

        Integer incomingProxyPort = IosProfileUtils.getIntegerOrNull(imapIncomingProxyPort);
        Integer outgoingProxyPort = IosProfileUtils.getIntegerOrNull(imapOutgoingProxyPort);

        if (incomingProxyPort != null) {
            tmpIMAP.setIncomingMailServerPortNumber(Integer.parseInt(imapIncomingProxyPort));
        }

        if (outgoingProxyPort != null) {
            tmpIMAP.setOutgoingMailServerPortNumber(Integer.parseInt(imapOutgoingProxyPort));
        }

        // prepareIMAPForEdit negates PreventMove and DisableMailRecentsSyncing for the form, and
        // the same negation here restores the stored meaning. Null values stay null.
        if (tmpIMAP.getPreventMove() != null) tmpIMAP.setPreventMove(!tmpIMAP.getPreventMove());
        if (tmpIMAP.getDisableMailRecentsSyncing() != null) tmpIMAP.setDisableMailRecentsSyncing(!tmpIMAP.getDisableMailRecentsSyncing());

        if (modifyPayload) {
            List<IMAP> imapList = mobileConfig.getIMAPs();
            for (int i = 0; i < imapList.size(); i++) {
                if (imapList.get(i).getPayloadUUID().equals(tmpIMAP.getPayloadUUID())) {
                    imapList.set(i, tmpIMAP);
                    break;
                }
            }
        } else {
            mobileConfig.addIMAP(tmpIMAP);
        }

        IosProfileUtils.setDescriptionForIMAP(tmpIMAP);
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="proxy">
    public void onSaveGlobalProxyConfig() {
        // globalProxy carries the menu choice, and the two show flags decide the pruning. Auto
        // clears server, port and credentials. With neither flag set, nothing is cleared.
        LOGGER.debug("onSaveGlobalProxyConfig()");

        mobileConfig.getProfileGlobalProxy().setProxyType(globalProxy);

        // In manual mode a blank or non-numeric port is stored as no port. The server and
        // credentials are kept and only the PAC URL is cleared.
        if (showProxyManually) {
            mobileConfig.getProfileGlobalProxy().setPacUrl(null);
            mobileConfig.getProfileGlobalProxy().setServerPort(IosProfileUtils.getIntegerOrNull(globalProxyPort));
        } else if (showProxyAutomatic) {
            mobileConfig.getProfileGlobalProxy().setServerPort(null);
            mobileConfig.getProfileGlobalProxy().setServer(null);
            mobileConfig.getProfileGlobalProxy().setUsername(null);
            mobileConfig.getProfileGlobalProxy().setPassword(null);
        }

        IosProfileUtils.setDescriptionForGlobalProxyConfig(mobileConfig.getProfileGlobalProxy());
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="SCEP">
    public void onSaveScep() {
        // Checks the subject, fixes the key type to RSA, and parses the text fields. It derives
        // KeyUsage from the two checkboxes and rewrites the alternative names. Finally the SCEP
        // payload is listed as a client certificate option so other payloads can pick it.
        LOGGER.debug("onSaveScep()");

        // A subject is optional, but when given it must contain "CN=".
        if (mobileConfig.getScep().getSubject() != null && !mobileConfig.getScep().getSubject().contains("CN=")) {
            Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN", FacesMessage.SEVERITY_ERROR);
            return;
        }

        mobileConfig.getScep().setKeyType("RSA");

        // The text fields are null only if never filled. getIntegerOrNull turns non-numeric text
        // into null.
        if (scepRetries != null) {
            mobileConfig.getScep().setRetries(IosProfileUtils.getIntegerOrNull(scepRetries));
        }
        if (scepKeySize != null) {
            mobileConfig.getScep().setKeySize(IosProfileUtils.getIntegerOrNull(scepKeySize));
        }
        if (scepRetryDelay != null) {
            mobileConfig.getScep().setRetryDelay(IosProfileUtils.getIntegerOrNull(scepRetryDelay));
        }
        if (mobileConfig.getScep().getKeySize() != null) {
            mobileConfig.getScep().setKeySize(IosProfileUtils.getIntegerOrNull(mobileConfig.getScep().getKeySize()));
        }

        // <editor-fold defaultstate="collapsed" desc="key usage">
        if (scepUseForKeyEncryption && scepUseDigitalSignature) {
            // Example: both boxes ticked give VALUE_KEYUSAGE_ENCRYPTANDSIGN, one box gives its
            // single constant, and neither gives 0.
            mobileConfig.getScep().setKeyUsage(Scep.VALUE_KEYUSAGE_ENCRYPTANDSIGN);
        } else if (scepUseForKeyEncryption) {
            mobileConfig.getScep().setKeyUsage(Scep.VALUE_KEYUSAGE_ENCRYPT);
        } else if (scepUseDigitalSignature) {
            mobileConfig.getScep().setKeyUsage(Scep.VALUE_KEYUSAGE_SIGN);
        } else {
            mobileConfig.getScep().setKeyUsage(0);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="alternative subject name">
        mobileConfig.getScep().setSubjectAltNameRfc822Name(null);
        mobileConfig.getScep().setSubjectAltNameDNSName(null);
        mobileConfig.getScep().setSubjectAltNameUniformResourceIdentifier(null);
        mobileConfig.getScep().setSubjectAltNameNtPrincipalName(null);

        if (scepAlternativeSubjectType != null) {
            if ("rfc822".equals(scepAlternativeSubjectType)) {
                mobileConfig.getScep().setSubjectAltNameRfc822Name(scepAlternativeSubjectValue);
            } else if ("dns".equals(scepAlternativeSubjectType)) {
                mobileConfig.getScep().setSubjectAltNameDNSName(scepAlternativeSubjectValue);
            } else if ("uri".equals(scepAlternativeSubjectType)) {
                mobileConfig.getScep().setSubjectAltNameUniformResourceIdentifier(scepAlternativeSubjectValue);
            }

            if (scepAlternativeSubjectNtUserName != null) {
                mobileConfig.getScep().setSubjectAltNameNtPrincipalName(scepAlternativeSubjectNtUserName);
            }
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="client certificate list">
        SelectItem clientCertItem = null;
        // Drops the previous item for this SCEP UUID so the list holds one entry for it.
        for (SelectItem item : profileClientCertificates) {
            if (item.getValue().equals(mobileConfig.getScep().getPayloadUUID())) {
                clientCertItem = item;
            }
        }

        if (clientCertItem != null) {
            profileClientCertificates.remove(clientCertItem);
        }

        // Double quotes in the name become two single quotes in the label. The extra arguments are
        // the SelectItem description (null), disabled (false) and escape (true).
        profileClientCertificates.add(new SelectItem(mobileConfig.getScep().getPayloadUUID(),
                StringUtils.replace(mobileConfig.getScep().getName(), "\"", "''"), null, false, true));
        // </editor-fold>

        IosProfileUtils.setDescriptionForScepConfig(mobileConfig.getScep());
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Duo SCEP">
    public void onSaveDuoScep() {
        LOGGER.debug("onSaveDuoScep()");

        // The second SCEP payload gets fixed values: placeholder URL and challenge, 3 retries, a
        // 10 second delay, a 2048-bit RSA key and usage 0. The form supplies only its subject.
        mobileConfig.getDuoScep().setUrl("%_DUO_SCEPPROXYURL_%");
        mobileConfig.getDuoScep().setChallenge("%_DUO_CACHALLENGE_%");
        mobileConfig.getDuoScep().setRetries(3);
        mobileConfig.getDuoScep().setRetryDelay(10);
        mobileConfig.getDuoScep().setKeySize(2048);
        mobileConfig.getDuoScep().setKeyType("RSA");
        mobileConfig.getDuoScep().setKeyUsage(0);

        // <editor-fold defaultstate="collapsed" desc="alternative subject name">
        mobileConfig.getDuoScep().setSubjectAltNameRfc822Name(null);
        mobileConfig.getDuoScep().setSubjectAltNameDNSName(null);
        mobileConfig.getDuoScep().setSubjectAltNameUniformResourceIdentifier(null);
        mobileConfig.getDuoScep().setSubjectAltNameNtPrincipalName(null);
        // </editor-fold>

        IosProfileUtils.setDescriptionForDuoScepConfig(mobileConfig.getDuoScep());

        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }
    // </editor-fold>


    public void onSaveGoogleAccount() {
        LOGGER.debug("onSaveGoogleAccount()");
        // Same replace-by-UUID or add pattern as the other multi-instance payloads.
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
        mobileConfig.loadPayloads();
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    //******WebContentFilter********************************************************************
    public void onSaveWebcontentFilter() {
        // The filter object is already part of mobileConfig, added when the type was chosen or
        // live when editing, so save only fills its lists. Blacklist URLs are cleaned, split and
        // checked for prefixes, and a malformed URL aborts. Bookmarks become {url, path, title}
        // triples. The plugin type stores its key/value map.
        LOGGER.debug("onSaveWebcontentFilter()");
        if ("blacklist".equals(webcontentFilterType)) {
            if (webContentFilterBlacklist.isEmpty()) {
                Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
                return;
            }
            // Each filter type clears the other type's list so the payload carries only one.
            tmpWebcontentFilter.setWhitelistedBooksmarkList(null);

            webContentFilterBlacklist = Utilities.cleanUrlList(webContentFilterBlacklist);

            String[] blackListedUrls = webContentFilterBlacklist.split("\n");

            try {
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
            for (WebContentFilterCustomVendorConfigData data : vendorConfigData) {
                customDataMap.put(data.getKey(), data.getValue());
            }
            tmpWebcontentFilter.setVendorConfigParams(customDataMap);
        }
        IosProfileUtils.setDescriptionForWebcontentFilterConfig(tmpWebcontentFilter);
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onCancelWebContentFilterBlackListedUrl() {
        // Returns from the URL dialog to the blacklist page.
        LOGGER.debug("onCancelWebContentFilterBlackListedUrl()");
        changeCurrentPage("/content/profiles/ios/configs/webcontentfilterblacklist.xhtml");
    }

    //***WebContentFilter whitelisted bookmarks************************************************************
    public void onAddWebContentFilterWhiteListedBookmark() {

        LOGGER.info("onAddWebContentFilterWhiteListedBookmark");
        if (webContentFilterWhiteListedBookmark != null) {
            webContentFilterWhiteListedBookmark = webContentFilterWhiteListedBookmark.toLowerCase();

            if (!webContentFilterWhiteListedBookmark.startsWith("https://") && !webContentFilterWhiteListedBookmark.startsWith("http://")) {
                // add http as default
                webContentFilterWhiteListedBookmark = "http://" + webContentFilterWhiteListedBookmark;
            }

            // When editing and the URL changed, the new URL must not match any existing entry.
            if (oldwebContentFilterWhiteListedBookmark != null && !oldwebContentFilterWhiteListedBookmark.equals(webContentFilterWhiteListedBookmark)) {
                for (WhiteListedBookmark bookmark : webContentFilterWhiteListedBookmarkList) {
                    if (bookmark.getUrl().equalsIgnoreCase(webContentFilterWhiteListedBookmark)) {
                        Utilities.addGlobalMessageToContext("url_prefix_already_exists", FacesMessage.SEVERITY_ERROR);
                        return;
                    }
                }
            }
            if (modifyExistingWhiteListedBookmark) {
                // The old entry is looked up by its previous URL, removed and replaced by a new
                // bookmark with the dialog's path and title.
                WhiteListedBookmark tmpBookmarkToRemove = null;
                for (WhiteListedBookmark bookmark : webContentFilterWhiteListedBookmarkList) {
                    if (bookmark.getUrl().equalsIgnoreCase(oldwebContentFilterWhiteListedBookmark)) {
                        tmpBookmarkToRemove = bookmark;
                    }
                }
                webContentFilterWhiteListedBookmarkList.remove(tmpBookmarkToRemove);
                webContentFilterWhiteListedBookmarkList.add(new WhiteListedBookmark(webContentFilterWhiteListedBookmark, webContentFilterWhiteListedBookmarkPath, webContentFilterWhiteListedBookmarkTitle));
                Collections.sort(webContentFilterWhiteListedBookmarkList, new WhiteListedBookmarkComparator());

                oldwebContentFilterWhiteListedBookmark = null;
            } else {
                // A new bookmark must not repeat any existing URL, whatever its case.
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
        showWebcontentFilterWhitelistedBookmarks = false;
    }

    /**
     * Orders bookmarks by the natural order of their URL strings. URLs entered in the dialog are
     * already lower-cased.
     */
    private static class WhiteListedBookmarkComparator implements Comparator<WhiteListedBookmark>, Serializable {

        private static final long serialVersionUID = -7460468610307263271L;

        @Override
        public int compare(WhiteListedBookmark o1, WhiteListedBookmark o2) {
            return o1.getUrl().compareTo(o2.getUrl());
        }

    }

    public void onShowWebContentFilterWhiteListedBookmark() {
        // Without an objectId the dialog opens empty for a new bookmark. An objectId is the URL of
        // the entry to edit, and its path and title are copied into the dialog.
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
            for (WhiteListedBookmark bookmark : webContentFilterWhiteListedBookmarkList) {
                if (bookmark.getUrl().equalsIgnoreCase(webContentFilterWhiteListedBookmark)) {
                    webContentFilterWhiteListedBookmarkPath = bookmark.getBookmarkPath();
                    webContentFilterWhiteListedBookmarkTitle = bookmark.getTitle();
                }
            }
        }

    }

    public void onDeleteWebContentFilterWhiteListedBookmark() {
        // Deletes the bookmark whose URL matches the objectId, ignoring case. When nothing
        // matches, remove(null) leaves the list unchanged.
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
        // Writes the edited identifier and prefix lists back as arrays, then stores the single
        // sign-on payload by UUID or adds it.
        LOGGER.debug("onSaveSingleSignOn()");

        tmpSingleSignOn.setAppIdentifierMatches(singleSignOnAppIdentifiers.toArray(new String[0]));
        tmpSingleSignOn.setUrlPrefixMatches(singleSignOnUrlPrefixMatches.toArray(new String[0]));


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
        // An objectId switches the dialog to edit mode and remembers the old prefix so it can be
        // replaced.
        LOGGER.debug("onShowUrlPrefixMatchesForSingleSignOn()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        singleSignOnUrlPrefix = params.getAsStringParam("smc_param_objectId");
        showSingleSignOnUrl = true;
        if (singleSignOnUrlPrefix != null) {
            modifyExistingUrlPrefix = true;
            oldSingleSignOnUrlPrefix = singleSignOnUrlPrefix;
        }

    }

    public void onDeleteUrlPrefixMatchesForSingleSignOn() {
        // Removes the given prefix from the working list. The payload changes on save.
        LOGGER.debug("onDeleteUrlPrefixMatchesForSingleSignOn");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        singleSignOnUrlPrefix = params.getAsStringParam("smc_param_objectId");
        if (singleSignOnUrlPrefix != null) {
            singleSignOnUrlPrefixMatches.remove(singleSignOnUrlPrefix);
        }
        changeCurrentPage("/content/profiles/ios/configs/singlesignon.xhtml");
    }

    public void onShowAppIdentifierForSingleSignOn() {
        // selectableAppsIos must hold at least one app, because its first entry is preselected.
        // Without an objectId the dialog opens in pick-an-app mode ("0"). With one, it opens the
        // typed identifier ("1") for editing.
        LOGGER.debug("onShowAppIdentifierForSingleSignOn()");
        selectedApp = String.valueOf(selectableAppsIos.get(0).getValue());
        modifyExistingSingleSignOnAppIdentifier = false;
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        showSingleSignOnIdentifier = true;
        singleSignOnAppIdentifier = params.getAsStringParam("smc_param_objectId");
        singleSignOnType = "0";
        if (singleSignOnAppIdentifier != null) {
            singleSignOnType = "1";
            modifyExistingSingleSignOnAppIdentifier = true;
            oldSingleSignOnAppIdentifier = singleSignOnAppIdentifier;
        }
    }

    public void onDeleteUrlAppIdentifierForSingleSignOn() {
        // Removes the given identifier from the working list only.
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
            if (oldSingleSignOnUrlPrefix != null && !oldSingleSignOnUrlPrefix.equals(singleSignOnUrlPrefix) && singleSignOnUrlPrefixMatches.contains(singleSignOnUrlPrefix)) {
                Utilities.addGlobalMessageToContext("url_prefix_already_exists", FacesMessage.SEVERITY_ERROR);
                return;
            } else if (modifyExistingUrlPrefix) {
                singleSignOnUrlPrefixMatches.remove(oldSingleSignOnUrlPrefix);
                singleSignOnUrlPrefixMatches.add(singleSignOnUrlPrefix.toLowerCase());
                Collections.sort(singleSignOnUrlPrefixMatches);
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
        // In pick mode ("0") the selected app replaces the typed identifier. A wildcard is
        // accepted only as a trailing ".*": "com.example.*" splits on "*" into one piece and
        // passes, "com.*.mail" gives two pieces and fails, and "com.example*" fails because it
        // lacks the dot.
        LOGGER.debug("onAddSingleSignOnAppIdentifier()");
        if ("0".equals(singleSignOnType)) {
            singleSignOnAppIdentifier = selectedApp;
        }
        if (singleSignOnAppIdentifier != null) {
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

    protected void setScepDefaultValues() {
        // Form defaults for SCEP: no alternative subject, 3 retries, a 10 second delay, no key
        // usage and a 2048-bit key. initScep overwrites them from an existing payload.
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
        // Resets the shared VPN form state. The vendor subtype, Password authentication, no proxy
        // and app-proxy defaults apply only when tmpVpn is already set, which onSelectConfig
        // ensures for a new VPN.
        initSelectItemsForVpns();
        vpnCustomSSLData = new ArrayList<>();
        vpnIdentifier = null;
        vpnType = null;
        vpnDeviceAuthentication = "0";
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
        // Like initVpn, and it also empties the four per-app domain fields.
        initSelectItemsForVpns();
        vpnCustomSSLData = new ArrayList<>();
        vpnIdentifier = null;
        vpnType = null;
        vpnDeviceAuthentication = "0";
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

    private void initSelectItemsForVpns()
    {
        // Reloads the VPN authentication and provider type options on each VPN page open.
        selectableVPNDeviceAuth = IosProfileUtils.getSelectableVPNDeviceAuth();
        selectableVPNCiscoAnyConnectUserAuth = IosProfileUtils.getSelectableVPNCiscoAnyConnectUserAuth();
        selectableProviderType = IosProfileUtils.getSelectableProviderTypes();
    }

    private void initCode()
    {
        // Loads the passcode grace period options.
        selectablePolicyMaxGracePeriod = IosProfileUtils.getSelectablePolicyMaxGracePeriod();
    }

    private void initEasSelectables()
    {
        selectableEasPeriodSyncEmails = IosProfileUtils.getSelectableEasPeriodSyncEmails();
    }

    private void initEasDefault()
    {
        initEasSelectables();
        easDomain = null;
        easUser = "%_USERNAME_%";
        easDisableMailRecentsSyncing = true;
        easPreventMove = true;
        tmpEasAccount.setEnableCalendars( true );
        tmpEasAccount.setEnableCalendarsUserOverridable( true );
        tmpEasAccount.setEnableContacts( true );
        tmpEasAccount.setEnableContactsUserOverridable( true );
        tmpEasAccount.setEnableMail( true );
        tmpEasAccount.setEnableMailUserOverridable( true );
        tmpEasAccount.setEnableCalendarsUserOverridable( true );
        tmpEasAccount.setEnableNotes( true );
        tmpEasAccount.setEnableNotesUserOverridable( true );
        tmpEasAccount.setEnableReminders( true );
        tmpEasAccount.setEnableRemindersUserOverridable( true );
    }

    private void initCalDAVDefault()
    {
        // The user name defaults to the %_EMAILADDRESS_% token, SSL is on, and the port text is
        // cleared.
        tmpCalDAV.setUsername( "%_EMAILADDRESS_%" );
        tmpCalDAV.setUseSSL( true );
        this.calDAVProxyPort = null;

    }

    private void initCardDAVDefault()
    {
        // Same defaults as CalDAV.
        tmpCardDAV.setUsername( "%_EMAILADDRESS_%" );
        tmpCardDAV.setUseSSL( true );
        this.cardDAVProxyPort = null;

    }

    private void initIMAPSelectables()
    {
        selectableIMAPAccountTypes = IosProfileUtils.getSelectableIMAPAccountTypes();
        selectableIMAPAuthenticationTypes = IosProfileUtils.getSelectableIMAPAuthenticationTypes();
    }

    private void initIMAPDefault()
    {
        // The address defaults to the %_EMAILADDRESS_% token, SSL is on for both servers, and both
        // port texts are cleared.
        initIMAPSelectables();
        tmpIMAP.setAddress( "%_EMAILADDRESS_%" );
        tmpIMAP.setIncomingMailServerUseSSL( true );
        tmpIMAP.setOutgoingMailServerUseSSL( true );
        this.imapIncomingProxyPort = null;
        this.imapOutgoingProxyPort = null;
    }

    private void initWifiSelectables()
    {
        // Loads the inner authentication and TLS version options for the Wi-Fi page.
        selectableWifiInnerAuthenticationTypes = IosProfileUtils.getSelectableWifiInnerAuthenticationTypes();
        selectableWifiTlsVersions = IosProfileUtils.getSelectableWifiTlsVersions();
    }

    private void initWifiDefault()
    {
        // Resets the shared proxy flags, including vpnProxy, and hides the enterprise settings for
        // a new Wi-Fi.
        initWifiSelectables();
        if ( tmpWifi != null )
        {
            showProxyAutomatic = false;
            showProxyManually = false;
            vpnProxy = "None";
            showWifiCompanySettings = false;
            trustedCertificateNames = "";
        }
    }

    private void initRestrictions()
    {
        selectableSafariCookies = IosProfileUtils.getSelectableSafariCookies();


        selectableTypeForBlackOrWhiteList = IosProfileUtils.getSelectableTypeForBlackOrWhiteList();
        selectedTypeForBlackOrWhiteList = "restrictionsWhiteList";

        restrictionsWhiteOrBlackListAppReputation = null;
        restrictionsWhiteOrBlackListAppReputationSelected = null;

        if (profile.getPropertyValue("AppReputationIdIosRestrictionsBlackWhiteList") != null )
        {
            restrictionsWhiteOrBlackListAppReputation = loadAppReputation("AppReputationIdIosRestrictionsBlackWhiteList");
        }
        if (restrictionsWhiteOrBlackListAppReputation != null)
        {
            restrictionsWhiteOrBlackListAppReputationSelected = restrictionsWhiteOrBlackListAppReputation.getAppReputationId();
        }

        if(tmpRestrictions!=null && tmpRestrictions.getWhitelistedAppBundleIDs()!=null)
        {
            selectedTypeForBlackOrWhiteList = "restrictionsWhiteList";
        }
        if(tmpRestrictions!=null && tmpRestrictions.getBlacklistedAppBundleIDs()!=null)
        {
            selectedTypeForBlackOrWhiteList = "restrictionsBlackList";
        }
    }

    private void initNetworkUsageRules()
    {
        applicationRulesContainer = new ArrayList<ApplicationRulesContainer>();
        if (mobileConfig.getNetworkUsageRules()!= null)
        {
            // the first rule applies to all apps, the following ones to app groups
            networkUsageRulesForAllAppsAllowCellular = mobileConfig.getNetworkUsageRules().getApplicationRules().get(0).getAllowCellularData();
            networkUsageRulesForAllAppsAllowRoamingCellularData = mobileConfig.getNetworkUsageRules().getApplicationRules().get(0).getAllowRoamingCellularData();

            if (profile.getPropertyValue("AppReputationIdIosNetworkUsageRules") != null )
            {
                String indexToAppGroupIds = profile.getPropertyValue("AppReputationIdIosNetworkUsageRules");
                StringTokenizer appGroupIds = new StringTokenizer(indexToAppGroupIds, ";");

                for(int i = 1; i < mobileConfig.getNetworkUsageRules().getApplicationRules().size(); ++i)
                {
                    AppReputation tmpAppRep = loadAppReputation(Long.valueOf(appGroupIds.nextToken()));
                    ApplicationRulesContainer tmpAppRulesContainer = new ApplicationRulesContainer(
                            mobileConfig.getNetworkUsageRules().getApplicationRules().get(i).getAllowCellularData(),
                            mobileConfig.getNetworkUsageRules().getApplicationRules().get(i).getAllowRoamingCellularData(),
                            tmpAppRep.getName(), tmpAppRep.getAppReputationId());
                    applicationRulesContainer.add(tmpAppRulesContainer);
                }
                if(appGroupIds.hasMoreTokens())
                {
                    LOGGER.info("multiple identical appgroups found in the network usage payload for the ios profile with the id: " + profile.getId());
                }
            }
        }
    }

    private void initManagedDomains()
    {
        managedDomainsEmailList = null;
        managedDomainsWebList = null;
        if ( mobileConfig.getManagedDomains() != null )
        {
            if ( mobileConfig.getManagedDomains().getEmailDomains() != null )
            {
                StringBuilder builder = new StringBuilder();
                for ( String emailDomain: mobileConfig.getManagedDomains().getEmailDomains() ) {
                    builder.append(emailDomain + "\n");
                }
                managedDomainsEmailList = builder.toString();
            }

            if ( mobileConfig.getManagedDomains().getWebDomains() != null )
            {
                StringBuilder builder = new StringBuilder();
                for ( String webDomain: mobileConfig.getManagedDomains().getWebDomains() ) {
                    builder.append(webDomain + "\n");
                }
                managedDomainsWebList = builder.toString();
            }
        }
    }

    private void initSingleSignOn()
    {
        selectableSingleSignOnTypes = IosProfileUtils.getSelectableSingleSignOnTypes();

        if (tmpSingleSignOn != null)
        {
            singleSignOnType = "0";
            singleSignOnAppIdentifier = null;
            singleSignOnAppIdentifiers = new ArrayList<String>();
            singleSignOnUrlPrefix = null;
            singleSignOnUrlPrefixMatches = new ArrayList<String>();
        }
    }

    private void initAppLock()
    {
        selectableAppLockTypes = IosProfileUtils.getSelectableAppLockTypes();
        appLockIdentifier = null;

        if (mobileConfig.getAppLock() != null)
        {
            appLockIdentifier = mobileConfig.getAppLock().getIdentifier();
            appLockType = "0";
        }
    }

    /**
     * Defaults of a new web clip, as for macOS: removable, not full screen, no icon.
     */
    private void initWebclip() {
        tmpWebclip.setIsRemovable(true);
        tmpWebclip.setFullScreen(false);
        tmpWebclipIcon = null;
    }

    /**
     * Fills the port text from the payload's port when one is set.
     */
    private void initApn() {
        if (mobileConfig.getApn() != null && mobileConfig.getApn().getDefaultsDataApnsProxyPort() != null) {
            apnProxyPort = mobileConfig.getApn().getDefaultsDataApnsProxyPort().toString();
        }
    }

    /**
     * Same as initApn, for the cellular proxy port.
     */
    private void initCellular() {
        if (mobileConfig.getCellular() != null && mobileConfig.getCellular().getProxyPort() != null) {
            cellularProxyPort = mobileConfig.getCellular().getProxyPort().toString();
        }
    }

    /**
     * Empties the blacklist text, bookmark list and vendor data for a filter that is about to be
     * edited.
     */
    private void initWebcontentFilter() {
        if (tmpWebcontentFilter != null) {
            webContentFilterBlacklist = StringUtils.EMPTY;
            webContentFilterWhiteListedBookmarkList = new ArrayList<>();
            vendorConfigData = new ArrayList<>();
        }
    }

    /**
     * Defaults to Manual. A stored proxy type overrides this, and a type other than Manual or Auto
     * keeps the manual flags.
     */
    private void initGlobalProxy() {
        showProxyAutomatic = false;
        showProxyManually = true;
        globalProxy = "Manual";
        if (mobileConfig.getProfileGlobalProxy() != null) {
            if (mobileConfig.getProfileGlobalProxy().getProxyType() != null) {
                globalProxy = mobileConfig.getProfileGlobalProxy().getProxyType();
            }
            if (globalProxy.equals("Manual")) {
                showProxyManually = true;
                showProxyAutomatic = false;
                // A manual proxy stored without a port shows an empty port field.
                globalProxyPort = mobileConfig.getProfileGlobalProxy().getServerPort();
            } else if (globalProxy.equals("Auto")) {
                showProxyAutomatic = true;
                showProxyManually = false;
            }
        }
    }

    /**
     * Loads the option lists and defaults, then overwrites them from an existing SCEP payload. The
     * alternative name type is the first non-empty of rfc822, dns and uri, and KeyUsage is split
     * back into the two checkboxes. An unknown KeyUsage value leaves both unticked.
     */
    protected void initScep() {
        selectableScepAlternativeSubjectType = IosProfileUtils.getSelectableScepAlternativeSubjectType();
        selectableScepKeySize = IosProfileUtils.getSelectableScepKeySize();

        setScepDefaultValues();

        if (mobileConfig.getScep() != null) {
            if (mobileConfig.getScep().getKeySize() != null) {
                scepKeySize = String.valueOf(mobileConfig.getScep().getKeySize());
            }

            if (mobileConfig.getScep().getRetries() != null) {
                scepRetries = String.valueOf(mobileConfig.getScep().getRetries());
            }

            if (mobileConfig.getScep().getRetryDelay() != null) {
                scepRetryDelay = String.valueOf(mobileConfig.getScep().getRetryDelay());
            }

            scepAlternativeSubjectType = "none";
            if (StringUtils.isNotEmpty(mobileConfig.getScep().getSubjectAltNameRfc822Name())) {
                scepAlternativeSubjectType = "rfc822";
                scepAlternativeSubjectValue = mobileConfig.getScep().getSubjectAltNameRfc822Name();
            } else if (StringUtils.isNotEmpty(mobileConfig.getScep().getSubjectAltNameDNSName())) {
                scepAlternativeSubjectType = "dns";
                scepAlternativeSubjectValue = mobileConfig.getScep().getSubjectAltNameDNSName();
            } else if (StringUtils.isNotEmpty(mobileConfig.getScep().getSubjectAltNameUniformResourceIdentifier())) {
                scepAlternativeSubjectType = "uri";
                scepAlternativeSubjectValue = mobileConfig.getScep().getSubjectAltNameUniformResourceIdentifier();
            }
            scepAlternativeSubjectTypeNone = false;
            if (scepAlternativeSubjectType.equals("none")) {
                scepAlternativeSubjectTypeNone = true;
            }

            if (StringUtils.isNotEmpty(mobileConfig.getScep().getSubjectAltNameNtPrincipalName())) {
                scepAlternativeSubjectNtUserName = mobileConfig.getScep().getSubjectAltNameNtPrincipalName();
            }

            scepUseForKeyEncryption = false;
            scepUseDigitalSignature = false;
            if (mobileConfig.getScep().getKeyUsage() != null) {
                if (mobileConfig.getScep().getKeyUsage().equals(Scep.VALUE_KEYUSAGE_SIGN)) {
                    scepUseForKeyEncryption = false;
                    scepUseDigitalSignature = true;
                } else if (mobileConfig.getScep().getKeyUsage().equals(Scep.VALUE_KEYUSAGE_ENCRYPT)) {
                    scepUseForKeyEncryption = true;
                    scepUseDigitalSignature = false;
                } else if (mobileConfig.getScep().getKeyUsage().equals(Scep.VALUE_KEYUSAGE_ENCRYPTANDSIGN)) {
                    scepUseForKeyEncryption = true;
                    scepUseDigitalSignature = true;
                }
            }
        }
    }

    /**
     * Reverse of onSaveVpn. The VPN type is recovered from the subtype plus the description text
     * that onSaveVpn writes, so a vendor subtype with another description keeps the type set by
     * initVpn. Any method other than Password is shown as Certificate.
     */
    private void prepareVpnForEdit() {
        if (tmpVpn.getIpV4OverridePrimary() != null) {
            ipV4OverridePrimary = tmpVpn.getIpV4OverridePrimary() != 0;
        }

        vpnProxy = "None";
        if (tmpVpn.getProxiesHttpEnable() != null && tmpVpn.getProxiesHttpEnable() == 1) {
            vpnProxy = "Manual";
            vpnProxyUsername = tmpVpn.getProxiesHttpProxyUsername();
            vpnProxyPassword = tmpVpn.getProxiesHttpProxyPassword();

            vpnProxyServer = tmpVpn.getProxiesHttpProxy().toString();
            vpnProxyServer = tmpVpn.getProxiesHttpsProxy();

            // A stored port of -1 means none and loads as null.
            if (tmpVpn.getProxiesHttpPort() != null) {
                if (Integer.valueOf(-1).equals(tmpVpn.getProxiesHttpPort())) {
                    vpnProxyPort = null;
                } else {
                    vpnProxyPort = tmpVpn.getProxiesHttpPort().toString();
                }
            }
        }
        if (tmpVpn.getProxiesProxyAutoConfigEnable() != null && tmpVpn.getProxiesProxyAutoConfigEnable() == 1) {
            vpnProxy = "Auto";
            vpnProxyServerURL = tmpVpn.getProxiesProxyAutoConfigURLString();
        }

        // IPSec
        if ("IPSec".equals(tmpVpn.getVpnType())) {
            // IPSec VPN
            vpnType = "IPSec";
            vpnProviderType = null;

            if (tmpVpn.getIpSecRemoteAddress() != null) {
                tmpVpn.setVpnRemoteAddress(tmpVpn.getIpSecRemoteAddress());
            }
            if (tmpVpn.getIpSecXAuthName() != null) {
                tmpVpn.setVpnAuthName(tmpVpn.getIpSecXAuthName());
            }

            if ("Certificate".equals(tmpVpn.getIpSecAuthenticationMethod())) {
                vpnDeviceAuthentication = "1";
            } else {
                vpnDeviceAuthentication = "0";
            }

            if (tmpVpn.getIpSecLocalIdentifier() != null && tmpVpn.getIpSecLocalIdentifier().contains("[hybrid]")) {
                vpnUseHybridAuthentication = true;
                tmpVpn.setIpSecLocalIdentifier(tmpVpn.getIpSecLocalIdentifier().replace("[hybrid]", ""));
            }

            if (tmpVpn.getIpSecXAuthPasswordEncryption() != null && tmpVpn.getIpSecXAuthPasswordEncryption().equals("Prompt")) {
                vpnRequestKey = true;
            }
        } else if (tmpVpn.getVpnSubType() != null) {
            // Vendor VPNs
            vpnProviderType = tmpVpn.getVpnProviderType();
            // Cisco AnyConnect VPN
            boolean isAnyConnect =
                    tmpVpn.getVpnSubType().equals("com.cisco.anyconnect.applevpn.plugin") ||
                            tmpVpn.getVpnSubType().equals("com.cisco.anyconnect");
            if (isAnyConnect && "Configures VPN settings, including authentication.".equals(tmpVpn.getPayloadDescription())) {
                vpnType = tmpVpn.getVpnSubType();
                if (tmpVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpVpn.getVpnAuthenticationMethod())) {
                    tmpVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpVpn.getVpnSubType().equals("com.f5.F5-Edge-Client.vpnplugin") && "Configures VPN settings, including authentication.".equals(tmpVpn.getPayloadDescription())) {
                // F5 Edge Client VPN
                vpnType = "com.f5.F5-Edge-Client.vpnplugin";
                if (tmpVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpVpn.getVpnAuthenticationMethod())) {
                    tmpVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpVpn.getVpnSubType().equals("com.checkpoint.CheckPoint-VPN.vpnplugin") && "Configures VPN settings, including authentication.".equals(tmpVpn.getPayloadDescription())) {
                // Check Point VPN
                vpnType = "com.checkpoint.CheckPoint-VPN.vpnplugin";
                if (tmpVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpVpn.getVpnAuthenticationMethod())) {
                    tmpVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if ("Configures VPN settings (custom SSL), including authentication.".equals(tmpVpn.getPayloadDescription())) {
                // Custom SSL VPN
                vpnType = "vpn_custom_ssl";
                if (tmpVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpVpn.getVpnAuthenticationMethod())) {
                    tmpVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpVpn.setVpnAuthenticationMethod("Certificate");
                }
                if (tmpVpn.getVpnSubType() != null) {
                    vpnIdentifier = tmpVpn.getVpnSubType();
                }
                // Custom parameters are loaded as rows sorted for the table.
                if (tmpVpn.getVendorConfigCustomParams() != null) {
                    for (String key : tmpVpn.getVendorConfigCustomParams().keySet()) {
                        VpnCustomSSLData data = new VpnCustomSSLData();
                        data.setKey(key);
                        data.setValue(tmpVpn.getVendorConfigCustomParams().get(key));
                        vpnCustomSSLData.add(data);
                    }
                    Collections.sort(vpnCustomSSLData);
                }
            }
        }
    }

    /**
     * Reverse of onSavePerAppVpn. It restores proxy, on-demand, type and custom data, and turns
     * the domain arrays into newline text. Types are recovered from the subtype plus the per-app
     * description text.
     */
    protected void preparePerAppVpnForEdit() {
        LOGGER.debug("preparePerAppVpnForEdit()");

        if (tmpPerAppVpn.getIpV4OverridePrimary() != null) {
            ipV4OverridePrimary = tmpPerAppVpn.getIpV4OverridePrimary() != 0;
        }

        vpnProxy = "None";
        if (tmpPerAppVpn.getProxiesHttpEnable() != null && tmpPerAppVpn.getProxiesHttpEnable() == 1) {
            vpnProxy = "Manual";
            vpnProxyUsername = tmpPerAppVpn.getProxiesHttpProxyUsername();
            vpnProxyPassword = tmpPerAppVpn.getProxiesHttpProxyPassword();

            vpnProxyServer = tmpPerAppVpn.getProxiesHttpProxy().toString();
            vpnProxyServer = tmpPerAppVpn.getProxiesHttpsProxy();

            if (tmpPerAppVpn.getProxiesHttpPort() != null) {
                if (Integer.valueOf(-1).equals(tmpPerAppVpn.getProxiesHttpPort())) {
                    vpnProxyPort = null;
                } else {
                    vpnProxyPort = tmpPerAppVpn.getProxiesHttpPort().toString();
                }
            }
        }
        if (tmpPerAppVpn.getProxiesProxyAutoConfigEnable() != null && tmpPerAppVpn.getProxiesProxyAutoConfigEnable() == 1) {
            vpnProxy = "Auto";
            vpnProxyServerURL = tmpPerAppVpn.getProxiesProxyAutoConfigURLString();
        }

        if (tmpPerAppVpn.getVpnSubType() != null) {
            if (tmpPerAppVpn.getVpnOnDemandEnabled() != null) {
                // A stored 0 shows as off, and any other value shows as on.
                perAppVpnOnDemandEnabled = !(tmpPerAppVpn.getVpnOnDemandEnabled() == 0);
            }

            // Cisco AnyConnect VPN
            boolean isAnyConnect =
                    tmpPerAppVpn.getVpnSubType().equals("com.cisco.anyconnect") ||
                            tmpPerAppVpn.getVpnSubType().equals("com.cisco.anyconnect.applevpn.plugin");
            if (isAnyConnect && "Configures Per-App VPN settings, including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                vpnType = tmpPerAppVpn.getVpnSubType();
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpPerAppVpn.getVpnSubType().equals("com.f5.F5-Edge-Client.vpnplugin") && "Configures Per-App VPN settings, including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                // F5 Edge Client VPN
                vpnType = "com.f5.F5-Edge-Client.vpnplugin";
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if (tmpPerAppVpn.getVpnSubType().equals("com.checkpoint.CheckPoint-VPN.vpnplugin") && "Configures Per-App VPN settings, including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                // Check Point VPN
                vpnType = "com.checkpoint.CheckPoint-VPN.vpnplugin";
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
            } else if ("Configures Per-App VPN settings (custom SSL), including authentication.".equals(tmpPerAppVpn.getPayloadDescription())) {
                // Custom SSL VPN
                vpnType = "vpn_custom_ssl";
                if (tmpPerAppVpn.getVpnAuthenticationMethod() != null && "Password".equals(tmpPerAppVpn.getVpnAuthenticationMethod())) {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Password");
                } else {
                    tmpPerAppVpn.setVpnAuthenticationMethod("Certificate");
                }
                if (tmpPerAppVpn.getVpnSubType() != null) {
                    vpnIdentifier = tmpPerAppVpn.getVpnSubType();
                }
                if (tmpPerAppVpn.getVendorConfigCustomParams() != null) {
                    for (String key : tmpPerAppVpn.getVendorConfigCustomParams().keySet()) {
                        VpnCustomSSLData data = new VpnCustomSSLData();
                        data.setKey(key);
                        data.setValue(tmpPerAppVpn.getVendorConfigCustomParams().get(key));
                        vpnCustomSSLData.add(data);
                    }
                    Collections.sort(vpnCustomSSLData);
                }
            }
        }

        // Each domain array becomes newline-terminated text, the format the save handler splits
        // again.
        if (tmpPerAppVpn.getSafariDomains() != null) {
            StringBuilder builder = new StringBuilder();
            for (String safariDomain : tmpPerAppVpn.getSafariDomains()) {
                builder.append(safariDomain + "\n");
            }
            setPerAppVpnSafariDomains(builder.toString());
        }
        if (tmpPerAppVpn.getCalendarDomains() != null) {
            StringBuilder builder = new StringBuilder();
            for (String calendarDomain : tmpPerAppVpn.getCalendarDomains()) {
                builder.append(calendarDomain + "\n");
            }
            setPerAppVpnCalendarDomains(builder.toString());
        }
        if (tmpPerAppVpn.getContactsDomains() != null) {
            StringBuilder builder = new StringBuilder();
            for (String contactsDomain : tmpPerAppVpn.getContactsDomains()) {
                builder.append(contactsDomain + "\n");
            }
            setPerAppVpnContactsDomains(builder.toString());
        }
        if (tmpPerAppVpn.getMailDomains() != null) {
            StringBuilder builder = new StringBuilder();
            for (String mailDomain : tmpPerAppVpn.getMailDomains()) {
                builder.append(mailDomain + "\n");
            }
            setPerAppVpnMailDomains(builder.toString());
        }
        if (tmpPerAppVpn.getVpnProviderType() != null) {
            perAppVpnProviderType = tmpPerAppVpn.getVpnProviderType();
        }
    }

    private void prepareEasAccountForEdit() {
        if (tmpEasAccount.getUserName() != null && tmpEasAccount.getUserName().contains("\\")) {
            int pos = tmpEasAccount.getUserName().indexOf("\\");
            easDomain = tmpEasAccount.getUserName().substring(0, pos);
            easUser = tmpEasAccount.getUserName().substring(++pos);
        } else {
            easUser = tmpEasAccount.getUserName();
        }
        easDisableMailRecentsSyncing = !tmpEasAccount.getDisableMailRecentsSyncing();
        easPreventMove = !tmpEasAccount.getPreventMove();
    }

    private void prepareCalDAVForEdit() {
        // Each port text is reset, then filled from the payload when a port is stored.
        calDAVProxyPort = null;
        if (tmpCalDAV.getPort() != null) {
            calDAVProxyPort = String.valueOf(tmpCalDAV.getPort());
        }
    }

    private void prepareCardDAVForEdit() {
        cardDAVProxyPort = null;
        if (tmpCardDAV.getPort() != null) {
            cardDAVProxyPort = String.valueOf(tmpCardDAV.getPort());
        }
    }

    private void prepareIMAPForEdit() {
        // Also negates PreventMove and DisableMailRecentsSyncing for the form, and onSaveIMAP
        // negates them back.
        imapIncomingProxyPort = null;
        imapOutgoingProxyPort = null;
        if (tmpIMAP.getIncomingMailServerPortNumber() != null) {
            imapIncomingProxyPort = String.valueOf(tmpIMAP.getIncomingMailServerPortNumber());
        }
        if (tmpIMAP.getOutgoingMailServerPortNumber() != null) {
            imapOutgoingProxyPort = String.valueOf(tmpIMAP.getOutgoingMailServerPortNumber());
        }
        if (tmpIMAP.getPreventMove() != null) {
            tmpIMAP.setPreventMove(!tmpIMAP.getPreventMove());
        }
        if (tmpIMAP.getDisableMailRecentsSyncing() != null) {
            tmpIMAP.setDisableMailRecentsSyncing(!tmpIMAP.getDisableMailRecentsSyncing());
        }
    }

    private void prepareWifiForEdit()
    {
        showProxyManually = false;
        showProxyAutomatic = false;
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
            if (!tmpWifi.getEncryptionType().startsWith("company_"))
            {
                tmpWifi.setEncryptionType("company_" + tmpWifi.getEncryptionType());
            }

            List<Integer> acceptEapList;
            if (tmpWifi.getEapClientConfiguration().getAcceptEAPTypes() != null)
            {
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
                List<SelectItem> tmpCertList = new ArrayList<>();
                for (SelectItem cert : profileRootCertificates)
                {
                    for (String uuid : tmpWifi.getEapClientConfiguration().getPayloadCertificateAnchorUUIDs())
                    {
                        if (uuid.equals(cert.getValue()))
                        {
                            tmpCertList.add(cert);
                            break;
                        }
                    }
                }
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
                trustedCertificateNames = builder.toString();
            }
        }

        showWifiPasscode = false;
        showWifiCompanySettings = false;
        if (tmpWifi.getEncryptionType().equals("WEP") || tmpWifi.getEncryptionType().equals("WPA") || tmpWifi.getEncryptionType().equals("WPA3") || tmpWifi.getEncryptionType().equals("Any"))
        {
            showWifiPasscode = true;
        } else if (tmpWifi.getEncryptionType().equals("company_WEP") || tmpWifi.getEncryptionType().equals("company_WPA") || tmpWifi.getEncryptionType().equals("company_Any"))
        {
            showWifiCompanySettings = true;
        }
    }

    public void prepareSingleSignOnForEdit(){
        // Copies the payload arrays into fresh editable lists, and a null array gives an empty
        // list.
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
                    newData.setValue(tmpWebcontentFilter.getVendorConfigParams().get(key));
                    vendorConfigData.add(newData);
                }
                Collections.sort(vendorConfigData);
            }
        }
    }

    private void prepareRootCertificateEdit()
    {
        // Shows the stored root certificate. Root certificates have no password.
        if (tmpRootCertificate != null)
        {
            certificateContent = tmpRootCertificate.getPayloadContent();
            certificateName = tmpRootCertificate.getPayloadCertificateFileName();
            certificatePassword = null;
        }
    }

    private void prepareClientCertificateEdit()
    {
        // The stored password is kept in tmpCertificatePassword so saving without a new upload
        // keeps it.
        if (tmpPkcs12Certificate != null)
        {
            certificateContent = tmpPkcs12Certificate.getPayloadContent();
            certificateName = tmpPkcs12Certificate.getPayloadCertificateFileName();
            certificatePassword = tmpPkcs12Certificate.getPassword();

            tmpCertificatePassword = certificatePassword;
        }
    }     

    public void onCancelConfig()
    {
        // Drops every tmp editor object and returns to the overview when editing, or to the picker
        // for a new payload.
        LOGGER.debug("onCancelConfig()");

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

    /**
     * Loads the row whose key matches, ignoring case, into the dialog for editing.
     */
    public void onEditVendorConfigData(String propertyKey)
    {
        LOGGER.debug("onEditVendorConfigData()");
        showVendorConfigData = true;
        addNewVendorConfigDataData = false;
        for (WebContentFilterCustomVendorConfigData data : vendorConfigData)
        {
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
        if (vendorConfigData.contains(new WebContentFilterCustomVendorConfigData(vendorConfigDataKey, vendorConfigDataValue)) && addNewVendorConfigDataData)
        {
            Utilities.addErrorToComponent("iosProfileForm:iosPolicyWebContentFilterCustomDataKey", "propertykey_duplicate", "propertykey_duplicate", FacesMessage.SEVERITY_ERROR);
            return;
        }
        if (addNewVendorConfigDataData)
        {
            vendorConfigData.add(new WebContentFilterCustomVendorConfigData(vendorConfigDataKey, vendorConfigDataValue));
            Collections.sort(vendorConfigData);
        } else
        {
            for (WebContentFilterCustomVendorConfigData data : vendorConfigData)
            {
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
        // Removal builds an entry with an empty value, so it depends on that class's equals
        // comparing keys.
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
        tmpWebcontentFilter = new WebContentFilter();
        initWebcontentFilter();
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

    /**
     * True for an empty list or one holding only the blank placeholder entry added by
     * initSelectItems.
     */
    public boolean isProfileClientCertificatesEmpty()
    {
        return profileClientCertificates.isEmpty() || (profileClientCertificates.size() == 1 && profileClientCertificates.get(0).getValue().toString().isEmpty());
    }

    public void onSelectScepAlternativeSubjectType(ValueChangeEvent event)
    {
        // Choosing "none" clears the alternative value and NT user name. Any other type only
        // re-enables the fields.
        LOGGER.info("onSelectScepAlternativeSubjectType");
        String newValue = (String) event.getNewValue();
        scepAlternativeSubjectTypeNone = false;

        if (newValue.equals("none"))
        {
            scepAlternativeSubjectTypeNone = true;
            scepAlternativeSubjectValue = null;
            scepAlternativeSubjectNtUserName = null;
        }
    }

    public void onApplyVPNCustomData(){
        // A duplicate key on add attaches an error to the key field of whichever VPN page is open.
        // An edit updates the matching row's value, ignoring case.
        LOGGER.debug("onApplyVPNCustomData()");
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
        // Hides the custom data dialog and clears its key and value.
        showVpnCustomSslData = false;
        vpnCustomDataKey = null;
        vpnCustomDataValue = null;
        vpnCustomDataKey = null;
        vpnCustomDataValue = null;
    }

    public void onEditVPNCustomData(String propertyKey) {
        LOGGER.debug("onEditVPNCustomData()");
        // Loads the row whose key matches, ignoring case, into the dialog for editing.
        showVpnCustomSslData = true;
        setAddNewVpnCustomSslData(false);
        for (VpnCustomSSLData data : this.vpnCustomSSLData) {
            if (propertyKey.equalsIgnoreCase(data.getKey())) {
                vpnCustomDataKey = data.getKey();
                vpnCustomDataValue = data.getValue();
                return;
            }
        }
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="VPNCustomSSLData">
    /* ----------------------------------------------------------------------
     VPN Custom SSL Data
    ---------------------------------------------------------------------- */
    public void onAddNewCustomData() {
        LOGGER.debug("onAddNewCustomData()");
        // Opens the custom data dialog for a new key with empty fields.
        showVpnCustomSslData = true;
        setAddNewVpnCustomSslData(true);
        this.vpnCustomDataKey = "";
        this.vpnCustomDataValue = "";
    }

    public void onRemoveCustomData(String propertyKey) {
        LOGGER.debug("onRemoveCustomData()");
        // Removal builds an entry with an empty value, so it depends on VpnCustomSSLData equals
        // comparing keys.
        vpnCustomSSLData.remove(new VpnCustomSSLData(propertyKey, ""));
        vpnCustomDataKey = null;
    }

    public void onChangeWifiEncType(ValueChangeEvent event) {
        // Picking an enterprise type installs a new EAPClientConfiguration, replacing any existing
        // one. Personal types show the passcode field.
        LOGGER.debug("onChangeWifiEncType()");
        String newValue = (String) event.getNewValue();
        this.showWifiPasscode = false;
        this.showWifiCompanySettings = false;
        if (newValue.equals("WEP") || newValue.equals("WPA") || newValue.equals("WPA3") || newValue.equals("Any")) {
            this.showWifiPasscode = true;

        } else if (newValue.equals("company_WEP") || newValue.equals("company_WPA") || newValue.equals("company_Any")) {
            this.tmpWifi.setEapClientConfiguration(new EAPClientConfiguration());
            this.showWifiCompanySettings = true;
        }
    }

    public void onSelectProxyTyp(ValueChangeEvent event) {
        // Shows the manual or automatic proxy fields for the chosen type, or neither.
        LOGGER.info("onSelectProxyTyp");
        String newValue = (String) event.getNewValue();
        this.showProxyManually = false;
        this.showProxyAutomatic = false;
        if ("Manual".equals(newValue)) {
            this.showProxyManually = true;
        }
        else if ("Auto".equals(newValue)) {
            this.showProxyAutomatic = true;
        }
    }

    private void initCertificateDefault() {
        // Clears the upload and any name, content or password left from an earlier certificate
        // dialog.
        LOGGER.debug("initCertificateDefault()");
        uploadedFile = null;
        certificateName = null;
        certificatePassword = null;
        tmpCertificatePassword = null;
        certificateContent = null;
    }

    /**
     * Root certificates are parsed as X.509, stored as DER and Base64, and named from the subject
     * DN with control characters removed. Client files are kept as raw bytes until the password
     * dialog confirms them. uploadedFile is cleared in the finally block either way.
     */
    private void uploadCertificate(boolean isRootCert, FileUploadEvent event) {
        LOGGER.debug("uploadCertificate()");
        try {
            uploadedFile = event.getFile();
            if (uploadedFile == null) {
                return;
            }
            if (uploadedFile.getSize() == 0) {
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            String filename = uploadedFile.getFileName();
            filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");
            String contentType = uploadedFile.getContentType();
            if (StringUtils.isEmpty(contentType)) {
                contentType = "application/octet-stream";
            }
            InputStream in = null;
            try {
                in = new BufferedInputStream(uploadedFile.getInputStream());
                if (isRootCert) {
                    try {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
                        uploadedKeyStoreBytes = cert.getEncoded();
                        String subjectDn = cert.getSubjectX500Principal().toString();
                        // strip control characters
                        subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");
                        // Example: a 75-character DN becomes its first 60 characters plus "...",
                        // 63 in all. A DN of exactly 60 characters also gains the dots, because
                        // the test is >= 60.
                        if (subjectDn.length() >= 60) {
                            certificateName = subjectDn.substring(0, 60) + "...";
                        }
                        else {
                            certificateName = subjectDn;
                        }
                        certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);
                    }
                    catch (Exception e) {
                        LOGGER.warn("could not read x.509 certificate", e);
                        Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                        certificateName = null;
                        certificateContent = null;
                        return;
                    }

                }
                else {
                    uploadedKeyStoreBytes = IOUtils.toByteArray(in);
                    showClientCertPasswordDialog = true;
                }
            }
            finally {
                uploadedFile = null;
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
            }
        }
        catch (Exception e) {
            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    private void uploadWebclipIcon(FileUploadEvent event) {
        LOGGER.debug("uploadWebclipIcon()");
        // An empty upload is ignored, and otherwise the icon is held as Base64 text until save.
        if (event.getFile() == null || event.getFile().getSize() == 0) {
            return;
        }
        tmpWebclipIcon = Base64.encodeBase64String(event.getFile().getContent());
    }

    public void onConfirmClientCertPassword() {
        // Opens the PKCS#12 bytes with the typed password. On success the password goes to
        // tmpCertificatePassword, the name comes from the first alias's subject (truncated as for
        // root certificates) and the bytes are Base64-encoded. On failure the name and content are
        // cleared. Either way the typed password is cleared and the dialog hidden.
        LOGGER.debug("onConfirmClientCertPassword()");
        if (StringUtils.isEmpty(certificatePassword)) {
            Utilities.addErrorToComponent("iosProfileForm:iosProfileClientCertPassword", "config_general_addClientCertificate_passcodeRequired", "config_general_addClientCertificate_passcodeRequired", FacesMessage.SEVERITY_ERROR);
            return;
        }
        InputStream in = null;
        try {
            in = new java.io.ByteArrayInputStream(this.uploadedKeyStoreBytes);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, certificatePassword.toCharArray());
            this.tmpCertificatePassword = certificatePassword;

            Enumeration<String> aliases = ks.aliases();

            // only the certificate of the first alias is used
            Certificate cert = ks.getCertificate(aliases.nextElement());
            X509Certificate x509cert = (X509Certificate) cert;
            String subjectDn = x509cert.getSubjectX500Principal().toString();
            // strip control characters
            subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");
            if (subjectDn.length() >= 60) {
                certificateName = subjectDn.substring(0, 60) + "...";
            }
            else {
                certificateName = subjectDn;
            }
            this.certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);

        }
        catch (Exception e) {
            LOGGER.warn("could not read pkcs12 certificate", e);
            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable", FacesMessage.SEVERITY_ERROR);
            certificateName = null;
            this.certificateContent = null;
            this.certificatePassword = null;
            this.showClientCertPasswordDialog = false;
            return;
        }
        finally {
            this.certificatePassword = null;
            // hide the dialog
            this.showClientCertPasswordDialog = false;
            IOUtils.closeQuietly(in);
        }
    }

    public void onCancelClientCertPassword() {
        // Discards the pending client upload and hides the password dialog.
        LOGGER.debug("onCancelClientCertPassword()");
        this.certificateName = null;
        this.certificateContent = null;
        this.certificatePassword = null;
        this.showClientCertPasswordDialog = false;
    }

    public void onSaveCertificate(boolean isRootCert) {
        // certificateName is null until an upload succeeds. A name already used by another payload
        // of the same kind is rejected. The certificate is then added or swapped in by UUID, and
        // its picker entry is replaced. Only the root branch calls loadPayloads.
        LOGGER.debug("onSaveCertificate()");
        if (certificateName == null) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);
            initCertificateDefault();
            return;
        }

        if (isRootCert) {
            for (RootCertificate cert : mobileConfig.getRootCertificates()) {
                if (cert.getPayloadCertificateFileName().equals(certificateName) && !cert.getPayloadUUID().equals(tmpRootCertificate.getPayloadUUID())) {
                    LOGGER.info("certificate already exists in profile");
                    Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);
                    initCertificateDefault();
                    return;
                }
            }
            tmpRootCertificate.setPayloadCertificateFileName(certificateName);
            try {
                tmpRootCertificate.setPayloadContent(certificateContent);
                tmpRootCertificate.setPayloadCertificateFileName(certificateName);
            }
            catch (IOException e) {
                LOGGER.error("could not set payload content for root certificate ", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // check if root certificate has been modified or added
            if (!modifyPayload) {
                // no modification, just add root certificate
                mobileConfig.addRootCertificate(tmpRootCertificate);
            }
            else {
                // exchange root certificate with modified value
                List<RootCertificate> certList = mobileConfig.getRootCertificates();
                for (int i = 0; i < certList.size(); i++) {
                    if (certList.get(i).getPayloadUUID().equals(tmpRootCertificate.getPayloadUUID())) {
                        certList.set(i, tmpRootCertificate);
                        break;
                    }
                }

                // remove root certificate from selection items
                SelectItem rootCertItem = null;
                for (SelectItem item : profileRootCertificates) {
                    if (item.getValue().equals(tmpRootCertificate.getPayloadUUID())) {
                        rootCertItem = item;
                    }
                }
                if (rootCertItem != null) {
                    profileRootCertificates.remove(rootCertItem);
                }
            }

            IosProfileUtils.setDescriptionForRootCertificateConfig(tmpRootCertificate);
            mobileConfig.loadPayloads();

            // The root certificate is appended to the picker again with quotes replaced in its
            // label.
            profileRootCertificates.add(new SelectItem(tmpRootCertificate.getPayloadUUID(), StringUtils.replace(tmpRootCertificate.getPayloadCertificateFileName(), "\"", "''")));
        }
        else {
            for (Pkcs12Certificate cert : mobileConfig.getPkcs12Certificates()) {
                if (cert.getPayloadCertificateFileName().equals(certificateName) && !cert.getPayloadUUID().equals(tmpPkcs12Certificate.getPayloadUUID())) {
                    LOGGER.info("certificate already exists in profile");
                    Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);
                    initCertificateDefault();
                    return;
                }
            }
            tmpPkcs12Certificate.setPayloadCertificateFileName(certificateName);
            try {
                tmpPkcs12Certificate.setPayloadContent(certificateContent);
                tmpPkcs12Certificate.setPayloadCertificateFileName(certificateName);
                tmpPkcs12Certificate.setPassword(tmpCertificatePassword);
            }
            catch (IOException e) {
                LOGGER.error("could not set payload content for client certificate ", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // check if client certificate has been modified or added
            if (!modifyPayload) {
                // no modification, just add client certificate
                mobileConfig.addPkcs12Certificate(tmpPkcs12Certificate);
            }
            else {
                // exchange client certificate with modified value
                List<Pkcs12Certificate> certList = mobileConfig.getPkcs12Certificates();
                for (int i = 0; i < certList.size(); i++) {
                    if (certList.get(i).getPayloadUUID().equals(tmpPkcs12Certificate.getPayloadUUID())) {
                        certList.set(i, tmpPkcs12Certificate);
                        break;
                    }
                }

                // remove client certificate from selection items
                SelectItem clientCertItem = null;
                for (SelectItem item : profileClientCertificates) {
                    if (item.getValue().equals(tmpPkcs12Certificate.getPayloadUUID())) {
                        clientCertItem = item;
                    }
                }
                if (clientCertItem != null) {
                    profileClientCertificates.remove(clientCertItem);
                }
            }

            IosProfileUtils.setDescriptionForClientCertificateConfig(tmpPkcs12Certificate);

            // The client certificate is listed under its PayloadUUID so other payloads can
            // reference it.
            profileClientCertificates.add(new SelectItem(tmpPkcs12Certificate.getPayloadUUID(), StringUtils.replace(tmpPkcs12Certificate.getPayloadCertificateFileName(), "\"", "''")));
        }
        changeCurrentPage("/content/profiles/ios/showProfile.xhtml");
    }

    public void onUploadRootCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadRootCertificate()");
        // Both upload events share uploadCertificate, and the flag selects X.509 or PKCS#12
        // handling.
        uploadCertificate(true, event);
    }

    public void onUploadClientCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadClientCertificate()");
        uploadCertificate(false, event);
    }

    public void onUploadWebclipIcon(FileUploadEvent event) {
        LOGGER.debug("onUploadWebclipIcon()");
        uploadWebclipIcon(event);
    }

    public StreamedContent getWebclipIcon() {
        // With no icon, empty streamed content is returned.
        if (tmpWebclipIcon == null) {
            return DefaultStreamedContent.builder().build();
        }
        else {
            // The uploaded or stored Base64 icon is served decoded, labelled image/png. A serializable
            // supplier is needed because the streamed content lives in a view-scoped bean.
            return DefaultStreamedContent.builder().contentType("image/png").stream((Serializable & SerializableSupplier<java.io.InputStream>) () -> new ByteArrayInputStream(Base64.decodeBase64(tmpWebclipIcon))).build();
        }
    }

    /**
     * cancel blacklist import
     */
    public void onCancelWebcontentFilterBlacklistImport() {
        LOGGER.debug("onCancelWebcontentFilterBlacklistImport");
        changeCurrentPage("/content/profiles/ios/configs/webcontentfilterblacklist.xhtml");
    }

    public int getS3UploadProgress() throws ExecutionException {
        // Percentage reported by the upload listener for this profile. The listener's
        // ExecutionException is passed on to the caller.
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(profile);
    }

    public String getImportProfileCaption() {
        // The first matching check wins. Create mode shows the import caption, otherwise the type
        // and mode choose one of four captions, and no match gives "".
        String caption = "";

        if (checkShowImporProfileImportCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile");
        }
        else if (checkShowImportProfileConfiguationShowCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile_show_caption");
        }
        else if (checkShowImportProfileConfiguationEditCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile_edit_caption");
        }
        else if (checkShowImportProfileProvisioningShowCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile_provisioning_show_caption");
        }
        else if (checkShowImportProfileProvisioningEditCaption()) {
            caption = facesContextService.getLocalizedMessage("config_appleiphone_importProfile_provisioning_edit_caption");
        }
        return caption;
    }

    protected boolean checkShowImporProfileImportCaption() {
        return this.createNewParam;
    }

    protected boolean checkShowImportProfileConfiguationShowCaption() {
        return !editMode && this.profile.getIosProfileType() == IosProfileType.importedConfiguration && !createNewParam;
    }

    protected boolean checkShowImportProfileConfiguationEditCaption() {
        return editMode && this.profile.getIosProfileType() == IosProfileType.importedConfiguration && !createNewParam;
    }

    protected boolean checkShowImportProfileProvisioningShowCaption() {
        return !editMode && this.profile.getIosProfileType() == IosProfileType.provisioning && !createNewParam;
    }

    protected boolean checkShowImportProfileProvisioningEditCaption() {
        return editMode && this.profile.getIosProfileType() == IosProfileType.provisioning && !createNewParam;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="scepRenewalDuration">
    /* ----------------------------------------------------------------------
     Scep Renewal Duration
    ---------------------------------------------------------------------- */
    @Override
    public boolean isScepRenewalDurationVisible() {
        // The renewal duration field shows only when scepRenewal finds a SCEP payload in the
        // model.
        return scepRenewal.hasScepPayload(mobileConfig);
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="properties">
    private boolean isEapTypeSet() {
        // True when any of the six EAP type checkboxes is ticked.
        return wifiTLS || wifiLEAP || wifiEAPFAST || wifiTTLS || wifiPEAP || wifiEAPSIM;
    }

    private boolean isTLSCertificatesEmpty() {
        // TLS selected with no usable client certificate in the profile.
        return wifiTLS && isProfileClientCertificatesEmpty();
    }

    public SessionInformation getSessionInformation() {
        return sessionInformation;
    }

    public void setSessionInformation(SessionInformation sessionInformation) {
        this.sessionInformation = sessionInformation;
    }

    // </editor-fold>
    public UploadedFile getUploadedFile() {
        return this.uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    public List<MdmFile> getMdmFileList() {
        return this.mdmFileList;
    }

    public void setMdmFileList(List<MdmFile> mdmFileList) {
        this.mdmFileList = mdmFileList;
    }

    public boolean checkShowRootCertificateTooltip(Payload payload) {
        // 63 is the length of a name truncated to 60 characters plus "..." by the upload code.
        // Tooltips are offered only for root and PKCS#12 payloads whose Details have that length.
        if (payload != null && payload.getDetails() != null) {
            return payload.getDetails().length() == 63 && (payload.getPayloadType().equals("com.apple.security.root") || payload.getPayloadType().equals("com.apple.security.pkcs12"));
        }
        return false;
    }

    public String getDomainDNforCertificate(Payload payload) throws IOException {
        // Finds the certificate whose Details match the payload and returns its subject DN. A
        // certificate error navigates to the list, and no match returns "". PKCS#12 files are
        // opened with the stored password and read from the first alias. An IOException from
        // loading, such as a wrong password, is thrown to the caller.
        if (payload.getPayloadType().equals("com.apple.security.root")) {
            for (RootCertificate cer : mobileConfig.getRootCertificates()) {
                if (cer.getDetails().equals(payload.getDetails())) {
                    byte[] content = Base64.decodeBase64(cer.getPayloadContent());

                    try {
                        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                        try (InputStream inp = new ByteArrayInputStream(content)) {
                            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inp);
                            return cert.getSubjectX500Principal().toString();
                        }
                    }
                    catch (CertificateException ce) {
                        LOGGER.debug("Stacktrace of caught error", ce);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    }
                }
            }
        }
        else {
            for (Pkcs12Certificate cer : mobileConfig.getPkcs12Certificates()) {
                if (cer.getDetails().equals(payload.getDetails())) {
                    byte[] content = Base64.decodeBase64(cer.getPayloadContent());

                    try {
                        try (InputStream in = new ByteArrayInputStream(content)) {
                            KeyStore ks = KeyStore.getInstance("PKCS12");
                            ks.load(in, cer.getPassword().toCharArray());

                            Enumeration<String> aliases = ks.aliases();
                            Certificate cert = ks.getCertificate(aliases.nextElement());
                            X509Certificate x509cert = (X509Certificate) cert;
                            return x509cert.getSubjectX500Principal().toString();
                        }
                    }
                    catch (CertificateException ce) {
                        LOGGER.debug("Stacktrace of caught error", ce);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    }
                    catch (KeyStoreException e) {
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    }
                    catch (NoSuchAlgorithmException e) {
                        LOGGER.debug("Stacktrace of caught error", e);
                        Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                    }
                }
            }
        }
        return "";
    }

    public boolean isShowConfiguration() {
        return showConfiguration;
    }

    public void setShowConfiguration(boolean showConfiguration) {
        this.showConfiguration = showConfiguration;
    }

    public MobileConfig getMobileConfig() {
        // Stays null for imported and provisioning profiles unless setMobileConfig supplies one.
        return this.mobileConfig;
    }

    public void setMobileConfig(MobileConfig mobileConfig) {
        this.mobileConfig = mobileConfig;
    }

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
        // Holds a blank placeholder entry until certificate payloads are listed. Other beans in
        // this package can also fill it.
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
        // Primitive int, so the getter returns 0 when no port was loaded.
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
    public String getScepAlternativeSubjectType() {
        return scepAlternativeSubjectType;
    }

    /**
     * @param scepAlternativeSubjectType the scepAlternativeSubjectType to set
     */
    public void setScepAlternativeSubjectType(String scepAlternativeSubjectType) {
        this.scepAlternativeSubjectType = scepAlternativeSubjectType;
    }

    public boolean isScepAlternativeSubjectTypeNone() {
        return scepAlternativeSubjectTypeNone;
    }

    public void setScepAlternativeSubjectTypeNone(boolean scepAlternativeSubjectTypeNone) {
        this.scepAlternativeSubjectTypeNone = scepAlternativeSubjectTypeNone;

    }

    public String getScepRetries() {
        return scepRetries;
    }

    public void setScepRetries(String scepRetries) {
        this.scepRetries = scepRetries;
    }

    public String getScepRetryDelay() {
        return scepRetryDelay;
    }

    public void setScepRetryDelay(String scepRetryDelay) {
        this.scepRetryDelay = scepRetryDelay;
    }

    public String getScepAlternativeSubjectValue() {
        return scepAlternativeSubjectValue;
    }

    public void setScepAlternativeSubjectValue(String scepAlternativeSubjectValue) {
        this.scepAlternativeSubjectValue = scepAlternativeSubjectValue;
    }

    public String getScepAlternativeSubjectNtUserName() {
        return scepAlternativeSubjectNtUserName;
    }

    public void setScepAlternativeSubjectNtUserName(String scepAlternativeSubjectNtUserName) {
        this.scepAlternativeSubjectNtUserName = scepAlternativeSubjectNtUserName;
    }

    public List<SelectItem> getSelectableScepAlternativeSubjectType() {
        return selectableScepAlternativeSubjectType;
    }

    public boolean isScepUseDigitalSignature() {
        return scepUseDigitalSignature;
    }

    public void setScepUseDigitalSignature(boolean scepUseDigitalSignature) {
        this.scepUseDigitalSignature = scepUseDigitalSignature;
    }

    public boolean isScepUseForKeyEncryption() {
        return scepUseForKeyEncryption;
    }

    public void setScepUseForKeyEncryption(boolean scepUseForKeyEncryption) {
        this.scepUseForKeyEncryption = scepUseForKeyEncryption;
    }

    public String getScepKeySize() {
        return scepKeySize;
    }

    public void setScepKeySize(String scepKeySize) {
        this.scepKeySize = scepKeySize;
    }

    /**
     * @return the vpnCustomSSLData
     */
    public List<VpnCustomSSLData> getVpnCustomSSLData() {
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
     * Returns a new list on each call without blank entries. Item values are cast to String.
     */
    public List<SelectItem> getProfileRootCertificatesForWifiTable() {
        final List<SelectItem> result;

        result = new ArrayList<>();
        for (final SelectItem item : this.profileRootCertificates) {
            // keep only entries that carry a non-empty value
            if (item.getValue() !=null && !((String) item.getValue()).isEmpty()){
                result.add(item);
            }
        }
        return result;
    }

    public SelectItem[] getTrustedCertificates() {
        // Root certificates chosen as trust anchors for the Wi-Fi being edited.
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

    public void setAllowOpenFromManagedToUnManaged(boolean allowOpenFromManagedToUnManaged) {
        // These accessors negate on both get and set, so the checkbox shows the opposite of the
        // stored flag. Example: a stored AllowOpenFromManagedToUnManaged of false shows as ticked.
        // tmpRestrictions must be set.
        this.tmpRestrictions.setAllowOpenFromManagedToUnManaged(!allowOpenFromManagedToUnManaged);
    }

    public boolean getAllowOpenFromManagedToUnManaged() {
        return !this.tmpRestrictions.getAllowOpenFromManagedToUnManaged();
    }

    public void setAllowOpenFromUnManagedToManaged(boolean allowOpenFromUnManagedToManaged) {
        // Same inversion for opening from unmanaged to managed apps.
        this.tmpRestrictions.setAllowOpenFromUnManagedToManaged(!allowOpenFromUnManagedToManaged);
    }

    public boolean getAllowOpenFromUnManagedToManaged() {
        return !this.tmpRestrictions.getAllowOpenFromUnManagedToManaged();
    }

    public void setSafariAllowPopups(boolean safariAllowPopups) {
        // Besides storing the inverted value, this marks the popups flag as changed, which stops
        // onSaveRestrictions from flipping it again.
        safariAllowPopupsChanged = true;
        this.tmpRestrictions.setSafariAllowPopups(!safariAllowPopups);
    }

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

    public boolean isPerAppVpnReferencedByApp(Payload payload) {
        // Only per-app VPN payloads can be referenced. They match by VpnUUID, and any other
        // payload gives false.
        if (payload instanceof PerAppVpn) {
            PerAppVpn perAppVpn = (PerAppVpn) payload;
            return this.appVpnPayloadUuidsUsedByApp.contains(perAppVpn.getVpnUUID());
        } else {
            return false;
        }

    }

    @Override
    public String getPageTitle() {
        // Returns the title cached by changeCurrentPage, without recomputing it.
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
