package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * This class provides methods to prepare audit log information about {@link ComplianceCriteria} objects.
 */
public class AuditComplianceCriteria extends AuditStrings {

    /**
     * This logger is handed to the shared insert and update creators so their messages carry this
     * class name.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditComplianceCriteria.class);

    /**
     * Private constructor to avoid instantiation.
     */
    private AuditComplianceCriteria() {

    }

    /**
     * Creates a delete log entry for a {@link ComplianceCriteria} object.
     *
     * @param sb                 The {@link StringBuilder} object to which the information will be added.
     * @param complianceCriteria The {@link ComplianceCriteria} object deleted.
     */
    public static void createDeleteEntry(final StringBuilder sb, final ComplianceCriteria complianceCriteria) {

        //Add the ComplianceCriteria(Key) part to the log entry
        sb.append("[ComplianceCriteria(Key=");
        sb.append(complianceCriteria.getCriteriaKey());
        sb.append(")]");

        //Add the ComplianceCriteriaSet(Name) part to the log entry
        sb.append(" of ");
        sb.append("[ComplianceCriteriaSet(Name=");
        // Every customer field is reached through the criteria set, so a criteria without a set or
        // a set without a customer throws NullPointerException here.
        sb.append(complianceCriteria.getComplianceCriteriaSet().getName());
        sb.append(")]");

        //Add the Platform(Name) part to the log entry
        sb.append(" for ");
        sb.append("[");
        sb.append("Platform=");
        sb.append(complianceCriteria.getPlatform());
        sb.append("]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        sb.append(complianceCriteria.getComplianceCriteriaSet().getCustomer().getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(complianceCriteria));
        sb.append(")]");

        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        // A delete entry names getUpdatedBy, not getInsertedBy, as the acting user.
        sb.append(complianceCriteria.getUpdatedBy());
        sb.append(")]");

    }

    /**
     * Creates an insert log entry for a {@link ComplianceCriteria} object.
     *
     * @param sb                          The {@link StringBuilder} object to which the information will be
     *                                    added.
     * @param complianceCriteria          The {@link ComplianceCriteria} object inserted.
     * @param complianceCriteriaMember The set with the names of the members which shall be logged.
     */
    public static void createInsertEntry(final StringBuilder sb, final ComplianceCriteria complianceCriteria,
            final Set<String> complianceCriteriaMember) {

        //Add the ComplianceCriteria(Key) part to the log entry
        sb.append("[ComplianceCriteria(Key=");
        sb.append(complianceCriteria.getCriteriaKey());
        sb.append(")]");

        //Add the ComplianceCriteriaSet(Name) part to the log entry
        sb.append(" of ");
        sb.append("[ComplianceCriteriaSet(Name=");
        sb.append(complianceCriteria.getComplianceCriteriaSet().getName());
        sb.append(")]");

        //Add the Platform(Name) part to the log entry
        sb.append(" for ");
        sb.append("[");
        sb.append("Platform=");
        sb.append(complianceCriteria.getPlatform());
        sb.append("]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        sb.append(complianceCriteria.getComplianceCriteriaSet().getCustomer().getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(complianceCriteria));
        sb.append(")]");

        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        sb.append(complianceCriteria.getInsertedBy());
        sb.append(")]:");

        // The header ends in ")]:" so the member values written by insertEntryCreator follow the
        // colon.
        insertEntryCreator(ComplianceCriteria.class, complianceCriteriaMember, complianceCriteria, sb, LOGGER);
    }

    /**
     * Creates an update log entry for a {@link ComplianceCriteria} object.
     *
     * @param sb                           The {@link StringBuilder} object to which the information will be
     *                                     added.
     * @param complianceCriteria           The {@link ComplianceCriteria} object updated.
     * @param currentState                 The list of objects with the current state of the attributes of the entity.
     * @param previousState                The list of objects with the previous state of the attributes of the entity.
     * @param propertyNames                The list of strings with the names of the attributes of an entity.
     * @param complianceCriteriaMember The set with the names of the members which shall be logged.
     */
    public static void createUpdateEntry(final StringBuilder sb, final ComplianceCriteria complianceCriteria,
            final Object[] currentState, final Object[] previousState, final String[] propertyNames,
            final Set<String> complianceCriteriaMember) {
        // The update header is identical to the insert header except that it names getUpdatedBy as
        // the user.
        StringBuilder specialClearing = new StringBuilder();

        //Add the ComplianceCriteria(Key) part to the log entry
        specialClearing.append("[ComplianceCriteria(Key=");
        specialClearing.append(complianceCriteria.getCriteriaKey());
        specialClearing.append(")]");

        //Add the ComplianceCriteriaSet(Name) part to the log entry
        specialClearing.append(" of ");
        specialClearing.append("[ComplianceCriteriaSet(Name=");
        specialClearing.append(complianceCriteria.getComplianceCriteriaSet().getName());
        specialClearing.append(")]");

        //Add the Platform(Name) part to the log entry
        specialClearing.append(" for ");
        specialClearing.append("[");
        specialClearing.append("Platform=");
        specialClearing.append(complianceCriteria.getPlatform());
        specialClearing.append("]");

        //Add the Customer(ID, Name) part to the log entry
        specialClearing.append(" of ");
        specialClearing.append("[Customer(ID=");
        specialClearing.append(complianceCriteria.getComplianceCriteriaSet().getCustomer().getCustomerId());
        specialClearing.append(", ");
        specialClearing.append("Name=");
        specialClearing.append(getCustomerName(complianceCriteria));
        specialClearing.append(")]");

        //Add the User(Name) part to the log entry
        specialClearing.append(" by ");
        specialClearing.append("[User(Name=");
        specialClearing.append(complianceCriteria.getUpdatedBy());
        specialClearing.append(")]:");

        // Length of the header alone; updateEntryCreator appends only to specialClearing, so any
        // growth past this mark means at least one difference was written.
        final int lengthBeforeUpdate = specialClearing.length();
        updateEntryCreator(complianceCriteriaMember, null, null, complianceCriteria, previousState, currentState,
                propertyNames, specialClearing, LOGGER);

        // When no listed member differs, the whole entry, header included, is dropped and sb stays
        // unchanged.
        if (specialClearing.length() > lengthBeforeUpdate) {
            sb.append(specialClearing.toString());
        }
    }

    /**
     * The customer name is reached through the criteria set, which must be non-null, as must its
     * customer.
     */
    public static String getCustomerName(final ComplianceCriteria entity) {
        return entity.getComplianceCriteriaSet().getCustomer().getName();
    }
}
