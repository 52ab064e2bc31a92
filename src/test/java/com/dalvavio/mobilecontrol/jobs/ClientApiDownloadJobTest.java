/*
 * Checks the links a device follows to fetch app packages: by app id, plainly or managed, and by
 * install transition. Each test writes its rows straight into the database. These are a customer
 * with a device, a stored file, an app row linked to that file, and the app's assignment to the
 * device's group. A fresh client then fetches the link, and the test compares status, bytes and
 * headers. App links carry the device id and its download token in the query string, and a wrong
 * token gets 403. The transition link is fetched with the device id alone, and a link app answers
 * with a redirect instead of a file.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The download links that the status answers (app/v2 StatusBean, app/v3 SmcBean) and the installPackage
 * command hand to an Android device: clientapi/webinterface/download/DownloadInterface and its DownloadBean.
 */
class ClientApiDownloadJobTest {

    /**
     * Uses a new session's client and keeps the body as raw bytes, so package content compares
     * exactly.
     */
    private static HttpResponse<byte[]> get(String path) throws Exception {
        return new Session().client.send(HttpRequest.newBuilder(URI.create(URL + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * Creates an androidFile app with managed = 0 and links it to the given file through
     * appmdmfilerel; the app is not assigned to any group here, so callers add the
     * appdevicegrouprel row themselves.
     */
    private static long newApp(long customerId, long fileId) throws Exception {
        long app = newManagedObject(customerId, 0, "app", unique("app"));
        update("INSERT INTO app (apptype, category, identifier, managed, managedobjectid) VALUES ('androidFile', 'Required', 'com.test.app', 0, ?)", app);
        update("INSERT INTO appmdmfilerel (managedobjectid, mdmfileid) VALUES (?, ?)", app, fileId);
        return app;
    }

    @Test
    void appLinksServeTheGroupsAppForTheDevicesToken() throws Exception {
        long customerId = adminOfNewCustomer().customerId;
        long device = newDevice(customerId, "android", unique("device"));
        // The token goes under the key appDownloadSecurtiyToken, and the same 32 characters are
        // sent as deviceToken in the queries below.
        deviceProperty(device, "appDownloadSecurtiyToken", "12345678901234567890123456789012");
        // The content includes the device id, so a byte match shows that this test's file was
        // served.
        byte[] apk = ("apk of " + device).getBytes(StandardCharsets.UTF_8);
        long app = newApp(customerId, newFile(customerId, "app.apk", apk));
        // Assigns the app to whatever group the device is in by copying its devicegroupid, so the
        // group id need not be known here.
        update("INSERT INTO appdevicegrouprel (devicegroupid, managedobjectid) SELECT devicegroupid, ? FROM device WHERE deviceid = ?", app, device);

        String query = "?deviceId=" + device + "&deviceToken=12345678901234567890123456789012";
        HttpResponse<byte[]> file = get("/client-api/download/app/" + app + query);
        assertEquals(200, file.statusCode());
        assertArrayEquals(apk, file.body());
        // The download must name the stored file name in its Content-Disposition header.
        assertTrue(file.headers().firstValue("Content-Disposition").orElse("").contains("app.apk"));
        // The managed path with a task parameter must serve the same bytes as the plain one.
        assertArrayEquals(apk, get("/client-api/download/app/" + app + "/managed" + query + "&task=1").body());
        // A deviceToken that differs from the stored one must be refused with 403.
        assertEquals(403, get("/client-api/download/app/" + app + "?deviceId=" + device + "&deviceToken=1").statusCode());

        // a link app (a file URL, no file), managed as RSAppBean makes Android apps: its link sends the device on to the URL
        String store = "https://play.google.com/store/apps/details?id=com.test.link";
        // A link app has a fileurl and no file relation, and unlike the file app it is managed =
        // 1.
        long link = newManagedObject(customerId, 0, "app", unique("app"));
        update("INSERT INTO app (apptype, category, fileurl, identifier, managed, managedobjectid) VALUES ('androidLink', 'Required', ?, 'com.test.link', 1, ?)", store, link);
        update("INSERT INTO appdevicegrouprel (devicegroupid, managedobjectid) SELECT devicegroupid, ? FROM device WHERE deviceid = ?", link, device);
        // Devices.HTTP comes from HttpClient.newHttpClient(), whose default policy does not follow
        // redirects, so the Location of the redirect itself is read; a discarding body handler
        // suffices because only that header is checked.
        assertEquals(store, Devices.HTTP.send(HttpRequest.newBuilder(URI.create(URL + "/client-api/download/app/" + link + "/managed" + query)).build(),
                HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").orElse(null));
    }

    @Test
    void transitionLinkServesTheRevisionOfTheActiveInstallTransition() throws Exception {
        long customerId = adminOfNewCustomer().customerId;
        long device = newDevice(customerId, "android", unique("device"));
        byte[] apk = ("revision for " + device).getBytes(StandardCharsets.UTF_8);
        long file = newFile(customerId, "rev.apk", apk);
        long app = newApp(customerId, file);
        // Copies the app's managedobject row into a revision row with discriminator 0; update
        // returns the generated id, which the next rows use as the revision.
        long revision = update("INSERT INTO managedobjectrevision (discriminator, insertdate, insertedby, tan, checksum, description, managedobjectid, "
                + "managedobjecttype, name, revision, version, customerid) SELECT 0, NOW(), 'test', 0, checksum, '', managedobjectid, 'app', name, "
                + "revision, version, customerid FROM managedobject WHERE managedobjectid = ?", app);
        // The revision gets its own app row and file link, matching those of the app.
        update("INSERT INTO apprevision (apptype, identifier, managed, managedobjectrevisionid) VALUES ('androidFile', 'com.test.app', 0, ?)", revision);
        update("INSERT INTO apprevisionmdmfilerel (managedobjectrevisionid, mdmfileid) VALUES (?, ?)", revision, file);
        // An install_app transition in status 7 that points at the revision rather than the app.
        long transition = update("INSERT INTO transition (insertdate, insertedby, tan, status, errorcode, transitioncreator, transitiontype, customerid, "
                + "deviceid, managedobjectrevisionid, scheduleddate) VALUES (NOW(), 'test', 0, 7, 0, 'admin', 'install_app', ?, ?, ?, NOW())",
                customerId, device, revision);

        // Only deviceId is passed, with no token; the device must be the transition's own.
        HttpResponse<byte[]> served = get("/client-api/download/transition/" + transition + "?deviceId=" + device);
        assertEquals(200, served.statusCode());
        assertArrayEquals(apk, served.body());
        // device + 1 is another device's id, so the same transition link must answer 404 for it.
        assertEquals(404, get("/client-api/download/transition/" + transition + "?deviceId=" + (device + 1)).statusCode());
    }
}
