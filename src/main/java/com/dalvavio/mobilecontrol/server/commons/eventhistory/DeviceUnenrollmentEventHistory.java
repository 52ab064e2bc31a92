/*
 * Event history subtype for a device unenrollment that stores one app identifier. The two-argument
 * constructor first copies the common fields from a base event, then sets the identifier.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;

@Entity
@DiscriminatorValue("DeviceUnenrollmentEventHistory")
public class DeviceUnenrollmentEventHistory
    extends EventHistory {
  private static final long serialVersionUID = -4571510652128607496L;

  /**
   * Validation requires a value, while the column is nullable because every subtype shares the
   * eventhistory table.
   */
  @NotNull
  @Column(name = "appidentifier", nullable = true)
  private String appIdentifier;

  public DeviceUnenrollmentEventHistory() {

  }

  public DeviceUnenrollmentEventHistory(final EventHistory eventHistory,
                                        final String appIdentifier) {
    super(eventHistory);
    setAppIdentifier(appIdentifier);
  }

  public void setAppIdentifier(String appIdentifier) {
    this.appIdentifier = appIdentifier;
  }

  public String getAppIdentifier() {
    return appIdentifier;
  }
}
