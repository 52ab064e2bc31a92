/*
 * Carries the device settings the management server returns to a client, written to and read from
 * JSON by Jackson under the snake_case keys given on each field. Callers fill it through one of
 * four constructors, each setting a different subset of fields, or through the setters afterwards.
 * Whatever a constructor leaves out keeps its default of null or false. Two setters return the
 * instance for chaining, while the rest return nothing. Unlike the push classes, it carries no
 * ignoreUnknown annotation.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.device.ClientLogLevel;

/**
 * Container class for device infomation stored on managment server
 *
 */
public class ServerDeviceInformationJson {

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(value = "device_name", required = false)
	private String deviceName;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(value = "app_sync_interval", required = false)
	private String appSyncIntervall;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(value = "custom_app_title", required = false)
	private String customAppTitle;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(value = "server_version", required = false)
	private String serverVersion;

	/**
	 * The NON_NULL rule cannot drop a primitive boolean, since one is never null, so this key and
	 * the other primitive flags are always written, as false when never set.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(value = "locate_allowed_for_user", required = false)
	private boolean locateAllowedForUser;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(value = "locate_allowed_for_admin", required = false)
	private boolean locateAllowedForadmin;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(value = "client_log_level", required = false)
	private ClientLogLevel clientLogLevel;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(value = "policy_mismatch", required = false)
	private boolean policyMismatch;

	/**
	 * As a boxed Boolean, this is the only flag that NON_NULL can leave out: a null value omits
	 * container_locked from the output, while false is still written.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(value = "container_locked", required = false)
	private Boolean containerLocked;

	/**
	 * Only the ten-argument constructor or the setter fills this checksum; the other constructors
	 * leave it null, so its key is omitted from the JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("enterprise_apps_checksum")
	private String enterpriseAppsChecksum;

	/**
	 * Needed by Jackson for deserializing
	 */
	public ServerDeviceInformationJson() {
	}

	/**
	 * @param deviceName
	 * @param appSyncIntervall
	 * @param customAppTitle
	 * @param serverVersion
	 * @param clientLogLevel
	 * @param policyMismatch
	 */
	public ServerDeviceInformationJson(String deviceName,
	                                   String appSyncIntervall, String customAppTitle, String serverVersion,
	                                   ClientLogLevel clientLogLevel, boolean policyMismatch) {
		super();
		// This constructor leaves both locate flags false and containerLocked and the checksum
		// null. Serializing the result therefore emits locate_allowed_for_user and
		// locate_allowed_for_admin as false and omits container_locked and
		// enterprise_apps_checksum.
		this.deviceName = deviceName;
		this.appSyncIntervall = appSyncIntervall;
		this.customAppTitle = customAppTitle;
		this.serverVersion = serverVersion;
		this.clientLogLevel = clientLogLevel;
		this.policyMismatch = policyMismatch;
	}

	/**
	 * @param deviceName
	 * @param appSyncIntervall
	 * @param customAppTitle
	 * @param serverVersion
	 * @param clientLogLevel
	 * @param policyMismatch
	 * @param locateAllowedForUser
	 * @param locateAllowedForadmin
	 * @param containerLocked
	 */
	public ServerDeviceInformationJson(String deviceName,
	                                   String appSyncIntervall, String customAppTitle, String serverVersion,
	                                   boolean locateAllowedForUser, boolean locateAllowedForadmin,
	                                   Boolean containerLocked, ClientLogLevel clientLogLevel, boolean policyMismatch) {
		super();
		// This constructor takes containerLocked before clientLogLevel and policyMismatch, whereas
		// the ten-argument one takes it after them, so arguments must be matched to each signature
		// by position with care.
		this.deviceName = deviceName;
		this.appSyncIntervall = appSyncIntervall;
		this.customAppTitle = customAppTitle;
		this.serverVersion = serverVersion;
		this.locateAllowedForUser = locateAllowedForUser;
		this.locateAllowedForadmin = locateAllowedForadmin;
		this.containerLocked = containerLocked;
		this.clientLogLevel = clientLogLevel;
		this.policyMismatch = policyMismatch;
	}

	public ServerDeviceInformationJson(String deviceName,
	                                   String appSyncIntervall, String customAppTitle, String serverVersion,
	                                   Boolean containerLocked, ClientLogLevel clientLogLevel, boolean policyMismatch) {
		super();
		// Sets everything except the two locate flags and the checksum; the flags therefore
		// serialize as false and the checksum key is dropped.
		this.deviceName = deviceName;
		this.appSyncIntervall = appSyncIntervall;
		this.customAppTitle = customAppTitle;
		this.serverVersion = serverVersion;
		this.containerLocked = containerLocked;
		this.clientLogLevel = clientLogLevel;
		this.policyMismatch = policyMismatch;
	}

