/*
 * Passes an app's ID and name to AbstractCentralExportTreeModel's constructor and adds nothing
 * else.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

public class CentralExportAppTreeModel extends AbstractCentralExportTreeModel {

    public CentralExportAppTreeModel(final Long id, final String name) {
        super(id, name);
    }

}
