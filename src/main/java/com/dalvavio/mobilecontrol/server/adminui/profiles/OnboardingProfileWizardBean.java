/*
 * Runs a view-scoped onboarding wizard that gathers a platform choice and a set of policy options,
 * then creates one configuration profile per chosen platform from those options. onStartWizard
 * loads the user and resets every form field. handleCustomFlow validates each forward move, and
 * getSkipableSteps hides the tabs of unticked policy areas. onFinishWizard saves the Android
 * management mode on the customer, calls the iOS, Android, Windows Phone, Windows desktop and
 * macOS handlers in that order, stores the platform ticks on the user and fires a completion
 * event. All handlers read the same form fields, and all builders of a platform add their section
 * to one shared config object before it is encrypted with a customer-specific key and saved.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.adminui.dashboard.OnboardingCompletionEvent;
import com.dalvavio.mobilecontrol.server.adminui.dashboard.OnboardingCompletionType;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileEasBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfilePasswordPolicyBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileRestrictionsBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileWifiBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.ios.IosProfileUtils;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.EasAccountPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.PasswordPolicyPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.RestrictionPayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads.WifiPayload;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.adminui.util.WizardControlBean;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.OnboardingStateJSON;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsEasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsRestrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile.WLANProfile;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.wlanprofile.WLANProfileHelper;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile.WindowsDesktopProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * View-scoped JSF bean, so its fields keep their values across the requests of one view and must
 * be serializable; the event field is transient for that reason. It overrides handleCustomFlow and
 * getSkipableSteps from WizardControlBean to add validation and tab skipping to the base wizard
 * navigation.
 */
@Named
@ViewScoped
public class OnboardingProfileWizardBean extends WizardControlBean implements Serializable {

    private static final long serialVersionUID = -5784097445366187885L;

    private static final Logger LOGGER = Logger.getLogger(OnboardingProfileWizardBean.class);

    /**
     * Host that onSelectEasOffice365Only puts into easHost when the Office 365 only box is ticked.
     */
    public static final String OFFICE365_ONLY_URL = "https://outlook.office365.com";

    /**
     * Display name of the Android password policy section built in handleAndroidPw.
     */
    private static final String ANDROID_PW_PAYLOAD_NAME = "SMC Password Policy";

    /**
     * Display name of the Android restrictions section built in handleAndroidRestrictions.
     */
    private static final String ANDROID_RESTRICTIONS_PAYLOAD_NAME = "SMC Restriction";

    /**
     * Preset into profileName on each wizard start. The same name is then used for the profile of
     * every selected platform, so hasNameConflict checks it once per platform.
     */
    private static final String DEFAULT_POLICY_NAME = "Default policy";
    /**
     * Tab ids compared with oldStep in handleCustomFlow and used to build the tab list in
     * getSkipableSteps. Their order there must match the order of the titles in wizardSteps.
     */
    public static final String STEP_PLATFORMS = "onboardingProfilePlatformTab";
    public static final String STEP_POLICIES = "onboardingProfilePoliciesTab";
    public static final String STEP_PW = "onboardingProfilePasswordTab";
    public static final String STEP_RESTRICTIONS = "onboardingProfileRestrictionsTab";
    public static final String STEP_WIFI = "onboardingProfileWifiTab";
    public static final String STEP_EAS = "onboardingProfileEmailTab";

    /**
     * Message keys passed to Utilities.addErrorToComponent as both summary and detail when a step
     * check fails.
     */
    public static final String MSG_NO_PLATFORM_SELECTED_ERROR = "onboarding_profile_wizard_platform_tab_no_platform_selected_error";

    public static final String MSG_PLATFORM_NAME_FOR_POLICIES_DUPLICATED_ERROR = "onboarding_profile_wizard_policies_tab_name_for_platform_duplicated_error";
    public static final String MSG_NO_POLICY_SELECTED_ERROR = "onboarding_profile_wizard_policies_tab_no_policy_selected_error";

    /**
     * Used both by the Wi-Fi step check and by the repeated check in onFinishWizard. One key
     * covers a port that is not all digits, the other a digit string outside 0 to 65535.
     */
    public static final String MSG_WIFI_PORT_MUST_BE_NUMBER_ERROR = "onboarding_profile_wizard_wifi_error_port_not_number";
    public static final String MSG_WIFI_PORT_OUT_OF_RANGE_ERROR = "onboarding_profile_wizard_wifi_error_port_out_of_range";

    /**
     * The policy text goes to macOS, Windows Phone and Windows desktop profiles, the profile text
     * to iOS and Android profiles.
     */
    public static final String MSG_POLICY_DESCRIPTION = "onboarding_profile_wizard_policy_description";
    public static final String MSG_PROFILE_DESCRIPTION = "onboarding_profile_wizard_profile_description";

    /**
     * Generic error key, shown for database failures and for any unexpected exception during
     * finish.
     */
    public static final String MSG_ERROR = "error_occurred";

    /**
     * Duplicate-name message key handed to ProfileCreationException for Android profiles, shown
     * when the cause is a NonUniqueException.
     */
    public static final String MSG_ANDROID_PROFILE_EXISTS = "config_android_profile_name_alreadyExists";

    /**
     * Standard JSF required-field key, reused for the proxy host when a port was typed without a
     * host.
     */
    public static final String MSG_VALUE_REQUIRED = "javax.faces.component.UIInput.REQUIRED";

    /**
     * Client ids inside the dashboardForm form where step errors are attached. They must match the
     * component ids in the view, or the messages are not shown next to the fields.
     */
    public static final String ID_PLATFORM_ERROR = "dashboardForm:platformStepError";
    public static final String ID_POLICY_NAME = "dashboardForm:profileName";
    public static final String ID_POLICY_ERROR = "dashboardForm:policyStepError";
    public static final String ID_PROXY_PORT_ERROR = "dashboardForm:wifiPort";
    public static final String ID_PROXY_HOST_ERROR = "dashboardForm:wifiHost";

    /**
     * These keys are both the labels of the strength list and the values compared against
     * pwStrengthSelected. isPasswordPin and getMinPasswordLength derive PIN type and length from
     * them, for example the 8 digit password key gives length 8 and no PIN.
     */
    public static final String MSG_6_DIGIT_PIN = "onboarding_profile_wizard_password_strength_item_6_digit_pin";
    public static final String MSG_8_DIGIT_PIN = "onboarding_profile_wizard_password_strength_item_8_digit_pin";
    public static final String MSG_10_DIGIT_PIN = "onboarding_profile_wizard_password_strength_item_10_digit_pin";
    public static final String MSG_6_DIGIT_PW = "onboarding_profile_wizard_password_strength_item_6_digit_password";
    public static final String MSG_8_DIGIT_PW = "onboarding_profile_wizard_password_strength_item_8_digit_password";

    /**
     * Lock-period keys offered in the lock list. Each key is mapped to seconds in
     * PASSWORD_LOCK_PERIOD_MAPPING.
     */
    public static final String MSG_1_MINUTE = "onboarding_profile_wizard_password_lock_period_1_minute";
    public static final String MSG_5_MINUTES = "onboarding_profile_wizard_password_lock_period_5_minutes";
    public static final String MSG_15_MINUTES = "onboarding_profile_wizard_password_lock_period_15_minutes";
    public static final String MSG_1_HOUR = "onboarding_profile_wizard_password_lock_period_1_hour";

    /**
     * Maps a lock-period key to seconds as text. Android writes the text unchanged, for example
     * "300" for five minutes. The other platforms divide by 60, so "900" becomes 15 minutes. No
     * entry exists for any other key.
     */
    private static final Map<String, String> PASSWORD_LOCK_PERIOD_MAPPING = new HashMap<>();

    static {
        PASSWORD_LOCK_PERIOD_MAPPING.put(MSG_1_MINUTE, "60");
        PASSWORD_LOCK_PERIOD_MAPPING.put(MSG_5_MINUTES, "300");
        PASSWORD_LOCK_PERIOD_MAPPING.put(MSG_15_MINUTES, "900");
        PASSWORD_LOCK_PERIOD_MAPPING.put(MSG_1_HOUR, "3600");
    }

    /**
     * Values written to the Android "complexity" parameter. handleWinCommonPw uses the same 1 for
     * PIN and 0 for alphanumeric as integers for Windows.
     */
    public static final String PW_TYPE_PIN = "1";
    public static final String PW_TYPE_ALPHANUMERIC = "0";

    /**
     * Localized suffix keys. In "both" mode they are appended after a space to profileName, so the
     * two Android profiles get distinct names. hasNameConflict checks these suffixed names too.
     */
    public static final String ANDROID_MANAGEMENT_DEVICE_SUFFIX = "config_android_managementMode_device_suffix";
    public static final String ANDROID_MANAGEMENT_ENTERPRISE_SUFFIX = "config_android_managementMode_enterprise_suffix";

    /**
     * Wraps any failure while preparing or saving a profile and its task bundle. It carries the
     * platform-specific duplicate-name key, the profile name and a platform label, so
     * onFinishWizard can choose between a duplicate-name message and the generic error.
     */
    public static class ProfileCreationException extends Exception {

        private static final long serialVersionUID = 6738818719732827308L;

        private final String nonUniqueMsg;
        private final String profileName;
        private final String type;

        /**
         * message and cause go to Exception; nonUniqueMsg is a message key, not text, and type is
         * only used in the log line.
         */
        public ProfileCreationException(final String message, final Throwable cause, final String nonUniqueMsg, final String profileName, final String type) {
            super(message, cause);
            this.nonUniqueMsg = nonUniqueMsg;
            this.profileName = profileName;
            this.type = type;
        }

        public String getNonUniqueMsg() {
            return nonUniqueMsg;
        }

        public String getProfileName() {
            return profileName;
        }

        public String getType() {
            return type;
        }
    }

    @Inject
    private SessionInformation sessionInformation;

