/*
 * Extends Device with values worked out in advance that one constructor call can supply:
 * translated texts for the management type and the owner, and integer ordinals for several state
 * enums. The constructor copies the twenty Device values through the inherited setters and then
 * stores the seven extra values directly. The getters and setters for the extras only read and
 * write those fields, and nothing here derives the extras from the Device values.
 */
package com.dalvavio.mobilecontrol.server.commons.lazyloading;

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

/**
 * Device projection for constructor queries, carrying additional translated and ordinal values.
 * 
 */
public class DeviceWrapper extends Device implements HasId {

    private static final long serialVersionUID = -2686386220370161406L;

    /**
     * Display text for the management type, taken as given by the caller and never computed from
     * getManagementType.
     */
    private String managementTypeTranslated;
    /**
     * These ints hold ordinals passed in by the caller; nothing here derives them from or checks
     * them against the enum values given to the constructor.
     */
    private int managedStateOrdinal;
    private int easOrdinal;
    private int nacOrdinal;
    private int containerStateOrdinal;
    private int sspStateOrdinal;
    /**
     * Display text for the owner, taken as given like managementTypeTranslated.
     */
    private String deviceOwnerTranslated;

    /**
     * A constructor expression calls this by position, so the selected values must follow this
     * exact order and these types, with the twenty Device values first and the seven extras last;
     * the int parameters cannot take null.
     */
    public DeviceWrapper(Long deviceId, DeviceGroup deviceGroup, User user, Os os, String name, String description, String email, Date insertDate,
                Date lastSeenDate, ManagedState managedState, Boolean compliant, EASState easState, ContainerState containerState, Boolean containerActive,
                DeviceOwner deviceOwner, NACState nacState, SSPState sspState, ComplianceViolationSeverity complianceViolationSeverity, String modelName,
                ManagementType managementType, String managementTypeTranslated, int managedStateOrdinal, int easOrdinal, int nacOrdinal,
                int containerStateOrdinal, int sspStateOrdinal, String deviceOwnerTranslated) {
        // The Device part goes through the inherited setters, so whatever those setters do also
        // runs for each value passed here.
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
        // The extras live only in this subclass, so reading them needs a DeviceWrapper reference
        // rather than a plain Device.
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

    /**
     * Returns the ordinal as it was set, not one recomputed from getManagedState.
     */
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
