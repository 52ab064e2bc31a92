/*
 * Wraps a single required LocURI in a TargetParent XML element; the no-argument constructor leaves
 * it null until set.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TargetParent", strict = false)
public class TargetParent {

    @Element(name = "LocURI")
    private String locURI;

    public TargetParent() {
        this(null);
    }

    public TargetParent(String locURI) {
        this.locURI = locURI;
    }

    public String getLocURI() {
        return locURI;
    }

    public void setLocURI(String locURI) {
        this.locURI = locURI;
    }
}
