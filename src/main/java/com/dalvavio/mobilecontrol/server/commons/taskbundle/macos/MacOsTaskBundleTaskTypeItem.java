/*
 * Mutable holder pairing one macOS task type with an availability flag and an optional required
 * type, for display. determineAvailableTaskTypes reads the type and rewrites the flag.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.macos;

/**
 * Items required to display the state of a MacOsTaskBundleTaskType
 */
public class MacOsTaskBundleTaskTypeItem {

    /**
     * Checked against the exclusion set; a null type is never contained in an EnumSet, so it
     * counts as available.
     */
    private MacOsTaskBundleTaskType taskBundleTaskType;
    /**
     * Set to true at creation by getAvailableTaskTypeItemsForCustomer and overwritten by each
     * determineAvailableTaskTypes call.
     */
    private boolean available;
    /**
     * getAvailableTaskTypeItemsForCustomer passes null here.
     */
    private MacOsTaskBundleTaskType requiredTaskTypeItem;

    public MacOsTaskBundleTaskTypeItem(MacOsTaskBundleTaskType taskBundleTaskType, boolean available,
            MacOsTaskBundleTaskType requiredTaskTypeItem) {
        this.taskBundleTaskType = taskBundleTaskType;
        this.available = available;
        this.requiredTaskTypeItem = requiredTaskTypeItem;
    }

    /**
     * Leaves both types null and available false until the setters are called.
     */
    public MacOsTaskBundleTaskTypeItem() {
    }

    public MacOsTaskBundleTaskType getTaskBundleTaskType() {
        return taskBundleTaskType;
    }

    public void setTaskBundleTaskType(MacOsTaskBundleTaskType taskBundleTaskType) {
        this.taskBundleTaskType = taskBundleTaskType;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public MacOsTaskBundleTaskType getRequiredTaskTypeItem() {
        return requiredTaskTypeItem;
    }

    public void setRequiredTaskTypeItem(MacOsTaskBundleTaskType requiredTaskTypeItem) {
        this.requiredTaskTypeItem = requiredTaskTypeItem;
    }
}
