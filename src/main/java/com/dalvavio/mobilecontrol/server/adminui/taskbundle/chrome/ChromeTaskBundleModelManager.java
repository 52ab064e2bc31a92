package com.dalvavio.mobilecontrol.server.adminui.taskbundle.chrome;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.taskbundle.AbstractTaskBundleModelManager;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.TaskBundleUtils;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome.ChromeTaskBundleTaskTools;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome.ChromeTaskBundleTaskType;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome.ChromeTaskBundleTaskTypeItem;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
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

@ViewScoped
@Named("chromeTaskBundleModelManager")
public class ChromeTaskBundleModelManager extends AbstractTaskBundleModelManager
{

  private static final long            serialVersionUID             = 8068046886725761636L;
  private static final Logger          LOGGER_SUB                   = Logger.getLogger(ChromeTaskBundleModelManager.class);

  /**
   * All task of ChromeTaskBundle task types which are related to a given
   * Chrome enrollment.
   */
  public static final Set<ChromeTaskBundleTaskType> ENROLLMENT_TASK_TYPES = Collections
                                                                               .unmodifiableSet(EnumSet.of(ChromeTaskBundleTaskType.ENROLL_SECURITY));

  /**
   * All task of ChromeTaskBundle task types which are related to a Chrome policy
   * assignment.
   */
  public static final Set<ChromeTaskBundleTaskType> ASSIGN_POLICY_TYPES  = Collections
                                                                               .unmodifiableSet(EnumSet.of(ChromeTaskBundleTaskType.ASSIGN_SECURITY_POLICY));

  /**
   * Message key of the label for the security enrollment type.
   */
  protected static final String        ENROLL_SECURITY_LBL          = "taskbundle_enrollment_wizard_enrollment_security";

  /**
   * JSF ID of the tab within the Enrollment task wizard to select the enrollment
   * type.
   */
  protected static final String        ENROLLMENT_WIZARD_STEP_ENROLLMENT_TYPE_SELECTION = "chromeEnrollmentTypeSelectionTab";

  /**
   * JSF ID of the tab within the Enrollment task wizard to select the Chrome
   * policy to assign.
   */
  protected static final String        ENROLLMENT_WIZARD_STEP_POLICY_SELECTION = "chromePolicySelectionTab";

  @Inject
  protected ChromePolicyService        chromePolicyService;

  @Inject
  protected LocaleChanger              localeChanger;

  /**
   * Determines if the security enrollment type is available for the current
   * customer.
   */
  protected boolean                    isSmSecManagementType;

  /**
   * The currently selected enrollment type to be added as task bundle task.
   */
  protected ChromeTaskBundleTaskType   selectedEnrollmentType;

  /**
   * Holds the selectable enrollment type values used for the task bundle
   * enrollment task wizard.
   */
  protected List<SelectItem>           selectableEnrollmentTypes;

  protected List<ChromeTaskBundleTaskTypeItem> availableTaskTypeItems;
  protected List<ChromeTaskBundleTaskTypeItem> enrollmentTaskTypeItems;
  protected List<ChromeTaskBundleTaskTypeItem> assignPolicyTypeItems;
  protected List<ChromePolicy>         chromePoliciesToAssign;
  protected List<ChromePolicy>         filteredChromePolicies;
  protected ChromePolicy               selectedChromePolicyToAssign;
  protected boolean                    smSecAvailable;
  protected String                     enrollmentTaskName;
  protected boolean                    isTaskBundleConsistent       = true;
  protected boolean                    isTaskBundleWizardFinished   = false;

  @PostConstruct
  public void init()
  {
    LOGGER_SUB.debug("init()");

    // The current locale is reapplied so that the localized menu labels built below use it.
    localeChanger.changeLocale(localeChanger.getCurrentLocale());

    // Without the license, initialization stops before any bundle data or menu is loaded.
    if (!userBean.isSmSecLicenseAvailable(LOGGER_SUB, "/content/index.xhtml", "errordescr_server_missing_license_smSec"))
    {
      return;
    }

    // load existing task bundle list
    initializeExistingTaskBundles();

    Customer customer = customerProvider.get();

    // The license flag is set either when working in an MTA account or when the customer has the
    // license. Otherwise it keeps its previous value and is never reset to false.
    if (sessionInformation.isMtaWorkingInMtaAccount() || CustomerUtils.isSmSecAvailable(customer))
    {
      smSecAvailable = true;
    }

    // An empty task list from the bundle does not overwrite the working list held in
    // tmpTaskBundleTasks.
    if (CollectionUtils.isNotEmpty(tmpTaskBundle.getTaskBundleTasks()))
    {
      tmpTaskBundleTasks = tmpTaskBundle.getTaskBundleTasks();
    }

    determineManagementType();

    availableTaskTypeItems = ChromeTaskBundleTaskTools.getAvailableTaskTypeItemsForCustomer(customerProvider.get());

    // Reference and consistency checks run before the menu is built, so the flags they set are
    // current when the view first renders.
    checkTaskBundleReferences();
    checkTaskBundleConsistency();

    refreshTaskMenu();
  }

