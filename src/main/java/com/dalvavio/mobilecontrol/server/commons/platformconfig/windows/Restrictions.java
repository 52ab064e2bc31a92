/*
 * Converts an optional set of device restrictions into OMA-DM Replace commands and removes them
 * again. toOmaDmCommands walks the settings in a fixed order. It sends the storage card to the
 * Storage CSP and every other set value through addPolicy into the PolicyManager area, with the
 * forbid flags turned into values by addForbid. toOmaDmRemoveCommands calls toOmaDmCommands again
 * to learn which nodes the current settings touch, so changing a setting between apply and remove
 * changes which nodes are deleted. settings lists every field once and backs equals and hashCode.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;

/**
 * Device restrictions. Each "forbid" flag sets the matching Allow policy of the PolicyManager CSP
 * (./Vendor/MSFT/PolicyManager/My/Area/Policy) to "not allowed" (0) or "allowed" (1, Bluetooth 2).
 * The storage card is switched through the Storage CSP, telemetry and safe search take their value
 * as is. Unset (null) settings send no command.
 */
public class Restrictions extends Payload {

    private static final long serialVersionUID = 1L;

    /**
     * Policies are appended as "Area/Policy", e.g. "Camera/AllowCamera" gives
     * "./Vendor/MSFT/PolicyManager/My/Camera/AllowCamera".
     */
    static final String NODE_POLICYMANAGER = "./Vendor/MSFT/PolicyManager/My/";

    /**
     * The only node outside NODE_POLICYMANAGER; toOmaDmRemoveCommands recognises it by this exact
     * string.
     */
    static final String NODE_STORAGE_DISABLE = "./Vendor/MSFT/Storage/Disable";

    /**
     * The format of every PolicyManager command, telemetry and safe search included.
     */
    private static final String FORMAT_INT = "int";

    /**
     * Used only for the storage card node, on apply and on remove.
     */
    private static final String FORMAT_BOOL = "bool";
    /**
     * Phrased as allow, unlike the forbid flags, and sent inverted to the Disable node.
     */
    @Element(required = false)
    private Boolean allowStorageCard;
    /**
     * Mapped straight, true to 1 and false to 0, not through addForbid, because
     * RequireDeviceEncryption is not an Allow policy.
     */
    @Element(required = false)
    private Boolean deviceEncryption;
    /**
     * Each forbid flag has three states: true sends 0, false sends the policy's allowed value, and
     * null sends nothing.
     */
    @Element(required = false)
    private Boolean forbidAboveLockActionCenterNotifications;
    @Element(required = false)
    private Boolean forbidAccountsAddingNonMicrosoftAccountsManually;
    /**
     * Each forbid field pairs with one Allow node in toOmaDmCommands; a new one needs a line
     * there, an entry in settings and accessors.
     */
    @Element(required = false)
    private Boolean forbidAccountsMicrosoftAccountConnection;
    @Element(required = false)
    private Boolean forbidAppMgmtDeveloperUnlock;
    @Element(required = false)
    private Boolean forbidAppMgmtStore;
    @Element(required = false)
    private Boolean forbidBrowser;
    @Element(required = false)
    private Boolean forbidCamera;
    @Element(required = false)
    private Boolean forbidConnectivityNfc;
    /**
     * When false, this flag sends 2 rather than 1.
     */
    @Element(required = false)
    private Boolean forbidConnectivityBluetooth;
    @Element(required = false)
    private Boolean forbidConnectivityVpnRoamingOverCellular;
    @Element(required = false)
    private Boolean forbidConnectivityVpnOverCellular;
    @Element(required = false)
    private Boolean forbidConnectivityUsbConnection;
    @Element(required = false)
    private Boolean forbidConnectivityCellularDataRoaming;
    @Element(required = false)
    private Boolean forbidExperienceCopyPaste;
    @Element(required = false)
    private Boolean forbidExperienceCortana;
    @Element(required = false)
    private Boolean forbidExperienceManualMdmUnenrollment;
    @Element(required = false)
    private Boolean forbidExperienceSaveAsOfOfficeFiles;
    @Element(required = false)
    private Boolean forbidExperienceScreenCapture;
    @Element(required = false)
    private Boolean forbidExperienceSharingOfOfficeFiles;
    @Element(required = false)
    private Boolean forbidExperienceSyncMySettings;
    @Element(required = false)
    private Boolean forbidExperienceVoiceRecording;
    @Element(required = false)
    private Boolean forbidSearchUseLocation;
    @Element(required = false)
    private Boolean forbidSearchStoringImagesFromVisionSearch;
    @Element(required = false)
    private Boolean forbidSecurityManualRootCertificateInstallation;
    @Element(required = false)
    private Boolean forbidSystemLocation;
    @Element(required = false)
    private Boolean forbidSystemUserToResetPhone;
    /**
     * true sends 0 to WiFi/AllowWiFi; false sends 1.
     */
    @Element(required = false)
    private Boolean forbidWifi;
    @Element(required = false)
    private Boolean forbidWifiInternetSharing;
    @Element(required = false)
    private Boolean forbidWifiAutoConnectToWiFiSenseHotSpots;
    @Element(required = false)
    private Boolean forbidWifiHotSpotReporting;
    @Element(required = false)
    private Boolean forbidWifiManualConfiguration;
    /**
     * A String sent unchanged as the AllowTelemetry value with the int format; it is not converted
     * or checked here.
     */
    @Element(required = false)
    private String forbidSystemTelemetry;
    /**
     * Like the telemetry field, passed unchanged to SafeSearchPermissions.
     */
    @Element(required = false)
    private String safeSearchPermission;
    /**
     * The UUID is left out of settings, so it never affects equals or hashCode.
     */
    public Restrictions() {
        setPayloadUUID(UUID.randomUUID().toString().toUpperCase());
    }

