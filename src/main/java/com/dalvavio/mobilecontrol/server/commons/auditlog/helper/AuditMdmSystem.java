package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystem;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Helperclass to create log entries for {@link MdmSystem}s.
 */
public class AuditMdmSystem extends AuditStrings
{

   private static final Logger LOGGER = Logger.getLogger(AuditMdmSystem.class);

   private AuditMdmSystem() { }

   /**
    * Generates a logentry for {@link MdmSystem}s.
    *
    * @param builder     The builder contains the contents of the logentry.
    * @param entity The inserted mdm system.
    */
   public static void createInsertEntry( StringBuilder builder, MdmSystem entity, Set<String> mdmSystemMember )
   {

      // An MDM system entry carries no customer, so the header is only the parameter key and the
      // acting user.
      builder.append( "[MdmSystem(Key=" );
      builder.append( entity.getParamKey() );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      builder.append( entity.getInsertedBy() );
      builder.append( ")]:" );

      insertEntryCreator(MdmSystem.class, mdmSystemMember, entity, builder, LOGGER);
   }

   /**
    * Generates a logentry for {@link MdmSystem}s.
    *
    * @param builder       The builder contains the contents of the logentry.
    * @param entity        The changed mdm system.
    * @param currentState  The current state of the mdm system.
    * @param oldState      The previous state of the mdm system.
    * @param propertyNames The names of the properties.
    */
   public static void createUpdateEntry( StringBuilder builder, MdmSystem entity, Object[] currentState, Object[] oldState, String[] propertyNames, Set<String> mdmSystemMember )
   {
      // The update header is built apart from builder and appended only when changes were found.
      StringBuilder logEntry = new StringBuilder();
      logEntry.append( "[MdmSystem(Key=" );
      logEntry.append( entity.getParamKey() );
      logEntry.append( ")]" );
      logEntry.append( " by " );
      logEntry.append( "[User(Name=" );
      logEntry.append( entity.getUpdatedBy() );
      logEntry.append( ")]:" );

      int startLength = logEntry.length();

      // No file cache or configuration is needed here, so both are passed as null.
      updateEntryCreator( mdmSystemMember, null, null, entity, oldState, currentState, propertyNames, logEntry, LOGGER );

      //Only append if any changes were logged
      if( logEntry.length() > startLength )
      {
         builder.append( logEntry.toString() );
      }
   }

   /**
    * Response for the logentry if the {@link MdmSystem} was deleted.
    *
    * @param builder The builder contains the contents of the logentry.
    * @param entity  The {@link MdmSystem} bean that was deleted.
    */
   public static void createDeleteEntry( StringBuilder builder, MdmSystem entity )
   {
      builder.append( "[MdmSystem(Key=" );
      builder.append( entity.getParamKey() );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      // The user shown on delete is the last updater.
      builder.append( entity.getUpdatedBy() );
      builder.append( ")]" );
   }

   /**
    * Get the customer of the entity.
    *
    * @param entity The entity.
    * @return Always null, an mdm system has no customer.
    */
   @SuppressWarnings( "UnusedParameters" )
   public static String getCustomerName( MdmSystem entity )
   {
      // MDM systems belong to no customer, so this always returns null and the parameter is
      // ignored.
      return null;
   }
}
