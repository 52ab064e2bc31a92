/*
 * Runs the collect-log-files flow end to end for a device of customer 0, which the mta login
 * belongs to. It seeds a collect_client_log_files transition with an upload token and a
 * notification address as transition properties. Raw log bytes are then posted to the device's
 * upload address, and the transition must reach status 100. As the MTA admin, the test opens the
 * About page and submits its first submit button to download a zip. The zip must hold an entry
 * named after the device and transition with the same bytes. Last, it scans the mail directory for
 * a message to the admin's address that mentions DeviceLogs.zip.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The collect-log-files job: the device uploads its logs to the address of the collectLogFiles command
 * (clientapi/webinterface/upload/UploadFileInterface and its UploadFileBean); the MTA admin reads them
 * in the log download of the About page, the admin who asked gets them by mail.
 */
class DeviceUploadJobTest {

    @Test
    void uploadedLogsFinishTheTransitionAndReachTheLogDownloadAndTheMail() throws Exception {
        String login = unique("mtaadmin");
        newAdmin(0, login, "Secret-12345");
        Session mta = new Session();
        assertFalse(mta.adminLogin("mta", login, "Secret-12345").contains("loginForm"));
        long device = newDevice(0, "android", unique("device"));
        // customerid 0 ties the transition to the customer that the mta admin logged into.
        long transition = update("INSERT INTO transition (insertdate, insertedby, tan, status, errorcode, transitioncreator, transitiontype, customerid, "
                + "deviceid, scheduleddate) VALUES (NOW(), 'test', 0, 7, 0, 'admin', 'collect_client_log_files', 0, ?, NOW())", device);
        String email = login + "@smc.test";
        // The stored token is Token plus the transition id while the upload path ends in token
        // plus the id; for transition 42 the property would hold Token42 and the path would end in
        // token42.
        for (String[] p : new String[][]{{"collectLogFilesUploadToken", "Token" + transition}, {"collectLogFilesEmail", email}}) {
            update("INSERT INTO transition_property (propertykey, transitionid, insertdate, insertedby, tan, value) VALUES (?, ?, NOW(), 'test', 0, ?)",
                    p[0], transition, p[1]);
        }
        byte[] logs = ("logs of " + device).getBytes(StandardCharsets.UTF_8);

        // Sent through the MTA session, but as raw octet-stream bytes rather than a form.
        HttpResponse<String> upload = mta.send(HttpRequest.newBuilder(URI.create(URL + "/client-api/" + device + "/upload-file/token" + transition))
                .header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(logs)));
        assertEquals(200, upload.statusCode());
        assertEquals(100, ((Number) value("SELECT status FROM transition WHERE transitionid = ?", transition)).intValue());

        String about = mta.get("/admin/content/about.xhtml").body();
        // Takes the first aboutForm button of type submit; its id is sent as the name of the
        // pressed button in the form post.
        Matcher button = Pattern.compile("<button id=\"(aboutForm:[^\"]+)\"[^>]*type=\"submit\"").matcher(about);
        assertTrue(button.find(), about);
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("aboutForm", "aboutForm");
        fields.put(button.group(1), "");
        // JSF needs the page's view state to process the post.
        fields.put("javax.faces.ViewState", viewState(about));
        // Posts to the URL of the page last loaded and reads the answer as bytes, since it is a
        // zip archive.
        HttpResponse<byte[]> zip = mta.client.send(HttpRequest.newBuilder(URI.create(mta.lastUrl)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(fields))).build(), HttpResponse.BodyHandlers.ofByteArray());
        byte[] stored = null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
            // Scans every entry; if none has the expected name, stored stays null and the
            // comparison fails.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals("DeviceLogs_" + device + "_" + transition + ".zip")) {
                    stored = in.readAllBytes();
                }
            }
        }
        assertArrayEquals(logs, stored);

        boolean mailed = false;
        for (File mail : new File(".run/services/mail/maildir/new").listFiles()) {
            // Messages in the new folder of the maildir are read as ISO-8859-1, so any byte
            // decodes.
            String text = Files.readString(mail.toPath(), StandardCharsets.ISO_8859_1);
            // The |= keeps mailed true once any one message holds both the address and the
            // attachment name.
            mailed |= text.contains(email) && text.contains("DeviceLogs.zip");
        }
        assertTrue(mailed, "the log files are mailed to " + email);
    }
}
