/*
 * Models the LDAP account payload of a macOS configuration profile as plist values and converts it
 * to and from an NSDictionary. Single-valued settings are held as NSString or NSNumber, and the
 * accessors expose them as plain Java values. Search settings are a list of nested
 * MacOsLdapSearchSettingPayload objects that become an NSArray of dictionaries under
 * LDAPSearchSettings. getClone depends on toDict and fromDict agreeing on the same keys.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class MacOsLdap extends MacOsPayload
{
    public static final String PAYLOAD_TYPE = "com.apple.ldap.account";

    public static final String KEY_ACCOUNT_DESCRIPTION = "LDAPAccountDescription";
    public static final String KEY_ACCOUNT_HOST_NAME = "LDAPAccountHostName";
    public static final String KEY_ACCOUNT_USE_SSL = "LDAPAccountUseSSL";
    public static final String KEY_ACCOUNT_USER_NAME = "LDAPAccountUserName";
    public static final String KEY_ACCOUNT_PASSWORD = "LDAPAccountPassword";
    public static final String KEY_SEARCH_SETTINGS = "LDAPSearchSettings";

    private NSString accountDescription;
    private NSString accountHostName;
    private NSNumber accountUseSsl;
    private NSString accountUserName;
    private NSString accountPassword;
    /**
     * Null means toDict leaves the LDAPSearchSettings key out, while an empty list still writes an
     * empty array.
     */
    private List<MacOsLdapSearchSettingPayload> searchSettings;

    public MacOsLdap()
    {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures LDAP connectivity settings.");
        setPayloadOrganization("");
        setPayloadDisplayName("LDAP");

        // Each new instance gets a fresh random upper-case UUID, and the identifier is the same
        // text with hyphens turned into dots, e.g. ABCD1234-5678-90AB-CDEF-1234567890AB becomes
        // ABCD1234.5678.90AB.CDEF.1234567890AB.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        this.setPayloadUUID(uuid);
        this.setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override protected void initFromDict(NSDictionary dict)
    {
        // A missing key gives null and clears the field, and a value of another plist type throws
        // ClassCastException at the cast.
        accountDescription = (NSString) dict.objectForKey(KEY_ACCOUNT_DESCRIPTION);
        accountHostName = (NSString) dict.objectForKey(KEY_ACCOUNT_HOST_NAME);
        accountUseSsl = (NSNumber) dict.objectForKey(KEY_ACCOUNT_USE_SSL);
        accountUserName = (NSString) dict.objectForKey(KEY_ACCOUNT_USER_NAME);
        accountPassword = (NSString) dict.objectForKey(KEY_ACCOUNT_PASSWORD);

        NSArray searchSettingsNSArray = (NSArray) dict.objectForKey(KEY_SEARCH_SETTINGS);
        if (searchSettingsNSArray != null) {
            // Each array element must be a dictionary. It is read with initFromDictBuilder, which
            // fills the three search-setting keys and returns the entry so the stream can collect
            // it, and array order is kept in the list.
            searchSettings = Arrays.stream(searchSettingsNSArray.getArray())
                                   .map(nsObject -> new MacOsLdapSearchSettingPayload().initFromDictBuilder((NSDictionary) nsObject))
                                   .collect(Collectors.toList());
        } else {
            // Without the key, any list set earlier is dropped, so reading a dictionary fully
            // replaces the search settings.
            searchSettings = null;
        }
    }

    @Override protected String getSupportedPayloadType()
    {
        return PAYLOAD_TYPE;
    }

    @Override protected NSDictionary toDict()
    {
        NSDictionary dict = new NSDictionary();

        // Base payload entries go in first, and each LDAP key follows only when its field is not
        // null.
        appendBasicPropsToDict(dict);

        if (accountDescription != null)
            dict.put(KEY_ACCOUNT_DESCRIPTION, accountDescription);

        if (accountHostName != null)
            dict.put(KEY_ACCOUNT_HOST_NAME, accountHostName);

        if (accountUseSsl != null)
            dict.put(KEY_ACCOUNT_USE_SSL, accountUseSsl);

        if (accountUserName != null)
            dict.put(KEY_ACCOUNT_USER_NAME, accountUserName);

        if (accountPassword != null)
            dict.put(KEY_ACCOUNT_PASSWORD, accountPassword);

        if (searchSettings != null) {
            // Each entry is written with its own toDict, which holds only its search-setting keys,
            // and the resulting dictionaries keep list order.
            NSDictionary[] searchSettingsPayloadArray = searchSettings
                    .stream()
                    .map(searchSettingsPayload -> searchSettingsPayload.toDict())
                    .toArray(NSDictionary[]::new);

            NSArray nsArray = new NSArray(searchSettingsPayloadArray);
            dict.put(KEY_SEARCH_SETTINGS, nsArray);

        }


        return dict;
    }

    /**
     * Copies by writing to a dictionary and loading that into a new instance, so the clone holds
     * whatever fromDict restores from these keys. The plist value objects are put into the
     * dictionary as they are rather than duplicated.
     */
    public MacOsLdap getClone()
    {
        NSDictionary dictionary = toDict();

        MacOsLdap clone = new MacOsLdap();
        clone.fromDict(dictionary);

        return clone;
    }

    public String getAccountDescription() {
        return accountDescription != null ? accountDescription.toString() : null;
    }

    public void setAccountDescription(String accountDescription) {
        this.accountDescription = accountDescription != null ? new NSString(accountDescription) : null;
    }

    public String getAccountHostName() {
        return accountHostName != null ? accountHostName.toString() : null;
    }

    public void setAccountHostName(String accountHostName) {
        this.accountHostName = accountHostName != null ? new NSString(accountHostName) : null;
    }

    /**
     * Returns false both when SSL is off and when it was never set.
     */
    public boolean getAccountUseSsl() {
        return accountUseSsl != null ? accountUseSsl.boolValue() : false;
    }

    /**
     * Always stores a value, so once this is called toDict writes the key even for false, and this
     * setter cannot return it to unset.
     */
    public void setAccountUseSsl(boolean accountUseSsl) {
        this.accountUseSsl = new NSNumber(accountUseSsl);
    }

    public String getAccountUserName() {
        return accountUserName != null ? accountUserName.toString() : null;
    }

    public void setAccountUserName(String accountUserName) {
        this.accountUserName = accountUserName != null ? new NSString(accountUserName) : null;
    }

    public String getAccountPassword() {
        return accountPassword != null ? accountPassword.toString() : null;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword != null ? new NSString(accountPassword) : null;
    }

    /**
     * Hands out the stored list itself, so changes the caller makes show up in later toDict
     * output.
     */
    public List<MacOsLdapSearchSettingPayload> getSearchSettings() {
        return searchSettings;
    }

    public void setSearchSettings(List<MacOsLdapSearchSettingPayload> searchSettings) {
        this.searchSettings = searchSettings;
    }
}
