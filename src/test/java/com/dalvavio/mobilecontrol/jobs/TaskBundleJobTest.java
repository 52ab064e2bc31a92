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
 * QR code enrolment is configured, stored and shown after a reload.
 */
class TaskBundleJobTest {

    static final String SETTINGS = "/admin/content/settings/google_setup/showGoogleSettingTabs.xhtml";

    @Test
    void deviceOwnerBundleMadeInTheWizardSetsUpTheQrCodeEnrolment() throws Exception {
        Session admin = AdminSettingsJobTest.admin(false, "android.afw.enterpriseId", "LC0test",
                "android.afw.enrollmentType", "Managed Google Accounts");
        String policy = ProfileJobTest.consoleSave(admin, "android/listProfiles", "New android for work device owner configuration",
                "androidProfileForm:androidProfileName", "androidProfile");
        Object policyId = value("SELECT managedobjectid FROM managedobject WHERE name = ? AND customerid = ?", policy, admin.customerId);

        // Task bundles > Android, New, Add task > Policy assign: the device-owner type, then the policy in the wizard's table
        String home = admin.get("/admin/content/index.xhtml").body();
        Matcher android = Pattern.compile(">Task bundles</span>.*?menuForm:(j_idt\\d+)[^>]*><span class=\"ui-menuitem-text\">Android<",
                Pattern.DOTALL).matcher(home);
        assertTrue(android.find(), home);
        String view = admin.click(admin.submit(home, "menuForm", android.group(1), Map.of()).body(), "taskBundleListForm", "New", Map.of());
        String path = admin.lastUrl;
        Matcher assign = Pattern.compile("s:&quot;([^&]+)&quot;[^>]*><span class=\"ui-menuitem-text\">Policy assign<").matcher(view);
        assertTrue(assign.find(), view);
        ajax(admin, path, view, "showTaskBundleForm", assign.group(1), assign.group(1), Map.of("createNew", "1", "afwApp", "0"));
        String wizard = "showTaskBundleForm:policyAssignmentWizard";
        String page = ajax(admin, path, view, "showTaskBundleForm", wizard, wizard, Map.of(wizard + "_direction", "next",
                wizard + "_stepToGo", "androidPolicyAssignmentSelectionTab",
                "showTaskBundleForm:androidPolicyTypeSelectionRadioBtns", "ASSIGN_AE_DEVICE_OWNER_POLICY"));
        String finish = button(page, "Finish");
        ajax(admin, path, view, "showTaskBundleForm", finish, "showTaskBundleForm",
                Map.of("showTaskBundleForm:assignmentPolicyTable_selection", policyId.toString()));
        String bundle = unique("bundle");
        admin.click(view, "showTaskBundleForm", "Save", Map.of("showTaskBundleForm:tbName", bundle));
        Object bundleId = value("SELECT t.taskbundleid FROM taskbundletask t JOIN managedobject m ON m.managedobjectid = t.taskbundleid "
                + "WHERE m.name = ? AND m.customerid = ? AND t.managedobjectid = ?", bundle, admin.customerId, policyId);
        assertNotNull(bundleId, "the bundle is stored with its policy assignment");

        // Settings > Google setup, the QR code tab: configure with the bundle, Wi-Fi in the QR code
        view = admin.get(SETTINGS).body();
        String configure = button(view, "Open configure android enterprise qr code enrollment wizard");
        String form = configure.substring(0, configure.indexOf(':'));
        String tabs = form + ":androidSetupTabView:";
        ajax(admin, SETTINGS, view, form, configure, configure, Map.of());
        Map<String, String> qrCode = new LinkedHashMap<>();
        qrCode.put(tabs + "aeQrCodeWizard_direction", "next");
        qrCode.put(tabs + "aeQrCodeWizard_stepToGo", "configureEnrollmentBundle");
        qrCode.put(tabs + "aeQrLocale_input", "de_DE");
        qrCode.put(tabs + "aeQrWifiSsid", "SetupNet");
        qrCode.put(tabs + "aeQrWifiSecurityType_input", "WPA");
        qrCode.put(tabs + "aeQrWifiPassword", "wifi-secret");
        page = ajax(admin, SETTINGS, view, form, tabs + "aeQrCodeWizard", tabs + "aeQrCodeWizard", qrCode);
        finish = button(page, "Finish");
        ajax(admin, SETTINGS, view, form, finish, finish + " " + tabs + "aeQrCodeWizard", Map.of(
                tabs + "aeQrDeviceGroup_input", value("SELECT devicegroupid FROM devicegroup WHERE customerid = ?", admin.customerId).toString(),
                tabs + "aeQrTaskBundleAfw_input", bundleId.toString()));

        assertEquals(bundleId, value("SELECT taskbundleafwid FROM androidautoenrollmentsettings WHERE customerid = ? AND type = 'QR_CODE'",
                admin.customerId));
        page = admin.get(SETTINGS).body();
        assertTrue(page.contains(">SetupNet<") && page.contains(">de_DE<") && page.contains("data:image/png;base64,"), page);
    }
}
