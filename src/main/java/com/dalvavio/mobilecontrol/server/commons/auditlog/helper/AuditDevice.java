package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * This class provides methods to prepare audit log information about {@link Device} objects.
 */
public class AuditDevice extends AuditStrings {

    private static final Logger LOGGER = Logger.getLogger(AuditDevice.class);

    /**
     * Private constructor to avoid instantiation.
     */
    private AuditDevice() {

    }

    /**
     * Creates a delete log entry for a {@link Device} object.
     *
     * @param sb     The {@link StringBuilder} object to which the information will be added.
     * @param device The {@link Device} object deleted.
     */
    public static void createDeleteEntry(final StringBuilder sb, final Device device) {

        //Add the Device(ID, Name) part to the log entry
        sb.append("[Device(ID=");
        sb.append(device.getDeviceId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(device.getName());
        sb.append(")]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        // The customer is reached through the device group, so a device with no group, or a group
        // with no customer, throws here.
        sb.append(device.getDeviceGroup().getCustomer().getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(device));
        sb.append(")]");

        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        // Deletions credit getUpdatedBy as the acting user.
        sb.append(device.getUpdatedBy());
        sb.append(")]");

    }

    /**
     * Creates an insert log entry for a {@link Device} object.
     *
     * @param sb           The {@link StringBuilder} object to which the information will be added.
     * @param device       The {@link Device} object inserted.
     * @param deviceMember The set with the names of the members which shall be logged.
     */
    public static void createInsertEntry(final StringBuilder sb, final Device device,
            final Set<String> deviceMember) {

        //Add the Device(ID, Name) part to the log entry
        sb.append("[Device(ID=");
        sb.append(device.getDeviceId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(device.getName());
        sb.append(")]");

        //Add the Customer(ID, Name) part to the log entry
        sb.append(" of ");
        sb.append("[Customer(ID=");
        sb.append(device.getDeviceGroup().getCustomer().getCustomerId());
        sb.append(", ");
        sb.append("Name=");
        sb.append(getCustomerName(device));
        sb.append(")]");
        //Add the User(Name) part to the log entry
        sb.append(" by ");
        sb.append("[User(Name=");
        sb.append(device.getInsertedBy());
        sb.append(")]:");

        // Member values follow the ")]:" at the end of the header.
        insertEntryCreator(Device.class, deviceMember, device, sb, LOGGER);
    }

    /**
     * Creates an update log entry for a {@link Device} object.
     *
     * @param sb             The {@link StringBuilder} object to which the information will be added.
     * @param device         The {@link Device} object updated.
     * @param currentState   The list of objects with the current state of the attributes of the entity.
     * @param previousState  The list of objects with the previous state of the attributes of the entity.
     * @param propertyNames  The list of strings with the names of the attributes of an entity.
     * @param deviceMember The set with the names of the members which shall be logged.
     */
    public static void createUpdateEntry(final StringBuilder sb, final Device device, final Object[] currentState,
            final Object[] previousState, final String[] propertyNames, final Set<String> deviceMember) {
        // The header is staged apart from sb and copied over only when the diff adds text.
        StringBuilder specialClearing = new StringBuilder();

        //Add the Device(ID, Name) part to the log entry
        specialClearing.append("[Device(ID=");
        specialClearing.append(device.getDeviceId());
        specialClearing.append(", ");
        specialClearing.append("Name=");
        specialClearing.append(device.getName());
        specialClearing.append(")]");

        //Add the Customer(ID, Name) part to the log entry
        specialClearing.append(" of ");
        specialClearing.append("[Customer(ID=");
        specialClearing.append(device.getDeviceGroup().getCustomer().getCustomerId());
        specialClearing.append(", ");
        specialClearing.append("Name=");
        specialClearing.append(getCustomerName(device));
        specialClearing.append(")]");

        //Add the User(Name) part to the log entry
        specialClearing.append(" by ");
        specialClearing.append("[User(Name=");
        specialClearing.append(device.getUpdatedBy());
        specialClearing.append(")]:");

        // Any length past this mark shows that a logged member changed.
        final int lengthBeforeUpdate = specialClearing.length();
        updateEntryCreator(deviceMember, null, null, device, previousState, currentState, propertyNames,
                specialClearing, LOGGER);

        // With no change, sb is not touched, not even by the header.
        if (specialClearing.length() > lengthBeforeUpdate) {
            sb.append(specialClearing.toString());
        }
    }

    /**
     * Resolves the customer name through the device group, which must be non-null, as must its
     * customer.
     */
    public static String getCustomerName(final Device entity) {
        return entity.getDeviceGroup().getCustomer().getName();
    }

}
