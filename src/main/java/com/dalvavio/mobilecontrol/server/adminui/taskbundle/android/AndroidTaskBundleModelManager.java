/*
 * Backs the Android task bundle edit page as a view-scoped JSF bean. It builds the create-task
 * menu, opens the per-type task dialogs, and runs two PrimeFaces wizards: one adds an enrollment
 * task plus its policy tasks, the other adds policy assignment tasks. Edits go into the inherited
 * working list tmpTaskBundleTasks and the working task tmpTask, and updateCurrentTaskBundle pushes
 * them to the session. They are persisted only when onSaveTaskbundle passes its reference checks
 * and calls the parent save. init must run first, because it loads the customer capabilities, the
 * task type items and the removable-profile list that the menu, dialogs and name lookups read
 * later. After each add or delete, consistency is re-checked and refreshTaskMenu recomputes the
 * menu from the task types already present.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskbundle.android;

import com.dalvavio.mobilecontrol.server.adminui.taskbundle.AbstractTaskBundleModelManager;
import com.dalvavio.mobilecontrol.server.adminui.util.ProfileContainer;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettings;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfileWithoutPayloadDTO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppContainer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.TaskBundleUtils;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.android.AndroidTaskBundleTaskMigrator;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.android.AndroidTaskBundleTaskTools;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.android.AndroidTaskBundleTaskType;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.android.AndroidTaskBundleTaskTypeItem;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.FlowEvent;
import org.primefaces.model.menu.DefaultMenuItem;

/**
 * View-scoped, so the working task list, wizard flags and selections last while the user stays on
 * this view. Fields used but not declared here, such as tmpTaskBundle, tmpTask,
 * tmpTaskBundleTasks, isNewTask, afwApp and the wizard button flags, come from
 * AbstractTaskBundleModelManager and hold the edit state shared with the parent.
 */
@Named("androidTaskBundleModelManager")
@ViewScoped
public class AndroidTaskBundleModelManager extends AbstractTaskBundleModelManager {

    private static final long serialVersionUID = 1603931611662820658L;

    /**
     * Named LOGGER_SUB so it does not hide a logger of the parent class; it logs under this
     * class's name.
     */
    private static final Logger LOGGER_SUB = Logger.getLogger(AndroidTaskBundleModelManager.class);

    // Enrollment Task Types which can be added to a TaskBundle
    public static final Set<AndroidTaskBundleTaskType> ENROLLMENT_TASK_TYPES = Collections
            .unmodifiableSet(
                    EnumSet.of(AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                            AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                            AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                            AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                            AndroidTaskBundleTaskType.ENROLL_SMSEC));

    /**
     * Task types that count as policy assignments. They select the items behind the policy
     * assignment menu entry and are tested by isPolicyTaskInCurrentTaskBundle. INSTALL_PROFILE and
     * INSTALL_KNOX_POLICY are included, so plain device configuration profiles count as policies
     * too.
     */
    public static final Set<AndroidTaskBundleTaskType> ASSIGN_POLICY_TYPES = Collections
            .unmodifiableSet(EnumSet.of(AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                    AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY, AndroidTaskBundleTaskType.INSTALL_PROFILE,
                    AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                    AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                    AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY));

    // Locale properties for Wizard-selections
    protected static final String ENROLL_DEVICE_ADMIN_DESCR =
            "taskbundle_enrollment_wizard_enrollment_device_admin_descr";
    protected static final String ENROLL_DALVAVIO_CONTAINER_DESCR =
            "taskbundle_enrollment_wizard_enrollment_dalvavio_container_descr";
    protected static final String ENROLL_SMSEC_DESCR =
            "taskbundle_enrollment_wizard_enrollment_smsec_descr";
    protected static final String ENROLL_AE_PROFILE_OWNER_DESCR =
            "taskbundle_enrollment_wizard_enrollment_ae_po_descr";
    protected static final String ENROLL_AE_DEVICE_OWNER_DESCR =
            "taskbundle_enrollment_wizard_enrollment_ae_do_descr";
    protected static final String ENROLL_DEVICE_ADMIN_LBL =
            "taskbundle_enrollment_wizard_enrollment_device_admin_lbl";
    protected static final String ENROLL_DALVAVIO_CONTAINER_LBL =
            "taskbundle_enrollment_wizard_enrollment_dalvavio_container_lbl";
    protected static final String ENROLL_SMSEC_LBL =
            "taskbundle_enrollment_wizard_enrollment_smsec_lbl";
    protected static final String ENROLL_AE_PROFILE_OWNER_LBL =
            "taskbundle_enrollment_wizard_enrollment_ae_po_lbl";
    protected static final String ENROLL_AE_DEVICE_OWNER_LBL =
            "taskbundle_enrollment_wizard_enrollment_ae_do_lbl";

    /**
     * Tab ids of the enrollment wizard's two steps. handleEnrollmentTaskWizardFlow compares the
     * FlowEvent's old and new step ids against them, so they have to equal the tab ids used in the
     * page.
     */
    protected static final String ENROLLMENT_WIZARD_STEP_ENROLLMENT_TYPE_SELECTION =
            "androidEnrollmentTypeSelectionTab";
    protected static final String ENROLLMENT_WIZARD_STEP_POLICY_SELECTION =
            "androidPolicySelectionTab";

    protected static final String TMP_TASK_NAME = "Empty Task";

    // Locale properties for Policy Assignment Wizard-selections
    protected static final String POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_TYPE_SELECTION =
            "androidPolicyTypeSelectionTab";
    /**
     * Also returned by onFinishPolicyAssignmentWizard when no single policy is selected, which
     * keeps the wizard on this tab.
     */
    protected static final String POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_SELECTION =
            "androidPolicyAssignmentSelectionTab";
    protected static final String ASSIGN_AE_PROFILE_OWNER_POLICY_LBL =
            "taskbundle_policy_assignment_assign_ae_profile_owner_policy_lbl";
    protected static final String ASSIGN_AE_DEVICE_OWNER_POLICY_LBL =
            "taskbundle_policy_assignment_assign_ae_device_owner_policy_lbl";
    protected static final String ASSIGN_DEVICE_POLICY_LBL =
            "taskbundle_policy_assignment_assign_device_policy_lbl";
    protected static final String ASSIGN_SMSEC_POLICY_LBL =
            "taskbundle_policy_assignment_assign_smsec_policy_lbl";
    protected static final String ASSIGN_DALVAVIO_CONTAINER_POLICY_LBL =
            "taskbundle_policy_assignment_assign_dalvavio_container_policy_lbl";

    /**
     * Profiles offered in the install dialog and in the wizards' policy step.
     * showTaskBundleTaskInstallProfile and generatePolicyListByPolicyType replace it with one
     * profile family, and it is searched by managed object id when an existing task is reopened.
     */
    protected List<AndroidProfile> androidProfilesToInstall;

    // - Search
    protected List<AndroidProfile> filteredAndroidProfiles;

    /**
     * Removable profiles with one entry per identifier, built once in init. It also resolves names
     * and descriptions of uninstall_profile tasks that store only an identifier.
     */
    protected List<ProfileContainer> androidProfilesToRemove;

    /**
     * Selection bound to the install-profile dialog. validateSelectionInstallProfile rejects a
     * confirm while it is null, and onConfirmDialogInstallProfile clears it after a successful
     * add.
     */
    protected AndroidProfile selectedAndroidProfileToInstall;
    /**
     * List-mode selection in the uninstall-profile dialog; it is only consulted when selectionType
     * is "0".
     */
    protected ProfileContainer selectedAndroidProfileToRemove;

    // AFW apps
    protected List<ApprovedAfwApp> afwAppsToInstall;
    protected ApprovedAfwApp selectedAndroidAfwAppToInstall;
    protected ApprovedAfwApp selectedAndroidAfwAppToRemove;
    /**
     * True when the customer has AFW configured or an MTA user works in the MTA account; set in
     * init.
     */
    protected boolean afwAvailable;
    @Inject
    protected ApprovedAfwAppService afwAppService;

    @Inject
    protected AndroidProfileService androidProfileService;

    @Inject
    private AndroidAutoEnrollmentSettingsDAO androidAutoEnrollmentSettingsDAO;

    @Inject
    protected AndroidTaskBundleTaskMigrator taskBundleTaskMigrator;

    protected boolean isAfwTaskBundle;

    // Knox availability
    protected boolean knoxAvailable = false;

    // DalvavioMobileSecurity availability
    protected boolean smSecAvailable = false;

    // General apps
    protected App selectedAndroidAppToInstall;
    protected AppContainer selectedAndroidAppToRemove;

    // Knox Mobile Enrollment
    private Set<Long> knoxMobileEnrollmentCustomers;
    protected boolean usedAsKME;

    // Zero Touch Enrollment
    private Set<Long> zeroTouchEnrollmentCustomers;
    protected boolean usedAsZTE;

    // QR code enrollment
    protected Set<Long> androidEnterpriseQrCodeEnrollmentCustomers;

    // Flag if the customer uses Android Enterprise as management mode
    private boolean enterpriseManagementMode;
    // Flag if the customer uses Android 'Device Admin' as management mode
    private boolean deviceManagementMode;

    // Properties needed for Android Enterprise Enrollment Task Wizard
    protected List<SelectItem> selectableEnrollmentTypes;
    /**
     * Task type items for the current customer, loaded in init. refreshTaskMenu passes them with
     * the types already in the bundle to determineAvailableTaskTypes, and every menu builder then
     * offers only the items whose isAvailable flag is set.
     */
    protected List<AndroidTaskBundleTaskTypeItem> availableTaskTypeItems;
    /**
     * Available items whose type is in ENROLLMENT_TASK_TYPES, rebuilt on each menu refresh. It is
     * left empty for compliance-action bundles, which leaves the enrollment wizard with nothing
     * selectable.
     */
    protected List<AndroidTaskBundleTaskTypeItem> enrollmentTaskTypeItems;
    /**
     * Multi-select result of the policy step, read by the finish methods only when
     * showFullMdmPolicies is true.
     */
    protected List<AndroidProfile> selectedAndroidPoliciesToAssign = new ArrayList<>();
    /**
     * Single-select result of the policy step. It starts as an empty AndroidProfile rather than
     * null, and stepping back in a wizard resets it the same way.
     */
    protected AndroidProfile selectedAndroidPolicyToAssign = new AndroidProfile();
    /**
     * Enrollment type chosen in the wizard's first step. A null value blocks every wizard step
     * change with an error.
     */
    protected AndroidTaskBundleTaskType selectedEnrollmentType;
    /**
     * The five management type flags below are derived in determineManagementType from the
     * customer's task type items. They decide which enrollment and policy types the two wizards
     * offer.
     */
    protected boolean isSmcManagementType;
    protected boolean isSmSecManagementType;
    protected boolean isAfwManagementType;
    protected boolean isDalvavioContainerManagementType;
    protected boolean isKnoxManagementType;
    /**
     * True when the policy step allows several policies: ENROLL_DEVICE_ADMIN in the enrollment
     * wizard, or INSTALL_PROFILE or INSTALL_KNOX_POLICY in the policy assignment wizard. The
     * finish methods then read selectedAndroidPoliciesToAssign instead of
     * selectedAndroidPolicyToAssign.
     */
    protected boolean showFullMdmPolicies;

    // Properties needed for Policy Assignment Wizard
    protected List<SelectItem> selectablePolicyTypes;
    /**
     * Available items whose type is in ASSIGN_POLICY_TYPES. This list feeds the policy assignment
     * menu entry and prepareSelectablePolicyTypeItems; it stays null until the first
     * refreshTaskMenu.
     */
    protected List<AndroidTaskBundleTaskTypeItem> installProfileAssignPolicyTypeItems;
    protected AndroidTaskBundleTaskType selectedPolicyType;

    /**
     * Cached result of the last checkTaskBundleConsistency call; starts true.
     */
    protected boolean isTaskBundleConsistent = true;
    /**
     * Set by both finish methods. While true, handleEnrollmentTaskWizardFlow ignores a step back
     * from the policy tab; prepareEnrollmentTaskWizard clears it.
     */
    protected boolean isTaskBundleWizardFinished = false;

    /**
     * Name of the enrollment task, remembered in createEnrollmentTaskForTaskBundle. Stepping back
     * re-creates tmpTask as an enroll task with this name.
     */
    protected String enrollmentTaskName;

    /**
     * Runs once after injection, and the order of steps matters. The management type flags need
     * knoxAvailable, and refreshTaskMenu needs availableTaskTypeItems.
     * prepareSelectablePolicyTypeItems goes last because it iterates
     * installProfileAssignPolicyTypeItems, which is null until refreshTaskMenu has filled it.
     */
    @PostConstruct
    public void init() {
        LOGGER_SUB.debug("init()");
        usedAsKME = false;
        usedAsZTE = false;

        initializeExistingTaskBundles();

        // Loads the current customer, passing the customerProperties metamodel attribute, for the
        // CustomerUtils capability checks below.
        final Customer tmpCustomer = customerService.get(sessionInformation.getCurrentCustomerId(),
                Customer_.customerProperties);

        // A user working in the MTA account gets Knox, AFW and SMSEC offered whatever the
        // customer's own setup. Otherwise each flag follows the customer, and when neither holds
        // it keeps its false default.
        if (sessionInformation.isMtaWorkingInMtaAccount() || CustomerUtils.isKnoxLicenseAvailable(tmpCustomer)) {
            knoxAvailable = true;
        }

        if (sessionInformation.isMtaWorkingInMtaAccount() || CustomerUtils.isAfwConfigured(tmpCustomer)) {
            afwAvailable = true;
        }

        if (sessionInformation.isMtaWorkingInMtaAccount() || CustomerUtils.isSmSecAvailable(tmpCustomer)) {
            smSecAvailable = true;
        }

        // Built here once per view; the uninstall-profile dialog and the name and description
        // lookups reuse it without reloading.
        loadListOfAllUniqueAndroidProfilesToRemove();

        // Determine the Android management mode of the customer
        this.enterpriseManagementMode = CustomerUtils.isAndroidManagementModeEnterprise(tmpCustomer);
        this.deviceManagementMode = CustomerUtils.isAndroidManagementModeDeviceAdmin(tmpCustomer);

        // Adopts the bundle's stored tasks only when there are some, so an empty or null stored
        // list does not replace the working list set up by the parent.
        if (CollectionUtils.isNotEmpty(tmpTaskBundle.getTaskBundleTasks())) {
            tmpTaskBundleTasks = tmpTaskBundle.getTaskBundleTasks();
        }

        determineManagementType();

        // Receives the working task list before refreshTaskMenu and the consistency check run,
        // which parse each task's taskBundleTaskType property with valueOf.
        taskBundleTaskMigrator.migrateToEnum(tmpTaskBundleTasks, sessionInformation.getLoggedInUserName(),
                customerProvider.get());

        // A second fetch of the same customer's items, kept in the field; the one inside
        // determineManagementType is local to that method.
        availableTaskTypeItems = AndroidTaskBundleTaskTools
                .getAvailableTaskTypeItemsForCustomer(customerProvider.get());

        // Sets the reference notes shown on the page before the consistency flag and the menu are
        // computed.
        checkTaskBundleReferences();
        checkTaskBundleConsistency();

        // populate task menu in Task Bundle Edit page
        refreshTaskMenu();

        this.prepareSelectablePolicyTypeItems();
    }

