/*
 * Holds one user attestation record as a Jackson-mapped object whose JSON names are hyphenated,
 * such as attestation-id, expires-at and smc-user-id. Alongside them it keeps the payload it was
 * sent with and an optional result string.
 */
package com.dalvavio.mobilecontrol.server.commons.userattestation;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class UserAttestationEntity {

    /**
     * Each new instance gets a random UUID string, so a freshly built entity already has an id. A
     * set or deserialized value replaces it.
     */
    @JsonProperty( required = true, value = "attestation-id" )
    private String attestationId = UUID.randomUUID().toString();
    
    @JsonProperty( required = false, value = "result" )
    private String result;

    /**
     * Epoch milliseconds, unlike the payload timeout, which is in seconds.
     */
    @JsonProperty( required = true, value = "expires-at" )
    private Long   expiresAtEpochMillis;

    @JsonProperty( required = true, value = "smc-user-id" )
    private Long   smcUserId;
    
    @JsonProperty( required = true, value = "call-sns" )
    private boolean   callSns;

    @JsonProperty( required = true, value = "payload" )
    private UserAttestationPayload payload;

    
    
    /**
     * Prints only the id, so the payload and the result never reach log output.
     */
    @Override
    public String toString() {
        return "UserAttestationEntity [attestationId=" + attestationId + "]";
    }

    public UserAttestationEntity() {
    }

    public String getAttestationId() {
        return attestationId;
    }

    public void setAttestationId(String attestationId) {
        this.attestationId = attestationId;
    }

    public Long getExpiresAtEpochMillis() {
        return expiresAtEpochMillis;
    }

    public void setExpiresAtEpochMillis( Long expiresAt ) {
        this.expiresAtEpochMillis = expiresAt;
    }


    public Long getSmcUserId() {
        return smcUserId;
    }

    public void setSmcUserId( Long smcUserId ) {
        this.smcUserId = smcUserId;
    }

    public UserAttestationPayload getPayload() {
        return payload;
    }

    public void setPayload( UserAttestationPayload payload ) {
        this.payload = payload;
    }

    public String getResult() {
        return result;
    }

    public void setResult( String result ) {
        this.result = result;
    }

    /**
     * Returns the primitive field boxed, so the result is never null even though the return type
     * allows null.
     */
    public Boolean isCallSns() {
        return callSns;
    }

    public void setCallSns( boolean callSns ) {
        this.callSns = callSns;
    }
    
}
