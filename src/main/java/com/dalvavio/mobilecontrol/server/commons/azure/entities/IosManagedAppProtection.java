/*
 * Maps the iOS variant of a managed app protection policy to and from javax.json. The factories
 * create an empty instance and call initIosManagedAppProtection, which reads the superclass fields
 * from the same object before the encryption type, SDK version and Face ID flag. toJsonObject
 * writes those three fields first, then lets TargetedManagedAppProtection add its entries to the
 * same builder.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.entities;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;

public class IosManagedAppProtection extends TargetedManagedAppProtection {
    private static final long serialVersionUID = -3742121155792268838L;

    private static final String JSON_VALUE_MINIMUM_REQUIRED_SDK_VERSION = "minimumRequiredSdkVersion";
    private static final String JSON_VALUE_APP_DATA_ENCRYPTION_TYPE = "appDataEncryptionType";
    private static final String JSON_VALUE_FACE_ID_BLOCKED = "faceIdBlocked";

    public static final String APP_DATA_ENCRYPTION_TYPE_USE_DEVICE_SETTINGS = "useDeviceSettings";
    public static final String APP_DATA_ENCRYPTION_TYPE_AFTER_DEVICE_RESTART = "afterDeviceRestart";
    public static final String APP_DATA_ENCRYPTION_TYPE_WHEN_DEVICE_LOCKED_EXCEPT_OPEN_FILES = "whenDeviceLockedExceptOpenFiles";
    public static final String APP_DATA_ENCRYPTION_TYPE_WHEN_DEVICE_LOCKED = "whenDeviceLocked";

    /**
     * Holds the four accepted encryption-type strings in an unmodifiable set, so callers can test
     * a value with contains. Neither the parser nor setAppDataEncryptionType checks against this
     * set, and both store any string.
     */
    public static final Set<String> APP_DATA_ENCRYPTION_TYPE_VALUES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            APP_DATA_ENCRYPTION_TYPE_USE_DEVICE_SETTINGS,
            APP_DATA_ENCRYPTION_TYPE_AFTER_DEVICE_RESTART,
            APP_DATA_ENCRYPTION_TYPE_WHEN_DEVICE_LOCKED_EXCEPT_OPEN_FILES,
            APP_DATA_ENCRYPTION_TYPE_WHEN_DEVICE_LOCKED)));

    private String appDataEncryptionType;
    private String minimumRequiredSdkVersion;
    private boolean faceIdBlocked;

    public static IosManagedAppProtection fromJsonObject(JsonObject obj) {
        IosManagedAppProtection fromJson = new IosManagedAppProtection();
        fromJson.initIosManagedAppProtection(obj);
        return fromJson;
    }

    /**
     * Closing the JsonReader at the end of the try block also closes the caller's stream.
     */
    public static IosManagedAppProtection fromJsonStream(InputStream in) {
        try (JsonReader reader = Json.createReader(in)) {
            IosManagedAppProtection fromJson = new IosManagedAppProtection();
            fromJson.initIosManagedAppProtection(reader.readObject());
            return fromJson;
        }
    }

    void initIosManagedAppProtection(JsonObject obj) {
        super.initTargetedManagedAppProtection(obj);
        // A missing or non-string encryption type becomes an empty string rather than null, so a
        // parsed instance always serializes without error.
        appDataEncryptionType = obj.getString(JSON_VALUE_APP_DATA_ENCRYPTION_TYPE, "");
        minimumRequiredSdkVersion = obj.getString(JSON_VALUE_MINIMUM_REQUIRED_SDK_VERSION, "");
        faceIdBlocked = obj.getBoolean(JSON_VALUE_FACE_ID_BLOCKED, false);
    }

    public JsonObject toJsonObject() {
        JsonObjectBuilder ob = Json.createObjectBuilder();
        // This field goes through ob.add directly, so appDataEncryptionType must not be null here,
        // or the builder throws NullPointerException. That happens, for example, on a new instance
        // whose setter was never called. An empty string is written as is. The SDK version, by
        // contrast, is routed through JSONTools.addValueOrNull.
        ob.add(JSON_VALUE_APP_DATA_ENCRYPTION_TYPE, appDataEncryptionType);
        JSONTools.addValueOrNull(ob, JSON_VALUE_MINIMUM_REQUIRED_SDK_VERSION, minimumRequiredSdkVersion);
        ob.add(JSON_VALUE_FACE_ID_BLOCKED, faceIdBlocked);
        super.addToJsonObject(ob);
        return ob.build();
    }


    public String getAppDataEncryptionType() {
        return appDataEncryptionType;
    }

    public void setAppDataEncryptionType(String appDataEncryptionType) {
        this.appDataEncryptionType = appDataEncryptionType;
    }

    public String getMinimumRequiredSdkVersion() {
        return minimumRequiredSdkVersion;
    }

    public void setMinimumRequiredSdkVersion(String minimumRequiredSdkVersion) {
        this.minimumRequiredSdkVersion = minimumRequiredSdkVersion;
    }

    public boolean isFaceIdBlocked() {
        return faceIdBlocked;
    }

    public void setFaceIdBlocked(boolean faceIdBlocked) {
        this.faceIdBlocked = faceIdBlocked;
    }
}
