/*
 * Tags each task bundle task with a Windows desktop task type derived from its transition type.
 * migrateToEnum keeps the given list in taskList and walks it. For each task it looks the
 * transition type up in TYPE_MAPPER and, on a hit, passes the task, the mapped type and the user
 * name to setProperty, which writes the type's name. Tasks whose transition type has no entry are
 * left untouched.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.windesktop;

import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.faces.view.ViewScoped;

/**
 * Sets the Windows desktop task bundle task type property on {@link TaskBundleTask}s based on their transition type
 */
@ViewScoped
public class WinDesktopTaskBundleTaskMigrator implements Serializable {

    private static final long serialVersionUID = 4880154218706825792L;
    /**
     * Seven transition types map onto the seven desktop task types; others, such as
     * uninstall_profile, yield no property.
     */
    public static final Map<TransitionType, WinDesktopTaskBundleTaskType> TYPE_MAPPER;

    static {
        final EnumMap<TransitionType, WinDesktopTaskBundleTaskType> tmpTypeMapper = new EnumMap<>(TransitionType.class);
        tmpTypeMapper.put(TransitionType.enroll, WinDesktopTaskBundleTaskType.ENROLL_FULL_MDM);
        tmpTypeMapper.put(TransitionType.install_profile, WinDesktopTaskBundleTaskType.INSTALL_PROFILE);
        tmpTypeMapper.put(TransitionType.install_app, WinDesktopTaskBundleTaskType.INSTALL_APP);
        tmpTypeMapper.put(TransitionType.uninstall_app, WinDesktopTaskBundleTaskType.UNINSTALL_APP);
        tmpTypeMapper.put(TransitionType.send_msg, WinDesktopTaskBundleTaskType.SEND_MESSAGE);
        tmpTypeMapper.put(TransitionType.decommission, WinDesktopTaskBundleTaskType.UNENROLL);
        tmpTypeMapper.put(TransitionType.wipe, WinDesktopTaskBundleTaskType.WIPE);

        // Only this read-only view is published, so the shared mapping cannot be changed through
        // TYPE_MAPPER.
        TYPE_MAPPER = Collections.unmodifiableMap(tmpTypeMapper);
    }

    /**
     * Transient, so it is not serialized with the view-scoped bean and is null after a restore
     * until migrateToEnum runs again.
     */
    protected transient List<TaskBundleTask> taskList;

    /**
     * Migrates {@link TransitionType}s to {@link WinDesktopTaskBundleTaskType}s
     * @param tasks Task bundle task list
     * @param userName user name passed on when setting the property
     */
    public void migrateToEnum(List<TaskBundleTask> tasks, String userName) {

        this.taskList = tasks;

        for(TaskBundleTask task: this.taskList) {
            final TransitionType tt = task.getTransitionType();
            // Unmapped transition types are skipped, so such a task keeps whatever
            // taskBundleTaskType value it already had.
            if(TYPE_MAPPER.containsKey(tt)) {
                setProperty(task, TYPE_MAPPER.get(tt), userName);
            }
        }

    }

    protected void setProperty(TaskBundleTask task, WinDesktopTaskBundleTaskType taskType, String userName) {
        // The stored value is the enum constant's name; for example, transition type decommission
        // gives "UNENROLL".
        task.setProperty("taskBundleTaskType", taskType.toString(), userName);
    }
}
