package com.dalvavio.mobilecontrol.server.commons.taskbundle.ios;

/**
 * This class is used to hold the informations about possible or forbidden tasks of a certain type.
 */
public class IosTaskBundleTaskTypeItem {

  /**
   * Type of this possible or forbidden Task Type.
   */
  private IosTaskBundleTaskType taskBundleTaskType;

  /**
   * Flag if this TaskType is available for a new IosTaskBundle.
   */
  private boolean available;

  /**
   * This IosTaskBundleTaskType is required for the currently chosen task type.
   */
  private IosTaskBundleTaskType requiredTaskTypeItem;

  /**
   * requiredTaskTypeItem may be null when the type has no prerequisite.
   */
  public IosTaskBundleTaskTypeItem(IosTaskBundleTaskType taskBundleTaskType, boolean available, IosTaskBundleTaskType requiredTaskTypeItem) {
    this.taskBundleTaskType = taskBundleTaskType;
    this.available = available;
    this.requiredTaskTypeItem = requiredTaskTypeItem;
  }

  /**
   * The no-argument constructor leaves the type and the required type null and available false.
   */
  public IosTaskBundleTaskTypeItem() {
  }

  public IosTaskBundleTaskType getTaskBundleTaskType() {
    return taskBundleTaskType;
  }

  public void setTaskBundleTaskType(IosTaskBundleTaskType taskBundleTaskType) {
    this.taskBundleTaskType = taskBundleTaskType;
  }

  public boolean isAvailable() {
    return available;
  }

  /**
   * Items are changed in place when availability is worked out again, so do not share them between
   * views.
   */
  public void setAvailable(boolean available) {
    this.available = available;
  }

  public IosTaskBundleTaskType getRequiredTaskTypeItem() {
    return requiredTaskTypeItem;
  }

  public void setRequiredTaskTypeItem(IosTaskBundleTaskType requiredTaskTypeItem) {
    this.requiredTaskTypeItem = requiredTaskTypeItem;
  }
}
