/*
 * Response object for one operating system, holding its id, platform, name and version. It is
 * filled from an Os entity by the copy constructor, or from JSON text by valueOf. valueOf reads
 * with the shared unconfigured Jackson mapper, and unknown JSON properties are skipped by the
 * class annotation.
 */
package com.dalvavio.mobilecontrol.server.rs.os;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSOsResult {
	@JsonIgnore
	private static final Logger logger = Logger.getLogger(RSOsResult.class);

	@XmlElement(required = true, nillable = false)
	protected Long osId;

	@XmlElement(required = true, nillable = false)
	protected String osPlatform;

	@XmlElement(required = true, nillable = false)
	protected String osName;

	@XmlElement(required = true, nillable = false)
	protected String osVersion;

	/**
	 * Needed so JAXB and Jackson can create an empty instance and fill it through the setters.
	 */
	public RSOsResult() {
	}

	public RSOsResult(Os os) {
		this.osId = os.getOsId();
		// name() stores the enum constant name as text, for example OsPlatform.android becomes
		// "android". The Os must have a platform, otherwise this throws.
		this.osPlatform = os.getPlatform().name();
		this.osName = os.getName();
		this.osVersion = os.getVersion();
	}

	public Long getOsId() {
		return this.osId;
	}

	public void setOsId(Long osId) {
		this.osId = osId;
	}

	public String getOsPlatform() {
		return this.osPlatform;
	}

	public void setOsPlatform(String osPlatform) {
		this.osPlatform = osPlatform;
	}

	public String getOsName() {
		return this.osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return this.osVersion;
	}

	public void setOsVersion(String osversion) {
		this.osVersion = osversion;
	}

	public static RSOsResult valueOf(final String rsServiceResultString) {

		RSOsResult result;
		try {
			result = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
					.readValue(rsServiceResultString, RSOsResult.class);
		} catch (IOException e) {
			logger.error("could not read rs os", e);
			// Turns malformed JSON into an HTTP 400 Bad Request response after logging the cause.
			throw new WebApplicationException(400);
		}

		return result;
	}

}
