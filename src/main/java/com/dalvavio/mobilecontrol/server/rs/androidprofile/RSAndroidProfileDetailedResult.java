/*
 * Extends RSAndroidProfileResult with audit dates and users, a description and an optional
 * property list for detail responses, in a form JAXB and Jackson can serialise. The constructor
 * copies those fields from an AndroidProfile; properties is filled only by callers through
 * setProperties.
 */
package com.dalvavio.mobilecontrol.server.rs.androidprofile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Unknown JSON properties are ignored on deserialisation, so extra fields from a client do not
 * make the read fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
public class RSAndroidProfileDetailedResult extends RSAndroidProfileResult {

	/**
	 * In the XML binding, insertDate and description are required and non-nillable; the other
	 * fields may be absent or nil.
	 */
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

	@XmlElement(required = false, nillable = true)
	protected List<RSMoProperty> properties;

	/**
	 * The constructor copies the audit fields and the description; properties stays null until
	 * setProperties is called.
	 */
	public RSAndroidProfileDetailedResult(final AndroidProfile managedObjectAndroidProfile, final Long customerId) {

		super(managedObjectAndroidProfile, customerId);

		updateDate = managedObjectAndroidProfile.getUpdateDate();
		updatedby = managedObjectAndroidProfile.getUpdatedBy();
		insertDate = managedObjectAndroidProfile.getInsertDate();
		description = managedObjectAndroidProfile.getDescription();
		insertedby = managedObjectAndroidProfile.getInsertedBy();
	}

	/**
	 * JAXB and, by default, Jackson need a no-argument constructor to create instances.
	 */
	public RSAndroidProfileDetailedResult() {

	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public Date getInsertDate() {
		return insertDate;
	}

	public String getUpdatedby() {
		return updatedby;
	}

	public String getInsertedby() {
		return insertedby;
	}

	public String getDescription() {
		return description;
	}

	public List<RSMoProperty> getProperties() {
		return properties;
	}

	public void setProperties(final List<RSMoProperty> properties) {

		this.properties = properties;
	}

	/**
	 * Only non-null audit fields are listed, and the user names pass through AdditionalStringUtils
	 * before they are appended; description and properties are left out. Each field printed is
	 * followed by ", ", so a separator comes right before the closing bracket.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("RSAndroidProfileDetailed [");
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
