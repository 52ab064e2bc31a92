package com.dalvavio.mobilecontrol.server.commons.taskbundle.ios;

import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.ENROLL_FULL_MDM;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.ENROLL_SMSEC;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.INSTALL_APP;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.INSTALL_PROFILE;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.RECONFIGURE_SMC_APP;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.SEND_MESSAGE;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.UNENROLL;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.UNINSTALL_APP;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.UNINSTALL_PROFILE;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.UPDATE_OS;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.ios.IosTaskBundleTaskType.WIPE;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.decommission;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.enroll;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.install_app;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.install_profile;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.reconfigure_smc_app;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.schedule_os_update;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.send_msg;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.uninstall_app;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.uninstall_profile;
import static com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.wipe;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.faces.view.ViewScoped;

/**
 * This ViewScoped bean attempts to migrate TaskBundleTasks that don't have a IosTaskBundleTaskType to one
 * that has one.
 */
@ViewScoped
public class IosTaskBundleTaskMigrator implements Serializable {

  private static final long serialVersionUID = 4880154218706825792L;

  /**
   * This map maps the TransitionTypes of the Tasks to the IosTaskBundleTaskTypes.
   */
  public static final Map<TransitionType, IosTaskBundleTaskType> TYPE_MAPPER;

  static {
    // These transition types map straight to a task type. Enroll and the profile transitions need
    // the task's properties or profile to decide, so they are not in this map.
    EnumMap<TransitionType, IosTaskBundleTaskType> tmpTypeMapper = new EnumMap<>(TransitionType.class);
    tmpTypeMapper.put(decommission, UNENROLL);
    tmpTypeMapper.put(send_msg, SEND_MESSAGE);
    tmpTypeMapper.put(install_app, INSTALL_APP);
    tmpTypeMapper.put(uninstall_app, UNINSTALL_APP);
    tmpTypeMapper.put(schedule_os_update, UPDATE_OS);
    tmpTypeMapper.put(reconfigure_smc_app, RECONFIGURE_SMC_APP);
    tmpTypeMapper.put(wipe, WIPE);
    TYPE_MAPPER = Collections.unmodifiableMap(tmpTypeMapper);
  }


  /**
   * Holds the bundle being migrated so that isIosProfileTypeInTasks can look at sibling tasks. It
   * is transient, so it is lost when the bean is serialized.
   */
  protected transient List<TaskBundleTask> taskList;

  /**
   * Migrates tasks that don't have a IosTaskBundleTaskType to one that has one.
   *
   * @param tasks       the list of TaskBundleTask that need to be migrated
   * @param userName    the username
   * @param customer the Customer for the task
   */
  public void migrateToEnum(List<TaskBundleTask> tasks, String userName, Customer customer) {

    // This must be set before the loop, because handleEnroll reads the whole list through
    // isIosProfileTypeInTasks.
    taskList = tasks;

    for (TaskBundleTask task : taskList) {
      TransitionType tt = task.getTransitionType();
      // A task whose transition type matches no branch is left unchanged. A null transition type
      // passes the map check and then fails on equals.
      if (TYPE_MAPPER.containsKey(tt)) {
        setProperty(task, TYPE_MAPPER.get(tt), userName);
      } else if (tt.equals(enroll)) {
        handleEnroll(task, userName, customer);
      } else if (tt.equals(install_profile)) {
        handleInstallProfile(task, userName);
      } else if (tt.equals(uninstall_profile)) {
        handleUninstallProfile(task, userName);
      }
    }
  }

