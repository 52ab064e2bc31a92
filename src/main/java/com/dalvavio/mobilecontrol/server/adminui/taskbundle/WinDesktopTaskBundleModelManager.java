/*
 * Backs the JSF page that edits a Windows desktop task bundle: on construction it migrates the
 * bundle's stored tasks, loads the task types the current customer may use, checks consistency and
 * builds the "create task" menu. A menu item calls onShowTaskBundleTask, which loads option lists
 * for the chosen transition type, prepares tmpTask and preselects an entry; onConfirmDialog then
 * validates that selection, writes it onto tmpTask, appends new tasks to tmpTaskBundleTasks and
 * rebuilds the menu. The selection fields are shared by the show and confirm steps, so a dialog
 * must be shown before it is confirmed for the same transition type. Saving first goes through
 * isTaskBundleSaveableDueToSspReference and clears the working list once the superclass returns a
 * redirect.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskbundle;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppContainer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.TaskBundleUtils;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.windesktop.WinDesktopTaskBundleTaskMigrator;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.windesktop.WinDesktopTaskBundleTaskTools;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.windesktop.WinDesktopTaskBundleTaskType;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.windesktop.WinDesktopTaskBundleTaskTypeItem;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.windesktopprofile.WindowsDesktopProfileService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.menu.DefaultMenuItem;

/**
 * View scope keeps this bean alive across postbacks of one view, which is what lets the selection
 * fields set while showing a dialog still be there when it is confirmed.
 */
@Named("winDesktopTaskBundleModelManager")
@ViewScoped
public class WinDesktopTaskBundleModelManager extends AbstractTaskBundleModelManager {
  // Logging output.
  private static final long serialVersionUID = 7380804042807991244L;
  /**
   * Logger bound to this class; it traces dialog, selection and save actions at debug and info
   * level.
   */
  private static final Logger LOGGER_SUB  = Logger.getLogger(WinDesktopTaskBundleModelManager.class);


  // Injections
  @Inject
  protected WindowsDesktopProfileService windowsDesktopProfileService;

  /**
   * Used once in init to convert the bundle's task list, before anything reads the task type
   * property of those tasks.
   */
  @Inject
  protected WinDesktopTaskBundleTaskMigrator taskBundleTaskMigrator;

  // Merging variables
  List<WinDesktopTaskBundleTaskTypeItem> availableTaskTypeItems;

  /**
   * Rebuilt on every menu refresh; it stays an empty list unless the enrollment entry is offered,
   * and then holds every available item of any type.
   */
  protected List<WinDesktopTaskBundleTaskTypeItem> enrollmentTaskTypeItems;

  /**
   * Loaded fresh from the profile service each time the install_profile dialog opens; an existing
   * task's profile is looked up in it by managed object id.
   */
  protected List<WindowsDesktopProfile> winDesktopPoliciesToAssign;
  /**
   * Bound to the policy dialog; new tasks start with null, so validateSelectionAssignPolicy forces
   * an explicit pick, and it is cleared after each confirm.
   */
  protected WindowsDesktopProfile selectedWinDesktopPolicyToAssign;
  /**
   * Preselected with the first installable app for new tasks; reset to null after each confirm.
   */
  protected App selectedWinDesktopAppToInstall;
  /**
   * Raw value of the request parameter smc_param_objectId, kept as a string and not parsed in this
   * class.
   */
  protected String index;
  /**
   * Set when a profile task is confirmed as new or shown through checkTaskShow; cleared by
   * onDeleteTask when tmpTask is a profile task.
   */
  protected boolean isPolicySet ;
  /**
   * Chosen entry of appsToRemove for the uninstall dialog; onConfirmDialogUninstallApp reads its
   * identifier and app type, then clears it.
   */
  protected AppContainer selectedWinDesktopAppToRemove;
  /**
   * Starts true and is overwritten by every call to checkTaskBundleConsistency.
   */
  protected boolean isTaskBundleConsistent = true;

