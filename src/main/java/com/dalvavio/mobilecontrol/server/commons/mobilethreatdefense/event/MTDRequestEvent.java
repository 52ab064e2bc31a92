package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event;

import com.dalvavio.mobilecontrol.server.commons.events.EventData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Event object for a request to MTD backend.
 */
public class MTDRequestEvent implements Serializable {
	/**
	 * Fixed so serialized events stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 2474012224386031463L;

	private Long deviceId;

	private Long customerId;

	private MTDRequestEventTrigger mtdRequestEventTrigger;

	/**
	 * The list is held by reference, not copied, so later changes by the caller show up here.
	 */
	private List<EventData> eventDataList;

	/**
	 * Set only by the full constructor or the setter; null when the shorter constructor is used.
	 */
	private String azureDeviceId;

	private String centralEndpointId;

	private Date deviceLastUpdateTime;

	/**
	 * Creates a new request event object
	 *
	 * @param deviceId                the internal id of the device
	 * @param customerId              the internal id of the customer
	 * @param mtdRequestEventTrigger  the trigger for the call
	 * @param eventDataList           the list with the event data
	 * @param azureDeviceId           the azure assigned id of the device
	 * @param centralEndpointId       the central endpoint id of the device
	 * @param deviceLastUpdateTime    the last device status update date
	 */
	public MTDRequestEvent(Long deviceId, Long customerId, MTDRequestEventTrigger mtdRequestEventTrigger,
                           List<EventData> eventDataList, String azureDeviceId, String centralEndpointId, 
						   Date deviceLastUpdateTime) {
		// Parameters are stored without null checks; any field may be null.
		this.deviceId = deviceId;
		this.mtdRequestEventTrigger = mtdRequestEventTrigger;
		this.customerId = customerId;
		this.eventDataList = eventDataList;
		this.azureDeviceId = azureDeviceId;
		this.centralEndpointId = centralEndpointId;
		this.deviceLastUpdateTime = deviceLastUpdateTime;
	}

	/**
	 * Creates a new request event object
	 *
	 * @param deviceId                the internal id of the device
	 * @param customerId              the internal id of the customer
	 * @param mtdRequestEventTrigger  the trigger for the call
	 * @param eventDataList           the list with the event data
	 * @param deviceLastUpdateTime    the last device status update date
	 */
	public MTDRequestEvent(Long deviceId, Long customerId, MTDRequestEventTrigger mtdRequestEventTrigger,
						   List<EventData> eventDataList, Date deviceLastUpdateTime) {
		// azureDeviceId and centralEndpointId are not set here and stay null until their setters
		// are called.
		this.deviceId = deviceId;
		this.mtdRequestEventTrigger = mtdRequestEventTrigger;
		this.customerId = customerId;
		this.eventDataList = eventDataList;
		this.deviceLastUpdateTime = deviceLastUpdateTime;
	}

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public MTDRequestEventTrigger getMtdRequestEventTrigger() {
		return mtdRequestEventTrigger;
	}

	public void setMtdRequestEventTrigger(MTDRequestEventTrigger mtdRequestEventTrigger) {
		this.mtdRequestEventTrigger = mtdRequestEventTrigger;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public List<EventData> getEventDataList() {
		return eventDataList;
	}

	public void setEventDataList(List<EventData> eventDataList) {
		this.eventDataList = eventDataList;
	}

	public String getAzureDeviceId() {
		return azureDeviceId;
	}

	public void setAzureDeviceId(String azureDeviceId) {
		this.azureDeviceId = azureDeviceId;
	}

	public String getCentralEndpointId() {
		return centralEndpointId;
	}

	public void setCentralEndpointId(String centralEndpointId) {
		this.centralEndpointId = centralEndpointId;
	}

	public Date getDeviceLastUpdateTime() {
		return this.deviceLastUpdateTime;
	}

	public void setDeviceLastUpdateTime(Date deviceLastUpdateTime) {
		this.deviceLastUpdateTime = deviceLastUpdateTime;
	}

	@Override
	public String toString() {
		// Null fields are left out entirely, so the output lists only the values present.
		StringBuilder builder = new StringBuilder();
		builder.append("MTDRequestEvent [");
		if (deviceId != null) {
			builder.append("deviceId=");
			builder.append(deviceId);
			builder.append(", ");
		}
		if (customerId != null) {
			builder.append("customerId=");
			builder.append(customerId);
			builder.append(", ");
		}
		if (mtdRequestEventTrigger != null) {
			builder.append("mtdRequestEventTrigger=");
			builder.append(mtdRequestEventTrigger);
			builder.append(", ");
		}
		// The whole list is appended through its own toString, so long lists give long output.
		if (eventDataList != null) {
			builder.append("eventDataList=");
			builder.append(eventDataList);
			builder.append(", ");

		}
		if (azureDeviceId != null) {
			builder.append("azureDeviceId=");
			builder.append(azureDeviceId);
			builder.append(", ");

		}
		if (centralEndpointId != null) {
			builder.append("centralEndpointId=");
			builder.append(centralEndpointId);
			builder.append(", ");
		}
		// This is the last field and gets no trailing separator; when it is null, the output ends
		// with ", ]".
		if (deviceLastUpdateTime != null) {
			builder.append("deviceLastUpdateTime=");
			builder.append(deviceLastUpdateTime);
		}
		builder.append("]");
		return builder.toString();
	}

}
