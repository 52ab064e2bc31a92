/*
 * Expiration event subtype that names the device certificate due to expire. Its copy constructor
 * takes an ExpirationEventHistory, lets the parent copy the shared fields, then sets the
 * certificate name.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;

/**
 * The stored discriminator is DeviceCertExpEventHistory, not the class name, and existing rows are
 * mapped to this class by that exact string.
 */
@Entity
@DiscriminatorValue("DeviceCertExpEventHistory")
/**
 * Event history entity for the upcoming expiration of a device certificate.
 */
public class DeviceCertExpirationEventHistory
    extends ExpirationEventHistory {

  static final long serialVersionUID = 6985512492759119400L;

  @NotNull
  @Column(name = "certificatename", nullable = true)
  private String certificateName;

  public DeviceCertExpirationEventHistory() {
  }

  public DeviceCertExpirationEventHistory(final ExpirationEventHistory eventHistory, final String certificateName) {
    super(eventHistory);
    this.setCertificateName(certificateName);
  }

  public String getCertificateName() {
    return certificateName;
  }

  public void setCertificateName(final String certificateName) {
    this.certificateName = certificateName;
  }
}
