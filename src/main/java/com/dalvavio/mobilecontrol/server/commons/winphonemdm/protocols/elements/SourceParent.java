/*
 * Wraps a single required LocURI in a SourceParent XML element; the no-argument constructor leaves
 * it null until set.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SourceParent", strict = false)
public class SourceParent {

    @Element(name = "LocURI")
    private String locURI;

    public SourceParent() {
        this(null);
    }

    public SourceParent(String locURI) {
        this.locURI = locURI;
    }

    public String getLocURI() {
        return locURI;
    }

    public void setLocURI(String locURI) {
        this.locURI = locURI;
    }
}
