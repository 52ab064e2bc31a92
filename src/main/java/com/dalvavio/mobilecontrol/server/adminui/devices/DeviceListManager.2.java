package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.converters.OperatingSystemNameShortener;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;
import com.dalvavio.mobilecontrol.server.session.service.os.OsService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.chart.BarChartModel;

/**
 * View-scoped backing bean for the device list page. It holds filter choices, filter selections
 * and customer feature flags for one view, and is Serializable so the view state can be stored in
 * the session.
 */
@ViewScoped
@Named(value = "deviceListManager")
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface, Serializable {

    private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

    private BarChartModel centralDevicesSeenBarModel;

    @Inject
    private DeviceService deviceService;

    @Inject
    private DeviceGroupService deviceGroupService;

    @Inject
    private OsService osService;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private FilterSettingsBean filterSettingsBean;

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private CustomerService customerService;

    @Inject
    private UserBean userBean;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private MdmUserService mdmUserService;

    @Inject
    private FacesContextService facesContextService;

    @Inject
    private DeviceListLoader devices;

    /**
     * customer of the current session, loaded with its properties
     */
    protected Customer customer;

    private List<Long> filterSelectedOsIdsAndroid;
    private List<SelectItem> filterSelectableOssAndroid;

    private List<Long> filterSelectedOsIdsWp8;
    private List<SelectItem> filterSelectableOssWp8;

    private List<Long> filterSelectedOsIdsWd;
    private List<SelectItem> filterSelectableOssWd;

    private List<Long> filterSelectedOsIdsIos;
    private List<SelectItem> filterSelectableOssIos;

    private List<Long> filterSelectedOsIdsMacOs;
    private List<SelectItem> filterSelectableOssMacOs;

    private List<Long> filterSelectedOsIdsChrome;
    private List<SelectItem> filterSelectableOssChrome;

    private List<Long> filterSelectedDeviceGoupIds;
    private List<SelectItem> filterSelectableDeviceGroupIds;

    private List<ManagementType> filterSelectedManagementTypes;
    private List<SelectItem> filterSelectableManagementTypes;

    private SelectItem[] filterManagedSelectables;

    private SelectItem[] filterCompliantSelectables;

    private SelectItem[] filterOwnerSelectables;

    private SelectItem[] filterEasSelectables;

    private SelectItem[] filterNacSelectables;

    private SelectItem[] filterSmeSelectables;

    private SelectItem[] filterSspSelectables;

    private SelectItem[] filterUserAssignmentSelectables;

    private SelectItem[] filterLastSeenSelectables;

    protected Map<String, DeviceFilterSettings> customDeviceFilterSettings = new HashMap<>();

    /**
     * flag if NAC is available, this can also be determined by checking the {@link #customer} object
     */
    boolean nacAvailable;
    /**
     * flag if EAS is available, this can also be determined by checking the {@link #customer} object
     */
    boolean easAvailable;
    /**
     * flag if the Dalvavio container or AFW is available, this can also be determined by checking the {@link #customer} object
     */
    boolean sswAvailable;
    /**
     * flag if AFW is available, this can also be determined by checking the {@link #customer} object
     */
    boolean afwAvailable;
    /**
     * flag if enterprise management mode is used and device admin mode is not.
     */
    boolean enterpriseOnlyManagementMode;
    /**
     * mode for user management as stated in the customer object.
     */
    protected String ldapMode;

    private boolean currentlyFiltering;

    protected String currentGlobalFilterValue;

    protected boolean runningInCloudMode;

    protected String dialogNote;

    /**
     * Stays false until init reads the customer property; it also stays false if init returns
     * early.
     */
    protected boolean locateForAdminAllowed = false;

    protected String pageTitle;

    /**
     * Order matters in this method: the customer must load before management types and flags, the
     * OS and group lists must exist before preselection, and the preselections must exist before
     * initDeviceFilter.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // The global device filter text is read twice; an empty or null value means no filter is
        // active.
        currentlyFiltering = StringUtils.isNotEmpty(filterSettingsBean.getGlobalFilterSettings().getGlobalFilterDeviceList());
        currentGlobalFilterValue = filterSettingsBean.getGlobalFilterSettings().getGlobalFilterDeviceList();
        dialogNote = null;

        // do not allow access for mta working in its mta account
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.error("user has insufficient rights. rejecting access.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml");
            return;
        }
        // These views reuse this bean only for the checks above; returning here leaves all filter
        // lists, flags and the customer null, so those pages must not use them.
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        if ("/content/taskview/taskview.xhtml".equals(viewId) || "/content/taskview/showArchive.xhtml".equals(viewId) || "/content/eventhistory/listEventHistories.xhtml".equals(viewId)) {
            return;
        }

        runningInCloudMode = systemProperties.isCentralUI();
        filterUserAssignmentSelectables = Utilities.generateFilterUserAssignmentSelectItems();
        filterLastSeenSelectables = new SelectItem[]{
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
                new SelectItem("timestamp_gap_never", Utilities.getLocalizedMessage("timestamp_gap_never"))
        };
        filterCompliantSelectables = new SelectItem[] {
                new SelectItem("COMPLIANT_STATE_DTO_TRUE", Utilities.getLocalizedMessage("general_compliant")),
                new SelectItem("COMPLIANT_STATE_DTO_FALSE", Utilities.getLocalizedMessage("general_not_compliant")),
                new SelectItem("COMPLIANT_STATE_DTO_LOW", Utilities.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantLow")),
                new SelectItem("COMPLIANT_STATE_DTO_MEDIUM", Utilities.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantMedium")),
                new SelectItem("COMPLIANT_STATE_DTO_HIGH", Utilities.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantHigh"))
        };
        filterOwnerSelectables = new SelectItem[] {
                new SelectItem(DeviceOwner.corporate, Utilities.getLocalizedMessage("inv_devices_deviceOwner_corporate")),
                new SelectItem(DeviceOwner.employee, Utilities.getLocalizedMessage("inv_devices_deviceOwner_employee"))
        };
        filterEasSelectables =  new SelectItem[]{
                new SelectItem(EASState.ALLOWED_BY_ADMIN, Utilities.getLocalizedMessage("general_allowed")),
                new SelectItem(EASState.DENIED_BY_ADMIN, Utilities.getLocalizedMessage("general_denied"))
        };
        filterNacSelectables = generateFilterNacSelectables();
        filterSmeSelectables = new SelectItem[]{
                new SelectItem(ContainerStateFilter.ALLOWED, Utilities.getLocalizedMessage("general_allowed")),
                new SelectItem(ContainerStateFilter.ALLOWED_NO_CONTAINER, Utilities.getLocalizedMessage("inv_devices_container_accessAllowedNoContainer")),
                new SelectItem(ContainerStateFilter.DENIED, Utilities.getLocalizedMessage("general_denied")),
                new SelectItem(ContainerStateFilter.DENIED_NO_CONTAINER, Utilities.getLocalizedMessage("inv_devices_container_accessDeniedNoContainer")),
                new SelectItem(ContainerStateFilter.NOT_SUPPORTED, Utilities.getLocalizedMessage("general_not_supported"))

        };
        filterSspSelectables = new SelectItem[]{
                new SelectItem(SSPState.SELFPROVISIONING_FINISHED, Utilities.getLocalizedMessage("ssp_registration_finished")),
                new SelectItem(SSPState.SELFPROVISIONING_INPROGRESS, Utilities.getLocalizedMessage("ssp_status_in_progress")),
                new SelectItem(SSPState.SELFPROVISIONING_FAILED, Utilities.getLocalizedMessage("ssp_status_failed")),
                new SelectItem(SSPState.SELFPROVISIONING_DECOMMISSIONED, Utilities.getLocalizedMessage("general_decommissioned"))
        };

        // The customer is loaded with its properties eagerly because many property reads follow:
        // management types, NAC, AFW, EAS, container, LDAP mode and admin-locate.
        customer = customerService.get(sessionInformation.getCurrentCustomerId(), new Object[]{ Customer_.customerProperties});
        filterManagedSelectables = generateFilterManagedSelectables(customer);
        // Copied into a HashSet because addActivelyEnrolledManagementTypes adds to it in place.
        Set<ManagementType> availableManagementTypes = new HashSet<>(CustomerUtils.getSupportedManagementTypes(customer));
        // Must run after customer is assigned, since the lookup uses its customer id.
        addActivelyEnrolledManagementTypes(availableManagementTypes);

        List<ManagementType> sortedAvailableManagementTypes = sortAvailableManagementTypes(availableManagementTypes);
        filterSelectableManagementTypes = sortedAvailableManagementTypes.stream().map(tmpType -> new SelectItem(tmpType, Utilities.getLocalizedMessage(tmpType.getMessageKey()))).collect(Collectors.toList());
        // Every listed type starts selected except UNKNOWN, so the filter initially shows all
        // devices of known management types. Because sortAvailableManagementTypes never adds
        // UNKNOWN, this filter only matters if that order changes.
        filterSelectedManagementTypes = sortedAvailableManagementTypes.stream().filter(mt -> !ManagementType.UNKNOWN.equals(mt)).collect(Collectors.toList());

        MdmUser mdmUser = mdmUserService.get(sessionInformation.getLoggedInUserId(), new Object[]{ MdmUser_.mdmUserProperties});
        // Filter presets are stored per logged-in admin as JSON under this user property and
        // replace the empty default map.
        String customFilter = mdmUser.getPropertyValue("extended_filter_presets");
        customDeviceFilterSettings = JSONTools.mapFromJson(customFilter, String.class, DeviceFilterSettings.class);

        try {
            // Each platform's OS list is loaded separately. A database error for one platform only
            // empties that platform's list and shows a generic error, so the page still opens. The
            // loops that follow rely on each list being non-null.
            filterSelectableOssAndroid = Utilities.generateOsSelectItems(new HashSet(osService.list(OsPlatform.android)), false, Utilities.getLocalizedMessage("default_os_devicefilter_android"));
        } catch (PersistenceOperationException e1) {
            LOGGER.error("could not load android os list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            filterSelectableOssAndroid = new ArrayList<>();
        }

        try {
            filterSelectableOssWp8 = Utilities.generateOsSelectItems(new HashSet(osService.list(OsPlatform.windowsphone)), false, Utilities.getLocalizedMessage("default_os_devicefilter_winphone"));
        } catch (PersistenceOperationException e1) {
            LOGGER.error("could not load windowsphone os list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            filterSelectableOssWp8 = new ArrayList<>();
        }

        try {
            filterSelectableOssWd = Utilities.generateOsSelectItems(new HashSet(osService.list(OsPlatform.windowsdesktop)), false, Utilities.getLocalizedMessage("default_os_devicefilter_windesktop"));
        } catch (PersistenceOperationException e1) {
            LOGGER.error("could not load windowsdesktop os list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            filterSelectableOssWd = new ArrayList<>();
        }

        try {
            filterSelectableOssIos = Utilities.generateOsSelectItems(new HashSet(osService.list(OsPlatform.ios)), false, Utilities.getLocalizedMessage("default_os_devicefilter_ios"));
        } catch (PersistenceOperationException e1) {
            LOGGER.error("could not load ios os list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            filterSelectableOssIos = new ArrayList<>();
        }

        try {
            filterSelectableOssMacOs = Utilities.generateOsSelectItems(new HashSet(osService.list(OsPlatform.macos)), false, Utilities.getLocalizedMessage("default_os_devicefilter_macos"));
        } catch (PersistenceOperationException e1) {
            LOGGER.error("could not load macOS list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            filterSelectableOssMacOs = new ArrayList<>();
        }

        try {
            filterSelectableOssChrome = Utilities.generateOsSelectItems(new HashSet(osService.list(OsPlatform.chrome)), false, Utilities.getLocalizedMessage("default_os_devicefilter_chrome"));
        } catch (PersistenceOperationException e1) {
            LOGGER.error("could not load Chrome list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            filterSelectableOssChrome = new ArrayList<>();
        }

        // Labels are shortened in place after all lists are built. The converter is called with a
        // null context and component, so only the label value is used.
        OperatingSystemNameShortener osns = new OperatingSystemNameShortener();
        for (SelectItem si : filterSelectableOssAndroid) {
            si.setLabel(osns.getAsString(null, null, si.getLabel()));
        }

        for (SelectItem si : filterSelectableOssIos) {
            si.setLabel(osns.getAsString(null, null, si.getLabel()));
        }
        for (SelectItem si : filterSelectableOssMacOs) {
            si.setLabel(osns.getAsString(null, null, si.getLabel()));
        }

        for (SelectItem si : filterSelectableOssWp8) {
            si.setLabel(osns.getAsString(null, null, si.getLabel()));
        }

        for (SelectItem si : filterSelectableOssWd) {
            si.setLabel(osns.getAsString(null, null, si.getLabel()));
        }

        for (SelectItem si : filterSelectableOssChrome) {
            si.setLabel(osns.getAsString(null, null, si.getLabel()));
        }

        // load device group list
        List<DeviceGroup> devGroups;
        // If device groups cannot be loaded, init stops here. Group lists, selected OS ids, the
        // device filter, the availability flags, LDAP mode, the chart and the page title then stay
        // at their defaults or null.
        try {
            devGroups = deviceGroupService.listDeviceGroups();
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("devicegroup_could_not_load_list", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not load device groups - database error", e);
            return;
        }

        // Sized to the group count because exactly one select item is added per group.
        filterSelectableDeviceGroupIds = new ArrayList<>(devGroups.size());

        filterSelectedDeviceGoupIds = new ArrayList<>();
        for (DeviceGroup devGrp : devGroups) {

            // replace double quotes in group names by two single quotes
            filterSelectableDeviceGroupIds.add(new SelectItem(devGrp.getDeviceGroupId(), StringUtils.replace(devGrp.getName(), "\"", "''")));
            // All groups start selected, so the initial filter excludes no group.
            filterSelectedDeviceGoupIds.add(devGrp.getDeviceGroupId());
        }

        // Every OS is preselected, using each item's value as its Long id. This cast assumes
        // generateOsSelectItems stores Long ids; with a different value type it fails with
        // ClassCastException at runtime. Empty lists after a load error give empty selections.
        filterSelectedOsIdsAndroid = new ArrayList<>();
        for(SelectItem os: filterSelectableOssAndroid) {
            filterSelectedOsIdsAndroid.add((Long) os.getValue());
        }

        filterSelectedOsIdsWp8 = new ArrayList<>();
        for(SelectItem os: filterSelectableOssWp8) {
            filterSelectedOsIdsWp8.add((Long) os.getValue());
        }

        filterSelectedOsIdsWd = new ArrayList<>();
        for(SelectItem os: filterSelectableOssWd) {
            filterSelectedOsIdsWd.add((Long) os.getValue());
        }

        filterSelectedOsIdsIos = new ArrayList<>();
        for(SelectItem os: filterSelectableOssIos) {
            filterSelectedOsIdsIos.add((Long) os.getValue());
        }

        filterSelectedOsIdsMacOs = new ArrayList<>();
        for(SelectItem os: filterSelectableOssMacOs) {
            filterSelectedOsIdsMacOs.add((Long) os.getValue());
        }

        filterSelectedOsIdsChrome = new ArrayList<>();
        for(SelectItem os: filterSelectableOssChrome) {
            filterSelectedOsIdsChrome.add((Long) os.getValue());
        }

        // initialize the device filter only if it is active
        if (filterSettingsBean.getDeviceFilterActive()) {
            initDeviceFilter();
        }

        // Availability flags are derived here from customer settings and cached for the view; they
        // mirror values that can also be read from customer.
        nacAvailable = CustomerUtils.isNac(customer, mdmSystemConfig);
        afwAvailable = CustomerUtils.isAfwConfigured(customer);
        // EAS also requires that the customer is not limited to SMSEC_ONLY management.
        easAvailable = userBean.isEasAvailable() && !CustomerUtils.isSmSecOnly(customer);
        // The container feature counts as available when AFW is configured, even without the
        // Dalvavio container, so afwAvailable must be set first.
        sswAvailable = CustomerUtils.isDalvavioContainerAvailable(customer) || afwAvailable;
        ldapMode = customer.getPropertyValue("general.usermanagement.mode");
        // True only when enterprise mode is on and device-admin mode is off; if both are enabled,
        // this flag is false.
        enterpriseOnlyManagementMode =  CustomerUtils.isAndroidManagementModeEnterprise(customer) && !CustomerUtils.isAndroidManagementModeDeviceAdmin(customer);
        // Unset or non-true values leave admin locate disabled.
        locateForAdminAllowed = BooleanParser.isValueTrue(customer.getPropertyValue("general.allowAdminLocate"));

        // initialize enabled state for apple dep functions
        refreshAppleDep();

        initTemDefaults();

        // Marks the loader as used from the device list before any page rendering uses it.
        devices.setFromDeviceList(true);

        // An empty chart model is always created so the view never sees null; it is filled only
        // once the central export has started.
        centralDevicesSeenBarModel = new BarChartModel();
        if (isCentralExportStarted()){
            createCentralDevicesSeenBarModel();
        }

        pageTitle = facesContextService.getLocalizedMessage("general_tblhdr_devices");
    }

    /**
     * Builds a fixed display order for the management-type filter. Any type not listed here, such
     * as UNKNOWN, is dropped even when present in the set; an empty set gives an empty list.
     */
    protected List<ManagementType> sortAvailableManagementTypes(Set<ManagementType> availableManagementTypes) {
        List<ManagementType> sorted = new ArrayList<>();
        if (availableManagementTypes.contains(ManagementType.FULL_MDM)) {
            sorted.add(ManagementType.FULL_MDM);
        }
        if(availableManagementTypes.contains(ManagementType.DALVAVIO_CONTAINER_ONLY)) {
            sorted.add(ManagementType.DALVAVIO_CONTAINER_ONLY);
        }
        if(availableManagementTypes.contains(ManagementType.SMSEC_ONLY)) {
            sorted.add(ManagementType.SMSEC_ONLY);
        }
        if(availableManagementTypes.contains(ManagementType.CHROME_SECURITY)) {
            sorted.add(ManagementType.CHROME_SECURITY);
        }
        if(availableManagementTypes.contains(ManagementType.AFW_PROFILE_OWNED)) {
            sorted.add(ManagementType.AFW_PROFILE_OWNED);
        }
        if(availableManagementTypes.contains(ManagementType.AFW_DEVICE_OWNED)) {
            sorted.add(ManagementType.AFW_DEVICE_OWNED);
        }
        if(availableManagementTypes.contains(ManagementType.IOS_USER_ENROLLED)) {
            sorted.add(ManagementType.IOS_USER_ENROLLED);
        }
        if (availableManagementTypes.contains(ManagementType.NOT_MANAGED)) {
            sorted.add(ManagementType.NOT_MANAGED);
        }
        return sorted;
    }

    /**
     * Adds the management types of the devices enrolled for the current customer, unless all management types are
     * already contained.
     * @param availableManagementTypes  set of management types that are currently enabled for this customer. Management types of enrolled devices are added to it.
     */
    protected void addActivelyEnrolledManagementTypes(Set<ManagementType> availableManagementTypes) {
        // Skips the enrolled-type lookup when the set already holds every ManagementType value,
        // since nothing could be added; a null set is left untouched. This reads customer, so
        // customer must be loaded before the call.
        if (availableManagementTypes != null && ManagementType.values().length != availableManagementTypes.size()) {
            // Types of devices already enrolled are merged in so that a type the customer no
            // longer supports, but which still has enrolled devices, remains filterable. The set
            // removes duplicates.
            Set<ManagementType> enrolledManagementTypes = new HashSet<>(deviceService.listEnrolledManagementTypes(customer.getCustomerId()));
            availableManagementTypes.addAll(enrolledManagementTypes);
        }
    }
}
