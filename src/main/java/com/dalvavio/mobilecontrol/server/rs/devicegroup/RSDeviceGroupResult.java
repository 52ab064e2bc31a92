package com.dalvavio.mobilecontrol.server.rs.devicegroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * BO of Devicegroup.
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class RSDeviceGroupResult {

	/**
	 * Logger for RSDeviceGroupResult class.
	 */
	@JsonIgnore
	private static final Logger logger = Logger.getLogger(RSDeviceGroupResult.class);

	/**
	 *  The unique identifier of this device group within this server.
	 */
	public Long getDevicegroupId() {
		return devicegroupId;
	}

	/**
	 * No-argument constructor used when Jackson or JAXB build the object from a request body;
	 * every field starts null or false.
	 */
	public RSDeviceGroupResult(){}

	/**
	 * Constructor.
	 * @param devicegroup
	 */
	public RSDeviceGroupResult(DeviceGroup devicegroup) {
		// Copies the group's values at construction time; later changes to the DeviceGroup are not
		// reflected in this result.
		this.devicegroupId=devicegroup.getDeviceGroupId();
		this.name=devicegroup.getName();
		this.description=devicegroup.getDescription();
		// A null flag on the group becomes false here, since the field is a primitive boolean and
		// cannot hold null.
		this.autoEnrollmentEnabled= devicegroup.getAutoEnrollmentEnabled()!=null ? devicegroup.getAutoEnrollmentEnabled() : false;
		this.autoEnrollmentUrl=devicegroup.getAutoEnrollmentUrl();
		// The group must carry both a corporate and an employee compliance criteria set; if either
		// is null this constructor throws a NullPointerException.
		this.corporateComplianceCriteriaSetId= devicegroup.getCorporateComplianceCriteriaSet().getComplianceCriteriaSetId();
		this.employeeComplianceCriteriaSetId= devicegroup.getEmployeeComplianceCriteriaSet().getComplianceCriteriaSetId();
	}

	/**
	* @param devicegroupId the devicegroupId to set
	*/
	public void setDevicegroupId(Long devicegroupId) {
		this.devicegroupId = devicegroupId;
	}

	/**
	 *  The user given name for this device group.
	 */
	public String getName() {
		return name;
	}

	/**
	* @param name the name to set
	*/
	public void setName(String name) {
		this.name = name;
	}








	/**
	 *  An optional user given description of this device group.
	 */
	public String getDescription() {
		return description;
	}

	/**
	* @param description the description to set
	*/
	public void setDescription(String description) {
		this.description = description;
	}








	/**
	 *  Indicates if the automatic device enrollment is enabled for this devicegroup.
	 */
	public boolean isAutoEnrollmentEnabled() {
		return autoEnrollmentEnabled;
	}

	/**
	* @param autoEnrollmentEnabled the autoEnrollmentEnabled to set
	*/
	public void setAutoEnrollmentEnabled(boolean autoEnrollmentEnabled) {
		this.autoEnrollmentEnabled = autoEnrollmentEnabled;
	}








	/**
	 *  The enrollment URL to register for automatically enrolling/register a device.
	 */
	public String getAutoEnrollmentUrl() {
		return autoEnrollmentUrl;
	}

	/**
	* @param autoEnrollmentUrl the autoEnrollmentUrl to set
	*/
	public void setAutoEnrollmentUrl(String autoEnrollmentUrl) {
		this.autoEnrollmentUrl = autoEnrollmentUrl;
	}








	/**
	 *  The Id of the Compliance Criteria Set assigned to this device group applied to devices marked as "CORPORATE" ("employee = false").
	 */
	public Long getCorporateComplianceCriteriaSetId() {
		return corporateComplianceCriteriaSetId;
	}

	/**
	* @param corporateComplianceCriteriaSetId the corporateComplianceCriteriaSetId to set
	*/
	public void setCorporateComplianceCriteriaSetId(Long corporateComplianceCriteriaSetId) {
		this.corporateComplianceCriteriaSetId = corporateComplianceCriteriaSetId;
	}








	/**
	 *  The Id of the Compliance Criteria Set assigned to this device group applied to devices marked as "EMPLOYEE" ("employee = true").
	 */
	public Long getEmployeeComplianceCriteriaSetId() {
		return employeeComplianceCriteriaSetId;
	}

	/**
	* @param employeeComplianceCriteriaSetId the employeeComplianceCriteriaSetId to set
	*/
	public void setEmployeeComplianceCriteriaSetId(Long employeeComplianceCriteriaSetId) {
		this.employeeComplianceCriteriaSetId = employeeComplianceCriteriaSetId;
	}

	/**
	 * Value of json
	 * @param value
	 * @return
	 */
	public static RSDeviceGroupResult valueOf(final String value) {
		RSDeviceGroupResult result;
		try {
			// Unknown JSON properties are ignored because of the class annotation, so only listed
			// fields are read and extra ones are dropped silently.
			result= JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(value, RSDeviceGroupResult.class);
		} catch (IOException e) {
			logger.error("could not read RSDeviceGroupResult object",e);
			throw new WebApplicationException(Status.BAD_REQUEST);
		}
		return result;
	}

	/**
	 *  The unique identifier of this device group within this server.
	 */
	@XmlElement(required = true, nillable = false)
	protected Long devicegroupId;

	/**
	 *  The user given name for this device group.
	 */
	@XmlElement(required = true, nillable = false)
	protected String name;

	/**
	 *  An optional user given description of this device group.
	 */
	@XmlElement(required = true, nillable = false)
	protected String description;

	/**
	 *  Indicates if the automatic device enrollment is enabled for this devicegroup.
	 */
	@XmlElement(required = true, nillable = true)
	protected boolean autoEnrollmentEnabled;

	/**
	 *  The enrollment URL to register for automatically enrolling/register a device.
	 */
	@XmlElement(required = true, nillable = true)
	protected String autoEnrollmentUrl;

	/**
	 *  The Id of the Compliance Criteria Set assigned to this device group applied to devices marked as "CORPORATE" ("employee = false").
	 */
	@XmlElement(required = true, nillable = false)
	protected Long corporateComplianceCriteriaSetId;

	/**
	 *  The Id of the Compliance Criteria Set assigned to this device group applied to devices marked as "EMPLOYEE" ("employee = true").
	 */
	@XmlElement(required = true, nillable = false)
	protected Long employeeComplianceCriteriaSetId;
}
