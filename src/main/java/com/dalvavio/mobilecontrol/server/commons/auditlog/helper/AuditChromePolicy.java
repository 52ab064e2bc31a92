/*
 * Produces audit-log entries for a Chrome policy on delete, insert and update. Each header names
 * the policy by managed-object ID and name, with its customer's ID and name and the acting user.
 * Unlike the simpler helpers, insert runs the inherited insertEntryCreator twice, once for
 * ChromePolicy.class and once for ManagedObject.class, and then passes the file member set and
 * system configuration to decryptAndLogMdmFile. Update forwards that same set and configuration
 * into updateEntryCreator instead of the nulls the other helpers pass. Update also buffers its
 * text and copies it only when something was appended after the header.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditChromePolicy extends AuditStrings {
 
    /**
     * Shared by the creators and decryptAndLogMdmFile for their logging.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditChromePolicy.class);
    
    /**
     * Only static methods exist, so construction is blocked.
     */
    private AuditChromePolicy() {
        // nop
    }
    
    /**
     * Writes only the header, naming updatedBy as the user, with no trailing colon because no
     * member details follow. The policy's customer must be non-null.
     */
    public static void createDeleteEntry(final StringBuilder logEntry, final ChromePolicy chromePolicy) {
        logEntry.append("[ChromePolicy(");
        logEntry.append("ID=");
        logEntry.append(chromePolicy.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(chromePolicy.getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(");
        logEntry.append("ID=");
        logEntry.append(chromePolicy.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(chromePolicy));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(");
        logEntry.append("Name=");
        logEntry.append(chromePolicy.getUpdatedBy());
        logEntry.append(")]");
    }
    
    /**
     * Writes the header into the caller's builder and follows it with three detail sections in a
     * fixed order: ChromePolicy members, ManagedObject members, then file details.
     */
    public static void createInsertEntry(final StringBuilder logEntry, final ChromePolicy chromePolicy, final Set<String> chromePolicyMember, final Set<String> mdmFileMember, final MdmSystemConfiguration config) {
        logEntry.append("[ChromePolicy(");
        logEntry.append("ID=");
        logEntry.append(chromePolicy.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(chromePolicy.getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(");
        logEntry.append("ID=");
        logEntry.append(chromePolicy.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(chromePolicy));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(");
        logEntry.append("Name=");
        logEntry.append(chromePolicy.getInsertedBy());
        logEntry.append(")]:");
        insertEntryCreator(ChromePolicy.class, chromePolicyMember, chromePolicy, logEntry, LOGGER);
        // Reuses chromePolicyMember rather than a separate set, so the same name set is applied to
        // the ManagedObject class as well.
        insertEntryCreator(ManagedObject.class, chromePolicyMember, chromePolicy, logEntry, LOGGER);
        // The configuration goes to this helper along with mdmFileMember; the other audit helpers
        // in this package never make such a call.
        decryptAndLogMdmFile(logEntry, chromePolicy, mdmFileMember, config, LOGGER);
    }
    
    /**
     * Takes the file member set and configuration so that the creator can cover file changes in
     * the same pass as policy changes.
     */
    public static void createUpdateEntry(final StringBuilder builder, final ChromePolicy chromePolicy, final Object[] currentState, final Object[] previousState, final String[] propertyNames, final Set<String> chromePolicyMember, final Set<String> mdmFileMember, final MdmSystemConfiguration config) {
        final StringBuilder logEntry = new StringBuilder();
        logEntry.append("[ChromePolicy(");
        logEntry.append("ID=");
        logEntry.append(chromePolicy.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(chromePolicy.getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(");
        logEntry.append("ID=");
        logEntry.append(chromePolicy.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(chromePolicy));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(");
        logEntry.append("Name=");
        logEntry.append(chromePolicy.getUpdatedBy());
        logEntry.append(")]:");
        // Header length; the buffer is forwarded only when the creator wrote past this point.
        final int prefixLength = logEntry.length();
        // This is the only update here that passes a non-null file member set and configuration.
        updateEntryCreator(chromePolicyMember, mdmFileMember, config, chromePolicy, previousState, currentState, propertyNames, logEntry, LOGGER);
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }
    
    /**
     * The AuditStrings qualifier makes the call resolve to the base-class method instead of
     * recursing into this one.
     */
    public static String getCustomerName(final ChromePolicy entity) {
        return AuditStrings.getCustomerName(entity);
    }
    
}
