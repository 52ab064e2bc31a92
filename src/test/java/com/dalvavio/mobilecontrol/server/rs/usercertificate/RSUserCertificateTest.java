package com.dalvavio.mobilecontrol.server.rs.usercertificate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RSUserCertificateTest {

    @Test
    void dataArrivesBase64EncodedInTheFormParameter() {
        RSUserCertificate certificate = RSUserCertificate.valueOf(
                "{\"data\":\"cGtjczEyLWJ5dGVz\",\"password\":\"secret\",\"externalId\":\"ext-1\"}");

        assertArrayEquals("pkcs12-bytes".getBytes(StandardCharsets.US_ASCII), certificate.getData());
        assertEquals("secret", certificate.getPassword());
        assertEquals("ext-1", certificate.getExternalId());
    }
}