  /**
   * Migrates the task for an enrollment.
   * A Dalvavio container enrollment receives ENROLL_DALVAVIO_CONTAINER only if a container profile is installed
   * in the tasks. Otherwise the task receives ENROLL_SMSEC, ENROLL_IOS_USER_ENROLLMENT or ENROLL_FULL_MDM.
   *
   * @param task     TaskBundleTask that need to be migrated
   * @param userName the username
   * @param customer the Customer for the task
   */
  protected void handleEnroll(TaskBundleTask task, String userName, Customer customer) {

    String isDalvavioContainerEnrollment = task.getPropertyValue("isDalvavioContainerEnrollment");

    if (BooleanParser.isValueTrue(isDalvavioContainerEnrollment)) {
      // A container enrollment with no container configuration profile in the bundle gets no type
      // at all. It does not fall back to the other enrollment branches.
      if (isIosProfileTypeInTasks(IosProfileType.dalvavioContainerConfiguration)) {
        setProperty(task, ENROLL_DALVAVIO_CONTAINER, userName);
      }
    } else if (isIosProfileTypeInTasks(IosProfileType.smsec) && CustomerUtils.isSmSecOnly(customer)) {
      setProperty(task, ENROLL_SMSEC, userName);

    } else if (BooleanParser.isValueTrue(task.getPropertyValue("isIosUserEnrollment"))) {
      setProperty(task, ENROLL_IOS_USER_ENROLLMENT, userName);

    } else {
      setProperty(task, ENROLL_FULL_MDM, userName);
    }

  }

  /**
   * Only install_profile tasks are inspected. Their managed object is cast to IosProfile, so a
   * task with another kind of object raises ClassCastException.
   */
  protected boolean isIosProfileTypeInTasks(IosProfileType profileType) {
    return taskList.stream()
            .filter(t -> TransitionType.install_profile.equals(t.getTransitionType()))
            .map(t -> (IosProfile) t.getManagedObject())
            .anyMatch(t -> profileType.equals(t.getIosProfileType()));
  }

  /**
   * Migrates the task for an install profile.
   *
   * @param task     TaskBundleTask that need to be migrated
   * @param userName the username
   */
  protected void handleInstallProfile(TaskBundleTask task, String userName) {
    IosProfile prof = (IosProfile) task.getManagedObject();
    IosProfileType type = prof.getIosProfileType();

    // Imported configurations are migrated the same way as ordinary configurations.
    if (IosProfileType.configuration.equals(type) || IosProfileType.importedConfiguration.equals(type)) {
      setProperty(task, INSTALL_PROFILE, userName);

    } else if (IosProfileType.provisioning.equals(type)) {
      setProperty(task, INSTALL_PROVISIONING_PROFILE, userName);

    } else if (IosProfileType.userConfiguration.equals(type)) {
      setProperty(task, ASSIGN_IOS_USER_POLICY, userName);

    } else if (IosProfileType.smsec.equals(type)) {
      setProperty(task, ASSIGN_SMSEC_POLICY, userName);

    } else if (IosProfileType.dalvavioContainerConfiguration.equals(type)) {
      // A profile type not listed here leaves the task without a task type.
      setProperty(task, ASSIGN_DALVAVIO_CONTAINER_POLICY, userName);
    }
  }

  /**
   * Migrates the task for an uninstall profile.
   *
   * @param task     TaskBundleTask that need to be migrated
   * @param userName the username
   */
  protected void handleUninstallProfile(TaskBundleTask task, String userName) {
    String uninstallProfileType = task.getPropertyValue("uninstallProvisioningProfile");

    // The property is read as a boolean flag, not as a type name. A missing value takes the
    // general UNINSTALL_PROFILE branch, unless BooleanParser treats that value as true.
    if (BooleanParser.isValueTrue(uninstallProfileType)) {
      setProperty(task, UNINSTALL_PROVISIONING_PROFILE, userName);
    } else {
      setProperty(task, UNINSTALL_PROFILE, userName);
    }
  }

  /**
   * Sets the taskBundleTaskType property of the task.
   *
   * @param task     TaskBundleTask that need to be migrated
   * @param taskType new value for the property taskBundleTaskType
   * @param userName the username
   */
  protected void setProperty(TaskBundleTask task, IosTaskBundleTaskType taskType, String userName) {
    // The constant's name is stored, so renaming a constant in IosTaskBundleTaskType would leave
    // stored values that no longer match.
    task.setProperty("taskBundleTaskType", taskType.toString(), userName);
  }
}
