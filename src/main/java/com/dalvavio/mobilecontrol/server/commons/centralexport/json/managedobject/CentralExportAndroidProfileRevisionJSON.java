/*
 * Converts one Android profile revision for the export, registered under the type name
 * androidprofilerevision for polymorphic JSON. The base conversion in
 * CentralExportManagedObjectRevisionJSON fills the common revision fields from the export, the
 * customer key and the revision's customer. Its returned object is then completed with the Android
 * profile identifier and type, plus the revision file's name and MIME type.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasMdmFile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

@JsonTypeName("androidprofilerevision")
public class CentralExportAndroidProfileRevisionJSON extends CentralExportManagedObjectRevisionJSON {

    private String androidProfileIdentifier;
    private AndroidProfileType androidProfileType;

    /**
     * The generic parameter lets this serve as the converter passed from
     * CentralExportAndroidProfileJSON. The revision must still be an AndroidProfileRevision that
     * also implements HasMdmFile, or the casts below throw ClassCastException.
     */
    public static <T extends ManagedObjectRevision> CentralExportAndroidProfileRevisionJSON fromEntity(CentralExportJSON export,
            byte[] customerKey, T androidProfileRevision) {
        CentralExportAndroidProfileRevisionJSON androidProfileRevisionJSON = new CentralExportAndroidProfileRevisionJSON();

        // From here on the object returned by the base call is the one completed and returned, not
        // the instance created above.
        androidProfileRevisionJSON = CentralExportManagedObjectRevisionJSON.fromEntity(export, customerKey,
                androidProfileRevision.getCustomer(), androidProfileRevision, androidProfileRevisionJSON);
        androidProfileRevisionJSON.setAndroidProfileIdentifier(((AndroidProfileRevision) androidProfileRevision).getAndroidProfileIdentifier());
        androidProfileRevisionJSON.setAndroidProfileType(((AndroidProfileRevision) androidProfileRevision).getAndroidProfileType());
        // The revision must carry an MdmFile; getMdmFile() is dereferenced without a null check.
        MdmFile mdmFile = ((HasMdmFile) androidProfileRevision).getMdmFile();
        androidProfileRevisionJSON.setMdmFileName(mdmFile.getFileName());
        androidProfileRevisionJSON.setMdmFileMimeType(mdmFile.getMimeType());

        return androidProfileRevisionJSON;
    }

    public String getAndroidProfileIdentifier() {
        return androidProfileIdentifier;
    }

    public void setAndroidProfileIdentifier(String androidProfileIdentifier) {
        this.androidProfileIdentifier = androidProfileIdentifier;
    }

    public AndroidProfileType getAndroidProfileType() {
        return androidProfileType;
    }

    public void setAndroidProfileType(AndroidProfileType androidProfileType) {
        this.androidProfileType = androidProfileType;
    }

}
