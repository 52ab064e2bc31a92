/*
 * Static helpers for server configuration: putting an FQDN into URLs, loading SSL trust and key
 * stores from Base64 text, reading a hardware address, and decrypting the values shown on the
 * about page. The two store loaders share one scheme: decode the Base64 text, try it as PKCS12
 * and, on an IOException, read the same bytes again as a second store type. The two about-page
 * methods share another scheme: deserialize a public key through a class allowlist, decrypt the
 * given Base64 text with it, and read one entry from the resulting Java properties text. Failures
 * in the store loaders surface as KeyStoreException, while the other methods log the error and
 * return null or whatever text they have collected.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyRep;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.BCRSAPublicKey;
import org.jboss.logging.Logger;

public class MdmUtils {

    /**
     * Allowlist for the ValidatingObjectInputStream that reads the serialized public key; a stream
     * that names any other class is rejected, and the about-page methods catch that rejection and
     * return null.
     */
    private static final Class<?>[] ALLOWED_DESERIALIZATION_CLASSES = new Class[] { KeyRep.class, KeyRep.Type.class,
        Enum.class, byte[].class, BCRSAPublicKey.class, BigInteger.class, Number.class };

    private static final Logger LOGGER = Logger.getLogger(MdmUtils.class);

    /**
     * Token that getCustomerizedUrl looks for and replaces in a URL.
     */
    private static final String PLACEHOLDER_FQDN = "";

    private MdmUtils() {
    }

    /**
     * Returns null for a null url and returns the url unchanged when it lacks the token; otherwise
     * every occurrence of the token is replaced with the customer FQDN, or with the core server
     * FQDN when the customer FQDN is null, empty or whitespace only.
     */
    public static String getCustomerizedUrl(final String url, final String customerFqdn, final String coreServerFqdn) {
        String resultUrl = null;
        if (url == null) {
            return null;
        }
        if (!url.contains(PLACEHOLDER_FQDN)) {
            return url;
        } else {
            if (StringUtils.isNotBlank(customerFqdn)) {
                resultUrl = url.replace(PLACEHOLDER_FQDN, customerFqdn);
            } else {
                resultUrl = url.replace(PLACEHOLDER_FQDN, coreServerFqdn);
            }
        }
        return resultUrl;
    }

    /**
     * Blank input loads the JRE cacerts file under JAVA_HOME without a password and returns null
     * if that file cannot be read. Otherwise the Base64 text is decoded and loaded. Any other
     * exception, including one thrown by the retry, is wrapped in a KeyStoreException.
     */
    public static KeyStore getCoreSSLTrustStore(final String coreSslTrustStore, final String coreSslTrustStorePassword) throws KeyStoreException {
        try {
            KeyStore sslTrustStore = null;

            if (StringUtils.isNotBlank(coreSslTrustStore)) {
                // The decoded bytes are tried as PKCS12 first; an IOException from load, such as
                // one caused by a wrong format or a wrong password, leads to the retry in the
                // catch block.
                try (InputStream trustStoreIn = new ByteArrayInputStream(Base64.decodeBase64(coreSslTrustStore))) {
                    sslTrustStore = KeyStore.getInstance("pkcs12");

                    // A null or empty password loads the store with a null password, so the
                    // store's integrity is not checked.
                    if (coreSslTrustStorePassword != null && coreSslTrustStorePassword.length() > 0) {
                        sslTrustStore.load(trustStoreIn, coreSslTrustStorePassword.toCharArray());
                    } else {
                        sslTrustStore.load(trustStoreIn, null);
                    }

                    trustStoreIn.close();
                } catch (IOException e) {
                    // The retry needs a new stream over freshly decoded bytes because the failed
                    // attempt has already consumed the first stream.
                    try (InputStream retryTrustStoreIn = new ByteArrayInputStream(Base64.decodeBase64(coreSslTrustStore))) {
                        sslTrustStore = KeyStore.getInstance("");

                        if (coreSslTrustStorePassword != null && coreSslTrustStorePassword.length() > 0) {
                            sslTrustStore.load(retryTrustStoreIn, coreSslTrustStorePassword.toCharArray());
                        } else {
                            sslTrustStore.load(retryTrustStoreIn, null);
                        }
                    }
                }
            } else {
                sslTrustStore = KeyStore.getInstance("");

                // JAVA_HOME is taken as the JRE root, and the trust store is expected at
                // lib/security/cacerts beneath it.
                final File jreDir = new File(SystemProperties.JAVA_HOME);
                final File systemTrustStore = new File(jreDir, "/lib/security/cacerts");

                try (InputStream in = new FileInputStream(systemTrustStore)) {
                    sslTrustStore.load(in, null);
                } catch (final Exception e) {
                    // A missing or unreadable system store is logged and returned as null instead
                    // of being thrown, unlike failures with a store passed in by the caller.
                    LOGGER.error("could not load system SSL trust store from \"" + systemTrustStore + "\"", e);
                    sslTrustStore = null;
                }
            }

            return sslTrustStore;
        } catch (final Exception e) {
            throw new KeyStoreException("could not load ssl truststore", e);
        }
    }

    /**
     * Uses the same PKCS12-then-fallback loading as getCoreSSLTrustStore, but null or empty input
     * returns null instead of falling back to a system store. The stream is declared outside the
     * try so that the finally block can close whichever stream was opened last; closing a
     * ByteArrayInputStream a second time has no effect.
     */
    public static KeyStore getCoreSSLKeyStore(final String coreSslKeystore, final String coreSslKeyStorePassword) throws KeyStoreException {
        InputStream trustStoreIn = null;

        try {
            KeyStore sslTrustStore = null;

            if (coreSslKeystore != null && coreSslKeystore.length() > 0) {
                try {
                    trustStoreIn = new ByteArrayInputStream(Base64.decodeBase64(coreSslKeystore));
                    sslTrustStore = KeyStore.getInstance("pkcs12");

                    if (coreSslKeyStorePassword != null && coreSslKeyStorePassword.length() > 0) {
                        sslTrustStore.load(trustStoreIn, coreSslKeyStorePassword.toCharArray());
                    } else {
                        sslTrustStore.load(trustStoreIn, null);
                    }

                    trustStoreIn.close();
                } catch (final IOException e) {
                    // fallback to the other keystore type
                    trustStoreIn = new ByteArrayInputStream(Base64.decodeBase64(coreSslKeystore));
                    // Reassigning trustStoreIn drops the consumed PKCS12 stream; exceptions from
                    // this retry reach the outer catch and become a KeyStoreException.
                    sslTrustStore = KeyStore.getInstance("");

                    if (coreSslKeyStorePassword != null && coreSslKeyStorePassword.length() > 0) {
                        sslTrustStore.load(trustStoreIn, coreSslKeyStorePassword.toCharArray());
                    } else {
                        sslTrustStore.load(trustStoreIn, null);
                    }

                    trustStoreIn.close();
                }
            }
            return sslTrustStore;
        } catch (final Exception e) {
            throw new KeyStoreException("could not load ssl keystore", e);
        } finally {
            if (trustStoreIn != null) {
                try {
                    trustStoreIn.close();
                } catch (final Exception e) {
                    LOGGER.warn("could not close ssl trust store input stream", e);
                }
            }
        }
    }

    /**
     * Method determines the MAC address of the systems non loopback network
     * device it uses.
     *
     * @return the MAC address, or the collected result if none was found
     */
    public static String getMacAddress() {
        LOGGER.debug("getMacAddress()");
        final StringBuilder result = new StringBuilder(12);
        try {
            // Interfaces are visited in the order the platform reports them. The bytes of each
            // hardware address are appended to one shared builder, and the search ends at the
            // first interface that is not loopback while the builder is non-empty.
            for (final NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                final byte[] hardwareAddress = ni.getHardwareAddress();

                if (hardwareAddress != null) {
                    for (int i = 0; i < hardwareAddress.length; i++) {
                        result.append(String.format("", hardwareAddress[i]));
                    }
                    if (result.length() > 0 && !ni.isLoopback()) {
                        LOGGER.debug("retrieved mac address: \"" + result.toString() + "\"");
                        return result.toString();
                    }
                }

            }
        } catch (final Exception e) {
            LOGGER.error("could not retrieve mac address", e);
        }

        // Reached when no interface qualifies or when an exception occurs; the text collected so
        // far, possibly empty, is returned.
        return result.toString();
    }

    /**
     * Retrieve valid date for about page.
     *
     * @return the valid date, or null if it could not be determined
     */
    public static Date getAboutValidDate(final String encryptedValue, final String publicKeyBase64) {
        Date validDate = null;
        try {
            final InputStream in = new ByteArrayInputStream(Base64.decodeBase64(publicKeyBase64));

            final ValidatingObjectInputStream ois = new ValidatingObjectInputStream(in);
            ois.accept(ALLOWED_DESERIALIZATION_CLASSES);

            final PublicKey publicKey = (PublicKey) ois.readObject();

            final byte[] encryptedBytes = Base64.decodeBase64(encryptedValue);

            final Cipher cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            // The cipher decrypts with the public key, so encryptedValue must have been produced
            // with the matching private key; a failure in doFinal is caught and the method returns
            // null.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] decrypted = cipher.doFinal(encryptedBytes);

            final Properties props = new Properties();
            // The decrypted bytes are read as Java properties text, one key=value per line,
            // decoded as ISO-8859-1 as Properties.load(InputStream) does.
            props.load(new ByteArrayInputStream(decrypted));
            final String scheduled = (String) props.get(new String(new byte[] { }, StandardCharsets.UTF_8));

            // SimpleDateFormat parses in the default time zone; a missing entry makes parse throw,
            // and that exception is caught so the method returns null.
            validDate = new SimpleDateFormat("yyyy-MM-dd").parse(scheduled);

            // Moving the parsed midnight to 23:59:59 keeps the given day valid until its end;
            // milliseconds stay at zero because the parsed value had none.
            final Calendar cal = Calendar.getInstance();
            cal.setTime(validDate);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            validDate = cal.getTime();
        } catch (final Exception e) {
            LOGGER.error("could not get valid date for about page", e);
        }

        return validDate;
    }

    /**
     * Retrieve number for about page.
     *
     * @return the number, or null if it could not be determined
     */
    public static String getAboutNumber(final String encryptedValue, final String publicKeyBase64) {
        String number = null;
        try {
            // Loads the key and decrypts in the same way as getAboutValidDate, but returns the
            // property as text without parsing it.
            final InputStream in = new ByteArrayInputStream(Base64.decodeBase64(publicKeyBase64));
            final ValidatingObjectInputStream ois = new ValidatingObjectInputStream(in);
            ois.accept(ALLOWED_DESERIALIZATION_CLASSES);

            final PublicKey publicKey = (PublicKey) ois.readObject();

            final byte[] encryptedBytes = Base64.decodeBase64(encryptedValue);

            final Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] decrypted = cipher.doFinal(encryptedBytes);

            final Properties props = new Properties();
            props.load(new ByteArrayInputStream(decrypted));
            // Properties.get returns null for a missing entry, so in that case the method returns
            // null without logging anything.
            number = (String) props.get(new String(new byte[] { }, StandardCharsets.UTF_8));
        } catch (final Exception e) {
            LOGGER.error("could not get valid date for about page", e);
        }

        return number;
    }

    public static String extractAppStoreIdFromLink(final String link) {
        LOGGER.trace("extractAppStoreIdFromLink()");
        // A null result from IOSMDMTools is passed on as null; otherwise the id is returned in
        // decimal form.
        final Long extracted = IOSMDMTools.extractAppStoreIdFromLink(link);
        return extracted == null ? null : extracted.toString();
    }
}