  // MM initialization methods
  @PostConstruct
  public void init(){
    // Called once after injection; the order below matters because the menu and the consistency
    // check both depend on migrated tasks and on availableTaskTypeItems.
    LOGGER_SUB.debug("init()");
    // Call superclass method to initialize the existing task bundles to use as templates.
    initializeExistingTaskBundles();

    // Use the tasks of the embedded task structure as the modifiable task list.
    if (CollectionUtils.isNotEmpty(tmpTaskBundle.getTaskBundleTasks())) {
      tmpTaskBundleTasks = tmpTaskBundle.getTaskBundleTasks();
    }

    // Runs before checkTaskBundleConsistency and refreshTaskMenu, both of which turn each task's
    // taskBundleTaskType property into an enum through valueOf, which throws on a missing or
    // unknown name.
    taskBundleTaskMigrator.migrateToEnum(tmpTaskBundle.takeTaskBundleTasksList(), sessionInformation.getLoggedInUserName());

    // Must be set before refreshTaskMenu, because both menu builders stream over this list.
    availableTaskTypeItems = WinDesktopTaskBundleTaskTools.getAvailableTaskTypeItemsForCustomer(customerProvider.get());

    // initialize tasks.
    if (CollectionUtils.isNotEmpty(tmpTaskBundle.getTaskBundleTasks())) {
      tmpTaskBundleTasks = tmpTaskBundle.getTaskBundleTasks();
    }

    // check, if bundle is referenced by some SSP configurations.
    checkTaskBundleReferences();
    // The result is also kept in isTaskBundleConsistent for the view.
    checkTaskBundleConsistency();
    // Built last so the menu reflects the migrated task list.
    refreshTaskMenu();
  }


  /**
   * taskType must name a TransitionType constant, or valueOf throws IllegalArgumentException; the
   * menu items built here send their transition type as the command. Each case loads what its
   * dialog needs, prepares tmpTask and picks a dialog CSS class before the superclass call.
   */
  @Override
  public String onShowTaskBundleTask(final String taskType) {
    LOGGER_SUB.debug("onShowTaskBundleTask(" + taskType + ")");

    // Determine currently selected transitionType (for actions via an 'already compiled' command)
    this.selectedTransitionType = TransitionType.valueOf(taskType);

    final Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
    // Menu items built in this class always send createNew with the value 1; editing an existing
    // task arrives without it.
    isNewTask = BooleanParser.isValueTrue(paramMap.get("createNew"));
    index = paramMap.get("smc_param_objectId");

    // create the new tmp task bundle task
    switch (selectedTransitionType) {

      // New enroll tasks get a localized name directly, while existing ones go through
      // createOrLoadTaskBundleTask, which receives the message key.
      case enroll: {
        if (isNewTask) {
          prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"), selectedTransitionType);
        } else {
          createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_enroll", selectedTransitionType);
        }
        dialogStyleClass = "dialogResponsive dialogResponsive-confirm withInputs";
        break;
      }
      case install_app: {
        showTaskBundleTaskInstallApp();
        dialogStyleClass = "dialogResponsive dialogResponsive-confirm highContent";
        break;
      }
      case install_profile: {
        // Loaded before the task is prepared so that showTaskBundleTaskAssignPolicy can find the
        // task's profile in this list.
        winDesktopPoliciesToAssign = windowsDesktopProfileService.list();
        if (isNewTask) {
          prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"), selectedTransitionType);
        } else {
          showTaskBundleTaskAssignPolicy();
        }
        dialogStyleClass = "dialogResponsive dialogResponsive-confirm wideContent";
        break;
      }
      // Decommission and wipe take the same path whether the task is new or existing.
      case decommission: {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_decommission", selectedTransitionType);
        dialogStyleClass = "dialogResponsive dialogResponsive-confirm lowHeight";
        break;
      }
      case wipe: {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_wipe", selectedTransitionType);
        dialogStyleClass = "dialogResponsive dialogResponsive-confirm lowHeight";
        break;
      }
      case uninstall_app: {
        // appsToRemove is filled from apps installed on Windows desktop devices, passed through
        // appService.getListOfAllUniqueApps, before showTaskBundleTaskUninstallApp picks a default
        // or the task's current app from it.
        List<InstalledApp> installedApps = deviceService.listInstalledAppsByPlatform(getPlatform());
        appsToRemove =  appService.getListOfAllUniqueApps(getPlatform(), installedApps);
        showTaskBundleTaskUninstallApp();
        dialogStyleClass = "dialogResponsive dialogResponsive-confirm highContent";
        break;
      }
      // Other transition types only reach the superclass call.
      default: {}
    }
    return super.onShowTaskBundleTask(taskType);
  }

