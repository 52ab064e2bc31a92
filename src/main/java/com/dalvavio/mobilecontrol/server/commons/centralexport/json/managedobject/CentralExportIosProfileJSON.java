/*
 * Builds the export object for an iOS profile. It verifies that the entity is an IosProfile, fills
 * the common managed-object fields, and delegates the revision list to the policy-level helper
 * with CentralExportIosProfileRevisionJSON::fromEntity as the per-revision mapper. It then adds
 * the file name plus the profile identifier and type.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.List;

/**
 * When Jackson reads this class back, unknown JSON properties are ignored rather than raising an
 * error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportIosProfileJSON extends CentralExportPolicyJSON {

  private IosProfileType iosProfileType;
  private String iosProfileIdentifier;

  public static CentralExportIosProfileJSON fromEntity(byte[] customerKey, ManagedObject managedObject, CentralExportJSON exportJSON,
                                                         List<ManagedObjectRevision> revisions) {
    // Any other ManagedObject subtype is rejected here with a descriptive ClassCastException
    // before any other work is done.
    if (!(managedObject instanceof IosProfile)) {
      throw new ClassCastException("Only IosProfile is allowed here");
    }

    CentralExportIosProfileJSON json = new CentralExportIosProfileJSON();
    IosProfile profile = (IosProfile) managedObject;
    CentralExportManagedObjectJSON.fromEntity(profile, json, exportJSON);
    // Every element of revisions has to be an IosProfileRevision, since the mapper casts each one
    // without checking.
    fromEntity(exportJSON, customerKey, json, managedObject, revisions, CentralExportIosProfileRevisionJSON::fromEntity);
    MdmFile mdmFile = profile.getMdmFile();

    // getMdmFile() must not be null; otherwise this dereference throws NullPointerException after
    // the revisions have already been mapped.
    json.setMdmFileName(mdmFile.getFileName());
    json.setIosProfileIdentifier(profile.getIosProfileIdentifier());
    json.setIosProfileType(profile.getIosProfileType());
    return json;
  }

  public IosProfileType getIosProfileType() {
    return iosProfileType;
  }

  public void setIosProfileType(IosProfileType iosProfileType) {
    this.iosProfileType = iosProfileType;
  }

  public String getIosProfileIdentifier() {
    return iosProfileIdentifier;
  }

  public void setIosProfileIdentifier(String iosProfileIdentifier) {
    this.iosProfileIdentifier = iosProfileIdentifier;
  }

  @Override
  public String toString() {
    return "CentralExportIosProfileJSON [iosProfileType=" + iosProfileType +
            ", iosProfileIdentifier=" + iosProfileIdentifier + " " + super.toString() + "]";
  }
}
