/*
 * Builds an active revision owned by the MTA customer that carries an export migration property
 * keyed for customer 7. It then checks that fromEntity, called for exporting customer 7, reports
 * that property's value as the active UUID.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

import org.junit.jupiter.api.Test;

class CentralExportActiveAssignedObjectJSONTest {

    // An active revision owned by the MTA customer carries the export UUID under the key of the
    // customer that exports the device.
    @Test
    void activeUuidOfASharedRevisionIsReadUnderTheExportingCustomersKey() {
        Customer mta = new Customer();
        mta.setCustomerId(Customer.MTA_CUSTOMER_ID);
        Customer exporting = new Customer();
        exporting.setCustomerId(7L);
        ManagedObjectRevision revision = new ManagedObjectRevision();
        revision.setCustomer(mta);
        // The key is built from the same id 7 given to the exporting customer above.
        revision.setProperty(ManagedObjectUtils.buildExportMigrationFlagPropertyKey(7L), "uuid-7");
        ActiveAssignedObject active = new ActiveAssignedObject();
        active.setActive(revision);

        assertEquals("uuid-7", CentralExportActiveAssignedObjectJSON.fromEntity(exporting, "profile", active, false).getActiveUUID());
    }
}
