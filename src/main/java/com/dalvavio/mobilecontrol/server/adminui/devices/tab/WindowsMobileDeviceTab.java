/*
 * Lists the tabs of the Windows Mobile device detail page with their URL parameter values. All of
 * them share the windowsMobileDevice.xhtml view.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices.tab;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

public enum WindowsMobileDeviceTab implements TabCalculator.TabCalculatorEnum {
  WINDOWS_MOBILE_STATUS_TAB("windowsMobileStatusTab"),
  ASSIGNED_POLICIES("windowsMobilePolicies"),
  DEVICE_PROPERTIES("devicePropertiesTab"),
  CUSTOM_PROPERTIES("customPropertiesTab"),
  INTERNAL_PROPERTIES("internalPropertiesTab"),
  COMLIANCE_VIOLATION("compliance"),
  INSTALLED_CERTIFICATE("installedCertificatesTab"),
  TASK("task");

  /**
   * Like the Windows desktop tabs, these use devicePropertiesTab and internalPropertiesTab, but no
   * installed apps tab is defined here.
   */
  private String urlParam;

  WindowsMobileDeviceTab(String urlParam) {
    this.urlParam = urlParam;
  }

  @Override
  public String getUrlParam() {
    return this.urlParam;
  }

  @Override
  public String getViewId() {
    return "/content/devices/showDevice/windowsMobileDevice.xhtml";
  }
}
