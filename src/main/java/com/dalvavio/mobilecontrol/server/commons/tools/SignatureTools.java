/*
 * Signs and verifies data with RSA and SHA-256, both as bare signatures and as CMS SignedData with
 * the content attached. The customer-bound methods load a PKCS#12 store, kept Base64-encoded in
 * the customer property X509_CA_PKCS12. They use the Base64 text of the customer key as both the
 * store and key password, and zero that password in a finally block. Each method that asks for the
 * "BC" provider by name first makes sure BouncyCastle is registered. The CMS verification methods
 * report failure by returning false or null, while the signing methods and the bare verify wrap
 * errors in SignatureException.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaCertStoreBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.jboss.logging.Logger;

public final class SignatureTools {

    private static final Logger LOGGER = Logger.getLogger(SignatureTools.class);

    /**
     * Private constructor to hide implicit public one in public class.
     */
    private SignatureTools() {
    }

    /**
     * Throws CertificateException when the property is null or empty. It also throws it when
     * loading fails with an IOException, which KeyStore.load raises for a wrong password or
     * corrupt data, so callers only ever see GeneralSecurityException subtypes. The entries of the
     * returned store are not checked.
     */
    public static KeyStore loadCustomerCaKeyStore(Customer customer, char[] keyStorePwd) throws GeneralSecurityException {
        String customerCaKeyStoreB64 = customer.getPropertyValue("X509_CA_PKCS12");
        if (StringUtils.isEmpty(customerCaKeyStoreB64)) {
            throw new CertificateException(customer + " does not have a ca pkc12");
        }
        KeyStore caKeyStore = KeyStore.getInstance("PKCS12");
        try {
            caKeyStore.load(new ByteArrayInputStream(Base64.decodeBase64(customerCaKeyStoreB64)), keyStorePwd);
        } catch (IOException e) {
            throw new CertificateException(e);
        }
        return caKeyStore;
    }

    public static boolean verify(String alias, byte[] content, byte[] signature, Customer customer, byte[] customerKey) throws SignatureException {
        KeyStore caKeyStore = null;
        // The store password is the Base64 text of the raw key bytes, so key bytes 0x01 0x02 0x03
        // give the password "AQID". signData and signDataWithCustomerCa derive it the same way, so
        // all three open the same store.
        char[] keyStorePwd = Base64.encodeBase64String(customerKey).toCharArray();

        try {
            caKeyStore = loadCustomerCaKeyStore(customer, keyStorePwd);
            // Only the certificate stored under the given alias is used. Its public key checks the
            // bare signature, and no chain or trust check is made.
            X509Certificate cert = (X509Certificate) caKeyStore.getCertificate(alias);

            return verify(content, signature, cert);
        } catch (Exception e) {
            // Every failure, including a missing store property or a wrong password, becomes a
            // SignatureException that names the customer.
            throw new SignatureException("could not sign data with ca certificate from " + customer, e);
        } finally {
            // Runs after the result or exception is produced, so the password characters are wiped
            // on both paths.
            CommonUtilities.clearCharArrays(keyStorePwd);
        }
    }

    /**
     * Checks a bare SHA256withRSA signature against the certificate's public key. Returns false on
     * a mismatch, and throws SignatureException when the algorithm, provider or key cannot be used
     * or the signature bytes cannot be parsed.
     */
    public static boolean verify(byte[] content, byte[] signature, X509Certificate cert) throws SignatureException {
        // Signature.getInstance with a provider name throws NoSuchProviderException unless that
        // provider is registered, so BouncyCastle is added once and then reused by later calls.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }

        try {
            Signature signer = Signature.getInstance("SHA256WithRSA", "BC");
            signer.initVerify(cert);
            signer.update(content);

            return signer.verify(signature);
        } catch (GeneralSecurityException e) {
            throw new SignatureException("could not sign data", e);
        }
    }

    public static byte[] signData(String alias, byte[] content, Customer customer, byte[] customerKey)
            throws SignatureException {
        KeyStore caKeyStore = null;
        char[] keyStorePwd = Base64.encodeBase64String(customerKey).toCharArray();

        try {
            caKeyStore = loadCustomerCaKeyStore(customer, keyStorePwd);
            // The private key is protected by the same password as the store and is read under the
            // alias the caller gives.
            PrivateKey privateKey = (PrivateKey) caKeyStore.getKey(alias, keyStorePwd);

            return signData(content, privateKey);
        } catch (Exception e) {
            throw new SignatureException("could not sign data with ca certificate from " + customer, e);
        } finally {
            CommonUtilities.clearCharArrays(keyStorePwd);
        }
    }

    /**
     * Produces bare RSA signature bytes with no certificate attached. The result can be checked
     * with verify(content, signature, cert) using the matching certificate.
     */
    public static byte[] signData(byte[] content, PrivateKey privateKey) throws SignatureException {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }

        try {
            Signature signer = Signature.getInstance("SHA256withRSA", "BC");
            signer.initSign(privateKey);
            signer.update(content);

            return signer.sign();
        } catch (GeneralSecurityException e) {
            throw new SignatureException("could not sign data", e);
        }
    }

    /**
     * Method to sign given data with customer specific key
     */
    public static byte[] signDataWithCustomerCa(byte[] content, Customer customer, byte[] customerKey)
            throws SignatureException {
        // Unlike the alias variants, this reads the store directly and always uses the fixed alias
        // "smc_ca" for both the key and the chain. Any failure, including a missing property, is
        // reported as SignatureException.
        String customerCaKeyStoreB64 = customer.getPropertyValue("X509_CA_PKCS12");
        KeyStore caKeyStore = null;
        char[] keyStorePwd = Base64.encodeBase64String(customerKey).toCharArray();

        try (ByteArrayInputStream in = new ByteArrayInputStream(Base64.decodeBase64(customerCaKeyStoreB64))) {
            caKeyStore = KeyStore.getInstance("PKCS12");
            caKeyStore.load(in, keyStorePwd);
            PrivateKey caPrivateKey = (PrivateKey) caKeyStore.getKey("smc_ca", keyStorePwd);
            // The whole chain is passed on so that it is embedded in the CMS output; its first
            // certificate is taken as the signer's.
            Certificate[] caCert = caKeyStore.getCertificateChain("smc_ca");

            return signByteArray(content, caPrivateKey, caCert);
        } catch (Exception e) {
            throw new SignatureException("could not sign data with ca certificate from " + customer, e);
        } finally {
            CommonUtilities.clearCharArrays(keyStorePwd);
        }
    }

    public static byte[] signDataWithGivenKeystore(byte[] content, KeyStore keyStore, char[] keyStorePw)
            throws SignatureException {
        try {
            // Uses whichever alias the store lists first, so a store with several entries signs
            // with that one entry. An empty store throws NoSuchElementException, which is wrapped
            // in SignatureException. The key password must equal the store password.
            String alias = keyStore.aliases().nextElement();
            PrivateKey signerPrivateKey = (PrivateKey) keyStore.getKey(alias, keyStorePw);
            Certificate[] signerCert = keyStore.getCertificateChain(alias);
            return signByteArray(content, signerPrivateKey, signerCert);
        } catch (Exception e) {
            throw new SignatureException("could not sign data with given keystore ", e);
        }
    }

    /**
     * Wraps the content in CMS SignedData carrying the content, one SHA256withRSA signer and the
     * given certificates. The first chain element must be the certificate for privateKey, since it
     * identifies the signer.
     */
    public static byte[] signByteArray(byte[] content, PrivateKey privateKey, Certificate[] certificateChain)
            throws SignatureException {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }

        // Input that already parses as CMS SignedData is returned unchanged, so calling this twice
        // does not nest signatures. The check is structural only, so such input passes through
        // whoever signed it.
        if (isSigned(content)) {
            LOGGER.debug("signByteArray() - file is already signed");
            return content;
        }
        LOGGER.debug("signByteArray() - signing data");
        List<X509Certificate> certList = new ArrayList<>();
        CMSTypedData array = new CMSProcessableByteArray(content);

        // Each chain element is cast here, before the try, so a non-X.509 element raises
        // ClassCastException rather than SignatureException. An empty chain fails inside the try
        // when index 0 is read.
        for (Certificate x509Certificate : certificateChain) {
            certList.add((X509Certificate) x509Certificate);
        }

        try {
            Store certs = new JcaCertStore(certList);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC")
                    .build(privateKey);
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(contentSigner,
                    (X509Certificate) certificateChain[0]));
            gen.addCertificates(certs);

            // Passing true encapsulates the content in the signed structure, which stripSignature
            // and verifySignatursAndExtractFingerprintAndData later read back.
            CMSSignedData sigData = gen.generate(array, true);
            return sigData.getEncoded();
        } catch (Exception e) {
            throw new SignatureException("could not sign data", e);
        }
    }

    /**
     * Returns true when the bytes parse as CMS SignedData, without checking any signature or
     * certificate. Null, empty or unparsable input yields false through the catch.
     */
    public static boolean isSigned(byte[] data) {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }

        // Get a data stream
        try {
            try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
                CMSSignedData signedData = new CMSSignedData(in);
                signedData.getVersion();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the content encapsulated in CMS SignedData without verifying it, or the input itself
     * when it does not parse as SignedData. Detached signed data carries no content, so
     * getSignedContent yields null and the resulting error is wrapped in SignatureException.
     */
    public static byte[] stripSignature(byte[] data) throws SignatureException {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }

        // if data is not signed, then do not try to strip the signature
        if (!isSigned(data)) {
            return data;
        }

        try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            CMSSignedData signedData = new CMSSignedData(in);
            signedData.getSignedContent().write(baos);
            return baos.toByteArray();
        } catch (Exception e) {
            throw new SignatureException("could not strip signature", e);
        }
    }

    /**
     * Validates a PKCS#7 Signature and builds a certificate path to the given trust anchor.
     *
     * @param ksfData   PKCS#7 SignedData object encoded in DER format
     * @param trustAnchor trust anchor
     * @return whether validation was successful
     */
    public static boolean validateSignatureAndTrustWithGivenTruststore(byte[] ksfData, KeyStore trustAnchor) {
        LOGGER.debug("validateSignatureAndTrustWithGivenTruststore()");
        Security.addProvider(new BouncyCastleProvider());

        CMSSignedData signedData;
        Store<X509CertificateHolder> certStore;
        SignerInformationStore signerInformationStore;
        Collection<SignerInformation> signerInformation;
        Collection<X509CertificateHolder> allCertificates;

        boolean verified = false;
        X509CertificateHolder verifiedSignerCertificate = null;

        if (LOGGER.isDebugEnabled()) {
            // The whole structure is Base64-encoded for the log only when debug is enabled, so the
            // encoding cost is skipped otherwise.
            LOGGER.debug("CMSSignedData: " + Base64.encodeBase64String(ksfData));
        }

        try (ByteArrayInputStream in = new ByteArrayInputStream(ksfData)) {
            signedData = new CMSSignedData(in);
            certStore = signedData.getCertificates();
            signerInformationStore = signedData.getSignerInfos();
            signerInformation = signerInformationStore.getSigners();
            // A null selector matches every certificate in the store, so this collects all
            // embedded certificates for the path building below.
            allCertificates = certStore.getMatches(null);

            Iterator<SignerInformation> signerIterator = signerInformation.iterator();
            // Stops at the first signer whose signature checks out; later signers are not
            // examined, so one valid signer is enough.
            while (signerIterator.hasNext()) {

                SignerInformation signer = signerIterator.next();
                Collection<X509CertificateHolder> signerCertificates = certStore.getMatches(signer.getSID());
                // Takes the first certificate that matches the signer identifier. If none is
                // embedded, next throws and the method returns false through the catch.
                X509CertificateHolder signerCertificate = signerCertificates.iterator().next();

                if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signerCertificate))) {
                    verified = true;
                    verifiedSignerCertificate = signerCertificate;
                    LOGGER.debug("verification successful");
                    break;
                }
            }

            // Reached with verified still false when there are no signers or none of them
            // verified.
            if (!verified) {
                LOGGER.debug("verification failed");
                return false;
            }

            // verify certificate
            LOGGER.debug("checking certificate path");

            // Every embedded certificate is offered as a possible intermediate, so a chain shipped
            // inside the structure can link the signer to the anchor.
            JcaCertStoreBuilder builder = new JcaCertStoreBuilder();

            for (Iterator<X509CertificateHolder> allCertificatesIterator = allCertificates.iterator(); allCertificatesIterator.hasNext();) {
                builder.addCertificate(allCertificatesIterator.next());
            }

            X509CertSelector targetSelector = new X509CertSelector();
            targetSelector.setCertificate(new JcaX509CertificateConverter().setProvider("BC").getCertificate(verifiedSignerCertificate));

            // The trust anchors are the trusted-certificate entries of the given KeyStore. A store
            // with none makes this constructor throw, which also ends in false.
            PKIXBuilderParameters params = new PKIXBuilderParameters(trustAnchor, targetSelector);
            params.addCertStore(builder.build());
            // Revocation status is not consulted; no CRL or OCSP lookup is made.
            params.setRevocationEnabled(false);
            // The value -1 removes the limit on how many intermediate certificates the path may
            // hold.
            params.setMaxPathLength(-1);

            // Only success matters here and the built path is discarded. When no path exists,
            // CertPathBuilderException is thrown and the method returns false.
            CertPathBuilder.getInstance("PKIX", "BC").build(params);
            LOGGER.debug("valid certificate path");
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed to verify signature");
            return false;
        }

        return true;
    }

    /**
     * Retrieves the fingerprint of the signer of a CMS signed object
     *
     * @param signature the signatured data
     * @param data      the data signed
     * @param digestAlgorithm the algorithm for fingerprint creation
     * @return the fingerprint of the signing certificate
     */
    public static String retrieveSignersFingerprint(String signature, byte[] data, String digestAlgorithm) {
        // A null issuer filter accepts every signer certificate.
        return retrieveSignersFingerprint(signature, data, null, digestAlgorithm);
    }

    /**
     * Retrieves the fingerprint of the signer of a CMS signed object
     *
     * @param signature    the signatured data
     * @param data         the data signed
     * @param issuerSearch search for this issuer in chain
     * @param digestAlgorithm the algorithm for fingerprint creation
     * @return the fingerprint of the signing certificate
     */
    public static String retrieveSignersFingerprint(String signature, byte[] data, String issuerSearch, String digestAlgorithm) {
        // Checks a detached signature, pairing the Base64 signature with content supplied
        // separately. Each certificate that matches a signer and passes the issuer filter is
        // fingerprinted and then used to verify that signer, and any failed check returns null.
        // The result is the fingerprint of the last certificate processed, or null when none
        // matched.
        String fingerprint = null;
        try {
            CMSTypedData content = new CMSProcessableByteArray(data);
            CMSSignedData signedData = new CMSSignedData(content, Base64.decodeBase64(signature));

            Store certs = signedData.getCertificates();
            SignerInformationStore signers = signedData.getSignerInfos();

            Collection<SignerInformation> signerList = signers.getSigners();

            for (SignerInformation signer : signerList) {
                Collection<X509CertificateHolder> certCollection = certs.getMatches(signer.getSID());

                for (X509CertificateHolder x509holder : certCollection) {
                    // The filter is a substring test on the issuer name's string form, so
                    // "CN=Test" matches an issuer "CN=Test CA,O=Example". Skipped certificates are
                    // neither fingerprinted nor verified.
                    if (issuerSearch != null && !x509holder.getIssuer().toString().contains(issuerSearch)) {
                        continue;
                    }

                    // The fingerprint is the digest of the certificate's full encoding, rendered
                    // by byteToHexStr. An unknown algorithm name throws and lands in the outer
                    // catch.
                    MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
                    md.update(x509holder.getEncoded());

                    byte[] fp = md.digest();

                    fingerprint = AdditionalStringUtils.byteToHexStr(fp);

                    JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();

                    try {
                        // The fingerprint is set before this check, but a failed check returns
                        // null, so it is never returned for a signer that did not verify.
                        if (!signer.verify(builder.build(x509holder))) {
                            LOGGER.error("Could not verify signature");
                            return null;
                        }
                    } catch (Exception e) {
                        LOGGER.error(String.format("%s: %s", "could not verify signature", e.getMessage()));
                        LOGGER.debug("Stacktrace of caught error", e);
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            // Errors here are logged and the method returns fingerprint as it stood, which is null
            // unless a certificate had already been processed.
            LOGGER.error("could not retrieve signer certificate fingerprint", e);
        }

        return fingerprint;
    }

    /**
     * Expects attached CMS. Returns null on any verification or parse failure. With no signers,
     * or a signer whose certificate is not embedded, null is returned as well.
     */
    public static FingerprintAndData verifySignatursAndExtractFingerprintAndData(byte[] asn1CmsSignedData, String digestAlgorithm) {
        // Runs the same digest-and-verify loop as retrieveSignersFingerprint, without an issuer
        // filter. The signed content is read from the structure itself and returned only after
        // every signer has verified.
        String fingerprint = null;

        try {
            CMSSignedData signedData = new CMSSignedData(asn1CmsSignedData);

            Store certs = signedData.getCertificates();
            SignerInformationStore signers = signedData.getSignerInfos();

            Collection<SignerInformation> signerList = signers.getSigners();

            for (SignerInformation signer : signerList) {
                Collection<X509CertificateHolder> certCollection = certs.getMatches(signer.getSID());
                if (certCollection.isEmpty()) {
                    LOGGER.error("Could not find signer certificate");
                    return null;
                }

                for (X509CertificateHolder x509holder : certCollection) {
                    MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
                    md.update(x509holder.getEncoded());

                    byte[] fp = md.digest();

                    // With several signers, the fingerprint kept is that of the last certificate
                    // checked.
                    fingerprint = AdditionalStringUtils.byteToHexStr(fp);

                    JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();

                    try {
                        if (!signer.verify(builder.build(x509holder))) {
                            LOGGER.error("Could not verify signature");
                            return null;
                        }
                    } catch (Exception e) {
                        LOGGER.error(String.format("%s: %s", "could not verify signature", e.getMessage()));
                        LOGGER.debug("Stacktrace of caught error", e);
                        return null;
                    }
                }
            }

            if (fingerprint == null) {
                LOGGER.error("Could not verify signature");
                return null;
            }

            // Content is read only after all signers verified, so the returned bytes are exactly
            // what was signed. Detached data has no content here and ends in the catch.
            try (ByteArrayOutputStream content = new ByteArrayOutputStream()) {
                signedData.getSignedContent().write(content);
                return new FingerprintAndData(fingerprint, content.toByteArray());
            }
        } catch (Exception e) {
            LOGGER.error("could not retrieve signer certificate fingerprint", e);
            return null;
        }
    }

    /**
     * Mutable pair of a hex certificate fingerprint and the content it signed; the byte array is
     * stored and returned by reference, not copied.
     */
    public static class FingerprintAndData {
        private String fingerprint;
        private byte[] verifiedData;

        public FingerprintAndData(String fingerprint, byte[] data) {
            this.fingerprint = fingerprint;
            verifiedData = data;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        public void setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
        }

        public byte[] getVerifiedData() {
            return verifiedData;
        }

        public void setVerifiedData(byte[] verifiedData) {
            this.verifiedData = verifiedData;
        }
    }
}
