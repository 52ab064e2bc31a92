package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Helperclass to create log entries for {@link MacOsPolicy}.<br/>
 */
public class AuditMacOsPolicy extends AuditStrings
{

   /**
    * Each helper class keeps its own logger so the shared entry creators report under the name of
    * the entity type being audited.
    */
   private static final Logger LOGGER = Logger.getLogger(AuditMacOsPolicy.class);

   /**
    * All members are static; the private constructor keeps the helper from being instantiated.
    */
   private AuditMacOsPolicy() { }

   /**
    * Response for the logentry if the current state if the {@link MacOsPolicy} does not match
    * the previous state.
    *
    * @param builder      The builder contains the contents of the logentry.
    * @param policy       The bean that was updated.
    * @param currentState The current state of the policy.
    * @param oldState     The previous state of the policy.
    * @param propertyNames The names of the properties.
    * @param mdmFileMember Cache which contain the actual set of files for the profile.
    * @param config  The MDM System configuration.
    */
   public static void createUpdateEntry( StringBuilder builder, MacOsPolicy policy, Object[] currentState, Object[] oldState, String[] propertyNames, Set<String> policyMember, Set<String> mdmFileMember, MdmSystemConfiguration config )
   {

      // The header goes into a separate builder so it can be dropped when no property changed;
      // writing straight into builder would leave a header with nothing after it.
      StringBuilder logEntry = new StringBuilder();
      logEntry.append( "[MacOsPolicy(ID=" );
      logEntry.append( policy.getManagedObjectId() );
      logEntry.append( ", " );
      logEntry.append( "Name=" );
      logEntry.append( policy.getName() );
      logEntry.append( ")]" );
      logEntry.append( " of " );
      logEntry.append( "[Customer(ID=" );
      // Throws NullPointerException if the policy has no customer, so every policy passed here
      // must already be linked to one.
      logEntry.append( policy.getCustomer().getCustomerId() );
      logEntry.append( ", " );
      logEntry.append( "Name=" );
      logEntry.append( getCustomerName( policy ) );
      logEntry.append( ")]" );
      logEntry.append( " by " );
      logEntry.append( "[User(Name=" );
      logEntry.append( policy.getUpdatedBy() );
      logEntry.append( ")]:" );

      // The header length is the baseline; any growth beyond it means updateEntryCreator appended
      // at least one changed property.
      int startLength = logEntry.length();

      // Only this update path passes a file cache and the system configuration, because a macOS
      // policy carries MDM files whose contents are logged as well.
      updateEntryCreator( policyMember, mdmFileMember, config, policy, oldState, currentState, propertyNames, logEntry, LOGGER );

      //Only append if any changes were logged
      if( logEntry.length() > startLength )
      {
         // When nothing changed, builder is left untouched and the caller receives no entry for
         // this update.
         builder.append( logEntry.toString() );
      }
   }

   /**
    * Response for the logentry if the {@link MacOsPolicy} was inserted.
    *  @param builder       The builder contains the contents of the logentry.
    * @param policy        The bean that was inserted.
    * @param mdmFileMember Cache which contain the actual set of files for the profile.
    * @param config        The MDM System configuration.
    */
   public static void createInsertEntry( StringBuilder builder, MacOsPolicy policy, Set<String> policyMember, Set<String> mdmFileMember, MdmSystemConfiguration config )
   {
      builder.append( "[MacOsPolicy(ID=" );
      builder.append( policy.getManagedObjectId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( policy.getName() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[Customer(ID=" );
      builder.append( policy.getCustomer().getCustomerId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( getCustomerName( policy ) );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      builder.append( policy.getInsertedBy() );
      builder.append( ")]:" );

      // Both the subclass and the ManagedObject base class are walked, so fields declared on
      // either one appear in the insert entry.
      insertEntryCreator( MacOsPolicy.class, policyMember, policy, builder, LOGGER );
      insertEntryCreator( ManagedObject.class, policyMember, policy, builder, LOGGER );
      // Appends the policy's file contents after the plain fields, so they come last in the insert
      // entry.
      decryptAndLogMdmFile(builder, policy, mdmFileMember, config, LOGGER);
   }

   /**
    * Response for the logentry if the {@link MacOsPolicy} was deleted.
    *
    * @param builder The builder contains the contents of the logentry.
    * @param policy  The bean that was deleted.
    */
   public static void createDeleteEntry( StringBuilder builder, MacOsPolicy policy )
   {
      builder.append( "[MacOsPolicy(ID=" );
      builder.append( policy.getManagedObjectId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( policy.getName() );
      builder.append( ")]" );
      builder.append( " of " );
      builder.append( "[Customer(ID=" );
      builder.append( policy.getCustomer().getCustomerId() );
      builder.append( ", " );
      builder.append( "Name=" );
      builder.append( getCustomerName( policy ) );
      builder.append( ")]" );
      builder.append( " by " );
      builder.append( "[User(Name=" );
      builder.append( policy.getUpdatedBy() );
      // Delete entries end without a colon because no property list follows; the user shown is the
      // last updater, since no deleting user is recorded.
      builder.append( ")]" );
   }

   /**
    * Get the customer name of the entity.
    *
    * @param entity The entity.
    * @return The customer name as provided by {@link AuditStrings#getCustomerName}.
    */
   public static String getCustomerName( MacOsPolicy entity )
   {
      return AuditStrings.getCustomerName( entity );
   }
}