    /**
     * Source of the customer-specific key that every platform handler generates just before
     * encrypting and saving a profile.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    protected UserBean userBean;

    @Inject
    private MdmUserService mdmUserService;

    @Inject
    private AndroidProfileService androidProfileService;

    @Inject
    private IosProfileService iosProfileService;

    @Inject
    private WinPhoneProfileService winPhoneProfileService;

    @Inject
    private WindowsDesktopProfileService windowsDesktopProfileService;

    @Inject
    private MacOsPolicyService macOsPolicyService;

    @Inject
    private TaskBundleService taskBundleService;

    /**
     * Transient because the view-scoped bean is serialized; completion events are fired through it
     * by fireWizardDoneEvent.
     */
    @Inject
    private transient Event<OnboardingCompletionEvent> onboardingCompletionEvent;

    /**
     * The four Android helper beans fill their section types with default parameters before the
     * wizard overwrites selected ones. init sets all four to DEVICE_CONFIGURATION.
     */
    @Inject
    private AndroidProfileRestrictionsBean androidRestrictionsBean;

    @Inject
    private AndroidProfilePasswordPolicyBean passwordBean;

    @Inject
    private AndroidProfileWifiBean wifiBean;

    @Inject
    private AndroidProfileEasBean easBean;

    /**
     * Used to run client-side scripts: clearing error styling, resetting the wizard widget, hiding
     * the dialog and showing the success dialog.
     */
    @Inject
    PrimeFaces primeFaces;

    @Inject
    private CustomerService customerService;

    @Inject
    protected FacesContextService facesContextService;

    /**
     * Filled by loadUser and replaced by the saved instance in setUserProperties.
     * getOnboardingState and the restore branch of onStartWizard read its properties, so loadUser
     * must run first.
     */
    MdmUser user;
    /**
     * Loaded with its properties in init and replaced by the saved instance in
     * handleAndroidManagementMode. It stays null if loading fails.
     */
    private Customer customer;
    /**
     * Bound to the name field. The same name is used for every platform's profile and for the
     * install task bundles built from them.
     */
    private String profileName;

    /**
     * Platform ticks. onStartWizard either preselects them or restores them from user properties;
     * setUserProperties writes them back after a successful finish. Chrome creates no profile
     * here.
     */
    private boolean platformIosSelected;
    private boolean platformAndroidSelected;
    private boolean platformChromeSelected;
    private boolean platformWinMobileSelected;
    private boolean platformWinDesktopSelected;
    private boolean platformMacOsSelected;

    /**
     * Policy-area ticks. They choose which tabs getSkipableSteps shows and which section builders
     * each platform handler runs; every builder returns at once when its tick is false.
     */
    private boolean policyPasswordSelected;
    private boolean policyRestrictionsSelected;
    private boolean policyWifiSelected;
    private boolean policyEasSelected;

    /**
     * Hold message keys, not display text. onStartWizard sets both to the empty string, which
     * matches no key.
     */
    private String pwStrengthSelected;
    private List<SelectItem> pwStrengthSelectItems;
    private String pwLockPeriodSelected;
    private List<SelectItem> pwLockPeriodSelectItems;

    /**
     * Not every platform uses every tick. Camera reaches all five platforms; voice assistant
     * reaches all but macOS; app installation and screen capture reach iOS, Windows Phone and
     * Android; encryption reaches Windows Phone and Android; company data separation reaches only
     * iOS.
     */
    private boolean restrictionDisableCameraSelected;
    private boolean restrictionEncryptDeviceSelected;
    private boolean restrictionDisableVoiceAssistantSelected;
    private boolean restrictionDisableAppInstallationSelected;
    private boolean restrictionDisableScreenCaptureSelected;
    private boolean restrictionCompanyDataSeperationSelected;

    /**
     * Combined by handleAndroidManagementMode into the customer property "device", "enterprise" or
     * "both". init ticks enterprise, and onStartWizard does not reset either box.
     */
    private boolean androidManagementModeDevice;
    private boolean androidManagementModeEnterprise;

    /**
     * Raw form text. The port stays a string until the checks in handleCustomFlow and
     * onFinishWizard pass, and it is only converted where a proxy is built.
     */
    private String wifiSsid;
    private String wifiPw;
    private String wifiHost;
    private String wifiPort;

    /**
     * Shared by all four account builders. easUser and easEmailAdress start as literal tokens that
     * are written unchanged into each platform's account.
     */
    private String easAccountName;
    private String easHost;
    private boolean easOffice365Only;
    private String easDomain;
    private String easUser;
    private String easEmailAdress;

    /**
     * Only getter and onConfirmSuccessScreen touch it besides onStartWizard and onFinishWizard,
     * which set it false and true.
     */
    private boolean successScreenVisible;

    /**
     * Localized tab titles in the same order as the tabs built in getSkipableSteps.
     */
    protected List<String> wizardSteps;

    /**
     * Runs once per view, unlike onStartWizard, which runs on every opening. It builds the two
     * select lists from the message keys, fixes the helper beans to the device configuration type,
     * loads the customer and localizes the six tab titles.
     */
    @Override
    @PostConstruct
    public void init() {
        pwStrengthSelectItems = Utilities.generateLocalizedSelectItems(MSG_6_DIGIT_PIN,
                                                                       MSG_8_DIGIT_PIN,
                                                                       MSG_10_DIGIT_PIN,
                                                                       MSG_6_DIGIT_PW,
                                                                       MSG_8_DIGIT_PW);

        pwLockPeriodSelectItems = Utilities.generateLocalizedSelectItems(MSG_1_MINUTE,
                                                                         MSG_5_MINUTES,
                                                                         MSG_15_MINUTES,
                                                                         MSG_1_HOUR);

        // Set once here. handleCreateAndroidProfile does not change it, even when it creates an
        // ANDROID_FOR_WORK_CONFIGURATION profile.
        passwordBean.setAndroidProfileType(AndroidProfileType.DEVICE_CONFIGURATION);
        androidRestrictionsBean.setAndroidProfileType(AndroidProfileType.DEVICE_CONFIGURATION);
        wifiBean.setAndroidProfileType(AndroidProfileType.DEVICE_CONFIGURATION);
        easBean.setAndroidProfileType(AndroidProfileType.DEVICE_CONFIGURATION);
        // The customer is fetched with its properties collection, because
        // handleAndroidManagementMode and the availability checks read customer properties. A
        // failure is only logged, so the wizard still opens.
        try {
            customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
        } catch (Exception e) {
            LOGGER.error("could load customer with id " + sessionInformation.getCurrentCustomerId(), e);
        }

        // Enterprise is the initial management mode; with device unticked,
        // handleAndroidManagementMode stores "enterprise".
        androidManagementModeEnterprise = true;
        showWizardNext = true;
        // Six titles, one per tab in getSkipableSteps, kept in the same order.
        wizardSteps = Arrays.asList(facesContextService.getLocalizedMessage("onboarding_profile_wizard_platform_tab_title"),
                                    facesContextService.getLocalizedMessage("onboarding_profile_wizard_policies_tab_title"),
                                    facesContextService.getLocalizedMessage("onboarding_profile_wizard_password_tab_title"),
                                    facesContextService.getLocalizedMessage("onboarding_profile_wizard_restrictions_tab_title"),
                                    facesContextService.getLocalizedMessage("onboarding_profile_wizard_wifi_tab_title"),
                                    facesContextService.getLocalizedMessage("onboarding_profile_wizard_email_tab_title"));
    }

    /**
     * MTA accounts are fetched through a separate service call. The properties collection is
     * fetched in both cases, because onboarding state and platform ticks are read from user
     * properties after this call.
     */
    void loadUser() {
        Object[] collectionsToFetch = {MdmUser_.mdmUserProperties};
        if (sessionInformation.isMtaAccount()) {
            user = mdmUserService.getMtaUser(sessionInformation.getLoggedInUserId(), collectionsToFetch);
        } else {
            user = mdmUserService.get(sessionInformation.getLoggedInUserId(), collectionsToFetch);
        }
    }

    /**
     * Resets the whole wizard on every opening, so values from an earlier run in the same view are
     * discarded. The one exception is the Android management mode ticks, which keep their values.
     */
    public void onStartWizard() {
        loadUser();
        profileName = DEFAULT_POLICY_NAME;
        wizardVisible = true;

        // With an onboarding state whose profile wizard is not yet completed, Android and iOS are
        // preselected when the user may create them and the platform is active. Otherwise,
        // including when no state is stored at all, the ticks saved by setUserProperties are
        // restored; a missing property parses to false.
        OnboardingStateJSON onboardingStateJSON = getOnboardingState();
        if (onboardingStateJSON != null && !onboardingStateJSON.isCompletedProfileWizard()) {
            // The first call checks the right with the UI flag true; isPlatformAndroidAvailable
            // repeats the right check with false and adds the customer platform check.
            platformAndroidSelected = hasAndroidProfileCreateRight(true) &&
                                      isPlatformAndroidAvailable(false);

            platformIosSelected = hasIosProfileCreateRight(true) &&
                                  isPlatformIosAvailable(false);

            platformWinMobileSelected = false;
            platformWinDesktopSelected = false;
            platformMacOsSelected = false;
            platformChromeSelected = false;
        } else {
            platformIosSelected = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_ios"));
            platformAndroidSelected = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_android"));
            platformWinMobileSelected = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_winphone"));
            platformWinDesktopSelected = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_windesktop"));
            platformMacOsSelected = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_macos"));
            platformChromeSelected = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_chrome"));
        }

        // Password and restrictions start ticked, so their tabs are shown by default, while the
        // Wi-Fi and email tabs are skipped until ticked.
        policyPasswordSelected = true;
        policyRestrictionsSelected = true;
        policyWifiSelected = false;
        policyEasSelected = false;

        // Empty values match no strength or lock key. An empty strength means no PIN and a minimum
        // length of "0".
        pwStrengthSelected = "";
        pwLockPeriodSelected = "";

        // Default restriction ticks: camera disabled and company data separated; every other
        // restriction starts off.
        restrictionDisableCameraSelected = true;
        restrictionEncryptDeviceSelected = false;
        restrictionDisableVoiceAssistantSelected = false;
        restrictionDisableAppInstallationSelected = false;
        restrictionDisableScreenCaptureSelected = false;
        restrictionCompanyDataSeperationSelected = true;

        wifiSsid = "";
        wifiPw = "";
        wifiHost = "";
        wifiPort = "";

        // Suggested account name, a localized text filled with the current customer's display
        // name.
        easAccountName = Utilities.getLocalizedMessage("onboarding_profile_wizard_email_label_account_name_watermark", sessionInformation.getCurrentCustomerDisplayName());
        easHost = "";
        easOffice365Only = false;
        easDomain = "";
        easUser = "%_USERNAME_%";
        easEmailAdress = "%_EMAILADDRESS_%";

        // On the first tab only Next is offered; Back and Finish are hidden.
        showWizardNext = true;
        showWizardBack = false;
        showWizardFinish = false;
        successScreenVisible = false;
    }

