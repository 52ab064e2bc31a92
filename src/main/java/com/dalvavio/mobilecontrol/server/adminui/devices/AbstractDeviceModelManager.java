package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.google.common.base.Splitter;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.ViewInfo;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.BasicTeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.DeviceLocationTools;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;
import com.dalvavio.mobilecontrol.server.session.service.transition.TransitionService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.enterprise.event.Event;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import javax.servlet.http.HttpSession;
import javax.validation.constraints.Size;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

public abstract class AbstractDeviceModelManager implements Serializable {

    private static final String COULD_NOT_SAVE_DEVICE = "could not save device";
    private static final long serialVersionUID = -5250064728123928375L;
    protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);

    private static final String DEVICE_PROPERTY_STATUS_ONLY_MSG_KEY = "inv_devices_deviceProperty_showStatusOnly";

    public static final String COMPLIANCE_SEVERITY_LOW_ICON = "complianceLowSeverity";
    public static final String COMPLIANCE_SEVERITY_MEDIUM_ICON = "complianceMediumSeverity";
    public static final String COMPLIANCE_SEVERITY_HIGH_ICON = "complianceHighSeverity";
    public static final String DIALOG_DEFAULT_CLOSE_METHOD = "onCloseDialog";
    protected static final String COLON_WHITESPACE = ": ";

    public static final String CENTRAL_REFERER_URL_PATH_DASHBOARD = "/dashboard";
    public static final String CENTRAL_REFERER_URL_PATH_CENTRAL_ENDPOINT = "/devices/mobiles/";
    public static final String CENTRAL_REFERER_URL_PATH_SUMMARY = "/summary";

    @Inject
    protected Event<ErrorEvent> errorEvents;

    @Inject
    protected SessionInformation sessionInfo;

    @Inject
    protected DeviceService deviceService;

    @Inject
    protected DeviceGroupService deviceGroupService;

    @Inject
    protected CustomerService customerService;

    @Inject
    protected MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private TransitionService transitionService;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected DeviceSecurityContext deviceSecurityContext;

    @Inject
    protected TaskBundleService taskBundleService;

    @Inject
    protected AppService appService;

    @Inject
    protected LdapUserAssignment ldapUserAssignment;

    @Inject
    protected UserBean userBean;

    @Inject
    protected ExternalUserService externalUserService;

    @Inject
    protected SystemProperties systemProperties;

    @Inject
    protected LocaleChanger localeChanger;

    @Inject
    protected SessionParams params;

    @Inject
    protected Event<MTDRequestEvent> mtdRequestMessageEvent;

    @Inject
    @BasicTeamViewerService
    protected TeamViewerService teamViewerService;

    @Inject
    protected TransitionUtilsService transitionUtilsService;

    @Inject
    protected PrimeFaces primeFaces;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    protected String profileStateAppNotManaged;


    protected Device device;
    protected Device deviceOriginal;
    protected String deviceModelName;
    protected boolean editMode;
    protected boolean sseEnrolled;
    protected Date lastSseSyncDate;
    protected boolean sswEnrolled;
    protected Date lastSswSyncDate;

    protected List<SelectItem> selectableDeviceOwnerItems;
    protected List<SelectItem> selectableDeviceGroupItems;
    protected Long tmpSelectedDeviceGroupId;
    protected TabCalculator<?> tabCalculator;

    protected Map<Long, String> corporateComplianceRules;
    protected Map<Long, String> employeeComplianceRules;

    protected List<Map.Entry<String, String>> clientDeviceProperties;
    protected List<Map.Entry<String, String>> serverDeviceProperties;
    protected List<CustomDeviceProperty> customDeviceProperties;
    protected List<CustomDeviceProperty> filteredCustomDeviceProperties;
    protected List<Map.Entry<String, String>> filteredServerDevicePropertyEntries;
    protected List<Map.Entry<String, String>> filteredClientDevicePropertyEntries;

    protected List<ComplianceViolation> complianceViolations;
    protected List<ComplianceViolation> filteredComplianceViolations;
    protected List<InstalledCertificate> filteredInstalledCertificates;
    protected List<InstalledCertificate> installedCertificates;
    protected String tmpDevicePropertyKey;
    protected String tmpDevicePropertyValue;
    protected boolean addNewDeviceProperty;
    protected boolean showEditPropertyDialog;
    protected Set<String> devicePropertiesShowStatusOnly;
    protected String serialNumber;
    protected String deviceId;
    protected String deviceIdToolTip;
    protected String phoneNumberToShow;
    protected Integer countOfOpenTasks = 0;
    protected boolean showConfirmDialog;
    protected boolean showSelectObjectDialog;
    protected boolean showEnrollmentComOnly;
    protected boolean showEnrollmentChrome;
    protected String dialogHeader;
    protected String dialogMessage;
    protected String dialogNote;
    protected String dialogMessageParameter;
    protected String dialogConfirmLabel;
    protected String dialogConfirmMethod;
    protected String dialogCloseMethod;
    protected List<SelectItem> dialogSelectableItems;
    protected String dialogSelectedItem;
    protected SelectItem dialogSelectedSelectItem;
    protected boolean showConfirmDialogCheckbox1 = false;
    protected boolean confirmDialogCheckBox1Value;
    protected String confirmDialogCheckbox1Msg;
    protected boolean escapeHtml = true; // escape message by default
    protected boolean dialogShowSearch;
    protected String selectOneLabel = "";

    protected Customer customer;

    protected boolean easAvailable;
    protected boolean nacAvailable;
    protected boolean sendTextMessageAvailable;
    protected boolean showTextMessageDialog;

    @Size(max = 500)
    protected String textMessage;

    protected boolean locateForAdminAllowed;
    protected String deviceLocation;
    protected boolean requestDeviceLocationAvailable;
    protected String deviceLocateReason;
    protected boolean deviceLocationAvailable;
    protected boolean showLocateDeviceDialog;
    protected Date locationDate;
    protected String locationLocationAccuracy;

    protected InstalledApp tmpApp;
    protected boolean installedAppsVisibilityAdminAllowed;
    protected boolean sspToFinishedAvailable;
    protected boolean deviceRootedDetailsAvailable;
    protected boolean deviceRooted;
    protected boolean deviceEncryptedDetailsAvailable;
    protected boolean deviceEncrypted;
    protected boolean devicePasscodeDetailsAvailable;
    protected boolean passcodeSetOnDevice;

    protected InstalledProfile tmpInstalledProfileToDelete;
    protected boolean fromUser;
    protected boolean redirectToReferer;

    protected static final String TEAMVIEWER_GROUP_NAME = "Dalvavio Mobile";

    protected String teamViewerWaitingMessage;
    protected String teamViewerEndCustomerEmail;
    protected String teamViewerUserName;
    protected boolean showRequestRemoteControlDialog;

    protected boolean sessionOpen;

    protected String pageTitle;

    /**
     * Initialises the device model manager page. This happens either by setting a request parameter
     * with the key <b>id</b> or by setting a request parameter with the key <b>new</b>
     */
    public void init() {

        LOGGER.debug("init()");

        final ViewInfo viewInfo = facesContextService.getCurrentView();

        localeChanger.changeLocale(localeChanger.getCurrentLocale());

        // The guard runs after the locale is applied, so any error message it shows is already
        // localized. When it returns false it has already navigated away, so init just stops.
        if (!preRenderView()) return;

        final boolean fromCentral = BooleanParser.isValueTrue(facesContextService.getRequestParameter("fromCentral"));
        if (fromCentral) {
            // A request coming from Central takes its redirect target from the whitelisted
            // referer. Otherwise the redirectToReferer request flag is used as is.
            prepareRedirectToCentral();
        } else {
            redirectToReferer = BooleanParser.isValueTrue(facesContextService.getRequestParameter("redirectToReferer"));
        }

        // Opening the device from one of the three user detail pages sets fromUser. Any other
        // view, or a null view, leaves fromUser at its previous value.
        if (viewInfo != null
                && (viewInfo.getRequestURI().equals("/admin/content/externalusers/showExternalUser.xhtml")
                    || viewInfo.getRequestURI().equals("/admin/content/internalusers/showInternalUser.xhtml")
                    || viewInfo.getRequestURI().equals("/admin/content/clouduser/showCloudUser.xhtml"))) {
            fromUser = true;
        }

        profileStateAppNotManaged = facesContextService.getLocalizedMessage("config_profile_state_appNotManaged");
        // This must run before the device is loaded, because the property lists built later depend
        // on devicePropertiesShowStatusOnly.
        initDevicePropertiesShowStatusOnly();


        // The customer has to be loaded here, before the device is created or loaded, because the
        // steps that follow read the customer field.
        if(!initializeView()) {
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
            return;
        }

        // The "new" parameter takes precedence over "id". A new device always opens in edit mode,
        // while an existing device opens in edit mode only when the "edit" parameter is true.
        if (facesContextService.getRequestParameterAsBoolean("new")) {
            // create new device
            if (!isUserAllowedToCreatePlatform()) {
                LOGGER.info("user does not have the right to create a new device with the specific platform");
                facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
                return;
            }

            createNewDevice();
            editMode = true;

        } else {
            // load device
            final Long requestDeviceId = facesContextService.getRequestParameterAsLong("id");
            editMode = facesContextService.getRequestParameterAsBoolean("edit");

            // load device
            if (!loadDevice(requestDeviceId)) {
                // Device could not be loaded
                facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
                return;
            }
        }

        easAvailable = userBean.isEasAvailable() && DeviceUtils.isEasSupported(device);
        nacAvailable = CustomerUtils.isNac(customer, mdmSystemConfig) && DeviceUtils.isNacSupported(device);

        // The licence check only applies to platforms other than Android, iOS and Chrome.
        if (!(device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform() || device.getOs().isChromePlatform())) {
            userBean.checkSmcLicense(LOGGER);
        }

        ldapUserAssignment.init(customer, device);

        // setup appropriate device id string
        deviceId = DeviceUtils.getSerialNumber(device);
        if (StringUtils.isNotEmpty(deviceId))
        {
            // Breaks a long identifier into 35-character chunks joined by spaces so the tooltip
            // can wrap; e.g. a 70-character id becomes two 35-character pieces with one space
            // between them. A value of 35 characters or fewer is left as a single piece.
            deviceIdToolTip = StringUtils.join(Splitter.fixedLength(35).split(deviceId), " ");
        }

        // Reset "notes to administrator" text
        dialogNote = null;

        // setup appropriate serial number string
        if(DeviceUtils.getBuildSerialNumber(device) != null) {
            serialNumber = DeviceUtils.getBuildSerialNumber(device);
        } else {
            this.serialNumber = null;
        }

        // Edit-mode setup needs the device to be loaded already, because it copies the device's
        // editable fields and reads its group.
        if(editMode && !initializeEditMode()) {
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
            return;
        }

        // Copies of the device's certificate and violation lists are taken so the view does not
        // work on the device's own collections. A null list becomes an immutable empty list.
        if (device.getInstalledCertificates() == null) {
            installedCertificates = Collections.emptyList();
        } else {
            installedCertificates = new ArrayList<>(device.getInstalledCertificates());
        }

        if (device.getComplianceViolations() == null) {
            complianceViolations = Collections.emptyList();
        } else {
            complianceViolations = new ArrayList<>(device.getComplianceViolations());
        }

        // A text message can be sent only when the user has the right and the transition check
        // returns 0. Any non-zero code hides the option.
        sendTextMessageAvailable = deviceSecurityContext.hasTextSmsCreateRight()
                && transitionUtilsService.determineSendMessageTransitionErrorCode(device) == 0;

        // Fill pull down with corporate and employee owners
        selectableDeviceOwnerItems = new ArrayList<>(2);
        selectableDeviceOwnerItems.add(new SelectItem(
                DeviceOwner.corporate,
                facesContextService.getLocalizedMessage("inv_devices_deviceOwner_corporate")));
        selectableDeviceOwnerItems.add(new SelectItem(
                DeviceOwner.employee,
                facesContextService.getLocalizedMessage("inv_devices_deviceOwner_employee")));

        calculatePageTitle();
    }

    protected void prepareRedirectToCentral() {
        String contextReferer = (String) facesContextService.getFacesContext().getExternalContext().getRequestHeaderMap().get("referer");
        // getSession(false) does not create a session, so this returns null when none exists, and
        // the getAttribute call below then throws.
        final HttpSession session = (HttpSession) facesContextService.getFacesContext().getExternalContext().getSession(false);

        // A String referer stored in the session takes priority over the request's referer header.
        // The header is only consulted when the session attribute is missing or is not a String.
        // In both cases the redirect is enabled only when the value fully matches the whitelist
        // pattern.
        Object centralRefererObject = session.getAttribute("request-referer");
        if (centralRefererObject instanceof String) {
            String centralReferer = (String) centralRefererObject;
            // matches() requires the whole referer to match the pattern; a partial match is not
            // enough.
            if (systemProperties.getCentralRefererWhitelistPattern().matcher(centralReferer).matches()) {
                sessionInfo.setDeviceDetailsReferer(centralReferer);
                redirectToReferer = true;
            } else {
                LOGGER.warn(
                        String.format("centralReferer %s does not match whitelist pattern %s",
                                centralReferer,
                                systemProperties.getCentralRefererWhitelistPattern().toString())
                        );
            }
        } else {
            // A blank header is rejected before the pattern is tried. A null header is still
            // logged as "null".
            if (StringUtils.isNotBlank(contextReferer) &&
                    systemProperties.getCentralRefererWhitelistPattern().matcher(contextReferer).matches()) {
                sessionInfo.setDeviceDetailsReferer(contextReferer);
                redirectToReferer = true;
            } else {
                LOGGER.warn("contextReferer " + contextReferer + " does not match whitelist pattern " + systemProperties.getCentralRefererWhitelistPattern().toString());
            }
        }
    }

    /**
     * Subclasses report whether the current view belongs to the device's operating system.
     */
    protected abstract boolean checkViewOsMatch();

    protected boolean checkEnrollmentButtonVisible() {
        return deviceSecurityContext.hasEnrollRight() && !isDeviceManaged();
    }

    public boolean isEnrollmentButtonHidden() {
        // && binds tighter than ||, so a managed device always hides the button. Otherwise the
        // button is hidden only when the customer is locked for migration and the Central UI is
        // off.
        return isDeviceManaged() || CustomerUtils.isLockedForMigration(customer) && !systemProperties.isCentralUI();
    }

    protected boolean preRenderView()
    {
        // On a first, non-postback request, either an "id" or a "new" parameter must be present.
        // Postbacks skip this check.
        if (!facesContextService.getFacesContext().isPostback() &&
                facesContextService.getRequestParameterAsLong("id") == null &&
                !facesContextService.getRequestParameterAsBoolean("new")) {
            LOGGER.warn("could not find device id or request new parameter in request parameters.");
            facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
            return false;
        }

        // MTA users working in an MTA account are always refused access to this page.
        if (sessionInfo.isMtaWorkingInMtaAccount()) {
            LOGGER.error("only non mta accounts can have access to device model manager. Rejecting access.");
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/index.xhtml");
            return false;
        }

        return true;
    }

    protected boolean initializeView() {
        LOGGER.debug("initializeView()");

        try {
            // Only the customer properties are fetched with the customer. Any failure here aborts
            // initialisation, and init then returns to the device list.
            customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
        } catch (Exception e) {
            LOGGER.error("could load customer with id " + sessionInfo.getCurrentCustomerId(), e);
            return false;
        }

        locateForAdminAllowed = deviceSecurityContext.hasLocateRight() && CustomerUtils.isLocateForAdminAllowed(customer);
        installedAppsVisibilityAdminAllowed = CustomerUtils.hasAdminInstalledAppsVisibilityRight(customer);

        return true;
    }


    protected boolean initializeEditMode() {
        LOGGER.debug("prepareEditMode()");

        // The original values must be cached before anything else is edited, so that changes can
        // be compared with them later.
        cacheOriginalDeviceData();

        try {
            final List<DeviceGroup> deviceGroups = deviceGroupService.listDeviceGroups();
            selectableDeviceGroupItems = new ArrayList<SelectItem>(deviceGroups.size());
            // Both maps are keyed by device group id. These calls throw if a group has no
            // corporate or employee criteria set, and that is caught below as a failure.
            corporateComplianceRules = new HashMap<Long, String>(deviceGroups.size());
            employeeComplianceRules = new HashMap<Long, String>(deviceGroups.size());

            for (final DeviceGroup dg : deviceGroups) {
                // Double quotes in group names are replaced with two single quotes before the name
                // is used as a label. The trailing arguments create the item with no description,
                // not disabled, and with HTML escaping switched on.
                selectableDeviceGroupItems.add(new SelectItem(dg.getDeviceGroupId(), StringUtils.replace(dg.getName(), "\"", "''"), null, false, true));
                corporateComplianceRules.put(dg.getDeviceGroupId(), dg.getCorporateComplianceCriteriaSet().getName());
                employeeComplianceRules.put(dg.getDeviceGroupId(), dg.getEmployeeComplianceCriteriaSet().getName());
            }
        } catch (Exception e) {
            LOGGER.error("could not initialize selectable device groups items", e);
            return false;
        }

        if (device.getDeviceId() == null) {
            // new device
            device.setDeviceOwner(DeviceOwner.corporate);
            // A new device defaults to the first device group in the list. This throws if
            // listDeviceGroups returned no groups, because get(0) is called on an empty list.
            tmpSelectedDeviceGroupId = (Long) selectableDeviceGroupItems.get(0).getValue();
        } else {

            // An existing device is assumed to always have a device group.
            tmpSelectedDeviceGroupId = device.getDeviceGroup().getDeviceGroupId();
        }

        return true;
    }


    protected void initializeDeviceInformation() {
        LOGGER.debug("initializeDeviceInformation()");

        refreshPhoneNumberToShow();

        refreshDeviceProperties();

        deviceModelName = Utilities.getDeviceModelNameWithUnresolvedModel(device);

        // A return code of 0 means the locate transition is allowed for the admin. Any other code
        // disables the request.
        requestDeviceLocationAvailable = transitionUtilsService.determineLocateDeviceTransitionErrorCode(device, customer, TransitionCreator.admin) == 0;

        deviceLocationAvailable = DeviceLocationTools.getLocation(device) != null;

        initializePlatformSpecificDeviceInformation();

        sseEnrolled = BooleanParser.isValueTrue(device.getPropertyValue("sse_app.enrolled"));
        lastSseSyncDate = parseDateOutOfPropertyValue("sse_app.last_sync");
        sswEnrolled = BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.enrolled"));
        lastSswSyncDate = parseDateOutOfPropertyValue("ssw_app.last_sync");

        deviceRootedDetailsAvailable = DeviceUtils.isRootStatusDetailsAvailable(device);
        deviceRooted = DeviceUtils.isRooted(device);
        deviceEncryptedDetailsAvailable = DeviceUtils.isEncryptionDetailsAvailable(device);
        deviceEncrypted = DeviceUtils.isDeviceEncrypted(device);
        devicePasscodeDetailsAvailable = DeviceUtils.isPasscodeDetailsAvailble(device);
        passcodeSetOnDevice = DeviceUtils.isPasscodePresent(device);

        sspToFinishedAvailable = false;
        // Moving to "finished" is offered only for a persisted device whose self-provisioning
        // state is set and not already finished.
        if(device.getSspState() != null && !SSPState.SELFPROVISIONING_FINISHED.equals(device.getSspState()) && device.getDeviceId() != null) {
            sspToFinishedAvailable = true;
        }

        // Transient new devices have no server-side information to refresh, so this step is
        // skipped for them.
        if (device.getDeviceId() != null) {
            refreshDeviceInformation();
        }
    }


    protected void initDevicePropertiesShowStatusOnly() {
        devicePropertiesShowStatusOnly = new HashSet<String>();

        // The config value is a ';'-separated list of property keys. StringTokenizer drops empty
        // tokens, so "a;;b" gives {a, b}.
        final StringTokenizer stringTokenizer = new StringTokenizer(mdmSystemConfig.getGuiDevicePropertyKeysShowStatusOnly(), ";");
        while (stringTokenizer.hasMoreTokens()) {
            devicePropertiesShowStatusOnly.add(stringTokenizer.nextToken());
        }
    }

    /**
     * Only name, description, phone number, email, group and owner are cached. These are the
     * fields compared when the device is saved.
     */
    protected void cacheOriginalDeviceData() {
        LOGGER.debug("prepareOriginalDevice()");
        deviceOriginal = new Device();
        deviceOriginal.setName(device.getName());
        deviceOriginal.setDescription(device.getDescription());
        deviceOriginal.setPhonenumber(device.getPhonenumber());
        deviceOriginal.setEmail(device.getEmail());
        deviceOriginal.setDeviceGroup(device.getDeviceGroup());
        deviceOriginal.setDeviceOwner(device.getDeviceOwner());
    }


}
