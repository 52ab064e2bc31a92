/*
 * Base of every request body sent to the enrollment service. It holds the three fields that
 * fillBaseRequestData sets on each request: customer id, server FQDN and a timestamp in
 * milliseconds. Subclasses add fields for their own call.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class JsonRequest {

    /**
     * Primitive long, so it serializes as 0 if never set.
     */
    @JsonProperty("customerId")
    private long customerId;

    @JsonProperty("serverFqdn")
    private String serverFqdn;

    @JsonProperty(value = "timeStamp")
    private long timeStamp;


    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getServerFqdn() {
        return serverFqdn;
    }

    public void setServerFqdn(String serverFqdn) {
        this.serverFqdn = serverFqdn;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
