/*
 * Builds audit log text for a UserProperty on insert, update and delete. Every entry starts with a
 * header naming the property key, the owning user's display name, that user's customer and the
 * acting user. All of these are reached through the property's user. Inserts pass the entity to
 * the inherited insert helper. Updates are built in a separate builder and copied out only when
 * the inherited update helper adds text beyond the header. Deletes are the header alone.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.user.UserProperty;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Methods for building a log entry for entity <code>UserProperty</code>
 */
public class AuditUserProperty extends AuditStrings {

    /**
     * Handed to the inherited helpers so that their messages appear under this class.
     */
    private final static Logger LOGGER = Logger.getLogger(AuditUserProperty.class);

    /**
     * empty private constructor for static use only
     */
    private AuditUserProperty () {
        // nothing to do here
    }

    /**
     * create insert entry for entity
     */
    public static void createInsertEntry (StringBuilder logEntry, UserProperty userProperty, Set<String> userPropertyMember) {
        logEntry
                        .append("[UserProperty(Key=")
                        .append(userProperty.getPropertyKey())
                        .append(")]");

        logEntry.append(" for ");

        // This user is the property's owner. The acting user follows after " by ".
        logEntry
                        .append("[User(Name=")
                        .append(userProperty.getUser().getDisplayName())
                        .append(")]");

        logEntry.append(" of ");

        // A property without a user, or a user without a customer, throws a NullPointerException
        // here.
        logEntry
                    // customer
                        .append("[Customer(ID=")
                        .append(userProperty.getUser().getCustomer().getCustomerId())
                        .append(", ")
                        .append("Name=")
                        .append(getCustomerName(userProperty))
                        .append(")]");

        logEntry.append(" by ");

        // Only inserts name the actor from inserted-by; updates and deletes use updated-by.
        logEntry
                        .append("[User(Name=")
                        .append(userProperty.getInsertedBy())
                        .append(")]:");

        insertEntryCreator(UserProperty.class, userPropertyMember, userProperty, logEntry, LOGGER);
    }

    /**
     * create update entry for entity
     */
    public static void createUpdateEntry (StringBuilder builder, UserProperty userProperty, Object[] currentState, Object[] previousState, String[] propertyNames, Set<String> userPropertyMember) {
        // The header is staged here so it can be discarded when the update records nothing.
        StringBuilder logEntry = new StringBuilder();

        logEntry
                        .append("[UserProperty(Key=")
                        .append(userProperty.getPropertyKey())
                        .append(")]");

        logEntry.append(" for ");

        logEntry
                        .append("[User(Name=")
                        .append(userProperty.getUser().getDisplayName())
                        .append(")]");

        logEntry.append(" of ");

        logEntry
                    // customer
                        .append("[Customer(ID=")
                        .append(userProperty.getUser().getCustomer().getCustomerId())
                        .append(", ")
                        .append("Name=")
                        .append(getCustomerName(userProperty))
                        .append(")]");

        logEntry.append(" by ");

        logEntry
                        .append("[User(Name=")
                        .append(userProperty.getUpdatedBy())
                        .append(")]:");

        // This is the length of the header, for example 120 characters. Only text appended past
        // this point causes the entry to be kept.
        int prefixLength = logEntry.length();

        // The nulls fill the parameters that the Windows profile helpers use for their MDM file
        // member set and configuration.
        updateEntryCreator(userPropertyMember, null, null, userProperty, previousState, currentState, propertyNames, logEntry, LOGGER);

        // If the length is still 120, the helper added nothing and builder stays unchanged.
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }

    /**
     * create delete entry for entity
     */
    public static void createDeleteEntry (StringBuilder logEntry, UserProperty userProperty) {
        // Deletes write the header only, ending without a colon.
        logEntry
                        .append("[UserProperty(Key=")
                        .append(userProperty.getPropertyKey())
                        .append(")]");

        logEntry.append(" for ");

        logEntry
                        .append("[User(Name=")
                        .append(userProperty.getUser().getDisplayName())
                        .append(")]");

        logEntry.append(" of ");

        logEntry
                    // customer
                        .append("[Customer(ID=")
                        .append(userProperty.getUser().getCustomer().getCustomerId())
                        .append(", ")
                        .append("Name=")
                        .append(getCustomerName(userProperty))
                        .append(")]");

        logEntry.append(" by ");

        logEntry
                        .append("[User(Name=")
                        .append(userProperty.getUpdatedBy())
                        .append(")]");
    }

    /**
     * name of the customer the property's user belongs to
     */
    public static String getCustomerName (UserProperty entity) {
        // Unlike the other helpers here, this resolves the name directly through user and customer
        // rather than an AuditStrings overload. A null at either step throws a
        // NullPointerException.
        return entity.getUser().getCustomer().getName();
    }
}
