/*
 * Backs a JSF admin page that creates, shows and edits a task bundle, which is an ordered list of
 * device tasks such as enroll, wipe, install app or send message. initializeExistingTaskBundles
 * must run first: it checks rights, creates or loads tmpTaskBundle, sets the per-type flags, and
 * loads SSP and compliance references together with the customer choices. The delete and move
 * actions renumber positions in tmpTaskBundleTasks and copy that list back into tmpTaskBundle
 * through updateCurrentTaskBundle; the enroll, wipe and decommission flags keep enroll first and
 * wipe or decommission last. onSave checks rights and consistency, stamps enrollment-type
 * properties, raises the version and persists the bundle. Subclasses supply the platform and the
 * platform-specific checks, names and menu.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskbundle;

import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.template.CustomerAssignmentInterface;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppContainer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle_;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.menu.Menu;
import org.primefaces.model.menu.DefaultMenuItem;

/**
 * manager for creating, showing and editing a task bundle
 */
@SuppressWarnings("CdiManagedBeanInconsistencyInspection")
public abstract class AbstractTaskBundleModelManager implements CustomerAssignmentInterface, Serializable, PageTitle {
    
    /****************************************************************************************************
    /* Serialization
    /****************************************************************************************************/
    private static final long serialVersionUID = -515808218087178059L;

    /****************************************************************************************************
     * private constants
     ****************************************************************************************************/
    private static final String PF_TASK_BUNDLE_TASK_DIALOG_WIDGET_VAR_HIDE =
            "PF('taskBundleTaskDialogWidgetVar').hide()";

    /****************************************************************************************************
     * system
     ****************************************************************************************************/
    private static final Logger LOGGER =
            Logger.getLogger(AbstractTaskBundleModelManager.class);
    /**
     * Public dialog style class lists that pages and subclasses can pick from; each one is the
     * shared responsive confirm classes plus a single size or variant modifier.
     */
    public static final String DIALOG_STYLE_RESPONSIVE = "dialogResponsive dialogResponsive-confirm";
    public static final String DIALOG_STYLE_RESPONSIVE_WIDE_CONTENT =
            "dialogResponsive dialogResponsive-confirm wideContent";
    public static final String DIALOG_STYLE_RESPONSIVE_WIDE_CONTENT_WITH_INPUTS =
            "dialogResponsive dialogResponsive-confirm wideContentWithInputs";
    public static final String DIALOG_STYLE_RESPONSIVE_MEDIUM_WIDE_CONTENT =
            "dialogResponsive dialogResponsive-confirm mediumWideContent";
    public static final String DIALOG_STYLE_RESPONSIVE_HIGH_CONTENT =
            "dialogResponsive dialogResponsive-confirm highContent";
    public static final String DIALOG_STYLE_RESPONSIVE_LOW_HEIGHT =
            "dialogResponsive dialogResponsive-confirm lowHeight";
    public static final String DIALOG_STYLE_RESPONSIVE_WARNING =
            "dialogResponsive dialogResponsive-confirm warning";
    public static final String DIALOG_STYLE_RESPONSIVE_WITH_INPUTS =
            "dialogResponsive dialogResponsive-confirm withInputs";
    /**
     * This variant swaps the base confirm class for a big one instead of appending a modifier to
     * it.
     */
    public static final String DIALOG_STYLE_RESPONSIVE_BIG =
            "dialogResponsive dialogResponsive-confirm-big";

    /**
     * Request parameters; initialization reads the create and edit flags from here as booleans.
     */
    @Inject
    protected SessionParams params;
    /**
     * Supplies the task bundle id to open, the logged-in user, the current customer and whether an
     * MTA is working in its own account.
     */
    @Inject
    protected SessionInformation sessionInformation;
    /**
     * Fired when message encryption or decryption fails; the random error id in the event also
     * appears in the log line, so the two can be matched.
     */
    @Inject
    protected Event<ErrorEvent> errorEvents;
    @Inject
    protected TaskBundleService taskBundleService;
    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;
    /**
     * Runs client-side scripts, here to hide the task dialog and to move focus after a dialog
     * closes.
     */
    @Inject
    protected PrimeFaces primeFaces;
    @Inject
    protected FacesContextService facesContextService;
    @Inject
    protected CustomerService customerService;
    /**
     * All non-MTA customers; filled only when an MTA works in its own account, and used again on
     * save to add the automatically assigned customers.
     */
    protected List<Customer> customers;
    /**
     * Ids bound to the customer selection; the setter appends the automatically assigned ids to
     * whatever the page submits.
     */
    protected List<Long> selectedCustomerIds;
    /**
     * Checkbox items for every non-MTA customer, with automatically assigned customers disabled.
     */
    protected List<SelectItem> selectableCustomers;
    @Inject
    protected DeviceService deviceService;
    @Inject
    protected AppService appService;
    @Inject
    protected SystemProperties systemProperties;
    @Inject
    protected UserBean userBean;

    @Inject
    protected CustomerProvider customerProvider;

    /**
     * True while creating or editing and false in show mode; onSwitchToEditMode can turn it on
     * later, after its rights check.
     */
    protected boolean editMode = false;
    /**
     * Bound list of apps chosen for installation; this class only reads and writes it through its
     * accessors.
     */
    protected List<App> appsToInstall;
    /**
     * Unique apps derived from the apps installed on devices of this platform; loaded only when an
     * existing bundle is opened and used to turn app identifiers into names.
     */
    protected List<AppContainer> appsToRemove;
    protected TransitionType selectedTransitionType;

    protected String headertxt;

    protected List<SelectItem> selectableAppIdentifierTypes;

    protected String selectionType;

    /**
     * Separates creation from editing, which decides whether saving needs the create right or the
     * update right.
     */
    protected boolean newTaskBundle;

    // current active task bundle
    protected TaskBundle tmpTaskBundle;

    // list to hold the current task bundle tasks
    protected List<TaskBundleTask> tmpTaskBundleTasks = new ArrayList<>();

    /* Task which shall be added or already added */
    protected TaskBundleTask tmpTask;

    /**
     * Reset to an empty string on every initialization so a message typed earlier does not carry
     * over.
     */
    protected String tmpSendMessage; // buffer for send message content

    protected String tmpCustomIdentifier;

    protected boolean tmpCustomContainerFlag = false;


    /**
     * These flags record whether the bundle holds a task of the matching transition type;
     * checkTaskShow sets them, onDeleteTask clears them, and the move and positioning code reads
     * them to keep enroll first and wipe or decommission last.
     */
    protected boolean isEnrollSet = false;
    protected boolean isDecommissionSet = false;
    protected boolean isWipeSet = false;
    /**
     * Taken from the createNew request parameter in createOrLoadTaskBundleTask.
     */
    protected boolean isNewTask = false;
    protected boolean isOsUpdateSet = false;
    protected boolean containerRemoveAllSettingsSet = false;
    /**
     * Drives the container menu entries; set only when the container is available and the customer
     * is not SmSec-only.
     */
    protected boolean dalvavioContainerAvailable = false;
    /**
     * Marks the task as one for an Android for Work approved app, from the afwApp request
     * parameter or from the loaded task's managed object type.
     */
    protected boolean afwApp;
    /**
     * Both usage flags are cleared at the start of initialization and recomputed from the
     * reference lists once they are loaded.
     */
    protected boolean usedAsComplianceAction; // tells if task bundle is used as compliance action
    protected boolean usedAsSspEnrollmentPackage; // tells if task bundle is used as SSP enrollment package
    /**
     * Ids of customers that reference this bundle through a compliance criteria set or as SSP
     * enrollment package; filled by appending in buildAutomaticallyAssignedCustomerIdsList.
     */
    protected List<Long> automaticallyAssignedCustomerIds;
    protected List<Customer> sspCustomers;
    protected List<ComplianceCriteriaSet> complianceCriteriaSets;
    /**
     * True only when the stored version is not purely digits, so a version such as "3" is raised
     * automatically on save and cannot be typed over.
     */
    boolean versionEditable;
    /**
     * Bound task dialog table; it may be null, so the reset path checks it before use.
     */
    protected DataTable dialogTable;
    protected Menu addTaskMenuPanel;
    /**
     * Copied from the current customer during initialization and exposed to the page.
     */
    protected boolean smSecOnly;
    /**
     * Apps of type macosLink, loaded with an existing bundle and used to look up display names by
     * identifier.
     */
    protected List<App> vppApps;
    protected boolean continueOnAppFailure;
    protected String pageTitle;

