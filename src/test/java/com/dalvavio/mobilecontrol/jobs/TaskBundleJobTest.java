package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dalvavio.mobilecontrol.jobs.AdminSettingsJobTest.ajax;
import static com.dalvavio.mobilecontrol.jobs.AdminSettingsJobTest.button;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Android task bundles of a customer bound to Android Enterprise with managed Google accounts (as the sign-up leaves it): a
 * bundle that assigns a device-owner policy is made through the policy assignment wizard, and with it the Android Enterprise
 * QR code enrolment is configured, stored and shown after a reload. An iOS bundle gets its device policies through the same
 * wizard, run twice in one editor.
 */
class TaskBundleJobTest {

    /**
     * Every GET and every ajax post of the QR code part goes to this page.
     */
    static final String SETTINGS = "/admin/content/settings/google_setup/showGoogleSettingTabs.xhtml";

    @Test
    void deviceOwnerBundleMadeInTheWizardSetsUpTheQrCodeEnrolment() throws Exception {
        // The two key/value pairs set the Android Enterprise binding of the customer with managed
        // Google accounts, the state the class comment describes.
        Session admin = AdminSettingsJobTest.admin(false, "android.afw.enterpriseId", "LC0test",
                "android.afw.enrollmentType", "Managed Google Accounts");
        String policy = ProfileJobTest.consoleSave(admin, "android/listProfiles", "New android for work device owner configuration",
                "androidProfileForm:androidProfileName", "androidProfile");
        // consoleSave gives the policy's name, so its id is looked up by that name within this
        // customer.
        Object policyId = value("SELECT managedobjectid FROM managedobject WHERE name = ? AND customerid = ?", policy, admin.customerId);

        // Task bundles > Android, New, Add task > Policy assign: the device-owner type, then the policy in the wizard's table
        String view = newBundle(admin, "Android");
        // On a fresh editor the page searched for Policy assign is the editor itself, so view is
        // passed twice.
        assignPolicy(admin, view, view, "androidPolicy", "ASSIGN_AE_DEVICE_OWNER_POLICY", "assignmentPolicyTable", policyId);
        String bundle = unique("bundle");
        admin.click(view, "showTaskBundleForm", "Save", Map.of("showTaskBundleForm:tbName", bundle));
        // The join takes only a bundle of this name and customer that holds this policy, so null
        // means the assignment was not stored with the bundle.
        Object bundleId = value("SELECT t.taskbundleid FROM taskbundletask t JOIN managedobject m ON m.managedobjectid = t.taskbundleid "
                + "WHERE m.name = ? AND m.customerid = ? AND t.managedobjectid = ?", bundle, admin.customerId, policyId);
        assertNotNull(bundleId, "the bundle is stored with its policy assignment");

        // Settings > Google setup, the QR code tab: configure with the bundle, Wi-Fi in the QR code
        view = admin.get(SETTINGS).body();
        String configure = button(view, "Configure QR code enrollment");
        // The form id is the part of the button's client id before the first colon, e.g. "f:cfg"
        // gives "f".
        String form = configure.substring(0, configure.indexOf(':'));
        String tabs = form + ":androidSetupTabView:";
        // The Configure click comes first, so that the wizard is on the page before its steps are
        // posted.
        ajax(admin, SETTINGS, view, form, configure, configure, Map.of());
        Map<String, String> qrCode = new LinkedHashMap<>();
        // "next" with a stepToGo is how the wizard moves forward, here to the bundle step with the
        // locale and Wi-Fi fields of the current step.
        qrCode.put(tabs + "aeQrCodeWizard_direction", "next");
        qrCode.put(tabs + "aeQrCodeWizard_stepToGo", "configureEnrollmentBundle");
        qrCode.put(tabs + "aeQrLocale_input", "de_DE");
        qrCode.put(tabs + "aeQrWifiSsid", "SetupNet");
        qrCode.put(tabs + "aeQrWifiSecurityType_input", "WPA");
        qrCode.put(tabs + "aeQrWifiPassword", "wifi-secret");
        String page = ajax(admin, SETTINGS, view, form, tabs + "aeQrCodeWizard", tabs + "aeQrCodeWizard", qrCode);
        // The Finish button is looked up in the step's answer, because that answer is where it
        // appears.
        String finish = button(page, "Finish");
        // Finish renders both itself and the wizard, as the browser asks.
        ajax(admin, SETTINGS, view, form, finish, finish + " " + tabs + "aeQrCodeWizard", Map.of(
                tabs + "aeQrDeviceGroup_input", value("SELECT devicegroupid FROM devicegroup WHERE customerid = ?", admin.customerId).toString(),
                tabs + "aeQrTaskBundleAfw_input", bundleId.toString()));

        // The bundle must be stored as the QR_CODE enrolment setting of this customer.
        assertEquals(bundleId, value("SELECT taskbundleafwid FROM androidautoenrollmentsettings WHERE customerid = ? AND type = 'QR_CODE'",
                admin.customerId));
        // A fresh GET shows that the values were saved, not just echoed by the ajax answer; the
        // PNG data URI is the QR image inline.
        page = admin.get(SETTINGS).body();
        assertTrue(page.contains(">SetupNet<") && page.contains(">de_DE<") && page.contains("data:image/png;base64,"), page);
    }

