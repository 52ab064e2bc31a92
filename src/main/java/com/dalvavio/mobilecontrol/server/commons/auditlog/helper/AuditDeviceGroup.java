/*
 * Builds audit-log text for a device group that is deleted, inserted or updated, writing bracketed
 * descriptions of the group, its customer and the acting user into a StringBuilder. Insert and
 * update headers end with a colon, and then the inherited insertEntryCreator or updateEntryCreator
 * gets the member set and this class's logger. An update is staged in its own buffer and reaches
 * the caller only if the helper added text after the header. Every method calls
 * entity.getCustomer(), so a group with no customer throws NullPointerException.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditDeviceGroup extends AuditStrings {
    private static final Logger LOGGER = Logger.getLogger(AuditDeviceGroup.class);

    private AuditDeviceGroup() {
    }

    /**
     * Appends straight to the caller's builder. For example, ID 7, name Ops, customer 3 "Main" and
     * updater admin give "[DeviceGroup(ID=7, Name=Ops)] of [Customer(ID=3, Name=Main)] by
     * [User(Name=admin)]". There is no trailing colon because nothing follows.
     */
    public static void createDeleteEntry(StringBuilder logEntry, DeviceGroup entity) {
        logEntry.append("[DeviceGroup(ID=");
        logEntry.append(entity.getDeviceGroupId());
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

    public static void createInsertEntry(StringBuilder logEntry, DeviceGroup entity, Set<String> deviceGroupMember) {
        logEntry.append("[DeviceGroup(ID=");
        logEntry.append(entity.getDeviceGroupId());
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
        // The colon separates the header from whatever insertEntryCreator appends next.
        logEntry.append(")]:");

        insertEntryCreator(DeviceGroup.class, deviceGroupMember, entity, logEntry, LOGGER);
    }

    public static void createUpdateEntry(StringBuilder builder, DeviceGroup entity, Object[] currentState,
	                                     Object[] previousState, String[] propertyNames, Set<String> deviceGroupMember) {
        // Kept apart from builder so that an update with no recorded change leaves the caller's
        // builder untouched.
        StringBuilder logEntry = new StringBuilder();
        logEntry.append("[DeviceGroup(ID=");
        logEntry.append(entity.getDeviceGroupId());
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

        // For example, an 80-character header stays at 80 if updateEntryCreator appends nothing,
        // and the check below then drops the entry.
        int prefixLength = logEntry.length();
        
        // The two nulls take the places where the iOS profile audit passes its MDM file member set
        // and configuration.
        updateEntryCreator(deviceGroupMember, null, null, entity, previousState, currentState, propertyNames,
                           logEntry, LOGGER);

        // only keep the entry if at least one change was recorded
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }

    public static String getCustomerName(DeviceGroup deviceGroup) {
        // The AuditStrings qualifier limits lookup to the parent's overloads, so this call cannot
        // resolve back to this method and recurse.
        return AuditStrings.getCustomerName(deviceGroup);
    }
}
