/*
 * Defines the app-specific payload that SmcStatusResponseJson carries back to a device; server
 * code fills it through setters and Jackson writes it. The outer class has five optional parts:
 * the app list, the compliance violations, the support contact, knox data and afw data. Each part
 * is a nested static class below or a list of one. Only apps and complianceViolations carry a
 * NON_NULL rule, so unset support, knox and afw fall back to the mapper's default inclusion.
 * SupportJson and KnoxJson pass every value through AdditionalStringUtils in toString instead of
 * printing it directly.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppResponseJson;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Unlike the request-side classes in this package, this class has no ignoreUnknown setting. When
 * it is read, an unknown key therefore follows the mapper's FAIL_ON_UNKNOWN_PROPERTIES setting.
 */
public class SmcAppResponseJson extends AppResponseJson {

    /**
     * These are the apps offered to the device. A null list drops the "apps" key on output, while
     * an empty list is still written as [].
     */
    @JsonProperty(value = "apps", required=false)
    @JsonInclude(Include.NON_NULL)
    private List<ApplicationJson> apps;

    /**
     * The field is marked required, yet NON_NULL still drops the key when the list is null; an
     * empty list is what makes "compliance_violations": [] appear.
     */
    @JsonProperty(value = "compliance_violations", required = true)
    @JsonInclude(Include.NON_NULL)
    private List<ComplianceViolationJson> complianceViolations;
    
    /**
     * This field has no inclusion rule, so a null support object follows the mapper's default,
     * which writes "support": null unless the mapper is configured otherwise.
     */
    @JsonProperty(value = "support", required = false)
    private SupportJson support;

    /**
     * Null handling is the same as for support; KnoxJson shows how the key bytes are written.
     */
    @JsonProperty(value = "knox", required = false)
    private KnoxJson knox;

    /**
     * Null handling is the same as for support; AfwJson itself leaves out an empty frpIds list.
     */
    @JsonProperty(value = "afw", required = false)
    private AfwJson afw;
    
    /**
     * Builds the text part by part and appends only the non-null parts, so unset parts leave no
     * "x=null" entry. Every present part except afw is followed by ", ". With only apps set to a
     * one-item list, the result reads "SmcAppResponseJson [apps=[ApplicationJson [...]], ]". With
     * nothing set it is "SmcAppResponseJson []".
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("SmcAppResponseJson [");
        if (apps != null) {
            builder.append("apps=");
            builder.append(apps);
            builder.append(", ");
        }
        if (complianceViolations != null) {
            builder.append("complianceViolations=");
            builder.append(complianceViolations);
            builder.append(", ");
        }
        if (support != null) {
            builder.append("support=");
            builder.append(support);
            builder.append(", ");
        }
        if (knox != null) {
            builder.append("knox=");
            builder.append(knox);
            builder.append(", ");
        }
        // afw is appended last, so it gets no trailing separator.
        if (afw != null) {
            builder.append("afw=");
            builder.append(afw);
        }
        builder.append("]");
        return builder.toString();
    }

    public List<ApplicationJson> getApps() {
        return apps;
    }

    public void setApps(List<ApplicationJson> apps) {
        this.apps = apps;
    }

    public List<ComplianceViolationJson> getComplianceViolations() {
        return complianceViolations;
    }

    public void setComplianceViolations(List<ComplianceViolationJson> complianceViolations) {
        this.complianceViolations = complianceViolations;
    }

    public SupportJson getSupport() {
        return support;
    }

    public void setSupport(SupportJson support) {
        this.support = support;
    }

    public KnoxJson getKnox() {
        return knox;
    }

    public void setKnox(KnoxJson knox) {
        this.knox = knox;
    }

    public AfwJson getAfw() {
        return afw;
    }

    public void setAfw(AfwJson afw) {
        this.afw = afw;
    }
    

    /**
     * One catalogue entry. The three booleans are primitives, so a missing key reads as false and
     * they are never null on write. Only description and smcUuid are dropped when null; the other
     * strings follow the mapper's default inclusion.
     */
    public static class ApplicationJson {
        @JsonProperty("name")
        private String name;

        @JsonProperty(value = "description", required = false)
        @JsonInclude(Include.NON_NULL)
        private String description;

        @JsonProperty("version")
        private String version;

        @JsonProperty("download_link")
        private String downloadLink;

        @JsonProperty("required")
        private boolean required;

        @JsonProperty("recommended")
        private boolean recommended;

        @JsonProperty("container_app")
        private boolean containerApp;

        @JsonProperty("category")
        private String category;

        @JsonProperty("identifier")
        private String identifier;
        
        @JsonProperty("store_link")
        private String storeLink;

