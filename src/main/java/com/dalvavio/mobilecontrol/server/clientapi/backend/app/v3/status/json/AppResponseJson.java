/*
 * Abstract base for the app part of a status response: commands to run, feature names, optional
 * server device information and optional baidu data, all serialized by Jackson.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class AppResponseJson {

	/**
	 * NON_NULL drops the commands key from the output when the list is null; an empty list is
	 * still written as [].
	 */
	@JsonProperty(value = "commands", required = true)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected List<CommandJson> commands;

	@JsonProperty(value = "features", required = true)
	protected List<String> features;

	@JsonProperty(value = "server_device_information", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected ServerDeviceInformationJson serverDeviceInformation;

	/**
	 * This field is private, unlike the others, so subclasses reach it only through getBaidu and
	 * setBaidu.
	 */
	@JsonProperty(value = "baidu", required = false)
	private BaiduJson baidu;

	@Override
	public String toString() {
		// Null fields are left out: commands=[] with the rest null gives "AppResponseJson
		// [commands=[], ]".
		return "AppResponseJson [" + (commands != null ? "commands=" + commands + ", " : "")
				+ (features != null ? "features=" + features + ", " : "")
				+ (baidu != null ? "baidu=" + baidu + ", " : "")
				+ (serverDeviceInformation != null ? "serverDeviceInformation=" + serverDeviceInformation : "") + "]";
	}

	public List<CommandJson> getCommands() {
		return commands;
	}

	public void setCommands(List<CommandJson> commands) {
		this.commands = commands;
	}

	public List<String> getFeatures() {
		return features;
	}

	public void setFeatures(List<String> features) {
		this.features = features;
	}

	public ServerDeviceInformationJson getServerDeviceInformation() {
		return serverDeviceInformation;
	}

	public void setServerDeviceInformation(ServerDeviceInformationJson serverDeviceInformation) {
		this.serverDeviceInformation = serverDeviceInformation;
	}

	/**
	 * Sets the baidu responses
	 * 
	 * @param baidu json object containing baidu responses
	 */
	public void setBaidu(BaiduJson baidu) {
		this.baidu = baidu;
	}

	/**
	 * Gets the baidu responses json
	 * 
	 * @return response json for baidu
	 */
	public BaiduJson getBaidu() {
		return baidu;
	}

}
