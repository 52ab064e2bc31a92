/*
 * Flattens a device entity into a record of ids, strings and dates for REST responses, and can
 * also parse such a record from JSON text. The constructor keeps only the ids of the linked group,
 * user and OS, and the text form of each state. The editable flag records whether the caller's
 * customer owns the device group. The no-argument constructor serves framework instantiation, and
 * valueOf builds the type from a single string.
 */
package com.dalvavio.mobilecontrol.server.rs.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDeviceResult {

	@JsonIgnore
    private static final Logger logger = Logger.getLogger(RSDeviceResult.class);

	@XmlElement(required = true, nillable = false)
    protected Long deviceId;

	@XmlElement(required = true, nillable = false)
	protected Long deviceGroup;

	/**
	 * Null when the device has no linked user, which is why this is the only nillable id element.
	 */
	@XmlElement(required = true, nillable = true)
	protected Long user;

	@XmlElement(required = true, nillable = false)
	protected Long os;

	@XmlElement(required = true, nillable = false)
	protected String name;

	@XmlElement(required = true, nillable = true)
	protected String description;

	@XmlElement(required = true, nillable = true)
	protected String phonenumber;

	@XmlElement(required = true, nillable = true)
	protected String email;

	@XmlElement(required = true, nillable = true)
	protected Date lastSeenDate;

	@XmlElement(required = true, nillable = true)
	protected Date lastNativeSyncDate;

	@XmlElement(required = true, nillable = true)
	protected Date lastAppSyncDate;

	@XmlElement(required = true, nillable = false)
	protected String managedState;

	@XmlElement(required = true, nillable = false)
	protected String compliant;

	@XmlElement(required = true, nillable = false)
	protected String easState;

	@XmlElement(required = true, nillable = false)
	protected String containerState;

	@XmlElement(required = true, nillable = false)
	protected String deviceOwner;

	@XmlElement(required = true, nillable = false)
	protected String nacState;

	@XmlElement(required = true, nillable = true)
	protected String modelName;

	@XmlElement(required = true, nillable = false)
	protected boolean editable;

	/**
	 * Apart from the user, every linked object is dereferenced without a null check, so a device
	 * lacking a group, OS or any of the five states, or a null customerId, ends in a
	 * NullPointerException.
	 */
	public RSDeviceResult(com.dalvavio.mobilecontrol.server.commons.device.Device d, Long customerId) {
		deviceId = d.getDeviceId();
		deviceGroup = d.getDeviceGroup().getDeviceGroupId();
		if (d.getUser() != null) {
			user = d.getUser().getUserId();
		} else {
			user = null;
		}
		os = d.getOs().getOsId();
		name = d.getName();
		description = d.getDescription();
		phonenumber = d.getPhonenumber();
		email = d.getEffectiveEmail();
		lastSeenDate = d.getLastSeenDate();
		lastNativeSyncDate = d.getLastNativeSyncDate();
		lastAppSyncDate = d.getLastAppSyncDate();
		managedState = d.getManagedState().toString();
		// String.valueOf converts the compliance value without calling a method on it, so unlike
		// the toString calls around it, a null object yields "null".
		compliant = String.valueOf(d.getCompliant());
		easState = d.getEasState().toString();
		containerState = d.getContainerState().toString();
		deviceOwner = d.getDeviceOwner().toString();
		nacState = d.getNacState().toString();
		modelName = d.getModelName();
		// Long.equals compares values, so caller customer 7 against a group owned by customer 7
		// gives true, and against customer 8 gives false.
		editable = customerId.equals(d.getDeviceGroup().getCustomer().getCustomerId());
	}

	/**
	 * Leaves every other field null but marks the record editable.
	 */
	public RSDeviceResult() {
        this.editable = true;
	}

	public String getName() {
		return name;
	}

	public Long getDeviceId() {
		return deviceId;
	}

	public Long getDeviceGroup() {
		return deviceGroup;
	}

	public Long getUser() {
		return user;
	}

	public Long getOs() {
		return os;
	}

	public String getDescription() {
		return description;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getEmail() {
		return email;
	}

	public Date getLastSeenDate() {
		return lastSeenDate;
	}

	public Date getLastNativeSyncDate() {
		return lastNativeSyncDate;
	}

	public Date getLastAppSyncDate() {
		return lastAppSyncDate;
	}

	public String getManagedState() {
		return managedState;
	}

	public String getCompliant() {
		return compliant;
	}

	public String getEasState() {
		return easState;
	}

	public String getContainerState() {
		return containerState;
	}

	public String getDeviceOwner() {
		return deviceOwner;
	}

	public String getNacState() {
		return nacState;
	}

	public String getModelName() {
		return modelName;
	}

	public boolean isEditable() {
	    return editable;
    }

	/**
	 * Parses JSON with the shared unconfigured Jackson mapper; JAX-RS can use a static
	 * valueOf(String) like this one to turn a request parameter into this type. A read failure is
	 * logged and rethrown as a WebApplicationException with status 400, so a malformed parameter
	 * becomes a client error.
	 */
	public static RSDeviceResult valueOf(String value){
	    try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(value, RSDeviceResult.class);
        } catch (IOException e) {
	        logger.error("could not read rs device", e);
	        throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }
}
