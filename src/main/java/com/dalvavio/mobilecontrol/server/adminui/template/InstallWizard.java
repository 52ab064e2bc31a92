/*
 * Abstract base for the install and uninstall wizards of one platform. It loads the current
 * customer, builds a device filter for the wizard's platform and passes it to the shared
 * FilterSettingsBean. It also moves through the wizard tabs and turns the chosen execution date
 * and time into a Date. Subclasses supply the platform, the finish and cancel actions and the
 * installed app or profile lists. initDeviceFilter() reads the customer loaded by init() and the
 * platform field. onFilterDevices(), onResetFilter() and selectAllOss() work on the lists that
 * initDeviceFilter() builds. onFlowProcess() sets the Back, Next and Finish flags that the page
 * reads.
 */
package com.dalvavio.mobilecontrol.server.adminui.template;

import com.dalvavio.mobilecontrol.server.adminui.converters.OperatingSystemNameShortener;
import com.dalvavio.mobilecontrol.server.adminui.converters.TimestampToStringConverter;
import com.dalvavio.mobilecontrol.server.adminui.devices.DeviceListLoader;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.os.OsService;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;
import org.primefaces.event.TabChangeEvent;

/**
 * All wizard state lives in instance fields: the device and group selections, the uninstall
 * choices, one selected/selectable pair of lists per OS filter, and the execution time inputs. The
 * handlers below read and rewrite these shared fields instead of passing values to each other, so
 * the order in which the page triggers them matters.
 */
public abstract class InstallWizard implements ExtendedDeviceFilterInterface, PageTitle {

    /**
     * Getter method to retrieve the platform of the current install wizard.
     * 
     * @return An OsPlatform value.
     */
    public abstract OsPlatform getPlatform();

    /**
     * Cancel the current install or uninstall wizard and redirect accordingly.
     * 
     * @return The navigation outcome.
     */
    public abstract String onCancelWizard();

    /**
     * Redirect the user to the groups selection.
     */
    public abstract void onGoToGroupsSelection();

    /**
     * Redirect the user to the device selection.
     */
    public abstract void onGoToDeviceSelection();

    /**
     * Based on the parameter the actual action is selected. On a finish event, perform actions.
     * 
     * @param finishType The selected finisher type.
     * @return Returns a string describing the redirect decision.
     */
    public abstract String onFinishElementToInstallWizard(String finishType);

    /**
     * Called on date filter updates for the wizard columns. Implements filtering based on date selection.
     * 
     * @param value The original content.
     * @param filter The (selected) filter date input.
     * @param arg2 The locale.
     * @return True if value should appear in table, and false if not.
     */
    public abstract boolean onFilterByLastSeen(Object value, Object filter, Locale arg2);

    private static final Logger LOGGER = Logger.getLogger(InstallWizard.class);

    /**
     * Appended to log messages. initDeviceFilter() logs, for example, 'could not load device
     * groups - database error' when the group list cannot be read.
     */
    protected static final String LOG_DATABASE_ERROR = " - database error";

    /**
     * Supplies the current customer id, which init() loads and also puts into its error log lines.
     */
    @Inject
    protected SessionInformation sessionInformation;

    /**
     * Shared filter state. init() reads its global device list filter text. initDeviceFilter() and
     * onFilterDevices() mark it active and replace its device filter settings.
     */
    @Inject
    protected FilterSettingsBean filterSettingsBean;

    @Inject
    protected DeviceService deviceService;

    @Inject
    protected DeviceGroupService deviceGroupService;

    @Inject
    protected CustomerService customerService;

    /**
     * Used only in init(), together with the loaded customer, to decide nacAvailable.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    /**
     * Its isEnFormat() decides in getExecDate() which format the time text is checked against, and
     * whether that text is passed through Utilities.parseTime with execTimePm before it is split.
     */
    @Inject
    private LocaleChanger localeChanger;

    @Inject
    protected UserBean userBean;

    @Inject
    protected OsService osService;

    @Inject
    protected SystemProperties systemProperties;

    @Inject
    protected FacesContextService facesContextService;

    /**
     * Used to update the message form within the current ajax response and to move focus to the
     * time input after a validation error in getExecDate().
     */
    @Inject
    protected PrimeFaces primeFaces;

    /**
     * Message key shown for both customer load failures in init(), whether the customer is missing
     * or the persistence call fails.
     */
    private static final String COULD_NOT_FIND = "could_not_find";

    /**
     * Tab ids compared against the old and new steps of each FlowEvent in onFlowProcess(). The
     * uninstall wizard puts the element tab between the device or group tab and the last tab. The
     * install wizard goes straight from the first tab to the last.
     */
    public static final String INSTALL_WIZARD_TAB_DEVICE_OR_GROUP_SELECTION = "deviceOrGroupSelection";
    public static final String UNINSTALL_WIZARD_TAB_ELEMENT_TO_UNINSTALL = "elementToUninstall";
    public static final String INSTALL_WIZARD_TAB_LAST = "lastSelection";

    /**
     * Values of the compliance drop-down. onFilterDevices() maps the TRUE and FALSE values to the
     * plain compliant flag, and LOW, MEDIUM and HIGH to a ComplianceViolationSeverity. The strings
     * are only compared for equality.
     */
    public static final String COMPLIANCE_STATE_NOT_COMPLIANT_HIGH = "COMPLIANT_STATE_DTO_HIGH";
    public static final String COMPLIANCE_STATE_NOT_COMPLIANT_MEDIUM = "COMPLIANT_STATE_DTO_MEDIUM";
    public static final String COMPLIANCE_STATE_NOT_COMPLIANT_LOW = "COMPLIANT_STATE_DTO_LOW";
    public static final String COMPLIANCE_STATE_NOT_COMPLIANT = "COMPLIANT_STATE_DTO_FALSE";
    public static final String COMPLIANCE_STATE_COMPLIANT = "COMPLIANT_STATE_DTO_TRUE";

    /**
     * Loader behind the device table. filteredDevices holds the rows left after table filtering,
     * and selectedDevices holds the rows the user has ticked.
     */
    @Inject
    protected DeviceListLoader devices;
    protected List<Device> filteredDevices;
    /**
     * Starts as an empty list. Both data table handlers replace it with a new empty list.
     * checkSelectionValid() treats null and empty the same way.
     */
    protected List<Device> selectedDevices = new ArrayList<>();

    protected List<DeviceGroup> deviceGroups;
    protected List<DeviceGroup> filteredGroups;
    /**
     * Group counterpart of selectedDevices. It is checked by checkSelectionValid() when
     * showDeviceSelection is false.
     */
    protected List<DeviceGroup> selectedDeviceGroups = new ArrayList<>();

    /**
     * Filled only by a subclass through initInstalledApps(). selectedInstalledApp must be non-null
     * before the app uninstall wizard may move on to the last tab.
     */
    protected List<InstalledApp> installedApps;
    protected List<InstalledApp> filteredInstalledApps;
    protected InstalledApp selectedInstalledApp;

    protected List<AssignedPolicyContainer> installedProfiles;
    protected List<AssignedPolicyContainer> filteredInstalledProfiles;
    /**
     * Must be non-null before the profile uninstall wizard may move from the element tab to the
     * last tab. Otherwise onFlowProcess() keeps the wizard where it is.
     */
    protected AssignedPolicyContainer selectedInstalledProfile;

    /**
     * Read by initDeviceFilter() and onFilterDevices() to choose the one OS filter in use. It is
     * separate from the abstract getPlatform(), which onFlowProcess() uses for its macOS check.
     */
    protected OsPlatform platform;

    /**
     * Chooses between device and group selection. checkSelectionValid() requires the matching
     * list, and createPageTitle() picks the matching title.
     */
    private boolean showDeviceSelection;

    /**
     * The initial values show only Next, which fits the first tab. onFlowProcess() rewrites all
     * three flags on each step change it recognises.
     */
    protected boolean showWizardNext = true;
    protected boolean showWizardBack = false;
    protected boolean showWizardFinish = false;

    /**
     * When either flag is true, onFlowProcess() follows the three-tab uninstall flow. Otherwise it
     * follows the two-tab install flow.
     */
    protected boolean uninstallAppWizard = false;
    protected boolean uninstallProfileWizard = false;

    protected boolean managedSettingsAvailable = false;
    /**
     * Set by init() from the loaded customer. If that load fails they keep their earlier values,
     * which are false on a first call.
     */
    protected boolean nacAvailable, easAvailable, sswAvailable;

    /**
     * Built by initDeviceFilter() with every OS id of the platform. onResetFilter() takes its
     * default managed state from here, and initializeSupportedManagementTypes() writes the
     * management types into it, so it must exist before either of them runs.
     */
    protected DeviceFilterSettings initialFilterSettings;

