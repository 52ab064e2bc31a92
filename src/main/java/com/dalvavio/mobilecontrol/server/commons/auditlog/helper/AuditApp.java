package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Builds the App parts of the audit logData string, using the same prefix format as the other
 * helpers.
 */
public class AuditApp extends AuditStrings {

    private static final Logger LOGGER = Logger.getLogger(AuditApp.class);

    private AuditApp() {
        // unused
    }


    /**
     * Insertion {@link AuditLog#logData} entry creator method for {@link App}.
     *
     * @param logEntry next part of the audit-log string.
     * @param entity new/origin object
     * @param appMember names to watch
     */
    public static void createInsertEntry(final StringBuilder logEntry,
                                         final App entity,
                                         final Set<String> appMember) {

        // Start of log String part
        // Handle object specific fields

        logEntry.append("[App(ID=");
        logEntry.append(entity.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getName());
        logEntry.append(")]");


        logEntry.append(" of ");

        logEntry.append("[Customer(ID=");
        logEntry.append(entity.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");


        logEntry.append(" by ");

        // user name
        logEntry.append("[User(Name=");
        // The insert entry names the inserting user, while update and delete entries name the last
        // updater.
        logEntry.append(entity.getInsertedBy());
        logEntry.append(")]:");


        // Handle object specific fields
        insertEntryCreator(App.class, appMember, entity, logEntry, LOGGER);

        // Handle base object implementation fields
        insertEntryCreator(ManagedObject.class, appMember, entity, logEntry,LOGGER);

    }


    /**
     * Update {@link AuditLog#logData} entry creator method for {@link App}.
     *
     * @param builder the audit-log string.
     * @param entity new/origin object
     * @param currentState new object data for comaring changes
     * @param previousState old object data for comaring changes
     * @param propertyNames attributes to check changes
     * @param appMember names to watch
     */
    public static void createUpdateEntry(final StringBuilder builder,
                                         final App entity,
                                         final Object[] currentState,
                                         final Object[] previousState,
                                         final String[] propertyNames,
                                         final Set<String> appMember) {

        // This string is the collected string used for every update-manipulation
        // It builds the next short part of logData object and is printed (if wished)
        // at the end of the method.
        StringBuilder logEntry = new StringBuilder();

        // Handle object specific fields

        // String formatting
        // This way we can compare List and Map objects with each other
        // This format MUST NOT BE CHANGED, or the concatenated strings in the entry set-column
        // won't have any format

        logEntry.append("[App(ID=");
        logEntry.append(entity.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getName());
        logEntry.append(")]");


        logEntry.append(" of ");

        logEntry.append("[Customer(ID=");
        logEntry.append(entity.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");


        logEntry.append(" by ");

        // user name
        logEntry.append("[User(Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]:");


        // The prefix length is stored so the code below can tell whether any change was appended.
        int prefixLength = logEntry.length();

        // Handle object specific fields and base object implementation fields
        updateEntryCreator(appMember, null, null,
                entity, previousState, currentState, propertyNames,
                logEntry, LOGGER);

        // Using the total prefix length, check if nothing has been appended
        // If nothing has changed in the current entry, entry will not be inserted
        if (logEntry.length() > prefixLength) {
            // When no watched field changed, the prefix is dropped and builder is left unchanged.
            builder.append(logEntry.toString());
        }

    }

    /**
     * Removal {@link AuditLog#logData} entry creator method for {@link App}.
     *
     * @param logEntry single AuditLog entry
     * @param entity getting deleted object
     */
    public static void createDeleteEntry(final StringBuilder logEntry,
                                         final App entity) {

        // Start of log String part
        // Handle object specific fields

        logEntry.append("[App(ID=");
        logEntry.append(entity.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getName());
        logEntry.append(")]");


        logEntry.append(" of ");

        logEntry.append("[Customer(ID=");
        logEntry.append(entity.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");


        logEntry.append(" by ");

        // user name
        logEntry.append("[User(Name=");
        // Delete entries use getUpdatedBy and end without a colon, because no field list follows.
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]");

    }



    /**
     * Get the name of the customer for logging. As the CustomerName is stored in an MDMSystem
     * property we have to load it.
     *
     * @param mdmObject The object to get the customerName for.
     * @return The name of the customer.
     */
    public static String getCustomerName(final App mdmObject) {
        return AuditStrings.getCustomerName(mdmObject);
    }

}
