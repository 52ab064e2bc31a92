/*
 * Checks that a device reads the managed documents of its device group over WebDAV. The test
 * stores the device's WebDAV user name and its encrypted password as device properties. It then
 * adds a managed document backed by a file and links it to the device's group. Acting as a plain
 * HTTP client with Basic authentication, it lists the device's folder, downloads the file and is
 * refused when the password is wrong.
 */
package com.dalvavio.mobilecontrol.jobs;

import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The managed documents of the encryption app as its WebDAV client reads them (the address and the
 * "SME MCM" credentials that clientapi/backend/ProfileTools puts into its profile):
 * clientapi/webinterface/webdav/WebdavInterface and its WebdavBean.
 */
class WebdavJobTest {

    @Test
    void theDeviceListsAndReadsTheDocumentsOfItsGroup() throws Exception {
        long customerId = adminOfNewCustomer().customerId;
        long device = newDevice(customerId, "ios", unique("device"));
        deviceProperty(device, "SME MCM user name", "mcmuser");
        // The password is stored AES-encrypted with the customer's key, while the Basic header
        // below carries it in clear.
        deviceProperty(device, "SME MCM password", AES.encryptAndEncode("mcm-secret".getBytes(StandardCharsets.UTF_8), customerKey(customerId)));
        byte[] pdf = ("handbook of " + device).getBytes(StandardCharsets.UTF_8);
        long doc = newManagedObject(customerId, 5, "managedDocument", "Staff handbook");
        update("INSERT INTO manageddocument (managedobjectid, mdmFile_mdmfileid) VALUES (?, ?)", doc, newFile(customerId, "handbook.pdf", pdf));
        // INSERT ... SELECT takes the group from the device row, so the document is tied to the
        // device's group, not to the device itself.
        update("INSERT INTO manageddocdevicegrouprel (devicegroupid, managedobjectid) SELECT devicegroupid, ? FROM device WHERE deviceid = ?", doc, device);

        String folder = URL + "/client-api/webdav/" + device + "/";
        String auth = "Basic " + Base64.getEncoder().encodeToString("mcmuser:mcm-secret".getBytes(StandardCharsets.UTF_8));
        Session app = new Session();
        // PROPFIND with Depth 1 lists the folder and its direct members; 207 is the WebDAV
        // multi-status reply.
        HttpResponse<String> list = app.send(HttpRequest.newBuilder(URI.create(folder)).header("Authorization", auth).header("Depth", "1")
                .method("PROPFIND", HttpRequest.BodyPublishers.noBody()));
        assertEquals(207, list.statusCode(), list.body());
        // The document appears under its managed-object name with the space percent-encoded, and
        // its length is the byte count of pdf.
        assertTrue(list.body().contains("<D:href>/client-api/webdav/" + device + "/Staff%20handbook</D:href>"), list.body());
        assertTrue(list.body().contains("<D:getcontentlength>" + pdf.length + "</D:getcontentlength>"), list.body());

        // Uses the raw client with a byte-array handler so the body can be compared byte for byte
        // with the stored file.
        HttpResponse<byte[]> file = app.client.send(HttpRequest.newBuilder(URI.create(folder + "Staff%20handbook")).header("Authorization", auth).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, file.statusCode());
        assertArrayEquals(pdf, file.body());

        String wrong = "Basic " + Base64.getEncoder().encodeToString("mcmuser:other".getBytes(StandardCharsets.UTF_8));
        assertEquals(401, app.send(HttpRequest.newBuilder(URI.create(folder)).header("Authorization", wrong)
                .method("PROPFIND", HttpRequest.BodyPublishers.noBody())).statusCode());
    }
}
