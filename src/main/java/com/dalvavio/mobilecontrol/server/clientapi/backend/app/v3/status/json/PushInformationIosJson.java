package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Push information for iOS devices (APNS)
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushInformationIosJson extends PushInformationJson {

	/**
	 * Unknown properties are ignored, so extra push fields the app adds do not fail parsing.
	 */
	public PushInformationIosJson() {
		// Necessary for Jackson
	}

	/**
	 * The APNS device token; null when the app has no token yet.
	 */
	@JsonProperty(value = "device_token", required = false)
	private String deviceToken;

	@Override
	public String toString() {
		return "PushInformationIosJson [deviceToken=" + AdditionalStringUtils.obfuscate(deviceToken) + "]";
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
