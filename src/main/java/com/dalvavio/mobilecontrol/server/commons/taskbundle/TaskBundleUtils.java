package com.dalvavio.mobilecontrol.server.commons.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome.ChromeTaskBundleTaskTools;
import com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome.ChromeTaskBundleTaskType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * Utility methods for task bundles
 *
 */
public class TaskBundleUtils {

    /**
     * Check the consistency of the given task bundle tasks.
     *
     * @param currentTaskBundle To be checked
     * @param taskTypeConverter Converts the stored task type string into the task type
     * @param taskTypeTools Returns the task types which must not occur above the given task type
     * @return the position of inconsistent task or 0 if there is no inconsistency
     */
    public static <T> int checkTaskBundleConsistency(TaskBundle currentTaskBundle, Function<String, T> taskTypeConverter, Function<T, Set<T>> taskTypeTools) {
        // Returns the position of the first violation found, so 0 doubles as "consistent"; a
        // violation by the task at position 0 itself can never be reported.
        boolean isConsistent = true;
        int taskPosition = 0;

        for (TaskBundleTask task : currentTaskBundle.getTaskBundleTasks()) {
            // Skip the first task
            if (task.getPosition().intValue() == 0)
                continue;

            // A task's type is checked against the types of all tasks listed before it in the
            // bundle; a forbidden type anywhere above makes the bundle inconsistent.
            T taskType = taskTypeConverter.apply(task.getPropertyValue("taskBundleTaskType"));
            List<TaskBundleTask> tasksToCheck = getTaskBundleTasksAboveGivenTask(currentTaskBundle, task);

            Set<T> forbiddenTasks = taskTypeTools.apply(taskType);

            for (TaskBundleTask tmpTask : tasksToCheck) {
                T typeToCheck = taskTypeConverter.apply(tmpTask.getPropertyValue("taskBundleTaskType"));

                if (forbiddenTasks.contains(typeToCheck)) {
                    taskPosition = task.getPosition();
                    isConsistent = false;
                    break;
                } else {
                    // Only reached for tasks above that passed the type rule; a managed object
                    // used by another task in the bundle also counts as a violation, reported at
                    // that other task's position.
                    int foundTaskPosition = checkMultipleOccurenciesOfManagedObjects(currentTaskBundle, tmpTask);

                    if ( foundTaskPosition > 0) {
                        taskPosition = foundTaskPosition;
                        isConsistent = false;
                        break;
                    }
                }
            }

            // Stops at the first inconsistent task, so only one position is reported even if
            // several tasks break the rules.
            if (!isConsistent)
                break;
        }

        return taskPosition;
    }

    /**
     * Check the consistency of the given Chrome task bundle tasks.
     *
     * @param currentTaskBundle To be checked
     * @return the position of inconsistent task or 0 if there is no inconsistency
     */
    public static int checkChromeTaskBundleConsistency(TaskBundle currentTaskBundle) {
        boolean isConsistent = true;
        int taskPosition = 0;

        for (TaskBundleTask task : currentTaskBundle.getTaskBundleTasks()) {
            // Skip the first task
            if (task.getPosition().intValue() == 0)
                continue;

            // valueOf throws IllegalArgumentException for an unknown or missing type string, and
            // TASKS_TYPE_RULES must hold an entry for every type used, or forbiddenTasks is null
            // at the check below.
            ChromeTaskBundleTaskType taskType = ChromeTaskBundleTaskType.valueOf(task.getPropertyValue("taskBundleTaskType"));
            List<TaskBundleTask> tasksToCheck = getTaskBundleTasksAboveGivenTask(currentTaskBundle, task);

            Set<ChromeTaskBundleTaskType> forbiddenTasks = ChromeTaskBundleTaskTools.TASKS_TYPE_RULES.get(taskType);

            // Unlike the generic check, this one does not look for managed objects used more than
            // once.
            for (TaskBundleTask tmpTask : tasksToCheck) {
                ChromeTaskBundleTaskType typeToCheck = ChromeTaskBundleTaskType.valueOf(tmpTask.getPropertyValue("taskBundleTaskType"));

                if (forbiddenTasks.contains(typeToCheck)) {
                    taskPosition = task.getPosition();
                    isConsistent = false;
                    break;
                }
            }

            if (!isConsistent)
                break;
        }

        return taskPosition;
    }

    /**
     * Finds and returns all tasks above the given task
     *
     * @param currentTaskBundle Contains tasks to be checked
     * @param task Given task, tasks are collected until it is reached
     * @return list of tasks above the given task
     */
    protected static List<TaskBundleTask> getTaskBundleTasksAboveGivenTask(TaskBundle currentTaskBundle, TaskBundleTask task) {
        // Relies on the iteration order of getTaskBundleTasks() matching position order; if the
        // given task is not in the bundle, every task is returned.
        List<TaskBundleTask> tasksAboveGivenTask = new ArrayList<TaskBundleTask>();
        for (TaskBundleTask tmpTask : currentTaskBundle.getTaskBundleTasks()) {
            if (tmpTask.equals(task))
                break;

            tasksAboveGivenTask.add(tmpTask);
        }

        return tasksAboveGivenTask;
    }

    /**
     * Checks if the same managed objects occur multiple times inside the same task bundle
     *
     * @param taskBundle Contains tasks to be checked
     * @param selectedTask Selected task to check
     * @return position of task which represents the managed object which already exists inside the task bundle
     */
    protected static int checkMultipleOccurenciesOfManagedObjects(TaskBundle taskBundle ,TaskBundleTask selectedTask) {
        int managedObjectPos = 0;

        // Escape if managed object IS null
        if(selectedTask.getManagedObject() == null)
            return managedObjectPos;

        Long managedObjectId = selectedTask.getManagedObject().getManagedObjectId();

        // Tasks are told apart by position, not identity, so a duplicate must sit at a different
        // position; findAny gives no guarantee which duplicate is reported when there are several.
        Optional<TaskBundleTask> taskOpt = taskBundle.takeTaskBundleTasksList().stream()
                .filter(task -> !task.getPosition().equals(selectedTask.getPosition()))
                .filter(task -> task.getManagedObject() != null)
                .filter(task -> task.getManagedObject().getManagedObjectId().equals(managedObjectId))
                .findAny();

        if(taskOpt.isPresent()) {
            TaskBundleTask foundTask = taskOpt.get();
            managedObjectPos = foundTask.getPosition();
        }

        return managedObjectPos;
    }

}
