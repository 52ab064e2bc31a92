/*
 * XML mapping for the outcome of a device action; all three elements are optional, so any missing
 * one reads as null.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.action;

import org.simpleframework.xml.Element;

public class Result {

  @Element(name = "action_status", required = false)
  private Boolean actionStatus;

  @Element(name = "failure_reason", required = false)
  private String failureReason;

  /**
   * No constructor sets this field; only the setter or XML reading does.
   */
  @Element(name = "message_status", required = false)
  private Boolean messageStatus;

  public Result() {
  }

  /**
   * Sets only action status and failure reason; the boolean is boxed and message status stays
   * null.
   */
  public Result(boolean actionStatus, String failureReason) {
    this.actionStatus = actionStatus;
    this.failureReason = failureReason;
  }

  public String getFailureReason() {
    return failureReason;
  }

  public void setFailureReason(String failureReason) {
    this.failureReason = failureReason;
  }

  public Boolean getActionStatus() {
    return actionStatus;
  }

  public void setActionStatus(Boolean actionStatus) {
    this.actionStatus = actionStatus;
  }

  public Boolean getMessageStatus() {
    return messageStatus;
  }

  public void setMessageStatus(Boolean messageStatus) {
    this.messageStatus = messageStatus;
  }

}