    // needed to hide the back-button in the last wizard-step dynamically
    protected boolean showEnrollmentTaskWizardBack;

    // needed to hide the next-button in the last wizard-step dynamically
    protected boolean showEnrollmentTaskWizardNext;

    // needed to show the finish-button in the last wizard-step dynamically
    protected boolean showEnrollmentTaskWizardFinish;

    // needed to show the wizard dynamically
    protected boolean showEnrollmentTaskWizard;

    // active wizard step to start at
    protected int activeWizardStep;

    /**
     * Flag exposed to the page; this class declares the policy assignment wizard fields but its
     * code only reads activePolicyAssignmentWizardStep.
     */
    protected boolean showPolicyAssignmentWizard;

    // needed to hide the back-button in the last wizard-step dynamically
    protected boolean showPolicyAssignmentWizardBack;

    // needed to hide the next-button in the last wizard-step dynamically
    protected boolean showPolicyAssignmentWizardNext;

    // needed to show the finish-button in the last wizard-step dynamically
    protected boolean showPolicyAssignmentWizardFinish;

    // active wizard step to start at
    protected int activePolicyAssignmentWizardStep;

    /**
     * Menu entries offered for adding tasks, held here for the page and subclasses.
     */
    protected List<DefaultMenuItem> createTaskMenuItems;

    /**
     * Style class applied to the task dialog, held here for the page and subclasses.
     */
    protected String dialogStyleClass;

    /**
     * Page flags for the reference notes, held through plain accessors.
     */
    protected boolean showSspReferenceNote;
    protected boolean showAutoEnrollmentReferenceNote;

    /**
     * True after onShowTaskBundleTask and false again after the dialog is confirmed or closed.
     */
    protected boolean showTaskDialog;


    /****************************************************************************************************
     * other
     ****************************************************************************************************/

    public String retrieveParamValue(DefaultMenuItem menuItem, final String paramKey, final String defaultValue) {
        // Returns the parameter only when the key maps to exactly one value; for example ["2"]
        // gives "2", while a missing key, an empty list or ["2","3"] gives defaultValue, because
        // CollectionUtils.size counts a null list as 0.
        if(menuItem.getParams().containsKey(paramKey) && CollectionUtils.size(menuItem.getParams().get(paramKey)) == 1) {
            return menuItem.getParams().get(paramKey).get(0);
        }
        return defaultValue;
    }

