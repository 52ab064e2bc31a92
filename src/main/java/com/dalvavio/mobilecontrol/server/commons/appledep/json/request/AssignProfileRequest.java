/*
 * Request body carrying one profile UUID, serialized under the key profile_uuid, and the list of
 * device strings under the key devices; both are set once through the constructor.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssignProfileRequest {

	@JsonProperty("profile_uuid")
	private String profileUUID;

	private List<String> devices;

	public AssignProfileRequest(final String profileUUID, final List<String> devices) {
		this.profileUUID = profileUUID;
		this.devices = devices;
	}

	public String getProfileUUID() {
		return profileUUID;
	}

	public List<String> getDevices() {
		return devices;
	}

}
