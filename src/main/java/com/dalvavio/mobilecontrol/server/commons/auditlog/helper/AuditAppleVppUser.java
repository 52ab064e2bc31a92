/*
 * Writes audit-log entries for an Apple VPP user on insert, update and delete. The user is
 * identified by the display name of the linked user object, so getUser() and getCustomer() must
 * both be non-null. Every method writes a header with that name, the customer's ID and name, and
 * the acting user. Insert and update then pass the member-name set to the inherited creators for
 * details. Update keeps its text in a local buffer and appends it to the caller's only when the
 * creator wrote past the header.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditAppleVppUser extends AuditStrings {
    
    /**
     * Logger given to the inherited entry creators.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditAppleVppUser.class);
    
    /**
     * Not instantiable; everything is static.
     */
    private AuditAppleVppUser() {
        // nop
    }
    
    /**
     * Appends directly to the caller's builder; the header credits insertedBy.
     */
    public static void createInsertEntry(final StringBuilder logEntry, final AppleVppUser entity, final Set<String> appleVppUserMember) {
        logEntry.append("[AppleVppUser(Username=");
        logEntry.append(entity.getUser().getDisplayName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(");
        logEntry.append("ID=");
        logEntry.append(entity.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(");
        logEntry.append("Name=");
        logEntry.append(entity.getInsertedBy());
        logEntry.append(")]:");
        insertEntryCreator(AppleVppUser.class, appleVppUserMember, entity, logEntry, LOGGER);
    }
    
    /**
     * Builds into a local buffer so that an update without logged changes adds nothing to the
     * caller's builder.
     */
    public static void createUpdateEntry(final StringBuilder builder, final AppleVppUser entity, final Object[] currentState, final Object[] previousState, final String[] propertyNames, final Set<String> appleVppUserMember) {
        final StringBuilder logEntry = new StringBuilder();
        logEntry.append("[AppleVppUser(Username=");
        logEntry.append(entity.getUser().getDisplayName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(");
        logEntry.append("ID=");
        logEntry.append(entity.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(");
        logEntry.append("Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]:");
        // Used below to detect whether updateEntryCreator appended any change text after the
        // header.
        final int prefixLength = logEntry.length();
        // Nulls fill the file-member and configuration slots, which only the policy helper uses.
        updateEntryCreator(appleVppUserMember, null, null, entity, previousState, currentState, propertyNames, logEntry, LOGGER);
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }
    
    /**
     * Header only, ending in "]" with no colon; the user shown is updatedBy.
     */
    public static void createDeleteEntry(final StringBuilder logEntry, final AppleVppUser entity) {
        logEntry.append("[AppleVppUser(Username=");
        logEntry.append(entity.getUser().getDisplayName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(");
        logEntry.append("ID=");
        logEntry.append(entity.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(");
        logEntry.append("Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]");
    }
    
    /**
     * Qualified so that it reaches AuditStrings' method instead of recursing into this overload.
     */
    public static String getCustomerName(final AppleVppUser entity) {
        return AuditStrings.getCustomerName(entity);
    }
}
