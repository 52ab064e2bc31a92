/*
 * Converts an IosProfile entity into its JSON export form. fromEntity checks the type, lets the
 * shared managed-object conversion fill the common fields, then adds the iOS profile identifier
 * and type. Unknown JSON properties are ignored when the object is read back.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportIosProfileJSON extends CentralExportManagedObjectJSON
{

   private IosProfileType iosProfileType;
   private String         iosProfileIdentifier;

   public static CentralExportIosProfileJSON fromEntity( ManagedObject managedObject,
         CentralExportJSON exportJSON )
   {
      // Rejects any other ManagedObject subtype before the cast below, throwing a
      // ClassCastException with a readable message instead of failing on the cast itself.
      if( !( managedObject instanceof IosProfile ) )
      {
         throw new ClassCastException( "Only IosProfile is allowed here" );
      }
      CentralExportIosProfileJSON json = new CentralExportIosProfileJSON();
      IosProfile profile = (IosProfile)managedObject;

      // Called before the iOS-specific setters, with the json instance that this method then
      // completes and returns.
      CentralExportManagedObjectJSON.fromEntity( profile, json, exportJSON );

      json.setIosProfileIdentifier( profile.getIosProfileIdentifier() );
      json.setIosProfileType( profile.getIosProfileType() );
      return json;
   }

   public IosProfileType getIosProfileType()
   {
      return iosProfileType;
   }

   public void setIosProfileType( IosProfileType iosProfileType )
   {
      this.iosProfileType = iosProfileType;
   }

   public String getIosProfileIdentifier()
   {
      return iosProfileIdentifier;
   }

   public void setIosProfileIdentifier( String iosProfileIdentifier )
   {
      this.iosProfileIdentifier = iosProfileIdentifier;
   }

}
