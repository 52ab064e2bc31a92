package com.dalvavio.mobilecontrol.jobs;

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

    @Test
    void mtaAdminSwitchesTheAuditLogOnAndOpensItsScreen() throws Exception {
        Object enabledBefore = value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.auditLogEnabled'");
        String login = unique("mta");
        newAdmin(0, login, "Secret-12345");
        Session admin = new Session();
        try {
            assertFalse(admin.adminLogin("mta", login, "Secret-12345").contains("loginForm"));

            String tabs = admin.get("/admin/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml").body();
            Matcher save = Pattern.compile("<button id=\"([^\"]+)\"[^>]*><span[^>]*>Save audit log settings</span>").matcher(tabs);
            assertTrue(save.find(), tabs);
            String panel = "dalvavioSettingsForm:dalvavioSetupTabView:showAuditLogSettingsPanel";
            Map<String, String> ajax = new LinkedHashMap<>();
            ajax.put("javax.faces.partial.ajax", "true");
            ajax.put("javax.faces.source", save.group(1));
            ajax.put("javax.faces.partial.execute", save.group(1) + " " + panel);
            ajax.put(save.group(1), save.group(1));
            ajax.put("dalvavioSettingsForm", "dalvavioSettingsForm");
            ajax.put(panel + "_auditLogActive_input", "on");
            ajax.put("javax.faces.ViewState", viewState(tabs));
            assertEquals(200, admin.postForm(admin.lastUrl, ajax).statusCode());

            assertEquals("true", value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.auditLogEnabled'"));
            // the keys that encrypt and check the entries
            assertNotNull(value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.auditLogKey'"));
            assertNotNull(value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.auditLogChecksumKey'"));
            assertTrue(admin.get("/admin/content/audit/showAuditLog.xhtml").body().contains("auditLogForm"), admin.lastUrl);
        } finally {
            // leave the next start as it was
            update("UPDATE mdm_system SET value = ? WHERE paramkey = 'config.core.auditLogEnabled'", enabledBefore == null ? "false" : enabledBefore);
        }
    }
}
