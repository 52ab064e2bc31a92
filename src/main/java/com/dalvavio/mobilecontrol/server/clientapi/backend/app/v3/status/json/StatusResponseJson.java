package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * Response from server to client. All required field must not be null
 * 
 * @param <APPRESPONSETYPE> the app response which is used
 */
@JsonIgnoreProperties( ignoreUnknown =true)
public class StatusResponseJson<APPRESPONSETYPE extends AppResponseJson>
{
	public StatusResponseJson()
	{
	}

	/**
	 * The class Javadoc requires every field marked required to be set before a response is sent.
	 */
	@JsonProperty( value ="app_identifier", required =true)
	private String appIdentifier;

	@JsonProperty( value ="app_response", required =true)
	private APPRESPONSETYPE appResponse;

	/**
	 * A primitive boolean, so it is always serialized and defaults to false unless set.
	 */
	@JsonProperty( value ="device_managed", required =true)
	private boolean deviceManaged;

	/**
	 * Must not be null when sent. Arrays.toString in toString prints "null" for a null array
	 * instead of throwing.
	 */
	@JsonProperty( value = "supported_api_versions", required = true)
	private String[] supportedApiVersions;

	/* 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "StatusResponseJson [appIdentifier=" + appIdentifier
				+ ", appResponse=" + appResponse + ", deviceManaged="
				+ deviceManaged + ", supportedApiVersions=" + Arrays.toString(supportedApiVersions) + "]";
	}

	/**
	 * @return the appIdentifier
	 */
	public String getAppIdentifier()
	{
		return appIdentifier;
	}

	/**
	 * @param appIdentifier the appIdentifier to set
	 */
	public void setAppIdentifier( String appIdentifier )
	{
		this.appIdentifier = appIdentifier;
	}

	/**
	 * @return the appResponse
	 */
	public APPRESPONSETYPE getAppResponse()
	{
		return appResponse;
	}

	/**
	 * @param appResponse the appResponse to set
	 */
	public void setAppResponse( APPRESPONSETYPE appResponse )
	{
		this.appResponse = appResponse;
	}

	/**
	 * @return the deviceManaged
	 */
	public boolean isDeviceManaged()
	{
		return deviceManaged;
	}

	/**
	 * @param deviceManaged the deviceManaged to set
	 */
	public void setDeviceManaged( boolean deviceManaged )
	{
		this.deviceManaged = deviceManaged;
	}

	/**
	 * @return the supportedApiVersions
	 */
	public String[] getSupportedApiVersions() {
		return supportedApiVersions;
	}

	/**
	 * @param supportedApiVersions the supportedApiVersions to set
	 */
	public void setSupportedApiVersions(String[] supportedApiVersions) {
		// Stores the given array reference itself, so later changes to the caller's array show up
		// in this response.
		this.supportedApiVersions = supportedApiVersions;
	}
	
}
