/*
 * Drives the admin console's audit log over HTTP with a logged-in Session, and checks the database
 * through the StartedProgram helpers value and update. The first test ticks the audit-log checkbox
 * through a PrimeFaces ajax post. It then expects the enabled flag and both key settings in
 * mdm_system, inserts an auditlog row stamped now, and expects a formatted date in the listed
 * result; its finally block puts the flag back and deletes the row. The second test gives a fresh
 * admin a gui_timezone of Pacific/Auckland, stores an entry at 09:30 local time there, and expects
 * a one-hour window typed in that zone to list the entry's user name.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The MTA admin switches the audit log on in System setup (adminui/settings/dalvavio_setup/AuditLogSettingsBean) and
 * opens the audit-log screen (adminui/audit/AuditLogListManager). What it records follows at the next start, from the
 * config.core.auditLog* settings.
 */
class AuditLogJobTest {

    /**
     * Saving the settings tab must write the flag and key rows at once, even though recording only
     * follows at the next start, and the audit screen must then list an entry for a given range.
     */
    @Test
    void mtaAdminSwitchesTheAuditLogOnAndOpensItsScreen() throws Exception {
        // Read before anything changes so that the finally block can restore it; a missing row
        // gives null, and then "false" is written back instead.
        Object enabledBefore = value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.auditLogEnabled'");
        String login = unique("mta");
        // The admin belongs to customer id 0 and logs in under the customer name "mta" below; the
        // login is unique so that runs do not collide.
        newAdmin(0, login, "Secret-12345");
        Session admin = new Session();
        // Stays 0 if the test fails before the insert, so the finally block's delete then targets
        // id 0 instead of a real entry.
        long entryId = 0;
        try {
            // A login page that still holds loginForm means the credentials were refused.
            assertFalse(admin.adminLogin("mta", login, "Secret-12345").contains("loginForm"));

            String tabs = admin.get("/admin/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml").body();
            // The button's id is generated by the page, so it is read from the markup rather than
            // written out; group 1 is that id.
            Matcher save = Pattern.compile("<button id=\"([^\"]+)\"[^>]*><span[^>]*>Save audit log settings</span>").matcher(tabs);
            assertTrue(save.find(), tabs);
            String panel = "dalvavioSettingsForm:dalvavioSetupTabView:showAuditLogSettingsPanel";
            // Executes and renders the button together with the settings panel, and sends "on" for
            // the checkbox input, which is how a ticked checkbox is posted.
            String saved = AdminSettingsJobTest.ajax(admin, admin.lastUrl, tabs, "dalvavioSettingsForm", save.group(1),
                    save.group(1) + " " + panel, Map.of(panel + "_auditLogActive_input", "on"));
            assertTrue(saved.contains("Your modifications have been saved."), saved);

            // The setting is stored as the string "true", not as a boolean.
            assertEquals("true", value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.auditLogEnabled'"));
            // the keys that encrypt and check the entries
            assertNotNull(value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.auditLogKey'"));
            assertNotNull(value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.auditLogChecksumKey'"));
            // The message is lastUrl, so a redirect to another page shows up in the failure.
            String screen = admin.get("/admin/content/audit/showAuditLog.xhtml").body();
            assertTrue(screen.contains("auditLogForm"), admin.lastUrl);

            // an entry as the interceptor writes it (its data unreadable here), listed from yesterday to tomorrow
            entryId = update("INSERT INTO auditlog (actiondate, actionname, checksum, counter, customer, insertdate, logdata, nodename, username) "
                    + "VALUES (?, 'update', '-', 1, 'mta', ?, '-', 'test', ?)", System.currentTimeMillis(), System.currentTimeMillis(), login);
            // The listing is fetched through this button's ajax call, whose id is likewise read
            // from the page.
            Matcher get = Pattern.compile("<button id=\"([^\"]+)\"[^>]*><span[^>]*>Get log data</span>").matcher(screen);
            assertTrue(get.find(), screen);
            // LinkedHashMap keeps the form fields in the order the page sends them.
            Map<String, String> range = new LinkedHashMap<>();
            // From yesterday at noon to tomorrow at noon is a 48-hour window centred on today's
            // noon, which holds the entry stamped now.
            range.put("auditLogForm:fromDate", LocalDate.now().minusDays(1).toString());
            range.put("auditLogForm:auditLogFromTime", "12:00");
            range.put("auditLogForm:toDate", LocalDate.now().plusDays(1).toString());
            range.put("auditLogForm:auditLogToTime", "12:00");
            // "@all" asks for the whole view back, so the answer contains the listed rows.
            String list = AdminSettingsJobTest.ajax(admin, admin.lastUrl, screen, "auditLogForm", get.group(1), "@all", range);
            // its date and time, as the console's other lists show them
            assertTrue(Pattern.compile(">[A-Z][a-z]{2} \\d{1,2}, \\d{4},? \\d{1,2}:\\d{2}:\\d{2}.?[AP]M<").matcher(list).find(), list);
        } finally {
            // leave the next start as it was
            update("UPDATE mdm_system SET value = ? WHERE paramkey = 'config.core.auditLogEnabled'", enabledBefore == null ? "false" : enabledBefore);
            // Only the inserted entry is removed; the admin created for the test stays in the
            // database.
            update("DELETE FROM auditlog WHERE entryid = ?", entryId);
        }
    }

    /**
     * The range typed in the form must be read in the admin's own time zone and not in the
     * server's.
     */
    @Test
    void adminInAucklandFindsAnEntryByItsTimeThere() throws Exception {
        String login = unique("mta");
        long userId = newAdmin(0, login, "Secret-12345");
        // The gui_timezone user property is what puts this admin's console in Auckland time.
        update("INSERT INTO mdm_user_property (userid, propertykey, insertdate, insertedby, tan, value) VALUES (?, 'gui_timezone', NOW(), 'test', 0, 'Pacific/Auckland')", userId);
        String who = unique("nz");
        // The same wall-clock time as the form's range, turned into epoch milliseconds, which is
        // how actiondate and insertdate are stored.
        long at = ZonedDateTime.of(2026, 1, 15, 9, 30, 0, 0, ZoneId.of("Pacific/Auckland")).toInstant().toEpochMilli();
        // update returns the new row's id here, which the finally block deletes; the unique user
        // name is what the list is searched for.
        long entryId = update("INSERT INTO auditlog (actiondate, actionname, checksum, counter, customer, insertdate, logdata, nodename, username) "
                + "VALUES (?, 'update', '-', 1, 'mta', ?, '-', 'test', ?)", at, at, who);
        try {
            Session admin = new Session();
            assertFalse(admin.adminLogin("mta", login, "Secret-12345").contains("loginForm"));
            String screen = admin.get("/admin/content/audit/showAuditLog.xhtml").body();
            Matcher get = Pattern.compile("<button id=\"([^\"]+)\"[^>]*><span[^>]*>Get log data</span>").matcher(screen);
            assertTrue(get.find(), screen);
            // 09:00 to 10:00 AM of that day in Auckland, around the entry at 09:30 there
            Map<String, String> range = new LinkedHashMap<>();
            // Only if these dates and times are converted through the admin's zone does the 09:30
            // entry fall inside the window; read in UTC, the same instant lies many hours outside
            // it.
            range.put("auditLogForm:fromDate", "2026-01-15");
            range.put("auditLogForm:auditLogFromTime", "09:00");
            range.put("auditLogForm:toDate", "2026-01-15");
            range.put("auditLogForm:auditLogToTime", "10:00");
            String list = AdminSettingsJobTest.ajax(admin, admin.lastUrl, screen, "auditLogForm", get.group(1), "@all", range);
            // The user name appears as the text of a table cell only when the entry was selected
            // by the range.
            assertTrue(list.contains(">" + who + "<"), list);
        } finally {
            update("DELETE FROM auditlog WHERE entryid = ?", entryId);
        }
    }
}
