package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.MapUtils;

/**
 * Web content filter payload. It always writes FilterType "Plugin"; every other key is optional
 * and written only when set.
 */
public class MacOsWebContentFilter extends MacOsPayload {

    /**
     * The payload type of this payload.
     */
    public static final String PAYLOAD_TYPE = "com.apple.webcontent-filter";

    protected static final String KEY_FILTER_TYPE = "FilterType";
    protected static final String FILTER_TYPE = "Plugin";
    protected static final String KEY_USERDEFINEDNAME = "UserDefinedName";
    protected static final String KEY_PLUGIN_BUNDLE_ID = "PluginBundleID";
    protected static final String KEY_SERVERADDRESS = "ServerAddress";
    protected static final String KEY_USERNAME = "UserName";
    protected static final String KEY_PASSWORD = "Password";
    protected static final String KEY_PAYLOAD_CERTIFICATE_UUID = "PayloadCertificateUUID";
    protected static final String KEY_ORGANIZATION = "Organization";
    protected static final String KEY_VENDORCONFIG = "VendorConfig";
    protected static final String KEY_FILTER_BROWSERS = "FilterBrowsers";
    protected static final String KEY_FILTER_SOCKETS = "FilterSockets";

    private NSString userDefinedName;
    private NSString pluginBundleId;
    private NSString serverAddress;
    private NSString userName;
    private NSString password;
    private NSString payloadCertificateUuid;
    private NSString organization;
    private NSDictionary vendorConfig;
    private NSNumber filterBrowsers;
    private NSNumber filterSockets;

    public MacOsWebContentFilter() {

        super();

        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures web content filter settings.");
        setPayloadOrganization("");
        setPayloadDisplayName("Web content filter");

        // Same UUID scheme as the other payloads: upper-case UUID, identifier equals the UUID with
        // dots in place of dashes.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));

    }

