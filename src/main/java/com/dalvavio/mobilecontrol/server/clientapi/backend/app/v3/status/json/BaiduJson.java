package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Baidu push settings sent to Android devices whose customer has Baidu push enabled.
 */
public class BaiduJson {

    @JsonProperty(value = "api_key", required = true)
    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public String toString() {
        return "BaiduJson [apiKey=" + AdditionalStringUtils.obfuscate(apiKey) + "]";
    }
}
