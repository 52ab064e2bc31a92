/*
 * Request body holding a list of device serial numbers, written to JSON under the key devices
 * rather than the field name; the constructor keeps the list it is given rather than a copy.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceRequest {

	@JsonProperty("devices")
	private List<String> devicesSerialNumbers;

	public DeviceRequest(final List<String> devicesSerialNumbers) {
		this.devicesSerialNumbers = devicesSerialNumbers;
	}

	public List<String> getDevicesSerialNumbers() {
		return devicesSerialNumbers;
	}

}
