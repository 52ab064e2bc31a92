package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.enrollment.json;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.SamsungSafeConfiguration;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Unlike the request and response classes, getters here are not switched off for auto-detection.
 * Jackson merges each getter with its annotated field by property name, so the snake_case keys
 * still come from the fields. Unknown keys are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfoJson {

    /**
     * Info about gcm.
     */
    @JsonInclude(NON_NULL)
    @JsonProperty("gcm")
    private GCMConfiguration gcmConfiguration;

    /**
     * Info to the ios payload.
     */
    @JsonInclude(NON_NULL)
    @JsonProperty("ios_mdm_agent")
    private IOSMDMAgent iosMdmAgent;

    /**
     * Samsung Safe key configuration.
     */
    @JsonInclude(NON_NULL)
    @JsonProperty("samsung_safe_key")
    private SamsungSafeConfiguration samsungSafeConfiguration;

    /**
     * A token for the authentication with the AFW.
     */
    @JsonInclude(NON_NULL)
    @JsonProperty("afw_authentication_token")
    private String afwAuthenticationToken;

    @JsonInclude(NON_NULL)
    @JsonProperty(value = "enrollment_type", required = false)
    private String enrollmentType;

    /**
     * @return a String representation of this object
     */
    @Override
    public String toString() {
        // Only non-null fields appear, in declaration order. A ", " follows each printed field
        // except enrollmentType. For example, with only gcmConfiguration set the output is
        // "AppInfoJson [gcmConfiguration=..., ]".
        StringBuilder builder = new StringBuilder();
        builder.append("AppInfoJson [");
        if (gcmConfiguration != null) {
            // This prints the nested object's own toString. GCMConfiguration and IOSMDMAgent do
            // not override it, so they show as a type name and hash.
            builder.append("gcmConfiguration=")
                    .append(gcmConfiguration)
                    .append(", ");
        }
        if (iosMdmAgent != null) {
            builder.append("iosMdmAgent=")
                    .append(iosMdmAgent)
                    .append(", ");
        }
        if (samsungSafeConfiguration != null) {
            builder.append("samsungSafeConfiguration=")
                    .append(samsungSafeConfiguration)
                    .append(", ");
        }
        // The token is printed in full whenever it is set.
        if (afwAuthenticationToken != null) {
            builder.append("afwAuthenticationToken=")
                    .append(afwAuthenticationToken)
                    .append(", ");
        }
        if (enrollmentType != null) {
            builder.append("enrollmentType=")
                    .append(enrollmentType);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Returns the Container for the GCM configuration.
     *
     * @return the GCM configuration
     */
    public GCMConfiguration getGcmConfiguration() {
        return gcmConfiguration;
    }

    /**
     * Sets the container for the GCM configuration.
     *
     * @param gcmConfiguration the GCM configuration
     */
    public void setGcmConfiguration(GCMConfiguration gcmConfiguration) {
        this.gcmConfiguration = gcmConfiguration;
    }


    /**
     * Returns the Container for the iOS MDM agent configuration.
     *
     * @return the iOS MDM agent configuration
     */
    public IOSMDMAgent getIosMdmAgent() {
        return iosMdmAgent;
    }

    /**
     * Sets the container for the iOS MDM agent configuration.
     *
     * @param iosMdmAgent the iOS MDM agent
     */
    public void setIosMdmAgent(IOSMDMAgent iosMdmAgent) {
        this.iosMdmAgent = iosMdmAgent;
    }

    /**
     * Returns the Samsung Safe key.
     *
     * @return the Samsung Safe key
     */
    public SamsungSafeConfiguration getSamsungSafeConfiguration() {
        return samsungSafeConfiguration;
    }

    /**
     * Sets the Samsung Safe key.
     *
     * @param samsungSafeConfiguration the samsungSafeConfiguration to set
     */
    public void setSamsungSafeConfiguration(SamsungSafeConfiguration samsungSafeConfiguration) {
        this.samsungSafeConfiguration = samsungSafeConfiguration;
    }

    /**
     * Returns the AFW authentication token.
     *
     * @return The token as {@link String}.
     */
    public String getAfwAuthenticationToken() {
        return afwAuthenticationToken;
    }

    /**
     * Sets the AFW authentication token.
     *
     * @param afwAuthenticationToken The token as {@link String}.
     */
    public void setAfwAuthenticationToken(String afwAuthenticationToken) {
        this.afwAuthenticationToken = afwAuthenticationToken;
    }

    /**
     * Returns the enrollment type.
     *
     * @return The enrollment type.
     */
    public String getEnrollmentType() {
        return enrollmentType;
    }

    /**
     * Sets the enrollment type.
     *
     * @param enrollmentType The enrollment type as {@link String}.
     */
    public void setEnrollmentType(String enrollmentType) {
        this.enrollmentType = enrollmentType;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GCMConfiguration {

        /**
         * The XML attribute name and the JSON key are kept identical, so both bindings use
         * "sender_id".
         */
        @XmlAttribute(name = "sender_id")
        @JsonProperty("sender_id")
        private String senderId;

        /**
         * Gets the Sender Id for the GCM configuration.
         *
         * @return the Sender Id
         */
        public String getSenderId() {
            return senderId;
        }

        /**
         * Sets the Sender Id for the GCM configuration.
         *
         * @param senderId the sender id
         */
        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }
    }

    /**
     * This is a static nested class, so Jackson and JAXB can create it without an outer
     * AppInfoJson instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IOSMDMAgent {

        /**
         * The XML and JSON names are both "url". The JSON key matches the field name, but keeping
         * the annotation pins it if the field is renamed.
         */
        @XmlAttribute(name = "url")
        @JsonProperty("url")
        private String url;

        /**
         * Returns the URL of the iOS MDM agent.
         *
         * @return the URL
         */
        public String getUrl() {
            return url;
        }

        /**
         * Sets the URL of the iOS MDM agent.
         *
         * @param url the URL
         */
        public void setUrl(String url) {
            this.url = url;
        }
    }
}
