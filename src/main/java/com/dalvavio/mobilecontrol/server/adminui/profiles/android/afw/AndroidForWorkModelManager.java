/*
 * Backs the view-scoped JSF pages that show, create and edit one Android for Work profile, whose
 * settings are typed sections held in an SmcProfileContainer. init loads and decrypts the stored
 * profile XML and copies each section's parameters into form fields. onSelectConfig fills the
 * fields with defaults and onShowConfig fills them from an existing section; each then switches
 * the current page. Each onSave* handler rebuilds its section from the fields and returns to the
 * overview. The shared tmpProfileSectionExtended decides the UUID: null makes a new section,
 * non-null reuses the edited one's UUID. onSave serializes every section into a new encrypted
 * MdmFile and persists the profile.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;

import com.dalvavio.mobilecontrol.android.profile.AppList;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissionsList;
import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidenterprise.model.Policy;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;
import org.simpleframework.xml.Serializer;

/**
 * Model manager for Android for Work profiles: certificate upload and PKCS#12 password
 * confirmation, saving of certificates and VPN settings, and the SCEP configuration fields
 * with their selectable options.
 */
@Named("androidForWorkModelManager")
@ViewScoped
public class AndroidForWorkModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean,
        PageTitle {

    // logging
    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkModelManager.class);

    /**
     * Shared JSON factory. initPlaystoreFromProfile parses the Play Store Policy with it and
     * onSavePlaystore writes the Policy with it, so both directions use the same JSON mapping.
     */
    public static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * Source of the approved apps; onAddAppPermission reads its list once to fill
     * selectableAppsAndroid.
     */
    @Inject
    private ApprovedAfwAppService afwAppService;
    /**
     * Working SMCProfile. The create branch of init holds it only while it builds the container
     * and then sets it back to null. onSave takes it again from the container, writes its meta
     * data and sections, and serializes it.
     */
    protected SMCProfile smcProfile;

    /*
     * Container for Extended Profile Sections
     */
    // Android for Work
    /**
     * represents all SMC specific configurations (extended + cert)
     */
    protected SmcProfileContainer smcProfileContainer;

    /*
     * Temporary Extended Profile Section
     */
    /**
     * Temporary instance of {@link ProfileSectionExtended} used to manipulate and temporarily save profile sections.
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;

    /*
     * SCEP DATA
     */
    // SCEP profile
    // -----------------------------------------------------------------
    // Scep section
    // -----------------------------------------------------------------
    protected String scepAlternativeSubjectType;

    /**
     * Options for the SCEP alternative subject name type: none, rfc822, dns and uri.
     * initScepSelectables builds them.
     */
    protected List<SelectItem> selectableScepAlternativeSubjectType;

    /**
     * True when the SCEP alternative subject type is "none". It is set from the stored section,
     * from the defaults, or by onSelectScepAlternativeSubjectType, which also clears both
     * alternative names in that case.
     */
    protected boolean scepAlternativeSubjectTypeNone;

    /**
     * Name of the root certificate section used as SCEP CA. It is written as caAlias, and
     * onSaveScep refuses to save when it is blank or equals " - - - ".
     */
    protected String scepCaCertificate;

    /**
     * SCEP challenge. The defaults set it to a %_..._% token string, and onSaveScep writes it only
     * when it is non-null.
     */
    protected String scepChallenge;

    // type of the section whose defaults were last initialized
    private String sectionType;

    /*
     * Client and root certificates available in the profile
     */
    protected List<SelectItem> profileClientCertificates;

    /**
     * Root certificate names of the profile. initProfileCertificates rebuilds this list from
     * certificate sections whose "type" parameter is "certificate" and sorts it. Unlike the client
     * list, it gets no leading empty entry.
     */
    protected List<SelectItem> profileRootCertificates;

    /**
     * Entry edited in the permission dialog. It is a fresh object when adding and the list element
     * itself when editing. Applying or cancelling the dialog sets it back to null.
     */
    protected AppRuntimePermissions tmpAppRuntimePermissions;

    /**
     * Provides isCentralBackend, which onSave passes to the MdmFile builder.
     */
    @Inject
    private SystemProperties systemProperties;

    /**
     * App Selection type
     */
    protected String appSelectionType;

    /**
     * Visibility flag of the app selection dialog. onAddNewApp opens it; onAddAppToList and
     * onCancelAddAppToList close it.
     */
    protected boolean selectAppEditAppDialog;

    /**
     * onAddNewApp sets this to false; no method shown here sets it to true.
     */
    protected boolean editExistingApp;

    /**
     * onAddAppToList uses the value of this item as the identifier of tmpAppRuntimePermissions, so
     * it must be set before that call.
     */
    protected SelectItem selectedApp;

    // -----------------------------------------------------------------
    // password and app protection section
    // -----------------------------------------------------------------
    /**
     * true if a password policy section is set
     */
    protected boolean codeConfigured;
    /**
     * Password quality code kept as text: 0 alphanumeric, 1 PIN, 2 any, 3 alphabetic, 4 complex.
     * getPasswordDetailType labels it. "2" means onSaveCode writes no constraint parameters
     * besides complexity.
     */
    protected String passwordType;

    /**
     * true when Type is complex (switch)
     */
    protected boolean showCodeComplex;

    /**
     * max inactivity time without password required (android)
     */
    protected String passwordPolicyMaxInactivity;

    /* Password policy for Android for Work profiles */
    protected String passwordPolicyMinLength;

    /**
     * Minimum length choices from 4 to 16 inclusive, thirteen entries. The value and the label are
     * the same number.
     */
    protected List<SelectItem> selectablePasswordPolicyMinLength;

    /**
     * password history length
    */
    protected String passwordPolicyMinHistoryLength;

    /**
     * History length choices from 1 to 10. The value is stored under the historyLength parameter.
     */
    protected List<SelectItem> selectablePasswordPolicyMinHistoryLength;

    /**
     * True when the length fields are shown. That is every type except "2" (any); type "4" also
     * shows the complex fields.
     */
    protected boolean showCodeLength;

    /**
     * password expiration time in days
     */
    protected String passwordPolicyExpirationTimeInDay;

    /**
     * dalvavio specific password policy: maximum number of attempts to sign in
     */
    protected String passwordPolicyMaxFailedAttempts;

    /**
     * Failed attempt choices from 4 to 10. The chosen value is stored as the deviceWipeThreshold
     * parameter.
     */
    protected List<SelectItem> selectablePasswordPolicyMaxFailedAttempts;

    /**
     * dalvavio specific password policy: minimum number of letters required in a
     * complex password
     */
    protected String passwordPolicyMinLetters;

    /**
     * Minimum letter choices from 1 to 10, built in the same loop as the history length choices.
     */
    protected List<SelectItem> selectablePasswordPolicyMinLetters;

    /**
     * dalvavio specific password policy: minimum number of lower case letters
     * required in the password
     */
    protected String passwordPolicyMinLowerCase;

    /**
     * Choices from 1 to 5. The lower-case, upper-case, non-letter, numeric and symbol lists all
     * hold the same five SelectItem objects.
     */
    protected List<SelectItem> selectablePasswordPolicyMinLowerCase;

    /**
     * dalvavio specific password policy: minimum number of non letters required in
     * a complex password
     */
    protected String passwordPolicyMinNonLetter;

    protected List<SelectItem> selectablePasswordPolicyMinNonLetter;

    /**
     * dalvavio specific password policy: minimum number of digits required in a
     * complex password
     */
    protected String passwordPolicyMinNumeric;

    protected List<SelectItem> selectablePasswordPolicyMinNumeric;

    /**
     * dalvavio specific password policy: minimum number of special symbols
     * required in a complex password
     */
    protected String passwordPolicyMinSymbol;

    protected List<SelectItem> selectablePasswordPolicyMinSymbol;

    /**
     * dalvavio specific password policy: minimum number of upper case letters
     * required in a complex password
     */
    protected String passwordPolicyMinUpperCase;

    protected List<SelectItem> selectablePasswordPolicyMinUpperCase;

    // #################### APP PROTECTION
    // data of app protection configuration
    /**
     * true if AppProtectionConfig is set
     */
    protected boolean appProtectionConfigured;

    /**
     * ID of the app reputation selected for app protection config
     */
    protected Long appProtectionAppReputationSelected;

    /**
     * Currently selected app reputation for the app protection config
     */
    protected AppReputation appProtectionAppReputation;

    /**
     * App protection complexity code from 0 to 5, taken from selectableAppProtectionPwdComplexity.
     * It is saved as pwdComplexity only when non-null, and the default is null.
     */
    protected String appProtectionPwdComplexity;

    /**
     * Complexity choices: 0 none, 1 and 2 digit PINs, 3 to 5 character passwords of growing
     * length.
     */
    protected List<SelectItem> selectableAppProtectionPwdComplexity;

    /**
     * Grace period as text. The default is "5", and it is stored as the gracePeriod parameter.
     */
    protected String appProtectionMaxGracePeriod;

    /**
     * Grace period choices 1, 2, 5, 10 and 15; each label equals its value.
     */
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;

    // app protection settings
    protected boolean appProtectionAllowFingerprint;

    // #################### APP CONTROL
    // data of app control configuration
    /**
     * true if AppControl is set
     */
    protected boolean appControlConfigured;

    /**
     * ID of the app reputation selected for app control config
     */
    protected Long appControlAppReputationSelected;

    /**
     * App reputation for the app control config
     */
    protected AppReputation appControlAppReputation;

    protected String appControlApp;

    // #################### CERTIFICATE
    /*
     * Certificate data
     */
    private UploadedFile uploadedFile;
    /**
     * Alias of the scep certificate.
     */
    protected String scepCertificateAlias;

    /**
     * SCEP subject. The default is "CN=%_DEVPROP(serial_number)_%". onSaveScep rejects a non-null
     * subject that lacks "CN=".
     */
    protected String scepSubject;

    /**
     * SCEP key size, "1024" or "2048"; initScepDefault sets "2048".
     */
    protected String scepKeySize;

    // scep key size selectable
    protected List<SelectItem> selectableScepKeySize;
    /**
     * URL used to obtain scep certificate.
     */
    protected String scepUrl;

    /**
     * Alternative subject name. onSaveScep writes it as rfc822Name, dNSName or
     * uniformResourceIdentifier, depending on scepAlternativeSubjectType.
     */
    protected String scepSubjectAltName;

    /**
     * NT principal name. onSaveScep writes it as ntPrincipalName whenever it is non-null and a
     * subject type is set.
     */
    protected String scepSubjectAltNtUserName;

    /**
     * Together with scepUseDigitalSignature this makes the keyUsage code: encryption only gives 4,
     * signature only gives 1, both give 5, neither gives 0.
     */
    protected boolean scepUseForKeyEncryption;

    protected boolean scepUseDigitalSignature;

    // Android for Work - App Runtime Permission
    // -----------------------------------------------------------------
    // App runtime permissions section
    // -----------------------------------------------------------------
    protected String permissionsDefaultPermissionPolicy;

    /**
     * Options "0" prompt, "1" auto accept and "2" auto deny, built by
     * initAppRuntimePermissionsSelectables.
     */
    private List<SelectItem> selectableDefaultPermissionPolicy;

    /**
     * Per-app state options "0", "1" and "2", for selectable, granted and denied.
     */
    private List<SelectItem> selectableDefaultAppPermissionState;
    /**
     * Name of imported certificate.
     */
    protected String certificateName;

    /**
     * Name the certificate had when its section was opened. checkScepCertCaAlias also matches this
     * name, so SCEP sections that still point at the old name follow a rename.
     */
    protected String oldCertName;

    /**
     * Password typed into the PKCS#12 dialog. onConfirmClientCertPassword clears it in its finally
     * block, so it does not stay on the form after a confirm.
     */
    protected String certificatePassword;

    /**
     * Password kept after a successful PKCS#12 load; it is "" when none was typed.
     * onSaveCertificate stores it as the password parameter of a client certificate section.
     */
    protected String tmpCertificatePassword;

    /**
     * Base64 text of the certificate. For a root certificate it holds the DER bytes, for a client
     * certificate the whole PKCS#12 file. onSaveCertificate saves it as the "value" parameter.
     */
    protected String certificateContent;

    /**
     * Set when PKCS#12 bytes are uploaded. Confirming or cancelling the password dialog resets it.
     */
    protected boolean showClientCertPasswordDialog;

    /**
     * Raw bytes of the last upload. They are kept between uploadCertificate and
     * onConfirmClientCertPassword because the PKCS#12 store can only be opened once the password
     * is known.
     */
    private byte[] uploadedKeyStoreBytes;

    // -----------------------------------------------------------------
    // restrictions section
    // -----------------------------------------------------------------
    /**
     * true if Restrictions are set
     */
    protected boolean restrictionsConfigured;

    /**
     * Each restrictions* boolean maps to an allow* parameter of the afw section. countRestrictions
     * finds these fields by their name prefix, so renaming or adding one changes the count shown
     * in the section details.
     */
    protected boolean restrictionsAllowCamera;

    protected boolean restrictionsAllowScreenCapture;

    protected boolean restrictionsAllowOutGoingBeam;

    protected boolean restrictionsAllowConfigVPN;

    protected boolean restrictionsAllowConfigCredentials;

    protected boolean restrictionsAllowAppsControl;

    protected boolean restrictionsAllowCrossProfileCp;

    protected boolean restrictionsAllowFingerprint;

    protected boolean restrictionsAllowTrustAgents;

    protected boolean restrictionsAllowInstallUnknownSources;

    protected boolean restrictionsAllowShareLocation;

    protected boolean restrictionsAllowWebLinkToParent;

    protected boolean restrictionsAllowDebuggingFeatures;

    protected boolean restrictionsAllowModifyAccounts;

    protected boolean restrictionsAllowUninstallApps;

    /**
     * Stored as supportMessageShort. countRestrictions ignores it because only boolean fields are
     * counted.
     */
    protected String  restrictionsSupportMessageShort;

    /**
     * Stored as supportMessageLong. Its name starts with "restrictionS", which does not match the
     * lower-case prefix countRestrictions looks for.
     */
    protected String  restrictionSupportMessageLong;

    // restriction parameter
    protected boolean restrictionsAllowDisableVerifyApps;

    /**
     * Holds the inverse of the stored setCrossProfileCallerIdDisabled parameter, so true here is
     * saved as "false". The two fields below follow the same rule.
     */
    protected boolean restrictionsAllowProfileCallerIdDisabled;

    protected boolean restrictionsAllowProfileContactsSearchDisabled;

    protected boolean restrictionsAllowBluetoothContactSharingDisabled;

    // #################### EAS / EXCHANGE
    // data of EAS configuration
    // Eas parameter
    /**
     * true if EAS is configured
     */
    protected boolean easConfigured;

    // -----------------------------------------------------------------
    // Exchange ActiveSync section
    // -----------------------------------------------------------------
    protected List<SelectItem> selectableEasSyncLookBacks;
    /**
     * Exchange display name. onSaveEas also uses it as the section name and the description.
     */
    protected String easDisplayName;
    /**
     * Exchange email address. It defaults to the literal token "%_EMAILADDRESS_%" and appears in
     * the section details after the server address.
     */
    protected String easEmailAddress;

    protected String easUser;

    protected String easServerPassword;

    /**
     * Sync lookback code "0" to "5", from sync everything up to one month, as listed in
     * initEasSelectables.
     */
    protected String easSyncLookback;

    protected String easSenderName;
    protected String easServerAddress;

    /**
     * Name of a client certificate section, or " - - - ". onSaveEas writes it as clientCertificate
     * only when it is non-blank and not that value.
     */
    protected String easIdentityCertificate;

    protected String easDefaultEmailSignature;

    protected List<SelectItem> selectableEasAuthenticationMethods;

    /**
     * Authentication method "basic", "modern" or "both"; initEasDefault sets "modern".
     */
    protected String easAuthenticationMethod;

    protected boolean easAllowUnmanagedAccounts;
    /**
     * Defaults to true. When set, ", SSL" is added to the section details.
     */
    protected boolean easUseSsl;

    protected boolean easUseTls;

    protected boolean easAcceptAllCertificates;
    /**
     * Package-private flag. It becomes true when a permission section is loaded or saved, and
     * false when one is deleted.
     */
    boolean appRuntimepermissionsConfigured;

    /**
     * App permission entries. They come from the loaded list parameter or start as an empty list.
     * The dialog handlers change this list in place, and onSaveAppRuntimePermissions stores it in
     * the section.
     */
    protected ArrayList<AppRuntimePermissions> appRuntimePermissions;

    /**
     * Visibility of the permission dialog. The add and edit handlers open it; apply and cancel
     * close it.
     */
    private boolean showPermissionDialog;

    /**
     * True while the dialog adds a new entry, false while it edits one. Only when adding does
     * onApplyAppPermission check for duplicates.
     */
    private boolean addNewAppRuntimePermission;

    // settings for Android for Work challenge (passwordPolicy)
    // Android for Work work challenge policies
    /**
     * true if AFW work challenge config is added to the profile.
     */
    protected boolean afwChallengeConfigured;
    /**
     * Work challenge type. It uses the same codes as passwordType plus "5" (weak biometric). For
     * "2" and "5", onSaveAfwChallenge writes only the complexity.
     */
    protected String afwChallengeType;
    protected String afwChallengePolicyMinLength;

    protected String  afwChallengePolicyMaxInactivity;

    protected String  afwChallengePolicyExpirationTimeInDay;

    protected String  afwChallengePolicyMinLetters;

    protected String  afwChallengePolicyMinLowerCase;

    protected String  afwChallengePolicyMinNonLetter;

    protected String  afwChallengePolicyMinNumeric;

    protected String  afwChallengePolicyMinSymbol;

    protected String  afwChallengePolicyMinUpperCase;
    /**
     * Stored as historyLength. When the section is loaded, it decides whether the details text
     * lists the failed attempts.
     */
    protected String afwChallengePolicyMinHistoryLength;
    /**
     * Stored as deviceWipeThreshold. The details text lists it only when the minimum length is set
     * and this value is not "0".
     */
    protected String afwChallengePolicyMaxFailedAttempts;

    /**
     * True for every challenge type except "2" and "5"; type "4" also shows the complex fields.
     */
    protected boolean showAfwChallengeLength;

    protected boolean showAfwChallengeComplex;

    // wifi
    // Wifi parameter
    protected String wifiSSID;

    protected String wifiPasswordEap;

    protected String wifiAnonymousIdentity;

    /**
     * Name of the CA certificate section. onSaveWifi writes it unless it is empty or " - - - ".
     */
    protected String wifiCaCertificate;

    /**
     * Name of the client certificate section, written as clientCertification. For eap-tls,
     * onSaveWifi does not save the section without it.
     */
    protected String wifiClientCertificate;

    /**
     * Phase 2 method. It is written for eap-ttls, and for eap-peap unless it is "none".
     */
    protected String wifiPhase2AuthType;

    protected String wifiPrivateKeyForEapTls;
    /**
     * Security type, one of the values of selectableWifiSecurityTypes. initWifiFromProfile and
     * onSaveWifi call equals on it, so it must be non-null there.
     */
    protected String wifiSecurityType;

    protected String wifiUserIdentityForEap;

    /**
     * Starts as "0", but initWifiDefault sets it to null. onSaveWifi writes a fixed "0" as
     * wepKeyId instead of reading this field.
     */
    protected String wifiWepKeyIndex = "0";

    /**
     * EAP secret. onSaveWifi writes it as privateKey for eap-tls and as password for the other EAP
     * types.
     */
    protected String wifiPasswordForEap;

    protected String wifiPassword;

    /**
     * This flag and the three below decide which Wi-Fi field groups the page shows.
     * initWifiFromProfile and onChangeWifiSecurityType set them from the security type.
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

    /*
     * VPN DATA
     */
    // VPN parameter
    /**
     * true if vpn is configured
     */
    protected boolean vpnConfigured;

    /**
     * Package name of the VPN app, stored as vpn_package_name.
     */
    protected String vpnPackageName;

    /**
     * Always-on lockdown flag. BooleanParser converts it in both directions as
     * vpn_lockdown_enabled.
     */
    protected boolean vpnLockdownEnabled;

    /**
     * Password types in display order 2, 3, 1, 0, 4. The work challenge list adds "5".
     */
    protected List<SelectItem> selectablePasswordType;

    /**
     * list of selectable work challenge types
     */
    protected List<SelectItem> selectableAfwChallengeType;

    /**
     * Inactivity choices in seconds, from "15" to "3600", eleven entries. The value is stored as
     * maximumTimeToLock.
     */
    protected List<SelectItem> selectablePasswordPolicyMaxInactivitiy;
    @Inject
    protected FacesContextService facesContextService;

    /**
     * Approved work apps as value/label pairs. onAddAppPermission builds this list the first time
     * it runs, then reuses it for the life of the bean.
     */
    protected List<SelectItem> selectableAppsAndroid;

    /**
     * Versioning of app
     */
    private boolean versionEditable;
    /**
     * Indicates whether a new profile is being created. Set from the smc_param_createNew request parameter.
     */
    protected boolean createNewParam;

    // app selection parameter
    private List<SelectItem> selectableAppIdentifierTypes;
    /**
     * Starts empty in init. No method shown here fills it.
     */
    private List<SelectItem> selectableAppsAppSelect;

    private String appIdentifier;

    // playstore model data
    /**
     * true if the Play Store is configured
     */
    protected boolean playstoreConfigured;

    /**
     * "allApproved" or "all". onSavePlaystore stores "allApproved" as a null product availability
     * policy.
     */
    protected String selectedPlaystoreProductAvailabilityPolicy;

    protected List<SelectItem> selectablePlaystoreProductAvailabilityPolicies;

    /**
     * "always", "wifiOnly", "never" or "choiceToTheUser", copied into the Policy without any
     * mapping.
     */
    protected String selectedPlaystoreAutoUpdatePolicy;

    protected List<SelectItem> selectablePlaystoreAutoUpdatePolicies;

    // page title
    private String pageTitle;

    /**
     * Runs once when the view bean is created. To open an existing profile, it checks rights,
     * loads the profile, decrypts and parses its file, and maps every known section into fields
     * and the container. To create one, it checks the create right and builds a new profile that
     * already holds a default restriction section. Each failure adds a global message, navigates
     * to the profile list and returns early.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // Session holds the id of the profile to open. Only the branch that opens an existing
        // profile uses it.
        Long profileId = sessionInformation.getAndroidProfileId();
        automaticallyAssignedCustomerIds = new ArrayList<>();
        selectableAppIdentifierTypes = new ArrayList<SelectItem>();
        // Value "0" means choosing from the app list and "1" means a custom app, the same codes
        // onAddNewApp puts into appSelectionType.
        selectableAppIdentifierTypes.add(new SelectItem("0",
                Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectAppsFromList")));
        selectableAppIdentifierTypes.add(new SelectItem("1",
                Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectCustomApp")));
        selectableAppsAppSelect = new ArrayList<SelectItem>();
        super.initAppReputation();

        // Without smc_param_createNew, an existing profile is opened for showing or editing.
        if (!params.getParamAsBoolean("smc_param_createNew")) {

            // Without an id there is nothing to load, so the user is sent back to the list.
            if (profileId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // The edit flag decides which right is needed: ANDROID_PROFILE_UPDATE for editing,
            // ANDROID_PROFILE_SHOW for viewing.
            editMode = params.getParamAsBoolean("smc_param_editMode");

            if (editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            if (!editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start profile show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            try {
                // Loads the profile only if the current customer is among its assigned customers,
                // fetching the assigned customers and managed object properties with it.
                profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                        profileId, true, true, new Object[]{ManagedObject_.assignedCustomers,
                                ManagedObject_.managedObjectProperties});

                List<TaskBundle> taskBundles = profile.getTaskBundles();

                // Customers of every task bundle that uses this profile. onSave passes these ids
                // to addAssignedCustomers.
                for (TaskBundle tb : taskBundles) {

                    for (Customer cus : tb.getAssignedCustomers()) {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }

                // The name field edits this copy; onSave writes it back to the profile.
                tmpProfileName = profile.getName();
            } catch (ObjectNotFoundException e1) {
                LOGGER.error("could not find android profile with id " + profileId, e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error("could not load android profile with id " + profileId + " - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (ConcurrentModificationException e1) {
                LOGGER.error("could not load android profile with id " + profileId + " - concurrency issue", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // The type decides, among other things, whether a new SMCProfile is flagged as a
            // container profile.
            androidProfileType = profile.getAndroidProfileType();
            MdmFileInputStream in = null;
            // Starts as an empty array so the finally block can clear it even when key generation
            // throws.
            byte decryptionKey[] = new byte[0];

            try {
                // The key is derived from the id of the profile's own customer. The same
                // MdmFileInputStream decrypts the file with it.
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer()
                        .getCustomerId());
                in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
                // Reads the whole decrypted file into memory, then deserializes it with
                // SafePersister into an SMCProfile.
                byte data[] = IOUtils.toByteArray(in);
                Serializer serializer = new SafePersister();
                SMCProfile loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));
                smcProfileContainer = new SmcProfileContainer(loadedProfile);

                // Dispatches on the section type. Each branch copies parameters into fields, sets
                // a localized section name and summary, adds the section to the container and sets
                // the matching configured flag. Sections whose type matches no branch are not
                // added here.
                for (ProfileSection section : loadedProfile.getProfileSections()) {
                    ProfileSectionExtended pse = new ProfileSectionExtended(section);

                    // Code
                    if (pse.getType().equals("passwordPolicy")) {
                        this.initCodeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwCode"));
                        // Example: type "0", minimum length "6", history "3" and failed attempts
                        // "5" give the type label, "Alphanumeric", the length label with 6, and
                        // the failed attempts label with 5. The last part needs the history length
                        // to be set and not "0", yet it prints the failed attempts value.
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type")
                                + " " + this.getPasswordDetailType(passwordType)
                                + (passwordPolicyMinLength != null ? ", "
                                        + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength")
                                        + " " + passwordPolicyMinLength : "")
                                + (passwordPolicyMinLength != null && passwordPolicyMinHistoryLength != null
                                        && !"0".equals(passwordPolicyMinHistoryLength) ? ", "
                                        + Utilities.getLocalizedMessage("config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts")
                                        + " " + passwordPolicyMaxFailedAttempts : ""));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        codeConfigured = true;
                    }
                    // Restrictions
                    else if (pse.getType().equals("afw")) {
                        // Defaults come first, so a parameter missing from the stored section
                        // keeps its default instead of an older value.
                        this.initRestrictionsDefault();
                        this.initRestrictionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        // With the defaults, only unknown sources and debugging are false, so the
                        // details start with 2.
                        pse.setDetails(countRestrictions()
                                + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        restrictionsConfigured = true;
                    }
                    // Permissions
                    else if (pse.getType().equals("afw_runtime_permissions")) {
                        // Starts with an empty list, so a section without a list parameter yields
                        // no permissions.
                        this.initAppRuntimePermissionsDefault();
                        this.initAppRuntimePermissionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions"));
                        pse.setDetails(Utilities
                                        .getLocalizedMessage("config_android_editConfiguration_afw_restrictions_defaultPermissionPolicyForDetails")
                                + " " + this.getDefaultPermissionTypeForDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appRuntimepermissionsConfigured = true;
                    } else if (pse.getType().equals("appProtection")) {
                        this.initAppProtectionFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
                        setAppReputationSummary(pse, appProtectionAppReputation);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appProtectionConfigured = true;
                    } else if (pse.getType().equals("applicationControl")) {
                        this.initAppControlFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
                        setAppReputationSummary(pse, appControlAppReputation);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appControlConfigured = true;
                    } else if (pse.getType().equals("exchangeAccount")) { // EAS
                        this.initEasFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalEas"));
                        pse.setDescription(easDisplayName);
                        String ssl = "";

                        if (easUseSsl) {
                            ssl = ", SSL";
                        }

                        // Details read "<server>, <email>", with ", SSL" added when SSL is on.
                        pse.setDetails(easServerAddress + ", " + easEmailAddress + ssl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        easConfigured = true;
                    } else if (pse.getType().equals("certificate") && pse.getParameterValue("type").equals("certificate")) {// Root
                        // certificate

                        this.initCertificateFromProfile(pse);
                        // initCertificateFromProfile has just stored pse in
                        // tmpProfileSectionExtended, so this sets the name and details on pse
                        // itself before it is added.
                        tmpProfileSectionExtended.setSectionName(Utilities
                                .getLocalizedMessage("general_rootCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("certificate") && pse.getParameterValue("type").equals("pkcs12")) {// Client
                        // certificate

                        this.initCertificateFromProfile(pse);
                        // Same object as pse, as in the root certificate branch. The two branches
                        // differ only in the "type" parameter and the label.
                        tmpProfileSectionExtended.setSectionName(Utilities
                                .getLocalizedMessage("general_clientCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("scep")) { // Scep
                        // The selectables come first so the form has its options.
                        // initScepFromProfile then sets the values.
                        this.initScepSelectables();
                        this.initScepFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
                        pse.setDescription(scepCertificateAlias);
                        pse.setDetails(scepUrl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("afw_work_challenge")) { // Work challenge
                        this.initAfwChallengeFromProfile(pse);
                        pse.setSectionName(Utilities
                                .getLocalizedMessage("config_android_editConfiguration_generalAfwChallenge"));
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type")
                                + " " + this.getPasswordDetailType(afwChallengeType)
                                + (afwChallengePolicyMinLength != null ? ", "
                                        + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength")
                                        + " " + afwChallengePolicyMinLength : "")
                                + (afwChallengePolicyMinLength != null && afwChallengePolicyMinHistoryLength != null
                                        && !"0".equals(afwChallengePolicyMinHistoryLength) ? ", "
                                        + Utilities.getLocalizedMessage("config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts")
                                        + " " + afwChallengePolicyMaxFailedAttempts : ""));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        afwChallengeConfigured = true;
                    } else if (pse.getType().equals("wifi")) { // WIFI
                        this.initWifiSelectables();
                        this.initWifiFromProfile(pse);
                        String securityType = "";

                        // Looks up the stored type among the options. The three EAP types get
                        // their own labels, others use the option label, and an unknown type
                        // leaves the text empty.
                        for (SelectItem item : selectableWifiSecurityTypes) {

                            if (item.getValue().equals(wifiSecurityType)) {

                                if (item.getValue().equals("eap-peap")) { // EAP PEAP
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapPeap");

                                } else if (item.getValue().equals("eap-tls")) { // EAP TLS
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTls");

                                } else if (item.getValue().equals("eap-ttls")) { // EAP TTLS
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTtls");
                                } else {
                                    securityType = item.getLabel();
                                }

                                break;
                            }
                        }

                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalWifi"));
                        pse.setDescription(wifiSSID);
                        pse.setDetails(Utilities
                                .getLocalizedMessage("config_android_editConfiguration_wifi_securityType")
                                + " " + securityType);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("afw_vpn")) {
                        initVpnFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        vpnConfigured = true;
                    } else if (pse.getType().equals("afw_playstore")) {
                        // Decodes the stored Base64 JSON policy into the two Play Store
                        // selections; getPlaystoreDetails then summarizes them.
                        initPlaystoreFromProfile(pse);
                        pse.setSectionName(Utilities
                                .getLocalizedMessage("config_android_editConfiguration_generalPlaystore"));
                        pse.setDetails(getPlaystoreDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        playstoreConfigured = true;
                    }
                }
            } catch (Exception e) {
                LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } finally {
                // The key bytes are wiped whether loading worked or not, then the stream is
                // closed; a close failure is only logged.
                CommonUtilities.clearByteArrays(decryptionKey);

                try {

                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    LOGGER.warn("could not close input stream ", e);
                }
            }
        } else { // Create new profile
            // Marks create mode. initCustomersForMta receives this flag, and onShowConfig keeps
            // the create parameters alive.
            createNewParam = true;

            if (!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // Enum.valueOf throws when the parameter is missing or names no AndroidProfileType, so
            // the request must carry a valid type.
            androidProfileType = AndroidProfileType.valueOf(params
                    .getAsStringParam("smc_param_androidProfileType"));
            // A new profile always opens in edit mode.
            editMode = true;
            profile = androidProfileService.create(androidProfileType);
            profile.setVersion("1"); // default value after initial profile creation
            profile.setDescription(Utilities
                    .getLocalizedMessage("config_android_editConfiguration_afw"));
            // Starts with an empty name. onSave later sets the name to "<name> (<version>)".
            smcProfile = new SMCProfile("", profile.getAndroidProfileIdentifier());
            smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
            smcProfile.setIsContainerProfile(AndroidProfileType.CONTAINER_CONFIGURATION == androidProfileType);
            smcProfileContainer = new SmcProfileContainer(smcProfile);
            // Each new profile starts with a default restriction section.
            // tmpProfileSectionExtended is still null here, so onSaveRestrictions gives it a
            // random UUID. The page switch that onSaveRestrictions makes is overridden below.
            this.initRestrictionsDefault();
            this.onSaveRestrictions();
            restrictionsConfigured = true;
            // Set back to null; onSave takes the profile from the container.
            smcProfile = null;
        }

        super.initCustomersForMta(createNewParam);
        scepRenewal.initScepRenewalDuration(profile);
        // set up current page
        this.changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
        // Versions made only of digits are generated, so the field is read-only. For example, "1"
        // gives false, while "1.2" gives true because isDigits fails.
        versionEditable = !NumberUtils.isDigits(profile.getVersion());

    }

    /**
     * Updates the page and its title together. Every page switch in this class goes through here,
     * so the title always matches the current page.
     */
    @Override
    public void changeCurrentPage(String page) {
        currentPage = page;
        pageTitle = calculatePageTitle();
    }

    /**
     * Maps each known page path to a localized title by exact string comparison. An unknown path,
     * or the "" that a switch without a match produces, gives "".
     */
    protected String calculatePageTitle() {

        if ("/content/profiles/android/afw/configs/appControl.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppControl");
        }
        if ("/content/profiles/android/afw/configs/appProtection.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppProtection");
        }
        if ("/content/profiles/android/afw/configs/challenge.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwChallenge");
        }
        if ("/content/profiles/android/afw/configs/clientCert.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("general_clientCertificate");
        }
        if ("/content/profiles/android/afw/configs/code.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwCode");
        }
        if ("/content/profiles/android/afw/configs/eas.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalEas");
        }
        if ("/content/profiles/android/afw/configs/generalConfig.xhtml".equals(currentPage)) {
            return facesContextService
                    .getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");
        }
        if ("/content/profiles/android/afw/configs/permissions.xhtml".equals(currentPage)) {
            return facesContextService
                    .getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions");
        }
        if ("/content/profiles/android/afw/configs/restrictions.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalRestrictions");
        }
        if ("/content/profiles/android/afw/configs/rootCert.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("general_rootCertificate");
        }
        if ("/content/profiles/android/afw/configs/scep.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
        }
        if ("/content/profiles/android/afw/configs/vpn.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalVpn");
        }
        if ("/content/profiles/android/afw/configs/wifi.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalWifi");
        }
        if ("/content/profiles/android/afw/configs/playstore.xhtml".equals(currentPage)) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalPlaystore");
        }
        // The overview page has two titles: the edit caption when editMode is set, the show
        // caption otherwise.
        if ("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml".equals(currentPage)) {
            if (editMode) {
                return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_editPolicy_caption");
            } else {
                return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_showPolicy_caption");
            }
        }

        return "";
    }

    /**
     * Writes the edited profile to storage. It checks the name, assigns customers, recomputes
     * certificate purposes, bumps the version of a stored profile and rebuilds the SMCProfile from
     * the container. It then serializes and encrypts that profile into a new MdmFile and hands
     * over to saveProfile. Returns "" to stay on the page after any error.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        if (!checkSave(false)) {
            return "";
        }

        // Check necessary parameter
        if (StringUtils.isBlank(tmpProfileName)) {
            // A blank name is reported on the name input with the standard JSF required message.
            Utilities.addErrorToComponent("androidProfileForm:androidProfileName", "javax.faces.component.UIInput.REQUIRED",
                    "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        profile.setName(tmpProfileName);

        // In an MTA account the assigned customers are rebuilt: first the current customer, then
        // the ones from task bundles and the customer selection.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");
            profile.getAssignedCustomers().clear();
            profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
            // add additional assigned customers
            addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);

        }

        // Runs before the sections are copied, so the stored certificates carry up-to-date purpose
        // flags.
        refreshCertificatePurposes();

        // Only a stored profile gets the next version; a new one keeps "1".
        if (profile.getManagedObjectId() != null) {
            profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
        }

        smcProfile = smcProfileContainer.getSmcProfile();
        // The version and description go into the meta data, so they travel inside the file.
        smcProfile.getMeta().addParameter("version", profile.getVersion());
        smcProfile.getMeta().addParameter("description", profile.getDescription());
        smcProfile.setFormatVersion("1");
        // This is not the description - this is the name.
        smcProfile.setName(profile.getName() + " (" + profile.getVersion() + ")");

        // Clears the sections held by the profile from the container before the loop below adds
        // them back in the container's order, so no section appears twice.
        smcProfile.getProfileSections().clear();
        scepRenewal.setScepRenewalDuration(profile, smcProfileContainer);

        byte[] encryptionKey = null;
        /*
         * Time to create the MDMFile
         */
        try {
            // Only a profile not yet stored gets its identifier here, since an existing one
            // already has it.
            if (profile.getManagedObjectId() == null) {
                smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
            }

            for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
                smcProfile.addProfileSection(pse.getSection());
            }

            // SafePersister writes the profile as XML into memory.
            Serializer serializer = new SafePersister();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            serializer.write(smcProfile, out);

            ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());
            // Unlike loading, which uses the profile's customer id, encryption uses the key of the
            // customer currently in the session.
            encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            // The file is named "<profile name>.smcprofile" with type application/xml. Example: a
            // profile "Work" gives "Work.smcprofile".
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, profile.getName() + ".smcprofile", "application/xml",
                    encryptionKey, systemProperties.isCentralBackend());
            profile.setMdmFile(mdmFile);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } finally {
            // The key is wiped even when serialization or encryption failed.
            CommonUtilities.clearByteArrays(encryptionKey);
        }
        /*
         * Save the profile and report the result
         */
        return saveProfile();

    }

    /**
     * Persists the profile under the logged-in user's name and maps each failure to a message and
     * a return value of "". Success adds a saved message and redirects to the list.
     */
    protected String saveProfile() {
        try {
            androidProfileService.save(profile, sessionInformation.getLoggedInUserName());
            // Only after a successful save are the SCEP renewal device properties cleaned up.
            scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getManagedObjectId(), smcProfileContainer);
        } catch (NonUniqueException e) {
            LOGGER.debug(e);
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (ConcurrentModificationException cme) {
            // On a concurrent change the profile is reloaded from the database, so a later save
            // starts from the current state. "could_not_save" is reported whatever the reload did.
            LOGGER.warn("could not save android profile \"" + profile + "\"", cme);
            try {

                profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profile.getManagedObjectId(), true,
                        true, ManagedObject_.assignedCustomers, ManagedObject_.managedObjectProperties);

            } catch (ObjectNotFoundException oNFE) {
                LOGGER.debug(oNFE);
                LOGGER.error("could not find android profile with id " + profile.getManagedObjectId());
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.debug(e);
                LOGGER.error("could not load android profile with id " + profile.getManagedObjectId() + " - database error");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (ConcurrentModificationException cME) {
                LOGGER.debug(cME);
                LOGGER.error("could not load android profile with id " + profile.getManagedObjectId() + " - concurrency issue");
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            }
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException pOE) {
            LOGGER.debug(pOE);
            LOGGER.error("could not save android profile with id " + profile.getManagedObjectId() + " - database error");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        // faces-redirect makes the browser load the list with a new request.
        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Gives each certificate section four purpose flags: system, VPN, Wi-Fi and email. All four
     * start as "false". Root certificates are marked as system, then every other section that
     * names the certificate sets the matching flag to "true".
     */
    public void refreshCertificatePurposes() {
        for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
            if (AndroidProfileConfigType.pkcs12.toString().equals(pse.getType())
                    || AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
                String certName = pse.getSection().getParameterValue("name");

                // The false defaults are written first and any true value after them, so a flag
                // left over from an earlier save is replaced.
                pse.addParameter("certificatePurposeSystem", "false");
                pse.addParameter("certificatePurposeVpn", "false");
                pse.addParameter("certificatePurposeWifi", "false");
                pse.addParameter("certificatePurposeEmail", "false");

                if (pse.getParameterValue("type").equals("certificate")) {
                    pse.addParameter("certificatePurposeSystem", "true");
                }

                // Matches by name. EAS checks clientCertificate, sections of type vpn check
                // caCertificate or userCertificate, and Wi-Fi checks caCertificate or
                // clientCertification.
                for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
                    String type = section.getType();
                    if (AndroidProfileConfigType.pkcs12.toString().equals(type)
                            || AndroidProfileConfigType.certificate.toString().equals(type)) {
                        // certificate sections do not use other certificates
                    } else if (AndroidProfileConfigType.exchangeAccount.toString().equals(type)) {
                        if (certName.equals(section.getParameterValue("clientCertificate"))) {
                            pse.addParameter("certificatePurposeEmail", "true");
                        }
                    } else if (AndroidProfileConfigType.vpn.toString().equals(type)) {
                        if (certName.equals(section.getParameterValue("caCertificate"))
                                || certName.equals(section.getParameterValue("userCertificate"))) {
                            pse.addParameter("certificatePurposeVpn", "true");
                        }
                    } else if (AndroidProfileConfigType.wifi.toString().equals(type)) {
                        if (certName.equals(section.getParameterValue("caCertificate"))
                                || certName.equals(section.getParameterValue("clientCertification"))) {
                            pse.addParameter("certificatePurposeWifi", "true");
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the service to copy the stored profile and reports the new name or the error. It goes
     * to the list page in every case except when checkDuplicateProfile refuses.
     */
    public String onDuplicateProfile() {
        LOGGER.debug("onDuplicateProfile()");

        if (!checkDuplicateProfile(false)) {
            return "";
        }

        try {
            final AndroidProfile copied = androidProfileService.duplicate(profile);
            Utilities.addGlobalMessageToContext("profile_duplicated", new String[] { copied.getName() }, FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error("could not duplicate " + profile + ": " + e.getMessage());
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            LOGGER.error("could not duplicate " + profile + ": " + e.getMessage());
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }

        return "/content/profiles/android/listProfiles.xhtml";
    }

    /**
     * Opens the app selection dialog. The custom app mode "1" is chosen when SMC is not available
     * but SmSec is, otherwise selection from the list, "0".
     */
    public void onAddNewApp() {
        if (!userBean.isSmcAvailable() && userBean.isSmSecAvailable()) {
            appSelectionType = "1";
        } else {
            appSelectionType = "0";
        }

        selectAppEditAppDialog = true;
        editExistingApp = false;
    }

    /**
     * Copies the chosen app's value into tmpAppRuntimePermissions as its identifier. Both
     * tmpAppRuntimePermissions and selectedApp must be set, and the call closes the dialog.
     */
    public void onAddAppToList() {
        LOGGER.debug("onAddAppToList()");

        tmpAppRuntimePermissions.setIdentifier(String.valueOf(selectedApp.getValue()));

        selectAppEditAppDialog = false;
    }

    public void onCancelAddAppToList() {
        LOGGER.debug("onCancelAddAppToList()");

        selectAppEditAppDialog = false;
    }

    /**
     * Enters edit mode, refreshes the certificate lists and opens the page that lists the section
     * types that can be added.
     */
    public void onAddNewConfig() {
        LOGGER.debug("onAddNewConfig()");
        editMode = true;

        initProfileCertificates();

        changeCurrentPage("/content/profiles/android/afw/configs/generalConfig.xhtml");
    }

    /**
     * Rebuilds the certificate dropdowns from the container. Root certificates go to one list;
     * PKCS#12 certificates and SCEP aliases go to the client list.
     */
    protected void initProfileCertificates() {
        LOGGER.debug("initProfileCertificates()");
        profileClientCertificates = new ArrayList<>();
        profileRootCertificates = new ArrayList<>();

        for (final ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
            if (pse.getType().equals("certificate")) {
                String certName = pse.getParameterValue("name");
                if (pse.getParameterValue("type").equals("certificate")) {
                    profileRootCertificates.add(new SelectItem(certName, certName));
                } else {
                    profileClientCertificates.add(new SelectItem(certName, certName));
                }
            } else if (pse.getType().equals("scep")) {
                // SCEP aliases count as client certificates, so EAS and Wi-Fi can point at a
                // certificate enrolled by SCEP.
                String alias = pse.getParameterValue("alias");
                profileClientCertificates.add(new SelectItem(alias, alias));
            }
        }
        // Sorting comes first, so the "none" entry added next stays at index 0.
        Collections.sort(profileClientCertificates, new SelectItemComparator());
        Collections.sort(profileRootCertificates, new SelectItemComparator());

        // The entry with value "" lets a form choose no client certificate.
        profileClientCertificates.add(0, new SelectItem("", Utilities.getLocalizedMessage("general_none")));

    }

    /**
     * Starts a new section of the chosen type. It resets tmpProfileSectionExtended so the save
     * creates a new UUID, loads the type's option lists and defaults, and opens its page. A blank
     * option only adds a warning.
     */
    public void onSelectConfig(String configOption) {
        LOGGER.debug("onSelectConfig()");

        if (StringUtils.isNotBlank(configOption)) {
            // valueOf throws for an option that names no AndroidProfileConfigType.
            configType = AndroidProfileConfigType.valueOf(configOption);
            tmpProfileSectionExtended = null;
            // false means the section is new, so cancelling returns to the section type list, not
            // to the overview.
            modifyPayload = false;
            editMode = true;

            String newPage = "";
            switch (configType) {
            case passwordPolicy:
                initCodeSelectables();
                initCodeDefault();
                newPage = "/content/profiles/android/afw/configs/code.xhtml";
                break;

            case afw:
                initRestrictionsDefault();
                newPage = "/content/profiles/android/afw/configs/restrictions.xhtml";
                break;

            case afw_runtime_permissions:
                initAppRuntimePermissionsSelectables();
                initAppRuntimePermissionsDefault();
                newPage = "/content/profiles/android/afw/configs/permissions.xhtml";
                break;
            case appProtection:
                initAppProtectionSelectables();
                initAppProtectionDefault();
                newPage = "/content/profiles/android/afw/configs/appProtection.xhtml";
                break;
            case applicationControl:
                initAppControlDefault();
                newPage = "/content/profiles/android/afw/configs/appControl.xhtml";
                break;
            case exchangeAccount:
                initEasSelectables();
                initEasDefault();
                newPage = "/content/profiles/android/afw/configs/eas.xhtml";
                break;
            // Root and client certificates share the same empty field state and differ only in the
            // page opened.
            case certificate:
                initCertificateDefault();
                newPage = "/content/profiles/android/afw/configs/rootCert.xhtml";
                break;
            case pkcs12:
                initCertificateDefault();
                newPage = "/content/profiles/android/afw/configs/clientCert.xhtml";
                break;
            case scep:
                initScepDefault();
                initScepSelectables();
                newPage = "/content/profiles/android/afw/configs/scep.xhtml";
                break;
            case afw_work_challenge:
                initCodeSelectables();
                initAfwChallengeDefault();
                newPage = "/content/profiles/android/afw/configs/challenge.xhtml";
                break;
            case wifi:
                initWifiSelectables();
                initWifiDefault();
                newPage = "/content/profiles/android/afw/configs/wifi.xhtml";
                break;
            case afw_vpn:
                initVpnDefault();
                newPage = "/content/profiles/android/afw/configs/vpn.xhtml";
                break;
            case afw_playstore:
                initPlaystoreSelectables();
                initPlaystoreDefault();
                newPage = "/content/profiles/android/afw/configs/playstore.xhtml";
                break;
            default:
                break;
            }

            // A type without a case opens page "", whose title is "".
            changeCurrentPage(newPage);

        } else {
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig()");

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Opens an existing section for viewing or editing. The section's UUID and the edit flag come
     * from the request parameters. The fields of most types are filled from the section, and the
     * page for the type is opened.
     */
    public void onShowConfig() {
        LOGGER.debug("onShowConfig()");
        // Both values are read before copyRequestParameters replaces the parameter copy, because
        // the create flag and type are needed later.
        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        String tmpProfileType = params.getAsStringParam("smc_param_androidProfileType");

        /*
         * Update our copy of the request parameters
         */
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // Puts the create flag and type back so that later calls in create mode still see them.
        if (tmpCreateNew) {
            params.addRequestParameter("smc_param_createNew", "1");
            params.addRequestParameter("smc_param_androidProfileType", tmpProfileType);
        }

        // true makes onCancelConfig return to the overview.
        modifyPayload = true;

        String uuid = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");

        // The UUID must name a section in the container, because its type is read on the next
        // line.
        tmpProfileSectionExtended = smcProfileContainer.getProfileSectionExtended(uuid);

        AndroidProfileConfigType ct = AndroidProfileConfigType.valueOf(tmpProfileSectionExtended.getType());
        // Client certificates are stored with section type certificate and parameter type pkcs12,
        // so the type parameter chooses the page.
        if (ct.equals(AndroidProfileConfigType.certificate) && tmpProfileSectionExtended.getParameterValue("type").equals("pkcs12"))
            ct = AndroidProfileConfigType.pkcs12;

        // Refreshed here so the dropdowns list the certificates as they are now.
        initProfileCertificates();
        String newPage = "";
        switch (ct) {
        // The password fields are not reloaded from the section; the form shows the values the
        // bean already holds from init or the last save. The work challenge, restriction and
        // permission cases work the same way.
        case passwordPolicy:
            initCodeSelectables();
            newPage = "/content/profiles/android/afw/configs/code.xhtml";
            break;
        case afw:
            newPage = "/content/profiles/android/afw/configs/restrictions.xhtml";
            break;
        case afw_runtime_permissions:
            initAppRuntimePermissionsSelectables();
            newPage = "/content/profiles/android/afw/configs/permissions.xhtml";
            break;
        case appProtection:
            initAppProtectionSelectables();
            newPage = "/content/profiles/android/afw/configs/appProtection.xhtml";
            // sectionType records which app reputation section is open; initAppProtectionDefault
            // and initAppControlDefault set it too.
            sectionType = "appProtection";
            initAppProtectionFromProfile(tmpProfileSectionExtended);
            break;
        case applicationControl:
            newPage = "/content/profiles/android/afw/configs/appControl.xhtml";
            sectionType = "applicationControl";
            initAppControlFromProfile(tmpProfileSectionExtended);
            break;
        case exchangeAccount:
            initEasSelectables();
            initEasFromProfile(tmpProfileSectionExtended);
            newPage = "/content/profiles/android/afw/configs/eas.xhtml";
            break;
        case certificate:
            initCertificateFromProfile(tmpProfileSectionExtended);
            newPage = "/content/profiles/android/afw/configs/rootCert.xhtml";
            break;
        case pkcs12:
            initCertificateFromProfile(tmpProfileSectionExtended);
            newPage = "/content/profiles/android/afw/configs/clientCert.xhtml";
            break;
        case scep:
            initScepFromProfile(tmpProfileSectionExtended);
            newPage = "/content/profiles/android/afw/configs/scep.xhtml";
            break;
        case afw_work_challenge:
            initCodeSelectables();
            newPage = "/content/profiles/android/afw/configs/challenge.xhtml";
            break;
        case wifi:
            initWifiSelectables();
            // Defaults come first, so fields of another Wi-Fi section opened earlier do not stay
            // on the form.
            initWifiDefault();
            initWifiFromProfile(tmpProfileSectionExtended);
            newPage = "/content/profiles/android/afw/configs/wifi.xhtml";
            break;

        case afw_vpn:
            initVpnFromProfile(tmpProfileSectionExtended);
            newPage = "/content/profiles/android/afw/configs/vpn.xhtml";
            break;
        case afw_playstore:
            initPlaystoreSelectables();
            initPlaystoreFromProfile(tmpProfileSectionExtended);
            newPage = "/content/profiles/android/afw/configs/playstore.xhtml";
            break;
        // A section of this type opens the same code page, and its fields are not reloaded from
        // the section.
        case passwordPolicyKnox:
            initCodeSelectables();
            newPage = "/content/profiles/android/afw/configs/code.xhtml";
            break;
        default:
            break;
        }

        changeCurrentPage(newPage);
    }

    /**
     * Deletes the section whose UUID is in the request. It clears the matching configured flag
     * and, for app protection or app control, also removes the saved app group. A certificate
     * still named by another section is not deleted; an error message is shown instead.
     */
    public void onDeleteConfig() {
        LOGGER.debug("onDeleteConfig()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String uuid = params.getAsStringParam("smc_param_objectId");

        String type = smcProfileContainer.getProfileSectionExtended(uuid).getType();

        if (type.equals(AndroidProfileConfigType.passwordPolicy.toString())) {
            codeConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_work_challenge.toString())) {
            afwChallengeConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw.toString())) {
            restrictionsConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_runtime_permissions.toString())) {
            appRuntimepermissionsConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.appProtection.toString())) {
            appProtectionConfigured = false;
            // Removes the app group assignment from the profile, so a later section of this type
            // starts without one.
            profile.removeProperty("AppReputationIdForAppProtection");
            appProtectionAppReputation = null;
            appProtectionAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.applicationControl.toString())) {
            appControlConfigured = false;
            profile.removeProperty("AppReputationIdForAppControl");
            appControlAppReputation = null;
            appControlAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.pkcs12.toString())) {
            // Sections with type pkcs12 are checked here; client certificates saved by this class
            // have type certificate and go through the next branch.
            ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            if (isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.certificate.toString())) {
            ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            if (isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.exchangeAccount.toString())) {
            easConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_vpn.toString())) {
            vpnConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_playstore.toString())) {
            playstoreConfigured = false;
        }

        // Reached only when no certificate check returned early.
        smcProfileContainer.removeProfileSectionExtended(uuid);

    }

    /**
     * A section opened from the overview goes back to the overview; a new one goes back to the
     * section type list.
     */
    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");
        if (modifyPayload) {
            changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/android/afw/configs/generalConfig.xhtml");
        }
    }

    /**
     * Check, if this certificate is used by an other section of this profile.
     *
     * @param pse
     * @return true, if the cert is used elsewhere, false otherwise
     */
    protected boolean isCertReferencedInPayload(ProfileSectionExtended pse) {

        // Sections are compared by this name. Certificate sections are skipped, so the certificate
        // never matches itself.
        String certName = pse.getSection().getParameterValue("name");

        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
            String type = section.getType();

            // 1. skip certificate sections
            if (AndroidProfileConfigType.pkcs12.toString().equals(type)
                    || AndroidProfileConfigType.certificate.toString().equals(type)) {
                continue;
            }

            // 2. check EAS
            if (AndroidProfileConfigType.exchangeAccount.toString().equals(type)) {
                if (certName.equals(section.getParameterValue("clientCertificate"))) {
                    return true;
                }
                continue;
            }

            // 3. check SCEP
            if (AndroidProfileConfigType.scep.toString().equals(type)) {
                // onSaveScep writes both name and caAlias with the CA certificate's name, so a
                // SCEP section that refers to this certificate matches both values.
                if (certName.equals(section.getParameterValue("caAlias"))
                        && certName.equals(section.getParameterValue("name"))) {
                    return true;
                }
                continue;
            }

            // 4. check VPN
            if (AndroidProfileConfigType.vpn.toString().equals(type)) {
                if (certName.equals(section.getParameterValue("caCertificate"))
                        || certName.equals(section.getParameterValue("userCertificate"))) {
                    return true;
                }
                continue;
            }

            // 5. check WIFI
            if (AndroidProfileConfigType.wifi.toString().equals(type)) {
                if (certName.equals(section.getParameterValue("caCertificate"))
                        || certName.equals(section.getParameterValue("clientCertification"))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the option lists for both the device password page and the work challenge page; both
     * pages call it before they open.
     */
    protected void initCodeSelectables() {
        LOGGER.debug("initCodeSelectables()");

        selectablePasswordType = new ArrayList<>();
        selectablePasswordType.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAny")));
        selectablePasswordType.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphabetic")));
        selectablePasswordType.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typePin")));
        selectablePasswordType.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphanumeric")));
        selectablePasswordType.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeComplex")));

        selectableAfwChallengeType = new ArrayList<>();
        selectableAfwChallengeType.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAny")));
        selectableAfwChallengeType.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphabetic")));
        selectableAfwChallengeType.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typePin")));
        selectableAfwChallengeType.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphanumeric")));
        selectableAfwChallengeType.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeComplex")));
        // Only the work challenge offers type "5"; getPasswordDetailType labels it as weak
        // biometric.
        selectableAfwChallengeType.add(new SelectItem("5", Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeBiometricWeak")));

        selectablePasswordPolicyMinLength = new ArrayList<>();
        for (int i = 4; i <= 16; i++) {
            selectablePasswordPolicyMinLength.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
        }

        // Values are in seconds: "60" is one minute and "3600" one hour.
        selectablePasswordPolicyMaxInactivitiy = new ArrayList<>();
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("15", Utilities.getLocalizedMessage("general_interval_15seconds")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("30", Utilities.getLocalizedMessage("general_interval_30seconds")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("60", Utilities.getLocalizedMessage("general_interval_1minute")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("120", Utilities.getLocalizedMessage("general_interval_2minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("180", Utilities.getLocalizedMessage("general_interval_3minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("240", Utilities.getLocalizedMessage("general_interval_4minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("300", Utilities.getLocalizedMessage("general_interval_5minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("600", Utilities.getLocalizedMessage("general_interval_10minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("900", Utilities.getLocalizedMessage("general_interval_15minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("1800", Utilities.getLocalizedMessage("general_interval_30minutes")));
        selectablePasswordPolicyMaxInactivitiy.add(new SelectItem("3600", Utilities.getLocalizedMessage("general_interval_1hour")));

        selectablePasswordPolicyMaxFailedAttempts = new ArrayList<>();
        for (int i = 4; i <= 10; i++) {
            selectablePasswordPolicyMaxFailedAttempts.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
        }

        selectablePasswordPolicyMinLetters = new ArrayList<>();
        selectablePasswordPolicyMinHistoryLength = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            selectablePasswordPolicyMinLetters.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
            selectablePasswordPolicyMinHistoryLength.add(new SelectItem(String.valueOf(i), String.valueOf(i)));
        }

        selectablePasswordPolicyMinLowerCase = new ArrayList<>();
        selectablePasswordPolicyMinUpperCase = new ArrayList<>();
        selectablePasswordPolicyMinNonLetter = new ArrayList<>();
        selectablePasswordPolicyMinNumeric = new ArrayList<>();
        selectablePasswordPolicyMinSymbol = new ArrayList<>();
        // One SelectItem per value is shared by all five lists. This is fine as long as no list
        // changes its items.
        for (int i = 1; i <= 5; i++) {
            String val = String.valueOf(i);
            SelectItem item = new SelectItem(val, val);

            selectablePasswordPolicyMinLowerCase.add(item);
            selectablePasswordPolicyMinUpperCase.add(item);
            selectablePasswordPolicyMinNonLetter.add(item);
            selectablePasswordPolicyMinNumeric.add(item);
            selectablePasswordPolicyMinSymbol.add(item);
        }
    }

    /**
     * Copies the stored password parameters into the fields. Parameters missing from the section
     * leave the field as it is, so callers reset first if needed.
     */
    protected void initCodeFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initCodeFromProfile()");

        // Keeps the section so onSaveCode reuses its UUID and replaces it.
        tmpProfileSectionExtended = pse;

        // 0 = alphanumeric, 1 = PIN, 2 = any, 3 = alphabetical, 4 =
        // complex
        if (pse.getParameter("complexity") != null) {
            passwordType = pse.getParameterValue("complexity");
            // Type "4" shows both length and complex fields, "2" shows neither, and all other
            // types show only the length fields.
            if ("4".equals(passwordType)) {
                showCodeLength = true;
                showCodeComplex = true;
            } else if (!"2".equals(passwordType)) {
                showCodeLength = true;
            }
        }

        if (pse.getParameter("expirationTimeout") != null) {
            passwordPolicyExpirationTimeInDay = pse.getParameterValue("expirationTimeout");
        }

        if (pse.getParameter("historyLength") != null) {
            passwordPolicyMinHistoryLength = pse.getParameterValue("historyLength");
        }

        if (pse.getParameter("maximumTimeToLock") != null) {
            passwordPolicyMaxInactivity = pse.getParameterValue("maximumTimeToLock");
        }

        if (pse.getParameter("minimumLength") != null) {
            passwordPolicyMinLength = pse.getParameterValue("minimumLength");
        }

        if (pse.getParameter("minimumLetters") != null) {
            passwordPolicyMinLetters = pse.getParameterValue("minimumLetters");
        }

        if (pse.getParameter("minimumLowerCase") != null) {
            passwordPolicyMinLowerCase = pse.getParameterValue("minimumLowerCase");
        }

        if (pse.getParameter("minimumNonLetter") != null) {
            passwordPolicyMinNonLetter = pse.getParameterValue("minimumNonLetter");
        }

        if (pse.getParameter("minimumNumeric") != null) {
            passwordPolicyMinNumeric = pse.getParameterValue("minimumNumeric");
        }

        if (pse.getParameter("minimumSymbols") != null) {
            passwordPolicyMinSymbol = pse.getParameterValue("minimumSymbols");
        }

        if (pse.getParameter("minimumUpperCase") != null) {
            passwordPolicyMinUpperCase = pse.getParameterValue("minimumUpperCase");
        }

        if (pse.getParameter("deviceWipeThreshold") != null) {
            passwordPolicyMaxFailedAttempts = pse.getParameterValue("deviceWipeThreshold");
        }
    }

    /**
     * initialize password quality and strength with default values
     */
    protected void initCodeDefault() {
        LOGGER.debug("initCodeDefault()");

        // "2" is the type that needs no constraints, so a new policy starts without constraints
        // and with its extra fields hidden.
        passwordType = "2";
        showCodeLength = false;
        showCodeComplex = false;
        passwordPolicyMinLength = null;
        passwordPolicyMaxInactivity = null;
        passwordPolicyExpirationTimeInDay = null;
        passwordPolicyMinLetters = null;
        passwordPolicyMinLowerCase = null;
        passwordPolicyMinNonLetter = null;
        passwordPolicyMinNumeric = null;
        passwordPolicyMinSymbol = null;
        passwordPolicyMinUpperCase = null;
        passwordPolicyMinHistoryLength = null;
        passwordPolicyMaxFailedAttempts = null;
    }

    /**
     * Builds the passwordPolicy section from the fields and stores it in the container. It then
     * marks the code as configured, clears the edited section and returns to the overview.
     */
    public void onSaveCode() {
        LOGGER.debug("onSaveCode()");

        String sectionName = "passwordPolicy";

        String name = "SMC Password Policy";

        // A new section object is built rather than the old one being changed; the kept UUID lets
        // the container replace the earlier section.
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    sectionName, "1", tmpProfileSectionExtended.getUuid(), name));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    sectionName, "1", UUID.randomUUID().toString(), name));
        }

        tmpProfileSectionExtended.addParameter("complexity", passwordType);

        // Only types other than "2" carry constraints; each is written only when a value was
        // chosen.
        if (!"2".equals(passwordType)) {
            if (passwordPolicyExpirationTimeInDay != null) {
                tmpProfileSectionExtended.addParameter("expirationTimeout", passwordPolicyExpirationTimeInDay);
            }
            if (passwordPolicyMinHistoryLength != null) {
                tmpProfileSectionExtended.addParameter("historyLength", passwordPolicyMinHistoryLength);
            }
            if (passwordPolicyMaxInactivity != null) {
                tmpProfileSectionExtended.addParameter("maximumTimeToLock", passwordPolicyMaxInactivity);
            }
            if (passwordPolicyMinLength != null) {
                tmpProfileSectionExtended.addParameter("minimumLength", passwordPolicyMinLength);
            }
            if (passwordPolicyMinLetters != null) {
                tmpProfileSectionExtended.addParameter("minimumLetters", passwordPolicyMinLetters);
            }
            if (passwordPolicyMinLowerCase != null) {
                tmpProfileSectionExtended.addParameter("minimumLowerCase", passwordPolicyMinLowerCase);
            }
            if (passwordPolicyMinNonLetter != null) {
                tmpProfileSectionExtended.addParameter("minimumNonLetter", passwordPolicyMinNonLetter);
            }
            if (passwordPolicyMinNumeric != null) {
                tmpProfileSectionExtended.addParameter("minimumNumeric", passwordPolicyMinNumeric);
            }
            if (passwordPolicyMinSymbol != null) {
                tmpProfileSectionExtended.addParameter("minimumSymbols", passwordPolicyMinSymbol);
            }
            if (passwordPolicyMinUpperCase != null) {
                tmpProfileSectionExtended.addParameter("minimumUpperCase", passwordPolicyMinUpperCase);
            }
            if (passwordPolicyMaxFailedAttempts != null) {
                tmpProfileSectionExtended.addParameter("deviceWipeThreshold", passwordPolicyMaxFailedAttempts);
            }
        } else {
            // For type "2" the fields are reset, so the summary and a later edit show no stale
            // constraints.
            initCodeDefault();
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwCode"));
        // Example: type "1", length "4", failed attempts "5" give the type label, "PIN", the
        // length label with 4, and the failed attempts label with 5. The failed attempts part is
        // left out when it is null or "0", or when no length is set.
        tmpProfileSectionExtended.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type")
                                             + " "
                                             + getPasswordDetailType(passwordType)
                                             + (this.passwordPolicyMinLength != null ? ", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength")
                                                     + " " + this.passwordPolicyMinLength : "")
                                             + (this.passwordPolicyMinLength != null && this.passwordPolicyMaxFailedAttempts != null && !"0".equals(this.passwordPolicyMaxFailedAttempts) ? ", "
                                                     + Utilities.getLocalizedMessage("config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts")
                                                     + " " + this.passwordPolicyMaxFailedAttempts
                                                : ""));

        /*
         * replaces the section if it already has been there, create a new
         * section if not yet existing
         */
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        this.codeConfigured = true;

        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Sets which field groups are shown for the chosen type with the same rule as
     * initCodeFromProfile. Returns null so JSF stays on the page.
     */
    public String onChangeCodeType() {
        LOGGER.debug("onChangeCodeType()");
        showCodeLength = false;
        showCodeComplex = false;
        if ("4".equals(passwordType)) {
            showCodeLength = true;
            showCodeComplex = true;
        } else if (!"2".equals(passwordType)) {
            showCodeLength = true;
        }
        return null;
    }

    /**
     * Copies the stored challenge parameters into the fields; parameters missing from the section
     * leave the field unchanged.
     */
    protected void initAfwChallengeFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAfwChallengeFromProfile()");
        tmpProfileSectionExtended = pse;

        if ( pse.getParameter( "complexity" ) != null ) {
            afwChallengeType = pse.getParameterValue( "complexity" );
            // "4" shows length and complex fields; "2" and "5" show neither; all others show only
            // the length fields.
            if ( "4".equals(afwChallengeType) ) {
                showAfwChallengeLength = true;
                showAfwChallengeComplex = true;
            } else if (   !"2".equals( afwChallengeType )
                       && !"5".equals( afwChallengeType ) ) {
                showAfwChallengeLength = true;
            }
        }

        if ( pse.getParameter( "expirationTimeout" ) != null ) {
            afwChallengePolicyExpirationTimeInDay = pse.getParameterValue( "expirationTimeout" );
        }
        if ( pse.getParameter( "historyLength" ) != null ) {
            afwChallengePolicyMinHistoryLength = pse.getParameterValue( "historyLength" );
        }
        if ( pse.getParameter( "maximumTimeToLock" ) != null ) {
            afwChallengePolicyMaxInactivity = pse.getParameterValue( "maximumTimeToLock" );
        }
        if ( pse.getParameter( "minimumLength" ) != null ) {
            afwChallengePolicyMinLength = pse.getParameterValue( "minimumLength" );
        }
        if ( pse.getParameter( "minimumLetters" ) != null ) {
            afwChallengePolicyMinLetters = pse.getParameterValue( "minimumLetters" );
        }
        if ( pse.getParameter( "minimumLowerCase" ) != null ) {
            afwChallengePolicyMinLowerCase = pse.getParameterValue( "minimumLowerCase" );
        }
        if ( pse.getParameter( "minimumNonLetter" ) != null ) {
            afwChallengePolicyMinNonLetter = pse.getParameterValue( "minimumNonLetter" );
        }
        if ( pse.getParameter( "minimumNumeric" ) != null ) {
            afwChallengePolicyMinNumeric = pse.getParameterValue( "minimumNumeric" );
        }
        if ( pse.getParameter( "minimumSymbols" ) != null ) {
            afwChallengePolicyMinSymbol = pse.getParameterValue( "minimumSymbols" );
        }
        if ( pse.getParameter( "minimumUpperCase" ) != null ) {
            afwChallengePolicyMinUpperCase = pse.getParameterValue( "minimumUpperCase" );
        }
        if ( pse.getParameter( "deviceWipeThreshold" ) != null ) {
            afwChallengePolicyMaxFailedAttempts = pse.getParameterValue( "deviceWipeThreshold" );
        }
    }

    /**
     * "2" needs no constraints, so a new challenge starts with every limit null and hidden.
     */
    protected void initAfwChallengeDefault() {
        LOGGER.debug("initAfwChallengeDefault()");
        afwChallengeType = "2";
        showAfwChallengeLength = false;
        showAfwChallengeComplex = false;
        afwChallengePolicyMinLength = null;
        afwChallengePolicyMaxInactivity = null;
        afwChallengePolicyExpirationTimeInDay = null;
        afwChallengePolicyMinLetters = null;
        afwChallengePolicyMinLowerCase = null;
        afwChallengePolicyMinNonLetter = null;
        afwChallengePolicyMinNumeric = null;
        afwChallengePolicyMinSymbol = null;
        afwChallengePolicyMinUpperCase = null;
        afwChallengePolicyMinHistoryLength = null;
        afwChallengePolicyMaxFailedAttempts = null;
    }

    /**
     * Builds the afw_work_challenge section. Types "2" and "5" store only the complexity and reset
     * the fields, other types store each chosen limit. It then stores the section, marks it as
     * configured and returns to the overview.
     */
    public void onSaveAfwChallenge() {
        LOGGER.debug("onSaveAfwChallenge()");

        String sectionName = "afw_work_challenge";
        String name = "SMC Work profile password policies";

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    tmpProfileSectionExtended.getUuid(), name));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    UUID.randomUUID().toString(), name));
        }

        tmpProfileSectionExtended.addParameter( "complexity", afwChallengeType );

        if (   "2".equals(afwChallengeType)
            || "5".equals(afwChallengeType) ) {
            initAfwChallengeDefault();
        } else {
            if ( afwChallengePolicyExpirationTimeInDay != null ) {
                tmpProfileSectionExtended.addParameter( "expirationTimeout", afwChallengePolicyExpirationTimeInDay );
            }
            if ( afwChallengePolicyMinHistoryLength != null ) {
                tmpProfileSectionExtended.addParameter( "historyLength", afwChallengePolicyMinHistoryLength );
            }
            if ( afwChallengePolicyMaxInactivity != null ) {
                tmpProfileSectionExtended.addParameter( "maximumTimeToLock", afwChallengePolicyMaxInactivity );
            }
            if ( afwChallengePolicyMinLength != null ) {
                tmpProfileSectionExtended.addParameter( "minimumLength", afwChallengePolicyMinLength );
            }
            if ( afwChallengePolicyMinLetters != null ) {
                tmpProfileSectionExtended.addParameter( "minimumLetters", afwChallengePolicyMinLetters );
            }
            if ( afwChallengePolicyMinLowerCase != null ) {
                tmpProfileSectionExtended.addParameter( "minimumLowerCase", afwChallengePolicyMinLowerCase );
            }
            if ( afwChallengePolicyMinNonLetter != null ) {
                tmpProfileSectionExtended.addParameter( "minimumNonLetter", afwChallengePolicyMinNonLetter );
            }
            if ( afwChallengePolicyMinNumeric != null ) {
                tmpProfileSectionExtended.addParameter( "minimumNumeric", afwChallengePolicyMinNumeric );
            }
            if ( afwChallengePolicyMinSymbol != null ) {
                tmpProfileSectionExtended.addParameter( "minimumSymbols", afwChallengePolicyMinSymbol );
            }
            if ( afwChallengePolicyMinUpperCase != null ) {
                tmpProfileSectionExtended.addParameter( "minimumUpperCase", afwChallengePolicyMinUpperCase );
            }
            if ( afwChallengePolicyMaxFailedAttempts != null ) {
                tmpProfileSectionExtended.addParameter( "deviceWipeThreshold", afwChallengePolicyMaxFailedAttempts );
            }
        }

        // details information
        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwChallenge") );
        // The summary follows the same pattern as the device password: type, then length, then
        // failed attempts unless that is null or "0".
        tmpProfileSectionExtended.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type") +
                " " + getPasswordDetailType(afwChallengeType) +
                (
                        afwChallengePolicyMinLength != null ?
                        ", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength") +
                        " " + afwChallengePolicyMinLength : ""
                ) +
                (
                        ( afwChallengePolicyMinLength != null) &&
                        ( afwChallengePolicyMaxFailedAttempts != null ) &&
                        ( !"0".equals( afwChallengePolicyMaxFailedAttempts ) ) ?
                        ", " + Utilities.getLocalizedMessage( "config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts" ) +
                        " " + afwChallengePolicyMaxFailedAttempts : ""
                )
        );

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        afwChallengeConfigured = true;

        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Updates which challenge fields are shown for the chosen type. Returns null so JSF stays on
     * the page.
     */
    public String onChangeAfwChallengeType() {
        LOGGER.debug( "onChangeAfwChallengeType()" );

        showAfwChallengeLength = false;
        showAfwChallengeComplex = false;

        if ("4".equals(afwChallengeType)) {         // complex
            showAfwChallengeLength = true;
            showAfwChallengeComplex = true;
        } else if (   "2".equals( afwChallengeType )
                      || "5".equals( afwChallengeType ) ) {
            showAfwChallengeLength = false;
        } else {
            showAfwChallengeLength = true;
        }
        return null;
    }

    /**
     * Turns a numeric type code into its localized label. Codes 0 to 5 have labels, and any other
     * number gives "". The argument must be a numeric string, because Integer.parseInt throws on
     * null or other text.
     */
    protected String getPasswordDetailType(String type) {
        int passwordTypeInt = Integer.parseInt(type);
        String passwordTypeDetail = "";

        switch (passwordTypeInt) {
            case 0:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphanumeric");
                break;

            case 1:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typePin");
                break;

            case 2:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAny");
                break;

            case 3:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeAlphabetic");
                break;

            case 4:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeComplex");
                break;
            case 5:
                passwordTypeDetail = Utilities.getLocalizedMessage("config_android_editConfiguration_code_typeBiometricWeak");
                break;
        }

        return passwordTypeDetail;
    }

    /**
     * Reads each allow* parameter that is present with Boolean.parseBoolean, so any text other
     * than "true", in any case, reads as false. Missing parameters keep the current value, which
     * is why callers set defaults first.
     */
    protected void initRestrictionsFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initRestrictionsFromProfile()");

        if (pse.getParameter("allowCamera") != null) {
            restrictionsAllowCamera = Boolean.parseBoolean(pse.getParameterValue("allowCamera"));
        }
        if (pse.getParameter("allowScreenCapture") != null) {
            restrictionsAllowScreenCapture = Boolean.parseBoolean(pse.getParameterValue("allowScreenCapture"));
        }
        if (pse.getParameter("allowOutGoingBeam") != null) {
            restrictionsAllowOutGoingBeam = Boolean.parseBoolean(pse.getParameterValue("allowOutGoingBeam"));
        }
        if (pse.getParameter("allowConfigVPN") != null) {
            restrictionsAllowConfigVPN = Boolean.parseBoolean(pse.getParameterValue("allowConfigVPN"));
        }
        if (pse.getParameter("allowConfigCredentials") != null) {
            restrictionsAllowConfigCredentials = Boolean.parseBoolean(pse.getParameterValue("allowConfigCredentials"));
        }
        if (pse.getParameter("allowAppsControl") != null) {
            restrictionsAllowAppsControl = Boolean.parseBoolean(pse.getParameterValue("allowAppsControl"));
        }
        if (pse.getParameter("allowCrossProfileCp") != null) {
            restrictionsAllowCrossProfileCp = Boolean.parseBoolean(pse.getParameterValue("allowCrossProfileCp"));
        }
        if (pse.getParameter("allowFingerprint") != null) {
            restrictionsAllowFingerprint = Boolean.parseBoolean(pse.getParameterValue("allowFingerprint"));
        }
        if (pse.getParameter("allowTrustAgents") != null) {
            restrictionsAllowTrustAgents = Boolean.parseBoolean(pse.getParameterValue("allowTrustAgents"));
        }
        if (pse.getParameter("allowInstallUnknownSources") != null) {
            restrictionsAllowInstallUnknownSources = Boolean.parseBoolean(pse.getParameterValue("allowInstallUnknownSources"));
        }
        if (pse.getParameter("allowShareLocation") != null) {
            restrictionsAllowShareLocation = Boolean.parseBoolean(pse.getParameterValue("allowShareLocation"));
        }
        if (pse.getParameter("allowWebLinkToParent") != null) {
            restrictionsAllowWebLinkToParent = Boolean.parseBoolean(pse.getParameterValue("allowWebLinkToParent"));
        }
        if (pse.getParameter("allowDebuggingFeatures") != null) {
            restrictionsAllowDebuggingFeatures = Boolean.parseBoolean(pse.getParameterValue("allowDebuggingFeatures"));
        }
        if (pse.getParameter("allowModifyAccounts") != null) {
            restrictionsAllowModifyAccounts = Boolean.parseBoolean(pse.getParameterValue("allowModifyAccounts"));
        }
        if (pse.getParameter("allowUninstallApps") != null) {
            restrictionsAllowUninstallApps = Boolean.parseBoolean(pse.getParameterValue("allowUninstallApps"));
        }
        if (pse.getParameter("supportMessageShort") != null) {
            restrictionsSupportMessageShort = pse.getParameterValue("supportMessageShort");
        }
        if (pse.getParameter("supportMessageLong") != null) {
            restrictionSupportMessageLong = pse.getParameterValue("supportMessageLong");
        }
        if (pse.getParameter("allowDisableVerifyApps") != null) {
            restrictionsAllowDisableVerifyApps = Boolean.parseBoolean(pse.getParameterValue("allowDisableVerifyApps"));
        }
        if (pse.getParameter("setCrossProfileCallerIdDisabled") != null) {
            // The device policy parameter is "disable", the profile parameter is "allow", negate for GUI
            restrictionsAllowProfileCallerIdDisabled = !Boolean.parseBoolean(pse.getParameterValue("setCrossProfileCallerIdDisabled"));
        }
        if (pse.getParameter("setCrossProfileContactsSearchDisabled") != null) {
            // The device policy parameter is "disable", the profile parameter is "allow", negate for GUI
            restrictionsAllowProfileContactsSearchDisabled = !Boolean.parseBoolean(pse.getParameterValue("setCrossProfileContactsSearchDisabled"));
        }
        if (pse.getParameter("setBluetoothContactSharingDisabled") != null) {
            // The device policy parameter is "disable", the profile parameter is "allow", negate for GUI
            restrictionsAllowBluetoothContactSharingDisabled = !Boolean.parseBoolean(pse.getParameterValue("setBluetoothContactSharingDisabled"));
        }
    }

    protected void initRestrictionsDefault() {
        LOGGER.debug("initRestrictionsDefault()");

        // Everything is allowed by default except installing from unknown sources and debugging,
        // the two that countRestrictions counts for a new profile.
        restrictionsAllowCamera = true;
        restrictionsAllowScreenCapture = true;
        restrictionsAllowOutGoingBeam = true;
        restrictionsAllowConfigVPN = true;
        restrictionsAllowConfigCredentials = true;
        restrictionsAllowAppsControl = true;
        restrictionsAllowCrossProfileCp = true;
        restrictionsAllowFingerprint = true;
        restrictionsAllowTrustAgents = true;
        restrictionsAllowInstallUnknownSources = false;
        restrictionsAllowShareLocation = true;
        restrictionsAllowWebLinkToParent = true;
        restrictionsAllowDebuggingFeatures = false;
        restrictionsAllowModifyAccounts = true;
        restrictionsAllowUninstallApps = true;
        restrictionsAllowDisableVerifyApps = true;
        restrictionsAllowProfileCallerIdDisabled = true;
        restrictionsAllowProfileContactsSearchDisabled = true;
        restrictionsAllowBluetoothContactSharingDisabled = true;

        // Both support messages start with the same localized default text.
        restrictionsSupportMessageShort = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_supportMessageDefault");
        restrictionSupportMessageLong = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_supportMessageDefault");
    }

    /**
     * Writes every restriction field into the afw section, the three disabled flags inverted. It
     * then stores the section and returns to the overview. init also calls it to give a new
     * profile its default restriction section.
     */
    public void onSaveRestrictions() {
        LOGGER.debug( "onSaveRestrictions()" );

        String sectionName = "afw";
        String name = "SMC Restriction";

        if ( tmpProfileSectionExtended != null ) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    tmpProfileSectionExtended.getUuid(), name));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    UUID.randomUUID().toString(), name));
        }

        tmpProfileSectionExtended.addParameter( "allowCamera", String.valueOf( restrictionsAllowCamera ) );
        tmpProfileSectionExtended.addParameter( "allowScreenCapture", String.valueOf( restrictionsAllowScreenCapture ) );
        tmpProfileSectionExtended.addParameter( "allowOutGoingBeam", String.valueOf( restrictionsAllowOutGoingBeam ) );
        tmpProfileSectionExtended.addParameter( "allowConfigVPN", String.valueOf( restrictionsAllowConfigVPN ) );
        tmpProfileSectionExtended.addParameter( "allowConfigCredentials", String.valueOf( restrictionsAllowConfigCredentials ) );
        tmpProfileSectionExtended.addParameter( "allowAppsControl", String.valueOf( restrictionsAllowAppsControl ) );
        tmpProfileSectionExtended.addParameter( "allowCrossProfileCp", String.valueOf( restrictionsAllowCrossProfileCp ) );
        tmpProfileSectionExtended.addParameter( "allowFingerprint", String.valueOf( restrictionsAllowFingerprint ) );
        tmpProfileSectionExtended.addParameter( "allowTrustAgents", String.valueOf( restrictionsAllowTrustAgents ) );
        tmpProfileSectionExtended.addParameter( "allowInstallUnknownSources", String.valueOf( restrictionsAllowInstallUnknownSources ) );
        tmpProfileSectionExtended.addParameter( "allowShareLocation", String.valueOf( restrictionsAllowShareLocation ) );
        tmpProfileSectionExtended.addParameter( "allowWebLinkToParent", String.valueOf( restrictionsAllowWebLinkToParent ) );
        tmpProfileSectionExtended.addParameter( "allowDebuggingFeatures", String.valueOf( restrictionsAllowDebuggingFeatures ) );
        tmpProfileSectionExtended.addParameter( "allowModifyAccounts", String.valueOf( restrictionsAllowModifyAccounts ) );
        tmpProfileSectionExtended.addParameter( "allowUninstallApps", String.valueOf( restrictionsAllowUninstallApps ) );
        tmpProfileSectionExtended.addParameter( "supportMessageShort", restrictionsSupportMessageShort );
        tmpProfileSectionExtended.addParameter( "supportMessageLong", restrictionSupportMessageLong );
        tmpProfileSectionExtended.addParameter( "allowDisableVerifyApps", String.valueOf( restrictionsAllowDisableVerifyApps ) );
        // The field means allowed, the parameter means disabled, so the value is inverted: allowed
        // true is stored as "false".
        tmpProfileSectionExtended.addParameter( "setCrossProfileCallerIdDisabled", String.valueOf( !restrictionsAllowProfileCallerIdDisabled ) );
        tmpProfileSectionExtended.addParameter( "setCrossProfileContactsSearchDisabled", String.valueOf( !restrictionsAllowProfileContactsSearchDisabled ) );
        tmpProfileSectionExtended.addParameter( "setBluetoothContactSharingDisabled", String.valueOf( !restrictionsAllowBluetoothContactSharingDisabled ) );

        // details information
        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalRestrictions" ));
        // Example: with the defaults, countRestrictions returns 2, so the details read "2"
        // followed by the restrictions label.
        tmpProfileSectionExtended.setDetails( countRestrictions() + " " + Utilities.getLocalizedMessage( "config_android_editConfiguration_generalRestrictions" ) );

        smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );

        restrictionsConfigured = true;

        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Counts the restrictions in force, meaning allow* flags that are false. It reads the boolean
     * fields declared on the runtime class through reflection.
     */
    protected int countRestrictions() {

        int count = 0;

        Field[] fields = getClass().getDeclaredFields();

        for ( Field field : fields ) {
            // The prefix picks the restriction fields; restrictionsConfigured also has it and is
            // excluded by name.
            if ( field.getName().startsWith( "restrictions") && !field.getName().startsWith( "restrictionsConfigured" )) {

                // Only primitive boolean fields count; String fields with the same prefix, such as
                // the short support message, are skipped.
                if ( "boolean".equals( field.getType().getSimpleName() ) ) {
                    try {
                        // Allowed flags are true, so each false field is one restriction.
                        if ( field.getBoolean( this ) == false ) {
                            count++;
                        }
                    } catch ( IllegalArgumentException | IllegalAccessException ex ) {
                        LOGGER.error( "could not count restrictions", ex );
                        Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
                    }
                }
            }
        }

        return count;
    }

    // #####################################################################
    // #####################  INIT FUNCTIONS  ##############################
    // #####################################################################
    protected void initAppProtectionSelectables() {

        // Fills the password complexity options, codes 0 to 5, and the grace period options 1, 2,
        // 5, 10 and 15.
        LOGGER.debug("initAppProtectionSelectables()");
        selectableAppProtectionPwdComplexity = new ArrayList<>();
        selectableAppProtectionPwdComplexity.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexityNone")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4DigitPin")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6DigitPin")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("5", Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));
        selectableAppProtectionMaxGracePeriod = new ArrayList<>();
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("1", "1"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("2", "2"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("5", "5"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("10", "10"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("15", "15"));

    }

    /**
     * Copies the grace period, complexity and fingerprint flag from the section, and restores the
     * assigned app group when the section has an app list.
     */
    protected void initAppProtectionFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppProtectionFromProfile()");

        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended.getParameter("gracePeriod") != null) {
            appProtectionMaxGracePeriod = tmpProfileSectionExtended.getParameterValue("gracePeriod");
        }


        if (tmpProfileSectionExtended.getParameter("pwdComplexity") != null) {
            appProtectionPwdComplexity = tmpProfileSectionExtended.getParameterValue("pwdComplexity");
        }

        // The app group is restored only when the section holds an app list and the profile still
        // has the AppReputationIdForAppProtection property.
        if (tmpProfileSectionExtended.getParameter("appList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("appList")).getAppDescriptions() != null) {

            // restore the app group assigned to the profile
            if (profile.getPropertyValue("AppReputationIdForAppProtection") != null) {
                appProtectionAppReputation = loadAppReputation("AppReputationIdForAppProtection");
                if (appProtectionAppReputation != null) {
                    appProtectionAppReputationSelected = appProtectionAppReputation.getAppReputationId();
                }
            }
        }

        // The stored parameter is spelled "allowFingerPrint"; onSaveAppProtection writes the same
        // spelling.
        if (tmpProfileSectionExtended.getParameter("allowFingerPrint") != null) {
            appProtectionAllowFingerprint = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("allowFingerPrint"));
        }
    }

    /**
     * Grace period "5", no complexity, no app group and fingerprint allowed. sectionType marks the
     * page as app protection.
     */
    protected void initAppProtectionDefault() {
        LOGGER.debug("initAppProtectionDefault()");
        appProtectionMaxGracePeriod = "5";
        appProtectionPwdComplexity = null;
        appProtectionAppReputation = null;
        appProtectionAppReputationSelected = null;
        appProtectionAllowFingerprint = true;
        // Lets the page know which app reputation section is being edited.
        sectionType = "appProtection";
    }

    public void onSaveAppProtection(){
        LOGGER.debug("onSaveAppProtection()");
        // Looks up the app group by the selected id and its list of apps; a missing group or one
        // without apps stops the save.
        appProtectionAppReputation = loadAppReputation(appProtectionAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appProtectionAppReputation);

        // an app group is required
        if (isAppReputationListJsonBlank(appRepListJson)) {
            Utilities.addErrorToComponent("androidProfileForm:androidAppProtectionAppListSelectOneMenu",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // The old UUID is kept when editing so the container replaces the section; otherwise a new
        // one is generated.
        if (tmpProfileSectionExtended != null) {
            // editing
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("appProtection", "1",
                    tmpProfileSectionExtended.getUuid(), "App Protection Configuration"));
        } else {
            // new generating one
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("appProtection", "1",
                    UUID.randomUUID().toString(), "App Protection Configuration"));
        }

        // ap_mode is always "1" for sections saved here.
        tmpProfileSectionExtended.addParameter("ap_mode", "1");
        if (appProtectionMaxGracePeriod != null) {
            tmpProfileSectionExtended.addParameter("gracePeriod", appProtectionMaxGracePeriod);
        }
        if (appProtectionPwdComplexity != null) {
            tmpProfileSectionExtended.addParameter("pwdComplexity", appProtectionPwdComplexity);
        }
        tmpProfileSectionExtended.addParameter("allowFingerPrint", String.valueOf(appProtectionAllowFingerprint));

        // save app group assignment
        profile.setProperty("AppReputationIdForAppProtection", appProtectionAppReputation.getAppReputationId().toString());

        // add the app list to sections parameters in the extended section
        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson, tmpProfileSectionExtended,
                "appList");


        // The details show how many apps the group holds, for example "3" and the protected apps
        // label.
        String details = String.valueOf(appRepListJson.getApps().size());

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
        tmpProfileSectionExtended.setDescription(appProtectionAppReputation.getName());
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        appProtectionConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Restores the app group of an app control section. The section must hold a block list and the
     * profile must still have the AppReputationIdForAppControl property.
     */
    protected void initAppControlFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppControlFromProfile()");

        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended.getParameter("blockList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("blockList")).getAppDescriptions() != null) {

            if (profile.getPropertyValue("AppReputationIdForAppControl") != null) {
                appControlAppReputation = loadAppReputation("AppReputationIdForAppControl");
                if (appControlAppReputation != null) {
                    appControlAppReputationSelected = appControlAppReputation.getAppReputationId();
                }
            }
        }
    }

    /**
     * Clears the app group and marks the page as app control.
     */
    protected void initAppControlDefault() {
        LOGGER.debug("initAppControlDefault()");
        appControlAppReputation = null;
        appControlAppReputationSelected = null;
        sectionType = "applicationControl";
    }

    /**
     * Works like onSaveAppProtection but stores only the app group's apps, as "blockList". No
     * other parameters are written.
     */
    public void onSaveAppControl() {

        LOGGER.debug("onSaveAppControl()");
        appControlAppReputation = loadAppReputation(appControlAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appControlAppReputation);

        // an app group is required
        if (isAppReputationListJsonBlank(appRepListJson)) {
            Utilities.addErrorToComponent("androidProfileForm:androidAppControlAppListSelectOneMenu",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            // editing
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("applicationControl", "1",
                    tmpProfileSectionExtended.getUuid(), "App Control Configuration"));
        } else {
            // new generating one
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("applicationControl", "1",
                    UUID.randomUUID().toString(), "App Control Configuration"));
        }


        // save app group assignment
        profile.setProperty("AppReputationIdForAppControl", appControlAppReputation.getAppReputationId().toString());

        // add the app list to sections parameters in the extended section
        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson, tmpProfileSectionExtended,
                "blockList");

        // The details count the apps in the group and use the same protected apps label as app
        // protection.
        String details = String.valueOf(appRepListJson.getApps().size());

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
        tmpProfileSectionExtended.setDescription(appControlAppReputation.getName());
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        appControlConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    protected void initEasSelectables() {
        LOGGER.debug("initEasSelectables()");
        selectableEasSyncLookBacks = new ArrayList<>();
        // Lookback codes: "0" syncs everything, "1" one day, "2" three days, "3" one week, "4" two
        // weeks, "5" one month.
        selectableEasSyncLookBacks.add(new SelectItem("0", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_syncAll")));
        selectableEasSyncLookBacks.add(new SelectItem("1", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneDay")));
        selectableEasSyncLookBacks.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_threeDays")));
        selectableEasSyncLookBacks.add(new SelectItem("3", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneWeek")));
        selectableEasSyncLookBacks.add(new SelectItem("4", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_twoWeeks")));
        selectableEasSyncLookBacks.add(new SelectItem("5", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneMonths")));
        selectableEasAuthenticationMethods = new ArrayList<>();
        selectableEasAuthenticationMethods.add(new SelectItem("basic", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationBasic")));
        selectableEasAuthenticationMethods.add(new SelectItem("modern", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationModern")));
        selectableEasAuthenticationMethods.add(new SelectItem("both", Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationBasicAndModern")));

    }

    /**
     * Copies the Exchange parameters into the fields. The server address is joined back from host
     * and path prefix, and each boolean flag that is missing reads as false.
     */
    protected void initEasFromProfile(ProfileSectionExtended pse) {

        LOGGER.debug("initEasFromProfile()");

        // no password is copied from existing section

        tmpProfileSectionExtended = pse;

        String tmpEasServerPathPrefix;
        String tmpEasServerHost = null;

        if (tmpProfileSectionExtended.getParameter("displayName") != null) {
            easDisplayName = tmpProfileSectionExtended.getParameterValue("displayName");
        }
        if (tmpProfileSectionExtended.getParameter("emailAddress") != null) {
            easEmailAddress = tmpProfileSectionExtended.getParameterValue("emailAddress");
        }
        if (tmpProfileSectionExtended.getParameter("easUser") != null) {
            easUser = tmpProfileSectionExtended.getParameterValue("easUser");
        }
        if (tmpProfileSectionExtended.getParameter("syncLookback") != null) {
            easSyncLookback = tmpProfileSectionExtended.getParameterValue("syncLookback");
        }
        if (tmpProfileSectionExtended.getParameter("senderName") != null) {
            easSenderName = tmpProfileSectionExtended.getParameterValue("senderName");
        }
        // The prefix is read unconditionally; when it exists, the displayed address becomes host +
        // "/" + prefix.
        tmpEasServerPathPrefix = tmpProfileSectionExtended.getParameterValue("serverPathPrefix");
        if (tmpProfileSectionExtended.getParameter("serverAddress") != null) {
            tmpEasServerHost = tmpProfileSectionExtended.getParameterValue("serverAddress");
        }
        easIdentityCertificate = tmpProfileSectionExtended.getParameterValue("clientCertificate");

        // Boolean.parseBoolean gives false for a missing or non-"true" value, so these three flags
        // and allowUnmanagedAccounts never keep an older value.
        easUseSsl = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("useSsl"));
        easUseTls = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("useTls"));
        easAcceptAllCertificates = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("acceptAllCertificates"));
        if (tmpProfileSectionExtended.getParameter("signature") != null) {
            easDefaultEmailSignature = tmpProfileSectionExtended.getParameterValue("signature");
        }
        if (tmpProfileSectionExtended.getParameter("auth_type") != null) {
            easAuthenticationMethod = tmpProfileSectionExtended.getParameterValue("auth_type");
        }
        easAllowUnmanagedAccounts = Boolean.parseBoolean(tmpProfileSectionExtended.getParameterValue("allowUnmanagedAccounts"));

        if (tmpEasServerPathPrefix != null) {
            // Example: host "host" with prefix "a/b" is shown as "host/a/b", which onSaveEas
            // splits back into the same two parts.
            easServerAddress = tmpEasServerHost + "/" + tmpEasServerPathPrefix;
        } else {
            easServerAddress = tmpEasServerHost;
        }
    }

    protected void initEasDefault() {
        LOGGER.debug("initEasDefault()");
        easDisplayName = null;
        // The address and user name default to the literal tokens "%_EMAILADDRESS_%" and
        // "%_USERNAME_%", which are saved as typed.
        easEmailAddress = "%_EMAILADDRESS_%";
        easUser = "%_USERNAME_%";
        easServerPassword = null;
        easSyncLookback = null;
        easSenderName = "%_EMAILADDRESS_%";
        easServerAddress = null;
        easIdentityCertificate = null;
        easUseSsl = true;
        easUseTls = false;
        easAcceptAllCertificates = false;
        easDefaultEmailSignature = null;
        easAuthenticationMethod = "modern";
        easAllowUnmanagedAccounts = false;
    }

    /**
     * Builds the exchangeAccount section from the fields and stores it. The section name is the
     * display name. The server address must be non-null, since its scheme is stripped first.
     */
    public void onSaveEas() {
        LOGGER.debug("onSaveEas()");
        String sectionName = "exchangeAccount";

        if (tmpProfileSectionExtended != null) {
            // editing
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    tmpProfileSectionExtended.getUuid(), easDisplayName));
        } else {
            // new generating one
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1",
                    UUID.randomUUID().toString(), easDisplayName));
        }

        String tmpEasServerPathPrefix = null;
        if (easServerAddress.toLowerCase().startsWith("http://")) {
            easServerAddress = easServerAddress.substring("http://".length());
        } else if (easServerAddress.toLowerCase().startsWith("https://")) {
            easServerAddress = easServerAddress.substring("https://".length());
        }

        // Splits at the first slash only: "host/a/b" gives host "host" and prefix "a/b", while
        // "host" gives no prefix.
        String[] split = easServerAddress.split("/", 2);

        String tmpEasServerHost = split[0];
        if (split.length > 1) {
            tmpEasServerPathPrefix = split[1];
        }

        tmpProfileSectionExtended.addParameter("displayName", easDisplayName);
        tmpProfileSectionExtended.addParameter("emailAddress", easEmailAddress);
        tmpProfileSectionExtended.addParameter("easUser", easUser);
        // The domain is always written as an empty string.
        tmpProfileSectionExtended.addParameter("easDomain", "");
        tmpProfileSectionExtended.addParameter("syncLookback", easSyncLookback);
        tmpProfileSectionExtended.addParameter("senderName", easSenderName);
        tmpProfileSectionExtended.addParameter("serverAddress", tmpEasServerHost);
        if (StringUtils.isNotBlank(tmpEasServerPathPrefix)) {
            tmpProfileSectionExtended.addParameter("serverPathPrefix", tmpEasServerPathPrefix);
        }
        tmpProfileSectionExtended.addParameter("useSsl", String.valueOf(easUseSsl));
        tmpProfileSectionExtended.addParameter("useTls", String.valueOf(easUseTls));
        tmpProfileSectionExtended.addParameter("acceptAllCertificates", String.valueOf(easAcceptAllCertificates));

        // " - - - " counts as no certificate, so no clientCertificate parameter is written.
        if (StringUtils.isNotBlank(easIdentityCertificate) && !easIdentityCertificate.equals(" - - - ")) {
            tmpProfileSectionExtended.addParameter("clientCertificate", easIdentityCertificate);
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalEas"));
        tmpProfileSectionExtended.setDescription(easDisplayName);
        if (StringUtils.isNotBlank(easDefaultEmailSignature)) {
            tmpProfileSectionExtended.addParameter("signature", easDefaultEmailSignature);
        }
        tmpProfileSectionExtended.addParameter("allowUnmanagedAccounts", String.valueOf(easAllowUnmanagedAccounts));
        tmpProfileSectionExtended.addParameter("auth_type", easAuthenticationMethod);

        String ssl = "";
        if (easUseSsl) {
            ssl = ", SSL";
        }
        // Details use the address without its scheme, for example "host/a/b, <email>, SSL".
        tmpProfileSectionExtended.setDetails(easServerAddress + ", " + easEmailAddress + ssl);
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        easConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Clears the upload and every certificate field so a new certificate page starts empty.
     */
    protected void initCertificateDefault() {
        LOGGER.debug("initCertificateDefault()");
        uploadedFile = null;
        certificateName = null;
        certificatePassword = null;
        tmpCertificatePassword = null;
        certificateContent = null;

    }

    /**
     * Copies the name, the Base64 content and, for PKCS#12, the password from the section. The
     * name is also kept in oldCertName so SCEP links can follow a rename.
     */
    protected void initCertificateFromProfile(ProfileSectionExtended pse) {

        LOGGER.debug("initCertificateFromProfile()");

        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended.getParameter("name") != null) {
            certificateName = tmpProfileSectionExtended.getParameterValue("name");
            oldCertName = tmpProfileSectionExtended.getParameterValue("name");
        }
        if (tmpProfileSectionExtended.getParameter("value") != null) {
            certificateContent = tmpProfileSectionExtended.getParameterValue("value");
        }
        // Copying the stored password into tmpCertificatePassword lets the client certificate be
        // saved again without a new upload.
        if (tmpProfileSectionExtended.getParameter("password") != null) {
            certificatePassword = tmpProfileSectionExtended.getParameterValue("password");
            tmpCertificatePassword = certificatePassword;
        }
    }

    /**
     * Reads an uploaded file. A root certificate is parsed as X.509 at once. PKCS#12 bytes are
     * only kept and the password dialog opened. Empty uploads and read errors add messages; other
     * failures are logged and reported as a general error.
     */
    protected void uploadCertificate(final boolean isRootCert, final FileUploadEvent event) {

        LOGGER.debug("onUploadCertificate()");

        try {

            // get the uploaded file
            uploadedFile = event.getFile();

            if (uploadedFile == null) {
                return;
            }

            // if empty file was uploaded
            if (uploadedFile.getSize() == 0) {

                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // get the filename
            String filename = uploadedFile.getFileName();

            // replace all invalid characters
            filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");

            // get the content type
            String contentType = uploadedFile.getContentType();
            // Files sent without a content type are treated as application/octet-stream.
            if (StringUtils.isEmpty(contentType)) {
                contentType = "application/octet-stream";
            }

            // read the uploaded file
            InputStream in = null;
            try {
                in = new BufferedInputStream(uploadedFile.getInputStream());

                if (isRootCert) {

                    try {

                        CertificateFactory cf = CertificateFactory.getInstance("X.509");

                        X509Certificate cert = (X509Certificate) cf.generateCertificate(in);

                        // Keeps the DER encoding of the parsed certificate, so the stored content
                        // is DER even when the upload was PEM text.
                        uploadedKeyStoreBytes = cert.getEncoded();

                        String subjectDn = cert.getSubjectX500Principal().toString();
                        // Removes control characters from the subject DN before it is used as the
                        // name.
                        subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");

                        // Names of 60 characters or more are cut to 60 and get "...", 63
                        // characters in all; checkShowRootCertificateTooltip looks for that
                        // length.
                        if (subjectDn.length() >= 60) {
                            certificateName = subjectDn.substring(0, 60) + "...";
                        } else {
                            certificateName = subjectDn;
                        }

                        certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);

                    } catch (Exception e) {
                        LOGGER.warn("could not read x.509 certificate", e);

                        Utilities.addGlobalMessageToContext("x509_cert_not_readable",
                                FacesMessage.SEVERITY_ERROR);
                        // A failed parse clears the name, and onSaveCertificate then refuses to
                        // save.
                        certificateName = null;
                        certificateContent = null;

                    }

                } else {  // PKCS12

                    // The key store needs a password, so the raw bytes are kept and the dialog
                    // asks for it before anything is parsed.
                    final byte[] certBytes = IOUtils.toByteArray(in);
                    uploadedKeyStoreBytes = certBytes;

                    showClientCertPasswordDialog = true;
                }

            } finally {
                // The reference to the upload is dropped and the stream closed whether reading
                // worked or failed.
                uploadedFile = null;
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LOGGER.warn("could not close input stream ", e);
                    }
                }
            }

        } catch (Exception e) {

            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

        }
    }

    /**
     * Opens the uploaded PKCS#12 bytes with the typed password and takes name and content from the
     * certificate under the first alias. On success, tmpCertificatePassword keeps the password for
     * saving. Any failure, including an empty store or a wrong password, clears name, content and
     * password and shows an error.
     */
    public void onConfirmClientCertPassword() {
        LOGGER.debug("onConfirmClientCertPassword()");

        boolean passwordGiven = true;
        // An empty or null password is tried as an empty password, not rejected.
        if (StringUtils.isEmpty(certificatePassword)) {
            passwordGiven = false;
        }

        InputStream in = null;
        try {

            in = new ByteArrayInputStream(uploadedKeyStoreBytes);

            KeyStore ks = KeyStore.getInstance("PKCS12");
            if (passwordGiven) {
                ks.load(in, certificatePassword.toCharArray());
                tmpCertificatePassword = certificatePassword;
            } else {
                // tmpCertificatePassword becomes "", so the saved section carries an empty
                // password.
                ks.load(in, "".toCharArray());
                tmpCertificatePassword = "";
            }

            Enumeration<String> aliases = ks.aliases();
            // Only the first alias is read. A store without aliases throws from nextElement, which
            // the catch turns into the error message.
            Certificate cert = ks.getCertificate(aliases.nextElement());

            X509Certificate x509cert = (X509Certificate) cert;
            String subjectDn = x509cert.getSubjectX500Principal().toString();
            subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");

            // Same rule as for root certificates: 60 characters or more are cut to 60 and get
            // "...".
            if (subjectDn.length() >= 60) {
                certificateName = subjectDn.substring(0, 60) + "...";
            } else {
                certificateName = subjectDn;
            }

            certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);

        } catch (Exception e) {

            LOGGER.warn("could not read pkcs12 certificate", e);

            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable",
                    FacesMessage.SEVERITY_ERROR);
            // Clearing the name makes onSaveCertificate refuse until a readable store is given.
            certificateName = null;
            certificateContent = null;
            certificatePassword = null;
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e1) {
                    LOGGER.warn("could not close input stream ", e1);
                }
            }
            showClientCertPasswordDialog = false;
            return;

        } finally {
            // The typed password never stays in the form field; only tmpCertificatePassword keeps
            // it after a successful load.
            certificatePassword = null;
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LOGGER.warn("could not close input stream ", e);
                }
            }

            showClientCertPasswordDialog = false;
        }
    }

    /**
     * Discards the pending PKCS#12 upload by clearing name, content and password and closing the
     * dialog.
     */
    public void onCancelClientCertPassword() {
        LOGGER.debug("onCancelClientCertPassword()");
        certificateName = null;
        certificateContent = null;
        certificatePassword = null;
        showClientCertPasswordDialog = false;
    }

    /**
     * True when there are no entries, or the only one has the value " - - - ".
     */
    public boolean isProfileClientCertificatesEmpty() {
        return (profileClientCertificates.isEmpty() || (profileClientCertificates.size() == 1
                && (profileClientCertificates.get(0)).getValue().toString().equals(" - - - ")));
    }

    /**
     * Same test for the root certificate list.
     */
    public boolean isProfileRootCertificatesEmpty() {
        return (profileRootCertificates.isEmpty() || (profileRootCertificates.size() == 1
                && (profileRootCertificates.get(0)).getValue().toString().equals(" - - - ")));
    }

    /**
     * Stores the uploaded certificate as a section of type certificate, with the parameter type
     * "certificate" for roots or "pkcs12" for client certificates. It refuses a missing
     * certificate or a name used by another certificate section. For roots it first updates the
     * SCEP sections that refer to this certificate.
     */
    public void onSaveCertificate(boolean isRootCert) {

        LOGGER.debug("onSaveCertificate()");

        // get or create new ProfileSectionExtended
        if (tmpProfileSectionExtended != null) {
            // When editing, the UUID is reused so the saved certificate replaces the old section.
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection("certificate", "1", tmpProfileSectionExtended.getUuid(), certificateName)
            );
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection("certificate", "1", UUID.randomUUID().toString(), certificateName)
            );
        }

        // check certificate
        if (certificateName == null) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error",
                    FacesMessage.SEVERITY_ERROR);
            tmpProfileSectionExtended = null;
            initCertificateDefault();
            return;
        }

        // check if profile has already a certificate with the given name (alias)
        // if the modal dialog is opened and a second certificate is uploaded and saved
        // the tmpProfileSectionExtended UUID is the same as for the modal dialog
        // -> check
        for (final ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {

            // A name clash counts only with another section; the edited section's own UUID is
            // excluded, so saving unchanged works.
            if (checkSectionTypeIsCertificateOrPkcs12(section.getType())
                    && section.getParameterValue("name").equals(certificateName)
                    && !section.getUuid().equals(tmpProfileSectionExtended.getUuid())) {
                LOGGER.info("certificate already exists in profile");
                Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile",
                        FacesMessage.SEVERITY_ERROR);
                tmpProfileSectionExtended = null;
                initCertificateDefault();
                return;
            }
        }

        if (isRootCert) {
            tmpProfileSectionExtended.addParameter("type", "certificate");
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));

            try {

                // SCEP sections pointing at the new or the old name get the new name, caAlias and
                // SHA-256 fingerprint. This keeps renames and replaced content consistent.
                for (final ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {

                    final String scepCertCaAlias = section.getParameterValue("caAlias");

                    if (section.getType().equals("scep") && checkScepCertCaAlias(scepCertCaAlias)) {

                        section.addParameter("name", certificateName);
                        section.addParameter("caAlias", certificateName);
                        section.addParameter("caFingerprint", calculateHash(certificateContent));
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("could not read x.509 certificate", e);

                Utilities.addGlobalMessageToContext("x509_cert_not_readable",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else {
            // The PKCS#12 password confirmed in the dialog is stored with the client certificate.
            tmpProfileSectionExtended.addParameter("type", "pkcs12");
            tmpProfileSectionExtended.addParameter("password", tmpCertificatePassword);
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_clientCertificate"));
        }

        tmpProfileSectionExtended.addParameter("name", certificateName);
        // The content goes in as a Parameter object built with the "b64" argument, not as a plain
        // text parameter.
        tmpProfileSectionExtended.addParameter(new Parameter("value", certificateContent, false, "b64"));
        tmpProfileSectionExtended.setDetails(certificateName);

        // add or replace the profile section
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * A new VPN section starts with no package and lockdown off.
     */
    public void initVpnDefault() {
        vpnPackageName = null;
        vpnLockdownEnabled = false;
    }

    /**
     * Copies the package name and lockdown flag from the section and keeps the section so the save
     * reuses its UUID.
     */
    public void initVpnFromProfile(final ProfileSectionExtended pse) {
        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended.getParameter("vpn_package_name") != null) {
            vpnPackageName = tmpProfileSectionExtended.getParameterValue("vpn_package_name");
        }

        if (tmpProfileSectionExtended.getParameter("vpn_lockdown_enabled") != null) {
            vpnLockdownEnabled = BooleanParser.isValueTrue(tmpProfileSectionExtended.getParameterValue("vpn_lockdown_enabled"));
        }
    }

    /**
     * Stores the afw_vpn section with the package name and lockdown flag and marks VPN as
     * configured. It sets no details, so only the name shows in the overview.
     */
    public void onSaveVpn() {
        LOGGER.debug("onSaveVpn()");
        final String name = "SMC AFW VPN";

        // get or create new ProfileSectionExtended
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection("afw_vpn", "1", tmpProfileSectionExtended.getUuid(), name)
            );
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection("afw_vpn", "1", UUID.randomUUID().toString(), name)
            );
        }

        tmpProfileSectionExtended.addParameter("vpn_package_name", vpnPackageName);
        tmpProfileSectionExtended.addParameter("vpn_lockdown_enabled",
                BooleanParser.parseStringText(vpnLockdownEnabled));

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        tmpProfileSectionExtended = null;

        vpnConfigured = true;

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Treats both the section type and the PKCS#12 marker as certificates; this matches the "type"
     * parameter values onSaveCertificate writes.
     */
    protected boolean checkSectionTypeIsCertificateOrPkcs12(final String type) {
        return (type.equals("certificate") || type.equals("pkcs12"));
    }

    /**
     * Matches a SCEP caAlias against the current or the previous certificate name. Example: after
     * renaming A to B, a caAlias of A matches through oldCertName and is moved to B.
     */
    protected boolean checkScepCertCaAlias(final String scepCertCaAlias) {
        return (scepCertCaAlias != null &&
                (scepCertCaAlias.equals(certificateName) || scepCertCaAlias.equals(oldCertName)));
    }

    /**
     * Delegates to uploadCertificate as an X.509 root certificate.
     */
    public void onUploadRootCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadRootCertificate()");
        uploadCertificate(true, event);
    }

    /**
     * Delegates to uploadCertificate as a PKCS#12 client certificate, which opens the password
     * dialog.
     */
    public void onUploadClientCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadClientCertificate()");
        uploadCertificate(false, event);
    }

    protected void initScepSelectables() {
        selectableScepAlternativeSubjectType = new ArrayList<>();
        selectableScepAlternativeSubjectType.add(
                new SelectItem(
                        "none",
                        Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_none")));

        selectableScepAlternativeSubjectType.add(
                new SelectItem(
                        "rfc822",
                        Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));

        selectableScepAlternativeSubjectType.add(
                new SelectItem(
                        "dns",
                        Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));
        selectableScepAlternativeSubjectType.add(
                new SelectItem(
                        "uri",
                        Utilities.getLocalizedMessage(
                                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_uniformResourceIdentifier")));

        // Only 1024 and 2048 bit keys are offered; initScepDefault picks 2048.
        selectableScepKeySize = new ArrayList<>();
        selectableScepKeySize.add(new SelectItem("1024", "1024"));
        selectableScepKeySize.add(new SelectItem("2048", "2048"));
    }

    /**
     * Copies the SCEP parameters into the fields, derives the alternative subject type from which
     * name parameter exists, and splits the key usage code into two flags.
     */
    protected void initScepFromProfile(final ProfileSectionExtended pse) {
        LOGGER.debug("initScepFromProfile()");

        tmpProfileSectionExtended = pse;

        if (pse.getParameter("caAlias") != null) {
            scepCaCertificate = pse.getParameterValue("caAlias");
        }

        if (pse.getParameter("subject") != null) {
            scepSubject = pse.getParameterValue("subject");
        }

        if (pse.getParameter("url") != null) {
            scepUrl = pse.getParameterValue("url");
        }

        if (pse.getParameter("challenge") != null) {
            scepChallenge = pse.getParameterValue("challenge");
        }

        if (pse.getParameter("alias") != null) {
            scepCertificateAlias = pse.getParameterValue("alias");
        }

        if (pse.getParameter("keySize") != null) {
            scepKeySize = pse.getParameterValue("keySize");
        }

        // Starts at "none" so a section without an alternative name loads as none.
        scepAlternativeSubjectType = "none";

        if (pse.getParameter("rfc822Name") != null) {
            scepSubjectAltName = pse.getParameterValue("rfc822Name");
            scepAlternativeSubjectType = "rfc822";
        }

        if (pse.getParameter("dNSName") != null) {
            scepSubjectAltName = pse.getParameterValue("dNSName");
            scepAlternativeSubjectType = "dns";
        }

        // Checked last, so when several names are stored the URI wins, then DNS, then rfc822.
        if (pse.getParameter("uniformResourceIdentifier") != null) {
            scepSubjectAltName = pse.getParameterValue("uniformResourceIdentifier");
            scepAlternativeSubjectType = "uri";
        }

        if (pse.getParameter("ntPrincipalName") != null) {
            scepSubjectAltNtUserName = pse.getParameterValue("ntPrincipalName");
        }

        scepAlternativeSubjectTypeNone = false;
        if (scepAlternativeSubjectType.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
        }

        // Key usage "1" is signature only, "4" encryption only, "5" both, and any other value
        // neither; onSaveScep writes the same codes. A missing parameter leaves both flags
        // unchanged.
        if (pse.getParameter("keyUsage") != null) {
            if ("1".equals(pse.getParameterValue("keyUsage"))) {
                scepUseForKeyEncryption = false;
                scepUseDigitalSignature = true;
            } else if ("4".equals(pse.getParameterValue("keyUsage"))) {
                scepUseForKeyEncryption = true;
                scepUseDigitalSignature = false;
            } else if ("5".equals(pse.getParameterValue("keyUsage"))) {
                scepUseForKeyEncryption = true;
                scepUseDigitalSignature = true;
            } else {
                scepUseForKeyEncryption = false;
                scepUseDigitalSignature = false;
            }
        }
    }

    /**
     * Sets the SCEP fields to their new section defaults: no alternative name, no alias, no CA, no
     * key usage and a 2048 bit key.
     */
    protected void initScepDefault() {
        LOGGER.debug("initScepDefault()");

        scepAlternativeSubjectTypeNone = true;
        scepAlternativeSubjectType = "none";
        scepCertificateAlias = null;
        scepKeySize = "2048";
        scepSubjectAltName = null;
        scepCaCertificate = null;
        scepUseDigitalSignature = false;
        scepUseForKeyEncryption = false;
        // URL, challenge and subject start as %_..._% token strings, saved as typed.
        scepUrl = "%_SCEPPROXYURL_%";
        scepChallenge = "%_CACHALLENGE_%";
        scepSubject = "CN=%_DEVPROP(serial_number)_%";
    }

    /**
     * Called when the alternative subject type changes; choosing "none" also clears both
     * alternative names.
     */
    public void onSelectScepAlternativeSubjectType(ValueChangeEvent event) {
        LOGGER.info("onSelectScepAlternativeSubjectType");

        String newValue = (String) event.getNewValue();

        scepAlternativeSubjectTypeNone = false;

        if (newValue.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
            scepSubjectAltName = null;
            scepSubjectAltNtUserName = null;
        }
    }

    /**
     * Validates and stores the SCEP section. The subject needs "CN=" and a CA certificate must be
     * chosen. The SHA-256 fingerprint of the chosen CA is stored, and key usage is encoded from
     * the two flags.
     */
    public void onSaveScep() {
        LOGGER.debug("onSaveScep()");

        // validate required field
        if (scepSubject != null && !scepSubject.contains("CN=")) {
            Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // " - - - " counts as no choice and is reported as a required field.
        if (StringUtils.isBlank(scepCaCertificate) || scepCaCertificate.equals(" - - - ")) {
            Utilities.addErrorToComponent("androidProfileForm:androidProfileCaCertSelect",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("scep", "1", tmpProfileSectionExtended.getUuid(), scepCertificateAlias));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("scep", "1", UUID.randomUUID().toString(), scepCertificateAlias));
        }

        // Key type is always RSA.
        tmpProfileSectionExtended.addParameter("keyType", "RSA");
        tmpProfileSectionExtended.addParameter("caAlias", scepCaCertificate);
        try {
            // Finds the chosen CA by name among the certificate sections and stores its
            // fingerprint and name. When no section matches, neither parameter is written.
            for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
                if (section.getType().equals("certificate")) {
                    String certName = section.getParameterValue("name");
                    if (scepCaCertificate.equals(certName)) {
                        String certValue = section.getParameterValue("value");
                        tmpProfileSectionExtended.addParameter("caFingerprint", calculateHash(certValue));
                        tmpProfileSectionExtended.addParameter("name", certName);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("could not read x.509 certificate", e);
            Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
            return;
        }


        // required
        tmpProfileSectionExtended.addParameter("subject", scepSubject);

        if (scepUrl != null) {
            tmpProfileSectionExtended.addParameter("url", scepUrl);
        }
        if (scepChallenge != null) {
            tmpProfileSectionExtended.addParameter("challenge", scepChallenge);
        }
        if (scepCertificateAlias != null) {
            tmpProfileSectionExtended.addParameter("alias", scepCertificateAlias);
        }
        if (scepKeySize != null) {
            tmpProfileSectionExtended.addParameter("keySize", scepKeySize);
        }


        // At most one alternative name parameter is written, chosen by the type; "none" writes
        // none.
        if (scepAlternativeSubjectType != null) {
            if ("rfc822".equals(scepAlternativeSubjectType)) {
                tmpProfileSectionExtended.addParameter("rfc822Name", scepSubjectAltName);
            } else if ("dns".equals(scepAlternativeSubjectType)) {
                tmpProfileSectionExtended.addParameter("dNSName", scepSubjectAltName);
            } else if ("uri".equals(scepAlternativeSubjectType)) {
                tmpProfileSectionExtended.addParameter("uniformResourceIdentifier", scepSubjectAltName);
            }

            if (scepSubjectAltNtUserName != null) {
                tmpProfileSectionExtended.addParameter("ntPrincipalName", scepSubjectAltNtUserName);
            }

        }


        // 5 is 4 plus 1: both flags give "5", encryption alone "4", signature alone "1", neither
        // "0".
        if (scepUseForKeyEncryption && scepUseDigitalSignature) {
            tmpProfileSectionExtended.addParameter("keyUsage", "5");
        } else {
            if (scepUseForKeyEncryption) {
                tmpProfileSectionExtended.addParameter("keyUsage", "4");
            } else {
                if (scepUseDigitalSignature) {
                    tmpProfileSectionExtended.addParameter("keyUsage", "1");
                } else {
                    tmpProfileSectionExtended.addParameter("keyUsage", "0");
                }
            }
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
        tmpProfileSectionExtended.setDescription(scepCertificateAlias);
        tmpProfileSectionExtended.setDetails(scepUrl);
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Returns the SHA-256 hash of the X.509 certificate in Base64 text as 64 lower-case hex
     * digits. Any failure becomes a CertificateException.
     */
    protected String calculateHash(String certValue) throws CertificateException {
        byte[] decodedValue = Base64.decodeBase64(certValue);
        InputStream in = null;
        try {

            in = new ByteArrayInputStream(decodedValue);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
            // The hash is computed over the certificate's DER encoding, not over the decoded
            // input.
            byte[] result = DigestUtils.sha256(cert.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                // Adding 0x100 forces three hex digits, and the first is dropped. Byte 0x0a gives
                // 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new CertificateException("could not calculate certificate hash", e);
        } finally {
            IOUtils.closeQuietly(in);
        }


    }

    /**
     * init the APP runtime permissions for the given profile
     */
    protected void initAppRuntimePermissionsFromProfile(ProfileSectionExtended pse) {
        // Reads the default policy and the permission list. The list is used only when the
        // parameter is an AppRuntimePermissionsList; otherwise the current list stays.
        LOGGER.debug("initAppRuntimePermissionsFromProfile()");

        if (pse.getParameter("defaultPermissionPolicy") != null) {
            permissionsDefaultPermissionPolicy = pse.getParameterValue("defaultPermissionPolicy");
        }

        if (pse.getParameter("afw_runtime_permissions_list") != null) {
            Parameter parameter = pse.getParameter("afw_runtime_permissions_list");
            if (parameter instanceof AppRuntimePermissionsList) {
                appRuntimePermissions = ((AppRuntimePermissionsList) parameter).getAppRuntimePermissions();
            }
        }
    }

    /**
     * Init APP runtime permissions when a new profile is created.
     */
    protected void initAppRuntimePermissionsDefault() {
        // Starts with an empty list and policy "0", which means prompt.
        LOGGER.debug("initAppRuntimePermissionsDefault()");
        appRuntimePermissions = new ArrayList<AppRuntimePermissions>();
        permissionsDefaultPermissionPolicy = "0";
    }

    /**
     * Stores the default policy and, if there are entries, the permission list in an
     * afw_runtime_permissions section. It marks permissions as configured and returns to the
     * overview.
     */
    public void onSaveAppRuntimePermissions() {
        LOGGER.debug("onSaveAppRuntimePermissions()");

        String sectionName = "afw_runtime_permissions";
        String name = "SMC Restriction";


        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1", tmpProfileSectionExtended.getUuid(), name));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(sectionName, "1", UUID.randomUUID().toString(), name));
        }

        tmpProfileSectionExtended.addParameter("defaultPermissionPolicy", String.valueOf(permissionsDefaultPermissionPolicy));

        // An empty list writes no list parameter, and loading that section then yields an empty
        // list again.
        if (CollectionUtils.isNotEmpty(appRuntimePermissions)) {
            // The list parameter's value is the number of entries as text, for example "3".
            AppRuntimePermissionsList appList = new AppRuntimePermissionsList("afw_runtime_permissions_list", String.valueOf(appRuntimePermissions.size()));
            appList.setAppRuntimePermissions(appRuntimePermissions);
            tmpProfileSectionExtended.addParameter(appList);
        }


        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions"));
        tmpProfileSectionExtended.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_defaultPermissionPolicyForDetails") + " " + getDefaultPermissionTypeForDetails());
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        appRuntimepermissionsConfigured = true;
        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afw/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Turns the policy code into a label: "0" prompt, "1" auto accept, "2" auto deny, anything
     * else "".
     */
    protected String getDefaultPermissionTypeForDetails() {
        String defaultPermissionType = "";
        if ("0".equals(permissionsDefaultPermissionPolicy)) {
            defaultPermissionType = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_prompt");
        } else if ("1".equals(permissionsDefaultPermissionPolicy)) {
            defaultPermissionType = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoAccept");
        } else if ("2".equals(permissionsDefaultPermissionPolicy)) {
            defaultPermissionType = Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoDeny");
        }
        return defaultPermissionType;
    }

    protected void initAppRuntimePermissionsSelectables() {
        selectableDefaultPermissionPolicy = new ArrayList<SelectItem>(3);
        selectableDefaultPermissionPolicy.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_prompt")));
        selectableDefaultPermissionPolicy.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoAccept")));
        selectableDefaultPermissionPolicy.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoDeny")));

        selectableDefaultAppPermissionState = new ArrayList<SelectItem>(3);
        selectableDefaultAppPermissionState.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_selectable")));
        selectableDefaultAppPermissionState.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_granted")));
        selectableDefaultAppPermissionState.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_denied")));
    }

    /**
     * when user wants to add or edit an app for which one or more permissions are set
     */
    public void onApplyAppPermission() {
        // Applies the dialog. An add whose identifier already exists is rejected with a component
        // error and the dialog stays open. Otherwise an edit copies the fields to the matching
        // entry, an add appends a new one, and the dialog closes.
        LOGGER.debug("onApplyAppPermission()");
        boolean duplicate = addNewAppRuntimePermission && appRuntimePermissionAlreadyInList();
        if (duplicate) {
            facesContextService.addErrorToComponent("androidProfileForm:permissionsId", "app_identifier_already_exists");
        } else {
            if (!addNewAppRuntimePermission) {
                for (AppRuntimePermissions permissions : appRuntimePermissions) {
                    // Editing matches the identifier without case. When identifiers are unique in
                    // that sense, the match is the same object that onEditAppPermission put into
                    // tmpAppRuntimePermissions.
                    if (tmpAppRuntimePermissions.getIdentifier().equalsIgnoreCase(permissions.getIdentifier())) {
                        permissions.setName(tmpAppRuntimePermissions.getName());

                        permissions.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                        permissions.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                        permissions.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                        permissions.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                        permissions.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                        permissions.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                        permissions.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                        permissions.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                        permissions.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());
                        break;
                    }
                }

            } else {
                // A new entry gets an empty name and only the identifier and the nine permission
                // values; other fields of the dialog object are not copied.
                AppRuntimePermissions permissions = new AppRuntimePermissions("", tmpAppRuntimePermissions.getIdentifier());

                permissions.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                permissions.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                permissions.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                permissions.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                permissions.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                permissions.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                permissions.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                permissions.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                permissions.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());

                appRuntimePermissions.add(permissions);
            }
            // The dialog closes only on success, so after a duplicate error the user can correct
            // the identifier.
            showPermissionDialog = false;
            tmpAppRuntimePermissions = null;
        }
    }

    /**
     * Exact, case-sensitive comparison of identifiers.
     */
    protected boolean appRuntimePermissionAlreadyInList() {
        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (tmpAppRuntimePermissions.getIdentifier().equals(permissions.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the dialog without changing the list.
     */
    public void onCancelAppPermission() {
        LOGGER.debug("onCancelAppPermission()");
        showPermissionDialog = false;
        tmpAppRuntimePermissions = null;
    }

    /**
     * Opens the dialog in edit mode on the list entry with the given identifier. If none matches,
     * tmpAppRuntimePermissions keeps its previous value.
     */
    public void onEditAppPermission(String identifier) {
        LOGGER.debug("onEditAppPermission()");

        showPermissionDialog = true;
        addNewAppRuntimePermission = false;
        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (identifier.equals(permissions.getIdentifier())) {
                tmpAppRuntimePermissions = permissions;
                break;
            }
        }
    }

    /**
     * Opens the dialog on a fresh entry. The first call also loads the approved apps for the app
     * dropdown.
     */
    public void onAddAppPermission() {
        LOGGER.debug("onAddAppPermission()");

        showPermissionDialog = true;
        addNewAppRuntimePermission = true;
        tmpAppRuntimePermissions = new AppRuntimePermissions();

        if (selectableAppsAndroid == null) {
            selectableAppsAndroid = new ArrayList<SelectItem>();
            List<ApprovedAfwApp> afwAppList = afwAppService.list();
            for (ApprovedAfwApp a : afwAppList) {
                // Only the first "app:" is removed from the product id: "app:pkg.name" becomes the
                // value "pkg.name", and the label is the app name.
                selectableAppsAndroid.add(new SelectItem(a.getProductId().replaceFirst("app:", ""), a.getName()));
            }
        }
    }

    /**
     * Removes the first entry with the given identifier.
     */
    public void onRemoveAppPermission(String identifier) {
        LOGGER.debug("onRemoveAppPermission()");
        AppRuntimePermissions permissionToRemove = null;
        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (identifier.equals(permissions.getIdentifier())) {
                permissionToRemove = permissions;
                break;
            }
        }
        // With no match this removes null, which leaves a list without null entries unchanged.
        appRuntimePermissions.remove(permissionToRemove);
    }

    protected void initWifiSelectables() {
        LOGGER.debug("initWifiSelectables()");

        selectableWifiSecurityTypes = new ArrayList<SelectItem>();
        selectableWifiSecurityTypes.add(new SelectItem("none",
                Utilities.getLocalizedMessage("general_none")));

        selectableWifiSecurityTypes.add(new SelectItem("wep", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_wep")));
        selectableWifiSecurityTypes.add(new SelectItem("psk", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_psk")));
        selectableWifiSecurityTypes.add(new SelectItem("eap-peap", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapPeap")));
        selectableWifiSecurityTypes.add(new SelectItem("eap-tls", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTls")));
        selectableWifiSecurityTypes.add(new SelectItem("eap-ttls", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTtls")));


        // Phase 2 methods offered for EAP-TTLS.
        selectableWifiPhase2AuthType = new ArrayList<SelectItem>();
        selectableWifiPhase2AuthType.add(new SelectItem("PAP", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_pap")));
        selectableWifiPhase2AuthType.add(new SelectItem("CHAP", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_chap")));
        selectableWifiPhase2AuthType.add(new SelectItem("MSCHAP", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_mschap")));
        selectableWifiPhase2AuthType.add(new SelectItem("MSCHAPV2", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_mschapv2")));


        // PEAP offers only "none" or MSCHAPV2; onSaveWifi omits phase2 for "none".
        selectableWifiPhase2EapPeapAuthType = new ArrayList<SelectItem>();
        selectableWifiPhase2EapPeapAuthType.add(new SelectItem("none", Utilities.getLocalizedMessage("general_none")));
        selectableWifiPhase2EapPeapAuthType.add(new SelectItem("MSCHAPV2", Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_mschapv2")));

    }

    protected void initWifiDefault() {
        LOGGER.debug("initWifiDefault()");

        wifiSSID = null;
        wifiPasswordEap = null;
        wifiAnonymousIdentity = null;
        wifiCaCertificate = null;
        wifiClientCertificate = null;
        wifiPhase2AuthType = null;
        wifiPrivateKeyForEapTls = null;
        wifiSecurityType = null;
        wifiUserIdentityForEap = null;
        // The index becomes null here, although onSaveWifi always writes "0".
        wifiWepKeyIndex = null;
        wifiPasswordForEap = null;
        wifiPassword = null;
        showWifiEap = false;
        showWifiCodeForPskAndWep = false;
        showWifiPhase2 = false;
        showPhase2ForEapPeap = false;
        wifiCaCertificates = null;
    }

    /**
     * Copies the Wi-Fi parameters for the stored security type and sets the visible field groups.
     * The security type must come from the section or an earlier value, because equals is called
     * on it.
     */
    protected void initWifiFromProfile( ProfileSectionExtended pse )
    {
        LOGGER.debug( "initWifiFromProfile()" );
        this.tmpProfileSectionExtended = pse;
        if ( this.tmpProfileSectionExtended.getParameter( "ssid" ) != null )
        {
            this.wifiSSID = this.tmpProfileSectionExtended.getParameterValue( "ssid" );
        }
        if ( this.tmpProfileSectionExtended.getParameter( "security" ) != null )
        {
            this.wifiSecurityType = this.tmpProfileSectionExtended.getParameterValue( "security" );
        }

        // PSK and WEP share one password field; WEP reads only key 1.
        if ( this.wifiSecurityType.equals( "psk" ) )
        {
            if ( this.tmpProfileSectionExtended.getParameter( "psk" ) != null )
            {
                this.wifiPassword = this.tmpProfileSectionExtended.getParameterValue( "psk" );
            }
            this.showWifiCodeForPskAndWep = true;
        }
        else if ( wifiSecurityType.equals( "wep" ) )
        {
            if ( this.tmpProfileSectionExtended.getParameter( "wepKey1" ) != null )
            {
                this.wifiPassword = this.tmpProfileSectionExtended.getParameterValue( "wepKey1" );
            }
            this.showWifiCodeForPskAndWep = true;
        }
        else if ( !wifiSecurityType.equals( "none" ) )
        {
            // Any other type except "none" is EAP: identities and certificates are read first,
            // then the secret for the specific type.
            this.showWifiEap = true;
            this.showWifiPhase2 = false;
            this.showPhase2ForEapPeap = false;
            if ( this.tmpProfileSectionExtended.getParameter( "userIdentity" ) != null )
            {
                this.wifiUserIdentityForEap = this.tmpProfileSectionExtended.getParameterValue( "userIdentity" );
            }
            if ( this.tmpProfileSectionExtended.getParameter( "anonymousIdentity" ) != null )
            {
                this.wifiAnonymousIdentity = this.tmpProfileSectionExtended.getParameterValue( "anonymousIdentity" );
            }
            if ( this.tmpProfileSectionExtended.getParameter( "clientCertification" ) != null )
            {
                this.wifiClientCertificate = this.tmpProfileSectionExtended.getParameterValue( "clientCertification" );
            }
            if ( this.tmpProfileSectionExtended.getParameter( "caCertificate" ) != null )
            {
                this.wifiCaCertificate = this.tmpProfileSectionExtended.getParameterValue( "caCertificate" );
            }

            // EAP-TLS keeps its secret under privateKey, while the other EAP types use password.
            if ( wifiSecurityType.equals( "eap-tls" ) )
            {
                if ( this.tmpProfileSectionExtended.getParameter( "privateKey" ) != null )
                {
                    this.wifiPasswordForEap = this.tmpProfileSectionExtended.getParameterValue( "privateKey" );
                }
            }
            else
            {
                if ( wifiSecurityType.equals( "eap-ttls" ) )
                {
                    if ( this.tmpProfileSectionExtended.getParameter( "phase2" ) != null )
                    {
                        this.wifiPhase2AuthType = this.tmpProfileSectionExtended.getParameterValue( "phase2" );
                    }
                    if ( this.tmpProfileSectionExtended.getParameter( "password" ) != null )
                    {
                        this.wifiPasswordForEap = this.tmpProfileSectionExtended.getParameterValue( "password" );
                    }
                    this.showWifiPhase2 = true;
                }
                else if ( wifiSecurityType.equals( "eap-peap" ) )
                {
                    if ( this.tmpProfileSectionExtended.getParameter( "phase2" ) != null )
                    {
                        this.wifiPhase2AuthType = this.tmpProfileSectionExtended.getParameterValue( "phase2" );
                    }
                    if ( this.tmpProfileSectionExtended.getParameter( "password" ) != null )
                    {
                        this.wifiPasswordForEap = this.tmpProfileSectionExtended.getParameterValue( "password" );
                    }
                    this.showPhase2ForEapPeap = true;
                }
                else
                {
                    if ( this.tmpProfileSectionExtended.getParameter( "password" ) != null )
                    {
                        this.wifiPasswordForEap = this.tmpProfileSectionExtended.getParameterValue( "password" );
                    }
                }
            }
        }
    }

    /**
     * Builds the wifi section named after the SSID from the fields for the chosen security type
     * and stores it. For EAP-TLS without a client certificate it returns without storing anything.
     */
    public void onSaveWifi()
    {
        LOGGER.debug( "onSaveWifi()" );
        if ( this.tmpProfileSectionExtended != null )
        {
            this.tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection( "wifi", "1", tmpProfileSectionExtended.getUuid(),
                            wifiSSID ) );
        }
        else
        {
            this.tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection( "wifi", "1", UUID.randomUUID().toString(), wifiSSID ) );
        }

        this.tmpProfileSectionExtended.addParameter( "ssid", this.wifiSSID );
        this.tmpProfileSectionExtended.addParameter( "security", this.wifiSecurityType );

        // The security type must be non-null here, because equals is called on it.
        if ( this.wifiSecurityType.equals( "psk" ) )
        {
            this.tmpProfileSectionExtended.addParameter( "psk", this.wifiPassword );
        }
        else if ( this.wifiSecurityType.equals( "wep" ) )
        {
            // The WEP key id is always "0", and the key is stored as wepKey1.
            this.tmpProfileSectionExtended.addParameter( "wepKeyId", "0" );
            this.tmpProfileSectionExtended.addParameter( "wepKey1", this.wifiPassword );
        }
        else if ( !this.wifiSecurityType.equals( "none" ) )
        {
            this.tmpProfileSectionExtended.addParameter( "userIdentity", this.wifiUserIdentityForEap );
            this.tmpProfileSectionExtended.addParameter( "anonymousIdentity", this.wifiAnonymousIdentity );

            // A client certificate is written only when one is chosen; " - - - " counts as none.
            if ( StringUtils.isNotEmpty( this.wifiClientCertificate ) && !" - - - ".equals( this.wifiClientCertificate ) )
            {
                this.tmpProfileSectionExtended.addParameter( "clientCertification", this.wifiClientCertificate );
            }
            // If is EAPTLS we need clientCertificate, otherwise just go back
            else if ( isEAPTLS() )
            {
                // The page stays open and nothing is stored. tmpProfileSectionExtended already
                // holds the new section, so a retry reuses its UUID.
                return;
            }
            if ( StringUtils.isNotEmpty( this.wifiCaCertificate ) && !" - - - ".equals( this.wifiCaCertificate ) )
            {
                this.tmpProfileSectionExtended.addParameter( "caCertificate", this.wifiCaCertificate );
            }

            if ( this.wifiSecurityType.equals( "eap-tls" ) )
            {
                this.tmpProfileSectionExtended.addParameter( "privateKey", this.wifiPasswordForEap );
            }
            else if ( this.wifiSecurityType.equals( "eap-ttls" ) )
            {
                this.tmpProfileSectionExtended.addParameter( "phase2", this.wifiPhase2AuthType );
                this.tmpProfileSectionExtended.addParameter( "password", this.wifiPasswordForEap );
            }
            else if ( this.wifiSecurityType.equals( "eap-peap" ) )
            {
                // For PEAP, the "none" phase 2 choice writes no phase2 parameter.
                if ( !"none".equals( this.wifiPhase2AuthType ) )
                {
                    this.tmpProfileSectionExtended.addParameter( "phase2", this.wifiPhase2AuthType );
                }
                this.tmpProfileSectionExtended.addParameter( "password", this.wifiPasswordForEap );
            }
            else
            {
                this.tmpProfileSectionExtended.addParameter( "password", this.wifiPasswordForEap );
            }
        }

        String securityType = "";

        // Builds the same security type label as init, so the summary matches after saving and
        // after loading.
        for ( SelectItem item : this.selectableWifiSecurityTypes )
        {
            if ( item.getValue().equals( this.wifiSecurityType ) )
            {
                if ( item.getValue().equals( "eap-peap" ) )
                {
                    securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapPeap" );
                }
                else if ( item.getValue().equals( "eap-tls" ) )
                {
                    securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTls" );
                }
                else if ( item.getValue().equals( "eap-ttls" ) )
                {
                    securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTtls" );
                }
                else
                {
                    securityType = item.getLabel();
                }
                break;
            }
        }

        this.tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalWifi" ) );
        this.tmpProfileSectionExtended.setDescription( this.wifiSSID );
        this.tmpProfileSectionExtended.setDetails(
                Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_securityType" ) + " " + securityType );
        this.smcProfileContainer.addOrReplaceProfileSectionExtended( this.tmpProfileSectionExtended );
        this.tmpProfileSectionExtended = null;

        changeCurrentPage( "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml" );
    }

    /**
     * Shows the field groups for the chosen security type. Any value containing "eap" shows EAP
     * fields, with phase 2 for TTLS or the PEAP phase 2 list for PEAP. wep and psk show the
     * password field, and "none" shows nothing.
     */
    public void onChangeWifiSecurityType( ValueChangeEvent event )
    {
        LOGGER.debug( "onChangeWifiSecurityType()" );

        String newValue = (String) event.getNewValue();
        this.showWifiEap = false;
        this.showWifiCodeForPskAndWep = false;
        this.showWifiPhase2 = false;
        this.showPhase2ForEapPeap = false;

        if ( newValue.contains( "eap" ) )
        {
            this.showWifiEap = true;
            if ( newValue.contains( "ttls" ) )
            {
                this.showWifiPhase2 = true;
            }
            else if ( newValue.contains( "eap-peap" ) )
            {
                this.showPhase2ForEapPeap = true;
            }
        }
        else if ( !"none".equals( newValue ) )
        {
            // Reached for "wep" and "psk", which share the password field.
            this.showWifiCodeForPskAndWep = true;
        }
    }

    /**
     * Builds the product availability options ("allApproved", "all") and the auto update options.
     */
    protected void initPlaystoreSelectables()
    {
        LOGGER.debug( "initPlaystoreSelectables()" );
        this.selectablePlaystoreProductAvailabilityPolicies = new ArrayList<>();
        this.selectablePlaystoreProductAvailabilityPolicies.add( new SelectItem( "allApproved",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_product_availability_policy_allApproved" ) ) );

        this.selectablePlaystoreProductAvailabilityPolicies.add( new SelectItem( "all",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_product_availability_policy_allApps" ) ) );

        this.selectablePlaystoreAutoUpdatePolicies = new ArrayList<>();
        this.selectablePlaystoreAutoUpdatePolicies.add( new SelectItem( "always",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_auto_update_policy_always" ) ) );

        this.selectablePlaystoreAutoUpdatePolicies.add( new SelectItem( "wifiOnly",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_auto_update_policy_wifiOnly" ) ) );

        this.selectablePlaystoreAutoUpdatePolicies.add( new SelectItem( "never",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_auto_update_policy_never" ) ) );
        this.selectablePlaystoreAutoUpdatePolicies.add( new SelectItem( "choiceToTheUser",
                Utilities.getLocalizedMessage(
                        "config_android_editConfiguration_afw_playstore_auto_update_policy_choiceToTheUser" ) ) );
    }

    /**
     * Decodes the playstorePolicy parameter from Base64 into UTF-8 JSON and reads the two
     * selections from it. A parse failure returns to the overview with a general error and keeps
     * the previous selections.
     */
    protected void initPlaystoreFromProfile( ProfileSectionExtended pse )
    {
        LOGGER.debug( "initPlaystoreFromProfile()" );
        Policy policy = null;
        try
        {
            String policyJsonString = new String( Base64.decodeBase64(
                                                          pse.getParameterValue( "playstorePolicy" ) ),
                    StandardCharsets.UTF_8 );
            // Parses the JSON into the Play Android Enterprise Policy model with the shared
            // factory.
            policy = JSON_FACTORY.createJsonParser( policyJsonString ).parse( Policy.class );
        }
        catch ( IOException e )
        {
            LOGGER.error( String.format( "%s: %s", "could not load playstore policy ", e.getMessage() ) );
            LOGGER.debug( "Stacktrace of caught error", e );
            changeCurrentPage( "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml" );

            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
            return;
        }
        // A policy saved with "allApproved" has no product availability value, so that selection
        // comes back null; getPlaystoreDetails still reports all approved.
        this.selectedPlaystoreAutoUpdatePolicy = policy.getAutoUpdatePolicy();
        this.selectedPlaystoreProductAvailabilityPolicy = policy.getProductAvailabilityPolicy();
    }

    /**
     * New Play Store sections default to always updating and to approved apps only.
     */
    protected void initPlaystoreDefault()
    {
        LOGGER.debug( "initPlaystoreDefault()" );
        this.selectedPlaystoreAutoUpdatePolicy = "always";
        this.selectedPlaystoreProductAvailabilityPolicy = "allApproved";
    }

    /**
     * Serializes the two selections into a Policy, stores it as Base64 JSON in an afw_playstore
     * section, marks it as configured and returns to the overview. A write failure returns to the
     * overview with a general error and stores nothing.
     */
    public void onSavePlaystore()
    {
        LOGGER.debug( "onSavePlaystore()" );
        if ( this.tmpProfileSectionExtended != null )
        {
            this.tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection( "afw_playstore", "1", tmpProfileSectionExtended.getUuid(),
                            "Playstore configuration" ) );
        }
        else
        {
            this.tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection( "afw_playstore", "1", UUID.randomUUID().toString(), "Playstore configuration" ) );
        }

        Policy policy = new Policy();
        policy.setAutoUpdatePolicy( this.selectedPlaystoreAutoUpdatePolicy );
        // "allApproved" is stored as no value; only other selections are written.
        if ( "allApproved".equals( this.selectedPlaystoreProductAvailabilityPolicy ) )
        {
            policy.setProductAvailabilityPolicy( null );
        }
        else
        {
            policy.setProductAvailabilityPolicy( this.selectedPlaystoreProductAvailabilityPolicy );
        }
        try
        {
            // The JSON bytes are stored as Base64 text so they fit in one string parameter.
            this.tmpProfileSectionExtended.addParameter( "playstorePolicy",
                    Base64.encodeBase64String( JSON_FACTORY.toByteArray( policy ) ) );
        }
        catch ( IOException e )
        {
            LOGGER.error( String.format( "%s: %s", "could not save playstore policy ", e.getMessage() ) );
            LOGGER.debug( "Stacktrace of caught error", e );
            changeCurrentPage( "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml" );

            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
            return;
        }

        this.tmpProfileSectionExtended.setSectionName(
                Utilities.getLocalizedMessage( "config_android_editConfiguration_generalPlaystore" ) );
        this.tmpProfileSectionExtended.setDetails( getPlaystoreDetails() );

        this.smcProfileContainer.addOrReplaceProfileSectionExtended( this.tmpProfileSectionExtended );
        this.tmpProfileSectionExtended = null;
        this.playstoreConfigured = true;

        changeCurrentPage( "/content/profiles/android/afw/showAndroidForWorkProfile.xhtml" );
    }

    /**
     * Any value other than "all", including null, is summarized as approved apps only.
     */
    protected String getPlaystoreDetails()
    {
        if ( "all".equals( this.selectedPlaystoreProductAvailabilityPolicy ) )
        {
            return Utilities.getLocalizedMessage(
                    "config_android_editConfiguration_afw_playstore_product_availability_policy_allApps" );
        }
        return Utilities.getLocalizedMessage(
                "config_android_editConfiguration_afw_playstore_product_availability_policy_allApproved" );
    }

    /**
     * Every section type can be deleted except "afw", the restriction section that every new
     * profile gets.
     */
    public boolean checkDeleteConfig( String type )
    {
        return !"afw".equals( type );
    }

    /**
     * True when there is no app list or it holds no apps; both save handlers then refuse to store
     * the section.
     */
    protected boolean isAppReputationListJsonBlank( AppReputationListJson appRepListJson )
    {
        return ( appRepListJson == null ) || appRepListJson.getApps().isEmpty();
    }

    /**
     * The SCEP renewal setting is shown only when the container holds a SCEP section, as decided
     * by scepRenewal.
     */
    @Override
    public boolean isScepRenewalDurationVisible()
    {
        return scepRenewal.hasScepPayload( smcProfileContainer );
    }

    /**
     * Tells the page whether the app protection or app control section is open; onShowConfig and
     * the two default methods set it.
     */
    public String getSectionType()
    {
        return sectionType;
    }

    public void setSectionType( String sectionType )
    {
        this.sectionType = sectionType;
    }

    public String getPasswordType()
    {
        return passwordType;
    }

    public void setPasswordType( String passwordType )
    {
        this.passwordType = passwordType;
    }

    public String getPasswordPolicyMinLength()
    {
        return passwordPolicyMinLength;
    }

    public void setPasswordPolicyMinLength( String passwordPolicyMinLength )
    {
        this.passwordPolicyMinLength = passwordPolicyMinLength;
    }

    public String getPasswordPolicyMaxInactivity()
    {
        return passwordPolicyMaxInactivity;
    }

    public void setPasswordPolicyMaxInactivity( String passwordPolicyMaxInactivity )
    {
        this.passwordPolicyMaxInactivity = passwordPolicyMaxInactivity;
    }

    public String getPasswordPolicyExpirationTimeInDay()
    {
        return passwordPolicyExpirationTimeInDay;
    }

    public void setPasswordPolicyExpirationTimeInDay( String passwordPolicyExpirationTimeInDay )
    {
        this.passwordPolicyExpirationTimeInDay = passwordPolicyExpirationTimeInDay;
    }

    public String getPasswordPolicyMinLetters()
    {
        return passwordPolicyMinLetters;
    }

    public void setPasswordPolicyMinLetters( String passwordPolicyMinLetters )
    {
        this.passwordPolicyMinLetters = passwordPolicyMinLetters;
    }

    public String getPasswordPolicyMinLowerCase()
    {
        return passwordPolicyMinLowerCase;
    }

    public void setPasswordPolicyMinLowerCase( String passwordPolicyMinLowerCase )
    {
        this.passwordPolicyMinLowerCase = passwordPolicyMinLowerCase;
    }

    public String getPasswordPolicyMinNonLetter()
    {
        return passwordPolicyMinNonLetter;
    }

    public void setPasswordPolicyMinNonLetter( String passwordPolicyMinNonLetter )
    {
        this.passwordPolicyMinNonLetter = passwordPolicyMinNonLetter;
    }

    public String getPasswordPolicyMinNumeric()
    {
        return passwordPolicyMinNumeric;
    }

    public void setPasswordPolicyMinNumeric( String passwordPolicyMinNumeric )
    {
        this.passwordPolicyMinNumeric = passwordPolicyMinNumeric;
    }

    public String getPasswordPolicyMinSymbol()
    {
        return passwordPolicyMinSymbol;
    }

    public void setPasswordPolicyMinSymbol( String passwordPolicyMinSymbol )
    {
        this.passwordPolicyMinSymbol = passwordPolicyMinSymbol;
    }

    public String getPasswordPolicyMinUpperCase()
    {
        return passwordPolicyMinUpperCase;
    }

    public void setPasswordPolicyMinUpperCase( String passwordPolicyMinUpperCase )
    {
        this.passwordPolicyMinUpperCase = passwordPolicyMinUpperCase;
    }

    public String getPasswordPolicyMinHistoryLength()
    {
        return passwordPolicyMinHistoryLength;
    }

    public void setPasswordPolicyMinHistoryLength( String passwordPolicyMinHistoryLength )
    {
        this.passwordPolicyMinHistoryLength = passwordPolicyMinHistoryLength;
    }

    public String getPasswordPolicyMaxFailedAttempts()
    {
        return passwordPolicyMaxFailedAttempts;
    }

    public void setPasswordPolicyMaxFailedAttempts( String passwordPolicyMaxFailedAttempts )
    {
        this.passwordPolicyMaxFailedAttempts = passwordPolicyMaxFailedAttempts;
    }

    public Long getAppProtectionAppReputationSelected()
    {
        return appProtectionAppReputationSelected;
    }

    public void setAppProtectionAppReputationSelected( Long appProtectionAppReputationSelected )
    {
        this.appProtectionAppReputationSelected = appProtectionAppReputationSelected;
    }

    public AppReputation getAppProtectionAppReputation()
    {
        return appProtectionAppReputation;
    }

    public void setAppProtectionAppReputation( AppReputation appProtectionAppReputation )
    {
        this.appProtectionAppReputation = appProtectionAppReputation;
    }

    public String getAppProtectionPwdComplexity()
    {
        return appProtectionPwdComplexity;
    }

    public void setAppProtectionPwdComplexity( String appProtectionPwdComplexity )
    {
        this.appProtectionPwdComplexity = appProtectionPwdComplexity;
    }

    public String getAppProtectionMaxGracePeriod()
    {
        return appProtectionMaxGracePeriod;
    }

    public void setAppProtectionMaxGracePeriod( String appProtectionMaxGracePeriod )
    {
        this.appProtectionMaxGracePeriod = appProtectionMaxGracePeriod;
    }

    public Long getAppControlAppReputationSelected()
    {
        return appControlAppReputationSelected;
    }

    public void setAppControlAppReputationSelected( Long appControlAppReputationSelected )
    {
        this.appControlAppReputationSelected = appControlAppReputationSelected;
    }

    public AppReputation getAppControlAppReputation()
    {
        return appControlAppReputation;
    }

    public void setAppControlAppReputation( AppReputation appControlAppReputation )
    {
        this.appControlAppReputation = appControlAppReputation;
    }

    public String getAppControlApp()
    {
        return appControlApp;
    }

    public void setAppControlApp( String appControlApp )
    {
        this.appControlApp = appControlApp;
    }

    public String getScepAlternativeSubjectType()
    {
        return scepAlternativeSubjectType;
    }

    public void setScepAlternativeSubjectType(final String scepAlternativeSubjectType)
    {
        this.scepAlternativeSubjectType = scepAlternativeSubjectType;
    }

    public boolean isScepAlternativeSubjectTypeNone()
    {
        return scepAlternativeSubjectTypeNone;
    }

    public void setScepAlternativeSubjectTypeNone(boolean scepAlternativeSubjectTypeNone)
    {
        this.scepAlternativeSubjectTypeNone = scepAlternativeSubjectTypeNone;
    }

    public String getScepCaCertificate()
    {
        return scepCaCertificate;
    }

    public void setScepCaCertificate(final String scepCaCertificate)
    {
        this.scepCaCertificate = scepCaCertificate;
    }

    public String getScepChallenge()
    {
        return scepChallenge;
    }

    public void setScepChallenge(final String scepChallenge)
    {
        this.scepChallenge = scepChallenge;
    }

    public String getScepCertificateAlias()
    {
        return scepCertificateAlias;
    }

    public void setScepCertificateAlias(final String scepCertificateAlias)
    {
        this.scepCertificateAlias = scepCertificateAlias;
    }

    public String getScepSubject()
    {
        return scepSubject;
    }

    public void setScepSubject(final String scepSubject)
    {
        this.scepSubject = scepSubject;
    }

    public String getScepKeySize()
    {
        return scepKeySize;
    }

    public void setScepKeySize(final String scepKeySize)
    {
        this.scepKeySize = scepKeySize;
    }

    public String getScepUrl()
    {
        return scepUrl;
    }

    public void setScepUrl(final String scepUrl)
    {
        this.scepUrl = scepUrl;
    }

    public String getScepSubjectAltName()
    {
        return scepSubjectAltName;
    }

    public void setScepSubjectAltName(final String scepSubjectAltName)
    {
        this.scepSubjectAltName = scepSubjectAltName;
    }

    public String getScepSubjectAltNtUserName()
    {
        return scepSubjectAltNtUserName;
    }

    public void setScepSubjectAltNtUserName(final String scepSubjectAltNtUserName)
    {
        this.scepSubjectAltNtUserName = scepSubjectAltNtUserName;
    }

    public boolean isScepUseForKeyEncryption()
    {
        return scepUseForKeyEncryption;
    }

    public void setScepUseForKeyEncryption(final boolean scepUseForKeyEncryption)
    {
        this.scepUseForKeyEncryption = scepUseForKeyEncryption;
    }

    public boolean isScepUseDigitalSignature()
    {
        return scepUseDigitalSignature;
    }

    public void setScepUseDigitalSignature(final boolean scepUseDigitalSignature)
    {
        this.scepUseDigitalSignature = scepUseDigitalSignature;
    }

    public List<SelectItem> getProfileClientCertificates()
    {
        return profileClientCertificates;
    }

    public void setProfileClientCertificates(final List<SelectItem> profileClientCertificates)
    {
        this.profileClientCertificates = profileClientCertificates;
    }

    public List<SelectItem> getProfileRootCertificates()
    {
        return profileRootCertificates;
    }

    public void setProfileRootCertificates(final List<SelectItem> profileRootCertificates)
    {
        this.profileRootCertificates = profileRootCertificates;
    }

    public String getCertificateName()
    {
        return certificateName;
    }

    public void setCertificateName(final String certificateName)
    {
        this.certificateName = certificateName;
    }

    public String getCertificatePassword()
    {
        return certificatePassword;
    }

    public void setCertificatePassword(final String certificatePassword)
    {
        this.certificatePassword = certificatePassword;
    }

    public String getCertificateContent()
    {
        return certificateContent;
    }

    public void setCertificateContent(final String certificateContent)
    {
        this.certificateContent = certificateContent;
    }

    /**
     * Read-only flag; it becomes true only through loading or saving a password policy section.
     */
    public boolean isCodeConfigured()
    {
        return codeConfigured;
    }

    public List<SelectItem> getSelectablePasswordType()
    {
        return selectablePasswordType;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLength()
    {
        return selectablePasswordPolicyMinLength;
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxInactivitiy()
    {
        return selectablePasswordPolicyMaxInactivitiy;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLetters()
    {
        return selectablePasswordPolicyMinLetters;
    }

    /**
     * The five minimum count lists share the same SelectItem objects; see initCodeSelectables.
     */
    public List<SelectItem> getSelectablePasswordPolicyMinLowerCase()
    {
        return selectablePasswordPolicyMinLowerCase;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNonLetter()
    {
        return selectablePasswordPolicyMinNonLetter;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNumeric()
    {
        return selectablePasswordPolicyMinNumeric;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinSymbol()
    {
        return selectablePasswordPolicyMinSymbol;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinUpperCase()
    {
        return selectablePasswordPolicyMinUpperCase;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinHistoryLength()
    {
        return selectablePasswordPolicyMinHistoryLength;
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxFailedAttempts()
    {
        return selectablePasswordPolicyMaxFailedAttempts;
    }

    /**
     * True for a certificate section whose details are exactly 63 characters, a name cut to 60
     * characters plus "...". The page can then show the full name in a tooltip.
     */
    public boolean checkShowRootCertificateTooltip(ProfileSectionExtended pse)
    {
        if(pse != null && AndroidProfileConfigType.certificate.toString().equals(pse.getType()))
        {
            if(pse.getDetails() != null)
            {
                return pse.getDetails().length() == 63 && (pse.getParameterValue("type").equals("certificate") || pse.getParameterValue("type").equals("pkcs12"));
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads the subject DN of the section's Base64-encoded X.509 or PKCS12 certificate.
     * On a certificate or key store error it navigates back to the profile list.
     */
    public String getDomainDNforCertificate(ProfileSectionExtended pse) throws IOException
    {
        // Decodes the stored Base64 content. A pkcs12 section is opened with its stored password
        // and read from the first alias; any other type is parsed as X.509. Certificate, key store
        // and algorithm errors navigate to the list and return "".
        String dn = "";
        String content = pse.getParameterValue("value");
        byte[] contentByte = Base64.decodeBase64(content.getBytes());

        try(InputStream inp = new ByteArrayInputStream(contentByte))
        {
            if(pse.getParameterValue("type").equals("pkcs12"))
            {
                String pw = pse.getParameterValue("password");
                KeyStore ks = KeyStore.getInstance("PKCS12");
                // KeyStore.load signals a wrong password with IOException, which this method
                // declares and does not catch.
                ks.load(inp, pw.toCharArray());
                Enumeration<String> aliases = ks.aliases();
                Certificate cert = ks.getCertificate(aliases.nextElement());
                X509Certificate x509cert = (X509Certificate) cert;
                dn = x509cert.getSubjectX500Principal().toString();
            }
            else
            {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inp);
                dn = cert.getSubjectX500Principal().toString();
            }
        }
        catch(CertificateException ce)
        {
            LOGGER.debug("Stacktrace of caught error", ce);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        }
        catch(KeyStoreException e)
        {
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        }
        catch(NoSuchAlgorithmException e)
        {
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        }

        // Returns the full subject DN, without the control character removal and cutting applied
        // at upload.
        return dn;
    }

    public boolean isShowCodeLength()
    {
        return showCodeLength;
    }

    public boolean isShowCodeComplex()
    {
        return showCodeComplex;
    }

    public boolean isAppProtectionConfigured()
    {
        return appProtectionConfigured;
    }

    public List<SelectItem> getSelectableAppProtectionPwdComplexity()
    {
        return selectableAppProtectionPwdComplexity;
    }

    public List<SelectItem> getSelectableAppProtectionMaxGracePeriod()
    {
        return selectableAppProtectionMaxGracePeriod;
    }

    public boolean isAppControlConfigured()
    {
        return appControlConfigured;
    }

    public List<SelectItem> getSelectableScepAlternativeSubjectType()
    {
        return selectableScepAlternativeSubjectType;
    }

    public boolean isShowClientCertPasswordDialog()
    {
        return showClientCertPasswordDialog;
    }

    /**
     * Gives the pages direct access to the container; the overview lists its sections.
     */
    public SmcProfileContainer getSmcProfileContainer()
    {
        return smcProfileContainer;
    }

    public boolean isRestrictionsAllowCamera()
    {
        return restrictionsAllowCamera;
    }

    public void setRestrictionsAllowCamera(final boolean restrictionsAllowCamera)
    {
        this.restrictionsAllowCamera = restrictionsAllowCamera;
    }

    public boolean isRestrictionsConfigured()
    {
        return restrictionsConfigured;
    }

    public boolean isRestrictionsAllowScreenCapture()
    {
        return restrictionsAllowScreenCapture;
    }

    public void setRestrictionsAllowScreenCapture(final boolean restrictionsAllowScreenCapture)
    {
        this.restrictionsAllowScreenCapture = restrictionsAllowScreenCapture;
    }

    public boolean isRestrictionsAllowOutGoingBeam()
    {
        return restrictionsAllowOutGoingBeam;
    }

    public void setRestrictionsAllowOutGoingBeam(final boolean restrictionsAllowOutGoingBeam)
    {
        this.restrictionsAllowOutGoingBeam = restrictionsAllowOutGoingBeam;
    }

    public boolean isRestrictionsAllowConfigVPN()
    {
        return restrictionsAllowConfigVPN;
    }

    public void setRestrictionsAllowConfigVPN(final boolean restrictionsAllowConfigVPN)
    {
        this.restrictionsAllowConfigVPN = restrictionsAllowConfigVPN;
    }

    public boolean isRestrictionsAllowConfigCredentials()
    {
        return restrictionsAllowConfigCredentials;
    }

    public void setRestrictionsAllowConfigCredentials(final boolean restrictionsAllowConfigCredentials)
    {
        this.restrictionsAllowConfigCredentials = restrictionsAllowConfigCredentials;
    }

    public boolean isRestrictionsAllowAppsControl()
    {
        return restrictionsAllowAppsControl;
    }

    public void setRestrictionsAllowAppsControl(final boolean restrictionsAllowAppsControl)
    {
        this.restrictionsAllowAppsControl = restrictionsAllowAppsControl;
    }

    public boolean isRestrictionsAllowCrossProfileCp()
    {
        return restrictionsAllowCrossProfileCp;
    }

    public void setRestrictionsAllowCrossProfileCp(final boolean restrictionsAllowCrossProfileCp)
    {
        this.restrictionsAllowCrossProfileCp = restrictionsAllowCrossProfileCp;
    }

    public boolean isRestrictionsAllowFingerprint()
    {
        return restrictionsAllowFingerprint;
    }

    public void setRestrictionsAllowFingerprint(final boolean restrictionsAllowFingerprint)
    {
        this.restrictionsAllowFingerprint = restrictionsAllowFingerprint;
    }

    public boolean isRestrictionsAllowTrustAgents()
    {
        return restrictionsAllowTrustAgents;
    }

    public void setRestrictionsAllowTrustAgents(final boolean restrictionsAllowTrustAgents)
    {
        this.restrictionsAllowTrustAgents = restrictionsAllowTrustAgents;
    }

    public boolean isRestrictionsAllowInstallUnknownSources()
    {
        return restrictionsAllowInstallUnknownSources;
    }

    public void setRestrictionsAllowInstallUnknownSources(final boolean restrictionsAllowInstallUnknownSources)
    {
        this.restrictionsAllowInstallUnknownSources = restrictionsAllowInstallUnknownSources;
    }

    public boolean isRestrictionsAllowShareLocation()
    {
        return restrictionsAllowShareLocation;
    }

    public void setRestrictionsAllowShareLocation(final boolean restrictionsAllowShareLocation)
    {
        this.restrictionsAllowShareLocation = restrictionsAllowShareLocation;
    }

    public boolean isRestrictionsAllowWebLinkToParent()
    {
        return restrictionsAllowWebLinkToParent;
    }

    public void setRestrictionsAllowWebLinkToParent(final boolean restrictionsAllowWebLinkToParent)
    {
        this.restrictionsAllowWebLinkToParent = restrictionsAllowWebLinkToParent;
    }

    public boolean isRestrictionsAllowDebuggingFeatures()
    {
        return restrictionsAllowDebuggingFeatures;
    }

    public void setRestrictionsAllowDebuggingFeatures(final boolean restrictionsAllowDebuggingFeatures)
    {
        this.restrictionsAllowDebuggingFeatures = restrictionsAllowDebuggingFeatures;
    }

    public boolean isRestrictionsAllowModifyAccounts()
    {
        return restrictionsAllowModifyAccounts;
    }

    public void setRestrictionsAllowModifyAccounts(final boolean restrictionsAllowModifyAccounts)
    {
        this.restrictionsAllowModifyAccounts = restrictionsAllowModifyAccounts;
    }

    public boolean isRestrictionsAllowUninstallApps()
    {
        return restrictionsAllowUninstallApps;
    }

    public void setRestrictionsAllowUninstallApps(final boolean restrictionsAllowUninstallApps)
    {
        this.restrictionsAllowUninstallApps = restrictionsAllowUninstallApps;
    }

    public String getRestrictionsSupportMessageShort()
    {
        return restrictionsSupportMessageShort;
    }

    public void setRestrictionsSupportMessageShort(final String restrictionsSupportMessageShort)
    {
        this.restrictionsSupportMessageShort = restrictionsSupportMessageShort;
    }

    public String getRestrictionSupportMessageLong()
    {
        return restrictionSupportMessageLong;
    }

    public void setRestrictionSupportMessageLong(final String restrictionSupportMessageLong)
    {
        this.restrictionSupportMessageLong = restrictionSupportMessageLong;
    }

    /**
     * Lets the page set the flag directly; the flag only controls what the page shows and does not
     * add or remove a section.
     */
    public void setRestrictionsConfigured(final boolean restrictionsConfigured)
    {
        this.restrictionsConfigured = restrictionsConfigured;
    }

    public List<SelectItem> getSelectableDefaultPermissionPolicy()
    {
        return selectableDefaultPermissionPolicy;
    }

    public String getEasDisplayName()
    {
        return easDisplayName;
    }

    public void setEasDisplayName(final String easDisplayName)
    {
        this.easDisplayName = easDisplayName;
    }

    public String getEasEmailAddress()
    {
        return easEmailAddress;
    }

    public void setEasEmailAddress(final String easEmailAddress)
    {
        this.easEmailAddress = easEmailAddress;
    }

    public String getEasUser()
    {
        return easUser;
    }

    public void setEasUser(final String easUser)
    {
        this.easUser = easUser;
    }

    public String getEasServerPassword()
    {
        return easServerPassword;
    }

    public void setEasServerPassword(final String easServerPassword)
    {
        this.easServerPassword = easServerPassword;
    }

    public String getEasSyncLookback()
    {
        return easSyncLookback;
    }

    public void setEasSyncLookback(final String easSyncLookback)
    {
        this.easSyncLookback = easSyncLookback;
    }

    public String getEasSenderName()
    {
        return easSenderName;
    }

    public void setEasSenderName(final String easSenderName)
    {
        this.easSenderName = easSenderName;
    }

    public String getEasServerAddress()
    {
        return easServerAddress;
    }

    public void setEasServerAddress(final String easServerAddress)
    {
        this.easServerAddress = easServerAddress;
    }

    public String getEasIdentityCertificate()
    {
        return easIdentityCertificate;
    }

    public void setEasIdentityCertificate(final String easIdentityCertificate)
    {
        this.easIdentityCertificate = easIdentityCertificate;
    }

    public boolean isEasUseSsl()
    {
        return easUseSsl;
    }

    public void setEasUseSsl(final boolean easUseSsl)
    {
        this.easUseSsl = easUseSsl;
    }

    public boolean isEasUseTls()
    {
        return easUseTls;
    }

    public void setEasUseTls(final boolean easUseTls)
    {
        this.easUseTls = easUseTls;
    }

    public boolean isEasAcceptAllCertificates()
    {
        return easAcceptAllCertificates;
    }

    public void setEasAcceptAllCertificates(final boolean easAcceptAllCertificates)
    {
        this.easAcceptAllCertificates = easAcceptAllCertificates;
    }

    public List<SelectItem> getSelectableEasSyncLookBacks()
    {
        return selectableEasSyncLookBacks;
    }

    public void setSelectableEasSyncLookBacks(final List<SelectItem> selectableEasSyncLookBacks)
    {
        this.selectableEasSyncLookBacks = selectableEasSyncLookBacks;
    }

    /**
     * Read by the overview to tell whether the permission section exists.
     */
    public boolean isAppRuntimepermissionsConfigured()
    {
        return appRuntimepermissionsConfigured;
    }

    public void setAppRuntimepermissionsConfigured(final boolean appRuntimepermissionsConfigured)
    {
        this.appRuntimepermissionsConfigured = appRuntimepermissionsConfigured;
    }

    public boolean isShowPermissionDialog()
    {
        return showPermissionDialog;
    }

    public void setShowPermissionDialog(final boolean showPermissionDialog)
    {
        this.showPermissionDialog = showPermissionDialog;
    }

    public AppRuntimePermissions getTmpAppRuntimePermissions()
    {
        return tmpAppRuntimePermissions;
    }

    public void setTmpAppRuntimePermissions(final AppRuntimePermissions tmpAppRuntimePermissions)
    {
        this.tmpAppRuntimePermissions = tmpAppRuntimePermissions;
    }

    public String getPermissionsDefaultPermissionPolicy()
    {
        return permissionsDefaultPermissionPolicy;
    }

    public void setPermissionsDefaultPermissionPolicy(final String permissionsDefaultPermissionPolicy)
    {
        this.permissionsDefaultPermissionPolicy = permissionsDefaultPermissionPolicy;
    }

    /**
     * Returns the live list, so changes by the page act on the entries that
     * onSaveAppRuntimePermissions will store.
     */
    public List<AppRuntimePermissions> getAppRuntimePermissions()
    {
        return appRuntimePermissions;
    }

    /**
     * Replaces the list; the next save stores the new list instead of the loaded one.
     */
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

    /**
     * False for all-digit versions such as "1"; see init.
     */
    public boolean isVersionEditable() {
        return versionEditable;
    }

    /**
     * True only for a bean started to create a new profile.
     */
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

    /**
     * Holds "0" until initWifiDefault sets it to null; saving does not read it.
     */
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

    /**
     * True only for "eap-tls", the one type onSaveWifi will not store without a client
     * certificate.
     */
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

    /**
     * The title changeCurrentPage last worked out, kept so the template does not recompute it.
     */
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

    /**
     * Null after loading a policy saved with "allApproved".
     */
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

    /**
     * "1024" and "2048", built by initScepSelectables.
     */
    public List<SelectItem> getSelectableScepKeySize() {
        return selectableScepKeySize;
    }

    public void setSelectableScepKeySize( List<SelectItem> selectableScepKeySize ) {
        this.selectableScepKeySize = selectableScepKeySize;
    }

}