	public ServerDeviceInformationJson(String deviceName, String appSyncIntervall, String customAppTitle, String serverVersion,
	                                   boolean locateAllowedForUser, boolean locateAllowedForadmin,
	                                   ClientLogLevel clientLogLevel, boolean policyMismatch, Boolean containerLocked,
	                                   String enterpriseAppsChecksum) {

		super();
		// This is the only constructor that sets all ten fields, and its order differs from the
		// others: clientLogLevel and policyMismatch come before containerLocked, and the checksum
		// comes last. For example, passing (name, "60", title, ver, true, false, level, false,
		// null, "abc") yields locate_allowed_for_user true, locate_allowed_for_admin false, no
		// container_locked key, and enterprise_apps_checksum "abc".
		this.deviceName = deviceName;
		this.appSyncIntervall = appSyncIntervall;
		this.customAppTitle = customAppTitle;
		this.serverVersion = serverVersion;
		this.locateAllowedForUser = locateAllowedForUser;
		this.locateAllowedForadmin = locateAllowedForadmin;
		this.clientLogLevel = clientLogLevel;
		this.policyMismatch = policyMismatch;
		this.containerLocked = containerLocked;
		this.enterpriseAppsChecksum = enterpriseAppsChecksum;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists all ten fields for logging in field declaration order, printing nulls and both
		// locate flags as they are.
		return "ServerDeviceInformationJson [deviceName=" + deviceName
				+ ", appSyncIntervall=" + appSyncIntervall + ", customAppTitle="
				+ customAppTitle + ", serverVersion=" + serverVersion
				+ ", locateAllowedForUser=" + locateAllowedForUser
				+ ", locateAllowedForadmin=" + locateAllowedForadmin
				+ ", clientLogLevel=" + clientLogLevel
				+ ", policyMismatch=" + policyMismatch
				+ ", containerLocked=" + containerLocked
				+ ", enterpriseAppsChecksum="+ enterpriseAppsChecksum
				+ "]";
	}

	/**
	 * @param appSyncIntervall the appSyncIntervall to set
	 */
	public void setAppSyncIntervall(String appSyncIntervall) {
		this.appSyncIntervall = appSyncIntervall;
	}

	/**
	 * @return the appSyncIntervall
	 */
	public String getAppSyncIntervall() {
		return appSyncIntervall;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @param deviceName the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @return the customAppTitle
	 */
	public String getCustomAppTitle() {
		return customAppTitle;
	}

	/**
	 * @param customAppTitle the customAppTitle to set
	 */
	public void setCustomAppTitle(String customAppTitle) {
		this.customAppTitle = customAppTitle;
	}

	/**
	 * @return the serverVersion
	 */
	public String getServerVersion() {
		return serverVersion;
	}

	/**
	 * @param serverVersion the serverVersion to set
	 */
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	/**
	 * @return the locateAllowedForUser
	 */
	public boolean isLocateAllowedForUser() {
		return locateAllowedForUser;
	}

	/**
	 * @param locateAllowedForUser the locateAllowedForUser to set
	 */
	public void setLocateAllowedForUser(boolean locateAllowedForUser) {
		this.locateAllowedForUser = locateAllowedForUser;
	}

	/**
	 * @return the locateAllowedForadmin
	 */
	public boolean isLocateAllowedForadmin() {
		return locateAllowedForadmin;
	}

	/**
	 * @param locateAllowedForadmin the locateAllowedForadmin to set
	 */
	public void setLocateAllowedForadmin(boolean locateAllowedForadmin) {
		this.locateAllowedForadmin = locateAllowedForadmin;
	}

	public Boolean getContainerLocked() {
		return containerLocked;
	}

	/**
	 * Returns this so calls can be chained, as in
	 * info.setContainerLocked(true).setClientLogLevel(level); the void setters cannot be chained
	 * this way.
	 */
	public ServerDeviceInformationJson setContainerLocked(Boolean containerLocked) {
		this.containerLocked = containerLocked;
		return this;
	}


	public ClientLogLevel getClientLogLevel() {
		return clientLogLevel;
	}

	/**
	 * Also returns this for chaining; a null level makes Jackson omit client_log_level on output.
	 */
	public ServerDeviceInformationJson setClientLogLevel(ClientLogLevel clientLogLevel) {
		this.clientLogLevel = clientLogLevel;
		return this;
	}

	public boolean isPolicyMismatch() {
		return policyMismatch;
	}

	/**
	 * Setting false still writes policy_mismatch as false, since the primitive flag is never
	 * skipped on output.
	 */
	public void setPolicyMismatch(boolean policyMismatch) {
		this.policyMismatch = policyMismatch;
	}

	public String getEnterpriseAppsChecksum() {
		return enterpriseAppsChecksum;
	}

	public void setEnterpriseAppsChecksum(String enterpriseAppsChecksum) {
		this.enterpriseAppsChecksum = enterpriseAppsChecksum;
	}
}
