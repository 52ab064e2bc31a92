/*
 * Builds audit-log text for an internal user that is deleted, inserted or updated, naming the user
 * by ID and login name, then the customer and the acting user. Delete and insert entries go
 * straight into the caller's builder. An insert then runs insertEntryCreator for InternalUser and
 * again for User with the same member set. An update writes its header to a private buffer, lets
 * updateEntryCreator append change text, and copies the result out only if that text is non-empty.
 * Every method dereferences getCustomer(), so a user without a customer throws
 * NullPointerException.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditInternalUser extends AuditStrings {
    private static final Logger LOGGER = Logger.getLogger(AuditInternalUser.class);

    private AuditInternalUser() {
    }

    /**
     * For example, user 5 with login "ops1" of customer 3 "Main", updated by admin, gives
     * "[InternalUser(ID=5, Name=ops1)] of [Customer(ID=3, Name=Main)] by [User(Name=admin)]". The
     * Name field holds the login name.
     */
    public static void createDeleteEntry(StringBuilder logEntry, InternalUser entity) {
        logEntry.append("[InternalUser(ID=");
        logEntry.append(entity.getUserId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getLoginName());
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

    public static void createInsertEntry(StringBuilder logEntry, InternalUser entity, Set<String> internalUserMember) {
        logEntry.append("[InternalUser(ID=");
        logEntry.append(entity.getUserId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getLoginName());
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
        // The inserting user comes from getInsertedBy, and the colon introduces the member text
        // that follows.
        logEntry.append(")]:");

        // The subclass type is processed first, then the base User type, both against the same
        // member set.
        insertEntryCreator(InternalUser.class, internalUserMember, entity, logEntry, LOGGER);
        insertEntryCreator(User.class, internalUserMember, entity, logEntry, LOGGER);
    }

    public static void createUpdateEntry(StringBuilder builder, InternalUser entity, Object[] currentState,
                                         Object[] previousState, String[] propertyNames, Set<String>
                                                 internalUserMember) {
        // Buffer kept apart from builder so that an unchanged user adds nothing to the caller's
        // output.
        StringBuilder logEntry = new StringBuilder();
        logEntry.append("[InternalUser(ID=");
        logEntry.append(entity.getUserId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getLoginName());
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

        // Length marker. Any text updateEntryCreator appends pushes the length past this value.
        int prefixLength = logEntry.length();

        // No MDM file members or configuration apply here, so nulls fill those places.
        updateEntryCreator(internalUserMember, null, null, entity, previousState, currentState, propertyNames,
                           logEntry, LOGGER);

        // only keep the entry if at least one change was recorded
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }

    public static String getCustomerName(InternalUser internalUser) {
        // The AuditStrings prefix restricts lookup to the parent class and prevents
        // self-recursion.
        return AuditStrings.getCustomerName(internalUser);
    }
}
