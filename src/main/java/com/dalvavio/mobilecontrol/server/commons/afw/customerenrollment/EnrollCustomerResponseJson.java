package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Enroll customer response from AfW service: the id of the enterprise bound to the customer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollCustomerResponseJson extends ResponseJson {

    /**
     * The field is not required, so it stays null when the service leaves it out. Check the status
     * before reading it.
     */
    @JsonProperty
    private String enterpriseId;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
