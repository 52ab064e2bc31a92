/*
 * Read-only holder of a device's id, name and operating system string. Code builds it with the
 * three-argument constructor, the no-argument constructor serves reflective creation, and unknown
 * JSON properties are ignored.
 */
package com.dalvavio.mobilecontrol.server.commons.complianceevent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "device" sub-object of a SiemLogEntry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SiemDevice {

    private Long id;
    private String name;
    private String os;

    @SuppressWarnings("unused")
    public SiemDevice() {
    }

    public SiemDevice(Long id, String name, String os) {
        this.id = id;
        this.name = name;
        this.os = os;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }
}