    /**
     * Keys missing from the input leave fields null. Any value whose plist type does not match its
     * cast (string, number or dictionary) throws ClassCastException.
     */
    @Override
    protected void initFromDict(NSDictionary dict) {
        //UserDefinedName
        setUserDefinedName((NSString) dict.objectForKey(KEY_USERDEFINEDNAME));
        //PluginBundleID
        setPluginBundleId((NSString) dict.objectForKey(KEY_PLUGIN_BUNDLE_ID));
        //ServerAddress
        setServerAddress((NSString) dict.objectForKey(KEY_SERVERADDRESS));
        //UserName
        setUserName((NSString) dict.objectForKey(KEY_USERNAME));
        //Password
        setPassword((NSString) dict.objectForKey(KEY_PASSWORD));
        //PayloadCertificateUUID
        setPayloadCertificateUuid((NSString) dict.objectForKey(KEY_PAYLOAD_CERTIFICATE_UUID));
        //Organization
        setOrganization((NSString) dict.objectForKey(KEY_ORGANIZATION));
        // FilterBrowsers
        setFilterBrowsers((NSNumber) dict.objectForKey(KEY_FILTER_BROWSERS));
        // FilterSockets
        setFilterSockets((NSNumber) dict.objectForKey(KEY_FILTER_SOCKETS));
        //VendorConfig
        NSDictionary vendorConfigDict = (NSDictionary) dict.objectForKey(KEY_VENDORCONFIG);
        // vendorConfig is created lazily on the first key, so an empty VendorConfig dictionary
        // leaves it null. Entries are added to any existing vendorConfig, not replacing it.
        if (vendorConfigDict != null) {
            for (String key : vendorConfigDict.allKeys()) {
                if (vendorConfig == null) {
                    vendorConfig = new NSDictionary();
                }
                // Every vendor value must be a string; a nested dictionary, number or other type
                // throws ClassCastException here.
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

        appendBasicPropsToDict(dict);

        // FILTER TYPE
        dict.put(KEY_FILTER_TYPE, new NSString(FILTER_TYPE));

        if (userDefinedName != null) {
            dict.put(KEY_USERDEFINEDNAME, userDefinedName);
        }

        if (pluginBundleId != null) {
            dict.put(KEY_PLUGIN_BUNDLE_ID, pluginBundleId);
        }

        if (serverAddress != null) {
            dict.put(KEY_SERVERADDRESS, serverAddress);
        }

        if (userName != null) {
            dict.put(KEY_USERNAME, userName);
        }

        // The password is written as plain text into the dictionary whenever it is set.
        if (password != null) {
            dict.put(KEY_PASSWORD, password);
        }

        if (payloadCertificateUuid != null) {
            dict.put(KEY_PAYLOAD_CERTIFICATE_UUID, payloadCertificateUuid);
        }

        if (organization != null) {
            dict.put(KEY_ORGANIZATION, organization);
        }

        if (filterBrowsers != null) {
            dict.put(KEY_FILTER_BROWSERS, filterBrowsers);
        }

        if (filterSockets != null) {
            dict.put(KEY_FILTER_SOCKETS, filterSockets);
        }

        // VENDOR CONFIG
        NSDictionary vendorConfigDict = new NSDictionary();

        // VendorConfig is omitted entirely when null or empty, never written as an empty
        // dictionary.
        if (vendorConfig != null && vendorConfig.count() > 0) {
            for (String key : vendorConfig.allKeys()) {
                NSString value = (NSString) vendorConfig.objectForKey(key);
                vendorConfigDict.put(key, value);
            }
            dict.put(KEY_VENDORCONFIG, vendorConfigDict);
        }

        return dict;

    }

    /**
     * PRIVATE: Sets the user defined name. Use setUserDefinedName(String) for this.
     * @param userDefinedName UserDefinedName parameter (NSString)
     */
    private void setUserDefinedName(NSString userDefinedName) {
        this.userDefinedName = userDefinedName;
    }

    /**
     * Sets the user defined name (UserDefinedName). This parameter defines a user-friendly name for this payload.
     * @param userDefinedName UserDefinedName parameter
     */
    public void setUserDefinedName(String userDefinedName) {
        // Null clears the field so toDict omits the key; any other string, including "", is
        // written.
        if (userDefinedName == null) {
            this.userDefinedName = null;
        } else {
            this.userDefinedName = new NSString(userDefinedName);
        }
    }

    /**
     * Gets the user defined name (UserDefinedName). This parameter defines a user-friendly name for this payload.
     * @return String (UTF-8)
     */
    public String getUserDefinedName() {
        if (userDefinedName != null) {
            return userDefinedName.toString();
        }
        return null;
    }

    /**
     * PRIVATE: Sets the PluginBundleID parameter. Use setPluginBundleId(String) for this.
     * @param pluginBundleId PluginBundleID parameter (NSString)
     */
    private void setPluginBundleId(NSString pluginBundleId) {
        this.pluginBundleId = pluginBundleId;
    }

    /**
     * Sets the PluginBundleID parameter(PluginBundleID). This parameter defines the bundle identifer of the plug-ins accepted by this payload.
     * @param pluginBundleId PluginBundleID parameter
     */
    public void setPluginBundleId(String pluginBundleId) {
        if (pluginBundleId == null) {
            this.pluginBundleId = null;
        } else {
            this.pluginBundleId = new NSString(pluginBundleId);
        }
    }

    /**
     * Gets the PluginBundleID parameter. This parameter defines the bundle identifer of the plug-ins accepted by this payload.
     * @return String (UTF-8)
     */
    public String getPluginBundleId() {
        if (pluginBundleId != null) {
            return pluginBundleId.toString();
        }
        return null;
    }

    /**
     * PRIVATE: Sets the server address. Use setServerAddress(String) for this.
     * @param serverAddress ServerAddress parameter (NSString)
     */
    private void setServerAddress(NSString serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Sets the server address (ServerAddress). This parameter defines the address of the filter server.
     * @param serverAddress server address parameter
     */
    public void setServerAddress(String serverAddress) {
        if (serverAddress == null) {
            this.serverAddress = null;
        } else {
            this.serverAddress = new NSString(serverAddress);
        }
    }

    /**
     * Gets the server address (ServerAddress). This parameter defines the address of the filter server.
     * @return String (UTF-8)
     */
    public String getServerAddress() {
        if (serverAddress != null) {
            return serverAddress.toString();
        }
        return null;
    }

    /**
     * PRIVATE: Sets the username. Use setUserName(String) for this.
     * @param userName UserName parameter (NSString)
     */
    private void setUserName(NSString userName) {
        this.userName = userName;
    }

    /**
     * Sets the username (UserName). This parameter defines the user name for this payload.
     * @param userName user name parameter
     */
    public void setUserName(String userName) {
        if (userName == null) {
            this.userName = null;
        } else {
            this.userName = new NSString(userName);
        }
    }

    /**
     * Gets the username (UserName). This parameter defines the user name for this payload.
     * @return String (UTF-8)
     */
    public String getUserName() {
        if (userName != null) {
            return userName.toString();
        }
        return null;
    }

    /**
     * PRIVATE: Sets the password. Use setPassword(String) for this.
     * @param password Password parameter (NSString)
     */
    private void setPassword(NSString password) {
        this.password = password;
    }

    /**
     * Sets the password (Password). This parameter defines the password for this payload.
     * @param password password parameter
     */
    public void setPassword(String password) {
        if (password == null) {
            this.password = null;
        } else {
            this.password = new NSString(password);
        }
    }

    /**
     * Gets the password (Password). This parameter defines the password for this payload.
     * @return String (UTF-8)
     */
    public String getPassword() {
        if (password != null) {
            return password.toString();
        }
        return null;
    }

    /**
     * PRIVATE: Sets the PayloadCertificateUUID parameter. Use setPayloadCertificateUuid(String) for this.
     * @param payloadCertificateUuid PayloadCertificateUUID parameter (NSString)
     */
    private void setPayloadCertificateUuid(NSString payloadCertificateUuid) {
        this.payloadCertificateUuid = payloadCertificateUuid;
    }

    /**
     * Sets the PayloadCertificateUUID parameter (PayloadCertificateUUID). This parameter defines the UUID of the client certificate in this or another payload.
     * @param payloadCertificateUuid PayloadCertificateUUID parameter
     */
    public void setPayloadCertificateUuid(String payloadCertificateUuid) {
        if (payloadCertificateUuid == null) {
            this.payloadCertificateUuid = null;
        } else {
            this.payloadCertificateUuid = new NSString(payloadCertificateUuid);
        }
    }

    /**
     * Gets the PayloadCertificateUUID parameter (PayloadCertificateUUID). This parameter defines the UUID of the client certificate in this or another payload.
     * @return String (UTF-8)
     */
    public String getPayloadCertificateUuid() {
        if (payloadCertificateUuid != null) {
            return payloadCertificateUuid.toString();
        }
        return null;
    }

    /**
     * PRIVATE: Sets the organization. Use setOrganization(String) for this.
     * @param organization Organization parameter (NSString)
     */
    private void setOrganization(NSString organization) {
        this.organization = organization;
    }

    /**
     * Sets the organization (Organization). This parameter defines the Organization name for this payload.
     * @param organization Organization parameter
     */
    public void setOrganization(String organization) {
        if (organization == null) {
            this.organization = null;
        } else {
            this.organization = new NSString(organization);
        }
    }

    /**
     * Gets the organization (Organization). This parameter defines the Organization name for this payload.
     * @return String (UTF-8)
     */
    public String getOrganization() {
        if (organization != null) {
            return organization.toString();
        }
        return null;
    }

    /**
     * Returns the vendor config map or null if no custom params (NSDictionary)
     * @return Map
     */
    public Map<String, String> getVendorConfigParams() {
        // Null here means no vendor config at all. Otherwise a new HashMap is returned, so
        // changing it does not change this payload. Null values are skipped.
        if (vendorConfig == null) {
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();
        for (String key : vendorConfig.allKeys()) {
            NSString value = (NSString) vendorConfig.objectForKey(key);
            if (value != null) {
                map.put(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Sets a map for additional key/value pairs. (NSDictionary)
     * @param params vendor config
     */
    public void setVendorConfigParams(Map<String, String> params) {
        // A null or empty map clears the config so VendorConfig is omitted. Entries with null
        // values are dropped, so a map holding only null values yields an empty dictionary that
        // toDict also omits.
        if (MapUtils.isEmpty(params)) {
            vendorConfig = null;
        } else {
            // Replaces, not merges, any earlier vendor config.
            vendorConfig = new NSDictionary();
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (entry.getValue() != null) {
                    vendorConfig.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * PRIVATE: Sets the FilterBrowsers property. See setter with boolean value for more information.
     * @param filterBrowsers FilterBrowsers parameter (NSNumber)
     */
    private void setFilterBrowsers(NSNumber filterBrowsers) {
        this.filterBrowsers = filterBrowsers;
    }

    /**
     * Set to true if the web content filter should filter browsers (FilterBrowsers).
     * @param filterBrowsers new value for FilterBrowsers.
     */
    public void setFilterBrowsers(boolean filterBrowsers) {
        this.filterBrowsers = new NSNumber(filterBrowsers);
    }

    /**
     * Returns the FilterBrowsers property as boolean value. See also setFilterBrowsers(boolean).
     * @return true if browsers should be filtered.
     */
    public boolean getFilterBrowsers() {
        // Unset reads as false, but toDict still omits the key, so "unset" and "false" stay
        // distinct in the output.
        if (this.filterBrowsers != null) {
            return filterBrowsers.boolValue();
        }
        // default
        return false;
    }

    /**
     * PRIVATE: Sets the FilterSockets property. See setter with boolean value for more information.
     * @param filterSockets FilterSockets parameter (NSNumber)
     */
    private void setFilterSockets(NSNumber filterSockets) {
        this.filterSockets = filterSockets;
    }

    /**
     * Set to true if the web content filter should filter sockets (FilterSockets).
     * @param filterSockets new value for FilterSockets.
     */
    public void setFilterSockets(boolean filterSockets) {
        this.filterSockets = new NSNumber(filterSockets);
    }

    /**
     * Returns the FilterSockets property as boolean value. See also setFilterSockets(boolean).
     * @return true if sockets should be filtered.
     */
    public boolean getFilterSockets() {
        if (this.filterSockets != null) {
            return this.filterSockets.boolValue();
        }
        // default
        return false;
    }

}
