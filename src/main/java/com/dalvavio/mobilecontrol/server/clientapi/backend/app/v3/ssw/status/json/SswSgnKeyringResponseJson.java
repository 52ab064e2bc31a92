/*
 * Holds a JSON reply with two keys, the string sgnResponseData and the integer status_code, both
 * marked required, and skips unknown keys when Jackson reads it. statusCode is an Integer, so it
 * stays null until it is set.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SswSgnKeyringResponseJson {
	@JsonProperty(value = "sgnResponseData", required = true)
	private String sgnResponseData;

	@JsonProperty(value = "status_code", required = true)
	private Integer statusCode;

	public String getSgnResponseData() {
		return sgnResponseData;
	}

	public void setSgnResponseData(String sgnResponseData) {
		this.sgnResponseData = sgnResponseData;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

}
