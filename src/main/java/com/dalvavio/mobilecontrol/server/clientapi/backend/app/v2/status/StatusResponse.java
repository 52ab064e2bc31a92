package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.Command;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

/**
 * Response of the client API v2 to a device status request. Commands and apps are only filled for
 * managed devices and are left out of the JSON when null.
 */
public class StatusResponse {

    /**
     * Kept as an array, unlike the other lists here; Jackson writes it as a JSON array all the
     * same.
     */
    @JsonProperty(value = "supported_api_versions", required = true)
    private String[] supportedApiVersions;

    @JsonProperty(value = "features", required = true)
    private List<String> features;

    /**
     * An empty list is written as [], while a null goes by the mapper's default inclusion, since
     * this field has no NON_NULL rule.
     */
    @JsonProperty(value = "compliance_violations", required = true)
    private List<ComplianceViolation> complianceViolations;

    /**
     * NON_NULL drops only null, so an empty command list is still sent as "commands": [].
     */
    @JsonProperty(value = "commands", required = false)
    @JsonInclude(Include.NON_NULL)
    private List<Command> commands;

    @JsonProperty(value = "apps", required = false)
    @JsonInclude(Include.NON_NULL)
    private List<Application> apps;

    /**
     * A null support drops the whole section; inside a set Support each unset contact field is
     * dropped on its own.
     */
    @JsonProperty(value = "support", required = false)
    @JsonInclude(Include.NON_NULL)
    private Support support;

    /**
     * Only present when the device needs the (encrypted) Knox premium license key.
     */
    @JsonProperty(value = "knox", required = false)
    @JsonInclude(Include.NON_NULL)
    private Knox knox;

