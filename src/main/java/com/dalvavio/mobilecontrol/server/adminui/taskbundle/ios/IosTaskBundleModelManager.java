/*
 * Backs the iOS task bundle editor page: it loads the bundle being edited, lists the profiles,
 * policies and apps a task can target, and keeps a working list of tasks that the dialogs and
 * wizards change until the user saves. init must run first: it reads the customer, the VPP app
 * ids, the existing tasks and the removable profile lists, then builds the create-task menu. Each
 * single-task dialog runs onShowTaskBundleTask, which prepares tmpTask and the selection fields,
 * and then onConfirmDialog, which validates, writes properties and appends new tasks. The
 * enrollment and policy assignment wizards build several tasks in steps through the FlowEvent
 * handlers and the finish methods. After each change, checkTaskBundleConsistency and
 * refreshTaskMenu run again.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskbundle.ios;

import com.dalvavio.mobilecontrol.server.adminui.taskbundle.AbstractTaskBundleModelManager;
import com.dalvavio.mobilecontrol.server.adminui.util.ProfileContainer;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppAdamIdCache;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfileWithoutPayloadDTO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppContainer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.TaskBundleUtils;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskMigrator;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskTools;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskTypeItem;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.session.service.appledep.AppleDepProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.FlowEvent;
import org.primefaces.model.menu.DefaultMenuItem;

/**
 * View-scoped JSF bean, so its selection fields, working task list and wizard step counters
 * persist across the ajax requests of one page view and are shared by every dialog and wizard on
 * it.
 */
