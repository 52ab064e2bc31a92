/*
 * Passes a text template's ID and name to AbstractCentralExportTreeModel's constructor and adds no
 * state.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

public class CentralExportTextTemplateTreeModel extends
        AbstractCentralExportTreeModel {

    public CentralExportTextTemplateTreeModel(final Long id, final String name) {
        super(id, name);
    }

}
