package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A key and value pair of an exported object (managed object, task, user or customer property).
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class CentralExportPropertyJSON {
    private String key;
    /**
     * The value stays a string whatever type the property has.
     */
    private String value;

    /**
     * Needed by Jackson to create the object before setting key and value.
     */
    public CentralExportPropertyJSON() {
    }

    public CentralExportPropertyJSON( String key, String value ) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey( String key ) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue( String value ) {
        this.value = value;
    }
}
