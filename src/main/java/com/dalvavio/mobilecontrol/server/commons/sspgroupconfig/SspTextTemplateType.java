/*
 * Kinds of SSP text template, each carrying the message key returned by getMessageKey; UNKNOWN is
 * the fallback value that SspTextTemplateTypeConverter supplies.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

public enum SspTextTemplateType {

    TERMS_OF_USE("user_settings_ssp_tab_agreement"),
    POST_INSTALL_TEXT("user_settings_ssp_postInstall_text"),
    UNKNOWN("general_managedObjectType_unknown");


    private String messageKey;

    SspTextTemplateType(String messageKey) {
        this.messageKey = messageKey;
    }


    public String getMessageKey() {
        return messageKey;
    }


}
