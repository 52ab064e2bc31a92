/*
 * Maps one macOS policy revision into its export form under the Jackson type name
 * macospolicyrevision. CentralExportMacOsPolicyJSON uses it as its per-revision mapper.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

@JsonTypeName("macospolicyrevision")
public class CentralExportMacOsPolicyRevisionJSON extends CentralExportManagedObjectRevisionJSON {

  private String macOsPolicyIdentifier;
  private MacOsPolicyType macOsPolicyType;

  /**
   * The bound T extends ManagedObjectRevision fits the mapper signature the policy helper expects;
   * a revision of another subtype fails at the casts below with ClassCastException.
   */
  public static <T extends ManagedObjectRevision> CentralExportMacOsPolicyRevisionJSON fromEntity(CentralExportJSON exportJSON, byte[] customerKey,
                                                                                             T macOsPolicyRevision) {
    CentralExportMacOsPolicyRevisionJSON macOsPolicyRevisionJSON = new CentralExportMacOsPolicyRevisionJSON();
    // The common revision fields are filled first and the helper's result replaces the local
    // reference, so the macOS fields set next land on the object that is actually returned.
    macOsPolicyRevisionJSON = fromEntity(exportJSON, customerKey, macOsPolicyRevision.getCustomer(), macOsPolicyRevision, macOsPolicyRevisionJSON);
    
    macOsPolicyRevisionJSON.setMacOsPolicyIdentifier(((MacOsPolicyRevision) macOsPolicyRevision).getMacOsPolicyIdentifier());
    macOsPolicyRevisionJSON.setMacOsPolicyType(((MacOsPolicyRevision) macOsPolicyRevision).getMacOsPolicyType());
    
    return macOsPolicyRevisionJSON;
  }

  public String getMacOsPolicyIdentifier() {
    return macOsPolicyIdentifier;
  }

  public void setMacOsPolicyIdentifier(String macOsPolicyIdentifier) {
    this.macOsPolicyIdentifier = macOsPolicyIdentifier;
  }

  public MacOsPolicyType getMacOsPolicyType() {
    return macOsPolicyType;
  }

  public void setMacOsPolicyType(MacOsPolicyType macOsPolicyType) {
    this.macOsPolicyType = macOsPolicyType;
  }
}
