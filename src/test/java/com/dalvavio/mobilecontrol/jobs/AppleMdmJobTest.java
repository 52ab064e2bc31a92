/*
 * Plays an enrolling iOS device and then a macOS device against the MDM check-in and command
 * endpoints. A TokenUpdate check-in stores the push data as device properties, an Idle report
 * fetches the first command, and each Acknowledged report with a CommandUUID returns the next
 * command while the server stores the result. Bodies are plists sent with a CMS signature of the
 * body, and database reads check what the server kept.
 */
package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dalvavio.mobilecontrol.jobs.Devices.*;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.value;
import static org.junit.jupiter.api.Assertions.*;

/**
 * iOS and macOS MDM (client-api ios-mdm, macos-mdm and their check-ins): plists signed with the
 * device's MDM client certificate, as the MDM profile of an enrolment leaves it.
 */
class AppleMdmJobTest {

    static final String PLIST = "application/x-apple-aspen-mdm";

    /**
     * Wraps dict entries in a plist document and returns its UTF-8 bytes, the form every request
     * body takes here.
     */
    static byte[] plist(String dict) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>" + dict + "</dict></plist>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Sends the body with a signature made over these same bytes, which is the case the server
     * accepts.
     */
    static HttpResponse<String> put(String path, byte[] body) throws Exception {
        return send("PUT", path, PLIST, body, cmsSignature(body));
    }

    /**
     * A TokenUpdate check-in whose UDID and PushMagic carry the device id, so the stored
     * properties can be matched to this device.
     */
    static String tokenUpdate(long deviceId) {
        return "<key>MessageType</key><string>TokenUpdate</string><key>Topic</key><string>com.apple.mgmt.smc-test</string>"
                + "<key>UDID</key><string>udid-" + deviceId + "</string><key>PushMagic</key><string>magic-" + deviceId + "</string>"
                + "<key>Token</key><data>Cv8BAg==</data>";
    }

    @Test
    void iosCheckInAndCommandResult() throws Exception {
        long deviceId = device(customer(), "ios", "enrolling", "Client iOS MDM certificate", certificateBase64());
        long enrolment = transition(deviceId, "enroll");

        byte[] update = plist(tokenUpdate(deviceId));
        // The signature covers a different plist than the body sent, so the check-in is refused
        // with 401 before the correctly signed one is sent.
        assertEquals(401, send("PUT", "/client-api/ios-mdm-checkin/" + deviceId, PLIST, update,
                cmsSignature(plist("<key>MessageType</key><string>Authenticate</string>"))).statusCode());
        assertEquals(200, put("/client-api/ios-mdm-checkin/" + deviceId, update).statusCode());
        assertEquals("udid-" + deviceId, property(deviceId, "UDID"));
        // The server keeps the Token data as lowercase hex text of its bytes.
        assertEquals("0aff0102", property(deviceId, "Apple push server token"));
        assertEquals("magic-" + deviceId, property(deviceId, "iOS MDM Magic Value"));

        HttpResponse<String> idle = put("/client-api/ios-mdm/" + deviceId, plist("<key>Status</key><string>Idle</string>"
                + "<key>UDID</key><string>udid-" + deviceId + "</string>"));
        Matcher command = Pattern.compile("<key>CommandUUID</key><string>([^<]+)</string>").matcher(idle.body());
        assertTrue(command.find() && idle.body().contains("InstalledApplicationList"), idle.body());
        // The upper 64 bits of the command UUID hold the enrolment's transition id, which ties the
        // command to that enrolment.
        assertEquals(enrolment, UUID.fromString(command.group(1)).getMostSignificantBits(), "the command of the enrolment");

        HttpResponse<String> result = put("/client-api/ios-mdm/" + deviceId, plist("<key>Status</key><string>Acknowledged</string>"
                + "<key>UDID</key><string>udid-" + deviceId + "</string><key>CommandUUID</key><string>" + command.group(1) + "</string>"
                + "<key>InstalledApplicationList</key><array><dict><key>Identifier</key><string>com.example.notes</string>"
                + "<key>Name</key><string>Notes</string><key>ShortVersion</key><string>4.2</string></dict></array>"));
        assertTrue(result.body().contains("ManagedApplicationList"), "the next command of the enrolment: " + result.body());
        // iOS app lists are stored as JSON text in installedappinfo, so the identifier and version
        // are searched for inside that text.
        String apps = (String) value("SELECT appinfojson FROM installedappinfo WHERE deviceid = ?", deviceId);
        assertTrue(apps != null && apps.contains("com.example.notes") && apps.contains("4.2"), apps);
        assertEquals(7, Devices.status(enrolment), "the enrolment's commands went to the device (STATE_EXPORTED)");

        // the next results of the enrolment: the list of its results outgrows 255 characters (transition_property.value)
        for (String answer : new String[] {"<key>ManagedApplicationList</key><dict/>", "<key>QueryResponses</key><dict><key>DeviceName</key><string>Test iPhone</string></dict>"}) {
            command = Pattern.compile("<key>CommandUUID</key><string>([^<]+)</string>").matcher(result.body());
            assertTrue(command.find(), result.body());
            result = put("/client-api/ios-mdm/" + deviceId, plist("<key>Status</key><string>Acknowledged</string>"
                    + "<key>UDID</key><string>udid-" + deviceId + "</string><key>CommandUUID</key><string>" + command.group(1) + "</string>" + answer));
            assertEquals(200, result.statusCode(), result.body());
        }
        // Reads back the stored results of all the enrolment's acknowledged commands.
        String results = (String) value("SELECT value FROM transition_property WHERE transitionid = ? AND propertykey = 'iosMDMCommandResults'",
                enrolment);
        assertTrue(results.length() > 255, results);
    }

