/*
 * Backs the pages that create, show and edit an Android device-owner profile, whose settings live
 * in one encrypted XML document made of typed profile sections. init either loads and decrypts
 * that document or builds a new one holding a default restrictions section. It passes each known
 * section type to an init*FromProfile method that copies its parameters into bean fields, then
 * wraps the section in smcProfileContainer with a display name and a detail line. onSelectConfig
 * or onShowConfig sets the shared edit slot tmpProfileSectionExtended and the current page; an
 * onSave* handler then rebuilds that section from the fields and puts it back into the container.
 * onSave writes every container section into one document, encrypts it with a customer key and
 * hands the profile to the service.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.dalvavio.mobilecontrol.android.profile.AppList;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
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
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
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

// Manages the form state of the Android for Work device owner profile.

/**
 * View-scoped backing bean for the Android for Work device-owner profile page. One instance lives
 * for the page's view, so the fields below hold the state between requests on that page.
 *
 * Manages the model of an Android for Work device owner profile.
 *
 * View-scoped editor for the sections of an Android device owner profile. It must stay
 * Serializable because a view-scoped bean can be stored with the view state between requests. The
 * *Configured flags are cleared here when the matching section is deleted.
 *
 * View-scoped JSF bean that edits the extended profile sections of an Android for Work device
 * owner profile, such as SCEP and kiosk mode, held in smcProfileContainer. It also supplies the
 * password policy selectables.
 *
 * Model manager for the Android for Work device owner profile. Reads profile parameters into the
 * password-code and restriction fields, saves the password code section, and handles changes to
 * the code type.
 *
 * View-scoped bean behind the device-owner profile editor. Most restriction flags hold the inverse
 * of what is written to the profile section, so they must be changed together with
 * onSaveRestrictions and countRestrictions.
 *
 * Model manager for Android for Work device owner profiles. Among others it handles the
 * App Protection, App Control and Exchange ActiveSync account sections: it loads their
 * settings from a profile section, resets them to defaults, builds the section objects
 * again on save, and returns the user to the profile page.
 *
 * View-scoped JSF bean for the Android for Work device owner profile pages. It keeps dialog state,
 * such as the uploaded keystore and the permission entry being edited, across requests within one
 * view, so fields must stay serializable.
 *
 * View-scoped JSF bean that edits the sections of an Android device owner profile held in
 * smcProfileContainer. View-scoped beans must be Serializable because JSF can serialize them with
 * the view state. Static fields are not part of that state.
 *
 * Android for Work device owner model manager. Holds the view-scoped bean's
 * state and accessors for password policy, app protection, app control,
 * Exchange ActiveSync, Wi-Fi and certificate settings, plus certificate helpers.
 *
 * View-scoped model manager for Android for Work device-owner profiles. Holds the backing
 * fields and the accessors for app protection and control, email sync, Wi-Fi EAP settings,
 * SCEP certificates, kiosk mode, runtime permissions and device restriction flags.
 *
 * View-scoped beans can be serialized along with the view or session state, so any field added
 * here must itself be serializable. Pages bind through the accessor names, so renaming an accessor
 * changes the property name a page has to use.
 */
