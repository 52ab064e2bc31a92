/*
 * Mutable holder filled through setters and addItem. The item list is created empty with the
 * object and kept for its whole lifetime.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.macospkg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Name, identifier and version of a macOS pkg and the components it installs.
public class MacOsPkgData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String identifier;

    private String version;

    private final List<MacOsPkgDataItem> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the live list, so changes made through it change this object.
     */
    public List<MacOsPkgDataItem> getItems() {
        return items;
    }

    /**
     * Appends in call order; duplicates and null are kept.
     */
    public void addItem(MacOsPkgDataItem item) {
        items.add(item);
    }

    @Override
    public String toString() {
        return "MacOsPkgData [name=" + name + ", identifier=" + identifier + ", version=" + version + ", items=" + items + "]";
    }
}
