/*
 * Enumerates the tabs of the Android device detail page, each paired with the URL parameter value
 * that selects it. All of them return androidDevice.xhtml as the view id the tab calculator uses.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices.tab;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

public enum AndroidDeviceTab implements TabCalculator.TabCalculatorEnum {
  ANDROID_STATUS_TAB("androidStatusTab"),
  ASSIGNED_POLICIES("androidPolicies"),
  CLIENT_PROPERTIES("clientPropertiesTab"),
  CUSTOM_PROPERTIES("customPropertiesTab"),
  SERVER_PROPERTIES("serverPropertiesTab"),
  COMLIANCE_VIOLATION("compliance"),
  INSTALLED_APPS("installedAndroidAppsTab"),
  INSTALLED_SYSTEM_APPS("installedSystemAppsTab"),
  INSTALLED_CONTAINER_APPS("installedAndroidContainerAppsTab"),
  INSTALLED_CONTAINER_SYSTEM_APPS("installedAndroidContainerSystemAppsTab"),
  SCAN_RESULT("scanResultTab"),
  INSTALLED_CERTIFICATES("installedCertificatesTab"),
  TASKS("task");

  /**
   * Several values, such as clientPropertiesTab, compliance and task, are the same strings used by
   * the other device tab enums, so they only identify a tab together with the view id.
   */
  private String urlParam;

  AndroidDeviceTab(String urlParam) {
    this.urlParam = urlParam;
  }

  @Override
  public String getUrlParam() {
    return this.urlParam;
  }

  @Override
  public String getViewId() {
    return "/content/devices/showDevice/androidDevice.xhtml";
  }
}
