/*
 * Holds zero-touch provisioning extras and converts them to and from JSON with javax.json. The
 * top-level object holds the locale, the time zone and the leave-system-apps flag under the
 * Android provisioning extra keys, plus a nested admin extras object with mdmUri, h and t.
 * fromByteArray and getJsonObject use the same key constants, so an object built by toJsonString
 * parses back to the same values.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.android_setup;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class ZeroTouchDPCExtras {

    private static final String FIELD_LOCALE = "android.app.extra.PROVISIONING_LOCALE";
    private static final String FIELD_TIME_ZONE = "android.app.extra.PROVISIONING_TIME_ZONE";
    private static final String FIELD_TIME_LEAVE_ALL_SYSTEM_APPS_ENABLED = "android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED";
    private static final String FIELD_ADMIN_EXTRAS_BUNDLE = "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE";
    private static final String FIELD_HASH = "h";
    private static final String FIELD_TOKEN = "t";
    private static final String FIELD_MDM_URI = "mdmUri";

    private String locale;
    private String timeZone;
    private boolean leaveAllsystemAppsEnabeled;

    private AdminExtrasBundle adminExtrasBundle;

    public ZeroTouchDPCExtras(String locale, String timeZone, boolean leaveAllsystemAppsEnabeled, AdminExtrasBundle adminExtrasBundle) {
        this.locale = locale;
        this.timeZone = timeZone;
        this.leaveAllsystemAppsEnabeled = leaveAllsystemAppsEnabeled;
        this.adminExtrasBundle = adminExtrasBundle;
    }

    /**
     * Rejects null input. javax.json getString and getBoolean throw NullPointerException for a
     * missing key and ClassCastException for a wrong value type. The nested object is written back
     * to UTF-8 bytes and parsed again by AdminExtrasBundle.fromByteArray. The reader is closed by
     * try-with-resources.
     */
    public static ZeroTouchDPCExtras fromByteArray(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("Bytes must not be null");
        }

        try (JsonReader reader = Json.createReader(new ByteArrayInputStream(bytes))) {
            JsonObject readObject = reader.readObject();
            return new ZeroTouchDPCExtras(
                    readObject.getString(FIELD_LOCALE),
                    readObject.getString(FIELD_TIME_ZONE),
                    readObject.getBoolean(FIELD_TIME_LEAVE_ALL_SYSTEM_APPS_ENABLED),
                    AdminExtrasBundle.fromByteArray(readObject
                            .getJsonObject(FIELD_ADMIN_EXTRAS_BUNDLE)
                            .toString().getBytes(StandardCharsets.UTF_8)));
        }
    }

    public String toJsonString() {
        return getJsonObject().toString();
    }

    /**
     * javax.json builders reject null values with NullPointerException, so all three fields,
     * adminExtrasBundle and its three strings must be non-null before serialising.
     */
    protected JsonObject getJsonObject() {
        return Json.createObjectBuilder()
                .add(FIELD_LOCALE, locale)
                .add(FIELD_TIME_ZONE, timeZone)
                .add(FIELD_TIME_LEAVE_ALL_SYSTEM_APPS_ENABLED, leaveAllsystemAppsEnabeled)
                .add(FIELD_ADMIN_EXTRAS_BUNDLE,
                        Json.createObjectBuilder()
                                .add(FIELD_MDM_URI, adminExtrasBundle.getMdmUri())
                                .add(FIELD_HASH, adminExtrasBundle.getHash())
                                .add(FIELD_TOKEN, adminExtrasBundle.getToken()))
                .build();
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isLeaveAllsystemAppsEnabeled() {
        return leaveAllsystemAppsEnabeled;
    }

    public void setLeaveAllsystemAppsEnabeled(boolean leaveAllsystemAppsEnabeled) {
        this.leaveAllsystemAppsEnabeled = leaveAllsystemAppsEnabeled;
    }

    public AdminExtrasBundle getAdminExtrasBundle() {
        return adminExtrasBundle;
    }

    public void setAdminExtrasBundle(AdminExtrasBundle adminExtrasBundle) {
        this.adminExtrasBundle = adminExtrasBundle;
    }

    /**
     * Admin extras passed to the device policy client; hash and token are written under the short
     * keys "h" and "t".
     */
    public static class AdminExtrasBundle {
        private String hash;
        private String token;
        private String mdmUri;

        public AdminExtrasBundle(String hash, String token, String mdmUri) {
            this.hash = hash;
            this.token = token;
            this.mdmUri = mdmUri;
        }

        /**
         * Works like the outer fromByteArray: all three keys must be present as JSON strings, or
         * javax.json throws.
         */
        public static AdminExtrasBundle fromByteArray(byte[] bytes) {
            if (bytes == null) {
                throw new IllegalArgumentException("Bytes must not be null");
            }

            try (JsonReader reader = Json.createReader(new ByteArrayInputStream(bytes))) {
                JsonObject readObject = reader.readObject();
                return new AdminExtrasBundle(
                        readObject.getString(FIELD_HASH),
                        readObject.getString(FIELD_TOKEN),
                        readObject.getString(FIELD_MDM_URI));
            }
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMdmUri() {
            return mdmUri;
        }

        public void setMdmUri(String mdmUri) {
            this.mdmUri = mdmUri;
        }
    }
}
