package com.dalvavio.mobilecontrol.jobs;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;

/**
 * Device rows as an enrolment leaves them (the device in the customer's first group, its
 * properties, its transitions) and the device's own key, certificate and request signatures.
 */
final class Devices {

    /**
     * Built once when the class loads and shared by every device of the run, so a certificate sent
     * at enrolment matches every later signature.
     */
    static final KeyPair KEYS = keyPair();
    static final X509Certificate CERT = certificate(KEYS, "CN=smc-test-device");
    /**
     * A default client: it follows no redirects and keeps no cookies, so each request stands on
     * its own.
     */
    static final HttpClient HTTP = HttpClient.newHttpClient();

    private Devices() {
    }

    /** The customer of an admin who logged in once (the login made its default device group); returns its id. */
    static long customer() throws Exception {
        long customerId = adminOfNewCustomer().customerId;
        // the MTA's "New" gives a customer the mobile control feature (CustomerModelManager)
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) "
                + "VALUES (?, 'cloud.feature.f_mob', NOW(), 'test', 0, NULL, '1')", customerId);
        return customerId;
    }

    /** A device of the customer's first group on the platform's default os, with properties given as key, value, ... */
    static long device(long customerId, String platform, String managed, String... properties) throws Exception {
        // newDevice stores the properties; managed and email are then overwritten on the new row.
        long id = newDevice(customerId, platform, unique("dev"), properties);
        update("UPDATE device SET managed = ?, email = 'device@smc.test' WHERE deviceid = ?", managed, id);
        return id;
    }

    static void property(long deviceId, String key, String value) throws Exception {
        update("INSERT INTO deviceproperty (deviceid, propertykey, insertdate, insertedby, tan, type, value) "
                + "VALUES (?, ?, NOW(), 'test', 0, 'device', ?)", deviceId, key, value);
    }

    static String property(long deviceId, String key) throws Exception {
        return (String) value("SELECT value FROM deviceproperty WHERE deviceid = ? AND propertykey = ?", deviceId, key);
    }

    /** A started transition of the device, with properties given as key, value, ...; returns its id. */
    static long transition(long deviceId, String type, String... properties) throws Exception {
        // The customer comes from the device's group, not from a parameter. Status 2 is the
        // started state the javadoc names.
        long id = update("INSERT INTO transition (insertdate, insertedby, tan, errorcode, status, transitioncreator, transitiontype, "
                + "customerid, deviceid) SELECT NOW(), 'test', 0, 0, 2, 'admin', ?, g.customerid, d.deviceid "
                + "FROM device d JOIN devicegroup g ON g.devicegroupid = d.devicegroupid WHERE d.deviceid = ?", type, deviceId);
        // Properties come in key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < properties.length; i += 2) {
            update("INSERT INTO transition_property (propertykey, transitionid, insertdate, insertedby, tan, value) "
                    + "VALUES (?, ?, NOW(), 'test', 0, ?)", properties[i], id, properties[i + 1]);
        }
        return id;
    }

    static int status(long transitionId) throws Exception {
        return ((Number) value("SELECT status FROM transition WHERE transitionid = ?", transitionId)).intValue();
    }

    static String certificateBase64() throws Exception {
        return Base64.getEncoder().encodeToString(CERT.getEncoded());
    }

    /** The SMC app's mdm-signature: the SHA-256 of the body, encrypted with the device's private key. */
    static String appSignature(byte[] body) throws Exception {
        // This is an RSA encryption of the bare 32-byte digest, not a SHA256withRSA signature
        // (which wraps the digest in DigestInfo). The server must decrypt with the certificate's
        // public key and compare the digest.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEYS.getPrivate());
        return Base64.getEncoder().encodeToString(cipher.doFinal(MessageDigest.getInstance("SHA-256").digest(body)));
    }

    /** An Apple MDM client's mdm-signature: a detached CMS signature of the body with the device's certificate. */
    static String cmsSignature(byte[] body) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate());
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(signer, CERT));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(CERT)));
        // false makes the signature detached: the body is not embedded, so the verifier needs the
        // request body. The certificate is included so the verifier can take it from the
        // signature.
        return Base64.getEncoder().encodeToString(generator.generate(new CMSProcessableByteArray(body), false).getEncoded());
    }

    /** Sends a device's request with a body of the type that it accepts back (and its mdm-signature when given). */
    static HttpResponse<String> send(String method, String path, String type, byte[] body, String signature) throws Exception {
        // Accept repeats the Content-Type, so the answer comes back in the type the request was
        // sent in.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(URL + path)).header("Content-Type", type).header("Accept", type)
                .method(method, HttpRequest.BodyPublishers.ofByteArray(body));
        if (signature != null) {
            request.header("mdm-signature", signature);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The first request that the stand-in recorded in .run/services/&lt;service&gt;/requests.jsonl holding the text (waits up to 30 s), or null. */
    static String recorded(String service, String text) throws Exception {
        Path requests = Path.of(".run/services", service, "requests.jsonl");
        // 60 tries 500 ms apart make the 30 s. The file is reread each time because lines may be
        // appended while waiting; a missing file counts as empty.
        for (int i = 0; i < 60; i++) {
            String line = (Files.exists(requests) ? Files.readAllLines(requests) : List.<String>of()).stream()
                    .filter(l -> l.contains(text)).findFirst().orElse(null);
            if (line != null) {
                return line;
            }
            Thread.sleep(500);
        }
        return null;
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Checked exceptions are wrapped because the static field initialisers cannot throw
            // them.
            throw new IllegalStateException(e);
        }
    }

    private static X509Certificate certificate(KeyPair keys, String subject) {
        try {
            X500Name name = new X500Name(subject);
            // Valid from an hour before until a day after now, so a small clock difference with
            // the server does not make it not yet valid. It is self-signed, with subject and
            // issuer the same. nanoTime gives a fresh serial per run.
            Date from = new Date(System.currentTimeMillis() - 3600_000L);
            Date to = new Date(System.currentTimeMillis() + 86_400_000L);
            return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                    BigInteger.valueOf(System.nanoTime()), from, to, name, keys.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
