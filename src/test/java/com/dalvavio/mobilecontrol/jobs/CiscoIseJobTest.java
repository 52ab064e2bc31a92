/*
 * Drives the NAC-facing MDM API end to end against the running program, in the way the network
 * access control server calls it. The test stores the NAC type and credentials as customer
 * properties. It then creates a device whose Wi-Fi MAC is stored uppercase without separators.
 * Each endpoint is called through call() with Basic authentication, asking for the address in its
 * colon form. Answers are checked by status code and by substrings of their XML. The last query
 * counts the transition rows that the message and lock requests left for the device.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** The Cisco ISE MDM API (server/ciscoise) as ISE calls it: MDM info, device query, send message, actions. */
class CiscoIseJobTest {

    /**
     * Lowercase with colons, the form the NAC side sends, while the device property below holds
     * mac: plus the same twelve hex digits in uppercase, so each lookup checks that the two
     * spellings of one address meet.
     */
    private static final String MAC = "0a:1b:2c:3d:4e:60";

    /**
     * Upserts one customer property: when a row with the same unique key already exists, ON
     * DUPLICATE KEY replaces its value instead of failing, so a second call for one key leaves the
     * last value.
     */
    private static void setProperty(long customerId, String key, String value) throws Exception {
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, value) VALUES (?, ?, NOW(), 'test', 0, ?) "
                + "ON DUPLICATE KEY UPDATE value = VALUES(value)", customerId, key, value);
    }

    /**
     * Sends one request under the /ciscoise prefix with the given Authorization header as is; a
     * null body becomes an empty body, so GET calls pass null while PUT and POST pass XML.
     */
    private static HttpResponse<String> call(Session session, String method, String path, String auth, String body) throws Exception {
        return session.send(HttpRequest.newBuilder(URI.create(URL + "/ciscoise" + path)).header("authorization", auth)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)));
    }

    /**
     * Opens an ise_api request that names the operation and lists MAC as its only identifier; the
     * closing ise_api tag is left off so that callers can append their own elements before closing
     * it.
     */
    private static String identifiers(String name) {
        return "<ise_api><name>" + name + "</name><api_version>2</api_version><identifiers><identifier><macaddress>" + MAC
                + "</macaddress></identifier></identifiers>";
    }

    @Test
    void iseReadsMdmInfoFindsTheDeviceAndSendsAMessageAndALockToItsMacWrittenWithColons() throws Exception {
        Session admin = adminOfNewCustomer();
        String user = unique("ise");
        setProperty(admin.customerId, "nac.type", "cisco_ise");
        setProperty(admin.customerId, "nac.ciscoise.username", user);
        // Only the PBKDF2 hash is stored, so the Basic header below has to carry the plain
        // password that hashes to it.
        setProperty(admin.customerId, "nac.ciscoise.password", UserPasswordUtils.hashPasswordPBKDF2("Ise-secret-1"));
        // Properties follow as key, value pairs; the Active encryption status is what the
        // disk_encryption_on query below must report as true.
        long deviceId = newDevice(admin.customerId, "android", unique("phone"), "Wi-Fi MAC address", "mac:0A1B2C3D4E60",
                "Device admin encryption status", "Active");
        // Basic credentials are the base64 of user:password, encoded as UTF-8.
        String auth = "Basic " + Base64.getEncoder().encodeToString((user + ":Ise-secret-1").getBytes(StandardCharsets.UTF_8));
        // A new session, not the admin's, makes the calls as the NAC server would.
        Session ise = new Session();

        // The same user with a wrong password must get 401 before the right one is tried.
        assertEquals(401, call(ise, "GET", "/mdminfo/", "Basic " + Base64.getEncoder().encodeToString((user + ":wrong").getBytes()), null).statusCode());
        HttpResponse<String> info = call(ise, "GET", "/mdminfo/", auth, null);
        assertEquals(200, info.statusCode(), info.body());
        assertTrue(info.body().contains("<query_max_size>"), info.body());

        // Looks the device up by its colon-written MAC; the answer must carry the stored uppercase
        // form.
        HttpResponse<String> found = call(ise, "GET", "/devices/0/macaddress/" + MAC + "/all", auth, null);
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("0A1B2C3D4E60"), found.body());
        HttpResponse<String> encryption = call(ise, "GET", "/devices/0/macaddress/" + MAC + "/disk_encryption_on", auth, null);
        assertEquals(200, encryption.statusCode(), encryption.body());
        assertTrue(encryption.body().contains("<disk_encryption_on>true</disk_encryption_on>"), encryption.body());

        HttpResponse<String> message = call(ise, "PUT", "/sendmessage", auth,
                identifiers("sendmessage") + "<message><message_header>ISE</message_header><message_body>hello</message_body></message></ise_api>");
        assertEquals(200, message.statusCode(), message.body());
        // Splitting on <device> gives one piece more than there are entries, so length - 1 counts
        // them; one entry splits into 2 pieces and passes, while two entries would split into 3
        // and fail.
        assertEquals(1, message.body().split("<device>").length - 1, message.body());
        // The absence of the device not registered text shows that the MAC matched the enrolled
        // device.
        assertFalse(message.body().contains("device not registered"), message.body());

        // The pin_lock action takes no elements beyond the identifiers, so only the closing tag is
        // appended.
        HttpResponse<String> lock = call(ise, "POST", "/action/pin_lock", auth, identifiers("pin_lock") + "</ise_api>");
        assertEquals(200, lock.statusCode(), lock.body());
        assertEquals(1, lock.body().split("<device>").length - 1, lock.body());
        assertFalse(lock.body().contains("device not registered"), lock.body());
        // each call made its task for the device
        assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM transition WHERE deviceid = ?", deviceId)).longValue());
    }
}
