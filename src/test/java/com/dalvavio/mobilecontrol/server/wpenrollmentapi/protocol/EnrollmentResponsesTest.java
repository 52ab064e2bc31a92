package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class EnrollmentResponsesTest {

    private static final String XMLNS_ADDRESSING = "http://www.w3.org/2005/08/addressing";
    private static final String XMLNS_UTILITY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private static final String XMLNS_SECEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String XMLNS_POLICY = "http://schemas.microsoft.com/windows/pki/2009/01/enrollmentpolicy";

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Document document, String namespace, String name) {
        return document.getElementsByTagNameNS(namespace, name).item(0).getTextContent();
    }

    @Test
    void getPoliciesResponseRelatesToTheRequestAndNamesTheHashAlgorithm() throws Exception {
        Document document = parse(GetPoliciesResponse.createGetPoliciesResponse("urn:uuid:7b54cd7b-c8cc-4e36-add1-22fd4685b77d"));
        assertEquals("urn:uuid:7b54cd7b-c8cc-4e36-add1-22fd4685b77d", text(document, XMLNS_ADDRESSING, "RelatesTo"));
        assertEquals(XMLNS_POLICY + "/IPolicy/GetPoliciesResponse", text(document, XMLNS_ADDRESSING, "Action"));
        assertEquals("2048", text(document, XMLNS_POLICY, "minimalKeyLength"));
        // the policy refers to the hash algorithm by the id of the listed OID
        assertEquals(text(document, XMLNS_POLICY, "hashAlgorithmOIDReference"), text(document, XMLNS_POLICY, "oIDReferenceID"));
    }

    @Test
    void securityTokenResponseCarriesTheEncodedTokenAndAFiveMinuteTimestamp() throws Exception {
        byte[] token = "<wap-provisioningdoc version=\"1.1\"/>".getBytes(StandardCharsets.UTF_8);
        Instant created = Instant.parse("2026-01-02T03:04:05.678Z");
        Document document = parse(SecurityTokenResponse.createRequestSecurityTokenResponse("urn:uuid:9a8c", token, created));

        assertEquals("urn:uuid:9a8c", text(document, XMLNS_ADDRESSING, "RelatesTo"));
        assertEquals("2026-01-02T03:04:05.678Z", text(document, XMLNS_UTILITY, "Created"));
        assertEquals("2026-01-02T03:09:05.678Z", text(document, XMLNS_UTILITY, "Expires"));
        Element binaryToken = (Element) document.getElementsByTagNameNS(XMLNS_SECEXT, "BinarySecurityToken").item(0);
        assertEquals("http://schemas.microsoft.com/5.0.0.0/ConfigurationManager/Enrollment/DeviceEnrollmentProvisionDoc",
                binaryToken.getAttribute("ValueType"));
        assertArrayEquals(token, Base64.getDecoder().decode(binaryToken.getTextContent()));
    }
}
