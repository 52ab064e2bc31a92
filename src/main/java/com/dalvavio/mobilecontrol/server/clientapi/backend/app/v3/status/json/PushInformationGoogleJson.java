/*
 * Holds the Android push registration data a client sends in its status payload, mapped to and
 * from JSON by Jackson through the field annotations, which fix the wire keys such as
 * registration_id and fcm_registration_id. It carries one general registration id and status, two
 * Baidu identifiers with their own status, and an FCM registration id. Each is exposed as a plain
 * getter and setter pair with no checks, so any field may stay null. Keys the class does not
 * declare are skipped on reading because of ignoreUnknown.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Push information for Android devices (Google, Baidu and FCM registration)
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushInformationGoogleJson extends PushInformationJson {
	
	/**
	 * Jackson creates instances through this no-argument constructor and then fills the annotated
	 * fields, so removing it would stop this type from being read.
	 */
	public PushInformationGoogleJson() {
		// Necessary for Jackson
	}

	@JsonProperty(value = "registration_id", required = false)
	private String registrationId;

	/**
	 * This is the only property here declared required; all the others are marked optional.
	 */
	@JsonProperty(value = "registration_status", required = true)
	private String registrationStatus;

	@JsonProperty(value = "baidu_channel_id", required = false)
	private String baiduChannelId;

	@JsonProperty(value = "baidu_user_id", required = false)
	private String baiduUserId;

	@JsonProperty(value = "baidu_registration_status", required = false)
	private String baiduRegistrationStatus;

	@JsonProperty(value = "fcm_registration_id", required = false)
	private String fcmRegistrationId;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints every field in one line for logging, using the plain values as stored, nulls
		// included.
		return "PushInformationAndroidJson [registrationId="
				+ registrationId + ", registrationStatus=" + registrationStatus
				+ ",baidu_channel_id=" + baiduChannelId
				+ ",baidu_user_id=" + baiduUserId
				+ ",baidu_registration_status=" + baiduRegistrationStatus
				+ ", fcm_registration_id=" + fcmRegistrationId
				+ "]";
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getRegistrationStatus() {
		return registrationStatus;
	}

	public void setRegistrationStatus(String registrationStatus) {
		this.registrationStatus = registrationStatus;
	}

	public void setBaiduChannelId(String baiduChannelId) {
		this.baiduChannelId = baiduChannelId;
	}

	public String getBaiduChannelId() {
		return baiduChannelId;
	}

	public void setBaiduRegistrationStatus(String baiduRegistrationStatus) {
		this.baiduRegistrationStatus = baiduRegistrationStatus;
	}

	public String getBaiduRegistrationStatus() {
		return baiduRegistrationStatus;
	}

	public void setBaiduUserId(String baiduUserId) {
		this.baiduUserId = baiduUserId;
	}

	public String getBaiduUserId() {
		return baiduUserId;
	}

	public String getFcmRegistrationId() {
		return fcmRegistrationId;
	}

	public void setFcmRegistrationId(String fcmRegistrationId) {
		this.fcmRegistrationId = fcmRegistrationId;
	}
}
