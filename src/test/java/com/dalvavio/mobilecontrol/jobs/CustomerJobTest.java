package com.dalvavio.mobilecontrol.jobs;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.AdminSettingsJobTest.property;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** The MTA admin's New on its home page (adminui/customer/CustomerModelManager): a customer cloned from the MTA customer. */
class CustomerJobTest {

    @Test
    void mtaCreatesACustomerWithThePlatformsOfItsScreen() throws Exception {
        Session admin = adminOfCustomerMadeWithNew();

        // without a licence the screen offers all platforms but Chrome, which needs the advanced licence
        for (String platform : new String[] {"ANDROID", "IOS", "MACOS", "WINDOWSDESKTOP", "WINDOWSPHONE", "CHROME"}) {
            // Chrome must be "0" and every other platform "1"; the platform is the failure
            // message.
            assertEquals(platform.equals("CHROME") ? "0" : "1", property(admin.customerId, "PLATFORM_" + platform + "_ENABLED"), platform);
        }
        assertEquals("1", property(admin.customerId, "cloud.feature.f_mob"));
        assertEquals("internal", property(admin.customerId, "general.usermanagement.mode"));
        // the MTA's device group, cloned, and the default SSP settings
        assertEquals("Default", value("SELECT name FROM devicegroup WHERE customerid = ?", admin.customerId));
        assertNotNull(value("SELECT 1 FROM sspgroupconfiguration WHERE customerid = ?", admin.customerId));
    }

    /** A customer that an MTA admin made with New (name given, the rest as the screen has it), with an admin logged in. */
    static Session adminOfCustomerMadeWithNew() throws Exception {
        String mta = unique("mta");
        // The MTA admin belongs to customer 0 and logs in under the customer name "mta".
        newAdmin(0, mta, "Secret-12345");
        Session session = new Session();
        String home = session.adminLogin("mta", mta, "Secret-12345");
        String screen = session.click(home, "customerListForm", "New", Map.of());
        String name = unique("cust");
        // Only the name is filled in; the rest keeps the screen's defaults. The save message must
        // appear before the customer is looked up by that name.
        String saved = session.click(screen, "customerModelForm", "Save", Map.of("customerModelForm:customerName", name));
        assertTrue(saved.contains("Your modifications have been saved."), saved);

        // A new Session, so the new customer's admin logs in without the MTA admin's cookies.
        session = new Session();
        session.customerName = name;
        // The name came from unique, so exactly one customer row matches.
        session.customerId = ((Number) value("SELECT customerid FROM customer WHERE name = ?", name)).longValue();
        newAdmin(session.customerId, "admin", "Secret-12345");
        // The login form coming back means the login failed.
        assertFalse(session.adminLogin(name, "admin", "Secret-12345").contains("loginForm"));
        return session;
    }
}
