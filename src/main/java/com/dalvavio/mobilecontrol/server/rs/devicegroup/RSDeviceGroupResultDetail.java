package com.dalvavio.mobilecontrol.server.rs.devicegroup;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * BO of Devicegroup. Full information.
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class RSDeviceGroupResultDetail extends RSDeviceGroupResult {

	/**
	 * Logger for RSDeviceGroupResultDetail class.
	 */
	@JsonIgnore
	private static final Logger logger = Logger.getLogger(RSDeviceGroupResultDetail.class);

	/**
	 * No-argument constructor for deserialization; deviceIds stays null until set.
	 */
	public RSDeviceGroupResultDetail(){}

	/**
	 * Constructor.
	 * @param devicegroup
	 */
	public RSDeviceGroupResultDetail(DeviceGroup devicegroup) {
		// The parent constructor runs first and fails on a group without both compliance criteria
		// sets, before any detail field is copied.
		super(devicegroup);
		this.updateDate=devicegroup.getUpdateDate();
		this.insertDate=devicegroup.getInsertDate();
		this.updatedby=devicegroup.getUpdatedBy();
		this.insertedby=devicegroup.getInsertedBy();

		// devices
		if(devicegroup.getDevices()!=null){
			deviceIds = new ArrayList<Long>();
			for (Device dev : devicegroup.getDevices()) {
				// Only the ids are kept, in the order the group's collection returns them;
				// duplicates in that collection would be kept too.
				deviceIds.add(dev.getDeviceId());

			}
		}
	}

	/**
	 *  Date of last update of this entity.
	 */
	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	* @param updateDate the updateDate to set
	*/
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}






	/**
	 *  Date on which this device group was inserted.
	 */
	public Date getInsertDate() {
		return insertDate;
	}

	/**
	* @param insertDate the insertDate to set
	*/
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}






	/**
	 *  CASL of console admin who updated this device group.
	 */
	public String getUpdatedby() {
		return updatedby;
	}

	/**
	* @param updatedby the updatedby to set
	*/
	public void setUpdatedby(String updatedby) {
		this.updatedby = updatedby;
	}






	/**
	 *  CASL of console admin who inserted this device group.
	 */
	public String getInsertedby() {
		return insertedby;
	}

	/**
	* @param insertedby the insertedby to set
	*/
	public void setInsertedby(String insertedby) {
		this.insertedby = insertedby;
	}






	/**
	 *  List of devices in this group
	 */
	public List<Long> getDeviceIds() {
		return deviceIds;
	}

	/**
	* @param deviceIds the deviceIds to set
	*/
	public void setDeviceIds(List<Long> deviceIds) {
		this.deviceIds = deviceIds;
	}

	/**
	 * Value of json
	 * @param value
	 * @return
	 */
	public static RSDeviceGroupResultDetail valueOf(final String value) {
		RSDeviceGroupResultDetail result;
		try {
			// Reads into the detail class so both the inherited and the detail fields are filled
			// from one JSON document.
			result= JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(value, RSDeviceGroupResultDetail.class);
		} catch (IOException e) {
			logger.error("could not read RSDeviceGroupResultDetail object",e);
			// Parse failures become a 400 response after logging, matching the base class.
			throw new WebApplicationException(Status.BAD_REQUEST);
		}
		return result;
	}

	/**
	 *  Date of last update of this entity.
	 */
	@XmlElement(required = false, nillable = true)
	protected Date updateDate;

	/**
	 *  Date on which this device group was inserted.
	 */
	@XmlElement(required = true, nillable = false)
	protected Date insertDate;

	/**
	 *  CASL of console admin who updated this device group.
	 */
	@XmlElement(required = false, nillable = true)
	protected String updatedby;

	/**
	 *  CASL of console admin who inserted this device group.
	 */
	@XmlElement(required = false, nillable = true)
	protected String insertedby;

	/**
	 *  List of devices in this group
	 */
	@XmlElement(required = false, nillable = true)
	protected List<Long> deviceIds;
}
