package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Helperclass to create log entries for {@link MdmUser}s.
 */
public class AuditMdmUser extends AuditStrings
{

   private static final Logger LOGGER = Logger.getLogger(AuditMdmUser.class);

   private AuditMdmUser() { }

   /**
    * Generates a logentry for {@link MdmUser}s.
    *
    * @param builder     The builder contains the contents of the logentry.
    * @param entity The inserted mdm user.
    */
   public static void createInsertEntry( StringBuilder builder, MdmUser entity, Set<String> mdmUserMember )
   {
      builder.append( "[MdmUser(ID=" );
      // The user is identified by ID and login name, and its customer must be non-null for the
      // header.
      builder.append( entity.getUserId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( entity.getLoginName() );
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
      builder.append( entity.getInsertedBy() );
      builder.append( ")]:" );

      // Only fields declared on MdmUser are compared; there is no second pass over a base class.
      insertEntryCreator(MdmUser.class, mdmUserMember, entity, builder, LOGGER);
   }

   /**
    * Generates a logentry for {@link MdmUser}s.
    *
    * @param builder       The builder contains the contents of the logentry.
    * @param entity        The changed mdm user.
    * @param currentState  The current state of the mdm user.
    * @param oldState      The previous state of the mdm user.
    * @param propertyNames The names of the properties.
    */
   public static void createUpdateEntry( StringBuilder builder, MdmUser entity, Object[] currentState, Object[] oldState, String[] propertyNames, Set<String> mdmUserMember )
   {
      // The separate builder lets an update with no logged changes produce no entry at all.
      StringBuilder logEntry = new StringBuilder();
      logEntry.append( "[MdmUser(ID=" );
      logEntry.append( entity.getUserId() );
      logEntry.append( ", " );
      logEntry.append( "Name=" );
      logEntry.append( entity.getLoginName() );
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

      // Growth past this baseline means at least one property change was written.
      int startLength = logEntry.length();

      updateEntryCreator( mdmUserMember, null, null, entity, oldState, currentState, propertyNames, logEntry, LOGGER );

      //Only append if any changes were logged
      if( logEntry.length() > startLength )
      {
         builder.append( logEntry.toString() );
      }
   }

   /**
    * Response for the logentry if the {@link MdmUser} was deleted.
    *
    * @param builder The builder contains the contents of the logentry.
    * @param entity  The {@link MdmUser} bean that was deleted.
    */
   public static void createDeleteEntry( StringBuilder builder, MdmUser entity )
   {
      builder.append( "[MdmUser(ID=" );
      builder.append( entity.getUserId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( entity.getLoginName() );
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
      // Delete entries use updatedBy as the acting user.
      builder.append( entity.getUpdatedBy() );
      builder.append( ")]" );
   }

   /**
    * Get the customer of the entity.
    *
    * @param entity The entity.
    * @return The mdm user customer.
    */
   public static String getCustomerName( MdmUser entity )
   {
      return AuditStrings.getCustomerName( entity );
   }
}
