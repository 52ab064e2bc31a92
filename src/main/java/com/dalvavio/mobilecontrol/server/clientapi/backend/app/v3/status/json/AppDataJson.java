/*
 * Base Jackson binding for the app data block of a status request: app_information, version,
 * device management state with raw reasons, and push information. The push information type is
 * fixed by the type argument, as the SSW Android and iOS requests do. Because the class is
 * abstract, it is bound only through such subclasses. The nested AppInformationJson holds the
 * client flags and checksums, while InstalledCertificateJson and InstalledProfileJson wrap raw
 * bytes read from Base64 strings. Unknown keys are skipped at every level, so clients may send
 * fields these classes do not map.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ClientFeatures;

import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AppDataJson<PUSHINFORMATIONTYPE extends PushInformationJson> {

    /**
     * Nested object read from "app_information"; toString prints it through
     * AppInformationJson.toString.
     */
    @JsonProperty(value = "app_information", required = true)
    private AppInformationJson appInformation;

    /**
     * App version kept as the raw string the client sends; nothing here parses or compares it.
     */
    @JsonProperty(value = "version", required = true)
    private String version;

    /**
     * Indicates if the device is fully managed by dalvavio.
     */
    @JsonProperty(value = "device_fully_managed", required = false)
    private boolean deviceFullyManaged;

	/**
	 * Provides the reasons, why the app is not used as device owner if deviceFullyManaged is false and reason is
	 * available.
	 */
	@JsonProperty(value = "unmanaged_reason", required = false)
	private String[] unmanagedReasons;

    /**
     * Declared with the type parameter, so its concrete class comes from the binding a subclass or
     * request type supplies, for example PushInformationIosJson in SswStatusRequestIosJson. It is
     * optional and stays null when the key is missing.
     */
    @JsonProperty(value = "push_information", required = false)
    private PUSHINFORMATIONTYPE pushInformation;

    /**
     * Arrays.toString renders the reasons array, so {"a","b"} prints as [a, b], and a null array
     * prints as null instead of an array identity hash.
     */
    @Override
    public String toString() {
		return "AppDataJson [appInformation=" + appInformation + ", version=" + version + ", deviceFullyManaged="
				+ deviceFullyManaged + ", unmanagedReasons=" + Arrays.toString(unmanagedReasons) + ", pushInformation="
				+ pushInformation + "]";
    }

    /**
     * Returns the subclass-bound push type, so callers get PushInformationGoogleJson or
     * PushInformationIosJson without a cast.
     */
    public PUSHINFORMATIONTYPE getPushInformation() {
        return pushInformation;
    }

    public void setPushInformation(PUSHINFORMATIONTYPE pushInformation) {
        this.pushInformation = pushInformation;
    }

    /**
     * Null until Jackson or a caller sets it; no default object is created here.
     */
    public AppInformationJson getAppInformation() {
        return appInformation;
    }

    public void setAppInformation(AppInformationJson appInformation) {
        this.appInformation = appInformation;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

	/**
	 * Indicates if the device is running the app as device owner.
	 * 
	 * @return true if the app was set as device owner
	 */
	public boolean isDeviceFullyManaged() {
		// The field is primitive, so a request without device_fully_managed reads as false rather
		// than null.
		return deviceFullyManaged;
	}
	
	/**
	 * Set the device owner status, which indicates, whether the app ran as device owner.
	 * 
	 */
	public void setDeviceFullyManaged(boolean deviceFullyManaged) {
		this.deviceFullyManaged = deviceFullyManaged;
	}
	
	/**
	 * Reasons for not being device owner in raw format.
	 * 
	 */
	public String[] getUnmanagedReasons() {
		// Returns the stored array itself, not a copy, so changes made by the caller show up in
		// this object and in toString.
		return unmanagedReasons;
	}
	
	/**
	 * Keeps the given array reference; null is stored as is.
	 */
	public void setUnmanagedReasons(String[] unmanagedReasons) {
		this.unmanagedReasons = unmanagedReasons;
	}
	
    /**
     * Client-reported flags and checksums. The flags use Boolean wrappers, so a missing key stays
     * null and can be told apart from an explicit false, unlike deviceFullyManaged in the outer
     * class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AppInformationJson {

        /*
         * android root status
         */
        @JsonProperty(value = "root_status", required = false)
        private String rootStatus;

        /**
         * Are significant location changes available?
         */
        @JsonProperty(value = "significantLocationChangesAvailable", required = false)
        private Boolean significantLocationChangesAvailable;

        /**
         * Is app allowed to provide Locate functionality?
         */
        @JsonProperty(value = "locateAllowed", required = false)
        private Boolean locateAllowed;

        /**
         * Is the usage access for the device allowed?
         */
        @JsonProperty(value = "usageAccessActive", required = false)
        private Boolean usageAccessActive;

        /**
         * Is the usage access for the device relevant?
         */
        @JsonProperty(value = "usageAccessRelevant", required = false)
        private Boolean usageAccessRelevant;

        /**
         * Is the ignore battery optimization active?
         */
        @JsonProperty(value = "ignoreBatteryOptimizationActive", required = false)
        private Boolean ignoreBatteryOptimizationActive;

        /**
         * Is the ignore battery optimization relevant?
         */
        @JsonProperty(value = "ignoreBatteryOptimizationRelevant", required = false)
        private Boolean ignoreBatteryOptimizationRelevant;

        /**
         * Password reset token
         */
        @JsonProperty(value = "passwordResetToken", required = false)
        private String passwordResetToken;
        /**
         * Accessibility Service activation status. Value is true when the Accessibility Service is activated.
         */
        @JsonProperty(value = "accessibilityServiceActive", required = false)
        private Boolean accessibilityServiceActive;

        /**
         * Accessibility Service relevance.
         */
        @JsonProperty(value = "accessibilityServiceRelevant", required = false)
        private Boolean accessibilityServiceRelevant;

        /**
         * The annotation fixes the wire name cts_profile_match, so the Java field can be renamed
         * without changing the JSON key.
         */
        @JsonProperty(value = "cts_profile_match", required = false)
        private Boolean compatibilityTestSuiteProfileMatch;

        /**
         * Kept as the raw string from safetynet_advice; no values are checked here.
         */
        @JsonProperty(value = "safetynet_advice", required = false)
        private String safetynetAdvice;

        /**
         * No required flag is set here, so the annotation's default of not required applies.
         */
        @JsonProperty("webFilteringEnabled")
        private Boolean webFilteringEnabled;
        /**
         * Checksum strings are stored verbatim; this class neither computes nor compares them.
         */
        @JsonProperty("policy_checksum")
        private String policyChecksum;

        /**
         * Typed as String, not Boolean, so any text the client sends for migrationCapable is kept
         * unchanged.
         */
        @JsonProperty("migrationCapable")
        private String migrationCapable;

        /**
         * The only protected field here, so subclasses can read and write the list directly; each
         * element is read as a ClientFeatures value.
         */
        @JsonProperty("features")
        protected List<ClientFeatures> features;

        @JsonProperty("enterprise_apps_checksum")
        private String enterpriseAppsChecksum;

        public String getRootStatus() {
            return rootStatus;
        }

        public void setRootStatus(String rootStatus) {
            this.rootStatus = rootStatus;
        }

        /**
         * The Boolean accessors use the is prefix while returning the wrapper, so each can return
         * null when its key was absent.
         */
        public Boolean isSignificantLocationChangesAvailable() {
            return significantLocationChangesAvailable;
        }

        public void setSignificantLocationChangesAvailable(Boolean significantLocationChangesAvailable) {
            this.significantLocationChangesAvailable = significantLocationChangesAvailable;
        }

        public Boolean isLocateAllowed() {
            return locateAllowed;
        }

        public void setLocateAllowed(Boolean locateAllowed) {
            this.locateAllowed = locateAllowed;
        }

        public Boolean isUsageAccessActive() {
            return usageAccessActive;
        }

        public void setUsageAccessActive(Boolean usageAccessActive) {
            this.usageAccessActive = usageAccessActive;
        }

        public Boolean isUsageAccessRelevant() {
            return usageAccessRelevant;
        }

        public void setUsageAccessRelevant(Boolean usageAccessRelevant) {
            this.usageAccessRelevant = usageAccessRelevant;
        }

        public Boolean isIgnoreBatteryOptimizationActive() {
            return ignoreBatteryOptimizationActive;
        }

        public Boolean isIgnoreBatteryOptimizationRelevant() {
            return ignoreBatteryOptimizationRelevant;
        }

        public void setIgnoreBatteryOptimizationActive(Boolean ignoreBatteryOptimizationActive) {
            this.ignoreBatteryOptimizationActive = ignoreBatteryOptimizationActive;
        }

        public void setIgnoreBatteryOptimizationRelevant(Boolean ignoreBatteryOptimizationRelevant) {
            this.ignoreBatteryOptimizationRelevant = ignoreBatteryOptimizationRelevant;
        }

        /**
         * Returns the token as received; null when the client sent none.
         */
        public String getPasswordResetToken() {
            return passwordResetToken;
        }

        public void setPasswordResetToken(String passwordResetToken) {
            this.passwordResetToken = passwordResetToken;
        }

        public Boolean isAccessibilityServiceActive() {
            return accessibilityServiceActive;
        }

        public void setAccessibilityServiceActive(Boolean accessibilityServiceActive) {
            this.accessibilityServiceActive = accessibilityServiceActive;
        }

        public Boolean isAccessibilityServiceRelevant() {
            return accessibilityServiceRelevant;
        }

        public void setAccessibilityServiceRelevant(Boolean accessibilityServiceRelevant) {
            this.accessibilityServiceRelevant = accessibilityServiceRelevant;
        }

        public Boolean isCompatibilityTestSuiteProfileMatch() {
            return compatibilityTestSuiteProfileMatch;
        }

        public void setCompatibilityTestSuiteProfileMatch(Boolean compatibilityTestSuiteProfileMatch) {
            this.compatibilityTestSuiteProfileMatch = compatibilityTestSuiteProfileMatch;
        }

        public String getSafetynetAdvice() {
            return safetynetAdvice;
        }

        public void setSafetynetAdvice(String safetynetAdvice) {
            this.safetynetAdvice = safetynetAdvice;
        }

        public Boolean isWebFilteringEnabled() {
            return webFilteringEnabled;
        }

        public void setWebFilteringEnabled(Boolean webFilteringEnabled) {
            this.webFilteringEnabled = webFilteringEnabled;
        }

        public String getPolicyChecksum() {
            return policyChecksum;
        }

        public void setPolicyChecksum(String policyChecksum) {
            this.policyChecksum = policyChecksum;
        }

        public String getMigrationCapable() {
            return migrationCapable;
        }

        public void setMigrationCapable(String migrationCapable) {
            this.migrationCapable = migrationCapable;
        }

        /**
         * Returns the stored list itself, so edits by a caller change this object.
         */
        public List<ClientFeatures> getFeatures() {
            return features;
        }

        public void setFeatures(List<ClientFeatures> features) {
            this.features = features;
        }

        public String getEnterpriseAppsChecksum() {
            return enterpriseAppsChecksum;
        }

        public void setEnterpriseAppsChecksum(String enterpriseAppsChecksum) {
            this.enterpriseAppsChecksum = enterpriseAppsChecksum;
        }

        @Override
        public String toString() {
			// Prints all fields, with migrationCapable last rather than in declaration order; null
			// flags print as null.
			return "AppInformationJson [rootStatus=" + rootStatus + ", significantLocationChangesAvailable="
					+ significantLocationChangesAvailable + ", locateAllowed=" + locateAllowed + ", usageAccessActive="
					+ usageAccessActive + ", usageAccessRelevant=" + usageAccessRelevant
					+ ", ignoreBatteryOptimizationActive=" + ignoreBatteryOptimizationActive
					+ ", ignoreBatteryOptimizationRelevant=" + ignoreBatteryOptimizationRelevant
					+ ", passwordResetToken=" + passwordResetToken + ", accessibilityServiceActive="
					+ accessibilityServiceActive + ", accessibilityServiceRelevant=" + accessibilityServiceRelevant
					+ ", compatibilityTestSuiteProfileMatch=" + compatibilityTestSuiteProfileMatch
					+ ", safetynetAdvice=" + safetynetAdvice + ", webFilteringEnabled=" + webFilteringEnabled
					+ ", policyChecksum=" + policyChecksum + ", features=" + features + ", enterpriseAppsChecksum="
					+ enterpriseAppsChecksum + ", migrationCapable=" + migrationCapable + "]";
        }
    }

    /**
     * Wraps one certificate as bytes; Jackson reads the cert_info value from a Base64 string into
     * the array.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstalledCertificateJson {

        @JsonProperty(value = "cert_info", required = true)
        private byte[] certificateInformation;

        public byte[] getCertificateInformation() {
            return certificateInformation;
        }

        public void setCertificateInformation(byte[] certificateInformation) {
            this.certificateInformation = certificateInformation;
        }

        @Override
        public String toString() {
            // Arrays.toString prints signed decimal bytes, so 0x30 0x82 appears as [48, -126].
            return "InstalledCertificate [certificateInformation=" + Arrays.toString(certificateInformation) + "]";
        }

    }

    /**
     * Wraps one profile as bytes, read from the Base64 string under the profile key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstalledProfileJson {

        @JsonProperty(value = "profile", required = true)
        private byte[] profile;

        /**
         * Returns the array itself, not a copy.
         */
        public byte[] getProfile() {
            return profile;
        }

        public void setProfile(byte[] profile) {
            this.profile = profile;
        }

        @Override
        public String toString() {
            // Uses the same signed decimal rendering as InstalledCertificateJson, so a large
            // profile gives a long string.
            return "InstalledProfile [profile=" + Arrays.toString(profile) + "]";
        }
    }
}
