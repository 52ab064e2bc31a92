/*
 * Drives the REST API over HTTP through a Session helper. Each test makes a fresh customer with an
 * admin, logs in by form POST, and sends the returned authToken in the X-SMCRS-Auth-Session header
 * on later calls. The tests check the login failure codes, creating and reading back a device
 * group, per-system user certificates, and downloading a profile file that belongs to another
 * customer but is linked to the caller. They also check that logout ends the token. Direct
 * database reads and inserts through value and update set up or verify state that the API calls
 * alone do not show.
 */
package com.dalvavio.mobilecontrol.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** The REST API (server/rs): login (rs/login/LoginBean) and a device group created and read back. */
class RestJobTest {

    @Test
    void loginAndADeviceGroupCreatedAndReadBack() throws Exception {
        Session console = adminOfNewCustomer(); // its first login gives the customer its compliance set
        // This second admin holds only DEVICEGROUP_CREATE and lacks the web service right, so its
        // correct password still gets 403 rather than 200.
        newAdmin(console.customerId, "noapi", "Secret-12345", "DEVICEGROUP_CREATE");
        Session rs = new Session();

        // A wrong password gets 401, which keeps a bad credential apart from a valid user without
        // the needed right.
        assertEquals(401, rsLogin(rs, console.customerName, "admin", "wrong-password").statusCode());
        assertEquals(403, rsLogin(rs, console.customerName, "noapi", "Secret-12345").statusCode(), "no WEBSERVICE_ALLOWED right");
        HttpResponse<String> login = rsLogin(rs, console.customerName, "admin", "Secret-12345");
        assertEquals(200, login.statusCode(), login.body());
        JsonNode loginJson = new ObjectMapper().readTree(login.body());
        assertEquals(console.customerId, loginJson.get("customerId").asLong());
        String token = loginJson.get("authToken").asText();

        // The raw result is put into the JSON text as a number, and the same set serves as both
        // the corporate and the employee set.
        Object set = value("SELECT compliancecriteriasetid FROM compliancecriteriaset WHERE customerid = ?", console.customerId);
        String group = "{\"name\":\"rs-group\",\"description\":\"made by REST\",\"corporateComplianceCriteriaSetId\":" + set
                + ",\"employeeComplianceCriteriaSetId\":" + set + "}";
        HttpResponse<String> created = rs.send(HttpRequest.newBuilder(URI.create(URL + "/rs/devicegroup"))
                .header("Content-Type", "application/json").header("X-SMCRS-Auth-Session", token)
                .POST(HttpRequest.BodyPublishers.ofString(group)));
        assertEquals(200, created.statusCode(), created.body());
        // This id from the create response is used both in the read URL and in the database check
        // of the owning customer.
        long id = new ObjectMapper().readTree(created.body()).get("devicegroupId").asLong();

        HttpResponse<String> read = rs.send(HttpRequest.newBuilder(URI.create(URL + "/rs/devicegroup/" + id))
                .header("X-SMCRS-Auth-Session", token));
        assertEquals(200, read.statusCode(), read.body());
        JsonNode json = new ObjectMapper().readTree(read.body());
        assertEquals("rs-group", json.get("name").asText());
        assertEquals("made by REST", json.get("description").asText());
        // The database row proves the group was stored for the logged-in customer, not just echoed
        // back by the API.
        assertEquals(console.customerId, ((Number) value("SELECT customerid FROM devicegroup WHERE devicegroupid = ?", id)).longValue());

        // The logout response goes unchecked, so the 401 that follows is the only proof the token
        // was ended.
        rs.send(HttpRequest.newBuilder(URI.create(URL + "/rs/logout")).header("X-SMCRS-Auth-Session", token)
                .POST(HttpRequest.BodyPublishers.noBody()));
        assertEquals(401, rs.send(HttpRequest.newBuilder(URI.create(URL + "/rs/devicegroup/" + id))
                .header("X-SMCRS-Auth-Session", token)).statusCode(), "the token ends with the logout");
    }

    /** A user's certificates for two system ids are stored and read back each under its own system id. */
    @Test
    void userCertificatesOfTwoSystemsStaySeparate() throws Exception {
        Session console = adminOfNewCustomer();
        Session rs = new Session();
        // The login status is not checked here, so a failed login shows up as a null error on
        // get("authToken") rather than as an assertion.
        String token = new ObjectMapper().readTree(rsLogin(rs, console.customerName, "admin", "Secret-12345").body()).get("authToken").asText();
        // The user is the same for both systems and only the system id differs, so if storage
        // ignored the system id, the second PUT would replace the first and the mail read would
        // return vpn-cert.
        for (String system : new String[] {"mail", "vpn"}) {
            HttpResponse<String> put = rs.send(HttpRequest.newBuilder(URI.create(URL + "/rs/usercertificate/" + system + "/jdoe"))
                    .header("Content-Type", "application/json").header("X-SMCRS-Auth-Session", token)
                    .PUT(HttpRequest.BodyPublishers.ofString("{\"data\":\"AQID\",\"externalId\":\"" + system + "-cert\"}")));
            assertEquals(200, put.statusCode(), put.body());
        }

        for (String system : new String[] {"mail", "vpn"}) {
            HttpResponse<String> read = rs.send(HttpRequest.newBuilder(URI.create(URL + "/rs/usercertificate/" + system + "/jdoe"))
                    .header("X-SMCRS-Auth-Session", token));
            assertEquals(200, read.statusCode(), read.body());
            JsonNode json = new ObjectMapper().readTree(read.body());
            assertEquals(system, json.get("systemId").asText(), read.body());
            assertEquals(system + "-cert", json.get("externalId").asText(), read.body());
        }
    }

    @Test
    void aWindowsDesktopProfileFileOfAnotherCustomerAssignedToTheCallerIsDownloaded() throws Exception {
        Session console = adminOfNewCustomer();
        // The caller's customer gets the Windows desktop platform property set to true by a direct
        // insert.
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, value) "
                + "VALUES (?, 'PLATFORM_WINDOWSDESKTOP_ENABLED', NOW(), 'test', 0, 'true')", console.customerId);
        long owner = newCustomer(unique("cust"));
        // The profile and its file belong to a second customer, not to the caller.
        long profile = newManagedObject(owner, 6, "windesktopProfile", unique("desktop"));
        update("INSERT INTO windesktopprofile (managedobjectid, mdmFile_mdmfileid) VALUES (?, ?)", profile,
                newFile(owner, "desktop.xml", "<wap-provisioningdoc/>".getBytes(StandardCharsets.UTF_8)));
        // Only this relation row ties the other customer's profile to the caller's customer.
        update("INSERT INTO managedobjectcustomerrel (customerid, managedobjectid) VALUES (?, ?)", console.customerId, profile);
        Session rs = new Session();
        String token = new ObjectMapper().readTree(rsLogin(rs, console.customerName, "admin", "Secret-12345").body()).get("authToken").asText();

        HttpResponse<String> file = rs.send(HttpRequest.newBuilder(URI.create(URL + "/rs/windowsdesktopprofile/" + profile + "/file"))
                .header("X-SMCRS-Auth-Session", token));
        assertEquals(200, file.statusCode(), file.body());
        // The body must equal the stored file content exactly as text.
        assertEquals("<wap-provisioningdoc/>", file.body());
    }

    /**
     * Posts customer, user and password as form fields and returns the raw response without
     * checking its status, so callers can assert on 401 and 403.
     */
    static HttpResponse<String> rsLogin(Session session, String customer, String user, String password) throws Exception {
        return session.postForm("/rs/login", Map.of("customer", customer, "user", user, "password", password));
    }
}
