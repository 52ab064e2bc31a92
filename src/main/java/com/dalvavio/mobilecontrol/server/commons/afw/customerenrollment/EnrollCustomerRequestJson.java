/*
 * Request body for the enroll call, adding service account, enrollment token and certificate bytes
 * to the fields that enrollCustomer sets through inherited setters, such as domain, timestamp,
 * customer id, customer name and server FQDN. ignoreUnknown makes Jackson skip extra fields when
 * reading.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Json wrapper for EnrollCustomer request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollCustomerRequestJson extends RequestJson {
    @JsonProperty(required = true)
    private String serviceAccount;

    @JsonProperty(required = true)
    private String enrollmentToken;

    /**
     * Jackson writes a byte array as a Base64 string in the JSON.
     */
    @JsonProperty(required = true)
    private byte[] publicKey;

    public EnrollCustomerRequestJson() {
        super();
    }

    public String getServiceAccount() {
        return serviceAccount;
    }

    public void setServiceAccount(String serviceAccount) {
        this.serviceAccount = serviceAccount;
    }

    public String getEnrollmentToken() {
        return enrollmentToken;
    }

    public void setEnrollmentToken(String enrollmentToken) {
        this.enrollmentToken = enrollmentToken;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
}
