/*
 * Calls the client API as the SMC app would, choosing v2 or v3 by media type, and checks the
 * device rows, properties, installed certificates and transition statuses it writes. Devices and
 * rows come from the Devices and StartedProgram helpers. Enrolment starts on a device already in
 * the "enrolling" state with an enroll transition holding a token and an email. The check-in is
 * unsigned. The app's certificate is then stored as the device property "Client SMC App
 * certificate", and later status and result calls carry appSignature of their exact body bytes. A
 * third test shows that the REST creation of a device is refused and only logged, so its cause is
 * read from the server log.
 */
package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static com.dalvavio.mobilecontrol.jobs.Devices.*;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Android enrolment of the SMC app (client-api enroll/checkin) and its status syncs, v2 (StatusBean)
 * and v3 (SmcBean), signed with the device's certificate. Without a licence no device may be created
 * (DeviceDAO.checkSaveAllowed), so the enrolment begins on the device and transition rows that the
 * admin's enrolment leaves.
 */
class AndroidEnrolmentJobTest {

    /**
     * Media types handed to send() that select version 2 or 3 of the client API.
     */
    static final String V2 = "application/vnd.dalvavio-v2+json";
    static final String V3 = "application/vnd.dalvavio-v3+json";

    /** The admin's creation of a device for an enrolment (here through the REST API) is refused without a licence. */
    @Test
    void deviceCreationIsRefusedWithoutLicence() throws Exception {
        long customerId = customer();
        String customerName = (String) value("SELECT name FROM customer WHERE customerid = ?", customerId);
        Session rest = new Session();
        // REST login with the admin and password of the customer.
        String login = rest.postForm("/rs/login", Map.of("customer", customerName, "user", "admin", "password", "Secret-12345")).body();
        // Pulls authToken out of the JSON; without a match replaceAll returns the whole body.
        String token = login.replaceAll(".*\"authToken\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        // The customer's group with the lowest id.
        Object group = value("SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?", customerId);
        Path log = Path.of(".run/server.log");
        // The log size before the request, so that only lines written afterwards are searched.
        long logged = Files.size(log);

        HttpResponse<String> created = rest.send(HttpRequest.newBuilder(URI.create(URL + "/rs/device/"))
                .header("Content-Type", "application/json").header("X-SMCRS-Auth-Session", token)
                .POST(HttpRequest.BodyPublishers.ofString("{\"deviceGroup\":" + group + ",\"osPlatform\":\"android\","
                        + "\"name\":\"phone\",\"email\":\"user@smc.test\",\"deviceOwner\":\"corporate\"}")));

        // A refused creation is answered with 409.
        assertEquals(409, created.statusCode(), created.body());
        // RSDeviceBean answers 409 to any failure; its log tells that the licence refused the device (DeviceDAO.checkSaveAllowed)
        byte[] all = Files.readAllBytes(log);
        // Math.min keeps the offset inside the array if the log has become shorter than it was.
        int from = (int) Math.min(logged, all.length);
        String since = new String(all, from, all.length - from, StandardCharsets.UTF_8);
        assertTrue(since.contains("could not update device: com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException"), since);
        // No device exists in any group of the customer.
        assertNull(value("SELECT deviceid FROM device d JOIN devicegroup g ON g.devicegroupid = d.devicegroupid WHERE g.customerid = ?", customerId));
    }

    @Test
    void checkInThenV2AndV3StatusSyncs() throws Exception {
        long customerId = customer();
        // A unique token, so that check-in finds only this enrolment.
        String token = unique("token");
        long deviceId = device(customerId, "android", "enrolling");
        // The transition's id is kept to check its status once the device reports itself as fully
        // managed.
        long enrolment = transition(deviceId, "enroll", "enrollmentToken", token, "enrollmentEmail", "device@smc.test");

        // Email and token must match the transition's parameters; check-in is sent without a
        // signature.
        String checkin = send("POST", "/client-api/enroll/checkin", V2,
                ("{\"email\":\"device@smc.test\",\"token\":\"" + token + "\",\"app_identifier\":\"smc\"}").getBytes(), null).body();
        // The SCEP challenge that check-in stores on the device is the one its answer must carry.
        String challenge = property(deviceId, "SCEP SMC App challenge");
        assertNotNull(challenge, checkin);
        assertTrue(checkin.contains("\"challenge\":\"" + challenge + "\""), checkin);
        assertTrue(checkin.contains("com.dalvavio.smc.client." + deviceId), checkin);
        // The app identifier sent at check-in becomes the device's primary app identifier.
        assertEquals("smc", property(deviceId, "primaryAppIdentifier"));

        // the app's SCEP certificate, as the SCEP enrolment stores it
        property(deviceId, "Client SMC App certificate", certificateBase64());
        byte[] v2 = ("{\"device_information\":{\"build_model\":\"Pixel-" + deviceId + "\"},\"smc_app\":{\"version\":\"9.1\"},"
                + "\"gcm\":{\"registration_id\":\"reg-" + deviceId + "\",\"registration_status\":\"ok\"},\"device_fully_managed\":true,"
                + "\"installed_certs\":[{\"cert_info\":\"" + certificateBase64() + "\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        // Signed over exactly the bytes sent as the body.
        HttpResponse<String> status = send("POST", "/client-api/" + deviceId + "/status", V2, v2, appSignature(v2));
        assertEquals(200, status.statusCode(), status.body());
        assertEquals("reg-" + deviceId, property(deviceId, "GCM Registration ID"), status.body());
        assertEquals("9.1", property(deviceId, "smc_app.version"));
        assertEquals("managed", value("SELECT managed FROM device WHERE deviceid = ?", deviceId));
        // 100 is the completed status of the enrolment transition.
        assertEquals(100, Devices.status(enrolment), "a fully managed device completes its enrolment");
        assertEquals(certificateBase64(), value("SELECT x509data FROM installedcertificate WHERE deviceid = ?", deviceId),
                "the status lists the device's certificates");

        byte[] v3 = ("{\"device_information\":{\"build_model\":\"Pixel-v3\"},\"app_identifier\":\"smc\",\"ts\":1,\"app_data\":{"
                + "\"app_information\":{\"root_status\":\"false\",\"features\":[\"messages\",\"a_future_feature\"]},"
                + "\"version\":\"10.2\",\"device_fully_managed\":true,"
                + "\"push_information\":{\"fcm_registration_id\":\"fcm-" + deviceId + "\",\"registration_status\":\"ok\"}}}")
                .getBytes(StandardCharsets.UTF_8);
        // A v3 body sent with the signature of the v2 body; the refusal appears as error_code 401
        // inside the answer body.
        HttpResponse<String> refused = send("POST", "/client-api/" + deviceId + "/status", V3, v3, appSignature(v2));
        assertTrue(refused.body().contains("\"error_code\":401"), "a body that its signature does not sign is refused: " + refused.body());
        // The same body, now with its own signature.
        HttpResponse<String> synced = send("POST", "/client-api/" + deviceId + "/status", V3, v3, appSignature(v3));
        assertEquals(200, synced.statusCode(), synced.body());
        // The unknown feature "a_future_feature" causes no error code.
        assertFalse(synced.body().contains("\"error_code\""), "a feature the server does not know is ignored: " + synced.body());
        // The v3 build model is stored under the property build_model.
        assertEquals("Pixel-v3", property(deviceId, "build_model"), synced.body());
        assertEquals("10.2", property(deviceId, "smc_app.version"));
    }

    /** A failed change-server result does not keep the results after it in the same request from being handled. */
    @Test
    void resultsAfterAFailedChangeServerResultAreHandled() throws Exception {
        // A managed device that already holds the app certificate, so its results can be signed.
        long deviceId = device(customer(), "android", "managed", "Client SMC App certificate", certificateBase64());
        // Two transitions whose ids are sent back as reference_id in the results.
        long migration = transition(deviceId, "migrate_device");
        long sync = transition(deviceId, "sync");
        // The first result reports -1 for the change of server, the second 0 for the sync, both in
        // one request.
        byte[] results = ("{\"app_identifier\":\"smc\",\"results\":["
                + "{\"command\":\"changeMobileServer\",\"command_uuid\":\"00000000-0000-0000-0000-000000000405\",\"reference_id\":\""
                + migration + "\",\"result\":\"-1\",\"status\":\"done\"},"
                + "{\"command\":\"Synchronize\",\"command_uuid\":\"00000000-0000-0000-0000-0000000003f1\",\"reference_id\":\""
                + sync + "\",\"result\":\"0\",\"status\":\"done\"}]}").getBytes(StandardCharsets.UTF_8);

        HttpResponse<String> answer = send("POST", "/client-api/" + deviceId + "/results", V3, results, appSignature(results));

        assertEquals(200, answer.statusCode(), answer.body());
        // -3 is the failed status of a transition and 100 the completed one.
        assertEquals(-3, Devices.status(migration), "the failed migration fails its transition");
        assertEquals(100, Devices.status(sync), "the sync result after it completes its transition");
    }
}
