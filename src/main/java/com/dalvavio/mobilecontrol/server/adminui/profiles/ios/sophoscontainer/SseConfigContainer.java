/*
 * Holds an iOS secure email app configuration for the admin UI. Next to it, the class keeps plain
 * boolean, enum and string mirror fields for form controls to bind to, plus localized option lists
 * for drop-downs. The constructor calls setConfig, which resets the mirror fields and copies a
 * chosen set of values from the argument into a new SseConfigurationIos. Only for a non-null
 * argument does it build the option lists and mark the container configured. initPolicyDefault
 * instead replaces the configuration with defaults and placeholder strings and sets the matching
 * mirrors. The setters here change only the mirror fields, never the held configuration.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration.NotificationType;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.ios.SseConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Container fuer die Konfigurationsdaten fuer die Dalvavio Secure Email App fuer
 * iOS
 *
 */
public class SseConfigContainer {

    /**
     * Always a new object built in this class by setConfig or initPolicyDefault, never the
     * instance a caller passed in; null when setConfig got null.
     */
    private SseConfigurationIos config;
    /**
     * Set true by the constructor only for a non-null configuration; initPolicyDefault leaves it
     * unchanged, so a caller that loads defaults must set it through setConfigured.
     */
    private boolean configured;
    /**
     * Mirror of the notification level; together with notificationType it decides
     * getBooleanValueForShowNotification, and setConfig resets it to DEACTIVATED.
     */
    private SseConfiguration.ShowEmailNotificationOptions showNotifications;
    private List<SelectItem> selectableShowNotifications;
    private List<SelectItem> selectableShowNotificationsForSystem;

    /**
     * The option lists stay null unless initPolicySelectables ran, which the constructor does only
     * for a non-null configuration.
     */
    private List<SelectItem> selectableOpenInViewerTypes;
    private List<SelectItem> selectableMaximumEmailSize;
    private List<SelectItem> selectableOpenInViewer;
    private boolean useSafeTextFields;
    private boolean exportContactsToDevice;
    private boolean callKitEnabled;
    private boolean denyCopyCut;
    /**
     * Kept as a string, matching the config's getMaximumEmailSize, and distinct from the Integer
     * values in selectableMaximumEmailSize.
     */
    private String maxEmailSize;
    private SseConfiguration.OpenInViewerState openInViewerState;
    /**
     * Null here means "not NONE" to getBooleanValueForShowNotification; setConfig replaces a
     * missing type with APP.
     */
    private NotificationType notificationType;

    /**
     * Mirrors for the certificate, default encryption/signature and usage flags; setConfig and
     * initPolicyDefault set each one in a pair with the config value.
     */
    private boolean useSystemCa;
    private boolean allowDefaultMailEncryption;
    private boolean allowDefaultMailSignature;
    private boolean encryptionUsage;
    private boolean signatureUsage;


    /**
     * Konstruktor fuer die Klasse SseConfigContainer. Uebernimmt die uebergebene Konfiguration.
     *
     * @param sseConfig Konfiguration
     */
    SseConfigContainer(SseConfigurationIos sseConfig) {
        setConfig(sseConfig);
        if (config != null) {
            initPolicySelectables();
            this.configured = true;
        }
    }

