/*
 * Serves the device show and edit pages, and handles the device actions started from them. init
 * checks the request and loads the customer. It then loads the device, or has the subclass build a
 * new one, and caches the flags that the many check methods read. In edit mode it also snapshots
 * the editable fields and loads the device groups. Confirm handlers re-check their permission,
 * then queue a task through deviceService or change, save and reload the device. On success they
 * return a redirect URL; on failure they return "" and the view stays. The subclass supplies the
 * new device, the URL builder, the tab calculator and the view/OS match; many checks also require
 * that the customer is not locked for migration unless the central UI is active.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.compliance.ComplianceCriteriaTab;
import com.google.common.base.Splitter;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.ViewInfo;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.ClientLogLevel;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.CertificateType;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.TeamViewerServiceException;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEventTrigger;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.BasicTeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerService;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerSessionResponse;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.DeviceLocationTools;
import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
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
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import javax.servlet.http.HttpSession;
import javax.validation.constraints.Size;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.component.api.UIColumn;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

/**
 * Base backing bean for device actions that follow a two-step pattern. An onX method fills the
 * dialog fields and opens a dialog. The matching onXConfirmed method checks the user's right again
 * and then performs the action. Confirm methods return "" to stay on the current view, or a URL to
 * navigate to.
 *
 * Shared state and actions behind the device show/edit pages: the one confirm dialog, log
 * collection, remote control requests and user assignment rendering. The fields hold per-view
 * state between requests, so each action resets the dialog fields it uses.
 */
public abstract class AbstractDeviceModelManager implements Serializable {