    @Override
    public List<OmaDmCommand> toOmaDmCommands(final Device device) {
        // Commands come out in the order of the statements below; null settings are skipped
        // without leaving a gap.
        final List<OmaDmCommand> commands = new ArrayList<>();
        // Guarded because negating a null Boolean would throw on unboxing.
        if (allowStorageCard != null) {
            // the node disables the card, so it takes the negated value
            commands.add(command(NODE_STORAGE_DISABLE, Boolean.toString(!allowStorageCard), FORMAT_BOOL, "Replace"));
        }
        // The same null guard is needed here, because the ternary unboxes deviceEncryption.
        if (deviceEncryption != null) {
            addPolicy(commands, "Security/RequireDeviceEncryption", deviceEncryption ? "1" : "0");
        }
        // The last argument is the value sent when the flag is false; it is "1" for every policy
        // but Bluetooth.
        addForbid(commands, "AboveLock/AllowActionCenterNotifications", forbidAboveLockActionCenterNotifications, "1");
        addForbid(commands, "Accounts/AllowAddingNonMicrosoftAccountsManually", forbidAccountsAddingNonMicrosoftAccountsManually, "1");
        addForbid(commands, "Accounts/AllowMicrosoftAccountConnection", forbidAccountsMicrosoftAccountConnection, "1");
        addForbid(commands, "ApplicationManagement/AllowDeveloperUnlock", forbidAppMgmtDeveloperUnlock, "1");
        addForbid(commands, "ApplicationManagement/AllowStore", forbidAppMgmtStore, "1");
        addForbid(commands, "Browser/AllowBrowser", forbidBrowser, "1");
        addForbid(commands, "Camera/AllowCamera", forbidCamera, "1");
        addForbid(commands, "Connectivity/AllowNFC", forbidConnectivityNfc, "1");
        // Bluetooth's allowed value is "2", so forbid false sends 2 and forbid true still sends 0.
        addForbid(commands, "Connectivity/AllowBluetooth", forbidConnectivityBluetooth, "2");
        addForbid(commands, "Connectivity/AllowVPNRoamingOverCellular", forbidConnectivityVpnRoamingOverCellular, "1");
        addForbid(commands, "Connectivity/AllowVPNOverCellular", forbidConnectivityVpnOverCellular, "1");
        addForbid(commands, "Connectivity/AllowUSBConnection", forbidConnectivityUsbConnection, "1");
        addForbid(commands, "Connectivity/AllowCellularDataRoaming", forbidConnectivityCellularDataRoaming, "1");
        addForbid(commands, "Experience/AllowCopyPaste", forbidExperienceCopyPaste, "1");
        addForbid(commands, "Experience/AllowCortana", forbidExperienceCortana, "1");
        addForbid(commands, "Experience/AllowManualMDMUnenrollment", forbidExperienceManualMdmUnenrollment, "1");
        addForbid(commands, "Experience/AllowSaveAsOfOfficeFiles", forbidExperienceSaveAsOfOfficeFiles, "1");
        addForbid(commands, "Experience/AllowScreenCapture", forbidExperienceScreenCapture, "1");
        addForbid(commands, "Experience/AllowSharingOfOfficeFiles", forbidExperienceSharingOfOfficeFiles, "1");
        addForbid(commands, "Experience/AllowSyncMySettings", forbidExperienceSyncMySettings, "1");
        addForbid(commands, "Experience/AllowVoiceRecording", forbidExperienceVoiceRecording, "1");
        addForbid(commands, "Search/AllowSearchToUseLocation", forbidSearchUseLocation, "1");
        addForbid(commands, "Search/AllowStoringImagesFromVisionSearch", forbidSearchStoringImagesFromVisionSearch, "1");
        addForbid(commands, "Security/AllowManualRootCertificateInstallation", forbidSecurityManualRootCertificateInstallation, "1");
        addForbid(commands, "System/AllowLocation", forbidSystemLocation, "1");
        addForbid(commands, "System/AllowUserToResetPhone", forbidSystemUserToResetPhone, "1");
        addForbid(commands, "WiFi/AllowWiFi", forbidWifi, "1");
        addForbid(commands, "WiFi/AllowInternetSharing", forbidWifiInternetSharing, "1");
        addForbid(commands, "WiFi/AllowAutoConnectToWiFiSenseHotspots", forbidWifiAutoConnectToWiFiSenseHotSpots, "1");
        addForbid(commands, "WiFi/AllowWiFiHotSpotReporting", forbidWifiHotSpotReporting, "1");
        addForbid(commands, "WiFi/AllowManualWiFiConfiguration", forbidWifiManualConfiguration, "1");
        // Checked here because addPolicy has no null check; a null would otherwise go out as a
        // command with no value.
        if (forbidSystemTelemetry != null) {
            addPolicy(commands, "System/AllowTelemetry", forbidSystemTelemetry);
        }
        // As with telemetry, null skips the command and a set value is sent unchanged.
        if (safeSearchPermission != null) {
            addPolicy(commands, "Search/SafeSearchPermissions", safeSearchPermission);
        }
        return commands;
    }

