/*
 * Paged response carrying DepDevice entries under devices, with cursor, fetched_until and
 * more_to_follow inherited from LimitedResponse; toString prints only the devices.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DepDevice;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DevicesResponse extends LimitedResponse {

	private List<DepDevice> devices;

	public List<DepDevice> getDevices() {
		return devices;
	}

	@Override
	public String toString() {
		return "DevicesResponse [devices=" + devices + "]";
	}

}
