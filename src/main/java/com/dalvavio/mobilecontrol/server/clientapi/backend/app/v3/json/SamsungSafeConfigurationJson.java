/*
 * Carries up to three Samsung SAFE / KPE license keys as JSON strings. Jackson leaves out any key
 * that is null, so a configuration with only the standard KPE key yields {"kpe_standard_key":
 * ...}, and unknown properties are skipped when reading.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.json;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Samsung SAFE / KPE license keys sent to Android clients as the "knox" section of the server
 * information response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SamsungSafeConfigurationJson {

    /**
     * All three keys are optional; setting one needs none of the others, and no format is checked
     * here.
     */
    @JsonProperty(value = "license_key", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String licenseKey;

    @JsonProperty(value = "kpe_standard_key", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String kpeStandardKey;

    @JsonProperty(value = "kpe_backwards_compatible_key", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String kpeBackwardsCompatibleKey;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getKpeStandardKey() {
        return kpeStandardKey;
    }

    public void setKpeStandardKey(String kpeStandardKey) {
        this.kpeStandardKey = kpeStandardKey;
    }

    public String getKpeBackwardsCompatibleKey() {
        return kpeBackwardsCompatibleKey;
    }

    public void setKpeBackwardsCompatibleKey(String kpeBackwardsCompatibleKey) {
        this.kpeBackwardsCompatibleKey = kpeBackwardsCompatibleKey;
    }

    @Override
    public String toString() {
        return "SamsungSafeConfigurationJson [licenseKey=" + AdditionalStringUtils.obfuscate(licenseKey)
                + ", kpeStandardKey=" + AdditionalStringUtils.obfuscate(kpeStandardKey)
                + ", kpeBackwardsCompatibleKey=" + AdditionalStringUtils.obfuscate(kpeBackwardsCompatibleKey) + "]";
    }
}
