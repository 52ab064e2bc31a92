/*
 * Builds audit-log text for an internal user group that is deleted, inserted or updated,
 * identifying the group by ID and name, then its customer and the acting user. Inserts end the
 * header with a colon and pass the member set to insertEntryCreator for the InternalUserGroup
 * type. Updates build the header in a separate StringBuilder, run updateEntryCreator on the old
 * and new state arrays, and append the result to the caller's builder only if it grew. Every entry
 * reads getCustomer(), so a group with no customer throws NullPointerException.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditInternalUserGroup extends AuditStrings {
    private static final Logger LOGGER = Logger.getLogger(AuditInternalUserGroup.class);

    private AuditInternalUserGroup() {
    }

    /**
     * For example, group 9 "Admins" of customer 3 "Main", updated by admin, gives
     * "[InternalUserGroup(ID=9, Name=Admins)] of [Customer(ID=3, Name=Main)] by
     * [User(Name=admin)]". The acting user is whatever getUpdatedBy holds.
     */
    public static void createDeleteEntry(StringBuilder logEntry, InternalUserGroup entity) {
        logEntry.append("[InternalUserGroup(ID=");
        logEntry.append(entity.getInternalUserGroupId());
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
        logEntry.append("[User(Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]");
    }

    public static void createInsertEntry(StringBuilder logEntry, InternalUserGroup entity, Set<String>
            internalUserGroupMember) {
        logEntry.append("[InternalUserGroup(ID=");
        logEntry.append(entity.getInternalUserGroupId());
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
        logEntry.append("[User(Name=");
        logEntry.append(entity.getInsertedBy());
        // The trailing colon separates this header from the member text appended by
        // insertEntryCreator.
        logEntry.append(")]:");

        insertEntryCreator(InternalUserGroup.class, internalUserGroupMember, entity, logEntry, LOGGER);
    }

    public static void createUpdateEntry(StringBuilder builder, InternalUserGroup entity, Object[] currentState,
                                         Object[] previousState, String[] propertyNames, Set<String>
                                                 internalUserGroupMember) {
        // Kept separate from builder so that a header with no recorded changes can be discarded
        // without touching the caller's text.
        StringBuilder logEntry = new StringBuilder();
        logEntry.append("[InternalUserGroup(ID=");
        logEntry.append(entity.getInternalUserGroupId());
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
        logEntry.append("[User(Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]:");

        // For example, a 95-character header still at 95 after the call means no change was
        // written, and nothing is appended.
        int prefixLength = logEntry.length();
        
        // The two nulls occupy the MDM file member and configuration places, which only the iOS
        // profile audit fills.
        updateEntryCreator(internalUserGroupMember, null, null, entity, previousState, currentState, propertyNames,
                           logEntry, LOGGER);

        // only keep the entry if at least one change was recorded
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }

    public static String getCustomerName(InternalUserGroup internalUserGroup) {
        // Calling through AuditStrings picks the parent's overload rather than this same-named
        // method.
        return AuditStrings.getCustomerName(internalUserGroup);
    }
}
