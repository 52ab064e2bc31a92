/*
 * Request body for the "/completeSignUp" call. On top of the customer id, server FQDN and
 * timestamp it inherits, it carries four fields: the customer's signature certificate as DER
 * bytes, the customer name, the completion token that requestSignUpUrl stored, and the enterprise
 * token passed to completeSignUp. Each of the four fields is marked required in its Jackson
 * annotation.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CompleteSignUpRequest extends JsonRequest {

    /**
     * Filled from X509Certificate.getEncoded(); Jackson writes a byte array as a Base64 string in
     * JSON.
     */
    @JsonProperty(value = "publicKey", required = true)
    private byte[] publicKey;

    @JsonProperty(value = "customerName", required = true)
    private String customerName;

    @JsonProperty(value = "completionToken", required = true)
    private String completionToken;

    @JsonProperty(value = "enterpriseToken", required = true)
    private String enterpriseToken;

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }


    public String getCompletionToken() {
        return completionToken;
    }

    public void setCompletionToken(String completionToken) {
        this.completionToken = completionToken;
    }

    public String getEnterpriseToken() {
        return enterpriseToken;
    }

    public void setEnterpriseToken(String enterpriseToken) {
        this.enterpriseToken = enterpriseToken;
    }
}