    /**
     * Each OS filter has a pair of lists: the selected ids (Long) and the SelectItems whose values
     * are those ids. After initDeviceFilter() only the pair for the wizard's platform has entries,
     * and the other selectable lists are empty.
     */
    protected List<Long> filterSelectedOsIdsAndroid;
    protected List<SelectItem> filterSelectableOssAndroid;
    protected List<Long> filterSelectedOsIdsWp8;
    protected List<SelectItem> filterSelectableOssWp8;
    protected List<Long> filterSelectedOsIdsWd;
    protected List<SelectItem> filterSelectableOssWd;
    protected List<Long> filterSelectedOsIdsIos;
    protected List<SelectItem> filterSelectableOssIos;
    protected List<Long> filterSelectedOsIdsMacOs;
    protected List<SelectItem> filterSelectableOssMacOs;
    protected List<Long> filterSelectedOsIdsChrome;
    protected List<SelectItem> filterSelectableOssChrome;
    /**
     * Group ids and their SelectItems. initDeviceFilter() builds them from deviceGroupService with
     * every group preselected.
     */
    protected List<Long> filterSelectedDeviceGoupIds;
    protected List<SelectItem> filterSelectableDeviceGroupIds;
    /**
     * The selectable values are ManagementType constants, and onFilterDevices() casts them back
     * when the selection is empty.
     */
    protected List<ManagementType> filterSelectedManagementTypes;
    protected List<SelectItem> filterSelectableManagementTypes;
    /**
     * Single-choice filters. A null value leaves that criterion out of the settings built by
     * onFilterDevices(), so the DeviceFilterSettings default applies.
     */
    protected ManagedState filterManagedState;
    protected String filterComplianceState;
    protected DeviceOwner filterDeviceOwner;
    protected EASState filterEasState;
    protected NACState filterNacState;
    protected ContainerStateFilter filterSmeState;
    protected SSPState filterSspState;
    protected String filterLastSeenState;
    private String filterUserAssignmentState;
    private String filterCreatedAtDate;
    // app filters
    protected String filterPackageName;
    /**
     * Identifier and version are copied into the settings only when not blank.
     * filterPackageInstalled is copied on every call, so it takes part even when no package text
     * is entered.
     */
    protected String filterPackageIdentifier;
    protected String filterPackageVersion;
    protected boolean filterPackageInstalled;
    // profile filters
    protected String filterProfileName;
    /**
     * As with the app filters, a blank name or version is skipped, but filterProfileInstalled is
     * always passed on.
     */
    protected String filterProfileVersion;
    protected boolean filterProfileInstalled;
    // device property filters
    protected String filterDevPropKey;
    protected String filterDevPropValue;
    /**
     * Defaults to true and is copied into the settings on every onFilterDevices() call.
     * onResetFilter() sets it back to true.
     */
    protected boolean filterDevPropPresent = true;
    // device certificate filter
    protected String filterDevCertExpiry;
    /**
     * Each certificate criterion reaches the settings only when its text is not blank.
     * onResetFilter() sets all three to empty strings.
     */
    protected String filterDevCertIssuer;
    protected String filterDevCertSubject;
    // custom property filter
    protected String filterDevicePropertyMultiKey;
    /**
     * Key and values are copied into the settings on every onFilterDevices() call without a blank
     * or null check. onResetFilter() leaves them unchanged.
     */
    protected List<String> filterDevicePropertyMultiValue;

    protected boolean filterPresetsActive;
    protected String filterPresetName;

    /**
     * Starts as the types passed to initDeviceFilter(). initializeSupportedManagementTypes() then
     * narrows it to the types the customer also supports. Whether it contains NOT_MANAGED decides
     * the default managed state.
     */
    protected List<ManagementType> supportedManagementTypes;

    /**
     * init() sets it from the global filter text, onHandleDataTableFilter() sets it to true and
     * onDataTableFilter() sets it back to false.
     */
    protected boolean currentlyFiltering; // Indicates if device filter is currently active

    /**
     * Built when the object is created, so the labels use the locale that is active at that
     * moment. The first item has an empty value and serves as the caption. The others use their
     * localized text both as value and as label.
     */
    protected SelectItem[] statusOptionsLastSeen = new SelectItem[] {
            new SelectItem("", Utilities.getLocalizedMessage("timestamp_last_seen_caption")),
            new SelectItem(Utilities.getLocalizedMessage("timestamp_gap_few_minutes")),
            new SelectItem(Utilities.getLocalizedMessage("timestamp_gap_1_hour")),
            new SelectItem(Utilities.getLocalizedMessage("timestamp_gap_12_hours")),
            new SelectItem(Utilities.getLocalizedMessage("timestamp_gap_1_day")),
            new SelectItem(Utilities.getLocalizedMessage("timestamp_gap_3_days")),
            new SelectItem(Utilities.getLocalizedMessage("timestamp_gap_1_week")),
            new SelectItem(Utilities.getLocalizedMessage("timestamp_gap_1_month")),
            new SelectItem(Utilities.getLocalizedMessage("timestamp_gap_never")) };
    protected SelectItem[] filterUserAssignmentSelectables = Utilities.generateFilterUserAssignmentSelectItems();
    /**
     * Each value is a message key and each label is that key's localized text. onFilterDevices()
     * passes the chosen key into the settings unchanged. An empty string, as left by
     * onResetFilter(), means no last-seen filter.
     */
    protected SelectItem[] filterLastSeenSelectables = {
            new SelectItem("timestamp_last_15_mins", Utilities.getLocalizedMessage("timestamp_last_15_mins")),
            new SelectItem("timestamp_last_1_hour", Utilities.getLocalizedMessage("timestamp_last_1_hour")),
            new SelectItem("timestamp_last_12_hours", Utilities.getLocalizedMessage("timestamp_last_12_hours")),
            new SelectItem("timestamp_last_1_day", Utilities.getLocalizedMessage("timestamp_last_1_day")),
            new SelectItem("timestamp_last_3_days", Utilities.getLocalizedMessage("timestamp_last_3_days")),
            new SelectItem("timestamp_last_7_days", Utilities.getLocalizedMessage("timestamp_last_7_days")),
            new SelectItem("timestamp_last_30_days", Utilities.getLocalizedMessage("timestamp_last_30_days")),
            new SelectItem("timestamp_last_90_days", Utilities.getLocalizedMessage("timestamp_last_90_days")),
            new SelectItem("timestamp_gap_1_day", Utilities.getLocalizedMessage("timestamp_gap_1_day")),
            new SelectItem("timestamp_gap_3_days", Utilities.getLocalizedMessage("timestamp_gap_3_days")),
            new SelectItem("timestamp_gap_1_week", Utilities.getLocalizedMessage("timestamp_gap_1_week")),
            new SelectItem("timestamp_gap_1_month", Utilities.getLocalizedMessage("timestamp_gap_1_month")),
            new SelectItem("timestamp_gap_3_month", Utilities.getLocalizedMessage("timestamp_gap_3_month")),
            new SelectItem("timestamp_gap_6_months", Utilities.getLocalizedMessage("timestamp_gap_6_months")),
            new SelectItem("timestamp_gap_never", Utilities.getLocalizedMessage("timestamp_gap_never")) };

