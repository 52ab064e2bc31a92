/*
 * Result of the "/completeSignUp" call. completeSignUp stores enterpriseId on the customer and
 * decodes esaData as UTF-8 JSON service account data.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CompleteSignUpResponse extends JsonResponse {

    @JsonProperty("enterpriseId")
    private String enterpriseId;

    /**
     * Jackson reads this from a Base64 JSON string; completeSignUp calls new String on it, which
     * throws if it is null.
     */
    @JsonProperty("esaData")
    private byte[] esaData;


    public byte[] getEsaData() {
        return esaData;
    }

    public void setEsaData(byte[] esaData) {
        this.esaData = esaData;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
