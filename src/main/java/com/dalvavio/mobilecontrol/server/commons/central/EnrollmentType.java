/*
 * Lists the enrollment kinds, each tied to a fixed transfer name that transferName() returns; that
 * string differs in form from the constant's own name, e.g. "afwProfileOwned".
 */
package com.dalvavio.mobilecontrol.server.commons.central;

public enum EnrollmentType {
  FULL("full"),
  AFW_PROFILE_OWNED("afwProfileOwned"),
  AFW_DEVICE_OWNED("afwDeviceOwned"),
  DALVAVIO_CONTAINER_ONLY("dalvavioContainerOnly"),
  SMSEC_ONLY("smsecOnly"),
  CHROME_SECURITY("chromeSecurity"),
  IOS_USER_ENROLLMENT("iosUserEnrollment"),
  UNKNOWN("unknown");

  private String transferName;

  EnrollmentType(String transferName){
    this.transferName = transferName;
  }

  public String transferName(){return transferName;}

}
