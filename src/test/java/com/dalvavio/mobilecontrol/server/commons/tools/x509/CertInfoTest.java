package com.dalvavio.mobilecontrol.server.commons.tools.x509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class CertInfoTest {

    private static X509Certificate selfSigned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=test");
        Date notAfter = new Date(System.currentTimeMillis() + 86_400_000L);
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(), notAfter, name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    @Test
    void readsPemAndBase64AndFingerprintIsSha256() throws Exception {
        X509Certificate certificate = selfSigned();
        String b64 = Base64.encodeBase64String(certificate.getEncoded());
        String pem = "-----BEGIN CERTIFICATE-----\n" + new String(Base64.encodeBase64Chunked(certificate.getEncoded()), java.nio.charset.StandardCharsets.US_ASCII)
                .replace("\r", "") + "-----END CERTIFICATE-----\n";

        CertInfo fromPem = CertInfo.readCertificate(pem);
        CertInfo fromB64 = CertInfo.readCertificate(b64);

        assertEquals(b64, fromPem.getB64ASN1DER());
        assertEquals(fromPem.getFingerprint(), fromB64.getFingerprint());
        assertEquals(Base64.encodeBase64String(DigestUtils.sha256(certificate.getEncoded())), fromPem.getFingerprint());
        assertArrayEquals(DigestUtils.sha256(certificate.getEncoded()), fromPem.getSha256Hash());
        assertEquals(certificate.getNotAfter(), fromPem.getValidTo());
        assertEquals("CN=test", fromPem.getIssuer());
    }

    @Test
    void rejectsMissingData() {
        assertThrows(CertificateException.class, () -> CertInfo.readCertificate(""));
        assertThrows(CertificateException.class, () -> CertInfo.readCertificate(null));
    }
}
