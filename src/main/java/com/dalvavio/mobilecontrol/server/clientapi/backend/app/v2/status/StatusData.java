/*
 * Models the JSON status report a device sends, which Jackson binds into one root object with
 * nested static classes for push registration (GCM, APNS), installed apps, certificates, profiles
 * and a malware scan result with per-item details. Each class ignores unknown JSON keys, and each
 * field is tied to its JSON key by @JsonProperty; only smc_app is marked required. The accessors
 * are plain get/set pairs, except InstalledApp.setStatus, which lowercases its input. The toString
 * methods build log summaries that mostly skip null fields and show certificates and profiles only
 * by count.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Unknown keys in the report are dropped rather than failing deserialization, so clients can send
 * extra fields without breaking parsing; each nested class repeats the annotation because it is
 * not inherited by nested types.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusData {

    /**
     * Primitive boolean, so a report without this key leaves it false; a missing key cannot be
     * told apart from an explicit false.
     */
    @JsonProperty(value = "device_fully_managed", required = false)
    private boolean fullyManaged;

    /**
     * Stays null when the key is absent, so callers must check for null before iterating.
     */
    @JsonProperty(value = "unmanaged_reason", required = false)
    private String[] unmanagedReason;

    @JsonProperty(value = "gcm", required = false)
    private GCM gcm;

    @JsonProperty(value = "apns", required = false)
    private APNS apns;

    /**
     * Free-form key/value pairs with no fixed key set enforced here; it is null when the key is
     * missing.
     */
    @JsonProperty("device_information")
    private Map<String, String> deviceInformation;

    /**
     * Null when the key is absent, as opposed to an empty list when the device reports no apps;
     * toString relies on this null check.
     */
    @JsonProperty("installed_apps")
    private List<InstalledApp> installedApps;

    @JsonProperty(value = "installed_certs", required = false)
    private List<InstalledCertificate> installedCertificates;

    @JsonProperty(value = "installed_profiles", required = false)
    private List<InstalledProfile> installedProfiles;

    /**
     * The only property flagged required; the flag is carried in the annotation, but the getter
     * still returns whatever was bound, so code reading it should not assume a non-null map.
     */
    @JsonProperty(value = "smc_app", required = true)
    private Map<String, String> smcAppInformation;

    /**
     * Optional nested object; null means no scan data was included in this report.
     */
    @JsonProperty(value = "scan_result", required = false)
    private ScanResult scanResult;

    public boolean isFullyManaged() {
        return fullyManaged;
    }

    public void setFullyManaged(boolean fullyManaged) {
        this.fullyManaged = fullyManaged;
    }

    public GCM getGcm() {
        return gcm;
    }

    public void setGcm(GCM gcm) {
        this.gcm = gcm;
    }

    public APNS getApns() {
        return apns;
    }

    public void setApns(APNS apns) {
        this.apns = apns;
    }

    public Map<String, String> getDeviceInformation() {
        return deviceInformation;
    }

    public void setDeviceInformation(Map<String, String> deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public String[] getUnmanagedReason() {
        return unmanagedReason;
    }

    public void setUnmanagedReason(String[] unmanagedReason) {
        this.unmanagedReason = unmanagedReason;
    }

    public List<InstalledApp> getInstalledApps() {
        return installedApps;
    }

    public void setInstalledApps(List<InstalledApp> installedApps) {
        this.installedApps = installedApps;
    }

    public List<InstalledCertificate> getInstalledCertificates() {
        return installedCertificates;
    }

    public void setInstalledCertificates(List<InstalledCertificate> installedCertificates) {
        this.installedCertificates = installedCertificates;
    }

    public Map<String, String> getSmcAppInformation() {
        return smcAppInformation;
    }

    public void setSmcAppInformation(Map<String, String> smcAppInformation) {
        this.smcAppInformation = smcAppInformation;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public List<InstalledProfile> getInstalledProfiles() {
        return installedProfiles;
    }

    public void setInstalledProfiles(List<InstalledProfile> installedProfiles) {
        this.installedProfiles = installedProfiles;
    }

    /**
     * Builds a one-line log summary in a fixed order, omitting every null field entirely rather
     * than printing "null".
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("StatusData [fullyManaged=");
        builder.append(fullyManaged).append(", ");
        // Absent push registrations are skipped, so a device reporting neither shows only
        // "StatusData [fullyManaged=false, " followed by whatever else is present.
        if (gcm != null) {
            builder.append("gcm=");
            builder.append(gcm).append(", ");
        }
        if (apns != null) {
            builder.append("apns=");
            builder.append(apns).append(", ");
        }
        if (deviceInformation != null) {
            builder.append("deviceInformation=");
            builder.append(deviceInformation);
        }
        if (smcAppInformation != null) {
            builder.append("smcAppInformation=");
            builder.append(smcAppInformation);
        }
        // Each app is printed with its own toString and followed by ", ", including the last one,
        // before the closing bracket.
        if (installedApps != null) {
            builder.append("installedApps=[");
            for (InstalledApp installedApp : installedApps) {
                builder.append(installedApp.toString()).append(", ");
            }
            builder.append("]");
        }
        // Certificates and profiles are summarized by list size only, so their raw byte contents
        // never reach the log output.
        if (installedCertificates != null) {
            builder.append("quantitiy of installedCertificates: ").append(installedCertificates.size());
        }
        if (installedProfiles != null) {
            builder.append("quantitiy of installedProfiles: ").append(installedProfiles.size());
        }
        // The main bracket closes here, and the scan result, when present, is appended after it.
        builder.append("]");
        if (scanResult != null) {
            builder.append("scanResult=");
            builder.append(scanResult);
        }
        return builder.toString();
    }

    /**
     * Holds the Android push registration reported by the device.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GCM {
        @JsonProperty("registration_id")
        private String registrationId;

        @JsonProperty("registration_status")
        private String registrationStatus;

        public String getRegistrationId() {
            return registrationId;
        }

        public void setRegistrationId(String registrationId) {
            this.registrationId = registrationId;
        }

        public String getRegistrationStatus() {
            return registrationStatus;
        }

        public void setRegistrationStatus(String registrationStatus) {
            this.registrationStatus = registrationStatus;
        }

        /**
         * Trailing ", " is added only after the id; for example id "abc" with a null status gives
         * "GCM [registrationId=abc, ]".
         */
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("GCM [");
            if (registrationId != null) {
                builder.append("registrationId=");
                builder.append(registrationId).append(", ");
            }
            if (registrationStatus != null) {
                builder.append("registrationStatus=");
                builder.append(registrationStatus);
            }
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Holds the iOS push registration: the device token and the environment string reported with
     * it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class APNS {
        @JsonProperty("device_token")
        private String deviceToken;

        @JsonProperty("environment")
        private String environment;

        public String getDeviceToken() {
            return deviceToken;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public String getEnvironment() {
            return environment;
        }

        public void setEnvironment(String environment) {
            this.environment = environment;
        }

        /**
         * Follows the same pattern as GCM.toString: token "t1" and environment "prod" give "APNS
         * [deviceToken=t1, environment=prod]".
         */
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("APNS [");
            if (deviceToken != null) {
                builder.append("deviceToken=");
                builder.append(deviceToken).append(", ");
            }
            if (environment != null) {
                builder.append("environment=");
                builder.append(environment);
            }
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * One entry per app reported by the device; every field is optional and may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstalledApp {
        @JsonProperty("name")
        private String appName;

        @JsonProperty("identifier")
        private String appIdentifier;

        @JsonProperty("version")
        private String version;

        /**
         * Boxed Long so that a missing size stays null rather than becoming 0.
         */
        @JsonProperty("size")
        private Long appSize;

        @JsonProperty("status")
        private String status;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppIdentifier() {
            return appIdentifier;
        }

        public void setAppIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public Long getAppSize() {
            return appSize;
        }

        public void setAppSize(Long appSize) {
            this.appSize = appSize;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Jackson prefers this setter over the annotated field when binding "status", so values
         * from JSON are normalized, e.g. "INSTALLED" becomes "installed"; StringUtils.lowerCase
         * returns null for null input, so a missing status stays null.
         */
        public void setStatus(String status) {
            this.status = StringUtils.lowerCase(status);
        }

        /**
         * Identifier is printed before name regardless of field order, and every present field,
         * including the last, is followed by ", ".
         */
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("installedApp [");
            if (appIdentifier != null) {
                builder.append("appIdentifier=");
                builder.append(appIdentifier).append(", ");
            }
            if (appName != null) {
                builder.append("appName=");
                builder.append(appName).append(", ");
            }
            if (version != null) {
                builder.append("version=");
                builder.append(version).append(", ");
            }
            if (appSize != null) {
                builder.append("appSize=");
                builder.append(appSize).append(", ");
            }
            if (status != null) {
                builder.append("status=");
                builder.append(status).append(", ");
            }
            builder.append("]");

            return builder.toString();
        }
    }

    /**
     * Certificate entry carrying only an opaque byte payload.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstalledCertificate {
        /**
         * Jackson binds a byte[] from a Base64 JSON string by default, so the report carries the
         * certificate as Base64 text.
         */
        @JsonProperty("cert_info")
        private byte[] certificateInformation;

        public byte[] getCertificateInformation() {
            return certificateInformation;
        }

        public void setCertificateInformation(byte[] certificateInformation) {
            this.certificateInformation = certificateInformation;
        }
    }

    /**
     * Profile entry carrying only an opaque byte payload, decoded from Base64 text in the same way
     * as certificates.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstalledProfile {
        @JsonProperty("profile")
        private byte[] profile;

        public byte[] getProfile() {
            return profile;
        }

        public void setProfile(byte[] profile) {
            this.profile = profile;
        }
    }


    /**
     * Summary of a device-side scan: a timestamp, four category counts and a list of per-item
     * findings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanResult {
        /**
         * Parsed by Jackson's Date handling, which by default accepts epoch milliseconds or a
         * standard date string unless the mapper is configured otherwise.
         */
        @JsonProperty("scanDate")
        private Date scanDate;

        /**
         * The counts are boxed Longs, so a category the client did not report is null rather than
         * 0; callers summing them must handle null.
         */
        @JsonProperty("suspiciousCount")
        private Long suspiciousCount;

        @JsonProperty("maliciousCount")
        private Long maliciousCount;

        @JsonProperty("puaCount")
        private Long puaCount;

        @JsonProperty("lowReputationCount")
        private Long lowReputationCount;

        /**
         * Each element describes one flagged item; the counts above are reported separately and
         * are not derived from this list here.
         */
        @JsonProperty("scanDetails")
        private List<ScanDetail> scanDetails;

        public Date getScanDate() {
            return scanDate;
        }

        public void setScanDate(Date scanDate) {
            this.scanDate = scanDate;
        }


        public Long getSuspiciousCount() {
            return suspiciousCount;
        }

        public void setSuspiciousCount(Long suspiciousCount) {
            this.suspiciousCount = suspiciousCount;
        }

        public Long getMaliciousCount() {
            return maliciousCount;
        }

        public void setMaliciousCount(Long maliciousCount) {
            this.maliciousCount = maliciousCount;
        }

        public Long getPuaCount() {
            return puaCount;
        }

        public void setPuaCount(Long puaCount) {
            this.puaCount = puaCount;
        }

        public Long getLowReputationCount() {
            return lowReputationCount;
        }

        public void setLowReputationCount(Long lowReputationCount) {
            this.lowReputationCount = lowReputationCount;
        }

        public List<ScanDetail> getScanDetails() {
            return scanDetails;
        }

        public void setScanDetails(List<ScanDetail> scanDetails) {
            this.scanDetails = scanDetails;
        }


        /**
         * Unlike the root class, prints every field, including nulls as "null", and renders
         * scanDetails via the list's toString, which calls each ScanDetail.toString.
         */
        @Override
        public String toString() {
            return "ScanResult [scanDate=" + scanDate + ", suspiciousCount=" + suspiciousCount + ", maliciousCount="
                    + maliciousCount + ", puaCount=" + puaCount + ", lowReputationCount=" + lowReputationCount
                    + ", scanDetails=" + scanDetails + "]";
        }
    }

    /**
     * One flagged item from the scan, identified by name, identifier and version, plus optional
     * threat metadata.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanDetail {
        @JsonProperty("name")
        private String name;

        @JsonProperty("identifier")
        private String identifier;

        @JsonProperty("version")
        private String version;

        /**
         * required=false matches the default; the threat fields may simply be missing for a given
         * finding and then stay null.
         */
        @JsonProperty(value = "threatName", required = false)
        private String threatName;

        @JsonProperty(value = "threatId", required = false)
        private String threatId;

        @JsonProperty("threatType")
        private String threatType;

        @JsonProperty(value = "threatLink", required = false)
        private String threatLink;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getThreatName() {
            return threatName;
        }

        public void setThreatName(String threatName) {
            this.threatName = threatName;
        }

        public String getThreatId() {
            return threatId;
        }

        public void setThreatId(String threatId) {
            this.threatId = threatId;
        }

        public String getThreatType() {
            return threatType;
        }

        public void setThreatType(String threatType) {
            this.threatType = threatType;
        }

        public String getThreatLink() {
            return threatLink;
        }

        public void setThreatLink(String threatLink) {
            this.threatLink = threatLink;
        }

        /**
         * Prints all seven fields in declaration order, nulls included, so a detail with no threat
         * data still shows each key with "null".
         */
        @Override
        public String toString() {
            return "ScanDetail [name=" + name + ", identifier=" + identifier + ", version=" + version + ", threatName="
                    + threatName + ", threatId=" + threatId + ", threatType=" + threatType + ", threatLink=" + threatLink
                    + "]";
        }
    }
}