    /**
     * Derives the flags from which enrollment types appear in the customer's item list, regardless
     * of each item's isAvailable flag, so they do not change as tasks are added. Knox shares
     * ENROLL_DEVICE_ADMIN with the Smc flag and also needs knoxAvailable, so this must run after
     * init sets that field. AFW is set when either profile owner or device owner enrollment is
     * present.
     */
    protected void determineManagementType() {
        final List<AndroidTaskBundleTaskTypeItem> taskTypeItems =
                AndroidTaskBundleTaskTools.getAvailableTaskTypeItemsForCustomer(customerProvider.get());
        this.isSmcManagementType = taskTypeItems.stream()
                .anyMatch(item -> item.getTaskBundleTaskType().equals(AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN));
        this.isDalvavioContainerManagementType = taskTypeItems.stream()
                .anyMatch(item -> item.getTaskBundleTaskType()
                        .equals(AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER));
        this.isSmSecManagementType = taskTypeItems.stream()
                .anyMatch(item -> item.getTaskBundleTaskType().equals(AndroidTaskBundleTaskType.ENROLL_SMSEC));
        this.isKnoxManagementType = taskTypeItems.stream()
                .anyMatch(item -> item.getTaskBundleTaskType().equals(AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN)
                        && isKnoxAvailable());
        this.isAfwManagementType = taskTypeItems.stream().anyMatch(
            item -> item.getTaskBundleTaskType().equals(AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER)
                    || item.getTaskBundleTaskType().equals(AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER));
    }

    /**
     * Rebuilds the create-task menu from scratch. It first collects the task types already in the
     * bundle by parsing each task's taskBundleTaskType property. A null or unknown value makes
     * Enum.valueOf throw, so every task needs a valid type name. Menu order is fixed: enroll,
     * policy assignment, then the single-type entries in the order below.
     */
    @Override
    public void refreshTaskMenu() {
        final Set<AndroidTaskBundleTaskType> existingTaskTypes = EnumSet.noneOf(AndroidTaskBundleTaskType.class);
        // The EnumSet keeps one entry per type, so two tasks of the same type count once.
        for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
            existingTaskTypes
                    .add(Enum.valueOf(AndroidTaskBundleTaskType.class, task.getPropertyValue("taskBundleTaskType")));
        }

        // Must run before the menu builders, which read each item's isAvailable flag.
        AndroidTaskBundleTaskTools.determineAvailableTaskTypes(existingTaskTypes, availableTaskTypeItems);