    public String[] getSupportedApiVersions() {
        return supportedApiVersions;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show up in this
     * response.
     */
    public void setSupportedApiVersions(String[] supportedApiVersions) {
        this.supportedApiVersions = supportedApiVersions;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public List<ComplianceViolation> getComplianceViolations() {
        return complianceViolations;
    }

    public void setComplianceViolations(List<ComplianceViolation> complianceViolations) {
        this.complianceViolations = complianceViolations;
    }

    public List<Command> getCommands() {
        return commands;
    }

    public void setCommands(List<Command> commands) {
        this.commands = commands;
    }

    public List<Application> getApps() {
        return apps;
    }

    public void setApps(List<Application> apps) {
        this.apps = apps;
    }

    public Support getSupport() {
        return support;
    }

    public void setSupport(Support support) {
        this.support = support;
    }

    public Knox getKnox() {
        return knox;
    }

    public void setKnox(Knox knox) {
        this.knox = knox;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the version strings, e.g. [2, 3]; concatenating the array
        // directly would give only its type and hash.
        return "StatusResponse [supportedApiVersions=" + Arrays.toString(supportedApiVersions) + ", features=" + features
                + ", complianceViolations=" + complianceViolations + ", commands=" + commands + ", apps=" + apps
                + ", support=" + support + ", knox=" + knox + "]";
    }

    /**
     * One compliance violation of the device; "detected" is the detection time in epoch
     * milliseconds as a string.
     */
    public static class ComplianceViolation {

        /**
         * The three fields are final and set only by the constructor, so a violation can't change
         * after it is built; Jackson reads them for output through these field annotations, as the
         * class has no setters.
         */
        @JsonProperty("type")
        private final String type;

        @JsonProperty("info")
        private final String info;

        @JsonProperty("detected")
        private final String detected;

        /**
         * Takes the detection time already turned into a string; nothing is checked, so null
         * arguments are kept as they are.
         */
        public ComplianceViolation(String type, String info, String detected) {
            this.type = type;
            this.info = info;
            this.detected = detected;
        }

        public String getType() {
            return type;
        }

        public String getInfo() {
            return info;
        }

        public String getDetected() {
            return detected;
        }

        @Override
        public String toString() {
            return "ComplianceViolation [type=" + type + ", info=" + info + ", detected=" + detected + "]";
        }
    }

    /**
     * A recommended or required app offered to the device.
     */
    public static class Application {

        @JsonProperty("name")
        private String name;

        /**
         * The only Application field dropped when null; name, version and download_link have no
         * NON_NULL rule.
         */
        @JsonProperty(value = "description", required = false)
        @JsonInclude(Include.NON_NULL)
        private String description;

        @JsonProperty("version")
        private String version;

        @JsonProperty("download_link")
        private String downloadLink;

        /**
         * Primitive booleans default to false, so an app whose flags are never set is sent as
         * required=false, recommended=false, container_app=false.
         */
        @JsonProperty("required")
        private boolean required;

        @JsonProperty("recommended")
        private boolean recommended;

        @JsonProperty("container_app")
        private boolean containerApp;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDownloadLink() {
            return downloadLink;
        }

        public void setDownloadLink(String downloadLink) {
            this.downloadLink = downloadLink;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean isRecommended() {
            return recommended;
        }

        public void setRecommended(boolean recommended) {
            this.recommended = recommended;
        }

        public boolean isContainerApp() {
            return containerApp;
        }

        public void setContainerApp(boolean containerApp) {
            this.containerApp = containerApp;
        }

        @Override
        public String toString() {
            // description is not part of the printed form.
            return "Application [name=" + name + ", version=" + version + ", downloadLink=" + downloadLink
                    + ", required=" + required + ", recommended=" + recommended + ", containerApp=" + containerApp + "]";
        }
    }

    /**
     * Support contact of the customer; fields that are not configured are left out.
     */
    public static class Support {

        /**
         * Every contact field is optional and NON_NULL, so a Support with only the email set
         * serializes to a one-key object {"email": ...}.
         */
        @JsonProperty(value = "first_name", required = false)
        @JsonInclude(Include.NON_NULL)
        private String firstName;

        @JsonProperty(value = "last_name", required = false)
        @JsonInclude(Include.NON_NULL)
        private String lastName;

        @JsonProperty(value = "email", required = false)
        @JsonInclude(Include.NON_NULL)
        private String email;

        @JsonProperty(value = "phone_number", required = false)
        @JsonInclude(Include.NON_NULL)
        private String phoneNumber;

        @JsonProperty(value = "mobile_number", required = false)
        @JsonInclude(Include.NON_NULL)
        private String mobileNumber;

        @JsonProperty(value = "additional_information", required = false)
        @JsonInclude(Include.NON_NULL)
        private String additionalInformation;

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public String getAdditionalInformation() {
            return additionalInformation;
        }

        public void setAdditionalInformation(String additionalInformation) {
            this.additionalInformation = additionalInformation;
        }

        @Override
        public String toString() {
            return "Support [firstName=" + AdditionalStringUtils.obfuscate(firstName)
                    + ", lastName=" + AdditionalStringUtils.obfuscate(lastName)
                    + ", email=" + AdditionalStringUtils.obfuscate(email) + "]";
        }
    }

    /**
     * Knox license section; the premium license key is encrypted for the device and written as
     * base64.
     */
    public static class Knox {

        /**
         * No encoding happens in this class; Jackson's default byte[] handling produces the base64
         * text. Null drops the key, while an empty array is still written, as an empty string.
         */
        @JsonProperty(value = "premium_license_key", required = false)
        @JsonInclude(Include.NON_NULL)
        private byte[] premiumLicenseKey;

        public byte[] getPremiumLicenseKey() {
            return premiumLicenseKey;
        }

        public void setPremiumLicenseKey(byte[] premiumLicenseKey) {
            this.premiumLicenseKey = premiumLicenseKey;
        }

        @Override
        public String toString() {
            // Shows *** when a key is set and null when not, so toString never puts the key bytes
            // into a log line.
            return "Knox [premiumLicenseKey=" + (premiumLicenseKey != null ? "***" : null) + "]";
        }
    }
}
