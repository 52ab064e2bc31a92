/*
 * Response body exposing only the auth_session_token value; other keys are ignored, and a missing
 * key leaves the token null.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthResponse {

	@JsonProperty("auth_session_token")
	private String authSessionToken;

	public String getAuthSessionToken() {
		return authSessionToken;
	}
}
