/*
 * Models a profile exchanged as JSON. Annotated fields give the snake_case names Jackson uses,
 * while url and devices fall back to their Java property names, and unknown keys are ignored. A
 * profile comes either from Jackson through the no-argument constructor, which leaves every list
 * null, or from the four-argument constructor, which pre-creates three lists. The add methods
 * lazily create a list that is still null. Getters and setters pass the same list objects in and
 * out without copying. toString summarises the profile, showing certificate lists only as counts.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DepProfile {
    
    /**
     * Prefix string that no method of this class reads.
     */
    public static final String MESSAGE_KEY = "user_settings_apple_dep_profile_tab_setupItems_";
    
    /**
     * Setup-item name strings. setSkipSetupItems accepts any strings, and this class never checks
     * list entries against these constants.
     */
    public static final String SETUP_ITEM_RESTORE = "Restore";
    public static final String SETUP_ITEM_ANDROID = "Android";
    public static final String SETUP_ITEM_APPLEID = "AppleID";
    public static final String SETUP_ITEM_PAYMENT = "Payment";
    public static final String SETUP_ITEM_BIOMETRIC = "Biometric";
    public static final String SETUP_ITEM_DIAGNOSTICS = "Diagnostics";
    public static final String SETUP_ITEM_DISPLAYTONE = "DisplayTone";
    public static final String SETUP_ITEM_LOCATION = "Location";
    public static final String SETUP_ITEM_PASSCODE = "Passcode";
    public static final String SETUP_ITEM_SIRI = "Siri";
    public static final String SETUP_ITEM_TOS = "TOS";
    public static final String SETUP_ITEM_ZOOM = "Zoom";
    public static final String SETUP_ITEM_WATCHMIGRATION = "WatchMigration";
    public static final String SETUP_ITEM_KEYBOARD = "Keyboard";
    public static final String SETUP_ITEM_HOMEBUTTONSENSITIVITY = "HomeButtonSensitivity";
    public static final String SETUP_ITEM_FILEVAULT = "FileVault";
    public static final String SETUP_ITEM_REGISTRATION = "Registration";
    public static final String SETUP_ITEM_ICLOUDDIAGNOSTICS = "iCloudDiagnostics";
    public static final String SETUP_ITEM_ICLOUDSTORAGE = "iCloudStorage";
    public static final String SETUP_ITEM_PRIVACY = "Privacy";
    public static final String SETUP_ITEM_APPEARANCE = "Appearance";
    public static final String SETUP_ITEM_SIMSETUP = "SIMSetup";
    public static final String SETUP_ITEM_IMESSAGEANDFACETIME = "iMessageAndFaceTime";
    public static final String SETUP_ITEM_ONBOARDING = "OnBoarding";
    public static final String SETUP_ITEM_SCREENTIME = "ScreenTime";
    public static final String SETUP_ITEM_SOFTWAREUPDATE = "SoftwareUpdate";

    @JsonProperty("profile_name")
    private String        profileName;

    /**
     * Without an annotation, Jackson maps this through getUrl and setUrl under the JSON name
     * "url", and devices likewise under "devices".
     */
    private String        url;

    @JsonProperty("allow_pairing")
    private boolean       allowPairing;

    /**
     * The annotation keeps the JSON name is_supervised even though the getter is isSupervised.
     * Like the other primitive flags, it stays false when the key is absent.
     */
    @JsonProperty("is_supervised")
    private boolean       supervised;

    @JsonProperty("is_mandatory")
    private boolean       mandatory;

    @JsonProperty("await_device_configured")
    private boolean       awaitDeviceConfigured;

    @JsonProperty("is_mdm_removable")
    private boolean       mdmRemovable;

    @JsonProperty("support_phone_number")
    private String        supportPhoneNumber;

    @JsonProperty("support_email_address")
    private String        supportEmailAddress;

    @JsonProperty("org_magic")
    private String        orgMagic;

    /**
     * Only this list's size, not its contents, appears in toString; supervisingHostCerts is
     * treated the same way.
     */
    @JsonProperty("anchor_certs")
    private List<String>  anchorCerts;

    @JsonProperty("supervising_host_certs")
    private List<String>  supervisingHostCerts;

    /**
     * Neither constructor creates this list, and no add method exists for it, so it stays null
     * until JSON or the setter supplies one.
     */
    @JsonProperty("skip_setup_items")
    private List<String>  skipSetupItems;

    @JsonProperty("department")
    private String        department;

    private List<String>  devices;


    /**
     * Empty constructor for {@code ObjectMapper}
     */
    public DepProfile() {
        // for jackson
    }


    /**
     * Example: new DepProfile("p", "u", true, "m") gives empty devices, anchorCerts and
     * supervisingHostCerts lists, a null skipSetupItems, and false for allowPairing, supervised,
     * mandatory and awaitDeviceConfigured.
     */
    public DepProfile(final String profileName, String url, boolean isMdmRemovable, String orgMagic) {

        this.profileName = profileName;
        this.url = url;
        this.mdmRemovable = isMdmRemovable;
        this.orgMagic = orgMagic;

        this.devices = new ArrayList<>();
        this.anchorCerts = new ArrayList<>();
        this.supervisingHostCerts = new ArrayList<>();
    }


    /**
     * The null check covers profiles built by Jackson or emptied with setDevices(null). Duplicates
     * and null serial numbers are appended as given. Because the list may be one handed in through
     * the setter, it is changed in place, and an unmodifiable list makes add throw.
     */
    public void addDeviceSerialNumber(String serialnumber) {

        if (this.devices == null) {

            this.devices = new ArrayList<>();
        }

        this.devices.add(serialnumber);
    }


    public void addAnchorCert(String anchorcert) {

        if (this.anchorCerts == null) {

            this.anchorCerts = new ArrayList<>();
        }

        this.anchorCerts.add(anchorcert);
    }


    public void addSupervisingHostCert(String supervisingHostCert) {

        if (this.supervisingHostCerts == null) {

            this.supervisingHostCerts = new ArrayList<>();
        }

        this.supervisingHostCerts.add(supervisingHostCert);
    }


    @Override
    public String toString() {
    	// Null lists count as 0, so toString never throws on a Jackson-built profile that lacks
    	// certificates.
    	int countAnchorCerts = (this.anchorCerts != null) ? this.anchorCerts.size() : 0;
    	int countSupervisingHostCerts =(this.supervisingHostCerts != null) ? this.supervisingHostCerts.size() : 0;
    	
        // Builds a single line such as DepProfile[profileName='p', url='u', allowPairing=false,
        // ...]. Phone, email and orgMagic go through the AdditionalStringUtils helper rather than
        // being printed raw. skipSetupItems and devices print through List.toString, or as "null"
        // when unset.
        return new StringJoiner(", ", DepProfile.class.getSimpleName() + "[", "]")
                .add("profileName='" + profileName + "'")
                .add("url='" + url + "'")
                .add("allowPairing=" + allowPairing)
                .add("supervised=" + supervised)
                .add("mandatory=" + mandatory)
                .add("awaitDeviceConfigured=" + awaitDeviceConfigured)
                .add("mdmRemovable=" + mdmRemovable)
                .add("supportPhoneNumber='" + AdditionalStringUtils.obfuscate(supportPhoneNumber) + "'")
                .add("supportEmailAddress='" + AdditionalStringUtils.obfuscate(supportEmailAddress) + "'")
                .add("orgMagic='" + AdditionalStringUtils.obfuscate(orgMagic) + "'")
                .add("anchorCerts.size()=" + countAnchorCerts)
                .add("supervisingHostCerts.size()=" + countSupervisingHostCerts)
                .add("skipSetupItems=" + skipSetupItems)
                .add("department='" + department + "'")
                .add("devices=" + devices)
                .toString();
    }


    public String getProfileName() {
        return profileName;
    }


    public String getUrl() {
        return url;
    }


    public boolean isAllowPairing() {
        return allowPairing;
    }


    public boolean isSupervised() {
        return supervised;
    }


    public boolean isMandatory() {
        return mandatory;
    }


    public boolean isAwaitDeviceConfigured() {
        return awaitDeviceConfigured;
    }


    public boolean isMdmRemovable() {
        return mdmRemovable;
    }


    public String getSupportPhoneNumber() {
        return supportPhoneNumber;
    }


    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }


    public String getOrgMagic() {
        return orgMagic;
    }


    /**
     * Returns the live internal list, or null, so a caller that edits it edits this profile.
     */
    public List<String> getAnchorCerts() {
        return anchorCerts;
    }


    public List<String> getSupervisingHostCerts() {
        return supervisingHostCerts;
    }


    public List<String> getSkipSetupItems() {
        return skipSetupItems;
    }


    public String getDepartment() {
        return department;
    }


    public List<String> getDevices() {
        return devices;
    }


    /**
     * @param allowPairing
     *            the allowPairing to set
     */
    public void setAllowPairing(boolean allowPairing) {

        this.allowPairing = allowPairing;
    }


    /**
     * @param supervised
     *            the supervised to set
     */
    public void setSupervised(boolean supervised) {

        this.supervised = supervised;
    }


    /**
     * @param mandatory
     *            the mandatory to set
     */
    public void setMandatory(boolean mandatory) {

        this.mandatory = mandatory;
    }


    /**
     * @param awaitDeviceConfigured
     *            the awaitDeviceConfigured to set
     */
    public void setAwaitDeviceConfigured(boolean awaitDeviceConfigured) {

        this.awaitDeviceConfigured = awaitDeviceConfigured;
    }


    /**
     * @param supportPhoneNumber
     *            the supportPhoneNumber to set
     */
    public void setSupportPhoneNumber(String supportPhoneNumber) {

        this.supportPhoneNumber = supportPhoneNumber;
    }


    /**
     * @param supportEmailAddress
     *            the supportEmailAddress to set
     */
    public void setSupportEmailAddress(String supportEmailAddress) {

        this.supportEmailAddress = supportEmailAddress;
    }


    /**
     * @param anchorCerts
     *            the anchorCerts to set
     */
    public void setAnchorCerts(List<String> anchorCerts) {

        this.anchorCerts = anchorCerts;
    }


    /**
     * @param supervisingHostCerts
     *            the supervisingHostCerts to set
     */
    public void setSupervisingHostCerts(List<String> supervisingHostCerts) {

        this.supervisingHostCerts = supervisingHostCerts;
    }


    /**
     * @param skipSetupItems
     *            the skipSetupItems to set
     */
    public void setSkipSetupItems(List<String> skipSetupItems) {

        this.skipSetupItems = skipSetupItems;
    }


    /**
     * @param department
     *            the department to set
     */
    public void setDepartment(String department) {

        this.department = department;
    }


    public void setMdmRemovable(boolean mdmRemovable) {
        this.mdmRemovable = mdmRemovable;
    }


    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setOrgMagic(String orgMagic) {
        this.orgMagic = orgMagic;
    }


    /**
     * Replaces the list reference outright; after setDevices(null), the next addDeviceSerialNumber
     * starts a fresh empty list.
     */
    public void setDevices(List<String> devices) {
        this.devices = devices;
    }

}
