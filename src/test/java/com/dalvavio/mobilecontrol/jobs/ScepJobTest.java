package com.dalvavio.mobilecontrol.jobs;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.UUID;

import static com.dalvavio.mobilecontrol.jobs.Devices.*;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * SCEP at /scep/&lt;id&gt;/ (server/scep/ScepServlet): the device's path (device id and insert date)
 * selects its customer's CA (customer setting scep.serverURL, here the scep stand-in), to which the
 * request is forwarded and whose answer is relayed. (A certificate request that the CA grants needs a challenge of the CA's challenge page, which
 * the program fetches while it personalizes a SCEP profile for a device; that is not part of this test.)
 */
class ScepJobTest {

    static HttpResponse<byte[]> get(String path) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create(URL + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void capabilitiesAndCaCertificateOfTheDevicesCa() throws Exception {
        long customerId = customer();
        // The customer's CA address (the scep service on port 19448), reached without the HTTP
        // proxy.
        for (String[] setting : new String[][] {{"scep.serverURL", "https://127.0.0.1:19448/certsrv/mscep/mscep.dll"},
                {"scep.useHttpProxy", "false"}}) {
            update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, value) "
                    + "VALUES (?, ?, NOW(), 'test', 0, ?)", customerId, setting[0], setting[1]);
        }
        long deviceId = device(customerId, "ios", "managed");
        // Whole seconds, as the path carries them.
        long inserted = ((Number) value("SELECT FLOOR(UNIX_TIMESTAMP(insertdate)) FROM device WHERE deviceid = ?", deviceId)).longValue();
        // The device id fills the upper 64 bits and the insert second the lower, e.g. device 42
        // inserted at second 16 gives 00000000-0000-002a-0000-000000000010.
        String path = "/scep/" + new UUID(deviceId, inserted) + "/";

        // One second off gives a path that matches no device, and that is refused with 400.
        assertEquals(400, get("/scep/" + new UUID(deviceId, inserted + 1) + "/?operation=GetCACaps").statusCode());
        String caps = new String(get(path + "?operation=GetCACaps").body());
        assertTrue(caps.contains("SHA-256") && caps.contains("POSTPKIOperation"), "the CA's capabilities: " + caps);

        HttpResponse<byte[]> caCert = get(path + "?operation=GetCACert&message=smc");
        assertEquals(200, caCert.statusCode());
        CertificateFactory x509 = CertificateFactory.getInstance("X.509");
        // The relayed certificate equals the CA's own file, so the relay hands it on unchanged.
        assertEquals(x509.generateCertificate(Files.newInputStream(Path.of(".run/services/scep/ca.pem"))),
                x509.generateCertificate(new ByteArrayInputStream(caCert.body())));

        // a POSTed PKIOperation goes to the CA as a GET with the body as its message; the CA's refusal of a
        // message that is no SCEP request comes back
        byte[] message = unique("no-pkcs7-").getBytes(StandardCharsets.UTF_8);
        HttpResponse<String> operation = send("POST", path + "?operation=PKIOperation", "application/x-pki-message", message, null);
        assertEquals(400, operation.statusCode());
        // The CA saw the body Base64-encoded and then URL-encoded, since Base64 uses +, / and =.
        String forwarded = recorded("scep", "operation=PKIOperation&message="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(message), StandardCharsets.UTF_8));
        assertTrue(forwarded != null && forwarded.contains("\"method\": \"GET\""), forwarded);
    }
}
