/*
 * Holds one LDAP search setting (description, search base and scope) as plist strings, as an
 * element of the LDAP payload's search settings array. initFromDictBuilder fills it from a nested
 * dictionary, and toDict writes it back with the same three keys. It reports no payload type of
 * its own.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

public class MacOsLdapSearchSettingPayload extends MacOsPayload {

    public static final String KEY_SEARCH_SETTING_DESCRIPTION = "LDAPSearchSettingDescription";
    public static final String KEY_SEARCH_SETTING_SEARCH_BASE = "LDAPSearchSettingSearchBase";
    public static final String KEY_SEARCH_SETTING_SCOPE = "LDAPSearchSettingScope";

    private NSString searchSettingDescription;
    private NSString searchSettingSearchBase;
    private NSString searchSettingScope;

    @Override
    protected void initFromDict(NSDictionary dict) {
        searchSettingDescription = (NSString) dict.objectForKey(KEY_SEARCH_SETTING_DESCRIPTION);
        searchSettingSearchBase = (NSString) dict.objectForKey(KEY_SEARCH_SETTING_SEARCH_BASE);
        searchSettingScope = (NSString) dict.objectForKey(KEY_SEARCH_SETTING_SCOPE);
    }

    /**
     * Does the same reads as initFromDict but returns this, so a stream can create and fill an
     * entry in one map step. Each missing key sets its field to null, replacing any earlier value.
     */
    protected MacOsLdapSearchSettingPayload initFromDictBuilder(NSDictionary dict) {
        searchSettingDescription = (NSString) dict.objectForKey(KEY_SEARCH_SETTING_DESCRIPTION);
        searchSettingSearchBase = (NSString) dict.objectForKey(KEY_SEARCH_SETTING_SEARCH_BASE);
        searchSettingScope = (NSString) dict.objectForKey(KEY_SEARCH_SETTING_SCOPE);

        return this;
    }

    /**
     * Returns null because this entry has no payload type and only appears nested inside the LDAP
     * payload.
     */
    @Override
    protected String getSupportedPayloadType() {
        return null;
    }

    @Override
    protected NSDictionary toDict() {
        // Unlike the top-level payloads, no base payload entries are added here. The dictionary
        // holds at most the three search-setting keys, each only when its field is set.
        NSDictionary dict = new NSDictionary();

        if (searchSettingDescription != null)
            dict.put(KEY_SEARCH_SETTING_DESCRIPTION, searchSettingDescription);

        if (searchSettingSearchBase != null)
            dict.put(KEY_SEARCH_SETTING_SEARCH_BASE, searchSettingSearchBase);


        if (searchSettingScope != null)
            dict.put(KEY_SEARCH_SETTING_SCOPE, searchSettingScope);

        return dict;
    }

    public String getSearchSettingDescription() {
        return searchSettingDescription != null ? searchSettingDescription.toString() : null;
    }

    public void setSearchSettingDescription(String searchSettingDescription) {
        this.searchSettingDescription = searchSettingDescription != null ? new NSString(searchSettingDescription) : null;
    }

    public String getSearchSettingSearchBase() {
        return searchSettingSearchBase != null ? searchSettingSearchBase.toString() : null;
    }

    public void setSearchSettingSearchBase(String searchSettingSearchBase) {
        this.searchSettingSearchBase = searchSettingSearchBase != null ? new NSString(searchSettingSearchBase) : null;
    }

    public String getSearchSettingScope() {
        return searchSettingScope != null ? searchSettingScope.toString() : null;
    }

    public void setSearchSettingScope(String searchSettingScope) {
        this.searchSettingScope = searchSettingScope != null ? new NSString(searchSettingScope) : null;
    }

    @Override
    public String toString() {
        return "MacOsLdapSearchSettingPayload [searchSettingDescription="
                + searchSettingDescription + ", searchSettingSearchBase="
                + searchSettingSearchBase + ", searchSettingScope="
                + searchSettingScope + "]";
    }
}
