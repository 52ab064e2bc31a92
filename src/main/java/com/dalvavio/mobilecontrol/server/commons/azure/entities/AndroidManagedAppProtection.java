/*
 * Maps the Android variant of a managed app protection policy between javax.json objects and Java
 * fields. Both factory methods build an empty instance and pass the JSON object to
 * initAndroidManagedAppProtection. That method first lets TargetedManagedAppProtection read its
 * share, then reads the three flags and the two patch-version strings held here. toJsonObject goes
 * the other way: it writes this class's fields into a fresh builder, then hands the same builder
 * to the superclass's addToJsonObject before building, so one flat object carries both levels.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.entities;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.io.InputStream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;

public class AndroidManagedAppProtection extends TargetedManagedAppProtection {
    private static final long serialVersionUID = -7550376119962611461L;

    private static final String JSON_VALUE_MINIMUM_WARNING_PATCH_VERSION = "minimumWarningPatchVersion";
    private static final String JSON_VALUE_MINIMUM_REQUIRED_PATCH_VERSION = "minimumRequiredPatchVersion";
    private static final String JSON_VALUE_ENCRYPT_APP_DATA = "encryptAppData";
    private static final String JSON_VALUE_DISABLE_APP_ENCRYPTION_IF_DEVICE_ENCRYPTION_IS_ENABLED = "disableAppEncryptionIfDeviceEncryptionIsEnabled";
    private static final String JSON_VALUE_SCREEN_CAPTURE_BLOCKED = "screenCaptureBlocked";

    private boolean screenCaptureBlocked;
    private boolean disableAppEncryptionIfDeviceEncryptionIsEnabled;
    private boolean encryptAppData;
    private String minimumRequiredPatchVersion;
    private String minimumWarningPatchVersion;

    public static AndroidManagedAppProtection fromJsonObject(JsonObject obj) {
        AndroidManagedAppProtection fromJson = new AndroidManagedAppProtection();
        fromJson.initAndroidManagedAppProtection(obj);
        return fromJson;
    }

    /**
     * The try-with-resources closes the JsonReader, and closing a JsonReader also closes the
     * underlying input, so the caller's InputStream is spent after this call. If the input is
     * malformed or is not a JSON object, readObject throws a JsonException subtype and no instance
     * is returned.
     */
    public static AndroidManagedAppProtection fromJsonStream(InputStream in) {
        try (JsonReader reader = Json.createReader(in)) {
            AndroidManagedAppProtection fromJson = new AndroidManagedAppProtection();
            fromJson.initAndroidManagedAppProtection(reader.readObject());
            return fromJson;
        }
    }

    /**
     * The superclass fields are read first, from the same object. Each getBoolean and getString
     * default applies both when the key is missing and when it holds another JSON type. For
     * example, "screenCaptureBlocked": "true" (a string) yields false, and a missing patch version
     * yields an empty string rather than null.
     */
    void initAndroidManagedAppProtection(JsonObject obj) {
        super.initTargetedManagedAppProtection(obj);
        screenCaptureBlocked = obj.getBoolean(JSON_VALUE_SCREEN_CAPTURE_BLOCKED, false);
        disableAppEncryptionIfDeviceEncryptionIsEnabled = obj.getBoolean(JSON_VALUE_DISABLE_APP_ENCRYPTION_IF_DEVICE_ENCRYPTION_IS_ENABLED, false);
        encryptAppData = obj.getBoolean(JSON_VALUE_ENCRYPT_APP_DATA, false);
        minimumRequiredPatchVersion = obj.getString(JSON_VALUE_MINIMUM_REQUIRED_PATCH_VERSION, "");
        minimumWarningPatchVersion = obj.getString(JSON_VALUE_MINIMUM_WARNING_PATCH_VERSION, "");
    }

    public JsonObject toJsonObject() {
        JsonObjectBuilder ob = Json.createObjectBuilder();
        // All three booleans are written unconditionally, so an object that is parsed and then
        // serialized turns an absent flag into an explicit false.
        ob.add(JSON_VALUE_DISABLE_APP_ENCRYPTION_IF_DEVICE_ENCRYPTION_IS_ENABLED, disableAppEncryptionIfDeviceEncryptionIsEnabled);
        ob.add(JSON_VALUE_ENCRYPT_APP_DATA, encryptAppData);
        ob.add(JSON_VALUE_SCREEN_CAPTURE_BLOCKED, screenCaptureBlocked);

        // JsonObjectBuilder.add with a null String throws NullPointerException, and the setters
        // below accept null. That is why these two fields are passed to JSONTools.addValueOrNull
        // rather than added directly.
        JSONTools.addValueOrNull(ob, JSON_VALUE_MINIMUM_REQUIRED_PATCH_VERSION, minimumRequiredPatchVersion);
        JSONTools.addValueOrNull(ob, JSON_VALUE_MINIMUM_WARNING_PATCH_VERSION, minimumWarningPatchVersion);

        // This call comes last, so the superclass entries land in the same builder before build()
        // and the returned object holds both levels.
        super.addToJsonObject(ob);
        return ob.build();
    }

    public boolean isScreenCaptureBlocked() {
        return screenCaptureBlocked;
    }

    public void setScreenCaptureBlocked(boolean screenCaptureBlocked) {
        this.screenCaptureBlocked = screenCaptureBlocked;
    }

    public boolean isDisableAppEncryptionIfDeviceEncryptionIsEnabled() {
        return disableAppEncryptionIfDeviceEncryptionIsEnabled;
    }

    public void setDisableAppEncryptionIfDeviceEncryptionIsEnabled(boolean disableAppEncryptionIfDeviceEncryptionIsEnabled) {
        this.disableAppEncryptionIfDeviceEncryptionIsEnabled = disableAppEncryptionIfDeviceEncryptionIsEnabled;
    }

    public boolean isEncryptAppData() {
        return encryptAppData;
    }

    public void setEncryptAppData(boolean encryptAppData) {
        this.encryptAppData = encryptAppData;
    }

    public String getMinimumRequiredPatchVersion() {
        return minimumRequiredPatchVersion;
    }

    public void setMinimumRequiredPatchVersion(String minimumRequiredPatchVersion) {
        this.minimumRequiredPatchVersion = minimumRequiredPatchVersion;
    }

    public String getMinimumWarningPatchVersion() {
        return minimumWarningPatchVersion;
    }

    public void setMinimumWarningPatchVersion(String minimumWarningPatchVersion) {
        this.minimumWarningPatchVersion = minimumWarningPatchVersion;
    }
}
