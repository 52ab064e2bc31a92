/*
 * Builds audit-log text for an external user that is deleted, inserted or updated. The user is
 * identified by ID and user name, followed by the owning customer and the acting user. Inserts run
 * insertEntryCreator twice with the same member set: first for ExternalUser, then for User. This
 * way fields from both the subclass and the base user type are considered. Updates build the
 * header in a separate buffer and append it to the caller's builder only when updateEntryCreator
 * added something after it. A missing customer throws NullPointerException in every method.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditExternalUser extends AuditStrings {
    private static final Logger LOGGER = Logger.getLogger(AuditExternalUser.class);

    private AuditExternalUser() {
    }

    /**
     * For example, user 41 "jdoe" of customer 3 "Main", updated by admin, gives
     * "[ExternalUser(ID=41, Name=jdoe)] of [Customer(ID=3, Name=Main)] by [User(Name=admin)]",
     * with no trailing colon.
     */
    public static void createDeleteEntry(StringBuilder logEntry, ExternalUser entity) {
        logEntry.append("[ExternalUser(ID=");
        logEntry.append(entity.getUserId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getUserName());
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

    public static void createInsertEntry(StringBuilder logEntry, ExternalUser entity, Set<String> externalUserMember) {
        logEntry.append("[ExternalUser(ID=");
        logEntry.append(entity.getUserId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getUserName());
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
        logEntry.append(")]:");

        // The ExternalUser pass runs before the User pass, so subclass member text comes before
        // base-type member text in the entry.
        insertEntryCreator(ExternalUser.class, externalUserMember, entity, logEntry, LOGGER);
        insertEntryCreator(User.class, externalUserMember, entity, logEntry, LOGGER);
    }

    public static void createUpdateEntry(StringBuilder builder, ExternalUser entity, Object[] currentState,
                                         Object[] previousState, String[] propertyNames, Set<String>
                                                 externalUserMember) {
        // Separate buffer so that the check after diffing can discard a header that has no
        // changes.
        StringBuilder logEntry = new StringBuilder();
        logEntry.append("[ExternalUser(ID=");
        logEntry.append(entity.getUserId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getUserName());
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

        // For example, a 90-character header that is still 90 after the call means nothing
        // changed, and the entry is dropped.
        int prefixLength = logEntry.length();
        
        // The nulls fill the MDM file member and configuration places used only by the iOS profile
        // audit.
        updateEntryCreator(externalUserMember, null, null, entity, previousState, currentState, propertyNames,
                           logEntry, LOGGER);

        // only keep the entry if at least one change was recorded
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }

    public static String getCustomerName(ExternalUser externalUser) {
        // Qualified with AuditStrings so lookup sees only the parent's overloads and does not call
        // this method again.
        return AuditStrings.getCustomerName(externalUser);
    }
}
