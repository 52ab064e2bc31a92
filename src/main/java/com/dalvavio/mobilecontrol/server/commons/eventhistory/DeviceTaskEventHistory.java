/*
 * Event history subtype that records a device task action as a plain string. The copy constructor
 * takes the common fields from a base event, then sets the action.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;

@Entity
@DiscriminatorValue("DeviceTaskEventHistory")
public class DeviceTaskEventHistory
    extends EventHistory {
  private static final long serialVersionUID = 8255084900565219450L;

  /**
   * Validation demands a value, while the shared table column allows null for other subtypes.
   */
  @NotNull
  @Column(name = "taskaction", nullable = true)
  private String taskaction;

  public DeviceTaskEventHistory() {
  }

  public DeviceTaskEventHistory(final EventHistory eventHistory, final String taskaction) {
    super(eventHistory);
    setTaskAction(taskaction);
  }

  public void setTaskAction(final String taskaction) {
    this.taskaction = taskaction;
  }

  public String getTaskAction() {
    return taskaction;
  }
}
