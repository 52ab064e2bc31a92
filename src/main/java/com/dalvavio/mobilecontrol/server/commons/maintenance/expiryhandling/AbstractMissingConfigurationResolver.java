/*
 * Base for resolvers that fill in missing system settings; its helper creates a key pair and
 * certificate for message signing when no messaging keystore is configured. The injected config is
 * read for the current keystore and the validity period, then written with the new Base64 keystore
 * and its password. The helper does nothing when a keystore value is already present, so it can be
 * called on every run.
 */
package com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.inject.Inject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Handler for missing mdm system configuration settings. Supports creation and update of some crucial settings.
 */
public abstract class AbstractMissingConfigurationResolver {

    private static final Logger LOGGER = Logger.getLogger(AbstractMissingConfigurationResolver.class);

    @Inject
    protected MdmSystemConfiguration config;


    /**
     * Create the certificate used for message signature if not present
     */
    protected void createMessagingCertificateIfNecessary() {

        // StringUtils.isEmpty treats both null and "" as missing; a whitespace-only value counts
        // as present and is kept.
        String value = config.getCoreMessagingKeyStore();

        if (StringUtils.isEmpty(value)) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // A 32-character alphanumeric password protects both the PKCS12 store and the key
                // entry, and is saved next to the keystore so it can be reopened later.
                String password = SecureRandomStringUtils.randomAlphanumeric(32);

                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                // Loading with a null stream initialises an empty keystore; a KeyStore must be
                // loaded before entries can be added.
                keyStore.load(null, password.toCharArray());

                // generate key pair and messaging certificate with identical subject and issuer
                CertTools.createNewKeyPair(keyStore, "smc_messaging", "CN=SMC, OU=SMC-MESSAGING", "CN=SMC, OU=SMC-MESSAGING",
                        config.getCorePkiCACertValidityDays(), password.toCharArray(), 4096);
                // Serialized only after the key pair is added, so the bytes contain the new entry.
                keyStore.store(baos, password.toCharArray());

                // Base64 turns the binary PKCS12 bytes into text that can be stored as a
                // configuration value.
                String keystore64 = new String(Base64.encodeBase64(baos.toByteArray()), StandardCharsets.UTF_8);

                config.setConfiguration("config.messaging.keystorePassword", password, "system");
                config.setConfiguration("config.messaging.keystore", keystore64, "system");

            } catch (Exception e) {
                ExceptionConstants.handleKnownException(LOGGER, e, "Failed building keystore for messaging");
            }
            LOGGER.info("Auto generated certificate for message signing.");
        }
    }

}
