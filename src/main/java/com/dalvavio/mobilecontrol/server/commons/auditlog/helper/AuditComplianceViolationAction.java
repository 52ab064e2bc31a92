package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * This class provides methods to prepare audit log information about {@link ComplianceViolationAction} objects.
 */
public class AuditComplianceViolationAction extends AuditStrings {
    /**
     * Passed to the shared creators so that their log messages name this class.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditComplianceViolationAction.class);

    /**
     * Private constructor to avoid instantiation.
     */
    private AuditComplianceViolationAction() {

    }

    /**
     * Creates an insert log entry for a {@link ComplianceViolationAction} object.
     *
     * @param sb                                    The {@link StringBuilder} object to which the information will be added.
     * @param complianceViolationAction             The {@link ComplianceViolationAction} object inserted.
     * @param complianceViolationActionMember The set with the names of the members which shall be logged.
     */
    public static void createInsertEntry(final StringBuilder sb,
            final ComplianceViolationAction complianceViolationAction,
            final Set<String> complianceViolationActionMember) {
        //Add the ComplianceViolationAction(Key) part to the log entry
        sb.append("[ComplianceViolationAction(Key=");
        sb.append(complianceViolationAction.getActionKey());
        sb.append(")]");

        //Add the ComplianceCriteria(Key) part to the log entry
        sb.append(" of ");
        sb.append("[ComplianceCriteria(Key=");
        // Every part after the action key goes through getComplianceCriteria, and through its set
        // and customer as well, so all three must be non-null.
        sb.append(complianceViolationAction.getComplianceCriteria().getCriteriaKey());
        sb.append(")]");

        //Add the ComplianceCriteriaSet(Name) part to the log entry
        sb.append(" of ");
        sb.append("[ComplianceCriteriaSet(Name=");
        sb.append(complianceViolationAction.getComplianceCriteria().getComplianceCriteriaSet().getName());
        sb.append(")]");

        //Add the Platform(Name) part to the log entry
        sb.append(" for ");
        sb.append("[");
        sb.append("Platform=");
        sb.append(complianceViolationAction.getComplianceCriteria().getPlatform());
        sb.append("]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        sb.append(complianceViolationAction.getComplianceCriteria().getComplianceCriteriaSet().getCustomer()
                .getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(complianceViolationAction));
        sb.append(")]");

        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        sb.append(complianceViolationAction.getInsertedBy());
        sb.append(")]:");

        // Member values are appended after the trailing ")]:" of the header.
        insertEntryCreator(ComplianceViolationAction.class, complianceViolationActionMember,
                complianceViolationAction, sb, LOGGER);
    }

