/*
 * Builds readable audit-log text for an Apple DEP device when it is inserted, updated or deleted.
 * Each method first writes the same header naming the device by serial number, its customer by ID
 * and name, and the acting user. Insert then appends member details through the inherited
 * insertEntryCreator. Update assembles its text in a private buffer and copies it to the caller
 * only if updateEntryCreator added something past the header. Delete writes the header alone.
 * Every method reads entity.getCustomer() without a null check, so the device must have a
 * customer.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDevice;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditAppleDepDevice extends AuditStrings {
    
    /**
     * Handed to the inherited entry creators so that they can report problems under this class's
     * name.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditAppleDepDevice.class);
    
    /**
     * All members are static, so instances are never needed.
     */
    private AuditAppleDepDevice() {
        // nop
    }
    
    /**
     * Writes straight into the caller's builder, producing a header such as
     * "[AppleDepDevice(SerialNumber=S1)] of [Customer(ID=7, Name=n)] by [User(Name=u)]:" followed
     * by the member details.
     */
    public static void createInsertEntry(final StringBuilder logEntry, final AppleDepDevice entity, final Set<String> appleDepDeviceMember) {
        logEntry.append("[AppleDepDevice(");
        logEntry.append("SerialNumber=");
        logEntry.append(entity.getSerialNumber());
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
        insertEntryCreator(AppleDepDevice.class, appleDepDeviceMember, entity, logEntry, LOGGER);
    }
    
    /**
     * Unlike insert, the caller's builder receives nothing unless some change was logged, so
     * saving a device with no changes adds no entry.
     */
    public static void createUpdateEntry(final StringBuilder builder, final AppleDepDevice entity, final Object[] currentState, final Object[] previousState, final String[] propertyNames, final Set<String> appleDepDeviceMember) {
        final StringBuilder logEntry = new StringBuilder();
        logEntry.append("[AppleDepDevice(");
        logEntry.append("SerialNumber=");
        logEntry.append(entity.getSerialNumber());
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
        // Marks where the header ends, so the check below can tell whether any change text
        // followed it.
        final int prefixLength = logEntry.length();
        // The two nulls fill the slots where AuditChromePolicy passes a file member set and a
        // system configuration.
        updateEntryCreator(appleDepDeviceMember, null, null, entity, previousState, currentState, propertyNames, logEntry, LOGGER);
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }
    
    /**
     * Uses updatedBy as the acting user and ends with "]" rather than "]:", since no member
     * details follow.
     */
    public static void createDeleteEntry(final StringBuilder logEntry, final AppleDepDevice entity) {
        logEntry.append("[AppleDepDevice(");
        logEntry.append("SerialNumber=");
        logEntry.append(entity.getSerialNumber());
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
     * The call is qualified with AuditStrings so that it resolves among that class's methods; an
     * unqualified call would pick this more specific overload and recurse.
     */
    public static String getCustomerName(final AppleDepDevice entity) {
        return AuditStrings.getCustomerName(entity);
    }
}
