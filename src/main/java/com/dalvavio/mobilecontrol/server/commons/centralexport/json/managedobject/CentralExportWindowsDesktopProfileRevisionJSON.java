/*
 * Turns one managed object revision into a JSON entry tagged with the type name
 * windowsdesktopprofilerevision, and leaves all field copying to the shared revision converter.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

@JsonTypeName("windowsdesktopprofilerevision")
public class CentralExportWindowsDesktopProfileRevisionJSON extends CentralExportManagedObjectRevisionJSON {

    /**
     * Accepts any ManagedObjectRevision subtype and reads the customer from the revision itself,
     * so callers pass only the export, the customer key and the revision.
     */
    public static <T extends ManagedObjectRevision> CentralExportWindowsDesktopProfileRevisionJSON fromEntity(final CentralExportJSON json,
                                                                                                              final byte[] customerKey,
                                                                                                              final T entity) {
        CentralExportWindowsDesktopProfileRevisionJSON exportJSON = new CentralExportWindowsDesktopProfileRevisionJSON();
        return CentralExportManagedObjectRevisionJSON.fromEntity(json, customerKey, entity.getCustomer(), entity, exportJSON);
    }

}
