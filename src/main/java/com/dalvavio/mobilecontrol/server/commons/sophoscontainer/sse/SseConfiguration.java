/*
 * Holds the sse settings as a Jackson-bound bean: each declared JSON key maps to one field, and
 * null values are left out on output. Keys without a field are not dropped: the any-setter stores
 * them in the other map, and the any-getter writes them back beside the declared properties, so
 * unrecognised string settings survive a read and write. Most values are plain strings passed
 * through unchecked, a few are booleans that default to false, and enums fix the allowed text of
 * choice settings. The root name sse only wraps the object when the mapper has root wrapping
 * enabled.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.HashMap;
import java.util.Map;

/**
 * ignoreUnknown alone would make Jackson skip unmatched keys, but the any-setter below takes
 * precedence and receives them instead, so they are kept rather than lost.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("sse")
public class SseConfiguration {


    /**
     * Jackson only enforces required for creator properties; with no creator here, a missing key
     * just leaves this field null and, under NON_NULL, absent from output.
     */
    @JsonProperty(value = "license", required = true)
    protected String license;

    @JsonProperty(value = "activeSyncId", required = true)
    protected String activeSyncId;

    @JsonProperty(value = "userEmail", required = true)
    protected String userEmail;

    @JsonProperty(value = "deviceSerialNumber", required = true)
    protected String deviceSerialNumber;

    @JsonProperty(value = "activeSyncUser", required = true)
    protected String activeSyncUser;


    @JsonProperty(value = "activeSyncServer", required = true)
    protected String activeSyncServer;

    /**
     * The Java name differs from the JSON key: the value is read and written as
     * recipientCertificateEmail, and the getter and setter use that key too because they share the
     * field's implicit name.
     */
    @JsonProperty(value = "recipientCertificateEmail", required = true)
    protected String supportContactEmail;


    /**
     * Keys containing dots are flat JSON names, not nested objects:
     * multiaccount.1.activeSyncServer must appear literally as a single top-level key.
     */
    @JsonProperty(value = "multiaccount.1.activeSyncServer", required = false)
    protected String activeSyncServerMultiAccount1;

    @JsonProperty(value = "multiaccount.1.activeSyncDomain", required = false)
    protected String activeSyncDomainMultiAccount1;

    @JsonProperty(value = "multiaccount.1.activeSyncUser", required = false)
    protected String activeSyncUserMultiAccount1;

    @JsonProperty(value = "multiaccount.1.userEmail", required = false)
    protected String userEmailMultiAccount1;


    /**
     * Second extra account, using the same flat-key scheme as account 1; nothing here ties either
     * set to the primary ActiveSync fields.
     */
    @JsonProperty(value = "multiaccount.2.activeSyncServer", required = false)
    protected String activeSyncServerMultiAccount2;

    @JsonProperty(value = "multiaccount.2.activeSyncDomain", required = false)
    protected String activeSyncDomainMultiAccount2;

    @JsonProperty(value = "multiaccount.2.activeSyncUser", required = false)
    protected String activeSyncUserMultiAccount2;

    @JsonProperty(value = "multiaccount.2.userEmail", required = false)
    protected String userEmailMultiAccount2;


    @JsonProperty(value = "activeSyncDomain", required = false)
    protected String activeSyncDomain;

    @JsonProperty(value = "eventLocationDetection", required = false)
    protected String eventLocationDetection;

    @JsonProperty(value = "eventTitleDetection", required = false)
    protected String eventTitleDetection;

    /**
     * Private, unlike the other fields, so subclasses must use the getter and setter; being a
     * string, no size parsing happens here.
     */
    @JsonProperty(value = "maximumEmailSize", required = false)
    private String maximumEmailSize;

    /**
     * This flag and the next are strings, not booleans, so any text in the input is kept unchanged
     * and null means not set.
     */
    @JsonProperty(value = "exportContactsToDevice", required = false)
    protected String exportContactsToDevice;

    @JsonProperty(value = "denyCopyCut", required = false)
    protected String denyCopyCut;


    /**
     * Enum values are matched by constant name, for example SENDER_SUBJECT; with default mapper
     * settings a string that matches no constant fails deserialization.
     */
    @JsonProperty(value = "showNewEmailInNotificationCenter", required = false)
    protected ShowEmailNotificationOptions showNewEmailInNotificationCenter;

    @JsonProperty(value = "notificationType", required = false)
    protected NotificationType notificationType;

    /**
     * Primitive, so it is false when the key is missing and is never null, which means NON_NULL
     * still writes it on every serialization.
     */
    @JsonProperty(value = "emailExternalImageDownload", required = false)
    protected boolean emailExternalImageDownload;

    @JsonProperty(value = "emailDefaultSignature", required = false)
    protected String emailDefaultSignature;

    @JsonProperty(value = "ewsServer", required = false)
    protected String ewsServer;

    /**
     * The JSON key is enableTasksNotes while the field and its accessors use enableTaskNotes; the
     * annotation renames the whole property, so input must use the key spelled with Tasks.
     */
    @JsonProperty(value = "enableTasksNotes", required = false)
    protected boolean enableTaskNotes;

    @JsonProperty(value = "readOnlyModeForNotes", required = false)
    protected boolean readOnlyModeForNotes;

    /**
     * Only this flag is a boolean; the client ID and endpoints below are separate strings, and
     * nothing here checks that they are filled when it is true.
     */
    @JsonProperty(value = "emailServerOAuthEnabled", required = false)
    protected boolean emailServerOAuthEnabled;

    @JsonProperty(value = "emailServerOAuthClientID", required = false)
    protected String emailServerOAuthClientID;

    @JsonProperty(value = "emailServerOAuthAuthorizationEndpoint", required = false)
    protected String emailServerOAuthAuthorizationEndpoint;

    @JsonProperty(value = "emailServerOAuthTokenEndpoint", required = false)
    protected String emailServerOAuthTokenEndpoint;

    /**
     * Unlike its neighbours this annotation omits required, but required defaults to false, so it
     * is mapped the same way.
     */
    @JsonProperty("emailServerOAuthRedirectURI")
    protected String emailServerOAuthRedirectURI;

    /**
     * Null when the key is absent, so no openInViewer key is written; otherwise NONE or ALL.
     */
    @JsonProperty(value = "openInViewer", required = false)
    protected OpenInViewerState openInViewer;

    // properties without a dedicated field, collected by the any-getter/any-setter
    protected Map<String, String> other = new HashMap<String, String>();

    public String getLicense() {
        return this.license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getUserEmail() {
        return this.userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getDeviceSerialNumber() {
        return this.deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getActiveSyncUser() {
        return this.activeSyncUser;
    }

    public void setActiveSyncUser(String activeSyncUser) {
        this.activeSyncUser = activeSyncUser;
    }

    public String getActiveSyncServer() {
        return this.activeSyncServer;
    }

    public void setActiveSyncServer(String activeSyncServer) {
        this.activeSyncServer = activeSyncServer;
    }

    public String getSupportContactEmail() {
        return this.supportContactEmail;
    }

    public void setSupportContactEmail(String supportContactEmail) {
        this.supportContactEmail = supportContactEmail;
    }

    public String getActiveSyncDomain() {
        return this.activeSyncDomain;
    }

    public void setActiveSyncDomain(String activeSyncDomain) {
        this.activeSyncDomain = activeSyncDomain;
    }

    public String getEventLocationDetection() {
        return this.eventLocationDetection;
    }

    public void setEventLocationDetection(String eventLocationDetection) {
        this.eventLocationDetection = eventLocationDetection;
    }

    public String getEventTitleDetection() {
        return this.eventTitleDetection;
    }

    public void setEventTitleDetection(String eventTitleDetection) {
        this.eventTitleDetection = eventTitleDetection;
    }

    public OpenInViewerState getOpenInViewer() {
        return this.openInViewer;
    }

    public void setOpenInViewer(OpenInViewerState openInViewer) {
        this.openInViewer = openInViewer;
    }

    public String getActiveSyncId() {
        return activeSyncId;
    }

    public void setActiveSyncId(String activeSyncId) {
        this.activeSyncId = activeSyncId;
    }

    public ShowEmailNotificationOptions getShowNewEmailInNotificationCenter() {
        return this.showNewEmailInNotificationCenter;
    }

    public void setShowNewEmailInNotificationCenter(
            ShowEmailNotificationOptions showNewEmailInNotificationCenter) {
        this.showNewEmailInNotificationCenter = showNewEmailInNotificationCenter;
    }

    public enum OpenInViewerState {
        NONE , ALL
    }

    public enum AllowSharingState {
        WITH_ALL_APPS , CONTAINER_APPS_ONLY
    }

    public enum ShowEmailNotificationOptions {
        DEACTIVATED , SENDER , SENDER_SUBJECT , SENDER_SUBJECT_PREVIEW , NUMBER_OF_UNREAD_EMAILS_ONLY , REAL_PUSH
    }

    public enum NotificationType {
        SYSTEM, APP, NONE
    }

    /**
     * Returns the live map, not a copy; Jackson writes each entry as a top-level property next to
     * the declared fields, and keys equal to a declared property name are not filtered out here.
     */
    @JsonAnyGetter
    public Map<String, String> any() {
        return this.other;
    }

    /**
     * Called by Jackson for each key with no matching property; a repeated key overwrites the
     * earlier value in the map.
     */
    @JsonAnySetter
    public void set(String name, String value) {
        this.other.put(name, value);
    }

    /**
     * Stores the caller's map itself, so later changes on either side are shared; passing null
     * makes later set calls throw NullPointerException.
     */
    public void setAll(Map<String, String> other) {
        this.other = other;
    }

    /**
     * Returns the raw text as read; no numeric parsing happens here.
     */
    public String getMaximumEmailSize() {
        return this.maximumEmailSize;
    }

    public void setMaximumEmailSize(String maximumEmailSize) {
        this.maximumEmailSize = maximumEmailSize;
    }

    public String getDenyCopyCut() {
        return this.denyCopyCut;
    }

    public void setDenyCopyCut(String denyCopyCut) {
        this.denyCopyCut = denyCopyCut;
    }

    public String getExportContactsToDevice() {
        return this.exportContactsToDevice;
    }

    public void setExportContactsToDevice(String exportContactsToDevice) {
        this.exportContactsToDevice = exportContactsToDevice;
    }

    /**
     * Null when absent; otherwise SYSTEM, APP or NONE, where NONE is a real value distinct from
     * null and is written out.
     */
    public NotificationType getNotificationType() {
        return this.notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    /**
     * Null unless the input carried the multiaccount.1.activeSyncServer key.
     */
    public String getActiveSyncServerMultiAccount1() {
        return this.activeSyncServerMultiAccount1;
    }

    public void setActiveSyncServerMultiAccount1(String activeSyncServerMultiAccount1) {
        this.activeSyncServerMultiAccount1 = activeSyncServerMultiAccount1;
    }

    public String getActiveSyncDomainMultiAccount1() {
        return this.activeSyncDomainMultiAccount1;
    }

    public void setActiveSyncDomainMultiAccount1(String activeSyncDomainMultiAccount1) {
        this.activeSyncDomainMultiAccount1 = activeSyncDomainMultiAccount1;
    }

    public String getActiveSyncUserMultiAccount1() {
        return this.activeSyncUserMultiAccount1;
    }

    public void setActiveSyncUserMultiAccount1(String activeSyncUserMultiAccount1) {
        this.activeSyncUserMultiAccount1 = activeSyncUserMultiAccount1;
    }

    public String getUserEmailMultiAccount1() {
        return this.userEmailMultiAccount1;
    }

    public void setUserEmailMultiAccount1(String userEmailMultiAccount1) {
        this.userEmailMultiAccount1 = userEmailMultiAccount1;
    }

    /**
     * Null unless the input carried the multiaccount.2.activeSyncServer key.
     */
    public String getActiveSyncServerMultiAccount2() {
        return this.activeSyncServerMultiAccount2;
    }

    public void setActiveSyncServerMultiAccount2(String activeSyncServerMultiAccount2) {
        this.activeSyncServerMultiAccount2 = activeSyncServerMultiAccount2;
    }

    public String getActiveSyncDomainMultiAccount2() {
        return this.activeSyncDomainMultiAccount2;
    }

    public void setActiveSyncDomainMultiAccount2(String activeSyncDomainMultiAccount2) {
        this.activeSyncDomainMultiAccount2 = activeSyncDomainMultiAccount2;
    }

    public String getActiveSyncUserMultiAccount2() {
        return this.activeSyncUserMultiAccount2;
    }

    public void setActiveSyncUserMultiAccount2(String activeSyncUserMultiAccount2) {
        this.activeSyncUserMultiAccount2 = activeSyncUserMultiAccount2;
    }

    public String getUserEmailMultiAccount2() {
        return this.userEmailMultiAccount2;
    }

    public void setUserEmailMultiAccount2(String userEmailMultiAccount2) {
        this.userEmailMultiAccount2 = userEmailMultiAccount2;
    }

    /**
     * Reads false when the key was missing from input, since the field is primitive.
     */
    public boolean isEmailExternalImageDownload() {
        return this.emailExternalImageDownload;
    }

    public void setEmailExternalImageDownload(boolean emailExternalImageDownload) {
        this.emailExternalImageDownload = emailExternalImageDownload;
    }

    public String getEmailDefaultSignature() {
        return this.emailDefaultSignature;
    }

    public void setEmailDefaultSignature(String emailDefaultSignature) {
        this.emailDefaultSignature = emailDefaultSignature;
    }

    public String getEwsServer() {
        return this.ewsServer;
    }

    public void setEwsServer(String ewsServer) {
        this.ewsServer = ewsServer;
    }

    /**
     * Backs the enableTasksNotes key despite the different method name.
     */
    public boolean isEnableTaskNotes() {
        return this.enableTaskNotes;
    }
    public void setEnableTaskNotes(boolean enableTaskNotes) {
        this.enableTaskNotes = enableTaskNotes;
    }

    public boolean isEmailServerOAuthEnabled() {
        return emailServerOAuthEnabled;
    }

    public void setEmailServerOAuthEnabled(boolean emailServerOAuthEnabled) {
        this.emailServerOAuthEnabled = emailServerOAuthEnabled;
    }

    public String getEmailServerOAuthClientID() {
        return emailServerOAuthClientID;
    }

    /**
     * The parameter name does not matter to Jackson; the property name comes from the method name
     * and the field annotation.
     */
    public void setEmailServerOAuthClientID(String emailServerOAutClientId) {
        this.emailServerOAuthClientID = emailServerOAutClientId;
    }

    public String getEmailServerOAuthAuthorizationEndpoint() {
        return emailServerOAuthAuthorizationEndpoint;
    }

    public void setEmailServerOAuthAuthorizationEndpoint(String emailServerOAuthAuthorizationEndpoint) {
        this.emailServerOAuthAuthorizationEndpoint = emailServerOAuthAuthorizationEndpoint;
    }

    public String getEmailServerOAuthRedirectURI() {
        return emailServerOAuthRedirectURI;
    }

    public void setEmailServerOAuthRedirectURI(String emailServerOAuthRedirectURI) {
        this.emailServerOAuthRedirectURI = emailServerOAuthRedirectURI;
    }

    public String getEmailServerOAuthTokenEndpoint() {
        return emailServerOAuthTokenEndpoint;
    }

    public void setEmailServerOAuthTokenEndpoint(String emailServerOAuthTokenEndpoint) {
        this.emailServerOAuthTokenEndpoint = emailServerOAuthTokenEndpoint;
    }

    /**
     * Like the other booleans here, reads false if the key was never supplied.
     */
    public boolean isReadOnlyModeForNotes() {
        return this.readOnlyModeForNotes;
    }

    public void setReadOnlyModeForNotes(boolean readOnlyModeForNotes) {
        this.readOnlyModeForNotes = readOnlyModeForNotes;
    }
}