        // A new list each time, so entries from earlier refreshes do not pile up.
        createTaskMenuItems = new ArrayList<>();
        addEnrollmentEntryToCreateTaskMenuModel();
        addAssignPolicyToTaskMenuModel();
        // Each call adds its entry only when an available item of that exact type exists;
        // otherwise the entry is left out.
        createTaskMenuItem(AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                getLocalizedMessage("taskbundles_bundles_typeDescr_profileRemove"), TransitionType.uninstall_profile);
        createTaskMenuItem(AndroidTaskBundleTaskType.INSTALL_APP,
                getLocalizedMessage("taskbundles_bundles_typeDescr_appInstall"), TransitionType.install_app);
        createTaskMenuItem(AndroidTaskBundleTaskType.UNINSTALL_APP,
                getLocalizedMessage("taskbundles_bundles_typeDescr_appRemove"), TransitionType.uninstall_app);
        // INSTALL_AE_APP shares the install_app transition with INSTALL_APP. createTaskMenuItem
        // tells the two apart by adding the afwApp=1 parameter.
        createTaskMenuItem(AndroidTaskBundleTaskType.INSTALL_AE_APP,
                getLocalizedMessage("taskbundles_bundles_typeDescr_afwAppInstall"), TransitionType.install_app);
        createTaskMenuItem(AndroidTaskBundleTaskType.SEND_MESSAGE,
                getLocalizedMessage("taskbundles_bundles_typeDescr_message"), TransitionType.send_msg);
        createTaskMenuItem(AndroidTaskBundleTaskType.UNENROLL,
                getLocalizedMessage("taskbundles_bundles_typeDescr_decommission"), TransitionType.decommission);
        createTaskMenuItem(AndroidTaskBundleTaskType.WIPE, getLocalizedMessage("taskbundles_bundles_typeDescr_wipe"),
                TransitionType.wipe);
    }

    /**
     * All label lookups pass through this one overridable method instead of calling Utilities
     * directly.
     */
    protected String getLocalizedMessage(String messageKey) {
        return Utilities.getLocalizedMessage(messageKey);
    }

    /**
     * Adds a single enroll entry. It opens the enrollment wizard dialog instead of the generic
     * task dialog, and it also fills enrollmentTaskTypeItems, which the wizard reads.
     */
    protected void addEnrollmentEntryToCreateTaskMenuModel() {
        // Reset first, so the early return below leaves an empty list rather than items from an
        // earlier refresh.
        enrollmentTaskTypeItems = new ArrayList<>();

        // tasks which are enrolling or changing the current management AppConfig are not allowed for
        // compliance actions
        if (tmpTaskBundle.getUsableAsComplianceAction()) {
            return;
        }

        // build collection of tasks which where not already set in the current TaskBundle
        enrollmentTaskTypeItems = availableTaskTypeItems.stream()
                .filter(item -> ENROLLMENT_TASK_TYPES.contains(item.getTaskBundleTaskType()))
                .filter(AndroidTaskBundleTaskTypeItem::isAvailable).collect(Collectors.toList());

        // Without an available enrollment type no entry is added, so the wizard cannot be opened
        // from the menu.
        if (CollectionUtils.isNotEmpty(enrollmentTaskTypeItems)) {
            // create an DefaultMenuItem for the NavigationMenu
            DefaultMenuItem enrollItem =
                    new DefaultMenuItem(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"));
            enrollItem.setId("createAndroidEnrollmentTaskBtn");
            enrollItem.setAjax(true);
            // The command is the TransitionType name, the form onShowTaskBundleTask parses with
            // TransitionType.valueOf.
            enrollItem.setCommand(TransitionType.enroll.toString());
            enrollItem.setProcess("@this");
            enrollItem.setUpdate(
                    ":showTaskBundleForm:androidEnrollmentTaskWizardDialog :showTaskBundleForm:androidEnrollmentTaskWizardFocus");
            enrollItem.setOncomplete("PF('androidEnrollmentTaskWizardDialogWidgetVar').show();");
            // Read back in onShowTaskBundleTask as isNewTask, which sends a new enroll task to the
            // wizard instead of the plain dialog.
            enrollItem.setParam("createNew", "1");
            createTaskMenuItems.add(enrollItem);
        }
    }

    /**
     * Same pattern as the enrollment entry, filtered by ASSIGN_POLICY_TYPES. Unlike that entry, it
     * is built for compliance-action bundles too.
     */
    protected void addAssignPolicyToTaskMenuModel() {
        // build collection of assign policy tasks which where not already set in the current TaskBundle
        installProfileAssignPolicyTypeItems = availableTaskTypeItems.stream()
                .filter(item -> ASSIGN_POLICY_TYPES.contains(item.getTaskBundleTaskType()))
                .filter(AndroidTaskBundleTaskTypeItem::isAvailable).collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(installProfileAssignPolicyTypeItems)) {
            // create an DefaultMenuItem for the NavigationMenu
            final DefaultMenuItem menuItem =
                    new DefaultMenuItem(getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"));
            menuItem.setId("createAndroidAssignPolicyBtn");
            menuItem.setAjax(true);
            menuItem.setCommand(TransitionType.install_profile.toString());
            menuItem.setProcess("@this");
            menuItem.setUpdate(
                    ":showTaskBundleForm:androidPolicyAssignmentWizardDialog :showTaskBundleForm:androidPolicyAssignmentWizardFocus");
            menuItem.setOncomplete("PF('androidPolicyAssignmentWizardDialogWidgetVar').show()");
            menuItem.setParam("createNew", "1");
            // Resets the client-side wizard to its first tab without validation before the dialog
            // opens, matching the server-side reset in preparePolicyAssignmentWizard.
            menuItem.setOnclick("resetWizardWithoutValidation(PF('androidPolicyAssignmentWizardWidgetVar'));");
            createTaskMenuItems.add(menuItem);
        }
    }

    /**
     * The method createTaskMenuItem adds a menu items for a task to the NavigationMenu of the TaskBundle edit page if
     * task creation for the requested task is allowed.
     *
     * @param type
     *         {AndroidTaskBundleTaskType} of the task to create an menu item for
     * @param menuItemLabel
     *         {String} label to display at the menu item
     * @param transitionType
     *         {TransitionType} to create an menu item for
     */
    protected void createTaskMenuItem(AndroidTaskBundleTaskType type, String menuItemLabel,
            TransitionType transitionType) {

        // Only the first available item of the requested type counts; an unavailable item produces
        // no menu entry.
        Optional<AndroidTaskBundleTaskTypeItem> optionalItem = availableTaskTypeItems.stream()
                .filter(item -> type.equals(item.getTaskBundleTaskType()))
                .filter(AndroidTaskBundleTaskTypeItem::isAvailable)
                .findFirst();

        if (optionalItem.isPresent()) {
            // create an DefaultMenuItem for the NavigationMenu
            final DefaultMenuItem menuItem = new DefaultMenuItem(menuItemLabel);
            // The id embeds the constant's text; for example, WIPE gives createAndroidWIPEBtn. The
            // enum's toString must yield the constant name, as the valueOf round trips on stored
            // type properties in this class also require.
            menuItem.setId("createAndroid" + type + "Btn");
            menuItem.setAjax(true);
            menuItem.setCommand(transitionType.toString());
            menuItem.setProcess("@this");
            // Every single-type entry updates the shared task dialog form and shows the generic
            // task dialog once the request completes.
            menuItem.setUpdate(":showTaskBundleDialogForm");
            menuItem.setOncomplete("PF('taskBundleTaskDialogWidgetVar').show()");
            menuItem.setParam("createNew", "1");
            // afwApp=1 is read in onShowTaskBundleTask and switches the install-app dialog,
            // validation and confirm step to approved AFW apps.
            if (AndroidTaskBundleTaskType.INSTALL_AE_APP.equals(type)) {
                menuItem.setParam("afwApp", "1");
            }
            createTaskMenuItems.add(menuItem);
        }
    }

    /**
     * Merges server-defined profiles with profiles reported as installed on Android devices into a
     * list with one entry per identifier. Server profiles come first, so on a shared identifier
     * the server profile's name and description win. For example, server profile 'A' with
     * identifier x and an installed profile 'A old' with identifier x give one entry named 'A'.
     */
    protected void loadListOfAllUniqueAndroidProfilesToRemove() {
        androidProfilesToRemove = new ArrayList<>();
        // Find already added profile identifiers to fill list only with unique ones
        final Set<String> alreadyAddedProfileIdentifiers = new HashSet<>();

        // Fetch first Android Profiles defined in the Server, even if they are not installed
        final List<AndroidProfile> tmpAndroidProfiles =
                androidProfileService.listByType(Arrays.asList(AndroidProfileType.DEVICE_CONFIGURATION,
                        AndroidProfileType.CONTAINER_CONFIGURATION));

        for (AndroidProfile profile : tmpAndroidProfiles) {
            // Blank identifiers are skipped in both passes, so every entry has a non-blank
            // identifier that the lookup methods can match.
            if (!StringUtils.isBlank(profile.getAndroidProfileIdentifier()) && !alreadyAddedProfileIdentifiers
                    .contains(profile.getAndroidProfileIdentifier())) {
                androidProfilesToRemove.add(
                        new ProfileContainer(profile.getName(), profile.getAndroidProfileIdentifier(),
                                profile.getDescription()));

                alreadyAddedProfileIdentifiers.add(profile.getAndroidProfileIdentifier());
            }
        }

        // Fetch now Installed Profiles on the Devices
        // Since the IDs are used as unique key we can use the same list
        final List<InstalledProfileWithoutPayloadDTO> tmpInstalledProfiles =
                deviceService.listInstalledProfilesByPlatform(OsPlatform.android);

        // Skip Profiles with already added identifiers
        for (InstalledProfileWithoutPayloadDTO profile : tmpInstalledProfiles) {
            // An installed profile is added only when no server profile or earlier installed
            // profile already used its identifier.
            if (!StringUtils.isBlank(profile.getIdentifier()) && !alreadyAddedProfileIdentifiers
                    .contains(profile.getIdentifier())) {
                androidProfilesToRemove
                        .add(new ProfileContainer(profile.getName(), profile.getIdentifier(), profile.getDescription()));

                alreadyAddedProfileIdentifiers.add(profile.getIdentifier());
            }
        }
    }

    /**
     * buildAutomaticallyAssignedCustomerIdsList collects the ids of customers which reference the tmpTaskBundle in
     * their Android auto enrollment settings (Knox Mobile Enrollment, Zero Touch or QR code enrollment) and adds them
     * to the automatically assigned customer ids before the parent class adds its own.
     */
    @Override
    public void buildAutomaticallyAssignedCustomerIdsList() {
        // The three sets are recreated on every call, so ids from an earlier call are not carried
        // over.
        this.knoxMobileEnrollmentCustomers = new HashSet<>();
        this.zeroTouchEnrollmentCustomers = new HashSet<>();
        this.androidEnterpriseQrCodeEnrollmentCustomers = new HashSet<>();

        // An unsaved bundle has no id and cannot be referenced yet, so only the parent's ids are
        // collected.
        if (this.tmpTaskBundle.getId() != null) {
            for (final AndroidAutoEnrollmentSettings settings : androidAutoEnrollmentSettingsDAO
                    .listByTaskBundleReferences(this.tmpTaskBundle)) {
                // Each settings row lands in at most one set: KME is checked first, then zero
                // touch, then the QR code type. Rows of any other type are ignored.
                if (settings.isKME()) {
                    this.knoxMobileEnrollmentCustomers.add(settings.getCustomer().getCustomerId());
                } else {
                    if (settings.isZeroTouch()) {
                        this.zeroTouchEnrollmentCustomers.add(settings.getCustomer().getCustomerId());
                    } else {
                        if (AndroidAutoEnrollmentType.QR_CODE.equals(settings.getType())) {
                            this.androidEnterpriseQrCodeEnrollmentCustomers.add(settings.getCustomer().getCustomerId());
                        }
                    }
                }
            }
        }

        automaticallyAssignedCustomerIds.addAll(this.knoxMobileEnrollmentCustomers);
        automaticallyAssignedCustomerIds.addAll(this.zeroTouchEnrollmentCustomers);
        automaticallyAssignedCustomerIds.addAll(this.androidEnterpriseQrCodeEnrollmentCustomers);

        super.buildAutomaticallyAssignedCustomerIdsList();
    }

    @Override
    public String onShowTaskBundleTask(String taskType) {
        // Dispatches to the wizard or dialog for the given transition. taskType must be a
        // TransitionType constant name, or valueOf throws before anything else happens. isNewTask
        // and afwApp come from the createNew and afwApp request parameters that the menu items set
        // to 1. The parent's handler always runs last, whichever branch was taken.
        LOGGER_SUB.debug("onShowTaskBundleTask(" + taskType + ")");

        selectedTransitionType = TransitionType.valueOf(taskType);

        Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        isNewTask = BooleanParser.isValueTrue(paramMap.get("createNew"));
        afwApp = BooleanParser.isValueTrue(paramMap.get("afwApp"));
        switch (selectedTransitionType) {
            // For a new task, only enroll and install_profile start a wizard; an existing task of
            // these types is edited through the regular dialog instead.
            case enroll:
                if (isNewTask) {
                    // Creates a fresh enroll tmpTask first, because the wizard's forward step
                    // writes the chosen type into it.
                    prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"), selectedTransitionType);
                    prepareEnrollmentTaskWizard();
                } else {
                    createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_enroll", selectedTransitionType);
                }
                break;
            case install_profile:
                if (isNewTask) {
                    prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"),
                            selectedTransitionType);
                    preparePolicyAssignmentWizard();
                } else {
                    // Editing an existing policy task limits the choice to profiles of the same
                    // type as its current profile.
                    showTaskBundleTaskInstallProfile();
                }
                break;
            case uninstall_profile:
                showTaskBundleTaskUninstallProfile();
                break;
            case install_app:
                showTaskBundleTaskInstallApp();
                break;
            case uninstall_app:
                showTaskBundleTaskUninstallApp();
                break;
            case send_msg:
                showTaskBundleTaskSendMessage();
                break;
            case decommission:
                // Types without a selection in the dialog are only created or loaded through the
                // parent; their properties are set in the confirm handlers.
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_decommission", selectedTransitionType);
                break;
            case wipe:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_wipe", selectedTransitionType);
                break;
            case container_lock:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_container_lock", selectedTransitionType);
                break;
            case container_unlock:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_container_unlock", selectedTransitionType);
                break;
            case container_remove_all_settings:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_container_remove_all_settings",
                        selectedTransitionType);
                break;
            case container_reset_password:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_container_reset_password",
                        selectedTransitionType);
                break;
            case trigger_smsec_scan_now:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_trigger_smsec_scan",
                        selectedTransitionType);
                break;
            default:
                // An unsupported transition is only logged; the parent handler is still called.
                LOGGER_SUB.warn("Transition type \"" + selectedTransitionType + "\" is not supported in TaskBundle");
        }

        return super.onShowTaskBundleTask(taskType);
    }

    /**
     * Removes the task whose position equals index and clears the flag recording a single-instance
     * type. It then renumbers the remaining tasks 0..n-1 in list order, stores the bundle,
     * re-checks consistency and rebuilds the menu. For example, deleting index 1 from positions
     * 0,1,2 moves the former 2 to position 1. It returns an empty string in every case; a null or
     * unmatched index changes nothing.
     */
    @Override
    public String onDeleteTask(Integer index) {
        // abborting if no index is given.
        if (null == index) {
            return "";
        }

        // looking for an task with the given index in the current TaskBundle
        final Optional<TaskBundleTask> optTask =
                tmpTaskBundleTasks.stream().filter(t -> t.getPosition().equals(index)).findFirst();

        if (optTask.isPresent()) {
            // delete the task from the current TaskBundle
            tmpTask = optTask.get();

            // Only these five transition types have a flag; other types need no reset.
            if (TransitionType.enroll.equals(tmpTask.getTransitionType())) {
                isEnrollSet = false;
            } else if (TransitionType.decommission.equals(tmpTask.getTransitionType())) {
                isDecommissionSet = false;
            } else if (TransitionType.wipe.equals(tmpTask.getTransitionType())) {
                isWipeSet = false;
            } else if (TransitionType.container_remove_all_settings.equals(tmpTask.getTransitionType())) {
                containerRemoveAllSettingsSet = false;
            } else if (TransitionType.schedule_os_update.equals(tmpTask.getTransitionType())) {
                isOsUpdateSet = false;
            }

            // Removal is by object identity or equality of the found task, not by index, so list
            // order and positions may differ.
            tmpTaskBundleTasks.remove(tmpTask);

            // before store the updated TaskBundle to the current user session, rearrange the positions of the tasks
            // in the remaining tasks.
            int pos = 0;

            // Renumbering follows list order, which keeps positions contiguous for the consistency
            // check and the next setPositionForNewTask.
            for (final TaskBundleTask task : tmpTaskBundleTasks) {
                task.setPosition(pos);
                pos++;
            }

            // store the updated TaskBundle to the current user session.
            updateCurrentTaskBundle();

            checkTaskBundleConsistency();

            // populate task menu in Task Bundle Edit page
            refreshTaskMenu();
            return "";
        }

        return "";
    }

    /**
     * Prepares the enrollment task wizard: activates the first step, sets the state of the next, back and finish
     * buttons and builds the selectable enrollment types.
     */
    protected void prepareEnrollmentTaskWizard() {
        // Activate first step and handling of buttons
        showEnrollmentTaskWizard = true;
        // First step: only Next is shown. isTaskBundleWizardFinished is cleared so a step back is
        // honoured again.
        showEnrollmentTaskWizardNext = true;
        showEnrollmentTaskWizardBack = false;
        showEnrollmentTaskWizardFinish = false;
        isTaskBundleWizardFinished = false;
        // Feeds passedStep, which marks the done step icons.
        activeWizardStep = 0;

        prepareSelectableEnrollmentTaskItems();
    }

    /**
     * Turns enrollmentTaskTypeItems into select items, keeping a type only when its matching
     * management type flag is set; the order follows enrollmentTaskTypeItems. The list comes from
     * the last refreshTaskMenu, so unavailable items are not offered. When nothing qualifies,
     * selectedEnrollmentType keeps its previous value.
     */
    protected void prepareSelectableEnrollmentTaskItems() {
        this.selectableEnrollmentTypes = new ArrayList<>();

        // add possible enrollment types to select items based on current available ones which are installed
        // on the server and based on the management mode of the customer
        for (AndroidTaskBundleTaskTypeItem item : enrollmentTaskTypeItems) {
            AndroidTaskBundleTaskType taskType = item.getTaskBundleTaskType();
            switch (taskType) {
                case ENROLL_AE_PROFILE_OWNER:
                    if (isAfwManagementType) {
                        final SelectItem selectItem =
                                new SelectItem(AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                                        getLocalizedMessage(ENROLL_AE_PROFILE_OWNER_LBL));
                        this.selectableEnrollmentTypes.add(selectItem);
                    }
                    break;
                case ENROLL_AE_DEVICE_OWNER:
                    if (isAfwManagementType) {
                        final SelectItem selectItem =
                                new SelectItem(AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                                        getLocalizedMessage(ENROLL_AE_DEVICE_OWNER_LBL));
                        this.selectableEnrollmentTypes.add(selectItem);
                    }
                    break;
                case ENROLL_DEVICE_ADMIN:
                    if (isSmcManagementType) {
                        final SelectItem selectItem =
                                new SelectItem(taskType, getLocalizedMessage(ENROLL_DEVICE_ADMIN_LBL));
                        this.selectableEnrollmentTypes.add(selectItem);
                    }
                    break;
                case ENROLL_DALVAVIO_CONTAINER:
                    if (isDalvavioContainerManagementType) {
                        final SelectItem selectItem =
                                new SelectItem(taskType, getLocalizedMessage(ENROLL_DALVAVIO_CONTAINER_LBL));
                        this.selectableEnrollmentTypes.add(selectItem);
                    }
                    break;
                case ENROLL_SMSEC:
                    if (isSmSecManagementType) {
                        final SelectItem selectItem =
                                new SelectItem(taskType, getLocalizedMessage(ENROLL_SMSEC_LBL));
                        this.selectableEnrollmentTypes.add(selectItem);
                    }
                    break;
                default:
                    break;
            }

        }

        // Presets the radio buttons so the first Next does not fail on a null selection.
        if (CollectionUtils.isNotEmpty(this.selectableEnrollmentTypes)) {
            // preset the select menu with the first selectable type
            selectedEnrollmentType = selectFirstEnabledItem(selectableEnrollmentTypes);
        }
    }

    /**
     * Returns the value of the first item that is not disabled, and falls back to the first item's
     * value when all are disabled. The caller must pass a non-empty list whose values are
     * AndroidTaskBundleTaskType constants, or get(0) or the cast fails. The two-argument
     * SelectItem constructor used in this class leaves items enabled, so in practice the first
     * item is returned.
     */
    protected AndroidTaskBundleTaskType selectFirstEnabledItem(List<SelectItem> items) {
        AndroidTaskBundleTaskType selectedItem = (AndroidTaskBundleTaskType) items.get(0).getValue();
        Optional<SelectItem> optionalItem = items.stream().filter(item -> !item.isDisabled()).findFirst();
        if (optionalItem.isPresent()) {
            selectedItem = (AndroidTaskBundleTaskType) optionalItem.get().getValue();
        }
        return selectedItem;
    }

    /**
     * Returns the comprehensive localized label for the given EnrollmentTaskType's label
     *
     * @param item
     *         for which the label should be returned
     *
     * @return label for selected task type
     */
    public String getEnrollmentTaskLabel(AndroidTaskBundleTaskTypeItem item) {
        // Maps the five enrollment types to their label keys; any other type yields an empty
        // string.
        AndroidTaskBundleTaskType taskType = item.getTaskBundleTaskType();
        String label = "";

        switch (taskType) {
            case ENROLL_AE_PROFILE_OWNER:
                label = getLocalizedMessage(ENROLL_AE_PROFILE_OWNER_LBL);
                break;
            case ENROLL_AE_DEVICE_OWNER:
                label = getLocalizedMessage(ENROLL_AE_DEVICE_OWNER_LBL);
                break;
            case ENROLL_DEVICE_ADMIN:
                label = getLocalizedMessage(ENROLL_DEVICE_ADMIN_LBL);
                break;
            case ENROLL_DALVAVIO_CONTAINER:
                label = getLocalizedMessage(ENROLL_DALVAVIO_CONTAINER_LBL);
                break;
            case ENROLL_SMSEC:
                label = getLocalizedMessage(ENROLL_SMSEC_LBL);
                break;
            default:
                break;
        }

        return label;
    }

    /**
     * Returns true if the current active wizard step as greater or equal the given step. This is useful to display
     * done-icons in the wizard dialog.
     *
     * @param step
     *         to check
     *
     * @return true, if current active step is equal-greater the given value
     */
    public boolean passedStep(int step) {
        // For example, with activeWizardStep 1, steps 0 and 1 report true and step 2 reports
        // false.
        return step <= activeWizardStep;
    }

    /**
     * Returns the TaskBundleTaskType of the given item as string. It is used as name for the DOM elements of the
     * wizard steps.
     */
    public String getTaskBundleTaskType(AndroidTaskBundleTaskTypeItem item) {
        // String.valueOf turns a null type into the text null instead of throwing.
        return String.valueOf(item.getTaskBundleTaskType());
    }

    /**
     * getTaskBundleTaskTypeDescription returns the localised description of the given TaskBundleTaskType. Enrollment
     * types are only possible.
     *
     * @param item
     *         {AndroidTaskBundleTaskTypeItem} item for getting the description
     *
     * @return String with description text, or empty string if no description is set at given taskbundle task type
     */
    public String getTaskBundleTaskTypeDescription(AndroidTaskBundleTaskTypeItem item) {
        // Only the five enrollment types have a description key; all others return an empty
        // string.
        String description = "";
        AndroidTaskBundleTaskType taskType = item.getTaskBundleTaskType();

        switch (taskType) {
            case ENROLL_AE_PROFILE_OWNER:
                description = getLocalizedMessage(ENROLL_AE_PROFILE_OWNER_DESCR);
                break;
            case ENROLL_AE_DEVICE_OWNER:
                description = getLocalizedMessage(ENROLL_AE_DEVICE_OWNER_DESCR);
                break;
            case ENROLL_DEVICE_ADMIN:
                description = getLocalizedMessage(ENROLL_DEVICE_ADMIN_DESCR);
                break;
            case ENROLL_DALVAVIO_CONTAINER:
                description = getLocalizedMessage(ENROLL_DALVAVIO_CONTAINER_DESCR);
                break;
            case ENROLL_SMSEC:
                description = getLocalizedMessage(ENROLL_SMSEC_DESCR);
                break;
            default:
                break;
        }

        return description;
    }

    /**
     * The method getTaskVersionOfTask() is calling the getter for the version of a task to get the current version
     * numeral.
     *
     * @param task
     *         {TaskBundleTask} for getting the version
     *
     * @return task version number as string
     */
    public String getTaskVersionOfTask(TaskBundleTask task) {
        // A task without a managed object yields an empty string.
        ManagedObject mo = task.getManagedObject();
        String version = "";

        if (mo != null) {
            version = mo.getVersion();
        }

        return version;
    }

    /**
     * The name comes from the managed object when there is one. Otherwise only uninstall tasks are
     * resolved: by profileIdentifier through androidProfilesToRemove, or by appIdentifier through
     * appsToRemove, which showTaskBundleTaskUninstallApp fills. Anything unresolved, and any other
     * task without a managed object, gives an empty string.
     */
    public String getTaskNameOfTask(TaskBundleTask task) {
        ManagedObject mo = task.getManagedObject();
        String name = "";
        if (mo == null) {
            if (task.getTransitionType() == TransitionType.uninstall_profile) {
                ProfileContainer pc = findProfileToRemoveByIdentfifier(task.getPropertyValue("profileIdentifier"));
                if (pc != null) {
                    name = pc.getName();
                }
            } else if (task.getTransitionType() == TransitionType.uninstall_app) {
                AppContainer ac = findAppContainerToRemoveByIdentifier(task.getPropertyValue("appIdentifier"));
                if (ac != null) {
                    name = ac.getName();
                }
            }
        } else {
            name = mo.getName();
        }

        return name;
    }

    /**
     * Mirrors getTaskNameOfTask. Uninstall-profile descriptions come from the removable-profile
     * list, while uninstall_app tasks without a managed object always get an empty description.
     */
    public String getTaskDescriptionOfTask(TaskBundleTask task) {
        ManagedObject mo = task.getManagedObject();
        String description = "";
        if (mo == null) {
            if (task.getTransitionType() == TransitionType.uninstall_profile) {
                ProfileContainer pc = findProfileToRemoveByIdentfifier(task.getPropertyValue("profileIdentifier"));
                if (pc != null) {
                    description = pc.getDescription();
                }
            } else if (task.getTransitionType() == TransitionType.uninstall_app) {
                    // App container does not exist any description
                description = "";
            }
        } else {
            description = mo.getDescription();
        }

        return description;
    }

    /**
     * Returns the first container whose identifier equals the given one, or null when none
     * matches.
     */
    protected AppContainer findAppContainerToRemoveByIdentifier(String identifier) {
        Optional<AppContainer> ac = appsToRemove.stream().filter(x -> x.getIdentifier().equals(identifier)).findFirst();
        if(ac.isPresent()) return ac.get();
        return null;
    }

    /**
     * Returns the first removable profile with the given identifier, or null. Entries never have
     * blank identifiers, since the loader skips them.
     */
    protected ProfileContainer findProfileToRemoveByIdentfifier(String identifier) {
        Optional<ProfileContainer> pc = androidProfilesToRemove.stream().filter(x -> x.getIdentifier().equals(identifier)).findFirst();
        if(pc.isPresent()) return pc.get();
        return null;
    }

    /**
     * onConfirmDialog will be called after the confirm button of the TaskBundle Task dialog is pressed. In the method
     * the selections made in the dialog will be transferred to the task object and adds the task to the current
     * TaskBundle, but doesn't save it to the database. After that it updates the current TaskBundle in the user
     * session.
     */
    @Override
    public void onConfirmDialog() {
        // validateSelection runs first and, on failure, returns without any change. Then the
        // per-type handler adds or updates tmpTask, and send_msg with a blank message also aborts.
        // After the switch, the bundle is stored, the info message shown, consistency re-checked
        // and the menu rebuilt. checkVal is false only when install_profile was refused by the
        // uniqueness check, and then only the parent's confirm step is skipped.
        boolean checkVal = true;
        if (!validateSelection()) {
            return;
        }
        // Transition types without a case here pass straight to the common steps after the switch.
        switch (selectedTransitionType) {
            case enroll:
                onConfirmDialogEnroll();
                break;

            case install_profile:
                checkVal = onConfirmDialogInstallProfile();
                break;

            case uninstall_profile:
                onConfirmDialogUninstallProfile();
                break;

            case install_app:
                onConfirmDialogInstallApp();
                break;

            case uninstall_app:
                onConfirmDialogUninstallApp();
                break;

            case send_msg:
                if (StringUtils.isBlank(tmpSendMessage)) {
                    Utilities.addGlobalMessageToContext("message_empty", FacesMessage.SEVERITY_ERROR);
                    return;
                }

                onConfirmDialogSendMessage();
                break;

            case decommission:
                onConfirmDialogDecommission();
                break;

            case wipe:
                onConfirmDialogWipe();
                break;

            case container_lock:
                onConfirmDialogContainer();
                break;

            case container_unlock:
                onConfirmDialogContainer();
                break;

            case container_remove_all_settings:
                onConfirmDialogContainerRemoveAllSettings();
                break;

            case container_reset_password:
                onConfirmDialogContainer();
                break;

            case trigger_smsec_scan_now:
                onConfirmDialogContainer();
                break;
        }

        updateCurrentTaskBundle();

        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        checkTaskBundleConsistency();

        // populate task menu in Task Bundle Edit page
        refreshTaskMenu();

        if (checkVal) {
            super.onConfirmDialog();
        }
    }

    /**
     * Shared append step. A new task gets its position and is added; an edited task is already in
     * the list and is changed in place. Most other confirm handlers delegate here after setting
     * their properties.
     */
    protected void onConfirmDialogContainer() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTaskBundleTasks.add(tmpTask);
        }
    }

    /**
     * Like onConfirmDialogContainer, but also records that a remove-all-settings task now exists.
     */
    protected void onConfirmDialogContainerRemoveAllSettings() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTaskBundleTasks.add(tmpTask);

            // at this point an add task occurred, so set flag as true
            containerRemoveAllSettingsSet = true;
        }
    }

    protected void onConfirmDialogWipe() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            // Task type properties are written with the author system; values chosen by the user
            // are written with the logged-in user name.
            tmpTask.setProperty("taskBundleTaskType", AndroidTaskBundleTaskType.WIPE.toString(), "system");
            tmpTaskBundleTasks.add(tmpTask);

            // at this point an add task occurred, so set flag as true
            isWipeSet = true;
        }
    }

    protected void onConfirmDialogDecommission() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", AndroidTaskBundleTaskType.UNENROLL.toString(), "system");
            tmpTaskBundleTasks.add(tmpTask);

            // at this point an add task occurred, so set flag as true
            isDecommissionSet = true;
        }
    }

    /**
     * The message content and the SEND_MESSAGE type are written for new and edited tasks alike.
     * tmpSendMessage is cleared afterwards so the next dialog starts empty.
     */
    protected void onConfirmDialogSendMessage() {
        setSendMsgContent();
        tmpTask.setProperty("taskBundleTaskType", AndroidTaskBundleTaskType.SEND_MESSAGE.toString(), "system");
        onConfirmDialogContainer();
        tmpSendMessage = null;
    }

    protected void onConfirmDialogUninstallApp() {
        // selectionType "0" means an app picked from the list and "1" a typed custom identifier,
        // matching the two select items built in showTaskBundleTaskUninstallApp.
        if ("0".equals(selectionType)) {
            tmpTask.setProperty("appIdentifier", selectedAndroidAppToRemove.getIdentifier(),
                    sessionInformation.getLoggedInUserName());
            // The container flag is stored as the text true or false;
            // selectedAndroidAppFromTaskUninstallApp parses it back with BooleanParser.
            tmpTask.setProperty("isContainerApp", String.valueOf(selectedAndroidAppToRemove.isContainerApp()),
                    sessionInformation.getLoggedInUserName());
        } else if ("1".equals(selectionType)) {
            tmpTask.setProperty("appIdentifier", tmpCustomIdentifier,
                    sessionInformation.getLoggedInUserName());
            tmpTask.setProperty("isContainerApp", String.valueOf(tmpCustomContainerFlag),
                    sessionInformation.getLoggedInUserName());
        }

        tmpTask.setProperty("taskBundleTaskType", AndroidTaskBundleTaskType.UNINSTALL_APP.toString(), "system");
        onConfirmDialogContainer();

        // All dialog inputs are reset, with list mode as the default for the next dialog.
        selectedAndroidAppToRemove = null;
        selectedAndroidAfwAppToRemove = null;
        tmpCustomIdentifier = null;
        tmpCustomContainerFlag = false;
        selectionType = "0";
    }

    /**
     * The method isTaskDeleteDisabled checks if the given task must not be deleted. This is the case for the policy
     * assignment task belonging to the non 'Device Admin' enrollment task set in the current TaskBundle.
     *
     * @return true if the given task is the policy task required by the enrollment task
     */
    public boolean isTaskDeleteDisabled(TaskBundleTask task) {
        // Finds the first enroll task in the bundle whose type is not ENROLL_DEVICE_ADMIN; if
        // there is none, every task may be deleted. Otherwise the given task is locked when its
        // type is the policy type paired with that enrollment. For example, a bundle enrolling
        // with ENROLL_SMSEC locks its ASSIGN_SMSEC_POLICY task but not an INSTALL_PROFILE task.
        // The given task's taskBundleTaskType must parse, or valueOf throws.
        boolean isTaskDeleteDisabled = false;

        // Enrollment type
        // ENROLL_AE_PROFILE_OWNER, ENROLL_AE_DEVICE_OWNER, ENROLL_SMSEC, ENROLL_DALVAVIO_CONTAINER
        // is not ENROLL_DEVICE_ADMIN
        Optional<AndroidTaskBundleTaskType> enrollmentTaskTypeOpt = tmpTaskBundle.getTaskBundleTasks().stream()
                .filter(enrollTask -> enrollTask.getTransitionType().equals(TransitionType.enroll))
                .map(enrollTask -> AndroidTaskBundleTaskType.valueOf(enrollTask.getPropertyValue("taskBundleTaskType")))
                .filter(enrollTask -> !enrollTask.equals(AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN))
                .findFirst();

        if (enrollmentTaskTypeOpt.isPresent()) {
            AndroidTaskBundleTaskType enrollmentTaskType = enrollmentTaskTypeOpt.get();
            AndroidTaskBundleTaskType currentTaskType = AndroidTaskBundleTaskType.valueOf(task.getPropertyValue("taskBundleTaskType"));

            // Task type is ASSIGN_AE_PROFILE_OWNER_POLICY and and enrollment task type is set as ENROLL_AE_PROFILE_OWNER
            if (currentTaskType.equals(AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY) && enrollmentTaskType.equals(AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER)) {
                isTaskDeleteDisabled = true;
            }

            // Task type is ASSIGN_AE_DEVICE_OWNER_POLICY and and enrollment task type is set as ENROLL_AE_DEVICE_OWNER
            else if (currentTaskType.equals(AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY) && enrollmentTaskType.equals(AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER)) {
                isTaskDeleteDisabled = true;
            }

            // Task type is ASSIGN_SMSEC_POLICY and and enrollment task type is set as ENROLL_SMSEC
            else if (currentTaskType.equals(AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY) && enrollmentTaskType.equals(AndroidTaskBundleTaskType.ENROLL_SMSEC)) {
                isTaskDeleteDisabled = true;
            }

            // Task type is ASSIGN_DALVAVIO_CONTAINER_POLICY and and enrollment task type is set as ENROLL_DALVAVIO_CONTAINER
            else if (currentTaskType.equals(AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY) && enrollmentTaskType.equals(AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER)) {
                isTaskDeleteDisabled = true;
            }
        }

        return isTaskDeleteDisabled;
    }

    @Override
    public boolean isEnrollmentTaskInCurrentTaskBundle() {
        // True as soon as any task has the enroll transition, whatever its enrollment type.
        return tmpTaskBundle.getTaskBundleTasks().stream()
                .anyMatch(task -> task.getTransitionType().equals(TransitionType.enroll));
    }

    @Override
    public boolean isPolicyTaskInCurrentTaskBundle() {
        // Parses every task's type, so one task with a missing or unknown type makes this throw;
        // INSTALL_PROFILE tasks count as policy tasks.
        return tmpTaskBundle.getTaskBundleTasks().stream()
                .anyMatch(task -> ASSIGN_POLICY_TYPES
                        .contains(AndroidTaskBundleTaskType.valueOf(task.getPropertyValue("taskBundleTaskType"))));
    }

    protected void onConfirmDialogInstallApp() {
        // get selected app from dialog
        if (afwApp) {
            tmpTask.setManagedObject(selectedAndroidAfwAppToInstall);
            tmpTask.setProperty("taskBundleTaskType", AndroidTaskBundleTaskType.INSTALL_AE_APP.toString(), "system");
        } else {
            tmpTask.setManagedObject(selectedAndroidAppToInstall);
            tmpTask.setProperty("taskBundleTaskType", AndroidTaskBundleTaskType.INSTALL_APP.toString(), "system");
        }

        onConfirmDialogContainer();
        // Both selections are cleared, whichever one was used.
        selectedAndroidAppToInstall = null;
        selectedAndroidAfwAppToInstall = null;
    }

    protected void onConfirmDialogUninstallProfile() {
        // List mode stores identifier and name. Custom mode stores only the identifier, so
        // hasTaskProperName finds no profileName for such a task.
        if ("0".equals(selectionType)) {
            tmpTask.setProperty("profileIdentifier", selectedAndroidProfileToRemove.getIdentifier(),
                    sessionInformation.getLoggedInUserName());
            tmpTask.setProperty("profileName", selectedAndroidProfileToRemove.getName(),
                    sessionInformation.getLoggedInUserName());
        } else if ("1".equals(selectionType)) {
            tmpTask.setProperty("profileIdentifier", tmpCustomIdentifier, sessionInformation.getLoggedInUserName());
        }

        tmpTask.setProperty("taskBundleTaskType", AndroidTaskBundleTaskType.UNINSTALL_PROFILE.toString(), "system");
        onConfirmDialogContainer();

        selectedAndroidProfileToRemove = null;
        tmpCustomIdentifier = null;
        selectionType = "0";
    }

    /**
     * Store currently selected profile for install task.
     */
    protected boolean onConfirmDialogInstallProfile() {
        // get selected profile from dialog
        tmpTask.setManagedObject(selectedAndroidProfileToInstall);

        // The managed object is set first because the uniqueness check reads it from the task.
        // When another container or SMSEC policy of the same kind is already in the bundle, the
        // task is not appended and an error is shown instead.
        if (checkAssignmentUniquenessOfContainerPolicies(tmpTask)) {
            AndroidTaskBundleTaskType taskType = determineAndroidTaskBundleTaskType();
            tmpTask.setProperty("taskBundleTaskType", taskType.toString(), "system");
            onConfirmDialogContainer();
            selectedAndroidProfileToInstall = null;

            return true;
        }

        Utilities.addGlobalMessageToContext("taskbundles_bundles_error_multiple_policies_of_same_kind",
                FacesMessage.SEVERITY_ERROR);

        return false;
    }

    /**
     * Maps the selected profile's type to a task type. CONTAINER_CONFIGURATION becomes
     * INSTALL_KNOX_POLICY here, while retrievePolicyType maps it to INSTALL_PROFILE. Unlisted
     * profile types give null, which the caller's toString does not accept.
     */
    protected AndroidTaskBundleTaskType determineAndroidTaskBundleTaskType() {
        AndroidTaskBundleTaskType taskType = null;

        switch (selectedAndroidProfileToInstall.getAndroidProfileType()) {
            case ANDROID_FOR_WORK_CONFIGURATION:
                taskType = AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY;
                break;
            case ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION:
                taskType = AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY;
                break;
            case DEVICE_CONFIGURATION:
                taskType = AndroidTaskBundleTaskType.INSTALL_PROFILE;
                break;
            case CONTAINER_CONFIGURATION:
                taskType = AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY;
                break;
            case DALVAVIO_CONTAINER_CONFIGURATION:
                taskType = AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY;
                break;
            case SMSEC_CONFIGURATION:
                taskType = AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY;
                break;
            default:
                break;
        }

        return taskType;
    }

    protected void onConfirmDialogEnroll() {
        // Only a new task is stamped, and always as ENROLL_DEVICE_ADMIN; the wizard path writes
        // the chosen type in createEnrollmentTaskForTaskBundle instead.
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN.toString(),
                    "system");
            tmpTaskBundleTasks.add(tmpTask);

            // at this point an add task occurred, so set flag as true
            isEnrollSet = true;
        }
    }

    protected void showTaskBundleTaskSendMessage() {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_message", selectedTransitionType);

        // An existing task shows its stored message; a new one starts blank.
        if (!isNewTask) {
            tmpSendMessage = getSendMsgContent(tmpTask);
        } else {
            tmpSendMessage = "";
        }
    }

    protected void showTaskBundleTaskUninstallApp() {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appRemove", selectedTransitionType);
        // Offers two modes, picking a known app (0) or typing an identifier (1), and starts every
        // opening in list mode with an empty custom identifier.
        selectableAppIdentifierTypes = new ArrayList<>();
        selectableAppIdentifierTypes
                .add(new SelectItem("0", Utilities.getLocalizedMessage("general_apps")));
        selectionType = "0";
        tmpCustomIdentifier = "";
        tmpCustomContainerFlag = false;

        selectableAppIdentifierTypes
                .add(new SelectItem("1", Utilities.getLocalizedMessage("general_tblhdr_identifier")));

        // Reloaded on every opening, so apps installed since the last dialog appear.
        appsToRemove = listAllApps();

        // An existing task preselects its stored app, or switches to custom mode when the
        // identifier is unknown; a new task preselects the first app in identifier order.
        if (!isNewTask) {
            setSelectedAndroidAppFromTask();
        } else {
            // Set references to first added app or to null if no matches exist
            selectedAndroidAppToRemove = appsToRemove.isEmpty() ? null : appsToRemove.get(0);
        }
    }

    /**
     * Merges apps installed on Android devices, the app service's unique apps and approved AFW
     * apps into one list sorted by identifier, with one entry per identifier. The TreeSet keeps
     * the first element added for each identifier, so names from installed apps win over the other
     * two sources. The first "app:" is stripped from AFW product ids, so "app:com.example.x"
     * merges with an installed "com.example.x".
     */
    protected List<AppContainer> listAllApps() {
        List<AppContainer> listOfAllApps = new ArrayList<>();
        List<AppContainer> tmpList = new ArrayList<>();

        List<InstalledApp> installedApps = deviceService.listInstalledAppsByPlatform(getPlatform());
        List<AppContainer> legacyApps = appService.getListOfAllUniqueApps(this.getPlatform(), installedApps);
        List<ApprovedAfwApp> approvedAfwApps =  afwAppService.list();
        AppContainer container;
        for (InstalledApp app : installedApps) {
            container = new AppContainer(app.getName(), app.getIdentifier());
            tmpList.add(container);
        }
        for (AppContainer app: legacyApps) {
            tmpList.add(app);
        }
        for (ApprovedAfwApp app : approvedAfwApps) {
            // The pattern "app\\:" is a regular expression matching the literal text app: and only
            // its first occurrence is replaced.
            container = new AppContainer(app.getName(), StringUtils.replaceFirst(app.getProductId(), "app\\:", ""));
            tmpList.add(container);
        }

        // Sort by identifier and remove duplicates before returning them
        listOfAllApps = tmpList.stream().collect(
                Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(AppContainer::getIdentifier))),
                        ArrayList::new));

        return listOfAllApps;
    }

    protected void showTaskBundleTaskInstallApp() {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appInstall", selectedTransitionType);

        // AFW tasks are renamed to the AFW install label even when an existing task is reopened.
        if (afwApp) {
            afwAppsToInstall = afwAppService.list();
            tmpTask.setName(Utilities.getLocalizedMessage("taskbundles_bundles_typeDescr_afwAppInstall"));

            // An existing task preselects by the managed object id of its app; a new one
            // preselects the first listed app.
            if (!isNewTask) {
                setSelectedAndroidAppFromTask();
            } else {
                setPreSelectedAfwAppToInstall();
            }
        } else {
            appsToInstall = appService.listByPlatform(getPlatform());

            if (!isNewTask) {
                setSelectedAndroidAppFromTask();
            } else {
                setPreSelectedAppToInstall();
            }
        }
    }

    /**
     * Null when no approved AFW app exists, which validateSelectionInstallApp then rejects on
     * confirm.
     */
    protected void setPreSelectedAfwAppToInstall() {
        // preset the select menu with the first selectable app
        selectedAndroidAfwAppToInstall = CollectionUtils.isEmpty(afwAppsToInstall) ? null : afwAppsToInstall.get(0);
    }

    /**
     * Goes through the setter rather than the field; a null preset makes validation refuse the
     * confirm until the user picks an app.
     */
    protected void setPreSelectedAppToInstall() {
        // preset the select menu with the first selectable app
        if (CollectionUtils.isEmpty(appsToInstall)) {
            setSelectedAndroidAppToInstall(null);
        } else {
            setSelectedAndroidAppToInstall(appsToInstall.get(0));
        }
    }

    protected void showTaskBundleTaskUninstallProfile() {
        // Unlike the app variant, the profile list is not reloaded here; it is the one built in
        // init.
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_profileRemove", selectedTransitionType);
        selectableAppIdentifierTypes = new ArrayList<>();
        selectableAppIdentifierTypes
                .add(new SelectItem("0", Utilities.getLocalizedMessage("taskbundles_task_profiles")));
        selectableAppIdentifierTypes
                .add(new SelectItem("1", Utilities.getLocalizedMessage("general_tblhdr_identifier")));
        selectionType = "0";
        tmpCustomIdentifier = "";

        // A new task starts with nothing selected, so list mode requires an explicit choice before
        // validation passes.
        if (!isNewTask) {
            setSelectedAndroidProfileFromTask();
        } else {
            // no Android Profile is preselected
            selectedAndroidProfileToRemove = null;
        }
    }

    /**
     * Only reached for an existing install_profile task. The choice is limited to profiles of
     * exactly the same type as the task's current profile. tmpTask must carry an AndroidProfile
     * managed object, or the cast or the type lookup fails.
     */
    protected void showTaskBundleTaskInstallProfile() {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_policyAssign", selectedTransitionType);
        final AndroidProfile selectedProfile = (AndroidProfile) tmpTask.getManagedObject();
        androidProfilesToInstall =
                androidProfileService.listByType(Arrays.asList(selectedProfile.getAndroidProfileType()));

        if (!isNewTask) {
            setSelectedAndroidProfileFromTask();
        } else {
            selectedAndroidProfileToInstall = null;
        }
    }

    /**
     * Falls back to the identifier itself when no removable profile matches, so the caller always
     * gets text to show.
     */
    protected String getProfileNameByIdentifier(String identifier) {
        Optional<ProfileContainer> result =
                androidProfilesToRemove.stream().filter(prof -> prof.getIdentifier().equals(identifier)).findFirst();
        if (result.isPresent()) {
            return result.get().getName();
        }

        return identifier;
    }

    @Override
    public String getNameByIdentifier(String type, String identifier) {
        if (TransitionType.uninstall_profile.toString().equals(type)) {
            return getProfileNameByIdentifier(identifier);
        } else if (TransitionType.uninstall_app.toString().equals(type)) {
            return getAppNameByIdentifier(identifier);
        } else {
            return identifier;
        }
    }

    /**
     * validateSelection will get called from onConfirmDialog and will call the method to validate the selections
     * according to the selected transition type, by checking if there was something selected by the user in the
     * given selection item.
     *
     * @return {boolean} true, if given selection is correct in the TaskBundle
     */
    protected boolean validateSelection() {
        // Only the four selection-based transitions are checked; all others pass unconditionally.
        switch (selectedTransitionType) {
            case install_profile:
                return validateSelectionInstallProfile();

            case uninstall_profile:
                return validateSelectionUninstallProfile();

            case install_app:
                return validateSelectionInstallApp();

            case uninstall_app:
                return validateSelectionUninstallApp();
        }

        return true;
    }


    protected boolean validateSelectionUninstallApp() {
        // Only list mode is checked here; custom identifier mode passes whatever was typed.
        if ("0".equals(selectionType) && selectedAndroidAppToRemove == null && selectedAndroidAfwAppToRemove == null) {
            Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    protected boolean validateSelectionInstallApp() {
        // && binds tighter than ||, so this reads as "not AFW and no app" or "AFW and no AFW app".
        if (!afwApp && selectedAndroidAppToInstall == null
                || afwApp && selectedAndroidAfwAppToInstall == null) {
            Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    /**
     * validateSelectionUninstallProfile will check if there was something selected by the user in the selection item.
     *
     * @return {boolean} true, if given selection is correct in the TaskBundle
     */
    protected boolean validateSelectionUninstallProfile() {
        // Custom identifier mode passes without a check, as in the app variant.
        if ("0".equals(selectionType) && selectedAndroidProfileToRemove == null) {
            Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    protected boolean validateSelectionInstallProfile() {
        if (selectedAndroidProfileToInstall == null) {
            Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    /**
     * setSelectedAndroidAppFromTask preselects the app of the current task in the install or uninstall app dialog.
     */
    protected void setSelectedAndroidAppFromTask() {
        // Reads the managed object id and the stored properties once, then lets the transition
        // type decide which of them is used.
        LOGGER_SUB.debug("setSelectedAndroidAppFromTask()");

        Long managedObjectId = null;

        if (tmpTask.getManagedObject() != null) {
            managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
        }

        final String identifier = tmpTask.getPropertyValue("appIdentifier");
        final String isContainerApp = tmpTask.getPropertyValue("isContainerApp");

        switch (selectedTransitionType) {
            case install_app:
                selectedAndroidAppFromTaskInstallApp(managedObjectId);
                break;
            case uninstall_app:
                selectedAndroidAppFromTaskUninstallApp(identifier, isContainerApp);
                break;
            default:
                break;
        }
    }

    /**
     * An identifier found in appsToRemove selects that app in list mode. An unknown one switches
     * the dialog to custom mode and restores the stored container flag. A null identifier is only
     * logged, and the selection fields stay as they were.
     */
    protected void selectedAndroidAppFromTaskUninstallApp(String identifier, String isContainerApp) {
        if (identifier != null) {
            // check if current app identifier entry matches a known app or is only a custom
            // identifier
            Optional<AppContainer> result =
                    appsToRemove.stream().filter(app -> app.getIdentifier().equals(identifier)).findFirst();

            if (result.isPresent()) {
                selectedAndroidAppToRemove = result.get();
                selectionType = "0";
            } else {
                selectionType = "1";
                tmpCustomIdentifier = identifier;
                tmpCustomContainerFlag = BooleanParser.isValueTrue(isContainerApp);
            }
        } else {
            LOGGER_SUB
                    .error("identifier for android uninstall app is null, task bundle task id: "
                            + tmpTask.getTaskBundleTaskId());
        }
    }

    /**
     * A task without a managed object passes null, which matches no app id, so the earlier
     * preselection stays.
     */
    protected void selectedAndroidAppFromTaskInstallApp(Long managedObjectId) {
        if (afwApp) {
            Optional<ApprovedAfwApp> result =
                    afwAppsToInstall.stream().filter(app -> app.getManagedObjectId().equals(managedObjectId))
                            .findFirst();
            if (result.isPresent()) {
                selectedAndroidAfwAppToInstall = result.get();
            }
        } else {
            Optional<App> result =
                    appsToInstall.stream().filter(app -> app.getManagedObjectId().equals(managedObjectId))
                            .findFirst();
            if (result.isPresent()) {
                selectedAndroidAppToInstall = result.get();
            }
        }
    }

    /**
     * Same dispatch as setSelectedAndroidAppFromTask, for the two profile transitions.
     */
    protected void setSelectedAndroidProfileFromTask() {
        LOGGER_SUB.debug("setSelectedAndroidProfileFromTask()");

        Long managedObjectId = null;

        if (tmpTask.getManagedObject() != null) {
            managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
        }

        final String identifier = tmpTask.getPropertyValue("profileIdentifier");

        switch (selectedTransitionType) {
            case install_profile:
                selectedAndroidProfileFromTaskInstallProfile(managedObjectId);
                break;
            case uninstall_profile:
                selectedAndroidProfileFromTaskUninstallProfile(identifier);
                break;
            default:
                break;
        }
    }

    /**
     * An identifier that is no longer in the removable-profile list is shown as a custom
     * identifier, so the task can still be edited.
     */
    protected void selectedAndroidProfileFromTaskUninstallProfile(String identifier) {
        if (identifier != null) {
            // check if current profile identifier entry was stored with a name or only an
            // identifier
            final Optional<ProfileContainer> result = androidProfilesToRemove.stream()
                    .filter(profile -> profile.getIdentifier().equals(identifier))
                    .findFirst();

            if (result.isPresent()) {
                selectedAndroidProfileToRemove = result.get();
                selectionType = "0";
            } else {
                selectionType = "1";
                tmpCustomIdentifier = identifier;
            }
        } else {
            LOGGER_SUB
                    .error("identifier for android uninstall profile task is null, task bundle task id: "
                            + tmpTask.getTaskBundleTaskId());
        }
    }

    /**
     * No match leaves selectedAndroidProfileToInstall as it was; callers set it to null beforehand
     * for new tasks only.
     */
    protected void selectedAndroidProfileFromTaskInstallProfile(Long managedObjectId) {
        Optional<AndroidProfile> result =
                androidProfilesToInstall.stream().filter(profile -> profile.getManagedObjectId().equals(managedObjectId))
                        .findFirst();

        if (result.isPresent()) {
            selectedAndroidProfileToInstall = result.get();
        }
    }

    @Override
    public boolean checkTaskBundleConsistency() {
        // TaskBundleUtils applies TASKS_TYPE_RULES, keyed by each task's parsed type. This class
        // treats 0 as consistent and any other value as a problem; isTaskInconsistent reads a
        // positive result as the first offending position.
        int taskIndex = TaskBundleUtils
                .checkTaskBundleConsistency(tmpTaskBundle, AndroidTaskBundleTaskType::valueOf,
                        AndroidTaskBundleTaskTools.TASKS_TYPE_RULES::get);

        if (taskIndex != 0) {
            isTaskBundleConsistent = false;
        } else {
            isTaskBundleConsistent = true;
        }

        return isTaskBundleConsistent;
    }

    @Override
    public boolean isDalvavioContainerPolicyAssignmentExisting() {
        // True when any task in the bundle matches the TransitionUtils predicate for container
        // policy assignments.
        return tmpTaskBundle.takeTaskBundleTasksList().stream()
                .anyMatch(TransitionUtils.IS_DALVAVIO_CONTAINER_POLICY_ASSIGNMENT_ANDROID);
    }

    @Override
    protected boolean isTaskInvalidForDalvavioContainerEnrollment(TaskBundleTask task) {
        // A task is invalid when either the task predicate or the Android object predicate of
        // TransitionUtils matches it.
        return TransitionUtils.IS_DALVAVIO_CONTAINER_INCOMPATIBLE_TASK.test(task)
                || TransitionUtils.IS_DALVAVIO_CONTAINER_INCOMPATIBLE_OBJECT_ANDROID.test(task);
    }

    @Override
    protected boolean checkAssignmentUniquenessOfContainerPolicies(TaskBundleTask task) {
        // For example, with a bundle already holding an SMSEC_CONFIGURATION task, a second
        // SMSEC_CONFIGURATION task is refused, while a DALVAVIO_CONTAINER_CONFIGURATION task is
        // accepted.
        ManagedObject taskObj = task.getManagedObject();
        // Only Dalvavio container and SMSEC policies are limited to one per bundle. Any other
        // Android profile returns true on the fast path, and so does a task that has no managed
        // object or is not an install_profile task.
        if (taskObj != null && TransitionType.install_profile.equals(task.getTransitionType())) {
            // Fast check for 'not a critical policy'
            if (ManagedObjectType.androidProfile.equals(taskObj.getManagedObjectType()) 
                && !AndroidProfileType.SMSEC_CONFIGURATION.equals(((AndroidProfile)taskObj).getAndroidProfileType())
                && !AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(((AndroidProfile)taskObj).getAndroidProfileType())) {
                    return true;
            }

            for (TaskBundleTask t : tmpTaskBundle.takeTaskBundleTasksList()) {
                ManagedObject oldObj = t.getManagedObject();
                // The task being checked is skipped through equals, so re-confirming an existing
                // task does not clash with itself. Otherwise a clash needs both profiles to be
                // Dalvavio container configurations, or both to be SMSEC configurations; one of each
                // is allowed.
                if (oldObj != null 
                    && ManagedObjectType.androidProfile.equals(oldObj.getManagedObjectType()) 
                    && (!task.equals(t) && (
                        AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(((AndroidProfile)oldObj).getAndroidProfileType())
                        && AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(((AndroidProfile)taskObj).getAndroidProfileType())
                        || 
                        AndroidProfileType.SMSEC_CONFIGURATION.equals(((AndroidProfile)oldObj).getAndroidProfileType())
                        && AndroidProfileType.SMSEC_CONFIGURATION.equals(((AndroidProfile)taskObj).getAndroidProfileType())
                        ))) {
                    return false;
                    }
            }

            return true;
        }

        return true;
    }

    @Override
    protected void initializeTaskTableVariable() {
        // Looks up the dialog's data table by client id for the current transition; other
        // transitions leave dialogTable unchanged. The ids must equal the component ids in the
        // page, or findComponent returns null.
        switch (selectedTransitionType) {
            case install_profile:
                dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot()
                        .findComponent("showTaskBundleDialogForm:installAndroidProfileTable");
                break;
    
            case uninstall_profile:
                dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot()
                        .findComponent("showTaskBundleDialogForm:removeAndroidProfileTable");
                break;
    
            case install_app:
                // AFW apps and regular apps are shown in two different tables, chosen by afwApp.
                if (afwApp) {
                    dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot()
                            .findComponent("showTaskBundleDialogForm:installAndroidAfwAppsTable");
                } else {
                    dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot()
                            .findComponent("showTaskBundleDialogForm:installAndroidAppsTable");
                }
                break;
    
            case uninstall_app:
                dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot()
                        .findComponent("showTaskBundleDialogForm:removeAndroidAppTable");
                break;
            default:
                break;
    
        }
    }

    /**
     * Checks if given taskbundletask has a proper name set attached.
     * Exception are AndroidTransitionTypes which are: uninstall_app and uninstall_profile.
     * These two types do have custom identifiers of weak quality, means that the chance exists,
     * that we come across of resources without proper names
     */
    @Override
    public boolean hasTaskProperName(TaskBundleTask task) {

        // uninstall_profile: named when a non-blank profileName was stored, which only list-mode
        // confirmations do. uninstall_app: named when getAppNameByIdentifier returns non-blank
        // text that differs from the identifier. Every other transition type returns false.
        if (TransitionType.uninstall_profile.toString().equals(task.getTransitionType().toString())) {
            return StringUtils.isNotBlank(task.getPropertyValue("profileName"));
        } else if (TransitionType.uninstall_app.toString().equals(task.getTransitionType().toString())) {
            String currentIdentifier = task.getPropertyValue("appIdentifier");
            String appName = "";
            appName = getAppNameByIdentifier(currentIdentifier);

            // getAppNameByIdentifier echoing the identifier means no name was found; for example,
            // identifier com.example.x coming back as com.example.x gives false.
            if (currentIdentifier.equals(appName)) {
                return false;
            }

            if (StringUtils.isNotBlank(appName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * handleEnrollmentTaskWizardFlow controls the behavior of the Enrollment Task Wizard-flow, when choosing from a step to the
     * next. It ensures that you are just able to choose 'Next', if setting from selecting an Enrollment type to
     * selecting a Policy, when an selection was done before and hides the 'Back' button at the beginning and the Finish
     * button in the end. If wizard is finished, going back is not handled to prevent another settings adding after
     * closing the wizard.
     *
     * @param event
     *         flow event with the old and the new wizard step
     *
     * @return the step to show next
     */
    public String handleEnrollmentTaskWizardFlow(FlowEvent event) {
        LOGGER_SUB.debug("handleEnrollmentTaskWizardFlow()");

        // The FlowEvent carries the tab ids being left and entered; returning oldStep keeps the
        // wizard where it is.
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        if (selectedEnrollmentType == null) {
            Utilities.addErrorToComponent("showTaskBundleForm:androidEnollmentTypeSelectionRadioBtns",
                    "taskbundle_enrollment_wizard_task_type_selection_error", FacesMessage.SEVERITY_ERROR);
            return oldStep;
        }

        // Forward from the type tab, or an event without an old step, creates the enrollment task
        // and loads the policy list for the chosen type. Other step pairs, including a back step
        // after finishing, change nothing and just return newStep.
        if ((ENROLLMENT_WIZARD_STEP_ENROLLMENT_TYPE_SELECTION.equals(oldStep) && ENROLLMENT_WIZARD_STEP_POLICY_SELECTION
                .equals(newStep)) || StringUtils.isEmpty(oldStep)) {

            // Clears client-side filters on the widget named dataTable, so a filter from an
            // earlier visit does not hide policies.
            primeFaces.executeScript("PF('dataTable').clearFilters()");

            createEnrollmentTaskForTaskBundle();
            // Only device admin enrollment allows several policies at once; every other enrollment
            // type gets a single policy choice.
            showFullMdmPolicies = AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN.equals(selectedEnrollmentType);
            activeWizardStep++;
        } else if ((ENROLLMENT_WIZARD_STEP_POLICY_SELECTION.equals(oldStep) && ENROLLMENT_WIZARD_STEP_ENROLLMENT_TYPE_SELECTION
                .equals(newStep) && !isTaskBundleWizardFinished)) {
            // Stepping back restores first-step buttons, drops policy selections and takes the
            // just-added enroll task out of the list, so the next forward step adds it again with
            // the new type.
            showEnrollmentTaskWizardBack = false;
            showEnrollmentTaskWizardFinish = false;
            showEnrollmentTaskWizardNext = true;
            selectedAndroidPoliciesToAssign = new ArrayList<>();
            selectedAndroidPolicyToAssign = new AndroidProfile();
            containsEnrollmentTaskInTaskBundle();

            activeWizardStep--;
        }

        return newStep;
    }

    /**
     * Removes only the first enroll task found in the working list. If there was one, tmpTask
     * becomes a fresh enroll task named enrollmentTaskName, ready for the next forward step.
     * Nothing happens when the list holds no enroll task.
     */
    protected void containsEnrollmentTaskInTaskBundle() {
        TaskBundleTask taskToRemove = null;

        for (TaskBundleTask task : tmpTaskBundleTasks) {
            if (task.getTransitionType().equals(TransitionType.enroll)) {
                taskToRemove = task;
                break;
            }
        }

        if (taskToRemove != null) {
            tmpTaskBundleTasks.remove(taskToRemove);
            prepareTmpTask(enrollmentTaskName,TransitionType.enroll);
        }
    }

    /**
     * Replaces tmpTask with a new task whose insertedBy is the logged-in user, and calls
     * setPositionForNewTask with the working list. Nothing is appended here; callers add tmpTask
     * when it should be kept.
     */
    protected void prepareTmpTask(String name, TransitionType transitionType) {
        tmpTask = new TaskBundleTask();
        tmpTask.setName(name);
        tmpTask.setTransitionType(transitionType);
        tmpTask.setInsertedBy(sessionInformation.getLoggedInUserName());
        setPositionForNewTask(tmpTaskBundleTasks);
    }

    /**
     * Stores the user's enrollment type selection in the tmpTask, adds this enrollment task to the current
     * TaskBundle if it is new and prepares the policy list matching the selected enrollment type.
     */
    protected void createEnrollmentTaskForTaskBundle() {
        showEnrollmentTaskWizardBack = true;
        showEnrollmentTaskWizardFinish = true;
        showEnrollmentTaskWizardNext = false;
        // Written before the append, so the stored task already carries the chosen enrollment
        // type.
        tmpTask.setProperty("taskBundleTaskType", selectedEnrollmentType.toString(), "system");

        // Only container enrollment gets this extra marker property, written under the user's name
        // rather than system.
        if (AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER.equals(selectedEnrollmentType)) {
            tmpTask.setProperty("isDalvavioContainerEnrollment", "true",
                    sessionInformation.getLoggedInUserName());
        }

        // Saved before tmpTask is cleared, because a later step back rebuilds the enroll task
        // under this name.
        enrollmentTaskName = tmpTask.getName();

        // An existing enroll task is already in the list and is updated in place. A new one is
        // appended and tmpTask is dropped, and createAssignPolicyTask then prepares a new
        // install_profile tmpTask.
        if (isNewTask) {
            tmpTaskBundleTasks.add(tmpTask);

            // at this point an add task occurred, so set flag as true
            isEnrollSet = true;
            tmpTask = null;
        }

        // The enrollment type is passed on, and createAssignPolicyTask maps it to the matching
        // policy family.
        createAssignPolicyTask(selectedEnrollmentType);
    }

    /**
     * Sets the wizard buttons for the policy selection step and prepares the policy list matching the selected
     * policy type.
     */
    protected void createAssignPolicyTaskForTaskBundle() {
        showPolicyAssignmentWizardBack = true;
        showPolicyAssignmentWizardFinish = true;
        showPolicyAssignmentWizardNext = false;

        // The policy type chosen in the first step selects the profile family for the second step.
        createAssignPolicyTask(selectedPolicyType);
    }

    protected void createAssignPolicyTask(AndroidTaskBundleTaskType taskType) {
        //param taskType can denote an enrollment type as well as a policy type
        //since they are related a look up for the enrollment type is possible
        // Each enrollment type and its matching policy type produce the same policy list. Unlisted
        // types leave the list unchanged.
        switch (taskType) {
            // For example, ENROLL_SMSEC and ASSIGN_SMSEC_POLICY both load SMSEC_CONFIGURATION
            // profiles, while INSTALL_KNOX_POLICY and INSTALL_PROFILE both load the combined
            // device and container list.
            case ENROLL_AE_PROFILE_OWNER:
            case ASSIGN_AE_PROFILE_OWNER_POLICY:
                generatePolicyListByPolicyType(AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION);
                break;
            case ENROLL_AE_DEVICE_OWNER:
            case ASSIGN_AE_DEVICE_OWNER_POLICY:
                generatePolicyListByPolicyType(AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION);
                break;
            case ENROLL_DEVICE_ADMIN:
            case INSTALL_KNOX_POLICY:
            case INSTALL_PROFILE:
                generatePolicyListByPolicyType(AndroidProfileType.DEVICE_CONFIGURATION);
                break;
            case ENROLL_DALVAVIO_CONTAINER:
            case ASSIGN_DALVAVIO_CONTAINER_POLICY:
                generatePolicyListByPolicyType(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION);
                break;
            case ENROLL_SMSEC:
            case ASSIGN_SMSEC_POLICY:
                generatePolicyListByPolicyType(AndroidProfileType.SMSEC_CONFIGURATION);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a fresh install_profile tmpTask and loads the requested profile family;
     * DEVICE_CONFIGURATION also brings CONTAINER_CONFIGURATION profiles. Any other type is logged
     * and rejected with IllegalArgumentException. The single-choice selection is then preset to
     * the first listed profile, and left unchanged when the list is empty.
     */
    protected void generatePolicyListByPolicyType(AndroidProfileType policyTypeByEnrollmentType) {
        prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"),
                TransitionType.install_profile);

        if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(policyTypeByEnrollmentType)) {
            androidProfilesToInstall = androidProfileService
                    .listByType(Arrays.asList(AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION));
        } else if (AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(policyTypeByEnrollmentType)) {
            androidProfilesToInstall = androidProfileService
                    .listByType(Arrays.asList(AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION));
        } else if (AndroidProfileType.DEVICE_CONFIGURATION.equals(policyTypeByEnrollmentType)) {
            androidProfilesToInstall = androidProfileService.listByType(
                    Arrays.asList(AndroidProfileType.DEVICE_CONFIGURATION, AndroidProfileType.CONTAINER_CONFIGURATION));
        } else if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(policyTypeByEnrollmentType)) {
            androidProfilesToInstall = androidProfileService
                    .listByType(Arrays.asList(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION));
        } else if (AndroidProfileType.SMSEC_CONFIGURATION.equals(policyTypeByEnrollmentType)) {
                androidProfilesToInstall = androidProfileService
                    .listByType(Arrays.asList(AndroidProfileType.SMSEC_CONFIGURATION));
        } else {
            LOGGER_SUB.error("Unknown or not supported enrollment type selected.");
            throw new IllegalArgumentException("Unknown or not supported enrollment type selected.");
        }

        if (!isNewTask) {
            setSelectedAndroidProfileFromTask();
        } else {
            selectedAndroidProfileToInstall = null;
        }

        if (CollectionUtils.isNotEmpty(androidProfilesToInstall)) {
            // preset the select menu with the first selectable Android Profile
            selectedAndroidPolicyToAssign = androidProfilesToInstall.get(0);
        }
    }

    /**
     * Hides the enrollment wizard, resets its step and search results, and rebuilds the menu so it
     * reflects the tasks just added.
     */
    public void onCloseWizard() {
        showEnrollmentTaskWizard = false;
        activeWizardStep = 0;
        filteredAndroidProfiles = new ArrayList<>();
        refreshTaskMenu();
    }

    /**
     * The function onFinishEnrollmentTaskWizard finishes the task-wizard after looking if the already stored
     * assign-entry is valid, for using if one or more assign policy-tasks can be added to the current TaskBundle.
     * If the assign-policy task is valid for the current TaskBundle, it clears the selectedAndroidPolicyToAssign storage
     * and adds the task/s to the current TaskBundle, else the user stays in the policy-step of the wizard and gets an
     * appropriate feedback.
     *
     * @return {String} the policy selection step if no policy was selected, otherwise an empty string
     */
    public String onFinishEnrollmentTaskWizard() {
        //EnrollmentType selectableFullMdmPolicies equals 'Android Device Admin'
        if (showFullMdmPolicies) {
            // Each selected profile becomes its own install_profile task, named after the current
            // tmpTask, which generatePolicyListByPolicyType named with the policy-assign label. A
            // profile whose managed object id already appears in the bundle's task list is
            // skipped.
            for (AndroidProfile profile : selectedAndroidPoliciesToAssign) {
                prepareTmpTask(tmpTask.getName(), TransitionType.install_profile);
                tmpTask.setManagedObject(profile);

                tmpTask.setProperty("taskBundleTaskType", retrievePolicyType(profile.getAndroidProfileType()),
                        "system");

                if (!isPolicyAlreadyInTaskBundle(profile)) {
                    tmpTaskBundleTasks.add(tmpTask);
                }
            }
        } else {
            // Single-choice path. A null selection returns the policy tab id, so the wizard stays
            // there with an error and nothing is stored.
            if (selectedAndroidPolicyToAssign == null) {
                //user do not select a policy to assign ->back up, selection does not exists
                Utilities.addGlobalMessageToContext("policy_not_given", FacesMessage.SEVERITY_ERROR);

                // Return to step where selection occurs
                return ENROLLMENT_WIZARD_STEP_POLICY_SELECTION;
            }

            // Removes existing tasks of the policy type paired with the chosen enrollment before
            // adding the new one, so the bundle keeps one such policy. This branch never sees
            // ENROLL_DEVICE_ADMIN, because that type sets showFullMdmPolicies.
            checkForExistingPoliciesOfChosenEnrollmentType();
            prepareTmpTask(tmpTask.getName(), TransitionType.install_profile);
            tmpTask.setManagedObject(selectedAndroidPolicyToAssign);
            tmpTask.setProperty("taskBundleTaskType",
                    retrievePolicyType(selectedAndroidPolicyToAssign.getAndroidProfileType()), "system");
            // store the new task in TaskBundle
            tmpTaskBundleTasks.add(tmpTask);
        }

        // Stores the bundle before the wizard flag and selections are reset.
        updateCurrentTaskBundle();

        // Set Task Bundle wizard is finished
        isTaskBundleWizardFinished = true;

        // Both selections are nulled; stepping back in a wizard recreates them as an empty list
        // and an empty profile.
        selectedAndroidPoliciesToAssign = null;
        selectedAndroidPolicyToAssign = null;

        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        checkTaskBundleConsistency();

        // Closes the wizard and rebuilds the menu on the server; the script then resets the client
        // wizard to its first tab.
        onCloseWizard();
        primeFaces.executeScript("resetWizardWithoutValidation(PF('androidEnrollmentTaskWizardWidgetVar'));");

        return "";
    }

    /**
     * The function onFinishPolicyAssignmentWizard finishes the policy assignment wizard after looking if the already
     * stored assign-entry is valid, for using if one or more assign policy-tasks can be added to the current
     * TaskBundle. If the assign-policy task is valid for the current TaskBundle, it clears the
     * selectedAndroidPolicyToAssign storage and adds the task/s to the current TaskBundle, else the user stays in the
     * policy-step of the wizard and gets an appropriate feedback.
     *
     * @return {String} the policy selection step if no policy was selected, otherwise an empty string
     */
    public String onFinishPolicyAssignmentWizard() {
        // Device policies allow selecting multiple policies
        if (showFullMdmPolicies) {
            // Same multi-select handling as the enrollment wizard, skipping profiles whose managed
            // object id is already in the bundle.
            for (AndroidProfile profile : selectedAndroidPoliciesToAssign) {
                prepareTmpTask(tmpTask.getName(), TransitionType.install_profile);
                tmpTask.setManagedObject(profile);
                tmpTask.setProperty("taskBundleTaskType", retrievePolicyType(profile.getAndroidProfileType()),
                        "system");

                if (!isPolicyAlreadyInTaskBundle(profile)) {
                    tmpTaskBundleTasks.add(tmpTask);
                }
            }
        } else {
            // Unlike the enrollment wizard, existing policies of the same type are not removed
            // first; the new task is always appended.
            if (selectedAndroidPolicyToAssign == null) {
                //user do not select a policy to assign ->back up, selection does not exists
                Utilities.addGlobalMessageToContext("policy_not_given", FacesMessage.SEVERITY_ERROR);

                // Return to step where selection occurs
                return POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_SELECTION;
            }

            prepareTmpTask(tmpTask.getName(), TransitionType.install_profile);
            tmpTask.setManagedObject(selectedAndroidPolicyToAssign);
            tmpTask.setProperty("taskBundleTaskType",
                retrievePolicyType(selectedAndroidPolicyToAssign.getAndroidProfileType()),
                    "system");

            // store the new task in TaskBundle
            tmpTaskBundleTasks.add(tmpTask);
        }

        updateCurrentTaskBundle();

        // Set Task Bundle wizard is finished
        isTaskBundleWizardFinished = true;

        selectedAndroidPoliciesToAssign = null;
        selectedAndroidPolicyToAssign = null;

        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        checkTaskBundleConsistency();

        onClosePolicyAssignmentWizard();
        primeFaces.executeScript("resetWizardWithoutValidation(PF('androidPolicyAssignmentWizardWidgetVar'));");

        return "";
    }

    /**
     * Compares managed object ids only and ignores tasks without a managed object, so a profile
     * counts as present whatever task type holds it.
     */
    protected boolean isPolicyAlreadyInTaskBundle(AndroidProfile profile) {
        return tmpTaskBundle.takeTaskBundleTasksList().stream()
                .filter(task -> task.getManagedObject() != null)
                .anyMatch(task -> task.getManagedObject().getManagedObjectId().equals(profile.getManagedObjectId()));
    }

    /**
     * Removes the tasks whose task type is the policy type belonging to the chosen enrollment type.
     */
    protected void checkForExistingPoliciesOfChosenEnrollmentType() {

        // Every task's type is parsed, so each task needs a valid taskBundleTaskType. When no
        // paired policy type exists, the result is null, no parsed type equals it, and nothing is
        // removed.
        AndroidTaskBundleTaskType policyType = retrieveCorrespondingPolicyTypeToGivenEnrollmenType();
        tmpTaskBundleTasks.removeIf(task -> AndroidTaskBundleTaskType.valueOf(task.getPropertyValue("taskBundleTaskType")).equals(policyType));
    }

    /**
     * Maps the four non device admin enrollment types to their paired policy types; any other
     * selection gives null.
     */
    protected AndroidTaskBundleTaskType retrieveCorrespondingPolicyTypeToGivenEnrollmenType() {
        AndroidTaskBundleTaskType foundType = null;

        if (AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER.equals(selectedEnrollmentType)) {
            foundType = AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY;
        } else if (AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER.equals(selectedEnrollmentType)) {
            foundType = AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY;
        } else if (AndroidTaskBundleTaskType.ENROLL_SMSEC.equals(selectedEnrollmentType)) {
            foundType = AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY;
        } else if (AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER.equals(selectedEnrollmentType)) {
            foundType = AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY;
        }

        return foundType;
    }

    /**
     * onSaveTaskbundle will get called when the user presses the save button at the top of the TaskBundle EditView
     * and checks if the current TaskBundle may be saved regarding its SSP and auto enrollment references before it
     * calls the save method of the parent class.
     */
    @Override
    public String onSaveTaskbundle() {
        // The SSP check runs first and stops the save on its own. The Android auto enrollment and
        // KME checks must then both pass before the parent save runs. A non-blank redirect from
        // the parent means the bundle was saved, and only then is the working list cleared.
        LOGGER_SUB.debug("onSaveTaskbundle()");

        // first verify if referenced ssp tasks can be edited
        if (!isTaskBundleSaveableDueToSspReference()) {
            Utilities
                    .addGlobalMessageToContext("general_confirm_updateExistingTaskBundle_referencedInSspConfig",
                            FacesMessage.SEVERITY_ERROR);

            return "";
        }

        // verify the auto enrollment references
        if (isTaskBundleSaveableDueToAndroidAutoEnrollmentReference()
                && isTaskBundleSaveableDueToKMEReference()) {

            final String redirect = super.onSaveTaskbundle();

            if (StringUtils.isNotBlank(redirect)) {
                // TaskBundle was saved, it can be cleared
                tmpTaskBundleTasks.clear();
            }

            return redirect;
        } else {
            Utilities
                    .addGlobalMessageToContext("general_confirm_updateExistingTaskBundle_referencedInAndroidAutoEnrollmentConfig",
                            FacesMessage.SEVERITY_ERROR);

            return "";
        }
    }

    /**
     * Tests if the policy type of the selected policy is already set in another non enrollment task of the current
     * TaskBundle.
     *
     * @return true, if the selected policy type is already used in the current TaskBundle
     */
    protected boolean findTaskWithSamePolicyType() {
        // Skips enroll tasks and tasks without a managed object, and casts each remaining managed
        // object to AndroidProfile. The match is on profile type, not on the profile; for example,
        // two different DEVICE_CONFIGURATION profiles count as the same type.
        boolean isSamePolicyType = false;

        tasks:
        for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
            if (task.getTransitionType().equals(TransitionType.enroll) || task.getManagedObject() == null) {
                continue tasks;
            }

            //Check if types are identical
            AndroidProfileType policyType =
                    ((AndroidProfile) task.getManagedObject()).getAndroidProfileType();

            if (policyType.equals(selectedAndroidPolicyToAssign.getAndroidProfileType())) {
                isSamePolicyType = true;
                break;
            }
        }

        return isSamePolicyType;
    }

    /**
     * Maps a profile type to the task type name stored in taskBundleTaskType. DEVICE_CONFIGURATION
     * and CONTAINER_CONFIGURATION both become INSTALL_PROFILE. Unlisted types give an empty
     * string, which later valueOf calls on that property reject.
     */
    protected String retrievePolicyType(AndroidProfileType type) {
        String tmpTaskType = StringUtils.EMPTY;

        switch (type) {
            case ANDROID_FOR_WORK_CONFIGURATION:
                tmpTaskType = String.valueOf(AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY);
                break;
            case ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION:
                tmpTaskType = String.valueOf(AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY);
                break;
            case DEVICE_CONFIGURATION:
            case CONTAINER_CONFIGURATION:
                tmpTaskType = String.valueOf(AndroidTaskBundleTaskType.INSTALL_PROFILE);
                break;
            case DALVAVIO_CONTAINER_CONFIGURATION:
                tmpTaskType = String.valueOf(AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY);
                break;
            case SMSEC_CONFIGURATION:
                tmpTaskType = String.valueOf(AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY);
                break;
            default:
                break;
        }

        return tmpTaskType;
    }

    public boolean isPolicyTaskNameRequired() {
        // A name is required only while the enrollment wizard is shown and at least one policy is
        // ticked; a null selection list counts as empty.
        return showEnrollmentTaskWizard && CollectionUtils.isNotEmpty(selectedAndroidPoliciesToAssign);
    }

    /**
     * The result is discarded; the page re-reads isPolicyTaskNameRequired when it re-renders after
     * the toggle.
     */
    public void checkboxToggleListener() {
        //Call of getter is enough to directly check the state of the attribute again
        isPolicyTaskNameRequired();
    }

    /**
     * Returns true if the current active wizard step as greater or equal the given step. This is useful to display
     * done-icons in the wizard dialog.
     *
     * @param step
     *         to check
     *
     * @return true, if current active step is equal-greater the given value
     */
    public boolean passedPolicyWizardStep(int step) {
        // For example, with activePolicyAssignmentWizardStep 0, only step 0 reports true.
        return step <= activePolicyAssignmentWizardStep;
    }

    /**
     * handlePolicyAssignmentWizardFlow controls the behavior of the Policy Assignment Wizard-flow, when choosing from a step to the
     * next. It ensures that you are just able to choose 'Next', if setting from selecting an Policy type to
     * selecting a Policy, when an selection was done before and hides the 'Back' button at the beginning and the Finish
     * button in the end.
     *
     * @param event
     *         flow event with the old and the new wizard step
     *
     * @return the step to show next
     */
    public String handlePolicyAssignmentWizardFlow(FlowEvent event) {
        // Unlike the enrollment wizard, the forward step here adds no task; tasks are only created
        // on finish. Stepping back is also honoured after a finish.
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        // A null policy type blocks every step change and shows the error on the policy type radio
        // buttons.
        if (selectedPolicyType == null) {
            Utilities.addErrorToComponent("showTaskBundleForm:androidPolicyTypeSelectionRadioBtns",
                    "taskbundle_policy_assignment_wizard_task_type_selection_error", FacesMessage.SEVERITY_ERROR);
            return oldStep;
        }

        if ((POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_TYPE_SELECTION.equals(oldStep) && POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_SELECTION.equals(newStep))
                || StringUtils.isEmpty(oldStep)) {
            // reset data table sorting and filtering
            primeFaces.executeScript("PF('dataTable').clearFilters()");

            // prepare the policy list for the selected policy type
            createAssignPolicyTaskForTaskBundle();

            // Set button bar to stepwise analogue to current wizard step
            showPolicyAssignmentWizardBack = true;
            showPolicyAssignmentWizardFinish = true;
            showPolicyAssignmentWizardNext = false;
            // Multi-selection is offered for the two device-policy types; every other policy type
            // allows one policy.
            showFullMdmPolicies = AndroidTaskBundleTaskType.INSTALL_PROFILE.equals(selectedPolicyType)
                    || AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY.equals(selectedPolicyType);

            activePolicyAssignmentWizardStep++;
        } else if ((POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_SELECTION
                .equals(oldStep) && POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_TYPE_SELECTION.equals(newStep))) {
            // Stepping back restores first-step buttons and drops both policy selections.
            showPolicyAssignmentWizardBack = false;
            showPolicyAssignmentWizardFinish = false;
            showPolicyAssignmentWizardNext = true;
            selectedAndroidPoliciesToAssign = new ArrayList<>();
            selectedAndroidPolicyToAssign = new AndroidProfile();

            activePolicyAssignmentWizardStep--;
        }

        return newStep;
    }

    /**
     * Handles the correct behaviour of the Policy Assignment wizards next and back buttons
     */
    protected void preparePolicyAssignmentWizard() {
        // Activate first step in Policy Assignment wizard
        showPolicyAssignmentWizard = true;

        // Disable Back Button
        showPolicyAssignmentWizardBack = false;

        // Enable Next Button
        showPolicyAssignmentWizardNext = true;

        // Disable Finish Button
        showPolicyAssignmentWizardFinish = false;

        // Reset Active Step
        activePolicyAssignmentWizardStep = 0;

        // Rebuilt on every opening, so the offered types follow the task menu's latest refresh.
        prepareSelectablePolicyTypeItems();
    }

    public void onClosePolicyAssignmentWizard() {
        // Hides the policy wizard, resets its step and search results, and rebuilds the task menu.
        showPolicyAssignmentWizard = false;
        activePolicyAssignmentWizardStep = 0;
        filteredAndroidProfiles = new ArrayList<>();
        refreshTaskMenu();
    }

    /**
     * Keeps each assign-policy type only when its management flag allows it. SMSEC uses the
     * customer's SMSEC availability directly instead of isSmSecManagementType, and
     * INSTALL_KNOX_POLICY items fall to the default branch and get no select item. When nothing
     * qualifies, selectedPolicyType keeps its previous value.
     */
    protected void prepareSelectablePolicyTypeItems() {
        // Prepare policy assignment wizard selectable types
        this.selectablePolicyTypes = new ArrayList<>();

        for (AndroidTaskBundleTaskTypeItem item : installProfileAssignPolicyTypeItems) {
            AndroidTaskBundleTaskType taskType = item.getTaskBundleTaskType();

            switch (taskType) {
                case ASSIGN_AE_PROFILE_OWNER_POLICY:
                    if (isAfwManagementType) {
                        final SelectItem selectItem = new SelectItem(AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                                getLocalizedMessage(ASSIGN_AE_PROFILE_OWNER_POLICY_LBL));
                        this.selectablePolicyTypes.add(selectItem);
                    }
                    break;
                case ASSIGN_AE_DEVICE_OWNER_POLICY:
                    if (isAfwManagementType) {
                        final SelectItem selectItem = new SelectItem(AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                                getLocalizedMessage(ASSIGN_AE_DEVICE_OWNER_POLICY_LBL));
                        this.selectablePolicyTypes.add(selectItem);
                    }
                    break;
                case INSTALL_PROFILE:
                    if (isSmcManagementType) {
                        final SelectItem selectItem = new SelectItem(AndroidTaskBundleTaskType.INSTALL_PROFILE,
                                getLocalizedMessage(ASSIGN_DEVICE_POLICY_LBL));
                        this.selectablePolicyTypes.add(selectItem);
                    }
                    break;
                case ASSIGN_DALVAVIO_CONTAINER_POLICY:
                    if (isDalvavioContainerManagementType) {
                        final SelectItem selectItem = new SelectItem(AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                                getLocalizedMessage(ASSIGN_DALVAVIO_CONTAINER_POLICY_LBL));
                        this.selectablePolicyTypes.add(selectItem);
                    }
                    break;
                case ASSIGN_SMSEC_POLICY:
                    if (CustomerUtils.isSmSecAvailable(customerProvider.get())) {
                        final SelectItem selectItem = new SelectItem(AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                                getLocalizedMessage(ASSIGN_SMSEC_POLICY_LBL));
                        this.selectablePolicyTypes.add(selectItem);
                    }
                    break;
                default:
                    break;
            }

        }

        if (CollectionUtils.isNotEmpty(this.selectablePolicyTypes)) {
            // preset the select menu with the first selectable type
            selectedPolicyType = selectFirstEnabledItem(selectablePolicyTypes);
        }

    }

    /**
     * The method isTaskInconsistent checks if the given task is at or after the first inconsistent position in the
     * TaskBundle.
     */
    @Override
    public boolean isTaskInconsistent(TaskBundleTask task) {
        // Recomputed on every call. For example, a result of 3 marks the tasks at positions 3 and
        // above, while a result of 0 marks none.
        int inconsistentTaskPosition = TaskBundleUtils
                .checkTaskBundleConsistency(tmpTaskBundle, AndroidTaskBundleTaskType::valueOf,
                        AndroidTaskBundleTaskTools.TASKS_TYPE_RULES::get);

        int currentTaskPosition = task.getPosition();

        return inconsistentTaskPosition > 0 && inconsistentTaskPosition <= currentTaskPosition;
    }

    @Override
    public void checkTaskBundleReferences() {
        // Both notes are reset before each check, so a removed reference also hides its note.
        showSspReferenceNote = false;
        showAutoEnrollmentReferenceNote = false;

        if (isUsedAsSspReference()) {
            showSspReferenceNote = true;
        }

        if (isUsedAsAndroidAutoEnrollmentReference() || isUsedAsKMEReference()) {
            showAutoEnrollmentReferenceNote = true;
        }
    }

    /**
     * Counts customers whose zero touch or QR code settings reference this bundle; only whether
     * there are any matters.
     */
    protected boolean isUsedAsAndroidAutoEnrollmentReference() {
        List<Customer> tmpCustomers = new ArrayList<>();
        tmpCustomers.addAll(androidAutoEnrollmentSettingsDAO
                .listCustomerByTaskBundleReferencesAndType(tmpTaskBundle, AndroidAutoEnrollmentType.ZERO_TOUCH));
        tmpCustomers.addAll(androidAutoEnrollmentSettingsDAO
                .listCustomerByTaskBundleReferencesAndType(tmpTaskBundle, AndroidAutoEnrollmentType.QR_CODE));

        return !tmpCustomers.isEmpty();
    }

    /**
     * True when any customer's Knox Mobile Enrollment settings reference this bundle.
     */
    protected boolean isUsedAsKMEReference() {
        return !androidAutoEnrollmentSettingsDAO
                .listCustomerByTaskBundleReferencesAndType(tmpTaskBundle, AndroidAutoEnrollmentType.KNOX_MOBILE_ENROLLMENT)
                .isEmpty();
    }

    /**
     * A bundle referenced by zero touch or QR code settings can be saved only without an enroll
     * task and with at least one ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION profile task.
     * Unreferenced bundles always pass.
     */
    protected boolean isTaskBundleSaveableDueToAndroidAutoEnrollmentReference() {
        if (isUsedAsAndroidAutoEnrollmentReference()) {
            boolean hasEnrollmentTask = tmpTaskBundle.takeTaskBundleTasksList().stream()
                    .anyMatch(task -> task.getTransitionType().equals(TransitionType.enroll));

            // A TaskBundle referenced by auto enrollment must not contain an enrollment task
            if (hasEnrollmentTask) {
                return false;
            }

            boolean hasDeviceOwnerPolicy = tmpTaskBundle.takeTaskBundleTasksList().stream()
                    .filter(task -> task.getManagedObject() != null)
                    .filter(task -> task.getManagedObject() instanceof AndroidProfile)
                    .anyMatch(task ->
                    AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION
                            .equals(((AndroidProfile) task.getManagedObject()).getAndroidProfileType()));

            if(!hasDeviceOwnerPolicy) {
                return false;
            }
        }

        return true;
    }

    /**
     * A bundle referenced by Knox Mobile Enrollment can be saved only without an enroll task and
     * without any ANDROID_FOR_WORK_CONFIGURATION profile task. Unreferenced bundles always pass.
     */
    protected boolean isTaskBundleSaveableDueToKMEReference() {
        if (isUsedAsKMEReference()) {
            boolean hasEnrollmentTask = tmpTaskBundle.takeTaskBundleTasksList().stream()
                    .anyMatch(task -> task.getTransitionType().equals(TransitionType.enroll));

            // A TaskBundle referenced by Knox Mobile Enrollment must not contain an enrollment task
            if (hasEnrollmentTask) {
                return false;
            }

            boolean hasProfileOwnerPolicy = tmpTaskBundle.takeTaskBundleTasksList().stream()
                    .filter(task -> task.getManagedObject() != null)
                    .filter(task -> task.getManagedObject() instanceof AndroidProfile)
                    .anyMatch(task ->
                    AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION
                            .equals(((AndroidProfile) task.getManagedObject()).getAndroidProfileType()));

            if (hasProfileOwnerPolicy) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean renderUninstallProfileAndPolicyDialogContent(OsPlatform platform) {
        // With no transition chosen yet, the uninstall-profile content is not rendered for any
        // platform.
        if (selectedTransitionType != null) {
            return OsPlatform.android.equals(platform)
                    && selectedTransitionType.equals(TransitionType.uninstall_profile);
        } else {
            return false;
        }
    }

    public List<AndroidProfile> getAndroidProfilesToInstall() {
        return androidProfilesToInstall;
    }

    public void setAndroidProfilesToInstall(List<AndroidProfile> androidProfilesToInstall) {
        this.androidProfilesToInstall = androidProfilesToInstall;
    }

    public List<ProfileContainer> getAndroidProfilesToRemove() {
        return androidProfilesToRemove;
    }

    public void setAndroidProfilesToRemove(List<ProfileContainer> androidProfilesToRemove) {
        this.androidProfilesToRemove = androidProfilesToRemove;
    }

    public AndroidProfile getSelectedAndroidProfileToInstall() {
        return selectedAndroidProfileToInstall;
    }

    public void setSelectedAndroidProfileToInstall(AndroidProfile selectedAndroidProfileToInstall) {
        this.selectedAndroidProfileToInstall = selectedAndroidProfileToInstall;
    }

    public ProfileContainer getSelectedAndroidProfileToRemove() {
        return selectedAndroidProfileToRemove;
    }

    public void setSelectedAndroidProfileToRemove(ProfileContainer selectedAndroidProfileToRemove) {
        this.selectedAndroidProfileToRemove = selectedAndroidProfileToRemove;
    }

    public List<ApprovedAfwApp> getAfwAppsToInstall() {
        return afwAppsToInstall;
    }

    public void setAfwAppsToInstall(List<ApprovedAfwApp> afwAppsToInstall) {
        this.afwAppsToInstall = afwAppsToInstall;
    }

    public ApprovedAfwApp getSelectedAndroidAfwAppToInstall() {
        return selectedAndroidAfwAppToInstall;
    }

    public void setSelectedAndroidAfwAppToInstall(ApprovedAfwApp selectedAndroidAfwAppToInstall) {
        this.selectedAndroidAfwAppToInstall = selectedAndroidAfwAppToInstall;
    }

    public boolean isAfwAvailable() {
        return afwAvailable;
    }

    public void setAfwAvailable(boolean afwAvailable) {
        this.afwAvailable = afwAvailable;
    }

    public boolean isAfwTaskBundle() {
        return isAfwTaskBundle;
    }

    public void setAfwTaskBundle(boolean isAfwTaskBundle) {
        this.isAfwTaskBundle = isAfwTaskBundle;
    }

    public boolean isKnoxAvailable() {
        return knoxAvailable;
    }

    public void setKnoxAvailable(boolean knoxAvailable) {
        this.knoxAvailable = knoxAvailable;
    }

    public boolean isSmSecAvailable() {
        return smSecAvailable;
    }

    public void setSmSecAvailable(boolean smSecAvailable) {
        this.smSecAvailable = smSecAvailable;
    }

    public App getSelectedAndroidAppToInstall() {
        return selectedAndroidAppToInstall;
    }

    public void setSelectedAndroidAppToInstall(App selectedAndroidAppToInstall) {
        this.selectedAndroidAppToInstall = selectedAndroidAppToInstall;
    }

    public AppContainer getSelectedAndroidAppToRemove() {
        return selectedAndroidAppToRemove;
    }

    public void setSelectedAndroidAppToRemove(AppContainer selectedAndroidAppToRemove) {
        this.selectedAndroidAppToRemove = selectedAndroidAppToRemove;
    }

    public boolean isUsedAsKME() {
        return usedAsKME;
    }

    public boolean isUsedAsZTE() {
        return usedAsZTE;
    }

    public boolean isEnterpriseManagementMode() {
        return enterpriseManagementMode;
    }

    public void setEnterpriseManagementMode(boolean enterpriseManagementMode) {
        this.enterpriseManagementMode = enterpriseManagementMode;
    }

    public boolean isDeviceManagementMode() {
        return deviceManagementMode;
    }

    public void setDeviceManagementMode(boolean deviceManagementMode) {
        this.deviceManagementMode = deviceManagementMode;
    }

    /**
     * Fixed to Android; listAllApps and the install-app dialog use it to pick the platform's apps.
     */
    @Override
    public OsPlatform getPlatform() {
        return OsPlatform.android;
    }

    public List<SelectItem> getSelectableEnrollmentTypes() {
        return selectableEnrollmentTypes;
    }

    public void setSelectableEnrollmentTypes(List<SelectItem> selectableEnrollmentTypes) {
        this.selectableEnrollmentTypes = selectableEnrollmentTypes;
    }

    public boolean isShowEnrollmentTaskWizardBack() {
        return showEnrollmentTaskWizardBack;
    }

    public void setShowEnrollmentTaskWizardBack(boolean showEnrollmentTaskWizardBack) {
        this.showEnrollmentTaskWizardBack = showEnrollmentTaskWizardBack;
    }

    public boolean isShowEnrollmentTaskWizardNext() {
        return showEnrollmentTaskWizardNext;
    }

    public void setShowEnrollmentTaskWizardNext(boolean showEnrollmentTaskWizardNext) {
        this.showEnrollmentTaskWizardNext = showEnrollmentTaskWizardNext;
    }

    public boolean isShowEnrollmentTaskWizardFinish() {
        return showEnrollmentTaskWizardFinish;
    }

    public void setShowEnrollmentTaskWizardFinish(boolean showEnrollmentTaskWizardFinish) {
        this.showEnrollmentTaskWizardFinish = showEnrollmentTaskWizardFinish;
    }

    public boolean isShowEnrollmentTaskWizard() {
        return showEnrollmentTaskWizard;
    }

    public void setShowEnrollmentTaskWizard(boolean showEnrollmentTaskWizard) {
        this.showEnrollmentTaskWizard = showEnrollmentTaskWizard;
    }

    public int getActiveWizardStep() {
        return activeWizardStep;
    }

    public void setActiveWizardStep(int activeWizardStep) {
        this.activeWizardStep = activeWizardStep;
    }

    public List<AndroidTaskBundleTaskTypeItem> getEnrollmentTaskTypeItems() {
        return enrollmentTaskTypeItems;
    }

    public void setEnrollmentTaskTypeItems(List<AndroidTaskBundleTaskTypeItem> enrollmentTaskTypeItems) {
        this.enrollmentTaskTypeItems = enrollmentTaskTypeItems;
    }

    public AndroidTaskBundleTaskType getSelectedEnrollmentType() {
        return selectedEnrollmentType;
    }

    public void setSelectedEnrollmentType(AndroidTaskBundleTaskType selectedEnrollmentType) {
        this.selectedEnrollmentType = selectedEnrollmentType;
    }

    public List<AndroidProfile> getSelectedAndroidPoliciesToAssign() {
        return selectedAndroidPoliciesToAssign;
    }

    public void setSelectedAndroidPoliciesToAssign(List<AndroidProfile> selectedAndroidPoliciesToAssign) {
        this.selectedAndroidPoliciesToAssign = selectedAndroidPoliciesToAssign;
    }

    public boolean isSmcManagementType() {
        return isSmcManagementType;
    }

    public void setSmcManagementType(boolean isSmcManagementType) {
        this.isSmcManagementType = isSmcManagementType;
    }

    public boolean isSmSecManagementType() {
        return isSmSecManagementType;
    }

    public void setSmSecManagementType(boolean isSmSecManagementType) {
        this.isSmSecManagementType = isSmSecManagementType;
    }

    public boolean isAfwManagementType() {
        return isAfwManagementType;
    }

    public void setAfwManagementType(boolean isAfwManagementType) {
        this.isAfwManagementType = isAfwManagementType;
    }

    public boolean isDalvavioContainerManagementType() {
        return isDalvavioContainerManagementType;
    }

    public void setDalvavioContainerManagementType(boolean isDalvavioContainerManagementType) {
        this.isDalvavioContainerManagementType = isDalvavioContainerManagementType;
    }

    public AndroidProfile getSelectedAndroidPolicyToAssign() {
        return selectedAndroidPolicyToAssign;
    }

    public void setSelectedAndroidPolicyToAssign(AndroidProfile selectedAndroidPolicyToAssign) {
        this.selectedAndroidPolicyToAssign = selectedAndroidPolicyToAssign;
    }

    public boolean isShowPolicyAssignmentWizard() {
        return showPolicyAssignmentWizard;
    }

    public void setShowPolicyAssignmentWizard(boolean showPolicyAssignmentWizard) {
        this.showPolicyAssignmentWizard = showPolicyAssignmentWizard;
    }

    public int getActivePolicyAssignmentWizardStep() {
        return activePolicyAssignmentWizardStep;
    }

    public void setActivePolicyAssignmentWizardStep(int activePolicyAssignmentWizardStep) {
        this.activePolicyAssignmentWizardStep = activePolicyAssignmentWizardStep;
    }

    public boolean isShowPolicyAssignmentWizardBack() {
        return showPolicyAssignmentWizardBack;
    }

    public void setShowPolicyAssignmentWizardBack(boolean showPolicyAssignmentWizardBack) {
        this.showPolicyAssignmentWizardBack = showPolicyAssignmentWizardBack;
    }

    public boolean isShowPolicyAssignmentWizardNext() {
        return showPolicyAssignmentWizardNext;
    }

    public void setShowPolicyAssignmentWizardNext(boolean showPolicyAssignmentWizardNext) {
        this.showPolicyAssignmentWizardNext = showPolicyAssignmentWizardNext;
    }

    public boolean isShowPolicyAssignmentWizardFinish() {
        return showPolicyAssignmentWizardFinish;
    }

    public void setShowPolicyAssignmentWizardFinish(boolean showPolicyAssignmentWizardFinish) {
        this.showPolicyAssignmentWizardFinish = showPolicyAssignmentWizardFinish;
    }

    public List<SelectItem> getSelectablePolicyTypes() {
        return selectablePolicyTypes;
    }

    public void setSelectablePolicyTypes(List<SelectItem> selectablePolicyTypes) {
        this.selectablePolicyTypes = selectablePolicyTypes;
    }

    public AndroidTaskBundleTaskType getSelectedPolicyType() {
        return selectedPolicyType;
    }

    public void setSelectedPolicyType(AndroidTaskBundleTaskType selectedPolicyType) {
        this.selectedPolicyType = selectedPolicyType;
    }

    public List<AndroidTaskBundleTaskTypeItem> getInstallProfileAssignPolicyTypeItems() {
        return installProfileAssignPolicyTypeItems;
    }

    public void setInstallProfileAssignPolicyTypeItems(
            List<AndroidTaskBundleTaskTypeItem> installProfileAssignPolicyTypeItems) {
        this.installProfileAssignPolicyTypeItems = installProfileAssignPolicyTypeItems;
    }

    public boolean isKnoxManagementType() {
        return isKnoxManagementType;
    }

    public void setKnoxManagementType(boolean isKnoxManagementType) {
        this.isKnoxManagementType = isKnoxManagementType;
    }

    public boolean isShowFullMdmPolicies() {
        return showFullMdmPolicies;
    }

    public void setShowFullMdmPolicies(boolean showFullMdmPolicies) {
        this.showFullMdmPolicies = showFullMdmPolicies;
    }

    public boolean isTaskBundleConsistent() {
        return isTaskBundleConsistent;
    }

    public void setTaskBundleConsistent(boolean isTaskBundleConsistent) {
        this.isTaskBundleConsistent = isTaskBundleConsistent;
    }

    public boolean isTaskBundleWizardFinished() {
        return isTaskBundleWizardFinished;
    }

    public void setTaskBundleWizardFinished(boolean isTaskBundleWizardFinished) {
        this.isTaskBundleWizardFinished = isTaskBundleWizardFinished;
    }

    public List<AndroidProfile> getFilteredAndroidProfiles() {
        return filteredAndroidProfiles;
    }

    public void setFilteredAndroidProfiles(List<AndroidProfile> filteredAndroidProfiles) {
        this.filteredAndroidProfiles = filteredAndroidProfiles;
    }

    public ApprovedAfwApp getSelectedAndroidAfwAppToRemove() {
        return selectedAndroidAfwAppToRemove;
    }

    public void setSelectedAndroidAfwAppToRemove(ApprovedAfwApp selectedAndroidAfwAppToRemove) {
        this.selectedAndroidAfwAppToRemove = selectedAndroidAfwAppToRemove;
    }

    public String getEnrollmentTaskName() {
        return enrollmentTaskName;
    }

    public void setEnrollmentTaskName(String enrollmentTaskName) {
        this.enrollmentTaskName = enrollmentTaskName;
    }
}
