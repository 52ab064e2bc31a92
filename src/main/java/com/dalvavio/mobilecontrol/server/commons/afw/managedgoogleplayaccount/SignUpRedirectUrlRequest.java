package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the signUp call. The public key is the encoded customer signature certificate, against
 * which the service checks the signatures of later requests.
 */
public class SignUpRedirectUrlRequest extends JsonRequest {

    /**
     * Serialised by Jackson as a Base64 string, as for any byte array.
     */
    @JsonProperty(value = "publicKey", required = true)
    private final byte[] publicKey;

    /**
     * customerName and callbackUrl are marked required, so both setters are expected to be called
     * before the request is sent.
     */
    @JsonProperty(value = "customerName", required = true)
    private String customerName;

    @JsonProperty(value = "callbackUrl", required = true)
    private String callbackUrl;

    /**
     * The array is stored as given and the getter returns it as is, so later changes by the caller
     * show up in the request.
     */
    public SignUpRedirectUrlRequest(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