    /**
     * Deletes every policy node again. The storage card is set back to enabled instead, as the
     * Storage CSP has nothing to delete.
     */
    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(final Device device) {
        // Deriving the remove list from the apply list keeps the two in step: a setting added to
        // toOmaDmCommands is removed as well, with no change here.
        final List<OmaDmCommand> commands = new ArrayList<>();
        for (final OmaDmCommand cmd : toOmaDmCommands(device)) {
            // Each command built by this class holds exactly one parameter, so index 0 is its
            // node.
            final String node = cmd.getParameter()[0].getNode();
            if (NODE_STORAGE_DISABLE.equals(node)) {
                // The value is false whatever was applied, e.g. also after allowStorageCard false
                // had sent "true".
                commands.add(command(node, Boolean.FALSE.toString(), FORMAT_BOOL, "Replace"));
            } else {
                // A Delete needs only the node; value and format stay null.
                commands.add(command(node, null, null, "Delete"));
            }
        }
        return commands;
    }

    /**
     * Shared by all Allow policies: true maps to "0", false to allowedValue, and null adds
     * nothing.
     */
    private static void addForbid(final List<OmaDmCommand> commands, final String policy, final Boolean forbid,
                                  final String allowedValue) {
        if (forbid != null) {
            // e.g. forbidCamera true sends "0" to Camera/AllowCamera, and false sends "1".
            addPolicy(commands, policy, forbid ? "0" : allowedValue);
        }
    }

    /**
     * Every PolicyManager command is a Replace in the int format, so a String value such as safe
     * search also goes out typed as int.
     */
    private static void addPolicy(final List<OmaDmCommand> commands, final String policy, final String value) {
        commands.add(command(NODE_POLICYMANAGER + policy, value, FORMAT_INT, "Replace"));
    }

    /**
     * Every command of this class is built here with one parameter, which lets
     * toOmaDmRemoveCommands read parameter 0.
     */
    private static OmaDmCommand command(final String node, final String value, final String format, final String type) {
        final OmaDmCommandParameter param = new OmaDmCommandParameter();
        param.setNode(node);
        param.setValue(value);
        param.setFormat(format);
        param.setType(type);
        final OmaDmCommand cmd = new OmaDmCommand();
        cmd.setParameter(new OmaDmCommandParameter[] {param});
        return cmd;
    }

