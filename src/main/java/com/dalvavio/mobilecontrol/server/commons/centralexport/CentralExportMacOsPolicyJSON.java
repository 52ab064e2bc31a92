/*
 * Builds the export JSON form of a MacOsPolicy. The shared managed-object conversion fills the
 * common fields, and this class adds the policy type and identifier. Jackson skips unknown
 * properties when reading it.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportMacOsPolicyJSON extends CentralExportManagedObjectJSON
{

   private MacOsPolicyType macOsPolicyType;
   private String          macOsPolicyIdentifier;

   public static CentralExportMacOsPolicyJSON fromEntity( ManagedObject managedObject,
         CentralExportJSON exportJSON )
   {
      // Any ManagedObject that is not a MacOsPolicy is rejected with a ClassCastException carrying
      // a readable message, before the cast below could fail.
      if( !( managedObject instanceof MacOsPolicy ) )
      {
         throw new ClassCastException( "Only MacOsPolicy is allowed here" );
      }
      CentralExportMacOsPolicyJSON json = new CentralExportMacOsPolicyJSON();
      MacOsPolicy profile = (MacOsPolicy)managedObject;

      CentralExportManagedObjectJSON.fromEntity( profile, json, exportJSON );

      // Type is set before identifier here, the reverse of the iOS converter; the order has no
      // effect because the two setters are independent.
      json.setMacOsPolicyType( profile.getMacOsPolicyType() );
      json.setMacOsPolicyIdentifier( profile.getMacOsPolicyIdentifier() );
      return json;
   }

   public MacOsPolicyType getMacOsPolicyType()
   {
      return macOsPolicyType;
   }

   public void setMacOsPolicyType( MacOsPolicyType macOsPolicyType )
   {
      this.macOsPolicyType = macOsPolicyType;
   }

   public String getMacOsPolicyIdentifier()
   {
      return macOsPolicyIdentifier;
   }

   public void setMacOsPolicyIdentifier( String macOsPolicyIdentifier )
   {
      this.macOsPolicyIdentifier = macOsPolicyIdentifier;
   }
}