    private static final String COULD_NOT_SAVE_DEVICE = "could not save device";
    /**
     * The class is Serializable, so this value must stay fixed or serialized bean state stored by
     * the container can no longer be read back into the class.
     */
    private static final long serialVersionUID = -5250064728123928375L;
    /**
     * Protected so subclasses log through the same category; init also hands it to
     * userBean.checkSmcLicense for its own messages.
     */
    protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);

    /**
     * Same message key that getDevicePropertyValueToShow passes as a literal when it masks a
     * status-only property value.
     */
    private static final String DEVICE_PROPERTY_STATUS_ONLY_MSG_KEY = "inv_devices_deviceProperty_showStatusOnly";

    /**
     * getSeverityIconPath returns these same three strings as literals, so a renamed icon must be
     * changed in both places.
     */
    public static final String COMPLIANCE_SEVERITY_LOW_ICON = "complianceLowSeverity";
    public static final String COMPLIANCE_SEVERITY_MEDIUM_ICON = "complianceMediumSeverity";
    public static final String COMPLIANCE_SEVERITY_HIGH_ICON = "complianceHighSeverity";
    /**
     * Equals the "onCloseDialog" literal that every onX method writes into dialogCloseMethod, and
     * names the public method the dialog calls on close.
     */
    public static final String DIALOG_DEFAULT_CLOSE_METHOD = "onCloseDialog";
    protected static final String COLON_WHITESPACE = ": ";

    /**
     * buildRedirectUrl swaps the dashboard segment of a central referer for the endpoint path plus
     * the endpoint id plus the summary segment; these three constants spell out those parts.
     */
    public static final String CENTRAL_REFERER_URL_PATH_DASHBOARD = "/dashboard";
    public static final String CENTRAL_REFERER_URL_PATH_CENTRAL_ENDPOINT = "/devices/mobiles/";
    public static final String CENTRAL_REFERER_URL_PATH_SUMMARY = "/summary";

    @Inject
    protected Event<ErrorEvent> errorEvents;

    /**
     * Supplies the current customer id, the logged-in user name and the MTA-account flag. It also
     * stores the referer for the return redirect and the compliance criteria set id for the next
     * page.
     */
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

    /**
     * Only used by refreshDeviceInformation to count the device's open transitions.
     */
    @Inject
    private TransitionService transitionService;

    @Inject
    protected FacesContextService facesContextService;

    /**
     * Every permission decision and every rejectRequest call goes through this context; confirm
     * handlers ask it again instead of trusting what the page rendered.
     */
    @Inject
    protected DeviceSecurityContext deviceSecurityContext;

    @Inject
    protected TaskBundleService taskBundleService;

    @Inject
    protected AppService appService;

    /**
     * Initialised in init with the customer and the loaded device; its public flags drive the
     * render*InLdapSearchUserWizard methods near the end of the class.
     */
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

    /**
     * Fired by onSetDeviceToUnmanagedConfirmed, and only after the reset device has been saved.
     */
    @Inject
    protected Event<MTDRequestEvent> mtdRequestMessageEvent;

    /**
     * The qualifier selects the basic remote-control service implementation used by
     * onRequestRemoteControlConfirmed.
     */
    @Inject
    @BasicTeamViewerService
    protected TeamViewerService teamViewerService;

    @Inject
    protected TransitionUtilsService transitionUtilsService;

    /**
     * Used by onCollectClientLogFiles to show the confirm dialog widget from server-side code.
     */
    @Inject
    protected PrimeFaces primeFaces;

    /**
     * Handed to DeviceUtils.resetSMSecDeviceData when SmSec data is cleared at once instead of
     * through a task.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    /**
     * Localized once in init so the pages can show it without looking the message up again.
     */
    protected String profileStateAppNotManaged;

    // data model attributes
    /**
     * The current device.
     */
    protected Device device;
    /**
     * Snapshot of name, description, phone number, email, group and owner taken by
     * cacheOriginalDeviceData. onSaveDevice copies a field back from here when the user lacks the
     * right to change it.
     */
    protected Device deviceOriginal;
    protected String deviceModelName;
    /**
     * Set from the "edit" request parameter, or forced true for a new device; it gates
     * validation-related UI, the compliance set lookup, the page title and user assignment.
     */
    protected boolean editMode;
    protected boolean sseEnrolled;
    /**
     * Parsed by parseDateOutOfPropertyValue from an epoch-millisecond property; null when the
     * property is missing or not all digits.
     */
    protected Date lastSseSyncDate;
    protected boolean sswEnrolled;
    protected Date lastSswSyncDate;

    /**
     * Built in init with exactly two entries whose values are the corporate and employee
     * DeviceOwner constants.
     */
    protected List<SelectItem> selectableDeviceOwnerItems;
    /**
     * Filled only by initializeEditMode, so it stays null on a page opened in view mode.
     */
    protected List<SelectItem> selectableDeviceGroupItems;

    /**
     * Device group selected while in edit mode; used in place of the device's own group
     * when looking up the active compliance set name.
     */
    protected Long tmpSelectedDeviceGroupId;
    /**
     * Created lazily on the first getActiveDeviceTabIndex call and then reused for the life of the
     * bean.
     */
    protected TabCalculator<?> tabCalculator;

    /**
     * Maps each device group id to the name of that group's corporate compliance criteria set;
     * filled in initializeEditMode and read by getActiveComplianceSetName while editing.
     */
    protected Map<Long, String> corporateComplianceRules;
    protected Map<Long, String> employeeComplianceRules;

    /**
     * Read-only display entries for properties of type device; serverDeviceProperties holds every
     * type that is neither device nor custom.
     */
    protected List<Map.Entry<String, String>> clientDeviceProperties;
    protected List<Map.Entry<String, String>> serverDeviceProperties;
    /**
     * Working copy of the custom properties that the property dialog edits; the device itself only
     * changes when onSaveDevice writes this list back.
     */
    protected List<CustomDeviceProperty> customDeviceProperties;
    /**
     * The filtered lists are set by the data tables; refreshDeviceProperties clears them so a
     * reload shows the full lists again.
     */
    protected List<CustomDeviceProperty> filteredCustomDeviceProperties;
    protected List<Map.Entry<String, String>> filteredServerDevicePropertyEntries;
    protected List<Map.Entry<String, String>> filteredClientDevicePropertyEntries;

    /**
     * Copies of the device's collections made in init; an empty list is used when the device
     * returns null.
     */
    protected List<ComplianceViolation> complianceViolations;
    protected List<ComplianceViolation> filteredComplianceViolations;
    protected List<InstalledCertificate> filteredInstalledCertificates;
    protected List<InstalledCertificate> installedCertificates;
    /**
     * Key being added, edited or deleted in the custom property dialogs; onApplyCustomProperty and
     * onDeleteCustomPropertyConfirmed read it.
     */
    protected String tmpDevicePropertyKey;
    protected String tmpDevicePropertyValue;
    /**
     * true when the property dialog adds a new entry, false when it edits an existing one; only in
     * add mode does an equal custom entry count as a duplicate.
     */
    protected boolean addNewDeviceProperty;
    protected boolean showEditPropertyDialog;
    /**
     * Keys from configuration, separated by ';', whose values are masked on screen by
     * getDevicePropertyValueToShow.
     */
    protected Set<String> devicePropertiesShowStatusOnly;
    /**
     * Holds DeviceUtils.getBuildSerialNumber, or null when the device has none.
     */
    protected String serialNumber;
    /**
     * Holds DeviceUtils.getSerialNumber of the device, not the database id that
     * getDevice().getDeviceId() returns.
     */
    protected String deviceId;
    /**
     * The serial from deviceId broken into 35-character pieces joined by spaces, so a long value
     * can wrap in a tooltip.
     */
    protected String deviceIdToolTip;
    /**
     * Bound to the phone number input; the subclass fills it in refreshPhoneNumberToShow and
     * onSaveDevice copies it to the device.
     */
    protected String phoneNumberToShow;
    /**
     * Starts at 0 so a new, unsaved device shows no open tasks; refreshDeviceInformation
     * overwrites it for saved devices.
     */
    protected Integer countOfOpenTasks = 0;

    // misc state
    protected boolean showConfirmDialog;

    // helper fields used for the select object dialog
    /**
     * Used by the EAS state dialog, which offers a selection list instead of a plain yes/no
     * confirmation like showConfirmDialog.
     *
     * true, if the select object dialog should be displayed.
     */
    protected boolean showSelectObjectDialog;
    /**
     * When true at enroll confirmation, dialogSelectedItem holds the id of a configuration profile
     * assigned to the device, and the container-only enrollment is used.
     */
    protected boolean showEnrollmentComOnly;
    /**
     * When true at enroll confirmation, dialogSelectedItem holds the id of a Chrome policy
     * assigned to the device before the normal enrollment.
     */
    protected boolean showEnrollmentChrome;

    // dialog information
    /**
     * The header text of the select object dialog.
     */
    protected String dialogHeader;

    /**
     * The message text of the select object dialog.
     */
    protected String dialogMessage;
    /**
     * Optional lost-mode hint shown under the dialog message; init and onCloseDialog clear it.
     */
    protected String dialogNote;
    /**
     * Inserted into the localized dialog message, for example the property key or app name;
     * onCloseDialog does not clear it, so each onX that uses it sets it again.
     */
    protected String dialogMessageParameter;
    /**
     * Only reachable through its getter and setter in this class.
     */
    protected String dialogConfirmLabel;

    /**
     * These hold method names as plain strings, so each value must match a public method name on
     * this bean exactly. Renaming a method without updating the string here breaks the dialog's
     * buttons.
     *
     * The method to call if the dialog was confirmed.
     */
    protected String dialogConfirmMethod;

    /**
     * The method to call if the dialog was closed.
     */
    protected String dialogCloseMethod;

    /**
     * The items to show in the select object dialog.
     */
    protected List<SelectItem> dialogSelectableItems;

    // currently selected item
    /**
     * The item which is selected in the select object dialog.
     */
    protected String dialogSelectedItem;
    /**
     * Used by the install-app dialog in place of dialogSelectedItem; its value is the app's
     * managed object id as a string, and onCloseDialog does not reset it.
     */
    protected SelectItem dialogSelectedSelectItem;
    /**
     * The checkbox is only offered by onCollectClientLogFiles, and its value is passed to
     * collectClientLogFiles. onCloseDialog resets all three fields.
     */
    protected boolean showConfirmDialogCheckbox1 = false;
    protected boolean confirmDialogCheckBox1Value;
    protected String confirmDialogCheckbox1Msg;

    /**
     * If true escape the HTML to prevent XSS.
     */
    protected boolean escapeHtml = true; // escape message by default

    /**
     * Show search filter field
     */
    protected boolean dialogShowSearch;

    /**
     * Starts as "" rather than null, so it always holds a string even before the EAS dialog has
     * been opened.
     *
     * Placeholder for optional search filter field
     *
     * Label of the noSelectOption shown in dialogs, kept empty.
     */
    protected String selectOneLabel = "";

    /**
     * Loaded in initializeView from the current session customer; most check methods read its
     * migration lock and feature settings.
     */
    protected Customer customer;

    /**
     * Computed once in init, so checkModifyEasState and checkModifyNacState use the values from
     * page load and not from any later reload.
     */
    protected boolean easAvailable;
    protected boolean nacAvailable;
    /**
     * Computed in init from the text-message right and the send-message transition check.
     */
    protected boolean sendTextMessageAvailable;
    protected boolean showTextMessageDialog;

    /**
     * Bean Validation limit on the message length; getMaxDeviceSendMessage exposes the same
     * constant to the page.
     */
    @Size(max = LengthValidationConstants.MAX_DEVICE_SEND_MESSAGE)
    protected String textMessage;

    /**
     * Set in initializeView; requires both the locate right and the customer setting that allows
     * locating for admins.
     */
    protected boolean locateForAdminAllowed;
    protected String deviceLocation;
    /**
     * true when a locate transition for an admin could be created now. deviceLocationAvailable is
     * true when a stored location exists.
     */
    protected boolean requestDeviceLocationAvailable;
    protected String deviceLocateReason;
    protected boolean deviceLocationAvailable;
    /**
     * Opened by onLocateDevice and closed by onCloseLocateDeviceDialog, which both location
     * handlers call first.
     */
    protected boolean showLocateDeviceDialog;
    /**
     * getLocationDate hands out a clone of this value, so the field cannot be changed through a
     * returned Date.
     */
    protected Date locationDate;
    protected String locationLocationAccuracy;

    /**
     * The installed app picked in onUninstallApp, read back by onUninstallAppConfirmed on the next
     * request.
     */
    protected InstalledApp tmpApp;
    protected boolean installedAppsVisibilityAdminAllowed;
    /**
     * Computed in initializeDeviceInformation and cleared once the SSP state has been saved as
     * finished.
     */
    protected boolean sspToFinishedAvailable;
    protected boolean deviceRootedDetailsAvailable;
    protected boolean deviceRooted;
    protected boolean deviceEncryptedDetailsAvailable;
    protected boolean deviceEncrypted;
    protected boolean devicePasscodeDetailsAvailable;
    protected boolean passcodeSetOnDevice;

    /**
     * Set by onDeleteInstalledProfile from the device's installed profiles matched by UUID.
     */
    protected InstalledProfile tmpInstalledProfileToDelete;
    /**
     * true when the page was opened from a user detail view; determinePageAfterCancel then sends
     * the user back to a user page.
     */
    protected boolean fromUser;
    /**
     * Added as a request parameter to every redirect URL built here, so the flag survives each
     * redirect back to the device page.
     */
    protected boolean redirectToReferer;

    /**
     * Session group name for remote control; onRequestRemoteControlConfirmed passes the same text
     * as a literal.
     */
    protected static final String TEAMVIEWER_GROUP_NAME = "Dalvavio Mobile";

    /**
     * Cleared whenever the remote-control dialog is closed.
     */
    protected String teamViewerWaitingMessage;
    /**
     * Filled by setTeamViewerUserData from the logged-in user's email, cut to 254 characters.
     */
    protected String teamViewerEndCustomerEmail;
    protected String teamViewerUserName;
    protected boolean showRequestRemoteControlDialog;

    /**
     * Becomes true as soon as a remote-control session is created; closing the dialog afterwards
     * redirects to the task tab.
     */
    protected boolean sessionOpen;

    protected String pageTitle;

    /**
     * Initialises the device model manager page. This happens either by setting a request parameter
     * with the key <b>id</b> or by setting a request parameter with the key <b>new</b>
     */
    public void init() {

        // Order matters below: preRenderView and initializeView must succeed before the device is
        // created or loaded, since the device flags depend on the customer, and edit mode needs
        // the loaded device.
        LOGGER.debug("init()");

        // Read up front because the request URI decides fromUser below; it can be null, which the
        // check allows for.
        final ViewInfo viewInfo = facesContextService.getCurrentView();

        localeChanger.changeLocale(localeChanger.getCurrentLocale());

        // preRenderView has already added the navigation when it returns false, so init only stops
        // here.
        if (!preRenderView()) return;

        // A central referer takes precedence; the redirectToReferer parameter is read only when
        // fromCentral is not true.
        final boolean fromCentral = BooleanParser.isValueTrue(facesContextService.getRequestParameter("fromCentral"));
        if (fromCentral) {
            prepareRedirectToCentral();
        } else {
            redirectToReferer = BooleanParser.isValueTrue(facesContextService.getRequestParameter("redirectToReferer"));
        }

        // Exact URI match: a device page opened from any of these three user detail views returns
        // to a user page on cancel.
        if (viewInfo != null
                && (viewInfo.getRequestURI().equals("/admin/content/externalusers/showExternalUser.xhtml")
                    || viewInfo.getRequestURI().equals("/admin/content/internalusers/showInternalUser.xhtml")
                    || viewInfo.getRequestURI().equals("/admin/content/clouduser/showCloudUser.xhtml"))) {
            fromUser = true;
        }

        profileStateAppNotManaged = facesContextService.getLocalizedMessage("config_profile_state_appNotManaged");
        initDevicePropertiesShowStatusOnly();


        // Loads the customer first; a failure shows an error and falls back to the device list.
        if(!initializeView()) {
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
            return;
        }

        // "new" wins over "id": with new=true any id parameter is ignored and an unsaved device is
        // built instead.
        if (facesContextService.getRequestParameterAsBoolean("new")) {
            // create new device
            if (!isUserAllowedToCreatePlatform()) {
                LOGGER.info("user does not have the right to create a new device with the specific platform");
                facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
                return;
            }

            // A new device always starts in edit mode, so the edit-mode setup below runs for it
            // too.
            createNewDevice();
            editMode = true;

        } else {
            // load device
            final Long requestDeviceId = facesContextService.getRequestParameterAsLong("id");
            // A missing "edit" parameter opens the device read-only.
            editMode = facesContextService.getRequestParameterAsBoolean("edit");

            // load device
            if (!loadDevice(requestDeviceId)) {
                // Device could not be loaded
                facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
                return;
            }
        }

        // Cached at load time from the user's feature flags, the customer's NAC setting and what
        // the device supports.
        easAvailable = userBean.isEasAvailable() && DeviceUtils.isEasSupported(device);
        nacAvailable = CustomerUtils.isNac(customer, mdmSystemConfig) && DeviceUtils.isNacSupported(device);

        // The license check runs only for platforms other than Android, iOS and Chrome.
        if (!(device.getOs().isAndroidPlatform() || device.getOs().isIosPlatform() || device.getOs().isChromePlatform())) {
            userBean.checkSmcLicense(LOGGER);
        }

        // Needs the loaded or new device, so it runs only after the branch above has set device.
        ldapUserAssignment.init(customer, device);

        // setup appropriate device id string
        deviceId = DeviceUtils.getSerialNumber(device);
        // The tooltip is only set for a non-empty serial. Example: an 80-character serial becomes
        // pieces of 35, 35 and 10 characters joined by two spaces.
        if (StringUtils.isNotEmpty(deviceId))
        {
            deviceIdToolTip = StringUtils.join(Splitter.fixedLength(35).split(deviceId), " ");
        }

        // Reset "notes to administrator" text
        dialogNote = null;

        // setup appropriate serial number string
        if(DeviceUtils.getBuildSerialNumber(device) != null) {
            serialNumber = DeviceUtils.getBuildSerialNumber(device);
        } else {
            // Cleared explicitly so a serial from an earlier device on the same bean is not kept.
            this.serialNumber = null;
        }

        // Runs after loading because it snapshots device fields and reads the device's group; a
        // failure shows an error and returns to the list.
        if(editMode && !initializeEditMode()) {
            facesContextService.displayErrorOccuredMessage();
            facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
            return;
        }

        // Copied into new lists, so sorting or filtering in the tables does not reorder the
        // device's own collections.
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

        // Both the text-message right and a NO_ERROR result from the send-message transition check
        // are needed to offer the dialog.
        sendTextMessageAvailable = deviceSecurityContext.hasTextSmsCreateRight()
                && transitionUtilsService.determineSendMessageTransitionErrorCode(device) == TransitionErrorCodes.NO_ERROR;

        // Fill pull down with corporate and employee owners
        selectableDeviceOwnerItems = new ArrayList<>(2);
        // The values are DeviceOwner constants, so the owner dropdown binds directly to the
        // device's owner field.
        selectableDeviceOwnerItems.add(new SelectItem(
                DeviceOwner.corporate,
                facesContextService.getLocalizedMessage("inv_devices_deviceOwner_corporate")));
        selectableDeviceOwnerItems.add(new SelectItem(
                DeviceOwner.employee,
                facesContextService.getLocalizedMessage("inv_devices_deviceOwner_employee")));

        // Called last, because it reads editMode, which every path above has set by now.
        calculatePageTitle();
    }

    /**
     * Decides whether cancel should later return to a central page. The referer is accepted only
     * when it fully matches the whitelist pattern from the system properties, and on acceptance it
     * is stored in sessionInfo.
     */
    protected void prepareRedirectToCentral() {
        String contextReferer = facesContextService.getFacesContext().getExternalContext().getRequestHeaderMap().get("referer");
        // getSession(false) only returns an existing session and never creates one.
        final HttpSession session = (HttpSession) facesContextService.getFacesContext().getExternalContext().getSession(false);

        // The session attribute takes priority: when it is a String but fails the whitelist, the
        // request header is not tried at all.
        Object centralRefererObject = session.getAttribute("request-referer");
        if (centralRefererObject instanceof String) {
            String centralReferer = (String) centralRefererObject;
            // matches() requires the whole referer to fit the pattern, not just a part of it.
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
     * loadDevice calls this after fetching; false makes the load fail, and init then navigates to
     * the device list.
     */
    protected abstract boolean checkViewOsMatch();

    /**
     * Enrollment is offered only with the enroll right and while the device is not managed.
     */
    protected boolean checkEnrollmentButtonVisible() {
        return deviceSecurityContext.hasEnrollRight() && !isDeviceManaged();
    }

    /**
     * && binds tighter than ||, so the button is hidden for managed devices, or for customers
     * locked for migration while the central UI is off.
     */
    public boolean isEnrollmentButtonHidden() {
        return isDeviceManaged() || CustomerUtils.isLockedForMigration(customer) && !systemProperties.isCentralUI();
    }

    /**
     * Guards the first GET of the page: a postback skips the parameter check, while an initial
     * request needs an id or new=true. MTA accounts are always rejected.
     */
    protected boolean preRenderView()
    {
        if (!facesContextService.getFacesContext().isPostback() &&
                facesContextService.getRequestParameterAsLong("id") == null &&
                !facesContextService.getRequestParameterAsBoolean("new")) {
            LOGGER.warn("could not find device id or request new parameter in request parameters.");
            facesContextService.navigateToPage("/content/devices/listDevices.xhtml");
            return false;
        }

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
            // Loads the current session customer together with its customerProperties; any
            // exception makes init show an error and go to the device list.
            customer = customerService.get(sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
        } catch (Exception e) {
            LOGGER.error("could load customer with id " + sessionInfo.getCurrentCustomerId(), e);
            return false;
        }

        // Both flags are read by check methods later, so they must be set before the device flags
        // are computed.
        locateForAdminAllowed = deviceSecurityContext.hasLocateRight() && CustomerUtils.isLocateForAdminAllowed(customer);
        installedAppsVisibilityAdminAllowed = CustomerUtils.hasAdminInstalledAppsVisibilityRight(customer);

        return true;
    }


    protected boolean initializeEditMode() {
        LOGGER.debug("prepareEditMode()");

        // Snapshot taken before the user edits anything; onSaveDevice restores from it for fields
        // the user may not change.
        cacheOriginalDeviceData();

        try {
            // Builds the group dropdown and two lookups from group id to compliance set name. The
            // catch covers the service call and the loop, so any exception there returns false.
            final List<DeviceGroup> deviceGroups = deviceGroupService.listDeviceGroups();
            selectableDeviceGroupItems = new ArrayList<SelectItem>(deviceGroups.size());
            corporateComplianceRules = new HashMap<Long, String>(deviceGroups.size());
            employeeComplianceRules = new HashMap<Long, String>(deviceGroups.size());

            for (final DeviceGroup dg : deviceGroups) {
                // SelectItem(value, label, description, disabled, escape): the value is the group
                // id and the label is escaped. Double quotes become two single quotes, so My "A"
                // becomes My ''A''.
                selectableDeviceGroupItems.add(new SelectItem(dg.getDeviceGroupId(), StringUtils.replace(dg.getName(), "\"", "''"), null, false, true));
                // Both the corporate and the employee set names are read for every group, so
                // getActiveComplianceSetName can switch owners while editing.
                corporateComplianceRules.put(dg.getDeviceGroupId(), dg.getCorporateComplianceCriteriaSet().getName());
                employeeComplianceRules.put(dg.getDeviceGroupId(), dg.getEmployeeComplianceCriteriaSet().getName());
            }
        } catch (Exception e) {
            LOGGER.error("could not initialize selectable device groups items", e);
            return false;
        }

        // A new device starts as corporate-owned in the first listed group; an existing one
        // preselects its current group.
        if (device.getDeviceId() == null) {
            // new device
            device.setDeviceOwner(DeviceOwner.corporate);
            tmpSelectedDeviceGroupId = (Long) selectableDeviceGroupItems.get(0).getValue();
        } else {

            tmpSelectedDeviceGroupId = device.getDeviceGroup().getDeviceGroupId();
        }

        return true;
    }


    /**
     * Called by loadDevice and createNewDevice, so every load or reload recomputes these flags
     * from the device that is current at that moment.
     */
    protected void initializeDeviceInformation() {
        LOGGER.debug("initializeDeviceInformation()");

        // Subclass hook that fills phoneNumberToShow for the input field.
        refreshPhoneNumberToShow();

        refreshDeviceProperties();

        deviceModelName = Utilities.getDeviceModelNameWithUnresolvedModel(device);

        // Locating is offered as a request only when the locate transition check for an admin
        // returns NO_ERROR.
        requestDeviceLocationAvailable = transitionUtilsService.determineLocateDeviceTransitionErrorCode(device, customer, TransitionCreator.admin) == TransitionErrorCodes.NO_ERROR;

        deviceLocationAvailable = DeviceLocationTools.getLocation(device) != null;

        // Runs after the common fields and before the SSE/SSW and security flags; the hook may
        // rely on the fields set above.
        initializePlatformSpecificDeviceInformation();

        sseEnrolled = BooleanParser.isValueTrue(device.getPropertyValue("sse_app.enrolled"));
        // Both sync dates come from epoch-millisecond properties; see parseDateOutOfPropertyValue
        // for values that give null.
        lastSseSyncDate = parseDateOutOfPropertyValue("sse_app.last_sync");
        sswEnrolled = BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.enrolled"));
        lastSswSyncDate = parseDateOutOfPropertyValue("ssw_app.last_sync");

        deviceRootedDetailsAvailable = DeviceUtils.isRootStatusDetailsAvailable(device);
        deviceRooted = DeviceUtils.isRooted(device);
        deviceEncryptedDetailsAvailable = DeviceUtils.isEncryptionDetailsAvailable(device);
        deviceEncrypted = DeviceUtils.isDeviceEncrypted(device);
        devicePasscodeDetailsAvailable = DeviceUtils.isPasscodeDetailsAvailble(device);
        passcodeSetOnDevice = DeviceUtils.isPasscodePresent(device);

        // Reset to false first so a reload cannot keep a stale true. It becomes true only for a
        // saved device with a known SSP state that is not yet finished.
        sspToFinishedAvailable = false;
        if(device.getSspState() != null && !SSPState.SELFPROVISIONING_FINISHED.equals(device.getSspState()) && device.getDeviceId() != null) {
            sspToFinishedAvailable = true;
        }

        // Open tasks are only counted for a saved device; a new device keeps the initial count of
        // 0.
        if (device.getDeviceId() != null) {
            refreshDeviceInformation();
        }
    }


    /**
     * Splits the configured key list on ';'. StringTokenizer skips empty tokens, so "a;;b" gives
     * the set {a, b}.
     */
    protected void initDevicePropertiesShowStatusOnly() {
        devicePropertiesShowStatusOnly = new HashSet<String>();

        final StringTokenizer stringTokenizer = new StringTokenizer(mdmSystemConfig.getGuiDevicePropertyKeysShowStatusOnly(), ";");
        while (stringTokenizer.hasMoreTokens()) {
            devicePropertiesShowStatusOnly.add(stringTokenizer.nextToken());
        }
    }

    /**
     * Only these six fields are kept; any other field changed in the form has no snapshot to fall
     * back to.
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

    /**
     * Asked in init before building a new device, and again in onSaveDevice before a new device is
     * first saved.
     */
    protected abstract boolean isUserAllowedToCreatePlatform();

    /**
     * The MAC address format is normalized first. A key in the status-only set then gets the
     * localized placeholder instead of its value, so the value never reaches the page.
     */
    public String getDevicePropertyValueToShow(String propertyKey, String propertyValue) {
        String result = DeviceUtils.denormalizeMacAdress(propertyKey, propertyValue);
        // Prevent showing at least these properties.
        return (devicePropertiesShowStatusOnly.contains(propertyKey)
                ? facesContextService.getLocalizedMessage("inv_devices_deviceProperty_showStatusOnly")
                : result);
    }

    /**
     * Rebuilds the three property lists from the device's property map, so it must run again after
     * every load to keep the tabs in step.
     */
    protected void refreshDeviceProperties() {
        LOGGER.debug("refreshDeviceProperties()");
        customDeviceProperties = new ArrayList<>();
        serverDeviceProperties = new ArrayList<>();
        clientDeviceProperties = new ArrayList<>();

        // Split the device properties into client, custom and server lists
        if (!device.getDeviceProperties().isEmpty()) {
            // Sorted by type: device goes to the client list, custom goes to the editable list
            // with its raw, unmasked value, and every other type goes to the server list.
            for (final DeviceProperty devProp : device.getDeviceProperties().values()) {
                if (DevicePropertyType.device.equals(devProp.getType())) {
                    addPropertyToEntryList(clientDeviceProperties, devProp.getPropertyKey(), getDevicePropertyValueToShow(devProp.getPropertyKey(), devProp.getValue()));
                } else if (DevicePropertyType.custom.equals(devProp.getType())) {
                    customDeviceProperties.add(new CustomDeviceProperty(devProp.getPropertyKey(), devProp.getValue()));
                } else {
                    // The server path uses the DeviceProperty overload of denormalizeMacAdress,
                    // and getDevicePropertyValueToShow normalizes the result once more.
                    addPropertyToEntryList(serverDeviceProperties, devProp.getPropertyKey(), getDevicePropertyValueToShow(devProp.getPropertyKey(), DeviceUtils.denormalizeMacAdress(devProp)));
                }
            }
        }

        // Filters from the old lists would point at entries that no longer exist, so they are
        // dropped and the tables show everything again.
        filteredCustomDeviceProperties = null;
        filteredServerDevicePropertyEntries = null;
        filteredClientDevicePropertyEntries = null;

        // Sorted by CustomDeviceProperty's natural ordering; onApplyCustomProperty sorts again
        // after each add to keep that order.
        Collections.sort(customDeviceProperties);
    }

    /**
     * Helper for refreshDeviceProperties().
     * Adds an Entry<String,String> whose setValue has no effect to the given list.
     */
    void addPropertyToEntryList(List<Map.Entry<String, String>> listToAdd, final String key, final String value) {
        // The anonymous entry does not override equals or hashCode, so two entries for the same
        // key and value are different objects to any list lookup.
        listToAdd.add(new Map.Entry<String, String>() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String setValue(String value) {
                return value;
            }
        });
    }

    /**
     * The subclass builds an unsaved device for its platform. initializeDeviceInformation then
     * skips refreshDeviceInformation because the device has no id yet.
     */
    protected void createNewDevice() {
        LOGGER.debug("createNewDevice()");
        device = createNewDevicePlatformSpecific();
        initializeDeviceInformation();
    }

    /**
     * Reloads the device so the edit snapshot is taken from current data. A load failure leaves
     * loadDevice's message and goes to the list; success returns "" and re-renders in edit mode.
     */
    public String onEditDevice() {
        if (!loadDevice(device.getDeviceId())) {
            return "/content/devices/listDevices.xhtml";
        }

        if (!initializeEditMode()) {
            facesContextService.displayErrorOccuredMessage();
            return "/content/devices/listDevices.xhtml";
        } else {
            editMode = true;
            return "";
        }
    }

    protected boolean loadDevice(Long deviceIdParam) {
        LOGGER.debug("loadDevice()");
        // Concatenation turns a null id into "null"; the string is only used in log messages.
        String paramDeviceId = deviceIdParam + "";
        try {
            // The attribute list names the associations the page reads: properties, assigned
            // objects, violations, installed apps, certificates and profiles, transitions and scan
            // result.
            device = deviceService.get(deviceIdParam, true, true, true, Device_.deviceProperties, Device_.assignedObjects, Device_.complianceViolations, Device_.installedApps, Device_.installedCertificates, Device_.installedProfiles, Device_.transitions, Device_.scanResult);
            // The field already holds the fetched device when this check fails, and false is
            // returned without recomputing the flags.
            if (!checkViewOsMatch()) {
                // the loaded device does not match the platform of this view
                return false;
            }
            // Recomputed on every successful load, so handlers that reload before acting also
            // refresh the flags the page shows.
            initializeDeviceInformation();
            return true;
        } catch (ObjectNotFoundException e1) {
            LOGGER.warn(String.format("%s: %s", "could not find device with id " + paramDeviceId, e1.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e1);
            facesContextService.displayCouldNotFindMessage();
        } catch (Exception e2) {
            LOGGER.error("could not find device with id " + paramDeviceId + " - database error", e2);
            facesContextService.displayErrorOccuredMessage();
        }
        return false;
    }

    public String onSaveDevice() {
        LOGGER.debug("onSaveDevice()");
        // Field errors are attached to components; returning "" keeps the form open with those
        // messages.
        if (!validateInput()) {
            return "";
        }

        // Permission is checked again when saving: a new device needs the platform create right,
        // an existing one the update right.
        if (isNewDevice() && !isUserAllowedToCreatePlatform()) {
            LOGGER.warn("reject create new device request because user does not have permission to create a new device with the specific platform");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        if (!isNewDevice() && !deviceSecurityContext.hasUpdateRight()) {
            LOGGER.warn("reject update device request because user does not have permission to update a device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        // For an existing device, each field the user may not change is reset from deviceOriginal.
        // Without the description right, for example, a posted description reverts to the snapshot
        // value.
        if (!isNewDevice()) {
            if (!checkDeviceNameEditable()) {
                device.setName(deviceOriginal.getName());
            }
            if (!deviceSecurityContext.hasUpdateDescriptionRight()) {
                device.setDescription(deviceOriginal.getDescription());
            }
            if (!deviceSecurityContext.hasUpdatePhoneNumberRight()) {
                device.setPhonenumber(deviceOriginal.getPhonenumber());
            }
            if (!deviceSecurityContext.hasUpdateEmailAddressRight()) {
                device.setEmail(deviceOriginal.getEmail());
            }
            // The selected group id is reset as well, because the group loaded below from
            // tmpSelectedDeviceGroupId is applied to the device.
            if (!deviceSecurityContext.hasUpdateDeviceGroupRight()) {
                device.setDeviceGroup(deviceOriginal.getDeviceGroup());
                tmpSelectedDeviceGroupId = deviceOriginal.getDeviceGroup().getDeviceGroupId();
            }
            if (!deviceSecurityContext.hasUpdateDeviceOwnerRight()) {
                device.setDeviceOwner(deviceOriginal.getDeviceOwner());
            }
        }

        // remove removed custom properties
        for (final Map.Entry<String, DeviceProperty> propertyEntry : new ArrayList<>(device.getDeviceProperties().entrySet())) {
            if (DevicePropertyType.custom.equals(propertyEntry.getValue().getType())
                    && !customDeviceProperties.contains(new CustomDeviceProperty(propertyEntry.getKey(), propertyEntry.getValue().getValue()))) {
                device.removeProperty(propertyEntry.getKey());
            }
        }

        // add or update new/changed properties
        for (final CustomDeviceProperty property : customDeviceProperties) {
            device.setProperty(property.getKey(), property.getValue(), DevicePropertyType.custom);
        }

        try {
            // The group is always loaded by the dropdown id and replaces whatever group was set
            // above; without the group right that id was reset to the original just before.
            DeviceGroup selectedDeviceGroup = deviceGroupService.get(tmpSelectedDeviceGroupId, true);
            device.setDeviceGroup(selectedDeviceGroup);
        } catch (Exception e) {
            LOGGER.error("could not load device group with id " + tmpSelectedDeviceGroupId, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        // Set containerActive flag from the enrolled device containers.
        device.setContainerActive(DeviceUtils.isAnyDeviceContainerEnrolled(device));

        // Three cases. Without the phone right on an existing device, the restored original is
        // kept. A blank input falls back to the non-blank phone_number property. Otherwise the
        // input is stored as typed.
        if (!isNewDevice() && !deviceSecurityContext.hasUpdatePhoneNumberRight()) {
            // the original phone number set above is kept
        } else if (StringUtils.isBlank(phoneNumberToShow) &&
                StringUtils.isNotBlank(device.getPropertyValue("phone_number"))) {
            // fall back to the phone number reported as device property
            device.setPhonenumber(device.getPropertyValue("phone_number"));
        } else {
            device.setPhonenumber(phoneNumberToShow);
        }

        try {
            // save returns the persisted device, which replaces the field; a new device gets its
            // id here, and the redirect below needs that id.
            device = deviceService.save(device);
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (ObjectNotFoundException e) {
            LOGGER.warn(String.format("%s: %s", "could not save device with id " + device.getDeviceId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayCouldNotFindMessage();
            return "/content/devices/listDevices.xhtml";
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.warn(String.format("%s: %s", "could not save " + device + ", no more devices allowed", e.getMessage()));
            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_WARN);
            return "";
        } catch (ConcurrentModificationException e) {
            LOGGER.warn(String.format("%s: %s", "could not save device with id " + device.getDeviceId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
            loadDevice(device.getDeviceId());
            return "";
        } catch (Exception e) {
            LOGGER.error("could not save " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        }

        // Success redirects to the device page without the edit parameter, so the page opens
        // read-only and rebuilt from the saved data.
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Dropping the device and restoring escaping discards unsaved edits and any dialog that turned
     * escaping off, before the target page is chosen.
     */
    public String onCancel() {
        LOGGER.debug("onCancel()");
        device = null;
        dialogNote = null;
        escapeHtml = true;
        return determinePageAfterCancel();
    }

    /**
     * Goes through a redirect with edit=true, so init runs again and builds the edit state,
     * including the snapshot and the group list.
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("onSwitchToEditMode()");
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        rub.addParameter("edit", "true");
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Target after an action queues a task, so the user lands on the task tab where the new task
     * appears.
     */
    protected String requestTasksUrl() {
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("tab", "task");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /*-*****************************************
     * SECTION: ALLOWED ACTIONS               *
     */
    public boolean checkSyncDeviceNow() {
        return deviceSecurityContext.hasSyncRight()
                && DeviceUtils.isSyncAvailable(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Offered when a new location can be requested or a stored one can be shown; either one is
     * enough.
     */
    public boolean checkLocateDevice() {
        return locateForAdminAllowed && (requestDeviceLocationAvailable || deviceLocationAvailable)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Needs both the admin visibility right cached in initializeView and the customer-level grant.
     */
    public boolean checkInstalledAppsVisibilityTab() {
        return installedAppsVisibilityAdminAllowed && CustomerUtils.isAppVisibilityGranted(customer);
    }

    /**
     * sendTextMessageAvailable already combines the right and the transition check from init; only
     * the migration rule is added here.
     */
    public boolean checkSendTextMessageToDevice() {
        return sendTextMessageAvailable
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean hasSswFeature() {
        return false;
    }

    /**
     * The enrolled flags are read from the raw ssw_app.enrolled and sse_app.enrolled properties,
     * so either app being enrolled is enough.
     */
    public boolean checkResetSswPassword() {
        return deviceSecurityContext.hasResetSswPasswordRight()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI())
                && (BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.enrolled"))
                    || BooleanParser.isValueTrue(device.getPropertyValue("sse_app.enrolled")));
    }

    /**
     * The device must be enrolled with SMC in some way, container-only or SmSec-only.
     */
    public boolean checkTransferTaskbundle() {
        return deviceSecurityContext.hasTransferTaskBundleRight()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI())
                && (DeviceUtils.isSmcEnrolledSomehow(device) || DeviceUtils.isDalvavioContainerOnlyEnrolled(device) || DeviceUtils.isSmSecOnlyEnrolled(device));
    }

    /**
     * Decided by the right plus the decommission transition check alone; this check has no
     * migration clause.
     */
    public boolean checkDecommissionDevice() {
        return deviceSecurityContext.hasDecommissionRight()
                && transitionUtilsService.determineDecommissionDeviceTransitionErrorCode(device, TransitionCreator.admin) == TransitionErrorCodes.NO_ERROR;
    }

    /**
     * Like decommission, delete depends only on the right and the delete transition check.
     */
    public boolean checkDeleteDevice() {
        return deviceSecurityContext.hasDeleteRight()
                && transitionUtilsService.determineDeleteDeviceTransitionErrorCode(device, TransitionCreator.admin) == TransitionErrorCodes.NO_ERROR;
    }

    /**
     * Returns true if the reset app password action is allowed (for smc apps only).
     */
    public boolean checkResetAppProtectionPassword() {
        // SMC must be enrolled in some form, and the reset right and the migration rule apply as
        // well.
        return DeviceUtils.isSmcEnrolledSomehow(device)
                && deviceSecurityContext.hasResetAppProtectionPasswordRight()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Regular wipe and the AFW wipe share the wipe right but use separate transition checks.
     */
    public boolean checkWipeDevice() {
        return deviceSecurityContext.hasWipeRight()
                && transitionUtilsService.determineWipeTransitionErrorCode(device, customer, TransitionCreator.admin) == TransitionErrorCodes.NO_ERROR;
    }

    public boolean checkWipeAfwDevice() {
        return deviceSecurityContext.hasWipeRight()
                && (transitionUtilsService.determineWipeAfwTransitionErrorCode(device, customer, TransitionCreator.admin) == TransitionErrorCodes.NO_ERROR);
    }

    /**
     * Needs the scream right, device support and the migration rule.
     */
    public boolean checkScream() {
        return deviceSecurityContext.hasScreamRight()
                && DeviceUtils.isDeviceScreamAvailable(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Returns true if decommission dalvavio container is allowed.
     * The device must be sse or ssw enrolled or have any config profile assigned relevant for sse/ssw.
     * Never allowed for devices managed as dalvavio container only.
     *
     * @return true if allowed.
     */
    public boolean checkDecommissionDalvavioContainer() {
        // Devices managed only by the container are ruled out first. After that, an enrolled SSE
        // or SSW app, or an assignment that carries container configuration, allows
        // decommissioning.
        if (ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType())) {
            return false;
        }

        boolean checkResult = false;

        if (DeviceUtils.isSseAppEnrolled(device)) {
            checkResult = true;
        } else if (DeviceUtils.isSswAppEnrolled(device)) {
            checkResult = true;
        } else {
            // Two kinds of assignment count: one without an assigned object whose active map has
            // an SSE or SSW config profile entry, or one whose assigned object holds SSE- or
            // SSW-relevant configuration. The first match ends the loop.
            for (AssignedObject ao : this.device.getAssignedObjects()) {
                // check the actively assigned sse/ssw config profiles
                if (ao.getAssigned() == null
                        && ao.getActiveAssignedObjects() != null
                        && (ao.getActiveAssignedObjects().get("sse config profile") != null
                            || ao.getActiveAssignedObjects().get("ssw config profile") != null)) {
                    checkResult = true;
                    break;
                }
                if (ao.getAssigned() != null &&
                        (ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSse(ao.getAssigned())
                        || ManagedObjectUtils.containsDalvavioContainerConfigRelevantToSsw(ao.getAssigned()))
                ) {
                    checkResult = true;
                    break;
                }
            }
        }
        return checkResult;
    }

    /**
     * easAvailable and nacAvailable are cached in init; the rights come from the security context
     * at call time.
     */
    public boolean checkModifyEasState() {
        return deviceSecurityContext.hasModifyEasPermissionRight()
                && easAvailable
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    public boolean checkModifyNacState() {
        return deviceSecurityContext.hasUpdateNacStateRight()
                && nacAvailable
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Delegates to checkContainerAccessControl, which also applies the migration rule.
     */
    public boolean checkModifyContainerAccessState() {
        return checkContainerAccessControl();
    }

    /**
     * Needs the log level right, device support for client log levels and the migration rule.
     */
    public boolean checkModifyClientLogLevel() {
        boolean hasUpdateClientLogLevelRight = deviceSecurityContext.hasUpdateClientLogLevelRight();
        boolean clientLogLevelSupported = DeviceUtils.isClientLogLevelSupported(device);
        return hasUpdateClientLogLevelRight
                && clientLogLevelSupported
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * A new device (null id) or one already not managed cannot be set to unmanaged.
     */
    public boolean checkSetDeviceToUnmanaged() {
        return deviceSecurityContext.hasResetLoginDataRight()
                && device.getDeviceId() != null
                && device.getManagedState() != ManagedState.notManaged
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * sspToFinishedAvailable is cleared after a successful change, so the action disappears for
     * the rest of the view.
     */
    public boolean checkSspStateToFinish() {
        return deviceSecurityContext.hasUpdateRight()
                && sspToFinishedAvailable
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Lock depends on the right plus the lock transition check; removing the lock code needs the
     * unlock support flag instead.
     */
    public boolean checkLockDevice() {
        return deviceSecurityContext.hasLockRight()
                && transitionUtilsService.determineLockTransitionErrorCode(device, customer, TransitionCreator.admin) == TransitionErrorCodes.NO_ERROR;
    }

    public boolean checkRemoveLockCode() {
        return deviceSecurityContext.hasLockRight()
                && DeviceUtils.isUnlockAvailable(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Both overloads return false in this class, so onDeleteInstalledProfileConfirmed rejects the
     * request unless a subclass overrides the InstalledProfile overload.
     */
    public boolean checkDeleteInstalledProfile(AssignedProfileContainer installedProfile) {
        return false;
    }

    public boolean checkDeleteInstalledProfile(InstalledProfile installedProfile) {
        return false;
    }

    /* Checks if the ui field holding the device name should be editable. Only then something will be saved.
     */
    public boolean checkDeviceNameEditable() {
        // onSaveDevice restores the original name when this is false, so the name can only change
        // in edit mode with the name right.
        return (editMode && deviceSecurityContext.hasUpdateNameRight());
    }

    /**
     * Allowed for managed iOS devices whose primary app is neither the dalvavio container nor SmSec
     * and that are not user-enrolled, and for managed Windows Phone devices.
     */
    public boolean checkReconfigureSmcApp() {
        return deviceSecurityContext.hasReconfigureSmcAppRight()
                && isDeviceManaged()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI())
                && ((OsPlatform.ios.equals(device.getOs().getPlatform())
                        && !DeviceUtils.isDalvavioContainerPrimaryApp(device)
                        && !DeviceUtils.isSmSecPrimaryApp(device)
                        && !DeviceUtils.isIosUserEnrolled(device))
                    || OsPlatform.windowsphone.equals(device.getOs().getPlatform()));
    }

    /**
     * Only offered for devices that are not managed yet and when the dalvavio container is available
     * to the user.
     */
    public boolean checkEnrollContainerOnly() {
        return deviceSecurityContext.hasEnrollRight()
                && !isDeviceManaged()
                && userBean.isDalvavioContainerAvailable()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Returns true if the central UI is used.
     */
    public boolean checkCoreSmcInCloud() {
        return systemProperties.isCentralUI();
    }

    /**
     * A null state also counts as disallowed, because "0".equals(null) is false.
     */
    public boolean checkNacDisallowed(String nacState) {
        // any state other than "0" counts as disallowed
        return !"0".equals(nacState);
    }

    protected boolean validateInput() {

        LOGGER.debug("validateInput()");

        // Every check runs even after one fails, so all invalid fields show their messages at
        // once.
        boolean result = true;

        // check input

        if (StringUtils.isEmpty(this.device.getName())) {
            facesContextService.addErrorToComponent("showDeviceForm:deviceNameInput", "javax.faces.component.UIInput.REQUIRED");
            result = false;
        }

        // With no user linked, the email input is editable (see isEmailEditable), so the error
        // goes on the field. A linked user leaves no editable field, so a global message is used.
        if (StringUtils.isEmpty(this.device.getEmail())) {
            if (this.device.getUser() == null) {
                facesContextService.addErrorToComponent("showDeviceForm:deviceEmailAddress", "javax.faces.component.UIInput.REQUIRED");
            } else {
                Utilities.addGlobalMessageToContext("javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            }
            result = false;
        }

        // Format is checked only for a non-null email; an empty one has already been reported by
        // the check above.
        if (this.device.getEmail() != null && !SmcEmail.EmailValidator.validateSilent(this.device.getEmail())) {
            facesContextService.addErrorToComponent("showDeviceForm:deviceEmailAddress", "email_invalid");
            result = false;
        }

        // String.matches needs the whole input to match: an optional '+' then at least one digit,
        // or the empty string. "+4930123" and "" pass, "030 123" fails on the space, and null is
        // not checked.
        if (this.phoneNumberToShow != null && !phoneNumberToShow.matches("\\+?\\d{1,}|.{0}")) {
            facesContextService.addErrorToComponent("showDeviceForm:devicePhonenumber", "general_validation_phoneNumber_notValid");
            result = false;
        }

        return result;
    }

    /**
     * Never allowed when SmSec is the primary app or the only enrollment. An enrolled SmSec app
     * allows it directly; otherwise an assignment that carries SmSec configuration must exist.
     */
    public boolean checkDecommissionSMSec() {

        boolean showButtonFunctionalAllowed = false;

        if (!DeviceUtils.isSmSecPrimaryApp(device) && !DeviceUtils.isSmSecOnlyEnrolled(device)) {

            if (!DeviceUtils.isSmSecAppEnrolled(device)) {

                // iterate over assigned objects until we find one that carries an smsec configuration
                for (AssignedObject assignedObject : device.getAssignedObjects()) {

                    // The same two kinds of assignment as for the container: an active smsec
                    // config profile entry without an assigned object, or an assigned object
                    // holding an SmSec-specific payload.
                    if (assignedObject.getAssigned() == null && assignedObject.getActiveAssignedObjects() != null && assignedObject.getActiveAssignedObjects().get("smsec config profile") != null) {

                        // an active assigned smsec config profile without an assigned object
                        showButtonFunctionalAllowed = true;

                    } else if (assignedObject.getAssigned() != null && ManagedObjectUtils.containsSmsecSpecificPayload(assignedObject.getAssigned())) {

                        // the assigned object contains an smsec specific payload
                        showButtonFunctionalAllowed = true;
                    }

                    if (showButtonFunctionalAllowed) {
                        // one match is enough, we don't have to check all assigned objects
                        break;
                    }

                }

            } else {
                // if we have the smsec app on the device, it can be decommissioned
                showButtonFunctionalAllowed = true;
            }
        }

        // The functional result is only used together with the SmSec decommission right; both must
        // hold.
        return deviceSecurityContext.hasDecommissionSmsecRight() && showButtonFunctionalAllowed;
    }

    /**
     * Opens the shared confirm dialog; onDecommissionSMSecConfirmed re-checks everything before
     * acting.
     */
    public void onDecommissionSMSec() {

        LOGGER.debug("onDecommissionSMSec()");

        this.showConfirmDialog = true;
        this.dialogHeader = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceSMSec");
        this.dialogConfirmMethod = "onDecommissionSMSecConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceSMSec_confirm");
    }

    public String onDecommissionSMSecConfirmed() {

        LOGGER.debug("onDecommissionSMSecConfirmed()");

        // The same check the page used, run again because the dialog confirmation is a separate
        // request.
        if (!checkDecommissionSMSec()) {
            LOGGER.warn("user does not have permission to decommission smsec");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Without an enrolled SmSec app there is nothing on the device to reach, so the data is
        // cleared and saved at once instead of queuing a task.
        if (!DeviceUtils.isSmSecAppEnrolled(device)) {

            // if there is no smsec app enrolled, we do not start a task but directly clean out the smsec device data

            try {
                // remove smsec data from the device
                DeviceUtils.resetSMSecDeviceData(device, null, transitionPerformanceEvents);
                // Saving is what makes the immediate decommission take effect; the returned
                // instance replaces the field.
                device = deviceService.save(device);

                // display an info message that smsec is now immediately decommissioned
                facesContextService.addGlobalMessageToContext("inv_devices_smsec_decommissionedImmediately", FacesMessage.SEVERITY_INFO);
            } catch (ConcurrentModificationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                loadDevice(device.getDeviceId());
                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (NoMoreDevicesAllowedException e) {
                LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (Exception ex) {
                LOGGER.error("could not save " + device, ex);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                // The finally block closes the dialog on every path, including the early returns
                // in the catch blocks.
                onCloseDialog();
            }

        } else {

            try {
                // With the app enrolled, a decommission task is queued instead, and the dialog
                // closes whether or not this succeeds.
                deviceService.decommissionSMSecNow(device.getDeviceId());
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not create decomission SMSec transisition for " + device, e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }

        }
        // Both successful paths go to the task tab, including the immediate path that queued no
        // task.
        return requestTasksUrl();
    }

    /**
     * Counts the device's transitions in any open state that do not belong to a task bundle; the
     * page shows this as the open task count.
     */
    public void refreshDeviceInformation() {

        this.countOfOpenTasks = transitionService.countTransitionsByDeviceAndStatusWhichAreNotPartOfATaskbundle(device, TransitionState.OPEN_TRANSITION_STATES);

    }

    public String onLocateDeviceConfirmed() {

        LOGGER.debug("onLocateDeviceConfirmed()");

        // Re-checks the locate permission before using the reason typed in the dialog.
        if (!checkLocateDevice()) {
            LOGGER.warn("user does not have permission to locate a device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // The dialog closes before the reason is checked, so a blank reason closes it and shows
        // the required error on the reason field.
        onCloseLocateDeviceDialog();

        try {

            // A non-blank reason is required; it is passed with the locate request.
            if (StringUtils.isNotBlank(deviceLocateReason)) {

                deviceService.locateDeviceNow(device.getDeviceId(), deviceLocateReason);
                facesContextService.displayGeneralTaskCreatedMessage();
            } else {
                Utilities.addErrorToComponent("showDeviceForm:deviceLocateReason",
                        "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
                return "";
            }

        } catch (PersistenceOperationException e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not create locate transisition for " + device, e);
            return "";
        }

        return requestTasksUrl();
    }

    /**
     * Reloads the device so the dialog shows the latest stored location. It also clears the
     * previous reason and any leftover required error before opening.
     */
    public void onLocateDevice() {

        LOGGER.debug("onLocateDevice()");

        if (!checkLocateDevice()) {
            LOGGER.warn("user does not have permission to show device location.");
            deviceSecurityContext.rejectRequest();
            return;
        }

        // reload device to get its latest location
        loadDevice(device.getDeviceId());

        // Read from the reloaded device; the date is later shifted for display by
        // getLocationDateAtTimezoneForDisplay.
        locationDate = DeviceLocationTools.getLocationDate(device);
        locationLocationAccuracy = DeviceLocationTools.getLocationAccuracy(device);
        deviceLocateReason = "";

        facesContextService.removeErrorFromComponent("showDeviceForm:deviceLocateReason");
        showLocateDeviceDialog = true;
    }

    /**
     * Sends the browser straight to a map URL built from the stored location. It returns nothing,
     * so a missing URL or a failed redirect only adds an error message.
     */
    public void onShowDeviceLocation() {

        LOGGER.debug("onShowDeviceLocation()");

        if (!checkLocateDevice()) {
            LOGGER.warn("user does not have permission to show device location.");
            deviceSecurityContext.rejectRequest();
            return;
        }

        onCloseLocateDeviceDialog();

        String locationUrlToGMaps = DeviceLocationTools.getUrlForLocation(device);

        if (locationUrlToGMaps != null) {
            try {
                // ExternalContext.redirect sends the redirect response directly; no navigation
                // outcome is needed afterwards.
                facesContextService.getFacesContext().getExternalContext().redirect(locationUrlToGMaps);
            } catch (IOException e) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error("redirect to google-maps failed for " + device + " with URL " + locationUrlToGMaps, e);
            }
        } else {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("redirect to google-maps failed for " + device + ", because URL could not be generated");
        }
    }

    /**
     * Carries the current request parameters into SessionParams, so the group page can read them
     * after the redirect. The edit mode comes from those parameters and createNew is forced to
     * "0".
     */
    public String onShowDeviceGroup() {

        LOGGER.debug("onShowDeviceGroup()");

        if (!deviceSecurityContext.hasShowDeviceGroupRight()) {
            LOGGER.warn("user does not have permission to show device group.");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Copies every parameter of the current request; the two entries added below overwrite any
        // same-named ones.
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // get the edit mode from the url-params
        params.addRequestParameter("smc_param_editMode", params.getAsStringParam("smc_param_editMode"));
        params.addRequestParameter("smc_param_createNew", "0");


        return "/content/devicegroups/showDeviceGroup.xhtml?faces-redirect=true";
    }

    /**
     * Unlike the group and compliance pages, this has no permission check; the policy page always
     * opens in view mode.
     */
    public String onShowAssignedPolicy() {

        LOGGER.debug("onShowAssignedPolicy()");


        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // force view mode
        params.addRequestParameter("smc_param_editMode", "0");
        params.addRequestParameter("smc_param_createNew", "0");

        // The subclass picks the policy page for its platform.
        return getPageByPolicyType();
    }

    public abstract String getPageByPolicyType();

    /**
     * Passes the compliance set to the next page through sessionInfo rather than the URL, and
     * opens the tab for the device's platform.
     */
    public String onShowComplianceCriteriaSet() {

        LOGGER.debug("onShowComplianceCriteriaSet()");

        if (!deviceSecurityContext.hasComplianceCriteriaShowRight()) {
            LOGGER.warn("user does not have permission to show compliance criteria set.");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // get the edit mode from the url-params
        params.addRequestParameter("smc_param_editMode", params.getAsStringParam("smc_param_editMode"));
        params.addRequestParameter("smc_param_createNew", "0");

        // Employee-owned devices use the group's employee set; every other owner value, null
        // included, uses the corporate set.
        if (DeviceOwner.employee.equals(device.getDeviceOwner())) {
            sessionInfo.setComplianceCriteriaSetId(device.getDeviceGroup().getEmployeeComplianceCriteriaSet().getComplianceCriteriaSetId());
        }
        else {
            sessionInfo.setComplianceCriteriaSetId(device.getDeviceGroup().getCorporateComplianceCriteriaSet().getComplianceCriteriaSetId());
        }

        RequestUrlBuilder rub = new RequestUrlBuilder("/content/compliance/showComplianceCriteriaSetContainer.xhtml");
        // A platform without a case here adds no tab parameter, so the page opens on its default
        // tab.
        switch (device.getOs().getPlatform())
        {
            case android:
                rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_ANDROID.getUrlParam());
                break;
            case ios:
                rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_IOS.getUrlParam());
                break;
            case macos:
                rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_MACOS.getUrlParam());
                break;
            case windowsdesktop:
                rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_WINDOWSDESKTOP.getUrlParam());
                break;
            case windowsphone:
                rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_WINDOWSPHONE.getUrlParam());
                break;
            case chrome:
                rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_CHROME.getUrlParam());
                break;
        }
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Called first by both location handlers, so the dialog is closed whatever happens next.
     */
    public void onCloseLocateDeviceDialog() {
        LOGGER.debug("onCloseLocateDeviceDialog");
        this.showLocateDeviceDialog = false;
    }

    public String onTransferTaskBundleConfirmed() {

        LOGGER.debug("onTransferTaskBundleConfirmed()");

        // The right and the enrollment state are checked again, since the selection arrives in a
        // separate request.
        if (!checkTransferTaskbundle()) {
            LOGGER.warn("user does not have permission to transfer a task bundle");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            // The selected value is a managed object id as a string (see
            // createSelectItemFromManagedObject). A null or non-numeric value throws, lands in the
            // generic catch and shows an error.
            Long selectedId = Long.valueOf(dialogSelectedItem);

            deviceService.transferTaskBundleForSingleDevice(device.getDeviceId(), selectedId);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (Exception e) {
            LOGGER.error("could not transfer taskbundle with id " + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            // The dialog is closed on success and on failure.
            onCloseDialog();
        }

        return requestTasksUrl();
    }

    /**
     * Lists the task bundles for the device's platform. An empty list only shows a warning and no
     * dialog; otherwise the first bundle is preselected and the select dialog opens.
     */
    public void onTransferTaskBundle() {

        LOGGER.debug("onTransferTaskBundle()");

        try {
            List<TaskBundle> tmpBundles = taskBundleService.list(device.getOs().getPlatform());
            dialogSelectableItems = new ArrayList<>(tmpBundles.size());
            for (ManagedObject mo : tmpBundles) {
                dialogSelectableItems.add(createSelectItemFromManagedObject(mo));
            }

            if (dialogSelectableItems.isEmpty()) {

                facesContextService.addGlobalMessageToContext("general_no_taskbundle_found", FacesMessage.SEVERITY_WARN);

            } else {

                // select first taskbundle
                dialogSelectedItem = String.valueOf(dialogSelectableItems.get(0).getValue());
                dialogShowSearch = false;
                showSelectObjectDialog = true;
                dialogHeader = facesContextService.getLocalizedMessage("inv_devices_transferTaskbundle");
                dialogCloseMethod = "onCloseDialog";
                dialogMessage = facesContextService.getLocalizedMessage("inv_devices_transferTaskbundle_confirm");
                dialogConfirmMethod = "onTransferTaskBundleConfirmed";
                selectOneLabel = Utilities.getLocalizedMessage("inv_devices_select_taskbundle");
            }
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not load task bundles", e);
        }
    }

    /**
     * Clears any text from a previous attempt each time the dialog opens.
     */
    public void onSendTextMessageToDevice() {
        LOGGER.debug("onSendTextMessageToDevice()");

        showTextMessageDialog = true;
        textMessage = "";
    }

    public void onTextMessageDialogCanceled() {
        LOGGER.debug("onTextMessageDialogCanceled()");
        showTextMessageDialog = false;
        textMessage = "";
    }

    /**
     * The text message dialog does not use the shared confirm dialog; its own flag and text field
     * are reset here on success.
     */
    public String onTextMessageDialogConfirmed() {

        LOGGER.debug("onTextMessageDialogConfirmed()");

        if (!checkSendTextMessageToDevice()) {
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // An empty message gets the minimum-length error with minimum "1"; the upper limit comes
        // from the @Size constraint on the field.
        if (StringUtils.isEmpty(textMessage)) {
            facesContextService.addErrorToComponent("showDeviceForm:textMessageTextarea", "javax.faces.validator.LengthValidator.MINIMUM", new String[]{"1"});
            return "";
        }

        // The dialog only closes after validation passes, so an empty message keeps it open with
        // the error shown.
        showTextMessageDialog = false;

        try {
            deviceService.sendTextMessageToDevice(device.getDeviceId(), textMessage);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not sync device with id: " + device.getDeviceId(), e);
            return "";
        }

        return requestTasksUrl();
    }

    /**
     * Runs without a dialog: re-checks the permission, queues a sync task and goes to the task
     * tab.
     */
    public String onSyncDeviceNow() {

        LOGGER.debug("onSyncDeviceNow()");

        if (!checkSyncDeviceNow()) {
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            deviceService.syncDeviceNow(device.getDeviceId());
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not sync device with id: " + device.getDeviceId(), e);
            return "";
        }

        return requestTasksUrl();
    }

    /**
     * The container-only and Chrome flags are set separately through their setters, not here.
     */
    public void onEnrollDeviceNow() {

        LOGGER.debug("onEnrollDeviceNow()");

        this.showConfirmDialog = true;
        this.dialogHeader = facesContextService.getLocalizedMessage("inv_devices_enroll");
        this.dialogMessage = facesContextService.getLocalizedMessage("inv_devices_enroll_confirm");
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogConfirmMethod = "onEnrollDeviceNowConfirmed";
    }

    public String onEnrollDeviceNowConfirmed() {
        LOGGER.debug("onEnrollDeviceNowConfirmed()");
        
        // Rejects users without the enroll right and devices that are already managed.
        if (!deviceSecurityContext.hasEnrollRight() || isDeviceManaged()) {
            LOGGER.warn("user does not have permission to enroll device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        
        // Created before the try block so every outcome below still redirects to the device page;
        // only success adds the task tab.
        final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        try {
            // Reloads to start from current data; the result is not checked before the device is
            // changed and saved.
            loadDevice(this.device.getDeviceId());
            // This server property is written and saved before any profile is assigned or
            // enrollment requested.
            this.device.setProperty("RCS_MCC", "EMAIL_HREF", DevicePropertyType.server);
            this.device = this.deviceService.save(this.device);
            boolean dalvavioContainerOnly = false;
            // Container-only enrollment assigns the selected profile as container configuration
            // for Android or iOS. It then switches the call below to the container-only
            // enrollment.
            if (this.showEnrollmentComOnly) {
                Long id = Long.valueOf(this.dialogSelectedItem);
                List<Long> ids = new ArrayList<Long>();
                ids.add(this.device.getDeviceId());
                if (this.device.getOs().isAndroidPlatform()) {
                    this.deviceService.assignAndroidProfileForDevices(ids, id, AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION, false);
                }
                if (this.device.getOs().isIosPlatform()) {
                    this.deviceService.assignIosProfileForDevices(ids, id, IosProfileType.dalvavioContainerConfiguration, false);
                }
                dalvavioContainerOnly = true;
            }
            // For Chrome, the selected id is assigned as a Chrome policy, and the device then goes
            // through the normal enrollment call.
            if (this.showEnrollmentChrome) {
                Long id = Long.valueOf(this.dialogSelectedItem);
                List<Long> ids = new ArrayList<Long>();
                ids.add(this.device.getDeviceId());
                this.deviceService.assignChromePolicyForDevices(ids, id, false);
            }
            if (dalvavioContainerOnly) {
                this.deviceService.enrollDalvavioContainer(this.device.getDeviceId());
            } else {
                this.deviceService.enrollDeviceNow(this.device.getDeviceId());
            }
            this.facesContextService.displayGeneralTaskCreatedMessage();
            // Only success sends the user to the task tab; error paths return to the plain device
            // page.
            rub.addParameter("tab", "task");
        } catch (PersistenceOperationException | OperationFailedException e) {
            this.facesContextService.displayErrorOccuredMessage();
            LOGGER.error(String.format("%s: %s", "could not enroll " + this.device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            this.facesContextService.displayErrorOccuredMessage();
            LOGGER.error(String.format("%s: %s", "could not update device in cloud " + this.device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.error(String.format("%s: %s", "could not enroll " + this.device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            this.facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached_enroll",
                    FacesMessage.SEVERITY_WARN);
        } finally {
            // Closing the dialog also clears the container-only and Chrome flags for the next
            // enrollment.
            onCloseDialog();
        }
        rub.addParameter("id", String.valueOf(this.device.getDeviceId()));
        if (this.redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Offered only for managed devices where SMC is not yet activated, not the primary app and not
     * already triggered. The device must not be autoconfigured SmSec or container-only, the
     * customer must have SMC, and the migration rule applies.
     */
    public boolean checkActivateSmcAppNow() {
        return deviceSecurityContext.hasEnrollRight() && isDeviceManaged() && !isSmcActivated() && !isSmcPrimaryApp()
                && !isSmcActivationTriggered() && !isAutoconfiguredSmSecDevice()
                && CustomerUtils.isSmcAvailable(customer) && !DeviceUtils.isDalvavioContainerOnlyEnrolled(device)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Opens the shared confirm dialog; onActivateSmcAppNowConfirmed checks again before acting.
     */
    public void onActivateSmcAppNow() {
        LOGGER.debug("onActivateSmcAppNow()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_activateSmcApp");
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_activateSmcApp_confirm");
        dialogCloseMethod = "onCloseDialog";
        dialogConfirmMethod = "onActivateSmcAppNowConfirmed";
    }

    public String onActivateSmcAppNowConfirmed() {
        LOGGER.debug("onActivateSmcAppNowConfirmed()");
        
        // The full check runs again, so a second confirm after activation has been triggered can
        // be rejected.
        if (!checkActivateSmcAppNow()) {
            LOGGER.warn("user does not have permission to activate smc for devices");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        
        final RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        try {
            // The server property is saved before the trigger call; if the trigger then fails, the
            // saved property remains.
            device.setProperty("smc_app.activationTriggered", String.valueOf(true), DevicePropertyType.server);
            device = deviceService.save(device);
            facesContextService.addGlobalMessageToContext("inv_devices_activateSmcApp_success", FacesMessage.SEVERITY_INFO);
            this.deviceService.triggerSmSecNowSilently(device);
        } catch (PersistenceOperationException | OperationFailedException | NoMoreDevicesAllowedException e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error(String.format("%s: %s", "could not activate smc app for " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error(String.format("%s: %s", "could not update device in cloud " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        } finally {
            onCloseDialog();
        }
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (this.redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    /**
     * Closes the property dialog and drops the key and value typed so far.
     */
    public void onCancelEditCustomProperty() {
        LOGGER.debug("onCancelEditCustomProperty()");
        showEditPropertyDialog = false;
        tmpDevicePropertyKey = null;
        tmpDevicePropertyValue = null;
    }

    /**
     * Add mode with empty fields; onApplyCustomProperty then treats an equal existing entry as a
     * duplicate.
     */
    public void onNewCustomProperty() {
        LOGGER.debug("onNewCustomProperty()");
        showEditPropertyDialog = true;
        addNewDeviceProperty = true;
        tmpDevicePropertyKey = "";
        tmpDevicePropertyValue = "";
    }

    /**
     * Looks up the entry case-insensitively and copies the first match into the dialog fields; if
     * nothing matches, those fields keep their earlier values.
     */
    public void onEditCustomProperty(String propertyKey) {
        LOGGER.debug("onEditCustomProperty()");
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_editProperty_caption");
        showEditPropertyDialog = true;
        addNewDeviceProperty = false;
        for (CustomDeviceProperty prop : customDeviceProperties) {
            if (propertyKey.equalsIgnoreCase(prop.getKey())) {
                tmpDevicePropertyKey = prop.getKey();
                tmpDevicePropertyValue = prop.getValue();
                break;
            }
        }
    }

    /**
     * Keeps the key for the confirm step and also shows it as the message parameter.
     */
    public void onDeleteCustomProperty(String propertyKey) {
        LOGGER.debug("onDeleteCustomProperty()");
        tmpDevicePropertyKey = propertyKey;
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_deleteProperty_header");
        dialogConfirmMethod = "onDeleteCustomPropertyConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_deleteProperty");
        dialogMessageParameter = tmpDevicePropertyKey;
    }

    public void onDeleteCustomPropertyConfirmed() {
        // Only the custom-properties right is checked before the entry is removed.
        if (!deviceSecurityContext.hasUpdateCustomPropertiesRight()) {
            deviceSecurityContext.rejectRequest();
            return;
        }
        
        // Removal relies on CustomDeviceProperty.equals with an empty value and only changes the
        // local list; the device property goes away when onSaveDevice runs.
        customDeviceProperties.remove(new CustomDeviceProperty(tmpDevicePropertyKey, ""));
        
        tmpDevicePropertyKey = null;
        facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        onCloseDialog();
    }

    /**
     * Validates the dialog entry and applies it to the local list; nothing is saved until
     * onSaveDevice.
     */
    public void onApplyCustomProperty() {
        LOGGER.debug("onApplyCustomProperty()");
        
        if (!deviceSecurityContext.hasUpdateCustomPropertiesRight()) {
            deviceSecurityContext.rejectRequest();
            return;
        }
        
        // A key already used by a client or server property is a duplicate, compared exactly with
        // List.contains. In add mode an equal custom entry also counts, so editing an existing
        // custom key is not flagged.
        boolean duplicate = false;
        duplicate |= clientDeviceProperties.stream().map(e -> e.getKey()).collect(Collectors.toList())
                .contains(tmpDevicePropertyKey);
        duplicate |= serverDeviceProperties.stream().map(e -> e.getKey()).collect(Collectors.toList())
                .contains(tmpDevicePropertyKey);
        duplicate |= customDeviceProperties.contains(new CustomDeviceProperty(tmpDevicePropertyKey, tmpDevicePropertyValue))
                && addNewDeviceProperty;
        
        if (duplicate) {
            facesContextService.addErrorToComponent("showDeviceForm:deviceModelTabView:customPropertyName",
                    "propertykey_duplicate");
        } else {
            // Edit mode updates the value of the first case-insensitive key match. If the key was
            // changed in the dialog and no longer matches, no entry changes.
            if (!addNewDeviceProperty) {
                for (CustomDeviceProperty prop : customDeviceProperties) {
                    if (tmpDevicePropertyKey.equalsIgnoreCase(prop.getKey())) {
                        prop.setValue(tmpDevicePropertyValue);
                        break;
                    }
                }
            } else {
                // A new entry is appended and the list re-sorted, keeping the same order as after
                // a refresh.
                customDeviceProperties.add(new CustomDeviceProperty(tmpDevicePropertyKey, tmpDevicePropertyValue));
                Collections.sort(customDeviceProperties);
            }
            // The message asks the user to save, because only the local list changed.
            facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
            showEditPropertyDialog = false;
            tmpDevicePropertyKey = null;
            tmpDevicePropertyValue = null;
        }
    }

    public void onDeleteDevice() {
        LOGGER.debug("onDeleteDevice()");
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_deleteDevice_header");
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_deleteDevice");
        dialogConfirmMethod = "onDeleteDeviceConfirmed";
        dialogCloseMethod = "onCloseDialog";
        showConfirmDialog = true;
        // iOS devices are reloaded so the lost-mode note reflects the current device state.
        if (this.device.getOs().isIosPlatform()) {
            loadDevice(this.device.getDeviceId());
        }
        dialogNote = DeviceUtils.isIosDeviceLostModeEnabled(device)
                ? facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteSingleDeleteDevice") : null;
    }

    public String onDeleteDeviceConfirmed() {
        LOGGER.debug("onDeleteDeviceConfirmed()");
        // Only the delete right is checked here, not the delete transition check that
        // checkDeleteDevice adds.
        if (!deviceSecurityContext.hasDeleteRight()) {
            LOGGER.warn("current user does not have permission to delete a device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        
        // The dialog closes before the delete, so it is gone whatever the outcome.
        onCloseDialog();
        try {
            this.deviceService.delete(this.device);
            this.facesContextService.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
        } catch (ObjectNotFoundException e) {
            LOGGER.warn(String.format("%s: %s",
                    "Object could not be deleted. Most likely it has been modified or deleted in the meantime.", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            this.facesContextService.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_WARN);
        } catch (Exception e) {
            this.facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not delete " + this.device, e);
            return "";
        }
        return "/content/devices/listDevices.xhtml?faces-redirect=true";
    }

    /**
     * High is tested before medium, and any type in neither set is reported as low.
     */
    public String getSeverityMessage(ComplianceViolation complianceViolation) {
        String returner = facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityLow");
        if (DeviceUtils.HIGH_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
            returner = facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityHigh");
        } else if (DeviceUtils.MEDIUM_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
            returner = facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityMedium");
        }
        return returner;
    }

    /**
     * Same order as getSeverityMessage; the returned names equal the COMPLIANCE_SEVERITY_*_ICON
     * constants.
     */
    public String getSeverityIconPath(ComplianceViolation complianceViolation) {
        if (DeviceUtils.HIGH_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
            return "complianceHighSeverity";
        } else if (DeviceUtils.MEDIUM_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
            return "complianceMediumSeverity";
        } else {
            return "complianceLowSeverity";
        }
    }

    /**
     * Offers the platform's apps without the UEM non-MDM types, sorted by SelectItemComparator
     * with the first preselected. An empty result only shows a warning.
     */
    public void onInstallApp() {
        LOGGER.debug("onInstallApp()");
        try {
            final List<App> tmpApps = appService.listByPlatform(device.getOs().getPlatform());
            // Apps whose type is in APP_TYPES_UEM_NON_MDM are excluded through the negated
            // predicate below.
            Predicate<? super App> uemApp = app -> AppType.APP_TYPES_UEM_NON_MDM.contains(app.getAppType());
            dialogSelectableItems = tmpApps.stream().filter(uemApp.negate()).map(app -> createSelectItemFromManagedObject(app))
                    .collect(Collectors.toList());
            
            if (CollectionUtils.isEmpty(dialogSelectableItems)) {
                facesContextService.addGlobalMessageToContext("general_no_apps_found", FacesMessage.SEVERITY_WARN);
                return;
            }
            
            // Sorted before preselection, so the preselected item is the first in display order.
            Collections.sort(dialogSelectableItems, new SelectItemComparator());
            
            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_installApp");
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_install_app_confirm");
            dialogConfirmMethod = "onInstallAppConfirmed";
            dialogCloseMethod = "onCloseDialog";
            dialogSelectedSelectItem = dialogSelectableItems.get(0);
            // Only this dialog shows the search field; onCloseDialog turns it off again.
            dialogShowSearch = true;
            
            showSelectObjectDialog = true;
        } catch (PersistenceOperationException e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not load apps", e);
        }
    }

    public String onInstallAppConfirmed() {
        LOGGER.debug("onInstallAppConfirmed()");
        // Only the install right is checked, not the rest of checkInstallApp.
        if (!deviceSecurityContext.hasAppsInstallRight()) {
            LOGGER.warn("user does not have permission to install an ios app");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        
        try {
            // The SelectItem value is the managed object id as a string, converted back to Long
            // here.
            Long selectedId = Long.valueOf(dialogSelectedSelectItem.getValue().toString());
            deviceService.installAppForSingleDevice(device.getDeviceId(), selectedId);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not start install app with " + dialogSelectedSelectItem.getValue().toString() + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog();
        }
        
        return requestTasksUrl();
    }

    /**
     * The chosen app is kept for the confirm request and its name is shown in the message.
     */
    public void onUninstallApp(InstalledApp app) {
        LOGGER.debug("onUninstallApp()");
        tmpApp = app;
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_deinstallApp");
        dialogConfirmMethod = "onUninstallAppConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_deinstallApp_confirm");
        dialogMessageParameter = tmpApp.getName();
    }

    public String onUninstallAppConfirmed() {
        // The uninstall right is the only condition checked.
        if (!deviceSecurityContext.hasAppsUninstallRight()) {
            LOGGER.warn("user does not have permission to uninstall an ios app");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        
        // A persistence failure shows an error but does not return, so the user still goes to the
        // task tab.
        try {
            deviceService.uninstallAppForSingleDevice(device.getDeviceId(), tmpApp);
            facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not start uninstall app with id " + this.tmpApp.getInstalledAppId() + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
        } finally {
            onCloseDialog();
        }
        
        return requestTasksUrl();
    }

    public void onRemoveLdapLink() {
        LOGGER.debug("onRemoveLdapLink()");
        // Checked before opening, and checked again in onRemoveLdapLinkConfirmed.
        if (!ldapUserAssignment.checkRemoveLdapLink()) {
            LOGGER.error("user does not have permission to remove user ldap link");
            deviceSecurityContext.rejectRequest();
            return;
        }
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_removeLdapLink");
        dialogConfirmMethod = "onRemoveLdapLinkConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_removeLdapLink_confirm");
    }

    public void onRemoveLdapLinkConfirmed() {
        LOGGER.debug("onRemoveLdapLinkConfirmed()");
        if (!ldapUserAssignment.checkRemoveLdapLink()) {
            LOGGER.error("user does not have permission to apply ldap user to device");
            deviceSecurityContext.rejectRequest();
            return;
        }
        // Only the assignment helper changes here; the message asks the user to save the device to
        // keep the change.
        ldapUserAssignment.removeLdapLink();
        onCloseDialog();
        facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    public void onRemoveLockCode() {
        LOGGER.debug("onRemoveLockCode()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_removeLockCode");
        dialogConfirmMethod = "onRemoveLockCodeConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_removeLockCode_confirm");
    }

    /**
     * The check covers the lock right, unlock support and the migration rule before the task is
     * queued.
     */
    public String onRemoveLockCodeConfirmed() {
        LOGGER.debug("onRemoveLockCodeConfirmed()");
        if (checkRemoveLockCode()) {
            try {
                deviceService.removeLockCodeNow(device.getDeviceId(), null);
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not create remove lock code transition for " + device, e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        } else {
            LOGGER.warn("user does not have permission to remove lock code from device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        return requestTasksUrl();
    }

    public void onResetSswPassword() {
        LOGGER.debug("onResetSswPassword()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_resetSMEPassword");
        dialogConfirmMethod = "onResetSswPasswordConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_resetSMEPasswordConfirm");
    }

    /**
     * Re-checks the permission and reloads the device. It then sets the server flag "SME reset" to
     * "1" and saves, and a failed reload ends with the could-not-save warning.
     */
    public String onResetSswPasswordConfirmed() {
        LOGGER.debug("onResetSswPasswordConfirmed()");
        if (checkResetSswPassword()) {
            if (loadDevice(device.getDeviceId())) {
                // Set on the freshly loaded copy, so the save does not send an outdated device.
                device.setProperty("SME reset", "1", DevicePropertyType.server);
                try {
                    device = deviceService.save(device);
                    facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
                } catch (ConcurrentModificationException cme) {
                    LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", cme);
                    facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                    loadDevice(device.getDeviceId());
                    return "";
                } catch (NoMoreDevicesAllowedException e) {
                    LOGGER.error(String.format("%s: %s", "could not save - no more devices allowed" + device, e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                    facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                    return "";
                } catch (Exception ex) {
                    LOGGER.error("could not save " + device, ex);
                    facesContextService.displayErrorOccuredMessage();
                    return "";
                } finally {
                    // The dialog closes on success and on every failure path.
                    onCloseDialog();
                }
                RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
                rub.addParameter("id", String.valueOf(device.getDeviceId()));
                if (redirectToReferer) {
                    rub.addParameter("redirectToReferer", "true");
                }
                rub.addParameter("faces-redirect", "true");
                return rub.buildUrl();
            }
            LOGGER.warn("could not save device \"" + device + "\"");
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
            return "";
        } else {
            LOGGER.warn("user does not have permission to reset ssw app password");
            deviceSecurityContext.rejectRequest();
            return "";
        }
    }

    public void onReconfigureSmcApp() {
        LOGGER.debug("onReconfigureSmcApp()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_reconfigureSmcApp");
        dialogConfirmMethod = "onReconfigureSmcAppConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_reconfigureSmcApp_confirm");
    }

    public String onReconfigureSmcAppConfirmed() {
        LOGGER.debug("onReconfigureSmcAppConfirmed()");
        // Checks only the right and the managed state, not the platform and primary-app conditions
        // of checkReconfigureSmcApp.
        if (deviceSecurityContext.hasReconfigureSmcAppRight() && isDeviceManaged()) {
            try {
                deviceService.reconfigureSmcAppForDeviceNow(device.getDeviceId());
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not reconfigure smc app for device with id: " + device.getDeviceId(), e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        } else {
            LOGGER.warn("user does not have permission to reconfigure smc app");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        return requestTasksUrl();
    }

    public void onDecommissionDevice() {
        LOGGER.debug("onDecommissionDevice()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_decommissionDevice");
        dialogConfirmMethod = "onDecommissionDeviceConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_decommissionDevice_confirm");
        // Same iOS reload as in onDeleteDevice, so the lost-mode note is current.
        if (device.getOs().isIosPlatform()) {
            loadDevice(device.getDeviceId());
        }
        dialogNote = DeviceUtils.isIosDeviceLostModeEnabled(device) ? facesContextService
                .getLocalizedMessage("inv_devices_ios_considerLostModeNoteSingleUnenrollDevice") : null;
    }

    public String onDecommissionDeviceConfirmed() {
        LOGGER.debug("onDecommissionDeviceConfirmed()");
        // Re-checks the right and the decommission transition before queuing the task.
        if (checkDecommissionDevice()) {
            try {
                deviceService.decommissionDeviceNow(device.getDeviceId());
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not create decomission transisition for " + device, e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        } else {
            LOGGER.warn("user does not have permission to decommission device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        return requestTasksUrl();
    }

    /**
     * Opens the shared confirm dialog; the confirm handler reloads the device before checking.
     */
    public void onDecommissionDalvavioContainer() {
        LOGGER.debug("onDecommissionDalvavioContainer()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceDalvavioContainer");
        dialogConfirmMethod = "onDecommissionDalvavioContainerConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceDalvavioContainer_confirm");
    }

    public String onDecommissionDalvavioContainerConfirmed() {
        LOGGER.debug("onDecommissionDalvavioContainerConfirmed()");
        // Reloads first, so both the check and the profile removal see current assignments; the
        // reload result is not checked.
        loadDevice(device.getDeviceId());
        if (checkDecommissionDalvavioContainer()) {
            boolean immediatelyDecommissioned = false;

            // remove dalvavio container profiles from assignments
            for (AssignedObject assignedObject : device.getAssignedObjects()) {
                // Clears only Android or iOS assignments whose profile is the container
                // configuration type. The assignment itself stays, with its assigned object set to
                // null.
                if (ManagedObjectType.androidProfile.equals(assignedObject.getManagedObjectType())
                        && assignedObject.getAssigned() != null
                        && assignedObject.getAssigned() instanceof AndroidProfile) {
                    AndroidProfile profile = (AndroidProfile) assignedObject.getAssigned();
                    if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(profile.getAndroidProfileType())) {
                        assignedObject.setAssigned(null);
                    }
                } else if (ManagedObjectType.iosProfile.equals(assignedObject.getManagedObjectType())
                        && assignedObject.getAssigned() != null
                        && assignedObject.getAssigned() instanceof IosProfile) {
                    IosProfile profile = (IosProfile) assignedObject.getAssigned();
                    if (IosProfileType.dalvavioContainerConfiguration.equals(profile.getIosProfileType())) {
                        assignedObject.setAssigned(null);
                    }
                }
            }

            boolean syncOfSmcNeeded = false;
            // With neither container app enrolled, nothing on the device needs a trigger, so the
            // SSW and SSE data are cleared at once and the immediate message is used.
            if (!DeviceUtils.isSseAppEnrolled(device) && !DeviceUtils.isSswAppEnrolled(device)) {
                // neither container app is enrolled: remove sse and ssw properties right away
                DeviceUtils.resetDalvavioContainerDeviceData(device, null, "ssw_app.", "ssw", "ssw config profile");
                // Same reset for the SSE prefix as the line above does for SSW.
                DeviceUtils.resetDalvavioContainerDeviceData(device, null, "sse_app.", "sse", "sse config profile");
                immediatelyDecommissioned = true;
            } else {
                // at least one container app is enrolled: set the decommission trigger for it
                if (DeviceUtils.isSseAppEnrolled(device)) {
                    // Each enrolled app gets its decommission trigger; on Android a triggerNeeded
                    // flag is also set and a silent SMC sync is requested after saving.
                    device.setProperty("sse_app.dalvavioContainer_decommissionTriggered", "1", DevicePropertyType.server);
                    if (device.getOs().isAndroidPlatform()) {
                        device.setProperty("sse_app.triggerNeeded", "true", DevicePropertyType.server);
                        syncOfSmcNeeded = true;
                    }
                }

                if (DeviceUtils.isSswAppEnrolled(device)) {
                    device.setProperty("ssw_app.dalvavioContainer_decommissionTriggered", "1", DevicePropertyType.server);
                    if (device.getOs().isAndroidPlatform()) {
                        device.setProperty("ssw_app.triggerNeeded", "true", DevicePropertyType.server);
                        syncOfSmcNeeded = true;
                    }
                }

                // clear the last activation attempts
                device.removeProperty("sse_app.lastActivationAttempt");
                // Removing both last-activation-attempt properties only happens on the trigger
                // path.
                device.removeProperty("ssw_app.lastActivationAttempt");
            }

            try {
                device = deviceService.save(device);
                // The sync is only requested after the save succeeded, so the device never syncs
                // unsaved triggers.
                if (syncOfSmcNeeded) {
                    deviceService.triggerSmcNowSilently(device);
                }
                // The message tells the admin whether the container was removed at once or a
                // trigger was saved.
                if (immediatelyDecommissioned) {
                    facesContextService.addGlobalMessageToContext("inv_devices_dalvavioContainer_decommissionedImmediately",
                            FacesMessage.SEVERITY_INFO);
                } else {
                    facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
                }
            } catch (ConcurrentModificationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                loadDevice(device.getDeviceId());
                return "";
            } catch (NoMoreDevicesAllowedException e) {
                LOGGER.error(String.format("%s: %s", "could not save device \"" + device + "\"", e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (Exception ex) {
                LOGGER.error("could not save device", ex);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
            RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
            rub.addParameter("id", String.valueOf(device.getDeviceId()));
            if (redirectToReferer) {
                rub.addParameter("redirectToReferer", "true");
            }
            rub.addParameter("faces-redirect", "true");
            return rub.buildUrl();
        }
        LOGGER.warn("user does not have permission for dalvavio container decommission");
        deviceSecurityContext.rejectRequest();
        return "";
    }

    public void onWipeDevice() {
        LOGGER.debug("onWipeDevice()");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_wipeDevice");
        dialogConfirmMethod = "onWipeDeviceConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_wipeDevice_confirm");
    }

    /**
     * Passes an empty string and two false flags to wipeDeviceNow; only the wipe right and the
     * wipe transition check are tested first.
     */
    public String onWipeDeviceConfirmed() {
        LOGGER.debug("onWipeDeviceConfirmed()");
        if (checkWipeDevice()) {
            try {
                deviceService.wipeDeviceNow(device.getDeviceId(), "", false, false);
                facesContextService.displayGeneralTaskCreatedMessage();
            } catch (PersistenceOperationException e) {
                LOGGER.error("could not create wipe transisition for " + device, e);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        } else {
            LOGGER.warn("user does not have permission to wipe device");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        return requestTasksUrl();
    }

    /**
     * Offers three EAS options. DENIED_BY_COMPLIANCE is not one of them, so a device in that state
     * preselects the auto item, the same as ALLOWED_BY_COMPLIANCE.
     */
    public void onModifyEasState() {
        LOGGER.debug("onModifyEasState()");
        dialogSelectableItems = new ArrayList<>(3);
        dialogSelectableItems.add(new SelectItem(EASState.ALLOWED_BY_COMPLIANCE, facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
        dialogSelectableItems.add(new SelectItem(EASState.ALLOWED_BY_ADMIN, facesContextService.getLocalizedMessage("inv_devices_nacModeAllowed")));
        dialogSelectableItems.add(new SelectItem(EASState.DENIED_BY_ADMIN, facesContextService.getLocalizedMessage("inv_devices_nacModeDenied")));
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_eas_mode_change_confirm");
        dialogConfirmMethod = "onModifyEasStateConfirmed";
        dialogCloseMethod = "onCloseDialog";
        // The default is the first item (auto). It is kept when the device has no EAS state, and
        // any state other than auto or allowed maps to denied by admin.
        dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();
        if (device.getEasState() != null) {
            if (EASState.ALLOWED_BY_COMPLIANCE.equals(device.getEasState())
                    || EASState.DENIED_BY_COMPLIANCE.equals(device.getEasState())) {
                dialogSelectedItem = EASState.ALLOWED_BY_COMPLIANCE.toString();
            } else if (EASState.ALLOWED_BY_ADMIN.equals(device.getEasState())) {
                dialogSelectedItem = EASState.ALLOWED_BY_ADMIN.toString();
            } else {
                dialogSelectedItem = EASState.DENIED_BY_ADMIN.toString();
            }
        }
        dialogShowSearch = false;
        // Opens the select dialog without a search field.
        showSelectObjectDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_email_access_change");
        selectOneLabel = Utilities.getLocalizedMessage("general_eas_select");
    }

    public String onModifyEasStateConfirmed() {
        LOGGER.debug("onModifyEasStateConfirmed()");
        if (checkModifyEasState()) {
            // valueOf needs the exact enum constant name in dialogSelectedItem and throws for any
            // other text.
            EASState selectedState = EASState.valueOf(dialogSelectedItem);
            // An unchanged selection skips saving but still redirects to the device page.
            if (!selectedState.equals(device.getEasState())) {
                if (EASState.ALLOWED_BY_ADMIN.equals(selectedState)) {
                    LOGGER.info("changing active sync mode for device \"" + device + "\" to allowed");
                } else if (EASState.DENIED_BY_ADMIN.equals(selectedState)) {
                    LOGGER.info("changing active sync control mode for device \"" + device + "\" to denied");
                } else if (EASState.ALLOWED_BY_COMPLIANCE.equals(selectedState)) {
                    LOGGER.info("changing active sync mode for device \"" + device + "\" to auto mode");
                }
                // The log lines above are informational only; this setter and the save below make
                // the change.
                device.setEasState(selectedState);
                try {
                    device = deviceService.save(device);
                    facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
                } catch (NoMoreDevicesAllowedException e) {
                    LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                    facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                    return "";
                } catch (ConcurrentModificationException cme) {
                    LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", cme);
                    facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                    loadDevice(device.getDeviceId());
                    return "";
                } catch (Exception ex) {
                    LOGGER.error("could not save device", ex);
                    facesContextService.displayErrorOccuredMessage();
                    return "";
                } finally {
                    onCloseDialog();
                }
            }

            RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
            rub.addParameter("id", String.valueOf(device.getDeviceId()));
            if (redirectToReferer) {
                rub.addParameter("redirectToReferer", "true");
            }
            rub.addParameter("faces-redirect", "true");
            return rub.buildUrl();

        } else {
            // no permission
            LOGGER.warn("user does not have permission to modify eas state");
            deviceSecurityContext.rejectRequest();
            return "";
        }
    }

    /**
     * Called when the admin wants to modify the NAC/compliance state.
     */
    public void onModifyNacState() {
        // Picks one of two option sets. Without the central UI it offers auto, allowed and denied.
        // With the central UI it offers auto plus green, yellow and red health set by an admin.
        LOGGER.debug("onModifyNacState()");

        // initialize dialog
        dialogSelectableItems = new ArrayList<>(3);
        dialogMessage = "";
        // checkCoreSmcInCloud is the central UI flag, so the same property decides the options
        // here and the preselection below.
        if (!checkCoreSmcInCloud()) {
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_nac_mode_change_confirm");
            dialogSelectableItems.add(
                    new SelectItem(NACState.ALLOWED_BY_COMPLIANCE, facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
            dialogSelectableItems.add(
                    new SelectItem(NACState.ALLOWED_BY_ADMIN, facesContextService.getLocalizedMessage("inv_devices_nacModeAllowed")));
            dialogSelectableItems.add(
                    new SelectItem(NACState.DENIED_BY_ADMIN, facesContextService.getLocalizedMessage("inv_devices_nacModeDenied")));
        } else {
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_reportHealthChange_confirm");
            dialogSelectableItems.add(
                    new SelectItem(NACState.GREEN_BY_COMPLIANCE, facesContextService.getLocalizedMessage("inv_devices_nacModeAuto"),
                            (String) null, false, false));
            dialogSelectableItems.add(
                    new SelectItem(NACState.GREEN_BY_ADMIN,
                            facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_green"),
                            (String) null, false, false));
            dialogSelectableItems.add(
                    new SelectItem(NACState.YELLOW_BY_ADMIN,
                            facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_yellow"),
                            (String) null, false, false));
            dialogSelectableItems.add(
                    new SelectItem(NACState.RED_BY_ADMIN,
                            facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_red"),
                            (String) null, false, false));
        }

        dialogConfirmMethod = "onModifyNacStateConfirmed";
        dialogCloseMethod = "onCloseDialog";
        // The first item is the default and is kept when the device has no NAC state.
        dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();

        // Compliance-driven states map to the auto item. Admin states map to their own item, and
        // anything else falls to denied or red by admin. For example, YELLOW_BY_COMPLIANCE
        // preselects GREEN_BY_COMPLIANCE.
        if (device.getNacState() != null) {
            if (!checkCoreSmcInCloud()) {
                if (NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState())
                        || NACState.DENIED_BY_COMPLIANCE.equals(device.getNacState())) {
                    dialogSelectedItem = NACState.ALLOWED_BY_COMPLIANCE.toString();
                } else if (NACState.ALLOWED_BY_ADMIN.equals(device.getNacState())) {
                    dialogSelectedItem = NACState.ALLOWED_BY_ADMIN.toString();
                } else {
                    dialogSelectedItem = NACState.DENIED_BY_ADMIN.toString();
                }
            } else {
                if (NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState())
                        || NACState.YELLOW_BY_COMPLIANCE.equals(device.getNacState())
                        || NACState.RED_BY_COMPLIANCE.equals(device.getNacState())) {
                    dialogSelectedItem = NACState.GREEN_BY_COMPLIANCE.toString();
                } else if (NACState.GREEN_BY_ADMIN.equals(device.getNacState())) {
                    dialogSelectedItem = NACState.GREEN_BY_ADMIN.toString();
                } else if (NACState.YELLOW_BY_ADMIN.equals(device.getNacState())) {
                    dialogSelectedItem = NACState.YELLOW_BY_ADMIN.toString();
                } else {
                    dialogSelectedItem = NACState.RED_BY_ADMIN.toString();
                }
            }
        }
        dialogShowSearch = false;
        showSelectObjectDialog = true;

        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_nac_mode_change");
        selectOneLabel = Utilities.getLocalizedMessage("general_nac_select");
    }

    /**
     * This method gets called when onModifyNacState was called and the
     * NAC/compliance modify dialog was confirmed.
     *
     * @return the redirect url
     */
    public String onModifyNacStateConfirmed() { // NOSONAR
        // Re-checks the NAC right, availability and migration rule before using the posted
        // selection.
        LOGGER.debug("onModifyEasStateConfirmed()");

        if (!checkModifyNacState()) {
            LOGGER.warn("user does not have permission to modify nac state");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // valueOf throws on a value that is not a NACState name, such as a null selection.
        NACState selectedState = NACState.valueOf(dialogSelectedItem);

        // An unchanged selection skips the save; the redirect below happens either way.
        if (!selectedState.equals(device.getNacState())) {
            String logMsg = "changing nac mode/health for device \"";

            if (NACState.ALLOWED_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to allowed");
            } else if (NACState.DENIED_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to denied");
            } else if (NACState.ALLOWED_BY_COMPLIANCE.equals(selectedState) || NACState.GREEN_BY_COMPLIANCE.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to auto mode");
            } else if (NACState.GREEN_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to green");
            } else if (NACState.YELLOW_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to yellow");
            } else if (NACState.RED_BY_ADMIN.equals(selectedState)) {
                LOGGER.info(logMsg + device + "\" to red");
            }

            // Only this setter and the save below change state; the log branches above just record
            // the chosen target.
            device.setNacState(selectedState);
            try {
                device = deviceService.save(device);
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } catch (NoMoreDevicesAllowedException e) {
                LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ConcurrentModificationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                loadDevice(device.getDeviceId());
                return "";
            } catch (Exception ex) {
                LOGGER.error("could not save device", ex);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        }

        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (this.redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * Called when the admin wants to modify the container state.
     */
    public void onModifyContainerAccessState() {
        // Same three-option pattern as the EAS dialog, applied to the container state.
        LOGGER.debug("onModifyDalvavioContainerAccessState()");

        // initialize dialog
        dialogSelectableItems = new ArrayList<SelectItem>(3);
        dialogSelectableItems.add(new SelectItem(ContainerState.ALLOWED_BY_COMPLIANCE,
                facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
        dialogSelectableItems.add(new SelectItem(ContainerState.ALLOWED_BY_ADMIN,
                facesContextService.getLocalizedMessage("inv_devices_nacModeAllowed")));
        dialogSelectableItems.add(new SelectItem(ContainerState.DENIED_BY_ADMIN,
                facesContextService.getLocalizedMessage("inv_devices_nacModeDenied")));
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_container_lockMode_change_confirm");
        dialogConfirmMethod = "onModifyContainerAccessStateConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();

        if (device.getContainerState() != null) {
            if (device.getContainerState().equals(ContainerState.ALLOWED_BY_COMPLIANCE)
                    || device.getContainerState().equals(ContainerState.DENIED_BY_COMPLIANCE)) {
                dialogSelectedItem = ContainerState.ALLOWED_BY_COMPLIANCE.toString();
            } else if (device.getContainerState().equals(ContainerState.ALLOWED_BY_ADMIN)) {
                dialogSelectedItem = ContainerState.ALLOWED_BY_ADMIN.toString();
            } else {
                dialogSelectedItem = ContainerState.DENIED_BY_ADMIN.toString();
            }
        }
        dialogShowSearch = false;
        showSelectObjectDialog = true;

        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_container_access");
        selectOneLabel = Utilities.getLocalizedMessage("general_select_container_access_mode");
    }

    /**
     * This method gets called when onModifyContainerAccessState was called and the
     * container modify dialog was confirmed.
     *
     * @return the redirect url
     */
    public String onModifyContainerAccessStateConfirmed() { // NOSONAR
        // After a successful save, the SMC app is triggered silently so it picks up the new access
        // mode.
        LOGGER.debug("onModifyContainerAccessStateConfirmed()");

        if (!checkModifyContainerAccessState()) {
            LOGGER.warn("user does not have permission to modify container access state");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        ContainerState selectedState = ContainerState.valueOf(dialogSelectedItem);

        // An unchanged state skips both the save and the trigger.
        if (!selectedState.equals(device.getContainerState())) {
            LOGGER.info("changing container mode for device \"" + device + "\" to " + selectedState);

            device.setContainerState(selectedState);
            try {
                device = deviceService.save(device);
                deviceService.triggerSmcNowSilently(device);
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } catch (NoMoreDevicesAllowedException e) {
                LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ConcurrentModificationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                loadDevice(device.getDeviceId());
                return "";
            } catch (Exception ex) {
                LOGGER.error("could not save device", ex);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        }

        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (this.redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * This method gets called when the modify client log level dialog is opened
     */
    public void onModifyClientLogLevel() {
        // The list has one extra leading item for the device default and then one item per
        // ClientLogLevel. Preselection prefers the level set on the server, then the level
        // reported by the device, else the default.
        LOGGER.debug("onModifyClientLogLevel()");

        // initialize dialog
        dialogSelectableItems = new ArrayList<SelectItem>(ClientLogLevel.values().length + 1);

        // The default item's value is the empty string; the confirm handler removes the server
        // override when ClientLogLevel.fromString returns null.
        dialogSelectableItems.add(new SelectItem("", facesContextService.getLocalizedMessage("inv_devices_modifyClientLogLevel_DEVICE_DEFAULT")));
        List<SelectItem> levels = Arrays.stream(ClientLogLevel.values())
                .map(level -> new SelectItem(level, facesContextService.getLocalizedMessage(level.getMsgKey())))
                .collect(Collectors.toList());
        dialogSelectableItems.addAll(levels);

        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_modifyClientLogLevel_confirm");

        dialogConfirmMethod = "onModifyClientLogLevelConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();

        // A server-side override wins over the level the device reports, so the dialog shows what
        // the device will be told to use.
        if (DeviceUtils.getClientLogLevelConfiguredOnServer(device) != null) {
            dialogSelectedItem = DeviceUtils.getClientLogLevelConfiguredOnServer(device).toString();
        } else if (DeviceUtils.getClientLogLevel(device) != null) {
            dialogSelectedItem = DeviceUtils.getClientLogLevel(device).toString();
        }
        dialogShowSearch = false;
        showSelectObjectDialog = true;

        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_modifyClientLogLevel");
    }

    /**
     * This method gets called when onModifyClientLogLevel was called and the
     * client log level dialog was confirmed.
     *
     * @return the redirect url
     */
    public String onModifyClientLogLevelConfirmed() { // NOSONAR
        // Re-checks the permission, then saves only when the override is removed or actually
        // changed.
        LOGGER.debug("onModifyClientLogLevelConfirmed()");

        if (!checkModifyClientLogLevel()) {
            LOGGER.warn("user does not have permission to modify client log level");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        boolean modify = false;

        // A null result means the default item was chosen, and the override property is removed.
        ClientLogLevel selectedLevel = ClientLogLevel.fromString(dialogSelectedItem);

        if (selectedLevel == null) {
            LOGGER.info("removing client log level for device \"" + device + "\"");

            device.removeProperty("client.log.level.serverOverride");
            modify = true;
        } else {
            // Choosing the level that is already set on the server leaves modify false, so nothing
            // is saved.
            if (!selectedLevel.equals(DeviceUtils.getClientLogLevelConfiguredOnServer(device))) {
                LOGGER.info("changing client log level for device \"" + device + "\" to " + selectedLevel);
                device.setProperty("client.log.level.serverOverride", selectedLevel.toString(),
                        DevicePropertyType.server);
                modify = true;
            }
        }

        // After saving, the primary app is triggered: SmSec first, then the Chrome security
        // extension, otherwise SMC.
        if (modify) {
            try {
                device = deviceService.save(device);
                if (DeviceUtils.isSmSecPrimaryApp(device)) {
                    deviceService.triggerSmSecNowSilently(device);
                } else if (DeviceUtils.isChromePrimaryApp(device)) {
                    deviceService.triggerChromeSecurityExtension(device);
                } else {
                    deviceService.triggerSmcNowSilently(device);
                }
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } catch (ObjectNotFoundException e) {
                LOGGER.warn(String.format("%s: %s",
                        "could not save device with id " + device.getDeviceId(), e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.displayCouldNotFindMessage();
                return "/content/devices/listDevices.xhtml"; // the device page for this id would fail the same way
            } catch (NoMoreDevicesAllowedException e) {
                LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (ConcurrentModificationException | PersistenceOperationException cme) {
                LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);
                facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
                loadDevice(device.getDeviceId());
                return "";
            } catch (ExternalServiceIOException | OperationFailedException | ExternalServicePreconditionException ex) {
                LOGGER.error("could not save device", ex);
                facesContextService.displayErrorOccuredMessage();
                return "";
            } finally {
                onCloseDialog();
            }
        }

        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (this.redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * checks if the factory reset protection should be available for this device.
     *
     * @return true, if the UI element should be active
     */
    public boolean checkFactoryResetProtection() {
        // Requires the AFW action right, FRP availability and the migration rule; checkAfwAction
        // returns false in this class because isAfwEnrolled does.
        boolean checkAfwAction = checkAfwAction();
        boolean frpAvailable = isFrpAvailable();

        return checkAfwAction && frpAvailable && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * returns if the device supports the feature and if it is enabled by the customer.
     *
     * @return true if the frp options should be shown
     */
    public boolean isFrpAvailable() {
        // Needs an AFW device-owner enrollment and a customer that has FRP configured.
        boolean afwDeviceOwnerEnrolled = DeviceUtils.isAfwDeviceOwnerEnrolled(device);
        boolean factoryResetProtectionConfigured = CustomerUtils.isFactoryResetProtectionConfigured(customer);

        return afwDeviceOwnerEnrolled && factoryResetProtectionConfigured;
    }

    /**
     * whether the frp is actually turned on on the device.
     */
    public boolean isFrpActive() {
        return DeviceUtils.isFactoryResetProtectionEnabledOnDevice(device);
    }

    /**
     * whether the frp is not deactivated by the admin
     */
    public boolean isFrpEnabled() {
        return !DeviceUtils.isFactoryResetProtectionDeactivatedByAdmin(device);
    }

    /**
     * Called when the admin wants to modify the frp state.
     */
    public void onModifyFrpState() {
        // Two Boolean-valued options, allowed (true) and denied (false); preselectFrpItem depends
        // on that order.
        LOGGER.debug("onModifyFrpState()");

        dialogSelectableItems = new ArrayList<SelectItem>(2);
        dialogSelectableItems.add(
                new SelectItem(true, facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration_allowed")));
        dialogSelectableItems.add(
                new SelectItem(false, facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration_denied")));

        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration");
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration_confirm");
        dialogConfirmMethod = "onModifyFrpStateConfirmed";
        dialogCloseMethod = "onCloseDialog";

        // The same localized caption is used for both the header and the noSelectOption label.
        selectOneLabel = facesContextService.getLocalizedMessage("inv_devices_modifyFrpConfiguration");

        preselectFrpItem();

        dialogShowSearch = false;
        showSelectObjectDialog = true;
        // Turns off escaping of the dialog texts for this dialog. Closing the dialog switches
        // escaping back on.
        escapeHtml = false;
    }

    /**
     * Index 0 (allowed) when FRP is not deactivated by the admin, otherwise index 1 (denied).
     */
    protected void preselectFrpItem() {
        // preselect the current state
        if (!DeviceUtils.isFactoryResetProtectionDeactivatedByAdmin(device)) {
            dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();
        } else {
            dialogSelectedItem = dialogSelectableItems.get(1).getValue().toString();
        }
    }

    public String onModifyFrpStateConfirmed() {
        LOGGER.debug("onModifyFrpStateConfirmed()");
        // Re-checks availability and the migration rule before using the posted choice.
        if (!checkFactoryResetProtection()) {
            LOGGER.warn("user does not have permission to modify frp state");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // gives false.
        boolean selectedState = Boolean.valueOf(dialogSelectedItem);
        boolean frpActivated = !DeviceUtils.isFactoryResetProtectionDeactivatedByAdmin(device);
        //frp_deactivated is opposite value to activated
        if (frpActivated != selectedState) {
            LOGGER.info("changing container mode for device \"" +
                    device + "\" to " + selectedState);

            // The property stores the inverse of the choice: choosing allowed (true) stores
            // parseStringNumber(false).
            device.setProperty(
                    "factory_reset_protection_deactivated_by_admin",
                    BooleanParser.parseStringNumber(!selectedState),
                    DevicePropertyType.server
            );

            // On failure the helper has already shown its message and closed the dialog, so the
            // handler only stays on the page.
            if (!saveDeviceFromStateDialog()) {
                return "";
            }
        }

        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * Saves the device, then triggers SMC silently, and returns true only if both succeed. The
     * dialog closes in every case, and a concurrent change reloads the device.
     */
    protected boolean saveDeviceFromStateDialog() {
        boolean status = false;
        try {
            device = deviceService.save(device);
            deviceService.triggerSmcNowSilently(device);

            this.facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            status = true;
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            this.facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            this.facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
            loadDevice(device.getDeviceId());
        } catch (Exception ex) {
            LOGGER.error("could not save device", ex);
            this.facesContextService.displayErrorOccuredMessage();
        } finally {
            onCloseDialog();
        }

        return status;
    }

    /**
     * Opens the shared confirm dialog for finishing self-provisioning.
     */
    public void onSspStateToFinish() {
        LOGGER.debug("onSspStateToFinish()");

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_setSspFinished");
        this.dialogConfirmMethod = "onSspStateToFinishConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_setSspFinished_confirm");
    }

    public String onSspStateToFinishConfirmed() {
        LOGGER.debug("onSspStateToFinishConfirmed()");

        if (!checkSspStateToFinish()) {
            LOGGER.warn("user does not have permission to set ssp state to finish");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // The state is changed in memory before saving; the flag below is only cleared once the
        // save succeeds.
        device.setSspState(SSPState.SELFPROVISIONING_FINISHED);
        try {
            device = deviceService.save(device);
            // Cleared so checkSspStateToFinish hides the action for the rest of this view.
            this.sspToFinishedAvailable = false;
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (OperationFailedException e) {
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error(String.format("%s: %s", "could not update device in cloud " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            return "";
        } finally {
            onCloseDialog();
        }

        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    /**
     * The lost-mode note is added for iOS devices that have it on, using the same text as
     * decommission.
     */
    public void onSetDeviceToUnmanaged() {
        LOGGER.debug("onSetDeviceToUnmanaged()");

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_setDeviceToUnmanaged");
        this.dialogConfirmMethod = "onSetDeviceToUnmanagedConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_setDeviceToUnmanaged_confirm");
        this.dialogNote = DeviceUtils.isIosDeviceLostModeEnabled(device) ?
                this.facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteSingleUnenrollDevice") : null;
    }

    public String onSetDeviceToUnmanagedConfirmed() {
        LOGGER.debug("onSetDeviceToUnmanagedConfirmed()");

        // Re-checks the reset right, that the device is saved and not already unmanaged, and the
        // migration rule.
        if (!checkSetDeviceToUnmanaged()) {
            LOGGER.warn("user does not have permission to set device to unmanaged");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Both ids are read before resetAllDeviceData runs, so the event gets the values the
        // device had before the reset.
        String azureDeviceId = device.getPropertyValue("autoConfiguredEnrollment.externalDeviceId");
        String centralEndpointId = device.getPropertyValue("cloud.endpoint.id");

        DeviceUtils.resetAllDeviceData(device, ManagedState.notManaged);

        try {
            device = deviceService.save(device, true);
            // The unenrolled event fires only after the save succeeded, with the customer id taken
            // from the saved device.
            mtdRequestMessageEvent.fire(new MTDRequestEvent(
                    device.getDeviceId(),
                    device.getCustomer().getCustomerId(),
                    MTDRequestEventTrigger.DEVICE_UNENROLLED,
                    null,
                    azureDeviceId,
                    centralEndpointId,
                    null
            ));
            this.facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        } catch (NoMoreDevicesAllowedException e) {
            LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            this.facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException cme) {
            LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            loadDevice(device.getDeviceId());
            this.facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
        } catch (Exception ex) {
            LOGGER.error("could not save " + device, ex);
            this.facesContextService.displayErrorOccuredMessage();
        } finally {
            onCloseDialog();
        }

        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");

        return rub.buildUrl();
    }

    public void onLockDevice() {
        LOGGER.debug("onLockDevice()");

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_lockDevice_header");
        this.dialogConfirmMethod = "onLockDeviceConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_lockDevice");
    }

    public String onLockDeviceConfirmed() {
        LOGGER.debug("onLockDeviceConfirmed()");

        if (!checkLockDevice()) {
            LOGGER.warn("user does not have permission to lock device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Queues a lock with three empty strings after re-checking the right and the lock
        // transition.
        try {
            this.deviceService.lockDeviceNow(device.getDeviceId(), "", "", "");
            this.facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not create lock transition for " + device, e);
            this.facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog();
        }

        return requestTasksUrl();
    }

    public void onScream() {
        LOGGER.debug("onScream()");

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_scream");
        this.dialogConfirmMethod = "onScreamConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_scream_confirm");
    }

    public String onScreamConfirmed() {
        LOGGER.debug("onScreamConfirmed()");

        if (!checkScream()) {
            LOGGER.warn("user does not have permission to scream device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // Queues the scream task after re-checking the right, device support and migration rule.
        try {
            this.deviceService.screamDevice(device.getDeviceId());
            this.facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not create scream transition for " + device, e);
            this.facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog();
        }

        return requestTasksUrl();
    }

    public void onDeleteInstalledProfile(AssignedProfileContainer assignedProfileContainer) {
        LOGGER.debug("onDeleteIosInstalledMdmProfile()");

        // Matches by UUID and takes the first match. If none matches, the field keeps any earlier
        // profile and the message below uses that profile's name.
        Optional<InstalledProfile> installedProfile = device.getInstalledProfiles().stream().filter(ip -> ip.getUuid().equals(assignedProfileContainer.getUuid())).findFirst();
        if (installedProfile.isPresent()) {
            this.tmpInstalledProfileToDelete = installedProfile.get();
        }

        this.showConfirmDialog = true;
        this.dialogHeader = this.facesContextService.getLocalizedMessage("inv_devices_deinstallProfile_header");
        this.dialogConfirmMethod = "onDeleteInstalledProfileConfirmed";
        this.dialogCloseMethod = "onCloseDialog";
        this.dialogMessage = this.facesContextService.getLocalizedMessage("inv_devices_deinstallProfile_confirm");
        this.dialogMessageParameter = tmpInstalledProfileToDelete.getName();
    }

    public String onDeleteInstalledProfileConfirmed() {
        LOGGER.debug("onDeleteInstalledProfileConfirmed()");

        // Uses the InstalledProfile overload of the check, not the container overload used when
        // rendering.
        if (!checkDeleteInstalledProfile(tmpInstalledProfileToDelete)) {
            LOGGER.warn("user does not have permission delete installed profile");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        // A persistence failure shows an error but does not return, so the user still goes to the
        // task tab.
        try {
            this.deviceService.uninstallProfileForSingleDevice(device.getDeviceId(), this.tmpInstalledProfileToDelete);
            this.facesContextService.displayGeneralTaskCreatedMessage();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not start uninstall profile with id " + this.tmpInstalledProfileToDelete.getInstalledProfileId() + " for " + device, e);
            this.facesContextService.displayErrorOccuredMessage();
        } finally {
            onCloseDialog();
        }

        return requestTasksUrl();
    }

    /**
     * Checks whether the given app can be uninstalled, based on its identifier.
     * The SMC apps and apps on container-only enrolled devices are not uninstallable.
     *
     * @param app can be android or iOS app
     * @return true if the app is uninstallable, false otherwise
     */
    public boolean checkAppIsUninstallable(InstalledApp app) {
        // Each &= step can only turn the result false. An identifier equal, ignoring case, to the
        // configured Android or iOS SMC id blocks uninstall, and so does container-only
        // enrollment.
        boolean isAppUninstallable = true;
        isAppUninstallable &= !mdmSystemConfig.getAndroidSmcId().equalsIgnoreCase(app.getIdentifier());
        isAppUninstallable &= !mdmSystemConfig.getIosSmcId().equalsIgnoreCase(app.getIdentifier());
        isAppUninstallable &= !(DeviceUtils.isDalvavioContainerOnlyEnrolled(device));
        return isAppUninstallable;
    }

    public boolean checkInstallApp() {
        // Install needs the install right, view mode and an enrollment other than container-only.
        boolean status = true;
        status &= deviceSecurityContext.hasAppsInstallRight();
        status &= !editMode;
        status &= !(DeviceUtils.isDalvavioContainerOnlyEnrolled(device));
        return status;
    }

    /**
     * Tooltip mode returns only the aria text. Otherwise it prefixes the label and the count, so
     * with 3 open tasks the result is the label, a space, 3, a space, then the aria text.
     */
    public String getTooltipMessageForOpenTasks(boolean isTooltip) {
        String message = "";

        if (!isTooltip) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_openTasks") + " ";
            message = message + this.countOfOpenTasks + " ";
        }

        message = message + this.facesContextService.getLocalizedMessage("inv_devices_openTasks_aria");

        return message;
    }

    /**
     * In tooltip mode a "<br/>" is inserted before the link hint when violations exist, so the
     * text must be rendered without escaping for the break to show.
     */
    public String getTooltipMessageForComplianceViolation(boolean isTooltip) {
        String message = "";

        if (!isTooltip) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_status_compliant") + " ";
        }

        message = message + this.facesContextService.getLocalizedMessage("general_not_compliant") + " ";

        if (device.getComplianceViolations() != null && !device.getComplianceViolations().isEmpty()) {
            if (isTooltip) {
                message = message + "<br/>";
            }
            message = message + this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationLink_aria");
        }

        return message;
    }

    /**
     * Adds the severity text only for the three NOT_COMPLIANT severities; any other severity adds
     * nothing.
     */
    public String getTooltipMessageForComplianceViolationSeverity(boolean isTooltip) {
        String message = "";

        if (!isTooltip) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_status_compliant_severity") + " ";
        }

        if (ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW.equals(device.getComplianceViolationSeverity())) {
            message = message + this.facesContextService.getLocalizedMessage("compliance_settings_severity_low") + " ";
        } else if (ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.equals(device.getComplianceViolationSeverity())) {
            message = message + this.facesContextService.getLocalizedMessage("compliance_settings_severity_medium") + " ";
        } else if (ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.equals(device.getComplianceViolationSeverity())) {
            message = message + this.facesContextService.getLocalizedMessage("compliance_settings_severity_high") + " ";
        }

        if (device.getComplianceViolations() != null && !device.getComplianceViolations().isEmpty()) {
            if (isTooltip) {
                message = message + "<br/>";
            }
            message = message + this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationLink_aria");
        }

        return message;
    }

    /**
     * Resets the dialog state that the onX methods set. dialogHeader, dialogMessageParameter,
     * dialogSelectedSelectItem and selectOneLabel are not cleared, so each dialog sets them again.
     */
    public void onCloseDialog() {
        LOGGER.debug("onCloseDialog()");

        this.showConfirmDialog = false;
        this.showSelectObjectDialog = false;
        this.dialogMessage = null;
        this.dialogConfirmMethod = null;
        this.dialogCloseMethod = null;
        this.dialogSelectableItems = null;
        this.dialogSelectedItem = null;
        this.showConfirmDialogCheckbox1 = false;
        this.confirmDialogCheckBox1Value = false;
        this.confirmDialogCheckbox1Msg = null;
        this.dialogNote = null;
        this.showEnrollmentComOnly = false;
        this.dialogShowSearch = false;
        this.showEnrollmentChrome = false;
        this.escapeHtml = true;
    }

    /**
     * Only all-digit values are read as epoch milliseconds: "1000" gives one second after the
     * epoch, while "-5", "12a" or a missing property give null. A digit string beyond the long
     * range makes parseLong throw.
     */
    public Date parseDateOutOfPropertyValue(String propertyKey) {
        String propVal = device.getPropertyValue(propertyKey);
        return (propVal != null && propVal.matches("\\d+")) ? new Date(Long.parseLong(propVal)) : null;
    }

    /**
     * The value is the managed object id as a string. The label is the name plus " (version)" when
     * asked for and the version is not blank, so App with 2.1 becomes "App (2.1)". Double quotes
     * become two single quotes.
     */
    public SelectItem createSelectItemFromManagedObject(ManagedObject managedObject, boolean includeVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append(managedObject.getName());

        if (includeVersion && StringUtils.isNotBlank(managedObject.getVersion())) {
            sb.append(" (" + managedObject.getVersion() + ")");
        }

        return new SelectItem(
                String.valueOf(managedObject.getManagedObjectId()),
                StringUtils.replace(sb.toString(), "\"", "''"),
                null, false, true);
    }

    /**
     * Default used by the task-bundle and app dialogs: the label includes the version.
     */
    public SelectItem createSelectItemFromManagedObject(ManagedObject managedObject) {
        return createSelectItemFromManagedObject(managedObject, true);
    }

    /**
     * isAfwEnrolled returns false in this class, so this is false here no matter which rights the
     * user has.
     */
    public boolean checkAfwAction() {
        return deviceSecurityContext.hasContainerActionsRight() && isAfwEnrolled();
    }

    /**
     * Either the AFW path, or the SME auto-lock right together with container availability and an
     * enrolled SSW or SSE app, passes the first part. The migration rule applies to both.
     */
    public boolean checkContainerAccessControl() {
        return (checkAfwAction() || (deviceSecurityContext.hasModifySmeAutoLockRight() && userBean.isDalvavioContainerAvailable() &&
                (BooleanParser.isValueTrue(device.getPropertyValue("ssw_app.enrolled")) ||
                        BooleanParser.isValueTrue(device.getPropertyValue("sse_app.enrolled"))))) &&
                (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Counts as allowed in both modes: allowed by admin or compliance, or green by admin or
     * compliance.
     */
    public boolean checkDeviceNac() {
        return NACState.ALLOWED_BY_ADMIN.equals(device.getNacState()) ||
                NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState()) ||
                NACState.GREEN_BY_ADMIN.equals(device.getNacState()) ||
                NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState());
    }

    /**
     * The six health checks are only true with the central UI on, each for one colour and source.
     */
    public boolean checkDeviceReportHealthGreenByCompliance() {
        return checkCoreSmcInCloud() && NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthGreenByAdmin() {
        return checkCoreSmcInCloud() && NACState.GREEN_BY_ADMIN.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthYellowByCompliance() {
        return checkCoreSmcInCloud() && NACState.YELLOW_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthYellowByAdmin() {
        return checkCoreSmcInCloud() && NACState.YELLOW_BY_ADMIN.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthRedByCompliance() {
        return checkCoreSmcInCloud() && NACState.RED_BY_COMPLIANCE.equals(device.getNacState());

    }

    public boolean checkDeviceReportHealthRedByAdmin() {
        return checkCoreSmcInCloud() && NACState.RED_BY_ADMIN.equals(device.getNacState());
    }

    /**
     * The four container checks split on active versus not active and on allowed versus denied;
     * for example, an inactive device allowed by compliance only passes
     * isContainerStateAllowedButNotActive.
     */
    public boolean isContainerStateAllowed() {
        return device.getContainerActive() && (
                ContainerState.ALLOWED_BY_ADMIN.equals(device.getContainerState())
                        || ContainerState.ALLOWED_BY_COMPLIANCE.equals(device.getContainerState())
        );
    }

    public boolean isContainerStateAllowedButNotActive() {
        return !device.getContainerActive() && (
                ContainerState.ALLOWED_BY_ADMIN.equals(device.getContainerState())
                        || ContainerState.ALLOWED_BY_COMPLIANCE.equals(device.getContainerState())
        );
    }

    public boolean isContainerStateDenied() {
        return device.getContainerActive() && (
                ContainerState.DENIED_BY_ADMIN.equals(device.getContainerState())
                        || ContainerState.DENIED_BY_COMPLIANCE.equals(device.getContainerState())
        );
    }

    public boolean isContainerStateDeniedAndNotActive() {
        return !device.getContainerActive() && (
                ContainerState.DENIED_BY_ADMIN.equals(device.getContainerState())
                        || ContainerState.DENIED_BY_COMPLIANCE.equals(device.getContainerState())
        );
    }

    /**
     * True only for the two admin-set states, whatever the active flag.
     */
    public boolean isContainerStateSetByAdmin() {
        return ContainerState.ALLOWED_BY_ADMIN.equals(device.getContainerState())
                || ContainerState.DENIED_BY_ADMIN.equals(device.getContainerState());
    }

    public String generateSearchFieldExceptionMessage(boolean sr, String field1, String field2, String field3) {
        return Utilities.generateSearchFieldExceptionMessage(sr, field1, field2, field3);
    }

    /**
     * With the central UI, redirects to the endpoint URL and then invalidates the session; a
     * failed redirect is only logged at debug level. Without it, the session is invalidated and
     * login is returned.
     */
    public String redirectToCentralEndpoint() {
        LOGGER.debug("redirectToCentralComputerEndpoint()");
        if (systemProperties.isCentralUI()) {
            String redirectTarget = getCentralEndpointUrl();
            try {
                FacesContext.getCurrentInstance().getExternalContext().redirect(redirectTarget);
            } catch (IOException e) {
                LOGGER.debug("Could not re-direct to: '" + redirectTarget + "'", e);
            }
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            return "";
        }
        FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
        return "/login.xhtml?faces-redirect=true";
    }

    /**
     * Reads the "referer" session attribute, not the "request-referer" one used by
     * prepareRedirectToCentral. Returns "" when the attribute is missing.
     */
    protected String getCentralEndpointUrl() {
        String redirectTarget = "";
        HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        Object referer = session.getAttribute("referer");
        if (referer != null) {
            redirectTarget = buildRedirectUrl(referer);
        }
        return redirectTarget;
    }

    /**
     * Replaces every "/dashboard" with the mobile endpoint path for the device's cloud endpoint
     * id, converted to the other UUID format. base/dashboard becomes
     * base/devices/mobiles/<id>/summary. A blank referer falls back to central.logout.uri.
     */
    protected String buildRedirectUrl(Object referer) {
        String redirectTarget = String.valueOf(referer);
        if (StringUtils.isNotBlank(redirectTarget)) {
            String storedEndpointId = device.getPropertyValue("cloud.endpoint.id");
            String cloudEndpointId = Utilities.convertJavaUuidToRubyUuid(storedEndpointId);
            redirectTarget = StringUtils.replace(redirectTarget, "/dashboard", "/devices/mobiles/" + cloudEndpointId + "/summary");
        } else {
            redirectTarget = systemProperties.getProperty("central.logout.uri");
        }
        return redirectTarget;
    }

    protected abstract Device createNewDevicePlatformSpecific();

    /**
     * Called from initializeDeviceInformation on every load, after the common fields are set.
     */
    protected abstract void initializePlatformSpecificDeviceInformation();

    protected abstract void refreshPhoneNumberToShow();

    /**
     * Every redirect URL in this class starts from this builder, so it decides which platform page
     * the user returns to.
     */
    protected abstract RequestUrlBuilder getPlatformSpecificUrlBuilder();

    public boolean isCentralEndpointLinkAvailable() {
        return false;
    }

    protected abstract boolean checkDisplayKbaInformationForAdmin();

    /**
     * While editing, the name comes from the map for the group picked in the dropdown, so it
     * follows the selection before saving. In view mode it comes from the device's current group.
     */
    public String getActiveComplianceSetName() {
        if (DeviceOwner.employee.equals(device.getDeviceOwner())) {
            return editMode ? employeeComplianceRules.get(tmpSelectedDeviceGroupId)
                    : device.getDeviceGroup().getEmployeeComplianceCriteriaSet().getName();
        }
        return editMode ? corporateComplianceRules.get(tmpSelectedDeviceGroupId)
                : device.getDeviceGroup().getCorporateComplianceCriteriaSet().getName();
    }

    public Long getTmpSelectedDeviceGroupId() {
        return tmpSelectedDeviceGroupId;
    }

    public void setTmpSelectedDeviceGroupId(Long tmpSelectedDeviceGroupId) {
        this.tmpSelectedDeviceGroupId = tmpSelectedDeviceGroupId;
    }

    public List<Map.Entry<String, String>> getServerDevicePropertyEntries() {
        return serverDeviceProperties;
    }

    public List<Map.Entry<String, String>> getClientDevicePropertyEntries() {
        return clientDeviceProperties;
    }

    public List<Map.Entry<String, String>> getFilteredServerDevicePropertyEntries() {
        return filteredServerDevicePropertyEntries;
    }

    public List<Map.Entry<String, String>> getFilteredClientDevicePropertyEntries() {
        return filteredClientDevicePropertyEntries;
    }

    public void setFilteredServerDevicePropertyEntries(List<Map.Entry<String, String>> filteredServerDevicePropertyEntries) {
        this.filteredServerDevicePropertyEntries = filteredServerDevicePropertyEntries;
    }

    public void setFilteredClientDevicePropertyEntries(List<Map.Entry<String, String>> filteredClientDevicePropertyEntries) {
        this.filteredClientDevicePropertyEntries = filteredClientDevicePropertyEntries;
    }

    public boolean isShowConfirmDialog() {
        return showConfirmDialog;
    }

    public void setShowConfirmDialog(boolean showConfirmDialog) {
        this.showConfirmDialog = showConfirmDialog;
    }

    public boolean isShowSelectObjectDialog() {
        return showSelectObjectDialog;
    }

    public void setShowSelectObjectDialog(boolean showSelectObjectDialog) {
        this.showSelectObjectDialog = showSelectObjectDialog;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public String getDialogConfirmMethod() {
        return dialogConfirmMethod;
    }

    public void setDialogConfirmMethod(String dialogConfirmMethod) {
        this.dialogConfirmMethod = dialogConfirmMethod;
    }

    public String getDialogCloseMethod() {
        return dialogCloseMethod;
    }

    public void setDialogCloseMethod(String dialogCloseMethod) {
        this.dialogCloseMethod = dialogCloseMethod;
    }

    public List<SelectItem> getDialogSelectableItems() {
        return dialogSelectableItems;
    }

    public void setDialogSelectableItems(List<SelectItem> dialogSelectableItems) {
        this.dialogSelectableItems = dialogSelectableItems;
    }

    public String getDialogSelectedItem() {
        return dialogSelectedItem;
    }

    public void setDialogSelectedItem(String dialogSelectedItem) {
        this.dialogSelectedItem = dialogSelectedItem;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public boolean isEasAvailable() {
        return easAvailable;
    }

    public boolean isNacAvailable() {
        return nacAvailable;
    }

    public Integer getCountOfOpenTasks() {
        return countOfOpenTasks;
    }

    public List<SelectItem> getSelectableDeviceOwnerItems() {
        return selectableDeviceOwnerItems;
    }

    public List<SelectItem> getSelectableDeviceGroupItems() {
        return selectableDeviceGroupItems;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIdToolTip() {
        return deviceIdToolTip;
    }

    /**
     * A null id means the device has never been saved; onSaveDevice picks its permission branch on
     * this.
     */
    public boolean isNewDevice() {
        return device.getDeviceId() == null;
    }

    public String getPhoneNumberToShow() {
        return phoneNumberToShow;
    }

    public void setPhoneNumberToShow(String phoneNumberToShow) {
        this.phoneNumberToShow = phoneNumberToShow;
    }

    /**
     * Only ManagedState.managed counts; any other state, null included, is treated as not managed.
     */
    public boolean isDeviceManaged() {
        return ManagedState.managed.equals(device.getManagedState());
    }

    /**
     * Detects whether the SMC is currently activated on the device.
     *
     * @return true If the status property for smc_app is "true", it's activated.
     */
    public boolean isSmcActivated() {
        return BooleanParser.isValueTrue(device.getPropertyValue("smc_app.activated"));
    }

    /**
     * Detects whether the SMC is enrolled in some way.
     */
    public boolean isSmcEnrolledSomehow() {
        return DeviceUtils.isSmcEnrolledSomehow(device);
    }

    /**
     * Detects whether the SMC APP activation is triggered.
     */
    public boolean isSmcActivationTriggered() {
        return DeviceUtils.isSmcActivationTriggered(device);
    }

    /**
     * Detects if the SMC APP is primary.
     */
    public boolean isSmcPrimaryApp() {
        return DeviceUtils.isSmcPrimaryApp(device);
    }

    /**
     * Detects if only the container is enrolled.
     *
     * @return false when there is no device.
     */
    public boolean isDalvavioContainerOnlyEnrolled() {
        if (device == null) {
            return false;
        }
        return DeviceUtils.isDalvavioContainerOnlyEnrolled(device);
    }

    /**
     * Detects if just SMSEC was enrolled.
     *
     * @return false when there is no device.
     */
    public boolean isSmSecOnlyEnrolled() {
        if (device == null) {
            return false;
        }
        return DeviceUtils.isSmSecOnlyEnrolled(device);
    }

    /**
     * The subclass's calculator is created on first use and reused for every later call.
     */
    public Integer getActiveDeviceTabIndex() {
        if (tabCalculator == null) {
            tabCalculator = getTabCalcutator();
        }
        return tabCalculator.getActiveTabIndex();
    }

    protected abstract TabCalculator<? extends TabCalculator.TabCalculatorEnum> getTabCalcutator();

    public String getTmpDevicePropertyKey() {
        return tmpDevicePropertyKey;
    }

    public void setTmpDevicePropertyKey(String tmpDevicePropertyKey) {
        this.tmpDevicePropertyKey = tmpDevicePropertyKey;
    }

    public String getTmpDevicePropertyValue() {
        return tmpDevicePropertyValue;
    }

    public void setTmpDevicePropertyValue(String tmpDevicePropertyValue) {
        this.tmpDevicePropertyValue = tmpDevicePropertyValue;
    }

    public boolean isAddNewDeviceProperty() {
        return addNewDeviceProperty;
    }

    public boolean isShowEditPropertyDialog() {
        return showEditPropertyDialog;
    }

    public String getDialogMessageParameter() {
        return dialogMessageParameter;
    }

    public boolean isShowTextMessageDialog() {
        return showTextMessageDialog;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public List<CustomDeviceProperty> getCustomDeviceProperties() {
        return customDeviceProperties;
    }

    public void setCustomDeviceProperties(List<CustomDeviceProperty> customDeviceProperties) {
        this.customDeviceProperties = customDeviceProperties;
    }

    public List<CustomDeviceProperty> getFilteredCustomDeviceProperties() {
        return filteredCustomDeviceProperties;
    }

    public void setFilteredCustomDeviceProperties(List<CustomDeviceProperty> filteredCustomDeviceProperties) {
        this.filteredCustomDeviceProperties = filteredCustomDeviceProperties;
    }

    public boolean isShowLocateDeviceDialog() {
        return showLocateDeviceDialog;
    }

    /**
     * Returns the location date shifted to the wall-clock time of the display timezone.
     */
    public Date getLocationDateAtTimezoneForDisplay() {
        // Formats the instant in the display zone, then parses that text back in the JVM default
        // zone. With a UTC server and a UTC+2 display zone, 10:00 UTC becomes a Date at 12:00 UTC.
        // Milliseconds are dropped.
        Date dateValue = getLocationDate();
        if (dateValue != null) {
            String EXCHANGE_PATTERN = "yyyy MM dd HH mm ss";
            ZonedDateTime locationDateAtTimezoneForDisplay = ZonedDateTime.ofInstant(dateValue.toInstant(), ZoneId.of(localeChanger.getTimezoneForDisplay()));
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern(EXCHANGE_PATTERN);
            String location = locationDateAtTimezoneForDisplay.format(dtf);
            SimpleDateFormat sdf = new SimpleDateFormat(EXCHANGE_PATTERN);
            try {
                return sdf.parse(location);
            } catch (ParseException e) {
                LOGGER.error("Cannot parse timezone converted location date. " + e.getMessage());
            }
        }
        return null;
    }

    public Date getLocationDate() {
        // A clone is returned, so callers cannot change the stored location date.
        if (locationDate != null) {
            return (Date) locationDate.clone();
        }
        return null;
    }

    public String getLocationLocationAccuracy() {
        return locationLocationAccuracy;
    }

    public boolean isRequestDeviceLocationAvailable() {
        return requestDeviceLocationAvailable;
    }

    public boolean isDeviceLocationAvailable() {
        return deviceLocationAvailable;
    }

    public boolean isSseEnrolled() {
        return sseEnrolled;
    }

    public void setSseEnrolled(boolean sseEnrolled) {
        this.sseEnrolled = sseEnrolled;
    }

    public boolean isSswEnrolled() {
        return sswEnrolled;
    }

    public void setSswEnrolled(boolean sswEnrolled) {
        this.sswEnrolled = sswEnrolled;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public List<ComplianceViolation> getFilteredComplianceViolations() {
        return filteredComplianceViolations;
    }

    public void setFilteredComplianceViolations(List<ComplianceViolation> filteredComplianceViolations) {
        this.filteredComplianceViolations = filteredComplianceViolations;
    }

    public List<InstalledCertificate> getFilteredInstalledCertificates() {
        return filteredInstalledCertificates;
    }

    public void setFilteredInstalledCertificates(List<InstalledCertificate> filteredInstalledCertificates) {
        this.filteredInstalledCertificates = filteredInstalledCertificates;
    }

    public LdapUserAssignment getLdapUserAssignment() {
        return ldapUserAssignment;
    }

    public void setLdapUserAssignment(LdapUserAssignment ldapUserAssignment) {
        this.ldapUserAssignment = ldapUserAssignment;
    }

    public Date getLastSseSyncDate() {
        return lastSseSyncDate;
    }

    public void setLastSseSyncDate(Date lastSseSyncDate) {
        this.lastSseSyncDate = lastSseSyncDate;
    }

    public Date getLastSswSyncDate() {
        return lastSswSyncDate;
    }

    public void setLastSswSyncDate(Date lastSswSyncDate) {
        this.lastSswSyncDate = lastSswSyncDate;
    }

    public String getDialogNote() {
        return dialogNote;
    }

    public void setDialogNote(String dialogNote) {
        this.dialogNote = dialogNote;
    }

    public boolean isAfwEnrolled() {
        return false;
    }

    public boolean isAfwProfileOwner() {
        return false;
    }

    public boolean isAfwDeviceOwner() {
        return false;
    }

    public boolean isIosUserEnrolled() {
        return false;
    }

    public boolean isAndroidDevice() {
        return OsPlatform.android.equals(device.getOs().getPlatform());
    }

    public boolean isIosDevice() {
        return OsPlatform.ios.equals(device.getOs().getPlatform());
    }

    public boolean isChromeDevice() {
        return OsPlatform.chrome.equals(device.getOs().getPlatform());
    }

    public boolean isWindowsDesktopDevice() {
        return OsPlatform.windowsdesktop.equals(device.getOs().getPlatform());
    }

    public void setInstalledCertificates(List<InstalledCertificate> installedCertificates) {
        this.installedCertificates = installedCertificates;
    }

    public List<InstalledCertificate> getInstalledCertificates() {
        return installedCertificates;
    }

    public String getMaxDeviceSendMessage() {
        return String.valueOf(LengthValidationConstants.MAX_DEVICE_SEND_MESSAGE);
    }

    public List<ComplianceViolation> getComplianceViolations() {
        return complianceViolations;
    }

    public void setComplianceViolations(List<ComplianceViolation> complianceViolations) {
        this.complianceViolations = complianceViolations;
    }

    public Map<String, SortMeta> getPreSortOrder(String tableId, String columnId) {
        // Finds the column by its full client id under showDeviceForm:deviceModelTabView. It
        // returns a one-entry immutable map that sorts that column ascending by the
        // sortByScheduledDate field.
        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
        UIColumn uiColumn = (UIColumn) viewRoot.findComponent("showDeviceForm:deviceModelTabView:" + tableId + ":" + columnId);

        SortMeta sm1 = new SortMeta(uiColumn.getColumnKey(), "sortByScheduledDate", SortOrder.ASCENDING, null);
        return Map.of(uiColumn.getColumnKey(), sm1);
    }

    protected String determinePageAfterCancel() {
        // From a user page, the first available user page wins, in this order: cloud (SMC in
        // cloud), external, internal, then the isAzureUserAvailable page. With none available, the
        // referer and list fallbacks below apply.
        if (fromUser) {
            if (userBean.isCloudUserAvailable() && userBean.isSmcInCloud()) {
                return "/content/clouduser/showCloudUser.xhtml?faces-redirect=true";
            } else if (userBean.isExternalUserAvailable() && !userBean.isSmcInCloud()) {
                return "/content/externalusers/showExternalUser.xhtml?faces-redirect=true";
            } else if (userBean.isInternalUserAvailable() && !userBean.isSmcInCloud()) {
                return "/content/internalusers/showInternalUser.xhtml?faces-redirect=true";
            } else if (userBean.isAzureUserAvailable() && !userBean.isSmcInCloud()) {
                return "/content/azure/users/showAzureUser.xhtml?faces-redirect=true";
            }
        }

        // A stored referer is redirected to directly and "" is returned; if that redirect fails,
        // the device list is used.
        if (redirectToReferer && StringUtils.isNotBlank(sessionInfo.getDeviceDetailsReferer())) {
            try {
                FacesContext.getCurrentInstance().getExternalContext().redirect(sessionInfo.getDeviceDetailsReferer());
                // the redirect has already been sent, so no navigation outcome is returned
                return "";
            } catch (IOException e) {
                LOGGER.debug("could not redirect back to referer, redirecting to device list", e);
            }
        }

        return "/content/devices/listDevices.xhtml?faces-redirect=true";
    }

    public boolean checkCollectClientLogFiles() {
        // Uses device.getCustomer() for the transition check but the loaded customer field for the
        // migration rule.
        boolean hasUpdateClientLogLevelRight = deviceSecurityContext.hasRequestClientLogRight();
        boolean taskSupported =
                transitionUtilsService.determineCollectLogFilesTransitionErrorCode(device, device.getCustomer(), TransitionCreator.admin, 0) == TransitionErrorCodes.NO_ERROR;
        return hasUpdateClientLogLevelRight && taskSupported && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Actual handling of pressing the 'Request client log files' button.
     */
    public void onCollectClientLogFiles() {
        // The log request carries the user's email, so without one only a warning is shown and no
        // dialog opens.
        LOGGER.debug("onCollectClientLogFiles()");
        if (StringUtils.isEmpty(userBean.getUserEmail())) {
            Utilities.addGlobalMessageToContext("inv_devices_collectClientLogFiles_error_email_address_not_available",
                    FacesMessage.SEVERITY_WARN);
            return;
        }

        // The widget is opened by script as well as by the flag, so the dialog shows without
        // waiting for a re-render.
        primeFaces.executeScript("PF('confirmDialogWidgetVar').show();");
        showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_collectClientLogFiles");
        dialogConfirmMethod = "onCollectClientLogFilesConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_collectClientLogFiles_confirm");
        // Only AFW device-owned devices get the extra checkbox; its value is reset to false each
        // time the dialog opens.
        if (ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType())) {
            showConfirmDialogCheckbox1 = true;
            confirmDialogCheckBox1Value = false;
            confirmDialogCheckbox1Msg =
                    facesContextService.getLocalizedMessage("inv_devices_collectClientLogFiles_confirm_afw_device_owner_option");
        } else {
            showConfirmDialogCheckbox1 = false;
            confirmDialogCheckBox1Value = false;
        }
    }

    /**
     * This method is called after the 'Request client log files'-dialog is confirmed by the user.
     * It sends a request to start the client logging process.
     *
     * @return redirect to the tasks page, or an empty string on failure
     */
    public String onCollectClientLogFilesConfirmed() {
        // The return inside try runs after finally, so the dialog is closed before the redirect is
        // used.
        LOGGER.debug("onCollectClientLogFilesConfirmed()");
        if (!checkCollectClientLogFiles()) {
            LOGGER.warn("user does not have permission to collect log files of the device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            deviceService.collectClientLogFiles(device.getDeviceId(), userBean.getUserEmail(), confirmDialogCheckBox1Value);
            facesContextService.displayGeneralTaskCreatedMessage();

            return requestTasksUrl();
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not create collect log files transisition for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
            onCloseDialog();
        }
    }

    public boolean checkRequestRemoteControl() {
        // Needs a stored access token for the customer, SMC enrolled in some form, Android or iOS,
        // and the migration rule; no security-context right is checked here.
        final Os os = device.getOs();
        final boolean tvAccessTokenExisting =
                StringUtils.isNotBlank(customer.getPropertyValue("teamViewer.accessTokenJson"));
        final boolean lockedForMigration = CustomerUtils.isLockedForMigration(customer) && !systemProperties.isCentralUI();
        final boolean smcEnrolledSomehow = DeviceUtils.isSmcEnrolledSomehow(device);
        final boolean platformAllowed = os.isAndroidPlatform() || os.isIosPlatform();
        return tvAccessTokenExisting && smcEnrolledSomehow && !lockedForMigration && platformAllowed;
    }

    /**
     * Actual handling of pressing the 'Request remote control' button.
     */
    public void onRequestRemoteControl() {
        // Only opens the dialog; the session is created on confirmation.
        LOGGER.debug("onRequestRemoteControl()");
        showRequestRemoteControlDialog = true;
    }

    /**
     * This method is called after the 'Request remote control'-dialog is closed by the user.
     * If a session was opened, it shows the task tab of the device.
     *
     * @return redirect to the task tab of the device, or an empty string
     */
    public String onCloseRequestRemoteControl() {
        // Clears the waiting text and closes the dialog. If a session was opened, it redirects to
        // the task tab so the new task shows.
        LOGGER.debug("onCancelRequestRemoteControl()");
        teamViewerWaitingMessage = null;
        showRequestRemoteControlDialog = false;

        if (sessionOpen) {
            return refreshTaskview();
        }

        return "";
    }

    /**
     * This method is called after the 'Request remote control'-dialog is confirmed by the user.
     * It sends a request to establish a remote connection.
     *
     * @return an empty string; on success the browser is redirected to the supporter link
     * @throws IOException if the redirect fails
     */
    public String onRequestRemoteControlConfirmed() throws IOException {
        // Fills the user data, creates a session, marks it open, and records the control request
        // with both links and the session code. It then sends the browser to the supporter link; a
        // failed redirect throws IOException to the caller.
        LOGGER.debug("onRequestRemoteControlConfirmed()");
        if (!checkRequestRemoteControl()) {
            LOGGER.warn("user does not have permission to remote control the device");
            deviceSecurityContext.rejectRequest();
            return "";
        }

        try {
            setTeamViewerUserData();

            final TeamViewerSessionResponse response =
                    teamViewerService.createSession(customer, "Dalvavio Mobile", null, teamViewerUserName,
                            teamViewerEndCustomerEmail);
            final String supporterLink = response.getSupporterLink();
            final String endCustomerLink = response.getEndCustomerLink();
            final String sessionCode = response.getCode();
            // Set right after the session exists, so closing the dialog later still goes to the
            // task tab.
            sessionOpen = true;

            deviceService
                    .requestRemoteControl(device.getDeviceId(), supporterLink, endCustomerLink, teamViewerEndCustomerEmail, sessionCode,
                            null);
            facesContextService.displayGeneralTaskCreatedMessage();
            facesContextService
                    .addGlobalMessageToContext("inv_devices_teamViewer_request_remote_control_success", FacesMessage.SEVERITY_INFO);

            showRequestRemoteControlDialog = false;

            FacesContext.getCurrentInstance().getExternalContext().redirect(supporterLink);
        } catch (TeamViewerServiceException e) {
            // The error cause's message key is localized and passed as the parameter of whichever
            // message fits the error class below.
            String[] errorCauseMsgs =
                    {facesContextService.getLocalizedMessage(e.getErrorCause().getMessageKey())};

            if (TeamViewerUtils.FATAL_ERROR.test(e.getErrorCause())) {
                LOGGER.fatal("A fatal error occurred.", e);
                facesContextService
                        .addGlobalMessageToContext("user_settings_teamViewer_general_fatal_error_message", errorCauseMsgs,
                                FacesMessage.SEVERITY_ERROR);
            } else if (TeamViewerUtils.TEMPORARY_ERROR.test(e.getErrorCause())) {
                LOGGER.error("A temporary error occurred. This could be resolved by executing the last action again.");
                facesContextService
                        .addGlobalMessageToContext("user_settings_teamViewer_configuration_sessionCreation_failed_warn", errorCauseMsgs,
                                FacesMessage.SEVERITY_WARN);
            } else {
                LOGGER.error("An undefined error occurred.");
                facesContextService.addGlobalMessageToContext("user_settings_teamViewer_general_error_message", errorCauseMsgs,
                        FacesMessage.SEVERITY_ERROR);
            }
        }

        // Reached after the catch and in the normal case; the response has already been redirected
        // on success.
        showRequestRemoteControlDialog = false;
        return "";
    }

    protected void setTeamViewerUserData() {
        // abbreviate keeps the result within the limit, with "..." included: a 120-character name
        // becomes 97 characters plus "...", and the email is cut to 254 the same way.
        teamViewerUserName = StringUtils.abbreviate(sessionInfo.getLoggedInUserName(), 100);
        teamViewerEndCustomerEmail = StringUtils.abbreviate(userBean.getUserEmail(), 254);
    }

    /**
     * Gets the localized page title, based on the current user action.
     */
    protected void calculatePageTitle() {
        // Only called at the end of init, so switching to edit mode goes through a redirect to get
        // the edit title.
        if (!editMode) {
            pageTitle = facesContextService.getLocalizedMessage("inv_devices_showDevice_caption");
        } else {
            pageTitle = facesContextService.getLocalizedMessage("inv_devices_editDevice_caption");
        }
    }

    protected boolean checkLdapServerConfigOnFieldFirstName() {
        // Each LDAP field check needs a server configuration and a non-blank mapping for that
        // field.
        return ldapUserAssignment.ldapServerConfig != null && StringUtils
                .isNotBlank(ldapUserAssignment.ldapServerConfig.getFieldFirstName());
    }

    protected boolean checkLdapServerConfigOnFieldLastName() {
        return ldapUserAssignment.ldapServerConfig != null && StringUtils
                .isNotBlank(ldapUserAssignment.ldapServerConfig.getFieldLastName());
    }

    protected boolean checkLdapServerConfigOnFieldEmail() {
        return ldapUserAssignment.ldapServerConfig != null && StringUtils
                .isNotBlank(ldapUserAssignment.ldapServerConfig.getFieldEmailAddress());
    }

    public boolean renderFirstNameInLdapSearchUserWizard() {
        // First and last name are never shown under cloud management. Otherwise they need internal
        // LDAP, a mapped LDAP field, or the isAzureUserManagement flag.
        return !ldapUserAssignment.isCloudManagement && (ldapUserAssignment.isInternalLdap ||
                checkLdapServerConfigOnFieldFirstName() || ldapUserAssignment.isAzureUserManagement);
    }

    public boolean renderLastNameInLdapSearchUserWizard() {
        return !ldapUserAssignment.isCloudManagement && (ldapUserAssignment.isInternalLdap ||
                checkLdapServerConfigOnFieldLastName() || ldapUserAssignment.isAzureUserManagement);
    }

    public boolean renderEmailInLdapSearchUserWizard() {
        // Unlike the name fields, the email field is also shown under cloud management.
        return ldapUserAssignment.isCloudManagement || (ldapUserAssignment.isInternalLdap ||
                checkLdapServerConfigOnFieldEmail() || ldapUserAssignment.isAzureUserManagement);
    }

    public boolean checkUserAssignmentOptionsAvailable() {
        // Assignment options are blocked for AFW and iOS user-enrolled devices even when
        // assignment itself is available.
        return isUserAssignmentAvailable()
                && !isAfwEnrolled()
                && !isIosUserEnrolled();
    }

    public boolean isUserAssignmentOptionsTooltipVisibile() {
        // The tooltip explains why the options are blocked;
        // getUserAssignmentUnavailableTooltipMessageKey picks its text.
        return isUserAssignmentAvailable() && !checkUserAssignmentOptionsAvailable();
    }

    public boolean isUserAssignmentAvailable() {
        return editMode && !ldapUserAssignment.isLdapNone();
    }

    public String getUserAssignmentUnavailableTooltipMessageKey() {
        // AFW is tested before iOS user enrollment, and the generic key covers every other reason.
        if (isAfwEnrolled()) {
            return "inv_devices_addLdapLink_disabled_ae_tooltip";
        } else if (isIosUserEnrolled()) {
            return "inv_devices_addLdapLink_disabled_ios_ued_tooltip";
        } else {
            return "inv_devices_addLdapLink_disabled_tooltip";
        }
    }

    public boolean isShowEnrollmentComOnly() {
        return showEnrollmentComOnly;
    }

    public void setShowEnrollmentComOnly(boolean showEnrollmentComOnly) {
        this.showEnrollmentComOnly = showEnrollmentComOnly;
    }

    public boolean isShowEnrollmentChrome() {
        return showEnrollmentChrome;
    }

    public void setShowEnrollmentChrome(boolean showEnrollmentChrome) {
        this.showEnrollmentChrome = showEnrollmentChrome;
    }

    /**
     * @param date Date object (can be null)
     * @return true if the date is later than now
     */
    public boolean isDateAfterNow(Date date) {
        // A null date counts as not in the future; otherwise both sides are compared as local
        // times in the system zone.
        if (date == null) {
            return false;
        }
        LocalDateTime ldt = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
        return ldt.isAfter(LocalDateTime.now());
    }

    /**
     * Used to bind the 'activeDeviceTabIndex' attribute in the devices/user preview
     */
    public void setActiveDeviceTabIndex(Integer activeDeviceTabIndex) {
        // nothing to do here
    }

    public boolean isDeviceRooted() {
        return deviceRooted;
    }

    public boolean isDeviceEncrypted() {
        return deviceEncrypted;
    }

    public boolean isPasscodeSetOnDevice() {
        return passcodeSetOnDevice;
    }

    public boolean isDeviceRootedDetailsAvailable() {
        return deviceRootedDetailsAvailable;
    }

    public boolean isDeviceEncryptedDetailsAvailable() {
        return deviceEncryptedDetailsAvailable;
    }

    public boolean isDevicePasscodeDetailsAvailable() {
        return devicePasscodeDetailsAvailable;
    }

    public boolean isMacOsDevice() {
        return OsPlatform.macos.equals(device.getOs().getPlatform());
    }

    public String getDeviceEmail() {
        // Shows the device's effective email, not the raw email field that the form edits.
        return device.getEffectiveEmail();
    }

    public String getDeviceLocateReason() {
        return deviceLocateReason;
    }

    public void setDeviceLocateReason(String deviceLocateReason) {
        this.deviceLocateReason = deviceLocateReason;
    }

    public String refreshTaskview() {
        // Same target as requestTasksUrl; used when the remote-control dialog closes after a
        // session was opened.
        LOGGER.debug("refreshTaskview()");
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        rub.addParameter("tab", "task");
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
        rub.addParameter("faces-redirect", "true");
        return rub.buildUrl();
    }

    public boolean isSupervisedStateAvailable() {
        // Needs SMC for the user, an iOS device, and an enrollment that is neither SmSec-only nor
        // container-only.
        boolean smcAvailable = userBean.isSmcAvailable();
        boolean iosPlatform = device.getOs().isIosPlatform();
        boolean smSecOnlyEnrolled = DeviceUtils.isSmSecOnlyEnrolled(device);
        boolean dalvavioContainerOnlyEnrolled = DeviceUtils.isDalvavioContainerOnlyEnrolled(device);

        return smcAvailable && iosPlatform && !smSecOnlyEnrolled && !dalvavioContainerOnlyEnrolled;
    }

    public boolean isAutoconfiguredSmSecDevice() {
        return DeviceUtils.isAutoconfiguredSmSecDevice(device);
    }

    public void onDataTableFilter(AjaxBehaviorEvent event){
        // reset the selected value when the table is filtered
        dialogSelectedItem = null;
    }

    public boolean isEscapeHtml() {
        // The dialogs read this to decide whether to escape their texts; only the FRP dialog turns
        // it off, and closing or cancelling turns it back on.
        return escapeHtml;
    }

    public boolean isConfirmDialogCheckBox1Value() {
        return confirmDialogCheckBox1Value;
    }

    public void setConfirmDialogCheckBox1Value(boolean confirmDialogCheckBox1Value) {
        this.confirmDialogCheckBox1Value = confirmDialogCheckBox1Value;
    }

    public boolean isShowConfirmDialogCheckbox1() {
        return showConfirmDialogCheckbox1;
    }

    public String getConfirmDialogCheckbox1Msg() {
        return confirmDialogCheckbox1Msg;
    }

    public String getTeamViewerWaitingMessage() {
        return teamViewerWaitingMessage;
    }

    public void setTeamViewerWaitingMessage(String teamViewerWaitingMessage) {
        this.teamViewerWaitingMessage = teamViewerWaitingMessage;
    }

    public String getTeamViewerUserEmail() {
        // This pair reads and writes teamViewerEndCustomerEmail, the address passed to the session
        // as the end customer's.
        return teamViewerEndCustomerEmail;
    }

    public void setTeamViewerUserEmail(String teamViewerUserEmail) {
        this.teamViewerEndCustomerEmail = teamViewerUserEmail;
    }

    public String getTeamViewerUserName() {
        return teamViewerUserName;
    }

    public void setTeamViewerUserName(String teamViewerUserName) {
        this.teamViewerUserName = teamViewerUserName;
    }

    public boolean isShowRequestRemoteControlDialog() {
        return showRequestRemoteControlDialog;
    }

    public void setShowRequestRemoteControlDialog(boolean showRequestRemoteControlDialog) {
        this.showRequestRemoteControlDialog = showRequestRemoteControlDialog;
    }

    public boolean isDialogShowSearch() {
        return dialogShowSearch;
    }

    public void setDialogShowSearch(boolean dialogShowSearch) {
        this.dialogShowSearch = dialogShowSearch;
    }

    public boolean isSessionOpen() {
        return sessionOpen;
    }

    public void setSessionOpen(boolean sessionOpen) {
        this.sessionOpen = sessionOpen;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getDialogHeader() {
        return dialogHeader;
    }

    public void setDialogHeader(String dialogHeader) {
        this.dialogHeader = dialogHeader;
    }

    public SelectItem getDialogSelectedSelectItem() {
        return dialogSelectedSelectItem;
    }

    public void setDialogSelectedSelectItem(SelectItem dialogSelectedSelectItem) {
        this.dialogSelectedSelectItem = dialogSelectedSelectItem;
    }

    public String getSelectOneLabel() {
        return selectOneLabel;
    }

    /**
     * Package-private, so only code in this package can read the flag.
     */
    boolean isRedirectToReferer() {
        return redirectToReferer;
    }

    public String getDialogConfirmLabel() {
        return dialogConfirmLabel;
    }

    public void setDialogConfirmLabel(String dialogConfirmLabel) {
        this.dialogConfirmLabel = dialogConfirmLabel;
    }

    public boolean isEmailEditable() {
        // Matches validateInput: the email can only be typed in edit mode when no user is linked
        // to the device.
        return editMode && device.getUser() == null;
    }

    public boolean isClientCertType(CertificateType certificateType) {
        // Only the identity certificate type counts as a client certificate.
        return CertificateType.identity.equals(certificateType);
    }


}
