/*
 * Builds the export object for a macOS policy. It checks that the entity is a MacOsPolicy, fills
 * the common managed-object fields, and lets the policy-level helper map the revisions with
 * CentralExportMacOsPolicyRevisionJSON::fromEntity. It then sets the file name and the macOS
 * policy type and identifier.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.List;

/**
 * Jackson skips unknown properties when reading this class, so extra fields in an export do not
 * cause a failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportMacOsPolicyJSON extends CentralExportPolicyJSON {

  private MacOsPolicyType macOsPolicyType;
  private String macOsPolicyIdentifier;

  public static CentralExportMacOsPolicyJSON fromEntity(byte[] customerKey, ManagedObject managedObject, CentralExportJSON exportJSON,
                                                         List<ManagedObjectRevision> revisions) {
    // Other ManagedObject subtypes fail fast with a descriptive ClassCastException.
    if (!(managedObject instanceof MacOsPolicy)) {
      throw new ClassCastException("Only MacOsPolicy is allowed here");
    }

    CentralExportMacOsPolicyJSON json = new CentralExportMacOsPolicyJSON();
    MacOsPolicy profile = (MacOsPolicy) managedObject;
    CentralExportManagedObjectJSON.fromEntity(profile, json, exportJSON);
    // Each revision in the list must be a MacOsPolicyRevision, because the mapper casts it without
    // checking.
    fromEntity(exportJSON, customerKey, json, managedObject, revisions, CentralExportMacOsPolicyRevisionJSON::fromEntity);
    MdmFile mdmFile = profile.getMdmFile();

    // A MacOsPolicy without an MdmFile makes this line throw NullPointerException, after the
    // revisions have already been mapped.
    json.setMdmFileName(mdmFile.getFileName());
    json.setMacOsPolicyType(profile.getMacOsPolicyType());
    json.setMacOsPolicyIdentifier(profile.getMacOsPolicyIdentifier());
    return json;
  }

  public MacOsPolicyType getMacOsPolicyType() {
    return macOsPolicyType;
  }

  public void setMacOsPolicyType(MacOsPolicyType macOsPolicyType) {
    this.macOsPolicyType = macOsPolicyType;
  }

  public String getMacOsPolicyIdentifier() {
    return macOsPolicyIdentifier;
  }

  public void setMacOsPolicyIdentifier(String macOsPolicyIdentifier) {
    this.macOsPolicyIdentifier = macOsPolicyIdentifier;
  }

  @Override
  public String toString() {
    return "CentralExportMacOsPolicyJSON [macOsPolicyType=" + macOsPolicyType +
            ", macOsPolicyIdentifier=" + macOsPolicyIdentifier + " " + super.toString() + "]";
  }
}
