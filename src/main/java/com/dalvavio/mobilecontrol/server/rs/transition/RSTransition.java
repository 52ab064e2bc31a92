package com.dalvavio.mobilecontrol.server.rs.transition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * the model class used to represent a transition to be created through the RESTful interface
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSTransition {

	/**
	 * the id of the device the transition is created for
	 */
	@XmlElement(required = true, nillable = false)
	@JsonProperty(required = true)
	protected Long deviceId;
	
	/**
	 * the scheduled time of the execution as String in ISO 8601 format (e.g. "2016-01-01T00:00:00+00:00")
	 */
	@XmlElement(required = true, nillable = false)
	@JsonProperty(required = true)
	protected String scheduledDate;
	
	/**
	 * the id of the managed object the transition is created for
	 */
	@XmlElement(required = false, nillable = true)
	@JsonProperty(required = false)
	protected Long managedObjectId;

	/**
	 * may be null if the client omits it; only the annotations mark it required, and the bean
	 * passes it to the owner check as is.
	 */
	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public Long getManagedObjectId() {
		return managedObjectId;
	}

	/**
	 * optional in the schema, yet both create paths in RSTransitionBean pass it straight to an
	 * owner-checked lookup of the profile or task bundle.
	 */
	public void setManagedObjectId(Long managedObjectId) {
		this.managedObjectId = managedObjectId;
	}

	/**
	 * kept as a raw string so the bean can parse it and answer a malformed value with status 400
	 * instead of a deserialization failure.
	 */
	public String getScheduledDate() {
		return scheduledDate;
	}

	public void setScheduledDate(String scheduledDate) {
		this.scheduledDate = scheduledDate;
	}
}
