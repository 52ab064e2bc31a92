package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * This class provides methods to prepare audit log information about {@link ComplianceCriteriaSet} objects.
 */
public class AuditComplianceCriteriaSet extends AuditStrings {

    /**
     * The shared creators log through this class logger.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditComplianceCriteriaSet.class);

    /**
     * Private constructor to avoid instantiation.
     */
    private AuditComplianceCriteriaSet() {

    }

    /**
     * Creates a delete log entry for a {@link ComplianceCriteriaSet} object.
     *
     * @param sb                         The {@link StringBuilder} object to which the information will be added.
     * @param complianceCriteriaSet The {@link ComplianceCriteriaSet} object deleted.
     */
    public static void createDeleteEntry(final StringBuilder sb, final ComplianceCriteriaSet complianceCriteriaSet) {

        //Add the ComplianceCriteriaSet(ID, Name) part to the log entry
        sb.append("[ComplianceCriteriaSet(ID=");
        sb.append(complianceCriteriaSet.getComplianceCriteriaSetId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(complianceCriteriaSet.getName());
        sb.append(")]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        // getCustomer must not be null, or this throws before any text is written.
        sb.append(complianceCriteriaSet.getCustomer().getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(complianceCriteriaSet));
        sb.append(")]");

        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        // Deletions credit getUpdatedBy as the acting user.
        sb.append(complianceCriteriaSet.getUpdatedBy());
        sb.append(")]");

    }

    /**
     * Creates an insert log entry for a {@link ComplianceCriteriaSet} object.
     *
     * @param sb                         The {@link StringBuilder} object to which the information will be
     *                                   added.
     * @param complianceCriteriaSet The {@link ComplianceCriteriaSet} object inserted.
     * @param complianceCriteriaSetMember The set with the names of the members which shall be logged.
     */
    public static void createInsertEntry(final StringBuilder sb, final ComplianceCriteriaSet complianceCriteriaSet,
            final Set<String> complianceCriteriaSetMember) {

        //Add the ComplianceCriteriaSet(ID, Name) part to the log entry
        sb.append("[ComplianceCriteriaSet(ID=");
        sb.append(complianceCriteriaSet.getComplianceCriteriaSetId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(complianceCriteriaSet.getName());
        sb.append(")]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        sb.append(complianceCriteriaSet.getCustomer().getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(complianceCriteriaSet));
        sb.append(")]");
        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        sb.append(complianceCriteriaSet.getInsertedBy());
        sb.append(")]:");

        // The member values follow the ")]:" that closes the header.
        insertEntryCreator(ComplianceCriteriaSet.class, complianceCriteriaSetMember, complianceCriteriaSet, sb,
                LOGGER);
    }

    /**
     * Creates an update log entry for a {@link ComplianceCriteriaSet} object.
     *
     * @param sb                         The {@link StringBuilder} object to which the information will be
     *                                   added.
     * @param complianceCriteriaSet The {@link ComplianceCriteriaSet} object updated.
     * @param currentState               The list of objects with the current state of the attributes of the entity.
     * @param previousState              The list of objects with the previous state of the attributes of the entity.
     * @param propertyNames              The list of strings with the names of the attributes of an entity.
     * @param complianceCriteriaSetMember The set with the names of the members which shall be logged.
     */
    public static void createUpdateEntry(final StringBuilder sb, final ComplianceCriteriaSet complianceCriteriaSet,
            final Object[] currentState, final Object[] previousState, final String[] propertyNames,
            final Set<String> complianceCriteriaSetMember) {
        StringBuilder specialClearing = new StringBuilder();

        //Add the ComplianceCriteriaSet(ID, Name) part to the log entry
        specialClearing.append("[ComplianceCriteriaSet(ID=");
        // The update header is built aside, as in the other helpers, and is copied to sb only when
        // the diff adds text.
        specialClearing.append(complianceCriteriaSet.getComplianceCriteriaSetId());
        specialClearing.append(", ");
        specialClearing.append("Name=");
        specialClearing.append(complianceCriteriaSet.getName());
        specialClearing.append(")]");

        //Add the Customer(ID, Name) part to the log entry
        specialClearing.append(" of ");
        specialClearing.append("[Customer(ID=");
        specialClearing.append(complianceCriteriaSet.getCustomer().getCustomerId());
        specialClearing.append(", ");
        specialClearing.append("Name=");
        specialClearing.append(getCustomerName(complianceCriteriaSet));
        specialClearing.append(")]");

        //Add the User(Name) part to the log entry
        specialClearing.append(" by ");
        specialClearing.append("[User(Name=");
        specialClearing.append(complianceCriteriaSet.getUpdatedBy());
        specialClearing.append(")]:");

        // Any growth past this length shows that updateEntryCreator wrote at least one changed
        // member.
        final int lengthBeforeUpdate = specialClearing.length();
        updateEntryCreator(complianceCriteriaSetMember, null, null, complianceCriteriaSet, previousState,
                currentState, propertyNames, specialClearing, LOGGER);

        // With no logged change, sb receives nothing at all, not even the ID and name header.
        if (specialClearing.length() > lengthBeforeUpdate) {
            sb.append(specialClearing.toString());
        }
    }

    /**
     * This overload forwards to the inherited AuditStrings.getCustomerName for this entity type.
     */
    public static String getCustomerName(final ComplianceCriteriaSet entity) {
        return AuditStrings.getCustomerName(entity);
    }

}
