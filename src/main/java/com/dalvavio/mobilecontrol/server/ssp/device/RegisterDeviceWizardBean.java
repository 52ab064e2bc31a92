/*
 * Runs the self-service device registration wizard for one view. It takes the logged-in user from
 * choosing a platform and an enrollment configuration, through terms of use and optional AFW
 * Google account or managed Apple ID steps, to creating or reconfiguring a device and starting its
 * enrollment task bundle or profile. The integer wizardState picks the page shown. onNext and
 * onBack move it, and the render* flags record which earlier pages took part so Back can return to
 * them. init builds the starting state from the session, the SSP user bean and request parameters,
 * including a resume path. After the device exists, the page polls onPollWaitForTransition. That
 * poll first waits out any decommission, then waits for the enrollment token that fills the links,
 * and finally waits for the enrollment to succeed or fail.
 */
package com.dalvavio.mobilecontrol.server.ssp.device;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.api.services.directory.model.User;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWUtils;
import com.dalvavio.mobilecontrol.server.commons.afw.AfwOwnerMode;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AzureUser;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceCreator;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceCreatorException;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle_;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition_;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransition;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TaskBundleWizard;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.afw.AndroidForWorkService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;
import com.dalvavio.mobilecontrol.server.session.service.transition.TransitionService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;
import com.dalvavio.mobilecontrol.server.session.service.user.internal.InternalUserService;
import com.dalvavio.mobilecontrol.server.ssp.enrollment.EnrollmentUrlFactoryBean;
import com.dalvavio.mobilecontrol.server.ssp.util.BrowserDetection;
import com.dalvavio.mobilecontrol.server.ssp.util.SspEnrollmentConfigNameComparator;
import com.dalvavio.mobilecontrol.server.ssp.util.SspUserBean;
import com.dalvavio.mobilecontrol.server.ssp.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

/**
 * A view-scoped named bean keeps its fields across every postback and poll of the same view, so
 * all the wizard state below lives in instance fields that the methods read and write in turn.
 */
@Named("registerDeviceWizardBean")
@ViewScoped
public class RegisterDeviceWizardBean implements Serializable{

    private static final long serialVersionUID = -992229693822711406L;
    private static final Logger LOGGER = Logger.getLogger(RegisterDeviceWizardBean.class);

    @Inject
    private LdapLookupService ldapService;
    @Inject
    private EnrollmentHandlingService enrollmentHandlingService;
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    /**
     * Used to run client-side scripts (button enabling, tab switching, input highlighting) and to
     * trigger ajax re-rendering of the wizard form after server-side state changes.
     */
    @Inject
    protected PrimeFaces primeFaces;

    /**
     * Scripts run by activateTab to open the instruction tab for mobile or desktop browsers,
     * chosen by the User-Agent check made in init.
     */
    private static final String ACTIVE_TAB_SCRIPT_MOBILE = "activeTab('mobile')";
    private static final String ACTIVE_TAB_SCRIPT_PC = "activeTab('pc')";
    /**
     * Shared prefix for the info log lines written once an enrollment has been triggered.
     */
    private static final String SUCCESSFUL_ENROLLMENT_FOR = "successfully started enrollment for ";
    /**
     * Client id of the form that polls and state changes re-render through
     * primeFaces.ajax().update.
     */
    protected static final String WIZARD_FORM_ID = "wizardForm";

    /**
     * pollInterval starts at this 2-second value while waiting for the enrollment token and is
     * switched to the 5-second value below once the token has arrived.
     */
    protected static final int POLL_INTERVAL_WAIT_FOR_READY = 2; // in seconds
    private static final int POLL_INTERVAL_WAIT_FOR_COMPLETED = 5; // in seconds
    /**
     * The AFW poll interval is set once in initializeSspMemberVariables and not changed by this
     * class.
     */
    protected static final int AFW_POLL_INTERVAL_WAIT_FOR_COMPLETED = 1; // in seconds

    /**
     * Holds one of the page constants 1 to 9 declared below; onNext dispatches on it and the page
     * renders the matching step.
     */
    private int wizardState;
    /**
     * Bound to the terms-of-use checkbox; onNext on the agreement page advances only while it is
     * true, and onBack resets it so the terms must be accepted again.
     */
    protected boolean agreementCheckboxState;
    /**
     * The six selected* flags are the platform choice; setSelectedPlatformForEnrollment turns the
     * first true one, in the order android, ios, macos, windowsphone, windowsdesktop, chrome, into
     * selectedPlatform.
     */
    private boolean selectedAndroid;
    private boolean selectedIos;
    private boolean selectedMacOs;
    private boolean selectedWindowsphone;
    private boolean selectedWindowsdesktop;
    private boolean selectedChrome;
    /**
     * The is*Enabled flags mirror which platforms the SSP user bean allows;
     * renderConfiguredPlatforms sets them and setPreselectedPlatformForEnrollment copies them into
     * the selected* flags.
     */
    protected boolean isAndroidEnabled;
    protected boolean isIosEnabled;
    protected boolean isMacOsEnabled;
    protected boolean isWindowsphoneEnabled;
    protected boolean isWindowsdesktopEnabled;
    protected boolean isChromeEnabled;
    private boolean selectedDesktop;
    private boolean selectedMobile;
    /**
     * Second polling phase: true once the enrollment token is known, so onPollWaitForTransition
     * calls checkEnrollmentState until the enrollment succeeds or fails.
     */
    protected boolean waitForEnrollment;
    /**
     * First polling phase: true after a device was created, so onPollWaitForTransition waits for
     * the enrollment transition to become ready; it takes precedence over waitForEnrollment.
     */
    protected boolean startTransitionCheckerPoll;
    /**
     * Set once the enrollment transition either delivered its token or failed, so the page can
     * stop showing the waiting state.
     */
    private boolean enrollmentTransitionReady;
    private boolean ownerShipEnabled;
    /**
     * These render flags remember which earlier pages this run showed; onBack, renderBackButton
     * and the page use them to decide where Back leads.
     */
    private boolean renderPostAgreement;
    private boolean renderAgreement;
    private boolean renderPlatformSelect;
    private boolean renderConfigSelect;
    /**
     * Names of the non-enroll tasks of the started task bundle, shown to the user only for
     * android, ios and chrome.
     */
    protected List<String> pendingJobs;
    protected OsPlatform selectedPlatform;
    protected DeviceOwner selectedDeviceOwner;
    protected String deviceEmail;
    /**
     * Id of the enrollment transition being followed; while it is non-null, handleEnrollment
     * starts no further task bundle.
     */
    protected Long enrollmentTransitionId;
    /**
     * Id of a decommission transition that must finish before enrollment can be followed; while
     * non-null, waitForEnrollmentTransitionToBeReady does not look at the enrollment transition.
     */
    protected Long decommissionTransitionId;

    private String agreementText;
    private String postAgreementText;
    private String errorMessage;

    /**
     * Windows enrollment credentials and links, filled from the enrollment transition's properties
     * in prepareEnrollmentInformation and cleared in initializeSspMemberVariables.
     */
    private String windowsEmail;
    private String windowsPassword;
    private String windowsUser;
    private String windowsServer;
    private String windowsDomain;
    private String windowsPpkgLink;

    /**
     * Chrome enrollment payload and extension store address, set by handleChromeEnrollment.
     */
    private String enrollmentData;
    private String chromeExtensionWebstoreUrl;
    /**
     * Number of the user's devices; compared with the allowed maximum to decide whether the Next
     * and Back buttons render at all.
     */
    private int deviceCount;

    /**
     * Starts as true and is switched off in init only by the customer property checked there.
     */
    private boolean renderInstallAppInstructions = true;

    // constants for wizard's states
    public static final int WIZARD_STATES = 9;
    /**
     * Page numbers stored in wizardState; the getters further down expose them so the page can
     * compare against them.
     */
    public static final int PLATFORM_PAGE = 1;
    public static final int CONFIG_PAGE = 2;
    public static final int AGREEMENT_PAGE = 3;
    public static final int ENROLL_PAGE = 4;
    public static final int SUCCESS_PAGE = 5;
    public static final int AFW_PAGE = 6;
    public static final int CREATE_AFW_USER_PAGE = 7;
    public static final int ERROR_PAGE = 8;
    public static final int ENTER_MANAGED_APPLE_ID_PAGE = 9;

    /**
     * Passed to the enableButton script so that the support dialog can still be closed after the
     * other buttons are disabled.
     */
    private static final String SUPPORT_DIALOG_CLOSE_BUTTON = "supportDialogClosebutton";

    /**
     * Set from the SSP user bean in reconfigureDevice when the wizard was opened to re-enroll an
     * existing device, whose id is kept alongside.
     */
    protected boolean reconfigure;
    protected Long reconfigureDeviceId;
    /**
     * Bound by the page's pollers; pollInterval changes from 2 to 5 seconds once the enrollment
     * token is available.
     */
    private int pollInterval;
    private int afwPollInterval;

    /**
     * Links offered on the enroll page, filled by prepareEnrollmentInformation once the token
     * exists.
     */
    private String configureAppLink;
    private String appLink;
    private String macOsEnrollmentToken;

    private String appLinkUwp;

    /**
     * Derived from the User-Agent header in init; mobileViewSelected starts with the same value
     * but the page may change it independently.
     */
    protected boolean isMobile;
    private boolean skipDeviceInfo;

    /**
     * Address proposed or entered for the AFW Google account; on resume it is prefilled from the
     * stored user property google_user_primary_email.
     */
    protected String newAfwUserEmail;
    private String newAfwUserFirstName;
    private String newAfwUserLastName;
    /**
     * Managed Google domain taken from the customer property android.afw.domain in
     * checkForAfwEnrollment; email checks and generated addresses use it.
     */
    protected String afwManagedDomain;
    /**
     * Id and primary email of the found or created AFW Google user, later stored as user
     * properties by activateAfwWorkAppsForAfwUser.
     */
    private String afwUserId;
    protected String afwUserEmail;

    /**
     * checkForAfwEnrollment sets exactly one of these to true when the task bundle has an AFW
     * owner mode; on resume they come from the existing enrollment transition instead.
     */
    protected boolean afwDeviceOwner;
    protected boolean afwProfileOwner;

    /**
     * Google directory user found by email or newly created; null means no account exists yet and
     * the create-user page is shown.
     */
    protected User afwUser;

    /**
     * Bound to the create-user form; both must be equal and pass the customer's password policy
     * before the account is created.
     */
    private String newAfwUserPassword;
    private String newAfwUserPasswordConfirm;

    /**
     * True when the chosen enrollment package needs the AFW path; switchWizardStateAfwInfoPage
     * branches on it.
     */
    private boolean enrollAfw;
    private boolean waitForAfwCustomerEnrollment;
    private boolean afwEnrollmentInProgress;
    private boolean afwPollStart;
    private boolean afwManagedGoogleDomainConfigured;
    /**
     * True when the enrollment runs against a managed Google domain; it decides whether Google ids
     * are written to the user and is passed to the task bundle wizard.
     */
    protected boolean afwManagedGoogleDomainEnrollment;

    /**
     * Current servlet request, captured in handleRequestProcessing so that the resume path can
     * read its parameters.
     */
    protected HttpServletRequest request;
    protected boolean resumeEnrollment;

    /**
     * Defaults to true and is overwritten from the enrollment transition whenever an enrollment
     * transition id is recorded.
     */
    private boolean dalvavioContainerOnlyEnrollment = true;

    /**
     * Customer-specific server address computed in init from the core.ServerFqdn property; used
     * for Chrome data and the macOS links.
     */
    String customerFqdn;

    protected boolean mobileViewSelected;

    @Inject
    protected Event<ErrorEvent> errorEvents;

    @Inject
    private DeviceService deviceService;

    @Inject
    private InternalUserService internalUserService;

    @Inject
    private ExternalUserService externalUserService;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private CustomerService customerService;

    @Inject
    private TransitionService transitionService;

    @Inject
    private TaskBundleWizard taskBundleWizard;

    @Inject
    private TaskBundleService taskBundleService;

    @Inject
    private TaskBundleDAO taskBundleDao;

    @Inject
    private SspUserBean sspUserBean;

    @Inject
    private EnrollmentUrlFactoryBean enrollmentUrlFactoryBean;

    @Inject
    private AndroidForWorkService afwService;

    @Inject
    private UserDAO userDao;

    @Inject
    private DeviceCreator deviceCreator;

    @Inject
    private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;

    @Inject
    private MicrosoftGraphAPI graphApi;

    /**
     * The group configuration comes from the SSP user bean; currentSspEnrollmentConfig is the
     * chosen configuration whose package, terms and post-install text drive the rest of the
     * wizard.
     */
    protected SspGroupConfiguration currentSspGroupConfig;
    protected SspEnrollmentConfiguration currentSspEnrollmentConfig;
    /**
     * Configurations of the selected platform sorted by name; selectedSspEnrollmentConfig holds
     * the id picked from it on the config page.
     */
    protected List<SspEnrollmentConfiguration> selectableSspEnrollmentConfigs;
    protected Long selectedSspEnrollmentConfig;
    protected boolean skipConfigSelection;
    /**
     * Set during reconfiguration when the device's platform has more than one configuration, which
     * forces the config page.
     */
    protected boolean moreThanOneConfigForSelectedPlatformAvailable;

    /**
     * Reloaded in several places with only the associations each step needs, so later steps always
     * see the latest load.
     */
    protected Customer customer;
    
    /**
     * Fully qualified because the Google directory User is imported under the short name.
     */
    protected com.dalvavio.mobilecontrol.server.commons.user.User user;
    protected boolean smSecOnly;

