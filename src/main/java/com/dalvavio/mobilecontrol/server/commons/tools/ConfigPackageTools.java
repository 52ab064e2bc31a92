/*
 * Scans a zipped configuration package for an init.xml entry and returns the text of its first
 * Service element as the server's base service URL. The entry is buffered fully, decoded with the
 * UnicodeLittle charset, trimmed to start at its DataRoot element and then read with a hardened
 * StAX event reader. Every failure surfaces as a ParseException.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Tools to work with configuration packages.
 */
public class ConfigPackageTools {

    private static final String FILENAME_INIT_XML = "init.xml";
    private static final String CHARSET_INIT_XML = "UnicodeLittle";
    private static final String ELEMENT_DATA_ROOT = "<DataRoot>";
    private static final String ELEMENT_SERVICE = "Service";

    private ConfigPackageTools() {

    }

    /**
     * Extracts service base URL to reach the Mobile Control server from given
     * config package input stream.
     * 
     * @param configPackageIn zipped config package containing an init.xml
     * @return Base service URL
     * @throws ParseException if the package could not be read or contains no service URL
     */
    public static String extractServiceUrl(InputStream configPackageIn) throws ParseException  {
        try (
                ZipInputStream zipIn = new ZipInputStream(configPackageIn)
        ) {
            ZipEntry entry = null;
            while ((entry = zipIn.getNextEntry()) != null) {
                // The name match ignores case, so an entry named INIT.XML is also read; all other
                // entries are skipped.
                if (!FILENAME_INIT_XML.equalsIgnoreCase(entry.getName())) {
                    continue;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                byte[] buffer = new byte[1024];
                // Reads from a ZipInputStream end at the end of the current entry, so only
                // init.xml's bytes are buffered.
                while ((len = zipIn.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                String content = (new String(baos.toByteArray(), CHARSET_INIT_XML));

                // Anything before the DataRoot tag, such as an XML declaration, is dropped so the
                // parser starts there. This literal match only finds the tag when it is written
                // without attributes.
                int pos = content.indexOf(ELEMENT_DATA_ROOT);
                if (pos < 0) {
                    throw new ParseException("could not find <DataRoot> element in xml \"" + content + "\"");
                }
                content = content.substring(pos);

                XMLInputFactory factory = XMLTools.getHardenedXmlInputFactory();
                XMLEventReader eventReader;

                Reader reader = new StringReader(content);
                eventReader = factory.createXMLEventReader(reader);

                while (eventReader.hasNext()) {
                    XMLEvent event = eventReader.nextEvent();
                    switch (event.getEventType()) {
                        case XMLEvent.START_DOCUMENT:
                            break;
                        case XMLEvent.START_ELEMENT:
                            StartElement startElement = event.asStartElement();
                            if (ELEMENT_SERVICE.equals(startElement.getName().getLocalPart())) {
                                // getElementText returns the Service element's text content and
                                // throws if Service contains child elements.
                                return eventReader.getElementText();
                            }
                        default:
                            break;
                    }
                }

            }
        } catch (Exception e) {
            // Zip, decoding and XML errors are all rethrown as ParseException.
            throw new ParseException(e);
        }
        // Reached when no init.xml entry contains a Service element, including when the package
        // has no init.xml at all.
        throw new ParseException("could not find service url in file");
    }
    
}
