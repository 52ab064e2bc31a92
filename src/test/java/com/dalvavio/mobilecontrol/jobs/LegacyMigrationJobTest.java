/*
 * Tests the legacy migration endpoints with requests built by hand. The XML servlet checks a
 * device login against that device's properties: the password there is RC4-encrypted with the key
 * the server is configured with, and each attempt is answered against the nonce stored for the
 * device. The NAC endpoint accepts a body only with a CMS signature whose signer certificate has
 * its SHA-256 fingerprint registered as a customer property, and then lists that customer's MAC
 * addresses.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.legacymigration.RC4;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** The legacy server's devices and NAC appliances on server/legacymigration. */
class LegacyMigrationJobTest {

    /** The legacy server's key that configure.cli sets as the system property legacymigration.rc4.key. */
    private static final String RC4_KEY = "smc-legacy-rc4-key";

    /**
     * Hashes the parts in the given order as one input and returns the digest in standard Base64;
     * with no parts it is the digest of empty input.
     */
    private static String sha256B64(byte[]... parts) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            sha.update(part);
        }
        return Base64.getEncoder().encodeToString(sha.digest());
    }

    private static HttpResponse<String> xmlServlet(long deviceId, String password, byte[] nonce) throws Exception {
        // The credentials are Base64(SHA-256(Base64(SHA-256("legacy:" + password)) + ":" +
        // nonce)); the user name legacy matches the XmlCommunicationClientUsername that each test
        // stores.
        String credentials = sha256B64((sha256B64(("legacy:" + password).getBytes(StandardCharsets.UTF_8)) + ":").getBytes(StandardCharsets.UTF_8), nonce);
        // A new Session per call, so no cookie links one attempt to the next.
        return new Session().send(HttpRequest.newBuilder(URI.create(URL + "/legacymigration/XmlServlet")).POST(HttpRequest.BodyPublishers.ofString(
                "<SMARTMAN><xmlCommunication protolevel=\"4\"><authRequest deviceId=\"" + deviceId + "\" credentials=\"" + credentials
                        + "\"/></xmlCommunication></SMARTMAN>")));
    }

    @Test
    void xmlServletAcceptsTheDevicesStoredPasswordAndRefusesNull() throws Exception {
        Session admin = adminOfNewCustomer();
        byte[] nonce = "nonce-0123456789".getBytes(StandardCharsets.UTF_8);
        // Stores the password as the server reads it: RC4 with the configured key, then Base64.
        String stored = Base64.getEncoder().encodeToString(new RC4(RC4_KEY.getBytes(StandardCharsets.UTF_8)).crypt("Legacy-pw-1".getBytes(StandardCharsets.UTF_8)));
        long deviceId = newDevice(admin.customerId, "android", unique("legacy"), "XmlCommunicationClientUsername", "legacy",
                "XmlCommunicationClientPassword", stored, "XmlCommunicationClientNonce", Base64.getEncoder().encodeToString(nonce));

        // The literal text null as password is refused: 200 with a next nonce rather than the 204
        // of a success.
        HttpResponse<String> refused = xmlServlet(deviceId, "null", nonce);
        assertEquals(200, refused.statusCode());
        assertTrue(refused.body().contains("nextNonce"), refused.body());

        // The refused attempt left a nonce in the device's properties; the second attempt must
        // hash with that value, not the first nonce.
        byte[] next = Base64.getDecoder().decode((String) value(
                "SELECT value FROM deviceproperty WHERE deviceid = ? AND propertykey = 'XmlCommunicationClientNonce'", deviceId));
        HttpResponse<String> migrated = xmlServlet(deviceId, "Legacy-pw-1", next);
        assertEquals(204, migrated.statusCode(), migrated.body());
        // On success the app configuration arrives Base64url-encoded in a header; it must end by
        // naming the device to migrate.
        String config = new String(Base64.getUrlDecoder().decode(migrated.headers().firstValue("X-App-Configuration").orElseThrow()), StandardCharsets.UTF_8);
        assertTrue(config.endsWith("&migrateDevice=" + deviceId), config);
    }

    @Test
    void xmlServletKeepsTheAppCertificateOfADeviceWhoseLoginIsRefused() throws Exception {
        Session admin = adminOfNewCustomer();
        byte[] nonce = "nonce-0123456789".getBytes(StandardCharsets.UTF_8);
        String stored = Base64.getEncoder().encodeToString(new RC4(RC4_KEY.getBytes(StandardCharsets.UTF_8)).crypt("Legacy-pw-1".getBytes(StandardCharsets.UTF_8)));
        long deviceId = newDevice(admin.customerId, "android", unique("legacy"), "XmlCommunicationClientUsername", "legacy",
                "XmlCommunicationClientPassword", stored, "XmlCommunicationClientNonce", Base64.getEncoder().encodeToString(nonce),
                "Client SMC App certificate", "app-certificate");

        HttpResponse<String> refused = xmlServlet(deviceId, "Legacy-pw-2", nonce);
        assertEquals(200, refused.statusCode());
        assertTrue(refused.body().contains("nextNonce"), refused.body());
        // The refused login must leave the app certificate property as it was.
        assertEquals("app-certificate", value(
                "SELECT value FROM deviceproperty WHERE deviceid = ? AND propertykey = 'Client SMC App certificate'", deviceId));
    }

    @Test
    void nacListNamesTheCustomersMacsWithoutTheStoredPrefix() throws Exception {
        Session admin = adminOfNewCustomer();
        // The MAC is stored with a mac: prefix; the list must show it bare.
        newDevice(admin.customerId, "android", unique("nac"), "Wi-Fi MAC address", "mac:0A1B2C3D4E60");

        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=SMCNAC " + unique("appliance"));
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        // Self-signed certificate, valid from 60000 ms before now to 3600000 ms after, so it is
        // current when the server checks it.
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), name, keys.getPublic()).build(signer);
        // Registers the hex SHA-256 of the certificate's DER encoding under
        // nac.cert.v2.fingerprint.1, which ties this signer to this customer.
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, value) VALUES (?, 'nac.cert.v2.fingerprint.1', NOW(), 'test', 0, ?)",
                admin.customerId, AdditionalStringUtils.byteToHexStr(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())));
        CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
        cms.addCertificates(new JcaCertStore(java.util.List.of(cert)));
        // generate without an encapsulation flag makes a detached signature over the bytes of
        // list, so the server checks it against the POST body, which must be the same text.
        String signature = Base64.getEncoder().encodeToString(cms.generate(new CMSProcessableByteArray("list".getBytes(StandardCharsets.UTF_8))).getEncoded());

        HttpResponse<String> list = new Session().send(HttpRequest.newBuilder(URI.create(URL + "/legacymigration/nac"))
                .header("mdm-signature", signature).POST(HttpRequest.BodyPublishers.ofString("list")));
        assertEquals(200, list.statusCode(), list.body());
        // Newlines on both sides make the MAC match only as a whole line of the list.
        assertTrue(list.body().contains("\n0A1B2C3D4E60\n"), list.body());
        assertFalse(list.body().contains("MAC0A1B2C3D4E60"), list.body());
    }
}
