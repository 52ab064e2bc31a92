/*
 * Checks that CentralExportStateHandler still finishes the remaining exports when finishing one of
 * them throws. Its DAOs and service are anonymous subclasses written into the handler's private
 * fields by reflection. The export DAO returns two exports in MIGRATE_DEVICES state, and the
 * device DAO reports zero devices for every customer. The service fails for customer 1 and records
 * every other customer it finishes.
 */
package com.dalvavio.mobilecontrol.server.worker.centralexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportHttpClient;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportProgressState;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportService;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CentralExportStateHandlerTest {

    /**
     * Creates an export holding only a customer with the given id and the MIGRATE_DEVICES state.
     */
    private static CentralExport export(long customerId) {
        Customer customer = new Customer();
        customer.setCustomerId(customerId);
        CentralExport export = new CentralExport();
        export.setCustomer(customer);
        export.setProgressState(CentralExportProgressState.MIGRATE_DEVICES);
        return export;
    }

    /**
     * getDeclaredField searches only CentralExportStateHandler itself, so the named field must be
     * declared there, not inherited.
     */
    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = CentralExportStateHandler.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    void exportsAfterOneWhoseFinishFailsAreStillFinished() throws Exception {
        // Customer 1 comes first, so a handler that stopped at the first exception would leave the
        // finished list empty.
        List<CentralExport> exports = Arrays.asList(export(1L), export(2L));
        List<Long> finished = new ArrayList<>();
        CentralExportStateHandler handler = new CentralExportStateHandler();
        set(handler, "centralExportDAO", new CentralExportDAO() {
            @Override
            public List<CentralExport> listByStates(List<CentralExportProgressState> states) {
                return exports;
            }
        });
        set(handler, "deviceDAO", new DeviceDAO() {
            @Override
            public Long countDevicesByCustomerIdAndManagedState(Long customerId, ManagedState managedState) {
                return 0L;
            }
        });
        // central answers the unlock of the first customer with 503
        set(handler, "centralExportService", new CentralExportService() {
            @Override
            public void finishMigration(Long customerId) throws Exception {
                // The Long is unboxed here, so this compares values rather than references.
                if (customerId == 1L) {
                    throw new CentralExportHttpClient.CentralConnectionException(503);
                }
                finished.add(customerId);
            }
        });

        handler.handleCentralExportState();

        // Customer 1 is absent because its call throws before reaching add; only customer 2
        // completes.
        assertEquals(Arrays.asList(2L), finished);
    }
}
