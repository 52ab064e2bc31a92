package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Builds the audit log text for CustomerProperty entities: delete, insert and update entries, each
 * naming the owning customer.
 */
public class AuditCustomerProperty extends AuditStrings {
    private static final Logger LOGGER = Logger.getLogger(AuditCustomerProperty.class);

    /**
     * Private constructor to avoid instantiation.
     */
    private AuditCustomerProperty() {

    }

    /**
     * Creates a delete log entry for a {@link CustomerProperty} object.
     *
     * @param sb               The {@link StringBuilder} object to which the information will be added.
     * @param customerProperty The {@link CustomerProperty} object deleted.
     */
    public static void createDeleteEntry(final StringBuilder sb, final CustomerProperty customerProperty) {
        //Add the CustomerProperty(Key) part to the log entry
        sb.append("[CustomerProperty(Key=");
        sb.append(customerProperty.getPropertyKey());
        sb.append(")]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        // getCustomer must not be null, or this throws a NullPointerException.
        sb.append(customerProperty.getCustomer().getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(customerProperty));
        sb.append(")]");

        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        sb.append(customerProperty.getUpdatedBy());
        sb.append(")]");

    }

    /**
     * Creates an insert log entry for a {@link CustomerProperty} object.
     *
     * @param sb                        The {@link StringBuilder} object to which the information will be added.
     * @param customerProperty          The {@link CustomerProperty} object inserted.
     * @param customerPropertyMembers The set with the names of the members which shall be logged.
     */
    public static void createInsertEntry(final StringBuilder sb, final CustomerProperty customerProperty,
            final Set<String> customerPropertyMembers) {
        //Add the CustomerProperty(Key) part to the log entry
        sb.append("[CustomerProperty(Key=");
        sb.append(customerProperty.getPropertyKey());
        sb.append(")]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        sb.append(customerProperty.getCustomer().getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(customerProperty));
        sb.append(")]");
        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        sb.append(customerProperty.getInsertedBy());
        sb.append(")]:");

        // Member values follow the ")]:" that closes the header.
        insertEntryCreator(CustomerProperty.class, customerPropertyMembers, customerProperty, sb, LOGGER);
    }

    /**
     * Creates an update log entry for a {@link CustomerProperty} object.
     *
     * @param sb                        The {@link StringBuilder} object to which the information will be added.
     * @param customerProperty          The {@link CustomerProperty} object updated.
     * @param currentState              The list of objects with the current state of the attributes of the
     *                                  entity.
     * @param previousState             The list of objects with the previous state of the attributes of the
     *                                  entity.
     * @param propertyNames             The list of strings with the names of the attributes of an entity.
     * @param customerPropertyMembers The set with the names of the members which shall be logged.
     */
    public static void createUpdateEntry(final StringBuilder sb, final CustomerProperty customerProperty,
            final Object[] currentState, final Object[] previousState, final String[] propertyNames,
            final Set<String> customerPropertyMembers) {
        // The header is staged here so it reaches sb only together with at least one change.
        StringBuilder specialClearing = new StringBuilder();

        //Add the CustomerProperty(Key) part to the log entry
        specialClearing.append("[CustomerProperty(Key=");
        specialClearing.append(customerProperty.getPropertyKey());
        specialClearing.append(")]");

        //Add the Customer(ID, Name) part to the log entry
        specialClearing.append(" of ");
        specialClearing.append("[Customer(ID=");
        specialClearing.append(customerProperty.getCustomer().getCustomerId());
        specialClearing.append(", ");
        specialClearing.append("Name=");
        specialClearing.append(getCustomerName(customerProperty));
        specialClearing.append(")]");

        //Add the User(Name) part to the log entry
        specialClearing.append(" by ");
        specialClearing.append("[User(Name=");
        specialClearing.append(customerProperty.getUpdatedBy());
        specialClearing.append(")]:");

        // Growth past this length means updateEntryCreator appended at least one difference.
        final int lengthBeforeUpdate = specialClearing.length();
        updateEntryCreator(customerPropertyMembers, null, null, customerProperty, previousState, currentState,
                propertyNames, specialClearing, LOGGER);

        // An update that changes no logged member adds nothing to sb.
        if (specialClearing.length() > lengthBeforeUpdate) {
            sb.append(specialClearing.toString());
        }
    }

    /**
     * Forwards to the inherited AuditStrings.getCustomerName overload.
     */
    public static String getCustomerName(final CustomerProperty entity) {
        return AuditStrings.getCustomerName(entity);
    }
}
