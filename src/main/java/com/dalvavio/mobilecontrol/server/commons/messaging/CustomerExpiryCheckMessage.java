/*
 * Requests an expiry check for one customer and, as a FifoMessage, supplies a deduplication id; in
 * code the customer id can be set only through the static builder, since its setter is private.
 */
package com.dalvavio.mobilecontrol.server.commons.messaging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerExpiryCheckMessage extends FifoMessage {

    @JsonProperty(required = true)
    private String uuid = UUID.randomUUID().toString();

    @JsonProperty(required = true)
    private Long customerId;

    public static CustomerExpiryCheckMessage buildExpiryCheckMessage(Long customerId) {
        final CustomerExpiryCheckMessage msg = new CustomerExpiryCheckMessage();
        msg.setCustomerId(customerId);
        return msg;
    }

    private void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getCustomerId() {
        return customerId;
    }


    public String getUuid() {
        return uuid;
    }

    @Override
    public String getDeduplicationId() {
        // Derived from the customer id rather than the uuid, so two messages for customer 7 both
        // yield "7" and share one id, and a null id yields "null".
        return String.valueOf(customerId);
    }
}
