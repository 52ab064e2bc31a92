/*
 * Receives the key and value of a device property to set from a request body. Binding reaches the
 * private fields through the setters or the annotated fields, and the class holds no logic.
 */
package com.dalvavio.mobilecontrol.server.rs.device.attributes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request body for setting one device property: key and value.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDeviceProperty {

	@XmlElement(required = true, nillable = false)
	private String propertyKey;

	/**
	 * The flags mark the value as required in the schema only; nothing here rejects a missing
	 * value, so the caller must check it.
	 */
	@XmlElement(required = true, nillable = false)
	private String propertyValue;

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
