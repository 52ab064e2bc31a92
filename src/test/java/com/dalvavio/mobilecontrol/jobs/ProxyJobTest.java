/*
 * Sends ActiveSync and EWS requests through the program's proxies with Basic credentials of the
 * backend mailbox user, then reads the backend's request log to see whether each request was
 * passed on. ActiveSync devices are written straight into the database with their ActiveSync ID
 * and the admin's EAS state: an allowed one gets the mailbox's folders, a denied one gets 403 and
 * nothing is forwarded. The EWS proxy forwards a SOAP envelope and answers other content with 400
 * without forwarding it.
 */
package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The ActiveSync proxy (easproxy, /Microsoft-Server-ActiveSync) and the EWS proxy (server/ewsproxy,
 * /ewsproxy) in front of the exchange stand-in, whose mailbox user is jdoe/test.
 */
class ProxyJobTest {

    /**
     * The backend appends each request it receives to this file, one JSON object per line; the
     * tests search its whole text for unique markers, so entries of other runs do not interfere.
     */
    private static final Path EXCHANGE_REQUESTS = Path.of(".run/services/exchange/requests.jsonl");
    /**
     * Basic authorisation value: Base64 of user:password in UTF-8.
     */
    private static final String BASIC = "Basic " + Base64.getEncoder().encodeToString("jdoe:test".getBytes(StandardCharsets.UTF_8));
    // FolderSync with SyncKey 0 in WBXML (code page 7, FolderHierarchy)
    private static final byte[] FOLDER_SYNC = {3, 1, 0x6a, 0, 0, 7, 0x56, 0x52, 3, '0', 0, 1, 1};

    @Test
    void activeSyncPassesAnAllowedDeviceAndRefusesADeniedOne() throws Exception {
        Session admin = adminOfNewCustomer(); // its first login makes the customer's device group
        // Unique IDs let the request log show which device's request got through.
        String allowed = unique("eas"), denied = unique("eas");
        device(admin.customerId, allowed, "ALLOWED_BY_ADMIN");
        device(admin.customerId, denied, "DENIED_BY_ADMIN");

        HttpResponse<byte[]> ok = folderSync(allowed);
        assertEquals(200, ok.statusCode());
        assertTrue(new String(ok.body(), StandardCharsets.UTF_8).contains("Inbox"), "the mailbox's folders, from the exchange stand-in");
        assertTrue(Files.readString(EXCHANGE_REQUESTS).contains(allowed));

        assertEquals(403, folderSync(denied).statusCode(), "config.eas.responseCodeAccessDenied");
        assertFalse(Files.readString(EXCHANGE_REQUESTS).contains(denied), "a denied device's request never reaches Exchange");
    }

    @Test
    void ewsPassesASoapRequestAndRefusesOtherContent() throws Exception {
        String getInbox = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">"
                + "<soap:Body><m:GetFolder><m:FolderShape><t:BaseShape>Default</t:BaseShape></m:FolderShape>"
                + "<m:FolderIds><t:DistinguishedFolderId Id=\"inbox\"/></m:FolderIds></m:GetFolder></soap:Body></soap:Envelope>";
        HttpResponse<String> ok = ews(getInbox);
        assertEquals(200, ok.statusCode());
        assertTrue(ok.body().contains("<t:DisplayName>Inbox</t:DisplayName>"), ok.body());

        String marker = unique("nosoap");
        assertEquals(400, ews("not soap " + marker).statusCode());
        assertFalse(Files.readString(EXCHANGE_REQUESTS).contains(marker), "content that is no SOAP never reaches Exchange");
    }

    /** An iOS device of the customer as enrolment leaves it, with its ActiveSync ID and the admin's EAS state. */
    private static void device(long customerId, String activeSyncId, String easState) throws Exception {
        Object group = value("SELECT devicegroupid FROM devicegroup WHERE customerid = ?", customerId);
        // nacstate is ALLOWED_BY_ADMIN for both devices, so only easstate differs; the name is the
        // ActiveSync ID and the OS is the lowest iOS osid. update returns the new device ID.
        long device = update("INSERT INTO device (insertdate, insertedby, complianceviolationseverity, compliant, containeractive, "
                + "containerstate, deviceowner, easstate, managed, managementtype, nacstate, name, devicegroupid, osid) "
                + "VALUES (NOW(), 'test', 'COMPLIANT', 1, 0, 'UNKNOWN', 'corporate', ?, 'managed', 'FULL_MDM', 'ALLOWED_BY_ADMIN', ?, ?, "
                + "(SELECT MIN(osid) FROM os WHERE platform = 'ios'))", easState, activeSyncId, group);
        // Holds the same ID that folderSync sends as the DeviceId query parameter.
        update("INSERT INTO deviceproperty (deviceid, propertykey, value, insertdate, insertedby, type, tan) "
                + "VALUES (?, 'ActiveSync ID', ?, NOW(), 'test', 'server', 0)", device, activeSyncId);
    }

    private static HttpResponse<byte[]> folderSync(String deviceId) throws Exception {
        // Uses the session's HTTP client directly with a byte-array body handler, since the WBXML
        // answer is binary; the protocol version and WBXML content type headers go with each
        // request.
        return new Session().client.send(HttpRequest.newBuilder(URI.create(URL + "/Microsoft-Server-ActiveSync?Cmd=FolderSync&User=jdoe&DeviceId="
                        + deviceId + "&DeviceType=iPhone")).header("Authorization", BASIC).header("MS-ASProtocolVersion", "2.5")
                .header("Content-Type", "application/vnd.ms-sync.wbxml").POST(HttpRequest.BodyPublishers.ofByteArray(FOLDER_SYNC)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    private static HttpResponse<String> ews(String body) throws Exception {
        // The SOAP content type is sent with every body, so the 400 case differs from the accepted
        // one only in its body.
        return new Session().send(HttpRequest.newBuilder(URI.create(URL + "/ewsproxy/EWS/Exchange.asmx")).header("Authorization", BASIC)
                .header("Content-Type", "text/xml; charset=utf-8").POST(HttpRequest.BodyPublishers.ofString(body)));
    }
}
