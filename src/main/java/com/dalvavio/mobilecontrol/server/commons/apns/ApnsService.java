package com.dalvavio.mobilecontrol.server.commons.apns;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.CertificateImportException;
import com.dalvavio.mobilecontrol.server.commons.exception.CsrCreationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.PrivateKeyNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.jboss.logging.Logger;

/**
 * Service class for handling general APNS tasks such as creating the customer's APNS key pair and CSR.
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ApnsService
{
    private static final Logger LOGGER = Logger.getLogger(ApnsService.class);

    private static final String APNS_PRIVATE_KEY_ALIAS = "APNS_PRIVATE_KEY";

    private static final String CERT_BEGIN = "-----BEGIN CERTIFICATE REQUEST-----\n";
    private static final String CERT_END = "-----END CERTIFICATE REQUEST-----";

    private static final int CONNECT_TIMEOUT_MS = 10000; // ms
    private static final int READ_TIMEOUT_MS = 10000; // ms

    /**
     * Line length of the Base64 encoded CSR
     */
    private static final int BASE64_LINE_LENGTH = 64;
    private static final Base64 BASE64_ENCODER = new Base64(BASE64_LINE_LENGTH);

    private static final String COM_APPLE_MGMT = "com.apple.mgmt.";

    private static final long CSR_EXPIRY_PERIOD = 1000 * 60 * 60 * 24; // is one day
    private static final int NEW_PASSWORD_LENGTH = 8;
    private static final int INTERNAL_PASSWORD_LENGTH = 20;

    private static final String PRIVATE_KEY_ID = "customer-mdm-apns";
    private static final String DEFAULT_SIGN_ALG = "SHA256withRSA";

    @Inject
    private HttpConnectionFactory connectionFactory;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * Class for combining data to be transferred between UI and Server regarding uploaded keystore
     * <p/>
     */
    public static class ApnsRawDataDTO
    {
        private byte[] keystorebytes;
        private char[] password;

        public ApnsRawDataDTO(byte[] keystorebytes, char[] password)
        {
            if (keystorebytes == null)
            {
                this.keystorebytes = new byte[0];
            }
            else
            {
                this.keystorebytes = Arrays.copyOf(keystorebytes, keystorebytes.length);
            }

            if (password == null)
            {
                this.password = new char[0];
            }
            else
            {
                this.password = Arrays.copyOf(password, password.length);
            }
        }

        public byte[] getKeystoreAsByteArray()
        {
            if (keystorebytes == null)
            {
                return new byte[0];
            }

            return Arrays.copyOf(keystorebytes, keystorebytes.length);
        }

        public char[] getPassword()
        {
            if (password == null)
            {
                return new char[0];
            }

            return Arrays.copyOf(password, password.length);
        }

        /**
         * replace internal password by "0"s
         */
        public void destroy()
        {
            CommonUtilities.clearCharArrays(this.password);
        }

    }

    /**
     * Contains attributes of Apns keystore
     */
    public static class ApnsKeystoreDTO
    {
        private boolean development;
        private String topic;
        private Date validTo;
        private boolean validTopic;
        private boolean expired;
        private boolean current;

        public ApnsKeystoreDTO(boolean development, String topic, Date validTo, boolean validTopic, boolean current)
        {
            this.development = development;
            this.topic = topic;

            if (validTo != null)
            {
                this.validTo = new Date(validTo.getTime());
            }
            this.validTopic = validTopic;
            // Expiry is fixed at construction time; a DTO kept around will not turn expired later.
            this.expired = validTo != null && validTo.getTime() < System.currentTimeMillis();
            this.current = current;
        }

        /**
         * returns <code>true</code> for development certs, <code>false</code> for production certs
         */
        public boolean isDevelopment()
        {
            return development;
        }

        /**
         * returns Topic name (either parsed from apns cert or entered by user)
         */
        public String getTopic()
        {
            return topic;
        }

        /**
         * returns expiry date of apns cert (is contained in Keystore!)
         */
        public Date getValidTo()
        {
            if (validTo == null)
            {
                return null;
            }
            return new Date(validTo.getTime());
        }

        /**
         * returns <code>true</code> if the Topic of this keystore is valid.
         * <p/>
         * This is the case for com.apple.mgmt.&lt;identifier&gt; for device management certs
         */
        public boolean isValidTopic()
        {
            return validTopic;
        }

        /**
         * returns <code>true</code> if the topics of the certs is different from <code>initialTopic</code>
         *
         * @param initialTopic - initial topic as loaded when loading of the page was completed
         * @return true if topic of apns cert and initial topic are different
         */
        public boolean isNewTopic(String initialTopic)
        {
            if (StringUtils.isBlank(initialTopic))
            {
                // don't show a warning if there is no initial topic
                return false;
            }

            return !initialTopic.equals(this.topic);
        }

        /**
         * returns <code>true</code> if keystore has expired
         */
        public boolean isExpired()
        {
            return expired;
        }

        /**
         * returns <code>true</code> if this is the current (persisted in DB) APNS keystore
         */
        public boolean isCurrent()
        {
            return current;
        }
    }

    /**
     * Creates a key-pair for the customer and stores it in a keystore saved in the currently "active" property of the
     * customer. This property has to be made persistent to become effective.
     *
     * @param customer
     * @return <code>true</code> if the customer should be saved (i.e. by the caller), otherwise <code>false</code>.
     * @throws CsrCreationException
     */
    public boolean createPrivateKey(Customer customer) throws CsrCreationException
    {
        byte[] customerKey = null;
        boolean saveCustomer = false;

        try (ByteArrayOutputStream keyStoreOut = new ByteArrayOutputStream())
        {
            // Creating the customer PKI also requires the customer to be saved, even when the APNS
            // key already exists.
            if (CustomerUtils.createPkiIfNecessary(customer, mdmSystemConfiguration))
            {
                saveCustomer = true;
            }

            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            KeyStore keyStore = CustomerUtils.loadCustomerCAKeystore(customer, customerKey);
            PrivateKey privateKey = getApnsPrivateKey(customer, customerKey);
            // An existing APNS key is kept, so repeated calls reuse the same key pair and never
            // invalidate a certificate already issued for it.
            if (privateKey == null)
            {
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                // The key is 2048-bit RSA, matching the SHA256withRSA signer used for the
                // self-signed certificate and the CSR.
                keyGen.initialize(2048, ManagedSecureRandom.getInstance());
                KeyPair keypair = keyGen.generateKeyPair();

                privateKey = keypair.getPrivate();
                // A key entry in a KeyStore requires a certificate chain, so a short-lived
                // self-signed certificate is stored alongside the private key.
                Certificate[] certChain = new Certificate[1];
                certChain[0] = generateCertificate(keypair, customer);

                // The key entry and the keystore share one password, the Base64 form of the
                // customer-specific key; getApnsPrivateKey reads the entry back with the same
                // derivation, so both must change together.
                keyStore.setKeyEntry(APNS_PRIVATE_KEY_ALIAS, privateKey, Base64.encodeBase64String(customerKey).toCharArray(), certChain);
                keyStore.store(keyStoreOut, Base64.encodeBase64String(customerKey).toCharArray());

                // Only the customer object is updated here; the new keystore takes effect once the
                // caller persists the customer, which is why saveCustomer becomes true.
                customer.setProperty("X509_CA_PKCS12", Base64.encodeBase64String(keyStoreOut.toByteArray()));
                saveCustomer = true;
            }
        }
        catch (GeneralSecurityException | PrivateKeyNotFoundException | OperatorCreationException | IOException e)
        {
            // All security and IO failures are collapsed into one CsrCreationException so callers
            // handle a single error type.
            LOGGER.error("Could not create CSR", e);
            throw new CsrCreationException("Could not create CSR, due to security reasons.");
        }
        finally
        {
            // The derived customer key is wiped on every path, including failures; clearing a null
            // array is reached when key derivation itself failed.
            CommonUtilities.clearByteArrays(customerKey);
        }
        return saveCustomer;
    }

    /**
     * Creates a csr for the given customer, sends it to the csr signing url and returns the response.
     *
     * @param customer
     * @throws CsrCreationException
     */
    public byte[] createApnsCertificationRequestBase64(Customer customer) throws CsrCreationException
    {
        PKCS10CertificationRequest csr = null;
        byte[] response = null;

        try
        {
            // Creation and sending are split into two try blocks so that local key failures and
            // network failures produce different messages.
            csr = createCsr(customer);
        }
        catch (GeneralSecurityException | OperatorCreationException | PrivateKeyNotFoundException e)
        {
            LOGGER.error("Could not create CSR", e);
            throw new CsrCreationException("Could not create CSR, due to security reasons.");
        }
        try
        {
            response = sendCsr(csr);
        }
        catch (IOException | HttpConnectionException e)
        {
            LOGGER.error("Could not create CSR", e);
            throw new CsrCreationException("Could not create CSR, because csr signing url is not reachable.");
        }
        return response;
    }

    /**
     * Sends CSR to the APNS csr signing site.
     *
     * @param csr the requests
     * @return a byte array which is encoded in utf-8
     * @throws IOException         if an error occurs
     * @throws HttpConnectionException 
     */
    byte[] sendCsr(PKCS10CertificationRequest csr) throws IOException, HttpConnectionException
    {
        StringBuilder response = new StringBuilder();
        // The Base64 codec wraps at 64 characters, giving the PEM line layout the signing service
        // receives between the BEGIN and END markers.
        byte[] encoded = BASE64_ENCODER.encode(csr.getEncoded());
        byte[] begin = CERT_BEGIN.getBytes(StandardCharsets.UTF_8);
        byte[] end = CERT_END.getBytes(StandardCharsets.UTF_8);

        // The request is BEGIN marker, encoded body and END marker concatenated; with no trailing
        // newline after END, the length sent is exactly this array's size.
        byte[] request = new byte[begin.length + encoded.length + end.length];
        System.arraycopy(begin, 0, request, 0, begin.length);
        System.arraycopy(encoded, 0, request, begin.length, encoded.length);
        System.arraycopy(end, 0, request, begin.length + encoded.length, end.length);

        HttpURLConnection connection = connectionFactory.openHttpConnection(
                mdmSystemConfiguration.getCoreDalvavioApnsCsrSigningUrl(), false,
                "csrsign.service.example (node01.service.example)",
                "CN=csrsign.service.example");
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/plain");
        // Content-Length is set from the assembled byte array, so it must be computed after the
        // markers are added.
        connection.setRequestProperty("Content-Length", String.valueOf(request.length));
        connection.setRequestProperty("X-Dalvavio-MC-Server", mdmSystemConfiguration.getCoreServerFqdn());
        connection.setRequestProperty("X-Dalvavio-MC-Server-Version", MdmSystemConfiguration.getSmcVersionFromResources());

        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Both timeouts are 10 seconds, so an unreachable signing URL fails within bounded time
        // instead of blocking the request thread.
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);

        // send CSR
        connection.connect();

        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.write(request);
        wr.flush();
        wr.close();

        // getResponseCode forces the response to be read; for an error status getInputStream below
        // throws IOException, which the caller reports as unreachable.
        LOGGER.debug("Sent CSR: Response code is: " + connection.getResponseCode());

        InputStream is = connection.getInputStream();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Every line is re-terminated with a newline, so the returned bytes always end
                // with one even if the server's response did not.
                response.append(line).append('\n');
            }
            return response.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    PKCS10CertificationRequest createCsr(Customer customer) throws GeneralSecurityException,
            OperatorCreationException, PrivateKeyNotFoundException
    {
        byte[] customerKey = null;
        try
        {
            PublicKey publicKey = null;

            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            KeyStore keyStore = CustomerUtils.loadCustomerCAKeystore(customer, customerKey);
            PrivateKey privateKey = getApnsPrivateKey(customer, customerKey);
            // The public key is taken from the stored certificate chain, so createPrivateKey must
            // have stored an entry under this alias first; otherwise the chain is null and this
            // throws.
            Certificate[] certChain = keyStore.getCertificateChain(APNS_PRIVATE_KEY_ALIAS);

            publicKey = certChain[0].getPublicKey();

            // The subject is the same string used for the self-signed certificate, so the CSR and
            // the local certificate name the same customer and server.
            X500Principal subjectPrincipal = new X500Principal(getSubject(customer));

            PKCS10CertificationRequestBuilder p10Builder = new JcaPKCS10CertificationRequestBuilder(subjectPrincipal, publicKey);
            JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder(DEFAULT_SIGN_ALG);

            ContentSigner signer = contentSignerBuilder.build(privateKey);
            return p10Builder.build(signer);
        }
        finally
        {
            CommonUtilities.clearByteArrays(customerKey);
        }
        
    }

    /**
     * Takes the public key of the private key pair (public and private key) of the customer to generate a x509
     * certificate.
     *
     * @param keyPair  Key pair (public and private key) of the customer
     * @param customer
     * @return a {@link X509Certificate} file, which is a verifiable certificate
     * @throws java.security.cert.CertificateException
     * @throws org.bouncycastle.operator.OperatorCreationException
     */
    X509Certificate generateCertificate(KeyPair keyPair, Customer customer) throws OperatorCreationException, CertificateException
    {
        X500Name issuerName = new X500Name(getSubject(customer));
        X500Name subjectName = issuerName;

        // The serial is a random non-negative 32-bit number, between 0 and 2^32 - 1.
        BigInteger serial = new BigInteger(32, ManagedSecureRandom.getInstance());
        ContentSigner signer = new JcaContentSignerBuilder(DEFAULT_SIGN_ALG)
                .build(keyPair.getPrivate());

        // Issuer and subject are identical, making this a self-signed version 1 certificate valid
        // for one day from now.
        X509v1CertificateBuilder certBldr = new JcaX509v1CertificateBuilder(
                issuerName,
                serial,
                new Date(System.currentTimeMillis()),
                new Date(System.currentTimeMillis() + CSR_EXPIRY_PERIOD),
                subjectName,
                keyPair.getPublic());

        return new JcaX509CertificateConverter().getCertificate(certBldr.build(signer));
    }

    /**
     * Takes the CER file as input stream to put it into a PKCS12 keystore, which the apns lib accepts
     *
     * @param in
     * @param customer
     * @throws CertificateImportException thrown if a certificate with matching private key cannot be found or the
     *                                    import fails
     */
    public ApnsRawDataDTO getPKCS12FromPemInputStream(InputStream in, Customer customer) throws CertificateImportException
    {
        char[] clearPw = null;
        byte[] customerKey = null;
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream())
        {
            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            CertificateFactory factory = CertificateFactory.getInstance("X509");
            // Only the first certificate in the stream is read; any further certificates are
            // ignored.
            X509Certificate cert = (X509Certificate)factory.generateCertificate(in);

            KeyStore transientKeyStore = KeyStore.getInstance("PKCS12");
            transientKeyStore.load(null, null);

            /* check whether new certificate can be used with private key of customer */
            Certificate[] certificates = new Certificate[]{cert};

            PrivateKey privateKey = getApnsPrivateKey(customer, customerKey);

            // The uploaded certificate is accepted only if it matches the customer's own APNS
            // private key, proven by a sign and verify round trip.
            if (!verifyCertificateSignature((X509Certificate)certificates[0], privateKey))
            {
                throw new CertificateImportException("pkcs12_couldnt_verify_signature");
            }

            // A fresh 20-character alphanumeric password protects the transient PKCS12; it is
            // handed back in the DTO, which makes its own copy.
            clearPw = SecureRandomStringUtils.random(INTERNAL_PASSWORD_LENGTH, true, true).toCharArray();
            transientKeyStore.setKeyEntry(PRIVATE_KEY_ID, privateKey, clearPw, certificates);
            transientKeyStore.store(byteArrayOutputStream, clearPw);

            return new ApnsRawDataDTO(byteArrayOutputStream.toByteArray(), clearPw);
        }
        catch (PrivateKeyNotFoundException e)
        {
            // A missing private key is logged at info level because it means no CSR was ever
            // created for this customer, not a server fault.
            LOGGER.info("private key not found for customer ", e);
            throw new CertificateImportException("user_settings_apns_no_private_key", e);
        }
        catch (IOException | GeneralSecurityException e)
        {
            LOGGER.error("error occured", e);
            throw new CertificateImportException("error_occurred", e);
        }
        finally
        {
            CommonUtilities.clearByteArrays(customerKey);
        }
    }

    /**
     * Simply forwards developer's keystore data + password
     *
     * @param in
     * @param password
     */
    public ApnsRawDataDTO getPKCS12FromP12InputStream(byte[] in, char[] password)
    {
        return new ApnsRawDataDTO(in, password);
    }

    /**
     * Helper method for getting APNS private key. Because the APNS private key is in the CA keystore, some steps have
     * to be performed.
     *
     * @param customer
     * @param customerKey
     * @throws PrivateKeyNotFoundException
     */
    PrivateKey getApnsPrivateKey(Customer customer, byte[] customerKey) throws PrivateKeyNotFoundException
    {
        KeyStore keyStore;
        try
        {
            keyStore = CustomerUtils.loadCustomerCAKeystore(customer, customerKey);
            if (keyStore == null)
            {
                throw new PrivateKeyNotFoundException("Keystore not available");
            }
            // Returns null rather than throwing when no entry exists under the alias; callers such
            // as createPrivateKey rely on null to decide to generate a key.
            return (PrivateKey)keyStore.getKey(APNS_PRIVATE_KEY_ALIAS, Base64.encodeBase64String(customerKey).toCharArray());
        }
        catch (GeneralSecurityException e)
        {
            LOGGER.info("private key not found for customer ", e);
            throw new PrivateKeyNotFoundException("Maybe CA keystore is not ready or private key couldn't be extracted from CA keystore", e);
        }

    }

    /**
     * Simply saves the B64 representation of a keystore uploaded by user AND related password. NO data will be saved
     * immediately, but only the customer object is updated with "concrete" data so that the calling service can persist
     * the customer object
     *
     * @param uploadDTO
     * @param customer
     */
    public void setKeystoreForCustomer(ApnsRawDataDTO uploadDTO, Customer customer) throws EncryptionException
    {
        byte[] clearPw = null;
        byte[] customerKey = null;
        try
        {
            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            String b64 = Base64.encodeBase64String(uploadDTO.getKeystoreAsByteArray());

            /* remove line breaks from the Base64 output */
            b64 = b64.replaceAll("\n", "");
            b64 = b64.replaceAll("\r", "");

            customer.setProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE", b64);

            // The password is stored only in AES-encrypted form under the customer-specific key;
            // the clear bytes are wiped in the finally block.
            clearPw = CommonUtilities.charsToBytes(uploadDTO.getPassword(), StandardCharsets.UTF_8); // NOSONAR use this method Carefully! Use only to encrypt arguments.
            String pw = AES.encryptAndEncode(clearPw, customerKey);
            customer.setProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD", pw);
        }
        finally
        {
            CommonUtilities.clearByteArrays(clearPw, customerKey);
        }
    }

    /**
     * Prepares the keystore data to be encoded/sent to devices correctly
     *
     * @param uploadDTO
     */
    public String getKeystoreAsB64(ApnsRawDataDTO uploadDTO)
    {
        String b64 = Base64.encodeBase64String(uploadDTO.getKeystoreAsByteArray());
        b64 = b64.replaceAll("\n", "");
        b64 = b64.replaceAll("\r", "");

        return b64;
    }

    /**
     * Returns the encrypted and encoded PW of uploaded file
     *
     * @param uploadDTO
     */
    public String getApnsKeystorePwAsString(ApnsRawDataDTO uploadDTO, Long customerId) throws EncryptionException
    {
        byte[] clearPw = null;
        byte[] customerKey = null;
        try
        {
            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
            clearPw = CommonUtilities.charsToBytes(uploadDTO.getPassword(), StandardCharsets.UTF_8); // NOSONAR use this method Carefully! Use only to encrypt arguments.
            return AES.encryptAndEncode(clearPw, customerKey);
        }
        finally
        {
            CommonUtilities.clearByteArrays(clearPw, customerKey);
        }
    }

    /**
     * @see #setKeystoreForCustomer(ApnsRawDataDTO, Customer)
     */
    public void setKeystoreForCustomer(byte[] keystorebytes, char[] password, Customer customer) throws EncryptionException
    {
        setKeystoreForCustomer(new ApnsRawDataDTO(keystorebytes, password), customer);
    }

    /**
     * Validates a set of parameter from an obtained keystore.
     *
     * @param uploadDTO - keystore data and plain password
     * @return attributes of the uploaded keystore
     */
    public ApnsKeystoreDTO validateUploadedKeystore(ApnsRawDataDTO uploadDTO) throws KeyStoreException
    {
        APNSKeystoreTools apnsTools = new APNSKeystoreTools(uploadDTO.getKeystoreAsByteArray(), uploadDTO.getPassword());
        KeyStore keyStore = apnsTools.getKeystore();

        try
        {
            /* Needed for checking that password is correct */
            keyStore.getKey(keyStore.aliases().nextElement(), uploadDTO.getPassword());
        }
        catch (Exception e)
        {
            throw new KeyStoreException("could not get keystore", e);
        }

        return new ApnsKeystoreDTO(apnsTools.isDevelopmentCert(), apnsTools.getPushTopic(),
                apnsTools.getValidTo(), apnsTools.getPushTopic().startsWith(COM_APPLE_MGMT), false);
    }

    public ApnsKeystoreDTO getCurrentKeystore(Customer customer) throws KeyStoreException
    {
        if (customerHasKeystoreAndPassword(customer))
        {
            byte[] aesKey = null;

            try
            {
                aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
                APNSKeystoreTools apnsTools = new APNSKeystoreTools(customer, aesKey);

                return new ApnsKeystoreDTO(apnsTools.isDevelopmentCert(), apnsTools.getPushTopic(),
                        apnsTools.getValidTo(), true, true);
            }
            finally
            {
                CommonUtilities.clearByteArrays(aesKey);
            }
        }
        else
        {
            // Returns null when either the keystore or its password property is missing.
            return null;
        }
    }

    /**
     * Verifies the signature of an APNS cert.
     *
     * @param certificate - extracted APNS cert
     * @param privateKey
     * @return true if APNS cert has the same private key as the user
     */
    boolean verifyCertificateSignature(X509Certificate certificate, PrivateKey privateKey)
    {
        boolean validationResult = false;

        try
        {
            if (isSigned(privateKey, certificate))
            {
                validationResult = true;
            }
        }
        catch (Exception e)
        {
            /* Note: If verification fails, this might be because the keypair does not match. There is no need to report
             * this as an error
             */
            LOGGER.debug("Verification of Certificate signature failed for customer probably KeyPair mismatch", e);
        }
        return validationResult;
    }

    /**
     * Not the best solution, but it works and follows constraints in method verifyCertificateSignature witch exceptions
     * should occur there.
     *
     * @param privateKey
     * @param certificate
     * @return true if the private key signed this certificate
     * @throws SignatureException
     */
    boolean isSigned(PrivateKey privateKey, Certificate certificate) throws SignatureException
    {
        try
        {
            Signature rsa = Signature.getInstance(DEFAULT_SIGN_ALG);
            rsa.initSign(privateKey);

            /**
             * This is the text that is signed, i.e. the message. To sign (or verify message),
             * we only need the message bytes. String is just a convenience here.
             */
            byte[] testData = SecureRandomStringUtils.randomAlphanumeric(256).getBytes("UTF-8");

            rsa.update(testData);
            byte[] signature = rsa.sign();

            // next verify the signature with the certificate's public key ...
            rsa.initVerify(certificate);
            rsa.update(testData);

            return rsa.verify(signature);
        }
        catch (Exception e)
        {
            // Any failure, including a key type mismatch, becomes a SignatureException, which
            // verifyCertificateSignature turns into false.
            throw new SignatureException("could not check signature", e);
        }
    }

    boolean customerHasKeystoreAndPassword(Customer customer)
    {
        return customer.getProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE") != null &&
                customer.getProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD") != null;
    }

    public ApnsRawDataDTO getApnsCertForDownload(Customer customer)
    {
        if (!customerHasKeystoreAndPassword(customer))
        {
            return null;
        }

        byte[] customerKey = null;
        char[] currentPassword = null;

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream())
        {
            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            String tmpKeystorePwd = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");

            currentPassword = new String(AES.decodeAndDecrypt(tmpKeystorePwd, customerKey), StandardCharsets.UTF_8).toCharArray();
            APNSKeystoreTools apnsKeystoreTools = new APNSKeystoreTools(customer, customerKey);
            KeyStore currentKeystore = apnsKeystoreTools.getKeystore();

            PrivateKey privateKey = null;
            Certificate[] certs = null;

            /* There is only one key and one certificate chain in this keystore, so these are the correct objects we need */
            String alias = currentKeystore.aliases().nextElement();

            privateKey = (PrivateKey)currentKeystore.getKey(alias, currentPassword);
            certs = currentKeystore.getCertificateChain(alias);

            if (privateKey != null && certs != null)
            {
                // The download is re-wrapped under a new random 8-character password, so the
                // stored password is never handed out.
                char[] passwordForDisplay = SecureRandomStringUtils.random(NEW_PASSWORD_LENGTH, true, true).toCharArray();
                KeyStore transientKeyStore = KeyStore.getInstance("PKCS12");
                transientKeyStore.load(null, null);
                transientKeyStore.setKeyEntry(PRIVATE_KEY_ID, privateKey, passwordForDisplay, certs);
                transientKeyStore.store(baos, passwordForDisplay);

                return new ApnsRawDataDTO(baos.toByteArray(), passwordForDisplay);
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and the method falls through to return null, the same result
            // as having no keystore.
            LOGGER.error("Could not prepare APNS certificate for download", e);

        }
        finally
        {
            CommonUtilities.clearByteArrays(customerKey);
            // The decrypted stored password is wiped on every path.
            CommonUtilities.clearCharArrays(currentPassword);
        }
        return null;
    }

    String getSubject(Customer customer)
    {
        // Subject must contain at least "CN=" or "OU="
        String subject = "CN=%s, O=%s";
        // With customer ID 42 and server FQDN mdm.example.com the subject is "CN=42,
        // O=mdm.example.com".
        subject = String.format(subject, customer.getCustomerId(), mdmSystemConfiguration.getCoreServerFqdn());

        return subject;
    }
}
