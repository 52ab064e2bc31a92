/*
 * Summary view of an iOS profile for REST clients: name, version, managed object id and whether
 * the caller may edit it. It is built either from a ManagedObject plus the caller's customer id
 * or, through valueOf, parsed from JSON.
 */
package com.dalvavio.mobilecontrol.server.rs.iosprofile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSIosProfileResult {

	@JsonIgnore
	private static final Logger logger = Logger.getLogger(RSIosProfileResult.class);

	@XmlElement(required = true, nillable = false)
	protected String name;

	@XmlElement(required = true, nillable = false)
	protected String version;

	/**
	 * Holds the managed object id, which the bean's lookups take as the profile id.
	 */
	@XmlElement(required = true, nillable = false)
	protected Long rcsObjectId;

	@XmlElement(required = true, nillable = false)
	protected boolean editable;

	public RSIosProfileResult(ManagedObject managedObjectProfile, Long customerId) {
		this.name = managedObjectProfile.getName();
		this.rcsObjectId = managedObjectProfile.getManagedObjectId();
		this.version = managedObjectProfile.getVersion();
		// Editable only when the caller owns the profile. Long.equals compares values, so customer
		// 7 against owner 7 gives true and against owner 12 gives false. A reference comparison
		// could fail for equal values outside the small cached Long range.
		this.editable = customerId.equals(managedObjectProfile.getCustomer().getCustomerId());
	}

	/**
	 * Without a source profile, the result counts as editable by default.
	 */
	public RSIosProfileResult() {
		this.editable = true;
	}

	/** @return the name */
	public String getName()
	{
		return name;
	}

	/** @return the version */
	public String getVersion()
	{
		return version;
	}

	/** @return the rcsObjectId */
	public Long getRcsObjectId()
	{
		return rcsObjectId;
	}

	/** @return true if the object is editable otherwise false */
	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * JAX-RS can convert a string parameter through a static valueOf(String) method. This one
	 * parses the string as JSON, and a parse failure is answered with 400.
	 */
	public static RSIosProfileResult valueOf(String s)
	{
		try {
			return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, RSIosProfileResult.class);
		}
		catch (IOException e) {
			logger.error("could not read rs ios profile", e);
			throw new WebApplicationException(400);
		}
	}
}
