/*
 * Extends the device list view with the insert and update dates and the management type as text.
 * The constructor copies all three once from a Device, and the superclass handles the remaining
 * fields with the customer id.
 */
package com.dalvavio.mobilecontrol.server.rs.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Detailed REST view of a device: the list view plus audit dates and the management type.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDeviceDetailedResult extends RSDeviceResult {

	@XmlElement(required = false, nillable = true)
	protected Date insertDate;

	@XmlElement(required = false, nillable = true)
	protected Date updateDate;

	@XmlElement(required = false, nillable = true)
	protected String managementType;

	public RSDeviceDetailedResult(com.dalvavio.mobilecontrol.server.commons.device.Device d, Long customerId) {
		super(d, customerId);
		insertDate = d.getInsertDate();
		updateDate = d.getUpdateDate();
		// The management type goes out as the text of its toString; a device without one gives
		// null instead of a NullPointerException.
		managementType = d.getManagementType() != null ? d.getManagementType().toString() : null;
	}

	public RSDeviceDetailedResult() {
	}

	public Date getInsertDate() {
		return insertDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public String getManagementType() {
		return managementType;
	}
}
