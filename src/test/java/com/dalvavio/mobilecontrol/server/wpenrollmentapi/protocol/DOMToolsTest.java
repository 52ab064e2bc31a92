package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class DOMToolsTest {

    private static final String XML = "<s:Envelope xmlns:s=\"urn:s\" xmlns:a=\"urn:a\" xmlns:b=\"urn:b\">"
            + "<b:Item>other</b:Item><a:Item>first</a:Item><a:Item>second</a:Item></s:Envelope>";

    @Test
    void findsElementsByNamespaceAndLocalName() throws Exception {
        final Element root = DOMTools.documentFromString(XML).getDocumentElement();

        assertEquals("first", DOMTools.getElementText(DOMTools.getFirstElementByTagNameNS(root, "urn:a", "Item")));
        final List<String> texts = DOMTools.getElementsByTagNameNS(root, "urn:a", "Item").stream()
                .map(DOMTools::getElementText).collect(Collectors.toList());
        assertEquals(List.of("first", "second"), texts);
        assertNull(DOMTools.getFirstElementByTagNameNS(root, "urn:c", "Item"));
    }

    // the hardened parser refuses documents with a DOCTYPE
    @Test
    void rejectsDoctype() {
        assertThrows(Exception.class,
                () -> DOMTools.documentFromString("<!DOCTYPE x [<!ENTITY e \"v\">]><x>&e;</x>"));
    }
}