  /**
   * Add the settings (if filled out) from the dialog fields to the task and then add the task to the list of tasks of
   * the currently edited TaskBundle.
   */
  @Override
  public void onConfirmDialog()
  {
    boolean checkVal = true;
    // Validation runs before tmpTask is rebuilt, so a failed check leaves the dialog's current
    // task untouched.
    if (!validateSelection())
    {
      return;
    }

    // Except when an existing send-message task is edited, tmpTask is replaced with a fresh task
    // that keeps only its name. Values set on the previous instance are then discarded.
    if (isNewTask || !TransitionType.send_msg.equals(selectedTransitionType))
    {
      prepareTmpTask(tmpTask.getName(), selectedTransitionType);
    }

    switch (selectedTransitionType)
    {
    case install_profile:
      checkVal = onConfirmDialogInstallProfile();
      break;

    case send_msg:
      // A blank message aborts before the bundle is updated or any info message is shown.
      if (StringUtils.isBlank(tmpSendMessage))
      {
        Utilities.addGlobalMessageToContext("message_empty", FacesMessage.SEVERITY_ERROR);
        return;
      }
      onConfirmDialogSendMessage();
      break;

    case decommission:
      onConfirmDialogDecommission();
      break;

    default:
      break;
    }

    updateCurrentTaskBundle();
    Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);

    checkTaskBundleConsistency();
    refreshTaskMenu();

