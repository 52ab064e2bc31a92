/*
 * Passes an SSP text template's ID and name to AbstractCentralExportTreeModel's constructor and
 * adds no state.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

public class CentralExportSspTextTemplateTreeModel extends AbstractCentralExportTreeModel {

    public CentralExportSspTextTemplateTreeModel(final Long id, final String name) {
        super(id, name);
    }

}
