package com.dalvavio.mobilecontrol.server.commons.tools.x509;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Loads the customer's Apple push keystore and reads the push topic and the development flag from
 * its single certificate.
 */
public class APNSKeystoreTools extends KeystoreTools {

    private static final Logger LOGGER = Logger.getLogger(APNSKeystoreTools.class);
    public static final String FIELD_UID = "UID";
    /**
     * Dotted form of the UID attribute, checked because a subject DN may show UID under its OID
     * instead of its name.
     */
    public static final String FIELD_UID_APPLE_TOPIC = "0.9.2342.19200300.100.1.1";
    private static final String CN_DEVELOPMENT = "Development";
    private String pushTopic;
    private boolean development;

    public APNSKeystoreTools(Customer customer, byte[] customerKey) throws KeyStoreException {
        // Names of the customer properties that hold the Base64 keystore and its encrypted
        // password.
        super(customer, customerKey, "APPLE_PUSHSERVER_PKCS12_KEYSTORE", "APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
    }

    /**
     * Use this constructor in case you specify {@code keystore} as raw PKCS12 bytes.
     */
    public APNSKeystoreTools(byte[] keystore, char[] password) throws KeyStoreException {
        super(keystore, password);
    }


    @Override
    void loadKeystore(InputStream keystoreIn, char[] password) throws KeyStoreException {
        // The parent check that the keystore has exactly one entry runs first, so taking the first
        // alias below reads that entry.
        super.loadKeystore(keystoreIn, password);

        // after keystore has been loaded get the ApplePushTopic
        Certificate cert = keystore.getCertificate(keystore.aliases().nextElement());
        X509Certificate x509cert = (X509Certificate) cert;

        try {
            String subjectCn = CertTools.getSubjectCommonName(x509cert);
            // If the common name is empty or cannot be read, development stays false.
            if (StringUtils.isNotEmpty(subjectCn)) {
                if (subjectCn.contains(CN_DEVELOPMENT)) {
                    development = true;
                } else {
                    development = false;
                }
            }
        } catch (CertificateEncodingException | IOException e) {
            LOGGER.trace(e.getStackTrace());
            LOGGER.error("Cannot process certificate");
        }

        String subjectDn = x509cert.getSubjectX500Principal().getName();
        // The DN is split on every comma, so a field value that contains an escaped comma is cut
        // short.
        String[] dnFields = subjectDn.split(",");
        for (String dnField : dnFields) {
            // If several fields match, the last one wins; if none does, pushTopic stays null.
            if (dnField.startsWith(FIELD_UID) ||
                    dnField.startsWith(FIELD_UID_APPLE_TOPIC)) {
                String[] vals = dnField.split("=");
                // Removes the backslashes that escape special characters in the RFC 2253 DN
                // output.
                String topic = vals[1].replaceAll("\\\\", "");
                pushTopic = topic;
            }

        }

    }


    public static boolean isCertExpired(Customer customer) {
        return isCertExpired(customer, "APNS expiry date");
    }

    /**
     * Checks whether the APNS certificate's end of validity, read from the customer's keystore, lies in the past.
     *
     * @see KeystoreTools#isCertExpired(Customer, String)
     */
    public static boolean isCertExpiredCalculated(Customer customer, MdmSystemConfiguration config) {
        // The key decrypts the stored keystore password for this customer.
        byte[] key = config.generateCustomerSpecificKey(customer.getCustomerId());

        try {
            APNSKeystoreTools apnsTools = new APNSKeystoreTools(customer, key);
            Date validTo = apnsTools.getValidTo();
            Date now = new Date();

            return (validTo.before(now));
        } catch (Exception e) {
            LOGGER.log(Logger.Level.ERROR, "Could not calculate expiry date from keystore.", e);
            // Returns "not expired" when the keystore cannot be loaded or read.
            return false;
        }
    }


    public static boolean isCertRevoked(Customer customer) {
        return BooleanParser.isValueTrue(customer.getPropertyValue("APNS revoked"));
    }

    /**
     * Get apns push topic, either from the configured {@link Customer#getPropertyValue(String) customer property}
     * or by {@linkplain #getPushTopic() calculating} it from the customer's APNS keystore
     *
     * @param customer    {@link Customer} to determine {@link #getPushTopic()} for
     * @param customerKey encryption {@code key} for the customer's APNS keystore password
     *
     * @return see above
     *
     * @throws KeyStoreException if the keystore cannot be loaded
     */
    public static String getPushTopic(Customer customer, byte[] customerKey) throws KeyStoreException {
        // A configured topic takes priority and avoids loading the keystore.
        String pushTopic = customer.getPropertyValue("APPLE_PUSHSERVER_TOPIC");
        if (StringUtils.isNotEmpty(pushTopic)) {
            return pushTopic;
        }

        APNSKeystoreTools apnsKeystoreTools = new APNSKeystoreTools(customer, customerKey);
        return apnsKeystoreTools.getPushTopic();
    }

    /**
     * Returns the push-topic as configured in the server keystore's subject.
     * The push-topic represents the bundleID (iOS)
     *
     * @return Push-topic to be used for sending APNS notifications
     */
    public String getPushTopic() {
        return pushTopic;
    }

    public boolean isDevelopmentCert() {
        return development;
    }
}
