/*
 * Jackson binding for the server information response, holding only the knox configuration;
 * unknown keys are skipped on read.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.json.SamsungSafeConfigurationJson;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmcServerInformationResponseJson {

    /**
     * The JSON key "knox" maps onto the samsungSafeConfiguration field, so the Java name and the
     * wire name differ.
     */
    @JsonProperty("knox")
    private SamsungSafeConfigurationJson samsungSafeConfiguration;

    public SamsungSafeConfigurationJson getSamsungSafeConfiguration() {
        return samsungSafeConfiguration;
    }

    public void setSamsungSafeConfiguration(SamsungSafeConfigurationJson samsungSafeConfiguration) {
        this.samsungSafeConfiguration = samsungSafeConfiguration;
    }

	@Override
	public String toString() {
		return "SmcServerInformationResponseJson [samsungSafeConfiguration=" + samsungSafeConfiguration + "]";
	}
    
}
