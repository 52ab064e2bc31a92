/*
 * Tags each task bundle task with a macOS task type derived from its transition type.
 * migrateToEnum keeps the given list in taskList and walks it. For each task it looks the
 * transition type up in TYPE_MAPPER and, on a hit, passes the task, the mapped type and the user
 * name to setProperty, which writes the type's name. Tasks whose transition type has no entry are
 * left untouched.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.macos;

import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.faces.view.ViewScoped;

/**
 * Sets the macOS task bundle task type property on {@link TaskBundleTask}s based on their transition type
 */
@ViewScoped
public class MacOsTaskBundleTaskMigrator implements Serializable {

    private static final long serialVersionUID = 955742693551462552L;
    /**
     * Eight transition types map one-to-one onto the eight macOS task types; any other transition
     * type yields no property.
     */
    public static final Map<TransitionType, MacOsTaskBundleTaskType> TYPE_MAPPER;

    static {
        final EnumMap<TransitionType, MacOsTaskBundleTaskType> tmpTypeMapper = new EnumMap<>(TransitionType.class);
        tmpTypeMapper.put(TransitionType.enroll, MacOsTaskBundleTaskType.ENROLL_FULL_MDM);
        tmpTypeMapper.put(TransitionType.install_profile, MacOsTaskBundleTaskType.INSTALL_PROFILE);
        tmpTypeMapper.put(TransitionType.uninstall_profile, MacOsTaskBundleTaskType.UNINSTALL_PROFILE);
        tmpTypeMapper.put(TransitionType.install_app, MacOsTaskBundleTaskType.INSTALL_APP);
        tmpTypeMapper.put(TransitionType.uninstall_app, MacOsTaskBundleTaskType.UNINSTALL_APP);
        tmpTypeMapper.put(TransitionType.send_msg, MacOsTaskBundleTaskType.SEND_MESSAGE);
        tmpTypeMapper.put(TransitionType.decommission, MacOsTaskBundleTaskType.UNENROLL);
        tmpTypeMapper.put(TransitionType.wipe, MacOsTaskBundleTaskType.WIPE);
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
     * Migrates {@link TransitionType}s to {@link MacOsTaskBundleTaskType}s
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

    protected void setProperty(TaskBundleTask task, MacOsTaskBundleTaskType taskType, String userName) {
        // The stored value is the enum constant's name; for example, transition type wipe gives
        // "WIPE".
        task.setProperty("taskBundleTaskType", taskType.toString(), userName);
    }

}
