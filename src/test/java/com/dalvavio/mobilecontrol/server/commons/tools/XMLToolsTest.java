package com.dalvavio.mobilecontrol.server.commons.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class XMLToolsTest {

    @Test
    void parsesPlainXmlButRejectsDoctype() throws Exception {
        assertEquals("a", XMLTools.getHardenedDocumentBuilderFactory().newDocumentBuilder()
                .parse(new ByteArrayInputStream("<a/>".getBytes(StandardCharsets.UTF_8))).getDocumentElement().getNodeName());

        String xxe = "<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>";
        assertThrows(SAXException.class, () -> XMLTools.getHardenedDocumentBuilderFactory().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xxe.getBytes(StandardCharsets.UTF_8))));
    }
}
