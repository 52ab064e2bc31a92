/*
 * Exports a Windows desktop profile revision using only the shared fields filled by
 * CentralExportManagedObjectRevisionJSON.fromEntity; this subclass declares no fields of its own.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileRevision;

public class CentralExportWindowsDesktopProfileRevisionJSON extends CentralExportManagedObjectRevisionJSON {

    public static CentralExportWindowsDesktopProfileRevisionJSON fromEntity( Customer customer, WindowsDesktopProfileRevision desktopProfileRevision ) {
        CentralExportWindowsDesktopProfileRevisionJSON desktopProfileRevisionJSON = new CentralExportWindowsDesktopProfileRevisionJSON();
        // The base factory fills and returns this same instance, so nothing further needs setting.
        desktopProfileRevisionJSON = CentralExportManagedObjectRevisionJSON.fromEntity( customer, desktopProfileRevision, desktopProfileRevisionJSON );
        return desktopProfileRevisionJSON;
    }

}
