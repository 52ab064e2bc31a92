/*
 * Builds the export form of an iOS profile revision. The shared revision fields come from the
 * generic CentralExportManagedObjectRevisionJSON.fromEntity, and the iOS profile identifier and
 * type are added on top.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;

public class CentralExportIosProfileRevisionJSON extends CentralExportManagedObjectRevisionJSON {

    private String iosProfileIdentifier;
    private IosProfileType iosProfileType;

    public static CentralExportIosProfileRevisionJSON fromEntity( Customer customer, IosProfileRevision iosProfileRevision ) {
        CentralExportIosProfileRevisionJSON iosProfileRevisionJSON = new CentralExportIosProfileRevisionJSON();

        // Hands the new instance to the base factory, which fills the shared fields and returns
        // the same object typed as this subclass.
        iosProfileRevisionJSON = CentralExportManagedObjectRevisionJSON.fromEntity( customer, iosProfileRevision, iosProfileRevisionJSON );

        // Only these iOS-specific values are set here; everything else was filled by the base
        // call.
        iosProfileRevisionJSON.setIosProfileIdentifier( iosProfileRevision.getIosProfileIdentifier() );
        iosProfileRevisionJSON.setIosProfileType( iosProfileRevision.getIosProfileType() );

        return iosProfileRevisionJSON;
    }

    public String getIosProfileIdentifier() {
        return iosProfileIdentifier;
    }

    public void setIosProfileIdentifier( String iosProfileIdentifier ) {
        this.iosProfileIdentifier = iosProfileIdentifier;
    }

    public IosProfileType getIosProfileType() {
        return iosProfileType;
    }

    public void setIosProfileType( IosProfileType iosProfileType ) {
        this.iosProfileType = iosProfileType;
    }

}
