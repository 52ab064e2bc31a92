/*
 * Plain serializable bean exchanged as JSON with the model mapping service: Jackson builds it
 * through the no-argument constructor and the setters when reading, and leaves out null fields
 * when writing.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * One device model as the model mapping service knows it: the raw platform, manufacturer and
 * model a device reports, and the display names the service resolved for them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Mapping implements Serializable {

    private static final long serialVersionUID = -2214466120498611874L;

    private String platform;
    private String manufacturer;
    private String model;
    /**
     * displayName and manufacturerName are the resolved names; they stay null until a response
     * fills them.
     */
    private String displayName;
    private String manufacturerName;

    /**
     * Needed by Jackson, which creates the instance first and then calls the setters.
     */
    public Mapping() {
    }

    /**
     * Fills only the three raw keys, so displayName and manufacturerName stay null and are omitted
     * from the JSON sent out.
     */
    public Mapping(String platform, String manufacturer, String model) {
        this.platform = platform;
        this.manufacturer = manufacturer;
        this.model = model;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    @Override
    public String toString() {
        return "Mapping [platform=" + platform + ", manufacturer=" + manufacturer + ", model=" + model
                + ", displayName=" + displayName + ", manufacturerName=" + manufacturerName + "]";
    }
}
