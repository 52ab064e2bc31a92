package com.dalvavio.mobilecontrol.server.session.service.centralexport;

/**
 * Stands alone rather than extending the tree model base class, so it has no id; it pairs a
 * display name with the identifier of a profile to delete.
 */
public class CentralExportProfileErrorTreeModel {
    private String name;
    private String profileNameToDelete;

    /**
     * CentralExportProfileErrorTreeModel constructor taking the name of the tree element and the profileNameToDelete as
     * parameter.
     *
     * @param name                name of the tree element
     * @param profileNameToDelete identifier of the profile which is to be deleted
     */
    public CentralExportProfileErrorTreeModel(String name, String profileNameToDelete) {
        // Calls Object's constructor only; no base-class state is set here.
        super();
        this.name = name;
        this.profileNameToDelete = profileNameToDelete;
    }

    /**
     * @return name of the tree element
     */
    public String getName() {
        return name;
    }

    /**
     * sets name of the tree element
     *
     * @param name name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return identifier of the profile which is to be deleted
     */
    public String getProfileNameToDelete() {
        return profileNameToDelete;
    }

    /**
     * sets identifier of the profile which is to be deleted
     *
     * @param profileNameToDelete profile identifier to set.
     */
    public void setProfileNameToDelete(String profileNameToDelete) {
        this.profileNameToDelete = profileNameToDelete;
    }
}