    /**
     * Null until init() has loaded a customer. It is then built from that customer and rebuilt on
     * each later successful init().
     */
    protected SelectItem[] filterManagedSelectables = null;
    /**
     * Values are the compliance constants above, so the choice reaches filterComplianceState as
     * one of those five strings.
     */
    protected SelectItem[] filterCompliantSelectables = {
            new SelectItem(COMPLIANCE_STATE_COMPLIANT, Utilities.getLocalizedMessage("general_compliant")),
            new SelectItem(COMPLIANCE_STATE_NOT_COMPLIANT, Utilities.getLocalizedMessage("general_not_compliant")),
            new SelectItem(COMPLIANCE_STATE_NOT_COMPLIANT_LOW,
                    Utilities.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantLow")),
            new SelectItem(COMPLIANCE_STATE_NOT_COMPLIANT_MEDIUM,
                    Utilities.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantMedium")),
            new SelectItem(COMPLIANCE_STATE_NOT_COMPLIANT_HIGH,
                    Utilities.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantHigh")) };
    protected SelectItem[] filterOwnerSelectables = {
            new SelectItem(DeviceOwner.corporate, Utilities.getLocalizedMessage("inv_devices_deviceOwner_corporate")),
            new SelectItem(DeviceOwner.employee, Utilities.getLocalizedMessage("inv_devices_deviceOwner_employee")), };
    protected SelectItem[] filterEasSelectables = {
            new SelectItem(EASState.ALLOWED_BY_ADMIN, Utilities.getLocalizedMessage("general_allowed")),
            new SelectItem(EASState.DENIED_BY_ADMIN, Utilities.getLocalizedMessage("general_denied")) };
    /**
     * Like the managed selectables, it stays null until init() succeeds and is rebuilt on each
     * later successful init().
     */
    protected SelectItem[] filterNacSelectables = null;
    protected SelectItem[] filterSmeSelectables = {
            new SelectItem(ContainerStateFilter.ALLOWED, Utilities.getLocalizedMessage("general_allowed")),
            new SelectItem(ContainerStateFilter.ALLOWED_NO_CONTAINER,
                    Utilities.getLocalizedMessage("inv_devices_container_accessAllowedNoContainer")),
            new SelectItem(ContainerStateFilter.DENIED, Utilities.getLocalizedMessage("general_denied")),
            new SelectItem(ContainerStateFilter.DENIED_NO_CONTAINER,
                    Utilities.getLocalizedMessage("inv_devices_container_accessDeniedNoContainer")),
            new SelectItem(ContainerStateFilter.NOT_SUPPORTED, Utilities.getLocalizedMessage("general_not_supported")) };
    protected SelectItem[] filterSspSelectables = {
            new SelectItem(SSPState.SELFPROVISIONING_FINISHED, Utilities.getLocalizedMessage("ssp_registration_finished")),
            new SelectItem(SSPState.SELFPROVISIONING_INPROGRESS, Utilities.getLocalizedMessage("ssp_status_in_progress")),
            new SelectItem(SSPState.SELFPROVISIONING_FAILED, Utilities.getLocalizedMessage("ssp_status_failed")),
            new SelectItem(SSPState.SELFPROVISIONING_DECOMMISSIONED, Utilities.getLocalizedMessage("general_decommissioned")) };

    /**
     * Raw inputs of the last tab. getExecDate() parses executionDate and execTime only when
     * executionMode is '1'. onTabChange() sets the mode to '0' or '1' depending on the chosen tab.
     */
    protected String executionDate;
    protected String execTime;
    protected boolean execTimePm;
    protected String executionMode;
    protected String sendManagedSettingsOnly;

    /**
     * Loaded by init() and null before then. initializeSupportedManagementTypes() reads it, so it
     * always works with the customer from the most recent successful load.
     */
    private Customer customer = null;

    /**
     * Set by onFlowProcess() when an app uninstall wizard runs on macOS, in which case the element
     * tab is skipped.
     */
    protected boolean unassignVppLicenseWizard;

    protected App selectedVppApp;

    protected String pageTitle;

    /**
     * Loads the customer and derives the availability flags and the managed and NAC selectables
     * from it. On either load failure it adds the error message, navigates to the index page and
     * returns early, leaving those fields as they were.
     */
    public void init() {
        LOGGER.debug("init()");
        // Filtering counts as active whenever the global device list filter text is non-empty.
        // isNotEmpty also treats whitespace-only text as non-empty.
        currentlyFiltering = StringUtils
                .isNotEmpty(filterSettingsBean.getGlobalFilterSettings().getGlobalFilterDeviceList());
        try {
            customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
            // EAS needs both the user flag and a customer for which CustomerUtils.isSmSecOnly
            // returns false.
            easAvailable = userBean.isEasAvailable() && !CustomerUtils.isSmSecOnly(customer);
            nacAvailable = CustomerUtils.isNac(customer, mdmSystemConfig);
            sswAvailable = CustomerUtils.isDalvavioContainerAvailable(customer);
        } catch (ObjectNotFoundException e) {
            // The two failures differ only in logging. The not-found case logs the message at
            // error level and the stack trace at debug level. The persistence case logs the whole
            // exception at error level.
            LOGGER.error(String.format("%s: %s",
                    "could not find customer with id " + sessionInformation.getCurrentCustomerId(), e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext(COULD_NOT_FIND, FacesMessage.SEVERITY_ERROR);
            facesContextService.navigateToPage("/content/index.xhtml");
            return;
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not load customer with id " + sessionInformation.getCurrentCustomerId(), e);
            facesContextService.addGlobalMessageToContext(COULD_NOT_FIND, FacesMessage.SEVERITY_ERROR);
            facesContextService.navigateToPage("/content/index.xhtml");
            return;
        }
        // Reached only after a successful load. A repeated init(), as from onResetFilter(),
        // rebuilds both arrays.
        filterManagedSelectables = generateFilterManagedSelectables(customer);
        filterNacSelectables = generateFilterNacSelectables();
    }

    /**
     * Does nothing here. onFlowProcess() calls it when an app uninstall wizard on a platform other
     * than macOS moves to the element tab, so the app table shows whatever installedApps a
     * subclass has loaded.
     */
    protected void initInstalledApps() {
    }

    /**
     * Does nothing here. onFlowProcess() calls it when a profile uninstall wizard moves to the
     * element tab, before the profile table is shown.
     */
    protected void initInstalledProfiles() {
    }

    /**
     * Main action handler for the wizard. According to the current tab/wizard step do the appropriate actions.
     * 
     * @param event The event object with the flow information.
     * @return The new wizard step.
     */

    public String onFlowProcess(FlowEvent event) {
        // Returning oldStep keeps the wizard on the current tab, and any other return value is the
        // tab shown next. Step pairs not handled below pass through with the flags unchanged.
        // Example: an install wizard with showDeviceSelection true and no device ticked fails
        // checkSelectionValid(), so 'deviceOrGroupSelection' is returned.
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // Error ids are built as '<formId>:executionModeSwitch:executionTime', the same id
        // getExecDate() attaches its errors to.
        Optional<String> formId = Utilities.findParentFormId(event.getSource());

        if (oldStep.equals(INSTALL_WIZARD_TAB_LAST)
                && newStep.equals(INSTALL_WIZARD_TAB_DEVICE_OR_GROUP_SELECTION)) {
            // when leaving the date and time selection, remove potentially displayed errors from the time input
            formId.ifPresent(id -> Utilities.removeErrorFromComponent(id + ":executionModeSwitch:executionTime"));
        }

        // The uninstall flow runs deviceOrGroupSelection, elementToUninstall, lastSelection. Each
        // forward step validates its input before the flags change.
        if (uninstallAppWizard || uninstallProfileWizard) {
            if (oldStep.equals(INSTALL_WIZARD_TAB_DEVICE_OR_GROUP_SELECTION)
                    && newStep.equals(UNINSTALL_WIZARD_TAB_ELEMENT_TO_UNINSTALL)) {
                // step from device/group selection to app/profile selection

                if (!checkSelectionValid()) {
                    return oldStep; // no selection; go back
                }

                showWizardBack = true;
                showWizardNext = true;
                showWizardFinish = false;

                // On macOS the app uninstall skips the element tab. The wizard jumps to the last
                // tab with Finish shown and unassignVppLicenseWizard set, and no installed app
                // list is loaded.
                if (uninstallAppWizard && !getPlatform().equals(OsPlatform.macos)) {
                    initInstalledApps();
                } else if (uninstallAppWizard && getPlatform().equals(OsPlatform.macos)) {
                    showWizardNext = false;
                    showWizardFinish = true;
                    unassignVppLicenseWizard = true;
                    return INSTALL_WIZARD_TAB_LAST;
                } else if (uninstallProfileWizard) {
                    initInstalledProfiles();
                }
            } else if (oldStep.equals(UNINSTALL_WIZARD_TAB_ELEMENT_TO_UNINSTALL)
                    && newStep.equals(INSTALL_WIZARD_TAB_LAST)) {
                // step from app/profile selection to confirmation

                if (uninstallAppWizard && selectedInstalledApp == null) {
                    // Only the selection that matches the wizard kind is checked, so an app wizard
                    // never needs a profile and a profile wizard never needs an app.
                    facesContextService.addGlobalMessageToContext("general_select_app", FacesMessage.SEVERITY_ERROR);
                    updateGlobalMessageGrowl();
                    return oldStep; // no app selected; go back
                }

                if (uninstallProfileWizard && selectedInstalledProfile == null) {
                    facesContextService.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
                    updateGlobalMessageGrowl();
                    return oldStep; // no profile selected; go back
                }

                // Moving forward to the confirmation tab hides Next and shows Finish, as at the
                // end of the install flow.
                showWizardBack = true;
                showWizardNext = false;
                showWizardFinish = true;
            } else if (oldStep.equals(INSTALL_WIZARD_TAB_LAST)
                    && newStep.equals(UNINSTALL_WIZARD_TAB_ELEMENT_TO_UNINSTALL)) {
                // back button from confirmation to app/profile selection
                showWizardBack = true;
                showWizardNext = true;
                showWizardFinish = false;
                // Clears an error left on the time input of the last tab, so it is not shown again
                // when the user returns to that tab later.
                Utilities.removeErrorFromComponent(formId.get() + ":executionModeSwitch:executionTime");
            } else if (oldStep.equals(UNINSTALL_WIZARD_TAB_ELEMENT_TO_UNINSTALL)
                    && newStep.equals(INSTALL_WIZARD_TAB_DEVICE_OR_GROUP_SELECTION)) {
                // step from app/profile selection to group selection
                showWizardBack = false;
                // Going back to the first tab hides Back, matching the state the wizard starts in.
                showWizardNext = true;
                showWizardFinish = false;
            }
        } else {
            // The install flow has only two tabs. Moving forward validates the device or group
            // selection before Finish is offered.
            if (oldStep.equals(INSTALL_WIZARD_TAB_DEVICE_OR_GROUP_SELECTION) && newStep.equals(INSTALL_WIZARD_TAB_LAST)) {
                // step from group selection to "Finish" page
                if (!checkSelectionValid()) {
                    return oldStep;
                }
                showWizardBack = true;
                showWizardNext = false;
                showWizardFinish = true;
            } else if (oldStep.equals(INSTALL_WIZARD_TAB_LAST)
                    && newStep.equals(INSTALL_WIZARD_TAB_DEVICE_OR_GROUP_SELECTION)) {
                // step back from "Finish" to either device or group selection
                showWizardBack = false;
                // Going back to the first tab restores the starting flags: only Next is visible.
                showWizardNext = true;
                showWizardFinish = false;
            }
        }
        return newStep;
    }

    public void initDeviceFilter(OsPlatform osPlatform, ManagementType... supportedTypes) {
        // Convenience form that wraps the varargs in a fixed-size list. The List overload copies
        // it into a new ArrayList before it is narrowed.
        initDeviceFilter(osPlatform, Arrays.asList(supportedTypes));
    }

    public void deselectAllOss() {
        // Replaces all six OS selections with new empty lists. The selectable lists stay
        // untouched, so the filter shows every OS unticked.
        filterSelectedOsIdsAndroid = new ArrayList<>();
        filterSelectedOsIdsWp8 = new ArrayList<>();
        filterSelectedOsIdsWd = new ArrayList<>();
        filterSelectedOsIdsIos = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsChrome = new ArrayList<>();
    }

    public void selectAllOss() {
        // Rebuilds all six selections from the selectable lists, so every selectable list must be
        // non-null, as initDeviceFilter() leaves them. For platforms other than the wizard's, the
        // selectable list is empty and so is the rebuilt selection.
        filterSelectedOsIdsAndroid = new ArrayList<>();
        filterSelectedOsIdsWp8 = new ArrayList<>();
        filterSelectedOsIdsWd = new ArrayList<>();
        filterSelectedOsIdsIos = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsChrome = new ArrayList<>();
        for (SelectItem os : filterSelectableOssAndroid) {
            filterSelectedOsIdsAndroid.add((Long) (os.getValue()));
        }
        for (SelectItem os : filterSelectableOssWp8) {
            filterSelectedOsIdsWp8.add((Long) (os.getValue()));
        }
        for (SelectItem os : filterSelectableOssWd) {
            filterSelectedOsIdsWd.add((Long) (os.getValue()));
        }
        for (SelectItem os : filterSelectableOssIos) {
            filterSelectedOsIdsIos.add((Long) (os.getValue()));
        }
        for (SelectItem os : filterSelectableOssMacOs) {
            filterSelectedOsIdsMacOs.add((Long) (os.getValue()));
        }
        for (SelectItem os : filterSelectableOssChrome) {
            filterSelectedOsIdsChrome.add((Long) (os.getValue()));
        }
    }

    public void initDeviceFilter(OsPlatform osPlatform, List<ManagementType> supportedTypes) {
        // Builds the filter for one platform. It loads the OS ids, creates the initial settings,
        // marks the bean active with them, fills the matching OS lists with every id preselected,
        // then narrows the management types and loads the device groups.
        List<Long> osIds = new ArrayList<>();
        supportedManagementTypes = new ArrayList<>();
        supportedManagementTypes.addAll(supportedTypes);

        // The HashSet removes duplicate Os entries before their ids are collected, and its
        // iteration order decides the order of osIds.
        Set<Os> oss = new HashSet<>(osService.list(osPlatform));
        for (Os os : oss) {
            osIds.add(os.getOsId());
        }

        // New lists on every call, so calling this method again replaces the previous selection
        // instead of appending to it.
        filterSelectedOsIdsWp8 = new ArrayList<>();
        filterSelectedOsIdsWd = new ArrayList<>();
        filterSelectedOsIdsAndroid = new ArrayList<>();
        filterSelectedOsIdsIos = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsChrome = new ArrayList<>();

        OperatingSystemNameShortener osns = new OperatingSystemNameShortener();

        // The platform flags come from the user bean. The OS list for the wizard's platform is
        // filled in by the branch below.
        initialFilterSettings = new DeviceFilterSettings(userBean.isPlatformAndroidActive(),
                userBean.isPlatformIosActive(), userBean.isPlatformMacOsActive(), userBean.isPlatformWindowsPhoneActive(),
                userBean.isPlatformWindowsDesktopActive(), userBean.isPlatformChromeActive());
        filterSettingsBean.setDeviceFilterActive(true);
        // Without NOT_MANAGED among the supported types, both the settings and the UI field start
        // at managed, and onResetFilter() later restores that value.
        if (!supportedManagementTypes.contains(ManagementType.NOT_MANAGED)) {
            initialFilterSettings.setManagedState(ManagedState.managed);
            filterManagedState = ManagedState.managed;
        }
        filterSettingsBean.setDeviceFilterSettings(initialFilterSettings);

        // The branch depends on the platform field, not on the osPlatform argument, so the field
        // must be set first. If it is null or unlisted, an IllegalArgumentException is thrown
        // after the bean is already updated. The IoT platforms use the OS lists of Android and
        // Windows desktop, the filter having none of their own.
        if (OsPlatform.windowsphone.equals(platform)) {
            initialFilterSettings.setOssWp8(osIds);
            filterSelectableOssAndroid = Collections.emptyList();
            filterSelectableOssIos = Collections.emptyList();
            filterSelectableOssWp8 = Utilities.generateOsSelectItems(oss, false,
                    Utilities.getLocalizedMessage("default_os_devicefilter_winphone"));
            filterSelectableOssWd = Collections.emptyList();
            filterSelectableOssMacOs = Collections.emptyList();
            filterSelectableOssChrome = Collections.emptyList();
            // Each label is passed through OperatingSystemNameShortener and each item's id is
            // preselected, so the OS filter starts with every OS of the platform ticked. The other
            // branches do the same for their own list.
            for (SelectItem si : filterSelectableOssWp8) {
                si.setLabel(osns.getAsString(null, null, si.getLabel()));
                filterSelectedOsIdsWp8.add((Long) si.getValue());
            }
        } else if (OsPlatform.windowsdesktop.equals(platform) || OsPlatform.windowsiot.equals(platform)) {
            initialFilterSettings.setOssWinDesk(osIds);
            filterSelectableOssAndroid = Collections.emptyList();
            filterSelectableOssIos = Collections.emptyList();
            filterSelectableOssWp8 = Collections.emptyList();
            filterSelectableOssWd = Utilities.generateOsSelectItems(oss, false,
                    Utilities.getLocalizedMessage("default_os_devicefilter_windesktop"));
            filterSelectableOssMacOs = Collections.emptyList();
            filterSelectableOssChrome = Collections.emptyList();
            for (SelectItem si : filterSelectableOssWd) {
                si.setLabel(osns.getAsString(null, null, si.getLabel()));
                filterSelectedOsIdsWd.add((Long) si.getValue());
            }
        } else if (OsPlatform.macos.equals(platform)) {
            initialFilterSettings.setOssMacOs(osIds);
            filterSelectableOssAndroid = Collections.emptyList();
            filterSelectableOssIos = Collections.emptyList();
            filterSelectableOssMacOs = Utilities.generateOsSelectItems(oss, false,
                    Utilities.getLocalizedMessage("default_os_devicefilter_macos"));
            filterSelectableOssWp8 = Collections.emptyList();
            filterSelectableOssWd = Collections.emptyList();
            filterSelectableOssChrome = Collections.emptyList();
            for (SelectItem si : filterSelectableOssMacOs) {
                si.setLabel(osns.getAsString(null, null, si.getLabel()));
                filterSelectedOsIdsMacOs.add((Long) si.getValue());
            }
        } else if (OsPlatform.android.equals(platform) || OsPlatform.androidiot.equals(platform)) {
            initialFilterSettings.setOssAndroid(osIds);
            filterSelectableOssAndroid = Utilities.generateOsSelectItems(oss, false,
                    Utilities.getLocalizedMessage("default_os_devicefilter_android"));
            filterSelectableOssIos = Collections.emptyList();
            filterSelectableOssWp8 = Collections.emptyList();
            filterSelectableOssWd = Collections.emptyList();
            filterSelectableOssMacOs = Collections.emptyList();
            filterSelectableOssChrome = Collections.emptyList();
            for (SelectItem si : filterSelectableOssAndroid) {
                si.setLabel(osns.getAsString(null, null, si.getLabel()));
                filterSelectedOsIdsAndroid.add((Long) si.getValue());
            }
        } else if (OsPlatform.ios.equals(platform)) {
            initialFilterSettings.setOssIos(osIds);
            filterSelectableOssAndroid = Collections.emptyList();
            filterSelectableOssIos = Utilities.generateOsSelectItems(oss, false,
                    Utilities.getLocalizedMessage("default_os_devicefilter_ios"));
            filterSelectableOssWp8 = Collections.emptyList();
            filterSelectableOssWd = Collections.emptyList();
            filterSelectableOssMacOs = Collections.emptyList();
            filterSelectableOssChrome = Collections.emptyList();
            for (SelectItem si : filterSelectableOssIos) {
                si.setLabel(osns.getAsString(null, null, si.getLabel()));
                filterSelectedOsIdsIos.add((Long) si.getValue());
            }
        } else if (OsPlatform.chrome.equals(platform)) {
            initialFilterSettings.setOssChrome(osIds);
            filterSelectableOssAndroid = Collections.emptyList();
            filterSelectableOssIos = Collections.emptyList();
            filterSelectableOssMacOs = Collections.emptyList();
            filterSelectableOssWp8 = Collections.emptyList();
            filterSelectableOssWd = Collections.emptyList();
            filterSelectableOssChrome = Utilities.generateOsSelectItems(oss, false,
                    Utilities.getLocalizedMessage("default_os_devicefilter_chrome"));
            for (SelectItem si : filterSelectableOssChrome) {
                si.setLabel(osns.getAsString(null, null, si.getLabel()));
                filterSelectedOsIdsChrome.add((Long) si.getValue());
            }
        } else {
            throw new IllegalArgumentException("Platform invalid: " + platform);
        }

        // Must run after initialFilterSettings exists, because it writes the narrowed management
        // types into that object.
        initializeSupportedManagementTypes();

        try {
            // On failure the method returns after the message and the log line. The group select
            // lists from any earlier call stay in place, and they are null on a first call.
            deviceGroups = deviceGroupService.listDeviceGroups();
        } catch (PersistenceOperationException e) {
            facesContextService.addGlobalMessageToContext("devicegroup_could_not_load_list",
                    FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
            LOGGER.error("could not load device groups" + LOG_DATABASE_ERROR, e);
            return;
        }

        // Every group becomes a selectable item and is preselected. Double quotes in names are
        // replaced by two single quotes, so a name of A "B" gets the label A ''B''. The item is
        // enabled and its label is escaped.
        filterSelectableDeviceGroupIds = new ArrayList<>(deviceGroups.size());
        filterSelectedDeviceGoupIds = new ArrayList<>();
        for (DeviceGroup devGrp : deviceGroups) {
            filterSelectableDeviceGroupIds
                    .add(new SelectItem(devGrp.getDeviceGroupId(), StringUtils.replace(devGrp.getName(), "\"", "''"),
                            null, false, true));
            filterSelectedDeviceGoupIds.add(devGrp.getDeviceGroupId());
        }
    }

    /**
     * Checks only the list that matches showDeviceSelection. If that list is null or empty, it
     * adds the matching error, refreshes the message form and returns false.
     */
    public boolean checkSelectionValid() {
        if (isShowDeviceSelection() && CollectionUtils.isEmpty(selectedDevices)) {
            facesContextService.addGlobalMessageToContext("device_not_given", FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
            return false;
        }

        if (!isShowDeviceSelection() && CollectionUtils.isEmpty(selectedDeviceGroups)) {
            facesContextService.addGlobalMessageToContext("devicegroup_not_given", FacesMessage.SEVERITY_ERROR);
            updateGlobalMessageGrowl();
            return false;
        }
        return true;
    }

    public void updateGlobalMessageGrowl() {
        // Re-renders ':facesMessagesForm' in the current ajax response, so messages added during
        // this request appear without a full page reload.
        primeFaces.ajax().update(":facesMessagesForm");
    }

    /**
     * Set the filter attributes for the devices according to the set filter fields.
     *
     */
    @Override
    public void onFilterDevices() {
        // Builds a new DeviceFilterSettings from the current filter fields and hands it to the
        // filter settings bean. Nothing from the previous settings is reused, so any criterion not
        // set here is absent from the result.
        LOGGER.debug("onFilterDevices()");

        // Synchronize our settings with filter settings bean for num of devices in label

        DeviceFilterSettings dfs = new DeviceFilterSettings(userBean.isPlatformAndroidActive(),
                userBean.isPlatformIosActive(), userBean.isPlatformMacOsActive(), userBean.isPlatformWindowsPhoneActive(),
                userBean.isPlatformWindowsDesktopActive(), userBean.isPlatformChromeActive());

        // The multi-value device property key and values are copied as they are, even when they
        // are null.
        dfs.setDevicePropertyMultiKey(filterDevicePropertyMultiKey);
        dfs.setDevicePropertyMultiValue(filterDevicePropertyMultiValue);

        // Only the OS list of the wizard's platform is passed on, and the other five lists are set
        // to empty.
        if (OsPlatform.android.equals(platform) || OsPlatform.androidiot.equals(platform)) {
            // An empty selection is refilled with every selectable id before use. Example: with 3
            // selectable versions and none ticked, the sizes are 0 and 3 and the selection is
            // empty, so all 3 ids are added and the filter covers every version.
            if (filterSelectedOsIdsAndroid.size() != filterSelectableOssAndroid.size()
                    && (!CollectionUtils.isNotEmpty(filterSelectedOsIdsAndroid)
                    || filterSelectedOsIdsAndroid.size() > filterSelectableOssAndroid.size())) {
                filterSelectableOssAndroid.forEach(os -> filterSelectedOsIdsAndroid.add((Long) os.getValue()));
            }
            dfs.setOssAndroid(filterSelectedOsIdsAndroid);
            dfs.setOssIos(Collections.emptyList());
            dfs.setOssWp8(Collections.emptyList());
            dfs.setOssWinDesk(Collections.emptyList());
            dfs.setOssMacOs(Collections.emptyList());
            dfs.setOssChrome(Collections.emptyList());
        } else if (OsPlatform.ios.equals(platform)) {
            if (filterSelectedOsIdsIos.size() != filterSelectableOssIos.size()
                    && (!CollectionUtils.isNotEmpty(filterSelectedOsIdsIos)
                    || filterSelectedOsIdsIos.size() > filterSelectableOssIos.size())) {
                filterSelectableOssIos.forEach(os -> filterSelectedOsIdsIos.add((Long) os.getValue()));
            }
            dfs.setOssIos(filterSelectedOsIdsIos);
            dfs.setOssWp8(Collections.emptyList());
            dfs.setOssWinDesk(Collections.emptyList());
            dfs.setOssAndroid(Collections.emptyList());
            dfs.setOssMacOs(Collections.emptyList());
            dfs.setOssChrome(Collections.emptyList());
        } else if (OsPlatform.macos.equals(platform)) {
            if (filterSelectedOsIdsMacOs.size() != filterSelectableOssMacOs.size()
                    && (!CollectionUtils.isNotEmpty(filterSelectedOsIdsMacOs)
                    || filterSelectedOsIdsMacOs.size() > filterSelectableOssMacOs.size())) {
                filterSelectableOssMacOs.forEach(os -> filterSelectedOsIdsMacOs.add((Long) os.getValue()));
            }
            dfs.setOssIos(Collections.emptyList());
            dfs.setOssMacOs(filterSelectedOsIdsMacOs);
            dfs.setOssWp8(Collections.emptyList());
            dfs.setOssWinDesk(Collections.emptyList());
            dfs.setOssAndroid(Collections.emptyList());
            dfs.setOssChrome(Collections.emptyList());
        } else if (OsPlatform.windowsphone.equals(platform)) {
            if (filterSelectedOsIdsWp8.size() != filterSelectableOssWp8.size()
                    && (!CollectionUtils.isNotEmpty(filterSelectedOsIdsWp8)
                    || filterSelectedOsIdsWp8.size() > filterSelectableOssWp8.size())) {
                filterSelectableOssWp8.forEach(os -> filterSelectedOsIdsWp8.add((Long) os.getValue()));
            }
            dfs.setOssIos(Collections.emptyList());
            dfs.setOssWp8(filterSelectedOsIdsWp8);
            dfs.setOssWinDesk(Collections.emptyList());
            dfs.setOssAndroid(Collections.emptyList());
            dfs.setOssMacOs(Collections.emptyList());
            dfs.setOssChrome(Collections.emptyList());
        } else if (OsPlatform.chrome.equals(platform)) {
            if (filterSelectedOsIdsChrome.size() != filterSelectableOssChrome.size()
                    && (!CollectionUtils.isNotEmpty(filterSelectedOsIdsChrome)
                    || filterSelectedOsIdsChrome.size() > filterSelectableOssChrome.size())) {
                filterSelectableOssChrome.forEach(os -> filterSelectedOsIdsChrome.add((Long) os.getValue()));
            }
            dfs.setOssIos(Collections.emptyList());
            dfs.setOssMacOs(Collections.emptyList());
            dfs.setOssWp8(Collections.emptyList());
            dfs.setOssWinDesk(Collections.emptyList());
            dfs.setOssAndroid(Collections.emptyList());
            dfs.setOssChrome(filterSelectedOsIdsChrome);

        } else {
            // Every platform not matched above, windowsdesktop and windowsiot included, uses the
            // Wd lists.
            if (filterSelectedOsIdsWd.size() != filterSelectableOssWd.size()
                    && (!CollectionUtils.isNotEmpty(filterSelectedOsIdsWd)
                    || filterSelectedOsIdsWd.size() > filterSelectableOssWd.size())) {
                filterSelectableOssWd.forEach(os -> filterSelectedOsIdsWd.add((Long) os.getValue()));
            }
            dfs.setOssIos(Collections.emptyList());
            dfs.setOssWp8(Collections.emptyList());
            dfs.setOssWinDesk(filterSelectedOsIdsWd);
            dfs.setOssAndroid(Collections.emptyList());
            dfs.setOssMacOs(Collections.emptyList());
            dfs.setOssChrome(Collections.emptyList());
        }

        // A non-empty group selection is written into the settings. An empty one is refilled with
        // every selectable group id.
        if (CollectionUtils.isNotEmpty(filterSelectedDeviceGoupIds)) {
            dfs.setDeviceGroups(filterSelectedDeviceGoupIds);
        } else {
            filterSelectableDeviceGroupIds.forEach(devGrp -> filterSelectedDeviceGoupIds.add((Long) devGrp.getValue()));
        }

        // An empty management type selection is replaced by every selectable type, UNKNOWN
        // included. initializeSupportedManagementTypes(), by contrast, leaves UNKNOWN out of the
        // initial selection.
        if (CollectionUtils.isNotEmpty(filterSelectedManagementTypes)) {
            dfs.setManagementTypes(filterSelectedManagementTypes);
        } else {
            filterSelectedManagementTypes = filterSelectableManagementTypes.stream()
                    .map(entry -> (ManagementType) entry.getValue()).collect(Collectors.toList());
            dfs.setManagementTypes(filterSelectedManagementTypes);
        }

        // A null value keeps the DeviceFilterSettings default for managed state.
        if (filterManagedState != null) {
            dfs.setManagedState(filterManagedState);
        }

        // Both compliance fields are cleared first so that only one applies: the plain flag for
        // the TRUE and FALSE values, or the severity for LOW, MEDIUM or HIGH. An unmatched string
        // leaves both null.
        if (filterComplianceState != null) {
            dfs.setCompliant(null);
            dfs.setComplianceViolationSeverity(null);
            if (COMPLIANCE_STATE_COMPLIANT.equals(filterComplianceState)) {
                dfs.setCompliant(true);
            } else if (COMPLIANCE_STATE_NOT_COMPLIANT.equals(filterComplianceState)) {
                dfs.setCompliant(false);
            } else if (COMPLIANCE_STATE_NOT_COMPLIANT_LOW.equals(filterComplianceState)) {
                dfs.setComplianceViolationSeverity(ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW);
            } else if (COMPLIANCE_STATE_NOT_COMPLIANT_MEDIUM.equals(filterComplianceState)) {
                dfs.setComplianceViolationSeverity(ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM);
            } else if (COMPLIANCE_STATE_NOT_COMPLIANT_HIGH.equals(filterComplianceState)) {
                dfs.setComplianceViolationSeverity(ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH);
            }
        }

        if (filterDeviceOwner != null) {
            dfs.setDeviceOwner(filterDeviceOwner);
        }

        // Text criteria are copied only when not blank, so the empty strings set by
        // onResetFilter() count as no filter.
        if (StringUtils.isNotBlank(filterPackageName)) {
            dfs.setInstalledAppName(filterPackageName);
        }

        if (filterEasState != null) {
            dfs.setEasState(filterEasState);
        }

        if (filterNacState != null) {
            dfs.setNacState(filterNacState);
        }

        if (filterSmeState != null) {
            dfs.setContainerState(filterSmeState);
        }

        if (filterSspState != null) {
            dfs.setSspState(filterSspState);
        }

        if (StringUtils.isNotBlank(filterPackageIdentifier)) {
            dfs.setInstalledAppIdentifier(filterPackageIdentifier);
        }

        if (StringUtils.isNotBlank(filterPackageVersion)) {
            dfs.setInstalledAppVersion(filterPackageVersion);
        }

        // The installed flags are copied on every call, whatever the package or profile fields
        // hold.
        dfs.setAppInstalled(filterPackageInstalled);

        if (StringUtils.isNotBlank(filterProfileName)) {
            dfs.setInstalledProfileName(filterProfileName);
        }

        if (StringUtils.isNotBlank(filterProfileVersion)) {
            dfs.setInstalledProfileVersion(filterProfileVersion);
        }

        dfs.setProfileInstalled(filterProfileInstalled);

        if (StringUtils.isNotBlank(filterDevPropKey)) {
            dfs.setDevicePropertyKey(filterDevPropKey);
        }

        if (StringUtils.isNotBlank(filterDevPropValue)) {
            dfs.setDevicePropertyValue(filterDevPropValue);
        }

        dfs.setDevicePropertyPresent(filterDevPropPresent);

        if (StringUtils.isNotBlank(filterCreatedAtDate)) {
            dfs.setCreatedAt(filterCreatedAtDate);
        }

        if (StringUtils.isNotBlank(filterLastSeenState)) {
            dfs.setLastSeen(filterLastSeenState);
        }

        if (StringUtils.isNotBlank(filterDevCertExpiry)) {
            dfs.setDeviceCertificateExpiry(filterDevCertExpiry);
        }

        if (StringUtils.isNotBlank(filterDevCertIssuer)) {
            dfs.setDeviceCertificateIssuer(filterDevCertIssuer);
        }

        if (StringUtils.isNotBlank(filterDevCertSubject)) {
            dfs.setDeviceCertificateSubject(filterDevCertSubject);
        }

        // Apart from refilling empty selections, marking the bean active and replacing its
        // settings is the method's only effect.
        filterSettingsBean.setDeviceFilterActive(true);
        filterSettingsBean.setDeviceFilterSettings(dfs);
    }

    /**
     * Reset the filter to the platform defaults.
     */
    @Override
    public void onResetFilter() {
        // Restores every filter field to its default, reselects every OS and group, recomputes the
        // management types and runs init() again. It does not build or hand over new filter
        // settings itself.
        LOGGER.debug("onResetFilter()");

        // The managed state returns to the value in initialFilterSettings, which
        // initDeviceFilter() set to managed when NOT_MANAGED is unsupported.
        if (!supportedManagementTypes.contains(ManagementType.NOT_MANAGED)) {
            filterManagedState = initialFilterSettings.getManagedState();
        } else {
            filterManagedState = null;
        }
        filterComplianceState = null;
        filterDeviceOwner = null;
        filterEasState = null;
        filterNacState = null;
        filterSmeState = null;
        filterSspState = null;
        // Text filters become empty strings rather than null, and onFilterDevices() skips blank
        // text either way. The two installed flags are set to true.
        filterPackageName = "";
        filterPackageIdentifier = "";
        filterPackageVersion = "";
        filterPackageInstalled = true;
        filterProfileName = "";
        filterProfileVersion = "";
        filterProfileInstalled = true;
        filterDevPropKey = "";
        filterDevPropValue = "";
        filterDevPropPresent = true;
        filterCreatedAtDate = "";
        filterLastSeenState = "";
        filterDevCertExpiry = "";
        filterDevCertIssuer = "";
        filterDevCertSubject = "";

        // Each selection list is replaced by a new one holding every selectable id.
        selectAllOss();

        // Replaces the group selection with every selectable group id.
        filterSelectedDeviceGoupIds = new ArrayList<>();
        for (SelectItem devGrp : filterSelectableDeviceGroupIds) {
            filterSelectedDeviceGoupIds.add((Long) (devGrp.getValue()));
        }
        // initializeSupportedManagementTypes() runs before init(), so it uses the customer from
        // the previous load. init() then reloads the customer and rebuilds the managed and NAC
        // selectables.
        initializeSupportedManagementTypes();
        init();
    }

    /**
     * Intersects the customer's supported management types with supportedManagementTypes, keeps
     * the customer's order and stores the result back. Repeated calls can therefore only keep or
     * shrink the set.
     */
    protected void initializeSupportedManagementTypes() {

        filterSelectableManagementTypes = new ArrayList<>();
        List<ManagementType> availableManagementTypes = CustomerUtils.getSupportedManagementTypes(customer);
        // Example: customer types [A, B, UNKNOWN] and wizard types [A, UNKNOWN] give [A, UNKNOWN]
        // as selectables, [A] as the initial selection, and [A, UNKNOWN] in the initial settings.
        availableManagementTypes.removeIf(mngmtType -> !supportedManagementTypes.contains(mngmtType));
        supportedManagementTypes = availableManagementTypes;

        filterSelectableManagementTypes = availableManagementTypes.stream()
                .map(tmpType -> new SelectItem(tmpType, Utilities.getLocalizedMessage(tmpType.getMessageKey())))
                .collect(Collectors.toList());
        // UNKNOWN stays selectable but is not preselected.
        filterSelectedManagementTypes = availableManagementTypes.stream().filter(mt -> !ManagementType.UNKNOWN.equals(mt))
                .collect(Collectors.toList());
        // The initial settings receive every available type, UNKNOWN included.
        initialFilterSettings.setManagementTypes(availableManagementTypes);
    }

    /**
     * Formats a last-seen date as text with TimestampToStringConverter, passing no faces context
     * and no component. The method is static and reads no wizard state.
     */
    public static String lastSeenStateFilter(Date lastSeenDate) {
        TimestampToStringConverter converter = new TimestampToStringConverter();
        return converter.getAsString(null, null, lastSeenDate);
    }

    public void onHandleDataTableFilter() {
        // this method will be called as onChange handler and will set the current filtering status
        // the actual filtering is handled via the listener/extension @onDataTableFilter
        selectedDevices = new ArrayList<>();
        // Both table handlers drop the device selection, so a device chosen before the filter
        // change does not stay selected after it.
        currentlyFiltering = true;
    }

    public void onDataTableFilter(AjaxBehaviorEvent event) {
        // this method will be called as listener/extension and will unset the currently filtering status
        selectedDevices = new ArrayList<>();
        currentlyFiltering = false;
    }

    /**
     * For mode '1', returns the entered date and time read in the user's time zone. For any other
     * mode, null included, returns the current time. Returns null after flagging the time input
     * when the time is blank or badly formatted, so callers must check for null.
     */
    protected Date getExecDate(String timeZone, String formId) {

        if ("1".equals(executionMode)) {
            if (StringUtils.isBlank(execTime)) {
                facesContextService.addErrorToComponent(formId + ":executionModeSwitch:executionTime",
                        "javax.faces.component.UIInput.REQUIRED");
                primeFaces.focus(formId + ":executionModeSwitch:executionTime");
                return null;
            }
            if (!Utilities.checkTimeInputMatchesFormat(execTime, localeChanger.isEnFormat(), false)) {
                facesContextService.addErrorToComponent(formId + ":executionModeSwitch:executionTime",
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid");
                primeFaces.focus(formId + ":executionModeSwitch:executionTime");
                return null;
            }

            // TimeZone.getTimeZone falls back to GMT for an unknown id, so an unrecognised zone
            // name is read as GMT and not rejected.
            final ZoneId userZoneId = TimeZone.getTimeZone(timeZone).toZoneId();

            // Hour, minute and second of this value are replaced below, so only its date part and
            // zone carry over.
            ZonedDateTime zdtUser = Utilities.getZonedDateTimeFromAccDcCalendarString(executionDate, userZoneId, false);

            // In English format the time text is first passed through Utilities.parseTime with
            // execTimePm, and the result overwrites the execTime field itself.
            if (localeChanger.isEnFormat()) {
                execTime = Utilities.parseTime(execTime, false, execTimePm);
            }
            // Example: '09:05' in a user zone at UTC+2 becomes 09:05:00 local time, which is 07:05
            // UTC. withZoneSameInstant keeps that instant and changes only the zone.
            String[] time = execTime.split(":");
            zdtUser = zdtUser.withHour(Integer.parseInt(time[0])).withMinute(Integer.parseInt(time[1])).withSecond(0);
            final ZonedDateTime zdtServer = zdtUser.withZoneSameInstant(ZoneId.systemDefault());

            return Date.from(zdtServer.toInstant());
        }

        return new Date();
    }

    /**
     * Decides the mode by comparing the tab title with the localized 'general_now' text. That tab
     * gives '0' and any other tab gives '1'.
     */
    public void onTabChange(TabChangeEvent event) {

        Optional<String> formId = Utilities.findParentFormId(event.getSource());
        if (event.getTab().getTitle().equals(Utilities.getLocalizedMessage("general_now"))) {
            executionMode = "0";
        } else {
            executionMode = "1";
            // remove a previously displayed error from the time input
            Utilities.removeErrorFromComponent(formId.get() + ":executionModeSwitch:executionTime");
        }
    }

    public boolean isShowDeviceSelection() {
        return showDeviceSelection;
    }

    public boolean isShowWizardNext() {
        return showWizardNext;
    }

    public boolean isShowWizardBack() {
        return showWizardBack;
    }

    public void setShowWizardBack(boolean showWizardBack) {
        this.showWizardBack = showWizardBack;
    }

    public List<DeviceGroup> getDeviceGroups() {
        return deviceGroups;
    }

    public DeviceListLoader getDevices() {
        return devices;
    }

    public List<Device> getFilteredDevices() {
        return filteredDevices;
    }

    public SelectItem[] getStatusOptionsLastSeen() {
        return statusOptionsLastSeen;
    }

    public List<DeviceGroup> getFilteredDeviceGroups() {
        return filteredGroups;
    }

    public void setFilteredDeviceGroups(List<DeviceGroup> deviceGroups) {
        this.filteredGroups = deviceGroups;
    }

    public void setFilteredDevices(List<Device> devices) {
        this.filteredDevices = devices;
    }

    public List<Device> getSelectedDevices() {
        return selectedDevices;
    }

    public void setSelectedDevices(List<Device> selectedDevices) {
        this.selectedDevices = selectedDevices;
    }

    public List<DeviceGroup> getSelectedDeviceGroups() {
        return selectedDeviceGroups;
    }

    public void setSelectedDeviceGroups(List<DeviceGroup> selectedDeviceGroups) {
        this.selectedDeviceGroups = selectedDeviceGroups;
    }

    public boolean isShowWizardFinish() {
        return showWizardFinish;
    }

    public void setExecutionMode(String executionMode) {
        this.executionMode = executionMode;
    }

    public String getExecutionMode() {
        return executionMode;
    }

    public void setExecutionDate(String executionDate) {
        this.executionDate = executionDate;
    }

    public String getExecutionDate() {
        return executionDate;
    }

    public void setExecTime(String execTime) {
        this.execTime = execTime;
    }

    public String getExecTime() {
        return execTime;
    }

    public boolean isUninstallAppWizard() {
        return uninstallAppWizard;
    }

    public void setUninstallAppWizard(boolean uninstallAppWizard) {
        // Must be set before the first step change, because onFlowProcess() chooses the flow from
        // it on every event.
        this.uninstallAppWizard = uninstallAppWizard;
    }

    public List<InstalledApp> getInstalledApps() {
        return installedApps;
    }

    public void setInstalledApps(List<InstalledApp> installedApps) {
        this.installedApps = installedApps;
    }

    public List<InstalledApp> getFilteredInstalledApps() {
        return filteredInstalledApps;
    }

    public void setFilteredInstalledApps(List<InstalledApp> filteredInstalledApps) {
        this.filteredInstalledApps = filteredInstalledApps;
    }

    public InstalledApp getSelectedInstalledApp() {
        return selectedInstalledApp;
    }

    public void setSelectedInstalledApp(InstalledApp selectedInstalledApp) {
        this.selectedInstalledApp = selectedInstalledApp;
    }

    public AssignedPolicyContainer getSelectedInstalledProfile() {
        return selectedInstalledProfile;
    }

    public void setSelectedInstalledProfile(AssignedPolicyContainer selectedInstalledProfile) {
        this.selectedInstalledProfile = selectedInstalledProfile;
    }

    public List<AssignedPolicyContainer> getInstalledProfiles() {
        return installedProfiles;
    }

    public void setInstalledProfiles(List<AssignedPolicyContainer> installedProfiles) {
        this.installedProfiles = installedProfiles;
    }

    public List<AssignedPolicyContainer> getFilteredInstalledProfiles() {
        return filteredInstalledProfiles;
    }

    public void setFilteredInstalledProfiles(List<AssignedPolicyContainer> filteredInstalledProfiles) {
        this.filteredInstalledProfiles = filteredInstalledProfiles;
    }

    public boolean isUninstallProfileWizard() {
        return uninstallProfileWizard;
    }

    public void setUninstallProfileWizard(boolean uninstallProfileWizard) {
        // Like the app flag, it must be set before the first step change.
        this.uninstallProfileWizard = uninstallProfileWizard;
    }

    public String getSendManagedSettingsOnly() {
        return sendManagedSettingsOnly;
    }

    public void setSendManagedSettingsOnly(String sendManagedSettingsOnly) {
        this.sendManagedSettingsOnly = sendManagedSettingsOnly;
    }

    public boolean isManagedSettingsAvailable() {
        return managedSettingsAvailable;
    }

    public void setManagedSettingsAvailable(boolean managedSettingsAvailable) {
        this.managedSettingsAvailable = managedSettingsAvailable;
    }

    @Override
    public ManagedState getFilterManagedState() {
        return filterManagedState;
    }

    @Override
    public void setFilterManagedState(ManagedState filterManagedState) {
        this.filterManagedState = filterManagedState;
    }

    @Override
    public String getFilterComplianceState() {
        return filterComplianceState;
    }

    @Override
    public void setFilterComplianceState(String filterComplianceState) {
        // Expects one of the five compliance constants. Any other string makes onFilterDevices()
        // clear both compliance criteria.
        this.filterComplianceState = filterComplianceState;
    }

    @Override
    public DeviceOwner getFilterDeviceOwner() {
        return filterDeviceOwner;
    }

    @Override
    public void setFilterDeviceOwner(DeviceOwner filterDeviceOwner) {
        this.filterDeviceOwner = filterDeviceOwner;
    }

    @Override
    public EASState getFilterEasState() {
        return filterEasState;
    }

    @Override
    public void setFilterEasState(EASState filterEasState) {
        this.filterEasState = filterEasState;
    }

    @Override
    public NACState getFilterNacState() {
        return filterNacState;
    }

    @Override
    public void setFilterNacState(NACState filterNacState) {
        this.filterNacState = filterNacState;
    }

    @Override
    public ContainerStateFilter getFilterSmeState() {
        return filterSmeState;
    }

    @Override
    public void setFilterSmeState(ContainerStateFilter filterSmeState) {
        this.filterSmeState = filterSmeState;
    }

    @Override
    public SSPState getFilterSspState() {
        return filterSspState;
    }

    @Override
    public void setFilterSspState(SSPState filterSspState) {
        this.filterSspState = filterSspState;
    }

    @Override
    public List<Long> getFilterSelectedDeviceGoupIds() {
        return filterSelectedDeviceGoupIds;
    }

    @Override
    public void setFilterSelectedDeviceGoupIds(List<Long> filterSelectedDeviceGoupIds) {
        this.filterSelectedDeviceGoupIds = filterSelectedDeviceGoupIds;
    }

    @Override
    public String getFilterCreatedAtDate() {
        return filterCreatedAtDate;
    }

    @Override
    public void setFilterCreatedAtDate(String filterCreatedAtDate) {
        this.filterCreatedAtDate = filterCreatedAtDate;
    }

    @Override
    public String getFilterLastSeenState() {
        return filterLastSeenState;
    }

    @Override
    public void setFilterLastSeenState(String filterLastSeenState) {
        // Takes one of the keys from filterLastSeenSelectables, or an empty string for no filter.
        this.filterLastSeenState = filterLastSeenState;
    }

    @Override
    public SelectItem[] getFilterLastSeenSelectables() {
        return filterLastSeenSelectables;
    }

    @Override
    public void setFilterLastSeenSelectables(SelectItem[] filterLastSeenSelectables) {
        this.filterLastSeenSelectables = filterLastSeenSelectables;
    }

    @Override
    public List<Long> getFilterSelectedOsIdsAndroid() {
        return filterSelectedOsIdsAndroid;
    }

    @Override
    public void setFilterSelectedOsIdsAndroid(List<Long> filterSelectedOsIdsAndroid) {
        // onFilterDevices() may append to the list stored here, so the list must accept additions.
        this.filterSelectedOsIdsAndroid = filterSelectedOsIdsAndroid;
    }

    @Override
    public List<SelectItem> getFilterSelectableOssAndroid() {
        return filterSelectableOssAndroid;
    }

    @Override
    public void setFilterSelectableOssAndroid(List<SelectItem> filterSelectableOssAndroid) {
        this.filterSelectableOssAndroid = filterSelectableOssAndroid;
    }

    @Override
    public List<Long> getFilterSelectedOsIdsIos() {
        return filterSelectedOsIdsIos;
    }

    @Override
    public void setFilterSelectedOsIdsIos(List<Long> filterSelectedOsIdsIos) {
        this.filterSelectedOsIdsIos = filterSelectedOsIdsIos;
    }

    @Override
    public List<SelectItem> getFilterSelectableOssIos() {
        return filterSelectableOssIos;
    }

    @Override
    public void setFilterSelectableOssIos(List<SelectItem> filterSelectableOssIos) {
        this.filterSelectableOssIos = filterSelectableOssIos;
    }

    @Override
    public List<Long> getFilterSelectedOsIdsWp8() {
        return filterSelectedOsIdsWp8;
    }

    @Override
    public void setFilterSelectedOsIdsWp8(List<Long> filterSelectedOsIdsWp8) {
        this.filterSelectedOsIdsWp8 = filterSelectedOsIdsWp8;
    }

    @Override
    public List<SelectItem> getFilterSelectableOssWp8() {
        return filterSelectableOssWp8;
    }

    @Override
    public void setFilterSelectableOssWp8(List<SelectItem> filterSelectableOssWp8) {
        this.filterSelectableOssWp8 = filterSelectableOssWp8;
    }

    @Override
    public boolean getFilterPackageInstalled() {
        return filterPackageInstalled;
    }

    @Override
    public void setFilterPackageInstalled(boolean filterPackageInstalled) {
        this.filterPackageInstalled = filterPackageInstalled;
    }

    @Override
    public String getFilterPackageName() {
        return filterPackageName;
    }

    @Override
    public void setFilterPackageName(String filterPackageName) {
        this.filterPackageName = filterPackageName;
    }

    @Override
    public String getFilterPackageIdentifier() {
        return filterPackageIdentifier;
    }

    @Override
    public void setFilterPackageIdentifier(String filterPackageIdentifier) {
        this.filterPackageIdentifier = filterPackageIdentifier;
    }

    @Override
    public String getFilterPackageVersion() {
        return filterPackageVersion;
    }

    @Override
    public void setFilterPackageVersion(String filterPackageVersion) {
        this.filterPackageVersion = filterPackageVersion;
    }

    @Override
    public boolean getFilterProfileInstalled() {
        return filterProfileInstalled;
    }

    @Override
    public void setFilterProfileInstalled(boolean filterProfileInstalled) {
        this.filterProfileInstalled = filterProfileInstalled;
    }

    @Override
    public String getFilterProfileName() {
        return filterProfileName;
    }

    @Override
    public void setFilterProfileName(String filterProfileName) {
        this.filterProfileName = filterProfileName;
    }

    @Override
    public String getFilterProfileVersion() {
        return filterProfileVersion;
    }

    @Override
    public void setFilterProfileVersion(String filterProfileVersion) {
        this.filterProfileVersion = filterProfileVersion;
    }

    @Override
    public String getFilterDevPropKey() {
        return filterDevPropKey;
    }

    @Override
    public void setFilterDevPropKey(String filterDevPropKey) {
        this.filterDevPropKey = filterDevPropKey;
    }

    @Override
    public String getFilterDevPropValue() {
        return filterDevPropValue;
    }

    @Override
    public void setFilterDevPropValue(String filterDevPropValue) {
        this.filterDevPropValue = filterDevPropValue;
    }

    @Override
    public SelectItem[] getFilterManagedSelectables() {
        return filterManagedSelectables;
    }

    @Override
    public void setFilterManagedSelectables(SelectItem[] filterManagedSelectables) {
        this.filterManagedSelectables = filterManagedSelectables;
    }

    @Override
    public SelectItem[] getFilterCompliantSelectables() {
        return filterCompliantSelectables;
    }

    @Override
    public void setFilterCompliantSelectables(SelectItem[] filterCompliantSelectables) {
        this.filterCompliantSelectables = filterCompliantSelectables;
    }

    @Override
    public SelectItem[] getFilterOwnerSelectables() {
        return filterOwnerSelectables;
    }

    @Override
    public void setFilterOwnerSelectables(SelectItem[] filterOwnerSelectables) {
        this.filterOwnerSelectables = filterOwnerSelectables;
    }

    @Override
    public SelectItem[] getFilterEasSelectables() {
        return filterEasSelectables;
    }

    @Override
    public void setFilterEasSelectables(SelectItem[] filterEasSelectables) {
        this.filterEasSelectables = filterEasSelectables;
    }

    @Override
    public SelectItem[] getFilterNacSelectables() {
        // Null until init() has loaded a customer.
        return filterNacSelectables;
    }

    @Override
    public void setFilterNacSelectables(SelectItem[] filterNacSelectables) {
        this.filterNacSelectables = filterNacSelectables;
    }

    @Override
    public SelectItem[] getFilterSmeSelectables() {
        return filterSmeSelectables;
    }

    @Override
    public void setFilterSmeSelectables(SelectItem[] filterSmeSelectables) {
        this.filterSmeSelectables = filterSmeSelectables;
    }

    @Override
    public SelectItem[] getFilterSspSelectables() {
        return filterSspSelectables;
    }

    @Override
    public void setFilterSspSelectables(SelectItem[] filterSspSelectables) {
        this.filterSspSelectables = filterSspSelectables;
    }

    @Override
    public List<SelectItem> getFilterSelectableDeviceGroupIds() {
        return filterSelectableDeviceGroupIds;
    }

    @Override
    public void setFilterSelectableDeviceGroupIds(List<SelectItem> filterSelectableDeviceGroupIds) {
        this.filterSelectableDeviceGroupIds = filterSelectableDeviceGroupIds;
    }

    @Override
    public boolean getEasAvailable() {
        // Keeps the value from the last successful init().
        return easAvailable;
    }

    @Override
    public boolean getNacAvailable() {
        return nacAvailable;
    }

    @Override
    public boolean getSswAvailable() {
        return sswAvailable;
    }

    @Override
    public String getDeviceGroupSelectionLabel() {
        // Passes the selected group ids and the selectable group items to
        // getSelectionLabelDependingOnCurrentSelection. The other SelectionLabel getters pass
        // their own pair.
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedDeviceGoupIds, filterSelectableDeviceGroupIds);
    }

    @Override
    public String getManagementTypeSelectionLabel() {
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedManagementTypes, filterSelectableManagementTypes);
    }

    @Override
    public String getAndroidSelectionLabel() {
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsAndroid, filterSelectableOssAndroid);
    }

    @Override
    public String getIosSelectionLabel() {
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsIos, filterSelectableOssIos);
    }

    @Override
    public String getMacOsSelectionLabel() {
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsMacOs, filterSelectableOssMacOs);
    }

    @Override
    public String getWp8SelectionLabel() {
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsWp8, filterSelectableOssWp8);
    }

    @Override
    public List<SelectItem> getFilterSelectableOssWd() {
        // Has entries only for windowsdesktop and windowsiot wizards, and is empty for other
        // platforms after initDeviceFilter().
        return filterSelectableOssWd;
    }

    @Override
    public void setFilterSelectableOssWd(List<SelectItem> filterSelectableOssWd) {
        this.filterSelectableOssWd = filterSelectableOssWd;
    }

    @Override
    public String getWdSelectionLabel() {
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsWd, filterSelectableOssWd);
    }

    @Override
    public List<Long> getFilterSelectedOsIdsWd() {
        return filterSelectedOsIdsWd;
    }

    @Override
    public void setFilterSelectedOsIdsWd(List<Long> filterSelectedOsIdsWd) {
        this.filterSelectedOsIdsWd = filterSelectedOsIdsWd;
    }

    public void setShowDeviceSelection(boolean showDeviceSelection) {
        // Switches which list checkSelectionValid() requires and which title createPageTitle()
        // picks. It clears neither selection.
        this.showDeviceSelection = showDeviceSelection;
    }

    @Override
    public boolean getFilterDevPropPresent() {
        return filterDevPropPresent;
    }

    @Override
    public void setFilterDevPropPresent(boolean filterDevPropPresent) {
        this.filterDevPropPresent = filterDevPropPresent;
    }

    @Override
    public String getFilterDevCertExpiry() {
        return filterDevCertExpiry;
    }

    @Override
    public void setFilterDevCertExpiry(String filterDevCertExpiry) {
        this.filterDevCertExpiry = filterDevCertExpiry;
    }

    @Override
    public String getFilterDevCertIssuer() {
        return filterDevCertIssuer;
    }

    @Override
    public void setFilterDevCertIssuer(String filterDevCertIssuer) {
        this.filterDevCertIssuer = filterDevCertIssuer;
    }

    @Override
    public String getFilterDevCertSubject() {
        return filterDevCertSubject;
    }

    @Override
    public void setFilterDevCertSubject(String filterDevCertSubject) {
        this.filterDevCertSubject = filterDevCertSubject;
    }

    @Override
    public boolean isFilterPresetsActive() {
        return filterPresetsActive;
    }

    @Override
    public void setFilterPresetsActive(boolean filterPresetsActive) {
        this.filterPresetsActive = filterPresetsActive;
    }

    @Override
    public void onSaveFilter() {
    }

    @Override
    public String getFilterPresetName() {
        return filterPresetName;
    }

    @Override
    public void setFilterPresetName(String filterPresetName) {
        this.filterPresetName = filterPresetName;
    }

    @Override
    public List<ManagementType> getFilterSelectedManagementTypes() {
        return filterSelectedManagementTypes;
    }

    @Override
    public void setFilterSelectedManagementTypes(List<ManagementType> filterSelectedManagementTypes) {
        // An empty list set here is replaced by every selectable type on the next
        // onFilterDevices() call.
        this.filterSelectedManagementTypes = filterSelectedManagementTypes;
    }

    @Override
    public List<SelectItem> getFilterSelectableManagementTypes() {
        return filterSelectableManagementTypes;
    }

    @Override
    public void setFilterSelectableManagementTypes(List<SelectItem> filterSelectableManagementTypes) {
        this.filterSelectableManagementTypes = filterSelectableManagementTypes;
    }

    public List<Long> getFilterSelectedOsIdsMacOs() {
        return filterSelectedOsIdsMacOs;
    }

    public void setFilterSelectedOsIdsMacOs(List<Long> filterSelectedOsIdsMacOs) {
        this.filterSelectedOsIdsMacOs = filterSelectedOsIdsMacOs;
    }

    public List<SelectItem> getFilterSelectableOssMacOs() {
        return filterSelectableOssMacOs;
    }

    public void setFilterSelectableOssMacOs(List<SelectItem> filterSelectableOssMacOs) {
        this.filterSelectableOssMacOs = filterSelectableOssMacOs;
    }

    public boolean isCurrentlyFiltering() {
        return currentlyFiltering;
    }

    public void setCurrentlyFiltering(boolean currentlyFiltering) {
        this.currentlyFiltering = currentlyFiltering;
    }

    @Override
    public List<SelectItem> getFilterCreatedAtDateSelectables() {
        // Returns the list held by Utilities directly, not a list owned by this wizard.
        return Utilities.CREATED_AT_DATE_SELECTABLES;
    }

    @Override
    public boolean isCentralMode() {
        // Asks the system properties on each call rather than keeping the value.
        return systemProperties.isCentralUI();
    }

    @Override
    public SelectItem[] getFilterUserAssignmentSelectables() {
        return this.filterUserAssignmentSelectables;
    }

    @Override
    public String getFilterUserAssignmentState() {
        return filterUserAssignmentState;
    }

    @Override
    public void setFilterUserAssignmentState(String filterUserAssignmentState) {
        this.filterUserAssignmentState = filterUserAssignmentState;
    }

    public boolean isUnassignVppLicenseWizard() {
        // onFlowProcess() sets it to true on the macOS app uninstall path. Within this class, only
        // the setter can set it back to false.
        return unassignVppLicenseWizard;
    }

    public void setUnassignVppLicenseWizard(boolean unassignVppLicenseWizard) {
        this.unassignVppLicenseWizard = unassignVppLicenseWizard;
    }

    public String getFilterDevicePropertyMultiKey() {
        return filterDevicePropertyMultiKey;
    }

    public void setFilterDevicePropertyMultiKey(String filterDevicePropertyMultiKey) {
        this.filterDevicePropertyMultiKey = filterDevicePropertyMultiKey;
    }

    public List<String> getFilterDevicePropertyMultiValue() {
        return filterDevicePropertyMultiValue;
    }

    public void setFilterDevicePropertyMultiValue(List<String> filterDevicePropertyMultiValue) {
        this.filterDevicePropertyMultiValue = filterDevicePropertyMultiValue;
    }

    public App getSelectedVppApp() {
        return selectedVppApp;
    }

    public void setSelectedVppApp(App selectedVppApp) {
        this.selectedVppApp = selectedVppApp;
    }

    /**
     * Gets {@link DeviceFilterSettings} that were set at initial device selection.
     *
     * @return {@link DeviceFilterSettings}
     */
    public DeviceFilterSettings getInitialFilterSettings() {
        // Returns the object that initDeviceFilter() passed to the filter settings bean and that
        // initializeSupportedManagementTypes() later writes into.
        return initialFilterSettings;
    }

    public void setInitialFilterSettings(DeviceFilterSettings initialFilterSettings) {
        // onResetFilter() and initializeSupportedManagementTypes() read from and write into this
        // object, so it must not be null when they run.
        this.initialFilterSettings = initialFilterSettings;
    }

    @Override
    public List<Long> getFilterSelectedOsIdsChrome() {
        return filterSelectedOsIdsChrome;
    }

    @Override
    public void setFilterSelectedOsIdsChrome(List<Long> filterSelectedOsIdsChrome) {
        this.filterSelectedOsIdsChrome = filterSelectedOsIdsChrome;
    }

    @Override
    public List<SelectItem> getFilterSelectableOssChrome() {
        return filterSelectableOssChrome;
    }

    @Override
    public void setFilterSelectableOssChrome(List<SelectItem> filterSelectableOssChrome) {
        this.filterSelectableOssChrome = filterSelectableOssChrome;
    }

    @Override
    public String getChromeSelectionLabel() {
        // Same pattern as the other label getters, using the Chrome pair.
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsChrome, filterSelectableOssChrome);
    }

    // ********************* PageTitle ****************************

    /**
     * Sets page title to a localized value
     * 
     * @param newTitle the key of the message
     */

    public void changePageTitle(String newTitle) {
        // Takes a message key, not text. The stored value is already localized, so a later locale
        // change does not alter the title until this method runs again.
        pageTitle = Utilities.getLocalizedMessage(newTitle);
    }

    /**
     * Creates the page title depending on whether devices or device groups are selected.
     */

    protected void createPageTitle() {
        // Picks the devices or device groups title from showDeviceSelection, so it needs that flag
        // to be set first.
        if (showDeviceSelection) {
            changePageTitle("general_select_devices");
        } else {
            changePageTitle("general_select_device_groups");
        }
    }

    public boolean isExecTimePm() {
        return execTimePm;
    }

    public void setExecTimePm(boolean execTimePm) {
        // getExecDate() reads this flag only when the English time format is active.
        this.execTimePm = execTimePm;
    }

    public String getExtendedDeviceFilterFilterState(boolean filterActive) {
        // Depends only on the argument, not on currentlyFiltering or the filter settings bean.
        if (!filterActive) {
            return Utilities.getLocalizedMessage("filter_inactive_device");
        }

        return Utilities.getLocalizedMessage("filter_active_device");
    }

    public List<ManagementType> getSupportedManagementTypes() {
        // After initializeSupportedManagementTypes() has run, this is the narrowed list, not the
        // list that was passed to initDeviceFilter().
        return supportedManagementTypes;
    }

}
