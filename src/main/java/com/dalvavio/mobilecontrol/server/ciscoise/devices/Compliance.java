package com.dalvavio.mobilecontrol.server.ciscoise.devices;

import org.simpleframework.xml.Element;

/**
 * Compliance attribute of a device: the status, and for a non-compliant device why and what to do;
 * unset reason and remediation are left out of the XML.
 */
public class Compliance {

  /**
   * Primitive and required: an unset status is written as false, and reading a compliance element
   * without status fails.
   */
  @Element(name = "status")
  private boolean status;

  @Element(name = "failure_reason", required = false)
  private String failureReason;

  @Element(name = "remediation", required = false)
  private String remediation;

  public boolean getStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public String getFailureReason() {
    return failureReason;
  }

  public void setFailureReason(String failureReason) {
    this.failureReason = failureReason;
  }

  public String getRemediation() {
    return remediation;
  }

  public void setRemediation(String remediation) {
    this.remediation = remediation;
  }
}
