/*
 * Assigns each Android task bundle task a "taskBundleTaskType" property derived from its legacy
 * transition type. migrateToEnum walks the given list, first trying the fixed TYPE_MAPPER lookup
 * and otherwise dispatching install_app, uninstall_app, enroll and install_profile to handlers
 * that inspect the task's managed object or the rest of the bundle. The list is kept in taskList,
 * which the enroll handler reads through isAndroidProfileTypeInTasks, so these handlers depend on
 * migrateToEnum having set it first. Tasks with any other transition type are left unchanged.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.android;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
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
 * This class migrates old transition types to the task types.
 *
 */
@ViewScoped
public class AndroidTaskBundleTaskMigrator implements Serializable {

    private static final long serialVersionUID = -129685688321401364L;

    /**
     * Maps TransitionType to AndroidTaskBundleTaskType.
     */
    public static final Map<TransitionType, AndroidTaskBundleTaskType> TYPE_MAPPER;
    static {
        // Transitions listed here translate to a task type without looking at the task itself. The
        // map is wrapped as unmodifiable at the end so callers cannot alter this shared static
        // lookup. A miss makes containsKey return false and sends the task on to the branches in
        // migrateToEnum.
        EnumMap<TransitionType, AndroidTaskBundleTaskType> tmpTypeMapper = new EnumMap<>(TransitionType.class);
        tmpTypeMapper.put(TransitionType.decommission, AndroidTaskBundleTaskType.UNENROLL);
        tmpTypeMapper.put(TransitionType.send_msg, AndroidTaskBundleTaskType.SEND_MESSAGE);
        tmpTypeMapper.put(TransitionType.uninstall_profile, AndroidTaskBundleTaskType.UNINSTALL_PROFILE);
        tmpTypeMapper.put(TransitionType.wipe, AndroidTaskBundleTaskType.WIPE);
        tmpTypeMapper.put(TransitionType.container_lock, AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER);
        tmpTypeMapper.put(TransitionType.container_unlock, AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER);
        tmpTypeMapper.put(TransitionType.container_reset_password, AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD);
        tmpTypeMapper.put(TransitionType.container_remove_all_settings, AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER);
        tmpTypeMapper.put(TransitionType.trigger_smsec_scan_now, AndroidTaskBundleTaskType.TRIGGER_SMSEC_SCAN);
        TYPE_MAPPER = Collections.unmodifiableMap(tmpTypeMapper);
    }

    /**
     * Migrates the old transition types to the task types.
     *
     * @param tasks The task list.
     * @param userName The user name passed when setting the task property.
     * @param customer Contains the customer properties.
     */
    public void migrateToEnum(List<TaskBundleTask> tasks, String userName, Customer customer) {
        // Must be assigned before the loop: handleEnroll scans this list to see which profiles the
        // same bundle installs, so the whole bundle is visible even when the enroll task comes
        // before its profile task.
        taskList = tasks;
        for (TaskBundleTask task : taskList) {
            TransitionType tt = task.getTransitionType();
            // Mapped types win over the handler branches. The four handled types need the managed
            // object or sibling tasks to pick a type; install_app, for example, becomes
            // INSTALL_AE_APP or INSTALL_APP depending on the app's managed object type.
            if (TYPE_MAPPER.containsKey(tt)) {
                setProperty(task, TYPE_MAPPER.get(tt), userName);
            }
            else if (tt.equals(TransitionType.install_app)) {
                handleInstallApp(task, userName);
            }
            else if (tt.equals(TransitionType.uninstall_app)) {
                handleUninstallApp(task, userName);
            }
            else if (tt.equals(TransitionType.enroll)) {
                handleEnroll(task, userName, customer);
            }
            else if (tt.equals(TransitionType.install_profile)) {
                handleInstallProfile(task, userName);
            }
        }

    }

    /**
     * Transient, so it is not serialized with the view-scoped bean; it holds the list from the
     * most recent migrateToEnum call and is null before the first one.
     */
    protected transient List<TaskBundleTask> taskList;

