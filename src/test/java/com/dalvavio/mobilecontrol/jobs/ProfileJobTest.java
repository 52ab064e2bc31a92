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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Profiles of each platform that the admin console offers, saved and read back: Android and Android
 * IoT through the console's editors; the editors of iOS, macOS, Windows, Windows IoT and Chrome stand
 * behind the licence and send the admin home, so iOS and Windows files go in and come out through
 * the REST API (server/rs/*profile), which stores them as the editors do (encrypted with the
 * customer's key in the managed object's file); it has no create for macOS. The Android round trip
 * of an SMC profile goes through the REST API's upload and download.
 */
class ProfileJobTest {

    private static final String IOS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
            + "<key>PayloadType</key><string>Configuration</string><key>PayloadVersion</key><integer>1</integer>"
            + "<key>PayloadIdentifier</key><string>com.dalvavio.test.ios</string>"
            + "<key>PayloadUUID</key><string>6b1f1a3e-3c1d-4f49-9d3a-0d1f8f0e6a11</string>"
            + "<key>PayloadDisplayName</key><string>Test</string><key>PayloadContent</key><array/></dict></plist>";

    @Test
    void androidProfileRoundTrip() throws Exception {
        Rest rest = restOfNewCustomer();
        SMCProfile profile = new SMCProfile("1.0", "uuid-1", "Testprofil");
        profile.getMeta().addParameter("comment", "This is app protection profile");
        profile.setIdentifier("testID");
        profile.setIsContainerProfile(true);
        ProfileSection section = new ProfileSection("appProtection", "1.0", "uuid-2", "App Protection Configuration");
        section.addParameter(new Parameter("ap_mode", "1"));
        section.addParameter(new Parameter("value", "AAEC", false, "b64"));
        AppList apps = new AppList("appList", "2");
        apps.setAppDescriptions(new ArrayList<>(List.of(new AppDescription("Security", "com.dalvavio.smsec"),
                new AppDescription("Encryption", "com.dalvavio.smenc"))));
        section.addParameter(apps);
        profile.addProfileSection(section);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        new Persister().write(profile, xml);

        long id = rest.create("androidprofile", "profile", xml.toString(StandardCharsets.UTF_8));
        assertEquals("CONTAINER_CONFIGURATION", value("SELECT androidprofiletype FROM androidprofile WHERE managedobjectid = ?", id));

        SMCProfile read = new Persister().read(SMCProfile.class, rest.file("androidprofile", id));
        assertEquals("testID", read.getIdentifier());
        assertTrue(read.getIsContainerProfile());
        assertEquals("This is app protection profile", read.getMeta().getParameter("comment").getValue());
        ProfileSection readSection = read.getProfileSections().get(0);
        assertEquals("1", readSection.getParameterValue("ap_mode"));
        assertEquals("b64", readSection.getParameter("value").getEncoding());
        AppList readApps = assertInstanceOf(AppList.class, readSection.getParameter("appList"));
        assertEquals("com.dalvavio.smenc", readApps.getAppDescriptions().get(1).getIdentifier());
    }

    @Test
    void iosAndWindowsProfilesSavedAndReadBackChromeNeedsTheLicence() throws Exception {
        Rest rest = restOfNewCustomer();
        long ios = rest.create("iosprofile", "profile", IOS);
        assertEquals(IOS, rest.file("iosprofile", ios));
        assertEquals("com.dalvavio.test.ios", value("SELECT iosprofileidentifier FROM iosprofile WHERE managedobjectid = ?", ios));

        String desktop = "<WindowsDesktopProfile><passwordPolicy/></WindowsDesktopProfile>";
        assertEquals(desktop, rest.file("windowsdesktopprofile", rest.create("windowsdesktopprofile", "profile", desktop)));
        String phone = "<WindowsPhoneProfile><passwordPolicy/></WindowsPhoneProfile>";
        long phoneId = rest.create("windowsphoneprofile", "profile", phone);
        assertEquals(phone, rest.file("windowsphoneprofile", phoneId));
        assertEquals("winphone-test", rest.detail("windowsphoneprofile", phoneId).get("name").asText());

        // the customer screen enables Chrome only with the advanced licence
        assertEquals(401, rest.list("chromepolicy").statusCode());
    }

    @Test
    void consoleSavesAndroidProfilesItsOtherEditorsNeedTheLicence() throws Exception {
        Session admin = adminOfNewCustomer();
        for (String editor : List.of("ios/showProfileContainer", "macos/listPolicies", "windesktop/listProfiles",
                "winphone/listProfiles", "windows_iot/listProfiles", "chrome/listPolicies")) {
            admin.get("/admin/content/profiles/" + editor + ".xhtml");
            assertTrue(admin.lastUrl.contains("/admin/content/index.xhtml"), editor + " sends the admin home without a licence: " + admin.lastUrl);
        }

        String iot = consoleSave(admin, "android_iot/listPolicies", "listAndroidIotPoliciesForm", "Create", Map.of("smc_param_createNew", "1"),
                "androidIotPolicyForm:androidIotPolicyName");
        assertEquals("androidIotPolicy", value("SELECT managedobjecttype FROM managedobject WHERE name = ? AND customerid = ?", iot, admin.customerId));
        String android = consoleSave(admin, "android/listProfiles", "listAndroidProfilesForm", "New device configuration",
                Map.of("smc_param_createNew", "1", "smc_param_androidProfileType", "DEVICE_CONFIGURATION"), "androidProfileForm:androidProfileName");
        assertEquals("DEVICE_CONFIGURATION", value("SELECT androidprofiletype FROM androidprofile a JOIN managedobject m "
                + "ON a.managedobjectid = m.managedobjectid WHERE m.name = ? AND m.customerid = ?", android, admin.customerId));
    }

    /** Creates a profile with a new name in the editor that the list's button opens, saves it and finds it in the list again. */
    private static String consoleSave(Session admin, String list, String listForm, String create, Map<String, String> params, String nameField)
            throws Exception {
        String page = admin.get("/admin/content/profiles/" + list + ".xhtml").body();
        String editor = post(admin, page, listForm, button(page, listForm, create), params);
        String form = nameField.substring(0, nameField.indexOf(':'));
        String name = unique("profile");
        post(admin, editor, form, button(editor, form, "Save"), Map.of(nameField, name));
        assertTrue(admin.get("/admin/content/profiles/" + list + ".xhtml").body().contains(name), list + " shows the saved profile");
        return name;
    }

    /** The id of the button of the form that shows the label. */
    private static String button(String page, String formId, String label) {
        Matcher m = Pattern.compile("<button id=\"(" + formId + ":[^\"]+)\"(?:(?!</button>).)*>" + label + "<", Pattern.DOTALL).matcher(page);
        assertTrue(m.find(), "no button " + label + " on the page");
        return m.group(1);
    }

    /** Posts the JSF form of the page as its button with ajax="false" does, with the button's parameters. */
    private static String post(Session session, String page, String formId, String button, Map<String, String> fields) throws Exception {
        Matcher action = Pattern.compile("<form id=\"" + formId + "\"[^>]*action=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find(), "no form " + formId);
        Map<String, String> all = new LinkedHashMap<>(fields);
        all.put(formId, formId);
        all.put(button, button);
        all.put("javax.faces.ViewState", viewState(page));
        return session.postForm(URI.create(session.lastUrl).resolve(action.group(1).replace("&amp;", "&")).toString(), all).body();
    }

    /** A customer whose platforms the MTA's customer screen enabled (without a licence: all but Chrome), and its REST login. */
    private static Rest restOfNewCustomer() throws Exception {
        Session console = adminOfNewCustomer();
        for (String platform : List.of("ANDROID", "IOS", "MACOS", "WINDOWSPHONE", "WINDOWSDESKTOP", "CHROME")) {
            update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) VALUES (?, ?, NOW(), 'test', 0, 'server', ?)",
                    console.customerId, "PLATFORM_" + platform + "_ENABLED", platform.equals("CHROME") ? "0" : "1");
        }
        HttpResponse<String> login = RestJobTest.rsLogin(console, console.customerName, "admin", "Secret-12345");
        assertEquals(200, login.statusCode(), login.body());
        return new Rest(console, new ObjectMapper().readTree(login.body()).get("authToken").asText());
    }

    /** Calls of the REST API with the auth token of a login. */
    private record Rest(Session session, String token) {

        long create(String resource, String metaPart, String content) throws Exception {
            String boundary = unique("b");
            String name = resource.replace("profile", "").replace("windows", "win") + "-test";
            String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + metaPart + "\"\r\nContent-Type: application/json\r\n\r\n"
                    + "{\"name\":\"" + name + "\",\"description\":\"made by the test\",\"version\":\"1\"}\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"; filename=\"content\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
            HttpResponse<String> created = session.send(HttpRequest.newBuilder(URI.create(URL + "/rs/" + resource + "/"))
                    .header("X-SMCRS-Auth-Session", token).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofString(body)));
            assertEquals(200, created.statusCode(), resource + ": " + created.body());
            return new ObjectMapper().readTree(created.body()).get("rcsObjectId").asLong();
        }

        String file(String resource, long id) throws Exception {
            HttpResponse<String> file = get("/rs/" + resource + "/" + id + "/file");
            assertEquals(200, file.statusCode(), resource);
            return file.body();
        }

        JsonNode detail(String resource, long id) throws Exception {
            return new ObjectMapper().readTree(get("/rs/" + resource + "/" + id).body());
        }

        HttpResponse<String> list(String resource) throws Exception {
            return get("/rs/" + resource + "/");
        }

        private HttpResponse<String> get(String path) throws Exception {
            return session.send(HttpRequest.newBuilder(URI.create(URL + path)).header("X-SMCRS-Auth-Session", token));
        }
    }
}
