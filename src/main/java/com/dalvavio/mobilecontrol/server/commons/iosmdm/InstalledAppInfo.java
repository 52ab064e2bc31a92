package com.dalvavio.mobilecontrol.server.commons.iosmdm;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * This class will be used for storing the list of installed apps during MDM check in for later app comparison
 * when pushing changes.
 *
 */

@Entity
@Table(name = "installedappinfo")
public class InstalledAppInfo implements Serializable {

	/**
	 * Keep this value fixed so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -8028728932418293700L;

	/**
	 * Id of the device the app list belongs to
	 */
	@Id
	@Column(name = "deviceid", nullable = false)
	private Long deviceId;

	/**
	 * Holds the installed-app list as a JSON string. Because deviceId is the primary key, each
	 * device has exactly one row, and a new list replaces the old one.
	 */
	@Column(name = "appinfojson" , nullable = false)
	private String appInfoJson;

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public String getAppInfoJson() {
		return appInfoJson;
	}

	public void setAppInfoJson( String appInfoJson ) {
		this.appInfoJson = appInfoJson;
	}
}
