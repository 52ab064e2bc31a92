/*
 * Unenroll request body: the shared fields of the base class plus a required enterprise id.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Json wrapper for UnenrollCustomer request
 */
public class UnenrollCustomerRequestJson extends RequestJson {

    @JsonProperty(required = true)
    private String enterpriseId;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
