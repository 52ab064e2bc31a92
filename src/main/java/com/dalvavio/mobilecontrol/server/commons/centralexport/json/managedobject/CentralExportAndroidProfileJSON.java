/*
 * Builds the export entry for an Android profile managed object. fromEntity first rejects anything
 * that is not an AndroidProfile. It then fills the shared managed-object fields and the policy
 * fields; the policy step converts each revision with the customer key through
 * CentralExportAndroidProfileRevisionJSON.fromEntity. Finally it adds the profile's file name,
 * MIME type, identifier and type.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.List;

/**
 * Central export json entity for android policies.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportAndroidProfileJSON extends CentralExportPolicyJSON {

    private String androidProfileIdentifier;
    private AndroidProfileType androidProfileType;

    public static CentralExportAndroidProfileJSON fromEntity(byte[] customerKey, ManagedObject managedObject, CentralExportJSON exportJSON,
            List<ManagedObjectRevision> revisions) {
        // The type check runs before anything is built, so a wrong object never produces a partly
        // filled entry.
        if (!(managedObject instanceof AndroidProfile)) {
            throw new ClassCastException("Only AndroidProfile is allowed here");
        }
        CentralExportAndroidProfileJSON json = new CentralExportAndroidProfileJSON();
        AndroidProfile profile = (AndroidProfile) managedObject;

        // Both shared fillers write into the same json instance in place rather than returning a
        // new object.
        CentralExportManagedObjectJSON.fromEntity(managedObject, json, exportJSON);
        CentralExportPolicyJSON.fromEntity(exportJSON, customerKey, json, managedObject, revisions, CentralExportAndroidProfileRevisionJSON::fromEntity);

        // The profile must have an MdmFile, since getMdmFile() is dereferenced without a check. Of
        // the file, only its name and MIME type are copied here.
        MdmFile mdmFile = profile.getMdmFile();
        json.setMdmFileName(mdmFile.getFileName());
        json.setMdmFileMimeType(mdmFile.getMimeType());
        json.setAndroidProfileIdentifier(profile.getAndroidProfileIdentifier());
        json.setAndroidProfileType(profile.getAndroidProfileType());

        return json;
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

    /**
     * Prints the Android-specific fields first, then appends the superclass string inside the same
     * brackets.
     */
    @Override
    public String toString() {
        return "CentralExportAndroidProfileJSON [androidProfileIdentifier=" + androidProfileIdentifier + ", androidProfileType=" + androidProfileType + " "
                + super.toString() + "]";
    }

}