  /**
   * Builds a fresh task carrying the header, name, transition type and the logged-in user; its
   * position is set again at confirm time, when the list may have changed.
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
   * Returns an empty string for tasks without a managed object, such as enroll, wipe or uninstall
   * tasks.
   */
  public String getTaskVersionOfTask(final TaskBundleTask task) {
    final ManagedObject mo = task.getManagedObject();
    String version = "";

    if (mo != null) {
      version =  mo.getVersion();
    }

    return version;
  }

  /**
   * Uses the managed object's name when there is one; otherwise only uninstall_app tasks get a
   * name, found by matching their appIdentifier property in appsToRemove, and every other case
   * yields an empty string.
   */
  public String getTaskNameOfTask(final TaskBundleTask task) {
    final ManagedObject mo = task.getManagedObject();
    String name = "";

    if (mo == null) {
      if(task.getTransitionType() == TransitionType.uninstall_app){
        AppContainer ac = findAppContainerToRemoveByIdentifier(task.getPropertyValue("appIdentifier"));
        if(ac != null){
          name = ac.getName();
        }
      }
    } else {
      name = mo.getName();
    }

    return name;
  }

  /**
   * Empty string when there is no managed object; otherwise whatever the object holds as
   * description.
   */
  public String getTaskDescriptionOfTask(final TaskBundleTask task) {
    final ManagedObject mo = task.getManagedObject();
    String description = "";

    if (mo == null) {
      return description;
    }

    return mo.getDescription();
  }

  /**
   * Returns the first container whose identifier equals the given one, or null instead of an empty
   * Optional when none matches.
   */
  protected AppContainer findAppContainerToRemoveByIdentifier(String identifier) {
    Optional<AppContainer> ac = appsToRemove.stream().filter(x -> x.getIdentifier().equals(identifier)).findFirst();
    if(ac.isPresent()) {
      return ac.get();
    }
    return null;
  }


  /**
   * TaskBundleUtils parses each task's type string into WinDesktopTaskBundleTaskType and checks it
   * against TASKS_TYPE_RULES; a result of 0 means consistent and any other value marks the bundle
   * inconsistent.
   */
  @Override
  public boolean checkTaskBundleConsistency() {
    final int taskIndex = TaskBundleUtils.checkTaskBundleConsistency(tmpTaskBundle,
            value -> WinDesktopTaskBundleTaskType.valueOf(value),
            type -> WinDesktopTaskBundleTaskTools.TASKS_TYPE_RULES.get(type));
    if (taskIndex != 0) {
      isTaskBundleConsistent = false;
    } else {
      isTaskBundleConsistent = true;
    }
    return isTaskBundleConsistent;
  }

  /**
   * The container policy hooks of the superclass get fixed answers here: no container policy
   * assignment exists for this platform.
   */
  @Override
  public boolean isDalvavioContainerPolicyAssignmentExisting() {
    return false;
  }

  @Override
  protected boolean isTaskInvalidForDalvavioContainerEnrollment(TaskBundleTask task) {
    return false;
  }

  /**
   * Only uninstall_app tasks are resolved to an app name; for any other type the identifier is
   * returned unchanged.
   */
  @Override
  public String getNameByIdentifier(String type, String identifier) {
    if(TransitionType.uninstall_app.toString().equals(type)) {
      return getAppNameByIdentifier(identifier);
    } else {
      return identifier;
    }
  }

  // Dialog action listener methods
  @Override
  public void onConfirmDialog() {
    // On failed validation an error message is already queued; nothing is written, the menu is not
    // refreshed and the superclass is not called, so the dialog stays open.
    if(!validateSelection()) {
      return;
    }

    // Do transition type dependent tasks
    switch(selectedTransitionType) {
      case enroll:
        onConfirmDialogEnroll();
        break;
      case install_app:
        onConfirmDialogInstallApp();
        break;
      case install_profile:
        onConfirmDialogAssignPolicy();
        break;
      case decommission:
        onConfirmDialogDecommission();
        break;
      case wipe:
        onConfirmDialogWipe();
        break;
      case uninstall_app:
        onConfirmDialogUninstallApp();
        break;
      default:
    }
    // Changes live only in memory until onSaveTaskbundle runs, hence the info message asking the
    // user to save.
    updateCurrentTaskBundle();
    Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);