@ViewScoped
@Named("androidForWorkDeviceOwnerModelManager")
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    /**
     * Fixed serial version for this view-scoped bean. Java serialization compares it when a stored
     * view state is read back, so changing it makes view states written by the earlier class
     * unreadable.
     */
    private static final long serialVersionUID = -271964501722560617L;

    private static final String MESSAGE_PACKAGE_NOT_GIVEN = "package_not_given";
    private static final String COULD_NOT_FIND = "could_not_find";

    /**
     * Static, so it is not part of the serialized view state and needs no Serializable type.
     */
    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

    /**
     * Key for the profile version in the document's meta section. onSave writes the same key as a
     * literal, so both must stay equal if either changes.
     */
    private static final String SMCPROFILE_PARAM_VERSION = "version";
    /**
     * Key for the profile description in the meta section. onSave also writes this key as a
     * literal.
     */
    private static final String SMCPROFILE_PARAM_DESCRIPTION = "description";

    /**
     * Document format version. onSave writes the same value "1" as a literal through
     * setFormatVersion.
     */
    private static final String FORMAT_VERSION = "1";

    /**
     * Content type of the saved profile document. onSave passes the same literal "application/xml"
     * when it builds the encrypted file.
     */
    public static final String MIMETYPE_SMCPROFILE = "application/xml";

    /**
     * Content type used when an uploaded certificate reports none; uploadCertificate applies the
     * same literal.
     */
    private static final String MIMETYPE_FALLBACK = "application/octet-stream";

    /**
     * Scheme prefix that onSaveEas strips from the Exchange server address before it splits host
     * and path. The comparison there is case-insensitive.
     */
    private static final String HTTP_PREFIX = "http://";
    /**
     * Secure scheme prefix, stripped the same way as the plain one before the host and path are
     * split.
     */
    private static final String HTTPS_PREFIX = "https://";

    /**
     * Placeholder value for "no certificate chosen". onSaveScep, onSaveEas and onSaveWifi treat a
     * field equal to it like an empty field, and the two is*CertificatesEmpty checks compare
     * against it.
     */
    private static final String NO_CERT = " - - - ";
    /**
     * Message key of the default support text. setDefaultRestrictions resolves the same key, so a
     * new profile stores the localized text rather than this key.
     */
    private static final String DEFAULT_SUPPORT_MESSAGE = "config_android_editConfiguration_afw_restrictions_supportMessageDefault";

    /**
     * Shared JSON factory for the store policy. It is static, so it stays out of the serialized
     * view state; it parses the policy in initPlaystoreFromProfile and writes it in
     * onSavePlaystore.
     */
    public static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * Used for page titles in calculatePageTitle and for the duplicate-identifier error of the
     * permission dialog.
     */
    @Inject
    protected FacesContextService facesContextService;

    /**
     * Read once per save: isCentralBackend is passed to MdmFileUtilities when the encrypted
     * profile file is built.
     */
    @Inject
    private SystemProperties systemProperties;

    /**
     * Supplies the upload progress that getS3UploadProgress reports for the current profile.
     */
    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    /**************************************************************************************************************************************************************
     * View fields
     *************************************************************************************************************************************************************/
    protected SMCProfile smcProfile;

    ////////////////////////////////////////////////////////////
    //
    // member variables
    //
    ////////////////////////////////////////////////////////////
    // config container
    protected SmcProfileContainer smcProfileContainer;

    // Currently edited extended profile section, if available
    // holds a temporary ProfileSection object
    // - the edited values are stored to the SmcProfileContainer object only on save
    // section being edited
    /**
     * The certificate and kiosk-mode branches of init write their section name and details to this
     * field rather than to the section they add.
     *
     * Section being edited. When it is non-null, a save keeps its UUID, so the existing section is
     * replaced rather than a second one added. Each save clears it afterwards.
     *
     * One slot is shared by the wifi, VPN and certificate editors. Whichever init*FromProfile ran
     * last decides the UUID that onSaveWifi or onSaveVpn reuses, so only one section can be edited
     * at a time.
     *
     * Section currently being edited, or null when a new one is being created. Its UUID decides
     * whether a save replaces an existing section or adds one.
     */
    protected ProfileSectionExtended tmpProfileSectionExtended;

    // global manager fields
    protected String sectionType;

    /**
     * Source of the approved apps listed in the runtime-permission add dialog; onAddAppPermission
     * strips the first "app:" from each product id.
     */
    @Inject
    private ApprovedAfwAppService afwAppService;

    // Passcode
    /**************************************************************************************************************************************************************
     * Code fields
     *************************************************************************************************************************************************************/
    /**
     * Flag to indicate if the code section is configured.
     */
    protected boolean codeConfigured;

    /**
     * Password policy values are kept as strings as read from the profile section; they are not
     * parsed as numbers here.
     *
     * The selected password complexity type; "2" means no password settings are stored.
     */
    protected String passwordType;

    // code policy selectables
    protected List<SelectItem> selectablePasswordType;
    /**
     * Minimum length as a string from selectablePasswordPolicyMinLength ("4" to "16"). A non-null
     * value adds the minimum-length part to the section details; onSaveCode writes it as
     * minimumLength when the type is not "2".
     */
    protected String passwordPolicyMinLength;
    /**
     * Thirteen entries, "4" through "16", built by initCodeSelectables with value and label equal.
     */
    protected List<SelectItem> selectablePasswordPolicyMinLength;
    /**
     * Stored as maximumTimeToLock. The offered values run from "15" to "3600", and their labels
     * read as seconds: "600" is labelled ten minutes.
     */
    protected String passwordPolicyMaxInactivity;
    /**
     * Eleven entries built by initCodeSelectables; pages reach it through
     * getSelectablePasswordPolicyMaxInactivitiy as the name stands.
     */
    protected List<SelectItem> selectablePasswordPolicyMaxInactivitiy;
    /**
     * Stored as expirationTimeout. No selectable list is built for it, so its value comes straight
     * from the page input.
     */
    protected String passwordPolicyExpirationTimeInDay;
    /**
     * Stored as minimumLetters; offered values are "1" to "10".
     */
    protected String passwordPolicyMinLetters;
    /**
     * Ten entries, "1" to "10", filled in the same loop as the history length list.
     */
    protected List<SelectItem> selectablePasswordPolicyMinLetters;
    /**
     * Stored as minimumLowerCase; offered values are "1" to "5".
     */
    protected String passwordPolicyMinLowerCase;
    /**
     * Five entries, "1" to "5", with no "0" entry, unlike the upper-case and non-letter lists.
     */
    protected List<SelectItem> selectablePasswordPolicyMinLowerCase;
    /**
     * Stored as minimumNonLetter. Its list starts with a "0" entry labelled "--" before "1" to
     * "5".
     */
    protected String passwordPolicyMinNonLetter;
    /**
     * Starts with "0" labelled "--", then shares the same five SelectItem objects as the other
     * 1-to-5 lists.
     */
    protected List<SelectItem> selectablePasswordPolicyMinNonLetter;
    /**
     * Stored as minimumNumeric; offered values are "1" to "5".
     */
    protected String passwordPolicyMinNumeric;
    protected List<SelectItem> selectablePasswordPolicyMinNumeric;
    /**
     * Stored under the plural key minimumSymbols; offered values are "1" to "5".
     */
    protected String passwordPolicyMinSymbol;
    protected List<SelectItem> selectablePasswordPolicyMinSymbol;
    /**
     * Stored as minimumUpperCase. Its list starts with "0" labelled "--".
     */
    protected String passwordPolicyMinUpperCase;
    protected List<SelectItem> selectablePasswordPolicyMinUpperCase;
    /**
     * Stored as historyLength. When init builds the details line for a loaded section, a non-null
     * minimum length together with a history length other than "0" decides whether the
     * max-failed-attempts part is appended.
     */
    protected String passwordPolicyMinHistoryLength;
    protected List<SelectItem> selectablePasswordPolicyMinHistoryLength;
    /**
     * Stored as deviceWipeThreshold; offered values are "4" to "10". onSaveCode shows it in the
     * details when a minimum length is set and the value is not "0".
     */
    protected String passwordPolicyMaxFailedAttempts;
    protected List<SelectItem> selectablePasswordPolicyMaxFailedAttempts;

    // definitions
    /**
     * Show the form for the code length settings.
     */
    protected boolean showCodeLength;

    /**
     * Show the form for the minimum complexity settings.
     */
    protected boolean showCodeComplex;

    // Restrictions
    /*
        restrictions
     */
    /**************************************************************************************************************************************************************
     * Restrictions fields
     *************************************************************************************************************************************************************/
    protected boolean restrictionsConfigured;

    // restrictions
    /**
     * Disable apps control.
     *
     * These flags are negated on save, so false here writes "true" for the matching disallow or
     * ensure parameter. restrictionsAllowModifyGoogleAccounts and restrictionsEnableSystemApps are
     * written as they are.
     */
    protected boolean restrictionsDisallowAppsControl;

    /**
     * Disable bluetooth config.
     */
    protected boolean restrictionsDisallowConfigBluetooth;

    /**
     * Disable cell broadcast config.
     */
    protected boolean restrictionsDisallowConfigCellBroadcasts;

    /**
     * Disable credentials config.
     */
    protected boolean restrictionsDisallowConfigCredentials;

    /**
     * Disable mobile network config.
     */
    protected boolean restrictionsDisallowConfigMobileNetworks;

    /**
     * Disable tethering config.
     */
    protected boolean restrictionsDisallowConfigTethering;

    /**
     * Disable VPN config.
     */
    protected boolean restrictionsDisallowConfigVpn;

    /**
     * Disable WiFi config.
     */
    protected boolean restrictionsDisallowConfigWifi;

    /**
     * Disable data roaming.
     */
    protected boolean restrictionsDisallowDataRoaming;

    /**
     * Disable debugging features.
     */
    protected boolean restrictionsDisallowDebugging;

    /**
     * Disable factory reset.
     */
    protected boolean restrictionsDisallowFactoryReset;

    /**
     * Disable installation of apps from unknown sources.
     */
    protected boolean restrictionsDisallowInstallUnknownSources;

    /**
     * Disable modifying accounts.
     */
    protected boolean restrictionsDisallowModifyAccounts;

    /**
     * Allow managing Google accounts.
     *
     * Unlike its neighbours, this flag has positive sense: true permits changing Google accounts,
     * while the Disallow flags around it block something when true. Keep this in mind when setting
     * it next to restrictionsDisallowModifyAccounts.
     */
    protected boolean restrictionsAllowModifyGoogleAccounts;

    /**
     * Disable mounting physical media.
     */
    protected boolean restrictionsDisallowPhysicalMedia;

    /**
     * Disable network reset.
     */
    protected boolean restrictionsDisallowNetworkReset;

    /**
     * Disable Android Beam.
     */
    protected boolean restrictionsDisallowOutgoingBeam;

    /**
     * Disable outgoing calls.
     */
    protected boolean restrictionsDisallowOutgoingCalls;

    /**
     * Disable safe boot.
     */
    protected boolean restrictionsDisallowSafeBoot;

    /**
     * Disable user icon change.
     */
    protected boolean restrictionsDisallowSetUserIcon;

    // checkbox values
    /**
     * Disable wallpaper change.
     */
    protected boolean restrictionsDisallowSetWallpaper;

    /**
     * Disable location sharing.
     */
    protected boolean restrictionsDisallowShareLocation;

    /**
     * Disable sending and receiving SMS messages.
     */
    protected boolean restrictionsDisallowSms;

    /**
     * Disable app uninstall.
     */
    protected boolean restrictionsDisallowUninstallApps;

    /**
     * Disable microphone unmute.
     */
    protected boolean restrictionsDisallowUnmuteMicrophone;

    /**
     * Ensure app verification.
     */
    protected boolean restrictionsEnsureVerifyApps;

    /**
     * Set auto time as required.
     */
    protected boolean restrictionsSetAutoTimeRequired;

    /**
     * Disable the camera.
     */
    protected boolean restrictionsDisallowCamera;

    /**
     * Disable the fingerprint lockscreen.
     */
    protected boolean restrictionsDisallowFingerprintLockscreen;

    /**
     * Disallow trust agents on the lockscreen.
     */
    protected boolean restrictionsDisallowTrustAgentsLockscreen;

    /**
     * Disallow unredacted notifications.
     */
    protected boolean restrictionsDisallowUnredactedNotifications;

    /**
     * Disable screen capture.
     */
    protected boolean restrictionsDisallowScreenCapture;

    // Encryption
    /**
     * Activate storage encryption.
     */
    protected boolean restrictionsSetStorageEncryption;

    /**
     * Disable USB file transfer.
     */
    protected boolean restrictionsDisallowUsbFileTransfer;

    /**
     * Disable USB mass storage.
     */
    protected boolean restrictionsDisallowUsbMassStorage;

    // system update policy
    /**
     * The selected value for restrictionsSystemUpdatePolicy.
     *
     * Holds the value of one of selectableSystemUpdatePolicies as a string. It must not be null
     * when saving, because onSaveRestrictions calls equals on it.
     */
    protected String restrictionsSystemUpdatePolicySelected;
    /**
     * Four Integer-valued entries, 0 to 3. The selected value arrives as a String, and
     * onSaveRestrictions writes the start and end window only when it equals "2".
     */
    protected List<SelectItem> selectableSystemUpdatePolicies;

    /**
     * Twenty-five window bounds in minutes of the day. An hour h maps to h*60, so 540 is 9:00; the
     * last entry is 23*60+59 = 1439, labelled 23:59, so a window can end at the day's last minute.
     */
    protected List<SelectItem> selectableSystemUpdatePoliciesStartAndEnd;

    /**
     * Start time of system update window.
     *
     * Start and end are plain strings. No format is checked here, and no order is enforced between
     * them, so each value is stored exactly as set.
     */
    protected String restrictionsSystemUpdatePolicyStart;

    /**
     * Stop time of system update window.
     */
    protected String restrictionsSystemUpdatePolicyEnd;

    // support message
    /**
     * Short support message.
     */
    protected String restrictionsSupportMessageShort;

    /**
     * Long support message.
     */
    protected String restrictionsSupportMessageLong;

    // accessibility apps
    /**
     * This is a boxed Long, so null can mean that nothing is selected. A primitive long would
     * default to 0 and could not tell the two apart. The same holds for the other
     * selected-reputation and app group ids.
     *
     * The selected app reputation id for permitted accessibility services.
     *
     * -1 means no accessibility service is permitted. Any other non-null value is an app
     * reputation list id, and null leaves the parameter out.
     */
    protected Long restrictionsPermittedAccessibilityServicesSelected;

    /**
     * The app reputation for permitted accessibility services.
     */
    protected AppReputation restrictionsPermittedAccessibilityServicesListAppReputation;
    /**
     * Built by initAppReputation: a null entry first, then a -1 entry, then one entry per Android
     * app reputation with its id as value.
     */
    protected List<SelectItem> appReputationsAndroidForPermittedServices;

    // enable only pre installed system apps
    /**
     * Enable system apps.
     */
    protected boolean restrictionsEnableSystemApps;

    // ApplicationProtection
    // AppProtection config
    /**************************************************************************************************************************************************************
     * App Protection fields
     *************************************************************************************************************************************************************/
    protected boolean appProtectionConfigured;

    // app protection setting and values
    protected Long appProtectionAppReputationSelected;

    /**
     * Filled on load from the profile property AppReputationIdForAppProtection and on save from
     * appProtectionAppReputationSelected; its id and name go into the property and the section
     * description.
     */
    protected AppReputation appProtectionAppReputation;
    /**
     * Chosen from "0" to "5" in selectableAppProtectionPwdComplexity. Null after
     * initAppProtectionDefault, and onSaveAppProtection leaves pwdComplexity out when it is null.
     */
    protected String appProtectionPwdComplexity;

    /*
        app protection
     */
    protected List<SelectItem> selectableAppProtectionPwdComplexity;
    /**
     * Stored as gracePeriod. Offered values are "1", "2", "5", "10" and "15";
     * initAppProtectionDefault sets "5".
     */
    protected String appProtectionMaxGracePeriod;
    /**
     * Five fixed entries with value and label equal.
     */
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;
    /**
     * Written as the parameter allowFingerPrint (capital P) on every save;
     * initAppProtectionDefault sets it true.
     */
    protected boolean appProtectionAllowFingerprint;

    // ApplicationControl
    // AppControl config
    // app control settings and values
    /**************************************************************************************************************************************************************
     * App Control fields
     *************************************************************************************************************************************************************/
    protected boolean appControlConfigured;
    /**
     * Reputation id chosen on the App Control page. onSaveAppControl loads it and refuses to save
     * while that group has no apps.
     */
    protected Long appControlAppReputationSelected;
    /**
     * Loaded from the selected id on save, or from AppReputationIdForAppControl on load;
     * onDeleteConfig resets it to null.
     */
    protected AppReputation appControlAppReputation;
    /**
     * Bound through its accessors only; no load or save method here reads or writes it.
     */
    protected String appControlApp;

    // EAS
    // Exchange ActiveSync configuration parameter
    // eas account settings and values
    /**************************************************************************************************************************************************************
     * EAS fields
     *************************************************************************************************************************************************************/
    protected boolean easConfigured;
    /**
     * Used as both the section title and the section description, and written as displayName.
     */
    protected String easDisplayName;
    /**
     * Defaults to a placeholder token in initEasDefault and appears in the section details after
     * the server address.
     */
    protected String easEmailAddress;
    /**
     * Written as easUser; defaults to a placeholder token in initEasDefault.
     */
    protected String easUser;
    /**
     * Reset to null by initEasDefault; onSaveEas does not write it into the section.
     */
    protected String easServerPassword;
    /**
     * Value from "0" to "5" in selectableEasSyncLookBacks, written as syncLookback; it may be
     * null, since initEasDefault sets null.
     */
    protected String easSyncLookback;
    /**
     * Bound through accessors only; onSaveEas does not write it.
     */
    protected String easSyncInterval;
    /**
     * Written as senderName; defaults to the same placeholder token as the email address.
     */
    protected String easSenderName;
    /**
     * Holds host and optional path joined by "/". onSaveEas strips a scheme prefix from it in
     * place and splits it again into serverAddress and serverPathPrefix.
     */
    protected String easServerAddress;
    /**
     * Name of a profile certificate, written as clientCertificate unless blank or the placeholder.
     * refreshCertificatePurposes and isCertReferencedInPayload read that parameter to link the
     * certificate to email.
     */
    protected String easIdentityCertificate;

    // Exchange ActiveSync
    protected String easDefaultEmailSignature;
    /**
     * Three entries, "basic", "modern" and "both"; initEasDefault selects "modern".
     */
    protected List<SelectItem> selectableEasAuthenticationMethods;
    protected String easAuthenticationMethod;
    /**
     * Written as allowUnmanagedAccounts on every save; read back with Boolean.parseBoolean, so a
     * missing parameter gives false.
     */
    protected boolean easAllowUnmanagedAccounts;
    /**
     * Written as useSsl. When true, the section details end with ", SSL".
     */
    protected boolean easUseSsl;
    protected boolean easUseTls;
    /**
     * Bound through accessors only; onSaveEas does not write it.
     */
    protected boolean easIsDefault;
    protected boolean easAcceptAllCertificates;
    /**
     * Bound through accessors only; onSaveEas does not write this flag or the sync flags below.
     */
    protected boolean easAllowEmailForwarding;
    protected boolean easAllowHtmlEmail;
    protected boolean easSyncCalendar;
    protected boolean easSyncContacts;
    protected boolean easSyncTasks;
    protected boolean easSyncNotes;
    /**
     * Bound through accessors only; no selectable list for it is filled here.
     */
    protected String easIncomingAttachmentSize;
    protected List<SelectItem> selectableEasSyncLookBacks;
    protected List<SelectItem> selectableEasSyncIntervals;
    /**
     * initEasSelectables fills the look-back and authentication lists but none of the lists from
     * here down, so they stay null unless a setter assigns them.
     */
    protected List<SelectItem> selectableEasIncomingAttachmentSize;
    protected List<SelectItem> selectableEasMaxCalendarAgeFilter;
    protected List<SelectItem> selectableEasMaxEmailAgeFilter;
    protected List<SelectItem> selectableEasPastDaysToSync;

    // WiFi
    /**************************************************************************************************************************************************************
     * WiFi fields
     *************************************************************************************************************************************************************/
    protected String wifiSSID;
    /**
     * Bound through accessors only; the EAP password that is stored comes from wifiPasswordForEap.
     */
    protected String wifiPasswordEap;
    /**
     * Written as anonymousIdentity for every EAP type, even when null.
     */
    protected String wifiAnonymousIdentity;
    /**
     * Name of a root certificate, written as caCertificate unless empty or the placeholder.
     * isCertReferencedInPayload and refreshCertificatePurposes match certificate names against
     * that parameter.
     */
    protected String wifiCaCertificate;
    /**
     * Name of a client certificate, written as clientCertification. For EAP-TLS a missing value
     * makes onSaveWifi return without storing the section.
     */
    protected String wifiClientCertificate;
    /**
     * Phase-2 method. For TTLS it comes from selectableWifiPhase2AuthType; for PEAP from the
     * two-entry list, where "none" leaves phase2 out.
     */
    protected String wifiPhase2AuthType;
    /**
     * Bound through accessors only. The stored privateKey parameter is filled from
     * wifiPasswordForEap.
     */
    protected String wifiPrivateKeyForEapTls;

    // WIFI network
    protected String wifiSecurityType;
    /**
     * Written as userIdentity for every EAP type.
     */
    protected String wifiUserIdentityForEap;

    /**
     * The WEP key index starts at "0" as a string, so the form shows a set value rather than an
     * empty one before any WiFi data is loaded.
     *
     * Starts at "0" rather than null, so a WEP key index already has a value before the user picks
     * one.
     */
    protected String wifiWepKeyIndex = "0";
    /**
     * Shared by the three EAP types: EAP-TLS stores it as privateKey, TTLS and PEAP store it as
     * password.
     */
    protected String wifiPasswordForEap;
    /**
     * PSK passphrase or WEP key. onSaveWifi writes it as psk, or as wepKey1 for WEP.
     */
    protected String wifiPassword;

    /**
     * All WiFi sub-panel flags start false, so no EAP, password or phase 2 fields show until
     * something sets them.
     *
     * These three visibility flags start false, so the EAP, PSK/WEP password and phase 2 fields
     * stay hidden until a setter turns them on.
     */
    protected boolean showWifiEap = false;                  // show EAP settings

    /**
     * Set by initWifiFromProfile for psk and wep and by onChangeWifiSecurityType for any value
     * that is neither "none" nor an EAP type.
     */
    protected boolean showWifiCodeForPskAndWep = false;     // show password/code for PSK/WEP
    /**
     * Set for TTLS only; PEAP uses showPhase2ForEapPeap instead.
     */
    protected boolean showWifiPhase2 = false;

    // highlight phase2 dropdown field for EAP-types where the selection is mandatory
    protected boolean showPhase2ForEapPeap = false;

    // is client certificate already available for same user, for usage in wifi authentification
    protected boolean clientCertificateAvailable;
    /**
     * Cleared to null by initWifiDefault and only otherwise set through its setter.
     */
    protected List<SelectItem> wifiCaCertificates;

    /**
     * Six entries whose values equal the WIFI_SECURITY_TYP_* constants. init and onSaveWifi look
     * labels up in this list, so it must be built before either runs.
     */
    protected List<SelectItem> selectableWifiSecurityTypes;
    /**
     * Four phase-2 methods for TTLS: PAP, CHAP, MSCHAP and MSCHAPV2.
     */
    protected List<SelectItem> selectableWifiPhase2AuthType;

    // which phase2 authm for an EAP type is necessary
    protected List<SelectItem> selectableWifiPhase2EapPeapAuthType;

    /**
     * The literal strings used in the wifi methods are these same values, so renaming one here
     * does not change the stored format.
     */
    protected static final String WIFI_SECURITY_TYP_NONE = "none";
    protected static final String WIFI_SECURITY_TYP_WEP = "wep";
    protected static final String WIFI_SECURITY_TYP_PSK = "psk";
    protected static final String WIFI_SECURITY_TYP_EAP_PEAP = "eap-peap";
    protected static final String WIFI_SECURITY_TYP_EAP_TLS = "eap-tls";
    /**
     * TTLS is the type for which showWifiPhase2 is set.
     */
    protected static final String WIFI_SECURITY_TYP_EAP_TTLS = "eap-ttls";

    // VPN
    /**************************************************************************************************************************************************************
     * VPN fields
     *************************************************************************************************************************************************************/
    protected boolean vpnConfigured;
    /**
     * Written as vpn_package_name in the afw_vpn section; initVpnDefault sets null.
     */
    protected String vpnPackageName;

    // Always On VPN
    protected boolean vpnLockdownEnabled;

    // Certificates
    protected List<SelectItem> profileClientCertificates;
    /**
     * Names of root certificates in the container, sorted. Unlike the client list, it gets no
     * leading "none" entry.
     */
    protected List<SelectItem> profileRootCertificates;

    /**
     * Held only during an upload; uploadCertificate sets it back to null in its finally block, so
     * the file object does not stay in the bean after the handler.
     */
    protected UploadedFile uploadedFile;

    /**************************************************************************************************************************************************************
     * Certificate fields
     *************************************************************************************************************************************************************/
    protected String certificateName;
    /**
     * Name the edited certificate section had when loaded. onSaveCertificate uses it to find SCEP
     * sections that still refer to the previous name after a rename.
     */
    protected String oldCertName;
    /**
     * Typed into the password dialog. onConfirmClientCertPassword sets it to null when it
     * finishes, whether the keystore loaded or not.
     */
    protected String certificatePassword;
    /**
     * Copy of the accepted keystore password, or "" when none was given; onSaveCertificate writes
     * it as the password parameter for a client certificate.
     */
    protected String tmpCertificatePassword;
    /**
     * Base64 text: the DER encoding for a root certificate, or the whole uploaded PKCS#12 file for
     * a client certificate. It is also the input of calculateHash for SCEP fingerprints.
     */
    protected String certificateContent;

    // show client certificate password dialog
    protected boolean showClientCertPasswordDialog;
    /**
     * Raw bytes of the last upload: the DER certificate for a root upload, the unread keystore for
     * a client upload. onConfirmClientCertPassword opens the keystore from them.
     */
    protected byte[] uploadedKeyStoreBytes;

    // Misc states
    // Container setup internal license -> show warning in main profile page
    protected boolean showContainerProfileLicenseWarning;

    // Container setup license with MTA -> show hints without warning in main profile page second line
    protected boolean showContainerProfileLicenseMtaHint;

    // SCEP
    // global SCEP settings and values
    protected String scepAlternativeSubjectType;
    /**
     * Four entries: "none", "rfc822", "dns" and "uri".
     */
    protected List<SelectItem> selectableScepAlternativeSubjectType;
    /**
     * True when the alternative subject type is "none"; onSelectScepAlternativeSubjectType also
     * clears both alternative-name fields in that case.
     */
    protected boolean scepAlternativeSubjectTypeNone;
    /**
     * Name of a root certificate in the container, or the placeholder. onSaveScep requires it and
     * writes it as caAlias.
     */
    protected String scepCaCertificate;

    /**
     * Written as challenge; initScepDefault sets a placeholder token.
     */
    protected String scepChallenge;

    /**************************************************************************************************************************************************************
     * SCEP fields
     *************************************************************************************************************************************************************/
    protected String scepCertificateAlias;
    /**
     * Written as subject. onSaveScep rejects any non-null value that lacks "CN="; the default is a
     * CN with a placeholder token.
     */
    protected String scepSubject;

    /**
     * "1024" or "2048"; initScepDefault selects "2048".
     */
    protected String scepKeySize;
    protected List<SelectItem> selectableScepKeySize;
    /**
     * Written as url and also shown as the section details; initScepDefault sets a placeholder
     * token.
     */
    protected String scepUrl;
    /**
     * One value whose parameter key depends on the type: rfc822Name, dNSName or
     * uniformResourceIdentifier.
     */
    protected String scepSubjectAltName;
    /**
     * Written as ntPrincipalName whenever it is non-null, whatever the alternative subject type.
     */
    protected String scepSubjectAltNtUserName;
    /**
     * Together with scepUseDigitalSignature this is turned into one keyUsage value on save and
     * split back on load.
     */
    protected boolean scepUseForKeyEncryption;
    protected boolean scepUseDigitalSignature;

    /**
     * Sign, encrypt and both use "1", "4" and "5"; 5 is 1 + 4. onSaveScep and initScepFromProfile
     * use these literals directly.
     */
    protected static final String VALUE_KEYUSAGE_SIGN = "1";
    protected static final String VALUE_KEYUSAGE_ENCRYPT = "4";
    protected static final String VALUE_KEYUSAGE_ENCRYPTANDSIGN = "5";
    /**
     * Written as keyType in every SCEP section; onSaveScep uses the literal.
     */
    protected static final String VALUE_KEYTYPE_RSA = "RSA";


    // SCEP alternative subject name types
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_NONE = "none";
    /**
     * Values match the items of selectableScepAlternativeSubjectType and the literals in
     * onSaveScep.
     */
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_URI = "uri";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_DNS = "dns";
    public static final String SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822 = "rfc822";

    // Apps
    // kiosk mode settings and values
    protected List<SelectItem> selectableAppsAndroid;
    /**
     * Chosen entry from selectableAppsAndroid. Its value becomes the kiosk package for kiosk type
     * "1" and the identifier in onAddAppToList.
     */
    protected SelectItem selectedApp;
    /**
     * Final, so it is never replaced; it is passed to Utilities.getListOfUniqueApps each time the
     * kiosk app list is built.
     */
    protected final Map<String, String> mapIdentifierToName = new HashMap<>();

    /**
     * Four entries: "-1" none, "0" custom identifier, "1" app from list, "2" app group.
     */
    protected List<SelectItem> selectableKioskModeTypes;
    /**
     * Decides what validateKioskMode requires and what onSaveKioskMode writes. On load it is
     * derived from the stored package or app group.
     */
    protected String kioskModeType;

    /**************************************************************************************************************************************************************
     * KioskMode fields
     *************************************************************************************************************************************************************/
    protected String kioskModeIdentifier;
    /**
     * Set by init when a kioskmode section is loaded and by onSaveKioskMode; cleared by
     * onDeleteConfig.
     */
    protected boolean kioskModeConfigured;

    // Kiosk Mode
    protected boolean kioskAllowVolumeChange;
    /**
     * initKioskModeDefault sets this false and the stay-on flag true; each is written on save.
     */
    protected boolean kioskDisableKeyguard;
    protected boolean kioskStayOnWhilePluggedIn;

    /**
     * True when the profile version is not all digits. A new profile gets "1" and so is not
     * editable; a version such as "1.2" fails the digit test and is.
     */
    protected boolean versionEditable;

    /*
     * True, if a new parameter 'createNew' has been supplied.
     * Differentiates between cases where a new profile should be created and one where an existing profile should be edited.
     */
    protected boolean createNewParam;

    // app groups
    protected Long kioskModeSelectedAppGroup;
    /**
     * Loaded from the profile property AppReputationIdAfwKioskMode, or from the selected group id
     * on save.
     */
    protected AppReputation kioskModeAppReputation;

    /**
     * Written as kioskEnableNotifications. initKioskModeDefault does not reset it, so it keeps its
     * last value when a new kiosk section is started.
     */
    protected boolean kioskEnableNotifications;

    // Runtime Permissions
    // App runtime permission settings and value
    protected String permissionsDefaultPermissionPolicy;
    /**
     * Three entries: "0", "1" and "2"; getDefaultPermissionTypeForDetails uses the same values for
     * the summary text.
     */
    protected List<SelectItem> selectableDefaultPermissionPolicy;
    /**
     * Three per-permission states, "0" to "2", offered in the permission dialog.
     */
    protected List<SelectItem> selectableDefaultAppPermissionState;

    /**
     * Set only when an "afw_runtime_permissions" section is loaded.
     *
     * This field has package access rather than protected. A subclass in another package cannot
     * reach it directly and must use isAppRuntimepermissionsConfigured and its setter.
     */
    boolean appRuntimepermissionsConfigured;
    /**
     * Replaced by the list from the loaded parameter or by an empty list in
     * initAppRuntimePermissionsDefault; entries are added, changed and removed in place by the
     * dialog handlers.
     */
    protected ArrayList<AppRuntimePermissions> appRuntimePermissions;
    /**
     * Opened by onEditAppPermission and onAddAppPermission; closed by apply, when no duplicate is
     * found, and by cancel.
     */
    protected boolean showPermissionDialog;

    /**
     * This is private, unlike most fields here, so subclasses cannot read it directly. It starts
     * false.
     *
     * Private, unlike the other fields, so subclasses must read and change it only through
     * isAddNewAppRuntimePermission and setAddNewAppRuntimePermission.
     */
    private boolean addNewAppRuntimePermission;

    /**
     * For an edit it is the list entry itself, taken by onEditAppPermission, so the dialog fields
     * bind straight to that entry; for an add it is a new empty object.
     */
    protected AppRuntimePermissions tmpAppRuntimePermissions;

    // Global Proxy
    // Android for Work global proxy
    protected boolean globalProxyConfigured;

    /**
     * "0" for manual host and port, "1" for a PAC URL. The load, save and details methods treat
     * any value other than "0" as the PAC case.
     */
    protected String globalProxyType;
    protected List<SelectItem> selectableGlobalProxyTypes;
    /**
     * Written as host for the manual type; shown in the details as "host : port".
     */
    protected String globalProxyHost;

    /**
     * Kept as text and written as port without any number check here.
     */
    protected String globalProxyPort;
    /**
     * Written as pacUrl when the type is not "0".
     */
    protected String globalProxyPacUrl;

    /**
     * Exactly one of this and showGlobalProxyAutomatic is set after a load or default;
     * onSelectGlobalProxyType clears both for a value other than "0" or "1".
     */
    protected boolean showGlobalProxyManual;
    protected boolean showGlobalProxyAutomatic;

    // App selection in general
    // used by dialog "addNewApp"
    // application ui fields
    protected String appSelectionType;

    // used by dialog "addNewApp"
    protected boolean selectAppEditAppDialog;
    /**
     * onAddNewApp sets it false; only accessors change it otherwise.
     */
    protected boolean editExistingApp;

    /**
     * Built once in init with "0" and "1"; onAddNewApp preselects one of these values in
     * appSelectionType.
     */
    private List<SelectItem> selectableAppIdentifierTypes;
    /**
     * Private and only reached through its accessors; nothing here fills it.
     */
    private List<SelectItem> selectableAppsAppSelect;
    private String appIdentifier;

    // Play Store
    protected boolean playstoreConfigured;

    /**
     * "allApproved" or "all". A saved "allApproved" is stored as an unset policy, so after reload
     * this field can be null.
     */
    protected String selectedPlaystoreProductAvailabilityPolicy;
    protected List<SelectItem> selectablePlaystoreProductAvailabilityPolicies;

    /**
     * One of "always", "wifiOnly", "never" or "choiceToTheUser"; initPlaystoreDefault selects
     * "always".
     */
    protected String selectedPlaystoreAutoUpdatePolicy;
    protected List<SelectItem> selectablePlaystoreAutoUpdatePolicies;

    /**
     * Cached title of the current page, recomputed only by changeCurrentPage, so a later change of
     * editMode shows up after the next page change.
     */
    private String pageTitle;

    /**
     * Runs once when the view creates the bean. With no createNew parameter it checks rights,
     * loads the stored profile and decrypts and parses its document; otherwise it builds a new
     * profile with a default restrictions section. Any failure adds a message and navigates to the
     * profile list, and the method returns before the trailing setup, so SCEP renewal and the page
     * are set only after a successful load or create.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // The profile id comes from the session rather than from a request parameter; it is read
        // only by the show and edit path.
        Long profileId = sessionInformation.getAndroidProfileId();
        
        // Filled below from the profile's task bundles. onSave adds every customer in this list to
        // the profile, whether or not it was selected.
        automaticallyAssignedCustomerIds = new ArrayList<>();

        // Two app selection modes, "0" pick from a list and "1" enter a custom app; onAddNewApp
        // chooses between the same two values.
        selectableAppIdentifierTypes = new ArrayList<>();
        selectableAppIdentifierTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectAppsFromList")));
        selectableAppIdentifierTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("config_editConfiguration_appSelection_selectCustomApp")));

        // Fills both reputation lists before any section is read, so the restrictions page has its
        // choices even on a new profile.
        initAppReputation();

        // An absent or false createNew parameter means an existing profile is shown or edited.
        if (!params.getParamAsBoolean("smc_param_createNew")) {

            // Without a profile id there is nothing to show or edit, so the user is sent back to
            // the list.
            if (profileId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // Edit mode decides which right is checked: update for editing, show for read-only
            // viewing.
            editMode = params.getParamAsBoolean("smc_param_editMode");

            if (editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UPDATE", true)) {
                LOGGER.error("user has insufficient rights. could not start policy edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            if (!editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start policy show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // The attribute array names the assigned customers and managed-object properties.
            // Later steps read both: getPropertyValue in the section loaders and
            // getAssignedCustomers in onSave.
            try {
                profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, true, true, new Object[] {
                        ManagedObject_.assignedCustomers, ManagedObject_.managedObjectProperties });

                // Every customer assigned to any task bundle of this profile is remembered, so a
                // save keeps it assigned.
                List<TaskBundle> taskBundles = profile.getTaskBundles();
                for (TaskBundle tb : taskBundles) {
                    for (Customer cus : tb.getAssignedCustomers()) {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }

                // The name is edited in tmpProfileName and copied to the profile only by onSave.
                tmpProfileName = profile.getName();
            } catch (ObjectNotFoundException e) {
                // Not found, database and concurrency errors each log, add a message and leave for
                // the list page; ConcurrentModificationException is reported as "could_not_find".
                LOGGER.error("could not find android profile with id " + profileId + ": " + e.getMessage());
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.error("could not load android profile with id " + profileId + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (ConcurrentModificationException e) {
                LOGGER.error("could not load android profile with id " + profileId + " - concurrency issue", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // Needed by isContainerProfile and by the base class before any section is read.
            androidProfileType = profile.getAndroidProfileType();

            // Held outside the try so the finally block can close it on every path.
            MdmFileInputStream in = null;

            // import data from profile file
            byte[] decryptionKey = new byte[0];
            try {
                // Key derived per customer from the profile's owner. The finally block clears it
                // whether parsing succeeds or fails.
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
                in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);

                // The whole decrypted file is read into memory and then parsed from a byte array,
                // so the file stream is not held during parsing.
                byte[] data = IOUtils.toByteArray(in);
                Serializer serializer = new SafePersister();
                SMCProfile loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));

                // From here on the container is the working copy; the parsed document is used only
                // as the source of sections.
                smcProfileContainer = new SmcProfileContainer(loadedProfile);

                // Each branch fills the bean fields for one section type, sets its display name
                // and details, and adds it to the container. A section whose type matches no
                // branch is not added, and onSave, which rebuilds the document from the container,
                // then does not write it back.
                for (ProfileSection section : loadedProfile.getProfileSections()) {
                    ProfileSectionExtended pse = new ProfileSectionExtended(section);
                    // Type, minimum length and history length decide the details. Example:
                    // complexity "1", minimum "6", history "3" and wipe threshold "5" give the
                    // type label, the PIN label, ", " and the length label with 6, then ", " and
                    // the failed-attempts label with 5.
                    if (pse.getType().equals("passwordPolicy")) {
                        initCodeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalCode"));
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_code_type") + " " + getPasswordDetailType(passwordType)
                                + (passwordPolicyMinLength != null ? ", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_minimumPasscodeLength") + " "
                                        + passwordPolicyMinLength : "")
                                + (passwordPolicyMinLength != null && passwordPolicyMinHistoryLength != null && !"0".equals(passwordPolicyMinHistoryLength)
                                        ? ", " + Utilities.getLocalizedMessage("config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts") + " " + passwordPolicyMaxFailedAttempts : ""));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        codeConfigured = true;
                    } else if (pse.getType().equals("afw_do")) {
                        initRestrictionsSelectables();
                        initRestrictionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        // Details read like "3 Restrictions", with the number taken from
                        // countRestrictions after the fields are loaded.
                        pse.setDetails(countRestrictions() + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        restrictionsConfigured = true;
                    } else if (pse.getType().equals("appProtection")) {
                        initAppProtectionFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
                        setAppReputationSummary(pse, appProtectionAppReputation);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appProtectionConfigured = true;
                    } else if (pse.getType().equals("applicationControl")) {
                        initAppControlFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
                        setAppReputationSummary(pse, appControlAppReputation);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appControlConfigured = true;
                    } else if (pse.getType().equals("exchangeAccount")) {
                        initEasFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalEas"));
                        pse.setDescription(easDisplayName);
                        String ssl = "";
                        if (easUseSsl) {
                            ssl = ", SSL";
                        }
                        pse.setDetails(easServerAddress + ", " + easEmailAddress + ssl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        easConfigured = true;
                    } else if (pse.getType().equals("wifi")) {
                        initWifiSelectables();
                        initWifiFromProfile(pse);

                        String securityType = "";
                        // EAP types get their specific message keys; any other known type uses its
                        // list label. An unknown security value leaves the text empty.
                        for (SelectItem item : selectableWifiSecurityTypes) {
                            if (item.getValue().equals(wifiSecurityType)) {
                                if (item.getValue().equals("eap-peap")) {
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapPeap");
                                } else if (item.getValue().equals("eap-tls")) {
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTls");
                                } else if (item.getValue().equals("eap-ttls")) {
                                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTtls");
                                } else {
                                    securityType = item.getLabel();
                                }
                                break;
                            }
                        }

                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalWifi"));
                        pse.setDescription(wifiSSID);
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_securityType") + " " + securityType);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("vpn")) {
                        continue;
                    } else if (pse.getType().equals("certificate") && pse.getParameterValue("type").equals("certificate")) {
                        initCertificateFromProfile(pse);
                        // initCertificateFromProfile has just stored pse in
                        // tmpProfileSectionExtended, so these calls name and describe pse itself.
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("certificate") && pse.getParameterValue("type").equals("pkcs12")) {
                        initCertificateFromProfile(pse);
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_clientCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("scep")) {
                        initScepSelectables();
                        initScepFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
                        pse.setDescription(scepCertificateAlias);
                        pse.setDetails(scepUrl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("kioskmode")) {
                        initKioskModeDefault();
                        initKioskModeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
                        // tmpProfileSectionExtended is pse here, set by initKioskModeFromProfile,
                        // so the description is set on the added section.
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
                        tmpProfileSectionExtended.setDescription(kioskModeIdentifier);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        kioskModeConfigured = true;
                    } else if (pse.getType().equals("afw_runtime_permissions")) {
                        // Defaults first give an empty permission list and prompt policy "0" when
                        // the section lacks either parameter.
                        initAppRuntimePermissionsDefault();
                        initAppRuntimePermissionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions"));
                        pse.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_defaultPermissionPolicyForDetails") + " "
                                + getDefaultPermissionTypeForDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appRuntimepermissionsConfigured = true;
                    } else if (pse.getType().equals("afw_do_global_proxy")) {
                        initGlobalProxyDefault();
                        initGlobalProxyFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_globalProxy"));
                        // Details come from the global proxy fields just loaded, so
                        // initGlobalProxyFromProfile must run first.
                        pse.setDetails(getGlobalProxyDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        globalProxyConfigured = true;
                    } else if (pse.getType().equals("afw_vpn")) {
                        initVpnFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        vpnConfigured = true;
                    } else if (pse.getType().equals("afw_playstore")) {
                        initPlaystoreFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalPlaystore"));
                        // Details depend on the loaded availability policy: "all" shows the
                        // all-apps text, any other value the all-approved text.
                        pse.setDetails(getPlaystoreDetails());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        playstoreConfigured = true;
                    }
                }
            } catch (Exception e) {
                // Catch all other exceptions that may be thrown. All other NullPointer-, RuntimeExceptions may occur here.
                LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } finally {
                // The key copy is wiped on every path, success or failure; the byte array starts
                // empty so this is safe even when key generation failed.
                CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LOGGER.warn("could not close input stream ", e);
                    }
                }
            }

        } else {
            // Create path: the flag also tells initCustomersForMta that the profile is new.
            createNewParam = true;
            if (!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start policy creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // AndroidProfileType.valueOf throws IllegalArgumentException for a name that is not an
            // enum constant, so the type parameter must match one exactly.
            androidProfileType = AndroidProfileType.valueOf(params.getAsStringParam("smc_param_androidProfileType"));

            // Its a profile creation, set edit mode to true
            editMode = true;

            // Create a new empty profile
            profile = androidProfileService.create(androidProfileType);
            // A new profile starts at "1", which is all digits, so versionEditable ends up false;
            // onSave keeps this version because the profile has no id yet.
            profile.setVersion("1");
            profile.setDescription(Utilities.getLocalizedMessage("config_android_editConfiguration_afw"));

            // Create a new empty smc profile
            smcProfile = new SMCProfile("", profile.getAndroidProfileIdentifier());
            // The document identifier equals the profile's Android profile identifier from the
            // start.
            smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
            smcProfile.setIsContainerProfile(AndroidProfileType.CONTAINER_CONFIGURATION.equals(androidProfileType));
            smcProfileContainer = new SmcProfileContainer(smcProfile);

            // Every new profile starts with one restrictions section, and checkDeleteConfig
            // refuses to delete "afw_do", so the section stays.
            String sectionName = "afw_do";
            String name = "SMC Restriction";

            ProfileSectionExtended pse = new ProfileSectionExtended(new ProfileSection(sectionName, "1", UUID.randomUUID().toString(), name));
            // Defaults are written as parameters and then read back through the normal loader.
            // Traced: debugging and unknown sources are stored "true" and load as false, Google
            // accounts "false" loads as false, system apps "false" loads as false, the rest load
            // true, so countRestrictions reports 3.
            setDefaultRestrictions(pse);
            initRestrictionsFromProfile(pse);
            initRestrictionsSelectables();
            pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
            pse.setDetails(countRestrictions() + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
            smcProfileContainer.addProfileSectionExtended(pse);
            restrictionsConfigured = true;

            // The working document now lives in the container; onSave takes it back from there.
            smcProfile = null;
        }

        // Called on both paths; createNewParam is true only on the create path.
        super.initCustomersForMta(createNewParam);

        /* Init the SCEP renewal */
        scepRenewal.initScepRenewalDuration(profile);

        // Set the calling page
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");

        /* Check, if this version is editable in UI. */
        versionEditable = !NumberUtils.isDigits(profile.getVersion());
    }

    /**
     * Parameter values a new restrictions section starts with, in stored form.
     * initRestrictionsFromProfile negates the disallow and ensure values, so only debugging and
     * unknown sources end up restricted. The update policy is "0", and both support messages hold
     * the resolved default text, not the key.
     */
    protected void setDefaultRestrictions(ProfileSectionExtended pse) {
        pse.addParameter("disallowAppsControl", "false");
        pse.addParameter("disallowConfigBluetooth", "false");
        pse.addParameter("disallowConfigCellBroadcasts", "false");
        pse.addParameter("disallowConfigCredentials", "false");
        pse.addParameter("disallowConfigMobileNetworks", "false");
        pse.addParameter("disallowConfigTethering", "false");
        pse.addParameter("disallowConfigVpn", "false");
        pse.addParameter("disallowConfigWifi", "false");
        pse.addParameter("disallowDataRoaming", "false");
        pse.addParameter("disallowDebugging", "true");
        pse.addParameter("disallowFactoryReset", "false");
        pse.addParameter("disallowInstallUnknownSources", "true");
        pse.addParameter("disallowModifyAccounts", "false");
        pse.addParameter("allowManagingGoogleAccounts", "false");
        pse.addParameter("disallowPhysicalMedia", "false");
        pse.addParameter("disallowNetworkReset", "false");
        pse.addParameter("disallowOutgoingBeam", "false");
        pse.addParameter("disallowOutgoingCalls", "false");
        pse.addParameter("disallowSafeBoot", "false");
        pse.addParameter("disallowSetUserIcon", "false");
        pse.addParameter("disallowSetWallpaper", "false");
        pse.addParameter("disallowShareLocation", "false");
        pse.addParameter("disallowSms", "false");
        pse.addParameter("disallowUninstallApps", "false");
        pse.addParameter("disallowUnmuteMicrophone", "false");
        pse.addParameter("ensureVerifyApps", "false");
        pse.addParameter("setAutoTimeRequired", "false");
        pse.addParameter("disallowCamera", "false");
        pse.addParameter("disallowFingerprintLockscreen", "false");
        pse.addParameter("disallowTrustAgentsLockscreen", "false");
        pse.addParameter("disallowUnredactedNotifications", "false");
        pse.addParameter("disallowScreenCapture", "false");
        pse.addParameter("setStorageEncryption", "false");
        pse.addParameter("disallowUsbFileTransfer", "false");
        pse.addParameter("disallowUsbMassStorage", "false");
        // String.valueOf(0) is "0", which matches the first entry of the system update policy
        // list.
        pse.addParameter("systemUpdatePolicy", String.valueOf(0));
        pse.addParameter("supportMessageShort",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_supportMessageDefault"));
        pse.addParameter("supportMessageLong",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_supportMessageDefault"));
        pse.addParameter("enableSystemApps", "false");
    }

    /**
     * Fills appReputationsAndroid and the permitted-services list from the Android app
     * reputations. On a database error it adds a message and continues with an empty list, so the
     * pages still render with just the fixed entries.
     */
    @Override
    protected void initAppReputation() {
        List<AppReputation> appReps = null;
        try {
            appReps = appReputationService.listByPlatform(OsPlatform.android);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load android app reputation list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            appReps = new ArrayList<>();
        }
        // Both lists are rebuilt from scratch, so calling this again drops earlier entries instead
        // of adding duplicates.
        this.appReputationsAndroid = new ArrayList<SelectItem>(appReps.size());
        this.appReputationsAndroidForPermittedServices = new ArrayList<>(appReps.size());
        // Null comes first, so a null selection keeps the setPermittedAccessibilityServices
        // parameter out on save; -1 follows and is saved as an empty app list.
        appReputationsAndroidForPermittedServices.add(new SelectItem(null, Utilities.getLocalizedMessage(
                "config_android_editConfiguration_afw_restrictions_setPermittedAccessibilityServices_allAvailable")));
        appReputationsAndroidForPermittedServices.add(new SelectItem(-1, Utilities.getLocalizedMessage(
                "config_android_editConfiguration_afw_restrictions_setPermittedAccessibilityServices_allSystemApps")));

        // Each reputation appears in both lists with the same id and name.
        for (AppReputation appRep : appReps) {
            appReputationsAndroidForPermittedServices.add(new SelectItem(appRep.getAppReputationId(), appRep.getName()));
            appReputationsAndroid.add(new SelectItem(appRep.getAppReputationId(), appRep.getName()));
        }
    }

    /**
     * Changes the path of the currently active content page/ form
     *
     * @param page
     */
    @Override
    public void changeCurrentPage(String page) {
        // The title is computed here, so code that changes currentPage must go through this method
        // or the cached title goes stale.
        currentPage = page;
        pageTitle = calculatePageTitle();
    }

    /**
     * Maps the current page path to a localized title. A path not listed returns "", and the main
     * page's title depends on editMode at the moment of the page change.
     */
    protected String calculatePageTitle() {
        if ("/content/profiles/android/afwdo/configs/appControl.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppControl");

        if ("/content/profiles/android/afwdo/configs/appProtection.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppProtection");

        if ("/content/profiles/android/afwdo/configs/challenge.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwChallenge");

        if ("/content/profiles/android/afwdo/configs/clientCert.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("general_clientCertificate");

        if ("/content/profiles/android/afwdo/configs/code.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwCode");

        if ("/content/profiles/android/afwdo/configs/eas.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalEas");

        if ("/content/profiles/android/afwdo/configs/generalConfig.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");

        if ("/content/profiles/android/afwdo/configs/globalProxy.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_globalProxy");

        if ("/content/profiles/android/afwdo/configs/kioskMode.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalKioskMode");

        if ("/content/profiles/android/afwdo/configs/permissions.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions");

        if ("/content/profiles/android/afwdo/configs/restrictions.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalRestrictions");

        if ("/content/profiles/android/afwdo/configs/rootCert.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("general_rootCertificate");

        if ("/content/profiles/android/afwdo/configs/scep.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");

        if ("/content/profiles/android/afwdo/configs/vpn.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalVpn");

        if ("/content/profiles/android/afwdo/configs/wifi.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalWifi");

        if ("/content/profiles/android/afwdo/configs/playstore.xhtml".equals(currentPage))
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalPlaystore");

        // Main profile page: edit and show captions differ, chosen by editMode.
        if ("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml".equals(currentPage)) {
            if (editMode)
                return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_editPolicy_caption");
            else
                return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_showPolicy_caption");
        }

        return "";
    }

    /**
     * Save the current profile under it's unique name to database. Opens the
     * profile list.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        // The base-class check runs before the name check, so its messages come first.
        if (!checkSave(false)) {
            return "";
        }

        // A blank name is reported on the name field and nothing is written.
        if (StringUtils.isBlank(tmpProfileName)) {
            Utilities.addErrorToComponent("androidProfileForm:androidProfileName", "javax.faces.component.UIInput.REQUIRED",
                    "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // The edited name is copied only now, so leaving the page without saving keeps the stored
        // name.
        profile.setName(tmpProfileName);

        // For an MTA working in its own account the assignment list is rebuilt: the current
        // customer, then each listed customer that is either automatically assigned through a task
        // bundle or selected. A customer in both is added once, through the first branch.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");
            profile.getAssignedCustomers().clear();
            profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());

            for (Customer cust : customers) {
                if (automaticallyAssignedCustomerIds.contains(cust.getCustomerId())) {
                    profile.getAssignedCustomers().add(cust);
                } else if (selectedCustomerIds.contains(cust.getCustomerId())) {
                    profile.getAssignedCustomers().add(cust);
                }
            }
        }

        // Certificate purposes are refreshed before serialization, so the flags in the saved
        // document match the sections referencing each certificate.
        refreshCertificatePurposes();

        // An existing profile gets the next version on every save; a new one keeps "1".
        if (profile.getManagedObjectId() != null) {
            profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
        }

        smcProfile = smcProfileContainer.getSmcProfile();

        // Version and description go into the meta section under the keys of the
        // SMCPROFILE_PARAM_* constants.
        smcProfile.getMeta().addParameter("version", profile.getVersion());
        smcProfile.getMeta().addParameter("description", profile.getDescription());

        smcProfile.setFormatVersion("1");
        // Document name is the profile name followed by the version in parentheses: a profile
        // named Office at version 4 becomes "Office (4)".
        smcProfile.setName(profile.getName() + " (" + profile.getVersion() + ")");

        // Sections are cleared and re-added from the container in its order, so the container is
        // the single source of what gets saved.
        smcProfile.getProfileSections().clear();

        byte[] encryptionKey = null;

        try {
            // Only a new profile sets the identifier here; a stored one keeps the identifier read
            // from its file.
            if (profile.getManagedObjectId() == null) {
                smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
            }

            for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
                smcProfile.addProfileSection(pse.getSection());
            }

            Serializer serializer = new SafePersister();
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // create smcprofile file from extended profile sections
            serializer.write(smcProfile, out);

            // The serialized XML is wrapped again as a stream because the file utility reads from
            // an InputStream.
            ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());

            // generate key for the encryption of the mdmfile
            encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

            // The file name is the profile name plus ".smcprofile". The key comes from the current
            // session customer, while init decrypts with the profile owner's key.
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, profile.getName() + ".smcprofile", "application/xml",
                    encryptionKey, systemProperties.isCentralBackend());

            profile.setMdmFile(mdmFile);
        } catch (Exception e) {
            // Any failure while serializing or encrypting leaves the profile unsaved and adds a
            // general error message.
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } finally {
            // The encryption key is wiped after use on both the success and failure path.
            CommonUtilities.clearByteArrays(encryptionKey);
        }

        // Certificate expiry dates are taken from the document that was just built.
        ManagedObjectUtils.initProfileCertExpiryDates(profile, smcProfile);

        // SCEP renewal settings are stored on the profile before it is saved, so they are
        // persisted together.
        scepRenewal.setScepRenewalDuration(profile, smcProfileContainer);

        return saveProfile();
    }

    /**
     * Persists the profile and maps each failure to a message; it returns "" to stay on the page
     * or a redirect to the list after success.
     */
    protected String saveProfile() {
        try {
            androidProfileService.save(profile, sessionInformation.getLoggedInUserName());
            // Renewal device properties are cleaned only after a successful save, using the id the
            // save gave the profile.
            scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getManagedObjectId(), smcProfileContainer);
        } catch (NonUniqueException e) {
            LOGGER.debug(e);
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (ConcurrentModificationException cme) {
            // On a concurrent change the profile is reloaded, so the next save starts from the
            // current stored version. The reloaded object lacks the name, assignments and file set
            // in onSave, while the container keeps the edited sections.
            LOGGER.warn("could not save android profile \"" + this.profile + "\"", cme);
            try {
                profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profile.getManagedObjectId(),
                        true, true, new Object[] { ManagedObject_.assignedCustomers, ManagedObject_.managedObjectProperties });
            } catch (ObjectNotFoundException oNFE) {
                LOGGER.debug(oNFE);
                LOGGER.error("could not find android profile with id " + this.profile.getManagedObjectId());
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.debug(e);
                LOGGER.error("could not load android profile with id " + this.profile.getManagedObjectId() + " - database error");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } catch (ConcurrentModificationException cME) {
                LOGGER.debug(cME);
                LOGGER.error("could not load android profile with id " + this.profile.getManagedObjectId() + " - concurrency issue");
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            }
            // Added after whatever reload message came before, so the user sees both.
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);

            return "";
        } catch (PersistenceOperationException pOE) {
            LOGGER.debug(pOE);
            LOGGER.error("could not save android profile with id " + this.profile.getManagedObjectId() + " - database error");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        // The redirect makes the browser issue a new request for the list page instead of
        // rendering it in this response.
        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * For each certificate section, resets the four purpose flags and sets them again from the
     * sections referencing the certificate by name. Example: a root certificate used as a wifi
     * caCertificate ends with system and wifi true, VPN and email false.
     */
    public void refreshCertificatePurposes() {

        for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {

            if (AndroidProfileConfigType.pkcs12.toString().equals(pse.getType()) || AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
                // The name must be present, since equals is called on it for every other section.
                String certName = pse.getSection().getParameterValue("name");

                pse.addParameter("certificatePurposeSystem", "false");
                pse.addParameter("certificatePurposeVpn", "false");
                pse.addParameter("certificatePurposeWifi", "false");
                pse.addParameter("certificatePurposeEmail", "false");

                // Root certificates, type "certificate", are marked for system use whatever else
                // references them.
                if (pse.getParameterValue("type").equals("certificate")) {
                    pse.addParameter("certificatePurposeSystem", "true");
                }

                // Certificate sections themselves are skipped in the inner loop, so one
                // certificate never gives another a purpose.
                for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
                    String type = section.getType();
                    if (!AndroidProfileConfigType.pkcs12.toString().equals(type) && !AndroidProfileConfigType.certificate.toString().equals(type)) {
                        if (AndroidProfileConfigType.exchangeAccount.toString().equals(type)) {
                            if (certName.equals(section.getParameterValue("clientCertificate")))
                                pse.addParameter("certificatePurposeEmail", "true");

                        } else if (AndroidProfileConfigType.vpn.toString().equals(type)) {
                            if (certName.equals(section.getParameterValue("caCertificate")) || certName.equals(section.getParameterValue("userCertificate")))
                                pse.addParameter("certificatePurposeVpn", "true");

                        } else if (AndroidProfileConfigType.wifi.toString().equals(type)) {
                            if (certName.equals(section.getParameterValue("caCertificate"))
                                    || certName.equals(section.getParameterValue("clientCertification")))
                                pse.addParameter("certificatePurposeWifi", "true");
                        }
                    }
                }
            }
        }
    }

    /**
     * Duplicates the profile through the service and reports the copy's name. Every path, success
     * or failure, returns to the list page with a message.
     */
    public String onDuplicateProfile() {
        LOGGER.debug("onDuplicateProfile()");

        if (!checkDuplicateProfile(false)) {
            return "";
        }

        try {
            AndroidProfile copied = androidProfileService.duplicate(profile);

            Utilities.addGlobalMessageToContext("profile_duplicated", new String[] { copied.getName() }, FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error("could not duplicate " + profile + ": " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + profile, e);
        }

        return "/content/profiles/android/listProfiles.xhtml";
    }

    /**
     * Initialisation method to add a new config item.
     */
    public void onAddNewConfig() {
        // Starts adding a section: clears the chosen option, enters edit mode and builds the
        // certificate lists that section pages offer, then shows the type chooser.
        LOGGER.debug("onAddNewConfig()");

        this.configOption = null;
        this.editMode = true;
        initProfileCertificates();

        changeCurrentPage("/content/profiles/android/afwdo/configs/generalConfig.xhtml");
    }

    /**
     * Initialisation method to trigger the dialogue to add an app.
     */
    public void onAddNewApp() {

        // if the user only has SM Sec available, preselect selection type "1"
        if (!userBean.isSmcAvailable() && userBean.isSmSecAvailable()) {
            this.appSelectionType = "1";
        } else {
            this.appSelectionType = "0";
        }

        this.selectAppEditAppDialog = true;
        this.editExistingApp = false;
    }

    /**
     * Builds the certificate choices from the container. Root certificates come from certificate
     * sections of type "certificate"; client choices come from the other certificate sections plus
     * every SCEP alias. Both lists are sorted.
     */
    protected void initProfileCertificates() {
        LOGGER.debug("initProfileCertificates()");

        profileClientCertificates = new ArrayList<>();
        profileRootCertificates = new ArrayList<>();

        for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
            if (pse.getType().equals("certificate")) {
                String certName = pse.getParameterValue("name");

                if (pse.getParameterValue("type").equals("certificate")) {
                    profileRootCertificates.add(new SelectItem(certName, certName));
                } else {
                    profileClientCertificates.add(new SelectItem(certName, certName));
                }
            } else if (pse.getType().equals("scep")) {
                String alias = pse.getParameterValue("alias");
                profileClientCertificates.add(new SelectItem(alias, alias));
            }
        }

        // sort root and client certificates
        Collections.sort(this.profileClientCertificates, new SelectItemComparator());
        Collections.sort(this.profileRootCertificates, new SelectItemComparator());

        // Inserted after sorting so the "none" entry, with value "", stays first in the client
        // list.
        this.profileClientCertificates.add(0, new SelectItem("", Utilities.getLocalizedMessage("general_none")));
    }

    /**
     * Opens the page for a new section of the chosen type. The edit slot is cleared so its save
     * creates a new UUID, and modifyPayload false makes cancel return to the type chooser.
     */
    public void onSelectConfig(String configOption) {
        LOGGER.debug("onSelectConfig()");

        if (StringUtils.isNotBlank(configOption)) {
            // AndroidProfileConfigType.valueOf throws for a name that is not a constant, so the
            // option must match one exactly.
            configType = AndroidProfileConfigType.valueOf(configOption);

            tmpProfileSectionExtended = null;

            modifyPayload = false;

            editMode = true;

            switch (configType) {
                // Selectables are built before defaults on this and most other branches, so the
                // page has its lists and a clean form.
                case passwordPolicy:
                	initCodeSelectables();
                	initCodeDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/code.xhtml");
                    break;

                case afw_do:
                    initRestrictionsSelectables();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/restrictions.xhtml");
                    break;

                case afw_runtime_permissions:
                    initAppRuntimePermissionsSelectables();
                    initAppRuntimePermissionsDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/permissions.xhtml");
                    break;

                case appProtection:
                    initAppProtectionSelectables();
                    initAppProtectionDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/appProtection.xhtml");
                    break;

                // App control needs no selectables here; its page uses the reputation list built
                // in init.
                case applicationControl:
                    initAppControlDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/appControl.xhtml");
                    break;

                case exchangeAccount:
                    initEasSelectables();
                    initEasDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/eas.xhtml");
                    break;

                case wifi:
                	initWifiSelectables();
                	initWifiDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/wifi.xhtml");
                    break;

                case afw_vpn:
                	initVpnDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/vpn.xhtml");
                    break;

                // Root and client certificates share one reset and differ only in the page shown.
                case certificate:
                	initCertificateDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/rootCert.xhtml");
                    break;

                case pkcs12:
                	initCertificateDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/clientCert.xhtml");
                    break;
                    
                // Here defaults run before selectables; the two do not depend on each other.
                case scep:
                    initScepDefault();
                    initScepSelectables();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/scep.xhtml");
                    break;

                case kioskmode:
                	initKioskModeSelectables();
                	initKioskModeDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/kioskMode.xhtml");
                    break;

                case afw_do_global_proxy:
                    initGlobalProxySelectables();
                	initGlobalProxyDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/globalProxy.xhtml");
                    break;

                case afw_playstore:
                    initPlaystoreSelectables();
                    initPlaystoreDefault();
                    changeCurrentPage("/content/profiles/android/afwdo/configs/playstore.xhtml");
                    break;

                default:
                    break;
            }
        } else {
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig()");
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Opens an existing section for viewing or editing. It copies the request parameters, finds
     * the section by the object id and puts it into the shared edit slot, so the section's save
     * reuses its UUID.
     */
    public void onShowConfig() {
        LOGGER.debug("onShowConfig()");

        // Read before the copy, because copying the request parameters can overwrite them.
        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        String tmpProfileType = params.getAsStringParam("smc_param_androidProfileType");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        if (tmpCreateNew) {
            // copyRequestParameters may have overwritten the param - reset it by hand
            params.addRequestParameter("smc_param_createNew", "1");
            params.addRequestParameter("smc_param_androidProfileType", tmpProfileType);
        }

        // modifyPayload true makes onCancelConfig return to the main profile page.
        modifyPayload = true;

        String uuid = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");

        // The section must exist in the container; its type name is then turned into the enum
        // constant.
        tmpProfileSectionExtended = smcProfileContainer.getProfileSectionExtended(uuid);
        AndroidProfileConfigType ct = AndroidProfileConfigType.valueOf(tmpProfileSectionExtended.getType());

        // sonst wird pkcs12 nicht korrekt initialisiert
        if (ct.equals(AndroidProfileConfigType.certificate)) {
            // A client certificate has section type "certificate" with type parameter "pkcs12", so
            // it is switched to the pkcs12 case and gets the client page.
            if (tmpProfileSectionExtended.getParameterValue("type").equals("pkcs12")) {
                ct = AndroidProfileConfigType.pkcs12;
            }
        }

        // Built for every section type, since several pages offer root or client certificates.
        initProfileCertificates();
        
        switch (ct) {
            // The password, restrictions, permissions and kiosk cases do not reload their section.
            // The fields still hold what init or the last save of that section left.
            case passwordPolicy:
            	initCodeSelectables();
            	// do not call initCodeDefaults -> all data is in the profile
                changeCurrentPage("/content/profiles/android/afwdo/configs/code.xhtml");
                break;

            case afw_do:
                changeCurrentPage("/content/profiles/android/afwdo/configs/restrictions.xhtml");
                break;

            case afw_runtime_permissions:
                initAppRuntimePermissionsSelectables();
                changeCurrentPage("/content/profiles/android/afwdo/configs/permissions.xhtml");
                break;

            // sectionType is set to the type name, as initAppProtectionDefault does for a new
            // section.
            case appProtection:
                initAppProtectionSelectables();
                changeCurrentPage("/content/profiles/android/afwdo/configs/appProtection.xhtml");
                sectionType = "appProtection";
                initAppProtectionFromProfile(tmpProfileSectionExtended);
                break;

            case applicationControl:
                changeCurrentPage("/content/profiles/android/afwdo/configs/appControl.xhtml");
                sectionType = "applicationControl";
                initAppControlFromProfile(tmpProfileSectionExtended);
                break;

            case exchangeAccount:
                initEasSelectables();
                initEasFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/eas.xhtml");
                break;

            // Defaults run first, so a field missing from this section does not keep the value of
            // another wifi section.
            case wifi:
            	initWifiSelectables();
            	initWifiDefault();
                initWifiFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/wifi.xhtml");
                break;

            case afw_vpn:
                initVpnFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/vpn.xhtml");
                break;

            case certificate:
                initCertificateFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/rootCert.xhtml");
                break;

            case pkcs12:
                initCertificateFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/clientCert.xhtml");
                break;
                
            case scep:
            	initScepFromProfile(tmpProfileSectionExtended);
            	changeCurrentPage("/content/profiles/android/afwdo/configs/scep.xhtml");
            	break;

            case kioskmode:
            	initKioskModeSelectables();
            	// do not call init defaults, all data is from profile 
                changeCurrentPage("/content/profiles/android/afwdo/configs/kioskMode.xhtml");
                break;

            case afw_do_global_proxy:
                initGlobalProxySelectables();
                initGlobalProxyFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/globalProxy.xhtml");
                break;

            case afw_playstore:
                initPlaystoreSelectables();
                initPlaystoreFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/afwdo/configs/playstore.xhtml");
                break;

            // Shows the challenge page with the code selectables; this type has no load or save
            // method in this bean.
            case afw_work_challenge:
                initCodeSelectables();
                changeCurrentPage("/content/profiles/android/afwdo/configs/challenge.xhtml");
                break;

            default:
                break;
        }
    }

    /**
     * Deletes the section named in the request and resets the matching configured flag and profile
     * property. A certificate still referenced by another section is kept and an error is shown.
     */
    public void onDeleteConfig() {
        LOGGER.debug("onDeleteConfig()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String uuid = params.getAsStringParam("smc_param_objectId");

        // bei dem Löschen von besonderen Payloads muss eventuell noch geschaut werden, ob der block wieder aktiviert werden muss oder ob das
        // restlos löschen reicht
        String type = smcProfileContainer.getProfileSectionExtended(uuid).getType();
        if (type.equals(AndroidProfileConfigType.passwordPolicy.toString())) {
            codeConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.restrictions.toString())) {
            restrictionsConfigured = false;
            profile.removeProperty("AppReputationIdRestrictionsBlackWhiteList");
        } else if (type.equals(AndroidProfileConfigType.afw_runtime_permissions.toString())) {
            appRuntimepermissionsConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.restrictionsKnox.toString())) {
            profile.removeProperty("AppReputationIdContainerBlackWhiteList");
        } else if (type.equals(AndroidProfileConfigType.appProtection.toString())) {
            // Clearing the reputation fields and property keeps a later App Protection section
            // from starting with the deleted selection.
            appProtectionConfigured = false;
            profile.removeProperty("AppReputationIdForAppProtection");
            appProtectionAppReputation = null;
            appProtectionAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.applicationControl.toString())) {
            appControlConfigured = false;
            profile.removeProperty("AppReputationIdForAppControl");
            appControlAppReputation = null;
            appControlAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.pkcs12.toString())) {
            // prüfen ob referenziert
            ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            // A referenced certificate aborts the whole delete before the container is touched.
            if (isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.certificate.toString())) {
            // prüfen ob referenziert
            ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            if (isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.kioskmode.toString())) {
            kioskModeConfigured = false;
            profile.removeProperty("AppReputationIdAfwKioskMode");
        } else if (type.equals(AndroidProfileConfigType.afw_do_global_proxy.toString())) {
            globalProxyConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.exchangeAccount.toString())) {
            easConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_vpn.toString())) {
            vpnConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.afw_playstore.toString())) {
            playstoreConfigured = false;
        }
        // Removal happens only after every check above has passed.
        smcProfileContainer.removeProfileSectionExtended(uuid);
    }

    /**
     * Cancel goes back to where the user came from: the main page for an existing section, the
     * type chooser for a new one.
     */
    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        if (modifyPayload) {
            changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/android/afwdo/configs/generalConfig.xhtml");
        }
    }

    /**
     * Tells whether any non-certificate section refers to the given certificate by name: an EAS
     * clientCertificate, a wifi caCertificate or clientCertification, or a SCEP section whose
     * caAlias and name both match. Certificate sections are skipped.
     */
    protected boolean isCertReferencedInPayload(ProfileSectionExtended pse) {
        String certName = pse.getSection().getParameterValue("name");

        for (ProfileSectionExtended sect : smcProfileContainer.getExtendedProfileSections()) {
            String type = sect.getType();

            if (AndroidProfileConfigType.pkcs12.toString().equals(type) || AndroidProfileConfigType.certificate.toString().equals(type)) {
                continue;
            }

            if (AndroidProfileConfigType.exchangeAccount.toString().equals(type)) {
                if (certName.equals(sect.getParameterValue("clientCertificate"))) {
                    return true;
                }
            } else if (AndroidProfileConfigType.scep.toString().equals(type)) {
                // onSaveScep writes both caAlias and name as the root certificate's name when it
                // finds that certificate, so both are checked together.
                if (certName.equals(sect.getParameterValue("caAlias")) && certName.equals(sect.getParameterValue("name"))) {
                    return true;
                }
            } else if (AndroidProfileConfigType.wifi.toString().equals(type)) {
                if (certName.equals(sect.getParameterValue("caCertificate")) || certName.equals(sect.getParameterValue("clientCertification"))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Alternative subject types and key sizes for the SCEP page; each call replaces both lists.
     */
    protected void initScepSelectables() {
		selectableScepAlternativeSubjectType = new ArrayList<>();
		selectableScepAlternativeSubjectType.add(new SelectItem("none", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_none")));
		selectableScepAlternativeSubjectType.add(new SelectItem("rfc822", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));
		selectableScepAlternativeSubjectType.add(new SelectItem("dns", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));
		selectableScepAlternativeSubjectType.add(new SelectItem("uri", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_uniformResourceIdentifier")));
		
		selectableScepKeySize = new ArrayList<>();
		selectableScepKeySize.add(new SelectItem("1024", "1024"));
		selectableScepKeySize.add(new SelectItem("2048", "2048"));
	}

    /**
     * Copies the SCEP section into the fields. Each parameter overwrites its field only when
     * present, so absent ones keep earlier values; the key usage booleans likewise keep their
     * values when keyUsage is missing.
     */
    protected void initScepFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initScepFromProfile()");
        
        tmpProfileSectionExtended = pse;
        
        // init fields with existing section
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
        // Reset to "none" first, then the last present name type wins in the order rfc822, dns,
        // uri: a section with both dNSName and uniformResourceIdentifier loads as "uri" with the
        // URI value.
        scepAlternativeSubjectType = "none";
        if (pse.getParameter("rfc822Name") != null) {
            scepSubjectAltName = pse.getParameterValue("rfc822Name");
            scepAlternativeSubjectType = "rfc822";
        }
        if (pse.getParameter("dNSName") != null) {
            scepSubjectAltName = pse.getParameterValue("dNSName");
            scepAlternativeSubjectType = "dns";
        }
        if (pse.getParameter("uniformResourceIdentifier") != null) {
            scepSubjectAltName = pse.getParameterValue("uniformResourceIdentifier");
            scepAlternativeSubjectType = "uri";
        }
        if (pse.getParameter("ntPrincipalName") != null) {
            scepSubjectAltNtUserName = pse.getParameterValue("ntPrincipalName");
        }
        
        // now the drop downs
        scepAlternativeSubjectTypeNone = false;
        // The "none" flag is derived from the type just set, so it matches the page state.
        if (scepAlternativeSubjectType.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
        }
        
        // Splits the stored key usage: "1" signature, "4" encryption, "5" both; any other value
        // clears both.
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
     * Fills the SCEP form for a new section: no alternative name, key size "2048", no CA chosen,
     * both key usages off, and placeholder tokens for URL, challenge and subject.
     */
    protected void initScepDefault() {
        LOGGER.debug("initScepDefault()");

        this.scepAlternativeSubjectTypeNone = true;
        this.scepAlternativeSubjectType = "none";
        this.scepCertificateAlias = null;
        this.scepKeySize = "2048";
        this.scepSubjectAltName = null;
        this.scepCaCertificate = null;
        this.scepUseDigitalSignature = false;
        this.scepUseForKeyEncryption = false;
        this.scepUrl = "%_SCEPPROXYURL_%";
        this.scepChallenge = "%_CACHALLENGE_%";
        this.scepSubject = "CN=%_DEVPROP(serial_number)_%";
    }

    /**
     * Reacts to a change of the selected alternative subject type; choosing "none"
     * clears the alternative subject name fields.
     */
    public void onSelectScepAlternativeSubjectType(ValueChangeEvent event) {
        LOGGER.info("onSelectScepAlternativeSubjectType");
        String newValue = (String) event.getNewValue();
        
        // Any value other than "none" only clears the flag; the alternative-name fields keep what
        // they hold.
        this.scepAlternativeSubjectTypeNone = false;
        if (newValue.equals("none")) {
            this.scepAlternativeSubjectTypeNone = true;
            this.scepSubjectAltName = null;
            this.scepSubjectAltNtUserName = null;
        }
    }

    ////////////////////////////////////////////////////////////
    //
    // Callbacks
    //
    ////////////////////////////////////////////////////////////
    /**
     * Saves the SCEP settings as an extended profile section.
     */
    public void onSaveScep()
    {
        LOGGER.debug("onSaveScep()");

        // A subject may be null; a non-null subject without "CN=" is rejected before anything
        // changes.
        if ( null != scepSubject )
        {
            if ( !scepSubject.contains( "CN=" ) )
            {
                Utilities.addGlobalMessageToContext( "config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN", FacesMessage.SEVERITY_ERROR );
                return;
            }
        }

        // An empty selection or the placeholder means no CA certificate; the error is shown on the
        // CA select component.
        if ( StringUtils.isEmpty( scepCaCertificate ) || scepCaCertificate.equals( " - - - " ) )
        {
            // no CA certificate selected => report error
            Utilities.addErrorToComponent( "androidProfileForm:androidProfileCaCertSelect", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR );
            return;
        }
        else
        {
            // An existing section keeps its UUID, so addOrReplaceProfileSectionExtended replaces
            // it instead of adding a second one.
            if ( tmpProfileSectionExtended != null )
            {
                // existing section => recreate from existing one
                tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "scep", "1", tmpProfileSectionExtended.getUuid(), scepCertificateAlias ) );
            }
            else
            {
                tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "scep", "1", UUID.randomUUID().toString(), scepCertificateAlias ) );
            }

            // key type == RSA
            tmpProfileSectionExtended.addParameter( "keyType", "RSA" );

            // The CA is referenced by name; the loop below adds its fingerprint when the name
            // matches a certificate section.
            tmpProfileSectionExtended.addParameter( "caAlias", scepCaCertificate );

            // Try to read the x.509 certificate, calculate the comparison hash
            // and add the hash and the certificate name to the section parameters
            try
            {
                // Only sections of type "certificate" are searched; the first with a matching name
                // gives the fingerprint. With no match, no caFingerprint or name parameter is
                // written.
                for ( ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections() )
                {
                    if ( section.getType().equals( "certificate" ) )
                    {
                        String certName = section.getParameterValue( "name" );
                        if ( scepCaCertificate.equals( certName ) )
                        {
                            // The stored value is the Base64 text of the certificate, which
                            // calculateHash decodes.
                            String certValue = section.getParameter( "value" ).getValue();

                            tmpProfileSectionExtended.addParameter( "caFingerprint", calculateHash( certValue ) );
                            tmpProfileSectionExtended.addParameter( "name", certName );
                            break;
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                // An unreadable certificate stops the save; the section being built is discarded
                // and the container stays as it was.
                LOGGER.warn( "could not read x.509 certificate", e );
                Utilities.addGlobalMessageToContext( "x509_cert_not_readable", FacesMessage.SEVERITY_ERROR );
                return;
            }

            // Each optional value is written only when set, so a null field leaves its parameter
            // out.
            if ( scepSubject != null )
            {
                tmpProfileSectionExtended.addParameter( "subject", scepSubject );
            }
            if ( scepUrl != null )
            {
                tmpProfileSectionExtended.addParameter( "url", scepUrl );
            }
            if ( scepChallenge != null )
            {
                tmpProfileSectionExtended.addParameter( "challenge", scepChallenge );
            }
            if ( scepCertificateAlias != null )
            {
                tmpProfileSectionExtended.addParameter( "alias", scepCertificateAlias );
            }
            if ( scepKeySize != null )
            {
                tmpProfileSectionExtended.addParameter( "keySize", scepKeySize );
            }

            // Only the parameter for the selected type is written; "none" writes no name but still
            // lets ntPrincipalName through below.
            if ( scepAlternativeSubjectType != null )
            {
                if ( "rfc822".equals( scepAlternativeSubjectType ) )
                {
                    tmpProfileSectionExtended.addParameter( "rfc822Name", scepSubjectAltName );
                }
                else if ( "dns".equals( scepAlternativeSubjectType ) )
                {
                    tmpProfileSectionExtended.addParameter( "dNSName", scepSubjectAltName );
                }
                else if ( "uri".equals( scepAlternativeSubjectType ) )
                {
                    tmpProfileSectionExtended.addParameter( "uniformResourceIdentifier", scepSubjectAltName );
                }

                if ( scepSubjectAltNtUserName != null )
                {
                    tmpProfileSectionExtended.addParameter( "ntPrincipalName", scepSubjectAltNtUserName );
                }
            }

            // Both usages give "5", encryption alone "4", signature alone "1", neither "0";
            // initScepFromProfile reads the same four values back.
            if ( scepUseForKeyEncryption && scepUseDigitalSignature )
            {
                tmpProfileSectionExtended.addParameter( "keyUsage", "5" );
            }
            else if ( scepUseForKeyEncryption )
            {
                tmpProfileSectionExtended.addParameter( "keyUsage", "4" );
            }
            else if ( scepUseDigitalSignature )
            {
                tmpProfileSectionExtended.addParameter( "keyUsage", "1" );
            }
            else
            {
                tmpProfileSectionExtended.addParameter( "keyUsage", "0" );
            }

            tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_appleiphone_configurationGeneral_scep" ) );
            tmpProfileSectionExtended.setDescription( scepCertificateAlias );
            tmpProfileSectionExtended.setDetails( scepUrl );

            // Replaces the section with the same UUID, or adds it when none exists.
            smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );

            // Clearing the slot lets the next new section start with a fresh UUID.
            tmpProfileSectionExtended = null;

            changeCurrentPage( "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml" );
        }
    }

    /**
     * Checks the input the chosen kiosk type needs: "0" a non-blank identifier, "1" a selected
     * app, "2" an app group. "-1" and any other type pass. Each failure adds the package_not_given
     * message.
     */
    protected boolean validateKioskMode()
    {
        boolean isValid = true;

        if ( "0".equals( kioskModeType ) && StringUtils.isBlank( kioskModeIdentifier ) )
        {
            isValid = false;
            Utilities.addGlobalMessageToContext( "package_not_given", FacesMessage.SEVERITY_ERROR );
        }
        else if ( "1".equals( kioskModeType ) && selectedApp == null )
        {
            isValid = false;
            Utilities.addGlobalMessageToContext( "package_not_given", FacesMessage.SEVERITY_ERROR );
        }
        else if ( "2".equals( kioskModeType ) && kioskModeSelectedAppGroup == null )
        {
            isValid = false;
            Utilities.addGlobalMessageToContext( "package_not_given", FacesMessage.SEVERITY_ERROR );
        }

        return isValid;
    }

    /**
     * Builds the four kiosk types and the device app list.
     */
    private void initKioskModeSelectables()
    {
        selectableKioskModeTypes = new ArrayList<>();

        selectableKioskModeTypes.add( new SelectItem( "-1", Utilities.getLocalizedMessage( "general_none" ) ) );
        selectableKioskModeTypes.add( new SelectItem( "0", Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_selectCustomApp" ) ) );
        selectableKioskModeTypes.add( new SelectItem( "1", Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_selectAppsFromList" ) ) );
        selectableKioskModeTypes.add( new SelectItem( "2", Utilities.getLocalizedMessage( "config_android_editConfiguration_appControl_appGroup" ) ) );

        // The app list is rebuilt on each initialisation, because the runtime permission dialog
        // fills the same field with approved apps.
        // Generate the list of available apps
        selectableAppsAndroid = Utilities.getListOfUniqueApps( deviceService, applicationService, null, OsPlatform.android, mapIdentifierToName, null );
    }

    /**
     * Copies kiosk parameters into the fields and derives the kiosk type. Each parameter is
     * applied only when present. The app group comes from the profile property
     * AppReputationIdAfwKioskMode, not from the section.
     */
    void initKioskModeFromProfile( final ProfileSectionExtended pse )
    {
        LOGGER.debug( "initKioskModeFromProfile()" );

        tmpProfileSectionExtended = pse;

        if ( pse.getParameter( "kioskPackage" ) != null )
        {
            kioskModeIdentifier = pse.getParameterValue( "kioskPackage" );
        }
        if ( pse.getParameter( "kioskAllowVolumeChange" ) != null )
        {
            kioskAllowVolumeChange = Boolean.parseBoolean( pse.getParameterValue( "kioskAllowVolumeChange" ) );
        }
        if ( pse.getParameter( "kioskDisableKeyguard" ) != null )
        {
            kioskDisableKeyguard = Boolean.parseBoolean( pse.getParameterValue( "kioskDisableKeyguard" ) );
        }
        if ( pse.getParameter( "kioskStayOnWhilePluggedIn" ) != null )
        {
            kioskStayOnWhilePluggedIn = Boolean.parseBoolean( pse.getParameterValue( "kioskStayOnWhilePluggedIn" ) );
        }
        if ( pse.getParameter( "kioskEnableNotifications" ) != null )
        {
            kioskEnableNotifications = Boolean.parseBoolean( pse.getParameterValue( "kioskEnableNotifications" ) );
        }

        // The property is read only when set; a missing property keeps the earlier reputation.
        final String managedObjectProperty = "AppReputationIdAfwKioskMode";
        if ( profile.getPropertyValue( managedObjectProperty ) != null )
        {
            kioskModeAppReputation = loadAppReputation( managedObjectProperty );
        }
        // The group id is set only when a reputation exists; otherwise the field keeps its
        // previous value.
        if ( kioskModeAppReputation != null )
        {
            kioskModeSelectedAppGroup = kioskModeAppReputation.getAppReputationId();
        }

        // A stored package always reads back as type "0", including one first chosen from the list
        // as type "1". Example: kioskPackage set gives "0"; no package but a group id gives "2";
        // neither gives "-1".
        if ( kioskModeIdentifier != null )
        {
            kioskModeType = "0";
        } // custom
        else if ( kioskModeSelectedAppGroup != null )
        {
            kioskModeType = "2";
        } // app group
        else
        {
            kioskModeType = "-1";
        } // none

    }

    /**
     * Resets the kiosk form to type "-1" with volume change and stay-on allowed and keyguard kept.
     * Notifications, the selected group and its reputation keep their values.
     */
    private void initKioskModeDefault()
    {
        LOGGER.debug( "initKioskModeDefault()" );

        // reset the kiosk mode settings to their defaults
        kioskModeIdentifier = null;
        kioskAllowVolumeChange = true;
        kioskDisableKeyguard = false;
        kioskStayOnWhilePluggedIn = true;
        kioskModeType = "-1";
    }

    /**
     * Validates, rebuilds the kiosk section under the same or a new UUID, and writes the package
     * or app group and the four flags.
     */
    public void onSaveKioskMode()
    {
        LOGGER.debug( "onSaveKioskMode()" );

        if ( !validateKioskMode() )
        {
            return;
        }

        // Create a 'new' extended profile section for the current profile
        if ( tmpProfileSectionExtended != null )
        {
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "kioskmode", "1", tmpProfileSectionExtended.getUuid(), "Kiosk mode Configuration" ) );
        }
        else
        {
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "kioskmode", "1", UUID.randomUUID().toString(), "Kiosk mode Configuration" ) );
        }

        final String managedObjectProperty = "AppReputationIdAfwKioskMode";
        // The property is removed first; only an app-group save with a non-empty group sets it
        // again, so other types leave no stale group id.
        profile.removeProperty( managedObjectProperty );

        // Add the kiosk mode configuration data to the 'new' extended profile section
        if ( "0".equals( kioskModeType ) )
        {
            // The custom identifier is trimmed for storage and description; validation has already
            // ensured it is not blank.
            tmpProfileSectionExtended.addParameter( "kioskPackage", kioskModeIdentifier.trim() );
        }
        else if ( "1".equals( kioskModeType ) )
        {
            // For a list selection the SelectItem value becomes the package; String.valueOf turns
            // it into text.
            tmpProfileSectionExtended.addParameter( "kioskPackage", String.valueOf( selectedApp.getValue() ) );
        }
        else if ( "2".equals( kioskModeType ) )
        {
            kioskModeAppReputation = loadAppReputation( kioskModeSelectedAppGroup );
            final AppReputationListJson appRepListJson = loadAppReputationListJson( kioskModeAppReputation );

            // An empty or missing group writes neither the property nor the kioskAppGroup list,
            // yet the section is still saved.
            if ( appRepListJson != null && !appRepListJson.getApps().isEmpty() )
            {
                profile.setProperty( managedObjectProperty, kioskModeSelectedAppGroup.toString() );

                try
                {
                    // The group's apps are written under the kioskAppGroup parameter; a failure
                    // aborts the save before the section reaches the container.
                    AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(
                        appRepListJson,
                        tmpProfileSectionExtended,
                        "kioskAppGroup" );
                }
                catch ( final Exception e )
                {
                    LOGGER.error( "could not write app groups for kiosk mode to json", e );
                    Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
                    return;
                }
            }
        }
        // These flags are written for every kiosk type, including "-1".
        tmpProfileSectionExtended.addParameter( "kioskAllowVolumeChange", String.valueOf( kioskAllowVolumeChange ) );
        tmpProfileSectionExtended.addParameter( "kioskDisableKeyguard", String.valueOf( kioskDisableKeyguard ) );
        tmpProfileSectionExtended.addParameter( "kioskStayOnWhilePluggedIn", String.valueOf( kioskStayOnWhilePluggedIn ) );
        tmpProfileSectionExtended.addParameter( "kioskEnableNotifications", String.valueOf( kioskEnableNotifications ) );

        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalKioskMode" ) );

        // Only types "0" and "1" set a description; types "2" and "-1" leave it unset.
        if ( "0".equals( kioskModeType ) )
        {
            tmpProfileSectionExtended.setDescription( kioskModeIdentifier.trim() );
        }
        else if ( "1".equals( kioskModeType ) )
        {
            tmpProfileSectionExtended.setDescription( String.valueOf( selectedApp.getValue() ) );
        }

        // Add the new extended profile section by replacing the currently edited extended profile section
        smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );

        kioskModeConfigured = true;
        changeCurrentPage( "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml" );
    }

    /**
     * Decodes the Base64 text, parses it as an X.509 certificate and returns the SHA-256 of its
     * DER encoding as 64 lower-case hex characters. Any failure inside is wrapped in a
     * CertificateException.
     */
    protected String calculateHash( final String certValue ) throws CertificateException
    {
        final byte[] decodedValue = Base64.decodeBase64( certValue );
        try ( final InputStream in = new ByteArrayInputStream( decodedValue ) )
        {
            final CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
            final X509Certificate cert = (X509Certificate) cf.generateCertificate( in );
            final byte[] result = DigestUtils.sha256( cert.getEncoded() );
            final StringBuilder sb = new StringBuilder();
            for ( int i = 0; i < result.length; i++ )
            {
                // Adding 0x100 forces three hex digits and substring(1) drops the first, giving
                // two digits per byte: 0x0a becomes 10 + 256 = 266, hex "10a", then "0a".
                sb.append( Integer.toString( ( result[i] & 0xff ) + 0x100, 16 ).substring( 1 ) );
            }
            return sb.toString();

        }
        catch ( final Exception e )
        {
            throw new CertificateException( "could not calculate certificate hash", e );
        }
    }

    /**
     * Builds every choice list of the password page; each call replaces the earlier lists.
     */
    protected void initCodeSelectables()
    {

        LOGGER.debug( "initCodeSelectables()" );

        // Initialize code type selectables
        selectablePasswordType = new ArrayList<>();
        // Shown order is any, alphabetic, PIN, alphanumeric, complex, which is not the numeric
        // order of the values.
        selectablePasswordType.add( new SelectItem( "2", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typeAny" ) ) );
        selectablePasswordType.add( new SelectItem( "3", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typeAlphabetic" ) ) );
        selectablePasswordType.add( new SelectItem( "1", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typePin" ) ) );
        selectablePasswordType.add( new SelectItem( "0", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typeAlphanumeric" ) ) );
        selectablePasswordType.add( new SelectItem( "4", Utilities.getLocalizedMessage( "config_android_editConfiguration_code_typeComplex" ) ) );

        // initialize code policy selectables
        selectablePasswordPolicyMinLength = new ArrayList<>();
        // Inclusive bounds: 4 to 16 gives thirteen entries.
        for ( int i = 4; i <= 16; i++ )
        {
            selectablePasswordPolicyMinLength.add( new SelectItem( String.valueOf( i ), String.valueOf( i ) ) );
        }

        selectablePasswordPolicyMaxInactivitiy = new ArrayList<>();
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "15", Utilities.getLocalizedMessage( "general_interval_15seconds" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "30", Utilities.getLocalizedMessage( "general_interval_30seconds" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "60", Utilities.getLocalizedMessage( "general_interval_1minute" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "120", Utilities.getLocalizedMessage( "general_interval_2minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "180", Utilities.getLocalizedMessage( "general_interval_3minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "240", Utilities.getLocalizedMessage( "general_interval_4minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "300", Utilities.getLocalizedMessage( "general_interval_5minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "600", Utilities.getLocalizedMessage( "general_interval_10minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "900", Utilities.getLocalizedMessage( "general_interval_15minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "1800", Utilities.getLocalizedMessage( "general_interval_30minutes" ) ) );
        selectablePasswordPolicyMaxInactivitiy.add( new SelectItem( "3600", Utilities.getLocalizedMessage( "general_interval_1hour" ) ) );

        selectablePasswordPolicyMaxFailedAttempts = new ArrayList<>();
        // 4 to 10 inclusive gives seven entries.
        for ( int i = 4; i <= 10; i++ )
        {
            selectablePasswordPolicyMaxFailedAttempts.add( new SelectItem( String.valueOf( i ), String.valueOf( i ) ) );
        }

        selectablePasswordPolicyMinLetters = new ArrayList<>();
        selectablePasswordPolicyMinHistoryLength = new ArrayList<>();
        for ( int i = 1; i <= 10; i++ )
        {
            selectablePasswordPolicyMinLetters.add( new SelectItem( String.valueOf( i ), String.valueOf( i ) ) );
            selectablePasswordPolicyMinHistoryLength.add( new SelectItem( String.valueOf( i ), String.valueOf( i ) ) );
        }

        selectablePasswordPolicyMinLowerCase = new ArrayList<>();
        selectablePasswordPolicyMinUpperCase = new ArrayList<>();
        selectablePasswordPolicyMinUpperCase.add( new SelectItem( "0", "--" ) );

        selectablePasswordPolicyMinNonLetter = new ArrayList<>();
        selectablePasswordPolicyMinNonLetter.add( new SelectItem( "0", "--" ) );

        selectablePasswordPolicyMinNumeric = new ArrayList<>();
        selectablePasswordPolicyMinSymbol = new ArrayList<>();
        // One SelectItem per number is shared by all five lists, so those lists hold the same
        // objects.
        for ( int i = 1; i <= 5; i++ )
        {
            final String val = String.valueOf( i );
            final SelectItem item = new SelectItem( val, val );

            selectablePasswordPolicyMinLowerCase.add( item );
            selectablePasswordPolicyMinUpperCase.add( item );
            selectablePasswordPolicyMinNonLetter.add( item );
            selectablePasswordPolicyMinNumeric.add( item );
            selectablePasswordPolicyMinSymbol.add( item );
        }
    }

    /**
     * Copies the password section into the fields. Each parameter is applied only when present,
     * and the show flags are set for types other than "2" but never cleared here, so callers reset
     * first when needed.
     */
    protected void initCodeFromProfile(final ProfileSectionExtended pse) {
        LOGGER.debug("initCodeFromProfile()");
        // save this section for later - do changes only after save button has pressed
        tmpProfileSectionExtended = pse;

        if (pse.getParameter("complexity") != null) {
            passwordType = pse.getParameterValue("complexity");
            // "4" shows both the length and complexity fields, "2" neither, and any other type
            // only the length fields.
            if ("4".equals(passwordType)) {
                showCodeLength = true;
                showCodeComplex = true;
            } else if (!"2".equals(passwordType)) {
                showCodeLength = true;
            }
        }

        if (pse.getParameter("expirationTimeout") != null) {
            passwordPolicyExpirationTimeInDay = pse
                    .getParameterValue("expirationTimeout");
        }

        if (pse.getParameter("historyLength") != null) {
            passwordPolicyMinHistoryLength = pse
                    .getParameterValue("historyLength");
        }

        if (pse.getParameter("maximumTimeToLock") != null) {
            passwordPolicyMaxInactivity = pse
                    .getParameterValue("maximumTimeToLock");
        }

        if (pse.getParameter("minimumLength") != null) {
            passwordPolicyMinLength = pse.getParameterValue("minimumLength");
        }

        if (pse.getParameter("minimumLetters") != null) {
            passwordPolicyMinLetters = pse
                    .getParameterValue("minimumLetters");
        }

        if (pse.getParameter("minimumLowerCase") != null) {
            passwordPolicyMinLowerCase = pse
                    .getParameterValue("minimumLowerCase");
        }

        if (pse.getParameter("minimumNonLetter") != null) {
            passwordPolicyMinNonLetter = pse
                    .getParameterValue("minimumNonLetter");
        }

        if (pse.getParameter("minimumNumeric") != null) {
            passwordPolicyMinNumeric = pse.getParameterValue("minimumNumeric");
        }

        if (pse.getParameter("minimumSymbols") != null) {
            passwordPolicyMinSymbol = pse.getParameterValue("minimumSymbols");
        }

        if (pse.getParameter("minimumUpperCase") != null) {
            passwordPolicyMinUpperCase = pse
                    .getParameterValue("minimumUpperCase");
        }

        if (pse.getParameter("deviceWipeThreshold") != null) {
            passwordPolicyMaxFailedAttempts = pse
                    .getParameterValue("deviceWipeThreshold");
        }
    }

    /**
     * Resets the password form to type "2" with nothing shown and every policy value null.
     * onSaveCode also calls it for type "2", so no stale values reach the details text.
     */
    protected void initCodeDefault() {
        LOGGER.debug("initCodeDefault()");
        passwordType = "2";
        showCodeLength = false;
        showCodeComplex = false;

        // set all values to null and prevent later save in update section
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
     * Builds the password section from the fields. Type "2" writes only the complexity and resets
     * the fields; other types also write each non-null policy value. The section keeps its UUID
     * when one was being edited.
     */
    public void onSaveCode() {
        LOGGER.debug("onSaveCode()");
        String sectionName = "passwordPolicy";
        String displayTitle = "SMC Password Policy";
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(sectionName, "1", tmpProfileSectionExtended.getUuid(), displayTitle));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(sectionName, "1", UUID.randomUUID().toString(), displayTitle));
        }

        // Complexity is written for every type, so a type "2" section stores just this one
        // parameter.
        tmpProfileSectionExtended.addParameter("complexity", passwordType);
        if (!"2".equals(passwordType)) {
            if (passwordPolicyExpirationTimeInDay != null) {
                tmpProfileSectionExtended.addParameter("expirationTimeout",
                        passwordPolicyExpirationTimeInDay);
            }
            if (passwordPolicyMinHistoryLength != null) {
                tmpProfileSectionExtended.addParameter("historyLength",
                        passwordPolicyMinHistoryLength);
            }
            if (passwordPolicyMaxInactivity != null) {
                tmpProfileSectionExtended.addParameter("maximumTimeToLock",
                        passwordPolicyMaxInactivity);
            }
            if (passwordPolicyMinLength != null) {
                tmpProfileSectionExtended.addParameter("minimumLength",
                        passwordPolicyMinLength);
            }
            if (passwordPolicyMinLetters != null) {
                tmpProfileSectionExtended.addParameter("minimumLetters",
                        passwordPolicyMinLetters);
            }
            if (passwordPolicyMinLowerCase != null) {
                tmpProfileSectionExtended.addParameter("minimumLowerCase",
                        passwordPolicyMinLowerCase);
            }
            if (passwordPolicyMinNonLetter != null) {
                tmpProfileSectionExtended.addParameter("minimumNonLetter",
                        passwordPolicyMinNonLetter);
            }
            if (passwordPolicyMinNumeric != null) {
                tmpProfileSectionExtended.addParameter("minimumNumeric",
                        passwordPolicyMinNumeric);
            }
            if (passwordPolicyMinSymbol != null) {
                tmpProfileSectionExtended.addParameter("minimumSymbols",
                        passwordPolicyMinSymbol);
            }
            if (passwordPolicyMinUpperCase != null) {
                tmpProfileSectionExtended.addParameter("minimumUpperCase",
                        passwordPolicyMinUpperCase);
            }
            if (passwordPolicyMaxFailedAttempts != null) {
                tmpProfileSectionExtended.addParameter("deviceWipeThreshold",
                        passwordPolicyMaxFailedAttempts);
            }
        } else {
            // password type "2" - so reset all other values
            initCodeDefault();
        }

        tmpProfileSectionExtended.setSectionName(
                Utilities.getLocalizedMessage("config_android_editConfiguration_generalCode"));
        // Details join the type label, then ", " with the minimum length when set, then ", " with
        // the failed-attempts limit when a length is set and the limit is neither null nor "0".
        tmpProfileSectionExtended.setDetails(
                Utilities.getLocalizedMessage("config_android_editConfiguration_code_type") + " " +
                        getPasswordDetailType(passwordType) +
                        (passwordPolicyMinLength != null ? "," +
                                              " " + Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_code_minimumPasscodeLength") + " " +
                                              passwordPolicyMinLength : "")
                        + (passwordPolicyMinLength != null && passwordPolicyMaxFailedAttempts != null
                        && !"0".equals(passwordPolicyMaxFailedAttempts) ? "," +
                                                                          " " + Utilities
                    .getLocalizedMessage(
                            "config_android_editConfiguration_code_passwordPolicyMaxFailedAttempts") + " " +
                                                                          passwordPolicyMaxFailedAttempts : ""));

        // The edit slot is cleared after the section is stored, so the next new section gets a
        // fresh UUID.
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        codeConfigured = true;
        tmpProfileSectionExtended = null;

        /* go back to 'show profile' page */
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Recomputes the show flags from the selected type with the same rule as initCodeFromProfile.
     * Returning null keeps JSF on the current view.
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
     * Copies the restrictions section into the fields, negating all disallow and ensure values
     * except allowManagingGoogleAccounts and enableSystemApps. Each parameter is applied only when
     * present. Then the permitted accessibility selection is derived from the profile property and
     * the section.
     */
    protected void initRestrictionsFromProfile(final ProfileSectionExtended pse) {
        LOGGER.debug("initRestrictionsFromProfile()");
        // NOTE: most restriction values are stored negated in the profile
        if (pse.getParameter("disallowAppsControl")
                != null) {
            // Example: a stored "true" makes the field false, and a stored "false" makes it true.
            restrictionsDisallowAppsControl = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowAppsControl"));
        }

        if (pse.getParameter("disallowConfigBluetooth") != null) {
            restrictionsDisallowConfigBluetooth = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigBluetooth"));
        }

        if (pse.getParameter("disallowConfigCellBroadcasts") != null) {
            restrictionsDisallowConfigCellBroadcasts = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigCellBroadcasts"));
        }

        if (pse.getParameter("disallowConfigCredentials") != null) {
            restrictionsDisallowConfigCredentials = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigCredentials"));
        }

        if (pse.getParameter("disallowConfigMobileNetworks") != null) {
            restrictionsDisallowConfigMobileNetworks = !Boolean.parseBoolean(
                    pse.getParameterValue("disallowConfigMobileNetworks"));
        }

        if (pse.getParameter("disallowConfigTethering") != null) {
            restrictionsDisallowConfigTethering = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigTethering"));
        }

        if (pse.getParameter("disallowConfigVpn") != null) {
            restrictionsDisallowConfigVpn = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigVpn"));
        }

        if (pse.getParameter("disallowConfigWifi") != null) {
            restrictionsDisallowConfigWifi = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowConfigWifi"));
        }

        if (pse.getParameter("disallowDataRoaming") != null) {
            restrictionsDisallowDataRoaming = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowDataRoaming"));
        }

        if (pse.getParameter("disallowDebugging")
                != null) {
            restrictionsDisallowDebugging = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowDebugging"));
        }

        if (pse.getParameter("disallowFactoryReset") != null) {
            restrictionsDisallowFactoryReset = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowFactoryReset"));
        }

        if (pse.getParameter("disallowInstallUnknownSources") != null) {
            restrictionsDisallowInstallUnknownSources = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowInstallUnknownSources"));
        }

        if (pse.getParameter("disallowModifyAccounts")
                != null) {
            restrictionsDisallowModifyAccounts = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowModifyAccounts"));
        }

        if (pse.getParameter("allowManagingGoogleAccounts")
                != null) {
            restrictionsAllowModifyGoogleAccounts = Boolean.parseBoolean(pse.getParameterValue(
                    "allowManagingGoogleAccounts"));
        }

        if (pse.getParameter("disallowPhysicalMedia") != null) {
            restrictionsDisallowPhysicalMedia = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowPhysicalMedia"));
        }

        if (pse.getParameter("disallowNetworkReset") != null) {
            restrictionsDisallowNetworkReset = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowNetworkReset"));
        }

        if (pse.getParameter("disallowOutgoingBeam") != null) {
            restrictionsDisallowOutgoingBeam = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowOutgoingBeam"));
        }

        if (pse.getParameter("disallowOutgoingCalls") != null) {
            restrictionsDisallowOutgoingCalls = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowOutgoingCalls"));
        }

        if (pse.getParameter("disallowSafeBoot") != null) {
            restrictionsDisallowSafeBoot = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowSafeBoot"));
        }

        if (pse.getParameter("disallowSetUserIcon") != null) {
            restrictionsDisallowSetUserIcon = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowSetUserIcon"));
        }

        if (pse.getParameter("disallowSetWallpaper") != null) {
            restrictionsDisallowSetWallpaper = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowSetWallpaper"));
        }

        if (pse.getParameter("disallowShareLocation") != null) {
            restrictionsDisallowShareLocation = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowShareLocation"));
        }

        if (pse.getParameter("disallowSms") != null) {
            restrictionsDisallowSms = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowSms"));
        }

        if (pse.getParameter("disallowUninstallApps") != null) {
            restrictionsDisallowUninstallApps = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUninstallApps"));
        }

        if (pse.getParameter("disallowUnmuteMicrophone") != null) {
            restrictionsDisallowUnmuteMicrophone = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUnmuteMicrophone"));
        }

        if (pse.getParameter("ensureVerifyApps") != null) {
            restrictionsEnsureVerifyApps = !Boolean.parseBoolean(pse.getParameterValue(
                    "ensureVerifyApps"));
        }

        if (pse.getParameter("setAutoTimeRequired") != null) {
            restrictionsSetAutoTimeRequired = !Boolean.parseBoolean(pse.getParameterValue(
                    "setAutoTimeRequired"));
        }

        if (pse.getParameter("disallowCamera")
                != null) {
            restrictionsDisallowCamera = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowCamera"));
        }

        if (pse.getParameter("disallowFingerprintLockscreen") != null) {
            restrictionsDisallowFingerprintLockscreen = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowFingerprintLockscreen"));
        }

        if (pse.getParameter("disallowTrustAgentsLockscreen") != null) {
            restrictionsDisallowTrustAgentsLockscreen = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowTrustAgentsLockscreen"));
        }

        if (pse.getParameter("disallowUnredactedNotifications") != null) {
            restrictionsDisallowUnredactedNotifications = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUnredactedNotifications"));
        }

        if (pse.getParameter("disallowScreenCapture") != null) {
            restrictionsDisallowScreenCapture = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowScreenCapture"));
        }

        if (pse.getParameter("setStorageEncryption") != null) {
            restrictionsSetStorageEncryption = !Boolean.parseBoolean(pse.getParameterValue(
                    "setStorageEncryption"));
        }

        if (pse.getParameter("disallowUsbFileTransfer") != null) {
            restrictionsDisallowUsbFileTransfer = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUsbFileTransfer"));
        }

        if (pse.getParameter("disallowUsbMassStorage") != null) {
            restrictionsDisallowUsbMassStorage = !Boolean.parseBoolean(pse.getParameterValue(
                    "disallowUsbMassStorage"));
        }

        if (pse.getParameter("enableSystemApps") != null) {
            restrictionsEnableSystemApps = Boolean.parseBoolean(pse.getParameterValue(
                    "enableSystemApps"));
        }

        if (pse.getParameter("systemUpdatePolicy") != null) {
            restrictionsSystemUpdatePolicySelected = pse
                    .getParameterValue("systemUpdatePolicy");
        }

        if (pse.getParameter("systemUpdatePolicyStart") != null) {
            restrictionsSystemUpdatePolicyStart = pse
                    .getParameterValue("systemUpdatePolicyStart");
        }

        if (pse.getParameter("systemUpdatePolicyEnd") != null) {
            restrictionsSystemUpdatePolicyEnd = pse
                    .getParameterValue("systemUpdatePolicyEnd");
        }

        if (pse.getParameter("supportMessageShort") != null) {
            restrictionsSupportMessageShort = pse
                    .getParameterValue("supportMessageShort");
        }

        if (pse.getParameter("supportMessageLong") != null) {
            restrictionsSupportMessageLong = pse
                    .getParameterValue("supportMessageLong");
        }

        // load the permitted accessibility services
        final String permittedAccessibilityServicesProperty = "AppReputationIdAfwPermittedAccessibilityServices";
        // A stored reputation gives its id as the selection. Otherwise a
        // setPermittedAccessibilityServices parameter without a property means -1, and no
        // parameter means null.
        if (profile.getPropertyValue(permittedAccessibilityServicesProperty) != null) {
            restrictionsPermittedAccessibilityServicesListAppReputation = loadAppReputation(
                permittedAccessibilityServicesProperty);
        }
        if (restrictionsPermittedAccessibilityServicesListAppReputation != null) {
            restrictionsPermittedAccessibilityServicesSelected = restrictionsPermittedAccessibilityServicesListAppReputation
                    .getAppReputationId();
        } else if (pse.getParameter("setPermittedAccessibilityServices") != null) {
            restrictionsPermittedAccessibilityServicesSelected = -1L;
        } else {
            restrictionsPermittedAccessibilityServicesSelected = null;
        }
    }

    /**
     * Builds the four update policies and the twenty-five window bounds; each call replaces both
     * lists.
     */
    protected void initRestrictionsSelectables() {

        LOGGER.debug("initRestrictionsSelectables()");

        // setup system update policies
        selectableSystemUpdatePolicies = new ArrayList<>(4);

        selectableSystemUpdatePolicies.add(new SelectItem(0,
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_systemUpdatePolicy_none")));

        selectableSystemUpdatePolicies.add(new SelectItem(1,
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_systemUpdatePolicy_automatic")));

        selectableSystemUpdatePolicies.add(new SelectItem(2,
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_systemUpdatePolicy_windowed")));

        selectableSystemUpdatePolicies.add(new SelectItem(3,
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_systemUpdatePolicy_postPone")));

        // setup windows for automatic updates, values in minutes of the day
        selectableSystemUpdatePoliciesStartAndEnd = new ArrayList<>(25);

        // Labels of the select items not internationalized
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(0, "0:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(60, "1:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(120, "2:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(180, "3:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(240, "4:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(300, "5:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(360, "6:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(420, "7:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(480, "8:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(540, "9:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(600, "10:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(660, "11:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(720, "12:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(780, "13:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(840, "14:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(900, "15:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(960, "16:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1020, "17:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1080, "18:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1140, "19:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1200, "20:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1260, "21:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1320, "22:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1380, "23:00"));
        selectableSystemUpdatePoliciesStartAndEnd.add(new SelectItem(1439, "23:59"));
    }

    /**
     * Rebuilds the restrictions section from the fields, negating the same flags the loader
     * negates, then adds the update policy, support messages and permitted accessibility services.
     * The section keeps its UUID when one was being edited.
     */
    public void onSaveRestrictions() {

        LOGGER.debug("onSaveRestrictions()");

        final String sectionIdentifier = "afw_do";

        final String sectionName = "SMC Restriction";

        // create section and make sure we reuse the id of the old restrictions section if necessary
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(sectionIdentifier, "1", tmpProfileSectionExtended.getUuid(), sectionName));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(sectionIdentifier, "1", UUID.randomUUID().toString(), sectionName));
        }

        // add restrictions
        tmpProfileSectionExtended.addParameter("disallowAppsControl", String.valueOf(!restrictionsDisallowAppsControl));
        // Each inverse field is negated back; saving right after loading writes the same text that
        // was read.
        tmpProfileSectionExtended.addParameter("disallowConfigBluetooth", String.valueOf(!restrictionsDisallowConfigBluetooth));
        tmpProfileSectionExtended.addParameter("disallowConfigCellBroadcasts", String.valueOf(!restrictionsDisallowConfigCellBroadcasts));
        tmpProfileSectionExtended.addParameter("disallowConfigCredentials", String.valueOf(!restrictionsDisallowConfigCredentials));
        tmpProfileSectionExtended.addParameter("disallowConfigMobileNetworks", String.valueOf(!restrictionsDisallowConfigMobileNetworks));
        tmpProfileSectionExtended.addParameter("disallowConfigTethering", String.valueOf(!restrictionsDisallowConfigTethering));
        tmpProfileSectionExtended.addParameter("disallowConfigVpn", String.valueOf(!restrictionsDisallowConfigVpn));
        tmpProfileSectionExtended.addParameter("disallowConfigWifi", String.valueOf(!restrictionsDisallowConfigWifi));
        tmpProfileSectionExtended.addParameter("disallowDataRoaming", String.valueOf(!restrictionsDisallowDataRoaming));
        tmpProfileSectionExtended.addParameter("disallowDebugging", String.valueOf(!restrictionsDisallowDebugging));
        tmpProfileSectionExtended.addParameter("disallowFactoryReset", String.valueOf(!restrictionsDisallowFactoryReset));
        tmpProfileSectionExtended.addParameter("disallowInstallUnknownSources", String.valueOf(!restrictionsDisallowInstallUnknownSources));
        tmpProfileSectionExtended.addParameter("disallowModifyAccounts", String.valueOf(!restrictionsDisallowModifyAccounts));
        // Written as-is, matching the positive sense used by the loader.
        tmpProfileSectionExtended.addParameter("allowManagingGoogleAccounts", String.valueOf(restrictionsAllowModifyGoogleAccounts));
        tmpProfileSectionExtended.addParameter("disallowPhysicalMedia", String.valueOf(!restrictionsDisallowPhysicalMedia));
        tmpProfileSectionExtended.addParameter("disallowNetworkReset", String.valueOf(!restrictionsDisallowNetworkReset));
        tmpProfileSectionExtended.addParameter("disallowOutgoingBeam", String.valueOf(!restrictionsDisallowOutgoingBeam));
        tmpProfileSectionExtended.addParameter("disallowOutgoingCalls", String.valueOf(!restrictionsDisallowOutgoingCalls));
        tmpProfileSectionExtended.addParameter("disallowSafeBoot", String.valueOf(!restrictionsDisallowSafeBoot));
        tmpProfileSectionExtended.addParameter("disallowSetUserIcon", String.valueOf(!restrictionsDisallowSetUserIcon));
        tmpProfileSectionExtended.addParameter("disallowSetWallpaper", String.valueOf(!restrictionsDisallowSetWallpaper));
        tmpProfileSectionExtended.addParameter("disallowShareLocation", String.valueOf(!restrictionsDisallowShareLocation));
        tmpProfileSectionExtended.addParameter("disallowSms", String.valueOf(!restrictionsDisallowSms));
        tmpProfileSectionExtended.addParameter("disallowUninstallApps", String.valueOf(!restrictionsDisallowUninstallApps));
        tmpProfileSectionExtended.addParameter("disallowUnmuteMicrophone", String.valueOf(!restrictionsDisallowUnmuteMicrophone));
        tmpProfileSectionExtended.addParameter("ensureVerifyApps", String.valueOf(!restrictionsEnsureVerifyApps));
        tmpProfileSectionExtended.addParameter("setAutoTimeRequired", String.valueOf(!restrictionsSetAutoTimeRequired));
        tmpProfileSectionExtended.addParameter("disallowCamera", String.valueOf(!restrictionsDisallowCamera));
        tmpProfileSectionExtended.addParameter("disallowFingerprintLockscreen", String.valueOf(!restrictionsDisallowFingerprintLockscreen));
        tmpProfileSectionExtended.addParameter("disallowTrustAgentsLockscreen", String.valueOf(!restrictionsDisallowTrustAgentsLockscreen));
        tmpProfileSectionExtended.addParameter("disallowUnredactedNotifications", String.valueOf(!restrictionsDisallowUnredactedNotifications));
        tmpProfileSectionExtended.addParameter("disallowScreenCapture", String.valueOf(!restrictionsDisallowScreenCapture));
        tmpProfileSectionExtended.addParameter("setStorageEncryption", String.valueOf(!restrictionsSetStorageEncryption));
        tmpProfileSectionExtended.addParameter("disallowUsbFileTransfer", String.valueOf(!restrictionsDisallowUsbFileTransfer));
        tmpProfileSectionExtended.addParameter("disallowUsbMassStorage", String.valueOf(!restrictionsDisallowUsbMassStorage));
        tmpProfileSectionExtended.addParameter("enableSystemApps", String.valueOf(restrictionsEnableSystemApps));

        // now write option system update policy as parameter of the profile
        tmpProfileSectionExtended.addParameter("systemUpdatePolicy", String.valueOf(this.restrictionsSystemUpdatePolicySelected));

        // in windowed mode, we must write two additional parameters
        if (this.restrictionsSystemUpdatePolicySelected.equals(String.valueOf(2))) {

            // The window is written only for policy "2"; for other policies start and end are not
            // stored.
            tmpProfileSectionExtended.addParameter("systemUpdatePolicyStart", String.valueOf(this.restrictionsSystemUpdatePolicyStart));
            tmpProfileSectionExtended.addParameter("systemUpdatePolicyEnd", String.valueOf(this.restrictionsSystemUpdatePolicyEnd));

        }

        // write short and long support messages
        tmpProfileSectionExtended.addParameter("supportMessageShort", String.valueOf(this.restrictionsSupportMessageShort));
        // Both messages are written for every policy.
        tmpProfileSectionExtended.addParameter("supportMessageLong", String.valueOf(this.restrictionsSupportMessageLong));

        final String managedObjectProperty = "AppReputationIdAfwPermittedAccessibilityServices";

        // The property is cleared first and set again only when a non-empty app group is written
        // below.
        this.profile.removeProperty(managedObjectProperty);

        if (this.restrictionsPermittedAccessibilityServicesSelected != null &&
                this.restrictionsPermittedAccessibilityServicesSelected.longValue() == -1) {

            // just write empty array if no accessibility services allowed
            final AppList appList = new AppList("setPermittedAccessibilityServices", "0");

            // -1 writes an empty app list with count "0". On reload there is no property, but the
            // parameter exists, so the selection returns as -1.
            tmpProfileSectionExtended.addParameter(appList);

        } else if (this.restrictionsPermittedAccessibilityServicesSelected != null) {

            // now we need to load list of app an reputation and write as AppDescription sub records
            this.restrictionsPermittedAccessibilityServicesListAppReputation = loadAppReputation(this.restrictionsPermittedAccessibilityServicesSelected);
            // Any other id is loaded as a reputation and its app list.
            final AppReputationListJson appRepListJson = loadAppReputationListJson(restrictionsPermittedAccessibilityServicesListAppReputation);

            // An empty or missing group writes neither property nor list, so on reload the
            // selection comes back as null.
            if (appRepListJson != null && !appRepListJson.getApps().isEmpty()) {

                this.profile.setProperty(managedObjectProperty, this.restrictionsPermittedAccessibilityServicesSelected.toString());

                try {
                    // A failure to write the apps aborts the save before the section reaches the
                    // container.
                    AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(
                            appRepListJson, tmpProfileSectionExtended, "setPermittedAccessibilityServices");
                } catch (Exception e) {
                    LOGGER.error("could not write permittedAccessibility to json", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    return;
                }

            }

        }

        tmpProfileSectionExtended.setSectionName(
                Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));

        // add extra details
        tmpProfileSectionExtended.setDetails(countRestrictions() + " " +
                Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));

        // The section replaces the one with the same UUID; restrictions stay configured.
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        this.restrictionsConfigured = true;

        this.tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Counts active restrictions by reflection over the boolean fields whose names start with
     * "restrictions", excluding restrictionsConfigured. Inverse flags count when false and
     * enableSystemApps counts when true. Renaming or retyping such a field changes the result.
     */
    protected int countRestrictions() {

        int countRestrictions = 0;

        // getDeclaredFields on the runtime class lists that class's own fields.
        final Field[] fields = this.getClass().getDeclaredFields();

        for (Field field : fields) {
            if (field.getName().startsWith("restrictions") && !field.getName().startsWith("restrictionsConfigured")) {
                // Only primitive boolean fields count; the String, Long and AppReputation fields
                // with the same prefix are skipped.
                if ("boolean".equals(field.getType().getSimpleName())) {
                    try {

                        //special handling of systemApp restriction, as this restriction semantics are inverted
                        if (field.getName().startsWith("restrictionsEnableSystemApps")) {
                            // System apps is the one positive flag that counts when true;
                            // restrictionsAllowModifyGoogleAccounts goes through the other branch
                            // and counts when false.
                            if (field.getBoolean(this)) {
                                countRestrictions++;
                            }
                        } else {
                            if (!field.getBoolean(this)) {
                                countRestrictions++;
                            }
                        }
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        // A reflection failure adds an error message but keeps counting the
                        // remaining fields.
                        LOGGER.error("could not count restrictions", e);
                        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    }
                }
            }
        }

        return countRestrictions;

    }

    /**
     * Builds the six complexity levels, "0" to "5", and the five grace periods.
     */
    protected void initAppProtectionSelectables() {
        LOGGER.debug("initAppProtectionSelectables()");
        selectableAppProtectionPwdComplexity = new ArrayList<>();
        selectableAppProtectionPwdComplexity.add(new SelectItem("0",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexityNone")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("1",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity4DigitPin")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("2",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6DigitPin")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("3",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("4",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));
        selectableAppProtectionPwdComplexity.add(new SelectItem("5",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));

        selectableAppProtectionMaxGracePeriod = new ArrayList<>();
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("1", "1"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("2", "2"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("5", "5"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("10", "10"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("15", "15"));
    }

    /**
     * Copies the App Protection section into the fields and stores it in the edit slot. The
     * reputation is loaded from the profile property only when the section has an appList
     * parameter with descriptions.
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

        final String appReputationManagedObjectPropertyKey = "AppReputationIdForAppProtection";
        // The appList parameter is cast to AppList, so it must have been stored as one.
        if (tmpProfileSectionExtended.getParameter("appList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("appList")).getAppDescriptions() != null) {
            if (profile.getPropertyValue(appReputationManagedObjectPropertyKey) != null) {
                appProtectionAppReputation = loadAppReputation(appReputationManagedObjectPropertyKey);

                if (appProtectionAppReputation != null) {
                    appProtectionAppReputationSelected = appProtectionAppReputation.getAppReputationId();
                }
            }
        }

        if (tmpProfileSectionExtended.getParameter("allowFingerPrint") != null) {
            // Boolean.valueOf gives true only for "true", case ignored.
            appProtectionAllowFingerprint = Boolean.valueOf(
                    tmpProfileSectionExtended.getParameterValue("allowFingerPrint"));
        }
    }

    /**
     * Stores the section in the edit slot and loads the reputation from
     * AppReputationIdForAppControl when the section has a blockList with descriptions.
     */
    protected void initAppControlFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppControlFromProfile()");

        tmpProfileSectionExtended = pse;

        final String appReputationManagedObjectPropertyKey = "AppReputationIdForAppControl";
        if (tmpProfileSectionExtended.getParameter("blockList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("blockList")).getAppDescriptions() != null) {
            if (profile.getPropertyValue(appReputationManagedObjectPropertyKey) != null) {
                appControlAppReputation = loadAppReputation(appReputationManagedObjectPropertyKey);

                if (appControlAppReputation != null) {
                    appControlAppReputationSelected = appControlAppReputation.getAppReputationId();
                }
            }
        }

    }

    /**
     * Resets the App Protection form to grace period "5", no complexity or group, fingerprint
     * allowed, and sets sectionType.
     */
    protected void initAppProtectionDefault() {
        LOGGER.debug("initAppProtectionDefault()");

        appProtectionMaxGracePeriod = "5";
        appProtectionPwdComplexity = null;
        appProtectionAppReputation = null;
        appProtectionAppReputationSelected = null;
        appProtectionAllowFingerprint = true;

        sectionType = "appProtection";
    }

    /**
     * Clears the App Control group and sets sectionType; there are no other App Control fields to
     * reset.
     */
    protected void initAppControlDefault() {
        LOGGER.debug("initAppControlDefault()");

        appControlAppReputation = null;
        appControlAppReputationSelected = null;

        sectionType = "applicationControl";
    }

    /**
     * Requires a selected group with at least one app, then rebuilds the App Protection section
     * with ap_mode "1", the optional grace period and complexity, the fingerprint flag and the
     * group's apps. The group id is kept in a profile property.
     */
    public void onSaveAppProtection() {
        LOGGER.debug("onSaveAppProtection()");

        appProtectionAppReputation = loadAppReputation(appProtectionAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appProtectionAppReputation);
        // Validation runs before the section is built, so a failure leaves the edit slot and
        // container unchanged.
        if (appRepListJson == null || appRepListJson.getApps().isEmpty()) {
            Utilities.addErrorToComponent("androidProfileForm:androidAppProtectionAppListSelectOneMenu",
                    "javax.faces.component.UIInput.REQUIRED",
                    "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    "appProtection", "1", tmpProfileSectionExtended.getUuid(), "App Protection Configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    "appProtection", "1", UUID.randomUUID().toString(), "App Protection Configuration"));
        }

        // ap_mode "1" is written on every App Protection save.
        tmpProfileSectionExtended.addParameter("ap_mode", "1");

        if (appProtectionMaxGracePeriod != null) {
            tmpProfileSectionExtended.addParameter("gracePeriod", appProtectionMaxGracePeriod);
        }

        if (appProtectionPwdComplexity != null) {
            tmpProfileSectionExtended.addParameter("pwdComplexity", appProtectionPwdComplexity);
        }

        tmpProfileSectionExtended.addParameter("allowFingerPrint", String.valueOf(appProtectionAllowFingerprint));

        // App Reputation ID is managed by this Profile
        profile.setProperty("AppReputationIdForAppProtection", appProtectionAppReputation.getAppReputationId().toString());

        // The group's apps go into the section under appList, which initAppProtectionFromProfile
        // checks on load.
        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson,
                tmpProfileSectionExtended, "appList");

        // Details give the app count: a group with three apps shows "3" and the protected-apps
        // text.
        String details = String.valueOf(appRepListJson.getApps().size());
        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage(
                "config_android_editConfiguration_generalAppProtection"));
        tmpProfileSectionExtended.setDescription(appProtectionAppReputation.getName());
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage(
                "config_android_editConfiguration_appProtection_protectedApps"));

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        appProtectionConfigured = true;

        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Same flow as App Protection with one list: the group is required and non-empty, its id goes
     * into AppReputationIdForAppControl, and its apps are written under blockList.
     */
    public void onSaveAppControl() {
        LOGGER.debug("onSaveAppControl()");

        appControlAppReputation = loadAppReputation(appControlAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appControlAppReputation);
        if (appRepListJson == null || appRepListJson.getApps().isEmpty()) {
            Utilities.addErrorToComponent("androidProfileForm:androidAppControlAppListSelectOneMenu",
                    "javax.faces.component.UIInput.REQUIRED",
                    "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    "applicationControl", "1", tmpProfileSectionExtended.getUuid(), "App Control Configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    "applicationControl", "1", UUID.randomUUID().toString(), "App Control Configuration"));
        }

        // App Reputation ID is managed by this Profile
        profile.setProperty("AppReputationIdForAppControl",
                appControlAppReputation.getAppReputationId().toString());

        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson,
                tmpProfileSectionExtended, "blockList");

        String details = String.valueOf(appRepListJson.getApps().size());
        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage(
                "config_android_editConfiguration_generalAppControl"));
        tmpProfileSectionExtended.setDescription(appControlAppReputation.getName());
        // App Control reuses the App Protection label for the app count.
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage(
                "config_android_editConfiguration_appProtection_protectedApps"));

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        appControlConfigured = true;

        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Builds the six sync look-back choices, "0" to "5", and the three authentication methods.
     */
    protected void initEasSelectables() {
        LOGGER.debug("initEasSelectables()");

        // eas sync look back periods
        selectableEasSyncLookBacks = new ArrayList<>();
        selectableEasSyncLookBacks.add(new SelectItem("0",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_syncAll")));
        selectableEasSyncLookBacks.add(new SelectItem("1",
                Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_eas_periodSyncEmails_settings_oneDay")));
        selectableEasSyncLookBacks.add(new SelectItem("2",
                Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_threeDays")));
        selectableEasSyncLookBacks.add(new SelectItem("3",
                Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneWeek")));
        selectableEasSyncLookBacks.add(new SelectItem("4",
                Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_twoWeeks")));
        selectableEasSyncLookBacks.add(new SelectItem("5",
                Utilities.getLocalizedMessage("config_android_editConfiguration_eas_periodSyncEmails_settings_oneMonths")));

        selectableEasAuthenticationMethods = new ArrayList<>();
        selectableEasAuthenticationMethods.add(new SelectItem("basic",
                Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationBasic")));
        selectableEasAuthenticationMethods.add(new SelectItem("modern",
                Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationModern")));
        selectableEasAuthenticationMethods.add(new SelectItem("both",
                Utilities.getLocalizedMessage("config_android_editConfiguration_eas_authenticationBasicAndModern")));
    }

    /**
     * Copies the EAS section into the fields. Optional values are applied only when present; the
     * certificate and the three booleans are read every time, so missing ones become null or
     * false. Host and path prefix are joined back into one address.
     */
    protected void initEasFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initEasFromProfile()");

        tmpProfileSectionExtended = pse;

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

        // The prefix is read whether or not the address exists.
        final String tmpEasServerPathPrefix = tmpProfileSectionExtended.getParameterValue("serverPathPrefix");
        if (tmpProfileSectionExtended.getParameter("serverAddress") != null) {
            tmpEasServerHost = tmpProfileSectionExtended.getParameterValue("serverAddress");
        }

        // getParameterValue is used without a presence check, so a section without
        // clientCertificate sets the field to null.
        easIdentityCertificate = tmpProfileSectionExtended.getParameterValue("clientCertificate");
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

        // Joining with "/" undoes the split in onSaveEas: host "mail" and prefix "a/b" give
        // "mail/a/b".
        if (tmpEasServerPathPrefix != null) {
            easServerAddress = tmpEasServerHost + "/" + tmpEasServerPathPrefix;
        } else {
            easServerAddress = tmpEasServerHost;
        }
    }

    /**
     * Package-private reset of the EAS form to placeholder tokens, SSL on, TLS off, modern
     * authentication, and no certificate or server.
     */
    void initEasDefault() {
        LOGGER.debug("initEasDefault()");

        easDisplayName = null;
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
     * Rebuilds the EAS section from the fields. The server address loses any http or https prefix
     * and is split at the first "/" into host and path prefix; the domain is written as "". The
     * section keeps its UUID when one was being edited.
     */
    public void onSaveEas() {
        LOGGER.debug("onSaveEas()");

        final String sectionName = "exchangeAccount";

        if (tmpProfileSectionExtended != null) { // edit existing Section
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    sectionName, "1", tmpProfileSectionExtended.getUuid(), easDisplayName));
        } else { // create new section
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection(
                    sectionName, "1", UUID.randomUUID().toString(), easDisplayName));
        }

        String tmpEasServerHost;
        String tmpEasServerPathPrefix = null;

        // The comparison lower-cases the address, so "HTTPS" is stripped too. The field itself is
        // shortened, so the page and details show the address without the scheme afterwards.
        if (easServerAddress.toLowerCase().startsWith("http://")) {
            easServerAddress = easServerAddress.substring("http://".length());
        } else if (easServerAddress.toLowerCase().startsWith("https://")) {
            easServerAddress = easServerAddress.substring("https://".length());
        }

        // Limit 2 splits only at the first slash: "host/a/b" gives host "host" and prefix "a/b".
        final String[] split = easServerAddress.split("/", 2);
        tmpEasServerHost = split[0];
        if (split.length > 1) {
            tmpEasServerPathPrefix = split[1];
        }

        tmpProfileSectionExtended.addParameter("displayName", easDisplayName);
        tmpProfileSectionExtended.addParameter("emailAddress", easEmailAddress);
        tmpProfileSectionExtended.addParameter("easUser", easUser);
        tmpProfileSectionExtended.addParameter("easDomain", "");
        tmpProfileSectionExtended.addParameter("syncLookback", easSyncLookback);
        tmpProfileSectionExtended.addParameter("senderName", easSenderName);

        tmpProfileSectionExtended.addParameter("serverAddress", tmpEasServerHost);

        // A blank path after the slash, as in "host/", writes no prefix.
        if (StringUtils.isNotBlank(tmpEasServerPathPrefix)) {
            tmpProfileSectionExtended.addParameter("serverPathPrefix", tmpEasServerPathPrefix);
        }

        tmpProfileSectionExtended.addParameter("useSsl", String.valueOf(easUseSsl));
        tmpProfileSectionExtended.addParameter("useTls", String.valueOf(easUseTls));
        tmpProfileSectionExtended.addParameter("acceptAllCertificates", String.valueOf(easAcceptAllCertificates));

        // The placeholder or a blank value writes no clientCertificate, which
        // refreshCertificatePurposes and isCertReferencedInPayload then do not see.
        if (StringUtils.isNotBlank(easIdentityCertificate) && !easIdentityCertificate.equals(" - - - ")) {
            tmpProfileSectionExtended.addParameter("clientCertificate", easIdentityCertificate);
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage(
                "config_android_editConfiguration_generalEas"));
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

        // Details use the address after prefix stripping, matching what init shows after reload.
        tmpProfileSectionExtended.setDetails(easServerAddress + ", " + easEmailAddress + ssl);
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        easConfigured = true;

        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Builds the security types, the four TTLS phase-2 methods and the two-entry PEAP list; each
     * call replaces the lists.
     */
    protected void initWifiSelectables()
    {
        LOGGER.debug( "initWifiSelectables()" );
        selectableWifiSecurityTypes = new ArrayList<>();
        selectableWifiSecurityTypes.add( new SelectItem( "none", Utilities.getLocalizedMessage( "general_none" ) ) );
        selectableWifiSecurityTypes.add( new SelectItem( "wep", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_wep" )) );
        selectableWifiSecurityTypes.add( new SelectItem( "psk", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_psk" )) );
        selectableWifiSecurityTypes.add( new SelectItem( "eap-peap", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapPeap" )) );
        selectableWifiSecurityTypes.add( new SelectItem( "eap-tls", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTls" )) );
        selectableWifiSecurityTypes.add( new SelectItem( "eap-ttls", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTtls" )) );

        selectableWifiPhase2AuthType = new ArrayList<>();
        selectableWifiPhase2AuthType.add( new SelectItem( "PAP", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_pap" )) );
        selectableWifiPhase2AuthType.add( new SelectItem( "CHAP", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_chap" )) );
        selectableWifiPhase2AuthType.add( new SelectItem( "MSCHAP", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_mschap" )) );
        selectableWifiPhase2AuthType.add( new SelectItem( "MSCHAPV2", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_mschapv2" )) );

        selectableWifiPhase2EapPeapAuthType = new ArrayList<>();
        selectableWifiPhase2EapPeapAuthType.add( new SelectItem( "none", Utilities.getLocalizedMessage( "general_none" )) );
        selectableWifiPhase2EapPeapAuthType.add( new SelectItem( "MSCHAPV2", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_mschapv2" )) );
    }

    /**
     * Clears every wifi value and hides all sub-panels; onSelectConfig and onShowConfig call it
     * before a form is filled.
     */
    protected void initWifiDefault()
    {
        LOGGER.debug( "initWifiDefault()" );
        wifiSSID = null;
        wifiPasswordEap = null;
        wifiAnonymousIdentity = null;
        wifiCaCertificate = null;
        wifiClientCertificate = null;
        wifiPhase2AuthType = null;
        wifiPrivateKeyForEapTls = null;
        wifiSecurityType = null;
        wifiUserIdentityForEap = null;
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
     * Copies the wifi section into the fields and sets the sub-panel flags for its security type.
     * Values are applied only when present. The security type itself is read without a fallback,
     * so a section must have one.
     */
    protected void initWifiFromProfile( ProfileSectionExtended pse )
    {
        LOGGER.debug( "initWifiFromProfile()" );
        tmpProfileSectionExtended = pse;
        if ( tmpProfileSectionExtended.getParameter( "ssid" ) != null )
            wifiSSID = tmpProfileSectionExtended.getParameterValue( "ssid" );
        if ( tmpProfileSectionExtended.getParameter( "security" ) != null )
            wifiSecurityType = tmpProfileSectionExtended.getParameterValue( "security" );

        // PSK and WEP share the password field and the password panel; the PSK key is psk, the WEP
        // key wepKey1.
        if ( wifiSecurityType.equals( "psk" ) )
        {
            if ( tmpProfileSectionExtended.getParameter( "psk" ) != null )
                wifiPassword = tmpProfileSectionExtended.getParameterValue( "psk" );
            showWifiCodeForPskAndWep = true;
        }
        else if ( wifiSecurityType.equals( "wep" ) )
        {
            if ( tmpProfileSectionExtended.getParameter( "wepKey1" ) != null )
                wifiPassword = tmpProfileSectionExtended.getParameterValue( "wepKey1" );
            showWifiCodeForPskAndWep = true;
        }
        else if ( !wifiSecurityType.equals( "none" ) )
        {
            // Every remaining type except "none" is treated as EAP and shows the EAP panel.
            showWifiEap = true;
            showWifiPhase2 = false;
            showPhase2ForEapPeap = false;
            if ( tmpProfileSectionExtended.getParameter( "userIdentity" ) != null )
                wifiUserIdentityForEap = tmpProfileSectionExtended.getParameterValue( "userIdentity" );
            if ( tmpProfileSectionExtended.getParameter( "anonymousIdentity" ) != null )
                wifiAnonymousIdentity = tmpProfileSectionExtended.getParameterValue( "anonymousIdentity" );
            if ( tmpProfileSectionExtended.getParameter( "clientCertification" ) != null )
                wifiClientCertificate = tmpProfileSectionExtended.getParameterValue( "clientCertification" );
            if ( tmpProfileSectionExtended.getParameter( "caCertificate" ) != null )
                wifiCaCertificate = tmpProfileSectionExtended.getParameterValue( "caCertificate" );

            if ( wifiSecurityType.equals( "eap-tls" ) )
            {
                // For EAP-TLS the stored privateKey is shown in the same field that holds the EAP
                // password for the other types.
                if ( tmpProfileSectionExtended.getParameter( "privateKey" ) != null )
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue( "privateKey" );
            }
            else if ( wifiSecurityType.equals( "eap-ttls" ) )
            {
                if ( tmpProfileSectionExtended.getParameter( "phase2" ) != null )
                    wifiPhase2AuthType = tmpProfileSectionExtended.getParameterValue( "phase2" );
                if ( tmpProfileSectionExtended.getParameter( "password" ) != null )
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue( "password" );
                showWifiPhase2 = true;
            }
            else if ( wifiSecurityType.equals( "eap-peap" ) )
            {
                if ( tmpProfileSectionExtended.getParameter( "phase2" ) != null )
                    wifiPhase2AuthType = tmpProfileSectionExtended.getParameterValue( "phase2" );
                if ( tmpProfileSectionExtended.getParameter( "password" ) != null )
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue( "password" );
                showPhase2ForEapPeap = true;
            }
            else
            {
                if ( tmpProfileSectionExtended.getParameter( "password" ) != null )
                    wifiPasswordForEap = tmpProfileSectionExtended.getParameterValue( "password" );
            }
        }
    }

    /**
     * Rebuilds the wifi section from the fields for the selected security type, adds a details
     * line with the localized type, and returns to the main page. For EAP-TLS without a client
     * certificate it returns before storing anything and stays on the page.
     */
    public void onSaveWifi()
    {
        LOGGER.debug( "onSaveWifi()" );
        if ( tmpProfileSectionExtended != null )
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "wifi", "1", tmpProfileSectionExtended.getUuid(), wifiSSID ) );
        else
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "wifi", "1", UUID.randomUUID().toString(), wifiSSID ) );

        tmpProfileSectionExtended.addParameter( "ssid",                 wifiSSID );
        tmpProfileSectionExtended.addParameter( "security",             wifiSecurityType );

        if ( wifiSecurityType.equals( "psk" ) )
            tmpProfileSectionExtended.addParameter( "psk", wifiPassword );
        else if ( wifiSecurityType.equals( "wep" ) )
        {
            // WEP is stored with key id "0" and the key in wepKey1; wifiWepKeyIndex is not
            // written.
            tmpProfileSectionExtended.addParameter( "wepKeyId", "0" );
            tmpProfileSectionExtended.addParameter( "wepKey1", wifiPassword );
        }
        else if ( !wifiSecurityType.equals( "none" ) )
        {
            tmpProfileSectionExtended.addParameter( "userIdentity",         wifiUserIdentityForEap );
            tmpProfileSectionExtended.addParameter( "anonymousIdentity",    wifiAnonymousIdentity );

            // The placeholder or an empty value writes no clientCertification.
            if ( StringUtils.isNotEmpty( wifiClientCertificate ) && !" - - - ".equals( wifiClientCertificate ) )
                tmpProfileSectionExtended.addParameter( "clientCertification",  wifiClientCertificate );
            else if ( isEAPTLS() )
                return;

            if ( StringUtils.isNotEmpty( wifiCaCertificate ) && !" - - - ".equals( wifiCaCertificate ) )
                tmpProfileSectionExtended.addParameter( "caCertificate", wifiCaCertificate );

            if ( wifiSecurityType.equals( "eap-tls" ) )
                tmpProfileSectionExtended.addParameter( "privateKey",   wifiPasswordForEap );
            else if ( wifiSecurityType.equals( "eap-ttls" ) )
            {
                tmpProfileSectionExtended.addParameter( "phase2", wifiPhase2AuthType );
                tmpProfileSectionExtended.addParameter( "password", wifiPasswordForEap );
            }
            else if ( wifiSecurityType.equals( "eap-peap" ) )
            {
                // For PEAP "none" means no phase 2, so the parameter is left out; TTLS always
                // writes it.
                if ( !"none".equals( wifiPhase2AuthType ) )
                    tmpProfileSectionExtended.addParameter( "phase2", wifiPhase2AuthType );
                tmpProfileSectionExtended.addParameter( "password", wifiPasswordForEap );
            }
            else
                tmpProfileSectionExtended.addParameter( "password", wifiPasswordForEap );
        }

        String securityType = "";
        // Same label lookup as in init, so the details read the same after save and after reload.
        for ( SelectItem item : selectableWifiSecurityTypes )
        {
            if ( item.getValue().equals( wifiSecurityType ) )
            {
                if ( item.getValue().equals( "eap-peap" ) )
                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapPeap");
                else if ( item.getValue().equals( "eap-tls" ) )
                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTls");
                else if ( item.getValue().equals( "eap-ttls" ) )
                    securityType = Utilities.getLocalizedMessage("config_android_editConfiguration_wifi_eapTtls");
                else
                    securityType = item.getLabel();
                break;
            }
        }

        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalWifi" ) );
        tmpProfileSectionExtended.setDescription( wifiSSID );
        tmpProfileSectionExtended.setDetails( Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_securityType" ) + " " + securityType );
        
        smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );
        tmpProfileSectionExtended = null;

        changeCurrentPage( "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml" );
    }

    /**
     * Recomputes the sub-panel flags from the chosen type by substring tests: "eap-ttls" shows EAP
     * and phase 2, "eap-peap" shows EAP and the PEAP hint, "psk" or "wep" show the password, and
     * "none" shows nothing.
     */
    public void onChangeWifiSecurityType( ValueChangeEvent event )
    {
        LOGGER.debug( "onChangeWifiSecurityType()" );
        String newValue = (String) event.getNewValue();

        showWifiEap = false;
        showWifiCodeForPskAndWep = false;
        showWifiPhase2 = false;
        showPhase2ForEapPeap = false;

        if ( newValue.contains( "eap" ) )
        {
            showWifiEap = true;
            if ( newValue.contains( "ttls" ) )
                showWifiPhase2 = true;
            else if ( newValue.contains( "eap-peap" ) )
                showPhase2ForEapPeap = true;
        }
        else if ( !"none".equals( newValue ) )
            showWifiCodeForPskAndWep = true;
    }

    /**
     * Resets the VPN form: no package and lockdown off.
     */
    public void initVpnDefault()
    {
        vpnPackageName = null;
        vpnLockdownEnabled = false;
    }

    /**
     * Loads the afw_vpn section into the fields and the edit slot. Lockdown text is turned into a
     * boolean by BooleanParser, and onSaveVpn uses the same class for the reverse.
     */
    public void initVpnFromProfile( ProfileSectionExtended pse )
    {
        tmpProfileSectionExtended = pse;
        if ( tmpProfileSectionExtended.getParameter( "vpn_package_name" ) != null )
            vpnPackageName = tmpProfileSectionExtended.getParameterValue( "vpn_package_name" );

        if ( tmpProfileSectionExtended.getParameter( "vpn_lockdown_enabled" ) != null )
            vpnLockdownEnabled = BooleanParser.isValueTrue( tmpProfileSectionExtended.getParameterValue( "vpn_lockdown_enabled" ) );
    }

    /**
     * Rebuilds the afw_vpn section with the package name and lockdown text and marks VPN as
     * configured; the section keeps its UUID when one was being edited.
     */
    public void onSaveVpn()
    {
        LOGGER.debug( "onSaveVpn()" );
        String name = "SMC AFW VPN";
        if ( tmpProfileSectionExtended != null )
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "afw_vpn", "1", tmpProfileSectionExtended.getUuid(), name ) );
        else
            tmpProfileSectionExtended = new ProfileSectionExtended( new ProfileSection( "afw_vpn", "1", UUID.randomUUID().toString(), name ) );

        tmpProfileSectionExtended.addParameter( "vpn_package_name",      vpnPackageName );
        tmpProfileSectionExtended.addParameter( "vpn_lockdown_enabled",  BooleanParser.parseStringText( vpnLockdownEnabled ) );

        tmpProfileSectionExtended.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalVpn" ) );
        smcProfileContainer.addOrReplaceProfileSectionExtended( tmpProfileSectionExtended );
        tmpProfileSectionExtended = null;
        vpnConfigured = true;

        changeCurrentPage( "/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml" );
    }

    /**
     * Clears every certificate value, including the pending upload, before a new certificate is
     * added or after a failed save.
     */
    protected void initCertificateDefault()
    {
        LOGGER.debug( "initCertificateDefault()" );
        uploadedFile = null;
        certificateName = null;
        certificatePassword = null;
        tmpCertificatePassword = null;
        certificateContent = null;
    }

    /**
     * Loads a certificate section into the fields and the edit slot. The name is also kept in
     * oldCertName so a rename can be traced to SCEP sections.
     */
    protected void initCertificateFromProfile( ProfileSectionExtended pse )
    {
        LOGGER.debug( "initCertificateFromProfile()" );
        tmpProfileSectionExtended = pse;
        if ( tmpProfileSectionExtended.getParameter( "name" ) != null )
        {
            certificateName = tmpProfileSectionExtended.getParameterValue( "name" );
            oldCertName     = tmpProfileSectionExtended.getParameterValue( "name" );
        }
        if ( tmpProfileSectionExtended.getParameter( "value" ) != null )
            certificateContent = tmpProfileSectionExtended.getParameterValue( "value" );
        if ( tmpProfileSectionExtended.getParameter( "password" ) != null )
        {
            certificatePassword = tmpProfileSectionExtended.getParameterValue( "password" );
            tmpCertificatePassword = certificatePassword;
        }
    }

    /**
     * Handles an upload. A root certificate is parsed at once and its name and Base64 DER stored;
     * a client keystore is kept as raw bytes and the password dialog opened. Empty files add a
     * message; any other failure adds a general error.
     */
    protected void uploadCertificate( boolean isRootCert, FileUploadEvent event )
    {
        LOGGER.debug( "onUploadCertificate()" );
        try
        {
            uploadedFile = event.getFile();
            if ( null == uploadedFile )
                return;

            if ( uploadedFile.getSize() == 0 )
            {
                Utilities.addGlobalMessageToContext( "file_size_0", FacesMessage.SEVERITY_ERROR );
                return;
            }
            String filename = uploadedFile.getFileName();
            // Every character other than letters, digits and dots becomes "_": "my cert (1).pem"
            // becomes "my_cert__1_.pem".
            filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");
            String contentType = uploadedFile.getContentType();

            if ( org.apache.commons.lang3.StringUtils.isEmpty( contentType ) )
                contentType = "application/octet-stream";

            InputStream in = null;
            try
            {
                in = new BufferedInputStream( uploadedFile.getInputStream());
                if ( isRootCert )
                {
                    try
                    {
                        CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
                        // The input is parsed as X.509; the name and content below come from the
                        // parsed certificate, not from the uploaded bytes.
                        X509Certificate cert = (X509Certificate) cf.generateCertificate( in );
                        uploadedKeyStoreBytes = cert.getEncoded();
                        String subjectDn = cert.getSubjectX500Principal().toString();
                        // filter control characters
                        subjectDn = subjectDn.replaceAll( "[\\p{Cntrl}]", "" );
                        // Subject names of 60 characters or more keep the first 60 plus "...": a
                        // 75-character name becomes 63 characters, the length
                        // checkShowRootCertificateTooltip tests for.
                        if ( subjectDn.length() >= 60 )
                            certificateName = subjectDn.substring( 0, 60 ) + "...";
                        else
                            certificateName = subjectDn;
                        certificateContent = Base64.encodeBase64String( uploadedKeyStoreBytes );
                    }
                    catch ( Exception e )
                    {
                        LOGGER.warn( "could not read x.509 certificate", e );
                        Utilities.addGlobalMessageToContext( "x509_cert_not_readable", FacesMessage.SEVERITY_ERROR );
                        certificateName = null;
                        certificateContent = null;
                        return;
                    }
                }
                else
                {
                    // The keystore cannot be read without its password, so only the bytes are kept
                    // until the dialog is confirmed.
                    uploadedKeyStoreBytes = IOUtils.toByteArray( in );
                    showClientCertPasswordDialog = true;
                }
            }
            finally
            {
                // Runs before the outer catch, so the file reference is dropped and the stream
                // closed on every path.
                uploadedFile = null;
                if ( null != in )
                    IOUtils.closeQuietly( in );
            }
        }
        catch ( Exception e )
        {
            LOGGER.error( "could not upload certificate", e );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
        }
    }

    /**
     * Opens the uploaded bytes as a PKCS#12 keystore with the typed password, or with an empty
     * one, and takes the name from the first alias's certificate. The whole keystore becomes the
     * Base64 content. Any failure clears the name, content and password.
     */
    public void onConfirmClientCertPassword() {
        LOGGER.debug("onConfirmClientCertPassword()");

        boolean passwordGiven = true;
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
                // An empty password is tried as well, and "" is then kept as the password to store
                // with the certificate.
                ks.load(in, "".toCharArray());
                tmpCertificatePassword = "";
            }

            Enumeration<String> aliases = ks.aliases();
            // Only the first alias is read; further entries in the keystore are not inspected.
            Certificate cert = ks.getCertificate(aliases.nextElement());

            X509Certificate x509cert = (X509Certificate) cert;
            String subjectDn = x509cert.getSubjectX500Principal().toString();

            // Control characters are removed and the name is shortened at 60 characters with
            // "...", the same rule as for root certificates.
            subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");

            if (subjectDn
                    .length() >= 60) {
                certificateName = subjectDn.substring(
                        0, 60) + "...";
            } else {
                certificateName = subjectDn;
            }

            certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);
        } catch (Exception e) {
            LOGGER.warn("could not read pkcs12 certificate", e);
            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable", FacesMessage.SEVERITY_ERROR);

            certificateName = null;
            certificateContent = null;
            certificatePassword = null;
            if (in != null) {
                IOUtils.closeQuietly(in);
            }
            showClientCertPasswordDialog = false;
            return;
        } finally {
            // The typed password is cleared and the dialog closed on every path; only
            // tmpCertificatePassword keeps the accepted value.
            certificatePassword = null;
            if (in != null) {
                IOUtils.closeQuietly(in);
            }
            showClientCertPasswordDialog = false;
        }
    }

    /**
     * Drops the pending name, content and password; the uploaded bytes stay until the next upload.
     */
    public void onCancelClientCertPassword() {
        LOGGER.debug("onCancelClientCertPassword()");

        certificateName = null;
        certificateContent = null;
        certificatePassword = null;

        showClientCertPasswordDialog = false;
    }

    /**
     * True when the list is empty, or holds one entry whose value equals the placeholder.
     */
    public boolean isProfileClientCertificatesEmpty() {
        return profileClientCertificates.isEmpty() ||
                (profileClientCertificates.size() == 1 && profileClientCertificates.get(0).getValue().toString().equals(" - - - "));
    }

    public boolean isProfileRootCertificatesEmpty() {
        return profileRootCertificates.isEmpty() ||
                (profileRootCertificates.size() == 1 && profileRootCertificates.get(0).getValue().toString().equals(" - - - "));
    }

    /**
     * Stores the uploaded certificate as a section of type "certificate", with type parameter
     * "certificate" for a root and "pkcs12" for a client. It rejects a missing upload and a name
     * already used by another certificate section; a root rename also updates SCEP sections that
     * pointed at the old or new name.
     */
    public void onSaveCertificate(boolean isRootCert) {
        LOGGER.debug("onSaveCertificate()");

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(
                            "certificate",
                            "1",
                            tmpProfileSectionExtended.getUuid(),
                            certificateName
                    )
            );
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(
                    new ProfileSection(
                            "certificate",
                            "1",
                            UUID.randomUUID().toString(),
                            certificateName
                    )
            );
        }

        // No name means nothing was uploaded or the upload failed; the form is reset and nothing
        // is stored.
        if (certificateName == null) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);
            tmpProfileSectionExtended = null;
            initCertificateDefault();
            return;
        }

        // A section with the same name and another UUID is a duplicate; one with the same UUID is
        // the section being edited.
        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
            if ((section.getType().equals("certificate") || section.getType().equals("pkcs12")) && section.getParameterValue("name").equals(certificateName)) {
                if (!section.getUuid().equals(tmpProfileSectionExtended.getUuid())) {
                    LOGGER.info("certificate already exists in profile");
                    Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);
                    tmpProfileSectionExtended = null;
                    initCertificateDefault();
                    return;
                }
            }
        }

        if (isRootCert) {
            tmpProfileSectionExtended.addParameter("type", "certificate");
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));

            //update certificate name in SCEP sections, in case name was previously used there
            try {
                // SCEP sections whose caAlias equals the new or old name get the new name, alias
                // and fingerprint, so they stay linked after a rename or new upload.
                for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
                    String scepCertCaAlias = section.getParameterValue("caAlias");
                    if (section.getType().equals("scep") && scepCertCaAlias != null && (scepCertCaAlias.equals(certificateName) || scepCertCaAlias.equals(oldCertName))) {
                        section.addParameter("name", certificateName);
                        section.addParameter("caAlias", certificateName);
                        section.addParameter("caFingerprint", calculateHash(certificateContent));
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("could not read x.509 certificate", e);
                Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else {
            tmpProfileSectionExtended.addParameter("type", "pkcs12");

            tmpProfileSectionExtended.addParameter("password", tmpCertificatePassword);
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_clientCertificate"));
        }

        tmpProfileSectionExtended.addParameter("name", certificateName);
        // The content is stored as a Parameter marked "b64", unlike the plain parameters added
        // elsewhere.
        tmpProfileSectionExtended.addParameter(new Parameter("value", certificateContent, Boolean.FALSE, "b64"));
        tmpProfileSectionExtended.setDetails(certificateName);
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        tmpProfileSectionExtended = null;

        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Progress is reported per profile by the injected listener.
     */
    public int getS3UploadProgress() throws ExecutionException {
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(profile);
    }

    public void onUploadRootCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadRootCertificate()");
        uploadCertificate(true, event);
    }

    public void onUploadClientCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadClientCertificate()");
        uploadCertificate(false, event);
    }

    /**
     * Turns a stored complexity into its label: "1" gives the PIN text, "4" the complex text, and
     * "5" has a label though it is not offered for selection. Integer.parseInt needs a numeric
     * string; an unknown number gives "".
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
            default:
                break;
        }
        return passwordTypeDetail;
    }

    /**
     * Applies the default policy and the permission list when present. The list is taken only from
     * an AppRuntimePermissionsList parameter; any other parameter type under that name is ignored.
     */
    protected void initAppRuntimePermissionsFromProfile(ProfileSectionExtended pse) {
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
     * Starts with an empty permission list and policy "0", the prompt choice.
     */
    protected void initAppRuntimePermissionsDefault() {
        LOGGER.debug("initAppRuntimePermissionsDefault()");
        appRuntimePermissions = new ArrayList<>();
        permissionsDefaultPermissionPolicy = "0";
    }

    /**
     * Rebuilds the permissions section from the policy and list. The list parameter is written
     * only when it has entries, with the entry count as text, so an empty list leaves only the
     * policy.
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

        if (CollectionUtils.isNotEmpty(appRuntimePermissions)) {
            AppRuntimePermissionsList appList = new AppRuntimePermissionsList("afw_runtime_permissions_list", String.valueOf(appRuntimePermissions.size()));
            appList.setAppRuntimePermissions(appRuntimePermissions);
            tmpProfileSectionExtended.addParameter(appList);
        }
        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAfwAppPermissions"));
        tmpProfileSectionExtended.setDetails(Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_defaultPermissionPolicyForDetails") + " " + getDefaultPermissionTypeForDetails());

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        appRuntimepermissionsConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Maps "0", "1" and "2" to prompt, auto-accept and auto-deny; any other value gives "".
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

    /**
     * Builds the three default policies and the three per-permission states; each call replaces
     * both lists.
     */
    protected void initAppRuntimePermissionsSelectables() {
        selectableDefaultPermissionPolicy = new ArrayList<>(3);
        selectableDefaultPermissionPolicy.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_prompt")));
        selectableDefaultPermissionPolicy.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoAccept")));
        selectableDefaultPermissionPolicy.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_restrictions_autoDeny")));

        selectableDefaultAppPermissionState = new ArrayList<>(3);
        selectableDefaultAppPermissionState.add(new SelectItem("0", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_selectable")));
        selectableDefaultAppPermissionState.add(new SelectItem("1", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_granted")));
        selectableDefaultAppPermissionState.add(new SelectItem("2", Utilities.getLocalizedMessage("config_android_editConfiguration_afw_appPermissions_runtimePermissions_state_denied")));
    }

    /**
     * Applies the dialog to the list. A new entry is refused when its identifier already exists;
     * an edit copies the dialog values onto the entry with the same identifier, ignoring case. The
     * dialog closes only when no duplicate was found.
     */
    public void onApplyAppPermission() {
        LOGGER.debug("onApplyAppPermission()");
        boolean duplicate = false;

        // The duplicate check runs only for a new entry; an edit may keep its own identifier.
        if (addNewAppRuntimePermission) {
            duplicate = appRuntimePermissionAlreadyInList();
        }

        if (duplicate) {
            facesContextService.addErrorToComponent("androidProfileForm:permissionsId", "app_identifier_already_exists");
        } else {
            if (!addNewAppRuntimePermission) {
                for (AppRuntimePermissions illu : appRuntimePermissions) {
                    if (tmpAppRuntimePermissions.getIdentifier().equalsIgnoreCase(illu.getIdentifier())) {
                        illu.setName(tmpAppRuntimePermissions.getName());
                        illu.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                        illu.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                        illu.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                        illu.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                        illu.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                        illu.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                        illu.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                        illu.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                        illu.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                        illu.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());
                        break;
                    }
                }
            } else {
                // A new entry is created with an empty name and the dialog's identifier, then
                // given each permission value.
                AppRuntimePermissions illu = new AppRuntimePermissions("", tmpAppRuntimePermissions.getIdentifier());
                illu.setPermissionCalendar(tmpAppRuntimePermissions.getPermissionCalendar());
                illu.setPermissionCamera(tmpAppRuntimePermissions.getPermissionCamera());
                illu.setPermissionContacts(tmpAppRuntimePermissions.getPermissionContacts());
                illu.setPermissionLocation(tmpAppRuntimePermissions.getPermissionLocation());
                illu.setPermissionMicrophone(tmpAppRuntimePermissions.getPermissionMicrophone());
                illu.setPermissionPhone(tmpAppRuntimePermissions.getPermissionPhone());
                illu.setPermissionSensor(tmpAppRuntimePermissions.getPermissionSensor());
                illu.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                illu.setPermissionSMS(tmpAppRuntimePermissions.getPermissionSMS());
                illu.setPermissionStorage(tmpAppRuntimePermissions.getPermissionStorage());
                appRuntimePermissions.add(illu);
            }
            showPermissionDialog = false;
            tmpAppRuntimePermissions = null;
        }
    }

    /**
     * Matching is exact here, while the edit path ignores case, so identifiers differing only in
     * case count as different when added.
     */
    protected boolean appRuntimePermissionAlreadyInList() {
        for (AppRuntimePermissions illu : appRuntimePermissions) {
            if (tmpAppRuntimePermissions.getIdentifier().equals(illu.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    public void onCancelAppPermission() {
        LOGGER.debug("onCancelAppPermission()");
        showPermissionDialog = false;
        tmpAppRuntimePermissions = null;
    }

    /**
     * Opens the dialog on the entry with this identifier. If none matches, the previous dialog
     * object stays in place.
     */
    public void onEditAppPermission(String identifier) {
        LOGGER.debug("onEditAppPermission()");
        showPermissionDialog = true;
        addNewAppRuntimePermission = false;
        for (AppRuntimePermissions illu : appRuntimePermissions) {
            if (identifier.equals(illu.getIdentifier())) {
                tmpAppRuntimePermissions = illu;
                break;
            }
        }
    }

    /**
     * Opens the dialog with an empty entry and refills selectableAppsAndroid from the approved app
     * list.
     */
    public void onAddAppPermission() {
        LOGGER.debug("onAddAppPermission()");
        showPermissionDialog = true;
        addNewAppRuntimePermission = true;
        tmpAppRuntimePermissions = new AppRuntimePermissions();

        // The approved app list is fetched again for each add dialog, because kiosk mode fills
        // the same field with device apps.
        selectableAppsAndroid = new ArrayList<>();
        List<ApprovedAfwApp> afwAppList = afwAppService.list();
        for (ApprovedAfwApp a : afwAppList) {
            // Only the first "app:" is removed: "app:com.example.mail" becomes "com.example.mail".
            selectableAppsAndroid.add(new SelectItem(a.getProductId().replaceFirst("app:", ""), a.getName()));
        }
    }

    /**
     * Copies the chosen app's value into the dialog entry as its identifier and closes the app
     * chooser.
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
     * Removes the first entry with this identifier. When none matches, remove is called with null,
     * which leaves a list without null entries unchanged.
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

        appRuntimePermissions.remove(permissionToRemove);
    }

    /**
     * Two proxy types: "0" manual, "1" automatic.
     */
    protected void initGlobalProxySelectables() {
        LOGGER.debug("initGlobalProxySelectables()");

        selectableGlobalProxyTypes = new ArrayList<>();
        selectableGlobalProxyTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_manually")));
        selectableGlobalProxyTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_automatic")));
    }

    /**
     * Loads the proxy section: type "0" reads host and port and shows the manual fields; any other
     * type reads the PAC URL and shows the automatic field.
     */
    protected void initGlobalProxyFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initGlobalProxyFromProfile()");

        globalProxyType = pse.getParameterValue("proxy");
        if ("0".equals(globalProxyType)) {
            globalProxyHost = pse.getParameterValue("host");
            globalProxyPort = pse.getParameterValue("port");
            showGlobalProxyManual = true;
            showGlobalProxyAutomatic = false;
        } else {
            globalProxyPacUrl = pse.getParameterValue("pacUrl");
            showGlobalProxyManual = false;
            showGlobalProxyAutomatic = true;
        }
    }

    /**
     * Resets the proxy form to manual with no host, port or PAC URL.
     */
    protected void initGlobalProxyDefault() {
        LOGGER.debug("initGlobalProxyDefault()");

        globalProxyType = "0";
        showGlobalProxyManual = true;
        showGlobalProxyAutomatic = false;
        globalProxyHost = null;
        globalProxyPort = null;
        globalProxyPacUrl = null;
    }

    /**
     * Rebuilds the global proxy section from the fields. Type "0" writes host and port, any other
     * type the PAC URL; the section keeps its UUID when one was being edited.
     */
    public void onSaveGlobalProxy() {
        LOGGER.debug("onSaveGlobalProxy()");

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("afw_do_global_proxy"
                    , "1"
                    , tmpProfileSectionExtended.getUuid()
                    , "Global Proxy configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("afw_do_global_proxy"
                    , "1"
                    , UUID.randomUUID().toString()
                    , "Global Proxy configuration"));
        }

        tmpProfileSectionExtended.addParameter("proxy", globalProxyType);

        if ("0".equals(globalProxyType)) {
            tmpProfileSectionExtended.addParameter("host", globalProxyHost);
            tmpProfileSectionExtended.addParameter("port", globalProxyPort);
        } else {
            tmpProfileSectionExtended.addParameter("pacUrl", globalProxyPacUrl);
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_globalProxy"));
        tmpProfileSectionExtended.setDetails(getGlobalProxyDetails());

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        tmpProfileSectionExtended = null;
        globalProxyConfigured = true;
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Shows the manual fields for "0" and the automatic field for "1"; any other value hides both.
     */
    public void onSelectGlobalProxyType(ValueChangeEvent event) {
        LOGGER.info("onSelectGlobalProxyType()");

        String newValue = (String) event.getNewValue();
        showGlobalProxyManual = false;
        showGlobalProxyAutomatic = false;

        if ("0".equals(newValue)) {
            showGlobalProxyManual = true;
        } else if ("1".equals(newValue)) {
            showGlobalProxyAutomatic = true;
        }
    }

    /**
     * Manual gives "manual label, server label host : port", e.g. "... proxy.local : 8080"; any
     * other type gives the automatic label and the PAC URL.
     */
    protected String getGlobalProxyDetails() {
        if ("0".equals(globalProxyType)) {
            return Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_manually") + ", "
                            + Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_serverAndPort") + " "
                            + globalProxyHost
                            + " : " + globalProxyPort;
        } else {
            return Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_automatic") + ", "
                            + Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_wifi_proxyServerUrl") + " "
                            + globalProxyPacUrl;
        }
    }

    /**
     * Builds the two availability policies and the four auto-update policies.
     */
    protected void initPlaystoreSelectables() {
        LOGGER.debug("initPlaystoreSelectables()");

        selectablePlaystoreProductAvailabilityPolicies = new ArrayList<>();
        selectablePlaystoreProductAvailabilityPolicies.add(new SelectItem("allApproved",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_product_availability_policy_allApproved")));
        selectablePlaystoreProductAvailabilityPolicies.add(new SelectItem("all",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_product_availability_policy_allApps")));

        selectablePlaystoreAutoUpdatePolicies = new ArrayList<>();
        selectablePlaystoreAutoUpdatePolicies.add(new SelectItem("always",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_auto_update_policy_always")));
        selectablePlaystoreAutoUpdatePolicies.add(new SelectItem("wifiOnly",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_auto_update_policy_wifiOnly")));
        selectablePlaystoreAutoUpdatePolicies.add(new SelectItem("never",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_auto_update_policy_never")));
        selectablePlaystoreAutoUpdatePolicies.add(new SelectItem("choiceToTheUser",
                Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_auto_update_policy_choiceToTheUser")));
    }

    /**
     * Decodes the Base64 playstorePolicy parameter as UTF-8 JSON and reads both policies from it.
     * On an IOException it returns to the main page with an error and leaves the fields unchanged.
     */
    protected void initPlaystoreFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initPlaystoreFromProfile()");

        Policy policy = null;
        try {
            // the policy is stored as Base64 encoded JSON
            String policyJsonString = new String(Base64.decodeBase64(pse.getParameterValue("playstorePolicy")), StandardCharsets.UTF_8);
            policy = JSON_FACTORY.createJsonParser(policyJsonString).parse(Policy.class);
        } catch (IOException e) {
            LOGGER.error(String.format("%s: %s", "could not load playstore policy ", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // A policy saved with "allApproved" has no availability policy, so this field becomes null
        // after reload.
        selectedPlaystoreAutoUpdatePolicy = policy.getAutoUpdatePolicy();
        selectedPlaystoreProductAvailabilityPolicy = policy.getProductAvailabilityPolicy();
    }

    /**
     * New store settings start with automatic updates always and all approved apps available.
     */
    protected void initPlaystoreDefault() {
        LOGGER.debug("initPlaystoreDefault()");
        selectedPlaystoreAutoUpdatePolicy = "always";
        selectedPlaystoreProductAvailabilityPolicy = "allApproved";
    }

    /**
     * Turns the choices into a Policy object, stores it as Base64 JSON under playstorePolicy and
     * marks the store as configured. The section keeps its UUID when one was being edited.
     */
    public void onSavePlaystore() {
        LOGGER.debug("onSavePlaystore()");

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("afw_playstore"
                    , "1"
                    , tmpProfileSectionExtended.getUuid()
                    , "Playstore configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("afw_playstore"
                    , "1"
                    , UUID.randomUUID().toString()
                    , "Playstore configuration"));
        }

        Policy policy = new Policy();
        policy.setAutoUpdatePolicy(selectedPlaystoreAutoUpdatePolicy);

        // "allApproved" leaves the product availability policy unset
        if ("allApproved".equals(selectedPlaystoreProductAvailabilityPolicy)) {
            // "allApproved" is stored as an unset availability policy; getPlaystoreDetails shows
            // it as all approved again after reload.
            policy.setProductAvailabilityPolicy(null);
        } else {
            policy.setProductAvailabilityPolicy(selectedPlaystoreProductAvailabilityPolicy);
        }

        try {
            // the policy is stored as Base64 encoded JSON
            tmpProfileSectionExtended.addParameter(
                    "playstorePolicy",
                    Base64.encodeBase64String(JSON_FACTORY.toByteArray(policy)));
        } catch (IOException e) {
            LOGGER.error(String.format("%s: %s", "could not save playstore policy ", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalPlaystore"));
        tmpProfileSectionExtended.setDetails(getPlaystoreDetails());

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        tmpProfileSectionExtended = null;
        playstoreConfigured = true;
        changeCurrentPage("/content/profiles/android/afwdo/showAndroidForWorkProfile.xhtml");
    }

    /**
     * Only "all" shows the all-apps text; "allApproved", null and any other value show the
     * all-approved text.
     */
    protected String getPlaystoreDetails() {
        if ("all".equals(selectedPlaystoreProductAvailabilityPolicy)) {
            return Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_product_availability_policy_allApps");
        } else {
            // any other value is shown as "all approved"
            return Utilities.getLocalizedMessage("config_android_editConfiguration_afw_playstore_product_availability_policy_allApproved");
        }
    }

    /**
     * The restrictions section "afw_do" cannot be deleted; any other type can.
     */
    public boolean checkDeleteConfig(String type) {
        return !"afw_do".equals(type);
    }

    @Override
    public boolean isScepRenewalDurationVisible() {
        return scepRenewal.hasScepPayload(smcProfileContainer);
    }

    public SmcProfileContainer getSmcProfileContainer() {
        return smcProfileContainer;
    }

    public void setSmcProfileContainer(SmcProfileContainer smcProfileContainer) {
        this.smcProfileContainer = smcProfileContainer;
    }

    public String getPasswordPolicyMinLength() {
        return passwordPolicyMinLength;
    }

    public void setPasswordPolicyMinLength(String passwordPolicyMinLength) {
        this.passwordPolicyMinLength = passwordPolicyMinLength;
    }

    public String getPasswordPolicyMaxInactivity() {
        return passwordPolicyMaxInactivity;
    }

    public void setPasswordPolicyMaxInactivity(String passwordPolicyMaxInactivity) {
        this.passwordPolicyMaxInactivity = passwordPolicyMaxInactivity;
    }

    public String getPasswordPolicyExpirationTimeInDay() {
        return passwordPolicyExpirationTimeInDay;
    }

    public void setPasswordPolicyExpirationTimeInDay(String passwordPolicyExpirationTimeInDay) {
        this.passwordPolicyExpirationTimeInDay = passwordPolicyExpirationTimeInDay;
    }

    public String getPasswordPolicyMinLetters() {
        return passwordPolicyMinLetters;
    }

    public void setPasswordPolicyMinLetters(String passwordPolicyMinLetters) {
        this.passwordPolicyMinLetters = passwordPolicyMinLetters;
    }

    public String getPasswordPolicyMinLowerCase() {
        return passwordPolicyMinLowerCase;
    }

    public void setPasswordPolicyMinLowerCase(String passwordPolicyMinLowerCase) {
        this.passwordPolicyMinLowerCase = passwordPolicyMinLowerCase;
    }

    public String getPasswordPolicyMinNonLetter() {
        return passwordPolicyMinNonLetter;
    }

    public void setPasswordPolicyMinNonLetter(String passwordPolicyMinNonLetter) {
        this.passwordPolicyMinNonLetter = passwordPolicyMinNonLetter;
    }

    public String getPasswordPolicyMinNumeric() {
        return passwordPolicyMinNumeric;
    }

    public void setPasswordPolicyMinNumeric(String passwordPolicyMinNumeric) {
        this.passwordPolicyMinNumeric = passwordPolicyMinNumeric;
    }

    public String getPasswordPolicyMinSymbol() {
        return passwordPolicyMinSymbol;
    }

    public void setPasswordPolicyMinSymbol(String passwordPolicyMinSymbol) {
        this.passwordPolicyMinSymbol = passwordPolicyMinSymbol;
    }

    public String getPasswordPolicyMinUpperCase() {
        return passwordPolicyMinUpperCase;
    }

    public void setPasswordPolicyMinUpperCase(String passwordPolicyMinUpperCase) {
        this.passwordPolicyMinUpperCase = passwordPolicyMinUpperCase;
    }

    public String getPasswordPolicyMinHistoryLength() {
        return passwordPolicyMinHistoryLength;
    }

    public void setPasswordPolicyMinHistoryLength(String passwordPolicyMinHistoryLength) {
        this.passwordPolicyMinHistoryLength = passwordPolicyMinHistoryLength;
    }

    public String getPasswordPolicyMaxFailedAttempts() {
        return passwordPolicyMaxFailedAttempts;
    }

    public void setPasswordPolicyMaxFailedAttempts(String passwordPolicyMaxFailedAttempts) {
        this.passwordPolicyMaxFailedAttempts = passwordPolicyMaxFailedAttempts;
    }

    public String getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }

    /**
     * Order here is the display order built by initCodeSelectables, not numeric order.
     */
    public List<SelectItem> getSelectablePasswordType() {
        return selectablePasswordType;
    }

    public void setSelectablePasswordType(List<SelectItem> selectablePasswordType) {
        this.selectablePasswordType = selectablePasswordType;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLength() {
        return selectablePasswordPolicyMinLength;
    }

    public void setSelectablePasswordPolicyMinLength(List<SelectItem> selectablePasswordPolicyMinLength) {
        this.selectablePasswordPolicyMinLength = selectablePasswordPolicyMinLength;
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxInactivitiy() {
        return selectablePasswordPolicyMaxInactivitiy;
    }

    public void setSelectablePasswordPolicyMaxInactivitiy(List<SelectItem> selectablePasswordPolicyMaxInactivitiy) {
        this.selectablePasswordPolicyMaxInactivitiy = selectablePasswordPolicyMaxInactivitiy;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLetters() {
        return selectablePasswordPolicyMinLetters;
    }

    public void setSelectablePasswordPolicyMinLetters(List<SelectItem> selectablePasswordPolicyMinLetters) {
        this.selectablePasswordPolicyMinLetters = selectablePasswordPolicyMinLetters;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLowerCase() {
        return selectablePasswordPolicyMinLowerCase;
    }

    public void setSelectablePasswordPolicyMinLowerCase(List<SelectItem> selectablePasswordPolicyMinLowerCase) {
        this.selectablePasswordPolicyMinLowerCase = selectablePasswordPolicyMinLowerCase;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNonLetter() {
        return selectablePasswordPolicyMinNonLetter;
    }

    public void setSelectablePasswordPolicyMinNonLetter(List<SelectItem> selectablePasswordPolicyMinNonLetter) {
        this.selectablePasswordPolicyMinNonLetter = selectablePasswordPolicyMinNonLetter;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNumeric() {
        return selectablePasswordPolicyMinNumeric;
    }

    public void setSelectablePasswordPolicyMinNumeric(List<SelectItem> selectablePasswordPolicyMinNumeric) {
        this.selectablePasswordPolicyMinNumeric = selectablePasswordPolicyMinNumeric;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinSymbol() {
        return selectablePasswordPolicyMinSymbol;
    }

    public void setSelectablePasswordPolicyMinSymbol(List<SelectItem> selectablePasswordPolicyMinSymbol) {
        this.selectablePasswordPolicyMinSymbol = selectablePasswordPolicyMinSymbol;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinUpperCase() {
        return selectablePasswordPolicyMinUpperCase;
    }

    public void setSelectablePasswordPolicyMinUpperCase(List<SelectItem> selectablePasswordPolicyMinUpperCase) {
        this.selectablePasswordPolicyMinUpperCase = selectablePasswordPolicyMinUpperCase;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinHistoryLength() {
        return selectablePasswordPolicyMinHistoryLength;
    }

    public void setSelectablePasswordPolicyMinHistoryLength(List<SelectItem> selectablePasswordPolicyMinHistoryLength) {
        this.selectablePasswordPolicyMinHistoryLength = selectablePasswordPolicyMinHistoryLength;
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxFailedAttempts() {
        return selectablePasswordPolicyMaxFailedAttempts;
    }

    public void setSelectablePasswordPolicyMaxFailedAttempts(List<SelectItem> selectablePasswordPolicyMaxFailedAttempts) {
        this.selectablePasswordPolicyMaxFailedAttempts = selectablePasswordPolicyMaxFailedAttempts;
    }

    public boolean isShowCodeLength() {
        return showCodeLength;
    }

    /**
     * Shows a tooltip for a certificate section whose details are 63 characters long, the length
     * of a subject name cut at 60 characters plus "...". Both root and client certificates
     * qualify, since both use section type "certificate".
     */
    public boolean checkShowRootCertificateTooltip(ProfileSectionExtended pse) {
        if (pse == null || !AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
            return false;
        }
        if (pse.getDetails() != null) {
            return ((pse.getDetails().length() == 63)
                    && (pse.getParameterValue("type").equals("certificate")
                    || pse.getParameterValue("type").equals("pkcs12"))
                    );
        }
        return false;
    }

    /**
     * Reads the full subject name from the stored certificate. PKCS#12 content is opened with the
     * stored password and its first alias; other content is parsed as X.509. A certificate or
     * keystore failure navigates to the profile list and returns "".
     */
    public String getDomainDNforCertificate(ProfileSectionExtended pse) throws IOException {

        String dn = "";

        String content = pse.getParameterValue("value");
        byte[] contentByte = Base64.decodeBase64(content.getBytes());

        try (InputStream inp = new ByteArrayInputStream(contentByte)) {

            if (pse.getParameterValue("type").equals("pkcs12")) {
                // pkcs12
                String pw = pse.getParameterValue("password");

                KeyStore ks = KeyStore.getInstance("PKCS12");
                // The stored password is used as-is; a client certificate saved without a password
                // has "" here.
                ks.load(inp, pw.toCharArray());
                Enumeration<String> aliases = ks.aliases();
                Certificate cert = ks.getCertificate(aliases.nextElement());
                X509Certificate x509cert = (X509Certificate) cert;
                dn = x509cert.getSubjectX500Principal().toString();
            } else {
                // pem or der
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inp);
                dn = cert.getSubjectX500Principal().toString();
            }

        } catch (CertificateException ce) {
            LOGGER.debug("Stacktrace of caught error", ce);
            // no valid certificate
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");

        } catch (KeyStoreException e) {
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        }

        return dn;
    }

    public void setShowCodeLength(boolean showCodeLength) {
        this.showCodeLength = showCodeLength;
    }

    public boolean isShowCodeComplex() {
        return showCodeComplex;
    }

    public void setShowCodeComplex(boolean showCodeComplex) {
        this.showCodeComplex = showCodeComplex;
    }

    public boolean isCodeConfigured() {
        return codeConfigured;
    }

    public void setCodeConfigured(boolean codeConfigured) {
        this.codeConfigured = codeConfigured;
    }

    public boolean isRestrictionsConfigured() {
        return restrictionsConfigured;
    }

    public void setRestrictionsConfigured(boolean restrictionsConfigured) {
        this.restrictionsConfigured = restrictionsConfigured;
    }

    public boolean isAppProtectionConfigured() {
        return appProtectionConfigured;
    }

    public void setAppProtectionConfigured(boolean appProtectionConfigured) {
        this.appProtectionConfigured = appProtectionConfigured;
    }

    public String getAppProtectionPwdComplexity() {
        return appProtectionPwdComplexity;
    }

    public void setAppProtectionPwdComplexity(String appProtectionPwdComplexity) {
        this.appProtectionPwdComplexity = appProtectionPwdComplexity;
    }

    public List<SelectItem> getSelectableAppProtectionPwdComplexity() {
        return selectableAppProtectionPwdComplexity;
    }

    public void setSelectableAppProtectionPwdComplexity(List<SelectItem> selectableAppProtectionPwdComplexity) {
        this.selectableAppProtectionPwdComplexity = selectableAppProtectionPwdComplexity;
    }

    public String getAppProtectionMaxGracePeriod() {
        return appProtectionMaxGracePeriod;
    }

    public void setAppProtectionMaxGracePeriod(String appProtectionMaxGracePeriod) {
        this.appProtectionMaxGracePeriod = appProtectionMaxGracePeriod;
    }

    public List<SelectItem> getSelectableAppProtectionMaxGracePeriod() {
        return selectableAppProtectionMaxGracePeriod;
    }

    public void setSelectableAppProtectionMaxGracePeriod(List<SelectItem> selectableAppProtectionMaxGracePeriod) {
        this.selectableAppProtectionMaxGracePeriod = selectableAppProtectionMaxGracePeriod;
    }

    public String getEasDisplayName() {
        return easDisplayName;
    }

    public void setEasDisplayName(String easDisplayName) {
        this.easDisplayName = easDisplayName;
    }

    public String getEasEmailAddress() {
        return easEmailAddress;
    }

    public void setEasEmailAddress(String easEmailAddress) {
        this.easEmailAddress = easEmailAddress;
    }

    public String getEasUser() {
        return easUser;
    }

    public void setEasUser(String easUser) {
        this.easUser = easUser;
    }

    public String getEasServerPassword() {
        return easServerPassword;
    }

    public void setEasServerPassword(String easServerPassword) {
        this.easServerPassword = easServerPassword;
    }

    public String getEasSyncLookback() {
        return easSyncLookback;
    }

    public void setEasSyncLookback(String easSyncLookback) {
        this.easSyncLookback = easSyncLookback;
    }

    public String getEasSyncInterval() {
        return easSyncInterval;
    }

    public void setEasSyncInterval(String easSyncInterval) {
        this.easSyncInterval = easSyncInterval;
    }

    public String getEasSenderName() {
        return easSenderName;
    }

    public void setEasSenderName(String easSenderName) {
        this.easSenderName = easSenderName;
    }

    public String getEasServerAddress() {
        return easServerAddress;
    }

    public void setEasServerAddress(String easServerAddress) {
        this.easServerAddress = easServerAddress;
    }

    public String getEasIdentityCertificate() {
        return easIdentityCertificate;
    }

    public void setEasIdentityCertificate(String easIdentityCertificate) {
        this.easIdentityCertificate = easIdentityCertificate;
    }

    public boolean isEasUseSsl() {
        return easUseSsl;
    }

    public void setEasUseSsl(boolean easUseSsl) {
        this.easUseSsl = easUseSsl;
    }

    public boolean isEasUseTls() {
        return easUseTls;
    }

    public void setEasUseTls(boolean easUseTls) {
        this.easUseTls = easUseTls;
    }

    /**
     * Bound through accessors only; onSaveEas does not write this flag.
     */
    public boolean isEasIsDefault() {
        return easIsDefault;
    }

    public void setEasIsDefault(boolean easIsDefault) {
        this.easIsDefault = easIsDefault;
    }

    public boolean isEasAcceptAllCertificates() {
        return easAcceptAllCertificates;
    }

    public void setEasAcceptAllCertificates(boolean easAcceptAllCertificates) {
        this.easAcceptAllCertificates = easAcceptAllCertificates;
    }

    public List<SelectItem> getSelectableEasSyncLookBacks() {
        return selectableEasSyncLookBacks;
    }

    public void setSelectableEasSyncLookBacks(List<SelectItem> selectableEasSyncLookBacks) {
        this.selectableEasSyncLookBacks = selectableEasSyncLookBacks;
    }

    public List<SelectItem> getSelectableEasSyncIntervals() {
        return selectableEasSyncIntervals;
    }

    public void setSelectableEasSyncIntervals(List<SelectItem> selectableEasSyncIntervals) {
        this.selectableEasSyncIntervals = selectableEasSyncIntervals;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getWifiPasswordEap() {
        return wifiPasswordEap;
    }

    public void setWifiPasswordEap(String wifiPasswordEap) {
        this.wifiPasswordEap = wifiPasswordEap;
    }

    public String getWifiAnonymousIdentity() {
        return wifiAnonymousIdentity;
    }

    public void setWifiAnonymousIdentity(String wifiAnonymousIdentity) {
        this.wifiAnonymousIdentity = wifiAnonymousIdentity;
    }

    public String getWifiCaCertificate() {
        return wifiCaCertificate;
    }

    public void setWifiCaCertificate(String wifiCaCertificate) {
        this.wifiCaCertificate = wifiCaCertificate;
    }

    public String getWifiClientCertificate() {
        return wifiClientCertificate;
    }

    public void setWifiClientCertificate(String wifiClientCertificate) {
        this.wifiClientCertificate = wifiClientCertificate;
    }

    public String getWifiPhase2AuthType() {
        return wifiPhase2AuthType;
    }

    public void setWifiPhase2AuthType(String wifiPhase2AuthType) {
        this.wifiPhase2AuthType = wifiPhase2AuthType;
    }

    public String getWifiPrivateKeyForEapTls() {
        return wifiPrivateKeyForEapTls;
    }

    public void setWifiPrivateKeyForEapTls(String wifiPrivateKeyForEapTls) {
        this.wifiPrivateKeyForEapTls = wifiPrivateKeyForEapTls;
    }

    public String getWifiSecurityType() {
        return wifiSecurityType;
    }

    public void setWifiSecurityType(String wifiSecurityType) {
        this.wifiSecurityType = wifiSecurityType;
    }

    public String getWifiUserIdentityForEap() {
        return wifiUserIdentityForEap;
    }

    public void setWifiUserIdentityForEap(String wifiUserIdentityForEap) {
        this.wifiUserIdentityForEap = wifiUserIdentityForEap;
    }

    /**
     * Bound through accessors only; onSaveWifi writes key id "0" regardless of this value.
     */
    public String getWifiWepKeyIndex() {
        return wifiWepKeyIndex;
    }

    public void setWifiWepKeyIndex(String wifiWepKeyIndex) {
        this.wifiWepKeyIndex = wifiWepKeyIndex;
    }

    public String getWifiPasswordForEap() {
        return wifiPasswordForEap;
    }

    public void setWifiPasswordForEap(String wifiPasswordForEap) {
        this.wifiPasswordForEap = wifiPasswordForEap;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public List<SelectItem> getWifiCaCertificates() {
        return wifiCaCertificates;
    }

    public void setWifiCaCertificates(List<SelectItem> wifiCaCertificates) {
        this.wifiCaCertificates = wifiCaCertificates;
    }

    public List<SelectItem> getSelectableWifiSecurityTypes() {
        return selectableWifiSecurityTypes;
    }

    public void setSelectableWifiSecurityTypes(List<SelectItem> selectableWifiSecurityTypes) {
        this.selectableWifiSecurityTypes = selectableWifiSecurityTypes;
    }

    public boolean isShowWifiEap() {
        return showWifiEap;
    }

    public void setShowWifiEap(boolean showWifiEap) {
        this.showWifiEap = showWifiEap;
    }

    public boolean isShowWifiCodeForPskAndWep() {
        return showWifiCodeForPskAndWep;
    }

    public void setShowWifiCodeForPskAndWep(boolean showWifiCodeForPskAndWep) {
        this.showWifiCodeForPskAndWep = showWifiCodeForPskAndWep;
    }

    public boolean isShowWifiPhase2() {
        return showWifiPhase2;
    }

    public void setShowWifiPhase2(boolean showWifiPhase2) {
        this.showWifiPhase2 = showWifiPhase2;
    }

    public List<SelectItem> getSelectableWifiPhase2AuthType() {
        return selectableWifiPhase2AuthType;
    }

    public void setSelectableWifiPhase2AuthType(List<SelectItem> selectableWifiPhase2AuthType) {
        this.selectableWifiPhase2AuthType = selectableWifiPhase2AuthType;
    }

    public List<SelectItem> getProfileClientCertificates() {
        return profileClientCertificates;
    }

    public void setProfileClientCertificates(List<SelectItem> profileClientCertificates) {
        this.profileClientCertificates = profileClientCertificates;
    }

    public List<SelectItem> getProfileRootCertificates() {
        return profileRootCertificates;
    }

    public void setProfileRootCertificates(List<SelectItem> profileRootCertificates) {
        this.profileRootCertificates = profileRootCertificates;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    public UploadedFile getUploadedFile() {
        return uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    public String getCertificateContent() {
        return certificateContent;
    }

    public void setCertificateContent(String certificateContent) {
        this.certificateContent = certificateContent;
    }

    public void setAppControlConfigured(boolean appControlConfigured) {
        this.appControlConfigured = appControlConfigured;
    }

    public String getAppControlApp() {
        return appControlApp;
    }

    public void setAppControlApp(String appControlApp) {
        this.appControlApp = appControlApp;
    }

    /**
     * Container profiles are recognized by their Android profile type, the same test init uses for
     * the document's container flag.
     */
    public boolean isContainerProfile() {
        return AndroidProfileType.CONTAINER_CONFIGURATION.equals(androidProfileType);
    }

    public boolean isEasAllowEmailForwarding() {
        return easAllowEmailForwarding;
    }

    public void setEasAllowEmailForwarding(boolean easAllowEmailForwarding) {
        this.easAllowEmailForwarding = easAllowEmailForwarding;
    }

    public boolean isEasAllowHtmlEmail() {
        return easAllowHtmlEmail;
    }

    public void setEasAllowHtmlEmail(boolean easAllowHtmlEmail) {
        this.easAllowHtmlEmail = easAllowHtmlEmail;
    }

    public boolean isEasSyncCalendar() {
        return easSyncCalendar;
    }

    public void setEasSyncCalendar(boolean easSyncCalendar) {
        this.easSyncCalendar = easSyncCalendar;
    }

    public boolean isEasSyncContacts() {
        return easSyncContacts;
    }

    public void setEasSyncContacts(boolean easSyncContacts) {
        this.easSyncContacts = easSyncContacts;
    }

    public boolean isEasSyncTasks() {
        return easSyncTasks;
    }

    public void setEasSyncTasks(boolean easSyncTasks) {
        this.easSyncTasks = easSyncTasks;
    }

    public boolean isEasSyncNotes() {
        return easSyncNotes;
    }

    public void setEasSyncNotes(boolean easSyncNotes) {
        this.easSyncNotes = easSyncNotes;
    }

    public String getEasIncomingAttachmentSize() {
        return easIncomingAttachmentSize;
    }

    public void setEasIncomingAttachmentSize(String easIncomingAttachmentSize) {
        this.easIncomingAttachmentSize = easIncomingAttachmentSize;
    }

    /**
     * Nothing here fills this list; it stays null unless its setter is used.
     */
    public List<SelectItem> getSelectableEasIncomingAttachmentSize() {
        return selectableEasIncomingAttachmentSize;
    }

    public void setSelectableEasIncomingAttachmentSize(List<SelectItem> selectableEasIncomingAttachmentSize) {
        this.selectableEasIncomingAttachmentSize = selectableEasIncomingAttachmentSize;
    }

    public List<SelectItem> getSelectableEasMaxCalendarAgeFilter() {
        return selectableEasMaxCalendarAgeFilter;
    }

    public void setSelectableEasMaxCalendarAgeFilter(List<SelectItem> selectableEasMaxCalendarAgeFilter) {
        this.selectableEasMaxCalendarAgeFilter = selectableEasMaxCalendarAgeFilter;
    }

    public List<SelectItem> getSelectableEasMaxEmailAgeFilter() {
        return selectableEasMaxEmailAgeFilter;
    }

    public boolean isKioskModeConfigured() {
        return kioskModeConfigured;
    }

    public void setSelectableEasMaxEmailAgeFilter(final List<SelectItem> selectableEasMaxEmailAgeFilter) {
        this.selectableEasMaxEmailAgeFilter = selectableEasMaxEmailAgeFilter;
    }

    public List<SelectItem> getSelectableEasPastDaysToSync() {
        return selectableEasPastDaysToSync;
    }

    public void setSelectableEasPastDaysToSync(final List<SelectItem> selectableEasPastDaysToSync) {
        this.selectableEasPastDaysToSync = selectableEasPastDaysToSync;
    }

    /**
     * Returns whether a clientside hint for Phase 2 shall be activated
     */
    public boolean isShowPhase2ForEapPeap() {
        return showPhase2ForEapPeap;
    }

    public void setShowPhase2ForEapPeap(final boolean showPhase2ForEapPeap) {
        this.showPhase2ForEapPeap = showPhase2ForEapPeap;
    }

    /**
     * Is there a client certificate for usage in wifi authentification
     */
    public boolean isClientCertificateAvailable() {
        return clientCertificateAvailable;
    }

    /**
     * Set if a client certificate for usage in wifi authentification available for actual user
     */
    public void setClientCertificateAvailable(final boolean clientCertificateAvailable) {
        this.clientCertificateAvailable = clientCertificateAvailable;
    }

    /**
     * List of phase2 auth types for an EAP type
     */
    public List<SelectItem> getSelectableWifiPhase2EapPeapAuthType() {
        return selectableWifiPhase2EapPeapAuthType;
    }

    public void setSelectableWifiPhase2EapPeapAuthType(final List<SelectItem> selectableWifiPhase2EapPeapAuthType) {
        this.selectableWifiPhase2EapPeapAuthType = selectableWifiPhase2EapPeapAuthType;
    }

    /**
     * The dialog is otherwise opened by a client upload and closed by confirm or cancel.
     */
    public void setShowClientCertPasswordDialog(final boolean showClientCertPasswordDialog) {
        this.showClientCertPasswordDialog = showClientCertPasswordDialog;
    }

    public boolean isShowContainerProfileLicenseWarning() {
        return showContainerProfileLicenseWarning;
    }

    public boolean isShowContainerProfileLicenseMtaHint() {
        return showContainerProfileLicenseMtaHint;
    }

    /**
     * Null until initKioskModeSelectables runs for a kiosk page.
     */
    public List<SelectItem> getSelectableKioskModeTypes() {
        return selectableKioskModeTypes;
    }

    public String getKioskModeType() {
        return kioskModeType;
    }

    public void setKioskModeType(final String kioskModeType) {
        this.kioskModeType = kioskModeType;
    }

    /**
     * Shared by the kiosk page and the permission dialog: kiosk setup fills it with device apps,
     * onAddAppPermission with approved apps, so it shows whichever was built last.
     */
    public List<SelectItem> getSelectableAppsAndroid() {
        return selectableAppsAndroid;
    }

    public String getKioskModeIdentifier() {
        return kioskModeIdentifier;
    }

    public void setKioskModeIdentifier(final String kioskModeIdentifier) {
        this.kioskModeIdentifier = kioskModeIdentifier;
    }

    /**
     * The chosen entry is used by kiosk type "1" and by onAddAppToList.
     */
    public SelectItem getSelectedApp() {
        return selectedApp;
    }

    public void setSelectedApp(final SelectItem selectedApp) {
        this.selectedApp = selectedApp;
    }

    /**
     * Set to "appProtection" or "applicationControl" when either page opens.
     */
    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(final String sectionType) {
        this.sectionType = sectionType;
    }

    public Long getAppProtectionAppReputationSelected() {
        return appProtectionAppReputationSelected;
    }

    public void setAppProtectionAppReputationSelected(final Long appProtectionAppReputationSelected) {
        this.appProtectionAppReputationSelected = appProtectionAppReputationSelected;
    }

    public AppReputation getAppProtectionAppReputation() {
        return appProtectionAppReputation;
    }

    public void setAppProtectionAppReputation(final AppReputation appProtectionAppReputation) {
        this.appProtectionAppReputation = appProtectionAppReputation;
    }

    public Long getAppControlAppReputationSelected() {
        return appControlAppReputationSelected;
    }

    public void setAppControlAppReputationSelected(final Long appControlAppReputationSelected) {
        this.appControlAppReputationSelected = appControlAppReputationSelected;
    }

    public AppReputation getAppControlAppReputation() {
        return appControlAppReputation;
    }

    public void setAppControlAppReputation(final AppReputation appControlAppReputation) {
        this.appControlAppReputation = appControlAppReputation;
    }

    public String getScepAlternativeSubjectType() {
        return scepAlternativeSubjectType;
    }

    public void setScepAlternativeSubjectType(final String scepAlternativeSubjectType) {
        this.scepAlternativeSubjectType = scepAlternativeSubjectType;
    }

    public boolean isScepAlternativeSubjectTypeNone() {
        return scepAlternativeSubjectTypeNone;
    }

    public void setScepAlternativeSubjectTypeNone(final boolean scepAlternativeSubjectTypeNone) {
        this.scepAlternativeSubjectTypeNone = scepAlternativeSubjectTypeNone;
    }

    public String getScepCaCertificate() {
        return scepCaCertificate;
    }

    public void setScepCaCertificate(final String scepCaCertificate) {
        this.scepCaCertificate = scepCaCertificate;
    }

    public String getScepChallenge() {
        return scepChallenge;
    }

    public void setScepChallenge(final String scepChallenge) {
        this.scepChallenge = scepChallenge;
    }

    public String getScepCertificateAlias() {
        return scepCertificateAlias;
    }

    public void setScepCertificateAlias(final String scepCertificateAlias) {
        this.scepCertificateAlias = scepCertificateAlias;
    }

    public String getScepSubject() {
        return scepSubject;
    }

    public void setScepSubject(final String scepSubject) {
        this.scepSubject = scepSubject;
    }

    public String getScepKeySize() {
        return scepKeySize;
    }

    public void setScepKeySize(final String scepKeySize) {
        this.scepKeySize = scepKeySize;
    }

    public String getScepUrl() {
        return scepUrl;
    }

    public void setScepUrl(final String scepUrl) {
        this.scepUrl = scepUrl;
    }

    public String getScepSubjectAltName() {
        return scepSubjectAltName;
    }

    public void setScepSubjectAltName(final String scepSubjectAltName) {
        this.scepSubjectAltName = scepSubjectAltName;
    }

    public String getScepSubjectAltNtUserName() {
        return scepSubjectAltNtUserName;
    }

    public void setScepSubjectAltNtUserName(final String scepSubjectAltNtUserName) {
        this.scepSubjectAltNtUserName = scepSubjectAltNtUserName;
    }

    public boolean isScepUseForKeyEncryption() {
        return scepUseForKeyEncryption;
    }

    public void setScepUseForKeyEncryption(final boolean scepUseForKeyEncryption) {
        this.scepUseForKeyEncryption = scepUseForKeyEncryption;
    }

    public boolean isScepUseDigitalSignature() {
        return scepUseDigitalSignature;
    }

    public void setScepUseDigitalSignature(final boolean scepUseDigitalSignature) {
        this.scepUseDigitalSignature = scepUseDigitalSignature;
    }

    public boolean isAppControlConfigured() {
        return appControlConfigured;
    }

    public List<SelectItem> getSelectableScepAlternativeSubjectType() {
        return selectableScepAlternativeSubjectType;
    }

    public boolean isShowClientCertPasswordDialog() {
        return showClientCertPasswordDialog;
    }

    public boolean isAppRuntimepermissionsConfigured() {
        return appRuntimepermissionsConfigured;
    }

    public void setAppRuntimepermissionsConfigured(boolean appRuntimepermissionsConfigured) {
        this.appRuntimepermissionsConfigured = appRuntimepermissionsConfigured;
    }

    public boolean isShowPermissionDialog() {
        return showPermissionDialog;
    }

    public void setShowPermissionDialog(boolean showPermissionDialog) {
        this.showPermissionDialog = showPermissionDialog;
    }

    public AppRuntimePermissions getTmpAppRuntimePermissions() {
        return tmpAppRuntimePermissions;
    }

    public void setTmpAppRuntimePermissions(AppRuntimePermissions tmpAppRuntimePermissions) {
        this.tmpAppRuntimePermissions = tmpAppRuntimePermissions;
    }

    public String getPermissionsDefaultPermissionPolicy() {
        return permissionsDefaultPermissionPolicy;
    }

    public void setPermissionsDefaultPermissionPolicy(String permissionsDefaultPermissionPolicy) {
        this.permissionsDefaultPermissionPolicy = permissionsDefaultPermissionPolicy;
    }

    /**
     * Returns the live list, so entries changed through it change the saved permissions.
     */
    public List<AppRuntimePermissions> getAppRuntimePermissions() {
        return appRuntimePermissions;
    }

    /**
     * Takes an ArrayList while the getter returns a List, so the page property has two different
     * declared types.
     */
    public void setAppRuntimePermissions(ArrayList<AppRuntimePermissions> appRuntimePermissions) {
        this.appRuntimePermissions = appRuntimePermissions;
    }

    public boolean isAddNewAppRuntimePermission() {
        return addNewAppRuntimePermission;
    }

    public void setAddNewAppRuntimePermission(boolean addNewAppRuntimePermission) {
        this.addNewAppRuntimePermission = addNewAppRuntimePermission;
    }

    public List<SelectItem> getSelectableDefaultAppPermissionState() {
        return selectableDefaultAppPermissionState;
    }

    public void setSelectableDefaultAppPermissionState(List<SelectItem> selectableDefaultAppPermissionState) {
        this.selectableDefaultAppPermissionState = selectableDefaultAppPermissionState;
    }

    /**
     * Read-only; set once in init from the digit test on the version.
     */
    public boolean isVersionEditable() {
        return versionEditable;
    }

    /**
     * True only when init ran the create path.
     */
    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public void setCreateNewParam(boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

    public boolean isAppProtectionAllowFingerprint() {
        return appProtectionAllowFingerprint;
    }

    public void setAppProtectionAllowFingerprint(boolean appProtectionAllowFingerprint) {
        this.appProtectionAllowFingerprint = appProtectionAllowFingerprint;
    }

    public List<SelectItem> getSelectableDefaultPermissionPolicy() {
        return selectableDefaultPermissionPolicy;
    }

    public void setSelectableDefaultPermissionPolicy(List<SelectItem> selectableDefaultPermissionPolicy) {
        this.selectableDefaultPermissionPolicy = selectableDefaultPermissionPolicy;
    }

    public boolean isEasConfigured() {
        return easConfigured;
    }

    public void setEasConfigured(boolean easConfigured) {
        this.easConfigured = easConfigured;
    }

    public boolean isRestrictionsDisallowAppsControl() {
        return restrictionsDisallowAppsControl;
    }

    public void setRestrictionsDisallowAppsControl(boolean restrictionsDisallowAppsControl) {
        this.restrictionsDisallowAppsControl = restrictionsDisallowAppsControl;
    }

    public boolean isRestrictionsDisallowConfigBluetooth() {
        return restrictionsDisallowConfigBluetooth;
    }

    public void setRestrictionsDisallowConfigBluetooth(boolean restrictionsDisallowConfigBluetooth) {
        this.restrictionsDisallowConfigBluetooth = restrictionsDisallowConfigBluetooth;
    }

    public boolean isRestrictionsDisallowConfigCellBroadcasts() {
        return restrictionsDisallowConfigCellBroadcasts;
    }

    public void setRestrictionsDisallowConfigCellBroadcasts(boolean restrictionsDisallowConfigCellBroadcasts) {
        this.restrictionsDisallowConfigCellBroadcasts = restrictionsDisallowConfigCellBroadcasts;
    }

    public boolean isRestrictionsDisallowConfigCredentials() {
        return restrictionsDisallowConfigCredentials;
    }

    public void setRestrictionsDisallowConfigCredentials(boolean restrictionsDisallowConfigCredentials) {
        this.restrictionsDisallowConfigCredentials = restrictionsDisallowConfigCredentials;
    }

    public boolean isRestrictionsDisallowConfigMobileNetworks() {
        return restrictionsDisallowConfigMobileNetworks;
    }

    public void setRestrictionsDisallowConfigMobileNetworks(boolean restrictionsDisallowConfigMobileNetworks) {
        this.restrictionsDisallowConfigMobileNetworks = restrictionsDisallowConfigMobileNetworks;
    }

    public boolean isRestrictionsDisallowConfigTethering() {
        return restrictionsDisallowConfigTethering;
    }

    public void setRestrictionsDisallowConfigTethering(boolean restrictionsDisallowConfigTethering) {
        this.restrictionsDisallowConfigTethering = restrictionsDisallowConfigTethering;
    }

    public boolean isRestrictionsDisallowConfigVpn() {
        return restrictionsDisallowConfigVpn;
    }

    public void setRestrictionsDisallowConfigVpn(boolean restrictionsDisallowConfigVpn) {
        this.restrictionsDisallowConfigVpn = restrictionsDisallowConfigVpn;
    }

    public boolean isRestrictionsDisallowConfigWifi() {
        return restrictionsDisallowConfigWifi;
    }

    public void setRestrictionsDisallowConfigWifi(boolean restrictionsDisallowConfigWifi) {
        this.restrictionsDisallowConfigWifi = restrictionsDisallowConfigWifi;
    }

    public boolean isRestrictionsDisallowDataRoaming() {
        return restrictionsDisallowDataRoaming;
    }

    public void setRestrictionsDisallowDataRoaming(boolean restrictionsDisallowDataRoaming) {
        this.restrictionsDisallowDataRoaming = restrictionsDisallowDataRoaming;
    }

    public boolean isRestrictionsDisallowDebugging() {
        return restrictionsDisallowDebugging;
    }

    public void setRestrictionsDisallowDebugging(boolean restrictionsDisallowDebugging) {
        this.restrictionsDisallowDebugging = restrictionsDisallowDebugging;
    }

    public boolean isRestrictionsDisallowFactoryReset() {
        return restrictionsDisallowFactoryReset;
    }

    public void setRestrictionsDisallowFactoryReset(boolean restrictionsDisallowFactoryReset) {
        this.restrictionsDisallowFactoryReset = restrictionsDisallowFactoryReset;
    }

    public boolean isRestrictionsDisallowInstallUnknownSources() {
        return restrictionsDisallowInstallUnknownSources;
    }

    public void setRestrictionsDisallowInstallUnknownSources(boolean restrictionsDisallowInstallUnknownSources) {
        this.restrictionsDisallowInstallUnknownSources = restrictionsDisallowInstallUnknownSources;
    }

    public boolean isRestrictionsDisallowModifyAccounts() {
        return restrictionsDisallowModifyAccounts;
    }

    public void setRestrictionsDisallowModifyAccounts(boolean restrictionsDisallowModifyAccounts) {
        this.restrictionsDisallowModifyAccounts = restrictionsDisallowModifyAccounts;
    }

    public boolean isRestrictionsAllowModifyGoogleAccounts() {
        return restrictionsAllowModifyGoogleAccounts;
    }

    public void setRestrictionsAllowModifyGoogleAccounts(boolean restrictionsAllowModifyGoogleAccounts) {
        this.restrictionsAllowModifyGoogleAccounts = restrictionsAllowModifyGoogleAccounts;
    }

    public boolean isRestrictionsDisallowPhysicalMedia() {
        return restrictionsDisallowPhysicalMedia;
    }

    public void setRestrictionsDisallowPhysicalMedia(boolean restrictionsDisallowPhysicalMedia) {
        this.restrictionsDisallowPhysicalMedia = restrictionsDisallowPhysicalMedia;
    }

    public boolean isRestrictionsDisallowNetworkReset() {
        return restrictionsDisallowNetworkReset;
    }

    public void setRestrictionsDisallowNetworkReset(boolean restrictionsDisallowNetworkReset) {
        this.restrictionsDisallowNetworkReset = restrictionsDisallowNetworkReset;
    }

    public boolean isRestrictionsDisallowOutgoingBeam() {
        return restrictionsDisallowOutgoingBeam;
    }

    public void setRestrictionsDisallowOutgoingBeam(boolean restrictionsDisallowOutgoingBeam) {
        this.restrictionsDisallowOutgoingBeam = restrictionsDisallowOutgoingBeam;
    }

    public boolean isRestrictionsDisallowOutgoingCalls() {
        return restrictionsDisallowOutgoingCalls;
    }

    public void setRestrictionsDisallowOutgoingCalls(boolean restrictionsDisallowOutgoingCalls) {
        this.restrictionsDisallowOutgoingCalls = restrictionsDisallowOutgoingCalls;
    }

    public boolean isRestrictionsDisallowSafeBoot() {
        return restrictionsDisallowSafeBoot;
    }

    public void setRestrictionsDisallowSafeBoot(boolean restrictionsDisallowSafeBoot) {
        this.restrictionsDisallowSafeBoot = restrictionsDisallowSafeBoot;
    }

    public boolean isRestrictionsDisallowSetUserIcon() {
        return restrictionsDisallowSetUserIcon;
    }

    public void setRestrictionsDisallowSetUserIcon(boolean restrictionsDisallowSetUserIcon) {
        this.restrictionsDisallowSetUserIcon = restrictionsDisallowSetUserIcon;
    }

    public boolean isRestrictionsDisallowSetWallpaper() {
        return restrictionsDisallowSetWallpaper;
    }

    public void setRestrictionsDisallowSetWallpaper(final boolean restrictionsDisallowSetWallpaper) {
        this.restrictionsDisallowSetWallpaper = restrictionsDisallowSetWallpaper;
    }

    public boolean isRestrictionsDisallowShareLocation() {
        return restrictionsDisallowShareLocation;
    }

    public void setRestrictionsDisallowShareLocation(final boolean restrictionsDisallowShareLocation) {
        this.restrictionsDisallowShareLocation = restrictionsDisallowShareLocation;
    }

    public boolean isRestrictionsDisallowSms() {
        return restrictionsDisallowSms;
    }

    public void setRestrictionsDisallowSms(final boolean restrictionsDisallowSms) {
        this.restrictionsDisallowSms = restrictionsDisallowSms;
    }

    public boolean isRestrictionsDisallowUninstallApps() {
        return restrictionsDisallowUninstallApps;
    }

    public void setRestrictionsDisallowUninstallApps(final boolean restrictionsDisallowUninstallApps) {
        this.restrictionsDisallowUninstallApps = restrictionsDisallowUninstallApps;
    }

    public boolean isRestrictionsDisallowUnmuteMicrophone() {
        return restrictionsDisallowUnmuteMicrophone;
    }

    public void setRestrictionsDisallowUnmuteMicrophone(final boolean restrictionsDisallowUnmuteMicrophone) {
        this.restrictionsDisallowUnmuteMicrophone = restrictionsDisallowUnmuteMicrophone;
    }

    public boolean isRestrictionsEnsureVerifyApps() {
        return restrictionsEnsureVerifyApps;
    }

    public void setRestrictionsEnsureVerifyApps(final boolean restrictionsEnsureVerifyApps) {
        this.restrictionsEnsureVerifyApps = restrictionsEnsureVerifyApps;
    }

    public boolean isRestrictionsSetAutoTimeRequired() {
        return restrictionsSetAutoTimeRequired;
    }

    public void setRestrictionsSetAutoTimeRequired(final boolean restrictionsSetAutoTimeRequired) {
        this.restrictionsSetAutoTimeRequired = restrictionsSetAutoTimeRequired;
    }

    public boolean isRestrictionsDisallowCamera() {
        return restrictionsDisallowCamera;
    }

    public void setRestrictionsDisallowCamera(final boolean restrictionsDisallowCamera) {
        this.restrictionsDisallowCamera = restrictionsDisallowCamera;
    }

    public boolean isRestrictionsDisallowFingerprintLockscreen() {
        return restrictionsDisallowFingerprintLockscreen;
    }

    public void setRestrictionsDisallowFingerprintLockscreen(final boolean restrictionsDisallowFingerprintLockscreen) {
        this.restrictionsDisallowFingerprintLockscreen = restrictionsDisallowFingerprintLockscreen;
    }

    public boolean isRestrictionsDisallowTrustAgentsLockscreen() {
        return restrictionsDisallowTrustAgentsLockscreen;
    }

    public void setRestrictionsDisallowTrustAgentsLockscreen(final boolean restrictionsDisallowTrustAgentsLockscreen) {
        this.restrictionsDisallowTrustAgentsLockscreen = restrictionsDisallowTrustAgentsLockscreen;
    }

    public boolean isRestrictionsDisallowUnredactedNotifications() {
        return restrictionsDisallowUnredactedNotifications;
    }

    public void setRestrictionsDisallowUnredactedNotifications(final boolean restrictionsDisallowUnredactedNotifications) {
        this.restrictionsDisallowUnredactedNotifications = restrictionsDisallowUnredactedNotifications;
    }

    public boolean isRestrictionsDisallowScreenCapture() {
        return restrictionsDisallowScreenCapture;
    }

    public void setRestrictionsDisallowScreenCapture(final boolean restrictionsDisallowScreenCapture) {
        this.restrictionsDisallowScreenCapture = restrictionsDisallowScreenCapture;
    }

    public boolean isRestrictionsSetStorageEncryption() {
        return restrictionsSetStorageEncryption;
    }

    public void setRestrictionsSetStorageEncryption(final boolean restrictionsSetStorageEncryption) {
        this.restrictionsSetStorageEncryption = restrictionsSetStorageEncryption;
    }

    public String getRestrictionsSystemUpdatePolicyStart() {
        return restrictionsSystemUpdatePolicyStart;
    }

    public void setRestrictionsSystemUpdatePolicyStart(final String restrictionsSystemUpdatePolicyStart) {
        this.restrictionsSystemUpdatePolicyStart = restrictionsSystemUpdatePolicyStart;
    }

    public String getRestrictionsSystemUpdatePolicyEnd() {
        return restrictionsSystemUpdatePolicyEnd;
    }

    public void setRestrictionsSystemUpdatePolicyEnd(final String restrictionsSystemUpdatePolicyEnd) {
        this.restrictionsSystemUpdatePolicyEnd = restrictionsSystemUpdatePolicyEnd;
    }

    public String getRestrictionsSupportMessageShort() {
        return restrictionsSupportMessageShort;
    }

    public void setRestrictionsSupportMessageShort(final String restrictionsSupportMessageShort) {
        this.restrictionsSupportMessageShort = restrictionsSupportMessageShort;
    }

    /**
     * Second accessor pair for the same field; pages can bind as restrictionSupportMessageLong or
     * restrictionsSupportMessageLong.
     */
    public String getRestrictionSupportMessageLong() {
        return restrictionsSupportMessageLong;
    }

    public void setRestrictionSupportMessageLong(final String restrictionSupportMessageLong) {
        this.restrictionsSupportMessageLong = restrictionSupportMessageLong;
    }

    public List<SelectItem> getAppReputationsAndroidForPermittedServices() {
        return appReputationsAndroidForPermittedServices;
    }

    public void setAppReputationsAndroidForPermittedServices(final List<SelectItem> appReputationsAndroidForPermittedServices) {
        this.appReputationsAndroidForPermittedServices = appReputationsAndroidForPermittedServices;
    }

    /**
     * Same field as getRestrictionSupportMessageLong; both getters return the same value.
     */
    public String getRestrictionsSupportMessageLong() {
        return restrictionsSupportMessageLong;
    }

    public void setRestrictionsSupportMessageLong(final String restrictionsSupportMessageLong) {
        this.restrictionsSupportMessageLong = restrictionsSupportMessageLong;
    }

    public Long getRestrictionsPermittedAccessibilityServicesSelected() {
        return restrictionsPermittedAccessibilityServicesSelected;
    }

    public void setRestrictionsPermittedAccessibilityServicesSelected(final Long restrictionsPermittedAccessibilityServicesSelected) {
        this.restrictionsPermittedAccessibilityServicesSelected = restrictionsPermittedAccessibilityServicesSelected;
    }

    public AppReputation getRestrictionsPermittedAccessibilityServicesListAppReputation() {
        return restrictionsPermittedAccessibilityServicesListAppReputation;
    }

    public void setRestrictionsPermittedAccessibilityServicesListAppReputation(final AppReputation restrictionsPermittedAccessibilityServicesListAppReputation) {
        this.restrictionsPermittedAccessibilityServicesListAppReputation = restrictionsPermittedAccessibilityServicesListAppReputation;
    }

    public String getRestrictionsSystemUpdatePolicySelected() {
        return restrictionsSystemUpdatePolicySelected;
    }

    public void setRestrictionsSystemUpdatePolicySelected(final String restrictionsSystemUpdatePolicySelected) {
        this.restrictionsSystemUpdatePolicySelected = restrictionsSystemUpdatePolicySelected;
    }

    /**
     * Read-only list; filled by initRestrictionsSelectables.
     */
    public List<SelectItem> getSelectableSystemUpdatePolicies() {
        return selectableSystemUpdatePolicies;
    }

    /**
     * Read-only list of twenty-five window bounds in minutes of the day.
     */
    public List<SelectItem> getSelectableSystemUpdatePoliciesStartAndEnd() {
        return selectableSystemUpdatePoliciesStartAndEnd;
    }

    public Long getKioskModeSelectedAppGroup() {
        return kioskModeSelectedAppGroup;
    }

    public void setKioskModeSelectedAppGroup(final Long kioskModeSelectedAppGroup) {
        this.kioskModeSelectedAppGroup = kioskModeSelectedAppGroup;
    }

    public AppReputation getKioskModeAppReputation() {
        return kioskModeAppReputation;
    }

    public void setKioskModeAppReputation(final AppReputation kioskModeAppReputation) {
        this.kioskModeAppReputation = kioskModeAppReputation;
    }

    public boolean isKioskAllowVolumeChange() {
        return kioskAllowVolumeChange;
    }

    public void setKioskAllowVolumeChange(final boolean kioskAllowVolumeChange) {
        this.kioskAllowVolumeChange = kioskAllowVolumeChange;
    }

    public boolean isKioskDisableKeyguard() {
        return kioskDisableKeyguard;
    }

    public void setKioskDisableKeyguard(final boolean kioskDisableKeyguard) {
        this.kioskDisableKeyguard = kioskDisableKeyguard;
    }

    public boolean isKioskStayOnWhilePluggedIn() {
        return kioskStayOnWhilePluggedIn;
    }

    public void setKioskStayOnWhilePluggedIn(final boolean kioskStayOnWhilePluggedIn) {
        this.kioskStayOnWhilePluggedIn = kioskStayOnWhilePluggedIn;
    }

    public String getGlobalProxyType() {
        return globalProxyType;
    }

    public void setGlobalProxyType(final String globalProxyType) {
        this.globalProxyType = globalProxyType;
    }

    public List<SelectItem> getSelectableGlobalProxyTypes() {
        return selectableGlobalProxyTypes;
    }

    public void setSelectableGlobalProxyTypes(final List<SelectItem> selectableGlobalProxyTypes) {
        this.selectableGlobalProxyTypes = selectableGlobalProxyTypes;
    }

    public String getGlobalProxyHost() {
        return globalProxyHost;
    }

    public void setGlobalProxyHost(final String globalProxyHost) {
        this.globalProxyHost = globalProxyHost;
    }

    public String getGlobalProxyPort() {
        return globalProxyPort;
    }

    public void setGlobalProxyPort(final String globalProxyPort) {
        this.globalProxyPort = globalProxyPort;
    }

    public String getGlobalProxyPacUrl() {
        return globalProxyPacUrl;
    }

    public void setGlobalProxyPacUrl(final String globalProxyPacUrl) {
        this.globalProxyPacUrl = globalProxyPacUrl;
    }

    public boolean isGlobalProxyConfigured() {
        return globalProxyConfigured;
    }

    public void setGlobalProxyConfigured(final boolean globalProxyConfigured) {
        this.globalProxyConfigured = globalProxyConfigured;
    }

    public boolean isShowGlobalProxyManual() {
        return showGlobalProxyManual;
    }

    public void setShowGlobalProxyManual(final boolean showGlobalProxyManual) {
        this.showGlobalProxyManual = showGlobalProxyManual;
    }

    public boolean isShowGlobalProxyAutomatic() {
        return showGlobalProxyAutomatic;
    }

    public void setShowGlobalProxyAutomatic(final boolean showGlobalProxyAutomatic) {
        this.showGlobalProxyAutomatic = showGlobalProxyAutomatic;
    }

    public boolean isRestrictionsDisallowUsbFileTransfer() {
        return restrictionsDisallowUsbFileTransfer;
    }

    public void setRestrictionsDisallowUsbFileTransfer(final boolean restrictionsDisallowUsbFileTransfer) {
        this.restrictionsDisallowUsbFileTransfer = restrictionsDisallowUsbFileTransfer;
    }

    public boolean isRestrictionsDisallowUsbMassStorage() {
        return restrictionsDisallowUsbMassStorage;
    }

    public void setRestrictionsDisallowUsbMassStorage(final boolean restrictionsDisallowUsbMassStorage) {
        this.restrictionsDisallowUsbMassStorage = restrictionsDisallowUsbMassStorage;
    }

    /**
     * True only for security type "eap-tls"; onSaveWifi uses it to refuse EAP-TLS without a client
     * certificate.
     */
    public boolean isEAPTLS() {

        if ("eap-tls".equals(wifiSecurityType))
            return true;

        return false;

    }

    public String getVpnPackageName() {
        return vpnPackageName;
    }

    public void setVpnPackageName(final String vpnPackageName) {
        this.vpnPackageName = vpnPackageName;
    }

    public boolean isVpnLockdownEnabled() {
        return vpnLockdownEnabled;
    }

    public void setVpnLockdownEnabled(final boolean vpnLockdownEnabled) {
        this.vpnLockdownEnabled = vpnLockdownEnabled;
    }

    public boolean isVpnConfigured() {
        return vpnConfigured;
    }

    public void setVpnConfigured(final boolean vpnConfigured) {
        this.vpnConfigured = vpnConfigured;
    }

    public boolean isRestrictionsEnableSystemApps() {
        return restrictionsEnableSystemApps;
    }

    public void setRestrictionsEnableSystemApps(final boolean restrictionsEnableSystemApps) {
        this.restrictionsEnableSystemApps = restrictionsEnableSystemApps;
    }

    public String getAppSelectionType() {
        return appSelectionType;
    }

    public void setAppSelectionType(final String appSelectionType) {
        this.appSelectionType = appSelectionType;
    }

    public boolean isSelectAppEditAppDialog() {
        return selectAppEditAppDialog;
    }

    public void setSelectAppEditAppDialog(final boolean selectAppEditAppDialog) {
        this.selectAppEditAppDialog = selectAppEditAppDialog;
    }

    public boolean isEditExistingApp() {
        return editExistingApp;
    }

    public void setEditExistingApp(final boolean editExistingApp) {
        this.editExistingApp = editExistingApp;
    }

    public List<SelectItem> getSelectableAppIdentifierTypes() {
        return selectableAppIdentifierTypes;
    }

    public void setSelectableAppIdentifierTypes(final List<SelectItem> selectableAppIdentifierTypes) {
        this.selectableAppIdentifierTypes = selectableAppIdentifierTypes;
    }

    public List<SelectItem> getSelectableAppsAppSelect() {
        return selectableAppsAppSelect;
    }

    public void setSelectableAppsAppSelect(final List<SelectItem> selectableAppsAppSelect) {
        this.selectableAppsAppSelect = selectableAppsAppSelect;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(final String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    public boolean isPlaystoreConfigured() {
        return playstoreConfigured;
    }

    public void setPlaystoreConfigured(final boolean playstoreConfigured) {
        this.playstoreConfigured = playstoreConfigured;
    }

    public String getSelectedPlaystoreProductAvailabilityPolicy() {
        return selectedPlaystoreProductAvailabilityPolicy;
    }

    public void setSelectedPlaystoreProductAvailabilityPolicy(final String selectedPlaystoreProductAvailabilityPolicy) {
        this.selectedPlaystoreProductAvailabilityPolicy = selectedPlaystoreProductAvailabilityPolicy;
    }

    public String getSelectedPlaystoreAutoUpdatePolicy() {
        return selectedPlaystoreAutoUpdatePolicy;
    }

    public void setSelectedPlaystoreAutoUpdatePolicy(final String selectedPlaystoreAutoUpdatePolicy) {
        this.selectedPlaystoreAutoUpdatePolicy = selectedPlaystoreAutoUpdatePolicy;
    }

    /**
     * Read-only; filled by initPlaystoreSelectables when the store page opens.
     */
    public List<SelectItem> getSelectablePlaystoreProductAvailabilityPolicies() {
        return selectablePlaystoreProductAvailabilityPolicies;
    }

    public List<SelectItem> getSelectablePlaystoreAutoUpdatePolicies() {
        return selectablePlaystoreAutoUpdatePolicies;
    }

    public String getEasDefaultEmailSignature() {
        return easDefaultEmailSignature;
    }

    public void setEasDefaultEmailSignature(final String easDefaultEmailSignature) {
        this.easDefaultEmailSignature = easDefaultEmailSignature;
    }

    /**
     * Filled by initEasSelectables with "basic", "modern" and "both".
     */
    public List<SelectItem> getSelectableEasAuthenticationMethods() {
        return selectableEasAuthenticationMethods;
    }

    public void setSelectableEasAuthenticationMethods(final List<SelectItem> selectableEasAuthenticationMethods) {
        this.selectableEasAuthenticationMethods = selectableEasAuthenticationMethods;
    }

    public String getEasAuthenticationMethod() {
        return easAuthenticationMethod;
    }

    public void setEasAuthenticationMethod(final String easAuthenticationMethod) {
        this.easAuthenticationMethod = easAuthenticationMethod;
    }

    public boolean isEasAllowUnmanagedAccounts() {
        return easAllowUnmanagedAccounts;
    }

    public void setEasAllowUnmanagedAccounts(final boolean easAllowUnmanagedAccounts) {
        this.easAllowUnmanagedAccounts = easAllowUnmanagedAccounts;
    }

    /**
     * Filled by initScepSelectables with "1024" and "2048".
     */
    public List<SelectItem> getSelectableScepKeySize() {
        return selectableScepKeySize;
    }

    public void setSelectableScepKeySize(final List<SelectItem> selectableScepKeySize) {
        this.selectableScepKeySize = selectableScepKeySize;
    }

    /**
     * Loaded from kioskEnableNotifications and written on each kiosk save; initKioskModeDefault
     * does not reset it.
     */
    public boolean isKioskEnableNotifications() {
        return kioskEnableNotifications;
    }

    public void setKioskEnableNotifications(final boolean kioskEnableNotifications) {
        this.kioskEnableNotifications = kioskEnableNotifications;
    }

}
