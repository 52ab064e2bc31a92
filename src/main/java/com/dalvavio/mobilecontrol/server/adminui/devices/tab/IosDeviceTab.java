/*
 * Lists the tabs of the iOS device detail page with their URL parameter values. All of them
 * resolve to the iosDevice.xhtml view for the tab calculator.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices.tab;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

public enum IosDeviceTab implements TabCalculator.TabCalculatorEnum {
  IOS_STATUS_TAB("iosStatusTab"),
  ASSIGNED_POLICIES("iosPolicies"),
  CLIENT_PROPERTIES("clientPropertiesTab"),
  CUSTOM_PROPERTIES("customPropertiesTab"),
  SERVER_PROPERTIES("serverPropertiesTab"),
  COMPLIANCE_VIOLATION("compliance"),
  INSTALLED_SOFTWARE("installedIosSoftwareTab"),
  INSTALLED_CERTIFICATE("installedCertificatesTab"),
  TASK("task");

  /**
   * For example, INSTALLED_SOFTWARE is selected by installedIosSoftwareTab, while TASK uses the
   * plain value task shared with other platforms.
   */
  private String urlParam;

  IosDeviceTab(String urlParam) {
    this.urlParam = urlParam;
  }

  @Override
  public String getUrlParam() {
    return this.urlParam;
  }

  @Override
  public String getViewId() {
    return "/content/devices/showDevice/iosDevice.xhtml";
  }
}
