/*
 * Drives the self-service portal and the admin console's user form over fresh HTTP sessions for a
 * customer made by adminOfNewCustomer. Where setting things up through the UI would be long, rows
 * are written straight into the database (a Windows Phone enrolment configuration, a device limit,
 * a forced password change flag, assigned devices), and results are checked both in the returned
 * pages and in database rows. A portal session has to log in through portalLogin before the
 * content pages answer; one that has not is sent to the login page.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Self-service portal (ssp.war at /) as an internal portal user: login through the smcSspJaas domain,
 * password change (also the forced one), device registration and logout, and the welcome mail that the
 * admin console sends to a new portal user.
 */
class PortalJobTest {

    @Test
    void loginRefusesAWrongPasswordThenPasswordChangeWindowsPhoneRegistrationAndLogoutGoOn() throws Exception {
        Session admin = adminOfNewCustomer();
        long userId = newPortalUser(admin.customerId, "pat", "Secret-12345");
        // the Windows Phone enrolment as the customer's initialiser makes it: a Windows Phone profile
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, value) "
                + "VALUES (?, 'PLATFORM_WINDOWSPHONE_ENABLED', NOW(), 'test', 0, 'true')", admin.customerId);
        // update returns the generated key, used below as the profile's managedobjectid and as the
        // enrolment package.
        long profile = update("INSERT INTO managedobject (discriminator, insertdate, insertedby, tan, checksum, description, name, revision, "
                + "version, customerid) VALUES (3, NOW(), 'test', 0, '-', '-', 'WP', 1, '1', ?)", admin.customerId);
        update("INSERT INTO winphoneprofile (managedobjectid) VALUES (?)", profile);
        // INSERT ... SELECT adds one configuration per group configuration of the customer, each
        // with the customer's lowest device group ID; with no group configuration nothing is
        // inserted.
        update("INSERT INTO sspenrollmentconfiguration (name, ownership, platform, devicegroupid, enrollmentpackageid, sspgroupconfigurationid) "
                + "SELECT 'WP', 'employee', 'windowsphone', (SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?), ?, "
                + "sspgroupconfigurationid FROM sspgroupconfiguration WHERE customerid = ?", admin.customerId, profile, admin.customerId);

        Session portal = new Session();
        // a portal page without a login leads to the login page (the container's form login), not to "already logged in"
        String guarded = portal.get("/content/index.xhtml").body();
        assertTrue(guarded.contains("enterCustomerNameBtn") && !guarded.contains("loginRedirectForm"), guarded);
        // the login module (onpremimpl/login/ssp/SspLoginModule) refuses a wrong password and counts it
        String refused = portal.portalLogin(admin.customerName, "pat", "wrong-password");
        assertTrue(refused.contains("Invalid user name or password.") && !portal.lastUrl.contains("/content/"), refused);
        // One wrong password for a new user makes the counter exactly 1.
        assertEquals(1, ((Number) value("SELECT failedloginattempts FROM internaluser WHERE userid = ?", userId)).intValue());

        String home = portal.portalLogin(admin.customerName, "pat", "Secret-12345");
        assertTrue(portal.lastUrl.contains("/content/index.xhtml") && home.contains("pat@smc.test"), home);

        // portalSubmit takes the page's markup, so the change page is loaded before each submit;
        // all three fields empty give one required message per field.
        String empty = portal.portalSubmit(portal.get("/content/changePassword.xhtml").body(), "changePasswordForm", "changePasswordBtn",
                Map.of("oldPassword", "", "newPassword", "", "newPasswordConfirm", "")).body();
        for (String field : new String[] {"Current password", "New password", "Confirm new password"}) {
            assertTrue(empty.contains(field + ": Validation Error: Value is required."), empty);
        }
        Map<String, String> change = Map.of("oldPassword", "Secret-12345", "newPassword", "Other-67890x", "newPasswordConfirm", "Other-67890x");
        String changed = portal.portalSubmit(portal.get("/content/changePassword.xhtml").body(), "changePasswordForm", "changePasswordBtn", change).body();
        assertTrue(portal.lastUrl.contains("/content/index.xhtml") && changed.contains("Your modifications have been saved."), changed);
        // A successful change records pwd_last_change for the user.
        assertNotNull(value("SELECT 1 FROM userproperty WHERE userid = ? AND propertykey = 'pwd_last_change'", userId));

        String wizard = portal.get("/content/registerDevice/wizard.xhtml").body();
        // Choosing Windows Phone and Next creates the device row at once, so the user then has
        // exactly one device.
        String next = portal.portalSubmit(wizard, "wizardForm", "nextBtn", Map.of("selectedWindowsphone", "on")).body();
        assertTrue(next.contains("The enrollment is being prepared."), next);
        assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM device WHERE userid = ?", userId)).longValue());

        // the logout ends the session: the login page, and a portal page leads there again
        String out = portal.portalSubmit(portal.get("/content/index.xhtml").body(), "menuForm", "menuForm:menuLogout", Map.of()).body();
        assertTrue(portal.lastUrl.contains("/login.xhtml") && out.contains("enterCustomerNameBtn"), portal.lastUrl);
        assertTrue(portal.get("/content/index.xhtml").body().contains("enterCustomerNameBtn"), portal.lastUrl);
    }

    @Test
    void forcedPasswordChangeNamesEachEmptyFieldAndTheHomePageShowsItsMessageOnce() throws Exception {
        Session admin = adminOfNewCustomer();
        long userId = newPortalUser(admin.customerId, "pat", "Secret-12345");
        // pwd_needs_change set to 1 makes the home page after login carry the forced change form.
        update("INSERT INTO userproperty (userid, propertykey, insertdate, insertedby, tan, value) VALUES (?, 'pwd_needs_change', NOW(), 'test', 0, '1')",
                userId);
        for (String device : new String[] {"Phone", "Tablet"}) {
            // Two devices for the user give the home page several device rows in which a repeated
            // message would show.
            update("UPDATE device SET userid = ? WHERE deviceid = ?", userId, newDevice(admin.customerId, "android", device));
        }
        Session portal = new Session();
        String home = portal.portalLogin(admin.customerName, "pat", "Secret-12345");
        String form = "forcePasswordChangeForm";
        // The partial request is built by hand: the button is the source, the form is executed and
        // rendered, and both password fields are empty. Map.of is immutable, so it is copied into
        // a LinkedHashMap that putAll can change later.
        Map<String, String> fields = new LinkedHashMap<>(Map.of("javax.faces.source", form + ":forcePasswordChangeBtn",
                "javax.faces.partial.execute", form, "javax.faces.partial.render", form, form, form, form + ":forcePasswordChangeBtn", "",
                form + ":forceNewPassword", "", form + ":forceNewPasswordConfirm", ""));
        // Posted to the page the login ended on, with that page's view state.
        String empty = portal.ajax(portal.lastUrl, viewState(home), fields);
        for (String field : new String[] {"New password", "Confirm new password"}) {
            assertTrue(empty.contains(field + ": Validation Error: Value is required."), empty);
        }
        // Overwrites only the two password entries; the rest of the request stays as it was.
        fields.putAll(Map.of(form + ":forceNewPassword", "Other-67890x", form + ":forceNewPasswordConfirm", "Other-67890x"));
        assertTrue(portal.ajax(portal.lastUrl, viewState(home), fields).contains("<redirect url=\"/content/index.xhtml\">"));
        // the home page that it leads to shows the message once, not once more in each device's row
        String saved = portal.get("/content/index.xhtml").body();
        assertTrue(saved.contains("Tablet"), saved);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts matches even
        // at the end: text ending in the message gives 2 pieces, one match, while the default
        // limit would give 1 piece and count 0.
        assertEquals(1, saved.split("Your modifications have been saved.", -1).length - 1, saved);
    }

    @Test
    void registrationThatMeetsTheDeviceLimitOnlyAtItsLastStepShowsTheErrorPage() throws Exception {
        Session admin = adminOfNewCustomer();
        long userId = newPortalUser(admin.customerId, "pat", "Secret-12345");
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, value) "
                + "VALUES (?, 'PLATFORM_WINDOWSPHONE_ENABLED', NOW(), 'test', 0, 'true')", admin.customerId);
        long profile = update("INSERT INTO managedobject (discriminator, insertdate, insertedby, tan, checksum, description, name, revision, "
                + "version, customerid) VALUES (3, NOW(), 'test', 0, '-', '-', 'WP', 1, '1', ?)", admin.customerId);
        update("INSERT INTO winphoneprofile (managedobjectid) VALUES (?)", profile);
        update("INSERT INTO sspenrollmentconfiguration (name, ownership, platform, devicegroupid, enrollmentpackageid, sspgroupconfigurationid) "
                + "SELECT 'WP', 'employee', 'windowsphone', (SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?), ?, "
                + "sspgroupconfigurationid FROM sspgroupconfiguration WHERE customerid = ?", admin.customerId, profile, admin.customerId);
        // One allowed device per user, for each of the customer's group configurations.
        update("UPDATE sspgroupconfiguration SET numberofalloweddevices = 1 WHERE customerid = ?", admin.customerId);

        Session portal = new Session();
        portal.portalLogin(admin.customerName, "pat", "Secret-12345");
        // The wizard page is loaded before the device below takes the user's only slot, so the
        // limit is met only when Next is pressed.
        String wizard = portal.get("/content/registerDevice/wizard.xhtml").body();
        // while the wizard is open, the user's one allowed device is registered (say in a second tab)
        update("UPDATE device SET userid = ? WHERE deviceid = ?", userId, newDevice(admin.customerId, "android", "Phone"));
        String next = portal.portalSubmit(wizard, "wizardForm", "nextBtn", Map.of("selectedWindowsphone", "on")).body();
        assertTrue(next.contains("The device could not be created."), next);
        // The failed step created no device: the count stays at the one assigned above.
        assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM device WHERE userid = ?", userId)).longValue());
    }

    @Test
    void newPortalUserOfTheAdminConsoleGetsTheWelcomeMailOfThePortal() throws Exception {
        Session admin = adminOfNewCustomer();
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, value) "
                + "VALUES (?, 'general.usermanagement.mode', NOW(), 'test', 0, 'internal')", admin.customerId);
        String login = unique("u");

        String list = admin.get("/admin/content/internalusers/listInternalUsers.xhtml").body();
        // The New button is posted with smc_param_createNew=true, and the answer is the empty user
        // form.
        String form = admin.portalSubmit(list, "internalUserListForm", AdminSettingsJobTest.button(list, "New"), Map.of("smc_param_createNew", "true")).body();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("internalUserForm:internalUserLoginName", login);
        fields.put("internalUserForm:internalUserFirstName", "Sam");
        fields.put("internalUserForm:internalUserLastName", "Smith");
        fields.put("internalUserForm:internalUserEmail", login + "@smc.test");
        // Ticks the option to send the welcome mail when the user is saved.
        fields.put("internalUserForm:sendWelcomeMail_input", "on");
        admin.portalSubmit(form, "internalUserForm", AdminSettingsJobTest.button(form, "Save"), fields);

        String mail = null;
        // Reads each file in the mail service's new-mail directory; try-with-resources closes the
        // directory stream, and the cast to Iterable lets the stream's iterator drive a for-each
        // loop.
        try (Stream<Path> files = Files.list(Path.of(".run/services/mail/maildir/new"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String text = Files.readString(f);
                // If several mails match, the last one listed is kept; the login from unique makes
                // a single match expected.
                mail = text.contains("To: " + login + "@smc.test") ? text : mail;
            }
        }
        assertNotNull(mail, "no welcome mail to " + login);
        assertTrue(mail.contains("Subject: Your Self Service Portal account"), mail);
        assertTrue(mail.contains("A Self Service Portal account was created for you. Customer: " + admin.customerName + ", login name: " + login), mail);

        // the user sets the password on the set-password page with the mail's parameters and then logs in with it
        Matcher link = Pattern.compile("Set your password here: \\S*(\\?customerId=[^<\\s]+)").matcher(mail);
        assertTrue(link.find(), mail);
        Session portal = new Session();
        // Opened with the mail's parameters by a session that has not logged in.
        String page = portal.get("/changePassword.xhtml" + link.group(1)).body();
        page = portal.portalSubmit(page, "changePasswordForm", "changePasswordBtn", Map.of("password", "", "passwordConfirm", "")).body();
        for (String field : new String[] {"New password", "Confirm new password"}) {
            assertTrue(page.contains(field + ": Validation Error: Value is required."), page);
        }
        // the set-password page logs the user in and leads to the portal's welcome page, which goes on to the home page
        String next = portal.portalSubmit(page, "changePasswordForm", "changePasswordBtn",
                Map.of("password", "Sam-Secret-123", "passwordConfirm", "Sam-Secret-123")).body();
        // The answer points on to content/index.xhtml.
        assertTrue(next.contains("url=content/index.xhtml"), next);
        assertTrue(portal.get("/content/index.xhtml").body().contains(login), portal.lastUrl);
        // A new session, so this login proves the stored password rather than the login the
        // set-password page made.
        portal = new Session();
        portal.portalLogin(admin.customerName, login, "Sam-Secret-123");
        assertTrue(portal.lastUrl.contains("/content/index.xhtml"), portal.lastUrl);
    }
}