    // Refreshed so a task type just added stops being offered when the rules make it unavailable.
    refreshTaskMenu();
    super.onConfirmDialog();
  }


  /**
   * The enroll task cannot be deleted while the bundle is used as an SSP enrollment package; every
   * other task stays deletable.
   */
  public boolean isTaskDeleteDisabled(final TaskBundleTask task) {
    if (TransitionType.enroll.equals(task.getTransitionType())
            && usedAsSspEnrollmentPackage) {
      return true;
    }
    return false;
  }


  /**
   * Existing tasks preselect their profile by managed object id; new ones start with no selection.
   */
  protected void showTaskBundleTaskAssignPolicy() {
    createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_policyAssign", selectedTransitionType);

    if (!isNewTask) {
      setSelectedWinDesktopPolicyFromTask();
    } else {
      selectedWinDesktopPolicyToAssign = null;
    }
  }

  /**
   * Both conditions require install_profile, so a bundle keeps at most one profile task: the first
   * one found is removed and its position is handed to tmpTask. Example: a profile task at
   * position 3 is removed and setPositionFromReplacedTask gets 3 and tmpTask before the new task
   * is appended.
   */
  protected void replaceExistingProfileTaskWithNewOne() {
    final Optional<TaskBundleTask> result = tmpTaskBundleTasks.stream()
            .filter(prof -> prof.getTransitionType().equals(TransitionType.install_profile) && tmpTask.getTransitionType().equals(prof.getTransitionType())).findAny();
    if (result.isPresent()) {
      final TaskBundleTask oldProfile = result.get();
      tmpTaskBundleTasks.remove(oldProfile);
      setPositionFromReplacedTask(oldProfile.getPosition(), tmpTask);
    }
  }

  /**
   * The install list is loaded for the Windows desktop platform first; new tasks preselect its
   * first app, or null when it is empty, which validateSelectionInstallApp then rejects.
   */
  protected void showTaskBundleTaskInstallApp() {
    appsToInstall = appService.listByPlatform(getPlatform());
    createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appInstall", selectedTransitionType);

    if (!isNewTask) {
      setSelectedWinDesktopAppFromTask();
    } else {
      selectedWinDesktopAppToInstall = CollectionUtils.isEmpty(appsToInstall) ? null : appsToInstall.get(0);
    }
  }

  /**
   * Both the managed object id and the appIdentifier property are read, but only the one matching
   * the transition type is used; a task without a managed object yields a null id.
   */
  protected void setSelectedWinDesktopAppFromTask() {
    LOGGER_SUB.info("setSelectedWinDesktopAppFromTask()");

    Long managedObjectId = null;
    String identifier = tmpTask.getPropertyValue("appIdentifier");

    if(tmpTask.getManagedObject() != null) {
      managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
    }

    switch (selectedTransitionType) {
      case install_app:{
        selectedWinDesktopAppFromTaskInstallApp(managedObjectId);
        break;
      }
      case uninstall_app: {
        selectedWinDesktopAppFromTaskUninstallApp(identifier);
        break;
      }
      default: break;
    }


  }

  /**
   * Long.equals(null) is false, so a null id matches no app; when nothing matches, the previous
   * selection is left in place.
   */
  protected void selectedWinDesktopAppFromTaskInstallApp(Long managedObjectId) {
    Optional<App> result;
    result  = appsToInstall.stream()
            .filter(app -> (
                    app.getManagedObjectId().equals(managedObjectId)
            )).findFirst();

    if(result.isPresent()) {
      selectedWinDesktopAppToInstall = result.get();
    }
  }

  /**
   * Same lookup as for installs, but by identifier in appsToRemove; no match leaves the previous
   * selection unchanged.
   */
  protected void selectedWinDesktopAppFromTaskUninstallApp(String identifier) {
    Optional<AppContainer> result;
    result  = appsToRemove.stream()
            .filter(app -> (
                    app.getIdentifier().equals(identifier)
            )).findFirst();

    if(result.isPresent()) {
      selectedWinDesktopAppToRemove = result.get();
    }
  }


  /**
   * Only install_profile tasks carry a policy; other transition types leave the selection
   * untouched.
   */
  protected void setSelectedWinDesktopPolicyFromTask() {
    LOGGER_SUB.info("setSelectedWinDesktopPolicyFromTask()");

    Long managedObjectId = null;
    if(tmpTask.getManagedObject() != null) {
      managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
    }

    switch (selectedTransitionType) {
      case install_profile:
        selectedWinDesktopPolicyFromTaskAssignPolicy(managedObjectId);
        break;
      default:
    }
  }

  // helper method of setSelectedWinDesktopPolicyFromTask
  protected void selectedWinDesktopPolicyFromTaskAssignPolicy(Long managedObjectId) {
    // Searches the list loaded by onShowTaskBundleTask; a null id or no match leaves the earlier
    // selection as it was.
    Optional<WindowsDesktopProfile> result = winDesktopPoliciesToAssign.stream()
            .filter(prof -> prof.getManagedObjectId().equals(managedObjectId))
            .findFirst();

    if(result.isPresent()) {
      selectedWinDesktopPolicyToAssign = result.get();
    }
  }


  /**
   * Only the three transition types that need a picked object are checked; enroll, decommission
   * and wipe always pass.
   */
  protected boolean validateSelection() {
    switch(selectedTransitionType) {
      case install_app:
        return validateSelectionInstallApp();
      case install_profile:
        return validateSelectionAssignPolicy();
      case uninstall_app:{return validateSelectionUninstallApp();}
      default: {return true;}
    }
  }

  /**
   * Both app checks share the message key app_not_given.
   */
  private boolean validateSelectionUninstallApp() {
      if (selectedWinDesktopAppToRemove == null) {
        Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
        return false;
      }
    return true;
  }

  private boolean validateSelectionInstallApp() {
      if (selectedWinDesktopAppToInstall == null) {
        Utilities.addGlobalMessageToContext("app_not_given", FacesMessage.SEVERITY_ERROR);
        return false;
      }
    return true;
  }

  /**
   * Only a new enroll task is added, typed as full MDM enrollment with "system" as author, and
   * isEnrollSet records it; an edited one is left as it is.
   */
  protected void onConfirmDialogEnroll() {
    if (isNewTask) {
      setPositionForNewTask(tmpTaskBundleTasks);
      tmpTask.setProperty("taskBundleTaskType", WinDesktopTaskBundleTaskType.ENROLL_FULL_MDM.toString(), "system");
      tmpTaskBundleTasks.add(tmpTask);
      isEnrollSet = true;
    }
  }


  /**
   * The profile is written even for edits; a new task is typed, replaces any existing profile task
   * and is appended. The selection is cleared so the next dialog starts empty.
   */
  protected void onConfirmDialogAssignPolicy() {
    tmpTask.setManagedObject(selectedWinDesktopPolicyToAssign);

    if (isNewTask) {
      setPositionForNewTask(tmpTaskBundleTasks);
      tmpTask.setProperty("taskBundleTaskType", WinDesktopTaskBundleTaskType.INSTALL_PROFILE.toString(), "system");
      replaceExistingProfileTaskWithNewOne();
      tmpTaskBundleTasks.add(tmpTask);
      isPolicySet = true;
    }

    selectedWinDesktopPolicyToAssign = null;
  }

  /**
   * Decommission is stored with the UNENROLL task type; as with enroll, only new tasks are
   * appended.
   */
  protected void onConfirmDialogDecommission() {
    if (isNewTask) {
      setPositionForNewTask(tmpTaskBundleTasks);
      tmpTask.setProperty("taskBundleTaskType", WinDesktopTaskBundleTaskType.UNENROLL.toString(), "system");
      tmpTaskBundleTasks.add(tmpTask);
      isDecommissionSet = true;
    }
  }

  protected void onConfirmDialogWipe() {
    if (isNewTask) {
      setPositionForNewTask(tmpTaskBundleTasks);
      tmpTask.setProperty("taskBundleTaskType", WinDesktopTaskBundleTaskType.WIPE.toString(), "system");
      tmpTaskBundleTasks.add(tmpTask);
      isWipeSet = true;
    }
  }

  /**
   * The app is written for edits too; unlike the profile and enroll paths, no flag records an
   * install task.
   */
  protected void onConfirmDialogInstallApp() {
    tmpTask.setManagedObject(selectedWinDesktopAppToInstall);

    if (isNewTask) {
      setPositionForNewTask(tmpTaskBundleTasks);
      tmpTask.setProperty("taskBundleTaskType", WinDesktopTaskBundleTaskType.INSTALL_APP.toString(), "system");
      tmpTaskBundleTasks.add(tmpTask);
    }

    selectedWinDesktopAppToInstall = null;
  }


  protected boolean validateSelectionAssignPolicy() {
    if (selectedWinDesktopPolicyToAssign == null) {
      Utilities.addGlobalMessageToContext("policy_not_given", FacesMessage.SEVERITY_ERROR);
      return false;
    }
    return true;
  }

  // Set special properties to register the usage of a task type
  @Override
  protected void checkTaskShow(final TaskBundleTask task) {
    super.checkTaskShow(task);
    switch (task.getTransitionType()) {
      case install_profile:
        isPolicySet = true;
        break;
      default:
    }
  }

  // Call default method and reset special properties
  @Override
  public String onDeleteTask(final Integer index) {
    super.onDeleteTask(index);
    if (TransitionType.install_profile.equals(tmpTask.getTransitionType())) {
      isPolicySet = false;
    }
    return "";
  }

  @Override
  protected boolean checkAssignmentUniquenessOfContainerPolicies(final TaskBundleTask task) {
    return false;
  }


  // Method is needed in superclass
  @Override
  protected void initializeTaskTableVariable() {
    switch (selectedTransitionType) {
      case enroll:
      case decommission:
      case wipe:
      case uninstall_app:
        dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:removeListWinDesktopAppsTable");
        break;
      case install_app:
        dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:installListWinDesktopAppsTable");
        break;
      case install_profile:
        dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("showTaskBundleDialogForm:assignWinDesktopPolicyTable");
        break;
      default: break;
    }
  }

  /**
   * Unlike the other types, the uninstall task type is stamped when the dialog opens; new tasks
   * preselect the first entry of appsToRemove, or null when it is empty.
   */
  protected void showTaskBundleTaskUninstallApp() {
    createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_appRemove", selectedTransitionType);
    tmpTask.setProperty("taskBundleTaskType", WinDesktopTaskBundleTaskType.UNINSTALL_APP.toString(), "system");

    if (!isNewTask) {
      setSelectedWinDesktopAppFromTask();
    } else {
      selectedWinDesktopAppToRemove = CollectionUtils.isEmpty(appsToRemove) ? null : appsToRemove.get(0);
    }
  }

  /**
   * Relies on validateSelection having rejected a null selection; identifier and app type are
   * stored as properties with the logged-in user as author, because the task holds no managed
   * object.
   */
  protected void onConfirmDialogUninstallApp() {
    tmpTask.setProperty("appIdentifier", selectedWinDesktopAppToRemove.getIdentifier(), sessionInformation.getLoggedInUserName());
    tmpTask.setProperty("appType", selectedWinDesktopAppToRemove.getAppType(), sessionInformation.getLoggedInUserName());

    if (isNewTask) {
      setPositionForNewTask(tmpTaskBundleTasks);
      tmpTaskBundleTasks.add(tmpTask);
    }

    selectedWinDesktopAppToRemove = null;
  }


  @Override
  public String onSaveTaskbundle() {
    LOGGER_SUB.debug("onSaveTaskbundle()");

    // Lock save, if bundle is in edit mode and used as SSP reference
    if (!isTaskBundleSaveableDueToSspReference()) {
      Utilities.addGlobalMessageToContext("general_confirm_updateExistingTaskBundle_referencedInSspConfig", FacesMessage.SEVERITY_ERROR);
      return "";
    }

    final String redirect = super.onSaveTaskbundle();
    if (StringUtils.isNotBlank(redirect)) {
      tmpTaskBundleTasks.clear();
    }
    return redirect;
  }

  @Override
  public boolean hasTaskProperName(TaskBundleTask task) {
    if(TransitionType.uninstall_app.toString().equals(task.getTransitionType().toString())) {
      String currentIdentifier = task.getPropertyValue("appIdentifier");
      String appName = getAppNameByIdentifier(currentIdentifier);
      if(currentIdentifier.equals(appName)) {
        return false;
      } else if(StringUtils.isNotBlank(appName)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public OsPlatform getPlatform() {
    return OsPlatform.windowsdesktop;
  }

  /**
   * Rebuilds the menu from scratch: it collects the task types present, passes them with the items
   * to determineAvailableTaskTypes, then adds entries in a fixed order: enroll, profile, app
   * install, app removal, unenroll, wipe.
   */
  @Override
  public void refreshTaskMenu() {

    createTaskMenuItems = new ArrayList<>();

    // The EnumSet collapses repeated types; Enum.valueOf throws when a task's type property is
    // missing or not a constant name.
    final Set<WinDesktopTaskBundleTaskType> existingTaskType = EnumSet.noneOf(WinDesktopTaskBundleTaskType.class);
    for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList()) {
      existingTaskType.add(Enum.valueOf(WinDesktopTaskBundleTaskType.class, task.getPropertyValue("taskBundleTaskType")));
    }

    // Remove already existing Task from possible taskType to be added.
    WinDesktopTaskBundleTaskTools.determineAvailableTaskTypes(existingTaskType, this.availableTaskTypeItems);
    addEnrollmentEntryToCreateTaskMenuModel();

    createTaskMenuItem(WinDesktopTaskBundleTaskType.INSTALL_PROFILE, getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"), TransitionType.install_profile);
    createTaskMenuItem(WinDesktopTaskBundleTaskType.INSTALL_APP, getLocalizedMessage("taskbundles_bundles_typeDescr_appInstall"), TransitionType.install_app);
    createTaskMenuItem(WinDesktopTaskBundleTaskType.UNINSTALL_APP, getLocalizedMessage("taskbundles_bundles_typeDescr_appRemove"), TransitionType.uninstall_app);
    createTaskMenuItem(WinDesktopTaskBundleTaskType.UNENROLL, getLocalizedMessage("taskbundles_bundles_typeDescr_decommission"), TransitionType.decommission);
    createTaskMenuItem(WinDesktopTaskBundleTaskType.WIPE, getLocalizedMessage("taskbundles_bundles_typeDescr_wipe"), TransitionType.wipe);
  }

  /**
   * The enrollment entry appears only when the bundle is not usable as a compliance action, has no
   * enroll task and at least one item of any type is available; setDisabled repeats the outer
   * condition, so inside this branch it is always false.
   */
  protected void addEnrollmentEntryToCreateTaskMenuModel() {
    enrollmentTaskTypeItems = new ArrayList<>();
    if (!tmpTaskBundle.getUsableAsComplianceAction() && !isEnrollmentTaskInCurrentTaskBundle() ) {
      this.enrollmentTaskTypeItems = availableTaskTypeItems.stream().filter(WinDesktopTaskBundleTaskTypeItem::isAvailable).collect(Collectors.toList());
      if (CollectionUtils.isNotEmpty(enrollmentTaskTypeItems)) {
        final DefaultMenuItem enrollItem = new DefaultMenuItem(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"));
        enrollItem.setId("createWinDesktopEnrollmentTaskBtn");
        enrollItem.setDisabled(tmpTaskBundle.getUsableAsComplianceAction() || isEnrollmentTaskInCurrentTaskBundle());
        enrollItem.setAjax(true);
        enrollItem.setCommand(TransitionType.enroll.toString());
        enrollItem.setProcess("@this");
        enrollItem.setUpdate(":showTaskBundleDialogForm");
        enrollItem.setOncomplete("PF('taskBundleTaskDialogWidgetVar').show()");
        enrollItem.setParam("createNew", "1");
        createTaskMenuItems.add(enrollItem);
      }
    }
  }

  /**
   * A type gets an entry only when its first matching item is marked available; the id and the
   * command use the transition type's string form, which onShowTaskBundleTask parses back.
   */
  protected void createTaskMenuItem(WinDesktopTaskBundleTaskType type, String menuItemLabel, TransitionType transitionType) {

    // only task types that are still available get a menu item
    Optional<WinDesktopTaskBundleTaskTypeItem> ti = availableTaskTypeItems.stream().filter(item -> type.equals(item.getTaskBundleTaskType())).filter(WinDesktopTaskBundleTaskTypeItem::isAvailable).findFirst();
    if (ti.isPresent()) {
      final DefaultMenuItem menuItem = new DefaultMenuItem(menuItemLabel);
      menuItem.setId("createWinDesktop" + transitionType + "Btn");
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
   * Thin wrapper over Utilities for the message lookups in this class.
   */
  protected String getLocalizedMessage(String message){
    return Utilities.getLocalizedMessage(message);
  }

  @Override
  public boolean isEnrollmentTaskInCurrentTaskBundle() {
    return tmpTaskBundle.getTaskBundleTasks().stream()
            .anyMatch(task -> task.getTransitionType().equals(TransitionType.enroll));
  }

  @Override
  public boolean isTaskInconsistent(TaskBundleTask task) {
    int inconsistentTaskPosition = TaskBundleUtils.checkTaskBundleConsistency(tmpTaskBundle,
            value -> WinDesktopTaskBundleTaskType.valueOf(value),
            type -> WinDesktopTaskBundleTaskTools.TASKS_TYPE_RULES.get(type));
    int currentTaskPosition = task.getPosition();

    // the inconsistent task and all tasks after it are marked as inconsistent
    return inconsistentTaskPosition > 0 && inconsistentTaskPosition <= currentTaskPosition;
  }

  @Override
  protected boolean isPolicyTaskInCurrentTaskBundle() {
    return false;
  }


  /**
   * The flag is reset first so it never stays true once the bundle stops being referenced.
   */
  @Override
  public void checkTaskBundleReferences() {
    showSspReferenceNote = false;
    if (isUsedAsSspReference()) {
      showSspReferenceNote = true;
    }
  }

  @Override
  public boolean renderUninstallProfileAndPolicyDialogContent(OsPlatform platform) {
    return false;
  }

  public List<WindowsDesktopProfile> getWinDesktopPoliciesToAssign() {
    return winDesktopPoliciesToAssign;
  }

  public void setWinDesktopPoliciesToAssign(final List<WindowsDesktopProfile> winDesktopPoliciesToAssign) {
    this.winDesktopPoliciesToAssign = winDesktopPoliciesToAssign;
  }

  public WindowsDesktopProfile getSelectedWinDesktopPolicyToAssign() {
    return selectedWinDesktopPolicyToAssign;
  }

  public void setSelectedWinDesktopPolicyToAssign(final WindowsDesktopProfile selectedWinDesktopPolicyToAssign) {
    this.selectedWinDesktopPolicyToAssign = selectedWinDesktopPolicyToAssign;
  }

  /**
   * Read by the view and written by the profile confirm, show and delete paths.
   */
  public boolean isPolicySet() {
    return isPolicySet;
  }

  public void setPolicySet(boolean isPolicySet) {
    this.isPolicySet = isPolicySet;
  }

  public App getSelectedWinDesktopAppToInstall() {
    return selectedWinDesktopAppToInstall;
  }

  public void setSelectedWinDesktopAppToInstall(App selectedWinDesktopAppToInstall) {
    this.selectedWinDesktopAppToInstall = selectedWinDesktopAppToInstall;
  }

  public AppContainer getSelectedWinDesktopAppToRemove() {
    return selectedWinDesktopAppToRemove;
  }

  public void setSelectedWinDesktopAppToRemove(AppContainer selectedWinDesktopAppToRemove) {
    this.selectedWinDesktopAppToRemove = selectedWinDesktopAppToRemove;
  }

  /**
   * Holds the result of the last checkTaskBundleConsistency call.
   */
  public boolean isTaskBundleConsistent() {
    return isTaskBundleConsistent;
  }

  public void setTaskBundleConsistent(boolean taskBundleConsistent) {
    isTaskBundleConsistent = taskBundleConsistent;
  }

  public List<WinDesktopTaskBundleTaskTypeItem> getAvailableTaskTypeItems() {
    return availableTaskTypeItems;
  }

  public void setAvailableTaskTypeItems(List<WinDesktopTaskBundleTaskTypeItem> availableTaskTypeItems) {
    this.availableTaskTypeItems = availableTaskTypeItems;
  }
}
