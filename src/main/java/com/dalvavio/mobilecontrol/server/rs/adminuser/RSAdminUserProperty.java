/*
 * Turns one MdmUserProperty into a key and value pair for REST output. With its no-argument
 * constructor and setters it can also be bound from a request body.
 */
package com.dalvavio.mobilecontrol.server.rs.adminuser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST view of one admin user property as key and value.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAdminUserProperty {

    @XmlElement(required = true, nillable = false)
    protected String propertyKey;

    /**
     * Required but nillable: a null value is still written, as a nil element in XML.
     */
    @XmlElement(required = true, nillable = true)
    protected String propertyValue;

    /**
     * Copies key and value once, so later changes to the source property do not reach this object;
     * a null property throws NullPointerException.
     */
    public RSAdminUserProperty(MdmUserProperty property) {
        this.propertyKey = property.getPropertyKey();
        this.propertyValue = property.getValue();
    }

    public RSAdminUserProperty() {
    }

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
