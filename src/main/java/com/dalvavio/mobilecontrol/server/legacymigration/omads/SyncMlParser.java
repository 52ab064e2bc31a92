/*
 * Collects the text of the Type and Data elements nested inside a SyncML Cred element during a SAX
 * parse. XMLReaderAdapter registers itself as the content handler of the wrapped reader, so the
 * overridden callbacks receive the events and set or clear three flags. Callers run parse once and
 * then read the two getters. Field state is never reset, so a fresh instance is used per message.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.omads;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX Parser for the oma data sync protocol.
 */
public class SyncMlParser extends XMLReaderAdapter {

    /**
     * Element names are matched against qualified names, ignoring case.
     */
    private static final String DATA = "Data";
    private static final String TYPE = "Type";
    private static final String CRED = "Cred";

    private boolean inCred;
    private boolean inCredType;
    private boolean inCredData;

    private String credData;
    private String credType;

    /**
     * Throws SAXException if no XMLReader can be created or a feature is not supported.
     */
    public SyncMlParser() throws SAXException {
        super(createReader());
    }

    // reader that resolves no external entities or DTDs
    private static XMLReader createReader() throws SAXException {
        XMLReader reader = XMLReaderFactory.createXMLReader();
        // Turning off external entities and external DTD loading keeps parsing limited to the
        // message bytes.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Type and Data count only while inside Cred, so other Type or Data elements in the
        // message are ignored.
        if (qName.equalsIgnoreCase(CRED)) {
            inCred = true;
        } else if (inCred && qName.equalsIgnoreCase(TYPE)) {
            inCredType = true;
            // Resetting on each start tag keeps only the last Type or Data seen within Cred.
            credType = null;
        } else if (inCred && qName.equalsIgnoreCase(DATA)) {
            inCredData = true;
            credData = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (inCredData) {
            // SAX may deliver one text node in several chunks, so the chunks are concatenated.
            credData = credData == null ? new String(ch, start, length) : credData + new String(ch, start, length);
        } else if (inCredType) {
            credType = credType == null ? new String(ch, start, length) : credType + new String(ch, start, length);
        }
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // End tags clear flags regardless of nesting, so any closing Type or Data ends capture.
        if (qName.equalsIgnoreCase(CRED)) {
            inCred = false;
        } else if (qName.equalsIgnoreCase(TYPE)) {
            inCredType = false;
        } else if (qName.equalsIgnoreCase(DATA)) {
            inCredData = false;
        }
    }

    public String getCredData() {
        return credData;
    }

    public String getCredType() {
        return credType;
    }
}
