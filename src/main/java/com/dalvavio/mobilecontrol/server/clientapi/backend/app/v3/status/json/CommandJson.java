/*
 * Carries one command: its name, UUID, reference id, optional key/value parameters and Base64
 * payload, plus result and status fields. Null parameters and payload are omitted when written,
 * and unknown keys are skipped when read. toString lists only the non-null values.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommandJson {
	
	/*
	 * Reference id marking commands whose results are ignored.
	 */
	public static final String REFERENCE_ID_IGNORE_RESULTS = "ignore-results";
	
	/**
	 * command, command_uuid and reference_id have no required or include settings of their own.
	 */
	@JsonProperty("command")
	private String command;
	
	@JsonProperty("command_uuid")
	private String commandUuid;
	
	@JsonProperty("reference_id")
	private String referenceId;
	
	/**
	 * Omitted from the JSON when null, so commands without parameters send no command_parameters
	 * key.
	 */
	@JsonProperty(value = "command_parameters", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private List<CommandParameter> commandParameters;
	
	/**
	 * Jackson writes the bytes as one Base64 string and omits the key when the array is null.
	 */
	@JsonProperty(value = "command_payload", required = false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private byte[] commandPayLoad;
	
	/**
	 * result is a free string; nothing here interprets it.
	 */
	@JsonProperty(value = "result", required = false)
	private String result;
	
	/**
	 * The status of the command.
	 */
	@JsonProperty(value = "status", required = false)
	private String status;
	
	@Override
	public String toString() {
		// Reads through the getters and skips nulls; a command "lock" with payload bytes 1 and 2
		// prints as "CommandJson [getCommand()=lock, getCommandPayLoad()=[1, 2], ]".
		return "CommandJson ["
				+ (getCommand() != null ? "getCommand()=" + getCommand() + ", " : "")
				+ (getCommandUuid() != null ? "getCommandUuid()=" + getCommandUuid() + ", " : "")
				+ (getReferenceId() != null ? "getReferenceId()=" + getReferenceId() + ", " : "")
				+ (getCommandParameters() != null ? "getCommandParameters()=" + getCommandParameters() + ", " : "")
				+ (getCommandPayLoad() != null ? "getCommandPayLoad()=" + Arrays.toString(getCommandPayLoad()) + ", "
						: "")
				+ (getResult() != null ? "getResult()=" + getResult() + ", " : "")
				+ (getStatus() != null ? "getStatus()=" + getStatus() : "") + "]";
	}
	
	public String getCommand() {
		return command;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public String getCommandUuid() {
		return commandUuid;
	}
	
	public void setCommandUuid(String commandUuid) {
		this.commandUuid = commandUuid;
	}
	
	public String getReferenceId() {
		return referenceId;
	}
	
	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}
	
	/**
	 * Returns the stored list itself, so a caller's additions reach the serialized command.
	 */
	public List<CommandParameter> getCommandParameters() {
		return commandParameters;
	}
	
	public void setCommandParameters(List<CommandParameter> commandParameters) {
		this.commandParameters = commandParameters;
	}
	
	public byte[] getCommandPayLoad() {
		return commandPayLoad;
	}
	
	public void setCommandPayLoad(byte[] commandPayLoad) {
		this.commandPayLoad = commandPayLoad;
	}
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * One key/value pair of command_parameters, with both parts as strings.
	 */
	public static class CommandParameter {
		
		@JsonProperty("param_key")
		private String paramKey;
		
		@JsonProperty("param_value")
		private String paramValue;
		
		/**
		 * Sets both parts at once; the setters can change either part later.
		 */
		public CommandParameter(String paramKey, String paramValue) {
			this.paramKey = paramKey;
			this.paramValue = paramValue;
		}
		
		public String getParamKey() {
			return paramKey;
		}
		
		public void setParamKey(String paramKey) {
			this.paramKey = paramKey;
		}
		
		public String getParamValue() {
			return paramValue;
		}
		
		public void setParamValue(String paramValue) {
			this.paramValue = paramValue;
		}
		
	}
	
}
