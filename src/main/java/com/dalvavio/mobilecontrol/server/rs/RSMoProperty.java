/*
 * Plain data holder with no logic: a key and a value that JAXB and Jackson map by name through the
 * getters and setters. RSAppDetailedResult builds one per app property, and RSApp receives a list
 * of them.
 */
package com.dalvavio.mobilecontrol.server.rs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST view of one managed-object property as key and value.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSMoProperty {

    @XmlElement(required = true, nillable = false)
    protected String propertyKey;

    /**
     * Unlike the key, the value may be left out or sent as nil.
     */
    @XmlElement(required = false, nillable = true)
    protected String propertyValue;

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}
