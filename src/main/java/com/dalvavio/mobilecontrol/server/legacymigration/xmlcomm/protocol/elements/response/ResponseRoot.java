/*
 * Top-level response binding that mirrors the request side: a SMARTMAN root holding one
 * xmlCommunication child. That child is required, so Simple XML fails to serialize a root whose
 * child is left null.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SMARTMAN", strict = false)
public class ResponseRoot {

    @Element(name = "xmlCommunication")
    private XMLCommElementResponse xmlCommElement;

    public void setXmlCommElement(XMLCommElementResponse xmlCommElement) {
        this.xmlCommElement = xmlCommElement;
    }

    public XMLCommElementResponse getXmlCommElement() {
        return xmlCommElement;
    }
}
