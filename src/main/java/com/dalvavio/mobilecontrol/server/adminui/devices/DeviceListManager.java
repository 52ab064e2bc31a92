package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.converters.OperatingSystemNameShortener;
import com.dalvavio.mobilecontrol.server.adminui.enrollmentwizard.EnrollmentWizardManager;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.template.ExtendedDeviceFilterInterface;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.ClientLogLevel;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppInstallWizard;
import com.dalvavio.mobilecontrol.server.commons.user.User;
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
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FlowEvent;
import org.primefaces.model.chart.BarChartModel;
import org.primefaces.model.chart.ChartSeries;
import static javax.faces.application.FacesMessage.SEVERITY_ERROR;
import static javax.faces.application.FacesMessage.SEVERITY_INFO;

/**
 * View-scoped CDI bean, so one instance lives as long as the JSF view does. The view scope is
 * passivating, which is why the class implements Serializable. Every non-transient field must
 * therefore serialize, or be an injected, passivation-capable proxy. Adding a non-serializable
 * field here breaks session passivation and replication.
 *
 * View-scoped backing bean for the device list page. It holds filter choices, filter selections
 * and customer feature flags for one view, and is Serializable so the view state can be stored in
 * the session.
 *
 * Backing bean for all device list views.
 * <p/>
 * OnAction methods may return an empty String when remaining on the same page or a redirection to the next page as
 * String (e.g. "/content/taskview/taskview.xhtml?faces-redirect=true")
 *
 * View-scoped JSF bean that holds the device list filter state and converts it to and from
 * DeviceFilterSettings. It is Serializable so it can live in the view state.
 *
 * View-scoped JSF bean behind the device list page. It holds the current row selection, which
 * multi-device dialog is open and what was typed into it, the filter values for the extended
 * device filter, and helpers that turn a device's NAC, container, EAS and compliance state into
 * flags and tooltip texts. It implements Serializable because view-scoped beans can be stored with
 * the view state, so every non-transient field has to stay serializable.
 *
 * View-scoped bean backing the device list page: it holds the filter criteria, the filter presets
 * and the dialog and wizard flags for bulk actions. Because it is view-scoped and Serializable,
 * every non-transient field must stay serializable for the view state to be stored between
 * requests.
 *
 * This is a view-scoped backing bean for the device list page. It holds the selection and the
 * state of the bulk-action dialogs: delete, enroll, install, log level, locate and telecom expense
 * management. It is Serializable because view-scoped beans may be stored with the view state, so
 * its fields must stay serializable too.
 */