    /**
     * Creates an update log entry for a {@link ComplianceViolationAction} object.
     *
     * @param sb                                    The {@link StringBuilder} object to which the information will be added.
     * @param complianceViolationAction             The {@link ComplianceViolationAction} object updated.
     * @param currentState                          The list of objects with the current state of the attributes of the
     *                                              entity.
     * @param previousState                         The list of objects with the previous state of the attributes of the
     *                                              entity.
     * @param propertyNames                         The list of strings with the names of the attributes of an entity.
     * @param complianceViolationActionMember The set with the names of the members which shall be logged.
     */
    public static void createUpdateEntry(final StringBuilder sb,
            final ComplianceViolationAction complianceViolationAction, final Object[] currentState,
            final Object[] previousState, final String[] propertyNames,
            final Set<String> complianceViolationActionMember) {
        StringBuilder specialClearing = new StringBuilder();

        //Add the ComplianceViolationAction(Key) part to the log entry
        specialClearing.append("[ComplianceViolationAction(Key=");
        // The update header is collected apart from sb so an update with no logged change leaves
        // sb untouched.
        specialClearing.append(complianceViolationAction.getActionKey());
        specialClearing.append(")]");

        //Add the ComplianceCriteria(Key) part to the log entry
        specialClearing.append(" of ");
        specialClearing.append("[ComplianceCriteria(Key=");
        specialClearing.append(complianceViolationAction.getComplianceCriteria().getCriteriaKey());
        specialClearing.append(")]");

        //Add the ComplianceCriteriaSet(Name) part to the log entry
        specialClearing.append(" of ");
        specialClearing.append("[ComplianceCriteriaSet(Name=");
        specialClearing.append(complianceViolationAction.getComplianceCriteria().getComplianceCriteriaSet().getName());
        specialClearing.append(")]");

        //Add the Platform(Name) part to the log entry
        specialClearing.append(" for ");
        specialClearing.append("[");
        specialClearing.append("Platform=");
        specialClearing.append(complianceViolationAction.getComplianceCriteria().getPlatform());
        specialClearing.append("]");

        //Add the Customer(ID, Name) part to the log entry
        specialClearing.append(" of ");
        specialClearing.append("[Customer(ID=");
        specialClearing.append(complianceViolationAction.getComplianceCriteria().getComplianceCriteriaSet()
                .getCustomer().getCustomerId());
        specialClearing.append(", ");
        specialClearing.append("Name=");
        specialClearing.append(getCustomerName(complianceViolationAction));
        specialClearing.append(")]");

        //Add the User(Name) part to the log entry
        specialClearing.append(" by ");
        specialClearing.append("[User(Name=");
        specialClearing.append(complianceViolationAction.getUpdatedBy());
        specialClearing.append(")]:");

        // Length of the header only; growth past it means the diff wrote at least one line.
        final int lengthBeforeUpdate = specialClearing.length();
        updateEntryCreator(complianceViolationActionMember, null, null, complianceViolationAction, previousState,
                currentState, propertyNames, specialClearing, LOGGER);

        // The entry, header included, is appended only when a logged member changed.
        if (specialClearing.length() > lengthBeforeUpdate) {
            sb.append(specialClearing.toString());
        }
    }

    /**
     * Creates a delete log entry for a {@link ComplianceViolationAction} object.
     *
     * @param sb                                    The {@link StringBuilder} object to which the information will be added.
     * @param complianceViolationAction             The {@link ComplianceViolationAction} object deleted.
     */
    public static void createDeleteEntry(final StringBuilder sb,
            final ComplianceViolationAction complianceViolationAction) {
        //Add the ComplianceViolationAction(Key) part to the log entry
        sb.append("[ComplianceViolationAction(Key=");
        sb.append(complianceViolationAction.getActionKey());
        sb.append(")]");

        //Add the ComplianceCriteria(Key) part to the log entry
        sb.append(" of ");
        sb.append("[ComplianceCriteria(Key=");
        sb.append(complianceViolationAction.getComplianceCriteria().getCriteriaKey());
        sb.append(")]");

        //Add the ComplianceCriteriaSet(Name) part to the log entry
        sb.append(" of ");
        sb.append("[ComplianceCriteriaSet(Name=");
        sb.append(complianceViolationAction.getComplianceCriteria().getComplianceCriteriaSet().getName());
        sb.append(")]");

        //Add the Platform(Name) part to the log entry
        sb.append(" for ");
        sb.append("[");
        sb.append("Platform=");
        sb.append(complianceViolationAction.getComplianceCriteria().getPlatform());
        sb.append("]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        sb.append(complianceViolationAction.getComplianceCriteria().getComplianceCriteriaSet().getCustomer()
                .getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(complianceViolationAction));
        sb.append(")]");

        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        // The delete entry names the last updater as the acting user.
        sb.append(complianceViolationAction.getUpdatedBy());
        sb.append(")]");
    }

    /**
     * Follows action, then criteria, then set, then customer, so a null link anywhere in that
     * chain throws NullPointerException.
     */
    public static String getCustomerName(final ComplianceViolationAction entity) {
        return entity.getComplianceCriteria().getComplianceCriteriaSet().getCustomer().getName();
    }
}
