package com.dalvavio.mobilecontrol.jobs;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** REST creation of Windows phone and desktop profiles without properties (rs/winphoneprofile, rs/windesktopprofile). */
class RestWindowsProfileJobTest {

    private static HttpResponse<String> create(Session rest, String token, String path, String root, String name) throws Exception {
        String boundary = "smc-test-boundary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"profile\"\r\nContent-Type: application/json\r\n\r\n"
                + "{\"name\":\"" + name + "\",\"version\":\"1\",\"description\":\"made by REST\"}\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"; filename=\"p.xml\"\r\nContent-Type: text/xml\r\n\r\n"
                + "<" + root + "/>\r\n--" + boundary + "--\r\n";
        return rest.send(HttpRequest.newBuilder(URI.create(URL + "/rs/" + path + "/")).header("X-SMCRS-Auth-Session", token)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    @Test
    void profilesWithoutPropertiesAreCreatedAndAnswered() throws Exception {
        String customer = unique("cust");
        long customerId = newCustomer(customer);
        newAdmin(customerId, "rest", "Secret-12345");
        for (String platform : new String[] {"PLATFORM_WINDOWSPHONE_ENABLED", "PLATFORM_WINDOWSDESKTOP_ENABLED"}) {
            update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, value) VALUES (?, ?, NOW(), 'test', 0, 'true') "
                    + "ON DUPLICATE KEY UPDATE value = 'true'", customerId, platform);
        }
        Session rest = new Session();
        HttpResponse<String> login = rest.postForm("/rs/login", Map.of("customer", customer, "user", "rest", "password", "Secret-12345"));
        assertEquals(200, login.statusCode(), login.body());
        String token = login.body().replaceAll("(?s).*\"authToken\"\\s*:\\s*\"([^\"]+)\".*", "$1");

        for (String[] kind : new String[][] {{"windowsphoneprofile", "WindowsPhoneProfile"}, {"windowsdesktopprofile", "WindowsDesktopProfile"}}) {
            String name = unique(kind[1]);
            HttpResponse<String> created = create(rest, token, kind[0], kind[1], name);
            assertEquals(200, created.statusCode(), kind[0] + ": " + created.body());
            assertTrue(created.body().contains("\"properties\":[]"), created.body());
            assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM managedobject WHERE customerid = ? AND name = ?", customerId, name)).longValue());
        }
    }
}
