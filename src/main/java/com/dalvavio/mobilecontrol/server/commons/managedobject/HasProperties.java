package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.util.Map;

/**
 * This interface marks a class with properties.
 */
public interface HasProperties extends HasId, HasOwner {

    /**
     * gets the value for the given property key
     * 
     * @param propertyKey
     *            the property key
     * @return the value for the given property key
     */
    String getPropertyValue(final String propertyKey);

    /**
     * sets a propertyKey/value pair in the map
     * 
     * @param propertyKey
     *            the property key
     * @param propertyValue
     *            the property value
     */
    void setProperty(final String propertyKey, final String propertyValue);

    /**
     * gets the property map
     * 
     * @return property map
     */
    Map<String, IsProperty> getProperties();

    /**
     * Removes the property with the given key from this object's properties.
     */
    void removeProperty(String propertyKey);

}
