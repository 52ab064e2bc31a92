/*
 * Drives a customer's admin console over HTTP the way a browser would, then checks the outcome in
 * the database and in the JSON-lines request logs under .run/services. Each test starts from
 * admin(), which writes the customer, its properties, its admin and the admin's user properties in
 * SQL and then logs that admin in. Pages come from Session.get. Buttons are found by their visible
 * label through button(), and PrimeFaces partial requests go through ajax(), which posts the view
 * state of the page the button was taken from. So a test has to keep that page and reuse it for
 * every request the button's view answers. downloadApnsCsr walks the APNs wizard up to its CSR
 * download and is shared by two tests; button and ajax are also used by CentralExportPageJobTest.
 */
package com.dalvavio.mobilecontrol.jobs;

import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** Settings of a customer's admin console: Apple setup (APNs wizard, VPP), the apps menu and its Play Store layout sync, the first login, the app search, the portal texts. */
class AdminSettingsJobTest {

    /**
     * Used both as the GET path of the Apple settings page and as the post path of its ajax
     * requests.
     */
    static final String APPLE = "/admin/content/settings/apple_setup/showAppleSettingTabs.xhtml";
    /**
     * Client id prefix of the components inside the Apple setup tab view; the VPP field names are
     * this prefix plus the component id.
     */
    static final String TABS = "appleSettingsForm:appleSetupTabView:";

