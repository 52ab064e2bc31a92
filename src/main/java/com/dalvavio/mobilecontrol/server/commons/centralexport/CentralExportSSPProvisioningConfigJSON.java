/*
 * Carries one group's provisioning settings as a flat set of fields for central export. It holds a
 * name, a display name and a priority, then per platform an enabled flag, a device-group UUID and
 * corporate and personal task-bundle or profile UUIDs, plus two feature switches. The copying
 * constructor reads from an SSPProvisioningConfig and fills only the name, display name, priority,
 * the five platform flags, the two Android enforcement strings and the two switches. Every UUID
 * field stays null until its setter is called. The no-argument constructor leaves all objects null
 * and all booleans false, so callers fill the object through the setters.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.customer.sspconfig.SSPProvisioningConfig;

public class CentralExportSSPProvisioningConfigJSON {
    /**
     * Group identity fields; the copying constructor passes them on unchanged and checks nothing,
     * so null or empty values are kept as they are.
     */
    private String                   groupName;
    private String                   displayName;
    /**
     * Boxed, so a missing priority can stay null instead of taking a default number.
     */
    private Integer                  priority;

    /**
     * Android block: the constructor copies the enabled flag and both enforcement strings, but it
     * leaves the device-group and task-bundle UUIDs for their setters.
     */
    private boolean                  androidEnabled;
    private String                   androidDeviceGroupUuid;
    private String                   androidTaskBundleUuidCorporate;
    private String                   androidTaskBundleUuidPersonal;
    private String                   afwEnforcementCorporate;
    private String                   afwEnforcementPersonal;

    /**
     * The iOS, macOS, Windows Phone and Windows desktop blocks share one shape: the constructor
     * copies the flag, and the UUIDs start as null.
     */
    private boolean                  iosEnabled;
    private String                   iosDeviceGroupUuid;
    private String                   iosTaskBundleUuidCorporate;
    private String                   iosTaskBundleUuidPersonal;

    private boolean                  macOsEnabled;
    private String                   macOsDeviceGroupUuid;
    private String                   macOsTaskBundleUuidCorporate;
    private String                   macOsTaskBundleUuidPersonal;

    private boolean                  winPhoneEnabled;
    private String                   winPhoneDeviceGroupUuid;
    /**
     * Unlike the other platforms, Windows Phone stores corporate and personal profile UUIDs
     * instead of task-bundle UUIDs.
     */
    private String                   winPhoneProfileUuidCorporate;
    private String                   winPhoneProfileUuidPersonal;

    private boolean                  winDesktopEnabled;
    private String                   winDesktopDeviceGroupUuid;
    private String                   winDesktopTaskBundleUuidCorporate;
    private String                   winDesktopTaskBundleUuidPersonal;

    /**
     * Plain on/off switches; as primitives they read false when the no-argument constructor is
     * used and nothing sets them.
     */
    private boolean                  enableAgreement;
    private boolean                  enablePostInstallText;

    /**
     * Leaves every field at its default so the object can be filled field by field through the
     * setters.
     */
    public CentralExportSSPProvisioningConfigJSON() {
    }

    /**
     * Copies part of the sender config through the setters in a fixed order. A null senderConfig
     * throws NullPointerException on the first getter call, before any field is set. Example: a
     * source with Android and iOS enabled gives androidEnabled and iosEnabled true and
     * macOsEnabled false, while androidDeviceGroupUuid is still null.
     */
    public CentralExportSSPProvisioningConfigJSON( SSPProvisioningConfig senderConfig ) {
        setGroupName(senderConfig.getGroupName());
        setDisplayName(senderConfig.getDisplayName());
        setPriority(senderConfig.getPriority());
        setAndroidEnabled(senderConfig.isAndroidEnabled());
        // Only Android has enforcement strings, and the constructor copies both the corporate and
        // the personal value.
        setAfwEnforcementCorporate(senderConfig.getAfwEnforcementCorporate());
        setAfwEnforcementPersonal(senderConfig.getAfwEnforcementPersonal());
        setIosEnabled(senderConfig.isIosEnabled());
        setMacOsEnabled(senderConfig.isMacOsEnabled());
        setWinPhoneEnabled(senderConfig.isWinPhoneEnabled());
        setWinDesktopEnabled(senderConfig.isWinDesktopEnabled());
        setEnableAgreement(senderConfig.isEnableAgreement());
        setEnablePostInstallText(senderConfig.isEnablePostInstallText());
    }

    /**
     * The getters and setters from here on store and return values as given, with no checks and no
     * copying, so null is accepted everywhere.
     */
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName( String groupName ) {
        this.groupName = groupName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName( String displayName ) {
        this.displayName = displayName;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority( Integer priority ) {
        this.priority = priority;
    }

    public boolean isAndroidEnabled() {
        return androidEnabled;
    }

    public void setAndroidEnabled( boolean androidEnabled ) {
        this.androidEnabled = androidEnabled;
    }

    public String getAndroidDeviceGroupUuid() {
        return androidDeviceGroupUuid;
    }

    public void setAndroidDeviceGroupUuid( String androidDeviceGroupUuid ) {
        this.androidDeviceGroupUuid = androidDeviceGroupUuid;
    }

    public String getAndroidTaskBundleUuidCorporate() {
        return androidTaskBundleUuidCorporate;
    }

    public void setAndroidTaskBundleUuidCorporate( String androidTaskBundleUuidCorporate ) {
        this.androidTaskBundleUuidCorporate = androidTaskBundleUuidCorporate;
    }

    public String getAndroidTaskBundleUuidPersonal() {
        return androidTaskBundleUuidPersonal;
    }

    public void setAndroidTaskBundleUuidPersonal( String androidTaskBundleUuidPersonal ) {
        this.androidTaskBundleUuidPersonal = androidTaskBundleUuidPersonal;
    }

    public String getAfwEnforcementCorporate() {
        return afwEnforcementCorporate;
    }

    public void setAfwEnforcementCorporate( String afwEnforcementCorporate ) {
        this.afwEnforcementCorporate = afwEnforcementCorporate;
    }

    public String getAfwEnforcementPersonal() {
        return afwEnforcementPersonal;
    }

    public void setAfwEnforcementPersonal( String afwEnforcementPersonal ) {
        this.afwEnforcementPersonal = afwEnforcementPersonal;
    }

    public boolean isIosEnabled() {
        return iosEnabled;
    }

    public void setIosEnabled( boolean iosEnabled ) {
        this.iosEnabled = iosEnabled;
    }

    public String getIosDeviceGroupUuid() {
        return iosDeviceGroupUuid;
    }

    public void setIosDeviceGroupUuid( String iosDeviceGroupUuid ) {
        this.iosDeviceGroupUuid = iosDeviceGroupUuid;
    }

    public String getIosTaskBundleUuidCorporate() {
        return iosTaskBundleUuidCorporate;
    }

    public void setIosTaskBundleUuidCorporate( String iosTaskBundleUuidCorporate ) {
        this.iosTaskBundleUuidCorporate = iosTaskBundleUuidCorporate;
    }

    public String getIosTaskBundleUuidPersonal() {
        return iosTaskBundleUuidPersonal;
    }

    public void setIosTaskBundleUuidPersonal( String iosTaskBundleUuidPersonal ) {
        this.iosTaskBundleUuidPersonal = iosTaskBundleUuidPersonal;
    }

    public boolean isMacOsEnabled() {
        return macOsEnabled;
    }

    public void setMacOsEnabled( boolean macOsEnabled ) {
        this.macOsEnabled = macOsEnabled;
    }

    public String getMacOsDeviceGroupUuid() {
        return macOsDeviceGroupUuid;
    }

    public void setMacOsDeviceGroupUuid( String macOsDeviceGroupUuid ) {
        this.macOsDeviceGroupUuid = macOsDeviceGroupUuid;
    }

    public String getMacOsTaskBundleUuidCorporate() {
        return macOsTaskBundleUuidCorporate;
    }

    public void setMacOsTaskBundleUuidCorporate( String macOsTaskBundleUuidCorporate ) {
        this.macOsTaskBundleUuidCorporate = macOsTaskBundleUuidCorporate;
    }

    public String getMacOsTaskBundleUuidPersonal() {
        return macOsTaskBundleUuidPersonal;
    }

    public void setMacOsTaskBundleUuidPersonal( String macOsTaskBundleUuidPersonal ) {
        this.macOsTaskBundleUuidPersonal = macOsTaskBundleUuidPersonal;
    }

    public boolean isWinPhoneEnabled() {
        return winPhoneEnabled;
    }

    public void setWinPhoneEnabled( boolean winPhoneEnabled ) {
        this.winPhoneEnabled = winPhoneEnabled;
    }

    public String getWinPhoneDeviceGroupUuid() {
        return winPhoneDeviceGroupUuid;
    }

    public void setWinPhoneDeviceGroupUuid( String winPhoneDeviceGroupUuid ) {
        this.winPhoneDeviceGroupUuid = winPhoneDeviceGroupUuid;
    }

    public String getWinPhoneProfileUuidCorporate() {
        return winPhoneProfileUuidCorporate;
    }

    public void setWinPhoneProfileUuidCorporate( String winPhoneProfileUuidCorporate ) {
        this.winPhoneProfileUuidCorporate = winPhoneProfileUuidCorporate;
    }

    public String getWinPhoneProfileUuidPersonal() {
        return winPhoneProfileUuidPersonal;
    }

    public void setWinPhoneProfileUuidPersonal( String winPhoneProfileUuidPersonal ) {
        this.winPhoneProfileUuidPersonal = winPhoneProfileUuidPersonal;
    }

    public boolean isWinDesktopEnabled() {
        return winDesktopEnabled;
    }

    public void setWinDesktopEnabled( boolean winDesktopEnabled ) {
        this.winDesktopEnabled = winDesktopEnabled;
    }

    public String getWinDesktopDeviceGroupUuid() {
        return winDesktopDeviceGroupUuid;
    }

    public void setWinDesktopDeviceGroupUuid( String winDesktopDeviceGroupUuid ) {
        this.winDesktopDeviceGroupUuid = winDesktopDeviceGroupUuid;
    }

    public String getWinDesktopTaskBundleUuidCorporate() {
        return winDesktopTaskBundleUuidCorporate;
    }

    public void setWinDesktopTaskBundleUuidCorporate( String winDesktopTaskBundleUuidCorporate ) {
        this.winDesktopTaskBundleUuidCorporate = winDesktopTaskBundleUuidCorporate;
    }

    public String getWinDesktopTaskBundleUuidPersonal() {
        return winDesktopTaskBundleUuidPersonal;
    }

    public void setWinDesktopTaskBundleUuidPersonal( String winDesktopTaskBundleUuidPersonal ) {
        this.winDesktopTaskBundleUuidPersonal = winDesktopTaskBundleUuidPersonal;
    }

    public boolean isEnableAgreement() {
        return enableAgreement;
    }

    public void setEnableAgreement( boolean enableAgreement ) {
        this.enableAgreement = enableAgreement;
    }

    public boolean isEnablePostInstallText() {
        return enablePostInstallText;
    }

    public void setEnablePostInstallText( boolean enablePostInstallText ) {
        this.enablePostInstallText = enablePostInstallText;
    }
}