    /**
     * Must list every setting field; a field left out would be ignored by equals and hashCode. The
     * order only needs to be the same on both sides of a comparison, and it always is because the
     * same method builds both lists.
     */
    private List<Object> settings() {
        return Arrays.asList(allowStorageCard, deviceEncryption, forbidAboveLockActionCenterNotifications, forbidAccountsAddingNonMicrosoftAccountsManually, forbidAccountsMicrosoftAccountConnection, forbidAppMgmtDeveloperUnlock, forbidAppMgmtStore, forbidBrowser, forbidCamera, forbidConnectivityNfc, forbidConnectivityBluetooth, forbidConnectivityVpnRoamingOverCellular, forbidConnectivityVpnOverCellular, forbidConnectivityUsbConnection, forbidConnectivityCellularDataRoaming, forbidExperienceCopyPaste, forbidExperienceCortana, forbidExperienceManualMdmUnenrollment, forbidExperienceSaveAsOfOfficeFiles, forbidExperienceScreenCapture, forbidExperienceSharingOfOfficeFiles, forbidExperienceSyncMySettings, forbidExperienceVoiceRecording, forbidSearchUseLocation, forbidSearchStoringImagesFromVisionSearch, forbidSecurityManualRootCertificateInstallation, forbidSystemLocation, forbidSystemUserToResetPhone, forbidWifi, forbidWifiInternetSharing, forbidWifiAutoConnectToWiFiSenseHotSpots, forbidWifiHotSpotReporting, forbidWifiManualConfiguration, forbidSystemTelemetry, safeSearchPermission);
    }

    @Override
    public int hashCode() {
        // List hashCode combines the element hashes in order, so it agrees with equals on the same
        // list.
        return settings().hashCode();
    }

    /**
     * Equal when all settings are equal; the payload UUID does not count.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Compares the two lists element by element, with nulls equal only to nulls.
        return settings().equals(((Restrictions) obj).settings());
    }

    public Boolean getAllowStorageCard() {
        return allowStorageCard;
    }

    /**
     * A null value sends no storage command, and removal then resets nothing.
     */
    public void setAllowStorageCard(final Boolean allowStorageCard) {
        this.allowStorageCard = allowStorageCard;
    }

    public Boolean getDeviceEncryption() {
        return deviceEncryption;
    }

    /**
     * true later sends 1 to RequireDeviceEncryption, and false sends 0.
     */
    public void setDeviceEncryption(final Boolean deviceEncryption) {
        this.deviceEncryption = deviceEncryption;
    }

    public Boolean getForbidAboveLockActionCenterNotifications() {
        return forbidAboveLockActionCenterNotifications;
    }

    public void setForbidAboveLockActionCenterNotifications(final Boolean forbidAboveLockActionCenterNotifications) {
        this.forbidAboveLockActionCenterNotifications = forbidAboveLockActionCenterNotifications;
    }

    public Boolean getForbidAccountsAddingNonMicrosoftAccountsManually() {
        return forbidAccountsAddingNonMicrosoftAccountsManually;
    }

    public void setForbidAccountsAddingNonMicrosoftAccountsManually(final Boolean forbidAccountsAddingNonMicrosoftAccountsManually) {
        this.forbidAccountsAddingNonMicrosoftAccountsManually = forbidAccountsAddingNonMicrosoftAccountsManually;
    }

    public Boolean getForbidAccountsMicrosoftAccountConnection() {
        return forbidAccountsMicrosoftAccountConnection;
    }

    public void setForbidAccountsMicrosoftAccountConnection(final Boolean forbidAccountsMicrosoftAccountConnection) {
        this.forbidAccountsMicrosoftAccountConnection = forbidAccountsMicrosoftAccountConnection;
    }

    public Boolean getForbidAppMgmtDeveloperUnlock() {
        return forbidAppMgmtDeveloperUnlock;
    }

    public void setForbidAppMgmtDeveloperUnlock(final Boolean forbidAppMgmtDeveloperUnlock) {
        this.forbidAppMgmtDeveloperUnlock = forbidAppMgmtDeveloperUnlock;
    }

    public Boolean getForbidAppMgmtStore() {
        return forbidAppMgmtStore;
    }

    public void setForbidAppMgmtStore(final Boolean forbidAppMgmtStore) {
        this.forbidAppMgmtStore = forbidAppMgmtStore;
    }

    public Boolean getForbidBrowser() {
        return forbidBrowser;
    }

