/*
 * Holds the criteria of a device filter as a bean that Jackson maps to and from JSON and that Java
 * serialization can store. Jackson reads the annotated private fields directly, each under the key
 * named in its annotation, while the getters and setters serve Java callers. Single criteria start
 * as null, id lists as empty lists, the installed and present flags as true and the certificate
 * fields as empty strings. The six platform availability flags take their values from the
 * constructor.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.filter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON keys with no matching property are ignored instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceFilterSettings implements Serializable {
    private static final long serialVersionUID = 9058635953530550138L;

    /**
     * Enum criteria such as this start as null, and their setters accept null to return to that
     * state.
     */
    @JsonProperty("managedState")
    private ManagedState managedState = null;

    /**
     * Starts as an empty mutable list; the getter returns this same list, so a caller can add
     * types without calling the setter.
     */
    @JsonProperty("managementTypes")
    private List<ManagementType> managementTypes = new ArrayList<>();

    /**
     * A Boolean, not a boolean like the flags below, so it can hold null besides true and false.
     */
    @JsonProperty("compliant")
    private Boolean compliant = null;

    @JsonProperty("deviceOwner")
    private DeviceOwner deviceOwner = null;

    @JsonProperty("easState")
    private EASState easState = null;

    @JsonProperty("nacState")
    private NACState nacState = null;

    @JsonProperty("containerState")
    private ContainerStateFilter containerState = null;

    @JsonProperty("sspState")
    private SSPState sspState = null;

    @JsonProperty("complianceViolationSeverity")
    private ComplianceViolationSeverity complianceViolationSeverity = null;

    /**
     * Per-platform id lists start empty. Their setters store the caller's list itself, so later
     * changes to that list show here, and passing null replaces the empty default with null.
     */
    @JsonProperty("ossAndroid")
    private List<Long> ossAndroid = new ArrayList<>();

    @JsonProperty("ossWp8")
    private List<Long> ossWp8 = new ArrayList<>();

    @JsonProperty("ossWinDesk")
    private List<Long> ossWinDesk = new ArrayList<>();

    @JsonProperty("ossIos")
    private List<Long> ossIos = new ArrayList<>();

    @JsonProperty("ossMacOs")
    private List<Long> ossMacOs = new ArrayList<>();

    @JsonProperty("ossChrome")
    private List<Long> ossChrome = new ArrayList<>();

    /**
     * Group ids, held and exposed the same way as the per-platform lists.
     */
    @JsonProperty("deviceGroups")
    private List<Long> deviceGroups = new ArrayList<>();

    @JsonProperty("installedAppName")
    private String installedAppName = null;

    @JsonProperty("installedAppIdentifier")
    private String installedAppIdentifier = null;

    @JsonProperty("installedAppVersion")
    private String installedAppVersion = null;

    /**
     * True by default; this class does not tie it to the three installed-app strings above, which
     * are simply stored.
     */
    @JsonProperty("appInstalled")
    private boolean appInstalled = true;

    @JsonProperty("installedProfileName")
    private String installedProfileName = null;

    @JsonProperty("installedProfileVersion")
    private String installedProfileVersion = null;

    /**
     * Same default as appInstalled, for the installed profile name and version.
     */
    @JsonProperty("profileInstalled")
    private boolean profileInstalled = true;

    @JsonProperty("devicePropertyKey")
    private String devicePropertyKey = null;

    @JsonProperty("devicePropertyValue")
    private String devicePropertyValue = null;

    /**
     * True by default, stored beside the key and value strings above with no check between them.
     */
    @JsonProperty("devicePropertyPresent")
    private boolean devicePropertyPresent = true;

    /**
     * Unlike the other string criteria, the three certificate fields start as empty strings, so a
     * new object writes them to JSON as "" rather than null.
     */
    @JsonProperty("deviceCertificateExpiry")
    private String deviceCertificateExpiry = "";

    @JsonProperty("deviceCertificateIssuer")
    private String deviceCertificateIssuer = "";

    @JsonProperty("deviceCertificateSubject")
    private String deviceCertificateSubject = "";

    /**
     * Kept as plain strings; this class parses no dates or formats.
     */
    @JsonProperty("createdAt")
    private String createdAt = null;

    @JsonProperty("userAssignment")
    private String userAssignment = null;

    @JsonProperty("lastSeen")
    private String lastSeen = null;

    @JsonProperty("osPlatform")
    private OsPlatform osPlatform = null;

    /**
     * These initializers run before the constructor body, which then overwrites every availability
     * flag, so the values set in the constructor win.
     */
    @JsonProperty("androidAvailable")
    private boolean androidAvailable = false;

    @JsonProperty("iosAvailable")
    private boolean iosAvailable = false;

    @JsonProperty("wpAvailable")
    private boolean wpAvailable = false;

    @JsonProperty("wdAvailable")
    private boolean wdAvailable = false;

    /**
     * The JSON key is macOsAvailable, while the field and its accessors spell it macosAvailable.
     */
    @JsonProperty("macOsAvailable")
    private boolean macosAvailable = false;

    /**
     * No initializer, but both constructors assign it, false from the no-argument one.
     */
    @JsonProperty("chromeAvailable")
    private boolean chromeAvailable;

    /**
     * One key with a list of values; both stay null until set, unlike the empty lists above.
     */
    @JsonProperty("devicePropertyMultiKey")
	private String devicePropertyMultiKey;

	@JsonProperty("devicePropertyMultiValue")
	private List<String> devicePropertyMultiValue;

    /**
     * Sets android, ios, macOs, wp and windesk available and chrome not. Jackson builds the object
     * through this constructor before filling fields, so flags absent from the JSON keep these
     * values.
     */
    public DeviceFilterSettings() {
        this(true, true, true, true, true, false);
    }

    /**
     * The arguments follow the order android, ios, macOs, wp, windesk, chrome, not the field
     * order: the third sets macosAvailable and the fourth wpAvailable.
     */
    public DeviceFilterSettings(boolean android, boolean ios, boolean macOs, boolean wp, boolean windesk, boolean chrome) {
        androidAvailable = android;
        iosAvailable = ios;
        wpAvailable = wp;
        wdAvailable = windesk;
        macosAvailable = macOs;
        chromeAvailable = chrome;
		devicePropertyMultiKey = null;
		devicePropertyMultiValue = null;
    }

    public ManagedState getManagedState() {
        return managedState;
    }

    public void setManagedState(ManagedState managedState) {
        this.managedState = managedState;
    }

    public DeviceOwner getDeviceOwner() {
        return deviceOwner;
    }

    public void setDeviceOwner(DeviceOwner deviceOwner) {
        this.deviceOwner = deviceOwner;
    }

    public String getInstalledAppName() {
        return installedAppName;
    }

    public void setInstalledAppName(String installedAppName) {
        this.installedAppName = installedAppName;
    }

    public String getInstalledAppIdentifier() {
        return installedAppIdentifier;
    }

    public void setInstalledAppIdentifier(String installedAppIdentifier) {
        this.installedAppIdentifier = installedAppIdentifier;
    }

    public String getInstalledAppVersion() {
        return installedAppVersion;
    }

    public void setInstalledAppVersion(String installedAppVersion) {
        this.installedAppVersion = installedAppVersion;
    }

    public boolean isAppInstalled() {
        return appInstalled;
    }

    public void setAppInstalled(boolean appInstalled) {
        this.appInstalled = appInstalled;
    }

    public String getInstalledProfileName() {
        return installedProfileName;
    }

    public void setInstalledProfileName(String installedProfileName) {
        this.installedProfileName = installedProfileName;
    }

    public String getInstalledProfileVersion() {
        return installedProfileVersion;
    }

    public void setInstalledProfileVersion(String installedProfileVersion) {
        this.installedProfileVersion = installedProfileVersion;
    }

    public boolean isProfileInstalled() {
        return profileInstalled;
    }

    public void setProfileInstalled(boolean profileInstalled) {
        this.profileInstalled = profileInstalled;
    }

    public String getDevicePropertyKey() {
        return devicePropertyKey;
    }

    public void setDevicePropertyKey(String devicePropertyKey) {
        this.devicePropertyKey = devicePropertyKey;
    }

    public String getDevicePropertyValue() {
        return devicePropertyValue;
    }

    public void setDevicePropertyValue(String devicePropertyValue) {
        this.devicePropertyValue = devicePropertyValue;
    }

    /**
     * Returns null when compliant was never set, so unboxing the result into a boolean would throw
     * a NullPointerException.
     */
    public Boolean getCompliant() {
        return compliant;
    }

    public void setCompliant(Boolean compliant) {
        this.compliant = compliant;
    }

    /**
     * Returns the stored list itself, not a copy; the other list getters do the same.
     */
    public List<Long> getOssAndroid() {
        return ossAndroid;
    }

    public void setOssAndroid(List<Long> ossAndroidIds) {
        this.ossAndroid = ossAndroidIds;
    }

    public List<Long> getOssWp8() {
        return ossWp8;
    }

    public void setOssWp8(List<Long> ossWp8Ids) {
        this.ossWp8 = ossWp8Ids;
    }

    public List<Long> getOssIos() {
        return ossIos;
    }

    public void setOssIos(List<Long> ossIosIds) {
        this.ossIos = ossIosIds;
    }

    public EASState getEasState() {
        return easState;
    }

    public void setEasState(EASState easState) {
        this.easState = easState;
    }

    public NACState getNacState() {
        return nacState;
    }

    public void setNacState(NACState nacState) {
        this.nacState = nacState;
    }

    public ContainerStateFilter getContainerState() {
        return containerState;
    }

    public void setContainerState(ContainerStateFilter containerState) {
        this.containerState = containerState;
    }

    public List<Long> getDeviceGroups() {
        return deviceGroups;
    }

    public void setDeviceGroups(List<Long> deviceGroups) {
        this.deviceGroups = deviceGroups;
    }

    public SSPState getSspState() {
        return sspState;
    }

    public void setSspState(SSPState sspState) {
        this.sspState = sspState;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUserAssignment() {
        return userAssignment;
    }

    public void setUserAssignment(String userAssignment) {
        this.userAssignment = userAssignment;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public ComplianceViolationSeverity getComplianceViolationSeverity() {
        return complianceViolationSeverity;
    }

    public void setComplianceViolationSeverity(ComplianceViolationSeverity complianceViolationSeverity) {
        this.complianceViolationSeverity = complianceViolationSeverity;
    }

    public List<Long> getOssWinDesk() {
        return ossWinDesk;
    }

    public void setOssWinDesk(List<Long> ossWinDeskIds) {
        this.ossWinDesk = ossWinDeskIds;
    }

    public boolean isDevicePropertyPresent() {
        return devicePropertyPresent;
    }

    public void setDevicePropertyPresent(boolean devicePropertyPresent) {
        this.devicePropertyPresent = devicePropertyPresent;
    }

    public OsPlatform getOsPlatform() {
        return osPlatform;
    }

    public void setOsPlatform(OsPlatform osPlatform) {
        this.osPlatform = osPlatform;
    }

    /**
     * The availability flags have getters only, except macosAvailable, which also has a setter;
     * the rest change only through a constructor or deserialization.
     */
    public boolean isAndroidAvailable() {
        return androidAvailable;
    }

    public boolean isIosAvailable() {
        return iosAvailable;
    }

    public boolean isWdAvailable() {
        return wdAvailable;
    }

    public boolean isWpAvailable() {
        return wpAvailable;
    }

    public boolean isChromeAvailable() {
        return chromeAvailable;
    }

    /**
     * Returns an empty string rather than null unless set otherwise; the issuer and subject
     * getters behave the same.
     */
    public String getDeviceCertificateExpiry() {
        return deviceCertificateExpiry;
    }

    public void setDeviceCertificateExpiry(String deviceCertificateExpiry) {
        this.deviceCertificateExpiry = deviceCertificateExpiry;
    }

    public String getDeviceCertificateIssuer() {
        return deviceCertificateIssuer;
    }

    public void setDeviceCertificateIssuer(String deviceCertificateIssuer) {
        this.deviceCertificateIssuer = deviceCertificateIssuer;
    }

    public String getDeviceCertificateSubject() {
        return deviceCertificateSubject;
    }

    public void setDeviceCertificateSubject(String deviceCertificateSubject) {
        this.deviceCertificateSubject = deviceCertificateSubject;
    }

    public List<ManagementType> getManagementTypes() {
        return managementTypes;
    }

    public void setManagementTypes(List<ManagementType> managementTypes) {
        this.managementTypes = managementTypes;
    }

    public boolean isMacosAvailable() {
        return macosAvailable;
    }

    public void setMacosAvailable(boolean macosAvailable) {
        this.macosAvailable = macosAvailable;
    }

    public List<Long> getOssMacOs() {
        return ossMacOs;
    }

    public void setOssMacOs(List<Long> ossMacOsIds) {
        this.ossMacOs = ossMacOsIds;
    }

    public List<Long> getOssChrome() {
        return ossChrome;
    }

    public void setOssChrome(List<Long> ossChromeIds) {
        this.ossChrome = ossChromeIds;
    }

	public String getDevicePropertyMultiKey() {
		return devicePropertyMultiKey;
	}

	public void setDevicePropertyMultiKey(String devicePropertyMultiKey) {
		this.devicePropertyMultiKey = devicePropertyMultiKey;
	}

	/**
	 * Returns null until a list is set, unlike the other list getters, whose lists start empty.
	 */
	public List<String> getDevicePropertyMultiValue() {
		return devicePropertyMultiValue;
	}

	/**
	 * Stores the given list itself; null returns the criterion to its default.
	 */
	public void setDevicePropertyMultiValue(List<String> devicePropertyMultiValues) {
		this.devicePropertyMultiValue = devicePropertyMultiValues;
	}
}
