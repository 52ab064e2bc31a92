package com.dalvavio.mobilecontrol.server.commons.tools.x509;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Util class for parsing a single-entry PKCS12 keystore
 */
public class KeystoreTools {

   private static final Logger LOGGER = Logger.getLogger(KeystoreTools.class);

   protected KeyStore keystore;
   private Date validFrom;
   private Date validTo;
   private String subject;
   private String sha256Fingerprint;
   private boolean digitalSignatureCapable, dataEnciphermentCapable;

   /**
    * Use this constructor in case you specify {@code keystore} as raw PKCS12 bytes.
    */
   public KeystoreTools(byte[] keystore, char[] password) throws KeyStoreException {
      LOGGER.debug("analyzing APNS keystore");
      try {
         InputStream keystoreIn = new ByteArrayInputStream(keystore);
         loadKeystore(keystoreIn, password);
      } catch (Exception e) {
         throw new KeyStoreException("could not load keystore", e);
      }
   }

   public KeystoreTools(Customer customer, byte[] customerKey, String keyStoreKey, String passwordKey) throws KeyStoreException {
      LOGGER.debug("analyzing APNS keystore for customer id " + customer.getCustomerId());

      String tmpKeystore = customer.getPropertyValue(keyStoreKey);
      String tmpKeystorePwd = customer.getPropertyValue(passwordKey);

      // Rejects null or empty values before any decoding, throwing IllegalArgumentException rather
      // than KeyStoreException.
      if (StringUtils.isAnyEmpty(tmpKeystorePwd, tmpKeystore)) {
         throw new IllegalArgumentException("keystore or password are empty");
      }

      // Starts as an empty array so the finally block can clear it even when decryption fails.
      char[] keystorePwd = new char[]{};
      byte[] keystoreBytes = Base64.decodeBase64(tmpKeystore);
      try (InputStream in = new ByteArrayInputStream(keystoreBytes)) {
         keystorePwd = (new String(AES.decodeAndDecrypt(tmpKeystorePwd, customerKey), StandardCharsets.UTF_8).toCharArray());
         loadKeystore(in, keystorePwd);
      } catch (Exception e) {
         throw new KeyStoreException("could not load keystore for customer=\"" + customer + "\"", e);
      } finally {
         // Wipes the decrypted password from memory whether loading succeeded or failed.
         CommonUtilities.clearCharArrays(keystorePwd);
      }
   }



    /**
     * Overridable step that subclasses extend; the fields are assigned only after every check
     * passes, so a failed load leaves the previous state in place.
     */
    void loadKeystore(InputStream keystoreIn, char[] password) throws KeyStoreException {
        try {
            // load keystore
            KeyStore tmp = KeyStore.getInstance("PKCS12");
            tmp.load(keystoreIn, password);

            // check integrity
            if (tmp.size() != 1) {
                throw new IllegalArgumentException("keystore has " + tmp.size() + " entries, but should have only one");
            }

            // loading keystore's content to local vars
            Enumeration<String> aliases = tmp.aliases();
            Certificate cert = tmp.getCertificate(aliases.nextElement());
            X509Certificate x509cert = (X509Certificate) cert;

            validFrom = x509cert.getNotBefore();
            validTo = x509cert.getNotAfter();
            // KeyUsage bit 0 is digitalSignature and bit 3 is dataEncipherment; without the
            // extension both flags stay false.
            if (x509cert.getKeyUsage() != null) {
                digitalSignatureCapable = x509cert.getKeyUsage()[0];
                dataEnciphermentCapable = x509cert.getKeyUsage()[3];
            }
            subject = x509cert.getSubjectX500Principal().toString();
            // Upper-case hex SHA-256 of the DER-encoded certificate: 64 characters.
            sha256Fingerprint = DigestUtils.sha256Hex(x509cert.getEncoded()).toUpperCase();

            keystore = tmp;
        } catch (Exception e) {
            throw new KeyStoreException("could not load keystore", e);
        }

    }

   /**
    * Compares expiry date with {@linkplain System#currentTimeMillis() current time}
    *
    * @param customer           can have property {@code expiryDatePropertyKey} of given {@code customer} set
    * @param expiryDatePropertyKey {@linkplain Customer#getPropertyValue(String) property}
    *      {@code key} used to determine expiry date from {@code customer}'s properties (expects value of {@code key} to be {@code String}
    *      representation of {@code long} timestamp as returned by {@link System#currentTimeMillis()}
    *
    * @return {@code true} if the {@linkplain System#currentTimeMillis() current time} has reached the expiry date (given by {@code expiryDatePropertyKey}),
    *      {@code false} otherwise (i.e. unset or not yet expired)
    */
   public static boolean isCertExpired(Customer customer, String expiryDatePropertyKey) {
      // An unset property means not expired; a value that is not a number makes Long.valueOf throw
      // NumberFormatException.
      if (customer.getPropertyValue(expiryDatePropertyKey) != null) {
         Long expiryDate = Long.valueOf(customer.getPropertyValue(expiryDatePropertyKey));
         // Exactly reaching the expiry time counts as expired, e.g. now 1000 against expiry 1000
         // returns true.
         if (System.currentTimeMillis() < expiryDate) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }


   public KeyStore getKeystore() {
      return keystore;
   }

   public Date getValidFrom() {
      return validFrom;
   }

   public Date getValidTo() {
      return validTo;
   }

   public boolean isDigitalSignatureCapable() {
      return digitalSignatureCapable;
   }

   public boolean isDataEnciphermentCapable() {
      return dataEnciphermentCapable;
   }

   public String getSubject() {
      return subject;
   }

   public String getSha256Fingerprint() {
      return sha256Fingerprint;
   }
}
