package com.dalvavio.mobilecontrol.server.commons.jwk;

import com.auth0.jwk.GuavaCachedJwkProvider;
import com.auth0.jwk.JwkException;
import com.auth0.jwk.UrlJwkProvider;
import com.dalvavio.mobilecontrol.server.commons.exception.KeyPrerequisiteMissingException;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Base implementation to fetch json web public keys and caching them.
 */
public abstract class AbstractJsonWebKeyProvider {

    /**
     * Stays null until initCache succeeds; getPublicKeyByKid refuses to run before that.
     */
    private GuavaCachedJwkProvider jwkProvider;

    protected abstract Logger getLogger();

    protected abstract String getJwksUrl();

    /**
     * Caches up to 10 keys, each for one day, so rotated keys are fetched again at most a day
     * later or when an unknown kid arrives.
     */
    void initCache() {
        try {
            jwkProvider = new GuavaCachedJwkProvider(
                    new UrlJwkProvider(new URL(getJwksUrl())),
                    10,
                    1, TimeUnit.DAYS);
            getLogger().info("Initialized JWK provider cache");
        } catch (MalformedURLException e) {
            getLogger().error("JWKS URL is wrong");
            // A bad URL aborts bean initialisation instead of leaving a provider that fails on
            // every lookup.
            throw new KeyPrerequisiteMissingException(e);
        }
    }

    /**
     * Loads the public key for the given kid from the JWKS endpoint.
     * For performance reason the kid data are cached.
     *
     * @param kid the key id.
     * @return the public key.
     * @throws JwkException    The key is not available for this kid
     */
    public RSAPublicKey getPublicKeyByKid(String kid) throws JwkException {
        if (jwkProvider == null) {
            throw new IllegalStateException(
                    "Provider not initialized. Check prerequisites during initializiation.");
        }
        if (StringUtils.isBlank(kid)) {
            throw new IllegalArgumentException("kid must not be blank");
        }
        // The cast assumes the endpoint serves RSA keys; another key type gives a
        // ClassCastException here.
        return  (RSAPublicKey) jwkProvider.get(kid).getPublicKey();
    }
}
