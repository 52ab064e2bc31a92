package com.dalvavio.mobilecontrol.server.session.service.centralexport;

/**
 * Tree element for an approved AFW app, holding only the id and name passed to the base class.
 */
public class CentralExportApprovedAfwAppTreeModel extends AbstractCentralExportTreeModel {
    /**
     * Tree element for an approved AFW app.
     *
     * @param id   ID of the approved AFW app
     * @param name name of the approved AFW app
     */
    public CentralExportApprovedAfwAppTreeModel(final Long id, final String name) {
        super(id, name);
    }
}
