package com.dalvavio.mobilecontrol.server.ciscoise.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class CiscoISEActionXmlTest {

    @Test
    void sendMessageRequestCarriesIdentifiersAndMessage() throws Exception {
        String xml = "<ise_api><name>sendmessage</name><api_version>2</api_version>"
                + "<identifiers><identifier><macaddress>AABBCCDDEEFF</macaddress></identifier>"
                + "<identifier><username>jdoe</username></identifier></identifiers>"
                + "<message><message_header>Hi</message_header><message_body>Please reconnect</message_body></message>"
                + "</ise_api>";

        SendMessageRequest request = new SafePersister().read(SendMessageRequest.class, xml);

        assertEquals(2, request.getIdentifiers().size());
        assertEquals("AABBCCDDEEFF", request.getIdentifiers().get(0).getMacaddress());
        assertNull(request.getIdentifiers().get(1).getMacaddress());
        assertEquals("jdoe", request.getIdentifiers().get(1).getUsername());
        assertEquals("Hi", request.getMessage().getMessageHeader());
        assertEquals("Please reconnect", request.getMessage().getMessageBody());
    }

    @Test
    void actionRequestReadsIdentifiers() throws Exception {
        String xml = "<ise_api><name>action</name><api_version>2</api_version>"
                + "<identifiers><identifier><macaddress>112233445566</macaddress><username>jdoe</username></identifier>"
                + "</identifiers></ise_api>";

        ActionRequest request = new SafePersister().read(ActionRequest.class, xml);

        assertEquals("112233445566", request.getIdentifiers().get(0).getMacaddress());
        assertEquals("jdoe", request.getIdentifiers().get(0).getUsername());
    }

    @Test
    void actionResponseWritesOneDeviceEntryPerMac() throws Exception {
        ActionDevice device = new ActionDevice();
        device.setMacAddress("AABBCCDDEEFF");
        device.setResult(new Result(false, "device not registered"));
        ActionResponse response = new ActionResponse();
        response.setName("action");
        response.setApiVersion("1");
        response.setDeviceList(new ArrayList<>(Collections.singletonList(device)));

        StringWriter out = new StringWriter();
        new SafePersister().write(response, out);
        String xml = out.toString().replaceAll("\\s+", "");

        assertTrue(xml.startsWith("<ise_api><name>action</name><api_version>1</api_version><deviceList><device>"), xml);
        assertTrue(xml.contains("<macaddress>AABBCCDDEEFF</macaddress><result><action_status>false</action_status>"
                + "<failure_reason>devicenotregistered</failure_reason></result>"), xml);
    }
}
