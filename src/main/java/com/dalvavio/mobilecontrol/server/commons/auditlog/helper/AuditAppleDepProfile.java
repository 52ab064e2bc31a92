/*
 * Produces audit-log text for an Apple DEP profile on insert, update and delete, identifying it by
 * profile ID rather than by name. All three methods write a header with the profile ID, the owning
 * customer's ID and name, and the user responsible. Insert and update then defer to the inherited
 * creators for member details, passing the given member-name set along. Update stages its text in
 * a fresh builder and forwards it only when something was appended after the header, so a save
 * that changes nothing leaves the caller's builder untouched. The profile must have a non-null
 * customer, because getCustomer() is dereferenced directly.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditAppleDepProfile extends AuditStrings {
    
    /**
     * Passed to the shared entry creators in AuditStrings.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditAppleDepProfile.class);
    
    /**
     * Static-only helper; the private constructor blocks instantiation.
     */
    private AuditAppleDepProfile() {
        // nop
    }
    
    /**
     * Appends to the caller's builder in place, naming insertedBy as the user.
     */
    public static void createInsertEntry(final StringBuilder logEntry, final AppleDepProfile entity, final Set<String> appleDepProfileMember) {
        logEntry.append("[AppleDepProfile(");
        logEntry.append("ID=");
        logEntry.append(entity.getProfileId());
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
        insertEntryCreator(AppleDepProfile.class, appleDepProfileMember, entity, logEntry, LOGGER);
    }
    
    /**
     * Takes the caller's builder separately from its own working buffer, so that a header with no
     * change lines is discarded.
     */
    public static void createUpdateEntry(final StringBuilder builder, final AppleDepProfile entity, final Object[] currentState, final Object[] previousState, final String[] propertyNames, final Set<String> appleDepProfileMember) {
        final StringBuilder logEntry = new StringBuilder();
        logEntry.append("[AppleDepProfile(");
        logEntry.append("ID=");
        logEntry.append(entity.getProfileId());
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
        // Header length, compared after the creator runs; for example, a header of 80 characters
        // that is still 80 characters long means no change was recorded.
        final int prefixLength = logEntry.length();
        // No file member set or configuration is involved for profiles, so both are null.
        updateEntryCreator(appleDepProfileMember, null, null, entity, previousState, currentState, propertyNames, logEntry, LOGGER);
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }
    
    /**
     * The header is the whole entry; updatedBy stands in for the deleting user, and there is no
     * trailing colon.
     */
    public static void createDeleteEntry(final StringBuilder logEntry, final AppleDepProfile entity) {
        logEntry.append("[AppleDepProfile(");
        logEntry.append("ID=");
        logEntry.append(entity.getProfileId());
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
     * The AuditStrings qualifier keeps the call from resolving back to this overload.
     */
    public static String getCustomerName(final AppleDepProfile entity) {
        return AuditStrings.getCustomerName(entity);
    }
}
