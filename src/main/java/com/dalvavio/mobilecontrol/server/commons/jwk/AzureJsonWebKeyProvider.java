package com.dalvavio.mobilecontrol.server.commons.jwk;

import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * Implementation to fetch json web public keys from Azures json web key store and caching them.
 */
@ApplicationScoped
public class AzureJsonWebKeyProvider extends AbstractJsonWebKeyProvider {

    private static final Logger LOGGER = Logger.getLogger(AzureJsonWebKeyProvider.class);

    @Inject
    private MdmSystemConfiguration config;

    /**
     * Initializes the Azure key cache.
     */
    @PostConstruct
    void init() {
       // Runs once after injection, so config is available to getJwksUrl when the cache is built.
       super.initCache();
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected String getJwksUrl() {
        // The same URL is listed by JwksProxySelectorInitializer, so requests to it can go through
        // the core HTTP proxy.
        return config.getCoreAzureJwksUrl();
    }
}
