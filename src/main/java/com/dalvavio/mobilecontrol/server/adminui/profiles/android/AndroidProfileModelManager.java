/*
 * Runs the Android profile editor pages. init either loads a stored profile or builds a new
 * minimal one. For a stored profile it decrypts the file, parses the XML into an
 * SmcProfileContainer and reads every known section into this bean's fields or into the password,
 * restrictions, Wi-Fi and EAS helper beans. Each section editor follows the same cycle:
 * onSelectConfig resets that type to defaults, or onShowConfig loads an existing section into
 * tmpProfileSectionExtended. An onSave handler then rebuilds the section with the old or a new
 * UUID and writes it back to the container. onSave at last serializes the container into the
 * profile with a customer-specific key, stores it and may offer to push the new version to
 * devices, while changeCurrentPage switches the editor page and recomputes its title.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android;
import com.dalvavio.mobilecontrol.android.profile.AppList;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissionsList;
import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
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
import java.util.Date;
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
import org.xml.sax.InputSource;

/**
 * The bean lives as long as one JSF view, and view-scoped beans can be passivated with the view
 * state. That is why it implements Serializable, and every non-static, non-transient field added
 * here has to stay serializable too.
 *
 * View-scoped backing bean for the Android profile page. It holds the parsed profile container
 * plus per-section display state, and hands section parsing to the injected restriction, password,
 * Wi-Fi and EAS beans.
 *
 * This view-scoped bean keeps the form state for the SCEP and APN sections of an Android profile
 * between requests of one view.
 *
 * Android profile model manager. Holds the editing state for kiosk mode, APN settings,
 * profile certificates, app protection and app control.
 *
 * View-scoped JSF bean that edits the sections of an Android profile: app protection, app control,
 * VPN and certificates. Field values survive across requests of one view, so each init method must
 * reset whatever the previous edit left behind.
 *
 * A view-scoped bean for the Android profile editor. It holds the section being edited and hands
 * restrictions, EAS and password policy work to injected beans. Being Serializable, its state
 * survives between requests of one view.
 *
 * Page bean for one Android profile form. Restriction, Wi-Fi and EAS values are stored in the
 * injected beans and only forwarded from here. App protection and VPN values are stored in this
 * class. The EL name is fixed by this annotation, so renaming the class does not break page
 * bindings, but changing this string does.
 *
 * View-scoped JSF backing bean for the Android profile editor. It exposes one flat set of
 * properties to the pages. Some of these it stores itself, such as app control, VPN display flags,
 * certificate lists and the certificate upload form. The restriction, Wi-Fi and Exchange
 * ActiveSync properties are passed through to the injected helper beans. It implements
 * Serializable because a view-scoped bean is passivation-capable and must be serializable.
 *
 * EL name that pages use to reach this bean; renaming the string breaks every page expression that
 * refers to it, while renaming the class does not. The bean is view scoped, so navigating to a
 * different view gives a new instance, and Serializable is needed because a view-scoped bean may
 * be serialized along with the view or session state.
 *
 * View-scoped JSF bean that the Android profile page binds to. Restriction, password and Wi-Fi
 * properties pass straight through to the injected beans, while VPN, permission and SCEP state is
 * held here. A view-scoped bean must be Serializable, so any field added here must be serializable
 * too.
 */
