/*
 * Extends the summary result with audit dates, user names, a description and an optional property
 * list for detail and create responses. The constructor copies all of these from an IosProfile
 * except the properties, which callers such as getDetailed fill in through setProperties.
 */
package com.dalvavio.mobilecontrol.server.rs.iosprofile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSIosProfileDetailedResult extends RSIosProfileResult {

	@XmlElement(required = false, nillable = true)
	protected Date updateDate;

	@XmlElement(required = true, nillable = false)
	protected Date insertDate;

	@XmlElement(required = false, nillable = true)
	protected String updatedby;

	@XmlElement(required = false, nillable = true)
	protected String insertedby;

	@XmlElement(required = true, nillable = false)
	protected String description;

	/**
	 * Stays null unless set after construction, so create responses carry no property list.
	 */
	@XmlElement(required = false, nillable = true)
	protected List<RSMoProperty> properties;

	public RSIosProfileDetailedResult(IosProfile profile, Long customerId) {
		super(profile, customerId);
		this.updateDate = profile.getUpdateDate();
		this.updatedby = profile.getUpdatedBy();
		this.insertDate = profile.getInsertDate();
		this.description = profile.getDescription();
		this.insertedby = profile.getInsertedBy();
	}

	/**
	 * No-argument constructor for JAXB or JSON binding. It leaves every field at its default,
	 * while the base class sets editable to true.
	 */
	public RSIosProfileDetailedResult() {
	}

	/** @return the updateDate */
	public Date getUpdateDate()
	{
		return updateDate;
	}

	/** @return the insertDate */
	public Date getInsertDate()
	{
		return insertDate;
	}

	/** @return the updatedby */
	public String getUpdatedby()
	{
		return updatedby;
	}

	/** @return the insertedby */
	public String getInsertedby()
	{
		return insertedby;
	}

	/** @return the description */
	public String getDescription()
	{
		return description;
	}

	/** @return the properties */
	public List<RSMoProperty> getProperties()
	{
		return properties;
	}

	/** @param properties the properties to set */
	public void setProperties(List<RSMoProperty> properties)
	{
		this.properties = properties;
	}

	/**
	 * Builds a log text from the audit fields only, skipping any that are null. Each written field
	 * is followed by ", ", so the text ends, for example, "insertDate=..., ]". Description,
	 * properties and the base fields are left out.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("RSIosProfileDetailed [");
		if (updateDate != null) {
			builder.append("updateDate=");
			builder.append(updateDate);
			builder.append(", ");
		}
		if (insertDate != null) {
			builder.append("insertDate=");
			builder.append(insertDate);
			builder.append(", ");
		}
		if (updatedby != null) {
			builder.append("updatedby=");
			// The user names go through AdditionalStringUtils before being appended, instead of
			// being written directly.
			builder.append(AdditionalStringUtils.obfuscate(updatedby));
			builder.append(", ");
		}
		if (insertedby != null) {
			builder.append("insertedby=");
			builder.append(AdditionalStringUtils.obfuscate(insertedby));
			builder.append(", ");
		}
		builder.append("]");
		return builder.toString();
	}
}
