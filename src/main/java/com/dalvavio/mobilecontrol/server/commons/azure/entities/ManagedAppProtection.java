/*
 * Holds app protection policy settings read from a JSON object and writes them back into a JSON
 * object builder, on top of the fields that ManagedAppPolicy handles. initManagedAppProtection
 * first lets the superclass read its part. It then copies each known key into a field, using an
 * empty string, false or 0 when the key is absent or holds another JSON type. addToJsonObject
 * writes the strings, then the booleans and ints, then the storage-location array, and finally
 * passes the builder to the superclass. The public constant sets list the accepted values for the
 * enumerated string fields, but nothing in this class checks fields against them.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.entities;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * A mutable policy entity whose state is filled from JSON by initManagedAppProtection and changed
 * through plain setters, none of which validate or normalize their argument.
 */
public class ManagedAppProtection extends ManagedAppPolicy {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 7328647984939635249L;

    /**
     * JSON key names, each used both for reading in initManagedAppProtection and for writing in
     * addToJsonObject, so renaming one changes both the accepted input and the produced output.
     */
    private static final String JSON_VALUE_MINIMUM_WARNING_APP_VERSION = "minimumWarningAppVersion";
    private static final String JSON_VALUE_MINIMUM_REQUIRED_APP_VERSION = "minimumRequiredAppVersion";
    private static final String JSON_VALUE_MINIMUM_WARNING_OS_VERSION = "minimumWarningOsVersion";
    private static final String JSON_VALUE_MINIMUM_REQUIRED_OS_VERSION = "minimumRequiredOsVersion";
    private static final String JSON_VALUE_DISABLE_APP_PIN_IF_DEVICE_PIN_IS_SET = "disableAppPinIfDevicePinIsSet";
    private static final String JSON_VALUE_FINGERPRINT_BLOCKED = "fingerprintBlocked";
    private static final String JSON_VALUE_PRINT_BLOCKED = "printBlocked";
    private static final String JSON_VALUE_CONTACT_SYNC_BLOCKED = "contactSyncBlocked";
    private static final String JSON_VALUE_ALLOWED_DATA_STORAGE_LOCATIONS = "allowedDataStorageLocations";
    private static final String JSON_VALUE_PERIOD_BEFORE_PIN_RESET = "periodBeforePinReset";
    private static final String JSON_VALUE_PIN_CHARACTER_SET = "pinCharacterSet";
    private static final String JSON_VALUE_MINIMUM_PIN_LENGTH = "minimumPinLength";
    private static final String JSON_VALUE_SIMPLE_PIN_BLOCKED = "simplePinBlocked";
    private static final String JSON_VALUE_MAXIMUM_PIN_RETRIES = "maximumPinRetries";
    private static final String JSON_VALUE_PIN_REQUIRED = "pinRequired";
    private static final String JSON_VALUE_PERIOD_OFFLINE_BEFORE_WIPE_IS_ENFORCED = "periodOfflineBeforeWipeIsEnforced";
    private static final String JSON_VALUE_SAVE_AS_BLOCKED = "saveAsBlocked";
    private static final String JSON_VALUE_MANAGED_BROWSER_TO_OPEN_LINKS_REQUIRED = "managedBrowserToOpenLinksRequired";
    private static final String JSON_VALUE_DEVICE_COMPLIANCE_REQUIRED = "deviceComplianceRequired";
    private static final String JSON_VALUE_DATA_BACKUP_BLOCKED = "dataBackupBlocked";
    private static final String JSON_VALUE_ALLOWED_OUTBOUND_CLIPBOARD_SHARING_LEVEL = "allowedOutboundClipboardSharingLevel";
    private static final String JSON_VALUE_ORGANIZATIONAL_CREDENTIALS_REQUIRED = "organizationalCredentialsRequired";
    private static final String JSON_VALUE_ALLOWED_OUTBOUND_DATA_TRANSFER_DESTINATIONS = "allowedOutboundDataTransferDestinations";
    private static final String JSON_VALUE_ALLOWED_INBOUND_DATA_TRANSFER_SOURCES = "allowedInboundDataTransferSources";
    private static final String JSON_VALUE_PERIOD_ONLINE_BEFORE_ACCESS_CHECK = "periodOnlineBeforeAccessCheck";
    private static final String JSON_VALUE_PERIOD_OFFLINE_BEFORE_ACCESS_CHECK = "periodOfflineBeforeAccessCheck";

