/*
 * Carries the Android part of the exported settings as a plain Jackson bean with one getter and
 * one setter per value and no logic of its own.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown properties are skipped on read, so JSON that holds extra fields still deserializes into
 * this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSettingsAndroidJSON {

    /**
     * Kept as free text rather than an enum, so the class accepts whatever mode string the JSON
     * holds.
     */
    private String managementMode;

    /**
     * Held as a string here, unlike the ChromeOS sync interval, which is a Long.
     */
    private String smcAppSyncInterval;

    /**
     * A primitive boolean, so a missing property reads as false rather than null.
     */
    private boolean baiduPushEnabled;

    /**
     * Each of the four client URL strings is set and read on its own; none is derived from
     * another.
     */
    private String clientURL;

    private String clientAPKURL;

    private String clientSmSecURL;

    private String clientSmSecAPKURL;

    private String knoxPremiumLicenseKey;

    /**
     * Both Knox numbers are boxed Longs and stay null when the JSON does not contain them.
     */
    private Long knoxNumberOfLicenses;

    private Long knoxLicenseValidUntil;

    public String getKnoxPremiumLicenseKey() {
        return knoxPremiumLicenseKey;
    }

    public void setKnoxPremiumLicenseKey(String knoxPremiumLicenseKey) {
        this.knoxPremiumLicenseKey = knoxPremiumLicenseKey;
    }

    public Long getKnoxNumberOfLicenses() {
        return knoxNumberOfLicenses;
    }

    public void setKnoxNumberOfLicenses(Long knoxNumberOfLicenses) {
        this.knoxNumberOfLicenses = knoxNumberOfLicenses;
    }

    public Long getKnoxLicenseValidUntil() {
        return knoxLicenseValidUntil;
    }

    public void setKnoxLicenseValidUntil(Long knoxLicenseValidUntil) {
        this.knoxLicenseValidUntil = knoxLicenseValidUntil;
    }

    public String getManagementMode() {
        return managementMode;
    }

    public void setManagementMode(String managementMode) {
        this.managementMode = managementMode;
    }

    public String getSmcAppSyncInterval() {
        return smcAppSyncInterval;
    }

    public void setSmcAppSyncInterval(String smcAppSyncInterval) {
        this.smcAppSyncInterval = smcAppSyncInterval;
    }

    public boolean isBaiduPushEnabled() {
        return baiduPushEnabled;
    }

    public void setBaiduPushEnabled(boolean baiduPushEnabled) {
        this.baiduPushEnabled = baiduPushEnabled;
    }

    public String getClientURL() {
        return clientURL;
    }

    public void setClientURL(String clientURL) {
        this.clientURL = clientURL;
    }

    public String getClientAPKURL() {
        return clientAPKURL;
    }

    public void setClientAPKURL(String clientAPKURL) {
        this.clientAPKURL = clientAPKURL;
    }

    public String getClientSmSecURL() {
        return clientSmSecURL;
    }

    public void setClientSmSecURL(String clientSmSecURL) {
        this.clientSmSecURL = clientSmSecURL;
    }

    public String getClientSmSecAPKURL() {
        return clientSmSecAPKURL;
    }

    public void setClientSmSecAPKURL(String clientSmSecAPKURL) {
        this.clientSmSecAPKURL = clientSmSecAPKURL;
    }

}
