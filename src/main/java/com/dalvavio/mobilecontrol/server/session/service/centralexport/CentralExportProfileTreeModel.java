package com.dalvavio.mobilecontrol.server.session.service.centralexport;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;

/**
 * Profile tree element that also records its managed object type, its identifier and the app
 * groups left out of the transfer.
 */
public class CentralExportProfileTreeModel extends AbstractCentralExportTreeModel {
    private ManagedObjectType managedObjectType;
    private String profileIdentifier;
    /**
     * Has a getter but no setter, so it is fixed at construction.
     */
    private String notAssignedAppGroupNames;

    /**
     * None of the extra arguments are checked, so any of them may be null.
     */
    public CentralExportProfileTreeModel(final Long id, final String name, ManagedObjectType managedObjectType, String profileIdentifier, String notAssignedAppGroupNames) {
        super(id, name);
        this.managedObjectType = managedObjectType;
        this.profileIdentifier = profileIdentifier;
        this.notAssignedAppGroupNames = notAssignedAppGroupNames;
    }

    public ManagedObjectType getManagedObjectType() {
        return managedObjectType;
    }


    public void setManagedObjectType(ManagedObjectType managedObjectType) {
        this.managedObjectType = managedObjectType;
    }

    /**
     * @return names of the app groups which are not assigned to the profile
     */
    public String getNotAssignedAppGroupNames() {
        return notAssignedAppGroupNames;
    }

    /**
     * @return String containing the profile identifier
     */
    public String getProfileIdentifier() {
        return profileIdentifier;
    }

    /**
     * sets the value of a profile identifier
     *
     * @param profileIdentifier identifier to set
     */
    public void setProfileIdentifier(String profileIdentifier) {
        this.profileIdentifier = profileIdentifier;
    }
}