@Named("androidProfileModelManager")
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements
        Serializable, HasScepRenewalBean, PageTitle {

	/**
	 * Fixed serialization id for this bean. Changing it makes previously serialized copies of the
	 * bean unreadable when a passivated view is restored.
	 */
	private static final long serialVersionUID = -1975629322925056876L;

    /**
     * Being static, the logger is not part of the serialized bean state.
     *
     * Caught certificate errors are logged at debug level only, so they do not appear at default
     * log levels.
     */
    private static final Logger LOGGER = Logger.getLogger( AndroidProfileModelManager.class );

    private static final String COULD_NOT_FIND = "could_not_find";

    private static final String MIMETYPE_FALLBACK = "application/octet-stream";

    /**
     * Placeholder value meaning "no certificate chosen". onSaveScep and onSaveVpn treat a
     * selection equal to this text the same as an empty one. isProfileClientCertificatesEmpty and
     * isProfileRootCertificatesEmpty treat a one-entry list whose value is this text as empty. The
     * handlers compare against the same literal rather than this constant, so both must change
     * together.
     */
    public static final String NO_CERT = " - - - ";

    /**
     * Supplies localized page titles in calculatePageTitle and the field-bound error of the
     * permission dialog. The other handlers report messages through the static Utilities helpers
     * instead.
     */
    @Inject
    protected FacesContextService facesContextService;

    /**
     * Read only in onSave, where its central-backend flag is handed to ManagedObjectUtils together
     * with the container and the encryption key.
     */
    @Inject
    private SystemProperties systemProperties;

    /**
     * Asked by getS3UploadProgress for the upload percentage it tracks for the current profile
     * object.
     */
    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    /**
     * Every restriction accessor below calls through this field. On an instance built with new
     * instead of by the container it stays null, and every one of those calls throws
     * NullPointerException.
     *
     * The restrictions helper holds all standard and premium restriction flags, the storage
     * encryption flag and the selected KNOX list.
     *
     * All restrictions accessors below only forward to this bean, so the restriction values are
     * held there and not in this class's fields. Values written through either bean are seen by
     * both for as long as they share this instance.
     *
     * All restriction getters and setters below read and write this bean only. Nothing is cached
     * here, so a value set through this class reads back from the delegate.
     */
    @Inject
    private AndroidProfileRestrictionsBean restrictionsBean;

    /**
     * Holds the password policy form values and the codeConfigured flag. The Password accessors,
     * onSaveCode, onChangeCodeType and the password branches of init and onShowConfig all work
     * through it.
     */
    @Inject
    private AndroidProfilePasswordPolicyBean passwordBean;

    /**
     * Holds the Wi-Fi form state. onSaveWifi reads a null result from its save call as rejected
     * input and then keeps the editor and tmpProfileSectionExtended as they are.
     */
    @Inject
    private AndroidProfileWifiBean wifiBean;

    /**
     * Holds the EAS form state. In init and onShowConfig, whatever its initEasFromProfile returns
     * replaces tmpProfileSectionExtended, so the section later saved for EAS is the one that bean
     * hands back.
     */
    @Inject
    private AndroidProfileEasBean easBean;

    /**
     * Used when creating a new profile.
     */
		private SMCProfile smcProfile;

    /**
     * The complete SMC profile configuration via editor panel
     *
     * Holds the SMC profile sections
     */
		protected SmcProfileContainer smcProfileContainer;

    /**
     * contains currently edited section
     *
     * This is the section being edited. When it is null, saving creates a new section with a
     * random UUID.
     *
     * Section being edited. Null means a new section is being created. Non-null means an existing
     * section is open, and the save handlers reuse its UUID.
     *
     * The section currently open in an editor, or null. Each save callback adds it to
     * smcProfileContainer and then resets it to null.
     */
		protected ProfileSectionExtended tmpProfileSectionExtended;

    // section type of the section being edited, e.g. 'applicationControl'
    /**
     * The type of profile section that should be displayed inside the web frontend.
     *
     * Tells the shared restrictions and app pages which kind of section they are editing.
     *
     * Private, unlike the other fields, so subclasses must go through the accessors. Any string is
     * accepted and nothing here checks it against known section names.
     */
    private String sectionType;

    /**
     * indicates, if application protection policy is configured
     */
    /*****
     * App Protection
     ****/
    protected boolean appProtectionConfigured;

    /**
     * components for app protection
     *
     * The boxed Long is the chosen id and may be null when nothing is selected. Its setter does
     * not touch the AppReputation field below, so the two stay independent until other code
     * resolves one from the other.
     */
    protected Long appProtectionAppReputationSelected;

    /**
     * contains application protection policy
     */
    protected AppReputation appProtectionAppReputation;

    /*
    **********************************************************************
    * App protection
    **********************************************************************
    */
    protected String appProtectionPwdComplexity;

    /**
     * Complexity options with values "0" to "5". initAppProtectionSelectables builds the list anew
     * each time the app protection editor opens for a new or an existing section.
     */
    protected List<SelectItem> selectableAppProtectionPwdComplexity;

    /**
     * Saved as the "gracePeriod" parameter when not null. A new section starts with "5", and on
     * load the value changes only when the section holds the parameter.
     */
    protected String appProtectionMaxGracePeriod;

    /**
     * Grace period options 1, 2, 5, 10 and 15, with labels equal to the values, so the menu shows
     * the bare numbers.
     */
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;

    /**
     * Saved as the "allowFingerPrint" parameter in text form on every save. A new section starts
     * with true, and on load the value changes only when the parameter exists.
     */
    protected boolean appProtectionAllowFingerprint;

    /**
     * indicates, if application control policy is configured
     */
    /*****
     * App Control
     ****/
    protected boolean appControlConfigured;

    /**
     * components for app control
     *
     * Same pairing as the app protection fields: the selected id and the resolved AppReputation
     * are set separately and never synced here.
     */
    protected Long appControlAppReputationSelected;

    /**
     * contains application control policy
     */
    protected AppReputation appControlAppReputation;

    protected String appControlApp;

    /*
    **********************************************************************
    * VPN
    **********************************************************************
    */
    /*****
     * VPN
     ****/
    protected List<SelectItem> selectableVpnTypes;

    protected List<SelectItem> selectableVpnCiscoCertTypes;

    /**
     * One of the three type values from initVpnSelectables. It decides which parameters onSaveVpn
     * writes, which show flags initVpnFromProfile sets, and whether the list details append the
     * host.
     */
    protected String vpnType;

    /**
     * Used three ways: as the name of the ProfileSection built by onSaveVpn, as the "profileName"
     * parameter, and as the description shown in the section list.
     */
    protected String vpnName;

    /**
     * Written as the "serverName" parameter for both L2TP types. The list details append it after
     * the type label for every type except the upload type.
     */
    protected String vpnHost;

    /**
     * Name of a client certificate section, saved as the "userCertificate" parameter.
     * isVpnReferencedInPayload matches certificate names against that parameter when a delete is
     * checked.
     */
    protected String vpnClientCert;

    /**
     * Name of a root certificate section, saved as "caCertificate". It is required for the
     * certificate L2TP type, and isVpnReferencedInPayload looks for it as well.
     */
    protected String vpnCaCert;

    /**
     * Written as "ipsecPreSharedKey", and only for the pre-shared-key type. The other types leave
     * it out of the saved section.
     */
    protected String vpnIpsecPsk;

    /**
     * Written as "userPassword" for both L2TP types and left out for the upload type.
     */
    protected String vpnUserPassword;

    /**
     * Written as "userName" for both L2TP types and left out for the upload type.
     */
    protected String vpnUsername;

    protected String vpnCiscoCertType;

    /**
     * initVpnDefault, initVpnFromProfile and onChangeVpnType set the six show flags together. For
     * each known type, the flags show only the inputs that onSaveVpn writes for it. This one is
     * true only for the upload type.
     */
    protected boolean showVpnCiscoType;

    /**
     * True only for the certificate L2TP type, which is also the only type that saves a client
     * certificate.
     */
    protected boolean showVpnClientCert;

    /**
     * True only for the certificate L2TP type, matching the CA certificate check in onSaveVpn.
     */
    protected boolean showVpnCaCert;

    /**
     * True for both L2TP types, which both write "userPassword".
     */
    protected boolean showVpnUserPassword;

    /**
     * True for both L2TP types, which both write "userName".
     */
    protected boolean showVpnUsername;

    /**
     * True only for the pre-shared-key type, the only type that writes "ipsecPreSharedKey".
     */
    protected boolean showVpnIpsecPsk;

    /**
     * Holds the Base64 text of the first uploaded file after it parsed as XML. It is saved as the
     * "ciscoVpnXml" parameter and cleared by onRemoveVpnCiscoConfig.
     */
    protected String vpnCiscoVpnJson;

    /**
     * Base64 text of the second uploaded XML file, saved as "ciscoNvmXml". onSaveVpn accepts the
     * upload type only when at least one of the two upload fields is non-empty.
     */
    protected String vpnCiscoNvmXml;

    /**
     * components for profile certificates
     */
    protected List<SelectItem> profileClientCertificates;

    /**
     * Names of root certificate sections, sorted by SelectItemComparator. Unlike the client list
     * it gets no leading none entry, so it can be truly empty.
     */
    protected List<SelectItem> profileRootCertificates;

    /*****
     * Certificates
     ****/
    protected UploadedFile uploadedFile;

    /**
     * Display name of the certificate being edited. After an upload it is the subject DN with
     * control characters removed, cut to 60 characters plus "..." when longer. onSaveCertificate
     * reads null as a failed upload and refuses a name another certificate section already has.
     */
    protected String certificateName;

    /**
     * The name the certificate had when its editor opened. onSaveCertificate also matches SCEP
     * sections against it, so SCEP sections still naming the old name follow a rename.
     */
    protected String oldCertName;

    /**
     * Bound to the PKCS#12 password dialog. onConfirmClientCertPassword clears it on every path
     * and onCancelClientCertPassword clears it too, so it holds the typed text only while the
     * dialog is open.
     */
    protected String certificatePassword;

    /**
     * The password that actually opened the keystore, or an empty string when none was typed. This
     * value, not certificatePassword, is written as the "password" parameter of a client
     * certificate section.
     */
    protected String tmpCertificatePassword;

    /**
     * Base64 text of the DER certificate for a root upload, or of the raw PKCS#12 bytes for a
     * client upload. onSaveCertificate stores it as the "value" parameter tagged "b64", and
     * calculateHash decodes it for SCEP fingerprints.
     */
    protected String certificateContent;

    /**
     * Set after a client certificate upload so the password dialog opens. Confirming or cancelling
     * the dialog clears it.
     */
    protected boolean showClientCertPasswordDialog;

    /**
     * Raw bytes of the latest certificate upload. For a client certificate they are kept until the
     * password dialog is confirmed. A root upload replaces them with the certificate's DER
     * encoding.
     */
    protected byte[] uploadedKeyStoreBytes;

    /**
     * Set by initializeContainerProfileHints. There the warning and the MTA hint are never set
     * true together, and a customer that has the license property leaves both false.
     */
    protected boolean showContainerProfileLicenseWarning;
    /**
     * Set only for container profiles opened while the session works in the MTA account. The
     * license warning is then switched off.
     */
    protected boolean showContainerProfileLicenseMtaHint;

    // automatic profile update dialog
    /**
     * This attribute holds the old checksum in order to display a dialog where the user might
     * decide what to do or if the user clicks "cancel" to fall back to the old version.
     *
     * the checksum of the original profile before edit
     */
    protected String oldProfileChecksum;

    /**
     * Set by onSave when the saved checksum differs from the loaded one and devices use the
     * profile. Both dialog handlers clear it before leaving for the list.
     */
    protected boolean showAutomaticProfileUpdateDialog;

    /**
     * Device ids fetched by onSave only when the checksum changed.
     * onConfirmUpdateProfilesOndevices hands them to the install wizard, and until then the field
     * stays null.
     */
    protected List<Long> devicesForProfileUpdate;

    ///////////// BEGIN surrounding SCEP

    protected String scepAlternativeSubjectType;

    /**
     * Holds the values "none", "rfc822", "dns" and "uri", the same strings as the
     * SCEP_ALTERNATIVE_SUBJECT_NAME constants and the literals that the SCEP methods compare
     * against.
     */
    protected List<SelectItem> selectableScepAlternativeSubjectType;

    /**
     * True while the alternative subject type is "none". initScepFromProfile, initScepDefault and
     * onSelectScepAlternativeSubjectType set it; setScepAlternativeSubjectType does not.
     */
    protected boolean scepAlternativeSubjectTypeNone;

    /**
     * Name of the root certificate section the SCEP request relies on. onSaveScep requires it,
     * writes it as "caAlias", and uses it to find the certificate for the fingerprint.
     */
    protected String scepCaCertificate;

    /**
     * A new section starts with a placeholder token in place of a challenge. The token is written
     * into the profile unchanged as the "challenge" parameter.
     */
    protected String scepChallenge;

    /**
     * SCEP data
     */
    protected String scepCertificateAlias;

    /**
     * The SubjectName
     *
     */
    protected String scepSubject;

    /**
     * Key size as text, "1024" or "2048" from selectableScepKeySize. initScepDefault picks "2048",
     * and the value is saved as "keySize" when not null.
     */
    protected String scepKeySize;

    // List of key sizes for the Scep profile
    protected List<SelectItem> selectableScepKeySize;

    /**
     * Starts as a placeholder token for a new section and is saved as "url". onSaveScep and init
     * also show it as the section details in the list.
     */
    protected String scepUrl;

    /**
     * One value for whichever alternative subject type is chosen. The type decides whether it is
     * saved as "rfc822Name", "dNSName" or "uniformResourceIdentifier".
     */
    protected String scepSubjectAltName;

    /**
     * Saved as "ntPrincipalName" independently of the chosen alternative subject type, as long as
     * that type is not null and this value is set.
     */
    protected String scepSubjectAltNtUserName;

    /**
     * Whether the client certificate is used for key encryption.
     *
     * Two key usage flags are declared together. As primitives they start out false until set.
     */
    protected boolean scepUseForKeyEncryption;

    /**
     * Whether the client certificate is used for digital signature.
     */
    protected boolean scepUseDigitalSignature;

    /**
     * Key usage codes as saved in the "keyUsage" parameter. The SCEP methods compare against and
     * write the same literals: "1" for signing only and "4" for encryption only.
     */
    private final static String VALUE_KEYUSAGE_SIGN = "1";

    private final static String VALUE_KEYUSAGE_ENCRYPT = "4";

    /**
     * "5" is the sum of the signing code 1 and the encryption code 4. setParametersForScepKeyUsage
     * writes it when both flags are set, and determineKeyUsageForCertificate maps it back to both
     * flags true.
     */
    private final static String VALUE_KEYUSAGE_ENCRYPTANDSIGN = "5";

    /**
     * Key type that prepareTmpProfileSectionExtendedForScep writes, as the same literal, into
     * every SCEP section it builds.
     */
    private final static String VALUE_KEYTYPE_RSA = "RSA";

    /**
     * Alternative subject type values. They match the option values built in initScepSelectables
     * and the literals compared in initScepFromProfile and
     * setParametersForScepAlternativeSubjectType.
     */
    public final static String SCEP_ALTERNATIVE_SUBJECT_NAME_NONE = "none";

    public final static String SCEP_ALTERNATIVE_SUBJECT_NAME_URI = "uri";

    public final static String SCEP_ALTERNATIVE_SUBJECT_NAME_DNS = "dns";

    public final static String SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822 = "rfc822";

    ///////////// END
    // BEGIN ApnBean
    /**
     * components for APN settings
     */
    protected String apn;

    protected String apnName;

    protected String apnPort;

    protected String apnProxy;

    protected String apnUserName;

    protected String apnUserPassword;

    protected String apnServer;

    protected String apnMmsc;

    protected String apnMmsPort;

    protected String apnMmsProxy;

    /**
     * Mobile Country Code
     */
    protected String apnMcc;

    /**
     * Mobile Network Code
     */
    protected String apnMnc;

    /**
     * Authentication type 1: PAP 2: CHAP 3: PAP or CHAP
     */
    protected String apnAuthenticationType;

    protected List<SelectItem> selectableApnAuthenticationTypes;

    /**
     * The option value "-1" offered first in initApnSelectables. This constant and the four below
     * mirror the authentication option values, which the code writes as literals.
     */
    private static final String VALUE_APN_AUTH_TYPE_NOT_SET = "-1";

    private static final String VALUE_APN_AUTH_TYPE_NONE = "0";

    private static final String VALUE_APN_AUTH_TYPE_PAP = "1";

    private static final String VALUE_APN_AUTH_TYPE_CHAP = "2";

    private static final String VALUE_APN_AUTH_TYPE_PAP_OR_CHAP = "3";

    /**
     * APN type Mobile data
     */
    protected String apnType;

    protected boolean apnMakeDefault;

    /**
     * The bearer technology to use with this APN
     */
    protected String apnBearer;

    protected List<SelectItem> selectableApnBearers;

    /**
     * Bearer option values as offered in initApnSelectables, "0", "13" and "14", matching their
     * unspecified, LTE and eHRPD labels.
     */
    private static final String VALUE_APN_BEARER_UNSPECIFIED = "0";

    private static final String VALUE_APN_BEARER_LTE = "13";

    private static final String VALUE_APN_BEARER_EHRPD = "14";

    /**
     * IP-Protocol
     */
    protected String apnProtocol;

    /**
     * IP-Protocol while in roaming mode
     */
    protected String apnRoamingProtocol;

    /**
     * One option list serves both apnProtocol and apnRoamingProtocol. It offers four values: IP,
     * IPV6, IPV4V6 and PPP.
     */
    private List<SelectItem> selectableApnProtocols;

    /**
     * Protocol option values. initApnSelectables writes the same strings as literals when it
     * builds selectableApnProtocols.
     */
    private static final String VALUE_APN_IP = "IP";

    private static final String VALUE_APN_IPV6 = "IPV6";

    @SuppressWarnings( "unused")
    private static final String VALUE_APN_IPV4V6 = "IPV4V6";

    @SuppressWarnings( "unused")
    private static final String VALUE_APN_PPP = "PPP";

    // END ApnBean
    /**
     * components for kiosk mode
     */
    protected List<SelectItem> selectableAppsAndroid;

    /**
     * Used only when kioskModeType is "1". The String form of its value becomes the "kioskPackage"
     * parameter and the list description, and validateKioskMode requires it to be set in that
     * mode.
     */
    protected SelectItem selectedApp;

    /**
     * Passed to Utilities.getListOfUniqueApps when the kiosk app list is first built. It is
     * created once with the bean and kept for the bean's lifetime.
     */
    private final Map<String, String> mapIdentifierToName = new HashMap<>();


    /**
     * Kiosk type options: "-1" for none, "0" for a typed custom package and "1" for a pick from
     * the device app list.
     */
    protected List<SelectItem> selectableKioskModeTypes;

    /**
     * Decides where the kiosk package comes from on save. On load it becomes "0" whenever a
     * package identifier is set and "-1" otherwise, so a package first picked from the list
     * reopens as a typed custom entry.
     */
    protected String kioskModeType;

    /**
     * The device owner identifier of kiosk mode.
     */
    protected String kioskModeIdentifier;

    /**
     * indicates, if the kiosk mode is configured
     *
     * No setter is provided, and neither setKioskModeType nor setKioskModeIdentifier changes this
     * flag. It reflects whatever code last assigned it, not the current type.
     */
    protected boolean kioskModeConfigured;

    /* kiosk mode options */
    protected boolean kioskAllowHomeKey;

    protected boolean kioskAllowMenuKey;

    protected boolean kioskAllowBackKey;

    protected boolean kioskAllowPowerKey;

    protected boolean kioskAllowVolumeUp;

    protected boolean kioskAllowVolumeDown;

    protected boolean kioskAllowVolumeMute;

    protected boolean kioskAllowMultipleWindow;

    protected boolean kioskAllowTaskManager;

    /**
     * Stored inverted: the saved "kioskHideNavigationBar" parameter is the negation of this field,
     * and loading negates it again. So the default true is written as "false", and a stored
     * "false" loads back as true.
     */
    protected boolean kioskHideNavigationBar;

    /**
     * Inverted the same way as kioskHideNavigationBar. The field is true when the saved
     * "kioskHideSystemUI" parameter is "false".
     */
    protected boolean kioskHideSystemUI;

    protected boolean kioskAllowAirCommandMode;

    protected boolean kioskAllowAirViewMode;

    /**
     * Computed once at the end of init: true unless the version consists only of digits. Example:
     * "1" gives false because NumberUtils.isDigits accepts it, while "1.2" gives true.
     */
    protected boolean versionEditable;

    /**
     * True when init ran the create branch. It is set before the rights check, is then passed to
     * initCustomersForMta and is readable by the pages through its getter.
     */
    protected boolean createNewParam;

    /**
     * True once a runtime permission section is loaded or saved. onDeleteConfig clears it when
     * that section is removed.
     */
    protected boolean appRuntimePermissionsConfigured;

    /**
     * Opened by onAddAppPermission and onEditAppPermission. It is closed by a successful
     * onApplyAppPermission or by onCancelAppPermission, and stays open when the apply finds a
     * duplicate.
     */
    private boolean showPermissionDialog;

    /**
     * Tells onApplyAppPermission whether to append a new entry or update the existing entry with
     * the same identifier. It also decides whether the duplicate check runs.
     */
    private boolean addNewAppRuntimePermission;

    /**
     * Set to "0" by initAppRuntimePermissionsDefault and otherwise changed only through its
     * setter.
     */
    private String permissionsDefaultPermissionPolicy;

    /**
     * The per-app permission entries the dialog edits. init and onShowConfig take them from the
     * section's "runtime_permissions_list" parameter when present. onSaveAppRuntimePermissions
     * writes them back only when the list is not empty.
     */
    private ArrayList<AppRuntimePermissions> appRuntimePermissions;

    private Long appRuntimePermissionsSelected;

    /**
     * Working entry of the permission dialog. When adding it is a fresh object; when editing it is
     * the list entry itself, so inputs bound to it change that entry directly.
     */
    protected AppRuntimePermissions tmpAppRuntimePermissions;

    private List<SelectItem> selectableDefaultPermissionPolicy;

    /**
     * The three per-permission states: "0" selectable, "1" granted, "2" denied. Built by
     * initAppRuntimePermissionsSelectables.
     */
    private List<SelectItem> selectableDefaultAppPermissionState;

    /**
     * Session customer loaded with its properties at the start of init.
     * knoxPremiumLicenseActivated checks the license on this copy rather than loading the customer
     * again.
     */
    private Customer currentCustomer;

    // the title for the page
    private String pageTitle;

    /**
     * Runs once after injection for each new view. In edit or show mode it checks rights, loads
     * the profile and its decrypted content, and hands each section to the matching reader. In
     * create mode it checks the create right and builds a minimal new profile. Any failure adds a
     * message, navigates to the profile list and returns early, so later setup steps do not run.
     * Both modes give the profile type to all four helper beans before any section is parsed.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // Loaded before any mode check, so the customer is set even when a later check sends the
        // user back to the list.
        currentCustomer = getCurrentCustomerWithProperties();

        final Long profileId = sessionInformation.getAndroidProfileId();
        // Starts empty each time. In edit mode it collects the customers of every task bundle
        // holding this profile, and onSave passes it to addAssignedCustomers when the MTA account
        // reassigns customers.
        automaticallyAssignedCustomerIds = new ArrayList<Long>();

        // Builds the AppReputation with groups/apps
        super.initAppReputation();


        // Edit or show mode is the default; only a true create parameter selects the create
        // branch. Without a profile id in the session there is nothing to load, so the request is
        // refused with a general error.
        if (params.getParamAsBoolean("smc_param_createNew") == false) {
            if (profileId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // get edit mode (edit or show)
            editMode = params.getParamAsBoolean("smc_param_editMode");

            // check rights for the selected operation
            if (editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UPDATE", true)) {
                // Edit mode needs the profile update right and show mode the show right. A missing
                // right redirects to the list before anything is loaded.
                LOGGER.error("user has insufficient rights. could not start profile edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_SHOW", true)) {
                LOGGER.error("user has insufficient rights. could not start profile show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            try {
                // Loads the profile by id together with the two attributes named in the call, its
                // assigned customers and managed object properties. The two lookup exception
                // groups below turn into different messages.
                profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, true, true,
                        AndroidProfile_.assignedCustomers, AndroidProfile_.managedObjectProperties);

                //get all customers to which this profile is automatically assigned to
                List<TaskBundle> taskBundles = profile.getTaskBundles();
                // A customer assigned to several task bundles is added once per bundle, because
                // the list keeps every occurrence.
                for (TaskBundle tb : taskBundles) {
                    for (Customer cus : tb.getAssignedCustomers()) {
                        automaticallyAssignedCustomerIds.add(cus.getCustomerId());
                    }
                }
                // remember the old checksum
                oldProfileChecksum = profile.getChecksum();
                // The name is edited in a separate field. onSave copies it back only after
                // checking that it is not blank.
                tmpProfileName = profile.getName();
            } catch (ObjectNotFoundException e1) {
                // A missing profile shows the not-found message; a database or uniqueness failure
                // below shows the general error. Both redirect to the list.
                LOGGER.error(String.format("%s: %s", "could not find android profile with id " + profileId, e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error("could not load android profile with id " + profileId + " - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // keep profilType state
            androidProfileType = profile.getAndroidProfileType();
            // Each helper bean keeps its own copy of the profile type, so each must be given it
            // before it reads any section.
            restrictionsBean.setAndroidProfileType(androidProfileType);
            passwordBean.setAndroidProfileType(androidProfileType);
            wifiBean.setAndroidProfileType(androidProfileType);
            easBean.setAndroidProfileType(androidProfileType);

            MdmFileInputStream in = null;
            // Starts as an empty array so the finally block can clear it even when key generation
            // itself throws.
            byte[] decryptionKey = new byte[0];

            // retrieve the SMC profile XML
            try {
                // The key is generated from the customer that owns the profile. onSave generates
                // its key from the session customer id.
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());

                in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
                // The whole decrypted file is read into memory, then parsed from a byte array by
                // SafePersister into an SMCProfile.
                byte[] data = IOUtils.toByteArray(in);
                Serializer serializer = new SafePersister();
                SMCProfile loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));

                // The container wraps the parsed profile. The loop below adds an extended section
                // for each recognised type, with a localized name and a details line for the
                // overview list.
                smcProfileContainer = new SmcProfileContainer(loadedProfile);

                // analyse all profile sections and create data strings as well
                // as set corresponding booleans
                for (ProfileSection section : loadedProfile.getProfileSections()) {
                    // Each section is wrapped so it can carry display name, description and
                    // details. Types that match no branch below are not added here.
                    ProfileSectionExtended pse = new ProfileSectionExtended(section);

                    if (pse.getType().equals("passwordPolicy")
                            || pse.getType().equals("passwordPolicyKnox")) {
                        // The password bean returns the section it will edit, and this bean keeps
                        // it as tmpProfileSectionExtended. Later branches in the loop may
                        // overwrite that field, so after the loop it holds the section set last.
                        tmpProfileSectionExtended = passwordBean.initCodeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalCode"));
                        pse.setDetails(passwordBean.getDetailsForProfileSection());
                        smcProfileContainer.addProfileSectionExtended(pse);
                        passwordBean.setCodeConfigured(true);
                    } else if (pse.getType().equals("restrictions")
                            || pse.getType().equals("restrictionsKnox")) {
                        // Defaults are set before reading the section, and the string returned
                        // becomes sectionType for the shared restrictions page. The profile is
                        // passed along as well.
                        sectionType = restrictionsBean.initRestrictionsDefault();
                        restrictionsBean.initRestrictionsFromProfile(pse, profile);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        // Details are the count followed by the localized restrictions label.
                        // Example: a restrictions section with 12 counted entries shows "12" plus
                        // that label.
                        pse.setDetails(restrictionsBean.countRestrictions() + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        restrictionsBean.setRestrictionsConfigured(true);
                    } else if (pse.getType().equals("premiumRestrictions")) {
                        // Premium restrictions use their own reader and counter in the
                        // restrictions bean. The details line again reads as a count followed by
                        // the restrictions label.
                        restrictionsBean.initPremiumRestrictionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalPremiumRestrictions"));
                        pse.setDetails(restrictionsBean.countForPremiumRestrictions() + " "
                                + Utilities.getLocalizedMessage("config_android_editConfiguration_generalRestrictions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        restrictionsBean.setPremiumRestrictionsConfigured(true);
                    } else if (pse.getType().equals("appProtection")) {
                        // Fills the app protection fields and may load the linked app group.
                        // setAppReputationSummary then writes that group's summary onto the
                        // section for the list.
                        initAppProtectionFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
                        setAppReputationSummary(pse, appProtectionAppReputation);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appProtectionConfigured = true;
                    } else if (pse.getType().equals("applicationControl")) {
                        // Same pattern for app control, with its own app group field summarised
                        // onto the section.
                        initAppControlFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
                        setAppReputationSummary(pse, appControlAppReputation);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appControlConfigured = true;
                    } else if (pse.getType().equals("runtime_permissions")) {
                        // The empty default list is created first, so appRuntimePermissions is
                        // non-null even when the section carries no list parameter.
                        initAppRuntimePermissionsDefault();
                        initAppRuntimePermissionsFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppPermissions"));
                        smcProfileContainer.addProfileSectionExtended(pse);
                        appRuntimePermissionsConfigured = true;
                    } else if (pse.getType().equals("exchangeAccount")
                            || pse.getType().equals("exchangeAccountKnox")) {
                        // The type is passed to the EAS bean again here, right before its reader
                        // runs.
                        easBean.setAndroidProfileType(androidProfileType);
                        tmpProfileSectionExtended = easBean.initEasFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalEas"));
                        pse.setDescription(easBean.getEasDisplayName());
                        // Details join the EAS server address and email address with a comma, and
                        // append ", SSL" only when the EAS bean has SSL switched on.
                        String ssl = "";
                        if (easBean.isEasUseSsl()) {
                            ssl = ", SSL";
                        }
                        pse.setDetails(easBean.getEasServerAddress() + ", " + easBean.getEasEmailAddress() + ssl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("wifi")) {
                        // Wi-Fi sections get no name or details here. Only the Wi-Fi bean reads
                        // them, and this section becomes tmpProfileSectionExtended.
                        wifiBean.initWifiSelectables();
                        wifiBean.initWifiFromProfile(pse);
                        tmpProfileSectionExtended = pse;
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("vpn")) {
                        initVpnSelectables();
                        initVpnFromProfile(pse);
                        // Looks up the localized label of the stored type; an unknown type leaves
                        // the label empty. The host follows after ", " for every type except the
                        // upload type.
                        String vpnConnectionType = "";
                        for (SelectItem item : selectableVpnTypes) {
                            if (item.getValue().equals(vpnType)) {
                                vpnConnectionType = item.getLabel();
                            }
                        }
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));
                        pse.setDescription(vpnName);
                        pse.setDetails(vpnConnectionType + ("Cisco".equals(vpnType) ? "" : ", " + vpnHost));
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("certificate") &&
                            pse.getParameterValue("type").equals("certificate")) {
                        initCertificateFromProfile(pse);
                        // initCertificateFromProfile has just set tmpProfileSectionExtended to
                        // this same section, so the name and details set here land on the section
                        // that is then added.
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("certificate") &&
                            pse.getParameterValue("type").equals("pkcs12")) {
                        initCertificateFromProfile(pse);
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_clientCertificate"));
                        tmpProfileSectionExtended.setDetails(certificateName);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("scep")) {
                        // The option lists are built before the values are read, so the SCEP menus
                        // have entries when the editor opens later.
                        initScepSelectables();
                        initScepFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
                        pse.setDescription(scepCertificateAlias);
                        pse.setDetails(scepUrl);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    }
                    else if (pse.getType().equals("apn")) {
                        // Defaults come first because initApnFromProfile only sets fields whose
                        // parameter exists. Without the reset, values from an earlier APN section
                        // in the same loop would carry over.
                        initApnDefault();
                        initApnFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_apn"));
                        // initApnFromProfile set tmpProfileSectionExtended to this section, so
                        // both names refer to the same object and the APN text becomes its
                        // description.
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_apn"));
                        tmpProfileSectionExtended.setDescription(apn);
                        smcProfileContainer.addProfileSectionExtended(pse);
                    } else if (pse.getType().equals("kioskmode")) {
                        // Defaults come first for the same reason as with APN: the kiosk reader
                        // only sets options whose parameter is present.
                        initKioskModeDefault();
                        initKioskModeFromProfile(pse);
                        pse.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
                        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
                        tmpProfileSectionExtended.setDescription(kioskModeIdentifier);
                        smcProfileContainer.addProfileSectionExtended(pse);
                        kioskModeConfigured = true;
                    }
                }
            } catch (Exception e) {
                // Any failure while generating the key, decrypting, parsing or reading a section
                // ends the view with a general error and a redirect.
                LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
                // show error message
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } finally {
                // clear decryption key array
                CommonUtilities.clearByteArrays(decryptionKey);
                // The stream is closed even after a parse failure. A close error is only logged
                // and does not change the outcome.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LOGGER.warn("could not close input stream ", e);
                    }
                }
            }

            // check if the user is allowed to create a new profile - else redirect to profile list
        } else {
            // Set before the rights check, so it is true even when the check then redirects.
            createNewParam = true;
            if (!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } else {
                // The request parameter must name an AndroidProfileType constant exactly; valueOf
                // throws otherwise, and this method does not catch it.
                androidProfileType = AndroidProfileType.valueOf(params.getAsStringParam("smc_param_androidProfileType"));
                restrictionsBean.setAndroidProfileType(androidProfileType);
                passwordBean.setAndroidProfileType(androidProfileType);
                wifiBean.setAndroidProfileType(androidProfileType);
                easBean.setAndroidProfileType(androidProfileType);

                editMode = true;
                // A new profile starts at version "1" with the localized product name as
                // description. It exists only in this bean until onSave stores it.
                profile = androidProfileService.create(androidProfileType);
                profile.setVersion("1");
                profile.setDescription(Utilities.getLocalizedMessage("general_product_name"));

                // create a minimum profile structure and add it to the profile container class
                smcProfile = ManagedObjectUtils.createSMCProfile(profile, androidProfileType);
                // The minimal structure survives only inside the container. The field is set back
                // to null here, and onSave fills it again from the container.
                smcProfileContainer = new SmcProfileContainer(smcProfile);
                smcProfile = null;
            }
        }

        // Both modes set up the customer choices for the MTA account, telling the base class
        // whether a new profile is being created.
        super.initCustomersForMta(createNewParam);

        // The SCEP renewal bean reads its duration from the profile, for a loaded profile and a
        // newly created one alike.
        scepRenewal.initScepRenewalDuration(profile);

        // set current page in context
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
        // The current page is set first, which also computes the title, and then the container
        // license notices are decided.
        initializeContainerProfileHints();

        // disable edit text field for profile version only if the version is a numeric value
        versionEditable = !NumberUtils.isDigits(profile.getVersion());
    }

    /**
     * Decides which container-profile notice to show. In the MTA account only the hint is shown.
     * Otherwise the warning appears when the session customer has no license key property. A
     * customer that has the property leaves both flags as they were, and non-container profiles
     * skip the whole check.
     */
    protected void initializeContainerProfileHints() {
        // show the warning if the current profile is a container profile and there is no license key available
        // but only if the current session is not working in the MTA account
        if (AndroidProfileUtils.isContainerProfile(androidProfileType)
                && sessionInformation.isMtaWorkingInMtaAccount()) {
            showContainerProfileLicenseWarning = false;
            showContainerProfileLicenseMtaHint = true;
        } else if (AndroidProfileUtils.isContainerProfile(androidProfileType)) {
            try {
                // Loads the session customer with its properties so the license property can be
                // read from it.
                Customer customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
                String knoxLicenseKey = customer.getPropertyValue("samsung.knox.licenseKey");
                // Only a missing property counts; a property that exists with an empty value does
                // not raise the warning.
                if (knoxLicenseKey == null) {
                    // no Knox license key property found for the customer
                    showContainerProfileLicenseWarning = true;
                    showContainerProfileLicenseMtaHint = false;
                }
            } catch (ObjectNotFoundException e) {
                // A customer that cannot be found aborts the view with a redirect, even though
                // only a notice was being decided.
                LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                // show error message
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException e) {
                // A database error shows the same not-found message key as a missing customer and
                // redirects as well.
                LOGGER.error("could not load customer with id " + sessionInformation.getCurrentCustomerId(), e);
                // show error message
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }
        }
    }

    /**
     * Saves the edited profile. It returns "" to stay on the page with messages. It returns the
     * list URL with faces-redirect only after a successful save that needs no device update
     * dialog. The order is fixed: base checks, the name, MTA customers, certificate purposes,
     * version, content encryption, the save itself, then the checksum comparison.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        // The base class check runs first; false means it has already reported why the save cannot
        // go on.
        if (!checkSave(false)) {
            return "";
        }

        // A blank name is reported on the name input itself, and the profile object keeps its
        // previous name.
        if (StringUtils.isBlank(tmpProfileName)) {
            Utilities.addErrorToComponent("androidProfileForm:androidProfileName", "javax.faces.component.UIInput.REQUIRED",
                    "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        profile.setName(tmpProfileName);

        // In the MTA account the assigned customers are rebuilt from scratch: the session customer
        // first, then the automatic and the chosen customers through the base class helper.
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");
            profile.getAssignedCustomers().clear();
            profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());
            addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);
        }

        // Certificate purpose flags are recomputed from the current sections before the content is
        // written, so the saved content carries purposes matching the saved payloads.
        refreshCertificatePurposes();

        // Only a profile that already has an id gets the next version. A new profile keeps "1"
        // from init.
        if (profile.getManagedObjectId() != null) {
            profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
        }

        // The SMCProfile is taken from the container just before writing, so it holds every
        // section added or replaced during this view.
        smcProfile = smcProfileContainer.getSmcProfile();
        byte[] encryptionKey = null;
        try {
            // A key for the session customer encrypts the written content and is cleared in
            // finally, including when writing fails.
            encryptionKey = mdmSystemConfiguration
                .generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            ManagedObjectUtils.setAndroidProfileContent(smcProfile, profile, smcProfileContainer, encryptionKey,
                    systemProperties.isCentralBackend());
        } catch (final Exception e) {
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } finally {
            CommonUtilities.clearByteArrays(encryptionKey);
        }

        // Certificate expiry dates and the SCEP renewal duration are derived from the freshly
        // written content before the entity is saved.
        ManagedObjectUtils.initProfileCertExpiryDates(profile, smcProfile);
        scepRenewal.setScepRenewalDuration(profile, smcProfileContainer);

        try {
            androidProfileService.save(profile, sessionInformation.getLoggedInUserName());
            // Runs only after a successful save, so renewal properties are adjusted only for
            // content that was actually stored.
            scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getAndroidProfileIdentifier(),
                    smcProfileContainer);
        } catch (NonUniqueException e) {
            // A uniqueness failure is reported as an existing profile name, and the user stays on
            // the page to rename.
            LOGGER.error(String.format("%s: %s", "could not save android profile \"" + profile + "\" - not unique",
                    e.getMessage()));
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch(ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save android profile \"" + profile + "\"",
                cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            try {
                // The reload asks for no extra attributes. A failed reload adds its own message
                // before the common could_not_save message.
                profile = androidProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(profile.getManagedObjectId(), false, false, new Object[0]);
            } catch (ObjectNotFoundException e) {
                LOGGER.error(String.format("%s: %s", "could not find android profile with id " + profile.getManagedObjectId(),
                    e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.error("could not load android profile with id " + profile.getManagedObjectId() + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            }
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not save android profile with id " + profile.getManagedObjectId() + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        // The update dialog is considered only outside the MTA account and only for a profile that
        // had a checksum at load, which excludes new profiles. The checksum after saving must also
        // differ from the loaded one.
        if ((!sessionInformation.isMtaWorkingInMtaAccount())
                && (oldProfileChecksum != null)
                && !oldProfileChecksum.equals(profile.getChecksum())) {
            devicesForProfileUpdate = androidProfileService.getListOfIDevicesForManagedObject(profile);
            // Without any devices using the profile, the method goes straight to the list.
            if (CollectionUtils.isNotEmpty(devicesForProfileUpdate)) {
                showAutomaticProfileUpdateDialog = true;
                return "";
            }
        }

        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * The password bean writes the edited section into the container. This bean then forgets the
     * section and returns to the overview.
     */
    public void onSaveCode() {
        passwordBean.onSaveCode(tmpProfileSectionExtended, smcProfileContainer);
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    public void onChangeCodeType() {
        passwordBean.onChangeCodeType();
    }

    /**
     * A null result means the Wi-Fi bean rejected the input. The editor stays open and
     * tmpProfileSectionExtended is kept for the next try.
     */
    public void onSaveWifi() {
        if (wifiBean.onSaveWifi(tmpProfileSectionExtended, smcProfileContainer) == null) {
            return;
        }
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    public void onChangeWifiSecurityType(ValueChangeEvent event) {
        wifiBean.onChangeWifiSecurityType(event);
    }

    /**
     * For each root or client certificate section, sets four purpose parameters. All four start at
     * "false", and the system purpose is set for root certificates. Then every non-certificate
     * section is scanned for references to the certificate name: EAS sets email, VPN sets VPN,
     * Wi-Fi sets Wi-Fi. Example: a root certificate named in a Wi-Fi section's "caCertificate"
     * ends with system and Wi-Fi "true" and VPN and email "false".
     */
    public void refreshCertificatePurposes() {

        // reset available certificate purposes
        for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
            if (!AndroidProfileConfigType.pkcs12.toString().equals(pse.getType()) && !AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
                continue;
            }
            // The name is read from the underlying ProfileSection and compared with the
            // name-valued parameters of the other sections.
            String certName = pse.getSection().getParameterValue("name");

            // Each run starts all four flags at "false", and only the references found below
            // switch one on again.
            pse.addParameter("certificatePurposeSystem", "false");
            pse.addParameter("certificatePurposeVpn", "false");
            pse.addParameter("certificatePurposeWifi", "false");
            pse.addParameter("certificatePurposeEmail", "false");


            // Only a root certificate, with "type" "certificate", gets the system purpose. Client
            // certificates get none by default.
            if (pse.getParameterValue("type").equals("certificate")) {
                pse.addParameter("certificatePurposeSystem", "true");
            }

            for (ProfileSectionExtended section: smcProfileContainer.getExtendedProfileSections()) {
                String type = section.getType();

                // Certificate sections themselves are never checked as referrers.
                if (isTypePkcs12OrCertificate(type)) {
                    continue;
                }

                // The continue statements make one section set at most one purpose, checked in the
                // order email, VPN, Wi-Fi. Different sections can still give the same certificate
                // several purposes.
                if (isEasReferencedInPayload(certName, section, type)) {
                    pse.addParameter("certificatePurposeEmail", "true");
                    continue;
                }

                if (isVpnReferencedInPayload(certName, section, type)) {
                    pse.addParameter("certificatePurposeVpn", "true");
                    continue;
                }

                if (isWifiReferencedInPayload(certName, section, type)) {
                    pse.addParameter("certificatePurposeWifi", "true");
                }
            }
        }
    }

    /**
     * Creates install tasks for the devices onSave found, scheduled with the current time, then
     * reports the created tasks and leaves for the list.
     */
    public String onConfirmUpdateProfilesOndevices() {

        LOGGER.debug("onConfirmUpdateProfilesOndevices()");

        showAutomaticProfileUpdateDialog = false;

        installProfileWizard.installProfileForDevices(devicesForProfileUpdate, profile.getManagedObjectId(), new Date());

        Utilities.addGlobalMessageToContext("general_tasks_created", FacesMessage.SEVERITY_INFO);
        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Leaves the profile saved but creates no install tasks. The dialog flag is cleared before
     * navigating.
     */
    public String onCancelUpdateProfilesOndevicesDialog() {

        LOGGER.debug("onCancelUpdateProfilesOndevicesDialog()");

        showAutomaticProfileUpdateDialog = false;
        return "/content/profiles/android/listProfiles.xhtml?faces-redirect=true";
    }

    /**
     * Duplicates the profile through the service and reports the copy's name. The outcome is the
     * list page whether the copy succeeded or failed; only the message differs. The outcome has no
     * faces-redirect, unlike the one returned by onSave.
     */
    public String onDuplicateProfile() {
        LOGGER.debug("onDuplicateProfile()");

        // The base class check runs first and reports its own reason when duplication is not
        // allowed.
        if (!checkDuplicateProfile(false)) {
            return "";
        }
        try {

            AndroidProfile copied = androidProfileService.duplicate(profile);
            Utilities.addGlobalMessageToContext("profile_duplicated", new String[] {copied.getName()},
                    FacesMessage.SEVERITY_INFO);

        } catch (NonUniqueException e) {
            LOGGER.error("could not duplicate " + profile + ": "
                    + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            // A uniqueness failure means the generated copy name already exists; every other
            // failure shows the general error.
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + profile, e);
        }

        return "/content/profiles/android/listProfiles.xhtml";
    }

    public void onAddNewConfig() {
        LOGGER.debug("onAddNewConfig()");
        // Clears the chosen option and refreshes the certificate menus, so an editor opened next
        // from the selection page offers the profile's current certificates.
        configOption = null;
        editMode=true;
        initProfileCertificates();
        changeCurrentPage("/content/profiles/android/configs/generalConfig.xhtml");
    }

    /**
     * Opens the editor for a new section of the chosen type. It clears tmpProfileSectionExtended
     * so the save handler creates a fresh UUID. modifyPayload false sends cancel back to the
     * selection page. That type's fields are reset to defaults before the page switches. A blank
     * choice only adds a warning.
     */
    public void onSelectConfig(final String configOption) {
        LOGGER.debug("onSelectConfig()");
        //-- if no config type was selected, exit with a message
        if (StringUtils.isNotBlank(configOption)) {
            // The option must be an AndroidProfileConfigType name; valueOf throws for anything
            // else.
            configType = AndroidProfileConfigType.valueOf(configOption);
            tmpProfileSectionExtended = null;
            modifyPayload = false;
            editMode=true;
            // Enum constants without a case here, such as passwordPolicyKnox, leave the current
            // page unchanged.
            switch (configType) {

                case passwordPolicy:
                    passwordBean.initCodeSelectables();
                    passwordBean.initCodeDefault(false);
                    changeCurrentPage("/content/profiles/android/configs/code.xhtml");
                    break;
                case restrictions:
                    restrictionsBean.initRestrictionSelectables();
                    // The restrictions bean decides the section type string the shared
                    // restrictions page shows.
                    sectionType = restrictionsBean.initRestrictionsDefault();
                    changeCurrentPage("/content/profiles/android/configs/restrictions.xhtml");
                    break;
                case premiumRestrictions:
                    restrictionsBean.initPremiumRestrictionsDefault();
                    changeCurrentPage("/content/profiles/android/configs/premiumRestrictions.xhtml");
                    break;
                case appProtection:
                    // Options are built before defaults, so the default grace period "5" matches
                    // an existing menu entry.
                    initAppProtectionSelectables();
                    initAppProtectionDefault();
                    changeCurrentPage("/content/profiles/android/configs/appProtection.xhtml");
                    break;
                case applicationControl:
                    initAppControlDefault();
                    changeCurrentPage("/content/profiles/android/configs/appControl.xhtml");
                    break;
                case runtime_permissions:
                    initAppRuntimePermissionsSelectables();
                    initAppRuntimePermissionsDefault();
                    changeCurrentPage("/content/profiles/android/configs/permissions.xhtml");
                    break;
                case exchangeAccount:
                    easBean.initEasSelectbales();
                    easBean.initEasDefault();
                    changeCurrentPage("/content/profiles/android/configs/eas.xhtml");
                    break;
                case wifi:
                    wifiBean.initWifiSelectables();
                    wifiBean.initWifiDefault();
                    changeCurrentPage("/content/profiles/android/configs/wifi.xhtml");
                    break;
                case vpn:
                    initVpnSelectables();
                    initVpnDefault();
                    changeCurrentPage("/content/profiles/android/configs/vpn.xhtml");
                    break;
                case certificate:
                    // Root and client certificates share the same reset and differ only in the
                    // page. onSaveCertificate receives isRootCert from its caller.
                    initCertificateDefault();
                    changeCurrentPage("/content/profiles/android/configs/rootCert.xhtml");
                    break;
                case pkcs12:
                    initCertificateDefault();
                    changeCurrentPage("/content/profiles/android/configs/clientCert.xhtml");
                    break;
                case scep:
                    initScepDefault();
                    initScepSelectables();
                    changeCurrentPage("/content/profiles/android/configs/scep.xhtml");
                    break;
                case apn:
                    initApnSelectables();
                    initApnDefault();
                    changeCurrentPage("/content/profiles/android/configs/apn.xhtml");
                    break;
                case kioskmode:
                    initKioskModeSelectables();
                    initKioskModeDefault();
                    changeCurrentPage("/content/profiles/android/configs/kioskMode.xhtml");
                    break;
            }
        } else {
            // No type chosen: the user stays on the selection page with a warning.
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    public void onCancelSelectConfig() {
        LOGGER.debug("onCancelSelectConfig()");
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /**
     * Opens the editor for an existing section. The UUID and edit mode come from request
     * parameters, and the section becomes tmpProfileSectionExtended, so the save handler keeps its
     * UUID. modifyPayload true sends cancel back to the overview.
     */
    public void onShowConfig() {
        LOGGER.debug("onShowConfig()");
        // The create flag and profile type are saved before the request map is copied in. In
        // create mode they are written back afterwards, so both values survive the copy.
        final boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        final String tmpProfileType = params.getAsStringParam("smc_param_androidProfileType");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        if (tmpCreateNew) {
            params.addRequestParameter("smc_param_createNew", "1");
            params.addRequestParameter("smc_param_androidProfileType", tmpProfileType);
        }
        modifyPayload = true;
        final String uuid = params.getAsStringParam("smc_param_objectId");
        editMode = params.getParamAsBoolean("smc_param_editMode");
        tmpProfileSectionExtended = smcProfileContainer.getProfileSectionExtended(uuid);
        // The section's type must be an AndroidProfileConfigType name, or valueOf throws.
        AndroidProfileConfigType ct = AndroidProfileConfigType.valueOf(tmpProfileSectionExtended.getType());

        // Client certificates are stored with section type "certificate" and "type" "pkcs12", so
        // they are mapped to the pkcs12 case here to open the client page.
        if (ct.equals(AndroidProfileConfigType.certificate)) {
            if (tmpProfileSectionExtended.getParameterValue("type").equals("pkcs12")) {
                ct = AndroidProfileConfigType.pkcs12;
            }
        }
        // Certificate menus are rebuilt for every editor, since several pages offer the profile's
        // certificates.
        initProfileCertificates();
        switch (ct) {
            // The password, premium and kiosk cases read nothing from the section. Their form
            // shows whatever the helper bean or fields hold at this point.
            case passwordPolicy:
                passwordBean.initCodeSelectables();
                changeCurrentPage("/content/profiles/android/configs/code.xhtml");
                break;
            case restrictions:
                restrictionsBean.initRestrictionSelectables();
                changeCurrentPage("/content/profiles/android/configs/restrictions.xhtml");
                break;
            case premiumRestrictions:
                changeCurrentPage("/content/profiles/android/configs/premiumRestrictions.xhtml");
                break;
            case appProtection:
                initAppProtectionSelectables();
                changeCurrentPage("/content/profiles/android/configs/appProtection.xhtml");
                sectionType = "appProtection";
                // The page is switched before the values are read; within one request the order
                // makes no difference to what is rendered.
                initAppProtectionFromProfile(tmpProfileSectionExtended);
                break;
            case applicationControl:
                changeCurrentPage("/content/profiles/android/configs/appControl.xhtml");
                sectionType = "applicationControl";
                initAppControlFromProfile(tmpProfileSectionExtended);
                break;
            case runtime_permissions:
                initAppRuntimePermissionsSelectables();
                initAppRuntimePermissionsFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/configs/permissions.xhtml");
                break;
            case exchangeAccount:
                easBean.initEasSelectbales();
                // The EAS bean may return a different section object. That object then becomes the
                // one edited and saved.
                tmpProfileSectionExtended = easBean.initEasFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/configs/eas.xhtml");
                break;
            case wifi:
                wifiBean.initWifiSelectables();
                // Defaults come first so values of a previously opened Wi-Fi section do not show
                // through missing parameters.
                wifiBean.initWifiDefault();
                wifiBean.initWifiFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/configs/wifi.xhtml");
                break;
            case vpn:
                initVpnSelectables();
                initVpnFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/configs/vpn.xhtml");
                break;
            case certificate:
                initCertificateFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/configs/rootCert.xhtml");
                break;
            case pkcs12:
                initCertificateFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/configs/clientCert.xhtml");
                break;
            case scep:
                initScepFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/configs/scep.xhtml");
                break;
            case apn:
                initApnSelectables();
                initApnFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/configs/apn.xhtml");
                break;
            case kioskmode:
                initKioskModeSelectables();
                changeCurrentPage("/content/profiles/android/configs/kioskMode.xhtml");
                break;
            case passwordPolicyKnox:
                passwordBean.initCodeSelectables();
                changeCurrentPage("/content/profiles/android/configs/code.xhtml");
                break;
            case restrictionsKnox:
                restrictionsBean.initRestrictionSelectables();
                // Defaults, then the section, then sectionType forced to "restrictionsKnox" so the
                // shared page shows the container variant. A read failure adds an error and leaves
                // the page where it was.
                sectionType = restrictionsBean.initRestrictionsDefault();
                try {
                    restrictionsBean.initRestrictionsFromProfile(tmpProfileSectionExtended, profile);
                } catch (Exception e) {
                    LOGGER.error("could not read WhiteOrBlackListApps from json", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    return;
                }
                sectionType = "restrictionsKnox";
                changeCurrentPage("/content/profiles/android/configs/restrictions.xhtml");
                break;
            case exchangeAccountKnox:
                easBean.initEasSelectbales();
                tmpProfileSectionExtended = easBean.initEasFromProfile(tmpProfileSectionExtended);
                changeCurrentPage("/content/profiles/android/configs/eas.xhtml");
                break;
        }
    }

    /**
     * Removes the section with the requested UUID and clears the matching configured flag.
     * Sections linked to an app group also drop the profile property that stored the group id.
     * Root and client certificates still referenced by another section are refused with an error
     * and kept.
     */
    public void onDeleteConfig() {
        LOGGER.debug("onDeleteConfig()");
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        final String uuid = params.getAsStringParam("smc_param_objectId");

        // The UUID from the request must name a section in the container.
        final String type = smcProfileContainer.getProfileSectionExtended(uuid).getType();

        // Both password variants share one configured flag in the password bean.
        if (isOneOfType(type, AndroidProfileConfigType.passwordPolicy, AndroidProfileConfigType.passwordPolicyKnox)) {
            passwordBean.setCodeConfigured(false);
        } else if (isOneOfType(type, AndroidProfileConfigType.restrictions)) {
            // Plain restrictions drop the app group link kept for their black or white list.
            restrictionsBean.setRestrictionsConfigured(false);
            profile.removeProperty("AppReputationIdRestrictionsBlackWhiteList");
        } else if (isOneOfType(type, AndroidProfileConfigType.restrictionsKnox)) {
            // The container restrictions variant drops its own app group property and clears the
            // selected group in the restrictions bean.
            profile.removeProperty("AppReputationIdContainerBlackWhiteList");
            restrictionsBean.setRestrictionsKnoxWhiteOrBlackListAppReputation(null);
            restrictionsBean.setRestrictionsKnoxWhiteOrBlackListAppReputationSelected(null);
            restrictionsBean.setRestrictionsConfigured(false);
        } else if (type.equals(AndroidProfileConfigType.premiumRestrictions.toString())) {
            restrictionsBean.setPremiumRestrictionsConfigured(false);
        } else if (type.equals(AndroidProfileConfigType.appProtection.toString())) {
            // The flag, the stored group id property and both selection fields are cleared, so a
            // new app protection section starts without a group.
            appProtectionConfigured = false;
            profile.removeProperty("AppReputationIdForAppProtection");
            appProtectionAppReputation = null;
            appProtectionAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.applicationControl.toString())) {
            // Same cleanup for app control, using its own property key.
            appControlConfigured = false;
            profile.removeProperty("AppReputationIdForAppControl");
            appControlAppReputation = null;
            appControlAppReputationSelected = null;
        } else if (type.equals(AndroidProfileConfigType.runtime_permissions.toString())) {
            appRuntimePermissionsConfigured = false;
        } else if (type.equals(AndroidProfileConfigType.pkcs12.toString())) {
            final ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            //check if this certificate is already used in payload
            if(isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext(
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.certificate.toString())) {
            // A certificate still named by an EAS, SCEP, VPN or Wi-Fi section blocks the delete,
            // and the section stays.
            final ProfileSectionExtended pse = smcProfileContainer.getProfileSectionExtended(uuid);
            //check if this certificate is already used in payload
            if(isCertReferencedInPayload(pse)) {
                Utilities.addGlobalMessageToContext(
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
                return;
            }
        } else if (type.equals(AndroidProfileConfigType.kioskmode.toString())) {
            // The kiosk flag is cleared, while the kiosk fields keep their values until the next
            // reset.
            kioskModeConfigured = false;
        }
        // Reached only when no reference blocked the delete.
        smcProfileContainer.removeProfileSectionExtended(uuid);
    }

    /**
     * True when type equals the toString of any given constant; with no constants it is false.
     * type must not be null, since equals is called on it.
     */
    protected boolean isOneOfType(String type, AndroidProfileConfigType... expectedTypes) {
        final boolean result = Arrays.stream(expectedTypes).anyMatch(expectedType ->
                type.equals(expectedType.toString()));
        return result;
    }

    /**
     * modifyPayload records where the editor was opened from: onShowConfig sets it true, returning
     * to the overview, and onSelectConfig sets it false, returning to the selection page.
     */
    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");
        if (modifyPayload) {
            changeCurrentPage("/content/profiles/android/showProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/android/configs/generalConfig.xhtml");
        }
    }

    /**
     * Checks every non-certificate section for the certificate's name and stops at the first EAS,
     * SCEP, VPN or Wi-Fi reference. Example: a "vpn" section whose "caCertificate" equals the name
     * gives true.
     */
    protected boolean isCertReferencedInPayload(ProfileSectionExtended pse) {
        String certName = pse.getSection().getParameterValue("name");

        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
            String type = section.getType();
            if (isTypePkcs12OrCertificate(type)) {
                continue;
            }
            if (isEasReferencedInPayload(certName, section, type)) {
                return true;
            }
            if (isScepReferencedInPayload(certName, section, type)) {
                return true;
            }
            if (isVpnReferencedInPayload(certName, section, type)) {
                return true;
            }
            if (isWifiReferencedInPayload(certName, section, type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks a Wi-Fi section's CA and client certificate parameters. Since equals is called on
     * certName, a missing parameter never matches, but certName itself must not be null.
     */
    protected boolean isWifiReferencedInPayload(String certName, ProfileSectionExtended section, String type) {
        return AndroidProfileConfigType.wifi.toString().equals(type)
                && (certName.equals(section.getParameterValue("caCertificate"))
                || certName.equals(section.getParameterValue("clientCertification")));
    }

    /**
     * Checks a VPN section's "caCertificate" and "userCertificate", the two names onSaveVpn writes
     * for the certificate type.
     */
    protected boolean isVpnReferencedInPayload(String certName, ProfileSectionExtended section, String type) {
        return AndroidProfileConfigType.vpn.toString().equals(type)
                && (certName.equals(section.getParameterValue("caCertificate"))
                || certName.equals(section.getParameterValue("userCertificate")));
    }

    /**
     * A SCEP section counts only when both its "caAlias" and its "name" equal the certificate
     * name. onSaveScep writes "caAlias" itself, while determineCertificateParameters writes
     * "name".
     */
    protected boolean isScepReferencedInPayload(String certName, ProfileSectionExtended section, String type) {
        return AndroidProfileConfigType.scep.toString().equals(type)
                && certName.equals(section.getParameterValue("caAlias"))
                && certName.equals(section.getParameterValue("name"));
    }

    /**
     * Matches the "clientCertificate" parameter of a section whose type is exactly
     * "exchangeAccount".
     */
    protected boolean isEasReferencedInPayload(String certName, ProfileSectionExtended section, String type) {
        return AndroidProfileConfigType.exchangeAccount.toString().equals(type)
                && certName.equals(section.getParameterValue("clientCertificate"));
    }

    /**
     * Used to skip certificate sections themselves when scanning for references.
     */
    protected boolean isTypePkcs12OrCertificate(String type) {
        return AndroidProfileConfigType.pkcs12.toString().equals(type)
                || AndroidProfileConfigType.certificate.toString().equals(type);
    }

    /**
     * Rebuilds both SCEP option lists: the alternative subject types with localized labels, and
     * key sizes 1024 and 2048 whose labels equal their values.
     */
    protected void initScepSelectables() {
        selectableScepAlternativeSubjectType = new ArrayList<>();
        selectableScepAlternativeSubjectType.add(new SelectItem("none", Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_none")));
        selectableScepAlternativeSubjectType.add(new SelectItem("rfc822", Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));
        selectableScepAlternativeSubjectType.add(new SelectItem("dns", Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));
        selectableScepAlternativeSubjectType.add(new SelectItem("uri", Utilities.getLocalizedMessage(
                "config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_uniformResourceIdentifier")));

        selectableScepKeySize = new ArrayList<>();
        selectableScepKeySize.add(new SelectItem("1024", "1024"));
        selectableScepKeySize.add(new SelectItem("2048", "2048"));
    }

    /**
     * Copies each present SCEP parameter into its field, while absent ones keep earlier values.
     * The alternative subject type follows whichever alt-name parameter exists, checked in the
     * order rfc822, DNS, URI, so with several present the last one wins. Example: a section
     * holding only "dNSName" gives type "dns" and that name.
     */
    protected void initScepFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initScepFromProfile()");
        // Keeping the section lets onSaveScep reuse its UUID.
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

        // Starts at "none" so a section without any alt-name parameter reopens without one.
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
        // The NT principal name is read independently of the alt-name type.
        if (pse.getParameter("ntPrincipalName") != null) {
            scepSubjectAltNtUserName = pse.getParameterValue("ntPrincipalName");
        }

        // The flag is derived from the final type, so it is true only when no alt-name parameter
        // was found.
        scepAlternativeSubjectTypeNone = false;
        if (scepAlternativeSubjectType.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
        }

        // Without a "keyUsage" parameter the two usage flags keep their earlier values.
        if (pse.getParameter("keyUsage") != null) {
            determineKeyUsageForCertificate(pse);
        }
    }

    /**
     * Maps the stored code to the two flags: "1" sign only, "4" encrypt only, "5" both. Any other
     * value, including the "0" that setParametersForScepKeyUsage writes for neither, clears both.
     */
    protected void determineKeyUsageForCertificate(ProfileSectionExtended pse) {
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

    /**
     * Prepares a new SCEP section: 2048-bit key, no alternative name, no CA, no key usage, and
     * placeholder tokens for URL, challenge and subject. The subject placeholder already contains
     * "CN=", so it passes onSaveScep's subject check unchanged.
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
        scepUrl = "%_SCEPPROXYURL_%";
        scepChallenge = "%_CACHALLENGE_%";
        scepSubject = "CN=%_DEVPROP(serial_number)_%";
    }

    /**
     * Reacts to the alternative subject type menu. Choosing "none" sets the flag and clears both
     * alt-name values; any other choice only clears the flag.
     */
    public void onSelectScepAlternativeSubjectType(ValueChangeEvent event) {
        LOGGER.info("onSelectScepAlternativeSubjectType");
        // String.valueOf turns a null new value into "null", which is handled as a choice other
        // than "none".
        String newValue = String.valueOf(event.getNewValue());
        scepAlternativeSubjectTypeNone = false;
        if (newValue.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
            scepSubjectAltName = null;
            scepSubjectAltNtUserName = null;
        }
    }

    /**
     * Checks the subject and CA, builds a fresh "scep" section (keeping the UUID when editing),
     * adds the CA fingerprint, the optional values, the alt name and the key usage, then stores
     * it. The two checks return before anything is built; a fingerprint failure returns after the
     * new section was created.
     */
    public void onSaveScep() {
        LOGGER.debug("onSaveScep()");
        if (scepSubject != null) {
            // A null subject passes; a non-null one must contain "CN=". Example: "O=Org" is
            // refused while "CN=x,O=Org" passes.
            if (!scepSubject.contains("CN=")) {
                Utilities.addGlobalMessageToContext(
                        "config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN",
                        FacesMessage.SEVERITY_ERROR);
                return;
            }
        }

        // A CA must be chosen; an empty value or the NO_CERT placeholder counts as none and marks
        // the CA menu as required.
        if (StringUtils.isEmpty(scepCaCertificate) || scepCaCertificate.equals(" - - - ")) {
            Utilities.addErrorToComponent("androidProfileForm:androidProfileCaCertSelect",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // From here on tmpProfileSectionExtended is a new object carrying the key type and CA
        // alias.
        prepareTmpProfileSectionExtendedForScep();

        try {
            // A CA certificate that cannot be parsed stops the save with an error, before the
            // remaining parameters are written.
            determineCertificateParameters();
        } catch (Exception e) {
            LOGGER.warn("could not read x.509 certificate", e);
            Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Each optional value is written only when not null, so the saved section never holds
        // entries for null fields.
        if (scepSubject != null) {
            tmpProfileSectionExtended.addParameter("subject", scepSubject);
        }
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
        setParametersForScepAlternativeSubjectType();
        setParametersForScepKeyUsage();

        tmpProfileSectionExtended.setSectionName(
                Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"));
        tmpProfileSectionExtended.setDescription(scepCertificateAlias);
        tmpProfileSectionExtended.setDetails(scepUrl);
        // Stores the rebuilt section through addOrReplaceProfileSectionExtended with the UUID
        // chosen in prepareTmpProfileSectionExtendedForScep, then forgets it and returns to the
        // overview.
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /**
     * Encodes the two flags as one code: both give "5", encryption only "4", signing only "1",
     * neither "0". The code is always written.
     */
    protected void setParametersForScepKeyUsage() {
        if (isKeyUsageEncryptionAndDigitalSignature()) {
            tmpProfileSectionExtended.addParameter("keyUsage", "5");
        } else if (scepUseForKeyEncryption) {
            tmpProfileSectionExtended.addParameter("keyUsage", "4");
        } else if (scepUseDigitalSignature) {
            tmpProfileSectionExtended.addParameter("keyUsage", "1");
        } else {
            tmpProfileSectionExtended.addParameter("keyUsage", "0");
        }
    }

    protected boolean isKeyUsageEncryptionAndDigitalSignature() {
        return scepUseForKeyEncryption && scepUseDigitalSignature;
    }

    /**
     * Always builds a new section object and keeps only the UUID of the one being edited, so old
     * parameters not written again are not carried over. The key type and CA alias are written
     * first.
     */
    protected void prepareTmpProfileSectionExtendedForScep() {
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("scep", "1",
                    tmpProfileSectionExtended.getUuid(), scepCertificateAlias));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("scep", "1",
                    UUID.randomUUID().toString(), scepCertificateAlias));
        }
        tmpProfileSectionExtended.addParameter("keyType", "RSA");
        tmpProfileSectionExtended.addParameter("caAlias", scepCaCertificate);
    }

    /**
     * Writes the alt name under the parameter that matches its type; "none" writes no alt name.
     * The NT principal name is added for any non-null type when it is set.
     */
    protected void setParametersForScepAlternativeSubjectType() {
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
    }

    /**
     * Finds the first "certificate" section whose name equals the chosen CA and writes its SHA-256
     * fingerprint and name into the SCEP section. Without a match neither is written; an
     * unreadable certificate throws CertificateException.
     */
    protected void determineCertificateParameters() throws CertificateException {
        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
            if (!section.getType().equals("certificate")) {
                continue;
            }
            String certName = section.getParameterValue("name");
            // scepCaCertificate is non-empty here because onSaveScep checked it before this runs.
            if (scepCaCertificate.equals(certName)) {
                String certValue = section.getParameterValue("value");
                tmpProfileSectionExtended.addParameter("caFingerprint", calculateHash(certValue));
                tmpProfileSectionExtended.addParameter("name", certName);
                break;
            }
        }
    }

    /**
     * Rebuilds the three APN option lists. The values are numeric or protocol codes as text, such
     * as bearer "13" for the LTE label and "14" for eHRPD.
     */
    protected void initApnSelectables() {
        selectableApnAuthenticationTypes = new ArrayList<>();
        selectableApnAuthenticationTypes.add(new SelectItem("-1", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_notSet")));
        selectableApnAuthenticationTypes.add(new SelectItem("0", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_none")));
        selectableApnAuthenticationTypes.add(new SelectItem("1", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_pap")));
        selectableApnAuthenticationTypes.add(new SelectItem("2", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_chap")));
        selectableApnAuthenticationTypes.add(new SelectItem("3", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_authenticationType_papOrChap")));

        selectableApnBearers = new ArrayList<>();
        selectableApnBearers.add(new SelectItem("0", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_bearer_unspecified")));
        selectableApnBearers.add(new SelectItem("13", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_bearer_lte")));
        selectableApnBearers.add(new SelectItem("14", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_bearer_ehrpd")));

        selectableApnProtocols = new ArrayList<>();
        selectableApnProtocols.add(new SelectItem("IP", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_protocol_ipv4")));
        selectableApnProtocols.add(new SelectItem("IPV6", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_protocol_ipv6")));
        selectableApnProtocols.add(new SelectItem("IPV4V6", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_protocol_ipv4v6")));
        selectableApnProtocols.add(new SelectItem("PPP", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_apn_protocol_ppp")));
    }

    /**
     * Copies each present APN parameter into its field; absent ones keep earlier values, which is
     * why callers reset first. apnMakeDefault uses Boolean.parseBoolean, so only "true" in any
     * letter case gives true.
     */
    protected void initApnFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initApnFromProfile()");

        // Keeping the section lets onSaveApn reuse its UUID and lets validateApn skip it.
        tmpProfileSectionExtended = pse;

        if (pse.getParameter("apn") != null) {
            apn = pse.getParameterValue("apn");
        }
        if (pse.getParameter("apnName") != null) {
            apnName = pse.getParameterValue("apnName");
        }
        if (pse.getParameter("apnPort") != null) {
            apnPort = pse.getParameterValue("apnPort");
        }
        if (pse.getParameter("apnProxy") != null) {
            apnProxy = pse.getParameterValue("apnProxy");
        }
        if (pse.getParameter("apnUserName") != null) {
            apnUserName = pse.getParameterValue("apnUserName");
        }
        if (pse.getParameter("apnUserPassword") != null) {
            apnUserPassword = pse.getParameterValue("apnUserPassword");
        }
        if (pse.getParameter("apnServer") != null) {
            apnServer = pse.getParameterValue("apnServer");
        }
        if (pse.getParameter("apnMmsc") != null) {
            apnMmsc = pse.getParameterValue("apnMmsc");
        }
        if (pse.getParameter("apnMmsPort") != null) {
            apnMmsPort = pse.getParameterValue("apnMmsPort");
        }
        if (pse.getParameter("apnMmsProxy") != null) {
            apnMmsProxy = pse.getParameterValue("apnMmsProxy");
        }
        if (pse.getParameter("apnMcc") != null) {
            apnMcc = pse.getParameterValue("apnMcc");
        }
        if (pse.getParameter("apnMnc") != null) {
            apnMnc = pse.getParameterValue("apnMnc");
        }
        if (pse.getParameter("apnAuthenticationType") != null) {
            apnAuthenticationType = pse.getParameterValue("apnAuthenticationType");
        }
        if (pse.getParameter("apnType") != null) {
            apnType = pse.getParameterValue("apnType");
        }
        if (pse.getParameter("apnBearer") != null) {
            apnBearer = pse.getParameterValue("apnBearer");
        }
        if (pse.getParameter("apnProtocol") != null) {
            apnProtocol = pse.getParameterValue("apnProtocol");
        }
        if (pse.getParameter("apnRoamingProtocol") != null) {
            apnRoamingProtocol = pse.getParameterValue("apnRoamingProtocol");
        }
        if (pse.getParameter("apnMakeDefault") != null) {
            apnMakeDefault = Boolean.parseBoolean(pse.getParameterValue("apnMakeDefault"));
        }
    }

    /**
     * Clears every APN field to null and the default flag to false. The option lists are left as
     * they are.
     */
    protected void initApnDefault() {
        LOGGER.debug("initApnDefault()");
        apn = null;
        apnName = null;
        apnPort = null;
        apnProxy = null;
        apnUserName = null;
        apnUserPassword = null;
        apnServer = null;
        apnMmsc = null;
        apnMmsPort = null;
        apnMmsProxy = null;
        apnMcc = null;
        apnMnc = null;
        apnAuthenticationType = null;
        apnType = null;
        apnBearer = null;
        apnProtocol = null;
        apnRoamingProtocol = null;
        apnMakeDefault = false;
    }

    /**
     * Builds a fresh "apn" section, with the edited UUID or a new one, and checks it against the
     * other APN sections. It then copies the non-null fields and the default flag and stores the
     * section before returning to the overview.
     */
    public void onSaveApn() {
        LOGGER.debug("onSaveApn()");

        // The new object is built before validation, so a failed validation leaves it in
        // tmpProfileSectionExtended and a retry reuses the same UUID.
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("apn", "1",
                            tmpProfileSectionExtended.getUuid(), "Access point Configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("apn", "1",
                            UUID.randomUUID().toString(), "Access point Configuration"));
        }

        if (!validateApn(tmpProfileSectionExtended.getUuid())) {
            return;
        }

        initApnDataForTmpProfileSectionExtended();

        // The default flag is always written as "true" or "false", unlike the optional fields
        // written just before.
        tmpProfileSectionExtended.addParameter("apnMakeDefault", String.valueOf(apnMakeDefault));

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_apn"));
        tmpProfileSectionExtended.setDescription(apn);

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    //~ APN methods ---------------------------------------------------------------------------------------------------
    protected void initApnDataForTmpProfileSectionExtended() {
        // Writes only non-null fields, so a field cleared to null is missing from the new section
        // instead of being stored empty.
        if (apn != null) {
            tmpProfileSectionExtended.addParameter("apn", apn);
        }
        if (apnName != null) {
            tmpProfileSectionExtended.addParameter("apnName", apnName);
        }
        if (apnPort != null) {
            tmpProfileSectionExtended.addParameter("apnPort", apnPort);
        }
        if (apnProxy != null) {
            tmpProfileSectionExtended.addParameter("apnProxy", apnProxy);
        }
        if (apnUserName != null) {
            tmpProfileSectionExtended.addParameter("apnUserName", apnUserName);
        }
        if (apnUserPassword != null) {
            tmpProfileSectionExtended.addParameter("apnUserPassword", apnUserPassword);
        }
        if (apnServer != null) {
            tmpProfileSectionExtended.addParameter("apnServer", apnServer);
        }
        if (apnMmsc != null) {
            tmpProfileSectionExtended.addParameter("apnMmsc", apnMmsc);
        }
        if (apnMmsPort != null) {
            tmpProfileSectionExtended.addParameter("apnMmsPort", apnMmsPort);
        }
        if (apnMmsProxy != null) {
            tmpProfileSectionExtended.addParameter("apnMmsProxy", apnMmsProxy);
        }
        if (apnMcc != null) {
            tmpProfileSectionExtended.addParameter("apnMcc", apnMcc);
        }
        if (apnMnc != null) {
            tmpProfileSectionExtended.addParameter("apnMnc", apnMnc);
        }
        if (apnAuthenticationType != null) {
            tmpProfileSectionExtended
                    .addParameter("apnAuthenticationType", apnAuthenticationType);
        }
        if (apnType != null) {
            tmpProfileSectionExtended.addParameter("apnType", apnType);
        }
        if (apnBearer != null) {
            tmpProfileSectionExtended.addParameter("apnBearer", apnBearer);
        }
        if (apnProtocol != null) {
            tmpProfileSectionExtended.addParameter("apnProtocol", apnProtocol);
        }
        if (apnRoamingProtocol != null) {
            tmpProfileSectionExtended
                    .addParameter("apnRoamingProtocol", apnRoamingProtocol);
        }
    }

    /**
     * Checks if kiosk mode data is valid.
     *
     * @return true if data is valid otherwise false.
     */
    protected boolean validateKioskMode() {
        // A custom package ("0") needs a non-blank identifier, and a list choice ("1") needs a
        // selected app. Type "-1" always passes. Both failures show the same message.
        boolean isValid = true;
        if ("0".equals(kioskModeType) && StringUtils.isBlank(kioskModeIdentifier)) {
            isValid = false;
            Utilities.addGlobalMessageToContext("package_not_given", FacesMessage.SEVERITY_ERROR);
        } else if ("1".equals(kioskModeType) && selectedApp == null) {
            isValid = false;
            Utilities.addGlobalMessageToContext("package_not_given", FacesMessage.SEVERITY_ERROR);
        }

        return isValid;
    }

    /**
     * Checks if the values of APN input field are valid
     *
     * @return true if inputs are valid, false otherwise
     */
    protected boolean validateApn(String uuid) {
        // Scans the other APN sections, skipping the one with this UUID so an edited APN is not
        // compared with itself. Example: editing APN "x" while another section is default, with
        // apnMakeDefault true, fails with the default message.
        boolean apnNameAlreadyConfigured = false;
        boolean useAsDefaultAlreadyConfigured = false;
        for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
            if (AndroidProfileConfigType.apn.toString().equals(pse.getType())
                    && !pse.getUuid().equals(uuid)) {
                // Each other APN section must carry an "apn" parameter, since equals is called on
                // its value.
                if (pse.getParameterValue("apn").equals(apn)) {
                    apnNameAlreadyConfigured = true;
                }
                if (Boolean.parseBoolean(pse.getParameterValue("apnMakeDefault"))) {
                    useAsDefaultAlreadyConfigured = true;
                }
            }
        }
        return isApnValid(apnNameAlreadyConfigured, useAsDefaultAlreadyConfigured);
    }

    /**
     * Reports each problem separately, so both messages can appear together. A name clash always
     * fails; a default clash fails only when this APN also asks to be default.
     */
    protected boolean isApnValid(boolean apnNameAlreadyConfigured, boolean useAsDefaultAlreadyConfigured) {
        boolean isValid = true;
        if (apnNameAlreadyConfigured) {
            Utilities.addGlobalMessageToContext(
                    "config_android_editConfiguration_apn_nameAlreadyConfigured", FacesMessage.SEVERITY_ERROR);
            isValid = false;
        }
        if (useAsDefaultAlreadyConfigured && apnMakeDefault) {
            Utilities.addGlobalMessageToContext("config_android_editConfiguration_apn_makeDefaultAlreadyConfigured",
                    FacesMessage.SEVERITY_ERROR);
            isValid = false;
        }
        return isValid;
    }

    //~ Kiosk mode methods --------------------------------------------------------------------------------------------
    protected void initKioskModeSelectables() {
        // Rebuilds the kiosk type options every time. The app list is built only once per bean and
        // reused after that.
        selectableKioskModeTypes = new ArrayList<>();
        selectableKioskModeTypes.add(new SelectItem("-1", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_appProtection_none")));
        selectableKioskModeTypes.add(new SelectItem("0", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_appProtection_selectCustomApp")));
        selectableKioskModeTypes.add(new SelectItem("1", Utilities.getLocalizedMessage(
                "config_android_editConfiguration_appProtection_selectAppsFromList")));

        if (selectableAppsAndroid == null) {
            // Builds the menu from unique Android apps known to the device and application
            // services, passing mapIdentifierToName along.
            selectableAppsAndroid = Utilities
                    .getListOfUniqueApps(deviceService, applicationService, null, OsPlatform.android,
                            mapIdentifierToName, null);
        }
    }

    /**
     * Reads each present kiosk parameter; "kioskAllowShutdown" feeds kioskAllowPowerKey, and the
     * two hide flags are stored negated. The type becomes "0" when a package identifier is set
     * after reading and "-1" otherwise.
     */
    protected void initKioskModeFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initKioskModeFromProfile()");
        tmpProfileSectionExtended = pse;
        if (pse.getParameter("kioskPackage") != null) {
            kioskModeIdentifier = pse.getParameterValue("kioskPackage");
        }
        if (pse.getParameter("kioskAllowHomeKey") != null) {
            kioskAllowHomeKey = Boolean.parseBoolean(pse.getParameterValue("kioskAllowHomeKey"));
        }
        if (pse.getParameter("kioskAllowMenuKey") != null) {
            kioskAllowMenuKey = Boolean.parseBoolean(pse.getParameterValue("kioskAllowMenuKey"));
        }
        if (pse.getParameter("kioskAllowBackKey") != null) {
            kioskAllowBackKey = Boolean.parseBoolean(pse.getParameterValue("kioskAllowBackKey"));
        }
        if (pse.getParameter("kioskAllowShutdown") != null) {
            kioskAllowPowerKey = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowShutdown"));
        }
        if (pse.getParameter("kioskAllowVolumeUp") != null) {
            kioskAllowVolumeUp = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowVolumeUp"));
        }
        if (pse.getParameter("kioskAllowVolumeDown") != null) {
            kioskAllowVolumeDown = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowVolumeDown"));
        }
        if (pse.getParameter("kioskAllowVolumeMute") != null) {
            kioskAllowVolumeMute = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowVolumeMute"));
        }
        if (pse.getParameter("kioskAllowMultipleWindow") != null) {
            kioskAllowMultipleWindow = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowMultipleWindow"));
        }
        if (pse.getParameter("kioskAllowTaskManager") != null) {
            kioskAllowTaskManager = Boolean
                    .parseBoolean(pse.getParameterValue("kioskAllowTaskManager"));
        }
        if (pse.getParameter("kioskHideNavigationBar") != null) {
            // Negated on read to undo the negation applied on save. Example: a stored "false"
            // loads as true.
            this.kioskHideNavigationBar = !Boolean
                    .parseBoolean(pse.getParameterValue("kioskHideNavigationBar"));
        }
        if (pse.getParameter("kioskHideSystemUI") != null) {
            this.kioskHideSystemUI = !Boolean
                    .parseBoolean(pse.getParameterValue("kioskHideSystemUI"));
        }
        if (pse.getParameter("kioskAllowAirCommandMode") != null) {
            this.kioskAllowAirCommandMode = Boolean.parseBoolean(pse.getParameterValue("kioskAllowAirCommandMode"));
        }
        if (pse.getParameter("kioskAllowAirViewMode") != null) {
            this.kioskAllowAirViewMode = Boolean.parseBoolean(pse.getParameterValue("kioskAllowAirViewMode"));
        }
        // A package read from the profile always reopens as a typed custom entry, whichever way it
        // was chosen at save time.
        if (kioskModeIdentifier != null) {
            kioskModeType = "0";
        } else {
            kioskModeType = "-1";
        }
    }

    /**
     * A new kiosk section allows every key and mode and starts with both hide flags true, which
     * saves as "false" because of the inversion. Type "-1" means no package yet.
     */
    protected void initKioskModeDefault() {
        LOGGER.debug("initKioskModeDefault()");
        kioskModeIdentifier = null;
        kioskAllowHomeKey = true;
        kioskAllowMenuKey = true;
        kioskAllowBackKey = true;
        kioskAllowPowerKey = true;
        kioskAllowVolumeUp = true;
        kioskAllowVolumeDown = true;
        kioskAllowVolumeMute = true;
        kioskAllowMultipleWindow = true;
        kioskAllowTaskManager = true;
        kioskHideNavigationBar = true;
        kioskHideSystemUI = true;
        kioskAllowAirCommandMode = true;
        kioskAllowAirViewMode = true;
        kioskModeType = "-1";
    }

    /**
     * Validates, rebuilds the section with the edited UUID or a new one, writes the package and
     * all options, stores it, marks kiosk mode configured and returns to the overview.
     */
    public void onSaveKioskMode() {
        LOGGER.debug("onSaveKioskMode()");
        if (!validateKioskMode()) {
            return;
        }
        prepareTmpProfileSectionExtendedForKioskMode();
        initKioskModeDataForTmpProfileSectionExtended();
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        kioskModeConfigured = true;

        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /**
     * Takes the package from the typed identifier for "0" or from the selected app's value for
     * "1"; for "-1" no package or description is written. All options are always written, with the
     * two hide flags negated.
     */
    protected void initKioskModeDataForTmpProfileSectionExtended() {
        if ("0".equals(kioskModeType)) {
            // Trimmed so surrounding spaces do not reach the package name; validateKioskMode has
            // already made sure it is not blank.
            tmpProfileSectionExtended.addParameter("kioskPackage", kioskModeIdentifier.trim());
            tmpProfileSectionExtended.setDescription(kioskModeIdentifier.trim());
        } else if ("1".equals(kioskModeType)) {
            tmpProfileSectionExtended.addParameter("kioskPackage", String.valueOf(selectedApp
                    .getValue()));
            tmpProfileSectionExtended.setDescription(String.valueOf(selectedApp.getValue()));
        }

        tmpProfileSectionExtended.addParameter("kioskAllowHomeKey",
                String.valueOf(kioskAllowHomeKey));
        tmpProfileSectionExtended.addParameter("kioskAllowMenuKey",
                String.valueOf(kioskAllowMenuKey));
        tmpProfileSectionExtended.addParameter("kioskAllowBackKey",
                String.valueOf(kioskAllowBackKey));
        tmpProfileSectionExtended.addParameter("kioskAllowShutdown",
                String.valueOf(kioskAllowPowerKey));
        tmpProfileSectionExtended.addParameter("kioskAllowVolumeUp",
                String.valueOf(kioskAllowVolumeUp));
        tmpProfileSectionExtended.addParameter("kioskAllowVolumeDown",
                String.valueOf(kioskAllowVolumeDown));
        tmpProfileSectionExtended.addParameter("kioskAllowVolumeMute",
                String.valueOf(kioskAllowVolumeMute));
        tmpProfileSectionExtended.addParameter("kioskAllowMultipleWindow",
                String.valueOf(kioskAllowMultipleWindow));
        tmpProfileSectionExtended.addParameter("kioskAllowTaskManager",
                String.valueOf(kioskAllowTaskManager));
        tmpProfileSectionExtended
                .addParameter("kioskHideNavigationBar", String.valueOf(!kioskHideNavigationBar));
        tmpProfileSectionExtended.addParameter("kioskHideSystemUI", String.valueOf(!kioskHideSystemUI));
        tmpProfileSectionExtended.addParameter("kioskAllowAirCommandMode",
                String.valueOf(kioskAllowAirCommandMode));
        tmpProfileSectionExtended.addParameter("kioskAllowAirViewMode",
                String.valueOf(kioskAllowAirViewMode));
        tmpProfileSectionExtended.setSectionName(Utilities
                .getLocalizedMessage("config_android_editConfiguration_generalKioskMode"));
    }

    /**
     * Same UUID rule as the other save handlers: reuse the edited section's UUID, otherwise take a
     * random one.
     */
    protected void prepareTmpProfileSectionExtendedForKioskMode() {
        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended =
                    new ProfileSectionExtended(
                            new ProfileSection("kioskmode",
                                    "1", tmpProfileSectionExtended.getUuid(), "Kiosk mode Configuration"));
        } else {
            tmpProfileSectionExtended =
                    new ProfileSectionExtended(
                            new ProfileSection("kioskmode",
                                    "1", UUID.randomUUID().toString(), "Kiosk mode Configuration"));
        }
    }

    //~ Certificate methods -------------------------------------------------------------------------------------------
    /**
     * calculates hash value of input certificate
     */
    protected String calculateHash(String certValue) throws CertificateException {
        // Decodes the Base64 text, parses one X.509 certificate and returns the lower-case hex
        // SHA-256 of its DER encoding, 64 characters for 32 digest bytes. Any failure, including
        // invalid Base64 or data that is not a certificate, is rethrown as a CertificateException.
        byte[] decodedValue = Base64.decodeBase64(certValue);
        try (InputStream in = new ByteArrayInputStream(decodedValue)) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
            byte[] result = DigestUtils.sha256(cert.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                // Adding 0x100 gives every byte three hex digits, and substring(1) drops the
                // first, leaving two with a leading zero. Example: byte 0x0a becomes 0x10a, then
                // "10a", then "0a".
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new CertificateException("could not calculate certificate hash", e);
        }
    }

    /**
     * initializes profile certificates
     */
    protected void initProfileCertificates() {
        // Rebuilds both certificate menus from the container. Root entries come from "certificate"
        // sections with "type" "certificate". Client entries come from the other certificate
        // sections and from each SCEP section's alias. Both lists are sorted, and the client list
        // then gets an empty-valued none entry at the front.
        LOGGER.debug("initProfileCertificates()");

        profileClientCertificates = new ArrayList<>();
        profileRootCertificates = new ArrayList<>();

        for (ProfileSectionExtended pse : smcProfileContainer.getExtendedProfileSections()) {
            if (pse.getType().equals("certificate")) {
                String certName = pse.getParameterValue("name");
                // Any "type" other than "certificate" goes to the client list; the parameter must
                // be present.
                if (pse.getParameterValue("type").equals("certificate")) {
                    profileRootCertificates.add(new SelectItem(certName, certName));
                } else {
                    profileClientCertificates.add(new SelectItem(certName, certName));
                }
            } else if (pse.getType().equals("scep")) {
                // A SCEP section counts as a client certificate under its alias, so it can be
                // picked wherever client certificates are offered.
                String alias = pse.getParameterValue("alias");
                profileClientCertificates.add(new SelectItem(alias, alias));

            }
        }
        Collections.sort(profileClientCertificates, new SelectItemComparator());
        Collections.sort(profileRootCertificates, new SelectItemComparator());

        // Inserted after sorting so the none entry stays first.
        profileClientCertificates.add(0,
                new SelectItem("", Utilities.getLocalizedMessage("general_none")));
    }

    /**
     * initializes selectables
     */
    protected void initAppProtectionSelectables() {
        // Complexity options "0" to "5", whose labels name none, PIN lengths and password lengths,
        // and grace period options 1, 2, 5, 10 and 15.
        LOGGER.debug("initAppProtectionSelectables()");

        selectableAppProtectionPwdComplexity = new ArrayList<>();
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("0",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexityNone")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("1",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity4DigitPin")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("2",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity6DigitPin")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("3",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity6CharPassword")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("4",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity8CharPassword")));
        selectableAppProtectionPwdComplexity
                .add(new SelectItem("5",
                        Utilities.getLocalizedMessage(
                                "config_android_editConfiguration_appProtection_pwdComplexity10CharPassword")));

        selectableAppProtectionMaxGracePeriod = new ArrayList<>();
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("1", "1"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("2", "2"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("5", "5"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("10", "10"));
        selectableAppProtectionMaxGracePeriod.add(new SelectItem("15", "15"));
    }

    /**
     * Answers from the stored profile type through AndroidProfileUtils; the pages and
     * initializeContainerProfileHints use the same test.
     */
    public boolean isContainerProfile() {
        return AndroidProfileUtils.isContainerProfile(androidProfileType);
    }

    /**
     * initializes app protection from profile
     */
    protected void initAppProtectionFromProfile(ProfileSectionExtended pse) {
        // Reads grace period, complexity and the fingerprint flag when present. The linked app
        // group is loaded only when the section has an app list and the profile still stores the
        // group id. Absent values keep earlier ones.
        LOGGER.debug("initAppProtectionFromProfile()");

        tmpProfileSectionExtended = pse;

        if (tmpProfileSectionExtended
                .getParameter("gracePeriod") != null) {
            appProtectionMaxGracePeriod =
                    tmpProfileSectionExtended.getParameterValue("gracePeriod");
        }
        if (tmpProfileSectionExtended
                .getParameter("pwdComplexity") != null) {
            appProtectionPwdComplexity =
                    tmpProfileSectionExtended.getParameterValue("pwdComplexity");
        }

        // The same profile property key that onSaveAppProtection writes and onDeleteConfig
        // removes.
        String appReputationManagedObjectPropertyKey = "AppReputationIdForAppProtection";
        if (isAppListFilled(appReputationManagedObjectPropertyKey)) {
            appProtectionAppReputation = loadAppReputation(appReputationManagedObjectPropertyKey);
            // If the group cannot be loaded, the selected id keeps its earlier value.
            if (appProtectionAppReputation != null) {
                appProtectionAppReputationSelected = appProtectionAppReputation.getAppReputationId();
            }
        }
        if (tmpProfileSectionExtended
                .getParameter("allowFingerPrint") != null) {
            appProtectionAllowFingerprint =
                    Boolean.parseBoolean(tmpProfileSectionExtended
                            .getParameterValue("allowFingerPrint"));
        }
    }

    /**
     * Three conditions: an "appList" parameter exists, it holds app descriptions, and the profile
     * has the given property. The parameter is cast to AppList, so a parameter of another type
     * throws ClassCastException.
     */
    protected boolean isAppListFilled(String appReputationManagedObjectPropertyKey) {
        return tmpProfileSectionExtended.getParameter("appList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("appList"))
                .getAppDescriptions() != null
                && profile.getPropertyValue(appReputationManagedObjectPropertyKey) != null;
    }

    /**
     * Keeps the section for its UUID and loads the linked app group only when the block list and
     * the stored group id are both present.
     */
    protected void initAppControlFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initAppControlFromProfile()");
        tmpProfileSectionExtended = pse;

        String appReputationManagedObjectPropertyKey = "AppReputationIdForAppControl";

        if (isBlockListFilled(appReputationManagedObjectPropertyKey)) {
            appControlAppReputation = loadAppReputation(appReputationManagedObjectPropertyKey);
            if (appControlAppReputation != null) {
                appControlAppReputationSelected = appControlAppReputation.getAppReputationId();
            }
        }
    }

    /**
     * Same three conditions as isAppListFilled, for the "blockList" parameter of app control
     * sections.
     */
    protected boolean isBlockListFilled(String appReputationManagedObjectPropertyKey) {
        return tmpProfileSectionExtended.getParameter("blockList") != null
                && ((AppList) tmpProfileSectionExtended.getParameter("blockList"))
                .getAppDescriptions() != null
                && profile.getPropertyValue(appReputationManagedObjectPropertyKey) != null;
    }

    /**
     * Initializes the app protection page with default values.
     */
    protected void initAppProtectionDefault() {
        // Grace period "5", no complexity, no app group and fingerprint allowed. sectionType tells
        // the shared app page which variant it shows.
        LOGGER.debug("initAppProtectionDefault()");

        appProtectionMaxGracePeriod = "5";
        appProtectionPwdComplexity = null;
        appProtectionAppReputation = null;
        appProtectionAppReputationSelected = null;
        appProtectionAllowFingerprint = true;

        sectionType = "appProtection";
    }

    /**
     * Clears the app group choice and sets sectionType for the app control page.
     */
    protected void initAppControlDefault() {
        LOGGER.debug("initAppControlDefault()");
        appControlAppReputation = null;
        appControlAppReputationSelected = null;
        sectionType = "applicationControl";
    }

    /**
     * Resolves the chosen group id to an app group, loads its app list and refuses an empty one.
     * Otherwise it rebuilds the "appProtection" section with "ap_mode" "1", the optional settings
     * and the fingerprint flag. It then stores the group id on the profile, writes the apps as
     * "appList", and sets the list details to the app count.
     */
    public void onSaveAppProtection() {
        LOGGER.debug("onSaveAppProtection()");

        // The group is loaded again from the selected id on every save, so the saved apps follow
        // the latest menu choice.
        appProtectionAppReputation = loadAppReputation(appProtectionAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appProtectionAppReputation);
        // A null list, from no group or a failed load, and a group with no apps are both refused
        // on the menu and with a global message.
        if (isAppListJsonBlank(appRepListJson)) {
            // No app was selected.
            Utilities.addErrorToComponent("androidProfileForm:androidAppProtectionAppListSelectOneMenu", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("appProtection", "1", tmpProfileSectionExtended.getUuid(), "App Protection Configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("appProtection", "1", UUID.randomUUID().toString(), "App Protection Configuration"));
        }
        tmpProfileSectionExtended.addParameter("ap_mode", "1");
        if (appProtectionMaxGracePeriod != null) {
            tmpProfileSectionExtended.addParameter("gracePeriod", appProtectionMaxGracePeriod);
        }
        if (appProtectionPwdComplexity != null) {
            tmpProfileSectionExtended.addParameter("pwdComplexity", appProtectionPwdComplexity);
        }
        tmpProfileSectionExtended.addParameter("allowFingerPrint", String.valueOf(appProtectionAllowFingerprint));

        // The id is kept as a profile property; on the next load isAppListFilled needs it to find
        // the group again.
        profile.setProperty("AppReputationIdForAppProtection", appProtectionAppReputation.getAppReputationId().toString());
        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson, tmpProfileSectionExtended, "appList");

        // Example: a group with 3 apps gives details "3" followed by the localized protected-apps
        // label.
        String details = String.valueOf(appRepListJson.getApps().size());

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppProtection"));
        tmpProfileSectionExtended.setDescription(appProtectionAppReputation.getName());
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        appProtectionConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /**
     * Null or an empty app list counts as blank; a non-null list is expected to return a non-null
     * apps collection.
     */
    protected boolean isAppListJsonBlank(AppReputationListJson appRepListJson) {
        return appRepListJson == null || appRepListJson.getApps().isEmpty();
    }

    /**
     * Same flow as onSaveAppProtection, but with section type "applicationControl", the
     * "blockList" parameter and its own profile property key. No grace period, complexity or
     * fingerprint values are written.
     */
    public void onSaveAppControl() {
        LOGGER.debug("onSaveAppControl()");

        appControlAppReputation = loadAppReputation(appControlAppReputationSelected);
        AppReputationListJson appRepListJson = loadAppReputationListJson(appControlAppReputation);
        if (isAppListJsonBlank(appRepListJson)) {
            // No app was selected.
            Utilities.addErrorToComponent("androidProfileForm:androidAppControlAppListSelectOneMenu", "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("general_app_group_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("applicationControl", "1", tmpProfileSectionExtended.getUuid(), "App Control Configuration"));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("applicationControl", "1", UUID.randomUUID().toString(), "App Control Configuration"));
        }

        profile.setProperty("AppReputationIdForAppControl", appControlAppReputation.getAppReputationId().toString());
        AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(appRepListJson, tmpProfileSectionExtended, "blockList");

        String details = String.valueOf(appRepListJson.getApps().size());

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppControl"));
        tmpProfileSectionExtended.setDescription(appControlAppReputation.getName());
        tmpProfileSectionExtended.setDetails(details + " " + Utilities.getLocalizedMessage("config_android_editConfiguration_appProtection_protectedApps"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        appControlConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /**
     * The three VPN types: L2TP with pre-shared key, L2TP with certificates, and the type
     * configured by uploaded XML files.
     */
    protected void initVpnSelectables() {
        LOGGER.debug("initVpnSelectables()");

        selectableVpnTypes = new ArrayList<>();
        selectableVpnTypes.add(new SelectItem("l2tpIpsecPsk", Utilities.getLocalizedMessage("config_android_editConfiguration_vpn_value_ipsec_psk")));
        selectableVpnTypes.add(new SelectItem("l2tpIpsecCrt", Utilities.getLocalizedMessage("config_android_editConfiguration_vpn_value_ipsec_crt")));
        selectableVpnTypes.add(new SelectItem("Cisco", Utilities.getLocalizedMessage("config_android_editConfiguration_vpn_value_cisco")));
    }

    /**
     * A new VPN starts as the pre-shared-key type with name, host, credentials and uploads empty,
     * and the matching inputs shown.
     */
    protected void initVpnDefault() {
        LOGGER.debug("initVpnDefault()");
        vpnClientCert = null;
        vpnHost = null;
        vpnName = null;
        vpnType = "l2tpIpsecPsk";
        showVpnCiscoType = false;
        showVpnClientCert = false;
        showVpnCaCert = false;
        showVpnUserPassword = true;
        showVpnUsername = true;
        showVpnIpsecPsk = true;
        vpnUsername = null;
        vpnUserPassword = null;
        vpnIpsecPsk = null;
        vpnCiscoVpnJson = null;
        vpnCiscoNvmXml = null;
    }

    /**
     * Reads the eight common parameters straight into the fields, replacing earlier values, then
     * sets the show flags for the stored type. The two upload fields are read only for the upload
     * type; for other types they keep their values.
     */
    protected void initVpnFromProfile(ProfileSectionExtended pse) {
        LOGGER.debug("initVpnFromProfile()");
        tmpProfileSectionExtended = pse;
        vpnClientCert = tmpProfileSectionExtended.getParameterValue("userCertificate");
        vpnHost = tmpProfileSectionExtended.getParameterValue("serverName");
        vpnName = tmpProfileSectionExtended.getParameterValue("profileName");
        vpnType = tmpProfileSectionExtended.getParameterValue("vpnType");
        vpnCaCert = tmpProfileSectionExtended.getParameterValue("caCertificate");
        vpnUsername = tmpProfileSectionExtended.getParameterValue("userName");
        vpnUserPassword = tmpProfileSectionExtended.getParameterValue("userPassword");
        vpnIpsecPsk = tmpProfileSectionExtended.getParameterValue("ipsecPreSharedKey");

        if ("l2tpIpsecCrt".equals(vpnType)) {
            showVpnCiscoType = false;
            showVpnClientCert = true;
            showVpnCaCert = true;
            showVpnUserPassword = true;
            showVpnUsername = true;
            showVpnIpsecPsk = false;
        } else if ("l2tpIpsecPsk".equals(vpnType)) {
            showVpnCiscoType = false;
            showVpnUserPassword = true;
            showVpnIpsecPsk = true;
            showVpnUsername = true;
            showVpnClientCert = false;
            showVpnCaCert = false;
        } else if ("Cisco".equals(vpnType)) {
            showVpnCiscoType = true;
            showVpnUserPassword = false;
            showVpnIpsecPsk = false;
            showVpnUsername = false;
            showVpnClientCert = false;
            showVpnCaCert = false;
            vpnCiscoVpnJson = tmpProfileSectionExtended.getParameterValue("ciscoVpnXml");
            vpnCiscoNvmXml = tmpProfileSectionExtended.getParameterValue("ciscoNvmXml");
        }
    }

    /**
     * Builds a fresh "vpn" section named after vpnName, with the edited UUID or a new one, writes
     * name and type, then the parameters of the chosen type. The certificate type needs both
     * certificates and the upload type at least one file; otherwise it returns with an error.
     */
    public void onSaveVpn() {
        LOGGER.debug("onSaveVpn()");

        if (tmpProfileSectionExtended != null) {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("vpn", "1", tmpProfileSectionExtended.getUuid(), vpnName));
        } else {
            tmpProfileSectionExtended = new ProfileSectionExtended(new ProfileSection("vpn", "1", UUID.randomUUID().toString(), vpnName));
        }
        tmpProfileSectionExtended.addParameter("profileName", vpnName);
        tmpProfileSectionExtended.addParameter("vpnType", vpnType);

        if ("l2tpIpsecCrt".equals(vpnType)) {
            tmpProfileSectionExtended.addParameter("serverName", vpnHost);
            // Either certificate being empty or equal to the NO_CERT placeholder fails the save
            // with a certificate-required message.
            if (!StringUtils.isNotEmpty(vpnClientCert) || vpnClientCert.equals(" - - - ")
                    || !StringUtils.isNotEmpty(vpnCaCert) || vpnCaCert.equals(" - - - ")) {
                // error: field is empty, or set to "no cert selected"
                Utilities.addGlobalMessageToContext("certificate_required", FacesMessage.SEVERITY_ERROR);
                return;
            } else {
                if (StringUtils.isNotEmpty(vpnClientCert) && !vpnClientCert.equals(" - - - ")) {
                    tmpProfileSectionExtended.addParameter("userCertificate", vpnClientCert);
                }
                if (StringUtils.isNotEmpty(vpnCaCert) && !vpnCaCert.equals(" - - - ")) {
                    tmpProfileSectionExtended.addParameter("caCertificate", vpnCaCert);
                }
            }

            tmpProfileSectionExtended.addParameter("userName", vpnUsername);
            tmpProfileSectionExtended.addParameter("userPassword", vpnUserPassword);
        } else if ("l2tpIpsecPsk".equals(vpnType)) {
            tmpProfileSectionExtended.addParameter("serverName", vpnHost);
            tmpProfileSectionExtended.addParameter("userName", vpnUsername);
            tmpProfileSectionExtended.addParameter("userPassword", vpnUserPassword);
            tmpProfileSectionExtended.addParameter("ipsecPreSharedKey", vpnIpsecPsk);
        } else if ("Cisco".equals(vpnType)) {
            // The upload type is accepted with either file alone, and only the files present are
            // written.
            if (StringUtils.isEmpty(vpnCiscoVpnJson) && StringUtils.isEmpty(vpnCiscoNvmXml)) {
                // error: neither file was uploaded
                Utilities.addGlobalMessageToContext("config_android_editConfiguration_vpn_cisco_upload_one_file", FacesMessage.SEVERITY_ERROR);
                return;
            }
            if (!StringUtils.isEmpty(vpnCiscoVpnJson)) {
                tmpProfileSectionExtended.addParameter("ciscoVpnXml", vpnCiscoVpnJson);
            }
            if (!StringUtils.isEmpty(vpnCiscoNvmXml)) {
                tmpProfileSectionExtended.addParameter("ciscoNvmXml", vpnCiscoNvmXml);
            }
        }

        // Looks up the localized label of the type; an unknown type leaves it empty.
        String vpnConnectionType = "";
        for (SelectItem item : selectableVpnTypes) {
            if (item.getValue().equals(vpnType)) {
                vpnConnectionType = item.getLabel();
            }
        }

        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalVpn"));
        tmpProfileSectionExtended.setDescription(vpnName);
        // Example: the pre-shared-key type with host h gives its label, a comma and h; the upload
        // type gives only its label.
        tmpProfileSectionExtended.setDetails(vpnConnectionType + ("Cisco".equals(vpnType) ? "" : (", " + vpnHost)));

        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /**
     * Clears all six show flags, then turns on the set for the new type; an unknown value leaves
     * everything hidden. vpnType itself is not changed here.
     */
    public void onChangeVpnType(ValueChangeEvent event) {
        LOGGER.debug("onChangeVpnType()");
        showVpnCiscoType = false;
        showVpnCaCert = false;
        showVpnClientCert = false;
        showVpnIpsecPsk = false;
        showVpnUsername = false;
        showVpnUserPassword = false;
        // The menu value is cast to String; a value of another type would throw
        // ClassCastException.
        String newValue = (String) event.getNewValue();
        if ("Cisco".equals(newValue)) {
            showVpnCiscoType = true;
        } else if ("l2tpIpsecCrt".equals(newValue)) {
            showVpnCaCert = true;
            showVpnClientCert = true;
            showVpnUsername = true;
            showVpnUserPassword = true;
        } else if ("l2tpIpsecPsk".equals(newValue)) {
            showVpnIpsecPsk = true;
            showVpnUsername = true;
            showVpnUserPassword = true;
        }
    }

    /**
     * Drops the first uploaded file; onSaveVpn then needs the other one for the upload type.
     */
    public void onRemoveVpnCiscoConfig() {
        vpnCiscoVpnJson = null;
    }

    public void onRemoveVpnCiscoNvmXml() {
        vpnCiscoNvmXml = null;
    }

    /**
     * Uses the shared upload path with true, which stores the Base64 text in vpnCiscoVpnJson.
     */
    public void onUploadVpnCiscoConfigXml(FileUploadEvent event) {
        LOGGER.debug("onUploadVpnCiscoConfigXml()");
        uploadVpnFile(event, true);
    }

    /**
     * Uses the shared upload path with false, which stores the Base64 text in vpnCiscoNvmXml.
     */
    public void onUploadVpnCiscoNvm(FileUploadEvent event) {
        LOGGER.debug("onUploadVpnCiscoNvm()");
        uploadVpnFile(event, false);
    }

    /**
     * Reads the upload fully, keeps it only if it parses as XML, and stores its Base64 text in one
     * of the two fields. A missing file is ignored without a message, an empty file is refused,
     * and any other error is logged and shown as a general error.
     */
    private void uploadVpnFile(FileUploadEvent event, boolean isCiscoConfigFile) {
        LOGGER.debug("uploadVpnFile()");
        try {
            uploadedFile = event.getFile();
            if (uploadedFile == null) {
                return;
            }

            if (uploadedFile.getSize() == 0) {
                // file is 0 bytes. prevent it from being saved
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            InputStream in = null;

            try {
                in = new BufferedInputStream(uploadedFile.getInputStream());
                byte[] xmlData = IOUtils.toByteArray(in);
                if (!isXmlValid(xmlData)) {
                    return;
                }
                if (isCiscoConfigFile) {
                    vpnCiscoVpnJson = Base64.encodeBase64String(xmlData);
                } else {
                    vpnCiscoNvmXml = Base64.encodeBase64String(xmlData);
                }

            } finally {
                // The upload reference is cleared on every path, so the bean keeps only the
                // encoded text.
                uploadedFile = null;
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
            }
        } catch (Exception e) {
            LOGGER.error("could not upload config xml file", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Parses the bytes with the hardened builder factory from XMLTools and discards the document.
     * Any setup or parse failure adds an invalid-XML message and returns false.
     */
    protected boolean isXmlValid(byte[] xmlData) {
        try {
            XMLTools.getHardenedDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xmlData)));
            return true;
        } catch (Exception e) {
            LOGGER.debug("could not parse XML file", e);
            // The file could not be parsed as XML. Display an error
            Utilities.addGlobalMessageToContext("config_android_editConfiguration_vpn_cisco_invalid_xml", FacesMessage.SEVERITY_ERROR);
            return false;
        }
    }

    /**
     * Clears the upload reference and the name, password and content fields before a new
     * certificate is uploaded.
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
     * Loads name, content and password of an existing certificate section. oldCertName keeps the
     * original name so a rename can be carried into SCEP sections. tmpCertificatePassword is set
     * so an unchanged client certificate saves with its old password.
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
        if (tmpProfileSectionExtended.getParameter("password") != null) {
            certificatePassword = tmpProfileSectionExtended.getParameterValue("password");
            tmpCertificatePassword = certificatePassword;
        }
    }

    /**
     * A root upload is parsed as X.509 at once, setting name and content. A client upload keeps
     * its raw bytes and opens the password dialog, and parsing waits for
     * onConfirmClientCertPassword. A missing file is ignored, and an empty one is refused.
     */
    protected void uploadCertificate(boolean isRootCert, FileUploadEvent event) {
        LOGGER.debug("onUploadCertificate()");
        try {
            uploadedFile = event.getFile();
            if (uploadedFile == null) {
                return;
            }

            if (uploadedFile.getSize() == 0) {
                // file is 0 bytes. prevent it from being saved
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            String filename = uploadedFile.getFileName();
            // replace characters other than letters, digits and dots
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
                        // Control characters are removed so the subject DN can serve as a
                        // single-line display name.
                        subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", ""); // remove control characters

                        // A DN of 60 or more characters is cut to 60 plus "...", 63 in all, which
                        // is the length checkShowRootCertificateTooltip tests for. A 59-character
                        // DN stays whole.
                        if (subjectDn.length() >= 60) {
                            certificateName = subjectDn.substring(0, 60) + "...";
                        } else {
                            certificateName = subjectDn;
                        }

                        // The content is the DER encoding from the parsed certificate, so a PEM
                        // upload is stored in the same Base64 form as a DER upload.
                        certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);
                    } catch (Exception e) {
                        LOGGER.warn("could not read x.509 certificate", e);
                        Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                        // Name and content are cleared so onSaveCertificate sees null and refuses
                        // to save.
                        certificateName = null;
                        certificateContent = null;
                        return;
                    }
                } else {
                    uploadedKeyStoreBytes = IOUtils.toByteArray(in);
                    // The bytes are not parsed yet, since a PKCS#12 keystore generally needs its
                    // password first.
                    showClientCertPasswordDialog = true;
                }
            } finally {
                uploadedFile = null;
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
            }
        } catch (Exception e) {
            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /** called, when user confirms the password dialog for client certificate */
    public void onConfirmClientCertPassword()
    {
        // Opens the uploaded PKCS#12 bytes with the typed password and takes the display name from
        // the first entry's certificate. On success the content becomes the Base64 of the raw
        // keystore bytes. On failure name, content and password are cleared so nothing broken can
        // be saved.
        LOGGER.debug("onConfirmClientCertPassword()");

        // An empty or null password is treated as none, and the keystore is opened with an empty
        // one instead.
        boolean passwordGiven = true;
        if (StringUtils.isEmpty(certificatePassword))
        {
            passwordGiven = false;
        }

        InputStream in = null;
        try
        {
            // convert uploaded bytes to cert object
            in = new ByteArrayInputStream(uploadedKeyStoreBytes);
            // A wrong password or bytes that are not PKCS#12 make load throw, which leads to the
            // error branch.
            KeyStore ks = KeyStore.getInstance("PKCS12");

            if (passwordGiven)
            {
                ks.load(in, certificatePassword.toCharArray());
                // Records the password that actually worked; onSaveCertificate writes this value,
                // not the dialog field.
                tmpCertificatePassword = certificatePassword;
            }
            else
            {
                ks.load(in, "".toCharArray());
                tmpCertificatePassword = "";
            }

            // read/create cert data
            Enumeration<String> aliases = ks.aliases();
            // Only the first alias is used. A keystore without entries makes nextElement throw,
            // which the catch turns into the keystore error.
            Certificate cert = ks.getCertificate(aliases.nextElement());
            X509Certificate x509cert = (X509Certificate) cert;

            String subjectDn = x509cert.getSubjectX500Principal().toString();
            subjectDn = subjectDn.replaceAll("[\\p{Cntrl}]", "");
            // Same 60-character cut as for root certificates, so long client names also end in
            // "...".
            if (subjectDn.length() >= 60)
            {
                certificateName = subjectDn.substring(0, 60) + "...";
            }
            else
            {
                certificateName = subjectDn;
            }

            // Unlike a root certificate, the whole keystore is stored, so the device receives the
            // key together with the certificate.
            certificateContent = Base64.encodeBase64String(uploadedKeyStoreBytes);

        }
        catch (Exception e)
        {
            LOGGER.warn("could not read pkcs12 certificate", e);
            Utilities.addGlobalMessageToContext("pkcs12_keystore_not_readable", FacesMessage.SEVERITY_ERROR);

            // ensure that no broken cert data will be saved
            certificateName = null;
            certificateContent = null;
            certificatePassword = null;

            if (in != null)
                IOUtils.closeQuietly(in);
            showClientCertPasswordDialog = false;
            return;
        }
        finally
        {
            // On every path the typed password is cleared and the dialog closed; after success the
            // password remains only in tmpCertificatePassword.
            certificatePassword = null;
            if (in != null)
                IOUtils.closeQuietly(in);
            showClientCertPasswordDialog = false;
        }


    }

    /** called, when user cancels the password dialog for client certificate */
    public void onCancelClientCertPassword()
    {
        LOGGER.debug("onCancelClientCertPassword()");

        // Name, content and typed password are dropped and the dialog is closed.
        certificateName = null;
        certificateContent = null;
        certificatePassword = null;
        showClientCertPasswordDialog = false;
    }

    /**
     * True for an empty list or for a list whose only entry has the NO_CERT value; && binds
     * tighter than ||, so the size and value checks go together.
     */
    public boolean isProfileClientCertificatesEmpty(){
        return this.profileClientCertificates.isEmpty() || this.profileClientCertificates.size() == 1
                && this.profileClientCertificates.get(0).getValue().toString().equals(" - - - ");
    }

    /**
     * Same test for the root list, which has no leading none entry and can therefore be truly
     * empty.
     */
    public boolean isProfileRootCertificatesEmpty(){
        return this.profileRootCertificates.isEmpty() || this.profileRootCertificates.size() == 1
                && this.profileRootCertificates.get(0).getValue().toString().equals(" - - - ");
    }

    /** called, when user saves uploaded cert */
    public void onSaveCertificate(boolean isRootCert)
    {
        LOGGER.debug("onSaveCertificate()");

        // The section is rebuilt before any check, with the edited UUID or a new one. Every
        // certificate is stored with section type "certificate", and the "type" parameter tells
        // root from client.
        if (tmpProfileSectionExtended != null)
        {
            tmpProfileSectionExtended =
                    new ProfileSectionExtended(
                            new ProfileSection(
                                    "certificate",
                                    "1",
                                    tmpProfileSectionExtended.getUuid(),
                                    certificateName));
        }
        else
        {
            tmpProfileSectionExtended =
                    new ProfileSectionExtended(
                            new ProfileSection(
                                    "certificate",
                                    "1",
                                    UUID.randomUUID().toString(),
                                    certificateName));
        }

        // A null name means no upload succeeded or the password dialog failed. The edit is dropped
        // and the fields are reset.
        if (certificateName == null)
        {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);

            tmpProfileSectionExtended = null;
            initCertificateDefault();
            return;
        }

        // check if certificate with same name already exists
        for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections())
        {
            // Another certificate section with the same name is refused, root or client alike. The
            // section being edited is skipped by UUID, so saving it under its old name passes.
            if ((section.getType().equals("certificate") || section.getType().equals("pkcs12")) &&
                section.getParameterValue("name").equals(certificateName) &&
                    !section.getUuid().equals(tmpProfileSectionExtended.getUuid()))
            {
                LOGGER.info("certificate already exists in profile");
                Utilities.addGlobalMessageToContext("general_certificate_already_exists_in_profile", FacesMessage.SEVERITY_ERROR);

                tmpProfileSectionExtended = null;
                initCertificateDefault();
                return;
            }
        }

        if (isRootCert)
        {
            tmpProfileSectionExtended.addParameter("type", "certificate");
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_rootCertificate"));

            try
            {
                // if the certificate was renamed, update it in the corresponding SCEP section
                for (ProfileSectionExtended section : smcProfileContainer.getExtendedProfileSections()) {
                    // SCEP sections pointing at either the new or the old name get their name, CA
                    // alias and fingerprint rewritten from this certificate. Example: after
                    // renaming "A" to "B", a SCEP section with caAlias "A" then names "B".
                    String scepCertCaAlias = section.getParameterValue("caAlias");
                    if (section.getType().equals("scep") && scepCertCaAlias != null &&
                            (scepCertCaAlias.equals(certificateName) || scepCertCaAlias.equals(oldCertName))) {
                        section.addParameter("name", certificateName);
                        section.addParameter("caAlias", certificateName);
                        section.addParameter("caFingerprint", calculateHash(certificateContent));
                    }
                }
            }
            catch (Exception e)
            {
                // If the certificate cannot be hashed, the save stops before the certificate
                // section is stored.
                LOGGER.warn("could not read x.509 certificate", e);
                Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);

                return;
            }
        }
        else
        {
            tmpProfileSectionExtended.addParameter("type", "pkcs12");
            // The password that opened the keystore is stored so the keystore can be opened again,
            // as getDomainDNforCertificate does.
            tmpProfileSectionExtended.addParameter("password", tmpCertificatePassword);
            tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("general_clientCertificate"));
        }

        tmpProfileSectionExtended.addParameter("name", certificateName);
        // The content goes in through an explicit Parameter tagged "b64" instead of the plain
        // name/value form used elsewhere.
        tmpProfileSectionExtended.addParameter(new Parameter("value", certificateContent, false, "b64"));
        tmpProfileSectionExtended.setDetails(certificateName);

        // Stored under the UUID chosen above; the bean then forgets the section and returns to the
        // overview.
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);

        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /** EAS Callbacks */
    public void onSaveEas()
    {
        // The EAS bean writes the section into the container; this bean then switches back to the
        // overview and forgets the section.
        easBean.onSaveEas(tmpProfileSectionExtended, smcProfileContainer);
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
        tmpProfileSectionExtended = null;
    }

    public int getS3UploadProgress() throws ExecutionException
    {
        // Reports the upload percentage the listener tracks for this profile; an
        // ExecutionException from the listener goes to the caller.
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(this.profile);
    }

    public void onUploadRootCertificate(FileUploadEvent event)
    {
        // Root uploads are parsed at once by uploadCertificate with isRootCert true.
        LOGGER.debug("onUploadRootCertificate()");
        uploadCertificate(true, event);
    }

    /** called, when file upload of a pkcs12 certificate is successful */
    public void onUploadClientCertificate(FileUploadEvent event)
    {
        // Client uploads use the same method with isRootCert false, which opens the password
        // dialog instead of parsing.
        LOGGER.debug("onUploadClientCertificate()");
        uploadCertificate(false, event);
    }

    /**
     * Replaces the list only when the section has a "runtime_permissions_list" parameter that is
     * an AppRuntimePermissionsList. Otherwise the list stays as it was, which is why init creates
     * an empty one first.
     */
    protected void initAppRuntimePermissionsFromProfile(ProfileSectionExtended pse){
        LOGGER.debug("initAppRuntimePermissionsFromProfile()");
        if(pse.getParameter("runtime_permissions_list") != null) {

            Parameter parameter = pse.getParameter("runtime_permissions_list");
            if (AppRuntimePermissionsList.class.isInstance(parameter)) {
                appRuntimePermissions = ((AppRuntimePermissionsList) parameter).getAppRuntimePermissions();
            }
        }
    }

    /**
     * A new permission section starts with an empty list and default policy "0".
     */
    protected void initAppRuntimePermissionsDefault(){
        LOGGER.debug("initAppRuntimePermissionsDefault()");
        appRuntimePermissions = new ArrayList<>();
        permissionsDefaultPermissionPolicy = "0";
    }

    /**
     * Built with room for the three states; rebuilt whenever the permission editor opens.
     */
    protected void initAppRuntimePermissionsSelectables(){
        selectableDefaultAppPermissionState = new ArrayList<>(3);
        selectableDefaultAppPermissionState.add(new SelectItem("0",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appPermissions_runtimePermissions_state_selectable")));
        selectableDefaultAppPermissionState.add(new SelectItem("1",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appPermissions_runtimePermissions_state_granted")));
        selectableDefaultAppPermissionState.add(new SelectItem("2",
                Utilities.getLocalizedMessage("config_android_editConfiguration_appPermissions_runtimePermissions_state_denied")));
    }

    /**
     * Every page change also recomputes the cached title, so getPageTitle stays in step without
     * working it out on each render.
     */
    @Override
    public void changeCurrentPage(String page) {
        currentPage = page;
        pageTitle = calculatePageTitle();
    }

    /**
     * Maps the current page path to a localized title; a null page or an unknown path gives "".
     * The overview title also depends on editMode, read at the moment of the page change.
     */
    private String calculatePageTitle() {
        if (this.currentPage == null) {
            return "";
        }

        if (this.currentPage.contentEquals("/content/profiles/android/configs/code.xhtml")) {
            return facesContextService.getLocalizedMessage("config_windowsphone_configurationGeneral_code");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/restrictions.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalRestrictions");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/premiumRestrictions.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalPremiumRestrictions");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/appProtection.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppProtection");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/appControl.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppControl");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/permissions.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAppPermissions");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/eas.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalEas");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/wifi.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalWifi");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/vpn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalVpn");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/rootCert.xhtml")) {
            return facesContextService.getLocalizedMessage("general_rootCertificate");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/clientCert.xhtml")) {
            return facesContextService.getLocalizedMessage("general_clientCertificate");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/scep.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/apn.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_apn");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/kioskMode.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalKioskMode");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/configs/generalConfig.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");
        }
        else if (this.currentPage.contentEquals("/content/profiles/android/showProfile.xhtml")) {
            // The same overview page shows an edit or a show caption depending on the mode when
            // the page was set.
            if (editMode) {
                return facesContextService.getLocalizedMessage("config_android_editProfile_caption");
            } else {
                return facesContextService.getLocalizedMessage("config_android_showProfile_caption");
            }
        }
        else {
            return "";
        }
    }

    /**
     * Adds or updates one permission entry from the dialog. Adding copies the identifier and nine
     * permission values into a new object with an empty name and appends it. Editing finds the
     * first entry with the same identifier, ignoring case, and copies name and values into it. A
     * duplicate when adding keeps the dialog open with an error on the identifier field.
     */
    public void onApplyAppPermission(){
        LOGGER.debug("onApplyAppPermission()");
        // Duplicates are checked only when adding and use an exact identifier match; the edit loop
        // below compares ignoring case.
        boolean duplicate = addNewAppRuntimePermission && appRuntimePermissionAlreadyInList();

        if (duplicate) {
            // show error if already exists
            facesContextService.addErrorToComponent("androidProfileForm:permissionsId", "app_identifier_already_exists");
        } else {
            if (addNewAppRuntimePermission) {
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
                // The new object, not the dialog's working entry, goes into the list, so the
                // working entry can be dropped right after.
                appRuntimePermissions.add(permissions);
            } else {
                for (AppRuntimePermissions permissions : appRuntimePermissions) {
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
            }

            // Reached only without a duplicate; the dialog closes and the working entry is
            // released.
            showPermissionDialog = false;
            tmpAppRuntimePermissions = null;
        }
    }

    /**
     * Exact, case-sensitive identifier comparison; tmpAppRuntimePermissions must hold a non-null
     * identifier.
     */
    protected boolean appRuntimePermissionAlreadyInList(){
        for (AppRuntimePermissions permissions : appRuntimePermissions) {
            if (tmpAppRuntimePermissions.getIdentifier().equals(permissions.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the dialog and drops the working entry; the list is not changed here.
     */
    public void onCancelAppPermission(){
        LOGGER.debug("onCancelAppPermission()");
        showPermissionDialog = false;
        tmpAppRuntimePermissions = null;
    }

    /**
     * Opens the dialog on the list entry itself, not a copy, so bound inputs change that entry
     * directly. An unknown identifier leaves the previous working entry in place.
     */
    public void onEditAppPermission(String identifier){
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
     * A fresh working entry means the dialog starts empty, and apply appends a copy of it.
     */
    public void onAddAppPermission()
    {
        LOGGER.debug("onAddAppPermission()");
        showPermissionDialog = true;
        addNewAppRuntimePermission = true;
        tmpAppRuntimePermissions = new AppRuntimePermissions();
    }

    /**
     * Removes the first entry with this identifier. Without a match, remove(null) is called and
     * removes nothing unless the list holds a null element.
     */
    public void onRemoveAppPermission(String identifier){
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

    /** called when user clicks the 'save' button in app permissions config */
    public void onSaveAppRuntimePermissions()
    {
        // Gets the section to save from AndroidProfileUtils with type "runtime_permissions", adds
        // the list parameter only when there are entries, and stores it. The parameter's second
        // value is the entry count as text, for example "3" for three apps.
        LOGGER.debug("onSaveAppRuntimePermissions()");
        final String sectionName = "runtime_permissions";
        final String name = "SMC Restriction";

        tmpProfileSectionExtended = AndroidProfileUtils.prepareTmpProfileSectionExtendedForPasscode(tmpProfileSectionExtended, sectionName, name);

        // An empty list saves the section without a list parameter, so it reloads with an empty
        // default list.
        if (CollectionUtils.isNotEmpty(appRuntimePermissions)) {
            AppRuntimePermissionsList appList = new AppRuntimePermissionsList("runtime_permissions_list", String.valueOf(appRuntimePermissions.size()));
            appList.setAppRuntimePermissions(appRuntimePermissions);
            tmpProfileSectionExtended.addParameter(appList);
        }
        tmpProfileSectionExtended.setSectionName(Utilities.getLocalizedMessage("config_android_editConfiguration_generalAppPermissions"));
        smcProfileContainer.addOrReplaceProfileSectionExtended(tmpProfileSectionExtended);
        appRuntimePermissionsConfigured = true;
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /** called when user clicks the 'save' button in premium restrictions config */
    public void onSavePremiumRestrictions()
    {
        // The restrictions bean writes the premium section into the container; this bean forgets
        // the edited section.
        restrictionsBean.onSavePremiumRestrictions(tmpProfileSectionExtended, smcProfileContainer);
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /** called when user clicks the 'save' button in restrictions config */
    public void onSaveRestrictions()
    {
        // The profile is passed too, so the restrictions bean can store or update the app group
        // property linked to its lists.
        restrictionsBean.onSaveRestrictions(tmpProfileSectionExtended, profile, smcProfileContainer);
        tmpProfileSectionExtended = null;
        changeCurrentPage("/content/profiles/android/showProfile.xhtml");
    }

    /** checks if premium restrictions can be configured */
    public boolean knoxPremiumLicenseActivated()
    {
        // Checks the customer loaded in init, so a license change during the view is not seen
        // until a new view starts.
        boolean isActivated = CustomerUtils.isKnoxLicenseAvailable(currentCustomer);

        return isActivated;
    }

    /** returns the currently used customer with properties */
    public Customer getCurrentCustomerWithProperties()
    {
        // Loads the session customer with its properties again on every call.
        return customerService.get(this.sessionInformation.getCurrentCustomer().getCustomerId(), Customer_.customerProperties);
    }

    @Override
    public boolean isScepRenewalDurationVisible() {
        // Asks the renewal bean whether the container currently holds a SCEP section.
        return scepRenewal.hasScepPayload(smcProfileContainer);
    }

    // Standard Methods
    public SmcProfileContainer getSmcProfileContainer() {
        return smcProfileContainer;
    }

    /**
     * Replaces the whole container; the handlers use whatever object is set here from then on.
     */
    public void setSmcProfileContainer(SmcProfileContainer smcProfileContainer) {
        this.smcProfileContainer = smcProfileContainer;
    }

    /**
     * The password accessors from here on forward to passwordBean; no password value is kept in
     * this class.
     */
    public String getPasswordPolicyMinLength() {
        return passwordBean.getPasswordPolicyMinLength();
    }

    public void setPasswordPolicyMinLength(String passwordPolicyMinLength) {
        passwordBean.setPasswordPolicyMinLength(passwordPolicyMinLength);
    }

    public String getPasswordPolicyMaxInactivity() {
        return passwordBean.getPasswordPolicyMaxInactivity();
    }

    public void setPasswordPolicyMaxInactivity(String passwordPolicyMaxInactivity) {
        passwordBean.setPasswordPolicyMaxInactivity(passwordPolicyMaxInactivity);
    }

    public String getPasswordPolicyExpirationTimeInDay() {
        return passwordBean.getPasswordPolicyExpirationTimeInDay();
    }

    public void setPasswordPolicyExpirationTimeInDay(String passwordPolicyExpirationTimeInDay) {
        passwordBean.setPasswordPolicyExpirationTimeInDay(passwordPolicyExpirationTimeInDay);
    }

    public String getPasswordPolicyMinLetters() {
        return passwordBean.getPasswordPolicyMinLetters();
    }

    public void setPasswordPolicyMinLetters(String passwordPolicyMinLetters) {
        passwordBean.setPasswordPolicyMinLetters(passwordPolicyMinLetters);
    }

    /**
     * Read by the pages and cleared by onDeleteConfig through the restrictions bean.
     */
    public boolean isRestrictionsConfigured() {
        return restrictionsBean.isRestrictionsConfigured();
    }

    public void setRestrictionsConfigured(final boolean restrictionsConfigured) {
        restrictionsBean.setRestrictionsConfigured(restrictionsConfigured);
    }

    /**
     * Set by init and onSaveAppProtection and cleared by onDeleteConfig.
     */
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

    /**
     * The app protection accessors below read and write this bean's own fields, which
     * onSaveAppProtection turns into section parameters.
     */
    public String getAppProtectionPwdComplexity() {
        return appProtectionPwdComplexity;
    }

    public void setAppProtectionPwdComplexity( final String appProtectionPwdComplexity ) {
        this.appProtectionPwdComplexity = appProtectionPwdComplexity;
    }

    public List<SelectItem> getSelectableAppProtectionPwdComplexity() {
        return selectableAppProtectionPwdComplexity;
    }

    public void setSelectableAppProtectionPwdComplexity( final List<SelectItem> selectableAppProtectionPwdComplexity ) {
        this.selectableAppProtectionPwdComplexity = selectableAppProtectionPwdComplexity;
    }

    /**
     * Holds the grace period as text, such as "5", matching the values of
     * selectableAppProtectionMaxGracePeriod.
     */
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
     * The EAS accessors forward to easBean; init reads its display name, server, email and SSL
     * flag back to build the list entry.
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
     * The SSL flag also decides whether init appends ", SSL" to the EAS details line.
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
     * The Wi-Fi accessors forward to wifiBean, whose save call onSaveWifi uses to write the
     * section.
     */
    public String getWifiSSID() {
        return wifiBean.getWifiSSID();
    }

    public void setWifiSSID( final String wifiSSID ) {
        wifiBean.setWifiSSID( wifiSSID );
    }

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

    /**
     * Changes made through this setter do not run onChangeWifiSecurityType; that handler is
     * reached only through the page's change event.
     */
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
     * Nothing fills this list; the Wi-Fi page offers the CA certificates from
     * profileRootCertificates.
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
     * The VPN accessors from here on read and write this bean's own fields.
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
     * Setting the type does not update the show flags; onChangeVpnType does that from the change
     * event.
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
     * Flag set together with the other five show flags by the VPN initializers and
     * onChangeVpnType.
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

    public void setShowVpnUsername(boolean showVpnUsername) {
        this.showVpnUsername = showVpnUsername;
    }

    public boolean isShowVpnIpsecPsk() {
        return showVpnIpsecPsk;
    }

    /**
     * True for a "certificate" section whose details are 63 characters long, the length of a name
     * cut by uploadCertificate or onConfirmClientCertPassword (60 plus "..."). A full name of
     * exactly 63 characters also matches.
     */
    public boolean checkShowRootCertificateTooltip(ProfileSectionExtended pse) {
        if (pse != null && AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
            if (pse.getDetails() != null) {
                return ((pse.getDetails().length() == 63) && (pse.getParameterValue("type").equals("certificate") ||
                        pse.getParameterValue("type").equals("pkcs12")));
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Decodes the stored Base64 value and returns the full subject DN: from the first keystore
     * entry for a client certificate, opened with its saved password, or as X.509 otherwise. A
     * certificate or keystore error navigates to the list and returns ""; an IOException goes to
     * the caller.
     */
    public String getDomainDNforCertificate(ProfileSectionExtended pse) throws IOException {
        String dn = "";
        String content = pse.getParameterValue("value");
        byte[] contentByte = Base64.decodeBase64(content.getBytes());

        try (InputStream inp = new ByteArrayInputStream(contentByte);) {
            if (pse.getParameterValue("type").equals("pkcs12")) {
                // The saved password must be present, since toCharArray is called on it directly.
                String pw = pse.getParameterValue("password");
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(inp, pw.toCharArray());
                Enumeration<String> aliases = ks.aliases();
                Certificate cert = ks.getCertificate(aliases.nextElement());
                X509Certificate x509cert = (X509Certificate) cert;
                dn = x509cert.getSubjectX500Principal().toString();
            } else {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inp);
                dn = cert.getSubjectX500Principal().toString();
            }
        } catch (CertificateException ce) {
            LOGGER.debug("Stacktrace of caught error", ce);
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

    public void setShowVpnIpsecPsk(boolean showVpnIpsecPsk) {
        this.showVpnIpsecPsk = showVpnIpsecPsk;
    }

    public String getVpnCiscoCertType() {
        return vpnCiscoCertType;
    }

    public void setVpnCiscoCertType(String vpnCiscoCertType) {
        this.vpnCiscoCertType = vpnCiscoCertType;
    }

    public List<SelectItem> getSelectableVpnCiscoCertTypes() {
        return selectableVpnCiscoCertTypes;
    }

    public void setSelectableVpnCiscoCertTypes(List<SelectItem> selectableVpnCiscoCertTypes) {
        this.selectableVpnCiscoCertTypes = selectableVpnCiscoCertTypes;
    }

    /**
     * Filled by initProfileCertificates with a leading none entry whose value is "".
     */
    public List<SelectItem> getProfileClientCertificates() {
        return profileClientCertificates;
    }

    public void setProfileClientCertificates(List<SelectItem> profileClientCertificates) {
        this.profileClientCertificates = profileClientCertificates;
    }

    /**
     * Filled by initProfileCertificates, sorted and without a none entry.
     */
    public List<SelectItem> getProfileRootCertificates() {
        return profileRootCertificates;
    }

    public void setProfileRootCertificates(List<SelectItem> profileRootCertificates) {
        this.profileRootCertificates = profileRootCertificates;
    }

    /**
     * Also read by onSaveCertificate as the upload result: null there means nothing usable was
     * uploaded.
     */
    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    /**
     * The typed value is cleared again by onConfirmClientCertPassword and
     * onCancelClientCertPassword.
     */
    public void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    public UploadedFile getUploadedFile() {
        return uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    /**
     * Base64 text; for a client certificate it is the whole keystore.
     */
    public String getCertificateContent() {
        return certificateContent;
    }

    public void setCertificateContent(String certificateContent) {
        this.certificateContent = certificateContent;
    }

    // CHECKSTYLE:OFF
    // Most of the following methods delegate to the helper beans.
    public boolean isAppControlConfigured() {
        // Set by init and onSaveAppControl and cleared by onDeleteConfig.
        return appControlConfigured;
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

    public boolean isRestrictionsAllowOTAUpgrade() {
        return restrictionsBean.isRestrictionsAllowOTAUpgrade();
    }

    public void setRestrictionsAllowOTAUpgrade(boolean restrictionsAllowOTAUpgrade) {
        restrictionsBean.setRestrictionsAllowOTAUpgrade(restrictionsAllowOTAUpgrade);
    }

    public boolean isRestrictionsAllowVideoRecording() {
        return restrictionsBean.isRestrictionsAllowVideoRecording();
    }

    public void setRestrictionsAllowVideoRecording(boolean restrictionsAllowVideoRecording) {
        restrictionsBean.setRestrictionsAllowVideoRecording(restrictionsAllowVideoRecording);
    }

    public boolean isRestrictionsAllowActivationLock() {
        return restrictionsBean.isRestrictionsAllowActivationLock();
    }

    public void setRestrictionsAllowActivationLock(boolean restrictionsAllowActivationLock) {
        restrictionsBean.setRestrictionsAllowActivationLock(restrictionsAllowActivationLock);
    }

    public boolean isRestrictionsAllowAirplaneMode() {
        return restrictionsBean.isRestrictionsAllowAirplaneMode();
    }

    public void setRestrictionsAllowAirplaneMode(boolean restrictionsAllowAirplaneMode) {
        restrictionsBean.setRestrictionsAllowAirplaneMode(restrictionsAllowAirplaneMode);
    }

    public boolean isRestrictionsAllowAndroidBeam() {
        return restrictionsBean.isRestrictionsAllowAndroidBeam();
    }

    public void setRestrictionsAllowAndroidBeam(boolean restrictionsAllowAndroidBeam) {
        restrictionsBean.setRestrictionsAllowAndroidBeam(restrictionsAllowAndroidBeam);
    }

    public boolean isRestrictionsAllowAudioRecording() {
        return restrictionsBean.isRestrictionsAllowAudioRecording();
    }

    public void setRestrictionsAllowAudioRecording(boolean restrictionsAllowAudioRecording) {
        restrictionsBean.setRestrictionsAllowAudioRecording(restrictionsAllowAudioRecording);
    }

    public boolean isRestrictionsAllowDeveloperMode() {
        return restrictionsBean.isRestrictionsAllowDeveloperMode();
    }

    public void setRestrictionsAllowDeveloperMode(boolean restrictionsAllowDeveloperMode) {
        restrictionsBean.setRestrictionsAllowDeveloperMode(restrictionsAllowDeveloperMode);
    }

    public boolean isRestrictionsAllowFastEncryption() {
        return restrictionsBean.isRestrictionsAllowFastEncryption();
    }

    public void setRestrictionsAllowFastEncryption(boolean restrictionsAllowFastEncryption) {
        restrictionsBean.setRestrictionsAllowFastEncryption(restrictionsAllowFastEncryption);
    }

    public boolean isRestrictionsAllowFirmwareRecovery() {
        return restrictionsBean.isRestrictionsAllowFirmwareRecovery();
    }

    public void setRestrictionsAllowFirmwareRecovery(boolean restrictionsAllowFirmwareRecovery) {
        restrictionsBean.setRestrictionsAllowFirmwareRecovery(restrictionsAllowFirmwareRecovery);
    }

    public boolean isRestrictionsAllowGoogleAccountsAutoSync() {
        return restrictionsBean.isRestrictionsAllowGoogleAccountsAutoSync();
    }

    public void setRestrictionsAllowGoogleAccountsAutoSync(boolean restrictionsAllowGoogleAccountsAutoSync) {
        restrictionsBean.setRestrictionsAllowGoogleAccountsAutoSync(restrictionsAllowGoogleAccountsAutoSync);
    }

    public boolean isRestrictionsAllowSBeam() {
        return restrictionsBean.isRestrictionsAllowSBeam();
    }

    public void setRestrictionsAllowSBeam(boolean restrictionsAllowSBeam) {
        restrictionsBean.setRestrictionsAllowSBeam(restrictionsAllowSBeam);
    }

    public boolean isRestrictionsAllowSDCardMove() {
        return restrictionsBean.isRestrictionsAllowSDCardMove();
    }

    public void setRestrictionsAllowSDCardMove(boolean restrictionsAllowSDCardMove) {
        restrictionsBean.setRestrictionsAllowSDCardMove(restrictionsAllowSDCardMove);
    }

    public boolean isRestrictionsAllowSDCardWrite() {
        return restrictionsBean.isRestrictionsAllowSDCardWrite();
    }

    public void setRestrictionsAllowSDCardWrite(boolean restrictionsAllowSDCardWrite) {
        restrictionsBean.setRestrictionsAllowSDCardWrite(restrictionsAllowSDCardWrite);
    }

    public boolean isRestrictionsAllowSVoice() {
        return restrictionsBean.isRestrictionsAllowSVoice();
    }

    public void setRestrictionsAllowSVoice(boolean restrictionsAllowSVoice) {
        restrictionsBean.setRestrictionsAllowSVoice(restrictionsAllowSVoice);
    }

    public boolean isRestrictionsAllowShareList() {
        return restrictionsBean.isRestrictionsAllowShareList();
    }

    public void setRestrictionsAllowShareList(boolean restrictionsAllowShareList) {
        restrictionsBean.setRestrictionsAllowShareList(restrictionsAllowShareList);
    }

    public boolean isRestrictionsAllowUserMobileDataLimit() {
        return restrictionsBean.isRestrictionsAllowUserMobileDataLimit();
    }

    public void setRestrictionsAllowUserMobileDataLimit(boolean restrictionsAllowUserMobileDataLimit) {
        restrictionsBean.setRestrictionsAllowUserMobileDataLimit(restrictionsAllowUserMobileDataLimit);
    }

    public boolean isRestrictionsAllowVpn() {
        return restrictionsBean.isRestrictionsAllowVpn();
    }

    public void setRestrictionsAllowVpn(boolean restrictionsAllowVpn) {
        restrictionsBean.setRestrictionsAllowVpn(restrictionsAllowVpn);
    }

    public boolean isRestrictionsAllowWallpaperChange() {
        return restrictionsBean.isRestrictionsAllowWallpaperChange();
    }

    public void setRestrictionsAllowWallpaperChange(boolean restrictionsAllowWallpaperChange) {
        restrictionsBean.setRestrictionsAllowWallpaperChange(restrictionsAllowWallpaperChange);
    }

    public boolean isRestrictionsAllowWifiDirect() {
        return restrictionsBean.isRestrictionsAllowWifiDirect();
    }

    public void setRestrictionsAllowWifiDirect(boolean restrictionsAllowWifiDirect) {
        restrictionsBean.setRestrictionsAllowWifiDirect(restrictionsAllowWifiDirect);
    }

    public boolean isRestrictionsAllowMicrophone() {
        return restrictionsBean.isRestrictionsAllowMicrophone();
    }

    public void setRestrictionsAllowMicrophone(boolean restrictionsAllowMicrophone) {
        restrictionsBean.setRestrictionsAllowMicrophone(restrictionsAllowMicrophone);
    }

    public boolean isRestrictionsAllowMockLocation() {
        return restrictionsBean.isRestrictionsAllowMockLocation();
    }

    public void setRestrictionsAllowMockLocation(boolean restrictionsAllowMockLocation) {
        restrictionsBean.setRestrictionsAllowMockLocation(restrictionsAllowMockLocation);
    }

    public boolean isRestrictionsAllowTethering() {
        return restrictionsBean.isRestrictionsAllowTethering();
    }

    public void setRestrictionsAllowTethering(boolean restrictionsAllowTethering) {
        restrictionsBean.setRestrictionsAllowTethering(restrictionsAllowTethering);
    }

    public boolean isRestrictionsAllowUsbMediaPlayer() {
        return restrictionsBean.isRestrictionsAllowUsbMediaPlayer();
    }

    public void setRestrictionsAllowUsbMediaPlayer(boolean restrictionsAllowUsbMediaPlayer) {
        restrictionsBean.setRestrictionsAllowUsbMediaPlayer(restrictionsAllowUsbMediaPlayer);
    }

    public boolean isRestrictionsEnforceKeypad() {
        return restrictionsBean.isRestrictionsEnforceKeypad();
    }

    public void setRestrictionsEnforceKeypad(boolean restrictionsEnforceKeypad) {
        restrictionsBean.setRestrictionsEnforceKeypad(restrictionsEnforceKeypad);
    }

    public boolean isRestrictionsAllowAccountAddition() {
        return restrictionsBean.isRestrictionsAllowAccountAddition();
    }

    public void setRestrictionsAllowAccountAddition(boolean restrictionsAllowAccountAddition) {
        restrictionsBean.setRestrictionsAllowAccountAddition(restrictionsAllowAccountAddition);
    }

    public boolean isEasAllowEmailForwarding() {
        return easBean.isEasAllowEmailForwarding();
    }

    public void setEasAllowEmailForwarding(boolean easAllowEmailForwarding) {
        easBean.setEasAllowEmailForwarding(easAllowEmailForwarding);
    }

    public boolean isEasAllowHtmlEmail() {
        return easBean.isEasAllowHtmlEmail();
    }

    public void setEasAllowHtmlEmail(boolean easAllowHtmlEmail) {
        easBean.setEasAllowHtmlEmail(easAllowHtmlEmail);
    }

    public boolean isEasSyncCalendar() {
        return easBean.isEasSyncCalendar();
    }

    public void setEasSyncCalendar(boolean easSyncCalendar) {
        easBean.setEasSyncCalendar(easSyncCalendar);
    }

    public boolean isEasSyncContacts() {
        return easBean.isEasSyncContacts();
    }

    public void setEasSyncContacts(boolean easSyncContacts) {
        easBean.setEasSyncContacts(easSyncContacts);
    }

    public boolean isEasSyncTasks() {
        return easBean.isEasSyncTasks();
    }

    public void setEasSyncTasks(boolean easSyncTasks) {
        easBean.setEasSyncTasks(easSyncTasks);
    }

    public boolean isEasSyncNotes() {
        return easBean.isEasSyncNotes();
    }

    public void setEasSyncNotes(boolean easSyncNotes) {
        easBean.setEasSyncNotes(easSyncNotes);
    }

    public String getEasIncomingAttachmentSize() {
        return easBean.getEasIncomingAttachmentSize();
    }

    public void setEasIncomingAttachmentSize(String easIncomingAttachmentSize) {
        easBean.setEasIncomingAttachmentSize(easIncomingAttachmentSize);
    }

    public List<SelectItem> getSelectableEasIncomingAttachmentSize() {
        return easBean.getSelectableEasIncomingAttachmentSize();
    }

    public void setSelectableEasIncomingAttachmentSize(List<SelectItem> selectableEasIncomingAttachmentSize) {
        easBean.setSelectableEasIncomingAttachmentSize(selectableEasIncomingAttachmentSize);
    }

    public List<SelectItem> getSelectableEasMaxCalendarAgeFilter() {
        return easBean.getSelectableEasMaxCalendarAgeFilter();
    }

    public void setSelectableEasMaxCalendarAgeFilter(List<SelectItem> selectableEasMaxCalendarAgeFilter) {
        easBean.setSelectableEasMaxCalendarAgeFilter(selectableEasMaxCalendarAgeFilter);
    }

    public List<SelectItem> getSelectableEasMaxEmailAgeFilter() {
        return easBean.getSelectableEasMaxEmailAgeFilter();
    }

    public void setSelectableEasMaxEmailAgeFilter(List<SelectItem> selectableEasMaxEmailAgeFilter) {
        easBean.setSelectableEasMaxEmailAgeFilter(selectableEasMaxEmailAgeFilter);
    }

    public List<SelectItem> getSelectableEasPastDaysToSync() {
        return easBean.getSelectableEasPastDaysToSync();
    }

    public void setSelectableEasPastDaysToSync(List<SelectItem> selectableEasPastDaysToSync) {
        easBean.setSelectableEasPastDaysToSync(selectableEasPastDaysToSync);
    }

    public boolean isShowPhase2ForEapPeap() {
        return wifiBean.isShowPhase2ForEapPeap();
    }

    public void setShowPhase2ForEapPeap(boolean showPhase2ForEapPeap) {
        wifiBean.setShowPhase2ForEapPeap(showPhase2ForEapPeap);
    }

    public boolean isClientCertificateAvailable() {
        return wifiBean.isClientCertificateAvailable();
    }

    public void setClientCertificateAvailable(boolean clientCertificateAvailable) {
        wifiBean.setClientCertificateAvailable(clientCertificateAvailable);
    }

    public List<SelectItem> getSelectableWifiPhase2EapPeapAuthType() {
        return wifiBean.getSelectableWifiPhase2EapPeapAuthType();
    }

    public void setSelectableWifiPhase2EapPeapAuthType(List<SelectItem> selectableWifiPhase2EapPeapAuthType) {
        wifiBean.setSelectableWifiPhase2EapPeapAuthType(selectableWifiPhase2EapPeapAuthType);
    }

    /**
     * KNOX delegation methods
     **/
    public boolean isPremiumRestrictionsConfigured() {
        // Set by init when a premium section is read and by onDeleteConfig when one is removed,
        // both through the restrictions bean.
        return restrictionsBean.isPremiumRestrictionsConfigured();
    }

    public void setPremiumRestrictionsConfigured(boolean premiumRestrictionsConfigured) {
        restrictionsBean.setPremiumRestrictionsConfigured(premiumRestrictionsConfigured);
    }

    public boolean isPremiumRestrictionsAllowFirmwareAutoUpdate() {
        return restrictionsBean.isPremiumRestrictionsAllowFirmwareAutoUpdate();
    }

    public void setPremiumRestrictionsAllowFirmwareAutoUpdate(boolean premiumRestrictionsAllowFirmwareAutoUpdate) {
        restrictionsBean.setPremiumRestrictionsAllowFirmwareAutoUpdate(premiumRestrictionsAllowFirmwareAutoUpdate);
    }

    public boolean isPremiumRestrictionsEnableODETrustedBootVerification() {
        return restrictionsBean.isPremiumRestrictionsEnableODETrustedBootVerification();
    }

    public void setPremiumRestrictionsEnableODETrustedBootVerification(boolean premiumRestrictionsEnableODETrustedBootVerification) {
        restrictionsBean.setPremiumRestrictionsEnableODETrustedBootVerification(premiumRestrictionsEnableODETrustedBootVerification);
    }

    public boolean isPremiumRestrictionsPreventAdminInstallation() {
        return restrictionsBean.isPremiumRestrictionsPreventAdminInstallation();
    }

    public void setPremiumRestrictionsPreventAdminInstallation(boolean premiumRestrictionsPreventAdminInstallation) {
        restrictionsBean.setPremiumRestrictionsPreventAdminInstallation(premiumRestrictionsPreventAdminInstallation);
    }

    public boolean isPremiumRestrictionsPreventAdminActivation() {
        return restrictionsBean.isPremiumRestrictionsPreventAdminActivation();
    }

    public void setPremiumRestrictionsPreventAdminActivation(boolean premiumRestrictionsPreventAdminActivation) {
        restrictionsBean.setPremiumRestrictionsPreventAdminActivation(premiumRestrictionsPreventAdminActivation);
    }

    public boolean isPremiumRestrictionsSetCCMode() {
        return restrictionsBean.isPremiumRestrictionsSetCCMode();
    }

    public void setPremiumRestrictionsSetCCMode(boolean premiumRestrictionsSetCCMode) {
        restrictionsBean.setPremiumRestrictionsSetCCMode(premiumRestrictionsSetCCMode);
    }

    public boolean isRestrictionsSetStorageEncryption() {
        return restrictionsBean.isRestrictionsSetStorageEncryption();
    }

    public void setRestrictionsSetStorageEncryption(boolean restrictionsSetStorageEncryption) {
        restrictionsBean.setRestrictionsSetStorageEncryption(restrictionsSetStorageEncryption);
    }

    /**
     * Set by uploadCertificate for client uploads and cleared by both dialog handlers.
     */
    public boolean isShowClientCertPasswordDialog() {
        return showClientCertPasswordDialog;
    }

    public void setShowClientCertPasswordDialog(boolean showClientCertPasswordDialog) {
        this.showClientCertPasswordDialog = showClientCertPasswordDialog;
    }

    public String getSelectedKnoxList() {
        return restrictionsBean.getSelectedKnoxList();
    }

    public void setSelectedKnoxList(String selectedKnoxList) {
        restrictionsBean.setSelectedKnoxList(selectedKnoxList);
    }

    // CHECKSTYLE:ON


    public List<SelectItem> getSelectableKnoxAppList() {
        return restrictionsBean.getSelectableKnoxAppList();
    }

    public void setSelectableKnoxAppList(List<SelectItem> selectableKnoxAppList) {
        restrictionsBean.setSelectableKnoxAppList(selectableKnoxAppList);
    }

    /**
     * Decided once in init by initializeContainerProfileHints; there is no setter.
     */
    public boolean isShowContainerProfileLicenseWarning() {
        return showContainerProfileLicenseWarning;
    }

    public boolean isShowContainerProfileLicenseMtaHint() {
        return showContainerProfileLicenseMtaHint;
    }

    /**
     * Set by the load and save handlers from the selected id; setting it here does not change the
     * selected id.
     */
    public AppReputation getAppProtectionAppReputation() {
        return appProtectionAppReputation;
    }

    public void setAppProtectionAppReputation(AppReputation appProtectionAppReputation) {
        this.appProtectionAppReputation = appProtectionAppReputation;
    }

    public AppReputation getAppControlAppReputation() {
        return appControlAppReputation;
    }

    public void setAppControlAppReputation(AppReputation appControlAppReputation) {
        this.appControlAppReputation = appControlAppReputation;
    }

    /**
     * Null when no group is chosen; onSaveAppProtection resolves it to a group on every save.
     */
    public Long getAppProtectionAppReputationSelected() {
        return appProtectionAppReputationSelected;
    }

    public void setAppProtectionAppReputationSelected(Long appProtectionAppReputationSelected) {
        this.appProtectionAppReputationSelected = appProtectionAppReputationSelected;
    }

    public Long getAppControlAppReputationSelected() {
        return appControlAppReputationSelected;
    }

    public void setAppControlAppReputationSelected(Long appControlAppReputationSelected) {
        this.appControlAppReputationSelected = appControlAppReputationSelected;
    }

    /**
     * The string the shared restrictions and app pages use to tell which variant they edit.
     */
    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public Long getRestrictionsKnoxWhiteOrBlackListAppReputationSelected() {
        return restrictionsBean.getRestrictionsKnoxWhiteOrBlackListAppReputationSelected();
    }

    public void setRestrictionsKnoxWhiteOrBlackListAppReputationSelected(Long restrictionsKnoxWhiteOrBlackListAppReputationSelected) {
        restrictionsBean.setRestrictionsKnoxWhiteOrBlackListAppReputationSelected(restrictionsKnoxWhiteOrBlackListAppReputationSelected);
    }

    public AppReputation getRestrictionsKnoxWhiteOrBlackListAppReputation() {
        return restrictionsBean.getRestrictionsKnoxWhiteOrBlackListAppReputation();
    }

    public void setRestrictionsKnoxWhiteOrBlackListAppReputation(AppReputation restrictionsKnoxWhiteOrBlackListAppReputation) {
        restrictionsBean.setRestrictionsKnoxWhiteOrBlackListAppReputation(restrictionsKnoxWhiteOrBlackListAppReputation);
    }

    /**
     * Set by onSave and cleared by the two dialog handlers.
     */
    public boolean isShowAutomaticProfileUpdateDialog() {
        return showAutomaticProfileUpdateDialog;
    }

    /**
     * Null until onSave finds a changed checksum for a profile that devices use.
     */
    public List<Long> getDevicesForProfileUpdate() {
        return devicesForProfileUpdate;
    }

    public boolean isRestrictionsAllowApplicationInstall() {
        return restrictionsBean.isRestrictionsAllowApplicationInstall();
    }

    public void setRestrictionsAllowApplicationInstall(boolean restrictionsAllowApplicationInstall) {
        restrictionsBean.setRestrictionsAllowApplicationInstall(restrictionsAllowApplicationInstall);
    }

    public boolean isRestrictionsAllowMircaCast() {
        return restrictionsBean.isRestrictionsAllowMircaCast();
    }

    public void setRestrictionsAllowMircaCast(boolean restrictionsAllowMircaCast) {
        restrictionsBean.setRestrictionsAllowMircaCast(restrictionsAllowMircaCast);
    }

    public boolean isRestrictionsAllowRemoveGoogleAccount() {
        return restrictionsBean.isRestrictionsAllowRemoveGoogleAccount();
    }

    public void setRestrictionsAllowRemoveGoogleAccount(boolean restrictionsAllowRemoveGoogleAccount) {
        restrictionsBean.setRestrictionsAllowRemoveGoogleAccount(restrictionsAllowRemoveGoogleAccount);
    }

    public boolean isRestrictionsAllowSafeMode() {
        return restrictionsBean.isRestrictionsAllowSafeMode();
    }

    public void setRestrictionsAllowSafeMode(boolean restrictionsAllowSafeMode) {
        restrictionsBean.setRestrictionsAllowSafeMode(restrictionsAllowSafeMode);
    }

    public boolean isRestrictionsAllowSendSms() {
        return restrictionsBean.isRestrictionsAllowSendSms();
    }

    public void setRestrictionsAllowSendSms(boolean restrictionsAllowSendSms) {
        restrictionsBean.setRestrictionsAllowSendSms(restrictionsAllowSendSms);
    }

    public boolean isRestrictionsAllowApplicationUninstall() {
        return restrictionsBean.isRestrictionsAllowApplicationUninstall();
    }

    public void setRestrictionsAllowApplicationUninstall(boolean restrictionsAllowApplicationUninstall) {
        restrictionsBean.setRestrictionsAllowApplicationUninstall(restrictionsAllowApplicationUninstall);
    }

    public boolean isRestrictionsAllowUnsignedApplications() {
        return restrictionsBean.isRestrictionsAllowUnsignedApplications();
    }

    public void setRestrictionsAllowUnsignedApplications(boolean restrictionsAllowUnsignedApplications) {
        restrictionsBean.setRestrictionsAllowUnsignedApplications(restrictionsAllowUnsignedApplications);
    }

    public boolean isRestrictionsForceEmergencyCallOnly() {
        return restrictionsBean.isRestrictionsForceEmergencyCallOnly();
    }

    public void setRestrictionsForceEmergencyCallOnly(boolean restrictionsForceEmergencyCallOnly) {
        restrictionsBean.setRestrictionsForceEmergencyCallOnly(restrictionsForceEmergencyCallOnly);
    }

    public boolean isRestrictionsForceUseGps() {
        return restrictionsBean.isRestrictionsForceUseGps();
    }

    public void setRestrictionsForceUseGps(boolean restrictionsForceUseGps) {
        restrictionsBean.setRestrictionsForceUseGps(restrictionsForceUseGps);
    }

    public boolean isRestrictionsForceUseMobile() {
        return restrictionsBean.isRestrictionsForceUseMobile();
    }

    public void setRestrictionsForceUseMobile(boolean restrictionsForceUseMobile) {
        restrictionsBean.setRestrictionsForceUseMobile(restrictionsForceUseMobile);
    }

    public boolean isRestrictionsForceManualSyncRoaming() {
        return restrictionsBean.isRestrictionsForceManualSyncRoaming();
    }

    public void setRestrictionsForceManualSyncRoaming(boolean restrictionsForceManualSyncRoaming) {
        restrictionsBean.setRestrictionsForceManualSyncRoaming(restrictionsForceManualSyncRoaming);
    }

    /**
     * The SCEP accessors below read and write this bean's own fields, which onSaveScep turns into
     * parameters.
     */
    public String getScepChallenge() {
        return scepChallenge;
    }

    public void setScepChallenge(String scepChallenge) {
        this.scepChallenge = scepChallenge;
    }

    public String getScepCertificateAlias() {
        return scepCertificateAlias;
    }

    public void setScepCertificateAlias(String scepCertificateAlias) {
        this.scepCertificateAlias = scepCertificateAlias;
    }

    public String getScepSubject() {
        return scepSubject;
    }

    public void setScepSubject(String scepSubject) {
        this.scepSubject = scepSubject;
    }

    public String getScepKeySize() {
        return scepKeySize;
    }

    public void setScepKeySize(String scepKeySize) {
        this.scepKeySize = scepKeySize;
    }

    public String getScepUrl() {
        return scepUrl;
    }

    public void setScepUrl(String scepUrl) {
        this.scepUrl = scepUrl;
    }

    public String getScepSubjectAltName() {
        return scepSubjectAltName;
    }

    public void setScepSubjectAltName(String scepSubjectAltName) {
        this.scepSubjectAltName = scepSubjectAltName;
    }

    public boolean isScepUseForKeyEncryption() {
        return scepUseForKeyEncryption;
    }

    public void setScepUseForKeyEncryption(boolean scepUseForKeyEncryption) {
        this.scepUseForKeyEncryption = scepUseForKeyEncryption;
    }

    public boolean isScepUseDigitalSignature() {
        return scepUseDigitalSignature;
    }

    public void setScepUseDigitalSignature(boolean scepUseDigitalSignature) {
        this.scepUseDigitalSignature = scepUseDigitalSignature;
    }

    public String getScepAlternativeSubjectType() {
        return scepAlternativeSubjectType;
    }

    /**
     * Does not update scepAlternativeSubjectTypeNone; onSelectScepAlternativeSubjectType does that
     * from the change event.
     */
    public void setScepAlternativeSubjectType(String scepAlternativeSubjectType) {
        this.scepAlternativeSubjectType = scepAlternativeSubjectType;
    }

    public List<SelectItem> getSelectableScepAlternativeSubjectType() {
        return selectableScepAlternativeSubjectType;
    }

    public void setSelectableScepAlternativeSubjectType(List<SelectItem> selectableScepAlternativeSubjectType) {
        this.selectableScepAlternativeSubjectType = selectableScepAlternativeSubjectType;
    }

    /**
     * No setter; the flag is always derived from the alternative subject type by the SCEP methods.
     */
    public boolean isScepAlternativeSubjectTypeNone() {
        return scepAlternativeSubjectTypeNone;
    }

    public String getScepSubjectAltNtUserName() {
        return scepSubjectAltNtUserName;
    }

    public void setScepSubjectAltNtUserName(String scepSubjectAltNtUserName) {
        this.scepSubjectAltNtUserName = scepSubjectAltNtUserName;
    }

    public String getScepCaCertificate() {
        return scepCaCertificate;
    }

    public void setScepCaCertificate(String scepCaCertificate) {
        this.scepCaCertificate = scepCaCertificate;
    }

    public boolean isRestrictionsAllowMultipleUsers() {
        return restrictionsBean.isRestrictionsAllowMultipleUsers();
    }

    public void setRestrictionsAllowMultipleUsers(boolean restrictionsAllowMultipleUsers) {
        restrictionsBean.setRestrictionsAllowMultipleUsers(restrictionsAllowMultipleUsers);
    }

    /**
     * The APN accessors below read and write this bean's own fields, which
     * initApnDataForTmpProfileSectionExtended copies into the section.
     */
    public String getApnName() {
        return apnName;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    public String getApnPort() {
        return apnPort;
    }

    public void setApnPort(String apnPort) {
        this.apnPort = apnPort;
    }

    public String getApnProxy() {
        return apnProxy;
    }

    public void setApnProxy(String apnProxy) {
        this.apnProxy = apnProxy;
    }

    public String getApnUserName() {
        return apnUserName;
    }

    public void setApnUserName(String apnUserName) {
        this.apnUserName = apnUserName;
    }

    public String getApnUserPassword() {
        return apnUserPassword;
    }

    public void setApnUserPassword(String apnUserPassword) {
        this.apnUserPassword = apnUserPassword;
    }

    public String getApnServer() {
        return apnServer;
    }

    public void setApnServer(String apnServer) {
        this.apnServer = apnServer;
    }

    public String getApnMmsc() {
        return apnMmsc;
    }

    public void setApnMmsc(String apnMmsc) {
        this.apnMmsc = apnMmsc;
    }

    public String getApnMmsPort() {
        return apnMmsPort;
    }

    public void setApnMmsPort(String apnMmsPort) {
        this.apnMmsPort = apnMmsPort;
    }

    public String getApnMmsProxy() {
        return apnMmsProxy;
    }

    public void setApnMmsProxy(String apnMmsProxy) {
        this.apnMmsProxy = apnMmsProxy;
    }

    public String getApnMcc() {
        return apnMcc;
    }

    public void setApnMcc(String apnMcc) {
        this.apnMcc = apnMcc;
    }

    public String getApnMnc() {
        return apnMnc;
    }

    public void setApnMnc(String apnMnc) {
        this.apnMnc = apnMnc;
    }

    public String getApnAuthenticationType() {
        return apnAuthenticationType;
    }

    public void setApnAuthenticationType(String apnAuthenticationType) {
        this.apnAuthenticationType = apnAuthenticationType;
    }

    public String getApnType() {
        return apnType;
    }

    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    public boolean isApnMakeDefault() {
        return apnMakeDefault;
    }

    public void setApnMakeDefault(boolean apnMakeDefault) {
        this.apnMakeDefault = apnMakeDefault;
    }

    public String getApnBearer() {
        return apnBearer;
    }

    public void setApnBearer(String apnBearer) {
        this.apnBearer = apnBearer;
    }

    public String getApnProtocol() {
        return apnProtocol;
    }

    public void setApnProtocol(String apnProtocol) {
        this.apnProtocol = apnProtocol;
    }

    public String getApnRoamingProtocol() {
        return apnRoamingProtocol;
    }

    public void setApnRoamingProtocol(String apnRoamingProtocol) {
        this.apnRoamingProtocol = apnRoamingProtocol;
    }

    /**
     * The APN option lists have getters only; initApnSelectables rebuilds them.
     */
    public List<SelectItem> getSelectableApnAuthenticationTypes() {
        return selectableApnAuthenticationTypes;
    }

    public List<SelectItem> getSelectableApnBearers() {
        return selectableApnBearers;
    }

    public List<SelectItem> getSelectableApnProtocols() {
        return selectableApnProtocols;
    }

    /**
     * The kiosk accessors below read and write this bean's own fields.
     */
    public boolean isKioskAllowHomeKey() {
        return kioskAllowHomeKey;
    }

    public void setKioskAllowHomeKey(boolean kioskAllowHomeKey) {
        this.kioskAllowHomeKey = kioskAllowHomeKey;
    }

    public boolean isKioskAllowMenuKey() {
        return kioskAllowMenuKey;
    }

    public void setKioskAllowMenuKey(boolean kioskAllowMenuKey) {
        this.kioskAllowMenuKey = kioskAllowMenuKey;
    }

    public boolean isKioskAllowBackKey() {
        return kioskAllowBackKey;
    }

    public void setKioskAllowBackKey(boolean kioskAllowBackKey) {
        this.kioskAllowBackKey = kioskAllowBackKey;
    }

    public boolean isKioskAllowPowerKey() {
        return kioskAllowPowerKey;
    }

    public void setKioskAllowPowerKey(boolean kioskAllowPowerKey) {
        this.kioskAllowPowerKey = kioskAllowPowerKey;
    }

    public boolean isKioskAllowVolumeUp() {
        return kioskAllowVolumeUp;
    }

    public void setKioskAllowVolumeUp(boolean kioskAllowVolumeUp) {
        this.kioskAllowVolumeUp = kioskAllowVolumeUp;
    }

    public boolean isKioskAllowVolumeDown() {
        return kioskAllowVolumeDown;
    }

    public void setKioskAllowVolumeDown(boolean kioskAllowVolumeDown) {
        this.kioskAllowVolumeDown = kioskAllowVolumeDown;
    }

    public boolean isKioskAllowVolumeMute() {
        return kioskAllowVolumeMute;
    }

    public void setKioskAllowVolumeMute(boolean kioskAllowVolumeMute) {
        this.kioskAllowVolumeMute = kioskAllowVolumeMute;
    }

    public boolean isKioskAllowMultipleWindow() {
        return kioskAllowMultipleWindow;
    }

    public void setKioskAllowMultipleWindow(boolean kioskAllowMultipleWindow) {
        this.kioskAllowMultipleWindow = kioskAllowMultipleWindow;
    }

    public boolean isKioskAllowTaskManager() {
        return kioskAllowTaskManager;
    }

    public void setKioskAllowTaskManager(boolean kioskAllowTaskManager) {
        this.kioskAllowTaskManager = kioskAllowTaskManager;
    }

    /**
     * Reports the field, which is the negation of the stored parameter.
     */
    public boolean isKioskHideNavigationBar() {
        return kioskHideNavigationBar;
    }

    public void setKioskHideNavigationBar(boolean kioskHideNavigationBar) {
        this.kioskHideNavigationBar = kioskHideNavigationBar;
    }

    public boolean isKioskAllowAirCommandMode() {
        return kioskAllowAirCommandMode;
    }

    public void setKioskAllowAirCommandMode(boolean kioskAllowAirCommandMode) {
        this.kioskAllowAirCommandMode = kioskAllowAirCommandMode;
    }

    public boolean isKioskAllowAirViewMode() {
        return kioskAllowAirViewMode;
    }

    public void setKioskAllowAirViewMode(boolean kioskAllowAirViewMode) {
        this.kioskAllowAirViewMode = kioskAllowAirViewMode;
    }

    /**
     * No setter; only init, onSaveKioskMode and onDeleteConfig change this flag.
     */
    public boolean isKioskModeConfigured() {
        return kioskModeConfigured;
    }

    public List<SelectItem> getSelectableKioskModeTypes() {
        return selectableKioskModeTypes;
    }

    public String getKioskModeType() {
        return kioskModeType;
    }

    public void setKioskModeType(String kioskModeType) {
        this.kioskModeType = kioskModeType;
    }

    /**
     * Null until initKioskModeSelectables first runs, and reused after that.
     */
    public List<SelectItem> getSelectableAppsAndroid() {
        return selectableAppsAndroid;
    }

    public String getKioskModeIdentifier() {
        return kioskModeIdentifier;
    }

    public void setKioskModeIdentifier(String kioskModeIdentifier) {
        this.kioskModeIdentifier = kioskModeIdentifier;
    }

    public SelectItem getSelectedApp() {
        return selectedApp;
    }

    public void setSelectedApp(SelectItem selectedApp) {
        this.selectedApp = selectedApp;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    /**
     * Like the navigation bar flag, this field is the negation of the stored parameter.
     */
    public boolean isKioskHideSystemUI() {
        return kioskHideSystemUI;
    }

    public void setKioskHideSystemUI(boolean kioskHideSystemUI) {
        this.kioskHideSystemUI = kioskHideSystemUI;
    }

    public boolean isRestrictionsDataSyncContainer() {
        return restrictionsBean.isRestrictionsDataSyncContainer();
    }

    public void setRestrictionsDataSyncContainer(boolean restrictionsDataSyncContainer) {
        restrictionsBean.setRestrictionsDataSyncContainer(restrictionsDataSyncContainer);
    }

    public boolean isRestrictionsFileMoveContainer() {
        return restrictionsBean.isRestrictionsFileMoveContainer();
    }

    public void setRestrictionsFileMoveContainer(boolean restrictionsFileMoveContainer) {
        restrictionsBean.setRestrictionsFileMoveContainer(restrictionsFileMoveContainer);
    }

    public boolean isRestrictionsCallerIDDisplay() {
        return restrictionsBean.isRestrictionsCallerIDDisplay();
    }

    public void setRestrictionsCallerIDDisplay(boolean restrictionsCallerIDDisplay) {
        restrictionsBean.setRestrictionsCallerIDDisplay(restrictionsCallerIDDisplay);
    }

    public boolean isRestrictionsClipboardShare() {
        return restrictionsBean.isRestrictionsClipboardShare();
    }

    public void setRestrictionsClipboardShare(boolean restrictionsClipboardShare) {
        restrictionsBean.setRestrictionsClipboardShare(restrictionsClipboardShare);
    }

    public boolean isRestrictionsWifiApSettingUserModification() {
        return restrictionsBean.isRestrictionsWifiApSettingUserModification();
    }

    public void setRestrictionsWifiApSettingUserModification(boolean restrictionsWifiApSettingUserModification) {
        restrictionsBean.setRestrictionsWifiApSettingUserModification(restrictionsWifiApSettingUserModification);
    }

    public boolean isRestrictionsSetExternalStorageEncryption() {
        return restrictionsBean.isRestrictionsSetExternalStorageEncryption();
    }

    public void setRestrictionsSetExternalStorageEncryption(boolean restrictionsSetExternalStorageEncryption) {
        restrictionsBean.setRestrictionsSetExternalStorageEncryption(restrictionsSetExternalStorageEncryption);
    }

    public boolean isRestrictionsAutoFillSetting() {
        return restrictionsBean.isRestrictionsAutoFillSetting();
    }

    public void setRestrictionsAutoFillSetting(boolean restrictionsAutoFillSetting) {
        restrictionsBean.setRestrictionsAutoFillSetting(restrictionsAutoFillSetting);
    }

    public boolean isRestrictionsCookiesSetting() {
        return restrictionsBean.isRestrictionsCookiesSetting();
    }

    public void setRestrictionsCookiesSetting(boolean restrictionsCookiesSetting) {
        restrictionsBean.setRestrictionsCookiesSetting(restrictionsCookiesSetting);
    }

    public boolean isRestrictionsJavaScriptSetting() {
        return restrictionsBean.isRestrictionsJavaScriptSetting();
    }

    public void setRestrictionsJavaScriptSetting(boolean restrictionsJavaScriptSetting) {
        restrictionsBean.setRestrictionsJavaScriptSetting(restrictionsJavaScriptSetting);
    }

    public boolean isRestrictionsPopupsSetting() {
        return restrictionsBean.isRestrictionsPopupsSetting();
    }

    public void setRestrictionsPopupsSetting(boolean restrictionsPopupsSetting) {
        restrictionsBean.setRestrictionsPopupsSetting(restrictionsPopupsSetting);
    }

    public boolean isRestrictionsDateTimeChangeEnabled() {
        return restrictionsBean.isRestrictionsDateTimeChangeEnabled();
    }

    public void setRestrictionsDateTimeChangeEnabled(boolean restrictionsDateTimeChangeEnabled) {
        restrictionsBean.setRestrictionsDateTimeChangeEnabled(restrictionsDateTimeChangeEnabled);
    }

    /**
     * Computed once in init from the loaded or new version.
     */
    public boolean isVersionEditable() {
        return versionEditable;
    }

    public boolean isAppProtectionAllowFingerprint() {
        return appProtectionAllowFingerprint;
    }

    public void setAppProtectionAllowFingerprint(boolean appProtectionAllowFingerprint) {
        this.appProtectionAllowFingerprint = appProtectionAllowFingerprint;
    }

    /**
     * True when init ran the create branch.
     */
    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public void setCreateNewParam(boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

    public String getWifiProxyHost() {
        return wifiBean.getWifiProxyHost();
    }

    public void setWifiProxyHost(String wifiProxyHost) {
        wifiBean.setWifiProxyHost(wifiProxyHost);
    }

    public String getWifiProxyPort() {
        return wifiBean.getWifiProxyPort();
    }

    public void setWifiProxyPort(String wifiProxyPort) {
        wifiBean.setWifiProxyPort(wifiProxyPort);
    }

    /**
     * Base64 text of the uploaded XML, not of any JSON.
     */
    public String getVpnCiscoVpnJson() {
        return vpnCiscoVpnJson;
    }

    public void setVpnCiscoVpnJson(String vpnCiscoVpnJson) {
        this.vpnCiscoVpnJson = vpnCiscoVpnJson;
    }

    public String getVpnCiscoNvmXml() {
        return vpnCiscoNvmXml;
    }

    public void setVpnCiscoNvmXml(String vpnCiscoNvmXml) {
        this.vpnCiscoNvmXml = vpnCiscoNvmXml;
    }

    public boolean isRestrictionsAllowPowerSavingMode() {
        return restrictionsBean.isRestrictionsAllowPowerSavingMode();
    }

    public void setRestrictionsAllowPowerSavingMode(boolean restrictionsAllowPowerSavingMode) {
        restrictionsBean.setRestrictionsAllowPowerSavingMode(restrictionsAllowPowerSavingMode);
    }

    public boolean isRestrictionsAllowUsbHostStorage() {
        return restrictionsBean.isRestrictionsAllowUsbHostStorage();
    }

    public void setRestrictionsAllowUsbHostStorage(boolean restrictionsAllowUsbHostStorage) {
        restrictionsBean.setRestrictionsAllowUsbHostStorage(restrictionsAllowUsbHostStorage);
    }

    public boolean isRestrictionsAllowBluetoothA2DP() {
        return restrictionsBean.isRestrictionsAllowBluetoothA2DP();
    }

    public void setRestrictionsAllowBluetoothA2DP(boolean restrictionsAllowBluetoothA2DP) {
        restrictionsBean.setRestrictionsAllowBluetoothA2DP(restrictionsAllowBluetoothA2DP);
    }

    public boolean isRestrictionsAllowBluetoothAVRCP() {
        return restrictionsBean.isRestrictionsAllowBluetoothAVRCP();
    }

    public void setRestrictionsAllowBluetoothAVRCP(boolean restrictionsAllowBluetoothAVRCP) {
        restrictionsBean.setRestrictionsAllowBluetoothAVRCP(restrictionsAllowBluetoothAVRCP);
    }

    public boolean isRestrictionsAllowBluetoothHFP() {
        return restrictionsBean.isRestrictionsAllowBluetoothHFP();
    }

    public void setRestrictionsAllowBluetoothHFP(boolean restrictionsAllowBluetoothHFP) {
        restrictionsBean.setRestrictionsAllowBluetoothHFP(restrictionsAllowBluetoothHFP);
    }

    public boolean isRestrictionsAllowBluetoothHSP() {
        return restrictionsBean.isRestrictionsAllowBluetoothHSP();
    }

    public void setRestrictionsAllowBluetoothHSP(boolean restrictionsAllowBluetoothHSP) {
        restrictionsBean.setRestrictionsAllowBluetoothHSP(restrictionsAllowBluetoothHSP);
    }

    public boolean isRestrictionsAllowBluetoothPBAP() {
        return restrictionsBean.isRestrictionsAllowBluetoothPBAP();
    }

    public void setRestrictionsAllowBluetoothPBAP(boolean restrictionsAllowBluetoothPBAP) {
        restrictionsBean.setRestrictionsAllowBluetoothPBAP(restrictionsAllowBluetoothPBAP);
    }

    public boolean isRestrictionsAllowBluetoothSPP() {
        return restrictionsBean.isRestrictionsAllowBluetoothSPP();
    }

    public void setRestrictionsAllowBluetoothSPP(boolean restrictionsAllowBluetoothSPP) {
        restrictionsBean.setRestrictionsAllowBluetoothSPP(restrictionsAllowBluetoothSPP);
    }

    public boolean isRestrictionsKnoxMultiFactorAuthentication() {
        return restrictionsBean.isRestrictionsKnoxMultiFactorAuthentication();
    }

    public void setRestrictionsKnoxMultiFactorAuthentication(boolean restrictionsKnoxMultiFactorAuthentication) {
        restrictionsBean.setRestrictionsKnoxMultiFactorAuthentication(restrictionsKnoxMultiFactorAuthentication);
    }

    /**
     * Set to "0" by initAppRuntimePermissionsDefault.
     */
    public String getPermissionsDefaultPermissionPolicy() {
        return permissionsDefaultPermissionPolicy;
    }

    public void setPermissionsDefaultPermissionPolicy(String permissionsDefaultPermissionPolicy) {
        this.permissionsDefaultPermissionPolicy = permissionsDefaultPermissionPolicy;
    }

    /**
     * Returns the live list that the permission handlers change.
     */
    public List<AppRuntimePermissions> getAppRuntimePermissions() {
        return appRuntimePermissions;
    }

    /**
     * Takes an ArrayList because the field is declared with that type.
     */
    public void setAppRuntimePermissions(ArrayList<AppRuntimePermissions> appRuntimePermissions) {
        this.appRuntimePermissions = appRuntimePermissions;
    }

    public boolean isAppRuntimePermissionsConfigured() {
        return appRuntimePermissionsConfigured;
    }

    public void setAppRuntimePermissionsConfigured(boolean appRuntimePermissionsConfigured) {
        this.appRuntimePermissionsConfigured = appRuntimePermissionsConfigured;
    }

    public Long getAppRuntimePermissionsSelected() {
        return appRuntimePermissionsSelected;
    }

    public void setAppRuntimePermissionsSelected(Long appRuntimePermissionsSelected) {
        this.appRuntimePermissionsSelected = appRuntimePermissionsSelected;
    }

    public boolean isAddNewAppRuntimePermission() {
        return addNewAppRuntimePermission;
    }

    public void setAddNewAppRuntimePermission(boolean addNewAppRuntimePermission) {
        this.addNewAppRuntimePermission = addNewAppRuntimePermission;
    }

    public boolean isShowPermissionDialog() {
        return showPermissionDialog;
    }

    public void setShowPermissionDialog(boolean showPermissionDialog) {
        this.showPermissionDialog = showPermissionDialog;
    }

    /**
     * While editing, this is the list entry itself, so changes through the bound inputs reach the
     * list.
     */
    public AppRuntimePermissions getTmpAppRuntimePermissions() {
        return tmpAppRuntimePermissions;
    }

    public void setTmpAppRuntimePermissions(AppRuntimePermissions tmpAppRuntimePermissions) {
        this.tmpAppRuntimePermissions = tmpAppRuntimePermissions;
    }

    public List<SelectItem> getSelectableDefaultPermissionPolicy() {
        return selectableDefaultPermissionPolicy;
    }

    public void setSelectableDefaultPermissionPolicy(List<SelectItem> selectableDefaultPermissionPolicy) {
        this.selectableDefaultPermissionPolicy = selectableDefaultPermissionPolicy;
    }

    public List<SelectItem> getSelectableDefaultAppPermissionState() {
        return selectableDefaultAppPermissionState;
    }

    public void setSelectableDefaultAppPermissionState(List<SelectItem> selectableDefaultAppPermissionState) {
        this.selectableDefaultAppPermissionState = selectableDefaultAppPermissionState;
    }

    /**
     * More password policy accessors forwarding to passwordBean.
     */
    public String getPasswordPolicyMinLowerCase() {
        return passwordBean.getPasswordPolicyMinLowerCase();
    }

    public void setPasswordPolicyMinLowerCase(String passwordPolicyMinLowerCase) {
        passwordBean.setPasswordPolicyMinLowerCase(passwordPolicyMinLowerCase);
    }

    public String getPasswordPolicyMinNonLetter() {
        return passwordBean.getPasswordPolicyMinNonLetter();
    }

    public void setPasswordPolicyMinNonLetter(String passwordPolicyMinNonLetter) {
        passwordBean.setPasswordPolicyMinNonLetter(passwordPolicyMinNonLetter);
    }

    public String getPasswordPolicyMinNumeric() {
        return passwordBean.getPasswordPolicyMinNumeric();
    }

    public void setPasswordPolicyMinNumeric(String passwordPolicyMinNumeric) {
        passwordBean.setPasswordPolicyMinNumeric(passwordPolicyMinNumeric);
    }

    public String getPasswordPolicyMinSymbol() {
        return passwordBean.getPasswordPolicyMinSymbol();
    }

    public void setPasswordPolicyMinSymbol(String passwordPolicyMinSymbol) {
        passwordBean.setPasswordPolicyMinSymbol(passwordPolicyMinSymbol);
    }

    public String getPasswordPolicyMinUpperCase() {
        return passwordBean.getPasswordPolicyMinUpperCase();
    }

    public void setPasswordPolicyMinUpperCase(String passwordPolicyMinUpperCase) {
        passwordBean.setPasswordPolicyMinUpperCase(passwordPolicyMinUpperCase);
    }

    public String getPasswordPolicyMinHistoryLength() {
        return passwordBean.getPasswordPolicyMinHistoryLength();
    }

    public void setPasswordPolicyMinHistoryLength(String passwordPolicyMinHistoryLength) {
        passwordBean.setPasswordPolicyMinHistoryLength(passwordPolicyMinHistoryLength);
    }

    public String getPasswordPolicyMaxFailedAttempts() {
        return passwordBean.getPasswordPolicyMaxFailedAttempts();
    }

    public void setPasswordPolicyMaxFailedAttempts(String passwordPolicyMaxFailedAttempts) {
        passwordBean.setPasswordPolicyMaxFailedAttempts(passwordPolicyMaxFailedAttempts);
    }

    public String getPasswordType() {
        return passwordBean.getPasswordType();
    }

    public void setPasswordType(String passwordType) {
        passwordBean.setPasswordType(passwordType);
    }

    public List<SelectItem> getSelectablePasswordType() {
        return passwordBean.getSelectablePasswordType();
    }

    public void setSelectablePasswordType(List<SelectItem> selectablePasswordType) {
        passwordBean.setSelectablePasswordType(selectablePasswordType);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLength() {
        return passwordBean.getSelectablePasswordPolicyMinLength();
    }

    public void setSelectablePasswordPolicyMinLength(List<SelectItem> selectablePasswordPolicyMinLength) {
        passwordBean.setSelectablePasswordPolicyMinLength(selectablePasswordPolicyMinLength);
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxInactivitiy() {
        return passwordBean.getSelectablePasswordPolicyMaxInactivitiy();
    }

    public void setSelectablePasswordPolicyMaxInactivitiy(List<SelectItem> selectablePasswordPolicyMaxInactivitiy) {
        passwordBean.setSelectablePasswordPolicyMaxInactivitiy(selectablePasswordPolicyMaxInactivitiy);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLetters() {
        return passwordBean.getSelectablePasswordPolicyMinLetters();
    }

    public void setSelectablePasswordPolicyMinLetters(List<SelectItem> selectablePasswordPolicyMinLetters) {
        passwordBean.setSelectablePasswordPolicyMinLetters(selectablePasswordPolicyMinLetters);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLowerCase() {
        return passwordBean.getSelectablePasswordPolicyMinLowerCase();
    }

    public void setSelectablePasswordPolicyMinLowerCase(List<SelectItem> selectablePasswordPolicyMinLowerCase) {
        passwordBean.setSelectablePasswordPolicyMinLowerCase(selectablePasswordPolicyMinLowerCase);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNonLetter() {
        return passwordBean.getSelectablePasswordPolicyMinNonLetter();
    }

    public void setSelectablePasswordPolicyMinNonLetter(List<SelectItem> selectablePasswordPolicyMinNonLetter) {
        passwordBean.setSelectablePasswordPolicyMinNonLetter(selectablePasswordPolicyMinNonLetter);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNumeric() {
        return passwordBean.getSelectablePasswordPolicyMinNumeric();
    }

    public void setSelectablePasswordPolicyMinNumeric(List<SelectItem> selectablePasswordPolicyMinNumeric) {
        passwordBean.setSelectablePasswordPolicyMinNumeric(selectablePasswordPolicyMinNumeric);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinSymbol() {
        return passwordBean.getSelectablePasswordPolicyMinSymbol();
    }

    public void setSelectablePasswordPolicyMinSymbol(List<SelectItem> selectablePasswordPolicyMinSymbol) {
        passwordBean.setSelectablePasswordPolicyMinSymbol(selectablePasswordPolicyMinSymbol);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinUpperCase() {
        return passwordBean.getSelectablePasswordPolicyMinUpperCase();
    }

    public void setSelectablePasswordPolicyMinUpperCase(List<SelectItem> selectablePasswordPolicyMinUpperCase) {
        passwordBean.setSelectablePasswordPolicyMinUpperCase(selectablePasswordPolicyMinUpperCase);
    }

    public List<SelectItem> getSelectablePasswordPolicyMinHistoryLength() {
        return passwordBean.getSelectablePasswordPolicyMinHistoryLength();
    }

    public void setSelectablePasswordPolicyMinHistoryLength(List<SelectItem> selectablePasswordPolicyMinHistoryLength) {
        passwordBean.setSelectablePasswordPolicyMinHistoryLength(selectablePasswordPolicyMinHistoryLength);
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxFailedAttempts() {
        return passwordBean.getSelectablePasswordPolicyMaxFailedAttempts();
    }

    public void setSelectablePasswordPolicyMaxFailedAttempts(List<SelectItem> selectablePasswordPolicyMaxFailedAttempts) {
        passwordBean.setSelectablePasswordPolicyMaxFailedAttempts(selectablePasswordPolicyMaxFailedAttempts);
    }

    public boolean isShowCodeLength() {
        return passwordBean.isShowCodeLength();
    }

    public void setShowCodeLength(boolean showCodeLength) {
        passwordBean.setShowCodeLength(showCodeLength);
    }

    public boolean isShowCodeComplex() {
        return passwordBean.isShowCodeComplex();
    }

    public void setShowCodeComplex(boolean showCodeComplex) {
        passwordBean.setShowCodeComplex(showCodeComplex);
    }

    /**
     * Set by init when a password section is read and by onDeleteConfig when one is removed.
     */
    public boolean isCodeConfigured() {
        return passwordBean.isCodeConfigured();
    }

    public void setCodeConfigured(boolean codeConfigured) {
        passwordBean.setCodeConfigured(codeConfigured);
    }

    public boolean isPasswordPolicyBiometricFingerPrint() {
        return passwordBean.isPasswordPolicyBiometricFingerPrint();
    }

    public void setPasswordPolicyBiometricFingerPrint(boolean passwordPolicyBiometricFingerPrint) {
        passwordBean.setPasswordPolicyBiometricFingerPrint(passwordPolicyBiometricFingerPrint);
    }

    public boolean isPasswordPolicyBiometricIris() {
        return passwordBean.isPasswordPolicyBiometricIris();
    }

    public void setPasswordPolicyBiometricIris(boolean passwordPolicyBiometricIris) {
        passwordBean.setPasswordPolicyBiometricIris(passwordPolicyBiometricIris);
    }

    public boolean isPasswordPolicyBiometricFace() {
        return passwordBean.isPasswordPolicyBiometricFace();
    }

    public void setPasswordPolicyBiometricFace(boolean passwordPolicyBiometricFace) {
        passwordBean.setPasswordPolicyBiometricFace(passwordPolicyBiometricFace);
    }

    /**
     * Reads the type field shared with the base class.
     */
    @Override
    public AndroidProfileType getAndroidProfileType() {
        return androidProfileType;
    }

    /**
     * Changing the type here does not reach the four helper beans; init gives them the type
     * separately.
     */
    @Override
    public void setAndroidProfileType(AndroidProfileType androidProfileType) {
        this.androidProfileType = androidProfileType;
    }

    /**
     * Forwards to the Wi-Fi bean; the value lives there, not in this class.
     */
    public boolean isEAPTLS() {
        return wifiBean.isEAPTLS();
    }

    /**
     * Returns the title cached by changeCurrentPage; null until the first page change.
     */
    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Filled by initScepSelectables with "1024" and "2048".
     */
    public List<SelectItem> getSelectableScepKeySize() {
        return selectableScepKeySize;
    }

    public void setSelectableScepKeySize(List<SelectItem> selectableScepKeySize) {
        this.selectableScepKeySize = selectableScepKeySize;
    }



}
