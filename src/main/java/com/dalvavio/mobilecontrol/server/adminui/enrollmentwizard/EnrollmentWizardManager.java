/*
 * Runs a multi-step JSF wizard that builds a new device for the current customer and enrolls it.
 * The device can be bound to a user found in the internal user store, on an external LDAP server,
 * in the cloud user list or through Microsoft Graph. handleFlow receives each tab change and
 * passes the pair of old and new tab ids to one step handler. A handler either queues a faces
 * message and returns the old id, which keeps the user on the page, or moves stepsActiveIndex and
 * returns the new id. The selected user, the Device being built, the chosen platform and option,
 * and the candidate bundle, profile and policy lists all live in view-scoped fields that persist
 * across ajax requests. Once the enrollment step has set enrollmentTransitionId, the page's poll
 * calls onPollWaitForTransition, which waits first for an enrollment token and then for the
 * transition's final status; instruction mails are built from the same state.
 */
package com.dalvavio.mobilecontrol.server.adminui.enrollmentwizard;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvavio.mobilecontrol.server.adminui.dashboard.OnboardingCompletionEvent;
import com.dalvavio.mobilecontrol.server.adminui.dashboard.OnboardingCompletionType;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.StreamedQrCodeBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AzureUser;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupSearchFilter;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.mail.template.EnrollmentMailContent;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition_;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransition;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;
import com.dalvavio.mobilecontrol.server.commons.user.BasicUserService;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;
import com.dalvavio.mobilecontrol.server.commons.user.UserService;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.wim.WIMEnrollmentBakery;
import com.dalvavio.mobilecontrol.server.commons.wim.WIMEnrollmentBakeryException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.mail.MailerService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;
import com.dalvavio.mobilecontrol.server.session.service.os.OsService;
import com.dalvavio.mobilecontrol.server.session.service.transition.TransitionService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

/**
 * View scoped, so one instance and its fields live for the whole page view; this is what lets
 * later step handlers and the poll see the selections made on earlier steps. It implements
 * Serializable because view-scoped beans may be stored with the view state, so every field must
 * either be serializable or be an injected proxy.
 */
@Named("enrollmentWizardManager")
@ViewScoped
public class EnrollmentWizardManager implements Serializable {
    
    private static final long serialVersionUID = -3645303842646319553L;
    private static final Logger LOGGER = Logger.getLogger(EnrollmentWizardManager.class);
    
    /**
     * Only the LDAP branch of handleFlowStep1Next fires events here; each event carries a random
     * id that also appears in the matching log line.
     */
    @Inject
    private Event<ErrorEvent> errorEvents;
    
    @Inject
    private SessionInformation sessionInfo;
    
    @Inject
    private InternalUserService internalUserService;
    
    @Inject
    private MdmSystemConfiguration mdmSystemConfig;
    
    @Inject
    private CustomerService customerService;
    
    @Inject
    private DeviceGroupService deviceGroupService;
    
    @Inject
    private DeviceService deviceService;
    
    @Inject
    private OsService osService;
    
    @Inject
    private TaskBundleService taskBundleService;
    
    @Inject
    private WinPhoneProfileService winphoneProfileService;
    
    @Inject
    private TransitionService transitionService;
    
    @Inject
    private ExternalUserService externalUserService;
    
    @Inject
    private CommonResourceProvider commonResourceProvider;
    
    @Inject
    private UserBean userBean;
    
    @Inject
    private MailerService mailer;
    
    @Inject
    private StreamedQrCodeBean streamedQrCodeBean;
    
    @Inject
    protected FacesContextService facesContextService;
    
    @Inject
    private SystemProperties systemProperties;
    
    @Inject
    private LdapLookupService lookup;

    /**
     * The BasicUserService qualifier selects which UserService implementation is injected; here it
     * turns a cloud UserDTO into a User in handleFlowStep2Next.
     */
    @Inject
    @BasicUserService
    UserService userService;

    @Inject
    private WIMEnrollmentBakery wimBakery;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private AndroidProfileService androidProfileService;

    @Inject
    private IosProfileService iosProfileService;

    /**
     * Current customer, loaded by refreshCustomer; the user-management mode, licence, platform and
     * Android checks all read its properties, so refreshCustomer must run before any of them.
     */
    protected Customer customer;

    @Inject
    private EnrollmentHandlingService enrollmentHandlingService;

    /**
     * Fired once, from checkEnrollmentState, when the enroll transition finishes successfully or
     * is skipped.
     */
    @Inject
    private Event<OnboardingCompletionEvent> onboardingCompletionEvent;
    
    /**
     * Used for ajax updates, input resets and client scripts; every growl or form refresh in this
     * class goes through it.
     */
    @Inject
    protected PrimeFaces primeFaces;

    @Inject
    private MicrosoftGraphAPI graphApi;

    @Inject
    private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;

    @Inject
    private ChromePolicyService chromePolicyService;

    /**
     * Only touched by onCloseWizard, which clears its search text so the next wizard run starts
     * with an unfiltered user list.
     */
    @Inject
    private LazyUserListModel userListModel;

    /**
     * Value handed to the page's poll through getPollInterval; it is set when the enrollment step
     * starts and set again when the token has appeared.
     */
    private static final int POLL_INTERVAL_WAIT_FOR_COMPLETED = 5;
    /**
     * Ids of the two pages that can host the wizard; fromDashboard picks one of them for ajax
     * updates, input resets and field error ids.
     */
    private static final String LIST_DEVICES_FORM = "listDevicesForm";
    private static final String DASHBOARD_FORM = "dashboardForm";
    private static final String SUCCESSFUL_ENROLLMENT_FOR = "successfully started enrollment for ";

    /**
     * Tab ids as carried in FlowEvent old and new steps. handleFlow compares them with equals, so
     * they must match the wizard tab ids of the view exactly. The _CLOUD first tab is the one
     * handleFlowStep3Back returns to under the central UI.
     */
    private static final String WIZARD_TAB_LDAP_FIRST = "enterUserSeachParameter";
    private static final String WIZARD_TAB_LDAP_SECOND = "selectDataSet";
    private static final String WIZARD_TAB_DEVICE_DETAILS = "deviceDetails";
    private static final String WIZARD_TAB_TASKBUNDLE = "selectTaskbundle";
    private static final String WIZARD_TAB_ENROLLMENT = "enrollmentProcess";
    private static final String WIZARD_TAB_LDAP_FIRST_CLOUD = "enterUserSeachParameterCloud";

    /**
     * ASSIGN and SKIP are the values of selectedUserAssignmentMode. The ENROLL_* values are the
     * options placed in selectableTaskBundleOptions and read back from selectedTaskBundleOption by
     * handleFlowStep4next and its handlers.
     */
    public static final String SELECTED_OPTION_ASSIGN = "ASSIGN";
    public static final String SELECTED_OPTION_SKIP = "SKIP";
    public static final String SELECTED_OPTION_ENROLL = "ENROLL";
    public static final String SELECTED_OPTION_ENROLL_IOS_USER_ENROLLMENT = "ENROLL_IOS_USER_ENROLLMENT";
    public static final String SELECTED_OPTION_ENROLL_IOS_USER_ENROLLMENT_WITH_TASK_BUNDLE = "ENROLL_IOS_USER_ENROLLMENT_WITH_TASK_BUNDLE";
    public static final String SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE = "ENROLL_WITH_TASK_BUNDLE";
    public static final String SELECTED_OPTION_ENROLL_DALVAVIO_CONTAINER_WITH_TASK_BUNDLE = "ENROLL_DALVAVIO_CONTAINER_WITH_TASK_BUNDLE";
    public static final String SELECTED_OPTION_ENROLL_DALVAVIO_CONTAINER_WITH_POLICY = "ENROLL_DALVAVIO_CONTAINER_WITH_POLICY";
    public static final String SELECTED_OPTION_ENROLL_POLICY = "ENROLL_POLICY";
    /**
     * Message keys passed to the faces message helpers for not-found and generic failures.
     */
    public static final String COULD_NOT_FIND = "could_not_find";
    public static final String ERROR_OCCURRED = "error_occurred";
    /**
     * Put before and after each non-empty external LDAP search term so that the search matches the
     * term anywhere in the attribute.
     */
    public static final String LDAPWILDCARD = "*";

    /**
     * Flags the view reads to show the Back, Next and Finish buttons; each step handler sets the
     * combination for the tab it leads to.
     */
    private boolean showWizardBack = false;
    private boolean showWizardNext = false;
    private boolean showWizardFinish = false;
    private boolean showDeviceEnrollmentWizard;
    /**
     * Zero-based index of the active step for the step indicator, which passedStep compares
     * against. It moves by one per step, by two when user assignment is skipped, and is set back
     * to 0 in init and onCloseWizard.
     */
    private int stepsActiveIndex;
    
    /**
     * Either ASSIGN or SKIP. initLdapWizard resets it to ASSIGN; SKIP bypasses user search and
     * selection and also affects the Android platform item.
     */
    private String selectedUserAssignmentMode;
    
    private String ldapSearchParamUserName;
    private String ldapSearchParamLastName;
    private String ldapSearchParamFirstName;
    private String ldapSearchParamEmailAddress;
    /**
     * These defaults do not last: init sets all five mode flags from the customer's
     * general.usermanagement.mode property, so at most one of them ends up true.
     */
    private boolean isInternalLdap = true;
    private boolean isExternalLdap = true;
    protected boolean isCloudManagement = true;
    protected boolean isAzureUserManagement = true;
    private boolean ldapNone = false;
    
    /**
     * Search results for the internal and external LDAP modes; the first entry of each is
     * preselected after a search.
     */
    private List<InternalUser> selectableInternalLdapUsers;
    private List<LdapLookupResult> selectableExternalLdapUsers;
    
    private String selectedLdapEmail;
    private String selectedLdapUser;
    protected UserDTO selectedCloudUser;
    private InternalUser selectedInternalLdapUser;
    private LdapLookupResult selectedExternalLdapUser;
    private LdapServerConfig ldapServerConfig;
    protected List<AzureUser> selectableAzureUsers;
    protected AzureUser selectedAzureUser;

    /**
     * Platform and device group chosen on the device-details page. They are copied into the device
     * only in handleFlowStep3next, and the platform steers bundle loading, option building and
     * mail content after that.
     */
    private Long tmpDeviceGroupId;
    protected OsPlatform tmpDevicePlatform;
    private List<SelectItem> deviceOwnerItems;
    private List<SelectItem> deviceGroupItems;
    private List<SelectItem> devicePlatforms;
    /**
     * The device under construction. setShowDeviceEnrollmentWizard and initDeviceDetails replace
     * it, the user-selection and device-details handlers fill it, and whichever enrollment handler
     * runs saves it, which gives it the id used for transitions.
     */
    protected Device device;
    /**
     * Holds one of the ENROLL_* constants; the prepare methods preselect a value, and
     * handleFlowStep4next branches on it.
     */
    protected String selectedTaskBundleOption;
    private List<SelectItem> selectableTaskBundleOptions;
    /**
     * Candidate lists for the option page: standard task bundles (Windows Phone profiles on that
     * platform) and container-enrollment bundles. Each has a filtered list that backs the
     * data-table filter; resetFiltersOfDataTables points it back at the full list.
     */
    protected List<EnrollmentWizardBundleContainer> bundleContainers;
    protected List<EnrollmentWizardBundleContainer> bundleContainersFiltered;
    protected List<EnrollmentWizardBundleContainer> bundleContainersForCom;
    protected List<EnrollmentWizardBundleContainer> bundleContainersForComFiltered;
    private EnrollmentWizardBundleContainer selectedBundle;
    private EnrollmentWizardBundleContainer selectedBundleForCom;

    /**
     * Container configuration profiles for container-only enrollment with a policy; they are
     * loaded only for Android and iOS.
     */
    protected List<EnrollmentWizardBundleContainer> dalvavioContainerConfigurations;
    protected List<EnrollmentWizardBundleContainer> dalvavioContainerConfigurationsFiltered;
    protected EnrollmentWizardBundleContainer selectedContainerConfiguration;

    /**
     * Chrome security policies offered for Chrome enrollment with a policy; the first one is
     * preselected when the list is not empty.
     */
    protected List<EnrollmentWizardBundleContainer> chromePolicies;
    protected List<EnrollmentWizardBundleContainer> chromePoliciesFiltered;
    protected EnrollmentWizardBundleContainer selectedChromePolicy;

    /**
     * Managed Apple ID for iOS user enrollment, filled in from the assigned user's VPP record by
     * prepreIosUserEnrollmentData. The retire-info flag is set instead when that record exists but
     * its ID is blank.
     */
    protected String iosUserEnrollManagedAppleId;
    protected boolean iosUserEnrollShowRetireInfo;
    protected List<EnrollmentWizardBundleContainer> iosUserEnrollBundles;
    protected List<EnrollmentWizardBundleContainer> iosUserEnrollBundlesFiltered;
    protected EnrollmentWizardBundleContainer selectedIosUserEnrollBundle;

    /**
     * Token read from the enroll transition's enrollmentToken property during the token phase; the
     * QR codes, links and mail bodies are built from it.
     */
    private String enrollmentToken;
    /**
     * Poll state in two phases: startTransitionCheckerPoll is true while waiting for the token,
     * and waitForEnrollment is true while waiting for the final status. onPollWaitForTransition
     * checks them in that order, and the handlers clear one as they set the other.
     */
    private boolean startTransitionCheckerPoll;
    private boolean waitForEnrollment;
    private boolean renderWpNativeEnrollment;
    private boolean renderIosEnrollmentByToken;
    private boolean enrollmentSuccessful;
    private boolean enrollmentFailed;
    /**
     * Starts at 0 and is set to the constant when polling begins.
     */
    private int pollInterval;
    /**
     * Customer server URL built from the core.ServerFqdn property once the token has appeared. The
     * mail, QR code and macOS link code reads it, so it has a value only after the token phase.
     */
    String customerFqdn;
    private String enrollmentEmail;
    private String enrollUrl;
    private String emailForSendingInstructions;
    protected String enrollmentDataString;
    private String windowsPassword;
    private String windowsUser;
    private String windowsDomain;
    /**
     * True when the wizard is opened from the dashboard page; it picks the form ids and the page
     * to return to.
     */
    protected boolean fromDashboard;
    /**
     * Id of the enroll transition the poll follows; the enrollment handler run from
     * handleFlowStep4next sets it.
     */
    protected Long enrollmentTransitionId;
    private String windowsPpkgLink;
    /**
     * The enroll transition with its properties, reloaded on each token-phase poll; the mail, the
     * platform getters and the AfW and iOS user-enrollment checks read it.
     */
    private Transition enrollmentTransition;
    /**
     * Whether an APNS certificate is installed; it disables the iOS and macOS platform items and
     * drives isShowApnsError.
     */
    protected boolean apnsCertPresent;
    /**
     * Android management modes of the customer, recomputed by refreshCustomer; they feed
     * isAndroidEnabled, skipTaskBundle and isShowAfwError.
     */
    private boolean androidManagementModeDevice;
    private boolean androidManagementModeEnterprise;
    private boolean androidManagementModeEnterpriseOnly;
    /**
     * Set when the first step is rejected so the view can focus the user-assignment panel; cleared
     * once a search or a close runs.
     */
    private boolean enableFocusForUserAssignmentPanel;
    /**
     * Set by setAvailablePlatforms when Android is limited to Android Enterprise and assignment is
     * skipped, so the view can warn about the missing user.
     */
    boolean showSkippedAssignmentError;

    /**
     * Runs once per view instance after injection. The view id decides whether the wizard sits on
     * the dashboard, which then chooses the form ids and the page to return to. The customer is
     * loaded first because the mode flags, the LDAP configuration and the platform list all read
     * customer properties.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        
        // Only the exact id /content/index.xhtml counts as the dashboard; any other view is
        // treated as the device list.
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        fromDashboard = false;
        if (viewId.equals("/content/index.xhtml")) {
            fromDashboard = true;
        }
        refreshCustomer();

        // check how user management of customer is configured
        String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");
        // Each flag compares the mode with one literal, so at most one is true. Any value other
        // than the five literals leaves all five false; initLdapWizard then loads an LDAP server
        // config, and handleFlowStep1Next runs the external LDAP search.
        isInternalLdap = "internal".equals(userManagementMode);
        isExternalLdap = "external".equals(userManagementMode);
        isAzureUserManagement = "azure".equals(userManagementMode);
        isCloudManagement = "cloud".equals(userManagementMode);
        ldapNone = "none".equals(userManagementMode);
        apnsCertPresent = CustomerUtils.isApnsCertificateInstalled(customer);
        // initLdapWizard must follow the mode flags because it uses them to decide whether to load
        // the LDAP configuration. initDeviceDetails comes after it because setAvailablePlatforms
        // reads selectedUserAssignmentMode, which initLdapWizard resets to ASSIGN.
        initLdapWizard();
        initDeviceDetails();
        stepsActiveIndex = 0;
    }

    /**
     * Page to leave for when a flow step is refused for lack of rights; it is the same page the
     * wizard was opened from.
     */
    protected String getNavigationPageForError() {
        if (fromDashboard) {
            return "/content/index.xhtml";
        }
        return "/content/devices/listDevices.xhtml";
    }

