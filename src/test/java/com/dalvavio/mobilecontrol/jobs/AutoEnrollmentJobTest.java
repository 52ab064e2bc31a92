/*
 * Acts as a device that talks to the client API auto-enrollment paths, with a bare HttpClient and
 * no session cookies, while admin Sessions and direct SQL set up customers, groups and settings.
 * Three paths are covered: a device group's own URL, a DEP profile path that asks for Basic
 * credentials, and the Android auto-enrollment address and token that the settings tabs store. In
 * each case the right request must end in 403 and no device row for the customer. Another test
 * writes an already enrolled iOS device straight into the database and sends its signed last MDM
 * answer. That answer turns the device managed, and an app check-in then finds it. The last test
 * only follows the short setup link to its page.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The auto-enrollment addresses of the client API (clientapi/webinterface/autoenrollment) and the
 * short iOS enrolment link. No licence is activated, so DeviceDAO.checkSaveAllowed refuses each
 * new device, which must then not be saved.
 */
class AutoEnrollmentJobTest {

    /**
     * One client shared by all device requests; it carries no cookies from a Session, so each
     * request arrives like a device's.
     */
    private static final HttpClient DEVICE = HttpClient.newHttpClient();
    /**
     * The Android settings page; both enrolment tabs and the JSON dialog live on it.
     */
    private static final String TABS = "/admin/content/settings/google_setup/showGoogleSettingTabs.xhtml";

    /**
     * headers are name/value pairs, for example ("Authorization", basic) adds one header; an odd
     * count throws ArrayIndexOutOfBoundsException on headers[i + 1].
     */
    private static HttpResponse<String> devicePost(String path, String contentType, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(URL + path)).header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return DEVICE.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    // the machine info that an iOS device sends with its enrolment request
    private static String machineInfo(String serial) {
        // Each call sends a fresh random UDID, so no two requests look like the same device; only
        // the serial is chosen by the caller.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>SERIAL</key><string>" + serial
                + "</string><key>UDID</key><string>" + UUID.randomUUID() + "</string><key>PRODUCT</key><string>iPhone10,3</string></dict></plist>";
    }

    /**
     * Devices have no customer column of their own here, so they are counted through their device
     * group's customerid.
     */
    private static long devicesOfCustomer(long customerId) throws Exception {
        return ((Number) value("SELECT COUNT(*) FROM device d JOIN devicegroup g ON g.devicegroupid = d.devicegroupid WHERE g.customerid = ?",
                customerId)).longValue();
    }

    /**
     * A request is matched to a group only by the full UUID stored in that group's URL, and a
     * matched device is still refused by the licence check.
     */
    @Test
    void deviceGroupEnrollmentUrlFindsItsGroupAndTheLicenceRefusesTheDevice() throws Exception {
        Session admin = adminOfNewCustomer();
        // The lowest group id of the new customer is taken as the group to enable.
        long groupId = ((Number) value("SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?", admin.customerId)).longValue();
        String uuid = UUID.randomUUID().toString();
        // as the device group page saves it (adminui/devicegroups/DeviceGroupModelManager)
        update("UPDATE devicegroup SET autoenrollmentenabled = 1, installclientafterautoenrollment = 0, autoenrollmenturl = ? WHERE devicegroupid = ?",
                "https://localhost/client-api/auto-enrollment/" + admin.customerId + "/" + uuid, groupId);

        String path = "/client-api/auto-enrollment/" + admin.customerId + "/";
        // A UUID that no group's autoenrollmenturl holds is not found: 404.
        assertEquals(404, devicePost(path + UUID.randomUUID(), "application/pkcs7-signature", machineInfo("C39AE1")).statusCode());
        // The stored UUID finds the group, and the licence check then refuses the device with 403.
        assertEquals(403, devicePost(path + uuid, "application/pkcs7-signature", machineInfo("C39AE1")).statusCode());
        assertEquals(0, devicesOfCustomer(admin.customerId), "a refused device is not saved");
    }

