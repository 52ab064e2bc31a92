/*
 * Holds one app entry of a profile as two string attributes that the Simple XML framework reads
 * and writes. Only the identifier attribute is required, so an absent name attribute leaves name
 * null.
 */
package com.dalvavio.mobilecontrol.android.profile;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

/**
 * An app named in a profile list: its display name and its package identifier.
 */
public class AppDescription implements Serializable {

    private static final long serialVersionUID = -7170339683917464102L;

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "identifier", required = true)
    private String identifier;

    public AppDescription() {
        // Simple XML calls this no-argument constructor before it fills the fields, so both fields
        // start as null.
        this(null, null);
    }

    public AppDescription(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
    }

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

}
