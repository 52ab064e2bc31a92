/*
 * Event history subtype for a device compliance violation that stores which compliance criterion
 * failed and, for app-list criteria, the app involved. The three-argument constructor copies the
 * common fields from a base event and sets the criterion. It also makes sure that app-list
 * criteria carry an app identifier.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;

/**
 * Events from this type are stored when an compliance violation of a device occurs.
 */
@Entity
@DiscriminatorValue("ComplianceViolationEventHistory")
public class ComplianceViolationEventHistory
    extends EventHistory {
  private static final long serialVersionUID = -6602646325194634270L;

  /**
   * Validation requires a criterion, while the column is nullable because every subtype shares the
   * eventhistory table.
   */
  @NotNull
  @Column(name = "compliancecriteriatype", nullable = true)
  private ComplianceCriteriaType complianceCriteriaType;

  @Column(name = "appidentifier", nullable = true)
  private String appIdentifier;

  public ComplianceViolationEventHistory() {

  }

  public ComplianceViolationEventHistory(EventHistory eventHistory,
                                         ComplianceCriteriaType complianceCriteriaType,
                                         String appIdentifier) {
    super(eventHistory);
    setComplianceCriteriaType(complianceCriteriaType);

    // Only the three app-list criteria require and store an identifier. With
    // general_blacklisted_apps and a null identifier the constructor throws. With any other
    // criterion, a passed identifier is dropped and the field stays null. A null criterion matches
    // none of the three, since equals is called on the constant, so it takes the no-app path.
    if (ComplianceCriteriaType.general_whitelisted_apps.equals(complianceCriteriaType)
        || ComplianceCriteriaType.general_blacklisted_apps.equals(complianceCriteriaType)
        || ComplianceCriteriaType.general_mandatory_apps.equals(complianceCriteriaType)) {
      if (appIdentifier == null) {
        throw new IllegalArgumentException("For whitelisted app complianceviolation you have to set an appIdentifier.");
      }
      setAppIdentifier(appIdentifier);
    }
  }

  public ComplianceCriteriaType getComplianceCriteriaType() {
    return complianceCriteriaType;
  }

  public void setComplianceCriteriaType(ComplianceCriteriaType complianceCriteriaType) {
    this.complianceCriteriaType = complianceCriteriaType;
  }

  public String getAppIdentifier() {
    return appIdentifier;
  }

  public void setAppIdentifier(String appIdentifier) {
    this.appIdentifier = appIdentifier;
  }
}
