package com.dalvavio.mobilecontrol.jobs;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The auto-enrollment addresses of the client API (clientapi/webinterface/autoenrollment) and the
 * short iOS enrolment link. No licence is activated, so DeviceDAO.checkSaveAllowed refuses each
 * new device, which must then not be saved.
 */
class AutoEnrollmentJobTest {

    private static final HttpClient DEVICE = HttpClient.newHttpClient();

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
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>SERIAL</key><string>" + serial
                + "</string><key>UDID</key><string>" + UUID.randomUUID() + "</string><key>PRODUCT</key><string>iPhone10,3</string></dict></plist>";
    }

    private static long devicesOfCustomer(long customerId) throws Exception {
        return ((Number) value("SELECT COUNT(*) FROM device d JOIN devicegroup g ON g.devicegroupid = d.devicegroupid WHERE g.customerid = ?",
                customerId)).longValue();
    }

    @Test
    void deviceGroupEnrollmentUrlFindsItsGroupAndTheLicenceRefusesTheDevice() throws Exception {
        Session admin = adminOfNewCustomer();
        long groupId = ((Number) value("SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?", admin.customerId)).longValue();
        String uuid = UUID.randomUUID().toString();
        // as the device group page saves it (adminui/devicegroups/DeviceGroupModelManager)
        update("UPDATE devicegroup SET autoenrollmentenabled = 1, installclientafterautoenrollment = 0, autoenrollmenturl = ? WHERE devicegroupid = ?",
                "https://localhost:8443/client-api/auto-enrollment/" + admin.customerId + "/" + uuid, groupId);

        String path = "/client-api/auto-enrollment/" + admin.customerId + "/";
        assertEquals(404, devicePost(path + UUID.randomUUID(), "application/pkcs7-signature", machineInfo("C39AE1")).statusCode());
        assertEquals(403, devicePost(path + uuid, "application/pkcs7-signature", machineInfo("C39AE1")).statusCode());
        assertEquals(0, devicesOfCustomer(admin.customerId), "a refused device is not saved");
    }

    @Test
    void depProfileUrlFindsTheDepDeviceAndTheLicenceRefusesTheDevice() throws Exception {
        Session admin = adminOfNewCustomer();
        long groupId = ((Number) value("SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?", admin.customerId)).longValue();
        // a DEP profile and a device of Apple's device list, as the DEP settings and their synchronisation leave them
        long profileId = update("INSERT INTO appledepprofile (insertdate, insertedby, tan, installclientafterenrollment, json, platform, name, "
                + "profileuuid, userauthentication, customerid, devicegroupid) VALUES (NOW(), 'test', 0, 0, '{}', 'ios', 'DEP', ?, 0, ?, ?)",
                UUID.randomUUID().toString(), admin.customerId, groupId);
        String serial = unique("DEP").toUpperCase();
        update("INSERT INTO appledepdevice (serialnumber, insertdate, insertedby, tan, customerid, profileid, model) VALUES (?, NOW(), 'test', 0, ?, ?, 'iPhone')",
                serial, admin.customerId, profileId);

        String path = "/client-api/auto-enrollment/dep/" + admin.customerId;
        assertEquals(404, devicePost(path, "application/pkcs7-signature", machineInfo("NOTINDEP")).statusCode());
        assertEquals(403, devicePost(path, "application/pkcs7-signature", machineInfo(serial)).statusCode());
        assertEquals(0, devicesOfCustomer(admin.customerId), "a refused device is not saved");
        assertNull(value("SELECT deviceid FROM appledepdevice WHERE serialnumber = ?", serial));
    }

    @Test
    void knoxMdmAddressChecksTheTokenOfTheSettingsAndTheLicenceRefusesTheDevice() throws Exception {
        // a customer with the Android platform and mobile control (as the MTA's customer screen leaves it)
        // and an admin who shows the Android platform (personal settings)
        Session admin = new Session();
        String name = unique("cust");
        admin.customerId = newCustomer(name);
        for (String key : new String[] {"PLATFORM_ANDROID_ENABLED", "cloud.feature.f_mob"}) {
            update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) VALUES (?, ?, NOW(), 'test', 0, 'internal', '1')",
                    admin.customerId, key);
        }
        long userId = newAdmin(admin.customerId, "admin", "Secret-12345");
        update("INSERT INTO mdm_user_property (propertykey, userid, insertdate, insertedby, tan, value) VALUES ('gui_platform_enabled_android', ?, NOW(), 'test', 0, '1')", userId);
        admin.adminLogin(name, "admin", "Secret-12345");
        // the admin enables Knox Mobile Enrollment and reads the MDM address and custom JSON it shows
        String page = admin.get("/admin/content/settings/google_setup/showGoogleSettingTabs.xhtml").body();
        Matcher enable = Pattern.compile("<button id=\"(androidSettingsForm:[^\"]+)\"[^>]*>(?:(?!</button>).)*Enable knox mobile enrollment", Pattern.DOTALL).matcher(page);
        assertTrue(enable.find(), "the Knox Mobile Enrollment tab offers Enable");
        page = admin.submit(page, "androidSettingsForm", enable.group(1).substring("androidSettingsForm:".length()), Map.of()).body();
        Matcher uri = Pattern.compile("_mdmUri\"[^>]*value=\"https://[^/]+(/client-api/android-auto-enrollment/[^\"]+)\"").matcher(page);
        Matcher json = Pattern.compile("_customJsonData\"[^>]*value=\"([^\"]+)\"").matcher(page);
        assertTrue(uri.find() && json.find(), "the tab shows the MDM address and the custom JSON");
        Matcher token = Pattern.compile("&quot;t&quot;:&quot;([^&]+)&quot;").matcher(json.group(1));
        assertTrue(token.find(), json.group(1));

        String request = "{\"serialNumber\":\"R58M12345\",\"androidEnterpriseDeviceOwner\":false}";
        HttpResponse<String> wrong = devicePost(uri.group(1), "application/json", request, "X-Configuration-Token", "wrong");
        assertEquals(401, wrong.statusCode());
        assertTrue(wrong.body().contains("\"error\":\"unauthorized\""), wrong.body());
        HttpResponse<String> refused = devicePost(uri.group(1), "application/json", request, "X-Configuration-Token", token.group(1));
        assertEquals(403, refused.statusCode());
        assertTrue(refused.body().contains("\"error\":\"forbidden\""), refused.body());
        assertEquals(0, devicesOfCustomer(admin.customerId), "a refused device is not saved");
    }

    @Test
    void shortSetupLinkLeadsToTheIosSetupPage() throws Exception {
        HttpResponse<String> page = new Session().get("/setup");
        assertEquals(200, page.statusCode());
        assertTrue(page.uri().getPath().equals("/client-api/ios-mdm/setup"), page.uri().toString());
        assertTrue(page.body().contains("name=\"tokenInput\""), page.body());
    }
}
