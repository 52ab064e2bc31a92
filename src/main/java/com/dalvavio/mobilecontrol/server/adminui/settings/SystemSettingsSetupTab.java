/*
 * Lists the system setup tabs, each paired with the short value used as its URL parameter. Every
 * constant shares the same settings view id, so tabs differ only by that parameter; "azure" is the
 * value used in the tab=azure query after an Azure unbind.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

/**
 * Available system settings tabs
 */
public enum SystemSettingsSetupTab implements TabCalculator.TabCalculatorEnum {
    LICENSE("lic"), SSL_CERTITFICATES("ssl_cert"), APNS("apns"), AIRPLAY("airplay"), AFW("afw"), VPP("vpp"), APPLE_DEP("dep"),
    APPLE_DEP_PROFILES("depProfile"),
    APPLE_DEP_CENTRAL_USER_MANAGEMENT("depCentralUserManagement"), KNOX("knox"), SCEP("scep"), REAP_SETUP("reap"),
    NAC_SETUP("nac"), SMTP("smtp"), HTTP_PROXY("proxy"),
    ACESS_WHITELIST("access"), FILEUPLOAD_SIZE("file"), AUDIT_LOG("audit"), USER_SETUP("user"), SGN("sgn"), SYSTEM_MESSAGES("messages"), DUO("duo"),
    AZURE("azure"), AZURE_MTD("azureMtd"), THIRD_PARTY_EMM("thirdPartyEmm"), KNOX_MOBILE_ENROLLMENT("knoxMobileEnrollment"), ZERO_TOUCH_ENROLLMENT("zeroTouchEnrollment");

    /**
     * Set once by the constructor and returned by getUrlParam.
     */
    private String urlParam;

    private SystemSettingsSetupTab(String urlParam) {
        this.urlParam = urlParam;
    }

    @Override
    public String getUrlParam() {
        return urlParam;
    }

    @Override
    public String getViewId() {
        // Same page for every constant; only the URL parameter selects the tab.
        return "/content/settings/system_setup/showSettings.xhtml";
    }

}
