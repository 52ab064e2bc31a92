/*
 * Request body wrapping a single profile UUID, which Jackson writes under the key profile_uuid;
 * the value is fixed by the constructor.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FetchProfileRequest {

	@JsonProperty("profile_uuid")
	private String profileUUID;

	public FetchProfileRequest(final String profileUUID) {
		this.profileUUID = profileUUID;
	}

	public String getProfileUUID() {
		return profileUUID;
	}
}
