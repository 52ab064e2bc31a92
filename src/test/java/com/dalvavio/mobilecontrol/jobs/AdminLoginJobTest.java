/*
 * Logs in through the admin form twice for a fresh customer, first with a wrong password and then
 * with the right one. The test checks the failure counter in mdm_user, the page each login
 * reaches, and that the customer has a device group afterwards.
 */
package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** Admin console login (onpremimpl/login/admin/AdminLoginModule through the smcAdminJaas domain). */
class AdminLoginJobTest {

    @Test
    void rightPasswordOpensTheConsoleWrongOneStaysOnTheLogin() throws Exception {
        String name = unique("cust");
        long customerId = newCustomer(name);
        newAdmin(customerId, "admin", "Secret-12345");

        Session wrong = new Session();
        String refused = wrong.adminLogin(name, "admin", "wrong-password");
        assertTrue(refused.contains("loginForm"), "a wrong password stays on the login form");
        // One wrong login by the only user created for this customer must leave exactly one
        // counted failure.
        assertEquals(1, ((Number) value("SELECT failedloginattempts FROM mdm_user WHERE customerid = ?", customerId)).intValue());

        Session right = new Session();
        String home = right.adminLogin(name, "admin", "Secret-12345");
        assertFalse(home.contains("loginForm"), home);
        assertTrue(right.lastUrl.contains("/admin/content/"), right.lastUrl);
        // the first login of a new customer sets it up (commons/customer/CustomerInitializer)
        assertNotNull(value("SELECT 1 FROM devicegroup WHERE customerid = ?", customerId));
    }
}
