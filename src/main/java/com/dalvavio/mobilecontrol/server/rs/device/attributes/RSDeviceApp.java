/*
 * Copies the fields of an installed-app entity one for one into a plain record that JAXB and
 * Jackson can write and read, with no conversion on the way; unknown JSON properties are ignored
 * when reading.
 */
package com.dalvavio.mobilecontrol.server.rs.device.attributes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDeviceApp {

	/**
	 * The only element marked non-nillable; every other field may be null.
	 */
	@XmlElement(required = true, nillable = false)
	protected Long installedAppId;

	@XmlElement(required = true, nillable = true)
	protected String identifier;

	@XmlElement(required = true, nillable = true)
	protected String name;

	@XmlElement(required = true, nillable = true)
	protected String version;

	@XmlElement(required = true, nillable = true)
	protected Long appSize;

	@XmlElement(required = true, nillable = true)
	protected Long dataSize;

	@XmlElement(required = true, nillable = true)
	protected Integer managementFlags;

	@XmlElement(required = true, nillable = true)
	protected String status;

	/**
	 * Takes each value straight from the entity's getters with no checks, so the argument must not
	 * be null, while null field values pass through unchanged.
	 */
	public RSDeviceApp(InstalledApp installedApp) {
		installedAppId = installedApp.getInstalledAppId();
		identifier = installedApp.getIdentifier();
		name = installedApp.getName();
		version = installedApp.getVersion();
		appSize = installedApp.getAppSize();
		dataSize = installedApp.getDataSize();
		managementFlags = installedApp.getManagementFlags();
		status = installedApp.getStatus();
	}
	
	/**
	 * Leaves all eight fields null so a framework can create the object and then fill it through
	 * the setters below.
	 */
	public RSDeviceApp() {
	}

	public Long getInstalledAppId() {
		return installedAppId;
	}

	public void setInstalledAppId(Long installedAppId) {
		this.installedAppId = installedAppId;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	public Long getAppSize() {
		return appSize;
	}

	public void setAppSize(Long appSize) {
		this.appSize = appSize;
	}

	public Long getDataSize() {
		return dataSize;
	}
	
	public void setDataSize(Long dataSize) {
		this.dataSize = dataSize;
	}
	
	public Integer getManagementFlags() {
		return managementFlags;
	}
	
	public void setManagementFlags(Integer managementFlags) {
		this.managementFlags = managementFlags;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
}
