/*
 * Turns a Windows desktop profile entity into its export form. It adds no fields of its own, so
 * the static fromEntity only checks the type and delegates everything to the inherited
 * three-argument overload.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportWindesktopProfileJSON extends CentralExportManagedObjectJSON {

  /**
   * Throws ClassCastException for any other ManagedObject, and also for null, because instanceof
   * is false for null.
   */
  public static CentralExportWindesktopProfileJSON fromEntity(final ManagedObject managedObject, final CentralExportJSON exportJSON) {
    if (!(managedObject instanceof WindowsDesktopProfile)) {
      throw new ClassCastException( "Only WindowsDesktopProfile is allowed here" );
    }

    CentralExportWindesktopProfileJSON json = new CentralExportWindesktopProfileJSON();
    WindowsDesktopProfile profile = (WindowsDesktopProfile) managedObject;
    fromEntity( profile, json, exportJSON );
    return json;
  }
}
