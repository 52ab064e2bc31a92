/*
 * Backs the macOS task bundle editor, where an administrator adds, edits, orders and deletes
 * enrollment, policy, app, decommission and wipe tasks in a bundle held in the view. init loads
 * the bundle, migrates its tasks, reads which task types the customer may use and builds the
 * "create task" menu. A menu click calls onShowTaskBundleTask, which prepares tmpTask and the
 * dialog state for that transition type. onConfirmDialog then validates the input, writes it into
 * tmpTask, appends new tasks to tmpTaskBundleTasks and rebuilds the menu. onSaveTaskbundle copies
 * the app-failure setting onto the tasks and hands off to the inherited save.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskbundle;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.TaskBundleUtils;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.macos.MacOsTaskBundleTaskMigrator;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.macos.MacOsTaskBundleTaskTools;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.macos.MacOsTaskBundleTaskType;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.macos.MacOsTaskBundleTaskTypeItem;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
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
import org.primefaces.model.menu.DefaultMenuItem;

@Named(value = "macOsTaskBundleModelManager")
@ViewScoped
public class MacOsTaskBundleModelManager extends AbstractTaskBundleModelManager {

    private static final long serialVersionUID = 7380804042807991244L;
    private static final Logger LOGGER_SUB = Logger.getLogger(MacOsTaskBundleModelManager.class);

    @Inject
    protected MacOsTaskBundleTaskMigrator taskBundleTaskMigrator;

    @Inject
    protected MacOsPolicyService macOsPolicyService;

    /**
     * Candidate policies for the open install_profile dialog, reloaded from the policy service for
     * the chosen type (device or user) each time such a dialog is shown.
     */
    protected List<MacOsPolicy> macOsPoliciesToAssign;
    protected MacOsPolicy selectedMacOsPolicyToAssign;
    /**
     * Task types the current customer may use, loaded once in init; refreshTaskMenu and
     * createTaskMenuItem only offer items that report isAvailable.
     */
    protected List<MacOsTaskBundleTaskTypeItem> availableTaskTypeItems;
    /**
     * Available items that allow an enroll entry in the menu; reset to an empty list on every menu
     * rebuild.
     */
    protected List<MacOsTaskBundleTaskTypeItem> enrollmentTaskTypeItems;

    /**
     * Which kind of install_profile dialog is open, taken from request parameters for new tasks or
     * from the task's policy for existing ones; onConfirmDialogAssignPolicy reads them to pick
     * which policy task to replace.
     */
    protected boolean devicePolicy;
    protected boolean userPolicy;
    /**
     * Position of the edited task in tmpTaskBundleTasks, as the raw request parameter; it is
     * parsed with Integer.valueOf only when editing, so a missing or non-numeric value fails
     * there.
     */
    protected String index;

    // flags whether a certain type of task with limited creations counter exists in the task bundle
    // at the moment, this is only about managed policy tasks of type device and user
    protected boolean isDevicePolicySet;
    protected boolean isUserPolicySet;

    /**
     * True when at least one Apple DEP profile references this bundle; computed once in init.
     */
    protected boolean usedAsDEPTaskBundle;

    /**
     * Plain wipe PIN bound to the dialog: decrypted from the task when the wipe dialog opens and
     * encrypted back into the task on confirm.
     */
    protected String tmpWipePin;

    // for installing an app
    protected App selectedMacOsAppToInstall;

    // for unassigning an app
    //  - from pre-selected and generated identifiers
    protected App selectedMacOsVppAppToUnassign;

    /**
     * Starts true and is overwritten by each checkTaskBundleConsistency call.
     */
    protected boolean isTaskBundleConsistent = true;

    @PostConstruct
    public void init() {
        // Steps run in a fixed order: tasks are read for the app-failure flag, migrated, then the
        // consistency check and menu build use the migrated tasks.
        LOGGER_SUB.debug("init()");
        initializeExistingTaskBundles();
        // The bundle-wide continue-on-failure flag becomes true when any install_app task carries
        // a true continueTaskbundleOnFailure property; getPlatform always returns macos here, so
        // the platform test always passes.
        for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
            if (OsPlatform.macos.equals(getPlatform())
                    && TransitionType.install_app.equals(task.getTransitionType())
                    && BooleanParser.isValueTrue(task.getPropertyValue("continueTaskbundleOnFailure"))) {
                this.continueOnAppFailure = true;
            }
        }
        // With no tasks in the bundle, tmpTaskBundleTasks keeps the list it already held instead
        // of taking the bundle's empty or null one.
        if (CollectionUtils.isNotEmpty(tmpTaskBundle.getTaskBundleTasks())) {
            tmpTaskBundleTasks = tmpTaskBundle.getTaskBundleTasks();
        }

        this.usedAsDEPTaskBundle = false;
        long appleDepProfiles = taskBundleService.countAppleDepProfilesWithReferencedTaskBundle(tmpTaskBundle);
        // A count above zero marks the bundle as used by DEP; zero leaves the flag false.
        this.usedAsDEPTaskBundle = appleDepProfiles > 0;

        taskBundleTaskMigrator.migrateToEnum(
                tmpTaskBundle.takeTaskBundleTasksList(),
                sessionInformation.getLoggedInUserName()
        );
        // Must run before refreshTaskMenu, which filters menu entries against this list.
        availableTaskTypeItems = MacOsTaskBundleTaskTools.getAvailableTaskTypeItemsForCustomer(
                customerProvider.get()
        );
        checkTaskBundleReferences();
        checkTaskBundleConsistency();
        refreshTaskMenu();
    }

    @Override
    public String onShowTaskBundleTask(String taskType) {
        LOGGER_SUB.debug("onShowTaskBundleTask(" + taskType + ")");
        // valueOf throws for any string that is not a TransitionType constant name, so the command
        // set on the menu item must be the constant's exact name.
        this.selectedTransitionType = TransitionType.valueOf(taskType);
        Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        // createNew is only set by the menu items, so table edit actions fall into the
        // existing-task branch and need smc_param_objectId.
        isNewTask = BooleanParser.isValueTrue(paramMap.get("createNew"));

        index = paramMap.get("smc_param_objectId");

        // New tasks take the policy kind from the menu item parameters; existing tasks derive it
        // from the policy already attached to the task at that list position.
        if (isNewTask) {
            devicePolicy = BooleanParser.isValueTrue(paramMap.get("macOsDevicePolicy"));
            userPolicy = BooleanParser.isValueTrue(paramMap.get("macOsUserPolicy"));
        } else {
            devicePolicy = isMacOsDevicePolicyType(tmpTaskBundleTasks.get(Integer.valueOf(index)));
            userPolicy = isMacOsUserPolicyType(tmpTaskBundleTasks.get(Integer.valueOf(index)));
        }

        switch (selectedTransitionType) {
            case enroll:
                // A new enroll task is built with a localized header, while an existing one is
                // loaded through the inherited createOrLoadTaskBundleTask.
                if (isNewTask) {
                    this.prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"), selectedTransitionType);
                } else {
                    this.createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_enroll", selectedTransitionType);
                }
                this.dialogStyleClass = "dialogResponsive dialogResponsive-confirm withInputs";
                break;
            case install_profile:
                // With neither flag set, a new install_profile task gets no tmpTask preparation in
                // this branch.
                if (isNewTask) {
                    if (devicePolicy) {
                        this.prepareTmpTaskForMacOsPolicies(getLocalizedMessage("taskbundles_bundles_typeDescr_macos_assignDevicePolicy"), selectedTransitionType, MacOsPolicyType.device);
                    } else if (userPolicy) {
                        this.prepareTmpTaskForMacOsPolicies(getLocalizedMessage("taskbundles_bundles_typeDescr_macos_assignUserPolicy"), selectedTransitionType, MacOsPolicyType.user);
                    }
                } else {
                    if (devicePolicy) {
                        this.showTaskBundleTaskAssignPolicy(MacOsPolicyType.device);
                    } else if (userPolicy) {
                        this.showTaskBundleTaskAssignPolicy(MacOsPolicyType.user);
                    }
                }
                break;
            case install_app:
                this.onShowTaskBundleTaskInstallApp();
                this.dialogStyleClass = "dialogResponsive dialogResponsive-confirm wideContent";
                break;
            case deassign_app:
                this.onShowTaskBundleTaskUnassignApp();
                this.dialogStyleClass = "dialogResponsive dialogResponsive-confirm highContent";
                break;
            case decommission:
                this.createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_decommission", selectedTransitionType);
                this.dialogStyleClass = "dialogResponsive dialogResponsive-confirm lowHeight";
                break;
            case wipe:
                this.createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_wipe", selectedTransitionType);
                try {
                    // A decryption failure logs with a random error id, fires a HIGH severity
                    // error event carrying the same id and shows a generic error message; the
                    // dialog still opens with tmpWipePin unchanged.
                    tmpWipePin = ManagedObjectUtils.getDecrypedContent("wipePin", tmpTaskBundle, tmpTask, mdmSystemConfiguration);
                } catch (DecryptionException e) {
                    String errid = UUID.randomUUID().toString();
                    String msg = "could not dencrypt message for customer " + tmpTaskBundle.getCustomer();
                    LOGGER_SUB.error(String.format("%s: %s", "[id=" + errid + "] " + msg, e.getMessage()));
                    LOGGER_SUB.debug("Stacktrace of caught error", e);
                    errorEvents.fire(new ErrorEvent(
                            e,
                            new Date(),
                            sessionInformation.getLoggedInCustomerName(),
                            sessionInformation.getLoggedInUserName(),
                            null,
                            ErrorEvent.Severity.HIGH,
                            msg,
                            ErrorEvent.ErrorCategory.OTHER, errid));
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                }
                this.dialogStyleClass = "dialogResponsive dialogResponsive-confirm lowHeight";
                break;
            default:
                break;
        }
        // The inherited handler runs last, after tmpTask and the dialog fields are prepared here.
        return super.onShowTaskBundleTask(taskType);
    }

    /**
     * Creates a fresh, unsaved task named after the dialog header and stamped with the current
     * user; it is only appended to the list later, in the matching onConfirmDialog step.
     */
    protected void prepareTmpTask(String name, TransitionType transitionType) {
        headertxt = name;
        tmpTask = new TaskBundleTask();
        tmpTask.setName(name);
        tmpTask.setTransitionType(transitionType);
        tmpTask.setInsertedBy(sessionInformation.getLoggedInUserName());
        setPositionForNewTask(tmpTaskBundleTasks);
    }

    /**
     * Same as prepareTmpTask, but also loads the policies of the given type so the dialog can list
     * them.
     */
    protected void prepareTmpTaskForMacOsPolicies(String name, TransitionType transitionType, MacOsPolicyType type) {
        headertxt = name;
        macOsPoliciesToAssign = macOsPolicyService.listByType(Arrays.asList(type));
        tmpTask = new TaskBundleTask();
        tmpTask.setName(name);
        tmpTask.setTransitionType(transitionType);
        tmpTask.setInsertedBy(sessionInformation.getLoggedInUserName());
        setPositionForNewTask(tmpTaskBundleTasks);
    }

    /**
     * False when the task has no managed object or one that is not a MacOsPolicy; true only for a
     * device-type policy.
     */
    protected boolean isMacOsDevicePolicyType(TaskBundleTask task) {
        boolean isDevicePolicyType = false;
        if (task.getManagedObject() instanceof MacOsPolicy) {
            MacOsPolicy policy = (MacOsPolicy) task.getManagedObject();
            if (policy.getMacOsPolicyType().equals(MacOsPolicyType.device)) {
                isDevicePolicyType = true;
            }
        }
        return isDevicePolicyType;
    }

    /**
     * Mirror of isMacOsDevicePolicyType for user-type policies.
     */
    protected boolean isMacOsUserPolicyType(TaskBundleTask task) {
        boolean isUserPolicyType = false;
        if (task.getManagedObject() instanceof MacOsPolicy) {
            MacOsPolicy policy = (MacOsPolicy) task.getManagedObject();
            if (policy.getMacOsPolicyType().equals(MacOsPolicyType.user)) {
                isUserPolicyType = true;
            }
        }
        return isUserPolicyType;
    }

    /**
     * Keeps one device policy task per bundle: finds any install_profile task whose policy is
     * device-type, removes it and gives tmpTask its position. It runs before tmpTask is appended,
     * so the stream never finds the new task itself; the cast expects every install_profile task
     * to hold a MacOsPolicy.
     */
    protected void replaceExistingDevicePolicyTaskWithNewOne() {
        Optional<TaskBundleTask> result = tmpTaskBundleTasks.stream().filter(prof -> prof.getTransitionType().equals(TransitionType.install_profile) &&
                tmpTask.getTransitionType().equals(prof.getTransitionType()) &&
                ((MacOsPolicy) prof.getManagedObject()).getMacOsPolicyType().equals(MacOsPolicyType.device))
                .findAny();
        if (result.isPresent()) {
            TaskBundleTask oldProfile = result.get();
            tmpTaskBundleTasks.remove(oldProfile);
            setPositionFromReplacedTask(oldProfile.getPosition(), tmpTask);
        }
    }

    /**
     * User-policy counterpart of replaceExistingDevicePolicyTaskWithNewOne, with the same ordering
     * need and cast.
     */
    protected void replaceExistingUserPolicyTaskWithNewOne() {
        Optional<TaskBundleTask> result = tmpTaskBundleTasks.stream().filter(prof -> prof.getTransitionType().equals(TransitionType.install_profile) &&
                tmpTask.getTransitionType().equals(prof.getTransitionType()) &&
                ((MacOsPolicy) prof.getManagedObject()).getMacOsPolicyType().equals(MacOsPolicyType.user))
                .findAny();
        if (result.isPresent()) {
            TaskBundleTask oldProfile = result.get();
            tmpTaskBundleTasks.remove(oldProfile);
            setPositionFromReplacedTask(oldProfile.getPosition(), tmpTask);
        }
    }

    @Override
    public boolean checkTaskBundleConsistency() {
        // The shared checker returns 0 when all tasks satisfy the macOS type rules and a nonzero
        // task position otherwise; each task's type string is turned into the enum and its rule
        // set is looked up from TASKS_TYPE_RULES.
        int taskIndex = TaskBundleUtils.checkTaskBundleConsistency(
                tmpTaskBundle, (value) -> MacOsTaskBundleTaskType.valueOf(value), (type) -> MacOsTaskBundleTaskTools.TASKS_TYPE_RULES.get(type));
        if (taskIndex != 0) {
            isTaskBundleConsistent = false;
        } else {
            isTaskBundleConsistent = true;
        }
        return isTaskBundleConsistent;
    }

    @Override
    public boolean isDalvavioContainerPolicyAssignmentExisting() {
        // macOS bundles carry no container policies or container enrollment, so these hooks always
        // answer false.
        return false;
    }

    @Override
    protected boolean isTaskInvalidForDalvavioContainerEnrollment(TaskBundleTask task) {
        return false;
    }

    /**
     * uninstall_app identifiers resolve to an app name and deassign_app identifiers to a VPP app
     * name; any other type returns the identifier unchanged.
     */
    @Override
    public String getNameByIdentifier(String type, String identifier) {
        if (TransitionType.uninstall_app.toString().equals(type)) {
            return getAppNameByIdentifier(identifier);
        } else if (TransitionType.deassign_app.toString().equals(type)) {
            return getVppAppNameByIdentifier(identifier);
        }
        return identifier;
    }

    @Override
    public void onConfirmDialog() {
        boolean checkVal = true;
        // The validators add their own error message; on failure nothing is written to tmpTask and
        // the inherited confirm handler is not called.
        if (!validateSelection()) {
            return;
        }

        // Each branch writes the dialog input into tmpTask and, for new tasks, appends it with its
        // taskBundleTaskType property; existing tasks are changed in place.
        switch (this.selectedTransitionType) {
            case enroll:
                this.onConfirmDialogEnroll();
                break;
            case install_profile:
                this.onConfirmDialogAssignPolicy();
                break;
            case install_app:
                this.onConfirmDialogInstallApp();
                break;
            case deassign_app:
                this.onConfirmDialogUnassignApp();
                break;
            case decommission:
                this.onConfirmDialogDecommission();
                break;
            case wipe:
                this.onConfirmDialogWipe();
                break;
            default:
        }

        if (checkVal) {
            // After any branch, the bundle is updated from the edited list, the user is reminded
            // to save and the menu is rebuilt so types that reached their limit disappear.
            updateCurrentTaskBundle();
            Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
            this.refreshTaskMenu();
            super.onConfirmDialog();
        }
    }

    /**
     * Checks if the given task can be deleted.
     *
     * @param task the task to check on
     * @return true if the given task can not be deleted, else false
     */
    public boolean isTaskDeleteDisabled(TaskBundleTask task) {
        // Only an enroll task in a bundle used as an SSP enrollment package is locked; every other
        // task can be deleted.
        if (TransitionType.enroll.equals(task.getTransitionType())
                && this.usedAsSspEnrollmentPackage) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an empty string for tasks without a managed object, such as unassign tasks that only
     * carry an identifier.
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
     * Unassign tasks have no managed object, so their name comes from the VPP app matching the
     * appIdentifier property; if none matches, or another type lacks an object, the result is an
     * empty string.
     */
    public String getTaskNameOfTask(TaskBundleTask task) {
        ManagedObject mo = task.getManagedObject();
        String name = "";
        if (mo == null) {
            if (task.getTransitionType() == TransitionType.deassign_app) {
                App unassignApp = findVppAppToUnassignByIdentifier(task.getPropertyValue("appIdentifier"));
                if (unassignApp != null) {
                    name = unassignApp.getName();
                }
            }
        } else {
            name = mo.getName();
        }
        return name;
    }

    /**
     * Resolves the description the same way getTaskNameOfTask resolves the name.
     */
    public String getTaskDescriptionOfTask(TaskBundleTask task) {
        ManagedObject mo = task.getManagedObject();
        String description = "";
        if (mo == null) {
            if (task.getTransitionType() == TransitionType.deassign_app) {
                App vppApp = findVppAppToUnassignByIdentifier(task.getPropertyValue("appIdentifier"));
                if (vppApp != null) {
                    description = vppApp.getDescription();
                }
            }
        } else {
            description = mo.getDescription();
        }
        return description;
    }

    /**
     * Searches vppApps, which onShowTaskBundleTaskUnassignApp assigns; returns the first app with
     * an equal identifier, or null.
     */
    protected App findVppAppToUnassignByIdentifier(String identifier) {
        Optional<App> vppApp = vppApps.stream().filter(app -> app.getIdentifier().equals(identifier)).findFirst();
        if (vppApp.isPresent()) {
            return vppApp.get();
        }
        return null;
    }

    /**
     * The chosen app is attached for both new and edited tasks, but only new ones get a position,
     * the INSTALL_APP type marker and a place in the list; clearing the selection afterwards keeps
     * it out of the next dialog.
     */
    protected void onConfirmDialogInstallApp() {
        tmpTask.setManagedObject(this.selectedMacOsAppToInstall);
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", MacOsTaskBundleTaskType.INSTALL_APP.toString(), "system");
            tmpTaskBundleTasks.add(tmpTask);
        }
        this.selectedMacOsAppToInstall = null;
    }

    protected void onConfirmDialogUnassignApp() {
        // selectionType "0" means an app chosen from the VPP list and "1" a typed identifier; both
        // store the same UNINSTALL_APP type marker, and any other value sets no properties.
        if ("0".equals(this.selectionType)) {
            tmpTask.setProperty("appIdentifier", this.selectedMacOsVppAppToUnassign.getIdentifier(), sessionInformation.getLoggedInUserName());
            tmpTask.setProperty("taskBundleTaskType", MacOsTaskBundleTaskType.UNINSTALL_APP.toString(),
                    "system");
        } else if ("1".equals(this.selectionType)) {
            tmpTask.setProperty("appIdentifier", this.tmpCustomIdentifier, sessionInformation.getLoggedInUserName());
            tmpTask.setProperty("taskBundleTaskType", MacOsTaskBundleTaskType.UNINSTALL_APP.toString(),
                    "system");
        }
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTaskBundleTasks.add(tmpTask);
        }
        // Resets the dialog to list mode with no selection and no custom text.
        this.selectionType = "0";
        this.selectedMacOsVppAppToUnassign = null;
        this.tmpCustomIdentifier = null;
    }

    /**
     * Only used for existing tasks by onShowTaskBundleTask; the else branch still handles a new
     * task by preselecting the policy when exactly one candidate exists, e.g. one device policy is
     * selected at once, while zero or two leave the choice empty.
     */
    protected void showTaskBundleTaskAssignPolicy(MacOsPolicyType policyType) {
        if (MacOsPolicyType.device.equals(policyType)) {
            this.createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_macos_assignDevicePolicy", selectedTransitionType);
        } else if (MacOsPolicyType.user.equals(policyType)) {
            this.createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_macos_assignUserPolicy", selectedTransitionType);
        }
        macOsPoliciesToAssign =  macOsPolicyService.listByType(Arrays.asList(policyType));
        if (!isNewTask) {
            setSelectedMacOsPolicyFromTask();
        } else {
            if (macOsPoliciesToAssign.size() == 1) {
                selectedMacOsPolicyToAssign = macOsPoliciesToAssign.get(0);
            } else {
                selectedMacOsPolicyToAssign = null;
            }
        }
    }

    /**
     * A task without a managed object yields a null id, which matches no policy, so the previous
     * selection stays.
     */
    protected void setSelectedMacOsPolicyFromTask() {
        LOGGER_SUB.info("setSelectedMacOsPolicyFromTask()");
        Long managedObjectId = null;
        if (tmpTask.getManagedObject() != null) {
            managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
        }
        switch (selectedTransitionType) {
            case install_profile:
                this.selectedMacOsPolicyFromTaskAssignPolicy(managedObjectId);
                break;
            default:
                break;
        }
    }

    /**
     * Compares ids with equals on each candidate; the first candidate with the same id becomes the
     * selection, and without a match the field is left as it was.
     */
    protected void selectedMacOsPolicyFromTaskAssignPolicy(Long managedObjectId) {
        Optional<MacOsPolicy> result = macOsPoliciesToAssign.stream().filter(prof -> prof.getManagedObjectId().equals(managedObjectId)).findFirst();
        if (result.isPresent()) {
            selectedMacOsPolicyToAssign = result.get();
        }
    }

    /**
     * enroll, decommission and wipe have no selection to check and always pass.
     */
    protected boolean validateSelection() {
        switch (selectedTransitionType) {
            case install_profile:
                return this.validateSelectionAssignPolicy();
            case install_app:
                return this.validateSelectionInstallApp();
            case deassign_app:
                return this.validateSelectionUnassignApp();
            default:
                break;
        }
        return true;
    }

    /**
     * Editing an existing enroll task changes nothing; only a new one is positioned, typed
     * ENROLL_FULL_MDM, appended and marks the bundle as having an enrollment.
     */
    protected void onConfirmDialogEnroll() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", MacOsTaskBundleTaskType.ENROLL_FULL_MDM.toString(), "system");
            tmpTaskBundleTasks.add(tmpTask);
            isEnrollSet = true;
        }
    }

    /**
     * Attaches the chosen policy for new and edited tasks; new tasks also replace any policy task
     * of the same kind, and the replacement's position overrides the one set just before.
     */
    protected void onConfirmDialogAssignPolicy() {
        tmpTask.setManagedObject(selectedMacOsPolicyToAssign);
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", MacOsTaskBundleTaskType.INSTALL_PROFILE.toString(),
                    "system");
            if (this.devicePolicy) {
                isDevicePolicySet = true;

                // only one device policy per task bundle:
                // replace the existing install profile task of type device with the new one
                this.replaceExistingDevicePolicyTaskWithNewOne();
            } else if (this.userPolicy) {
                isUserPolicySet = true;
                this.replaceExistingUserPolicyTaskWithNewOne();
            }
            tmpTaskBundleTasks.add(tmpTask);
        }
        this.selectedMacOsPolicyToAssign = null;
    }

    /**
     * Only new tasks are changed here; the UNENROLL marker is the macOS type stored for a
     * decommission task.
     */
    protected void onConfirmDialogDecommission() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", MacOsTaskBundleTaskType.UNENROLL.toString(), "system");
            tmpTaskBundleTasks.add(tmpTask);
            isDecommissionSet = true;
        }
    }

    /**
     * The PIN is encrypted into the task on every confirm, new or edited, after a new task has
     * been appended.
     */
    protected void onConfirmDialogWipe() {
        if (isNewTask) {
            setPositionForNewTask(tmpTaskBundleTasks);
            tmpTask.setProperty("taskBundleTaskType", MacOsTaskBundleTaskType.WIPE.toString(), "system");
            tmpTaskBundleTasks.add(tmpTask);
            isWipeSet = true;
        }
        // An encryption failure is reported the same way as decryption in onShowTaskBundleTask;
        // the task stays in the list without an updated PIN and the confirm flow goes on.
        try {
            ManagedObjectUtils.setContentEncrypted("wipePin", tmpWipePin, tmpTaskBundle, tmpTask, mdmSystemConfiguration, sessionInformation.getLoggedInUserName());
        } catch (EncryptionException e) {
            String errid = UUID.randomUUID().toString();
            String msg = "could not encrypt message for customer " + tmpTaskBundle.getCustomer();
            LOGGER_SUB.error(String.format("%s: %s", "[id=" + errid + "] " + msg, e.getMessage()));
            LOGGER_SUB.debug("Stacktrace of caught error", e);
            errorEvents.fire(new ErrorEvent(
                    e,
                    new Date(),
                    sessionInformation.getLoggedInCustomerName(),
                    sessionInformation.getLoggedInUserName(),
                    null,
                    ErrorEvent.Severity.HIGH,
                    msg,
                    ErrorEvent.ErrorCategory.OTHER, errid));
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Fails with a policy_not_given message when no policy is selected, for instance when several
     * candidates exist and none was picked.
     */
    protected boolean validateSelectionAssignPolicy() {
        if (this.selectedMacOsPolicyToAssign == null) {
            Utilities.addGlobalMessageToContext("policy_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    protected boolean validateSelectionInstallApp() {
        if (this.selectedMacOsAppToInstall == null) {
            Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Only list mode ("0") needs a chosen app; any other selection type passes.
     */
    protected boolean validateSelectionUnassignApp() {
        if ("0".equals(this.selectionType)) {
            if (this.selectedMacOsVppAppToUnassign == null) {
                Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
                return false;
            }
        }
        // a custom identifier needs no validation: it does not matter whether it exists or not
        return true;
    }

    @Override
    protected void checkTaskShow(TaskBundleTask task) {
        super.checkTaskShow(task);
        switch (task.getTransitionType()) {
            case install_profile:
                if (BooleanParser.isValueTrue(task.getPropertyValue("macOsDevicePolicy"))) {
                    this.isDevicePolicySet = true;
                } else if (BooleanParser.isValueTrue(task.getPropertyValue("macOsUserPolicy"))) {
                    this.isUserPolicySet = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String onDeleteTask(Integer taskIndex) {
        super.onDeleteTask(taskIndex);
        if (TransitionType.install_profile.equals(tmpTask.getTransitionType())) {
            if (BooleanParser.isValueTrue(tmpTask.getPropertyValue("macOsDevicePolicy"))) {
                isDevicePolicySet = false;
            } else if (BooleanParser.isValueTrue(tmpTask.getPropertyValue("macOsUserPolicy"))) {
                isUserPolicySet = false;
            }
        }
        return "";
    }

    /**
     * Extends the automatically assigned customers list by the customers of all Apple DEP profiles
     * referencing the current task bundle.
     */
    protected void addReferencedAppleDepProfilesToAutomaticallyAssignedCustomerIdsList() {
        // Each referencing DEP profile contributes its customer's id, so those customers count as
        // assigned automatically.
        List<AppleDepProfile> depProfiles = taskBundleService.getListOfAppleDepProfileReferences(tmpTaskBundle);
        depProfiles.forEach(set -> automaticallyAssignedCustomerIds.add(set.getCustomer().getCustomerId()));
    }

    @Override
    protected void loadAvailableCustomersForAssignment() {
        // only in MTA
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            return;
        }
        this.addReferencedAppleDepProfilesToAutomaticallyAssignedCustomerIdsList();
        super.loadAvailableCustomersForAssignment();
    }

    @Override
    public String onSaveTaskbundle() {
        // Writes the current continue-on-failure flag as a string onto each install_app task,
        // which is what init reads back on the next load.
        if (tmpTaskBundle.takeTaskBundleTasksList() != null) {
            for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
                // persist the global continue-on-failure setting on every install app task
                if (TransitionType.install_app.equals(task.getTransitionType())) {
                    task.setProperty("continueTaskbundleOnFailure", String.valueOf(this.continueOnAppFailure), sessionInformation.getLoggedInUserName());
                }
            }
        }
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            this.addReferencedAppleDepProfilesToAutomaticallyAssignedCustomerIdsList();
        }
        // A bundle blocked by its SSP reference is not saved; an error message is shown and an
        // empty outcome returned.
        if (!isTaskBundleSaveableDueToSspReference()) {
            Utilities.addGlobalMessageToContext("general_confirm_updateExistingTaskBundle_referencedInSspConfig", FacesMessage.SEVERITY_ERROR);
            return "";
        }
        return super.onSaveTaskbundle();
    }

    protected void onShowTaskBundleTaskInstallApp() {
        this.createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appInstall", selectedTransitionType);
        // Lists apps for the macOS platform; a new task preselects the first one, and an empty
        // list leaves the selection unchanged.
        appsToInstall = appService.listByPlatform(this.getPlatform());
        if (!isNewTask) {
            this.setSelectedMacOsAppFromTask();
        } else {
            if (CollectionUtils.isNotEmpty(appsToInstall)) {
                this.selectedMacOsAppToInstall = appsToInstall.get(0);
            }
        }
    }

    /**
     * Reads both the managed object id and the appIdentifier property, then uses the one that fits
     * the current transition type.
     */
    protected void setSelectedMacOsAppFromTask() {
        LOGGER_SUB.info("setSelectedMacOsAppFromTask()");
        Long managedObjectId = null;
        if (tmpTask.getManagedObject() != null) {
            managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
        }
        String identifier = tmpTask.getPropertyValue("appIdentifier");
        switch (selectedTransitionType) {
            case install_app:
                this.selectedMacOsAppFromTaskInstallApp(managedObjectId);
                break;
            case deassign_app:
                this.selectedMacOsVppAppFromTaskUnassignApp(identifier);
                break;
            default:
                break;
        }
    }

    /**
     * An edited task whose app is no longer listed keeps the current selection, since only a
     * matching id replaces it.
     */
    protected void selectedMacOsAppFromTaskInstallApp(Long managedObjectId) {
        Optional<App> result = appsToInstall.stream().filter(app -> app.getManagedObjectId().equals(managedObjectId)).findFirst();
        if (result.isPresent()) {
            selectedMacOsAppToInstall = result.get();
        }
    }

    protected void selectedMacOsVppAppFromTaskUnassignApp(String identifier) {
        // With a null identifier the selection and selection type stay as
        // onShowTaskBundleTaskUnassignApp set them; the problem is only logged.
        if (identifier != null) {
            Optional<App> result = vppApps.stream().filter(app -> app.getIdentifier().equals(identifier)).findFirst();
            if (result.isPresent()) {
                // if an app with the given identifier exists in the list, activate the selectbox list to select this one
                selectedMacOsVppAppToUnassign = result.get();
                this.selectionType = "0";
            } else {
                // otherwise activate selectbox list to create or edit an identifier without selection
                // no preselection has been made in this case and custom text input will not be reset
                // when switching between components
                selectedMacOsVppAppToUnassign = null;
                this.selectionType = "1";
                tmpCustomIdentifier = identifier;
            }
        } else {
            LOGGER_SUB.error("identifier for macOS unassign vpp app task is null, task bundle task id: " + tmpTask.getTaskBundleTaskId());
        }
    }

    protected void onShowTaskBundleTaskUnassignApp() {
        this.createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_deassignApp", selectedTransitionType);
        // The item values "0" and "1" are the selectionType codes that
        // validateSelectionUnassignApp and onConfirmDialogUnassignApp test.
        selectableAppIdentifierTypes = new ArrayList<>();
        selectableAppIdentifierTypes.add(new SelectItem("0", Utilities.getLocalizedMessage("general_apps")));
        selectableAppIdentifierTypes.add(new SelectItem("1", Utilities.getLocalizedMessage("general_tblhdr_identifier")));
        this.selectionType = "0";
        this.tmpCustomIdentifier = "";

        // Only macosLink apps are offered as VPP apps to unassign.
        vppApps = appService.listByType(AppType.macosLink);
        if (!isNewTask) {
            this.setSelectedMacOsAppFromTask();
        } else {
            this.selectedMacOsVppAppToUnassign = null;
        }
    }

    @Override
    public boolean hasTaskProperName(TaskBundleTask task) {
        // Only deassign_app tasks can have a proper name: the identifier must resolve to a
        // non-blank name that differs from the identifier itself; getting the identifier back
        // counts as no name found.
        if (TransitionType.deassign_app.toString().equals(task.getTransitionType().toString())) {
            String currentIdentifier = task.getPropertyValue("appIdentifier");
            String appName = getVppAppNameByIdentifier(currentIdentifier);
            if (currentIdentifier.equals(appName)) {
                return false;
            } else if (StringUtils.isNotBlank(appName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refreshTaskMenu() {
        // Rebuilds the menu from scratch each time, so entries reflect the tasks present right
        // now.
        this.createTaskMenuItems = new ArrayList<>();
        Set<MacOsTaskBundleTaskType> existingTaskType = EnumSet.noneOf(MacOsTaskBundleTaskType.class);
        // Enum.valueOf throws when a task's taskBundleTaskType property is missing or not a
        // constant name, so every task must carry one before this runs.
        for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
            existingTaskType.add(Enum.valueOf(MacOsTaskBundleTaskType.class, task.getPropertyValue("taskBundleTaskType")));
        }
        // The existing types are passed with the item list so the items' availability can take the
        // current tasks into account before entries are added.
        MacOsTaskBundleTaskTools.determineAvailableTaskTypes(existingTaskType, availableTaskTypeItems);
        this.addEnrollmentEntryToCreateTaskMenuModel();
        // Two entries share the INSTALL_PROFILE type; createTaskMenuItem tells them apart by their
        // label.
        this.createTaskMenuItem(MacOsTaskBundleTaskType.INSTALL_PROFILE, getLocalizedMessage("taskbundles_bundles_typeDescr_macos_assignDevicePolicy"), TransitionType.install_profile);
        this.createTaskMenuItem(MacOsTaskBundleTaskType.INSTALL_PROFILE, getLocalizedMessage("taskbundles_bundles_typeDescr_macos_assignUserPolicy"), TransitionType.install_profile);
        this.createTaskMenuItem(MacOsTaskBundleTaskType.INSTALL_APP, getLocalizedMessage("taskbundles_bundles_typeDescr_appInstall"), TransitionType.install_app);
        this.createTaskMenuItem(MacOsTaskBundleTaskType.UNINSTALL_APP, getLocalizedMessage("taskbundles_bundles_typeDescr_deassignApp"), TransitionType.deassign_app);
        this.createTaskMenuItem(MacOsTaskBundleTaskType.UNENROLL, getLocalizedMessage("taskbundles_bundles_typeDescr_decommission"), TransitionType.decommission);
        this.createTaskMenuItem(MacOsTaskBundleTaskType.WIPE, getLocalizedMessage("taskbundles_bundles_typeDescr_wipe"), TransitionType.wipe);
    }

    protected void addEnrollmentEntryToCreateTaskMenuModel() {
        enrollmentTaskTypeItems = new ArrayList<>();
        // A bundle usable as a compliance action, or one that already has an enroll task, gets no
        // enroll entry, so at most one enroll task can be added.
        if (tmpTaskBundle.getUsableAsComplianceAction() || isEnrollmentTaskInCurrentTaskBundle()) {
            return;
        }
        // The enroll entry appears when any available item exists, whatever its type.
        enrollmentTaskTypeItems = availableTaskTypeItems.stream()
                .filter(MacOsTaskBundleTaskTypeItem::isAvailable)
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(enrollmentTaskTypeItems)) {
            DefaultMenuItem enrollItem = new DefaultMenuItem(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"));
            enrollItem.setId("createMacOsEnrollmentTaskBtn");
            enrollItem.setDisabled(tmpTaskBundle.getUsableAsComplianceAction()
                    || isEnrollmentTaskInCurrentTaskBundle());
            enrollItem.setAjax(true);
            enrollItem.setCommand(TransitionType.enroll.toString());
            enrollItem.setProcess("@this");
            enrollItem.setUpdate(":showTaskBundleDialogForm");
            // Opens the task dialog after the ajax call, and createNew marks the request as a new
            // task for onShowTaskBundleTask.
            enrollItem.setOncomplete("PF('taskBundleTaskDialogWidgetVar').show()");
            enrollItem.setParam("createNew", "1");
            createTaskMenuItems.add(enrollItem);
        }
    }

    /**
     * Adds an entry only when an available item of the given type exists; the transition type name
     * becomes both the command and part of the id, e.g. install_app gives
     * "createMacOsinstall_appBtn".
     */
    protected void createTaskMenuItem(MacOsTaskBundleTaskType type, String menuItemLabel, TransitionType transitionType) {
        Optional<MacOsTaskBundleTaskTypeItem> optionalItem = availableTaskTypeItems.stream()
                .filter(item -> type.equals(item.getTaskBundleTaskType()))
                .filter(MacOsTaskBundleTaskTypeItem::isAvailable)
                .findFirst();
        if (optionalItem.isPresent()) {
            DefaultMenuItem menuItem = new DefaultMenuItem(menuItemLabel);
            menuItem.setId("createMacOs" + transitionType + "Btn");
            menuItem.setAjax(true);
            menuItem.setCommand(transitionType.toString());
            menuItem.setProcess("@this");
            menuItem.setUpdate(":showTaskBundleDialogForm");
            menuItem.setOncomplete("PF('taskBundleTaskDialogWidgetVar').show()");
            menuItem.setParam("createNew", "1");
            // The label is compared with the same localized texts used in refreshTaskMenu, so both
            // sides must use the same lookup; the resulting parameters decide the device or user
            // branch in onShowTaskBundleTask.
            if (StringUtils.equals(menuItemLabel, getLocalizedMessage("taskbundles_bundles_typeDescr_macos_assignDevicePolicy"))) {
                menuItem.setParam("macOsDevicePolicy", "1");
                menuItem.setParam("macOsUserPolicy", "0");
            } else if  (StringUtils.equals(menuItemLabel, getLocalizedMessage("taskbundles_bundles_typeDescr_macos_assignUserPolicy"))) {
                menuItem.setParam("macOsDevicePolicy", "0");
                menuItem.setParam("macOsUserPolicy", "1");
            }
            createTaskMenuItems.add(menuItem);
        }
    }

    @Override
    public boolean isEnrollmentTaskInCurrentTaskBundle() {
        // True when any task in the bundle has the enroll transition type.
        return (tmpTaskBundle.getTaskBundleTasks()
                .stream().anyMatch(task -> task.getTransitionType().equals(TransitionType.enroll)));
    }

    @Override
    public boolean renderUninstallProfileAndPolicyDialogContent(OsPlatform platform) {
        return false;
    }

    public boolean isUsedAsDEPTaskBundle() {
        return usedAsDEPTaskBundle;
    }

    @Override
    protected boolean checkAssignmentUniquenessOfContainerPolicies(TaskBundleTask task) {
        return false;
    }

    @Override
    protected void initializeTaskTableVariable() {
        // Looks up the dialog's data table by client id for the policy and app tables; other
        // transition types leave dialogTable as it was.
        switch (selectedTransitionType) {
            case install_profile:
                dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:assignMacOsPoliciesTable");
                break;
            case install_app:
                dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:installListMacOsAppsTable");
                break;
            default:
        }
    }

    @Override
    public boolean isTaskInconsistent(TaskBundleTask task) {
        // Reruns the bundle check and flags a task when the first inconsistent position is
        // positive and not after it, e.g. a result of 3 flags the tasks at positions 3 and 4 but
        // not 2; a result of 0 flags none.
        int inconsistentTaskPosition = TaskBundleUtils.checkTaskBundleConsistency(
                tmpTaskBundle, (value) -> MacOsTaskBundleTaskType.valueOf(value), (type) -> MacOsTaskBundleTaskTools.TASKS_TYPE_RULES.get(type));
        int currentTaskPosition = task.getPosition();
        return inconsistentTaskPosition > 0 && inconsistentTaskPosition <= currentTaskPosition;
    }

    @Override
    protected boolean isPolicyTaskInCurrentTaskBundle() {
        return false;
    }

    /**
     * Checks whether the task bundle is referenced by an SSP configuration.
     */
    @Override
    public void checkTaskBundleReferences() {
        // The note flag simply mirrors whether an SSP configuration references the bundle.
        showSspReferenceNote = false;
        if (this.isUsedAsSspReference()) {
            showSspReferenceNote = true;
        }
    }

    /**
     * Single lookup used for all menu labels, which lets createTaskMenuItem compare labels against
     * the same texts.
     */
    protected String getLocalizedMessage(String message) {
        return Utilities.getLocalizedMessage(message);
    }

    public List<MacOsPolicy> getMacOsPoliciesToAssign() {
        return macOsPoliciesToAssign;
    }

    public void setMacOsPoliciesToAssign(List<MacOsPolicy> macOsPoliciesToAssign) {
        this.macOsPoliciesToAssign = macOsPoliciesToAssign;
    }

    public MacOsPolicy getSelectedMacOsPolicyToAssign() {
        return selectedMacOsPolicyToAssign;
    }

    public void setSelectedMacOsPolicyToAssign(MacOsPolicy selectedMacOsPolicyToAssign) {
        this.selectedMacOsPolicyToAssign = selectedMacOsPolicyToAssign;
    }

    public boolean isDevicePolicySet() {
        return isDevicePolicySet;
    }

    public void setDevicePolicySet(boolean isDevicePolicySet) {
        this.isDevicePolicySet = isDevicePolicySet;
    }

    public boolean isUserPolicySet() {
        return isUserPolicySet;
    }

    public void setUserPolicySet(boolean isUserPolicySet) {
        this.isUserPolicySet = isUserPolicySet;
    }

    public String getTmpWipePin() {
        return tmpWipePin;
    }

    public void setTmpWipePin(String tmpWipePin) {
        this.tmpWipePin = tmpWipePin;
    }

    public App getSelectedMacOsAppToInstall() {
        return selectedMacOsAppToInstall;
    }

    public void setSelectedMacOsAppToInstall(App selectedMacOsAppToInstall) {
        this.selectedMacOsAppToInstall = selectedMacOsAppToInstall;
    }

    public App getSelectedMacOsVppAppToUnassign() {
        return selectedMacOsVppAppToUnassign;
    }

    public void setSelectedMacOsVppAppToUnassign(App selectedMacOsVppAppToUnassign) {
        this.selectedMacOsVppAppToUnassign = selectedMacOsVppAppToUnassign;
    }

    @Override
    public OsPlatform getPlatform() {
        // Always macos, which the app listing in onShowTaskBundleTaskInstallApp and the check in
        // init rely on.
        return OsPlatform.macos;
    }

    public boolean isTaskBundleConsistent() {
        return isTaskBundleConsistent;
    }

    public void setTaskBundleConsistent(boolean isTaskBundleConsistent) {
        this.isTaskBundleConsistent = isTaskBundleConsistent;
    }

    public List<MacOsTaskBundleTaskTypeItem> getAvailableTaskTypeItems() {
        return availableTaskTypeItems;
    }

    public void setAvailableTaskTypeItems(List<MacOsTaskBundleTaskTypeItem> availableTaskTypeItems) {
        this.availableTaskTypeItems = availableTaskTypeItems;
    }

}
