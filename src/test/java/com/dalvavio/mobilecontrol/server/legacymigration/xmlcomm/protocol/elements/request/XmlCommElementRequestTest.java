package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import org.junit.jupiter.api.Test;

class XmlCommElementRequestTest {

    @Test
    void readsTheAuthenticationRequest() throws Exception {
        String xml = "<xmlCommunication protolevel=\"3\"><authRequest deviceId=\"42\" credentials=\"c3VtbWU=\"/></xmlCommunication>";

        XmlCommElementRequest request = new SafePersister().read(XmlCommElementRequest.class, xml);

        assertEquals(Integer.valueOf(3), request.getProtolevel());
        assertEquals("42", request.getAuthRequestElement().getDeviceId());
        assertEquals("c3VtbWU=", request.getAuthRequestElement().getCredentials());
        assertNull(request.getFinalElement());
    }
}
