package com.dalvavio.mobilecontrol.server.commons.afw;

import com.google.api.services.androidenterprise.model.GroupLicense;

import java.util.List;

/**
 * Stores information of an Android For Work App and the assigned users.
 */
public class AFWAppLicenseInformation {
    /**
     * Both fields are set once in the constructor and may be null; toString skips whichever is
     * null.
     */
    private GroupLicense groupLicense;
    private List<AFWAppAssignedUser> assignedUser;

    /**
     * Creates a new {@link AFWAppLicenseInformation} object.
     *
     * @param groupLicense GroupLicense information of the Android For Work App.
     * @param assignedUser List of assigned users of the specified App.
     */
    public AFWAppLicenseInformation(GroupLicense groupLicense, List<AFWAppAssignedUser> assignedUser) {
        this.groupLicense = groupLicense;
        // The list is kept as passed, so later changes by the caller show through getAssignedUser.
        this.assignedUser = assignedUser;
    }

    /**
     * @return the groupLicense
     */
    public GroupLicense getGroupLicense() {
        return groupLicense;
    }

    /**
     * @return the assignedUser
     */
    public List<AFWAppAssignedUser> getAssignedUser() {
        return assignedUser;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AFWAppLicenseInformation [");
        if (groupLicense != null) {
            builder.append("groupLicense=");
            builder.append(groupLicense);
            builder.append(", ");
        }
        // The separator after groupLicense is written even when assignedUser is null, giving a
        // trailing ", " before the closing bracket.
        if (assignedUser != null) {
            builder.append("assignedUser=");
            builder.append(assignedUser);
        }
        builder.append("]");
        return builder.toString();
    }
}
