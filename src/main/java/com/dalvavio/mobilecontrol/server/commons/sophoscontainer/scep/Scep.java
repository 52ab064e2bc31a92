/*
 * Jackson bean for one SCEP enrollment entry that is bound field by field to JSON keys of the same
 * name. The request parameters (url, challenge, subject, key settings) and the optional subject
 * alternative name values are plain strings. The three ca fields describe the CA certificate that
 * the enrollment is tied to. Unknown keys are ignored on input. Every field is a nullable String,
 * so NON_NULL leaves out every field that was not set.
 */
package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.scep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A SCEP enrollment of the container, with the CA certificate it is bound to (uuid, name, fingerprint).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Scep {

    @JsonProperty(value = "uuid", required = true)
    protected String uuid;

    /**
     * The SCEP service endpoint that the enrollment is sent to.
     */
    @JsonProperty(value = "url", required = true)
    protected String url;

    /**
     * Challenge password for the SCEP request. If it is null, the key is left out.
     */
    @JsonProperty(value = "challenge", required = false)
    protected String challenge;

    @JsonProperty(value = "subject", required = false)
    protected String subject;

    @JsonProperty(value = "keyType", required = false)
    protected String keyType;

    /**
     * Kept as text, not as a number, so a size such as 2048 is written as the JSON string "2048".
     */
    @JsonProperty(value = "keySize", required = false)
    protected String keySize;

    /**
     * Key usage is also plain text here; no flag values are parsed or checked during binding.
     */
    @JsonProperty(value = "keyUsage", required = false)
    protected String keyUsage;

    /**
     * This field and the three that follow are the subject alternative name types known from
     * X.509: e-mail, DNS name, URI and NT principal name. Each one is optional.
     */
    @JsonProperty(value = "rfc822Name", required = false)
    protected String rfc822Name;

    /**
     * The explicit annotation fixes the key "dNSName" regardless of how the getter below is
     * spelled.
     */
    @JsonProperty(value = "dNSName", required = false)
    protected String dNSName;

    @JsonProperty(value = "uniformResourceIdentifier", required = false)
    protected String uniformResourceIdentifier;

    @JsonProperty(value = "ntPrincipalName", required = false)
    protected String ntPrincipalName;

    /**
     * The three ca fields are optional and independent: any subset of them may be present, and
     * binding does not check that they agree.
     */
    @JsonProperty(value = "caUuid", required = false)
    protected String caUuid;

    @JsonProperty(value = "caName", required = false)
    protected String caName;

    @JsonProperty(value = "caFingerprint", required = false)
    protected String caFingerprint;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getKeySize() {
        return keySize;
    }

    public void setKeySize(String keySize) {
        this.keySize = keySize;
    }

    public String getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
    }

    public String getRfc822Name() {
        return rfc822Name;
    }

    public void setRfc822Name(String rfc822Name) {
        this.rfc822Name = rfc822Name;
    }

    public String getdNSName() {
        return dNSName;
    }

    public void setdNSName(String dNSName) {
        this.dNSName = dNSName;
    }

    public String getUniformResourceIdentifier() {
        return uniformResourceIdentifier;
    }

    public void setUniformResourceIdentifier(String uniformResourceIdentifier) {
        this.uniformResourceIdentifier = uniformResourceIdentifier;
    }

    public String getNtPrincipalName() {
        return ntPrincipalName;
    }

    public void setNtPrincipalName(String ntPrincipalName) {
        this.ntPrincipalName = ntPrincipalName;
    }

    public String getCaUuid() {
        return caUuid;
    }

    public void setCaUuid(String caUuid) {
        this.caUuid = caUuid;
    }

    public String getCaName() {
        return caName;
    }

    public void setCaName(String caName) {
        this.caName = caName;
    }

    public String getCaFingerprint() {
        return caFingerprint;
    }

    public void setCaFingerprint(String caFingerprint) {
        this.caFingerprint = caFingerprint;
    }
}
