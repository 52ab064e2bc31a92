/*
 * Holds the set of SSP group names for an import preview. The set is null until setSspGroupNames
 * is called.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import java.util.Set;

public class CentralExportImportPreviewJSON {

    private Set<String> sspGroupNames;

    public CentralExportImportPreviewJSON() {
    }

    public Set<String> getSspGroupNames() {
	return sspGroupNames;
    }

    public void setSspGroupNames(Set<String> sspGroupNames) {
	this.sspGroupNames = sspGroupNames;
    }
}
