/*
 * Builds the export object for a Chrome policy. After checking the entity type, it fills the
 * common managed-object fields and hands the revision list to the policy-level helper, with
 * CentralExportChromePolicyRevisionJSON::fromEntity as the mapper for each revision. Finally it
 * records the file name and the Chrome-specific type and identifier.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportChromePolicyJSON extends CentralExportPolicyJSON {

  private ChromePolicyType chromePolicyType;
  private String chromePolicyIndentifier;

  public static CentralExportChromePolicyJSON fromEntity(byte[] customerKey, ManagedObject managedObject, CentralExportJSON exportJSON,
                                                         List<ManagedObjectRevision> revisions) {
    // Any other ManagedObject subtype is rejected up front with a ClassCastException that carries
    // a clear message, rather than failing later at the cast.
    if (!(managedObject instanceof ChromePolicy)) {
      throw new ClassCastException("Only ChromePolicy is allowed here");
    }

    CentralExportChromePolicyJSON json = new CentralExportChromePolicyJSON();
    ChromePolicy policy = (ChromePolicy) managedObject;
    CentralExportManagedObjectJSON.fromEntity(policy, json, exportJSON);
    // customerKey and exportJSON are passed through unchanged; every entry of revisions has to be
    // a ChromePolicyRevision because the mapper casts each one.
    fromEntity(exportJSON, customerKey, json, managedObject, revisions, CentralExportChromePolicyRevisionJSON::fromEntity);
    MdmFile mdmFile = policy.getMdmFile();

    // The policy must carry an MdmFile: if getMdmFile() returns null, this line throws
    // NullPointerException after the revisions have already been mapped.
    json.setMdmFileName(mdmFile.getFileName());
    json.setChromePolicyType(policy.getChromePolicyType());
    json.setChromePolicyIndentifier(policy.getChromePolicyIdentifier());
    return json;
  }

  public ChromePolicyType getChromePolicyType() {
    return chromePolicyType;
  }

  public void setChromePolicyType(ChromePolicyType chromePolicyType) {
    this.chromePolicyType = chromePolicyType;
  }

  public String getChromePolicyIndentifier() {
    return chromePolicyIndentifier;
  }

  public void setChromePolicyIndentifier(String chromePolicyIndentifier) {
    this.chromePolicyIndentifier = chromePolicyIndentifier;
  }

  @Override
  public String toString() {
    return "CentralExportChromePolicyJSON [chromePolicyType=" + chromePolicyType +
            ", chromePolicyIndentifier=" + chromePolicyIndentifier + " " + super.toString() + "]";
  }
}
