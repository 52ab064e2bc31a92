/*
 * Says where a privacy event was recorded from. Each constant carries a message key returned by
 * getMessageKey; UNKNOWN uses the same key string as PrivacyEventType.UNKNOWN.
 */
package com.dalvavio.mobilecontrol.server.commons.privacyevent;

public enum PrivacyEventSource {
    ADMIN_UI("user_settings_general_tab_privacy_selectItem_eventSource_admin"),
    SSP("user_settings_general_tab_privacy_selectItem_eventSource_ssp"),
    UNKNOWN("user_settings_general_tab_privacy_selectItem_unknown");

    private String messageKey;

    private PrivacyEventSource(final String messageKey) {
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
