/*
 * Checks name-collision handling on rows made by CentralExportService.toRows, where column 1 holds
 * the name. Names are compared without regard to case. "Wifi" (customer 7) and "wifi" (the MTA
 * customer) are resolved by suffixing the MTA row. "Mail" and "MAIL", both owned by customer 7,
 * are only flagged by hasDuplicatedNames.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameCustomerIdDTO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rows the export tree is built from, read from the DAOs' DTOs.
 */
class CentralExportServiceTest {

    @Test
    void mtaDuplicateGetsSuffixWhileCustomerDuplicatesAreFlagged() {
        CentralExportService service = new CentralExportService();
        List<Object[]> rows = CentralExportService.toRows(Arrays.asList(
                new ObjectIdNameCustomerIdDTO(1L, "Wifi", 7L),
                new ObjectIdNameCustomerIdDTO(2L, "wifi", Customer.MTA_CUSTOMER_ID),
                new ObjectIdNameCustomerIdDTO(3L, "Mail", 7L),
                new ObjectIdNameCustomerIdDTO(4L, "MAIL", 7L)));

        // addSuffixForDuplicate changes the name in the rows in place, so the later checks see the
        // renamed entries.
        service.addSuffixForDuplicate(rows);

        assertEquals("Wifi", rows.get(0)[1]);
        assertEquals("wifi (mta)", rows.get(1)[1]);
        // After the suffix, "Wifi" no longer matches "wifi (mta)", so the first row has no
        // duplicate left.
        assertFalse(service.hasDuplicatedNames(rows.get(0), rows));
        assertTrue(service.hasDuplicatedNames(rows.get(2), rows));
    }
}
