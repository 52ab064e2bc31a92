/*
 * Holds one record of a file name, identifier, fingerprint strings, an admin flag and a threat
 * type as a mutable bean. Jackson fills it through the empty constructor and the setters.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.smsecappreputation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

/**
 * Unknown JSON properties are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FingerprintInfo {


	private String fileName;

	private String identifier;

	/**
	 * The setter stores the caller's array reference and the getter returns it, so both sides
	 * share one array.
	 */
	private String[] fingerPrints;

	/**
	 * Boolean wrapper, so null means unset; toString leaves null fields out.
	 */
	private Boolean byAdmin;

	private String threatType;

	/**
	 * Lets Jackson create an empty instance before it sets each field.
	 */
	public FingerprintInfo() {

	}

	public FingerprintInfo(String fileName, String identifier, String[] fingerPrints, Boolean byAdmin, String threatType) {
		this.fileName = fileName;
		this.identifier = identifier;
		this.fingerPrints = fingerPrints;
		this.byAdmin = byAdmin;
		this.threatType = threatType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String[] getFingerPrints() {
		return fingerPrints;
	}

	public void setFingerPrints(String[] fingerPrints) {
		this.fingerPrints = fingerPrints;
	}

	public Boolean isByAdmin() {
		return byAdmin;
	}

	public void setByAdmin(Boolean byAdmin) {
		this.byAdmin = byAdmin;
	}

	public String getThreatType() {
		return threatType;
	}

	public void setThreatType(String threatType) {
		this.threatType = threatType;
	}

	@Override
	public String toString() {
		// Only non-null fields are printed. fileName is passed through the AdditionalStringUtils
		// helper, and the fingerprint array is shown only as its length; for example, three
		// entries give "#fingerPrints=3".
		StringBuilder builder = new StringBuilder();
		builder.append("FingerprintInfo [");
		if (fileName != null)
			builder.append("fileName=").append(AdditionalStringUtils.obfuscate(fileName)).append(", ");
		if (identifier != null)
			builder.append("identifier=").append(identifier).append(", ");
		if (fingerPrints != null)
			builder.append("#fingerPrints=").append(fingerPrints.length).append(", ");
		if (byAdmin != null)
			builder.append("byAdmin=").append(byAdmin);
		if (threatType != null)
			builder.append("threatType=").append(threatType);
		builder.append("]");
		return builder.toString();
	}
}
