/*
 * Walks the central export page as an admin and checks that the downloaded file decrypts
 * in-process to the customer's data. The export is allowed only after a test inserts the
 * centralexport.migrationflag property. Export opens a password dialog by ajax, and its OK button
 * is submitted until a valid, matching password is accepted. The page is then polled until the
 * worker reports the export finished, and Download returns the encrypted file. reader() builds a
 * CentralExportService outside any container and fills its mdmSystemConfiguration and
 * sessionInformation fields by reflection, so that the import's own code decrypts and parses the
 * file.
 */
package com.dalvavio.mobilecontrol.jobs;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportService;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The central export page of a server that is not the central UI (content/centralexport/centralexport.xhtml,
 * adminui/centralexport/CentralExportModelManager): Export with a password, the worker's export
 * (worker/messaging/CentralExportMessageEventService) and Download of the encrypted file, which the import reads back.
 */
class CentralExportPageJobTest {

    /**
     * Serves both as the GET path of the export page and as the post path of its ajax request.
     */
    static final String PAGE = "/admin/content/centralexport/centralexport.xhtml";

    @Test
    void customerIsExportedToAFileThatItsPasswordReadsBack() throws Exception {
        Session admin = CustomerJobTest.adminOfCustomerMadeWithNew();
        // A saved Windows desktop profile gives the export an object that can be found by name.
        String policy = ProfileJobTest.consoleSave(admin, "windesktop/listProfiles", "Create", "winDesktopProfileForm:winDesktopProfileName",
                "windesktopProfile");
        // the flag that lets a customer export (CustomerUtils.isExportAllowed), which nothing in the program writes
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) "
                + "VALUES (?, 'centralexport.migrationflag', NOW(), 'test', 0, 'internal', 'true')", admin.customerId);
        // The page as it is before any export has started.
        String page = admin.get(PAGE).body();
        assertTrue(page.contains("The export to Central has not started."), page);
        assertFalse(page.contains("centralImportForm"), "the import part and its poll are the central UI's");

        // Pressing Export executes the whole form and renders the password dialog.
        String dialog = AdminSettingsJobTest.ajax(admin, PAGE, page, "centralExportForm", AdminSettingsJobTest.button(page, "Export"),
                "centralExportForm", Map.of());
        // The form prefix is cut from OK's client id before it is passed to submit().
        String ok = AdminSettingsJobTest.button(dialog, "OK").substring("centralExportForm:".length());
        // A weak password is refused on the page.
        String answer = admin.submit(page, "centralExportForm", ok, Map.of("pwd1", "weak1", "exportPasswordConfirm", "weak1")).body();
        assertTrue(answer.contains("The password is too weak."), answer);
        // Each later submit uses the page returned by the previous one.
        answer = admin.submit(answer, "centralExportForm", ok, Map.of("pwd1", "vF6-Mismatch-2026", "exportPasswordConfirm", "vF6-Other-2026")).body();
        assertTrue(answer.contains("Password should match with Confirm new password."), answer);
        // A refused password writes no centralexport row.
        assertNull(value("SELECT centralexportid FROM centralexport WHERE customerid = ?", admin.customerId), "a mismatched confirmation exports nothing");
        String password = "vF5-Export-2026";
        // A valid, matching password starts the export.
        admin.submit(answer, "centralExportForm", ok, Map.of("pwd1", password, "exportPasswordConfirm", password));

        // the worker exports on the message that OK sends
        for (int i = 0; i < 30 && !page.contains("The export to Central is finished"); i++) {
            // Polls every two seconds up to 30 times, about one minute, and stops as soon as the
            // finished text appears.
            Thread.sleep(2000);
            page = admin.get(PAGE).body();
        }
        // Fails if the worker has not finished within the polling window.
        assertTrue(page.contains("The export to Central is finished: "), page);
        String download = AdminSettingsJobTest.button(page, "Download").substring("centralExportForm:".length());
        // The body read as text is turned back into UTF-8 bytes for the reader.
        byte[] file = admin.submit(page, "centralExportForm", download, Map.of()).body().getBytes(StandardCharsets.UTF_8);

        // Decrypts and parses with the password the export was made with.
        CentralExportJSON export = reader(admin.customerId).getJsonModelFromMigrationFile(file, password.toCharArray());
        // Group names from the database, sorted by SQL, must equal the exported names sorted in
        // Java.
        assertEquals(query("SELECT name FROM devicegroup WHERE customerid = ? ORDER BY name", admin.customerId).stream()
                .map(row -> row.get("name")).collect(Collectors.toList()),
                export.getDeviceGroups().stream().map(g -> g.getName()).sorted().collect(Collectors.toList()));
        assertTrue(export.getWindesktopProfiles().stream().anyMatch(p -> p.getName().equals(policy)), policy);
        // Another password cannot decrypt the same file.
        assertThrows(DecryptionException.class, () -> reader(admin.customerId).getJsonModelFromMigrationFile(file, "vF5-Other-2026".toCharArray()));
    }

    @Test
    void customerWithoutDeviceGroupsIsExported() throws Exception {
        Session admin = CustomerJobTest.adminOfCustomerMadeWithNew();
        // its Default group, which nothing of the new customer uses yet, is deleted
        update("DELETE FROM devicegroup WHERE customerid = ?", admin.customerId);
        // Without this flag the page offers no export.
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) "
                + "VALUES (?, 'centralexport.migrationflag', NOW(), 'test', 0, 'internal', 'true')", admin.customerId);
        String page = admin.get(PAGE).body();
        String dialog = AdminSettingsJobTest.ajax(admin, PAGE, page, "centralExportForm", AdminSettingsJobTest.button(page, "Export"),
                "centralExportForm", Map.of());
        String ok = AdminSettingsJobTest.button(dialog, "OK").substring("centralExportForm:".length());
        // Only the valid password is sent; the answer is not checked, the polling below is.
        admin.submit(page, "centralExportForm", ok, Map.of("pwd1", "vF5-Export-2026", "exportPasswordConfirm", "vF5-Export-2026"));

        for (int i = 0; i < 30 && !page.contains("The export to Central is finished"); i++) {
            Thread.sleep(2000);
            page = admin.get(PAGE).body();
        }
        // An export of a customer with no device groups still finishes.
        assertTrue(page.contains("The export to Central is finished: "), page);
    }

    /** The import's reader of an export file, for an admin of the customer (its properties as stored) on this version. */
    static CentralExportService reader(long customerId) throws Exception {
        // A customer object holding every property stored for the customer.
        Customer customer = new Customer();
        for (Map<String, Object> row : query("SELECT propertykey, value FROM customerproperty WHERE customerid = ?", customerId)) {
            customer.setProperty((String) row.get("propertykey"), (String) row.get("value"));
        }
        // Created with new, so its injected fields stay empty until set() fills them.
        CentralExportService service = new CentralExportService();
        set(service, "mdmSystemConfiguration", new MdmSystemConfiguration() {
            // Answers 10000 for any configuration key the service reads.
            @Override
            @SuppressWarnings("unchecked")
            protected <X> X readConfiguration(String key) {
                // config.core.centralImportMaxObjects, as its default
                return (X) Long.valueOf(10000);
            }
        });
        set(service, "sessionInformation", new SessionInformation() {
            // Gives the service the customer built above as the current one.
            @Override
            public Customer getCurrentCustomerWithProperties() {
                return customer;
            }
        });
        // Ready to read export files of this customer.
        return service;
    }

    /**
     * getDeclaredField sees only fields declared on the target's own class, not those it inherits;
     * setAccessible opens a private field to set().
     */
    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
