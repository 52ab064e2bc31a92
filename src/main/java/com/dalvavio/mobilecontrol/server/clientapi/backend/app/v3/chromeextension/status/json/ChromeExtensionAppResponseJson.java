/*
 * App section of the server's status response to a Chrome extension. It holds the inherited
 * commands, features and server device information, plus compliance violations and support data
 * that reuse the SMC response types. toString lists only the fields that are not null, for
 * logging.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.status.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcAppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppResponseJson;

import java.util.List;

public class ChromeExtensionAppResponseJson extends AppResponseJson {
	
	/**
	 * Declared required, yet NON_NULL still leaves the key out of serialized output whenever the
	 * list is null.
	 */
	@JsonProperty(value = "compliance_violations", required = true)
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private List<SmcAppResponseJson.ComplianceViolationJson> complianceViolations;
	
	@JsonProperty(value = "support", required = false)
	private SmcAppResponseJson.SupportJson support;
	
	/**
	 * No-argument constructor that Jackson uses to instantiate the object before setting fields.
	 */
	public ChromeExtensionAppResponseJson() {
		
	}
	
	@Override
	public String toString() {
		// Each non-null field is appended with a trailing ", ", except serverDeviceInformation.
		// For example, if only commands is set, the result is "ChromeExtensionAppResponseJson
		// [commands=..., ]".
		StringBuilder builder = new StringBuilder();
		builder.append("ChromeExtensionAppResponseJson [");
		if (complianceViolations != null) {
			builder.append("complianceViolations=");
			builder.append(complianceViolations);
			builder.append(", ");
		}
		if (support != null) {
			builder.append("support=");
			builder.append(support);
			builder.append(", ");
		}
		if (commands != null) {
			builder.append("commands=");
			builder.append(commands);
			builder.append(", ");
		}
		if (features != null) {
			builder.append("features=");
			builder.append(features);
			builder.append(", ");
		}
		if (serverDeviceInformation != null) {
			builder.append("serverDeviceInformation=");
			builder.append(serverDeviceInformation);
		}
		builder.append("]");
		return builder.toString();
	}

	public List<SmcAppResponseJson.ComplianceViolationJson> getComplianceViolations() {
		return complianceViolations;
	}

	public void setComplianceViolations(List<SmcAppResponseJson.ComplianceViolationJson> complianceViolations) {
		this.complianceViolations = complianceViolations;
	}

	public SmcAppResponseJson.SupportJson getSupport() {
		return support;
	}

	public void setSupport(SmcAppResponseJson.SupportJson support) {
		this.support = support;
	}
}
