/*
 * Names the kinds of privacy event: localization, localization authorization granted or revoked,
 * app visibility granted or revoked, and UNKNOWN. Each constant holds a message key that
 * getMessageKey returns.
 */
package com.dalvavio.mobilecontrol.server.commons.privacyevent;

public enum PrivacyEventType {
    LOCALIZATION("user_settings_general_tab_privacy_selectItem_eventType_localization"),
    LOCALIZATION_AUTHORIZATION_GRANTED("user_settings_general_tab_privacy_selectItem_eventType_localizationGranted"),
    LOCALIZATION_AUTHORIZATION_REVOKED("user_settings_general_tab_privacy_selectItem_eventType_localizationRevoked"),
    APPS_VISIBILITY_GRANTED("user_settings_general_tab_privacy_selectItem_eventType_appsVisibiltyGranted"),
    APPS_VISIBILITY_REVOKED("user_settings_general_tab_privacy_selectItem_eventType_appsVisibiltyRevoked"),
    UNKNOWN("user_settings_general_tab_privacy_selectItem_unknown");

    String messageKey;

    PrivacyEventType(final String messageKey){
        this.messageKey= messageKey;
    }

    public String getMessageKey(){
        return this.messageKey;
    }
}
