package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.enrollmentwizard.EnrollmentWizardManager;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppInstallWizard;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.installprofile.InstallProfileWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile.WindowsDesktopProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;
import com.dalvavio.mobilecontrol.server.session.service.os.OsService;
import com.dalvavio.mobilecontrol.server.session.service.user.cloud.CloudUserService;
import com.dalvavio.mobilecontrol.server.session.service.user.external.ExternalUserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.jboss.logging.Logger;
import org.primefaces.model.chart.BarChartModel;

/**
 * View-scoped CDI bean, so one instance lives as long as the JSF view does. The view scope is
 * passivating, which is why the class implements Serializable. Every non-transient field must
 * therefore serialize, or be an injected, passivation-capable proxy. Adding a non-serializable
 * field here breaks session passivation and replication.
 */
@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface,
        Serializable {

    /**
     * Fixed serialVersionUID so serialized view state stays readable after recompiling. Change it
     * only if old serialized instances must be rejected.
     */
    private static final long serialVersionUID = 1873459608166024046L;

    /**
     * Static, so it is never part of the serialized bean state.
     */
    private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

    /**
     * Instance state that travels with the view when the bean is serialized, so the chart type
     * must stay serializable.
     */
    private BarChartModel centralDevicesSeenBarModel;

    /** parameter for the device platform of the new device */
    public static final String PARAM_DEVICE_PLATFORM = "smc_param_newDevicePlatform";

    /**
     * These five string values, not the constant names, are what end up in filterComplianceState.
     * Changing a value changes what the compliance filter holds and compares, while renaming a
     * constant does not.
     */
    static final String COMPLIANCE_STATE_NOT_COMPLIANT_HIGH = "COMPLIANT_STATE_DTO_HIGH";
    /**
     * Same rule as the HIGH entry: the literal is the stored filter value.
     */
    static final String COMPLIANCE_STATE_NOT_COMPLIANT_MEDIUM = "COMPLIANT_STATE_DTO_MEDIUM";
    /**
     * Same rule as the HIGH entry: the literal is the stored filter value.
     */
    static final String COMPLIANCE_STATE_NOT_COMPLIANT_LOW = "COMPLIANT_STATE_DTO_LOW";
    /**
     * Plain not-compliant value, kept separate from the three graded levels above.
     */
    static final String COMPLIANCE_STATE_NOT_COMPLIANT = "COMPLIANT_STATE_DTO_FALSE";
    /**
     * Only value of the five that means compliant.
     */
    static final String COMPLIANCE_STATE_COMPLIANT = "COMPLIANT_STATE_DTO_TRUE";
    /**
     * Appended to a name to tell the app branch of the multi wizard from the profile branch. The
     * two suffixes must stay distinct.
     */
    static final String MULTI_WIZARD_SUFFIX_APP = "App";
    /**
     * Profile counterpart of MULTI_WIZARD_SUFFIX_APP.
     */
    static final String MULTI_WIZARD_SUFFIX_PROFILE = "Profile";
    /**
     * Identifier for the platform step of the multi install wizard. It is compared as a string, so
     * it must not collide with the other step names.
     */
    static final String MULTI_WIZARD_PLATFORM = "multiWizardPlatform";
    /**
     * Identifier for the package step of the multi install wizard.
     */
    static final String MULTI_WIZARD_PACKAGE = "multiWizardPackage";
    /**
     * Identifier for the final step of the multi install wizard.
     */
    static final String MULTI_WIZARD_FINISH = "multiWizardFinish";
    /**
     * Platform key covering both Android work modes at once. Its value must differ from the
     * profile owner and device owner keys below.
     */
    static final String MULTI_WIZARD_AFW_BOTH = "androidafwboth";
    /**
     * Platform key for the profile owner variant.
     */
    static final String MULTI_WIZARD_AFW_PROFILE_OWNER = "androidafw";
    /**
     * Platform key for the device owner variant.
     */
    static final String MULTI_WIZARD_AFW_DEVICE_OWNER = "androidafwdo";
    /**
     * Default delete option; selectedMultipleDeleteOption starts with this value.
     */
    static final String MULTI_DELETE_METHOD_DELTE_ALL = "deleteAll";
    /**
     * The other delete option, which unenrolls as well as deletes.
     */
    static final String MULTI_DELETE_METHOD_UNENROLL = "deleteAndUnenroll";

    /**
     * Starts as an empty list rather than null, so code reading the selection before any rows are
     * picked sees zero devices.
     */
    protected List<Device> selectedDevices = new ArrayList<>();
    /**
     * Left null until filled.
     */
    private List<SelectItem> selectableDeviceGroups;

    /**
     * Null until the table reports a filtered subset. Callers must not treat null as an empty
     * result.
     */
    private List<Device> filteredDevices;

    /**
     * Scratch holder for a single device within the current view, not part of the selection.
     */
    private Device tmpDevice;
    /**
     * Group id wrapped as Long, so null means no group chosen.
     */
    private Long tmpDeviceGroup;
    /**
     * Customer this view works for.
     */
    protected Customer customer;

    /**
     * Injected services are container proxies, so they stay valid after the bean is passivated and
     * restored.
     */
    @Inject
    private DeviceService deviceService;
    @Inject
    private DeviceGroupService deviceGroupService;
    @Inject
    private OsService osService;
    @Inject
    private SessionParams params;
    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private FilterSettingsBean filterSettingsBean;
    @Inject
    private MdmSystemConfiguration mdmSystemConfig;
    @Inject
    private CustomerService customerService;
    @Inject
    private EnrollmentWizardManager enrollmentWizardManager;
    @Inject
    private UserBean userBean;
    @Inject
    private SystemProperties systemProperties;
    @Inject
    private MdmUserService mdmUserService;
    @Inject
    private FacesContextService facesContextService;
    @Inject
    private AppService appService;
    @Inject
    private ApprovedAfwAppService afwAppService;
    @Inject
    private AppInstallWizard appInstallWizard;
    @Inject
    private AndroidProfileService androidProfileService;
    @Inject
    private IosProfileService iosProfileService;
    @Inject
    private WindowsDesktopProfileService windowsDesktopProfileService;
    @Inject
    private WinPhoneProfileService windowsPhoneProfileService;
    @Inject
    private InstallProfileWizardService installProfileWizard;
    @Inject
    protected MacOsPolicyService macOsPolicyService;
    @Inject
    private CloudUserService cloudUserService;
    @Inject
    private ExternalUserService externalUserService;
    @Inject
    protected LocaleChanger localeChanger;
    @Inject
    private DeviceListLoader devices;
    @Inject
    protected ChromePolicyService chromePolicyService;
    @Inject
    protected CentralExportDAO centralExportDAO;
    @Inject
    protected CentralExportDeviceMappingDAO centralExportDeviceMappingDAO;

    /**********************************************************************************
     * multiple delete *
     **********************************************************************************/
    protected boolean showMultipleDeleteDialog = false;
    /**
     * Managed part of the current delete selection. It is kept apart from the unmanaged part
     * because only managed devices can also be unenrolled.
     */
    protected List<Device> multipleDeleteManagedDevices = new ArrayList<>();
    /**
     * Unmanaged part of the same selection. Together with the managed list it covers the devices
     * being deleted.
     */
    protected List<Device> multipleDeleteUnmanagedDevices = new ArrayList<>();
    protected List<SelectItem> selectableMultipleDeleteOptions;
    /**
     * Preselected so the delete dialog never opens without a chosen option.
     */
    protected String selectedMultipleDeleteOption = MULTI_DELETE_METHOD_DELTE_ALL;
    protected String multipleDeleteMessage;
    /**
     * Off by default.
     */
    protected boolean extendedMultipleDelete = false;

    /**********************************************************************************
     * multiple enroll *
     **********************************************************************************/
    protected String multipleEnrollMessage;
    /**
     * Chooses an ok/cancel style confirmation for the multiple enroll dialog.
     */
    protected boolean multipleEnrollOkCancel;
    /**
     * Name of the method run on confirm, held as a string.
     */
    protected String multipleEnrollConfirmMethod;

    /**********************************************************************************
     * multiple group change *
     **********************************************************************************/
    private boolean showMultipleGroupChangeDialog = false;

    /**********************************************************************************
     * multiple lock *
     **********************************************************************************/
    private boolean showMultipleLockDialog = false;

    /**********************************************************************************
     * multiple add *
     **********************************************************************************/
    private List<SelectItem> selectablePlatforms;
    /**
     * Null until a platform is picked for a manual add.
     */
    private OsPlatform selectedPlatform;
    private boolean showAddDeviceManuallyDialog = false;

    /**********************************************************************************
     * multiple nac state *
     **********************************************************************************/
    private List<SelectItem> selectableNacModes;
    /**
     * Null until a NAC mode is picked for the multiple change.
     */
    private NACState selectedNacMode;
    private boolean showMultipleNacStateDialog = false;

    /**********************************************************************************
     * multiple eas state *
     **********************************************************************************/
    private List<SelectItem> selectableEasModes;
    /**
     * Null until an EAS mode is picked for the multiple change.
     */
    private EASState selectedEasMode;
    private boolean showMultipleEasStateDialog = false;

    /**********************************************************************************
     * multiple clientlog level *
     **********************************************************************************/
    protected List<SelectItem> selectableClientLogLevels;
    /**
     * Null until a level is picked.
     */
    protected String selectedClientLogLevel;
    protected boolean showMultipleClientLogLevelDialog = false;

    /**********************************************************************************
     * multiple SME state *
     **********************************************************************************/
    private List<SelectItem> selectableContainerModes;
    /**
     * Null until a container mode is picked.
     */
    private ContainerState selectedContainerMode;
    private boolean showMultipleContainerStateDialog = false;

    /**********************************************************************************
     * flags for currently selected task of dialog tab 2 *
     **********************************************************************************/
    private boolean multipleDelete = false;
    /**
     * The task flags of dialog tab 2 are meant to mark one task at a time; all of them start
     * false.
     */
    private boolean multipleWipe = false;
    /**
     * Same convention as multipleWipe.
     */
    private boolean multipleDecommission = false;

    /**********************************************************************************
     * dialog flags in tab 1 *
     **********************************************************************************/
    private boolean showMultipleEnrollDialog = false;
    /**
     * Each dialog flag starts false, so no dialog is open on first render.
     */
    private boolean showMultipleTextMessageDialog = false;
    /**
     * Starts false like the other tab 1 dialog flags.
     */
    private boolean showMultipleDecommissionDialog = false;
    /**
     * Starts false like the other tab 1 dialog flags.
     */
    private boolean showMultipleWipeDialog = false;
    /**
     * Starts false like the other tab 1 dialog flags.
     */
    private boolean showMultipleReconfigureSmcAppDialog = false;
    /**
     * Starts false like the other tab 1 dialog flags.
     */
    private boolean showMultipleSmcAppActivationDialog = false;

    /**********************************************************************************
     * multiple install *
     **********************************************************************************/
    protected boolean showMultipleInstallAppDialog = false;
    /**
     * Profile counterpart of showMultipleInstallAppDialog.
     */
    protected boolean showMultipleInstallProfileDialog = false;
    /**
     * The four wizard button flags below control navigation visibility and all start false.
     */
    protected boolean showMultipleInstallWizardNextButton = false;
    /**
     * Starts false like the other wizard button flags.
     */
    protected boolean showMultipleInstallWizardBackButton = false;
    /**
     * Starts false like the other wizard button flags.
     */
    protected boolean showMultipleInstallWizardCloseButton = false;
    /**
     * Starts false like the other wizard button flags.
     */
    protected boolean showMultipleInstallWizardFinishButton = false;
    /**
     * Platform choices offered when installing an app.
     */
    protected List<SelectItem> multipleInstallAvailablePlatformsForInstallApp;
    /**
     * Platform chosen for installing an app.
     */
    protected String multipleInstallSelectedPlatformForInstallApp;
    /**
     * Platform choices offered when installing a profile.
     */
    protected List<SelectItem> multipleInstallAvailablePlatformsForInstallProfile;
    /**
     * Platform chosen for installing a profile.
     */
    protected String multipleInstallSelectedPlatformForInstallProfile;
    /**
     * Set when every selected device has the same platform.
     */
    protected boolean allDeviceHaveSamePlatform;
    /**
     * A long count, so it matches the Long ids held in the id collections.
     */
    protected long multipleInstallFeasibleDeviceCount;
    /**
     * Ordered list of the ids of the selected devices.
     */
    protected List<Long> multiInstallDeviceIds;
    /**
     * A Set, so a managed device id is counted once even if it was selected twice.
     */
    protected Set<Long> multiInstallManagedDeviceIds;
    protected List<SelectItem> multipleInstallAvailableApps;
    /**
     * Wrapped Long, so null means no app picked yet.
     */
    protected Long multipleInstallSelectedApp;
    protected List<SelectItem> multipleInstallAvailableProfiles;
    /**
     * Wrapped Long, so null means no profile picked yet.
     */
    protected Long multipleInstallSelectedProfile;
    protected List<SelectItem> selectablePolicyTypes;
    protected String policySelectionType;
    protected String devicePolicySelected;
    protected List<SelectItem> multipleInstallAvailableMacOsDevicePolicies;
    protected String userPolicySelected;
    protected List<SelectItem> multipleInstallAvailableMacOsUserPolicies;
    /**
     * Scratch profile object used during the multi install and held across wizard steps.
     */
    protected AndroidProfile tmpMultiAndroidProf;
    /**
     * Scratch profile object used during the multi install and held across wizard steps.
     */
    protected IosProfile tmpMultIosProf;

    /**
     * Name of the current install wizard step, compared against the MULTI_WIZARD step constants.
     */
    protected String currentInstallPolicyStep;

    private String textMessage;
    private String lockScreenPhonenumber;
    private String lockScreenMessage;

    private String macOsLockCode;

    /**
     * filter os ids for android devices.
     */
    private List<Long> filterSelectedOsIdsAndroid;
    /**
     * possible os versions for android devices.
     */
    private List<SelectItem> filterSelectableOssAndroid;

    /**
     * filter os ids for windows phone devices.
     */
    private List<Long> filterSelectedOsIdsWp8;
    /**
     * possible os versions for windows phone devices.
     */
    private List<SelectItem> filterSelectableOssWp8;

    /**
     * filter os ids for windows desktop devices.
     */
    private List<Long> filterSelectedOsIdsWd;
    /**
     * possible os versions for windows desktop devices.
     */
    private List<SelectItem> filterSelectableOssWd;

    /**
     * filter os ids for ios devices.
     */
    private List<Long> filterSelectedOsIdsIos;
    /**
     * possible os versions for ios devices.
     */
    private List<SelectItem> filterSelectableOssIos;

    /**
     * filter os ids for mac os devices.
     */
    private List<Long> filterSelectedOsIdsMacOs;
    /**
     * possible os versions for Mac OS devices.
     */
    private List<SelectItem> filterSelectableOssMacOs;

    /**
     * filter os ids for chrome devices.
     */
    private List<Long> filterSelectedOsIdsChrome;
    /**
     * possible os versions for chrome devices.
     */
    private List<SelectItem> filterSelectableOssChrome;

    /**
     * filter device groups.
     */
    private List<Long> filterSelectedDeviceGoupIds;
    /**
     * possible device groups.
     */
    private List<SelectItem> filterSelectableDeviceGroupIds;

    /**
     * filter management types
     */
    private List<ManagementType> filterSelectedManagementTypes;

    /**
     * possible management types.
     */
    private List<SelectItem> filterSelectableManagementTypes;

    /**
     * filter managed state
     */
    private ManagedState filterManagedState;
    /**
     * possible filter managed states.
     */
    private SelectItem[] filterManagedSelectables;

    /**
     * filter compliance state
     */
    private String filterComplianceState;
    /**
     * possible filter compliance states.
     */
    private SelectItem[] filterCompliantSelectables;

    /**
     * filter owner state
     */
    private DeviceOwner filterDeviceOwner;
    /**
     * possible filter owner states.
     */
    private SelectItem[] filterOwnerSelectables;

    /**
     * possible filter eas states.
     */
    private SelectItem[] filterEasSelectables;
    /**
     * filter eas state
     */
    private EASState filterEasState;

    /**
     * possible filter nac states.
     */
    private SelectItem[] filterNacSelectables;
    /**
     * filter nac state
     */
    private NACState filterNacState;

    /**
     * possible filter SME states.
     */
    private SelectItem[] filterSmeSelectables;
    /**
     * filter SME state
     */
    private ContainerStateFilter filterContainerState;

    /**
     * possible filter ssp states.
     */
    private SelectItem[] filterSspSelectables;
    /**
     * filter ssp state
     */
    private SSPState filterSspState;

    /**
     * Held as a string, like the compliance and last seen filters, rather than as an enum.
     */
    private String filterUserAssignmentState;
    /**
     * Choices offered for the user assignment filter.
     */
    private SelectItem[] filterUserAssignmentSelectables;

    /**
     * Choices offered for the last seen filter, which is stored as a string in
     * filterLastSeenState.
     */
    private SelectItem[] filterLastSeenSelectables;

    /**
     * filter last seen state
     */
    private String filterLastSeenState;

    /**
     * Kept as a string rather than a date type.
     */
    private String filterCreatedAtDate;

    /**
     * package name pattern used as filter
     */
    private String filterPackageName;

    /**
     * package identifier pattern used as filter
     */
    private String filterPackageIdentifier;

    /**
     * package version pattern used as filter
     */
    private String filterPackageVersion;

    /**
     * package installed state used as filter
     */
    private boolean filterPackageInstalled;


    /**
     * profile name pattern used as filter
     */
    private String filterProfileName;

    /**
     * profile version pattern used as filter
     */
    private String filterProfileVersion;

    /**
     * profile installed state used as filter
     */
    private boolean filterProfileInstalled;


    /**
     * device property key pattern used as filter
     */
    private String filterDevPropKey;

    /**
     * device property value pattern used as filter
     */
    private String filterDevPropValue;

    /**
     * device property present state used as filter
     */
    private boolean filterDevPropPresent;

    /**
     * filter on certificate expiration
     */
    private String filterDevCertExpiry;

    /**
     * device certificate issuer used as filter
     */
    private String filterDevCertIssuer;

    /**
     * device certificate subject used as filter
     */
    private String filterDevCertSubject;

    /**
     * true if presets for filtering should be displayed instead of the filter boxes
     */
    protected boolean filterPresetsActive;

    /**
     * map of the custom DeviceFilterSettings of the user, keyed by preset name
     */
    protected Map<String, DeviceFilterSettings> customDeviceFilterSettings = new HashMap<>();

    /**
     * String containing the name of the filter settings to be saved or deleted
     */
    protected String filterPresetName;

    /**
     * Boolean for showing the dialog to delete a filter preset
     */
    protected boolean showFilterPresetDeleteDialog;

    /**
     * Filter preset marked for deletion
     */
    protected String filterPresetToDelete;

    /**
     * DeviceFilterSettings DTO used to transfer the customer's filter settings
     */
    protected DeviceFilterSettings dfs;

    /**
     * Package-private feature flags. They default to false until set, so features read as
     * unavailable before initialisation.
     */
    boolean nacAvailable;
    /**
     * Defaults to false until set.
     */
    boolean easAvailable;
    /**
     * Defaults to false until set.
     */
    boolean sswAvailable;
    /**
     * Defaults to false until set.
     */
    boolean afwAvailable;
    /**
     * Defaults to false until set.
     */
    boolean enterpriseOnlyManagementMode;
    /**
     * Defaults to false until set.
     */
    boolean appleDepAvailable;

    /**
     * variable for the ldapmode of the actual system
     */
    protected String ldapMode;

    /**
     * flag used to recognize, if admin user changed the selection of the policy type drop down manually
     */
    boolean fromUser;

    /**
     * flag for hiding the global filter during filtering in the device list
     */
    private boolean currentlyFiltering;

    /**
     * the global filter value from the device list at the time when devices are selected
     */
    protected String currentGlobalFilterValue;

    /**
     * true if this system is running in cloud mode
     */
    protected boolean runningInCloudMode;

    /**
     * flag for displaying the telecom expense management dialog
     */
    private boolean showTemDialog;

    /**
     * amount of data included in the current price plan for telecom expense management
     */
    private long temDataIncludedInPlan;

    /**
     * threshold when a device falls out of the accepted data range for telecom expense management
     */
    private long temPlanThreshold;

    /**
     * day of month on which statistics should be reset for telecom expense management
     */
    private int temDayOfMonthlyReset;

    /**
     * activation state of the telecom expense management
     */
    private boolean temEnabled;

    /**
     * dialog note that can be set if you want to display some changes above a dialog without replacing it
     */
    protected String dialogNote;

    /**
     * flag, if the user is allowed to show the device location
     */
    protected boolean locateForAdminAllowed = false;

    /**
     * flag, if the locate devices dialog is shown to the user
     */
    protected boolean showLocateDevicesDialog = false;

    /**
     * Starts false, so locating is blocked until it is explicitly allowed.
     */
    protected boolean locateDeviceAllowed = false;
    /**
     * Reason text entered for a locate request.
     */
    protected String devicesLocateReason;

    /**
     * devices kept for locating
     */
    protected List<Device> devicesForLocation;

    /**
     * page title for the browser
     */
    protected String pageTitle;

    /**
     * Zero-based index of the active step in the multiple install profile steps; it starts at the
     * first step.
     */
    private int stepsMultipleInstallProfileActiveIndex;

}
