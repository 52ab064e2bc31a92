package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator for comparing the position of {@link TaskBundleTask task bundle tasks}
 */
public class TaskBundleTaskComparator implements Comparator <TaskBundleTask> , Serializable{

    private static final long serialVersionUID = 2352996624518777007L;

    /**
     * Throws a NullPointerException if either position is null, even though the column is non-null
     * only once the task is persisted. Equal positions compare as 0.
     */
    @Override
    public int compare(TaskBundleTask o1, TaskBundleTask o2) {
        return o1.getPosition().compareTo(o2.getPosition());
    }

}