    // The superclass confirmation runs only when the policy assignment was accepted.
    if (checkVal)
    {
      super.onConfirmDialog();
    }
  }

  /**
   * Invokes validation logic based on current transition type.
   * 
   * @return True if all validations are passed, False otherwise.
   */
  protected boolean validateSelection()
  {
    switch (selectedTransitionType)
    {
    case install_profile:
      return validateSelectionAssignPolicy();
    default:
      return true;
    }
  }

  /**
   * Shows an error message if policy is not selected.
   * 
   * @return True if Chrome policy is selected, False otherwise.
   */
  protected boolean validateSelectionAssignPolicy()
  {
    if (selectedChromePolicyToAssign == null)
    {
      Utilities.addGlobalMessageToContext("profile_not_given", FacesMessage.SEVERITY_ERROR);
      return false;
    }
    return true;
  }

  protected void onConfirmDialogSendMessage()
  {
    setSendMsgContent();

    if (isNewTask)
    {
      setPositionForNewTask(tmpTaskBundleTasks);
      // Mark task with its Chrome task type
      tmpTask.setProperty("taskBundleTaskType", ChromeTaskBundleTaskType.SEND_MESSAGE.toString(), "system");
      tmpTaskBundleTasks.add(tmpTask);
    }

    // Prepare fields for next form
    tmpSendMessage = null;
  }

  protected void onConfirmDialogDecommission()
  {
    if (isNewTask)
    {
      setPositionForNewTask(tmpTaskBundleTasks);
      // Mark task with its Chrome task type
      tmpTask.setProperty("taskBundleTaskType", ChromeTaskBundleTaskType.UNENROLL.toString(),
                          "system");
      tmpTaskBundleTasks.add(tmpTask);
      // This flag is set only for new tasks. Editing an existing decommission task leaves it
      // unchanged.
      isDecommissionSet = true;
    }
  }

  /**
   * Determines whether the security enrollment task type is available for the
   * current customer.
   */
  protected void determineManagementType()
  {
    List<ChromeTaskBundleTaskTypeItem> taskTypeItems = ChromeTaskBundleTaskTools
        .getAvailableTaskTypeItemsForCustomer(customerProvider.get());

    isSmSecManagementType = taskTypeItems.stream().anyMatch(f -> f.getTaskBundleTaskType().equals(ChromeTaskBundleTaskType.ENROLL_SECURITY));
  }

  @Override
  public boolean checkTaskBundleConsistency()
  {
    int taskIndex = TaskBundleUtils.checkChromeTaskBundleConsistency(tmpTaskBundle);

    // Any nonzero return from the consistency check counts as inconsistent, but isTaskInconsistent
    // only highlights tasks when the value is positive.
    if (taskIndex != 0)
    {
      isTaskBundleConsistent = false;
    }
    else
    {
      isTaskBundleConsistent = true;
    }
    return isTaskBundleConsistent;
  }

  @Override
  protected void initializeTaskTableVariable()
  {
    dialogTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot()
        .findComponent("showTaskBundleDialogForm:assignChromePoliciesTable");

  }

  @Override
  public boolean isDalvavioContainerPolicyAssignmentExisting()
  {
    return false;
  }

  @Override
  protected boolean isTaskInvalidForDalvavioContainerEnrollment(TaskBundleTask task)
  {
    return true;
  }

  @Override
  public String getNameByIdentifier(String type, String identifier)
  {
    return "";
  }

  @Override
  public boolean hasTaskProperName(TaskBundleTask task)
  {
    return false;
  }

  @Override
  protected boolean checkAssignmentUniquenessOfContainerPolicies(TaskBundleTask currentTask)
  {
    ManagedObject taskObj = currentTask.getManagedObject();
    if (taskObj != null && TransitionType.install_profile.equals(currentTask.getTransitionType()))
    {
      // Policies that are not of the security type are accepted without any replacement. Every
      // branch returns true, so the error branch in onConfirmDialogInstallProfile is never reached
      // from here.
      if (ManagedObjectType.chromePolicy.equals(taskObj.getManagedObjectType())
          && !ChromePolicyType.CHROME_SECURITY.equals(((ChromePolicy) taskObj).getChromePolicyType()))
      {
        return true;
      }

      // Security policies replace an existing task of the same policy type instead of being
      // rejected as duplicates.
      replaceExistingPolicyWithSelectedPolicy();
      return true;
    }
    return true;
  }

  /**
   * Verifies if there are or not existing policy type tasks within the task bundle in order to replace the
   * corresponding task with the new selected policy type, keeping its position.
   */
  protected void replaceExistingPolicyWithSelectedPolicy()
  {
    boolean containsSamePolicyType = findTaskWithSamePolicyType();

    if (containsSamePolicyType)
    {
      // The cast assumes that every task with a managed object holds a ChromePolicy.
      Optional<TaskBundleTask> currentTaskInTaskBundleOpt = tmpTaskBundleTasks.stream()
          .filter(task -> task.getManagedObject() != null)
          .filter(task -> ((ChromePolicy) task.getManagedObject()).getChromePolicyType()
              .equals(selectedChromePolicyToAssign.getChromePolicyType()))
          .findFirst();

      if (currentTaskInTaskBundleOpt.isPresent())
      {
        // The replaced task's position is copied before that task is removed from the list.
        setPositionFromReplacedTask(currentTaskInTaskBundleOpt.get().getPosition(), tmpTask);
        tmpTaskBundleTasks.remove(currentTaskInTaskBundleOpt.get());
      }
    }
  }

  /**
   * Adds the content to the task menu (all available actions for the given TaskBundle) by adding the particular
   * setting to a given model.
   */
  @Override
  public void refreshTaskMenu()
  {
    createTaskMenuItems = new ArrayList<>();

    Set<ChromeTaskBundleTaskType> existingTaskTypes = EnumSet.noneOf(ChromeTaskBundleTaskType.class);
    for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList())
    {
      // Every task in the bundle must carry a "taskBundleTaskType" property that names a
      // ChromeTaskBundleTaskType constant. A missing or unknown value makes Enum.valueOf throw,
      // and the menu is then not built.
      existingTaskTypes.add(Enum.valueOf(ChromeTaskBundleTaskType.class, task.getPropertyValue("taskBundleTaskType")));
    }
    // The item list is recomputed from the task types already in the bundle, and the menu entries
    // below read isAvailable from it, so this call must run before any menu item is created.
    ChromeTaskBundleTaskTools.determineAvailableTaskTypes(existingTaskTypes, availableTaskTypeItems);

    // The enrollment entry is added first so that it appears at the top of the create-task menu.
    addEnrollmentEntryToCreateTaskMenuModel();

    createTaskMenuItem(ChromeTaskBundleTaskType.ASSIGN_SECURITY_POLICY,
                       getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"), TransitionType.install_profile);
    createTaskMenuItem(ChromeTaskBundleTaskType.SEND_MESSAGE,
                       getLocalizedMessage("taskbundles_bundles_typeDescr_message"), TransitionType.send_msg);
    createTaskMenuItem(ChromeTaskBundleTaskType.UNENROLL,
                       getLocalizedMessage("taskbundles_bundles_typeDescr_decommission"), TransitionType.decommission);
  }

  /**
   * Invokes logic to prepare selectable items based on privileges.
   */
  protected void prepareSelectableEnrollmentTaskItems()
  {
    selectableEnrollmentTypes = new ArrayList<>();

    for (ChromeTaskBundleTaskTypeItem item : enrollmentTaskTypeItems)
    {
      ChromeTaskBundleTaskType taskType = item.getTaskBundleTaskType();

      switch (taskType)
      {
      case ENROLL_SECURITY:
        if (isSmSecManagementType)
        {
          SelectItem selectItem = new SelectItem(taskType, getLocalizedMessage(ENROLL_SECURITY_LBL));
          selectableEnrollmentTypes.add(selectItem);
        }
        break;

      default:
        break;
      }
    }

    // Select the first enabled item
    if (CollectionUtils.isNotEmpty(selectableEnrollmentTypes))
    {
      selectedEnrollmentType = selectFirstEnabledItem(selectableEnrollmentTypes);
    }
  }

  /**
   * Returns the first enabled item from the given list. If no enabled item could be found, it return the first item
   * and thus it is the user responsibility to check if it is enabled or not.
   * 
   * @param items list with items to return the first enabled value.
   * @return the first enabled item from the given list.
   */
  protected ChromeTaskBundleTaskType selectFirstEnabledItem(List<SelectItem> items)
  {
    // This throws on an empty list. Its only caller checks for emptiness first.
    ChromeTaskBundleTaskType selectedItem = (ChromeTaskBundleTaskType) items.get(0).getValue();

    Optional<SelectItem> optionalItem = items.stream().filter(f -> !f.isDisabled()).findFirst();

    if (optionalItem.isPresent())
    {
      // If no item is enabled, the first item is returned even though it is disabled.
      selectedItem = (ChromeTaskBundleTaskType) optionalItem.get().getValue();
    }

    return selectedItem;
  }

  /**
   * Invokes logic to verify if
   * {@link ChromePolicyService#listByType(java.util.Collection)} gives empty list or not.
   * 
   * @param type which determines the list of policies
   * @return True if a list by type is empty, False otherwise.
   */
  protected boolean isPolicyListEmpty(ChromePolicyType type)
  {
    return chromePolicyService.listByType(Arrays.asList(type)).isEmpty();
  }

  /**
   * Invokes logic to retrieve the localized string for the given message key.
   * 
   * @param messageKey
   * @return the translation of the message key.
   */
  protected String getLocalizedMessage(String messageKey)
  {
    return Utilities.getLocalizedMessage(messageKey);
  }

  /**
   * Adds a "Enroll" menu item to the task menu.
   */
  protected void addEnrollmentEntryToCreateTaskMenuModel()
  {
    enrollmentTaskTypeItems = new ArrayList<>();

    // Bundles that are usable as compliance actions never offer the enrollment entry. The list is
    // still reset to empty so that the wizard has no stale items.
    if (tmpTaskBundle.getUsableAsComplianceAction())
    {
      return;
    }

    enrollmentTaskTypeItems = availableTaskTypeItems.stream()
        .filter(f -> ENROLLMENT_TASK_TYPES.contains(f.getTaskBundleTaskType()))
        .filter(ChromeTaskBundleTaskTypeItem::isAvailable)
        .collect(Collectors.toList());

    if (CollectionUtils.isNotEmpty(enrollmentTaskTypeItems))
    {
      DefaultMenuItem enrollItem = new DefaultMenuItem(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"));
      enrollItem.setId("createChromeEnrollmentTaskBtn");
      enrollItem.setAjax(true);
      enrollItem.setCommand(TransitionType.enroll.toString());
      enrollItem.setProcess("@this");
      enrollItem.setUpdate(":showTaskBundleForm:chromeEnrollmentTaskWizardDialog " +
                           ":showTaskBundleForm:chromeEnrollmentTaskWizardFocus");
      enrollItem.setOncomplete("PF('chromeEnrollmentTaskWizardDialogWidgetVar').show();");
      enrollItem.setParam("createNew", "1");
      createTaskMenuItems.add(enrollItem);
    }
  }

  /**
   * Adds the entry to the menu providing the content of the dropdown for creating Chrome tasks.
   *
   * @param type
   * @param menuItemLabel
   * @param transitionType
   */
  protected void createTaskMenuItem(ChromeTaskBundleTaskType type, String menuItemLabel,
                                    TransitionType transitionType)
  {
    Optional<ChromeTaskBundleTaskTypeItem> optionalItem = availableTaskTypeItems
        .stream()
        .filter(f -> type.equals(f.getTaskBundleTaskType()))
        .findFirst();

    // An item that is not available is never added, so the setDisabled call below always receives
    // false.
    if (optionalItem.isPresent() && optionalItem.get().isAvailable())
    {
      DefaultMenuItem menuItem = new DefaultMenuItem(menuItemLabel);
      // The menu item ID is built from the enum name. For example, SEND_MESSAGE gives
      // "createChromeSEND_MESSAGEBtn".
      menuItem.setId("createChrome" + type + "Btn");
      menuItem.setDisabled(!optionalItem.get().isAvailable());
      menuItem.setAjax(true);
      menuItem.setCommand(transitionType.toString());
      menuItem.setProcess("@this");
      menuItem.setUpdate(":showTaskBundleDialogForm");
      menuItem.setOncomplete("PF('taskBundleTaskDialogWidgetVar').show()");
      menuItem.setParam("createNew", "1");
      createTaskMenuItems.add(menuItem);
    }

  }

  @Override
  public boolean isEnrollmentTaskInCurrentTaskBundle()
  {
    return tmpTaskBundle.getTaskBundleTasks().stream().anyMatch(task -> task.getTransitionType().equals(TransitionType.enroll));
  }

  @Override
  public OsPlatform getPlatform()
  {
    return OsPlatform.chrome;
  }

  protected boolean onConfirmDialogInstallProfile()
  {
    tmpTask.setManagedObject(selectedChromePolicyToAssign);

    if (checkAssignmentUniquenessOfContainerPolicies(tmpTask))
    {
      ChromeTaskBundleTaskType taskType = determineChromeTaskBundleTaskType();
      // determineChromeTaskBundleTaskType returns null for policy types other than security, and
      // toString would then throw. validateSelection only guarantees that a policy is selected.
      tmpTask.setProperty("taskBundleTaskType", taskType.toString(), "system");
      tmpTaskBundleTasks.add(tmpTask);
      selectedChromePolicyToAssign = null;

      return true;
    }
    else
    {
      Utilities.addGlobalMessageToContext(
                                          "taskbundles_bundles_error_multiple_policies_of_same_kind",
                                          FacesMessage.SEVERITY_ERROR);
      return false;
    }

  }

  /**
   * Adds the current task at the next free position if it is a new task.
   */
  protected void onConfirmDialogContainer()
  {
    if (isNewTask)
    {
      setPositionForNewTask(tmpTaskBundleTasks);
      tmpTaskBundleTasks.add(tmpTask);
    }
  }

  /**
   * Determines the task type matching the selected Chrome policy.
   * 
   * @return ChromeTaskBundleTaskType, or null if the policy type is not supported.
   */
  protected ChromeTaskBundleTaskType determineChromeTaskBundleTaskType()
  {
    ChromeTaskBundleTaskType taskType = null;
    switch (selectedChromePolicyToAssign.getChromePolicyType())
    {
    case CHROME_SECURITY:
      taskType = ChromeTaskBundleTaskType.ASSIGN_SECURITY_POLICY;
      break;

    default:
      break;
    }

    return taskType;
  }

  /**
   * A PrimeFaces Wizard component has been chosen as the UI element to create the enrollment task of a task bundle.
   * This takes care that the user can only
   * go to the next step of the wizard if an enrollment type has been selected.
   *
   * @param event the wizard flow event
   * @return the step to show next
   */
  public String handleEnrollmentTaskWizardFlow(FlowEvent event)
  {
    LOGGER_SUB.debug("handleEnrollmentTaskWizardFlow()");

    String oldStep = event.getOldStep();
    String newStep = event.getNewStep();

    // The null check runs before any step change, so the wizard cannot move in either direction
    // without a selected enrollment type.
    if (selectedEnrollmentType == null)
    {
      // Show an error message in the enrollment step and refuse step change
      Utilities.addErrorToComponent("showTaskBundleForm:chromeEnollmentTypeSelectionRadioBtns",
                                    "taskbundle_enrollment_wizard_task_type_selection_error",
                                    FacesMessage.SEVERITY_ERROR);

      return oldStep;
    }

    // An empty old step is treated like moving forward from type selection. That path creates the
    // enrollment task and opens the policy step.
    if ((ENROLLMENT_WIZARD_STEP_ENROLLMENT_TYPE_SELECTION.equals(oldStep) &&
         ENROLLMENT_WIZARD_STEP_POLICY_SELECTION.equals(newStep)) || StringUtils.isEmpty(oldStep))
    {
      // The policy table filters are cleared so that the policy step starts with the full list.
      primeFaces.executeScript("PF('chromePolicySingleSelectionTableVar').clearFilters()");

      createEnrollmentTaskForTaskBundle();
      activeWizardStep++;
    }
    else if (ENROLLMENT_WIZARD_STEP_POLICY_SELECTION.equals(oldStep) &&
             ENROLLMENT_WIZARD_STEP_ENROLLMENT_TYPE_SELECTION.equals(newStep) && !isTaskBundleWizardFinished)
    {
      // Reset the finish button state so it will not be activated if the
      // enrollment task configuration is not finished
      showEnrollmentTaskWizardBack = false;
      showEnrollmentTaskWizardFinish = false;
      showEnrollmentTaskWizardNext = true;
      selectedChromePolicyToAssign = new ChromePolicy();
      containsEnrollmentTaskInTaskBundle();
      activeWizardStep--;
    }

    return newStep;
  }

  /**
   * Removes an existing enrollment task from the task list and prepares a new enrollment task with the stored name.
   */
  protected void containsEnrollmentTaskInTaskBundle()
  {
    TaskBundleTask taskToRemove = null;
    for (TaskBundleTask task : tmpTaskBundleTasks)
    {
      if (task.getTransitionType().equals(TransitionType.enroll))
      {
        taskToRemove = task;
        break;
      }
    }

    if (taskToRemove != null)
    {
      tmpTaskBundleTasks.remove(taskToRemove);
      prepareTmpTask(enrollmentTaskName, TransitionType.enroll);
    }
  }

  /**
   * Replaces the old tmpTask with a new instance of tmpTask.
   *
   * @param name, the new task name.
   * @param transitionType, the task transition/operation type.
   */
  protected void prepareTmpTask(String name, TransitionType transitionType)
  {
    tmpTask = new TaskBundleTask();
    tmpTask.setName(name);
    tmpTask.setTransitionType(transitionType);
    tmpTask.setInsertedBy(sessionInformation.getLoggedInUserName());
    // The position is derived from the current list, so prepareTmpTask must run after any removal
    // that changes the list.
    setPositionForNewTask(tmpTaskBundleTasks);
  }

  /**
   * Adds the enrollment task of the selected enrollment type to the current task bundle and prepares the list of
   * policies which can be assigned afterwards.
   */
  protected void createEnrollmentTaskForTaskBundle()
  {
    showEnrollmentTaskWizardBack = true;
    showEnrollmentTaskWizardFinish = true;
    showEnrollmentTaskWizardNext = false;

    tmpTask.setProperty("taskBundleTaskType", selectedEnrollmentType.toString(),
                        "system");
    // The name is kept so that going back in the wizard can rebuild the enrollment task with the
    // same name.
    enrollmentTaskName = tmpTask.getName();

    if (isNewTask)
    {
      // A new enrollment task is added to the list at once. tmpTask is then nulled, and
      // generatePolicyListByPolicyType replaces it with a fresh policy assignment task.
      tmpTaskBundleTasks.add(tmpTask);

      isEnrollSet = true;
      tmpTask = null;
    }

    createAssignPolicyTask(selectedEnrollmentType);
  }

  /**
   * Depending on the selected task type it prepares the list of policies which can be assigned.
   * 
   * @param taskType
   */
  protected void createAssignPolicyTask(ChromeTaskBundleTaskType taskType)
  {
    switch (taskType)
    {
    case ENROLL_SECURITY:
    case ASSIGN_SECURITY_POLICY:
      generatePolicyListByPolicyType(ChromePolicyType.CHROME_SECURITY);
      break;

    default:
      break;
    }
  }

  /**
   * Generates a policy list based on chosen policy type.
   * 
   * @param policyType
   */
  protected void generatePolicyListByPolicyType(ChromePolicyType policyType)
  {
    prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"),
                   TransitionType.install_profile);

    if (ChromePolicyType.CHROME_SECURITY.equals(policyType))
    {
      chromePoliciesToAssign = chromePolicyService.listByType(Arrays.asList(ChromePolicyType.CHROME_SECURITY));

      if (!isNewTask)
      {
        setSelectedChromePolicyFromTask();
      }
      else
      {
        selectedChromePolicyToAssign = null;
      }

      // Whenever any security policy exists, this overrides the policy restored from the edited
      // task, and the first policy in the list is preselected.
      if (CollectionUtils.isNotEmpty(chromePoliciesToAssign))
      {
        selectedChromePolicyToAssign = chromePoliciesToAssign.get(0);
      }
    }
    else
    {
      LOGGER_SUB.error("Unknown or not supported enrollment type selected.");
      // Only the security policy type is supported. Any other type fails loudly here instead of
      // leaving an empty policy list.
      throw new IllegalArgumentException("Unknown or not supported enrollment type selected.");
    }
  }

  protected void setSelectedChromePolicyFromTask()
  {
    LOGGER_SUB.info("setSelectedChromeProfileFromTask()");

    Long managedObjectId = null;

    if (tmpTask.getManagedObject() != null)
    {
      managedObjectId = tmpTask.getManagedObject().getManagedObjectId();
    }

    switch (selectedTransitionType)
    {
    case install_profile:
      selectedChromePolicyFromTask(managedObjectId);
      break;

    default:
      break;
    }

  }

  /**
   * Sets the selected policy
   *
   * @param managedObjectId
   */
  protected void selectedChromePolicyFromTask(Long managedObjectId)
  {
    // managedObjectId is null when the task has no managed object, and then no policy matches.
    Optional<ChromePolicy> result = chromePoliciesToAssign
                                                          .stream()
                                                          .filter(f -> f.getManagedObjectId().equals(managedObjectId))
                                                          .findFirst();
    if (result.isPresent())
    {
      selectedChromePolicyToAssign = result.get();
    }
  }

  /**
   * Invokes logic to hide the wizard and resets the current selected wizard step to first (enrollment type).
   */
  public void onCloseWizard()
  {
    showEnrollmentTaskWizard = false;
    activeWizardStep = 0;
    filteredChromePolicies = new ArrayList<>();
    refreshTaskMenu();
  }

  /**
   * Executes the logic to finish the wizard at it last step.
   */
  public String onFinishTaskBundleTaskWizard()
  {
    if (selectedChromePolicyToAssign != null)
    {
      // This builds a fresh task, so no managed object or property from the enrollment step is
      // carried over.
      prepareTmpTask(tmpTask.getName(), TransitionType.install_profile);
      tmpTask.setManagedObject(selectedChromePolicyToAssign);

      // mark task with its Chrome task type
      tmpTask
          .setProperty("taskBundleTaskType",
                       retrievePolicyType(selectedChromePolicyToAssign.getChromePolicyType()),
                       "system");

      // Any existing task with the same policy type is removed first, and its position is copied
      // onto tmpTask. The replacement therefore keeps the slot of the task it replaces.
      replaceExistingPolicyWithSelectedPolicy();
      tmpTaskBundleTasks.add(tmpTask);

      updateCurrentTaskBundle();

      selectedChromePolicyToAssign = null;

      Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
      isTaskBundleWizardFinished = true;

      checkTaskBundleConsistency();

      // Closing the wizard also rebuilds the task menu. This hides entries whose task type is now
      // taken.
      onCloseWizard();
      primeFaces.executeScript("resetWizardWithoutValidation(PF('chromeEnrollmentTaskWizardWidgetVar'));");

      return "";
    }
    else
    {
      Utilities.addGlobalMessageToContext("policy_not_given", FacesMessage.SEVERITY_ERROR);
      return ENROLLMENT_WIZARD_STEP_POLICY_SELECTION;
    }
  }

  /**
   * Refuses to save the task bundle if it is referenced in an SSP configuration and clears the task list after a
   * successful save.
   * 
   * {@inheritDoc}
   */
  @Override
  public String onSaveTaskbundle()
  {
    if (!isTaskBundleSaveableDueToSspReference())
    {
      // The bundle is not saved while it is referenced in an SSP configuration.
      Utilities.addGlobalMessageToContext("general_confirm_updateExistingTaskBundle_referencedInSspConfig",
                                          FacesMessage.SEVERITY_ERROR);
      return "";
    }

    String redirect = super.onSaveTaskbundle();

    // The list is cleared only after a save that produced a redirect. A failed save keeps the
    // unsaved tasks.
    if (StringUtils.isNotBlank(redirect))
    {
      // Clear the task list to avoid possible duplicated tasks
      tmpTaskBundleTasks.clear();
    }

    return redirect;

  }

  /**
   * Helper method to retrieve the task type.
   *
   * @param policyType the type of the policy to assign
   * @return the matching task type name, or an empty string if the policy type is not supported.
   */
  protected String retrievePolicyType(ChromePolicyType policyType)
  {
    // Policy types other than security yield an empty task type string.
    String tmpTaskType = "";

    switch (policyType)
    {
    case CHROME_SECURITY:
      tmpTaskType = String.valueOf(ChromeTaskBundleTaskType.ASSIGN_SECURITY_POLICY);
      break;

    default:
      break;
    }
    return tmpTaskType;
  }

  /**
   * Verifies if there are or not existing policy type tasks within the task bundle
   * in order to update the corresponding task with the new selected policy type.
   *
   * @return True if exists a task containing same policy type which is about to be created, False otherwise.
   */
  protected boolean findTaskWithSamePolicyType()
  {
    boolean isSamePolicyType = false;
    for (TaskBundleTask task : tmpTaskBundle.takeTaskBundleTasksList())
    {
      // Enrollment tasks and tasks without a managed object are skipped, so the cast below only
      // sees policy tasks. The bundle's own task list is searched here, not tmpTaskBundleTasks.
      if (task.getTransitionType().equals(TransitionType.enroll) || task.getManagedObject() == null)
      {
        continue;
      }

      ChromePolicyType policyType = ((ChromePolicy) task.getManagedObject()).getChromePolicyType();

      if (policyType.equals(selectedChromePolicyToAssign.getChromePolicyType()))
      {
        isSamePolicyType = true;
        break;
      }
    }
    return isSamePolicyType;
  }

  public boolean passedStep(int currentStep)
  {
    // Steps up to and including the active one count as passed. activeWizardStep moves one step
    // per wizard transition and is reset to 0 when the wizard is closed or prepared.
    return currentStep <= activeWizardStep;
  }

  @Override
  public String onShowTaskBundleTask(String taskType)
  {
    LOGGER_SUB.debug("onShowTaskBundleTask(" + taskType + ")");

    selectedTransitionType = TransitionType.valueOf(taskType);

    Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext()
        .getRequestParameterMap();
    isNewTask = BooleanParser.isValueTrue(paramMap.get("createNew"));

    switch (selectedTransitionType)
    {
    case install_profile:
      // The policy list is reloaded on every dialog open, so policies created since the last open
      // are included.
      chromePoliciesToAssign = chromePolicyService.listByType(Arrays.asList(ChromePolicyType.CHROME_SECURITY));
      showTaskBundleTaskAssignPolicy();
      dialogStyleClass = "dialogResponsive dialogResponsive-confirm wideContent";
      break;

    case send_msg:
      showTaskBundleTaskSendMessage();
      dialogStyleClass = "dialogResponsive dialogResponsive-confirm highContent";
      break;

    case decommission:
      createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_decommission",
                                 selectedTransitionType);
      dialogStyleClass = "dialogResponsive dialogResponsive-confirm lowHeight";
      break;

    case enroll:
      if (isNewTask)
      {
        // A new enrollment opens the wizard. Editing an existing one loads it into the plain
        // dialog instead.
        prepareTmpTask(getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"),
                       selectedTransitionType);

        prepareEnrollmentTaskWizard();
      }
      else
      {
        createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_enroll",
                                   selectedTransitionType);
      }

      dialogStyleClass = "dialogResponsive dialogResponsive-confirm withInputs";
      break;

    default:
      LOGGER_SUB.warn("Transition type \"" + selectedTransitionType + "\" is not supported in TaskBundle");
      break;

    }

    return super.onShowTaskBundleTask(taskType);
  }

  @Override
  public String onDeleteTask(Integer index)
  {
    if (index == null)
    {
      return "";
    }
    // The index is a list index into tmpTaskBundleTasks. An index outside the list throws from
    // get.
    tmpTask = tmpTaskBundleTasks.get(index);

    if (TransitionType.enroll.equals(tmpTask.getTransitionType()))
    {
      isEnrollSet = false;
    }
    else if (TransitionType.decommission.equals(tmpTask.getTransitionType()))
    {
      isDecommissionSet = false;
    }
    else if (TransitionType.wipe.equals(tmpTask.getTransitionType()))
    {
      isWipeSet = false;
    }
    else if (TransitionType.container_remove_all_settings.equals(tmpTask.getTransitionType()))
    {
      containerRemoveAllSettingsSet = false;
    }
    else if (TransitionType.schedule_os_update.equals(tmpTask.getTransitionType()))
    {
      isOsUpdateSet = false;
    }

    tmpTaskBundleTasks.remove(tmpTask);
    // After a removal, positions are renumbered from 0 in list order, so they stay contiguous. For
    // example, deleting the task at position 1 from positions 0, 1, 2 leaves 0, 1.
    int pos = 0;
    for (TaskBundleTask task : tmpTaskBundleTasks)
    {
      task.setPosition(pos);
      pos++;
    }

    updateCurrentTaskBundle();
    checkTaskBundleConsistency();
    refreshTaskMenu();

    return "";
  }

  protected void showTaskBundleTaskAssignPolicy()
  {
    createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_policyAssign", selectedTransitionType);

    if (!isNewTask)
    {
      setSelectedChromePolicyFromTask();
    }
    else
    {
      selectedChromePolicyToAssign = null;
    }
  }

  protected void showTaskBundleTaskSendMessage()
  {
    createOrLoadTaskBundleTask("taskbundles_bundles_typeDescr_message", selectedTransitionType);

    if (!isNewTask)
    {
      tmpSendMessage = getSendMsgContent(tmpTask);
    }
    else
    {
      tmpSendMessage = "";
    }
  }

  protected void prepareEnrollmentTaskWizard()
  {
    showEnrollmentTaskWizard = true;
    showEnrollmentTaskWizardNext = true;
    showEnrollmentTaskWizardBack = false;
    showEnrollmentTaskWizardFinish = false;
    // The finished flag must be reset so that going back in a new wizard run removes the
    // enrollment task again.
    isTaskBundleWizardFinished = false;
    activeWizardStep = 0;

    prepareSelectableEnrollmentTaskItems();
  }

  public boolean isTaskDeleteDisabled(TaskBundleTask task)
  {
    boolean isTaskDeleteDisabled = false;

    boolean isEnrollmentTaskTypePresent = tmpTaskBundle.getTaskBundleTasks().stream().anyMatch(enrollTask -> enrollTask.getTransitionType().equals(TransitionType.enroll));

    if (isEnrollmentTaskTypePresent)
    {
      // Only when an enrollment task exists can a security policy assignment not be deleted.
      // Without enrollment, every task stays deletable.
      ChromeTaskBundleTaskType currentTaskType = ChromeTaskBundleTaskType.valueOf(task.getPropertyValue("taskBundleTaskType"));

      if (currentTaskType.equals(ChromeTaskBundleTaskType.ASSIGN_SECURITY_POLICY))
      {
        isTaskDeleteDisabled = true;
      }
    }

    return isTaskDeleteDisabled;
  }

  @Override
  protected boolean isPolicyTaskInCurrentTaskBundle()
  {
    return tmpTaskBundle.getTaskBundleTasks()
        .stream()
        .anyMatch(task -> ASSIGN_POLICY_TYPES
            .contains(ChromeTaskBundleTaskType.valueOf(task.getPropertyValue("taskBundleTaskType"))));
  }

  @Override
  public boolean isTaskInconsistent(TaskBundleTask task)
  {
    int inconsistentTaskPosition = TaskBundleUtils.checkChromeTaskBundleConsistency(tmpTaskBundle);
    int currentTaskPosition = task.getPosition();
    // A return value of 0 from the consistency check means the bundle is consistent, so only a
    // positive position flags tasks; every task at or after that position is marked inconsistent.
    // For example, a return of 2 marks the tasks at positions 2, 3 and onward, and leaves those at
    // positions 0 and 1 unmarked.
    return inconsistentTaskPosition > 0 && inconsistentTaskPosition <= currentTaskPosition;
  }

  @Override
  public void checkTaskBundleReferences()
  {
    showSspReferenceNote = false;

    if (isUsedAsSspReference())
    {
      showSspReferenceNote = true;
    }

  }

  @Override
  public boolean renderUninstallProfileAndPolicyDialogContent(OsPlatform platform)
  {
    return false;
  }
  /*
   * Getters and Setters
   */

  public List<ChromePolicy> getChromePoliciesToAssign()
  {
    return chromePoliciesToAssign;
  }

  public void setChromePoliciesToAssign(List<ChromePolicy> chromePoliciesToAssign)
  {
    this.chromePoliciesToAssign = chromePoliciesToAssign;
  }

  public ChromePolicy getSelectedChromePolicyToAssign()
  {
    return selectedChromePolicyToAssign;
  }

  public void setSelectedChromePolicyToAssign(ChromePolicy selectedChromePolicyToAssign)
  {
    this.selectedChromePolicyToAssign = selectedChromePolicyToAssign;
  }

  public List<SelectItem> getSelectableEnrollmentTypes()
  {
    return selectableEnrollmentTypes;
  }

  public void setSelectableEnrollmentTypes(List<SelectItem> selectableEnrollmentTypes)
  {
    this.selectableEnrollmentTypes = selectableEnrollmentTypes;
  }

  public List<ChromeTaskBundleTaskTypeItem> getAvailableTaskTypeItems()
  {
    return availableTaskTypeItems;
  }

  public void setAvailableTaskTypeItems(List<ChromeTaskBundleTaskTypeItem> availableTaskTypeItems)
  {
    this.availableTaskTypeItems = availableTaskTypeItems;
  }

  public List<ChromeTaskBundleTaskTypeItem> getEnrollmentTaskTypeItems()
  {
    return enrollmentTaskTypeItems;
  }

  public void setEnrollmentTaskTypeItems(List<ChromeTaskBundleTaskTypeItem> enrollmentTaskTypeItems)
  {
    this.enrollmentTaskTypeItems = enrollmentTaskTypeItems;
  }

  public ChromeTaskBundleTaskType getSelectedEnrollmentType()
  {
    return selectedEnrollmentType;
  }

  public void setSelectedEnrollmentType(ChromeTaskBundleTaskType selectedEnrollmentType)
  {
    this.selectedEnrollmentType = selectedEnrollmentType;
  }

  public List<ChromeTaskBundleTaskTypeItem> getAssignPolicyTypeItems()
  {
    return assignPolicyTypeItems;
  }

  public void setAssignPolicyTypeItems(List<ChromeTaskBundleTaskTypeItem> assignPolicyTypeItems)
  {
    this.assignPolicyTypeItems = assignPolicyTypeItems;
  }

  public boolean isShowEnrollmentTaskWizardBack()
  {
    return showEnrollmentTaskWizardBack;
  }

  public void setShowEnrollmentTaskWizardBack(boolean showEnrollmentTaskWizardBack)
  {
    this.showEnrollmentTaskWizardBack = showEnrollmentTaskWizardBack;
  }

  public boolean isShowEnrollmentTaskWizardNext()
  {
    return showEnrollmentTaskWizardNext;
  }

  public void setShowEnrollmentTaskWizardNext(boolean showEnrollmentTaskWizardNext)
  {
    this.showEnrollmentTaskWizardNext = showEnrollmentTaskWizardNext;
  }

  public boolean isShowEnrollmentTaskWizardFinish()
  {
    return showEnrollmentTaskWizardFinish;
  }

  public void setShowEnrollmentTaskWizardFinish(boolean showEnrollmentTaskWizardFinish)
  {
    this.showEnrollmentTaskWizardFinish = showEnrollmentTaskWizardFinish;
  }

  public boolean isShowEnrollmentTaskWizard()
  {
    return showEnrollmentTaskWizard;
  }

  public void setShowEnrollmentTaskWizard(boolean showEnrollmentTaskWizard)
  {
    this.showEnrollmentTaskWizard = showEnrollmentTaskWizard;
  }

  public int getActiveWizardStep()
  {
    return activeWizardStep;
  }

  public void setActiveWizardStep(int activeWizardStep)
  {
    this.activeWizardStep = activeWizardStep;
  }

  public boolean isSmSecManagementType()
  {
    return isSmSecManagementType;
  }

  public void setSmSecManagementType(boolean isSmSecManagementType)
  {
    this.isSmSecManagementType = isSmSecManagementType;
  }

  public boolean isTaskBundleConsistent()
  {
    return isTaskBundleConsistent;
  }

  public void setTaskBundleConsistent(boolean isTaskBundleConsistent)
  {
    this.isTaskBundleConsistent = isTaskBundleConsistent;
  }

  public boolean isTaskBundleWizardFinished()
  {
    return isTaskBundleWizardFinished;
  }

  public void setTaskBundleWizardFinished(boolean isTaskBundleWizardFinished)
  {
    this.isTaskBundleWizardFinished = isTaskBundleWizardFinished;
  }

  public boolean isSmSecAvailable()
  {
    return smSecAvailable;
  }

  public void setSmSecAvailable(boolean smSecAvailable)
  {
    this.smSecAvailable = smSecAvailable;
  }

  public List<ChromePolicy> getFilteredChromePolicies()
  {
    return filteredChromePolicies;
  }

  public void setFilteredChromePolicies(List<ChromePolicy> filteredChromePolicies)
  {
    this.filteredChromePolicies = filteredChromePolicies;
  }

  public String getEnrollmentTaskName()
  {
    return enrollmentTaskName;
  }

  public void setEnrollmentTaskName(String enrollmentTaskName)
  {
    this.enrollmentTaskName = enrollmentTaskName;
  }

}
