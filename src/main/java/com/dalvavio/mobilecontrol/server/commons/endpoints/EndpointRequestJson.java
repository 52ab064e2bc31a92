/*
 * Carries one device's data as a JSON body, filled through the nested Builder and finished by
 * build(), which derives the overall status. Jackson maps only the annotated fields because getter
 * auto-detection is off, omits null fields and ignores unknown properties when reading. The MAC
 * address set and the details map start empty rather than null, so they serialize as empty
 * collections unless replaced, while deviceOverallStatus starts at NOT_SET. The getters and
 * setters read and write the fields directly, with no copying or checks.
 */
package com.dalvavio.mobilecontrol.server.commons.endpoints;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceStatusSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.UemHealthStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.ChromeSecurityExtensionStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.MdmStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.SMSecStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.SecurityStatus;
import com.dalvavio.mobilecontrol.server.commons.endpoints.status.DalvavioContainerStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an UEM Endpoint. It includes the relevant information of a device that is needed in UEM.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndpointRequestJson {

    /**
     * The ID of the device.
     */
    @JsonProperty("smcId")
    protected String smcId;

    /**
     * The name or label of the device.
     */
    @JsonProperty("label")
    protected String label;

    /**
     * The ID of the cloud user.
     */
    @JsonProperty("cloudUserId")
    protected String cloudUserId;

    /**
     * The operating system of the device e.g. Android.
     */
    @JsonProperty("os")
    protected String os;

    /**
     * The operating system version of the device e.g. 13.1.3 or 8.1.
     */
    @JsonProperty("osVersion")
    protected String osVersion;

    /**
     * The MDM-Status
     */
    @JsonProperty("mdmStatus")
    protected MdmStatus mdmStatus;

    /**
     * The SMSEC-Status
     */
    @JsonProperty("smsecStatus")
    protected SMSecStatus smsecStatus;

    /**
     * The Chrome Security Extension Status
     */
    @JsonProperty("chromeSecurityExtensionStatus")
    protected ChromeSecurityExtensionStatus chromeSecurityExtensionStatus;


    /**
     * The Dalvavio Container Status
     */
    @JsonProperty("dalvavioContainerStatus")
    protected DalvavioContainerStatus dalvavioContainerStatus;

    /**
     * The Dalvavio Compliance Status
     */
    @JsonProperty("complianceStatus")
    protected String complianceStatus;

    /**
     * The Security Status
     */
    @JsonProperty("securityStatus")
    protected SecurityStatus securityStatus;

    /**
     * The date in UTC when the device was last seen, format: ISO 8601
     */
    @JsonProperty("lastSeen")
    protected String lastSeen;

    /**
     * The date in UTC representing when the device was enrolled in the MDM, format: ISO 8601
     */
    @JsonProperty("enrollmentDate")
    protected String enrollmentDate;

    /**
     * The date in UTC representing when the device was last updated, format: ISO 8601
     */
    @JsonProperty("updateDate")
    protected String updateDate;

    /**
     * The MAC addresses of the device.
     */
    @JsonProperty("macAddresses")
    protected Set<String> macAddresses = new HashSet<>();

    /**
     * The health status derived from the NAC state of the device.
     */
    @JsonProperty("uemHealth")
    protected UemHealthStatus uemHealth;

    /**
     * Additional details of the device.
     */
    @JsonProperty("details")
    protected Map<String, Object> details = new HashMap<>();

    /**
     * The highest device status severity.
     */
    @JsonProperty("deviceOverallStatus")
    protected DeviceStatusSeverity deviceOverallStatus = DeviceStatusSeverity.NOT_SET;


    /**
     * Empty constructor.
     */
    public EndpointRequestJson() {
        // do nothing
    }

    /**
     * Holds the device ID as text; convertToEndpointRequestJson in EndpointUtils fills it from the
     * device ID's toString().
     */
    public String getSmcId() {
        return smcId;
    }

    public void setSmcId(String smcId) {
        this.smcId = smcId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public void setCloudUserId(String cloudUserId) {
        this.cloudUserId = cloudUserId;
    }

    public MdmStatus getMdmStatus() {
        return mdmStatus;
    }

    public void setMdmStatus(MdmStatus mdmStatus) {
        this.mdmStatus = mdmStatus;
    }

    public SMSecStatus getSmsecStatus() {
        return smsecStatus;
    }

    public void setSmsecStatus(SMSecStatus smsecStatus) {
        this.smsecStatus = smsecStatus;
    }

    public DalvavioContainerStatus getDalvavioContainerStatus() {
        return dalvavioContainerStatus;
    }

    public void setDalvavioContainerStatus(DalvavioContainerStatus dalvavioContainerStatus) {
        this.dalvavioContainerStatus = dalvavioContainerStatus;
    }

    /**
     * Compliance is kept as a free string; EndpointUtils writes either "compliant" or
     * "notCompliant" here.
     */
    public String getComplianceStatus() {
        return complianceStatus;
    }

    public void setComplianceStatus(String complianceStatus) {
        this.complianceStatus = complianceStatus;
    }

    public SecurityStatus getSecurityStatus() {
        return securityStatus;
    }

    public void setSecurityStatus(SecurityStatus securityStatus) {
        this.securityStatus = securityStatus;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getEnrollmentDate() {
        return enrollmentDate;
    }

    public void setEnrollmentDate(String enrollmentDate) {
        this.enrollmentDate = enrollmentDate;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Returns the live set, not a copy, so changes the caller makes show up in the serialized
     * body.
     */
    public Set<String> getMacAddresses() {
        return macAddresses;
    }

    /**
     * Replaces the whole set; passing null drops the macAddresses property from the JSON because
     * of the NON_NULL rule.
     */
    public void setMacAddresses(Set<String> macAddresses) {
        this.macAddresses = macAddresses;
    }

    /**
     * May be null when the health status was unknown. getHighestDeviceStatusSeverity reads this
     * field as its only input.
     */
    public UemHealthStatus getUemHealth() {
        return uemHealth;
    }

    public void setUemHealth(UemHealthStatus uemHealth) {
        this.uemHealth = uemHealth;
    }

    /**
     * Returns the live map that Builder.withDetail writes into, so entries added through it also
     * end up in the JSON.
     */
    public Map<String, Object> getDetails() {
        return details;
    }

    /**
     * Replaces the map outright; a null value omits the details property from the JSON.
     */
    public void setDetails(Map<String, Object> details) {
        this.details = details;
    }

    /**
     * Starts at NOT_SET and is overwritten by Builder.build() with the highest relevant status
     * severity, so a value set before build() does not survive.
     */
    public DeviceStatusSeverity getDeviceOverallStatus() {
        return deviceOverallStatus;
    }

    public void setDeviceOverallStatus(DeviceStatusSeverity deviceOverallStatus) {
        this.deviceOverallStatus = deviceOverallStatus;
    }

    /**
     * Set only for Chrome devices by EndpointUtils; on other platforms it stays null and is left
     * out of the JSON.
     */
    public ChromeSecurityExtensionStatus getChromeSecurityExtensionStatus() {
        return chromeSecurityExtensionStatus;
    }

    public void setChromeSecurityExtensionStatus(ChromeSecurityExtensionStatus chromeSecurityExtensionStatus) {
        this.chromeSecurityExtensionStatus = chromeSecurityExtensionStatus;
    }

    /**
     * Fills one EndpointRequestJson field by field and keeps the device and customer only so
     * build() can judge which statuses are relevant. Each setter writes straight into the same
     * object and returns this for chaining. Calling build() twice returns the same instance, and
     * setters called after build() still change it.
     */
    public static class Builder {
        /**
         * Created once per builder; every setter mutates this instance instead of copying it.
         */
        private EndpointRequestJson requestJson = new EndpointRequestJson();
        private Customer customer;
        private Device device;

        /**
         * Private, so builders are made only through newInstance.
         */
        private Builder(Device device, Customer customer) {
            this.device = device;
            this.customer = customer;
        }

        /**
         * Device and customer are stored as given, without null checks, and are passed on to the
         * relevance checks in build().
         */
        public static Builder newInstance(Device device, Customer customer) {
            return new Builder(device, customer);
        }

        public Builder smcId(String smcId) {
            requestJson.smcId = smcId;
            return this;
        }

        public Builder label(String label) {
            requestJson.label = label;
            return this;
        }

        public Builder cloudUserId(String cloudUserId) {
            requestJson.cloudUserId = cloudUserId;
            return this;
        }

        public Builder os(String os) {
            requestJson.os = os;
            return this;
        }

        public Builder osVersion(String osVersion) {
            requestJson.osVersion = osVersion;
            return this;
        }

        public Builder mdmStatus(MdmStatus mdmStatus) {
            requestJson.mdmStatus = mdmStatus;
            return this;
        }

        public Builder dalvavioContainerStatus(DalvavioContainerStatus dalvavioContainerStatus) {
            requestJson.dalvavioContainerStatus = dalvavioContainerStatus;
            return this;
        }

        public Builder complianceStatus(String complianceStatus) {
            requestJson.complianceStatus = complianceStatus;
            return this;
        }

        public Builder securityStatus(SecurityStatus securityStatus) {
            requestJson.securityStatus = securityStatus;
            return this;
        }

        public Builder smsecStatus(SMSecStatus smsecStatus) {
            requestJson.smsecStatus = smsecStatus;
            return this;
        }

        public Builder chromeSecurityExtensionStatus(ChromeSecurityExtensionStatus chromeSecurityExtensionStatus) {
            requestJson.chromeSecurityExtensionStatus = chromeSecurityExtensionStatus;
            return this;
        }

        public Builder lastSeen(String lastSeen) {
            requestJson.lastSeen = lastSeen;
            return this;
        }

        public Builder enrollmentDate(String enrollmentDate) {
            requestJson.enrollmentDate = enrollmentDate;
            return this;
        }

        public Builder updateDate(String updateDate) {
            requestJson.updateDate = updateDate;
            return this;
        }

        /**
         * Must be called before build() to count toward deviceOverallStatus, since that value is
         * computed from this field at build time.
         */
        public Builder uemHealth(UemHealthStatus uemHealth) {
            requestJson.uemHealth = uemHealth;
            return this;
        }

        /**
         * Replaces the default empty set with the given one, which the built object then shares.
         */
        public Builder macAddresses(Set<String> macAddresses) {
            requestJson.macAddresses = macAddresses;
            return this;
        }

        /**
         * Adds to the details map; a repeated key overwrites the earlier value, and a null value
         * is stored as an entry.
         */
        public Builder withDetail(String key, Object value) {
            requestJson.details.put(key, value);
            return this;
        }

        /**
         * Computes deviceOverallStatus from the fields set so far and then returns the builder's
         * own instance. A relevant uemHealth gives that status's severity, while no relevant
         * status gives NOT_SET.
         */
        public EndpointRequestJson build() {
            requestJson.setDeviceOverallStatus(EndpointUtils.getHighestDeviceStatusSeverity(requestJson, device, customer));
            return requestJson;
        }

    }
}
