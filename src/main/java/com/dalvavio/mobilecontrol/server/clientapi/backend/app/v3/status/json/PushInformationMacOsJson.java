package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Push information for macOS devices. macOS devices are triggered through the MDM channel, so the
 * server evaluates none of the push information the app sends.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushInformationMacOsJson extends PushInformationJson {

	public PushInformationMacOsJson() {
		// Necessary for Jackson
	}

	@Override
	public String toString() {
		// No fields are declared here and inherited state is not printed, so the text is always
		// empty brackets.
		return "PushInformationMacOsJson []";
	}
}
