package com.dalvavio.mobilecontrol.server.commons.jwk;

import com.auth0.jwk.GuavaCachedJwkProvider;
import com.auth0.jwk.JwkException;
import com.auth0.jwk.UrlJwkProvider;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.KeyPrerequisiteMissingException;
import com.dalvavio.mobilecontrol.server.commons.properties.CentralAwsAccounts;
import com.dalvavio.mobilecontrol.server.commons.properties.CentralAwsRegions;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Implementation to fetch json web public keys from Central Migrations json web key store and caching them.
 */
@ApplicationScoped
public class CentralMigrationJsonWebKeyProvider {

    private static final Logger LOGGER = Logger.getLogger(CentralMigrationJsonWebKeyProvider.class);

    @Inject
    private SystemProperties systemProperties;

    /**
     * Keyed first by account, then by region; each pair keeps its own cache so keys of one account
     * or region never validate tokens of another.
     */
    private Map<String, Map<String, GuavaCachedJwkProvider>> cacheProviderPerAccountAndRegion;

    /**
     * Initializes the central migration key cache if not backend deployment.
     */
    @PostConstruct
    void init() {
        // In a Central backend the map stays null, so getPublicKey would fail with a
        // NullPointerException there.
        if (systemProperties.isCentralBackend()) {
            LOGGER.info("CentralMigrationJsonWebKeyProvider is disabled in Central deployment");
        } else {
            initializeJwkProvider();
        }
    }

    /**
     * Package visible so it can be called directly without the deployment check in init.
     */
    void initializeJwkProvider() {
        /*
         * We want to map each account and region to the corresponding cache.
         * Every account and region has its own cache.
         * They should not be mixed together.
         */
        cacheProviderPerAccountAndRegion = new ConcurrentHashMap<>();
        try {
            for (final String account : CentralAwsAccounts.getAccounts()) {
                final Map<String, GuavaCachedJwkProvider> cacheProviderPerRegion = new ConcurrentHashMap<>();
                for (final String region : CentralAwsRegions.getRegions()) {
                    // One key per entry for one day: each account and region endpoint is expected
                    // to publish a small key set.
                    cacheProviderPerRegion.put(region,
                            new GuavaCachedJwkProvider(
                                    new UrlJwkProvider(
                                            new URL(CentralExportUtils.buildCentralMigrationJsonWebKeySetUrl(region, account))),
                                    1, 1, TimeUnit.DAYS));
                }
                cacheProviderPerAccountAndRegion.put(account, cacheProviderPerRegion);
            }

            LOGGER.info("Initialized CentralMigrationJsonWebKeyProvider caches");
        } catch (final MalformedURLException e) {
            LOGGER.error("JWKS URL is wrong");
            // One malformed URL aborts the whole build, leaving no caches at all.
            throw new KeyPrerequisiteMissingException(e);
        }
    }

    /**
     * Gets the CentralMigrations JWK key.
     *
     * @param region the region.
     * @param account the account.
     * @param kid the key id.
     *
     * @return the RSA public key.
     * @throws JwkException When the Central migrations jwk provider throws an exception.
     */
    public RSAPublicKey getPublicKey(String region, String account, String kid) throws JwkException {
        // Checking both names against the same lists used to fill the map ensures both lookups
        // below find an entry.
        if (!CentralAwsRegions.isValid(region)) {
            throw new IllegalArgumentException("Invalid region");
        }
        if (!CentralAwsAccounts.isValid(account)) {
            throw new IllegalArgumentException("Invalid account");
        }
        if (StringUtils.isBlank(kid)) {
            throw new IllegalArgumentException("kid must not be blank");
        }
        // The cast assumes RSA keys; a non RSA key raises ClassCastException.
        return (RSAPublicKey) this.cacheProviderPerAccountAndRegion.get(account).get(region).get(kid).getPublicKey();
    }
}
