/*
 * Base of the requests to the enrollment service. Subclasses add their own fields, and Jackson
 * writes these five shared ones with each request, all marked required.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fields shared by the signed requests to the AfW enrollment service.
 */
public abstract class RequestJson {

    @JsonProperty(required = true)
    private String domain;

    /**
     * Epoch milliseconds of the request; the service uses it in its replay check.
     */
    @JsonProperty(required = true)
    private long timestamp;

    /**
     * A Long, so unlike timestamp it stays null when never set. The required flag only informs
     * Jackson, and nothing in this class checks it.
     */
    @JsonProperty(required = true)
    private Long customerId;

    @JsonProperty(required = true)
    private String customerName;

    @JsonProperty(required = true)
    private String serverFqdn;

    /**
     * Protected, so only subclasses such as the unenroll request construct it; the fields are
     * filled through the setters afterwards.
     */
    protected RequestJson() {
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getServerFqdn() {
        return serverFqdn;
    }

    public void setServerFqdn(String serverFqdn) {
        this.serverFqdn = serverFqdn;
    }
}
