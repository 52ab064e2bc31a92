/*
 * Models an enrollment check-in response as plain bean classes that Jackson reads and writes by
 * their @JsonProperty keys. The response has two blocks. One is an smc_app block holding the
 * device id, platform, supported API versions, server URL, certificate-request settings and
 * optional extras. The other is an ios_mdm_agent block holding a single URL. Every class is marked
 * to skip unknown JSON keys, so an extra key is ignored rather than failing the read. SCEP and
 * SCEPSubject also carry JAXB @XmlAttribute names equal to their JSON keys.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v1.enrollment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.SamsungSafeConfiguration;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAttribute;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollmentCheckInResponse {
    /**
     * Either block may be null; toString leaves out a null block, so an empty response prints as
     * "EnrollmentCheckInResponse []".
     */
    @JsonProperty("smc_app")
    private SMCApp smcApp;

    @JsonProperty("ios_mdm_agent")
    private IOSMDMAgent iosMDMAgent;

    public EnrollmentCheckInResponse() {
    }

    public SMCApp getSmcApp() {
        return this.smcApp;
    }

    public void setSmcApp(SMCApp smcApp) {
        this.smcApp = smcApp;
    }

    public IOSMDMAgent getIosMDMAgent() {
        return this.iosMDMAgent;
    }

    public void setIosMDMAgent(IOSMDMAgent iosMDMAgent) {
        this.iosMDMAgent = iosMDMAgent;
    }

    /**
     * Only the smcApp part is followed by ", ", so with both blocks set the output reads
     * "EnrollmentCheckInResponse [smcApp=SMCApp [...], iosMDMAgent=...]", the agent printed
     * through its own toString.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EnrollmentCheckInResponse [");
        if (this.smcApp != null) {
            builder.append("smcApp=");
            builder.append(this.smcApp);
            builder.append(", ");
        }

        if (this.iosMDMAgent != null) {
            builder.append("iosMDMAgent=");
            builder.append(this.iosMDMAgent);
        }

        builder.append("]");
        return builder.toString();
    }

    /**
     * Jackson treats a property as not required unless it is marked so, so every field here, not
     * only those with required = false, may be missing on read and then stays null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SMCApp {
        /**
         * The setter stores and the getter returns this same array reference, so a caller that
         * changes its elements changes this object too.
         */
        @JsonProperty("supported_api_versions")
        private String[] supportedApiVersions;
        @JsonProperty("device_id")
        private String deviceId;
        @JsonProperty("platform")
        private String platform;
        @JsonProperty("scep")
        private SCEP scep;
        @JsonProperty("url")
        private String url;
        /**
         * NON_NULL leaves the gcm key out of written JSON when no configuration is set, and the
         * same holds for afw_authentication_token and enrollment_type; under Jackson's default
         * inclusion the other null fields are written as null.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("gcm")
        private GCMConfiguration gcmConfiguration;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("afw_authentication_token")
        private String afwAuthenticationToken;
        @JsonProperty(value = "server_version", required = false)
        private String serverVersion;
        /**
         * This block's type comes from the v2 package, so a change to that class also changes the
         * JSON shape of this v1 response.
         */
        @JsonProperty("knox")
        private SamsungSafeConfiguration samsungSafeConfiguration;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty(value = "enrollment_type", required = false)
        private String enrollmentType;

        public SMCApp() {}

        public String[] getSupportedApiVersions() {
            return supportedApiVersions;
        }

        public void setSupportedApiVersions(String[] supportedApiVersions) {
            this.supportedApiVersions = supportedApiVersions;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public SCEP getScep() {
            return scep;
        }

        public void setScep(SCEP scep) {
            this.scep = scep;
        }

        public GCMConfiguration getGcmConfiguration() {
            return gcmConfiguration;
        }

        public void setGcmConfiguration(GCMConfiguration gcmConfiguration) {
            this.gcmConfiguration = gcmConfiguration;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getServerVersion() {
            return serverVersion;
        }

        public void setServerVersion(String serverVersion) {
            this.serverVersion = serverVersion;
        }

        public SamsungSafeConfiguration getSamsungSafeConfiguration() {
            return samsungSafeConfiguration;
        }

        public void setSamsungSafeConfiguration(SamsungSafeConfiguration samsungSafeConfiguration) {
            this.samsungSafeConfiguration = samsungSafeConfiguration;
        }

        public String getAfwAuthenticationToken() {
            return afwAuthenticationToken;
        }

        public void setAfwAuthenticationToken(String afwAuthenticationToken) {
            this.afwAuthenticationToken = afwAuthenticationToken;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getEnrollmentType() {
            return enrollmentType;
        }

        public void setEnrollmentType(String enrollmentType) {
            this.enrollmentType = enrollmentType;
        }

        /**
         * Emits each non-null field as name=value in declaration order, with ", " after every
         * field except enrollmentType. For example, deviceId "d1" and enrollmentType "t" alone
         * give "SMCApp [deviceId=d1, enrollmentType=t]", and the version array is expanded by
         * Arrays.toString as "[v2, v3]".
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("SMCApp [");
            if (supportedApiVersions != null) {
                builder.append("supportedApiVersions=");
                builder.append(Arrays.toString(supportedApiVersions));
                builder.append(", ");
            }

            if (deviceId != null) {
                builder.append("deviceId=");
                builder.append(deviceId);
                builder.append(", ");
            }

            if (platform != null) {
                builder.append("platform=");
                builder.append(platform);
                builder.append(", ");
            }

            if (scep != null) {
                builder.append("scep=");
                builder.append(scep);
                builder.append(", ");
            }

            if (url != null) {
                builder.append("url=");
                builder.append(url);
                builder.append(", ");
            }

            if (gcmConfiguration != null) {
                builder.append("gcmConfiguration=");
                builder.append(gcmConfiguration);
                builder.append(", ");
            }

            if (afwAuthenticationToken != null) {
                builder.append("afwAuthenticationToken=");
                builder.append(afwAuthenticationToken);
                builder.append(", ");
            }

            if (serverVersion != null) {
                builder.append("serverVersion=");
                builder.append(serverVersion);
                builder.append(", ");
            }

            if (samsungSafeConfiguration != null) {
                builder.append("samsungSafeConfiguration=");
                builder.append(samsungSafeConfiguration);
                builder.append(", ");
            }

            if (enrollmentType != null) {
                builder.append("enrollmentType=");
                builder.append(enrollmentType);
            }

            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * keyUsage and keySize are boxed Integers, so a missing key stays null instead of becoming 0,
     * and callers reading them must handle null before unboxing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SCEP {
        /**
         * Each field uses the same name for JAXB and Jackson, so XML and JSON output carry
         * matching keys.
         */
        @XmlAttribute(name = "challenge")
        @JsonProperty("challenge")
        private String challenge;
        @XmlAttribute(name = "key_type")
        @JsonProperty("key_type")
        private String keyType;
        @XmlAttribute(name = "key_usage")
        @JsonProperty("key_usage")
        private Integer keyUsage;
        @XmlAttribute(name = "key_size")
        @JsonProperty("key_size")
        private Integer keySize;
        /**
         * Written as a nested object under subject, holding organization and commonname.
         */
        @XmlAttribute(name = "subject")
        @JsonProperty("subject")
        private SCEPSubject subject;
        /**
         * The Java property is scepUrl but both wire names are url, so code uses getScepUrl while
         * the JSON and XML key stays url.
         */
        @XmlAttribute(name = "url")
        @JsonProperty("url")
        private String scepUrl;

        public SCEP() {
        }

        public String getChallenge() {
            return this.challenge;
        }

        public void setChallenge(String challenge) {
            this.challenge = challenge;
        }

        public String getKeyType() {
            return this.keyType;
        }

        public void setKeyType(String keyType) {
            this.keyType = keyType;
        }

        public Integer getKeyUsage() {
            return this.keyUsage;
        }

        public void setKeyUsage(Integer keyUsage) {
            this.keyUsage = keyUsage;
        }

        public Integer getKeySize() {
            return this.keySize;
        }

        public void setKeySize(Integer keySize) {
            this.keySize = keySize;
        }

        public SCEPSubject getSubject() {
            return this.subject;
        }

        public void setSubject(SCEPSubject subject) {
            this.subject = subject;
        }

        public String getScepUrl() {
            return this.scepUrl;
        }

        public void setScepUrl(String scepUrl) {
            this.scepUrl = scepUrl;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SCEPSubject {
        @XmlAttribute(name = "organization")
        @JsonProperty("organization")
        private String organization;
        /**
         * The key is commonname in one word; Jackson follows the annotation, so the getter name
         * getCommonName does not change it.
         */
        @XmlAttribute(name = "commonname")
        @JsonProperty("commonname")
        private String commonName;

        public SCEPSubject() {
        }

        public String getOrganization() {
            return this.organization;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getCommonName() {
            return this.commonName;
        }

        public void setCommonName(String commonName) {
            this.commonName = commonName;
        }
    }

    /**
     * Serialized under ios_mdm_agent, with url as its only key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IOSMDMAgent {
        @XmlAttribute(name = "url")
        @JsonProperty("url")
        private String url;

        public IOSMDMAgent() {
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Appears in output only when set, because SMCApp marks its gcm field NON_NULL; the sender_id
     * string is its sole content.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GCMConfiguration {
        @XmlAttribute(name = "sender_id")
        @JsonProperty("sender_id")
        private String senderId;

        public GCMConfiguration() {
        }

        public String getSenderId() {
            return this.senderId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }
    }
}
