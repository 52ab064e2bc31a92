/*
 * Converts a ManagedDocument into its export form. Shared fields come from the base conversion,
 * file metadata comes from the attached MdmFile when there is one, and device group assignments
 * become the UUIDs that the surrounding CentralExportJSON already holds for those groups.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class CentralExportManagedDocumentJSON extends
      CentralExportManagedObjectJSON
{

   private String              category;
   private Boolean             dlpTakeOffline;
   private Boolean             dlpShare;
   private Boolean             dlpCopyContent;
   private List<String>        assignedDeviceGroupUuids;
   private Long                fileSize;

   public static CentralExportManagedDocumentJSON fromEntity(
         ManagedDocument manaDocument, CentralExportJSON exportJSON )
   {
      CentralExportManagedDocumentJSON json = new CentralExportManagedDocumentJSON();

      // Created empty before anything else, so the loop below can append to it and a document with
      // no matching groups ends with an empty list rather than null.
      json.setAssignedDeviceGroupUuids( new LinkedList<String>() );
      CentralExportManagedObjectJSON.fromEntity( manaDocument, json,
            exportJSON );

      // Without an MdmFile, the checksum, suffix, MIME type and size are all left unset.
      if( manaDocument.getMdmFile() != null )
      {
         MdmFile file = manaDocument.getMdmFile();

         json.setChecksum( file.getChecksum() );

         // A null or empty name, or one without a dot, sets no suffix at all.
         String mdmFileName = file.getFileName();

         // Statt des Dateinamens den Suffix speichern
         if( StringUtils.isNotEmpty( mdmFileName ) && mdmFileName.contains( "." ) )
         {
            // split takes a regular expression, hence the escaped dot; trailing empty parts are
            // dropped, so "name." gives only one part.
            String[] nameAndSuffix = mdmFileName.split( "\\." );
            // Only a name with exactly one dot keeps just its suffix: "report.pdf" and ".pdf" both
            // store "pdf", while "a.b.pdf" (three parts) and "name." (one part) store the whole
            // name.
            if( nameAndSuffix.length == 2 )
            {
               json.setMdmFileNameSuffix( nameAndSuffix[1] );
            }
            else
            {
               json.setMdmFileNameSuffix( mdmFileName );
            }
         }

         json.setMdmFileMimeType( file.getMimeType() );
         json.setFileSize( file.getSize() );
      }

      if( manaDocument.getAssignedDeviceGroups() != null )
      {
         for( DeviceGroup deviceGroup : manaDocument.getAssignedDeviceGroups() )
         {

            // Takes the UUID of the first exported device group whose sourceId equals this group's
            // id, scanning the whole list for each assigned group; a group not yet in the export
            // is left out without any error.
            Optional<String> deviceGroupUuid = exportJSON.getDeviceGroups()
                                                         .stream().filter( dg -> dg.getSourceId()
                                                                                   .equals( deviceGroup.getId() ) )
                                                         .map( CentralExportDeviceGroupJSON::getUuid )
                                                         .findFirst();

            if( deviceGroupUuid.isPresent() )
            {
               json.getAssignedDeviceGroupUuids().add( deviceGroupUuid.get() );
            }
         }
      }
      return json;
   }

   public String getCategory()
   {
      return category;
   }

   public void setCategory( String category )
   {
      this.category = category;
   }

   public Boolean getDlpTakeOffline()
   {
      return dlpTakeOffline;
   }

   public void setDlpTakeOffline( Boolean dlpTakeOffline )
   {
      this.dlpTakeOffline = dlpTakeOffline;
   }

   public Boolean getDlpShare()
   {
      return dlpShare;
   }

   public void setDlpShare( Boolean dlpShare )
   {
      this.dlpShare = dlpShare;
   }

   public Boolean getDlpCopyContent()
   {
      return dlpCopyContent;
   }

   public void setDlpCopyContent( Boolean dlpCopyContent )
   {
      this.dlpCopyContent = dlpCopyContent;
   }

   public List<String> getAssignedDeviceGroupUuids()
   {
      return assignedDeviceGroupUuids;
   }

   public void setAssignedDeviceGroupUuids( List<String> assignedDeviceGroupUuids )
   {
      this.assignedDeviceGroupUuids = assignedDeviceGroupUuids;
   }

   public Long getFileSize()
   {
      return fileSize;
   }

   public void setFileSize( Long fileSize )
   {
      this.fileSize = fileSize;
   }
}
