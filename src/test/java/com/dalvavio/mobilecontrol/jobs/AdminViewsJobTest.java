/*
 * Drives three admin pages of a fresh customer over HTTP the way a browser posts JSF forms: the
 * device list CSV export, the Android profile editor across an ajax round trip, and the LDAP
 * settings tab after properties are written straight to the database. The ajax helper reads the
 * PrimeFaces button call out of the HTML and turns it into a partial request.
 */
package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** Admin console views: the device list's CSV export, the profile editor, the LDAP tab. */
class AdminViewsJobTest {

    @Test
    void deviceListCsvExportHeaderHoldsOnlyTheDataColumns() throws Exception {
        Session admin = adminOfNewCustomer();
        String page = admin.get("/admin/content/devices/listDevices.xhtml").body();
        String csv = admin.submit(page, "listDevicesForm", "deviceDataTable:exportCsv", Map.of()).body();
        // Splitting on \r?\n copes with either line ending; only the first line, the column
        // header, is checked.
        String header = csv.split("\r?\n")[0];
        // neither the selection column nor the actions column (both without a header) is exported
        assertTrue(header.startsWith("\"Name\","), header);
        // An empty quoted name would mark an exported column that has no header.
        assertFalse(header.contains("\"\""), header);
        assertTrue(header.endsWith("\"Created at\""), header);
    }

    @Test
    void profileNameAndDescriptionTypedBeforeAddConfigurationAreKept() throws Exception {
        Session admin = adminOfNewCustomer();
        String list = admin.get("/admin/content/profiles/android/listProfiles.xhtml").body();
        // Finds the id of the button whose onclick passes the DEVICE_CONFIGURATION profile type;
        // the id is generated, so it has to be read from the page.
        Matcher newButton = Pattern.compile("<button id=\"(listAndroidProfilesForm:[^\"]+)\"[^>]*'smc_param_androidProfileType':'DEVICE_CONFIGURATION'").matcher(list);
        assertTrue(newButton.find(), "no New device configuration button");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("listAndroidProfilesForm", "listAndroidProfilesForm");
        // The clicked button is posted under its own id, which is how JSF learns which button
        // fired.
        fields.put(newButton.group(1), "");
        fields.put("javax.faces.ViewState", viewState(list));
        fields.put("smc_param_createNew", "1");
        fields.put("smc_param_androidProfileType", "DEVICE_CONFIGURATION");
        // After this post lastUrl points to the editor, and the later ajax calls must go there.
        String editor = admin.postForm(admin.lastUrl, fields).body();
        String editorUrl = admin.lastUrl;

        // the buttons post what their PrimeFaces call names (p:), as the browser does
        Map<String, String> typed = new LinkedHashMap<>();
        typed.put("androidProfileForm:androidProfileName", "Kept name");
        typed.put("androidProfileForm:profileDescription", "Kept description");
        // Both ajax calls send this single view state of the editor.
        String state = viewState(editor);
        String configList = ajax(admin, editorUrl, state, editor, "Add configuration", typed);
        assertTrue(configList.contains("Wifi"), configList);
        // Cancel is looked up in the configuration list returned by the first call, not in the
        // editor page.
        String back = ajax(admin, editorUrl, state, configList, "Cancel", Map.of());
        assertTrue(back.contains("id=\"androidProfileForm:androidProfileName\" name=\"androidProfileForm:androidProfileName\" type=\"text\" value=\"Kept name\""), back);
        assertTrue(back.contains(">Kept description</textarea>"), back);
    }

    @Test
    void ldapTabShowsTheSavedUrlWithItsScheme() throws Exception {
        Session admin = adminOfNewCustomer();
        for (String[] p : new String[][]{{"general.usermanagement.mode", "external"}, {"ldap.Type", "ActiveDirectory"},
                {"ldap.Url.Primary", "ldaps://127.0.0.1:636"}, {"ldap.Url.Backup", "ldap://127.0.0.1:389"}}) {
            // Deleting first keeps one row per key even if the customer already has the property.
            update("DELETE FROM customerproperty WHERE customerid = ? AND propertykey = ?", admin.customerId, p[0]);
            update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) "
                    + "VALUES (?, ?, NOW(), 'test', 0, 'internal', ?)", admin.customerId, p[0], p[1]);
        }
        String tab = admin.get("/admin/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml?tab=setupuser").body();
        assertTrue(tab.contains(">ldaps://127.0.0.1:636<"), tab);
        assertTrue(tab.contains(">ldap://127.0.0.1:389<"), tab);
    }

    /** Clicks the PrimeFaces ajax button with the label on the page (or partial response) of the view, sending the fields. */
    private static String ajax(Session session, String url, String viewState, String page, String label, Map<String, String> fields) throws Exception {
        // Captures the s, f, p and u arguments of PrimeFaces.ab as they appear HTML-escaped in the
        // onclick attribute, only for the button whose text is exactly the label.
        Matcher m = Pattern.compile("PrimeFaces\\.ab\\(\\{s:&quot;([^&]+)&quot;,f:&quot;([^&]+)&quot;,p:&quot;([^&]+)&quot;,u:&quot;([^&]+)&quot;\\}\\);"
                + "return false;\"[^>]*><span class=\"ui-button-text ui-c\">" + label + "<").matcher(page);
        assertTrue(m.find(), "no button " + label);
        Map<String, String> all = new LinkedHashMap<>();
        all.put("javax.faces.source", m.group(1));
        all.put("javax.faces.partial.execute", m.group(3));
        all.put("javax.faces.partial.render", m.group(4));
        // The source and form ids are also posted as name=value pairs, as the browser adds them.
        all.put(m.group(1), m.group(1));
        all.put(m.group(2), m.group(2));
        // Added last, so a typed field overwrites any earlier key of the same name.
        all.putAll(fields);
        return session.ajax(url, viewState, all);
    }
}
