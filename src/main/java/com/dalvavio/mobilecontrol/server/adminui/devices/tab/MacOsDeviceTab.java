/*
 * Lists the tabs of the macOS device detail page with their URL parameter values. Every tab
 * reports macOsDevice.xhtml as its view id.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices.tab;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

public enum MacOsDeviceTab implements TabCalculator.TabCalculatorEnum {
  MACOS_STATUS_TAB("macOsStatusTab"),
  MACOS_POLICY("macosPolicies"),
  CLIENT_PROPERTIES("clientPropertiesTab"),
  CUSTOM_PROPERTIES("customPropertiesTab"),
  SERVER_PROPERTIES("serverPropertiesTab"),
  COMPLIANCE_VIOLATION("compliance"),
  INSTALLED_SOFTWARE("installedMacOsSoftwareTab"),
  INSTALLED_CERTIFICATE("installedCertificatesTab"),
  TASK("task");

  /**
   * The policy tab uses macosPolicies and the software tab installedMacOsSoftwareTab, while the
   * property and compliance tabs reuse the common values.
   */
  private String urlParam;

  MacOsDeviceTab(String urlParam) {
    this.urlParam = urlParam;
  }

  @Override
  public String getUrlParam() {
    return this.urlParam;
  }

  @Override
  public String getViewId() {
    return "/content/devices/showDevice/macOsDevice.xhtml";
  }
}
