package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers for reading the SOAP messages of the enrollment protocol.
 */
public class DOMTools {

	private DOMTools() {
	}

	/**
	 * parses the xml namespace aware, with the hardened parser settings
	 */
	public static Document documentFromString(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = XMLTools.getHardenedDocumentBuilderFactory();
		// The lookups below go by namespace and local name. A parse without namespace awareness
		// leaves local names unset, so nothing would match.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * all descendant elements of parent with the given namespace and local name, in document order
	 */
	public static List<Element> getElementsByTagNameNS(Element parent, String namespaceURI, String localName) {
		NodeList nodes = parent.getElementsByTagNameNS(namespaceURI, localName);
		// The NodeList is live, so it is copied into a list that later DOM changes do not alter.
		List<Element> elements = new ArrayList<>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	/**
	 * the first descendant element of parent with the given namespace and local name, null if there is none
	 */
	public static Element getFirstElementByTagNameNS(Element parent, String namespaceURI, String localName) {
		NodeList nodes = parent.getElementsByTagNameNS(namespaceURI, localName);
		// Matches come in document order, so this is the earliest descendant, not necessarily a
		// direct child.
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	/**
	 * the text content of the element
	 */
	public static String getElementText(Element element) {
		// This joins all descendant text untrimmed, so whitespace around the value is kept.
		return element.getTextContent();
	}
}
