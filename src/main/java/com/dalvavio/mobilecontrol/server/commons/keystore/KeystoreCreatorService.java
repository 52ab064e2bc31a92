/*
 * Builds a new keystore holding a 4096-bit key pair in the background and stores it,
 * Base64-encoded, together with its encrypted password as two "system" configuration entries.
 * Bean-managed concurrency means the container does not serialize calls to this singleton, and
 * each call runs in its own new transaction. After both entries are written, the cached
 * "config.migration.jwks" value is evicted so later reads do not return the old value.
 */
package com.dalvavio.mobilecontrol.server.commons.keystore;

import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.KeystoreCreationServiceException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.ConfigDTO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.KeyStoreUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;

import java.io.Serializable;
import java.security.KeyStore;
import java.security.cert.CertificateException;

import javax.ejb.Asynchronous;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * This Service is responsible to create a keystore for a new keyPair in the background
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
public class KeystoreCreatorService implements Serializable {

  private static final long serialVersionUID = 2340848827588589473L;
  private static final Logger LOGGER = Logger.getLogger(KeystoreCreatorService.class);

  @Inject
  private MdmSystemConfiguration config;

  @Inject
  private CacheContainer mdmSystemCacheContainer;

  /**
   * Creates a random password, a keystore and a keypair, and persists the keystore and its encrypted password
   * into the system configuration.
   * This method is asynchronous.
   *
   * @param subject Subject of the key pair
   * @param alias   Alias for the key pair.
   * @throws KeystoreCreationServiceException Exception when something goes wrong
   */
  @Asynchronous
  public void createAndPersistKeystoreAsynchronous(String subject, String alias) {
    // Declared outside the try so the finally block can wipe the password on every path.
    char[] keystorePw = null;
    try {
      keystorePw = KeyStoreUtils.createRandomPassword();
      KeyStore keyStore = KeyStoreUtils.createNewKeystore(keystorePw);
      // The subject is passed twice, and the validity in days comes from the configuration.
      CertTools.createNewKeyPair(keyStore, alias, subject, subject,
          config.getCorePkiCACertValidityDays(), keystorePw,
          4096);

      // The keystore is serialized under the same random password that protects it.
      String keystoreB64 = KeyStoreUtils.keystoreToB64(keyStore, keystorePw);

      ConfigDTO keystoreConfig = new ConfigDTO();
      keystoreConfig.setParamKey("config.migration.keystore");
      keystoreConfig.setParamValue(keystoreB64);
      keystoreConfig.setInvalidateCache(true);

      ConfigDTO passwordConfig = new ConfigDTO();
      passwordConfig.setParamKey("config.migration.keystorePassword");
      // Only the encrypted form of the password is persisted, never the plain characters.
      passwordConfig.setParamValue(config.createEncryptedPasswordConfiguration(keystorePw));
      passwordConfig.setInvalidateCache(true);

      // Both entries are written in one call, before the cache eviction below, so the eviction
      // cannot be followed by a reload of the old entries.
      config.setConfigurations("system", keystoreConfig, passwordConfig);
      mdmSystemCacheContainer.getCache("mdmSystemConfigStringCache", String.class).remove("config.migration.jwks");

      LOGGER.info("Created " + alias + " keystore");
    } catch (CertificateException | EncryptionException e) {
      LOGGER.error("Failed creating " + alias + " keystore");
      // The method is asynchronous and returns void, so this exception does not reach the caller;
      // it only marks the background call as failed.
      throw new KeystoreCreationServiceException(e);
    } finally {
      // Runs after success, caught failures and unchecked exceptions alike, so the plain password
      // does not stay in memory.
      CommonUtilities.clearCharArrays(new char[][]{keystorePw});
    }
  }

}