    @Test
    void apnsWizardCsrIsSignedByTheVendorService() throws Exception {
        // No forced password change, so the console opens straight on its pages.
        Session admin = admin(false);
        // The returned body is the download, a base64 plist, not an HTML page.
        String csr = downloadApnsCsr(admin);

        // One JSON object per line; the last line is taken as the request the wizard has just
        // made.
        List<String> requests = Files.readAllLines(Path.of(".run/services/apnscsr/requests.jsonl"));
        String sent = requests.get(requests.size() - 1);
        assertTrue(sent.contains("\"status\": 200"), sent);
        // The MIME decoder accepts line breaks inside the base64 text of the download.
        String plist = new String(Base64.getMimeDecoder().decode(csr), StandardCharsets.UTF_8);
        // Captures the base64 text of the inner CSR held between the string tags that follow the
        // PushCertRequestCSR key.
        Matcher m = Pattern.compile("<key>PushCertRequestCSR</key>\\s*<string>([^<]+)</string>").matcher(plist);
        assertTrue(m.find() && plist.contains("PushCertSignature"), plist);
        // the request that the program made for the customer (ApnsService.getSubject) is the one signed
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(m.group(1)));
        // For a customer id of 42 the expected subject is "O=localhost,CN=42".
        assertEquals("O=localhost,CN=" + admin.customerId, request.getSubject().toString());
        // Keeps only the PEM body from the recorded JSON line, where line breaks appear as the
        // escaped text \r and \n. They are removed before decoding.
        String recorded = sent.replaceAll(".*\"body\": \"-----BEGIN CERTIFICATE REQUEST-----(.*?)-----END CERTIFICATE REQUEST-----\".*", "$1");
        // The CSR inside the signed plist must be byte-for-byte the one the program sent to the
        // service.
        assertArrayEquals(Base64.getMimeDecoder().decode(recorded.replace("\\r", "").replace("\\n", "")), request.getEncoded());
    }

    @Test
    void vppSettingsSavedAfterTheApnsWizardStay() throws Exception {
        Session admin = admin(false);
        // Fetched once so that the wizard steps and the VPP save post the same view state.
        String page = admin.get(APPLE).body();
        // the wizard's CSR step stores the customer's new APNs key (ApnsWizardBean.getCsr) in this view
        downloadApnsCsr(admin, page);
        // Insertion order keeps the posted parameters in the order they are put.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put(TABS + "showVPPSettingsPanel_selectedVppLicenseAssigment_input", "device");
        fields.put(TABS + "showVPPSettingsPanel_vppsTokenAppleId", "vpp@smc.test");
        fields.put(TABS + "showVPPSettingsPanel_vppsTokenCountry_input", "DE");
        String save = TABS + "showVPPSettingsPanel_save";
        // Executes both the save button and the VPP panel so that the panel's inputs are decoded
        // and saved.
        ajax(admin, APPLE, page, "appleSettingsForm", save, save + " " + TABS + "showVPPSettingsPanel", fields);

        // The values land in customerproperty under the keys read by property().
        assertEquals("vpp@smc.test", property(admin.customerId, "apple.vpp.stoken.appleid"));
        assertEquals("DE", property(admin.customerId, "apple.vpp.stoken.country"));
    }

    @Test
    void apnsWizardReadsInWordsAndItsCancelClosesIt() throws Exception {
        Session admin = admin(false);
        String page = admin.get(APPLE).body();
        // button() fails the test if no button carries this label.
        String start = button(page, "Start wizard");
        String wizard = ajax(admin, APPLE, page, "appleSettingsForm", start, start, Map.of());
        // The wizard's step text must be shown, and the raw title "APNs wizard" must not.
        assertTrue(wizard.contains("Create a new certificate at Apple (PEM file)") && !wizard.contains("APNs wizard"), wizard);
        // The search starts at the wizard's navigation, because button() returns the first match
        // and another Cancel button may come earlier.
        String cancel = button(wizard.substring(wizard.indexOf("apnsWizardNavigation")), "Cancel");
        // Posted with the view state of the page that opened the wizard.
        String closed = ajax(admin, APPLE, page, "appleSettingsForm", cancel, cancel, Map.of());
        // Once closed, the wizard component is gone from the re-rendered view.
        assertFalse(closed.contains("apnsWizardComponent"), closed);
        // The Start wizard button is back; button() asserts that it exists.
        button(closed, "Start wizard");
    }

    @Test
    void portalTextThatTheCheckRefusesIsAnsweredOnItsField() throws Exception {
        Session admin = admin(false);
        String list = admin.get("/admin/content/settings/ssp/listSspTextPresets.xhtml").body();
        String page = admin.click(list, "sspGroupConfigTextPresetList", "Create terms of use", Map.of());
        // The form id and the client id of the editor's Save button.
        String form = "sspGroupConfigTextPreset", save = button(page, "Save");
        // Script markup in the message editor, with the panel executed together with Save so the
        // value is validated.
        String answer = ajax(admin, admin.lastUrl, page, form, save, save + " " + form + ":showSspTextPresetPanel",
                Map.of(form + ":editorSspMessage", "<script>alert(1)</script>", form + ":showSspTextPresetPanel_template_name", "Terms"));

        // (?s) lets .* run across lines; the editor's element must carry ui-state-error, and an
        // error detail reading "The message is invalid." must follow it.
        assertTrue(answer.matches("(?s).*id=\"" + form + ":editorSspMessage\"[^>]*ui-state-error.*ui-message-error-detail\"[^>]*>The message is invalid\\..*"), answer);
        // A refused text leaves no ssptexttemplate row for the customer.
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM ssptexttemplate WHERE customerid = ?", admin.customerId)).longValue());
    }

    @Test
    void newCustomerWithAndroidEnterpriseShowsTheAndroidAppsMenu() throws Exception {
        // as the AFW sign-up leaves it; the Android client settings were never saved (no android.management.mode)
        Session admin = admin(false, "android.afw.enterpriseId", "LC0test");
        // appsMenu() asserts that the Apps submenu exists and returns its entries.
        String apps = appsMenu(admin.get("/admin/content/index.xhtml").body());
        assertTrue(apps.contains(">Android</span>"), apps);
    }

    @Test
    void playStoreLayoutSyncOpensForTheLayoutSyncRight() throws Exception {
        Session admin = admin(false, "android.afw.enterpriseId", "LC0test");
        // the role keeps the layout sync right but not the right to sync the apps
        update("DELETE rr FROM mdm_role_right rr JOIN mdm_user u ON u.roleid = rr.roleid JOIN mdm_right r ON r.rightid = rr.rightid "
                + "WHERE u.customerid = ? AND r.name = 'ANDROID_FOR_WORK_APP_SNYC'", admin.customerId);
        // A fresh session logs in after the role change.
        Session session = new Session();
        // A login page that no longer holds loginForm means the login was accepted.
        assertFalse(session.adminLogin(admin.customerName, "admin", "Secret-12345").contains("loginForm"));
        String path = "/admin/content/appmanagement/listApprovedAfwApplications.xhtml";
        String page = session.get(path).body();
        String sync = button(page, "Sync Play Store layout");
        String answer = ajax(session, path, page, "afwAppListForm", sync, sync, Map.of());

        // The confirmation dialog of the layout sync is rendered, so the button acted for this
        // role.
        assertTrue(answer.contains("Sync Play Store layout?"), answer);
    }

    @Test
    void newAdminChangesThePasswordAtTheFirstLogin() throws Exception {
        // admin(true) stores pwd_needs_change as "1".
        Session admin = admin(true);
        String home = admin.get("/admin/content/index.xhtml").body();
        // The home page carries the forced change form instead of the console.
        assertTrue(home.contains("forcePasswordChangeForm"), "the first login asks for a new password");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("forceNewPassword", "Changed-98765");
        fields.put("forceNewPasswordConfirm", "Changed-98765");
        // A full submit of the force form with the new password typed twice.
        String after = admin.submit(home, "forcePasswordChangeForm", "forcePasswordChangeButton", fields).body();

        assertFalse(after.contains("forcePasswordChangeForm"), "no more password change asked");
        // After the change the flag is stored as "0".
        assertEquals("0", value("SELECT p.value FROM mdm_user_property p JOIN mdm_user u ON u.userid = p.userid "
                + "WHERE u.customerid = ? AND p.propertykey = 'pwd_needs_change'", admin.customerId));
        // The stored password is a PBKDF2 hash that must verify against the new password.
        assertTrue(UserPasswordUtils.verifyPasswordPBKDF2("Changed-98765",
                (String) value("SELECT password FROM mdm_user WHERE customerid = ?", admin.customerId)));
    }

    @Test
    void appStoreSearchWithoutCountryIsRefused() throws Exception {
        Session admin = admin(false);
        String home = admin.get("/admin/content/index.xhtml").body();
        // Menu items have generated j_idt ids, so the iOS entry is found by its label and its id
        // is captured.
        Matcher ios = Pattern.compile("menuForm:(j_idt\\d+)[^>]*><span class=\"ui-menuitem-text\">iOS</span>").matcher(appsMenu(home));
        assertTrue(ios.find(), appsMenu(home));
        // Submitting the menu form with that item's id as the pressed source opens the iOS
        // application list.
        String list = admin.submit(home, "menuForm", ios.group(1), Map.of()).body();
        String create = button(list, "Create iOS link");
        // Posts the list form directly, with the create button and the smc_param values for a new
        // iOS link, using the list's view state.
        String page = admin.postForm("/admin/content/appmanagement/listApplications.xhtml", Map.of("listApplicationsForm", "listApplicationsForm",
                create, "", "smc_param_appType", "iosLink", "smc_param_createNew", "true", "javax.faces.ViewState", viewState(list))).body();
        String search = button(page, "Search");
        // The form id is everything before the first colon of the button's client id, for example
        // "f:searchBtn" gives "f".
        String form = search.substring(0, search.indexOf(':'));
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put(form + ":appSearchName", "Mobile");
        // An empty country selection is the case under test.
        fields.put(form + ":appSearchCountry_input", "");
        Path requests = Path.of(".run/services/itunes/requests.jsonl");
        // Zero lines when the log file does not yet exist.
        long before = Files.exists(requests) ? Files.lines(requests).count() : 0;
        String answer = ajax(admin, admin.lastUrl, page, form, search, search + " " + form + ":appSearchName " + form + ":appSearchCountry", fields);

        assertTrue(answer.contains("Choose the country of the App Store to search in."), answer);
        // An unchanged line count shows that no search reached the service.
        assertEquals(before, Files.exists(requests) ? Files.lines(requests).count() : 0, "no search was sent");
    }

    /**
     * A customer as the MTA's New leaves it (SMC, the iOS and Android platforms, with customer properties given as
     * key/value pairs), its admin as the admin screen saves one (platforms shown; the password change asked or not), logged in.
     */
    static Session admin(boolean passwordChange, String... properties) throws Exception {
        // A unique customer name for each call, so tests do not collide.
        String name = unique("cust");
        long customerId = newCustomer(name);
        // Copied into a LinkedHashMap because Map.of is immutable; pairs from the caller can then
        // replace these defaults or add new keys.
        Map<String, String> all = new LinkedHashMap<>(Map.of("cloud.feature.f_mob", "1", "PLATFORM_IOS_ENABLED", "1",
                "PLATFORM_ANDROID_ENABLED", "1", "general.usermanagement.mode", "internal"));
        // Reads the varargs as key, value, key, value; an odd count makes properties[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < properties.length; i += 2) {
            all.put(properties[i], properties[i + 1]);
        }
        for (Map.Entry<String, String> p : all.entrySet()) {
            // One customerproperty row for each entry.
            update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) "
                    + "VALUES (?, ?, NOW(), 'test', 0, 'internal', ?)", customerId, p.getKey(), p.getValue());
        }
        // The admin logs in with this password here and in other tests.
        long user = newAdmin(customerId, "admin", "Secret-12345");
        // Each of the three user properties is "1", except pwd_needs_change, which is "0" when
        // passwordChange is false.
        for (String p : new String[] {"gui_platform_enabled_ios", "gui_platform_enabled_android", "pwd_needs_change"}) {
            update("INSERT INTO mdm_user_property (userid, propertykey, insertdate, insertedby, tan, value) VALUES (?, ?, NOW(), 'test', 0, ?)",
                    user, p, p.startsWith("pwd") && !passwordChange ? "0" : "1");
        }
        Session session = new Session();
        // Kept on the session so that tests can query the customer's rows and log in again by
        // name.
        session.customerId = customerId;
        session.customerName = name;
        // The login must succeed, or the helper fails the test.
        assertFalse(session.adminLogin(name, "admin", "Secret-12345").contains("loginForm"));
        return session;
    }

    static String downloadApnsCsr(Session admin) throws Exception {
        // Fetches a fresh Apple settings page for a caller that has none.
        return downloadApnsCsr(admin, admin.get(APPLE).body());
    }

    /** The APNs wizard "create with PEM from Apple" up to its CSR step, whose download is returned. */
    static String downloadApnsCsr(Session admin, String page) throws Exception {
        // The wizard has to be started before it can be moved to a step.
        String start = button(page, "Start wizard");
        ajax(admin, APPLE, page, "appleSettingsForm", start, start, Map.of());
        String wizard = "appleSettingsForm:apnsWizardComponent";
        // Jumps the wizard to its CSR tab through the direction and stepToGo parameters of the
        // wizard component.
        ajax(admin, APPLE, page, "appleSettingsForm", wizard, wizard,
                Map.of(wizard + "_direction", "next", wizard + "_stepToGo", "apnsCsrTab"));
        // A full, non-ajax submit of the download button, whose response body is the CSR file.
        return admin.submit(page, "appleSettingsForm", "csrDownloadBtn", Map.of()).body();
    }

    /** A PrimeFaces ajax request of the page's form, as the browser sends it when source is used. */
    static String ajax(Session s, String path, String page, String form, String source, String execute, Map<String, String> fields)
            throws Exception {
        Map<String, String> all = new LinkedHashMap<>();
        // PrimeFaces reads the pressed component, the components to execute and the ones to render
        // from these parameters.
        all.put("javax.faces.source", source);
        all.put("javax.faces.partial.execute", execute);
        all.put("javax.faces.partial.render", "@all");
        // The source also appears as its own parameter, so the server sees the button as pressed.
        all.put(source, source);
        // The form's own name as a parameter marks the form as the submitted one.
        all.put(form, form);
        // Put last so that a caller's field can override any parameter above.
        all.putAll(fields);
        // The view state comes from the page the request belongs to.
        return s.ajax(path, viewState(page), all);
    }

    /** The client id of the page's button with this label. */
    static String button(String page, String label) {
        // The tempered part (?:(?!</button>).)* keeps the match inside a single button, so the
        // label must close that same button's span. DOTALL spans lines, and the label is quoted
        // literally. The first matching button wins.
        Matcher m = Pattern.compile("<button id=\"([^\"]+)\"(?:(?!</button>).)*>" + Pattern.quote(label) + "</span></button>", Pattern.DOTALL)
                .matcher(page);
        assertTrue(m.find(), "no button " + label);
        return m.group(1);
    }

    /** The entries of the menu's Apps submenu, which the page must show. */
    static String appsMenu(String page) {
        // Captures what lies between the ul tag after the Apps link and the first </ul> that
        // follows, with an optional icon span before the link's end.
        Matcher m = Pattern.compile(">Apps</span>(?:<span[^>]*></span>)?</a><ul[^>]*>(.*?)</ul>", Pattern.DOTALL).matcher(page);
        assertTrue(m.find(), "no Apps submenu");
        return m.group(1);
    }

    static String property(long customerId, String key) throws Exception {
        // Reads one property of the customer from customerproperty.
        return (String) value("SELECT value FROM customerproperty WHERE customerid = ? AND propertykey = ?", customerId, key);
    }
}