    /**
     * iosUserEnrollment is first taken from the task bundle and later refreshed from the
     * enrollment transition; iosManagedAppleId is entered by the user or taken from the SSP user
     * bean.
     */
    protected boolean iosUserEnrollment;
    protected String iosManagedAppleId;
    protected boolean managedAppleIdAvailable;
    protected AppleVppUser currentlyLoggedInVppUser;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // Loads the customer with its properties and SSP group configurations, which the following
        // steps read.
        customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties, Customer_.sspGroupConfigs);
        // The server address must be computed before any enrollment link or Chrome payload is
        // built.
        customerFqdn = mdmSystemConfiguration.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));
        smSecOnly = CustomerUtils.isSmSecOnly(customer);
        user = sessionInfo.getCurrentlyLoggedInUser();
        // Refreshed before reading the group configuration and VPP data so the wizard starts from
        // current user settings.
        sspUserBean.refresh();
        currentSspGroupConfig = sspUserBean.getCurrentSspGroupConfig();
        retrieveAppleVppUserData();
        // The User-Agent header decides whether mobile instructions are shown first.
        final String userAgent = FacesContext.getCurrentInstance().getExternalContext().getRequestHeaderMap().get("User-Agent");
        isMobile = BrowserDetection.isMobile(userAgent);
        mobileViewSelected = isMobile;
        // Must run before reconfigureDevice, because it resets reconfigure and
        // reconfigureDeviceId, which reconfigureDevice then sets again when needed.
        initializeSspMemberVariables();
        refreshDeviceCount();
        // Clears the enrollment URL factory so that no token or address left by an earlier wizard
        // run leaks into this one.
        enrollmentUrlFactoryBean.clear();
        reconfigureDevice();
        // The instructions stay visible when the property is unset, because true is the default
        // passed to the parser.
        if (!BooleanParser.isValueTrueOrDefault(customer.getPropertyValue("ssp.showInstallAppInstruction"), true)) {
            renderInstallAppInstructions = false;
        }
        // The reconfiguration hand-off is consumed here, so the next wizard opened without it
        // starts a new enrollment.
        sspUserBean.setDeviceIdForWizard(null);
        sspUserBean.setReconfigureDevice(false);
        // Runs last because both the resume path and determineWizardState rely on everything
        // initialized above.
        handleRequestProcessing();
    }

    /**
     * managedAppleIdAvailable only ever becomes true here; a null managed Apple ID leaves it at
     * its previous value.
     */
    protected void retrieveAppleVppUserData() {
        currentlyLoggedInVppUser = sspUserBean.getVppUser();
        iosManagedAppleId = sspUserBean.getIosManagedAppleId();
        if (iosManagedAppleId != null) {
            managedAppleIdAvailable = true;
        }
    }

    /**
     * Resets the per-run fields so a reused bean starts a new enrollment cleanly: empty pending
     * jobs, 2-second poll, no reconfiguration, no polling phase active.
     */
    protected void initializeSspMemberVariables() {
        pendingJobs = new ArrayList<>();
        pollInterval = POLL_INTERVAL_WAIT_FOR_READY;
        afwPollInterval = AFW_POLL_INTERVAL_WAIT_FOR_COMPLETED;
        afwPollStart = false;
        afwEnrollmentInProgress = false;
        resumeEnrollment = false;
        // The device email defaults to the user's address; the AFW lookups and generated Google
        // addresses start from it.
        deviceEmail = sspUserBean.getEmailAddress();
        reconfigure = false;
        reconfigureDeviceId = null;
        selectedDesktop = true;
        selectedMobile = false;
        agreementCheckboxState = false;
        isAndroidEnabled = false;
        isIosEnabled = false;
        isMacOsEnabled = false;
        isWindowsphoneEnabled = false;
        isWindowsdesktopEnabled = false;
        startTransitionCheckerPoll = false;
        enrollmentTransitionReady = false;
        moreThanOneConfigForSelectedPlatformAvailable = false;
        // delete windows session variables
        windowsPassword = null;
        windowsUser = null;
        windowsEmail = null;
        windowsServer = null;
        windowsDomain = null;
        windowsPpkgLink = null;
    }

    /**
     * Picks the first page that applies, in order: platform selection, configuration selection,
     * terms of use; when none applies, checkForAfwEnrollment goes on to the AFW page, the managed
     * Apple ID page or straight to enrollment.
     */
    protected void determineWizardState() {
        if (isStepForPlatformSelection()) {
            renderPlatformSelect = true;
            renderConfigSelect = false;
            renderAgreement = false;
            wizardState = PLATFORM_PAGE;
            return;
        } 
        // Only reached when the platform page was skipped, that is, during reconfiguration or when
        // no platform is enabled.
        if (prepareStepForConfigSelection()) {
            renderPlatformSelect = false;
            renderConfigSelect = true;
            renderAgreement = false;
            wizardState = CONFIG_PAGE;
            return;
        }
        // currentSspEnrollmentConfig has been set by now, either from the single package or from
        // the reconfigured device's platform.
        if (prepareStepForTermsOfUse()) {
            // try to decrypt the terms of use text
            try {
                // When the decrypted text is blank the called method leaves the state alone, and
                // the assignments below still open the agreement page.
                isTermsOfUseTextDecryptable(); // call method but don't use boolean result
                renderPlatformSelect = false;
                renderConfigSelect = false;
                renderAgreement = true;
                wizardState = AGREEMENT_PAGE;
                return;
            } catch(DecryptionException e){
                LOGGER.error("Decryption of terms of use text failed.", e);
                renderPostAgreement = false;
                errorMessage = Utilities.getLocalizedMessage("agreement_terms_of_use_text_decryption_error");
                wizardState = ERROR_PAGE;
                return;
            }
        }
        checkForAfwEnrollment();
    }

    /**
     * The short-circuit means that during reconfiguration the platform flags are neither rebuilt
     * nor preselected.
     */
    protected boolean isStepForPlatformSelection() {
        return !reconfigure && prepareStepForPlatformSelection(); 
    }

    /**
     * Enables every configured platform and preselects all of them, so
     * setSelectedPlatformForEnrollment later takes the first in its fixed order unless the user
     * changes the choice. For example, with ios and chrome enabled, both flags start true and ios
     * wins. With no platform configured it returns false and the page is skipped.
     */
    protected boolean prepareStepForPlatformSelection() {
        final Set<OsPlatform> configuredPlatforms = retrieveConfiguredPlatforms();
        renderConfiguredPlatforms(configuredPlatforms);
        setPreselectedPlatformForEnrollment();
        
        return configuredPlatforms.size() > 0;
    }

    /**
     * A set, so each platform appears at most once whatever the bean reports.
     */
    protected Set<OsPlatform> retrieveConfiguredPlatforms() {
        final Set<OsPlatform> configuredPlatforms = new HashSet<>();
        if (sspUserBean.isAndroidEnabled()) {
            configuredPlatforms.add(OsPlatform.android);
        }
        if (sspUserBean.isIosEnabled()) {
            configuredPlatforms.add(OsPlatform.ios);
        }
        if (sspUserBean.isMacOsEnabled()) {
            configuredPlatforms.add(OsPlatform.macos);
        }
        if (sspUserBean.isWindowsphoneEnabled()) {
            configuredPlatforms.add(OsPlatform.windowsphone);
        }
        if (sspUserBean.isWindowsdesktopEnabled()) {
            configuredPlatforms.add(OsPlatform.windowsdesktop);
        }
        if (sspUserBean.isChromeEnabled()) {
            configuredPlatforms.add(OsPlatform.chrome);
        }
        return configuredPlatforms;
    }

    /**
     * Returns false when the group has exactly one configuration, which the check also stores as
     * current. During reconfiguration it also returns false unless the device's platform has
     * several configurations. For example, a group with three configurations outside
     * reconfiguration shows the config page.
     */
    protected boolean prepareStepForConfigSelection() {
        if (isOnlyOneEnrollmentPackageAvailable()) {
            return false;
        }
        if (reconfigure && !moreThanOneConfigForSelectedPlatformAvailable) {
            return false;
        }
        renderConfigSelect = true;
        prepareSspEnrollmentConfigs();

        return true;
    }

    /**
     * Only checks that terms exist; decryption and blank-text handling happen in the caller.
     */
    protected boolean prepareStepForTermsOfUse() {
        return currentSspEnrollmentConfig.getTermsOfUse() != null;
    }

    /**
     * Counts every configuration of the group regardless of platform; with exactly one, that
     * configuration becomes current as a side effect.
     */
    protected boolean isOnlyOneEnrollmentPackageAvailable() {
        if (currentSspGroupConfig.getSupportedSspEnrollmentConfigurations().size() == 1) {
            currentSspEnrollmentConfig = IterableUtils.get(currentSspGroupConfig.getSupportedSspEnrollmentConfigurations(), 0);
            return true;
        }
        return false;
    }

    /**
     * Maps the stored device's OS onto one platform, checking android, ios, macos, windows phone,
     * windows desktop and chrome in that order. It then works out which configuration and page
     * apply. init calls handleRequestProcessing afterwards, which sets wizardState again.
     */
    protected void reconfigureDevice() {
        if (sspUserBean.isReconfigureDevice()) {
            reconfigure = true;
            reconfigureDeviceId = sspUserBean.getDeviceIdForWizard();
            Device tempDevice = deviceService.get(reconfigureDeviceId, false, false, false);
            // initializing
            selectedAndroid = false;
            selectedWindowsphone = false;
            selectedIos = false;
            selectedMacOs = false;
            selectedWindowsdesktop = false;
            selectedChrome = false;

            if (tempDevice.getOs().isAndroidPlatform()) {
                selectedAndroid = true;
                selectedPlatform = OsPlatform.android;
            } else if (tempDevice.getOs().isIosPlatform()) {
                selectedIos = true;
                selectedPlatform = OsPlatform.ios;
            } else if(tempDevice.getOs().isMacOsPlatform()) {
                selectedMacOs = true;
                selectedPlatform = OsPlatform.macos;
            } else if (tempDevice.getOs().isWinPhonePlatform()) {
                selectedWindowsphone = true;
                selectedPlatform = OsPlatform.windowsphone;
            } else if (tempDevice.getOs().isWinDesktopPlatform()) {
                selectedWindowsdesktop = true;
                selectedPlatform = OsPlatform.windowsdesktop;
            } else if (tempDevice.getOs().isChromePlatform()) {
                selectedChrome = true;
                selectedPlatform = OsPlatform.chrome;
            } else {
                // An OS outside the six platforms leaves reconfigure set but selectedPlatform and
                // the page untouched.
                return;
            }
            renderPlatformSelect = false;
            // Configurations must be counted first, because continueReconfiguration branches on
            // the flag this sets.
            checkEnrollmentConfigsForSelectedPlatform();
            continueReconfiguration();
        }
    }

    /**
     * With more than one matching configuration only the flag is set. With exactly one it becomes
     * current. With none, currentSspEnrollmentConfig keeps its previous value.
     */
    protected void checkEnrollmentConfigsForSelectedPlatform() {
        Set<SspEnrollmentConfiguration> enrollmentConfigs = currentSspGroupConfig.getSupportedSspEnrollmentConfigurations()
                        .stream()
                        .filter(config -> config.getPlatform().equals(selectedPlatform))
                        .collect(Collectors.toSet());
        if (enrollmentConfigs.size() > 1) {
            moreThanOneConfigForSelectedPlatformAvailable = true;
        } else {
            Optional<SspEnrollmentConfiguration> tmpConfig = enrollmentConfigs.stream().findFirst();
            if (tmpConfig.isPresent()) {
                currentSspEnrollmentConfig = tmpConfig.get();
            }
        }
    }

    /**
     * Several configurations lead to the config page. A configuration with terms decrypts them for
     * the agreement page. Otherwise the flow goes straight to enrollment. Unlike
     * isTermsOfUseTextDecryptable, this path shows the agreement page even when the decrypted text
     * is blank.
     */
    protected void continueReconfiguration() {
        if (moreThanOneConfigForSelectedPlatformAvailable) {
            wizardState = CONFIG_PAGE;
        } else if (currentSspEnrollmentConfig.getTermsOfUse() != null) {
            try {
                agreementText = decryptSspTextTemplate(currentSspEnrollmentConfig.getTermsOfUse());
            } catch (DecryptionException e) {
                LOGGER.error("Decryption of terms of use text failed.", e);
                renderPostAgreement = false;
                errorMessage = Utilities.getLocalizedMessage("agreement_terms_of_use_text_decryption_error");
                wizardState = ERROR_PAGE;
                return;
            }
            renderAgreement = true;
            wizardState = AGREEMENT_PAGE;
        } else {
            wizardState = ENROLL_PAGE;
        }
    }

    /**
     * Each flag is true exactly when the set contains that platform.
     */
    protected void renderConfiguredPlatforms(final Set<OsPlatform> configuredPlatforms) {
        isAndroidEnabled = configuredPlatforms.stream().anyMatch(platform -> platform.equals(OsPlatform.android));
        isIosEnabled = configuredPlatforms.stream().anyMatch(platform -> platform.equals(OsPlatform.ios));
        isMacOsEnabled = configuredPlatforms.stream().anyMatch(platform -> platform.equals(OsPlatform.macos));
        isWindowsphoneEnabled = configuredPlatforms.stream().anyMatch(platform -> platform.equals(OsPlatform.windowsphone));
        isWindowsdesktopEnabled = configuredPlatforms.stream().anyMatch(platform -> platform.equals(OsPlatform.windowsdesktop));
        isChromeEnabled = configuredPlatforms.stream().anyMatch(platform -> platform.equals(OsPlatform.chrome));
    }

    protected void setPreselectedPlatformForEnrollment() {
        selectedAndroid = isAndroidEnabled;
        selectedIos = isIosEnabled;
        selectedMacOs = isMacOsEnabled;
        selectedWindowsphone = isWindowsphoneEnabled;
        selectedWindowsdesktop = isWindowsdesktopEnabled;
        selectedChrome = isChromeEnabled;
    }

    /**
     * Boolean.parseBoolean accepts only "true" ignoring case; a missing parameter gives false, so
     * normal wizard start-up is the default.
     */
    protected void handleRequestProcessing() {
        request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
        
        // check for paramater value which needs to be true to proceed
        if (Boolean.parseBoolean(request.getParameter("resumeEnrollment"))) {
            prepareResumingConfigurationProcess();
        } else {
            determineWizardState();
        }

    }

    /**
     * Rebuilds the wizard from request parameters. wizardState is taken from the state parameter
     * even when resuming is then refused, and Integer.valueOf throws NumberFormatException for a
     * missing or non-numeric value. Resuming only continues for state 4 (ENROLL_PAGE) with
     * deviceId, os and resumeEnrollment all non-blank; for example state=4, deviceId=17, os=ios
     * continues.
     */
    protected void prepareResumingConfigurationProcess() {
        LOGGER.debug("prepareContinuingEnrollmentProcess()");
        waitForEnrollment = false;
        // get intermediate variables from parameters
        wizardState = Integer.valueOf(request.getParameter("state"));
        String deviceId = request.getParameter("deviceId");
        String os = request.getParameter("os");
        String resume = request.getParameter("resumeEnrollment");
        resumeEnrollment = BooleanParser.isValueTrue(resume);
        if(isUrlParameterNotBlank(deviceId, os, resume) && ENROLL_PAGE == wizardState) {
            prepareEnrollmentResumingConfigurationProcess(deviceId, os);
        } else {
            LOGGER.error("error occurred. No process resuming available");
        }
    }

    /**
     * Whitespace-only values count as blank.
     */
    protected boolean isUrlParameterNotBlank(String deviceId, String os, String resume) {
        return StringUtils.isNotBlank(deviceId) && StringUtils.isNotBlank(os) && StringUtils.isNotBlank(resume);
    }

    /**
     * Long.valueOf and OsPlatform.valueOf throw on malformed ids or unknown platform names. The
     * device must belong to the logged-in user and run the given OS, otherwise the config page is
     * shown. After that the steps run in order: platform flags, AFW mode and enrollment transition
     * id from existing transitions, AFW-specific setup, then one immediate readiness check.
     */
    protected void prepareEnrollmentResumingConfigurationProcess(String deviceId, String os) {
        final Long currentDeviceId = Long.valueOf(deviceId);
        final OsPlatform currentOs = OsPlatform.valueOf(os);
        selectedPlatform = currentOs;
        final Device device = deviceService.get(currentDeviceId, false, false, false);
        if (!isDeviceOfLoggedInUser(device)) {
            LOGGER.error("error occurred. Device does not belong to the logged in user");
            wizardState = CONFIG_PAGE;
            return;
        }
        if (!hasDeviceRightOs(currentOs, device)) {
            return;
        }
        determinePlatformToResumeEnrollment(currentOs);
        setAfwOwnerMode(currentDeviceId);
        prepareSpecificAfwEnrollment(device);
        // enrollmentTransitionId was set by setAfwOwnerMode, so this check follows the existing
        // enrollment instead of starting a new one.
        waitForEnrollmentTransitionToBeReady();
    }

    /**
     * A null device, a device without user, or a different user id all count as not owned.
     */
    private boolean isDeviceOfLoggedInUser(final Device device) {
        return device != null && device.getUser() != null
                && Objects.equals(device.getUser().getUserId(), sessionInfo.getLoggedInUserId());
    }

    /**
     * Every enroll transition that has not completely failed overwrites the fields, so the last
     * such transition in list order decides the id and owner mode.
     */
    protected void setAfwOwnerMode(final Long currentDeviceId) {
        for (Transition transition : transitionService.listByDeviceIdWithProperties(currentDeviceId)) {
            if (isEnrollmentTransitionNotCompletelyFailed(transition)) {
                enrollmentTransitionId = transition.getTransitionId();
                setDalvavioContainerOnlyEnrollment(TransitionUtils.isDalvavioContainerEnrollmentTransition(transition));
                afwDeviceOwner = TransitionUtils.isAfwDeviceOwnerEnrollmentTransition(transition);
                afwProfileOwner = TransitionUtils.isAfwProfileOwnerEnrollmentTransition(transition);
            }
        }
    }

    protected boolean hasDeviceRightOs(final OsPlatform currentOs, final Device device) {
        if (!device.getOs().getPlatform().equals(currentOs)) {
            LOGGER.error("error occurred. Os of device does not match with delivered os");
            wizardState = CONFIG_PAGE;
            return false;
        }
        return true;
    }

    /**
     * Only for AFW owner modes: the customer is reloaded to check for a managed Google domain, and
     * if one is configured the Google address stored on the device user is prefilled.
     */
    protected void prepareSpecificAfwEnrollment(Device device) {
        if (afwDeviceOwner || afwProfileOwner) {
            enrollAfw = true;
            customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
            if (CustomerUtils.isAfwManagedGoogleDomainConfigured(customer)) {
                afwManagedGoogleDomainEnrollment = true;
                newAfwUserEmail = userDao.getUserProperty(device.getUser().getUserId(), sessionInfo.getCurrentCustomerId(), "google_user_primary_email");
            }
        }
    }

    protected boolean isEnrollmentTransitionNotCompletelyFailed(Transition transition) {
        return transition.getTransitionType().equals(TransitionType.enroll)
                && !transition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED);
    }

    /**
     * Sets exactly one platform flag. IllegalArgumentException is raised for a platform outside
     * the six the wizard supports.
     */
    protected void determinePlatformToResumeEnrollment(final OsPlatform currentOs) {
        selectedAndroid = false;
        selectedIos = false;
        selectedMacOs = false;
        selectedWindowsdesktop = false;
        selectedWindowsphone = false;
        selectedChrome = false;

        if (OsPlatform.android.equals(currentOs)) {
            selectedAndroid = true;
        } else if (OsPlatform.ios.equals(currentOs)) {
            selectedIos = true;
        } else if (OsPlatform.macos.equals(currentOs)) {
            selectedMacOs = true;
        } else if (OsPlatform.windowsdesktop.equals(currentOs)) {
            selectedWindowsdesktop = true;
        } else if (OsPlatform.windowsphone.equals(currentOs)) {
            selectedWindowsphone = true;
        } else if (OsPlatform.chrome.equals(currentOs)) {
            selectedChrome = true;
        } else {
            throw new IllegalArgumentException();
        }
    }

    protected void refreshDeviceCount() {
        LOGGER.debug("refreshDeviceCount()");
        // The count gates both navigation buttons through renderBackButton and renderNextButton.
        deviceCount = deviceService.countDevicesOfUser(sessionInfo.getLoggedInUserId());
    }

    /**
     * With the box unchecked nothing changes and the agreement page stays.
     */
    protected void switchWizardStateAgreementPageMethod(){
        if (agreementCheckboxState) {
            checkForAfwEnrollment();
        }
    }

    /**
     * A blank Apple ID stops here with the field marked. A valid one is trimmed and then used
     * directly to create the device and start enrollment.
     */
    protected void switchWizardStateEnterMangedAppleIdPageMethod() {
        if(!isIosManagedAppleIdValid()) {
            return;
        }
        iosManagedAppleId = iosManagedAppleId.trim();
        wizardState = ENROLL_PAGE;
        startTransitionCheckerPoll = true; 
        createDeviceAndStartTaskBundle();
        // Disables the wizard buttons because enrollment is under way, then re-enables the support
        // dialog close button.
        primeFaces.executeScript("disableButtons();");
        primeFaces.executeScript("enableButton(" + SUPPORT_DIALOG_CLOSE_BUTTON + " );");
    }

    /**
     * Blank or whitespace-only input is rejected, reset to null and the input field is highlighted
     * through a script.
     */
    protected boolean isIosManagedAppleIdValid() {
        boolean validIosManagedAppleId = true;
        if (StringUtils.isBlank(iosManagedAppleId)) {
            validIosManagedAppleId = false;
            iosManagedAppleId = null;
            primeFaces.executeScript("jQuery('#iosManagedAppleIdInput').addClass('form-control-error');");
        }
        return validIosManagedAppleId;
    }

    /**
     * selectedPlatform is derived first; setSelectedPlatformForEnrollment throws if nothing is
     * chosen. Several configurations for that platform lead to the config page. Otherwise the
     * first one becomes current and the config step is marked skipped. Then the agreement page is
     * shown when terms decrypt to non-blank text, else the AFW check proceeds.
     */
    protected void switchWizardStatePlatformPage() {
        renderConfigSelect = false;
        setSelectedPlatformForEnrollment();
        prepareSspEnrollmentConfigs();
        if (selectableSspEnrollmentConfigs.size() > 1) {
            renderConfigSelect = true;
            wizardState = CONFIG_PAGE;
        } else {
            currentSspEnrollmentConfig = selectableSspEnrollmentConfigs.get(0);
            skipConfigSelection = true;
            try {
                // isTermsOfUseTextConfigured already switches to the agreement page for non-blank
                // text, so the else branch only repeats that state.
                if (!isTermsOfUseTextConfigured()) {
                    checkForAfwEnrollment();
                } else {
                    wizardState = AGREEMENT_PAGE;
                }
            } catch (DecryptionException e) {
                LOGGER.error("Decryption of terms of use text failed.", e);
                renderPostAgreement = false;
                errorMessage = Utilities.getLocalizedMessage("agreement_terms_of_use_text_decryption_error");
                wizardState = ERROR_PAGE;
                return;
            }
        }
    }

    /* This method decrypts the terms of use textTemplate, which is stored in
     * the current SspEnrollmentConfiguration, into the 'agreementText'
     * variable and returns whether the decrypted text is not blank.
     */
    protected boolean isTermsOfUseTextDecryptable() throws DecryptionException {
        // Stores the decrypted text for the page; for non-blank text it also sets renderAgreement,
        // which Back navigation relies on.
        agreementText = decryptSspTextTemplate(currentSspEnrollmentConfig.getTermsOfUse());
        if (StringUtils.isNotBlank(agreementText)) {
            renderAgreement = true;
            wizardState = AGREEMENT_PAGE;
            return true;
        }
        return false;
    }

    /* This method decrypts the post-install textTemplate, which is stored in
     * the current SspEnrollmentConfiguration, into the 'postAgreementText'
     * variable ( field which is used at the rendering page ) and returns
     * whether the decrypted text is not blank.
     */
    protected boolean isPostInstallTextDecryptable() throws DecryptionException {
        // Blank text is logged and reported through errorMessage, but wizardState is left as it
        // is.
        postAgreementText = decryptSspTextTemplate(currentSspEnrollmentConfig.getPostInstallText());
        if (StringUtils.isNotBlank(postAgreementText)) {
            renderPostAgreement = true;
            return true;
        }
        LOGGER.error("Decryption of post-install text failed.");
        renderPostAgreement = false;
        errorMessage = Utilities.getLocalizedMessage("agreement_post_install_text_decryption_error");
        return false;
    }

    /**
     * Exactly the first true flag in fixed order wins. With none selected the error page is set
     * and IllegalStateException aborts the calling step.
     */
    protected void setSelectedPlatformForEnrollment() {
        if (selectedAndroid) {
            selectedPlatform = OsPlatform.android;
        } else if (selectedIos) {
            selectedPlatform = OsPlatform.ios;
        } else if (selectedMacOs) {
            selectedPlatform = OsPlatform.macos;
        } else if (selectedWindowsphone) {
            selectedPlatform = OsPlatform.windowsphone;
        } else if (selectedWindowsdesktop) {
            selectedPlatform = OsPlatform.windowsdesktop;
        } else if (selectedChrome) {
            selectedPlatform = OsPlatform.chrome;
        } else {
            LOGGER.error("An error occurred. Platform was not selected.");
            wizardState = ERROR_PAGE;
            throw new IllegalStateException();
        }
    }


    /**
     * Filters the group's configurations to the selected platform, sorts them by name and
     * preselects the first id. With no match the error page is set and the previous selection id
     * is kept.
     */
    protected void prepareSspEnrollmentConfigs() {
        selectableSspEnrollmentConfigs = currentSspGroupConfig.getSupportedSspEnrollmentConfigurations()
                        .stream()
                        .filter(config -> config.getPlatform().equals(selectedPlatform))
                        .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(selectableSspEnrollmentConfigs)) {
            LOGGER.error("An error occurred. currentSspConfig is null");
            wizardState = ERROR_PAGE;
            return;
        }
        sortSelectableSspCofingsByName(selectableSspEnrollmentConfigs);
        selectedSspEnrollmentConfig = selectableSspEnrollmentConfigs.get(0).getSspEnrollmentConfigurationId();
    }

    /**
     * AFW packages reload the customer and then check the managed Google domain. Other packages
     * start device creation at once with the readiness poll enabled.
     */
    protected void switchWizardStateAfwInfoPage() {
        if (enrollAfw) {
            customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
            startAfwManagedDomainEnrollmentOrStartTaskBundle();
        } else {
            wizardState = ENROLL_PAGE;
            startTransitionCheckerPoll = true;
            startCreatingDeviceAndStartTaskBundle();
        }
    }

    protected void startCreatingDeviceAndStartTaskBundle() {
        // Any exception from device creation ends on the error page with the readiness poll
        // switched off.
        try {
            createDeviceAndStartTaskBundle();
            /*
             * Disable the buttons because its not possible to abort the
             * enrollment or decommission process anymore and to prevent
             * the user from doing so.
             */
            primeFaces.executeScript("disableButtons();");
        } catch (Exception e) {
            LOGGER.error("SSP device creation failed for " + sessionInfo.obfuscateLoggedInUserName() + "@" + sessionInfo.getLoggedInCustomerName(), e);
            errorMessage = Utilities.getLocalizedMessage("device_creation_general_error");
            wizardState = ERROR_PAGE;
            startTransitionCheckerPoll = false;
        }
    }

    /**
     * A managed Google domain leads to the Google account lookup. Without one, the device is
     * created directly. A failed Google directory query shows the general enrollment error.
     */
    protected void startAfwManagedDomainEnrollmentOrStartTaskBundle() {
        try {
            if (CustomerUtils.isAfwManagedGoogleDomainConfigured(customer)) {
                afwManagedGoogleDomainEnrollment = true;
                afwManagedGoogleDomainConfigured = true;
                handleAfwManagedDomainEnrollment();
            } else {
                afwManagedGoogleDomainEnrollment = false;
                afwManagedGoogleDomainConfigured = false;
                wizardState = ENROLL_PAGE;
                createDeviceAndStartTaskBundle();
            }
        } catch (AFWOperationFailedException e) {
            LOGGER.error("could not query afw google user", e);
            errorMessage = Utilities.getLocalizedMessage("enrollment_error");
            wizardState = ERROR_PAGE;
        }
    }

    /**
     * isAfwUserAlreadyRegistered returns false only when no usable name can be taken from the
     * device email, having already set the error page; otherwise the lookup result decides between
     * creating an account and enrolling.
     */
    protected void handleAfwManagedDomainEnrollment() throws AFWOperationFailedException {
        afwManagedGoogleDomainEnrollment = true;
        if (!isAfwUserAlreadyRegistered()) {
            return;
        }
        createNewAfwUserOrStartEnrollment();
    }

    /**
     * An email already inside the managed domain is looked up as is. Any other email is rebuilt as
     * its name part plus "@" plus afwManagedDomain and that address is looked up. A null or blank
     * name part sets the error page and returns false.
     */
    protected boolean isAfwUserAlreadyRegistered() throws AFWOperationFailedException {
        if (AFWUtils.isEmailInDomain(afwManagedDomain, deviceEmail)) {
            afwUser = afwService.queryAfwUserByEmail(deviceEmail);
            if (afwUser != null) {
                newAfwUserEmail = afwUser.getPrimaryEmail();
            }
        } else {
            newAfwUserEmail = AFWUtils.getNameOfEmail(deviceEmail);
            if (!StringUtils.isNotBlank(newAfwUserEmail)) {
                LOGGER.error("Email address contains not allowed characters. Input is invalid.");
                errorMessage = Utilities.getLocalizedMessage("user_name_contains_not_allowed_chars", deviceEmail);
                wizardState = ERROR_PAGE;
                return false;
            }
            newAfwUserEmail = newAfwUserEmail + "@" + afwManagedDomain;
            LOGGER.debug("user \"" + AdditionalStringUtils.obfuscate(deviceEmail) + "\" is not registered for google managed domain \""
                            + afwManagedDomain + "\", try to search user with email \"" + AdditionalStringUtils.obfuscate(newAfwUserEmail) + "\"");
            afwUser = afwService.queryAfwUserByEmail(newAfwUserEmail);
        }
        return true;
    }

    /**
     * No Google user leads to the create-user page, prefilled with the SSP user's names and the
     * proposed domain address. An existing user has its id and email stored before device creation
     * starts.
     */
    protected void createNewAfwUserOrStartEnrollment() {
        if (afwUser == null) {
            LOGGER.info("user \"" + AdditionalStringUtils.obfuscate(deviceEmail) + "\" is not registered for google managed domain \"" + afwManagedDomain + "\"");
            wizardState = CREATE_AFW_USER_PAGE;
            newAfwUserFirstName = sspUserBean.getFirstName();
            newAfwUserLastName = sspUserBean.getLastName();
            if (AFWUtils.isEmailInDomain(afwManagedDomain, deviceEmail)) {
                newAfwUserEmail = deviceEmail;
            } else {
                newAfwUserEmail = AFWUtils.getNameOfEmail(deviceEmail) + "@" + afwManagedDomain;
            }
        } else {
            LOGGER.info("user \"" + AdditionalStringUtils.obfuscate(newAfwUserEmail) + "\" already registered for google managed domain \"" + afwManagedDomain + "\"");
            afwUserId = afwUser.getId();
            afwUserEmail = afwUser.getPrimaryEmail();
            wizardState = ENROLL_PAGE;
            startTransitionCheckerPoll = true;
            startCreatingDeviceAndStartTaskBundle();
        }
    }

    /**
     * Checks run in order: address in the managed domain, name and password validation, password
     * confirmation. Each failure adds a global faces message and keeps the page, and only a fully
     * valid form creates the account.
     */
    protected void switchWizardStateCreateAfwUser() {

        if (!AFWUtils.isEmailInDomain(afwManagedDomain, newAfwUserEmail)) {
            FacesContext.getCurrentInstance().addMessage(null,
                            new FacesMessage(FacesMessage.SEVERITY_ERROR, Utilities.getLocalizedMessage("afw_email_domain_dont_match"),
                                            Utilities.getLocalizedMessage("afw_email_domain_dont_match")));

            return;
        }

        if (!validateAfwUserCredentials()) {
            LOGGER.error("Validation failed for several reasons.");
            return;
        }

        if (!newAfwUserPassword.equals(newAfwUserPasswordConfirm)) {
            FacesContext.getCurrentInstance().addMessage(null,
                            new FacesMessage(FacesMessage.SEVERITY_ERROR, Utilities.getLocalizedMessage("pwd_dont_match"),
                                            Utilities.getLocalizedMessage("pwd_dont_match")));
            return;
        }

        createAfwUser();
    }

    /**
     * The password is handed over as UTF-8 bytes. Success stores the new account's id and email
     * and starts device creation. A failed creation shows the general enrollment error.
     */
    protected void createAfwUser() {
        try {
            afwUser = afwService.createAfwUser(newAfwUserFirstName, newAfwUserLastName, newAfwUserEmail,
                            org.apache.commons.codec.binary.StringUtils.getBytesUtf8(newAfwUserPassword));
            afwUserId = afwUser.getId();
            afwUserEmail = afwUser.getPrimaryEmail();
            LOGGER.info("user \"" + AdditionalStringUtils.obfuscate(newAfwUserEmail) + "\" successfully registered for google managed domain \"" + afwManagedDomain + "\"");
            wizardState = ENROLL_PAGE;
            startTransitionCheckerPoll = true;
            startCreatingDeviceAndStartTaskBundle();
        } catch (AFWOperationFailedException e) {
            LOGGER.error("could not create afw google user", e);
            errorMessage = Utilities.getLocalizedMessage("enrollment_error");
            wizardState = ERROR_PAGE;
        }
    }

    /**
     * Stops at the first failing rule, in this order: blank names, disallowed characters, length,
     * address shape, password policy. So each attempt reports a single message.
     */
    protected boolean validateAfwUserCredentials() {
        if (isAfwUsersFirstOrLastNameBlank()) {
            return false;
        }

        if (!isAfwUserFirstAndLastNameValid()) {
            return false;
        }

        if (!isAfwUserFirstAndLastNameLengthValid()) {
            return false;
        }

        // String.split drops trailing empty parts, so "name@domain" gives 2 parts, "name@" gives 1
        // and "a@b@c" gives 3. Only the first passes.
        final String[] userNameDomain = newAfwUserEmail.split("@");
        if (!isValidAfwUserDomain(userNameDomain)) {
            return false;
        }

        if (!isAfwUserPasswordComplexEnough()) {
            return false;
        }
        return true;
    }

    protected boolean isValidAfwUserDomain(String[] userNameDomain) {
        boolean isValid = true;
        if (userNameDomain.length != 2) {
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                            Utilities.getLocalizedMessage("afw_user_credentials_validiation_failed"), Utilities.getLocalizedMessage("afw_user_credentials_validiation_failed")));
            isValid = false;
        }
        return isValid;
    }

    /**
     * The customer is reloaded so that its current password policy properties apply;
     * PasswordTooWeakException is the only failure signal.
     */
    protected boolean isAfwUserPasswordComplexEnough() {
        boolean isComplexEnough = false;
        try {
            UserPasswordUtils.checkPasswordComplexity(newAfwUserPassword, customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties), null, false);
            isComplexEnough = true;
        } catch (PasswordTooWeakException e) {
            FacesContext.getCurrentInstance().addMessage(null,
                            new FacesMessage(FacesMessage.SEVERITY_ERROR, Utilities.getLocalizedMessage("pwd_no_matching_policies"),
                                            Utilities.getLocalizedMessage("pwd_no_matching_policies")));
            LOGGER.info("Validation failed. Password is too weak.");
            LOGGER.debug(e);
        }
        return isComplexEnough;
    }

    /**
     * Runs after the blank check, so neither name is null here; each name may have at most 60
     * characters, so 61 fails.
     */
    protected boolean isAfwUserFirstAndLastNameLengthValid() {
        boolean isValid = true;
        if ((newAfwUserFirstName.length() > 60) || (newAfwUserLastName.length() > 60)) {
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                            Utilities.getLocalizedMessage("afw_user_first_last_name_too_large"), Utilities.getLocalizedMessage("afw_user_first_last_name_too_large")));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns true when either name is null, empty or whitespace, and in that case adds the
     * message.
     */
    protected boolean isAfwUsersFirstOrLastNameBlank() {
        boolean isValid = false;
        if (StringUtils.isBlank(newAfwUserFirstName) || StringUtils.isBlank(newAfwUserLastName)) {
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                            Utilities.getLocalizedMessage("afw_user_first_last_name_is_empty"), Utilities.getLocalizedMessage("afw_user_first_last_name_is_empty")));
            isValid = true;
        }
        return isValid;
    }

    protected boolean isAfwUserFirstAndLastNameValid() {
        boolean isValid = true;
        if (!AFWUtils.isNameValid(newAfwUserFirstName) || !AFWUtils.isNameValid(newAfwUserLastName)) {
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                            Utilities.getLocalizedMessage("afw_user_first_last_name_contains_not_allowed_chars"), Utilities.getLocalizedMessage("afw_user_first_last_name_contains_not_allowed_chars")));

            isValid = false;
        }
        return isValid;
    }

    /**
     * Looks up the submitted id among the configurations of the selected platform. An id not in
     * that list ends on the error page. A found one clears renderAgreement when it has no usable
     * terms, so Back skips the agreement page.
     */
    protected void switchWizardStateConfigPage() {
        final Optional<SspEnrollmentConfiguration> foundSspConfig = selectableSspEnrollmentConfigs
                        .stream()
                        .filter(config -> config.getSspEnrollmentConfigurationId().equals(selectedSspEnrollmentConfig))
                        .findFirst();
        if (foundSspConfig.isPresent()) {
            currentSspEnrollmentConfig = foundSspConfig.get();
            try {
                if (!isTermsOfUseTextConfigured()) {
                    renderAgreement = false;
                    checkForAfwEnrollment();
                } else {
                    wizardState = AGREEMENT_PAGE;
                }
            } catch (DecryptionException e) {
                LOGGER.error("Decryption of terms of use text failed.", e);
                renderPostAgreement = false;
                errorMessage = Utilities.getLocalizedMessage("agreement_terms_of_use_text_decryption_error");
                wizardState = ERROR_PAGE;
                return;
            }
        } else {
            LOGGER.error("Ssp configuration not found");
            errorMessage = Utilities.getLocalizedMessage("ssp_configuration_not_found");
            wizardState = ERROR_PAGE;
        }
    }

    /**
     * The owner mode comes from the enrollment package's task bundle. Any mode other than none
     * opens the AFW page, where AFW_DEVICE_OWNED means device owner and every other mode means
     * profile owner. Otherwise an iOS user enrollment bundle asks for a managed Apple ID first,
     * and everything else starts enrollment immediately.
     */
    protected void checkForAfwEnrollment() {
        final Long taskBundleId = currentSspEnrollmentConfig.getEnrollmentPackage().getManagedObjectId();
        final AfwOwnerMode afwOwnerMode = taskBundleDao.getAfwOwnerModeForEnrollmentTaskBundle(sessionInfo.getCurrentCustomerId(), taskBundleId);

        if (afwOwnerMode.anyOtherThanNone()) {
            enrollAfw = true;
            wizardState = AFW_PAGE;
            afwManagedDomain = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties).getPropertyValue("android.afw.domain");
            afwDeviceOwner = afwOwnerMode.equals(AfwOwnerMode.AFW_DEVICE_OWNED);
            afwProfileOwner = !afwDeviceOwner;
        } else {
            enrollAfw = false;
            // the enrolment package of Windows Phone is a profile, not a task bundle
            iosUserEnrollment = !OsPlatform.windowsphone.equals(selectedPlatform) && isIosUserEnrollmentTaskBundleSelected(taskBundleId);
            if (iosUserEnrollment) {
                wizardState = ENTER_MANAGED_APPLE_ID_PAGE;
            } else {
                wizardState = ENROLL_PAGE;
                startTransitionCheckerPoll = true;
                createDeviceAndStartTaskBundle();
                primeFaces.executeScript("disableButtons();");
                primeFaces.executeScript("enableButton(" + SUPPORT_DIALOG_CLOSE_BUTTON + " );");
            }
        }
    }

    /**
     * The isIosUserEnrollment property of an enroll task of the bundle decides; a bundle without
     * an enroll task gives false.
     */
    protected boolean isIosUserEnrollmentTaskBundleSelected(Long taskBundleId) {
        final TaskBundle tmpTaskBundle = taskBundleService.get(taskBundleId, false, false, TaskBundle_.taskBundleTasks);
        final Optional<TaskBundleTask> enrollmentTaskOpt = tmpTaskBundle.getTaskBundleTasks().stream().filter(task -> task.getTransitionType().equals(TransitionType.enroll)).findAny();
        if (enrollmentTaskOpt.isPresent()) {
            return BooleanParser.isValueTrue(enrollmentTaskOpt.get().getPropertyValue("isIosUserEnrollment"));
        }
        return false;
    }

    /*
     * decrypt the postInstallText, which is stored in the SspEnrollmentConfiguration
     */
    protected boolean isPostInstallTextConfigured() throws DecryptionException {
        boolean isConfigured = false;
        // try to decrypt the post-install text
        if (currentSspEnrollmentConfig.getPostInstallText() != null && isPostInstallTextDecryptable()) {
            isConfigured = true;
        }
        return isConfigured;
    }

    /**
     * Has side effects: decrypting non-blank terms sets agreementText, renderAgreement and the
     * agreement page.
     */
    protected boolean isTermsOfUseTextConfigured() throws DecryptionException {
        boolean isConfigured = false;
        // try to decrypt the terms of use text
        if (currentSspEnrollmentConfig.getTermsOfUse() != null && isTermsOfUseTextDecryptable()) {
            isConfigured = true;
        }
        return isConfigured;
    }

    /**
     * Launched if the next button is clicked. Check value of wizardState and make
     * different things.
     */
    public String onNext() {
        LOGGER.debug("onNext()");
        // The enroll, success and error pages have no case here; isPageWithNextButton keeps the
        // Next button hidden on them.
        switch (wizardState) {
            case PLATFORM_PAGE:
                switchWizardStatePlatformPage();
                break;
            case CONFIG_PAGE:
                switchWizardStateConfigPage();
                break;
            case AGREEMENT_PAGE:
                switchWizardStateAgreementPageMethod();
                break;
            case AFW_PAGE:
                switchWizardStateAfwInfoPage();
                break;
            case CREATE_AFW_USER_PAGE:
                switchWizardStateCreateAfwUser();
                break;
            case ENTER_MANAGED_APPLE_ID_PAGE:
                switchWizardStateEnterMangedAppleIdPageMethod();
                break;
        }
        return "";
    }

    public String onBack() {
        LOGGER.debug("onBack()");
        // From the AFW pages Back returns to the latest page that was shown, preferring agreement,
        // then config, then platform. For example, with platform and config shown and no terms, it
        // returns to the config page.
        if (wizardState == AFW_PAGE || wizardState == CREATE_AFW_USER_PAGE) {
            if (renderAgreement) {
                agreementCheckboxState = false;
                wizardState = AGREEMENT_PAGE;
            } else if (renderConfigSelect) {
                wizardState = CONFIG_PAGE;
            } else if (renderPlatformSelect) {
                wizardState = PLATFORM_PAGE;
            }
            return "";
        }
        // Uses the same rule that renders the config page's Back button: it applies only when the
        // platform page was shown and no reconfiguration is running.
        if (hasConfigPageBackButton()) {
            wizardState = PLATFORM_PAGE;
        }
        // Cannot follow the previous step in the same call, because that step only sets
        // PLATFORM_PAGE.
        if (wizardState == AGREEMENT_PAGE) {
            agreementCheckboxState = false;
            if (renderConfigSelect) {
                wizardState = CONFIG_PAGE;
            } else if (renderPlatformSelect) {
                wizardState = PLATFORM_PAGE;
            }
        }
        handleBackNavigationOnEnterManagedAppleIdPage();
        return "";
    }

    protected void handleBackNavigationOnEnterManagedAppleIdPage() {
        if (wizardState == ENTER_MANAGED_APPLE_ID_PAGE) {
            if (renderAgreement) {
                wizardState = AGREEMENT_PAGE;
            } else if (renderConfigSelect) {
                wizardState = CONFIG_PAGE;
            } else if (renderPlatformSelect) {
                wizardState = PLATFORM_PAGE;
            }
        }
    }

    /**
     * Order matters: the post-install text is prepared first, then the persistent user record is
     * refreshed according to its kind, then the device is created or reconfigured, then the
     * session is refreshed, and only then enrollment starts. A null device has already set the
     * error page, so polling is just switched off. An UnknownException stops polling but keeps the
     * enroll page.
     */
    protected void createDeviceAndStartTaskBundle() {
        LOGGER.debug("createDeviceAndStartTaskBundle()");
        setPostInstallText();
        if (sspUserBean.isExternalUser()) {
            prepareInformationForExternalUser();
        } else if (sspUserBean.isAzureUser()) {
            prepareInformationForAzureUser();
        } else {
            prepareInformationForInternalUser();
        }
        final Device newDevice = createOrReconfigureDevice();
        if (newDevice == null) {
            startTransitionCheckerPoll = false;
            return;
        }
        // Both caches are refreshed so later reads see the user data saved just before.
        sspUserBean.refresh();
        sessionInfo.refreshLoggedInUser();
        try {
            startTaskbundleOrInstallProfile(newDevice);
            startTransitionCheckerPoll = true;
        } catch (UnknownException e) {
            startTransitionCheckerPoll = false;
            LOGGER.error("Error occurred while starting a taskbundle or installing a profile. " + e.getMessage());
            LOGGER.debug(e);
        }
    }

    /**
     * The login name becomes the display name, and Google account properties are set before the
     * save that persists them.
     */
    protected void prepareInformationForInternalUser() {
        InternalUser internalUser = internalUserService.get(sessionInfo.getLoggedInUserId(), User_.userProperties);
        internalUser.setDisplayName(internalUser.getLoginName());
        activateAfwWorkAppsForAfwUser(internalUser);
        internalUserService.save(internalUser);
        user = internalUser;

    }

    /**
     * Reuses the stored external user when the session has a user id, otherwise a new record is
     * built; the LDAP details overwrite its fields.
     */
    protected void prepareInformationForExternalUser() {
        ExternalUser externalUser = null;
        if (sessionInfo.getLoggedInUserId() != null) {
            externalUser = externalUserService.find(sessionInfo.getLoggedInUserId(), User_.userProperties);
        }
        final LdapLookupResult ldapUserData = getExternalLdapUserData();
        user = createExternalUserFromLdap(ldapUserData, externalUser);
    }

    /**
     * Authenticates the application for the customer and reads the user from Microsoft Graph using
     * the session's LDAP DN as id. On any listed failure the error is logged and the user field
     * keeps its previous value. Graph errors may also invalidate the cached token depending on the
     * response code.
     */
    protected void prepareInformationForAzureUser() {
        ExternalUser externalUser = null;
        if (sessionInfo.getLoggedInUserId() != null) {
            externalUser = externalUserService.find(sessionInfo.getLoggedInUserId(), User_.userProperties);
        }

        try {
            final AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService.authenticate(customer.getCustomerId());
            final AzureUser azureUser = graphApi.getUserById(azureTokenResponse.getAccessToken(), sessionInfo.getLoggedInLdapDn());
            user = createExternalUserFromAzureUser(azureUser, externalUser);
        } catch (MicrosoftGraphApiException e) {
            microsoftAzureApplicationAuthenticationService.checkResponseCodeAndInvalidateTokenIfNecessary(e.getResponseCode(), customer.getCustomerId());
            LOGGER.error("could not get user by id " + sessionInfo.getLoggedInLdapDn(), e);
        } catch (MicrosoftGraphApiThrottlingException | IOException | ExecutionException e) {
            LOGGER.error("could not get user by id " + sessionInfo.getLoggedInLdapDn(), e);
        }

    }

    /**
     * Only for managed Google domain enrollments. The Google email and id are stored as user
     * properties, which the resume path reads back, and the product set is pushed once an id is
     * known. Callers save the user afterwards.
     */
    protected void activateAfwWorkAppsForAfwUser(com.dalvavio.mobilecontrol.server.commons.user.User smcUser) {
        if (afwManagedGoogleDomainEnrollment) {
            if (StringUtils.isNotBlank(afwUserEmail)) {
                smcUser.setProperty("google_user_primary_email", afwUserEmail);
            }

            if (StringUtils.isNotBlank(afwUserId)) {
                smcUser.setProperty("google_user_id", afwUserId);
                // push the product set for the afw user
                afwService.pushProductSetForAfwUser(afwUserId, sspUserBean.getUserName(), sspUserBean.getEmailAddress());
            }
        }
    }

    /*
     * The method saves the postInstallText as attribute to the
     * class, which is used to show the text at the installation
     * page.
     */
    protected void setPostInstallText() {
        // A decryption failure sets errorMessage but lets enrollment continue without the text;
        // blank text leaves renderPostAgreement unchanged.
        if (currentSspEnrollmentConfig.getPostInstallText() != null) {
            try {
                postAgreementText = decryptSspTextTemplate(currentSspEnrollmentConfig.getPostInstallText());
                if (StringUtils.isNotBlank(postAgreementText)) {
                    renderPostAgreement = true;
                }
            } catch (DecryptionException e){
                LOGGER.error("Failed to decrypt post-install text."  , e);
                errorMessage = Utilities.getLocalizedMessage("agreement_post_install_text_decryption_error");
            }
        }
    }

    /**
     * When reconfiguring, the existing device is loaded and handed to the creator. Otherwise null
     * is passed and a new device is created. On DeviceCreatorException the result is null and
     * wizardState is set to ERROR_PAGE.
     */
    protected Device createOrReconfigureDevice() {
        Device newDevice = null;
        if (reconfigure) {
            // The existing device is loaded with properties, compliance violations and assigned
            // objects so the creator can reconfigure it in place.
            newDevice = deviceService.get(reconfigureDeviceId, true, false, false, Device_.deviceProperties, Device_.complianceViolations, Device_.assignedObjects);
            LOGGER.info("reconfiguring " + newDevice);
        }

        LOGGER.info("creating new device for " + sessionInfo.obfuscateLoggedInUserName());
        try {
            newDevice = deviceCreator.createNewDeviceForSsp(currentSspEnrollmentConfig, customer, user, newDevice);
        } catch (final DeviceCreatorException e) {
            LOGGER.error("An error occurred. Device could not be created or reconfigured.", e.getCause());
            errorMessage = Utilities.getLocalizedMessage("device_creation_general_error");
            wizardState = ERROR_PAGE;
            newDevice = null;
        }
        return newDevice;
    }

    protected void startTaskbundleOrInstallProfile(Device device) throws UnknownException {
        // Windows phone enrolls the device directly, because its enrollment package is a profile;
        // every other platform starts a task bundle.
        if (selectedPlatform.equals(OsPlatform.windowsphone)) {
            handleWindowsPhoneEnrollment(device);
        } else {
            handleEnrollment(device);
        }
    }

    protected void handleEnrollment(final Device device) throws UnknownException {
        // Null when the device has no decommission transition or all of them succeeded.
        decommissionTransitionId = obtainDecommissionTransitionId(device);
        //make sure not to start another enrolment transition
        if (decommissionTransitionId == null && enrollmentTransitionId == null) {
            // get device taskBundle id
            final Long taskbundleId = currentSspEnrollmentConfig.getEnrollmentPackage().getManagedObjectId();
            TaskBundleTransition enrollmentBundle = null;
            // The two overloads differ in their last argument: iOS user enrollment passes the
            // managed Apple ID, everything else passes the managed Google domain flag.
            if (iosUserEnrollment) {
                enrollmentBundle = taskBundleWizard.createTaskBundleTransitionForDevice(device.getDeviceId(), taskbundleId, new Date(),
                                sessionInfo.getCurrentCustomerId(), sessionInfo.getLoggedInUserName(), sessionInfo.getTransitionCreator(), iosManagedAppleId);
            } else {
                enrollmentBundle = taskBundleWizard.createTaskBundleTransitionForDevice(device.getDeviceId(), taskbundleId, new Date(), sessionInfo.getCurrentCustomerId(),
                                sessionInfo.getLoggedInUserName(), sessionInfo.getTransitionCreator(), afwManagedGoogleDomainEnrollment);
            }
            // Records the enroll transition of the new bundle; pending jobs are then listed from
            // the bundle template's tasks.
            obtainEnrollmentTransitionId(enrollmentBundle);
            final TaskBundle tb = taskBundleService.get(taskbundleId, false, false, TaskBundle_.taskBundleTasks);
            searchForPendingJobs(tb);
            LOGGER.info(SUCCESSFUL_ENROLLMENT_FOR + device);
        }
    }

    protected void searchForPendingJobs(TaskBundle tb) {
        // Appends without clearing, so repeated calls add the same names again; only
        // initializeSspMemberVariables empties the list.
        for (TaskBundleTask tk : tb.takeTaskBundleTasksList()) {
            // if transitionType is not enroll
            if (!TransitionType.enroll.equals(tk.getTransitionType())) {
                pendingJobs.add(tk.getName());
            }
        }
    }

    /**
     * When several bundle tasks are enroll transitions, the last one wins.
     */
    protected void obtainEnrollmentTransitionId(TaskBundleTransition enrollmentBundle) {
        for (TaskBundleTransitionTask tbundletask : enrollmentBundle.getTasks()) {
            if (tbundletask.getAssociatedTransition().getTransitionType().equals(TransitionType.enroll)) {
                enrollmentTransitionId = tbundletask.getAssociatedTransition().getTransitionId();
                setDalvavioContainerOnlyEnrollment(TransitionUtils.isDalvavioContainerEnrollmentTransition(tbundletask.getAssociatedTransition()));
            }
        }
    }

    /**
     * With an open decommission, enrollment is deferred and the enrollment id is cleared;
     * waitForEnrollmentTransitionToBeReady later calls enrollWindowsDevice once that decommission
     * succeeds or is skipped.
     */
    protected void handleWindowsPhoneEnrollment(Device device) {
        decommissionTransitionId = obtainDecommissionTransitionIdWindows(device);
        if (decommissionTransitionId == null) {
            deviceService.enrollDeviceNow(device.getDeviceId());
            obtainEnrollmentTransitionIdForWinPhone(device);
            LOGGER.info(SUCCESSFUL_ENROLLMENT_FOR + device);
        } else {
            enrollmentTransitionId = null;
        }
    }

    /**
     * Each matching transition is fetched again with its properties to read the container flag;
     * the last match wins.
     */
    protected void obtainEnrollmentTransitionIdForWinPhone(Device device) {
        Transition transition;
        for (Transition trans : transitionService.list(device.getDeviceId())) {
            if (isEnrollmentTransitionNotCompletelyFailed(trans)) {
                enrollmentTransitionId = trans.getTransitionId();
                transition = transitionService.get(enrollmentTransitionId, Transition_.transitionProperties);
                setDalvavioContainerOnlyEnrollment(TransitionUtils.isDalvavioContainerEnrollmentTransition(transition));
            }
        }
    }

    /**
     * Any decommission transition that has not completely failed counts, including successful
     * ones; the last in list order wins.
     */
    protected Long obtainDecommissionTransitionIdWindows(Device device) {
        Long transitionId = null;
        for (Transition trans : transitionService.list(device.getDeviceId())) {
            if (trans.getTransitionType().equals(TransitionType.decommission) && !trans.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                transitionId = trans.getTransitionId();
            }
        }
        return transitionId;
    }

    /**
     * allMatch on an empty stream is true, so a device without decommissions returns null.
     * Otherwise the last decommission that has not completely failed wins. For example, one
     * successful and one completely failed decommission gives the successful one's id.
     */
    protected Long obtainDecommissionTransitionId(Device device) {
        Long transitionId = null;
        List<Transition> transitions = transitionService.list(device.getDeviceId());
        boolean allDecomissionSuccessful = transitions.stream().filter(t -> TransitionType.decommission.equals(t.getTransitionType()))
                        .allMatch(t -> TransitionState.STATE_RESULT_SUCCESSFUL == t.getStatus().intValue());
        if (allDecomissionSuccessful) {
            return null;
        }
        for (Transition trans : transitions) {
            if (trans.getTransitionType().equals(TransitionType.decommission) && !trans.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                transitionId = trans.getTransitionId();
            }
        }
        return transitionId;
    }

    /**
     * Any decommission transition counts whatever its state; the last in list order wins, and null
     * means none exists.
     */
    Long getDecommissionTransitionIdForReconfigure(Device device) {
        Long transitionId = null;
        final List<Transition> transitions = transitionService.list(device.getDeviceId());
        for (Transition trans : transitions) {
            if (trans.getTransitionType().equals(TransitionType.decommission)) {
                transitionId = trans.getTransitionId();
            }
        }
        return transitionId;
    }

    /**
     * Updates the found record or a new one from the LDAP result, using the user name as the
     * display name. Missing first or last names become empty strings and a null email is replaced
     * by an empty string after being copied. The Google properties are set before the save.
     */
    protected ExternalUser createExternalUserFromLdap(final LdapLookupResult ldapUserData, final ExternalUser externalUserFound) {
        ExternalUser externalUser = new ExternalUser();
        if (externalUserFound != null) {
            externalUser = externalUserFound;
        }
        externalUser.setDistinguishedName(ldapUserData.getDistinguishedName());
        externalUser.setDisplayName(ldapUserData.getUsername());
        externalUser.setUserName(ldapUserData.getUsername());
        externalUser.setGuid(ldapUserData.getGuid());
        externalUser.setEmail(ldapUserData.getEmail());
        externalUser.setCustomer(customer);
        activateAfwWorkAppsForAfwUser(externalUser);
        if (ldapUserData.getFirstname() == null) {
            externalUser.setFirstName("");
        } else {
            externalUser.setFirstName(ldapUserData.getFirstname());
        }
        if (ldapUserData.getLastName() == null) {
            externalUser.setLastName("");
        } else {
            externalUser.setLastName(ldapUserData.getLastName());
        }
        if (ldapUserData.getEmail() == null) {
            externalUser.setEmail("");
        }
        externalUserService.save(externalUser);
        return externalUser;
    }

    /**
     * Maps the Graph user onto the external user: principal name as DN, display name as both
     * display and user name, id as GUID. The mail address falls back to the principal name when
     * null or empty. Missing names become empty strings.
     */
    protected ExternalUser createExternalUserFromAzureUser(final AzureUser azureUser, final ExternalUser externalUserFound) {
        ExternalUser externalUser = new ExternalUser();
        if (externalUserFound != null) {
            externalUser = externalUserFound;
        }
        externalUser.setDistinguishedName(azureUser.getUserPrincipalName());
        externalUser.setDisplayName(azureUser.getDisplayName());
        externalUser.setUserName(azureUser.getDisplayName());
        externalUser.setGuid(azureUser.getId());
        externalUser.setEmail((StringUtils.isEmpty(azureUser.getMail())) ? azureUser.getUserPrincipalName() : azureUser.getMail());
        externalUser.setCustomer(customer);
        activateAfwWorkAppsForAfwUser(externalUser);
        if (azureUser.getGivenName() == null) {
            externalUser.setFirstName("");
        } else {
            externalUser.setFirstName(azureUser.getGivenName());
        }
        if (azureUser.getSurname() == null) {
            externalUser.setLastName("");
        } else {
            externalUser.setLastName(azureUser.getSurname());
        }

        externalUserService.save(externalUser);
        return externalUser;
    }

    /**
     * Called by the page poller. Phase one waits for the enrollment token, phase two waits for the
     * result, and with neither flag set the poll does nothing.
     */
    public void onPollWaitForTransition() {
        if (startTransitionCheckerPoll) {
            waitForEnrollmentTransitionToBeReady();
        } else if (waitForEnrollment) {
            checkEnrollmentState();
        }
    }

    public void onAfwPollWaitForTransition() {
        // only for refreshing afw page
        primeFaces.ajax().update(new String[] { WIZARD_FORM_ID });
    }

    /**
     * Success or skipped ends on the success page. Completely failed is thrown as
     * OperationFailedException so it shares the error handling below. Any other state changes
     * nothing and the next poll checks again, and any lookup error also ends on the error page.
     */
    protected void checkEnrollmentState() {
        LOGGER.debug("checkEnrollmentState()");
        try {
            Transition enrollmentTransition = transitionService.get(enrollmentTransitionId);
            if (enrollmentTransition.getTransitionType().equals(TransitionType.enroll)
                            && (enrollmentTransition.getStatus().equals(TransitionState.STATE_RESULT_SUCCESSFUL) || enrollmentTransition.getStatus().equals(TransitionState.STATE_SKIPPED))) {
                LOGGER.debug("enrollment successful for " + enrollmentTransition.getDevice());
                wizardState = SUCCESS_PAGE;
                waitForEnrollment = false;
                primeFaces.ajax().update(new String[] { WIZARD_FORM_ID });
            } else if (enrollmentTransition.getTransitionType().equals(TransitionType.enroll)
                            && enrollmentTransition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED)) {
                throw new OperationFailedException("enrollment transition completely failed - error code: " + enrollmentTransition.getErrorCode());
            }
        } catch (Exception e) {
            LOGGER.error("Enrollment failed for a device of user " + sessionInfo.obfuscateLoggedInUserName(), e);
            errorMessage = Utilities.getLocalizedMessage("enrollment_error");
            wizardState = ERROR_PAGE;
            waitForEnrollment = false;
            primeFaces.ajax().update(new String[] { WIZARD_FORM_ID });
        }

    }

    /**
     * Three cases. For Windows with a known decommission, a succeeded or skipped decommission
     * triggers enrollment, a failed one is dropped, and a running one ends this poll. For
     * non-Windows reconfiguration, the decommission id is recomputed on every poll and
     * handleEnrollment starts a bundle only when nothing is pending. Once no decommission id
     * remains, the enrollment transition is inspected.
     */
    void waitForEnrollmentTransitionToBeReady() {
        LOGGER.debug("waitForEnrollmentTransitionToBeReady()");
        Transition enrollmentTransition = null;
        Transition decommissionTransition;
        if (isWindowsDecommissionTransition()) {
            decommissionTransition = obtainDecommissionTransition();
            if (hasDecommissionTransitionSucceededOrSkipped(decommissionTransition)) {
                enrollWindowsDevice(decommissionTransition);
            } else if (hasDecommissionTransitionFailed(decommissionTransition)) {
                LOGGER.error("Decommission failed for a device of user " + sessionInfo.obfuscateLoggedInUserName());
                decommissionTransitionId = null;
            } else if (decommissionTransition != null) {
                // A decommission still running ends this poll; when the lookup itself failed, the
                // id stays set, so the enrollment is not inspected either.
                return;
            }
        } else if (reconfigureNonWindows()) {
            final Device deviceToReconfigure = deviceService.get(reconfigureDeviceId, false, false, false);
            decommissionTransitionId = getDecommissionTransitionIdForReconfigure(deviceToReconfigure);
            decommissionTransition = obtainDecommissionTransition();
            if (hasDecommissionTransitionFailed(decommissionTransition)) {
                LOGGER.error("Decommission failed for a device of user " + sessionInfo.obfuscateLoggedInUserName());
                decommissionTransitionId = null;
            } else {
                try {
                    // handleEnrollment replaces decommissionTransitionId with its own check, which
                    // is null once every decommission succeeded, letting the enrollment step below
                    // run.
                    handleEnrollment(deviceToReconfigure);
                } catch (UnknownException e) {
                    LOGGER.error("Error creating taskbundle for reconfiguration action");
                    LOGGER.debug(e);
                    decommissionTransitionId = null;
                }
            }
        }
        if (decommissionTransitionId == null) {
            enrollmentTransition = obtainEnrollmentTransition();
            prepareEnrollmentInformation(enrollmentTransition);
        }
    }

    /**
     * True only for reconfiguration on platforms other than the two Windows ones.
     */
    private boolean reconfigureNonWindows() {
        return reconfigureDeviceId != null && !selectedPlatform.equals(OsPlatform.windowsphone) && !selectedPlatform.equals(OsPlatform.windowsdesktop);
    }

    /**
     * The decommission id is cleared first so the caller goes on to inspect the enrollment. Then
     * enrollment is triggered on the reconfigured device, and its last enroll transition that has
     * not completely failed is recorded.
     */
    protected void enrollWindowsDevice(final Transition decommissionTransition) {
        decommissionTransitionId = null;
        deviceService.enrollDeviceNow(reconfigureDeviceId);
        for (Transition trans : transitionService.list(reconfigureDeviceId)) {
            if (isEnrollmentTransitionNotCompletelyFailed(trans)) {
                enrollmentTransitionId = trans.getTransitionId();
            }

        }
        LOGGER.info(SUCCESSFUL_ENROLLMENT_FOR + decommissionTransition.getDevice());
    }

    /**
     * Lookup errors, for example with no recorded enrollment id, are swallowed and give null,
     * which prepareEnrollmentInformation treats as a failed enrollment.
     */
    protected Transition obtainEnrollmentTransition() {
        Transition enrollmentTransition = null;
        try {
            enrollmentTransition = transitionService.get(enrollmentTransitionId, Transition_.transitionProperties);
        } catch (Exception e) {
            LOGGER.debug(e);
        }
        return enrollmentTransition;
    }

    /**
     * Returns null on lookup errors after logging them.
     */
    Transition obtainDecommissionTransition() {
        Transition decommissionTransition = null;
        try {
            decommissionTransition = transitionService.get(decommissionTransitionId);
        } catch (Exception e) {
            LOGGER.debug(e);
            LOGGER.error("Decommission failed for a device of user " + sessionInfo.obfuscateLoggedInUserName());
        }
        return decommissionTransition;
    }

    /**
     * Only Windows phone and desktop use the decommission-then-enroll-now path.
     */
    protected boolean isWindowsDecommissionTransition() {
        return decommissionTransitionId != null && (selectedPlatform.equals(OsPlatform.windowsphone) || selectedPlatform.equals(OsPlatform.windowsdesktop));
    }

    protected boolean hasDecommissionTransitionFailed(Transition decommissionTransition) {
        return decommissionTransition != null && decommissionTransition.getTransitionType().equals(TransitionType.decommission)
                        && decommissionTransition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED);
    }

    protected boolean hasDecommissionTransitionSucceededOrSkipped(Transition decommissionTransition) {
        return decommissionTransition != null
                        && decommissionTransition.getTransitionType().equals(TransitionType.decommission)
                        && (decommissionTransition.getStatus().equals(TransitionState.STATE_RESULT_SUCCESSFUL) ||
                                        decommissionTransition.getStatus().equals(TransitionState.STATE_SKIPPED));
    }

    /**
     * An active enroll transition without a token changes nothing, so the next poll looks again.
     * Once the token exists, the URL factory is configured, polling moves from phase one to phase
     * two, the platform-specific links are built, and the interval slows to 5 seconds. A failed or
     * missing transition ends on the error page, with a dedicated message when the AFW device
     * limit was hit.
     */
    protected void prepareEnrollmentInformation(Transition enrollmentTransition) {
        if (isActiveEnrollTransition(enrollmentTransition)) {
            String enrollmentToken = enrollmentTransition.getPropertyValue("enrollmentToken");
            iosUserEnrollment = BooleanParser.isValueTrue(enrollmentTransition.getPropertyValue("isIosUserEnrollment"));
            // wait for enrollment token
            if (enrollmentToken != null) {
                enrollmentUrlFactoryBean.setSupportedEnrollmentType(EnrollmentUtils.getEnrollmentTypeEnum(enrollmentTransition));
                enrollmentUrlFactoryBean.setEnrollmentToken(enrollmentToken);
                enrollmentUrlFactoryBean.setDeviceEmail(enrollmentTransition.getDevice().getEffectiveEmail());
                startTransitionCheckerPoll = false;
                waitForEnrollment = true;
                enrollmentTransitionReady = true;
                // The hash stays in the QR code by default and is removed only for the Windows
                // platforms below.
                enrollmentUrlFactoryBean.setSkipHashInQrCode(false);
                // for Windows Phone and Windows desktop enrollment
                if (selectedPlatform.equals(OsPlatform.windowsphone) || selectedPlatform.equals(OsPlatform.windowsdesktop)) {
                    windowsPassword = enrollmentTransition.getPropertyValue("enrollmentPassword");
                    windowsUser = enrollmentTransition.getPropertyValue("enrollmentUser");
                    windowsEmail = enrollmentTransition.getPropertyValue("enrollmentEmail");
                    windowsServer = enrollmentUrlFactoryBean.getCustomerFqdn();
                    windowsDomain = sessionInfo.getLoggedInCustomerName();

                    windowsPpkgLink = EnrollmentUtils.generateWindowsPpkgFileUrl(windowsServer, enrollmentTransition.getTransitionId(), enrollmentTransition.getPropertyValue("windowsEnrollmentUUID"));
                    // skip the hash fragment in the QR code for Windows
                    enrollmentUrlFactoryBean.setSkipHashInQrCode(true);
                    appLinkUwp = enrollmentUrlFactoryBean.getUniversalWindowsSmcAppUrl();
                }

                // Store links apply only to ios, android and windows phone; every platform gets
                // the configuration link below.
                if (OsPlatform.ios.equals(selectedPlatform) || OsPlatform.android.equals(selectedPlatform) || OsPlatform.windowsphone.equals(selectedPlatform)) {
                    // if platform is ios, android or windows phone, create a dynamic link to the appstore
                    appLink = enrollmentUrlFactoryBean.getAppLink();
                }

                if (OsPlatform.macos.equals(selectedPlatform)) {
                    macOsEnrollmentToken = enrollmentTransition.getPropertyValue("enrollmentToken");
                }

                configureAppLink = enrollmentUrlFactoryBean.createConfigurationLink(enrollmentTransition);

                if (OsPlatform.chrome.equals(selectedPlatform)) {
                    handleChromeEnrollment(enrollmentTransition);
                }

                activateTab();
                // From now on the poller runs every 5 seconds instead of 2.
                pollInterval = POLL_INTERVAL_WAIT_FOR_COMPLETED;
                // call ajax in order to refresh the form
                primeFaces.ajax().update(new String[] { WIZARD_FORM_ID });
            }
        } else if (hasAfwEnrollmentFailedDueToMaxAllowedDevicesPerUser(enrollmentTransition)) {
            LOGGER.error("Enrollment failed because the limit of max allowed devices has been reached.");
            errorMessage = Utilities.getLocalizedMessage("afw_too_many_devices_per_user_error");
            wizardState = ERROR_PAGE;
            enrollmentTransitionReady = true;
            startTransitionCheckerPoll = false;
            primeFaces.ajax().update(new String[] { WIZARD_FORM_ID });
        } else if (hasEnrollmentTrasitionFailed(enrollmentTransition)) {
            LOGGER.error("Enrollment failed for a device of user " + sessionInfo.obfuscateLoggedInUserName());
            errorMessage = Utilities.getLocalizedMessage("enrollment_error");
            wizardState = ERROR_PAGE;
            waitForEnrollment = false;
            enrollmentTransitionReady = true;
            startTransitionCheckerPoll = false;
            primeFaces.ajax().update(new String[] { WIZARD_FORM_ID });
        }
    }

    /**
     * Builds the base64-encoded JSON enrollment payload and reads the extension store address. A
     * JSON failure stops both polling phases and shows the error page.
     */
    protected void handleChromeEnrollment(final Transition enrollmentTransition) {
        try {
            enrollmentData = EnrollmentUtils.generateEnrollmentDataAsJsonB64(customerFqdn, enrollmentTransition);
            chromeExtensionWebstoreUrl = mdmSystemConfiguration.getChromeSecurityExtensionWebstoreUrl();
        } catch (final JsonProcessingException e) {
            LOGGER.error("Enrollment failed for a device of user " + sessionInfo.obfuscateLoggedInUserName(), e);
            errorMessage = Utilities.getLocalizedMessage("enrollment_error");
            wizardState = ERROR_PAGE;
            waitForEnrollment = false;
            enrollmentTransitionReady = true;
            startTransitionCheckerPoll = false;
            primeFaces.ajax().update(new String[] { WIZARD_FORM_ID });
        }
    }

    /**
     * Integer.valueOf(...).equals also copes with a null status or error code without throwing.
     */
    protected boolean hasAfwEnrollmentFailedDueToMaxAllowedDevicesPerUser(Transition enrollmentTransition) {
        return enrollmentTransition != null
                        && TransitionType.enroll.equals(enrollmentTransition.getTransitionType())
                        && Integer.valueOf(TransitionState.STATE_COMPLETELY_FAILED).equals(enrollmentTransition.getStatus())
                        && Integer.valueOf(TransitionErrorCodes.ERROR_AFW_TOO_MANY_DEVICES_PER_USER).equals(enrollmentTransition.getErrorCode());
    }

    /**
     * A missing transition counts as failed, so an unreadable enrollment never leaves the wizard
     * waiting.
     */
    protected boolean hasEnrollmentTrasitionFailed(Transition enrollmentTransition) {
        return enrollmentTransition == null
                        || (enrollmentTransition.getTransitionType().equals(TransitionType.enroll) && enrollmentTransition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED));
    }

    protected boolean isActiveEnrollTransition(Transition enrollmentTransition) {
        return enrollmentTransition != null
                        && enrollmentTransition.getTransitionType().equals(TransitionType.enroll)
                        && TransitionState.ACTIVE_TRANSITION_STATES.contains(enrollmentTransition.getStatus());
    }

    protected void activateTab() {
        // Decided by the User-Agent result, not by the user's mobileViewSelected toggle.
        if (isMobile) {
            primeFaces.executeScript(ACTIVE_TAB_SCRIPT_MOBILE);
        } else {
            primeFaces.executeScript(ACTIVE_TAB_SCRIPT_PC);
        }
    }

    /**
     * Loads the customer, derives its key to decrypt the LDAP server configuration, and connects
     * with the customer's trust store and the core key store. It then reads the logged-in user's
     * entry by DN. Any failure, including a null lookup result, fires a high-severity LDAP
     * ErrorEvent and returns null. A random id ties the event to the log line.
     */
    protected LdapLookupResult getExternalLdapUserData() {
        LOGGER.debug("getExternalLdapUserData()");
        KeyStore sslTrustStore = null;
        KeyStore sslKeyStore = null;
        String sslKeyStorePwd = null;
        byte[] aesKey = null;
        LdapServerConfig ldapServerConfig = null;
        LdapLookupResult lookupResult = null;
        try {
            customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
            aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInfo.getCurrentCustomerId());
            sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);
            sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
            sslKeyStorePwd = mdmSystemConfiguration.getCoreSSLKeyStorePassword();
            ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);
            ldapService.connect(ldapServerConfig, sslKeyStore, sslKeyStorePwd, sslTrustStore);
            lookupResult = ldapService.getDetailedByDN(sessionInfo.getLoggedInLdapDn());
            if (lookupResult == null) {
                throw new LdapLookupException();
            }
        } catch (Exception e) {
            final String errid = UUID.randomUUID().toString();
            errorEvents.fire(
                            new ErrorEvent(e, new Date(), sessionInfo.getLoggedInCustomerName(), sessionInfo.getLoggedInUserName(), null,
                                            ErrorEvent.Severity.HIGH, "could not look up ldap user",
                                            ErrorEvent.ErrorCategory.LDAP, errid));
            LOGGER.error("[id=" + errid + "] " + e);
        } finally {
            // Wipes the derived key bytes and closes the connection even when the lookup failed.
            CommonUtilities.clearByteArrays(aesKey);
            try {
                ldapService.close();
            } catch (Exception e) {
                LOGGER.warn("could not close ldap server connection", e);
            }
            ldapService = null;
            sslTrustStore = null;
            sslKeyStore = null;
            sslKeyStorePwd = null;
            ldapServerConfig = null;
        }
        return lookupResult;
    }

    /**
     * Returns null when the enrollment service reports an error for the token; otherwise the
     * profile bytes are streamed as an Apple configuration file named config.mobileconfig.
     */
    public StreamedContent getMacOsProfileFile(String token) {

        final EnrollmentHandlingService.MobileConfigResultDTO result = enrollmentHandlingService.getMobileConfig(token, OsPlatform.macos);
        if (result.getErrorMsg() != null) {
            return null;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(result.getEntity());
        return DefaultStreamedContent
                        .builder()
                        .stream(() -> bais)
                        .contentType("application/x-apple-aspen-config")
                        .name("config.mobileconfig")
                        .build();
    }

    protected void sortSelectableSspCofingsByName(final List<SspEnrollmentConfiguration> sspEnrollmentConfigs) {
        // Sorts the list in place, so the caller's first element afterwards is the preselected
        // configuration.
        sspEnrollmentConfigs.sort(new SspEnrollmentConfigNameComparator());
    }

    /*
     * This method decrypts the given sspTextTemplate.
     */
    protected String decryptSspTextTemplate(final SspTextTemplate template) throws DecryptionException {
        return CustomerUtils.decryptSspTextTemplateData(mdmSystemConfiguration, template);
    }

    /**
     * Back appears only while the user is below the device limit or reconfiguring, and then only
     * on pages whose rule below has an earlier page to return to. For example, with a limit of 3
     * and 3 devices outside reconfiguration, it never appears.
     */
    public boolean renderBackButton() {
        boolean renderBackButton = false;
        if (deviceCount < sspUserBean.getMaxAllowedDevices() || isReconfigure()) {
            if (hasConfigPageBackButton()) {
                renderBackButton = true;
            } else if (hasAgreementPageBackButton()) {
                renderBackButton = true;
            } else if (hasEnterManagedAppleIdPageBackButton()) {
                renderBackButton = true;
            } else if (hasAfwPageBackButton()) {
                renderBackButton = true;
            } else if (hasCreateAfwUserPageBackButton()) {
                renderBackButton = true;
            }
        }
        return renderBackButton;
    }

    protected boolean hasCreateAfwUserPageBackButton() {
        return wizardState == CREATE_AFW_USER_PAGE && isRenderAgreementOrConfigOrPlatformSelect();
    }

    protected boolean hasAfwPageBackButton() {
        return wizardState == AFW_PAGE && isRenderAgreementOrConfigOrPlatformSelect();
    }

    protected boolean hasAgreementPageBackButton() {
        return wizardState == AGREEMENT_PAGE && isRenderConfigOrPlatformSelect();
    }

    /**
     * onBack uses the same rule to move from the config page to the platform page.
     */
    protected boolean hasConfigPageBackButton() {
        return wizardState == CONFIG_PAGE && renderPlatformSelect && !reconfigure;
    }

    /**
     * Always true on the managed Apple ID page; onBack then returns to the latest earlier page
     * that was shown.
     */
    protected boolean hasEnterManagedAppleIdPageBackButton() {
        return wizardState == ENTER_MANAGED_APPLE_ID_PAGE;
    }

    protected boolean isRenderAgreementOrConfigOrPlatformSelect() {
        return renderAgreement || renderConfigSelect || renderPlatformSelect;
    }

    protected boolean isRenderConfigOrPlatformSelect() {
        return renderConfigSelect || renderPlatformSelect;
    }

    /**
     * Same device-limit gate as the Back button; for example, 2 devices with a limit of 3 show
     * Next on every page that has one.
     */
    public boolean renderNextButton() {
        boolean renderNextButton = false;
        if (deviceCount < sspUserBean.getMaxAllowedDevices() || isReconfigure()) {
            if (isPageWithNextButton()) {
                renderNextButton = true;
            }
        }
        return renderNextButton;
    }

    protected boolean isPageWithNextButton() {
        // Next is hidden on the enroll, success and error pages (4, 5 and 8), where onNext has
        // nothing to do.
        return wizardState != ENROLL_PAGE && wizardState != SUCCESS_PAGE && wizardState != ERROR_PAGE;
    }

    public boolean renderPendingJobs() {
        // Pending jobs are shown only for android, ios or chrome, and only when the started bundle
        // has non-enroll tasks.
        return !pendingJobs.isEmpty() && (selectedAndroid || selectedIos || selectedChrome);
    }

    public boolean renderInformationForNonVppUser() {
        // These three checks split the iOS instructions by whether a VPP user exists and whether a
        // managed Apple ID is known.
        return iosManagedAppleId == null;
    }

    public boolean renderInformationForVppUserWithoutManagedAppleId(){
        return currentlyLoggedInVppUser != null && iosManagedAppleId == null;
    }

    public boolean renderInformationForVppUserWithManagedAppleId(){
        return currentlyLoggedInVppUser != null && iosManagedAppleId != null;
    }

    public boolean displayIosUserEnrollmentInstructions() {
        // iosUserEnrollment is refreshed from the enrollment transition, and waitForEnrollment
        // turns true only once the token arrived, so the instructions show during phase two.
        return iosUserEnrollment && waitForEnrollment;
    }

    /*
     * Getter and Setter
     */

    public String getAgreementText() {
        return agreementText;
    }

    public void setAgreementText(final String agreementText) {
        this.agreementText = agreementText;
    }

    public String getPostAgreementText() {
        return postAgreementText;
    }

    public void setPostAgreementText(final String postAgreementText) {
        this.postAgreementText = postAgreementText;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getWizardState() {
        return wizardState;
    }

    public void setWizardState(final int wizzardState) {
        this.wizardState = wizzardState;
    }

    public boolean isAgreementCheckboxState() {
        return agreementCheckboxState;
    }

    public void setAgreementCheckboxState(final boolean agreementCheckBoxState) {
        this.agreementCheckboxState = agreementCheckBoxState;
    }

    public boolean isSelectedIos() {
        return selectedIos;
    }

    public void setSelectedIos(final boolean selectedIos) {
        this.selectedIos = selectedIos;
    }

    public boolean isSelectedWindowsphone() {
        return selectedWindowsphone;
    }

    public void setSelectedWindowsphone(final boolean selectedWindowsphone) {
        this.selectedWindowsphone = selectedWindowsphone;
    }

    public boolean isSelectedAndroid() {
        return selectedAndroid;
    }

    public void setSelectedAndroid(final boolean selectedAndroid) {
        this.selectedAndroid = selectedAndroid;
    }

    public boolean isSelectedDesktop() {
        return selectedDesktop;
    }

    public void setSelectedDesktop(final boolean selectedDesktop) {
        this.selectedDesktop = selectedDesktop;
    }

    public boolean isSelectedMobile() {
        return selectedMobile;
    }

    public void setSelectedMobile(final boolean selectedMobile) {
        this.selectedMobile = selectedMobile;
    }

    public String getDeviceEmail() {
        return deviceEmail;
    }

    public void setDeviceEmail(final String deviceEmail) {
        this.deviceEmail = deviceEmail;
    }

    public boolean isWaitForEnrollment() {
        return waitForEnrollment;
    }

    public void setWaitForEnrollment(final boolean waitForEnrollment) {
        this.waitForEnrollment = waitForEnrollment;
    }

    /**
     * These getters expose the page constants so the page can compare wizardState with them.
     */
    public int getWizardStates() {
        return WIZARD_STATES;
    }

    public int getAgreementPage() {
        return AGREEMENT_PAGE;
    }

    public int getPlatformPage() {
        return PLATFORM_PAGE;
    }

    public int getErrorPage() {
        return ERROR_PAGE;
    }

    public int getEnrollPage() {
        return ENROLL_PAGE;
    }

    public int getSuccessPage() {
        return SUCCESS_PAGE;
    }

    public int getAfwPage() {
        return AFW_PAGE;
    }

    public int getCreateAfwUserPage() {
        return CREATE_AFW_USER_PAGE;
    }

    public boolean isStartTransitionCheckerPoll() {
        return startTransitionCheckerPoll;
    }

    public void setStartTransitionCheckerPoll(final boolean startTransitionCheckerPoll) {
        this.startTransitionCheckerPoll = startTransitionCheckerPoll;
    }

    public boolean isEnrollmentTransitionReady() {
        return enrollmentTransitionReady;
    }

    public void setEnrollmentTransitionReady(final boolean enrollmentTransitionReady) {
        this.enrollmentTransitionReady = enrollmentTransitionReady;
    }

    public String getWindowsEmail() {
        return windowsEmail;
    }

    public void setWindowsEmail(final String wpEmail) {
        this.windowsEmail = wpEmail;
    }

    public String getWindowsPassword() {
        return windowsPassword;
    }

    public void setWindowsPassword(final String wpPassword) {
        this.windowsPassword = wpPassword;
    }

    public String getWindowsUser() {
        return windowsUser;
    }

    public void setWindowsUser(final String wpUser) {
        this.windowsUser = wpUser;
    }

    public String getWindowsServer() {
        return windowsServer;
    }

    public void setWindowsServer(final String wpServer) {
        this.windowsServer = wpServer;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public void setWindowsDomain(final String wpDomain) {
        this.windowsDomain = wpDomain;
    }

    public boolean isOwnerShipEnabled() {
        return ownerShipEnabled;
    }

    public boolean isReconfigure() {
        return reconfigure;
    }

    public void setReconfigure(final boolean reconfigure) {
        this.reconfigure = reconfigure;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(final int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public boolean isRenderPostAgreement() {
        return renderPostAgreement;
    }

    public void setRenderPostAgreement(final boolean renderPostAgreement) {
        this.renderPostAgreement = renderPostAgreement;
    }

    public boolean isRenderAgreement() {
        return renderAgreement;
    }

    public void setRenderAgreement(final boolean renderAgreement) {
        this.renderAgreement = renderAgreement;
    }

    public boolean isRenderPlatformSelect() {
        return renderPlatformSelect;
    }

    public void setRenderPlatformSelect(final boolean renderPlatformSelect) {
        this.renderPlatformSelect = renderPlatformSelect;
    }

    public List<String> getPendingJobs() {
        return pendingJobs;
    }

    public void setPendingJobs(final List<String> pendingJobs) {
        this.pendingJobs = pendingJobs;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(final int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public String getConfigureAppLink() {
        return configureAppLink;
    }

    public void setConfigureAppLink(final String configureAppLink) {
        this.configureAppLink = configureAppLink;
    }

    public String getAppLink() {
        return appLink;
    }

    /**
     * Built from the customer address alone, without any enrollment token.
     */
    public String getMacOsEnrollmentLinkNoToken() {
        return EnrollmentUtils.generateEnrollmentUrlForMacOs(customerFqdn);
    }

    public String getMacOsEnrollmentLinkNoTokenShort() {
        return EnrollmentUtils.generateEnrollmentUrlForIosByToken(customerFqdn);
    }

    public void setAppLink(final String appLink) {
        this.appLink = appLink;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setMobile(final boolean isMobile) {
        this.isMobile = isMobile;
    }

    public boolean isSkipDeviceInfo() {
        return skipDeviceInfo;
    }

    public void setSkipDeviceInfo(final boolean skipDeviceInfo) {
        this.skipDeviceInfo = skipDeviceInfo;
    }

    public boolean isSelectedWindowsdesktop() {
        return selectedWindowsdesktop;
    }

    public void setSelectedWindowsdesktop(final boolean selectedWindowsdesktop) {
        this.selectedWindowsdesktop = selectedWindowsdesktop;
    }

    public boolean isRenderInstallAppInstructions() {
        return renderInstallAppInstructions;
    }

    public String getNewAfwUserPassword() {
        return newAfwUserPassword;
    }

    public void setNewAfwUserPassword(final String newAfwUserPassword) {
        this.newAfwUserPassword = newAfwUserPassword;
    }

    public String getNewAfwUserPasswordConfirm() {
        return newAfwUserPasswordConfirm;
    }

    public void setNewAfwUserPasswordConfirm(final String newAfwUserPasswordConfirm) {
        this.newAfwUserPasswordConfirm = newAfwUserPasswordConfirm;
    }

    public String getNewAfwUserEmail() {
        return newAfwUserEmail;
    }

    public void setNewAfwUserEmail(final String newAfwUserEmail) {
        this.newAfwUserEmail = newAfwUserEmail;
    }

    public String getNewAfwUserFirstName() {
        return newAfwUserFirstName;
    }

    public void setNewAfwUserFirstName(final String newAfwUserFirstName) {
        this.newAfwUserFirstName = newAfwUserFirstName;
    }

    public String getNewAfwUserLastName() {
        return newAfwUserLastName;
    }

    public void setNewAfwUserLastName(final String newAfwUserLastName) {
        this.newAfwUserLastName = newAfwUserLastName;
    }

    public boolean isEnrollAfw() {
        return enrollAfw;
    }

    public void setEnrollAfw(final boolean startAfwEnrollment) {
        this.enrollAfw = startAfwEnrollment;
    }

    public String getAfwManagedDomain() {
        return afwManagedDomain;
    }

    public boolean isWaitForAfwCustomerEnrollment() {
        return waitForAfwCustomerEnrollment;
    }

    public void setWaitForAfwCustomerEnrollment(final boolean waitForAfwCustomerEnrollment) {
        this.waitForAfwCustomerEnrollment = waitForAfwCustomerEnrollment;
    }

    public static int getAfwPollIntervalWaitForCompleted() {
        return AFW_POLL_INTERVAL_WAIT_FOR_COMPLETED;
    }

    public int getAfwPollInterval() {
        return afwPollInterval;
    }

    public void setAfwPollInterval(final int afwPollInterval) {
        this.afwPollInterval = afwPollInterval;
    }

    public boolean isAfwEnrollmentInProgress() {
        return afwEnrollmentInProgress;
    }

    public void setAfwEnrollmentInProgress(final boolean isAfwEnrollmentInProgress) {
        this.afwEnrollmentInProgress = isAfwEnrollmentInProgress;
    }

    public boolean isAfwPollStart() {
        return afwPollStart;
    }

    public void setAfwPollStart(final boolean afwPollStart) {
        this.afwPollStart = afwPollStart;
    }

    public String getAfwUserId() {
        return afwUserId;
    }

    public void setAfwUserId(final String afwUserId) {
        this.afwUserId = afwUserId;
    }

    public String getAppLinkUwp() {
        return appLinkUwp;
    }

    public void setAppLinkUwp(final String appLinkUwp) {

    }

    public String getWindowsPpkgLink() {
        return windowsPpkgLink;
    }

    public boolean isAfwManagedGoogleDomainConfigured() {
        return afwManagedGoogleDomainConfigured;
    }

    public void setAfwManagedGoogleDomainConfigured(final boolean afwManagedGoogleDomainConfigured) {
        this.afwManagedGoogleDomainConfigured = afwManagedGoogleDomainConfigured;
    }

    public boolean isAfwManagedGoogleDomainEnrollment() {
        return afwManagedGoogleDomainEnrollment;
    }

    public void setAfwManagedGoogleDomainEnrollment(final boolean afwManagedGoogleDomainEnrollment) {
        this.afwManagedGoogleDomainEnrollment = afwManagedGoogleDomainEnrollment;
    }

    public String getAfwUserEmail() {
        return afwUserEmail;
    }

    public void setAfwUserEmail(final String afwUserEmail) {
        this.afwUserEmail = afwUserEmail;
    }

    public boolean isDalvavioContainerOnlyEnrollment() {
        return dalvavioContainerOnlyEnrollment;
    }

    public void setDalvavioContainerOnlyEnrollment(final boolean dalvavioContainerOnlyEnrollment) {
        this.dalvavioContainerOnlyEnrollment = dalvavioContainerOnlyEnrollment;
    }

    public boolean isSelectedMacOs() {
        return selectedMacOs;
    }

    public void setSelectedMacOs(final boolean selectedMacOs) {
        this.selectedMacOs = selectedMacOs;
    }

    public String getMacOsEnrollmentToken() {
        return macOsEnrollmentToken;
    }

    public void setMacOsEnrollmentToken(final String macOsEnrollmentToken) {
        this.macOsEnrollmentToken = macOsEnrollmentToken;
    }

    public boolean isAfwDeviceOwner() {
        return afwDeviceOwner;
    }

    public void setAfwDeviceOwner(boolean androidDeviceOwnerSelected) {
        this.afwDeviceOwner = androidDeviceOwnerSelected;
    }

    public boolean isMobileViewSelected() {
        return mobileViewSelected;
    }

    public void setMobileViewSelected(final boolean mobileViewSelected) {
        this.mobileViewSelected = mobileViewSelected;
    }

    public boolean isAndroidEnabled() {
        return isAndroidEnabled;
    }

    public void setAndroidEnabled(final boolean isAndroidEnabled) {
        this.isAndroidEnabled = isAndroidEnabled;
    }

    public boolean isIosEnabled() {
        return isIosEnabled;
    }

    public void setIosEnabled(final boolean isIosEnabled) {
        this.isIosEnabled = isIosEnabled;
    }

    public boolean isMacOsEnabled() {
        return isMacOsEnabled;
    }

    public void setMacOsEnabled(final boolean isMacOsEnabled) {
        this.isMacOsEnabled = isMacOsEnabled;
    }

    public boolean isWindowsphoneEnabled() {
        return isWindowsphoneEnabled;
    }

    public void setWindowsphoneEnabled(final boolean isWindowsphoneEnabled) {
        this.isWindowsphoneEnabled = isWindowsphoneEnabled;
    }

    public boolean isWindowsdesktopEnabled() {
        return isWindowsdesktopEnabled;
    }

    public void setWindowsdesktopEnabled(final boolean isWindowsdesktopEnabled) {
        this.isWindowsdesktopEnabled = isWindowsdesktopEnabled;
    }

    public boolean isChromeEnabled() {
        return isChromeEnabled;
    }

    public int getConfigPage() {
        return CONFIG_PAGE;
    }

    public boolean isSkipConfigSelection() {
        return skipConfigSelection;
    }

    public void setSkipConfigSelection(final boolean skipConfigSelection) {
        this.skipConfigSelection = skipConfigSelection;
    }

    public Long getSelectedSspEnrollmentConfig() {
        return selectedSspEnrollmentConfig;
    }

    /**
     * A null submission is ignored, so the preselected first configuration stays chosen.
     */
    public void setSelectedSspEnrollmentConfig(final Long selectedSspEnrollmentConfig) {
        if (selectedSspEnrollmentConfig == null) {
            return;
        }
        this.selectedSspEnrollmentConfig = selectedSspEnrollmentConfig;
    }

    public List<SspEnrollmentConfiguration> getSelectableSspEnrollmentConfigs() {
        return selectableSspEnrollmentConfigs;
    }

    public void setSelectableSspConfigs(final List<SspEnrollmentConfiguration> selectableSspEnrollmentConfigs) {
        this.selectableSspEnrollmentConfigs = selectableSspEnrollmentConfigs;
    }

    public boolean isRenderConfigSelect() {
        return renderConfigSelect;
    }

    public void setRenderConfigSelect(final boolean renderConfigSelect) {
        this.renderConfigSelect = renderConfigSelect;
    }

    public OsPlatform getSelectedPlatform() {
        return selectedPlatform;
    }

    public void setSelectedPlatform(final OsPlatform selectedPlatform) {
        this.selectedPlatform = selectedPlatform;
    }

    public boolean isAfwProfileOwner() {
        return afwProfileOwner;
    }

    public void setAfwProfileOwner(final boolean afwProfileOwner) {
        this.afwProfileOwner = afwProfileOwner;
    }

    public User getAfwUser() {
        return afwUser;
    }

    public void setAfwUser(final User afwUser) {
        this.afwUser = afwUser;
    }

    public boolean isResumeEnrollment() {
        return resumeEnrollment;
    }

    public void setResumeEnrollment(final boolean resumeEnrollment) {
        this.resumeEnrollment = resumeEnrollment;
    }

    public boolean isMoreThanOneConfigForSelectedPlatformAvailable() {
        return moreThanOneConfigForSelectedPlatformAvailable;
    }

    public void setMoreThanOneConfigForSelectedPlatformAvailable(final boolean moreThanOneConfigForSelectedPlatformAvailable) {
        this.moreThanOneConfigForSelectedPlatformAvailable = moreThanOneConfigForSelectedPlatformAvailable;
    }

    public boolean isSmSecOnly() {
        return smSecOnly;
    }

    public void setSmSecOnly(boolean smSecOnly) {
        this.smSecOnly = smSecOnly;
    }

    public String getEnrollmentData() {
        return enrollmentData;
    }

    public String getChromeExtensionWebstoreUrl() {
        return chromeExtensionWebstoreUrl;
    }

    public boolean isSelectedChrome() {
        return selectedChrome;
    }

    public void setSelectedChrome(boolean selectedChrome) {
        this.selectedChrome = selectedChrome;
    }

    /**
     * The mobile view is offered only outside AFW device owner and managed Google domain
     * enrollments.
     */
    public boolean isMobileViewAvailable() {
        return !afwDeviceOwner && !afwManagedGoogleDomainEnrollment;
    }

    public boolean isIosUserEnrollment() {
        return iosUserEnrollment;
    }

    public void setIosUserEnrollment(boolean iosUserEnrollment) {
        this.iosUserEnrollment = iosUserEnrollment;
    }

    public String getIosManagedAppleId() {
        return iosManagedAppleId;
    }

    public void setIosManagedAppleId(String iosManagedAppleId) {
        this.iosManagedAppleId = iosManagedAppleId;
    }

    public int getEnterManagedAppleIdPage(){
        return ENTER_MANAGED_APPLE_ID_PAGE;
    }

    public boolean isManagedAppleIdAvailable() {
        return managedAppleIdAvailable;
    }

    public void setManagedAppleIdAvailable(boolean managedAppleIdAvailable) {
        this.managedAppleIdAvailable = managedAppleIdAvailable;
    }
}
