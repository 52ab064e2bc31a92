/*
 * Builds the export form of a macOS policy revision. The shared revision fields are copied by the
 * generic CentralExportManagedObjectRevisionJSON.fromEntity, then the macOS policy identifier and
 * type are set on the same instance.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;

public class CentralExportMacOsPolicyRevisionJSON extends CentralExportManagedObjectRevisionJSON {
    private String macOsPolicyIdentifier;
    private MacOsPolicyType macOsPolicyType;

    public static CentralExportMacOsPolicyRevisionJSON fromEntity( Customer customer, MacOsPolicyRevision macOsPolicyRevision ) {
        CentralExportMacOsPolicyRevisionJSON macOsPolicyRevisionJSON = new CentralExportMacOsPolicyRevisionJSON();

        // The base factory fills the shared fields on this instance and returns it unchanged in
        // identity, typed as this subclass.
        macOsPolicyRevisionJSON = CentralExportManagedObjectRevisionJSON.fromEntity( customer, macOsPolicyRevision, macOsPolicyRevisionJSON );

        // Added after the base call because these two values exist only on the macOS policy
        // revision.
        macOsPolicyRevisionJSON.setMacOsPolicyIdentifier( macOsPolicyRevision.getMacOsPolicyIdentifier() );
        macOsPolicyRevisionJSON.setMacOsPolicyType( macOsPolicyRevision.getMacOsPolicyType() );

        return macOsPolicyRevisionJSON;
    }

    public String getMacOsPolicyIdentifier() {
        return macOsPolicyIdentifier;
    }

    public void setMacOsPolicyIdentifier( String macOsPolicyIdentifier ) {
        this.macOsPolicyIdentifier = macOsPolicyIdentifier;
    }

    public MacOsPolicyType getMacOsPolicyType() {
        return macOsPolicyType;
    }

    public void setMacOsPolicyType( MacOsPolicyType macOsPolicyType ) {
        this.macOsPolicyType = macOsPolicyType;
    }
}
