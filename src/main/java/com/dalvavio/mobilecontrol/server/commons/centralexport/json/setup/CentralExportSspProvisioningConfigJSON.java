/*
 * Maps an SSPProvisioningConfig onto a flat bean that Jackson can write as JSON and read back
 * through its getters and setters. The bean has one block of fields per device platform, plus a
 * group name, display name, priority and two text flags. The copying constructor fills the names,
 * the priority, every per-platform enabled flag, the AFW enforcement values and the two text
 * flags. Every device group, task bundle and profile UUID stays null until its setter is called or
 * JSON input supplies it. toString builds a one-line text form from a subset of the fields.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.customer.sspconfig.SSPProvisioningConfig;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

/**
 * Jackson skips JSON properties that match no field or setter instead of failing, so input that
 * carries extra keys still maps onto this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSspProvisioningConfigJSON {

    /**
     * Group name and display name are the only values that toString passes through
     * AdditionalStringUtils before appending; every other value is appended exactly as stored.
     */
    private String groupName;
    private String displayName;
    /**
     * Boxed, so a JSON document without a priority leaves this null rather than zero.
     */
    private Integer priority;

    /**
     * Each platform block holds an enabled flag, a device group UUID, and a corporate and a
     * personal UUID. The primitive flags read as false when JSON omits them or they are never set.
     */
    private boolean androidEnabled;
    private String androidDeviceGroupUuid;
    private String androidTaskBundleUuidCorporate;
    private String androidTaskBundleUuidPersonal;
    /**
     * These Android-only enforcement values are kept as strings and copied unchanged by the
     * copying constructor; no other platform has a matching pair.
     */
    private String afwEnforcementCorporate;
    private String afwEnforcementPersonal;
    private boolean iosEnabled;
    private String iosDeviceGroupUuid;
    private String iosTaskBundleUuidCorporate;
    private String iosTaskBundleUuidPersonal;
    private boolean macOsEnabled;
    private String macOsDeviceGroupUuid;
    private String macOsTaskBundleUuidCorporate;
    private String macOsTaskBundleUuidPersonal;
    private boolean winPhoneEnabled;
    private String winPhoneDeviceGroupUuid;
    /**
     * The Windows phone block stores profile UUIDs where the other platforms store task bundle
     * UUIDs, so its accessors use Profile in their names instead of TaskBundle.
     */
    private String winPhoneProfileUuidCorporate;
    private String winPhoneProfileUuidPersonal;
    private boolean winDesktopEnabled;
    private String winDesktopDeviceGroupUuid;
    private String winDesktopTaskBundleUuidCorporate;
    private String winDesktopTaskBundleUuidPersonal;

    /**
     * Both flags default to false and are copied by the copying constructor together with the
     * platform flags.
     */
    private boolean enableAgreement;
    private boolean enablePostInstallText;

    /**
     * Jackson uses this to create an empty instance before filling it through the setters; until
     * then every field is null or false.
     */
    public CentralExportSspProvisioningConfigJSON() {
    }

    /**
     * Calls getters on sspProvisioningConfig directly, so passing null throws a
     * NullPointerException. For example, a config with Android and iOS enabled yields
     * androidEnabled and iosEnabled as true, while androidDeviceGroupUuid and iosDeviceGroupUuid
     * stay null.
     */
    public CentralExportSspProvisioningConfigJSON(SSPProvisioningConfig sspProvisioningConfig) {
        setGroupName(sspProvisioningConfig.getGroupName());
        setDisplayName(sspProvisioningConfig.getDisplayName());
        // Whatever the source returns is stored as is; this step applies no default and no range
        // check.
        setPriority(sspProvisioningConfig.getPriority());
        setAndroidEnabled(sspProvisioningConfig.isAndroidEnabled());
        // The enforcement strings are copied without checking their contents, so an empty or null
        // source value carries over unchanged.
        setAfwEnforcementCorporate(sspProvisioningConfig.getAfwEnforcementCorporate());
        setAfwEnforcementPersonal(sspProvisioningConfig.getAfwEnforcementPersonal());
        setIosEnabled(sspProvisioningConfig.isIosEnabled());
        setMacOsEnabled(sspProvisioningConfig.isMacOsEnabled());
        setWinPhoneEnabled(sspProvisioningConfig.isWinPhoneEnabled());
        setWinDesktopEnabled(sspProvisioningConfig.isWinDesktopEnabled());
        setEnableAgreement(sspProvisioningConfig.isEnableAgreement());
        setEnablePostInstallText(sspProvisioningConfig.isEnablePostInstallText());
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(final Integer priority) {
        this.priority = priority;
    }

    public boolean isAndroidEnabled() {
        return androidEnabled;
    }

    public void setAndroidEnabled(final boolean androidEnabled) {
        this.androidEnabled = androidEnabled;
    }

    /**
     * Inside this class, the device group and task bundle UUID fields are written only by their
     * own setters, so JSON input or an explicit setter call is the only way to fill them.
     */
    public String getAndroidDeviceGroupUuid() {
        return androidDeviceGroupUuid;
    }

    public void setAndroidDeviceGroupUuid(final String androidDeviceGroupUuid) {
        this.androidDeviceGroupUuid = androidDeviceGroupUuid;
    }

    public String getAndroidTaskBundleUuidCorporate() {
        return this.androidTaskBundleUuidCorporate;
    }

    /**
     * The task bundle setters name their parameter without the platform prefix, but each one
     * writes only its own platform's field.
     */
    public void setAndroidTaskBundleUuidCorporate(final String taskBundleUuidCorporate) {
        this.androidTaskBundleUuidCorporate = taskBundleUuidCorporate;
    }

    public String getAndroidTaskBundleUuidPersonal() {
        return this.androidTaskBundleUuidPersonal;
    }

    public void setAndroidTaskBundleUuidPersonal(final String taskBundleUuidPersonal) {
        this.androidTaskBundleUuidPersonal = taskBundleUuidPersonal;
    }

    public String getAfwEnforcementCorporate() {
        return afwEnforcementCorporate;
    }

    public void setAfwEnforcementCorporate(final String afwEnforcementCorporate) {
        this.afwEnforcementCorporate = afwEnforcementCorporate;
    }

    public String getAfwEnforcementPersonal() {
        return afwEnforcementPersonal;
    }

    public void setAfwEnforcementPersonal(final String afwEnforcementPersonal) {
        this.afwEnforcementPersonal = afwEnforcementPersonal;
    }

    public boolean isIosEnabled() {
        return iosEnabled;
    }

    public void setIosEnabled(final boolean iosEnabled) {
        this.iosEnabled = iosEnabled;
    }

    public String getIosDeviceGroupUuid() {
        return iosDeviceGroupUuid;
    }

    public void setIosDeviceGroupUuid(final String iosDeviceGroupUuid) {
        this.iosDeviceGroupUuid = iosDeviceGroupUuid;
    }

    public String getIosTaskBundleUuidCorporate() {
        return this.iosTaskBundleUuidCorporate;
    }

    public void setIosTaskBundleUuidCorporate(final String taskBundleUuidCorporate) {
        this.iosTaskBundleUuidCorporate = taskBundleUuidCorporate;
    }

    public String getIosTaskBundleUuidPersonal() {
        return this.iosTaskBundleUuidPersonal;
    }

    public void setIosTaskBundleUuidPersonal(final String taskBundleUuidPersonal) {
        this.iosTaskBundleUuidPersonal = taskBundleUuidPersonal;
    }

    public boolean isMacOsEnabled() {
        return macOsEnabled;
    }

    public void setMacOsEnabled(final boolean macOsEnabled) {
        this.macOsEnabled = macOsEnabled;
    }

    public String getMacOsDeviceGroupUuid() {
        return macOsDeviceGroupUuid;
    }

    public void setMacOsDeviceGroupUuid(final String macOsDeviceGroupUuid) {
        this.macOsDeviceGroupUuid = macOsDeviceGroupUuid;
    }

    public String getMacOsTaskBundleUuidCorporate() {
        return this.macOsTaskBundleUuidCorporate;
    }

    public void setMacOsTaskBundleUuidCorporate(final String taskBundleUuidCorporate) {
        this.macOsTaskBundleUuidCorporate = taskBundleUuidCorporate;
    }

    public String getMacOsTaskBundleUuidPersonal() {
        return this.macOsTaskBundleUuidPersonal;
    }

    public void setMacOsTaskBundleUuidPersonal(final String taskBundleUuidPersonal) {
        this.macOsTaskBundleUuidPersonal = taskBundleUuidPersonal;
    }

    public boolean isWinPhoneEnabled() {
        return winPhoneEnabled;
    }

    public void setWinPhoneEnabled(final boolean winPhoneEnabled) {
        this.winPhoneEnabled = winPhoneEnabled;
    }

    public String getWinPhoneDeviceGroupUuid() {
        return winPhoneDeviceGroupUuid;
    }

    public void setWinPhoneDeviceGroupUuid(final String winPhoneDeviceGroupUuid) {
        this.winPhoneDeviceGroupUuid = winPhoneDeviceGroupUuid;
    }

    public String getWinPhoneProfileUuidCorporate() {
        return winPhoneProfileUuidCorporate;
    }

    public void setWinPhoneProfileUuidCorporate(String winPhoneProfileUuidCorporate) {
        this.winPhoneProfileUuidCorporate = winPhoneProfileUuidCorporate;
    }

    public String getWinPhoneProfileUuidPersonal() {
        return winPhoneProfileUuidPersonal;
    }

    public void setWinPhoneProfileUuidPersonal(String winPhoneProfileUuidPersonal) {
        this.winPhoneProfileUuidPersonal = winPhoneProfileUuidPersonal;
    }

    public boolean isWinDesktopEnabled() {
        return winDesktopEnabled;
    }

    public void setWinDesktopEnabled(final boolean winDesktopEnabled) {
        this.winDesktopEnabled = winDesktopEnabled;
    }

    public String getWinDesktopDeviceGroupUuid() {
        return winDesktopDeviceGroupUuid;
    }

    public void setWinDesktopDeviceGroupUuid(final String winDesktopDeviceGroupUuid) {
        this.winDesktopDeviceGroupUuid = winDesktopDeviceGroupUuid;
    }

    public String getWinDesktopTaskBundleUuidCorporate() {
        return this.winDesktopTaskBundleUuidCorporate;
    }

    public void setWinDesktopTaskBundleUuidCorporate(final String taskBundleUuidCorporate) {
        this.winDesktopTaskBundleUuidCorporate = taskBundleUuidCorporate;
    }

    public String getWinDesktopTaskBundleUuidPersonal() {
        return this.winDesktopTaskBundleUuidPersonal;
    }

    public void setWinDesktopTaskBundleUuidPersonal(final String taskBundleUuidPersonal) {
        this.winDesktopTaskBundleUuidPersonal = taskBundleUuidPersonal;
    }

    public boolean isEnableAgreement() {
        return enableAgreement;
    }

    public void setEnableAgreement(boolean enableAgreement) {
        this.enableAgreement = enableAgreement;
    }

    public boolean isEnablePostInstallText() {
        return enablePostInstallText;
    }

    public void setEnablePostInstallText(boolean enablePostInstallText) {
        this.enablePostInstallText = enablePostInstallText;
    }


    @Override
    public String toString() {
        // Concatenates fields in a fixed order, and a null UUID or priority prints as the text
        // null. The output includes the names, the priority, the Android device group and task
        // bundle UUIDs, the iOS task bundle UUIDs, and the macOS and Windows desktop UUIDs. The
        // enabled flags, the AFW enforcement values, iosDeviceGroupUuid and the Windows phone
        // fields are not part of it.
        return "CentralExportSspProvisioningConfigJSON [" +
                "groupName=" + AdditionalStringUtils.obfuscate(groupName) + ", " +
                "displayName=" + AdditionalStringUtils.obfuscate(displayName) + ", " +
                "priority=" + priority + ", " +
                "androidDeviceGroupUuid=" + androidDeviceGroupUuid + ", " +
                "androidTaskBundleUuidCorporate=" + androidTaskBundleUuidCorporate + ", " +
                "androidTaskBundleUuidPersonal=" + androidTaskBundleUuidPersonal + ", " +
                "iosTaskBundleUuidCorporate=" + iosTaskBundleUuidCorporate + ", " +
                "iosTaskBundleUuidPersonal=" + iosTaskBundleUuidPersonal + ", " +
                "macOsDeviceGroupUuid=" + macOsDeviceGroupUuid + ", " +
                "macOsTaskBundleUuidCorporate=" + macOsTaskBundleUuidCorporate + ", " +
                "macOsTaskBundleUuidPersonal=" + macOsTaskBundleUuidPersonal + ", " +
                "winDesktopDeviceGroupUuid=" + winDesktopDeviceGroupUuid + ", " +
                "winDesktopTaskBundleUuidCorporate=" + winDesktopTaskBundleUuidCorporate + ", " +
                "winDesktopTaskBundleUuidPersonal=" + winDesktopTaskBundleUuidPersonal +
                "]";
    }
}