    /**
     * init() method : decides about new or edit mode
     */
    @SuppressWarnings({"unused"})
    public void initializeExistingTaskBundles() {
        // Each failure below adds an error message, navigates to the list page and returns early,
        // so the later steps such as the customer and reference loading do not run.
        LOGGER.debug("init()");
        // Prepared before customerProvider.get is called further down to decide the container and
        // SmSec flags.
        customerProvider.init();
        // flag will be rechecked below
        usedAsComplianceAction = false;

        // flag will be rechecked below
        usedAsSspEnrollmentPackage = false;

        Long taskBundleId = sessionInformation.getTaskBundleId();
        // A fresh task object so the dialog bindings have something to bind before any task is
        // opened.
        tmpTask = new TaskBundleTask();

        // Create mode is requested by parameter and needs the create right; the new bundle gets
        // the platform, version "1", a non-null compliance flag and an empty task list.
        if (params.getParamAsBoolean("smc_param_createNew")) {
            if (!SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_CREATE", true)) {
                LOGGER.error("user has insufficient rights. could not start taskbundle creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
                return;
            }
            editMode = true;
            newTaskBundle = true;
            tmpTaskBundle = taskBundleService.create();

            // set the platform of the new task bundle
            tmpTaskBundle.setPlatform(getPlatform());

            // set a default value to the version
            tmpTaskBundle.setVersion("1");

            // set usableAsComplianceAction false to ensure, that usableAsComplianceAction is not null
            tmpTaskBundle.setUsableAsComplianceAction(false);

            // An empty list instead of null lets positioning and consistency checks work on a new
            // bundle, where size() gives 0.
            tmpTaskBundle.setTaskBundleTasks(new ArrayList<>());
        } else {
            // Show and edit modes both need a bundle id in the session; without it the mode cannot
            // be determined.
            if (taskBundleId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
                return;
            }
            // Edit mode comes from a request parameter, and each mode checks its own right: update
            // for editing, show for viewing.
            editMode = params.getParamAsBoolean("smc_param_editMode");
            newTaskBundle = false;

            if (editMode) {
                if (!SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_UPDATE", true)) {
                    LOGGER.error("user has insufficient rights. could not start taskbundle edit mode.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
                    return;
                }
            } else {
                if (!SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_SHOW", true)) {
                    LOGGER.error("user has insufficient rights. could not start taskbundle show mode.");
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
                    return;
                }
            }

            // The properties, tasks and assigned customers are fetched with the bundle so later
            // code can read them.
            try {
                // load the task bundle with its properties, tasks and assigned customers
                tmpTaskBundle = taskBundleService.get(
                        taskBundleId,
                        false,
                        false,
                        ManagedObject_.managedObjectProperties,
                        TaskBundle_.taskBundleTasks,
                        ManagedObject_.assignedCustomers
                );

                // Derives the enroll, wipe, decommission, OS update and container reset flags from
                // the loaded tasks.
                for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
                    checkTaskShow(task);
                }
                // get App-container
                final List<InstalledApp> installedApps =
                        deviceService.listInstalledAppsByPlatform(getPlatform());
                // Builds the unique app list from installed apps of this platform; it feeds the
                // name lookup for app tasks.
                appsToRemove = appService.getListOfAllUniqueApps(
                        getPlatform(),
                        installedApps
                );
                /* get list of vpp apps */
                vppApps = appService.listByType(AppType.macosLink);

            } catch (final ObjectNotFoundException e) {
                // A missing bundle maps to a could-not-find message, while database and uniqueness
                // errors map to a generic error message.
                LOGGER.error(
                        String.format("%s: %s", "could not find taskBundle with id " + taskBundleId,
                                e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e) {
                LOGGER.error("could not find taskBundle with id " + taskBundleId + " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/taskbundle/listTaskBundles.xhtml");
                return;
            }
        }

        // Read after the create or load branch; both branches share the customer-dependent setup
        // from here on.
        final Customer tmpCustomer = customerProvider.get();

        // The container menu appears for an MTA in its own account or for a customer with the
        // container available, and in both cases only when that customer is not SmSec-only.
        if (sessionInformation.isMtaWorkingInMtaAccount() || CustomerUtils.isDalvavioContainerAvailable(tmpCustomer)) {
            if (!CustomerUtils.isSmSecOnly(tmpCustomer)) {
                // show menu entries
                dalvavioContainerAvailable = true;
            }
        }

        smSecOnly = CustomerUtils.isSmSecOnly(tmpCustomer);

        // A new list for each initialization, so ids from a previously opened bundle are not
        // carried over.
        automaticallyAssignedCustomerIds = new ArrayList<>();

        // Subclass hook called after the task flags are set and before the reference lists are
        // loaded.
        checkTaskBundleReferences();

        // Order matters: the SSP customers and compliance sets must be loaded first, because
        // building the selectable customers derives the disabled, automatically assigned ones from
        // them.
        loadSspCustomersAndComplianceSets();
        loadAvailableCustomersForAssignment();

        // A bundle counts as compliance action or SSP package exactly when at least one such
        // reference exists.
        usedAsComplianceAction = !complianceCriteriaSets.isEmpty();
        usedAsSspEnrollmentPackage = !sspCustomers.isEmpty();
        tmpSendMessage = "";

        // For example, version "4" gives false and version "4.1" gives true, since isDigits
        // rejects the dot.
        versionEditable = !NumberUtils.isDigits(tmpTaskBundle.getVersion());

        // set page title for editing or viewing the profile
        pageTitle = editMode ? facesContextService.getLocalizedMessage("taskbundles_bundles_showBundles_editPackage_caption")
                : facesContextService.getLocalizedMessage("taskbundles_bundles_showBundles_showPackage_caption");

        // The enrollment wizard always opens at its first step.
        activeWizardStep = 0;
    }

    // The save-Button is only available, if the parent DOM-Element is editable for the user, this method is called
    // from the underlying DOM elements to ensure, they won't be changed by unauthorized users.
    @SuppressWarnings({"SameReturnValue", "unused"})
    public boolean checkSave(final boolean methodCallByUi) {
        // Create mode needs TASKBUNDLE_CREATE and editing an existing bundle needs
        // TASKBUNDLE_UPDATE; show mode always yields false.
        boolean status = false;
        if(editMode && !newTaskBundle && SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_UPDATE")) {
            status = true;
        } else if (editMode && newTaskBundle && SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_CREATE")) {
            status = true;
        }

        // Calls from the UI only get the boolean, while server-side callers that fail the check
        // also have the request rejected.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }


    /**
     * onSave() method
     *
     * @return outcome
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        // Passing false means a failed check also rejects the request; the empty outcome keeps the
        // user on the page.
        if (!checkSave(false)) {
            return "";
        }

        return onSaveTaskbundle();
    }

    /**
     * Subclass rules for the platform; a false result blocks saving with an inconsistency message.
     */
    abstract protected boolean checkTaskBundleConsistency();


    /**
     * onSaveTaskbundle() method
     *
     * @return outcome
     */
    public String onSaveTaskbundle() {

        // Returns "" to stay on the page after a validation or save error and a redirect to the
        // list page otherwise.
        LOGGER.debug("onSaveTaskbundle(");

        // A bundle without tasks cannot be saved.
        if (CollectionUtils.isEmpty(tmpTaskBundle.takeTaskBundleTasksList())) {
            Utilities.addGlobalMessageToContext(
                    "general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        if (!checkTaskBundleConsistency()) {
            Utilities.addGlobalMessageToContext(
                    "taskbundles_bundles_error_inconsistency", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // check if user working in mta account
        if (sessionInformation.isMtaWorkingInMtaAccount()) {

            // adding assigned customer to task bundle object
            LOGGER.debug("adding assigned customers to object");
            // For an MTA the assignment is rebuilt: the current customer first, then the customers
            // referencing the bundle, taken from the reference lists as they stand at save time.
            tmpTaskBundle.getAssignedCustomers().clear();
            tmpTaskBundle.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());

            // Reloaded so the automatically assigned ids reflect references that may have changed
            // since the page was opened.
            loadSspCustomersAndComplianceSets();
            buildAutomaticallyAssignedCustomerIdsList();
            addAssignedCustomers(automaticallyAssignedCustomerIds, tmpTaskBundle, customers);
        }

        // Only bundles that already have an id get the next version; a new bundle keeps the "1"
        // set during creation.
        if (tmpTaskBundle.getManagedObjectId() != null) {
            // taskBundle is not new => increase version
            tmpTaskBundle.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(tmpTaskBundle));
        }

        // These three properties are written on every save, so a bundle that loses its enrollment
        // task is stored with "0" instead of keeping an old "1".
        if (isDalvavioContainerEnrollmentExisting()) {
            // save property for fast identification whether the enrollment type is Dalvavio Container Only
            tmpTaskBundle.setProperty("isDalvavioContainerEnrollment", "1");
        } else {
            tmpTaskBundle.setProperty("isDalvavioContainerEnrollment", "0");
        }

        if (isIosUserEnrollmentExisting()) {
            // save property for fast identification whether the enrollment type is iOS User Enrollment
            tmpTaskBundle.setProperty("isIosUserEnrollment", "1");
        } else {
            tmpTaskBundle.setProperty("isIosUserEnrollment", "0");
        }

        if (isAssignAfwDeviceOwnerPolicyTaskExisting()) {
            // save property for fast identification whether the enrollment type is
            // Android for Work Device Owner Enrollment
            tmpTaskBundle.setProperty("afwDeviceOwnerEnrollment", "1");
        } else {
            tmpTaskBundle.setProperty("afwDeviceOwnerEnrollment", "0");
        }

        try {
            // The managed object type is set right before persisting so the stored object carries
            // it.
            tmpTaskBundle.setManagedObjectType(ManagedObjectType.taskbundle);
            taskBundleService.save(tmpTaskBundle, sessionInformation.getLoggedInUserName());
        } catch (ConcurrentModificationException e) {
            // task bundle was modified
            LOGGER.debug("task bundle was maybe modified in the meantime - reloading", e);
            // On a concurrent change the latest stored copy replaces the working copy, and the
            // user stays on the page with a could-not-save message, so unsaved edits in the
            // working copy are lost.
            try {
                // reload task bundle
                tmpTaskBundle = taskBundleService.get(tmpTaskBundle.getManagedObjectId(), false, false);
            } catch (ObjectNotFoundException onfe) {
                // A bundle deleted meanwhile, or a database error during the reload, sends the
                // user back to the list page.
                LOGGER.debug(onfe);  // LOG stacktrace for debugging problems
                LOGGER.info(String.format("%s: %s", "task bundle  is deleted " + tmpTaskBundle, onfe.getMessage()));
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
            } catch (PersistenceOperationException e1) {
                LOGGER.error("task bundle not saved because of an database error", e1);
                Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
                return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
            } catch (NonUniqueException e1) {
                // this should never occur => ignore
                LOGGER.error(String.format("%s: %s", "There are multiple task bundles with the same id. This should never occur", e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);
                return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
            }
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (NonUniqueException e) {
            Utilities.addGlobalMessageToContext(
                    "inv_taskBundles_taskBundleAlreadyExists", FacesMessage.SEVERITY_ERROR);
            LOGGER.error(String.format("%s: %s", "could not save task bundle, task bundle name is not unique", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            return "";
        } catch (PersistenceOperationException e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("a database error occured", e);
            return "";
        } catch (ObjectNotFoundException e) {
            LOGGER.debug(e);  // LOG stacktrace for debugging problems
            LOGGER.info(String.format("%s: %s", "task bundle is deleted " + tmpTaskBundle, e.getMessage()));
            Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
        }

        // Reached only when the save succeeded.
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
        return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";

    }

    /**
     * The subclass rebuilds its task table data first, then the bound PrimeFaces table, if any, is
     * reset.
     */
    void handleTaskDialogTableReset() {
        initializeTaskTableVariable();
        if (dialogTable != null) {
            dialogTable.reset();
        }
    }

    protected abstract void initializeTaskTableVariable();

    /**
     * Confirming also moves focus back to the add trigger of the task table, which closing does
     * not.
     */
    public void onConfirmDialog() {
        handleTaskDialogTableReset();
        primeFaces.executeScript(PF_TASK_BUNDLE_TASK_DIALOG_WIDGET_VAR_HIDE);
        primeFaces.executeScript("setNextFocusElement('showTaskBundleForm:taskBundleTaskTable:addTrigger')");
        showTaskDialog = false;
    }

    /**
     * Closing resets the table and hides the dialog like confirming, but leaves focus as it is.
     */
    public void onCloseDialog() {
        handleTaskDialogTableReset();
        primeFaces.executeScript(PF_TASK_BUNDLE_TASK_DIALOG_WIDGET_VAR_HIDE);
        showTaskDialog = false;
    }

    /**
     * onCancel() method
     *
     * @return outcome
     */
    public String onCancel() {
        // Discards all changes by redirecting to the list without saving.
        LOGGER.debug("onCancel()");
        return "/content/taskbundle/listTaskBundles.xhtml?faces-redirect=true";
    }


    /**
     * onDeleteTask() method
     */
    public String onDeleteTask(Integer index) {

        // The index is a position in tmpTaskBundleTasks; a null index leaves everything unchanged.
        if(index == null) {
            return "";
        }

        tmpTask = tmpTaskBundleTasks.get(index);

        // reset the flag belonging to the transition type of the deleted task
        if (TransitionType.enroll.equals(tmpTask.getTransitionType())) {
            this.isEnrollSet = false;
        } else if (TransitionType.decommission.equals(tmpTask.getTransitionType())) {
            this.isDecommissionSet = false;
        } else if (TransitionType.wipe.equals(tmpTask.getTransitionType())) {
            this.isWipeSet = false;
        } else if (TransitionType.container_remove_all_settings.equals(tmpTask.getTransitionType())) {
            this.containerRemoveAllSettingsSet = false;
        } else if (TransitionType.schedule_os_update.equals(tmpTask.getTransitionType())) {
            this.isOsUpdateSet = false;
        }

        // Removes the task from the working list and the bundle property whose key is the task's
        // taskBundleTaskType value.
        tmpTaskBundleTasks.remove(tmpTask);
        tmpTaskBundle.removeProperty(tmpTask.getPropertyValue("taskBundleTaskType"));

        // update positions
        int pos = 0;
        for (TaskBundleTask task : tmpTaskBundleTasks) {
            task.setPosition(pos);
            pos += 1;
        }

        // Pushes the new order into the bundle and then runs the subclass consistency check.
        updateCurrentTaskBundle();
        checkTaskBundleConsistency();

        // refresh menu
        refreshTaskMenu();
        return "";
    }


    /**
     * onMoveTaskOneDown() method
     */
    public void onMoveTaskOneDown(Integer index) {

        // Swaps the position values of the task at index and the one below it, and
        // updateCurrentTaskBundle then re-sorts both lists.
        LOGGER.debug("onMoveTaskOneDown(" + index + ")");

        if (index == null) {
            errorMoveTaskBundleTask();
            return;
        }

        // task can't move if it's the last two positions and wipe/decommission is set
        if (index == tmpTaskBundleTasks.size() - 2 && (isWipeSet || isDecommissionSet)) {
            errorMoveTaskBundleTask();
            return;
        } else if (index == tmpTaskBundleTasks.size() - 1){
            // task can't move if it's the last position => can't go down
            errorMoveTaskBundleTask();
            return;
        }

        // move index down
        if (index < tmpTaskBundleTasks.size() - 1) {
            tmpTaskBundleTasks.get(index).setPosition(index + 1);
            tmpTaskBundleTasks.get(index + 1).setPosition(index);
        }

        updateCurrentTaskBundle();
        checkTaskBundleConsistency();
    }


    /**
     * onMoveTaskOneUp(Integer index) method
     */
    public void onMoveTaskOneUp(Integer index) {
        LOGGER.debug("onMoveTaskOneUp(" + index + ")");

        if(index == null) {
            errorMoveTaskBundleTask();
            return;
        }

        // With enroll at position 0, the task at index 1 may not move up, so enroll stays first.
        if (this.isEnrollSet) {
            // enroll is set => task can't be moved if its up next to enroll
            if (index == 1) {
                errorMoveTaskBundleTask();
                return;
            }
        }

        // Index 0 or an index past the end changes no positions; the list is still re-synchronized
        // below.
        if (index > 0 && index < tmpTaskBundleTasks.size()) {
            tmpTaskBundleTasks.get(index).setPosition(index - 1);
            tmpTaskBundleTasks.get(index - 1).setPosition(index);
        }

        updateCurrentTaskBundle();
        checkTaskBundleConsistency();
    }


    /**
     * onMoveTaskToTop(Integer index) method
     */
    public void onMoveTaskToTop(Integer index) {

        // Positions are expected to match list indexes here, which updateCurrentTaskBundle
        // establishes by sorting.
        LOGGER.debug("onMoveTaskToTop(" + index + ")");

        // nothing to move without tasks
        if(tmpTaskBundleTasks.isEmpty()) {
            return;
        }

        // isIndexInRange excludes index 0, so asking to move the first task reports an error.
        if (index != null && isIndexInRange(index, tmpTaskBundleTasks)) {
            // Without enroll at the top, every task before the target shifts down one; for
            // positions 0..3 and index 2, tasks 0 and 1 become 1 and 2 and the target becomes 0.
            if (!tmpTaskBundleTasks.get(0).getTransitionType().equals(TransitionType.enroll)) {
                for (TaskBundleTask task : tmpTaskBundleTasks) {

                    // abort if task reached
                    if (task.getPosition().equals(index)) {
                        break;
                    }

                    task.setPosition(task.getPosition() + 1);
                }
                tmpTaskBundleTasks.get(index).setPosition(0);
            } else {
                // handle Enrollment-Type
                tmpTaskBundleTasks.get(0).setPosition(0);
                Integer pos = 1;

                final TaskBundleTask taskToMove = tmpTaskBundleTasks.get(index);
                taskToMove.setPosition(pos);

                for (TaskBundleTask task : tmpTaskBundleTasks) {
                    if (!task.getPosition().equals(0) && !(task).equals(taskToMove)) {
                        pos += 1;
                        task.setPosition(pos);
                    }
                }
            }
            updateCurrentTaskBundle();
            checkTaskBundleConsistency();

        } else {
            errorMoveTaskBundleTask();
        }
    }


    /**
     * Accepts 1 up to size-1; for four tasks that is 1, 2 or 3, and index 0 is out of range.
     */
    protected boolean isIndexInRange(Integer index, final List<TaskBundleTask> tbt) {
        return (index < tbt.size() && index > 0);
    }


    /**
     * onMoveTaskToBottom(Integer index) method
     */
    public void onMoveTaskToBottom(Integer index) {

        // Works on the bundle's own task list rather than on tmpTaskBundleTasks, and then
        // resynchronizes through updateCurrentTaskBundle.
        LOGGER.debug("onMoveTaskToBottom(" + index + ")");

        final int finalPosition;

        // nothing to move without tasks
        if(tmpTaskBundle.takeTaskBundleTasksList().isEmpty()) {
            return;
        }

        finalPosition = tmpTaskBundle.takeTaskBundleTasksList().size() - 1;
        // A null index or a task already at the last position is reported as an error.
        if (index != null && !index.equals(finalPosition)) {
            // If we have a wipe-task, he has to be the last,
            // so it isn't allowed to go down after wipe
            int finalPosition2 = finalPosition;
            // With wipe or decommission set, the target slot is one above the end so that task
            // stays last.
            if (isWipeSet || isDecommissionSet) {
                finalPosition2--;
            }

            // set final position for the moved task
            TaskBundleTask taskToMove = tmpTaskBundle.takeTaskBundleTasksList().get(index);
            taskToMove.setPosition(finalPosition2);

            for (int i = index; i <= finalPosition2; i++) {
                // also move other tasks up
                if(!tmpTaskBundle.takeTaskBundleTasksList().get(i).equals(taskToMove)) {
                    tmpTaskBundle.takeTaskBundleTasksList().get(i).setPosition(tmpTaskBundle.takeTaskBundleTasksList().get(i).getPosition() - 1);
                }
            }
            updateCurrentTaskBundle();
            checkTaskBundleConsistency();
        } else {
            errorMoveTaskBundleTask();
        }
    }


    /**
     * Only sets flags and does not clear them; transition types without a flag are ignored.
     */
    protected void checkTaskShow(TaskBundleTask task) {
        switch (task.getTransitionType()) {
            case enroll:
                this.isEnrollSet = true;
                break;
            case decommission:
                this.isDecommissionSet = true;
                break;
            case wipe:
                this.isWipeSet = true;
                break;
            case schedule_os_update:
                this.isOsUpdateSet = true;
                break;
            case container_remove_all_settings:
                this.containerRemoveAllSettingsSet = true;
                break;
            default:
                // nothing to do
        }
    }


    // The switch to edit mode is only available, if the replacement for this method is called to ensure every
    // underlying method can't be called by an unauthorized user
    @SuppressWarnings({"SameReturnValue", "unused"})
    public boolean checkSwitchToEditMode(final boolean methodCallByUi) {
        // Requires the update right, show mode, and that the bundle belongs to the customer
        // currently worked in.
        return SecurityUtilities.hasUserSufficientRights("TASKBUNDLE_UPDATE", methodCallByUi) &&
                !editMode && sessionInformation.getCurrentCustomerId().equals(tmpTaskBundle.getCustomer().getCustomerId());
    }


    /**
     * onSwitchToEditMode() method
     */
    public void onSwitchToEditMode() {

        LOGGER.debug("onSwitchToEditMode()");

        // Passing false means a failed check rejects the request; the mode and title then stay
        // unchanged.
        if (!checkSwitchToEditMode(false)) {
            return;
        }

        // The title switches to the edit caption together with the mode.
        pageTitle = facesContextService.getLocalizedMessage("taskbundles_bundles_showBundles_editPackage_caption");
        editMode = true;
    }


    /**
     * setter for send message content
     */

    public void setSendMsgContent() {
        // Encrypts tmpSendMessage into tmpTask under the sendMessageContent key with the system
        // configuration, recording the logged-in user.
        try {
            ManagedObjectUtils.setContentEncrypted("sendMessageContent", tmpSendMessage, tmpTaskBundle, tmpTask, mdmSystemConfiguration, sessionInformation.getLoggedInUserName());
        } catch (EncryptionException e) {
            // log exception and continue. User sees 'an error occurred' message.

            final String errid = UUID.randomUUID().toString();
            final String msg = "could not encrypt message for customer " + tmpTaskBundle.getCustomer();
            LOGGER.error(String.format("%s: %s", "[id=" + errid + "] " + msg, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            errorEvents.fire(new ErrorEvent(e, new Date(), sessionInformation.getLoggedInCustomerName(), sessionInformation.getLoggedInUserName(), null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.OTHER, errid));
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }


    /**
     * getter for send message content
     */
    public String getSendMsgContent(final TaskBundleTask bundleTask) {
        // Returns null when decryption fails, after logging and showing a generic error;
        // getTaskDescription passes this result on to abbreviate.
        String messageContent = null;
        try {
            messageContent = ManagedObjectUtils.getDecrypedContent("sendMessageContent", tmpTaskBundle, bundleTask, mdmSystemConfiguration);

        } catch (DecryptionException e) {
            // log exception and continue. User sees 'an error occurred' message.

            final String errid = UUID.randomUUID().toString();
            final String msg = "could not decrypt message for customer " + tmpTaskBundle.getCustomer();
            LOGGER.error(String.format("%s: %s", "[id=" + errid + "] " + msg, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            errorEvents.fire(new ErrorEvent(e, new Date(), sessionInformation.getLoggedInCustomerName(), sessionInformation.getLoggedInUserName(), null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.OTHER, errid));
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        return messageContent;
    }

    /**
     * Shared message for every refused move.
     */
    protected void errorMoveTaskBundleTask() {
        Utilities.addGlobalMessageToContext("taskbundles_bundles_error_move_taskBundleTask", FacesMessage.SEVERITY_ERROR);
    }

    public void createOrLoadTaskBundleTask(final String titleMessage, final TransitionType type) {

        // Reads the request parameters directly instead of through SessionParams.
        final Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext()
                .getRequestParameterMap();

        this.isNewTask = BooleanParser.isValueTrue(paramMap.get("createNew"));
        this.afwApp = BooleanParser.isValueTrue(paramMap.get("afwApp"));

        // The localized title doubles as the name of a new task.
        this.headertxt = Utilities.getLocalizedMessage(titleMessage);

        // A new task is named, typed and positioned here but not added to the bundle by this
        // method.
        if (this.isNewTask) {
            tmpTask = new TaskBundleTask();
            tmpTask.setName(headertxt);
            tmpTask.setTransitionType(type);
            tmpTask.setInsertedBy(sessionInformation.getLoggedInUserName());

            setPositionForNewTask();

            // check if Dalvavio Container Enrollment is activated
            if (BooleanParser.isValueTrue(paramMap.get("dalvavioContainerEnrollment"))) {
                tmpTask.setProperty("isDalvavioContainerEnrollment", "true", sessionInformation.getLoggedInUserName());
                tmpTask.setName(Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_enroll_dalvavioContainerEnrollment"));
            }

        } else {
            // The objectId parameter is parsed as an index into the bundle's task list, not as a
            // database id.
            String index = paramMap.get("smc_param_objectId");
            if (index == null) {
                LOGGER.error("could not load task bundle task, index is null");
                return;
            }

            try {
                int pos = Integer.parseInt(index);
                tmpTask = tmpTaskBundle.takeTaskBundleTasksList().get(pos);
                // Reopening an install_app task for an Android for Work approved app sets afwApp
                // again, because that flag is not otherwise restored.
                if (TransitionType.install_app.equals(tmpTask.getTransitionType()) && ManagedObjectType.afwapprovedapp.equals(tmpTask.getManagedObject().getManagedObjectType())) {
                    this.afwApp = true;
                }
            } catch (final NumberFormatException e) {
                LOGGER.error(String.format("%s: %s", "could not parse index from task bundle task:" + paramMap.get("smc_param_objectId"), e.getMessage()));
            }
        }
    }

    /**
     * Returns the name of the first app whose identifier matches, or the identifier itself when
     * none matches.
     */
    public String getAppNameByIdentifier(final String identifier) {
        final Optional<AppContainer> result = appsToRemove.stream()
                .filter(app -> identifier.equals(app.getIdentifier()))
                .findFirst(); // 'findFirst' is lazy !!!
        if (result.isPresent()) {
            return result.get().getName();
        }
        return identifier;
    }

    /**
     * Apps with a null identifier are skipped; a null or empty app list or a null identifier
     * returns the identifier unchanged.
     */
    protected String getVppAppNameByIdentifier(final String identifier) {
        if (!CollectionUtils.isEmpty(vppApps) && identifier != null) {
            final Optional<App> result = vppApps.stream().filter(app -> app.getIdentifier() != null )
                    .filter(app -> app.getIdentifier()
                            .equals(identifier)).findFirst();

            if (result.isPresent()) {
                return result.get().getName();
            }
            return identifier;
        }
        return identifier;
    }


    /**
     * Enroll shifts every task down one and takes 0; wipe and decommission take the slot after the
     * last task; other types follow setPositionForNewTaskDefault. For three tasks a new enroll
     * task gets 0 and the others become 1, 2 and 3.
     */
    public void setPositionForNewTask() {
        int nextPosition = tmpTaskBundle.takeTaskBundleTasksList().size();
        switch(tmpTask.getTransitionType()) {
            case enroll:
                tmpTaskBundle.takeTaskBundleTasksList()
                        .forEach(taskBundleTask -> taskBundleTask.setPosition(taskBundleTask.getPosition() + 1));
                tmpTask.setPosition(0);
                break;
            case decommission:
            case wipe:
                tmpTask.setPosition(nextPosition);
                break;
            default:
                setPositionForNewTaskDefault(nextPosition);
        }
    }

    /**
     * Same rules applied to the passed list, but the default case still works on tmpTaskBundle's
     * list through setPositionForNewTaskDefault.
     */
    public void setPositionForNewTask(List<TaskBundleTask> tmpTaskBundleTasks) {
        int nextPosition = tmpTaskBundleTasks.size();
        switch(tmpTask.getTransitionType()) {
            case enroll:
                tmpTaskBundleTasks
                        .forEach(taskBundleTask -> taskBundleTask.setPosition(taskBundleTask.getPosition() + 1));
                tmpTask.setPosition(0);
                break;
            case decommission:
            case wipe:
                tmpTask.setPosition(nextPosition);
                break;
            default:
                setPositionForNewTaskDefault(nextPosition);
        }
    }


    /**
     * When wipe or decommission is set, the last task moves to nextPosition and the new task takes
     * its old slot; with three tasks and wipe at 2, wipe becomes 3 and the new task 2.
     */
    protected void setPositionForNewTaskDefault(int nextPosition) {
        if (!isDecommissionSet && !isWipeSet) {
            tmpTask.setPosition(nextPosition);
        } else {
            tmpTaskBundle.takeTaskBundleTasksList().get(nextPosition - 1).setPosition(nextPosition);
            tmpTask.setPosition(nextPosition - 1);
        }
    }

    /**
     * Lets a replacement task take over the slot of the task it replaces.
     */
    protected void setPositionFromReplacedTask(int positionFromOldTask, TaskBundleTask newTask) {
        newTask.setPosition(positionFromOldTask);
    }

    /**
     * Only an MTA working in its own account can assign other customers; otherwise the customer
     * lists keep their earlier values.
     */
    protected void loadAvailableCustomersForAssignment() {
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            return;
        }

        try {

            // rebuild list
            buildAutomaticallyAssignedCustomerIdsList();
            // fill list with all customers: this taskBundle may be used by ANY customer of the MTA
            customers = customerService.listAllNonMta();

            selectableCustomers = new ArrayList<>(customers.size());

            customers.forEach((cust) -> {
                // add all customers: user (referencedToCustomer) may assign all customers to this task bundle
                SelectItem selectItem = new SelectItem(cust.getCustomerId(), StringUtils.replace(cust.getName(), "\"", "''"), null, false, true);
                // disable checkbox if customer is already assigned automatically
                selectItem.setDisabled(automaticallyAssignedCustomerIds.contains(cust.getCustomerId()));
                selectableCustomers.add(selectItem);
            });

            // init empty list (no customers preselected)
            selectedCustomerIds = new ArrayList<>();

            // fill selected customers list
            tmpTaskBundle.getAssignedCustomers().forEach(assignedCust -> selectedCustomerIds.add(assignedCust.getCustomerId()));

        } catch (PersistenceOperationException e1) {
            LOGGER.error("could not load customer list for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e1);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Appends to automaticallyAssignedCustomerIds without clearing it and needs
     * loadSspCustomersAndComplianceSets to have run, since it reads both lists.
     */
    public void buildAutomaticallyAssignedCustomerIdsList() {
        // add ids of customers using this task bundle as compliance action
        complianceCriteriaSets.forEach(set -> automaticallyAssignedCustomerIds.add(set.getCustomer().getCustomerId()));

        // add ids of customers using this task bundle as SSP enrollment package
        sspCustomers.forEach(sspCust -> automaticallyAssignedCustomerIds.add(sspCust.getCustomerId()));
    }


    /**
     * Both lists come from the service for the current bundle and replace the earlier values.
     */
    protected void loadSspCustomersAndComplianceSets() {
        sspCustomers = taskBundleService.getListOfSSPCustomerReferences(tmpTaskBundle);
        complianceCriteriaSets = taskBundleService.getListOfComplianceCriteriaSetReferences(tmpTaskBundle);
    }

    /**
     * The name is resolved with the enum's valueOf; the result is true as soon as one task of that
     * type is found.
     */
    public boolean isTaskTransitionSet(final String transitionType) {
        TransitionType tmpTransitionType = null;
        tmpTransitionType = tmpTransitionType.valueOf(transitionType);
        if (tmpTransitionType == null) {
            return false;
        }
        for (final TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
            if (tmpTransitionType.equals(task.getTransitionType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an enroll task carries a true isDalvavioContainerEnrollment property, as set by
     * createOrLoadTaskBundleTask.
     */
    public boolean isDalvavioContainerEnrollmentExisting() {
        return tmpTaskBundle.takeTaskBundleTasksList().stream()
                .anyMatch(t -> TransitionType.enroll.equals(t.getTransitionType()) && BooleanParser
                        .isValueTrue(t.getPropertyValue("isDalvavioContainerEnrollment")));
    }

    /**
     * Same check as the container enrollment test, but for the isIosUserEnrollment task property.
     */
    public boolean isIosUserEnrollmentExisting() {
        return tmpTaskBundle.takeTaskBundleTasksList().stream()
                .anyMatch(t -> TransitionType.enroll.equals(t.getTransitionType()) && BooleanParser
                        .isValueTrue(t.getPropertyValue("isIosUserEnrollment")));
    }

    /**
     * True when either an AFW device owner or an AFW profile owner policy is assigned.
     */
    public boolean isAssignAnyAfwPolicyTaskExisting() {
        return isAssignAfwDeviceOwnerPolicyTaskExisting() || isAssignAfwProfileOwnerPolicyTaskExisting();
    }

    /**
     * The cast to AndroidProfile is reached only after the androidProfile type check has matched,
     * because && short-circuits.
     */
    public boolean isAssignAfwDeviceOwnerPolicyTaskExisting() {
        return tmpTaskBundle.takeTaskBundleTasksList().stream()
                .anyMatch(t -> TransitionType.install_profile.equals(t.getTransitionType()) && ManagedObjectType.androidProfile
                        .equals(t.getManagedObject().getManagedObjectType()) && AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION
                                .equals(((AndroidProfile) t.getManagedObject()).getAndroidProfileType()));
    }

    /**
     * Same test as the device owner one, but for the plain AFW configuration profile type.
     */
    public boolean isAssignAfwProfileOwnerPolicyTaskExisting() {
        return tmpTaskBundle.takeTaskBundleTasksList().stream()
                .anyMatch(t -> TransitionType.install_profile.equals(t.getTransitionType()) && ManagedObjectType.androidProfile
                        .equals(t.getManagedObject().getManagedObjectType()) && AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION
                                .equals(((AndroidProfile) t.getManagedObject()).getAndroidProfileType()));
    }

    public abstract boolean isDalvavioContainerPolicyAssignmentExisting();

    /**
     * True if any task fails the subclass rule for container-only enrollment.
     */
    public boolean hasDalvavioContainerEnrollmentIncompatibleTasks() {
        return tmpTaskBundle.takeTaskBundleTasksList().stream().anyMatch(task -> isTaskInvalidForDalvavioContainerEnrollment(task));
    }

    /**
     * A task is marked invalid only in a container enrollment bundle and only if the subclass
     * rejects it; without container enrollment every task is valid.
     */
    public boolean isTaskValid(final TaskBundleTask task) {
        boolean status = true;
        if (isDalvavioContainerEnrollmentExisting() && isTaskInvalidForDalvavioContainerEnrollment(task)) {
            status = false;
        }
        return status;
    }

    protected abstract boolean isTaskInvalidForDalvavioContainerEnrollment(final TaskBundleTask task);

    /**
     * Both checks always run, so both error messages can appear together; either failure makes the
     * result false.
     */
    public boolean checkTaskbundleConsistencyForDalvavioContainerEnrollment() {
        boolean status = isDalvavioContainerPolicyAssignmentExisting();
        if (!status) {
            Utilities.addGlobalMessageToContext("inv_taskBundles_dalvavioContainerOnlyEnrollmentNeedsContainerPolicy",
                    FacesMessage.SEVERITY_ERROR);
        }
        if (hasDalvavioContainerEnrollmentIncompatibleTasks()) {
            status = false;
            Utilities.addGlobalMessageToContext(
                    "inv_taskBundles_dalvavioContainerOnlyEnrollmentIncompatibleTasksExisting",
                    FacesMessage.SEVERITY_ERROR);
        }
        return status;
    }

    public abstract String getNameByIdentifier(final String type, final String identifier);


    /**
     * Only profile and app install, uninstall and deassign tasks have a description column.
     */
    public boolean taskHasDescription(final TaskBundleTask task) {
        if ((task.getTransitionType() != TransitionType.install_profile)
                && (task.getTransitionType() != TransitionType.uninstall_profile)
                && (task.getTransitionType() != TransitionType.install_app)
                && (task.getTransitionType() != TransitionType.uninstall_app)
                && (task.getTransitionType() != TransitionType.deassign_app)) {
            return false;
        }
        return true;
    }

    /**
     * Only install_profile and install_app tasks show a version.
     */
    public boolean taskHasVersion(final TaskBundleTask task) {
        if (task.getTransitionType() != TransitionType.install_profile && task.getTransitionType() != TransitionType.install_app) {
            return false;
        }
        return true;
    }


    /**
     * Transition types not handled below leave the description as an empty string.
     */
    public String getTaskDescription(final TaskBundleTask task) {
        String description = "";
        switch (task.getTransitionType()) {
            case enroll:
                // Enroll uses a different text when the bundle is a container enrollment.
                if (isDalvavioContainerEnrollmentExisting()) {
                    description = Utilities
                            .getLocalizedMessage("taskbundles_bundles_typeDescr_enroll_dalvavioContainerEnrollment_info");
                } else {
                    description = Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_enroll_info");
                }
                break;
            case decommission:
                description = Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_decommission_info");
                break;
            case wipe:
                description = Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_wipe_info");
                break;
            case schedule_os_update:
                description = Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_ios_os_update_info");
                break;
            case container_remove_all_settings:
                description = Utilities
                        .getLocalizedMessage("taskbundles_bundles_typeDescr_container_remove_all_settings_info");
                break;
            case install_profile:
                description = task.getManagedObject().getName();
                break;
            case uninstall_profile:
                // Prefers the stored provisioning profile name and otherwise asks the subclass to
                // resolve the profile identifier.
                description = task.getPropertyValue("provisioningProfileName") != null ? task.getPropertyValue("provisioningProfileName") :
                        getNameByIdentifier("uninstall_profile", task.getPropertyValue("profileIdentifier"));
                break;
            case unassign_ios_user_policy:
                description =
                        getNameByIdentifier("unassign_ios_user_policy", task.getPropertyValue("profileIdentifier"));
                break;
            case install_app:
                description = task.getManagedObject().getName();
                break;
            case uninstall_app:
                // Uninstall shows the raw app identifier, while deassign resolves it through the
                // subclass.
                description = task.getPropertyValue("appIdentifier");
                break;
            case deassign_app:
                description = getNameByIdentifier("deassign_app", task.getPropertyValue("appIdentifier"));
                break;
            case send_msg:
                // Decrypts the message on every call and shows it abbreviated.
                description = AdditionalStringUtils.abbreviate(getSendMsgContent(task));
                break;
            case container_lock:
                description = Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_container_lock_info");
                break;
            case container_unlock:
                description = Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_container_unlock_info");
                break;
            case container_reset_password:
                description =
                        Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_container_reset_password_info");
                break;
            case trigger_smsec_scan_now:
                description =
                        Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_trigger_smsec_scan");
                break;
        }

        return description;
    }


    /**
     * Adds a created task only when no non-enroll task already points at the same managed object
     * id; enroll tasks are left out of that comparison.
     */
    protected void addCreatedTaskToTmpTaskBundle(final List<TaskBundleTask> taskList) {
        for (final TaskBundleTask createdTask : taskList) {
            if(tmpTaskBundle.takeTaskBundleTasksList().stream()
                    .filter(t -> !TransitionType.enroll.equals(t.getTransitionType()))
                    .allMatch(t -> !t.getManagedObject().getManagedObjectId().equals(createdTask.getManagedObject().getManagedObjectId()))) {
                // Each created task becomes tmpTask and is positioned before it is added.
                tmpTask = createdTask;
                // Positioned before it is added, so each following created task sees the grown
                // list size.
                setPositionForNewTask();
                tmpTaskBundle.addTaskBundleTask(createdTask);
            }
        }
    }

    /**
     * Rebuilds the bundle's task list from tmpTaskBundleTasks in position order; the sort is in
     * place, so afterwards list indexes match the positions used by the move methods.
     */
    public void updateCurrentTaskBundle() {
        this.tmpTaskBundle.setTaskBundleTasks(new ArrayList<>());
        Comparator<TaskBundleTask> compareByPosition = (t1, t2) -> t1.getPosition().compareTo(t2.getPosition());
        Collections.sort(this.tmpTaskBundleTasks, compareByPosition);
        for (final TaskBundleTask task : tmpTaskBundleTasks) {
            tmpTaskBundle.addTaskBundleTask(task);
        }
    }

    /**
     * The task type argument is not used; the flag alone opens the dialog.
     */
    public String onShowTaskBundleTask(final String taskType) {
        showTaskDialog = true;
        return "";
    }


    /**
     * Subclass hooks for naming, container policy uniqueness, the add menu and the presence of
     * enrollment, policy or inconsistent tasks.
     */
    protected abstract boolean hasTaskProperName(final TaskBundleTask taskToEvaluate);

    protected abstract boolean checkAssignmentUniquenessOfContainerPolicies(TaskBundleTask taskToEvaluate);

    protected abstract void refreshTaskMenu();

    protected abstract boolean isEnrollmentTaskInCurrentTaskBundle();

    protected abstract boolean isTaskInconsistent(TaskBundleTask taskToEvaluate);

    protected abstract boolean isPolicyTaskInCurrentTaskBundle();

    /**
     * getEditMode() method
     *
     * @return editMode
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * getTmpTaskbundle() method
     *
     * @return tmpTaskBundle
     */
    public TaskBundle getTmpTaskBundle() {
        return tmpTaskBundle;
    }


    /**
     * setTmpTaskbundle(TaskBundle tmpTaskBundle) method
     */
    public void setTmpTaskBundle(TaskBundle tmpTaskBundle) {
        this.tmpTaskBundle = tmpTaskBundle;
    }

    @Override
    public List<Long> getSelectedCustomerIds() {
        return selectedCustomerIds;
    }

    /**
     * Automatically assigned ids are always appended because their checkboxes are disabled and so
     * are not submitted; an id present in both lists appears twice.
     */
    @Override
    public void setSelectedCustomerIds(List<Long> selectedCustomerIds) {
        // "join" the lists
        List<Long> allSelectedIds = new ArrayList<>();
        allSelectedIds.addAll(selectedCustomerIds);
        allSelectedIds.addAll(automaticallyAssignedCustomerIds);
        this.selectedCustomerIds = allSelectedIds;
    }

    @Override
    public List<SelectItem> getSelectableCustomers() {
        return selectableCustomers;
    }

    @Override
    public void setSelectableCustomers(List<SelectItem> selectableCustomers) {
        this.selectableCustomers = selectableCustomers;
    }

    /**
     * Platform of the bundle; set on new bundles and used to load installed and unique apps.
     */
    public abstract OsPlatform getPlatform();

    // a task bundle referenced as SSP enrollment package has to contain an enrollment task
    public boolean isTaskBundleSaveableDueToSspReference() {
        // Asks the service for the SSP references on each call instead of using the list loaded at
        // initialization.
        if (isUsedAsSspReference()) {
            boolean hasEnrollmentTask =
                    tmpTaskBundleTasks.stream().anyMatch(task -> task.getTransitionType().equals(TransitionType.enroll));
            if (!hasEnrollmentTask) {
                return false;
            }
        }
        return true;
    }

    public boolean isUsedAsSspReference() {
        return !taskBundleService.getListOfSSPCustomerReferences(tmpTaskBundle).isEmpty();
    }

    /**
     * Subclass hook run during initialization, after the task flags are set.
     */
    public abstract void checkTaskBundleReferences();


    public abstract boolean renderUninstallProfileAndPolicyDialogContent(OsPlatform platform);

    public TaskBundleTask getTmpTask() {
        return tmpTask;
    }

    public void setTmpTask(TaskBundleTask tmpTask) {
        this.tmpTask = tmpTask;
    }

    public List<AppContainer> getAppsToRemove() {
        return appsToRemove;
    }

    public void setAppsToRemove(List<AppContainer> appsToRemove) {
        this.appsToRemove = appsToRemove;
    }

    public TransitionType getSelectedTransitionType() {
        return selectedTransitionType;
    }

    public void setSelectedTransitionType(TransitionType selectedTransitionType) {
        this.selectedTransitionType = selectedTransitionType;
    }

    public List<App> getAppsToInstall() {
        return appsToInstall;
    }

    public void setAppsToInstall(List<App> appsToInstall) {
        this.appsToInstall = appsToInstall;
    }

    public boolean isEnrollSet() {
        return isEnrollSet;
    }

    public void setEnrollSet(boolean isEnrollSet) {
        this.isEnrollSet = isEnrollSet;
    }

    public boolean isDecommissionSet() {
        return isDecommissionSet;
    }

    public void setDecommissionSet(boolean isDecommissionSet) {
        this.isDecommissionSet = isDecommissionSet;
    }

    public boolean isWipeSet() {
        return isWipeSet;
    }

    public void setWipeSet(boolean isWipeSet) {
        this.isWipeSet = isWipeSet;
    }

    public String getHeadertxt() {
        return headertxt;
    }

    public void setHeadertxt(String headertxt) {
        this.headertxt = headertxt;
    }

    public String getTmpSendMessage() {
        return tmpSendMessage;
    }

    public void setTmpSendMessage(String tmpSendMessage) {
        this.tmpSendMessage = tmpSendMessage;
    }

    public List<SelectItem> getSelectableAppIdentifierTypes() {
        return selectableAppIdentifierTypes;
    }

    public void setSelectableAppIdentifierTypes(List<SelectItem> selectableAppIdentifierTypes) {
        this.selectableAppIdentifierTypes = selectableAppIdentifierTypes;
    }

    public String getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(String selectionType) {
        this.selectionType = selectionType;
    }

    public String getTmpCustomIdentifier() {
        return tmpCustomIdentifier;
    }

    public void setTmpCustomIdentifier(String tmpCustomIdentifier) {
        this.tmpCustomIdentifier = tmpCustomIdentifier;
    }

    public boolean isContainerRemoveAllSettingsSet() {
        return containerRemoveAllSettingsSet;
    }

    public void setContainerRemoveAllSettingsSet(boolean containerRemoveAllSettingsSet) {
        this.containerRemoveAllSettingsSet = containerRemoveAllSettingsSet;
    }

    /**
     * Compares the given text with the name of the container configuration profile type.
     */
    public boolean isContainerProfile(final String profileType) {
        return AndroidProfileType.CONTAINER_CONFIGURATION.toString().equals(profileType);
    }

    public boolean isTmpCustomContainerFlag() {
        return tmpCustomContainerFlag;
    }

    public void setTmpCustomContainerFlag(boolean tmpCustomContainerFlag) {
        this.tmpCustomContainerFlag = tmpCustomContainerFlag;
    }

    public boolean isUsedAsComplianceAction() {
        return usedAsComplianceAction;
    }

    public boolean isUsedAsSspEnrollmentPackage() {
        return usedAsSspEnrollmentPackage;
    }

    public boolean isAfwApp() {
        return afwApp;
    }

    public void setAfwApp(boolean afwApp) {
        this.afwApp = afwApp;
    }

    public boolean isVersionEditable() {
        return versionEditable;
    }

    public boolean isDalvavioContainerAvailable() {
        return dalvavioContainerAvailable;
    }

    public boolean isOsUpdateSet() {
        return isOsUpdateSet;
    }

    public void setOsUpdateSet(boolean isOsUpdateSet) {
        this.isOsUpdateSet = isOsUpdateSet;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isContainsInstallAppTask() {
        // True when any task is an install_app task.
        return tmpTaskBundle.takeTaskBundleTasksList().stream()
                .anyMatch(task -> task.getTransitionType().equals(TransitionType.install_app));
    }

    public boolean isAddTaskMenuPanelEmpty() {
        // Looks the menu up by client id; a missing menu or one without rendered children counts
        // as empty.
        UIComponent menu = FacesContext.getCurrentInstance().getViewRoot()
                .findComponent("showTaskBundleForm:taskBundleTaskTable:addTaskMenu");
        if (menu != null && menu.getChildren() != null) {
            return menu.getChildren().stream().filter(c -> c.isRendered()).count() == 0;
        } else {
            return true;
        }
    }

    public void setAddTaskMenuPanel(Menu addTaskMenuPanel) {
        this.addTaskMenuPanel = addTaskMenuPanel;
    }

    public Menu getAddTaskMenuPanel() {
        return this.addTaskMenuPanel;
    }

    @SuppressWarnings("unused")
    public boolean isAfwEnrollment() {
        // Enrollment with any AFW policy assigned counts as AFW enrollment, otherwise as non-AFW
        // enrollment.
        return isEnrollSet() && isAssignAnyAfwPolicyTaskExisting();
    }

    @SuppressWarnings("unused")
    public boolean isNonAfwEnrollment() {
        return isEnrollSet() && !isAssignAnyAfwPolicyTaskExisting();
    }

    public boolean isSmSecOnly() {
        return smSecOnly;
    }

    public List<App> getVppApps() {
        return vppApps;
    }

    public void setVppApps(List<App> vppApps) {
        this.vppApps = vppApps;
    }

    public boolean isContinueOnAppFailure() {
        return continueOnAppFailure;
    }

    public void setContinueOnAppFailure(boolean continueOnAppFailure) {
        this.continueOnAppFailure = continueOnAppFailure;
    }

    public List<Customer> getSspCustomers() {
        return sspCustomers;
    }

    public void setSspCustomers(List<Customer> sspCustomers) {
        this.sspCustomers = sspCustomers;
    }

    public boolean isNewTask() {
        return this.isNewTask;
    }

    public void setNewTask(boolean isNewTask) {
        this.isNewTask = isNewTask;
    }

    public void setUsedAsSspEnrollmentPackage(boolean usedAsSspEnrollmentPackage) {
        this.usedAsSspEnrollmentPackage = usedAsSspEnrollmentPackage;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
    }

    public List<Long> getAutomaticallyAssignedCustomerIds() {
        return automaticallyAssignedCustomerIds;
    }

    public void setAutomaticallyAssignedCustomerIds(List<Long> automaticallyAssignedCustomerIds) {
        this.automaticallyAssignedCustomerIds = automaticallyAssignedCustomerIds;
    }


    // Getter for the Page Title
    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Labels of the two enrollment wizard steps; getStepsActiveIndex points into this list.
     */
    public List<String> getWizardSteps() {
        return Arrays.asList(facesContextService.getLocalizedMessage("taskbundle_enrollment_wizard_step_enrollment_type_selection"),
                facesContextService.getLocalizedMessage("taskbundle_enrollment_wizard_step_policy_selection"));
    }

    /**
     * Labels of the two policy assignment wizard steps, indexed by
     * getStepsActiveIndexPolicyAssignment.
     */
    public List<String> getWizardStepsPolicyAssignment() {
        return Arrays.asList(facesContextService.getLocalizedMessage("taskbundle_policy_assignment_wizard_step_policy_type_selection"),
                facesContextService.getLocalizedMessage("taskbundle_policy_assignment_wizard_step_policy_selection"));
    }

    public int getStepsActiveIndex() {
        return activeWizardStep;
    }

    public int getStepsActiveIndexPolicyAssignment() {
        return activePolicyAssignmentWizardStep;
    }

    public List<DefaultMenuItem> getCreateTaskMenuItems() {
        return this.createTaskMenuItems;
    }

    public void setCreateTaskMenuItems(List<DefaultMenuItem> createTaskMenuItems) {
        this.createTaskMenuItems = createTaskMenuItems;
    }

    public String getDialogStyleClass() {
        return dialogStyleClass;
    }

    public void setDialogStyleClass(final String dialogStyleClass) {
        this.dialogStyleClass = dialogStyleClass;
    }

    public boolean isShowSspReferenceNote() {
        return showSspReferenceNote;
    }

    public void setShowSspReferenceNote(boolean showSspReferenceNote) {
        this.showSspReferenceNote = showSspReferenceNote;
    }

    public boolean isShowAutoEnrollmentReferenceNote() {
        return showAutoEnrollmentReferenceNote;
    }

    public void setShowAutoEnrollmentReferenceNote(boolean showAutoEnrollmentReferenceNote) {
        this.showAutoEnrollmentReferenceNote = showAutoEnrollmentReferenceNote;
    }

    public List<TaskBundleTask> getTmpTaskBundleTasks() {
        return tmpTaskBundleTasks;
    }

    public void setTmpTaskBundleTasks(List<TaskBundleTask> tmpTaskBundleTasks) {
        this.tmpTaskBundleTasks = tmpTaskBundleTasks;
    }

    public boolean isShowTaskDialog() {
        return showTaskDialog;
    }

    public void setShowTaskDialog(boolean showTaskDialog) {
        this.showTaskDialog = showTaskDialog;
    }
}