    /**
     * Initialisiert Listen fuer die Auswahl z.B. aus DropDown-Boxen
     */
    void initPolicySelectables() {
        // Eight size choices whose values are the Integers 1, 3, 5, 10, 20, 30, 40 and 50; the
        // message keys label them in megabytes. Each call builds new lists, replacing any lists
        // set earlier through the setters.
        this.selectableMaximumEmailSize = new ArrayList<>();
        this.selectableMaximumEmailSize.add(new SelectItem(1,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_1mb")));
        this.selectableMaximumEmailSize.add(new SelectItem(3,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_3mb")));
        this.selectableMaximumEmailSize.add(new SelectItem(5,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_5mb")));
        this.selectableMaximumEmailSize.add(new SelectItem(10,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_10mb")));
        this.selectableMaximumEmailSize.add(new SelectItem(20,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_20mb")));
        this.selectableMaximumEmailSize.add(new SelectItem(30,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_30mb")));
        this.selectableMaximumEmailSize.add(new SelectItem(40,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_40mb")));
        this.selectableMaximumEmailSize.add(new SelectItem(50,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_50mb")));
        // Two OpenInViewerState values, ALL and NONE, each with its own label;
        // selectableOpenInViewer below offers the same two values under different labels.
        this.selectableOpenInViewerTypes = new ArrayList<>(2);
        this.selectableOpenInViewerTypes.add(new SelectItem(SseConfiguration.OpenInViewerState.ALL,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_openInAll")));
        this.selectableOpenInViewerTypes.add(new SelectItem(SseConfiguration.OpenInViewerState.NONE,
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_openInNone")));
        // Four notification detail levels; DEACTIVATED and REAL_PUSH are not among them.
        this.selectableShowNotifications = new ArrayList<>(4);
        this.selectableShowNotifications.add(new SelectItem(
                SseConfiguration.ShowEmailNotificationOptions.NUMBER_OF_UNREAD_EMAILS_ONLY,
                Utilities.getLocalizedMessage(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_numberOfUnreadEmailsOnly")));
        this.selectableShowNotifications.add(new SelectItem(SseConfiguration.ShowEmailNotificationOptions.SENDER,
                Utilities.getLocalizedMessage(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_sender")));
        this.selectableShowNotifications.add(new SelectItem(SseConfiguration.ShowEmailNotificationOptions.SENDER_SUBJECT,
                Utilities.getLocalizedMessage(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_senderSubject")));
        this.selectableShowNotifications.add(new SelectItem(
                SseConfiguration.ShowEmailNotificationOptions.SENDER_SUBJECT_PREVIEW,
                Utilities.getLocalizedMessage(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_senderSubjectPreview")));

        // The single REAL_PUSH choice is kept in its own list, apart from the four detail levels
        // above.
        this.selectableShowNotificationsForSystem = new ArrayList<>(1);
        this.selectableShowNotificationsForSystem.add(new SelectItem(
                SseConfiguration.ShowEmailNotificationOptions.REAL_PUSH,
                Utilities.getLocalizedMessage(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_newEmails")));
        this.selectableOpenInViewer = new ArrayList<>(2);
        this.selectableOpenInViewer.add(new SelectItem(SseConfiguration.OpenInViewerState.ALL,
                Utilities.getLocalizedMessage(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_allowOpenIn_InAllApps")));
        this.selectableOpenInViewer.add(new SelectItem(SseConfiguration.OpenInViewerState.NONE,
                Utilities.getLocalizedMessage(
                        "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_allowOpenIn_InContainerApps")));
    }

    /**
     * Setzt entsprechende Default-Werte
     */
    void initPolicyDefault(String license, String supportContactEmail) {

        // Replaces the whole configuration, so any values copied earlier by setConfig are dropped;
        // the option lists and the configured flag are not touched.
        this.config = new SseConfigurationIos();
        this.config.setLicense(license);
        // Strings of the form %_NAME_% are stored as they are, as placeholders in the
        // configuration.
        this.config.setActiveSyncId("%_ACTIVESYNCIDSSE_%");
        this.config.setUserEmail("%_EMAILADDRESS_%");
        this.config.setDeviceSerialNumber("%_DEVPROP(SerialNumber)_%");
        this.config.setActiveSyncUser("%_USERNAME_%");
        this.config.setActiveSyncServer("");
        this.config.setSupportContactEmail(supportContactEmail);
        this.config.setActiveSyncDomain("");
        this.config.setMaximumEmailSize("10");
        // Each flag is set on the mirror first and then turned into the config's string form with
        // BooleanParser.parseStringText, so the mirror and the config start out agreeing.
        this.useSafeTextFields = false;
        this.config.setUseSafeTextFields(BooleanParser.parseStringText(this.useSafeTextFields));
        this.exportContactsToDevice = false;
        this.config.setExportContactsToDevice(BooleanParser.parseStringText(this.exportContactsToDevice));
        this.callKitEnabled = false;
        this.config.setCallKitEnabled(BooleanParser.parseStringText(this.callKitEnabled));
        this.config.setMaximumEmailSize("20");
        // showNotifications must be set before the two detection calls, because
        // getBooleanValueForShowNotification reads it. notificationType is assigned only
        // afterwards, so those calls still see its earlier value: with SENDER_SUBJECT and an
        // earlier APP or null they yield "true", and with an earlier NONE they yield "false".
        this.showNotifications = SseConfiguration.ShowEmailNotificationOptions.SENDER_SUBJECT;
        this.config.setEventLocationDetection(getBooleanValueForShowNotification());
        this.config.setEventTitleDetection(getBooleanValueForShowNotification());
        this.config.setShowNewEmailInNotificationCenter(this.showNotifications);
        this.notificationType = NotificationType.SYSTEM;
        this.denyCopyCut = false;
        this.config.setDenyCopyCut(BooleanParser.parseStringText(this.denyCopyCut));
        this.maxEmailSize = "10";
        // Starts the configuration's extra-value map empty.
        this.config.setAll(new HashMap<>());
        this.config.setOpenInViewer(SseConfiguration.OpenInViewerState.NONE);
        this.openInViewerState = SseConfiguration.OpenInViewerState.NONE;
        // From here each setting is written to the config and to its mirror field with the same
        // value.
        this.config.setUseSystemCAlist(false);
        this.useSystemCa = false;
        this.config.setAllowDefaultMailEncryption(true);
        this.allowDefaultMailEncryption = true;
        this.config.setAllowDefaultMailSignature(true);
        this.allowDefaultMailSignature = true;
        this.config.setEncryptionUsage(true);
        this.encryptionUsage = true;
        this.config.setSignatureUsage(true);
        this.signatureUsage = true;
    }

    /**
     * Returns the string "true" only when showNotifications is not DEACTIVATED and
     * notificationType is null or not NONE; for example SENDER with APP gives "true", SENDER with
     * NONE gives "false", and DEACTIVATED always gives "false". A null showNotifications counts as
     * active, because DEACTIVATED.equals(null) is false.
     */
    public String getBooleanValueForShowNotification() {
        return !SseConfiguration.ShowEmailNotificationOptions.DEACTIVATED.equals(this.showNotifications) &&
                (this.notificationType == null || !this.notificationType.equals(NotificationType.NONE)) ? "true"
                : "false";
    }

    public SseConfigurationIos getConfig() {
        return config;
    }

    /**
     * Setzt die Konfiguration
     */
    public void setConfig(SseConfigurationIos config) {
        // Resets config, showNotifications and four flags first, so a null argument leaves config
        // null, notifications DEACTIVATED and those flags false. The other mirror fields, such as
        // openInViewerState, notificationType and maxEmailSize, keep their earlier values in that
        // case.
        this.config = null;
        this.showNotifications = SseConfiguration.ShowEmailNotificationOptions.DEACTIVATED;
        this.exportContactsToDevice = false;
        this.callKitEnabled = false;
        this.denyCopyCut = false;
        this.useSafeTextFields = false;
        if (config != null) {
            // Builds a new object and carries over only the values listed below; any property of
            // the argument that is not copied here is absent from the held configuration.
            this.config = new SseConfigurationIos();
            this.config.setUserEmail(config.getUserEmail());

            this.config.setActiveSyncUser(config.getActiveSyncUser());
            this.config.setActiveSyncServer(config.getActiveSyncServer());
            this.config.setSupportContactEmail(config.getSupportContactEmail());
            this.config.setActiveSyncDomain(config.getActiveSyncDomain());
            this.config.setOpenInViewer(config.getOpenInViewer());
            this.config.setLicense(config.getLicense());
            this.config.setActiveSyncId(config.getActiveSyncId());
            this.config.setDeviceSerialNumber(config.getDeviceSerialNumber());
            this.config.setMaximumEmailSize(config.getMaximumEmailSize());
            this.config.setOpenInViewer(config.getOpenInViewer());
            // Carries over the argument's map of extra values returned by any(), whose content the
            // explicit setters do not cover.
            this.config.setAll(config.any());
            this.config.setOpenInViewer(config.getOpenInViewer());
            // The notification level and type are read only into mirror fields and are not set on
            // the new config object.
            this.showNotifications = config.getShowNewEmailInNotificationCenter();
            this.openInViewerState = config.getOpenInViewer();
            this.notificationType = config.getNotificationType();
            // A configuration without a notification type is presented as APP.
            if (this.notificationType == null) {
                this.notificationType = NotificationType.APP;
            }
            // String flags are read as booleans with BooleanParser.isValueTrue. Of these four,
            // only exportContactsToDevice is also copied into the config; callKitEnabled,
            // denyCopyCut and useSafeTextFields end up only in the mirrors.
            this.exportContactsToDevice = BooleanParser.isValueTrue(config.getExportContactsToDevice());
            this.callKitEnabled = BooleanParser.isValueTrue(config.getCallKitEnabled());
            this.denyCopyCut = BooleanParser.isValueTrue(config.getDenyCopyCut());
            this.useSafeTextFields = BooleanParser.isValueTrue(config.getUseSafeTextFields());
            this.maxEmailSize = config.getMaximumEmailSize();
            // Settings for two extra accounts, the EWS server, the OAuth endpoints and the notes
            // options are copied into the config only; they have no mirror field.
            this.config.setActiveSyncServerMultiAccount1(config.getActiveSyncServerMultiAccount1());
            this.config.setActiveSyncDomainMultiAccount1(config.getActiveSyncDomainMultiAccount1());
            this.config.setActiveSyncUserMultiAccount1(config.getActiveSyncUserMultiAccount1());
            this.config.setUserEmailMultiAccount1(config.getUserEmailMultiAccount1());
            this.config.setActiveSyncDomainMultiAccount2(config.getActiveSyncDomainMultiAccount2());
            this.config.setActiveSyncServerMultiAccount2(config.getActiveSyncServerMultiAccount2());
            this.config.setActiveSyncUserMultiAccount2(config.getActiveSyncUserMultiAccount2());
            this.config.setUserEmailMultiAccount2(config.getUserEmailMultiAccount2());
            this.config.setEmailExternalImageDownload(config.isEmailExternalImageDownload());
            this.config.setEmailDefaultSignature(config.getEmailDefaultSignature());
            this.config.setEwsServer(config.getEwsServer());
            this.config.setEmailServerOAuthClientID(config.getEmailServerOAuthClientID());
            this.config.setEmailServerOAuthAuthorizationEndpoint(config.getEmailServerOAuthAuthorizationEndpoint());
            this.config.setEmailServerOAuthEnabled(config.isEmailServerOAuthEnabled());
            this.config.setEmailServerOAuthRedirectURI(config.getEmailServerOAuthRedirectURI());
            this.config.setEmailServerOAuthTokenEndpoint(config.getEmailServerOAuthTokenEndpoint());
            this.config.setEnableTaskNotes(config.isEnableTaskNotes());
            this.config.setReadOnlyModeForNotes(config.isReadOnlyModeForNotes());
            this.config.setExportContactsToDevice(config.getExportContactsToDevice());
            // Certificate list, encryption and signature settings are copied in pairs, config plus
            // mirror, so both start equal.
            this.config.setUseSystemCAlist(config.isUseSystemCAlist());
            this.useSystemCa = config.isUseSystemCAlist();
            this.config.setAllowDefaultMailEncryption(config.isAllowDefaultMailEncryption());
            this.allowDefaultMailEncryption = config.isAllowDefaultMailEncryption();
            this.config.setAllowDefaultMailSignature(config.isAllowDefaultMailSignature());
            this.allowDefaultMailSignature = config.isAllowDefaultMailSignature();
            this.config.setEncryptionUsage(config.isEncryptionUsage());
            // Reads back from the new config rather than from the argument; right after the setter
            // the two values are the same.
            this.encryptionUsage = this.config.isEncryptionUsage();
            this.config.setSignatureUsage(config.isSignatureUsage());
            this.signatureUsage = config.isSignatureUsage();
        }
    }


    public boolean isConfigured() {
        return configured;
    }

    /**
     * Overrides the flag the constructor derived from whether a configuration was given.
     */
    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public SseConfiguration.ShowEmailNotificationOptions getShowNotifications() {
        return showNotifications;
    }

    /**
     * Changing this alters the result of getBooleanValueForShowNotification but not the config's
     * stored notification setting.
     */
    public void setShowNotifications(SseConfiguration.ShowEmailNotificationOptions showNotifications) {
        this.showNotifications = showNotifications;
    }

    public List<SelectItem> getSelectableOpenInViewerTypes() {
        return selectableOpenInViewerTypes;
    }

    public void setSelectableOpenInViewerTypes(List<SelectItem> selectableOpenInViewerTypes) {
        this.selectableOpenInViewerTypes = selectableOpenInViewerTypes;
    }

    public List<SelectItem> getSelectableMaximumEmailSize() {
        return selectableMaximumEmailSize;
    }

    public void setSelectableMaximumEmailSize(List<SelectItem> selectableMaximumEmailSize) {
        this.selectableMaximumEmailSize = selectableMaximumEmailSize;
    }

    public boolean isUseSafeTextFields() {
        return useSafeTextFields;
    }

    public void setUseSafeTextFields(boolean useSafeTextFields) {
        this.useSafeTextFields = useSafeTextFields;
    }

    public boolean isExportContactsToDevice() {
        return exportContactsToDevice;
    }

    public void setExportContactsToDevice(boolean exportContactsToDevice) {
        this.exportContactsToDevice = exportContactsToDevice;
    }

    public boolean isDenyCopyCut() {
        return denyCopyCut;
    }

    public void setDenyCopyCut(boolean denyCopyCut) {
        this.denyCopyCut = denyCopyCut;
    }

    public String getMaxEmailSize() {
        return maxEmailSize;
    }

    /**
     * Changes only this string; the config's maximum email size stays as set by setConfig or
     * initPolicyDefault.
     */
    public void setMaxEmailSize(String maxEmailSize) {
        this.maxEmailSize = maxEmailSize;
    }

    public List<SelectItem> getSelectableShowNotifications() {
        return selectableShowNotifications;
    }

    public void setSelectableShowNotifications(List<SelectItem> selectableShowNotifications) {
        this.selectableShowNotifications = selectableShowNotifications;
    }

    public SseConfiguration.OpenInViewerState getOpenInViewerState() {
        return openInViewerState;
    }

    public void setOpenInViewerState(SseConfiguration.OpenInViewerState openInViewerState) {
        this.openInViewerState = openInViewerState;
    }

    public List<SelectItem> getSelectableOpenInViewer() {
        return selectableOpenInViewer;
    }

    public void setSelectableOpenInViewer(List<SelectItem> selectableOpenInViewer) {
        this.selectableOpenInViewer = selectableOpenInViewer;
    }

    public boolean isCallKitEnabled() {
        return callKitEnabled;
    }

    public void setCallKitEnabled(boolean callKitEnabled) {
        this.callKitEnabled = callKitEnabled;
    }

    public List<SelectItem> getSelectableShowNotificationsForSystem() {
        return selectableShowNotificationsForSystem;
    }

    public void setSelectableShowNotificationsForSystem(List<SelectItem> selectableShowNotificationsForSystem) {
        this.selectableShowNotificationsForSystem = selectableShowNotificationsForSystem;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    /**
     * Setting NONE makes getBooleanValueForShowNotification return "false" whatever the
     * notification level; null or any other type leaves the level to decide.
     */
    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public boolean isUseSystemCa() {
        return useSystemCa;
    }

    /**
     * Like the other flag setters, this changes only the mirror, not the config's certificate list
     * setting.
     */
    public void setUseSystemCa(boolean useSystemCa) {
        this.useSystemCa = useSystemCa;
    }

    public boolean isAllowDefaultMailEncryption() {
        return allowDefaultMailEncryption;
    }

    public void setAllowDefaultMailEncryption(boolean allowDefaultMailEncryption) {
        this.allowDefaultMailEncryption = allowDefaultMailEncryption;
    }

    public boolean isAllowDefaultMailSignature() {
        return allowDefaultMailSignature;
    }

    public void setAllowDefaultMailSignature(boolean allowDefaultMailSignature) {
        this.allowDefaultMailSignature = allowDefaultMailSignature;
    }

    public boolean isEncryptionUsage() {
        return encryptionUsage;
    }

    public void setEncryptionUsage(boolean encryptionUsage) {
        this.encryptionUsage = encryptionUsage;
    }

    public boolean isSignatureUsage() {
        return signatureUsage;
    }

    public void setSignatureUsage(boolean signatureUsage) {
        this.signatureUsage = signatureUsage;
    }
}
