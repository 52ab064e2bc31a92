/*
 * Paged response carrying SyncedDepDevice entries under devices, plus the paging fields from
 * LimitedResponse; toString lists only the devices, not the paging fields.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.SyncedDepDevice;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncedDevicesResponse extends LimitedResponse {

	private List<SyncedDepDevice> devices;

	public List<SyncedDepDevice> getDevices() {
		return devices;
	}

	@Override
	public String toString() {
		return "SyncedDevicesResponse [devices=" + devices + "]";
	}


}
