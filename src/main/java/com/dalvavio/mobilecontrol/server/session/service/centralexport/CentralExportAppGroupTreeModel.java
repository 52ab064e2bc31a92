/*
 * Passes an app group's ID and name to AbstractCentralExportTreeModel's constructor and adds no
 * state of its own.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

public class CentralExportAppGroupTreeModel extends
        AbstractCentralExportTreeModel {

    public CentralExportAppGroupTreeModel(final Long id, final String name) {
        super(id, name);
    }

}
