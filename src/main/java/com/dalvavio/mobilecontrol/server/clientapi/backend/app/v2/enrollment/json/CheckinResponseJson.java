package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json;

import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE;
import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.ServerType;

import java.util.Arrays;

/**
 * This class reflects the response JSON-Object for a "check in" request.
 *
 */
@JsonAutoDetect(getterVisibility = NONE, isGetterVisibility = NONE)
@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckinResponseJson {

    /**
     * The supported versions.
     */
    @JsonProperty("supported_api_versions")
    private String[] supportedApiVersions;

    /**
     * The version of the server.
     */
    @JsonProperty("server_version")
    private String serverVersion;

    /**
     * The device id sent to the client.
     */
    @JsonProperty("device_id")
    private String deviceId;

    /**
     * This has no doc comment, but it is serialized like the others: the key is "platform", and it
     * is left out when null because of the class-level NON_NULL.
     */
    @JsonProperty("platform")
    private String platform;

    /**
     * The Url the client should connect to.
     */
    @JsonProperty("url")
    private String url;

    /**
     * The type of the server.
     */
    @JsonInclude(NON_NULL)
    @JsonProperty(value = "server_type", required = false)
    private ServerType serverType;

    /**
     * This repeats the class-level NON_NULL. The SCEP block is omitted entirely when no
     * certificate enrollment data is set.
     */
    @JsonInclude(NON_NULL)
    @JsonProperty("scep")
    private SCEP scep;

    /**
     * All six app slots share the AppInfoJson type and differ only by key. Each slot is written
     * only when set, so a response may carry any subset of them.
     */
    @JsonInclude(NON_NULL)
    @JsonProperty(value = "smc", required = false)
    private AppInfoJson smcApp;

    @JsonInclude(NON_NULL)
    @JsonProperty(value = "smsec", required = false)
    private AppInfoJson smsecApp;

    @JsonInclude(NON_NULL)
    @JsonProperty(value = "sse", required = false)
    private AppInfoJson sseApp;

    @JsonInclude(NON_NULL)
    @JsonProperty(value = "ssw", required = false)
    private AppInfoJson sswApp;

    /**
     * The key "3rd" starts with a digit, which a Java identifier cannot do. The field is therefore
     * named thirdApp and the key is fixed here. Renaming the field leaves the wire name unchanged.
     */
    @JsonInclude(NON_NULL)
    @JsonProperty(value = "3rd", required = false)
    private AppInfoJson thirdApp;

    /**
     * This slot reuses AppInfoJson even though it is an extension rather than an app, so the same
     * sub-keys (gcm, enrollment_type and so on) are available to it.
     */
    @JsonInclude(NON_NULL)
    @JsonProperty(value = "chrome_extension", required = false)
    private AppInfoJson chromeExtension;

    /**
     * @return a String representation of this object
     */
    @Override
    public String toString() {
        // Only non-null fields are printed, in declaration order, which differs from the order of
        // the accessors below. Every printed field except chromeExtension is followed by ", ".
        StringBuilder builder = new StringBuilder();
        builder.append("CheckinResponseJson [");
        // Arrays.toString lists the versions themselves; the array's own toString would print only
        // a type and hash.
        if (supportedApiVersions != null) {
            builder.append("supportedApiVersions=")
                    .append(Arrays.toString(supportedApiVersions))
                    .append(", ");
        }
        if (serverVersion != null) {
            builder.append("serverVersion=")
                    .append(serverVersion)
                    .append(", ");
        }
        if (deviceId != null) {
            builder.append("deviceId=")
                    .append(deviceId)
                    .append(", ");
        }
        if (platform != null) {
            builder.append("platform=")
                    .append(platform)
                    .append(", ");
        }
        if (url != null) {
            builder.append("url=")
                    .append(url)
                    .append(", ");
        }
        if (serverType != null) {
            builder.append("serverType=")
                    .append(serverType)
                    .append(", ");
        }
        // SCEP does not override toString, so this appends a type name and hash rather than the
        // challenge or other values.
        if (scep != null) {
            builder.append("scep=")
                    .append(scep)
                    .append(", ");
        }
        // This delegates to AppInfoJson.toString, which prints its non-null fields, including any
        // authentication token.
        if (smcApp != null) {
            builder.append("smcApp=")
                    .append(smcApp)
                    .append(", ");
        }
        if (smsecApp != null) {
            builder.append("smsecApp=")
                    .append(smsecApp)
                    .append(", ");
        }
        if (sseApp != null) {
            builder.append("sseApp=")
                    .append(sseApp)
                    .append(", ");
        }
        if (sswApp != null) {
            builder.append("sswApp=")
                    .append(sswApp)
                    .append(", ");
        }
        if (thirdApp != null) {
            builder.append("thirdApp=")
                    .append(thirdApp)
                    .append(", ");
        }
        if (chromeExtension != null) {
            builder.append("chromeExtension=")
                    .append(chromeExtension);
        }
        builder.append("]");
        return builder.toString();
    }


    /**
     * @return the scep
     */
    public SCEP getScep() {
        return scep;
    }

    /**
     * @param scep the scep to set
     */
    public void setScep(SCEP scep) {
        this.scep = scep;
    }

    /**
     * @return the supported api versions
     */
    public String[] getSupportedApiVersions() {
        // The stored array itself is returned, not a copy, so writes by the caller change this
        // response.
        return supportedApiVersions;
    }

    /**
     * @param supportedApiVersions the supported api versions to set
     */
    public void setSupportedApiVersions(String[] supportedApiVersions) {
        // The caller's array is kept without copying. Changing it afterwards changes what gets
        // serialized.
        this.supportedApiVersions = supportedApiVersions;
    }

    /**
     * @return the server version
     */
    public String getServerVersion() {
        return serverVersion;
    }

    /**
     * @param serverVersion the server version to set
     */
    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /**
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId the device id to set
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns the server type.
     *
     * @return the server type
     */
    public ServerType getServerType() {
        return serverType;
    }

    /**
     * Sets the server type.
     *
     * @param serverType the server type
     */
    public void setServerType(ServerType serverType) {
        this.serverType = serverType;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the smc app
     */
    public AppInfoJson getSmcApp() {
        return smcApp;
    }

    /**
     * @param smcApp the smc app to set
     */
    public void setSmcApp(AppInfoJson smcApp) {
        this.smcApp = smcApp;
    }

    /**
     * @return the platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * @param platform the platform to set
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * @return the smsec app
     */
    public AppInfoJson getSmsecApp() {
        return smsecApp;
    }

    /**
     * @param smsecApp the smsec app to set
     */
    public void setSmsecApp(AppInfoJson smsecApp) {
        this.smsecApp = smsecApp;
    }

    /**
     * @return the sse app
     */
    public AppInfoJson getSseApp() {
        return sseApp;
    }

    /**
     * @param sseApp the sse app to set
     */
    public void setSseApp(AppInfoJson sseApp) {
        this.sseApp = sseApp;
    }

    /**
     * @return the ssw app
     */
    public AppInfoJson getSswApp() {
        return sswApp;
    }

    /**
     * @param sswApp the ssw app to set
     */
    public void setSswApp(AppInfoJson sswApp) {
        this.sswApp = sswApp;
    }

    /**
     * @return the third party app
     */
    public AppInfoJson getThirdApp() {
        return thirdApp;
    }

    /**
     * @param thirdApp the third party app to set
     */
    public void setThirdApp(AppInfoJson thirdApp) {
        this.thirdApp = thirdApp;
    }

    /**
     * @return the chrome extension
     */
    public AppInfoJson getChromeExtension() {
        return chromeExtension;
    }

    /**
     * @param chromeExtension the chrome extension to set
     */
    public void setChromeExtension(AppInfoJson chromeExtension) {
        this.chromeExtension = chromeExtension;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SCEP {
        /**
         * The "challenge" - a secret string for authenticating
         */
        @JsonProperty("challenge")
        private String challenge;

        /**
         * The key type.
         */
        @JsonProperty("key_type")
        private String keyType;

        /**
         * Usage of the key.
         */
        @JsonProperty("key_usage")
        private Integer keyUsage;

        /**
         * Size of the key.
         */
        @JsonProperty("key_size")
        private Integer keySize;

        /**
         * The subject - organization and common name.
         */
        @JsonProperty("subject")
        private SCEPSubject subject;

        /**
         * The Url.
         */
        @JsonProperty("url")
        private String scepUrl;

        /**
         * @return the challenge
         */
        public String getChallenge() {
            return challenge;
        }

        /**
         * @param challenge the challenge to set
         */
        public void setChallenge(String challenge) {
            this.challenge = challenge;
        }

        /**
         * @return the key type
         */
        public String getKeyType() {
            return keyType;
        }

        /**
         * @param keyType the key type to set
         */
        public void setKeyType(String keyType) {
            this.keyType = keyType;
        }

        /**
         * @return the key usage
         */
        public Integer getKeyUsage() {
            return keyUsage;
        }

        /**
         * @param keyUsage the key usage to set
         */
        public void setKeyUsage(Integer keyUsage) {
            this.keyUsage = keyUsage;
        }

        /**
         * @return the key size
         */
        public Integer getKeySize() {
            return keySize;
        }

        /**
         * @param keySize the key size to set
         */
        public void setKeySize(Integer keySize) {
            this.keySize = keySize;
        }

        /**
         * @return the subject
         */
        public SCEPSubject getSubject() {
            return subject;
        }

        /**
         * @param subject the subject to set
         */
        public void setSubject(SCEPSubject subject) {
            this.subject = subject;
        }

        /**
         * @return the scep url
         */
        public String getScepUrl() {
            return scepUrl;
        }

        /**
         * @param scepUrl the scep url to set
         */
        public void setScepUrl(String scepUrl) {
            this.scepUrl = scepUrl;
        }
    }

    /**
     * The certificate subject has only two parts, organization and common name. Other subject
     * attributes sent by a client are dropped because of ignoreUnknown.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SCEPSubject {
        /**
         * The organization for the certificate.
         */
        @JsonProperty("organization")
        private String organization;

        /**
         * The common name for the certificate.
         */
        @JsonProperty("commonname")
        private String commonName;

        /**
         * @return the organization
         */
        public String getOrganization() {
            return organization;
        }

        /**
         * @param organization the organization to set
         */
        public void setOrganization(String organization) {
            this.organization = organization;
        }

        /**
         * @return the common name
         */
        public String getCommonName() {
            return commonName;
        }

        /**
         * @param commonName the common name to set
         */
        public void setCommonName(String commonName) {
            this.commonName = commonName;
        }
    }
}