    /**
     * The order of the checks sets precedence: a bundle installing both an Android for Work
     * profile-owner configuration and an SMSec configuration gets ENROLL_AE_PROFILE_OWNER. SMSec
     * enrollment also needs CustomerUtils.isSmSecOnly to hold for the customer, and when no branch
     * matches, device admin enrollment is the fallback.
     */
    protected void handleEnroll(TaskBundleTask task, String userName, Customer customer) {
        // A Dalvavio Container enrollment is only migrated if the bundle also installs a Dalvavio
        // Container profile; otherwise the task stays unchanged instead of falling back to device
        // admin.
        if (BooleanParser.isValueTrue(task.getPropertyValue("isDalvavioContainerEnrollment")
                )) {
            if (isAndroidProfileTypeInTasks(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION)) {
                setProperty(task, AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER, userName);
            }
        }
        else {
            if (isAndroidProfileTypeInTasks(AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION)) {
                setProperty(task, AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER, userName);
            }
            else if (isAndroidProfileTypeInTasks(AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION)) {
                setProperty(task, AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER, userName);
            }
            else if (isAndroidProfileTypeInTasks(AndroidProfileType.SMSEC_CONFIGURATION)
                    && CustomerUtils.isSmSecOnly(customer)) {
                setProperty(task, AndroidTaskBundleTaskType.ENROLL_SMSEC, userName);
            }
            else {

                setProperty(task, AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN, userName);
            }
        }
    }

    /**
     * True when any install_profile task in taskList carries a profile of the given type, whatever
     * its position relative to the calling task. The managed object of each install_profile task
     * is cast to AndroidProfile.
     */
    protected boolean isAndroidProfileTypeInTasks(AndroidProfileType profileType) {
        return taskList.stream().filter(t -> TransitionType.install_profile.equals(t.getTransitionType()))
                .map(t -> (AndroidProfile) t.getManagedObject())
                .anyMatch(t -> profileType.equals(t.getAndroidProfileType()));
    }

    protected void handleUninstallApp(TaskBundleTask task, String userName) {
        setProperty(task, AndroidTaskBundleTaskType.UNINSTALL_APP, userName);
    }

    protected void handleInstallApp(TaskBundleTask task, String userName) {
        if (ManagedObjectType.afwapprovedapp.equals(task.getManagedObject().getManagedObjectType())) {
            setProperty(task, AndroidTaskBundleTaskType.INSTALL_AE_APP, userName);
        }
        else {

            setProperty(task, AndroidTaskBundleTaskType.INSTALL_APP, userName);
        }
    }

    /**
     * Profile types other than the six checked here leave the task unchanged.
     */
    protected void handleInstallProfile(TaskBundleTask task, String userName) {
        AndroidProfile prof = (AndroidProfile) task.getManagedObject();
        AndroidProfileType type = prof.getAndroidProfileType();
        if (AndroidProfileType.DEVICE_CONFIGURATION.equals(type)) {
            setProperty(task, AndroidTaskBundleTaskType.INSTALL_PROFILE, userName);
        }
        else if (AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION.equals(type)) {
            setProperty(task, AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY, userName);
        }
        else if (AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(type)) {
            setProperty(task, AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY, userName);
        }
        else if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION.equals(type)) {
            setProperty(task, AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY, userName);
        }
        else if (AndroidProfileType.SMSEC_CONFIGURATION.equals(type)) {
            setProperty(task, AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY, userName);
        }
        else if (AndroidProfileType.CONTAINER_CONFIGURATION.equals(type)) {
            setProperty(task, AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY, userName);
        }

    }

    /**
     * Stores the enum constant's name, which AndroidTaskBundleTaskType.valueOf can turn back into
     * the type; userName is passed through with the value.
     */
    protected void setProperty(TaskBundleTask task, AndroidTaskBundleTaskType taskType, String userName) {
        task.setProperty("taskBundleTaskType", taskType.toString(),
                userName);
    }
}