    /**
     * Returns null when the user has no "onboarding_state" property; otherwise it parses the
     * stored JSON. Callers must have loaded user first.
     */
    OnboardingStateJSON getOnboardingState() {
        OnboardingStateJSON onboardingStateJSON = null;
        String onboardingState = user.getPropertyValue("onboarding_state");
        if (onboardingState != null) {
            onboardingStateJSON = JSONTools.fromJson(onboardingState, OnboardingStateJSON.class);
        }
        return onboardingStateJSON;
    }

    /**
     * Only hides the wizard; the form values stay until the next onStartWizard.
     */
    public void onCloseWizard() {
        wizardVisible = false;
    }

    public void onConfirmSuccessScreen() {
        successScreenVisible = false;
    }

    /**
     * Called by the base wizard on a step change. Checks run only on forward moves, so going back
     * never fails. A failing check attaches a message to a component and returns oldStep; when all
     * checks pass, error styling is cleared and null is returned.
     */
    @Override
    protected String handleCustomFlow(String oldStep, String newStep, boolean moveForward) {

        // Chrome is not part of isNoPlatformSelected, so Chrome alone counts as no platform. In
        // that case the wizard finishes at once, which saves the management mode, the user ticks
        // and the completion event without creating any profile, and then hides the dialog.
        if (STEP_PLATFORMS.equals(oldStep) && moveForward) {
            if (isNoPlatformSelected()) {
                if (isPlatformChromeSelected()) {
                    onFinishWizard();
                    primeFaces.executeScript("$(':input').removeClass('ui-state-error');");
                    primeFaces.executeScript("PF('onboardingProfileWizardDialogVar').hide();");
                    return null;
                } else {
                    Utilities.addErrorToComponent(ID_PLATFORM_ERROR, MSG_NO_PLATFORM_SELECTED_ERROR, MSG_NO_PLATFORM_SELECTED_ERROR, FacesMessage.SEVERITY_ERROR);
                    return oldStep;
                }
            }
        }

        // The name check runs before the policy check, so a duplicate name is reported even when
        // no policy area is ticked.
        if (STEP_POLICIES.equals(oldStep) && moveForward) {
            if (hasNameConflict()) {
                Utilities.addErrorToComponent(ID_POLICY_NAME, MSG_PLATFORM_NAME_FOR_POLICIES_DUPLICATED_ERROR, MSG_PLATFORM_NAME_FOR_POLICIES_DUPLICATED_ERROR, FacesMessage.SEVERITY_ERROR);
                return oldStep;
            } else if (isNoPolicySelected()) {
                Utilities.addErrorToComponent(ID_POLICY_ERROR, MSG_NO_POLICY_SELECTED_ERROR, MSG_NO_POLICY_SELECTED_ERROR, FacesMessage.SEVERITY_ERROR);
                return oldStep;
            }
        }

        // Checks in order: digits only, then 0 to 65535, then a host when a port is set. For
        // example "80a" fails the first check, "70000" the second, and "8080" with an empty host
        // the third. An empty port passes all three and no proxy is set.
        if (STEP_WIFI.equals(oldStep) && moveForward) {
            if (!isWifiProxyPortValid()) {
                Utilities.addErrorToComponent(ID_PROXY_PORT_ERROR, MSG_WIFI_PORT_MUST_BE_NUMBER_ERROR, MSG_WIFI_PORT_MUST_BE_NUMBER_ERROR, FacesMessage.SEVERITY_ERROR);
                return oldStep;
            } else if (StringUtils.isNotEmpty(wifiPort) && !isWifiProxyPortInRange()) {
                Utilities.addErrorToComponent(ID_PROXY_PORT_ERROR, MSG_WIFI_PORT_OUT_OF_RANGE_ERROR, MSG_WIFI_PORT_OUT_OF_RANGE_ERROR, FacesMessage.SEVERITY_ERROR);
                return oldStep;
            } else if (StringUtils.isNotEmpty(wifiPort) && StringUtils.isEmpty(wifiHost)) {
                Utilities.addErrorToComponent(ID_PROXY_HOST_ERROR, MSG_VALUE_REQUIRED, MSG_VALUE_REQUIRED, FacesMessage.SEVERITY_ERROR);
                return oldStep;
            }
        }

        // Removes error highlighting from every input on the page once the step is accepted.
        primeFaces.executeScript("$(':input').removeClass('ui-state-error');");
        return null;
    }

