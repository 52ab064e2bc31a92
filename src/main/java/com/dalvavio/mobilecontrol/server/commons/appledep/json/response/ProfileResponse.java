/*
 * Response body mapping each key of the devices object to a status string; the three constants
 * hold the status values SUCCESS, NOT_ACCESSIBLE and FAILED that callers can compare against the
 * map's values.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileResponse {

	public static final String STATUS_SUCCESS = "SUCCESS";

	public static final String STATUS_NOT_ACCESSIBLE = "NOT_ACCESSIBLE";

	public static final String STATUS_FAILED = "FAILED";

	@JsonProperty("devices")
	private Map<String, String> statusBySerialNumber;

	public Map<String, String> getStatusBySerialNumber() {
		return statusBySerialNumber;
	}
}
