package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Helperclass to create log entries for {@link com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty}s.
 */
public class AuditManagedObjectProperty extends AuditStrings
{

   private static Logger LOGGER = Logger.getLogger(AuditManagedObjectProperty.class);

   private AuditManagedObjectProperty() { }

   /**
    * Response for the logentry if the {@link com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty} was inserted.
    *
    * @param builder The builder contains the contents of the logentry.
    * @param entity  The {@link com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty} bean that was inserted.
    * @param managedObjectPropertyMember Cache which contain the actual set of attributes for the manged object property.
    */
   public static void createInsertEntry( StringBuilder builder, ManagedObjectProperty entity, Set<String> managedObjectPropertyMember )
   {

      // A property is identified by its key together with its owning managed object and that
      // object's customer, because the key alone may repeat across objects.
      builder.append( "[ManagedObjectProperty(Key=" );
      builder.append( entity.getPropertyKey() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[ManagedObject(ID=" );
      // Both the owning managed object and its customer must be non-null, or this line throws.
      builder.append( entity.getManagedObject().getManagedObjectId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( entity.getManagedObject().getName() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[Customer(ID=" );
      builder.append( entity.getManagedObject().getCustomer().getCustomerId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( getCustomerName( entity ) );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      builder.append( entity.getInsertedBy() );
      builder.append( ")]:" );

      // Only fields declared on ManagedObjectProperty are logged; the owning object shows up only
      // in the header.
      insertEntryCreator(ManagedObjectProperty.class, managedObjectPropertyMember, entity, builder, LOGGER);
   }

   /**
    * Generates a logentry for {@link com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty}s.
    *
    * @param builder       The builder contains the contents of the logentry.
    * @param entity        The changed managed object property.
    * @param currentState  The current state of the managed object property.
    * @param oldState      The previous state of the managed object property.
    * @param propertyNames The names of the properties.
    */
   public static void createUpdateEntry( StringBuilder builder, ManagedObjectProperty entity, Object[] currentState, Object[] oldState, String[] propertyNames, Set<String> managedObjectPropertyMember )
   {
      StringBuilder logEntry = new StringBuilder();
      // The header is kept separate so it is dropped when no property changed.
      logEntry.append( "[ManagedObjectProperty(Key=" );
      logEntry.append( entity.getPropertyKey() );
      logEntry.append( ")]" );
      logEntry.append( " of " );
      logEntry.append( "[ManagedObject(ID=" );
      logEntry.append( entity.getManagedObject().getManagedObjectId() );
      logEntry.append( ", " );
      logEntry.append( "Name=" );
      logEntry.append( entity.getManagedObject().getName() );
      logEntry.append( ")]" );
      logEntry.append( " of " );
      logEntry.append( "[Customer(ID=" );
      logEntry.append( entity.getManagedObject().getCustomer().getCustomerId() );
      logEntry.append( ", " );
      logEntry.append( "Name=" );
      logEntry.append( getCustomerName( entity ) );
      logEntry.append( ")]" );
      logEntry.append( " by " );
      logEntry.append( "[User(Name=" );
      logEntry.append( entity.getUpdatedBy() );
      logEntry.append( ")]:" );

      // If updateEntryCreator appends nothing, the length stays at this value and no entry is
      // written.
      int startLength = logEntry.length();

      // Nulls for the file cache and configuration mean there is no file handling for properties.
      updateEntryCreator(managedObjectPropertyMember, null, null, entity, oldState, currentState, propertyNames, logEntry, LOGGER);

      //Only append if any changes were logged
      if( logEntry.length() > startLength )
      {
         builder.append( logEntry.toString() );
      }
   }

   /**
    * Response for the logentry if the {@link com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty} was deleted.
    *
    * @param builder The builder contains the contents of the logentry.
    * @param entity  The {@link com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty} bean that was deleted.
    */
   public static void createDeleteEntry( StringBuilder builder, ManagedObjectProperty entity )
   {
      builder.append( "[ManagedObjectProperty(Key=" );
      builder.append( entity.getPropertyKey() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[ManagedObject(ID=" );
      builder.append( entity.getManagedObject().getManagedObjectId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( entity.getManagedObject().getName() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[Customer(ID=" );
      builder.append( entity.getManagedObject().getCustomer().getCustomerId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( getCustomerName( entity ) );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      // The deleting user is taken from updatedBy, because the entity holds no separate deleter.
      builder.append( entity.getUpdatedBy() );
      builder.append( ")]" );
   }

   /**
    * Get the customer of the entity.
    *
    * @param entity The entity.
    * @return The customer name of the owning managed object.
    */
   public static String getCustomerName( ManagedObjectProperty entity )
   {
      // A property has no customer of its own, so the name is resolved through its managed object.
      return AuditStrings.getCustomerName( entity.getManagedObject() );
   }
}