    /**
     * Reports a clash when a selected platform already has a policy, or an install task bundle for
     * that platform, with the wizard's name. Windows Phone is checked against policies only,
     * matching handleWinPhoneProfile, which creates no task bundle. Each match returns true at
     * once.
     */
    boolean hasNameConflict() {
        if (platformIosSelected &&
                (iosProfileService.existsPolicyWithSameName(profileName) ||
                        taskBundleService.existsTaskBundleWithSameNameAndPlatform(profileName, OsPlatform.ios))) {
            return true;
        } else if (platformAndroidSelected &&
                    (androidProfileService.existsPolicyWithSameName(profileName) ||
                        taskBundleService.existsTaskBundleWithSameNameAndPlatform(profileName, OsPlatform.android))) {
            return true;
        }
        // With both Android modes ticked, the suffixed names used by handleCreateAndroidProfile
        // are checked as well, for example "Default policy" plus a space plus the localized device
        // suffix. The plain name was already checked above.
        if (platformAndroidSelected &&
                isAndroidManagementModeBoth()) {
            boolean policyWithSameNameExistsDevice = androidProfileService.existsPolicyWithSameName(profileName + " " + Utilities.getLocalizedMessage(ANDROID_MANAGEMENT_DEVICE_SUFFIX));
            boolean taskBundleWithSameNameDevice = taskBundleService.existsTaskBundleWithSameNameAndPlatform(profileName + " " + Utilities.getLocalizedMessage(ANDROID_MANAGEMENT_DEVICE_SUFFIX), OsPlatform.android);
            boolean policyWithSameNameExistsEnterprise = androidProfileService.existsPolicyWithSameName(profileName + " " + Utilities.getLocalizedMessage(ANDROID_MANAGEMENT_ENTERPRISE_SUFFIX));
            boolean taskBundleWithSameNameEnterprise = taskBundleService.existsTaskBundleWithSameNameAndPlatform(profileName + " " + Utilities.getLocalizedMessage(ANDROID_MANAGEMENT_ENTERPRISE_SUFFIX), OsPlatform.android);

            if (policyWithSameNameExistsDevice || policyWithSameNameExistsEnterprise ||
                    taskBundleWithSameNameDevice || taskBundleWithSameNameEnterprise) {
                return true;
            }
        }
        if (platformWinMobileSelected &&
                winPhoneProfileService.existsPolicyWithSameName(profileName)) {
            return true;
        } else if (platformWinDesktopSelected &&
                (windowsDesktopProfileService.existsPolicyWithSameName(profileName) ||
                        taskBundleService.existsTaskBundleWithSameNameAndPlatform(profileName, OsPlatform.windowsdesktop))) {
            return true;
        } else if (platformMacOsSelected &&
                (macOsPolicyService.existsPolicyWithSameName(profileName) ||
                        taskBundleService.existsTaskBundleWithSameNameAndPlatform(profileName, OsPlatform.macos))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The platform and policy tabs are always present. Each later tab is shown only when its
     * policy tick is set, so with just password ticked the order is platforms, policies, password.
     * The list order defines the step order.
     */
    @Override
    protected List<AbstractTab> getSkipableSteps() {
        List<AbstractTab> tabList = new ArrayList<>();
        tabList.add(new StaticTab(STEP_PLATFORMS));
        tabList.add(new StaticTab(STEP_POLICIES));
        tabList.add(new SkipableTab(STEP_PW, policyPasswordSelected));
        tabList.add(new SkipableTab(STEP_RESTRICTIONS, policyRestrictionsSelected));
        tabList.add(new SkipableTab(STEP_WIFI, policyWifiSelected));
        tabList.add(new SkipableTab(STEP_EAS, policyEasSelected));
        return tabList;
    }

    /**
     * Ticking fills the Office 365 host and unticking empties the host field, so a host typed
     * before ticking is lost.
     */
    public void onSelectEasOffice365Only() {
        if (easOffice365Only) {
            easHost = OFFICE365_ONLY_URL;
        } else {
            easHost = "";
        }
    }

    /**
     * Repeats the Wi-Fi checks of handleCustomFlow so that a finish without a forward move off the
     * Wi-Fi tab is validated too. A failure keeps the wizard visible and creates nothing.
     */
    public void onFinishWizard() {
        if (policyWifiSelected){
            if (!isWifiProxyPortValid()) {
                Utilities.addErrorToComponent(ID_PROXY_PORT_ERROR, MSG_WIFI_PORT_MUST_BE_NUMBER_ERROR, MSG_WIFI_PORT_MUST_BE_NUMBER_ERROR, FacesMessage.SEVERITY_ERROR);
                wizardVisible = true;
                return;
            } else if (StringUtils.isNotEmpty(wifiPort) && !isWifiProxyPortInRange()) {
                Utilities.addErrorToComponent(ID_PROXY_PORT_ERROR, MSG_WIFI_PORT_OUT_OF_RANGE_ERROR, MSG_WIFI_PORT_OUT_OF_RANGE_ERROR, FacesMessage.SEVERITY_ERROR);
                wizardVisible = true;
                return;
            } else if (StringUtils.isNotEmpty(wifiPort) && StringUtils.isEmpty(wifiHost)){
                Utilities.addErrorToComponent(ID_PROXY_HOST_ERROR, MSG_VALUE_REQUIRED, MSG_VALUE_REQUIRED, FacesMessage.SEVERITY_ERROR);
                wizardVisible = true;
                return;
            }
        }

        // Hides the wizard and loads the client widget's first step, so the next opening starts on
        // the platform tab.
        wizardVisible = false;
        primeFaces.executeScript("PF('onboardingProfileWizardVar').loadStep(PF('onboardingProfileWizardVar').cfg.steps[0], true);");
        // The mode is saved on the customer before any profile is created and is then read back in
        // the next lines, so the Android handler sees the mode chosen in this run. It is saved
        // even when Android is not ticked.
        handleAndroidManagementMode();
        try {
            String managementMode = customer.getPropertyValue("android.management.mode");
            // Platforms are handled in this fixed order. An exception stops the later platforms,
            // and the catch blocks below do not undo profiles already saved in this run.
            handleIosProfile();
            handleAndroidProfile(managementMode);
            handleWinPhoneProfile();
            handleWinDesktopProfile();
            handleMacOs();
            // User ticks, the success screen and the completion event only follow when every
            // platform handler returned normally.
            setUserProperties();
            successScreenVisible = true;
            fireWizardDoneEvent();
            primeFaces.executeScript("PF('onboardingSuccessDialogWidgetVar').show();");
        } catch (ProfileCreationException e) {
            if (e.getCause() instanceof NonUniqueException) {
                LOGGER.error(e.getCause().getMessage());
                Utilities.addGlobalMessageToContext(e.getNonUniqueMsg(), FacesMessage.SEVERITY_ERROR);
            } else {
                LOGGER.error("could not save " + e.getType() + " profile with name " + e.getProfileName() + " - database error", e);
                Utilities.addGlobalMessageToContext(MSG_ERROR, FacesMessage.SEVERITY_ERROR);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext(MSG_ERROR, FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Stores the six platform ticks on the user so the next opening can restore them; MTA accounts
     * are skipped. The ticks are set in a Runnable so that after a concurrent modification the
     * user can be reloaded and the same values applied before one more save. A second failure
     * reaches the generic catch in onFinishWizard.
     */
    void setUserProperties() {
        if (sessionInformation.isMtaAccount()) {
            return;
        }
        Runnable setProperties = () -> {
            user.setProperty("gui_platform_enabled_ios", BooleanParser.parseStringText(isPlatformIosSelected()));
            user.setProperty("gui_platform_enabled_android", BooleanParser.parseStringText(isPlatformAndroidSelected()));
            user.setProperty("gui_platform_enabled_winphone", BooleanParser.parseStringText(isPlatformWinMobileSelected()));
            user.setProperty("gui_platform_enabled_windesktop", BooleanParser.parseStringText(isPlatformWinDesktopSelected()));
            user.setProperty("gui_platform_enabled_macos", BooleanParser.parseStringText(isPlatformMacOsSelected()));
            user.setProperty("gui_platform_enabled_chrome", BooleanParser.parseStringText(isPlatformChromeSelected()));
        };
        setProperties.run();

        try {
            user = mdmUserService.save(user);
        } catch (ConcurrentModificationException e) {
            LOGGER.debug("Could not save user. Retry started, because of: " + e.getMessage(), e);
            loadUser();
            setProperties.run();
            user = mdmUserService.save(user);
        }
        // Refreshes the session's user bean so other views see the saved properties.
        userBean.refresh();
    }

    /**
     * The iOS variant is chosen whenever iOS was ticked, whether or not handleIosProfile created a
     * profile for lack of rights.
     */
    private void fireWizardDoneEvent() {
        OnboardingCompletionType completionType = OnboardingCompletionType.PROFILE_WIZARD;
        if (platformIosSelected) {
            completionType = OnboardingCompletionType.PROFILE_WIZARD_WITH_IOS;
        }
        onboardingCompletionEvent.fire(new OnboardingCompletionEvent(completionType));
    }

    /**
     * Creates a user-type macOS policy when the platform is ticked and the user has the right. It
     * builds the mobile config, adds the ticked sections, encrypts with a fresh customer key, and
     * saves the policy and an install task bundle. The key bytes are cleared in finally on success
     * and on failure.
     */
    void handleMacOs() throws ProfileCreationException {
        if (platformMacOsSelected && hasMacOsProfileCreateRight(false)) {
            MacOsPolicy policy = macOsPolicyService.create(MacOsPolicyType.user);
            policy.setName(profileName);
            policy.setDescription(Utilities.getLocalizedMessage(MSG_POLICY_DESCRIPTION));

            // The four section builders below all write into this one config.
            // prepareMacOsPolicyForSave then turns the filled config into the policy content.
            MacOsMobileConfig mobileConfig = ManagedObjectUtils.createMacOsMobileConfig(policy, MacOsPolicyType.user, userBean.getCurrentCustomerName());
            handleMacOsPw(mobileConfig);
            handleMacOsRestrictions(mobileConfig);
            handleMacOsWifi(mobileConfig);
            handleMacOsExchangeAccount(mobileConfig);

            byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            try {
                ManagedObjectUtils.prepareMacOsPolicyForSave(policy, mobileConfig, encryptionKey, systemProperties.isCentralBackend());
                macOsPolicyService.save(policy, sessionInformation.getLoggedInUserName());

                TaskBundle taskBundle = Utilities.createInstallProfileTaskBundle(policy, userBean.getCurrentCustomerName());
                taskBundleService.save(taskBundle, sessionInformation.getLoggedInUserName());
            } catch (Exception e) {
                throw new ProfileCreationException(e.getMessage(), e,
                        "config_macos_policy_name_alreadyExists",
                        policy.getName(), "macos");
            } finally {
                CommonUtilities.clearByteArrays(encryptionKey);
            }
        }
    }

    /**
     * Defaults are applied by initDefault first, so the wizard values set afterwards are not
     * overwritten. Domain and user go through the payload setters, while name, host and address go
     * straight onto the account. onSave(false) runs after all values are set.
     */
    void handleMacOsExchangeAccount(MacOsMobileConfig mobileConfig) {
        if (!policyEasSelected) {
            return;
        }

        MacOsEasAccount easAccount = new MacOsEasAccount();

        EasAccountPayload easAccountPayload = new EasAccountPayload(mobileConfig, easAccount);
        easAccountPayload.initDefault();
        easAccount.setPayloadDisplayName(easAccountName);
        easAccount.setHost(easHost);
        easAccountPayload.setEasDomain(easDomain);
        easAccountPayload.setEasUser(easUser);
        easAccount.setEMailAddress(easEmailAdress);
        easAccountPayload.onSave(false);
    }

    /**
     * Builds a WPA network with the passcode shown and auto join on. A manual proxy is set only
     * when host and port are both filled; otherwise the port is 0 and the type "None".
     * Integer.valueOf is reached only after the port passed the digit and range checks.
     */
    void handleMacOsWifi(MacOsMobileConfig mobileConfig) {
        if (!policyWifiSelected) {
            return;
        }

        MacOsWifi wifi = new MacOsWifi();

        WifiPayload wifiPayload = new WifiPayload(mobileConfig, wifi, Collections.emptyList(), Collections.emptyList());
        wifiPayload.initDefault();
        wifi.setSsidStr(wifiSsid);
        wifi.setEncryptionType("WPA");
        wifiPayload.setShowWifiPasscode(true);
        wifi.setPassword(wifiPw);
        wifi.setAutoJoin(true);
        if (isWifiProxyValid()) {
            wifiPayload.setShowProxyManually(true);
            wifiPayload.setWifiProxyServerPort(Integer.valueOf(wifiPort));
            wifi.setProxyServer(wifiHost);
            wifi.setProxyType("Manual");
        } else {
            wifiPayload.setShowProxyManually(false);
            wifi.setProxyServerPort(0);
            wifi.setProxyType("None");
        }
        wifiPayload.onSave(false);
    }

    /**
     * Starts from the macOS restriction defaults and maps only the camera tick, inverted: disable
     * camera ticked gives allowCamera false.
     */
    void handleMacOsRestrictions(MacOsMobileConfig mobileConfig) {
        if (!policyRestrictionsSelected) {
            return;
        }

        MacOsRestrictions restrictions = new MacOsRestrictions();
        MacOsPolicyUtils.setRestrictionsDefaultValues(restrictions);

        RestrictionPayload restrictionPayload = new RestrictionPayload(mobileConfig, restrictions);
        restrictions.setAllowCamera(!restrictionDisableCameraSelected);
        restrictionPayload.onSave();
    }

    /**
     * The policy is read from the config after initDefault on the payload. An alphanumeric choice
     * sets requireAlphanumeric; for example the 6 digit password key with the 5 minutes key gives
     * length 6, alphanumeric true and a grace period of 5.
     */
    void handleMacOsPw(MacOsMobileConfig mobileConfig) {
        if (!policyPasswordSelected) {
            return;
        }

        PasswordPolicyPayload passwordPolicyPayload = new PasswordPolicyPayload(mobileConfig);
        passwordPolicyPayload.initDefault();

        MacOsPasswordPolicy macOsPasswordPolicy = mobileConfig.getPasswordPolicy();
        macOsPasswordPolicy.setRequireAlphanumeric(!isPasswordPin());
        macOsPasswordPolicy.setMinLength(Integer.valueOf(getMinPasswordLength()));
        macOsPasswordPolicy.setMaxGracePeriod(getMaxGracePeriodForDeviceLockInMinutes());

        passwordPolicyPayload.onSave();
    }

    /**
     * Same flow as macOS for Windows desktop: build the config from the ticked sections, encrypt
     * with a fresh key, save the profile and its install task bundle, and clear the key in
     * finally. Failures are wrapped with the key "config_windowsphone_profile_name_alreadyExists"
     * and the label "windows".
     */
    void handleWinDesktopProfile() throws ProfileCreationException {
        if (platformWinDesktopSelected && hasWinDesktopProfileCreateRight(false)) {

            WindowsDesktopProfile profile = windowsDesktopProfileService.create();
            profile.setName(profileName);
            profile.setDescription(Utilities.getLocalizedMessage(MSG_POLICY_DESCRIPTION));

            WindowsDesktopConfig winDesktopConfig = new WindowsDesktopConfig();

            handleWinDesktopPw(winDesktopConfig);
            handleWinDesktopRestrictions(winDesktopConfig);
            handleWinDesktopWifi(winDesktopConfig);
            handleWinDesktopExchangeAccount(winDesktopConfig);

            byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            try {
                ManagedObjectUtils.prepareWindowsDesktopProfileForSave(profile, winDesktopConfig, encryptionKey, systemProperties.isCentralBackend());
                windowsDesktopProfileService.save(profile, sessionInformation.getLoggedInUserName());

                TaskBundle taskBundle = Utilities.createInstallProfileTaskBundle(profile, userBean.getCurrentCustomerName());
                taskBundleService.save(taskBundle, sessionInformation.getLoggedInUserName());
            } catch (Exception e) {
                throw new ProfileCreationException(e.getMessage(), e,
                        "config_windowsphone_profile_name_alreadyExists",
                        profile.getName(), "windows");
            } finally {
                CommonUtilities.clearByteArrays(encryptionKey);
            }
        }
    }

    /**
     * Uses the account shared with Windows Phone, adds it to the config, and then lets
     * Utilities.setDetailsForEas set the account's details.
     */
    void handleWinDesktopExchangeAccount(WindowsDesktopConfig winDesktopConfig) {
        if (!policyEasSelected) {
            return;
        }

        EasAccount easAccount = handleWinCommonExchangeAccount();
        winDesktopConfig.addEasAccount(easAccount);
        Utilities.setDetailsForEas(easAccount);
    }

    /**
     * The Wi-Fi entry comes from handleWinCommonWifi and is added before
     * Utilities.setDetailsForWifi runs on it.
     */
    void handleWinDesktopWifi(WindowsDesktopConfig winDesktopConfig) {
        if (!policyWifiSelected) {
            return;
        }

        Wifi wifi = handleWinCommonWifi();
        winDesktopConfig.addWifi(wifi);
        Utilities.setDetailsForWifi(wifi);
    }

    /**
     * Desktop defaults, then only the camera and voice assistant ticks; these setters take the
     * disable tick directly, not inverted.
     */
    void handleWinDesktopRestrictions(WindowsDesktopConfig winDesktopConfig) {
        if (!policyRestrictionsSelected) {
            return;
        }

        Restrictions restrictions = new Restrictions();
        ManagedObjectUtils.initWinDesktopDefaultRestrictions(restrictions);
        restrictions.setForbidCamera(restrictionDisableCameraSelected);
        restrictions.setForbidExperienceCortana(restrictionDisableVoiceAssistantSelected);
        winDesktopConfig.setRestrictions(restrictions);
        Utilities.setDetailsForWindowsDesktopRestrictions(winDesktopConfig);
    }

    /**
     * Desktop password defaults first, then the shared length, PIN and lock values from
     * handleWinCommonPw.
     */
    void handleWinDesktopPw(WindowsDesktopConfig winDesktopConfig) {
        if (!policyPasswordSelected) {
            return;
        }

        PasswordPolicy passwordPolicy = new PasswordPolicy();
        ManagedObjectUtils.initWinDesktopPasswordPolicyDefault(passwordPolicy);
        handleWinCommonPw(passwordPolicy);
        winDesktopConfig.setPasswordPolicy(passwordPolicy);
        Utilities.setDetailsForWindowsDesktopPasswordPolicy(winDesktopConfig);
    }

    /**
     * Windows Phone follows the same flow as desktop but saves only the profile; no install task
     * bundle is created, and hasNameConflict checks no task bundles for this platform either.
     */
    void handleWinPhoneProfile() throws ProfileCreationException {
        if (platformWinMobileSelected && hasWinPhoneProfileCreateRight(false)) {

            WindowsPhoneProfile profile = winPhoneProfileService.create();
            profile.setName(profileName);
            profile.setDescription(Utilities.getLocalizedMessage(MSG_POLICY_DESCRIPTION));

            WindowsPhoneConfig winPhoneConfig = new WindowsPhoneConfig();

            handleWinphonePw(winPhoneConfig);
            handleWinphoneRestrictions(winPhoneConfig);
            handleWinphoneWifi(winPhoneConfig);
            handleWinphoneExchangeAccount(winPhoneConfig);

            byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            try {
                ManagedObjectUtils.prepareWinPhoneProfileForSave(profile, winPhoneConfig, encryptionKey, systemProperties.isCentralBackend());
                winPhoneProfileService.save(profile, sessionInformation.getLoggedInUserName());
            } catch (Exception e) {
                throw new ProfileCreationException(e.getMessage(), e,
                        "config_windowsphone_profile_name_alreadyExists",
                        profile.getName(), "winphone");
            } finally {
                CommonUtilities.clearByteArrays(encryptionKey);
            }
        }
    }

    /**
     * Same shared account as desktop, added to the phone config before its details are set.
     */
    void handleWinphoneExchangeAccount(WindowsPhoneConfig winPhoneConfig) {
        if (!policyEasSelected) {
            return;
        }

        EasAccount easAccount = handleWinCommonExchangeAccount();
        winPhoneConfig.addEasAccount(easAccount);
        Utilities.setDetailsForEas(easAccount);
    }

    /**
     * Builds the Windows account from the EAS defaults and the wizard fields, with calendar,
     * contacts, email and tasks sync all switched on and the schedule set to -1 for both Windows
     * platforms.
     */
    private EasAccount handleWinCommonExchangeAccount() {
        EasAccount easAccount = new EasAccount();
        ManagedObjectUtils.initEasDefault(easAccount);
        easAccount.setAccountName(easAccountName);
        easAccount.setServerName(easHost);
        easAccount.setDomain(easDomain);
        easAccount.setUserName(easUser);
        easAccount.setEmailAddress(easEmailAdress);
        easAccount.setSyncCalendar(true);
        easAccount.setSyncContacts(true);
        easAccount.setSyncEmail(true);
        easAccount.setSyncTask(true);
        easAccount.setSchedule(-1);
        return easAccount;
    }

    /**
     * Same shared Wi-Fi entry as desktop, added to the phone config before its details are set.
     */
    void handleWinphoneWifi(WindowsPhoneConfig winPhoneConfig) {
        if (!policyWifiSelected) {
            return;
        }

        Wifi wifi = handleWinCommonWifi();
        winPhoneConfig.addWifi(wifi);
        Utilities.setDetailsForWifi(wifi);
    }

    /**
     * Builds a WPA2-PSK WLAN profile from SSID and password. The proxy host and port are added
     * only when both are filled, and the port was already checked to be digits in range.
     */
    private Wifi handleWinCommonWifi() {
        Wifi wifi = new Wifi();
        WLANProfile wlanProfile = WLANProfileHelper.createWpa2PskWifi(wifiSsid, wifiPw, true, false);
        wifi.setWlanProfile(wlanProfile);
        if (isWifiProxyValid()) {
            wifi.setProxyHost(wifiHost);
            wifi.setProxyPort(Integer.valueOf(wifiPort));
        }
        return wifi;
    }

    /**
     * Phone defaults, then five ticks mapped directly: camera, encryption, voice assistant, app
     * store and screen capture. Company data separation is not used here.
     */
    void handleWinphoneRestrictions(WindowsPhoneConfig winPhoneConfig) {
        if (!policyRestrictionsSelected) {
            return;
        }

        Restrictions restrictions = new Restrictions();
        ManagedObjectUtils.initWinPhoneDefaultRestrictions(restrictions);
        restrictions.setForbidCamera(restrictionDisableCameraSelected);
        restrictions.setDeviceEncryption(restrictionEncryptDeviceSelected);
        restrictions.setForbidExperienceCortana(restrictionDisableVoiceAssistantSelected);
        restrictions.setForbidAppMgmtStore(restrictionDisableAppInstallationSelected);
        restrictions.setForbidExperienceScreenCapture(restrictionDisableScreenCaptureSelected);
        winPhoneConfig.setRestrictions(restrictions);
        Utilities.setDetailsForWindowsPhoneRestrictions(winPhoneConfig);
    }

    /**
     * Phone password defaults first, then the shared values from handleWinCommonPw.
     */
    void handleWinphonePw(WindowsPhoneConfig winPhoneConfig) {
        if (!policyPasswordSelected) {
            return;
        }

        PasswordPolicy passwordPolicy = new PasswordPolicy();
        ManagedObjectUtils.initWinPhonePasswordPolicyDefault(passwordPolicy);
        handleWinCommonPw(passwordPolicy);
        winPhoneConfig.setPasswordPolicy(passwordPolicy);
        Utilities.setDetailsForWindowsPhonePasswordPolicy(winPhoneConfig);
    }

    /**
     * Writes 1 for a PIN choice and 0 for an alphanumeric one. Both length and lock time come from
     * the shared helpers, the lock in minutes: the 15 minutes key gives 15.
     */
    private void handleWinCommonPw(PasswordPolicy passwordPolicy) {
        passwordPolicy.setAlphanumericDevicePasswordRequired(isPasswordPin() ? 1 : 0);
        passwordPolicy.setMinDevicePasswordLength(Integer.valueOf(getMinPasswordLength()));
        passwordPolicy.setMaxInactivityTimeDeviceLock(getMaxGracePeriodForDeviceLockInMinutes());
    }

    /**
     * Creates an iOS configuration profile when the platform is ticked and the user has the right.
     * It builds the mobile config, adds the ticked sections, encrypts with a fresh customer key,
     * and saves the profile and an install task bundle; the key is cleared in finally. Failures
     * are wrapped with the iOS duplicate-name key.
     */
    void handleIosProfile() throws ProfileCreationException {
        if (platformIosSelected && hasIosProfileCreateRight(false)) {

            IosProfile profile = iosProfileService.create(IosProfileType.configuration);
            profile.setName(profileName);
            profile.setDescription(Utilities.getLocalizedMessage(MSG_PROFILE_DESCRIPTION));

            MobileConfig mobileConfig = ManagedObjectUtils.createMobileConfig(profile, userBean.getCurrentCustomerName());

            handleIosPw(mobileConfig);
            handleIosRestrictions(mobileConfig);
            handleIosWifi(mobileConfig);
            handleIosExchangeAccount(mobileConfig);

            byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
            try {
                ManagedObjectUtils.prepareIosProfileForSave(mobileConfig, profile, encryptionKey, systemProperties.isCentralBackend());
                iosProfileService.save(profile, sessionInformation.getLoggedInUserName());

                TaskBundle taskBundle = Utilities.createInstallProfileTaskBundle(profile, userBean.getCurrentCustomerName());
                taskBundleService.save(taskBundle, sessionInformation.getLoggedInUserName());
            } catch (Exception e) {
                throw new ProfileCreationException(e.getMessage(), e,
                        "config_ios_profile_name_alreadyExists",
                        profile.getName(), "ios");
            } finally {
                CommonUtilities.clearByteArrays(encryptionKey);
            }
        }
    }

    /**
     * The iOS account takes the defaults first and then the wizard values. A domain is joined to
     * the user with a backslash: domain "CORP" and the user token give "CORP\" followed by the
     * token. Calendars, contacts, mail, notes and reminders are all enabled and left
     * user-overridable.
     */
    void handleIosExchangeAccount(MobileConfig mobileConfig) {
        if (!policyEasSelected) {
            return;
        }

        com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount easAccount = new com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.EasAccount();

        IosProfileUtils.initDefaultValuesForEasAccount(easAccount);
        easAccount.setPayloadDisplayName(easAccountName);
        easAccount.setHost(easHost);
        if (StringUtils.isNotEmpty(easDomain)) {
            easAccount.setUserName(easDomain + "\\" + easUser);
        } else {
            easAccount.setUserName(easUser);
        }
        easAccount.setEMailAddress(easEmailAdress);
        easAccount.setEnableCalendars(true);
        easAccount.setEnableCalendarsUserOverridable(true);
        easAccount.setEnableContacts(true);
        easAccount.setEnableContactsUserOverridable(true);
        easAccount.setEnableMail(true);
        easAccount.setEnableMailUserOverridable(true);
        easAccount.setEnableCalendarsUserOverridable(true);
        easAccount.setEnableNotes(true);
        easAccount.setEnableNotesUserOverridable(true);
        easAccount.setEnableReminders(true);
        easAccount.setEnableRemindersUserOverridable(true);
        mobileConfig.addEasAccount(easAccount);
    }

    /**
     * A WPA network with auto join on. The proxy type stays "None" unless host and port are both
     * filled, in which case both are set and the type becomes "Manual".
     */
    void handleIosWifi(MobileConfig mobileConfig) {
        if (!policyWifiSelected) {
            return;
        }

        com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi wifi = new com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Wifi();
        wifi.setSsidStr(wifiSsid);
        wifi.setEncryptionType("WPA");
        wifi.setPassword(wifiPw);
        wifi.setAutoJoin(true);
        String proxy = "None";
        if (isWifiProxyValid()) {
            wifi.setProxyServer(wifiHost);
            wifi.setProxyServerPort(Integer.valueOf(wifiPort));
            proxy = "Manual";
        }
        wifi.setProxyType(proxy);
        mobileConfig.addWifi(wifi);
    }

    /**
     * Each "allow" flag is the inverse of its disable tick. Company data separation sets both
     * open-in directions together, so ticking it blocks managed-to-unmanaged and
     * unmanaged-to-managed alike.
     */
    void handleIosRestrictions(MobileConfig mobileConfig) {
        if (!policyRestrictionsSelected) {
            return;
        }

        com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Restrictions restrictions = new com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Restrictions();
        IosProfileUtils.setRestrictionsDefaultValues(restrictions, true);
        restrictions.setAllowCamera(!restrictionDisableCameraSelected);
        restrictions.setAllowAssistant(!restrictionDisableVoiceAssistantSelected);
        restrictions.setAllowAppInstallation(!restrictionDisableAppInstallationSelected);
        restrictions.setAllowScreenShot(!restrictionDisableScreenCaptureSelected);
        restrictions.setAllowOpenFromManagedToUnManaged(!restrictionCompanyDataSeperationSelected);
        restrictions.setAllowOpenFromUnManagedToManaged(!restrictionCompanyDataSeperationSelected);
        mobileConfig.setRestrictions(restrictions);
    }

    /**
     * The minimum length goes through IosProfileUtils.getIntegerOrNull. For a password choice
     * requireAlphanumeric is set true; for a PIN it is set to null rather than false.
     */
    void handleIosPw(MobileConfig mobileConfig) {
        if (!policyPasswordSelected) {
            return;
        }

        com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PasswordPolicy passwordPolicy = new com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PasswordPolicy();
        ManagedObjectUtils.initDefaultValuesForPasscode(passwordPolicy);
        Integer minLength = IosProfileUtils.getIntegerOrNull(getMinPasswordLength());
        passwordPolicy.setMinLength(minLength);

        if (!isPasswordPin()) {
            passwordPolicy.setRequireAlphanumeric(true);
        } else {
            passwordPolicy.setRequireAlphanumeric(null);
        }
        passwordPolicy.setMaxGracePeriod(getMaxGracePeriodForDeviceLockInMinutes());

        mobileConfig.setPasswordPolicy(passwordPolicy);
    }

    /**
     * Converts the selected lock key from seconds to whole minutes: "3600" gives 60, "60" gives 1.
     * pwLockPeriodSelected must be one of the four lock keys, since the map holds no others.
     */
    private int getMaxGracePeriodForDeviceLockInMinutes() {
        return Integer.valueOf(PASSWORD_LOCK_PERIOD_MAPPING.get(pwLockPeriodSelected)) / 60;
    }

    /**
     * Uses the mode stored on the customer, not the ticks. "device" and "enterprise" each create
     * one profile; "both" creates the work profile first and then the device profile; any other
     * value creates nothing. managementMode must not be null.
     */
    void handleAndroidProfile(String managementMode) throws ProfileCreationException {
        if (platformAndroidSelected && hasAndroidProfileCreateRight(false)) {
            if (managementMode.equals("device")) {
                AndroidProfileType selectedType = AndroidProfileType.DEVICE_CONFIGURATION;
                handleCreateAndroidProfile(managementMode, selectedType);
            } else if (managementMode.equals("enterprise")) {
                AndroidProfileType selectedType = AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION;
                handleCreateAndroidProfile(managementMode, selectedType);
            } else if (managementMode.equals("both")) {
                handleCreateAndroidProfile(managementMode, AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION);
                handleCreateAndroidProfile(managementMode, AndroidProfileType.DEVICE_CONFIGURATION);
            }

        }
    }

    /**
     * Only in "both" mode is the localized suffix added, so the two profiles differ, for example
     * "Default policy" plus enterprise suffix and "Default policy" plus device suffix. The four
     * section builders fill the container, which setAndroidProfileContent encrypts with a fresh
     * key before the profile and its task bundle are saved. The key is cleared in finally.
     */
    protected void handleCreateAndroidProfile(String managementMode, AndroidProfileType selectedType) throws ProfileCreationException {
        AndroidProfile profile = androidProfileService.create(selectedType);
        profile.setName(profileName);
        if (selectedType.equals(AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION) &&
                managementMode.equals("both")) {
            profile.setName(profileName + " " + Utilities.getLocalizedMessage(ANDROID_MANAGEMENT_ENTERPRISE_SUFFIX));
        }
        if (selectedType.equals(AndroidProfileType.DEVICE_CONFIGURATION) &&
                managementMode.equals("both")) {
            profile.setName(profileName + " " + Utilities.getLocalizedMessage(ANDROID_MANAGEMENT_DEVICE_SUFFIX));
        }
        profile.setDescription(Utilities.getLocalizedMessage(MSG_PROFILE_DESCRIPTION));

        SMCProfile smcProfile = ManagedObjectUtils.createSMCProfile(profile, selectedType);
        SmcProfileContainer smcProfileContainer = new SmcProfileContainer(smcProfile);

        handleAndroidPw(smcProfileContainer);
        handleAndroidRestrictions(smcProfileContainer, profile);
        handleAndroidWifi(smcProfileContainer);
        handleAndroidExchangeAccount(smcProfileContainer);
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
        try {
            ManagedObjectUtils.setAndroidProfileContent(smcProfile, profile, smcProfileContainer, encryptionKey, systemProperties.isCentralBackend());
            androidProfileService.save(profile, sessionInformation.getLoggedInUserName());

            TaskBundle taskBundle = Utilities.createInstallProfileTaskBundle(profile, userBean.getCurrentCustomerName());
            taskBundleService.save(taskBundle, sessionInformation.getLoggedInUserName());
        } catch (Exception e) {
            throw new ProfileCreationException(e.getMessage(), e,
                    MSG_ANDROID_PROFILE_EXISTS,
                    profile.getName(), "android");
        } finally {
            CommonUtilities.clearByteArrays(encryptionKey);
        }
    }

    /**
     * Truth table: device alone gives "device", enterprise alone gives "enterprise", and both
     * ticked or neither ticked give "both". The customer is saved and replaced by the returned
     * instance, which onFinishWizard reads back right away.
     */
    void handleAndroidManagementMode() {
        if (androidManagementModeDevice && !androidManagementModeEnterprise) {
            customer.setProperty("android.management.mode", "device");
        } else if (androidManagementModeEnterprise && !androidManagementModeDevice) {
            customer.setProperty("android.management.mode", "enterprise");
        } else {
            customer.setProperty("android.management.mode", "both");
        }
        customer = customerService.save(customer);
    }

    /**
     * Builds an exchangeAccount section with version "1", a random id and the account name. The
     * helper bean fills its defaults through onSaveEas, and the wizard values are added to the
     * returned section afterwards. The email address is also used as sender name, and setDataSyncs
     * is fixed at "15".
     */
    void handleAndroidExchangeAccount(SmcProfileContainer smcProfileContainer) {
        if (!policyEasSelected) {
            return;
        }

        ProfileSectionExtended easProfileSection = new ProfileSectionExtended(new ProfileSection("exchangeAccount", "1", UUID.randomUUID().toString(), easAccountName));

        easBean.initEasSelectbales();
        easBean.initEasDefault();

        easProfileSection = easBean.onSaveEas(easProfileSection, smcProfileContainer);
        easProfileSection.addParameter("displayName", easAccountName);
        ManagedObjectUtils.setEasServerHostAndPrefix(easHost, easProfileSection);
        easProfileSection.addParameter("easDomain", easDomain);
        easProfileSection.addParameter("easUser", easUser);
        easProfileSection.addParameter("emailAddress", easEmailAdress);
        easProfileSection.addParameter("senderName", easEmailAdress);
        easProfileSection.addParameter("setDataSyncs", "15");
    }

    /**
     * A wifi section named after the SSID gets the helper bean's defaults first, then the SSID,
     * "psk" security and the password. Proxy host and port are added as text only when both are
     * filled.
     */
    void handleAndroidWifi(SmcProfileContainer smcProfileContainer) {
        if (!policyWifiSelected) {
            return;
        }

        ProfileSectionExtended wifiProfileSection = new ProfileSectionExtended(new ProfileSection("wifi", "1", UUID.randomUUID().toString(), wifiSsid));

        wifiBean.initWifiSelectables();
        wifiBean.initWifiDefault();
        wifiProfileSection = wifiBean.onSaveWifi(wifiProfileSection, smcProfileContainer);

        wifiProfileSection.addParameter("ssid", wifiSsid);
        wifiProfileSection.addParameter("security", "psk");
        wifiProfileSection.addParameter("psk", wifiPw);

        if (isWifiProxyValid()) {
            wifiProfileSection.addParameter("proxyHostName", wifiHost);
            wifiProfileSection.addParameter("proxyHostPort", wifiPort);
        }
    }

    /**
     * After the helper bean's defaults, the restriction ticks are written as "true" or "false"
     * text, inverted except for encryption: disable camera ticked gives allowCamera "false",
     * encrypt ticked gives setStorageEncryption "true". Company data separation is not written
     * here.
     */
    void handleAndroidRestrictions(SmcProfileContainer smcProfileContainer, AndroidProfile profile) {
        if (!policyRestrictionsSelected) {
            return;
        }

        androidRestrictionsBean.initRestrictionSelectables();
        androidRestrictionsBean.initRestrictionsDefault();

        ProfileSectionExtended restrictionsProfileSection = new ProfileSectionExtended(new ProfileSection("restrictions", "1", UUID.randomUUID().toString(), ANDROID_RESTRICTIONS_PAYLOAD_NAME));

        restrictionsProfileSection = androidRestrictionsBean.onSaveRestrictions(restrictionsProfileSection, profile, smcProfileContainer);
        restrictionsProfileSection.addParameter("allowCamera", String.valueOf(!restrictionDisableCameraSelected));
        restrictionsProfileSection.addParameter("setStorageEncryption", String.valueOf(restrictionEncryptDeviceSelected));
        restrictionsProfileSection.addParameter("allowSVoice", String.valueOf(!restrictionDisableVoiceAssistantSelected));
        restrictionsProfileSection.addParameter("allowApplicationInstall", String.valueOf(!restrictionDisableAppInstallationSelected));
        restrictionsProfileSection.addParameter("allowScreenCapture", String.valueOf(!restrictionDisableScreenCaptureSelected));
    }

    /**
     * Complexity is "1" for a PIN and "0" otherwise. The minimum length is the text from
     * getMinPasswordLength. The lock time stays in seconds, for example "300" for five minutes,
     * unlike the minute values used on the other platforms.
     */
    void handleAndroidPw(SmcProfileContainer smcProfileContainer) {
        if (!policyPasswordSelected) {
            return;
        }

        ProfileSectionExtended passWordProfileSection = new ProfileSectionExtended(new ProfileSection("passwordPolicy", "1", UUID.randomUUID().toString(), ANDROID_PW_PAYLOAD_NAME));

        passwordBean.initCodeSelectables();
        passwordBean.initCodeDefault(false);

        passWordProfileSection = passwordBean.onSaveCode(passWordProfileSection, smcProfileContainer);
        if (isPasswordPin()) {
            passWordProfileSection.addParameter("complexity", PW_TYPE_PIN);
        } else {
            passWordProfileSection.addParameter("complexity", PW_TYPE_ALPHANUMERIC);
        }
        passWordProfileSection.addParameter("minimumLength", getMinPasswordLength());
        passWordProfileSection.addParameter("maximumTimeToLock", PASSWORD_LOCK_PERIOD_MAPPING.get(pwLockPeriodSelected));
    }


    /**
     * True only for the three PIN keys; an empty or unknown selection counts as alphanumeric.
     */
    private boolean isPasswordPin() {
        return StringUtils.equalsAny(pwStrengthSelected, MSG_6_DIGIT_PIN, MSG_8_DIGIT_PIN, MSG_10_DIGIT_PIN);
    }

    /**
     * Length as text, because Android writes it unchanged and the other platforms parse it. Both 6
     * keys give "6", both 8 keys give "8", the 10 digit PIN gives "10", and anything else,
     * including the empty start value, gives "0".
     */
    private String getMinPasswordLength() {
        if (StringUtils.equalsAny(pwStrengthSelected, MSG_6_DIGIT_PIN, MSG_6_DIGIT_PW)) {
            return "6";
        } else if (StringUtils.equalsAny(pwStrengthSelected, MSG_8_DIGIT_PIN, MSG_8_DIGIT_PW)) {
            return "8";
        } else if (StringUtils.equalsAny(pwStrengthSelected, MSG_10_DIGIT_PIN)) {
            return "10";
        } else {
            return "0";
        }
    }

    /**
     * Chrome is not in the list, so a Chrome-only choice counts as no platform, which
     * handleCustomFlow uses for its early finish.
     */
    private boolean isNoPlatformSelected() {
        return getPlatformSelection().stream().noneMatch(Boolean.TRUE::equals);
    }

    private List<Boolean> getPlatformSelection() {
        return Arrays.asList(platformAndroidSelected, platformIosSelected, platformMacOsSelected, platformWinMobileSelected, platformWinDesktopSelected);
    }

    private boolean isNoPolicySelected() {
        return getPolicySelection().stream().noneMatch(Boolean.TRUE::equals);
    }

    /**
     * All four policy ticks; the policy step rejects a move when none is set.
     */
    private List<Boolean> getPolicySelection() {
        return Arrays.asList(policyEasSelected, policyPasswordSelected, policyRestrictionsSelected, policyWifiSelected);
    }

    /**
     * Only checks that both fields are filled. The numeric and range checks must already have
     * passed before the builders call Integer.valueOf on the port.
     */
    private boolean isWifiProxyValid() {
        return StringUtils.isNotEmpty(wifiHost) && StringUtils.isNotEmpty(wifiPort);
    }

    /**
     * True when the port is empty or made only of digits: "" and "443" pass, while "-1", " 80" and
     * "8o" fail, because isDigits rejects signs and spaces.
     */
    private boolean isWifiProxyPortValid() {
        return !StringUtils.isNotEmpty(wifiPort) || NumberUtils.isDigits(wifiPort);
    }

    /**
     * Parsing as long means digit strings too long for an int still give a clean range answer.
     * Beyond the long range, the parse throws and false is returned. The range is 0 to 65535
     * inclusive, so "65535" passes and "65536" fails.
     */
    private boolean isWifiProxyPortInRange() {
        try {
            long tmp = Long.parseLong(wifiPort);
            return tmp >= 0 && tmp <= 65535;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if active user has rights to create android profiles, otherwise false
     */
    public boolean hasAndroidProfileCreateRight(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE", methodCallByUi);
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if active user has rights to create iOS profiles, otherwise false
     */
    public boolean hasIosProfileCreateRight(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_CREATE", methodCallByUi);
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if active user has rights to create macOS profiles, otherwise false
     */
    public boolean hasMacOsProfileCreateRight(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("MACOS_PROFILE_CREATE", methodCallByUi);
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if active user has rights to create windows phone profiles, otherwise false
     */
    public boolean hasWinPhoneProfileCreateRight(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("WINDOWS_PHONE_PROFILE_CREATE", methodCallByUi);
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if active user has rights to create windows desktop profiles, otherwise false
     */
    public boolean hasWinDesktopProfileCreateRight(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("WINDOWS_DESKTOP_PROFILE_CREATE", methodCallByUi);
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if Android is available in the current customer context, otherwise false
     */
    public boolean isPlatformAndroidAvailable(boolean methodCallByUi) {
        return CustomerUtils.isPlatformAndroidActive(customer) && hasAndroidProfileCreateRight(methodCallByUi);
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if iOS is available in the current customer context, otherwise false
     */
    public boolean isPlatformIosAvailable(boolean methodCallByUi) {
        return CustomerUtils.isPlatformIosActive(customer) && hasIosProfileCreateRight(methodCallByUi);
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if macOS is available in the current customer context, otherwise false
     */
    public boolean isPlatformMacOsAvailable(boolean methodCallByUi) {
        return CustomerUtils.isPlatformMacOsActive(customer) && hasMacOsProfileCreateRight(methodCallByUi);
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if Windows Phone is available in the current customer context, otherwise false
     */
    public boolean isPlatformWinMobileAvailable(boolean methodCallByUi) {
        return CustomerUtils.isPlatformWindowsPhoneActive(customer) && hasWinPhoneProfileCreateRight(methodCallByUi);
    }

    /**
     * @param methodCallByUi true if this method is called from ui, otherwise the value should be false
     * @return true if Windows desktop is available in the current customer context, otherwise false
     */
    public boolean isPlatformWinDesktopAvailable(boolean methodCallByUi) {
        return CustomerUtils.isPlatformWindowsDesktopActive(customer) && hasWinDesktopProfileCreateRight(methodCallByUi);
    }

    /**
     * Unlike the other availability checks, Chrome needs no create right, only an active platform
     * on the customer.
     */
    public boolean isPlatformChromeAvailable() {
        return CustomerUtils.isPlatformChromeActive(customer);
    }

    /**
     * True when the user lacks all five profile create rights, each checked with the UI flag true;
     * Chrome is not part of this check.
     */
    public boolean hasNoneOfProfileCreateRights() {
        return getProfileCreateAuthorization().stream().noneMatch(Boolean.TRUE::equals);
    }

    private List<Boolean> getProfileCreateAuthorization() {
        return Arrays.asList(
                hasAndroidProfileCreateRight(true),
                hasIosProfileCreateRight(true),
                hasMacOsProfileCreateRight(true),
                hasWinPhoneProfileCreateRight(true),
                hasWinDesktopProfileCreateRight(true)
        );
    }

    public String getProfileName() {
        return profileName;
    }

    /**
     * The value is checked for clashes only when moving forward off the policies tab.
     */
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public boolean isPlatformIosSelected() {
        return platformIosSelected;
    }

    public void setPlatformIosSelected(boolean platformIosSelected) {
        this.platformIosSelected = platformIosSelected;
    }

    public boolean isPlatformAndroidSelected() {
        return platformAndroidSelected;
    }

    public void setPlatformAndroidSelected(boolean platformAndroidSelected) {
        this.platformAndroidSelected = platformAndroidSelected;
    }

    public boolean isPlatformWinMobileSelected() {
        return platformWinMobileSelected;
    }

    public void setPlatformWinMobileSelected(boolean platformWinMobileSelected) {
        this.platformWinMobileSelected = platformWinMobileSelected;
    }

    public boolean isPlatformWinDesktopSelected() {
        return platformWinDesktopSelected;
    }

    public void setPlatformWinDesktopSelected(boolean platformWinDesktopSelected) {
        this.platformWinDesktopSelected = platformWinDesktopSelected;
    }

    public boolean isPlatformMacOsSelected() {
        return platformMacOsSelected;
    }

    public void setPlatformMacOsSelected(boolean platformMacOsSelected) {
        this.platformMacOsSelected = platformMacOsSelected;
    }

    public boolean isPolicyPasswordSelected() {
        return policyPasswordSelected;
    }

    public void setPolicyPasswordSelected(boolean policyPasswordSelected) {
        this.policyPasswordSelected = policyPasswordSelected;
    }

    public boolean isPolicyRestrictionsSelected() {
        return policyRestrictionsSelected;
    }

    public void setPolicyRestrictionsSelected(boolean policyRestrictionsSelected) {
        this.policyRestrictionsSelected = policyRestrictionsSelected;
    }

    public boolean isPolicyWifiSelected() {
        return policyWifiSelected;
    }

    public void setPolicyWifiSelected(boolean policyWifiSelected) {
        this.policyWifiSelected = policyWifiSelected;
    }

    public boolean isPolicyEasSelected() {
        return policyEasSelected;
    }

    public void setPolicyEasSelected(boolean policyEasSelected) {
        this.policyEasSelected = policyEasSelected;
    }

    public List<SelectItem> getPwStrengthSelectItems() {
        return pwStrengthSelectItems;
    }

    public List<SelectItem> getPwLockPeriodSelectItems() {
        return pwLockPeriodSelectItems;
    }

    public String getPwStrengthSelected() {
        return pwStrengthSelected;
    }

    /**
     * Must receive one of the five strength keys for isPasswordPin and getMinPasswordLength to
     * match anything.
     */
    public void setPwStrengthSelected(String pwStrengthSelected) {
        this.pwStrengthSelected = pwStrengthSelected;
    }

    public String getPwLockPeriodSelected() {
        return pwLockPeriodSelected;
    }

    /**
     * Must receive one of the four lock keys, the only entries in PASSWORD_LOCK_PERIOD_MAPPING.
     */
    public void setPwLockPeriodSelected(String pwLockPeriodSelected) {
        this.pwLockPeriodSelected = pwLockPeriodSelected;
    }

    public boolean isRestrictionDisableCameraSelected() {
        return restrictionDisableCameraSelected;
    }

    public void setRestrictionDisableCameraSelected(boolean restrictionDisableCameraSelected) {
        this.restrictionDisableCameraSelected = restrictionDisableCameraSelected;
    }

    public boolean isRestrictionEncryptDeviceSelected() {
        return restrictionEncryptDeviceSelected;
    }

    public void setRestrictionEncryptDeviceSelected(boolean restrictionEncryptDeviceSelected) {
        this.restrictionEncryptDeviceSelected = restrictionEncryptDeviceSelected;
    }

    public boolean isRestrictionDisableVoiceAssistantSelected() {
        return restrictionDisableVoiceAssistantSelected;
    }

    public void setRestrictionDisableVoiceAssistantSelected(boolean restrictionDisableVoiceAssistantSelected) {
        this.restrictionDisableVoiceAssistantSelected = restrictionDisableVoiceAssistantSelected;
    }

    public boolean isRestrictionDisableAppInstallationSelected() {
        return restrictionDisableAppInstallationSelected;
    }

    public void setRestrictionDisableAppInstallationSelected(boolean restrictionDisableAppInstallationSelected) {
        this.restrictionDisableAppInstallationSelected = restrictionDisableAppInstallationSelected;
    }

    public boolean isRestrictionDisableScreenCaptureSelected() {
        return restrictionDisableScreenCaptureSelected;
    }

    public void setRestrictionDisableScreenCaptureSelected(boolean restrictionDisableScreenCaptureSelected) {
        this.restrictionDisableScreenCaptureSelected = restrictionDisableScreenCaptureSelected;
    }

    public boolean isRestrictionCompanyDataSeperationSelected() {
        return restrictionCompanyDataSeperationSelected;
    }

    public void setRestrictionCompanyDataSeperationSelected(boolean restrictionCompanyDataSeperationSelected) {
        this.restrictionCompanyDataSeperationSelected = restrictionCompanyDataSeperationSelected;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getWifiPw() {
        return wifiPw;
    }

    public void setWifiPw(String wifiPw) {
        this.wifiPw = wifiPw;
    }

    public String getWifiHost() {
        return wifiHost;
    }

    public void setWifiHost(String wifiHost) {
        this.wifiHost = wifiHost;
    }

    public String getWifiPort() {
        return wifiPort;
    }

    /**
     * Stores the raw text; it is checked only in handleCustomFlow and onFinishWizard.
     */
    public void setWifiPort(String wifiPort) {
        this.wifiPort = wifiPort;
    }

    public String getEasAccountName() {
        return easAccountName;
    }

    public void setEasAccountName(String easAccountName) {
        this.easAccountName = easAccountName;
    }

    public String getEasHost() {
        return easHost;
    }

    public void setEasHost(String easHost) {
        this.easHost = easHost;
    }

    public boolean isEasOffice365Only() {
        return easOffice365Only;
    }

    /**
     * Only stores the tick; easHost changes when onSelectEasOffice365Only is called.
     */
    public void setEasOffice365Only(boolean easOffice365Only) {
        this.easOffice365Only = easOffice365Only;
    }

    public String getEasDomain() {
        return easDomain;
    }

    public void setEasDomain(String easDomain) {
        this.easDomain = easDomain;
    }

    public String getEasUser() {
        return easUser;
    }

    public void setEasUser(String easUser) {
        this.easUser = easUser;
    }

    public String getEasEmailAdress() {
        return easEmailAdress;
    }

    public void setEasEmailAdress(String easEmailAdress) {
        this.easEmailAdress = easEmailAdress;
    }

    /**
     * No setter; onStartWizard and onConfirmSuccessScreen clear it, and onFinishWizard sets it
     * after a full success.
     */
    public boolean isSuccessScreenVisible() {
        return successScreenVisible;
    }

    public boolean isAndroidManagementModeDevice() {
        return androidManagementModeDevice;
    }

    public void setAndroidManagementModeDevice(boolean androidManagementModeDevice) {
        this.androidManagementModeDevice = androidManagementModeDevice;
    }

    public boolean isAndroidManagementModeEnterprise() {
        return androidManagementModeEnterprise;
    }

    public void setAndroidManagementModeEnterprise(boolean androidManagementModeEnterprise) {
        this.androidManagementModeEnterprise = androidManagementModeEnterprise;
    }

    /**
     * True only with both boxes ticked. It drives the suffixed-name checks in hasNameConflict,
     * while profile creation reads the mode saved on the customer.
     */
    public boolean isAndroidManagementModeBoth() {
        return this.androidManagementModeDevice && this.androidManagementModeEnterprise;
    }

    public List<String> getWizardSteps() {
        return wizardSteps;
    }

    public boolean isPlatformChromeSelected() {
        return platformChromeSelected;
    }

    /**
     * Chrome is the only tick that can finish the wizard from the first tab, as handled in
     * handleCustomFlow.
     */
    public void setPlatformChromeSelected(boolean platformChromeSelected) {
        this.platformChromeSelected = platformChromeSelected;
    }
}
