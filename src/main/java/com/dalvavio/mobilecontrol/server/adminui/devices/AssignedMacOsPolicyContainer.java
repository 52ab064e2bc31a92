/*
 * A serializable holder for one macOS policy shown as a row of a device's policy table. It has
 * only getters and setters and computes or checks nothing, so the code that builds the row must
 * fill every field the row needs. The type field separates device policies from user policies, and
 * userName carries the user for a user policy.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;

import java.io.Serializable;

/**
 * A macOS policy assigned to the shown device (device policy) or to one of its users (user
 * policy), as one row of the device's policy table.
 */
public class AssignedMacOsPolicyContainer implements Serializable {

    private static final long serialVersionUID = 27053352710470L;

    /**
     * id and managedObjectId are separate values; nothing here relates one to the other.
     */
    private Long id;

    private String name;

    private String description;

    private String version;

    private MacOsPolicyType type;

    /**
     * A plain string that stays null unless set; a device policy row can leave it empty.
     */
    private String userName;

    /**
     * state and error are free text, and nothing here ties an error to a particular state.
     */
    private String state;

    private String error;

    private Long managedObjectId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public MacOsPolicyType getType() {
        return type;
    }

    public void setType(MacOsPolicyType type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

}
