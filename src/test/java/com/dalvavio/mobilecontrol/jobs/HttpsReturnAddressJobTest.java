/*
 * Walks the admin console's TeamViewer setup wizard step by step through partial-page requests on
 * one admin session, then follows the authorisation redirect that the Finish step answers with.
 * Every request posts the view state of the settings page loaded once at the start, and each step
 * expects the wizard to be where the previous one left it, so the order of the calls matters. The
 * test ends by checking that the return landed back on the setup pages over https on the bare host
 * and that an access token was stored for the customer.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.AdminSettingsJobTest.*;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The return addresses of the sign-ups and authorisations, which the code builds as https:// + the request's host
 * (no port): the program's HTTPS answers there, in the same session (here TeamViewer's authorisation).
 */
class HttpsReturnAddressJobTest {

    static final String SETUP = "/admin/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml";
    /**
     * Prefix of the client IDs of components inside the setup tab view; the field names below are
     * this prefix plus the component's ID.
     */
    static final String TABS = "dalvavioSettingsForm:dalvavioSetupTabView:";

    @Test
    void teamViewerAuthorisationReturnsToTheProgramOverHttps() throws Exception {
        Session admin = admin(false);
        String page = admin.get(SETUP).body();
        String wizard = TABS + "teamViewerConfigurationWizard";
        String show = button(page, "Show team viewer configuration wizard");
        ajax(admin, SETUP, page, "dalvavioSettingsForm", show, show, Map.of());
        ajax(admin, SETUP, page, "dalvavioSettingsForm", wizard, wizard,
                Map.of(wizard + "_direction", "next", wizard + "_stepToGo", "teamViewerAppRegistrationTab"));
        ajax(admin, SETUP, page, "dalvavioSettingsForm", wizard, wizard, Map.of(wizard + "_direction", "next",
                wizard + "_stepToGo", "teamViewerFinishConfigurationTab", TABS + "teamViewerClientIdInput", "smc-test-teamviewer-client",
                TABS + "teamViewerClientSecretInput", "smc-test-teamviewer-secret"));
        // The page's script defines a refresh function for the wizard's buttons; its AJAX call
        // names a source component, captured here so the test can fire the same refresh and get
        // the current buttons.
        Matcher refresh = Pattern.compile("teamViewerWizardRefresh = function\\(\\) \\{PrimeFaces.ab\\(\\{s:\"([^\"]+)\"").matcher(page);
        assertTrue(refresh.find(), "no refresh of the wizard's buttons");
        String buttons = ajax(admin, SETUP, page, "dalvavioSettingsForm", refresh.group(1), refresh.group(1), Map.of());
        // Searches only after the navigation section, so the Finish button found is the wizard's
        // own; if that section is missing, indexOf gives -1 and substring throws.
        String finish = button(buttons.substring(buttons.indexOf("teamViewerWizardNavigation")), "Finish");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put(TABS + "teamViewerClientIdInputFinish", "smc-test-teamviewer-client");
        fields.put(TABS + "teamViewerClientSecretInputFinish", "smc-test-teamviewer-secret");
        fields.put(TABS + "teamViewerUserEmail", "admin@smc.test");
        String answer = ajax(admin, SETUP, page, "dalvavioSettingsForm", finish, finish + " " + wizard, fields);
        Matcher authorize = Pattern.compile("<redirect url=\"([^\"]+)\"").matcher(answer);
        assertTrue(authorize.find(), answer);

        // TeamViewer's sign-in sends the browser on to https://127.0.0.1/admin/teamviewercallback?code=...
        int status = admin.get(authorize.group(1).replace("&amp;", "&")).statusCode();
        assertEquals(200, status);
        // lastUrl is where the session ended after following redirects, so it shows that the
        // return address went over https to the host without a port.
        assertTrue(admin.lastUrl.startsWith("https://127.0.0.1/admin/content/settings/dalvavio_setup/"), admin.lastUrl);
        assertNotNull(property(admin.customerId, "teamViewer.accessTokenJson"), "the callback stored TeamViewer's access token");
    }
}
