/*
 * Lists the keys of the smencPolicy section, written as dotted names of the form backend.setting.
 * Eight storage backend prefixes appear, each with enable, offline, open-with-encrypted,
 * open-with-plain and clipboard keys, and three of them also take a URL, user, password and upload
 * folder. Further groups cover a keyring, an app password, and smc keys for sync limits, server
 * address, auth token, device id and profile identity.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface SMEncParameterKeys {

    /**
     * Interface fields are implicitly public static final, so the repeated modifiers add nothing,
     * and the values are compile-time constants copied into their callers.
     */
    public static final String SECTION_TYPE_SMENC = "smencPolicy";

    // Configuration parameter
    public static final String SMENC_LOCALSTORE_ENABLE = "itunes.enable";
    public static final String SMENC_DROPBOX_ENABLE = "dropbox.enable";
    public static final String SMENC_GOOGLEDRIVE_ENABLE = "googledrive.enable";
    public static final String SMENC_MEDIACENTER_ENABLE = "mediacenter.enable";
    public static final String SMENC_SKYDRIVE_ENABLE = "skydrive.enable";

    /**
     * corpdoc, egnyte and genericwebdav take the same five keys each (enable, url, user, password
     * and upload.folder), differing only in prefix.
     */
    public static final String SMENC_CORPDOC_ENABLE = "corpdoc.enable";
    public static final String SMENC_CORPDOC_URL = "corpdoc.url";
    public static final String SMENC_CORPDOC_USER = "corpdoc.user";
    public static final String SMENC_CORPDOC_PASSWORD = "corpdoc.password";
    public static final String SMENC_CORPDOC_UPLOAD_FOLDER = "corpdoc.upload.folder";

    public static final String SMENC_EGNYTE_ENABLE = "egnyte.enable";
    public static final String SMENC_EGNYTE_URL = "egnyte.url";
    public static final String SMENC_EGNYTE_USER = "egnyte.user";
    public static final String SMENC_EGNYTE_PASSWORD = "egnyte.password";
    public static final String SMENC_EGNYTE_UPLOAD_FOLDER = "egnyte.upload.folder";

    public static final String SMENC_GENERICWEBDAV_ENABLE = "genericwebdav.enable";
    public static final String SMENC_GENERICWEBDAV_URL = "genericwebdav.url";
    public static final String SMENC_GENERICWEBDAV_USER = "genericwebdav.user";
    public static final String SMENC_GENERICWEBDAV_PASSWORD = "genericwebdav.password";
    public static final String SMENC_GENERICWEBDAV_UPLOAD_FOLDER = "genericwebdav.upload.folder";

    public static final String SMENC_KEYRING_ENABLE = "keyring.enable";
    /**
     * Keyring passphrase complexity and app password complexity are separate keys, and no set of
     * values for either is defined in this file.
     */
    public static final String SMENC_KEY_PASSPHRASE_COMPLEXITY = "key.passphrase.complexity";

    public static final String SMENC_APP_PASSWORD_ENABLED = "app.password.enabled";
    public static final String SMENC_APP_PASSWORD_COMPLEXITY = "app.password.complexity";
    /**
     * The grace period key shares the app.password prefix with the two keys above it.
     */
    public static final String SMENC_APP_GRACE_PERIOD = "app.password.grace.period";

    /**
     * Every key in this group shares the smc. prefix; SMENC_MAX_NO_SYNC_NUMBER lacks SMC in its
     * Java name, and SMENC_SMC_DEVICE_IF maps to smc.device.id.
     */
    public static final String SMENC_SMC_MAX_NO_SYNC = "smc.max.no.sync.minutes";
    public static final String SMENC_MAX_NO_SYNC_NUMBER = "smc.max.no.sync.number";
    public static final String SMENC_SMC_URL = "smc.url";
    public static final String SMENC_SMC_AUTH_TOKEN = "smc.auth.token";
    public static final String SMENC_SMC_DEVICE_IF = "smc.device.id";
    public static final String SMENC_SMC_PROFILE_NAME = "smc.profile.name";
    public static final String SMENC_SMC_PROFILE_TIMESTAMP = "smc.profile.timestamp";

    // constants for offline method key
    public static final String SMENC_LOCALSTORE_OFFLINE = "itunes.offline";
    public static final String SMENC_DROPBOX_OFFLINE = "dropbox.offline";
    public static final String SMENC_GOOGLEDRIVE_OFFLINE = "googledrive.offline";
    public static final String SMENC_SKYDRIVE_OFFLINE = "skydrive.offline";
    public static final String SMENC_MEDIACENTER_OFFLINE = "mediacenter.offline";
    public static final String SMENC_EGNYTE_OFFLINE = "egnyte.offline";
    public static final String SMENC_GENERICWEBDAV_OFFLINE = "genericwebdav.offline";
    /**
     * Names in this and the next groups spell CORPDOCV, while the texts use the corpdoc prefix.
     */
    public static final String SMENC_CORPDOCV_OFFLINE = "corpdoc.offline";

    // constants for readencrypted method key
    public static final String SMENC_LOCALSTORE_OPEN_ENCRYPTED = "itunes.open.with.encrypted";
    public static final String SMENC_DROPBOX_OPEN_ENCRYPTED = "dropbox.open.with.encrypted";
    public static final String SMENC_GOOGLEDRIVE_OPEN_ENCRYPTED = "googledrive.open.with.encrypted";
    public static final String SMENC_SKYDRIVE_OPEN_ENCRYPTED = "skydrive.open.with.encrypted";
    public static final String SMENC_MEDIACENTER_OPEN_ENCRYPTED = "mediacenter.open.with.encrypted";
    public static final String SMENC_EGNYTE_OPEN_ENCRYPTED = "egnyte.open.with.encrypted";
    public static final String SMENC_GENERICWEBDAV_OPEN_ENCRYPTED =
            "genericwebdav.open.with.encrypted";
    public static final String SMENC_CORPDOCV_OPEN_ENCRYPTED = "corpdoc.open.with.encrypted";

    // constants for readplain method key
    public static final String SMENC_LOCALSTORE_OPEN_PLAIN = "itunes.open.with.plain";
    public static final String SMENC_DROPBOX_OPEN_PLAIN = "dropbox.open.with.plain";
    public static final String SMENC_GOOGLEDRIVE_OPEN_PLAIN = "googledrive.open.with.plain";
    public static final String SMENC_SKYDRIVE_OPEN_PLAIN = "skydrive.open.with.plain";
    public static final String SMENC_MEDIACENTER_OPEN_PLAIN = "mediacenter.open.with.plain";
    public static final String SMENC_EGNYTE_OPEN_PLAIN = "egnyte.open.with.plain";
    public static final String SMENC_GENERICWEBDAV_OPEN_PLAIN = "genericwebdav.open.with.plain";
    public static final String SMENC_CORPDOCV_OPEN_PLAIN = "corpdoc.open.with.plain";

    // constants for copy to clipboard method key
    public static final String SMENC_LOCALSTORE_CLIPBOARD = "itunes.clipboard";
    public static final String SMENC_DROPBOX_CLIPBOARD = "dropbox.open.with.clipboard";
    public static final String SMENC_GOOGLEDRIVE_CLIPBOARD = "googledrive.open.with.clipboard";
    public static final String SMENC_SKYDRIVE_CLIPBOARD = "skydrive.open.with.clipboard";
    public static final String SMENC_MEDIACENTER_CLIPBOARD = "mediacenter.open.with.clipboard";
    public static final String SMENC_EGNYTE_CLIPBOARD = "egnyte.open.with.clipboard";
    public static final String SMENC_GENERICWEBDAV_CLIPBOARD = "genericwebdav.open.with.clipboard";
    public static final String SMENC_CORPDOCV_CLIPBOARD = "corpdoc.open.with.clipboard";
}
