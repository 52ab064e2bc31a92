/*
 * Plain bean pairing an Android task bundle task type with an availability flag and the task type
 * that has to be present before it; it has no logic beyond its getters, setters and two
 * constructors.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.android;

/**
 * Each TaskType has a required TaskType item which has to be set before the dependent item could be created
 *
 */
public class AndroidTaskBundleTaskTypeItem {
    private AndroidTaskBundleTaskType taskBundleTaskType;
    private boolean available;
    /**
     * The prerequisite type. The no-argument constructor leaves it and the task type null and
     * available false.
     */
    private AndroidTaskBundleTaskType requiredTaskTypeItem;

    public AndroidTaskBundleTaskTypeItem(AndroidTaskBundleTaskType taskBundleTaskType, boolean available, AndroidTaskBundleTaskType requiredTaskTypeItem) {
        this.taskBundleTaskType = taskBundleTaskType;
        this.available = available;
        this.requiredTaskTypeItem = requiredTaskTypeItem;
    }

    public AndroidTaskBundleTaskTypeItem() {
    }

    public AndroidTaskBundleTaskType getTaskBundleTaskType() {
        return taskBundleTaskType;
    }

    public void setTaskBundleTaskType(AndroidTaskBundleTaskType taskBundleTaskType) {
        this.taskBundleTaskType = taskBundleTaskType;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public AndroidTaskBundleTaskType getRequiredTaskTypeItem() {
        return requiredTaskTypeItem;
    }

    public void setRequiredTaskTypeItem(AndroidTaskBundleTaskType requiredTaskTypeItem) {
        this.requiredTaskTypeItem = requiredTaskTypeItem;
    }
}
