/*
 * Device row for the lazy device table that carries seven extra values beside the entity state:
 * two translated strings and five int ordinals. The long constructor copies the Device attributes
 * in through the inherited setters and stores the extra values in its own fields, so one object
 * can be built directly from a query result row. When it is selected through a JPA constructor
 * expression, the selected expressions must match this parameter list in number, order and type.
 * The remaining methods are plain accessors for the extra values.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.util.Date;

public class DeviceWrapper extends Device implements HasId {

	private static final long serialVersionUID = -2686386220370161406L;

	/**
	 * Holds whatever text the query supplied; nothing here derives it from managementType.
	 */
	private String managementTypeTranslated;

	/**
	 * The ordinal fields are primitive ints, so a constructor select must supply non-null values
	 * for them; a null cannot be passed to an int parameter.
	 */
	private int managedStateOrdinal;

	private int easOrdinal;

	private int nacOrdinal;

	private int containerStateOrdinal;

	private int sspStateOrdinal;

	/**
	 * Holds whatever text the query supplied; nothing here derives it from deviceOwner.
	 */
	private String deviceOwnerTranslated;

	/**
	 * Parameters up to managementType fill inherited Device state, and the last seven fill this
	 * class's own fields.
	 */
	public DeviceWrapper(Long deviceId, DeviceGroup deviceGroup, User user, Os os, String name, String description,
			String email, Date insertDate, Date lastSeenDate, ManagedState managedState, Boolean compliant,
			EASState easState, ContainerState containerState, Boolean containerActive, DeviceOwner deviceOwner,
			NACState nacState, SSPState sspState, ComplianceViolationSeverity complianceViolationSeverity,
			String modelName, ManagementType managementType, String managementTypeTranslated, int managedStateOrdinal,
			int easOrdinal, int nacOrdinal, int containerStateOrdinal, int sspStateOrdinal,
			String deviceOwnerTranslated) {
		super();
		setDeviceId(deviceId);
		setDeviceGroup(deviceGroup);
		setUser(user);
		setOs(os);
		setName(name);
		setDescription(description);
		setEmail(email);
		setInsertDate(insertDate);
		setLastSeenDate(lastSeenDate);
		setManagedState(managedState);
		setCompliant(compliant);
		setEasState(easState);
		setContainerState(containerState);
		setContainerActive(containerActive);
		setDeviceOwner(deviceOwner);
		setNacState(nacState);
		setSspState(sspState);
		setComplianceViolationSeverity(complianceViolationSeverity);
		setModelName(modelName);
		setManagementType(managementType);

		// These values have no Device counterpart, so they are assigned directly to this class's
		// fields.
		this.managementTypeTranslated = managementTypeTranslated;
		this.managedStateOrdinal = managedStateOrdinal;
		this.easOrdinal = easOrdinal;
		this.nacOrdinal = nacOrdinal;
		this.containerStateOrdinal = containerStateOrdinal;
		this.sspStateOrdinal = sspStateOrdinal;
		this.deviceOwnerTranslated = deviceOwnerTranslated;
	}

	public String getManagementTypeTranslated() {
		return managementTypeTranslated;
	}

	public void setManagementTypeTranslated(String managementTypeTranslated) {
		this.managementTypeTranslated = managementTypeTranslated;
	}

	public int getManagedStateOrdinal() {
		return managedStateOrdinal;
	}

	public void setManagedStateOrdinal(int managedStateOrdinal) {
		this.managedStateOrdinal = managedStateOrdinal;
	}

	public int getEasOrdinal() {
		return easOrdinal;
	}

	public void setEasOrdinal(int easOrdinal) {
		this.easOrdinal = easOrdinal;
	}

	public int getNacOrdinal() {
		return nacOrdinal;
	}

	public void setNacOrdinal(int nacOrdinal) {
		this.nacOrdinal = nacOrdinal;
	}

	public int getContainerStateOrdinal() {
		return containerStateOrdinal;
	}

	public void setContainerStateOrdinal(int containerStateOrdinal) {
		this.containerStateOrdinal = containerStateOrdinal;
	}

	public int getSspStateOrdinal() {
		return sspStateOrdinal;
	}

	public void setSspStateOrdinal(int sspStateOrdinal) {
		this.sspStateOrdinal = sspStateOrdinal;
	}

	public String getDeviceOwnerTranslated() {
		return deviceOwnerTranslated;
	}

	public void setDeviceOwnerTranslated(String deviceOwnerTranslated) {
		this.deviceOwnerTranslated = deviceOwnerTranslated;
	}

}