    @Test
    void iosBundleGetsTheDevicePoliciesTickedInTheWizardRunTwice() throws Exception {
        Session admin = AdminSettingsJobTest.admin(false);
        Object[] policies = new Object[2];
        for (int i = 0; i < policies.length; i++) {
            String policy = ProfileJobTest.consoleSave(admin, "ios/listProfiles", "New configuration", "iosProfileForm:iosProfileName",
                    "iosProfile", "Add configuration", "Password policy", "Save");
            policies[i] = value("SELECT managedobjectid FROM managedobject WHERE name = ? AND customerid = ?", policy, admin.customerId);
        }

        // Task bundles > iOS, New; Add task > Policy assign, the device policy type: the first policy ticked, then in the
        // wizard's second run the second one
        String view = newBundle(admin, "iOS");
        // page keeps the last answer, so the second run finds Policy assign in the answer of the
        // first run's Finish.
        String page = view;
        for (Object policy : policies) {
            page = assignPolicy(admin, view, page, "iosPolicy", "INSTALL_PROFILE", "assignmentPoliciesTable", policy);
        }
        String bundle = unique("bundle");
        admin.click(view, "showTaskBundleForm", "Save", Map.of("showTaskBundleForm:tbName", bundle));
        for (Object policy : policies) {
            assertNotNull(value("SELECT t.taskbundleid FROM taskbundletask t JOIN managedobject m ON m.managedobjectid = t.taskbundleid "
                    + "WHERE m.name = ? AND m.customerid = ? AND t.managedobjectid = ?", bundle, admin.customerId, policy), "policy " + policy);
        }
    }

    /** Task bundles > the platform in the menu, New: the editor of a new bundle. */
    static String newBundle(Session admin, String platform) throws Exception {
        String home = admin.get("/admin/content/index.xhtml").body();
        // The menu item's id is generated (j_idt plus digits), so it is found by its label after
        // the "Task bundles" heading. DOTALL lets .*? span lines, and the lazy match takes the
        // first item with this label after the heading.
        Matcher menu = Pattern.compile(">Task bundles</span>.*?menuForm:(j_idt\\d+)[^>]*><span class=\"ui-menuitem-text\">" + platform + "<",
                Pattern.DOTALL).matcher(home);
        assertTrue(menu.find(), home);
        return admin.click(admin.submit(home, "menuForm", menu.group(1), Map.of()).body(), "taskBundleListForm", "New", Map.of());
    }

    /**
     * Add task > Policy assign on the editor (page: its last answer), Next with the policy type, Finish with the policy chosen in
     * the table, as the browser sends them (the ids of the wizard's tabs begin with the prefix); returns the answer of Finish.
     */
    static String assignPolicy(Session admin, String view, String page, String prefix, String type, String table, Object policy)
            throws Exception {
        // The editor's address as the session last fetched it; the wizard's ajax posts go there.
        String path = admin.lastUrl;
        // The item's source id sits in an HTML-escaped script attribute, hence the &quot; around
        // group 1.
        Matcher assign = Pattern.compile("s:&quot;([^&]+)&quot;[^>]*><span class=\"ui-menuitem-text\">Policy assign<").matcher(page);
        assertTrue(assign.find(), page);
        // The createNew and afwApp values are sent with the menu click as the page's script sends
        // them.
        ajax(admin, path, view, "showTaskBundleForm", assign.group(1), assign.group(1), Map.of("createNew", "1", "afwApp", "0"));
        String wizard = "showTaskBundleForm:policyAssignmentWizard";
        page = ajax(admin, path, view, "showTaskBundleForm", wizard, wizard, Map.of(wizard + "_direction", "next",
                wizard + "_stepToGo", prefix + "AssignmentSelectionTab", "showTaskBundleForm:" + prefix + "TypeSelectionRadioBtns", type));
        String finish = button(page, "Finish");
        // The table's selection carries the policy id; the table is rendered again with Finish.
        page = ajax(admin, path, view, "showTaskBundleForm", finish, finish + " showTaskBundleForm:" + table,
                Map.of("showTaskBundleForm:" + table + "_selection", policy.toString()));
        // the wizard back on its first step, as Finish's script has it
        ajax(admin, path, view, "showTaskBundleForm", wizard, wizard, Map.of(wizard + "_direction", "true",
                wizard + "_stepToGo", prefix + "TypeSelectionTab"));
        // This is the answer of Finish, not of the reset.
        return page;
    }
}
