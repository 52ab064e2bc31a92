/*
 * Drives a Windows enrolment and the OMA-DM session that follows it, end to end, as raw SOAP and
 * SyncML posts through send. Discovery runs unauthenticated and must name the policy and enrolment
 * services on the server's configured host. A device is then put into an enrolling transition with
 * a user and a one-time password, and that login is reused for the certificate policy and the
 * certificate request. The provisioning token in the enrolment reply carries the OMA-DM
 * credentials and certificates, which are checked against the device's stored properties. Those
 * credentials then open a SyncML session that ends with the device marked managed and the
 * enrolment at status 100.
 */
package com.dalvavio.mobilecontrol.jobs;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dalvavio.mobilecontrol.jobs.Devices.*;
import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Windows enrolment (EnrollmentServer: discovery, the certificate policy and the WS-Trust certificate
 * request of Service.svc with the enrolment's user and password) and an OMA-DM session (client-api
 * winphone-mdm) with the credentials that the enrolment handed to the device.
 */
class WindowsMdmJobTest {

    static final String SOAP = "application/soap+xml";
    static final String SYNCML = "application/vnd.syncml.dm+xml";

    /**
     * Every envelope carries the same fixed MessageID, so each reply can be checked for echoing
     * it. The prefixes s, a, wsse, wst and ac are declared here so that the header and body
     * fragments passed in can use them without declaring their own.
     */
    static String envelope(String action, String header, String body) {
        return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" "
                + "xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" "
                + "xmlns:wst=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\" xmlns:ac=\"http://schemas.xmlsoap.org/ws/2006/12/authorization\">"
                + "<s:Header><a:Action s:mustUnderstand=\"1\">" + action + "</a:Action><a:MessageID>urn:uuid:0c6f0b1e-5e4a-4e2a-9d7c-1f6a1d2b3c4d"
                + "</a:MessageID>" + header + "</s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    @Test
    void discoveryEnrolmentAndOmaDmSession() throws Exception {
        HttpResponse<String> discovery = send("POST", "/EnrollmentServer/Discovery.svc", SOAP, envelope(
                "http://schemas.microsoft.com/windows/management/2012/01/enrollment/IDiscoveryService/Discover", "",
                "<Discover xmlns=\"http://schemas.microsoft.com/windows/management/2012/01/enrollment\"><request>"
                        + "<EmailAddress>user@smc.test</EmailAddress><RequestVersion>5.0</RequestVersion></request></Discover>")
                .getBytes(StandardCharsets.UTF_8), null);
        assertEquals(200, discovery.statusCode());
        // the services that it hands out on the server's address are served (config.core.winPhoneEnrollmentUrl)
        String server = "https://" + value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.ServerFqdn'");
        // Checks that the reply echoes the request's message id and that both service addresses
        // are built as https on the configured server name.
        assertTrue(discovery.body().contains("urn:uuid:0c6f0b1e-5e4a-4e2a-9d7c-1f6a1d2b3c4d")
                && discovery.body().contains(server + "/EnrollmentServer/PolicyService.svc")
                && discovery.body().contains(server + "/EnrollmentServer/Service.svc"), discovery.body());

        long customerId = customer();
        String customerName = (String) value("SELECT name FROM customer WHERE customerid = ?", customerId);
        long deviceId = device(customerId, "windowsdesktop", "enrolling");
        // The one-time password includes deviceId, so it differs per test device; the same user
        // and password go into credentials below.
        long enrol = transition(deviceId, "enroll", "enrollmentUser", "winuser", "enrollmentPassword", "one-time-" + deviceId);
        // The user name is sent as the customer's name, a backslash, then the enrolment user; the
        // one UsernameToken header serves both the policy and the enrolment calls.
        String credentials = "<wsse:Security><wsse:UsernameToken><wsse:Username>" + customerName + "\\winuser</wsse:Username>"
                + "<wsse:Password>one-time-" + deviceId + "</wsse:Password></wsse:UsernameToken></wsse:Security>";

        // the certificate policy that the device asks for with the enrolment's credentials before its request
        HttpResponse<String> policy = send("POST", "/EnrollmentServer/PolicyService.svc", SOAP, envelope(
                "http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy/IPolicy/GetPolicies", credentials,
                "<GetPolicies xmlns=\"http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy\"/>").getBytes(StandardCharsets.UTF_8), null);
        // RelatesTo must echo the fixed message id, and the policy must require keys of at least
        // 2048 bits.
        assertTrue(policy.statusCode() == 200 && policy.body().contains("<a:RelatesTo>urn:uuid:0c6f0b1e-5e4a-4e2a-9d7c-1f6a1d2b3c4d</a:RelatesTo>")
                && policy.body().contains("<minimalKeyLength>2048</minimalKeyLength>"), policy.body());

        // A PKCS#10 request for KEYS, signed with SHA256withRSA, DER-encoded and then
        // Base64-encoded for the BinarySecurityToken.
        String csr = Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=windows-device"),
                KEYS.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate())).getEncoded());
        HttpResponse<String> enrolment = send("POST", "/EnrollmentServer/Service.svc", SOAP, envelope(
                "http://schemas.microsoft.com/windows/pki/2009/01/enrollment/RST/wstep", credentials,
                "<wst:RequestSecurityToken><wst:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</wst:RequestType>"
                        + "<wsse:BinarySecurityToken>" + csr + "</wsse:BinarySecurityToken><ac:AdditionalContext>"
                        + "<ac:ContextItem Name=\"DeviceType\"><ac:Value>CIMClient_Windows</ac:Value></ac:ContextItem>"
                        + "<ac:ContextItem Name=\"ApplicationVersion\"><ac:Value>10.0.19045.0</ac:Value></ac:ContextItem>"
                        + "</ac:AdditionalContext></wst:RequestSecurityToken>").getBytes(StandardCharsets.UTF_8), null);
        assertEquals(200, enrolment.statusCode(), enrolment.body());
        // The server stores the OMA-DM client login on the device during enrolment; these are what
        // the token must carry.
        String user = property(deviceId, "OmaDmClientUsername");
        String password = property(deviceId, "OmaDmClientPassword");
        assertNotNull(property(deviceId, "Client WP MDM certificate"), enrolment.body());
        // With (?s) the pattern spans the whole multi-line body and keeps only the token text. If
        // nothing matches, replaceAll leaves the body as it is and the Base64 decode fails.
        String token = new String(Base64.getDecoder().decode(enrolment.body()
                .replaceAll("(?s).*<BinarySecurityToken[^>]*>([^<]+)</BinarySecurityToken>.*", "$1")), StandardCharsets.UTF_8);
        assertTrue(token.contains(user) && token.contains(password), token);
        // the OMA-DM address of the provisioning document (config.core.winPhoneServiceUrl), where the session below goes
        assertTrue(token.contains(server + "/client-api/winphone-mdm/" + deviceId), token);
        // the device's certificate (the token's last) names as its issuer the CA that the token puts in the root store (its first)
        List<X509Certificate> certificates = new ArrayList<>();
        // Each EncodedCertificate value is parsed as an X.509 certificate; the MIME decoder
        // tolerates line breaks inside the Base64.
        Matcher encoded = Pattern.compile("name=\"EncodedCertificate\" value=\"([^\"]+)\"").matcher(token);
        while (encoded.find()) {
            certificates.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getMimeDecoder().decode(encoded.group(1)))));
        }
        // Exactly three certificates are expected. Index 0 is the root-store CA and index 2 the
        // device's certificate, so the CA's subject must equal the device certificate's issuer.
        assertEquals(3, certificates.size(), token);
        assertEquals(certificates.get(0).getSubjectX500Principal(), certificates.get(2).getIssuerX500Principal());

        // the first message of the session authenticates the client, the second (the client accepts the server) starts management
        String init = "<Alert><CmdID>1</CmdID><Data>1201</Data></Alert><Replace><CmdID>2</CmdID><Item><Source><LocURI>./DevInfo/DevId"
                + "</LocURI></Source><Data>windows-" + deviceId + "</Data></Item></Replace>";
        // Message 1 with a wrong password: the reply must give a 401 status for the SyncHdr
        // instead of starting the session.
        HttpResponse<String> wrong = syncMl(deviceId, 1, basicCred(user, "wrong"), init);
        assertTrue(wrong.body().contains("<Cmd>SyncHdr</Cmd>") && wrong.body().contains("<Data>401</Data>"), wrong.body());
        // The same message with the enrolment's password is answered with 212 and marks the device
        // as bootstrapped.
        HttpResponse<String> session = syncMl(deviceId, 1, basicCred(user, password), init);
        assertTrue(session.body().contains("<Data>212</Data>"), "the client's credentials are accepted: " + session.body());
        assertEquals("1", property(deviceId, "OmaDmBootstrapped"));

        // Message 2 carries no Cred: it acknowledges the 212 for message 1 and returns the SwV
        // result, and the server answers with inventory requests.
        HttpResponse<String> management = syncMl(deviceId, 2, "", "<Status><CmdID>1</CmdID><MsgRef>1</MsgRef><CmdRef>0</CmdRef>"
                + "<Cmd>SyncHdr</Cmd><Data>212</Data></Status><Results><CmdID>2</CmdID><MsgRef>1</MsgRef><CmdRef>1</CmdRef><Item><Source>"
                + "<LocURI>./DevDetail/SwV</LocURI></Source><Data>10.0.19045.1</Data></Item></Results>");
        assertTrue(management.body().contains("./DevDetail/Ext/Microsoft/DeviceName"), "the management phase asks for the inventory: "
                + management.body());
        assertEquals("managed", value("SELECT managed FROM device WHERE deviceid = ?", deviceId));
        assertEquals(100, Devices.status(enrol), "the enrolment is complete");
    }

    /**
     * Builds a SyncML Cred of type auth-basic whose data is Base64 of "user:password"; an empty
     * cred string is also accepted by syncMl.
     */
    static String basicCred(String user, String password) {
        return "<Cred><Meta><Format xmlns=\"syncml:metinf\">b64</Format><Type xmlns=\"syncml:metinf\">syncml:auth-basic</Type></Meta><Data>"
                + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)) + "</Data></Cred>";
    }

    /**
     * Posts one SyncML message to the device's OMA-DM path. SessionID stays 1 and only MsgID
     * changes, so successive calls belong to one session. The Source LocURI matches the DevId sent
     * in init, and Final marks the message as complete.
     */
    static HttpResponse<String> syncMl(long deviceId, int msgId, String cred, String body) throws Exception {
        return send("POST", "/client-api/winphone-mdm/" + deviceId, SYNCML, ("<SyncML xmlns=\"SYNCML:SYNCML1.2\"><SyncHdr><VerDTD>1.2</VerDTD>"
                + "<VerProto>DM/1.2</VerProto><SessionID>1</SessionID><MsgID>" + msgId + "</MsgID><Target><LocURI>"
                + "https://localhost/client-api/winphone-mdm/" + deviceId + "</LocURI></Target><Source><LocURI>windows-" + deviceId
                + "</LocURI></Source>" + cred + "</SyncHdr><SyncBody>" + body + "<Final/></SyncBody></SyncML>").getBytes(StandardCharsets.UTF_8), null);
    }
}
