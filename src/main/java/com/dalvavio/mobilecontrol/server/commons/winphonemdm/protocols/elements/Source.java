/*
 * Holds the source location of a command item as a Source XML element with a required LocURI and
 * an optional LocName. Because strict is false, unknown child elements are ignored when reading.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Source", strict = false)
public class Source {

    @Element(name = "LocURI")
    private String locURI;

    @Element(name = "LocName", required = false)
    private String locName;

    public Source() {
        this(null, null);
    }

    public Source(String locURI) {
        this(locURI, null);
    }

    public Source(String locURI, String locName) {
        this.locURI = locURI;
        this.locName = locName;
    }

    public String getLocURI() {
        return locURI;
    }

    public void setLocURI(String locURI) {
        this.locURI = locURI;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }
}
