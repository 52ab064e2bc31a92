/*
 * Carries one event: its type, severity and parameter map, the customer and device it concerns,
 * and the report time as a string. Every field except the device is final, and setDevice can
 * replace the device later. toString reduces the customer and device to their ids.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;

import java.io.Serializable;
import java.util.Map;

/**
 * One event as fired to the event services: what happened (type, severity, parameters), to which
 * customer and device, and when (ISO-8601 string with offset, UTC).
 */
public class EventData implements Serializable {

    private static final long serialVersionUID = -3127018337744390917L;

    /**
     * The only field that is not final, so the device can be set or replaced after the event is
     * created.
     */
    private Device device;

    private final Customer customer;

    private final EventType type;

    /**
     * The map is stored as passed, not copied, so later changes the caller makes to it show up in
     * this event.
     */
    private final Map<EventParameter, Object> parameters;

    private final EventSeverity severity;

    /**
     * Kept as a preformatted string; nothing here parses or checks it.
     */
    private final String reportedAt;

    public EventData(Device device, Customer customer, EventType type, Map<EventParameter, Object> parameters,
            EventSeverity severity, String reportedAt) {
        this.device = device;
        this.customer = customer;
        this.type = type;
        this.parameters = parameters;
        this.severity = severity;
        this.reportedAt = reportedAt;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Customer getCustomer() {
        return customer;
    }

    public EventType getType() {
        return type;
    }

    public Map<EventParameter, Object> getParameters() {
        return parameters;
    }

    public EventSeverity getSeverity() {
        return severity;
    }

    public String getReportedAt() {
        return reportedAt;
    }

    @Override
    public String toString() {
        return "EventData [type=" + type + ", severity=" + severity + ", reportedAt=" + reportedAt
                + ", customerId=" + (customer != null ? customer.getId() : null)
                + ", deviceId=" + (device != null ? device.getDeviceId() : null)
                + ", parameters=" + parameters + "]";
    }
}
