package com.dalvavio.mobilecontrol.server.commons.tools.x509;

import com.dalvavio.mobilecontrol.server.commons.exception.CertToolsParseException;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.jboss.logging.Logger;

/**
 * Encapsulates helper methods to create certificates.
 */
public class CertTools {

    // The key pair and certificate methods name the "BC" provider, so it is registered with the class
    // (as getCertFromByteArray does before its own use).
    static {
        // The provider is added only if none named "BC" is registered, so repeated class loading
        // does not register it twice.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Default backdating of notBefore: 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. A certificate
     * created at noon is valid from noon of the previous day. Overloads that take
     * notBeforeMillis/notAfterMillis parameters shadow these fields inside their bodies.
     */
    private static final Long notBeforeMillis = 1000l * 60 * 60 * 24;
    /**
     * Used as a per-day multiplier, not a fixed offset: notAfter = now + notAfterMillis *
     * validityDays. The Long times int product is long, so 3650 days gives 315,360,000,000 ms
     * without overflow.
     */
    private static final Long notAfterMillis = 1000l * 60 * 60 * 24;

    private static final Logger LOGGER = Logger.getLogger(CertTools.class);

    /**
     * Keystore alias read by parseCSR to find the private key that decrypts enveloped requests.
     */
    public static final String ALIAS_REGISTRATION_AUTHORITY = "smc_ra";
    /**
     * Keystore alias written by createCertificationAuthority and read by
     * createRegistrationAuthority and signCSRWithOtherSubject.
     */
    public static final String ALIAS_CERTIFICATION_AUTHORITY = "smc_ca";
    public static final String ALIAS_SGN_CERTIFICATE = "smc_sgn";
    public static final String ALIAS_APPLE_DEP_CERTIFICATE = "smc_apple_dep";

    public final static String ALIAS_SIGNTURE_CERTIFICATE = "smc_signature";

    public static final String ALIAS_FOR_SMC_SERVICES = "mdm.vendor.example (services certificate authority)";
    public static final String CN_FOR_SMC_SERVICES = "CN=mdm.vendor.example";
    public static final String ALIAS_FOR_APNS_CERT = "apcert.services.example (host01.services.example)";
    public static final String CN_FOR_APNS_CERT = "CN=apcert.services.example";
    public static final String OID_ANY_APPLICATION_POLICY = "1.3.6.1.4.1.311.10.12.1";
    //certificate extensions:
    /**
     * The OID for the Auto Enroll CTL Usage extension
     */
    public static final String OID_AUTO_ENROLL_CTL_USAGE = "1.3.6.1.4.1.311.20.1";

    /**
     * The OID of the <code>DRM</code> extension.
     */
    public static final String OID_DRM = "1.3.6.1.4.1.311.10.5.1";

    /**
     * The OID of the <code>Directory Service Email Replication</code> usage.
     */
    public static final String OID_DS_EMAIL_REPLICATION = "1.3.6.1.4.1.311.21.19";

    public static final String OID_EFS_RECOVERY = "1.3.6.1.4.1.311.10.3.4.1";
    public static final String OID_EMBEDDED_NT_CRYPTO = "1.3.6.1.4.1.311.10.3.8";
    public static final String OID_ENROLLMENT_AGENT = "1.3.6.1.4.1.311.20.2.1";

    /**
     * The OID depicting the inclusion of the <code>IKE Intermediate</code> usage in an X509 certificate.
     */
    public static final String OID_IPSEC_KP_IKE_INTERMEDIATE = "1.3.6.1.5.5.8.2.2";

    /**
     * The OID depicting the <code>CA Exchange</code> usage in an X509 certificate.
     */
    public static final String OID_KP_CA_EXCHANGE = "1.3.6.1.4.1.311.21.5";

    /**
     * The OID depicting the <code>Signing Of The Certificate Trust List (CTL)</code> usage in an X509 certificate.
     */
    public static final String OID_KP_CTL_USAGE_SIGNING = "1.3.6.1.4.1.311.10.3.1";

    /**
     * The OID of the <code>KP Document Signing</code> usage.
     */
    public static final String OID_KP_DOCUMENT_SIGNING = "1.3.6.1.4.1.311.10.3.12";

    public static final String OID_KP_EFS = "1.3.6.1.4.1.311.10.3.4";

    /**
     * The OID depicting the <code>Key Recovery</code> usage in an X509 certificate.
     */
    public static final String OID_KP_KEY_RECOVERY = "1.3.6.1.4.1.311.10.3.11";

    /**
     * The OID depicting the <code>Key Recovery Agent</code> usage in an X509 certificate.
     */
    public static final String OID_KP_KEY_RECOVERY_AGENT = "1.3.6.1.4.1.311.21.6";

    /**
     * The OID depicting the <code>Lifetime Signing</code> usage in an X509 certificate.
     */
    public static final String OID_KP_LIFETIME_SIGNING = "1.3.6.1.4.1.311.10.3.1";

    /**
     * The OID depicting the <code>Qualified Subordination</code> usage in an X509 certificate.
     */
    public static final String OID_KP_QUALIFIED_SUBORDINATION = "1.3.6.1.4.1.311.10.3.10";

    /**
     * The OID depicting the <code>SmartCard Logon</code> usage in an X509 certificate.
     */
    public static final String OID_KP_SMARTCARD_LOGON = "1.3.6.1.4.1.311.20.2.2";
    /**
     * The OID of the <code>KP Time Stamping</code> usage.
     */
    public static final String OID_KP_TIME_STAMP_SIGNING = "1.3.6.1.4.1.311.10.3.2";

    public static final String OID_LICENSE_SERVER = "1.3.6.1.4.1.311.10.6.2";
    public static final String OID_LICENSES = "1.3.6.1.4.1.311.10.6.1";
    public static final String OID_NT5_CRYPTO = "1.3.6.1.4.1.311.10.3.7";
    public static final String OID_OEM_WHQL_CRYPTO = "1.3.6.1.4.1.311.10.3.7";
    public static final String OID_PKIX_KP_CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";
    public static final String OID_PKIX_KP_CODE_SIGNING = "1.3.6.1.5.5.7.3.3";
    public static final String OID_PKIX_KP_EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";
    public static final String OID_PKIX_KP_IPSEC_END_SYSTEM = "1.3.6.1.5.5.7.3.5";
    public static final String OID_PKIX_KP_IPSEC_TUNNEL = "1.3.6.1.5.5.7.3.6";
    public static final String OID_PKIX_KP_IPSEC_USER = "1.3.6.1.5.5.7.3.7";
    public static final String OID_PKIX_KP_OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";
    public static final String OID_PKIX_KP_SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
    public static final String OID_PKIX_KP_TIMESTAMP_SIGNING = "1.3.6.1.5.5.7.3.8";
    public static final String OID_ROOT_LIST_SIGNER = "1.3.6.1.4.1.311.10.3.9";
    public static final String OID_WHQL_CRYPTO = "1.3.6.1.4.1.311.10.3.5";

    /**
     * prevent instantiation
     */
    private CertTools() {
    }

    /**
     * creates a new ca certificate stored in a Key Store
     *
     * @param issuer       e.g. CN=000-000001
     * @param subject      e.g. CN=000-000001
     * @param validityDays in full days
     * @param keyStorePwd  the key store password
     * @return the keystore object
     * @throws CertificateException if the certificate could not be generated
     */
    public static KeyStore createCertificationAuthority(String issuer, String subject, int validityDays,
            char[] keyStorePwd) throws CertificateException {

        return createCertificationAuthority(issuer, subject, validityDays, keyStorePwd, notBeforeMillis, notAfterMillis);
    }

    /**
     * creates a new ca certificate stored in a Key Store
     *
     * @param issuer          e.g. CN=000-000001
     * @param subject         e.g. CN=000-000001
     * @param validityDays    in full days
     * @param keyStorePwd     the key store password
     * @param notBeforeMillis valid not before millis
     * @param notAfterMillis  valid not after millis
     * @return the keystore object
     * @throws CertificateException if the certificate could not be generated
     */
    public static KeyStore createCertificationAuthority(String issuer, String subject, int validityDays,
            char[] keyStorePwd, Long notBeforeMillis, Long notAfterMillis) throws CertificateException {
        LOGGER.debug("createCertificationAuthority()");
        // -- CA Key-Pair
        try {

            SecureRandom rand = ManagedSecureRandom.getInstance();

            KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA", "BC");
            kpGen.initialize(2048, rand);

            KeyPair rootPair = kpGen.generateKeyPair();
            PrivateKey caPrivKey = rootPair.getPrivate();
            PublicKey caPubKey = rootPair.getPublic();
            // -- cert builder
            X500Name issuerName = new X500Name(issuer);
            X500Name subjectName = new X500Name(subject);
            // 32 random bits give a non-negative serial from 0 to 4,294,967,295. Serials are not
            // checked for uniqueness against earlier certificates.
            BigInteger serialNumber = new BigInteger(32, rand);

            // With the defaults, validity runs from one day before now to validityDays days after
            // now.
            Date notBefore = new Date(System.currentTimeMillis() - notBeforeMillis);
            Date notAfter = new Date(System.currentTimeMillis() + notAfterMillis * validityDays);
            SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(caPubKey.getEncoded());
            // The certificate is signed with its own new private key. Issuer and subject are taken
            // separately, so the result is self-issued only when the caller passes equal names.
            X509v3CertificateBuilder v3CertificateBuilder = new X509v3CertificateBuilder(issuerName, serialNumber, notBefore, notAfter, subjectName, publicKeyInfo);
            // Critical key usage permits certificate and CRL signing plus digital signatures.
            v3CertificateBuilder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyCertSign | KeyUsage.cRLSign));
            // BasicConstraints(1) marks the certificate as a CA with a path length limit of 1, so
            // at most one intermediate may follow it.
            v3CertificateBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(1));

