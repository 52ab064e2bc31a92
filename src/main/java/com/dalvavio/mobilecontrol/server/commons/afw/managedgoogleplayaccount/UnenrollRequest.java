package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the unenroll call: the enterprise to unbind from the customer.
 */
public class UnenrollRequest extends JsonRequest {

    /**
     * The explicit property name fixes the JSON key regardless of the field name. This is sent
     * with the fields of JsonRequest.
     */
    @JsonProperty(value = "enterpriseId", required = true)
    private String enterpriseId;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
