/*
 * Derives from an X.509 certificate the values kept for display and comparison, computing all of
 * them once in the private constructor and storing only strings, a hash and a date rather than the
 * certificate. Callers either pass a parsed certificate to fromCertificate, or pass text to
 * readCertificate, which strips armor and whitespace, decodes base64 to DER and parses it before
 * reaching the same constructor.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.x509;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Display and comparison data of an X.509 certificate: base64 DER data, SHA-256 hash and
 * fingerprint (base64 of the SHA-256 hash, as CertTools.getSha256FingerprintOfCert), issuer and
 * end of validity.
 */
public class CertInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String b64Data;

    private final byte[] sha256Hash;

    private final String fingerprint;

    private final String issuer;

    private final Date validTo;

    private CertInfo(final X509Certificate certificate) throws CertificateEncodingException {
        final byte[] encoded = certificate.getEncoded();
        this.b64Data = Base64.encodeBase64String(encoded);
        // Hash and fingerprint are taken over the DER bytes, not the base64 text, so armor or line
        // breaks in the input never change them.
        this.sha256Hash = DigestUtils.sha256(encoded);
        this.fingerprint = Base64.encodeBase64String(sha256Hash);
        this.issuer = certificate.getIssuerX500Principal().getName();
        this.validTo = certificate.getNotAfter();
    }

    public static CertInfo fromCertificate(final X509Certificate certificate) throws CertificateEncodingException {
        return new CertInfo(certificate);
    }

    /**
     * Reads a certificate given as PEM text or as base64 encoded DER data.
     */
    public static CertInfo readCertificate(final String pemOrBase64) throws CertificateException {
        if (pemOrBase64 == null) {
            throw new CertificateException("no certificate data");
        }
        // The first pattern removes armor lines such as "-----BEGIN CERTIFICATE-----" and the
        // matching END line; the second drops line breaks and spaces so only base64 text reaches
        // the decoder.
        final String b64 = pemOrBase64.replaceAll("-----(BEGIN|END) [A-Z0-9 ]*-----", "").replaceAll("\\s", "");
        final byte[] der = Base64.decodeBase64(b64);
        // Input made only of armor and whitespace decodes to zero bytes and is rejected here with
        // the same message as null.
        if (der.length == 0) {
            throw new CertificateException("no certificate data");
        }
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return new CertInfo((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der)));
    }

    public String getB64ASN1DER() {
        return b64Data;
    }

    public byte[] getSha256Hash() {
        // Returns a copy so a caller cannot alter the stored hash.
        return sha256Hash.clone();
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getIssuer() {
        return issuer;
    }

    public Date getValidTo() {
        return validTo;
    }

    @Override
    public String toString() {
        return "CertInfo [issuer=" + issuer + ", validTo=" + validTo + ", fingerprint=" + fingerprint + "]";
    }
}
