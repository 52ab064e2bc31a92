/*
 * Holds a flag telling whether the injected device list has any rows. initHasDevices must run
 * after injection to set it; until then the flag stays false.
 */
package com.dalvavio.mobilecontrol.server.adminui.user;

import com.dalvavio.mobilecontrol.server.adminui.devices.DeviceListLoader;

import javax.inject.Inject;

public abstract class AbstractUserModelManager {
	@Inject protected DeviceListLoader devices;
	protected boolean hasDevices;
	
	public boolean isHasDevices() {
		return hasDevices;
	}
	public void setHasDevices(boolean hasDevices) {
		this.hasDevices = hasDevices;
	}
	
	public void initHasDevices() {
		this.hasDevices = devices.getRowCount() > 0;	
	}
}
