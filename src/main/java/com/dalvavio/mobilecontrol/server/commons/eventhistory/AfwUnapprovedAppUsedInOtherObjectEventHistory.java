/*
 * Event history subtype that records one app identifier and is told apart from other rows of the
 * shared eventhistory table by its discriminator value. The two-argument constructor lets the
 * parent copy the common fields from a base event, then sets the identifier.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;

@Entity
@DiscriminatorValue("AfwUnapprovedAppUsedInOtherObjectEventHistory")
public class AfwUnapprovedAppUsedInOtherObjectEventHistory
    extends EventHistory {
  private static final long serialVersionUID = 8827915911044209174L;

  /**
   * Bean validation requires a value, while the column stays nullable because rows of other
   * subtypes in the same single table have none.
   */
  @NotNull
  @Column(name = "appidentifier", nullable = true)
  private String appIdentifier;

  public AfwUnapprovedAppUsedInOtherObjectEventHistory() {

  }

  public AfwUnapprovedAppUsedInOtherObjectEventHistory(EventHistory eventHistory,
                                                       String appIdentifier) {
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