    public void setForbidBrowser(final Boolean forbidBrowser) {
        this.forbidBrowser = forbidBrowser;
    }

    public Boolean getForbidCamera() {
        return forbidCamera;
    }

    public void setForbidCamera(final Boolean forbidCamera) {
        this.forbidCamera = forbidCamera;
    }

    public Boolean getForbidConnectivityNfc() {
        return forbidConnectivityNfc;
    }

    public void setForbidConnectivityNfc(final Boolean forbidConnectivityNfc) {
        this.forbidConnectivityNfc = forbidConnectivityNfc;
    }

    public Boolean getForbidConnectivityBluetooth() {
        return forbidConnectivityBluetooth;
    }

    /**
     * When set to false, toOmaDmCommands sends 2 for this flag.
     */
    public void setForbidConnectivityBluetooth(final Boolean forbidConnectivityBluetooth) {
        this.forbidConnectivityBluetooth = forbidConnectivityBluetooth;
    }

    public Boolean getForbidConnectivityVpnRoamingOverCellular() {
        return forbidConnectivityVpnRoamingOverCellular;
    }

    public void setForbidConnectivityVpnRoamingOverCellular(final Boolean forbidConnectivityVpnRoamingOverCellular) {
        this.forbidConnectivityVpnRoamingOverCellular = forbidConnectivityVpnRoamingOverCellular;
    }

    public Boolean getForbidConnectivityVpnOverCellular() {
        return forbidConnectivityVpnOverCellular;
    }

    public void setForbidConnectivityVpnOverCellular(final Boolean forbidConnectivityVpnOverCellular) {
        this.forbidConnectivityVpnOverCellular = forbidConnectivityVpnOverCellular;
    }

    public Boolean getForbidConnectivityUsbConnection() {
        return forbidConnectivityUsbConnection;
    }

    public void setForbidConnectivityUsbConnection(final Boolean forbidConnectivityUsbConnection) {
        this.forbidConnectivityUsbConnection = forbidConnectivityUsbConnection;
    }

    public Boolean getForbidConnectivityCellularDataRoaming() {
        return forbidConnectivityCellularDataRoaming;
    }

    public void setForbidConnectivityCellularDataRoaming(final Boolean forbidConnectivityCellularDataRoaming) {
        this.forbidConnectivityCellularDataRoaming = forbidConnectivityCellularDataRoaming;
    }

    public Boolean getForbidExperienceCopyPaste() {
        return forbidExperienceCopyPaste;
    }

    public void setForbidExperienceCopyPaste(final Boolean forbidExperienceCopyPaste) {
        this.forbidExperienceCopyPaste = forbidExperienceCopyPaste;
    }

    public Boolean getForbidExperienceCortana() {
        return forbidExperienceCortana;
    }

    public void setForbidExperienceCortana(final Boolean forbidExperienceCortana) {
        this.forbidExperienceCortana = forbidExperienceCortana;
    }

    public Boolean getForbidExperienceManualMdmUnenrollment() {
        return forbidExperienceManualMdmUnenrollment;
    }

    public void setForbidExperienceManualMdmUnenrollment(final Boolean forbidExperienceManualMdmUnenrollment) {
        this.forbidExperienceManualMdmUnenrollment = forbidExperienceManualMdmUnenrollment;
    }

    public Boolean getForbidExperienceSaveAsOfOfficeFiles() {
        return forbidExperienceSaveAsOfOfficeFiles;
    }

    public void setForbidExperienceSaveAsOfOfficeFiles(final Boolean forbidExperienceSaveAsOfOfficeFiles) {
        this.forbidExperienceSaveAsOfOfficeFiles = forbidExperienceSaveAsOfOfficeFiles;
    }

    public Boolean getForbidExperienceScreenCapture() {
        return forbidExperienceScreenCapture;
    }

    public void setForbidExperienceScreenCapture(final Boolean forbidExperienceScreenCapture) {
        this.forbidExperienceScreenCapture = forbidExperienceScreenCapture;
    }

    public Boolean getForbidExperienceSharingOfOfficeFiles() {
        return forbidExperienceSharingOfOfficeFiles;
    }

    public void setForbidExperienceSharingOfOfficeFiles(final Boolean forbidExperienceSharingOfOfficeFiles) {
        this.forbidExperienceSharingOfOfficeFiles = forbidExperienceSharingOfOfficeFiles;
    }

    public Boolean getForbidExperienceSyncMySettings() {
        return forbidExperienceSyncMySettings;
    }

