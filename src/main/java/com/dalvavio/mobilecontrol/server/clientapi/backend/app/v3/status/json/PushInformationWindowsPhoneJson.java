/*
 * Carries the Windows push endpoint data a client reports: two optional strings read and written
 * by Jackson under the keys host and wns_host, with unknown keys ignored on reading. Its toString
 * passes both values through AdditionalStringUtils instead of printing them directly.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

/**
 * Push information for devices managed by the Microsoft Notification Service
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushInformationWindowsPhoneJson extends PushInformationJson {

	public PushInformationWindowsPhoneJson() {
		// Necessary for Jackson
	}

	@JsonProperty(value = "host", required = false )
	private String host;

	@JsonProperty(value = "wns_host", required = false)
	private String wnsHost;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// A null host or wnsHost is handed to the helper as is, because nothing here checks for
		// null first.
		return "PushInformationWindowsPhoneJson ["
				+ "host=" + AdditionalStringUtils.obfuscate(host)
				+ ", wnsHost= " + AdditionalStringUtils.obfuscate(wnsHost)
				+ "]";
	}


	public String getHost() {
		return host;
	}


	public void setHost(String host) {
		this.host = host;
	}


	public String getWnsHost() {
		return wnsHost;
	}


	public void setWnsHost(String wnsHost) {
		this.wnsHost = wnsHost;
	}

}
