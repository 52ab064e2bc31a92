/*
 * Sends a SCEP GetCACert for an Android device of a fresh customer that has no stored CA yet. It
 * expects a 200 answer with the CA/RA content type and a PKCS#7 chain of two certificates, and an
 * RA key store saved as a customer property afterwards.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.CertificateFactory;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/** An Android device's SCEP GetCACert (clientapi/webinterface/scep/ScepInterface, backend/scep/SCEPBean). */
class AndroidScepJobTest {

    @Test
    void getCaCertOfACustomerWithoutCaCreatesItsCaAndRa() throws Exception {
        Session admin = adminOfNewCustomer();
        long deviceId = newDevice(admin.customerId, "android", unique("phone"));
        // Precondition: with no CA key store stored, the request itself must create the CA.
        assertNull(value("SELECT 1 FROM customerproperty WHERE customerid = ? AND propertykey = 'X509_CA_PKCS12'", admin.customerId));

        HttpResponse<byte[]> answer = admin.client.send(HttpRequest.newBuilder(
                URI.create(URL + "/client-api/scep/" + deviceId + "?operation=GetCACert")).GET().build(), HttpResponse.BodyHandlers.ofByteArray());

        assertEquals(200, answer.statusCode());
        assertEquals("application/x-x509-ca-ra-cert", answer.headers().firstValue("Content-Type").orElse(""));
        // the PKCS#7 chain holds the customer's CA and RA certificates
        assertEquals(2, CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(answer.body())).size());
        // The RA key store must be saved alongside the new CA.
        assertNotNull(value("SELECT 1 FROM customerproperty WHERE customerid = ? AND propertykey = 'X509_RA_PKCS12'", admin.customerId));
    }
}
