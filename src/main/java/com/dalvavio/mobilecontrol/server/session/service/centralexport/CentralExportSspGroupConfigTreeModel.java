/*
 * Passes an SSP group config's ID and name to AbstractCentralExportTreeModel's constructor and
 * adds no state.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

public class CentralExportSspGroupConfigTreeModel extends AbstractCentralExportTreeModel {

    public CentralExportSspGroupConfigTreeModel(final Long id, final String name) {
        super(id, name);
    }

}