    @Test
    void macosCheckInAndCommandResult() throws Exception {
        // The macOS device uses the same certificate property name as the iOS one.
        long deviceId = device(customer(), "macos", "enrolling", "Client iOS MDM certificate", certificateBase64());
        long enrolment = transition(deviceId, "enroll");

        assertEquals(200, put("/client-api/macos-mdm-checkin/" + deviceId, plist(tokenUpdate(deviceId))).statusCode());
        assertEquals("0aff0102", property(deviceId, "Apple push server token"));
        // macOS stores PushMagic under its own property name, unlike iOS.
        assertEquals("magic-" + deviceId, property(deviceId, "macOS MDM Daemon Magic Value"));

        HttpResponse<String> idle = put("/client-api/macos-mdm/" + deviceId, plist("<key>Status</key><string>Idle</string>"
                + "<key>UDID</key><string>udid-" + deviceId + "</string>"));
        // Allows whitespace between the key and the string, which the iOS pattern does not.
        Matcher command = Pattern.compile("<key>CommandUUID</key>\\s*<string>([^<]+)</string>").matcher(idle.body());
        assertTrue(command.find() && idle.body().contains("ProfileList"), idle.body());
        // The first macOS command asks for ProfileList; acknowledging it with an empty array leads
        // to the enrolment's InstalledApplicationList command.
        HttpResponse<String> next = put("/client-api/macos-mdm/" + deviceId, plist("<key>Status</key><string>Acknowledged</string>"
                + "<key>UDID</key><string>udid-" + deviceId + "</string><key>CommandUUID</key><string>" + command.group(1) + "</string>"
                + "<key>ProfileList</key><array/>"));
        command = Pattern.compile("<key>CommandUUID</key>\\s*<string>([^<]+)</string>").matcher(next.body());
        assertTrue(command.find() && next.body().contains("InstalledApplicationList"), next.body());
        assertEquals(enrolment, UUID.fromString(command.group(1)).getMostSignificantBits(), "the command of the enrolment");

        HttpResponse<String> result = put("/client-api/macos-mdm/" + deviceId, plist("<key>Status</key><string>Acknowledged</string>"
                + "<key>UDID</key><string>udid-" + deviceId + "</string><key>CommandUUID</key><string>" + command.group(1) + "</string>"
                + "<key>InstalledApplicationList</key><array><dict><key>Identifier</key><string>com.example.mail</string>"
                + "<key>Name</key><string>Mail</string><key>ShortVersion</key><string>16.0</string></dict></array>"));
        assertTrue(result.body().contains("DeviceInformation"), "the next command of the enrolment: " + result.body());
        // macOS apps are checked as rows in installedapp, one per identifier, rather than as JSON
        // text.
        assertEquals("16.0", value("SELECT version FROM installedapp WHERE deviceid = ? AND identifier = 'com.example.mail'", deviceId));
    }
}