@Named("iosTaskBundleModelManager")
@ViewScoped
public class IosTaskBundleModelManager
        extends AbstractTaskBundleModelManager {

    private static final long serialVersionUID = 1194473525647773165L;
    private static final Logger LOGGER_SUB = Logger.getLogger(IosTaskBundleModelManager.class);

    /**
     * Task types that count as enrollment. addEnrollmentEntryToCreateTaskMenuModel uses this set
     * to pick the items for the enrollment wizard. The set is wrapped as unmodifiable, so callers
     * of this public constant cannot change it.
     */
    public static final Set<IosTaskBundleTaskType> ENROLLMENT_TASK_TYPES = Collections.unmodifiableSet(EnumSet.of(
            IosTaskBundleTaskType.ENROLL_FULL_MDM,
            IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
            IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
            IosTaskBundleTaskType.ENROLL_SMSEC));

    /**
     * Task types that count as policy assignment. It filters the items for the policy assignment
     * wizard and drives isPolicyTaskInCurrentTaskBundle. prepareSelectablePolicyTypeItems has no
     * case for INSTALL_PROVISIONING_PROFILE, so that type is never offered there as a radio entry.
     */
    public static final Set<IosTaskBundleTaskType> ASSIGN_POLICY_TYPES = Collections.unmodifiableSet(EnumSet.of(
            IosTaskBundleTaskType.INSTALL_PROFILE,
            IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
            IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
            IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
            IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY));

    /**
     * Message bundle keys for the enrollment wizard. They are resolved through getLocalizedMessage
     * when radio labels and descriptions are built.
     */
    private static final String ENROLL_FULL_MDM_DESCR = "taskbundle_enrollment_wizard_enrollment_device_admin_descr";
    private static final String ENROLL_IOS_USER_ENROLLMENT_DESCR = "taskbundle_enrollment_wizard_enrollment_ios_user_enrollment_descr";
    private static final String ENROLL_DALVAVIO_CONTAINER_DESCR = "taskbundle_enrollment_wizard_enrollment_dalvavio_container_descr";
    private static final String ENROLL_SMSEC_DESCR = "taskbundle_enrollment_wizard_enrollment_smsec_descr";
    private static final String ENROLL_FULL_MDM_LBL = "taskbundle_enrollment_wizard_enrollment_device_admin_lbl";
    private static final String ENROLL_IOS_USER_ENROLLMENT_LBL = "taskbundle_enrollment_wizard_enrollment_ios_user_enrollment_lbl";
    private static final String ENROLL_DALVAVIO_CONTAINER_LBL = "taskbundle_enrollment_wizard_enrollment_dalvavio_container_lbl";
    private static final String ENROLL_SMSEC_LBL = "taskbundle_enrollment_wizard_enrollment_smsec_lbl";

    /**
     * Wizard tab ids. The flow handlers compare these with FlowEvent.getOldStep and getNewStep to
     * tell a forward move from a backward one, so they must match the tab ids in the view exactly.
     */
    protected static final String ENROLLMENT_WIZARD_STEP_ENROLLMENT_TYPE_SELECTION = "iosEnrollmentTypeSelectionTab";
    protected static final String ENROLLMENT_WIZARD_STEP_POLICY_SELECTION = "iosPolicySelectionTab";
    protected static final String POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_TYPE_SELECTION = "iosPolicyTypeSelectionTab";
    protected static final String POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_SELECTION = "iosPolicyAssignmentSelectionTab";

    /**
     * Message keys for the radio labels of the policy type step in the policy assignment wizard.
     */
    protected static final String ASSIGN_DEVICE_POLICY_LBL = "taskbundle_policy_assignment_assign_device_policy_lbl";
    protected static final String ASSIGN_IOS_USER_POLICY_LBL = "taskbundle_policy_assignment_assign_ios_user_policy_lbl";
    protected static final String ASSIGN_SMSEC_POLICY_LBL = "taskbundle_policy_assignment_assign_smsec_policy_lbl";
    protected static final String ASSIGN_DALVAVIO_CONTAINER_POLICY_LBL = "taskbundle_policy_assignment_assign_dalvavio_container_policy_lbl";

    @Inject
    protected AppleDepProfileService appleDepProfileService;

    @Inject
    protected IosProfileService iosProfileService;

    /**
     * Converts the loaded tasks so each carries a taskBundleTaskType property with an enum name.
     * refreshTaskMenu and other methods parse that property with valueOf, so the migration has to
     * run before them in init.
     */
    @Inject
    protected IosTaskBundleTaskMigrator taskBundleTaskMigrator;

    /**
     * Source of the App Store ids of the customer's VPP apps. It is read once in
     * initVppSpecificInformation.
     */
    @Inject
    protected AppleVppAdamIdCache appleVppAdamIdCache;

    protected IosTaskBundleTaskType selectedTaskType;

    /**
     * Profiles offered in the install tables and wizards. It is refilled by
     * onShowTaskBundleTaskInstallProfile or generatePolicyListByPolicyType for whichever type the
     * current dialog needs.
     */
    protected List<IosProfile> iosProfilesToInstall;

    /**
     * Points at one of the three removal lists below, chosen when a removal dialog opens. It is
     * assigned, not rebuilt, so it is the same list object as the one it points at.
     */
    protected List<ProfileContainer> iosProfilesToRemove;

    /**
     * Filter result of the policy table. Both wizard close methods reset it to an empty list so an
     * old filter does not carry into the next opening.
     */
    protected List<IosProfile> filteredIosProfiles;

    /**
     * Provisioning profiles reported as installed on devices, one entry per identifier.
     */
    protected List<ProfileContainer> provisioningProfilesToRemove;

    /**
     * Removable configuration profiles, one entry per identifier. It merges stored configuration,
     * imported and provisioning profiles with non-provisioning profiles installed on devices.
     */
    protected List<ProfileContainer> configProfilesToRemove;

    /**
     * User-configuration policies whose identifier does not already appear among the configuration
     * profiles.
     */
    protected List<ProfileContainer> iosUserPoliciesToRemove;

    protected IosProfile selectedIosProfileToInstall;

    protected ProfileContainer selectedIosProfileToRemove;

    /**
     * App Store ids of the customer's VPP apps. It is an empty list when no VPP token exists, so
     * isVppApp then yields false without a null check.
     */
    protected List<String> adamIds;

    protected App selectedIOSAppToInstall;

    protected AppContainer selectedIOSAppToRemove;

    /**
     * True when at least one Apple DEP profile references this bundle. init computes it.
     */
    protected boolean usedAsDEPTaskBundle;

    /**
     * Recomputed by hasTaskProvisioningProfile each time a dialog opens. It selects the
     * provisioning or configuration variant of the install table, the removal list, and the value
     * of the uninstallProvisioningProfile property.
     */
    protected boolean isIOSProvisioningProfile = false;

    protected List<SelectItem> selectableEnrollmentTypes;

    protected List<IosTaskBundleTaskTypeItem> availableTaskTypeItems;

    protected List<IosTaskBundleTaskTypeItem> enrollmentTaskTypeItems;

    /**
     * Multi-select result of the wizard policy table. The finish methods set it to null, and a
     * backward wizard step replaces it with an empty list.
     */
    protected List<IosProfile> selectedIosPoliciesToAssign = new ArrayList<>();

    /**
     * Single-select result of the wizard policy table. generatePolicyListByPolicyType preselects
     * the first offered profile here.
     */
    protected IosProfile selectedIosPolicyToAssign = new IosProfile();

    protected IosTaskBundleTaskType selectedEnrollmentType;

    /**
     * These four flags are set by determineManagementType. Each is true when the customer's
     * available task types include the matching enrollment type, and they gate the radio entries
     * of both wizards.
     */
    protected boolean isSmcManagementType;

    protected boolean isSmSecManagementType;

    protected boolean isDalvavioContainerManagementType;

    protected boolean isIosUserEnrollmentManagementType;

    /**
     * Chooses between the multi-select and single-select policy tables in both wizards and in
     * their finish methods. The view reads it through isShowFullMdmPolicies.
     */
    protected boolean showMultiSelectPolicyTable;

    protected List<SelectItem> selectablePolicyTypes;

    protected List<IosTaskBundleTaskTypeItem> installProfileAssignPolicyTypeItems;

    protected IosTaskBundleTaskType selectedPolicyType;

    protected boolean isTaskBundleConsistent = true;

    /**
     * Set once a wizard finishes. The enrollment flow handler then ignores a move back to the type
     * step, so the tasks already added are not removed.
     */
    protected boolean isTaskBundleWizardFinished = false;

    /**
     * Name of the enrollment task. containsEnrollmentTaskInTaskBundle uses it to rebuild tmpTask
     * when the user steps back in the enrollment wizard.
     */
    protected String enrollmentTaskName;

    protected boolean vppConfigured;

    /**
     * Steps run in a fixed order. The customer is loaded before the VPP check, the removal lists
     * and management flags are built before the menu, the task types are migrated before anything
     * parses them, and refreshTaskMenu fills installProfileAssignPolicyTypeItems before
     * prepareSelectablePolicyTypeItems iterates it. If that last order were reversed, the loop
     * would run over a null list and throw.
     */
    @PostConstruct
    public void init() {

        LOGGER_SUB.debug("init()");

        // the VPP check reads the customer, which initializeExistingTaskBundles loads only afterwards
        customerProvider.init();
        initVppSpecificInformation();

        initializeExistingTaskBundles();

        // The bundle keeps a single continue-on-failure flag for app installs. Any install_app
        // task whose continueTaskbundleOnFailure property is true turns it on. getPlatform in this
        // class returns ios, so the platform check passes for this class.
        for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
            if (OsPlatform.ios.equals(getPlatform())) {
                if (TransitionType.install_app.equals(task.getTransitionType()) && BooleanParser.isValueTrue(task.getPropertyValue("continueTaskbundleOnFailure"))) {
                    continueOnAppFailure = true;
                }
            }
        }

        usedAsDEPTaskBundle = false;

        loadListOfAllUniqueIosProfilesToRemove();

        // The count of Apple DEP profiles that reference this bundle decides usedAsDEPTaskBundle.
        // For example, 0 gives false and 2 gives true.
        long appleDepProfiles = taskBundleService.countAppleDepProfilesWithReferencedTaskBundle(tmpTaskBundle);
        usedAsDEPTaskBundle = appleDepProfiles > 0;

        // The working list takes the bundle's tasks only when the bundle has some. An empty bundle
        // keeps the list the base class set up.
        if (CollectionUtils.isNotEmpty(tmpTaskBundle.getTaskBundleTasks())) {
            tmpTaskBundleTasks = tmpTaskBundle.getTaskBundleTasks();
        }

        determineManagementType();

        taskBundleTaskMigrator.migrateToEnum(tmpTaskBundle.takeTaskBundleTasksList(), sessionInformation.getLoggedInUserName(), customerProvider.get());

        // Held in a field because refreshTaskMenu and the two wizard item lists filter it. It must
        // be set before refreshTaskMenu runs.
        availableTaskTypeItems = IosTaskBundleTaskTools.getAvailableTaskTypeItemsForCustomer(customerProvider.get());

        checkTaskBundleReferences();
        checkTaskBundleConsistency();
        refreshTaskMenu();

        prepareSelectablePolicyTypeItems();
    }

    /**
     * Reads the VPP token state of the current customer and loads the App Store ids only when a
     * token exists. Otherwise it stores an immutable empty list.
     */
    protected void initVppSpecificInformation() {
        vppConfigured = CustomerUtils.isVPPtokenExists(customerProvider.get());
        if (vppConfigured) {
            adamIds = appleVppAdamIdCache.listAdamIds(customerProvider.getCustomerId());
        } else {
            adamIds = Collections.emptyList();
        }
    }

    /**
     * Each flag is true when the customer's available task type items contain that enrollment
     * type. For example, a customer offered only ENROLL_FULL_MDM and ENROLL_SMSEC gets the SMC and
     * SMSEC flags set and the other two cleared.
     */
    protected void determineManagementType() {
        List<IosTaskBundleTaskTypeItem> taskTypeItems = IosTaskBundleTaskTools.getAvailableTaskTypeItemsForCustomer(customerProvider.get());
        isSmcManagementType = taskTypeItems.stream().anyMatch(item -> item.getTaskBundleTaskType().equals(IosTaskBundleTaskType.ENROLL_FULL_MDM));
        isIosUserEnrollmentManagementType = taskTypeItems.stream().anyMatch(item -> item.getTaskBundleTaskType().equals(IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT));
        isDalvavioContainerManagementType = taskTypeItems.stream().anyMatch(item -> item.getTaskBundleTaskType().equals(IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER));
        isSmSecManagementType = taskTypeItems.stream().anyMatch(item -> item.getTaskBundleTaskType().equals(IosTaskBundleTaskType.ENROLL_SMSEC));
    }

    /**
     * Builds the three removal lists, with duplicates removed by identifier. One id set is shared
     * by stored profiles, installed configuration profiles and user policies, and a separate set
     * is kept for provisioning profiles. The first name and description seen for an identifier
     * win, so stored profiles take precedence over installed ones. The same identifier can still
     * show up in both the configuration and the provisioning list.
     */
    protected void loadListOfAllUniqueIosProfilesToRemove() {
        Set<String> alreadyAddedConfigProfileIds = new HashSet<>();
        Set<String> alreadyAddedProvisioningProfileIds = new HashSet<>();
        configProfilesToRemove = new ArrayList<>();
        provisioningProfilesToRemove = new ArrayList<>();
        iosUserPoliciesToRemove = new ArrayList<>();

        // The stored provisioning type is included here, so stored provisioning profiles end up in
        // the configuration list. The provisioning list holds only profiles that devices report as
        // provisioning profiles.
        List<IosProfile> tmpIosProfiles = iosProfileService.listByType(Arrays.asList(
                IosProfileType.configuration,
                IosProfileType.importedConfiguration,
                IosProfileType.provisioning));
        for (IosProfile profile : tmpIosProfiles) {
            if (StringUtils.isNotBlank(profile.getIosProfileIdentifier()) && !alreadyAddedConfigProfileIds.contains(profile.getIosProfileIdentifier())) {
                configProfilesToRemove.add(new ProfileContainer(profile.getName(), profile.getIosProfileIdentifier(),
                        profile.getDescription()));
                alreadyAddedConfigProfileIds.add(profile.getIosProfileIdentifier());
            }
        }

        List<InstalledProfileWithoutPayloadDTO> tmpInstalledProfiles = deviceService.listInstalledProfilesByPlatform(OsPlatform.ios);
        for (InstalledProfileWithoutPayloadDTO profile : tmpInstalledProfiles) {
            // These two identifiers are never offered for removal. onConfirmDialogUninstallProfile
            // also refuses them when they are typed in as a custom identifier.
            if (StringUtils.isNotBlank(profile.getIdentifier()) && !StringUtils.equalsAny(profile.getIdentifier(),
                    "com.dalvavio.mobile.security.webcontentfilter", "com.mdm")) {
                // BooleanUtils.isTrue treats a null flag as false, so an installed profile with an
                // unknown provisioning flag is filed as a configuration profile.
                if (BooleanUtils.isTrue(profile.getProvisioningProfile())) {
                    if (!alreadyAddedProvisioningProfileIds.contains(profile.getIdentifier())) {
                        provisioningProfilesToRemove.add(new ProfileContainer(profile.getName(), profile.getIdentifier(),
                                profile.getDescription()));
                        alreadyAddedProvisioningProfileIds.add(profile.getIdentifier());
                    }
                } else if (!alreadyAddedConfigProfileIds.contains(profile.getIdentifier())) {
                    configProfilesToRemove.add(new ProfileContainer(profile.getName(), profile.getIdentifier(),
                            profile.getDescription()));
                    alreadyAddedConfigProfileIds.add(profile.getIdentifier());
                }
            }
        }

        // User policies are checked against the configuration id set and added to it as well. A
        // user policy that shares an identifier with a configuration profile is therefore left out
        // of the user policy list.
        List<IosProfile> tmpIosUserPolicies = iosProfileService.listByType(Arrays.asList(IosProfileType.userConfiguration));

        for (IosProfile policy : tmpIosUserPolicies) {
            if (StringUtils.isNotBlank(policy.getIosProfileIdentifier()) && !alreadyAddedConfigProfileIds.contains(policy.getIosProfileIdentifier())) {
                iosUserPoliciesToRemove.add(new ProfileContainer(policy.getName(), policy.getIosProfileIdentifier(),
                        policy.getDescription()));
                alreadyAddedConfigProfileIds.add(policy.getIosProfileIdentifier());
            }
        }
    }

    /**
     * Finds the PrimeFaces DataTable for the open dialog by its full client id, and the ids must
     * match the view. Transition types without a case leave dialogTable as it was.
     */
    @Override
    protected void initializeTaskTableVariable() {
        switch (selectedTransitionType) {
            case install_profile:
                if (isIOSProvisioningProfile) {
                    dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:installIOSProvisioningProfilesTable");
                } else {
                    dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:installIOSProfilesTable");
                }
                break;
            case uninstall_profile:
            case unassign_ios_user_policy:
                dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:removeIOSProfileTable");
                break;
            case install_app:
                dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:installListIOSAppsTable");
                break;
            case uninstall_app:
                dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:removeIOSAppTable");
                break;
            default:
                break;
        }
    }

    /**
     * TransitionType.valueOf throws IllegalArgumentException for a name it does not know. The
     * provisioning flag is computed before the switch because the onShow helpers read it. The menu
     * items built here pass createNew=1 to mark a new task. A new install_profile task opens the
     * policy assignment wizard, while an existing one opens the plain dialog. Each case also sets
     * the CSS class that sizes the dialog.
     */
    @Override
    public String onShowTaskBundleTask(String taskType) {
        LOGGER_SUB.debug("onShowTaskBundleTask(" + taskType + ")");
        selectedTransitionType = TransitionType.valueOf(taskType);

        isIOSProvisioningProfile = hasTaskProvisioningProfile(selectedTransitionType);

        Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();

        isNewTask = BooleanParser.isValueTrue(paramMap.get("createNew"));

        switch (selectedTransitionType) {
            case install_profile:
                if (isNewTask) {
                    prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_profileInstallAssign"), selectedTransitionType);
                    preparePolicyAssignmentWizard();
                } else {
                    onShowTaskBundleTaskInstallProfile();
                }
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm wideContent";
                break;
            case uninstall_profile:
                onShowTaskBundleTaskUninstallProfile();
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm wideContent";
                break;
            case unassign_ios_user_policy:
                onShowTaskBundleTaskUnassignIosUserPolicy();
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm wideContent";
                break;
            case install_app:
                onShowTaskBundleTaskInstallApp();
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm highContent";
                break;
            case uninstall_app:
                onShowTaskBundleTaskUninstallApp();
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm highContent";
                break;
            case enroll:
                if (isNewTask) {
                    prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"), selectedTransitionType);
                    prepareEnrollmentTaskWizard();
                } else {
                    createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_enroll", selectedTransitionType);
                }
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm withInputs";
                break;
            case reconfigure_smc_app:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_smcAppReconfigure",
                        selectedTransitionType);
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm lowHeight";
                break;
            case send_msg:
                onShowTaskBundleTaskSendMessage();
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm highContent";
                break;
            case decommission:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_decommission", selectedTransitionType);
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm lowHeight";
                break;
            case wipe:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_wipe", selectedTransitionType);
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm lowHeight";
                break;
            case schedule_os_update:
                createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_ios_os_update", selectedTransitionType);
                dialogStyleClass = "dialogResponsive dialogResponsive-confirm lowHeight";
                break;
            default:
                break;
        }

        return super.onShowTaskBundleTask(taskType);
    }

    /**
     * Resets the enrollment wizard to its first step with only Next shown. It reads
     * enrollmentTaskTypeItems, which refreshTaskMenu fills, so the menu must have been built
     * first.
     */
    protected void prepareEnrollmentTaskWizard() {
        showEnrollmentTaskWizard = true;
        showEnrollmentTaskWizardNext = true;
        showEnrollmentTaskWizardBack = false;
        showEnrollmentTaskWizardFinish = false;
        isTaskBundleWizardFinished = false;
        activeWizardStep = 0;
        prepareSelectableEnrollmentTaskItems();
    }

    /**
     * Turns the enrollment items into radio entries, keeping only types whose management flag is
     * set. iOS user enrollment also needs a VPP token. The first entry becomes the default choice.
     * When no type qualifies, selectedEnrollmentType keeps its old value.
     */
    protected void prepareSelectableEnrollmentTaskItems() {
        selectableEnrollmentTypes = new ArrayList<>();
        for (IosTaskBundleTaskTypeItem item : enrollmentTaskTypeItems) {
            IosTaskBundleTaskType taskType = item.getTaskBundleTaskType();
            switch (taskType) {
                case ENROLL_FULL_MDM:
                    if (isSmcManagementType) {
                        SelectItem selectItem = new SelectItem(taskType, getLocalizedMessage(ENROLL_FULL_MDM_LBL));
                        selectableEnrollmentTypes.add(selectItem);
                    }
                    break;
                case ENROLL_IOS_USER_ENROLLMENT:
                    if (isIosUserEnrollmentManagementType && CustomerUtils.isVPPtokenExists(customerProvider.get())) {
                        SelectItem selectItem = new SelectItem(taskType, getLocalizedMessage(ENROLL_IOS_USER_ENROLLMENT_LBL));
                        selectableEnrollmentTypes.add(selectItem);
                    }
                    break;
                case ENROLL_DALVAVIO_CONTAINER:
                    if (isDalvavioContainerManagementType) {
                        SelectItem selectItem = new SelectItem(taskType, getLocalizedMessage(ENROLL_DALVAVIO_CONTAINER_LBL));
                        selectableEnrollmentTypes.add(selectItem);
                    }
                    break;
                case ENROLL_SMSEC:
                    if (isSmSecManagementType) {
                        SelectItem selectItem = new SelectItem(taskType, getLocalizedMessage(ENROLL_SMSEC_LBL));
                        selectableEnrollmentTypes.add(selectItem);
                    }
                    break;
                default:
                    // do nothing.
            }
        }
        if (CollectionUtils.isNotEmpty(selectableEnrollmentTypes)) {
            selectedEnrollmentType = selectFirstEnabledItem(selectableEnrollmentTypes);
        }
    }

    /**
     * Picks the value of the first enabled item. If all items are disabled it falls back to the
     * first item. The list must not be empty, because get(0) runs first. For example, [A disabled,
     * B enabled] gives B, and [A disabled] gives A.
     */
    protected IosTaskBundleTaskType selectFirstEnabledItem(List<SelectItem> items) {
        IosTaskBundleTaskType selectedItem = (IosTaskBundleTaskType) items.get(0).getValue();
        Optional<SelectItem> optionalItem = items.stream().filter(item -> !item.isDisabled()).findFirst();
        if (optionalItem.isPresent()) {
            selectedItem = (IosTaskBundleTaskType) optionalItem.get().getValue();
        }
        return selectedItem;
    }

    /**
     * Asks the profile service each time it is called. Nothing is cached.
     */
    protected boolean isPolicyListEmpty(IosProfileType type) {
        return iosProfileService.listByType(Arrays.asList(type)).isEmpty();
    }

    /**
     * Returns the localized radio label for an enrollment type, or an empty string for any other
     * task type.
     */
    public String getEnrollmentTaskLabel(IosTaskBundleTaskTypeItem item) {
        IosTaskBundleTaskType taskType = item.getTaskBundleTaskType();
        String label = "";
        switch (taskType) {
            case ENROLL_FULL_MDM:
                label = getLocalizedMessage(ENROLL_FULL_MDM_LBL);
                break;
            case ENROLL_IOS_USER_ENROLLMENT:
                label = getLocalizedMessage(ENROLL_IOS_USER_ENROLLMENT_LBL);
                break;
            case ENROLL_DALVAVIO_CONTAINER:
                label = getLocalizedMessage(ENROLL_DALVAVIO_CONTAINER_LBL);
                break;
            case ENROLL_SMSEC:
                label = getLocalizedMessage(ENROLL_SMSEC_LBL);
                break;
            default:
                // do nothing.
        }
        return label;
    }

    /**
     * A wizard step counts as passed when its index is at or before the active step. For example,
     * with activeWizardStep 1, steps 0 and 1 are passed and step 2 is not.
     */
    public boolean passedStep(int step) {
        return step <= activeWizardStep;
    }

    /**
     * String.valueOf turns a null task type into the text "null" instead of throwing.
     */
    public String getTaskBundleTaskType(IosTaskBundleTaskTypeItem item) {
        return String.valueOf(item.getTaskBundleTaskType());
    }

    /**
     * Returns the localized description for an enrollment type, or an empty string for any other
     * task type.
     */
    public String getTaskBundleTaskTypeDescription(IosTaskBundleTaskTypeItem item) {
        String description = "";
        IosTaskBundleTaskType taskType = item.getTaskBundleTaskType();
        switch (taskType) {
            case ENROLL_FULL_MDM:
                description = getLocalizedMessage(ENROLL_FULL_MDM_DESCR);
                break;
            case ENROLL_IOS_USER_ENROLLMENT:
                description = getLocalizedMessage(ENROLL_IOS_USER_ENROLLMENT_DESCR);
                break;
            case ENROLL_DALVAVIO_CONTAINER:
                description = getLocalizedMessage(ENROLL_DALVAVIO_CONTAINER_DESCR);
                break;
            case ENROLL_SMSEC:
                description = getLocalizedMessage(ENROLL_SMSEC_DESCR);
                break;
            default:
                // do nothing.
        }
        return description;
    }

    /**
     * Validation runs first and returns early without closing the dialog. Only the two profile
     * branches can report failure through checkVal, and every other branch counts as success. On
     * success the bundle is updated and rechecked, the menu is rebuilt, and the base class closes
     * the dialog. On failure this method skips that close; the duplicate-profile path in
     * onConfirmDialogUninstallProfile calls the base close itself.
     */
    @Override
    public void onConfirmDialog() {

        boolean checkVal = true;

        if (!validateSelection()) {
            return;
        }

        switch (selectedTransitionType) {
            case install_profile:
                checkVal = onConfirmDialogInstallProfile();
                break;
            case uninstall_profile:
            case unassign_ios_user_policy:
                checkVal = onConfirmDialogUninstallProfile();
                break;
            case install_app:
                onConfirmDialogInstallApp();
                break;
            case uninstall_app:
                onConfirmDialogUninstallApp();
                break;
            case enroll:
                onConfirmDialogEnroll();
                break;
            case reconfigure_smc_app:
                onConfirmDialogReconfigureSmcApp();
                break;
            case send_msg:
                // An empty or whitespace-only message is refused, and the dialog stays open with
                // its content.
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
            case schedule_os_update:
                onConfirmDialogOsUpdate();
                break;
            default:
                break;
        }

        if (checkVal) {
            updateCurrentTaskBundle();
            Utilities.addGlobalMessageToContext("new_value_set_please_save",
                    FacesMessage.SEVERITY_INFO);
            checkTaskBundleConsistency();
            refreshTaskMenu();
            super.onConfirmDialog();
        }
    }

    /**
     * Returns the version of the task's managed object, or an empty string when the task has none.
     */
    public String getTaskVersionOfTask(TaskBundleTask task) {

        ManagedObject mo = task.getManagedObject();
        String version = "";

        if (mo != null) {
            version = mo.getVersion();
        }
        return version;
    }

    /**
     * Resolves a display name. A task with a managed object uses that object's name. A removal
     * task without one is looked up by identifier in the removal lists. For uninstall_profile, a
     * flag of "0" searches the configuration list, and any other value, null included, searches
     * the provisioning list. If nothing matches, the name is an empty string.
     */
    public String getTaskNameOfTask(TaskBundleTask task) {

        ManagedObject mo = task.getManagedObject();
        String name = "";

        if (mo == null) {
            if (task.getTransitionType() == TransitionType.uninstall_profile) {
                ProfileContainer pc;
                if ("0".equals(task.getPropertyValue("uninstallProvisioningProfile"))) {
                    pc = findProfileToRemoveByIdentfifier(task.getPropertyValue("profileIdentifier"));
                } else {
                    pc = findProvisioningProfileToRemoveByIdentfifier(task.getPropertyValue("profileIdentifier"));
                }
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
     * Uses the same lookup as getTaskNameOfTask but returns the description. App removal tasks
     * without a managed object get an empty description.
     */
    public String getTaskDescriptionOfTask(TaskBundleTask task) {

        ManagedObject mo = task.getManagedObject();
        String description = "";

        if (mo == null) {
            if (task.getTransitionType() == TransitionType.uninstall_profile) {
                ProfileContainer pc;
                if ("0".equals(task.getPropertyValue("uninstallProvisioningProfile"))) {
                    pc = findProfileToRemoveByIdentfifier(task.getPropertyValue("profileIdentifier"));
                } else {
                    pc = findProvisioningProfileToRemoveByIdentfifier(task.getPropertyValue("profileIdentifier"));
                }
                if (pc != null) {
                    description = pc.getDescription();
                }
            } else if (task.getTransitionType() == TransitionType.uninstall_app) {
                description = "";
            }
        } else {
            description = mo.getDescription();
        }
        return description;
    }

    /**
     * Returns the first app container with exactly this identifier, or null. appsToRemove is
     * filled when the app removal dialog opens.
     */
    protected AppContainer findAppContainerToRemoveByIdentifier(String identifier) {

        Optional<AppContainer> ac = appsToRemove.stream().filter(x -> x.getIdentifier()
                .equals(identifier)).findFirst();
        if (ac.isPresent()) {
            return ac.get();
        } else {
            return null;
        }
    }

    /**
     * Searches only the configuration list and returns null when nothing matches. Its entries all
     * have non-blank identifiers because of the filter that builds the list.
     */
    protected ProfileContainer findProfileToRemoveByIdentfifier(String identifier) {

        Optional<ProfileContainer> pc = configProfilesToRemove.stream().filter(x -> x.getIdentifier().equals(
                identifier)).findFirst();
        if (pc.isPresent()) {
            return pc.get();
        } else {
            return null;
        }
    }

    /**
     * Provisioning counterpart of the lookup above, searching only the provisioning list.
     */
    protected ProfileContainer findProvisioningProfileToRemoveByIdentfifier(String identifier) {

        Optional<ProfileContainer> pc = provisioningProfilesToRemove.stream().filter(x -> x.getIdentifier().equals(
                identifier)).findFirst();
        if (pc.isPresent()) {
            return pc.get();
        } else {
            return null;
        }
    }

    /**
     * Looks at the first enroll task whose type is not ENROLL_FULL_MDM. With an SMSEC enrollment,
     * ASSIGN_SMSEC_POLICY tasks cannot be deleted, and with a container enrollment, container
     * policy tasks cannot. For example, a bundle with ENROLL_SMSEC locks its SMSEC policy task,
     * while a full MDM bundle locks nothing. Every enroll task and the given task must carry a
     * valid taskBundleTaskType, or valueOf throws.
     */
    public boolean isTaskDeleteDisabled(TaskBundleTask task) {
        boolean isTaskDeleteDisabled = false;
        Optional<IosTaskBundleTaskType> enrollmentTaskTypeOpt = tmpTaskBundle.getTaskBundleTasks()
                .stream()
                .filter(enrollTask -> enrollTask.getTransitionType().equals(TransitionType.enroll))
                .map(enrollTask -> IosTaskBundleTaskType.valueOf(enrollTask.getPropertyValue("taskBundleTaskType")))
                .filter(enrollTask -> !enrollTask.equals(IosTaskBundleTaskType.ENROLL_FULL_MDM))
                .findFirst();

        if (enrollmentTaskTypeOpt.isPresent()) {
            IosTaskBundleTaskType enrollmentTaskType = enrollmentTaskTypeOpt.get();
            IosTaskBundleTaskType currentTaskType = IosTaskBundleTaskType.valueOf(task.getPropertyValue("taskBundleTaskType"));

            if (currentTaskType.equals(IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY)
                    && enrollmentTaskType.equals(IosTaskBundleTaskType.ENROLL_SMSEC)) {
                isTaskDeleteDisabled = true;
            } else if (currentTaskType.equals(IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY)
                    && enrollmentTaskType.equals(IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER)) {
                isTaskDeleteDisabled = true;
            }
        }
        return isTaskDeleteDisabled;
    }

    @Override
    public boolean isEnrollmentTaskInCurrentTaskBundle() {
        return tmpTaskBundle.getTaskBundleTasks().stream().anyMatch(task -> task.getTransitionType().equals(TransitionType.enroll));
    }

    /**
     * Parses the type property of every task, so a task without a valid taskBundleTaskType makes
     * this throw instead of returning false.
     */
    @Override
    public boolean isPolicyTaskInCurrentTaskBundle() {
        return tmpTaskBundle.getTaskBundleTasks().stream().anyMatch(task -> ASSIGN_POLICY_TYPES.contains(IosTaskBundleTaskType.valueOf(task.getPropertyValue("taskBundleTaskType"))));
    }

    /**
     * The wipe, OS update, decommission and reconfigure confirms below add a task only when it is
     * new, because these tasks have no settings to edit. Their set flags are cleared again in
     * onDeleteTask when the task is removed.
     */
    protected void onConfirmDialogWipe() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", IosTaskBundleTaskType.WIPE.toString(),
                    "system");
            tmpTaskBundleTasks.add(tmpTask);
            isWipeSet = true;
        }
    }

    protected void onConfirmDialogOsUpdate() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", IosTaskBundleTaskType.UPDATE_OS.toString(),
                    "system");
            tmpTaskBundleTasks.add(tmpTask);
            isOsUpdateSet = true;
        }
    }

    protected void onConfirmDialogDecommission() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", IosTaskBundleTaskType.UNENROLL.toString(),
                    "system");
            tmpTaskBundleTasks.add(tmpTask);
            isDecommissionSet = true;
        }
    }

    /**
     * The message content is written for new and existing tasks alike, but only a new task is
     * appended. The input field is cleared afterwards so the next dialog starts empty.
     */
    protected void onConfirmDialogSendMessage() {
        setSendMsgContent();
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", IosTaskBundleTaskType.SEND_MESSAGE.toString(),
                    "system");
            tmpTaskBundleTasks.add(tmpTask);
        }
        tmpSendMessage = null;
    }

    /**
     * selectionType "0" takes the identifier of the app picked from the list, and "1" takes the
     * typed custom identifier. The selection fields are reset afterwards so the next dialog opens
     * in list mode with nothing selected.
     */
    protected void onConfirmDialogUninstallApp() {
        if ("0".equals(selectionType)) {
            tmpTask.setProperty("appIdentifier", selectedIOSAppToRemove.getIdentifier(),
                    sessionInformation.getLoggedInUserName());
        } else if ("1".equals(selectionType)) {
            tmpTask.setProperty("appIdentifier", tmpCustomIdentifier,
                    sessionInformation.getLoggedInUserName());
        }
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", IosTaskBundleTaskType.UNINSTALL_APP.toString(),
                    "system");
            tmpTaskBundleTasks.add(tmpTask);
        }
        selectionType = "0";
        selectedIOSAppToRemove = null;
        tmpCustomIdentifier = null;
    }

    protected void onConfirmDialogInstallApp() {
        // An existing task is edited in place by swapping its managed object. Only a new task gets
        // a position, a type and a place in the list.
        tmpTask.setManagedObject(selectedIOSAppToInstall);
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", IosTaskBundleTaskType.INSTALL_APP.toString(),
                    "system");
            tmpTaskBundleTasks.add(tmpTask);
        }
        selectedIOSAppToInstall = null;
    }

    protected void onConfirmDialogReconfigureSmcApp() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", IosTaskBundleTaskType.RECONFIGURE_SMC_APP.toString(),
                    "system");
            tmpTaskBundleTasks.add(tmpTask);
        }
    }

    /**
     * Writes the provisioning flag as "1" or "0", which getTaskNameOfTask and
     * hasTaskProvisioningProfile read back later. The identifier comes from the list pick or the
     * custom field, and the two reserved identifiers are refused with a warning. For a new task
     * whose identifier is already used by a profile in the bundle, this method shows a notice,
     * closes the dialog itself and returns false, so onConfirmDialog does not close it a second
     * time.
     */
    protected boolean onConfirmDialogUninstallProfile() {
        if (isIOSProvisioningProfile) {
            tmpTask.setProperty("uninstallProvisioningProfile", "1", sessionInformation.
                    getLoggedInUserName());
            if (selectedIosProfileToRemove != null) {
                tmpTask.setProperty("provisioningProfileName", selectedIosProfileToRemove.getName(),
                        sessionInformation.getLoggedInUserName());
            }
        } else {
            tmpTask.setProperty("uninstallProvisioningProfile", "0", sessionInformation.
                    getLoggedInUserName());
        }
        if ("0".equals(selectionType)) {
            if (StringUtils.equalsAny(selectedIosProfileToRemove.getIdentifier(), "com.dalvavio.mobile.security.webcontentfilter", "com.mdm")) {
                facesContextService.addGlobalMessageToContext("general_profile_identifier_not_allowed",
                        new String[]{selectedIosProfileToRemove.getIdentifier()}, FacesMessage.SEVERITY_WARN);
                return false;
            }
            tmpTask.setProperty("profileIdentifier", selectedIosProfileToRemove.getIdentifier(),
                    sessionInformation.getLoggedInUserName());
            tmpTask.setProperty("profileName", selectedIosProfileToRemove.getName(),
                    sessionInformation.getLoggedInUserName());
        } else if ("1".equals(selectionType)) {
            if (StringUtils.equalsAny(tmpCustomIdentifier, "com.dalvavio.mobile.security.webcontentfilter", "com.mdm")) {
                facesContextService.addGlobalMessageToContext("general_profile_identifier_not_allowed",
                        new String[]{tmpCustomIdentifier}, FacesMessage.SEVERITY_WARN);
                return false;
            }
            tmpTask.setProperty("profileIdentifier", tmpCustomIdentifier,
                    sessionInformation.getLoggedInUserName());
        }

        if (isNewTask) {

            // The duplicate check compares identifiers of iOS profiles attached as managed
            // objects. It therefore matches install tasks and earlier removal tasks that received
            // a profile in setManagedObjectIdToUninstallProfileTask.
            if (isPolicyAlreadyInTaskBundle(tmpTask.getPropertyValue("profileIdentifier"))) {
                Utilities.addGlobalMessageToContext("taskbundles_bundles_error_already_in_use",
                        FacesMessage.SEVERITY_INFO);
                super.onConfirmDialog();
                return false;
            }

            // The position is set before the task is added, and the type and managed object are
            // filled in before it joins the working list.
            setPositionForNewTask(tmpTaskBundleTasks);
            determineIosTaskBundleTaskTypeForUninstallProfileTask();
            setManagedObjectIdToUninstallProfileTask();
            tmpTaskBundleTasks.add(tmpTask);
        }
        selectionType = "0";
        selectedIosProfileToRemove = null;
        tmpCustomIdentifier = null;
        return true;
    }

    /**
     * A user policy removal and a profile removal share this confirm path. Only the stored task
     * type tells them apart.
     */
    protected void determineIosTaskBundleTaskTypeForUninstallProfileTask() {
        if (selectedTransitionType.equals(TransitionType.unassign_ios_user_policy)) {
            tmpTask.setProperty("taskBundleTaskType", IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY.name(),
                    "system");
        } else {
            tmpTask.setProperty("taskBundleTaskType", IosTaskBundleTaskType.UNINSTALL_PROFILE.name(),
                    "system");
        }
    }

    /**
     * Attaches the stored profile whose identifier matches, so the name and description can come
     * from it. A custom identifier with no stored profile leaves the task without a managed
     * object, and the removal lists then supply its name.
     */
    protected void setManagedObjectIdToUninstallProfileTask() {
        Optional<Long> profileIdOpt = iosProfileService.getIosProfileIdByIdentifier(tmpTask.getPropertyValue("profileIdentifier"));
        if (profileIdOpt.isPresent()) {
            Long tmpProfileId = profileIdOpt.get();
            IosProfile tmpProfile = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(tmpProfileId, false, false);
            tmpTask.setManagedObject(tmpProfile);
        }
    }

    protected boolean onConfirmDialogInstallProfile() {

        tmpTask.setManagedObject(selectedIosProfileToInstall);
        // This is a uniqueness check: a second Dalvavio container policy is refused with an error,
        // and the selection is kept so the user can change it.
        if (checkAssignmentUniquenessOfContainerPolicies(tmpTask)) {
            // An existing task has already been changed through setManagedObject. Only a new task
            // gets a position and a type and is appended.
            if (isNewTask) {
                setPositionForNewTask(tmpTaskBundleTasks);
                IosTaskBundleTaskType taskType = determineIosTaskBundleTaskType();
                tmpTask.setProperty("taskBundleTaskType", taskType.toString(), "system");
                tmpTaskBundleTasks.add(tmpTask);
            }
        } else {
            Utilities.addGlobalMessageToContext("taskbundles_bundles_error_multiple_policies_of_same_kind", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        selectedIosProfileToInstall = null;
        return true;
    }

    /**
     * Maps the chosen profile's type to the stored task type. Unlike retrievePolicyType, a
     * provisioning profile maps to INSTALL_PROVISIONING_PROFILE here. Types without a case give
     * null.
     */
    protected IosTaskBundleTaskType determineIosTaskBundleTaskType() {
        IosTaskBundleTaskType taskType = null;
        switch (selectedIosProfileToInstall.getIosProfileType()) {
            case configuration:
                taskType = IosTaskBundleTaskType.INSTALL_PROFILE;
                break;
            case provisioning:
                taskType = IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE;
                break;
            case userConfiguration:
                taskType = IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY;
                break;
            case dalvavioContainerConfiguration:
                taskType = IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY;
                break;
            case smsec:
                taskType = IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY;
                break;
            default:
                // do nothing.
                break;
        }
        return taskType;
    }

    /**
     * Only a new enrollment task is appended, and isEnrollSet is set when it is. An existing one
     * has already been changed in place through tmpTask.
     */
    protected void onConfirmDialogEnroll() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTaskBundleTasks.add(tmpTask);
            isEnrollSet = true;
        }
    }

    /**
     * Prefills the message field from an existing task and empties it for a new one.
     */
    protected void onShowTaskBundleTaskSendMessage() {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_message", selectedTransitionType);
        if (!isNewTask) {
            tmpSendMessage = getSendMsgContent(tmpTask);
        } else {
            tmpSendMessage = "";
        }
    }

    /**
     * Offers two ways to name the app: "0" picks from the list and "1" types an identifier. The
     * list is built from the apps the app service knows for this platform together with the apps
     * devices report. An existing task then has its app preselected, or falls back to custom mode
     * with its identifier prefilled.
     */
    protected void onShowTaskBundleTaskUninstallApp() {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appRemove", selectedTransitionType);
        selectableAppIdentifierTypes = new ArrayList<>();
        selectableAppIdentifierTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("general_apps")));
        selectableAppIdentifierTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("general_tblhdr_identifier")));
        selectionType = "0";
        tmpCustomIdentifier = "";
        List<InstalledApp> installedAps = deviceService.listInstalledAppsByPlatform(getPlatform());
        appsToRemove = appService.getListOfAllUniqueApps(getPlatform(), installedAps);
        if (!isNewTask) {
            setSelectedIosAppFromTask();
        } else {
            selectedIOSAppToRemove = null;
        }
    }

    protected void onShowTaskBundleTaskInstallApp() {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appInstall", selectedTransitionType);
        // When the bundle contains an iOS user enrollment, only iosLink apps are offered.
        // Otherwise all apps of the platform are offered.
        if (isIosUserEnrollmentExisting()) {
            appsToInstall = appService.listByType(AppType.iosLink);
        } else {
            appsToInstall = appService.listByPlatform(getPlatform());
        }
        if (!isNewTask) {
            setSelectedIosAppFromTask();
        } else {
            selectedIOSAppToInstall = null;
        }
    }

    /**
     * Points iosProfilesToRemove at the provisioning or configuration list according to the flag
     * computed when the dialog opened. The second option is labelled as UUID for provisioning
     * profiles and as identifier for configuration profiles.
     */
    protected void onShowTaskBundleTaskUninstallProfile() {
        selectableAppIdentifierTypes = new ArrayList<>();
        selectableAppIdentifierTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("taskbundles_task_profiles")));
        selectionType = "0";
        tmpCustomIdentifier = "";
        if (isIOSProvisioningProfile) { // Remove a provisioning profile
            iosProfilesToRemove = provisioningProfilesToRemove;
            selectableAppIdentifierTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("general_tblhdr_uuid")));
            createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_provisioningProfileRemove", selectedTransitionType);
        } else {
            iosProfilesToRemove = configProfilesToRemove;
            selectableAppIdentifierTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("general_tblhdr_identifier")));
            createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_profileRemove", selectedTransitionType);
        }
        if (!isNewTask) {
            setSelectedIosProfileFromTask();
        } else {
            selectedIosProfileToRemove = null;
        }
    }

    /**
     * User policy removal reuses the profile removal dialog with the user policy list, in list
     * mode. It does not rebuild selectableAppIdentifierTypes.
     */
    protected void onShowTaskBundleTaskUnassignIosUserPolicy() {
        selectionType = "0";
        iosProfilesToRemove = iosUserPoliciesToRemove;
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_ios_user_policyRemove", selectedTransitionType);
        if (!isNewTask) {
            setSelectedIosProfileFromTask();
        } else {
            selectedIosProfileToRemove = null;
        }
    }

    /**
     * Here the task is loaded first, because getAppropriateProfileTypes reads tmpTask's managed
     * object. The normal path reaches this only for existing install_profile tasks, since new ones
     * open the wizard.
     */
    protected void onShowTaskBundleTaskInstallProfile() {
        List<IosProfileType> types = new ArrayList<>();
        if (isIOSProvisioningProfile) {
            createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_provisioningProfileInstall", selectedTransitionType);
            types.add(IosProfileType.provisioning);
            iosProfilesToInstall = iosProfileService.listByType(types);
        } else {
            createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_policyAssign", selectedTransitionType);
            types = getAppropriateProfileTypes();
            iosProfilesToInstall = iosProfileService.listByType(types);
        }
        if (!isNewTask) {
            setSelectedIosProfileFromTask();
        } else {
            selectedIosProfileToInstall = null;
        }
    }

    /**
     * Keeps an edit within the same family of profiles. Configuration and imported profiles may be
     * swapped for each other, while any other type offers only profiles of its own type. For
     * example, editing an SMSEC policy task lists only SMSEC profiles. The task must hold an
     * IosProfile.
     */
    protected List<IosProfileType> getAppropriateProfileTypes() {
        List<IosProfileType> types = new ArrayList<>();
        IosProfile selectedProfile = (IosProfile) tmpTask.getManagedObject();
        if (!IosProfileType.configuration.equals(selectedProfile.getIosProfileType()) && !IosProfileType.importedConfiguration.equals(selectedProfile.getIosProfileType())) {
            types = Arrays.asList(selectedProfile.getIosProfileType());
        } else {
            types = Arrays.asList(IosProfileType.configuration, IosProfileType.importedConfiguration);
        }
        return types;
    }

    /**
     * Matches the type string against transition names and returns the identifier itself when no
     * lookup applies.
     */
    @Override
    public String getNameByIdentifier(String type, String identifier) {
        if (TransitionType.uninstall_profile.toString().equals(type)) {
            return getProfileNameByIdentifier(identifier);
        } else if (TransitionType.unassign_ios_user_policy.toString().equals(type)) {
            return getIosUserPolicyNameByIdentifier(identifier);
        } else if (TransitionType.uninstall_app.toString().equals(type)) {
            return getAppNameByIdentifier(identifier);
        } else {
            return identifier;
        }
    }

    /**
     * Falls back to the identifier when no configuration profile has it. The key must not be null,
     * because equals is called on it.
     */
    protected String getProfileNameByIdentifier(String key) {
        Optional<ProfileContainer> result = configProfilesToRemove.stream().filter(prof -> key.equals(prof.getIdentifier())).findFirst();
        if (result.isPresent()) {
            return result.get().getName();
        } else {
            return key;
        }
    }

    /**
     * Same fallback as above, applied to the user policy list.
     */
    protected String getIosUserPolicyNameByIdentifier(String key) {
        Optional<ProfileContainer> result = iosUserPoliciesToRemove.stream().filter(policy -> key.equals(policy.getIdentifier())).findFirst();
        if (result.isPresent()) {
            return result.get().getName();
        } else {
            return key;
        }
    }

    /**
     * Only the five selection-based transitions are checked. All other task types pass.
     */
    protected boolean validateSelection() {
        switch (selectedTransitionType) {
            case install_profile:
                return validateSelectionInstallProfile();
            case uninstall_profile:
                return validateSelectionUninstallProfile();
            case unassign_ios_user_policy:
                return validateSelectionUninstallProfile();
            case install_app:
                return validateSelectionInstallApp();
            case uninstall_app:
                return validateSelectionUninstallApp();
            default:
                return true;
        }
    }

    /**
     * In custom mode ("1") nothing is checked here, so a blank typed identifier is accepted.
     */
    protected boolean validateSelectionUninstallApp() {
        if ("0".equals(selectionType) && selectedIOSAppToRemove == null) {
            Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    /**
     * An app must be picked, because this dialog has no custom mode.
     */
    protected boolean validateSelectionInstallApp() {
        if (selectedIOSAppToInstall == null) {
            Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Like the app removal check, only list mode needs a selection, and a custom identifier is not
     * checked.
     */
    protected boolean validateSelectionUninstallProfile() {
        if ("0".equals(selectionType) && selectedIosProfileToRemove == null) {
            Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    protected boolean validateSelectionInstallProfile() {
        if (selectedIosProfileToInstall == null) {
            Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Restores the dialog selection from an existing task. Install tasks are matched by managed
     * object id, and removal tasks by their stored profileIdentifier.
     */
    protected void setSelectedIosProfileFromTask() {
        LOGGER_SUB.debug("setSelectedIosProfileFromTask()");
        Long managedObjectId = null;
        if (tmpTask.getManagedObject() != null) {
            managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
        }
        String identifier = tmpTask.getPropertyValue("profileIdentifier");

        switch (selectedTransitionType) {
            case install_profile:
                selectedIosProfileFromTaskInstallProfile(managedObjectId);
                break;
            case uninstall_profile:
            case unassign_ios_user_policy:
                selectedIosProfileFromTaskUninstallProfile(identifier);
                break;
            default:
                break;
        }
    }

    /**
     * A stored identifier found in the current removal list selects that entry in list mode.
     * Otherwise the dialog switches to custom mode with the identifier prefilled. For example, a
     * task for an identifier no device reports any more opens as a custom entry. A null identifier
     * is only logged, and the selection stays as it was.
     */
    protected void selectedIosProfileFromTaskUninstallProfile(String identifier) {
        if (identifier != null) {
            Optional<ProfileContainer> result = iosProfilesToRemove.stream().filter(prof -> prof.
            getIdentifier().equals(identifier)).findFirst();
            if (result.isPresent()) {
                selectedIosProfileToRemove = result.get();
                selectionType = "0";
            } else {
                selectedIosProfileToRemove = null;
                selectionType = "1";
                tmpCustomIdentifier = identifier;
            }
        } else {
            LOGGER_SUB.error("identifier for ios remove profile task is null, task bundle task id: " + tmpTask.
            getTaskBundleTaskId());
        }
    }

    /**
     * Matches on managed object id. With no match, the selection field keeps its previous value.
     */
    protected void selectedIosProfileFromTaskInstallProfile(Long managedObjectId) {
        Optional<IosProfile> result = iosProfilesToInstall.stream().filter(prof -> prof.getManagedObjectId().
        equals(managedObjectId)).findFirst();
        if (result.isPresent()) {
            selectedIosProfileToInstall = result.get();
        }
    }

    /**
     * App counterpart of setSelectedIosProfileFromTask. It uses the managed object id for installs
     * and appIdentifier for removals.
     */
    protected void setSelectedIosAppFromTask() {
        LOGGER_SUB.debug("setSelectedIosAppFromTask()");
        Long managedObjectId = null;
        if (tmpTask.getManagedObject() != null) {
            managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
        }
        String identifier = tmpTask.getPropertyValue("appIdentifier");

        switch (selectedTransitionType) {
            case install_app:
                selectedIosAppFromTaskInstallApp(managedObjectId);
                break;
            case uninstall_app:
                selectedIosAppFromTaskUninstallApp(identifier);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same list-or-custom fallback as the profile removal case.
     */
    protected void selectedIosAppFromTaskUninstallApp(String identifier) {
        if (identifier != null) {
            Optional<AppContainer> result = appsToRemove.stream().filter(app -> app.
            getIdentifier().equals(identifier)).findFirst();
            if (result.isPresent()) {
                selectedIOSAppToRemove = result.get();
                selectionType = "0";
            } else {
                selectedIOSAppToRemove = null;
                selectionType = "1";
                tmpCustomIdentifier = identifier;
            }
        } else {
            LOGGER_SUB.error("identifier for ios remove app task is null, task bundle task id: " + tmpTask.
            getTaskBundleTaskId());
        }
    }

    /**
     * No match leaves the previous selection in place.
     */
    protected void selectedIosAppFromTaskInstallApp(Long managedObjectId) {
        Optional<App> result = appsToInstall.stream().filter(app -> app.getManagedObjectId().
        equals(managedObjectId)).findFirst();
        if (result.isPresent()) {
            selectedIOSAppToInstall = result.get();
        }
    }

    /**
     * A request parameter marks a provisioning dialog directly. Otherwise, for an existing task,
     * smc_param_objectId is read as an index into the task list, and NumberUtils.toInt gives 0
     * when the parameter is missing or not a number. For example, "2" selects the third task. An
     * install task is provisioning when its profile is of that type. A removal task is
     * provisioning when its stored flag is true.
     */
    protected boolean hasTaskProvisioningProfile(TransitionType transitionType) {
        boolean taskHasProvisioningProfile = false;

        Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        boolean newTask = BooleanParser.isValueTrue(paramMap.get("createNew"));
        boolean isProvisioningProfile = BooleanParser.isValueTrue(paramMap.get("smc_param_iosProfileType"));

        if (isProvisioningProfile) {
            taskHasProvisioningProfile = true;
        } else {
            if (!newTask) {
                int index = NumberUtils.toInt(paramMap.get("smc_param_objectId"));
                TaskBundleTask task = tmpTaskBundle.takeTaskBundleTasksList().get(index);
                if (TransitionType.install_profile.equals(transitionType)) {
                    IosProfile iosProfile = (IosProfile) task.getManagedObject();
                    if (IosProfileType.provisioning.equals(iosProfile.getIosProfileType())) {
                        taskHasProvisioningProfile = true;
                    }
                } else if (TransitionType.uninstall_profile.equals(transitionType) && (task.getPropertyValue("uninstallProvisioningProfile") != null)) {
                    taskHasProvisioningProfile = BooleanParser.isValueTrue(task.getPropertyValue("uninstallProvisioningProfile"));
                }
            }
        }

        return taskHasProvisioningProfile;
    }

    /**
     * Each customer owning an Apple DEP profile that references this bundle is added to the
     * automatically assigned customer ids.
     */
    protected void addReferencedAppleDepProfilesToAutomaticallyAssignedCustomerIdsList() {
        List<AppleDepProfile> depProfiles = taskBundleService.getListOfAppleDepProfileReferences(tmpTaskBundle);
        depProfiles.forEach(set -> automaticallyAssignedCustomerIds.add(set.getCustomer().getCustomerId()));
    }

    /**
     * Outside an MTA account in MTA mode, nothing is loaded at all, because the base method is
     * also skipped.
     */
    @Override
    protected void loadAvailableCustomersForAssignment() {
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            return;
        }
        addReferencedAppleDepProfilesToAutomaticallyAssignedCustomerIdsList();
        super.loadAvailableCustomersForAssignment();
    }

    /**
     * The single continue-on-failure flag is written to every install_app task, which mirrors how
     * init reads it back. A blank return keeps the user on the page. The working list is cleared
     * only when the base save returned a redirect.
     */
    @Override
    public String onSaveTaskbundle() {
        if (tmpTaskBundle.takeTaskBundleTasksList() != null) {
            for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
                if (TransitionType.install_app.equals(task.getTransitionType())) {
                    task.setProperty("continueTaskbundleOnFailure", String.valueOf(continueOnAppFailure), sessionInformation.getLoggedInUserName());
                }
            }
        }
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            addReferencedAppleDepProfilesToAutomaticallyAssignedCustomerIdsList();
        }
        // Saving is refused while a Dalvavio Self Service Portal configuration still references the
        // bundle in a way that blocks updates. An empty return keeps the user on the page.
        if (!isTaskBundleSaveableDueToSspReference()) {
            Utilities.addGlobalMessageToContext("general_confirm_updateExistingTaskBundle_referencedInSspConfig",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }

        String redirect = super.onSaveTaskbundle();
        if (StringUtils.isNotBlank(redirect)) {
            tmpTaskBundleTasks.clear();
        }
        return redirect;
    }

    /**
     * The shared checker gets two functions, one to parse the stored type names and one to look up
     * the ordering rules per type. A result of 0 counts as consistent, and any other value marks
     * the bundle inconsistent.
     */
    @Override
    public boolean checkTaskBundleConsistency() {
        int taskIndex = TaskBundleUtils.checkTaskBundleConsistency(tmpTaskBundle,
                value -> IosTaskBundleTaskType.valueOf(value),
                type -> IosTaskBundleTaskTools.TASKS_TYPE_RULES.get(type));
        if (taskIndex != 0) {
            isTaskBundleConsistent = false;
        } else {
            isTaskBundleConsistent = true;
        }

        return isTaskBundleConsistent;
    }

    /**
     * Matches the container policy assignment predicate against every task in the bundle.
     */
    @Override
    public boolean isDalvavioContainerPolicyAssignmentExisting() {
        return tmpTaskBundle.takeTaskBundleTasksList()
                .stream()
                .anyMatch(TransitionUtils.IS_DALVAVIO_CONTAINER_POLICY_ASSIGNMENT_IOS);
    }

    @Override
    protected boolean isTaskInvalidForDalvavioContainerEnrollment(TaskBundleTask task) {
        return TransitionUtils.IS_DALVAVIO_CONTAINER_INCOMPATIBLE_TASK.test(task) ||
                TransitionUtils.IS_DALVAVIO_CONTAINER_INCOMPATIBLE_OBJECT_IOS.test(task);
    }

    /**
     * Allows at most one container policy in the bundle. It applies only to install_profile tasks
     * with a managed object. A non-iOS-profile object or a container profile triggers a scan, and
     * any other task already holding a container profile makes the result false. The task itself
     * is skipped by equals, so editing the task that holds the container policy passes. For
     * example, adding a second container policy fails, while adding a configuration profile
     * returns true at once.
     */
    @Override
    protected boolean checkAssignmentUniquenessOfContainerPolicies(TaskBundleTask task) {
        ManagedObject taskObj = task.getManagedObject();
        if (taskObj != null && TransitionType.install_profile.equals(task.getTransitionType())) {

            if (!ManagedObjectType.iosProfile.equals(taskObj.getManagedObjectType()) ||
                    IosProfileType.dalvavioContainerConfiguration.equals(((IosProfile) taskObj).getIosProfileType())) {
                for (TaskBundleTask t : tmpTaskBundle.takeTaskBundleTasksList()) {
                    ManagedObject oldObj = t.getManagedObject();
                    if (oldObj != null && ManagedObjectType.iosProfile.equals(oldObj.getManagedObjectType()) &&
                            IosProfileType.dalvavioContainerConfiguration.equals(((IosProfile) oldObj).getIosProfileType())) {
                        if (!task.equals(t)) {
                            return false;
                        }
                    }
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Finds the task by its stored position, not its list index. It clears the flag that matches
     * the task type, removes the task and renumbers the rest from 0 in list order. For example,
     * deleting position 1 of positions 0, 1 and 2 leaves positions 0 and 1. The
     * continue-on-failure flag is cleared only when isContainsInstallAppTask reports no app
     * install task.
     */
    @Override
    public String onDeleteTask(Integer index) {

        if (index == null) {
            return "";
        }

        Optional<TaskBundleTask> optTask = tmpTaskBundleTasks
                .stream()
                .filter(t -> t.getPosition().equals(index))
                .findFirst();

        if (optTask.isPresent()) {
            tmpTask = optTask.get();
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
            } else if (TransitionType.install_app.equals(tmpTask.getTransitionType()) && !isContainsInstallAppTask()) {
                continueOnAppFailure = false;
            }
            // Remove the task from the list of tasks.
            tmpTaskBundleTasks.remove(tmpTask);

            int pos = 0;
            for (TaskBundleTask task : tmpTaskBundleTasks) {
                task.setPosition(pos);
                pos++;
            }
            updateCurrentTaskBundle();
            checkTaskBundleConsistency();
            refreshTaskMenu();
        } // else no task with this position was found.

        return "";
    }

    /**
     * Tells whether a removal task has a real name. A profile removal needs a stored profile or
     * provisioning profile name. An app removal needs a lookup result that is non-blank and
     * differs from the identifier itself, because the lookup's result equalling the identifier
     * counts as no name found. Every other type returns false. App removal tasks must carry an
     * appIdentifier.
     */
    @Override
    public boolean hasTaskProperName(TaskBundleTask task) {
        if (TransitionType.uninstall_profile.toString().equals(task.getTransitionType().toString())) {
            return StringUtils.isNotBlank(task.getPropertyValue("provisioningProfileName"))
                    || StringUtils.isNotBlank(task.getPropertyValue("profileName"));
        } else if (TransitionType.uninstall_app.toString().equals(task.getTransitionType().toString())) {
            String currentIdentifier = task.getPropertyValue("appIdentifier");
            String appName = getAppNameByIdentifier(currentIdentifier);
            if (currentIdentifier.equals(appName)) {
                return false;
            } else {
                return StringUtils.isNotBlank(appName);
            }
        }
        return false;
    }

    /**
     * Every label and description lookup in this class goes through this method.
     */
    protected String getLocalizedMessage(String messageKey) {
        return Utilities.getLocalizedMessage(messageKey);
    }

    /**
     * Rebuilds the create-task menu from scratch. The types already in the bundle are collected
     * and handed to determineAvailableTaskTypes before any item's isAvailable is read. The entries
     * follow a fixed order, and user policy removal appears only when a VPP token exists. Every
     * task must carry a valid taskBundleTaskType here.
     */
    @Override
    public void refreshTaskMenu() {
        createTaskMenuItems = new ArrayList<>();
        Set<IosTaskBundleTaskType> existingTaskTypes = EnumSet.noneOf(IosTaskBundleTaskType.class);
        for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
            existingTaskTypes.add(Enum.valueOf(IosTaskBundleTaskType.class, task.getPropertyValue("taskBundleTaskType")));
        }

        IosTaskBundleTaskTools.determineAvailableTaskTypes(existingTaskTypes, availableTaskTypeItems);

        addEnrollmentEntryToCreateTaskMenuModel();
        addAssignPolicyToTaskMenuModel();
        createTaskMenuItem(IosTaskBundleTaskType.UNINSTALL_PROFILE,
                getLocalizedMessage("taskbundles_bundles_typeDescr_profileRemove"), TransitionType.uninstall_profile);
        if (CustomerUtils.isVPPtokenExists(customerProvider.get())) {
            createTaskMenuItem(IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
                    getLocalizedMessage("taskbundles_bundles_typeDescr_ios_user_policyRemove"),
                    TransitionType.unassign_ios_user_policy);
        }
        createTaskMenuItem(IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
                getLocalizedMessage("taskbundles_bundles_typeDescr_smcAppReconfigure"),
                TransitionType.reconfigure_smc_app);
        createTaskMenuItem(IosTaskBundleTaskType.INSTALL_APP,
                getLocalizedMessage("taskbundles_bundles_typeDescr_appInstall"), TransitionType.install_app);
        createTaskMenuItem(IosTaskBundleTaskType.UNINSTALL_APP,
                getLocalizedMessage("taskbundles_bundles_typeDescr_appRemove"), TransitionType.uninstall_app);
        createTaskMenuItem(IosTaskBundleTaskType.UPDATE_OS,
                getLocalizedMessage("taskbundles_bundles_typeDescr_ios_os_update"),
                TransitionType.schedule_os_update);
        createTaskMenuItem(IosTaskBundleTaskType.SEND_MESSAGE, getLocalizedMessage("taskbundles_bundles_typeDescr_message"),
                TransitionType.send_msg);
        createTaskMenuItem(IosTaskBundleTaskType.UNENROLL, getLocalizedMessage("taskbundles_bundles_typeDescr_decommission"),
                TransitionType.decommission);
        createTaskMenuItem(IosTaskBundleTaskType.WIPE, getLocalizedMessage("taskbundles_bundles_typeDescr_wipe"),
                TransitionType.wipe);
    }

    /**
     * Bundles usable as compliance actions get no enrollment entry, and their enrollment item list
     * stays empty. The menu item runs the enroll command over ajax, updates the wizard dialog and
     * opens it on the client. createNew=1 makes onShowTaskBundleTask treat the task as new.
     */
    protected void addEnrollmentEntryToCreateTaskMenuModel() {
        enrollmentTaskTypeItems = new ArrayList<>();
        if (tmpTaskBundle.getUsableAsComplianceAction()) {
            return;
        }
        enrollmentTaskTypeItems = availableTaskTypeItems
                .stream()
                .filter(item -> ENROLLMENT_TASK_TYPES.contains(item.getTaskBundleTaskType()))
                .filter(IosTaskBundleTaskTypeItem::isAvailable)
                .collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(enrollmentTaskTypeItems)) {
            DefaultMenuItem enrollItem = DefaultMenuItem
                    .builder()
                    .value(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"))
                    .build();

            enrollItem.setId("createIosEnrollmentTaskBtn");
            enrollItem.setAjax(true);
            enrollItem.setCommand(TransitionType.enroll.toString());
            enrollItem.setProcess("@this");
            enrollItem.setUpdate(":showTaskBundleForm:iosEnrollmentTaskWizardDialog :showTaskBundleForm:iosEnrollmentTaskWizardFocus");
            enrollItem.setOncomplete("PF('iosEnrollmentTaskWizardDialogWidgetVar').show()");
            enrollItem.setParam("createNew", "1");
            createTaskMenuItems.add(enrollItem);
        }
    }

    /**
     * Fills installProfileAssignPolicyTypeItems even when no menu entry results, so
     * prepareSelectablePolicyTypeItems always has a list to iterate. The onclick resets the wizard
     * on the client before the ajax request, so it reopens at its first step.
     */
    protected void addAssignPolicyToTaskMenuModel() {

        installProfileAssignPolicyTypeItems = availableTaskTypeItems
                .stream()
                .filter(item -> ASSIGN_POLICY_TYPES.contains(item.getTaskBundleTaskType()))
                .filter(IosTaskBundleTaskTypeItem::isAvailable)
                .collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(installProfileAssignPolicyTypeItems)) {
            DefaultMenuItem menuItem = DefaultMenuItem
                    .builder()
                    .value(getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"))
                    .build();

            menuItem.setId("createIosAssignPolicyBtn");
            menuItem.setAjax(true);
            menuItem.setCommand(TransitionType.install_profile.toString());
            menuItem.setProcess("@this");
            menuItem.setUpdate(":showTaskBundleForm:iosPolicyAssignmentWizardDialog :showTaskBundleForm:iosPolicyAssignmentWizardFocus");
            menuItem.setOncomplete("PF('iosPolicyAssignmentWizardDialogWidgetVar').show()");
            menuItem.setParam("createNew", "1");
            menuItem.setOnclick("resetWizardWithoutValidation(PF('iosPolicyAssignmentWizardWidgetVar'));");
            createTaskMenuItems.add(menuItem);
        }
    }

    /**
     * Adds a menu entry only when the customer offers this type and it is currently available. The
     * component id is built from the enum name; for example, WIPE gives createIosWIPEBtn. These
     * entries open the generic task dialog instead of a wizard.
     */
    protected void createTaskMenuItem(IosTaskBundleTaskType type, String menuItemLabel, TransitionType transitionType) {
        Optional<IosTaskBundleTaskTypeItem> optionalItem = availableTaskTypeItems
                .stream()
                .filter(item -> type.equals(item.getTaskBundleTaskType()))
                .filter(IosTaskBundleTaskTypeItem::isAvailable)
                .findFirst();

        if (optionalItem.isPresent()) {
            DefaultMenuItem menuItem = DefaultMenuItem
                    .builder()
                    .value(menuItemLabel)
                    .build();

            menuItem.setId("createIos" + type + "Btn");
            menuItem.setAjax(true);
            menuItem.setCommand(transitionType.toString());
            menuItem.setProcess("@this");
            menuItem.setUpdate(":showTaskBundleDialogForm");
            menuItem.setOncomplete("PF('taskBundleTaskDialogWidgetVar').show()");
            menuItem.setParam("createNew", "1");
            createTaskMenuItems.add(menuItem);
        }
    }

    /**
     * Without an enrollment type, the wizard stays on its current step with an error. Moving
     * forward, or the first call with an empty old step, creates the enrollment task and the
     * policy list and chooses the multi-select table for full MDM and user enrollment. Moving back
     * before the wizard finished removes the enrollment task again and clears the policy choices.
     * Any other move is allowed unchanged.
     */
    public String handleEnrollmentTaskWizardFlow(FlowEvent event) {
        LOGGER_SUB.debug("handleEnrollmentTaskWizardFlow()");
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        if (selectedEnrollmentType == null) {
            Utilities.addErrorToComponent("showTaskBundleForm:iosEnollmentTypeSelectionRadioBtns",
                    "taskbundle_enrollment_wizard_task_type_selection_error", FacesMessage.SEVERITY_ERROR);
            return oldStep;
        }

        if (ENROLLMENT_WIZARD_STEP_ENROLLMENT_TYPE_SELECTION.equals(oldStep)
                && ENROLLMENT_WIZARD_STEP_POLICY_SELECTION.equals(newStep)
                || StringUtils.isEmpty(oldStep)) {

            // Clears any filter on the client-side policy table so the new list is shown
            // unfiltered.
            primeFaces.executeScript("PF('dataTable').clearFilters()");

            createEnrollmentTaskForTaskBundle();
            showMultiSelectPolicyTable = IosTaskBundleTaskType.ENROLL_FULL_MDM.equals(selectedEnrollmentType)
                    || (IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT.equals(selectedEnrollmentType));

            activeWizardStep++;
        } else if (ENROLLMENT_WIZARD_STEP_POLICY_SELECTION.equals(oldStep)
                && ENROLLMENT_WIZARD_STEP_ENROLLMENT_TYPE_SELECTION.equals(newStep)
                && !isTaskBundleWizardFinished) {

            showEnrollmentTaskWizardBack = false;
            showEnrollmentTaskWizardFinish = false;
            showEnrollmentTaskWizardNext = true;
            selectedIosPoliciesToAssign = new ArrayList<>();
            selectedIosPolicyToAssign = new IosProfile();

            containsEnrollmentTaskInTaskBundle();
            activeWizardStep--;
        }
        return newStep;
    }

    /**
     * Removes the first enroll task from the working list and rebuilds tmpTask as an enroll task
     * under the saved name. A later Next then re-adds it with the newly chosen type instead of
     * creating a duplicate.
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
            prepareTmpTask(enrollmentTaskName, TransitionType.enroll);
        }
    }

    /**
     * Starts a fresh task and asks the base class for its position relative to the current working
     * list. The task is not added to the list here.
     */
    protected void prepareTmpTask(String name, TransitionType transitionType) {
        tmpTask = new TaskBundleTask();
        tmpTask.setName(name);
        tmpTask.setTransitionType(transitionType);
        tmpTask.setInsertedBy(sessionInformation.getLoggedInUserName());
        setPositionForNewTask(tmpTaskBundleTasks);
    }

    /**
     * Writes the chosen enrollment type and its marker property onto tmpTask and appends the task
     * when it is new. tmpTask is then replaced by the policy task that createAssignPolicyTask
     * prepares. tmpTask must already exist, either from onShowTaskBundleTask or from a backward
     * step.
     */
    protected void createEnrollmentTaskForTaskBundle() {
        // ENROLLMENT TASK

        showEnrollmentTaskWizardBack = true;
        showEnrollmentTaskWizardFinish = true;
        showEnrollmentTaskWizardNext = false;

        tmpTask.setProperty("taskBundleTaskType", selectedEnrollmentType.toString(), "system");

        if (IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER.equals(selectedEnrollmentType)) {
            tmpTask.setProperty("isDalvavioContainerEnrollment", "true",
                    sessionInformation.getLoggedInUserName());
        } else if (IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT.equals(selectedEnrollmentType)) {
            tmpTask.setProperty("isIosUserEnrollment", "true",
                    sessionInformation.getLoggedInUserName());
        }

        enrollmentTaskName = tmpTask.getName();
        if (isNewTask) {
            tmpTaskBundleTasks.add(tmpTask);
            isEnrollSet = true;
            tmpTask = null;
        }

        createAssignPolicyTask(selectedEnrollmentType);
    }

    protected void createAssignPolicyTask(IosTaskBundleTaskType taskType) {
        // POLICY ASSIGNMENT TASK
        // Enrollment types and policy task types share one mapping to profile lists. Provisioning
        // uses the configuration list, which also contains provisioning profiles.
        switch (taskType) {
            case ENROLL_FULL_MDM:
            case INSTALL_PROFILE:
            case INSTALL_PROVISIONING_PROFILE:
                generatePolicyListByPolicyType(IosProfileType.configuration);
                break;
            case ENROLL_IOS_USER_ENROLLMENT:
            case ASSIGN_IOS_USER_POLICY:
                generatePolicyListByPolicyType(IosProfileType.userConfiguration);
                break;
            case ENROLL_DALVAVIO_CONTAINER:
            case ASSIGN_DALVAVIO_CONTAINER_POLICY:
                generatePolicyListByPolicyType(IosProfileType.dalvavioContainerConfiguration);
                break;
            case ENROLL_SMSEC:
            case ASSIGN_SMSEC_POLICY:
                generatePolicyListByPolicyType(IosProfileType.smsec);
                break;
            default:
                // do nothing.
                break;
        }
    }

    /**
     * Prepares a new install_profile tmpTask and loads the profiles for the given policy family.
     * The configuration family also includes provisioning and imported profiles. Any other type
     * throws IllegalArgumentException. The first loaded profile becomes the preselected single
     * choice.
     */
    protected void generatePolicyListByPolicyType(IosProfileType policyTypeByEnrollmentType) {

        prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"),
                TransitionType.install_profile);

        if (IosProfileType.configuration.equals(policyTypeByEnrollmentType)) {
            iosProfilesToInstall = iosProfileService.listByType(Arrays.asList(
                    IosProfileType.configuration,
                    IosProfileType.provisioning,
                    IosProfileType.importedConfiguration));
        } else if (IosProfileType.userConfiguration.equals(policyTypeByEnrollmentType)) {
            iosProfilesToInstall = iosProfileService.listByType(Arrays.asList(IosProfileType.userConfiguration));
        } else if (IosProfileType.dalvavioContainerConfiguration.equals(policyTypeByEnrollmentType)) {
            iosProfilesToInstall = iosProfileService.listByType(Arrays.asList(IosProfileType.dalvavioContainerConfiguration));
        } else if (IosProfileType.smsec.equals(policyTypeByEnrollmentType)) {
            iosProfilesToInstall = iosProfileService.listByType(Arrays.asList(IosProfileType.smsec));
        } else {
            LOGGER_SUB.error("Unknown or not supported enrollment type selected.");
            throw new IllegalArgumentException("Unknown or not supported enrollment type selected.");
        }

        if (!isNewTask) {
            setSelectedIosProfileFromTask();
        } else {
            selectedIosProfileToInstall = null;
        }

        if (CollectionUtils.isNotEmpty(iosProfilesToInstall)) {
            selectedIosPolicyToAssign = iosProfilesToInstall.get(0);
        }
    }

    /**
     * Hides the enrollment wizard, resets its step and filter, and rebuilds the menu, since the
     * bundle may now contain new task types.
     */
    public void onCloseWizard() {
        showEnrollmentTaskWizard = false;
        activeWizardStep = 0;
        filteredIosProfiles = new ArrayList<>();
        refreshTaskMenu();
    }

    /**
     * In multi-select mode each selected profile becomes its own install task, typed by its
     * profile family, and profiles already attached to a bundle task are skipped. In single mode a
     * missing choice keeps the user on the policy step. Otherwise, existing policy tasks of the
     * kind the enrollment needs are removed first, so the new one replaces them. Afterwards the
     * bundle is updated and rechecked, the wizard is closed and reset on the client, and the
     * finished flag blocks stepping back.
     */
    public String onFinishEnrollmentTaskWizard() {
        if (showMultiSelectPolicyTable) {
            // create a task for each selected ios profile
            for (IosProfile profile : selectedIosPoliciesToAssign) {
                prepareTmpTask(tmpTask.getName(), TransitionType.install_profile);
                tmpTask.setManagedObject(profile);
                tmpTask.setProperty("taskBundleTaskType", retrievePolicyType(profile
                        .getIosProfileType()), "system");
                if (!isPolicyAlreadyInTaskBundle(profile)) {
                    tmpTaskBundleTasks.add(tmpTask);
                }
            }
        } else {
            if (selectedIosPolicyToAssign == null) {
                Utilities.addGlobalMessageToContext("policy_not_given", FacesMessage.SEVERITY_ERROR);
                return ENROLLMENT_WIZARD_STEP_POLICY_SELECTION;
            } else {
                checkForExistingPoliciesOfChosenEnrollmentType();
                prepareTmpTask(tmpTask.getName(), TransitionType.install_profile);

                tmpTask.setManagedObject(selectedIosPolicyToAssign);
                tmpTask.setProperty("taskBundleTaskType",
                        retrievePolicyType(selectedIosPolicyToAssign.getIosProfileType()), "system");
                tmpTaskBundleTasks.add(tmpTask);
            }
        }
        updateCurrentTaskBundle();
        isTaskBundleWizardFinished = true;
        selectedIosPoliciesToAssign = null;
        selectedIosPolicyToAssign = null;
        checkTaskBundleConsistency();
        Utilities.addGlobalMessageToContext("new_value_set_please_save",
                FacesMessage.SEVERITY_INFO);
        onCloseWizard();
        primeFaces.executeScript("resetWizardWithoutValidation(PF('iosEnrollmentTaskWizardWidgetVar'));");
        return "";
    }

    /**
     * Works like the enrollment finish, but adds a notice for each profile telling whether it was
     * added or was already in use. The single-choice path does not remove existing policies of the
     * same kind.
     */
    public String onFinishPolicyAssignmentWizard() {
        if (showMultiSelectPolicyTable) {
            // create a task for each selected ios profile
            for (IosProfile profile : selectedIosPoliciesToAssign) {
                prepareTmpTask(tmpTask.getName(), TransitionType.install_profile);
                tmpTask.setManagedObject(profile);
                tmpTask.setProperty("taskBundleTaskType", retrievePolicyType(profile
                        .getIosProfileType()), "system");
                if (!isPolicyAlreadyInTaskBundle(profile)) {
                    tmpTaskBundleTasks.add(tmpTask);
                    Utilities.addGlobalMessageToContext("new_value_set_please_save",
                            FacesMessage.SEVERITY_INFO);
                } else {
                    Utilities.addGlobalMessageToContext("taskbundles_bundles_error_already_in_use",
                            FacesMessage.SEVERITY_INFO);
                }
            }
        } else {
            if (selectedIosPolicyToAssign == null) {
                Utilities.addGlobalMessageToContext("policy_not_given", FacesMessage.SEVERITY_ERROR);
                return POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_SELECTION;
            } else {
                prepareTmpTask(tmpTask.getName(), TransitionType.install_profile);

                tmpTask.setManagedObject(selectedIosPolicyToAssign);
                tmpTask.setProperty("taskBundleTaskType",
                        retrievePolicyType(selectedIosPolicyToAssign.getIosProfileType()), "system");
                tmpTaskBundleTasks.add(tmpTask);
                Utilities.addGlobalMessageToContext("new_value_set_please_save",
                        FacesMessage.SEVERITY_INFO);
            }
        }
        updateCurrentTaskBundle();
        isTaskBundleWizardFinished = true;
        selectedIosPoliciesToAssign = null;
        selectedIosPolicyToAssign = null;
        checkTaskBundleConsistency();
        onClosePolicyAssignmentWizard();
        primeFaces.executeScript("resetWizardWithoutValidation(PF('iosPolicyAssignmentWizardWidgetVar'));");
        return "";
    }

    /**
     * Matches by managed object id against every task that has a managed object, apps included.
     */
    protected boolean isPolicyAlreadyInTaskBundle(IosProfile profile) {
        return tmpTaskBundle.takeTaskBundleTasksList().stream()
                .filter(task -> task.getManagedObject() != null)
                .anyMatch(task -> task.getManagedObject().getManagedObjectId().equals(profile
                        .getManagedObjectId()));
    }

    /**
     * The predicates are combined in order, so the instance check guards the casts and profiles
     * without an identifier are skipped. A null argument never matches, because equals(null) is
     * false.
     */
    protected boolean isPolicyAlreadyInTaskBundle(String identifier) {
        Predicate<TaskBundleTask> instanceOfIosProfile = task -> task.getManagedObject() instanceof IosProfile;
        Predicate<TaskBundleTask> identifierNotNull = task -> ((IosProfile) task.getManagedObject())
                .getIosProfileIdentifier() != null;
        Predicate<TaskBundleTask> sameIdentifer = task -> ((IosProfile) task.getManagedObject())
                .getIosProfileIdentifier().equals(identifier);
        return tmpTaskBundle.takeTaskBundleTasksList().stream()
                .anyMatch(instanceOfIosProfile.and(identifierNotNull.and(sameIdentifer)));
    }

    /**
     * Removes every working task of the policy type that belongs to the chosen enrollment. For
     * example, ENROLL_SMSEC removes all ASSIGN_SMSEC_POLICY tasks. Full MDM and user enrollment
     * map to null, which matches no task, so nothing is removed for them.
     */
    protected void checkForExistingPoliciesOfChosenEnrollmentType() {
        IosTaskBundleTaskType policyType = retrieveCorrespondingPolicyTypeToGivenEnrollmenType();
        tmpTaskBundleTasks.removeIf(task -> IosTaskBundleTaskType.valueOf(task.getPropertyValue("taskBundleTaskType")).equals(policyType));
    }

    /**
     * Only SMSEC and container enrollments have a policy type that must be unique here. Every
     * other enrollment type yields null.
     */
    protected IosTaskBundleTaskType retrieveCorrespondingPolicyTypeToGivenEnrollmenType() {
        IosTaskBundleTaskType foundType = null;
        if (IosTaskBundleTaskType.ENROLL_SMSEC.equals(selectedEnrollmentType)) {
            foundType = IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY;
        } else if (IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER.equals(selectedEnrollmentType)) {
            foundType = IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY;
        }
        return foundType;
    }

    protected boolean findTaskWithSamePolicyType() {
        boolean isSamePolicyType = false;

        for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
            if (task.getTransitionType().equals(TransitionType.enroll) || (task.getManagedObject() == null)) {
                continue;
            } else {
                IosProfileType policyType = ((IosProfile) task.getManagedObject()).getIosProfileType();
                if (policyType.equals(selectedIosPolicyToAssign.getIosProfileType())) {
                    isSamePolicyType = true;
                    break;
                }
            }
        }

        return isSamePolicyType;
    }

    /**
     * Maps a profile family to the stored task type name. Provisioning and imported profiles both
     * count as INSTALL_PROFILE here. Types without a case give an empty string.
     */
    protected String retrievePolicyType(IosProfileType type) {
        String tmpTaskType = "";
        switch (type) {
            case configuration:
            case provisioning:
            case importedConfiguration:
                tmpTaskType = String.valueOf(IosTaskBundleTaskType.INSTALL_PROFILE);
                break;
            case userConfiguration:
                tmpTaskType = String.valueOf(IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY);
                break;
            case dalvavioContainerConfiguration:
                tmpTaskType = String.valueOf(IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY);
                break;
            case smsec:
                tmpTaskType = String.valueOf(IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY);
                break;
            default:
                // do nothing.
                break;
        }
        return tmpTaskType;
    }

    /**
     * A policy task name is needed only while the enrollment wizard is shown and at least one
     * policy is ticked.
     */
    public boolean isPolicyTaskNameRequired() {
        return showEnrollmentTaskWizard && CollectionUtils.isNotEmpty(selectedIosPoliciesToAssign);
    }

    public void checkboxToggleListener() {
        isPolicyTaskNameRequired();
    }

    /**
     * Works like passedStep, but for the policy assignment wizard's step counter.
     */
    public boolean passedPolicyWizardStep(int step) {
        return step <= activePolicyAssignmentWizardStep;
    }

    /**
     * Without a chosen policy type, the wizard stays on its current step with an error. Moving
     * forward, or the first call, loads the matching policy list, shows Back and Finish, and uses
     * the multi-select table for device, provisioning and user policies. Moving back clears the
     * choices and returns to the type step. Unlike the enrollment wizard, a finished wizard does
     * not block this backward move.
     */
    public String handlePolicyAssignmentWizardFlow(FlowEvent event) {
        String oldStep = event.getOldStep();
        String newStep = event.getNewStep();

        if (selectedPolicyType == null) {
            Utilities.addErrorToComponent("showTaskBundleForm:iosPolicyTypeSelectionRadioBtns",
                    "taskbundle_policy_assignment_wizard_task_type_selection_error", FacesMessage.SEVERITY_ERROR);
            return oldStep;
        }

        if (POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_TYPE_SELECTION.equals(oldStep)
                && POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_SELECTION.equals(newStep)
                || StringUtils.isEmpty(oldStep)) {
            primeFaces.executeScript("PF('dataTable').clearFilters()");

            createAssignPolicyTaskForTaskBundle();
            showPolicyAssignmentWizardBack = true;
            showPolicyAssignmentWizardFinish = true;
            showPolicyAssignmentWizardNext = false;

            showMultiSelectPolicyTable = IosTaskBundleTaskType.INSTALL_PROFILE.equals(selectedPolicyType) ||
                    IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE.equals(selectedPolicyType) ||
                    IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY.equals(selectedPolicyType);

            activePolicyAssignmentWizardStep++;
        } else if (POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_SELECTION.equals(oldStep)
                && POLICY_ASSIGNMENT_WIZARD_STEP_POLICY_TYPE_SELECTION.equals(newStep)) {

            showPolicyAssignmentWizardBack = false;
            showPolicyAssignmentWizardFinish = false;
            showPolicyAssignmentWizardNext = true;
            selectedIosPoliciesToAssign = new ArrayList<>();
            selectedIosPolicyToAssign = new IosProfile();

            activePolicyAssignmentWizardStep--;
        }
        return newStep;
    }

    /**
     * Resets the policy assignment wizard to its first step and rebuilds the type radio entries.
     * It is called when the assign-policy menu entry opens a new task.
     */
    protected void preparePolicyAssignmentWizard() {
        showPolicyAssignmentWizard = true;
        showPolicyAssignmentWizardBack = false;
        showPolicyAssignmentWizardNext = true;
        showPolicyAssignmentWizardFinish = false;
        activePolicyAssignmentWizardStep = 0;
        prepareSelectablePolicyTypeItems();
    }

    /**
     * Hides the policy assignment wizard, resets its step and filter, and rebuilds the menu.
     */
    public void onClosePolicyAssignmentWizard() {
        showPolicyAssignmentWizard = false;
        activePolicyAssignmentWizardStep = 0;
        filteredIosProfiles = new ArrayList<>();
        refreshTaskMenu();
    }

    /**
     * Turns the available policy items into radio entries gated like the enrollment types. The
     * SMSEC entry is gated by CustomerUtils.isSmSecAvailable instead of the SMSEC management flag.
     * The first entry becomes the default. When no entry qualifies, selectedPolicyType keeps its
     * old value.
     */
    protected void prepareSelectablePolicyTypeItems() {
        selectablePolicyTypes = new ArrayList<>();
        for (IosTaskBundleTaskTypeItem item : installProfileAssignPolicyTypeItems) {
            IosTaskBundleTaskType taskType = item.getTaskBundleTaskType();
            switch (taskType) {
                case INSTALL_PROFILE:
                    if (isSmcManagementType) {
                        SelectItem selectItem = new SelectItem(taskType, getLocalizedMessage(ASSIGN_DEVICE_POLICY_LBL));
                        selectablePolicyTypes.add(selectItem);
                    }
                    break;
                case ASSIGN_IOS_USER_POLICY:
                    if (isIosUserEnrollmentManagementType && CustomerUtils.isVPPtokenExists(customerProvider.get())) {
                        SelectItem selectItem = new SelectItem(taskType, getLocalizedMessage(ASSIGN_IOS_USER_POLICY_LBL));
                        selectablePolicyTypes.add(selectItem);
                    }
                    break;
                case ASSIGN_DALVAVIO_CONTAINER_POLICY:
                    if (isDalvavioContainerManagementType) {
                        SelectItem selectItem = new SelectItem(taskType, getLocalizedMessage(ASSIGN_DALVAVIO_CONTAINER_POLICY_LBL));
                        selectablePolicyTypes.add(selectItem);
                    }
                    break;
                case ASSIGN_SMSEC_POLICY:
                    if (CustomerUtils.isSmSecAvailable(customerProvider.get())) {
                        SelectItem selectItem = new SelectItem(taskType, getLocalizedMessage(ASSIGN_SMSEC_POLICY_LBL));
                        selectablePolicyTypes.add(selectItem);
                    }
                    break;
                default:
                    // do nothing.
            }
        }
        if (CollectionUtils.isNotEmpty(selectablePolicyTypes)) {
            selectedPolicyType = selectFirstEnabledItem(selectablePolicyTypes);
        }
    }

    /**
     * Loads the profile list for the chosen policy type through the same mapping the enrollment
     * wizard uses.
     */
    protected void createAssignPolicyTaskForTaskBundle() {
        showPolicyAssignmentWizardBack = true;
        showPolicyAssignmentWizardFinish = true;
        showPolicyAssignmentWizardNext = false;
        createAssignPolicyTask(selectedPolicyType);
    }

    /**
     * Reruns the whole bundle check for each call. A task is flagged when the first inconsistent
     * position is above 0 and not after the task's own position. For example, a result of 3 flags
     * the tasks at positions 3 and later, and a result of 0 flags none.
     */
    @Override
    public boolean isTaskInconsistent(TaskBundleTask task) {
        int inconsistentTaskPosition = TaskBundleUtils.checkTaskBundleConsistency(tmpTaskBundle,
                value -> IosTaskBundleTaskType.valueOf(value),
                type -> IosTaskBundleTaskTools.TASKS_TYPE_RULES.get(type));
        int currentTaskPosition = task.getPosition();

        return inconsistentTaskPosition > 0 && inconsistentTaskPosition <= currentTaskPosition;
    }

    /**
     * Shows the SSP reference note only while the bundle is referenced there, and resets it to
     * false on every call.
     */
    @Override
    public void checkTaskBundleReferences() {
        showSspReferenceNote = false;
        if (isUsedAsSspReference()) {
            showSspReferenceNote = true;
        }
    }

    /**
     * The shared removal dialog body is shown for iOS profile removals and user policy removals.
     */
    @Override
    public boolean renderUninstallProfileAndPolicyDialogContent(OsPlatform platform) {
        if (selectedTransitionType != null) {
            return OsPlatform.ios.equals(platform) && (selectedTransitionType.equals(TransitionType.uninstall_profile)
                    || selectedTransitionType.equals(TransitionType.unassign_ios_user_policy));
        }
        return false;
    }

    /**
     * The list-or-custom source choice is offered only for profile removal, not for user policy
     * removal.
     */
    public boolean renderUninstallProfileSourceSelection() {
        if (selectedTransitionType != null) {
            return OsPlatform.ios.equals(getPlatform()) && selectedTransitionType.equals(TransitionType.uninstall_profile);
        }
        return false;
    }

    /**
     * An app counts as a VPP app when the App Store id taken from its link is among the customer's
     * VPP ids. Without a VPP token the id list is empty, so no app matches.
     */
    public boolean isVppApp(App app) {
        String adamIdOfCurrentApp = MdmUtils.extractAppStoreIdFromLink(app.getFileUrl());
        return adamIds.contains(adamIdOfCurrentApp);
    }

    public List<IosProfile> getIosProfilesToInstall() {
        return iosProfilesToInstall;
    }

    public void setIosProfilesToInstall(List<IosProfile> iosProfilesToInstall) {
        this.iosProfilesToInstall = iosProfilesToInstall;
    }

    public List<ProfileContainer> getIosProfilesToRemove() {
        return iosProfilesToRemove;
    }

    public void setIosProfilesToRemove(List<ProfileContainer> iosProfilesToRemove) {
        this.iosProfilesToRemove = iosProfilesToRemove;
    }

    public IosProfile getSelectedIosProfileToInstall() {
        return selectedIosProfileToInstall;
    }

    public void setSelectedIosProfileToInstall(IosProfile selectedIosProfileToInstall) {
        this.selectedIosProfileToInstall = selectedIosProfileToInstall;
    }

    public ProfileContainer getSelectedIosProfileToRemove() {
        return selectedIosProfileToRemove;
    }

    public void setSelectedIosProfileToRemove(ProfileContainer selectedIosProfileToRemove) {
        this.selectedIosProfileToRemove = selectedIosProfileToRemove;
    }

    public App getSelectedIOSAppToInstall() {
        return selectedIOSAppToInstall;
    }

    public void setSelectedIOSAppToInstall(App selectedIOSAppToInstall) {
        this.selectedIOSAppToInstall = selectedIOSAppToInstall;
    }

    public AppContainer getSelectedIOSAppToRemove() {
        return selectedIOSAppToRemove;
    }

    public void setSelectedIOSAppToRemove(AppContainer selectedIOSAppToRemove) {
        this.selectedIOSAppToRemove = selectedIOSAppToRemove;
    }

    public boolean isUsedAsDEPTaskBundle() {
        return usedAsDEPTaskBundle;
    }

    public void setUsedAsDEPTaskBundle(boolean usedAsDEPTaskBundle) {
        this.usedAsDEPTaskBundle = usedAsDEPTaskBundle;
    }

    public boolean isIOSProvisioningProfile() {
        return isIOSProvisioningProfile;
    }

    public void setIOSProvisioningProfile(boolean isIOSProvisioningProfile) {
        this.isIOSProvisioningProfile = isIOSProvisioningProfile;
    }

    /**
     * Fixed to iOS. init, the app lists and the render checks all rely on this value.
     */
    @Override
    public OsPlatform getPlatform() {
        return OsPlatform.ios;
    }

    public List<SelectItem> getSelectableEnrollmentTypes() {
        return selectableEnrollmentTypes;
    }

    public void setSelectableEnrollmentTypes(List<SelectItem> selectableEnrollmentTypes) {
        this.selectableEnrollmentTypes = selectableEnrollmentTypes;
    }

    public List<IosTaskBundleTaskTypeItem> getAvailableTaskTypeItems() {
        return availableTaskTypeItems;
    }

    public void setAvailableTaskTypeItems(List<IosTaskBundleTaskTypeItem> availableTaskTypeItems) {
        this.availableTaskTypeItems = availableTaskTypeItems;
    }

    public List<IosTaskBundleTaskTypeItem> getEnrollmentTaskTypeItems() {
        return enrollmentTaskTypeItems;
    }

    public void setEnrollmentTaskTypeItems(List<IosTaskBundleTaskTypeItem> enrollmentTaskTypeItems) {
        this.enrollmentTaskTypeItems = enrollmentTaskTypeItems;
    }

    public List<IosProfile> getSelectedIosPoliciesToAssign() {
        return selectedIosPoliciesToAssign;
    }

    public void setSelectedIosPoliciesToAssign(List<IosProfile> selectedIosPoliciesToAssign) {
        this.selectedIosPoliciesToAssign = selectedIosPoliciesToAssign;
    }

    public IosProfile getSelectedIosPolicyToAssign() {
        return selectedIosPolicyToAssign;
    }

    public void setSelectedIosPolicyToAssign(IosProfile selectedIosPolicyToAssign) {
        this.selectedIosPolicyToAssign = selectedIosPolicyToAssign;
    }

    public IosTaskBundleTaskType getSelectedEnrollmentType() {
        return selectedEnrollmentType;
    }

    public void setSelectedEnrollmentType(IosTaskBundleTaskType selectedEnrollmentType) {
        this.selectedEnrollmentType = selectedEnrollmentType;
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

    public boolean isDalvavioContainerManagementType() {
        return isDalvavioContainerManagementType;
    }

    public void setDalvavioContainerManagementType(boolean isDalvavioContainerManagementType) {
        this.isDalvavioContainerManagementType = isDalvavioContainerManagementType;
    }

    public boolean isShowPolicyAssignmentWizard() {
        return showPolicyAssignmentWizard;
    }

    public void setShowPolicyAssignmentWizard(boolean showPolicyAssignmentWizard) {
        this.showPolicyAssignmentWizard = showPolicyAssignmentWizard;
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

    /**
     * Bean property name used by the view for showMultiSelectPolicyTable. Both wizards set that
     * flag, not only the full MDM path.
     */
    public boolean isShowFullMdmPolicies() {
        return showMultiSelectPolicyTable;
    }

    public void setShowFullMdmPolicies(boolean showFullMdmPolicies) {
        this.showMultiSelectPolicyTable = showFullMdmPolicies;
    }

    public int getActivePolicyAssignmentWizardStep() {
        return activePolicyAssignmentWizardStep;
    }

    public void setActivePolicyAssignmentWizardStep(int activePolicyAssignmentWizardStep) {
        this.activePolicyAssignmentWizardStep = activePolicyAssignmentWizardStep;
    }

    public List<IosTaskBundleTaskTypeItem> getInstallProfileAssignPolicyTypeItems() {
        return installProfileAssignPolicyTypeItems;
    }

    public void setInstallProfileAssignPolicyTypeItems(List<IosTaskBundleTaskTypeItem> installProfileAssignPolicyTypeItems) {
        this.installProfileAssignPolicyTypeItems = installProfileAssignPolicyTypeItems;
    }

    public List<SelectItem> getSelectablePolicyTypes() {
        return selectablePolicyTypes;
    }

    public void setSelectablePolicyTypes(List<SelectItem> selectablePolicyTypes) {
        this.selectablePolicyTypes = selectablePolicyTypes;
    }

    public IosTaskBundleTaskType getSelectedPolicyType() {
        return selectedPolicyType;
    }

    public void setSelectedPolicyType(IosTaskBundleTaskType selectedPolicyType) {
        this.selectedPolicyType = selectedPolicyType;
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

    public List<IosProfile> getFilteredIosProfiles() {
        return filteredIosProfiles;
    }

    public void setFilteredIosProfiles(List<IosProfile> filteredIosProfiles) {
        this.filteredIosProfiles = filteredIosProfiles;
    }

    public String getEnrollmentTaskName() {
        return enrollmentTaskName;
    }

    public void setEnrollmentTaskName(String enrollmentTaskName) {
        this.enrollmentTaskName = enrollmentTaskName;
    }

    public boolean isIosUserEnrollmentManagementType() {
        return isIosUserEnrollmentManagementType;
    }

    public void setIosUserEnrollmentManagementType(boolean isIosUserEnrollmentManagementType) {
        this.isIosUserEnrollmentManagementType = isIosUserEnrollmentManagementType;
    }

    public boolean isVppConfigured() {
        return vppConfigured;
    }

    public void setVppConfigured(boolean vppConfigured) {
        this.vppConfigured = vppConfigured;
    }

}
