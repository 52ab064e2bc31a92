/*
 * Requests a compliance check for one customer, carrying only the customer id and a random
 * per-instance UUID that appears in toString; Jackson ignores unknown JSON properties when
 * reading.
 */
package com.dalvavio.mobilecontrol.server.commons.messaging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComplianceCheckMessage {

    @JsonProperty(required = true)
    private String uuid = UUID.randomUUID().toString();

    @JsonProperty(required = true)
    private Long customerId;


    @Override
    public String toString() {
        return "ComplianceCheckMessage " + uuid + " [customerId=" + customerId + "]";
    }

    /**
     * Sets only the customer id; a null argument is stored as is.
     */
    public static ComplianceCheckMessage buildForCustomer(Long customerId) {
        final ComplianceCheckMessage complianceCheckMessage = new ComplianceCheckMessage();
        complianceCheckMessage.setCustomerId(customerId);
        return complianceCheckMessage;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(final Long customerId) {
        this.customerId = customerId;
    }
}
