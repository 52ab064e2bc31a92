/*
 * Writes audit-log entries for an assigned object on insert, update and delete, naming the object,
 * the device it is assigned to, its customer and the acting user. The object's name and customer
 * come from getAssigned() when that is set. Otherwise they come from the first active assigned
 * object whose active reference is non-null, found by three private helpers that each scan the
 * active map independently. Insert and update then hand the member-name set to the inherited
 * creators. Update buffers its text and forwards it only when changes were appended. The device
 * must be non-null in every method.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditAssignedObject extends AuditStrings {
    
    /**
     * Logger for the inherited entry creators.
     */
    private static final Logger LOGGER = Logger.getLogger(AuditAssignedObject.class);
    
    /**
     * Static-only class; the constructor is private so it cannot be instantiated.
     */
    private AuditAssignedObject() {
        // nop
    }
    
    /**
     * Appends to the caller's builder, for example "[AssignedObject(ID=5, Name=x)] for
     * [Device(ID=9, Name=d)] of [Customer(ID=7, Name=n)] by [User(Name=u)]:" followed by the
     * member details.
     */
    public static void createInsertEntry(final StringBuilder logEntry, final AssignedObject entity, final Set<String> assignedObjectMember) {
        String objectName = null;
        objectName = entity.getAssigned() != null ? entity.getAssigned().getName() : null;
        // The fallback also runs when the assigned object exists but has a null name, not only
        // when nothing is assigned.
        if (objectName == null) {
            objectName = getNameFromFirstActiveObject(entity);
        }
        logEntry.append("[AssignedObject(");
        logEntry.append("ID=");
        logEntry.append(entity.getAssignedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(objectName);
        logEntry.append(")]");
        logEntry.append(" for ");
        logEntry.append("[Device(");
        logEntry.append("ID=");
        logEntry.append(entity.getDevice().getDeviceId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getDevice().getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(");
        Long customerId = null;
        String customerName = null;        
        // ID and name both come from the assigned object's customer when it and that customer are
        // non-null; otherwise both start as null.
        customerId = entity.getAssigned() != null && entity.getAssigned().getCustomer() != null ? entity.getAssigned().getCustomer().getCustomerId() : null;
        customerName = entity.getAssigned() != null && entity.getAssigned().getCustomer() != null ? entity.getAssigned().getCustomer().getName() : null;
        // The fallback is chosen by the ID alone. If the assigned customer has an ID but a null
        // name, the name stays null; if the ID is null, both values are replaced from the active
        // object.
        if (customerId == null) {
            customerId = getCustomerIdFromFirstActiveObject(entity);
            customerName = getCustomerNameFromFirstActiveObject(entity);
        }
        logEntry.append("ID=");
        // A null Long is appended as the text "null", so an object with no resolvable customer
        // still produces a complete header.
        logEntry.append(customerId);
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(customerName);
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(");
        logEntry.append("Name=");
        logEntry.append(entity.getInsertedBy());
        logEntry.append(")]:");
        insertEntryCreator(AssignedObject.class, assignedObjectMember, entity, logEntry, LOGGER);        
    }
    
    /**
     * Resolves the name and customer exactly as insert does, but into a local buffer, so only an
     * update with logged changes reaches the caller's builder.
     */
    public static void createUpdateEntry(final StringBuilder builder, final AssignedObject entity, final Object[] currentState, final Object[] previousState, final String[] propertyNames, final Set<String> assignedObjectMember) {
        String objectName = null;
        objectName = entity.getAssigned() != null ? entity.getAssigned().getName() : null;
        if (objectName == null) {
            objectName = getNameFromFirstActiveObject(entity);
        }
        final StringBuilder logEntry = new StringBuilder();
        logEntry.append("[AssignedObject(");
        logEntry.append("ID=");
        logEntry.append(entity.getAssignedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(objectName);
        logEntry.append(")]");
        logEntry.append(" for ");
        logEntry.append("[Device(");
        logEntry.append("ID=");
        logEntry.append(entity.getDevice().getDeviceId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getDevice().getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(");
        Long customerId = null;
        String customerName = null;        
        customerId = entity.getAssigned() != null && entity.getAssigned().getCustomer() != null ? entity.getAssigned().getCustomer().getCustomerId() : null;
        customerName = entity.getAssigned() != null && entity.getAssigned().getCustomer() != null ? entity.getAssigned().getCustomer().getName() : null;
        if (customerId == null) {
            customerId = getCustomerIdFromFirstActiveObject(entity);
            customerName = getCustomerNameFromFirstActiveObject(entity);
        }
        logEntry.append("ID=");
        logEntry.append(customerId);
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(customerName);
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(");
        logEntry.append("Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]:");
        // Header end, compared after updateEntryCreator to decide whether to forward the buffer.
        final int prefixLength = logEntry.length();
        // Nulls for the file-member set and configuration, which only ChromePolicy supplies.
        updateEntryCreator(assignedObjectMember, null, null, entity, previousState, currentState, propertyNames, logEntry, LOGGER);
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }
    
    /**
     * Same name and customer resolution as insert, but it writes only the header, credits
     * updatedBy and omits the trailing colon.
     */
    public static void createDeleteEntry(final StringBuilder logEntry, final AssignedObject entity) {
        String objectName = null;
        objectName = entity.getAssigned() != null ? entity.getAssigned().getName() : null;
        if (objectName == null) {
            objectName = getNameFromFirstActiveObject(entity);
        }
        logEntry.append("[AssignedObject(");
        logEntry.append("ID=");
        logEntry.append(entity.getAssignedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(objectName);
        logEntry.append(")]");
        logEntry.append(" for ");
        logEntry.append("[Device(");
        logEntry.append("ID=");
        logEntry.append(entity.getDevice().getDeviceId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getDevice().getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(");
        Long customerId = null;
        String customerName = null;
        customerId = entity.getAssigned() != null && entity.getAssigned().getCustomer() != null ? entity.getAssigned().getCustomer().getCustomerId() : null;
        customerName = entity.getAssigned() != null && entity.getAssigned().getCustomer() != null ? entity.getAssigned().getCustomer().getName() : null;
        if (customerId == null) {
            customerId = getCustomerIdFromFirstActiveObject(entity);
            customerName = getCustomerNameFromFirstActiveObject(entity);
        }
        logEntry.append("ID=");
        logEntry.append(customerId);
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(customerName);
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(");
        logEntry.append("Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]");        
    }
    
    /**
     * Returns the name of the first active object found in the map's iteration order. For
     * instance, if the first entry has a null active and the second's active is named "k", the
     * result is "k". It returns null when the map is null, empty or has no active reference.
     */
    private static String getNameFromFirstActiveObject(final AssignedObject entity) {
        if (entity.getActiveAssignedObjects() != null) {
            for (final ActiveAssignedObject aao: entity.getActiveAssignedObjects().values()) {
                if (aao.getActive() != null) {
                    return aao.getActive().getName();
                }
            }
        }
        return null;
    }    
    
    /**
     * Picks the same entry as getNameFromFirstActiveObject, as long as the map is not changed
     * between the scans. It requires that entry's active object to have a non-null customer.
     */
    private static String getCustomerNameFromFirstActiveObject(final AssignedObject entity) {
        if (entity.getActiveAssignedObjects() != null) {
            for (final ActiveAssignedObject aao: entity.getActiveAssignedObjects().values()) {
                if (aao.getActive() != null) {
                   return aao.getActive().getCustomer().getName();
                }
            }
        }
        return null;
    }
    
    /**
     * The ID counterpart of the customer-name scan, with the same first-non-null-active rule and
     * the same non-null customer requirement; it returns null when no entry qualifies.
     */
    private static Long getCustomerIdFromFirstActiveObject(final AssignedObject entity) {
        if (entity.getActiveAssignedObjects() != null) {
            for (final ActiveAssignedObject aao: entity.getActiveAssignedObjects().values()) {
                if (aao.getActive() != null) {
                    return aao.getActive().getCustomer().getCustomerId();
                }
            }
        }
        return null;
    }    
    
    /**
     * Reads the name through device, device group and customer, a different route from the
     * header's customer lookup. It is not called inside this class, and it requires each link in
     * that chain to be non-null.
     */
    public static String getCustomerName(final AssignedObject entity) {
        return entity.getDevice().getDeviceGroup().getCustomer().getName();
    }
    
}
