/*
 * Maps one iOS profile revision into its export form under the Jackson type name
 * iosprofilerevision. CentralExportIosProfileJSON uses it as its per-revision mapper.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

@JsonTypeName("iosprofilerevision")
public class CentralExportIosProfileRevisionJSON extends CentralExportManagedObjectRevisionJSON {

  private String iosProfileIdentifier;
  private IosProfileType iosProfileType;

  /**
   * Passing anything other than an IosProfileRevision makes the casts below throw
   * ClassCastException.
   */
  public static <T extends ManagedObjectRevision> CentralExportIosProfileRevisionJSON fromEntity(CentralExportJSON exportJSON, byte[] customerKey,
                                                                                             T iosProfileRevision) {
    CentralExportIosProfileRevisionJSON iosProfileRevisionJSON = new CentralExportIosProfileRevisionJSON();
    // The shared helper fills the common revision fields first, and its return value replaces the
    // local reference. The iOS-specific fields below are therefore written onto the instance that
    // is actually returned.
    iosProfileRevisionJSON = fromEntity(exportJSON, customerKey, iosProfileRevision.getCustomer(), iosProfileRevision, iosProfileRevisionJSON);
    
    // The identifier and type are read from the revision itself, not from its parent profile.
    iosProfileRevisionJSON.setIosProfileIdentifier(((IosProfileRevision) iosProfileRevision).getIosProfileIdentifier());
    iosProfileRevisionJSON.setIosProfileType(((IosProfileRevision) iosProfileRevision).getIosProfileType());
    
    return iosProfileRevisionJSON;
  }

  public String getIosProfileIdentifier() {
    return iosProfileIdentifier;
  }

  public void setIosProfileIdentifier(String iosProfileIdentifier) {
    this.iosProfileIdentifier = iosProfileIdentifier;
  }

  public IosProfileType getIosProfileType() {
    return iosProfileType;
  }

  public void setIosProfileType(IosProfileType iosProfileType) {
    this.iosProfileType = iosProfileType;
  }
}
