/*
 * Builds JAXP factories for DOM parsing, XSLT transformation and StAX streaming with DTDs,
 * external entities and external resource access turned off. Each method returns a new, separately
 * configured factory. If the DOM or transformer factory rejects a feature, the method throws
 * IllegalStateException instead of returning a partly configured factory.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * Factories for XML parsing and transforming that are protected against XXE: no DTDs, no external
 * entities, no external stylesheets or schemas.
 */
public class XMLTools {

    private XMLTools() {
    }

    public static DocumentBuilderFactory getHardenedDocumentBuilderFactory() {
        // newDefaultInstance uses the JDK's built-in implementation rather than one found by
        // service lookup, so the feature names below apply to that parser.
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
        try {
            // Rejecting any DOCTYPE is the main guard. The entity and external DTD switches below
            // still take effect if this feature is removed.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("could not harden DocumentBuilderFactory", e);
        }
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        // An empty string allows no protocol, so external DTD and schema references are refused.
        dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        return dbf;
    }

    public static TransformerFactory getHardenedTransformerFactory() {
        final TransformerFactory tf = TransformerFactory.newInstance();
        try {
            tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException("could not harden TransformerFactory", e);
        }
        tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        return tf;
    }

    public static XMLInputFactory getHardenedXmlInputFactory() {
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory;
    }
}
