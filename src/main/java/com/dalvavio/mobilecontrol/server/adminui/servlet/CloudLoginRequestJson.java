package com.dalvavio.mobilecontrol.server.adminui.servlet;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Data structure for JSON request parameters for the SMC cloud backend.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudLoginRequestJson {
    /** The token used to look up the cloud session information and to log in the admin */
    @JsonProperty(value = "hmr-token", required = true)
    private String hmrToken;

    /**
     * Marked required, but doPost enforces it only for the device and user targets.
     */
    @JsonProperty(value = "cloudId", required = true)
    private String cloudId;

    @JsonProperty(value = "targetId", required = true)
    private String targetId;

    /** An optional locale that might be used to set the corresponding language in the GUI **/
    @JsonProperty(value = "locale", required = false)
    private String locale;

    /** An optional source path that is used to build the Central referer URL */
    @JsonProperty(value = "sourcePath", required = false)
    private String sourcePath;

    /** Additional parameters needed for specific targets, i.e "tab" for iOS Settings or devices and "fromCentral" for devices */
    @JsonProperty(value = "additionalParams", required = false)
    private Map<String, Object> additionalParams;

    /**
     * JsonIgnore keeps this static helper out of the JSON mapping.
     */
    @JsonIgnore
    public static boolean isValid(final String target) {
        // Null or unlisted targets are rejected; doPost relies on this check before it reads the
        // target any further.
        return CentralLoginRequestParameters.VALID_TARGETS.contains(target);
    }

    public CloudLoginRequestJson() {
    }

    /**
     * Leaves additionalParams null; callers go through MapUtils checks, which treat null as empty.
     */
    protected CloudLoginRequestJson(String hmrToken, String cloudId, String targetId, String locale, String sourcePath) {
        this.hmrToken = hmrToken;
        this.cloudId = cloudId;
        this.targetId = targetId;
        this.locale = locale;
        this.sourcePath = sourcePath;
    }

    public String getHmrToken() {
        return hmrToken;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getLocale() {
        return locale;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public Map<String, Object> getAdditionalParams() {
        return additionalParams;
    }

    public void setAdditionalParams(final Map<String, Object> additionalParams) {
        this.additionalParams = additionalParams;
    }

}
