package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserProperty;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Helperclass to create log entries for {@link MdmUserProperty}s.
 */
public class AuditMdmUserProperty extends AuditStrings
{
   private static final Logger LOGGER = Logger.getLogger(AuditMdmUserProperty.class);

   private AuditMdmUserProperty() { }

   /**
    * Generates a logentry for {@link MdmUserProperty}s.
    *
    * @param builder     The builder contains the contents of the logentry.
    * @param entity The inserted mdm user property.
    * @param mdmUserPropertyMember Cache which contain the actual set of attributes for a particular user.
    */
   public static void createInsertEntry( StringBuilder builder, MdmUserProperty entity, Set<String> mdmUserPropertyMember )
   {

      // A user property entry names the key and customer but not the owning user; the chain
      // through getMdmUser and getCustomer must not contain null.
      builder.append( "[MdmUserProperty(Key=" );
      builder.append( entity.getPropertyKey() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[Customer(ID=" );
      builder.append( entity.getMdmUser().getCustomer().getCustomerId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( getCustomerName( entity ) );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      builder.append( entity.getInsertedBy() );
      // Unlike the other insert headers, this one ends without a colon, so the listed fields
      // follow the closing bracket directly.
      builder.append( ")]" );
      insertEntryCreator(MdmUserProperty.class, mdmUserPropertyMember, entity, builder, LOGGER);
   }

   /**
    * Generates a logentry for {@link MdmUserProperty}s.
    *
    * @param builder       The builder contains the contents of the logentry.
    * @param entity        The changed mdm user property.
    * @param currentState  The current state of the mdm user property.
    * @param oldState      The previous state of the mdm user property.
    * @param propertyNames The names of the properties.
    * @param mdmUserPropertyMember Cache which contain the actual set of attributes for a particular user.
    */
   public static void createUpdateEntry( StringBuilder builder, MdmUserProperty entity, Object[] currentState, Object[] oldState, String[] propertyNames, Set<String> mdmUserPropertyMember )
   {
      // The header is appended to builder only when updateEntryCreator adds changes after it.
      StringBuilder logEntry = new StringBuilder();
      logEntry.append( "[MdmUserProperty(Key=" );
      logEntry.append( entity.getPropertyKey() );
      logEntry.append( ")]" );
      logEntry.append( " of " );
      logEntry.append( "[Customer(ID=" );
      logEntry.append( entity.getMdmUser().getCustomer().getCustomerId() );
      logEntry.append( ", " );
      logEntry.append( "Name=" );
      logEntry.append( getCustomerName( entity ) );
      logEntry.append( ")]" );
      logEntry.append( " by " );
      logEntry.append( "[User(Name=" );
      logEntry.append( entity.getUpdatedBy() );
      logEntry.append( ")]:" );

      int startLength = logEntry.length();

      // Plain property comparison only, with no file cache or configuration.
      updateEntryCreator( mdmUserPropertyMember, null, null, entity, oldState, currentState, propertyNames, logEntry, LOGGER );

      //Only append if any changes were logged
      if( logEntry.length() > startLength )
      {
         builder.append( logEntry.toString() );
      }
   }

   /**
    * Response for the logentry if the {@link MdmUserProperty} was deleted.
    *
    * @param builder The builder contains the contents of the logentry.
    * @param entity  The {@link MdmUserProperty} bean that was deleted.
    */
   public static void createDeleteEntry( StringBuilder builder, MdmUserProperty entity )
   {
      builder.append( "[MdmUserProperty(Key=" );
      builder.append( entity.getPropertyKey() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[Customer(ID=" );
      builder.append( entity.getMdmUser().getCustomer().getCustomerId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( getCustomerName( entity ) );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      builder.append( entity.getUpdatedBy() );
      builder.append( ")]" );
   }

   /**
    * Get the customer of the entity.
    *
    * @param entity The entity.
    * @return The name of the mdm user's customer.
    */
   public static String getCustomerName( MdmUserProperty entity )
   {
      // This reads the customer name directly instead of delegating to
      // AuditStrings.getCustomerName like the other helpers, so any handling of a missing name
      // there is bypassed; a null user or customer throws.
      return entity.getMdmUser().getCustomer().getName();
   }
}
