package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.jboss.logging.Logger;
import org.primefaces.model.file.UploadedFile;

// Manages the form state of the Android for Work device owner profile.
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    /**
     * The bean is Serializable and view scoped, so its state can be serialized with the view.
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -271964501722560617L;

    private static final String MESSAGE_PACKAGE_NOT_GIVEN = "package_not_given";
    private static final String COULD_NOT_FIND = "could_not_find";

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

    private static final String SMCPROFILE_PARAM_VERSION = "version";
    private static final String SMCPROFILE_PARAM_DESCRIPTION = "description";

    /**
     * The format version is kept as the string "1", not a number.
     */
    private static final String FORMAT_VERSION = "1";

    /**
     * This is public, so code outside this class can use the profile MIME type. The fallback type
     * below stays private to this class.
     */
    public static final String MIMETYPE_SMCPROFILE = "application/xml";

    private static final String MIMETYPE_FALLBACK = "application/octet-stream";

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    /**
     * The placeholder includes its leading and trailing spaces. Any comparison against it needs
     * the exact string, spaces included.
     */
    private static final String NO_CERT = " - - - ";
    private static final String DEFAULT_SUPPORT_MESSAGE = "config_android_editConfiguration_afw_restrictions_supportMessageDefault";

    /**
     * This is static, so it is shared by all instances and is not part of the serialized bean
     * state.
     */
    public static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * Injected fields are filled in by the container, not by a constructor. They are null in an
     * instance created with new.
     */
    @Inject
    protected FacesContextService facesContextService;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    protected SMCProfile smcProfile;
    protected SmcProfileContainer smcProfileContainer;
    protected ProfileSectionExtended tmpProfileSectionExtended;
    protected String sectionType;

    @Inject
    private ApprovedAfwAppService afwAppService;

    // Passcode
    protected boolean codeConfigured;
    protected String passwordType;
    protected List<SelectItem> selectablePasswordType;
    protected String passwordPolicyMinLength;
    protected List<SelectItem> selectablePasswordPolicyMinLength;
    protected String passwordPolicyMaxInactivity;
    protected List<SelectItem> selectablePasswordPolicyMaxInactivitiy;
    protected String passwordPolicyExpirationTimeInDay;
    protected String passwordPolicyMinLetters;
    protected List<SelectItem> selectablePasswordPolicyMinLetters;
    protected String passwordPolicyMinLowerCase;
    protected List<SelectItem> selectablePasswordPolicyMinLowerCase;
    protected String passwordPolicyMinNonLetter;
    protected List<SelectItem> selectablePasswordPolicyMinNonLetter;
    protected String passwordPolicyMinNumeric;
    protected List<SelectItem> selectablePasswordPolicyMinNumeric;
    protected String passwordPolicyMinSymbol;
    protected List<SelectItem> selectablePasswordPolicyMinSymbol;
    protected String passwordPolicyMinUpperCase;
    protected List<SelectItem> selectablePasswordPolicyMinUpperCase;
    protected String passwordPolicyMinHistoryLength;
    protected List<SelectItem> selectablePasswordPolicyMinHistoryLength;
    protected String passwordPolicyMaxFailedAttempts;
    protected List<SelectItem> selectablePasswordPolicyMaxFailedAttempts;
    protected boolean showCodeLength;
    protected boolean showCodeComplex;

    // Restrictions
    protected boolean restrictionsConfigured;
    protected boolean restrictionsDisallowAppsControl;
    protected boolean restrictionsDisallowConfigBluetooth;
    protected boolean restrictionsDisallowConfigCellBroadcasts;
    protected boolean restrictionsDisallowConfigCredentials;
    protected boolean restrictionsDisallowConfigMobileNetworks;
    protected boolean restrictionsDisallowConfigTethering;
    protected boolean restrictionsDisallowConfigVpn;
    protected boolean restrictionsDisallowConfigWifi;
    protected boolean restrictionsDisallowDataRoaming;
    protected boolean restrictionsDisallowDebugging;
    protected boolean restrictionsDisallowFactoryReset;
    protected boolean restrictionsDisallowInstallUnknownSources;
    protected boolean restrictionsDisallowModifyAccounts;
    protected boolean restrictionsAllowModifyGoogleAccounts;
    protected boolean restrictionsDisallowPhysicalMedia;
    protected boolean restrictionsDisallowNetworkReset;
    protected boolean restrictionsDisallowOutgoingBeam;
    protected boolean restrictionsDisallowOutgoingCalls;
    protected boolean restrictionsDisallowSafeBoot;
    protected boolean restrictionsDisallowSetUserIcon;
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
    protected boolean restrictionsSetStorageEncryption;
    protected boolean restrictionsDisallowUsbFileTransfer;
    protected boolean restrictionsDisallowUsbMassStorage;
    protected String restrictionsSystemUpdatePolicySelected;
    protected List<SelectItem> selectableSystemUpdatePolicies;
    protected List<SelectItem> selectableSystemUpdatePoliciesStartAndEnd;
    protected String restrictionsSystemUpdatePolicyStart;
    protected String restrictionsSystemUpdatePolicyEnd;
    protected String restrictionsSupportMessageShort;
    protected String restrictionsSupportMessageLong;
    /**
     * This is a boxed Long, so null can mean that nothing is selected. A primitive long would
     * default to 0 and could not tell the two apart. The same holds for the other
     * selected-reputation and app group ids.
     */
    protected Long restrictionsPermittedAccessibilityServicesSelected;
    protected AppReputation restrictionsPermittedAccessibilityServicesListAppReputation;
    protected List<SelectItem> appReputationsAndroidForPermittedServices;
    protected boolean restrictionsEnableSystemApps;

    // ApplicationProtection
    protected boolean appProtectionConfigured;
    /**
     * This is null until an app reputation is chosen for application protection. Code reading it
     * must handle null.
     */
    protected Long appProtectionAppReputationSelected;
    protected AppReputation appProtectionAppReputation;
    protected String appProtectionPwdComplexity;
    protected List<SelectItem> selectableAppProtectionPwdComplexity;
    protected String appProtectionMaxGracePeriod;
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;
    protected boolean appProtectionAllowFingerprint;

    // ApplicationControl
    protected boolean appControlConfigured;
    /**
     * This is null until an app reputation is chosen for application control.
     */
    protected Long appControlAppReputationSelected;
    protected AppReputation appControlAppReputation;
    protected String appControlApp;

    // EAS
    protected boolean easConfigured;
    protected String easDisplayName;
    protected String easEmailAddress;
    protected String easUser;
    protected String easServerPassword;
    protected String easSyncLookback;
    protected String easSyncInterval;
    protected String easSenderName;
    protected String easServerAddress;
    protected String easIdentityCertificate;
    protected String easDefaultEmailSignature;
    protected List<SelectItem> selectableEasAuthenticationMethods;
    protected String easAuthenticationMethod;
    protected boolean easAllowUnmanagedAccounts;
    protected boolean easUseSsl;
    protected boolean easUseTls;
    protected boolean easIsDefault;
    protected boolean easAcceptAllCertificates;
    protected boolean easAllowEmailForwarding;
    protected boolean easAllowHtmlEmail;
    protected boolean easSyncCalendar;
    protected boolean easSyncContacts;
    protected boolean easSyncTasks;
    protected boolean easSyncNotes;
    protected String easIncomingAttachmentSize;
    protected List<SelectItem> selectableEasSyncLookBacks;
    protected List<SelectItem> selectableEasSyncIntervals;
    protected List<SelectItem> selectableEasIncomingAttachmentSize;
    protected List<SelectItem> selectableEasMaxCalendarAgeFilter;
    protected List<SelectItem> selectableEasMaxEmailAgeFilter;
    protected List<SelectItem> selectableEasPastDaysToSync;

    // WiFi
    protected String wifiSSID;
    protected String wifiPasswordEap;
    protected String wifiAnonymousIdentity;
    protected String wifiCaCertificate;
    protected String wifiClientCertificate;
    protected String wifiPhase2AuthType;
    protected String wifiPrivateKeyForEapTls;
    protected String wifiSecurityType;
    protected String wifiUserIdentityForEap;
    /**
     * The WEP key index starts at "0" as a string, so the form shows a set value rather than an
     * empty one before any WiFi data is loaded.
     */
    protected String wifiWepKeyIndex = "0";
    protected String wifiPasswordForEap;
    protected String wifiPassword;
    /**
     * All WiFi sub-panel flags start false, so no EAP, password or phase 2 fields show until
     * something sets them.
     */
    protected boolean showWifiEap = false;
    protected boolean showWifiCodeForPskAndWep = false;
    protected boolean showWifiPhase2 = false;
    protected boolean showPhase2ForEapPeap = false;
    protected boolean clientCertificateAvailable;
    protected List<SelectItem> wifiCaCertificates;

    protected List<SelectItem> selectableWifiSecurityTypes;
    protected List<SelectItem> selectableWifiPhase2AuthType;
    protected List<SelectItem> selectableWifiPhase2EapPeapAuthType;

    /**
     * These are plain case-sensitive strings. Changing the spelling or case changes the value
     * stored or compared.
     */
    protected static final String WIFI_SECURITY_TYP_NONE = "none";
    protected static final String WIFI_SECURITY_TYP_WEP = "wep";
    protected static final String WIFI_SECURITY_TYP_PSK = "psk";
    protected static final String WIFI_SECURITY_TYP_EAP_PEAP = "eap-peap";
    protected static final String WIFI_SECURITY_TYP_EAP_TLS = "eap-tls";
    protected static final String WIFI_SECURITY_TYP_EAP_TTLS = "eap-ttls";

    // VPN
    protected boolean vpnConfigured;
    protected String vpnPackageName;
    protected boolean vpnLockdownEnabled;

    // Certificates
    protected List<SelectItem> profileClientCertificates;
    protected List<SelectItem> profileRootCertificates;
    protected UploadedFile uploadedFile;
    protected String certificateName;
    protected String oldCertName;
    protected String certificatePassword;
    protected String tmpCertificatePassword;
    protected String certificateContent;
    protected boolean showClientCertPasswordDialog;
    /**
     * This stays null until keystore bytes are assigned. As an instance field it is serialized
     * along with the rest of the bean.
     */
    protected byte[] uploadedKeyStoreBytes;

    // Misc states
    protected boolean showContainerProfileLicenseWarning;
    protected boolean showContainerProfileLicenseMtaHint;

    // SCEP
    protected String scepAlternativeSubjectType;
    protected List<SelectItem> selectableScepAlternativeSubjectType;
    protected boolean scepAlternativeSubjectTypeNone;
    protected String scepCaCertificate;
    protected String scepChallenge;
    protected String scepCertificateAlias;
    protected String scepSubject;
    protected String scepKeySize;
    protected List<SelectItem> selectableScepKeySize;
    protected String scepUrl;
    protected String scepSubjectAltName;
    protected String scepSubjectAltNtUserName;
    protected boolean scepUseForKeyEncryption;
    protected boolean scepUseDigitalSignature;

    /**
     * These work as bit flags: combined sign and encrypt is 1 | 4 = 5. Keep
     * VALUE_KEYUSAGE_ENCRYPTANDSIGN equal to the sum of the other two if either of them changes.
     */
    protected static final String VALUE_KEYUSAGE_SIGN = "1";
    protected static final String VALUE_KEYUSAGE_ENCRYPT = "4";
    protected static final String VALUE_KEYUSAGE_ENCRYPTANDSIGN = "5";
    protected static final String VALUE_KEYTYPE_RSA = "RSA";


    // SCEP alternative subject name types
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_NONE = "none";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_URI = "uri";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_DNS = "dns";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822 = "rfc822";

    // Apps
    protected List<SelectItem> selectableAppsAndroid;
    protected SelectItem selectedApp;
    /**
     * This map is created once and the reference never changes, but its contents do. Putting the
     * same identifier again replaces the earlier name. Looking up an unknown identifier gives
     * null, not an exception.
     */
    protected final Map<String, String> mapIdentifierToName = new HashMap<>();

    protected List<SelectItem> selectableKioskModeTypes;
    protected String kioskModeType;
    protected String kioskModeIdentifier;
    protected boolean kioskModeConfigured;
    protected boolean kioskAllowVolumeChange;
    protected boolean kioskDisableKeyguard;
    protected boolean kioskStayOnWhilePluggedIn;

    protected boolean versionEditable;
    protected boolean createNewParam;

    // app groups
    protected Long kioskModeSelectedAppGroup;
    protected AppReputation kioskModeAppReputation;

    protected boolean kioskEnableNotifications;

    // Runtime Permissions
    protected String permissionsDefaultPermissionPolicy;
    protected List<SelectItem> selectableDefaultPermissionPolicy;
    protected List<SelectItem> selectableDefaultAppPermissionState;
    boolean appRuntimepermissionsConfigured;
    /**
     * The field is declared as ArrayList, not List, so anything assigned to it must be an
     * ArrayList.
     */
    protected ArrayList<AppRuntimePermissions> appRuntimePermissions;
    protected boolean showPermissionDialog;
    /**
     * This is private, unlike most fields here, so subclasses cannot read it directly. It starts
     * false.
     */
    private boolean addNewAppRuntimePermission;
    protected AppRuntimePermissions tmpAppRuntimePermissions;

    // Global Proxy
    protected boolean globalProxyConfigured;
    protected String globalProxyType;
    protected List<SelectItem> selectableGlobalProxyTypes;
    protected String globalProxyHost;
    protected String globalProxyPort;
    protected String globalProxyPacUrl;
    protected boolean showGlobalProxyManual;
    protected boolean showGlobalProxyAutomatic;

    // App selection in general
    protected String appSelectionType;
    protected boolean selectAppEditAppDialog;
    protected boolean editExistingApp;
    private List<SelectItem> selectableAppIdentifierTypes;
    private List<SelectItem> selectableAppsAppSelect;
    private String appIdentifier;

    // Play Store
    protected boolean playstoreConfigured;
    protected String selectedPlaystoreProductAvailabilityPolicy;
    protected List<SelectItem> selectablePlaystoreProductAvailabilityPolicies;
    protected String selectedPlaystoreAutoUpdatePolicy;
    protected List<SelectItem> selectablePlaystoreAutoUpdatePolicies;

    /**
     * This is private, so subclasses cannot reach it directly.
     */
    private String pageTitle;

}
