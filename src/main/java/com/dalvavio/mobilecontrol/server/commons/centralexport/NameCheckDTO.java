package com.dalvavio.mobilecontrol.server.commons.centralexport;

/**
 * Name and owning customer of an object, selected by the name checks of the central import.
 */
public class NameCheckDTO {

    /**
     * Both values are set once in the constructor; a null customerId is stored as given.
     */
    private final String name;

    private final Long customerId;

    public NameCheckDTO(String name, Long customerId) {
        this.name = name;
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public Long getCustomerId() {
        return customerId;
    }
}
