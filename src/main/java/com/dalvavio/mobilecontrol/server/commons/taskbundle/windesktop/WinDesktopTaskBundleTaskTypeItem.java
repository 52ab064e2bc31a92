/*
 * Mutable holder pairing one Windows desktop task type with an availability flag and an optional
 * required type, for display. determineAvailableTaskTypes reads the type and rewrites the flag.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.windesktop;

/**
 * Items required to display the state of a WinDesktopTaskBundleTaskType
 */
public class WinDesktopTaskBundleTaskTypeItem {

    /**
     * Checked against the exclusion set; a null type is never contained in an EnumSet, so it
     * counts as available.
     */
    private WinDesktopTaskBundleTaskType taskBundleTaskType;
    /**
     * Set to true at creation by getAvailableTaskTypeItemsForCustomer and overwritten by each
     * determineAvailableTaskTypes call.
     */
    private boolean available;
    /**
     * getAvailableTaskTypeItemsForCustomer passes null here.
     */
    private WinDesktopTaskBundleTaskType requiredTaskTypeItem;

    public WinDesktopTaskBundleTaskTypeItem(WinDesktopTaskBundleTaskType taskBundleTaskType, boolean available, WinDesktopTaskBundleTaskType requiredTaskTypeItem) {
        this.taskBundleTaskType = taskBundleTaskType;
        this.available = available;
        this.requiredTaskTypeItem = requiredTaskTypeItem;
    }

    /**
     * Leaves both types null and available false until the setters are called.
     */
    public WinDesktopTaskBundleTaskTypeItem() {
    }

    public WinDesktopTaskBundleTaskType getTaskBundleTaskType() {
        return taskBundleTaskType;
    }

    public void setTaskBundleTaskType(WinDesktopTaskBundleTaskType taskBundleTaskType) {
        this.taskBundleTaskType = taskBundleTaskType;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public WinDesktopTaskBundleTaskType getRequiredTaskTypeItem() {
        return requiredTaskTypeItem;
    }

    public void setRequiredTaskTypeItem(WinDesktopTaskBundleTaskType requiredTaskTypeItem) {
        this.requiredTaskTypeItem = requiredTaskTypeItem;
    }
}
