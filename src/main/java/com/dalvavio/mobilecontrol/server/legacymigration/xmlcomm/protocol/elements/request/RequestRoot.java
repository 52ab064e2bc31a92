/*
 * Top-level request binding for Simple XML: a SMARTMAN root wrapping one xmlCommunication child.
 * That child is required, so parsing fails when it is missing, while unknown siblings are ignored
 * because strict is false.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SMARTMAN", strict = false)
public class RequestRoot {

    @Element(name = "xmlCommunication")
    private XmlCommElementRequest xmlCommElement;

    public void setXmlCommElement(XmlCommElementRequest xmlCommElement) {
        this.xmlCommElement = xmlCommElement;
    }

    public XmlCommElementRequest getXmlCommElement() {
        return xmlCommElement;
    }
}
