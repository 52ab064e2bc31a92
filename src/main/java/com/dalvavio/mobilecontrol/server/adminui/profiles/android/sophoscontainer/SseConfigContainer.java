/*
 * Backs a form for Android secure e-mail settings: it keeps a working copy of an
 * SseConfigurationAndroid and splits several of its string or enum settings into typed boolean and
 * enum fields that the page binds to. Data enters either through setConfig, which rebuilds a copy
 * from a given configuration and derives the fields, or through initPolicyDefault, which creates a
 * new configuration with preset values and writes the matching fields. initPolicySelectables
 * builds the localized choice lists for the drop-downs. The constructor runs it only when a
 * non-null configuration was supplied, so other callers must invoke it before the lists are read.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration.AllowSharingState;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration.OpenInViewerState;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration.ShowEmailNotificationOptions;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.android.SseConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

public class SseConfigContainer
{
    /**
     * Working copy owned by this container; setConfig never keeps the caller's instance.
     */
    private SseConfigurationAndroid config;
    /**
     * True only after the constructor received a non-null configuration, or after setConfigured
     * sets it.
     */
    private boolean configured;
    /**
     * Selected notification level; getBooleanValueForShowNotification turns it into
     * "true"/"false".
     */
    private SseConfiguration.ShowEmailNotificationOptions showNotifications;
    private List<SelectItem> selectableShowNotifications;
    /**
     * Derived from the configuration's openInViewer, true only when that is ALL.
     */
    private boolean allowOpenInViewers;
    private boolean exportContactsToDevice;
    private boolean exportCompanyNamesToDevice;
    private List<SelectItem> selectableMaximumEmailSize;
    private List<SelectItem> selectableAllowViewing;
    private List<SelectItem> selectableAllowSharing;
    private SseConfiguration.AllowSharingState allowSharingState;
    private boolean allowExternalViewers;
    private boolean useEncryption;
    private boolean denyCopyCut;
    private boolean allowScreenshots;
    /**
     * Kept as a String to match the string that SseConfigurationAndroid holds for its maximum
     * email size, for example "10".
     */
    private String maxEmailSize;

    /**
     * Package-private; a null argument leaves configured false and every selectable list null,
     * because initPolicySelectables is skipped.
     */
    SseConfigContainer(SseConfigurationAndroid sseConfig)
    {
        setConfig(sseConfig);
        if ( this.config != null )
        {
            initPolicySelectables();
            configured = true;
        }
    }

    /**
     * initialize all list boxes on page
     */
    void initPolicySelectables()
    {
        // Each item's value is an Integer matching its label key, for example 10 for the key
        // ending in "_10mb"; the list holds 1, 3, 5, 10, 20, 30, 40 and 50.
        selectableMaximumEmailSize = new ArrayList<>();
        selectableMaximumEmailSize.add(new SelectItem(1, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_1mb")));
        selectableMaximumEmailSize.add(new SelectItem(3, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_3mb")));
        selectableMaximumEmailSize.add(new SelectItem(5, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_5mb")));
        selectableMaximumEmailSize.add(new SelectItem(10, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_10mb")));
        selectableMaximumEmailSize.add(new SelectItem(20, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_20mb")));
        selectableMaximumEmailSize.add(new SelectItem(30, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_30mb")));
        selectableMaximumEmailSize.add(new SelectItem(40, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_40mb")));
        selectableMaximumEmailSize.add(new SelectItem(50, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_maximumEmailSize_50mb")));

        // Capacity 5 matches the five notification levels added below, in order from off to the
        // most detail.
        selectableShowNotifications = new ArrayList<>(5);
        selectableShowNotifications.add(new SelectItem(ShowEmailNotificationOptions.DEACTIVATED, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_deactivate")));
        selectableShowNotifications.add(new SelectItem(ShowEmailNotificationOptions.NUMBER_OF_UNREAD_EMAILS_ONLY, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_numberOfUnreadEmailsOnly")));
        selectableShowNotifications.add(new SelectItem(ShowEmailNotificationOptions.SENDER, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_sender")));
        selectableShowNotifications.add(new SelectItem(ShowEmailNotificationOptions.SENDER_SUBJECT, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_senderSubject")));
        selectableShowNotifications.add(new SelectItem(ShowEmailNotificationOptions.SENDER_SUBJECT_PREVIEW, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_showNotificationSettings_senderSubjectPreview")));

        // Boolean values: true means viewing in all apps, false means only in container apps.
        selectableAllowViewing = new ArrayList<>(2);
        selectableAllowViewing.add(new SelectItem(true, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_allowViewing_InAllApps")));
        selectableAllowViewing.add(new SelectItem(false, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_allowViewing_InContainerApps")));

        // Values are AllowSharingState constants, so the selection maps directly onto
        // allowSharingState.
        selectableAllowSharing = new ArrayList<>(2);
        selectableAllowSharing.add(new SelectItem(AllowSharingState.WITH_ALL_APPS, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_allowSharing_WithAllApps")));
        selectableAllowSharing.add(new SelectItem(AllowSharingState.CONTAINER_APPS_ONLY, Utilities.getLocalizedMessage(
                "config_general_dalvavioContainer_dalvavioContainerGeneral_sse_allowSharing_WithContainerApps")));
    }

    /*
     * initialize all properties with default values
     */
    void initPolicyDefault(String sseLicense, String supportMail)
    {
        // Discards any previous working copy; the choice lists are not rebuilt here.
        config = new SseConfigurationAndroid();

        config.setLicense(sseLicense);
        // These placeholder strings are stored verbatim; nothing in this class substitutes them.
        config.setActiveSyncId("%_ACTIVESYNCIDSSE_%");
        config.setUserEmail("%_EMAILADDRESS_%");
        config.setDeviceSerialNumber("%_DEVPROP(serial_number)_%");
        config.setActiveSyncUser("%_USERNAME_%");
        config.setActiveSyncServer("");
        config.setSupportContactEmail(supportMail);
        config.setActiveSyncDomain("");

        // Must agree with maxEmailSize set further down, which carries the same "10" for the form.
        config.setMaximumEmailSize("10");
        // Must be assigned before the two calls below, because getBooleanValueForShowNotification
        // reads this field; SENDER_SUBJECT is not DEACTIVATED, so both event detections get
        // "true".
        showNotifications = ShowEmailNotificationOptions.SENDER_SUBJECT;
        config.setEventLocationDetection(getBooleanValueForShowNotification());
        config.setEventTitleDetection(getBooleanValueForShowNotification());
        config.setShowNewEmailInNotificationCenter(showNotifications);

        // BooleanParser.parseStringText turns the boolean into the string form the configuration
        // stores, so the field and the config start out equal.
        exportContactsToDevice = false;
        config.setExportContactsToDevice(BooleanParser.parseStringText(exportContactsToDevice));

        exportCompanyNamesToDevice = false;
        config.setExportContactsCompanyToDevice(BooleanParser.parseStringText(exportCompanyNamesToDevice));

        config.setOpenInViewer(OpenInViewerState.ALL);
        // Mirrors the rule in setConfig, where only OpenInViewerState.ALL yields true.
        allowOpenInViewers = true; // openInViewer = ALL
        denyCopyCut = false;
        config.setDenyCopyCut(BooleanParser.parseStringText(denyCopyCut));

        allowScreenshots = true;
        config.setAllowScreenshots(BooleanParser.parseStringText(allowScreenshots));

        maxEmailSize = "10";
        config.setAllowExternalViewers(true);
        allowExternalViewers = true;
        config.setAllowSharing(AllowSharingState.CONTAINER_APPS_ONLY);
        allowSharingState = AllowSharingState.CONTAINER_APPS_ONLY;
        config.setEncryptionUsage(true);
        useEncryption = true;
    }

    /**
     * Only DEACTIVATED gives "false"; every other level gives "true", and so does a null level,
     * since DEACTIVATED.equals(null) is false.
     */
    public String getBooleanValueForShowNotification()
    {
        return (ShowEmailNotificationOptions.DEACTIVATED.equals(showNotifications)
                ? "false"
                : "true");
    }

    public SseConfigurationAndroid getConfig()
    {
        return config;
    }

    public void setConfig(SseConfigurationAndroid config)
    {
        // Clears the copy and five of the derived fields first, so a null argument leaves config
        // null with those fields at "off". allowScreenshots, maxEmailSize, allowExternalViewers,
        // allowSharingState and useEncryption are not reset and keep earlier values in that case.
        this.config = null;

        showNotifications = ShowEmailNotificationOptions.DEACTIVATED;
        exportContactsToDevice = false;
        exportCompanyNamesToDevice = false;
        allowOpenInViewers = false;
        denyCopyCut = false;

        if ( config != null )
        {
            /*
             * Prepare config to be handled by presentation method.
             */
            this.config = new SseConfigurationAndroid();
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
            this.config.setAll(config.any());

            /*
             * Fill separated container properties
             */
            allowOpenInViewers = SseConfiguration.OpenInViewerState.ALL.equals(config.getOpenInViewer());
            showNotifications = config.getShowNewEmailInNotificationCenter();
            exportContactsToDevice = BooleanParser.isValueTrue(config.getExportContactsToDevice());
            // Company names count only when contacts are exported; contacts "false" with company
            // "true" yields false.
            exportCompanyNamesToDevice = exportContactsToDevice ?
                    BooleanParser.isValueTrue(config.getExportContactsCompanyToDevice()) : false;

            denyCopyCut = BooleanParser.isValueTrue(config.getDenyCopyCut());
            // Passes true as the default, the same value initPolicyDefault uses for screenshots.
            allowScreenshots = BooleanParser.isValueTrueOrDefault(config.getAllowScreenshots(), true);
            maxEmailSize = config.getMaximumEmailSize();

            // Written to both the copy and the field, so the form value and the stored value start
            // equal.
            this.config.setAllowExternalViewers(config.isAllowExternalViewers());
            this.allowExternalViewers = config.isAllowExternalViewers();

            this.config.setAllowSharing(config.getAllowSharing());
            this.allowSharingState = config.getAllowSharing();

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

            // Copies the raw strings while the fields above hold the parsed booleans; a change
            // made only to the fields does not reach these config values.
            this.config.setExportContactsToDevice(config.getExportContactsToDevice());
            this.config.setExportContactsCompanyToDevice(config.getExportContactsCompanyToDevice());

            // Encryption usage follows the same pattern: the config keeps the source value and
            // useEncryption mirrors it for the form.
            this.config.setEncryptionUsage(config.isEncryptionUsage());
            this.useEncryption = config.isEncryptionUsage();
        }
    }

    public boolean isConfigured()
    {
        return configured;
    }

    /**
     * Overrides the flag the constructor computed.
     */
    public void setConfigured(boolean configured)
    {
        this.configured = configured;
    }

    public ShowEmailNotificationOptions getShowNotifications()
    {
        return showNotifications;
    }

    /**
     * Updates only the field; the configuration's notification value and event-detection strings
     * are left as they were.
     */
    public void setShowNotifications(ShowEmailNotificationOptions showNotifications)
    {
        this.showNotifications = showNotifications;
    }

    public boolean isAllowOpenInViewers()
    {
        return allowOpenInViewers;
    }

    public void setAllowOpenInViewers(boolean allowOpenInViewers)
    {
        this.allowOpenInViewers = allowOpenInViewers;
    }

    public boolean isExportContactsToDevice()
    {
        return exportContactsToDevice;
    }

    /**
     * Does not touch exportCompanyNamesToDevice; the rule that company export needs contact export
     * is applied only in setConfig.
     */
    public void setExportContactsToDevice(boolean exportContactsToDevice)
    {
        this.exportContactsToDevice = exportContactsToDevice;
    }

    public boolean isDenyCopyCut()
    {
        return denyCopyCut;
    }

    public void setDenyCopyCut(boolean denyCopyCut)
    {
        this.denyCopyCut = denyCopyCut;
    }

    public boolean isAllowScreenshots()
    {
        return allowScreenshots;
    }

    public void setAllowScreenshots(boolean allowScreenshots)
    {
        this.allowScreenshots = allowScreenshots;
    }

    /**
     * Negated view of allowScreenshots for a "deny" control; no separate field exists.
     */
    public boolean isDenyScreenshots()
    {
        return !allowScreenshots;
    }

    /**
     * Stores the inverse, so setDenyScreenshots(false) allows screenshots.
     */
    public void setDenyScreenshots(boolean denyScreenshots)
    {
        this.allowScreenshots = !denyScreenshots;
    }

    public List<SelectItem> getSelectableShowNotifications()
    {
        return selectableShowNotifications;
    }

    public void setSelectableShowNotifications(
            List<SelectItem> selectableShowNotifications)
    {
        this.selectableShowNotifications = selectableShowNotifications;
    }

    public List<SelectItem> getSelectableMaximumEmailSize()
    {
        return selectableMaximumEmailSize;
    }

    public void setSelectableMaximumEmailSize(List<SelectItem> selectableMaximumEmailSize)
    {
        this.selectableMaximumEmailSize = selectableMaximumEmailSize;
    }

    public String getMaxEmailSize()
    {
        return maxEmailSize;
    }

    /**
     * Takes the string form; the selectable list offers Integer values, for example 20.
     */
    public void setMaxEmailSize(String maxEmailSize)
    {
        this.maxEmailSize = maxEmailSize;
    }

    public boolean isAllowExternalViewers()
    {
        return allowExternalViewers;
    }

    public void setAllowExternalViewers(boolean allowExternalViewers)
    {
        this.allowExternalViewers = allowExternalViewers;
    }

    public List<SelectItem> getSelectableAllowViewing()
    {
        return selectableAllowViewing;
    }

    public void setSelectableAllowViewing(List<SelectItem> selectableAllowViewing)
    {
        this.selectableAllowViewing = selectableAllowViewing;
    }

    public List<SelectItem> getSelectableAllowSharing()
    {
        return selectableAllowSharing;
    }

    public void setSelectableAllowSharing(List<SelectItem> selectableAllowSharing)
    {
        this.selectableAllowSharing = selectableAllowSharing;
    }

    /**
     * Null until setConfig receives a configuration or initPolicyDefault runs.
     */
    public AllowSharingState getAllowSharingState()
    {
        return allowSharingState;
    }

    public void setAllowSharingState(AllowSharingState allowSharingState)
    {
        this.allowSharingState = allowSharingState;
    }

    public boolean isExportCompanyNamesToDevice()
    {
        return exportCompanyNamesToDevice;
    }

    public void setExportCompanyNamesToDevice(boolean exportCompanyNamesToDevice)
    {
        this.exportCompanyNamesToDevice = exportCompanyNamesToDevice;
    }

    public boolean isUseEncryption()
    {
        return useEncryption;
    }

    /**
     * Changes only the form field; the configuration keeps the encryption usage it was given.
     */
    public void setUseEncryption(boolean useEncryption)
    {
        this.useEncryption = useEncryption;
    }
}
