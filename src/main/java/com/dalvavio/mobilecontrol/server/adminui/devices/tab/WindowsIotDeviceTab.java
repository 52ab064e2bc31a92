/*
 * Lists the Windows IoT device page tabs, pairing each constant with its URL parameter string, and
 * every constant returns one shared view id.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices.tab;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

public enum WindowsIotDeviceTab implements TabCalculator.TabCalculatorEnum {

    WINDOWS_IOT_STATUS_TAB("windowsIotStatusTab"),

    ASSIGNED_POLICIES("windowsIotPolicies"),

    DEVICE_PROPERTIES("devicePropertiesTab"),

    CUSTOM_PROPERTIES("customPropertiesTab"),

    INTERNAL_PROPERTIES("internalPropertiesTab"),

    COMPLIANCE_VIOLATION("compliance"),

    INSTALLED_CERTIFICATE("installedCertificatesTab"),

    TASK("task");

    private String urlParam;

    WindowsIotDeviceTab(String urlParam) {
        this.urlParam = urlParam;
    }

    @Override
    public String getUrlParam() {
        return urlParam;
    }

    @Override
    public String getViewId() {
        // Returns one fixed page for all constants, so only the URL parameter tells the tabs
        // apart.
        return "/content/devices/showDevice/windowsIotDevice.xhtml";
    }

}