@Named("deviceListManager")
@ViewScoped
public class DeviceListManager implements TelecomExpenseManagementInterface, ExtendedDeviceFilterInterface,
        Serializable {

    /**
     * Fixed stream version id for this Serializable bean; keeping it unchanged lets stored view
     * state written before a class change still deserialize, as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1873459608166024046L;

    /**
     * Static, so it is not part of the serialized view state and needs no passivation support.
     */
    private static final Logger LOGGER = Logger.getLogger(DeviceListManager.class);

    /**
     * init replaces this with a fresh empty model and adds the migrated-devices series only when
     * the central export has started for the customer; if init returns before that step the field
     * stays null.
     */
    private BarChartModel centralDevicesSeenBarModel;

    /** parameter for the device platform of the new device */
    public static final String PARAM_DEVICE_PLATFORM = "smc_param_newDevicePlatform";

    /**
     * These five literals are also the values of filterCompliantSelectables;
     * createDeviceFilterSettings, recreateFilterSettings and initDeviceFilter compare against the
     * same literal text, so changing one value here means changing it in all those places.
     */
    static final String COMPLIANCE_STATE_NOT_COMPLIANT_HIGH = "COMPLIANT_STATE_DTO_HIGH";
    static final String COMPLIANCE_STATE_NOT_COMPLIANT_MEDIUM = "COMPLIANT_STATE_DTO_MEDIUM";
    static final String COMPLIANCE_STATE_NOT_COMPLIANT_LOW = "COMPLIANT_STATE_DTO_LOW";
    static final String COMPLIANCE_STATE_NOT_COMPLIANT = "COMPLIANT_STATE_DTO_FALSE";
    static final String COMPLIANCE_STATE_COMPLIANT = "COMPLIANT_STATE_DTO_TRUE";
    /**
     * Step ids of the install wizards are these parts joined: "multiWizardPlatform" + "App" gives
     * "multiWizardPlatformApp" and "multiWizardFinish" + "Profile" gives
     * "multiWizardFinishProfile", the literals the two flow handlers compare against.
     */
    static final String MULTI_WIZARD_SUFFIX_APP = "App";
    static final String MULTI_WIZARD_SUFFIX_PROFILE = "Profile";
    static final String MULTI_WIZARD_PLATFORM = "multiWizardPlatform";
    static final String MULTI_WIZARD_PACKAGE = "multiWizardPackage";
    static final String MULTI_WIZARD_FINISH = "multiWizardFinish";
    /**
     * Platform values for the Android variants offered in the install wizards; "androidafwboth"
     * appears only in the app list, while "androidafw" and "androidafwdo" appear only in the
     * profile list, as built by multiInstallAvailablePlatforms.
     */
    static final String MULTI_WIZARD_AFW_BOTH = "androidafwboth";
    static final String MULTI_WIZARD_AFW_PROFILE_OWNER = "androidafw";
    static final String MULTI_WIZARD_AFW_DEVICE_OWNER = "androidafwdo";
    /**
     * Values of the two options in the bulk delete dialog; onDeleteSelectedDevices uses them as
     * SelectItem values and onConfirmDeleteSelectedDevices compares the chosen option against the
     * same text.
     */
    static final String MULTI_DELETE_METHOD_DELTE_ALL = "deleteAll";
    static final String MULTI_DELETE_METHOD_UNENROLL = "deleteAndUnenroll";

    /**
     * Starts as an empty list rather than null, so code reading the selection before any rows are
     * picked sees zero devices.
     *
     * The devices that all multi-device actions work on; decommission clears it after a successful
     * run.
     *
     * affected devices
     *
     * These are the devices the user checked in the list. Every bulk action works on this list,
     * and an empty list makes each action do nothing.
     */
    protected List<Device> selectedDevices = new ArrayList<>();
    /**
     * Rebuilt each time the group-change dialog opens, one item per device group; double quotes in
     * names become two single quotes and each item is created with escaping turned on.
     */
    private List<SelectItem> selectableDeviceGroups;

    /**
     * Rows left after the data table applies its own column filters; the page writes and reads it
     * through the getter and setter pair.
     */
    private List<Device> filteredDevices;

    // for change device group dialog and delete device dialog
    /**
     * Scratch holder for a single device within the current view, not part of the selection.
     *
     * Device holder for a single device.
     */
    private Device tmpDevice;

    // for change device group dialog
    private Long tmpDeviceGroup;

    /**
     * Customer this view works for.
     *
     * customer of the current session, loaded with its properties
     *
     * The migration lock and SmSec-only checks read this customer; a null value is passed straight
     * to CustomerUtils.
     *
     * customer of the devices
     */
    protected Customer customer;

    /**
     * The services below are injected by CDI; since the bean is passivated with the view, each one
     * reaches this class as a proxy rather than as a serialized copy of the service.
     */
    @Inject
    private DeviceService deviceService;
    @Inject
    private DeviceGroupService deviceGroupService;
    @Inject
    private OsService osService;
    @Inject
    private SessionParams params;
    /**
     * Source of the current customer id and the logged-in user id; init, refreshAppleDep and the
     * preset save and delete methods all read from it.
     */
    @Inject
    private SessionInformation sessionInformation;
    /**
     * Carries the global filter text and the extended DeviceFilterSettings between views; init
     * reads both, while onFilterDevices, onResetFilter and recreateFilterSettings write the
     * settings and the active flag back.
     */
    @Inject
    private FilterSettingsBean filterSettingsBean;
    @Inject
    private MdmSystemConfiguration mdmSystemConfig;
    @Inject
    private CustomerService customerService;

    // for starting new enrollment wizard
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
    /**
     * Supplies the approved app list when one of the AFW platform values is chosen in the app
     * install wizard.
     */
    @Inject
    private ApprovedAfwAppService afwAppService;
    /**
     * Performs the actual app installation in onFinishMultiInstallApp, for the device ids gathered
     * at the wizard's final step.
     */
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
    /**
     * Creates install tasks for profiles that need them and assigns other Android and iOS profile
     * types directly, as chosen in onFinishMultiInstallProfile.
     */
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
    /**
     * Loader behind the table rows; init marks it as used from the device list before the page
     * renders.
     */
    @Inject
    private DeviceListLoader devices;
    @Inject
    protected ChromePolicyService chromePolicyService;
    /**
     * Queried on every call to isCentralExportStarted; init uses it to decide whether the
     * migration chart is filled.
     */
    @Inject
    protected CentralExportDAO centralExportDAO;
    /**
     * Source of the per-day migrated-device counts plotted by createCentralDevicesSeenBarModel.
     */
    @Inject
    protected CentralExportDeviceMappingDAO centralExportDeviceMappingDAO;

    // for delete single or multiple devices dialog
    /**********************************************************************************
     * multiple delete *
     **********************************************************************************/
    protected boolean showMultipleDeleteDialog = false;
    /**
     * onDeleteSelectedDevices splits selectedDevices into these two lists by managed state when
     * the dialog opens; the confirm step uses these snapshots for the deleteAndUnenroll option
     * instead of splitting again.
     */
    protected List<Device> multipleDeleteManagedDevices = new ArrayList<>();
    protected List<Device> multipleDeleteUnmanagedDevices = new ArrayList<>();
    protected List<SelectItem> selectableMultipleDeleteOptions;

    /**
     * Preselected so the delete dialog never opens without a chosen option.
     *
     * "deleteAll" is the initial choice in the multiple-delete dialog. It must match the value of
     * one of the selectableMultipleDeleteOptions items.
     */
    protected String selectedMultipleDeleteOption = MULTI_DELETE_METHOD_DELTE_ALL;
    /**
     * Localized warning shown at the top of the bulk delete dialog; its wording and counts depend
     * on how many of the selected devices are managed.
     */
    protected String multipleDeleteMessage;
    /**
     * True when the delete dialog offers both options, which happens whenever at least one
     * selected device is managed; false when every selected device is unmanaged and plain deletion
     * is the only path.
     */
    protected boolean extendedMultipleDelete = false;

    /**********************************************************************************
     * multiple enroll *
     **********************************************************************************/
    protected String multipleEnrollMessage;
    /**
     * True when no selected device can be enrolled; the dialog then only offers to close, matching
     * multipleEnrollConfirmMethod being set to the cancel handler.
     */
    protected boolean multipleEnrollOkCancel;
    /**
     * Name of the bean method the enroll dialog's confirm button calls, either
     * onConfirmEnrollDevicesNow or onCancelMultipleEnrollDialog, chosen in onEnrollDevicesNow.
     */
    protected String multipleEnrollConfirmMethod;

    // for change device group dialog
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
     * Platform chosen in the add-device dialog; onConfirmAddDeviceManually maps it to the matching
     * detail page, and a value with no case there leaves the user on the list.
     */
    private OsPlatform selectedPlatform;
    /**
     * Raised only when at least one platform is active for the user, so the dialog never opens
     * with an empty platform list.
     */
    private boolean showAddDeviceManuallyDialog = false;

    // variables for multiple NAC state handling -- start
    /**********************************************************************************
     * multiple nac state *
     **********************************************************************************/
    /** selectable NAC modes */
    private List<SelectItem> selectableNacModes;

    /** currently selected NAC mode */
    private NACState selectedNacMode;

    /** if the multi select dialog should be shown */
    private boolean showMultipleNacStateDialog = false;

    // variables for multiple NAC state handling -- end
    // variables for multiple EAS state handling -- start
    /**********************************************************************************
     * multiple eas state *
     **********************************************************************************/
    /** selectable EAS modes */
    private List<SelectItem> selectableEasModes;

    /** currently selected EAS mode */
    private EASState selectedEasMode;

    /** if the multi select dialog should be shown */
    private boolean showMultipleEasStateDialog = false;

    // variables for multiple EAS state handling -- end
    // variables for multiple client log level state handling -- start
    /**********************************************************************************
     * multiple clientlog level *
     **********************************************************************************/
    /** selectable client log modes */
    protected List<SelectItem> selectableClientLogLevels;

    /** currently selected client log level */
    protected String selectedClientLogLevel;

    /** if the multi select dialog should be shown */
    protected boolean showMultipleClientLogLevelDialog = false;

    // variables for multiple client log level state handling -- end
    // variables for multiple container state handling -- start
    /**********************************************************************************
     * multiple SME state *
     **********************************************************************************/
    /** selectable SME modes */
    private List<SelectItem> selectableContainerModes;

    /** currently selected SME mode */
    private ContainerState selectedContainerMode;

    /** if the multi select dialog should be shown */
    private boolean showMultipleContainerStateDialog = false;

    // for delete single or multiple devices dialog:
    // deletion of multiple devices enabled...
    /**********************************************************************************
     * flags for currently selected task of dialog tab 2 *
     **********************************************************************************/
    private boolean multipleDelete = false;

    // variables for multiple container state handling -- end
    /**
     * The task flags of dialog tab 2 are meant to mark one task at a time; all of them start
     * false.
     *
    * Defaults to false so a bulk action is not treated as a wipe until the page explicitly sets
    * it.
     */
    private boolean multipleWipe = false;
    /**
     * Raised together with showMultipleDecommissionDialog and lowered on cancel or confirm, so it
     * marks the decommission task as the current one in the dialog's second tab.
     */
    private boolean multipleDecommission = false;

    /**********************************************************************************
     * dialog flags in tab 1 *
     **********************************************************************************/
    private boolean showMultipleEnrollDialog = false;
    /**
     * Dialog flags are raised by the matching onX method and lowered by its cancel or confirm
     * method; JSF reads them through the is-getters to decide which dialog to render.
     */
    private boolean showMultipleTextMessageDialog = false;
    private boolean showMultipleDecommissionDialog = false;
    private boolean showMultipleWipeDialog = false;
    /**
     * Raised only when devices are selected and the reconfigure right check passes.
     */
    private boolean showMultipleReconfigureSmcAppDialog = false;
    /**
     * Raised by onActivateSmcForDevicesNow and lowered only after the activation step in
     * onConfirmActivateSmcForDevicesNow reloads the devices without error.
     */
    private boolean showMultipleSmcAppActivationDialog = false;

    /**********************************************************************************
     * multiple install *
     **********************************************************************************/
    /**
     * app install wizard dialog showing
     */
    protected boolean showMultipleInstallAppDialog = false;

    /**
     * Profile counterpart of showMultipleInstallAppDialog.
     *
     * profile install wizard dialog showing
     */
    protected boolean showMultipleInstallProfileDialog = false;

    // button flags for the install wizard
    /**
     * The four wizard button flags below control navigation visibility and all start false.
     *
     * app & profile installation wizard dialog show next button or finish button
     *
    * The wizard button flags start hidden and are changed only through their setters, so the page
    * shows no navigation until a step enables it.
     */
    protected boolean showMultipleInstallWizardNextButton = false;

    /**
     * Starts false like the other wizard button flags.
     *
     * app & profile installation wizard dialog show back button
     */
    protected boolean showMultipleInstallWizardBackButton = false;

    /**
     * Starts false like the other wizard button flags.
     *
     * app &profile installation wizard dialog show close button
     */
    protected boolean showMultipleInstallWizardCloseButton = false;

    /**
     * Starts false like the other wizard button flags.
     *
     * app & profile installation wizard show finish button
     */
    protected boolean showMultipleInstallWizardFinishButton = false;

    /**
     * Platform choices offered when installing an app.
     *
     * installable platforms in app wizard
     */
    protected List<SelectItem> multipleInstallAvailablePlatformsForInstallApp;

    /**
     * Platform chosen for installing an app.
     *
     * selected platform in app wizard
     */
    protected String multipleInstallSelectedPlatformForInstallApp;

    /**
     * Platform choices offered when installing a profile.
     *
     * installable platforms in profile wizard
     */
    protected List<SelectItem> multipleInstallAvailablePlatformsForInstallProfile;

    // for the multi device wizard
    /**
     * Platform chosen for installing a profile.
     *
     * selected platform in profile wizard
     */
    protected String multipleInstallSelectedPlatformForInstallProfile;

    /**
     * Set when every selected device has the same platform.
     *
     * single platform selected so dont display this step
     */
    protected boolean allDeviceHaveSamePlatform;

   // Multiple install: app selection
    /**
     * A long count, so it matches the Long ids held in the id collections.
     *
     * feasible devices in app & profile wizard
     */
    protected long multipleInstallFeasibleDeviceCount;

    /**
     * Ordered list of the ids of the selected devices.
     *
     * feasible devices in app & profile wizard
     */
    protected List<Long> multiInstallDeviceIds;
    /**
     * Ids of all managed devices in the selection, built at the profile wizard's final step;
     * onFinishMultiInstallProfile syncs only target ids found here, so targets {1, 2} with managed
     * {2, 3} sync just device 2.
     */
    protected Set<Long> multiInstallManagedDeviceIds;

    /**
     * feasible apps in app wizard
     */
    protected List<SelectItem> multipleInstallAvailableApps;

    /**
     * Wrapped Long, so null means no app picked yet.
     *
     * selected feasible apps in app wizard
     *
    * Boxed Long, so null means no app has been chosen yet in the multiple-install wizard.
     */
    protected Long multipleInstallSelectedApp;

   // Multiple install: profile selection
    protected List<SelectItem> multipleInstallAvailableProfiles;

    /**
     * Wrapped Long, so null means no profile picked yet.
     *
    * Boxed Long, so null means no profile has been chosen yet in the multiple-install wizard.
     */
    protected Long multipleInstallSelectedProfile;
    /**
     * Two items, device and user, built when macOS is chosen in the profile wizard;
     * policySelectionType holds the chosen value as text.
     */
    protected List<SelectItem> selectablePolicyTypes;
    /**
     * Either the text of MacOsPolicyType.device or of MacOsPolicyType.user; it decides which macOS
     * policy list the rendered-button checks look at.
     */
    protected String policySelectionType;
    /**
     * Policy picked from the device or user macOS list; the page binds these fields, and the
     * finish step hands multipleInstallSelectedProfile to the service for macOS.
     */
    protected String devicePolicySelected;
    protected List<SelectItem> multipleInstallAvailableMacOsDevicePolicies;
    protected String userPolicySelected;
    protected List<SelectItem> multipleInstallAvailableMacOsUserPolicies;
    /**
     * Profile loaded at the wizard's final step for the Android variants;
     * onFinishMultiInstallProfile reads its type to choose between creating tasks and direct
     * assignment.
     */
    protected AndroidProfile tmpMultiAndroidProf;
    /**
     * iOS counterpart of tmpMultiAndroidProf, loaded only when iOS is chosen; the finish step's
     * iOS branch reads its type.
     */
    protected IosProfile tmpMultIosProf;

    /**
     * Step id most recently requested in the profile wizard; the Next and Close button checks
     * compare it against "multiWizardPackageProfile" to apply the macOS rules.
     */
    protected String currentInstallPolicyStep;

    /**
     * Text for the bulk message dialog; cleared to an empty string each time the dialog opens.
     */
    private String textMessage;
    /**
     * Optional lock screen inputs passed unchanged to lockDevicesNow; the cancel handler resets
     * both to empty strings.
     */
    private String lockScreenPhonenumber;
    private String lockScreenMessage;

    /**
     * Code typed in the lock dialog; when any selected device runs macOS it must be exactly six
     * digits, and it is cleared after a successful lock.
     */
    private String macOsLockCode;

    // filter
    /**
     * filter os ids for android devices.
     *
     * For each platform, the selected OS ids are a subset of the Long values of the matching
     * selectable items. When the two sizes are equal, the selection means "all".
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
     *
     * Device group ids, held the same way as the OS ids.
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
     *
    * Compliance and last-seen filters are plain strings, while EAS, NAC, SSP and container filters
    * use enum types. A null value in any of them means that criterion is not set.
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
     * Chosen user-assignment option as text; blank means the criterion is off in
     * createDeviceFilterSettings.
     */
    private String filterUserAssignmentState;
    /**
     * Options built once in init by Utilities and only read afterwards.
     */
    private SelectItem[] filterUserAssignmentSelectables;

    /**
     * Last-seen options built in init; each item's value doubles as its message key.
     */
    private SelectItem[] filterLastSeenSelectables;

    /**
     * filter last seen state
     */
    private String filterLastSeenState;

    /**
     * Chosen created-at option as text, picked from the shared CREATED_AT_DATE_SELECTABLES; blank
     * means unset.
     */
    private String filterCreatedAtDate;

    // contains app name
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

    // profile filter params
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
     *
    * Primitive booleans, so these filters cannot be "unset": false is the default and the only off
    * state.
     */
    private boolean filterProfileInstalled;

    // device property filter parameters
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

    // device certificate filter parameters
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
     *
    * Filter presets keyed by preset name. Keys are unique, so saving under an existing name
    * replaces that entry instead of adding a second one.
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
     *
     * flag if NAC is available, this can also be determined by checking the {@link #customer} object
     */
    boolean nacAvailable;

    // variables for device filter -- start
    /**
     * Defaults to false until set.
     *
     * flag if EAS is available, this can also be determined by checking the {@link #customer} object
     */
    /** if EAS is available for things like handling EAS modes */
    boolean easAvailable;

    /**
     * Defaults to false until set.
     *
     * flag if the Dalvavio container or AFW is available, this can also be determined by checking the {@link #customer} object
     */
    boolean sswAvailable;

    /**
     * Defaults to false until set.
     *
     * flag if AFW is available, this can also be determined by checking the {@link #customer} object
     */
    boolean afwAvailable;

    /**
     * Defaults to false until set.
     *
     * flag if enterprise management mode is used and device admin mode is not.
     */
    boolean enterpriseOnlyManagementMode;

    // true if a readable Apple DEP server token is stored for the customer, false otherwise
    /**
     * Defaults to false until set.
     *
     * Package-private and never set in this class. If it stays false, the DEP list is never
     * available.
     */
    boolean appleDepAvailable;

    /**
     * variable for the ldapmode of the actual system
     *
     * mode for user management as stated in the customer object.
     */
    protected String ldapMode;

    // variables for device filter -- end
    /**
     * flag used to recognize, if admin user changed the selection of the policy type drop down manually
     *
     * If the multi device action was triggered from the user detail page, this
     * is true.
     */
    boolean fromUser;

    // variable used to tell whether the user is currently filtering the result set or not
    /**
     * flag for hiding the global filter during filtering in the device list
     *
    * Page state that says whether a filter is applied. Nothing in this class sets it except its
    * setter, so callers must keep it in step with filteredDevices.
     */
    private boolean currentlyFiltering;

    /**
     * the global filter value from the device list at the time when devices are selected
     */
    protected String currentGlobalFilterValue;

    /**
     * true if this system is running in cloud mode
     *
    * Protected so subclasses can set the mode. Both isRunningInCloudMode and isCentralMode report
    * it.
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
     *
     * Stays false until init reads the customer property; it also stays false if init returns
     * early.
     *
     * This is false by default, so locating stays disabled until something sets the flag for an
     * admin who is allowed to use it.
     */
    protected boolean locateForAdminAllowed = false;

    /**
     * flag, if the locate devices dialog is shown to the user
     */
    protected boolean showLocateDevicesDialog = false;

    /**
     * Starts false; the locate checks in this class read locateForAdminAllowed and the user's
     * rights instead.
     */
    protected boolean locateDeviceAllowed = false;
    /**
     * Reason typed in the locate dialog; onLocateDevicesConfirmed refuses to create locate tasks
     * while it is blank.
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
     *
     * active step index of the install wizards
     */
    private int stepsMultipleInstallProfileActiveIndex;

    /**
     * Runs once per view after injection. It fills the filter choices, loads the customer and the
     * user's presets, reads feature flags and, if a chart is due, its data. Several early returns
     * leave later fields null, so every page using this bean must tolerate that.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // Filtering counts as active when the global filter text is non-empty, so a view opened
        // with a leftover search keeps its filtered state.
        currentlyFiltering = StringUtils.isNotEmpty(filterSettingsBean.getGlobalFilterSettings().getGlobalFilterDeviceList());
        // Kept so onHandleDataTableFilter can tell later whether the global filter text changed
        // and clear the selection when it did.
        currentGlobalFilterValue = filterSettingsBean.getGlobalFilterSettings().getGlobalFilterDeviceList();
        // Cleared on each new view so a lost-mode note from an earlier dialog does not carry over.
        dialogNote = null;

        // do not allow access for mta working in its mta account
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            // An MTA account working inside its own account is sent to the start page with an
            // error; nothing below runs, so every filter list stays null for that request.
            LOGGER.error("user has insufficient rights. rejecting access.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/index.xhtml");
            return;
        }
        // The task view, its archive and the event history page reuse this bean but need none of
        // its list state, so they skip all loading; their filter fields, customer and flags stay
        // unset.
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        if ("/content/taskview/taskview.xhtml".equals(viewId) || "/content/taskview/showArchive.xhtml".equals(viewId) || "/content/eventhistory/listEventHistories.xhtml".equals(viewId)) {
            return;
        }

        // Read once here; both isRunningInCloudMode and isCentralMode report this value for the
        // rest of the view.
        runningInCloudMode = systemProperties.isCentralUI();
        filterUserAssignmentSelectables = Utilities.generateFilterUserAssignmentSelectItems();
        // Fixed set of last-seen choices; the value strings are interpreted by the filter code
        // elsewhere, so they must not be renamed here alone.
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
        // Values equal the COMPLIANCE_STATE constants; LOW, MEDIUM and HIGH map to a violation
        // severity and TRUE or FALSE to the compliant flag in createDeviceFilterSettings.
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
        // Only the two admin-set EAS states are offered as filter values here.
        filterEasSelectables =  new SelectItem[]{
                new SelectItem(EASState.ALLOWED_BY_ADMIN, Utilities.getLocalizedMessage("general_allowed")),
                new SelectItem(EASState.DENIED_BY_ADMIN, Utilities.getLocalizedMessage("general_denied"))
        };
        // The NAC choices come from a helper outside this class rather than from a fixed array
        // like the other state filters.
        filterNacSelectables = generateFilterNacSelectables();
        // Container filter uses ContainerStateFilter, not ContainerState, because it includes
        // no-container variants that are not device states.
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

        // The customer is loaded with its properties, since the migration lock, feature flags,
        // locate permission and DEP token checks below all read customer properties.
        customer = customerService.get(sessionInformation.getCurrentCustomerId(), new Object[]{ Customer_.customerProperties});
        // The managed-state choices depend on the customer, so they can only be built after the
        // customer is loaded.
        filterManagedSelectables = generateFilterManagedSelectables(customer);
        // Copied into a mutable HashSet because addActivelyEnrolledManagementTypes adds to it, and
        // duplicates between supported and enrolled types then collapse.
        Set<ManagementType> availableManagementTypes = new HashSet<>(CustomerUtils.getSupportedManagementTypes(customer));
        // Adds the types of devices already enrolled, so the filter still offers a type whose
        // support the customer no longer has but whose devices exist.
        addActivelyEnrolledManagementTypes(availableManagementTypes);

        // Fixes the display order; types outside the eight handled by sortAvailableManagementTypes
        // do not appear in the filter at all.
        List<ManagementType> sortedAvailableManagementTypes = sortAvailableManagementTypes(availableManagementTypes);
        // Items keep the ManagementType itself as value, which the filter code later casts back
        // from SelectItem values.
        filterSelectableManagementTypes = sortedAvailableManagementTypes.stream().map(tmpType -> new SelectItem(tmpType, Utilities.getLocalizedMessage(tmpType.getMessageKey()))).collect(Collectors.toList());
        // All offered types start selected except UNKNOWN; a full selection is what
        // createDeviceFilterSettings and the save step treat as no restriction.
        filterSelectedManagementTypes = sortedAvailableManagementTypes.stream().filter(mt -> !ManagementType.UNKNOWN.equals(mt)).collect(Collectors.toList());

        // The logged-in user's properties hold the saved presets, so the user is loaded with its
        // property collection.
        MdmUser mdmUser = mdmUserService.get(sessionInformation.getLoggedInUserId(), new Object[]{ MdmUser_.mdmUserProperties});
        String customFilter = mdmUser.getPropertyValue("extended_filter_presets");
        // Replaces the field's initial empty map with whatever the stored JSON yields;
        // onSaveFilter and the delete methods later write this whole map back.
        customDeviceFilterSettings = JSONTools.mapFromJson(customFilter, String.class, DeviceFilterSettings.class);

        // Each platform's OS list loads in its own try, so one database failure empties only that
        // platform's choices, shows a message and lets init continue.
        try {
            // The service result is wrapped in a raw HashSet before building items, which drops
            // duplicate entries.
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

        // One converter instance shortens the labels of all six platform lists in place, replacing
        // each label with the converter's text form.
        OperatingSystemNameShortener osns = new OperatingSystemNameShortener();
        for (SelectItem si : filterSelectableOssAndroid) {
            // The converter is used outside a component, so context and component are passed as
            // null.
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
        // Unlike the OS lists, a failure here ends init: the group lists, feature flags, locate
        // flag, TEM defaults, chart and page title all stay unset.
        try {
            devGroups = deviceGroupService.listDeviceGroups();
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("devicegroup_could_not_load_list", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not load device groups - database error", e);
            return;
        }

        // Sized to the group count; every group starts both offered and selected, the full
        // selection that means no group restriction.
        filterSelectableDeviceGroupIds = new ArrayList<>(devGroups.size());

        filterSelectedDeviceGoupIds = new ArrayList<>();
        for (DeviceGroup devGrp : devGroups) {

            // replace double quotes in group names by two single quotes
            filterSelectableDeviceGroupIds.add(new SelectItem(devGrp.getDeviceGroupId(), StringUtils.replace(devGrp.getName(), "\"", "''")));
            // Selected ids are the bare group ids, while the selectable items also carry the
            // display name.
            filterSelectedDeviceGoupIds.add(devGrp.getDeviceGroupId());
        }

        // Selects every OS first, so initDeviceFilter can overwrite the lists with the saved
        // settings and fill them back only if all come back empty.
        selectAllOss();

        // initialize the device filter only if it is active
        if (filterSettingsBean.getDeviceFilterActive()) {
            // Copies the stored extended filter into the fields only while the filter is marked
            // active; otherwise the defaults built above stay.
            initDeviceFilter();
        }

        // Feature flags are worked out once per view from the customer and the system
        // configuration, then read through the getters.
        nacAvailable = CustomerUtils.isNac(customer, mdmSystemConfig);
        afwAvailable = CustomerUtils.isAfwConfigured(customer);
        // EAS also needs the user bean's own EAS check and is off for SmSec-only customers.
        easAvailable = userBean.isEasAvailable() && !CustomerUtils.isSmSecOnly(customer);
        // The container feature counts as available when AFW is configured, even without the
        // Dalvavio container, so afwAvailable must be set first.
        sswAvailable = CustomerUtils.isDalvavioContainerAvailable(customer) || afwAvailable;
        // The user-management mode decides, in determinePageAfterActionPerformed and
        // checkIfUserStillExists, which user pages and services are used.
        ldapMode = customer.getPropertyValue("general.usermanagement.mode");
        // True only when the enterprise mode is set and the device admin mode is not; both flags
        // come from CustomerUtils.
        enterpriseOnlyManagementMode =  CustomerUtils.isAndroidManagementModeEnterprise(customer) && !CustomerUtils.isAndroidManagementModeDeviceAdmin(customer);
        // Parsed from the customer property by BooleanParser; checkLocateDevices and the locate
        // preconditions both need it.
        locateForAdminAllowed = BooleanParser.isValueTrue(customer.getPropertyValue("general.allowAdminLocate"));

        // initialize enabled state for apple dep functions
        refreshAppleDep();

        // Sets the TEM dialog's starting values through the interface's default code.
        initTemDefaults();

        // Tells the shared loader that rows are requested from the device list.
        devices.setFromDeviceList(true);

        // A fresh empty model is set even when no series follows, so the chart getter returns a
        // model once init reaches this point.
        centralDevicesSeenBarModel = new BarChartModel();
        // Each call queries the export state; the chart is filled only for customers whose central
        // export has begun.
        if (isCentralExportStarted()){
            createCentralDevicesSeenBarModel();
        }

        // Page title is localized per view through the faces context service.
        pageTitle = facesContextService.getLocalizedMessage("general_tblhdr_devices");
    }

    /**
     * Returns the given types in a fixed order: full MDM, container-only, SmSec-only, Chrome
     * security, AFW profile owned, AFW device owned, iOS user enrolled, not managed. Any other
     * type is left out, so {NOT_MANAGED, UNKNOWN, FULL_MDM} becomes [FULL_MDM, NOT_MANAGED].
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
        // Skips the database query when the set is null or already holds every enum constant,
        // since nothing could be added; a set missing even one type triggers the query.
        if (availableManagementTypes != null && ManagementType.values().length != availableManagementTypes.size()) {
            // Reads enrolled types for the customer loaded in init, so init must have set customer
            // before this call.
            Set<ManagementType> enrolledManagementTypes = new HashSet<>(deviceService.listEnrolledManagementTypes(customer.getCustomerId()));
            availableManagementTypes.addAll(enrolledManagementTypes);
        }
    }

    /**
     * Builds eight bars: one for each of the seven days before today, plus today so far. Each bar
     * counts devices migrated between two midnights, found by insert date, and is labelled with
     * the day and month of its start.
     */
    protected void createCentralDevicesSeenBarModel() {
        // Pattern gives two-digit day, dot, two-digit month, dot, as the bar label for each day.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.");
        final ChartSeries seenDevices = new ChartSeries();
        final Long customerId = customer.getCustomerId();
        // Midnight of today in the system default zone; each earlier boundary is this value minus
        // whole days.
        final ZonedDateTime todayMidnight = ZonedDateTime.now().toLocalDate().atStartOfDay(ZoneId.systemDefault());

        // Bar for the day seven days back, counting inserts from its midnight to the next one; the
        // following calls repeat this for each later day.
        seenDevices.set(todayMidnight.minusDays(7).format(formatter),
                centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(7),
                        todayMidnight.minusDays(6), customerId));
        seenDevices.set(todayMidnight.minusDays(6).format(formatter),
                centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(6),
                        todayMidnight.minusDays(5), customerId));
        seenDevices.set(todayMidnight.minusDays(5).format(formatter),
                centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(5),
                        todayMidnight.minusDays(4), customerId));
        seenDevices.set(todayMidnight.minusDays(4).format(formatter),
                centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(4),
                        todayMidnight.minusDays(3), customerId));
        seenDevices.set(todayMidnight.minusDays(3).format(formatter),
                centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(3),
                        todayMidnight.minusDays(2), customerId));
        seenDevices.set(todayMidnight.minusDays(2).format(formatter),
                centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(2),
                        todayMidnight.minusDays(1), customerId));
        // Yesterday's bar ends at today's midnight, so together with the bar below no insert is
        // counted twice or missed.
        seenDevices.set(todayMidnight.minusDays(1).format(formatter),
                centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight.minusDays(1), todayMidnight,
                        customerId));
        // Today's bar is open-ended at the current time, so its value grows over the day while the
        // earlier bars stay fixed.
        seenDevices.set(todayMidnight.format(formatter),
                centralExportDeviceMappingDAO.countMigratedDevicesByInsertDate(todayMidnight, ZonedDateTime.now(), customerId));

        // Only one series is added, so all bars share the single colour given below.
        centralDevicesSeenBarModel.addSeries(seenDevices);
        centralDevicesSeenBarModel.setTitle(Utilities.getLocalizedMessage("central_migration_migrated_device_per_day"));
        centralDevicesSeenBarModel.setSeriesColors("73A5DF");
        centralDevicesSeenBarModel.setShadow(false);
        centralDevicesSeenBarModel.setMouseoverHighlight(true);
        // The datatip format prints the second datatip argument as a whole number.
        centralDevicesSeenBarModel.setDatatipFormat("%2$d");
    }

    /**
     * Queries the export DAO on each call with the customer loaded in init; nothing is cached.
     */
    public boolean isCentralExportStarted () {
        return centralExportDAO.isExportStarted(customer.getCustomerId());
    }

    /**
     * True only when no APNs certificate is present, iOS or macOS is active for the user, and the
     * customer is not SmSec-only.
     */
    public boolean isApnsAvailable() {
        return !isApnsCertPresent()
                && (userBean.isPlatformIosActive() || userBean.isPlatformMacOsActive())
                && !CustomerUtils.isSmSecOnly(customer);
    }

    /**
     * Works out appleDepAvailable by decrypting the customer's stored DEP token and parsing it.
     * The flag turns true only if every step succeeds and the parse gives a token;
     * checkListAppleDepDevices depends on it.
     */
    public void refreshAppleDep() {
        LOGGER.debug("refreshAppleDep()");

        ServerToken appleDepServerToken = null;

        String serverTokenEnc = CustomerUtils.getPropertyValueOrDefault(customer, "apple.dep.serverToken", null);
        // Reset before any work, so a missing property or any failure below leaves DEP marked
        // unavailable.
        appleDepAvailable = false;

        if (serverTokenEnc != null) {
            // Starts as an empty array so the finally block has something to clear even when key
            // generation throws before a key is set.
            byte[] customerKey = new byte[0];
            byte[] serverTokenDec;
            try {
                // The key is derived per customer from the system configuration, so tokens stored
                // for one customer do not decrypt with another's key.
                customerKey = mdmSystemConfig.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
                serverTokenDec = AES.decodeAndDecrypt(serverTokenEnc, customerKey);
                appleDepServerToken = JSONTools.fromJson(serverTokenDec, ServerToken.class);

                // A parse that gives no token leaves the flag false without an error entry in the
                // log.
                if (appleDepServerToken != null) {
                    appleDepAvailable = true;
                }
            } catch (Exception e) {
                // Any failure in key generation, decryption or parsing is only logged; the page
                // then treats DEP as unavailable.
                LOGGER.error("could not read out server token for apple dep", e);
            } finally {
                // The parsed token is dropped and the key bytes are cleared, so neither stays
                // referenced after this method.
                appleDepServerToken = null;
                CommonUtilities.clearByteArrays(customerKey);
            }
        }
    }

    /**
     * provides information if the user is allowed to show a device
     *
     * @param methodCallByUi true if uses is directly involved to trigger event by click
     * @return true if it is permitted to show devices otherwise false
     */
    public boolean checkShowDevice(final boolean methodCallByUi) {
        // The flag goes to SecurityUtilities unchanged; each onX action calls its check with
        // false, while the page calls with true to decide what to render.
        return SecurityUtilities.hasUserSufficientRights("DEVICE_SHOW", methodCallByUi);
    }

    /**
     * provides information if the user is allowed to edit devices
     *
     * @param methodCallByUi ui calls this method direct, without ui user rights aren't necessary
     * @return true if the user has the right to edit devices, otherwise false
     */
    public boolean checkEditDevice(final boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_UPDATE", methodCallByUi);
    }

    /**
     * provides information if the user is allowed to delete devices
     *
     * @param methodCallByUi ui calls this method direct, without ui user rights aren't necessary
     * @return true if the user has the right to delete devices, otherwise false
     */
    public boolean checkDeleteDevice(final boolean methodCallByUi) {
        // Deleting also needs the decommission right, since the bulk path can decommission managed
        // devices instead of just deleting them.
        return SecurityUtilities.hasUserSufficientRights("DEVICE_DELETE", methodCallByUi) &&
                checkDecommissionMultipleDevices(methodCallByUi);
    }

    // Single device
    public String onDeleteDevice(final Long id, boolean isUserDetailPage) {
        LOGGER.debug("onDeleteDevice()");
        // Rights are checked on the action path too, so a request sent without the rendered button
        // still fails here.
        if (!checkDeleteDevice(false)) {
            return "";
        }

        // A null id comes back as an empty outcome before any lookup, leaving the dialog closed.
        if (id == null) {
            return "";
        }

        // Remembered so the confirm step can return to the user page the delete was started from.
        this.fromUser = isUserDetailPage;

        try {
            // The device is kept in tmpDevice, so onConfirmDeleteDevice deletes the very object
            // loaded here.
            tmpDevice = deviceService.get(id, false, false, false);
        } catch (final ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not find device with id " + id, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_find", SEVERITY_ERROR);
            return "";
        } catch (final PersistenceOperationException e) {
            LOGGER.error("could not find device with id " + id + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            return "";
        }

        // Set dialogNote if lost mode is enabled and device is iOS device.
        try {
            // The lost-mode note applies only to iOS devices; for others the note is cleared so an
            // old note does not show.
            if (tmpDevice.getOs().isIosPlatform()) {
                // The device property lookup gives null when the property is absent, which
                // BooleanParser treats as not true.
                String lostModeState = deviceService.getPropertyValueOfDeviceOrNull(tmpDevice, "IsMDMLostModeEnabled");
                dialogNote = BooleanParser.isValueTrue(lostModeState)
                        ? facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteSingleDeleteDevice")
                        : null;
            } else {
                dialogNote = null;
            }
        } catch (PersistenceOperationException e) {
            // If the property cannot be read the dialog is not opened, because the note's
            // correctness cannot be known.
            LOGGER.error("could not query property IsMDMLostModeEnabled for device " + tmpDevice + " - database error", e);
            dialogNote = null;
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            return "";
        }

        // Single delete reuses the bulk delete dialog; multipleDelete is left as it was here,
        // while onDeleteSelectedDevices sets it to true.
        showMultipleDeleteDialog = true;
        return "";
    }

    // Multiple devices
    public boolean checkChangeMultipleDeviceGroup(final boolean methodCallByUi) {
        // Allowed when the user has the right and either the customer is not locked for migration
        // or this is the central UI; for example locked plus central UI passes, locked plus
        // on-premise fails.
        return SecurityUtilities.hasUserSufficientRights("DEVICE_UPDATE_DEVICEGROUP", methodCallByUi) &&
                (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    // Multiple devices
    public String onChangeMultipleDeviceGroup(final boolean isUserDetailsPage) {
        // Fills the group list and preselects the first group before opening the dialog; the
        // chosen id is kept in tmpDeviceGroup for the confirm step.
        LOGGER.debug("onChangeMultipleDeviceGroup()");
        if (!checkChangeMultipleDeviceGroup(false)) {
            return "";
        }

        // Stored before the list is loaded, so even a failed load leaves fromUser matching the
        // page the dialog was opened from.
        this.fromUser = isUserDetailsPage;

        final List<DeviceGroup> tmpDeviceGroups;

        try {
            tmpDeviceGroups = deviceGroupService.listDeviceGroups();
        } catch (final PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("devicegroup_could_not_load_list", SEVERITY_ERROR);
            LOGGER.error("could not list device groups - database error", e);
            return "";
        }

        selectableDeviceGroups = new ArrayList<>();

        for (final DeviceGroup deviceGroup : tmpDeviceGroups) {
            // The value is the group id; the label swaps double quotes for two single quotes, and
            // the item is enabled with escaping on.
            selectableDeviceGroups.add(new SelectItem(deviceGroup.getDeviceGroupId(), StringUtils.replace(deviceGroup
                    .getName(), "\"", "''"), null, false, true));
        }

        // Preselect first item in list
        tmpDeviceGroup = (Long) selectableDeviceGroups.get(0).getValue();

        // Shown only after the list is built and a group is preselected.
        showMultipleGroupChangeDialog = true;

        return "";
    }

    // Multiple devices
    public String onConfirmChangeMultipleDeviceGroup() {
        LOGGER.debug("onConfirmChangeMultipleDeviceGroup()");
        if (!checkChangeMultipleDeviceGroup(false)) {
            return "";
        }

        // Ids are read from the current selection at confirm time, so rows checked after the
        // dialog opened are included.
        final List<Long> ids = new ArrayList<>();

        for (final Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        // The dialog closes before the service call, so it stays closed whether the change
        // succeeds or fails.
        showMultipleGroupChangeDialog = false;
        try {
            // Every selected device moves to the one group in tmpDeviceGroup in a single service
            // call.
            deviceService.changeDeviceGroupForDevices(ids, tmpDeviceGroup);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not change multiple device groups", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("action_not_executed", SEVERITY_ERROR);
            return "";
        } catch (OperationFailedException ofe) {
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not check compliance", ofe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ofe);
            return "";
        }

        // Read after the change, so it reflects the first selected device's user as held in
        // memory.
        final User user = getUserFromMultiDeviceAction();
        Utilities.addGlobalMessageToContext("general_modifications_saved", SEVERITY_INFO);

        // Success goes back to the user page or to the device list, depending on fromUser and the
        // user-management mode.
        return this.determinePageAfterActionPerformed(user);
    }

    public String onConfirmDeleteDevice() {
        LOGGER.debug("onConfirmDeleteDevice()");
        // The dialog closes first, so even a refused rights check leaves it closed.
        showMultipleDeleteDialog = false;

        if (!checkDeleteDevice(false)) {
            return "";
        }
        try {
            // Deletes the device loaded when the dialog opened, not a fresh copy; a concurrent
            // change then shows up as one of the exceptions below.
            deviceService.delete(tmpDevice);
        } catch (ConcurrentModificationException cme) {
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "the device is already deleted by another transaction", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
        } catch (final PersistenceOperationException poe) {
            Utilities.addGlobalMessageToContext("error_occurred", SEVERITY_ERROR);
            LOGGER.error("database error", poe);
        } catch (final ObjectNotFoundException e) {
            Utilities.addGlobalMessageToContext("could_not_delete", SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "Object could not be deleted. Most likely it has been modified or deleted "
                    + "in the meantime.", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        } catch (final ExternalServiceIOException | ExternalServicePreconditionException e) {
            Utilities.addGlobalMessageToContext("could_not_delete", SEVERITY_ERROR);
            LOGGER.error("Could not delete object in cloud", e);
        }

        // The user must be read before tmpDevice is cleared, because getUserFromSingleDeviceAction
        // takes it from tmpDevice.
        final User user = getUserFromSingleDeviceAction();
        // Cleared so the next single-device dialog starts without a leftover device.
        tmpDevice = null;
        Utilities.addGlobalMessageToContext("general_object_deleted", SEVERITY_INFO);

        // Returns to the right user page when started from user details, otherwise to the device
        // list.
        return this.determinePageAfterActionPerformed(user);
    }

    /**
     * Package visible so it can be reached from outside the class; gives null unless the action
     * came from a user page and a device is loaded.
     */
    @SuppressWarnings("WeakerAccess")
    User getUserFromSingleDeviceAction() {
        return (fromUser && tmpDevice != null) ? tmpDevice.getUser() : null;
    }

    /**
     * Chooses the page after a bulk or single action. Without fromUser it is the device list.
     * Otherwise cloud mode goes to the cloud user page, and the "external" and "azure" modes go to
     * their user pages. Any other mode goes to the internal user page. A failed lookup of the user
     * means the list page is used instead.
     */
    protected String determinePageAfterActionPerformed(final User user) {
        if (fromUser) {
            // In cloud mode the lookup only tests that the user still exists; a null user skips it
            // and goes straight to the detail page.
            if (runningInCloudMode) {
                try {
                    if (user != null) {
                        cloudUserService.get(user.getUserId());
                    }
                    // The return value is fixed before the finally block runs, so the selection is
                    // cleared on both the success and the failure path.
                    return "/content/clouduser/showCloudUser.xhtml?faces-redirect=true";
                } catch (PersistenceOperationException | ObjectNotFoundException e) {
                    LOGGER.debug("could not load or find cloud user. Cloud user might be deleted during device deletion.", e);
                    return "/content/clouduser/listCloudUser.xhtml?faces-redirect=true";
                } finally {
                    // Clears the selection whatever the outcome, because the redirect leaves this
                    // view.
                    selectedDevices.clear();
                }
            } else {
                // The "external" and "azure" branches look the user up the same way and differ
                // only in target pages, both clearing the selection in finally.
                if ("external".equals(ldapMode)) {
                    try {
                        if (user != null) {
                            externalUserService.find(user.getUserId());
                        }
                        return "/content/externalusers/showExternalUser.xhtml?faces-redirect=true";
                    } catch (PersistenceOperationException | ObjectNotFoundException e) {
                        LOGGER.debug("could not load or find external user. External user might be deleted during " +
                                "device deletion.", e);
                        return "/content/externalusers/listExternalUsers.xhtml?faces-redirect=true";
                    } finally {
                        selectedDevices.clear();
                    }
                }

                if ("azure".equals(ldapMode)) {
                    try {
                        if (user != null) {
                            externalUserService.find(user.getUserId());
                        }
                        return "/content/azure/users/showAzureUser.xhtml?faces-redirect=true";
                    } catch (PersistenceOperationException | ObjectNotFoundException e) {
                        LOGGER.debug("could not load or find azure user. Azure user might be deleted during device deletion.", e);
                        return "/content/azure/users/listAzureUsers.xhtml?faces-redirect=true";
                    } finally {
                        selectedDevices.clear();
                    }
                }

                // Internal user mode makes no lookup and does not clear the selection before
                // redirecting.
                return "/content/internalusers/showInternalUser.xhtml?faces-redirect=true";
            }
        }

        // Default target whenever the action was not started from a user page.
        return "/content/devices/listDevices.xhtml?faces-redirect=true";
    }

    /**
     * Method to check if user has sufficient rights to delete selected devices in bulk,
     * and if user also has the right to decommission devices.
     *
     * @param methodCallByUi is false if UI user rights do not matter.
     * @return true if user has sufficient rights; false otherwise.
     */
    public boolean checkDeleteSelectedDevices(final boolean methodCallByUi) {
        // Same two rights as checkDeleteDevice: delete, plus decommission for the unenroll option.
        return SecurityUtilities.hasUserSufficientRights("DEVICE_DELETE", methodCallByUi) &&
                checkDecommissionMultipleDevices(methodCallByUi);
    }

    // Multiple devices
    public String onDeleteSelectedDevices(boolean isUserDetailPage) {
        // Opens the bulk delete dialog and chooses its message and options from how many of the
        // selected devices are managed.
        LOGGER.debug("onDeleteDevices()");
        if (!checkDeleteSelectedDevices(false)) {
            return "";
        }

        // With nothing selected the dialog stays closed and the page stays as it is.
        if (selectedDevices.isEmpty()) {
            return "";
        }

        // Retrieve unmanaged and managed devices:
        multipleDeleteUnmanagedDevices = selectedDevices.stream()
                .filter(dev -> !ManagedState.managed.equals(dev.getManagedState()))
                .collect(Collectors.toList());

        // Devices split by ManagedState.managed; every other state, including enrolling and wiped,
        // goes to the unmanaged list.
        multipleDeleteManagedDevices = selectedDevices.stream()
                .filter(dev -> ManagedState.managed.equals(dev.getManagedState()))
                .collect(Collectors.toList());

        // Create list of select items to select what to do with selected devices except for deleting:
        selectableMultipleDeleteOptions = new ArrayList<>(2);

        // Depending on how many managed and unmanaged devices are in selection, different dialog message
        // and multiple delete options have to be displayed. Here we set the corresponding values.
        if (CollectionUtils.isNotEmpty(multipleDeleteManagedDevices)
                && CollectionUtils.isNotEmpty(multipleDeleteUnmanagedDevices)) {
            // Mixed case, for example 5 selected with 2 managed: the warning gets "2" and "5",
            // deleteAll gets "5", and deleteAndUnenroll gets "3" unmanaged and "2" managed.
            multipleDeleteMessage = facesContextService.getLocalizedMessage(
                    "inv_devices_deleteDevice_someManagedWarning",
                    String.valueOf(multipleDeleteManagedDevices.size()),
                    String.valueOf(selectedDevices.size()));

            selectableMultipleDeleteOptions.add(new SelectItem("deleteAll",
                    facesContextService.getLocalizedMessage("inv_devices_deleteDevice_someManagedDeleteAll",
                            String.valueOf(selectedDevices.size()))));

            selectableMultipleDeleteOptions.add(new SelectItem("deleteAndUnenroll",
                    facesContextService.getLocalizedMessage("inv_devices_deleteDevice_someManagedDeleteAndUnenroll",
                            String.valueOf(multipleDeleteUnmanagedDevices.size()),
                            String.valueOf(multipleDeleteManagedDevices.size()))));

            // Both options are offered whenever at least one managed device is present.
            extendedMultipleDelete = true;
        } else if (CollectionUtils.isEmpty(multipleDeleteUnmanagedDevices)) { // All selected devices are managed.
            // All-managed case: the message gets the total count and the two options use their own
            // fixed texts.
            multipleDeleteMessage = facesContextService.getLocalizedMessage(
                    "inv_devices_deleteDevice_allManagedWarning", String.valueOf(selectedDevices.size()));

            selectableMultipleDeleteOptions.add(new SelectItem("deleteAll",
                    facesContextService.getLocalizedMessage("inv_devices_deleteDevice_allManagedDeleteAll")));

            selectableMultipleDeleteOptions.add(new SelectItem("deleteAndUnenroll",
                    facesContextService.getLocalizedMessage("inv_devices_deleteDevice_allManagedUnenrollAll")));

            extendedMultipleDelete = true;
        } else {
            // Every selected device is unmanaged, so no options are added and the dialog shows
            // plain deletion only.
            multipleDeleteMessage = facesContextService.getLocalizedMessage(
                    "inv_devices_deleteSelectedDevices", String.valueOf(selectedDevices.size()));

            extendedMultipleDelete = false;
        }

        // Preselect all
        selectedMultipleDeleteOption = "deleteAll";

        // Open delete dialog
        showMultipleDeleteDialog = true;
        // Marks the delete as the active bulk task until confirm or cancel clears it.
        multipleDelete = true;

        // Remembered so the confirm step can return to the user page it came from.
        this.fromUser = isUserDetailPage;

        // Set dialogNote if lost mode is enabled and device is iOS device.
        // Rather than querying the lost mode state of each device individually (this implies many
        // individual, potentially slow DB queries) we'll just show the note if operation is on iOS device at all.
        boolean showIosLostModeWarning = selectedDevices.stream()
                .anyMatch(dev -> OsPlatform.ios.equals(dev.getOs().getPlatform()));

        // The note reads the platform held in memory for each selected device, so no database
        // query is made per device.
        dialogNote = showIosLostModeWarning
                ? facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteMultiDeleteDevices")
                : null;

        // Empty outcome keeps the current page so the dialog can render.
        return "";
    }

    public String onConfirmDeleteSelectedDevices() {
        LOGGER.debug("onConfirmDeleteSelectedDevices()");
        // Both flags drop before the rights check, so the dialog closes even on refusal.
        showMultipleDeleteDialog = false;
        multipleDelete = false;

        if (!checkDeleteSelectedDevices(false)) {
            return "";
        }

        try {
            // deleteAndUnenroll decommissions the managed devices right away and deletes only the
            // unmanaged ones, so managed rows remain as decommissioned devices.
            if ("deleteAndUnenroll".equals(selectedMultipleDeleteOption)) {
                // Only ids of managed devices go to the decommission call, taken from the snapshot
                // made when the dialog opened.
                deviceService.decommissionDevicesNow(multipleDeleteManagedDevices.stream().map(
                    dev -> dev.getDeviceId()).collect(Collectors.toList()));
                deviceService.deleteDevices(multipleDeleteUnmanagedDevices);
                facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            } else if ("deleteAll".equals(selectedMultipleDeleteOption)) {
                // deleteAll removes every selected device, managed or not, in one service call.
                deviceService.deleteDevices(selectedDevices);
                facesContextService.addGlobalMessageToContext("general_objects_deleted", FacesMessage.SEVERITY_INFO);
            } else {
                // Any other option value stays on the page without touching devices or the
                // selection.
                return "";
            }
        } catch (ConcurrentModificationException e) {
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "the device is already deleted by another transaction", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        } catch (PersistenceOperationException e) {
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("database error", e);
        } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            facesContextService.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("Could not delete object in cloud", e);
        } catch (SecurityException e) {
            facesContextService.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("Not allowed action", e);
        }

        // Read from the first selected device before navigation, so it must happen while the
        // selection is still filled.
        User user = getUserFromMultiDeviceAction();

        // reset to start anew with tmpDevice
        tmpDevice = null;

        // In the user-page flows the selection is cleared inside
        // determinePageAfterActionPerformed.
        return determinePageAfterActionPerformed(user);
    }

    /**
     * Returns the user of the first selected device if the action was started from a user view.
     *
     * @return the user, or null
     */
    User getUserFromMultiDeviceAction() {
        // Returns the user of the first selected device only; with a mixed selection the other
        // devices' users are not considered.
        User user = null;
        // see if we were called from Device view page with a user attached
        if (fromUser && !selectedDevices.isEmpty()) {
            // Uses the user object held on the in-memory device, not a fresh lookup.
            user = selectedDevices.get(0).getUser();
        }
        return user;
    }

    /**
     * Unlike the checks that pass the flag to SecurityUtilities, this one calls the one-argument
     * rights check and, when called from an action, rejects the request itself on failure. Wiping
     * also needs SMC to be available.
     */
    public boolean checkWipeMultipleDevices(boolean methodCallByUi) {
        boolean status =
            SecurityUtilities.hasUserSufficientRights("DEVICE_WIPE") && userBean.isSmcAvailable();
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onConfirmWipeMultipleDevices() {
        LOGGER.debug("onConfirmWipeMultipleDevices()");
        // Gathers all selected ids and wipes them in one call; only a persistence error stops the
        // redirect to the task view.
        if (!checkWipeMultipleDevices(false)) {
            return "";
        }
        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }
        // Both wipe flags drop before the service call, so the dialog closes even if the wipe
        // fails.
        showMultipleWipeDialog = false;
        multipleWipe = false;
        try {
            deviceService.wipeDevices(ids);
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("database error", e);
            return "";
        }
        // Cleared only after a successful call, so on failure the selection stays for another try.
        selectedDevices.clear();

        // reset to start anew with tmpDevice
        tmpDevice = null;

        // Every bulk action that ends in the task view sets smc_param_objectId before redirecting.
        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Same rule as the other migration checks: the right plus either no migration lock or the
     * central UI.
     */
    public boolean checkEnrollDevicesNow(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_ENROLL", methodCallByUi) && (!CustomerUtils
            .isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Opens the enroll dialog; when no selected device qualifies the dialog shows a notice and its
     * confirm button is wired to the cancel handler.
     */
    public String onEnrollDevicesNow() {
        LOGGER.debug("onEnrollDevicesNow()");
        if (!checkEnrollDevicesNow(false)) {
            return "";
        }
        // The eligible list is computed here and again for the count below; both calls use the
        // same current selection.
        if (getMultiEnrollmentEnabledDevices().isEmpty()) {
            multipleEnrollMessage = facesContextService.getLocalizedMessage("inv_devices_enrollSelectedDevicesEmptyOrNotSupported");
            multipleEnrollOkCancel = true;
            multipleEnrollConfirmMethod = "onCancelMultipleEnrollDialog";
        } else {
            // The message gets the number of eligible devices, not the number selected, so with
            // Chrome devices selected the two differ.
            multipleEnrollMessage = facesContextService.getLocalizedMessage("inv_devices_enrollSelectedDevices", new String[]{String.valueOf(getMultiEnrollmentEnabledDevices().size())});
            multipleEnrollOkCancel = false;
            multipleEnrollConfirmMethod = "onConfirmEnrollDevicesNow";
        }
        showMultipleEnrollDialog = true;
        return "";
    }

    /**
     * Returns a list of the devices that support multi enrollment from the previously selected devices.
     *
     * @return list of devices that support multi enrollment. Might be empty
     */
    public List<Device> getMultiEnrollmentEnabledDevices() {
        // Excludes Chrome devices always, and Android devices only when the customer's Android
        // management mode is enterprise only. For example, Android, iOS and Chrome selected in
        // enterprise-only mode gives [iOS]; otherwise it gives [Android, iOS].
        boolean isAndroidManagementModeEnterprise = CustomerUtils.isAndroidManagementModeEnterpriseOnly(customer);
        Predicate<? super Device> androidEnterpriseDevice =
                device -> isAndroidManagementModeEnterprise && device.getOs().isAndroidPlatform();

        Predicate<? super Device> chromeDevice = device -> device.getOs().isChromePlatform();

        return selectedDevices.stream().filter(androidEnterpriseDevice.negate()).filter(chromeDevice.negate()).
                collect(Collectors.toList());

    }

    /**
     * Marks each eligible device with a server property and then starts enrollment for the ids
     * that saved; devices that fail to save are skipped.
     */
    public String onConfirmEnrollDevicesNow() {
        LOGGER.debug("onConfirmEnrollDevicesNow()");

        if (!checkEnrollDevicesNow(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        // Change property in devices (add RCS_MCC property with value EMAIL_HREF)
        for (Device device : getMultiEnrollmentEnabledDevices()) {
            // Each device has its own try, so a failed load or save skips only that device and the
            // loop goes on.
            try {
                // The device is loaded again with its properties, so setting one property keeps
                // the others.
                Device tmp = deviceService.get(device.getDeviceId(), true, false, false,
                         Device_.deviceProperties);
                tmp.setProperty("RCS_MCC", "EMAIL_HREF", DevicePropertyType.server);
                deviceService.save(tmp);
                // An id is added only after its save succeeded, so enrollment starts only on
                // devices carrying the new property.
                ids.add(device.getDeviceId());
            } catch (Exception e) {
                LOGGER.error("could not save selected " + device + ". Enrollment "
                        + "will not be started in it", e);
            }
        }

        showMultipleEnrollDialog = false;
        // Called even with an empty id list when every save failed; the selection is then cleared
        // and the task view shown.
        deviceService.enrollDevicesNow(ids);
        selectedDevices.clear();

        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    public boolean checkActivateSmcForDevicesNow(boolean methodCallByUi) {
        // Needs the enroll right, SMC available, advanced customer features and the usual
        // migration rule; from an action it rejects the request itself on failure.
        boolean status = SecurityUtilities.hasUserSufficientRights("DEVICE_ENROLL")
                && userBean.isSmcAvailable() && CustomerUtils.hasAdvancedFeatures(customer)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onActivateSmcForDevicesNow() {
        LOGGER.debug("onActivateSmcForDevicesNow()");
        if (!checkActivateSmcForDevicesNow(false)) {
            return "";
        }
        if (selectedDevices.isEmpty()) {
            // Returning null, like an empty outcome, keeps the current view.
            return null;
        }
        showMultipleSmcAppActivationDialog = true;
        return null;
    }

    public boolean isShowMultipleSmcAppActivationDialog() {
        return showMultipleSmcAppActivationDialog;
    }

    /**
     * Flags Android devices for SMC app activation by setting a server property, skipping devices
     * already enrolled with SMC or already flagged.
     */
    public String onConfirmActivateSmcForDevicesNow() {
        LOGGER.debug("onConfirmActivateSmcForDevicesNow()");

        if (!checkActivateSmcForDevicesNow(false)) {
            return "";
        }

        try {

            // reload the selected Android devices with their properties and compliance violations
            List<Device> devicesPrefilteredWithProperties =
                    selectedDevices.stream().filter(dev -> dev.getOs().isAndroidPlatform()).map(
                            dev -> deviceService.get(dev.getDeviceId(), true, true, true, Device_.deviceProperties,
                                    Device_.complianceViolations)).collect(
                            Collectors.toList());

            // skip devices where SMC is already enrolled or activation was already triggered,
            // mark the rest for SMC app activation
            devicesPrefilteredWithProperties.stream().filter(
                    dev -> !DeviceUtils.isSmcEnrolledSomehow(dev)).filter(
                    dev -> !DeviceUtils.isSmcActivationTriggered(dev)).forEach(dev -> {
                // Each save has its own try; a failure on one device is logged and the others are
                // still flagged.
                try {
                    // The property marks activation as triggered, which is also what
                    // isSmcActivationTriggered checks on the next run, so repeated confirms do not
                    // flag a device twice.
                    dev.setProperty("smc_app.activationTriggered", "true", DevicePropertyType.server);
                    deviceService.save(dev);
                } catch (Exception e) {
                    LOGGER.error("could not save selected " + dev + ". SMC app activation will not be started on it", e);
                }
            });
            // The dialog closes only when the reload succeeded; if any reload throws, the whole
            // step stops and the dialog stays open.
            showMultipleSmcAppActivationDialog = false;
        } catch (Exception e) {
            LOGGER.error("could not refresh selected devices. SMC app activation cancelled.", e);
        }

        // Both outcomes return the page chosen for the first selected device's user.
        return determinePageAfterActionPerformed(getUserFromMultiDeviceAction());
    }

    public boolean checkStartEnrollmentWizard(boolean methodCallByUi) {
        // Rights for the wizard are decided by EnrollmentWizardManager.
        return enrollmentWizardManager.checkStartEnrollmentWizard(methodCallByUi);
    }

    public String onStartEnrollmentWizard() {
        LOGGER.debug("onStartEnrollmentWizard()");
        // The action path is guarded by the enroll-now check; the wizard opens once
        // EnrollmentWizardManager's flag is set.
        if (!checkEnrollDevicesNow(false)) {
            return "";
        }
        enrollmentWizardManager.setShowDeviceEnrollmentWizard(true);
        return "";
    }

    public String onAddDeviceManually() {
        LOGGER.debug("onAddDeviceManually(");
        if (!checkCreateNewDevice(false)) {
            return "";
        }

        // Rebuilt on every open, listing only the platforms the user bean reports active, in a
        // fixed order: Android, iOS, macOS, Windows desktop, Windows phone, Chrome.
        selectablePlatforms = new ArrayList<>();

        if (userBean.isPlatformAndroidActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.android, Utilities.getLocalizedMessage
                ("platform_android")));
        }
        if (userBean.isPlatformIosActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.ios, Utilities.getLocalizedMessage
                ("platform_ios")));
        }
        if (userBean.isPlatformMacOsActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.macos, Utilities.getLocalizedMessage
                    ("platform_macos")));
        }
        if (userBean.isPlatformWindowsDesktopActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.windowsdesktop, Utilities
                    .getLocalizedMessage
                    ("platform_windowsdesktop")));
        }
        if (userBean.isPlatformWindowsPhoneActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.windowsphone, Utilities
                .getLocalizedMessage
                ("platform_windowsphone")));
        }
        if (userBean.isPlatformChromeActive()) {
            selectablePlatforms.add(new SelectItem(OsPlatform.chrome, Utilities
                    .getLocalizedMessage("platform_chrome")));
        }


        // With no active platform the dialog stays closed and nothing is preselected.
        if (!selectablePlatforms.isEmpty()) {
            // The first offered platform is preselected, so the confirm step has a value unless
            // the user clears it.
            selectedPlatform = (OsPlatform) selectablePlatforms.get(0).getValue();
            showAddDeviceManuallyDialog = true;
        }

        return "";
    }

    public String onCancelAddDeviceManuallyDialog() {
        LOGGER.debug("onCancelAddDeviceManuallyDialog()");

        showAddDeviceManuallyDialog = false;
        return "";
    }

    public String onConfirmAddDeviceManually() {
        LOGGER.debug("onConfirmAddDeviceManually()");

        // The dialog closes before the rights check, so a refused request still hides it.
        showAddDeviceManuallyDialog = false;

        if (!checkCreateNewDevice(false)) {
            return "";
        }

        RequestUrlBuilder rub = null;

        if (selectedPlatform != null) {
            // Each platform maps to its device detail page; the switch needs a non-null value,
            // which the check above ensures.
            switch(selectedPlatform) {
                case android:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/androidDevice.xhtml");
                    break;
                case ios:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/iosDevice.xhtml");
                    break;
                case macos:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/macOsDevice.xhtml");
                    break;
                case windowsdesktop:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/windowsDesktopDevice.xhtml");
                    break;
                case windowsphone:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/windowsMobileDevice.xhtml");
                    break;
                case chrome:
                    rub = new RequestUrlBuilder("/content/devices/showDevice/chromeDevice.xhtml");
                    break;
            // A platform with no case is logged and leaves rub null, which keeps the user on the
            // list.
            default:
                LOGGER.error("device platform " + selectedPlatform + " not yet supported in device add manually");
                break;
            }
        }

        if (rub != null) {
            // The detail page is asked for a new device and the navigation is done as a redirect.
            rub.addParameter("new", "true");
            rub.addParameter("faces-redirect", "true");

            return rub.buildUrl();
        }

        return "";
    }

    /**
     * Needs the reconfigure right, SMC availability and the usual migration rule; from an action a
     * failure rejects the request.
     */
    public boolean checkReconfigureSmcAppForDevicesNow(boolean methodCallByUi) {
        boolean status =
            SecurityUtilities.hasUserSufficientRights("DEVICE_RECONFIGURE_SMC_APP") && userBean.isSmcAvailable() && (!
                CustomerUtils
                    .isLockedForMigration(customer) || systemProperties.isCentralUI());
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onReconfigureSmcAppForDevicesNow() {
        LOGGER.debug("onReconfigureSmcAppForDevicesNow()");
        if (!checkReconfigureSmcAppForDevicesNow(false)) {
            return "";
        }
        // With nothing selected the dialog is not opened.
        if (selectedDevices.isEmpty()) {
            return "";
        }
        showMultipleReconfigureSmcAppDialog = true;
        return "";
    }

    public String onConfirmReconfigureSmcAppForDevicesNow() {
        LOGGER.debug("onConfirmReconfigureSmcAppForDevicesNow()");

        if (!checkReconfigureSmcAppForDevicesNow(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        // The dialog closes and the service is called without error handling here; the selection
        // is cleared and the task view shown.
        showMultipleReconfigureSmcAppDialog = false;
        deviceService.reconfigureSmcAppForDevicesNow(ids);
        selectedDevices.clear();

        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Locking needs the lock right and SMC; there is no migration rule on this check.
     */
    public boolean checkLockDevicesNow(boolean methodCallByUi) {
        boolean status =
            SecurityUtilities.hasUserSufficientRights("DEVICE_LOCK") && userBean.isSmcAvailable();
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onLockDevicesNow() {
        LOGGER.debug("onLockDevicesNow()");
        if (!checkLockDevicesNow(false)) {
            return "";
        }
        if (selectedDevices.isEmpty()) {
            return "";
        }
        showMultipleLockDialog = true;
        return "";
    }

    public String onConfirmLockDevicesNow() {
        LOGGER.debug("onConfirmLockDevicesNow()");

        if (!checkLockDevicesNow(false)) {
            return "";
        }
        // Only when a macOS device is selected must the code be six digits: "012345" passes,
        // "12345" and "12a456" fail and keep the dialog open with an error on the code field.
        if (isSelectedDevicesContainsMacOs() && (StringUtils.isBlank(macOsLockCode) || !macOsLockCode.matches("^[0-9]{6}$"))) {
            Utilities.addErrorToComponent("listDevicesForm:macOsCodeInputLock",
                    "inv_devices_mac_os_code_error",
                    "inv_devices_mac_os_code_error",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }
        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        // The dialog closes only after input checks pass, so a bad code keeps it open for
        // correction.
        showMultipleLockDialog = false;
        try {
            // Message, phone number and code go to the service for all selected devices in one
            // call, whatever their platform.
            deviceService.lockDevicesNow(ids, lockScreenMessage,
                    lockScreenPhonenumber, macOsLockCode);
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not lock multiple devices", e);
            return "";
        }
        // Selection and code are cleared only after the lock succeeded; a persistence failure
        // keeps both.
        selectedDevices.clear();
        macOsLockCode = null;
        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Needs the text message right, the migration rule and either SMC or SmSec; from an action a
     * failure rejects the request.
     */
    public boolean checkSendTextMessageToDevices(boolean methodCallByUi) {
        boolean status =
            SecurityUtilities.hasUserSufficientRights("TEXTSMS_CREATE") &&
                (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI()) &&
                (userBean.isSmcAvailable() || userBean.isSmSecAvailable());
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onSendTextMessageToDevices() {
        LOGGER.debug("onSendTextMessageToDevices()");
        if (!checkSendTextMessageToDevices(false)) {
            return "";
        }
        if (selectedDevices.isEmpty()) {
            return "";
        }
        // Text is reset on each open so an earlier message is not resent by accident.
        textMessage = "";
        showMultipleTextMessageDialog = true;
        return "";
    }

    public String onConfirmSendTextMessageToDevices() {
        LOGGER.debug("onConfirmSendTextMessageToDevices()");

        if (!checkSendTextMessageToDevices(false)) {
            return "";
        }

        // StringUtils.isEmpty treats null and "" as empty, but a message of spaces passes; the
        // error uses the minimum-length message with parameter "1".
        if (StringUtils.isEmpty(textMessage)) {
            Utilities.addErrorToComponent("listDevicesForm:textMessageTextarea",
                "javax.faces.validator.LengthValidator.MINIMUM",
                "javax.faces.validator.LengthValidator.MINIMUM",
                new String[]{"1"},
                FacesMessage.SEVERITY_ERROR);
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        showMultipleTextMessageDialog = false;
        // Sends one message to all selected ids in one call and then clears the selection.
        deviceService.sendTextMessageToDevices(ids, textMessage);
        selectedDevices.clear();

        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Syncing needs the sync right and the migration rule.
     */
    public boolean checkSyncDevicesNow(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_SYNC", methodCallByUi) && (!CustomerUtils
            .isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Acts at once without a dialog; an empty selection still calls the service with an empty list
     * and redirects.
     */
    public String onSyncDevicesNow() {
        LOGGER.debug("onSyncDevicesNow()");
        if (!checkSyncDevicesNow(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }
        deviceService.syncDevicesNow(ids);
        selectedDevices.clear();

        params.addRequestParameter("smc_param_objectId", "1");
        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Creating devices needs the create right and the migration rule; both add-device handlers use
     * it.
     */
    public boolean checkCreateNewDevice(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_CREATE", methodCallByUi) && (!CustomerUtils
                .isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Changing NAC state needs its own right and the migration rule.
     */
    public boolean checkChangeMultipleNacState(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("DEVICE_UPDATE_NAC_STATE", methodCallByUi) && (!CustomerUtils
                .isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Start to change the mode for network access control for the selected devices.
     * Shows a dialog with selectable modes.
     *
     * @param isUserDetailsPage whether the dialog was called from the user details page
     * @return empty string
     */
    public String onChangeMultipleNacState(boolean isUserDetailsPage) {
        LOGGER.debug("onChangeMultipleNacState()");

        if (!checkChangeMultipleNacState(false)) {
            return "";
        }

        fromUser = isUserDetailsPage;

        // Holds three items on-premise and four in cloud mode; in both the first item is the
        // compliance-driven mode and is preselected.
        selectableNacModes = new ArrayList<>(3);

        // On-premise offers allowed and denied states, while cloud mode offers green, yellow and
        // red health states instead.
        if (!isRunningInCloudMode()) {
            selectableNacModes.add(new SelectItem(
                    NACState.ALLOWED_BY_COMPLIANCE,
                    facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
            selectableNacModes.add(new SelectItem(
                    NACState.ALLOWED_BY_ADMIN,
                    facesContextService.getLocalizedMessage("inv_devices_nacModeAllowed")));
            selectableNacModes.add(new SelectItem(
                    NACState.DENIED_BY_ADMIN,
                    facesContextService.getLocalizedMessage("inv_devices_nacModeDenied")));
        } else {
            selectableNacModes.add(new SelectItem(
                    NACState.GREEN_BY_COMPLIANCE,
                    facesContextService.getLocalizedMessage("inv_devices_nacModeAuto")));
            selectableNacModes.add(new SelectItem(
                    NACState.GREEN_BY_ADMIN,
                    facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_green")));
            selectableNacModes.add(new SelectItem(
                    NACState.YELLOW_BY_ADMIN,
                    facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_yellow")));
            selectableNacModes.add(new SelectItem(
                    NACState.RED_BY_ADMIN,
                    facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_red")));
        }

        // The first option's value is cast back to NACState to preselect it.
        selectedNacMode = (NACState) selectableNacModes.get(0).getValue();

        showMultipleNacStateDialog = true;
        return "";
    }

    /**
     * Confirm the mode selection for the network access control of the selected
     * devices and set the mode.
     *
     * @return empty string on error, otherwise the page to show after the action
     */
    public String onConfirmChangeMultipleNacState() {
        LOGGER.debug("onConfirmChangeMultipleNacState()");

        if (!checkChangeMultipleNacState(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        // Devices whose NAC state is NOT_SUPPORTED are skipped; every selected device must have a
        // NAC state, since equals is called on it.
        for (Device device : selectedDevices) {
            if (!device.getNacState().equals(NACState.NOT_SUPPORTED)) {
                ids.add(device.getDeviceId());
            }
        }

        showMultipleNacStateDialog = false;

        // When no device supports NAC the success message still shows, and the navigation uses a
        // null user, so no user lookup is made.
        if (ids.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_modifications_saved",
                    FacesMessage.SEVERITY_INFO);
            return determinePageAfterActionPerformed(null);
        }

        try {
            // Sends all supporting ids and the chosen mode in one call.
            deviceService.changeNacStateForDevices(ids, selectedNacMode);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not modify network access control permissions",
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("action_not_executed",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (OperationFailedException ofe) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not check compliance",
                    ofe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ofe);
            return "";
        }

        User user = getUserFromMultiDeviceAction();
        Utilities.addGlobalMessageToContext("general_modifications_saved",
                FacesMessage.SEVERITY_INFO);
        return determinePageAfterActionPerformed(user);
    }

    /**
     * Checks if the current user is allowed access and if the migration is not
     * locked.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the current user is allowed to execute the action
     */
    public boolean checkChangeMultipleClientLogLevel(boolean methodCallByUi) {
        // Changing client log levels needs its own right and the migration rule.
        return SecurityUtilities.hasUserSufficientRights(
                "DEVICE_UPDATE_CLIENT_LOG_LEVEL", methodCallByUi) &&
                (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    /**
     * Choose the client log level for the selected devices,
     * shows the client log level dialog
     *
     * @param isUserDetailsPage whether the dialog was called from the user details page
     * @return empty string
     */
    public String onChangeMultipleClientLogLevel(boolean isUserDetailsPage) {
        LOGGER.debug("onChangeMultipleClientLogLevel()");

        if (!checkChangeMultipleClientLogLevel(false)) {
            return "";
        }

        fromUser = isUserDetailsPage;

        // Sized for every ClientLogLevel plus the leading device-default entry.
        selectableClientLogLevels = new ArrayList<>(ClientLogLevel.values().length + 1);
        // The default entry has an empty string as value; choosing it passes "" on to
        // ClientLogLevel.fromString at confirm time.
        selectableClientLogLevels.add(
                new SelectItem("",
                        facesContextService.getLocalizedMessage("inv_devices_modifyClientLogLevel_DEVICE_DEFAULT")));

        List<SelectItem> levels = Arrays.stream(ClientLogLevel.values())
                .map(level -> new SelectItem(level,
                        facesContextService.getLocalizedMessage(level.getMsgKey())))
                .collect(Collectors.toList());
        selectableClientLogLevels.addAll(levels);

        // Preselects the device-default entry; toString of its empty value is "".
        selectedClientLogLevel = selectableClientLogLevels.get(0).getValue().toString();

        showMultipleClientLogLevelDialog = true;
        return "";
    }

    /**
     * Confirm the client log level selection and set it to the selected devices
     *
     * @return empty string on error, otherwise the page to show after the action
     */
    public String onConfirmChangeMultipleClientLogLevel() {
        LOGGER.debug("onConfirmChangeMultipleClientLogLevel()");

        if (!checkChangeMultipleClientLogLevel(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        // One property lookup per selected device, since support depends on each device's primary
        // app identifier.
        for (Device device : selectedDevices) {
            String primaryAppIdentifier = deviceService.getPropertyValueOfDeviceOrNull(device, "primaryAppIdentifier");
            if (DeviceUtils.isClientLogLevelSupported(device, primaryAppIdentifier)) {
                ids.add(device.getDeviceId());
            }
        }

        showMultipleClientLogLevelDialog = false;

        // With no supporting device the success message shows and navigation uses a null user.
        if (ids.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            return determinePageAfterActionPerformed(null);
        }

        try {
            // The selected text is turned back into a level just before the service call.
            ClientLogLevel clientLogLevel = ClientLogLevel.fromString(selectedClientLogLevel);

            deviceService.changeClientLogLevelForDevices(ids, clientLogLevel);
        } catch (ObjectNotFoundException | PersistenceOperationException | ConcurrentModificationException e) {
            LOGGER.error(String.format("could not modify client log levels: %s", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("action_not_executed", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        User user = getUserFromMultiDeviceAction();
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return determinePageAfterActionPerformed(user);
    }

    /**
     * Checks if the current user is allowed to access the page and if the user
     * is allowed to modify the EAS permission.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the current user is allowed to execute the action
     */
    public boolean checkChangeMultipleEasState(boolean methodCallByUi) {
        // Changing EAS needs the right, easAvailable from init, a customer that is not SmSec-only
        // and the migration rule; from an action a failure rejects the request.
        boolean status = SecurityUtilities.hasUserSufficientRights(
                "MODIFY_EAS_PERMISSION") && easAvailable
                && !CustomerUtils.isSmSecOnly(customer)
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());

        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Choose the EAS mode for the selected devices,
     * shows a dialog with selectable EAS modes.
     *
     * @param isUserDetailsPage whether the dialog was called from the user details page
     * @return empty string
     */
    public String onChangeMultipleEasState(boolean isUserDetailsPage) {
        LOGGER.debug("onChangeMultipleEasState()");

        if (!checkChangeMultipleEasState(false)) {
            return "";
        }

        fromUser = isUserDetailsPage;

        // Three fixed modes, with the compliance-driven one first and preselected.
        selectableEasModes = new ArrayList<>(3);
        selectableEasModes.add(new SelectItem(
                EASState.ALLOWED_BY_COMPLIANCE,
                Utilities.getLocalizedMessage("inv_devices_nacModeAuto")));
        selectableEasModes.add(new SelectItem(
                EASState.ALLOWED_BY_ADMIN,
                Utilities.getLocalizedMessage("inv_devices_nacModeAllowed")));
        selectableEasModes.add(new SelectItem(
                EASState.DENIED_BY_ADMIN,
                Utilities.getLocalizedMessage("inv_devices_nacModeDenied")));

        selectedEasMode = (EASState) selectableEasModes.get(0).getValue();

        showMultipleEasStateDialog = true;
        return "";
    }

    /**
     * Confirm the EAS mode selection and set the mode.
     *
     * @return empty string on error, otherwise the page to show after the action
     */
    public String onConfirmChangeMultipleEasState() {
        LOGGER.debug("onConfirmChangeMultipleEasState()");

        if (!checkChangeMultipleEasState(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            // Devices whose EAS state is NOT_SUPPORTED are skipped; each device must have an EAS
            // state, since equals is called on it.
            if (!device.getEasState().equals(EASState.NOT_SUPPORTED)) {
                ids.add(device.getDeviceId());
            }
        }

        // With no supporting device the method returns here, before the dialog flag is lowered
        // below.
        if (ids.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_modifications_saved",
                    FacesMessage.SEVERITY_INFO);
            return determinePageAfterActionPerformed(null);
        }

        showMultipleEasStateDialog = false;

        try {
            // All supporting ids get the chosen EAS mode in one call.
            deviceService.changeEasStateForDevices(ids, selectedEasMode);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not modify activesync permissions", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("action_not_executed",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (OperationFailedException ofe) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not check compliance", ofe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ofe);
            return "";
        }

        User user = getUserFromMultiDeviceAction();
        Utilities.addGlobalMessageToContext("general_modifications_saved",
                FacesMessage.SEVERITY_INFO);
        return determinePageAfterActionPerformed(user);
    }

    /**
     * Checks if the current user is allowed to access this page and if the
     * Dalvavio Mobile Encryption setting is allowed to be modified.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the current user is allowed to execute the action
     */
    public boolean checkChangeMultipleContainerState(boolean methodCallByUi) {
        // Besides rights and the migration lock, the container action needs the Dalvavio container
        // feature to be available for the current user bean.
        boolean status = SecurityUtilities.hasUserSufficientRights(
                "DEVICE_MODIFY_SME_AUTO_LOCK") && userBean.isDalvavioContainerAvailable()
                && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());

        // A failure called from an action rejects the request, as in the other self-rejecting
        // checks.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Choose the Dalvavio Mobile Encryption setting for the selected devices,
     * show a dialog with selectable modes.
     *
     * @param isUserDetailsPage whether the dialog was called from the user details page
     * @return empty string
     */
    public String onChangeMultipleContainerState(boolean isUserDetailsPage) {
        LOGGER.debug("onChangeMultipleContainerState()");

        if (!checkChangeMultipleContainerState(false)) {
            return "";
        }

        fromUser = isUserDetailsPage;

        // Three fixed container modes, compliance-driven first and preselected.
        selectableContainerModes = new ArrayList<>(3);
        selectableContainerModes.add(new SelectItem(
                ContainerState.ALLOWED_BY_COMPLIANCE,
                Utilities.getLocalizedMessage("inv_devices_nacModeAuto")));
        selectableContainerModes.add(new SelectItem(
                ContainerState.ALLOWED_BY_ADMIN,
                Utilities.getLocalizedMessage("inv_devices_nacModeAllowed")));
        selectableContainerModes.add(new SelectItem(
                ContainerState.DENIED_BY_ADMIN,
                Utilities.getLocalizedMessage("inv_devices_nacModeDenied")));

        selectedContainerMode = (ContainerState) selectableContainerModes.get(0).getValue();

        showMultipleContainerStateDialog = true;
        return "";
    }

    /**
     * Confirm the Dalvavio Mobile Encryption setting the selected devices.
     *
     * @return empty string on error, otherwise the page to show after the action
     */
    public String onConfirmChangeMultipleContainerState() {
        LOGGER.debug("onConfirmChangeMultipleContainerState()");

        if (!checkChangeMultipleContainerState(false)) {
            return "";
        }

        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            // The comparison is made on the constant, so a device with a null container state is
            // treated as supported and included.
            if (!ContainerState.NOT_SUPPORTED.equals(device.getContainerState())) {
                ids.add(device.getDeviceId());
            }
        }

        showMultipleContainerStateDialog = false;

        if (ids.isEmpty()) {
            Utilities.addGlobalMessageToContext("general_modifications_saved",
                    FacesMessage.SEVERITY_INFO);
            return determinePageAfterActionPerformed(null);
        }

        try {
            // All supporting ids get the chosen container mode in one call.
            deviceService.changeContainerStateForDevices(ids, selectedContainerMode);
        } catch (ObjectNotFoundException e) {
            LOGGER.error(String.format("%s: %s", "could not modify container permissions", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("action_not_executed",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (OperationFailedException ofe) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not check compliance", ofe.getMessage()));
            LOGGER.debug("Stacktrace of caught error", ofe);
            return "";
        }

        User user = getUserFromMultiDeviceAction();
        Utilities.addGlobalMessageToContext("general_modifications_saved",
                FacesMessage.SEVERITY_INFO);
        return determinePageAfterActionPerformed(user);
    }

    /**
     * Checks if the current user is allowed to decommission device now for the
     * selected devices.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the current user is allowed to execute the action
     */
    public boolean checkDecommissionMultipleDevices(boolean methodCallByUi) {
        // Only the decommission right is checked; there is no migration rule.
        return SecurityUtilities.hasUserSufficientRights("DEVICE_DECOMMISSION", methodCallByUi);
    }

    /**
     * Shows a dialog to decommission the selected devices NOW.
     *
     * @return empty string
     */
    public String onDecommissionMultipleDevices() {
        LOGGER.debug("onDecommissionMultipleDevices()");

        if (!checkDecommissionMultipleDevices(false)) {
            return "";
        }

        // With nothing selected the dialog stays closed.
        if (selectedDevices.isEmpty()) {
            return "";
        }

        showMultipleDecommissionDialog = true;
        multipleDecommission = true;

        // The note is based on platform only, as in bulk delete, so no per-device lost-mode query
        // is made.
        boolean showIosLostModeWarning = selectedDevices.stream().anyMatch(dev -> OsPlatform.ios.equals(dev.getOs().getPlatform()));
        dialogNote = showIosLostModeWarning
                ? facesContextService.getLocalizedMessage("inv_devices_ios_considerLostModeNoteMultiUnenrollDevices")
                : null;

        return "";
    }

    /**
     * Shows a dialog to wipe the selected devices.
     *
     * @return empty string
     */
    public String onWipeMultipleDevices() {
        LOGGER.debug("onWipeMultipleDevices()");

        if (!checkWipeMultipleDevices(false)) {
            return "";
        }

        // Opens the wipe dialog without checking the selection; the confirm step wipes whatever is
        // selected then.
        showMultipleWipeDialog = true;
        multipleWipe = true;
        return "";
    }

    /**
     * Cancel the dialog to wipe the selected devices.
     *
     * @return empty string
     */
    public String onCancelMultipleWipeDialog() {
        LOGGER.debug("onCancelMultipleWipeDialog()");

        // Clears both wipe flags, so neither the dialog nor the task marker carries over.
        showMultipleWipeDialog = false;
        multipleWipe = false;
        return "";
    }

    /**
     * Cancel the dialog to decommission the selected devices NOW.
     *
     * @return empty string
     */
    public String onCancelMultipleDecommissionDialog() {
        LOGGER.debug("onCancelMultipleDecommissionDialog()");

        // With an empty selection the method returns before lowering the two decommission flags.
        if (selectedDevices.isEmpty()) {
            return "";
        }

        showMultipleDecommissionDialog = false;
        multipleDecommission = false;
        return "";
    }

    /**
     * Decommissions the selected devices NOW.
     *
     * @return redirect to taskview
     */
    public String onConfirmDecommissionMultipleDevices() {
        LOGGER.debug("onDecommissionMultipleDevices()");

        if (!checkDecommissionMultipleDevices(false)) {
            return "";
        }

        // Ids come from the current selection, so devices checked after the dialog opened are
        // included.
        List<Long> ids = new ArrayList<>();

        for (Device device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        showMultipleDecommissionDialog = false;
        multipleDecommission = false;

        try {
            // All ids are decommissioned in one call; a persistence error keeps the selection and
            // shows an error.
            deviceService.decommissionDevicesNow(ids);
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not decommission multiple devices", e);
            return "";
        }

        // clear selected devices list to remove not existing devices
        selectedDevices.clear();

        // set objectId of param to 1
        params.addRequestParameter("smc_param_objectId", "1");

        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    /**
     * Checks if the page import devices can be shown.
     *
     * @param methodCallByUi true if caller is frondend (UI) and rejection exceptions should not be thrown
     * @return true if the page can be shown
     */
    public boolean checkPrepareImportDevices(boolean methodCallByUi) {
        // Import needs the import right and is refused for an MTA working in its own account.
        if (SecurityUtilities.hasUserSufficientRights("DEVICE_IMPORT", methodCallByUi)
                && !sessionInformation.isMtaWorkingInMtaAccount()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the current user is allowed to show the page import devices,
     * returns the import devices page URL.
     *
     * @return page import devices URL or empty string if forbidden
     */
    public String onPrepareImportDevices() {
        LOGGER.debug("onPrepareImportDevices()");

        if (!checkPrepareImportDevices(false)) {
            return "";
        }
        // Redirects to the import page only after the check passed.
        return "/content/devices/importDevices.xhtml?faces-redirect=true";
    }

    /**
     * Copies the extended filter kept in FilterSettingsBean into the filter fields when a view
     * opens with the filter active. Empty OS, group and type lists are filled with all choices,
     * then dfs is cleared.
     */
    void initDeviceFilter() {
        LOGGER.debug("initDeviceFilter()");

        // The settings come from the session-held bean, which onFilterDevices or
        // recreateFilterSettings filled earlier.
        dfs = filterSettingsBean.getDeviceFilterSettings();
        
        filterManagedState = dfs.getManagedState();
        // Severity is tested before the compliant flag, so compliant false with severity HIGH
        // gives "COMPLIANT_STATE_DTO_HIGH"; with neither set the compliance filter keeps its
        // earlier value.
        if (dfs.getComplianceViolationSeverity() != null && ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW.equals(dfs.getComplianceViolationSeverity())) {
            filterComplianceState = "COMPLIANT_STATE_DTO_LOW";
        } else if (dfs.getComplianceViolationSeverity() != null && ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.equals(dfs.getComplianceViolationSeverity())) {
            filterComplianceState = "COMPLIANT_STATE_DTO_MEDIUM";
        } else if (dfs.getComplianceViolationSeverity() != null && ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.equals(dfs.getComplianceViolationSeverity())) {
            filterComplianceState = "COMPLIANT_STATE_DTO_HIGH";
        } else if (dfs.getCompliant() != null && !dfs.getCompliant()) {
            filterComplianceState = "COMPLIANT_STATE_DTO_FALSE";
        } else if (dfs.getCompliant() != null && dfs.getCompliant()) {
            filterComplianceState = "COMPLIANT_STATE_DTO_TRUE";
        }
        
        filterDeviceOwner = dfs.getDeviceOwner();
        filterEasState = dfs.getEasState();
        filterNacState = dfs.getNacState();
        filterContainerState = dfs.getContainerState();
        filterSspState = dfs.getSspState();

        filterPackageName = dfs.getInstalledAppName();
        filterPackageIdentifier = dfs.getInstalledAppIdentifier();
        filterPackageVersion = dfs.getInstalledAppVersion();
        // Installed and present flags are copied as they are, with no active check, because
        // primitive booleans have no unset state.
        filterPackageInstalled = dfs.isAppInstalled();
        
        filterProfileName = dfs.getInstalledProfileName();
        filterProfileVersion = dfs.getInstalledProfileVersion();
        filterProfileInstalled = dfs.isProfileInstalled();

        filterDevPropKey = dfs.getDevicePropertyKey();
        filterDevPropValue = dfs.getDevicePropertyValue();
        filterDevPropPresent = dfs.isDevicePropertyPresent();
        
        filterDevCertExpiry = dfs.getDeviceCertificateExpiry();
        filterDevCertIssuer = dfs.getDeviceCertificateIssuer();
        filterDevCertSubject = dfs.getDeviceCertificateSubject();

        // The six OS lists come straight from the stored settings, so the fill step below adds to
        // the lists the getters return.
        filterSelectedOsIdsAndroid = dfs.getOssAndroid();
        filterSelectedOsIdsWp8 = dfs.getOssWp8();
        filterSelectedOsIdsWd = dfs.getOssWinDesk();
        filterSelectedOsIdsIos = dfs.getOssIos();
        filterSelectedOsIdsMacOs = dfs.getOssMacOs();
        filterSelectedOsIdsChrome = dfs.getOssChrome();
        
        filterSelectedDeviceGoupIds = dfs.getDeviceGroups();
        
        filterSelectedManagementTypes = dfs.getManagementTypes();
        
        // if no os ids for any platform are selected by user, select all to work as "no filter"
        if (filterSelectedOsIdsAndroid.isEmpty()
                && filterSelectedOsIdsWp8.isEmpty()
                && filterSelectedOsIdsWd.isEmpty()
                && filterSelectedOsIdsIos.isEmpty()
                && filterSelectedOsIdsMacOs.isEmpty()
                && filterSelectedOsIdsChrome.isEmpty()) {

            // Fills all six platforms only when every platform list was empty; if Android alone
            // has a selection, the other platforms stay empty.
            filterSelectableOssAndroid.forEach(os -> filterSelectedOsIdsAndroid.add((Long) os.getValue()));
            filterSelectableOssWp8.forEach(os -> filterSelectedOsIdsWp8.add((Long) os.getValue()));
            filterSelectableOssWd.forEach(os -> filterSelectedOsIdsWd.add((Long) os.getValue()));
            filterSelectableOssIos.forEach(os -> filterSelectedOsIdsIos.add((Long) os.getValue()));
            filterSelectableOssMacOs.forEach(os -> filterSelectedOsIdsMacOs.add((Long) os.getValue()));
            filterSelectableOssChrome.forEach(os -> filterSelectedOsIdsChrome.add((Long) os.getValue()));
        }
        
        // if no device group ids are selected by user, select all to work as "no filter"
        if (filterSelectedDeviceGoupIds.isEmpty()) {
            filterSelectableDeviceGroupIds.forEach(devGrp -> filterSelectedDeviceGoupIds.add((Long) devGrp.getValue()));
        }
        
        // if no management types are selected by user, select all to work as "no filter"
        if (filterSelectedManagementTypes.isEmpty()) {
            filterSelectableManagementTypes.forEach(mt -> filterSelectedManagementTypes.add((ManagementType) mt.getValue()));
        }
        
        // Cleared after copying so the settings object is not kept in this bean's view state.
        dfs = null;
    }

    /**
     * Nulls the single-value filters, sets text filters to empty and the installed or present
     * flags to true, then marks every selectable OS, device group and management type. The
     * selected lists are replaced by new lists first, so no id shows up twice.
     */
    @Override
    public void onResetFilter() {
        LOGGER.debug("onResetFilter()");

        filterManagedState = null;
        filterComplianceState = null;
        filterDeviceOwner = null;
        filterEasState = null;
        filterNacState = null;
        filterContainerState = null;
        filterSspState = null;
        
        filterPackageName = "";
        filterPackageIdentifier = "";
        filterPackageVersion = "";
        // Reset sets the installed and present flags to true, not false, as their starting choice.
        filterPackageInstalled = true;
        
        filterProfileName = "";
        filterProfileVersion = "";
        filterProfileInstalled = true;
        
        filterDevPropKey = "";
        filterDevPropValue = "";
        filterDevPropPresent = true;

        filterUserAssignmentState = "";
        filterLastSeenState = "";
        filterCreatedAtDate = "";

        filterDevCertExpiry = "";
        filterDevCertIssuer = "";
        filterDevCertSubject = "";

        filterPresetName = "";

        // Replaces the six OS lists with fresh ones holding every choice, the full selection read
        // as no OS restriction.
        selectAllOss();
        filterSelectedDeviceGoupIds = new ArrayList<>();
        filterSelectedManagementTypes = new ArrayList<>();
        
        
        // Each group and management type is added once to a fresh list, so the full selection has
        // no duplicates.
        for (SelectItem devGrp : filterSelectableDeviceGroupIds) {
            filterSelectedDeviceGoupIds.add((Long) devGrp.getValue());
        }
        
        for (SelectItem mt : filterSelectableManagementTypes) {
            filterSelectedManagementTypes.add((ManagementType) mt.getValue());
        }

        // Marks the extended filter inactive and removes its settings from the session bean, so
        // the next view opens unfiltered.
        filterSettingsBean.setDeviceFilterActive(false);
        filterSettingsBean.setDeviceFilterSettings(null);
        
        dfs = null;
    }

    /**
     * Empties the group and type lists of dfs when every choice is selected, so a saved preset
     * means "all" and a loaded preset then includes groups or types added later. dfs must be set
     * before this is called.
     */
    protected void prepareDeviceFilterSettingsForSave() {
        
        // Example: with four groups offered and all four selected, the preset stores an empty
        // list, which recreateFilterSettings reads as all groups.
        clearListIfAllItemsContained(dfs.getDeviceGroups(), filterSelectableDeviceGroupIds);
        
        clearListIfAllItemsContained(dfs.getManagementTypes(), filterSelectableManagementTypes);
    }

    /**
     * Compares sizes only; with four choices and any four selected values the list is cleared,
     * whatever the values are.
     */
    protected void clearListIfAllItemsContained(List<?> listToClear, List<SelectItem> listToCompare) {
        if (listToClear.size() == listToCompare.size()) {
            listToClear.clear();
        }
    }

    /**
     * Save the current filter settings as a preset with given name.
     */
    @Override
    public void onSaveFilter() {
        
        // A blank name puts a required-field error on the preset name input and saves nothing.
        if (StringUtils.isBlank(filterPresetName)) {
            Utilities.addErrorToComponent("listDevicesForm:deviceDataTable:filterPresetName", 
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED", 
                    FacesMessage.SEVERITY_ERROR);
            
            return;
        }
        
        // always recreate settings to get any changes from form, 
        // even if nothing was set off the filter is Active state
        createDeviceFilterSettings();
        // Built from the current fields every time, so the preset matches what is on screen even
        // if the filter was never applied.
        prepareDeviceFilterSettingsForSave();
        
        // Saving under an existing name replaces that preset.
        customDeviceFilterSettings.put(filterPresetName, dfs);
        
        // The whole map is written back as one JSON string, so the stored property always holds
        // every preset of this view.
        String filterPresets = JSONTools.toJsonString(this.customDeviceFilterSettings);
        // The user is loaded again with properties before the write, so the property set is
        // current when saved.
        MdmUser user = mdmUserService.get(sessionInformation.getLoggedInUserId(), MdmUser_.mdmUserProperties);
        user.setProperty("extended_filter_presets", filterPresets);
        
        // store filter presets for logged in user
        mdmUserService.save(user);
        
        // The message shows once the save call returns.
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Only marks the preset and opens the confirm dialog; deletion happens in
     * onDeleteFilterSettingsPresetConfirmed.
     */
    public void onDeleteFilterSettingsPreset(String key) {
        this.filterPresetToDelete = key;
        this.showFilterPresetDeleteDialog = true;
    }

    /**
     * Empties every platform's OS selection; since createDeviceFilterSettings reads all-empty as
     * all OSs, this results in no OS restriction rather than none.
     */
    public void deselectAllOss() {
        filterSelectedOsIdsAndroid = new ArrayList<>(); 
        filterSelectedOsIdsWp8 = new ArrayList<>();
        filterSelectedOsIdsWd = new ArrayList<>();
        filterSelectedOsIdsIos = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsChrome = new ArrayList<>();
    }

    /**
     * Builds a fresh list per platform holding every offered OS id, so a full selection compares
     * equal in size to the choices.
     */
    public void selectAllOss() {
        filterSelectedOsIdsAndroid = new ArrayList<>(); 
        filterSelectedOsIdsWp8 = new ArrayList<>();
        filterSelectedOsIdsWd = new ArrayList<>();
        filterSelectedOsIdsIos = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedOsIdsChrome = new ArrayList<>();

        for (SelectItem os : filterSelectableOssAndroid) {
            filterSelectedOsIdsAndroid.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssWp8) {
            filterSelectedOsIdsWp8.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssWd) {
            filterSelectedOsIdsWd.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssIos) {
            filterSelectedOsIdsIos.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssMacOs) {
            filterSelectedOsIdsMacOs.add((Long) os.getValue());
        }
        for (SelectItem os : filterSelectableOssChrome) {
            filterSelectedOsIdsChrome.add((Long) os.getValue());
        }
    }

    public void onDeleteFilterSettingsPresetConfirmed() {
            
        // Removing a name that is not present changes nothing, but the map is still serialized and
        // saved.
        this.customDeviceFilterSettings.remove(filterPresetToDelete);
        String filterPresets = JSONTools.toJsonString(customDeviceFilterSettings);
        MdmUser user = mdmUserService.get(sessionInformation.getLoggedInUserId(), MdmUser_.mdmUserProperties);
        user.setProperty("extended_filter_presets", filterPresets);
        
        // store filter presets for logged in user
        mdmUserService.save(user);
        
        // Clears the pending name and closes the dialog after the save.
        this.filterPresetToDelete = "";
        this.showFilterPresetDeleteDialog = false;
        
        Utilities.addGlobalMessageToContext("general_object_deleted", FacesMessage.SEVERITY_INFO);
    }

    public void onCancelDeleteFilterSettingsPreset() {
        // Clears the pending name and closes the confirm dialog without saving anything.
        this.filterPresetToDelete = "";
        this.showFilterPresetDeleteDialog = false;
    }

    /**
     * Loads a named preset into dfs and copies it into the fields; an unknown name leaves the
     * fields as they were but still sets the name field.
     */
    public void onLoadFilterPreset(String key) {
        this.dfs = this.customDeviceFilterSettings.get(key);

        // recreateFilterSettings needs a non-null dfs, so it runs only when the name was found.
        if (this.dfs != null)
            recreateFilterSettings();
        
        // The loaded name fills the name field, so a following save overwrites the same preset.
        this.filterPresetName = key;
    }

    /**
     * Collect the filter settings from the selection form and filter accordingly.
     */
    @Override
    public void onFilterDevices() {
        
        LOGGER.debug("onFilterDevices()");
        
        // Builds dfs from the fields and learns whether any criterion narrows the list.
        boolean extendedFilterActive = createDeviceFilterSettings();
        
        // Active flag and settings go to the session bean, which the loader reads when fetching
        // rows.
        filterSettingsBean.setDeviceFilterActive(extendedFilterActive);
        filterSettingsBean.setDeviceFilterSettings(dfs);
        
        // remove extended filter settings bean property form session if nothing was set
        if (!extendedFilterActive) {
            // When nothing narrows the list the stored settings are removed and dfs dropped, so no
            // empty filter object stays in the session.
            filterSettingsBean.setDeviceFilterSettings(null);
            dfs = null;
        }
    }

    /**
     * Copies a preset held in dfs into the filter fields, fills all choices where the preset has
     * none, and works out whether the result narrows the list. Settings and active flag then go to
     * the session bean, so the loader applies the preset at once.
     */
    protected void recreateFilterSettings() {

        // Turns true as soon as any criterion narrows the list; a preset that matches every choice
        // ends inactive.
        boolean extendedFilterActive = false;

        // All selection lists are replaced first, so a platform the preset marks unavailable ends
        // with an empty list instead of a leftover one.
        filterSelectedOsIdsAndroid = new ArrayList<>();
        filterSelectedOsIdsWp8 = new ArrayList<>();
        filterSelectedOsIdsWd = new ArrayList<>();
        filterSelectedOsIdsIos = new ArrayList<>();
        filterSelectedOsIdsChrome = new ArrayList<>();
        filterSelectedOsIdsMacOs = new ArrayList<>();
        filterSelectedDeviceGoupIds = new ArrayList<>();
        filterSelectedManagementTypes = new ArrayList<>();

        // A platform's OS ids are taken only when the preset records that platform as available.
        if (this.dfs.isAndroidAvailable()) {

            this.filterSelectedOsIdsAndroid = this.dfs.getOssAndroid();
        }

        if (this.dfs.isIosAvailable()) {

            this.filterSelectedOsIdsIos = this.dfs.getOssIos();
        }

        if (this.dfs.isWpAvailable()) {

            this.filterSelectedOsIdsWp8 = this.dfs.getOssWp8();
        }

        if (this.dfs.isWdAvailable()) {

            this.filterSelectedOsIdsWd = this.dfs.getOssWinDesk();
        }

        if (this.dfs.isChromeAvailable()) {

            this.filterSelectedOsIdsChrome = this.dfs.getOssChrome();
        }

        if (this.dfs.isMacosAvailable()) {

            this.filterSelectedOsIdsMacOs = this.dfs.getOssMacOs();
        }

        // if nothing is selected, all available OSs are selected
        if ( Utilities.allCollectionsEmpty(
                this.filterSelectedOsIdsAndroid,
                this.filterSelectedOsIdsWp8,
                this.filterSelectedOsIdsWd,
                this.filterSelectedOsIdsIos,
                this.filterSelectedOsIdsMacOs,
                this.filterSelectedOsIdsChrome ) ) {

            // Unboxes each item's value as a Long and boxes it again into a new list per platform.
            ToLongFunction<SelectItem> mapper = item -> (Long) item.getValue();

            this.filterSelectedOsIdsAndroid = this.filterSelectableOssAndroid.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
            this.filterSelectedOsIdsWp8 = this.filterSelectableOssWp8.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
            this.filterSelectedOsIdsWd = this.filterSelectableOssWd.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
            this.filterSelectedOsIdsIos = this.filterSelectableOssIos.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
            this.filterSelectedOsIdsMacOs = this.filterSelectableOssMacOs.stream().mapToLong(mapper).boxed().collect(Collectors.toList());
            this.filterSelectedOsIdsChrome = this.filterSelectableOssChrome.stream().mapToLong(mapper).boxed().collect(Collectors.toList());

        } else {

            // Any non-empty OS selection counts as a narrowing criterion, even one listing every
            // OS of a platform.
            extendedFilterActive = true;
        }

        // remove invalid device group ids
        final List<Long> selectableDeviceGroupIds = this.filterSelectableDeviceGroupIds.stream()
                .map(sItem -> (Long) sItem.getValue())
                .collect(Collectors.toList());

        // Group ids that no longer exist in the choices are dropped: choices {1, 2, 3} with stored
        // {2, 9} give [2] and an active filter.
        List<Long> existingDeviceGroupIds = this.dfs.getDeviceGroups().stream()
                .filter(dgId -> selectableDeviceGroupIds.contains(dgId))
                .collect(Collectors.toList());


        if ( CollectionUtils.isNotEmpty(existingDeviceGroupIds) ) {

            // The filtered list replaces the selection, so deleted groups never reach the loader.
            this.filterSelectedDeviceGoupIds = existingDeviceGroupIds;

            // The filter counts as active only when fewer groups remain than are offered.
            if ( existingDeviceGroupIds.size() < this.filterSelectableDeviceGroupIds.size() ) {
                extendedFilterActive = true;
            }

        } else {

            // If no stored group still exists, every group is selected, which does not narrow the
            // list.
            this.filterSelectableDeviceGroupIds.forEach(devGrp -> this.filterSelectedDeviceGoupIds.add( (Long) devGrp.getValue() ) );
        }

        if ( CollectionUtils.isNotEmpty( this.dfs.getManagementTypes() ) ) {
            // Stored types are appended to the fresh list without checking them against the
            // choices.
            this.dfs.getManagementTypes().forEach(i -> this.filterSelectedManagementTypes.add(i));

            // Fewer stored types than offered types marks the filter active.
            if ( this.dfs.getManagementTypes().size() < this.filterSelectableManagementTypes.size() ) {
                extendedFilterActive = true;
            }

        } else {
            // An empty type list means all types; the full list is also written into dfs, so the
            // session settings match what the fields show.
            this.filterSelectedManagementTypes = this.filterSelectableManagementTypes.stream()
                    .map(entry -> (ManagementType) entry.getValue())
                    .collect(Collectors.toList());

            this.dfs.setManagementTypes(this.filterSelectedManagementTypes);
        }

        // managed
        this.filterManagedState = null;

        // Each single-value criterion is cleared first and set only when the preset has it, so
        // values from an earlier preset do not linger.
        if ( this.dfs.getManagedState() != null ) {
            this.filterManagedState = this.dfs.getManagedState();
            extendedFilterActive = true;
        }

        // complianceState
        this.filterComplianceState = null;

        // A severity, when present, overrides the compliant flag, since its branch runs second;
        // either one makes the filter active.
        if ( this.dfs.getCompliant() != null || this.dfs.getComplianceViolationSeverity() != null ) {

            if ( this.dfs.getCompliant() != null ) {
                if (this.dfs.getCompliant()) {
                    this.filterComplianceState = "COMPLIANT_STATE_DTO_TRUE"; // COMPLIANT
                } else {
                    this.filterComplianceState = "COMPLIANT_STATE_DTO_FALSE"; // NON_COMPLIANT
                }
            }

            if ( this.dfs.getComplianceViolationSeverity() != null ) {

                if ( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW.equals( this.dfs.getComplianceViolationSeverity() ) ) {
                    this.filterComplianceState = "COMPLIANT_STATE_DTO_LOW";
                }

                if ( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.equals( this.dfs.getComplianceViolationSeverity() ) ) {
                    this.filterComplianceState = "COMPLIANT_STATE_DTO_MEDIUM";
                }

                if ( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.equals( this.dfs.getComplianceViolationSeverity() ) ) {
                    this.filterComplianceState = "COMPLIANT_STATE_DTO_HIGH";
                }
            }

            // Set once for both compliance inputs, so compliant-only and severity-only presets
            // count alike.
            extendedFilterActive = true;
        }

        this.filterDeviceOwner = null;
        // Owner, EAS, NAC, container and SSP state each count as active when set in the preset.
        if ( this.dfs.getDeviceOwner() != null ) {
            this.filterDeviceOwner = this.dfs.getDeviceOwner();
            extendedFilterActive = true;
        }

        // Text criteria count only when not blank; a preset saved with spaces reads as unset.
        this.filterPackageName = "";
        if ( StringUtils.isNotBlank( this.dfs.getInstalledAppName() ) ) {
            this.filterPackageName = this.dfs.getInstalledAppName();
            extendedFilterActive = true;
        }

        this.filterEasState = null;
        if ( this.dfs.getEasState() != null ) {
            this.filterEasState = this.dfs.getEasState();
            extendedFilterActive = true;
        }

        this.filterNacState = null;
        if ( this.dfs.getNacState() != null ) {
            this.filterNacState = this.dfs.getNacState();
            extendedFilterActive = true;
        }

        this.filterContainerState = null;
        if ( this.dfs.getContainerState() != null ) {
            this.filterContainerState = this.dfs.getContainerState();
            extendedFilterActive = true;
        }

        this.filterSspState = null;
        if ( this.dfs.getSspState() != null ) {
            this.filterSspState = this.dfs.getSspState();
            extendedFilterActive = true;
        }

        this.filterPackageIdentifier = "";
        if ( StringUtils.isNotBlank( this.dfs.getInstalledAppIdentifier() ) ) {
            this.filterPackageIdentifier = this.dfs.getInstalledAppIdentifier();
            extendedFilterActive = true;
        }

        this.filterPackageVersion = "";
        if ( StringUtils.isNotBlank( this.dfs.getInstalledAppVersion() ) ) {
            this.filterPackageVersion = this.dfs.getInstalledAppVersion();
            extendedFilterActive = true;
        }

        // The installed, profile-installed and property-present flags are copied without marking
        // the filter active, because they only refine their matching text criteria.
        this.filterPackageInstalled = this.dfs.isAppInstalled();

        this.filterProfileName = "";
        if ( StringUtils.isNotBlank( this.dfs.getInstalledProfileName() ) ) {
            this.filterProfileName = this.dfs.getInstalledProfileName();
            extendedFilterActive = true;
        }

        this.filterProfileVersion = "";
        if ( StringUtils.isNotBlank( this.dfs.getInstalledProfileVersion() ) ) {
            this.filterProfileVersion = this.dfs.getInstalledProfileVersion();
            extendedFilterActive = true;
        }

        this.filterProfileInstalled = this.dfs.isProfileInstalled();

        this.filterDevPropKey = "";
        if ( StringUtils.isNotBlank( this.dfs.getDevicePropertyKey() ) ) {
            this.filterDevPropKey = this.dfs.getDevicePropertyKey();
            extendedFilterActive = true;
        }

        this.filterDevPropValue = "";
        if ( StringUtils.isNotBlank( this.dfs.getDevicePropertyValue() ) ) {
            this.filterDevPropValue = this.dfs.getDevicePropertyValue();
            extendedFilterActive = true;
        }

        this.filterDevPropPresent = this.dfs.isDevicePropertyPresent();

        this.filterCreatedAtDate = "";
        if ( StringUtils.isNotBlank( this.dfs.getCreatedAt() ) ) {
            this.filterCreatedAtDate = this.dfs.getCreatedAt();
            extendedFilterActive = true;
        }

        this.filterUserAssignmentState = "";
        if ( StringUtils.isNotBlank( this.dfs.getUserAssignment() ) ) {
            this.filterUserAssignmentState = this.dfs.getUserAssignment();
            extendedFilterActive = true;
        }

        this.filterLastSeenState = "";
        if ( StringUtils.isNotBlank( this.dfs.getLastSeen() ) ) {
            this.filterLastSeenState = this.dfs.getLastSeen();
            extendedFilterActive = true;
        }

        this.filterDevCertExpiry = "";
        if ( StringUtils.isNotBlank( this.dfs.getDeviceCertificateExpiry() ) ) {
            this.filterDevCertExpiry = this.dfs.getDeviceCertificateExpiry();
            extendedFilterActive = true;
        }

        this.filterDevCertIssuer = "";
        if ( StringUtils.isNotBlank( this.dfs.getDeviceCertificateIssuer() ) ) {
            this.filterDevCertIssuer = this.dfs.getDeviceCertificateIssuer();
            extendedFilterActive = true;
        }


        this.filterDevCertSubject = "";
        if ( StringUtils.isNotBlank( this.dfs.getDeviceCertificateSubject() ) ) {
            this.filterDevCertSubject = this.dfs.getDeviceCertificateSubject();
            extendedFilterActive = true;
        }

        // The preset's settings and the computed flag go to the session bean, so the list applies
        // them without calling onFilterDevices.
        this.filterSettingsBean.setDeviceFilterSettings( this.dfs );
        this.filterSettingsBean.setDeviceFilterActive( extendedFilterActive );

    }

    /**
     * Builds a new dfs from the filter fields and reports whether any criterion narrows the list.
     * OS, group and type lists go into dfs only when they are not full selections, and text
     * criteria only when not blank. The installed and present flags are always copied.
     */
    protected boolean createDeviceFilterSettings() {

        // Starts false and turns true per narrowing criterion; the caller uses it to decide
        // whether to keep dfs in the session.
        boolean extendedFilterActive = false;

        // The new settings record which platforms are active for the user, which
        // recreateFilterSettings later reads to decide which OS lists to restore.
        this.dfs = new DeviceFilterSettings(
  		this.userBean.isPlatformAndroidActive(),
  		this.userBean.isPlatformIosActive(),
    	this.userBean.isPlatformMacOsActive(),
  	  this.userBean.isPlatformWindowsPhoneActive(),
  	  this.userBean.isPlatformWindowsDesktopActive(),
  	  this.userBean.isPlatformChromeActive() );

        // set (partial) OS IDs
        if ( this.filterSelectedOsIdsAndroid.size() != this.filterSelectableOssAndroid.size() ||
                 this.filterSelectedOsIdsWp8.size()    != this.filterSelectableOssWp8.size()     ||
    	   this.filterSelectedOsIdsWd.size()     != this.filterSelectableOssWd.size()      ||
    	   this.filterSelectedOsIdsIos.size()    != this.filterSelectableOssIos.size()     ||
      	 this.filterSelectedOsIdsMacOs.size()  != this.filterSelectableOssMacOs.size()   ||
    	   this.filterSelectedOsIdsChrome.size() != this.filterSelectableOssChrome.size() ) {

            // Set when any platform's selection differs in size from its choices, for example
            // Android with three of four OSs chosen; all six lists are copied then.
            this.dfs.setOssAndroid(    this.filterSelectedOsIdsAndroid );
            this.dfs.setOssWp8(        this.filterSelectedOsIdsWp8 );
            this.dfs.setOssWinDesk(    this.filterSelectedOsIdsWd );
            this.dfs.setOssIos(        this.filterSelectedOsIdsIos );
            this.dfs.setOssMacOs(      this.filterSelectedOsIdsMacOs );
            this.dfs.setOssChrome(     this.filterSelectedOsIdsChrome );


            // add all available OSs if nothing is selected
            if ( this.filterSelectedOsIdsAndroid.isEmpty() &&
                     this.filterSelectedOsIdsWp8.isEmpty()     &&
                     this.filterSelectedOsIdsWd.isEmpty()      &&
                     this.filterSelectedOsIdsIos.isEmpty()     &&
                     this.filterSelectedOsIdsMacOs.isEmpty()   &&
                     this.filterSelectedOsIdsChrome.isEmpty() ) {

                // Same mapping as in recreateFilterSettings: each item's Long value goes into a
                // new list per platform.
                ToLongFunction<SelectItem> mapper = item -> (Long) item.getValue();

                this.dfs.setOssAndroid(this.filterSelectableOssAndroid.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
                this.dfs.setOssWp8(this.filterSelectableOssWp8.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
                this.dfs.setOssWinDesk(this.filterSelectableOssWd.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
                this.dfs.setOssIos(this.filterSelectableOssIos.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
                this.dfs.setOssMacOs(this.filterSelectableOssMacOs.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));
                this.dfs.setOssChrome(this.filterSelectableOssChrome.stream().mapToLong(mapper).boxed().collect(Collectors.toList()));

            } else {

                // Some OSs are selected but not all, so the OS criterion narrows the list.
                extendedFilterActive = true;
            }


        }

        // set device group ids
        if ( CollectionUtils.isNotEmpty( this.filterSelectedDeviceGoupIds ) ) {
            // The selected group list is passed to dfs as it stands.
            this.dfs.setDeviceGroups( this.filterSelectedDeviceGoupIds );

            // Only a smaller selection marks the filter active; a full selection is stored but
            // does not count.
            if ( this.filterSelectedDeviceGoupIds.size() < this.filterSelectableDeviceGroupIds.size() ) {
                extendedFilterActive = true;
            }

        } else {
            // add all device groups
            this.filterSelectableDeviceGroupIds.forEach(devGrp -> this.filterSelectedDeviceGoupIds.add( (Long) devGrp.getValue() ) );
        }

        // Types behave like groups: stored when any are selected, active only when fewer than
        // offered.
        if ( CollectionUtils.isNotEmpty( this.filterSelectedManagementTypes ) ) {
            this.dfs.setManagementTypes(this.filterSelectedManagementTypes);

            if ( this.filterSelectedManagementTypes.size() < this.filterSelectableManagementTypes.size() ) {
                extendedFilterActive = true;
            }

        } else {
            // add all available management types
            this.filterSelectableManagementTypes.forEach(mt -> this.filterSelectedManagementTypes.add( (ManagementType) mt.getValue() ) );
        }

        // managed
        if ( this.filterManagedState != null ) {
            // Managed state counts as active whenever one is chosen.
            this.dfs.setManagedState(this.filterManagedState);
            extendedFilterActive = true;
        }

        // compliant
        if ( this.filterComplianceState != null ) {

            // Both compliance fields are cleared first, so at most one of them is set below.
            this.dfs.setCompliant(null);
            this.dfs.setComplianceViolationSeverity(null);

            // TRUE and FALSE set the compliant flag, while LOW, MEDIUM and HIGH set a severity;
            // any other value sets neither.
            if ( "COMPLIANT_STATE_DTO_TRUE".equals( this.filterComplianceState ) ) {
                this.dfs.setCompliant(true);

            } else if ( "COMPLIANT_STATE_DTO_FALSE".equals( this.filterComplianceState ) ) {
                this.dfs.setCompliant(false);

            } else if ( "COMPLIANT_STATE_DTO_LOW".equals( this.filterComplianceState ) ) {
                this.dfs.setComplianceViolationSeverity( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW );

            } else if ( "COMPLIANT_STATE_DTO_MEDIUM".equals( this.filterComplianceState ) ) {
                this.dfs.setComplianceViolationSeverity( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM );

            } else if ( "COMPLIANT_STATE_DTO_HIGH".equals( this.filterComplianceState ) ) {
                this.dfs.setComplianceViolationSeverity( ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH );
            }

            // An unrecognised compliance value leaves both fields null and does not mark the
            // filter active.
            if (this.dfs.getCompliant() != null || this.dfs.getComplianceViolationSeverity() != null) {
                extendedFilterActive = true;
            }
        }

        if ( this.filterDeviceOwner != null ) {
            this.dfs.setDeviceOwner( this.filterDeviceOwner );
            extendedFilterActive = true;
        }

        if ( StringUtils.isNotBlank( this.filterPackageName ) ) {
            this.dfs.setInstalledAppName( this.filterPackageName );
            extendedFilterActive = true;
        }

        if ( this.filterEasState != null ) {
            this.dfs.setEasState( this.filterEasState );
            extendedFilterActive = true;
        }

        if ( this.filterNacState != null ) {
            this.dfs.setNacState( this.filterNacState );
            extendedFilterActive = true;
        }

        if ( this.filterContainerState != null ) {
            this.dfs.setContainerState( this.filterContainerState );
            extendedFilterActive = true;
        }

        if ( this.filterSspState != null ) {
            this.dfs.setSspState( this.filterSspState );
            extendedFilterActive = true;
        }

        if ( StringUtils.isNotBlank( this.filterPackageIdentifier ) ) {
            this.dfs.setInstalledAppIdentifier( this.filterPackageIdentifier );
            extendedFilterActive = true;
        }

        if ( StringUtils.isNotBlank( this.filterPackageVersion ) ) {
            this.dfs.setInstalledAppVersion( this.filterPackageVersion );
            extendedFilterActive = true;
        }

        // The flag is copied even when no app criterion is set, so it never marks the filter
        // active on its own.
        this.dfs.setAppInstalled(this.filterPackageInstalled);

        // profiles
        if ( StringUtils.isNotBlank( this.filterProfileName ) ) {
            this.dfs.setInstalledProfileName( this.filterProfileName );
            extendedFilterActive = true;
        }

        if ( StringUtils.isNotBlank( this.filterProfileVersion ) ) {
            this.dfs.setInstalledProfileVersion( this.filterProfileVersion );
            extendedFilterActive = true;
        }

        // Copied the same way as the app flag, without affecting the active result.
        this.dfs.setProfileInstalled(this.filterProfileInstalled);

        // device property
        if ( StringUtils.isNotBlank( this.filterDevPropKey ) ) {
            this.dfs.setDevicePropertyKey( this.filterDevPropKey );
            extendedFilterActive = true;
        }

        if ( StringUtils.isNotBlank( this.filterDevPropValue ) ) {
            this.dfs.setDevicePropertyValue( this.filterDevPropValue );
            extendedFilterActive = true;
        }

        // Copied the same way; the property key and value decide activity.
        this.dfs.setDevicePropertyPresent(this.filterDevPropPresent);

        // device created at
        if ( StringUtils.isNotBlank( this.filterCreatedAtDate ) ) {
            this.dfs.setCreatedAt( this.filterCreatedAtDate );
            extendedFilterActive = true;
        }

        // user assignment
        if ( StringUtils.isNotBlank( this.filterUserAssignmentState ) ) {
            this.dfs.setUserAssignment( this.filterUserAssignmentState );
            extendedFilterActive = true;
        }

        // device last seen
        if ( StringUtils.isNotBlank( this.filterLastSeenState ) ) {
            this.dfs.setLastSeen( this.filterLastSeenState );
            extendedFilterActive = true;
        }

        // device certificate properties

        if ( StringUtils.isNotBlank( this.filterDevCertExpiry ) ) {
            this.dfs.setDeviceCertificateExpiry( this.filterDevCertExpiry );
            extendedFilterActive = true;
        }

        if ( StringUtils.isNotBlank( this.filterDevCertIssuer ) ) {
            this.dfs.setDeviceCertificateIssuer( this.filterDevCertIssuer );
            extendedFilterActive = true;
        }

        if ( StringUtils.isNotBlank( this.filterDevCertSubject ) ) {
            this.dfs.setDeviceCertificateSubject( this.filterDevCertSubject );
            extendedFilterActive = true;
        }

        // Callers use this result: onFilterDevices stores it in the session bean, while
        // onSaveFilter ignores it.
        return extendedFilterActive;
    }

    /**
     * Gets the installable platforms for all the selected devices
     *
     * @param profiles add profile platform to the list
     */
    protected void multiInstallAvailablePlatforms(boolean profiles) {
        // Both lists are rebuilt from the current selection on each call; profiles picks whether
        // the profile-only entries, Windows phone and Chrome are added.
        multipleInstallAvailablePlatformsForInstallApp = new ArrayList<>();
        multipleInstallAvailablePlatformsForInstallProfile = new ArrayList<>();

        // One pass over the selection per platform to count its devices.
        long countAnd = selectedDevices.stream().filter(dev -> OsPlatform.android.equals(dev.getOs().getPlatform())).count();
        long countIos = selectedDevices.stream().filter(dev -> OsPlatform.ios.equals(dev.getOs().getPlatform())).count();
        long countWd = selectedDevices.stream().filter(dev -> OsPlatform.windowsdesktop.equals(dev.getOs().getPlatform())).count();
        long countMacOs = selectedDevices.stream().filter(dev -> OsPlatform.macos.equals(dev.getOs().getPlatform())).count();
        long countChrome = selectedDevices.stream().filter(dev -> OsPlatform.chrome.equals(dev.getOs().getPlatform())).count();

        if (countAnd > 0) {
            // Compares AFW-enrolled devices in the whole selection with the Android count: three
            // Android devices with one AFW-enrolled gives true, so plain Android is offered.
            boolean nonAfwAndroidExisting = selectedDevices.stream().filter(dev -> DeviceUtils.isAfwEnrolled(dev)).count() < countAnd;
            boolean anyAfwProfileOwner = selectedDevices.stream().anyMatch(dev -> ManagementType.AFW_PROFILE_OWNED.equals(dev.getManagementType()));
            boolean anyAfwDeviceOwner = selectedDevices.stream().anyMatch(dev -> ManagementType.AFW_DEVICE_OWNED.equals(dev.getManagementType()));

            if (nonAfwAndroidExisting) {
                multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.android.toString(), Utilities.getLocalizedMessage("platform_android")));
                multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.android.toString(), Utilities.getLocalizedMessage("platform_android")));
            }

            // Profile mode lists profile-owner and device-owner separately; app mode adds one
            // combined AFW entry when either kind is present.
            if (profiles) {
                if (anyAfwProfileOwner) {
                    multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem("androidafw", Utilities.getLocalizedMessage("user_settings_android_afw_po_caption")));
                }
                if (anyAfwDeviceOwner) {
                    multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem("androidafwdo", Utilities.getLocalizedMessage("user_settings_android_afw_do_caption")));
                }
            } else if (anyAfwDeviceOwner || anyAfwProfileOwner) {
                //add android afw device or profile item if at least one device is afw managed
                multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem("androidafwboth", Utilities.getLocalizedMessage("user_settings_android_afw_caption")));
            }
        }
        if (countIos > 0) {
            multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.ios.toString(), Utilities.getLocalizedMessage("platform_ios")));
            multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.ios.toString(), Utilities.getLocalizedMessage("platform_ios")));
        }
        // In app mode Windows desktop is listed here; in profile mode it is listed inside the
        // profile block below.
        if (countWd > 0 && !profiles) {
            multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.windowsdesktop.toString(), Utilities.getLocalizedMessage("platform_windowsdesktop")));
        }
        if (countMacOs > 0) {
            multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.macos.toString(), Utilities.getLocalizedMessage("platform_macos")));
            multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.macos.toString(), Utilities.getLocalizedMessage("platform_macos")));
        }
        // Windows phone is checked only in profile mode, and then added to both lists.
        if (profiles) {
            long countWm = selectedDevices.stream().filter(dev -> OsPlatform.windowsphone.equals(dev.getOs().getPlatform())).count();

            if (countWm > 0) {
                multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.windowsphone.toString(), Utilities.getLocalizedMessage("platform_windowsphone")));
                multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.windowsphone.toString(), Utilities.getLocalizedMessage("platform_windowsphone")));
            }

            if (countWd > 0) {
                multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.windowsdesktop.toString(), Utilities.getLocalizedMessage("platform_windowsdesktop")));
            }
        }
        // Chrome appears only in profile mode, again added to both lists.
        if (profiles && countChrome > 0) {
            multipleInstallAvailablePlatformsForInstallApp.add(new SelectItem(OsPlatform.chrome.toString(), Utilities.getLocalizedMessage("platform_chrome")));
            multipleInstallAvailablePlatformsForInstallProfile.add(new SelectItem(OsPlatform.chrome.toString(), Utilities.getLocalizedMessage("platform_chrome")));
        }

        // The first offered platform is preselected; an empty list leaves the earlier choice in
        // place.
        if (CollectionUtils.isNotEmpty(multipleInstallAvailablePlatformsForInstallApp)) {
            multipleInstallSelectedPlatformForInstallApp = (String) multipleInstallAvailablePlatformsForInstallApp.get(0).getValue();
        }
        if (CollectionUtils.isNotEmpty(multipleInstallAvailablePlatformsForInstallProfile)) {
            multipleInstallSelectedPlatformForInstallProfile = (String) multipleInstallAvailablePlatformsForInstallProfile.get(0).getValue();
        }
    }

    /**
     * Returns true, if the app installation for devices is allowed
     *
     * @param methodCallByUi Used to add a facesmessage
     * @return true, if the app installation for devices is allowed
     */
    public boolean checkInstallAppForDevicesNow(boolean methodCallByUi) {
        // App installs need the right, a customer that is not SmSec-only, and the migration rule.
        return SecurityUtilities.hasUserSufficientRights("MULTIACTION_INSTALL_SOFTWARE", methodCallByUi)
                && !CustomerUtils.isSmSecOnly(this.customer)
                && (!CustomerUtils.isLockedForMigration(this.customer) || systemProperties.isCentralUI());
    }

    /**
     * Opens a dialog to trigger the app installation for the selected devices
     */
    public void onInstallAppForDevicesNow() {
        LOGGER.debug("onInstallAppForDevicesNow()");

        if (!checkInstallAppForDevicesNow(false)) {
            return;
        }

        if (this.selectedDevices.isEmpty()) {
            return;
        }
        // get in this.multipleInstallAvailablePlatformsForInstallApp all
        // installable platforms
        multiInstallAvailablePlatforms(false);

        // Count, app list and chosen app are reset each time the dialog opens, so values from an
        // earlier run do not show.
        multipleInstallFeasibleDeviceCount = 0;
        multipleInstallAvailableApps = new ArrayList<>();
        multipleInstallSelectedApp = null;

        // Back and Finish start hidden; Next and Close depend on how many platforms are offered.
        showMultipleInstallAppDialog = true;
        showMultipleInstallWizardBackButton = false;
        showMultipleInstallWizardFinishButton = false;
        if (CollectionUtils.isEmpty(multipleInstallAvailablePlatformsForInstallApp)) {
            // With no installable platform only Close shows, and the wizard cannot move on.
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = true;
        } else if (multipleInstallAvailablePlatformsForInstallApp.size() == 1) {
            // if only one platform is selected then no need to show that
            // platform selection dialog
            multipleInstallSelectedPlatformForInstallApp = (String) multipleInstallAvailablePlatformsForInstallApp.get(0)
                    .getValue();
            // A single platform skips the platform step: the wizard starts on the app step with
            // index 1 and the apps already loaded.
            allDeviceHaveSamePlatform = true;
            stepsMultipleInstallProfileActiveIndex = 1;
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            initMultiInstallAppSelectItems();
        } else {
            // handling of platform selection in the wizard
            stepsMultipleInstallProfileActiveIndex = 0;
            // Several platforms start on the platform step with index 0.
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
        }
    }

    /**
     * Decides the step the wizard shows next and updates the buttons and step index. Moving
     * forward from the app step computes the target device ids, so the final step can show their
     * count. Transitions not listed return the requested step unchanged.
     */
    public String handleMultipleInstallAppWizardFlow(final FlowEvent event) {
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // Overview
        final String platformStep = "multiWizardPlatformApp";
        // Package
        final String packageStep = "multiWizardPackageApp";
        // Finish
        final String finalStep = "multiWizardFinishApp";
        // Moving from platform to app step loads the apps for the platform chosen on the first
        // step.
        if (platformStep.equals(oldStep) && packageStep.equals(newStep)) {
            initMultiInstallAppSelectItems();
            stepsMultipleInstallProfileActiveIndex = 1;
            return packageStep;
        } else if (packageStep.equals(oldStep) && finalStep.equals(newStep)) {

            // Target ids are rebuilt from the selection for the chosen platform; plain platforms
            // also require managed devices.
            Predicate<Device> predPlatformAndroid = device -> OsPlatform.android.equals(device.getOs().getPlatform());
            Predicate<Device> predDeviceManaged = device -> ManagedState.managed.equals(device.getManagedState());
            Function<Device, Long> funcDeviceId = Device::getDeviceId;

            if (OsPlatform.android.toString().equals(multipleInstallSelectedPlatformForInstallApp)) {
                // Plain Android targets managed Android devices of every management type.
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predDeviceManaged.and(predPlatformAndroid))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if ("androidafw".equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType());
                // The AFW variants match on management type and do not require
                // ManagedState.managed.
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predPlatformAndroid.and(predAfwManaged))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if ("androidafwdo".equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predPlatformAndroid.and(predAfwManaged))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if ("androidafwboth".equals(multipleInstallSelectedPlatformForInstallApp)) {
                // The combined AFW value matches devices of either AFW management type.
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType())
                        || ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predPlatformAndroid.and(predAfwManaged))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if (OsPlatform.ios.toString().equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predPlatformIos = device -> OsPlatform.ios.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predDeviceManaged.and(predPlatformIos))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if (OsPlatform.macos.toString().equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predPlatFormMacOs = device -> OsPlatform.macos.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predDeviceManaged.and(predPlatFormMacOs))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else if (OsPlatform.windowsdesktop.toString().equals(multipleInstallSelectedPlatformForInstallApp)) {
                Predicate<Device> predPlatformIsWinDesktop = device -> OsPlatform.windowsdesktop.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream()
                        .filter(predDeviceManaged.and(predPlatformIsWinDesktop))
                        .map(funcDeviceId)
                        .collect(Collectors.toList());
            } else {
                // Any other platform value gives no targets, so the final step shows a count of
                // zero.
                multiInstallDeviceIds = Collections.emptyList();
            }

            // Count shown on the final step; onFinishMultiInstallApp hands the same ids to the
            // installer.
            this.multipleInstallFeasibleDeviceCount = multiInstallDeviceIds.size();
            showMultipleInstallWizardBackButton = true;
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = false;
            // On the final step only Back and Finish show.
            showMultipleInstallWizardFinishButton = true;
            stepsMultipleInstallProfileActiveIndex = 2;
            return finalStep;
        } else if (finalStep.equals(oldStep) && packageStep.equals(newStep)) {

            // Going back to the app step shows Back only when a platform step exists, that is when
            // several platforms were offered.
            if (!allDeviceHaveSamePlatform) {
                showMultipleInstallWizardBackButton = true;
            } else {
                showMultipleInstallWizardBackButton = false;
            }
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            showMultipleInstallWizardFinishButton = false;
            stepsMultipleInstallProfileActiveIndex = 1;
            return packageStep;
        } else if (packageStep.equals(oldStep) && platformStep.equals(newStep)) {

            // On the platform step Back hides and Next shows.
            showMultipleInstallWizardBackButton = false;
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            showMultipleInstallWizardFinishButton = false;
            stepsMultipleInstallProfileActiveIndex = 0;
            return platformStep;
        } else if (platformStep.equals(newStep)) {
            // Any other move into the platform step only resets the index; the buttons keep their
            // state.
            stepsMultipleInstallProfileActiveIndex = 0;
        }
        // The requested step is returned for transitions not handled above.
        return newStep;
    }

    /**
     * Loads the app choices for the chosen platform and sets Next or Close depending on whether
     * any app is offered.
     */
    private void initMultiInstallAppSelectItems() {
        if ("androidafw".equals(multipleInstallSelectedPlatformForInstallApp)
                || "androidafwdo".equals(multipleInstallSelectedPlatformForInstallApp)
                || "androidafwboth".equals(multipleInstallSelectedPlatformForInstallApp)) {

            // The three AFW values all use the approved AFW app list.
            multipleInstallAvailableApps = Utilities.getListOfAfwApprovedApps(afwAppService);
        } else {
            // Other values must be the name of an OsPlatform constant, since valueOf is used to
            // convert them.
            OsPlatform tmpPlat = OsPlatform.valueOf(multipleInstallSelectedPlatformForInstallApp);
            multipleInstallAvailableApps = Utilities.getListOfInstallableApps(appService, tmpPlat);

        }
        // Back only shows when a platform step exists; a single-platform run leaves it as it was.
        if (!allDeviceHaveSamePlatform) {
            showMultipleInstallWizardBackButton = true;
        }
        // No installable app hides Next and shows Close.
        if (CollectionUtils.isEmpty(multipleInstallAvailableApps)) {
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = true;
        } else {
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
        }
        showMultipleInstallWizardFinishButton = false;
    }

    public void onFinishMultiInstallApp() {
        // Installs the chosen app on the target ids from the final step, timed now, for the
        // current customer and user, with the admin as creator.
        appInstallWizard.installAppForDevices(multiInstallDeviceIds, this.multipleInstallSelectedApp, false,
                new Date(), sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
                TransitionCreator.admin);
        showMultipleInstallAppDialog = false;
        // Navigates to the task view only when there were targets; with none the dialog just
        // closes.
        if (CollectionUtils.isNotEmpty(multiInstallDeviceIds)) {
            facesContextService.navigateToPage("/content/taskview/taskview.xhtml");
            facesContextService.displayGeneralTasksCreatedMessage();
        }
    }

    /**
     * Resets the app wizard's state; the platform becomes "" rather than null and Next is set
     * shown, ready for the next open.
     */
    public void onCloseMultiAppWizard() {
        this.multipleInstallFeasibleDeviceCount = 0;
        this.multipleInstallSelectedApp = null;
        this.multipleInstallSelectedPlatformForInstallApp = "";
        this.showMultipleInstallWizardBackButton = false;
        this.showMultipleInstallWizardNextButton = true;
        this.showMultipleInstallWizardCloseButton = false;
        this.showMultipleInstallWizardFinishButton = false;
        this.showMultipleInstallAppDialog = false;
        this.allDeviceHaveSamePlatform = false;
    }

    /**
     * Returns true, if installing profiles for devices is allowed
     *
     * @param methodCallByUi Used to add a facesmessage
     * @return true, if installing profiles for devices is allowed
     */
    public boolean checkInstallProfileForDevicesNow(boolean methodCallByUi) {
        // The double negation reads as: the right must be held, and the customer must not be
        // locked for migration unless this is the central UI.
        return !(!SecurityUtilities.hasUserSufficientRights("MULTIACTION_INSTALL_PROFILE", methodCallByUi)
                || (CustomerUtils.isLockedForMigration(this.customer) && !systemProperties.isCentralUI()));
    }

    /**
     * Opens a dialog to trigger the profile installation for the selected devices
     */
    public void onInstallProfileForDevicesNow() {
        LOGGER.debug("onInstallProfileForDevicesNow()");

        if (!checkInstallProfileForDevicesNow(false)) {
            return;
        }

        if (this.selectedDevices.isEmpty()) {
            return;
        }

        // get in this.multipleInstallAvailablePlatformsForInstallProfile all
        // installable platforms
        multiInstallAvailablePlatforms(true);
        // Resets the count and the app fields; profile choices are set later by
        // initMultiInstallProfileSelectItems.
        multipleInstallFeasibleDeviceCount = 0;
        multipleInstallAvailableApps = new ArrayList<>();
        multipleInstallSelectedApp = null;

        // Back and Finish start hidden; Next and Close depend on the platform count, as in the app
        // wizard.
        showMultipleInstallProfileDialog = true;
        showMultipleInstallWizardBackButton = false;
        showMultipleInstallWizardFinishButton = false;
        if (CollectionUtils.isEmpty(multipleInstallAvailablePlatformsForInstallProfile)) {
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = true;
        } else if (multipleInstallAvailablePlatformsForInstallProfile.size() == 1) {
            // if only one platform is selected then no need to show that
            // platform selection dialog
            multipleInstallSelectedPlatformForInstallProfile = (String) multipleInstallAvailablePlatformsForInstallProfile
                    .get(0).getValue();
            // A single platform skips the platform step and loads the profile list at once.
            allDeviceHaveSamePlatform = true;
            stepsMultipleInstallProfileActiveIndex = 1;
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            initMultiInstallProfileSelectItems();
        } else {
            // handling of platform selection in the wizard
            stepsMultipleInstallProfileActiveIndex = 0;
            // Several platforms start on the platform step with index 0.
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
        }
    }

    /**
     * Decides the profile wizard's next step and updates the buttons. Moving forward from the
     * profile step loads the chosen profile and works out its target devices from the profile
     * type. It also records all managed ids for the finish step.
     */
    public String handleMultipleInstallProfileWizardFlow(FlowEvent event) {

        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // Recorded before the transition is handled, so the button checks see the requested step
        // even when another step is returned.
        currentInstallPolicyStep = newStep;

        final String platformStep = "multiWizardPlatformProfile";
        final String packageStep = "multiWizardPackageProfile";
        final String finalStep = "multiWizardFinishProfile";

        if (platformStep.equals(oldStep) && packageStep.equals(newStep)) {

            // Loads the profile or policy choices for the platform chosen on the first step.
            initMultiInstallProfileSelectItems();

            stepsMultipleInstallProfileActiveIndex = 1;

            return packageStep;
        } else if (packageStep.equals(oldStep) && finalStep.equals(newStep)) {

            // prepare some lambda methods
            Predicate<Device> predPlatformAndroid = device -> OsPlatform.android.equals(device.getOs().getPlatform());
            // Management type filters used to narrow the target devices per profile type.
            Predicate<Device> predDeviceManaged = device -> ManagedState.managed.equals(device.getManagedState());
            Predicate<Device> predNotContainerOnly = device -> !ManagementType.DALVAVIO_CONTAINER_ONLY.equals(device.getManagementType());
            Predicate<Device> predNotSmsecOnly = device -> !ManagementType.SMSEC_ONLY.equals(device.getManagementType());

            Function<Device, Long> funcDeviceId = device -> device.getDeviceId();

            // Plain Android loads the chosen profile so its type can narrow the targets, and the
            // finish step can choose tasks or direct assignment.
            if (OsPlatform.android.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

                // AFW profile-owned devices are always left out of plain Android targets.
                Predicate<Device> predNotAfwManaged = device -> !ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType());

                tmpMultiAndroidProf = androidProfileService.
                        getByManagedObjectIdAndCustomerIdInAssignedCustomers(multipleInstallSelectedProfile, false, false);

                // A container configuration targets Android devices that are not profile-owned and
                // not SmSec-only, whether managed or not.
                if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(tmpMultiAndroidProf.getAndroidProfileType())) {

                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predPlatformAndroid.and(predNotAfwManaged).and(predNotSmsecOnly)).
                            map(funcDeviceId).collect(Collectors.toList());

                } else if (AndroidProfileType.SMSEC_CONFIGURATION.equals(tmpMultiAndroidProf.getAndroidProfileType())) {
                    // An SmSec configuration targets every Android device that is not
                    // profile-owned, managed or not.
                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predPlatformAndroid.and(predNotAfwManaged)).
                            map(funcDeviceId).collect(Collectors.toList());
                } else {
                    // Any other Android type targets only managed Android devices that are neither
                    // profile-owned, container-only nor SmSec-only.
                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predDeviceManaged.and(predPlatformAndroid).and(predNotAfwManaged).and(predNotContainerOnly).and(predNotSmsecOnly)).
                            map(funcDeviceId).collect(Collectors.toList());
                }

            } else if ("androidafw".equals(multipleInstallSelectedPlatformForInstallProfile)) {

                // Profile-owner profiles target only AFW profile-owned Android devices; the
                // profile is still loaded for the finish step.
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_PROFILE_OWNED.equals(device.getManagementType());

                tmpMultiAndroidProf = androidProfileService.
                        getByManagedObjectIdAndCustomerIdInAssignedCustomers(multipleInstallSelectedProfile, false, false);

                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformAndroid.and(predAfwManaged)).
                        map(funcDeviceId).collect(Collectors.toList());

            } else if ("androidafwdo".equals(multipleInstallSelectedPlatformForInstallProfile)) {

                // Device-owner profiles target only AFW device-owned Android devices.
                Predicate<Device> predAfwManaged = device -> ManagementType.AFW_DEVICE_OWNED.equals(device.getManagementType());

                tmpMultiAndroidProf = androidProfileService.
                        getByManagedObjectIdAndCustomerIdInAssignedCustomers(multipleInstallSelectedProfile, false, false);

                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformAndroid.and(predAfwManaged)).
                        map(funcDeviceId).collect(Collectors.toList());


            } else if (OsPlatform.ios.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

                Predicate<Device> predPlatformIos = device -> OsPlatform.ios.equals(device.getOs().getPlatform());

                // iOS loads its profile the same way so the profile type can narrow the targets.
                tmpMultIosProf = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                        multipleInstallSelectedProfile, false, false);

                // An iOS container configuration targets iOS devices that are not SmSec-only.
                if (IosProfileType.dalvavioContainerConfiguration.equals(tmpMultIosProf.getIosProfileType())) {

                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predPlatformIos.and(predNotSmsecOnly)).
                            map(funcDeviceId).collect(Collectors.toList());

                } else if (IosProfileType.smsec.equals(tmpMultIosProf.getIosProfileType())) {
                    // An SmSec profile targets every iOS device.
                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predPlatformIos).
                            map(funcDeviceId).collect(Collectors.toList());
                } else {
                    // Other iOS types need managed devices that are neither container-only nor
                    // SmSec-only.
                    multiInstallDeviceIds = selectedDevices.stream().
                            filter(predDeviceManaged.and(predPlatformIos).and(predNotContainerOnly).and(predNotSmsecOnly)).
                            map(funcDeviceId).collect(Collectors.toList());
                }

            } else if (OsPlatform.windowsdesktop.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

                // Windows desktop, Windows phone, macOS and Chrome target every device of that
                // platform, without a managed filter.
                Predicate<Device> predPlatformWD = device -> OsPlatform.windowsdesktop.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformWD).
                        map(funcDeviceId).
                        collect(Collectors.toList());

            } else if (OsPlatform.windowsphone.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {
                Predicate<Device> predPlatformWP = device -> OsPlatform.windowsphone.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformWP).
                        map(funcDeviceId).
                        collect(Collectors.toList());

            } else if (OsPlatform.macos.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {
                Predicate<Device> predPlatformMacOs = device -> OsPlatform.macos.equals(device.getOs().getPlatform());
                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformMacOs).
                        map(funcDeviceId).
                        collect(Collectors.toList());

            } else if (OsPlatform.chrome.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

                Predicate<Device> predPlatformChrome = device -> OsPlatform.chrome.equals(device.getOs().getPlatform());

                multiInstallDeviceIds = selectedDevices.stream().filter(predPlatformChrome).
                        map(funcDeviceId).
                        collect(Collectors.toList());

            } else {
                // Any other value gives no targets.
                multiInstallDeviceIds = Collections.emptyList();
            }

            // Built from the whole selection, not only the targets, so the finish step must
            // intersect it with the target ids.
            multiInstallManagedDeviceIds = selectedDevices.stream().filter(predDeviceManaged).
                    map(funcDeviceId).
                    collect(Collectors.toSet());

            // Count shown on the final step.
            multipleInstallFeasibleDeviceCount = multiInstallDeviceIds.size();

            // On the final step only Back and Finish show.
            showMultipleInstallWizardBackButton = true;
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = false;
            showMultipleInstallWizardFinishButton = true;

            stepsMultipleInstallProfileActiveIndex = 2;

            return finalStep;
        } else if (finalStep.equals(oldStep) && packageStep.equals(newStep)) {

            // Back on the profile step shows only when a platform step exists.
            if (!allDeviceHaveSamePlatform) {
                showMultipleInstallWizardBackButton = true;
            } else {
                showMultipleInstallWizardBackButton = false;
            }

            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            showMultipleInstallWizardFinishButton = false;

            stepsMultipleInstallProfileActiveIndex = 1;

            return packageStep;
        } else if (packageStep.equals(oldStep) && platformStep.equals(newStep)) {

            // On the platform step Back hides and Next shows.
            showMultipleInstallWizardBackButton = false;
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
            showMultipleInstallWizardFinishButton = false;

            stepsMultipleInstallProfileActiveIndex = 0;

            return platformStep;
        } else {
            // Other moves into the platform step only reset the index.
            if (platformStep.equals(newStep)) {
                stepsMultipleInstallProfileActiveIndex = 0;
            }

            return newStep;
        }
    }

    /**
     * Loads the profile or policy choices for the chosen platform and decides Next or Close. macOS
     * fills two policy lists and a type switch instead of the shared profile list.
     */
    private void initMultiInstallProfileSelectItems() {

        if (OsPlatform.android.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            // Plain Android lists profiles without the AFW types, which the two AFW values list
            // separately.
            multipleInstallAvailableProfiles = Utilities.getListOfAndroidProfilesWithoutAfw(androidProfileService);

        } else if ("androidafw".equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfAndroidAfwPolicies(androidProfileService);

        } else if ("androidafwdo".equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfAndroidAfwDeviceOwnerPolicies(androidProfileService);

        } else if (OsPlatform.ios.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfIosProfiles(iosProfileService);

        } else if (OsPlatform.windowsdesktop.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfWindowsDesktopProfiles(windowsDesktopProfileService);

        } else if (OsPlatform.windowsphone.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            multipleInstallAvailableProfiles = Utilities.getListOfWindowsPhoneProfiles(windowsPhoneProfileService);

        } else if (OsPlatform.macos.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            // macOS offers device and user policy types, kept as text values matching
            // policySelectionType.
            selectablePolicyTypes = new ArrayList<>();
            selectablePolicyTypes.add(new SelectItem(String.valueOf(MacOsPolicyType.device), Utilities.getLocalizedMessage("config_general_createDevicePolicy")));
            selectablePolicyTypes.add(new SelectItem(String.valueOf(MacOsPolicyType.user), Utilities.getLocalizedMessage("config_general_createUserPolicy")));

            // Device and user policy lists load separately, so the page can switch between them
            // without another query.
            multipleInstallAvailableMacOsDevicePolicies = Utilities.getListOfMacOsPolicies(macOsPolicyService, Arrays.asList(MacOsPolicyType.device));
            multipleInstallAvailableMacOsUserPolicies = Utilities.getListOfMacOsPolicies(macOsPolicyService, Arrays.asList(MacOsPolicyType.user));

            // Device policies are the preferred starting type; with none, the user type is chosen.
            if (CollectionUtils.isNotEmpty(multipleInstallAvailableMacOsDevicePolicies)) {
                policySelectionType = String.valueOf(MacOsPolicyType.device);
            } else {
                policySelectionType = String.valueOf(MacOsPolicyType.user);
            }

        } else if (OsPlatform.chrome.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            // Chrome lists only policies of the Chrome security type.
            multipleInstallAvailableProfiles = Utilities.getListOfChromePolicies(chromePolicyService, Arrays.asList(ChromePolicyType.CHROME_SECURITY));

        }

        if (!allDeviceHaveSamePlatform) {
            showMultipleInstallWizardBackButton = true;
        }

        // Close shows only when the profile list and both macOS lists are all empty.
        if (CollectionUtils.isEmpty(multipleInstallAvailableProfiles) && CollectionUtils.isEmpty(multipleInstallAvailableMacOsDevicePolicies) && CollectionUtils.isEmpty(multipleInstallAvailableMacOsUserPolicies)) {
            showMultipleInstallWizardNextButton = false;
            showMultipleInstallWizardCloseButton = true;
        } else {
            // if we have profiles, select the first one
            if (CollectionUtils.isNotEmpty(multipleInstallAvailableProfiles)) {
                // The first profile is preselected when the shared list has entries; macOS choices
                // use their own fields.
                multipleInstallSelectedProfile = (Long)multipleInstallAvailableProfiles.get(0).getValue();
            }

            // With any choice available Next shows and Close hides.
            showMultipleInstallWizardNextButton = true;
            showMultipleInstallWizardCloseButton = false;
        }

        showMultipleInstallWizardFinishButton = false;
    }

    /**
     * Resets the variables that have been used to save the multi install profile wizard state.
     */
    public void onCloseMultiProfileWizard() {

        multipleInstallFeasibleDeviceCount = 0;
        multipleInstallSelectedProfile = null;
        // The platform becomes "" rather than null, so the button checks' equals tests fail safely
        // after closing.
        multipleInstallSelectedPlatformForInstallProfile = "";

        showMultipleInstallWizardBackButton = false;
        showMultipleInstallWizardNextButton = true;
        showMultipleInstallWizardCloseButton = false;
        showMultipleInstallWizardFinishButton = false;

        showMultipleInstallProfileDialog = false;
        tmpMultiAndroidProf = null;
        tmpMultIosProf = null;

        allDeviceHaveSamePlatform = false;
    }

    /**
     * Applies the chosen profile to the target ids according to platform and profile type. Types
     * that need device tasks go to the task view and return early, while directly assigned ones
     * close the wizard and go back to the page chosen by determinePageAfterActionPerformed.
     */
    public void onFinishMultiInstallProfile() {

        if (OsPlatform.windowsphone.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            // Windows profiles are assigned directly; then only the managed targets are synced.
            deviceService.assignWinPhoneProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, false);

            // Keeps target ids that are also in the managed set, so unmanaged targets are assigned
            // but not synced.
            deviceService.syncDevicesNow(multiInstallDeviceIds.stream().
                    filter(l -> multiInstallManagedDeviceIds.contains(l)).collect(Collectors.toList()));

            facesContextService.displayGeneralModificationsSavedMessage();

        } else if (OsPlatform.windowsdesktop.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            deviceService.assignWinDesktopProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, false);

            deviceService.syncDevicesNow(multiInstallDeviceIds.stream().
                    filter(l -> multiInstallManagedDeviceIds.contains(l)).collect(Collectors.toList()));

            facesContextService.displayGeneralModificationsSavedMessage();

        } else if (OsPlatform.android.toString().equals(multipleInstallSelectedPlatformForInstallProfile) ||
                "androidafw".equals(multipleInstallSelectedPlatformForInstallProfile) ||
                "androidafwdo".equals(multipleInstallSelectedPlatformForInstallProfile)) {

            // Android device and container configurations are installed as tasks, timed now.
            if (AndroidProfileType.DEVICE_CONFIGURATION.equals(tmpMultiAndroidProf.getAndroidProfileType()) ||
                    AndroidProfileType.CONTAINER_CONFIGURATION.equals(tmpMultiAndroidProf.getAndroidProfileType())) {
                
                installProfileWizard.installProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, new Date());
                
                facesContextService.displayGeneralTasksCreatedMessage();
                facesContextService.navigateToPage("/content/taskview/taskview.xhtml");

                // Returns before onCloseMultiProfileWizard, so the wizard's state stays until it
                // is next opened or closed.
                return;
            
            } else {
                
                // Other Android types are assigned directly with their profile type.
                installProfileWizard.assignAndroidProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile,
                        tmpMultiAndroidProf.getAndroidProfileType(), true);

                facesContextService.displayGeneralModificationsSavedMessage();
            }

        } else if (OsPlatform.macos.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            // macOS assigns the chosen id as a policy, without a sync.
            deviceService.assignMacOsPolicyForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, false);

            facesContextService.displayGeneralModificationsSavedMessage();

        } else if (OsPlatform.chrome.toString().equals(multipleInstallSelectedPlatformForInstallProfile)) {

            // Chrome assignment passes true as the third argument, unlike the Windows and macOS
            // calls.
            deviceService.assignChromePolicyForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, true);

            facesContextService.displayGeneralModificationsSavedMessage();

        } else {

            // ios process
            // configuration and provisioning profiles are installed via tasks, the others are assigned directly
            if (IosProfileType.configuration.equals(tmpMultIosProf.getIosProfileType()) ||
                    IosProfileType.importedConfiguration.equals(tmpMultIosProf.getIosProfileType()) ||
                    IosProfileType.provisioning.equals(tmpMultIosProf.getIosProfileType())) {
                // iOS configuration, imported configuration and provisioning profiles go out as
                // tasks; this branch needs tmpMultIosProf, which the flow loads only for iOS.
                installProfileWizard.installProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, new Date());

                facesContextService.displayGeneralTasksCreatedMessage();
                facesContextService.navigateToPage("/content/taskview/taskview.xhtml");

                return;
            } else {
                // Other iOS types are assigned directly with their type.
                installProfileWizard.assignIosProfileForDevices(multiInstallDeviceIds, multipleInstallSelectedProfile, tmpMultIosProf
                        .getIosProfileType(), true);

                facesContextService.displayGeneralModificationsSavedMessage();
            }
        }

        // Read before the wizard is closed, while the selection is still intact.
        User user = getUserFromMultiDeviceAction();

        // Resets the wizard fields, including the loaded profiles, so the next open starts clean.
        onCloseMultiProfileWizard();

        // Navigates with false as the second argument to the page chosen for the user.
        facesContextService.navigateToPage(determinePageAfterActionPerformed(user), false);
    }

    /**
     * A column filter change replaces the selection with a new empty list and marks filtering as
     * not active, so hidden rows are not acted on.
     */
    public void onDataTableFilter(AjaxBehaviorEvent event) {
        selectedDevices = new ArrayList<>();
        currentlyFiltering = false;
    }

    /**
     * Compares the global filter text with the value seen last: if it changed, the selection is
     * emptied and filtering marked active. A null last value never clears, and the current text is
     * stored every time.
     */
    public void onHandleDataTableFilter() {
        if (currentGlobalFilterValue != null && !currentGlobalFilterValue.equals(filterSettingsBean.getGlobalFilterSettings().
                getGlobalFilterDeviceList())) {
            selectedDevices = new ArrayList<>();
            currentlyFiltering = true;
        }

        currentGlobalFilterValue = filterSettingsBean.getGlobalFilterSettings().getGlobalFilterDeviceList();
    }

    /**
     * The five state checks compare by identity, which is enough for enum constants, and return
     * false for a null state.
     */
    public boolean checkDeviceManaged(Device device) {
        return (ManagedState.managed == device.getManagedState());
    }

    public boolean checkDeviceCheckedOut(Device device) {
        return (ManagedState.checkedOut == device.getManagedState());
    }

    public boolean checkDeviceEnrolling(Device device) {
        return (ManagedState.enrolling == device.getManagedState());
    }

    public boolean checkDeviceDecommissioned(Device device) {
        return (ManagedState.decommissioned == device.getManagedState());
    }

    public boolean checkDeviceWiped(Device device) {
        return (ManagedState.wiped == device.getManagedState());
    }

    public boolean checkDeviceCompliant(Device device) {
        // Returns the device's compliant value as a primitive boolean.
        return device.getCompliant();
    }

    /**
     * EAS counts as allowed when set by admin or by compliance; denied and not-supported states
     * return false.
     */
    public boolean checkDeviceEas(Device device) {
        return (EASState.ALLOWED_BY_ADMIN.equals(device.getEasState()) ||
                EASState.ALLOWED_BY_COMPLIANCE.equals(device.getEasState()));
    }

    /**
     * Counts the on-premise allowed states and the cloud green states as access granted; yellow,
     * red and denied states return false.
     */
    public boolean checkDeviceNac(Device device) {
        return NACState.ALLOWED_BY_ADMIN.equals(device.getNacState())
                || NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState())
                || NACState.GREEN_BY_ADMIN.equals(device.getNacState())
                || NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceNacSupported(Device device) {
        return !NACState.NOT_SUPPORTED.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthGreenByAdmin(Device device) {
        return NACState.GREEN_BY_ADMIN.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthGreenByCompliance(Device device) {
        return NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState());
    }

    /**
     * Green, yellow and red each combine their admin-set and compliance-set variants.
     */
    public boolean checkDeviceReportHealthGreen(Device device) {
        return checkDeviceReportHealthGreenByAdmin(device) || checkDeviceReportHealthGreenByCompliance(device);
    }

    public boolean checkDeviceReportHealthYellowByAdmin(Device device) {
        return NACState.YELLOW_BY_ADMIN.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthYellowByCompliance(Device device) {
        return NACState.YELLOW_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthYellow(Device device) {
        return checkDeviceReportHealthYellowByAdmin(device) || checkDeviceReportHealthYellowByCompliance(device);
    }

    public boolean checkDeviceReportHealthRedByAdmin(Device device) {
        return NACState.RED_BY_ADMIN.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthRedByCompliance(Device device) {
        return NACState.RED_BY_COMPLIANCE.equals(device.getNacState());
    }

    public boolean checkDeviceReportHealthRed(Device device) {
        return checkDeviceReportHealthRedByAdmin(device) || checkDeviceReportHealthRedByCompliance(device);
    }

    public boolean checkDeviceContainer(Device device) {
        return ContainerState.ALLOWED_BY_ADMIN.equals(device.getContainerState())
                || ContainerState.ALLOWED_BY_COMPLIANCE.equals(device.getContainerState());
    }

    public boolean checkDeviceContainerSupported(Device device) {
        return !ContainerState.NOT_SUPPORTED.equals(device.getContainerState());
    }

    public boolean checkDeviceEasSupported(Device device) {
        return !EASState.NOT_SUPPORTED.equals(device.getEasState());
    }

    /**
     * Needs the DEP browse right, the flag set by refreshAppleDep, and SMC availability.
     */
    public boolean checkListAppleDepDevices(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("APPLE_DEP_DEVICE_BROWSE", methodCallByUi)
                && appleDepAvailable && userBean.isSmcAvailable();
    }

    public String onListAppleDepDevices() {
        LOGGER.debug("onListAppleDepDevices()");

        // if the user has not sufficient rights, do nothing
        if (!checkListAppleDepDevices(false)) {
            // Without the right or a readable DEP token the page stays as it is.
            return "";
        }

        RequestUrlBuilder rub = new RequestUrlBuilder("/content/devices/listAppleDepDevices.xhtml");
        rub.addParameter("faces-redirect", "true");

        // Redirects to the DEP device list with the redirect parameter added.
        return rub.buildUrl();
    }

    /*
     * returns if the device is one of the following platforms
     * windows phone
     * windows desktop
     */
    public boolean isWindowsDevice(Device device) {
        // Only Windows phone and Windows desktop count; every other platform returns false.
        if (OsPlatform.windowsphone.equals(device.getOs().getPlatform())) {
            return true;
        }
        if (OsPlatform.windowsdesktop.equals(device.getOs().getPlatform())) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the user is still present in the cloud or external
     * (external/azure) user source. Returns false if the user no longer exists
     * there, true otherwise.
     *
     * @param userId
     * @return user valid on user mode or not
     */
    protected boolean checkIfUserStillExists(Long userId) {
        // Starts as true, so the user counts as existing unless a lookup positively fails. In
        // on-premise mode with any LDAP mode other than "external" or "azure", nothing is looked
        // up and the result is always true.
        boolean userStillExists = true;
        if (runningInCloudMode) {
            if (cloudUserService.get(userId) == null) {
                userStillExists = false;
            }
        } else if ("external".equals(ldapMode) || "azure".equals(ldapMode)) {
            if (this.externalUserService.find(userId) == null) {
                userStillExists = false;
            }
        }

        return userStillExists;
    }

    /**
     * For filtering by last seen a customized filter is used.
     *
     * @param value
     * @param filter
     * @param locale
     */
    public boolean onFilterByLastSeen(Object value, Object filter, Locale locale) {
        // Row filter called by the table for the last-seen column; the comparison is done in
        // Utilities.
        LOGGER.debug("onFilterByLastSeen()");
        return Utilities.onFilterDeviceByLastSeen(value, filter, locale);
    }

    /**
     * For displaying an icon in the last seen date column in the device table
     * that tells how many days ago this device was seen the last time.
     *
     * @param lastSeenDate
     */
    public String lastSeenStateFilter(Date lastSeenDate) {
        // Gives the icon state for a last-seen date from Utilities.
        return Utilities.lastSeenStateFilter(lastSeenDate);
    }

    /**
     * Cancel handlers only lower their dialog flag; selections and chosen modes stay until the
     * next open rebuilds them.
     */
    public void onCancelMultipleEnrollDialog() {
        this.showMultipleEnrollDialog = false;
    }

    public void onCancelMultipleActivateSmcAppDialog() {
        this.showMultipleSmcAppActivationDialog = false;
    }

    public void onCancelMultipleReconfigureSmcAppDialog() {
        this.showMultipleReconfigureSmcAppDialog = false;
    }

    public void onCancelMultipleLockDialog() {
        // Lock cancel also empties the three text inputs, so the next lock starts blank.
        this.lockScreenMessage = "";
        this.lockScreenPhonenumber = "";
        this.macOsLockCode = "";
        this.showMultipleLockDialog = false;
    }

    public void onCancelMultipleDeviceDeleteDialog() {
        // Both flags drop, so neither the dialog nor the bulk-delete marker carries over.
        this.showMultipleDeleteDialog = false;
        this.multipleDelete = false;
    }

    public void onCancelMultipleChangeGroupDialog() {
        this.showMultipleGroupChangeDialog = false;
    }

    public void onCancelMultipleChangeNacStateDialog() {
        this.showMultipleNacStateDialog = false;
    }

    public void onCancelMultipleChangeEasStateDialog() {
        this.showMultipleEasStateDialog = false;
    }

    public void onCancelMultipleChangeContainerStateDialog() {
        this.showMultipleContainerStateDialog = false;
    }

    public void onCancelMultipleChangeClientLogLevelDialog() {
        this.showMultipleClientLogLevelDialog = false;
    }

    public void onCancelMultipleTextMessageDialog() {
        this.showMultipleTextMessageDialog = false;
    }

    /**
     * A null selection returns false; otherwise true as soon as one macOS device is found.
     */
    public boolean isSelectedDevicesContainsMacOs() {
        if(selectedDevices == null){
            return false;
        }
        for (Device dev : this.selectedDevices) {
            if (OsPlatform.macos.equals(dev.getOs().getPlatform())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no selected device has another platform, so an empty selection also returns true.
     */
    public boolean isSelectedDevicesContainsMacOsOnly() {
        if(selectedDevices == null){
            return false;
        }
        for (Device dev : this.selectedDevices) {
            if (!OsPlatform.macos.equals(dev.getOs().getPlatform())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null selection returns false; otherwise true on the first iOS device.
     */
    public boolean isSelectedDevicesContainsIos() {
        if(selectedDevices == null){
            return false;
        }
        for (Device dev : this.selectedDevices) {
            if (OsPlatform.ios.equals(dev.getOs().getPlatform())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On the macOS profile step, Next depends on whether the chosen policy type has policies;
     * elsewhere it follows the stored flag. For example, device type chosen with no device
     * policies but some user policies hides Next.
     */
    public boolean isAssignPolicyNextButtonRendered() {
        String packageStep = "multiWizardPackageProfile";
        if (this.multipleInstallSelectedPlatformForInstallProfile != null
                && this.multipleInstallSelectedPlatformForInstallProfile.equals(String.valueOf(OsPlatform.macos))
                && packageStep.equals(this.currentInstallPolicyStep)) {
            return areMacOsPoliciesNotEmpty();
        }

        return this.showMultipleInstallWizardNextButton;
    }

    /**
     * True when the list for the chosen type has entries; with neither type chosen it is false.
     */
    protected boolean areMacOsPoliciesNotEmpty() {
        return (CollectionUtils.isNotEmpty(this.multipleInstallAvailableMacOsDevicePolicies)
                && String.valueOf(MacOsPolicyType.device).equals(this.policySelectionType))
                || (CollectionUtils.isNotEmpty(this.multipleInstallAvailableMacOsUserPolicies)
                && String.valueOf(MacOsPolicyType.user).equals(this.policySelectionType));
    }

    /**
     * Mirror of the Next check: on the macOS profile step Close shows when the chosen type's list
     * is empty.
     */
    public boolean isAssignPolicyCloseButtonRendered() {
        String packageStep = "multiWizardPackageProfile";
        if (this.multipleInstallSelectedPlatformForInstallProfile != null
                && this.multipleInstallSelectedPlatformForInstallProfile.equals(String.valueOf(OsPlatform.macos))
                && packageStep.equals(this.currentInstallPolicyStep)) {
            return areMacOsPoliciesEmpty();
        }

        return this.showMultipleInstallWizardCloseButton;
    }

    /**
     * True when the chosen type's list is empty; with neither type chosen it is also false.
     */
    protected boolean areMacOsPoliciesEmpty() {
        return (CollectionUtils.isEmpty(this.multipleInstallAvailableMacOsDevicePolicies)
                && String.valueOf(MacOsPolicyType.device).equals(this.policySelectionType))
                || (CollectionUtils.isEmpty(this.multipleInstallAvailableMacOsUserPolicies)
                && String.valueOf(MacOsPolicyType.user).equals(this.policySelectionType));
    }

    /**
     * States are tested in a fixed order: wiped, checked out, decommissioned, enrolling; any other
     * state, managed included, gives the not-managed text.
     */
    public String getTooltipMessageForSpecificNotManagedState(Device device) {
        String message = "";
        if (checkDeviceWiped(device)) {
            message = this.facesContextService.getLocalizedMessage("general_wiped");
        } else if (checkDeviceCheckedOut(device)) {
            message = this.facesContextService.getLocalizedMessage("general_checked_out");
        } else if (checkDeviceDecommissioned(device)) {
            message = this.facesContextService.getLocalizedMessage("general_decommissioned");
        } else if (checkDeviceEnrolling(device)) {
            message = this.facesContextService.getLocalizedMessage("general_enrolling");
        } else {
            message = this.facesContextService.getLocalizedMessage("general_not_managed");
        }
        return message;
    }

    /**
     * For displaying an icon in the non-compliance column which indicates the
     * severity of the device non-compliance.
     *
     * @param device
     * @param isLink True if the message will be rendered as a link in page.
     * @param isTooltip True if the message will be rendered as an icon tooltip
     * and a link is added to the tooltip. False if the message will only be
     * added to a tooltip.
     */
    public String getTooltipMessageForComplianceViolationSeverity(Device device, boolean isLink, boolean isTooltip) {
        // Low, medium or high severity picks its text; any other severity leaves "". With isLink
        // and isTooltip both true the result is that text, "<br/>", then the link text.
        String message = "";
        if (checkDeviceNotCompliantLow(device)) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantLow");
        } else if (checkDeviceNotCompliantMedium(device)) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantMedium");
        } else if (checkDeviceNotCompliantHigh(device)) {
            message = this.facesContextService.getLocalizedMessage("inv_devices_complianceViolationSeverityNotCompliantHigh");
        }

        if (isLink) {
            if (isTooltip) { // link in tooltip
                message += "<br/>";
            }
            message += this.facesContextService.getLocalizedMessage("general_link_to_device");
        }
        return message;
    }

    /**
     * For displaying an icon in the devices device health section which
     * indicates the health state of a device as triggered by compliance
     * violation or manually by administrator.
     *
     * @param device
     * @param isLink True if the message will be rendered as a link in page.
     * @param isTooltip True if the message will be rendered as an icon tooltip
     * and a link is added to the tooltip. False if the message will only be
     * added to a tooltip.
     */
    public String getTooltipMessageForHealthStatus(Device device, boolean isLink, boolean isTooltip) {
        // Tests the six health states in order; an unknown state leaves "". With isLink the text
        // gets ". " first, then "<br/>" if isTooltip, then the link text.
        String message = "";
        if (checkDeviceReportHealthGreenByAdmin(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_green_byAdmin");
        } else if (checkDeviceReportHealthGreenByCompliance(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_green_byCompliance");
        } else if (checkDeviceReportHealthYellowByAdmin(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_yellow_byAdmin");
        } else if (checkDeviceReportHealthYellowByCompliance(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_yellow_byCompliance");
        } else if (checkDeviceReportHealthRedByAdmin(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_red_byAdmin");
        } else if (checkDeviceReportHealthRedByCompliance(device)) {
            message = this.facesContextService.getLocalizedMessage("compliance_settings_action_reportHealth_red_byCompliance");
        }

        if (isLink) {
            message += ". ";
            if (isTooltip) { // link in tooltip
                message += "<br/>";
            }
            message += this.facesContextService.getLocalizedMessage("general_link_to_device");
        }

        return message;
    }

    /**
     * Both wizards share one index field, so this getter and the app getter report the same step.
     */
    public int getStepsMultipleInstallProfileActiveIndex() {
        return this.stepsMultipleInstallProfileActiveIndex;
    }

    /**
     * Three headers matching indices 0, 1 and 2 set by the profile flow.
     */
    public List<String> getWizardMultipleInstallProfileSteps() {
        return Arrays.asList(new String[]{Utilities.getLocalizedMessage("inv_devices_multiInstall_step_0_header"),
            Utilities.getLocalizedMessage("inv_devices_multiInstall_step_1_header"),  Utilities.getLocalizedMessage("inv_devices_multiInstall_step_2_header")});
    }

    public int getStepsMultipleInstallAppActiveIndex() {
        return this.stepsMultipleInstallProfileActiveIndex;
    }

    /**
     * Three headers, for platform, app and confirm, matching indices 0 to 2 of the app flow.
     */
    public List<String> getWizardMultipleInstallAppSteps() {
        return Arrays.asList(new String[]{Utilities.getLocalizedMessage("inv_devices_multiInstall_step_platformSelect"),
            Utilities.getLocalizedMessage("inv_devices_multiInstall_step_appSelect"), Utilities.getLocalizedMessage("inv_devices_multiInstall_step_confirmSelect")});
    }

    /**
     *
     * Generate Bundle of error messages
     *
     * @param sr
     * @param userDetail
     * @param field1
     * @param field2
     * @return error messages (only field2 if userDetail is set, otherwise field1 and field2)
     */
    public String generateSearchFieldExceptionMessage(boolean sr, boolean userDetail, String field1, String field2) {
        // On user details only field2 goes into the message; elsewhere both fields do.
        if (userDetail) {
            return Utilities.generateSearchFieldExceptionMessage(sr, field2);
        }
        return Utilities.generateSearchFieldExceptionMessage(sr, field1, field2);
    }

    public Device getTmpDevice() {
        return tmpDevice;
    }

    public boolean isShowMultipleDeleteDialog() {
        return showMultipleDeleteDialog;
    }

    public boolean isShowMultipleChangeGroupDialog() {
        return showMultipleGroupChangeDialog;
    }

    public void setShowMultipleDeleteDialog(boolean showMultipleDeleteDialog) {
        this.showMultipleDeleteDialog = showMultipleDeleteDialog;
    }

    public boolean isShowMultipleLockDialog() {
        return showMultipleLockDialog;
    }

    public void setShowMultipleLockDialog(boolean showMultipleLockDialog) {
        this.showMultipleLockDialog = showMultipleLockDialog;
    }

    public List<Device> getSelectedDevices() {
        return selectedDevices;
    }

    /**
     * Bulk actions call isEmpty, stream and clear on the list set here, so it must be non-null and
     * mutable.
     */
    public void setSelectedDevices(List<Device> selectedDevices) {
        this.selectedDevices = selectedDevices;
    }

    public boolean isMultipleDelete() {
        return multipleDelete;
    }

    public void setMultipleDelete(boolean multipleDelete) {
        this.multipleDelete = multipleDelete;
    }

    /**
     * Returns the same text as PARAM_DEVICE_PLATFORM.
     */
    public String getParamDevicePlatform() {
        return "smc_param_newDevicePlatform";
    }

    public boolean isShowMultipleEnrollDialog() {
        return showMultipleEnrollDialog;
    }

    public void setShowMultipleEnrollDialog(boolean showMultipleEnrollDialog) {
        this.showMultipleEnrollDialog = showMultipleEnrollDialog;
    }

    public DeviceListLoader getDevices() {
        return devices;
    }

    public boolean isShowMultipleGroupChangeDialog() {
        return showMultipleGroupChangeDialog;
    }

    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public Long getTmpDeviceGroup() {
        return tmpDeviceGroup;
    }

    public boolean isShowMultipleNacStateDialog() {
        return showMultipleNacStateDialog;
    }

    public boolean isShowMultipleEasStateDialog() {
        return showMultipleEasStateDialog;
    }

    public boolean isShowMultipleContainerStateDialog() {
        return showMultipleContainerStateDialog;
    }

    public List<SelectItem> getSelectableNacModes() {
        return selectableNacModes;
    }

    public NACState getSelectedNacMode() {
        return selectedNacMode;
    }

    public List<SelectItem> getSelectableEasModes() {
        return selectableEasModes;
    }

    public EASState getSelectedEasMode() {
        return selectedEasMode;
    }

    public List<SelectItem> getSelectableContainerModes() {
        return selectableContainerModes;
    }

    public ContainerState getSelectedContainerMode() {
        return selectedContainerMode;
    }

    public void setSelectedContainerMode(ContainerState selectedContainerMode) {
        this.selectedContainerMode = selectedContainerMode;
    }

    public boolean isShowMultipleTextMessageDialog() {
        return showMultipleTextMessageDialog;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String text) {
        this.textMessage = text;
    }

    public String getLockScreenPhonenumber() {
        return lockScreenPhonenumber;
    }

    public void setLockScreenPhonenumber(String lockScreenPhonenumber) {
        this.lockScreenPhonenumber = lockScreenPhonenumber;
    }

    public String getLockScreenMessage() {
        return lockScreenMessage;
    }

    public void setLockScreenMessage(String lockScreenMessage) {
        this.lockScreenMessage = lockScreenMessage;
    }

    @Override
    public SelectItem[] getFilterManagedSelectables() {
        return this.filterManagedSelectables;
    }

    @Override
    public void setFilterManagedSelectables(SelectItem[] filterManagedSelectables) {
        this.filterManagedSelectables = filterManagedSelectables;
    }

    @Override
    public SelectItem[] getFilterOwnerSelectables() {
        return this.filterOwnerSelectables;
    }

    @Override
    public void setFilterOwnerSelectables(SelectItem[] filterOwnerSelectables) {
        this.filterOwnerSelectables = filterOwnerSelectables;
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
    public DeviceOwner getFilterDeviceOwner() {
        return this.filterDeviceOwner;
    }

    @Override
    public void setFilterDeviceOwner(DeviceOwner filterDeviceOwner) {
        this.filterDeviceOwner = filterDeviceOwner;
    }

    @Override
    public String getFilterPackageName() {
        return this.filterPackageName;
    }

    @Override
    public void setFilterPackageName(String filterPackageName) {
        this.filterPackageName = filterPackageName;
    }

    @Override
    public String getFilterPackageIdentifier() {
        return this.filterPackageIdentifier;
    }

    @Override
    public void setFilterPackageIdentifier(String filterPackageIdentifier) {
        this.filterPackageIdentifier = filterPackageIdentifier;
    }

    @Override
    public String getFilterPackageVersion() {
        return this.filterPackageVersion;
    }

    @Override
    public void setFilterPackageVersion(String filterPackageVersion) {
        this.filterPackageVersion = filterPackageVersion;
    }

    @Override
    public String getFilterProfileName() {
        return this.filterProfileName;
    }

    @Override
    public void setFilterProfileName(String filterProfileName) {
        this.filterProfileName = filterProfileName;
    }

    @Override
    public String getFilterProfileVersion() {
        return this.filterProfileVersion;
    }

    @Override
    public void setFilterProfileVersion(String filterProfileVersion) {
        this.filterProfileVersion = filterProfileVersion;
    }

    @Override
    public String getFilterDevPropValue() {
        return this.filterDevPropValue;
    }

    @Override
    public void setFilterDevPropValue(String filterDevPropValue) {
        this.filterDevPropValue = filterDevPropValue;
    }

    @Override
    public String getFilterDevPropKey() {
        return this.filterDevPropKey;
    }

    @Override
    public void setFilterDevPropKey(String filterDevPropKey) {
        this.filterDevPropKey = filterDevPropKey;
    }

    @Override
    public boolean getFilterPackageInstalled() {
        return this.filterPackageInstalled;
    }

    @Override
    public void setFilterPackageInstalled(boolean filterPackageInstalled) {
        this.filterPackageInstalled = filterPackageInstalled;
    }

   @Override
   public boolean getFilterProfileInstalled() {
      return filterProfileInstalled;
   }

   @Override
   public void setFilterProfileInstalled(final boolean filterProfileInstalled) {
      this.filterProfileInstalled = filterProfileInstalled;
   }

   @Override
   public String getFilterComplianceState() {
      return filterComplianceState;
   }

   @Override
   public void setFilterComplianceState(final String filterComplianceState) {
      this.filterComplianceState = filterComplianceState;
   }

   @Override
   public SelectItem[] getFilterCompliantSelectables() {
      return filterCompliantSelectables;
   }

   @Override
   public void setFilterCompliantSelectables(final SelectItem[] filterCompliantSelectables) {
      this.filterCompliantSelectables = filterCompliantSelectables;
   }

   @Override
   public List<Long> getFilterSelectedOsIdsAndroid() {
      return filterSelectedOsIdsAndroid;
   }

   @Override
   public void setFilterSelectedOsIdsAndroid(final List<Long> filterSelectedOsIdsAndroid) {
      this.filterSelectedOsIdsAndroid = filterSelectedOsIdsAndroid;
   }

   @Override
   public List<SelectItem> getFilterSelectableOssAndroid() {
      return filterSelectableOssAndroid;
   }

   @Override
   public void setFilterSelectableOssAndroid(final List<SelectItem> filterSelectableOssAndroid) {
      this.filterSelectableOssAndroid = filterSelectableOssAndroid;
   }

   @Override
   public List<Long> getFilterSelectedOsIdsWp8() {
      return filterSelectedOsIdsWp8;
   }

   @Override
   public List<Long> getFilterSelectedOsIdsWd() {
      return filterSelectedOsIdsWd;
   }

   @Override
   public void setFilterSelectedOsIdsWp8(final List<Long> filterSelectedOsIdsWp8) {
      this.filterSelectedOsIdsWp8 = filterSelectedOsIdsWp8;
   }

   @Override
   public void setFilterSelectedOsIdsWd(final List<Long> filterSelectedOsIdsWd) {
      this.filterSelectedOsIdsWd = filterSelectedOsIdsWd;
   }

   @Override
   public List<SelectItem> getFilterSelectableOssWp8() {
      return filterSelectableOssWp8;
   }

   @Override
   public List<SelectItem> getFilterSelectableOssWd() {
      return filterSelectableOssWd;
   }

   @Override
   public void setFilterSelectableOssWp8(final List<SelectItem> filterSelectableOssWp8) {
      this.filterSelectableOssWp8 = filterSelectableOssWp8;
   }

   @Override
   public void setFilterSelectableOssWd(final List<SelectItem> filterSelectableOssWd) {
      this.filterSelectableOssWd = filterSelectableOssWd;
   }

   @Override
   public List<Long> getFilterSelectedOsIdsIos() {
      return filterSelectedOsIdsIos;
   }

   @Override
   public void setFilterSelectedOsIdsIos(final List<Long> filterSelectedOsIdsIos) {
      this.filterSelectedOsIdsIos = filterSelectedOsIdsIos;
   }

   @Override
   public List<SelectItem> getFilterSelectableOssIos() {
      return filterSelectableOssIos;
   }

   @Override
   public void setFilterSelectableOssIos(final List<SelectItem> filterSelectableOssIos) {
      this.filterSelectableOssIos = filterSelectableOssIos;
   }

   @Override
   public SelectItem[] getFilterEasSelectables() {
      return filterEasSelectables;
   }

   @Override
   public void setFilterEasSelectables(final SelectItem[] filterEasSelectables) {
      this.filterEasSelectables = filterEasSelectables;
   }

   @Override
   public EASState getFilterEasState() {
      return filterEasState;
   }

   @Override
   public void setFilterEasState(final EASState filterEasState) {
      this.filterEasState = filterEasState;
   }

   @Override
   public SelectItem[] getFilterNacSelectables() {
      return filterNacSelectables;
   }

   @Override
   public void setFilterNacSelectables(final SelectItem[] filterNacSelectables) {
      this.filterNacSelectables = filterNacSelectables;
   }

   @Override
   public NACState getFilterNacState() {
      return filterNacState;
   }

   @Override
   public void setFilterNacState(final NACState filterNacState) {
      this.filterNacState = filterNacState;
   }

   @Override
   public SelectItem[] getFilterSmeSelectables() {
      return filterSmeSelectables;
   }

   @Override
   public void setFilterSmeSelectables(final SelectItem[] filterSmeSelectables) {
      this.filterSmeSelectables = filterSmeSelectables;
   }

   /**
    * The interface names this SME, while the field is filterContainerState; both accessors map
    * between the two.
    */
   @Override
   public ContainerStateFilter getFilterSmeState() {
      return filterContainerState;
   }

   @Override
   public void setFilterSmeState(final ContainerStateFilter filterSmeState) {
      this.filterContainerState = filterSmeState;
   }

   @Override
   public List<Long> getFilterSelectedDeviceGoupIds() {
      return filterSelectedDeviceGoupIds;
   }

   @Override
   public void setFilterSelectedDeviceGoupIds(final List<Long> filterSelectedDeviceGoupIds) {
      this.filterSelectedDeviceGoupIds = filterSelectedDeviceGoupIds;
   }

   @Override
   public List<SelectItem> getFilterSelectableDeviceGroupIds() {
      return filterSelectableDeviceGroupIds;
   }

   @Override
   public void setFilterSelectableDeviceGroupIds(final List<SelectItem> filterSelectableDeviceGroupIds) {
      this.filterSelectableDeviceGroupIds = filterSelectableDeviceGroupIds;
   }

   public boolean isShowMultipleDecommissionDialog() {
      return showMultipleDecommissionDialog;
   }

   public void setShowMultipleDecommissionDialog(final boolean showMultipleDecommissionDialog) {
      this.showMultipleDecommissionDialog = showMultipleDecommissionDialog;
   }

   public boolean isMultipleWipe() {
      return multipleWipe;
   }

   public void setMultipleWipe(final boolean multipleWipe) {
      this.multipleWipe = multipleWipe;
   }

   public boolean isShowMultipleWipeDialog() {
      return showMultipleWipeDialog;
   }

   public void setShowMultipleWipeDialog(final boolean showMultipleWipeDialog) {
      this.showMultipleWipeDialog = showMultipleWipeDialog;
   }

   public boolean isNacAvailable() {
      return nacAvailable;
   }

   public void setNacAvailable(final boolean nacAvailable) {
      this.nacAvailable = nacAvailable;
   }

   @Override
   public SelectItem[] getFilterSspSelectables() {
      return filterSspSelectables;
   }

   @Override
   public void setFilterSspSelectables(final SelectItem[] filterSspSelectables) {
      this.filterSspSelectables = filterSspSelectables;
   }

   @Override
   public SSPState getFilterSspState() {
      return filterSspState;
   }

   @Override
   public void setFilterSspState(final SSPState filterSspState) {
      this.filterSspState = filterSspState;
   }

   public void setDeviceService(final DeviceService deviceService) {
      this.deviceService = deviceService;
   }

   public void setDeviceGroupService(final DeviceGroupService deviceGroupService) {
      this.deviceGroupService = deviceGroupService;
   }

   public void setOsService(final OsService osService) {
      this.osService = osService;
   }

   public void setMdmSystemConfig(final MdmSystemConfiguration mdmSystemConfig) {
      this.mdmSystemConfig = mdmSystemConfig;
   }

   public void setCustomerService(final CustomerService customerService) {
      this.customerService = customerService;
   }

   public void setParams(final SessionParams params) {
      this.params = params;
   }

   public void setTmpDeviceGroup(final Long tmpDeviceGroup) {
      this.tmpDeviceGroup = tmpDeviceGroup;
   }

   public void setSelectedNacMode(final NACState selectedNacMode) {
      this.selectedNacMode = selectedNacMode;
   }

   public void setSelectedEasMode(final EASState selectedEasMode) {
      this.selectedEasMode = selectedEasMode;
   }

   @Override
   public SelectItem[] getFilterLastSeenSelectables() {
      return filterLastSeenSelectables;
   }

   @Override
   public void setFilterLastSeenSelectables(final SelectItem[] filterLastSeenSelectables) {
      this.filterLastSeenSelectables = filterLastSeenSelectables;
   }

   @Override
   public String getFilterCreatedAtDate() {
      return filterCreatedAtDate;
   }

   @Override
   public void setFilterCreatedAtDate(final String filterCreatedAtDate) {
      this.filterCreatedAtDate = filterCreatedAtDate;
   }

   @Override
   public String getFilterLastSeenState() {
      return filterLastSeenState;
   }

   @Override
   public void setFilterLastSeenState(final String filterLastSeenState) {
      this.filterLastSeenState = filterLastSeenState;
   }

   public boolean isShowMultipleReconfigureSmcAppDialog() {
      return showMultipleReconfigureSmcAppDialog;
   }

   /**
    * Set in init, onDataTableFilter, onHandleDataTableFilter and this setter.
    */
   public boolean isCurrentlyFiltering() {
      return currentlyFiltering;
   }

   public void setCurrentlyFiltering(final boolean currentlyFiltering) {
      this.currentlyFiltering = currentlyFiltering;
   }

   public List<Device> getFilteredDevices() {
      return filteredDevices;
   }

   public void setFilteredDevices(final List<Device> filteredDevices) {
      this.filteredDevices = filteredDevices;
   }

   @Override
   public boolean getEasAvailable() {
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

   /**
    * Selection labels call the interface helper with the selected and selectable lists of the same
    * criterion.
    */
   @Override
   public String getDeviceGroupSelectionLabel() {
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
   public String getWdSelectionLabel() {
      return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsWd, filterSelectableOssWd);
   }

   @Override
   public boolean getFilterDevPropPresent() {
      return filterDevPropPresent;
   }

   @Override
   public void setFilterDevPropPresent(final boolean filterDevPropPresent) {
      this.filterDevPropPresent = filterDevPropPresent;
   }

   /**
    * Gives "---" when the device, its user or the user's display name is null.
    */
   public String getUserDisplayName(Device device) {
      if (device == null || device.getUser() == null || device.getUser().getDisplayName() == null) {
         return "---";
      } else {
         return device.getUser().getDisplayName();
      }
   }

   public String getDeviceEmail(Device device) {
      return device.getEffectiveEmail();
   }

   /**
    * The equals call is on the constant, so a null severity gives false, never null.
    */
   public Boolean checkDeviceNotCompliantLow(Device device) {
      return ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW.equals(device.getComplianceViolationSeverity());
   }

   public Boolean checkDeviceNotCompliantMedium(Device device) {
      return ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.equals(device.getComplianceViolationSeverity());
   }

   public Boolean checkDeviceNotCompliantHigh(Device device) {
      return ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.equals(device.getComplianceViolationSeverity());
   }

   public String getDeviceModelName(Device device) {
      return Utilities.getDeviceModelName(device);
   }

   public String getOsVersionLabel(final Os os) {
      return Utilities.getOsVersionLabel(os);
   }

   /**
    * Formats the insert date with the date pattern and locale currently chosen in the locale
    * changer.
    */
   public String getCreatedAt(Device device) {
      return Utilities.getLocalizedDate(device.getInsertDate(), localeChanger.getPatternDate(), localeChanger.getCurrentLocale());
   }

   public boolean getAfwAvailable() {
      return afwAvailable;
   }

   public boolean isRunningInCloudMode() {
      return runningInCloudMode;
   }

   @Override
   public boolean isCentralMode() {
      return runningInCloudMode;
   }

   @Override
   public String getFilterDevCertExpiry() {
      return filterDevCertExpiry;
   }

   @Override
   public void setFilterDevCertExpiry(final String filterDevCertExpiry) {
      this.filterDevCertExpiry = filterDevCertExpiry;
   }

   @Override
   public String getFilterDevCertIssuer() {
      return filterDevCertIssuer;
   }

   @Override
   public void setFilterDevCertIssuer(final String filterDevCertIssuer) {
      this.filterDevCertIssuer = filterDevCertIssuer;
   }

   @Override
   public String getFilterDevCertSubject() {
      return filterDevCertSubject;
   }

   @Override
   public void setFilterDevCertSubject(final String filterDevCertSubject) {
      this.filterDevCertSubject = filterDevCertSubject;
   }

   @Override
   public boolean isFilterPresetsActive() {
      return filterPresetsActive;
   }

   @Override
   public void setFilterPresetsActive(final boolean filterPresetsActive) {
      this.filterPresetsActive = filterPresetsActive;
   }

   @Override
   public String getFilterPresetName() {
      return filterPresetName;
   }

   @Override
   public void setFilterPresetName(final String filterPresetName) {
      this.filterPresetName = filterPresetName;
   }

   /**
    * A new list of preset names in the map's iteration order, which a HashMap does not keep
    * sorted.
    */
   public List<String> getCustomDeviceFilterSettingsList() {
      return customDeviceFilterSettings.keySet().stream()
            .collect(Collectors.toList());
   }

   public boolean isShowFilterPresetDeleteDialog() {
      return showFilterPresetDeleteDialog;
   }

   public void setShowFilterPresetDeleteDialog(final boolean showFilterPresetDeleteDialog) {
      this.showFilterPresetDeleteDialog = showFilterPresetDeleteDialog;
   }

   public String getFilterPresetToDelete() {
      return filterPresetToDelete;
   }

   public void setFilterPresetToDelete(final String filterPresetToDelete) {
      this.filterPresetToDelete = filterPresetToDelete;
   }

   @Override
   public List<ManagementType> getFilterSelectedManagementTypes() {
      return filterSelectedManagementTypes;
   }

   @Override
   public void setFilterSelectedManagementTypes(final List<ManagementType> filterSelectedManagementTypes) {
      this.filterSelectedManagementTypes = filterSelectedManagementTypes;
   }

   @Override
   public List<SelectItem> getFilterSelectableManagementTypes() {
      return filterSelectableManagementTypes;
   }

   @Override
   public void setFilterSelectableManagementTypes(final List<SelectItem> filterSelectableManagementTypes) {
      this.filterSelectableManagementTypes = filterSelectableManagementTypes;
   }

   public boolean isShowMultipleInstallAppDialog() {
      return showMultipleInstallAppDialog;
   }

   public void setShowMultipleInstallAppDialog(final boolean showMultipleInstallAppDialog) {
      this.showMultipleInstallAppDialog = showMultipleInstallAppDialog;
   }

   public boolean isShowMultipleInstallProfileDialog() {
      return showMultipleInstallProfileDialog;
   }

   public void setShowMultipleInstallProfileDialog(final boolean showMultipleInstallProfileDialog) {
      this.showMultipleInstallProfileDialog = showMultipleInstallProfileDialog;
   }

   public boolean isShowMultipleInstallWizardNextButton() {
      return showMultipleInstallWizardNextButton;
   }

   public void setShowMultipleInstallWizardNextButton(final boolean showMultipleInstallWizardNextButton) {
      this.showMultipleInstallWizardNextButton = showMultipleInstallWizardNextButton;
   }

   public boolean isShowMultipleInstallWizardBackButton() {
      return showMultipleInstallWizardBackButton;
   }

   public void setShowMultipleInstallWizardBackButton(final boolean showMultipleInstallWizardBackButton) {
      this.showMultipleInstallWizardBackButton = showMultipleInstallWizardBackButton;
   }

   public boolean isShowMultipleInstallWizardFinishButton() {
      return showMultipleInstallWizardFinishButton;
   }

   public void setShowMultipleInstallWizardFinishButton(final boolean showMultipleInstallWizardFinishButton) {
      this.showMultipleInstallWizardFinishButton = showMultipleInstallWizardFinishButton;
   }

   public List<SelectItem> getMultipleInstallAvailableApps() {
      return multipleInstallAvailableApps;
   }

   public void setMultipleInstallAvailableApps(final List<SelectItem> multipleInstallAvailableApps) {
      this.multipleInstallAvailableApps = multipleInstallAvailableApps;
   }

   public Long getMultipleInstallSelectedApp() {
      return multipleInstallSelectedApp;
   }

   public void setMultipleInstallSelectedApp(final Long multipleInstallSelectedApp) {
      this.multipleInstallSelectedApp = multipleInstallSelectedApp;
   }

   public long getMultipleInstallFeasibleDeviceCount() {
      return multipleInstallFeasibleDeviceCount;
   }

   public void setMultipleInstallFeasibleDeviceCount(final long multipleInstallFeasibleDeviceCount) {
      this.multipleInstallFeasibleDeviceCount = multipleInstallFeasibleDeviceCount;
   }

   public List<SelectItem> getMultipleInstallAvailableProfiles() {
      return multipleInstallAvailableProfiles;
   }

   public void setMultipleInstallAvailableProfiles(final List<SelectItem> multipleInstallAvailableProfiles) {
      this.multipleInstallAvailableProfiles = multipleInstallAvailableProfiles;
   }

   public Long getMultipleInstallSelectedProfile() {
      return multipleInstallSelectedProfile;
   }

   public void setMultipleInstallSelectedProfile(final Long multipleInstallSelectedProfile) {
      this.multipleInstallSelectedProfile = multipleInstallSelectedProfile;
   }

    public boolean isShowMultipleInstallWizardCloseButton() {
        return showMultipleInstallWizardCloseButton;
    }

    public void setShowMultipleInstallWizardCloseButton(boolean showMultipleInstallWizardCloseButton) {
        this.showMultipleInstallWizardCloseButton = showMultipleInstallWizardCloseButton;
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

    public String getMacOsLockCode() {
        return macOsLockCode;
    }

    public void setMacOsLockCode(String macOsLockCode) {
        this.macOsLockCode = macOsLockCode;
    }

    public List<SelectItem> getSelectablePolicyTypes() {
        return selectablePolicyTypes;
    }

    public void setSelectablePolicyTypes(List<SelectItem> selectablePolicyTypes) {
        this.selectablePolicyTypes = selectablePolicyTypes;
    }

    public String getPolicySelectionType() {
        return policySelectionType;
    }

    public void setPolicySelectionType(String policySelectionType) {
        this.policySelectionType = policySelectionType;
    }

    public String getDevicePolicySelected() {
        return devicePolicySelected;
    }

    public void setDevicePolicySelected(String devicePolicySelected) {
        this.devicePolicySelected = devicePolicySelected;
    }

    public String getUserPolicySelected() {
        return userPolicySelected;
    }

    public void setUserPolicySelected(String userPolicySelected) {
        this.userPolicySelected = userPolicySelected;
    }

    public List<SelectItem> getMultipleInstallAvailableMacOsDevicePolicies() {
        return multipleInstallAvailableMacOsDevicePolicies;
    }

    public void setMultipleInstallAvailableMacOsDevicePolicies(List<SelectItem> multipleInstallAvailableMacOsDevicePolicies) {
        this.multipleInstallAvailableMacOsDevicePolicies = multipleInstallAvailableMacOsDevicePolicies;
    }

    public List<SelectItem> getMultipleInstallAvailableMacOsUserPolicies() {
        return multipleInstallAvailableMacOsUserPolicies;
    }

    public void setMultipleInstallAvailableMacOsUserPolicies(List<SelectItem> multipleInstallAvailableMacOsUserPolicies) {
        this.multipleInstallAvailableMacOsUserPolicies = multipleInstallAvailableMacOsUserPolicies;
    }

    /**
     * TEM needs SMC availability and the usual migration rule.
     */
    @Override
    public boolean isSmcAvailableForTem() {
        return userBean.isSmcAvailable() && (!CustomerUtils.isLockedForMigration(customer) || systemProperties.isCentralUI());
    }

    @Override
    public boolean isShowTemDialog() {
        return showTemDialog;
    }

    @Override
    public void setShowTemDialog(final boolean showTelecomExpenseManagementDialog) {
        this.showTemDialog = showTelecomExpenseManagementDialog;
    }

    @Override
    public long getTemDataIncludedInPlan() {
        return temDataIncludedInPlan;
    }

    @Override
    public void setTemDataIncludedInPlan(final long dataIncludedInPlan) {
        this.temDataIncludedInPlan = dataIncludedInPlan;
    }

    @Override
    public long getTemPlanThreshold() {
        return temPlanThreshold;
    }

    @Override
    public void setTemPlanThreshold(final long planThreshold) {
        this.temPlanThreshold = planThreshold;
    }

    /**
     * The bulk TEM dialog holds no current-period value: the getter always returns 0 and the
     * setter discards its input.
     */
    @Override
    public long getTemCurrentPeriodValue() {
        return 0L;
    }

    @Override
    public void setTemCurrentPeriodValue(final long telecomExpenseManagementCurrentValue) {

    }

    @Override
    public int getTemDayOfMonthlyReset() {
        return temDayOfMonthlyReset;
    }

    @Override
    public void setTemDayOfMonthlyReset(final int dayOfMonthlyReset) {
        this.temDayOfMonthlyReset = dayOfMonthlyReset;
    }

    /**
     * Status percent likewise stays 0 for the bulk dialog, and its setter keeps nothing.
     */
    @Override
    public int getTemStatusPercent() {
        return 0;
    }

    @Override
    public void setTemStatusPercent(final int status) {

    }

    @Override
    public boolean isTemEnabled() {
        return temEnabled;
    }

    @Override
    public void setTemEnabled(final boolean flag) {
        this.temEnabled = flag;
    }

    /**
     * Applies the TEM values to each eligible selected device and shows one summary message.
     * Eligible means not AFW profile-owner enrolled, enrolled with SMC in some form, and running
     * iOS or Android. Each success path also runs the interface's default confirm step.
     */
    @Override
    public String onConfirmTemDialog() {
        try {
            // With the check called as false, a refused request returns "" before any device is
            // changed.
            if (!checkTelecomExpenseManagement(false)) {
                return "";
            }

            // Counters for the summary: with 3 selected and 2 eligible the message gets "2" and
            // "1".
            int successfully = 0;
            int failed = 0;

            for (Device device : selectedDevices) {
                // Devices are judged by their in-memory state; ineligible ones are counted as
                // failed without a service call.
                if (!DeviceUtils.isAfwProfileOwnerEnrolled(device) && DeviceUtils.isSmcEnrolledSomehow(device)
                        && (device.getOs().isIosPlatform() || device.getOs().isAndroidPlatform())) {

                    // Each eligible device is saved with the current dialog values through the
                    // interface helper.
                    setTemValuesForDevice(device.getDeviceId(), deviceService);
                    ++successfully;
                } else {
                    failed++;
                }
            }

            // Only ineligible devices selected gives the not-supported message; an empty selection
            // has both counters at 0 and reaches the saved message.
            if (successfully == 0 && failed > 0) {
                facesContextService.addGlobalMessageToContext("general_modifications_not_supported",
                        FacesMessage.SEVERITY_INFO);
                TelecomExpenseManagementInterface.super.onConfirmTemDialog();
                return "";
            }
            if (failed > 0) {
                // A local array named params hides the injected params field inside this block.
                String[] params = { "" + successfully, "" + failed };
                facesContextService.addGlobalMessageToContext("general_modifications_summary", params,
                        FacesMessage.SEVERITY_INFO);
                TelecomExpenseManagementInterface.super.onConfirmTemDialog();
                return "";
            }
            facesContextService.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

            // After full success the interface's default confirm runs, as on the two earlier
            // paths.
            TelecomExpenseManagementInterface.super.onConfirmTemDialog();

        } catch (ObjectNotFoundException e) {
            // An exception during the loop stops it; devices handled before that point keep their
            // new values.
            LOGGER.warn(String.format("%s: %s", "could not save device with id ", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.displayCouldNotFindMessage();
        } catch (NoMoreDevicesAllowedException e) {
            // A license limit gets a warning message instead of the generic error.
            LOGGER.warn(String.format("%s: %s", "could not save, no more devices allowed", e.getMessage()));
            facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached",
                    FacesMessage.SEVERITY_WARN);
        } catch (ConcurrentModificationException e) {
            LOGGER.warn(String.format("%s: %s", "could not save device ", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_WARN);
        } catch (Exception e) {
            LOGGER.error("could not save device ", e);
            facesContextService.displayErrorOccuredMessage();
        }
        return "";
    }

    /**
     * Locating needs the admin locate flag from init and the customer's locate capability.
     */
    public boolean checkLocateDevices() {
        return locateForAdminAllowed && CustomerUtils.isLocateCapabilityGranted(customer);
    }

    /**
     * Builds devicesForLocation from the selection; the same rights and flag test runs for each
     * device, so either every selected device is kept or none. For example, 4 selected with the
     * right gives 4 and true.
     */
    protected boolean checkLocateDevicesPreconditions() {
        devicesForLocation = new ArrayList<>();
        for (Device device : selectedDevices) {
            if (SecurityUtilities.hasUserSufficientRights("DEVICE_LOCATE") && locateForAdminAllowed) {
                devicesForLocation.add(device);
            }
        }
        return devicesForLocation.size() > 0;
    }

    /**
     * Opens the dialog without any check; rights are tested when the user confirms.
     */
    public String onLocateDevices() {
        LOGGER.debug("onLocateDevices()");
        showLocateDevicesDialog = true;
        return "";
    }

    public String onLocateDevicesConfirmed() {
        LOGGER.debug("onLocateDevicesConfirmed()");

        // Without the right or the admin flag the request is rejected and the page stays.
        if (!checkLocateDevicesPreconditions()) {
            LOGGER.warn("user does not have permission to show locations of the selected devices");
            SecurityUtilities.rejectRequest();
            return "";
        }


        // The dialog closes before the reason is checked.
        showLocateDevicesDialog = false;
        try {
            // A blank reason adds a required-field error to the reason input and creates no tasks.
            if (StringUtils.isNotBlank(devicesLocateReason)) {
                // Locate tasks are created for the devices kept by the precondition check, with
                // the typed reason.
                deviceService.locateDevicesNow(devicesForLocation, devicesLocateReason);
                facesContextService.displayGeneralTasksCreatedMessage();
                return "/content/taskview/taskview.xhtml?faces-redirect=true";
            } else {
                Utilities.addErrorToComponent("listDevicesForm:locateDevicesReason",
                        "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
            }
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not create locate transition for devices", e);
            facesContextService.displayErrorOccuredMessage();
        }

        return "";
    }

    public void onLocateDevicesCanceled() {
        LOGGER.debug("onLocateDevicesCanceled()");
        showLocateDevicesDialog = false;
    }

    /**
     * The two NAC helpers split the one flag by mode, so the page can show cloud or on-premise NAC
     * controls.
     */
    public boolean isNacAvailableAndRunningInCloudMode() {
        return nacAvailable && isRunningInCloudMode();
    }

    public boolean isNacAvailableAndRunningOnprem() {
        return nacAvailable && !isRunningInCloudMode();
    }

    public String getDialogNote() {
        return dialogNote;
    }

    public boolean isAllDeviceHaveSamePlatform() {
        return allDeviceHaveSamePlatform;
    }

    @Override
    public List<SelectItem> getFilterCreatedAtDateSelectables() {
        // Returns the shared constant list from Utilities, not a copy.
        return Utilities.CREATED_AT_DATE_SELECTABLES;
    }

    public boolean isShowAddDeviceManuallyDialog() {
        return showAddDeviceManuallyDialog;
    }

    public OsPlatform getSelectedPlatform() {
        return selectedPlatform;
    }

    public void setSelectedPlatform(OsPlatform selectedPlatform) {
        this.selectedPlatform = selectedPlatform;
    }

    public List<SelectItem> getSelectablePlatforms() {
        return selectablePlatforms;
    }

    @Override
    public String getFilterUserAssignmentState() {
        return filterUserAssignmentState;
    }

    @Override
    public void setFilterUserAssignmentState(String filterUserAssignmentState) {
        this.filterUserAssignmentState = filterUserAssignmentState;
    }

    @Override
    public SelectItem[] getFilterUserAssignmentSelectables() {
        return filterUserAssignmentSelectables;
    }

    public boolean isEnterpriseOnlyManagementMode() {
        return enterpriseOnlyManagementMode;
    }

    public void setEnterpriseOnlyManagementMode(boolean enterpriseOnlyManagementMode) {
        this.enterpriseOnlyManagementMode = enterpriseOnlyManagementMode;
    }

    /**
     * Both APNs getters ask EnrollmentWizardManager each time.
     */
    public boolean isShowApnsError() {
        return enrollmentWizardManager.isShowApnsError();
    }

    public boolean isApnsCertPresent() {
        return enrollmentWizardManager.isApnsCertPresent();
    }

    public String getCurrentInstallPolicyStep() {
        return currentInstallPolicyStep;
    }

    public void setCurrentInstallPolicyStep(String currentInstallPolicyStep) {
        this.currentInstallPolicyStep = currentInstallPolicyStep;
    }

    public boolean isLocateForAdminAllowed() {
        return locateForAdminAllowed;
    }

    public void setLocateForAdminAllowed(boolean locateForAdminAllowed) {
        this.locateForAdminAllowed = locateForAdminAllowed;
    }

    public boolean isShowLocateDevicesDialog() {
        return showLocateDevicesDialog;
    }

    public void setShowLocateDevicesDialog(boolean showLocateDevicesDialog) {
        this.showLocateDevicesDialog = showLocateDevicesDialog;
    }

    public String getDevicesLocateReason() {
        return devicesLocateReason;
    }

    public void setDevicesLocateReason(String devicesLocateReason) {
        this.devicesLocateReason = devicesLocateReason;
    }

    public List<Device> getDevicesForLocation() {
        return devicesForLocation;
    }

    public void setDevicesForLocation(List<Device> devicesForLocation) {
        this.devicesForLocation = devicesForLocation;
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
        return getSelectionLabelDependingOnCurrentSelection(filterSelectedOsIdsChrome, filterSelectableOssChrome);
    }

    public List<SelectItem> getSelectableMultipleDeleteOptions() {
        return selectableMultipleDeleteOptions;
    }

    public void setSelectableMultipleDeleteOptions(List<SelectItem> selectableMultipleDeleteOptions) {
        this.selectableMultipleDeleteOptions = selectableMultipleDeleteOptions;
    }

    public String getSelectedMultipleDeleteOption() {
        return selectedMultipleDeleteOption;
    }

    public void setSelectedMultipleDeleteOption(String selectedMultipleDeleteOption) {
        this.selectedMultipleDeleteOption = selectedMultipleDeleteOption;
    }

    public List<Device> getMultipleDeleteManagedDevices() {
        return multipleDeleteManagedDevices;
    }

    public void setMultipleDeleteManagedDevices(List<Device> multipleDeleteManagedDevices) {
        this.multipleDeleteManagedDevices = multipleDeleteManagedDevices;
    }

    public List<Device> getMultipleDeleteUnmanagedDevices() {
        return multipleDeleteUnmanagedDevices;
    }

    public void setMultipleDeleteUnmanagedDevices(List<Device> multipleDeleteUnmanagedDevices) {
        this.multipleDeleteUnmanagedDevices = multipleDeleteUnmanagedDevices;
    }

    public String getMultipleDeleteMessage() {
        return multipleDeleteMessage;
    }

    public void setMultipleDeleteMessage(String multipleDeleteMessage) {
        this.multipleDeleteMessage = multipleDeleteMessage;
    }

    public boolean isExtendedMultipleDelete() {
        return extendedMultipleDelete;
    }

    public void setExtendedMultipleDelete(boolean extendedMultipleDelete) {
        this.extendedMultipleDelete = extendedMultipleDelete;
    }

    public BarChartModel getCentralDevicesSeenBarModel() {
        return centralDevicesSeenBarModel;
    }

    public void setCentralDevicesSeenBarModel(BarChartModel centralDevicesSeenBarModel) {
        this.centralDevicesSeenBarModel = centralDevicesSeenBarModel;
    }

    public boolean isShowMultipleClientLogLevelDialog() {
        return showMultipleClientLogLevelDialog;
    }

    public List<SelectItem> getSelectableClientLogLevels() {
        return selectableClientLogLevels;
    }

    public String getSelectedClientLogLevel() {
        return selectedClientLogLevel;
    }

    public void setSelectedClientLogLevel(String selectedClientLogLevel) {
        this.selectedClientLogLevel = selectedClientLogLevel;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * @param filterActive TRUE if the extended device filter is active, FALSE otherwise
     * @return localized string by key: 'filter_inactive_device' if the filter is inactive, 'filter_active_device' else
     */
    public String getExtendedDeviceFilterFilterState(final boolean filterActive) {
        // Picks the localized inactive or active label from the flag.
        if (!filterActive) {
            return Utilities.getLocalizedMessage("filter_inactive_device");
        }
        return Utilities.getLocalizedMessage("filter_active_device");
    }

    @Override
    public FacesContextService getFacesContextService() {
        return facesContextService;
    }

    public List<SelectItem> getMultipleInstallAvailablePlatformsForInstallApp() {
        return multipleInstallAvailablePlatformsForInstallApp;
    }

    public void setMultipleInstallAvailablePlatformsForInstallApp(List<SelectItem> multipleInstallAvailablePlatformsForInstallApp) {
        this.multipleInstallAvailablePlatformsForInstallApp = multipleInstallAvailablePlatformsForInstallApp;
    }

    public String getMultipleInstallSelectedPlatformForInstallApp() {
        return multipleInstallSelectedPlatformForInstallApp;
    }

    public void setMultipleInstallSelectedPlatformForInstallApp(String multipleInstallSelectedPlatformForInstallApp) {
        this.multipleInstallSelectedPlatformForInstallApp = multipleInstallSelectedPlatformForInstallApp;
    }

    public List<SelectItem> getMultipleInstallAvailablePlatformsForInstallProfile() {
        return multipleInstallAvailablePlatformsForInstallProfile;
    }

    public void setMultipleInstallAvailablePlatformsForInstallProfile(List<SelectItem> multipleInstallAvailablePlatformsForInstallProfile) {
        this.multipleInstallAvailablePlatformsForInstallProfile = multipleInstallAvailablePlatformsForInstallProfile;
    }

    public String getMultipleInstallSelectedPlatformForInstallProfile() {
        return multipleInstallSelectedPlatformForInstallProfile;
    }

    public void setMultipleInstallSelectedPlatformForInstallProfile(String multipleInstallSelectedPlatformForInstallProfile) {
        this.multipleInstallSelectedPlatformForInstallProfile = multipleInstallSelectedPlatformForInstallProfile;
    }

    public boolean isMultipleDecommission() {
        return multipleDecommission;
    }

    public void setMultipleDecommission(boolean multipleDecommission) {
        this.multipleDecommission = multipleDecommission;
    }

    public String getMultipleEnrollMessage() {
        return multipleEnrollMessage;
    }

    public void setMultipleEnrollMessage(String multipleEnrollMessage) {
        this.multipleEnrollMessage = multipleEnrollMessage;
    }

    public boolean isMultipleEnrollOkCancel() {
        return multipleEnrollOkCancel;
    }

    public void setMultipleEnrollOkCancel(boolean multipleEnrollOkCancel) {
        this.multipleEnrollOkCancel = multipleEnrollOkCancel;
    }

    public String getMultipleEnrollConfirmMethod() {
        return multipleEnrollConfirmMethod;
    }

    public void setMultipleEnrollConfirmMethod(String multipleEnrollConfirmMethod) {
        this.multipleEnrollConfirmMethod = multipleEnrollConfirmMethod;
    }

}
