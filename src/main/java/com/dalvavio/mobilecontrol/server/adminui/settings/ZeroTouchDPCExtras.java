/*
 * Holds the provisioning extras for zero-touch enrollment and converts them to and from JSON.
 * fromByteArray parses a JSON object holding a locale, a time zone, the leave-system-apps flag and
 * a nested admin extras object. getJsonObject writes the same keys back, so text from toJsonString
 * can be read again by fromByteArray. The nested AdminExtrasBundle carries a hash, a token and an
 * MDM URI under their own keys and has its own parser; the outer parser turns the nested object
 * back into bytes to feed it. Both parsers need every key to be present.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class ZeroTouchDPCExtras {

    /**
     * The four outer keys are spelled as Android's device provisioning extra names.
     */
    private static final String FIELD_LOCALE = "android.app.extra.PROVISIONING_LOCALE";
    private static final String FIELD_TIME_ZONE = "android.app.extra.PROVISIONING_TIME_ZONE";
    private static final String FIELD_TIME_LEAVE_ALL_SYSTEM_APPS_ENABLED = "android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED";
    private static final String FIELD_ADMIN_EXTRAS_BUNDLE = "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE";

    /**
     * Keys inside the admin extras object: hash and token are stored under single letters, while
     * the URI keeps a full name.
     */
    private static final String FIELD_HASH = "h";
    private static final String FIELD_TOKEN = "t";
    private static final String FIELD_MDM_URI = "mdmUri";

    private String locale;
    private String timeZone;
    private boolean leaveAllsystemAppsEnabeled;
    private AdminExtrasBundle adminExtrasBundle;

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
         * Parses one JSON object from the bytes. getString throws if any of the three keys is
         * missing or is not a string, so a partial object yields no bundle at all. A null array is
         * rejected up front with IllegalArgumentException rather than failing inside the reader.
         */
        public static AdminExtrasBundle fromByteArray(byte [] bytes) {
            if (bytes == null) {
                throw new IllegalArgumentException("Bytes must not be null");
            }
            try (
                    JsonReader reader = Json.createReader(new ByteArrayInputStream(bytes));
                    ) {
                // readObject fails if the input is not valid JSON or if its top-level value is not
                // an object, for example an array.
                JsonObject obj = reader.readObject();
                return new AdminExtrasBundle(
                        obj.getString(FIELD_HASH),
                        obj.getString(FIELD_TOKEN),
                        obj.getString(FIELD_MDM_URI)
                        );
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

    public ZeroTouchDPCExtras(
            String locale,
            String timeZone,
            boolean leaveAllsystemAppsEnabeled,
            AdminExtrasBundle adminExtrasBundle
            ) {
        this.locale = locale;
        this.timeZone = timeZone;
        this.leaveAllsystemAppsEnabeled = leaveAllsystemAppsEnabeled;
        this.adminExtrasBundle = adminExtrasBundle;
    }

    /**
     * Reads the whole outer object in one pass. The admin extras value must be a JSON object; it
     * is written back out as UTF-8 text so that AdminExtrasBundle.fromByteArray can parse it under
     * its own rules. A missing key, or a missing admin extras object, makes the call throw, so
     * callers get either a complete object or an exception.
     */
    public static ZeroTouchDPCExtras fromByteArray(byte [] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("Bytes must not be null");
        }
        try (
                JsonReader reader = Json.createReader(new ByteArrayInputStream(bytes));
                ) {
            JsonObject obj = reader.readObject();
            return new ZeroTouchDPCExtras(
                    obj.getString(FIELD_LOCALE),
                    obj.getString(FIELD_TIME_ZONE),
                    obj.getBoolean(FIELD_TIME_LEAVE_ALL_SYSTEM_APPS_ENABLED),
                    AdminExtrasBundle.fromByteArray(obj.getJsonObject(FIELD_ADMIN_EXTRAS_BUNDLE).toString().getBytes(StandardCharsets.UTF_8))
                    );
        }
    }

    public String toJsonString() {
        return getJsonObject().toString();
    }

    /**
     * Builds a fresh object from the current fields on each call, so changes made through the
     * setters appear in the next toJsonString. The JSON-P builder rejects null strings, so every
     * string field and every bundle value must be set first; a null adminExtrasBundle also fails
     * here. Inside the nested object the keys are written in the order mdmUri, h, t, which the
     * parser does not depend on.
     */
    protected JsonObject getJsonObject() {
        JsonObject obj = Json.createObjectBuilder()
                .add(FIELD_LOCALE, locale)
                .add(FIELD_TIME_ZONE, timeZone)
                .add(FIELD_TIME_LEAVE_ALL_SYSTEM_APPS_ENABLED, leaveAllsystemAppsEnabeled)
                .add(FIELD_ADMIN_EXTRAS_BUNDLE, Json.createObjectBuilder()
                        .add(FIELD_MDM_URI, adminExtrasBundle.getMdmUri())
                        .add(FIELD_HASH, adminExtrasBundle.getHash())
                        .add(FIELD_TOKEN, adminExtrasBundle.getToken()))
                .build();
        return obj;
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


}
