/*
 * Builds the export form of an Android profile revision. fromEntity creates an empty instance and
 * lets the generic CentralExportManagedObjectRevisionJSON.fromEntity fill the shared revision
 * fields on it. It then adds the Android profile identifier and type, which only this subclass
 * carries.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;

public class CentralExportAndroidProfileRevisionJSON extends CentralExportManagedObjectRevisionJSON {

    private String androidProfileIdentifier;
    private AndroidProfileType androidProfileType;

    public static CentralExportAndroidProfileRevisionJSON fromEntity( Customer customer, AndroidProfileRevision androidProfileRevision ) {
        CentralExportAndroidProfileRevisionJSON androidProfileRevisionJSON = new CentralExportAndroidProfileRevisionJSON();
        // The base method fills and returns the very instance it was given, typed as this
        // subclass, so the reassignment keeps the same object.
        androidProfileRevisionJSON = CentralExportManagedObjectRevisionJSON.fromEntity( customer, androidProfileRevision, androidProfileRevisionJSON );
        // Set after the base call because the base method knows only the shared fields, not these
        // Android-specific ones.
        androidProfileRevisionJSON.setAndroidProfileIdentifier( androidProfileRevision.getAndroidProfileIdentifier() );
        androidProfileRevisionJSON.setAndroidProfileType( androidProfileRevision.getAndroidProfileType() );

        return androidProfileRevisionJSON;
    }

    public String getAndroidProfileIdentifier() {
        return androidProfileIdentifier;
    }

    public void setAndroidProfileIdentifier( String androidProfileIdentifier ) {
        this.androidProfileIdentifier = androidProfileIdentifier;
    }

    public AndroidProfileType getAndroidProfileType() {
        return androidProfileType;
    }

    public void setAndroidProfileType( AndroidProfileType androidProfileType ) {
        this.androidProfileType = androidProfileType;
    }

}
