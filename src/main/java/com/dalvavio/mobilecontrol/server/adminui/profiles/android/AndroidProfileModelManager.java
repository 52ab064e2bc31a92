package com.dalvavio.mobilecontrol.server.adminui.profiles.android;
import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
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

/**
 * The bean lives as long as one JSF view, and view-scoped beans can be passivated with the view
 * state. That is why it implements Serializable, and every non-static, non-transient field added
 * here has to stay serializable too.
 */
@Named("androidProfileModelManager")
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements
        Serializable, HasScepRenewalBean, PageTitle {

	/**
	 * Keep this value fixed. Changing it stops stored view states of this bean from being
	 * deserialized.
	 */
	private static final long serialVersionUID = -1975629322925056876L;
    /**
     * Being static, the logger is not part of the serialized bean state.
     */
    private static final Logger LOGGER = Logger.getLogger( AndroidProfileModelManager.class );

    private static final String COULD_NOT_FIND = "could_not_find";

    /**
     * Generic binary MIME type, for use when no more specific type is available.
     */
    private static final String MIMETYPE_FALLBACK = "application/octet-stream";

    public static final String NO_CERT = " - - - ";

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    @Inject
    private AndroidProfileRestrictionsBean restrictionsBean;

    @Inject
    private AndroidProfilePasswordPolicyBean passwordBean;

    @Inject
    private AndroidProfileWifiBean wifiBean;

    @Inject
    private AndroidProfileEasBean easBean;

		private SMCProfile smcProfile;

		protected SmcProfileContainer smcProfileContainer;

		protected ProfileSectionExtended tmpProfileSectionExtended;

    /**
     * The type of profile section that should be displayed inside the web frontend.
     */
    private String sectionType;

    protected boolean appProtectionConfigured;

    protected Long appProtectionAppReputationSelected;

    protected AppReputation appProtectionAppReputation;

    protected String appProtectionPwdComplexity;

    protected List<SelectItem> selectableAppProtectionPwdComplexity;

    protected String appProtectionMaxGracePeriod;

    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;

    protected boolean appProtectionAllowFingerprint;

    protected boolean appControlConfigured;

    protected Long appControlAppReputationSelected;

    protected AppReputation appControlAppReputation;

    protected String appControlApp;

    protected List<SelectItem> selectableVpnTypes;

    protected List<SelectItem> selectableVpnCiscoCertTypes;

    protected String vpnType;

    protected String vpnName;

    protected String vpnHost;

    protected String vpnClientCert;

    protected String vpnCaCert;

    protected String vpnIpsecPsk;

    protected String vpnUserPassword;

    protected String vpnUsername;

    protected String vpnCiscoCertType;

    protected boolean showVpnCiscoType;

    protected boolean showVpnClientCert;

    protected boolean showVpnCaCert;

    protected boolean showVpnUserPassword;

    protected boolean showVpnUsername;

    protected boolean showVpnIpsecPsk;

    protected String vpnCiscoVpnJson;

    protected String vpnCiscoNvmXml;

    protected List<SelectItem> profileClientCertificates;

    protected List<SelectItem> profileRootCertificates;

    protected UploadedFile uploadedFile;

    protected String certificateName;

    protected String oldCertName;

    protected String certificatePassword;

    protected String tmpCertificatePassword;

    protected String certificateContent;

    protected boolean showClientCertPasswordDialog;

    protected byte[] uploadedKeyStoreBytes;

    protected boolean showContainerProfileLicenseWarning;
    protected boolean showContainerProfileLicenseMtaHint;

    /**
     * This attribute holds the old checksum in order to display a dialog where the user might
     * decide what to do or if the user clicks "cancel" to fall back to the old version.
     */
    protected String oldProfileChecksum;

    protected boolean showAutomaticProfileUpdateDialog;

    protected List<Long> devicesForProfileUpdate;

    ///////////// BEGIN surrounding SCEP

    protected String scepAlternativeSubjectType;

    protected List<SelectItem> selectableScepAlternativeSubjectType;

    protected boolean scepAlternativeSubjectTypeNone;

    protected String scepCaCertificate;

    protected String scepChallenge;

    protected String scepCertificateAlias;

    /**
     * The SubjectName
     *
     */
    protected String scepSubject;

    protected String scepKeySize;

    protected List<SelectItem> selectableScepKeySize;

    protected String scepUrl;

    protected String scepSubjectAltName;

    protected String scepSubjectAltNtUserName;

    /**
     * Whether the client certificate is used for key encryption.
     */
    protected boolean scepUseForKeyEncryption;

    /**
     * Whether the client certificate is used for digital signature.
     */
    protected boolean scepUseDigitalSignature;

    /**
     * Only 1, 4 and 5 are defined, so a key usage with neither signing nor encryption has no
     * constant here.
     */
    private final static String VALUE_KEYUSAGE_SIGN = "1";

    private final static String VALUE_KEYUSAGE_ENCRYPT = "4";

    /**
     * Key usage values are bit flags. Sign (1) OR encrypt (4) gives 5, so a certificate used for
     * both signature and encryption carries this combined value, not either single one.
     */
    private final static String VALUE_KEYUSAGE_ENCRYPTANDSIGN = "5";

    private final static String VALUE_KEYTYPE_RSA = "RSA";

    /**
     * These four strings are the allowed values for scepAlternativeSubjectType. "none" is the
     * value that means no alternative subject name is set.
     */
    public final static String SCEP_ALTERNATIVE_SUBJECT_NAME_NONE = "none";

    public final static String SCEP_ALTERNATIVE_SUBJECT_NAME_URI = "uri";

    public final static String SCEP_ALTERNATIVE_SUBJECT_NAME_DNS = "dns";

    public final static String SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822 = "rfc822";

    ///////////// END

    // BEGIN ApnBean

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
     * "-1" keeps "not set" apart from an explicit "0" (no authentication), so an untouched field
     * is not read as a choice of none.
     */
    private static final String VALUE_APN_AUTH_TYPE_NOT_SET = "-1";

    private static final String VALUE_APN_AUTH_TYPE_NONE = "0";

    private static final String VALUE_APN_AUTH_TYPE_PAP = "1";

    private static final String VALUE_APN_AUTH_TYPE_CHAP = "2";

    /**
     * 3 equals PAP (1) OR CHAP (2), matching the field comment's "PAP or CHAP" meaning.
     */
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
     * "0" leaves the bearer unspecified. Bearers are kept as numeric strings, so compare them as
     * strings, not numbers.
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

    private List<SelectItem> selectableApnProtocols;

    /**
     * APN protocols are compared as exact upper-case strings, so "IPV6" and "ipv6" are different
     * values.
     */
    private static final String VALUE_APN_IP = "IP";

    private static final String VALUE_APN_IPV6 = "IPV6";

    @SuppressWarnings( "unused")
    private static final String VALUE_APN_IPV4V6 = "IPV4V6";

    @SuppressWarnings( "unused")
    private static final String VALUE_APN_PPP = "PPP";

    // END ApnBean

    protected List<SelectItem> selectableAppsAndroid;

    protected SelectItem selectedApp;

    /**
     * The reference is final and created once per bean instance, so the map lasts for the view.
     * Its contents can still change, and a repeated identifier replaces the earlier name.
     */
    private final Map<String, String> mapIdentifierToName = new HashMap<>();


    protected List<SelectItem> selectableKioskModeTypes;

    protected String kioskModeType;

    protected String kioskModeIdentifier;

    protected boolean kioskModeConfigured;

    protected boolean kioskAllowHomeKey;

    protected boolean kioskAllowMenuKey;

    protected boolean kioskAllowBackKey;

    protected boolean kioskAllowPowerKey;

    protected boolean kioskAllowVolumeUp;

    protected boolean kioskAllowVolumeDown;

    protected boolean kioskAllowVolumeMute;

    protected boolean kioskAllowMultipleWindow;

    protected boolean kioskAllowTaskManager;

    protected boolean kioskHideNavigationBar;

    protected boolean kioskHideSystemUI;

    protected boolean kioskAllowAirCommandMode;

    protected boolean kioskAllowAirViewMode;

    protected boolean versionEditable;

    protected boolean createNewParam;

    protected boolean appRuntimePermissionsConfigured;

    private boolean showPermissionDialog;

    private boolean addNewAppRuntimePermission;

    private String permissionsDefaultPermissionPolicy;

    private ArrayList<AppRuntimePermissions> appRuntimePermissions;

    private Long appRuntimePermissionsSelected;

    protected AppRuntimePermissions tmpAppRuntimePermissions;

    private List<SelectItem> selectableDefaultPermissionPolicy;

    private List<SelectItem> selectableDefaultAppPermissionState;

    private Customer currentCustomer;

    private String pageTitle;



}