    public void setForbidExperienceSyncMySettings(final Boolean forbidExperienceSyncMySettings) {
        this.forbidExperienceSyncMySettings = forbidExperienceSyncMySettings;
    }

    public Boolean getForbidExperienceVoiceRecording() {
        return forbidExperienceVoiceRecording;
    }

    public void setForbidExperienceVoiceRecording(final Boolean forbidExperienceVoiceRecording) {
        this.forbidExperienceVoiceRecording = forbidExperienceVoiceRecording;
    }

    public Boolean getForbidSearchUseLocation() {
        return forbidSearchUseLocation;
    }

    public void setForbidSearchUseLocation(final Boolean forbidSearchUseLocation) {
        this.forbidSearchUseLocation = forbidSearchUseLocation;
    }

    public Boolean getForbidSearchStoringImagesFromVisionSearch() {
        return forbidSearchStoringImagesFromVisionSearch;
    }

    public void setForbidSearchStoringImagesFromVisionSearch(final Boolean forbidSearchStoringImagesFromVisionSearch) {
        this.forbidSearchStoringImagesFromVisionSearch = forbidSearchStoringImagesFromVisionSearch;
    }

    public Boolean getForbidSecurityManualRootCertificateInstallation() {
        return forbidSecurityManualRootCertificateInstallation;
    }

    public void setForbidSecurityManualRootCertificateInstallation(final Boolean forbidSecurityManualRootCertificateInstallation) {
        this.forbidSecurityManualRootCertificateInstallation = forbidSecurityManualRootCertificateInstallation;
    }

    public Boolean getForbidSystemLocation() {
        return forbidSystemLocation;
    }

    public void setForbidSystemLocation(final Boolean forbidSystemLocation) {
        this.forbidSystemLocation = forbidSystemLocation;
    }

    public Boolean getForbidSystemUserToResetPhone() {
        return forbidSystemUserToResetPhone;
    }

    public void setForbidSystemUserToResetPhone(final Boolean forbidSystemUserToResetPhone) {
        this.forbidSystemUserToResetPhone = forbidSystemUserToResetPhone;
    }

    public Boolean getForbidWifi() {
        return forbidWifi;
    }

    public void setForbidWifi(final Boolean forbidWifi) {
        this.forbidWifi = forbidWifi;
    }

    public Boolean getForbidWifiInternetSharing() {
        return forbidWifiInternetSharing;
    }

    public void setForbidWifiInternetSharing(final Boolean forbidWifiInternetSharing) {
        this.forbidWifiInternetSharing = forbidWifiInternetSharing;
    }

    public Boolean getForbidWifiAutoConnectToWiFiSenseHotSpots() {
        return forbidWifiAutoConnectToWiFiSenseHotSpots;
    }

    public void setForbidWifiAutoConnectToWiFiSenseHotSpots(final Boolean forbidWifiAutoConnectToWiFiSenseHotSpots) {
        this.forbidWifiAutoConnectToWiFiSenseHotSpots = forbidWifiAutoConnectToWiFiSenseHotSpots;
    }

    public Boolean getForbidWifiHotSpotReporting() {
        return forbidWifiHotSpotReporting;
    }

    public void setForbidWifiHotSpotReporting(final Boolean forbidWifiHotSpotReporting) {
        this.forbidWifiHotSpotReporting = forbidWifiHotSpotReporting;
    }

    public Boolean getForbidWifiManualConfiguration() {
        return forbidWifiManualConfiguration;
    }

    /**
     * Null leaves WiFi/AllowManualWiFiConfiguration unset on apply and undeleted on remove.
     */
    public void setForbidWifiManualConfiguration(final Boolean forbidWifiManualConfiguration) {
        this.forbidWifiManualConfiguration = forbidWifiManualConfiguration;
    }

    public String getForbidSystemTelemetry() {
        return forbidSystemTelemetry;
    }

    /**
     * Stored as given; the value reaches the device unconverted.
     */
    public void setForbidSystemTelemetry(final String forbidSystemTelemetry) {
        this.forbidSystemTelemetry = forbidSystemTelemetry;
    }

    public String getSafeSearchPermission() {
        return safeSearchPermission;
    }

    /**
     * Stored as given; null sends no SafeSearchPermissions command.
     */
    public void setSafeSearchPermission(final String safeSearchPermission) {
        this.safeSearchPermission = safeSearchPermission;
    }
}
