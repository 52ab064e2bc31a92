package com.dalvavio.mobilecontrol.server.session.service.centralexport;

/**
 * Task bundle tree element that also records the profiles it references but which are not part of
 * the transfer.
 */
public class CentralExportTaskbundleTreeModel extends AbstractCentralExportTreeModel {
    /**
     * Set only through the constructor; there is no setter.
     */
    private String profileNamesNotAssigned;

    /**
     * CentralExportTaskbundle tree element.
     *
     * @param id                      id of the task bundle to transfer
     * @param name                    name of the task bundle to transfer
     * @param profileNamesNotAssigned names of the profiles assigned to the task bundle but not transferred
     */
    public CentralExportTaskbundleTreeModel(Long id, String name, String profileNamesNotAssigned) {
        super(id, name);
        this.profileNamesNotAssigned = profileNamesNotAssigned;
    }

    /**
     * @return names of profiles which are assigned to the taskbundle, but which are not included in the transfer.
     */
    public String getProfileNamesNotAssigned() {
        return profileNamesNotAssigned;
    }
}
