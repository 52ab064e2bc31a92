/*
 * Lists the tabs of the Windows desktop device detail page with their URL parameter values. All of
 * them share the windowsDesktopDevice.xhtml view.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices.tab;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

public enum WinDesktopDeviceTab implements TabCalculator.TabCalculatorEnum {
  WINDOWS_DESKTOP_STATUS_TAB("windowsDesktopStatusTab"),
  ASSIGNED_POLICIES("windowsDesktopPolicies"),
  DEVICE_PROPERTIES("devicePropertiesTab"),
  CUSTOM_PROPERTIES("customPropertiesTab"),
  INTERNAL_PROPERTIES("internalPropertiesTab"),
  COMPLIANCE_VIOLATION("compliance"),
  INSTALLED_APS("apps"),
  INSTALLED_CERTIFICATE("installedCertificatesTab"),
  TASK("task");

  /**
   * This platform uses devicePropertiesTab and internalPropertiesTab in place of client and server
   * properties. Its installed apps tab is selected by the plain value apps.
   */
  private String urlParam;

  WinDesktopDeviceTab(String urlParam) {
    this.urlParam = urlParam;
  }

  @Override
  public String getUrlParam() {
    return this.urlParam;
  }

  @Override
  public String getViewId() {
    return "/content/devices/showDevice/windowsDesktopDevice.xhtml";
  }
}
