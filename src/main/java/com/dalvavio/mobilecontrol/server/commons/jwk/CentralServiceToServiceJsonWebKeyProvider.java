/*
 * Resolves RSA public keys by key id for Central service-to-service calls, using one JSON Web Key
 * Set endpoint and only in Central backend deployments. At startup, init builds a cached provider
 * whose URL is a template filled with the Central environment property. getPublicKey then reads
 * keys through that cache, which fetches the endpoint over HTTP when a key is not cached.
 */
package com.dalvavio.mobilecontrol.server.commons.jwk;

import com.auth0.jwk.GuavaCachedJwkProvider;
import com.auth0.jwk.JwkException;
import com.auth0.jwk.UrlJwkProvider;
import com.dalvavio.mobilecontrol.server.commons.exception.KeyPrerequisiteMissingException;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Implementation to fetch and cache json web public keys from Central services and caching them.
 */
@ApplicationScoped
public class CentralServiceToServiceJsonWebKeyProvider {

    private static final Logger LOGGER = Logger.getLogger(CentralServiceToServiceJsonWebKeyProvider.class);

    private static final String JWKS_URI = "https://ssa.{account}.identity.example/publickey";

    @Inject
    private SystemProperties systemProperties;

    private GuavaCachedJwkProvider cachedJwksProvider;

    @PostConstruct
    void init() {
        if (systemProperties.isCentralBackend()) {
            initializeJwkProvider();
        } else {
            LOGGER.info("CentralServiceToServiceJsonWebKeyProvider is disabled");
        }
    }

    void initializeJwkProvider() {
        try {
            final String resolvedUrl = JWKS_URI.replace("{account}", systemProperties.getProperty("smc.central.environment"));
            // Keeps at most one key in the cache, and each entry expires one day after it was
            // stored.
            this.cachedJwksProvider = new GuavaCachedJwkProvider(
                    new UrlJwkProvider(new URL(resolvedUrl)),
                    1, 1, TimeUnit.DAYS);
            LOGGER.info("Initialized CentralServiceToServiceJsonWebKeyProvider cache");
        } catch (final MalformedURLException e) {
            LOGGER.error("JWKS URL is wrong");
            throw new KeyPrerequisiteMissingException(e);
        }
    }

    public RSAPublicKey getPublicKey(String kid) throws JwkException {
        // Blank ids are rejected before the cache is asked, so no fetch is made for them.
        if (StringUtils.isBlank(kid)) {
            throw new IllegalArgumentException("kid must not be blank");
        }
        // The cast requires the key set to hold RSA keys; a key of another type fails with
        // ClassCastException.
        return (RSAPublicKey) this.cachedJwksProvider.get(kid).getPublicKey();
    }

}