        /**
         * The key is the camelCase "smcUuid", unlike the snake_case keys around it, so changing
         * this property name changes what clients must read.
         */
        @JsonProperty("smcUuid")
        @JsonInclude(Include.NON_NULL)
        private String smcUuid;
        
        @JsonProperty("type")
        private AppType type;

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

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getStoreLink() {
            return storeLink;
        }

        public void setStoreLink(String storeLink) {
            this.storeLink = storeLink;
        }

        public AppType getType() {
            return type;
        }

        public void setType(AppType type) {
            this.type = type;
        }

        public String getSmcUuid() {
            return smcUuid;
        }

        public void setSmcUuid(String uuid) {
            this.smcUuid = uuid;
        }

        /**
         * Lists every field, null ones included, so absent values print as "null"; description and
         * smcUuid show up here even when the JSON output leaves them out.
         */
        @Override
        public String toString() {
            return "ApplicationJson ["
                    + ("name=") + name
                    + (", description=") + description
                    + (", version=") + version
                    + (", downloadLink=") + downloadLink
                    + (", required=") + required
                    + (", recommended=") + recommended
                    + (", containerApp=") + containerApp
                    + (", category=") + category
                    + (", identifier=") + identifier
                    + (", storeLink=") + storeLink
                    + (", smcUuid=") + smcUuid
                    + (", type=") + type
                    + "]";
        }
        
    }

    /**
     * Carries the knox license key as raw bytes. Jackson writes a byte array as a Base64 string
     * and reads such a string back into bytes.
     */
    public static class KnoxJson {

        /**
         * The key is dropped from the output when null, leaving "knox": {} if the object exists
         * but holds no key.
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

        /**
         * Turns the bytes into their bracketed decimal list with Arrays.toString and hands that
         * text to AdditionalStringUtils. For a null key, Arrays.toString yields the string "null",
         * so the helper always receives a non-null string.
         */
        @Override
        public String toString() {
            return "KnoxJson "
                    + "["
                    + "premiumLicenseKey="
                            + AdditionalStringUtils.obfuscate(Arrays.toString(premiumLicenseKey))
                    + "]";
        }

    }

    /**
     * Support contact details. Every field is optional on read and left out of the output when
     * null, so an empty SupportJson writes as {}.
     */
    public static class SupportJson {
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

        /**
         * Each of the six values goes through AdditionalStringUtils before it is appended, in
         * declaration order, rather than being printed as it is. A null field is passed to the
         * helper as null.
         */
        @Override
        public String toString() {
            return "SupportJson "
                    + "["
                    + ("firstName=") + AdditionalStringUtils.obfuscate(firstName)
                    + (", lastName=") + AdditionalStringUtils.obfuscate(lastName)
                    + (", email=") + AdditionalStringUtils.obfuscate(email)
                    + (", phoneNumber=") + AdditionalStringUtils.obfuscate(phoneNumber)
                    + (", mobileNumber=") + AdditionalStringUtils.obfuscate(mobileNumber)
                    + (", additionalInformation=") + AdditionalStringUtils.obfuscate(additionalInformation)
                    + "]";
        }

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
    
    }

    /**
     * One reported violation held as three plain strings, none with an inclusion rule. detected is
     * kept as text with no date parsing here, so its format is whatever the producer set.
     */
    public static class ComplianceViolationJson {

        @JsonProperty("type")
        private String type;

        @JsonProperty("info")
        private String info;

        @JsonProperty("detected")
        private String detected;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getDetected() {
            return detected;
        }

        public void setDetected(String detected) {
            this.detected = detected;
        }

        @Override
        public String toString() {
            return "ComplianceViolationJson [type=" + type + ", info=" + info + ", detected=" + detected + "]";
        }

    }

    /**
     * Holds the frpIds list. NON_EMPTY drops the key both for null and for an empty list, so an
     * AfwJson built with an empty list writes as {}.
     */
    public static class AfwJson {
        @JsonProperty(value = "frpIds", required = false)
        @JsonInclude(Include.NON_EMPTY)
        private List<String> frpIds;

        /**
         * Jackson uses this no-argument constructor to create the object on read; the list
         * constructor alone would not let Jackson create it without a creator annotation.
         */
        public AfwJson() {
        }

        /**
         * Stores the given list reference directly.
         */
        public AfwJson(List<String> frpIds) {
            this.frpIds = frpIds;
        }

        public List<String> getFrpIds() {
            return frpIds;
        }

        public void setFrpIds(List<String> frpIds) {
            this.frpIds = frpIds;
        }

        /**
         * Prints "AfwJson []" when frpIds is null, but "AfwJson [frpIds=[]]" for an empty list,
         * even though the JSON output leaves out that empty list.
         */
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("AfwJson [");
            if (frpIds != null) {
                builder.append("frpIds=");
                builder.append(frpIds);
            }
            builder.append("]");
            return builder.toString();
        }

    }
}
