/*
 * Lists the tabs of the Chrome OS device detail page with the URL parameter value for each. Every
 * tab shares the chromeDevice.xhtml view id.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices.tab;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

public enum ChromeDeviceTab implements TabCalculator.TabCalculatorEnum {
  CHROME_OS_STATUS_TAB("chromeStatusTab"),
  ASSIGNED_POLICIES("chromePolicies"),
  CLIENT_PROPERTIES("clientPropertiesTab"),
  CUSTOM_PROPERTIES("customPropertiesTab"),
  SERVER_PROPERTIES("serverPropertiesTab"),
  COMLIANCE_VIOLATION("compliance"),
  INSTALLED_APPS("installedChromeAppsTab"),
  TASK("task");

  /**
   * This value is read through getUrlParam; for example, INSTALLED_APPS maps to
   * installedChromeAppsTab.
   */
  private String urlParam;

  ChromeDeviceTab(String urlParam) {
    this.urlParam = urlParam;
  }

  @Override
  public String getUrlParam() {
    return this.urlParam;
  }

  @Override
  public String getViewId() {
    return "/content/devices/showDevice/chromeDevice.xhtml";
  }
}
