package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Client status to managment server
 *
 * @param <APPDATATYPE> the Type of the appData, which used
 */
@JsonIgnoreProperties( ignoreUnknown = true)
public abstract class StatusRequestJson<APPDATATYPE extends AppDataJson<? extends PushInformationJson>>
{
	/**
	 * Stored as a flat string-to-string map, so nested JSON values cannot be held here.
	 */
	@JsonProperty( value = "device_information", required = true)
	@JsonInclude( JsonInclude.Include.NON_NULL)
	private Map<String, String> deviceInformation;

	@JsonProperty( value = "app_identifier", required = true)
	private String appIdentifier;

	/**
	 * The concrete app data type comes from the subclass's type argument, which must be an
	 * AppDataJson of some PushInformationJson.
	 */
	@JsonProperty( value = "app_data", required = true)
	private APPDATATYPE appData;

	/**
	 * The timestamp is kept as the raw string the client sent. It is not parsed into a date here.
	 */
	@JsonProperty( value = "ts", required = true)
	private String timestamp;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Includes the whole device information map and the app data, so log output can contain
		// any value the client sent.
		return "StatusRequestJson [deviceInformation=" + deviceInformation
				+ ", appIdentifier=" + appIdentifier + ", appData=" + appData
				+ ", timestamp=" + timestamp + "]";
	}

	/**
	 * @return the deviceInformation
	 */
	public Map<String, String> getDeviceInformation()
	{
		return deviceInformation;
	}

	/**
	 * @param deviceInformation
	 *            the deviceInformation to set
	 */
	public void setDeviceInformation( Map<String, String> deviceInformation )
	{
		this.deviceInformation = deviceInformation;
	}

	/**
	 * @return the appIdentifier
	 */
	public String getAppIdentifier()
	{
		return appIdentifier;
	}

	/**
	 * @param appIdentifier
	 *            the appIdentifier to set
	 */
	public void setAppIdentifier( String appIdentifier )
	{
		this.appIdentifier = appIdentifier;
	}

	/**
	 * @return the appData
	 */
	public APPDATATYPE getAppData()
	{
		return appData;
	}

	/**
	 * @param appData
	 *            the appData to set
	 */
	public void setAppData( APPDATATYPE appData )
	{
		this.appData = appData;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp()
	{
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp( String timestamp )
	{
		this.timestamp = timestamp;
	}
}
