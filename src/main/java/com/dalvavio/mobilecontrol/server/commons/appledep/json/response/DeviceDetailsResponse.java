/*
 * Response body whose devices key maps string keys to DetailedDepDevice objects; toString prints
 * only the map's values and needs the map, since a missing devices key leaves it null.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DetailedDepDevice;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceDetailsResponse {

	private Map<String, DetailedDepDevice> devices;

	public Map<String, DetailedDepDevice> getDevices() {
		return devices;
	}

	@Override
	public String toString() {
		return "DeviceDetailsResponse [devices=" + devices.values() + "]";
	}

}
