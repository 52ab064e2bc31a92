/*
 * Jackson binding for one entry of a JSON Web Key Set, mapping the short JSON member names such as
 * kty, kid, n and e onto readable fields. Unknown members are ignored, so keys of other types or
 * with extra members still deserialize, with any member that is not present left null. Values stay
 * as the strings found in the JSON, and nothing here decodes the modulus or the exponent.
 */
package com.dalvavio.mobilecontrol.server.commons.jwk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * One key of a JSON Web Key Set (RFC 7517), with the members of an RSA public key; other members
 * are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonWebKey implements Serializable {

    private static final long serialVersionUID = -8012496254197014380L;

    @JsonProperty("kty")
    private String keyType;

    @JsonProperty("kid")
    private String keyIdentifier;

    @JsonProperty("use")
    private String publicKeyUse;

    @JsonProperty("alg")
    private String algorithm;

    /**
     * Kept in its JSON form, base64url-encoded as the JWK format specifies, so building an RSA key
     * requires decoding this value and the exponent first.
     */
    @JsonProperty("n")
    private String modulus;

    @JsonProperty("e")
    private String exponent;

    /**
     * Under the JWK format, each x5c entry is a standard base64 (not base64url) DER certificate,
     * and the first certificate holds this key.
     */
    @JsonProperty("x5c")
    private List<String> x509CertificateChain;

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getKeyIdentifier() {
        return keyIdentifier;
    }

    public void setKeyIdentifier(String keyIdentifier) {
        this.keyIdentifier = keyIdentifier;
    }

    public String getPublicKeyUse() {
        return publicKeyUse;
    }

    public void setPublicKeyUse(String publicKeyUse) {
        this.publicKeyUse = publicKeyUse;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getModulus() {
        return modulus;
    }

    public void setModulus(String modulus) {
        this.modulus = modulus;
    }

    public String getExponent() {
        return exponent;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public List<String> getX509CertificateChain() {
        return x509CertificateChain;
    }

    public void setX509CertificateChain(List<String> x509CertificateChain) {
        this.x509CertificateChain = x509CertificateChain;
    }

    @Override
    public String toString() {
        // Prints only the identifying members; the modulus, the exponent and the certificate chain
        // are left out.
        return "JsonWebKey [kty=" + keyType + ", kid=" + keyIdentifier + ", use=" + publicKeyUse + ", alg=" + algorithm + "]";
    }
}
