/*
 * Describes one user activity verification as a JSON object through Jackson, mapping hyphenated
 * property names such as "attestation-id" and "smc-user-id" onto Java fields. A new instance gets
 * a fresh random UUID as its attestation id, which a setter call or a JSON value can replace. The
 * entity wraps a UserActivityVerificationPayload and adds an expiry time, a user id, a result
 * string and a boolean routing flag.
 */
package com.dalvavio.mobilecontrol.server.commons.useractivityverification;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class UserActivityVerificationEntity {
    @JsonProperty( value = "attestation-id", required = true  )
    private String attestationId = UUID.randomUUID().toString();
    
    @JsonProperty( value = "result", required = false )
    private String result;
    
    @JsonProperty( value = "expires-at", required = true )
    private Long expiresAtEpochMillis;
    
    @JsonProperty( value = "smc-user-id", required = true )
    private Long smcUserId;
    
    @JsonProperty( value = "send-result-to-sqs", required = true )
    private boolean sendResultToSqs;
    
    @JsonProperty( value = "payload", required = true )
    private UserActivityVerificationPayload payload;

    @Override
    public String toString() {
        // Prints only the attestation id, which keeps the user id and payload out of any log line
        // that uses toString.
        return "UserActivityVerificationEntity [attestationId=" + attestationId + "]";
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
    public void setExpiresAtEpochMillis(Long expiresAt) {
        this.expiresAtEpochMillis = expiresAt;
    }
    public Long getSmcUserId() {
        return smcUserId;
    }
    public void setSmcUserId(Long smcUserId) {
        this.smcUserId = smcUserId;
    }
    public UserActivityVerificationPayload getPayload() {
        return payload;
    }
    public void setPayload(UserActivityVerificationPayload payload) {
        this.payload = payload;
    }
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public boolean isSendResultToSqs() {
        return sendResultToSqs;
    }

    public void setSendResultToSqs(boolean sendResultToSqs) {
        this.sendResultToSqs = sendResultToSqs;
    }

}