    /**
     * Initialize the new device for enrollment with default properties.
     */
    public void initDeviceDetails() {
        List<DeviceGroup> deviceGroups;
        // If the group list cannot be loaded, the method returns early. The device, the owner
        // list, the platform list and the group list then keep their previous values, which are
        // null on the first call from init.
        try {
            deviceGroups = deviceGroupService.listDeviceGroups();
        }
        catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("devicegroup_could_not_load_list", FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
            LOGGER.error("database error", e);
            return;
        }

        // get available device owners
        deviceOwnerItems = new ArrayList<>(2);
        // Corporate and employee owners are the only owner choices, and each has a localized
        // label.
        deviceOwnerItems.add(new SelectItem(DeviceOwner.corporate, Utilities.getLocalizedMessage("inv_devices_deviceOwner_corporate")));
        deviceOwnerItems.add(new SelectItem(DeviceOwner.employee, Utilities.getLocalizedMessage("inv_devices_deviceOwner_employee")));

        // get available platforms:
        setAvailablePlatforms();

        // get available device groups
        deviceGroupItems = new ArrayList<>(deviceGroups.size());
        for (DeviceGroup dg : deviceGroups) {
            // Double quotes in group names become two single quotes; for example, Sales "EU" is
            // listed as Sales ''EU''. The trailing SelectItem arguments are description null,
            // disabled false and escape true.
            deviceGroupItems.add(new SelectItem(dg.getDeviceGroupId(), StringUtils.replace(dg.getName(), "\"", "''"), null, false, true)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // A plain Device is created here. The default platform is then the first platform item
        // that has a value and is not disabled. For example, with Android disabled and iOS enabled
        // the default is iOS. With no enabled item it is null, which validateDeviceInformation
        // later rejects.
        device = new Device();

        // set first available platform as initially selected.
        tmpDevicePlatform = devicePlatforms.stream()
                .filter(item -> item.getValue() != null)
                .filter(item -> !item.isDisabled())
                .map(item -> (OsPlatform)item.getValue())
                .findFirst()
                .orElse(null);
    }

    /**
     * Rebuilds the platform choices from the platform and licence flags of userBean. An item is
     * added only when its platform is active and a matching licence flag is set, and some items
     * are added but disabled. It is called from initDeviceDetails and again on leaving the first
     * step, because the Android item and the skip warning depend on selectedUserAssignmentMode.
     */
    protected void setAvailablePlatforms() {
        showSkippedAssignmentError = false;

        // When Android Enterprise is the customer's only Android mode, skipping user assignment is
        // flagged here so the view can warn. isAndroidEnabled disables Android for the same case
        // unless userBean reports SmSec-only.
        if (CustomerUtils.isAndroidManagementModeEnterpriseOnly(customer) && SELECTED_OPTION_SKIP.equals(selectedUserAssignmentMode)) {
            showSkippedAssignmentError = true;
        }

        devicePlatforms = new ArrayList<>();

        if (userBean.isPlatformAndroidActive()) {
            // The fourth SelectItem argument is the disabled flag, so Android appears in the list
            // but cannot be selected while isAndroidEnabled returns false.
            if (userBean.isSmcAvailable() || userBean.isSmSecAvailable()) {
                // show android, if platform is active and smc or smsec license is available
                devicePlatforms.add(new SelectItem(OsPlatform.android,
                        Utilities.getLocalizedMessage("platform_android"), "", !isAndroidEnabled()));
            }
        }
        if (userBean.isPlatformIosActive()) {
            if (userBean.isSmcAvailable() || userBean.isSmSecAvailable()) {
                // iOS is disabled when no APNS certificate is installed, unless the customer is
                // SmSec-only; macOS below is disabled whenever the certificate is missing,
                // whatever the licence.
                devicePlatforms.add(new SelectItem(OsPlatform.ios,
                        Utilities.getLocalizedMessage("platform_ios"),
                        null, (!apnsCertPresent && !CustomerUtils.isSmSecOnly(customer))));
            }
        }
        // macOS needs the SMC licence; an SmSec licence alone does not add it.
        if (userBean.isPlatformMacOsActive()) {
            if (userBean.isSmcAvailable()) {
                devicePlatforms.add(new SelectItem(OsPlatform.macos,
                        Utilities.getLocalizedMessage("platform_macos"),
                        null, !apnsCertPresent));
            }
        }
        if (userBean.isPlatformWindowsDesktopActive()) {
            if (userBean.isSmcAvailable()) {
                // The Windows items are built without a disabled argument, and Chrome passes
                // false, so these platforms are always selectable once listed.
                devicePlatforms.add(new SelectItem(OsPlatform.windowsdesktop,
                        Utilities.getLocalizedMessage("platform_windowsdesktop")));
            }
        }
        if (userBean.isPlatformWindowsPhoneActive()) {
            if (userBean.isSmcAvailable()) {
                devicePlatforms.add(new SelectItem(OsPlatform.windowsphone,
                                Utilities.getLocalizedMessage("platform_windowsphone")));
            }
        }
        if(userBean.isPlatformChromeActive()) {
          if(userBean.isSmSecAvailable()) {
            // Chrome is the only platform added on the SmSec licence alone; SMC does not enable
            // it.
            devicePlatforms.add(new SelectItem(OsPlatform.chrome,
                    Utilities.getLocalizedMessage("platform_chrome"),
                    null, false));
          }
      }
    }

    /**
     * Android is enabled if any of four grants holds: Enterprise mode with an AfW licence,
     * device-admin mode with an SMC licence, container availability, or SmSec-only. Take an
     * Enterprise-only customer with an AfW licence, no container licence and mode SKIP: the first
     * grant gives true, then the override below turns it back to false. With mode ASSIGN the
     * result stays true.
     */
    protected boolean isAndroidEnabled() {
        boolean androidEnabled = false;
        boolean afwAvailable = userBean.isAfwAvailable();
        boolean smcAvailable = userBean.isSmcAvailable();
        boolean dalvavioContainerAvailable = userBean.isDalvavioContainerAvailable();
        boolean smSecOnly = userBean.isSmSecOnly();
        boolean androidEnterpriseManagementOnly = CustomerUtils.isAndroidManagementModeEnterpriseOnly(customer);
        boolean skipUserAssignment = SELECTED_OPTION_SKIP.equals(selectedUserAssignmentMode);
        androidEnabled |= androidManagementModeEnterprise && afwAvailable;
        androidEnabled |= androidManagementModeDevice && smcAvailable;
        androidEnabled |= dalvavioContainerAvailable;
        androidEnabled |= smSecOnly;

        // disable android if android enterprise is configured in customer without multi-platform support and container management
        // and user assignment mode is set to "SKIP"
        if (!smSecOnly && androidEnterpriseManagementOnly && skipUserAssignment) {
            // This override wins over every grant above except SmSec-only, which the condition
            // excludes.
            androidEnabled = false;
        }
        return androidEnabled;
    }

    /**
     * Initialize the LDAP wizard. Load LDAP server configuration and reset all values.
     */
    private void initLdapWizard(){
        // Resets the first tab to ASSIGN with only Next visible, and clears the search terms and
        // the two LDAP selections; result lists and cloud or Azure selections are not touched
        // here.
        selectedUserAssignmentMode = SELECTED_OPTION_ASSIGN;
        showWizardFinish = false;
        showWizardBack = false;
        showWizardNext = true;
        ldapSearchParamEmailAddress = null;
        ldapSearchParamFirstName = null;
        ldapSearchParamLastName = null;
        ldapSearchParamUserName = null;
        selectedInternalLdapUser = null;
        selectedExternalLdapUser = null;

        // load LDAP server configuration if user must be imported from LDAP 
        byte[] aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
        // The customer-specific key is derived whether or not an LDAP config is needed, and
        // finally wipes it after getLdapServerConfig has used it, even when that call throws. The
        // config is loaded for every mode other than internal, none and cloud, which includes
        // azure and any unrecognised value.
        try {
            if (!isInternalLdap && !ldapNone && !isCloudManagement) {
                ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);
            }
        } finally {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    /**
     * Handler for finishing the device enrollment. Resets the wizard state.
     * 
     * @return the page to navigate to
     */
    public String onFinishDeviceEnrollment() {
        // Clears the poll flags so later polls do nothing, hides the wizard and resets the hosting
        // form's inputs before returning to the opening page. Unlike onCloseWizard, it keeps the
        // search terms, the selections and stepsActiveIndex.
        showWizardBack = false;
        showWizardFinish = false;
        showWizardNext = true;
        showDeviceEnrollmentWizard = false;
        enrollmentSuccessful = false;
        startTransitionCheckerPoll = false;
        waitForEnrollment = false;
        resetForm();
        if (fromDashboard) {
            return "/content/index.xhtml";
        }
        return "/content/devices/listDevices.xhtml";
    }

    /**
     * Handler for flow events of the wizard component.
     * 
     * @param event the FlowEvent
     * @return the tab identifier
     */
    public String handleFlow(FlowEvent event) {
        // Every step change checks the create and enroll rights again. With false,
        // checkStartEnrollmentWizard also rejects the request when rights are missing; the method
        // then navigates away and returns an empty step id.
        if(!checkStartEnrollmentWizard(false)){
            Utilities.navigateToPage(getNavigationPageForError());
            return "";
        }
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // Only the tab pairs listed below are handled. Any other pair returns newStep as it is,
        // without changing stepsActiveIndex or the button flags.
        try {
            // enter search param page -> LDAP search
            if ((WIZARD_TAB_LDAP_FIRST.equals(oldStep) || WIZARD_TAB_LDAP_FIRST_CLOUD.equals(oldStep))
                    && WIZARD_TAB_LDAP_SECOND.equals(newStep)) {
                return handleFlowStep1Next(oldStep, newStep);
            }
            // LDAP search -> enter search param page
            else if (WIZARD_TAB_LDAP_SECOND.equals(oldStep) && 
            		(WIZARD_TAB_LDAP_FIRST.equals(newStep) || WIZARD_TAB_LDAP_FIRST_CLOUD.equals(newStep))){
                return handleFlowStep2Back(oldStep, newStep);
            }
            // LDAP search -> device details
            else if (WIZARD_TAB_LDAP_SECOND.equals(oldStep) && WIZARD_TAB_DEVICE_DETAILS.equals(newStep)) {
                return handleFlowStep2Next(oldStep, newStep);
            }
            // device details -> LDAP search
            else if (WIZARD_TAB_DEVICE_DETAILS.equals(oldStep) && WIZARD_TAB_LDAP_SECOND.equals(newStep)) {
                return handleFlowStep3Back(oldStep, newStep);
            }
            // device details -> task bundle
            else if (WIZARD_TAB_DEVICE_DETAILS.equals(oldStep) && WIZARD_TAB_TASKBUNDLE.equals(newStep)) {
                return handleFlowStep3next(oldStep, newStep);
            }
            // task bundle -> enrollment
            else if (WIZARD_TAB_TASKBUNDLE.equals(oldStep) && WIZARD_TAB_ENROLLMENT.equals(newStep)) {
                return handleFlowStep4next(oldStep, newStep);
            }
            // task bundle -> device details without LDAP search
            else if (ldapNone && WIZARD_TAB_TASKBUNDLE.equals(oldStep) && WIZARD_TAB_DEVICE_DETAILS.equals(newStep)) {
                // With user management set to none, device details is the first tab, so Back is
                // hidden when the user returns to it.
                showWizardBack = false;
                showWizardNext = true;
                showWizardFinish = false;
                stepsActiveIndex--;
            }
            // task bundle -> device details
            else if (WIZARD_TAB_TASKBUNDLE.equals(oldStep) && WIZARD_TAB_DEVICE_DETAILS.equals(newStep)) {
                // With user management active the button flags are left as they were; the index
                // still moves back one step.
                stepsActiveIndex--;
            }
        } catch (OperationFailedException e) {
            // Each checked failure from the step handlers logs the device, queues a growl message
            // and keeps the user on the current tab by returning oldStep.
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            updateGlobalMessageGrowl();
            return oldStep;
        } catch (NoMoreDevicesAllowedException e) {
            // Raised when saving the device is refused by the device-count licence check; it is
            // shown with the licence-maximum message key rather than the generic error.
            Utilities.addGlobalMessageToContext("errordescr_server_license_maximum_reached",FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            updateGlobalMessageGrowl();
            return oldStep;
        } catch (UnknownException e) {
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not start task bundle with id " + selectedBundle.getId() + " for " + device, e);
            updateGlobalMessageGrowl();
            return oldStep;
        }
    
        LOGGER.debug("handleFlow() - step " + oldStep + " -> step " + newStep);
        return newStep;
    }

    /**
     * Refreshes the customer object for displaying the current
     * infos in the enrollment wizard.
     */
    public void refreshCustomer(){
        // Loads the current customer with its properties and recomputes the Android modes and the
        // APNS flag from it. On failure only a message is queued, and the customer and these flags
        // keep their previous values.
        try {
            customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
            androidManagementModeDevice = CustomerUtils.isAndroidManagementModeDeviceAdmin(customer);
            androidManagementModeEnterprise = CustomerUtils.isAndroidManagementModeEnterprise(customer);
            androidManagementModeEnterpriseOnly = CustomerUtils.isAndroidManagementModeEnterpriseOnly(customer);
            apnsCertPresent = CustomerUtils.isApnsCertificateInstalled(customer);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInfo.getCurrentCustomerId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext(COULD_NOT_FIND, FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find customer with id " + sessionInfo.getCurrentCustomerId() + " - database error", e);
            Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
        }
    }

    /**
     * Handle the "next" button click on the enrollment type page. 
     * 
     * @param oldStep the old step (current step)
     * @param newStep the new step (next step)
     * @return the identifier of the now active step
     */
    String handleFlowStep4next(String oldStep, String newStep)
            throws OperationFailedException, NoMoreDevicesAllowedException, UnknownException {
        
        LOGGER.debug("handleFlow() - step selectTaskbundle -> step enrollmentProcess");

        // Windows Phone and Windows desktop both use the native Windows enrollment panel on the
        // last tab.
        renderWpNativeEnrollment = false;
        if(OsPlatform.windowsphone.equals(tmpDevicePlatform) || OsPlatform.windowsdesktop.equals(tmpDevicePlatform)) {
            renderWpNativeEnrollment = true;
        }
        // iOS user enrollment covers both of its variants. standardEnrollment is true for ENROLL
        // and ENROLL_WITH_TASK_BUNDLE, and also for any non-iOS-user option when container-only
        // enrollment is not available for the platform; for example, Windows desktop with
        // ENROLL_POLICY still counts as standard.
        boolean iosUserEnrollment = SELECTED_OPTION_ENROLL_IOS_USER_ENROLLMENT.equals(selectedTaskBundleOption)
                || SELECTED_OPTION_ENROLL_IOS_USER_ENROLLMENT_WITH_TASK_BUNDLE.contentEquals(selectedTaskBundleOption);
        boolean standardEnrollment = !iosUserEnrollment && (SELECTED_OPTION_ENROLL.equals(selectedTaskBundleOption)
                     || SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE.equals(selectedTaskBundleOption)
                     || !isDalvavioContainerOnlyEnrollmentAvailable());
        boolean chromeEnrollment = SELECTED_OPTION_ENROLL_POLICY.equals(selectedTaskBundleOption)
                                && OsPlatform.chrome.equals(tmpDevicePlatform);
        boolean dalvavioContainerOnly = SELECTED_OPTION_ENROLL_DALVAVIO_CONTAINER_WITH_TASK_BUNDLE.equals(selectedTaskBundleOption)
                                   || SELECTED_OPTION_ENROLL_DALVAVIO_CONTAINER_WITH_POLICY.equals(selectedTaskBundleOption);
        // Token-based enrollment is shown only for iOS, and only when the option is neither
        // container-only nor user enrollment and the customer is not SmSec-only.
        renderIosEnrollmentByToken = false;
        if(OsPlatform.ios.equals(tmpDevicePlatform) && !dalvavioContainerOnly && !isSmSecOnly() && !iosUserEnrollment) {
            renderIosEnrollmentByToken = true;
        }

        // Chrome is checked first because a Chrome ENROLL_POLICY selection also makes
        // standardEnrollment true, since container-only enrollment is never available for Chrome.
        // Each handler returns null on success and oldStep after queuing a message.
        if (chromeEnrollment) {
            if (handleChromePolicyEnrollment(oldStep) != null) {
                // error occurred - stay on current page
                return oldStep;
            }
        } else if (standardEnrollment) {
            if (handleFullEnrollment(oldStep) != null) {
                // error occurred - stay on current page
                return oldStep;
            }
        } else if (iosUserEnrollment) {
            // A missing or whitespace-only managed Apple ID is refused before the device is saved,
            // for both user-enrollment variants.
            if (StringUtils.isBlank(iosUserEnrollManagedAppleId)) {
                facesContextService.addGlobalMessageToContext("device_enrollment_wizard_enrollment_ios_managed_apple_id_empty", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            if (handleIosUserEnrollment(oldStep) != null) {
                // error occurred - stay on current page
                return oldStep;
            }
        } else if (dalvavioContainerOnly) {
            if (handleComEnrollment(oldStep) != null) {
                // error occurred - stay on current page
                return oldStep;
            }
        }
        // Reached when no handler reported an error. The poll starts in its token phase, and all
        // three buttons are hidden while the last tab waits.
        enrollmentFailed = false;
        startTransitionCheckerPoll = true;
        pollInterval = POLL_INTERVAL_WAIT_FOR_COMPLETED;
        updateForm();
        showWizardBack = false;
        showWizardNext = false;
        showWizardFinish = false;
        stepsActiveIndex++;
        return newStep;
    }
    
    /**
     * Saves the device, then starts iOS user enrollment with the managed Apple ID, either as part
     * of the selected iOS user-enrollment bundle or directly. It returns null on success and
     * oldStep after queuing an error. In both variants enrollmentTransitionId ends up as the last
     * matching enroll transition found; for example, if a bundle held two enroll tasks, the second
     * one's id would be kept.
     */
    protected String handleIosUserEnrollment(String oldStep) throws OperationFailedException, NoMoreDevicesAllowedException, UnknownException {
        if (SELECTED_OPTION_ENROLL_IOS_USER_ENROLLMENT_WITH_TASK_BUNDLE.equals(selectedTaskBundleOption)) {
            if (selectedIosUserEnrollBundle == null) {
                facesContextService.addGlobalMessageToContext("taskbundle_not_selected", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }

            try {
                deviceService.save(device);
            } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error(String.format("%s: %s", "could not create device in cloud " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            LOGGER.debug("successfully saved device: " + device);
            // The device must be saved first, because the bundle transition is created from
            // device.getDeviceId().
            TaskBundleTransition enrollmentBundle = taskBundleService.createTaskBundleTransitionForIosUserEnrolledDevice(device.getDeviceId(),
                    selectedIosUserEnrollBundle.getId(), iosUserEnrollManagedAppleId);
            for(TaskBundleTransitionTask tbundletask: enrollmentBundle.getTasks()) {
                if(tbundletask.getAssociatedTransition().getTransitionType().equals(TransitionType.enroll)) {
                    enrollmentTransitionId = tbundletask.getAssociatedTransition().getTransitionId();
                }
            }
            LOGGER.debug(SUCCESSFUL_ENROLLMENT_FOR + device);
        } else {
            try {
                deviceService.save(device);
            } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error("could not create device in cloud " + device, e);
                return oldStep;
            }
            deviceService.enrollIosUserEnrollment(device.getDeviceId(), iosUserEnrollManagedAppleId);
            // The direct call returns nothing here, so the transition id is taken from the
            // device's transition list, skipping enroll transitions that have already failed
            // completely.
            for(Transition trans: transitionService.list(device.getDeviceId())) {
                if(trans.getTransitionType().equals(TransitionType.enroll) && !trans.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                    enrollmentTransitionId = trans.getTransitionId();
                }
            }
            LOGGER.debug(SUCCESSFUL_ENROLLMENT_FOR + device);
        }

        return null;
    }

    /**
     * Handles container-only enrollment. With a bundle, it saves the device and, for Android or
     * iOS, creates the bundle transition. With a policy, it saves the device, assigns the selected
     * container configuration as an Android or iOS profile, and starts container enrollment.
     * Returns null on success and oldStep otherwise.
     */
    protected String handleComEnrollment(String oldStep) throws OperationFailedException, NoMoreDevicesAllowedException, UnknownException {
        if(SELECTED_OPTION_ENROLL_DALVAVIO_CONTAINER_WITH_TASK_BUNDLE.equals(selectedTaskBundleOption)) {
            if(selectedBundleForCom == null) {
                Utilities.addGlobalMessageToContext("taskbundle_not_selected", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            try {
                deviceService.save(device);
            } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error(String.format("%s: %s", "could not create device in cloud " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            LOGGER.debug("successfully saved device: " + device);
            // create task bundle transition as was selected by user and start task bundle transition
            if (OsPlatform.android.equals(tmpDevicePlatform) || OsPlatform.ios.equals(tmpDevicePlatform)) {
                TaskBundleTransition enrollmentBundle = taskBundleService.createTaskBundleTransitionForDevice(device.getDeviceId(), selectedBundleForCom.getId());
                for (TaskBundleTransitionTask tbundletask : enrollmentBundle.getTasks()) {
                    if (tbundletask.getAssociatedTransition().getTransitionType().equals(TransitionType.enroll)) {
                        enrollmentTransitionId = tbundletask.getAssociatedTransition().getTransitionId();
                    }
                }
                LOGGER.debug(SUCCESSFUL_ENROLLMENT_FOR + device);
            }
        } else {
            // The policy variant requires a selected container configuration; the message reuses
            // the key for an unselected result.
            if(selectedContainerConfiguration == null) {
                Utilities.addGlobalMessageToContext("ldap_result_not_selected", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            try {
                deviceService.save(device);
            } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error("could not create device in cloud " + device, e);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            List<Long> ids = new ArrayList<>();
            ids.add(device.getDeviceId());
            if (OsPlatform.android.equals(tmpDevicePlatform)) {
                deviceService.assignAndroidProfileForDevices(ids,selectedContainerConfiguration.getId(), AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION, false);
            }
            if (OsPlatform.ios.equals(tmpDevicePlatform)) {
                deviceService.assignIosProfileForDevices(ids, selectedContainerConfiguration.getId(), IosProfileType.dalvavioContainerConfiguration, false);
            }
            // In this variant the transition id comes straight from the result of the container
            // enrollment call rather than from a list.
            enrollmentTransitionId = deviceService.enrollDalvavioContainer(device.getDeviceId()).getTransitionId();
        }
        return null;
    }

    /**
     * Requires a selected Chrome policy. It saves the device, assigns that policy to it, and
     * starts enrollment at once, keeping the returned transition id for the poll. Returns null on
     * success and oldStep after an error.
     */
    protected String handleChromePolicyEnrollment(String oldStep) throws OperationFailedException, NoMoreDevicesAllowedException, UnknownException {
        if(selectedChromePolicy == null) {
            Utilities.addGlobalMessageToContext("device_enrollment_wizard_chrome_policy_nothing_selected", FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
            return oldStep;
        }
        try {
            deviceService.save(device);
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not create device in cloud " + device, e);
            return oldStep;
        }

        List<Long> ids = new ArrayList<>();
        ids.add(device.getDeviceId());
        // The assign call takes a list of ids, so the single saved device is wrapped in a
        // one-element list.
        deviceService.assignChromePolicyForDevices(ids, selectedChromePolicy.getId(), false);

        enrollmentTransitionId = deviceService.enrollDeviceNow(device.getDeviceId()).getTransitionId();

        return null;
    }

    /**
     * Queued faces messages appear only after this ajax update of the messages form, which is why
     * each error path calls it after adding its message.
     */
    protected void updateGlobalMessageGrowl() {
        primeFaces.ajax().update(":facesMessagesForm");
    }

    /**
     * ENROLL saves the device and enrolls it at once. Any other option needs selectedBundle. On
     * Windows Phone the selected id names a Windows Phone profile, which becomes the device's
     * assigned object before the save, and the device is then enrolled directly. On Android, iOS,
     * Windows desktop, macOS and Chrome a task bundle transition is created after the save.
     * Returns null on success and oldStep on error.
     */
    protected String handleFullEnrollment(String oldStep) throws OperationFailedException, NoMoreDevicesAllowedException, UnknownException {
        if (SELECTED_OPTION_ENROLL.equals(selectedTaskBundleOption)){
            try {
                deviceService.save(device);
            } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error("could not create device in cloud " + device, e);
                return oldStep;
            }
            deviceService.enrollDeviceNow(device.getDeviceId());
            for(Transition trans: transitionService.list(device.getDeviceId())) {
                if(trans.getTransitionType().equals(TransitionType.enroll) && !trans.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                    enrollmentTransitionId = trans.getTransitionId();
                }
            }
            LOGGER.debug(SUCCESSFUL_ENROLLMENT_FOR + device);
        } else {
            if(selectedBundle == null) {
                Utilities.addGlobalMessageToContext("taskbundle_not_selected", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            if (OsPlatform.windowsphone.equals(tmpDevicePlatform)) {
                // The profile becomes the device's only assigned object: an existing set is
                // cleared first, and a missing set is created.
                AssignedObject windowsAssignedProfile = new AssignedObject();
                Set<AssignedObject> assignedObjects = device.getAssignedObjects();
                if(assignedObjects == null) {
                    assignedObjects = new HashSet<AssignedObject>();
                }
                windowsAssignedProfile.setDevice(device);
                windowsAssignedProfile.setAssigned(winphoneProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(selectedBundle.getId(), false, false));
                windowsAssignedProfile.setManagedObjectType(ManagedObjectType.winphoneProfile);
                assignedObjects.clear();
                assignedObjects.add(windowsAssignedProfile);
                device.setAssignedObjects(assignedObjects);
            }
            try {
                deviceService.save(device);
            } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error(String.format("%s: %s", "could not create device in cloud " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                return oldStep;
            }
            LOGGER.debug("successfully saved device: " + device);
            // create task bundle transition as was selected by user and start task bundle transition
            if (OsPlatform.android.equals(tmpDevicePlatform) || OsPlatform.ios.equals(tmpDevicePlatform) ||
                    OsPlatform.windowsdesktop.equals(tmpDevicePlatform) || OsPlatform.macos.equals(tmpDevicePlatform) ||
                    OsPlatform.chrome.equals(tmpDevicePlatform)) {
                // The enroll task inside the new bundle transition is the one the poll follows; if
                // more than one matches, the last one wins.
                TaskBundleTransition enrollmentBundle = taskBundleService.createTaskBundleTransitionForDevice(device.getDeviceId(), selectedBundle.getId());
                for(TaskBundleTransitionTask tbundletask: enrollmentBundle.getTasks()) {
                    if(tbundletask.getAssociatedTransition().getTransitionType().equals(TransitionType.enroll)) {
                        enrollmentTransitionId = tbundletask.getAssociatedTransition().getTransitionId();
                    }
                }
                LOGGER.debug(SUCCESSFUL_ENROLLMENT_FOR + device);
            } else if(OsPlatform.windowsphone.equals(tmpDevicePlatform)) {
                // On Windows Phone the bundle id was already used as a profile assignment, so no
                // task bundle transition is created and enrollment starts directly.
                deviceService.enrollDeviceNow(device.getDeviceId());
                for(Transition trans: transitionService.list(device.getDeviceId())) {
                    if(trans.getTransitionType().equals(TransitionType.enroll) && !trans.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                        enrollmentTransitionId = trans.getTransitionId();
                    }
                }
                LOGGER.debug(SUCCESSFUL_ENROLLMENT_FOR + device);
            }
        }

        return null;
    }

    /**
     * Attaches the message to one component id, such as listDevicesForm:deviceName, so that it
     * shows next to that field instead of in the growl.
     */
    public void addErrorMessageToForm(String component, String messageKey){
        Utilities.addErrorToComponent(component, messageKey, FacesMessage.SEVERITY_ERROR);
    }
    
    /**
     * Handle the "next" button click on the device details page. 
     * 
     * @param oldStep the old step (current step)
     * @param newStep the new step (next step)
     * @return the identifier of the now active step
     */
    protected String handleFlowStep3next(String oldStep, String newStep) throws OperationFailedException, NoMoreDevicesAllowedException {
        // The form prefix must match the page hosting the wizard, because field error ids and the
        // scroll pane update are built from it.
        String form = "";
        if(fromDashboard){
            form = DASHBOARD_FORM;
        } else{
            form = LIST_DEVICES_FORM;
        }
        // check required fields
        if (!validateDeviceInformation(form)) {
            return oldStep;
        }

        // init device properties
        device.setOs(osService.getDefaultOs(tmpDevicePlatform));
        // The device gets the default OS for the chosen platform and the DeviceGroup for the
        // chosen group id. Both are set only after validation, so a rejected page leaves the
        // device unchanged.
        device.setDeviceGroup(deviceGroupService.get(tmpDeviceGroupId, true));

        // EAS is not supported for macOS and Chrome devices
        if(OsPlatform.macos.equals(tmpDevicePlatform) || OsPlatform.chrome.equals(tmpDevicePlatform)) {
            // macOS and Chrome devices are marked as not supporting EAS before any bundle or
            // option is prepared.
            device.setEasState(EASState.NOT_SUPPORTED);
        }

        // Chrome devices also get fixed NAC and container states; other platforms are not changed.
        setNotSupportedNacAndContainerStatesForChrome();

        // load the list of available task bundles
        prepareTaskBundleContainers();

        LOGGER.debug("handleFlow() - step deviceDetails -> step selectTaskbundle");
        // decide if device could be enrolled
        prepareSelectableEnrollmentOptions();

        prepreIosUserEnrollmentData();

        // prepareSelectableEnrollmentOptions has already filled selectableTaskBundleOptions. The
        // Chrome branch and the other-platform branch replace that list, while the container-only
        // branch keeps it and only loads container configurations. For example, an Android device
        // with container support in an Enterprise-only customer keeps three options: the bundle
        // option and the two container options.
        if (isDalvavioContainerOnlyEnrollmentAvailable()) {
            prepareSelectableTaskBundleOptionsForDalvavioContainerOnly();
        }
        else if (OsPlatform.chrome.equals(tmpDevicePlatform)) {
            prepareSelectableTaskBundleOptionsForChrome();
        }
        else {
            prepareSelectableTaskBundleOptionsForAnyOtherPlatform();
        }
        // With user management set to none, the option tab shows Back, because device details
        // before it is the first tab.
        if(ldapNone) {
            showWizardBack = true;
            showWizardNext = true;
            showWizardFinish = false;
        }
        // Filters are reset before the step opens, so the bundle tables show every row that was
        // just loaded.
        resetFiltersOfDataTables(form);
        stepsActiveIndex++;
        return newStep;
    }

    /**
     * Offers full enrollment unless Android is limited to Android Enterprise and userBean is not
     * SmSec-only. It also offers enrollment with a bundle, whose label reads policy on Windows
     * Phone because the list there holds profiles. The bundle option is preselected when any
     * standard bundle exists, and plain ENROLL otherwise.
     */
    protected void prepareSelectableTaskBundleOptionsForAnyOtherPlatform() {
        selectableTaskBundleOptions = new ArrayList<>();

        // add full enrollment option unless an android device is managed by android enterprise only
        if (!CustomerUtils.isAndroidManagementModeEnterpriseOnly(customer) || userBean.isSmSecOnly() || !OsPlatform.android.equals(tmpDevicePlatform)) {
            selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL,
                    Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_full")));
        }

        if (OsPlatform.windowsphone.equals(tmpDevicePlatform)) {
            selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE,
                    Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_full_with_policy")));
        } else {
            selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE,
                    Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_full_with_task_bundle")));
        }

        if (bundleContainers.isEmpty()) {
            selectedTaskBundleOption = SELECTED_OPTION_ENROLL;
        } else {
            selectedTaskBundleOption = SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE;
        }
        addIosUserEnrollmentOptions();
    }

    /**
     * Chrome offers enrollment with a task bundle or with a Chrome security policy, and the bundle
     * option is preselected. The policy list holds only CHROME_SECURITY policies.
     */
    protected void prepareSelectableTaskBundleOptionsForChrome() {
        selectableTaskBundleOptions = new ArrayList<>();
        selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE,
                Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_full_with_task_bundle")));

        selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL_POLICY,
                Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_full_with_policy")));

        selectedTaskBundleOption = SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE;

        List<ChromePolicy> tmpPolicies = chromePolicyService.listByType(
                Arrays.asList(new ChromePolicyType[] {ChromePolicyType.CHROME_SECURITY}));
        chromePolicies = new ArrayList<>(tmpPolicies.size());
        chromePolicies = tmpPolicies.stream()
                .map(tmpPolicy -> new EnrollmentWizardBundleContainer(tmpPolicy.getManagedObjectId(),
                        tmpPolicy.getName(), tmpPolicy.getVersion()))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(chromePolicies)) {
            selectedChromePolicy = chromePolicies.get(0);
        }
    }

    /**
     * Loads the container configurations as Android profiles or iOS profiles depending on the
     * platform, and preselects the first one. It is only called when container-only enrollment is
     * available, which requires Android or iOS.
     */
    protected void prepareSelectableTaskBundleOptionsForDalvavioContainerOnly() {
        if(OsPlatform.android.equals(tmpDevicePlatform)) {
            List<AndroidProfile> tmpProfiles = androidProfileService.listByType(
                    Arrays.asList(new AndroidProfileType[] {AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION}));
            dalvavioContainerConfigurations = new ArrayList<>(tmpProfiles.size());
            dalvavioContainerConfigurations = tmpProfiles.stream()
                    .map(tmpProfile -> new EnrollmentWizardBundleContainer(tmpProfile.getManagedObjectId(),
                                            tmpProfile.getName(), tmpProfile.getVersion()))
                    .collect(Collectors.toList());
        }
        if(OsPlatform.ios.equals(tmpDevicePlatform)) {
            List<IosProfile> tmpProfiles = iosProfileService.listByType(
                    Arrays.asList(new IosProfileType[] {IosProfileType.dalvavioContainerConfiguration}));
            dalvavioContainerConfigurations = new ArrayList<>(tmpProfiles.size());
            dalvavioContainerConfigurations = tmpProfiles.stream()
                    .map(tmpProfile -> new EnrollmentWizardBundleContainer(tmpProfile.getManagedObjectId(),
                                        tmpProfile.getName(), tmpProfile.getVersion()))
                    .collect(Collectors.toList());
        }
        // An empty list leaves selectedContainerConfiguration as it was; handleComEnrollment
        // refuses a null selection.
        if(CollectionUtils.isNotEmpty(dalvavioContainerConfigurations)) {
            selectedContainerConfiguration=dalvavioContainerConfigurations.get(0);
        }
    }

    /**
     * Requires an iOS platform, a VPP token on the customer and a user on the device; only
     * user-selection steps set that user.
     */
    protected boolean isIosUserEnrollmentAvailable() {
        return OsPlatform.ios.equals(tmpDevicePlatform)
                && CustomerUtils.isVPPtokenExists(customer)
                && device.getUser() != null;
    }

    /**
     * Builds the option list for the container-capable case: full enrollment, unless this is an
     * Android device in an Enterprise-only customer; then enrollment with a bundle; then the iOS
     * user-enrollment pair when available; then the two container options.
     */
    protected void prepareSelectableEnrollmentOptions() {
        boolean isAndroidManagementModeEnterprise = CustomerUtils.isAndroidManagementModeEnterpriseOnly(customer)
                && OsPlatform.android.equals(tmpDevicePlatform);
        selectableTaskBundleOptions = new ArrayList<>();
        // The preselection follows the first entry: ENROLL when full enrollment is offered,
        // otherwise the bundle option.
        if (!isAndroidManagementModeEnterprise) {
            selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL,
                    Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_full")));
            selectedTaskBundleOption = SELECTED_OPTION_ENROLL;
        } else{
            selectedTaskBundleOption = SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE;
        }
        selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE,
                Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_full_with_task_bundle")));
        addIosUserEnrollmentOptions();
        selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL_DALVAVIO_CONTAINER_WITH_TASK_BUNDLE,
                Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_container_only_with_task_bundle")));
        selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL_DALVAVIO_CONTAINER_WITH_POLICY,
                Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_container_only_with_policy")));
    }

    /**
     * Both iOS user-enrollment variants are added together or not at all, after whatever options
     * the caller has already placed in the list.
     */
    private void addIosUserEnrollmentOptions() {
        if (isIosUserEnrollmentAvailable()) {
            selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL_IOS_USER_ENROLLMENT,
                    Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_ios_user_enrollment")));
            selectableTaskBundleOptions.add(new SelectItem(SELECTED_OPTION_ENROLL_IOS_USER_ENROLLMENT_WITH_TASK_BUNDLE,
                    Utilities.getLocalizedMessage("device_enrollment_wizard_task_bundle_selection_option_enroll_ios_user_enrollment_with_task_bundle")));
        }
    }

    /**
     * Fills in the managed Apple ID from the user's VPP record, or sets the retire-info flag when
     * the record exists but its ID is blank. Without a VPP record, or when user enrollment is
     * unavailable, the ID keeps its current value.
     */
    protected void prepreIosUserEnrollmentData() {
        iosUserEnrollShowRetireInfo = false;
        if (isIosUserEnrollmentAvailable() && device.getUser().getAppleVppUser() != null) {
            if (StringUtils.isBlank(device.getUser().getAppleVppUser().getManagedAppleId())) {
                iosUserEnrollShowRetireInfo = true;
            } else {
                iosUserEnrollManagedAppleId = device.getUser().getAppleVppUser().getManagedAppleId();
            }
        }
    }

    /**
     * Rebuilds three candidate lists for the chosen platform. On Windows Phone its profiles are
     * the standard entries; on every other platform each task bundle is sorted by
     * addSuitableTaskBundles. The first entry of each non-empty list is preselected, and an empty
     * list leaves the previous selection in place.
     */
    protected void prepareTaskBundleContainers() {
        bundleContainers = new ArrayList<>();
        bundleContainersForCom = new ArrayList<>();
        iosUserEnrollBundles = new ArrayList<>();
        // The managed Google domain check is computed once per rebuild and handed to every bundle
        // check.
        boolean customerIsAfwManagedDomainBinded = CustomerUtils.isAfwManagedGoogleDomainConfigured(customer);

        if(OsPlatform.windowsphone.equals(tmpDevicePlatform)) {
            for(WindowsPhoneProfile profile: winphoneProfileService.list()) {
                bundleContainers.add(new EnrollmentWizardBundleContainer(
                        profile.getManagedObjectId(), profile.getName(), profile.getVersion()));
            }
        } else {
            for(TaskBundle bundle: taskBundleService.listWithTaskBundleTasks(tmpDevicePlatform)) {
                addSuitableTaskBundles(customerIsAfwManagedDomainBinded, bundle);
            }
        }

        // Preselecting the first entry lets the enrollment handlers work without an explicit pick.
        if(CollectionUtils.isNotEmpty(bundleContainers)) {
            selectedBundle = bundleContainers.get(0);
        }
        if(CollectionUtils.isNotEmpty(bundleContainersForCom)) {
            selectedBundleForCom = bundleContainersForCom.get(0);
        }
        if(CollectionUtils.isNotEmpty(iosUserEnrollBundles)) {
            selectedIosUserEnrollBundle = iosUserEnrollBundles.get(0);
        }
    }

    /**
     * Only bundles whose first task is an enroll task qualify, and the task list must not be empty
     * because get(0) is read. A bundle with a container-enrollment task joins the container list.
     * A bundle with an iOS user-enrollment task joins that list; any other bundle joins the
     * standard list unless skipTaskBundle rejects it. A container bundle without an iOS user task
     * lands only in the container list, because skipTaskBundle rejects every container bundle.
     */
    protected void addSuitableTaskBundles(boolean customerIsAfwManagedDomainBinded, TaskBundle bundle) {
        List<TaskBundleTask> tasksList = bundle.takeTaskBundleTasksList();
        // only provide task bundles starting with an enrollment task
        if (!tasksList.get(0).getTransitionType().equals(TransitionType.enroll)) {
            return;
        }
        // This check is separate from the chain below, so a container bundle can also join the iOS
        // user-enrollment list.
        if(isDalvavioContainerEnrollmentAvailable(tasksList)) {
            bundleContainersForCom.add(new EnrollmentWizardBundleContainer(
                    bundle.getManagedObjectId(), bundle.getName(), bundle.getVersion()));
        }
        if (isIosUserEnrollmentTaskAvailable(tasksList)) {
            iosUserEnrollBundles.add(new EnrollmentWizardBundleContainer(
                    bundle.getManagedObjectId(), bundle.getName(), bundle.getVersion()));
        } else if(skipTaskBundle(bundle, customerIsAfwManagedDomainBinded)) {
            return;
        } else {
            bundleContainers.add(new EnrollmentWizardBundleContainer(
                    bundle.getManagedObjectId(), bundle.getName(), bundle.getVersion()));
        }
    }

    /**
     * True when any task's isIosUserEnrollment property parses as true through BooleanParser; the
     * position of the task does not matter.
     */
    protected boolean isIosUserEnrollmentTaskAvailable(List<TaskBundleTask> tasksList) {
        // check if the task bundle contains the ios user enrollment task
        return tasksList.stream()
            .anyMatch(task -> BooleanParser.isValueTrue(task.getPropertyValue("isIosUserEnrollment")));
    }

    /**
     * Same test for the isDalvavioContainerEnrollment property; findAny stops at the first
     * matching task.
     */
    protected boolean isDalvavioContainerEnrollmentAvailable(List<TaskBundleTask> tasksList) {
        // check if the task bundle is a dalvavio container enrollment task
        Optional<TaskBundleTask> containerTaskOptional
            = tasksList.stream()
                .filter(task -> BooleanParser.isValueTrue(task.getPropertyValue("isDalvavioContainerEnrollment")))
                .findAny();
        return containerTaskOptional.isPresent();
    }

    /**
     * Validate the entered device information and mark invalid fields. 
     * 
     * @param form the id of the form containing the fields
     * @return true if the device information is valid
     */
    protected boolean validateDeviceInformation(String form) {
        // All three checks run even after one fails, so every invalid field is marked in one pass;
        // only the email check also moves the focus.
        boolean deviceInformationValid = true;
        // isEmpty is called on the name directly, so the name must be a string here, not null.
        if (device.getName().isEmpty()){
            LOGGER.debug("required fields are missing");
            addErrorMessageToForm(form + ":deviceName", "user_mgnt_import_invalidEntry_mandatoryMissing");
            deviceInformationValid = false;
        }
        // The device's effective email is checked, not a field of this class.
        if (!SmcEmail.EmailValidator.validateSilent(device.getEffectiveEmail())){
            LOGGER.debug("required fields are missing");
            addErrorMessageToForm(form + ":deviceEmailAddress", "email_invalid");
            // give focus to input field
            primeFaces.executeScript("setNextFocusElement('"+ form + ":deviceEmailAddress')");
            deviceInformationValid = false;
        }
        // A null platform happens when no enabled platform was available in initDeviceDetails or
        // none was picked.
        if (tmpDevicePlatform == null) {
            LOGGER.debug("platform is not selected");
            addErrorMessageToForm(form + ":devicePlatformSelect", "platform_not_selected");
            deviceInformationValid = false;
        }
        return deviceInformationValid;
    }
    
    /**
     * Only Chrome devices are changed: their container state becomes not supported, and their NAC
     * state depends on whether the server runs as the central UI.
     */
    protected void setNotSupportedNacAndContainerStatesForChrome() {
        // set Not Supported values for Chrome device
        if(OsPlatform.chrome.equals(tmpDevicePlatform)) {
          if(systemProperties.isCentralUI()) {
            device.setNacState(NACState.RED_BY_COMPLIANCE);
          } else {
            device.setNacState(NACState.NOT_SUPPORTED);
          }
          device.setContainerState(ContainerState.NOT_SUPPORTED);
        }
    }
    
    /**
     * Every rule below only sets the flag and never clears it, so a bundle is skipped if any rule
     * matches. For example, a customer with a managed Google domain and a bundle that installs an
     * AfW profile is skipped by the first rule. An Enterprise-only customer with AfW configured
     * skips every bundle without such a profile. Container-enrollment bundles are skipped on every
     * platform.
     */
    protected boolean skipTaskBundle(TaskBundle bundle, boolean customerIsAfwManagedDomainBinded) {
        boolean skipTaskBundle = false;
        // afw checks if an Android device has been selected
        if (OsPlatform.android.equals(tmpDevicePlatform)) {
            // The AfW rules apply only to Android; the profile scan runs once and is reused by all
            // four rules.
            boolean afwPolicyAssignmentExisting = isAfwPolicyAssignmentExisting(bundle);
            // if customer has afw domain binded and task bundle already contain an afw profile assignment
            if (customerIsAfwManagedDomainBinded && afwPolicyAssignmentExisting) {
                skipTaskBundle = true;
            }
            // if customer has no managed afw domain binded, an afw profile is assigned and no user is assigned
            if (!customerIsAfwManagedDomainBinded && afwPolicyAssignmentExisting && device.getUser() == null) {
                skipTaskBundle = true;
            }
            // if the customer no longer provides afw features but the task bundle contains an afw policy.
            if (!CustomerUtils.isAfwConfigured(customer) && afwPolicyAssignmentExisting) {
                skipTaskBundle = true;
            }
            // if the customer only provides android enterprise management but the task bundle does not contain an afw enterprise profile 
            if (CustomerUtils.isAfwConfigured(customer) && androidManagementModeEnterpriseOnly && !afwPolicyAssignmentExisting) {
                skipTaskBundle = true;
            }
        }
        // Container bundles are offered only through the container list that
        // addSuitableTaskBundles fills.
        if (isDalvavioContainerEnrollmentAvailable(bundle.takeTaskBundleTasksList())) {
            skipTaskBundle = true;
        }
        return skipTaskBundle;
    }
    /**
     * Points the filtered lists back at the full lists, clears the client-side global filter of
     * the bundle table, and rerenders the bundle scroll pane of the given form so the tables show
     * every row.
     */
    protected void resetFiltersOfDataTables(String form) {
        bundleContainersFiltered = bundleContainers;
        bundleContainersForComFiltered = bundleContainersForCom;
        dalvavioContainerConfigurationsFiltered = dalvavioContainerConfigurations;
        chromePoliciesFiltered = chromePolicies;
        primeFaces.executeScript("resetWizardGlobalFilters('dataSetBundlesOrProfileTable');");
        // trigger update of scrollable pane component
        primeFaces.ajax().update(form + ":scrollPaneBundle");
    }

    /**
     * True when any task installs an Android profile of either AfW configuration type. The cast to
     * AndroidProfile is reached only after the managed object type check has passed, because &&
     * stops at the first false operand.
     */
    public boolean isAfwPolicyAssignmentExisting(final TaskBundle tmpTaskBundle) {
        return tmpTaskBundle.takeTaskBundleTasksList()
                .stream()
                .anyMatch(t -> TransitionType.install_profile.equals(t.getTransitionType()) &&
                        ManagedObjectType.androidProfile.equals(t.getManagedObject().getManagedObjectType()) &&
                        (AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(
                                ((AndroidProfile) t.getManagedObject()).getAndroidProfileType()) ||
                                AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(
                                ((AndroidProfile) t.getManagedObject()).getAndroidProfileType())) );
    }

    /**
     * Container-only enrollment needs Android or iOS and the container licence flag of userBean;
     * the selected option does not matter here.
     */
    public boolean isDalvavioContainerOnlyEnrollmentAvailable() {
        return (OsPlatform.android.equals(tmpDevicePlatform) || OsPlatform.ios.equals(tmpDevicePlatform)) 
                && userBean.isDalvavioContainerAvailable();
    }

    /**
     * Handle the "next" button click on the LDAP data set selection page. 
     * 
     * @param oldStep the old step (current step)
     * @param newStep the new step (next step)
     * @return the identifier of the now active step
     */
    protected String handleFlowStep2Next(String oldStep, String newStep) {
        // Each user-management mode reads its selection from a different field and ends by setting
        // the device's email, name and user. A missing selection keeps the user on the page with a
        // growl message.
        if (isInternalLdap){
            if (selectedInternalLdapUser == null){
                Utilities.addGlobalMessageToContext("ldap_result_not_selected", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            // For internal users the login name becomes the display name, and the device name is
            // built from it. For example, login user1 with two existing devices gives user1_3.
            selectedInternalLdapUser.setDisplayName(selectedInternalLdapUser.getLoginName());

            device.setEmail(selectedInternalLdapUser.getEmail());
            device.setName(getDeviceNameForUser(selectedInternalLdapUser.getDisplayName(), selectedInternalLdapUser.getUserId()));
            device.setUser(selectedInternalLdapUser);
        } else if(isCloudManagement){
            if (selectedCloudUser == null){
                Utilities.addGlobalMessageToContext("ldap_result_not_selected", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            // A cloud user without an email is refused, because the device's email is copied from
            // it and validated on the next tab.
            if (StringUtils.isBlank(selectedCloudUser.getEmail())) {
                Utilities.addGlobalMessageToContext("email_invalid", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }

            device.setEmail(selectedCloudUser.getEmail());
            // The DTO is resolved to a User for this customer; the device name uses the DTO's name
            // and the resolved user id.
            try {
                User userByUserDTO = userService.getUserByUserDTO(customer, selectedCloudUser);
                device.setUser(userByUserDTO);
                device.setName(getDeviceNameForUser(selectedCloudUser.getName(), userByUserDTO.getUserId()));
            } catch (ExternalServicePreconditionException e) {
                LOGGER.error("could not load user for " + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName()) + " - external service error", e);
                Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }
        } else if (isAzureUserManagement){
            if (selectedAzureUser == null){
                facesContextService.addGlobalMessageToContext("ldap_result_not_selected", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }

            // The Azure user becomes an unsaved ExternalUser. The principal name goes to the
            // distinguished name, the display name to both the display and user names, and the
            // Azure id to the GUID; the mail falls back to the principal name when it is empty.
            ExternalUser externalUser = new ExternalUser();
            externalUser.setDistinguishedName(selectedAzureUser.getUserPrincipalName());
            externalUser.setDisplayName(selectedAzureUser.getDisplayName());
            externalUser.setUserName(selectedAzureUser.getDisplayName());
            externalUser.setGuid(selectedAzureUser.getId());
            externalUser.setEmail(StringUtils.isEmpty(selectedAzureUser.getMail()) ? selectedAzureUser.getUserPrincipalName() : selectedAzureUser.getMail());

            if (selectedAzureUser.getGivenName() == null) {
                externalUser.setFirstName("");
            } else {
                externalUser.setFirstName(selectedAzureUser.getGivenName());
            }
            if (selectedAzureUser.getSurname() == null) {
                externalUser.setLastName("");
            } else {
                externalUser.setLastName(selectedAzureUser.getSurname());
            }

            // A null email becomes an empty string on the user, and the device's email is replaced
            // only when a non-empty address exists.
            if (externalUser.getEmail() == null) {
                externalUser.setEmail("");
            }
            if (StringUtils.isNotEmpty(externalUser.getEmail())) {
                device.setEmail(externalUser.getEmail());
            }
            // An already stored external user with the same GUID supplies the user id for device
            // name counting; when none exists the id stays null and counting starts at zero.
            Long userId = null;
            try {
                ExternalUser tmpExternalUser = externalUserService.find(externalUser.getGuid());
                userId = tmpExternalUser.getUserId();
            } catch (ObjectNotFoundException e) {
                userId = null;
            }
            device.setName(getDeviceNameForUser(externalUser.getDisplayName(), userId));
            device.setUser(externalUser);
        } else{
            if (selectedExternalLdapUser == null){
                Utilities.addGlobalMessageToContext("ldap_result_not_selected", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }

            // LDAP results map the LDAP username to both the display and user names, and keep the
            // distinguished name and GUID as returned.
            ExternalUser externalUser = new ExternalUser();
            externalUser.setDistinguishedName(selectedExternalLdapUser.getDistinguishedName());
            externalUser.setDisplayName(selectedExternalLdapUser.getUsername());
            externalUser.setUserName(selectedExternalLdapUser.getUsername());
            externalUser.setGuid(selectedExternalLdapUser.getGuid());
            externalUser.setEmail(selectedExternalLdapUser.getEmail());
            if (selectedExternalLdapUser.getFirstname() == null) {
                externalUser.setFirstName("");
            } else {
                externalUser.setFirstName(selectedExternalLdapUser.getFirstname());
            }
            if (selectedExternalLdapUser.getLastName() == null) {
                externalUser.setLastName("");
            } else {
                externalUser.setLastName(selectedExternalLdapUser.getLastName());
            }
            // The email is copied first and replaced by an empty string when absent, so the user
            // never holds a null email; the device's email is replaced only when a non-empty
            // address exists.
            if (selectedExternalLdapUser.getEmail() == null) {
                externalUser.setEmail("");
            }
            if (StringUtils.isNotEmpty(selectedExternalLdapUser.getEmail())) {
                device.setEmail(selectedExternalLdapUser.getEmail());
            }
            // As in the Azure branch, the stored user id is used only to count existing devices
            // for the name suffix.
            Long userId = null;
            try {
                ExternalUser tmpExternalUser = externalUserService.find(externalUser.getGuid());
                userId = tmpExternalUser.getUserId();
            } catch (ObjectNotFoundException e) {
                LOGGER.trace(e.getMessage());
                userId = null;
            }
            device.setName(getDeviceNameForUser(externalUser.getDisplayName(), userId));
            device.setUser(externalUser);            
        }
    
        LOGGER.debug("handleFlow() - step selectDataSet -> step deviceDetails");
        // All modes reach this point only after the device's user has been set.
        stepsActiveIndex++;
        return newStep;
    }
    
    
    /**
     * @param userName
     * @param userId
     * @return user name with a numeric suffix that is not used yet
     */
    protected String getDeviceNameForUser(String userName, Long userId) {
        // search for a free device name by increasing the suffix
        boolean uniqueName = false;
        // Counting starts after the user's current device count and moves up until no device of
        // that user has the candidate name. For example, userId 7 with 2 devices tries name_3,
        // then name_4 if name_3 exists. With a null userId the count is 0 and the first try is
        // name_1.
        long suffixCounter = 0;
        String suffixSeparator = "_";
        int deviceCount = 0;
        if (userId != null) {
            deviceCount = deviceService.countDevicesOfUser(userId);
        }
        List<Device> devices;
        // Each loop pass makes one devicesOfUserAndName query, and the loop runs until a query
        // returns an empty list.
        while (!uniqueName) {
            suffixCounter++;
            devices = deviceService.devicesOfUserAndName(userName + suffixSeparator + String.valueOf(deviceCount + suffixCounter), userId);
            uniqueName = (devices.isEmpty());
        }
        String suffix = suffixSeparator + String.valueOf(deviceCount + suffixCounter);
        return userName + suffix;
    }

    /**
     * Handle the "back" button click on the device details page. 
     * 
     * @param oldStep the old step (current step)
     * @param newStep the new step (previous step)
     * @return the identifier of the now active step
     */
    private String handleFlowStep3Back(String oldStep, String newStep) {
        // Going back from device details clears the user, email and name, so a different selection
        // starts clean.
        showWizardFinish = false;
        showWizardBack = true;
        showWizardNext = true;

        // reset user/name/email after going back to user selection
        device.setUser(null);
        device.setEmail(null);
        device.setName(null);

        // When assignment was skipped there is no result tab to return to, so the wizard jumps two
        // steps back to the first tab. Under the central UI it returns to the cloud variant of
        // that tab, and Back is hidden there.
        if (SELECTED_OPTION_SKIP.equals(selectedUserAssignmentMode)) {
            LOGGER.debug("handleFlow() - step deviceDetails -> step enterUserSeachParameter");
            showWizardBack = false;
            stepsActiveIndex = stepsActiveIndex - 2;
            return systemProperties.isCentralUI() ? WIZARD_TAB_LDAP_FIRST_CLOUD : WIZARD_TAB_LDAP_FIRST;
        }
        LOGGER.debug("handleFlow() - step deviceDetails -> step selectDataSet");
        stepsActiveIndex--;
        return newStep;
    }
    
    /**
     * Handle the "back" button click on the LDAP data set selection page. 
     * 
     * @param oldStep the old step (current step)
     * @param newStep the new step (previous step)
     * @return the identifier of the now active step
     */
    private String handleFlowStep2Back(String oldStep, String newStep){
        // Returns to the first tab with only Next shown, and drops both LDAP selections and the
        // user data already copied onto the device.
        LOGGER.debug("handleFlow() - step selectDataSet -> step enterUserSeachParameter");
        showWizardFinish = false;
        showWizardBack = false;
        showWizardNext = true;

        // reset user/name/email after going back to user selection

        selectedInternalLdapUser = null;
        // Only the internal and external LDAP selections are cleared here.
        selectedExternalLdapUser = null;
        device.setUser(null);
        device.setEmail(null);
        device.setName(null);

        stepsActiveIndex--;
        return newStep;
    }
    
    /**
     * Handle the "next" button click on the LDAP search page. 
     * 
     * @param oldStep the old step (current step)
     * @param newStep the new step (next step)
     * @return the identifier of the now active step
     */
    private String handleFlowStep1Next(String oldStep, String newStep) {
        // The platform list is rebuilt before anything else, because the Android item and the skip
        // warning depend on the mode just chosen on this tab.
        setAvailablePlatforms();
        // SKIP jumps straight to device details and adds 2 to stepsActiveIndex, because the
        // user-selection step is passed over; it clears the name and email that a previous
        // selection may have left.
        if (SELECTED_OPTION_SKIP.equals(selectedUserAssignmentMode)){
            showWizardFinish = false;
            showWizardBack = true;
            showWizardNext = true;
            // reset user after skipping user assignment
            device.setName(null);
            device.setEmail(null);

            LOGGER.debug("handleFlow() - step enterUserSeachParameter -> step deviceDetails");
            stepsActiveIndex = stepsActiveIndex + 2;
            return WIZARD_TAB_DEVICE_DETAILS;
        } else {
            LOGGER.debug("handleFlow() - step enterUserSeachParameter -> step selectDataSet");
        }
        
        if (isInternalLdap){
            // Internal search needs at least one non-empty term. The terms are read with isEmpty,
            // so they must be strings, not null, up to the first non-empty one.
            if (ldapSearchParamUserName.isEmpty() && ldapSearchParamLastName.isEmpty() && ldapSearchParamFirstName.isEmpty() && ldapSearchParamEmailAddress.isEmpty()){
                LOGGER.debug("search parameters are not set");
                Utilities.addGlobalMessageToContext("search_params_not_given", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                updateWizardFocusForUserAssignmentPanel();
                return oldStep;
            }
            
            // A valid search clears the focus request set by an earlier rejected attempt.
            enableFocusForUserAssignmentPanel = false;
            try {
                selectableInternalLdapUsers = internalUserService.list(ldapSearchParamUserName, ldapSearchParamFirstName, ldapSearchParamLastName, ldapSearchParamEmailAddress);
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not load internal user list for " + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName()) + " - database error");
                Utilities.addGlobalMessageToContext(ERROR_OCCURRED, FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            // No matches keeps the user on the search tab instead of showing an empty result tab.
            if (CollectionUtils.isEmpty(selectableInternalLdapUsers)){
                LOGGER.debug("no results found");
                Utilities.addGlobalMessageToContext("ldap_results_not_found", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }

            if (CollectionUtils.isNotEmpty(selectableInternalLdapUsers)){
                selectedInternalLdapUser = selectableInternalLdapUsers.get(0);
            }
        } else if(isCloudManagement) {
            // Cloud mode does no search on this step; the result tab works with selectedCloudUser.
            showWizardBack = true;
        } else if (!isAzureUserManagement) {
            // This branch covers external LDAP and any unrecognised mode, meaning every mode
            // except internal, cloud and azure. It needs at least one non-empty search term, like
            // the internal branch.
            boolean valueSelected = false;
            if (StringUtils.isNotEmpty(ldapSearchParamUserName)) {
                valueSelected = true;
            }
            if (StringUtils.isNotEmpty(ldapSearchParamEmailAddress)) {
                valueSelected = true;
            }
            if (StringUtils.isNotEmpty(ldapSearchParamFirstName)) {
                valueSelected = true;
            }
            if (StringUtils.isNotEmpty(ldapSearchParamLastName)) {
                valueSelected = true;
            }
            if (!valueSelected) {
                LOGGER.debug("search parameters are not set");
                Utilities.addGlobalMessageToContext("search_params_not_given", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }
            // The trust store comes from the customer, and the client key store and its password
            // come from the system configuration. All three are passed to lookup.connect together
            // with the server config loaded in initLdapWizard.
            KeyStore sslTrustStore;
            KeyStore sslKeyStore;
            String sslKeyStorePwd;
            try {
                sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer,mdmSystemConfig);
                sslKeyStore = mdmSystemConfig.getCoreSSLKeyStoreKeyStore();
                sslKeyStorePwd = mdmSystemConfig.getCoreSSLKeyStorePassword();
            
                // create search filter and perform search
                LdapLookupSearchFilter filter = new LdapLookupSearchFilter();
                // Each non-empty term is wrapped in wildcards to match it anywhere; for example,
                // smi becomes *smi*. Empty terms add no filter.
                if (StringUtils.isNotEmpty(ldapSearchParamUserName)) {
                    filter.setUsername(LDAPWILDCARD + ldapSearchParamUserName + LDAPWILDCARD);
                }
                if (StringUtils.isNotEmpty(ldapSearchParamEmailAddress)) {
                    filter.setEmailAddress(LDAPWILDCARD + ldapSearchParamEmailAddress + LDAPWILDCARD);
                }
                if (StringUtils.isNotEmpty(ldapSearchParamFirstName)) {
                    filter.setFirstName(LDAPWILDCARD + ldapSearchParamFirstName + LDAPWILDCARD);
                }
                if (StringUtils.isNotEmpty(ldapSearchParamLastName)) {
                    filter.setLastName(LDAPWILDCARD + ldapSearchParamLastName + LDAPWILDCARD);
                }
                
                // The connection is opened only after the filter is built, and the finally block
                // below closes it on every path.
                lookup.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
                LdapLookupResult[] results = lookup.getList(filter);
                if (ArrayUtils.isEmpty(results)){
                    LOGGER.debug("no results found");
                    Utilities.addGlobalMessageToContext("ldap_results_not_found", FacesMessage.SEVERITY_ERROR);
                    updateGlobalMessageGrowl();
                    return oldStep;
                }
                
                // instantiate a list of user wrapper objects for display
                selectableExternalLdapUsers = new ArrayList<>();
                for (LdapLookupResult result : results) {
                    // Results without a GUID are dropped, because the GUID is what
                    // handleFlowStep2Next uses to find an existing external user.
                    if (result.getGuid() == null || result.getGuid().length() == 0) {
                        LOGGER.debug("ignore result without GUID: " + result);
                        continue;
                    }
                    LOGGER.debug("found result: " + result);
                    selectableExternalLdapUsers.add(result);
                }

                if (CollectionUtils.isNotEmpty(selectableExternalLdapUsers)){
                    selectedExternalLdapUser = selectableExternalLdapUsers.get(0);
                }
            }catch (Exception e) {
                // Any failure in this block, including loading the key stores, is reported with a
                // random error id that appears in both the log line and the fired ErrorEvent, so
                // the two can be matched.
                String errid = UUID.randomUUID().toString();
                String msg = "could not connect to ldap server";
                LOGGER.error("[id=" + errid + "] " + msg, e);
                errorEvents.fire(new ErrorEvent(e, new Date(), sessionInfo.getLoggedInCustomerName(), sessionInfo.getLoggedInUserName(),
                        device, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.LDAP, errid));

                Utilities.addGlobalMessageToContext("errordescr_server_ldap_unavailable", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            } finally {
                // A failure while closing is only logged, so it cannot replace the outcome of the
                // search.
                try {
                    lookup.close();
                } catch (Exception e) {
                    LOGGER.warn("could not close ldap server connection", e);
                }
            }            
        } else {
            // checkValueSelected applies the same any-non-empty test as the LDAP branch above.
            if (!checkValueSelected()) {
                LOGGER.debug("search parameters are not set");
                facesContextService.addGlobalMessageToContext("search_params_not_given", FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            }

            try {
                // A token for this customer is obtained first; listUser then searches with the
                // same four terms as the LDAP search, without wildcards.
                AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService.authenticate(customer.getCustomerId());
                selectableAzureUsers = graphApi.listUser(azureTokenResponse.getAccessToken(), ldapSearchParamUserName, ldapSearchParamEmailAddress, ldapSearchParamFirstName, ldapSearchParamLastName);

                // The first Azure match is preselected through its setter; an empty result still
                // moves on to the selection tab.
                if (CollectionUtils.isNotEmpty(selectableAzureUsers)) {
                    setSelectedAzureUser(selectableAzureUsers.get(0));
                }
            } catch (MicrosoftGraphApiThrottlingException e) {
                // The throttling exception carries the time at which a retry is allowed, in epoch
                // milliseconds.
                long retryAfterDate = e.getRetryAfterDateMillis();
                // Remaining wait until that time, in whole seconds; for example, a retry time
                // 30500 ms ahead gives 30, which is inserted into the message.
                int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;
                LOGGER.error("could not load azure users - retry after " + seconds + " seconds", e);
                Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_throttling", new String[] { String.valueOf(seconds) }, FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            } catch (MicrosoftGraphApiException e) {
                // The HTTP response code is passed to the authentication service together with the
                // customer id, and it is also shown in the message.
                int responseCode = e.getResponseCode();
                LOGGER.error("could not load azure users - graph api exception with responsecode " + responseCode, e);
                microsoftAzureApplicationAuthenticationService.checkResponseCodeAndInvalidateTokenIfNecessary(responseCode, customer.getCustomerId());
                Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_withResponseCode", new String[] { String.valueOf(responseCode) }, FacesMessage.SEVERITY_ERROR);
                updateGlobalMessageGrowl();
                return oldStep;
            } catch (IOException e) {
                // I/O and execution failures queue both the Azure I/O message and the generic
                // error message.
                LOGGER.error("could not load azure users - io exception", e);
                Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io",FacesMessage.SEVERITY_ERROR);
                facesContextService.displayErrorOccuredMessage();
                updateGlobalMessageGrowl();
                return oldStep;
            } catch (ExecutionException e) {
                LOGGER.error("could not load azure users - execution exception", e);
                Utilities.addGlobalMessageToContext("microsoft_azure_policy_error_io",FacesMessage.SEVERITY_ERROR);
                facesContextService.displayErrorOccuredMessage();
                updateGlobalMessageGrowl();
                return oldStep;
            }
        }

        // Every search branch that succeeds ends here, showing Back and Next on the result tab.
        showWizardFinish = false;
        showWizardBack = true;
        showWizardNext = true;
        stepsActiveIndex++;
        return newStep;
    }

    /**
     * Called when the first tab is rejected for lack of search terms in internal mode;
     * handleFlowStep1Next clears the flag again once a search runs.
     */
    protected void updateWizardFocusForUserAssignmentPanel() {
        enableFocusForUserAssignmentPanel = true;
        // trigger update (rerender) of focus span
        primeFaces.ajax().update(DASHBOARD_FORM+":userAssignmentPanelFocus");
        // trigger update of focus handler to perform actual focus
        primeFaces.ajax().update(DASHBOARD_FORM+":enrollmentWizardFocus");
    }

    /**
     * True when at least one of the four search terms is non-empty; StringUtils treats null as
     * empty.
     */
    private boolean checkValueSelected() {
        boolean valueSelected = false;
        if (StringUtils.isNotEmpty(ldapSearchParamUserName)) {
            valueSelected = true;
        }
        if (StringUtils.isNotEmpty(ldapSearchParamEmailAddress)) {
            valueSelected = true;
        }
        if (StringUtils.isNotEmpty(ldapSearchParamFirstName)) {
            valueSelected = true;
        }
        if (StringUtils.isNotEmpty(ldapSearchParamLastName)) {
            valueSelected = true;
        }
        return valueSelected;
    }

    /**
     * Handle the close of the enrollment wizard. Reset all values.
     */
    public String onCloseWizard(){
        // Resets the whole wizard: poll flags, buttons, search terms and LDAP selections, the user
        // list search text, the client-side wizard, the step index and the platform. It then
        // rerenders and resets the hosting form before navigating back.
        LOGGER.debug("onCloseWizard()");
        startTransitionCheckerPoll = false;
        waitForEnrollment = false;
        enrollmentFailed = false;
        showWizardFinish = false;
        showWizardBack = false;
        showWizardNext = true;
        showDeviceEnrollmentWizard = false;
        enrollmentSuccessful = false;
        ldapSearchParamEmailAddress = null;
        ldapSearchParamFirstName = null;
        ldapSearchParamLastName = null;
        ldapSearchParamUserName = null;
        selectedInternalLdapUser = null;
        selectedExternalLdapUser = null;
        // An empty search text clears any filter typed into the user list during this run.
        userListModel.setSearchText("");
        // reset wizard to go back to first page
        primeFaces.executeScript("PF('deviceEnrollmentWizardWidgetVar').loadStep(PF('deviceEnrollmentWizardWidgetVar').cfg.steps[0], true);");
        // Runs after the script that sends the client-side wizard back to its first tab, so the
        // server and client start from step 0 together.
        enableFocusForUserAssignmentPanel = false;
        stepsActiveIndex = 0;
        tmpDevicePlatform = null;
        updateForm();
        resetForm();
        if (fromDashboard) {
            return "/content/index.xhtml";
        }
        return "/content/devices/listDevices.xhtml";
    }

    /**
     * Entry point for the page's poll. The token phase takes priority; when neither flag is set
     * the call does nothing, which is the state after success, failure, finish or close.
     */
    public void onPollWaitForTransition() {
        if (startTransitionCheckerPoll) {
            waitForEnrollmentTransitionToBeReady();
        } else if (waitForEnrollment) {
            checkEnrollmentState();
        }
    }
    
    /**
     * Sends the instruction mail for the enrollment shown on the last tab to
     * emailForSendingInstructions, which starts as the enrollment email but can be edited. It
     * needs the token phase of the poll to have run, because it reads enrollmentTransition,
     * enrollmentToken, enrollmentEmail and customerFqdn. The bodyParams arrays are positional, so
     * their order per platform is part of the contract with EnrollmentMailContent.
     */
    public void onSendInstructionEmail(boolean iOSEnrollmentByToken) {
        LOGGER.debug("onSendInstructionEmail()");

        // An empty recipient is refused with the generic notification-failed message before any
        // mail content is built.
        if(StringUtils.isEmpty(emailForSendingInstructions)) {
            LOGGER.error("mail not set");
            Utilities.addGlobalMessageToContext("errordescr_server_email_notification_failed", FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
            return;
        }
        // get enrollment data to send it per mail
        SupportedEnrollmentType enrollmentType = EnrollmentUtils.getEnrollmentTypeEnum(enrollmentTransition);
        // The FQDN and the two enrollment credentials from the transition are used only for the
        // Windows provisioning package.
        String fqdn = config.getCustomerizedServerUrl(customer);
        String secret = enrollmentTransition.getPropertyValue("enrollmentPassword");
        // Both parts are XML-escaped and joined with a backslash; for example, customer cust & co
        // and user enr1 give cust &amp; co\enr1.
        String upnName = StringEscapeUtils.escapeXml11(customer.getName()) + "\\" + StringEscapeUtils.escapeXml11(enrollmentTransition.getPropertyValue("enrollmentUser"));
        boolean smSecOnly = isSmSecOnly();
        MimeBodyPart ppkgFile = null;
        String qrCodeUrl = null;

        // The platform is taken from the saved device's OS, except for the iOS token variant,
        // which the caller selects through the parameter.
        try {
            String[] bodyParams;
            boolean winDesktopPlatform = device.getOs().isWinDesktopPlatform();
            boolean macOsPlatform = device.getOs().isMacOsPlatform();
            boolean winPhonePlatform = device.getOs().isWinPhonePlatform();
            boolean chromePlatform = device.getOs().isChromePlatform();

            // The Windows mail carries the FULL-type enrollment URL, the configuration URL, the
            // credentials, the app URL and the package link, and the QR code encodes the same
            // enrollment URL. A package that cannot be created stops the send with an error
            // message.
            if (winPhonePlatform || winDesktopPlatform) {
                String enrollmentUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, enrollmentEmail, null, SupportedEnrollmentType.FULL);
                LOGGER.debug("generated enrollment url is \"" + enrollmentUrl + "\"");
                String configUrl = EnrollmentUtils.generateConfigurationUrl(customerFqdn, enrollmentToken,
                        enrollmentTransitionId, SupportedEnrollmentType.FULL);
                LOGGER.debug("generated configuration url is \"" + configUrl + "\"");
                qrCodeUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, enrollmentEmail, null, SupportedEnrollmentType.FULL);
                bodyParams = new String[]{
                        enrollmentEmail,
                        windowsPassword,
                        enrollmentToken,
                        windowsUser,
                        customerFqdn,
                        customer.getName(),
                        configUrl,
                        enrollmentUrl,
                        mdmSystemConfig.getUniversalWindowsSmcAppUrl(),
                        windowsPpkgLink
                };
                ppkgFile = createPpkgFileForWindowsEnrollment(upnName, secret, fqdn,
                        enrollmentTransition.getPropertyValue("windowsEnrollmentUUID"));
                // A null package means the image bakery failed, and in that case no mail is sent.
                if (ppkgFile == null) {
                    Utilities.addGlobalMessageToContext("errordescr_server_email_notification_failed", FacesMessage.SEVERITY_ERROR);
                    updateGlobalMessageGrowl();
                    return;
                }
            }
            else if (iOSEnrollmentByToken) {
                // The iOS token mail includes both the link with the token and the plain link, and
                // the QR code encodes the link with the token.
                String enrollmentLinkWithParameter = EnrollmentUtils.generateEnrollmentUrlForIosByToken(customerFqdn, enrollmentToken);
                LOGGER.debug("generated enrollment url is \"" + enrollmentLinkWithParameter + "\"");
                String enrollmentLink = EnrollmentUtils.generateEnrollmentUrlForIosByToken(customerFqdn);
                LOGGER.debug("generated enrollment url with parameter is \"" + enrollmentLink + "\"");
                bodyParams = new String[]{
                    enrollmentToken,
                    enrollmentLink,
                    enrollmentLinkWithParameter
                };
                qrCodeUrl = enrollmentLinkWithParameter;
            } else if(macOsPlatform) {
                // macOS gets the token and the plain link, with no QR code, because qrCodeUrl
                // stays null.
                String enrollmentLinkWithParameter = EnrollmentUtils.generateEnrollmentUrlForMacOsByToken(customerFqdn, enrollmentToken);
                LOGGER.debug("generated enrollment url is \"" + enrollmentLinkWithParameter + "\"");
                String enrollmentLink = EnrollmentUtils.generateEnrollmentUrlForMacOsByToken(customerFqdn);
                LOGGER.debug("generated enrollment url with parameter is \"" + enrollmentLink + "\"");
                bodyParams = new String[]{
                    enrollmentToken,
                    enrollmentLink
                };
            } else if (chromePlatform) {
                // Chrome gets the extension webstore URL and the enrollment data string built in
                // the token phase, with no QR code.
                bodyParams = new String[]{
                    config.getChromeSecurityExtensionWebstoreUrl(),
                    enrollmentDataString
                };
            } else {
                // Android and iOS without a token use the transition's enrollment type and the
                // server certificate hashes, both in the URL and in the QR code.
                String enrollmentUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, enrollmentEmail,
                        mdmSystemConfig.getCoreServerSSLCertificateHashes(),
                        enrollmentType);
                LOGGER.debug("generated enrollment url is \"" + enrollmentUrl + "\"");
                String configUrl = EnrollmentUtils.generateConfigurationUrl(customerFqdn, enrollmentToken, enrollmentTransitionId, enrollmentType);
                LOGGER.debug("generated configuration url is \"" + configUrl + "\"");
                qrCodeUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, enrollmentEmail, mdmSystemConfig.getCoreServerSSLCertificateHashes(), enrollmentType);
                bodyParams = new String[]{
                    enrollmentUrl,
                    configUrl,
                    enrollmentToken,
                    customerFqdn,
                    enrollmentEmail
                };
            }

            // The subject names the device.
            String[] subjectParams = new String[] {
                    device.getName()
            };

            // The product logo is always the first attachment; the QR code follows when a URL was
            // built.
            MimeBodyPart prodLogoPart = MailerUtils.getProductLogoAsMimeBodyPart(commonResourceProvider.getResourceAsBytes("images", "product_logo_enrollment.png")); //$NON-NLS-1$ //$NON-NLS-2$

            MimeBodyPart[] mimeBodyPart;

            if(qrCodeUrl != null){
                MimeBodyPart qrCodePart = MailerUtils.getQRCodeAsMimeBodyPart(qrCodeUrl);
                mimeBodyPart = new MimeBodyPart[] { prodLogoPart, qrCodePart };
            } else {
                mimeBodyPart = new MimeBodyPart[] { prodLogoPart };
            }

            // The package part is appended last; a failed image creation has already ended the
            // sending above.
            if(winDesktopPlatform || winPhonePlatform) {
                mimeBodyPart = Arrays.copyOf(mimeBodyPart, mimeBodyPart.length + 1);
                mimeBodyPart[mimeBodyPart.length - 1] = ppkgFile;
            }

            // The mail language is the customer's default email language, or en when that property
            // is not set.
            String locale = CustomerUtils.getPropertyValueOrDefault(customer, "email.default.language", "en");
            MessageUtils msgUtils = new MessageUtils(locale);

            // The expiry date shown in the mail comes from the enrollment transition.
            Date expirydate = TransitionUtils.getNotifyExpiryDate(enrollmentTransition);

            // The platform is passed so the content can pick the matching template for the
            // bodyParams built above.
            EnrollmentMailContent enrollmentMailContent = new EnrollmentMailContent(bodyParams, subjectParams, tmpDevicePlatform, msgUtils, expirydate, iOSEnrollmentByToken, smSecOnly, enrollmentType);

            // A configured personal name is passed as an extra argument to sendHtmlMail; otherwise
            // the overload without it is used.
            String tmpPersonalName = customer.getPropertyValue("email.personalName");
            if (StringUtils.isNotEmpty(tmpPersonalName)) {
                mailer.sendHtmlMail(enrollmentMailContent, new String[] {emailForSendingInstructions}, mimeBodyPart, tmpPersonalName);
            } else {
                mailer.sendHtmlMail(enrollmentMailContent, new String[] {emailForSendingInstructions}, mimeBodyPart);
            }
            LOGGER.debug("enrollment mail successfully sent to " + AdditionalStringUtils.obfuscate(emailForSendingInstructions));
            Utilities.addGlobalMessageToContext("device_enrollment_wizard_enrollment_sendInstructionMail_successful", FacesMessage.SEVERITY_INFO);
            updateGlobalMessageGrowl();
        } catch (MailerException | MessagingException | IOException e) {
            LOGGER.error("could not send enrollment mail to " + AdditionalStringUtils.obfuscate(emailForSendingInstructions) + " for device " + device, e);
            Utilities.addGlobalMessageToContext("errordescr_server_email_notification_failed", FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
        }
    }

    /**
     * Returns null when the bakery fails, after ExceptionConstants has handled the exception, so
     * callers must check for null. A MessagingException from wrapping the bytes propagates to the
     * caller.
     */
    private MimeBodyPart createPpkgFileForWindowsEnrollment(String user, String secret, String fqdn, String uuid) throws MessagingException {
        MimeBodyPart mimeBodyPart = null;

        try {
            // The user, secret, FQDN and UUID are all baked into the image before it is wrapped as
            // a mail part.
            byte[] ppkgFileBytes = wimBakery.createEnrollmentImage(user, secret, fqdn, uuid);
            mimeBodyPart = MailerUtils.getPpkgFileAsMimeBodyPart(ppkgFileBytes);
        } catch (WIMEnrollmentBakeryException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed creating WIM image");
        }

        return mimeBodyPart;
    }

    /**
     * Called by the poll while waitForEnrollment is set. Completed or skipped ends the wizard
     * successfully and raises the onboarding event. A failed transition or any exception stops the
     * poll and marks the enrollment as failed.
     */
    private void checkEnrollmentState(){
        LOGGER.debug("checkEnrollmentState()");
        try {
            Transition enrollmentTransition = transitionService.get(enrollmentTransitionId);
            // Success requires an enroll transition in the successful or skipped state. Any other
            // status, or a transition of another type, leaves the flags unchanged so the next poll
            // checks again.
            if(enrollmentTransition.getTransitionType().equals(TransitionType.enroll) && (enrollmentTransition.getStatus().equals(TransitionState.STATE_RESULT_SUCCESSFUL) ||
                    enrollmentTransition.getStatus().equals(TransitionState.STATE_SKIPPED))) {
                LOGGER.debug("enrollment successful for " + enrollmentTransition.getDevice());
                enrollmentSuccessful = true;
                waitForEnrollment = false;
                showWizardBack = false;
                showWizardNext = false;
                showWizardFinish = true;
                onboardingCompletionEvent.fire(new OnboardingCompletionEvent(OnboardingCompletionType.ENROLL_DEVICE));
                updateForm();
            } else if(enrollmentTransition.getTransitionType().equals(TransitionType.enroll) &&
                    enrollmentTransition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                enrollmentFailed = true;
                // The exception only serves to reach the catch below, which queues the error,
                // stops the poll and rerenders.
                throw new OperationFailedException("enrollment transition completely failed - error code: " + enrollmentTransition.getErrorCode());
            }
        } catch (Exception e) {
            // Lookup failures, such as an unknown id, end the poll the same way as a completely
            // failed transition.
            LOGGER.error("Enrollment failed for a device of user " + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName()), e);
            Utilities.addGlobalMessageToContext("device_enrollment_wizard_enrollment_error", FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
            // set final check flag to false, so that p:poll will not be executed anymore
            enrollmentFailed = true;
            // Clearing this flag is what stops further checks, because onPollWaitForTransition
            // then does nothing.
            waitForEnrollment = false;
            updateForm();
        }
    }

    /**
     * Method is triggered by p:poll of the xhtml file. If the enrollment 
     * transition with the id enrollmentTransitionId is deployed the 
     * enrollment token, the email and the user will be set to show them in 
     * the enrollment wizard. After displaying the enrollment data, the 
     * flag startTransitionCheckerPoll has to be set to false to stop the 
     * p:poll.
     */
    protected void waitForEnrollmentTransitionToBeReady() {
        LOGGER.debug("waitForEnrollmentTransitionToBeReady()");
        // get enrollment transition
        try {
            // A failed lookup is only logged at debug level, and the field keeps its previous
            // value; when that value is null, the failure branch below cancels the enrollment.
            enrollmentTransition = transitionService.get(enrollmentTransitionId, Transition_.transitionProperties);
        }catch (Exception e){
            LOGGER.debug(e);
        }

        // Until the transition is active and carries an enrollmentToken property, nothing changes
        // and the poll fires again.
        if (TransitionUtils.isActiveEnrollmentTransition(enrollmentTransition)) {
            // check if enrollment token is already deployed
            enrollmentToken = enrollmentTransition.getPropertyValue("enrollmentToken");
            // The token is the signal to switch phases: the token-phase flag is cleared and
            // waitForEnrollment starts the status phase.
            if (enrollmentToken != null) {
                // show enrollment token
                startTransitionCheckerPoll = false;
                waitForEnrollment = true;
                // The customer is loaded again so that the server FQDN property is read fresh.
                Customer customerTmp = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
                String serverFqdn = customerTmp.getPropertyValue("core.ServerFqdn");
                customerFqdn = mdmSystemConfig.getCustomerizedServerUrl(serverFqdn);
                enrollmentEmail = enrollmentTransition.getPropertyValue("enrollmentEmail");
                enrollUrl = EnrollmentUtils.generateEnrollmentUrlForIosByToken(customerFqdn);
                // set initial recipient for sending the instruction email to the entered email by the customer
                emailForSendingInstructions = enrollmentEmail;
                // Windows devices get the enrollment user, password, domain and a download link
                // for the provisioning package.
                if (OsPlatform.windowsphone.equals(tmpDevicePlatform)
                        || OsPlatform.windowsdesktop.equals(tmpDevicePlatform)) {
                    windowsPassword = enrollmentTransition.getPropertyValue("enrollmentPassword");
                    windowsUser = enrollmentTransition.getPropertyValue("enrollmentUser");
                    windowsDomain = sessionInfo.getCurrentCustomerName();
                    windowsPpkgLink = EnrollmentUtils.generateWindowsPpkgFileUrl(customerFqdn,
                            enrollmentTransition.getTransitionId(),
                            enrollmentTransition.getPropertyValue("windowsEnrollmentUUID"));
                }
                // QR codes are generated for iOS, Android and Windows Phone; the flag argument is
                // true except on Windows Phone, and a second code encodes the token link.
                if (device.getOs().isIosPlatform() || device.getOs().isAndroidPlatform() || device.getOs().isWinPhonePlatform()) {
                    streamedQrCodeBean.generateQrCodeForTransition(customerFqdn, !OsPlatform.windowsphone.equals(tmpDevicePlatform), enrollmentToken,
                            device.getEffectiveEmail(),
                            mdmSystemConfig.getCoreServerSSLCertificateHashes(), String.valueOf(this.enrollmentTransition.getTransitionId()), EnrollmentUtils.getEnrollmentTypeEnum(enrollmentTransition));
                    String enrollUrlWithToken = EnrollmentUtils.generateEnrollmentUrlForIosByToken(customerFqdn, enrollmentToken);
                    streamedQrCodeBean.generateQrCodeForToken(enrollmentToken, enrollUrlWithToken);
                }
                // Chrome gets a JSON-based data string; if it cannot be built, the enrollment is
                // cancelled instead of showing incomplete data.
                if (device.getOs().isChromePlatform()) {
                    try {
                        enrollmentDataString = EnrollmentUtils.generateEnrollmentDataAsJsonB64(customerFqdn, enrollmentTransition);
                    } catch (JsonProcessingException e) {
                        LOGGER.error("Enrollment failed for a device of user " + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName()), e);
                        Utilities.addGlobalMessageToContext("device_enrollment_wizard_enrollment_error", FacesMessage.SEVERITY_ERROR);
                        updateGlobalMessageGrowl();
                        cancelEnrollment();
                    }
                }

                // Runs in the token branch even when the Chrome data failed, so the buttons stay
                // hidden in both cases.
                showWizardBack = false;
                showWizardNext = false;
                showWizardFinish = false;
                pollInterval = POLL_INTERVAL_WAIT_FOR_COMPLETED;
                updateForm();
            }
        } else if(enrollmentTransition == null || 
                (enrollmentTransition.getTransitionType().equals(TransitionType.enroll) &&
                enrollmentTransition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED))) {
            LOGGER.error("Enrollment failed for a device of user " + AdditionalStringUtils.obfuscate(sessionInfo.getLoggedInUserName()));
            // Known error codes get their own messages: a missing APNS certificate, and an Android
            // Enterprise that is not enrolled. Every other failure gets the generic message.
            if (enrollmentTransition != null && TransitionErrorCodes.ERROR_IOS_NO_APNS_CERT == enrollmentTransition.getErrorCode().intValue()) {
                Utilities.addGlobalMessageToContext("device_enrollment_wizard_enrollment_error_apns_no_cert", FacesMessage.SEVERITY_ERROR);
            } else if (enrollmentTransition != null && TransitionErrorCodes.ERROR_AFW_ENTERPRISE_NOT_ENROLLED == enrollmentTransition.getErrorCode().intValue()) {
                Utilities.addGlobalMessageToContext("errordescr_server_afw_enterprise_not_enrolled", FacesMessage.SEVERITY_ERROR);
            } else {
                Utilities.addGlobalMessageToContext("device_enrollment_wizard_enrollment_error", FacesMessage.SEVERITY_ERROR);
            }

            updateGlobalMessageGrowl();
            cancelEnrollment();
        }
    }

    /**
     * Ends both poll phases and marks the enrollment as failed, so the last tab can show the
     * failure.
     */
    private void cancelEnrollment(){
        // stop polling and mark the enrollment as failed
        waitForEnrollment = false;
        startTransitionCheckerPoll = false;
        enrollmentFailed = true;
        updateForm();
    }

    /**
     * Rerenders the whole form hosting the wizard, chosen by fromDashboard.
     */
    protected void updateForm() {
        if (fromDashboard) {
            primeFaces.ajax().update(DASHBOARD_FORM);
        } else {
            primeFaces.ajax().update(LIST_DEVICES_FORM);
        }
    }

    /**
     * Resets the submitted input values of the hosting form so that reopening the wizard does not
     * show stale entries.
     */
    protected void resetForm() {
        if (fromDashboard) {
            primeFaces.resetInputs(DASHBOARD_FORM);
        } else {
            primeFaces.resetInputs(LIST_DEVICES_FORM);
        }
    }

    /**
     * Every call, whatever the value, replaces the device with a new one from deviceService.create
     * for Android and the current customer, and sets its RCS_MCC property to MANUAL_HREF with type
     * server.
     */
    public void setShowDeviceEnrollmentWizard(boolean showDeviceEnrollmentWizard){
        this.showDeviceEnrollmentWizard = showDeviceEnrollmentWizard;
        // create new device object with default platform
        device = deviceService.create(OsPlatform.android, sessionInfo.getCurrentCustomerId());
        device.setProperty("RCS_MCC", "MANUAL_HREF", DevicePropertyType.server);
    }
    
    /**
     * Returns true only when the user has both DEVICE_CREATE and DEVICE_ENROLL and, outside the
     * central UI, the customer is not locked for migration. The UI passes true to test the rights
     * only; handleFlow passes false so that missing rights also reject the request.
     */
    public boolean checkStartEnrollmentWizard(boolean methodCallByUi){
        boolean status = false;

        // enable enrollment wizard only if customer is not locked for migration
        if (CustomerUtils.isLockedForMigration(customer) && !systemProperties.isCentralUI()) {
            // The migration lock returns before the rights check, so it does not trigger
            // rejectRequest.
            return false;
        }

        if (SecurityUtilities.hasUserSufficientRights("DEVICE_CREATE")
                && SecurityUtilities.hasUserSufficientRights("DEVICE_ENROLL")) {
            status = true;
        }
        // if no rights for enrolling a device, reject the request if not called via ui
        if (!status && !methodCallByUi) {
            // Only calls that do not come from the UI are rejected; UI calls just get false.
            SecurityUtilities.rejectRequest();
        }
        return status;
    }
    
    /**
     * True for either Windows platform, based on the chosen platform rather than the saved
     * device's OS.
     */
    public boolean checkAnyWindowsPlatformSelected(){
        if (OsPlatform.windowsdesktop.equals(tmpDevicePlatform)
                || OsPlatform.windowsphone.equals(tmpDevicePlatform)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The email field can be edited when assignment is skipped or when none of the four
     * user-management flags is set; in the other modes the email comes from the selected user.
     */
    public boolean checkAllowEditEmailAddress() {
        boolean allowEditEmailAddress = true;
        if (!SELECTED_OPTION_SKIP.equals(selectedUserAssignmentMode) && (isInternalLdap || isExternalLdap || isCloudManagement || isAzureUserManagement)) {
            allowEditEmailAddress = false;
        }
        return allowEditEmailAddress;
    }

    /**
     * Fetches the macOS configuration for the token and offers it as a download named
     * mac_os_config.mobileconfig with the Apple configuration content type.
     */
    public StreamedContent getMacOsPolicyFile(String token){
        EnrollmentHandlingService.MobileConfigResultDTO result = enrollmentHandlingService.getMobileConfig(token, OsPlatform.macos);
        // An error message from the service makes this return null after an info log; callers must
        // handle the missing download.
        if(result.getErrorMsg() != null) {
            LOGGER.info("could not create macOs enrollment policy/config file");
            return null;
        }
        // The stream supplier hands out this one stream instance, which is built from the
        // service's result bytes.
        ByteArrayInputStream bais = new ByteArrayInputStream(result.getEntity());
        return DefaultStreamedContent.builder()
                .contentType("application/x-apple-aspen-config")
                .name("mac_os_config.mobileconfig")
                .stream(() -> bais)
                .build();
    }
  
    /**
     * For example, with stepsActiveIndex 2, steps 0 and 1 count as passed and step 2 is the
     * current one.
     */
    public boolean passedStep(int i) {
        return i < stepsActiveIndex;
    }
    
    /**
     * Warns about the missing APNS certificate only when iOS or macOS is active and the customer
     * is not SmSec-only.
     */
    public boolean isShowApnsError() {
        return !apnsCertPresent	&& (userBean.isPlatformIosActive() || userBean.isPlatformMacOsActive()) && 
        		!CustomerUtils.isSmSecOnly(customer);
    }
    
    /**
     * Warns when Android Enterprise is configured but no AfW licence is available, device-admin
     * mode offers no alternative, and userBean is not SmSec-only.
     */
    public boolean isShowAfwError() {
        return androidManagementModeEnterprise && !userBean.isAfwAvailable() &&
                !androidManagementModeDevice && !userBean.isSmSecOnly();
    }
    
    /**
     * customerFqdn is set only in the token phase, so these links are meant for the last tab.
     */
    public String getMacOsEnrollmentLinkNoToken() {
        return EnrollmentUtils.generateEnrollmentUrlForMacOs(customerFqdn);
    }

    public String getMacOsEnrollmentLinkNoTokenShort() {
        return EnrollmentUtils.generateEnrollmentUrlForMacOsByToken(customerFqdn);
    }

    /**
     * Reports whether the server runs as the central UI, the same flag that picks the first tab
     * variant and the Chrome NAC state.
     */
    public boolean checkSmcInCloud() {
        return systemProperties.isCentralUI();
    }
    
    public boolean isShowDeviceEnrollmentWizard() {
        return showDeviceEnrollmentWizard;
    }

    public String getLdapSearchParamUserName() {
        return ldapSearchParamUserName;
    }

    public void setLdapSearchParamUserName(String ldapSearchParamUserName) {
        this.ldapSearchParamUserName = ldapSearchParamUserName;
    }

    public String getLdapSearchParamLastName() {
        return ldapSearchParamLastName;
    }

    public void setLdapSearchParamLastName(String ldapSearchParamLastName) {
        this.ldapSearchParamLastName = ldapSearchParamLastName;
    }

    public String getLdapSearchParamFirstName() {
        return ldapSearchParamFirstName;
    }

    public void setLdapSearchParamFirstName(String ldapSearchParamFirstName) {
        this.ldapSearchParamFirstName = ldapSearchParamFirstName;
    }

    public String getLdapSearchParamEmailAddress() {
        return ldapSearchParamEmailAddress;
    }

    public void setLdapSearchParamEmailAddress(String ldapSearchParamEmailAddress) {
        this.ldapSearchParamEmailAddress = ldapSearchParamEmailAddress;
    }

    public boolean isShowWizardBack() {
        return showWizardBack;
    }

    public boolean isShowWizardNext() {
        return showWizardNext;
    }

    public boolean isShowWizardFinish() {
        return showWizardFinish;
    }

    public boolean isInternalLdap() {
        return isInternalLdap;
    }

    public LdapServerConfig getLdapServerConfig() {
        return ldapServerConfig;
    }

    public List<InternalUser> getSelectableInternalLdapUsers() {
        return selectableInternalLdapUsers;
    }

    public List<LdapLookupResult> getSelectableExternalLdapUsers() {
        return selectableExternalLdapUsers;
    }

    public String getSelectedLdapEmail() {
        return selectedLdapEmail;
    }

    public void setSelectedLdapEmail(String selectedLdapEmail) {
        this.selectedLdapEmail = selectedLdapEmail;
    }

    public String getSelectedLdapUser() {
        return selectedLdapUser;
    }

    public void setSelectedLdapUser(String selectedLdapUser) {
        this.selectedLdapUser = selectedLdapUser;
    }

    public InternalUser getSelectedInternalLdapUser() {
        return selectedInternalLdapUser;
    }

    public void setSelectedInternalLdapUser(InternalUser selectedInternalLdapUser) {
        this.selectedInternalLdapUser = selectedInternalLdapUser;
    }

    public LdapLookupResult getSelectedExternalLdapUser() {
        return selectedExternalLdapUser;
    }

    public void setSelectedExternalLdapUser(LdapLookupResult selectedExternalLdapUser) {
        this.selectedExternalLdapUser = selectedExternalLdapUser;
    }

    public String getSelectedUserAssignmentMode() {
        return selectedUserAssignmentMode;
    }

    public void setSelectedUserAssignmentMode(String selectedUserAssignmentMode) {
        this.selectedUserAssignmentMode = selectedUserAssignmentMode;
    }

    public List<SelectItem> getDeviceOwnerItems() {
        return deviceOwnerItems;
    }

    public Device getDevice() {
        return device;
    }

    public Long getTmpDeviceGroupId() {
        return tmpDeviceGroupId;
    }

    public void setTmpDeviceGroupId(Long tmpDeviceGroupId) {
        this.tmpDeviceGroupId = tmpDeviceGroupId;
    }

    public List<SelectItem> getDeviceGroupItems() {
        return deviceGroupItems;
    }

    public OsPlatform getTmpDevicePlatform() {
        return tmpDevicePlatform;
    }

    public void setTmpDevicePlatform(OsPlatform tmpDevicePlatform) {
        this.tmpDevicePlatform = tmpDevicePlatform;
    }

    public List<SelectItem> getDevicePlatforms() {
        return devicePlatforms;
    }

    public String getSelectedTaskBundleOption() {
        return selectedTaskBundleOption;
    }

    public void setSelectedTaskBundleOption(String selectedTaskBundleOption) {
        this.selectedTaskBundleOption = selectedTaskBundleOption;
    }

    public void setBundleContainersFiltered(List<EnrollmentWizardBundleContainer> bundleContainersFiltered) {
        this.bundleContainersFiltered = bundleContainersFiltered;
    }

    public List<EnrollmentWizardBundleContainer> getBundleContainersFiltered() {
        return bundleContainersFiltered;
    }

    public List<EnrollmentWizardBundleContainer> getBundleContainers() {
        return bundleContainers;
    }

    public EnrollmentWizardBundleContainer getSelectedBundle() {
        return selectedBundle;
    }

    public void setSelectedBundle(EnrollmentWizardBundleContainer selectedBundle) {
        this.selectedBundle = selectedBundle;
    }

    public Long getEnrollmentTransitionId() {
        return enrollmentTransitionId;
    }

    public String getEnrollmentToken() {
        return enrollmentToken;
    }

    /**
     * Stays 0 until the enrollment step starts polling.
     */
    public int getPollInterval() {
        return pollInterval;
    }

    public boolean isRenderWpNativeEnrollment() {
        return renderWpNativeEnrollment;
    }

    public String getWindowsPassword() {
        return windowsPassword;
    }

    public String getWindowsUser() {
        return windowsUser;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public boolean isStartTransitionCheckerPoll() {
        return startTransitionCheckerPoll;
    }

    public boolean isWaitForEnrollment() {
        return waitForEnrollment;
    }

    public String getCustomerFqdn() {
        return customerFqdn;
    }

    public String getEnrollmentEmail() {
        return enrollmentEmail;
    }
    
    public boolean isEnrollmentSuccessful() {
        return enrollmentSuccessful;
    }

    public String getEmailForSendingInstructions() {
        return emailForSendingInstructions;
    }

    public void setEmailForSendingInstructions(String emailForSendingInstructions) {
        this.emailForSendingInstructions = emailForSendingInstructions;
    }

    public boolean isEnrollmentFailed() {
        return enrollmentFailed;
    }

    public boolean isLdapNone() {
        return ldapNone;
    }

    /**
     * Replaces the injected bean; every platform and licence check reads this field on each call.
     */
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public boolean isRenderIosEnrollmentByToken() {
        return renderIosEnrollmentByToken;
    }

    /**
     * Plain iOS token URL without the token, set in the token phase.
     */
    public String getEnrollUrl(){
        return enrollUrl;
    }

    public List<SelectItem> getSelectableTaskBundleOptions() {
        return selectableTaskBundleOptions;
    }

    public void setSelectableTaskBundleOptions(List<SelectItem> selectableTaskBundleOptions) {
        this.selectableTaskBundleOptions = selectableTaskBundleOptions;
    }
    
    /**
     * These platform getters check for null and read the OS that handleFlowStep3next set on the
     * device, not the platform choice.
     */
    public boolean isWindowsDesktopDevice(){
        if(device != null && device.getOs() != null){
            return OsPlatform.windowsdesktop.equals(device.getOs().getPlatform());
        }
        return false;
    }
    
    public boolean isWindowsPhoneDevice(){
        if(device != null && device.getOs() != null){
            return OsPlatform.windowsphone.equals(device.getOs().getPlatform());
        }
        return false;
    }

    public boolean isMacOsDevice(){
      if(device != null && device.getOs() != null){
          return device.getOs().isMacOsPlatform();
      }
      return false;
    }

    public boolean isIosDevice(){
        if(device != null && device.getOs() != null){
            return device.getOs().isIosPlatform();
        }
        return false;
    }

    /**
     * Judged from the enrollment transition loaded by the last token-phase poll.
     */
    public boolean isIosUserEnrollment() {
        return TransitionUtils.isIosUserEnrollmentTransition(enrollmentTransition);
    }

    public boolean isAndroidDevice(){
        if(device != null && device.getOs() != null){
            return device.getOs().isAndroidPlatform();
        }
        return false;
    }

    public boolean isChromeDevice(){
        if(device != null && device.getOs() != null){
            return device.getOs().isChromePlatform();
        }
        return false;
    }

    public UserDTO getSelectedCloudUser() {
        return selectedCloudUser;
    }

    public void setSelectedCloudUser(UserDTO selectedCloudUser) {
        this.selectedCloudUser = selectedCloudUser;
    }

    public boolean isCloudManagement() {
        return isCloudManagement;
    }

    /**
     * Reads the customer, whereas isAndroidEnabled and the option builders ask userBean for
     * SmSec-only.
     */
    public boolean isSmSecOnly() {
        return CustomerUtils.isSmSecOnly(customer);
    }

    /**
     * Both AfW checks inspect the loaded enrollment transition, so they reflect what was actually
     * started.
     */
    public boolean isAfwProfileOwnerEnrollment() {
        return TransitionUtils.isAfwProfileOwnerEnrollmentTransition(enrollmentTransition);
    }

    public boolean isAfwDeviceOwnerEnrollment() {
        return TransitionUtils.isAfwDeviceOwnerEnrollmentTransition(enrollmentTransition);
    }

    public boolean isAfwManagedDomainBindedCustomer() {
        return CustomerUtils.isAfwManagedGoogleDomainConfigured(customer);
    }

    public boolean isAfwManagedPlayAccountBindedCustomer() {
        return CustomerUtils.isAfwManagedGoogleAccountsConfigured(customer);
    }

    public String getWindowsPpkgLink() {
        return windowsPpkgLink;
    }

    public Transition getEnrollmentTransition() {
        return enrollmentTransition;
    }

    public void setEnrollmentTransition(Transition enrollmentTransition) {
        this.enrollmentTransition = enrollmentTransition;
    }

    public List<EnrollmentWizardBundleContainer> getDalvavioContainerConfigurations() {
        return dalvavioContainerConfigurations;
    }

    public void setDalvavioContainerConfigurations(List<EnrollmentWizardBundleContainer> dalvavioContainerConfigurations) {
        this.dalvavioContainerConfigurations = dalvavioContainerConfigurations;
    }

    public List<EnrollmentWizardBundleContainer> getDalvavioContainerConfigurationsFiltered() {
        return dalvavioContainerConfigurationsFiltered;
    }

    public void setDalvavioContainerConfigurationsFiltered(List<EnrollmentWizardBundleContainer> dalvavioContainerConfigurationsFiltered) {
        this.dalvavioContainerConfigurationsFiltered = dalvavioContainerConfigurationsFiltered;
    }

    public EnrollmentWizardBundleContainer getSelectedContainerConfiguration() {
        return selectedContainerConfiguration;
    }

    public void setSelectedContainerConfiguration(EnrollmentWizardBundleContainer selectedContainerConfiguration) {
        this.selectedContainerConfiguration = selectedContainerConfiguration;
    }

    public List<EnrollmentWizardBundleContainer> getBundleContainersForCom() {
        return bundleContainersForCom;
    }

    public void setBundleContainersForCom(List<EnrollmentWizardBundleContainer> bundleContainersForCom) {
        this.bundleContainersForCom = bundleContainersForCom;
    }

    public List<EnrollmentWizardBundleContainer> getBundleContainersForComFiltered() {
        return bundleContainersForComFiltered;
    }

    public void setBundleContainersForComFiltered(List<EnrollmentWizardBundleContainer> bundleContainersForComFiltered) {
        this.bundleContainersForComFiltered = bundleContainersForComFiltered;
    }

    public EnrollmentWizardBundleContainer getSelectedBundleForCom() {
        return selectedBundleForCom;
    }

    public void setSelectedBundleForCom(EnrollmentWizardBundleContainer selectedBundleForCom) {
        this.selectedBundleForCom = selectedBundleForCom;
    }

    public int getStepsActiveIndex() {
        return stepsActiveIndex;
    }

    public void setStepsActiveIndex(int stepsActiveIndex) {
        this.stepsActiveIndex = stepsActiveIndex;
    }

    public boolean isApnsCertPresent() {
        return apnsCertPresent;
    }

    public void setApnsCertPresent(boolean apnsCertPresent) {
        this.apnsCertPresent = apnsCertPresent;
    }

    public void setInternalLdap(boolean isInternalLdap) {
        this.isInternalLdap = isInternalLdap;
    }

    public boolean isAzureUserManagement() {
        return isAzureUserManagement;
    }

    public List<AzureUser> getSelectableAzureUsers() {
        return selectableAzureUsers;
    }

    public void setSelectableAzureUsers(List<AzureUser> selectableAzureUsers) {
        this.selectableAzureUsers = selectableAzureUsers;
    }

    public AzureUser getSelectedAzureUser() {
        return selectedAzureUser;
    }

    public void setSelectedAzureUser(AzureUser selectedAzureUser) {
        this.selectedAzureUser = selectedAzureUser;
    }

    public boolean isExternalLdap() {
        return isExternalLdap;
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

    public String getEnrollmentDataString() {
        return enrollmentDataString;
    }

    public List<EnrollmentWizardBundleContainer> getChromePolicies() {
        return chromePolicies;
    }

    public void setChromePolicies(List<EnrollmentWizardBundleContainer> chromePolicies) {
        this.chromePolicies = chromePolicies;
    }

    public List<EnrollmentWizardBundleContainer> getChromePoliciesFiltered() {
        return chromePoliciesFiltered;
    }

    public void setChromePoliciesFiltered(List<EnrollmentWizardBundleContainer> chromePoliciesFiltered) {
        this.chromePoliciesFiltered = chromePoliciesFiltered;
    }

    public EnrollmentWizardBundleContainer getSelectedChromePolicy() {
        return selectedChromePolicy;
    }

    public void setSelectedChromePolicy(EnrollmentWizardBundleContainer selectedChromePolicy) {
        this.selectedChromePolicy = selectedChromePolicy;
    }

    public boolean isChromePlatform() {
        return OsPlatform.chrome.equals(tmpDevicePlatform);
    }

    /**
     * Shows the bundle table for the bundle option, and for ENROLL_POLICY on any platform other
     * than Chrome; on Chrome the policy is picked from chromePolicies instead.
     */
    public boolean showTaskBundleAndPolicyTable() {
        boolean selectTaskBundleCondition = SELECTED_OPTION_ENROLL_WITH_TASK_BUNDLE.equals(selectedTaskBundleOption);
        boolean selectPolicyCondition = SELECTED_OPTION_ENROLL_POLICY.equals(selectedTaskBundleOption) && !isChromePlatform();
        return selectTaskBundleCondition || selectPolicyCondition;
    }

    /**
     * The managed Apple ID field is shown only for the iOS user-enrollment variant without a
     * bundle.
     */
    public boolean showIosUserEnrollmentManagedId() {
        boolean selectTaskBundleCondition = SELECTED_OPTION_ENROLL_IOS_USER_ENROLLMENT.equals(selectedTaskBundleOption);
        return selectTaskBundleCondition;
    }

    public boolean showIosUserEnrollmentTaskBundleTable() {
        boolean selectTaskBundleCondition = SELECTED_OPTION_ENROLL_IOS_USER_ENROLLMENT_WITH_TASK_BUNDLE.equals(selectedTaskBundleOption);
        return selectTaskBundleCondition;
    }

    /**
     * Five labels whose positions 0 to 4 match stepsActiveIndex when user selection is part of the
     * wizard.
     */
    public List<String> getStepsWithLdapSelection() {
        return Arrays.asList(facesContextService.getLocalizedMessage("device_enrollment_wizard_step_userAssignmentMode"),
                             facesContextService.getLocalizedMessage("device_enrollment_wizard_step_userSelection"),
                             facesContextService.getLocalizedMessage("device_enrollment_wizard_step_deviceDetails"),
                             facesContextService.getLocalizedMessage("device_enrollment_wizard_step_enrollmentType"),
                             facesContextService.getLocalizedMessage("device_enrollment_wizard_step_enrollment"));
    }

    /**
     * Three labels for the wizard without user selection, starting at device details.
     */
    public List<String> getStepsWithoutLdapSelection() {
        return Arrays.asList(facesContextService.getLocalizedMessage("device_enrollment_wizard_step_deviceDetails"),
                             facesContextService.getLocalizedMessage("device_enrollment_wizard_step_enrollmentType"),
                             facesContextService.getLocalizedMessage("device_enrollment_wizard_step_enrollment"));
    }

    public boolean isEnableFocusForUserAssignmentPanel() {
        return enableFocusForUserAssignmentPanel;
    }

    public void setEnableFocusForUserAssignmentPanel(boolean enableFocusForUserAssignmentPanel) {
        this.enableFocusForUserAssignmentPanel = enableFocusForUserAssignmentPanel;
    }

    /**
     * Read by the view to warn that Android needs a user when assignment is skipped under
     * Enterprise-only mode.
     */
    public boolean isShowSkippedAssignmentError() {
        return showSkippedAssignmentError;
    }

    public void setShowSkippedAssignmentError(boolean showSkippedAssignmentError) {
        this.showSkippedAssignmentError = showSkippedAssignmentError;
    }

    public boolean isAndroidManagementModeEnterpriseOnly() {
        return androidManagementModeEnterpriseOnly;
    }

    public void setAndroidManagementModeEnterpriseOnly(boolean androidManagementModeEnterpriseOnly) {
        this.androidManagementModeEnterpriseOnly = androidManagementModeEnterpriseOnly;
    }

    /**
     * iOS user-enrollment bundles collected by addSuitableTaskBundles; the first is preselected
     * and required when the bundle variant is chosen.
     */
    public List<EnrollmentWizardBundleContainer> getIosUserEnrollBundles() {
        return iosUserEnrollBundles;
    }

    public void setIosUserEnrollBundles(List<EnrollmentWizardBundleContainer> iosUserEnrollBundles) {
        this.iosUserEnrollBundles = iosUserEnrollBundles;
    }

    public List<EnrollmentWizardBundleContainer> getIosUserEnrollBundlesFiltered() {
        return iosUserEnrollBundlesFiltered;
    }

    public void setIosUserEnrollBundlesFiltered(List<EnrollmentWizardBundleContainer> iosUserEnrollBundlesFiltered) {
        this.iosUserEnrollBundlesFiltered = iosUserEnrollBundlesFiltered;
    }

    public EnrollmentWizardBundleContainer getSelectedIosUserEnrollBundle() {
        return selectedIosUserEnrollBundle;
    }

    public void setSelectedIosUserEnrollBundle(EnrollmentWizardBundleContainer selectedIosUserEnrollBundle) {
        this.selectedIosUserEnrollBundle = selectedIosUserEnrollBundle;
    }

    public String getIosUserEnrollManagedAppleId() {
        return iosUserEnrollManagedAppleId;
    }

    public void setIosUserEnrollManagedAppleId(String iosUserEnrollManagedAppleId) {
        this.iosUserEnrollManagedAppleId = iosUserEnrollManagedAppleId;
    }

    public boolean isIosUserEnrollShowRetireInfo() {
        return iosUserEnrollShowRetireInfo;
    }

    public void setIosUserEnrollShowRetireInfo(boolean iosUserEnrollShowRetireInfo) {
        this.iosUserEnrollShowRetireInfo = iosUserEnrollShowRetireInfo;
    }

}
