/*
 * Passes a compliance entry's ID and name to AbstractCentralExportTreeModel's constructor and adds
 * no state of its own.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

public class CentralExportComplianceTreeModel extends
        AbstractCentralExportTreeModel {

    public CentralExportComplianceTreeModel(final Long id, final String name) {
        super(id, name);
    }

}