    /**
     * Entries expected in the allowedDataStorageLocations list.
     */
    public static final String ALLOW_DATA_STORAGE_LOCATIONS_LOCAL_STORAGE = "localStorage";
    public static final String ALLOW_DATA_STORAGE_LOCATIONS_SHAREPOINT = "sharePoint";
    public static final String ALLOW_DATA_STORAGE_LOCATIONS_ONE_DRIVE_BUSINESS = "oneDriveForBusiness";

    /**
     * Values shared by the data transfer and clipboard sharing settings; the sets below say which
     * subset belongs to which field.
     */
    public static final String APP_TYPE_ALL_APPS = "allApps";
    public static final String APP_TYPE_BLOCKED = "blocked";
    public static final String APP_TYPE_MANAGED_APPS = "managedApps";
    public static final String APP_TYPE_MANAGED_APPS_WITH_PASTE_IN = "managedAppsWithPasteIn";
    public static final String APP_TYPE_NONE = "none";

    /**
     * Expected values of pinCharacterSet.
     */
    public static final String PIN_CHARACTER_SET_NUMERIC = "numeric";
    public static final String PIN_CHARACTER_SET_ALPHANUMERIC_AND_SYMBOL = "alphanumericAndSymbol";

    /**
     * Unmodifiable, so callers can test membership but any add or remove throws
     * UnsupportedOperationException; inbound sources and outbound destinations accept the same
     * three values.
     */
    public static final Set<String> ALLOW_INBOUND_DATA_TRANSFER_SOURCES_VALUES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(APP_TYPE_ALL_APPS, APP_TYPE_MANAGED_APPS, APP_TYPE_NONE)));
    public static final Set<String> ALLOW_OUTBOUND_DATA_TRANSFER_DESTINATIONS_VALUES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(APP_TYPE_ALL_APPS, APP_TYPE_MANAGED_APPS, APP_TYPE_NONE)));
    /**
     * Clipboard sharing takes a different set, with managedAppsWithPasteIn and blocked in place of
     * none.
     */
    public static final Set<String> ALLOW_OUTBOUND_CLIPBOARD_SHARING_LEVEL_VALUES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(APP_TYPE_ALL_APPS, APP_TYPE_MANAGED_APPS_WITH_PASTE_IN, APP_TYPE_MANAGED_APPS, APP_TYPE_BLOCKED)));
    public static final Set<String> ALLOW_DATA_STORAGE_LOCATIONS_VALUES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ALLOW_DATA_STORAGE_LOCATIONS_LOCAL_STORAGE, ALLOW_DATA_STORAGE_LOCATIONS_SHAREPOINT, ALLOW_DATA_STORAGE_LOCATIONS_ONE_DRIVE_BUSINESS)));


    /**
     * Period values are kept as the raw JSON strings and never parsed here, so their format is
     * whatever the source sends.
     */
    private String periodOfflineBeforeAccessCheck;
    private String periodOnlineBeforeAccessCheck;
    private String allowedInboundDataTransferSources;
    private String allowedOutboundDataTransferDestinations;
    private boolean organizationalCredentialsRequired;
    private String allowedOutboundClipboardSharingLevel;
    private boolean dataBackupBlocked;
    private boolean deviceComplianceRequired;
    private boolean managedBrowserToOpenLinksRequired;
    private boolean saveAsBlocked;
    private String periodOfflineBeforeWipeIsEnforced;
    private boolean pinRequired;
    /**
     * 0 when the key is missing or not a number; a fractional JSON number is cut to its integer
     * part by getInt.
     */
    private int maximumPinRetries;
    private boolean simplePinBlocked;
    private int minimumPinLength;
    private String pinCharacterSet;
    private String periodBeforePinReset;
    /**
     * Never null after initManagedAppProtection, which addToJsonObject relies on because it
     * iterates the list without a null check; empty when the key is absent or JSON null.
     */
    private List<String> allowedDataStorageLocations;
    private boolean contactSyncBlocked;
    private boolean printBlocked;
    private boolean fingerprintBlocked;
    private boolean disableAppPinIfDevicePinIsSet;
    private String minimumRequiredOsVersion;
    private String minimumWarningOsVersion;
    private String minimumRequiredAppVersion;
    private String minimumWarningAppVersion;

    /**
     * Has to run before addToJsonObject on a new instance, since until then
     * allowedDataStorageLocations is still null; superclass fields are read before any field of
     * this class.
     */
    void initManagedAppProtection(JsonObject obj) {
        super.initManagedAppPolicy(obj);

        // getString returns the default both when the key is absent and when its value is not a
        // JSON string, such as null or a number, so {"periodOfflineBeforeAccessCheck": null}
        // yields "".
        periodOfflineBeforeAccessCheck = obj.getString(JSON_VALUE_PERIOD_OFFLINE_BEFORE_ACCESS_CHECK, "");
        periodOnlineBeforeAccessCheck = obj.getString(JSON_VALUE_PERIOD_ONLINE_BEFORE_ACCESS_CHECK, "");
        allowedInboundDataTransferSources = obj.getString(JSON_VALUE_ALLOWED_INBOUND_DATA_TRANSFER_SOURCES, "");
        allowedOutboundDataTransferDestinations = obj.getString(JSON_VALUE_ALLOWED_OUTBOUND_DATA_TRANSFER_DESTINATIONS, "");
        // getBoolean falls back to false unless the value is JSON true or false, so the string
        // "true" also yields false.
        organizationalCredentialsRequired = obj.getBoolean(JSON_VALUE_ORGANIZATIONAL_CREDENTIALS_REQUIRED, false);
        allowedOutboundClipboardSharingLevel = obj.getString(JSON_VALUE_ALLOWED_OUTBOUND_CLIPBOARD_SHARING_LEVEL, "");
        dataBackupBlocked = obj.getBoolean(JSON_VALUE_DATA_BACKUP_BLOCKED, false);
        deviceComplianceRequired = obj.getBoolean(JSON_VALUE_DEVICE_COMPLIANCE_REQUIRED, false);
        managedBrowserToOpenLinksRequired = obj.getBoolean(JSON_VALUE_MANAGED_BROWSER_TO_OPEN_LINKS_REQUIRED, false);
        saveAsBlocked = obj.getBoolean(JSON_VALUE_SAVE_AS_BLOCKED, false);
        periodOfflineBeforeWipeIsEnforced = obj.getString(JSON_VALUE_PERIOD_OFFLINE_BEFORE_WIPE_IS_ENFORCED, "");
        pinRequired = obj.getBoolean(JSON_VALUE_PIN_REQUIRED, false);
        // A missing count and an explicit 0 cannot be told apart after this point.
        maximumPinRetries = obj.getInt(JSON_VALUE_MAXIMUM_PIN_RETRIES, 0);
        simplePinBlocked = obj.getBoolean(JSON_VALUE_SIMPLE_PIN_BLOCKED, false);
        minimumPinLength = obj.getInt(JSON_VALUE_MINIMUM_PIN_LENGTH, 0);
        pinCharacterSet = obj.getString(JSON_VALUE_PIN_CHARACTER_SET, "");
        periodBeforePinReset = obj.getString(JSON_VALUE_PERIOD_BEFORE_PIN_RESET, "");
        // A fresh list on every call, so calling init twice replaces the entries rather than
        // appending to them.
        allowedDataStorageLocations = new ArrayList<>();
        // containsKey is checked first because JsonObject.isNull throws NullPointerException for a
        // missing key; an explicit JSON null leaves the list empty.
        if (obj.containsKey(JSON_VALUE_ALLOWED_DATA_STORAGE_LOCATIONS) && !obj.isNull(JSON_VALUE_ALLOWED_DATA_STORAGE_LOCATIONS)) {
            // getJsonArray throws ClassCastException if the value is present but is not an array.
            JsonArray jsonArray = obj.getJsonArray(JSON_VALUE_ALLOWED_DATA_STORAGE_LOCATIONS);
            for (int i = 0; i < jsonArray.size(); i++) {
                // getString(i) throws ClassCastException on a non-string element, so one bad entry
                // aborts the whole init; entries are copied as they are, not checked against
                // ALLOW_DATA_STORAGE_LOCATIONS_VALUES.
                allowedDataStorageLocations.add(jsonArray.getString(i));
            }
        }
        contactSyncBlocked = obj.getBoolean(JSON_VALUE_CONTACT_SYNC_BLOCKED, false);
        printBlocked = obj.getBoolean(JSON_VALUE_PRINT_BLOCKED, false);
        fingerprintBlocked = obj.getBoolean(JSON_VALUE_FINGERPRINT_BLOCKED, false);
        disableAppPinIfDevicePinIsSet = obj.getBoolean(JSON_VALUE_DISABLE_APP_PIN_IF_DEVICE_PIN_IS_SET, false);
        // Version strings are stored verbatim; no comparison or format check happens in this
        // class.
        minimumRequiredOsVersion = obj.getString(JSON_VALUE_MINIMUM_REQUIRED_OS_VERSION, "");
        minimumWarningOsVersion = obj.getString(JSON_VALUE_MINIMUM_WARNING_OS_VERSION, "");
        minimumRequiredAppVersion = obj.getString(JSON_VALUE_MINIMUM_REQUIRED_APP_VERSION, "");
        minimumWarningAppVersion = obj.getString(JSON_VALUE_MINIMUM_WARNING_APP_VERSION, "");
    }

    /**
     * Writes every field of this class into ob, then lets the superclass add its own. Example:
     * after init from {"minimumPinLength":4}, the builder gets minimumPinLength 4, pinRequired
     * false, maximumPinRetries 0 and an empty allowedDataStorageLocations array.
     */
    @Override
    void addToJsonObject(JsonObjectBuilder ob) {
        // String fields go through JSONTools.addValueOrNull; the empty strings produced by init
        // for missing keys are handed to it unchanged.
        JSONTools.addValueOrNull(ob, JSON_VALUE_PERIOD_OFFLINE_BEFORE_ACCESS_CHECK, periodOfflineBeforeAccessCheck);
        JSONTools.addValueOrNull(ob, JSON_VALUE_PERIOD_ONLINE_BEFORE_ACCESS_CHECK, periodOnlineBeforeAccessCheck);
        JSONTools.addValueOrNull(ob, JSON_VALUE_ALLOWED_INBOUND_DATA_TRANSFER_SOURCES, allowedInboundDataTransferSources);
        JSONTools.addValueOrNull(ob, JSON_VALUE_ALLOWED_OUTBOUND_DATA_TRANSFER_DESTINATIONS, allowedOutboundDataTransferDestinations);
        JSONTools.addValueOrNull(ob, JSON_VALUE_ALLOWED_OUTBOUND_CLIPBOARD_SHARING_LEVEL, allowedOutboundClipboardSharingLevel);
        JSONTools.addValueOrNull(ob, JSON_VALUE_PERIOD_OFFLINE_BEFORE_WIPE_IS_ENFORCED, periodOfflineBeforeWipeIsEnforced);
        JSONTools.addValueOrNull(ob, JSON_VALUE_PIN_CHARACTER_SET, pinCharacterSet);
        JSONTools.addValueOrNull(ob, JSON_VALUE_PERIOD_BEFORE_PIN_RESET, periodBeforePinReset);
        JSONTools.addValueOrNull(ob, JSON_VALUE_MINIMUM_REQUIRED_OS_VERSION, minimumRequiredOsVersion);
        JSONTools.addValueOrNull(ob, JSON_VALUE_MINIMUM_WARNING_OS_VERSION, minimumWarningOsVersion);
        JSONTools.addValueOrNull(ob, JSON_VALUE_MINIMUM_REQUIRED_APP_VERSION, minimumRequiredAppVersion);
        JSONTools.addValueOrNull(ob, JSON_VALUE_MINIMUM_WARNING_APP_VERSION, minimumWarningAppVersion);

        // Primitive fields are always added, so the output carries false or 0 even for keys that
        // were missing from the input.
        ob.add(JSON_VALUE_ORGANIZATIONAL_CREDENTIALS_REQUIRED, organizationalCredentialsRequired);
        ob.add(JSON_VALUE_DATA_BACKUP_BLOCKED, dataBackupBlocked);
        ob.add(JSON_VALUE_DEVICE_COMPLIANCE_REQUIRED, deviceComplianceRequired);
        ob.add(JSON_VALUE_MANAGED_BROWSER_TO_OPEN_LINKS_REQUIRED, managedBrowserToOpenLinksRequired);
        ob.add(JSON_VALUE_SAVE_AS_BLOCKED, saveAsBlocked);
        ob.add(JSON_VALUE_PIN_REQUIRED, pinRequired);
        ob.add(JSON_VALUE_MAXIMUM_PIN_RETRIES, maximumPinRetries);
        ob.add(JSON_VALUE_SIMPLE_PIN_BLOCKED, simplePinBlocked);
        ob.add(JSON_VALUE_MINIMUM_PIN_LENGTH, minimumPinLength);
        ob.add(JSON_VALUE_CONTACT_SYNC_BLOCKED, contactSyncBlocked);
        ob.add(JSON_VALUE_PRINT_BLOCKED, printBlocked);
        ob.add(JSON_VALUE_FINGERPRINT_BLOCKED, fingerprintBlocked);
        ob.add(JSON_VALUE_DISABLE_APP_PIN_IF_DEVICE_PIN_IS_SET, disableAppPinIfDevicePinIsSet);
        // Built from the list's current contents, so changes made through the list from
        // getAllowedDataStorageLocations show up here.
        JsonArrayBuilder arr = Json.createArrayBuilder();
        allowedDataStorageLocations.forEach(arr::add);
        ob.add(JSON_VALUE_ALLOWED_DATA_STORAGE_LOCATIONS, arr);

        // Called last; JsonObjectBuilder replaces a name that is added again, so a key the
        // superclass also writes would override the value set above.
        super.addToJsonObject(ob);
    }

    public String getPeriodOfflineBeforeAccessCheck() {
        return periodOfflineBeforeAccessCheck;
    }

    public void setPeriodOfflineBeforeAccessCheck(String periodOfflineBeforeAccessCheck) {
        this.periodOfflineBeforeAccessCheck = periodOfflineBeforeAccessCheck;
    }

    public String getPeriodOnlineBeforeAccessCheck() {
        return periodOnlineBeforeAccessCheck;
    }

    public void setPeriodOnlineBeforeAccessCheck(String periodOnlineBeforeAccessCheck) {
        this.periodOnlineBeforeAccessCheck = periodOnlineBeforeAccessCheck;
    }

    public String getAllowedInboundDataTransferSources() {
        return allowedInboundDataTransferSources;
    }

    public void setAllowedInboundDataTransferSources(String allowedInboundDataTransferSources) {
        this.allowedInboundDataTransferSources = allowedInboundDataTransferSources;
    }

    public String getAllowedOutboundDataTransferDestinations() {
        return allowedOutboundDataTransferDestinations;
    }

    public void setAllowedOutboundDataTransferDestinations(String allowedOutboundDataTransferDestinations) {
        this.allowedOutboundDataTransferDestinations = allowedOutboundDataTransferDestinations;
    }

    public boolean isOrganizationalCredentialsRequired() {
        return organizationalCredentialsRequired;
    }

    public void setOrganizationalCredentialsRequired(boolean organizationalCredentialsRequired) {
        this.organizationalCredentialsRequired = organizationalCredentialsRequired;
    }

    public String getAllowedOutboundClipboardSharingLevel() {
        return allowedOutboundClipboardSharingLevel;
    }

    public void setAllowedOutboundClipboardSharingLevel(String allowedOutboundClipboardSharingLevel) {
        this.allowedOutboundClipboardSharingLevel = allowedOutboundClipboardSharingLevel;
    }

    public boolean isDataBackupBlocked() {
        return dataBackupBlocked;
    }

    public void setDataBackupBlocked(boolean dataBackupBlocked) {
        this.dataBackupBlocked = dataBackupBlocked;
    }

    public boolean isDeviceComplianceRequired() {
        return deviceComplianceRequired;
    }

    public void setDeviceComplianceRequired(boolean deviceComplianceRequired) {
        this.deviceComplianceRequired = deviceComplianceRequired;
    }

    public boolean isManagedBrowserToOpenLinksRequired() {
        return managedBrowserToOpenLinksRequired;
    }

    public void setManagedBrowserToOpenLinksRequired(boolean managedBrowserToOpenLinksRequired) {
        this.managedBrowserToOpenLinksRequired = managedBrowserToOpenLinksRequired;
    }

    public boolean isSaveAsBlocked() {
        return saveAsBlocked;
    }

    public void setSaveAsBlocked(boolean saveAsBlocked) {
        this.saveAsBlocked = saveAsBlocked;
    }

    public String getPeriodOfflineBeforeWipeIsEnforced() {
        return periodOfflineBeforeWipeIsEnforced;
    }

    public void setPeriodOfflineBeforeWipeIsEnforced(String periodOfflineBeforeWipeIsEnforced) {
        this.periodOfflineBeforeWipeIsEnforced = periodOfflineBeforeWipeIsEnforced;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public int getMaximumPinRetries() {
        return maximumPinRetries;
    }

    /**
     * No range check; a negative value is stored and written out unchanged.
     */
    public void setMaximumPinRetries(int maximumPinRetries) {
        this.maximumPinRetries = maximumPinRetries;
    }

    public boolean isSimplePinBlocked() {
        return simplePinBlocked;
    }

    public void setSimplePinBlocked(boolean simplePinBlocked) {
        this.simplePinBlocked = simplePinBlocked;
    }

    public int getMinimumPinLength() {
        return minimumPinLength;
    }

    public void setMinimumPinLength(int minimumPinLength) {
        this.minimumPinLength = minimumPinLength;
    }

    public String getPinCharacterSet() {
        return pinCharacterSet;
    }

    public void setPinCharacterSet(String pinCharacterSet) {
        this.pinCharacterSet = pinCharacterSet;
    }

    public String getPeriodBeforePinReset() {
        return periodBeforePinReset;
    }

    public void setPeriodBeforePinReset(String periodBeforePinReset) {
        this.periodBeforePinReset = periodBeforePinReset;
    }

    /**
     * Returns the internal list itself, not a copy, so edits by the caller change what gets
     * serialized.
     */
    public List<String> getAllowedDataStorageLocations() {
        return allowedDataStorageLocations;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list also change the
     * serialized output.
     */
    public void setAllowedDataStorageLocations(List<String> allowedDataStorageLocations) {
        this.allowedDataStorageLocations = allowedDataStorageLocations;
    }

    public boolean isContactSyncBlocked() {
        return contactSyncBlocked;
    }

    public void setContactSyncBlocked(boolean contactSyncBlocked) {
        this.contactSyncBlocked = contactSyncBlocked;
    }

    public boolean isPrintBlocked() {
        return printBlocked;
    }

    public void setPrintBlocked(boolean printBlocked) {
        this.printBlocked = printBlocked;
    }

    public boolean isFingerprintBlocked() {
        return fingerprintBlocked;
    }

    public void setFingerprintBlocked(boolean fingerprintBlocked) {
        this.fingerprintBlocked = fingerprintBlocked;
    }

    public boolean isDisableAppPinIfDevicePinIsSet() {
        return disableAppPinIfDevicePinIsSet;
    }

    public void setDisableAppPinIfDevicePinIsSet(boolean disableAppPinIfDevicePinIsSet) {
        this.disableAppPinIfDevicePinIsSet = disableAppPinIfDevicePinIsSet;
    }

    public String getMinimumRequiredOsVersion() {
        return minimumRequiredOsVersion;
    }

    public void setMinimumRequiredOsVersion(String minimumRequiredOsVersion) {
        this.minimumRequiredOsVersion = minimumRequiredOsVersion;
    }

    public String getMinimumWarningOsVersion() {
        return minimumWarningOsVersion;
    }

    public void setMinimumWarningOsVersion(String minimumWarningOsVersion) {
        this.minimumWarningOsVersion = minimumWarningOsVersion;
    }

    public String getMinimumRequiredAppVersion() {
        return minimumRequiredAppVersion;
    }

    public void setMinimumRequiredAppVersion(String minimumRequiredAppVersion) {
        this.minimumRequiredAppVersion = minimumRequiredAppVersion;
    }

    public String getMinimumWarningAppVersion() {
        return minimumWarningAppVersion;
    }

    public void setMinimumWarningAppVersion(String minimumWarningAppVersion) {
        this.minimumWarningAppVersion = minimumWarningAppVersion;
    }
}
