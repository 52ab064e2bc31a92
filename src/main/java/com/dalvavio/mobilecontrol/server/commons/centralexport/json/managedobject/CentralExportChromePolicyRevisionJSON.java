/*
 * Maps one Chrome policy revision into its export form, tagged with the type name
 * chromepolicyrevision for Jackson's polymorphic handling. CentralExportChromePolicyJSON uses it
 * as its per-revision mapper.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

@JsonTypeName("chromepolicyrevision")
public class CentralExportChromePolicyRevisionJSON extends CentralExportManagedObjectRevisionJSON {

  private String chromePolicyIdentifier;
  private ChromePolicyType chromePolicyType;

  /**
   * The generic parameter lets this method serve as a mapper for any ManagedObjectRevision, but
   * the casts below make anything other than a ChromePolicyRevision throw ClassCastException.
   */
  public static <T extends ManagedObjectRevision> CentralExportChromePolicyRevisionJSON fromEntity(CentralExportJSON exportJSON, byte[] customerKey,
                                                                                             T chromePolicyRevision) {
    CentralExportChromePolicyRevisionJSON chromePolicyRevisionJSON = new CentralExportChromePolicyRevisionJSON();
    chromePolicyRevisionJSON.setChromePolicyIdentifier(((ChromePolicyRevision) chromePolicyRevision)
            .getChromePolicyIdentifier());
    chromePolicyRevisionJSON.setChromePolicyType(((ChromePolicyRevision) chromePolicyRevision).getChromePolicyType());

    // Unlike the iOS and macOS mappers, this one sets the specific fields before the shared helper
    // runs and hands back the helper's return value. Those fields therefore survive only if the
    // helper returns the same instance it was given.
    return fromEntity(exportJSON, customerKey, chromePolicyRevision.getCustomer(), chromePolicyRevision, chromePolicyRevisionJSON);
  }

  public String getChromePolicyIdentifier() {
    return chromePolicyIdentifier;
  }

  public void setChromePolicyIdentifier(String chromePolicyIdentifier) {
    this.chromePolicyIdentifier = chromePolicyIdentifier;
  }

  public ChromePolicyType getChromePolicyType() {
    return chromePolicyType;
  }

  public void setChromePolicyType(ChromePolicyType chromePolicyType) {
    this.chromePolicyType = chromePolicyType;
  }
}