    /**
     * The serial must be in the DEP device list before credentials are asked for, and good
     * credentials still end at the licence check.
     */
    @Test
    void depProfileUrlAuthenticatesTheUserOfTheDepDeviceAndTheLicenceRefusesTheDevice() throws Exception {
        Session admin = adminOfNewCustomer();
        long groupId = ((Number) value("SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?", admin.customerId)).longValue();
        // a customer with internal users and one user, a DEP profile with user authentication and a device of
        // Apple's device list, as the user management, the DEP settings and their synchronisation leave them
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) "
                + "VALUES (?, 'general.usermanagement.mode', NOW(), 'test', 0, 'internal', 'internal')", admin.customerId);
        // update returns the generated userid, which the internaluser row then reuses as its key.
        long userId = update("INSERT INTO users (discriminator, insertdate, insertedby, tan, email, firstname, lastname, customerid) "
                + "VALUES (1, NOW(), 'test', 0, 'jane@smc.test', 'Jane', 'Doe', ?)", admin.customerId);
        // The password is stored as a PBKDF2 hash so that the plain password in the Basic header
        // can be verified against it.
        update("INSERT INTO internaluser (userid, failedloginattempts, loginname, password) VALUES (?, 0, 'jane', ?)",
                userId, com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils.hashPasswordPBKDF2("Jane-Secret-1"));
        // userauthentication = 1 makes the profile ask for credentials; the profile is tied to the
        // customer's first group.
        long profileId = update("INSERT INTO appledepprofile (insertdate, insertedby, tan, installclientafterenrollment, json, platform, name, "
                + "profileuuid, userauthentication, customerid, devicegroupid) VALUES (NOW(), 'test', 0, 0, '{}', 'ios', 'DEP', ?, 1, ?, ?)",
                UUID.randomUUID().toString(), admin.customerId, groupId);
        String serial = unique("DEP").toUpperCase();
        // The DEP device row links the serial to the profile; its deviceid stays empty until a
        // device is saved.
        update("INSERT INTO appledepdevice (serialnumber, insertdate, insertedby, tan, customerid, profileid, model) VALUES (?, NOW(), 'test', 0, ?, ?, 'iPhone')",
                serial, admin.customerId, profileId);

        // Only the customer id is in the path; the device is found by the SERIAL in the posted
        // plist.
        String path = "/client-api/auto-enrollment/dep/" + admin.customerId;
        // Basic credentials are the base64 of login and password joined by a colon.
        String basic = "Basic " + Base64.getEncoder().encodeToString("jane:Jane-Secret-1".getBytes());
        // A serial missing from the DEP list gives 404 even with valid credentials.
        assertEquals(404, devicePost(path, "application/pkcs7-signature", machineInfo("NOTINDEP"), "Authorization", basic).statusCode());
        HttpResponse<String> ask = devicePost(path, "application/pkcs7-signature", machineInfo(serial));
        // Without credentials a known serial is answered with 401 and a Basic challenge, so the
        // device can prompt for a login.
        assertEquals(401, ask.statusCode());
        assertTrue(ask.headers().firstValue("WWW-Authenticate").orElse("").startsWith("Basic"), ask.headers().toString());
        // With credentials the request gets as far as the licence check, which refuses it.
        assertEquals(403, devicePost(path, "application/pkcs7-signature", machineInfo(serial), "Authorization", basic).statusCode());
        assertEquals(0, devicesOfCustomer(admin.customerId), "a refused device is not saved");
        // The DEP row is not linked to any device, since none was saved.
        assertNull(value("SELECT deviceid FROM appledepdevice WHERE serialnumber = ?", serial));
    }

    /**
     * The Knox tab stores an address and token; a device with the wrong token gets 401 and one
     * with the right token gets 403.
     */
    @Test
    void knoxMdmAddressChecksTheTokenOfTheSettingsAndTheLicenceRefusesTheDevice() throws Exception {
        enrolThroughTheStoredSettings("Enable knox mobile enrollment", "showKnoxMobileEnrollmentSettingsPanel");
    }

    /**
     * The zero-touch tab needs the enterprise id and enrollment type properties. Besides the
     * address and token, its JSON dialog fields and its device owner task bundle must come back
     * selected after a reload.
     */
    @Test
    void zeroTouchSettingsAreStoredAndTheirAddressChecksTheTokenAndTheLicenceRefusesTheDevice() throws Exception {
        // Zero-touch needs Android Enterprise with managed Google accounts (as the AFW sign-up leaves it)
        Session admin = enrolThroughTheStoredSettings("Enable zero.touch enrol", "showZeroTouchEnrollmentSettingsPanel",
                "android.afw.enterpriseId", "LC0test", "android.afw.enrollmentType", "Managed Google Accounts");
        // a task bundle with a device owner policy (managedobject discriminators 2 and 4, as the Android editors save them)
        long policy = newManagedObject(admin.customerId, 2, "androidProfile", "Owner policy");
        update("INSERT INTO androidprofile (androidprofileidentifier, androidprofiletype, managedobjectid) VALUES (?, "
                + "'ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION', ?)", unique("id"), policy);
        // The bundle holds one task, at position 0, that installs the policy.
        long bundle = newManagedObject(admin.customerId, 4, "taskBundle", "Owner bundle");
        update("INSERT INTO taskbundle (platform, usableascomplianceaction, managedobjectid) VALUES ('android', 0, ?)", bundle);
        update("INSERT INTO taskbundletask (insertdate, insertedby, tan, position, transitiontype, managedobjectid, taskbundleid) "
                + "VALUES (NOW(), 'test', 0, 0, 'install_profile', ?, ?)", policy, bundle);

        // the extras in the dialog "Edit JSON configuration" (Apply), then the task bundle from its list (Save)
        String tab = "androidSettingsForm:androidSetupTabView:showZeroTouchEnrollmentSettingsPanel", dialog = "androidSettingsForm:androidSetupTabView:showJsonConfigurationEditDialog";
        String page = admin.get(TABS).body();
        String apply = AdminSettingsJobTest.button(page, "Apply json configuration destination");
        // The dialog's Apply posts the locale and time zone selections and ticks the checkbox for
        // system apps.
        AdminSettingsJobTest.ajax(admin, TABS, page, "androidSettingsForm", apply, apply + " " + dialog, Map.of(dialog + "_locale_input", "de_DE",
                dialog + "_timeZone_input", "Europe/Berlin", dialog + "_leaveAllsystemAppsEnabeled_input", "on"));
        // The page has several Save buttons, so the search starts at the tab's id to find the one
        // that belongs to this tab.
        String save = AdminSettingsJobTest.button(page.substring(page.indexOf(tab)), "Save");
        // The bundle id and the customer's first group are posted as the values of the two
        // selects.
        AdminSettingsJobTest.ajax(admin, TABS, page, "androidSettingsForm", save, save + " " + tab, Map.of(tab + "_taskBundleAfwDeviceOwner_input", "" + bundle,
                tab + "_deviceGroup_input", "" + value("SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?", admin.customerId)));

        // A fresh GET shows what was stored, not what the ajax answer echoed.
        page = admin.get(TABS).body();
        // Each pattern finds a field and its selected option or checked state; with DOTALL, .*?
        // can run across line breaks up to the option.
        for (String chosen : List.of(dialog + "_locale_input\"[^>]*>.*?<option value=\"de_DE\" selected", dialog + "_timeZone_input\"[^>]*>.*?<option value=\"Europe/Berlin\" selected",
                dialog + "_leaveAllsystemAppsEnabeled_input\"[^>]*checked", tab + "_taskBundleAfwDeviceOwner_input\"[^>]*>.*?<option value=\"" + bundle + "\" selected")) {
            assertTrue(Pattern.compile(chosen, Pattern.DOTALL).matcher(page).find(), "the reloaded tab shows " + chosen);
        }
    }

    /**
     * The admin enables an auto-enrolment on its tab of the Android settings (enable button, tab panel) and reads the MDM
     * address and custom JSON that the reloaded tab shows; a device posts to that address with the JSON's token. Returns the
     * admin's session.
     */
    private static Session enrolThroughTheStoredSettings(String enableLabel, String panel, String... properties) throws Exception {
        // a customer with the Android platform and mobile control (as the MTA's customer screen leaves it)
        // and an admin who shows the Android platform (personal settings)
        Session admin = new Session();
        // A new customer gets the Android platform and the f_mob feature, plus any pairs the
        // caller passes in properties.
        String name = unique("cust");
        admin.customerId = newCustomer(name);
        // The list is read as key/value pairs, so properties must have an even length.
        List<String> all = new ArrayList<>(List.of("PLATFORM_ANDROID_ENABLED", "1", "cloud.feature.f_mob", "1"));
        all.addAll(List.of(properties));
        for (int i = 0; i < all.size(); i += 2) {
            update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) VALUES (?, ?, NOW(), 'test', 0, 'internal', ?)",
                    admin.customerId, all.get(i), all.get(i + 1));
        }
        // Every new customer can use the login "admin", since logins are given with the customer's
        // name.
        long userId = newAdmin(admin.customerId, "admin", "Secret-12345");
        // Without this personal setting the Android tabs are not shown to the admin.
        update("INSERT INTO mdm_user_property (propertykey, userid, insertdate, insertedby, tan, value) VALUES ('gui_platform_enabled_android', ?, NOW(), 'test', 0, '1')", userId);
        admin.adminLogin(name, "admin", "Secret-12345");
        String page = admin.get(TABS).body();
        // enableLabel is used as a regex: the dot in "zero.touch" matches any character. The match
        // is case-insensitive, and the lookahead keeps the label inside the same button element.
        Matcher enable = Pattern.compile("(?i)<button id=\"(androidSettingsForm:[^\"]+)\"[^>]*>(?:(?!</button>).)*" + enableLabel, Pattern.DOTALL).matcher(page);
        assertTrue(enable.find(), "the tab offers " + enableLabel);
        // The enable action sends no fields, only the button and the panel it re-renders.
        AdminSettingsJobTest.ajax(admin, TABS, page, "androidSettingsForm", enable.group(1),
                enable.group(1) + " androidSettingsForm:androidSetupTabView:" + panel, Map.of());
        page = admin.get(TABS).body();
        // Only the path after the host is kept, so the device request goes to the test server
        // whatever host the settings recorded.
        Matcher uri = Pattern.compile(panel + "_mdmUri\"[^>]*value=\"https://[^/]+(/client-api/android-auto-enrollment/[^\"]+)\"").matcher(page);
        // The custom JSON sits HTML-escaped in a value attribute, so its quotes appear as &quot;.
        Matcher json = Pattern.compile(panel + "_customJsonData\"[^>]*value=\"([^\"]+)\"").matcher(page);
        assertTrue(uri.find() && json.find(), "the reloaded tab shows the stored MDM address and custom JSON");
        // The token is the value of the JSON key "t", read through that escaping.
        Matcher token = Pattern.compile("&quot;t&quot;:&quot;([^&]+)&quot;").matcher(json.group(1));
        assertTrue(token.find(), json.group(1));

        String request = "{\"serialNumber\":\"R58M12345\",\"androidEnterpriseDeviceOwner\":false}";
        // The configuration token travels in the X-Configuration-Token header; any other value
        // gets 401 with a JSON error.
        HttpResponse<String> wrong = devicePost(uri.group(1), "application/json", request, "X-Configuration-Token", "wrong");
        assertEquals(401, wrong.statusCode());
        assertTrue(wrong.body().contains("\"error\":\"unauthorized\""), wrong.body());
        // The stored token passes the token check, and the licence check then answers 403.
        HttpResponse<String> refused = devicePost(uri.group(1), "application/json", request, "X-Configuration-Token", token.group(1));
        assertEquals(403, refused.statusCode());
        assertTrue(refused.body().contains("\"error\":\"forbidden\""), refused.body());
        assertEquals(0, devicesOfCustomer(admin.customerId), "a refused device is not saved");
        return admin;
    }

    /**
     * A device's last answer in its first MDM session turns it managed and drops its auto-enrolled
     * marker, and the app's check-in then finds the device by id.
     */
    @Test
    void autoEnrolledDeviceIsManagedWhenItsFirstMdmSessionEndsAndItsSmcAppChecksIn() throws Exception {
        // Devices.customer() gives the customer whose first group is used below.
        long customerId = Devices.customer();
        long groupId = ((Number) value("SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?", customerId)).longValue();
        update("UPDATE devicegroup SET autoenrollmentenabled = 1, installclientafterautoenrollment = 0 WHERE devicegroupid = ?", groupId);
        // the device as the auto-enrollment (behind the licence check) and its SCEP request leave it
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(new X500Name("CN=device"), BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=device"), keys.getPublic()).build(signer);
        // The device is written as the auto-enrollment and SCEP steps leave it: managed =
        // 'enrolling' and managementtype NOT_MANAGED, in the group enabled above.
        long deviceId = update("INSERT INTO device (insertdate, insertedby, tan, complianceviolationseverity, compliant, containeractive, containerstate, "
                + "deviceowner, easstate, managed, managementtype, nacstate, name, devicegroupid, osid, email, phonenumber, description) VALUES (NOW(), "
                + "'system', 0, 'NOT_COMPLIANT_SEVERITY_LOW', 0, 0, 'DENIED_BY_COMPLIANCE', 'corporate', 'DENIED_BY_COMPLIANCE', 'enrolling', 'NOT_MANAGED', "
                + "'DENIED_BY_COMPLIANCE', 'C39AE2', ?, (SELECT MIN(osid) FROM os WHERE platform = 'ios'), '', '', '')", groupId);
        // Each triple is key, value and type, in that order; the insert below binds them as key,
        // type, value.
        String[][] properties = {{"SerialNumber", "C39AE2", "device"}, {"iOS auto enrolled device", "1", "server"},
                {"Client iOS MDM certificate", Base64.getEncoder().encodeToString(cert.getEncoded()), "device"}};
        for (String[] property : properties) {
            update("INSERT INTO deviceproperty (deviceid, propertykey, insertdate, insertedby, tan, type, value) VALUES (?, ?, NOW(), 'system', 0, ?, ?)",
                    deviceId, property[0], property[2], property[1]);
        }

        // the device's last answer of its first MDM session (no transition: the command UUID's high bits are negative)
        byte[] result = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>Status</key><string>Error</string>"
                + "<key>CommandUUID</key><string>" + new UUID(-1L, 1L) + "</string></dict></plist>").getBytes();
        // The signature is detached (false means the content is not included) and carries the
        // device certificate, so the server can verify it against the stored one.
        CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
        String signature = Base64.getEncoder().encodeToString(cms.generate(new CMSProcessableByteArray(result), false).getEncoded());
        // The answer is the PUT body, and the base64 CMS signature goes in the mdm-signature
        // header.
        HttpResponse<String> answer = DEVICE.send(HttpRequest.newBuilder(URI.create(URL + "/client-api/ios-mdm/" + deviceId))
                .header("mdm-signature", signature).PUT(HttpRequest.BodyPublishers.ofByteArray(result)).build(), HttpResponse.BodyHandlers.ofString());

        assertEquals(200, answer.statusCode(), answer.body());
        // After the answer the device is 'managed' and the auto-enrolled property is gone.
        assertEquals("managed", value("SELECT managed FROM device WHERE deviceid = ?", deviceId));
        assertNull(value("SELECT value FROM deviceproperty WHERE deviceid = ? AND propertykey = 'iOS auto enrolled device'", deviceId));

        // the SMC app checks in with the address of its auto-enrollment configuration (IOSMDMPreProcessorBean)
        HttpResponse<String> checkin = devicePost("/client-api/enroll/checkin?configuratorAutoEnrollmentDevice=" + deviceId, "application/vnd.dalvavio-v2+json",
                "{\"email\":\"does-not-exist@mail.example\",\"token\":\"" + unique("t") + "\",\"app_identifier\":\"smc\"}");
        // The check-in must answer with this device's id and an "smc" section, even though the
        // email belongs to no user.
        assertEquals(200, checkin.statusCode(), checkin.body());
        assertTrue(checkin.body().contains("\"device_id\":\"" + deviceId + "\"") && checkin.body().contains("\"smc\":{"), checkin.body());
    }

    /**
     * The short path must redirect to the iOS setup page.
     */
    @Test
    void shortSetupLinkLeadsToTheIosSetupPage() throws Exception {
        HttpResponse<String> page = new Session().get("/setup");
        assertEquals(200, page.statusCode());
        // page.uri() is the address of the final response, so this checks where the redirects led.
        assertTrue(page.uri().getPath().equals("/client-api/ios-mdm/setup"), page.uri().toString());
        // The setup page is recognised by its token input field.
        assertTrue(page.body().contains("name=\"tokenInput\""), page.body());
    }
}
