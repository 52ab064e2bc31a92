/*
 * Holds one Google user's name, email and Google user id, fixed at construction, plus a mutable
 * flag telling whether an Android for Work app license is assigned to that user.
 */
package com.dalvavio.mobilecontrol.server.commons.afw;

import java.io.Serializable;

/**
 * A Google user of a customer and whether a license of an Android for Work app is assigned to it.
 */
public class AFWAppAssignedUser implements Serializable {

    private static final long serialVersionUID = -6310972645315294117L;

    private final String firstName;

    private final String lastName;

    private final String email;

    // the Google user id
    private final String internalAfwId;

    /**
     * Starts false because the constructor does not set it; setAssigned is the only way to change
     * it and is the sole mutable state of the object.
     */
    private boolean assigned;

    public AFWAppAssignedUser(String firstName, String lastName, String email, String internalAfwId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.internalAfwId = internalAfwId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getInternalAfwId() {
        return internalAfwId;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

    /**
     * The result includes the names and email, so any log line printing this object records them.
     */
    @Override
    public String toString() {
        return "AFWAppAssignedUser [firstName=" + firstName + ", lastName=" + lastName + ", email=" + email
                + ", internalAfwId=" + internalAfwId + ", assigned=" + assigned + "]";
    }
}
