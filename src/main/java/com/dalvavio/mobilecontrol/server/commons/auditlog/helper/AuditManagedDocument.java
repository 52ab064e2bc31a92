package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Helperclass to create log entries for {@link com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument}s.
 */
public class AuditManagedDocument extends AuditStrings
{

   /**
    * This logger is not final, unlike the ones in the other helpers, so it could be reassigned.
    */
   private static Logger LOGGER = Logger.getLogger(AuditManagedDocument.class);

   private AuditManagedDocument() { }

   /**
    * Response for the logentry if the {@link com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument} was inserted.
    *
    * @param builder The builder contains the contents of the logentry.
    * @param entity  The {@link com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument} bean that was inserted.
    * @param managedDocumentMember Cache which contain the actual set of attributes for the manged document.
    */
   public static void createInsertEntry( StringBuilder builder, ManagedDocument entity, Set<String> managedDocumentMember )
   {

      builder.append( "[ManagedDocument(ID=" );
      builder.append( entity.getManagedObjectId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( entity.getName() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[Customer(ID=" );
      // Throws NullPointerException when the document has no customer.
      builder.append( entity.getCustomer().getCustomerId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( getCustomerName( entity ) );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      builder.append( entity.getInsertedBy() );
      builder.append( ")]:" );

      // Fields of ManagedDocument are logged first, followed by those inherited from
      // ManagedObject.
      insertEntryCreator(ManagedDocument.class, managedDocumentMember, entity, builder, LOGGER);
      insertEntryCreator(ManagedObject.class, managedDocumentMember, entity, builder, LOGGER);
   }

   /**
    * Response for the logentry if the current state if the {@link com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument} does not match
    * the previous state.
    *
    * @param builder  The builder contains the contents of the logentry.
    * @param entity   The {@link com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument} bean that was updated.
    * @param newState The current state of the entity.
    * @param oldState The previous state of the entity.
    * @param propertyNames The names of the properties.
    * @param managedDocumentMember Cache which contain the actual set of attributes for the manged document.
    */
   public static void createUpdateEntry( StringBuilder builder, ManagedDocument entity, Object[] newState, Object[] oldState, String[] propertyNames, Set<String> managedDocumentMember )
   {
      // Built apart from builder so that an update with no logged changes leaves builder
      // unchanged.
      StringBuilder logEntry = new StringBuilder();
      logEntry.append( "[ManagedDocument(ID=" );
      logEntry.append( entity.getManagedObjectId() );
      logEntry.append( ", " );
      logEntry.append( "Name=" );
      logEntry.append( entity.getName() );
      logEntry.append( ")]" );
      logEntry.append( " of " );
      logEntry.append( "[Customer(ID=" );
      logEntry.append( entity.getCustomer().getCustomerId() );
      logEntry.append( ", " );
      logEntry.append( "Name=" );
      logEntry.append( getCustomerName( entity ) );
      logEntry.append( ")]" );
      logEntry.append( " by " );
      logEntry.append( "[User(Name=" );
      logEntry.append( entity.getUpdatedBy() );
      logEntry.append( ")]:" );

      // Everything appended past this length comes from changed properties.
      int startLength = logEntry.length();

      // Documents have no file cache or configuration, so both are null and only plain property
      // changes are compared.
      updateEntryCreator(managedDocumentMember, null, null, entity, oldState, newState, propertyNames, logEntry, LOGGER);

      //Only append if any changes were logged
      if( logEntry.length() > startLength )
      {
         builder.append( logEntry.toString() );
      }
   }

   /**
    * Response for the logentry if the {@link com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument} was deleted.
    *
    * @param builder The builder contains the contents of the logentry.
    * @param entity  The {@link com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument} bean that was deleted.
    */
   public static void createDeleteEntry( StringBuilder builder, ManagedDocument entity )
   {
      builder.append( "[ManagedDocument(ID=" );
      builder.append( entity.getManagedObjectId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( entity.getName() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[Customer(ID=" );
      builder.append( entity.getCustomer().getCustomerId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( getCustomerName( entity ) );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      // A delete records the last updater as the acting user.
      builder.append( entity.getUpdatedBy() );
      builder.append( ")]" );
   }

   /**
    * Get the customer name of the entity.
    *
    * @param entity The entity.
    * @return The customer name as provided by {@link AuditStrings#getCustomerName}.
    */
   public static String getCustomerName( ManagedDocument entity )
   {
      return AuditStrings.getCustomerName( entity );
   }
}
