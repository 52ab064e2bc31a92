package com.dalvavio.mobilecontrol.server.commons.managedobject;

/**
 * Basic interface for a profile attribute
 */
public interface IsProperty {

    /**
     * Property with a key and a string value, linked to its owning object.
     */
    String getValue();

    void setValue(String value);

    String getPropertyKey();

    void setPropertyKey(String propertyKey);

    HasProperties getOwnerObject();

}
