/*
 * Turns a Windows phone profile entity into its export form. It adds no fields of its own, so the
 * static fromEntity only checks the type and delegates everything to the inherited three-argument
 * overload.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportWindowsPhoneProfileJSON extends CentralExportManagedObjectJSON {

  /**
   * Throws ClassCastException for any other ManagedObject, and also for null, because instanceof
   * is false for null.
   */
  public static CentralExportWindowsPhoneProfileJSON fromEntity(final ManagedObject managedObject, final CentralExportJSON exportJSON) {
    if (!(managedObject instanceof WindowsPhoneProfile)) {
      throw new ClassCastException( "Only WindowsPhoneProfile is allowed here" );
    }

    CentralExportWindowsPhoneProfileJSON json = new CentralExportWindowsPhoneProfileJSON();
    WindowsPhoneProfile profile = (WindowsPhoneProfile) managedObject;
    fromEntity( profile, json, exportJSON );
    return json;
  }
}
