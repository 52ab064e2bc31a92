/*
 * A SIEM log record made of a timestamp, a severity, nested customer and device objects, a type
 * and an info text. toJsonString serialises it with a shared Jackson mapper. The getters exist so
 * that Jackson can read the private fields.
 */
package com.dalvavio.mobilecontrol.server.commons.complianceevent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.StringWriter;

import org.jboss.logging.Logger;

/**
 * Affects only deserialisation: unknown JSON properties are ignored instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SiemLogEntry {

    private static final Logger LOGGER = Logger.getLogger(SiemLogEntry.class);

    private long timestamp;
    private String severity;

    /**
     * Serialised as the nested "customer" object.
     */
    @JsonProperty("customer")
    private SiemCustomer customer;

    /**
     * Serialised as the nested "device" object.
     */
    @JsonProperty("device")
    private SiemDevice device;

    private String type;
    private String info;

    /**
     * No-argument constructor, kept for Jackson.
     */
    @SuppressWarnings("unused")
    public SiemLogEntry() {
    }

    /**
     * Packs the flat customer and device values into their nested objects.
     */
    public SiemLogEntry(long timestamp, String severity, Long customerId, String customerName,
                        Long deviceId, String deviceName, String deviceOs,
                        String type, String info) {
        this.timestamp = timestamp;
        this.severity = severity;
        this.customer = new SiemCustomer(customerId, customerName);
        this.device = new SiemDevice(deviceId, deviceName, deviceOs);
        this.type = type;
        this.info = info;
    }
    
    /**
     * Writes into a StringWriter with OBJECT_MAPPER_UNCONFIGURED. On any exception the error is
     * logged, and whatever the writer holds so far is returned, which may be partial or empty.
     */
    public String toJsonString() {
        final StringWriter sw = new StringWriter();
        try {
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(sw, this);
        } catch (Exception e) {
            LOGGER.error("could not write json string for SIEM log", e);
        }
        return sw.toString();
    }

    /**
     * Jackson reads these getters to emit the private fields, which explains the unused-warning
     * suppressions.
     */
    @SuppressWarnings("unused")
    public long getTimestamp() {
        return timestamp;
    }

    @SuppressWarnings("unused")
    public String getSeverity() {
        return severity;
    }

    @SuppressWarnings("unused")
    public SiemCustomer getCustomer() {
        return customer;
    }

    @SuppressWarnings("unused")
    public SiemDevice getDevice() {
        return device;
    }

    @SuppressWarnings("unused")
    public String getType() {
        return type;
    }

    @SuppressWarnings("unused")
    public String getInfo() {
        return info;
    }
}