            // -- signer
            AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA512withRSA");
            AlgorithmIdentifier digAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlgId);
            // The JCA private key is converted through its PKCS#8 encoding into the lightweight
            // key parameters the Bc signer builder needs.
            AsymmetricKeyParameter asymKeyParam = PrivateKeyFactory.createKey(caPrivKey.getEncoded());
            ContentSigner sigGen = new BcRSAContentSignerBuilder(sigAlgId, digAlgId).build(asymKeyParam);

            X509CertificateHolder holder = v3CertificateBuilder.build(sigGen);
            // create keystore
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading with a null stream creates an empty PKCS12 store that the entry below is
            // added to.
            keyStore.load(null, keyStorePwd);

            // The alias "smc_ca" and the same password for key and store are what
            // createRegistrationAuthority and signCSRWithOtherSubject use to read this entry back.
            keyStore.setKeyEntry(ALIAS_CERTIFICATION_AUTHORITY,
                    caPrivKey,
                    keyStorePwd,
                    new Certificate[]{new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder)});
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            keyStore.store(baos, keyStorePwd);
            return keyStore;
        } catch (Exception e) {
            throw new CertificateException("could not create root certificate", e);
        }

    }

    /**
     * creates a new certificate stored in a keystore for a keypair
     *
     * @param keystore     existing keystore
     * @param alias        name entry in the keystore
     * @param issuer       e.g. CN=000-000001
     * @param subject      e.g. CN=000-000001
     * @param validityDays in full days
     * @param keyStorePwd  the key store password
     * @return the keystore object
     * @throws CertificateException if the certificate could not be generated
     */
    public static KeyStore createNewKeyPair(KeyStore keystore, String alias, String issuer, String subject,
            int validityDays, char[] keyStorePwd) throws CertificateException {

        return createNewKeyPair(keystore, alias, issuer, subject, validityDays, keyStorePwd, notBeforeMillis, notAfterMillis);
    }

    /**
     * creates a new certificate stored in a keystore for a keypair
     *
     * @param keystore     existing keystore
     * @param alias        name entry in the keystore
     * @param issuer       e.g. CN=000-000001
     * @param subject      e.g. CN=000-000001
     * @param validityDays in full days
     * @param keyStorePwd  the key store password
     * @param keySize      size of key pair to be created
     * @return the keystore object
     * @throws CertificateException if the certificate could not be generated
     */
    public static KeyStore createNewKeyPair(KeyStore keystore, String alias, String issuer, String subject, int validityDays,
            char[] keyStorePwd, int keySize) throws CertificateException {
        return createNewKeyPair(keystore, alias, issuer, subject, validityDays, keyStorePwd,
                notBeforeMillis, notAfterMillis, keySize);
    }

    /**
     * creates a new certificate stored in a keystore for a keypair
     *
     * @param keystore        existing keystore
     * @param alias           name entry in the keystore
     * @param issuer          e.g. CN=000-000001
     * @param subject         e.g. CN=000-000001
     * @param validityDays    in full days
     * @param keyStorePwd     the key store password
     * @param notBeforeMillis valid not before millis
     * @param notAfterMillis  valid not after millis
     * @return the keystore object
     * @throws CertificateException if the certificate could not be generated
     */
    public static KeyStore createNewKeyPair(KeyStore keystore, String alias, String issuer, String subject,
            int validityDays, char[] keyStorePwd, Long notBeforeMillis, Long notAfterMillis) throws CertificateException {

        return createNewKeyPair(keystore, alias, issuer, subject, validityDays, keyStorePwd,
                notBeforeMillis, notAfterMillis, 2048);
    }

    /**
     * creates a new certificate stored in a keystore for a keypair
     *
     * @param keystore        existing keystore
     * @param alias           name entry in the keystore
     * @param issuer          e.g. CN=000-000001
     * @param subject         e.g. CN=000-000001
     * @param validityDays    in full days
     * @param keyStorePwd     the key store password
     * @param notBeforeMillis valid not before millis
     * @param notAfterMillis  valid not after millis
     * @param keySize         size of key pair to be created
     * @return the keystore object
     * @throws CertificateException if the certificate could not be generated
     */
    public static KeyStore createNewKeyPair(KeyStore keystore, String alias, String issuer, String subject,
            int validityDays, char[] keyStorePwd, Long notBeforeMillis, Long notAfterMillis, int keySize)
            throws CertificateException {
        // -- CA Key-Pair
        try {

            SecureRandom rand = ManagedSecureRandom.getInstance();

            KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA", "BC");
            kpGen.initialize(keySize, rand);

            KeyPair rootPair = kpGen.generateKeyPair();
            PrivateKey caPrivKey = rootPair.getPrivate();
            PublicKey caPubKey = rootPair.getPublic();
            // -- cert builder
            X500Name issuerName = new X500Name(issuer);
            X500Name subjectName = new X500Name(subject);
            BigInteger serialNumber = new BigInteger(32, rand);

            Date notBefore = new Date(System.currentTimeMillis() - notBeforeMillis);
            Date notAfter = new Date(System.currentTimeMillis() + notAfterMillis * validityDays);
            SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(caPubKey.getEncoded());
            // As in createCertificationAuthority, the certificate is signed by its own new key, so
            // the issuer argument only sets the issuer name.
            X509v3CertificateBuilder v3CertificateBuilder = new X509v3CertificateBuilder(issuerName, serialNumber, notBefore, notAfter, subjectName, publicKeyInfo);
            v3CertificateBuilder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyCertSign | KeyUsage.cRLSign));
            v3CertificateBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(1));

            // -- signer
            AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA512withRSA");
            AlgorithmIdentifier digAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlgId);
            AsymmetricKeyParameter asymKeyParam = PrivateKeyFactory.createKey(caPrivKey.getEncoded());
            ContentSigner sigGen = new BcRSAContentSignerBuilder(sigAlgId, digAlgId).build(asymKeyParam);

            X509CertificateHolder holder = v3CertificateBuilder.build(sigGen);
            // store the key entry in the given keystore
            keystore.setKeyEntry(alias,
                    caPrivKey,
                    keyStorePwd,
                    new Certificate[]{new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder)});
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            keystore.store(baos, keyStorePwd);
            return keystore;
        } catch (Exception e) {
            throw new CertificateException("could not create key pair", e);
        }
    }

    /**
     * creates a new registration authority certificate stored in a Key Store.
     *
     * @param subject      subject for the new registration authority e.g. CN=000-000001
     * @param validityDays in full days
     * @param caKeyStore   key store object that contains the certification authority certificate and private key
     * @param keyStorePwd  the key store password
     * @return key store object containing the new certificate
     * @throws CertificateException if the certificate could not be generated
     */
    public static KeyStore createRegistrationAuthority(String subject, int validityDays, KeyStore caKeyStore,
            char[] keyStorePwd) throws CertificateException {
        LOGGER.debug("createRegistrationAuthority()");
        try {

            // Requires the "smc_ca" entry created by createCertificationAuthority, with its key
            // protected by keyStorePwd.
            X509Certificate cacert = (X509Certificate) caKeyStore.getCertificate(ALIAS_CERTIFICATION_AUTHORITY);
            PrivateKey cakey = (PrivateKey) caKeyStore.getKey(ALIAS_CERTIFICATION_AUTHORITY, keyStorePwd);
            // -- signer
            AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA512withRSA");
            AlgorithmIdentifier digAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlgId);

            // The issuer name is rebuilt from the CA subject's RFC 2253 string using the RFC 4519
            // attribute style.
            X500Name issuer = new X500Name(RFC4519Style.INSTANCE, cacert.getSubjectX500Principal().getName());
            X500Name x500Subject = new X500Name(subject);
            BigInteger serial = new BigInteger(32, ManagedSecureRandom.getInstance());
            // Always uses the class defaults: one day of backdating and one day per validity day.
            Date from = new Date(System.currentTimeMillis() - notBeforeMillis);
            Date to = new Date(System.currentTimeMillis() + notAfterMillis * validityDays);
            KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA", "BC");
            kpGen.initialize(2048, ManagedSecureRandom.getInstance());
            KeyPair rootPair = kpGen.generateKeyPair();

            X509v3CertificateBuilder certgen = new X509v3CertificateBuilder(issuer, serial, from, to, x500Subject,
                    SubjectPublicKeyInfo.getInstance(rootPair.getPublic().getEncoded()));
            certgen.addExtension(Extension.basicConstraints, false, new BasicConstraints(1));
            certgen.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            // Signed by the CA private key, unlike the key pair methods, which sign with the
            // certificate's own key.
            ContentSigner signer = new BcRSAContentSignerBuilder(sigAlgId, digAlgId).build(PrivateKeyFactory
                    .createKey(cakey.getEncoded()));
            X509CertificateHolder holder = certgen.build(signer);
            // Chain order is the new certificate first and the issuing CA second, as setKeyEntry
            // expects.
            Certificate[] chain = new Certificate[2];
            chain[0] = new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
            chain[1] = cacert;

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, keyStorePwd);
            // Stored as "smc_ra", the alias parseCSR uses to decrypt enveloped requests.
            keyStore.setKeyEntry(ALIAS_REGISTRATION_AUTHORITY, rootPair.getPrivate(), keyStorePwd, chain);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            keyStore.store(baos, keyStorePwd);
            return keyStore;
        } catch (Exception e) {
            throw new CertificateException("could not create registration certificate", e);
        }

    }

    /**
     * signs a pkcs#10 csr for validity time
     *
     * @param csr         certificate signing request
     * @param validity    in full days
     * @param caKeyStore  keystore containing the certificate issuer certificate
     * @param keyStorePwd password for key in keystore
     * @return signed certificate
     * @throws SignatureException if the certificate could not be generated
     */
    public static byte[] signCSR(PKCS10CertificationRequest csr, int validity, KeyStore caKeyStore, char[] keyStorePwd)
            throws SignatureException {
        // The certificate subject is taken unchanged from the request.
        return signCSRWithOtherSubject(csr, csr.getSubject(), validity, caKeyStore, keyStorePwd);
    }

    /**
     * signs a pkcs#10 csr for validity time
     *
     * @param csr         certificate signing request
     * @param subject     subject of the final certificate
     * @param validity    in full days
     * @param caKeyStore  keystore containing the certificate issuer certificate
     * @param keyStorePwd password for key in keystore
     * @return signed certificate
     * @throws SignatureException if the certificate could not be generated
     */
    public static byte[] signCSRWithOtherSubject(PKCS10CertificationRequest csr, X500Name subject, int validity,
            KeyStore caKeyStore, char[] keyStorePwd) throws SignatureException {
        try {
            // Requires the "smc_ca" entry. A missing entry leads to a null certificate, and the
            // resulting failure is wrapped in the SignatureException below.
            X509Certificate caCert = (X509Certificate) caKeyStore.getCertificate(ALIAS_CERTIFICATION_AUTHORITY);
            PrivateKey caKey = (PrivateKey) caKeyStore.getKey(ALIAS_CERTIFICATION_AUTHORITY, keyStorePwd);
            AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA512withRSA");
            AlgorithmIdentifier digAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlgId);

            // Building the issuer from the encoded principal keeps the CA subject's DER encoding
            // as it is. createRegistrationAuthority instead re-parses the string form with
            // RFC4519Style.
            X500Name issuer = X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
            BigInteger serial = new BigInteger(32, ManagedSecureRandom.getInstance());
            // Unlike the key pair methods, this certificate is not backdated; it starts at the
            // current instant.
            Date from = new Date();
            // The 1000l literal makes the product long from the first multiplication onward. In
            // int arithmetic, validity * 86,400,000 overflows past 24 days (2,147,483,647 /
            // 86,400,000 ≈ 24.8). For example, 365 days gives 31,536,000,000 ms here.
            Date to = new Date(System.currentTimeMillis() + validity * 1000l * 60 * 60 * 24);
            LOGGER.debug("signing CSR for subject \"" + subject + "\" with issuer \"" + issuer + "\", valid until " + to);

            X509v3CertificateBuilder certgen = new X509v3CertificateBuilder(issuer, serial, from, to, subject,
                    csr.getSubjectPublicKeyInfo());
            certgen.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
            certgen.addExtension(Extension.subjectKeyIdentifier, false,
                    new JcaX509ExtensionUtils().createSubjectKeyIdentifier(csr.getSubjectPublicKeyInfo()));
            certgen.addExtension(Extension.authorityKeyIdentifier, false,
                    new AuthorityKeyIdentifier(
                            new GeneralNames(new GeneralName(issuer)),
                            caCert.getSerialNumber()));
            certgen.addExtension(Extension.keyUsage, false, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));

            // Client authentication only, with basicConstraints CA=false. Certificates issued here
            // therefore satisfy isIdentityCertificate.
            ExtendedKeyUsage usage = new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth);
            certgen.addExtension(Extension.extendedKeyUsage, false, usage);

            ContentSigner signer = new BcRSAContentSignerBuilder(sigAlgId, digAlgId).build(PrivateKeyFactory
                    .createKey(caKey.getEncoded()));
            X509CertificateHolder holder = certgen.build(signer);
            // Returns the DER encoding of the signed certificate.
            return holder.getEncoded();
        } catch (Exception e) {
            throw new SignatureException("could not sign csr", e);
        }
    }

    /**
     * parses a pkcs#10 csr
     *
     * @param csrBytes           bytes enveloped for "smc_ra"
     * @param raKeyStore         keystore containing the ra
     * @param raKeyStorePassword password
     * @return the parsed pkcs#10 csr
     * @throws CertToolsParseException something went wrong
     */
    @SuppressWarnings("all")
    public static PKCS10CertificationRequest parseCSR(byte[] csrBytes, KeyStore raKeyStore, char[] raKeyStorePassword)
            throws CertToolsParseException {
        try {

            // Expects a CMS signed-data structure whose encapsulated content is itself a CMS
            // enveloped-data structure holding the DER-encoded PKCS#10 request.
            CMSSignedData cmsSignedData = new CMSSignedData(csrBytes);
            // extract the enveloped content
            CMSTypedData envelopedData = cmsSignedData.getSignedContent();
            // parse
            CMSEnvelopedDataParser envelopeParser = new CMSEnvelopedDataParser((byte[]) envelopedData.getContent());
            RecipientInformationStore recipientInfoStore = envelopeParser.getRecipientInfos();
            RecipientInformation recipientInfo = null;
            // issuer certificate
            Iterator<RecipientInformation> iterator = recipientInfoStore.getRecipients().iterator();

            while (iterator.hasNext()) {
                RecipientInformation rInfo = iterator.next();
                // Only key-transport recipients are accepted. Any other recipient type makes this
                // cast throw, and the outer catch reports it as a parse failure.
                KeyTransRecipientId recId = (KeyTransRecipientId) rInfo.getRID();
                LOGGER.debug("issuer from recipient info is \"" + recId.getIssuer() + "\"");
                // the last recipient is used
                recipientInfo = rInfo;
            }
            // Reached when the enveloped data lists no recipients at all.
            if (recipientInfo == null) {
                throw new CertToolsParseException("could not find recipient info to get issuer from pkcs#10 csr");
            }
            // get ra private key
            Key raPrivateKey = raKeyStore.getKey(ALIAS_REGISTRATION_AUTHORITY, raKeyStorePassword);

            // Decryption always uses the "smc_ra" key, whichever recipient was chosen. If that key
            // cannot unwrap the selected recipient's content, the failure is wrapped as "could not
            // parse pkcs#10 csr".
            byte[] signedBytes = recipientInfo.getContent(
                    new JceKeyTransEnvelopedRecipient((PrivateKey) raPrivateKey).setProvider("BC"));
            PKCS10CertificationRequest csr = new PKCS10CertificationRequest(signedBytes);
            return csr;
        } catch (CertToolsParseException pe) {
            throw pe;
        } catch (Exception e) {
            throw new CertToolsParseException("could not parse pkcs#10 csr", e);
        }
    }

    /**
     * converts byte[] from a certificate into a {@link Certificate}-Object
     *
     * @param bytes byte array that contains the certificate
     * @return {@link Certificate}
     * @throws CertificateException if the certificate could not be generated
     */
    public static Certificate getCertFromByteArray(byte[] bytes) throws CertificateException {
        // Registers Bouncy Castle if it is absent, so the "BC" lookup below does not fail with
        // NoSuchProviderException.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        Certificate cert;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "BC");
            // Empty or malformed bytes cause generateCertificate to throw CertificateException to
            // the caller.
            cert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
        } catch (NoSuchProviderException e) {
            throw new CertificateException("could not generate certificate", e);
        }
        return cert;
    }

    /**
     * converts the serialnumber of the given certificate into a hex-String
     *
     * @param cacert the certificate
     * @return serialnumber as hex-String
     */
    public static String getSerialNumberAsString(Certificate cacert) {
        // Hex without leading zeros or sign padding: serial 255 becomes "FF". A non-X.509
        // certificate throws ClassCastException.
        return ((X509Certificate) cacert).getSerialNumber().toString(16).toUpperCase();
    }

    /**
     * checks, whether given certificate can be used as identity certificate
     *
     * @param x509Certificate certificate, that gets checked
     * @return true if the certificate is usuable as identity certificate
     * @throws CertificateParsingException if the given certificate is not compatibel with X509 standard
     */
    public static boolean isIdentityCertificate(X509Certificate x509Certificate) throws CertificateParsingException {
        boolean identityCert = false;

        // getBasicConstraints returns -1 when the certificate is not a CA, including when the
        // extension is absent. CA certificates are never identity certificates.
        if (x509Certificate.getBasicConstraints() == -1) {
            List<String> extKeyUsage = x509Certificate.getExtendedKeyUsage();

            // A certificate without an extended key usage extension yields false. It must list
            // client auth and must not also list server auth.
            if (extKeyUsage != null) {
                identityCert = x509Certificate.getExtendedKeyUsage().contains(OID_PKIX_KP_CLIENT_AUTH)
                        && !x509Certificate.getExtendedKeyUsage().contains(OID_PKIX_KP_SERVER_AUTH);
            }
        }

        return identityCert;
    }

    public static String getSubjectCommonName(X509Certificate x509Certificate) throws IOException, CertificateEncodingException {
        String cn = "";

        X500Name x500name = new JcaX509CertificateHolder(x509Certificate).getSubject();
        RDN[] entries = x500name.getRDNs(BCStyle.CN);
        RDN cnRdn = null;

        // Only the first CN is returned when several are present. A subject without a CN yields an
        // empty string, not null.
        if (entries != null && entries.length > 0) {
            cnRdn = entries[0];
            cn = IETFUtils.valueToString(cnRdn.getFirst().getValue());
        }

        return cn;
    }

    public static List<X509Certificate> queryCertificates(String host, int port, Proxy proxy) throws IOException {
        LOGGER.info("querying certificates for host \"" + host + "\" on port " + port);

        TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    public void checkClientTrusted(
                            java.security.cert.X509Certificate[] certs, String authType) {
                    }

                    public void checkServerTrusted(
                            java.security.cert.X509Certificate[] certs, String authType) {
                    }
                }
        };

        // Install the all-trusting trust manager
        SSLContext sc;

        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, ManagedSecureRandom.getInstance());
        } catch (Exception e) {
            throw new IOException("could not initialize TLS SSLContext ", e);
        }

        HttpsURLConnection connection;

        if ("localhost".equalsIgnoreCase(host)) {
            URL url = new URL("https", "127.0.0.1", port, "");
            connection = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
        } else {
            URL url = new URL("https", host, port, "");
            connection = (HttpsURLConnection) url.openConnection(proxy);
        }

        // Only the connect phase is limited to 5000 ms; no read timeout is set here.
        connection.setConnectTimeout(5000);
        connection.setSSLSocketFactory(sc.getSocketFactory());

        // Create all-trusting host name verifier
        connection.setHostnameVerifier((h, s) -> true);

        connection.connect();

        List<X509Certificate> x509Certs = new ArrayList<>();

        // Non-X.509 certificates in the server chain are dropped. The list keeps the order
        // reported by the connection, server certificate first.
        for (Certificate cert : connection.getServerCertificates()) {
            if (cert instanceof X509Certificate) {
                x509Certs.add((X509Certificate) cert);
            }
        }

        return x509Certs;
    }

    public static PrivateKey privateKeyFromPkcs8(String privateKeyPem) throws IOException {
        try (PEMParser pemParser = new PEMParser(new StringReader(privateKeyPem))) {
            // Only an unencrypted PKCS#8 "PRIVATE KEY" block parses to PrivateKeyInfo. Other PEM
            // types fail the cast and are rethrown as IOException.
            PrivateKeyInfo privKeyInfo = (PrivateKeyInfo) pemParser.readObject();
            return new JcaPEMKeyConverter().getPrivateKey(privKeyInfo);
        } catch (Exception ex) {
            throw new IOException("could not not parse private key", ex);
        }
    }

    public static String getSha256FingerprintOfCert(X509Certificate cert) throws CertificateEncodingException {
        if (cert == null) {
            throw new IllegalArgumentException("Certificate must not be null");
        }

        // A SHA-256 digest is 32 bytes, so the result is always 44 Base64 characters ending in a
        // single "=".
        return Base64.encodeBase64String(DigestUtils.sha256(cert.getEncoded()));
    }

    /**
     * @param bufferSize size of the uploaded data in bytes
     * @param in         stream of pem encoded data
     * @return extracted certificate info
     */
    public static Optional<CertInfo> readUploadedCertificate(long bufferSize, InputStream in) {
        // The buffer is sized from the caller-supplied length, not from what the stream actually
        // delivers.
        byte[] uploadedCertBytes = new byte[(int) bufferSize];

        LOGGER.debug("uploaded reap certificate size is " + bufferSize);
        int read = 0;
        int pos = 0;
        byte[] buf = new byte[1024];
        try {
            while ((read = in.read(buf)) != -1) {
                System.arraycopy(buf, 0, uploadedCertBytes, pos, read);
                pos = pos + read;
            }
        } catch (IOException e) {
            LOGGER.warn("could not read x.509 certificate", e);
            return Optional.empty();
        }

        try {
            // First attempt treats the upload as UTF-8 text, such as a PEM block.
            return Optional.of(CertInfo.readCertificate(new String(uploadedCertBytes, StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            LOGGER.warn("could not read x.509 certificate", ex);
            try {
                // Second attempt treats the same bytes as binary and hands them over re-encoded as
                // Base64 text. Empty is returned only when both attempts fail.
                return Optional.of(CertInfo.readCertificate(Base64.encodeBase64String(uploadedCertBytes)));
            } catch (Exception exc) {
                LOGGER.warn("could not read x.509 certificate encoded as b64", exc);
                return Optional.empty();
            }
        }
    }
}
