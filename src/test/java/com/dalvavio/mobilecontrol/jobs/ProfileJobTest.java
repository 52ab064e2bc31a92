/*
 * Saves profiles of each platform on a customer made with New, both through the admin console's
 * editors and through the REST API, and checks the stored rows and files. consoleSave opens an
 * editor from a list page, clicks through its steps with the name re-sent each time, saves, and
 * checks the list and the managedobject type. showRestrictions and ticked work on the Android
 * editor's restriction boxes. Rest pairs the console session of restOfNewCustomer with its REST
 * token; create posts a multipart body, and file reads the stored content back. Android profiles
 * are written and parsed with the Simple XML Persister, so what comes back can be compared field
 * by field.
 */
package com.dalvavio.mobilecontrol.jobs;

import com.dalvavio.mobilecontrol.android.profile.AppDescription;
import com.dalvavio.mobilecontrol.android.profile.AppList;
import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Profiles of each platform that the admin console offers, on a customer that the MTA made with New:
 * the console's editors of iOS, macOS, Windows desktop, Windows phone, Windows IoT, Android IoT and
 * Android save one each without a licence; Chrome, which the customer screen enables only with the
 * advanced licence, sends the admin home with the licence's message. iOS and Windows files also go in
 * and come out through the REST API (server/rs/*profile), which stores them as the editors do
 * (encrypted with the customer's key in the managed object's file), and so does the Android round trip
 * of an SMC profile.
 */
class ProfileJobTest {

    /**
     * A minimal configuration plist with an empty PayloadContent; the VPN test swaps in its
     * identifier and a payload array.
     */
    private static final String IOS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
            + "<key>PayloadType</key><string>Configuration</string><key>PayloadVersion</key><integer>1</integer>"
            + "<key>PayloadIdentifier</key><string>com.dalvavio.test.ios</string>"
            + "<key>PayloadUUID</key><string>6b1f1a3e-3c1d-4f49-9d3a-0d1f8f0e6a11</string>"
            + "<key>PayloadDisplayName</key><string>Test</string><key>PayloadContent</key><array/></dict></plist>";

    @Test
    void androidProfileRoundTrip() throws Exception {
        Rest rest = restOfNewCustomer();
        // Version, UUID and display name of the profile.
        SMCProfile profile = new SMCProfile("1.0", "uuid-1", "Testprofil");
        profile.getMeta().addParameter("comment", "This is app protection profile");
        profile.setIdentifier("testID");
        profile.setIsContainerProfile(true);
        ProfileSection section = new ProfileSection("appProtection", "1.0", "uuid-2", "App Protection Configuration");
        section.addParameter(new Parameter("ap_mode", "1"));
        // Marked with the b64 encoding, which must survive the round trip.
        section.addParameter(new Parameter("value", "AAEC", false, "b64"));
        AppList apps = new AppList("appList", "2");
        // A mutable list holds the app descriptions.
        apps.setAppDescriptions(new ArrayList<>(List.of(new AppDescription("Security", "com.dalvavio.smsec"),
                new AppDescription("Encryption", "com.dalvavio.smenc"))));
        section.addParameter(apps);
        profile.addProfileSection(section);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // Serialised to XML by the same library that reads the stored file back.
        new Persister().write(profile, xml);

        // rcsObjectId is the managed object id that the row lookup and file() use.
        long id = rest.create("androidprofile", "profile", xml.toString(StandardCharsets.UTF_8)).get("rcsObjectId").asLong();
        // The container flag makes the stored type CONTAINER_CONFIGURATION.
        assertEquals("CONTAINER_CONFIGURATION", value("SELECT androidprofiletype FROM androidprofile WHERE managedobjectid = ?", id));

        SMCProfile read = new Persister().read(SMCProfile.class, rest.file("androidprofile", id));
        assertEquals("testID", read.getIdentifier());
        assertTrue(read.getIsContainerProfile());
        assertEquals("This is app protection profile", read.getMeta().getParameter("comment").getValue());
        ProfileSection readSection = read.getProfileSections().get(0);
        assertEquals("1", readSection.getParameterValue("ap_mode"));
        assertEquals("b64", readSection.getParameter("value").getEncoding());
        // assertInstanceOf both checks the parameter's class and returns it as an AppList.
        AppList readApps = assertInstanceOf(AppList.class, readSection.getParameter("appList"));
        // The second app keeps its place in the list.
        assertEquals("com.dalvavio.smenc", readApps.getAppDescriptions().get(1).getIdentifier());
    }

    @Test
    void iosAndWindowsProfilesSavedAndReadBackChromeNeedsTheLicence() throws Exception {
        Rest rest = restOfNewCustomer();
        long ios = rest.create("iosprofile", "profile", IOS).get("rcsObjectId").asLong();
        // The stored file equals the uploaded plist exactly.
        assertEquals(IOS, rest.file("iosprofile", ios));
        // The identifier column is filled from the plist's PayloadIdentifier.
        assertEquals("com.dalvavio.test.ios", value("SELECT iosprofileidentifier FROM iosprofile WHERE managedobjectid = ?", ios));

        String desktop = "<WindowsDesktopProfile><passwordPolicy/></WindowsDesktopProfile>";
        JsonNode created = rest.create("windowsdesktopprofile", "profile", desktop);
        // a Windows profile without properties is answered with an empty list of them
        assertEquals("[]", created.get("properties").toString(), created.toString());
        // The stored desktop file is returned as it was sent.
        assertEquals(desktop, rest.file("windowsdesktopprofile", created.get("rcsObjectId").asLong()));
        String phone = "<WindowsPhoneProfile><passwordPolicy/></WindowsPhoneProfile>";
        long phoneId = rest.create("windowsphoneprofile", "profile", phone).get("rcsObjectId").asLong();
        assertEquals(phone, rest.file("windowsphoneprofile", phoneId));
        // The name comes from create(): "windowsphoneprofile" loses "profile" to become
        // "windowsphone", "windows" becomes "win", and "-test" is added, giving "winphone-test".
        assertEquals("winphone-test", rest.detail("windowsphoneprofile", phoneId).get("name").asText());

        // the customer screen enables Chrome only with the advanced licence (the same token lists iOS profiles)
        assertEquals(200, rest.list("iosprofile").statusCode());
        assertEquals(401, rest.list("chromepolicy").statusCode());
    }

    @Test
    void iosProfileWithACustomVpnWhoseVendorConfigHoldsANumberGoesIn() throws Exception {
        Rest rest = restOfNewCustomer();
        // a VPN of a sub type that the server does not know keeps its whole VendorConfig, numbers included
        String vpn = IOS.replace("com.dalvavio.test.ios", "com.dalvavio.test.vpn").replace("<array/>", "<array><dict>"
                + "<key>PayloadType</key><string>com.apple.vpn.managed</string><key>PayloadVersion</key><integer>1</integer>"
                + "<key>PayloadIdentifier</key><string>com.dalvavio.test.vpn.1</string>"
                + "<key>PayloadUUID</key><string>6b1f1a3e-3c1d-4f49-9d3a-0d1f8f0e6a13</string>"
                + "<key>UserDefinedName</key><string>Custom VPN</string><key>VPNType</key><string>VPN</string>"
                + "<key>VPNSubType</key><string>com.example.vpn</string>"
                + "<key>VPN</key><dict><key>RemoteAddress</key><string>vpn.example.com</string></dict>"
                + "<key>VendorConfig</key><dict><key>Port</key><integer>4433</integer><key>Realm</key><string>staff</string></dict>"
                + "</dict></array>");
        // The VPN profile with a numeric VendorConfig value is accepted with 200.
        long id = rest.create("iosprofile", "profile", vpn).get("rcsObjectId").asLong();
        // The stored file keeps the integer Port as it was sent.
        assertEquals(vpn, rest.file("iosprofile", id));
        assertEquals("com.dalvavio.test.vpn", value("SELECT iosprofileidentifier FROM iosprofile WHERE managedobjectid = ?", id));
    }

    @Test
    void consoleSavesAProfileInEachEditorOfTheCustomerScreenChromeNeedsTheLicence() throws Exception {
        Session admin = CustomerJobTest.adminOfCustomerMadeWithNew();
        // an iOS or macOS profile holds at least one payload: a password policy as the editor gives it
        consoleSave(admin, "ios/listProfiles", "New configuration", "iosProfileForm:iosProfileName", "iosProfile",
                "Add configuration", "Password policy", "Save");
        consoleSave(admin, "macos/listPolicies", "Create device policy", "macOsPolicyForm:macOsPolicyName", "macosPolicy",
                "Add configuration", "Password policy", "Apply");
        // Editors that need no step are saved with just their name.
        consoleSave(admin, "windesktop/listProfiles", "Create", "winDesktopProfileForm:winDesktopProfileName", "windesktopProfile");
        consoleSave(admin, "winphone/listProfiles", "Create", "winPhoneProfileForm:winPhoneProfileName", "winphoneProfile");
        consoleSave(admin, "windows_iot/listProfiles", "Create", "winIotPolicyForm:winIotPolicyName", "windowsIotPolicy");
        consoleSave(admin, "android_iot/listPolicies", "Create", "androidIotPolicyForm:androidIotPolicyName", "androidIotPolicy");
        // The returned name finds the Android profile's row below.
        String android = consoleSave(admin, "android/listProfiles", "New device configuration", "androidProfileForm:androidProfileName",
                "androidProfile");
        // The plain device configuration is stored as DEVICE_CONFIGURATION.
        assertEquals("DEVICE_CONFIGURATION", value("SELECT androidprofiletype FROM androidprofile a JOIN managedobject m "
                + "ON a.managedobjectid = m.managedobjectid WHERE m.name = ? AND m.customerid = ?", android, admin.customerId));

        // the customer screen enables Chrome only with the advanced licence, and its editor asks for the licence
        String home = admin.get("/admin/content/profiles/chrome/listPolicies.xhtml").body();
        // The Chrome list sends the admin back to the index page with the licence message.
        assertTrue(admin.lastUrl.contains("/admin/content/index.xhtml") && home.contains("Error: missing license Mobile Security."), home);
    }

    @Test
    void macOsGlobalProxyAppliedWithItsPortLeftEmptyIsSaved() throws Exception {
        // Passes if consoleSave's own assertions hold: the policy is saved and listed as
        // macosPolicy.
        Session admin = CustomerJobTest.adminOfCustomerMadeWithNew();
        // a new global proxy starts in manual mode with an empty port field
        consoleSave(admin, "macos/listPolicies", "Create device policy", "macOsPolicyForm:macOsPolicyName", "macosPolicy",
                "Add configuration", "Global proxy", "Apply");
    }

    @Test
    void deviceOwnerRestrictionBoxesStoreWhatTheySay() throws Exception {
        Rest rest = restOfNewCustomer();
        // The console session of the same customer that the REST token belongs to.
        Session admin = rest.session();
        String page = admin.get("/admin/content/profiles/android/listProfiles.xhtml").body();
        // Opens the editor for a device owner profile.
        page = admin.click(page, "listAndroidProfilesForm", "New android for work device owner configuration", Map.of());
        String name = unique("profile");
        // The name is sent along so that the editor keeps it while the section opens.
        page = showRestrictions(admin, page, Map.of("androidProfileForm:androidProfileName", name));
        // each box reads as what its tick stores: a new profile stores disallowCamera=false, disallowDebugging=true, setStorageEncryption=false
        assertTrue(ticked(page, "Allow camera") && !ticked(page, "Allow debugging") && ticked(page, "Do not encrypt storage"), page);
        // The restrictions section also shows the long support message field.
        assertTrue(page.contains(">Long support message</label>"), page);
        // An empty value clears the camera box and "on" ticks the debugging box; this Save stores
        // the section.
        page = admin.click(page, "androidProfileForm", "Save", Map.of("androidProfileForm:restrictionsDisallowCamera_input", "",
                "androidProfileForm:restrictionsDisallowDebugging_input", "on"));
        // This second Save stores the profile under its name.
        admin.click(page, "androidProfileForm", "Save", Map.of("androidProfileForm:androidProfileName", name));
        long id = ((Number) value("SELECT managedobjectid FROM managedobject WHERE name = ? AND customerid = ?", name, admin.customerId)).longValue();
        // The restrictions are the first section of the stored SMC profile.
        ProfileSection stored = new Persister().read(SMCProfile.class, rest.file("androidprofile", id)).getProfileSections().get(0);
        // The camera box was cleared, and its store is the inverse of it: disallowCamera becomes
        // "true".
        assertEquals("true", stored.getParameterValue("disallowCamera"));
        // Ticking Allow debugging stores disallowDebugging as "false".
        assertEquals("false", stored.getParameterValue("disallowDebugging"));

        // opened again (the list shows an Android Enterprise profile once the customer is bound to Android Enterprise)
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) VALUES "
                + "(?, 'android.management.mode', NOW(), 'test', 0, 'internal', 'enterprise'), (?, 'android.afw.enterpriseId', NOW(), 'test', 0, "
                + "'internal', 'LC0test') ON DUPLICATE KEY UPDATE value = VALUES(value)", admin.customerId, admin.customerId);
        // The list page is read again after the Android Enterprise properties are written.
        page = admin.get("/admin/content/profiles/android/listProfiles.xhtml").body();
        page = showRestrictions(admin, admin.click(page, "listAndroidProfilesForm", "Edit", Map.of()), Map.of());
        // The reopened editor shows the saved choices, not the new profile's defaults.
        assertTrue(!ticked(page, "Allow camera") && ticked(page, "Allow debugging"), page);
    }

    @Test
    void deviceConfigurationKeepsUsbWithoutMediaPlayerWhenSavedAgain() throws Exception {
        Rest rest = restOfNewCustomer();
        Session admin = rest.session();
        String page = admin.get("/admin/content/profiles/android/listProfiles.xhtml").body();
        page = admin.click(page, "listAndroidProfilesForm", "New device configuration", Map.of());
        String name = unique("profile");
        // Adds a configuration to a new device configuration that carries the name.
        page = admin.click(page, "androidProfileForm", "Add configuration", Map.of("androidProfileForm:androidProfileName", name));
        // Opens the restrictions of the added configuration.
        page = admin.click(page, "androidProfileForm", "Restrictions", Map.of());
        // Both USB boxes start ticked.
        assertTrue(ticked(page, "Allow USB") && ticked(page, "Allow USB media player"), page);
        // Clears only the media player box and saves the section.
        page = admin.click(page, "androidProfileForm", "Save", Map.of("androidProfileForm:restrictionsAllowUsbMediaPlayer_input", ""));
        // Saves the profile itself.
        admin.click(page, "androidProfileForm", "Save", Map.of("androidProfileForm:androidProfileName", name));
        long id = ((Number) value("SELECT managedobjectid FROM managedobject WHERE name = ? AND customerid = ?", name, admin.customerId)).longValue();

        // opened again, its restrictions shown and saved unchanged, and the profile saved
        page = admin.get("/admin/content/profiles/android/listProfiles.xhtml").body();
        // Reopens the profile for editing and shows its restrictions.
        page = showRestrictions(admin, admin.click(page, "listAndroidProfilesForm", "Edit", Map.of()), Map.of());
        // The inner click saves the restrictions unchanged and the outer one saves the profile.
        admin.click(admin.click(page, "androidProfileForm", "Save", Map.of()), "androidProfileForm", "Save", Map.of());
        ProfileSection stored = new Persister().read(SMCProfile.class, rest.file("androidprofile", id)).getProfileSections().get(0);
        // After the second save, USB stays allowed while the media player stays off.
        assertEquals("true", stored.getParameterValue("allowUsb"));
        assertEquals("false", stored.getParameterValue("allowUsbMediaPlayer"));
    }

    /** Opens the restrictions section that a new device owner profile has, with its Show button. */
    private static String showRestrictions(Session admin, String editor, Map<String, String> fields) throws Exception {
        // The section's object id sits inside a script attribute with &quot; entities, so it is
        // captured between them.
        Matcher section = Pattern.compile("smc_param_objectId&quot;,value:&quot;([^&]+)&quot;").matcher(editor);
        assertTrue(section.find(), editor);
        Map<String, String> all = new HashMap<>(fields);
        // Backslashes that escape the id inside the script are removed.
        all.put("smc_param_objectId", section.group(1).replace("\\", ""));
        // Together with the object id, opens the section in edit mode.
        all.put("smc_param_editMode", "true");
        return admin.click(editor, "androidProfileForm", "Show", all);
    }

    /** Whether the box with this label is ticked on the page. */
    private static boolean ticked(String page, String label) {
        // The label's for attribute gives the id of its input.
        Matcher box = Pattern.compile("for=\"([^\"]+)\">" + Pattern.quote(label) + "</label>").matcher(page);
        assertTrue(box.find(), "no box " + label);
        // Finds the input tag with that id.
        Matcher input = Pattern.compile("<input id=\"" + Pattern.quote(box.group(1)) + "\"[^>]*>").matcher(page);
        // False when the input is missing or carries no checked attribute.
        return input.find() && input.group().contains("checked=\"checked\"");
    }

    /**
     * Creates a profile with a new name in the editor that the list's button opens, goes through the editor's steps (the
     * buttons and links with these labels), saves it and finds it in the list again, stored as the type.
     */
    static String consoleSave(Session admin, String list, String create, String nameField, String type, String... steps)
            throws Exception {
        // The list page of the profile kind, for example "ios/listProfiles".
        String page = admin.get("/admin/content/profiles/" + list + ".xhtml").body();
        // The first form whose id starts with "list" holds the create button.
        Matcher listForm = Pattern.compile("<form id=\"(list[^\"]+)\"").matcher(page);
        assertTrue(listForm.find(), admin.lastUrl);
        page = admin.click(page, listForm.group(1), create, Map.of());
        // "iosProfileForm:iosProfileName" gives the form id "iosProfileForm".
        String form = nameField.substring(0, nameField.indexOf(':'));
        String name = unique("profile");
        // The name is sent with every step so that it is not lost between requests.
        for (String step : steps) {
            page = admin.click(page, form, step, Map.of(nameField, name));
        }
        // The final Save, again with the name.
        admin.click(page, form, "Save", Map.of(nameField, name));
        // The list page must show the new name.
        assertTrue(admin.get("/admin/content/profiles/" + list + ".xhtml").body().contains(name), list + " shows the saved profile");
        // The managedobject row records the type of profile the editor saved.
        assertEquals(type, value("SELECT managedobjecttype FROM managedobject WHERE name = ? AND customerid = ?", name, admin.customerId));
        return name;
    }

    /** A customer that the MTA made with New (without a licence: all platforms but Chrome), and its REST login. */
    private static Rest restOfNewCustomer() throws Exception {
        Session console = CustomerJobTest.adminOfCustomerMadeWithNew();
        // REST login with the same customer, admin and password as the console login.
        HttpResponse<String> login = RestJobTest.rsLogin(console, console.customerName, "admin", "Secret-12345");
        assertEquals(200, login.statusCode(), login.body());
        // The auth token from the login answer is kept for every later call.
        return new Rest(console, new ObjectMapper().readTree(login.body()).get("authToken").asText());
    }

    /** Calls of the REST API with the auth token of a login. */
    private record Rest(Session session, String token) {

        JsonNode create(String resource, String metaPart, String content) throws Exception {
            // A unique boundary that cannot occur in the content.
            String boundary = unique("b");
            // Builds the profile name from the resource, for example "iosprofile" gives
            // "ios-test".
            String name = resource.replace("profile", "").replace("windows", "win") + "-test";
            // Two parts: the named meta part holding JSON with name, description and version, then
            // the content as a file part.
            String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + metaPart + "\"\r\nContent-Type: application/json\r\n\r\n"
                    + "{\"name\":\"" + name + "\",\"description\":\"made by the test\",\"version\":\"1\"}\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"; filename=\"content\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
            HttpResponse<String> created = session.send(HttpRequest.newBuilder(URI.create(URL + "/rs/" + resource + "/"))
                    .header("X-SMCRS-Auth-Session", token).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofString(body)));
            // Any status other than 200 fails the test with the resource and the answer.
            assertEquals(200, created.statusCode(), resource + ": " + created.body());
            return new ObjectMapper().readTree(created.body());
        }

        String file(String resource, long id) throws Exception {
            HttpResponse<String> file = get("/rs/" + resource + "/" + id + "/file");
            assertEquals(200, file.statusCode(), resource);
            return file.body();
        }

        JsonNode detail(String resource, long id) throws Exception {
            return new ObjectMapper().readTree(get("/rs/" + resource + "/" + id).body());
        }

        /**
         * Returns the raw response so a caller can check a refused status.
         */
        HttpResponse<String> list(String resource) throws Exception {
            return get("/rs/" + resource + "/");
        }

        private HttpResponse<String> get(String path) throws Exception {
            // Every call carries the login's token in the X-SMCRS-Auth-Session header.
            return session.send(HttpRequest.newBuilder(URI.create(URL + path)).header("X-SMCRS-Auth-Session", token));
        }
    }
}
