/*
 * A serializable holder for one profile or policy shown as a row of a device's policy table, with
 * only getters and setters. One class serves several platforms: type takes an Android profile
 * type, typeIos an iOS profile type and chromePolicyType a Chrome policy type. Any of these may be
 * null, because nothing sets a default. installed is a primitive flag that starts as false.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;

import java.io.Serializable;

/**
 * A policy assigned to or installed on the shown device, as one row of the device's policy
 * table: texts, localized state, error and the type of the platform.
 */
public class AssignedProfileContainer implements Serializable {

    private static final long serialVersionUID = 12790878987121L;

    private String name;

    private String description;

    private String version;

    /**
     * state holds the text as it is given; this class does no lookup or translation of it.
     */
    private String state;

    private String error;

    private Long managedObjectId;

    /**
     * uuid is kept next to managedObjectId. The two are stored separately, and nothing here keeps
     * them consistent.
     */
    private String uuid;

    private boolean installed;

    /**
     * The three type fields are independent of each other; no method checks how many of them are
     * set.
     */
    private AndroidProfileType type;

    private IosProfileType typeIos;

    private ChromePolicyType chromePolicyType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Long getManagedObjectId() {
        return managedObjectId;
    }

    public void setManagedObjectId(Long managedObjectId) {
        this.managedObjectId = managedObjectId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public AndroidProfileType getType() {
        return type;
    }

    public void setType(AndroidProfileType type) {
        this.type = type;
    }

    public IosProfileType getTypeIos() {
        return typeIos;
    }

    public void setTypeIos(IosProfileType typeIos) {
        this.typeIos = typeIos;
    }

    public ChromePolicyType getChromePolicyType() {
        return chromePolicyType;
    }

    public void setChromePolicyType(ChromePolicyType chromePolicyType) {
        this.chromePolicyType = chromePolicyType;
    }

}
