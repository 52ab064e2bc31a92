package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * This class provides methods to prepare audit log information about {@link Customer} objects.
 */
public class AuditCustomer extends AuditStrings {

    private static final Logger LOGGER = Logger.getLogger(AuditCustomer.class);

    /**
     * Private constructor to avoid instantiation.
     */
    private AuditCustomer() {

    }

    /**
     * Creates a delete log entry for a {@link Customer} object.
     *
     * @param sb       The {@link StringBuilder} object to which the information will be added.
     * @param customer The {@link Customer} object deleted.
     */
    public static void createDeleteEntry(final StringBuilder sb, final Customer customer) {
        //Add the Customer(ID, Name) part to the log entry
        sb.append("[Customer(ID=");
        sb.append(customer.getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(customer.getName());
        sb.append(")]");

        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        // The delete entry names the last updater as the acting user.
        sb.append(customer.getUpdatedBy());
        sb.append(")]");

    }

    /**
     * Creates an insert log entry for a {@link Customer} object.
     *
     * @param sb              The {@link StringBuilder} object to which the information will be added.
     * @param customer        The {@link Customer} object inserted.
     * @param customerMembers The set with the names of the members which shall be logged.
     */
    public static void createInsertEntry(final StringBuilder sb, final Customer customer,
            final Set<String> customerMembers) {
        //Add the content Customer has to the log entry
        sb.append("[Customer(ID=");
        sb.append(customer.getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(customer.getName());
        sb.append(")]");

        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        sb.append(customer.getInsertedBy());
        // Unlike the other helpers, this header ends in ")]" without a colon, so the member values
        // follow directly.
        sb.append(")]");

        insertEntryCreator(Customer.class, customerMembers, customer, sb, LOGGER);
    }

    /**
     * Creates an update log entry for a {@link Customer} object.
     *
     * @param sb              The {@link StringBuilder} object to which the information will be added.
     * @param customer        The {@link Customer} object updated.
     * @param currentState    The list of objects with the current state of the attributes of the entity.
     * @param previousState   The list of objects with the previous state of the attributes of the entity.
     * @param propertyNames   The list of strings with the names of the attributes of an entity.
     * @param customerMembers The set with the names of the members which shall be logged.
     */
    public static void createUpdateEntry(final StringBuilder sb, final Customer customer, final Object[] currentState,
            final Object[] previousState, final String[] propertyNames, final Set<String> customerMembers) {
        StringBuilder specialClearing = new StringBuilder();

        //Add the content Customer has to the log entry
        specialClearing.append("[Customer(ID=");
        specialClearing.append(customer.getCustomerId());
        specialClearing.append(", ");
        specialClearing.append("Name=");
        specialClearing.append(customer.getName());
        specialClearing.append(")]");

        //Add the User(Name) part to the log entry
        specialClearing.append(" by ");
        specialClearing.append("[User(Name=");
        specialClearing.append(customer.getUpdatedBy());
        // This header also ends without the colon the other update headers use.
        specialClearing.append(")]");

        // Growth past this length shows updateEntryCreator wrote a changed member.
        final int lengthBeforeUpdate = specialClearing.length();
        updateEntryCreator(customerMembers, null, null, customer, previousState, currentState, propertyNames,
                specialClearing, LOGGER);

        // When no logged member changed, sb is left as it was.
        if (specialClearing.length() > lengthBeforeUpdate) {
            sb.append(specialClearing.toString());
        }
    }

    /**
     * Always returns null, because a customer has no owning customer to look up.
     */
    public static String getCustomerName(final Customer entity) {
        return null;
    }
}
