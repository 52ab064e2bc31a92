package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Builds the AppReputation parts of the audit logData string. Unlike the ManagedObject helpers, it
 * includes Platform in the header and uses getAppReputationId.
 */
public class AuditAppReputation extends AuditStrings {

    private static final Logger LOGGER = Logger.getLogger(AuditAppReputation.class);

    private AuditAppReputation() {
        // unused
    }

    /**
     * Removal {@link AuditLog#logData} entry creator method for {@link AppReputation}.
     *
     * @param logEntry single AuditLog entry
     * @param appReputation getting deleted object
     */
    public static void createDeleteEntry(final StringBuilder logEntry,
                                                final AppReputation appReputation) {

        // Start of log String part
        // Handle object specific fields

        logEntry.append("[AppReputation(ID=");
        logEntry.append(appReputation.getAppReputationId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(appReputation.getName());
        logEntry.append(", ");
        logEntry.append("Platform=");
        logEntry.append(appReputation.getPlatform());
        logEntry.append(")]");


        logEntry.append(" of ");

        logEntry.append("[Customer(ID=");
        logEntry.append(appReputation.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(appReputation));
        logEntry.append(")]");


        logEntry.append(" by ");

        // user name
        logEntry.append("[User(Name=");
        logEntry.append(appReputation.getUpdatedBy());
        logEntry.append(")]");

    }


    /**
     * Insertion {@link AuditLog#logData} entry creator method for {@link AppReputation}.
     *
     * @param logEntry next part of the audit-log string.
     * @param appReputation new/origin object
     * @param appReputationMember names to watch for
     */
    public static void createInsertEntry(final StringBuilder logEntry,
                                         final AppReputation appReputation,
                                         final Set<String> appReputationMember) {

        // Start of log String part
        // Handle object specific fields

        logEntry.append("[AppReputation(ID=");
        logEntry.append(appReputation.getAppReputationId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(appReputation.getName());
        logEntry.append(", ");
        logEntry.append("Platform=");
        logEntry.append(appReputation.getPlatform());
        logEntry.append(")]");


        logEntry.append(" of ");

        logEntry.append("[Customer(ID=");
        logEntry.append(appReputation.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(appReputation));
        logEntry.append(")]");


        logEntry.append(" by ");

        // user name
        logEntry.append("[User(Name=");
        logEntry.append(appReputation.getInsertedBy());
        // Unlike the other insert entries, this prefix has no trailing colon, so the field list is
        // appended directly after it.
        logEntry.append(")]");


        // Append object specific fields
        insertEntryCreator(AppReputation.class, appReputationMember, appReputation, logEntry, LOGGER);

    }

    /**
     * Update {@link AuditLog#logData} entry creator method for {@link AppReputation}.
     *
     * @param builder the audit-log string
     * @param appReputation new/origin object
     * @param currentState new object data for comaring changes
     * @param previousState old object data for comaring changes
     * @param propertyNames attributes to check changes
     * @param appReputationMember names to watch for
     */
    public static void createUpdateEntry(final StringBuilder builder,
                                         final AppReputation appReputation,
                                         final Object[] currentState,
                                         final Object[] previousState,
                                         final String[] propertyNames,
                                         final Set<String> appReputationMember) {

        // This string is the collected string used for every update-manipulation
        // It builds the next short part of logData object and is printed (if wished)
        // at the end of the method.
        StringBuilder logEntry = new StringBuilder();


        // Handle object specific fields

        // String formatting
        // This way we can compare List and Map objects with each other
        // This format MUST NOT BE CHANGED, or the concatenated strings in the entry set-column
        // won't have any format

        logEntry.append("[AppReputation(ID=");
        logEntry.append(appReputation.getAppReputationId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(appReputation.getName());
        logEntry.append(", ");
        logEntry.append("Platform=");
        logEntry.append(appReputation.getPlatform());
        logEntry.append(")]");


        logEntry.append(" of ");

        logEntry.append("[Customer(ID=");
        logEntry.append(appReputation.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(appReputation));
        logEntry.append(")]");


        logEntry.append(" by ");

        // user name
        logEntry.append("[User(Name=");
        logEntry.append(appReputation.getUpdatedBy());
        logEntry.append(")]:");


        // The prefix length is stored so the code below can tell whether any change was appended.
        int prefixLength = logEntry.length();

        // Handle object specific fields and base object implementation fields
        updateEntryCreator(appReputationMember, null, null,
                appReputation, previousState, currentState, propertyNames,
                logEntry, LOGGER);

        // Using the total prefix length, check if nothing has been appended
        // If nothing has changed in the current entry, entry will not be inserted
        if (logEntry.length() > prefixLength) {
            // Updates with no changed watched fields add nothing to builder.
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
    public static String getCustomerName(final AppReputation mdmObject) {
        return AuditStrings.getCustomerName(mdmObject);
    }

}
