/*
 * Wraps one device property as a key, value and type-name triple for REST output, filled either
 * from the entity in the constructor or field by field after framework instantiation.
 */
package com.dalvavio.mobilecontrol.server.rs.device.attributes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDevicePropertyResult {

	@XmlElement(required = true, nillable = false)
	private String propertyKey;

	@XmlElement(required = true, nillable = false)
	private String propertyValue;

	@XmlElement(required = true, nillable = false)
	private String devicePropertyType;

	/**
	 * The type is converted with toString, so a property without a type causes a
	 * NullPointerException.
	 */
	public RSDevicePropertyResult(DeviceProperty property){
		this.propertyKey = property.getPropertyKey();
		this.propertyValue = property.getValue();
		this.devicePropertyType = property.getType().toString();
    }

	/**
	 * Leaves all three fields null for JAXB or Jackson to fill through the setters.
	 */
	public RSDevicePropertyResult() {
	}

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

	public String getDevicePropertyType() {
		return devicePropertyType;
	}

	public void setDevicePropertyType(String devicePropertyType) {
		this.devicePropertyType = devicePropertyType;
	}
}
