/*
 * Builds audit-log text for a device property that is deleted, inserted or updated. Each entry
 * identifies the property by its key, then the owning device, then the customer reached through
 * device, device group and customer. Delete and insert entries are written directly into the
 * caller's StringBuilder. Inserts then hand the entity and member set to insertEntryCreator.
 * Updates stage the header in a private buffer, let updateEntryCreator add to it, and copy it out
 * only if it grew. A null device, device group or customer anywhere in that chain throws
 * NullPointerException before any field text is written.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditDeviceProperty extends AuditStrings {
    private static final Logger LOGGER = Logger.getLogger(AuditDeviceProperty.class);

    private AuditDeviceProperty() {
    }

    /**
     * For example, key "imei" on device 12 "Tab" of customer 3 "Main", updated by admin, gives
     * "[DeviceProperty(Key=imei)] for [Device(ID=12, Name=Tab)] of [Customer(ID=3, Name=Main)] by
     * [User(Name=admin)]".
     */
    public static void createDeleteEntry(StringBuilder logEntry, DeviceProperty entity) {
        logEntry.append("[DeviceProperty(Key=");
        logEntry.append(entity.getPropertyKey());
        logEntry.append(")]");
        logEntry.append(" for ");
        logEntry.append("[Device(ID=");
        logEntry.append(entity.getDevice().getDeviceId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getDevice().getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(ID=");
        // The customer is not stored on the property. It is reached through the device's group, so
        // all three links must be present.
        logEntry.append(entity.getDevice().getDeviceGroup().getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]");
    }

    public static void createInsertEntry(StringBuilder logEntry, DeviceProperty entity, Set<String>
            devicePropertyMember) {
        logEntry.append("[DeviceProperty(Key=");
        logEntry.append(entity.getPropertyKey());
        logEntry.append(")]");
        logEntry.append(" for ");
        logEntry.append("[Device(ID=");
        logEntry.append(entity.getDevice().getDeviceId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getDevice().getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(ID=");
        logEntry.append(entity.getDevice().getDeviceGroup().getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(Name=");
        logEntry.append(entity.getInsertedBy());
        // The header names the inserting user from getInsertedBy, and the trailing colon
        // introduces the member text.
        logEntry.append(")]:");

        insertEntryCreator(DeviceProperty.class, devicePropertyMember, entity, logEntry, LOGGER);
    }

    public static void createUpdateEntry(StringBuilder builder, DeviceProperty entity, Object[] currentState,
                                         Object[] previousState, String[] propertyNames, Set<String>
                                                 devicePropertyMember) {
        // Staging buffer, so that an update that records nothing never reaches builder.
        StringBuilder logEntry = new StringBuilder();
        logEntry.append("[DeviceProperty(Key=");
        logEntry.append(entity.getPropertyKey());
        logEntry.append(")]");
        logEntry.append(" for ");
        logEntry.append("[Device(ID=");
        logEntry.append(entity.getDevice().getDeviceId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getDevice().getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(ID=");
        logEntry.append(entity.getDevice().getDeviceGroup().getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]:");

        // Header length before diffing. Any growth past this value means at least one property
        // change was written.
        int prefixLength = logEntry.length();
        
        // Passes nulls for the MDM file members and configuration, which only the iOS profile
        // audit supplies.
        updateEntryCreator(devicePropertyMember, null, null, entity, previousState, currentState, propertyNames,
                           logEntry, LOGGER);

        // only keep the entry if at least one change was recorded
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }

    /**
     * Unlike the other audit helpers, this walks the device and device group chain itself instead
     * of delegating to AuditStrings.
     */
    public static String getCustomerName(DeviceProperty deviceProperty) {
        return deviceProperty.getDevice().getDeviceGroup().getCustomer().getName();
    }
}
