/*
 * Describes the target location of a command item as a Target XML element. LocURI is required,
 * while LocName and Filter may be absent, and unknown children are skipped when reading because
 * strict is false.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Target", strict = false)
public class Target {

    @Element(name = "LocURI")
    private String locURI;

    @Element(name = "LocName", required = false)
    private String locName;

    @Element(name = "Filter", required = false)
    private Filter filter;

    /**
     * Every constructor funnels into the three-argument one, passing null for each part not given.
     */
    public Target() {
        this(null, null, null);
    }

    public Target(String locURI) {
        this(locURI, null, null);
    }

    public Target(String locURI, String locName, Filter filter) {
        this.locURI = locURI;
        this.locName = locName;
        this.filter = filter;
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

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
