/*
 * Mutable holder pairing a Chrome task type with whether it may currently be added to a bundle and
 * an optional required type. The no-argument constructor leaves the type and required type null
 * and available false.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome;

public class ChromeTaskBundleTaskTypeItem {

  private ChromeTaskBundleTaskType taskBundleTaskType;

  /**
   * Created as true by getAvailableTaskTypeItemsForCustomer and overwritten by
   * determineAvailableTaskTypes.
   */
  private boolean available;

  /**
   * getAvailableTaskTypeItemsForCustomer passes null here.
   */
  private ChromeTaskBundleTaskType requiredTaskTypeItem;

  public ChromeTaskBundleTaskTypeItem(ChromeTaskBundleTaskType taskBundleTaskType, boolean available, ChromeTaskBundleTaskType requiredTaskTypeItem) {
    this.taskBundleTaskType = taskBundleTaskType;
    this.available = available;
    this.requiredTaskTypeItem = requiredTaskTypeItem;
  }

  public ChromeTaskBundleTaskTypeItem() {
  }

  public ChromeTaskBundleTaskType getTaskBundleTaskType() {
    return taskBundleTaskType;
  }

  public void setTaskBundleTaskType(ChromeTaskBundleTaskType taskBundleTaskType) {
    this.taskBundleTaskType = taskBundleTaskType;
  }

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }

  public ChromeTaskBundleTaskType getRequiredTaskTypeItem() {
    return requiredTaskTypeItem;
  }

  public void setRequiredTaskTypeItem(ChromeTaskBundleTaskType requiredTaskTypeItem) {
    this.requiredTaskTypeItem = requiredTaskTypeItem;
  }
}
