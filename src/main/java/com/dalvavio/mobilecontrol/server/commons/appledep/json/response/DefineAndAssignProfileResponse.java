/*
 * Extends the per-device status map of ProfileResponse with the profile_uuid value read from the
 * same JSON response.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DefineAndAssignProfileResponse extends ProfileResponse {

	@JsonProperty("profile_uuid")
	private String profileUUID;

	public String getProfileUUID() {
		return profileUUID;
	}

}
