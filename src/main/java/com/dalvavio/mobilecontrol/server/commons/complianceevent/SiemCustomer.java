/*
 * Read-only holder of a customer's id and name. Code builds it with the two-argument constructor,
 * the no-argument constructor serves reflective creation, and unknown JSON properties are ignored.
 */
package com.dalvavio.mobilecontrol.server.commons.complianceevent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "customer" sub-object of a SiemLogEntry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SiemCustomer {

    private Long id;
    private String name;

    @SuppressWarnings("unused")
    public SiemCustomer() {
    }

    public SiemCustomer(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
