/*
 * Lists the tabs of the Android IoT device page, pairing each constant with the URL parameter
 * string passed to its constructor, while every constant reports the same view id.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices.tab;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

public enum AndroidIotDeviceTab implements TabCalculator.TabCalculatorEnum {

    ANDROID_IOT_STATUS_TAB("androidIotStatusTab"),

    INSTALL_POLICIES("androidIotPolicies"),

    CLIENT_PROPERTIES("clientPropertiesTab"),

    CUSTOMER_PROPERTIES("customPropertiesTab"),

    SERVER_PROPERTIES("serverPropertiesTab"),

    COMPLIANCE_VIOLATION("compliance"),

    INSTALLED_ANDROID_APP("installedAndroidAppsTab"),

    INSTALLED_SYSTEM_APP("installedSystemAppsTab"),

    INSTALLED_CERTIFICATES("installedCertificatesTab"),

    TASKS("task");

    private String urlParam;

    AndroidIotDeviceTab(String urlParam) {
        this.urlParam = urlParam;
    }

    @Override
    public String getUrlParam() {
        return urlParam;
    }

    @Override
    public String getViewId() {
        return "/content/devices/showDevice/androidIotDevice.xhtml";
    }

}
