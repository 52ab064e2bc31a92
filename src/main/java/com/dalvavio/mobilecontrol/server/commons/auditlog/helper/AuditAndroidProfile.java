package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Builds the AndroidProfile parts of the audit logData string. Every entry starts with the same
 * "[AndroidProfile(ID=.., Name=..)] of [Customer(..)] by [User(..)]" prefix.
 */
public class AuditAndroidProfile extends AuditStrings {

    private static final Logger LOGGER = Logger.getLogger(AuditAndroidProfile.class);


    private AuditAndroidProfile() {
        // unused
    }

    /**
     * Removal {@link AuditLog#logData} entry creator method for {@link AndroidProfile}.
     *
     * @param logEntry next part of the audit-log string.
     * @param androidProfile getting deleted object
     */
    public static void createDeleteEntry(final StringBuilder logEntry,
                                         final AndroidProfile androidProfile) {

        // Start of log String part
        // Handle object specific fields

        logEntry.append("[AndroidProfile(ID=");
        // If the profile has no customer, getCustomer() below throws NullPointerException; the
        // code does no null check.
        logEntry.append(androidProfile.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(androidProfile.getName());
        logEntry.append(")]");


        logEntry.append(" of ");

        logEntry.append("[Customer(ID=");
        logEntry.append(androidProfile.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(androidProfile));
        logEntry.append(")]");


        logEntry.append(" by ");

        // user name
        logEntry.append("[User(Name=");
        // Delete entries name the last updater, since a delete is not recorded as a separate user
        // on the entity.
        logEntry.append(androidProfile.getUpdatedBy());
        logEntry.append(")]");

    }



    /**
     * Insertion {@link AuditLog#logData} entry creator method for {@link AndroidProfile}.
     *
     * @param logEntry next part of the audit-log string.
     * @param androidProfile new/origin object
     * @param androidProfileMember names to watch
     * @param mdmFileMember names to watch MdmFile entity for {@link AndroidProfile}
     * @param config {@link MdmSystemConfiguration} object to get keys intended for decryption
     */
    public static void createInsertEntry(final StringBuilder logEntry,
                                         final AndroidProfile androidProfile,
                                         final Set<String> androidProfileMember,
                                         final Set<String> mdmFileMember,
                                         final MdmSystemConfiguration config) {

        // Start of log String part
        // Handle object specific fields

        logEntry.append("[AndroidProfile(ID=");
        logEntry.append(androidProfile.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(androidProfile.getName());
        logEntry.append(")]");


        logEntry.append(" of ");

        logEntry.append("[Customer(ID=");
        logEntry.append(androidProfile.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(androidProfile));
        logEntry.append(")]");


        logEntry.append(" by ");

        // user name
        logEntry.append("[User(Name=");
        logEntry.append(androidProfile.getInsertedBy());
        // The trailing colon separates the prefix from the field list added after it; delete
        // entries end without it because no fields follow.
        logEntry.append(")]:");


        // Handle object specific fields
        insertEntryCreator(AndroidProfile.class, androidProfileMember, androidProfile, logEntry, LOGGER);

        // Handle base object implementation fields
        insertEntryCreator(ManagedObject.class, androidProfileMember, androidProfile, logEntry,LOGGER);


        // Decrypt and log the MdmFile data
        decryptAndLogMdmFile(logEntry, androidProfile, mdmFileMember, config, LOGGER);

    }


    /**
     * Update {@link AuditLog#logData} entry creator method for {@link AndroidProfile}.
     *
     * @param builder String builder used by AuditLogHibernateInterceptor object
     * @param androidProfile new/origin object
     * @param currentState new object data for comaring changes
     * @param previousState old object data for comaring changes
     * @param propertyNames attributes to check changes
     * @param androidProfileMember names to watch
     * @param mdmFileMember names to watch MdmFile entity for {@link AndroidProfile}
     * @param config {@link MdmSystemConfiguration} object to get keys intended for decryption
     */
    public static void createUpdateEntry(final StringBuilder builder,
                                         final AndroidProfile androidProfile,
                                         final Object[] currentState,
                                         final Object[] previousState,
                                         final String[] propertyNames,
                                         final Set<String> androidProfileMember,
                                         final Set<String> mdmFileMember,
                                         final MdmSystemConfiguration config) {

        // String used for collected Strings 'actual' update line and printed at the end of the method
        StringBuilder logEntry = new StringBuilder();

        // Handle object specific fields

        // String formatting
        // This way we can compare List and Map objects with each other
        // This format MUST NOT BE CHANGED, or the concatenated strings in the entry set-column
        // won't have any format

        logEntry.append("[AndroidProfile(ID=");
        logEntry.append(androidProfile.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(androidProfile.getName());
        logEntry.append(")]");


        logEntry.append(" of ");

        logEntry.append("[Customer(ID=");
        logEntry.append(androidProfile.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(androidProfile));
        logEntry.append(")]");


        logEntry.append(" by ");

        // user name
        logEntry.append("[User(Name=");
        logEntry.append(androidProfile.getUpdatedBy());
        logEntry.append(")]:");


        // The prefix length is stored so the code can tell below whether updateEntryCreator
        // appended anything.
        int prefixLength = logEntry.length();

        // Handle object specific fields and base object implementation fields
        updateEntryCreator(androidProfileMember, mdmFileMember, config,
                androidProfile, previousState, currentState, propertyNames,
                logEntry, LOGGER);

        // Using the total prefix length, check if nothing has been appended
        // If nothing has changed in the current entry, entry will not be inserted
        if (logEntry.length() > prefixLength) {
            // Only entries with at least one changed field are added; an update with no changes in
            // watched fields adds nothing.
            builder.append(logEntry.toString());
        }
    }


    /**
     * Get the name of the customer for logging. As the CustomerName is stored in an MDMSystem
     * property we have to load it.
     *
     * @param mdmObject The object to get the customerName for.
     * @return The name of the customer.
     */
    public static String getCustomerName(final AndroidProfile mdmObject) {
        return AuditStrings.getCustomerName(mdmObject);
    }
}
