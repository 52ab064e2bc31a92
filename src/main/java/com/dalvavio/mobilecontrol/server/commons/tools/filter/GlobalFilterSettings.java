/*
 * Holds one string, the global filter for the device list, read and written through a plain getter
 * and setter.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.filter;

public class GlobalFilterSettings {
    private String globalFilterDeviceList;

	public String getGlobalFilterDeviceList() {
		return globalFilterDeviceList;
	}

	public void setGlobalFilterDeviceList(String globalFilterDeviceList) {
		this.globalFilterDeviceList = globalFilterDeviceList;
	}
}
