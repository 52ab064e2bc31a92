/*
 * Maps a web content filter payload between its property-list dictionary form and typed Java
 * getters and setters. initFromDict reads a parsed NSDictionary into the fields, and toDict builds
 * a fresh NSDictionary from them, writing only the fields that are set. Fields hold plist objects
 * (NSString, NSNumber, NSDictionary) or plain String arrays and lists, and null means the key is
 * absent. Public setters take plain Java types, and private overloads with the same names take
 * plist objects for use by initFromDict. The built-in filter keys and the plugin keys share one
 * object, and nothing here checks which group matches the stored FilterType.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.MapUtils;

public class WebContentFilter extends Payload {

    public static final String PAYLOAD_TYPE = "com.apple.webcontent-filter";

    // Filter types
    protected static final String KEY_FILTER_TYPE = "FilterType";
    /**
     * These are the values FilterType is meant to hold, but setFilterType accepts any string, and
     * toDict writes every non-null field whatever type is stored.
     */
    public static final String FILTER_TYPE_BUILTIN = "BuiltIn";
    public static final String FILTER_TYPE_PLUGIN = "Plugin";

    // BuiltIn filter type
    protected static final String KEY_BUILTIN_AUTO_FILTER_ENABLED = "AutoFilterEnabled";
    protected static final String KEY_BUILTIN_PERMITTED_URLS = "PermittedURLs";
    protected static final String KEY_BUILTIN_WHITELISTED_BOOKMARKS = "WhitelistedBookmarks";
    protected static final String KEY_BUILTIN_BLACKLISTED_URLS = "BlacklistedURLs";
    // WhitelistedBookmarks
    protected static final String KEY_BUILTIN_URL = "URL";
    protected static final String KEY_BUILTIN_BOOKMARK_PATH = "BookmarkPath";
    protected static final String KEY_BUILTIN_TITLE = "Title";


    // Plugin filter type
    protected static final String KEY_PLUGIN_USERDEFINEDNAME = "UserDefinedName";
    protected static final String KEY_PLUGIN_PLUGIN_BUNDLE_ID = "PluginBundleID";
    protected static final String KEY_PLUGIN_FILTER_BROWSERS = "FilterBrowsers";
    protected static final String KEY_PLUGIN_FILTER_SOCKETS = "FilterSockets";
    protected static final String KEY_PLUGIN_SERVERADDRESS = "ServerAddress";
    protected static final String KEY_PLUGIN_ORGANIZATION = "Organization";
    protected static final String KEY_PLUGIN_USERNAME = "UserName";
    protected static final String KEY_PLUGIN_PASSWORD = "Password";
    protected static final String KEY_PLUGIN_PAYLOAD_CERTIFICATE_UUID = "PayloadCertificateUUID";
    protected static final String KEY_PLUGIN_VENDORCONFIG = "VendorConfig";

    /**
     * A null field means the key was absent when read and is left out when written; toDict checks
     * each field against null on its own.
     */
    private NSString filterType;
    private NSNumber autoFilterEnabled;
    private String[] permittedURLs;
    /**
     * Each element is a three-string array ordered as URL, bookmark path, title, and toDict skips
     * any element of another length.
     */
    private List<String[]> whitelistedBooksmarksList;
    private String[] blacklistedURLs;
    private NSString pluginUserDefinedName;
    private NSString pluginPluginBundleId;
    private NSNumber pluginFilterBrowsers;
    private NSNumber pluginFilterSockets;
    private NSString pluginServerAddress;
    private NSString pluginOrganization;
    private NSString pluginUserName;
    private NSString pluginPassword;
    private NSString pluginPayloadCertificateUUID;
    /**
     * Holds string keys to NSString values; it stays null when no vendor keys were read or when an
     * empty map was set.
     */
    private NSDictionary vendorConfig;

    public WebContentFilter() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures web content filter settings.");
        setPayloadOrganization("");
        setPayloadDisplayName("Web content filter");
        // An upper-cased random UUID with four hyphens becomes an identifier of five dot-separated
        // groups, so each new instance gets its own UUID and identifier.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) {
        // A key that is missing gives null and leaves the field unset, while a value of another
        // plist type throws ClassCastException at the cast.
        setFilterType((NSString) dict.objectForKey(KEY_FILTER_TYPE));
        setAutoFilterEnabled((NSNumber) dict.objectForKey(KEY_BUILTIN_AUTO_FILTER_ENABLED));

        // The URL lists are copied element by element into plain String arrays, using each
        // element's toString, which for an NSString is its text.
        NSArray permittedURLsArray = (NSArray) dict.objectForKey(KEY_BUILTIN_PERMITTED_URLS);
        if (permittedURLsArray != null) {
            NSObject[] tmp = permittedURLsArray.getArray();
            String[] permittedURLsTmp = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                permittedURLsTmp[i] = tmp[i].toString();
            }
            setPermittedURLs(permittedURLsTmp);
        }
        NSArray whitelistedBookmarksArray = (NSArray) dict.objectForKey(KEY_BUILTIN_WHITELISTED_BOOKMARKS);
        if (whitelistedBookmarksArray != null) {
            NSObject[] tmp = whitelistedBookmarksArray.getArray();
            List<String[]> tmpWhitelistedBooksmarksList = new ArrayList<>();
            for (int i = 0; i < tmp.length; i++) {
                // Each bookmark must be a dictionary holding all three keys, because calling
                // toString on a missing key's null result throws NullPointerException and stops
                // the whole read.
                NSDictionary tmpDict = (NSDictionary) tmp[i];
                String[] tmpNSStringArray = new String[3];
                tmpNSStringArray[0] = tmpDict.objectForKey(KEY_BUILTIN_URL).toString();
                tmpNSStringArray[1] = tmpDict.objectForKey(KEY_BUILTIN_BOOKMARK_PATH).toString();
                tmpNSStringArray[2] = tmpDict.objectForKey(KEY_BUILTIN_TITLE).toString();
                tmpWhitelistedBooksmarksList.add(tmpNSStringArray);
            }
            setWhitelistedBooksmarkList(tmpWhitelistedBooksmarksList);
        }
        NSArray blacklistedURLsArray = (NSArray) dict.objectForKey(KEY_BUILTIN_BLACKLISTED_URLS);
        if (blacklistedURLsArray != null) {
            NSObject[] tmp = blacklistedURLsArray.getArray();
            String[] blacklistedURLsTmp = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                blacklistedURLsTmp[i] = tmp[i].toString();
            }
            setBlacklistedURLs(blacklistedURLsTmp);
        }

        setPluginUserDefinedName((NSString) dict.objectForKey(KEY_PLUGIN_USERDEFINEDNAME));
        setPluginPluginBundleId((NSString) dict.objectForKey(KEY_PLUGIN_PLUGIN_BUNDLE_ID));
        setPluginFilterBrowsers((NSNumber) dict.objectForKey(KEY_PLUGIN_FILTER_BROWSERS));
        setPluginFilterSockets((NSNumber) dict.objectForKey(KEY_PLUGIN_FILTER_SOCKETS));
        setPluginServerAddress((NSString) dict.objectForKey(KEY_PLUGIN_SERVERADDRESS));
        setPluginOrganization((NSString) dict.objectForKey(KEY_PLUGIN_ORGANIZATION));
        setPluginUserName((NSString) dict.objectForKey(KEY_PLUGIN_USERNAME));
        setPluginPassword((NSString) dict.objectForKey(KEY_PLUGIN_PASSWORD));
        setPluginPayloadCertificateUUID((NSString) dict.objectForKey(KEY_PLUGIN_PAYLOAD_CERTIFICATE_UUID));

        // Vendor entries are added to any dictionary already in vendorConfig rather than replacing
        // it, and each value must be an NSString or the cast throws.
        NSDictionary vendorConfigDict = (NSDictionary) dict.objectForKey(KEY_PLUGIN_VENDORCONFIG);
        if (vendorConfigDict != null) {
            String[] keys = vendorConfigDict.allKeys();
            for (String key : keys) {
                // The dictionary is created only on the first key, so a present but empty
                // VendorConfig leaves vendorConfig null and getVendorConfigParams returns null.
                if (vendorConfig == null) {
                    vendorConfig = new NSDictionary();
                }
                NSString value = (NSString) vendorConfigDict.objectForKey(key);
                vendorConfig.put(key, value);
            }
        }

    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();
        // The inherited payload properties are added first, and the filter keys are then put into
        // the same dictionary.
        appendBasicPropsToDict(dict);

        if (filterType != null) {
            dict.put(KEY_FILTER_TYPE, filterType);
        }
        if (autoFilterEnabled != null) {
            dict.put(KEY_BUILTIN_AUTO_FILTER_ENABLED, autoFilterEnabled);
        }
        // Each URL string is wrapped in a new NSString and collected into an NSSet stored under
        // the key.
        if (permittedURLs != null) {
            NSSet array = new NSSet();
            for (String token : permittedURLs) {
                array.addObject(new NSString(token));
            }
            dict.put(KEY_BUILTIN_PERMITTED_URLS, array);
        }
        if (whitelistedBooksmarksList != null) {
            NSSet array = new NSSet();

            for (String[] bookmarkArray : whitelistedBooksmarksList) {
                // A bookmark array of any length other than three, for example {url, path}, is
                // dropped without error, while the rest are still written.
                if (bookmarkArray.length == 3) {
                    NSDictionary bookmarkDict = new NSDictionary();

                    // The String values go through the NSDictionary put that takes an Object,
                    // which the plist library wraps as NSString.
                    bookmarkDict.put(KEY_BUILTIN_URL, bookmarkArray[0]);
                    bookmarkDict.put(KEY_BUILTIN_BOOKMARK_PATH, bookmarkArray[1]);
                    bookmarkDict.put(KEY_BUILTIN_TITLE, bookmarkArray[2]);

                    array.addObject(bookmarkDict);
                }
            }
            dict.put(KEY_BUILTIN_WHITELISTED_BOOKMARKS, array);
        }
        if (blacklistedURLs != null) {
            NSSet array = new NSSet();
            for (String token : blacklistedURLs) {
                array.addObject(new NSString(token));
            }
            dict.put(KEY_BUILTIN_BLACKLISTED_URLS, array);
        }

        if (pluginUserDefinedName != null) {
            dict.put(KEY_PLUGIN_USERDEFINEDNAME, pluginUserDefinedName);
        }
        if (pluginPluginBundleId != null) {
            dict.put(KEY_PLUGIN_PLUGIN_BUNDLE_ID, pluginPluginBundleId);
        }
        if (pluginFilterBrowsers != null) {
            dict.put(KEY_PLUGIN_FILTER_BROWSERS, pluginFilterBrowsers);
        }
        if (pluginServerAddress != null) {
            dict.put(KEY_PLUGIN_SERVERADDRESS, pluginServerAddress);
        }
        if (pluginFilterSockets != null) {
            dict.put(KEY_PLUGIN_FILTER_SOCKETS, pluginFilterSockets);
        }
        if (pluginOrganization != null) {
            dict.put(KEY_PLUGIN_ORGANIZATION, pluginOrganization);
        }
        if (pluginUserName != null) {
            dict.put(KEY_PLUGIN_USERNAME, pluginUserName);
        }
        if (pluginPassword != null) {
            dict.put(KEY_PLUGIN_PASSWORD, pluginPassword);
        }
        if (pluginPayloadCertificateUUID != null) {
            dict.put(KEY_PLUGIN_PAYLOAD_CERTIFICATE_UUID, pluginPayloadCertificateUUID);
        }

        // VendorConfig is written only when vendorConfig holds at least one entry, and it is
        // copied key by key into a new dictionary rather than shared.
        NSDictionary vendorConfigDict = new NSDictionary();
        if (vendorConfig != null && vendorConfig.count() > 0) {
            String[] keys = vendorConfig.allKeys();
            for (String key : keys) {
                NSString value = (NSString) vendorConfig.objectForKey(key);
                vendorConfigDict.put(key, value);
            }

            dict.put(KEY_PLUGIN_VENDORCONFIG, vendorConfigDict);
        }
        return dict;
    }

    private void setFilterType(NSString filterType) {
        this.filterType = filterType;
    }

    /**
     * Wraps the text in a new NSString; null clears the field so toDict omits FilterType.
     */
    public void setFilterType(String filterType) {
        if (filterType == null) {
            this.filterType = null;
        } else {
            this.filterType = new NSString(filterType);
        }
    }

    public String getFilterType() {
        if (filterType != null) {
            return filterType.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes what toDict
     * writes later.
     */
    public String[] getBlacklistedURLs() {
        if (blacklistedURLs != null) {
            return blacklistedURLs;
        } else {
            return null;
        }
    }

    /**
     * Stores the caller's array without copying, so later changes to that array show up in toDict.
     */
    public void setBlacklistedURLs(String[] blacklistedURLs) {
        this.blacklistedURLs = blacklistedURLs;
    }

    public String[] getPermittedURLs() {
        if (permittedURLs != null) {
            return permittedURLs;
        } else {
            return null;
        }
    }

    public void setPermittedURLs(String[] permittedURLs) {
        this.permittedURLs = permittedURLs;
    }

    /**
     * Returns the live list, so adding to it changes the bookmarks written by toDict.
     */
    public List<String[]> getWhitelistedBooksmarkList() {
        return whitelistedBooksmarksList;
    }

    public void setWhitelistedBooksmarkList(List<String[]> whitelistedBooksmarksList) {
        this.whitelistedBooksmarksList = whitelistedBooksmarksList;
    }

    private void setAutoFilterEnabled(NSNumber autoFilterEnabled) {
        this.autoFilterEnabled = autoFilterEnabled;
    }

    public void setAutoFilterEnabled(Boolean autoFilterEnabled) {
        // Wraps the value as a boolean NSNumber, which toDict writes under AutoFilterEnabled.
        this.autoFilterEnabled = new NSNumber(autoFilterEnabled);
    }

    /**
     * Returns null when unset, so callers can tell a missing key from an explicit false.
     */
    public Boolean getAutoFilterEnabled() {
        if (autoFilterEnabled != null) {
            return autoFilterEnabled.boolValue();
        } else {
            return null;
        }
    }

    private void setPluginUserDefinedName(NSString pluginUserDefinedName) {
        this.pluginUserDefinedName = pluginUserDefinedName;
    }

    public void setPluginUserDefinedName(String pluginUserDefinedName) {
        if (pluginUserDefinedName == null) {
            this.pluginUserDefinedName = null;
        } else {
            this.pluginUserDefinedName = new NSString(pluginUserDefinedName);
        }
    }

    public String getPluginUserDefinedName() {
        if (pluginUserDefinedName != null) {
            return pluginUserDefinedName.toString();
        } else {
            return null;
        }
    }

    private void setPluginPluginBundleId(NSString pluginPluginBundleId) {
        this.pluginPluginBundleId = pluginPluginBundleId;
    }

    public void setPluginPluginBundleId(String pluginPluginBundleId) {
        if (pluginPluginBundleId == null) {
            this.pluginPluginBundleId = null;
        } else {
            this.pluginPluginBundleId = new NSString(pluginPluginBundleId);
        }
    }

    public String getPluginPluginBundleId() {
        if (pluginPluginBundleId != null) {
            return pluginPluginBundleId.toString();
        } else {
            return null;
        }
    }

    private void setPluginFilterBrowsers(NSNumber pluginFilterBrowsers) {
        this.pluginFilterBrowsers = pluginFilterBrowsers;
    }

    /**
     * Wraps the primitive as a boolean NSNumber; nothing in the public API puts this field back to
     * null once set.
     */
    public void setPluginFilterBrowsers(boolean pluginFilterBrowsers) {
        this.pluginFilterBrowsers = new NSNumber(pluginFilterBrowsers);
    }

    /**
     * Unset reads as false here, so this getter cannot tell a missing key from an explicit false,
     * although toDict still omits an unset field.
     */
    public boolean getPluginFilterBrowsers() {
        if (pluginFilterBrowsers != null) {
            return pluginFilterBrowsers.boolValue();
        } else {
            return false;
        }
    }

    private void setPluginFilterSockets(NSNumber pluginFilterSockets) {
        this.pluginFilterSockets = pluginFilterSockets;
    }

    public void setPluginFilterSockets(boolean pluginFilterSockets) {
        this.pluginFilterSockets = new NSNumber(pluginFilterSockets);
    }

    public boolean getPluginFilterSockets() {
        if (pluginFilterSockets != null) {
            return pluginFilterSockets.boolValue();
        } else {
            return false;
        }
    }

    private void setPluginServerAddress(NSString pluginServerAddress) {
        this.pluginServerAddress = pluginServerAddress;
    }

    public void setPluginServerAddress(String pluginServerAddress) {
        if (pluginServerAddress == null) {
            this.pluginServerAddress = null;
        } else {
            this.pluginServerAddress = new NSString(pluginServerAddress);
        }
    }

    public String getPluginServerAddress() {
        if (pluginServerAddress != null) {
            return pluginServerAddress.toString();
        } else {
            return null;
        }
    }

    private void setPluginUserName(NSString pluginUserName) {
        this.pluginUserName = pluginUserName;
    }

    public void setPluginUserName(String pluginUserName) {
        if (pluginUserName == null) {
            this.pluginUserName = null;
        } else {
            this.pluginUserName = new NSString(pluginUserName);
        }
    }

    public String getPluginUserName() {
        if (pluginUserName != null) {
            return pluginUserName.toString();
        } else {
            return null;
        }
    }

    private void setPluginPassword(NSString pluginPassword) {
        this.pluginPassword = pluginPassword;
    }

    public void setPluginPassword(String pluginPassword) {
        if (pluginPassword == null) {
            this.pluginPassword = null;
        } else {
            this.pluginPassword = new NSString(pluginPassword);
        }
    }

    public String getPluginPassword() {
        if (pluginPassword != null) {
            return pluginPassword.toString();
        } else {
            return null;
        }
    }

    private void setPluginPayloadCertificateUUID(NSString pluginPayloadCertificateUUID) {
        this.pluginPayloadCertificateUUID = pluginPayloadCertificateUUID;
    }

    public void setPluginPayloadCertificateUUID(String pluginPayloadCertificateUUID) {
        if (pluginPayloadCertificateUUID == null) {
            this.pluginPayloadCertificateUUID = null;
        } else {
            this.pluginPayloadCertificateUUID = new NSString(pluginPayloadCertificateUUID);
        }
    }

    public String getPluginPayloadCertificateUUID() {
        if (pluginPayloadCertificateUUID != null) {
            return pluginPayloadCertificateUUID.toString();
        } else {
            return null;
        }
    }

    private void setPluginOrganization(NSString pluginOrganization) {
        this.pluginOrganization = pluginOrganization;
    }

    public void setPluginOrganization(String pluginOrganization) {
        if (pluginOrganization == null) {
            this.pluginOrganization = null;
        } else {
            this.pluginOrganization = new NSString(pluginOrganization);
        }
    }

    public String getPluginOrganization() {
        if (pluginOrganization != null) {
            return pluginOrganization.toString();
        } else {
            return null;
        }
    }

    /**
     * Builds a new HashMap from vendorConfig, skipping keys whose value is null, and returns null
     * rather than an empty map when nothing is stored.
     */
    public Map<String, String> getVendorConfigParams() {
        if (vendorConfig == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        String[] keys = vendorConfig.allKeys();
        for (String key : keys) {
            NSString value = (NSString) vendorConfig.objectForKey(key);
            if (value != null) {
                map.put(key, value.toString());
            }
        }
        return map;
    }

    public void setVendorConfigParams(Map<String, String> params) {
        // A null or empty map clears vendorConfig so toDict writes no VendorConfig key, and
        // otherwise the old entries are replaced.
        if (MapUtils.isEmpty(params)) {
            vendorConfig = null;
        } else {
            vendorConfig = new NSDictionary();

            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Entries with null values are skipped, so for example {"a"="1", "b"=null} stores
                // only "a".
                if (entry.getValue() != null) {
                    vendorConfig.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
